/*
 * Hosts a cancelable loading dialog in its own activity and closes both when either the dialog
 * reports it has finished or a local finish broadcast arrives. Both triggers lead to
 * dismissLoading, which unregisters the receiver, hides the dialog and finishes the activity.
 * Other code ends the loading screen through sendFinishBroadcast without holding a reference to
 * the activity.
 */
package com.privetra.fui.net.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.widget.catloading.LoadingDialog;

public class LoadingActivity extends TrackedActivity {

    private LoadingDialog loadingDialog;
    /**
     * Created together with the instance, so registering and unregistering refer to the same
     * receiver object.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the dialog is shown, so a finish broadcast that arrives early still
        // reaches this activity.
        registerFinishReceiver();

        loadingDialog = showLoading(LoadingActivity.this);

        // Dialog completion follows the same dismiss path as the broadcast.
        loadingDialog.setOnFinishListener(this::onLoadingReady);
    }

    private void onLoadingReady() {
        dismissLoading();
    }

    /**
     * Both triggers can reach this method. Unregister errors are swallowed, and hideLoading
     * dismisses only a dialog that is still added.
     */
    private void dismissLoading() {
        unregisterFinishReceiver(LoadingActivity.this);
        hideLoading(loadingDialog);
        finish();
    }

    /**
     * A local broadcast reaches only receivers registered in this process, such as the one
     * registered in onCreate.
     */
    public static void sendFinishBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(FINISH_LOADING_ACTION));
    }

    /**
     * If commit throws IllegalStateException, as it does after the activity's state has been
     * saved, the unshown dialog is still returned, so later calls get a non-null object.
     */
    private static LoadingDialog showLoading(AppCompatActivity activity) {
        LoadingDialog ret = new LoadingDialog();
        try {
            ret.setCancelable(true);
            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(ret, "");
            transaction.commit();
        } catch (IllegalStateException e) {
            return ret;
        }

        return ret;
    }

    /**
     * Tolerates null, and dismiss is attempted only while the dialog is attached to a fragment
     * manager.
     */
    private static void hideLoading(LoadingDialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(true);
        if (dialog.isAdded()) {
            dialog.dismiss();
        }
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_LOADING_ACTION);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(finishReceiver, filter);
    }

    /**
     * Exceptions are swallowed so that a failed unregister does not stop the activity from
     * finishing.
     */
    private void unregisterFinishReceiver(Context context) {
        try {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Action string shared by the sender and the receiver; both sides must use this constant.
     */
    private static final String FINISH_LOADING_ACTION = "finish_loading";

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and intents with other actions are ignored before dismissing.
            if (intent == null) {
                return;
            }
            if (!FINISH_LOADING_ACTION.equals(intent.getAction())) {
                return;
            }
            dismissLoading();
        }
    }
}
