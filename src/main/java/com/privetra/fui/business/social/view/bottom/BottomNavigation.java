/*
 * Horizontal bottom bar of six tab views, inflated from a layout with the home tab selected at
 * construction. Taps reach onClick only after a non-null callback is set. Each tapped view id is
 * mapped to a NavigationType constant and sent to the callback, then passed to setSelected, which
 * moves a selected state and a slight enlargement between tabs. The frame, crop and stamp items
 * never take the selection, so tapping them leaves the previous tab highlighted. On attach, a
 * one-off hint bubble may be shown above the frame item, and every time the window becomes visible
 * that item shakes.
 */
package com.privetra.fui.business.social.view.bottom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.privetra.fui.R;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.UsageCounter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomNavigation extends LinearLayout implements View.OnClickListener {
    private NavigationCallback callback;
    private final int duration = 200;
    private final Animation shakeAnimation = UiUtils.loadAnimationWithDuration(getContext(), R.anim.shake);
    /**
     * Used both to attach click listeners and to scan for the currently selected tab.
     */
    private int[] itemIds = new int[]{R.id.frame, R.id.crop, R.id.home, R.id.notify, R.id.stamp, R.id.me};
    /**
     * Kept so that tapping the frame item can dismiss the hint; stays null if the hint was never
     * shown.
     */
    private PopupWindow bubblePopup;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageChanged(List<Long> longs) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageChanged(BottomEvent event) {

    }

    public BottomNavigation(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.social_bottom_navigation, this, true);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        setSelected(R.id.home);
    }


    public void setCallback(NavigationCallback callback) {
        if (null == callback) return;
        // The context must be an Activity here, or the cast throws; listeners are attached only
        // once a usable callback exists.
        UiUtils.setClickListenerToViews((Activity) getContext(), this, itemIds);
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (null == callback) return;
        switch (v.getId()) {
            case R.id.frame:
                if (bubblePopup != null) bubblePopup.dismiss();
                callback.onClick(NavigationType.Frame);
                break;
            case R.id.home:
                callback.onClick(NavigationType.Home);
                break;
            case R.id.notify:
                callback.onClick(NavigationType.Notify);
                break;
            case R.id.me:
                callback.onClick(NavigationType.Me);
                break;
            case R.id.crop:
                callback.onClick(NavigationType.Crop);
                break;
            case R.id.stamp:
                callback.onClick(NavigationType.Stamp);
                break;
            default:
                callback.onClick(NavigationType.UNKNOWN);
                break;
        }

        // Runs after the callback; for frame, crop and stamp it returns early, so their taps
        // change no selection.
        setSelected(v.getId());
    }

    private void setSelected(int resId) {
        if (isSpecialItem(resId)) return;
        View selectedView = null;
        View targetView = null;
        for (int itemId : itemIds) {
            View view = findViewById(itemId);
            // Selection is read from the views themselves rather than stored in a field; if none
            // is selected, only the target is updated.
            if (view.isSelected()) {
                selectedView = view;
            }

            if (resId == itemId) {
                targetView = view;
            }
        }

        if (null != selectedView) {
            selectedView.setSelected(false);
            selectedView.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
        }

        if (null != targetView) {
            targetView.setSelected(true);
            targetView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(duration).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (UsageCounter.tryConsumeNow(UsageCounter.UsageKey.FrameBubbleHint)) {
            // Posted so the frame item's screen location is read after layout; the counter call
            // decides whether the hint appears.
            post(this::showFrameBubbleHint);
        }

    }

    private void showFrameBubbleHint() {
        if (!(getContext()instanceof Activity))return;
        Activity activity = (Activity) getContext();
        View view = findViewById(R.id.frame);
        if (null==view)return;
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int height = UiUtils.dpToPxInt(20);
        // Width allows one 14sp-wide cell per hint character plus 20dp of padding; e.g. with 42px
        // per cell, a 6-character hint and 60px of padding, width is 42*6+60=312.
        int width = UiUtils.spToPx(14) * getResources().getString(R.string.sb_f_hint).length() + height;
        // Centres the bubble on 30% of the screen width: with a 1080px screen and a width of 312,
        // left is 324-156=168.
        int left = UiUtils.screenWidth * 3 / 10 - width/2;
        try {
            bubblePopup = UiUtils.showBubble(activity, BottomNavigation.this, width / 2, 10 * TimeUtils.MS_PER_SECOND,
                    R.string.sb_f_hint, 3,
                    left, location[1] - view.getHeight() + UiUtils.dpToPxInt(10), UiUtils.getColor(R.color.main_red));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) return;
        View view = findViewById(R.id.frame);
        if (null==view)return;
        view.startAnimation(shakeAnimation);
    }

    private boolean isSpecialItem(int resId) {
        return resId == R.id.frame || resId == R.id.crop || resId == R.id.stamp;
    }

}
