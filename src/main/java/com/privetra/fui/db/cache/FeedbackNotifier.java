/*
 * Stores feedback rows through `FuiProvider.feedbackUri` and sends pending ones when the provider
 * signals it. An instance registers a `ContentObserver` on that URI. When a change URI carries the
 * need-send tag and Wi-Fi is connected, the observer reads the id from the URI and queries rows
 * with status 0 or 3. It describes those rows as text and passes them to `FuiLogger.sendFeedback`,
 * then sets their status to 1 if the send succeeded or 3 if it did not. `stopObserving`
 * unregisters the observer the constructor registered.
 */
package com.privetra.fui.db.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.db.columns.FeedbackColumns;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.util.LinkedList;

public class FeedbackNotifier extends BatchUpdater {
    /**
     * Context used to register and unregister the observer and to run the static helpers from
     * change callbacks.
     */
    private Context context;
    private DbChangeObserver observer;

    /**
     * Sets status 1 on the given feedback rows; called after `FuiLogger.sendFeedback` reports
     * success.
     */
    private static boolean markQueued(Context context,
                                      LinkedList<Integer> ids) {
        return updateStatusByIds(
                context,
                FuiProvider.feedbackUri,
                ids,
                1);
    }

    /**
     * Sets status 3 on the given feedback rows; `sendPendingFeedback` also calls this when sending
     * fails.
     */
    public static boolean markDone(Context context,
                                   LinkedList<Integer> ids) {
        return updateStatusByIds(
                context,
                FuiProvider.feedbackUri,
                ids,
                3);
    }

    /**
     * Inserts a new feedback row with status 0, which is one of the two statuses `queryFeedback`
     * selects.
     */
    public static boolean saveFeedback(Context context, String content, int type) {
        return insertRecord(
                context,
                content,
                type,
                0);
    }

    public static boolean deleteFeedback(Context context,
                                         LinkedList<Integer> ids) {
        return deleteByIds(context, FuiProvider.feedbackUri, ids);
    }

    /**
     * A `feedbackId` of -1 or below queries every row with status 0 or 3 instead of a single row;
     * returns false when nothing matched.
     */
    public static boolean sendPendingFeedback(final Context context, final int feedbackId) {
        LinkedList<FeedbackRecord> pendingRecords = queryFeedback(context, feedbackId);
        if (pendingRecords == null || pendingRecords.isEmpty()) {
            return false;
        }
        // The result is true only when both the send and the status update to 1 succeed; on a
        // failed send the rows get status 3 and false is returned.
        if (FeedbackNotifier.logFeedback(context, pendingRecords)) {
            return markQueued(context, toIds(pendingRecords));
        } else {
            markDone(context, toIds(pendingRecords));
            return false;
        }
    }

    /**
     * Must be paired with a constructed instance, since it unregisters the observer created in the
     * constructor.
     */
    public void stopObserving() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Registration happens immediately, so every instance starts listening as soon as it is built.
     */
    public FeedbackNotifier(Context context) {
        this.context = context;
        observer = registerObserver();
    }

    private DbChangeObserver registerObserver() {
        // `new Handler()` binds to the constructing thread's Looper, so the constructor has to run
        // on a thread that has one.
        DbChangeObserver observer = new DbChangeObserver(
                new Handler(),
                this::handleDbChange);
        // `notifyForDescendants` is true, so changes on child URIs such as a single row's URI also
        // reach the observer.
        context.getContentResolver().registerContentObserver(
                FuiProvider.feedbackUri,
                true,
                observer);
        return observer;
    }

    private void handleDbChange(boolean b, Uri uri) {
        if (uri == null) {
            return;
        }
        // Only notifications whose `db_notify_need_send_feedback_tag` query parameter equals the
        // expected value trigger a send; all other changes are ignored.
        if ("db_notify_need_send_feedback_value".equals(uri.getQueryParameter("db_notify_need_send_feedback_tag"))) {
            if (NetworkUtils.isWifiConnected(context)) {
                try {
                    // The row id is taken from the second path segment: for a path `table/42` this
                    // is "42". A non-numeric or missing segment is logged and dropped.
                    String feedbackId = uri.getPathSegments().get(1);
                    FeedbackNotifier.sendPendingFeedback(context, Integer.valueOf(feedbackId));
                } catch (NumberFormatException e) {
                    Logger.error("JoeyFui", e, "onDbChange.");
                } catch (IndexOutOfBoundsException e) {
                    Logger.error("JoeyFui", e, "onDbChange.");
                }
            }
        }
    }

    /**
     * Forwards every change callback to the listener, which here is `handleDbChange`.
     */
    private class DbChangeObserver extends ContentObserver {
        private DbChangeListener listener;

        public DbChangeObserver(Handler handler, DbChangeListener listener) {
            super(handler);
            this.listener = listener;
        }

        @Override
        public void onChange(boolean b, Uri uri) {
            if (listener != null) {
                listener.onDbChange(b, uri);
            }
        }
    }

    public interface DbChangeListener {
        void onDbChange(boolean b, Uri uri);
    }

    /**
     * Return the row ids of given feedback items.
     */
    private static LinkedList<Integer> toIds(LinkedList<FeedbackRecord> feedbackItems) {
        // Null or empty input returns null rather than an empty list, and `logFeedback` checks for
        // that.
        if (feedbackItems == null || feedbackItems.isEmpty()) {
            return null;
        }
        LinkedList<Integer> feedbackIds = new LinkedList<>();
        for (FeedbackRecord f : feedbackItems) {
            feedbackIds.add(f.rowId);
        }
        return feedbackIds;
    }

    /**
     * Example output for two records is "size:2\n" followed by each record's `toString()`, with
     * every line ending in a newline.
     */
    private static String describeRecords(LinkedList<FeedbackRecord> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder contentBuilder = new StringBuilder("size:" + items.size());
        contentBuilder.append('\n');
        for (FeedbackRecord item : items) {
            contentBuilder.append(item.toString());
            contentBuilder.append('\n');
        }
        return contentBuilder.toString();
    }

    /**
     * Sends only when both the text and the id list are non-empty; otherwise it returns false
     * without calling `FuiLogger`.
     */
    private static boolean logFeedback(Context context, LinkedList<FeedbackRecord> records) {
        String content = describeRecords(records);
        LinkedList<Integer> ids = toIds(records);
        if (!TextUtils.isEmpty(content) && ids != null && !ids.isEmpty()) {
            return FuiLogger.sendFeedback(context, ids, content);
        }
        return false;
    }

    /**
     * Record a entry of feedback.
     */
    private static boolean insertRecord(Context context,
                                        String content,
                                        int type,
                                        int status) {
        // The time column is filled from `TimeUtils.nowTimestamp()` at insert time, not supplied
        // by the caller.
        ContentValues values = new ContentValues();
        values.put("body", content);
        values.put("type", type);
        values.put("status", status);
        values.put("time", TimeUtils.nowTimestamp());
        boolean success = BatchUpdater.insertRow(
                context,
                FuiProvider.feedbackUri,
                values);
        return success;
    }

    /**
     * Always returns a non-null list, which is empty when the cursor is null or has no rows.
     * Results are ordered by ascending `_ID`.
     */
    private static LinkedList<FeedbackRecord> queryFeedback(Context context, int feedbackId) {
        LinkedList<FeedbackRecord> feedbackRecords = new LinkedList<>();
        // A non-negative id narrows the query to that row's URI; the status filter still applies,
        // so a row with another status yields an empty list.
        Uri uri = (feedbackId > -1)
                ? ContentUris.withAppendedId(FuiProvider.feedbackUri, feedbackId)
                : FuiProvider.feedbackUri;
        Cursor cursor = context.getContentResolver().query(
                uri,
                FeedbackColumns.projection,
                "status IN ('0' , '3')",
                null,
                BaseColumns._ID + " asc");
        // The cursor is closed on both the empty path and the normal path.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return feedbackRecords;
        }
        do {
            FeedbackRecord fu = readRecord(cursor);
            feedbackRecords.add(fu);

        } while (cursor.moveToNext());
        cursor.close();
        return feedbackRecords;
    }

    /**
     * Relies on `FeedbackColumns.projection` containing `_ID`, `time`, `type`, `status` and
     * `body`. The `time` column is stored as the record's time and `body` as its body.
     */
    private static FeedbackRecord readRecord(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        String content = cursor.getString(cursor.getColumnIndex("time"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        String feedback = cursor.getString(cursor.getColumnIndex("body"));
        return new FeedbackRecord(id, content, feedback, type, status);
    }

    /**
     * In-memory copy of one feedback row; `rowId` supplies the ids for status updates and
     * `toString` supplies the text that is sent.
     */
    static class FeedbackRecord {
        int rowId, type, status;
        String time, body;

        public FeedbackRecord(int rowId, String time, String body, int type, int status) {
            this.rowId = rowId;
            this.time = time;
            this.body = body;
            this.type = type;
            this.status = status;
        }

        @Override
        public String toString() {
            return "Feedback{" +
                    "id=" + rowId +
                    ", time='" + time + '\'' +
                    ", type=" + type +
                    ", status=" + status +
                    ", content='" + body + '\'' +
                    '}';
        }
    }

}
