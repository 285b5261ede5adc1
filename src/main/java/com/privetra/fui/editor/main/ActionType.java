/*
 * Integer action codes that lint checks through IntDef; with source retention nothing is enforced
 * at runtime.
 */
package com.privetra.fui.editor.main;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        ActionType.Open,
        ActionType.Save,
        ActionType.Share,
        ActionType.Gallery,
        ActionType.CameraOk, ActionType.CameraToggle
})
@Retention(RetentionPolicy.SOURCE)
public @interface ActionType {
    // UNKNOWN is left out of the IntDef list, so lint flags it where ActionType is required.
    int UNKNOWN = -1;
    int Save = 1;

    @Deprecated
    int Share = 2;

    @Deprecated
    int Gallery = 3;
    int Open = 6;

    int CameraOk = 11;

    int CameraToggle = 12;
}
