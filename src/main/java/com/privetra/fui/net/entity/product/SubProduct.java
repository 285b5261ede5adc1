/*
 * Serializable option of a product holding a validity flag, a price and an expire value.
 * ProductQuery reads it, and it is stored inside cached ProductBundles.
 */
package com.privetra.fui.net.entity.product;

import java.io.Serializable;

public class SubProduct implements Serializable {
    public boolean valid;
    public Price price;
    public long expire;

    @Override
    public String toString() {
        return "SubProduct{" +
                "valid=" + valid +
                ", price=" + price +
                ", expire=" + expire +
                '}';
    }
}
