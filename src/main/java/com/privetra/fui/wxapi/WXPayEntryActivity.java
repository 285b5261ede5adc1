package com.privetra.fui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.wechat.WeChatApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this after a payment; it hands the answer to PayActivity.sendPayFinish and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatApi.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatApi.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            PayResp pay = (PayResp) resp;
            PayActivity.sendPayFinish(this, pay.errCode == BaseResp.ErrCode.ERR_OK, pay.extData, pay.prepayId);
        }
        finish();
    }
}
