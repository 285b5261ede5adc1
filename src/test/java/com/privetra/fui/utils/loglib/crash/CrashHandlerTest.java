package com.privetra.fui.utils.loglib.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privetra.fui.utils.loglib.compare.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Before
    public void freshState() throws Exception {
        // PrefStore and LogWriter keep what the first Application gave them; each test has its own.
        for (Field f : new Field[]{PrefStore.class.getDeclaredField("instance"), LogWriter.class.getDeclaredField("file")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void anUncaughtCrashIsWrittenAndReportedOnce() {
        Context app = RuntimeEnvironment.getApplication();
        final int[] passedOn = {0};
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0]++);
        try {
            CrashHandler.getInstance().init(app);
            RuntimeException boom = new RuntimeException("boom at start");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            assertTrue(TraceFile.readTrace(app).contains("boom at start"));
            String reported = PrefStore.getReportedCrashes(app);
            assertFalse(reported.isEmpty());
            // The same crash again is not added to the reported list; both go to the old handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertEquals(reported, PrefStore.getReportedCrashes(app));
            assertEquals(2, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
