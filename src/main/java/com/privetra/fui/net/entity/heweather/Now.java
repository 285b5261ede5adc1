package com.privetra.fui.net.entity.heweather;

import java.io.Serializable;

/**
 *      The now weather
 */
public class Now implements Serializable {

    /**
     * Kept as text as sent by the server; parse it before doing any arithmetic.
     */
    public String tmp;//温度

}
