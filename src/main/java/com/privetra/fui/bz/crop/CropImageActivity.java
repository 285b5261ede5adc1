/*
 * Loads one image from the launching intent, shows it in a CropImageView with a single
 * CropOverlay, and returns or saves the cropped result. The intent's data URI, or else its first
 * ClipData item, is decoded into currentImage. computeCropRect builds the initial and later crop
 * rectangles from shared fields: aspectRatio, aspectX/aspectY and gridRows/gridCols. The ratio
 * popup, the shape and rotate buttons and the launch extras all write those fields. While the user
 * edits, cropImage makes temporary crops whose palette lands in resultParams. On done, a
 * choose-image request splits the crop into a grid of saved files on a background thread; any
 * other request builds a result intent and finishes.
 */
package com.privetra.fui.bz.crop;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.CropParcel;
import com.privetra.fui.bundle.main.PositionBundle;
import com.privetra.fui.pickers.items.FilePickerItem;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.bz.stamp.sticker.StickerController;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.bz.social.main.profile.ProfileEditActivity;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.UriUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.UsageCounter;
import com.privetra.fui.widget.popup.CropRatioPopup;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CropImageActivity extends BaseCropActivity implements View.OnClickListener {
    /**
     * Pairs the ratio string a button applies with the label it shows. The string is "0" for free,
     * "1" for the image's own proportions, or "W:H"; in grid mode "W:H" is read as columns:rows.
     */
    private static class RatioItem {
        private String ratio;
        private String label;

        private RatioItem(String ratio, String label) {
            this.ratio = ratio;
            this.label = label;
        }

        private String getRatio() {
            return ratio;
        }

        private String getLabel() {
            return label;
        }
    }

    /**
     * Hosts the image and the cropOverlays list, which many methods here read directly.
     */
    private CropImageView cropView;
    /**
     * The image being cropped. showImage replaces it, and it is recycled on reset and in
     * onDestroy.
     */
    private ImageInfo currentImage;
    /**
     * Set through setProcessing when a save starts. While true the back key is reported as
     * intercepted and the overlays cannot be edited.
     */
    private boolean processing;
    /**
     * Read once per instance. It picks the text or image bottom-button layout and decides whether
     * the Free/Fix labels come from string resources.
     */
    private final boolean labelsAsText;
    /**
     * The single active overlay. onImageLoaded sets it only when exactly one overlay exists, so it
     * is null until the image is ready and callers check for that.
     */
    private CropOverlay cropArea;
    /**
     * Proportions that computeCropRect uses when aspectRatio is near zero and a fixed ratio is
     * requested. They can come from intent extras, ratio buttons, the image size or the decoded
     * bounds.
     */
    private int aspectX;
    private int aspectY;
    /**
     * Pieces per side that the saved crop is cut into for a choose-image request; both are zero
     * after a non-grid ratio is picked.
     */
    private int gridRows;
    private int gridCols;
    /**
     * When not near zero, computeCropRect scales the image's width and height by this value and
     * ignores aspectX/aspectY. The starting value 0.9 gives a rectangle of 90% on each side.
     */
    private float aspectRatio;
    /**
     * From the intent; when true, readImageBounds overwrites aspectX/aspectY with the decoded
     * pixel size.
     */
    private boolean keepOriginalRatio;

    private final int defaultMode = 0;
    /**
     * Index of the ratio button that was selected before clickCustomRatio forced child 2;
     * clickFirstRatio clicks this index again.
     */
    private int selectedRatioIndex;
    /**
     * Palette produced by the latest temporary crop through releaser. It is packed into the
     * CropParcel of the result and then cleared.
     */
    public ColorScheme resultParams = null;
    /**
     * Cleared only when the image URI came from ClipData; a save then also starts MainActivity
     * with the result data.
     */
    private boolean returnToMain;
    /**
     * Counts shape-step presses; each new value is passed to UiUtils.getStyleForStep.
     */
    private int pageIndex;
    /**
     * The custom-crop hint is shown only while this is false, and it is set true once shown, so
     * the hint appears at most once.
     */
    private boolean customHintShown;
    /**
     * Null when the popup has no ratio layout; each method that uses it checks for null first.
     */
    private CropRatioPopup ratioPopup;
    /**
     * Callback given to generatePalette that stores the palette in resultParams. onDestroy sets it
     * to null, so later cropImage calls pass null.
     */
    private BitmapReleaser releaser;

    {
        // The instance initializer runs before the constructor body and sets the starting crop
        // state. It is the only place the final labelsAsText is assigned.
        selectedRatioIndex = 0;
        resultParams = null;
        aspectRatio = 0.9f;
        returnToMain = true;
        customHintShown = true;
        labelsAsText = UsageCounter.isEnabled(UsageCounter.UsageKey.CropBtnText);
        // The lambda captures this activity, so palettes delivered later still update this
        // instance's resultParams.
        releaser = scheme -> setResultParams(scheme);
    }

    private void setResultParams(ColorScheme resultParams) {
        this.resultParams = resultParams;
    }

    /**
     * Order matters here. setupWindow calls requestWindowFeature, which Android requires before
     * setupViews sets the content view. processIntent then loads and shows the image, finishing
     * the activity if none is usable. The popup is built last so that a grid default can apply its
     * ratio to currentImage. For choose-image requests the shape button is updated, which also
     * applies the saved square aspect to the overlays.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setupWindow();
        setupViews();
        processIntent(getIntent());

        boolean isPickingImage = isChooseImageRequest();
        ratioPopup = createRatioPopup(isPickingImage);
        if (isPickingImage) {
            updateShapeButton(findViewById(R.id.btn_shape));
        }
    }

    /**
     * getIntent() is not replaced here, so code that reads getIntent() keeps seeing the launch
     * intent's extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        resetWithIntent(intent);
    }

    /**
     * Clears the old crop only when exactly one overlay exists: it invalidates the overlay,
     * empties the list and recycles the image. It then decodes and shows the image from the new
     * intent. If that intent has no usable image, the activity finishes.
     */
    private void resetWithIntent(Intent intent) {
        //  1. Clear current crop data.
        if (cropView.cropOverlays.size() == 1) {
            cropView.cropOverlays.get(0).invalidate();
            cropView.cropOverlays.clear();
            releaseImage(currentImage);
        }
        //  2. Recreate crops with intent.
        processIntent(intent);
    }

    /**
     * Finishes the activity when the intent gives no image or the decoded bitmap is not usable.
     */
    private void loadFromIntent(Intent intent) {
        ImageInfo image = parseIntentArgs(intent);
        if (image != null && BitmapUtils.isBitmapUsable(image.getBitmap())) {
            showImage(image);
        } else
            finish();
    }

    private void processIntent(Intent intent) {
        loadFromIntent(intent);
    }

    /**
     * Only the first event of a key press (repeat count 0) is examined. The menu key opens the
     * options menu and ignores a NullPointerException from it. Back while a save is processing
     * passes intercept=true to handleKeyDown; every other key passes false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercept = false;

        if (event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                try {
                    super.openOptionsMenu();
                } catch (NullPointerException ignore) {}
                return super.handleKeyDown(intercept, keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK && processing)
                intercept = true;
        }

        return super.handleKeyDown(intercept, keyCode, event);
    }

    /**
     * Hides the title bar and, on API 19 and above, clears the translucent status flag.
     */
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The listener removes itself on the first layout change after the configuration change, so it
     * runs once. It relayouts the single overlay and dismisses the popup only when the view's
     * width or height actually changed. The ratio items are resized right away.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //  Try update crop view after it's layout changed.
        cropView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first keeps later layout passes from relayouting the overlay
                // again.
                cropView.removeOnLayoutChangeListener(this);
                //  We need to recompute crop rect while layout width/height has been changed.
                if ((right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop)) {
                    if (cropView != null && cropView.cropOverlays != null && cropView.cropOverlays.size() == 1)
                        cropView.cropOverlays.get(0).relayout(cropView);
                    if (ratioPopup != null) {
                        ratioPopup.dismiss();
                    }
                }
            }
        });

        //  Update popup view width according to orientation changes.
        updateRatioSelection(ratioPopup);
    }

    /**
     * Computes one item width from the child count and assigns it to each child in turn. The loop
     * stops at the first child whose measured width already equals that value.
     */
    private void updateRatioSelection(CropRatioPopup ratioPopup) {
        //  Update ratio selections layout.
        if (ratioPopup == null)
            return;
        LinearLayout ratioSelections = ratioPopup.getRatioLayout();
        if (ratioSelections == null)
            return;

        int itemWidth = UiUtils.getRatioItemWidth(ratioSelections.getChildCount());

        for (int i = 0; i < ratioSelections.getChildCount(); ++i) {
            if (ratioSelections.getChildAt(i).getWidth() == itemWidth)
                break;
            ratioSelections.getChildAt(i).getLayoutParams().width = itemWidth;
        }
    }

    /**
     * Builds one TextView per ratio item into the popup's layout. Each view is tagged with its
     * RatioItem and shares one click listener. Returns null when the layout is missing, which
     * leaves every popup method a no-op.
     */
    private CropRatioPopup createRatioPopup(boolean isGridMode) {
        final CropRatioPopup popup = new CropRatioPopup(getApplicationContext());
        LinearLayout ratioSelections = popup.getRatioLayout();
        if (ratioSelections == null) {
            Logger.log("PhotoFrame", "Ratio parent view null, CropRatioRootView will null either.");
            return null;
        }

        final RatioItem[] allItems;
        if (isGridMode)
            allItems = getGridRatios();
        else
            allItems = getFreeRatios();

        // A single listener serves every ratio button; the RatioItem comes from the view's tag,
        // not from its position.
        View.OnClickListener switchRatio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImageActivity.super.onTrackTrigger(v);
                applyRatio((RatioItem) v.getTag(R.id.crop_button_bean_tag));
            }

            // Example in free mode: "4:3" sets aspectRatio 0, gridRows and gridCols 0, aspectX 4
            // and aspectY 3, then reapplies the rectangle. "1" sets aspectX/aspectY to the image
            // size. "0" takes neither branch, so applyNewCrop stays false. In grid mode "3:2" sets
            // 3 columns and 2 rows, stores them as the saved aspect and returns early through
            // updateShapeButton.
            private void applyRatio(RatioItem selectedItem) {

                ArrayList<CropOverlay> overlays = cropView.cropOverlays;
                boolean applyNewCrop = false;
                if (overlays != null && !overlays.isEmpty()) {
                    String ratio = selectedItem.getRatio();
                    String[] ratioRecord = ratio.split(":");

                    //  Read initial ratio.
                    readInitialRatio();

                    // readInitialRatio has just restored the intent's ratio, if there was one. A
                    // two-part ratio sets aspectRatio to zero so that computeCropRect uses
                    // aspectX/aspectY instead.
                    if (ratioRecord.length == 2) {
                        //  Fixed to width/height ratio.
                        applyNewCrop = true;
                        aspectRatio = 0;
                        if (isGridMode) {
                            // Grid ratios are columns:rows, and the same numbers become the crop
                            // proportions; 3:2 gives three columns, two rows and a 3:2 rectangle.
                            gridRows = aspectY = Integer.parseInt(ratioRecord[1]);
                            gridCols = aspectX = Integer.parseInt(ratioRecord[0]);
                            savedAspectX = aspectX;
                            savedAspectY = aspectY;
                            updateShapeButton(findViewById(R.id.btn_shape));
                            return;
                        } else {
                            // A fixed free ratio turns off grid splitting.
                            gridRows = gridCols = 0;
                            aspectX = Integer.parseInt(ratioRecord[0]);
                            aspectY = Integer.parseInt(ratioRecord[1]);
                        }
                    } else if ("1".equals(ratioRecord[0])) {
                        //  Fix to image's original width/height ratio.
                        applyNewCrop = true;
                        // Keeps aspectRatio as readInitialRatio left it. If that is non-zero,
                        // computeCropRect scales both sides equally, which also keeps the image's
                        // proportions.
                        aspectX = currentImage.getWidth();
                        aspectY = currentImage.getHeight();
                    }
                    // Runs for free and fix too; applyNewCrop false tells the overlays not to lock
                    // the proportions.
                    applyRatioToCrops(overlays, currentImage, applyNewCrop, gridRows, gridCols);
                }

                //  Update selected state.
                for (int i = 0; i < allItems.length; i++) {
                    // Children were added in allItems order, so index i is the button for
                    // allItems[i]; buttons are matched by ratio string.
                    RatioItem item = allItems[i];
                    ratioSelections.getChildAt(i).setSelected(selectedItem.getRatio().equals(item.getRatio()));
                }

                // A temporary crop refreshes the palette for the newly chosen rectangle.
                if (!isGridMode)
                    cropImage(cropArea, currentImage);
            }
        };

        // One LayoutParams instance, sized for the item count, is shared by all the buttons.
        LinearLayout.LayoutParams params = UiUtils.createLayoutParamsForIndex(this, allItems.length);

        TextView btnItem;
        ratioSelections.removeAllViews();
        for (RatioItem item : allItems) {
            btnItem = new TextView(this);
            // The first button gets the left-edge background and the rest get the middle one.
            int resId = ratioSelections.getChildCount() > 0 ? R.drawable.crop_ratio_item_middle : R.drawable.crop_ratio_item_left;
            btnItem.setOnClickListener(switchRatio);
            btnItem.setLayoutParams(params);
            btnItem.setGravity(Gravity.CENTER);
            btnItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            btnItem.setText(item.getLabel());
            btnItem.setTag(R.id.crop_button_bean_tag, item);
            btnItem.setBackgroundResource(resId);
            ratioSelections.addView(btnItem);
        }

        // Grid mode selects and applies the last grid ratio; free mode only highlights the first
        // button.
        selectDefaultRatio(ratioSelections, isGridMode);

        return popup;
    }

    /**
     * Reads "initial_with_original_width_height_ratio" from the launch intent. A missing value
     * (default -1) or any negative value leaves aspectRatio unchanged. Zero is accepted and turns
     * the scaling branch of computeCropRect off.
     */
    private void readInitialRatio() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        float initialRatio;
        initialRatio = extras.getFloat("initial_with_original_width_height_ratio", -1);
        if (initialRatio < 0)
            return;
        aspectRatio = initialRatio;
    }

    private boolean selectDefaultRatio(LinearLayout selections, boolean isGridMode) {
        if (selections.getChildCount() > 0) {
            if (isGridMode) {
                // The last grid item is "3:3", so the default is a 3×3 grid with a square
                // rectangle.
                selections.getChildAt(selections.getChildCount() - 1).setSelected(true);
                //  Partition crop view.
                gridRows = gridCols = 3;
                aspectY = aspectX = 3;
                aspectRatio = 0;
                applyRatioToCrops(cropView.cropOverlays, currentImage, true, gridRows, gridCols);
            } else
                selections.getChildAt(0).setSelected(true);
            return true;
        }
        // Returns false, and selects nothing, when the layout has no buttons.
        return false;
    }

    /**
     * Returns without changes when there is no image, or when computeCropRect gives null because
     * the activity is finishing. Each overlay gets its own freshly computed RectF.
     */
    private void applyRatioToCrops(ArrayList<CropOverlay> overlays, ImageInfo image, boolean keepHWRatio, int gridRows, int gridCols) {
        if (image == null)
            return;

        if (computeCropRect(image, keepHWRatio) == null)
            return;
        for (CropOverlay area : overlays) {
            area.applyRatio(computeCropRect(image, keepHWRatio), keepHWRatio, gridRows, gridCols);
            area.invalidate();
        }
    }

    /**
     * Positions matter elsewhere: selectDefaultRatio selects child 0 ("Free") and clickCustomRatio
     * clicks child 2 ("1:1").
     */
    private RatioItem[] getFreeRatios() {
        return new RatioItem[] {
                new RatioItem("0", labelsAsText ? getString(R.string.crop_free) : "Free"),
                new RatioItem("1", labelsAsText ? getString(R.string.crop_fix) : "Fix"),
                new RatioItem("1:1", "1:1"),
                new RatioItem("3:2", "3:2"),
                new RatioItem("2:3", "2:3"),
                new RatioItem("4:3", "4:3"),
                new RatioItem("3:4", "3:4"),
                new RatioItem("5:4", "5:4"),
                new RatioItem("4:5", "4:5"),
                new RatioItem("5:7", "5:7"),
                new RatioItem("7:5", "7:5"),
                new RatioItem("16:9", "16:9"),
                new RatioItem("9:16", "9:16"),
        };
    }

    /**
     * Ratios are columns:rows, and the labels are symbol strings. The last entry must stay "3:3"
     * to match the 3×3 default in selectDefaultRatio.
     */
    private RatioItem[] getGridRatios() {
        return new RatioItem[] {
                new RatioItem("2:1", "\u00b7\u00b7"),
                new RatioItem("3:1", "\u00b7\u00b7\u00b7"),
                new RatioItem("2:2", "\u2237"),
                new RatioItem("3:2", "\u2236\u2236\u2236"),
                new RatioItem("3:3", "\u25a6"),
        };
    }

    /**
     * Returns false only when there is no popup; passing false dismisses it.
     */
    public boolean setRatioPopupShown(boolean shown) {
        if (ratioPopup == null)
            return false;
        if (shown)
            return setRatioPopupVisible(false);
        else
            ratioPopup.dismiss();
        return true;
    }

    /**
     * Shows the popup when hidden and hides it when showing.
     */
    private boolean toggleRatioPopup() {
        if (ratioPopup == null)
            return false;
        return setRatioPopupVisible(!ratioPopup.isShowing());
    }

    private boolean setRatioPopupVisible(boolean shown) {
        if (ratioPopup == null)
            return false;
        if (shown) {
            // Anchors the popup to the bottom button container.
            ratioPopup.showOnAnchor(findViewById(R.id.bottom_button), 1, 4, false);
        } else if (ratioPopup.isShowing())
            ratioPopup.dismiss();
        return true;
    }

    /**
     * Sets the content view and connects the crop view's callbacks. Bitmaps the view releases are
     * recycled, and its image getter triggers a temporary crop. Polling starts at 50 ms because
     * the image and cropArea are not ready yet; the first successful cropImage ends the polling.
     */
    private void setupViews() {
        setContentView(R.layout.activity_crop);

        cropView = (CropImageView) findViewById(R.id.crop_image);
        cropView.setCropImageActivity(this);
        cropView.setReleaser(bitmap -> recycleBitmap(bitmap));
        cropView.setImageGetter(() -> reapplyCrop());

        retryLoadLater(50);

        setupBottomButtons();
    }

    private static void recycleBitmap(Bitmap bitmap) {
        BitmapUtils.recycleBitmap(bitmap);
    }

    private void reapplyCrop() {
        cropImage(cropArea, currentImage);
    }

    /**
     * The bottom bar is inflated into the container at a fixed height. The visibility updates and
     * listener binding must follow the inflation, because they look up views inside the inflated
     * layout.
     */
    private void setupBottomButtons() {
        int layoutId = labelsAsText ? R.layout.activity_crop_bottom_buttons_text : R.layout.activity_crop_bottom_buttons_image;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getDimension(R.dimen.crop_bottom_height, getApplication()));
        ViewGroup container = (ViewGroup) findViewById(R.id.bottom_button);
        View contentItem = LayoutInflater.from(this).inflate(layoutId, null);
        container.addView(contentItem, params);
        updateRatioVisibility();
        updateShapeVisibility();

        bindClickListeners(R.id.btn_cancel, R.id.btn_done, R.id.btn_ratio, R.id.btn_shape, R.id.btn_rotate);
    }

    /**
     * Ids not found in the inflated layout are skipped.
     */
    private void bindClickListeners(int... resIds) {
        for (int resId : resIds) {
            View button = findViewById(resId);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * Each button maps to an event id that is reported after its action; an unhandled view reports
     * -1. The shape button toggles circle/square for choose-image requests and steps through crop
     * shapes otherwise. Rotate adds 90 degrees without wrapping (90, 180, 270, 360, 450…), so the
     * code tests rotation with % 360.
     */
    @Override
    public void onClick(View v) {
        int eventId = -1;
        switch (v.getId()) {
            case R.id.btn_cancel:
                eventId = 200;
                pickNewImage();
                break;
            case R.id.btn_done:
                eventId = 203;
                saveCroppedImage(currentImage);
                break;
            case R.id.btn_ratio:
                eventId = 201;
                toggleRatioPopup();
                break;
            case R.id.btn_shape:
                eventId = 202;
                if (isChooseImageRequest())
                    toggleCircleShape(v);
                else
                    handleCropClick(v);
                break;
            case R.id.btn_rotate:
                eventId = 204;
                // showImage re-sets the same ImageInfo so that the view and overlay are rebuilt
                // for the new rotation.
                currentImage.setRotation(currentImage.getRotation() + 90);
                showImage(currentImage);
                break;
        }
        UmengEventReporter.reportButtonClick(this, eventId);
    }

    /**
     * Only mode 2, and only while the hint has not yet been shown. After one second
     * showCustomHintIfNeeded checks the shape again, so switching away in the meantime cancels the
     * toast.
     */
    private void scheduleCustomHint(View button, final int mode) {
        if (mode == 2 && !customHintShown)
            button.postDelayed(() -> showCustomHintLater(), 1000);
    }

    private void showCustomHintLater() {
        showCustomHintIfNeeded();
    }

    /**
     * The toast lasts 5000 ms, and the flag stops it from repeating.
     */
    private void showCustomHintIfNeeded() {
        if (cropArea.getShape() == 2 && !customHintShown) {
            UiUtils.showToastMessage(this, getString(R.string.crop_custom_hint), 1000 * 5);
            customHintShown = true;
        }
    }

    /**
     * Modes 2 and 3 disable the ratio and rotate buttons and dismiss the popup; the other modes
     * enable them. The label or icon follows the mode through the two lookup tables at the end of
     * the class.
     */
    private void updateModeButton(View button, final int mode) {
        boolean shouldDisable = mode == 2 || mode == 3;
        setRatioButtonEnabled(!shouldDisable);
        setRotateButtonEnabled(!shouldDisable);
        // Update indicators.
        if (button instanceof TextView) {
            int resId = getShapeLabelRes(mode);
            ((TextView)button).setText(resId);
        } else if (button instanceof ImageView) {
            int resId = getShapeIconRes(mode);
            ((ImageView)button).setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        }

        if (shouldDisable)
            setRatioPopupShown(false);
    }

    /**
     * Both clicks are guarded by shape, so at most one of them acts. For shape 1, clickCustomRatio
     * stores the current selection and forces child 2. For shape 0, clickFirstRatio restores the
     * stored index. Either click runs the shared ratio listener.
     */
    private void advanceCropStep() {
        //  Step to next crop shape and select the matching crop ratio.
        pageIndex++;
        cropArea.setStyle(UiUtils.getStyleForStep(pageIndex));
        cropArea.setRatioMode(1);
        clickCustomRatio();
        clickFirstRatio();
        cropArea.invalidate();
    }

    /**
     * performClick runs the ratio listener as if the user had tapped the button at
     * selectedRatioIndex.
     */
    private void clickFirstRatio() {
        if (cropArea.getShape() != 0)
            return;
        LinearLayout freeRatioLayouts = ratioPopup.getRatioLayout();
        if (freeRatioLayouts == null)
            return;
        View firstButton = freeRatioLayouts.getChildAt(selectedRatioIndex);
        if (firstButton == null)
            return;
        firstButton.performClick();
    }

    /**
     * Stores the current selection before clicking child 2, which is "1:1" in the free list, so
     * that shape 0 can restore the earlier choice later.
     */
    private void clickCustomRatio() {
        if (cropArea.getShape() != 1)
            return;
        CropRatioPopup popup = this.ratioPopup;
        if (popup == null)
            return;
        LinearLayout popupRoot = popup.getRatioLayout();
        if (popupRoot == null)
            return;

        captureSelectedIndex(popupRoot);
        View secondButton = popupRoot.getChildAt(2);
        if (secondButton == null)
            return;
        secondButton.performClick();
    }

    /**
     * Records the index of the first selected child. If none is selected, selectedRatioIndex keeps
     * its previous value.
     */
    private void captureSelectedIndex(LinearLayout popupRoot) {
        //  Capture last select index.
        for (int i = 0; i < popupRoot.getChildCount(); ++i) {
            View child = popupRoot.getChildAt(i);
            if (child.isSelected()) {
                selectedRatioIndex = i;
                break;
            }
        }
    }

    /**
     * Used only for choose-image requests; the shape button flips it.
     */
    private boolean circleShape = false;
    /**
     * The last grid ratio chosen (columns, rows), restored when circle mode is turned off; 1:1
     * until a grid button is pressed.
     */
    private int savedAspectX = 1;
    private int savedAspectY = 1;

    private void toggleCircleShape(View button) {
        circleShape = !circleShape;
        updateShapeButton(button);
    }

    /**
     * Circle mode sets aspectRatio to 1, so computeCropRect covers the whole image. Square mode
     * restores the saved grid aspect. Example: a 1200×900 image with a saved 3:2 starts from a
     * 900×900 square, cuts the height to 600 and gives the rectangle (150,150)-(1050,750). The
     * grid counts pass through unchanged.
     */
    private void updateShapeButton(View button) {
        if (button instanceof TextView) {
            int resId = circleShape ? R.string.crop_multi_o : R.string.crop_multi_square;
            ((TextView)button).setText(resId);
        } else if (button instanceof ImageView) {
            int resId = circleShape ? R.drawable.crop_ic_shape_juxing : R.drawable.crop_ic_shape_square;
            ((ImageView)button).setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        }

        if (circleShape) {
            aspectRatio = 1;
            aspectX = currentImage.getWidth();
            aspectY = currentImage.getHeight();
        } else {
            aspectRatio = 0;
            aspectX = savedAspectX;
            aspectY = savedAspectY;
        }

        applyRatioToCrops(cropView.cropOverlays, currentImage, true, gridRows, gridCols);
    }

    /**
     * Returns without action when the overlay is not ready. On a rotated image, shapes 2 and 3
     * fail isRotatedWithFixedRatio, so the method calls itself to step past them. Otherwise it
     * crops, updates the button and schedules the hint.
     */
    private void handleCropClick(View button) {
        if (cropArea == null)
            return;
        advanceCropStep();
        if (isRotatedWithFixedRatio()) {
            //  Skip to the next shape since this one can't be used on a rotated image.
            handleCropClick(button);
        } else {
            cropImage(cropArea, currentImage);
            updateModeButton(button, cropArea.getShape());
            scheduleCustomHint(button, cropArea.getShape());
        }
    }

    /**
     * True only for a rotation that is not a multiple of 360 combined with shape 2 or 3.
     */
    private boolean isRotatedWithFixedRatio() {
        if (currentImage == null)
            return false;
        return currentImage.getRotation() % 360 != 0 && (cropArea.getShape() == 2 || cropArea.getShape() == 3);
    }

    /**
     * Both the divider and the button must be present, even though only the button changes.
     * Returns the applied state, or its negation when either view is missing.
     */
    private boolean setRatioButtonEnabled(boolean enabled) {
        View divider = findViewById(R.id.can_hidden_divider1);
        View ratioButton = findViewById(R.id.btn_ratio);
        if (ratioButton == null || divider == null)
            return !enabled;

        ratioButton.setEnabled(enabled);
        return enabled;
    }

    private boolean setRotateButtonEnabled(boolean enabled) {
        View divider = findViewById(R.id.can_hidden_divider2);
        View rotateButton = findViewById(R.id.btn_rotate);
        if (rotateButton == null || divider == null)
            return !enabled;
        rotateButton.setEnabled(enabled);
        return enabled;
    }

    /**
     * The divider and the ratio button are hidden or shown together.
     */
    private boolean setDividersVisible(boolean visible) {
        View divider = findViewById(R.id.can_hidden_divider1);
        View ratioButton = findViewById(R.id.btn_ratio);
        if (ratioButton == null || divider == null)
            return !visible;

        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        ratioButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return visible;
    }

    /**
     * The ratio button is hidden when the result is saved for the picker or the profile.
     */
    private boolean updateRatioVisibility() {
        return setDividersVisible(!isSavingToPicker() && !isSavingToProfile());
    }

    /**
     * Same rule for the shape button and the second divider. Unlike the methods above, it returns
     * the intended visibility even when the views are missing.
     */
    private boolean updateShapeVisibility() {
        View divider = findViewById(R.id.can_hidden_divider2);
        View shapeButton = findViewById(R.id.btn_shape);
        boolean visible = !isSavingToPickerOrProfile();
        if (shapeButton == null || divider == null)
            return visible;

        shapeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        return visible;
    }

    /**
     * RESULT_CANCELED is set first, so any later finish reports a cancel. With a positive choose
     * request code from the launch intent, a picker opens under that same code; a pick_type_key of
     * 10 selects the frame picker. The picked image then comes back through onActivityResult and
     * replaces the current one. Without a request code the activity finishes.
     */
    private void pickNewImage() {
        setResult(RESULT_CANCELED);
        int request = getChooseRequestCode();
        if (request > 0) {
            int pick_type = getIntent().getIntExtra("pick_type_key", 0);

            Intent choose;
            if (10 == pick_type) {
                choose = CropHelper.createFramePickerIntent();
            } else {
                choose = CropHelper.createPickIntent();
            }

            choose.putExtra("pick_mode_key", 2);
            choose.putExtra("pick_type_key", pick_type);

            CropHelper.startPicker(this, choose, request);
        } else {
            finish();
        }
    }

    private boolean isSavingToPickerOrProfile() {
        return isSavingToPicker() || isSavingToProfile();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the popup so it is not left showing while the activity is paused.
        setRatioPopupShown(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Polls every delayTask ms until cropImage succeeds or the activity is finishing or destroyed,
     * as when the image never loads.
     */
    private void retryLoadLater(final int delayTask) {
        postRunnableDelayed(() -> loadWhenReady(delayTask), delayTask);
    }

    /**
     * Checks isFinishing and isDestroyed before every attempt, so polling stops once the activity
     * is going away.
     */
    private void loadWhenReady(final int delayTask) {
        if (!isFinishing() && !isDestroyed() && !cropImage(cropArea, currentImage)) {
            retryLoadLater(delayTask);
        }
    }

    /**
     * Requires a usable bitmap, an overlay, and a crop rectangle with a non-negative origin and
     * sides of at least 1.
     */
    private boolean canCrop(CropOverlay region, ImageInfo image) {
        return image != null && BitmapUtils.isBitmapUsable(image.getBitmap()) && region != null && !isInvalidRect(region.getCropRect());
    }

    /**
     * Makes a temporary crop, so errors are neither reported nor fatal. If the crop failed and
     * cropBitmapSafely returned the displayed bitmap itself, shouldReleaseOld is false. The
     * palette reaches resultParams through releaser. Returns true once the crop was attempted,
     * whatever its outcome.
     */
    private boolean cropImage(CropOverlay region, ImageInfo image) {
        if (!canCrop(region, image)) {
            return false;
        }
        region.prepareCrop();
        Bitmap cropped = cropBitmapSafely(image, true, region);
        boolean shouldReleaseOld = cropped != image.getBitmap();
        BitmapUtils.generatePalette(cropped, shouldReleaseOld, releaser);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the listed request codes reloads the image. Cancels and other codes
        // keep the current image.
        if (resultCode == RESULT_OK && (
                requestCode == 5000
                        || requestCode == 5110
                        || requestCode == 5400
                        || requestCode == 5500
                        || requestCode == 5310
                        || requestCode == 6000
                        || requestCode == 6100
                        || requestCode == 6200
                        || requestCode == 5100)) {
            resetWithIntent(data);
        }
    }

    /**
     * Redirects the result intent to MainActivity; used only when the image arrived through
     * ClipData.
     */
    private void launchMainActivity(Intent data) {
        data.setClass(this, MainActivity.class);
        startActivity(data);
    }

    /**
     * Only positive aspect_x and aspect_y extras override the current values. A URI taken from
     * ClipData uses the first item and turns returnToMain off. Returns null when neither the data
     * nor ClipData gives a URI, which makes loadFromIntent finish.
     */
    private ImageInfo parseIntentArgs(Intent intent) {
        Bundle extraData = intent.getExtras();
        Uri uri;
        if (extraData != null) {
            int aspectX = extraData.getInt("aspect_x", -1);
            int aspectY = extraData.getInt("aspect_y", -1);
            if (aspectX > 0)
                this.aspectX = aspectX;
            if (aspectY > 0)
                this.aspectY = aspectY;
            readInitialRatio();
            keepOriginalRatio = extraData.getBoolean("keep_original_width_height_ratio", false);
        }

        uri = intent.getData();
        if (uri == null) {
            //  Check cliped data if failed to read uri from intent.
            ClipData cliped = intent.getClipData();
            if (cliped != null) {
                uri = cliped.getItemAt(0).getUri();
                returnToMain = false;
            }
        }
        if (uri != null) {
            return decodeImage(uri, 2);
        }
        return null;
    }

    /**
     * EXIF rotation is read only when the URI resolves to a file path; otherwise it is 0. A decode
     * failure stores an error result and returns null. readImageBounds runs after the decode so
     * that it can override the aspect.
     */
    private ImageInfo decodeImage(Uri uri, int saveSample) {
        String path = UriUtils.resolvePath(this, uri);
        int orientation = path == null ? 0 : BitmapUtils.getExifRotation(new File(path));
        Bitmap bitmap;
        try {
            bitmap = BitmapCropper.decodeBitmap(this, uri, -1, saveSample);
            readImageBounds(uri);
            return new ImageInfo(bitmap, orientation, uri);
        } catch (Exception e) {
            setErrorResult(e);
            return null;
        }
    }

    /**
     * Taken from the launch intent; -1 when absent, which makes pickNewImage finish instead of
     * opening a picker.
     */
    private int getChooseRequestCode() {
        return getIntent().getIntExtra("choose_image_request_code_key", -1);
    }

    /**
     * Code 5110 marks the choose-image flow: grid splitting, the circle/square toggle and grid
     * sizes on the overlays.
     */
    private boolean isChooseImageRequest() {
        return getChooseRequestCode() == 5110;
    }

    /**
     * inJustDecodeBounds reads only the dimensions, without pixels. Stream errors are ignored, and
     * the stream is always closed. The aspect is overwritten only when keepOriginalRatio is set.
     */
    private void readImageBounds(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = this.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception ignore) {
        } finally {
            FileUtils.closeQuietly(stream);
        }
        if (keepOriginalRatio) {
            aspectX = options.outWidth;
            aspectY = options.outHeight;
        }
    }

    /**
     * Ignored while finishing. currentImage is set before setImage so that the ready callback and
     * other callers see the new image.
     */
    private void showImage(ImageInfo image) {
        if (isFinishing())
            return;
        currentImage = image;
        cropView.setImage(image, true, () -> handleImageReady(image));
    }

    private void handleImageReady(ImageInfo image) {
        onImageLoaded(image);
    }

    /**
     * The zoom is reset only when the scale is about 1. If setupCropOverlay fails, the activity
     * finishes. cropArea is assigned only when exactly one overlay exists, which is the case after
     * setupCropOverlay on a fresh view.
     */
    private void onImageLoaded(ImageInfo image) {

        if (MathUtils.isNearlyEqual(cropView.getScale(), 1.0f)) {
            cropView.resetZoom();
        }

        //  Prepare for crop.
        if (!setupCropOverlay(image)) {
            finish();
            return;
        }

        applyGridSize();
        cropView.invalidate();
        if (cropView.cropOverlays.size() == 1) {
            cropArea = cropView.cropOverlays.get(0);
            cropArea.setActive(true);
        }
    }

    /**
     * The start rectangle covers the whole image. A fixed ratio is used only when both aspect
     * values are non-zero. An existing first overlay is reused, so reloading (for example after
     * rotate) keeps a single overlay. Returns false when the bitmap is unusable or the activity is
     * finishing.
     */
    private boolean setupCropOverlay(ImageInfo image) {
        if (image == null || !BitmapUtils.isBitmapUsable(image.getBitmap()))
            return false;

        int orgW, orgH;
        orgW = image.getWidth();
        orgH = image.getHeight();
        //  Size of origin image.
        Rect startRect = new Rect(0, 0, orgW, orgH);

        boolean useHWRatio = hasValidAspect();
        RectF initialRect = computeCropRect(image, useHWRatio);
        if (initialRect == null)
            return false;

        CropOverlay initialArea;
        //  Create the crop overlay if there's none yet.
        if (AppUtils.isEmpty(cropView.cropOverlays)) {
            initialArea = new CropOverlay(cropView);
            cropView.addOverlay(initialArea);
        } else {
            //  Retrieve the first crop view.
            initialArea = cropView.cropOverlays.get(0);
        }
        initialArea.setup(getHandler(), cropView.getUnrotatedMatrix(), startRect, initialRect, useHWRatio, cropView);
        return true;
    }

    /**
     * Grid sizes are pushed to the overlays only for choose-image requests.
     */
    private void applyGridSize() {
        if (isChooseImageRequest()) {
            for (CropOverlay area : cropView.cropOverlays) {
                area.setGrid(gridRows, gridCols);
            }
        }
    }

    /**
     * Each call starts a new thread running a CropTask built from the given task, handler, message
     * and title.
     */
    public static void runInBackground(BaseCropActivity activity, String message, String title, Runnable task, Handler handler) {
        new Thread(new CropTask(activity, task, handler, message, title)).start();
    }

    /**
     * Overlays stay editable only while no save is running.
     */
    private void setProcessing(boolean processing) {
        this.processing = processing;
        for (CropOverlay area : cropView.cropOverlays)
            area.setEditable(!processing);
    }

    /**
     * Ignored before the overlay exists or while a save is running. The final crop, with
     * isTempCrop false, finishes the activity with an error result on an invalid bitmap or
     * out-of-memory. Choose-image requests with grid counts cut the crop on a background thread;
     * other requests build the result intent and finish.
     */
    private void saveCroppedImage(ImageInfo image) {
        //  Ignore while cropping.
        if (cropArea == null || processing) {
            return;
        }
        setProcessing(true);
        Bitmap croppedBitmap = cropBitmapSafely(image, false, cropArea);
        if (!BitmapUtils.isBitmapUsable(croppedBitmap)) {
            return;
        }
        if (isChooseImageRequest()) {
            // Reached only for choose-image requests; with no grid counts the activity simply
            // finishes.
            if (gridRows >= 1 || gridCols >= 1) {
                final CropImageActivity activity = this;
                runInBackground(this, getString(R.string.cat_loading_text_crop), null, new Runnable() {
                    @Override
                    public void run() {
                        // Each piece is saved under the source file's base name followed by its
                        // row and column; "photo" at row 1, column 2 becomes "photo12".
                        String pathTubeName = FileUtils.getBaseName(UriUtils.resolvePath(CropImageActivity.this, image.getUri()));
                        File renamed;

                        // Integer division drops the remainder. A 1000-pixel-wide crop in 3
                        // columns gives 333-pixel pieces, and the last pixel column is not saved.
                        int partWidth = croppedBitmap.getWidth() / gridCols;
                        int partHeigth = croppedBitmap.getHeight() / gridRows;
                        Bitmap cropped;
                        for (int row = 0; row < gridRows; ++row) {
                            for (int col = 0; col < gridCols; ++col) {
                                cropped = cropRegion(croppedBitmap, col * partWidth, row * partHeigth, partWidth, partHeigth);
                                if (cropped != null) {
                                    // A piece is scanned into the media store and recycled only
                                    // when the save returned a file.
                                    renamed = BitmapUtils.saveBitmap(activity, image.getUri(), false, pathTubeName + row + col, cropped);
                                    if (renamed != null) {
                                        UiUtils.scanMediaFile(activity, renamed);
                                        BitmapUtils.recycleBitmap(cropped);
                                    }
                                }
                            }
                        }

                        // The reported count is rows times columns, whether or not every piece was
                        // saved.
                        finishWithCount(gridCols * gridRows);
                    }

                    private void finishWithCount(int count) {
                        // The result carries the piece count and the app directory the pieces were
                        // saved under.
                        Intent data = new Intent().putExtra("crop_count", count).putExtra("crop_saving_path", UiUtils.getFuiDir(BaseApplication.getInstance()).toString());
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    // Rejects a region outside src. If createBitmap still throws
                    // IllegalArgumentException, it retries with width and height each reduced by
                    // 1, until it succeeds or a side drops below 1 and null is returned.
                    private Bitmap cropRegion(Bitmap src, int left, int top, int width, int height) {
                        if (width < 1 || height < 1 || (left < 0 || top < 0 ||
                                left + width > src.getWidth() || top + height > src.getHeight())) {
                            return null;
                        }
                        Bitmap cropped;
                        try {
                            cropped = Bitmap.createBitmap(src, left, top, width, height);
                        } catch (IllegalArgumentException e) {
                            //  Retry with a smaller region.
                            cropped = cropRegion(src, left, top, width - 1, height - 1);
                        }
                        return cropped;
                    }
                }, getHandler());
            } else {
                finish();
            }
        } else {
            // The result is set inside buildResultIntent. When the image came from ClipData,
            // MainActivity is also started with the same data.
            Intent data = buildResultIntent(croppedBitmap, image.getUri());
            if (!returnToMain)
                launchMainActivity(data);
            finish();
        }
    }

    /**
     * The displayed bitmap is the fallback result, so callers detect a failed crop by identity.
     * For final crops, an invalid bitmap or OutOfMemoryError calls failWith, and an
     * IllegalArgumentException is logged with the rotation, shape and rectangle. Temporary crops
     * swallow these errors. Any other Throwable returns the fallback.
     */
    private Bitmap cropBitmapSafely(ImageInfo image, boolean isTempCrop, CropOverlay region) {
        Bitmap output = image.getBitmap();
        try {
            if (BitmapUtils.isBitmapUsable(image.getBitmap())) {
                output = cropBitmap(image, region);
            }
            else if (!isTempCrop) {
                failWith(new Exception("Invalid bitmap"));
            }
        } catch (OutOfMemoryError e) {
            if (!isTempCrop)
                failWith(e);
        } catch (IllegalArgumentException e) {
            if (!isTempCrop && region != null) {
                FuiLogger.reportErrors(this, "ro:" + image.getRotation() + ",s:" + region.getShape() + ",rt:" + region.getCropRect(), new Throwable[] { e });
            }
        } catch (Throwable e) {
            return output;
        }
        return output;
    }

    /**
     * Stores the error result, then finishes.
     */
    private void failWith(Throwable e) {
        setErrorResult(e);
        finish();
    }

    /**
     * A null rectangle, a negative origin, or a side under 1 pixel counts as invalid.
     */
    private boolean isInvalidRect(RectF rect) {
        return rect == null || rect.left < 0 || rect.top < 0 || rect.height() < 1 || rect.width() < 1;
    }

    /**
     * An invalid rectangle yields a rotated copy of the whole image. On a rotated image, the
     * rectangle is mapped back into bitmap coordinates and cut by cropRotated, with an extra oval
     * cut for shape 1. Unrotated images dispatch on shape: 1 oval, 2 polygon from the overlay's
     * points, 3 path with start and sweep angles, 0 plain rectangle. Any other shape returns the
     * original bitmap.
     */
    private Bitmap cropBitmap(ImageInfo image, CropOverlay region) {
        Bitmap orginBitmap = image.getBitmap();
        if (!BitmapUtils.isBitmapUsable(orginBitmap)) {
            return orginBitmap;
        }
        Bitmap cropBitmap = orginBitmap;
        RectF cropRect = region.getCropRect();
        if (isInvalidRect(cropRect))
            return copyRotatedBitmap(image);
        //  Cropping at rotating image.
        int rotate = image.getRotation();
        if (rotate % 360 != 0) {
            Matrix keepXForm = new Matrix();
            keepXForm.setRotate(-rotate);

            RectF translatedCropRect = new RectF();
            keepXForm.mapRect(translatedCropRect, new RectF(cropRect));
            //  Make rect align top left.
            float movedX, movedY;
            // Rotating by -rotation can move the rectangle to negative coordinates. Example: a
            // 400×600 bitmap shown at 90° with crop (100,50,300,250) maps to (50,-300,250,-100).
            // The top is negative, so it is shifted by the height 600 to give (50,300,250,500).
            movedX = translatedCropRect.left < 0 ? orginBitmap.getWidth() : 0;
            movedY = translatedCropRect.top < 0 ? orginBitmap.getHeight() : 0;
            translatedCropRect.offset(movedX, movedY);
            // Packs left, top, width and height into the four RectF fields; the example above
            // becomes (50,300,200,200).
            RectF cropTranslateRect = new RectF(translatedCropRect.left, translatedCropRect.top,
                    translatedCropRect.width(), translatedCropRect.height());

            // The matrix is switched to the forward rotation for cropRotated.
            keepXForm.setRotate(rotate);

            int mode = region.getShape();
            if (mode != 2) {
                //  Crop bitmap according to crop rect.
                cropBitmap = BitmapCropper.cropRotated(orginBitmap, cropTranslateRect, keepXForm);
            }

            // On a rotated image the oval is cut from the whole rotated crop, with a null
            // rectangle.
            if (mode == 1) {
                cropBitmap = BitmapUtils.cropToOval(cropBitmap, (RectF)null);
            }
        } else {
            //  Crop with straight rectangle.
            if (region.getShape() == 1) {
                cropBitmap = BitmapUtils.cropToOval(orginBitmap, cropRect);
            } else if (region.getShape() == 2) {
                cropBitmap = BitmapUtils.cropToPolygon(orginBitmap, region.getPoints());
            } else if (region.getShape() == 3) {
                cropBitmap = BitmapUtils.cropPath(orginBitmap, region.getPath((Path)null), region.getStartAngle(), region.getSweepAngle());
            } else if (region.getShape() == 0) {
                //  Just use rect bounds.
                int left, top, width, height;
                // Rounds the rectangle and clamps it inside the bitmap. On an 800-pixel-wide
                // bitmap, left 700.4 with width 150 becomes left 700 and width 100.
                left = Math.max(0, Math.round(cropRect.left));
                top = Math.max(0, Math.round(cropRect.top));
                width = Math.min(Math.round(cropRect.width()), orginBitmap.getWidth() - left);
                height = Math.min(Math.round(cropRect.height()), orginBitmap.getHeight() - top);
                cropBitmap = Bitmap.createBitmap(orginBitmap, left, top, width, height);
                //  Copy the image when the whole bitmap is selected.
                if (orginBitmap == cropBitmap) {
                    // createBitmap can return the source itself when the whole bitmap is selected.
                    // A copy keeps the result separate from the displayed image, which is recycled
                    // on its own.
                    cropBitmap = copyRotatedBitmap(image);
                }
            }
        }

        return cropBitmap;
    }

    /**
     * A null config falls back to RGB_565. Without rotation it returns a mutable copy. Otherwise
     * it draws into a new bitmap with width and height swapped, using the reverse rotation.
     */
    private Bitmap copyRotatedBitmap(ImageInfo image) {
        Bitmap src = image.getBitmap();
        Bitmap.Config config = src.getConfig();
        if (config == null)
            config = Bitmap.Config.RGB_565;
        int rotate = image.getRotation();
        if (rotate % 360 == 0) {
            return src.copy(config, true);
        } else {
            Matrix keepXForm = new Matrix();
            keepXForm.setRotate(-rotate);
            Bitmap corrected = Bitmap.createBitmap(src.getHeight(), src.getWidth(), config);
            PaintHelper.drawBitmapWithMatrix(new Canvas(corrected), src, keepXForm);
            return corrected;
        }
    }

    /**
     * Clears the view before recycling the image's bitmap.
     */
    private void releaseImage(ImageInfo image) {
        cropView.clear();
        if (image != null)
            image.recycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Later cropImage calls pass a null callback, so no palette reaches this destroyed
        // activity through it.
        releaser = null;
        releaseImage(currentImage);
        releaseCropViews();
    }

    /**
     * Destroys each non-null overlay; the list itself is left in place.
     */
    private void releaseCropViews() {
        //  Release every crop overlay.
        if (cropView != null) {
            for (CropOverlay overlay : cropView.cropOverlays) {
                if (overlay != null) {
                    overlay.destroy();
                }
            }
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Copies the pass-through extras and batch images from the launch intent. It adds the source
     * URI and a CropParcel with the palette, the shape, the style and the normalized points. The
     * destination, tested in order, is profile, picker, then stamp, each saved to a file path.
     * Otherwise the bitmap is handed over through CropHelper.croppedBitmap. The stamp path needs
     * the crop-param extra to be a PositionBundle.
     */
    private Intent buildResultIntent(Bitmap croppedBitmap, Uri sourceUri) {
        Intent origin = getIntent();
        Serializable colorParams = origin.getSerializableExtra("through_crop_param");
        Serializable mediaParams = origin.getSerializableExtra("through_media_param");

        ArrayList<PickedImage> originPickedImages = HintAndMenuHelper.getBatchImages(origin);

        Intent data = new Intent();

        HintAndMenuHelper.setBatchImages(data, originPickedImages);
        data.putExtra("through_crop_param", colorParams);
        data.putExtra("through_media_param", mediaParams);
        data.putExtra("crop_image_original_uri", sourceUri);
        data.putExtra("crop_image_bundle", new CropParcel(resultParams, cropArea.getShape(), cropArea.getStyle(),
                BitmapUtils.normalizePoints(cropArea.getPoints())));

        if (isSavingToProfile()) {
            data.putExtra("crop_image_saving_path_key", ProfileEditActivity.saveBitmapToFile(CropImageActivity.this, croppedBitmap));
        } else if (isSavingToPicker()) {
            data.putExtra("crop_image_saving_path_key", FilePickerItem.saveBitmap(CropImageActivity.this, croppedBitmap));
        } else if (isSavingToStamp()) {
            data.putExtra("crop_image_saving_path_key", StickerController.saveSticker(CropImageActivity.this, croppedBitmap,
                    ((PositionBundle)colorParams).position));
        } else
            CropHelper.croppedBitmap = croppedBitmap;
        // Cleared so that a later result starts without this palette.
        resultParams = null;

        setResult(RESULT_OK, data);
        return data;
    }

    /**
     * "saving_file" value 3 means profile; a missing extra is false.
     */
    private boolean isSavingToProfile() {
        Intent intent = getIntent();
        if (intent == null)
            return false;

        return intent.hasExtra("saving_file") && intent.getIntExtra("saving_file", -1) == 3;
    }

    /**
     * "saving_file" value 1 means the file picker.
     */
    private boolean isSavingToPicker() {
        Intent intent = getIntent();
        if (intent == null)
            return false;
        return intent.hasExtra("saving_file") && intent.getIntExtra("saving_file", -1) == 1;
    }

    /**
     * "saving_file" value 2 means a sticker, which buildResultIntent tests after profile and
     * picker.
     */
    private boolean isSavingToStamp() {
        Intent intent = getIntent();
        if (intent == null)
            return false;
        return intent.hasExtra("saving_file") && intent.getIntExtra("saving_file", -1) == 2;
    }

    /**
     * Result code 404 carries the throwable under "error"; callers decide whether to finish.
     */
    private void setErrorResult(Throwable e) {
        setResult(404, new Intent().putExtra("error", e));
    }

    /**
     * Starts from a centered square with the shorter side. A non-zero aspectRatio scales both
     * image sides instead, so a 1000×800 image at 0.9 gives 900×720 at (50,40). Otherwise
     * withAspect shrinks one side: 1200×900 at 16:9 gives a height of 900*9/16 = 506 and the
     * rectangle (150,197)-(1050,703). Returns null once the activity is finishing.
     */
    private RectF computeCropRect(ImageInfo image, boolean withAspect) {
        int drawableW, drawableH;
        drawableW = image.getWidth();
        drawableH = image.getHeight();

        int initialW = Math.min(drawableW, drawableH);
        int initialH = initialW;

        if (!MathUtils.isNearlyEqual(aspectRatio, 0)) {
            //  Scale the image size by the initial ratio.
            initialW = Math.round(drawableW * aspectRatio);
            initialH = Math.round(drawableH * aspectRatio);
        } else if (withAspect) {
            //  Calculate crop bounds for crop type specified by user.
            if (aspectX > aspectY) {
                // Integer arithmetic truncates; the multiplication comes before the division so
                // the ratio is not lost to rounding.
                initialH = initialH * aspectY / aspectX;
            } else {
                initialW = initialW * aspectX / aspectY;
            }
        }

        //  Take left-top point to center crop rect.
        int cropX = (drawableW - initialW) / 2;
        int cropY = (drawableH - initialH) / 2;

        if (isFinishing()) {
            return null;
        }
        return new RectF(cropX, cropY, cropX + initialW, cropY + initialH);
    }

    /**
     * Both values must be non-zero for the overlay to lock its proportions.
     */
    private boolean hasValidAspect() {
        return !MathUtils.isNearlyEqual(aspectX, 0) && !MathUtils.isNearlyEqual(aspectY, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the base class's handleBack with false.
        super.handleBack(false);
    }

    /**
     * Mode 0 and any unknown mode use the rectangle label.
     */
    private int getShapeLabelRes(final int mode) {
        int shapeLabel = R.string.crop_shape_rect;
        switch (mode) {
            case 1:
                shapeLabel = R.string.crop_shape_oval;
                break;
            case 2:
                shapeLabel = R.string.crop_shape_polygon;
                break;
            case 3:
                shapeLabel = R.string.crop_shape_sector;
                break;
        }
        return shapeLabel;
    }

    /**
     * Mode 0 and any unknown mode use the rectangle icon.
     */
    private int getShapeIconRes(final int mode) {
        int shapeIcon = R.drawable.crop_ic_shape_juxing;
        switch (mode) {
            case 1:
                shapeIcon = R.drawable.crop_ic_shape_tuoyuan;
                break;
            case 2:
                shapeIcon = R.drawable.crop_ic_shape_ziyuan;
                break;
            case 3:
                shapeIcon = R.drawable.crop_ic_shape_shanzi;
                break;
        }
        return shapeIcon;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search here.
        return false;
    }
}
