package com.privetra.fui.utils.bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The radial crop shape: its arcs stay apart, turning one edge leaves the other, and it travels
 * in the crop parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until BaseApplication starts under Robolectric
public class ImageFilterTest {

    @Test
    public void arcsStayApartAndEdgesTurnAlone() {
        ImageFilter fan = new ImageFilter(new RectF(0, 0, 200, 100));
        assertEquals(50f, fan.radius, 0f);
        fan.resizeInner(-100);
        // The inner arc stops one pixel inside the outer one.
        assertEquals(49f, fan.innerRadius, 0f);
        fan.resizeOuter(100);
        assertEquals(50f, fan.radius, 0f);
        float end = fan.startAngle + fan.sweepAngle;
        fan.dragRotate(fan.centerX + 10, fan.centerY, fan.centerX, fan.centerY + 10);
        assertEquals(end, fan.startAngle + fan.sweepAngle, 0.01f);
        float start = fan.startAngle;
        fan.dragRotateOpposite(fan.centerX + 10, fan.centerY, fan.centerX, fan.centerY + 10);
        assertEquals(start, fan.startAngle, 0f);
    }

    @Test
    public void anEdgeDraggedAcrossTheLeftTurnsOnlyAFewDegrees() {
        ImageFilter fan = new ImageFilter(new RectF(0, 0, 200, 100));
        float sweep = fan.sweepAngle;
        // Just above to just below the centre's left, where the angle passes 180 degrees.
        fan.dragRotateOpposite(fan.centerX - 50, fan.centerY - 1, fan.centerX - 50, fan.centerY + 1);
        assertEquals(sweep, fan.sweepAngle, 5f);
    }

    @Test
    public void travelsThroughAParcel() {
        ImageFilter fan = new ImageFilter(new RectF(0, 0, 200, 100));
        fan.move(5, -5);
        Parcel parcel = Parcel.obtain();
        fan.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ImageFilter back = ImageFilter.CREATOR.createFromParcel(parcel);
        assertEquals(fan.centerX, back.centerX, 0f);
        assertEquals(fan.centerY, back.centerY, 0f);
        assertEquals(fan.sweepAngle, back.sweepAngle, 0f);
    }
}
