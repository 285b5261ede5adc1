package com.privetra.fui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.utils.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The README's start command (mvn -B -q test -Dtest=StartTest): starts the manifest's launcher
 * activity as a phone would, prints what the screen shows, taps the consent dialog's Agree button
 * when it is there, and prints the screen that opens next. The signature check keeps the hidden
 * config from loading here, so the run begins behind it, with a loaded (empty) config object: no
 * server address, so every request ends in its error path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        Field config = UiUtils.class.getDeclaredField("testConfig");
        config.setAccessible(true);
        config.set(null, new ShareTextConfig());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity first = show(launch);

        Dialog dialog = ShadowDialog.getLatestDialog();
        View agree = dialog == null ? null : dialog.findViewById(R.id.ok);
        if (agree != null && dialog.isShowing()) {
            System.out.println("> tap \"" + ((TextView) agree).getText() + "\"");
            agree.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(first).getNextStartedActivity();
        if (next != null) {
            show(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + cls.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog" + (shadowOf(dialog).isCancelable() ? "" : " (not cancelable)"));
            print(dialog.getWindow().getDecorView(), "    ");
        }
        return activity;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
