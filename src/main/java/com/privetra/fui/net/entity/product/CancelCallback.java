/*
 * Callback that checkPurchaseWithCancel runs after its dialog reports a result, whether or not it
 * succeeded.
 */
package com.privetra.fui.net.entity.product;

public interface CancelCallback {
    void onCancel();
}
