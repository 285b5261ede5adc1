/*
 * Appends text to the trace file in the app's files directory and cuts bytes from its head when it
 * grows past a limit. write re-resolves and creates the file whenever FileUtils.isNonEmptyFile
 * rejects the cached static reference, then appendToFile checks the size and appends. trim
 * rewrites the file without its first bytes.
 */
package com.privetra.fui.utils.loglib.crash;

import android.content.Context;

import com.privetra.fui.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogWriter {
    private static int MAX_FILE_SIZE = 1024 * 1024;
    /**
     * The size check uses this value, one sixteenth of MAX_FILE_SIZE, so the threshold is 65536.
     */
    private static int TRIM_SIZE = MAX_FILE_SIZE / 16;
    private static volatile File file;

    public static boolean write(Context context, String s) {
        if (!FileUtils.isNonEmptyFile(file)) {
            file = new File(TraceFile.getTracePath(context));
            FileUtils.createFileIfMissing(file);
        }
        return appendToFile(file, s);
    }

    private static boolean appendToFile(File file, String content) {
        // Example: a 65500-byte file plus a 100-character ASCII entry exceeds 65536, so the first
        // 100 bytes are dropped before appending.
        if (file.length() + content.length() > TRIM_SIZE) {
            trim(file, content.getBytes().length);
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            // IO errors come out as unchecked exceptions, so this method either returns true or
            // throws.
            throw new RuntimeException(e);
        } finally {
            FileUtils.closeQuietly(writer);
            FileUtils.closeQuietly((Closeable) null);
        }
        return true;
    }

    /**
     * Drops the first {@code size} bytes of the file, keeping the rest.
     */
    private static void trim(File file, int size) {
        RandomAccessFile readFile = null;
        BufferedWriter rewriteFile = null;
        try {
            readFile = new RandomAccessFile(file, "rw");
            int storeSize = (int) file.length();
            // When the file is no longer than the amount to drop, nothing is rewritten; the file
            // is only marked for deletion when the VM exits.
            if (storeSize <= size) {
                file.deleteOnExit();
                return;
            }
            readFile.seek(size);
            byte[] bytes = new byte[storeSize - size];
            readFile.readFully(bytes);

            // Opening without append truncates the file before the kept tail is written back.
            rewriteFile = new BufferedWriter(new FileWriter(file, false));
            rewriteFile.write(new String(bytes));
            rewriteFile.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            FileUtils.closeQuietly(rewriteFile);
            FileUtils.closeQuietly(readFile);
        }
    }
}
