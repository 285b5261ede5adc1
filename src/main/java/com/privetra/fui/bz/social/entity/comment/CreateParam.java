package com.privetra.fui.bz.social.entity.comment;

import java.io.Serializable;

/**
 * 创建消息的数据源
 */
abstract class CreateParam implements Serializable {
    /**
     * 创建的信息ID
     */
    protected long id;
    /**
     * 发送人邀请码
     */
    protected String fromUID;
    /**
     * 接收人邀请码
     */
    protected String toUID;
    /**
     * 消息内容
     */
    protected String content;

}
