/*
 * Stores several tagged values inside one EXIF text attribute of an image file and reads them
 * back. The attribute is ImageDescription on Android N and later and Model before that. Writers
 * open the file, rebuild the attribute with one segment replaced or appended, and save. Readers
 * locate a tag and return the text between it and the nearest following tag. copyExif copies a
 * fixed set of standard EXIF fields between two files and then writes a fresh Gen segment, plus a
 * Pro segment when a value is given.
 */
package com.privetra.fui.utils.bitmap;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.privetra.idgen.codec.ShortIdGenerator;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExifUtils {

    // The stored attribute is a run of segments, each a tag directly followed by its value.
    private static final String[] TAGS = new String[]{"Pro", "Gen", "Sta", "Ava"};

    /**
     * Returns true when any of the four tags appears anywhere in the text; null or empty returns
     * false.
     */
    public static boolean containsTag(String exifValue) {
        if (exifValue == null || exifValue.isEmpty()) {
            return false;
        }
        for (String tag : TAGS) {
            if (exifValue.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the smallest tag position greater than after, or -1 if there is none. Missing tags
     * give -1 and so never qualify, because after is a real index. Example: in "ProabcGen12",
     * nextTagIndex(0) is 6.
     */
    private static int nextTagIndex(int after, String value) {
        List<Integer> data = new ArrayList<>();
        for (String tag : TAGS) {
            data.add(value.indexOf(tag));
        }
        Integer[] array = data.toArray(new Integer[data.size()]);
        Arrays.sort(array);
        for (int a : array) {
            if (a > after) {
                return a;
            }
        }
        return -1;
    }

    /**
     * Returns true only when the attribute holds a Pro segment and neither Sta nor Ava. Gen is
     * allowed. Any exception, including an unreadable file, yields false.
     */
    public static boolean isPro(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            String key = getExifKey();
            ExifInterface ei = new ExifInterface(filePath);
            String aiS = ei.getAttribute(key);
            if (TextUtils.isEmpty(aiS)) {
                return false;
            }
            int index = aiS.indexOf("Pro");
            if (index < 0) {
                return false;
            }
            index = aiS.indexOf("Sta");
            if (index >= 0) {
                return false;
            }
            index = aiS.indexOf("Ava");
            if (index >= 0) {
                return false;
            }
        } catch (Exception e) {
            Logger.log("FrameStudio", "", e);
            return false;
        }
        return true;
    }

    public static String getProValue(String filePath) {
        return extractValue(filePath, "Pro");
    }

    /**
     * Results are distinguished by case: an empty attribute gives "", a missing tag gives null,
     * and an IOException gives null. Example: "ProabcGen12" with Pro yields "abc". With no later
     * tag, the rest of the string is returned.
     */
    private static String extractValue(String filePath, String TAG) {
        try {
            String key = getExifKey();
            ExifInterface ei = new ExifInterface(filePath);
            String aiS = ei.getAttribute(key);
            Logger.log("FrameStudio", "raw:%s", aiS);
            if (TextUtils.isEmpty(aiS)) {
                return "";
            }
            int index = aiS.indexOf(TAG);
            if (index < 0) {
                return null;
            }
            int index2 = nextTagIndex(index, aiS);
            if (index2 < 0) {
                return aiS.substring(index + TAG.length());
            }
            return aiS.substring(index + TAG.length(), index2);
        } catch (IOException e) {
            Logger.log("FrameStudio", "", e);
        }
        return null;
    }

    public static void setSta(String filePath, String sta) {
        writeTag(filePath, "Sta", sta);
    }

    public static void setAva(String filePath, String sta) {
        writeTag(filePath, "Ava", sta);
    }

    public static void setPro(String filePath, String sta) {
        writeTag(filePath, "Pro", sta);
    }

    /**
     * Replaces the Gen segment with a freshly generated id on every call, and replaces the Pro
     * segment only when pro is non-empty. Nothing is written when an IOException occurs; it is
     * only logged.
     */
    private static void writeEntry(ExifInterface ei, String pro/*may null*/) {
        try {
            String key = getExifKey();
            String aiS = ei.getAttribute(key);
            Logger.log("FrameStudio", "1:%s", aiS);
            aiS = replaceSegment(aiS, "Gen", generateId());
            Logger.log("FrameStudio", "2:%s", aiS);
            if (!TextUtils.isEmpty(pro)) {
                aiS = replaceSegment(aiS, "Pro", pro);
            }
            Logger.log("FrameStudio", "3:%s", aiS);
            ei.setAttribute(key, aiS);
            ei.saveAttributes();
        } catch (IOException e) {
            Logger.log("FrameStudio", "", e);
        }
    }

    /**
     * Reads, rewrites and saves the attribute in one pass. A failure is logged and not rethrown,
     * so callers cannot tell whether the write happened.
     */
    private static void writeTag(String filePath, String TAG, String pro) {
        try {
            String key = getExifKey();
            ExifInterface ei = new ExifInterface(filePath);
            String aiS = ei.getAttribute(key);
            Logger.log("FrameStudio", "aiSb:%s", aiS);
            aiS = replaceSegment(aiS, TAG, pro);
            Logger.log("FrameStudio", "aiSa:%s", aiS);
            ei.setAttribute(key, aiS);
            ei.saveAttributes();
        } catch (IOException e) {
            Logger.log("FrameStudio", "", e);
        }
    }

    private static String replaceSegment(String aiS, String tag, String value) {
        // An attribute holding none of the tags is discarded, so any unrelated text in it is
        // overwritten by the new segment.
        boolean standardFormat = containsTag(aiS);
        if (!standardFormat) {
            aiS = "";
        }
        String seg = tag + value;
        if (!TextUtils.isEmpty(aiS)) {
            int index = aiS.indexOf(tag);
            if (index < 0) {
                aiS = aiS + seg;
            } else {
                // This cuts out the old segment up to the next tag. Example: "ProaGenb" with Pro
                // and x becomes "Prox" + "Genb". A tag that is absent is appended at the end.
                int index2 = nextTagIndex(index, aiS);
                if (index2 > -1) {
                    aiS = aiS.substring(0, index) + seg + aiS.substring(index2);
                } else {
                    aiS = aiS.substring(0, index) + seg;
                }
            }
        } else {
            aiS = seg;
        }
        return aiS;
    }

    /**
     * If the generator throws, the stack text is reported and a random non-negative int is
     * returned as text instead.
     */
    private static final String generateId() {
        try {
            return ShortIdGenerator.generate();
        } catch (Throwable e) {
            String stack = e.toString();
            FuiLogger.reportCallStack(BaseApplication.getInstance(), stack);
            return String.valueOf(UiUtils.random.nextInt(Integer.MAX_VALUE));
        }
    }

    /**
     * Resolves the URI to a file path before copying. Returns false and logs on any exception, and
     * true otherwise.
     */
    static boolean copyExif(Context context, Uri uri, String tag, String value) {
        try {
            String path = FileUtils.getFileFromUri(context, uri).getAbsolutePath();
            copyExifTags(path, tag, value);
            return true;
        } catch (Exception e) {
            Logger.log("FrameStudio", String.valueOf(e));
            return false;
        }
    }

    private static void copyExifTags(String originPath, String destinationPath, String value)
        throws IOException {
        String[] attributes = new String[]{"FNumber", "DateTime", "ExposureTime", "Flash",
            "FocalLength", "GPSAltitude", "GPSAltitudeRef", "GPSDateStamp", "GPSLatitude",
            "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSProcessingMethod",
            "GPSTimeStamp", "ISOSpeedRatings", "Make", "Model", "WhiteBalance", "SubSecTime",
            "SubSecTimeDigitized", "SubSecTimeOriginal", "DateTimeDigitized", "ImageDescription",
            "ExifVersion", "Artist", "Copyright"};
        ExifInterface originExif = new ExifInterface(originPath);
        ExifInterface destinationExif = new ExifInterface(destinationPath);

        // Only attributes that are present in the origin are set, so missing fields leave the
        // destination's values unchanged.
        for (int i = 0; i < attributes.length; i++) {
            String value1 = originExif.getAttribute(attributes[i]);
            if (value1 != null)
                destinationExif.setAttribute(attributes[i], value1);
        }
        writeEntry(destinationExif, value);
    }

    /**
     * Readers and writers both call this, so the attribute used depends on the running device's
     * API level.
     */
    private static String getExifKey() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ExifInterface.TAG_IMAGE_DESCRIPTION;
        }
        return ExifInterface.TAG_MODEL;
    }

}
