/*
 * Request body for creating a payment order. The constructor copies the price, coupon, inviter,
 * discount, product type and month count from its arguments. It then fills the rest from global
 * state: the invite code from LoginManager, the logged-in user's sourceID, a device id from
 * DeviceInfo and an IP address from IpUtils.
 */
package com.privetra.fui.net.entity.pay;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.IpUtils;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;

import java.io.Serializable;

/**
 *      <p>
 *          上传给服务器的数据
 *          deviceInfo设备号
 *          totalFee  金额
 *          spbillCreateIp IP地址
 *          uid 邀请码
 *          userSourceID 该用户的sourceID
 *          groupSourceID 群聊ID
 *          groupName 群聊名字
 *          memberSize 群聊总人数
 *          couponID 卡券ID
 *          productType 产品的类型
 *
 */
public class OrderParam implements Serializable {


    public String inviteID;
    public int month;
    public String groupSourceID;
    public String userSourceID;
    public String couponID;
    public int productType;
    public String groupName;
    public String uid;
    public String spbillCreateIp;
    public int totalFee;
    public String deviceInfo;
    public int memberSize;
    public int discount;

    /**
     * groupSourceID, groupName and memberSize are not set here, so they stay null or 0 unless a
     * caller assigns these public fields afterwards.
     */
    public OrderParam(int total, String coupon, String inviteUserNo, int discount, int productType,int month) {
        totalFee = total;
        couponID = coupon;
        inviteID = inviteUserNo;
        this.discount = discount;
        this.productType = productType;
        this.month = month;
        uid = LoginManager.getInstance().getInviteCode();

        UserEntity user = LoginManager.getInstance().getUser();
        // With no logged-in user, userSourceID stays null and construction still succeeds.
        if (user != null) {
            this.userSourceID = user.sourceID;
        }

        deviceInfo = DeviceInfo.getInstance().getDeviceId(BaseApplication.getInstance());
        spbillCreateIp = IpUtils.getIpAddress(true);

    }

    /**
     * Lists every field, including the device id and IP address.
     */
    @Override
    public String toString() {
        return "OrderParam{" +
                "deviceInfo='" + deviceInfo + '\'' +
                ", totalFee=" + totalFee +
                ", spbillCreateIp='" + spbillCreateIp + '\'' +
                ", uid='" + uid + '\'' +
                ", userSourceID='" + userSourceID + '\'' +
                ", groupSourceID='" + groupSourceID + '\'' +
                ", groupName='" + groupName + '\'' +
                ", memberSize=" + memberSize +
                ", couponID='" + couponID + '\'' +
                ", inviteID='" + inviteID + '\'' +
                ", discount=" + discount +
                ", productType=" + productType +
                ", month=" + month +
                '}';
    }
}
