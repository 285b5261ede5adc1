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
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class ShareDispatcherTest {

    @Test
    public void systemShareOfSavedImageOffersFileProviderUri() throws Exception {
        // FileProvider keeps the roots it read first for the process; each test has its own data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getFilesDir(), "saved.png");
        new FileOutputStream(saved).close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(ShareDispatcher.shareImage(activity, Collections.singletonList(new BitmapFile(null, saved)),
                saved.getAbsolutePath(), null, 100, null));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        File first = new File(app.getFilesDir(), "first.png");
        File second = new File(app.getFilesDir(), "second.png");
        new FileOutputStream(first).close();
        new FileOutputStream(second).close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(ShareDispatcher.shareImage(activity, Arrays.asList(new BitmapFile(null, first), new BitmapFile(null, second)),
                first.getAbsolutePath(), null, 100, null));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
