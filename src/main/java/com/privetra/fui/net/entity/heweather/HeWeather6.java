/*
 * One weather entry holding the current conditions in now.
 */
package com.privetra.fui.net.entity.heweather;

import java.io.Serializable;

public class HeWeather6 implements Serializable {

    public Now now;

}
