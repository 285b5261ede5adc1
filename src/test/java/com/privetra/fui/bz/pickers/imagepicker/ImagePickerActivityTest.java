package com.privetra.fui.bz.pickers.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.privetra.fui.R;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.editor.main.HintAndMenuHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class ImagePickerActivityTest {

    /** Two images in one folder, as MediaStore lists them. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= 2; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = MediaStore.Images.Media._ID.equals(column) ? i
                            : MediaStore.Images.Media.DATA.equals(column) ? "/sdcard/DCIM/p" + i + ".jpg"
                            : MediaStore.Images.Media.BUCKET_ID.equals(column) ? "7"
                            : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? "DCIM"
                            : 1000;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void media() throws Exception {
        SocialTests.configLoaded();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    private static ShadowActivity.IntentForResult started(java.util.function.Consumer<Activity> start) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(from);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static GridView loaded(ImagePickerActivity picker) throws InterruptedException {
        GridView grid = picker.findViewById(R.id.list);
        for (int i = 0; i < 100 && grid.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void bothPickerIntentsOpenThePicker() {
        for (Intent intent : new Intent[]{CropHelper.createFramePickerIntent(), CropHelper.createPickIntent()}) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull(intent.getAction(), info);
            assertEquals(ImagePickerActivity.class.getName(), info.activityInfo.name);
        }
    }

    @Test
    public void theFramesPickListsMediaStoreImagesAndReturnsTheChosenOnes() throws Exception {
        ShadowActivity.IntentForResult start = started(CropHelper::openFramesPicker);
        assertEquals(5100, start.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, start.intent).setup().get();

        GridView grid = loaded(picker);
        assertEquals(2, grid.getCount());
        tap(grid, 1);
        tap(grid, 0);
        picker.findViewById(R.id.more_button).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<PickedImage> images = HintAndMenuHelper.getBatchImages(result);
        assertEquals(2, images.size());
        assertEquals("/sdcard/DCIM/p2.jpg", images.get(0).uri.getPath());
        assertEquals(4, result.getIntExtra("pick_mode_key", -1));
        assertEquals(10, result.getIntExtra("pick_type_key", -1));
    }

    @Test
    public void aSinglePickReturnsTheTappedImageAndTheCallersExtras() throws Exception {
        Intent intent = CropHelper.createPickIntent().putExtra("pick_mode_key", 2).putExtra("through_media_param", "m");
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();

        tap(loaded(picker), 0);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("/sdcard/DCIM/p1.jpg", result.getData().getPath());
        assertEquals("m", result.getSerializableExtra("through_media_param"));
    }
}
