/*
 * Empty marker class carrying no data; BottomNavigation declares an event-bus subscriber that
 * takes it.
 */
package com.privetra.fui.business.social.view.bottom;

public class BottomEvent {
}
