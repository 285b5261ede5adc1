/*
 * Downloads an upgrade package through the system DownloadManager, trying each URL of a
 * VersionInfo.UpgradeInfo in turn until one succeeds. onStartCommand reads the info on a new
 * thread, and startDownload enqueues a Wi-Fi-only request and registers a completion receiver.
 * handleDownloadStatus then reads the final status and either launches the installer or calls
 * tryNextDownload. tryNextDownload moves to the next URL or, once the list is used up, opens a
 * fixed web page and stops the service. The info and the current index are passed along every call
 * instead of being kept in fields.
 */
package com.privetra.fui.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.privetra.fui.R;
import com.privetra.fui.loglib.Logger;

import java.io.File;

public class DownloadService extends Service {
    /**
     * Appended to every saved file name and also passed as the request's MIME type.
     */
    private final String extension = ".apk";

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread acts only when the intent carries the serialized upgrade info;
                // otherwise it starts no download.
                if (intent != null && intent.hasExtra("upgrade_version_key")) {
                    VersionInfo.UpgradeInfo upgradeInfo = (VersionInfo.UpgradeInfo) intent.getSerializableExtra("upgrade_version_key");
                    Logger.debug("AppTag", "With version:%s", upgradeInfo);
                    // At least one URL is needed; the first is tried with index 0, and later ones
                    // are reached through tryNextDownload.
                    if (upgradeInfo != null && upgradeInfo.urls != null && upgradeInfo.urls.length >= 1) {
                        String url = upgradeInfo.urls[0];
                        startDownload(url, upgradeInfo, 0);
                    }
                }
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error("AppTag", "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownload(String path, final VersionInfo.UpgradeInfo info, final int index) {
        // Unescapes HTML-encoded ampersands so query strings in the URL reach the server intact;
        // an empty result skips straight to the next URL.
        path = path.replaceAll("&amp;","&");
        Logger.debug("AppTag", "Download index:%d, path:%s", index, path);
        if (TextUtils.isEmpty(path)) {
            tryNextDownload(info, index);
        } else {
            final DownloadManager manager;
            final long downloadId;
            // Built from the app name string, an underscore, the version and the extension, so
            // version 2.1 gives <app name>_2.1.apk; handleDownloadStatus rebuilds the path from
            // this name, so both must use the same directory.
            final String fileName = getBaseContext().getResources().getString(R.string.app_name) + "_" + info.version + extension;
            DownloadManager.Request request = null;
            // The Request constructor throws IllegalArgumentException for a URI it cannot
            // download, such as a non-HTTP scheme; request then stays null and the next URL is
            // tried.
            try {
                request = new DownloadManager.Request(Uri.parse(path));
            } catch (IllegalArgumentException e) {
                Logger.error("AppTag", e != null?e.toString(): "IllegalArgumentException");
            }
            if (request == null) {
                tryNextDownload(info, index);
            } else {
                request.setAllowedOverRoaming(false);
                request.setMimeType(extension);
                // Limits the transfer to Wi-Fi, so on mobile data the download waits until Wi-Fi
                // is available.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setVisibleInDownloadsUi(true);
                String downloadDirectory = File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
                request.setDestinationInExternalPublicDir(downloadDirectory, fileName);

                manager = (DownloadManager) getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadId = manager.enqueue(request);

                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The broadcast is sent for every finished download, not only this one.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) {
                            return;
                        }
                        // Unregistering inside the callback means each enqueued download gets
                        // exactly one status check.
                        getBaseContext().unregisterReceiver(this);
                        handleDownloadStatus(manager, downloadId, fileName, info, index);
                    }
                };

                // Registered without a handler, so onReceive runs on the main thread even though
                // this method is first called from the worker thread; a retry from there enqueues
                // and registers again.
                getBaseContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }
    }

    private void handleDownloadStatus(DownloadManager manager, long downloadId, String fileName, VersionInfo.UpgradeInfo info, int index) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = manager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Logger.debug("AppTag", "Finish index:%d, status:%d, task:%d", index, status, downloadId);
            // Only success and failure lead anywhere; the paused, pending and running cases take
            // no action.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Points at the same public Downloads directory and file name that the request
                    // was given.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName;
                    installApk(new File(path));
                    stopSelf();
                    break;
                case DownloadManager.STATUS_FAILED:
                    tryNextDownload(info, index);
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * With three URLs, a failure at index 0 retries with urls[1], while a failure at index 2 gives
     * 3, which is past the end, so the fallback page is opened.
     */
    private void tryNextDownload(VersionInfo.UpgradeInfo info, int index) {
        index += 1;
        if (index >= info.urls.length) {
            Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Required because the activity is started from a service context, which has no task
            // of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopSelf();
        } else {
            String url = info.urls[index];
            startDownload(url, info, index);
        }
    }

    private void installApk(File path) {
        Logger.debug("AppTag", "path:%s", path);
        // If the file is missing, nothing is launched, but the caller still stops the service.
        if (path.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(path);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
