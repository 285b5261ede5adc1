package com.privetra.fui.business.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.fui.R;
import com.privetra.fui.gallery.GalleryActivity;
import com.privetra.fui.utils.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.privetra.fui.bz.social.SocialTests;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class StampEditActivityTest {

    @org.junit.Before
    public void started() throws Exception {
        SocialTests.configLoaded();
    }

    private static StampEditActivity open() {
        // The tools page opens the editor through StampEditActivity.start once its check passed.
        AppCompatActivity tools = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StampEditActivity.start(tools);
        Intent intent = shadowOf(tools).getNextStartedActivity();
        assertEquals(StampEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StampEditActivity.class, intent).setup().visible().get();
    }

    @Test
    public void aStampWithTextAndTypefaceIsSavedAsAnImageAndTheGalleryOpensOnIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StampEditActivity editor = open();

        EditText text = editor.findViewById(R.id.art_stamp).findViewById(R.id.stamp_text);
        text.setText("\u5370\u7ae0");
        editor.findViewById(R.id.art_stamp).findViewById(R.id.typeface).performClick();

        File stampDir = UiUtils.getStampDir(context);
        editor.findViewById(R.id.option_more).performClick();
        MosaicActivityTest.await(() -> stampDir.listFiles() != null && stampDir.listFiles().length == 1
                && stampDir.listFiles()[0].length() > 0);

        // Once the save animation ends the share popup shows; its gallery entry opens the gallery
        // on the stamp folder.
        MosaicActivityTest.await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.share_gallery).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertNotNull(gallery);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        java.util.ArrayList<String> images = gallery.getStringArrayListExtra("gallery_image_uris");
        assertEquals(1, images.size());
        assertTrue(images.get(0).endsWith(stampDir.listFiles()[0].getName()));
    }

    @Test
    public void anEmptyStampIsNotSaved() {
        Context context = RuntimeEnvironment.getApplication();
        StampEditActivity editor = open();
        EditText text = editor.findViewById(R.id.art_stamp).findViewById(R.id.stamp_text);
        text.setText("");
        editor.findViewById(R.id.option_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        File[] files = UiUtils.getStampDir(context).listFiles();
        assertTrue(files == null || files.length == 0);
    }
}
