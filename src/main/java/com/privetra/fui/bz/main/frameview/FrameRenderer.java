/*
 * Caches a label name and an on/off flag read from PrefStore, and uses them to draw, measure and
 * hit-test that label against a frame through PaintHelper. The constructor reads both values once.
 * refreshProfile rereads them, adopts the new pair and returns true only if either the name or the
 * flag changed. measureFrame is drawFrame with a null canvas, and both return -1 without calling
 * PaintHelper while the flag is off.
 */
package com.privetra.fui.bz.main.frameview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class FrameRenderer {
    private boolean profileFlag;
    private String profileName;

    public FrameRenderer(Context context) {
        profileName = PrefStore.getWorkLabelKey(context);
        profileFlag = PrefStore.isLabelOnKey(context);
    }

    public String getProfileName() {
        return profileName;
    }

    public boolean refreshProfile(Context context) {
        String profilePrefName = PrefStore.getWorkLabelKey(context);
        boolean profilePrefFlag = PrefStore.isLabelOnKey(context);
        if (!profileName.equals(profilePrefName) || profilePrefFlag != profileFlag) {
            profileName = profilePrefName;
            profileFlag = profilePrefFlag;
            return true;
        }
        return false;
    }

    /**
     * The rectangle comes from PaintHelper.measureLabelRect using the cached name, and this test
     * does not check the flag.
     */
    public boolean hitTest(Rect frameRect, Rect clipRect, FrameItem frameItem, int rotation, Point point) {
        Rect hitRect = PaintHelper.measureLabelRect(frameRect, clipRect, profileName, frameItem, rotation);
        return hitRect.contains(point.x, point.y);
    }

    public int measureFrame(Rect outRect, Rect srcRect, FrameItem frameItem, int rotation, int offset) {
        return drawFrame(null, outRect, srcRect, frameItem, rotation, offset);
    }

    public int drawFrame(Canvas canvas, Rect outRect, Rect srcRect, FrameItem frameItem, int rotation, int offset) {
        if (!profileFlag) return -1;
        return PaintHelper.drawLabel(canvas, outRect, srcRect, profileName, rotation, offset, frameItem);
    }

    /**
     * Unlike drawFrame, this also requires a non-empty name.
     */
    public boolean isProfileActive() {
        return profileFlag && !TextUtils.isEmpty(profileName);
    }
}
