/*
 * Holds one balance-history row and turns its raw fields into display text. A row is either built
 * locally as demo data through the constructor or filled from the server's history response.
 * getName, getTime and getState read string resources through the application instance, so they
 * need it to be running. isReward splits rows at state 500, and the history screen uses the same
 * split when it assigns avatars.
 */
package com.privetra.fui.pay.history;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.ProductLabels;

import java.io.Serializable;

public class BalanceEntity implements Serializable {


    public String time;
    public String avatar;
    public String transactionID;
    public int productType;
    public int month;
    public int money;
    public int state;
    public String fuiID;

    /**
     * Only the constructor sets this to true. Rows created without running it, as Gson does for
     * the parsed history, keep false and get the formatted product label in getName.
     */
    private boolean isDemoData;

    /**
     * The avatar must be non-null, because its hash code becomes the transaction ID that a long
     * press copies.
     */
    public BalanceEntity(String time, String avatar, int productType, int month, int money, int state) {
        this.time = time;
        this.avatar = avatar;
        this.productType = productType;
        this.month = month;
        this.money = money;
        this.state = state;
        this.isDemoData = true;
        this.transactionID = String.valueOf(avatar.hashCode());
    }

    private String getString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    /**
     * The prefix is the received or paid text, chosen by isReward. Demo rows then append the raw
     * month number and other rows the ProductLabels text, each followed by its own suffix. For
     * example, state 510 picks the received prefix.
     */
    public String getName() {
        return getString(isReward(state) ? R.string.balance_name_rec : R.string.balance_name_pay) +
                (isDemoData ? month + getString(R.string.balance_pos_demo) :
                        (ProductLabels.formatLabel(month) + getString(R.string.balance_pos)));
    }

    public String getTime() {
        return TimeUtils.formatCompactTime(time);
    }

    /**
     * Several codes share one text, such as 40 to 42. Any code not listed, including 0, reads as
     * unknown.
     */
    public String getState() {
        String s;
        switch (state) {
            case 5:
                s = getString(R.string.state_pay_success);
                break;
            case 20:
                s = getString(R.string.state_unified_ok);
                break;
            case 40:
            case 41:
            case 42:
                s = getString(R.string.state_query_error);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                s = getString(R.string.state_unified_error);
                break;

            case 132:
            case 133:
            case 134:
            case 135:
                s = getString(R.string.state_notify_error);
                break;

            case 515:
                s = getString(R.string.state_reward_failed);
                break;
            case 520:
                s = getString(R.string.state_reward_invalid);
                break;
            case 510:
                s = getString(R.string.state_reward_ready);
                break;
            case 511:
                s = getString(R.string.state_reward_receive);
                break;
            default:
                s = getString(R.string.state_unknown);
                break;
        }
        return s;
    }

    @Override
    public String toString() {
        return "BalanceEntity{" +
                "time='" + time + '\'' +
                ", avatar='" + avatar + '\'' +
                ", transactionID='" + transactionID + '\'' +
                ", productType=" + productType +
                ", month=" + month +
                ", money=" + money +
                ", state=" + state +
                '}';
    }

    /**
     * States of 500 and up count as rewards, so 510, 511, 515 and 520 are rewards while 5 to 135
     * are payments.
     */
    static boolean isReward(int state) {
        return state >= 500;
    }
}
