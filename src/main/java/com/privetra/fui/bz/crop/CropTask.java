package com.privetra.fui.bz.crop;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Runs a job off the main thread while a progress dialog shows; the dialog goes when the job ends
 * or the activity is destroyed, and hides while the activity is stopped.
 */
class CropTask extends BaseCropActivity.LifecycleAdapter implements Runnable {
    private final BaseCropActivity activity;
    private final Runnable job;
    private final Handler handler;
    private final ProgressDialog dialog;
    private final Runnable cleanup = new Runnable() {
        @Override
        public void run() {
            activity.removeCallback(CropTask.this);
            dialog.dismiss();
        }
    };

    CropTask(BaseCropActivity activity, Runnable job, Handler handler, String message, String title) {
        this.activity = activity;
        this.job = job;
        this.handler = handler;
        dialog = ProgressDialog.show(activity, title, message, true, false);
        activity.addCallback(this);
    }

    @Override
    public void run() {
        try {
            job.run();
        } finally {
            handler.post(cleanup);
        }
    }

    @Override
    public void onDestroyed(BaseCropActivity activity) {
        // Removing this callback here would change the list the activity is walking.
        dialog.dismiss();
    }

    @Override
    public void onStopped(BaseCropActivity activity) {
        dialog.hide();
    }

    @Override
    public void onStarted(BaseCropActivity activity) {
        dialog.show();
    }
}
