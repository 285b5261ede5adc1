package com.privetra.fui.wxapi;

import com.privetra.fui.pay.PayActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * WeChat opens this after a payment; it hands the answer to PayActivity.sendPayFinish and closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            PayResp pay = (PayResp) resp;
            PayActivity.sendPayFinish(this, pay.errCode == BaseResp.ErrCode.ERR_OK, pay.extData, pay.prepayId);
        }
        finish();
    }
}
