/*
 * Request body with a user source and an invite code. Both are set once in the constructor, and
 * toString prints both values.
 */
package com.privetra.fui.net.entity.balance;

import java.io.Serializable;

public class BalanceParam implements Serializable {
    public String userSource;
    public String inviteCode;

    public BalanceParam(String userSource, String inviteCode) {
        this.userSource = userSource;
        this.inviteCode = inviteCode;
    }

    @Override
    public String toString() {
        return "BalanceParam{" +
                "userSource='" + userSource + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                '}';
    }
}
