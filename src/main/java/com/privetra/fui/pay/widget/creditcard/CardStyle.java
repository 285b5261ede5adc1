/*
 * Picks the card's drawable resources from its number. The character code of the last character
 * selects a logo, an outline background and a matched chip pair by modulo, so the same number
 * always gets the same look. CreditCardView applies the result through the getters.
 */
package com.privetra.fui.pay.widget.creditcard;

import com.privetra.fui.R;

public class CardStyle {

    private static final int[] cardBackgrounds = {
            R.drawable.card_bg_brown,
            R.drawable.card_bg_green,
            R.drawable.card_bg_pink,
            R.drawable.card_bg_default,
            R.drawable.card_bg_purple,
            R.drawable.card_bg_blue,
    };

    private int chipRes;
    private int chipInnerRes;
    private int logoRes;
    private int outlineRes;

    public int getOutlineRes() {
        return outlineRes;
    }

    public void setOutlineRes(int outlineRes) {
        this.outlineRes = outlineRes;
    }

    public int getChipRes() {
        return chipRes;
    }

    public void setChipRes(int res) {
        this.chipRes = res;
    }

    public int getChipInnerRes() {
        return chipInnerRes;
    }

    public void setChipInnerRes(int res) {
        this.chipInnerRes = res;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public void setLogoRes(int logoRes) {
        this.logoRes = logoRes;
    }

    static CardStyle fromCardNumber(String cardNumber) {
        CardStyle style = new CardStyle();
        // Stays 0 when the number is empty or null, because the caught exception skips the
        // assignment; code 0 picks the first entry of every array.
        char lastDigit = 0;
        try {
            lastDigit = cardNumber.charAt(cardNumber.length() - 1);
        } catch (Exception e) {
            // do nothing
        }

        // The third slot is the platform's transparent color. Example: a last character of '7'
        // (code 55) picks logo 55 % 3 = 1 and background 55 % 6 = 1, the green one.
        int[] cardLogos = {
                R.drawable.card_logo_visa,
                R.drawable.card_logo_master,
                android.R.color.transparent,
        };

        // select a logo
        int logoRes = cardLogos[(int) (lastDigit) % cardLogos.length];

        // select a background
        int bgRes = cardBackgrounds[(int) (lastDigit) % cardBackgrounds.length];


        int[] chips = {
                R.drawable.card_chip,
                R.drawable.card_chip_yellow,
        };
        int[] chipInners = {
                R.drawable.card_chip_inner,
                R.drawable.card_chip_yellow_inner,
        };
        // The chip and its inner drawable share one index, so the pair always matches; '7' gives
        // 55 % 2 = 1, the yellow pair.
        int chipIndex = (int) (lastDigit) % 2;

        // assign the selected resources
        style.setLogoRes(logoRes);
        style.setOutlineRes(bgRes);
        style.setChipRes(chips[chipIndex]);
        style.setChipInnerRes(chipInners[chipIndex]);

        return style;
    }

}
