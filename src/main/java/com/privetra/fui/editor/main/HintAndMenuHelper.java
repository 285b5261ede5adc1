/*
 * Static helpers for the editor screen. They set up the action bar, build a ray menu of icon views
 * in the top-right corner of a container, show hint dialogs after a delay, and pass a list of
 * picked images through an intent extra. The helpers keep no state of their own. The hint methods
 * post their work to the application object, and the two batch methods read and write one shared
 * extra key.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.RayMenuTag;
import com.privetra.fui.bz.pickers.actionpicker.RayMenuView;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.util.ArrayList;

public class HintAndMenuHelper {
    //Actionbar
    public static void setupActionBar(ActionBar actionBar, Drawable homeAsUp) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            try {
                // A NoSuchMethodError from this call is swallowed so the remaining setup still
                // runs.
                actionBar.setElevation(UiUtils.dpToPxInt(5));
            } catch (NoSuchMethodError ignored) {
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeAsUpIndicator(homeAsUp);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            Logger.log("FrameApp", "action bar null.");
        }
    }

    //Menu
    public static RayMenuView buildRayMenu(Context context, ViewGroup container, ArrayList<RayMenuItem> items, int maxContainer) {
        RayMenuView rayMenu = new RayMenuView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(rayMenu, params);
        ImageView view;
        for (RayMenuItem item : items) {
            view = new ImageView(context);
            view.setImageResource(item.getIconResId());
            // Each view is tagged under main_ray_menu_tag with its item's id and label values.
            view.setTag(R.id.main_ray_menu_tag, new RayMenuTag(item.getId(), item.getLabelResId()));
            rayMenu.addItem(view);
        }
        // A positive maxContainer is used as the item size as is; otherwise the size is the action
        // bar height scaled by the text scale factor. For example, 168 px × 1.3 gives 218. When
        // the action bar height is zero or less, no size is set, even with a positive
        // maxContainer.
        int actionbarHeight = UiUtils.getActionBarHeight(context);
        if (actionbarHeight > 0) {
            rayMenu.setItemSize(maxContainer <= 0 ? (int) (actionbarHeight * UiUtils.getTextScaleFactor(context)) : maxContainer);
        }
        return rayMenu;
    }

    //Hints
    public static void showPinchHint() {
        // Shows the pinch hint after the configured hint delay rather than at once; the edit-logo
        // and long-press hints follow the same pattern with their own strings.
        BaseApplication.getInstance().postTaskDelayed(HintAndMenuHelper::showPinchHintMessage, AnimationConfig.getHintDelay());
    }

    private static void showPinchHintMessage() {
        showHintText(R.string.status_pinch_hint);
    }

    public static void showEditLogoHint() {
        BaseApplication.getInstance().postTaskDelayed(HintAndMenuHelper::showEditLogoMessage, AnimationConfig.getHintDelay());
    }

    private static void showEditLogoMessage() {
        showHintText(R.string.del_edit_logo_hint);
    }

    public static void showLongPressHint() {
        BaseApplication.getInstance().postTaskDelayed(HintAndMenuHelper::showLongPressMessage, AnimationConfig.getHintDelay());
    }

    /**
     * Landing a stamp triggers the delayed long-press hint.
     */
    public static void onStampLanded() {
        showLongPressHint();
    }

    private static void showLongPressMessage() {
        showHintText(R.string.long_press_delete_hint);
    }

    /**
     * Each hint is shown as a confirm dialog built from the given string resource.
     */
    private static void showHintText(int resId) {
        PayDialog.showConfirm(resId).show();
    }

    //Batch images
    public static ArrayList<PickedImage> getBatchImages(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableArrayListExtra("add_frame_batch_images");
    }

    public static void setBatchImages(Intent intent, ArrayList<PickedImage> images) {
        if (intent == null) {
            return;
        }
        // Stored under the same key that getBatchImages reads.
        intent.putExtra("add_frame_batch_images", images);
    }
}
