/*
 * Weather response root holding a list of HeWeather6 entries.
 */
package com.privetra.fui.net.entity.heweather;

import java.io.Serializable;
import java.util.List;

/**
 *      和风天气
 */
public class HeWeather implements Serializable {

    public List<HeWeather6> HeWeather6;
}
