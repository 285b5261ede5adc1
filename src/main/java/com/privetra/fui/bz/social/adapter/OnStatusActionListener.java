/*
 * Callback contract a status list uses to report image taps, with views, position and list, and
 * other item actions.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;

import com.privetra.fui.bz.social.entity.status.Status;

import java.util.List;

public interface OnStatusActionListener {
    void onStatusImageClick(View horizontalView, View imageView, int layoutPosition, Status status, List<Status> horizontal);

    void onStatusAction(View view, Status status);
}
