/*
 * Defines the schema of the common.db SQLite database, with its Feedback, SavingFrequency and
 * Media tables, and creates or migrates that database when the platform helper opens it. A fresh
 * install runs onCreate, which builds all three tables directly at the current version 6. An
 * existing database with a lower stored version runs onUpgrade instead, which applies the column
 * additions and table creations for each version step it has not yet been through. Migration
 * statements go through execAll, so one step can run several statements in order. The public
 * table-name constants are shared with the content provider that reads and writes these tables.
 */
package com.privetra.fui.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privetra.fui.utils.loglib.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "common.db";
	/**
	 * Raising this number makes the platform call onUpgrade with the stored version on the next
	 * open, so each schema change needs both a bump here and a matching step in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 6;

	public static final String DATABASE_TABLE_FEEDBACK = "Feedback";
	/**
	 * The whole statement is joined from compile-time constants, so it is itself a constant.
	 * Because _id autoincrements, each inserted row gets a new positive id.
	 */
	private static final String DATABASE_TABLE_FEEDBACK_CREATION = "create table "
			+ DATABASE_TABLE_FEEDBACK
			+ " ("
			+ "_id"
			+ " integer primary key autoincrement, "
			+ "status" + " integer, " + "type" + " integer, "
			+ "body" + " text not null, "
			+ "time" + " text not null" + ");";

	public static final String DATABASE_TABLE_FREQUENCY = "SavingFrequency";
	private static final String DATABASE_TABLE_FREQUENCY_CREATION = "create table "
			+ DATABASE_TABLE_FREQUENCY
			+ " ("
			+ "_id"
			+ " integer primary key autoincrement, "
			+ "majorType" + " text not null, "
			+ "bitmapShape" + " text not null, "
			+ "stampText" + " text not null, "
			+ "stampScale" + " float, "
			+ "label" + " text not null, "
			+ "signatureText" + " text not null, "
			+ "stampType" + " bool not null, "
			+ "subType" + " integer, "
			+ "backgroundColor" + " text not null, "
			+ "matteColor" + " text, "
			+ "frameColor" + " text, "
			+ "cropped" + " bool not null, "
			+ "status" + " integer, "
            + "time" + " text not null" + ");";

    public static final String DATABASE_TABLE_MEDIA = "Media";
    private static final String DATABASE_TABLE_MEDIA_CREATION = new StringBuilder()
            .append("create table ")
            .append(DATABASE_TABLE_MEDIA)
            .append(" (").append("_id").append(" integer primary key autoincrement, ")
            .append("status").append(" integer, ")
            .append("size").append(" integer, ")
            .append("type").append(" integer, ")
            .append("width").append(" integer, ")
            .append("height").append(" integer, ")
            .append("duration").append(" integer, ")
            .append("matte").append(" text not null, ")
            .append("md5").append(" text not null, ")
            .append("background").append(" text not null, ")
            .append("frame").append(" text not null, ")
            .append("saving_size").append(" text not null, ")
            .append("time").append(" text not null")
            .append(");")
            .toString();


    /**
     * Passing null for factory makes cursors use the default implementation. The database file is
     * only opened, created or upgraded on the first getReadableDatabase or getWritableDatabase
     * call, not here.
     */
    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_TABLE_FEEDBACK_CREATION);
		db.execSQL(DATABASE_TABLE_FREQUENCY_CREATION);
        db.execSQL(DATABASE_TABLE_MEDIA_CREATION);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String upgradeContent = oldVersion + " onUpgrade to " + newVersion;
        // The steps cascade with no else, so an upgrade from version 2 runs every step from 3
        // through 5. Any SQLException is logged and rethrown, so the version stays and the steps
        // run again on the next open.
        try {
            if (oldVersion <= 1) {
                // Version 1 had no SavingFrequency table, and this statement already creates every
                // column, so the ALTER steps below are only for versions 2 to 4.
                db.execSQL(DATABASE_TABLE_FREQUENCY_CREATION);
            }

            if (1 < oldVersion && oldVersion <= 2) {
                execAll(db,
                        "ALTER TABLE " + DATABASE_TABLE_FREQUENCY + " ADD COLUMN " + "bitmapShape" + " TEXT DEFAULT 'unmark'",
                        "ALTER TABLE " + DATABASE_TABLE_FREQUENCY + " ADD COLUMN " + "stampText" + " TEXT DEFAULT 'unmark'",
                        "ALTER TABLE " + DATABASE_TABLE_FREQUENCY + " ADD COLUMN " + "stampType" + " BOOL DEFAULT 'unmark'"
                );
            }

            // Example: a stored version 3 skips the two blocks above. It adds signatureText here,
            // then label and stampScale in the next block, then creates Media.
            if (1 < oldVersion && oldVersion <= 3) {
                execAll(db, "ALTER TABLE " + DATABASE_TABLE_FREQUENCY + " ADD COLUMN " + "signatureText" + " TEXT DEFAULT 'unmark'");
            }

            if (1 < oldVersion && oldVersion <= 4) {
                execAll(db,
                        "ALTER TABLE " + DATABASE_TABLE_FREQUENCY + " ADD COLUMN " + "label" + " TEXT DEFAULT 'unmark'",
                        "ALTER TABLE " + DATABASE_TABLE_FREQUENCY + " ADD COLUMN " + "stampScale" + " FLOAT DEFAULT 'unmark'"
                );
            }

            // This condition has no lower bound, so version 1 also reaches it. Such a database
            // gets SavingFrequency from the first block and Media here, and every step in between
            // is skipped.
            if (oldVersion <= 5) {
                execAll(db, DATABASE_TABLE_MEDIA_CREATION);
            }
        } catch (SQLException e) {
            Logger.error("JoeyFui", e, "Upgrade db error:" + upgradeContent);
            throw e;
        }
    }

    /**
     * Runs the statements in argument order. The first failure throws out of the loop, leaves the
     * later statements unrun and hands the exception to the catch in onUpgrade. A null database or
     * a null array runs nothing.
     */
    private void execAll(SQLiteDatabase db, String... sqls) {
        if (db != null && sqls != null) {
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        }
    }
}
