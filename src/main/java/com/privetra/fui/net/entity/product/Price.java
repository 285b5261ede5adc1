package com.privetra.fui.net.entity.product;

import java.io.Serializable;

/**
 * Price of a sub-product as the server sends it: months it covers, value in cents and the points
 * it costs.
 */
public class Price implements Serializable {
    private int month;
    private int value;
    private long point;

    public int getMonth() {
        return month;
    }

    public int getValue() {
        return value;
    }

    public long getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return "Price{month=" + month + ", value=" + value + ", point=" + point + '}';
    }
}
