/*
 * Callback that fetchProducts runs after a network fetch has stored a new product list.
 */
package com.privetra.fui.net.entity.product;

public interface SuccessCallback {
    void onSuccess();
}
