package com.privetra.fui.utils.loglib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class NetworkReceiverTest {

    @Test
    public void connectivityChangeReachesTheReceiver() throws Exception {
        SocialTests.configLoaded();
        Context app = RuntimeEnvironment.getApplication();
        FuiLogger.registerNetworkReceiver(app);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // On a live network the receiver refreshes the upgrade state, storing the hour it checked.
        long end = System.currentTimeMillis() + 5000;
        while (TextUtils.isEmpty(PrefStore.getLogoutCheckHour(app)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(!TextUtils.isEmpty(PrefStore.getLogoutCheckHour(app)));
    }
}
