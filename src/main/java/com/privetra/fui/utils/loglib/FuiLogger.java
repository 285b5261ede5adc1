/*
 * Builds LogRecord entries for messages, errors, help text, feedback, payments and crash traces,
 * and hands each one to sendLog. sendLog stamps device parameters and sends the record through
 * LogSender; CRASH, FEEDBACK and PAY records are also uploaded through ApiService as a
 * FuiServerLog. Both paths end in updateOnSuccess or updateOnFailure, which change local state
 * keyed by the record type and the ids it carries, such as deleting sent feedback or the stored
 * crash trace. A NetworkChangeReceiver, registered by registerNetworkReceiver, refreshes data on
 * connectivity broadcasts and, on wifi only, resends the pending crash trace and feedback.
 */
package com.privetra.fui.utils.loglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.db.cache.FeedbackNotifier;
import com.privetra.fui.db.cache.SavingRecords;
import com.privetra.fui.loader.FontLoader;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.net.upgrade.UpgradeManager2;
import com.privetra.fui.net.upgrade.UpgradeManager;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.loglib.crash.TraceFile;
import com.privetra.fui.utils.loglib.report.LogRecord;
import com.privetra.fui.utils.loglib.report.LogType;
import com.privetra.fui.utils.loglib.report.ReportListener;
import com.privetra.fui.utils.loglib.report.mail.LogEvent;
import com.privetra.fui.utils.loglib.report.mail.LogSender;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FuiLogger {
    private static final String TAG = "DemoApp";

    public static boolean reportException(Context context, Exception e) {
        return reportWithStack(context, "", e);
    }

    public static boolean reportMessage(Context context, String message) {
        return reportWithStack(context, message, (Throwable) null);
    }

    /**
     * Deduplicates by the hash of the current call stack, not by the message: the hash of a fresh
     * Exception's trace is kept in a comma-separated preference list, and a later call from the
     * same site returns false without sending. The key is saved before the send, so a send that
     * fails is not retried from that site.
     */
    public static boolean reportWithStack(Context context, String message, Throwable throwable) {
        String callStack = Log.getStackTraceString(new Exception());
        int stackHash = callStack.hashCode();

        // 同一调用堆栈只上报一次
        String keys = PrefStore.getCallMessageStackKeys(context);
        if (keys.contains(String.valueOf(stackHash))) {
            return false;
        }

        // Example: with keys "12,34" and hash 56 the stored list becomes "12,34,56"; the first key
        // ever stored has no leading comma.
        String newKeys = TextUtils.isEmpty(keys) ? String.valueOf(stackHash) : keys + "," + stackHash;
        PrefStore.setCallMessageStackKeys(context, newKeys);

        if (throwable != null) {
            message += '\n';
            message += Log.getStackTraceString(throwable);
        }

        // The final text is the message, then the throwable's trace if one was given, then a
        // call-stack label and the trace of the point where this method was called.
        String crashMessage = message + "\ncall stack：";
        crashMessage += callStack;

        LogRecord record = new LogRecord();
        record.content = crashMessage;
        record.type = LogType.MESSAGE;
        return sendLog(context, record);
    }

    public static boolean reportHelp(Context context, String helpText) {
        LogRecord record = new LogRecord();
        record.content = helpText;
        record.type = LogType.HELP;
        return sendLog(context, record);
    }

    public static boolean sendFeedback(Context context, LinkedList<Integer> feedbackIds, String feedbackText) {
        LogType type = LogType.FEEDBACK;

        return sendFeedback(context, type, feedbackIds, feedbackText);
    }

    private static boolean sendFeedback(Context context, LogType type, LinkedList<Integer> feedbackIds, String feedbackText) {
        LogRecord record = new LogRecord();
        record.content = feedbackText;
        record.type = type;
        // The ids travel with the record so that updateOnSuccess and updateOnFailure know which
        // feedback entries to delete or mark.
        record.codes = feedbackIds;
        Logger.debug(TAG, "content:%s, ids:%s", feedbackText, feedbackIds);

        return sendLog(context, record);
    }

    public static boolean reportPay(Context context, String payText) {
        LogRecord record = new LogRecord();
        record.content = payText;
        record.type = LogType.PAY;
        return sendLog(context, record);
    }

    /**
     * A new Throwable captures the caller's stack, so the report shows where this method was
     * called from, under the flag as title.
     */
    public static boolean reportCallStack(Context context, String flag) {
        return reportErrors(context, flag, new Throwable());
    }

    /**
     * Each throwable's trace follows the title on its own line; a null array sends just the title
     * as an ERROR record.
     */
    public static boolean reportErrors(Context context, String title, Throwable... throwables) {
        StringBuilder sb = new StringBuilder(title);

        if (throwables != null) {
            for (Throwable throwable : throwables) {
                sb.append('\n');
                sb.append(Log.getStackTraceString(throwable));
            }
        }

        LogRecord record = new LogRecord();
        record.content = sb.toString();
        record.type = LogType.ERROR;
        return sendLog(context, record);
    }

    /**
     * Reads the stored crash trace on an io thread and drops an empty result. A non-empty trace is
     * reported to analytics and sent as a CRASH record, and read errors go to
     * UiUtils.logThrowable. The call returns an empty string at once, before this work finishes.
     */
    private static String sendPendingCrashLogs(final Context context) {
        Observable.just(context)
                .map(v -> getDeviceInfo(context, v))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter((Predicate<String>) deviceInfo -> isNotEmpty(deviceInfo))
                .subscribe((Consumer<String>) deviceInfo -> {
                    onCrashLogReady(context, deviceInfo);
                }, (Consumer<Throwable>) error -> {
                    logError(error);
                });

        return "";
    }

    private static String getDeviceInfo(Context context, Context v) {
        return TraceFile.readTrace(context);
    }

    private static boolean isNotEmpty(String deviceInfo) {
        return !TextUtils.isEmpty(deviceInfo);
    }

    private static void onCrashLogReady(Context context, String deviceInfo) {
        UmengEventReporter.reportError(context, deviceInfo);

        // 发送崩溃日志
        sendCrashLog(context, deviceInfo);
    }

    private static void logError(Throwable throwable) {
        UiUtils.logThrowable(throwable);
    }

    /**
     * When either send path succeeds, the CRASH branch of updateOnSuccess clears the crash stack
     * keys and deletes the trace file; until then the trace is read again on the next wifi
     * connection.
     */
    private static void sendCrashLog(Context context, String deviceInfo) {
        LogRecord record = new LogRecord();
        record.content = deviceInfo;
        record.type = LogType.CRASH;
        sendLog(context, record);

        UmengEventReporter.reportError(context, deviceInfo);
    }

    /**
     * Every record gets the basic device parameters before either path runs, because
     * buildServerLog reads the "apps" entry from them.
     */
    private static boolean sendLog(Context context, final LogRecord record) {
        record.params = DeviceInfo.getInstance().getBasicParams();

        // dispatchLog runs first and its result is kept; LogSender.send is evaluated before "||
        // good", so short-circuiting never skips the second send. The method returns true if
        // either path accepted the record.
        boolean good = dispatchLog(record);
        good = LogSender.send(context, record, new ReportListener() {
            @Override
            public void onSuccess(LogEvent logEvent) {
                Logger.debug(TAG, "onSuccess mail:%s", logEvent);
                // A null event carries no type or ids, so no local state is updated.
                if (logEvent == null) {
                    return;
                }
                updateOnSuccess(logEvent.getType(), logEvent.getCodes());
            }

            @Override
            public void onError(Throwable throwable, LogEvent logEvent) {
                Logger.error(TAG, throwable, "onError mail:%s", logEvent);
                if (logEvent == null) {
                    return;
                }
                updateOnFailure(logEvent.getType(), logEvent.getCodes());
            }
        }) || good;
        return good;
    }

    /**
     * On failure FEEDBACK calls markDone and FREQUENCY calls failSavings; on success (below)
     * FEEDBACK deletes and FREQUENCY calls syncSavings.
     */
    private static void updateOnFailure(LogType type, LinkedList<Integer> ids) {
        // The application context is used because these callbacks receive no context from the
        // sender.
        Context context = BaseApplication.getInstance();
        boolean good = false;
        switch (type) {
            case FEEDBACK:
                good = FeedbackNotifier.markDone(context, ids);
                break;
            case FREQUENCY:
                good = SavingRecords.failSavings(context, ids);
                break;
            // Other types change nothing on failure; only the result is logged.
            default:
                break;
        }
        Logger.debug(TAG, "onError good:%b", good);
    }

    private static void updateOnSuccess(LogType type, LinkedList<Integer> ids) {
        Context context = BaseApplication.getInstance();
        boolean good = false;
        boolean delete = false;
        switch (type) {
            // A successful INSTALL record sets the initialized flag in PrefStore.
            case INSTALL:
                PrefStore.markInitialized(context);
                break;
            case CRASH:
                delete = deleteCrashLog(context);
                break;
            case FREQUENCY:
                good = SavingRecords.syncSavings(context, ids);
                break;
            case FEEDBACK:
                good = FeedbackNotifier.deleteFeedback(context, ids);
                break;
            default:
                break;
        }

        Logger.debug(TAG, "onSuccess good:%b, delete:%b", good, delete);
    }

    /**
     * Clears the stack keys before deleting the trace file; any throwable from either step yields
     * false instead of propagating into the sender's callback.
     */
    private static boolean deleteCrashLog(Context context) {
        try {
            PrefStore.clearCrashStackKeys(context);

            return TraceFile.delete(context);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Only one instance is ever created, by registerNetworkReceiver, so the registered flag is
     * shared across broadcasts. As a result, the UpgradeManager2 check repeats on each connection
     * only until it has once returned true.
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {
        private boolean registered = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            // A null intent is ignored before any work is scheduled.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            // The work runs on an io thread and goes on only while NetworkUtils reports a
            // connection; stream errors go to UiUtils.logObject.
            Observable.just(action)
                    .observeOn(Schedulers.io())
                    .map(value -> isConnectivityAction(value))
                    .filter((Predicate<Object>) value -> hasNetwork(context, value))
                    .map(value -> onNetworkAvailable(context, value))
                    .subscribe(Functions.emptyConsumer(), (Consumer<Object>) o -> logReceiverError(o));
        }

        private static Boolean isConnectivityAction(String action) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
        }

        private static boolean hasNetwork(Context context, Object action) {
            return NetworkUtils.isNetworkConnected(context);
        }

        private Object onNetworkAvailable(Context context, Object action) {
            // 重新连接时, 重新获取数据
            syncAfterConnect(context);

            // 仅在wifi下发送日志和反馈
            if (NetworkUtils.isWifiConnected(context)) {
                refreshData(context);
            }
            return action;
        }

        private static void logReceiverError(Object action) {
            UiUtils.logObject(action);
        }

        /**
         * On every connection this refreshes the location, forces a product fetch and refreshes
         * UpgradeManager, whether or not the link is wifi.
         */
        private boolean syncAfterConnect(Context context) {
            DeviceInfo.getInstance().refreshLocation();

            ProductManager.getInstance().fetchProducts(context, true, null);

            // 检查成功后不再重复检查更新
            if (!registered) {
                registered = UpgradeManager2.getInstance().checkUpgrade(BaseApplication.getInstance(), false);
            }

            UpgradeManager.getInstance().refresh(context);

            return true;
        }

        /**
         * Reached only on wifi, from onNetworkAvailable; fonts are loaded with the test config
         * after the resends are started.
         */
        private boolean refreshData(Context context) {
            // 发送未上报的崩溃日志
            sendPendingCrashLogs(context);

            // 发送反馈
            FeedbackNotifier.sendPendingFeedback(context, -1);

            FontLoader.loadFonts(context, UiUtils.getTestConfig());
            return true;
        }
    }

    private static NetworkChangeReceiver receiver;

    /**
     * Registers the shared receiver each time it is called; the instance is created on the first
     * call and reused afterwards.
     */
    public static void registerNetworkReceiver(Context context) {
        //网络变化监听
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
        }
        context.registerReceiver(receiver, filter);
    }

    /**
     * Only CRASH, FEEDBACK and PAY records are uploaded to the server. False means no upload was
     * started; true only means it was started, and the outcome arrives later in the callback.
     */
    private static boolean dispatchLog(final LogRecord record) {
        final LogType type = record.type;
        if (type != LogType.CRASH && type != LogType.FEEDBACK && type != LogType.PAY) {
            return false;
        }

        FuiServerLog serverLog = buildServerLog(record);
        if (serverLog == null) {
            return false;
        }

        // A record whose trimmed content is null or empty is not uploaded; for CRASH this includes
        // a trace that has no version marker.
        if (!serverLog.valid()) {
            return false;
        }

        ApiService.getInstance().uploadLog(BaseApplication.getInstance(), serverLog, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.debug(TAG, data);

                updateOnSuccess(type, record.codes);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error(TAG, throwable, "");

                updateOnFailure(type, record.codes);
            }
        });
        return true;
    }

    private static FuiServerLog buildServerLog(LogRecord record) {
        if (record == null) {
            return null;
        }

        // Reads the "apps" entry from record.params, which sendLog fills in before calling
        // dispatchLog.
        String apps = record.params.get("apps");
        String content = trimContent(record.content, record.type);
        return new FuiServerLog(record.type.getCode(), apps, content);
    }

    /**
     * Non-crash content passes through unchanged. A crash trace is cut to a window that starts 120
     * characters before the first "version:" with three or more digits followed by ", key:", and
     * ends 120 characters past the first "->" after that marker; with no marker the result is
     * null. Example: with the marker at 500 and the arrow at 900 in a 2000-character text, the
     * window is substring(380, 1020); with the marker at 50 and no arrow, the window is everything
     * from 0.
     */
    private static String trimContent(String content, LogType type) {
        if (type != LogType.CRASH) {
            return content;
        }

        int index = findVersionMarker(content);
        if (index < 0) {
            return null;
        }
        int end = findArrowAfter(index, content);

        int gap = 60 * 2;
        int start = index - gap;
        start = Math.max(0, start);

        // With no arrow after the marker, end is -2, which is below any start, so the window runs
        // to the end of the text.
        if (end <= start) {
            return content.substring(start);
        } else {
            end += gap;
            end = Math.min(end, content.length() - 1);
            return content.substring(start, end);
        }
    }

    /**
     * Returns the start of the first "->" that begins after index, or -2 when there is none.
     */
    private static int findArrowAfter(int index, String content) {
        int newIndex = -2;
        String regex = "->";
        Matcher m = Pattern.compile(regex).matcher(content);
        while(m.find()) {
            if (m.start() > index) {
                newIndex = m.start();
                break;
            }
        }
        return newIndex;
    }

    /**
     * Only the first match counts; -2 means none was found, and trimContent treats any negative
     * value as missing.
     */
    private static int findVersionMarker(String content) {
        int index = -2;

        String regex = "version:\\d{3,}, key:";
        Matcher m = Pattern.compile(regex).matcher(content);
        if(m.find()){
            index = m.start();
        }

        return index;
    }
}
