package com.privetra.fui.editor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.saving.SavingSticker;
import com.privetra.fui.bz.main.batch.BatchPreviewView;
import com.privetra.fui.business.welcome.MosaicActivityTest;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.bz.stamp.edit.StampSerializable;
import com.privetra.fui.stamp.StampView;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.dragsquare.DragSquareView;
import com.privetra.fui.widget.dragsquare.DraggableItemView;
import com.privetra.fui.bz.stamp.sticker.StickerController;
import com.privetra.fui.widget.verticaledittext.VerticalEditText;
import com.privetra.fui.bundle.main.RayMenuTag;
import com.privetra.fui.main.bottom.BottomPanelView;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.main.frame.Type;
import com.privetra.fui.pickers.items.ColorPickerItem;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The editor opened the way the tools page opens it: the picked images' Intent redirected to
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void runBackgroundWorkInline() {
        editorRunsHere();
    }

    public static void editorRunsHere() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The filter panel's GPUImage view asks for OpenGL ES 2.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    public static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    public static Intent picked(Uri... uris) {
        ArrayList<PickedImage> images = new ArrayList<>();
        for (int i = 0; i < uris.length; i++) {
            images.add(new PickedImage(uris[i], i));
        }
        Intent data = new Intent().setData(uris[0]);
        HintAndMenuHelper.setBatchImages(data, images);
        return data.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static View find(View view, int type) {
        return find(view, v -> v.getTag(R.id.main_ray_menu_tag) instanceof RayMenuTag
                && ((RayMenuTag) v.getTag(R.id.main_ray_menu_tag)).getType() == type);
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File[] saved(Context context) {
        File[] files = UiUtils.getFuiDir(context).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    // Both waits together stay under the second after which the application starts its services.
    public static void save(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        activity.findViewById(R.id.option_more).performClick();
        find(activity.getWindow().getDecorView(), ActionType.Save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    @Test
    public void opensWithThePhotoAndSavesItFramed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, picked(picture("one.jpg"))).setup();
        MainActivity activity = controller.get();
        MainView view = activity.findViewById(R.id.main_view);
        assertTrue(BitmapUtils.isBitmapUsable(view.getParam().bitmap));
        assertTrue(!activity.isBatchMode());

        // A frame from the panel and a background colour reach the view.
        view.onFrameSelected(Type.FRAME_TYPE_SILVER, null);
        assertEquals(Type.FRAME_TYPE_SILVER, view.getParam().frame.getType());
        activity.onPickerSelected(view, new ColorPickerItem(0xff336699), 0, true);

        save(activity);
        assertEquals(0xff336699, view.getBackgroundColor());
        assertEquals(1, saved(app).length);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPhotoInTheCurlFrameSaves() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("u.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        view.onFrameSelected(Type.FRAME_TYPE_CURVE, null);
        save(activity);
        assertEquals(1, saved(app).length);
    }

    @Test
    // The batch strip's rows decode their thumbnails, which LEGACY graphics cannot.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batchModeSavesEveryPicture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                picked(picture("a.jpg"), picture("b.jpg"))).setup().get();
        assertTrue(activity.isBatchMode());
        save(activity);
        assertEquals(2, saved(app).length);
    }

    @Test
    public void theCameraPathHandsACapturedFrameToTheEditor() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("c.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        Bitmap photo = view.getParam().bitmap;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        activity.findViewById(R.id.option_more).performClick();
        find(activity.getWindow().getDecorView(), ActionType.CameraToggle).performClick();
        TextureView camera = (TextureView) ((ViewGroup) activity.findViewById(R.id.photo_preview)).getChildAt(0);
        // Robolectric makes no surface, so the view's own listener hears that one is there.
        camera.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 400);

        activity.findViewById(R.id.option_more).performClick();
        find(activity.getWindow().getDecorView(), ActionType.CameraOk).performClick();
        // ShadowCamera's picture decodes to Robolectric's 100x100 stand-in; it comes turned and cut
        // to the 4:3 photo rect.
        Bitmap frame = view.getParam().bitmap;
        assertNotSame(photo, frame);
        assertEquals(100, frame.getWidth());
        assertEquals(75, frame.getHeight());
    }

    @Test
    public void aChosenStampGoesOnThePhotoAndIntoTheSave() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("s.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        BottomPanelView panel = (BottomPanelView) ((ViewGroup) activity.findViewById(R.id.bottom_menu_wrapper)).getChildAt(0);
        // The panel's first slot holds the default stamp; choosing it puts it on the photo.
        panel.onStampSelected(0, new PointF(10, 10), 2, null);
        assertTrue(view.isStampShowing());
        save(activity);
        assertEquals(1, view.getParam().savingStamps.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batchPreviewListsTheBatchImagesWithThumbnailsAndATapPicksOne() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("a.jpg"), picture("b.jpg"))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView strip = activity.findViewById(R.id.main_batch_preview);
        assertEquals(2, strip.getChildCount());
        for (PickedImage image : BatchPreviewView.getItemsFromIntent(activity.getIntent())) {
            assertNotNull(image.thumbUri);
        }
        // A tap on the second row checks it and makes its picture the edited one.
        strip.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.preview_image_check).getVisibility());
        assertEquals(Uri.fromFile(new File(app.getCacheDir(), "b.jpg")), ((MainView) activity.findViewById(R.id.main_view)).getParam().imageUri);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStampThePanelMovesToAFreeSlotGoesOnThePhotoFromThere() throws Exception {
        // The only stamp left is in slot 2; the panel moves it to the first free slot as it loads.
        File file = StampView.getStampFile(app, 2);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        StampSerializable data = new StampSerializable(2, false, 1f, -1f, "", "", 0, "", "", null);
        data.setStorePath(file.getAbsolutePath());
        PrefStore.saveStampData(app, data, 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("m.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        BottomPanelView panel = (BottomPanelView) ((ViewGroup) activity.findViewById(R.id.bottom_menu_wrapper)).getChildAt(0);
        panel.onStampSelected(0, new PointF(10, 10), 2, null);
        assertTrue(view.isStampShowing());
    }

    @Test
    public void aSignatureTypedOverThePhotoIsDrawnIntoTheSave() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("g.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        shadowOf(Looper.getMainLooper()).idle();
        // The signature panel's toggles show the signature and its background box.
        activity.findViewById(R.id.switch_signature_visibility).performClick();
        activity.findViewById(R.id.switch_signature_bg).performClick();
        VerticalEditText signature = activity.findViewById(R.id.signature_text);
        signature.setText("Lin");
        save(activity);
        // Written top to bottom, a character a line.
        assertEquals("L\ni\nn", view.collectSavings(false, false).get(0).signature.signature_text);
        Rect box = view.getParam().signature.bounds;
        Bitmap saved = view.collectBitmaps(false, false, null).get(0).getBitmap();
        assertEquals(signature.getBgColor(), saved.getPixel(box.left + 1, box.top + 1));
    }

    @Test
    public void aSignatureLetterTypedOverASelectedOneReplacesIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("r.jpg"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VerticalEditText signature = activity.findViewById(R.id.signature_text);
        signature.setText("Lin");
        // The "i" is selected and an "o" typed over it, so the length stays the same.
        signature.setSelection(2, 3);
        signature.getText().replace(2, 3, "o");
        assertEquals("L\no\nn", signature.getText().toString());
    }

    @Test
    public void aStickerMadeFromAPhotoIsMovedAndSaved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("k.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty sticker slot picks a photo, which the crop screen turns into the slot's sticker.
        activity.findViewById(R.id.sticker_0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("p.jpg")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        String path = StickerController.saveSticker(activity, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 6);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra("through_crop_param", crop.getSerializableExtra("through_crop_param"))
                .putExtra("crop_image_saving_path_key", path));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // The sticker landed in the middle of the photo; a drag moves it.
        Rect photo = view.getParam().contentRect;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.centerX(), photo.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, photo.centerX() + 30, photo.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, photo.centerX() + 30, photo.centerY(), 0));
        save(activity);
        SavingSticker sticker = view.collectSavings(false, false).get(0).currentSavingSticker;
        assertEquals(path, sticker.imagePath);
        assertEquals(photo.centerX() + 30, sticker.end.x, 1);
    }

    @Test
    public void theSizeToggleStepsTheSignatureUpAndBackDown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("z.jpg"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VerticalEditText signature = activity.findViewById(R.id.signature_text);
        float[] sizes = new float[6];
        for (int i = 0; i < sizes.length; i++) {
            activity.findViewById(R.id.switch_signature_size).performClick();
            sizes[i] = signature.getSizeScale();
        }
        assertArrayEquals(new float[]{1.2f, 1.5f, 1.2f, 1f, .8f, 1f}, sizes, .001f);
    }

    @Test
    public void aStampEditedOnThePhotoReplacesItsSlotImage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("e.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        shadowOf(Looper.getMainLooper()).idle();
        BottomPanelView panel = (BottomPanelView) ((ViewGroup) activity.findViewById(R.id.bottom_menu_wrapper)).getChildAt(0);
        panel.onStampSelected(0, new PointF(10, 10), 2, null);
        StampView stamp = view.getStampManager().getStamp(0);
        // The fonts the application's start-up loads; the stamp editor picks the stamp's among them.
        TypefaceStore.add(app, UiUtils.createDefaultTypeface());
        String before = stamp.getModel().getPath();
        // A second press on the stamp opens its editor over the photo; its Save writes a new image.
        PointF center = stamp.getModel().getCenter();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, center.x, center.y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, center.x, center.y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The save waits on a background thread for the editor's exit animation.
        RxJavaPlugins.reset();
        View decor = activity.getWindow().getDecorView();
        find(decor, v -> Integer.valueOf(R.string.stamp_menu_save).equals(v.getTag())).performClick();
        MosaicActivityTest.await(() -> !new File(before).exists());
        String after = PrefStore.getStampData(app, 0).getStorePath();
        assertEquals(after, stamp.getModel().getPath());
        DragSquareView square = (DragSquareView) find(decor, v -> v instanceof DragSquareView);
        assertEquals(after, ((DraggableItemView) square.getChildAt(0)).getImagePath());
    }

    @Test
    public void theLabelButtonSetsTheLabelThatTheSaveCarries() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, picked(picture("l.jpg"))).setup().get();
        MainView view = activity.findViewById(R.id.main_view);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap unlabelled = view.collectBitmaps(false, false, null).get(0).getBitmap();
        activity.findViewById(R.id.category_4).performClick();
        ((ViewGroup) activity.findViewById(R.id.second_category)).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.t_dialog_input_content)).setText("Lin");
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The save draws the photos first, then keeps their savings.
        assertFalse(unlabelled.sameAs(view.collectBitmaps(false, false, null).get(0).getBitmap()));
        assertEquals("Lin", view.collectSavings(false, false).get(0).savingLabel.content);
    }
}
