/*
 * Downloads an upgrade APK through the system DownloadManager and then offers it for install. Each
 * start command reads a Version from the Intent and works on its own new thread, trying
 * download_path entries in order. A blank or unparsable URL, or a failed download, moves on to the
 * next index. Running out of entries, or any exception caught by runSafely, opens a fixed web page
 * and stops the service. A completion broadcast triggers the status check, and a finished file is
 * installed only if it is a non-empty APK with this app's package name and signatures.
 */
package com.privetra.fui.net.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.lifecycle.fresh.TaskRunner;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.upgrade.install.InstallPermissionHelper;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;

import java.io.File;
import java.util.Arrays;

public class DownloadService extends Service {
    /**
     * Extra key for the release notes list, also used by BottomDialogActivity.
     */
    public static final String NOTES_KEY = "notes";
    /**
     * Extra key under which BottomDialogActivity passes the Version to download.
     */
    public static final String NEW_VERSION_KEY = "upgrade_version_key";

    private final String apkExtension = ".apk";
    /**
     * Used both to enqueue the download and to rebuild the finished file's absolute path, so both
     * places always point at the same public Downloads folder.
     */
    private final String downloadDirectory = Environment.DIRECTORY_DOWNLOADS;


    public DownloadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Work runs on a fresh thread so onStartCommand returns at once; each start command gets
        // its own thread and its own download chain.
        new Thread(() -> startDownloadFromIntent(intent)).start();
        return super.onStartCommand(intent, flags, startId);
    }


    private void startDownloadFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(NEW_VERSION_KEY)) {
            return;
        }
        Version version = (Version) intent.getSerializableExtra(DownloadService.NEW_VERSION_KEY);
        Logger.log("AppLog", "With version:%s", version);
        // Index 0 starts the chain. A null version, null path array or empty path array starts no
        // download.
        if (version != null && version.download_path != null && version.download_path.length >= 1) {
            runSafely(() -> startDownloadAtIndex(version, 0));
        }
    }

    /**
     * start download at index
     *
     * @param version the version entity
     * @param index   the index of version's download path list
     */
    private void startDownloadAtIndex(final Version version, int index) {
        String downloadPath = version.download_path[index];
        downloadFromPath(downloadPath, version, index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("AppLog", "");
    }

    private void downloadFromPath(String downloadPath, final Version version, final int index) {
        // Turns HTML-escaped ampersands back into plain ones, so 'a?x=1&amp;y=2' becomes
        // 'a?x=1&y=2'.
        downloadPath = downloadPath.replaceAll("&amp;", "&");
        Logger.log("AppLog", "Download index:%d, path:%s", index, downloadPath);
        if (TextUtils.isEmpty(downloadPath)) {
            tryNextDownloadPath(version, index);
            return;
        }

        // The name is the app name, an underscore, the version name and '.apk';
        // checkDownloadStatus rebuilds the full path from this same string.
        final String fileName = getBaseContext().getResources().getString(R.string.app_name) + '_' + version.version_name + apkExtension;

        DownloadManager.Request request = null;

        try {
            // Uri.parse does not validate, but the Request constructor throws
            // IllegalArgumentException for schemes other than http and https; that case falls
            // through to the next path.
            request = new DownloadManager.Request(Uri.parse(downloadPath));
        } catch (IllegalArgumentException e) {
            Logger.error("AppLog", e, "");
        }

        if (request == null) {
            tryNextDownloadPath(version, index);
            return;
        }

        request.setAllowedOverRoaming(false);
        request.setMimeType(apkExtension);
        //Wifi only
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        File destination = Environment.getExternalStoragePublicDirectory(downloadDirectory);
        // Creates the public Downloads directory if it is missing before the destination inside it
        // is set.
        if (!(destination.exists() && destination.isDirectory())) {
            destination.mkdirs();
        }
        request.setDestinationInExternalPublicDir(downloadDirectory, fileName);

        final DownloadManager manager = (DownloadManager) getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);
        final long taskId = manager.enqueue(request);

        final String filePath = fileName;
        // Registered for all DownloadManager completion broadcasts. The first broadcast received
        // unregisters the receiver and checks this request's status by taskId.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent arg1) {
                getBaseContext().unregisterReceiver(this);
                checkDownloadStatus(manager, taskId, filePath, version, index);
            }
        };

        // Check download state
        getBaseContext().registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Queries the single row for taskId. Success builds the absolute file path, installs it and
     * stops the service; failure tries the next path; running, paused and pending states do
     * nothing. An empty cursor also does nothing.
     */
    private void checkDownloadStatus(final DownloadManager manager, final long taskId, final String fileNameWithExt, final Version version, final int index) {

        Cursor cursor = null;

        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(taskId);
        cursor = manager.query(query);

        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            Logger.log("AppLog", "Finish index:%d, status:%d, task:%d", index, status, taskId);
            switch (status) {
                // complete
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Get downloaded file
                    String path = Environment.getExternalStoragePublicDirectory(downloadDirectory).getAbsolutePath() +
                            File.separator + fileNameWithExt;

                    runSafely(() -> installFromPath(path));

                    stopSelf();
                    break;
                case DownloadManager.STATUS_FAILED:
                    tryNextDownloadPath(version, index);
                    break;
                //pending run paused
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    private void installFromPath(String path) {
        File file = new File(path);
        installApk(file);
    }

    /**
     * Advances the chain. With two paths, a failure at index 1 gives nextIndex 2, which equals the
     * length, so the fallback page opens instead.
     */
    private void tryNextDownloadPath(final Version version, int index) {
        int nextIndex = index + 1;
        if (nextIndex >= version.download_path.length) {
            openStorePage();
        } else {
            runSafely(() -> downloadAtIndex(version, nextIndex));
        }
    }

    /**
     * Reads the path at index; the caller has already checked that index is below
     * download_path.length.
     */
    private void downloadAtIndex(final Version version, int index) {
        String downloadPath = version.download_path[index];
        downloadFromPath(downloadPath, version, index);
    }

    /**
     * Fallback after all paths fail or an exception is caught: opens the page with UiUtils on the
     * application instance and stops the service.
     */
    private void openStorePage() {
        UiUtils.openUrl(BaseApplication.getInstance(), "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui");
        stopSelf();
    }

    /**
     * Any exception from the wrapped step is logged, then the fallback page opens and the error is
     * reported.
     */
    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Logger.error("AppLog", e);
            openStorePage();
            FuiLogger.reportErrors(getApplicationContext(), "", e);
        }
    }

    /**
     * @param file the new apk file
     */
    private void installApk(File file) {
        Logger.log("AppLog", "path:%s", file);

        // Returns without installing when FileUtils finds the file missing or empty.
        if (!FileUtils.isNonEmptyFile(file)) {
            return;
        }

        // Refuses an archive that is not this app signed with the same keys.
        if (!hasSameSignerAsThisApp(file)) {
            Logger.log("AppLog", "Package mismatch:%s", file);
            return;
        }

        //获取安装状态
        InstallPermissionHelper permissionHelper = new InstallPermissionHelper(BaseApplication.getInstance().getBaseContext());
        //检测当前安装环境的状态
        new TaskRunner().addFactor(permissionHelper)
                .setAction(() -> openInstaller(file))
                .runNext();
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, has at least
     * one signature, and its signature array equals the installed app's array element by element
     * in the same order. A missing installed package gives false.
     */
    private boolean hasSameSignerAsThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private kotlin.Unit openInstaller(File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri downloaded_file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            downloaded_file = FileProvider.getUriForFile(getApplicationContext(),
                    "com.privetra.fui.fileprovider",
                    file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            downloaded_file = Uri.fromFile(file);
        }
        i.setDataAndType(downloaded_file, "application/vnd.android.package-archive");
        startActivity(i);
        //跳到安装页面了，结束
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
