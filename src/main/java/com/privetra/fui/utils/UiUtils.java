/*
 * Static Android helpers shared across the app: pixel and screen metrics, toasts, capturing views
 * as bitmaps, guide bubbles, animators, the on-disk folder layout, turning menus into bottom tabs,
 * sorting files and launching intents. Shared state is held in static fields. The screen size
 * stays zero until initScreenSize runs, the status bar height is cached after its first successful
 * lookup, and the color scheme set by setColorScheme tints toasts and themed saves until it is
 * cleared. The test config is loaded once by initTestConfig after a signature check, and
 * getTestConfig throws until that load has succeeded. Toast helpers end in showToastMessage or
 * ToastManager, and capture helpers end in captureBitmap and then drawViewToBitmap.
 */
package com.privetra.fui.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.business.social.view.bottom.DampedOscillationInterpolator;
import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.bz.callback.SaveImageListener;
import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.feature.stamp.edit.typeface.PathTypeface;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceOffset;
import com.privetra.fui.main.bottom.BottomEntry;
import com.privetra.fui.main.frame.FrameTypeMatcher;
import com.privetra.fui.net.ApiType;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ImageSaver;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.widget.bubble.BubbleLayout;
import com.privetra.fui.widget.effect.impl.EffectOne;
import com.privetra.fui.widget.effect.impl.EffectThree;
import com.privetra.fui.widget.effect.impl.EffectTwo;
import com.privetra.fui.widget.effect.impl.RandomEffect;
import com.privetra.fui.widget.toast.ToastView;
import com.privetra.fui.widget.toast.manager.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UiUtils {

    /**
     * Shared generator; getOverlayStyle draws from it.
     */
    public static final Random random = new Random();
    public static final com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Read once from the system resources when the class loads. The dp helpers multiply by it, so
     * at density 2.75 a 17dp size becomes round(46.75) = 47 px.
     */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Both stay 0 until initScreenSize is called. getScreenSize, getRatioItemWidth,
     * getContentHeight and createHorizontalSlideAnimator read them directly.
     */
    public static int screenWidth, screenHeight;
    /**
     * A value of 0 means the height has not been found yet. getStatusBarHeight repeats the lookup
     * while the value is below 1.
     */
    private static int statusBarHeight;

    /**
     * Sentinel for "no duration given". showToastMessage swaps it for 1500 ms, and the
     * showDefault* helpers pass it.
     */
    private static int unsetDuration = Integer.MIN_VALUE;
    /**
     * Key used only by decryptString. It is built once when the class initializes.
     */
    private static RSAPrivateKey privateKey = RsaUtils.createPrivateKey("<RSA_KEY_MODULUS_PLACEHOLDER>", "65537");
    /**
     * Relative path built with the platform separator. getStampDir puts it under the base dir, and
     * isDownloadPath searches paths for it.
     */
    private static String stampDirName = "fui" + File.separator + "stamp";
    /**
     * Null means no scheme is set. getSchemeColor then falls back to red, and applyThemeToGroup
     * falls back to magenta.
     */
    private static ColorScheme colorScheme;
    /**
     * Volatile so that the double-checked lock in initTestConfig publishes a fully built object to
     * threads that read it without the lock.
     */
    private static volatile ShareTextConfig testConfig;
    /**
     * parseColor fills in an alpha of FF, so this is 0xFFFEFEFE. isWhiteColor matches only that
     * exact value, and pure 0xFFFFFFFF white does not match.
     */
    private static final int whiteValue = Color.parseColor("#FEFEFE");
    public static final int whiteColor = UiUtils.whiteValue;
    private static final int defaultColor = UiUtils.whiteColor;

    /**
     * An activity that implements this gets its toolbar returned straight away by
     * getActionBarView, with no view-id lookup.
     */
    public interface ToolbarProvider {
        Toolbar getToolbar();
    }

    public static class ViewConstants {
        public static final float[] sizes = new float[]{15f, 5f, 8f, 5f};

        /**
         * 带此tag的ImageView截图时不直接取其图片，而是绘制整个控件
         */
        public static String ignoreTag = "ignore image drawable";

    }

    /**
     * True when this is not a release build, or when TimeUtils reports more than three months.
     * isReleaseBuild returns false here, so this returns true.
     */
    public static boolean canUseFeature() {
        boolean ok = !isReleaseBuild() || TimeUtils.isOlderThanThreeMonths();
        return ok;
    }

    /**
     * Resolved against the application context rather than any activity, so activity-level theme
     * overlays do not take part.
     */
    public static int getColor(int colorRes) {
        return androidx.core.content.ContextCompat.getColor(BaseApplication.getInstance(), colorRes);
    }

    /**
     * Ids that are not found in the activity's layout are skipped without notice. Every view found
     * gets the same listener instance.
     */
    public static void setClickListenerToViews(Activity third, View.OnClickListener fourth, int... fifth) {
        for (int i = 0; i < fifth.length; i++) {
            View view = third.findViewById(fifth[i]);
            if (view != null) {
                view.setOnClickListener(fourth);
            }
        }
    }


    /**
     * Moves the cursor to the length of the given string, not of the field's own text. If the
     * string is longer than the field's content, setSelection throws, and the exception is only
     * logged. A null or empty string does nothing.
     */
    public static void setCursorToEnd(EditText editText, String caulp) {
        if (!TextUtils.isEmpty(caulp)) {
            try {
                editText.setSelection(caulp.length());
            } catch (IndexOutOfBoundsException ignore) {
                Logger.error("JoeyFui", ignore, "");
            }
        }
    }

    /**
     * A running animation is stopped first, so start() begins again from the first frame. A null
     * view, or a drawable that is not Animatable, does nothing.
     */
    public static void startAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof Animatable)) {
            return;
        }
        Animatable animatable = (Animatable)drawable;
        if (animatable.isRunning()) {
            animatable.stop();
        }
        animatable.start();
    }

    /**
     * Plays the animation `fourth` times, once every totalDuration ms. Each round starts the
     * animation and then posts a continuation with the count lowered by one. For example, with
     * fourth = 3 and 500 ms, rounds start at 0, 500 and 1000 ms, and the post at 1500 ms arrives
     * with 0 and stops.
     */
    public static void startAnimationRepeated(final ImageView tWin, final int totalDuration,
                                              final int fourth) {
        if (tWin == null) {
            return;
        }

        // Checked on every round, so the chain ends once the view leaves its window, even with
        // rounds left.
        if (!tWin.isAttachedToWindow()) {
            return;
        }

        if (fourth < 1) {
            return;
        }

        startAnimation(tWin);
        tWin.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueAnimation(tWin, totalDuration, fourth);
            }
        }, totalDuration);
    }

    private static void continueAnimation(final ImageView tWin, final int totalDuration,
                                          final int fourth) {
        // Lowers the remaining count. The guard in startAnimationRepeated ends the chain when the
        // count reaches 0.
        startAnimationRepeated(tWin, totalDuration, fourth - 1);
    }

    /**
     * Returns -1 for null or malformed input. Integer.parseInt reports null as a
     * NumberFormatException, so this catch handles it. The input "-1" gives the same result, so
     * callers cannot tell it apart from an error.
     */
    public static int parseIntOrDefault(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return -1;
        }
    }


    public static double parseDoubleOrZero(String raw) {
        // Double.parseDouble throws NullPointerException for null instead of
        // NumberFormatException, so null and empty are handled here before parsing.
        if (TextUtils.isEmpty(raw)) {
            return 0d;
        }

        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException n) {
            return 0d;
        }
    }

    /**
     * Puts the separator between items but not after the last one. Null elements are appended as
     * "null", so ('-', 1, "a", null) gives "1-a-null". An empty array gives "", and a null array
     * gives null.
     */
    public static String joinWithSeparator(char separator, Object... items) {
        if (null == items) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int k = 0;
        for (Object one : items) {
            sb.append(one);
            // Post-increment compares the index before advancing it, so the separator is added
            // after every item except the one at index length - 1.
            final boolean ok = k++ < items.length - 1;
            if (ok) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    private static int getAppSignatureHash(Context ctx) throws PackageManager.NameNotFoundException {
        // Hash of the first signing certificate of this package. NameNotFoundException propagates
        // to the caller.
        int hand = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures[0].hashCode();
        return hand;
    }


    /**
     * Any failure to decrypt is logged and returns "". Callers therefore cannot tell a failure
     * from an empty plaintext.
     */
    public static String decryptString(String msg) {
        try {
            return RsaUtils.decryptWithPrivateKey(msg, privateKey);
        } catch (Exception ex) {
            Logger.error("JoeyFui", ex, "");
            return "";
        }
    }

    /**
     * Loads the config at most once. A signature mismatch, a missing or unreadable asset, or a
     * wrong type is rethrown wrapped in RuntimeException. The check outside the lock avoids
     * locking on later calls. The check inside it stops two threads from both reading the asset.
     */
    public static void initTestConfig(final Context ctx) {
        try {
            if (!checkSignature(ctx)) {
                return;
            }
            if (testConfig != null) {
                return;
            }
            synchronized (UiUtils.class) {
                if (testConfig != null) {
                    return;
                }
                // Reads a deserialized object from the "testconfig" asset. If the object is not a
                // ShareTextConfig, the cast throws ClassCastException, which the outer catch
                // wraps.
                testConfig = (ShareTextConfig)FileUtils.readObjectFromAssets(ctx, "testconfig");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws until initTestConfig has completed successfully, so callers must run that first.
     */
    public static ShareTextConfig getTestConfig() {
        if (testConfig == null) {
            throw new RuntimeException("Sb null.");
        }
        return testConfig;
    }

    /**
     * The hash must equal one of four fixed values, or this throws with the hash in the message.
     * Because of that, it returns true whenever it returns.
     */
    private static boolean checkSignature(final Context ctx) throws PackageManager.NameNotFoundException {
        final int hand = getAppSignatureHash(ctx);
        final boolean ok = hand == -543929677
                || hand == -622584747
                || hand == 1440719565
                || hand == 1240139464;
        if (!ok) {
            throw new RuntimeException("Invalid s:" + hand);
        }
        return ok;
    }

    /**
     * Writes obj with Java serialization to destDir/destName, after FileUtils.replaceSoleFileName
     * has been called for that directory and name. An object that is not Serializable, or any I/O
     * error, is logged and yields false.
     */
    public static boolean saveObjectToFile(final Object obj,
                                           final File destDir,
                                           final String destName) {
        try {
            FileUtils.replaceSoleFileName(destDir, destName);
            ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(new File(destDir, destName)));
            objOut.writeObject(obj);
            objOut.close();
            return true;
        } catch (Exception ignore) {
            Logger.error("JoeyFui", ignore, "");
            return false;
        }
    }

    /**
     * Serializes obj into the file that FileUtils.createFileIfMissing returns for destName. It
     * returns destName on success and "" on any failure, so callers test for the empty string.
     */
    public static String saveObjectToCache(final Object obj,
                                           final String destName) {
        try {
            File file = FileUtils.createFileIfMissing(destName);
            ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(file));
            objOut.writeObject(obj);
            objOut.close();
            return destName;
        } catch (Exception ignore) {
            Logger.error("JoeyFui", ignore, destName);
            return "";
        }

    }


    /**
     * Null counts as empty, and so does less than one pixel in either dimension. An inverted Rect
     * such as right < left has a negative width and also counts as empty.
     */
    public static boolean isEmptyRect(Rect rect) {
        return rect == null
                || rect.height() < 1
                || rect.width() < 1;
    }

    /**
     * Only the top-left corner is checked for being non-negative. Right and bottom are not
     * compared against any screen bounds.
     */
    public static boolean isRectVisible(Rect rect) {
        if (isEmptyRect(rect)) {
            return false;
        }

        return rect.top >= 0 && rect.left >= 0;
    }

    /**
     * Reduces the angle modulo 360, where Java's % keeps the sign, so -30 stays -30. Portrait
     * returns that value as is. In landscape, angles in [180, 360) drop by 270 and angles in [0,
     * 180) drop by 90, while negative angles are returned unchanged. For example, 450 becomes 90
     * and then 0, and 200 becomes -70.
     */
    public static float adjustRotation(Context ctx, float ang) {
        ang %= 360;

        if (!isPortrait(ctx)) {
            final float delta;
            if (ang >= 180) {
                delta = 270;
            } else if (ang >= 0) {
                delta = 90;
            } else {
                return ang;
            }
            ang -= delta;
        }
        return ang;
    }

    public static int normalizeRotation(int rotation) {
        // Java's % keeps the sign, so 5 gives 1 while -1 stays -1.
        return rotation % 4;
    }

    /**
     * Null or finishing counts as dead. On API 18 and above, a destroyed activity also counts as
     * dead.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            if (activity.isDestroyed()) {
                return false;
            }
        }
        return !activity.isFinishing();
    }

    /**
     * Turns the theme's actionBarSize attribute into pixels for this context's display. A theme
     * without the attribute gives 0.
     */
    public static int getActionBarHeight(Context ctx) {
        TypedValue typedValue = new TypedValue();
        boolean ok = ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        if (ok) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, ctx.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Fixed multipliers: 1.2 in portrait and 1.5 in any other orientation.
     */
    public static float getTextScaleFactor(Context ctx) {
        if (isPortrait(ctx)) {
            return 1.2f;
        }
        return 1.5f;
    }


    /**
     * The cast and the division bind before the subtraction, so the result is screenWidth -
     * (int)(barHeight * factor) / 2. For example, a width of 1080 with a 168 px bar in portrait
     * gives 168 * 1.2 = 201.6, which becomes 201, then 100, and the result is 980. With no action
     * bar size the result is 0.
     */
    public static int getCenteredOffsetX(Context ctx) {
        int actionBarHeight = getActionBarHeight(ctx);

        if (actionBarHeight > 0) {
            return (Integer) getScreenSize().first - (int)(actionBarHeight * getTextScaleFactor(ctx)) / 2;
        }

        return 0;
    }

    public static int getDimenPixels(int y) {
        // Resolves the dimension through the application context, so activity configuration
        // overrides are not applied.
        return getDimension(y, BaseApplication.getInstance());
    }

    public static int getDimension(int y, Context mContext) {
        // -1 is treated as an invalid id: it is logged and gives 0. Other ids go to Resources,
        // which throws for unknown ids.
        if (y == -1) {
            Logger.log("JoeyFui", "res error");
            return 0;
        }
        // getDimension returns a float, and the cast truncates it, so 10.7 px becomes 10.
        // getDimensionPixelSize would round instead.
        int result = (int)mContext.getResources().getDimension(y);
        return result;
    }

    public static int resourceToPixels(Resources res, int y) {
        return (int)res.getDimension(y);
    }

    public static int dpToPxInt(int x) {
        // Math.round rounds half up, so 3dp at density 1.5 (4.5) becomes 5 px.
        int result = Math.round(x * density);

        return result;
    }


    public static int dpToPx(float x) {
        int result = Math.round(x * density);

        return result;
    }

    public static int spToPx(float spValue) {
        // Uses the application's current metrics, so the user's font scale applies. The result is
        // then truncated toward zero.
        DisplayMetrics metrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
    }

    public static void clearColorScheme() {
        colorScheme = null;
    }

    public static boolean isPortrait(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean vibrateShort(Context ctx) {
        // Pattern entries alternate wait and vibrate durations in ms, starting with a wait. Here
        // that is a 50 ms wait, then a 50 ms buzz, then two zero-length entries. The -1 passed in
        // vibratePattern means no repeat.
        long[] pattern = new long[]{50, 50, 0, 0};

        return vibratePattern(ctx, pattern);
    }

    public static boolean vibrateDefault(Context cxt) {
        return vibrateDouble(cxt);
    }

    public static boolean vibrateAlert(Context ctx) {
        return vibrateDouble(ctx);
    }

    private static boolean vibrateDouble(Context cxt) {
        // A 3 ms wait, a 3 ms buzz, a 1 ms wait, then a 1 ms buzz.
        long[] pattern = new long[]{3, 3, 1, 1};

        return vibratePattern(cxt, pattern);
    }

    public static boolean vibrateLong(Context cxt) {
        long[] pattern = new long[]{5, 5, 3, 3};

        return vibratePattern(cxt, pattern);
    }

    private static boolean vibratePattern(Context cxt, long[] pattern) {
        // A null context gives false. Otherwise this returns true once vibrate() is called,
        // without checking whether the device has a vibrator.
        if (cxt == null) {
            return false;
        }
        Vibrator v = (Vibrator)cxt.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        v.vibrate(pattern, -1);
        return true;
    }

    public static void scanMediaFile(final Context context, final File mediaFile) {
        if (mediaFile == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(mediaFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }


    /**
     * The file goes in cache/upload, named from the current timestamp with no extension, through
     * FileUtils.createUniqueFile. Any failure is logged and gives null.
     */
    public static File createTempImageFile(Context cxt) {
        final File destDir = getUploadDir(cxt);
        destDir.mkdirs();

        try {
            return FileUtils.createUniqueFile(destDir, TimeUtils.nowTimestamp());
        } catch (Exception ex) {
            Logger.error("JoeyFui", ex, "");
            return null;
        }
    }

    public static File createPngFile(Context cxt, File destDir, String fullName) {
        // The context is not used, and the file is always scannable.
        return createImageFile(true, destDir, fullName, ".png");
    }


    public static File createJpegFile(boolean scanable, File destDir, String fullName) {
        return createImageFile(scanable, destDir, fullName, ".jpeg");
    }

    /**
     * fullName为空时使用当前时间作为文件名；scanable为false时在目录中创建.nomedia
     */
    public static File createImageFile(final boolean scanable,
                                       final File destDir,
                                       String fullName,
                                       String ext) {
        // The directory is created first, because the .nomedia marker and the image are both
        // written inside it. The Android media scanner skips folders that contain .nomedia. A
        // marker that already exists is never removed, so later scannable saves in the same folder
        // stay hidden.
        destDir.mkdirs();

        File noMedia = new File(destDir, ".nomedia");
        if (!scanable && !noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException x) {
                Logger.error("JoeyFui", x, "");
            }
        }

        String baseName;
        try {
            // An empty name falls back to a timestamp, and the extension is appended before
            // uniqueness is resolved. An IOException gives null. IllegalArgumentException is
            // passed on to the caller.
            baseName = TextUtils.isEmpty(fullName) ? TimeUtils.nowTimestamp() : fullName;
            return FileUtils.createUniqueFile(destDir, baseName + ext);
        } catch (IOException ex) {
            Logger.error("JoeyFui", ex, "");
            return null;
        } catch (IllegalArgumentException ex) {
            throw ex;
        }
    }

    public static boolean setHardwareLayer(View target, boolean yes) {
        // false selects a software layer, not LAYER_TYPE_NONE.
        return setLayerType(target, yes ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE);
    }

    public static boolean setLayerType(View target, int type) {
        // A null view gives false. Otherwise the layer type is set with no paint, and the result
        // is true.
        if (target != null) {
            target.setLayerType(type, null);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExternalStorageMounted() {
        // Only a read-write mount counts. MEDIA_MOUNTED_READ_ONLY returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getDownloadDir(Context cxt) {
        // Path only: base dir/fui/download. No directory is created here.
        final File fuiDir = getFuiDir(cxt);
        return new File(fuiDir, "download");
    }

    public static boolean isDownloadPath(String path) {
        // A null or empty path gives false. Otherwise the path only has to contain the relative
        // stamp folder anywhere in it.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.contains(stampDirName);
    }

    public static File getStampDir(Context cxt) {
        // base dir/fui/stamp. This is a different folder from getStampsDir, which lives under the
        // app's private files.
        File baseDir = getBaseDir(cxt);

        return new File(baseDir, stampDirName);
    }

    public static File getFuiDir(Context cxt) {
        final File baseDir = getBaseDir(cxt);
        return new File(baseDir, "fui");
    }

    /**
     * 外部存储可用时返回外部存储根目录，否则返回缓存目录
     */
    public static File getBaseDir(Context cxt) {
        // Neither directory is created here. The choice is made again on every call, so paths can
        // move if the mount state changes.
        File baseDir = isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : cxt.getCacheDir();
        return baseDir;
    }

    public static void setColorScheme(ColorScheme cs) {
        colorScheme = cs;
    }

    public static boolean isWhiteColor(int color) {
        // Exact integer comparison with 0xFFFEFEFE, so near-white shades and colors with a
        // different alpha do not match.
        return color == defaultColor;
    }

    //----------------------------------------------

    public static ToastView showToastRes(Context activity, int res, int milliseconds) {
        // The string is resolved through the given context before the shared toast path runs.
        return showToastMessage(activity, activity.getString(res), milliseconds);
    }

    public static ToastView showToastMessage(Context activity, String msg, int milliseconds) {
        // The sentinel becomes the 1500 ms default. Any other value is used as milliseconds.
        if (milliseconds == unsetDuration) {
            milliseconds = 1500;
        }
        // A context that is not an Activity gets a plain short system toast. The requested
        // duration is ignored, and the method returns null, so callers must handle null.
        if (activity instanceof Activity == false) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return null;
        }
        // 200 is the alpha handed to the scheme tint. The ToastView sits at the bottom, slides in
        // from the left and leaves to the right.
        int alpha = 200;
        int textColor = getSchemeColor(alpha);

        Activity act = (Activity)activity;
        ToastView toast = ToastView.make(act, msg, R.color.highlight,
                new ToastView.ToastConfig(milliseconds, R.color.toast_col, textColor));
        toast.setGravity(Gravity.BOTTOM);
        toast.setAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        toast.show();
        return toast;
    }

    public static int getSchemeColor(int alpha) {
        final int textColor;
        // With no scheme set the text is red. Otherwise the scheme's tint color goes through
        // BitmapUtils.tintColor with the alpha and 0.5.
        if (colorScheme == null) {
            textColor = Color.RED;
        } else {

            textColor = BitmapUtils.tintColor(colorScheme.getTintColor(), alpha, .5f);
        }
        return textColor;
    }

    public static ToastView showToastInActivity(String msg, int duration) {
        // With no current activity, this falls back to the application context, which leads to the
        // plain system toast and a null result.
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return showToastMessage(BaseApplication.getInstance(), msg, duration);
        }
        return showToastMessage(activity, msg, duration);
    }

    public static ToastView showToastResDuration(int res, int duration) {
        BaseApplication app = BaseApplication.getInstance();
        String msg = app.getString(res);
        return showToastInActivity(msg, duration);

    }

    private static void showToastImpl(String msg, int duration) {
        // Goes through ToastManager. The duration here is a Toast.LENGTH_* constant, not
        // milliseconds as in the ToastView helpers.
        ToastManager.Toaster.show(msg, duration);
    }

    public static void showLongToast(String msg) {
        showToastImpl(msg, Toast.LENGTH_LONG);
    }

    public static void showLongToastRes(int res) {

        BaseApplication app = BaseApplication.getInstance();
        String msg = app.getString(res);
        showLongToast(msg);
    }

    public static void showShortToast(String msg) {
        showToastImpl(msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToastRes(int res) {
        BaseApplication app = BaseApplication.getInstance();
        String msg = app.getString(res);
        showShortToast(msg);
    }

    public static ToastView showMediumToast(String msg) {
        // 5000 ms, passed on as milliseconds to the ToastView path.
        return showToastInActivity(msg, 5 * 1000);
    }

    public static ToastView showMediumToastRes(int res) {
        return showToastResDuration(res, 5 * 1000);
    }

    public static ToastView showDefaultToastRes(int res) {
        // The sentinel turns into the 1500 ms default inside showToastMessage.
        return showToastResDuration(res, unsetDuration);
    }

    public static ToastView showDefaultToast(String msg) {
        return showToastInActivity(msg, unsetDuration);
    }

    public static ToastView showDefaultToastIn(Context activity, String msg) {
        return showToastMessage(activity, msg, unsetDuration);
    }

    //----------------------------------------------

    public static Bitmap captureThumbnail(View view) {
        // Captures the view at 30% size in RGB_565, so a 1000x600 view gives a 300x180 bitmap with
        // no alpha.
        return captureViewBitmapScaled(view, 0.3f);
    }

    public static Bitmap captureViewBitmapWithColor(View view, int backgroundColor) {
        // Full size in RGB_565, which has no alpha channel. backgroundColor is painted first, and
        // 0 means no fill.
        if (isViewEmpty(view)) {
            return null;
        }
        return captureBitmap(view, 1f, Bitmap.Config.RGB_565, backgroundColor);
    }

    public static Bitmap captureViewBitmapScaled(View view, float scale) {
        if (isViewEmpty(view)) {
            return null;
        }
        return captureBitmap(view, scale, Bitmap.Config.RGB_565, 0);
    }

    public static Bitmap captureViewBitmapArgb(View view) {
        // ARGB_8888 keeps the view's transparent areas.
        if (isViewEmpty(view)) {
            return null;
        }
        return captureBitmap(view, 1f, Bitmap.Config.ARGB_8888, 0);
    }

    /**
     * 内存不足时先回收内存再重试，最多重试retries次
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config, int retries) {
        // A zero or negative size gives null. On OutOfMemoryError, this runs a garbage collection
        // and calls itself with one fewer retry, so retries = 1 means at most two attempts.
        if (width > 0 && height > 0) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                if (retries > 0) {
                    System.gc();
                    return createBitmapSafe(width, height, config, retries - 1);
                }
                return null;
            }
        }
        return null;
    }

    private static Bitmap drawViewToBitmap(View view, Bitmap.Config config, int backgroundColor) {
        // An ImageView that shows a BitmapDrawable returns that drawable's own Bitmap object, not
        // a copy, unless its tag is ignoreTag. Callers that recycle the result would affect the
        // ImageView.
        if (view instanceof ImageView && !isDrawableIgnored(view)) {
            Drawable drawable = ((ImageView)view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable)drawable).getBitmap();
            }
        }
        view.clearAnimation();
        view.clearFocus();
        // One retry is allowed after a garbage collection. A null bitmap is passed on, and
        // captureBitmap replaces it.
        Bitmap bitmap = createBitmapSafe(view.getWidth(), view.getHeight(), config, 1);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            if (backgroundColor != 0) {
                canvas.drawColor(backgroundColor);
            }
            try {
                view.draw(canvas);
            } catch (Exception ignore) {
                // 绘制失败时返回已绘制的部分
            }
            // Detaches the canvas from the bitmap once drawing is done.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    /**
     * Only a String tag that exactly equals ViewConstants.ignoreTag counts. Other tag types give
     * false.
     */
    private static boolean isDrawableIgnored(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof String) {
            return ViewConstants.ignoreTag.equals(tag);
        }
        return false;
    }

    private static Bitmap captureBitmap(View view, float scale, Bitmap.Config config, int backgroundColor) {
        Bitmap bitmap = drawViewToBitmap(view, config, backgroundColor);
        // A bitmap that BitmapUtils reports as unusable becomes a 1x1 bitmap of the same config,
        // so this method never returns null.
        if (!BitmapUtils.isBitmapUsable(bitmap)) {
            return Bitmap.createBitmap(1, 1, config);
        }
        // A scale near 1 or near 0 returns the bitmap unscaled, so 0 gives full size. Other scales
        // truncate the sizes, so 101 px at 0.3 becomes 30. The resize uses no filtering.
        return !MathUtils.isNearlyEqual(scale, 1f) && !MathUtils.isNearlyEqual(scale, 0f)
                ? Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale),
                (int)(bitmap.getHeight() * scale), false)
                : bitmap;
    }

    public static boolean isViewEmpty(View view) {
        // Views not yet laid out report a size of 0, so they count as empty along with null.
        return view == null || view.getWidth() <= 0 || view.getHeight() <= 0;
    }

    //----------------------------------------------

    public static void initScreenSize(Context context) {
        // Reads the application's metrics for the orientation in effect at call time. Call it
        // again after a configuration change to refresh the fields.
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static Pair getScreenSize() {
        // A raw Pair of boxed Integers, so callers cast first and second to Integer.
        return new Pair<>(screenWidth, screenHeight);
    }

    public static Pair getScreenSizeWithoutStatusBar(Context context) {
        int statusBar = getStatusBarHeight(context);
        Pair size = getScreenSize();
        // Same width, with the height reduced by the status bar.
        return new Pair<>(size.first, (Integer) size.second - statusBar);
    }

    public static int getContentHeight(Context context) {
        // Screen height minus the status bar and the action bar. It depends on initScreenSize
        // having run.
        return screenHeight - getStatusBarHeight(context) - getActionBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight < 1) {
            // Looks up the platform dimen status_bar_height by name. When it is absent, 0 is
            // stored, and the lookup runs again on every call.
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        }
        return statusBarHeight;
    }

    public static int clampMinSize(int size) {
        // Never below 17dp, so at density 2 any size under 34 px becomes 34.
        int min = dpToPxInt(17);
        if (size < min) {
            return min;
        }
        return size;
    }

    public static String getResourceEntryName(Context context, int resId) {
        // Resources throws NotFoundException for an id it does not know.
        return context.getResources().getResourceEntryName(resId);
    }

    //----------------------------------------------

    public static void applyThemeToGroup(Activity activity, ViewGroup group, final SaveImageListener saveListener) {
        int color;
        // Falls back to magenta when no color scheme is set. The saving itself and the listener
        // callbacks belong to ImageSaver.
        if (colorScheme == null) {
            color = Color.MAGENTA;
        } else {
            color = colorScheme.getThemeColor();
        }
        ImageSaver.saveFromActivity(activity, group, saveListener, color);
    }

    /**
     * Wrap-content popup with no outside touches and the platform dialog animation. Its background
     * is a transparent shape. From Lollipop it is loaded through Context.getDrawable, and earlier
     * through the deprecated Resources overload.
     */
    private static PopupWindow createPopupWindow(Context cxt, BubbleLayout bubble) {
        PopupWindow pw = new PopupWindow(cxt);
        pw.setContentView(bubble);
        pw.setOutsideTouchable(false);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setAnimationStyle(android.R.style.Animation_Dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pw.setBackgroundDrawable(cxt.getDrawable(R.drawable.lib_popup_window_transparent_shape));
        } else {
            pw.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.lib_popup_window_transparent_shape));
        }
        return pw;
    }

    public static PopupWindow showGuidePopup(Activity cxt, View view, long popupDismissDelay,
                                             int hintTextId, int arrowDirection, int posX, int posY) {
        // Guide bubbles use a fixed 12dp arrow offset and the title_bar color.
        return showBubble(cxt, view, dpToPxInt(12), popupDismissDelay, hintTextId,
                arrowDirection, posX, posY, getColor(R.color.title_bar));
    }

    public static PopupWindow showBubble(Activity cxt, View view, float arrowTopOffset,
                                                       long popupDismissDelay, int hintTextId,
                                                       int arrowDirection, int posX, int posY, int bubbleColor) {
        // A dead activity or a detached anchor gives null with nothing shown. showAtLocation needs
        // the anchor to be attached to a window.
        if (!isActivityAlive(cxt) || !view.isAttachedToWindow()) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(cxt);
        BubbleLayout bubbleLayout = (BubbleLayout)inflater.inflate(R.layout.lib_frame_switch_first_popup_guide, null);
        PopupWindow popupWindow = createPopupWindow(cxt, bubbleLayout);
        TextView bubbleText = bubbleLayout.findViewById(R.id.bubble_text);
        bubbleText.setText(hintTextId);

        bubbleLayout.setArrowDirection(arrowDirection);
        bubbleLayout.setArrowOffset(arrowTopOffset);
        bubbleLayout.setBubbleColor(bubbleColor);

        // With NO_GRAVITY, posX and posY are offsets in window coordinates.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, posX, posY);

        // A delay of 0 or less skips the auto-dismiss, so the caller must dismiss the returned
        // popup.
        dismissPopupDelayed(cxt, view, popupWindow, popupDismissDelay);

        return popupWindow;
    }

    private static void dismissPopupDelayed(final Activity activity, View anchor,
                                            final PopupWindow popup, long delayMillis) {
        if (delayMillis > 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dismissPopupIfShowing(activity, popup);
                }
            };
            // Posted on the anchor view's queue. When it fires, dismissPopupIfShowing checks again
            // that the activity is still alive.
            anchor.postDelayed(r, delayMillis);
        }
    }

    private static void dismissPopupIfShowing(Activity activity, PopupWindow popup) {
        // Skips dismissing once the activity is finishing or destroyed, and also skips a popup
        // that is already gone.
        if (!isActivityAlive(activity)) {
            return;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    //----------------------------------------------

    public static Animation createScaleAnimation(final Context context) {
        // The loaded animation's interpolator is replaced with a DampedOscillationInterpolator
        // built from 0.2 and 20.0.
        Animation anim = loadAnimationWithDuration(context, R.anim.scale);
        DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.2, 20.0);
        anim.setInterpolator(interpolator);
        return anim;
    }

    public static Animation loadAnimationWithDuration(Context cxt, int animationId) {
        Animation anim = AnimationUtils.loadAnimation(cxt, animationId);
        // Multiplies the resource duration by AnimationConfig.speedScale, so 300 ms with a scale
        // of 2 becomes 600 ms.
        long newDuration = anim.getDuration() * AnimationConfig.speedScale;
        anim.setDuration(newDuration);
        return anim;
    }

    public static Animator createAlphaAnimator(boolean visible, View view) {
        // Unless showing, the view must be laid out; otherwise null is returned, so callers must
        // check.
        if (!(visible || ViewCompat.isLaidOut(view))) {
            return null;
        }

        // Showing fades alpha from 0 to 1, and hiding fades from 1 to 0.
        float startAlpha = !visible ? 1F : 0F;
        float endAlpha = !visible ? 0 : 1F;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, startAlpha, endAlpha);

        animator.setDuration(AnimationConfig.getDefaultDuration());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        return animator;
    }

    public static Animator createVerticalSlideAnimator(boolean visible,
                                                       View view,
                                                       int offset) {
        // Same rule as createAlphaAnimator: hiding a view that has not been laid out gives null.
        if (!(visible || ViewCompat.isLaidOut(view))) {
            return null;
        }

        // Showing slides from offset to 0, and hiding slides from 0 to offset. Positive Y points
        // down, so with offset 200 the view rises 200 px into place.
        float startY = visible ? offset : 0;
        float endY = !visible ? offset : 0;
        return createFloatAnimator(view, View.TRANSLATION_Y, startY, endY);
    }

    public static Animator createHorizontalSlideAnimator(boolean visible, View view) {
        if (!(visible || ViewCompat.isLaidOut(view))) {
            return null;
        }

        // Slides in from one screen width to the right. If initScreenSize has not run, screenWidth
        // is 0 and the animator moves nothing.
        float startX = visible ? screenWidth : 0;
        float endX = !visible ? screenWidth : 0;
        return createFloatAnimator(view, View.TRANSLATION_X, startX, endX);
    }

    private static Animator createFloatAnimator(View view,
                                                Property<View, Float> property,
                                                float start,
                                                float end) {
        // Every slide animator shares the default duration and the accelerate-decelerate curve
        // with createAlphaAnimator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, start, end);
        animator.setDuration(AnimationConfig.getDefaultDuration());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        return animator;
    }
    //----------------------------------------------

    public static List<BottomEntry> loadBottomMenuItems(Context context, FrameTypeMatcher matcher, int menuRes) {
        // The PopupMenu only supplies an empty Menu for the XML to be inflated into. The popup
        // itself is never shown.
        PopupMenu menuBuilder = new PopupMenu(context, null);
        Menu menu = menuBuilder.getMenu();
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(menuRes, menu);
        return buildMenuItems(context, matcher, menu);
    }

    private static List<BottomEntry> buildMenuItems(Context context, FrameTypeMatcher matcher, Menu menu) {
        List<BottomEntry> entries = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // Hidden or disabled items are skipped. The others keep their menu order.
            if (!menuItem.isVisible() || !menuItem.isEnabled()) {
                continue;
            }
            Resources res = context.getResources();
            // The item id is used as an integer resource id, and its integer value becomes the
            // entry type. An id with no integer resource makes getInteger throw.
            int id = res.getInteger(menuItem.getItemId());

            // A null matcher accepts every item. Otherwise items whose type the matcher rejects
            // are dropped.
            if (matcher != null && matcher.matchesType(id) == false) {
                continue;
            }

            BottomTabItem tab = new BottomTabItem();
            tab.iconRes = id;
            tab.text = menuItem.getTitle().toString();
            tab.icon = menuItem.getIcon();
            tab.selected = menuItem.isCheckable();
            entries.add(tab);

        }
        return entries;
    }

    /**
     * 底部菜单条的按钮布局参数
     */
    public static int getStyleForStep(int step) {
        // Crop shapes 0-3: rectangle, oval, polygon, sector, in turn.
        return step % 4;
    }

    public static LinearLayout.LayoutParams createLayoutParamsForIndex(Context context, int index) {
        // The index is passed as the item count to getRatioItemWidth.
        return createLayoutParams(context, getRatioItemWidth(index));
    }

    public static LinearLayout.LayoutParams createLayoutParams(Context context, long width) {
        // Height comes from crop_bottom_height, truncated to whole pixels. The width is cast from
        // long to int.
        int h = (int)context.getResources().getDimension(R.dimen.crop_bottom_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width, h);
        return params;
    }

    public static int getRatioItemWidth(int count) {
        // A count below 1 gives the full screen width.
        if (count < 1) {
            return screenWidth;
        }

        // If count items of 70dp fit strictly within the screen, they share it equally. Otherwise
        // each is 70dp and the row is wider than the screen. With width 1080 at density 3, 70dp is
        // 210: 4 items use 840 < 1080 and get 270 each, while 6 items would need 1260 and get 210
        // each.
        int prefectWidth = dpToPxInt(70);
        if (prefectWidth * count < screenWidth) {
            return Math.round((float)screenWidth / count);
        }
        return prefectWidth;
    }

    //----------------------------------------------

    public static <T> void reportApiError(Context ctx,
                                          int apiType,
                                          final T param,
                                          Throwable ex,
                                          final long start) {

        // Builds the api_error event: the ApiType constant name found by reflection ("" if none
        // matches), param's toString or "null", the throwable's string, and the ms since start.
        // Then it logs the throwable.
        Map<String, String> data = new HashMap<>();
        String reason = getFieldNameByValue(apiType, ApiType.class);
        data.put("type", reason);
        String p1 = param == null ? "null" : param.toString();
        data.put("param", p1);
        String p2 = String.valueOf(ex);
        data.put("throw", p2);
        final String duration = String.valueOf(System.currentTimeMillis() - start);
        data.put("duration", duration);

        UmengEventReporter.reportEvent(ctx, "api_error", data);
        logThrowable(ex);
    }

    public static void logObject(Object obj) {
        // Null is ignored. Anything else is logged through its toString.
        if (obj == null) {
            return;
        }
        Logger.log("JoeyFui", obj.toString());
    }

    public static void logThrowable(Throwable ex) {
        logObject(ex);
    }

    public static Typeface loadTypeface(Context context, PathTypeface pathTypeface) {
        // Any failure to load the font file falls back to the default normal typeface. The context
        // is not used.
        try {
            return Typeface.createFromFile(pathTypeface.path);
        } catch (Exception x) {
            return Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }

    //----------------------------------------------

    public static File getBatchThumbnailDir(final Context context) {
        // Created on every call, so callers get a directory that exists.
        File thumbnailDir = new File(context.getCacheDir(), "batch_thumbnail");
        thumbnailDir.mkdirs();
        return thumbnailDir;
    }

    public static File getRsFile(Context cxt) {
        final File baseDir = getBaseDir(cxt);
        // The base dir joined with FileUtils.getAppCacheDir() plus ".rs/.tsf". Nothing is created.
        return new File(baseDir, FileUtils.getAppCacheDir() + ".rs/.tsf");
    }

    public static File getAvatarDir(Context context) {
        // 用户头像文件
        return new File(context.getCacheDir(), "avatar");
    }

    /**
     * 完全自定义的场景目录
     */
    public static File getCustomSceneDir(Context ctx) {
        // getSceneDir already ends in "scene", so this resolves to
        // files/scene/scene/aaa_custom_scene, next to the folders listed by listSceneFiles.
        final File sceneRoot
                = new File(getSceneDir(ctx), "scene");
        return new File(sceneRoot, "aaa_custom_scene");
    }

    private static File getUploadDir(Context cxt) {
        // Only createTempImageFile uses this, and it creates the folder there.
        return new File(cxt.getCacheDir(), "upload");
    }

    public static File getSceneDir(Context cxt) {
        // 场景包文件存储目录
        return new File(cxt.getFilesDir(), "scene");
    }

    /**
     * 返回场景目录下scene文件夹中的文件列表
     */
    public static File[] listSceneFiles(Context cxt) {
        File sceneDir = getSceneDir(cxt);
        // Returns the children of files/scene/scene. It returns null if the scene dir is missing
        // or empty, or has no child named "scene". It also returns null if that child is a plain
        // file, since listFiles gives null there.
        File[] folders = sceneDir.listFiles();
        if (folders == null || folders.length < 1) {
            return null;
        }
        for (File folder : folders) {
            if ("scene".equals(folder.getName())) {
                return folder.listFiles();
            }
        }

        return null;

    }

    /**
     * 缩略图存储目录
     */
    public static File getThumbDir(Context cxt) {
        // files/frame/thumb sits next to files/frame/raw under the shared frame root.
        return new File(getFrameDir(cxt), "thumb");
    }

    public static File getRawDir(Context cxt) {
        return new File(getFrameDir(cxt), "raw");
    }

    private static File getFrameDir(Context cxt) {
        // 框架根目录，底图和缩略图的上层目录
        return new File(cxt.getFilesDir(), "frame");
    }

    public static File getStickersDir(Context cxt) {
        // 贴纸根目录
        return new File(cxt.getFilesDir(), "stickers");
    }

    public static File getStampsDir(Context cxt) {
        return new File(cxt.getFilesDir(), "stamps");
    }

    public static File getFontsDir(Context cxt) {
        // 字体根目录
        return new File(cxt.getFilesDir(), "fonts");
    }
    //----------------------------------------------

    public static PathTypeface createDefaultTypeface() {
        return new PathTypeface(7, "", new TypefaceOffset(0.02f, -0.07f, 3));
    }

    public static int makeGray(int alpha) {
        // Fixed light gray with a caller-chosen alpha, so 128 gives 0x80CCCCCC.
        return Color.argb(alpha, 0xCC, 0xCC, 0xCC);
    }

    public static int makeColorWithAlpha(int alpha) {
        // Each channel is drawn separately from MathUtils.randomInt. Only the alpha is fixed by
        // the caller.
        final int red = MathUtils.randomInt(255);
        final int green = MathUtils.randomInt(255);
        final int blue = MathUtils.randomInt(255);
        return Color.argb(alpha, red, green, blue);
    }

    public static boolean isTestBuild() {
        // Constant false, like isDebugBuild and isReleaseBuild. Code that branches on these takes
        // the false path.
        return false;
    }

    public static boolean isDebugBuild() {
        return false;
    }

    public static boolean isReleaseBuild() {
        return false;
    }

    public static boolean isEnabled() {
        // Mirrors isReleaseBuild, so it returns false.
        return isReleaseBuild();
    }

    public static void openMarketPage(Context context) {
        // Opens the store listing for this package through the market: scheme. NEW_TASK lets a
        // non-Activity context start it.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked first, so a device with no store app gets a hint toast instead of
        // ActivityNotFoundException.
        if (canHandleIntent(context, marketIntent)) {
            context.startActivity(marketIntent);
        } else {
            String text = context.getString(R.string.hint_no_install_market);
            showDefaultToast(text);
        }
    }

    private static boolean canHandleIntent(Context cxt, Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager packageManager = cxt.getPackageManager();
        // True when at least one activity matches the intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }


    /**
     * @param radius will pass to @see {@link ViewOutlineProvider#getOutline(View, Outline)}
     */
    public static void setRoundedOutline(final View view, final float radius) {
        // The outline is recomputed from the view's current size each time it is requested, so the
        // rounding follows resizes. Clipping to the outline then cuts off the content outside it.
        // These view calls need API 21.
        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };
        view.setOutlineProvider(provider);
        view.setClipToOutline(true);
    }

    /**
     * @return null if the action bar container is not found
     */
    public static View getActionBarView(Activity activity) {
        // A ToolbarProvider activity returns its toolbar directly.
        if (activity instanceof ToolbarProvider) {
            ToolbarProvider provider = (ToolbarProvider)activity;
            return provider.getToolbar();
        }

        // The container id is looked up by name. Framework activities use the "android" package,
        // and AppCompat activities use the app's own package, where the support library defines
        // it.
        String packageName = "android";
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            packageName = activity.getPackageName();
        }

        int id = activity.getResources().getIdentifier("action_bar_container", "id", packageName);
        View parentView = activity.findViewById(id);
        if (parentView == null) {
            return null;
        }
        // The bar itself is searched for only inside that container, using the app's action_bar
        // id.
        return parentView.findViewById(R.id.action_bar);
    }


    public static String getFieldNameByValue(int type, Class clz) {
        try {
            // Returns the name of the first declared int field whose value equals type. The field
            // order from getDeclaredFields is not defined, so duplicate values can give either
            // name. getInt(clz) passes the Class as the instance, which is ignored for static
            // fields. Unreadable fields or no match give "".
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                if (int.class.equals(field.getType())) {
                    int fieldVal = field.getInt(clz);
                    if (fieldVal == type) {
                        return field.getName();
                    }
                }
            }
        } catch (IllegalAccessException e) {
        }

        return "";
    }

    public static void sortSceneFiles(File[] dirs) {
        // Sorts the given array in place. Null is ignored.
        if (dirs == null) {
            return ;
        }
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File folder1, File folder2) {
                return compareSceneFileNames(folder1, folder2);
            }
        });
    }

    private static int compareSceneFileNames(File dir1, File dir2) {
        final String f1 = dir1.getName();
        final String f2 = dir2.getName();

        // 取出场景包命名中的序号部分
        final int first = f1.indexOf("_");
        final int second = f2.indexOf("_");

        // 特别顺序：非标准命名的放到有序号命名后面
        if (first > -1) {
            if (second > -1) {
                int from = first + 1;
                int to = from + 3;
                String sub1 = f1.substring(from, to);

                from = second + 1;
                to = from + 3;
                String sub2 = f2.substring(from, to);

                return sub1.compareTo(sub2);
            } else {
                return -1;
            }
        } else {
            if (second > -1) {
                return 1;
            }
        }

        // 都没有序号时按名称排序
        return f1.compareTo(f2);
    }

    public static void sortFilesDirectoriesFirst(File[] files) {
        // Sorts in place. Null is ignored.
        if (files == null) {
            return;
        }

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return compareDirectoriesFirst(lhs, rhs);
            }
        });
    }

    private static int compareDirectoriesFirst(File dir1, File dir2) {
        // Two directories, or two files, compare by name. When one is a file and the other is not,
        // the file sorts first.
        if (dir1.isDirectory() && dir2.isDirectory() || dir1.isFile() && dir2.isFile()) {
            return dir1.getName().compareTo(dir2.getName());
        } else {
            return dir1.isFile() ? -1 : 1;
        }
    }

    public static RandomEffect getOverlayStyle() {
        // nextInt(3) gives 0, 1 or 2: 1 maps to EffectOne, 2 to EffectTwo and 0 to EffectThree,
        // each one third of the time.
        int value = UiUtils.random.nextInt(3);
        if (value == 1) {
            return new EffectOne();
        } else if (value == 2) {
            return new EffectTwo();
        } else {
            return new EffectThree();
        }
    }

    public static void runSafely(Runnable run) {
        if (run == null) {
            return;
        }
        // Runs at once. If it throws an Exception, it is run once more 500 ms later on a Handler
        // tied to the calling thread's Looper. The retry is not guarded, so a second failure is
        // thrown on that looper. Errors are not caught.
        try {
            run.run();
        } catch (Exception x) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runNow(run);
                }
            }, 500);
        }
    }

    private static void runNow(Runnable run) {
        run.run();
    }

    public static boolean openUrl(Context ctx, String url) {
        // Returns false for an empty URL or when no activity can handle it. Otherwise it starts
        // the view and returns true. NEW_TASK allows a non-Activity context.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(ctx.getPackageManager()) == null) {
            return false;
        }
        ctx.startActivity(intent);
        return true;
    }

    public static String getStringRes(final int res) {
        // Resolved through the application context.
        return BaseApplication.getInstance().getString(res);
    }

    public static boolean launchActivityByName(Activity activity, String pkgName, String clzName) {
        // Targets an explicit launcher component in another package. The resolve check and the
        // catch both lead to false rather than a crash.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkgName, clzName);
        intent.setComponent(component);

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }

        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException x) {
            return false;
        }
    }

    public static Bitmap copyDrawingCache(View view) {
        // If the drawing cache cannot be built, for example for a zero-sized view, this returns a
        // blank ARGB bitmap of at least 1x1. Otherwise the cache is copied before
        // destroyDrawingCache frees it, so the returned bitmap outlives the cache.
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            // 控件不可见，获取空白图
            return Bitmap.createBitmap(Math.max(1, view.getWidth()),
                    Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
        }
        Bitmap one = bitmap.copy(bitmap.getConfig(), false);

        view.destroyDrawingCache();
        return one;
    }

    public static void onActivityCreated(Activity activity) {
        // Fades the new screen in with no exit animation. The platform applies this only when it
        // is called right after startActivity or inside onCreate.
        activity.overridePendingTransition(R.anim.alpha_show, R.anim.no_animation);
    }

    public static void onActivityFinished(Activity cxt) {
        // Fades out on close. It must follow finish() directly for the platform to use it.
        cxt.overridePendingTransition(R.anim.no_animation, R.anim.alpha_hide);
    }

    /**
     * 判断是否有任意指定的flag
     *
     * @param value 当前值
     * @param flags 需要 测试的flag
     * @return 如果其中任意一个flag已经设置，则返回true
     */
    public static boolean hasAnyFlag(long value, int... flags) {
        // No flags gives false. Each int flag is widened to long with sign extension, so
        // 0x80000000 becomes 0xFFFFFFFF80000000 and also tests the upper 32 bits.
        for (int flag : flags) {
            if (hasFlag(value, flag)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFlag(long value, int flag) {
        // True if any bit of flag is set in value, not all of them. Value 0b0100 with flag 0b0110
        // gives true.
        return (value & flag) != 0;
    }

}
