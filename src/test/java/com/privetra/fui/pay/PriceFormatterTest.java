package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceFormatterTest {

    @Test
    public void pricesInHundredthsShowOneDecimalAtMost() {
        assertEquals("0", PriceFormatter.formatPrice(9));
        assertEquals("12", PriceFormatter.formatPrice(1200));
        assertEquals("12.3", PriceFormatter.formatPrice(1234));
        assertEquals(150, PriceFormatter.discountPercent(150));
    }
}
