/*
 * Presents the images passed in the intent either as a Voronoi mosaic or, in order mode, as a
 * vertical column of full-width images, and lets the user restyle and export the result. Toolbar
 * buttons go through handleButtonClicked, which flips the shared orderMode and hideImages flags or
 * changes the mosaic border, then calls refresh to rebuild whichever container is visible. A ray
 * menu, built 300 ms after creation, offers save, share and gallery actions. Save and share
 * capture the visible container as a bitmap and hand it to ImageSaver, and the written file comes
 * back through accept, which either opens the share sheet or shares directly.
 */
package com.privetra.fui.business.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;

import butterknife.BindView;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedToolbarActivity;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bundle.main.RayMenuTag;
import com.privetra.fui.bz.callback.ItemFilter;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.gallery.GalleryActivity;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.editor.main.RayMenuItem;
import com.privetra.fui.ui.main.bottom.share.SharePopup;
import com.privetra.fui.bz.pickers.actionpicker.RayMenuView;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.utils.ShareDispatcher;
import com.privetra.fui.utils.ShareIntents;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ImageSaver;
import com.privetra.fui.widget.transition.ActivityUtils;
import com.privetra.fui.widget.transition.TransitionManager;
import com.privetra.fui.widget.vorolay.VoronoiView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MosaicActivity extends TrackedToolbarActivity implements View.OnClickListener,View.OnLongClickListener,ItemFilter{

    @BindView(R.id.voronoi)
    VoronoiView voronoiView;
    @BindView(R.id.activity_mosaic_root)
    ViewGroup root;
    @BindView(R.id.order)
    LinearLayout orderParent;
    @BindView(R.id.border_size)
    SeekBar seekBar;

    private List<PickedImage> images;
    private RayMenuView actionPicker;
    private final SharePopup saveSheet = new SharePopup(true, 2);
    /**
     * Half of the smaller screen dimension. Each mosaic cell image is decoded at this square size.
     */
    private final int cellSize = Math.min(UiUtils.screenHeight, UiUtils.screenWidth)/2;
    private boolean orderMode;
    private boolean hideImages=false;
    /**
     * Passed to openGallery as its sticker flag and replaced by its result. It stays true until a
     * gallery launch is attempted, so a second gallery tap in a row passes false; save and share
     * set it back to true.
     */
    private boolean canOpenGallery=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);

        images = HintAndMenuHelper.getBatchImages(getIntent());
        setTitle(R.string.welcome_mosaic);

        // Views are wired and the mosaic height set before refresh fills it. orderMode starts
        // false, so this first refresh always builds the grid.
        bindButtons();
        adjustHeight();
        refresh(images);
        setupSeekBar();

        MosaicActivity self = this;
        // Until this delayed build runs, actionPicker is null and onConfirmAction returns false.
        postRunnableDelayed(()-> self.showActionPicker(), 300);
    }

    private void showActionPicker() {
        actionPicker = HintAndMenuHelper.buildRayMenu(this, root, buildActions(), getControlSize());
    }

    /**
     * The images argument may be a shuffled copy that only the ordered column uses; the grid is
     * always built from the field list. Container visibility is switched first so that only one of
     * the two shows.
     */
    private void refresh(List<PickedImage> images) {
        if (this.images == null || voronoiView == null) return;
        loadFromSubPath();
        if(orderMode){
            if(images==null) return;
            // The column background shows through the item margins, so it is painted in the mosaic
            // border color.
            orderParent.setBackgroundColor(voronoiView.getBorderColor());

            if(hideImages){
                // When hiding, the column is built only if it is empty; existing children are kept
                // and just recolored, so a shuffled list does not rebuild them.
                if(orderParent.getChildCount()==0) showOrderedImages(images);
                scheduleHide();
            }else{
                showOrderedImages(images);
            }
        }else{
            showGridItems();
        }
    }

    /**
     * The width is fixed and the height follows the aspect ratio from the decoded bounds. For
     * example, a 400x300 image at itemWidth 800 gets a height of 300/400*800 = 600. If the bounds
     * cannot be read, the height stays WRAP_CONTENT. Only top and left margins are set; the right
     * gap comes from itemWidth being narrower than the column.
     */
    private LinearLayout.LayoutParams createImageParams(Uri uri,int itemWidth,int margin){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin=margin;
        params.leftMargin=margin;

        try {
            BitmapFactory.Options options= BitmapCropper.decodeBounds(this,uri);
            params.height=(int)((float)options.outHeight/options.outWidth*itemWidth);
        } catch (IOException e) {//ignore
        }

        return params;
    }

    /**
     * Every child is an ImageView, because showOrderedImages adds only those. Each bitmap is
     * dropped and replaced by a solid color from makeColorWithAlpha.
     */
    private void scheduleHide() {
        for(int i=0;i<orderParent.getChildCount();i++){
            ImageView imageView=(ImageView)orderParent.getChildAt(i);
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(UiUtils.makeColorWithAlpha(255));
        }
    }

    private void loadFromSubPath() {
        orderParent.setVisibility(this.orderMode?View.VISIBLE:View.GONE);
        voronoiView.setVisibility(this.orderMode?View.GONE:View.VISIBLE);
    }

    private void showOrderedImages(List<PickedImage> images){
        orderParent.removeAllViews();
        // With a mosaic width of 1080 and border 10, each item is 1060 wide with a 10 px left
        // margin, leaving 10 px on the right; the bottom padding adds the same gap under the last
        // item. The width comes from the mosaic view's last layout, even though that view is
        // hidden by now.
        int margin = voronoiView.isBorderEnabled() ? (int) voronoiView.getBorderWidth() : 0;
        orderParent.setPadding(orderParent.getPaddingLeft(),orderParent.getPaddingTop(),orderParent.getPaddingRight(),margin);
        int itemWidth=voronoiView.getWidth()-margin*2;

        for(int i=0;i<images.size();i++){
            PickedImage image=images.get(i);

            ImageView imageView = new ImageView(this);
            orderParent.addView(imageView,createImageParams(image.uri,itemWidth,margin));
            // In hide mode the slots are created without loading any image, so scheduleHide can
            // fill them with colors.
            if(!hideImages) ImageLoader.with(this).load(image.uri).config(Bitmap.Config.RGB_565).fit().into(imageView);
        }
    }

    /**
     * Rebuilds one inflated cell per image from the field list. Each cell holds an image view and
     * a color view, and hideImages decides which of the two is shown.
     */
    private void showGridItems() {
        voronoiView.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        for (int i = 0; i < images.size(); i++) {
            PickedImage image = images.get(i);
            View convertView = layoutInflater.inflate(R.layout.activity_mosaic_item, null, false);
            voronoiView.addView(convertView);

            ImageView imageView = convertView.findViewById(R.id.image);
            View colorView = convertView.findViewById(R.id.color);

            if(hideImages){
                imageView.setVisibility(View.GONE);
                colorView.setVisibility(View.VISIBLE);
                colorView.setBackgroundColor(UiUtils.makeColorWithAlpha(255));
            }else{
                colorView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // Decoded as a cellSize square in RGB_565, with the loading drawable used for both
                // the placeholder and the error image.
                ImageLoader.with(this).load(image.uri)
                        .placeholder(R.drawable.lib_gallery_image_loading)
                        .error(R.drawable.lib_gallery_image_loading)
                        .resize(cellSize, cellSize).config(Bitmap.Config.RGB_565).into(imageView);
            }
        }
    }

    /**
     * Every listed id must exist in the layout, since the result of findViewById is used without a
     * null check.
     */
    private void bindButtons() {
        int[] ids = new int[]{R.id.refresh, R.id.hide_image,R.id.border_color,R.id.toggle_border,R.id.round_border,R.id.generate_type};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this::handleButtonClicked);
        }
    }

    @Override
    protected boolean onHomeAction() {
        // An open share sheet consumes the first home or back press; only the next press leaves
        // the screen.
        if(closeIfShowing()){
            return true;
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if(closeIfShowing()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean onConfirmAction() {
        if (actionPicker == null) return false;
        return actionPicker.toggle(this, this);
    }

    private int getControlSize() {
        return UiUtils.getDimenPixels(R.dimen.s_control_size);
    }

    @Override
    protected int getOptionType() {
        return 1;
    }

    /**
     * Type numbers 1 save, 2 share and 3 gallery are the values that bindHomeButton and accept
     * compare against.
     */
    private ArrayList<RayMenuItem> buildActions() {
        ArrayList<RayMenuItem> actions = new ArrayList<>();
        actions.add(new RayMenuItem(1, new Pair<>(R.drawable.action_download, R.string.action_type_name_save)));
        actions.add(new RayMenuItem(2, new Pair<>(R.drawable.action_share, R.string.action_type_name_share)));
        actions.add(new RayMenuItem(3, new Pair<>(R.drawable.action_gallery, R.string.action_type_name_gallery)));
        return actions;
    }

    @Override
    public void onClick(View v) {
        bindHomeButton(v);
    }

    @Override
    public boolean onLongClick(View view) {
        // Each menu view carries a RayMenuTag under main_ray_menu_tag, and its text resource is
        // shown as a toast.
        RayMenuTag tag = (RayMenuTag) view.getTag(R.id.main_ray_menu_tag);
        String message = getString(tag.getTextRes());
        UiUtils.showDefaultToastIn(this, message);
        return true;
    }

    private void bindHomeButton(View view) {
        RayMenuTag tag = (RayMenuTag) view.getTag(R.id.main_ray_menu_tag);
        int type = tag.getType();

        // The gallery action captures nothing. Every other type captures whichever container is
        // visible, at full scale.
        if (type == 3) {
            canOpenGallery=openGallery(this,canOpenGallery);
        } else {
            canOpenGallery=true;
            View captureView = orderMode?orderParent:voronoiView;
            Bitmap bitmap = UiUtils.captureViewBitmapScaled(captureView, 1f);

            UiUtils.dpToPxInt(orderMode&&voronoiView.isBorderEnabled()?0:UiUtils.dpToPxInt(2));

            // This activity is passed as the ItemFilter and type is passed through, so accept
            // receives the same 1 or 2 once the file is written.
            ImageSaver.saveAsync(this, (ViewGroup) findViewById(R.id.activity_mosaic_root),
                    Color.GREEN, bitmap, this, type);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupSeekBar() {
        voronoiView.setOnRegionClickListener((view, regionId) -> logRegion(view,regionId));
        // The float border width is truncated to set the starting slider position.
        seekBar.setProgress((int) voronoiView.getBorderWidth());
        // The slider value is applied only when the drag ends, so the border width changes once
        // per drag rather than on every step. Order mode rebuilds the column because its margins
        // depend on the border width.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                voronoiView.setBorderWidth(progress);
                if(orderMode){
                    refresh(images);
                }
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress=progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { this.progress=seekBar.getProgress(); }
        });
    }

    private static void logRegion(View view,int regionId) {
        Log.v("Region", "Region: " + regionId);
    }

    /**
     * The mosaic gets 100 dp per image, but never less than the screen height below the status bar
     * minus the action bar and another 100 dp. For example, 8 images give 800 dp, which wins over
     * a 600 dp floor; with 3 images the 600 dp floor wins.
     */
    private void adjustHeight() {
        if(images==null) return;
        int size=Math.max(
                images.size() * UiUtils.dpToPxInt(100),
                (Integer) UiUtils.getScreenSizeWithoutStatusBar(this).second -
                        getActionBarHeight()-
                        UiUtils.dpToPxInt(100));
        ViewGroup.LayoutParams params=voronoiView.getLayoutParams();
        params.height=size;
        voronoiView.setLayoutParams(params);
    }

    private int getActionBarHeight(){
        androidx.appcompat.app.ActionBar actionBar=getSupportActionBar();
        // A missing action bar counts as zero height.
        if(actionBar == null) return 0;
        return actionBar.getHeight();
    }


    public void handleButtonClicked(View view) {
        switch (view.getId()){
            case R.id.refresh:
                if(orderMode){
                    // Shuffling a copy leaves the field order untouched, so the grid and later
                    // refreshes keep the original order.
                    List<PickedImage> clone=new ArrayList<>(images);
                    Collections.shuffle(clone);
                    refresh(clone);
                }else{
                    voronoiView.regenerate();
                }
                break;
            case R.id.hide_image:
                hideImages=!hideImages;
                refresh(images);
                // In order mode refresh only touches the column, so the grid is rebuilt as well to
                // match the new hide state for when the user switches back.
                if(orderMode) showGridItems();
                break;
            case R.id.border_color:
                @ColorInt int color= UiUtils.makeColorWithAlpha(255);
                voronoiView.setBorderColor(color);
                // Keeps the column background, which shows in the gaps between items, in step with
                // the new border color.
                orderParent.setBackgroundColor(voronoiView.getBorderColor());
                break;
            case R.id.round_border:
                voronoiView.setRoundBorder(!voronoiView.isRoundBorder());
                break;
            case R.id.toggle_border:
                boolean showBorder=voronoiView.isBorderEnabled();
                voronoiView.setBorderEnabled(!showBorder);
                // The column's margins and padding are derived from the border, so the column is
                // rebuilt.
                if(orderMode){
                    refresh(images);
                }
                break;
            case R.id.generate_type:
                toggleMode();
                break;
        }

    }

    /**
     * Entering order mode rebuilds the column. Returning only swaps visibility, so the grid built
     * earlier is shown again as it was.
     */
    private void toggleMode() {
        this.orderMode=!this.orderMode;

        if(orderMode){
            refresh(images);
        }else{
            loadFromSubPath();
        }
    }

    @Override
    public boolean accept(BitmapFile file, int type) {
        if(file==null){
            UiUtils.showDefaultToastIn(this, getString(R.string.saving_to_sdcard_fail));
            return false;
        }
        File imageFile = file.getFile();
        if (imageFile == null || !imageFile.exists()) {
            UiUtils.showDefaultToastIn(this, getString(R.string.saving_to_sdcard_fail));
            return false;
        }
        UiUtils.scanMediaFile(this, imageFile);
        if (type == 1) {
            // The sheet is shown only if it is not already open, and the share target picked in it
            // is forwarded to saveAndShare with the same file.
            if(!saveSheet.isShowing()){
                MosaicActivity self=this;
                saveSheet.setListener((type2)->{
                    self.saveAndShare(file,imageFile,type2);
                });
                saveSheet.show((ViewGroup)findViewById(R.id.activity_mosaic_root).getParent());

                // The success text is formatted with 1 and "fui" as its two arguments.
                String msg = String.format(getString(R.string.saving_to_sdcard_success), 1, "fui");
                UiUtils.showDefaultToastIn(this, msg);
            }
        } else if (type == 2) {
            // A direct share hands the file URI to the system and then frees the bitmap.
            ShareIntents.shareFileDefault(this, Uri.fromFile(file.getFile()));
            BitmapUtils.recycleBitmap(file.getBitmap());
        }
        return false;
    }


    /**
     * Builds a one-item share list with a preview scaled to 250 and the file's absolute path as
     * the text. ShareDispatcher is given returnToGallery as its callback.
     */
    private void saveAndShare(BitmapFile bf,File imageFile,int type){
        BitmapFile file=new BitmapFile(bf.getBitmap(),imageFile);

        List<BitmapFile> shareImages = new ArrayList<>();
        shareImages.add(file);
        Bitmap shareImageHead = BitmapUtils.scaleBitmap(file.getBitmap(), 250);
        String content = file.getFile().getAbsolutePath();
        MosaicActivity self=this;
        ShareDispatcher.shareImage(this, shareImages, content, shareImageHead,
                type, ()->self.returnToGallery());

        BitmapUtils.recycleBitmap(file.getBitmap());
    }

    private void returnToGallery() {
        openGallery(this,true);
    }

    /**
     * Reports whether the sheet was open, hiding it if so.
     */
    private boolean closeIfShowing() {
        boolean showing = saveSheet.isShowing();
        if(showing){
            saveSheet.hide();
        }
        return showing;
    }

    /**
     * Returns true only when no gallery intent can be built, after showing a toast. Otherwise it
     * returns false, launching from the palette callback with a color taken from the default
     * image, or directly with gray if reading or decoding that image throws.
     */
    private static boolean openGallery(Activity activity,boolean createSticker) {
        Intent galleryIntent = GalleryActivity.createIntent(activity, "");
        if (galleryIntent == null) {
            UiUtils.showToastRes(activity, R.string.go_gallery_but_empty_toast, 3000);
            return true;
        }

        try {
            String path= GalleryActivity.getDefaultImage(activity, createSticker);
            Uri uri= Uri.parse(path);

            Bitmap bitmap= BitmapFactory.decodeFile(uri.getEncodedPath());

            BitmapUtils.generatePalette(bitmap, true, (swatch)->{
                launchAfterCrop(activity,galleryIntent,createSticker,swatch);
            });
        } catch (Exception e) {
            launchGallery(activity,galleryIntent,Color.GRAY,createSticker);
        }
        return false;
    }

    private static void launchAfterCrop(Activity activity,Intent galleryIntent,boolean createSticker,ColorScheme swatch){
        // Gray is used when no dominant swatch is found.
        int bgColor=BitmapUtils.findDominantSwatch(swatch)?swatch.getColor(): Color.GRAY;
        launchGallery(activity,galleryIntent,bgColor,createSticker);
    }

    private static void launchGallery(Activity activity,Intent galleryIntent,int bgColor,boolean createSticker){
        // The transition snapshot of the current content is captured before the new activity
        // starts, and the activity animation is turned off after startActivity.
        TransitionManager.getInstance().acquire("main_gallery_transition")
                .begin().capture(activity.findViewById(R.id.decor_content_parent), null);
        galleryIntent.putExtra("gallery_bg_color", bgColor);
        galleryIntent.putExtra("gallery_recovery_last_image", createSticker);
        activity.startActivity(galleryIntent);
        ActivityUtils.noAnimation(activity);
    }

}
