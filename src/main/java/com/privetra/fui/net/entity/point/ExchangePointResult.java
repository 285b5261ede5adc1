/*
 * Response of a points exchange, read through getters only: a two-entry points array (before and
 * after) and the refreshed product list that PointManager stores.
 */
package com.privetra.fui.net.entity.point;

import com.privetra.fui.net.entity.product.Product;

import java.io.Serializable;
import java.util.List;

/**
 *      获取兑换积分的结果
 */

public class ExchangePointResult implements Serializable{

    /**
     * 更新后的积分
     * 0原始积分
     * 1转换后的积分
     */
    private long[] points;

    /**
     * 更新后的产品
     */
    private List<Product> products;

    public long[] getPoints() {
        return points;
    }

    public List<Product> getProducts() {
        return products;
    }
}
