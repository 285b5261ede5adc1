/*
 * Source-only IntDef for the jump kinds NoticePanel reports on a click: web link, activity path,
 * or anything else.
 */
package com.privetra.fui.bz.welcome.message;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        NoticeJumpType.Http,
        NoticeJumpType.Activity,
        NoticeJumpType.Others
})
@Retention(RetentionPolicy.SOURCE)
public @interface NoticeJumpType {
    int Http = 1;
    int Activity = 2;
    int Others = 10;
}
