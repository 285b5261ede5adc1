/*
 * Address node: a province holding its list of cities, no logic.
 */
package com.privetra.fui.net.entity.address;

import java.io.Serializable;
import java.util.List;

/**
 *      地址json 节点
 */
public class Province implements Serializable {
    public List<City> cities;
}
