package com.privetra.fui.bz.social.view;

/** How a LoadingButton's loading ended; handed to its animation end action. */
public enum LoadingAnimation {
    SUCCEEDED, FAILED
}
