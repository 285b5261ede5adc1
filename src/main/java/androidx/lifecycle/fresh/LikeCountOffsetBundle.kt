package androidx.lifecycle.fresh

/**
 *  description 状态点赞数变化通知包
 */
data class LikeCountOffsetBundle(
    val uid: String,
    val sid: Long,
    val userLikeCount: Long,
    val statusLikeCount: Int,
    val statusDeleted: Boolean,
    val iLike: Boolean,
)
