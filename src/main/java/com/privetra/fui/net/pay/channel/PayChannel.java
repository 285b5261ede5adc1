package com.privetra.fui.net.pay.channel;

import android.content.Context;

public abstract class PayChannel {

    /**
     * @return 地址/账号
     */
    protected abstract String getPayAddress(Context context, int action);

    /**
     * @param action 点击对象的action
     * @return 检查的状态
     * 0 可以支付
     * 1 支付平台未安装
     * 2 打开支付平台失败
     */
    public abstract int checkPayState(Context context, int action);

}
