/*
 * Builds crop and image-picker requests and launches them as activities started for a result. A
 * CropHelper wraps one Intent. create sets the source image and an output Uri in the cache
 * directory, and the chained setters write extras onto that Intent. buildIntent then points it at
 * CropImageActivity before it goes out with a fixed request code. Each static start method applies
 * a preset of extras and a code. The picker methods instead build implicit intents and show a
 * toast when nothing can handle them, and getCropError reads a failure back from a result Intent.
 */
package com.privetra.fui.bz.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.PositionBundle;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.utils.UiUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class CropHelper {

    /**
     * The one Intent that every setter writes into. Extras are keyed, so setting the same key
     * again replaces the earlier value, and setter order within a chain does not matter.
     */
    @SuppressWarnings("WeakerAccess")
    private final Intent intent;

    public static Bitmap croppedBitmap;

    private CropHelper(Uri imageUri, Uri outputUri) {
        intent = new Intent();
        intent.setData(imageUri);
        // The output location travels as the "output" extra, while the input image is the intent's
        // data.
        intent.putExtra("output", outputUri);
    }

    public CropHelper setAspectRatio(int x, int y) {
        intent.putExtra("aspect_x", x);
        intent.putExtra("aspect_y", y);
        return this;
    }

    public CropHelper setSavingFile(int savingFile) {
        intent.putExtra("saving_file", savingFile);
        return this;
    }

    public CropHelper setMaxSize(int width, int height) {
        intent.putExtra("max_x", width);
        intent.putExtra("max_y", height);
        return this;
    }

    private CropHelper setPickType(int pickType) {
        intent.putExtra("pick_type_key", pickType);
        return this;
    }

    public CropHelper setCropParam(PositionBundle param) {
        intent.putExtra("through_crop_param", param);
        return this;
    }

    public CropHelper setMediaParam(Serializable param) {
        intent.putExtra("through_media_param", param);
        return this;
    }

    private CropHelper setKeepRatio(boolean keepRatio) {
        intent.putExtra("keep_original_width_height_ratio", keepRatio);
        return this;
    }

    private CropHelper setImageList(ArrayList<PickedImage> imageList) {
        HintAndMenuHelper.setBatchImages(intent, imageList);
        return this;
    }

    private CropHelper setRequestCode(int reqCode) {
        intent.putExtra("choose_image_request_code_key", reqCode);
        return this;
    }

    private CropHelper setInitialRatio(float initialRatio) {
        intent.putExtra("initial_with_original_width_height_ratio", initialRatio);
        return this;
    }

    private static CropHelper create(Uri imageUri, Context context) {
        // Every helper writes to the same "cropped" file in the app cache, so each new crop reuses
        // that path rather than getting a fresh file.
        Uri outputUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
        return new CropHelper(imageUri, outputUri);
    }

    public static void startWithImages(Activity activity, ArrayList<PickedImage> list, int requestCode) {
        // Only the first picked image becomes the intent's data, and the whole list goes along
        // through setImageList. An empty list throws IndexOutOfBoundsException here before
        // anything launches.
        create(list.get(0).uri, activity)
                .setImageList(list)
                .setInitialRatio(0.9f)
                .setRequestCode(requestCode)
                .setMaxSize(4096, 4096)
                .setPickType(10)
                .startWithDefaultCode(activity);
    }

    public static void startCrop(Activity activity, Uri target, int requestCode) {
        create(target, activity)
                .setInitialRatio(0.9f)
                .setRequestCode(requestCode)
                .setMaxSize(4096, 4096)
                .setPickType(10)
                .startWithDefaultCode(activity);
    }

    public static void startCrop(Fragment fragment, Uri target, Serializable param, int requestCode) {
        // The fragment must be attached, because its activity supplies the cache directory for the
        // output file. The result comes back to the fragment under code 5211.
        create(target, fragment.getActivity())
                .setInitialRatio(0.9f)
                .setMediaParam(param)
                .setRequestCode(requestCode)
                .setPickType(10)
                .setMaxSize(4096, 4096)
                .startFromFragment(fragment);
    }

    public static void startSquareCrop(Activity activity, Uri target, int requestCode) {
        createCropIntent(activity, target, requestCode, 1, 1, 3)
                .setPickType(6)
                .startWithCode5310(activity);
    }

    public static void startCropWithAspect(Activity activity, Uri target, int requestCode, int x, int y) {
        createCropIntent(activity, target, requestCode, x, y, 1)
                .setPickType(7)
                .startWithCode5210(activity);
    }

    public static void startCropWithParam(Activity activity, Uri target, int requestCode, PositionBundle param) {
        // Unlike the other presets, this one sets no initial ratio and passes the PositionBundle
        // through as the "through_crop_param" extra.
        create(target, activity)
                .setRequestCode(requestCode)
                .setMaxSize(4096, 4096)
                .setCropParam(param)
                .setPickType(11)
                .setSavingFile(2)
                .startWithCode5510(activity);
    }

    public static void startCropSingle(Activity activity, Uri target, int requestCode) {
        create(target, activity)
                .setInitialRatio(0.9f)
                .setRequestCode(requestCode)
                .setMaxSize(4096, 4096)
                .setPickType(9)
                .startWithCode5300(activity);
    }

    private static CropHelper createCropIntent(Activity activity, Uri target, int requestCode, int x, int y, int savingFile) {
        // Shared by the fixed-aspect presets: an initial ratio of 0 and keep-ratio false replace
        // the 0.9 initial ratio that the free presets use. The caller's x:y ratio and saving-file
        // value are added on top.
        return create(target, activity)
                .setInitialRatio(0)
                .setRequestCode(requestCode)
                .setMaxSize(4096, 4096)
                .setKeepRatio(false)
                .setAspectRatio(x, y)
                .setSavingFile(savingFile);
    }

    private void startWithDefaultCode(Activity activity) {
        startActivityForCode(activity, 5200);
    }

    private void startFromFragment(Fragment fragment) {
        startFragmentForCode(fragment, 5211);
    }

    private void startWithCode5210(Activity activity) {
        startActivityForCode(activity, 5210);
    }

    private void startWithCode5310(Activity activity) {
        startActivityForCode(activity, 5310);
    }

    private void startWithCode5510(Activity activity) {
        startActivityForCode(activity, 5510);
    }

    private void startWithCode5300(Activity activity) {
        startActivityForCode(activity, 5300);
    }

    @SuppressWarnings("WeakerAccess")
    public void startActivityForCode(Activity activity, int code) {
        activity.startActivityForResult(buildIntent(activity), code);
    }

    public void startFragmentForCode(Fragment fragment, int code) {
        fragment.startActivityForResult(buildIntent(fragment.getActivity()), code);
    }

    public Intent buildIntent(Context context) {
        // Only sets the explicit target class and returns the same mutable Intent. Calling it
        // again retargets that instance instead of making a copy.
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }

    public static Throwable getCropError(Intent result) {
        // Returns null when the result carries no "error" extra. The cast throws
        // ClassCastException if the extra holds some other Serializable type.
        return (Throwable) result.getSerializableExtra("error");
    }

    public static void openMosaicPicker(Activity activity) {
        // The mosaic and frame pickers differ in action, data Uri, pick type and request code, but
        // both use pick mode 4.
        Intent intent = createPickIntent();
        intent.putExtra("pick_mode_key", 4);
        intent.putExtra("pick_type_key", 1);
        startPicker(activity, intent, 6100);
    }

    public static void openFramesPicker(Activity activity) {
        Intent intent = createFramePickerIntent();
        intent.putExtra("pick_mode_key", 4);
        intent.putExtra("pick_type_key", 10);
        startPicker(activity, intent, 5100);
    }

    /**
     * Pick mode 2 is shared with startPick. Both report under code 5000, the same code
     * as pickImage, so callers cannot tell these picks apart by code.
     */
    private static void startPickWithIntent(Activity activity, Intent intent) {
        intent.putExtra("pick_mode_key", 2);
        startPicker(activity, intent, 5000);
    }

    public static void startPick(Fragment fragment, Intent intent) {
        intent.putExtra("pick_mode_key", 2);
        intent.putExtra("pick_type_key", 8);
        startFragmentSafely(fragment, intent, 5000);
    }

    public static void openImagePicker(Activity activity) {
        // putExtra returns the same Intent, so the pick type is set before startPickWithIntent
        // adds pick mode 2.
        startPickWithIntent(activity, createPickIntent().putExtra("pick_type_key", 6));
    }

    public static void pickImage(Activity activity) {
        Intent intent = createPickIntent();
        intent.putExtra("pick_type_key", 4);
        intent.putExtra("pick_mode_key", getPickMode());
        // The picker receives the app's own directory as an absolute path string.
        intent.putExtra("pick_path_key", UiUtils.getFuiDir(activity).getAbsolutePath());
        startPicker(activity, intent, 5000);
    }

    @SuppressWarnings("SameParameterValue")
    public static void startPicker(Activity activity, Intent intent, int code) {
        // Only ActivityNotFoundException, thrown when no installed activity matches the implicit
        // intent, becomes a toast; any other failure propagates to the caller.
        try {
            activity.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            showPickError(activity);
        }
    }

    public static void startFragmentSafely(Fragment fragment, Intent intent, int code) {
        try {
            fragment.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            showPickError(fragment.getActivity());
        }
    }

    public static Intent createFramePickerIntent() {
        // This is an implicit intent: the custom action plus this data Uri must match some intent
        // filter for the launch to resolve.
        return new Intent("frame_picker.IPC.ACTION").setData(Uri.parse("frame://frame.intent.data.host"));
    }

    public static Intent createPickIntent() {
        return new Intent("frame_batch_picker.IPC.ACTION").setData(Uri.parse("info://test.intent.data.host"));
    }

    private static void showPickError(Context context) {
        Toast.makeText(context.getApplicationContext(), R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
    }

    public static int getPickMode() {
        return 1026;
    }
}
