package com.privetra.fui.net.upgrade.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.fresh.Listener;
import androidx.lifecycle.fresh.Step;

/**
 * Step that is done once this app may install packages (always below Android O). Otherwise it
 * opens the system page where the user allows it and stops the run: the install is tried again
 * on the next download.
 */
public class InstallPermissionHelper implements Step {
    private final Context context;

    public InstallPermissionHelper(Context context) {
        this.context = context;
    }

    @Override
    public boolean isDone() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || context.getPackageManager().canRequestPackageInstalls();
    }

    @Override
    public void start(Listener listener) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        listener.onCancel();
    }
}
