/*
 * Serializable wrapper that lets a list of Status travel in a Bundle under the statuses key, where
 * StatusModel unpacks it.
 */
package com.privetra.fui.bz.social.main.list;

import com.privetra.fui.bz.social.entity.status.Status;

import java.io.Serializable;
import java.util.List;

public class Statuses implements Serializable {
    public final List<Status> statuses;

    public Statuses(List<Status> statuses) {
        this.statuses = statuses;
    }
}
