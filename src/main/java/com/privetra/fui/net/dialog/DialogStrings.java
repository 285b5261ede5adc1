/*
 * Maps an integer dialog type to the string resources a dialog shows: its title, its body text and
 * its confirm label. DialogViews.bindDialog asks this class for all three for one type. The title
 * and message lookups throw a RuntimeException for any type they do not list, so a new type has to
 * be added to both chains. Three results are not fixed: the bodies for 7002 and 9999 are filled in
 * with live point and free-count values, and the confirm label for 9999 depends on the free count.
 */
package com.privetra.fui.net.dialog;

import android.content.Context;

import com.privetra.fui.R;
import com.privetra.fui.business.welcome.WelcomeFlows;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.product.ProductManager;

import java.util.Map;

public class DialogStrings {
    // Confirm
    public static int getOkMessageId(int dialogType, boolean forSyncCards) {
        // When forSyncCards is false, every type gets the common label, including types the
        // per-type table lists; only the true path looks at the table.
        if (forSyncCards) {
            return getOkMessageIdForCode(dialogType);
        }
        return R.string.ok_common;
    }

    /**
     * Types that are not listed here, such as 10000 and 10020, fall through to the common label
     * instead of throwing.
     */
    private static int getOkMessageIdForCode(int dialogType) {
        if (dialogType == 1000) {
            return R.string.ok_pay;
        }
        if (dialogType == 5000) {
            return R.string.ok_login;
        }
        if (dialogType == 7001
            || dialogType == 7002) {
            return R.string.ok_coupon_use;
        }
        if (dialogType == 7000) {
            return R.string.ok_coupon_send;
        }
        if (dialogType == 9999) {
            // A free count of zero or below picks one label, and any positive count, for example
            // 3, picks the other.
            if (WelcomeFlows.getFreeCount() <= 0) {
                return R.string.ok_batch_pay;
            }
            return R.string.ok_batch_trial;
        }
        return R.string.ok_common;
    }

    /**
     * Every branch returns a resource, so the only way out without a title is the throw at the
     * end.
     */
    public static int getDialogTitleId(int dialogType) {
        if (dialogType == 9999) {
            return R.string.setting_t_dialog_title_batch_entry;
        }
        if (dialogType == 10000) {
            return R.string.setting_t_dialog_title_hint;
        }
        if (dialogType == 5000) {
            return R.string.setting_t_dialog_title_login;
        }
        if (dialogType == 1000) {
            return R.string.setting_t_dialog_title_donate;
        }
        if (dialogType == 6000) {
            return R.string.setting_t_dialog_title_pay;
        }
        if (dialogType == 10020) {
            return R.string.setting_t_dialog_title_saving;
        }
        if (dialogType == 3000) {
            return R.string.setting_t_dialog_title_label;
        }
        if (dialogType == 4000) {
            return R.string.feedback_t_dialog_title_error;
        }
        if (dialogType == 7001) {
            return R.string.setting_t_dialog_title_coupon_use;
        }
        if (dialogType == 10010) {
            return R.string.vip_title_g;
        }
        if (dialogType == 10011) {
            return R.string.vip_title_d;
        }
        if (dialogType == 7000) {
            return R.string.setting_t_dialog_title_coupon_ask;
        }
        if (dialogType == 7002) {
            return R.string.setting_t_dialog_title_point_exchange;
        }
        // Reached for any type missing from the chain above, so callers may only pass types listed
        // here.
        throw new RuntimeException("Unknown dialogType in getting title.");
    }

    public static String getDialogContent(Context context, int dialogType) {
        // Type 10020 returns an empty string before getDialogMessageId runs, because that lookup
        // has no entry for 10020 and would throw.
        if (dialogType == 10020) {
            return "";
        }
        if (dialogType == 7002) {
            long points = PointManager.getInstance().getPointAll(context);
            // The message resource must take four format arguments in this order: the total
            // points, the constants 4 and 5, and the exchange count.
            return String.format(
                context.getString(getDialogMessageId(dialogType)),
                points, 4, 5, getExchangeCount(context));
        }
        if (dialogType == 9999) {
            // The single format argument is the current free count from WelcomeFlows.
            int count = WelcomeFlows.getFreeCount();
            return String.format(
                context.getString(getDialogMessageId(dialogType)), count);
        }
        return context.getString(getDialogMessageId(dialogType));
    }

    /**
     * Divides the one-month points by a per-30-days figure made from earn rules 1 and 2, with rule
     * 2 counted four times. Example: monthPoints 300 and rules {1:10, 2:5} give 10 + 5*4 = 30, and
     * the result is 10. It returns 1 when the month points are below 1 or when no rule map is
     * available.
     */
    private static long getExchangeCount(Context context) {
        long monthPoints = ProductManager.getInstance().getOneMonthPoints();
        if (monthPoints < 1) {
            return 1;
        }
        Map<Integer, Integer> rules = PointManager.getInstance().getEarnRuler(context);
        if (rules == null) {
            return 1;
        }
        long every30Days = rules.get(1)
            + rules.get(2) * 4;
        // This is long division and truncates: 310 points over 30 also gives 10.
        return monthPoints / every30Days;
    }

    private static int getDialogMessageId(int dialogType) {
        if (dialogType == 9999) {
            return R.string.setting_t_dialog_message_batch_entry;
        }
        if (dialogType == 10000) {
            return R.string.setting_t_dialog_message_batch_save;
        }
        if (dialogType == 1000) {
            return R.string.setting_t_dialog_message_donate;
        }
        if (dialogType == 5000) {
            return R.string.setting_t_dialog_product_login;
        }
        if (dialogType == 6000) {
            return R.string.setting_t_dialog_product_pay;
        }
        if (dialogType == 3000) {
            return R.string.setting_t_dialog_message_label;
        }
        if (dialogType == 4000) {
            return R.string.setting_t_dialog_message_feedback;
        }
        if (dialogType == 7001) {
            return R.string.setting_t_dialog_message_coupon_use;
        }
        if (dialogType == 7000) {
            return R.string.setting_t_dialog_message_coupon_ask;
        }
        if (dialogType == 10010) {
            return R.string.vip_gold_privilege;
        }
        if (dialogType == 10011) {
            return R.string.vip_diamond_privilege;
        }
        if (dialogType == 7002) {
            return R.string.setting_t_dialog_message_point_exchange;
        }
        // Type 10020 has no entry here; getDialogContent returns before it reaches this method for
        // that type.
        throw new RuntimeException("Unknown dialogType in getting content.");
    }
}
