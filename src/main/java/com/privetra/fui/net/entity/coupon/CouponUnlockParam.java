/*
 * Request body wrapping a list of coupon strings to unlock. The constructor keeps the given list
 * reference, not a copy.
 */
package com.privetra.fui.net.entity.coupon;

import java.io.Serializable;
import java.util.List;

public class CouponUnlockParam implements Serializable {
    public List<String> coupons;

    public CouponUnlockParam(List<String> coupons) {
        this.coupons = coupons;
    }

    @Override
    public String toString() {
        return "CouponUnlockParam{" +
                "coupons=" + coupons +
                '}';
    }
}
