/*
 * Builds an avatar URL from a random number between 1 and 24 inclusive, selecting one of 24
 * images.
 */
package com.privetra.fui.pay.history;

import java.util.Random;

public class RandomAvatar {


    public static String randomAvatarUrl() {
        Random r = new Random();
        int i = r.nextInt(24) + 1;
        return "https://avatar-cdn.example/avatar/master/" + i + ".jpg";
    }
}
