/*
 * Maps server result codes to user feedback and reports whether the code was handled here.
 */
package com.privetra.fui.net.result;

import com.privetra.fui.R;
import com.privetra.fui.net.ui.TrialChecker;
import com.privetra.fui.utils.UiUtils;

public class ErrorCodeHandler {

    /**
     * Codes 50, 1200 and 2300 show a toast, and 51 runs the version-check dialog; these return
     * true. Any other code returns false and is left to the caller.
     */
    public static boolean handleErrorCode(int code) {
        switch (code) {
            case 50:
                UiUtils.showLongToastRes(R.string.version_deprecated);
                return true;
            case 51:
                TrialChecker.checkVersion();
                return true;
            case 1200:
                UiUtils.showShortToastRes(R.string.vip_not_login);
                return true;
            case 2300:
                UiUtils.showShortToastRes(R.string.invalid_text);
                return true;
            default:
                return false;
        }
    }
}
