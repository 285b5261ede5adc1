/*
 * Singleton that relays a local user-changed broadcast to registered listeners. notifyUserChanged
 * registers the receiver with LocalBroadcastManager and sends an intent carrying a long source
 * tag. onReceive unregisters first, then gives each listener LoginManager's current user together
 * with that tag. Registration therefore lasts for one notification, and listeners see the session
 * as it is at delivery rather than at send time.
 */
package com.privetra.fui.bz.login.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.loglib.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserChangeReceiver extends BroadcastReceiver {

    /**
     * Duplicates are kept, so a listener added twice is called twice; removeListener drops one
     * occurrence.
     */
    private final List<UserChangeListener> listeners = new ArrayList<>();

    private UserChangeReceiver() {
    }

    public static UserChangeReceiver getInstance() {
        return ReceiverHolder.instance;
    }

    public void removeListener(final UserChangeListener listener) {
        listeners.remove(listener);
    }

    public void addListener(final UserChangeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Unregistering first keeps at most one registration, so a single send is not delivered twice.
     */
    public void notifyUserChanged(long sourceTag) {
        unregister();
        register();

        final Intent intent = new Intent("action_user_in_out").putExtra("source_tag", sourceTag);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 每次通知只处理一次，收到后立即注销
        unregister();

        if (null == intent) {
            return;
        }

        final String action = intent.getAction();
        if (!"action_user_in_out".equals(action)) {
            return;
        }

        // -1 when the sender omitted the tag.
        final long sourceTag = intent.getLongExtra("source_tag", -1);
        for (UserChangeListener listener : listeners) {
            if (listener == null) {
                continue;
            }

            // Read for each listener at delivery time, not captured when the broadcast was sent.
            final LoginManager m = LoginManager.getInstance();
            listener.onUserChanged(m.getUser(), sourceTag);
        }
    }

    /**
     * Always targets the holder's instance; any exception is logged and not rethrown.
     */
    public void unregister() {
        try {
            LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(ReceiverHolder.instance);
        } catch (Exception e) {
            Logger.error("AppLog", e, "");
        }
    }

    private void register() {
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_user_in_out");
            LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(ReceiverHolder.instance, intentFilter);
        } catch (Exception e) {
            Logger.error("AppLog", e, "");
        }
    }

    /**
     * Receives the user, possibly null after a logout, and the tag the sender passed.
     */
    public interface UserChangeListener {
        void onUserChanged(final UserEntity user, final long sourceTag);
    }

    private static class ReceiverHolder {
        private static final UserChangeReceiver instance = new UserChangeReceiver();
    }
}
