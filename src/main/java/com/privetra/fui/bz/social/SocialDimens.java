/*
 * Pixel and integer sizes read from app resources once, when the interface is first initialized;
 * the corner value converts 4dp to whole pixels.
 */
package com.privetra.fui.bz.social;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;

public interface SocialDimens {
    int commentTextHeight = UiUtils.getDimenPixels(R.dimen.s_comment_text_h);
    int controlMargin = UiUtils.getDimenPixels(R.dimen.s_control_margin);
    int maxNameLength = BaseApplication.getInstance().getResources().getInteger(R.integer.max_name_length);
    int cornerDp = UiUtils.dpToPxInt(4);
}
