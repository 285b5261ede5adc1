package com.privetra.fui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void oldInstallsAreMigratedOnce() throws Exception {
        // The state after the signature check: a loaded (empty) config object.
        Field config = UiUtils.class.getDeclaredField("testConfig");
        config.setAccessible(true);
        config.set(null, new ShareTextConfig());
        // PrefStore keeps the preferences of the first Application it saw; this test has its own.
        Field prefs = PrefStore.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        PrefStore.setLastVersionCode(app, 60);
        PrefStore.setShaderBackground(app, false);
        PrefStore.setHighlightPhoto(app, true);

        AppInitializer.getInstance().initialize(app);
        // From 60 the <=63 and <=65 steps run: shader background on, photo highlight off.
        assertTrue(PrefStore.isShaderBackground(app));
        assertFalse(PrefStore.isHighlightPhoto(app));
        assertEquals(112, PrefStore.getLastVersionCode(app));

        // At 112 nothing runs again.
        PrefStore.setHighlightPhoto(app, true);
        AppInitializer.getInstance().initialize(app);
        assertTrue(PrefStore.isHighlightPhoto(app));
    }
}
