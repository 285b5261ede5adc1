/*
 * Request body for a points exchange: the product type and how many months to get. PointManager
 * builds it with product type 1.
 */
package com.privetra.fui.net.entity.point;

import java.io.Serializable;

public class ExchangeParam implements Serializable {
    /**
     * 产品类型
     */
    public int productType;

    /**
     * 月数
     */
    public int month;

    public ExchangeParam(int productType, int month) {
        this.productType = productType;
        this.month = month;
    }

    @Override
    public String toString() {
        return "ExchangeParam{" +
                "productType=" + productType +
                ", month=" + month +
                '}';
    }
}
