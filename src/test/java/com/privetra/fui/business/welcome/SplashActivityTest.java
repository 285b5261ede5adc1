package com.privetra.fui.business.welcome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.SocialActivity;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        // PrefStore keeps the preferences of the first Application it saw; each test has its own.
        Field instance = PrefStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Dialog consentDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static boolean openedHub(Activity activity) {
        // Skips the permission request the base activity starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && SocialActivity.class.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void agreeStoresConsentAndOpensTheHub() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = consentDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("privacy policy"));

        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefStore.hasSetPrivateDialog(RuntimeEnvironment.getApplication()));
        assertTrue(openedHub(splash));
        assertTrue(splash.isFinishing());

        // With consent stored, the next start goes straight on without asking.
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(consentDialog());
        assertTrue(openedHub(again));
    }

    @Test
    public void disagreeFinishesAndAsksAgainNextStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        consentDialog().findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertFalse(openedHub(splash));
        assertFalse(PrefStore.hasSetPrivateDialog(RuntimeEnvironment.getApplication()));

        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(consentDialog() != null);
    }
}
