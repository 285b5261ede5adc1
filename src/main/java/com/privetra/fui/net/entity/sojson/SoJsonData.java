/*
 * Serializable payload with a single public string field, wendu, read from the data wrapper.
 */
package com.privetra.fui.net.entity.sojson;

import java.io.Serializable;

public class SoJsonData implements Serializable {

    public String wendu;
}
