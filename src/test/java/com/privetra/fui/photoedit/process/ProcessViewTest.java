package com.privetra.fui.photoedit.process;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.fui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.privetra.fui.bz.social.SocialTests;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * GPUImage's GL rendering does not run here; the panel's own code runs up to the filter settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class ProcessViewTest {
    private ProcessView panel;

    @Before
    public void openPanel() throws Exception {
        SocialTests.configLoaded();
        // A phone with OpenGL ES 2.0, which GPUImage requires.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new ProcessView(host);
        host.setContentView(panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 480, 3000);
    }

    private FilterItem item(int position) {
        FilterController controller = ReflectionHelpers.getField(panel, "filterController");
        List<FilterItem> items = ReflectionHelpers.getField(controller, "items");
        return items.get(position);
    }

    /** Presses the row's slider and drags it to the given fraction of its width. */
    private void drag(int position, float fraction) {
        StartPointSeekBar seek = panel.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.seek);
        float y = seek.getHeight() / 2f;
        float x = seek.getWidth() * fraction;
        long now = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static float setting(GPUImageFilter filter, String field) {
        return ReflectionHelpers.<Float>getField(filter, field);
    }

    @Test
    public void aSliderDraggedToItsEndSetsItsFilter() {
        // Row 0 is gamma, from -50 to 50 around 1.0.
        assertEquals(0.0, item(0).getValue(), 0.001);
        assertEquals(1f, setting(item(0).filter, "gamma"), 0.001f);
        drag(0, 1f);
        assertEquals(50.0, item(0).getValue(), 0.001);
        assertEquals(3f, setting(item(0).filter, "gamma"), 0.001f);
    }

    @Test
    public void symmetricRowsGoBelowZeroAndTheOthersStartThere() {
        drag(0, 0f);
        assertEquals(-50.0, item(0).getValue(), 0.001);
        assertEquals(0.2f, setting(item(0).filter, "gamma"), 0.001f);
        // Row 3 (sharpen) runs from 0 to 100: dragged left it stays at 0, no sharpening.
        drag(3, 0f);
        assertEquals(0.0, item(3).getValue(), 0.001);
        assertEquals(0f, setting(item(3).filter, "sharpness"), 0.001f);
    }
}
