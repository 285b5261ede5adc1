package com.privetra.fui.main.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privetra.fui.utils.bitmap.ImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The frame table: each type code builds one kind of frame, and the shape masks it cuts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until BaseApplication starts under Robolectric
public class FrameFactoryTest {

    @Test
    public void typeCodesBuildTheirKindOfFrame() {
        FrameItem silver = FrameFactory.forType(Type.FRAME_TYPE_SILVER);
        assertTrue(silver.hasResIds());
        assertEquals(2, silver.getSubTypeCount());
        assertEquals("FRAME_TYPE_SILVER", silver.getResourceName());

        FrameItem huaka = FrameFactory.forType(Type.FRAME_TYPE_HUAKA_599);
        assertTrue(huaka.hasSubTypes());
        assertFalse(huaka.hasResIds());
        assertEquals(4, huaka.getSubTypeCount());
        // Past the last style there is no entry.
        assertNull(huaka.getSubType(4));

        FrameItem voun = FrameFactory.forType(Type.FRAME_TYPE_VOUN_NO_FRAME);
        assertTrue(voun.isSingleBitmap());
        assertArrayEquals(new int[]{voun.getSubIndex()}, voun.getResIds());

        assertTrue(FrameFactory.forType(Type.FRAME_TYPE_DEFAULT).isDefault());
        assertTrue(FrameFactory.forType(Type.FRAME_TYPE_CARD_VIEW).isCardView());
        // Codes without a case give no frame.
        assertNull(FrameFactory.forType(16));
        assertNull(FrameFactory.forType(58));
    }

    @Test
    public void onlyNoneWheatAndCardAcceptPhotoShapes() {
        FrameItem none = FrameFactory.forType(Type.FRAME_TYPE_NONE);
        assertTrue(none.acceptsSubType(2));
        assertTrue(none.acceptsSubType(3));
        assertFalse(none.acceptsSubType(1));
        assertFalse(none.acceptsSubType(null));
        assertTrue(FrameFactory.forType(Type.FRAME_TYPE_WHEAT).acceptsSubType(1));
        assertTrue(FrameFactory.forType(Type.FRAME_TYPE_CARD_VIEW).acceptsSubType(null));
        assertFalse(FrameFactory.forType(Type.FRAME_TYPE_SILVER).acceptsSubType(2));
    }

    @Test
    public void maskPathsCentreOnTheirShape() {
        float[] oval = FrameItem.computeMaskPath(1, new Path(), 200, 100, null, null);
        assertArrayEquals(new float[]{1f, 100f, 50f}, oval, 0f);

        ArrayList<PointF> triangle = new ArrayList<>(Arrays.asList(new PointF(0, 0), new PointF(90, 0), new PointF(0, 30)));
        assertArrayEquals(new float[]{1f, 30f, 10f}, FrameItem.computeMaskPath(2, new Path(), 90, 30, triangle, null), 0f);
        // Fewer than three points cut nothing.
        assertArrayEquals(new float[]{1f, 0f, 0f}, FrameItem.computeMaskPath(2, new Path(), 90, 30, new ArrayList<>(), null), 0f);

        ImageFilter fan = new ImageFilter(new RectF(0, 0, 200, 100));
        assertArrayEquals(new float[]{0.5f, 100f, 50f}, FrameItem.computeMaskPath(3, new Path(), 200, 100, null, fan), 0f);
    }
}
