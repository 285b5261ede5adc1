package com.privetra.fui.utils.loglib.compare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privetra.fui.utils.loglib.compare.UsageCounter.UsageKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsageCounterTest {

    @Test
    public void eachKeyAllowsItsNumberOfUses() {
        assertTrue(UsageCounter.tryConsumeNow(UsageKey.FrameBubbleHint));
        assertFalse(UsageCounter.tryConsumeNow(UsageKey.FrameBubbleHint));
        assertFalse(UsageCounter.hasRemaining(UsageKey.FrameBubbleHint));

        for (int i = 0; i < 3; i++) assertTrue(UsageCounter.tryConsume(UsageKey.WelcomeBtnText));
        assertFalse(UsageCounter.tryConsume(UsageKey.WelcomeBtnText));
        // Keys are counted apart, and isEnabled does not use one up.
        assertTrue(UsageCounter.isEnabled(UsageKey.CropBtnText));
        assertTrue(UsageCounter.hasRemaining(UsageKey.StatusTimeFresh));
    }
}
