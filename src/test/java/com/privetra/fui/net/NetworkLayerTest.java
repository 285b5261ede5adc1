package com.privetra.fui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.privetra.fui.net.ui.LoadingActivity;
import com.privetra.fui.widget.catloading.LoadingDialog;
import com.privetra.fui.utils.HttpUtils;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @Test
    public void requestsCarryTheDeviceParameters() throws Exception {
        LocalServer server = new LocalServer(200, "", "ok");
        assertEquals("ok", HttpUtils.postJson(server.url("/fui/test"), Collections.singletonMap("topic", 7)));
        server.join(5000);
        JSONObject body = new JSONObject(server.requestBody);
        assertEquals(7, body.getInt("topic"));
        // The interceptor nests the common device parameters under "commonParam".
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(DeviceInfo.getInstance().getDeviceId(app), body.getJSONObject("commonParam").getString("deviceId"));
    }

    @Test
    public void aFailedResponseIsAnError() throws Exception {
        LocalServer server = new LocalServer(500, "", "ok");
        try {
            HttpUtils.postJson(server.url("/fui/test"), Collections.singletonMap("topic", 7));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void loadingScreenClosesOnFinishLoading() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoadingDialog));
        LoadingActivity.sendFinishBroadcast(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
    }
}
