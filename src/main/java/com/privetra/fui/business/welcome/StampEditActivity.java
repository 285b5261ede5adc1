/*
 * Screen for making a stamp image with one of two editors, art or official, chosen by a toggle
 * that slides the official editor in or out. Confirm hides the keyboard, checks that the active
 * editor has content, and saves it asynchronously; the saved file then opens a reusable share
 * popup. Picking a target shares a scaled copy and the file path, recycles the full bitmap, and,
 * once sharing is dismissed, opens the stamp gallery through a captured transition. Back is
 * handled in order: it closes the popup, then returns from the official editor, then needs a
 * second press within two seconds to leave. A static helper turns a view into a padded, cropped,
 * round-cornered bitmap.
 */
package com.privetra.fui.business.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedToolbarActivity;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.gallery.GalleryActivity;
import com.privetra.fui.main.bottom.BottomPanelView;
import com.privetra.fui.ui.main.bottom.share.SharePopup;
import com.privetra.fui.bz.stamp.edit.StampEditorArt;
import com.privetra.fui.bz.stamp.edit.StampEditorOfficial;
import com.privetra.fui.bz.stamp.edit.StampSerializable;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.ShareDispatcher;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.toggle.ColorInterpolator;
import com.privetra.fui.widget.toggle.FaceOffToggleButton;
import com.privetra.fui.widget.transition.ActivityUtils;
import com.privetra.fui.widget.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

public class StampEditActivity extends TrackedToolbarActivity implements StampEditorArt.ArtCallback {

  /**
   * One popup instance serves every save; its listener is replaced on each show.
   */
  private final SharePopup sharePopup = new SharePopup(true, 2);

  private FaceOffToggleButton toggleButton;

  private StampEditorOfficial officialEditor;

  private StampEditorArt artEditor;

  /**
   * Time of the last Back press that showed the exit hint; zero until the first one.
   */
  private long lastBackPressTime;

  public static void start(Activity context) {

    // Does nothing when the calling activity is no longer alive.
    if (!UiUtils.isActivityAlive(context)) {

      return;
    }

    context.startActivity(new Intent(context, StampEditActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setTitle(R.string.welcome_stamp);

    setContentView(R.layout.activity_stamp);

    artEditor = findViewById(R.id.art_stamp);

    officialEditor = findViewById(R.id.official_stamp);

    toggleButton = findViewById(R.id.toggle);

    // Unchecked means the art editor is active; checked means the official editor is showing.
    toggleButton.setChecked(false);

    toggleButton.setOnStateChangeListener((offset, direction, button) -> onToggleChanged(offset, direction, button));

    artEditor.bindStamp(new StampSerializable());

    artEditor.setCallBack(this);

    // The button position is read in a posted runnable; if it is still below 1 then, the popup
    // offset is left as it was.
    scheduleOffsetUpdate();
  }

  private void onToggleChanged(float offset, ColorInterpolator.Direction direction, FaceOffToggleButton button) {

    final int duration = AnimationConfig.getDuration();

    // RIGHT slides the official editor in and focuses its input when the slide ends; any other
    // direction slides it out and focuses the art editor's text.
    if (direction == ColorInterpolator.Direction.RIGHT) {

      BottomPanelView.slideIn(officialEditor, () -> focusOfficialInput(), duration);

    } else {

      BottomPanelView.slideOut(officialEditor, () -> focusArtInput(), duration);
    }
  }

  private void focusOfficialInput() {
    officialEditor.focusMainInput();
  }

  private void focusArtInput() {
    artEditor.focusTextInput();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    // After a configuration change the toggle is unchecked, so the art editor is the active
    // choice.
    toggleButton.setChecked(false);
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
  }

  @Override
  protected boolean onHomeAction() {

    // An open share popup absorbs the home action: it is hidden and the screen stays.
    if (dismissSharePopup()) {

      return true;
    }

    finish();

    return false;
  }

  @Override
  public void finish() {

    super.finish();

    // Hides the keyboard tied to the art editor as the screen closes.
    AppUtils.hideSoftInput(this, artEditor);
  }

  @Override
  protected boolean onConfirmAction() {

    AppUtils.hideSoftInput(this, artEditor);

    // The toggle picks which editor is saved; an empty one shows a toast and returns without
    // saving.
    if (toggleButton.isChecked()) {

      if (!officialEditor.hasText()) {

        UiUtils.showShortToastRes(R.string.stamp_empty);

        return false;
      }

      // On success the saved file goes to the share popup; the empty error handler ignores a
      // failed save.
      officialEditor.saveStamp().subscribe(stampFile -> shareOfficialStamp(stampFile), error -> { });

    } else {

      if (!artEditor.isReady()) {

        UiUtils.showShortToastRes(R.string.stamp_empty);

        return false;
      }

      artEditor.saveStamp().subscribe(stampFile -> shareArtStamp(stampFile), error -> { });
    }

    // Returns false on every path; the popup appears later, when the save emits.
    return false;
  }

  private void shareOfficialStamp(BitmapFile stampFile) {
    showSharePopup(stampFile);
  }

  private void shareArtStamp(BitmapFile stampFile) {
    showSharePopup(stampFile);
  }

  private void scheduleOffsetUpdate() {
    postRunnable(() -> updateSharePopupOffset());
  }

  private void updateSharePopupOffset() {

    final int bottomButtonY = artEditor.getBottomRightButtonsTop();

    // Below 1 the position is unusable and the previous offset is kept; otherwise a screenHeight
    // of 2000 and a top of 1700 give an offset of 300.
    if (bottomButtonY < 1) {

      return;
    }

    sharePopup.setOffset(UiUtils.screenHeight - bottomButtonY);
  }

  private void showSharePopup(BitmapFile stampFile) {
    // A confirm while the popup is open is ignored, so the current listener and file stay in
    // place.
    if (sharePopup.isShowing()) {
      return;
    }

    // The listener captures this save's file, so the chosen index is applied to that file.
    sharePopup.setListener(i -> shareStamp(stampFile, i));

    sharePopup.show(artEditor);
  }

  private void shareStamp(BitmapFile stampFile, int index) {

    final List imagesList = new ArrayList<>();

    imagesList.add(stampFile);

    // The full bitmap is recycled as soon as shareImage returns, so after this call the file's
    // bitmap can no longer be drawn.
    final Bitmap scaledStamp = BitmapUtils.scaleBitmap(stampFile.getBitmap(), 250);

    ShareDispatcher.shareImage(this, imagesList, stampFile.getFile().getAbsolutePath(), scaledStamp, index, () -> onShareDismissed());

    BitmapUtils.recycleBitmap(stampFile.getBitmap());
  }

  private void onShareDismissed() {

    // After sharing is dismissed, the gallery opens on the stamp directory.
    openGallery(this);
  }

  @Override
  public void onBackPressed() {

    if (dismissSharePopup()) {
      return;
    }

    // Back while the official editor is showing returns to the art editor instead of leaving.
    if (toggleButton.isChecked()) {

      toggleButton.toggle();

    } else {

      final long currentTime = System.currentTimeMillis();

      // A press at 5000 ms after one at 4000 ms leaves; a press at 7000 ms only records the new
      // time and shows the hint again.
      if (currentTime - lastBackPressTime < 2000) {

        super.onBackPressed();

      } else {

        lastBackPressTime = currentTime;

        UiUtils.showShortToastRes(R.string.exit_hint);
      }
    }
  }

  private boolean dismissSharePopup() {

    final boolean visible = sharePopup.isShowing();

    if (visible) {

      sharePopup.hide();
    }

    return visible;
  }

  /**
   * Returns null when the view capture fails; otherwise it returns the cropped, rounded bitmap.
   */
  public static Bitmap createStampBitmap(View stampView, RectF cropRect, int padding, int cornerRadius) {

    final Bitmap screenshot = UiUtils.captureViewBitmapArgb(stampView);

    if (screenshot == null) {
      return null;
    }

    final RectF paddingRect = new RectF(cropRect);

    // A negative inset grows the rectangle on every side: a crop of (10,10,110,60) with padding 4
    // becomes (6,6,114,64).
    paddingRect.inset(-padding, -padding);

    final Bitmap cropped = BitmapCropper.crop(screenshot, paddingRect);

    // The crop may return the screenshot itself, so the screenshot is recycled only when a
    // different bitmap came back, which keeps the returned one valid.
    if (cropped != screenshot) {

      BitmapUtils.recycleBitmap(screenshot);
    }

    BitmapCropper.roundCorners(cropped, cornerRadius);

    return cropped;
  }

  private static void openGallery(Activity context) {

    final Intent galleryIntent = GalleryActivity.createIntent((Context) context, UiUtils.getStampDir(context).getAbsolutePath());

    // When no intent can be made, a 3000 ms toast is shown instead of opening the gallery.
    if (galleryIntent == null) {

      UiUtils.showToastRes(context, R.string.go_gallery_but_empty_toast, 3000);

      return;
    }

    openTransition(context, galleryIntent);
  }

  private static void openTransition(Activity context, Intent target) {

    // The content parent is captured under the named transition before the gallery is launched.
    TransitionManager
        .getInstance()
        .acquire("main_gallery_transition")
        .begin()
        .capture(context.findViewById(R.id.decor_content_parent), null);

    target.putExtra("gallery_bg_color", Color.WHITE);

    target.putExtra("gallery_recovery_last_image", true);

    context.startActivity(target);

    ActivityUtils.noAnimation(context);
  }
}
