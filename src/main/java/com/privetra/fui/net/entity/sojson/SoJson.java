/*
 * Serializable wrapper whose single data field holds the nested SoJsonData payload.
 */
package com.privetra.fui.net.entity.sojson;

import java.io.Serializable;

public class SoJson implements Serializable {

    public SoJsonData data;
}
