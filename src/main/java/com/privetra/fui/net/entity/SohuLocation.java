/*
 * Plain holder for a location response: three public string fields, no logic.
 */
package com.privetra.fui.net.entity;

import java.io.Serializable;

/**
 *      sohu服务器的返回值
 *
 */
public final class SohuLocation implements Serializable {

    public String cip;
    public String cid;
    public String cname;

}
