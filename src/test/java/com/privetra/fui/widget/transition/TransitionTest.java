package com.privetra.fui.widget.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitionTest {

    @Test
    public void startPlaysTheTargetsForwardEndPlaysThemBackAndReportsTheExit() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity to = Robolectric.buildActivity(Activity.class).setup().get();
        View clicked = new View(from);
        ((ViewGroup) from.findViewById(android.R.id.content)).addView(clicked, 50, 50);
        View content = new FrameLayout(to);
        ((ViewGroup) to.findViewById(android.R.id.content)).addView(content);
        List<String> events = new ArrayList<>();
        List<Float> percents = new ArrayList<>();
        CurlTarget curl = new CurlTarget(to);

        Transition transition = new Transition("test");
        transition.fromScene().addView(clicked, null);
        transition.toScene().addView(content, holder -> holder.setTransView(curl));
        transition.setListener(new TransitionListenerAdapter() {
            @Override
            public void onProgress(Transition t, boolean success, float percent) {
                percents.add(percent);
            }

            @Override
            public void onFinish(boolean success) {
                events.add("finish " + success);
            }
        });
        transition.setDuration(100);
        transition.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(curl, transition.getHolder().getTarget().getView());
        assertEquals(1f, percents.get(percents.size() - 1), 0f);

        transition.end();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(List.of("finish false", "finish true"), events);
        assertEquals(0f, percents.get(percents.size() - 1), 0f);
        assertEquals(0f, curl.percent, 0f);
    }

    private static class CurlTarget extends View implements TransitionTarget {
        float percent = -1;

        CurlTarget(Activity activity) {
            super(activity);
        }

        @Override
        public void start() {
        }

        @Override
        public void update(long timeMs, float percent) {
            this.percent = percent;
        }

        @Override
        public void stop(boolean bitmapRecycle) {
        }
    }
}
