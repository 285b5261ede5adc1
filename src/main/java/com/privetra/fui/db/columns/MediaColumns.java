package com.privetra.fui.db.columns;

/**
 * Columns of the "Media" table.
 */
public final class MediaColumns extends ColumnsBase{

    /**
     * Projection for media reads, which selects only the md5 column.
     */
    public static final String [] projection = new String[] {"md5"};

}
