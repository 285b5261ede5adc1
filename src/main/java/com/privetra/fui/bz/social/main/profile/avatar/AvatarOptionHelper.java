/*
 * Shows an avatar preview with one action button, which either saves the shown image or opens the
 * image picker. showPreview logs an analytics event and then chooses a path. With a source view on
 * Lollipop or newer it starts PreviewAvatarActivity through a shared-element transition; otherwise
 * it shows an AlertDialog in place. Both paths end in applyOption, and the save branch writes the
 * preview's drawing cache to internal storage, tags the file through ExifUtils, shows a toast with
 * its location and has the media scanner index it.
 */
package com.privetra.fui.bz.social.main.profile.avatar;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.ExifUtils;
import com.privetra.fui.utils.bitmap.ImageSaver;

import java.io.File;

public class AvatarOptionHelper {
  /**
   * Intent extra keys shared with PreviewAvatarActivity, which reads the same three values back.
   */
  public static final String TYPE_KEY = "type_key";
  public static final String PATH_KEY = "path_key";
  public static final String TAG_KEY = "tag_key";

  /**
   * Holder idiom: INSTANCE is built the first time getInstance runs, and class initialisation
   * makes that thread-safe without locking.
   */
  private static class Holder {
    private static final AvatarOptionHelper INSTANCE = new AvatarOptionHelper();
  }

  public static AvatarOptionHelper getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * The arguments are passed on swapped: originPath becomes the previewed path, and path becomes
   * the value later tagged onto the saved file.
   */
  public void showSaveOption(final Activity activity, @Nullable View view, String path, String originPath) {
    showPreview(activity, view, originPath, path, OptionType.SAVE);
  }

  /**
   * A change has no origin path, so the TAG_KEY extra and the dialog's originPath are null.
   */
  public void showChangeOption(final Activity activity, @Nullable View view, String path) {
    showPreview(activity, view, path, null, OptionType.CHANGE);
  }

  private void showPreview(final Activity activity, @Nullable View view, final String path,
      String originPath, @OptionType int type) {
    // The opening is always logged under the Open constant whatever the type; applyOption later
    // logs the chosen type under the same event id.
    UmengEventReporter.reportEventValue(activity, "avatar_option",
        UiUtils.getFieldNameByValue(OptionType.Open, OptionType.class));
    if (view == null || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      showPreviewDialog(activity, path, originPath, type);
    } else {
      startPreviewActivity(activity, view, path, originPath, type);
    }
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  private void startPreviewActivity(Activity activity, View view, String path, String originPath,
      @OptionType int type) {
    Intent intent = new Intent(activity, PreviewAvatarActivity.class);
    intent.putExtra(PATH_KEY, path);
    intent.putExtra(TAG_KEY, originPath);
    intent.putExtra(TYPE_KEY, type);
    // Request code 100 carries back whatever PreviewAvatarActivity sets as its result, which is
    // the crop data after a change. The transition name from resources must match the shared view
    // in the preview layout.
    activity.startActivityForResult(intent, 100, ActivityOptions.makeSceneTransitionAnimation(activity, view,
        activity.getString(R.string.activity_dialog_transition)).toBundle());
  }

  private void showPreviewDialog(Activity activity, String path, String originPath,
      @OptionType int type) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final View contentView = LayoutInflater.from(activity).inflate(R.layout.social_preview_avatar, null);
    builder.setView(contentView);
    final ImageView previewImage = contentView.findViewById(R.id.preview_a);
    // Local paths are turned into file URIs first, so the loader gets one URI form for both remote
    // and local images.
    PayHelper.loadAvatar(previewImage, toDisplayUri(path));
    Dialog dialog = builder.create();

    TextView buttonView = contentView.findViewById(R.id.avatar_option);
    buttonView.setText(getOptionLabel(type));
    buttonView.setOnClickListener(
        view -> onDialogOptionClick(activity, type, previewImage, originPath, dialog, view));
    // Gravity is set before show(). The size is applied only afterwards, once the dialog's window
    // holds its content.
    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.show();
    int dialogWidth = UiUtils.getDimenPixels(R.dimen.avatar_preview_w);
    int dialogHeight = UiUtils.getDimenPixels(R.dimen.avatar_preview_h);
    dialog.getWindow().setLayout(dialogWidth, dialogHeight);
  }

  private static void onDialogOptionClick(Activity activity, @OptionType int type,
      ImageView previewImage, String originPath, Dialog dialog, View view) {
    // The option runs while the preview is still on screen, and only then is the dialog closed.
    applyOption(activity, type, previewImage, originPath);
    dialog.dismiss();
  }

  @Nullable
  public static String toDisplayUri(String path) {
    if (path == null) {
      return null;
    }
    return path.startsWith("http") ? path : "file://" + path;
  }

  /**
   * Only SAVE gets the save label; CHANGE and Open both show the change label.
   */
  public static String getOptionLabel(@OptionType int type) {
    return type == OptionType.SAVE ?
        BaseApplication.getInstance().getString(R.string.avatar_save) :
        BaseApplication.getInstance().getString(R.string.avatar_change);
  }

  public static void applyOption(Activity activity, @OptionType int type, ImageView previewImage,
      String originPath) {
    UmengEventReporter.reportEventValue(activity, "avatar_option",
        UiUtils.getFieldNameByValue(type, OptionType.class));
    // Any type other than SAVE, Open included, opens the picker.
    if (type != OptionType.SAVE) {
      CropHelper.openImagePicker(activity);
    } else {
      BitmapFile bitmapFile = ImageSaver.saveToInternal(activity,
          UiUtils.copyDrawingCache(previewImage));
      // When the save fails, only a failure toast is shown; no Exif tag is written and no media
      // scan runs.
      if (bitmapFile == null) {
        UiUtils.showShortToastRes(R.string.saving_to_sdcard_fail);
        return;
      }

      File file = bitmapFile.getFile();
      // Records the origin path in the saved file's Exif data.
      ExifUtils.setAva(file.getAbsolutePath(), originPath);
      UiUtils.showShortToast(String.format(
          BaseApplication.getInstance().getString(R.string.avatar_save_at), file));
      // Scanning the file makes the saved avatar visible to gallery apps.
      UiUtils.scanMediaFile(activity, file);
    }
  }
}
