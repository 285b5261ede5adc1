/*
 * Blocks touch input on an activity by adding an empty full-window view to its decor view, and
 * takes it away again. Both steps do nothing when the activity is no longer alive.
 */
package com.privetra.fui.utils.bitmap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.fui.utils.UiUtils;

public class ViewOverlay {

	public static View addOverlay(Activity activity) {
		if (!UiUtils.isActivityAlive(activity)) {
			return null;
		}
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		View overlay = new View(decorView.getContext());
		// Being clickable, the view consumes taps so the views beneath do not receive them.
		overlay.setClickable(true);
		decorView.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
		return overlay;
	}

	public static void removeOverlay(Activity activity, View overlayView) {
		if (!UiUtils.isActivityAlive(activity)) {
			return;
		}
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		// The attachment check makes a second removal of the same overlay harmless.
		if (decorView != null && overlayView.isAttachedToWindow()) {
			decorView.removeView(overlayView);
		}
	}
}
