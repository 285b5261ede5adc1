/*
 * Defines long bit flags, each set to a different single bit, so several can be joined with | into
 * one long and tested with &; for example FRAME_TYPE_SILVER | FRAME_TYPE_WOOD_SMALL is 3, and
 * (mask & FRAME_TYPE_WOOD_SMALL) != 0 tests the second. The (long) cast before each shift matters,
 * because an int shift keeps only the low five bits of its distance, so 1 << 36 as an int would
 * give 16. The highest bit used is 62, so every flag stays positive, and interface fields are
 * implicitly static final, so none can be reassigned.
 */
package com.privetra.fui.net.pay;

import androidx.annotation.Keep;

@Keep
public interface PayType {

  // 银色
  public static long FRAME_TYPE_SILVER = (long) 1 << 0;

  // 小木相框
  public static long FRAME_TYPE_WOOD_SMALL = (long) 1 << 1;

  public static long FRAME_TYPE_HUAKA_600 = (long) 1 << 4;

  // 康文垄
  public static long FRAME_TYPE_HUAKA_CONVENTYR = (long) 1 << 9;

  // 白木板
  public static long FRAME_TYPE_9PATCH_WOOD_MATTE_WHITE = (long) 1 << 27;

  // 木板
  public static long FRAME_TYPE_9PATCH_WOOD_PLATE = (long) 1 << 24;

  // 切尔西
  public static long FRAME_TYPE_HUAKA_CHELSEA = (long) 1 << 25;

  // 大木板
  public static long FRAME_TYPE_WOOD_MATTE_BIG = (long) 1 << 26;

  // 相框补丁
  public static long FRAME_PATCH = (long) 1 << 61;

  // 悬浮
  public static long FRAME_TYPE_9PATCH_HOVER = (long) 1 << 36;

  // 木桌子
  public static long FRAME_TYPE_9PATCH_SHELF = (long) 1 << 38;

  // 凸起白边框
  public static long FRAME_TYPE_9PATCH_BULGE_WHITE = (long) 1 << 28;

  // 极之相框 横幅 深棕
  public static long FRAME_TYPE_9PATCH_JZ_H_BROWN = (long) 1 << 44;

  // 捐赠
  public static long DONATE = (long) 1 << 62;

  // 新木板白色
  public static long FRAME_TYPE_9PATCH_WOOD_NEW_WHITE = (long) 1 << 41;

  // 木板胡桃色
  public static long FRAME_TYPE_9PATCH_WOOD_PLATE_WALNUT = (long) 1 << 43;

  // 极之相框 横幅 暗色
  public static long FRAME_TYPE_9PATCH_JZ_H_SHADER = (long) 1 << 45;

  // 极之相框 横幅 木纹
  public static long FRAME_TYPE_9PATCH_JZ_H_WOOD = (long) 1 << 46;

  // 极之相框 竖幅 豪华
  public static long FRAME_TYPE_9PATCH_JZ_V_LUXURY = (long) 1 << 47;

  // 极之相框 竖幅 银色
  public static long FRAME_TYPE_9PATCH_JZ_V_SILVER = (long) 1 << 48;

  // 卡片框
  public static long FRAME_TYPE_CARD_VIEW = (long) 1 << 33;

  // 经典-奶油
  public static long FRAME_TYPE_CLASSICAL_MILK = (long) 1 << 49;
}
