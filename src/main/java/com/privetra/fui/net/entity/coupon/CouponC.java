/*
 * Coupon or invite entry. The type field selects which kind it is, and isInvite treats 1 as an
 * invite. Money, productType and month describe the benefit, and one private code field holds
 * either a coupon code or an invite code.
 */
package com.privetra.fui.net.entity.coupon;

import java.io.Serializable;

public class CouponC implements Serializable {

    public int type;

    /**
     *      金额
     */
    public int money;

    /**
     *      产品类型
     */
    public int productType;

    /**
     *      券码或者邀请码
     */
    private String couponCodeOrInviteCode;

    /**
     *      产品周期
     */
    public int month;

    public boolean isInvite() {
        return 1 == type;
    }

    public String getCouponCodeOrInviteCode() {
        return couponCodeOrInviteCode;
    }

    /**
     * Returns this, so the code can be set in a chained call while building an entry.
     */
    public CouponC setCouponCodeOrInviteCode(String couponCode) {
        this.couponCodeOrInviteCode = couponCode;
        return this;
    }

    @Override
    public String toString() {
        return "Coupon{" +
                "type=" + type +
                ", money=" + money +
                ", productType=" + productType +
                ", couponCodeOrInviteCode=" + couponCodeOrInviteCode +
                ", month=" + month +
                '}';
    }
}
