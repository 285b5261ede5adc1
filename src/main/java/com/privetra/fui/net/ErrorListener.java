/*
 * Callback that receives an integer error type and an extra detail text when a request fails.
 */
package com.privetra.fui.net;

public interface ErrorListener {
    void onError(int errorType, String extra);
}
