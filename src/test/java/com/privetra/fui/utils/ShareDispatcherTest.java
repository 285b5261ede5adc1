package com.privetra.fui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bz.social.SocialTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class ShareDispatcherTest {

    /** Shares empty files of these names through the system share (command 100); returns the chooser. */
    private static Intent shareFiles(String... names) throws Exception {
        // FileProvider keeps the roots it read first for the process; each test has its own data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        List<BitmapFile> files = new ArrayList<>();
        for (String name : names) {
            File file = new File(app.getFilesDir(), name);
            new FileOutputStream(file).close();
            files.add(new BitmapFile(null, file));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(ShareDispatcher.shareImage(activity, files,
                files.get(0).getFile().getAbsolutePath(), null, 100, null));

        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void systemShareOfSavedImageOffersFileProviderUri() throws Exception {
        Intent chooser = shareFiles("saved.png");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.privetra.fui.fileprovider", uri.getAuthority());
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void systemShareOfSeveralImagesSendsThemAll() throws Exception {
        Intent chooser = shareFiles("first.png", "second.png");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
