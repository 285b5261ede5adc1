/*
 * Integer button codes for lint's IntDef check on ints annotated with ButtonType; with source
 * retention the annotation is gone after compiling, so any int still passes at runtime. Every
 * constant declared below is listed in the IntDef, and no two share a value. Values group by
 * range: 100–109, 150–152, 200–204, 300–321, 400–470 and 1100–1913, with Unknown alone at -1.
 */
package com.privetra.fui.editor.main;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Entry order here follows neither the declarations nor the values. A new constant needs both a
 * field and an entry here, or lint rejects it at annotated call sites.
 */
@IntDef(value = {
        ButtonType.Login_QQ,
        ButtonType.Login_WX,
        ButtonType.ClockIn,
        ButtonType.Crop,
        ButtonType.Frames,
        ButtonType.ReSelect,
        ButtonType.Ratio,
        ButtonType.Shape,
        ButtonType.Rotate,
        ButtonType.Ok,
        ButtonType.BatchT,
        ButtonType.Moon,
        ButtonType.Snow,
        ButtonType.Firework,
        ButtonType.Mosaic,
        ButtonType.Stamp,
        ButtonType.Notice,
        ButtonType.SubProduct,
        ButtonType.BHistory,
        ButtonType.CouponU,
        ButtonType.CouponA,
        ButtonType.CouponS,
        ButtonType.Agreement,
        ButtonType.Contact,
        ButtonType.VipCard,
        ButtonType.HintGold,
        ButtonType.HintDiamond,
        ButtonType.Pay,
        ButtonType.ExchangeP,
        ButtonType.ToastC,
        ButtonType.ColorP,
        ButtonType.BlurBg,
        ButtonType.MToggle,
        ButtonType.SBToggle,
        ButtonType.ColorSe,
        ButtonType.HAvatar,
        ButtonType.HSearch,
        ButtonType.HTitle,
        ButtonType.HPublish,
        ButtonType.SLike,
        ButtonType.SLikeD,
        ButtonType.SComment,
        ButtonType.SCommentD,
        ButtonType.SApply,
        ButtonType.SShare,
        ButtonType.SFollow,
        ButtonType.MNFollow,
        ButtonType.MNLike,
        ButtonType.MItem,
        ButtonType.PMAAbstract,
        ButtonType.PMADOther,
        ButtonType.PMADSelf,
        ButtonType.UItem,
        ButtonType.PPreview,
        ButtonType.PEdit,
        ButtonType.PSetting,
        ButtonType.PVip,
        ButtonType.PFollower,
        ButtonType.PAvatar,
        ButtonType.PMessage,
        ButtonType.PPM,
        ButtonType.PLogin,
        ButtonType.PFollowing,
        ButtonType.SeClose,
        ButtonType.TMP_P_Ca,
        ButtonType.TMP_P_Co,
        ButtonType.TMP_P_S,
        ButtonType.TMP_P_SF,
        ButtonType.Unknown,
        ButtonType.MNPM,
        ButtonType.FWhole,
        ButtonType.FLike,
        ButtonType.FDelete,
        ButtonType.PFollow,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ButtonType {
    // The only negative code, so it cannot clash with any positive range.
    int Unknown = -1;
    // 152 sits with the 150 and 151 login codes below, not with the 100–109 group declared around
    // it.
    int ClockIn = 152;
    int Crop = 100;
    int Frames = 101;
    int BatchT = 102;
    int Snow = 103;
    int Moon = 104;
    int Firework = 105;
    int Mosaic = 106;
    int Stamp = 109;
    int ReSelect = 200;
    int Ratio = 201;
    int Shape = 202;
    // Rotate (204) is declared before Ok (203); only the values matter, so line order is free.
    int Rotate = 204;
    int Ok = 203;
    // 108 belongs to the 100–109 group, where 107 is not used.
    int Notice = 108;
    int Login_QQ = 150;
    int Login_WX = 151;
    int SubProduct = 300;
    int BHistory = 301;
    int CouponU = 302;
    int CouponA = 303;
    int CouponS = 304;
    int Agreement = 305;
    int Contact = 306;
    int VipCard = 307;
    int HintGold = 320;
    int HintDiamond = 321;
    int Pay = 310;
    int ExchangeP = 311;
    int ToastC = 400;
    int ColorP = 450;
    int BlurBg = 460;
    int MToggle = 470;
    // 466 and 456 fall between the 450, 460 and 470 codes declared around them.
    int SBToggle = 466;

    int ColorSe = 456;
    int HAvatar = 1100;
    int HSearch = 1102;
    int HTitle = 1103;
    int HPublish = 1104;
    int SLike = 1201;
    int SLikeD = 1202;
    int SComment = 1203;
    int SCommentD = 1204;
    int SApply = 1205;
    int SShare = 1206;
    int SFollow = 1207;
    int FWhole = 1400;
    int FLike = 1401;
    int FDelete = 1402;
    int MNFollow = 1500;
    int MNLike = 1501;
    int MItem = 1502;
    int MNPM = 1503;
    int PMAAbstract = 1510;
    int PMADOther = 1511;
    int PMADSelf = 1512;
    int UItem = 1600;
    int PPreview = 1700;
    int SeClose = 1800;
    // The 1300–1309 codes are declared out of numeric order, and each value is used once.
    int PEdit = 1300;
    int PSetting = 1302;
    int PVip = 1301;
    int PFollower = 1306;
    int PAvatar = 1304;
    int PMessage = 1309;
    int PPM = 1308;
    int PLogin = 1307;
    int PFollowing = 1305;
    int PFollow = 1303;
    int TMP_P_S = 1910;
    int TMP_P_SF = 1911;
    int TMP_P_Co = 1912;
    int TMP_P_Ca = 1913;
}
