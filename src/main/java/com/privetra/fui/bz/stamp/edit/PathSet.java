/*
 * Four paths that are reset and shifted vertically together; getCombinedPath appends the other
 * three into mainPath and returns that same object, so repeated calls append them again.
 */
package com.privetra.fui.bz.stamp.edit;

import android.graphics.Path;

public class PathSet {
    Path mainPath = new Path();
    Path secondPath = new Path();
    Path thirdPath = new Path();
    Path fourthPath = new Path();

    Path getCombinedPath() {
        mainPath.addPath(secondPath);
        mainPath.addPath(thirdPath);
        mainPath.addPath(fourthPath);
        return mainPath;
    }

    void resetPaths() {
        mainPath.reset();
        secondPath.reset();
        thirdPath.reset();
        fourthPath.reset();
    }

    void offsetPaths(int yOffset) {
        mainPath.offset(0, yOffset);
        secondPath.offset(0, yOffset);
        thirdPath.offset(0, yOffset);
        fourthPath.offset(0, yOffset);
    }
}
