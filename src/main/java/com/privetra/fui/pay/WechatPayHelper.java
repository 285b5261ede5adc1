/*
 * Turns a server payment response in JSON into a WeChat SDK PayReq and hands it to the shared API
 * object to start payment.
 */
package com.privetra.fui.pay;

import com.privetra.fui.wechat.WeChatApi;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayHelper {
    /**
     * A key missing from the JSON leaves the matching PayReq field null, because optString is
     * given a null fallback. Only unparseable JSON throws a JSONException, which goes to the
     * caller.
     */
    public static void sendWechatPay(String response) throws JSONException {
        final JSONObject json = new JSONObject(response);
        final String appid = json.optString("appid", null);
        final String partnerid = json.optString("partnerid", null);
        final String prepayid = json.optString("prepayid", null);
        final String packageValue = json.optString("package", null);
        final String noncestr = json.optString("noncestr", null);
        final String timestamp = json.optString("timestamp", null);
        final String sign = json.optString("sign", null);

        final PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = packageValue;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        WeChatApi.getApi().sendReq(request);
    }
}
