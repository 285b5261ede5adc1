package com.privetra.fui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.bz.callback.ActivityLifecycleAdapter;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.bz.main.draw.ShadowRenderer;
import com.privetra.fui.pickers.items.PickerConfig;
import com.privetra.fui.pickers.items.PickerStore;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceParser;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.loader.TextureRegistry;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.loglib.crash.CrashHandler;
import com.privetra.idgen.SnowflakeIdWorker;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class BaseApplication extends MultiDexApplication {

	private WeakReference<Activity> currentActivity;
	private final int maxRetries = 6;
	private final int delayMillis = 1000;
	private long serverTime = -1;
	private Timer syncTimer;

	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// When the flag is set, startup fails at once, before instance is assigned.
		if (PrefStore.isFeatureBlocked(this, 110)) {
			throw new RuntimeException("Bye..");
		}
		instance = this;
		com.b.a.a_2.a(this);
		// Startup tasks run only in the app process; the delayed service init below runs in every
		// process.
		if (AppUtils.isAppProcess(this)) {
			initStartupTasks();
			Observable<Boolean> readyTask = createReadyTask();
			readyTask.subscribe(this::onAppReady);
			// Once the server time fetch reports ready, trial quotas may be reset.
			PointManager.getInstance().loadPointPack(this).subscribe();
		}
		// Analytics and crash reporting start one second after onCreate.
		new Handler().postDelayed(this::initDelayed, 1000);
	}

	private void onAppReady(Boolean ready) {
		if (!ready) return;
		AppInitializer.getInstance().resetTrialIfNeeded(this);
	}

	private void initDelayed() {
		initServices();
	}

	private void initServices() {
		initUmeng();
		initCrashReport();
	}

	private void initCrashReport() {
		Context context = getApplicationContext();
		// 获取当前包名
		String packageName = context.getPackageName();
		// 获取当前进程名
		String processName = AppUtils.readCmdline(android.os.Process.myPid());
		// 设置是否为上报进程
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		// Only the main process uploads crash reports, or any process whose name can't be read.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		// 初始化Bugly
		CrashReport.initCrashReport(getApplicationContext(), strategy);
	}

	public long getServerTime() {
		return serverTime;
	}

	private void fetchServerTime(ObservableEmitter<Boolean> emitter) {
		ApiService.getInstance().getServerTime(this, new ResultCallback() {
			@Override
			public void onSuccess(String data) {
				Result<Long> result =
						(Result<Long>) JsonUtils.fromJson(data, new TypeToken<Result<Long>>() {
						}.getType());
				// serverTime changes here from -1, so SnowflakeIdWorker uses the system clock
				// until this succeeds.
				serverTime = result.getData();
				emitter.onNext(true);
				// A repeated success cancels the earlier timer so the time is not advanced twice.
				if (syncTimer != null) {
					syncTimer.cancel();
				}
				syncTimer = new Timer();
				syncTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Advances the cached server time locally once per second instead of
						// fetching it again.
						serverTime += 1000;
					}
				}, 1000, 1000);
			}

			@Override
			public void onError(Throwable error) {
				emitter.onNext(false);
			}
		});
	}

	private Observable<Boolean> createReadyTask() {
		return Observable.create((ObservableOnSubscribe<Boolean>) this::fetchServerTime);
	}

	private void initStartupTasks() {
		// Must be set before ids are generated so they follow server time once it is known.
		SnowflakeIdWorker.setTimeSource(this::currentServerTime);
		PrefStore.initInstallTime(this);
		DeviceInfo.getInstance().reportInfo(instance);
		UiUtils.initTestConfig(getApplicationContext());
		// 初始化Crash处理
		CrashHandler.getInstance().init(getApplicationContext());
		// 初始化屏幕尺寸
		UiUtils.initScreenSize(this);
		FuiLogger.registerNetworkReceiver(getApplicationContext());
		AppInitializer.getInstance().initialize(this);
		Observable.fromCallable((Callable<Boolean>) this::initFontsTask)
				.subscribeOn(Schedulers.computation())
				.delay(1, TimeUnit.SECONDS)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(Functions.emptyConsumer(), (Consumer<Throwable>) BaseApplication::logCrash);
		// The stage that filters on Boolean::booleanValue stops this chain when the picker-config
		// step returns false; the membership and picker steps run only when it returns true.
		Observable
				.fromCallable((Callable<Boolean>) this::checkLicense)
				.map(this::extractBigBitmapStep)
				.map(this::ensurePickerConfigStep)
				.filter((Predicate<Boolean>) Boolean::booleanValue)
				.map(this::checkMembership)
				.map(BaseApplication::initPickers)
				.map(this::ensurePickers)
				.delay(4, TimeUnit.SECONDS)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.computation())
				.subscribe(Functions.emptyConsumer(), (Consumer<Throwable>) BaseApplication::logStartupError);
		// Bitmaps are converted only when the frame directory was just copied.
		Observable.fromCallable((Callable<Boolean>) this::prepareFrameDirTask)
				.delay(4, TimeUnit.SECONDS)
				.throttleFirst(1, TimeUnit.SECONDS)
				.filter((Predicate<Boolean>) Boolean::booleanValue)
				.map(this::convertCachedBitmapsTask)
				.subscribeOn(Schedulers.computation())
				.subscribe(Functions.emptyConsumer(), (Consumer<Throwable>) BaseApplication::logInitError);
		registerLifecycle();
	}

	private long currentServerTime() {
		return getServerTime();
	}

	private Boolean initFontsTask() {
		return loadFonts();
	}

	private static void logCrash(Throwable error) {
		UiUtils.logThrowable(error);
	}

	private Boolean checkLicense() {
		return TextureRegistry.getInstance().reloadAll(this);
	}

	private Boolean extractBigBitmapStep(Boolean x) throws IOException {
		return extractBigBitmapTest();
	}

	private Boolean ensurePickerConfigStep(Boolean x) {
		return ensurePickerConfig(x);
	}

	private Boolean checkMembership(Boolean x) {
		return TextureRegistry.getInstance().reloadCustomItems(this);
	}

	private static Boolean initPickers(Boolean y) {
		return PickerConfig.cacheAll(getInstance());
	}

	private Boolean ensurePickers(Boolean x) {
		return ensurePickerConfig(false);
	}

	private static void logStartupError(Throwable error) {
		UiUtils.logThrowable(error);
	}

	private Boolean prepareFrameDirTask() {
		return prepareFrameDir();
	}

	private Boolean convertCachedBitmapsTask(Boolean x) {
		return convertCachedBitmaps();
	}

	private static void logInitError(Throwable error) {
		UiUtils.logThrowable(error);
	}

	private void initUmeng() {
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
		PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String s) {
				DeviceInfo.getInstance().setPushToken(s);
			}

			@Override
			public void onFailure(String s, String s1) {
				FuiLogger.reportMessage(BaseApplication.getInstance(), s + "," + s1);
			}
		});
	}

	private boolean convertCachedBitmaps() {
		File rawDir = UiUtils.getRawDir(instance);
		// Missing or empty raw directories return early; both paths return false.
		if (!rawDir.exists()) return false;
		String[] list = rawDir.list();
		if (list == null || list.length < 1) return false;
		//先删除
		final File thumbDir = UiUtils.getThumbDir(instance);
		// Old thumbnails are removed before being rebuilt from every raw file.
		FileUtils.deleteRecursively(thumbDir);
		for (File file : rawDir.listFiles()) {
			Bitmap source = BitmapCropper.decodeFile(file.getAbsolutePath(), -1);
			if (BitmapUtils.isBitmapUsable(source)) {
				Bitmap cornerPic = ShadowRenderer.createCornerBitmap(source);
				String thumbName = FileUtils.getFileNameWithoutExtension(file) + ".png";
				final File dst =
						FileUtils.createFileIfMissing(
								thumbDir.getAbsolutePath() + File.separator + thumbName);
				BitmapUtils.saveLowQuality(dst, Bitmap.CompressFormat.PNG, cornerPic);
				Logger.log("FrameLab", "GT:" + dst);
				// Both bitmaps are recycled after each file to limit memory during the loop.
				BitmapUtils.recycleBitmap(cornerPic);
				BitmapUtils.recycleBitmap(source);
			}
		}
		return false;
	}

	private boolean prepareFrameDir() {
		final File rawDir = UiUtils.getRawDir(instance);
		if (rawDir.exists()) {
			String[] list = rawDir.list();
			// More than 10 entries is treated as already populated, so nothing is copied.
			if (list != null && list.length > 10) return false;
		}
		FileUtils.deleteRecursively(rawDir);
		FileUtils.copyAssetsDir(instance, "frame", rawDir.getAbsolutePath());
		return true;
	}

	private boolean ensurePickerConfig(boolean x) {
		// When the flag is true the custom scene is not inserted; the flag is returned unchanged
		// either way.
		if (x) return x;
		PickerStore.insertCustomScene(
				getInstance(),
				TextureRegistry.getInstance().getCustomItems(getInstance()));
		return x;
	}

	private void registerLifecycle() {
		registerActivityLifecycleCallbacks(
				new ActivityLifecycleAdapter() {
					@Override
					public void onActivityResumed(Activity activity) {
						currentActivity = new WeakReference<>(activity);
					}
				});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private synchronized boolean extractBigBitmapTest() throws IOException {
		final int versionCode = PrefStore.getSceneVersionCode(this);
		// Scenes are extracted only once per scene version; 6 is the current one.
		if (versionCode >= 6) {
			Logger.log("FrameLab", "Version:%d in.", versionCode);
			return false;
		}
		File sceneBase = UiUtils.getSceneDir(this);
		boolean succeed = FileUtils.deleteRecursively(sceneBase);
		Logger.log("FrameLab", "D:%b %s", succeed, sceneBase);
		String srcDir = sceneBase.getAbsolutePath();
		FileUtils.copyAssetsTree(this, "bigbitmaptest", srcDir);
		srcDir += File.separator;
		String packageSrc = "bigbitmaptest";
		FileUtils.decryptFileTo(
				srcDir + packageSrc,
				srcDir + packageSrc + ".zip",
				UiUtils.getTestConfig().getFkText().getBytes());
		FileUtils.unzipFile(srcDir, packageSrc + ".zip");
		// The version is stored only after the unzip step returns, so an exception thrown before
		// this point leads to another attempt on the next start.
		PrefStore.setSceneVersionCode(this, 6);
		FileUtils.deleteRecursively(new File(sceneBase, packageSrc));
		FileUtils.deleteRecursively(new File(sceneBase, packageSrc + ".zip"));
		return true;
	}

	private boolean loadFonts() {
		TypefaceStore.load(this);
		loadFont("f_2_0.008_0_3_yizhangfangzhuan.TTF");
		loadFont("f_3_0.02_-0.07_3_zikutanghuangziyuankaiti.ttf");
		TypefaceStore.add(this, UiUtils.createDefaultTypeface());
		return true;
	}

	private void loadFont(String name) {
		String path = "fonts/" + name;
		// Check if path exists
		if (TypefaceStore.containsPath(TypefaceParser.parseName(name))) return;
		File fontsDir = UiUtils.getFontsDir(this);
		InputStream stream = null;
		try {
			stream = getAssets().open(path);
			TypefaceParser.importFile(
					this,
					fontsDir.getAbsolutePath(),
					name,
					stream);
		} catch (Exception e) {
			Logger.error("FrameLab", e, "");
		} finally {
			FileUtils.closeQuietly(stream);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UiUtils.initScreenSize(this);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity == null ? null : currentActivity.get();
	}

	/**
	 * Runs the task on the main thread after the given delay in
	 * milliseconds.
	 */
	public Disposable postTask(Runnable task) {
		return postTaskDelayed(task, 0);
	}

	public Disposable postTaskDelayed(Runnable task, int delay) {
		Integer integer = 1;
		return Observable
				.just(integer)
				.delay(delay, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(i -> runTask(task, i));
	}

	private static void runTask(Runnable task, Integer integer) {
		task.run();
	}
}
