package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.net.upgrade.BottomDialogActivity;
import com.privetra.fui.net.upgrade.DownloadService;
import com.privetra.fui.net.upgrade.UpgradeManager2;
import com.privetra.fui.net.upgrade.Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class, shadows = ServerStandIn.Versions.class, instrumentedPackages = "com.privetra.fui.net.JsonRequest")
public class UpgradeCheckTest {
    private Application app;

    @Before
    public void setUp() {
        ServerStandIn.loadConfig();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    private static String versions(int code) {
        return "{\"apps\":{\"Fui\":{\"Android\":[{\"version_code\":" + code + ",\"version_name\":\"3.0\","
                + "\"release_note\":[{\"describe\":\"new frames\"}],\"download_path\":[\"https://example.com/fui.apk\"]},"
                + "{\"version_code\":112,\"version_name\":\"2.616\"}]}}}";
    }

    private Intent check() {
        assertTrue(UpgradeManager2.getInstance().checkUpgrade(app, true));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aNewerVersionOffersItsDownload() {
        ServerStandIn.versionJson = versions(120);
        Intent offer = check();
        assertEquals(BottomDialogActivity.class.getName(), offer.getComponent().getClassName());

        // the phone's download manager, which DownloadService uses
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        BottomDialogActivity activity = Robolectric.buildActivity(BottomDialogActivity.class, offer).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bottomDialog_ok).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Version version = (Version) download.getSerializableExtra(DownloadService.NEW_VERSION_KEY);
        assertEquals(120, version.version_code);
    }

    @Test
    public void noNewerVersionOnlyToastsForTheUser() {
        ServerStandIn.versionJson = versions(110);
        assertNull(check());
        assertEquals(app.getString(R.string.upgrade_not_available_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableListShowsNothing() {
        assertNull(check());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @org.junit.After
    public void unloadConfig() {
        ServerStandIn.unloadConfig();
    }
}
