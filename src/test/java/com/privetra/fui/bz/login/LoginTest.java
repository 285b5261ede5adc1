package com.privetra.fui.bz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginListener;
import com.privetra.fui.bz.login.qq.QqLoginProvider;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.wechat.WeChatLogin;
import com.privetra.fui.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class LoginTest {
    private final List<UserEntity> answers = new ArrayList<>();
    private final LoginListener listener = answers::add;
    private Context app;

    @Before
    public void setUp() throws Exception {
        SocialTests.configLoaded();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void qqLoginReportsTheStandInsAnswer() {
        QqLoginProvider.getInstance().login(app, listener);
        assertTrue(answers.isEmpty());
        assertEquals(app.getString(R.string.not_qq_hint), ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        QqLoginProvider.getInstance().login(app, listener);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertEquals(app.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAuthResponseReachesHandleAuthCode() throws Exception {
        // The state WeChatLogin.login leaves once WeChat is installed: the caller's listener kept.
        Field field = WeChatLogin.class.getDeclaredField("listener");
        field.setAccessible(true);
        field.set(WeChatLogin.getInstance(), listener);
        // Offline, so handleAuthCode answers the listener at once and calls no WeChat host.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code";
        activity.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertEquals(app.getString(R.string.not_network_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
