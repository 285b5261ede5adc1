package com.privetra.fui.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.net.ui.TrialChecker;
import com.privetra.fui.net.ui.TrialResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class TrialCheckerTest {
    private Activity activity;
    private final List<TrialResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aFewDaysLeftKeepTheTrialWithAHint() {
        TrialChecker.checkTrial(activity, 3).subscribe(results::add);
        assertTrue(results.get(0).active);
        assertTrue(results.get(0).hintNeeded);
    }

    @Test
    public void anExpiredCountKeepsTheTrialWithoutAHint() {
        TrialChecker.checkTrial(activity, -1).subscribe(results::add);
        assertTrue(results.get(0).active);
        assertFalse(results.get(0).hintNeeded);
    }
}
