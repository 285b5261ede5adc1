/*
 * A Status built by handing an existing Status's id, title and media to the superclass
 * constructor.
 */
package com.privetra.fui.bz.social.item;

import com.privetra.fui.bz.social.entity.status.Status;

public class StatusEntry extends Status {
    public StatusEntry(Status status) {
        super(status.getId(), status.title, status.getMedia());
    }
}
