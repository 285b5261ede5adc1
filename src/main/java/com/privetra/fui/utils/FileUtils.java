/*
 * Static helpers for the app's file work: size formatting, MD5 digests, text and serialized-object
 * reads, stream, asset and content-URI copies, zip extraction, recursive deletion and
 * collision-free file naming. Most methods stand alone, but several lean on shared helpers:
 * closeQuietly ends nearly every stream, deleteRecursively backs renameAndDelete, and
 * createUniqueFile with its FileCreator backs createFileNamed and replaceSoleFileName. Both unzip
 * methods pass every entry path through checkEntryInside before writing, so a crafted entry stops
 * extraction with an IOException. saveBitmapToCache returns its file at once and writes it later
 * on a background scheduler.
 */
package com.privetra.fui.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds no state; every member is static, so calls from different threads share only the file
 * system.
 */
public class FileUtils {
    public static String formatFileSize(File file) {
        if (file == null) {
            return "0 B";
        }
        // A null file reports "0 B" instead of failing; otherwise the binary (1024-based) units
        // are used.
        return formatFileSize(file.length(), false);
    }

    public static String formatFileSize(long size) {
        return formatFileSize(size, false);
    }

    /**
     * The unit power is the floor of log(size)/log(unit); for example 1536 with unit 1024 gives
     * log 1, prefix "Ki" and "1.5 KiB", while 1048576 gives log 2 and "1.0 MiB". String.format
     * uses the default locale, so the decimal mark can differ between devices.
     */
    private static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        // Sizes below one unit skip the logarithm entirely, so log is at least 1 below and
        // charAt(log - 1) starts at 'K' or 'k'.
        if (size < ((long) unit)) {
            return size + " B";
        }
        int log = (int) (Math.log((double) size) / Math.log((double) unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(log - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", Double.valueOf(((double) size) / Math.pow((double) unit, (double) log)), prefix);
    }

    /**
     * Leaves the folder holding exactly one file named saveName: an empty folder gets a new empty
     * file, a single entry is renamed, and two or more entries cause the whole folder to be wiped
     * and recreated first.
     */
    public static boolean replaceSoleFileName(File file, String saveName) {
        // A missing folder is created; if that fails nothing else can succeed, so false is
        // returned.
        if (!file.exists() && !file.mkdirs()) {
            return false;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length < 1) {
            return createFileNamed(file, saveName);
        }
        if (listFiles.length <= 1) {
            File soleFile = listFiles[0];
            String name = soleFile.getName();
            // String.valueOf turns a null saveName into the text "null", so the comparison and
            // rename never see a null name.
            if (String.valueOf(saveName).equals(name)) {
                return true;
            }
            return soleFile.renameTo(new File(file, String.valueOf(saveName)));
        }
        // Wiping by rename-then-delete frees the original path at once, so mkdirs can recreate it
        // even if deleting the old content is slow or partial.
        renameAndDelete(file);
        file.mkdirs();
        // createFileNamed goes through createUniqueFile, but the folder is empty at this point, so
        // the plain name is taken.
        return createFileNamed(file, saveName);
    }

    public static void renameAndDelete(File file) {
        // The temp name sits beside the folder, so the rename stays within the same parent
        // directory; the timestamp keeps repeated calls from colliding.
        File tmpFile = new File(file.getAbsolutePath() + "_fui_tmp_" + System.currentTimeMillis());
        file.renameTo(tmpFile);
        // Deletion runs on the renamed copy; the original path is already free, and the delete
        // result is not reported to the caller.
        deleteRecursively(tmpFile);
    }

    /**
     * Returns true only if a file was created; when the plain name is taken the created file
     * carries a numbered name such as "name-2.ext" instead.
     */
    public static boolean createFileNamed(File dir, String name) {
        try {
            // FileCreator.DEFAULT rethrows an IOException without declaring it, which is why the
            // catch below has to test the exception type.
            return createUniqueFile(dir, name).exists();
        } catch (Exception e) {
            // only the file creator's IOException is logged here; anything else is rethrown
            if (!(e instanceof IOException)) {
                throw (RuntimeException) e;
            }
            Logger.error("FrameLog", e, "");
            return false;
        }
    }

    public static String getAppCacheDir() {
        // The result comes entirely from UiUtils' test configuration; nothing in this method
        // touches the file system.
        return UiUtils.getTestConfig().getPrpText();
    }

    public static boolean deleteUriFile(Context context, String uriString) {
        if (uriString == null) {
            return false;
        }
        File file = new File(Uri.parse(uriString).getPath());
        if (!file.exists() || !file.delete()) {
            return false;
        }
        // On a successful delete the return value is whatever the short vibration call reports,
        // not the delete result itself.
        return UiUtils.vibrateShort(context);
    }

    /**
     * Null or empty paths and paths to missing files yield null without touching the digest code.
     */
    public static String computeMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return computeMd5(file);
        }
        return null;
    }

    public static String computeMd5(File file) {
        String md5 = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The whole file is memory-mapped read-only and handed to the digest in one update, so
            // no manual read loop is needed.
            MappedByteBuffer map = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(map);
            // The signum of 1 makes BigInteger read the 16 digest bytes as a positive number
            // before converting them to hexadecimal.
            md5 = new BigInteger(1, instance.digest()).toString(16);
        } catch (Exception e) {
            // unreadable file: no digest
        } finally {
            closeQuietly(fileInputStream);
        }
        return md5;
    }

    /**
     * Errors come back as readable text instead of exceptions: "No File:" plus the path for a
     * missing file, "Read File Exception:" plus the exception otherwise.
     */
    public static String readFileText(File file) {
        try {
            if (!file.exists()) {
                return "No File:" + file;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String readLine = bufferedReader.readLine();
            StringBuilder stringBuilder = new StringBuilder();
            while (readLine != null) {
                stringBuilder.append(readLine);
                // Each line is re-joined with '\n', so "\r\n" endings become "\n" and the result
                // always ends with a newline when the file has any content.
                stringBuilder.append('\n');
                readLine = bufferedReader.readLine();
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            Logger.error("FrameLog", e, "");
            return "Read File Exception:" + e;
        }
    }

    /**
     * A file counts only if it exists and has at least one byte; directories report a length that
     * is not meaningful here.
     */
    public static boolean isNonEmptyFile(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    public static boolean isImageFile(File file) {
        if (file == null) {
            return false;
        }
        return isImagePath(file.getAbsolutePath());
    }

    /**
     * The type is guessed from the file name's extension through the platform's file-name map, not
     * from the bytes, so "x.png" holding text still qualifies if it is non-empty.
     */
    public static boolean isImagePath(String path) {
        return isNonEmptyFile(path) && AppUtils.startsWith(getMimeType(path), "image/");
    }

    public static String getMimeType(String path) {
        return URLConnection.getFileNameMap().getContentTypeFor(path);
    }

    public static boolean isNonEmptyFile(String path) {
        // The trim check rejects blank paths such as "   " that TextUtils.isEmpty lets through.
        return !TextUtils.isEmpty(path) && path.trim().length() > 0 && isNonEmptyFile(new File(path));
    }

    /**
     * fileName may contain subfolders, e.g. "fonts/a.ttf", which is why the parent of the combined
     * file is created rather than dir itself.
     */
    public static String saveStream(String dir, String fileName, InputStream inputStream) throws IOException {
        File file = new File(dir, fileName);
        File parent = new File(file.getParent());
        if (!parent.exists()) {
            parent.mkdirs();
        }
        Logger.debug("FrameLog", "Saving:%s", file);
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bufferedInputStream = new BufferedInputStream(inputStream);
            // Copies in 1 KB chunks, writing only the bytes each read returned.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
            bufferedOutputStream.flush();
        } finally {
            // Both streams are closed here, including the caller's inputStream through its
            // buffered wrapper, so callers must not reuse it afterwards.
            closeQuietly(bufferedOutputStream);
            closeQuietly(bufferedInputStream);
        }
        return file.getAbsolutePath();
    }

    /**
     * Creation failures are only logged, so the returned File may still not exist; callers that
     * need it must check exists().
     */
    public static File createFileIfMissing(String path) {
        File file = new File(path);
        if (!file.exists()) {
            new File(file.getParent()).mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.error("FrameLog", e, "");
            }
        }
        return file;
    }

    /**
     * Copies only the direct entries of one asset folder into targetDir; the first failing entry
     * stops the rest and is logged with the folder name.
     */
    public static void copyAssetsDir(Context context, String assetDir, String targetDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] list = assets.list(assetDir);
            if (list != null) {
                for (String name : list) {
                    InputStream inputStream = assets.open(assetDir + File.separator + name);
                    saveStream(targetDir, name, inputStream);
                    closeQuietly(inputStream);
                }
                Logger.debug("FrameLog", "Cp:%d files", Integer.valueOf(list.length));
            }
        } catch (Exception e) {
            Logger.error("FrameLog", e, assetDir);
        }
    }

    /**
     * Recursive counterpart of copyAssetsDir: the asset tree under assetPath is rebuilt under
     * targetDir with the same relative paths. Trailing separators are stripped so the joins below
     * never produce a doubled separator, and "/" or an empty path means the asset root.
     */
    public static void copyAssetsTree(Context context, String assetPath, String targetDir) {
        if (!TextUtils.isEmpty(targetDir)) {
            if (targetDir.endsWith(File.separator)) {
                targetDir = targetDir.substring(0, targetDir.length() - 1);
            }
            if (TextUtils.isEmpty(assetPath) || assetPath.equals(File.separator)) {
                assetPath = "";
            } else if (assetPath.endsWith(File.separator)) {
                assetPath = assetPath.substring(0, assetPath.length() - 1);
            }
            AssetManager assets = context.getAssets();
            try {
                String[] list = assets.list(assetPath);
                // AssetManager.list returns an empty array for a plain file, so a non-empty list
                // means assetPath is a folder.
                if (list.length > 0) {
                    for (String path : list) {
                        if (!TextUtils.isEmpty(assetPath)) {
                            path = assetPath + File.separator + path;
                        }
                        String[] list2 = assets.list(path);
                        // An entry with no children is treated as a file and saved under its full
                        // relative path; one with children is descended into.
                        if (TextUtils.isEmpty(path) || list2.length <= 0) {
                            InputStream open = assets.open(path);
                            saveStream(targetDir, path, open);
                            closeQuietly(open);
                        } else {
                            copyAssetsTree(context, path, targetDir);
                        }
                    }
                    return;
                }
                // Reached when assetPath itself names a single file, so that one asset is copied
                // directly.
                InputStream open = assets.open(assetPath);
                saveStream(targetDir, assetPath, open);
                closeQuietly(open);
            } catch (Exception e) {
                Logger.error("FrameLog", e, assetPath);
            }
        }
    }

    /**
     * dir is joined to zipName and to every entry name without a separator, so it must end with
     * one, e.g. "/sdcard/x/" with "a.zip".
     */
    public static boolean unzipFile(String dir, String zipName) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(dir + zipName);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
        byte[] buffer = new byte[1024];
        while (true) {
            ZipEntry nextEntry = zipInputStream.getNextEntry();
            if (nextEntry == null) {
                break;
            }
            String entryPath = dir + nextEntry.getName();
            // Checked before anything is written, so an entry such as "../evil" stops the whole
            // extraction with an IOException.
            checkEntryInside(dir, entryPath);
            Logger.debug("FrameLog", "Un-zip In:" + entryPath);
            if (nextEntry.isDirectory()) {
                File file = new File(entryPath);
                file.mkdirs();
                continue;
            }
            // File entries are written without creating parent folders, so those folders must
            // already exist, for example from earlier directory entries in the archive.
            FileOutputStream fileOutputStream = new FileOutputStream(entryPath);
            while (true) {
                int read = zipInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            closeQuietly(fileOutputStream);
            // closeEntry moves the zip stream to the next entry's header before getNextEntry is
            // called again.
            zipInputStream.closeEntry();
        }
        closeQuietly(zipInputStream);
        closeQuietly(fileInputStream);
        return true;
    }

    //解压缩zip
    public static boolean unzipIntoParent(File zipFile) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(zipFile);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
        byte[] buffer = new byte[1024];
        String parentPath = zipFile.getParent() + File.separator;
        while (true) {
            ZipEntry nextEntry = zipInputStream.getNextEntry();
            if (nextEntry == null) {
                break;
            }
            String name = nextEntry.getName();
            if (nextEntry.isDirectory()) {
                checkEntryInside(parentPath, parentPath + name);
                File file = new File(parentPath + name);
                file.mkdirs();
                continue;
            }
            // drop the entry's top-level folder
            int indexOf = name.indexOf(File.separator);
            if (indexOf > -1) {
                // For example "pkg/lib/a.so" is written as "lib/a.so" in the zip's folder, and a
                // top-level "a.txt" keeps its name.
                name = name.substring(indexOf + 1);
            }
            checkEntryInside(parentPath, parentPath + name);
            // Unlike unzipFile, missing parent folders are created here because stripping the top
            // segment can target folders that no directory entry created.
            new File(parentPath + name).getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(parentPath + name);
            while (true) {
                int read = zipInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            Logger.debug("FrameLog", "Un-zip In:" + parentPath + name);
            closeQuietly(fileOutputStream);
            zipInputStream.closeEntry();
        }
        closeQuietly(zipInputStream);
        closeQuietly(fileInputStream);
        return true;
    }

    /**
     * Both paths are made canonical, resolving ".." and symbolic links, and the entry must lie
     * under the base. Example: base "/data/out/" becomes "/data/out/", entry "/data/out/../x"
     * resolves to "/data/x" and is rejected.
     */
    private static void checkEntryInside(String base, String entryPath) throws IOException {
        String basePath = new File(base.isEmpty() ? "." : base).getCanonicalPath();
        // The trailing separator is restored when the caller's base had one, so "/data/outside"
        // does not pass as lying under "/data/out".
        if ((base.isEmpty() || base.endsWith(File.separator)) && !basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String targetPath = new File(entryPath).getCanonicalPath();
        // The second test accepts an entry that resolves to the base folder itself, such as a
        // directory entry naming it.
        if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
            throw new IOException("Zip entry outside target folder: " + entryPath);
        }
    }

    /**
     * XOR with the same key is its own inverse, so running xorFileWithKey over an
     * already-processed file gives back the earlier bytes, which are then written to destPath. Any
     * read or write failure is surfaced as a RuntimeException.
     */
    public static void decryptFileTo(String srcPath, String destPath, byte[] key) {
        byte[] xorFileWithKey = xorFileWithKey(srcPath, key);
        if (xorFileWithKey == null) {
            // xorFileWithKey returns null only when reading failed.
            throw new RuntimeException("No bytes.");
        }
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(destPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing destination, so its old content is fully
            // replaced.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(xorFileWithKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    // XORs the first byte of every 2048-byte block with the next key byte, cycling through the key
    public static byte[] xorFileWithKey(String path, byte[] key) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            byte[] buffer = new byte[2048];
            int keyIndex = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The key index advances once per read call and wraps to 0; with a 3-byte key the
            // fourth block uses key[0] again.
            while (fileInputStream.read(buffer) != -1) {
                buffer[0] = (byte) (key[keyIndex] ^ buffer[0]);
                byteArrayOutputStream.write(buffer);
                int next = keyIndex + 1;
                if (next >= key.length) {
                    next = 0;
                }
                keyIndex = next;
            }
            // The whole result is held in memory, so memory use grows with the file size.
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    /**
     * File-based twin of createFileIfMissing(String); failures are only logged and nothing is
     * returned.
     */
    public static void createFileIfMissing(File file) {
        if (!file.exists()) {
            new File(file.getParent()).mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.error("FrameLog", e, "");
            }
        }
    }

    /**
     * File URIs map straight to their path; content URIs are resolved through the content
     * resolver's path column; any other scheme, or a null argument, gives null.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null || context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String[] projection = new String[]{"_data", "_display_name"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex;
                // For URIs under that one authority prefix the display-name column is read instead
                // of the data column.
                if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    columnIndex = cursor.getColumnIndex("_display_name");
                } else {
                    columnIndex = cursor.getColumnIndex("_data");
                }
                if (columnIndex != -1) {
                    String string = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(string)) {
                        return new File(string);
                    }
                }
            }
            // Reached when the query returns no row, the column is absent, or its value is empty.
            return null;
        } catch (IllegalArgumentException e) {
            // no usable path column: copy the content into a temp file
            return copyUriToTempFile(context, contentResolver, uri);
        } catch (SecurityException e) {
            // The provider refused access, so no file can be produced.
            return null;
        } finally {
            // Closed in every branch, including the early returns and the temp-copy fallback.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String createTempImagePath(Context context) throws IOException {
        // File.createTempFile adds a unique part between "image" and "tmp", so repeated calls
        // never overwrite each other inside the app cache folder.
        return File.createTempFile("image", "tmp", context.getCacheDir()).getAbsolutePath();
    }

    /**
     * Copies the content behind the URI byte for byte into a new cache file and returns it only
     * after the whole stream was copied; any IOException gives null.
     */
    private static File copyUriToTempFile(Context context, ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            FileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uri, "r").getFileDescriptor();
            fileInputStream = new FileInputStream(fileDescriptor);
            String tempPath = createTempImagePath(context);
            fileOutputStream = new FileOutputStream(tempPath);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read != -1) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    return new File(tempPath);
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Swallows every Throwable from close, so a failed close never hides the caller's own result
     * or exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; the result reports only
     * whether the top-level file or folder itself was removed.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    if (listFiles[i].isDirectory()) {
                        deleteRecursively(listFiles[i]);
                    } else {
                        listFiles[i].delete();
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * The cast to T is unchecked, so a wrong expected type surfaces as ClassCastException at the
     * caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readObjectFromAssets(Context context, String assetName) throws IOException, ClassNotFoundException {
        ObjectInputStream objectInputStream = null;
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            objectInputStream = new ObjectInputStream(inputStream);
            return (T) objectInputStream.readObject();
        } finally {
            // Closing the object stream also closes the asset stream it wraps.
            closeQuietly(objectInputStream);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T readObjectFromFile(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream objectInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fileInputStream);
            return (T) objectInputStream.readObject();
        } finally {
            closeQuietly(objectInputStream);
        }
    }

    /**
     * Returns the target file immediately; its PNG content is written later, so callers must not
     * expect the bytes to be present yet.
     */
    public static File saveBitmapToCache(Bitmap bitmap) {
        BaseApplication application = BaseApplication.getInstance();
        File file = UiUtils.createPngFile(application, UiUtils.getStampDir(application), "");
        saveBitmapAsync(application, file, bitmap);
        return file;
    }

    private static void saveBitmapAsync(Context context, File file, Bitmap bitmap) {
        // Compression runs on the computation scheduler and the follow-up on the main thread:
        // success triggers a media scan of the saved file, failure is handed to reportError.
        io.reactivex.Observable.fromCallable((Callable<File>) () -> saveBitmapPng(file, bitmap)).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<File>) savedFile -> {
            scanMediaFile(context, savedFile);
        }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
            reportError(throwable);
        });
    }

    private static File saveBitmapPng(File file, Bitmap bitmap) {
        BitmapUtils.saveLossless(file, Bitmap.CompressFormat.PNG, bitmap);
        return file;
    }

    private static void scanMediaFile(Context context, File file) {
        UiUtils.scanMediaFile(context, file);
    }

    private static void reportError(Throwable th) {
        UiUtils.logThrowable(th);
    }

    /**
     * Uses FileCreator.DEFAULT, whose IOException escapes undeclared even though this signature
     * also declares it.
     */
    public static File createUniqueFile(File dir, String name) throws IOException {
        return createUniqueFile(FileCreator.DEFAULT, dir, name);
    }

    // tries "name.ext", then "name-2.ext", "name-3.ext", ... until a new file could be created
    static File createUniqueFile(FileCreator fileCreator, File dir, String name) {
        File candidate = new File(dir, name);
        if (fileCreator.createNewFile(candidate)) {
            return candidate;
        }
        int lastIndexOf = name.lastIndexOf('.');
        String pattern = lastIndexOf != -1 ? name.substring(0, lastIndexOf) + "-%d" + name.substring(lastIndexOf) : name + "-%d";
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            File numbered = new File(dir, pattern.replace("%d", i + ""));
            if (fileCreator.createNewFile(numbered)) {
                return numbered;
            }
        }
        return null;
    }

    /**
     * Returns "" for a null or missing file, so callers cannot tell that case apart from a file
     * named only ".ext".
     */
    public static String getFileNameWithoutExtension(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        return stripExtension(file.getName());
    }

    /**
     * Only the last dot counts: "a.tar.gz" becomes "a.tar", and ".hidden" becomes "".
     */
    public static String stripExtension(String name) {
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf < 0) {
            return name;
        }
        return name.substring(0, lastIndexOf);
    }

    /**
     * Only trims when a separator exists and the last dot comes after it: "/a/b/photo.jpg" gives
     * "photo", while "photo.jpg" and "/a.b/c" come back unchanged.
     */
    public static String getBaseName(String path) {
        int lastIndexOf = path.lastIndexOf(File.separator);
        int dotIndex = path.lastIndexOf(".");
        if (lastIndexOf >= 0 && lastIndexOf < dotIndex) {
            try {
                path = path.substring(lastIndexOf + 1, dotIndex);
            } catch (Exception e) {
            }
        }
        return path;
    }

    /**
     * Compares file names without folders or extensions, so "/x/a.png" and "a.jpg" count as the
     * same; two nulls match, one null does not.
     */
    public static boolean isSamePath(String path, String otherPath) {
        if (path == null && otherPath == null) {
            return true;
        }
        if (path == null) {
            return false;
        }
        if (otherPath == null) {
            return false;
        }
        int lastIndexOf = path.lastIndexOf(File.separator);
        int otherLastIndexOf = otherPath.lastIndexOf(File.separator);
        // Moving past the separator keeps it out of the compared name; with no separator the whole
        // string is used.
        if (lastIndexOf < 0) {
            lastIndexOf = 0;
        } else {
            lastIndexOf++;
        }
        if (otherLastIndexOf < 0) {
            otherLastIndexOf = 0;
        } else {
            otherLastIndexOf++;
        }
        return stripExtension(path.substring(lastIndexOf)).equals(stripExtension(otherPath.substring(otherLastIndexOf)));
    }

    /**
     * Text before the last underscore, e.g. "img_2.png" gives "img"; without an underscore the
     * extension is stripped, so "img.png" also gives "img".
     */
    public static String getPrefixBeforeUnderscore(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf("_");
        if (lastIndexOf >= 0) {
            return name.substring(0, lastIndexOf);
        }
        return stripExtension(name);
    }

    /**
     * Abstraction over file creation so createUniqueFile's naming loop can run with a different
     * creator than the real file system.
     */
    interface FileCreator {
        FileCreator DEFAULT = file -> createIfAbsent(file);

        /**
         * Returns false for an existing file, which tells createUniqueFile to try the next
         * numbered name.
         */
        static boolean createIfAbsent(File file) {
            try {
                if (!file.exists()) {
                    return file.createNewFile();
                }
                return false;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        boolean createNewFile(File file);

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
