package com.privetra.fui.editor.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetra.fui.R;
import com.privetra.fui.base.OptionType;
import com.privetra.fui.base.TrackedToolbarActivity;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bundle.main.CropParcel;
import com.privetra.fui.bundle.main.PositionBundle;
import com.privetra.fui.bundle.main.RayMenuTag;
import com.privetra.fui.bundle.main.Size;
import com.privetra.fui.business.welcome.WelcomeFlows;
import com.privetra.fui.bz.bundle.saving.SavingStamp;
import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.bz.callback.SaveImageListener;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.bz.main.batch.BatchPreviewView;
import com.privetra.fui.bz.main.camera.PhotoPreviewManager;
import com.privetra.fui.bz.pickers.actionpicker.RayMenuView;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.signature.SignatureChecker;
import com.privetra.fui.bz.stamp.edit.StampEditorLayout;
import com.privetra.fui.bz.stamp.edit.StampSerializable;
import com.privetra.fui.callback.MainCallback;
import com.privetra.fui.main.bottom.BottomEntry;
import com.privetra.fui.main.bottom.BottomPanelCallback;
import com.privetra.fui.main.bottom.BottomPanelView;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.stamp.StampListener;
import com.privetra.fui.stamp.StampManager;
import com.privetra.fui.stamp.StampView;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ImageSaver;
import com.privetra.fui.widget.cardview.CardView;
import com.privetra.fui.widget.dragsquare.StampIndexes;
import com.privetra.fui.widget.verticaledittext.VerticalEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor. It shows the picked or cropped photo in MainView, takes frames, colours and
 * textures from the bottom panel, saves through the ray menu that the action bar's more button
 * opens, and shows the first-use scale hints.
 * It is started by WelcomeFlows.openMainForResult (request 200, picked images in the intent; more
 * than one is batch mode) and by the crop screen, which leaves the cropped bitmap in
 * CropHelper.croppedBitmap and puts the crop parcel and the original uri in the intent. A save
 * sets RESULT_OK.
 */
public class MainActivity extends TrackedToolbarActivity implements MainCallback, BottomPanelCallback,
        SaveImageListener, BatchPreviewView.PreviewListener, View.OnClickListener, View.OnLongClickListener, StampListener {
    private static final int[] CATEGORY_IDS = {R.id.category_1, R.id.category_2, R.id.category_3, R.id.category_4};

    private MainView mainView;
    private FrameLayout drawWrapper;
    private BottomPanelView bottomPanel;
    private RayMenuView rayMenu;
    private final PhotoPreviewManager preview = new PhotoPreviewManager();
    private ScaleHintController hintController;
    private ArrayList<PickedImage> batchImages;
    private Point pickPoint;
    private boolean pickerShowing;
    private int saveColor;
    private VerticalEditText signature;
    private int stickerSlot;
    private int pickSelect = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainView = findViewById(R.id.main_view);
        drawWrapper = findViewById(R.id.draw_view_wrapper);
        mainView.setCallBack(this);
        signature = findViewById(R.id.signature_text);
        signature.applyDefaultTypeface();
        mainView.signatureChecker = new SignatureChecker(signature);
        preview.attachViews(drawWrapper, null);

        bottomPanel = new BottomPanelView(this);
        ((ViewGroup) findViewById(R.id.bottom_menu_wrapper)).addView(bottomPanel);
        bottomPanel.setup(null, this);
        for (int id : CATEGORY_IDS) {
            bottomPanel.findViewById(id).setOnClickListener(this);
        }

        batchImages = HintAndMenuHelper.getBatchImages(getIntent());
        if (!loadPhoto(getIntent())) {
            finish();
            return;
        }
        if (isBatchMode()) {
            new BatchPreviewView(this).setListener(this).attachTo((ViewGroup) findViewById(R.id.main_root));
        }
        hintController = new ScaleHintController(this, mainView, 1000);
        // The ray menu is added once the root is laid out, like the mosaic screen's.
        postRunnableDelayed(this::showRayMenu, 300);
    }

    /**
     * The cropped bitmap wins; otherwise the first picked image or the intent's data is decoded.
     */
    private boolean loadPhoto(Intent intent) {
        Bitmap bitmap = CropHelper.croppedBitmap;
        CropHelper.croppedBitmap = null;
        Uri uri = intent.getParcelableExtra("crop_image_original_uri");
        Uri source = batchImages != null && !batchImages.isEmpty() ? batchImages.get(0).uri : intent.getData();
        if (uri == null) {
            uri = source;
        }
        if (!BitmapUtils.isBitmapUsable(bitmap) && source != null) {
            try {
                bitmap = BitmapCropper.decodeBitmap(this, source, Math.max(UiUtils.screenWidth, UiUtils.screenHeight), 1);
            } catch (IOException e) {
                UiUtils.logThrowable(e);
            }
        }
        if (!BitmapUtils.isBitmapUsable(bitmap)) {
            return false;
        }
        CropParcel parcel = intent.getParcelableExtra("crop_image_bundle");
        if (parcel != null) {
            UiUtils.setColorScheme(parcel.crop);
        }
        mainView.setImageUri(0, uri);
        mainView.setup(bitmap, parcel);
        return true;
    }

    public boolean isBatchMode() {
        ArrayList<PickedImage> images = HintAndMenuHelper.getBatchImages(getIntent());
        return images != null && images.size() > 1;
    }

    @Override
    protected int getOptionType() {
        return isBatchMode() ? OptionType.Batch : OptionType.Dot;
    }

    @Override
    protected boolean onHomeAction() {
        finish();
        return true;
    }

    @Override
    protected boolean onConfirmAction() {
        return rayMenu != null && rayMenu.toggle(this, this);
    }

    /**
     * A picture chosen in the batch strip becomes the edited one; its first showing takes over the
     * current frame and colours.
     */
    @Override
    public void onPicked(int index, Uri uri, Bitmap raw, CropParcel parcel) {
        keepSignature();
        mainView.setImageUri(index, uri);
        mainView.setup(raw, parcel);
        mainView.invalidate();
    }

    @Override
    public boolean isEnabled() {
        return !isFinishing();
    }

    private void showRayMenu() {
        ArrayList<RayMenuItem> items = new ArrayList<>();
        items.add(new RayMenuItem(ActionType.Save, new Pair<>(R.drawable.action_download, R.string.action_type_name_save)));
        items.add(new RayMenuItem(ActionType.Open, new Pair<>(R.drawable.action_gallery, R.string.action_type_name_gallery)));
        items.add(new RayMenuItem(ActionType.CameraToggle, new Pair<>(R.drawable.ic_v_photo_camera, R.string.action_type_name_camera)));
        items.add(new RayMenuItem(ActionType.CameraOk, new Pair<>(R.drawable.ic_v_check_white, R.string.action_type_name_camera_ok)));
        rayMenu = HintAndMenuHelper.buildRayMenu(this, (ViewGroup) findViewById(R.id.main_root), items, 0);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.main_ray_menu_tag);
        if (tag instanceof RayMenuTag) {
            onAction(((RayMenuTag) tag).getType());
            return;
        }
        bottomPanel.setAllButtonGreyColor(v);
        if (v.getId() == R.id.category_1) {
            bottomPanel.showFrameCategory();
        } else if (v.getId() == R.id.category_2) {
            bottomPanel.showBackgroundCategory(2);
        } else if (v.getId() == R.id.category_3) {
            bottomPanel.showBackgroundCategory(8);
        } else {
            bottomPanel.showOthersCategory();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        RayMenuTag tag = (RayMenuTag) v.getTag(R.id.main_ray_menu_tag);
        UiUtils.showShortToast(getString(tag.getTextRes()));
        return true;
    }

    private void onAction(int type) {
        if (type == ActionType.Save) {
            keepSignature();
            ImageSaver.saveFromActivity(this, (ViewGroup) findViewById(R.id.main_root), this, saveColor);
        } else if (type == ActionType.Open) {
            WelcomeFlows.reselect(this);
        } else if (type == ActionType.CameraToggle) {
            // The camera preview covers the photo; a refused permission ends in the preview's toast.
            PermissionUtils.requestCamera(this).subscribe(o -> preview.togglePreview(this, getPhotoRect()));
        } else if (type == ActionType.CameraOk) {
            // The frame comes cropped to the photo's size; on an error (1) the photo stays.
            preview.capturePhoto(new Size(getPhotoRect().width(), getPhotoRect().height())).subscribe(result -> {
                if (result instanceof Bitmap) {
                    setBitmap((Bitmap) result);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        preview.stop();
        super.onDestroy();
    }

    @Override
    public boolean onSaveImageFinish(List<BitmapFile> bitmapFileList) {
        if (bitmapFileList == null || bitmapFileList.isEmpty()) {
            UiUtils.showShortToastRes(R.string.saving_to_sdcard_fail);
            return false;
        }
        setResult(RESULT_OK, new Intent());
        UiUtils.showShortToast(String.format(getString(R.string.saving_to_sdcard_success), bitmapFileList.size(), "fui"));
        return true;
    }

    /**
     * A touch while a first-use hint is pending or showing only dismisses the hint.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && hintController != null && hintController.tryDismissHint()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    // MainCallback

    @Override
    public CardView getCardView() {
        return findViewById(R.id.frame_card_view_root);
    }

    @Override
    public int getBottomBarHeight() {
        return bottomPanel.getHeight();
    }

    @Override
    public boolean isPickerShowing() {
        return pickerShowing;
    }

    @Override
    public void onFrameTypeChanged(FrameItem frame) {
        setTitle2(String.valueOf(frame.getType()));
    }

    @Override
    public void onMajorColorGenerated(int color) {
        saveColor = color;
    }

    @Override
    public void onSwipeUpFromBottom() {
        BottomPanelView.show(bottomPanel);
    }

    @Override
    public void onVerticalSwipe(boolean up) {
        if (up) {
            BottomPanelView.show(bottomPanel);
        } else {
            BottomPanelView.hideView(bottomPanel);
        }
    }

    /**
     * A tap while the colour picker is open closes it and is consumed.
     */
    @Override
    public boolean onViewTapped() {
        boolean showing = pickerShowing;
        pickerShowing = false;
        return showing;
    }

    /**
     * The frame zone gets the frame colours and textures, the background and matte zones the
     * background lists; the picked item then goes to the tapped zone.
     */
    @Override
    public void showColorPicker(int select, boolean background, int title, int color, Point point) {
        pickPoint = point;
        pickSelect = select;
        pickerShowing = true;
        bottomPanel.showBackgroundCategory(title == R.string.color_picker_frame ? 8 : 2);
        setTitle(title);
    }

    // BottomPanelCallback

    @Override
    public void onPickerSelected(View view, PickerItem item, int index, boolean isKeyBoardHidden) {
        // Without a tapped zone the pick goes to the background, which the view's corner is in.
        mainView.onPickerSelected(view, item, pickPoint != null ? pickPoint : new Point(1, 1));
        // The row's index, as MainView records it: the index argument is the panel's list type.
        Object row = view.getTag(R.id.main_bottom_scroll_view_item_tag);
        pickSelect = row instanceof Integer ? (Integer) row : pickSelect;
    }

    @Override
    public void onBundleSelected(View view, BottomTabItem item, boolean accordion) {
        mainView.onFrameSelected(item.iconRes, null);
    }

    @Override
    public void onColorReselected(int type, List<? extends BottomEntry> items) {
        bottomPanel.updateList(items, getSelectedPosition(type));
    }

    /**
     * The panel marks the item that the tapped zone last took (MainView's picker index), or the
     * item just chosen for it.
     */
    @Override
    public int getSelectedPosition(int mode) {
        return pickSelect;
    }

    @Override
    public boolean onCategoryReselected(int type) {
        return false;
    }

    @Override
    public void requestPurchase(int type, int index, int position, int source) {
        PayDialog.getInstance().show(this, type);
    }

    // The stamp tools: each slot of the panel has a StampView in the main view's StampManager.

    @Override
    public void onStampMoved(int index, int aimIndex) {
    }

    @Override
    public void onStampSelected(int index, PointF uri, int j, String url) {
        StampManager stamps = mainView.getStampManager();
        if (StampIndexes.isScrollIndex(index)) {
            // An empty sticker slot takes a picked photo, cropped into the slot's sticker.
            if (j == 0) {
                stickerSlot = index;
                CropHelper.startPicker(this, CropHelper.createPickIntent().putExtra("pick_mode_key", 2), 5500);
            }
        } else if (j == 0) {
            WelcomeFlows.open(this);
        } else if (j == 1) {
            stamps.removeStamp(index);
        } else if (stamps.getStamp(index) != null) {
            // The chosen stamp joins the shown ones, stacked after them, and flies there from its slot.
            SparseArray<SavingStamp> state = stamps.saveState();
            state.put(index, new SavingStamp(index, stamps.countVisible(), new PointF()));
            stamps.restoreStamps(state);
            stamps.layoutStamps(new Rect(0, 0, mainView.getWidth(), mainView.getHeight()), null, StampEditorLayout.STAMP_SIZE);
            stamps.getStamp(index).flyTo((ViewGroup) mainView.getParent(), uri, stamps.getStamp(index).getModel().getPoint(), true);
        }
    }

    /**
     * The picked photo is cropped into a sticker; the sticker fills its slot and lands on the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 5500) {
            CropHelper.startCropWithParam(this, data.getData(), requestCode, new PositionBundle(stickerSlot, 0));
        } else if (requestCode == 5510) {
            int slot = ((PositionBundle) data.getSerializableExtra("through_crop_param")).position;
            String path = data.getStringExtra("crop_image_saving_path_key");
            bottomPanel.onFilterName(path, slot);
            mainView.placeSticker(path, slot);
        }
    }

    @Override
    public void onStampUpdated(int i, String text, float f) {
        StampView stamp = mainView.getStampManager().getStamp(i);
        if (stamp != null) {
            stamp.setStampText(text, f);
        } else {
            // A stamp the panel moved into an empty slot (swapStamps) gets its view there.
            loadStamp(i);
        }
    }

    @Override
    public boolean loadStamp(int index) {
        StampSerializable data = PrefStore.getStampData(this, index);
        return data != null && mainView.getStampManager().addStampView(this, index, this, data, mainView);
    }

    // StampListener: the stamps on the photo

    @Override
    public void onStampChanged(int position, boolean removing) {
        if (removing) {
            mainView.getStampManager().removeStamp(position);
            mainView.invalidate();
        }
    }

    /**
     * The stamp edited on the photo replaces its slot's image in the panel.
     */
    @Override
    public boolean onStampSaved(StampSerializable stampSerializable, Bitmap stampBitmap) {
        bottomPanel.onStampAdded(stampSerializable);
        return true;
    }

    @Override
    public void onStampEdited() {
    }

    @Override
    public Rect getStampBounds() {
        return new Rect(0, 0, mainView.getWidth(), mainView.getHeight());
    }

    @Override
    public void onLabelClicked(View view) {
        PayDialog dialog = PayDialog.getInstance();
        dialog.setResultListener((changed, type, label) -> {
            dialog.setResultListener(null);
            mainView.refreshLabel();
        });
        dialog.show(this, 3000);
    }

    @Override
    public void onClose() {
        pickerShowing = false;
    }

    @Override
    public boolean isVisibleAll() {
        return bottomPanel.getVisibility() == View.VISIBLE;
    }

    // EditorController: the signature panel's toggles, slider and colour bar act on the signature
    // over the photo; the photo's state takes it before a save or a switch to another picture.

    private void keepSignature() {
        mainView.getParam().signature = mainView.signatureChecker.getParams();
    }

    @Override
    public void onCancel() {
        signature.toggleVertical();
    }

    @Override
    public void onBegin() {
        signature.applyDefaultTypeface();
    }

    @Override
    public void onEnd() {
        signature.toggleNeedDrawBg();
        signature.invalidate();
    }

    @Override
    public void onReset() {
        signature.cycleSizeScale();
    }

    @Override
    public boolean applyScale(float scale) {
        signature.setSizeScale(scale);
        return true;
    }

    /**
     * Shows or hides the signature; 0 when it shows, 1 when it is hidden.
     */
    @Override
    public int getProgress() {
        boolean show = signature.getVisibility() != View.VISIBLE;
        signature.setVisibility(show ? View.VISIBLE : View.GONE);
        return show ? 0 : 1;
    }

    @Override
    public int clamp(int color, int resId, int queryPrefix) {
        signature.setTextColorRedraw(color);
        return color;
    }

    // ProcessCallback: filters run on the original photo and hand back the result

    @Override
    public boolean isReady() {
        return mainView.getWidth() > 0;
    }

    @Override
    public ViewGroup getFilterCoverRoot() {
        return drawWrapper;
    }

    @Override
    public Rect getPhotoRect() {
        return mainView.getParam().contentRect;
    }

    @Override
    public Bitmap getOriginImage() {
        return mainView.getParam().bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mainView.setPhoto(bitmap);
    }
}
