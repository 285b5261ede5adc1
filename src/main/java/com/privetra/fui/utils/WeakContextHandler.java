/*
 * Handler that forwards each message to a MessageCallback, passing a Context held only weakly so a
 * pending message does not keep it alive. The callback itself is held strongly and receives null
 * once the Context has been collected.
 */
package com.privetra.fui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有Context的Handler。
 * <p>
 * 配合{@link MessageCallback}使用。
 *
 */
public class WeakContextHandler extends Handler {

    private final WeakReference<Context> contextRef;
    private final MessageCallback callback;

    /**
     * Binds to the current thread's Looper; the second constructor takes an explicit one.
     */
    public WeakContextHandler(Context context, MessageCallback callback) {
        super();
        contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    public WeakContextHandler(Context context, Looper looper, MessageCallback callback) {
        super(looper);
        contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // contextRef.get() may return null, so callbacks must check the context before using it.
        callback.handleMessage(contextRef.get(), msg);
    }

    /**
     * 用于{@link WeakContextHandler}的接口方法
     */
    public interface MessageCallback {

        void handleMessage(Context context, Message msg);
    }
}
