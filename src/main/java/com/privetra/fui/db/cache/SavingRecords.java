/*
 * Turns `Saving` objects into rows under `FuiProvider.frequencyUri` with status 0. Stamps, colors,
 * the frame and the signature are flattened into string and number columns. `syncSavings` and
 * `failSavings` set status 3 or 2 on given row ids. Before doing so, they append an entry for the
 * current year-month to a history string in `PrefStore`, then set the shared `idle` flag and wake
 * any thread waiting on `LOCK`.
 */
package com.privetra.fui.db.cache;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.privetra.fui.bz.bundle.saving.IntString;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.bz.bundle.saving.SavingStamp;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.bz.stamp.edit.StampSerializable;
import com.privetra.fui.feature.stamp.edit.typeface.PathTypeface;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.util.LinkedList;
import java.util.List;

public class SavingRecords extends BatchUpdater {
    /**
     * `LOCK` guards `idle` and is the monitor that `signalIdle` notifies.
     */
    private static final Object LOCK = new Object();
    private static boolean idle = true;

    /**
     * Status 3 is written for rows passed to `syncSavings`.
     */
    private static boolean markSynced(Context context, LinkedList<Integer> removedIds) {
        return updateStatusByIds(
                context,
                FuiProvider.frequencyUri,
                removedIds,
                3);
    }

    /**
     * Status 2 is written for rows passed to `failSavings`.
     */
    private static boolean markFailed(Context context, LinkedList<Integer> removedIds) {
        return updateStatusByIds(
                context,
                FuiProvider.frequencyUri,
                removedIds,
                2);
    }

    /**
     * Returns false for a null or empty list; otherwise returns true only if every insert
     * succeeded.
     */
    public static boolean saveSavings(Context context, List<Saving> savings) {
        if (savings == null || savings.isEmpty()) {
            return false;
        }
        boolean success = true;
        for (Saving saving : savings) {
            // `&=` does not short-circuit, so every saving is still inserted after an earlier
            // failure.
            success &= saveSaving(context, saving);
        }
        return success;
    }

    /**
     * New savings always start with status 0.
     */
    private static boolean saveSaving(Context context, Saving saving) {
        return insertSaving(
                context,
                saving,
                0);
    }

    /**
     * Produces one parenthesised group per stamp. For example, showIndex 1, text "A", id 5, false,
     * path size 10, factor 0.5 and short path "t" give "(1|A|5|false|10|0.5|t)".
     */
    private static String serializeStamps(Context context, SparseArray<SavingStamp> savingStamps) {
        if (savingStamps == null || savingStamps.size() < 1) {
            return "";
        }
        // build DB stamp string. eg: (showIndex|text|id|yangWen|pathSize|roundFactor|typeface)
        StringBuilder stampString = new StringBuilder();
        for (int i = 0; i < savingStamps.size(); i++) {
            SavingStamp stamp = savingStamps.valueAt(i);
            // Stamp details come from `PrefStore` keyed by the stamp's position; stamps with no
            // stored data are left out of the string.
            StampSerializable serializable = PrefStore.getStampData(context, stamp.position);
            if (serializable == null) {
                continue;
            }
            // stamp string
            stampString.append('(')
                    .append(stamp.showIndex)
                    .append('|')
                    .append(serializable.getText())
                    .append('|')
                    .append(serializable.getId())
                    .append('|')
                    .append(serializable.isYangWen())
                    .append('|')
                    .append(serializable.getPathSize())
                    .append('|')
                    .append(serializable.getRoundShapeFactor())
                    .append('|')
                    .append(PathTypeface.getShortPath(serializable.getTypefacePath()))
                    .append(')');
        }
        return stampString.toString();
    }

    private static boolean insertSaving(Context context, Saving saving, int status) {
        if (saving == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("bitmapShape", saving.bitmapShape);
        // `stampType` is always written as false and `stampScale` as 1.
        values.put("stampType", false);
        String stampString = serializeStamps(context, saving.savingStamps);
        values.put("stampText", stampString);
        values.put("stampScale", 1);
        values.put("label", saving.savingLabel.content);
        // A saving without a signature stores an empty string.
        values.put("signatureText", (saving.signature != null) ? saving.signature.signature_text : "");
        values.put("majorType", saving.savingFrame.name);
        values.put("subType", saving.savingFrame.subType);
        String backgroundColorLabel = getColorLabel(saving.savingBackground);
        values.put("backgroundColor", backgroundColorLabel);
        // The matte column holds the matte name when present, otherwise its color as a decimal
        // integer string.
        String matteColorLabel = TextUtils.isEmpty(saving.savingMatte.name) ? String.valueOf(saving.savingMatte.color) : saving.savingMatte.name;
        values.put("matteColor", matteColorLabel);
        // Only default or curve frame types store the frame color in decimal; all others store the
        // literal text "null".
        values.put("frameColor", (FrameItem.isDefaultOrCurve(saving.savingFrame.majorType)) ? String.valueOf(saving.savingFrame.color) : "null");
        values.put("cropped", saving.cropped);
        values.put("time", TimeUtils.nowTimestamp());
        values.put("status", status);
        Logger.log("JoeyFui", values.toString());
        boolean inserted = BatchUpdater.insertRow(context, FuiProvider.frequencyUri, values);
        return inserted;
    }

    /**
     * Returns the base name of `name` from `FileUtils.getBaseName` when it is set; otherwise
     * returns the color in lowercase hex, for example 0xFF112233 gives "ff112233".
     */
    public static String getColorLabel(IntString intString) {
        String name = intString.name;
        if (TextUtils.isEmpty(name)) {
            return Integer.toHexString(intString.color);
        } else {
            return FileUtils.getBaseName(name);
        }
    }

    /**
     * Order matters: the history entry and the idle signal happen before the status update, so
     * waiters wake even if the update matches no rows.
     */
    public static boolean syncSavings(Context context, LinkedList<Integer> removedIds) {
        recordPendingIds(context, removedIds);
        signalIdle();
        return markSynced(context, removedIds);
    }

    /**
     * Same sequence as `syncSavings`, but it writes status 2.
     */
    public static boolean failSavings(Context context, LinkedList<Integer> failedIds) {
        recordPendingIds(context, failedIds);
        signalIdle();
        return markFailed(context, failedIds);
    }

    /**
     * Records at most one history entry per `TimeUtils.currentYearMonth()` key. The entry has the
     * form key(count), where count is the list size, or -1 for a null list.
     */
    private static void recordPendingIds(Context context, LinkedList<Integer> failedIds) {
        final String historyKeys = PrefStore.getSavingFrequencyUploadHistoryKeys(context);
        final int pendingSize = (failedIds == null) ? -1 : failedIds.size();
        String toAdd = TimeUtils.currentYearMonth();
        // Any existing occurrence of the key in the history string suppresses a new entry, so
        // later calls in the same period leave the counts unchanged.
        if (historyKeys.contains(toAdd)) {
            return;
        }
        toAdd += "(" + pendingSize + ")";
        // Example: the history "K1(4)" and a new key "K2" with 5 ids give "K1(4),K2(5)"; an empty
        // history gives just "K2(5)".
        String newHistoryString = historyKeys + (!TextUtils.isEmpty(historyKeys) ? ("," + toAdd) : toAdd);
        PrefStore.setSavingFrequencyUploadHistoryKeys(context, newHistoryString);
    }

    /**
     * Always calls `notifyAll`, even when `idle` was already true, so any thread waiting on `LOCK`
     * is woken.
     */
    private static void signalIdle() {
        synchronized (LOCK) {
            if (!idle) {
                idle = true;
            }
            LOCK.notifyAll();
        }
    }
}
