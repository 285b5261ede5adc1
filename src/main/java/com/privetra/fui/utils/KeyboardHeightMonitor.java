/*
 * Detects soft-keyboard changes by watching global layouts of a container supplied by a
 * KeyboardHeightListener. Once attach registers the layout listener, each layout pass measures how
 * much of the root view the visible window frame leaves uncovered and schedules that height.
 * Bursts of layouts are debounced so the listener hears only the last value, 300 ms later, through
 * the handler. detach unregisters the listener, and both calls ignore repeats.
 */
package com.privetra.fui.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.privetra.fui.BaseApplication;

/**
 * 软件盘即将显示->onGlobalLayout->onMessage->onKeyboardVisibilityChanged
 */

public class KeyboardHeightMonitor {

    public interface KeyboardHeightListener {

        // 键盘高度变化
        void onKeyboardVisibilityChanged(boolean show, int height);

        // 大容器
        ViewGroup getContainerView();
    }

    private Handler handler;
    private final KeyboardHeightListener listener;
    private final int MSG_UPDATE_HEIGHT = 1;
    private ViewGroup rootContainer;

    public KeyboardHeightMonitor(final KeyboardHeightListener listener) {
        this.listener = listener;
        handler = new WeakContextHandler(BaseApplication.getInstance(), (weakRef, msg) -> {
            switch (msg.what) {
                case MSG_UPDATE_HEIGHT:
                    final int keyboardHeight = msg.arg1;
                    // Counts as shown only above 200 dp, so small gaps such as a status bar report
                    // hidden while still passing the height.
                    listener.onKeyboardVisibilityChanged(keyboardHeight > UiUtils.dpToPxInt(200), keyboardHeight);
                    break;
            }
        });
    }

    private void scheduleHeightUpdate(int heightInPx) {
        // Removing the pending message restarts the 300 ms delay, so only the last height of a
        // layout burst is delivered.
        handler.removeMessages(MSG_UPDATE_HEIGHT);
        Message message = Message.obtain();
        message.what = MSG_UPDATE_HEIGHT;
        message.arg1 = heightInPx;
        handler.sendMessageDelayed(message, 300);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (listener == null || rootContainer == null || !attached) {
                return;
            }

            Rect r = new Rect();
            rootContainer.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootContainer.getRootView().getHeight();
            // A 2400 px root with a visible frame from 0 to 1500 gives 900 px; at 3 px per dp that
            // exceeds the 600 px threshold, so the keyboard is reported shown.
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            scheduleHeightUpdate(keyboardHeight);
        }
    };

    private boolean attached = false;

    public void attach() {
        if (listener == null) {
            return;
        }

        rootContainer = listener.getContainerView();
        if (rootContainer == null) {
            return;
        }

        if (attached) {
            return;
        }

        attached = true;
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detach() {
        if (!attached) {
            return;
        }

        rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        attached = false;
    }
}
