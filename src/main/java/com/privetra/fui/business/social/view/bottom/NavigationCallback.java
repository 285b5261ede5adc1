/*
 * Receiver for bottom-bar taps; BottomNavigation passes the NavigationType constant of the tapped
 * item.
 */
package com.privetra.fui.business.social.view.bottom;

public interface NavigationCallback {
    void onClick(@NavigationType int type);
}
