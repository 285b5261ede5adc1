/*
 * Integer tags that ApiService passes to HttpUtils to mark which endpoint a call belongs to,
 * grouped in blocks of about a hundred per module. With SOURCE retention the annotation is dropped
 * after compilation and only the int constants are used at run time.
 */
package com.privetra.fui.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ApiType {
    /**
     * Every value here is distinct, so a tag maps to exactly one constant; keep it so when adding
     * one, since declaration order does not follow numeric order.
     */
    int Unknown = -1;
    int Log = 5;
    int Time = 10;


    /*以下占位100，表示module*/
    int User = 100;
    int UserQ = 99;
    int WxUser = 101;

    int Product = 200;

    int CouponQ = 300;
    int CouponUL = 350;
    int Privilege = 360;

    int BHistory = 500;
    int CkReLogin = 600;
    int CkBlock = 601;
    int PAY_WX_UniOrder = 700;
    int PAY_WX_Query = 701;

    int Scene = 800;
    int Message = 900;

    int PointP = 950;
    int PointE = 955;
    int PointC = 960;

    int Fonts = 850;

    int Upload = 1000;
    int QiniuToken = 1001;
    int GetMedia = 1100;

    int User_Update = 1200;
    int User_Get = 1500;
    int Relation = 1600;
    int Like = 1700;
    //评论 comment
    //CommentC 创建评论
    int CommentC = 1800;

    int MessageC = 1750;

    //个人聊天，不是群聊 私聊
    int PMCreate = 1820;

    //群聊 1850开始
    int CommentG = 1850;

    //Status 状态
    int StatusM = 1900;

    int StatusN = 1910;

    int StatusP = 1920;

    int StatusS = 1930;

    int StatusD = 1940;

    int StatusR = 1950;
}
