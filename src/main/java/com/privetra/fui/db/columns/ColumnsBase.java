/*
 * Common parent for table column holders, giving them the _ID and _COUNT names from BaseColumns.
 */
package com.privetra.fui.db.columns;

import android.provider.BaseColumns;

public abstract class ColumnsBase implements BaseColumns{

}
