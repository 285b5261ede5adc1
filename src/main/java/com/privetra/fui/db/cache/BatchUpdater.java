/*
 * Provides shared content-provider helpers for subclasses: inserting a single row, and setting a
 * status value on, or deleting, rows matched by a list of `_ID` values. Id lists are split into
 * chunks of up to 900, and each chunk becomes one `_ID IN (?,?,...)` call whose arguments are the
 * ids as strings. `placeholders` and `toStringArray` build the selection and its arguments for
 * each chunk, and the affected-row counts from all chunks are summed into a single boolean result.
 */
package com.privetra.fui.db.cache;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.LinkedList;

public abstract class BatchUpdater {

    /**
     * Returns false without touching the resolver when the URI is null or there is nothing to
     * insert.
     */
    protected static boolean insertRow(Context context, Uri uri, ContentValues values) {
        if (uri == null || values == null || values.size() < 1) {
            return false;
        }
        Uri result = context.getContentResolver().insert(uri, values);
        // Success requires the resolver to return a URI with at least two path segments whose
        // second segment is non-empty; a null result gives false.
        if (result != null
                && !TextUtils.isEmpty((String) result.getPathSegments().get(1))) {
            return true;
        }
        return false;
    }

    /**
     * Writes `status` into every row whose `_ID` is in `ids`, one update call per chunk of up to
     * 900 ids.
     */
    protected static boolean updateStatusByIds(Context context,
                                               Uri uri,
                                               LinkedList<Integer> ids,
                                               int status) {
        if (uri == null || ids == null || ids.isEmpty()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Ids are processed in batches of at most 900 SQL parameters.
        int batchCount = (int) Math.ceil(ids.size() / (float) 900);
        int affected = 0;
        // Example: 1901 ids gives ceil(2.112) = 3 chunks, covering index ranges 0–900, 900–1800
        // and 1800–1901.
        for (int i = 0; i < batchCount; i++) {
            int startIndex = i * 900;
            // Only the last chunk ends at `ids.size()`, so it takes the remainder; earlier chunks
            // are exactly 900 long.
            int endIndex = (i == batchCount - 1) ? ids.size() : (startIndex + 900);
            // The chunk is copied into its own list before its arguments are built from it.
            LinkedList<Integer> inPart = new LinkedList<>(ids.subList(startIndex, endIndex));
            affected += context.getContentResolver().update(
                    uri,
                    values,
                    BaseColumns._ID + " IN (" + placeholders(inPart.size()) + ")",
                    toStringArray(inPart));
        }
        // True when at least one row changed across all chunks, even if some chunks matched
        // nothing.
        return affected > 0;
    }

    /**
     * Deletes rows whose `_ID` is in `ids`, chunked the same way as `updateStatusByIds`; returns
     * true if any row was deleted.
     */
    protected static boolean deleteByIds(Context context,
                                         Uri uri,
                                         LinkedList<Integer> ids) {
        if (uri == null || ids == null || ids.isEmpty()) {
            return false;
        }
        // Ids are processed in batches of at most 900 SQL parameters.
        int batchCount = (int) Math.ceil(ids.size() / (float) 900);
        int affected = 0;
        for (int i = 0; i < batchCount; i++) {
            int startIndex = i * 900;
            int endIndex = (i == batchCount - 1) ? ids.size() : (startIndex + 900);
            LinkedList<Integer> inPart = new LinkedList<>(ids.subList(startIndex, endIndex));
            affected += context.getContentResolver().delete(
                    uri,
                    BaseColumns._ID + " IN (" + placeholders(inPart.size()) + ")",
                    toStringArray(inPart));
        }
        return affected > 0;
    }

    /**
     * Turns each id into its decimal string for use as a selection argument; null or empty input
     * yields an empty array.
     */
    private static String[] toStringArray(LinkedList<Integer> inPart) {
        if (inPart == null || inPart.isEmpty()) {
            return new String[]{};
        }
        String[] inParts = new String[inPart.size()];
        int index = 0;
        for (Integer s : inPart) {
            inParts[index] = String.valueOf(s);
            index++;
        }
        return inParts;
    }

    /**
     * Builds the comma-separated `?` list for an `IN` clause; sizes outside 1..900 throw, which
     * matches the chunk limit used by the callers.
     */
    private static String placeholders(int size) {
        if (size < 1) {
            throw new RuntimeException("No placeholders");
        }
        if (size > 900) {
            throw new RuntimeException("Beyond max size of "
                    + size
                    + ", size:" + size);
        }
        // Example: size 3 produces "?,?,?", whose five characters equal the reserved capacity of
        // 2*3-1.
        StringBuilder placeholder = new StringBuilder(size * 2 - 1);
        placeholder.append("?");
        for (int i = 1; i < size; i++) {
            placeholder.append(",").append("?");
        }
        return placeholder.toString();
    }
}
