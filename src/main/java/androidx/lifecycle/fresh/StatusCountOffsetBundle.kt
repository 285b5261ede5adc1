package androidx.lifecycle.fresh

import com.privetra.fui.bz.social.entity.status.Status

/**
 *  description 状态发送成功数变化通知包
 */
data class StatusCountOffsetBundle(
    val add: Boolean,
    val authorStatusCount: Long,
    val status: Status,
)
