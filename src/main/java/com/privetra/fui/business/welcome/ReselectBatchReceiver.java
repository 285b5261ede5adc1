/*
 * One-shot in-process listener for the reselect-batch-image action. register subscribes it through
 * LocalBroadcastManager and broadcastReselect sends the action. onReceive unregisters the receiver
 * before calling the listener, so later broadcasts are ignored until register is called again.
 */
package com.privetra.fui.business.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privetra.fui.BaseApplication;

public class ReselectBatchReceiver extends BroadcastReceiver {
    private final Listener listener;

    public ReselectBatchReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String from = intent.getAction();
        if (!"action_reselect_batch_image".equals(from)) return;
        // Unregistering before the callback makes each registration fire at most once.
        unregister();
        if (listener != null) {
            listener.onReselect();
        }
    }

    public void unregister() {
        // Any exception is swallowed, so neither unregister nor register ever throws to the
        // caller.
        try {
            LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(this);
        } catch (Exception ignore) {

        }
    }

    public void register() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_reselect_batch_image");
            LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(this, filter);
        } catch (Exception ignore) {

        }
    }

    /**
     * Reaches only receivers registered with this process's LocalBroadcastManager, so an instance
     * that is not registered misses it.
     */
    public static void broadcastReselect() {
        Intent intent = new Intent("action_reselect_batch_image");
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    public interface Listener {
        void onReselect();
    }
}
