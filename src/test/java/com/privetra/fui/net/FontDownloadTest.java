package com.privetra.fui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privetra.fui.feature.stamp.edit.typeface.TypefaceParser;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FontDownloadTest {

    private static Object download(LocalServer server, File dir) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        FileDownloader.getInstance().download(server.url("/fui/fonts"), dir.getAbsolutePath(), new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file, long size) {
                result.complete(file);
            }

            @Override
            public void onFailure2(Exception e) {
                result.complete(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aDownloadedFontIsParsedAndStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = UiUtils.getFontsDir(app);
        dir.mkdirs();
        String name = "f_9_0.01_-0.05_3_testfont.ttf";
        LocalServer server = new LocalServer(200, "Content-Disposition: attachment; filename=" + name + "\r\n", "font bytes");
        File file = (File) download(server, dir);
        assertEquals(name, file.getName());

        try (FileInputStream in = new FileInputStream(file)) {
            assertTrue(TypefaceParser.importFile(app, dir.getAbsolutePath(), file.getName(), in));
        }
        // Saved under the last part of its name and kept in the store and in preferences.
        assertTrue(new File(dir, "testfont.ttf").exists());
        assertTrue(TypefaceStore.containsPath("testfont.ttf"));
        assertTrue(PrefStore.getTypefaceFonts(app).contains("testfont.ttf"));
    }

    @Test
    public void anErrorStatusIsAFailure() throws Exception {
        File dir = UiUtils.getFontsDir(RuntimeEnvironment.getApplication());
        LocalServer server = new LocalServer(404, "", "not found");
        assertTrue(download(server, dir) instanceof java.io.IOException);
    }

    @Test
    public void aNameLeavingTheFolderIsRefused() throws Exception {
        File dir = UiUtils.getFontsDir(RuntimeEnvironment.getApplication());
        LocalServer server = new LocalServer(200, "Content-Disposition: attachment; filename=../evil.ttf\r\n", "x");
        assertTrue(download(server, dir) instanceof java.io.IOException);
    }
}
