/*
 * Makes sure a fonts directory holds enough fonts. It counts either the in-memory TypefaceStore or
 * the files on disk against a minimum. loadFonts first hands the job to MailAttachmentDownloader,
 * whose completion callback rechecks readiness and falls back to downloadFonts if fonts are still
 * short. downloadFonts fetches an encrypted archive from the API's fonts URL, decrypts it to a
 * .zip, unzips it beside the download and imports each extracted file through TypefaceParser.
 * Failures of that direct download are logged and reported together with the current store size
 * and the earlier cause.
 */
package com.privetra.fui.loader;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceParser;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.net.ApiInterceptor;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.FileDownloader;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.report.MailAttachmentDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class FontLoader {
    /**
     * Threshold used by isFontsReady for both the store size and the on-disk file count; with 7,
     * six fonts in memory plus six files on disk still count as not ready, because the two counts
     * are never added.
     */
    private static int minFontCount = 7;


    private static boolean isFontsReady(Context context) {
        File file = UiUtils.getFontsDir(context);
        // Either source alone is enough: 7 fonts in TypefaceStore pass even when the directory
        // does not exist. listFiles is null-checked because it returns null for a missing or
        // unreadable directory.
        if ((TypefaceStore.size() >= minFontCount)
                || (file.exists() && (file.listFiles() != null) && (file.listFiles().length >= minFontCount))) {
            File[] listed = file.listFiles();
            Logger.debug("FrameApp", "Loaded, fonts count:%d", listed == null ? 0 : listed.length);
            return true;
        }
        return false;
    }

    public static void loadFonts(Context context, ShareTextConfig config) {
        if (!isFontsReady(context)) {
            File file = UiUtils.getFontsDir(context);
            // the callback falls back to a direct download if the fonts are still missing
            MailAttachmentDownloader.download(context, config, file,
                    e -> retryDownload(context, file, config, e));
        }
    }

    /**
     * Readiness is checked again because the store or the directory may have been filled in the
     * meantime; the throwable from the first attempt is passed on so a later failure report can
     * include it.
     */
    private static void retryDownload(Context context, File file, ShareTextConfig config, Throwable e) {
        if (!isFontsReady(context)) {
            downloadFonts(context, file, config, e);
        }
    }

    private static void downloadFonts(Context context, File fontsDir, ShareTextConfig config, Throwable cause) {
        String fontUrl = ApiService.getInstance().getFontsUrl(context);
        // The result of hasQueryParam on the URL is passed to the builder, and the returned string
        // is appended to the URL as-is.
        String query = ApiInterceptor.buildCommonParamQuery(ApiInterceptor.hasQueryParam(fontUrl));
        fontUrl = fontUrl + query;
        FileDownloader.getInstance().download(fontUrl, fontsDir.getAbsolutePath(), new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file, long timeCost) {
                if (file == null) return;
                try {
                    if (!file.exists()) return;
                    // Files under 100 bytes are ignored, and so is the whole result when fonts
                    // became ready while the download ran.
                    if (file.length() < 100) return;
                    if (isFontsReady(context)) return;
                    String encryptedPath = file.getAbsolutePath();
                    String zipPath = encryptedPath + ".zip";
                    // The key is the bytes of the config's getFkText string in the platform
                    // default charset; the decrypted output goes to a sibling path with .zip
                    // appended.
                    FileUtils.decryptFileTo(encryptedPath, zipPath, config.getFkText().getBytes());
                    File f = new File(zipPath);
                    FileUtils.unzipIntoParent(f);
                    String newPath = file.getParent();
                    // The zip and the encrypted download are both deleted before the directory is
                    // listed, so the scan below sees only unzipped entries plus whatever was
                    // already there.
                    f.delete();
                    file.delete();
                    File targetFile = new File(newPath);
                    File[] files = targetFile.listFiles();
                    Logger.debug("FrameApp", "%s", Arrays.asList(files));
                    if (files == null || files.length < 1) return;
                    for (File ff : files) {
                        if (!ff.isFile()) {
                            Logger.debug("FrameApp", "Not file:%s", ff);
                            continue;
                        }
                        FileInputStream fis = new FileInputStream(ff);
                        boolean good = TypefaceParser.importFile(context, fontsDir.getAbsolutePath(), ff.getName(), fis);
                        FileUtils.closeQuietly(fis);
                        // Only files that import successfully are deleted; files that fail stay in
                        // the directory, where they still count towards the on-disk total in
                        // isFontsReady.
                        if (good) ff.delete();
                    }
                } catch (Exception e1) {
                    // Any exception ends the import loop; files imported before it stay imported.
                    Logger.error("FrameApp", e1, "");
                }
            }

            @Override
            public void onFailure2(Exception e) {
                Logger.error("FrameApp", e, "");
                String tip = "Fs:" + TypefaceStore.size();
                FuiLogger.reportErrors(context, tip, e, cause);
            }
        });
    }
}
