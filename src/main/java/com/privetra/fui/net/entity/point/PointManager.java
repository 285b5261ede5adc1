/*
 * Manages points: earning them by clock-in (type 1) or share (type 2), exchanging them for product
 * months, and keeping a locally stored ToClientPointPack with the total. All state lives on disk
 * under getCachePath. Each per-day subdirectory collects the results of successful earns, and the
 * '.p' subdirectory holds the pack file, named by the day key of its server time. The public
 * Observable methods wrap callback-based ApiService calls, emit results and status codes through
 * onNext only, and never call onComplete. getPointAll, setPointAll and the other pack accessors
 * read and write the file directly in the calling thread.
 */
package com.privetra.fui.net.entity.point;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.widget.tip.TipBar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 用于积分兑月卡
 */

public class PointManager {
    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final PointManager INSTANCE = new PointManager();
    }

    private PointManager() {
        //no instance
    }

    public static PointManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Root of all points files: a child of UiUtils.getBaseDir named FileUtils.getAppCacheDir()
     * plus '.poi'. The day directories and the '.p' pack directory sit directly under it.
     */
    private String getCachePath(Context context) {
        File external = UiUtils.getBaseDir(context);
        String cacheKey = FileUtils.getAppCacheDir() + ".poi";
        return new File(external, cacheKey).getAbsolutePath();
    }

    /**
     * Builds '.' plus the day key of the current server time. A negative server time gives an
     * empty string, which requestEarnPoints reports as status 3.
     */
    private String getTimeSuffix() {
        long noon = BaseApplication.getInstance().getServerTime();
        if (noon < 0) return "";

        return "." + TimeUtils.formatDayKey(noon);
    }


    private File getCacheDir(Context context, String timeSuffix) {
        String externalPath = getCachePath(context);
        File fileExternal = new File(externalPath);

        return new File(fileExternal, timeSuffix);
    }

    /**
     * True when today's directory holds five or more entries; successful earns save their results
     * there, so this acts as the daily share cap. A missing or unlistable directory counts as not
     * full.
     */
    private boolean hasFullCache(Context context, String timeSuffix) {
        File target = getCacheDir(context, timeSuffix);
        if (!target.exists()) {
            return false;
        }

        File[] files = target.listFiles();
        return files != null && files.length >= 5;
    }

    /**
     * 删除比当前日期更早的缓存目录
     */
    private void trimOldCache(Context c, String currentSuffix) {
        String externalPath = getCachePath(c);
        File fileExternal = new File(externalPath);

        if (!(fileExternal.exists())) {
            return;
        }

        File[] files = fileExternal.listFiles();
        if (files == null || files.length < 1) {
            return;
        }

        for (File cacheDir : files) {
            // Plain lexicographic String.compareTo between the current suffix and each child name;
            // every child that sorts before the suffix is deleted recursively.
            int compare = currentSuffix.compareTo(cacheDir.getName());
            if (compare > 0) {
                FileUtils.deleteRecursively(cacheDir);
            }
        }
    }

    private boolean isLoggedIn() {
        //判断是否是登录状态
        return LoginManager.getInstance().isLoggedIn();
    }

    /**
     * Passes a name of '.' plus the day key of the pack's own server time. loadPointPackFromNet
     * later compares that name with getTimeSuffix to decide a cache hit.
     */
    private void writeCache(File cacheDir, ToClientPointPack pack) {
        //把获取到的积分信息缓存起来
        UiUtils.saveObjectToFile(pack, cacheDir, "." + TimeUtils.formatDayKey(pack.getServerTime()));
    }

    /**
     * '.p' is used as a directory holding the pack file, not as the file itself.
     */
    private File getPackFile(Context context) {
        return new File(getCachePath(context), ".p");
    }

    /**
     * Nothing runs until subscription, and each subscription issues its own earn request.
     */
    private Observable<Object> fetchPointsOfType(final Context context, final int type) {
        return Observable.create(emitter -> requestEarnPoints(type, context, emitter));
    }

    /**
     * 获取积分入口
     * 情景：按时打卡，分享，刷新积分
     * type 1：打卡，2：分享
     */
    private void requestEarnPoints(int type, final Context context, final ObservableEmitter emitter) {
        // 判断用户是否登陆
        if (!isLoggedIn()) {
            // Type 1 shows the login tip on the given context. Any other type opens the login
            // screen and shows the tip on the current activity one second later.
            if (type == 1) {
                showNoLoginTip(context);
            } else {
                SettingActivity.startLogin(context);
                BaseApplication.getInstance().postTaskDelayed(this::retryNoLoginTip, 1000);
            }
            // 未登录
            emitter.onNext(4);
            // Status codes are emitted as Integer values: 4 not logged in, 3 bad server time, 2
            // share cap reached, 1 request failed. Success emits the ToClientPointPack.
            return;
        }

        final String timeSuffix = getTimeSuffix();
        if (TextUtils.isEmpty(timeSuffix)) {
            // 时间错误
            emitter.onNext(3);
            return;
        }

        // Only shares are checked against the cap, and old day directories are trimmed only when
        // the cap is reached.
        if (type == 2) {
            // 分享次数已满
            if (hasFullCache(context, timeSuffix)) {
                trimOldCache(context, timeSuffix);
                emitter.onNext(2);
                return;
            }
        }

        // then, a request for earning
        if (!NetworkUtils.checkNetworkAndHint(context)) {
            // Without network the method returns without emitting, so subscribers receive no
            // value.
            return;
        }

        ApiService.getInstance().earnPoints(context, type, new ResultCallback() {
            @Override
            public void onSuccess(String obj) {
                Type type_ = new TypeToken<Result<ToClientPointPack>>() {
                }.getType();
                Result<ToClientPointPack> result = JsonUtils.fromJson(obj, type_);

                // Codes consumed by ErrorCodeHandler also end without emitting.
                if (ErrorCodeHandler.handleErrorCode(result.getCode())) {
                    return;
                }

                if (result.getCode() != 0) {
                    //获取积分失败
                    showEarnFailed(result.getCode());
                    emitter.onNext(1);
                    return;
                }

                ToClientPointPack data = result.getData();

                //顶部弹出规则的提示框
                if (type == 1) {
                    showEarnSuccess(context, type, data.getPointEarn());
                } else {
                    // Shares show the tip 200 ms later, on whatever activity is current at that
                    // moment rather than on the passed context.
                    BaseApplication.getInstance().postTaskDelayed(() -> showEarnSuccessOnCurrent(type, data), 200);
                }

                // Adds the earned points, cast to int, to the stored total. If no pack file
                // exists, nothing is written.
                addPoints(context, (int) data.getPointEarn());

                File cacheDir = getCacheDir(context, timeSuffix);
                // This entry, named by the raw server time inside today's directory, is what
                // hasFullCache counts toward the share cap.
                UiUtils.saveObjectToCache(data, cacheDir + File.separator + "." + data.getServerTime());

                emitter.onNext(data);
            }

            private void showEarnSuccessOnCurrent(int type, ToClientPointPack data) {
                showEarnSuccess(BaseApplication.getInstance().getCurrentActivity(), type, data.getPointEarn());
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors are shown with code -2 and emit status 1, the same as
                // server-side failures.
                showEarnFailed(-2);
                emitter.onNext(1);
            }

            private void showEarnFailed(int code) {
                UiUtils.showLongToast(String.format(context.getString(R.string.point_earn_failed), code));
            }
        });
    }

    private void retryNoLoginTip() {
        showNoLoginTip(BaseApplication.getInstance().getCurrentActivity());
    }

    private void showPointTip(Context context, String content) {
        final TipBar pointDialog = TipBar.make(context, content, 4000);

        pointDialog.setAction(R.string.point_use_for, v -> dismissTipAndOpenPay(pointDialog, context, v)).show();
    }

    private static void dismissTipAndOpenPay(TipBar pointDialog, Context context, View v) {
        pointDialog.dismiss();

        PayHelper.createInviteObservable(context, PayDialog.getInstance()).subscribe();
    }

    private void showEarnSuccess(Context context, int type, long earnPoint) {
        // Guards the delayed paths, which pass whatever getCurrentActivity returns.
        if (context == null) {
            return;
        }

        final String template;
        if (type == 2) {
            template = context.getString(R.string.point_earn_success_share);
        } else {
            template = context.getString(R.string.point_earn_success_clock);
        }

        showPointTip(context, String.format(template, earnPoint));
    }

    private void showNoLoginTip(Context context) {
        showPointTip(context, context.getString(R.string.point_earn_no_login));
    }

    /**
     * Reads only the first entry of '.p'. If the directory is missing or empty, listFiles gives
     * null or an empty array and files[0] throws. The catch logs that, or any read failure, and
     * returns null, which callers treat as no pack.
     */
    private ToClientPointPack readPointPack(Context context) {
        File fileCacheDir = getPackFile(context);
        File[] files = fileCacheDir.listFiles();

        try {
            return (ToClientPointPack) FileUtils.readObjectFromFile(files[0]);
        } catch (Exception e) {
            Logger.error("FrameApp", e, "");
            return null;
        }
    }

    private void savePointPack(Context context, ToClientPointPack pack) {
        writeCache(getPackFile(context), pack);
    }

    /**
     * @param month 兑换的月数
     */
    public Observable<Boolean> exchangePoints(final Context context, final int month) {
        // Emits true on a successful exchange. Failures show a toast and emit nothing, so false is
        // never sent.
        return Observable.create(emitter -> doExchange(context, month, emitter));
    }

    /**
     * 兑换积分
     */
    private void doExchange(final Context context, int month, final ObservableEmitter emitter) {
        // Unlike earning, the network check comes before the login check. Both exits return
        // without emitting.
        if (!NetworkUtils.checkNetworkAndHint(context)) {
            return;
        }

        if (!isLoggedIn()) {
            UiUtils.showShortToastRes(R.string.point_exchange_no_login);
            return;
        }

        ExchangeParam param = new ExchangeParam(1, month);
        ApiService.getInstance().exchangePoints(context, param, new ResultCallback() {

            @Override
            public void onSuccess(String obj) {
                Type type = new TypeToken<Result<ExchangePointResult>>() {
                }.getType();
                Result<ExchangePointResult> result = JsonUtils.fromJson(obj, type);

                if (ErrorCodeHandler.handleErrorCode(result.getCode())) {
                    return;
                }

                if (result.getCode() != 0) {
                    showExchangeFailed(result.getCode(), null);
                    return;
                }

                ExchangePointResult exchangePointResult = result.getData();
                // A zero code with no data ends without emitting.
                if (exchangePointResult == null) {
                    return;
                }

                // store products
                ProductManager.getInstance().storeProducts(context, exchangePointResult.getProducts(), -1);

                //notify success
                long[] points = exchangePointResult.getPoints();
                // Needs exactly two entries: for example, {500, 200} gives a delta of -300. Any
                // other length skips the update, the emit and the toast.
                if (points != null && points.length == 2) {
                    Long delta = points[1] - points[0];

                    PointManager.getInstance().setPointAll(context, delta);

                    emitter.onNext(true);

                    UiUtils.showLongToast(String.format(context.getString(R.string.exchange_success), delta));
                }
            }

            // Code 7501 gets its own message. Any other code is formatted together with the
            // throwable, which is null for server-side failures and the caught error for transport
            // failures (code -2).
            private void showExchangeFailed(int code, Throwable e) {
                // 积分不足
                if (code == 7501) {
                    UiUtils.showLongToastRes(R.string.exchange_no_enough_server);
                } else {
                    UiUtils.showLongToast(String.format(context.getString(R.string.exchange_failed), code, e));
                }
            }

            @Override
            public void onError(Throwable e) {
                showExchangeFailed(-2, e);
            }
        });
    }

    /**
     * Maps an earn result to a Boolean: true only for a ToClientPointPack, so every status Integer
     * becomes false.
     */
    private static void emitPointResult(ObservableEmitter e, Object obj) {
        e.onNext(obj instanceof ToClientPointPack);
    }

    private void emitPointCheck(Context context, ObservableEmitter emitter) {
        fetchPointsOfType(context, 2)
                .subscribe(obj -> emitPointResult(emitter, obj));
    }

    /**
     * Runs a share earn (type 2) and emits whether it produced points.
     */
    public Observable<Boolean> checkPoints(Context context) {
        return Observable.create(emitter -> emitPointCheck(context, emitter));
    }

    /**
     * Runs a clock-in earn (type 1) and emits the raw result: a status Integer or the
     * ToClientPointPack.
     */
    public Observable<Object> fetchPoints(Context context) {
        return fetchPointsOfType(context, 1);
    }

    /**
     * Reads the stored pack from disk on every call and returns 0 when there is none.
     */
    public long getPointAll(Context context) {
        ToClientPointPack pack = readPointPack(context);
        if (pack == null) {
            return 0;
        }

        return pack.getPointAll();
    }

    public Map<Integer, Integer> getEarnRuler(Context context) {
        ToClientPointPack pack = readPointPack(context);
        if (pack == null) {
            return null;
        }

        return pack.getEarnRuler();
    }

    /**
     * Read, modify, write back. Returns false and writes nothing when no pack is stored.
     */
    private boolean addPoints(Context context, int delta) {
        ToClientPointPack pack = readPointPack(context);
        if (pack == null) {
            return false;
        }

        pack.setPointAll(pack.getPointAll() + delta);

        savePointPack(context, pack);
        return true;
    }

    /**
     * Replaces the stored total outright instead of adding to it.
     */
    public boolean setPointAll(Context context, long all) {
        ToClientPointPack pack = readPointPack(context);
        if (pack == null) {
            return false;
        }

        pack.setPointAll(all);
        savePointPack(context, pack);
        return true;
    }

    /**
     * keep current earn ruler
     */
    public boolean updateContinueInfo(Context context, ToClientPointPack other) {
        // Copies only the streak count and last time from other. The stored total, rules and
        // server time stay, so the pack is written under a name from its unchanged server time.
        ToClientPointPack pack = readPointPack(context);
        if (pack == null) {
            return false;
        }

        pack.setCountContinue(other.getCountContinue());
        pack.setLastTime(other.getLastTime());

        savePointPack(context, pack);
        return true;
    }

    /**
     * Emits today's pack from the '.p' cache when it is valid, otherwise fetches and caches it.
     * When the user is not logged in, the device is offline or the server fails, nothing is
     * emitted. IO or class errors from reading the cached file reach the subscriber's onError
     * through Observable.create.
     */
    public Observable<ToClientPointPack> loadPointPack(final Context context) {
        return Observable.create(emitter -> loadPointPackFromNet(context, emitter));
    }

    /**
     * 从网络加载最新的积分信息
     * 只有目录包括唯一的文件并且文件名为当天时间
     * 才视为有效的缓存
     */
    private void loadPointPackFromNet(final Context context, final ObservableEmitter emitter) throws IOException, ClassNotFoundException {
        if (!isLoggedIn()) {
            return;
        }

        File fileDir = getPackFile(context);
        File[] files = fileDir.listFiles();
        // Anything other than exactly one file is treated as invalid, and the whole '.p' directory
        // is removed.
        if (files == null || files.length != 1) {
            FileUtils.deleteRecursively(fileDir);
        } else {
            String fileName = files[0].getName();
            final String timeSuffix = getTimeSuffix();

            // A hit needs the single file's name to equal today's suffix, as written by writeCache
            // on the same server day. A negative server time gives an empty suffix, which never
            // equals a file name, so the cache is dropped.
            int compare = timeSuffix.compareTo(fileName);
            if (compare == 0) {
                // hit cache
                emitter.onNext(FileUtils.readObjectFromFile(files[0]));
                return;
            }

            FileUtils.deleteRecursively(fileDir);
        }

        if (!NetworkUtils.checkNetworkAndHint(context)) {
            return;
        }

        ApiService.getInstance().getPointPack(context, new ResultCallback() {
            @Override
            public void onSuccess(String obj) {
                Type type = new TypeToken<Result<ToClientPointPack>>() {
                }.getType();
                Result<ToClientPointPack> result = JsonUtils.fromJson(obj, type);

                // Non-zero codes bypass ErrorCodeHandler here and emit nothing.
                if (result.getCode() != 0) {
                    return;
                }

                ToClientPointPack data = result.getData();
                // Writes into the '.p' directory that was just cleared, named from this pack's
                // server day.
                writeCache(fileDir, data);

                emitter.onNext(data);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
