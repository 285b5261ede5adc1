/*
 * A product from the server whose usability depends on its sale flag and its sub-products;
 * ProductQuery finds products by type and calls canUse to decide access.
 */
package com.privetra.fui.net.entity.product;

import com.privetra.fui.pickers.items.Selectable;

import java.io.Serializable;
import java.util.List;

public class Product extends Selectable implements Serializable {
    public int type;
    /**
     * Any nonzero value counts as on sale.
     */
    private int onSale;
    public List<SubProduct> sub;

    @Override
    public String toString() {
        return "Product{" +
                "type=" + type +
                ", onSale=" + onSale +
                ", sub=" + sub +
                '}';
    }

    /**
     * A product that is not on sale is always usable. One on sale is usable only if its sub list
     * is null or empty, or if at least one entry is valid.
     */
    public boolean canUse() {
        return !this.isOnSale() || this.hasValidMonthSubProduct();
    }

    public boolean isOnSale() {
        return this.onSale != 0;
    }

    private boolean hasValidMonthSubProduct() {
        if (this.sub == null || this.sub.isEmpty()) {
            return true;
        }

        for (SubProduct product : this.sub) {
            if (product.valid) {
                return true;
            }
        }
        return false;
    }
}
