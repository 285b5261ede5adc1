package com.privetra.fui.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.db.cache.FeedbackNotifier;
import com.privetra.fui.db.columns.FeedbackColumns;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedList;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuiProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues feedback(int status, String body) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        v.put("type", 6);
        v.put("body", body);
        v.put("time", "2026-12-14");
        return v;
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void feedbackRowsGoThroughTheResolver() {
        Uri first = resolver.insert(FuiProvider.feedbackUri, feedback(0, "slow start"));
        resolver.insert(FuiProvider.feedbackUri, feedback(1, "sent"));
        resolver.insert(FuiProvider.feedbackUri, feedback(3, "failed"));
        // The returned row uri carries the "needs sending" marker for observers.
        assertEquals("db_notify_need_send_feedback_value", first.getQueryParameter("db_notify_need_send_feedback_tag"));
        Uri row = ContentUris.withAppendedId(FuiProvider.feedbackUri, ContentUris.parseId(first));

        try (Cursor c = resolver.query(row, FeedbackColumns.projection, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("slow start", c.getString(c.getColumnIndex("body")));
        }
        // Unsent (0) and failed (3) rows are counted by the provider's call().
        assertEquals(2, resolver.call(FuiProvider.feedbackUri, "get_unsend_and_send_fail_item_count_key", null, null)
                .getInt("get_item_count_key"));

        ContentValues done = new ContentValues();
        done.put("status", 1);
        assertEquals(1, resolver.update(row, done, null, null));
        assertEquals(1, resolver.update(FuiProvider.feedbackUri, done, "status = ?", new String[]{"3"}));

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(2, count(FuiProvider.feedbackUri));
        assertEquals(2, resolver.delete(FuiProvider.feedbackUri, null, null));
        assertEquals(0, count(FuiProvider.feedbackUri));
    }

    @Test
    public void frequencyAndMediaRows() {
        ContentValues f = new ContentValues();
        for (String k : new String[]{"majorType", "bitmapShape", "stampText", "label", "signatureText", "backgroundColor", "time"}) {
            f.put(k, k);
        }
        f.put("stampType", false);
        f.put("cropped", true);
        f.put("status", 0);
        Uri freq = resolver.insert(FuiProvider.frequencyUri, f);
        ContentValues st = new ContentValues();
        st.put("status", 2);
        assertEquals(1, resolver.update(freq, st, null, null));
        try (Cursor c = resolver.query(FuiProvider.frequencyUri, new String[]{"status"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }

        ContentValues m = new ContentValues();
        for (String k : new String[]{"matte", "md5", "background", "frame", "saving_size", "time"}) {
            m.put(k, k);
        }
        Uri media = resolver.insert(FuiProvider.mediaUri, m);
        assertEquals("vnd.android.cursor.item/vnd.fui.media", resolver.getType(media));
        assertEquals(1, count(media));
        // Media rows are never updated and only feedback rows are deleted.
        try {
            resolver.update(media, st, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(freq, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void feedbackNotifierKeepsItsRowsInTheProvider() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(FeedbackNotifier.saveFeedback(app, "crop is slow", 6));
        int id;
        try (Cursor c = resolver.query(FuiProvider.feedbackUri, FeedbackColumns.projection, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(c.getColumnIndex("status")));
            id = c.getInt(0);
        }
        // A failed send marks the row 3 (still pending); a sent one is deleted.
        assertTrue(FeedbackNotifier.markDone(app, new LinkedList<>(Collections.singletonList(id))));
        try (Cursor c = resolver.query(ContentUris.withAppendedId(FuiProvider.feedbackUri, id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(c.getColumnIndex("status")));
        }
        assertTrue(FeedbackNotifier.deleteFeedback(app, new LinkedList<>(Collections.singletonList(id))));
        assertEquals(0, count(FuiProvider.feedbackUri));
    }

    @Test
    public void unknownUrisAreRefused() {
        Uri unknown = Uri.parse("content://com.privetra.fui.authorities/other");
        try {
            resolver.insert(unknown, new ContentValues());
            fail();
        } catch (SQLException expected) {
        }
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A row uri is not an insert target either.
        try {
            resolver.insert(ContentUris.withAppendedId(FuiProvider.mediaUri, 1), new ContentValues());
            fail();
        } catch (SQLException expected) {
        }
        assertFalse(resolver.getType(FuiProvider.frequencyUri).isEmpty());
    }

    @Test
    public void countingUnsentFeedbackLeavesAnOpenQueryReadable() {
        resolver.insert(FuiProvider.feedbackUri, feedback(0, "slow start"));
        try (Cursor c = resolver.query(FuiProvider.feedbackUri, null, null, null, null)) {
            resolver.call(FuiProvider.feedbackUri, "get_unsend_and_send_fail_item_count_key", null, null);
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aVersionOneDatabaseGetsEveryTable() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("common.db"), null);
        old.execSQL("create table Feedback (_id integer primary key autoincrement, status integer, type integer, body text not null, time text not null)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DatabaseHelper(app, null).getWritableDatabase();
        assertEquals(6, db.getVersion());
        db.execSQL("insert into Media (matte, md5, background, frame, saving_size, time) values ('m', 'd', 'b', 'f', 's', 't')");
        db.close();
    }
}
