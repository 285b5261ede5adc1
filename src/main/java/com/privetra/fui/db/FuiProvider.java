/*
 * Exposes the three tables of common.db to other components through content URIs, each reachable
 * as a whole collection or as one row by numeric id. A static UriMatcher turns each incoming URI
 * into one of six codes. Every operation switches on that code to choose the table, the row filter
 * and, for queries, the projection map that limits which columns may be requested. The single
 * DatabaseHelper is built in onCreate and opened lazily by each operation. Insert, delete and
 * update notify observers of the touched URI after writing, and query registers its cursor on its
 * URI so those notices reach it. A call entry point returns a count of feedback rows by status.
 */
package com.privetra.fui.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.privetra.fui.utils.loglib.Logger;

import java.util.Arrays;

/**
 * Content provider over common.db that exposes the Feedback, SavingFrequency and Media tables
 * under the authority com.privetra.fui.authorities.
 */
public class FuiProvider extends ContentProvider {

	/**
	 * Clients use these to address each table as a whole. Appending a row id, as insert does,
	 * gives the single-row form.
	 */
	public static final Uri feedbackUri = Uri.parse("content://com.privetra.fui.authorities/feedback");
	public static final Uri frequencyUri = Uri.parse("content://com.privetra.fui.authorities/frequency");
    public static final Uri mediaUri = Uri.parse("content://com.privetra.fui.authorities/media");

    /**
     * These are the codes returned by uriMatcher: odd values mean a whole table, even values mean
     * one row of it.
     */
    private static final int FEEDBACK_ITEMS = 1;
	private static final int FEEDBACK_ITEM = 2;
    private static final int FREQUENCY_ITEMS = 3;
    private static final int FREQUENCY_ITEM = 4;
    private static final int MEDIA_ITEMS = 5;
    private static final int MEDIA_ITEM = 6;

    /**
     * Appended as a query parameter to the URI announced and returned after a feedback insert, so
     * that URI differs from a plain row URI by this tag and value.
     */
    private static final String DB_NOTIFY_NEED_SEND_FEEDBACK_TAG = "db_notify_need_send_feedback_tag";
    private static final String DB_NOTIFY_NEED_SEND_FEEDBACK_VALUE = "db_notify_need_send_feedback_value";


    private static final UriMatcher uriMatcher;
	/**
	 * Each map sends a requestable column name to itself. Query passes them to SQLiteQueryBuilder,
	 * so projection names absent from a map are rejected and a null projection selects every
	 * mapped column.
	 */
	private static final ArrayMap<String, String> feedbackProjectionMap;
	private static final ArrayMap<String, String> frequencyProjectionMap;
    private static final ArrayMap<String, String> mediaProjectionMap;

	private DatabaseHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.privetra.fui.authorities", "feedback", FEEDBACK_ITEMS);
		// The # wildcard matches only a numeric path segment, so the row id later read from path
		// segment 1 always consists of digits when it is joined into an _id clause.
		uriMatcher.addURI("com.privetra.fui.authorities", "feedback/#", FEEDBACK_ITEM);
		uriMatcher.addURI("com.privetra.fui.authorities", "frequency", FREQUENCY_ITEMS);
		uriMatcher.addURI("com.privetra.fui.authorities", "frequency/#", FREQUENCY_ITEM);
		uriMatcher.addURI("com.privetra.fui.authorities", "media/#", MEDIA_ITEM);
        uriMatcher.addURI("com.privetra.fui.authorities", "media", MEDIA_ITEMS);

        // Create a projection map used to select columns from the database
		feedbackProjectionMap = new ArrayMap<>();
		feedbackProjectionMap.put("_id", "_id");
		feedbackProjectionMap.put("body", "body");
		feedbackProjectionMap.put("time", "time");
		feedbackProjectionMap.put("type", "type");
		feedbackProjectionMap.put("status", "status");

		frequencyProjectionMap = new ArrayMap<>();
		frequencyProjectionMap.put("_id", "_id");
		frequencyProjectionMap.put("bitmapShape", "bitmapShape");
		frequencyProjectionMap.put("majorType", "majorType");
		frequencyProjectionMap.put("subType", "subType");
		frequencyProjectionMap.put("backgroundColor", "backgroundColor");
		frequencyProjectionMap.put("matteColor", "matteColor");
		frequencyProjectionMap.put("frameColor", "frameColor");
		frequencyProjectionMap.put("cropped", "cropped");
		frequencyProjectionMap.put("stampText", "stampText");
		frequencyProjectionMap.put("stampScale", "stampScale");
		frequencyProjectionMap.put("label", "label");
		frequencyProjectionMap.put("stampType", "stampType");
		frequencyProjectionMap.put("time", "time");
		frequencyProjectionMap.put("status", "status");
		frequencyProjectionMap.put("signatureText", "signatureText");

        mediaProjectionMap = new ArrayMap<>();
        mediaProjectionMap.put("_id", "_id");
        mediaProjectionMap.put("time", "time");
        mediaProjectionMap.put("md5", "md5");
        mediaProjectionMap.put("status", "status");
        mediaProjectionMap.put("type", "type");
        mediaProjectionMap.put("size", "size");
        mediaProjectionMap.put("width", "width");
        mediaProjectionMap.put("height", "height");
        mediaProjectionMap.put("duration", "duration");
        mediaProjectionMap.put("frame", "frame");
        mediaProjectionMap.put("matte", "matte");
        mediaProjectionMap.put("background", "background");
        mediaProjectionMap.put("saving_size", "saving_size");
    }

	@Override
	public String getType(Uri uri) {
		// Returns dir types for collection URIs and item types for single-row URIs. Any URI the
		// matcher does not know throws instead of returning null.
		switch (uriMatcher.match(uri)) {
		case FEEDBACK_ITEMS:
			return "vnd.android.cursor.dir/vnd.fui.feedback";

		case FEEDBACK_ITEM:
			return "vnd.android.cursor.item/vnd.fui.feedback";

		case FREQUENCY_ITEMS:
			return "vnd.android.cursor.dir/vnd.fui.frequency";
		case FREQUENCY_ITEM:
			return "vnd.android.cursor.item/vnd.fui.frequency";

        case MEDIA_ITEMS:
            return "vnd.android.cursor.dir/vnd.fui.media";
        case MEDIA_ITEM:
            return "vnd.android.cursor.item/vnd.fui.media";

        default:
			throw new IllegalArgumentException("Unknown uri:" + uri);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper and opens no database file, so schema creation or upgrade happens
		// on the first operation that asks for a database.
		dbHelper = new DatabaseHelper(getContext(), null);
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Logger.debug("JoeyFui", "insert uri:%s, value:%s", uri, values);
		// Opening the database writable may run onCreate or onUpgrade first. Only the three
		// collection URIs accept inserts; a single-row URI falls to the default branch and throws.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId;
		switch (uriMatcher.match(uri)) {
            case FEEDBACK_ITEMS: {

                rowId = db.insert(DatabaseHelper.DATABASE_TABLE_FEEDBACK, null, values);

                // If the insert succeeded, the row ID exists.
                if (rowId > 0) {
                    Uri feedbackUri = ContentUris.withAppendedId(FuiProvider.feedbackUri, rowId);

                    feedbackUri = feedbackUri.buildUpon()
                            .appendQueryParameter(DB_NOTIFY_NEED_SEND_FEEDBACK_TAG, DB_NOTIFY_NEED_SEND_FEEDBACK_VALUE)
                            .build();

                    getContext().getContentResolver().notifyChange(feedbackUri, null);
                    return feedbackUri;
                }
                // A non-positive id, such as the -1 that SQLiteDatabase.insert returns when the
                // row cannot be written, breaks out here. The method then returns null without
                // sending any notification.
                break;
            }

			case FREQUENCY_ITEMS: {
				rowId = db.insert(DatabaseHelper.DATABASE_TABLE_FREQUENCY, null, values);

				// If the insert succeeded, the row ID exists.
				if (rowId > 0) {
					Uri frequencyUri = ContentUris.withAppendedId(FuiProvider.frequencyUri, rowId);
					getContext().getContentResolver().notifyChange(frequencyUri, null);
					return frequencyUri;
				}
				break;
			}

            case MEDIA_ITEMS: {
                rowId = db.insert(DatabaseHelper.DATABASE_TABLE_MEDIA, null, values);

                // If the insert succeeded, the row ID exists.
                if (rowId > 0) {
                    Uri mediaUri = ContentUris.withAppendedId(FuiProvider.mediaUri, rowId);
                    getContext().getContentResolver().notifyChange(mediaUri, null);
                    return mediaUri;
                }
                break;
            }

            default:
                throw new SQLException("Failed to insert row into " + uri);
		}

		// The insert didn't work.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count;
		// Only Feedback rows can be deleted. Any other URI throws before a change or notification
		// happens.
		switch (uriMatcher.match(uri)) {
		case FEEDBACK_ITEMS:
			count = db.delete(DatabaseHelper.DATABASE_TABLE_FEEDBACK, selection, selectionArgs);
			break;

		case FEEDBACK_ITEM:
			String rowId = uri.getPathSegments().get(1);
			// The id from the path becomes the whole where clause, so any selection passed in is
			// not applied to a single-row delete.
			count = db.delete(DatabaseHelper.DATABASE_TABLE_FEEDBACK, "_id=" + rowId, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Delete unsupported URI:" + uri);
		}

		// Notifies on the request URI even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Logger.debug("JoeyFui", "query uri:%s, projection：%s, selection:%s, selectionArgs:%s, sortOrder:%s",
				uri, Arrays.deepToString(projection), selection, Arrays.deepToString(selectionArgs), sortOrder);

		switch (uriMatcher.match(uri)) {
		case FEEDBACK_ITEMS:
			qb.setTables(DatabaseHelper.DATABASE_TABLE_FEEDBACK);
			qb.setProjectionMap(feedbackProjectionMap);
			break;

		case FEEDBACK_ITEM:
			String rowId = uri.getPathSegments().get(1);
			qb.setTables(DatabaseHelper.DATABASE_TABLE_FEEDBACK);
			qb.setProjectionMap(feedbackProjectionMap);
			// The query builder ANDs appendWhere with the caller's selection, so a single-row
			// query can still be narrowed further.
			qb.appendWhere("_id=" + rowId);
			break;

		case FREQUENCY_ITEMS:
			qb.setTables(DatabaseHelper.DATABASE_TABLE_FREQUENCY);
			qb.setProjectionMap(frequencyProjectionMap);
			break;

		case FREQUENCY_ITEM:
			rowId = uri.getPathSegments().get(1);
			qb.setTables(DatabaseHelper.DATABASE_TABLE_FREQUENCY);
			qb.setProjectionMap(frequencyProjectionMap);
			qb.appendWhere("_id=" + rowId);
			break;

        case MEDIA_ITEMS:
            qb.setTables(DatabaseHelper.DATABASE_TABLE_MEDIA);
            qb.setProjectionMap(mediaProjectionMap);
            break;

        case MEDIA_ITEM:
            rowId = uri.getPathSegments().get(1);
            qb.setTables(DatabaseHelper.DATABASE_TABLE_MEDIA);
            qb.setProjectionMap(mediaProjectionMap);
            qb.appendWhere("_id=" + rowId);
            break;

        default:
			throw new IllegalArgumentException();
		}

		// If no sort order is specified use the default
		String orderBy = TextUtils.isEmpty(sortOrder) ? "_id asc" : sortOrder;

		// Run the query
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, null);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		// Supports Feedback and SavingFrequency only; media URIs reach the default branch and
		// throw.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		String rowId;

		switch (uriMatcher.match(uri)) {
		case FEEDBACK_ITEMS:
			count = db.update(DatabaseHelper.DATABASE_TABLE_FEEDBACK, values, selection, selectionArgs);
			break;

		case FEEDBACK_ITEM:

			rowId = uri.getPathSegments().get(1);

			// Example: feedback/5 with selection "status=1" updates where "_id=5 and (status=1)".
			// The parentheses keep an OR inside the caller's selection from escaping the id
			// filter.
			count = db.update(
					DatabaseHelper.DATABASE_TABLE_FEEDBACK,
					values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(selection) ? " and (" + selection + ")" : ""), selectionArgs);

			break;

		case FREQUENCY_ITEMS:
			count = db.update(DatabaseHelper.DATABASE_TABLE_FREQUENCY, values, selection, selectionArgs);
			break;

		case FREQUENCY_ITEM:

			rowId = uri.getPathSegments().get(1);

			count = db.update(
					DatabaseHelper.DATABASE_TABLE_FREQUENCY,
					values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(selection) ? " and (" + selection + ")" : ""), selectionArgs);

			break;

		default:
			throw new IllegalArgumentException("Update unknown URI: " + uri);
		}

		// As in delete, observers of the request URI are notified whatever the count.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

    /**
     * Callers must pass the first name as the method to call, and the count comes back in the
     * Bundle under the second.
     */
    private static final String GET_UNSEND_AND_SEND_FAIL_ITEM_COUNT_KEY = "get_unsend_and_send_fail_item_count_key";
    private static final String GET_ITEM_COUNT_KEY = "get_item_count_key";

    @Override
    public Bundle call(final String method, final String arg, final Bundle extras) {
        // Any other method name throws, so this count is the only operation call offers. The arg
        // and extras parameters are not read.
        if (!GET_UNSEND_AND_SEND_FAIL_ITEM_COUNT_KEY.equals(method)) {
            throw new IllegalArgumentException("Error method call: " + method);
        }
        return getUnsendAndSendFailItemCount();
    }

    @Deprecated
    private Bundle getUnsendAndSendFailItemCount() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Counts the Feedback rows whose status is 0 or 3 in one aggregate query, so the cursor
        // holds a single row with a single column.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DatabaseHelper.DATABASE_TABLE_FEEDBACK +
                " WHERE status = 0" +
                " OR status = 3", null);
        // Stays 0 if the cursor has no first row.
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        Bundle result = new Bundle();
        result.putInt(GET_ITEM_COUNT_KEY, count);

        // The count is copied into the Bundle before close, so releasing the cursor here does not
        // affect the result.
        cursor.close();
        return result;
    }
}
