package com.privetra.fui.bz.social.main.flow;

import com.privetra.fui.bz.social.entity.status.Status;

public class FlowRemoveFragment extends FlowFragment {
    @Override
    public void onStatusUpdated(Status status) {
        // Every status update is passed to insertStatus.
        model.insertStatus(status);
    }
}
