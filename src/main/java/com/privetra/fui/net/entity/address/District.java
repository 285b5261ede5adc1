/*
 * Address leaf node carrying only a district name string.
 */
package com.privetra.fui.net.entity.address;

import java.io.Serializable;

public class District implements Serializable {
    public String name;
}
