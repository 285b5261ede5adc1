/*
 * Holds encoded text values and returns each one through UiUtils.decryptString. Nothing in the
 * class assigns these fields.
 */
package com.privetra.fui.bz.bundle.util;

import com.privetra.fui.utils.UiUtils;

import java.io.Serializable;

public class ShareTextConfig implements Serializable {
  /**
   * A fixed serialVersionUID keeps the class's stream identity stable when members change, instead
   * of relying on the computed default.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The fields are stored encoded; each getter decodes on every call and caches nothing.
   */
  private String ho;
  private String prp;
  private String fk;
  private String wu;
  private String wu6;
  private String wu8;
  private String wu50;
  private String wu20;
  private String wu5;
  private String wu10;
  private String wu1;
  private String wu2;
  private String wi;
  private String ws;
  private String mf;
  private String ap;
  private String mp;
  private String mt;
  private String uu;
  private String pu;

  public String getPrpText() {
    return UiUtils.decryptString(prp);
  }

  public String getApText() {
    return UiUtils.decryptString(ap);
  }

  public String getWiText() {
    return UiUtils.decryptString(wi);
  }

  public String getWsText() {
    return UiUtils.decryptString(ws);
  }

  public String getMfText() {
    return UiUtils.decryptString(mf);
  }

  public String getMpText() {
    return UiUtils.decryptString(mp);
  }

  public String getMtText() {
    return UiUtils.decryptString(mt);
  }

  public String getUuText() {
    return UiUtils.decryptString(uu);
  }

  public String getWuText(int index) {
    return selectWuText(index, false);
  }

  public String getWuTextAlt(int index) {
    return selectWuText(index, true);
  }

  /**
   * Maps indices 1, 2, 5, 6, 8, 10, 20 and 50 to the matching wu field. Any other index, including
   * 0 or a negative one, falls back to wu.
   */
  private String selectWuText(int index, boolean alt) {
    switch (index) {
      case 1: {
        return UiUtils.decryptString(wu1);
      }
      case 2: {
        return UiUtils.decryptString(wu2);
      }
      case 5: {
        return UiUtils.decryptString(wu5);
      }
      case 6: {
        return UiUtils.decryptString(wu6);
      }
      case 8: {
        return UiUtils.decryptString(wu8);
      }
      case 10: {
        return UiUtils.decryptString(wu10);
      }
      case 20: {
        return UiUtils.decryptString(wu20);
      }
      case 50: {
        return UiUtils.decryptString(wu50);
      }
      default: {
        return UiUtils.decryptString(wu);
      }
    }
  }

  public String getHoText() {
    return UiUtils.decryptString(ho);
  }

  public String getFkText() {
    return UiUtils.decryptString(fk);
  }
}
