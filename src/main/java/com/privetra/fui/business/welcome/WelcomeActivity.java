/*
 * Runs the home screen. On create it wires the four entry buttons, starts a background bitmap
 * task, types a random slogan and then breathes the logo, and scales the logo to the screen; other
 * methods inflate snow, physics and fireworks layers from view stubs. Button taps pass a feature
 * block and a storage permission request before handleClick opens a flow in WelcomeFlows, and the
 * results of those flows come back through onActivityResult, keyed by request code. Snow depends
 * on temperatures reported through the WelcomeView callbacks and on the last temperature saved in
 * PrefStore. Lifecycle methods pause and resume sensors, snow and the preloader animation in
 * pairs, and onDestroy releases everything.
 */
package com.privetra.fui.business.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import rx.core.RxObservable;
import rx.core.subjects.ResultSubject;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.bz.login.qq.QqLoginProvider;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.welcome.message.NoticePanel;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.loglib.compare.UsageCounter;
import com.privetra.fui.widget.AutoTypeTextView;
import com.privetra.fui.widget.PhysicsLayout;
import com.privetra.fui.widget.SnowFlakesLayout;
import com.privetra.fui.widget.tilt.RotationSensor;
import com.privetra.fui.widget.transition.TransitionManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 首页：入口按钮、标语、下雪与物理效果等界面逻辑
 */
public class WelcomeActivity extends TrackedActivity implements View.OnClickListener,
        View.OnLongClickListener, WelcomeView, ReselectBatchReceiver.Listener {
    /**
     * Background task started in onCreate on the shared thread pool. onPause calls its
     * startAnimation, onResume its stopAnimation and onDestroy releases it, so it must exist
     * before any later lifecycle callback.
     */
    private WelcomeBitmapTask preloader;

    /**
     * Created lazily by startFireworks and reused on later calls. It is unregistered when a
     * request-200 result is not OK and again in onDestroy. It stays null until a multi-image pick
     * happens, hence the null checks.
     */
    private volatile ReselectBatchReceiver fireworksHelper;
    /**
     * Set only when showPhysics inflates the physics stub, so every lifecycle use is guarded by a
     * null check.
     */
    private TiltSensorController physicsHelper;
    /**
     * Assigned once by showSnowIfNeeded. Non-null means snow is already on screen, which blocks a
     * second inflation and is the precondition for showPhysics.
     */
    private volatile SnowFlakesLayout snowLayout;

    /**
     * Sliding window of the last three tap times on the moon tag view, oldest first; zeros mean no
     * tap recorded.
     */
    private final long[] tapTimes = new long[3];

    /**
     * Returned by getResultSubject. hideSplash pushes false into it one second after onCreate, and
     * only when Wi-Fi is connected.
     */
    private final ResultSubject<Boolean> resultSubject = ResultSubject.create();
    private final Animation sloganBreathAnim;
    private final Animation settingIconAnim;
    /**
     * Loaded in onCreate only on Wi-Fi, but disposed in onDestroy in every case.
     */
    private CityIndexLoader delayedTasks = new CityIndexLoader();
    /**
     * Shared PayDialog instance that receives every activity result not matched by the earlier
     * request codes.
     */
    private final PayDialog payDialog = PayDialog.getInstance();

    private NoticePanel notice;

    {
        // Initializers run while the activity is being constructed, before it has a base context,
        // so the application context loads the animations.
        Context application = BaseApplication.getInstance();
        sloganBreathAnim = UiUtils.loadAnimationWithDuration(application, R.anim.slogan_breath);
        settingIconAnim = UiUtils.loadAnimationWithDuration(application, R.anim.setting_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        notice = findViewById(R.id.notice);
        ((ImageView) findViewById(R.id.splash_bg_image)).setTag(R.id.track_ignore_tag, true);//不统计响应事件

        // Frames, stamp, crop and mosaic all route to onClick. The mosaic long press goes to
        // onLongClick, which consumes it.
        UiUtils.setClickListenerToViews(this, this
                , R.id.frames, R.id.stamp, R.id.crop, R.id.mosaic);
        findViewById(R.id.mosaic).setOnLongClickListener(this);

        preloader = new WelcomeBitmapTask(this);
        // The shared thread pool lets this task run in parallel instead of queuing on the serial
        // default executor.
        preloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The city loader and the splash hide both run only on Wi-Fi; without Wi-Fi this activity
        // pushes nothing into resultSubject.
        if (NetworkUtils.isWifiConnected(this)) {
            delayedTasks.load(this);
            postRunnableDelayed(this::hideSplash, 1000);
        }
        // Must follow setContentView and the notice lookup, because it uses the notice panel and
        // the slogan view.
        startSlogan();
        scaleLogo();

        showWelcomeText();
        if (UiUtils.random.nextInt(6) < 1) {//1/6 概率
            postRunnableDelayed(this::showSnowForced, 2000);
        }
        postRunnable(this::playWelcomeTransition);
    }

    private void hideSplash() {
        resultSubject.onNext(false);
    }

    private void showSnowForced() {
        // ~1 is -2, which is below 10, so showSnowIfNeeded takes the snow branch unless snow is
        // already showing or the stub is gone.
        showSnowIfNeeded(~1);
    }

    /**
     * Uses the same transition name as openWelcome and onKeyDown, so the shared-element pair
     * matches.
     */
    private void playWelcomeTransition() {
        TransitionManager.playTransition(this, "welcome_transition"
                , R.id.welcome_root_view, 1);
    }

    private void showWelcomeText() {
        // The welcome text parent keeps its layout visibility unless the usage counter grants this
        // launch.
        if (UsageCounter.tryConsumeNow(UsageCounter.UsageKey.WelcomeBtnText)) {
            findViewById(R.id.welcome_text_parent).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按屏幕高宽比缩放 logo，并按比例调整 logo 上边距与图标区下边距
     */
    private void scaleLogo() {
        // Only portrait is adjusted. Scale is height/width/1.9166666, so a 1080x2070 screen gets
        // 1.0 and a 1080x2400 screen about 1.159. On that screen the logo top margin becomes
        // h*2.8/13*scale, about 599 px, and the icon area bottom margin h*3/13*scale, about 642
        // px.
        if (UiUtils.isPortrait(this)) {
            try {
                int w = UiUtils.screenWidth;
                int h = UiUtils.screenHeight;
                float scale = (float) h / w / 1.9166666F;

                View logo = findViewById(R.id.logo);
                logo.animate().scaleX(scale).scaleY(scale).start();

                int marginBig = (int) (h * 2.8F / 13.0F * scale);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.logo).getLayoutParams();
                lp.topMargin = marginBig;
                RelativeLayout.LayoutParams lpSettingParent = (RelativeLayout.LayoutParams) findViewById(R.id.icons_wrapper).getLayoutParams();
                lpSettingParent.bottomMargin = (int) (h * 3.0F / 13.0F * scale);
            } catch (Exception e) {
                // Any failure, such as layout params of another type, is reported instead of
                // crashing; the scale animation may already have started.
                FuiLogger.reportErrors(this, "", e);
            }
        }
    }

    /**
     * Returns null if the activity is no longer alive. Otherwise it picks a random entry of
     * R.array.slogan and starts typing it. The array must be non-empty, because nextInt needs a
     * positive bound.
     */
    private AutoTypeTextView setupSlogan(WelcomeActivity activity) {
        AutoTypeTextView slogan;
        if (!UiUtils.isActivityAlive(activity)) return null;
        slogan = activity.findViewById(R.id.slogan);
        String[] sloganArray = activity.getResources().getStringArray(R.array.slogan);
        String sloganText = sloganArray[UiUtils.random.nextInt(sloganArray.length)];
        slogan.typeText(sloganText);
        return slogan;
    }

    /**
     * Returns the fade duration so the caller can delay the next step by exactly that long. A null
     * slogan returns 0, meaning no delay.
     */
    private int fadeOutSlogan(AutoTypeTextView slogan) {
        if (slogan == null) return 0;
        int fadeDur = AnimationConfig.getFadeDuration();
        slogan.animate().alpha(0).setDuration(fadeDur).start();
        return fadeDur;
    }

    /**
     * Locks to portrait, then inflates the fireworks stub. A ViewStub leaves the hierarchy once
     * inflated, so a repeated call finds null and returns early. The page gets JavaScript and a
     * fireTrace bridge object.
     */
    void showFireworks() {
        setRequestedOrientation(1);
        ViewStub vs = findViewById(R.id.view_stub_welcome_fireworks);
        if (vs == null) return;
        vs.inflate();
        WebView web = findViewById(R.id.web_firework);
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("file:///android_asset/fireworks/index.html");
        web.addJavascriptInterface(new TraceBridge(), "fireTrace");
    }

    /**
     * Each trace call from the page reports click event 105, and the float argument is ignored.
     * WebView calls such methods on its own background thread, not the UI thread.
     */
    private class TraceBridge {
        @JavascriptInterface
        public void trace(float t) {
            UmengEventReporter.reportButtonClick(BaseApplication.getInstance(), 105);
        }
    }

    /**
     * Returns false when no snow is showing. Otherwise snow clicks are routed to onClick, and the
     * physics stub is inflated and linked to the snow only on the first call; later calls still
     * return true.
     */
    boolean showPhysics() {
        if (snowLayout == null) return false;
        snowLayout.setOnClickListener(this);
        ViewStub vs = findViewById(R.id.view_stub_physic);
        if (vs != null) {
            vs.inflate();
            PhysicsLayout physicsLayout = findViewById(R.id.physic_layout);
            physicsLayout.setDensity(20).setFriction(0.9f).setRestitution(0.1f);
            physicsHelper = new TiltSensorController(physicsLayout);
            SnowFlakesLayout.linkPhysics(physicsLayout, snowLayout);
        }
        return true;
    }

    private void clearLogoAnimation() {
        findViewById(R.id.logo).clearAnimation();
    }

    /**
     * 刷新公告并打出随机标语，打完后淡出标语再开始 logo 呼吸动画
     */
    private void startSlogan() {
        notice.refreshNotices();
        AutoTypeTextView slogan = setupSlogan(this);
        if (slogan == null) return;
        // The callback fires when typing finishes. It fades the slogan out, and the logo breath
        // begins when the fade ends.
        slogan.setCallback(() -> scheduleLogoAnimation(slogan));
    }

    private void scheduleLogoAnimation(AutoTypeTextView slogan) {
        int fadeDur = fadeOutSlogan(slogan);
        postRunnableDelayed(this::playLogoBreath, fadeDur);
    }

    /**
     * Started only from the slogan callback; onPause clears it through clearLogoAnimation.
     */
    private void playLogoBreath() {
        findViewById(R.id.logo).startAnimation(sloganBreathAnim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause: the preloader animation runs only while the activity is paused, and
        // sensors, physics and snow run only while it is resumed.
        preloader.stopAnimation();
        if (physicsHelper != null) {
            physicsHelper.registerSensor();
        }
        if (snowLayout != null) {
            snowLayout.resumeFalling();
        }
        RotationSensor.getInstance(getApplicationContext()).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearLogoAnimation();
        preloader.startAnimation();
        if (physicsHelper != null) {
            physicsHelper.unregisterSensor();
        }
        if (snowLayout != null) {
            snowLayout.pauseFalling();
        }
        RotationSensor.getInstance(getApplicationContext()).stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Physics is reset on start and started on stop; both calls are skipped when physics was
        // never shown.
        if (physicsHelper != null) {
            physicsHelper.resetPhysics();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (physicsHelper != null) {
            physicsHelper.startPhysics();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: unregister the receiver, destroy the fireworks WebView, dispose the city
        // loader, release the rotation sensor and preloader, then clear the colour scheme.
        super.onDestroy();
        if (fireworksHelper != null) {
            fireworksHelper.unregister();
        }
        destroyFireworks();

        delayedTasks.dispose();
        RotationSensor.getInstance(getApplicationContext()).release();
        preloader.release();

        UiUtils.clearColorScheme();
    }

    private void destroyFireworks() {
        // Returns when fireworks were never inflated. The WebView is detached from its parent and
        // its JavaScript switched off before destroy.
        WebView web = findViewById(R.id.web_firework);
        if (web == null) return;
        ViewGroup parent = (ViewGroup) web.getParent();
        if (parent != null) {
            parent.removeView(web);
        }
        web.stopLoading();
        web.getSettings().setJavaScriptEnabled(false);
        web.clearHistory();
        web.clearView();
        web.removeAllViews();
        web.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A QQ login result is consumed first, and nothing else runs for it. 5100 is a pick
        // result; 200 comes back from MainActivity started by openMainForResult; 6100 carries
        // batch images forwarded to MosaicActivity; any other code goes to the pay dialog first.
        if (QqLoginProvider.getInstance().onActivityResult(requestCode, resultCode, data)) return;
        if (requestCode == 5100) {
            if (data == null) return;
            // A multi-image pick opens MainActivity for request 200 and then registers the
            // fireworks receiver through startFireworksLater, so it is listening before that
            // result arrives.
            WelcomeFlows.handlePickResult(this, data, this::startFireworksLater);
        } else if (requestCode == 200) {
            handleFireworkResult(resultCode);
        } else if (requestCode == 6100) {
            if (resultCode != Activity.RESULT_OK) return;
            ArrayList<PickedImage> images = HintAndMenuHelper.getBatchImages(data);
            if (images == null || images.isEmpty()) return;
            // The received intent is reused with its extras and retargeted to MosaicActivity.
            data.setClass(this, MosaicActivity.class);
            startActivity(data);
        } else {
            payDialog.onActivityResult(this, requestCode, resultCode, data);
            // 5110 is the crop picker's code from openCropPicker, and its picked URI is sent to
            // crop with the same code. 5300 shows count and path, with count -1 when the extra is
            // missing.
            if (resultCode == RESULT_OK && data != null) {
                if (requestCode == 5200) {
                    WelcomeFlows.openMainForResult(this, data);
                } else if (requestCode == 5110) {
                    CropHelper.startCrop(this, data.getData(), requestCode);
                } else if (requestCode == 5300) {
                    int count = data.getIntExtra("crop_count", -1);
                    String path = data.getStringExtra("crop_saving_path");
                    UiUtils.showToastMessage(this, String.format(getString(R.string.multi_crop_finish_toast), count, path), 5000);
                }
            } else if (resultCode == 404) {
                start(this, data);
            }
        }
    }

    private void startFireworksLater() {
        startFireworks();
    }

    /**
     * Shows the crop error text, appending ':' and the throwable's message when data holds one.
     * The throwable, possibly null, is passed to the error reporter.
     */
    public static void start(Context context, Intent data) {
        Throwable old = CropHelper.getCropError(data);
        String appendix = old == null ? "" : (":" + old.getMessage());
        UiUtils.showToastMessage(context, context.getString(R.string.crop_error_msg) + appendix, 3000);
        FuiLogger.reportErrors(context, "", old);
    }

    @Override
    public void onClick(View v) {

        // When feature 131 is blocked, taps do nothing at all, not even reporting.
        if (PrefStore.isFeatureBlocked(this, 131)) return;

        // handleClick runs on each emitted value; handleClickChecked does not check the Boolean.
        PermissionUtils.requestReadStorage(this).subscribe(o -> handleClickChecked(v, o));
    }

    private void handleClickChecked(View v, Boolean o) {
        handleClick(v);
    }

    private void handleClick(View v) {
        // Stays -1 when the view matches none of the ids below, and -1 is still reported.
        int report = -1;
        if (v.getId() == R.id.crop) {
            report = 100;
            WelcomeFlows.openSecondary(this);
        } else if (v.getId() == R.id.snow_layout) {
            report = 103;
            if (physicsHelper != null) {
                physicsHelper.stopPhysics();
            }
        } else if (v.getId() == R.id.stamp) {
            report = 109;
            WelcomeFlows.open(this);
        } else if (v.getId() == R.id.frames) {
            report = 101;
            WelcomeFlows.reselect((AppCompatActivity) this);
        } else if (v.getId() == R.id.moon_tag_view_id) {
            report = 104;
            // 500ms 内连点三次时提示动画基准值
            System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
            tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
            // Example: taps at 1000, 1200 and 1400 ms leave [1000,1200,1400], and 1000 >= 1400-500
            // shows the toast. Zeroing the window stops the next tap from firing again, since 0 is
            // older than any uptime past 500 ms.
            if (tapTimes[0] >= SystemClock.uptimeMillis() - 500) {
                Arrays.fill(tapTimes, 0);
                UiUtils.showDefaultToastIn(this, "Animation base:" + AnimationConfig.getAnimationBase());
            }
        } else if (v.getId() == R.id.mosaic) {
            report = 106;
            CropHelper.openMosaicPicker(this);
        }
        UmengEventReporter.reportButtonClick(this, report);
    }

    @Override
    public RxObservable<Boolean> getResultSubject() {
        return resultSubject;
    }

    @Override
    public void onError(Throwable e) {
        // Without a fresh reading the last stored temperature is compared with itself, so snow
        // shows only if it is below 10.
        showSnowIfNeeded(PrefStore.getLastTemperature(this));
    }

    @Override
    public void onSnowLevel(int temperature) {
        // Snow is evaluated before the new temperature is stored, so the 3-degree drop is measured
        // against the previous reading.
        showSnowIfNeeded(temperature);
        PrefStore.setLastTemperature(this, temperature);
    }

    @Override
    public Observable<Boolean> requestLocation() {
        return PermissionUtils.requestStorageAndLocation(this);
    }

    /**
     * The weather request that would turn the city code into a temperature for onSnowLevel is not
     * in the sources, so the code ends here.
     */
    @Override
    public void onCityCode(int cityCode) {
    }

    @Override
    public void onCityCodeError(Throwable e) {
        onError(e);
    }

    private void showSnowIfNeeded(int temperature) {
        if (snowLayout != null) return;
        // Example with a last reading of 15: a reading of 11 fails 11 >= 12, so snow falls; a
        // reading of 12 passes both tests, so it does not.
        boolean cooling = !(temperature >= 10 && temperature >= PrefStore.getLastTemperature(this) - 3);//低于 10 度或比上次低 3 度以上时才下雪
        if (!cooling) return;
        ViewStub vs = findViewById(R.id.view_stub_snow);
        if (vs == null) return;
        vs.inflate();
        snowLayout = findViewById(R.id.snow_layout);
        snowLayout.startFalling();
    }

    private void handleFireworkResult(int resultCode) {
        // An OK result broadcasts a reselect, which the registered receiver hands to onReselect;
        // any other result unregisters the receiver.
        if (resultCode == RESULT_OK) {
            ReselectBatchReceiver.broadcastReselect();
        } else {
            if (fireworksHelper != null) {
                fireworksHelper.unregister();
            }
        }
    }

    private void startFireworks() {
        if (fireworksHelper == null) {
            // register is called on every invocation, including when the receiver already exists.
            fireworksHelper = new ReselectBatchReceiver(this);
        }
        fireworksHelper.register();
    }

    @Override
    public void onReselect() {
        // Simulates a tap on frames, so it passes through onClick's feature block and permission
        // request before the frames picker opens.
        View frameRoot = findViewById(R.id.frames);
        if (frameRoot == null) {
            return;
        }
        frameRoot.performClick();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back marks the shared welcome transition complete and passes true to the base
        // handleKeyDown; other keys pass false.
        boolean canShare = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            canShare = true;
            TransitionManager.completeTransition(this, "welcome_transition");
        }
        return super.handleKeyDown(canShare, keyCode, event);
    }

    public static void openWelcome(Activity from, View toShare) {
        // Launches this activity with toShare as the shared element, under the transition name
        // that playWelcomeTransition uses.
        TransitionManager.startActivity(from, WelcomeActivity.class, toShare
                , "welcome_transition");
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    public boolean isBackEnabled() {
        return true;
    }

}
