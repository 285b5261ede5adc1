/*
 * Bundle keys shared by the status screens; StatusModel reads the base id under Base_ID.
 */
package com.privetra.fui.bz.social.main.list;

public interface StatusKey {
    String Base_ID = "base_id";
    String Statuses = "statuses";
}
