package com.privetra.fui.bz.social;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.wechat.WeChatLogin;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the social tests share. No server is reachable here: the tests put the program in the
 * state it has once the signature check has passed (a loaded config object; its encrypted
 * addresses read as empty, so every request fails) and hand the jobs' own handlers responses
 * they made.
 */
public final class SocialTests {
    private SocialTests() {
    }

    /**
     * The application as it is once its start-up has passed the signature check: the instance is
     * set and the screen size known. The check itself (in onCreate) cannot pass on a test machine.
     */
    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            try {
                Field instance = BaseApplication.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, this);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            UiUtils.initScreenSize(this);
        }
    }

    public static void configLoaded() throws Exception {
        Field field = UiUtils.class.getDeclaredField("testConfig");
        field.setAccessible(true);
        if (field.get(null) == null) field.set(null, new ShareTextConfig());
    }

    /** Signs in through WeChatLogin's stored user, the provider LoginManager falls back to. */
    public static UserEntity logIn(String inviteCode, String nickName) {
        UserEntity user = new UserEntity().setInviteCode(inviteCode).setNickName(nickName);
        WeChatLogin.getInstance().saveUser(user);
        WeChatLogin.getInstance().refresh();
        return WeChatLogin.getInstance().getUser();
    }

    public static void logOut() {
        WeChatLogin.getInstance().saveUser(null);
        WeChatLogin.getInstance().refresh();
    }

    /** Runs the main looper until the condition holds (requests fail on a background thread). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static String status(long id, String author, int likes, boolean withMedia) {
        return "{\"id\":" + id + ",\"title\":\"t" + id + "\",\"likeCount\":" + likes
                + ",\"author\":{\"inviteCode\":\"" + author + "\",\"nickName\":\"N" + author + "\",\"likedCount\":10}"
                + (withMedia ? ",\"medias\":[{\"id\":" + (id * 10) + ",\"url\":\"http://localhost/m.jpg\",\"width\":100,\"height\":50}]" : "")
                + "}";
    }

    public static String page(String... items) {
        return "{\"code\":0,\"data\":{\"data\":[" + String.join(",", items) + "],\"nextCursor\":7}}";
    }
}
