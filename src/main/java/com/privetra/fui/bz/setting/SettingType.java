/*
 * Integer ids for the setting tags. They are checked only at compile time through IntDef with
 * source retention, so at runtime they are plain ints.
 */
package com.privetra.fui.bz.setting;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Each value serves as both the tag id and the switch case in the settings click handler, so
 * values must stay distinct; all values listed here differ, and Private and Agreement sit far
 * apart from the small ids.
 */
@IntDef({SettingType.Course, SettingType.Wechat, SettingType.QQ, SettingType.Feedback, SettingType.Rank,
        SettingType.Version, SettingType.VIP, SettingType.FrameOnly, SettingType.Highlight,
        SettingType.Donate, SettingType.Color, SettingType.SavingConfig, SettingType.ReConfig, SettingType.Crop,
        SettingType.Agreement,
        SettingType.Private,})
@Retention(RetentionPolicy.SOURCE)
public @interface SettingType {
    public final static int Course = 1;     // 课程
    public final static int Crop = 2;       // 裁切
    public final static int QQ = 3;         // QQ群
    public final static int Wechat = 4;     // 微信群
    public final static int Donate = 5;     // 赞赏
    public final static int Version = 6;    // 版本
    public final static int VIP = 10;
    public final static int FrameOnly = 11;
    public final static int Feedback = 7;   // 意见反馈
    public final static int ReConfig = 8;
    public final static int Rank = 9;
    public final static int Highlight = 12;
    public final static int Color = 14;

    public final static int SavingConfig = 13;

    public final static int Private = 10000;
    public final static int Agreement = 10001;

}
