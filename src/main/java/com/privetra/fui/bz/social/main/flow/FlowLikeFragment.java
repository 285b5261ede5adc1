package com.privetra.fui.bz.social.main.flow;

import android.view.View;

import com.privetra.fui.bz.social.entity.status.Status;

public class FlowLikeFragment extends FlowFragment {
    @Override
    public void onStatusAction(View button, Status status) {
        super.onStatusAction(button, status);
        // After toggling, a status that is no longer liked is passed to removeStatus.
        if (!status.iLike) {
            model.removeStatus(status);
        }
    }
}
