/*
 * Address node: a city holding its list of districts, no logic.
 */
package com.privetra.fui.net.entity.address;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {
    public List<District> districts;
}
