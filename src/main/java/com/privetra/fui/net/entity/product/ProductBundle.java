/*
 * Serializable snapshot of a fetched product list, with the key and hour stamp it was fetched
 * under; ProductManager caches it on disk and checks it for freshness.
 */
package com.privetra.fui.net.entity.product;

import java.io.Serializable;
import java.util.List;

public class ProductBundle implements Serializable {
    /**
     * Changing this makes existing cache files fail with InvalidClassException, and ProductManager
     * then clears the cache.
     */
    private static final long serialVersionUID = (long) 1;

    public int fetchingParamKey;
    public String fetchingHourStamp;
    public final List<Product> products;

    public ProductBundle(int paramKey, String hourStamp, List<Product> list) {
        this.fetchingParamKey = paramKey;
        this.fetchingHourStamp = hourStamp;
        this.products = list;
    }

    @Override
    public String toString() {
        return "ProductBundle{" +
                "fetchingParamKey=" + fetchingParamKey +
                ", fetchingHourStamp='" + fetchingHourStamp + '\'' +
                ", products=" + products +
                '}';
    }
}
