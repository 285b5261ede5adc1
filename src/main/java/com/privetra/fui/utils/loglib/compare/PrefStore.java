/*
 * Keeps app settings, counters and small JSON blobs in one private SharedPreferences file, reached
 * through a lazily created singleton that every static method resolves from its Context before
 * reading or writing. Writes go through apply(), so the in-memory value changes at once and the
 * disk write is queued. Several entries are read-modify-write: the locked coupon list, the
 * feature-block map, the install-time map and the various counters are read, changed in memory,
 * then written back whole. Install-time entries use their sign as a flag, so initInstallTime must
 * run before setNegativeInstallTime if the stored timestamp should be kept.
 */
package com.privetra.fui.utils.loglib.compare;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.bz.bundle.util.RecentTapTimes;
import com.privetra.fui.bz.stamp.edit.StampSerializable;
import com.privetra.fui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrefStore {
    /**
     * Every key below shares the one file named by PREFS_NAME, so a new key must not equal any of
     * these literals, the keys built from KEY_STAMP_EDIT_DATA_PREFIX or KEY_PUBLISH_COUNT, or the
     * caller-chosen keys passed to saveCrashKey.
     */
    private static final String PREFS_NAME = "fui_crash";
    private static final String KEY_MARK_INITIAL_STARTED = "has_initial";
    private static final String KEY_CRASH_STACK_KEYS = "crash_stack_keys";
    private static final String KEY_CALL_MESSAGE_STACK_KEYS = "call_message_stack_keys";
    private static final String KEY_SAVING_FREQUENCY_UPLOAD_HISTORY_KEYS = "saving_frequency_upload_history_keys";
    private static final String KEY_VERSION_DEPRECATED = "version_deprecated";
    /**
     * Prefix only: the stamp methods append the slot index, so index 3 reads and writes
     * "stamp_data_pre_3", and each index is a separate entry.
     */
    private static final String KEY_STAMP_EDIT_DATA_PREFIX = "stamp_data_pre_";
    private static final String KEY_RESTORE_WITH_LAST_SAVING_CONFIG = "restore_with_last_saving_config";
    private static final String KEY_SAVING_WITH_CROP = "saving_with_crop";
    private static final String KEY_SAVING_FRAME_ONLY_CROP = "saving_frame_only_crop";
    private static final String KEY_LAST_SAVED_COLOR = "last_saved_color";
    private static final String KEY_SIGNATURE_COLOR_PROGRESS = "signature_color_progress";
    private static final String KEY_WORK_LABEL_KEY = "work_label_key";
    private static final String KEY_LABEL_ON_KEY = "label_on_key";
    private static final String KEY_HIGHLIGHT_PHOTO = "highlight_photo";
    private static final String KEY_SHADER_BACKGROUND = "shader_background";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";
    private static final String KEY_GALLERY_EXIT_PATH = "gallery_exit_path";
    private static final String KEY_LAST_TEMPERATURE = "last_temperature";
    private static final String KEY_TYPEFACE_FONTS = "typeface_fonts";
    private static final String KEY_SCENE_VERSION_CODE = "scene_version_code";
    private static final String KEY_LOCKED_COUPONS = "locked_coupons";
    private static final String KEY_HAS_CRASH_TRACKED = "has_crash_trace";
    private static final String KEY_ORDER_QQ = "qq_private";
    private static final String KEY_ORDER_WX = "wx_private";

    private static final String KEY_MESSAGE_CHECK_DAY = "message_check_day";
    private static final String KEY_LOGOUT_CHECK_HOUR = "logout_check_hour";
    private static final String KEY_NOTICE_MESSAGE = "notice_message";

    private static final String KEY_COLOR_TYPE = "color_type";
    private static final String KEY_LAST_SELECTED_DIR = "last_selected_dir";
    private static final String KEY_QINIU_TOKEN = "qiniu_token";
    private static final String KEY_STATUS_ORDER = "status_order";
    private static final String KEY_LAST_STATUS_FETCH_CATEGORY = "status_fetch_category";

    private static final String KEY_LAST_FETCH_PROFILE = "last_fetch_profile";


    private static final String KEY_HAS_SET_PRIVATE_DIALOG = "has_set_private_dialog";
    private static final String KEY_PUBLISH_TIME = "publish_time";
    private static final String KEY_PUBLISH_DAY = "publish_day";

    /**
     * Prefix only: the publish-count methods append a day string, giving one counter per day; old
     * day counters stay stored until resetPublishCount removes them.
     */
    private static final String KEY_PUBLISH_COUNT = "publish_count_in_";

    private static final String KEY_FEATURE_BLOCKS = "feature_block";

    private static final String KEY_LORDER_POP_TIMES = "pray_dialog_pop_times";
    private static final String KEY_VERSION_INSTALL_TIMES = "version_install_times";

    private static final String KEY_LIKE_DIALOG_POP_TIMES = "like_count";
    private static final String KEY_FRAMING_DIALOG_POP_TIMES = "framing_count";

    private static final String KEY_MULTI_COLOR_DIRECTION = "multi_color_direction";
    /**
     * Created on first use by getInstance and then reused, so only the Context passed on that
     * first call is ever used to open the file.
     */
    private static PrefStore instance;
    private final SharedPreferences prefs;


    private PrefStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The null check runs once outside the lock for speed and again inside it, so two threads
     * racing on first use still build a single instance; later calls ignore their context
     * argument.
     */
    private static PrefStore getInstance(Context context) {
        if (null == instance) {
            synchronized (PrefStore.class) {
                if (null == instance) {
                    instance = new PrefStore(context);
                }
            }
        }
        return instance;
    }

    public static void markInitialized(Context context) {
        getInstance(context).prefs.edit().putBoolean(KEY_MARK_INITIAL_STARTED, true).apply();
    }

    public static boolean isTraceAvailable(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_HAS_CRASH_TRACKED, false);
    }

    public static void setTraceAvailable(Context context, boolean track) {
        getInstance(context).prefs.edit().putBoolean(KEY_HAS_CRASH_TRACKED, track).apply();
    }

    /**
     * Stores the comma-separated key list as given; getCrashStackKeyList later splits it, so
     * individual keys must not contain commas.
     */
    public static void saveReportedCrashes(Context context, String crashStackKeys) {
        getInstance(context).prefs.edit().putString(KEY_CRASH_STACK_KEYS, crashStackKeys).apply();
    }

    /**
     * A comma is appended before splitting so the last key is always followed by a separator; for
     * stored "a,b" the string becomes "a,b," and split returns ["a", "b"], since Java drops
     * trailing empty strings.
     */
    public static String[] getCrashStackKeyList(Context context) {
        return (getReportedCrashes(context) + ",").split(",");
    }

    public static void setCallMessageStackKeys(Context context, String callKeys) {
        getInstance(context).prefs.edit().putString(KEY_CALL_MESSAGE_STACK_KEYS, callKeys).apply();
    }

    public static String getCallMessageStackKeys(Context context) {
        return getInstance(context).prefs.getString(KEY_CALL_MESSAGE_STACK_KEYS, "");
    }


    public static String getReportedCrashes(Context context) {
        return getInstance(context).prefs.getString(KEY_CRASH_STACK_KEYS, "");
    }

    public static int getCountForKey(Context context, String key) {
        return getInstance(context).prefs.getInt(key, 0);
    }

    /**
     * Counts under the caller's key exactly as passed, starting from the default 0, so the first
     * call stores 1 and the third stores 3; because the key has no prefix it shares the namespace
     * of the fixed keys above.
     */
    public static void saveCrashKey(Context context, String key) {
        int value = getCountForKey(context, key);
        value++;
        getInstance(context).prefs.edit().putInt(key, value).apply();
    }

    /**
     * Removes the counter stored under each key named in the crash-stack list, but leaves the list
     * itself under KEY_CRASH_STACK_KEYS unchanged; each removal is committed with its own apply.
     */
    public static void clearCrashStackKeys(Context context) {
        String[] keyList = getCrashStackKeyList(context);
        for (String key : keyList) {
            getInstance(context).prefs.edit().remove(key).apply();
        }
    }

    public static String getSavingFrequencyUploadHistoryKeys(Context context) {
        return getInstance(context).prefs.getString(KEY_SAVING_FREQUENCY_UPLOAD_HISTORY_KEYS, "");
    }

    public static void setSavingFrequencyUploadHistoryKeys(Context context, String keys) {
        getInstance(context).prefs.edit().putString(KEY_SAVING_FREQUENCY_UPLOAD_HISTORY_KEYS, keys).apply();
    }

    public static String getLogoutCheckHour(Context context) {
        return getInstance(context).prefs.getString(KEY_LOGOUT_CHECK_HOUR, "");
    }

    public static void setLogoutCheckHour(Context context, String hour) {
        getInstance(context).prefs.edit().putString(KEY_LOGOUT_CHECK_HOUR, hour).apply();
    }


    public static void setVersionDeprecated(Context context, boolean deprecated) {
        getInstance(context).prefs.edit().putBoolean(KEY_VERSION_DEPRECATED, deprecated).apply();
    }

    public static boolean isVersionDeprecated(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_VERSION_DEPRECATED, false);
    }

    /**
     * A null stamp deletes the slot so a later getStampData has nothing to parse; otherwise the
     * object is written as Gson JSON under the index-specific key, replacing any earlier data
     * there.
     */
    public static void saveStampData(Context context, StampSerializable stampSerializable, int index) {
        SharedPreferences.Editor editor = getInstance(context).prefs.edit();
        String key = KEY_STAMP_EDIT_DATA_PREFIX + index;
        if (null == stampSerializable) {
            editor.remove(key).apply();
            return;
        }
        String data = new Gson().toJson(stampSerializable);
        editor.putString(key, data).apply();
    }

    /**
     * Parses the slot's JSON with Gson; when the slot was never written or was cleared, the
     * default is parsed and Gson yields null, so callers must handle a null stamp.
     */
    public static StampSerializable getStampData(Context context, int index) {
        String key = KEY_STAMP_EDIT_DATA_PREFIX + index;
        String data = getInstance(context).prefs.getString(key, "");
        return (new Gson()).fromJson(data, StampSerializable.class);
    }

    public static String getGalleryExitPath(Context context) {
        return getInstance(context).prefs.getString(KEY_GALLERY_EXIT_PATH, "");
    }

    public static void setGalleryExitPath(Context context, String path) {
        getInstance(context).prefs.edit().putString(KEY_GALLERY_EXIT_PATH, path).apply();
    }

    /**
     * Returns the same flag it stores so a caller can save and use the value in one expression;
     * the same pattern holds for the other boolean setters that return their argument.
     */
    public static boolean setRestoreWithLastSavingConfig(Context context, boolean restore) {
        getInstance(context).prefs.edit().putBoolean(KEY_RESTORE_WITH_LAST_SAVING_CONFIG, restore).apply();
        return restore;
    }

    public static boolean isRestoreWithLastSavingConfig(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_RESTORE_WITH_LAST_SAVING_CONFIG, false);
    }

    public static boolean setSavingWithCrop(Context context, boolean crop) {
        getInstance(context).prefs.edit().putBoolean(KEY_SAVING_WITH_CROP, crop).apply();
        return crop;
    }


    /**
     * Defaults to true, unlike the other saving flags in this class, so cropping is on until
     * setSavingWithCrop(false) has been called.
     */
    public static boolean isSavingWithCrop(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_SAVING_WITH_CROP, true);
    }

    public static boolean setSavingFrameOnlyCrop(Context context, boolean crop) {
        getInstance(context).prefs.edit().putBoolean(KEY_SAVING_FRAME_ONLY_CROP, crop).apply();
        return crop;
    }


    public static boolean isSavingFrameOnlyCrop(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_SAVING_FRAME_ONLY_CROP, false);
    }


    public static String getLastSavedColor(Context context) {
        return getInstance(context).prefs.getString(KEY_LAST_SAVED_COLOR, "");
    }

    /**
     * Null, empty or whitespace-only input removes the key so getLastSavedColor falls back to "";
     * any other value is stored untrimmed, so " red " keeps its spaces.
     */
    public static void setLastSavedColor(Context context, String color) {
        if (null == color || TextUtils.isEmpty(color.trim())) {
            getInstance(context).prefs.edit().remove(KEY_LAST_SAVED_COLOR).apply();
            return;
        }
        getInstance(context).prefs.edit().putString(KEY_LAST_SAVED_COLOR, color).apply();
    }

    /**
     * Returns 50 when nothing has been stored; setSignatureColorProgress writes any int without a
     * range check, so callers own the valid range.
     */
    public static int getSignatureColorProgress(Context context) {
        return getInstance(context).prefs.getInt(KEY_SIGNATURE_COLOR_PROGRESS, 50);
    }

    public static void setSignatureColorProgress(Context context, int progress) {
        getInstance(context).prefs.edit().putInt(KEY_SIGNATURE_COLOR_PROGRESS, progress).apply();
    }

    /**
     * Shared clear-or-store rule: "  " or null deletes the key so the getter returns its default,
     * while "x" is stored as is.
     */
    private static void putOrRemoveString(Context context, String key, String value) {
        if (null == value || TextUtils.isEmpty(value.trim())) {
            getInstance(context).prefs.edit().remove(key).apply();
            return;
        }
        getInstance(context).prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns this fixed literal whenever the key is missing; in the shown code only
     * getMessageCheckDay reads through it, so a cleared check day reads back as this literal
     * rather than "".
     */
    private static String getStringWithDefault(Context context, String key) {
        return getInstance(context).prefs.getString(key, "19870116");
    }


    public static boolean isLabelOnKey(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_LABEL_ON_KEY, true);
    }


    public static void setLabelOnKey(Context context, boolean labelOnKey) {
        getInstance(context).prefs.edit().putBoolean(KEY_LABEL_ON_KEY, labelOnKey).apply();
    }

    public static String getWorkLabelKey(Context context) {
        return getInstance(context).prefs.getString(KEY_WORK_LABEL_KEY, "");
    }

    /**
     * Returns true on both paths, so the result carries no success information; a blank key
     * removes the entry and getWorkLabelKey then returns "".
     */
    public static boolean setWorkLabelKey(Context context, String key) {
        if (null == key || TextUtils.isEmpty(key.trim())) {
            getInstance(context).prefs.edit().remove(KEY_WORK_LABEL_KEY).apply();
            return true;
        }
        getInstance(context).prefs.edit().putString(KEY_WORK_LABEL_KEY, key).apply();
        return true;
    }

    public static boolean isHighlightPhoto(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_HIGHLIGHT_PHOTO, false);
    }

    public static boolean setHighlightPhoto(Context context, boolean highlight) {
        getInstance(context).prefs.edit().putBoolean(KEY_HIGHLIGHT_PHOTO, highlight).apply();
        return highlight;
    }

    public static boolean isShaderBackground(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_SHADER_BACKGROUND, false);
    }

    public static boolean setShaderBackground(Context context, boolean shader) {
        getInstance(context).prefs.edit().putBoolean(KEY_SHADER_BACKGROUND, shader).apply();
        return shader;
    }

    /**
     * Falls back to 112 when nothing has been stored; the install-time methods below use the same
     * literal 112 as their map key.
     */
    public static int getLastVersionCode(Context context) {
        return getInstance(context).prefs.getInt(KEY_LAST_VERSION_CODE, 112);
    }

    public static void setLastVersionCode(Context context, int versionCode) {
        getInstance(context).prefs.edit().putInt(KEY_LAST_VERSION_CODE, versionCode).apply();
    }

    public static void setLastTemperature(Context context, int temperature) {
        getInstance(context).prefs.edit().putInt(KEY_LAST_TEMPERATURE, temperature).apply();
    }

    /**
     * Integer.MAX_VALUE as the default lets callers tell a never-stored reading apart from any
     * stored value other than Integer.MAX_VALUE itself.
     */
    public static int getLastTemperature(Context context) {
        return getInstance(context).prefs.getInt(KEY_LAST_TEMPERATURE, Integer.MAX_VALUE);
    }


    public static String getTypefaceFonts(Context context) {
        return getInstance(context).prefs.getString(KEY_TYPEFACE_FONTS, "");
    }

    public static void setTypefaceFonts(Context context, String fonts) {
        getInstance(context).prefs.edit().putString(KEY_TYPEFACE_FONTS, fonts).apply();
    }

    public static void setSceneVersionCode(Context context, int value) {
        getInstance(context).prefs.edit().putInt(KEY_SCENE_VERSION_CODE, value).apply();
    }

    /**
     * Returns -1 until setSceneVersionCode has stored a value.
     */
    public static int getSceneVersionCode(Context context) {
        return getInstance(context).prefs.getInt(KEY_SCENE_VERSION_CODE, -1);
    }

    public static String getQqPrivate(Context context) {
        return getInstance(context).prefs.getString(KEY_ORDER_QQ, "");
    }

    /**
     * Only null removes the key; an empty string is stored as is, and getQqPrivate returns "" in
     * both cases.
     */
    public static void setQqPrivate(Context context, String value) {
        if (null == value) {
            getInstance(context).prefs.edit().remove(KEY_ORDER_QQ).apply();
            return;
        }
        getInstance(context).prefs.edit().putString(KEY_ORDER_QQ, value).apply();
    }

    public static String getWxPrivate(Context context) {
        return getInstance(context).prefs.getString(KEY_ORDER_WX, "");
    }

    /**
     * Same rule as setQqPrivate: null removes the entry, any other string, including "", is
     * stored.
     */
    public static void setWxPrivate(Context context, String value) {
        if (null == value) {
            getInstance(context).prefs.edit().remove(KEY_ORDER_WX).apply();
            return;
        }
        getInstance(context).prefs.edit().putString(KEY_ORDER_WX, value).apply();
    }

    /**
     * An empty or null list deletes the key rather than storing an empty JSON array;
     * getLockedCoupons treats both the same.
     */
    private static void saveLockedCoupons(Context context, List<String> coupons) {
        if (null == coupons || coupons.isEmpty()) {
            getInstance(context).prefs.edit().remove(KEY_LOCKED_COUPONS).apply();
            return;
        }
        String data = JsonUtils.toJson(coupons, new TypeToken<List<String>>() {
        }.getType());
        getInstance(context).prefs.edit().putString(KEY_LOCKED_COUPONS, data).apply();
    }

    /**
     * Whatever JsonUtils returns is used directly, and a null result is swapped for a new
     * ArrayList, so callers never receive null.
     */
    public static List<String> getLockedCoupons(Context context) {
        String result = getInstance(context).prefs.getString(KEY_LOCKED_COUPONS, "");
        List<String> stringList = JsonUtils.fromJson(result, new TypeToken<List<String>>() {
        }.getType());
        if (null == stringList) {
            stringList = new ArrayList<>();
        }
        return stringList;
    }

    /**
     * Returns early when there is nothing to remove or nothing stored; removeAll drops every
     * occurrence, so stored [a, b, a] minus [a] becomes [b], and a list left empty makes
     * saveLockedCoupons delete the key.
     */
    public static void removeLockedCoupons(Context context, List<String> coupons) {
        if (null == coupons || coupons.isEmpty()) {
            return;
        }
        List<String> couponList = getLockedCoupons(context);
        if (couponList.isEmpty()) {
            return;
        }
        couponList.removeAll(coupons);
        saveLockedCoupons(context, couponList);
    }

    /**
     * Skips the write when the key is already present, so the stored list holds each coupon once
     * as long as entries are added only through this method.
     */
    public static void addLockedCoupon(Context context, String key) {
        List<String> couponList = getLockedCoupons(context);
        if (couponList.contains(key)) {
            return;
        }
        couponList.add(key);
        saveLockedCoupons(context, couponList);
    }


    /**
     * TextUtils.isEmpty covers null and "" but does not trim, so a whitespace-only message is
     * stored, unlike the putOrRemoveString rule.
     */
    public static void setNoticeMessage(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            getInstance(context).prefs.edit().remove(KEY_NOTICE_MESSAGE).apply();
        } else {
            getInstance(context).prefs.edit().putString(KEY_NOTICE_MESSAGE, message).apply();
        }
    }

    public static String getNoticeMessage(Context context) {
        return getInstance(context).prefs.getString(KEY_NOTICE_MESSAGE, "");
    }


    /**
     * Blank or null input removes the entry, after which getMessageCheckDay returns the
     * getStringWithDefault literal.
     */
    public static void setMessageCheckDay(Context context, String day) {
        putOrRemoveString(context, KEY_MESSAGE_CHECK_DAY, day);
    }

    public static String getMessageCheckDay(Context context) {
        return getStringWithDefault(context, KEY_MESSAGE_CHECK_DAY);
    }


    /**
     * Default 3 is the same value setColorTypeByFlag writes for false, so an unset color type
     * behaves as if false had been saved.
     */
    public static int getColorType(Context context) {
        return getInstance(context).prefs.getInt(KEY_COLOR_TYPE, 3);
    }

    /**
     * Maps the flag to a stored int: true gives 2, false gives 3.
     */
    public static void setColorTypeByFlag(Context context, boolean visible) {
        int visibleFlag = visible ? 2 : 3;
        saveColorType(context, visibleFlag);
    }

    private static void saveColorType(Context context, int type) {
        getInstance(context).prefs.edit().putInt(KEY_COLOR_TYPE, type).apply();
    }


    public static void setLastSelectedDir(Context context, String dir) {
        getInstance(context).prefs.edit().putString(KEY_LAST_SELECTED_DIR, dir).apply();
    }

    public static String getLastSelectedDir(Context context) {
        return getInstance(context).prefs.getString(KEY_LAST_SELECTED_DIR, "");
    }

    public static String getQiniuToken(Context context) {
        return getInstance(context).prefs.getString(KEY_QINIU_TOKEN, "");
    }

    public static void setQiniuToken(Context context, String token) {
        getInstance(context).prefs.edit().putString(KEY_QINIU_TOKEN, token).apply();
    }


    public static void setStatusOrder(Context context, int order) {
        getInstance(context).prefs.edit().putInt(KEY_STATUS_ORDER, order).apply();
    }

    public static int getStatusOrder(Context context) {
        return getInstance(context).prefs.getInt(KEY_STATUS_ORDER, 1);
    }

    /**
     * Treats the stored long as a bitmask: with stored 0b0101, setting currentId 0b0010 gives
     * 0b0111, while clearing currentId 0b0100 ANDs with its complement and gives 0b0001; currentId
     * can hold several bits at once.
     */
    public static void updateStatusFetchCategory(Context context, boolean hasSave, long currentId) {
        long save = getStatusFetchCategory(context);
        if (hasSave) {
            save |= currentId;
        } else {
            currentId = ~currentId;
            save &= currentId;
        }
        getInstance(context).prefs.edit().putLong(KEY_LAST_STATUS_FETCH_CATEGORY, save).apply();
    }

    public static long getStatusFetchCategory(Context context) {
        return getInstance(context).prefs.getLong(KEY_LAST_STATUS_FETCH_CATEGORY, 0);
    }


    public static long getLastFetchProfile(Context context) {
        return getInstance(context).prefs.getLong(KEY_LAST_FETCH_PROFILE, 0);
    }

    public static void setLastFetchProfile(Context context, long lastFetchProfile) {
        getInstance(context).prefs.edit().putLong(KEY_LAST_FETCH_PROFILE, lastFetchProfile).apply();
    }

    public static void markPrivateDialogSet(Context context) {
        getInstance(context).prefs.edit().putBoolean(KEY_HAS_SET_PRIVATE_DIALOG, true).apply();
    }

    public static boolean hasSetPrivateDialog(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_HAS_SET_PRIVATE_DIALOG, false);
    }

    /**
     * Returns null when nothing is stored; otherwise Gson maps the stored JSON into
     * RecentTapTimes, and that JSON is written by setPublishTime from a raw List.
     */
    public static RecentTapTimes getPublishTime(Context context) {
        String value = getInstance(context).prefs.getString(KEY_PUBLISH_TIME, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return new Gson().fromJson(value, RecentTapTimes.class);
    }

    /**
     * Null removes the entry, so getPublishTime returns null again; any list is serialized as a
     * Gson JSON array.
     */
    public static void setPublishTime(Context context, List publishTime) {
        SharedPreferences.Editor editor = getInstance(context).prefs.edit();
        if (null == publishTime) {
            editor.remove(KEY_PUBLISH_TIME).apply();
            return;
        }
        editor.putString(KEY_PUBLISH_TIME, new Gson().toJson(publishTime)).apply();
    }

    /**
     * Returns a new empty HashSet when nothing is stored; otherwise Gson parses into the raw Set
     * type, so element types are whatever Gson chooses rather than checked Strings.
     */
    public static Set<String> getPublishDay(Context context) {
        String value = getInstance(context).prefs.getString(KEY_PUBLISH_DAY, "");
        if (TextUtils.isEmpty(value)) {
            return new HashSet<>();
        }
        return new Gson().fromJson(value, Set.class);
    }

    public static void setPublishDay(Context context, Set publishTime) {
        SharedPreferences.Editor editor = getInstance(context).prefs.edit();
        if (null == publishTime) {
            editor.remove(KEY_PUBLISH_DAY).apply();
            return;
        }
        editor.putString(KEY_PUBLISH_DAY, new Gson().toJson(publishTime)).apply();
    }

    /**
     * Subtracts the day's stored count from the caller's limit: limit 5 with 2 sent gives 3; no
     * clamp is applied, so a count above the limit gives a negative result.
     */
    public static int getRemainingPublishCount(Context context, String day, int num) {
        int sent = getPublishCountIn(context, day);
        return num - sent;
    }


    private static int getPublishCountIn(Context context, String day) {
        String key = KEY_PUBLISH_COUNT + day;
        return getInstance(context).prefs.getInt(key, 0);
    }

    /**
     * Refuses once the day's count reaches maxSend: with maxSend 3, a stored 3 returns false and
     * writes nothing, while a stored 2 writes 3 and returns true.
     */
    public static boolean tryIncrementPublishCount(Context context, String day, int maxSend) {
        int sendCount = getPublishCountIn(context, day);
        if (sendCount >= maxSend) {
            return false;
        }
        sendCount++;
        String key = KEY_PUBLISH_COUNT + day;
        getInstance(context).prefs.edit().putInt(key, sendCount).apply();
        return true;
    }

    /**
     * Removes only the counter for the given day; counters for other days stay stored.
     */
    public static void resetPublishCount(Context context, String day) {
        String key = KEY_PUBLISH_COUNT + day;
        getInstance(context).prefs.edit().remove(key).apply();
    }

    public static void clearFeatureBlock(Context context) {
        getInstance(context).prefs.edit().remove(KEY_FEATURE_BLOCKS).apply();
    }

    /**
     * Reads the whole map, sets one entry and writes the whole map back; ids become String keys
     * because JSON object keys are strings, so 7 is stored as "7".
     */
    public static void setFeatureBlock(Context context, int id, boolean block) {
        Map<String, Boolean> blockMap = getFeatureBlockMap(context);
        blockMap.put(String.valueOf(id), block);
        getInstance(context).prefs.edit().putString(KEY_FEATURE_BLOCKS, new Gson().toJson(blockMap)).apply();
    }

    /**
     * Parse failures are swallowed and a missing or unreadable value yields a new empty HashMap,
     * so a corrupt stored value is overwritten by the next setFeatureBlock with a map holding only
     * that entry.
     */
    private static Map<String, Boolean> getFeatureBlockMap(Context context) {
        String json = getInstance(context).prefs.getString(KEY_FEATURE_BLOCKS, "");
        Map<String, Boolean> result = null;
        try {
            result = new Gson().fromJson(json, Map.class);
        } catch (Exception ignore) {
        }
        if (null == result) {
            result = new HashMap<>();
        }
        return result;
    }

    /**
     * An id with no entry counts as not blocked, so clearFeatureBlock makes every id read false.
     */
    public static boolean isFeatureBlocked(Context context, int id) {
        Map<String, Boolean> blockMap = getFeatureBlockMap(context);
        Boolean result = blockMap.get(String.valueOf(id));
        if (null == result) {
            result = false;
        }
        return result;
    }

    public static void clearPrayDialogPopTimes(Context context) {
        getInstance(context).prefs.edit().remove(KEY_LORDER_POP_TIMES).apply();
    }

    /**
     * Returns the count from before this call, so the first call returns 0 and stores 1.
     */
    public static int incrementPrayDialogPopTimes(Context context) {
        int times = getInstance(context).prefs.getInt(KEY_LORDER_POP_TIMES, 0);
        getInstance(context).prefs.edit().putInt(KEY_LORDER_POP_TIMES, times + 1).apply();
        return times;
    }

    /**
     * Returns 0 for an empty map; otherwise finds the smallest nonzero absolute value, skipping
     * nulls, so {-500, 300} gives 300, and returns 1 when every value is null or zero.
     */
    public static Double getMinAbsInstallTime(Context context) {
        Map<String, Double> loadMap = getInstallTimeMap(context);
        if (loadMap.isEmpty()) {
            return 0d;
        }
        double minTime = Double.MAX_VALUE;
        for (Double time : loadMap.values()) {
            if (null == time) {
                continue;
            }
            double timeDouble = Math.abs(time);
            if (timeDouble < minTime && timeDouble > 0) {
                minTime = timeDouble;
            }
        }
        if (minTime == Double.MAX_VALUE) {
            return 1d;
        }
        return minTime;
    }

    /**
     * Returns the first negative value in the map's iteration order; if none exists it returns the
     * entry under "112", which is null when initInstallTime has never run.
     */
    public static Double getNegativeInstallTime(Context context) {
        Map<String, Double> map = getInstallTimeMap(context);
        for (Double value : map.values()) {
            if (null == value) {
                continue;
            }
            if (value < 0) {
                return value;
            }
        }
        return map.get(String.valueOf(112));
    }

    /**
     * Forces the "112" entry negative while keeping its magnitude, so 1000 becomes -1000 and -1000
     * stays -1000; with no entry it stores the current time in milliseconds, negated.
     */
    public static void setNegativeInstallTime(Context context) {
        Map<String, Double> map = getInstallTimeMap(context);
        Double oldValue = map.get(String.valueOf(112));
        if (null == oldValue) {
            oldValue = new Double(System.currentTimeMillis() * -1);
        } else {
            oldValue = -Math.abs(oldValue);
        }
        putInstallTime(context, map, oldValue);
    }

    /**
     * Writes the current time only when no "112" entry exists, so repeated calls keep the first
     * timestamp; if setNegativeInstallTime ran first, its negative entry is kept as is.
     */
    public static void initInstallTime(Context context) {
        Map<String, Double> map = getInstallTimeMap(context);
        Double oldValue = map.get(String.valueOf(112));
        if (null != oldValue) {
            return;
        }
        oldValue = new Double(System.currentTimeMillis());
        putInstallTime(context, map, oldValue);
    }


    /**
     * Overwrites just the "112" entry, then serializes the whole map back, so any other entries
     * loaded from storage are kept.
     */
    private static void putInstallTime(Context context, Map<String, Double> map, double time) {
        map.put(String.valueOf(112), time);
        getInstance(context).prefs.edit().putString(KEY_VERSION_INSTALL_TIMES, new Gson().toJson(map)).apply();
    }

    /**
     * Same fallback as getFeatureBlockMap: unreadable or missing JSON gives an empty HashMap, and
     * Gson parses JSON numbers in a raw Map as Double, which the declared value type relies on.
     */
    private static Map<String, Double> getInstallTimeMap(Context context) {
        String json = getInstance(context).prefs.getString(KEY_VERSION_INSTALL_TIMES, "");
        Map<String, Double> result = null;
        try {
            result = new Gson().fromJson(json, Map.class);
        } catch (Exception ignore) {
        }
        if (null == result) {
            result = new HashMap<>();
        }
        return result;
    }

    /**
     * The counter starts at 1 and returns true on every 50th call: a stored 49 returns false and
     * stores 50, the next call sees 50, returns true and resets to 1.
     */
    public static boolean incrementLikeCount(Context context) {
        int likeCount = getInstance(context).prefs.getInt(KEY_LIKE_DIALOG_POP_TIMES, 1);
        boolean result = likeCount >= 50;
        if (!result) {
            likeCount++;
        } else {
            // Start counting again once the threshold is reached
            likeCount = 1;
        }
        getInstance(context).prefs.edit().putInt(KEY_LIKE_DIALOG_POP_TIMES, likeCount).apply();
        return result;
    }

    /**
     * Returns the count from before this call, starting at 1, so the first call returns 1 and
     * stores 2; the counter is never reset here.
     */
    public static int incrementFramingCount(Context context) {
        int framingCount = getInstance(context).prefs.getInt(KEY_FRAMING_DIALOG_POP_TIMES, 1);
        getInstance(context).prefs.edit().putInt(KEY_FRAMING_DIALOG_POP_TIMES, framingCount+1).apply();
        return framingCount;
    }

    /**
     * Takes no Context and uses the application instance instead, so it works from anywhere; if
     * this is the first call overall, the singleton opens the file from that application context.
     */
    public static void setMultiColorDirection(int direction) {
        getInstance(BaseApplication.getInstance()).prefs.edit().putInt(KEY_MULTI_COLOR_DIRECTION, direction).apply();
    }

    public static int getMultiColorDirection() {
        return getInstance(BaseApplication.getInstance()).prefs.getInt(KEY_MULTI_COLOR_DIRECTION, 0);
    }
}
