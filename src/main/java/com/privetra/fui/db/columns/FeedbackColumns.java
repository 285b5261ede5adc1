/*
 * Holds a projection of all five Feedback table columns, starting with _ID.
 */
package com.privetra.fui.db.columns;

public final class FeedbackColumns extends ColumnsBase {
	public static final String[] projection = new String[] { _ID, "time", "type", "status", "body" };
}
