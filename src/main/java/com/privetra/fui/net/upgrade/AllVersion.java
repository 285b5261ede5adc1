/*
 * Describes the shape of the version JSON that JsonRequest parses: apps.Fui.Android holds the
 * Version list read by UpgradeManager2's fetch task.
 */
package com.privetra.fui.net.upgrade;

import java.io.Serializable;
import java.util.List;

/**
 * Version
 */

public class AllVersion implements Serializable {

    public String user;
    public Apps apps;

    public class Apps implements Serializable {
        public Fui Fui;
    }

    public class Fui implements Serializable {
        public List<Version> Android;
    }
}
