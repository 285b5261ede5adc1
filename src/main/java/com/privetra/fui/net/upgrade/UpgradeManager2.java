/*
 * Fetches a version list and, when a newer entry with release notes exists, launches
 * BottomDialogActivity. checkUpgrade cancels any earlier fetch and starts a VersionFetchTask on
 * the AsyncTask thread pool. The task parses AllVersion through JsonRequest from the text of
 * UiUtils' test config, compares entries with code 112, and updates the deprecation flag in
 * PrefStore. It then reports through VersionListListener with either the merged notes and a
 * version, or a numeric error. A check started by the user shows a toast when nothing newer is
 * found.
 */
package com.privetra.fui.net.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.net.JsonRequest;
import com.privetra.fui.net.VersionListListener;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager2 {

    private VersionFetchTask fetchTask;

    private UpgradeManager2() {

    }

    public static UpgradeManager2 getInstance() {
        return UpgradeCheckerHolder.instance;
    }

    /**
     * Returns true only when a fetch task was started, and the outcome arrives later through the
     * listener. Being offline, a null context or a thrown exception gives false.
     */
    public boolean checkUpgrade(final Context context, final boolean isCheckByUser) {
        if (context == null) {
            return false;
        }
        try {
            return startFetch(context, new VersionListListener() {
                @Override
                public void onError(int prior, String errorMsg) {
                    // Error 100 cancels the task. Error 6, raised when no entry is newer or the
                    // newer entries have no notes, shows a toast only for a check started by the
                    // user. Other codes cause no action here.
                    if (prior == 100) {
                        cancelTask();
                    } else if (prior == 6) {
                        if (isCheckByUser) {
                            UiUtils.showDefaultToast(context.getString(R.string.upgrade_not_available_toast));
                        }
                    } else  {
                        TextUtils.isEmpty(errorMsg);
                    }
                }

                @Override
                public void onVersionList(List notes, Version newVersion) {
                    // notes arrives as a raw List, and the task passes its ArrayList of
                    // ReleaseNote. NEW_TASK lets a context that is not an activity start the
                    // dialog.
                    Intent intent = BottomDialogActivity.createIntent(context, (ArrayList<Version.ReleaseNote>) notes, newVersion);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            FuiLogger.reportErrors(context, "UMa", e);
        }
        return false;
    }

    /**
     * Clearing callback first stops a task that still finishes from reporting; cancel(true) also
     * interrupts the worker thread.
     */
    public void cancelTask() {
        if (fetchTask != null) {
            fetchTask.callback = null;
            fetchTask.cancel(true);
        }
        fetchTask = null;
    }


    private boolean startFetch(Context context, VersionListListener callback) {

        // Offline reports error 1 on the calling thread and returns false without starting a task.
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(1, "");
            }
            return false;
        }

        // Only one fetch runs at a time: the earlier task is cancelled, and its handleVersionList
        // returns early once isCancelled is true.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        ShareTextConfig config = UiUtils.getTestConfig();
        // executeOnExecutor returns the task itself, so the cast only recovers its type.
        fetchTask = (VersionFetchTask) new VersionFetchTask(context, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config.getUuText());
        return true;
    }

    private static class VersionFetchTask extends AsyncTask<String, Integer, List<Version>> {
        private final Context context;
        private boolean notified;
        private VersionListListener callback;

        VersionFetchTask(Context context, VersionListListener callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected List<Version> doInBackground(String... params) {
            // Runs on the worker thread, so error 4 reaches the listener there. Any failure while
            // walking apps.Fui.Android, including a null allVersion, reports error 4 and returns
            // null.
            AllVersion allVersion = JsonRequest.fromJson(params[0], AllVersion.class, callback);
            List<Version> versionList = null;
            try {
                versionList = allVersion.apps.Fui.Android;
                if (versionList == null) {
                    if (callback != null) {
                        callback.onError(4, "Version null.");
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(4, "Up:" + e.getMessage());
                }
            }
            return versionList;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        @Override
        protected void onPostExecute(List<Version> versionList) {
            handleVersionList(versionList);
        }


        /**
         * Runs on the main thread from onPostExecute. A null list means error 4 was already
         * reported, and an empty list gives error 5.
         */
        protected void handleVersionList(List<Version> versionList) {
            if (isCancelled()) {
                return;
            }

            if (versionList == null) {
                return;
            }

            if (versionList.isEmpty()) {
                if (callback != null) {
                    callback.onError(5, "Task empty result.");
                }
                return;
            }

            // For example, codes [115, 113, 112, 110] keep 115 and 113 as newer. The 112 entry
            // sets the deprecation flag to whether its state is negative, and 110 is ignored.
            ArrayList<Version> newerVersions = new ArrayList<>();
            for (Version version : versionList) {
                if (version.version_code > 112) {
                    newerVersions.add(version);
                } else if (version.version_code == 112) {
                    PrefStore.setVersionDeprecated(context, version.state < 0);
                }
            }

            // When no entry equals 112 and the first entry is at least 112, the deprecation flag
            // is set. For example, [120, 100] sets it and [100, 120] does not.
            if (!containsVersionCode(112, versionList) && !hasNoVersionAtLeast(112, versionList)) {
                PrefStore.setVersionDeprecated(context, true);
            }

            if (newerVersions.isEmpty()) {
                if (callback != null) {
                    callback.onError(6, "");
                }
                return;
            }

            // Notes of all newer versions are merged in list order, skipping null versions and
            // null note arrays. If none remain, error 6 is reported, just as when nothing is
            // newer.
            ArrayList<Version.ReleaseNote> newNotes = new ArrayList<>();

            for (Version version : newerVersions) {
                if (version != null) {
                    if (version.release_note != null) {
                        for (Version.ReleaseNote note : version.release_note) {
                            newNotes.add(note);
                        }
                    }
                }
            }

            if (newNotes.isEmpty()) {
                if (callback != null) {
                    callback.onError(6, "");
                }
                return;
            }

            if (callback != null) {
                // The first newer entry in list order becomes the offered version; it is the
                // highest code only if the list is sorted that way.
                callback.onVersionList(newNotes, newerVersions.get(0));
                notified = true;
            }
        }

        /**
         * Looks only at the first entry: returns true for a null or empty list, a null first
         * entry, or a first code below the threshold, whatever later entries hold.
         */
        private boolean hasNoVersionAtLeast(int atLestVersionCode, List<Version> versionList) {
            boolean allLowerVersion = true;
            if (versionList != null && !versionList.isEmpty()) {
                Version firstVersion = versionList.get(0);
                if (firstVersion != null) {
                    allLowerVersion = firstVersion.version_code < atLestVersionCode;
                }
            }
            return allLowerVersion;
        }

        private boolean containsVersionCode(int versionCode, List<Version> versionList) {
            if (versionList == null) {
                return false;
            }
            for (Version version : versionList) {
                if (versionCode == version.version_code) {
                    return true;
                }
            }
            return false;
        }
    }

    private static class UpgradeCheckerHolder {
        /**
         * Holder idiom: the single instance is created when getInstance first touches this class.
         */
        private static UpgradeManager2 instance = new UpgradeManager2();
    }
}
