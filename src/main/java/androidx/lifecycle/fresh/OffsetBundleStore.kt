/*
 * Top-level FreshLiveData channels that carry like-count and status-count change bundles to
 * observers.
 */
@file:JvmName("OffsetBundleStore")

package androidx.lifecycle.fresh

/**
 *  description 计数变化通知
 */
val likeCountLiveData: FreshLiveData<LikeCountOffsetBundle> = FreshLiveData()
val statusCountLiveData: FreshLiveData<StatusCountOffsetBundle> = FreshLiveData()
