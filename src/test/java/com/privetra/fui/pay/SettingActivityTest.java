package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.setting.CourseActivity;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.widget.tagview.TagViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class SettingActivityTest {
    private Activity host;
    private SettingActivity settings;

    @Before
    public void openFromProfile() {
        ServerStandIn.loadConfig();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // ProfileFragment's setting button
        SettingActivity.startLogin(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private View tag(int labelRes) {
        ViewGroup tags = settings.findViewById(R.id.tagview);
        String label = settings.getString(labelRes);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (label.equals(((TagViewUtils) tags.getChildAt(i)).getText())) {
                return tags.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + label);
    }

    @Test
    public void courseTagOpensTheCourseWithItsBoundTexts() {
        tag(R.string.setting_item_course).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), next.getComponent().getClassName());

        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup texts = (ViewGroup) ((ViewGroup) course.findViewById(android.R.id.content)).getChildAt(0);
        texts = (ViewGroup) texts.getChildAt(0);
        assertEquals(TimeUtils.formatToday(), ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals(course.getString(R.string.setting_demo_text), ((TextView) texts.getChildAt(1)).getText().toString());
        assertEquals(course.getString(R.string.setting_demo_video), ((TextView) texts.getChildAt(2)).getText().toString());
    }

    @Test
    public void feedbackWrittenInTheSlidePanelIsStoredWhenItCloses() {
        tag(R.string.setting_item_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        EditText edit = settings.findViewById(R.id.feed_back_edit_text);
        edit.setText("the frames are nice");
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, settings.findViewById(R.id.slideView).getVisibility());
        try (Cursor c = settings.getContentResolver().query(FuiProvider.feedbackUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("the frames are nice", c.getString(c.getColumnIndex("body")));
        }
    }

    @Test
    public void aWingClickedOnThePageThreadFadesTheDimLayerIn() throws Exception {
        // The firefly page is shown on about half of the launches.
        while (settings.findViewById(R.id.fire_fly) == null) {
            settings = Robolectric.buildActivity(SettingActivity.class, settings.getIntent()).setup().get();
        }
        Object bridge = shadowOf((WebView) settings.findViewById(R.id.fire_fly)).getJavascriptInterface("firefly");
        java.lang.reflect.Method onWingClicked = bridge.getClass().getMethod("onWingClicked", String.class);
        onWingClicked.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                onWingClicked.invoke(bridge, "true");
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        page.start();
        page.join();
        assertEquals(null, failure[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.dim_background).getVisibility());
    }

    @org.junit.After
    public void unloadConfig() {
        ServerStandIn.unloadConfig();
    }
}
