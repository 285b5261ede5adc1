/*
 * Settings screen that combines a login button, a daily clock-in counter, and a set of setting
 * tags filtered by installed apps. It also has a slide-down panel used for feedback, an avatar
 * card that reacts to the proximity sensor and, on some launches, a transparent WebView animation.
 * onCreate builds the views, and a delayed check may then start login by itself when the launching
 * intent asks for it. The activity is its own Runnable and SensorEventListener: onResume starts
 * the animation loop and the sensor, and onPause stops both. finish is overridden so that any call
 * to it releases views and listeners and reports a change in login state.
 */
package com.privetra.fui.bz.setting;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.base.SlideToolbarActivity;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.biz.session.LoginProvider;
import com.privetra.fui.bz.login.event.UserChangeReceiver;
import com.privetra.fui.bz.login.qq.QqLoginProvider;
import com.privetra.fui.db.cache.FeedbackNotifier;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.point.ToClientPointPack;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.pay.channel.WeChatPayChannel;
import com.privetra.fui.net.upgrade.UpgradeManager2;
import com.privetra.fui.pay.GradientHelper;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.pay.widget.NickName;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.SlideView;
import com.privetra.fui.widget.eatanimate.EatAnimator;
import com.privetra.fui.widget.flingswipe.FlingAdapter;
import com.privetra.fui.widget.flingswipe.SwipeFlingAdapterView;
import com.privetra.fui.widget.tagview.TagContainerLayout;
import com.privetra.fui.widget.tagview.TagViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页
 */
public class SettingActivity extends SlideToolbarActivity implements SensorEventListener, Runnable {
    /**
     * Reset on every resume and started by the Rank tag.
     */
    private final EatAnimator eatAnimator = new EatAnimator();
    private SlideView slideView;
    private SensorManager sensorManager;
    private FeedbackNotifier feedbackStore;

    private SwipeFlingAdapterView flingView;


    /**
     * Width of the random range for the animation loop; randomDelay adds it to a 2000 ms base.
     */
    private final int delayMillis = 4000;
    /**
     * Chosen once in onCreate; run, onResume and onPause check it, so the loop only runs when the
     * WebView stub was inflated.
     */
    private boolean fireflyEnabled;

    /**
     * Captured when the instance is constructed, before onCreate, so saveLoginState can tell
     * whether a login or logout happened while this screen was open.
     */
    private final boolean wasLoggedIn = LoginManager.getInstance().isLoggedIn();

    @Override
    protected int getOptionType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_guillotine);

        bindClockInButton();
        initViews(this, PayDialog.getInstance());

        setTitle(R.string.setting_title);
        // nextInt(2) yields 0 or 1, so the animation is enabled on roughly half of creations, and
        // only above API level 19.
        fireflyEnabled = UiUtils.random.nextInt(2) < 1 && Build.VERSION.SDK_INT > 19;
        if (fireflyEnabled) {
            initFireFly();
        }
        postAutoLogin();
    }

    private void postAutoLogin() {
        // The 300 ms delay runs the check after onCreate has returned and the layout is in place.
        postRunnableDelayed(this::autoLoginIfNeeded, 300);
    }

    private void autoLoginIfNeeded() {
        boolean loggedIn = LoginManager.getInstance().isLoggedIn();
        if (loggedIn) {
            return;
        }

        NickName nameView = findViewById(R.id.login_btn);
        // Only an intent with the auto_login extra set to true, as launchSettingActivity can add,
        // makes the button click itself; that click runs the login listener set by
        // setupLoginClick.
        if (nameView != null && hasAutoLoginExtra()) {
            nameView.performClick();
        }
    }

    private void bindClockInButton() {
        final TextView clockInView = findViewById(R.id.clock_in);
        clockInView.setOnClickListener(v -> onClockInClick(clockInView, v));
    }


    private void onClockInClick(TextView clockInView, View v) {
        // Disabled at once so a second tap cannot start another request while the first is
        // pending; it is re-enabled only when the result is not a point pack or updateContinueInfo
        // returns false.
        clockInView.setEnabled(false);
        UmengEventReporter.reportButtonClick(SettingActivity.this, 152);

        PointManager.getInstance().fetchPoints(SettingActivity.this)
                .subscribe(clockInResult -> onPointResult(clockInView, clockInResult));
    }


    private void onPointResult(TextView clockInView, Object clockInResult) {
        boolean updated = false;
        if (clockInResult instanceof ToClientPointPack) {
            ToClientPointPack clientClockInResult = (ToClientPointPack) clockInResult;
            updated = PointManager.getInstance().updateContinueInfo(SettingActivity.this, clientClockInResult);
            if (updated) {
                // On success the button stays disabled and showContinueDays removes its listener,
                // so a clock-in happens at most once per screen.
                showContinueDays(clockInView, clientClockInResult.getCountContinue());
            }
        }

        if (!updated) {
            clockInView.setEnabled(true);
        }
    }


    /**
     * Called after a user is applied; reloads the stored point pack and, when it already counts
     * for today, shows the streak in place of the clock-in action.
     */
    private void refreshClockIn() {
        TextView clockInView = findViewById(R.id.clock_in);
        if (clockInView == null) {
            return;
        }

        PointManager.getInstance().loadPointPack(this)
                .subscribe(clockInResult -> showClockInIfToday(clockInView, clockInResult));
    }

    private void showClockInIfToday(TextView clockInView, ToClientPointPack clockInResult) {
        // 日期判断
        if (clockInResult == null) {
            return;
        }

        long lastClockInTime = clockInResult.getLastTime();
        BaseApplication app = BaseApplication.getInstance();
        long today = app.getServerTime();
        // A server time of zero or less leaves the button active; otherwise any compareDays result
        // of zero or more is treated as already clocked in.
        if (today > 0 && TimeUtils.compareDays(lastClockInTime, today) >= 0) {
            showContinueDays(clockInView, clockInResult.getCountContinue());
            return;
        }

    }

    private void showContinueDays(TextView clockInView, long continueDays) {
        // The string resource takes the streak as its format argument, so a streak of 3 fills its
        // placeholder with 3.
        clockInView.setText(String.format(getString(R.string.clock_in_continue), continueDays));
        // Clearing the listener leaves the text for display only; bindClockInButton runs only in
        // onCreate, so nothing on this screen adds the listener back.
        clockInView.setOnClickListener(null);
    }

    private void initFireFly() {
        ViewStub viewRoot = findViewById(R.id.fire_fly_stub);
        // After inflate the stub leaves the view tree, so a second call would find null and return
        // here.
        if (viewRoot == null) {
            return;
        }
        viewRoot.inflate();

        final WebView wv = findViewById(R.id.fire_fly);
        // Starts fully transparent over a transparent page background; the animation below fades
        // it to opaque over 100 ms after a 2000 ms delay.
        wv.setAlpha(0);
        wv.setBackgroundColor(0x00000000);

        WebSettings settings = wv.getSettings();

        // Script is needed both by the page and by the toggleWing call made from run.
        settings.setJavaScriptEnabled(true);

        FireflyBridge bt = new FireflyBridge();

        wv.addJavascriptInterface(bt, "firefly");    // Bridge name js call native method

        wv.loadUrl("file:///android_asset/firefly.html");  // Local html file path

        wv.animate()
                .alpha(1)
                .setDuration(100)
                .setStartDelay(2000)
                .start();
    }


    @Override
    protected boolean onHomeAction() {
        // Reports the login change before finish, and finish checks it again.
        saveLoginState();
        finish();
        return true;
    }

    @Override
    protected boolean onConfirmAction() {
        String hint = getString(LoginManager.getInstance().isLoggedIn() ?
                R.string.logout_hint : R.string.clock_in_hint);
        UiUtils.showDefaultToast(hint);
        return true;
    }

    /**
     * Called by page script on a WebView thread, not the main thread, so the views are changed
     * on the main thread.
     */
    private class FireflyBridge {
        @JavascriptInterface
        public void onWingClicked(String flag) {
            runOnUiThread(() -> onWingToggle(flag));
        }
    }

    /**
     * Shared by the page callback and the evaluateJavascript result: a flag equal to "true" in any
     * letter case fades the dim background in, and any other value, null included, fades it out.
     */
    private void onWingToggle(String flag) {
        Logger.log("JoeyFui", flag);
        final View wv = findViewById(R.id.dim_background);
        if (wv == null) {
            return;
        }

        final boolean shown = "true".equalsIgnoreCase(flag);
        if (shown) {
            wv.setVisibility(View.VISIBLE);      // 重置回来
        }

        // The starting alpha is set explicitly and any running animation cleared, so a toggle that
        // arrives mid-fade restarts from 0 or 0.29 instead of from the current value.
        float alpha = shown ? .0f : .29f;
        wv.setAlpha(alpha);
        wv.clearAnimation();
        wv.animate()
                .alpha(shown ? .29f : 0f)
                .setDuration(1000)
                .start();
        if (!shown) {
            // Visibility goes to GONE only after the 1000 ms fade-out has run; hiding it earlier
            // would cut the fade short.
            postRunnableDelayed(() -> hideView(wv), 1000);
        }
    }


    private static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private int randomDelay() {
        // nextInt(4000) gives 0 to 3999, so the delays fall between 2000 and 5999 ms.
        return UiUtils.random.nextInt(delayMillis) + 2000;
    }

    @Override
    public void run() {
        if (!fireflyEnabled) {
            return;
        }
        final WebView wv = findViewById(R.id.fire_fly);
        if (wv == null) {
            return;
        }

        // The script's result string is passed to onWingToggle through onFireflyResult.
        wv.evaluateJavascript("javascript:toggleWing()", this::onFireflyResult);
        postRunnableDelayed(this, randomDelay());
    }

    private void onFireflyResult(String s) {
        onWingToggle(s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eatAnimator.reset();
        if (fireflyEnabled) {
            // Scheduling here and removing in onPause limits the loop to the time the screen is
            // resumed.
            postRunnableDelayed(this, randomDelay());
        }
        // The proximity listener is registered on every resume; the returned manager is kept so
        // unregisterSensor can undo the registration.
        sensorManager = registerSensor(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fireflyEnabled) {
            removeRunnable(this);
        }

        unregisterSensor();
    }

    private void initViews(AppCompatActivity activity, PayDialog payDialog) {
        findViewById(R.id.setting).setBackground(GradientHelper.createElegantDrawable(activity));
        final NickName nameView = findViewById(R.id.login_btn);

        TextView timeView = findViewById(R.id.say_to_here_time);
        timeView.setText(TimeUtils.formatToday());
        setupTagView(activity, payDialog);

        slideView = createSlideView(findViewById(R.id.slideView), findViewById(R.id.dim_background), nameView);
        feedbackStore = new FeedbackNotifier(activity);

        // Must run before setupLoginButton, because both login paths cast this view's adapter to a
        // FlingAdapter to set the avatar.
        flingView = createFlingView();

        setupLoginButton(activity, nameView);
    }

    private boolean hasAutoLoginExtra() {
        return getIntent().getBooleanExtra("auto_login", false);
    }

    /**
     * Picks the button's mode from the provider's current state: a logged-in user is applied
     * straight away, and otherwise the button becomes a login action.
     */
    private void setupLoginButton(Context context, NickName nameView) {
        LoginProvider provider = LoginManager.getInstance().getProvider();
        boolean isLoggedIn = provider.isLoggedIn();
        if (isLoggedIn) {
            applyUser(context, nameView, provider.getUser(), provider);
        } else {
            setupLoginClick(context, nameView, provider);
        }
    }

    private void setupLoginClick(Context context, NickName nameView, LoginProvider loginProvider) {
        // Clearing the long-click listener removes the logout gesture that applyUser installs.
        nameView.setOnLongClickListener(null);
        nameView.setOnClickListener(view -> onLoginClick(loginProvider, context, nameView, view));
        nameView.setText(R.string.login);

        ((FlingAdapter) (flingView.getAdapter())).setAvatar("123");
    }


    private void bindUserEntity(Context activity, final NickName loginContainer, final LoginProvider provider, UserEntity entity) {
        applyUser(activity, loginContainer, entity, provider);
    }

    private void onLoginClick(final LoginProvider provider, final Context activity, final NickName loginContainer, View view) {
        // The provider calls back with the user entity; a null entity leaves the button in login
        // mode, because applyUser returns early.
        provider.login(activity, entity -> bindUserEntity(activity, loginContainer, provider, entity));
    }


    private void applyUser(Context context, NickName nameView, UserEntity userEntity, final LoginProvider provider) {
        if (userEntity == null) {
            return;
        }
        // With the auto_login extra, the screen closes 1000 ms after a user is applied, which
        // returns to whatever screen launched it for login.
        if (hasAutoLoginExtra()) {
            // 关闭SettingActivity
            postRunnableDelayed(this::finishAfterLogin, 1000);
        }

        // The button switches from login on click to logout on long click.
        nameView.setOnClickListener(null);
        nameView.setOnLongClickListener(view -> onLongClick(context, nameView, provider, view));
        nameView.setText(userEntity.nickName);

        ((FlingAdapter) (flingView.getAdapter())).setAvatar(LoginManager.avatarOrDefault(userEntity));

        PayHelper.resetNickName(nameView);

        // Products and the clock-in state are reloaded for the user just applied.
        ProductManager.getInstance().fetchProducts(context, true, null);
        refreshClockIn();
    }

    private void finishAfterLogin() {
        finish();
    }

    /***
     * 长按登录按钮的回调
     */
    private boolean onLongClick(Context context, NickName nameView, final LoginProvider loginProvider, View v) {
        return logoutAndReset(context, nameView, loginProvider);
    }

    private boolean logoutAndReset(Context activity, NickName nameView, final LoginProvider loginProvider) {
        // The button is rewired before logout, so it is back in login mode even when logout
        // returns false.
        setupLoginClick(activity, nameView, loginProvider);    // 重新注册登录回调，long click 置空、恢复 click 监听
        boolean logout = loginProvider.logout(activity);

        PayHelper.resetNickName(nameView);

        // The logout result becomes the long-click return value, which Android reads as whether
        // the event was consumed.
        return logout;
    }

    private SwipeFlingAdapterView createFlingView() {
        SwipeFlingAdapterView flingView = findViewById(R.id.logo_wrapper);
        FlingAdapter adapter = new FlingAdapter(PayHelper.getAvatar());
        flingView.setAdapter(adapter);

        return flingView;
    }


    private SensorManager registerSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);

        return sensorManager;
    }

    /**
     * The null check makes a second call a no-op, since onPause and releaseResources can both run
     * before the activity ends.
     */
    private synchronized void unregisterSensor() {
        if (sensorManager == null) {
            return;
        }

        sensorManager.unregisterListener(this);
        sensorManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // releaseResources nulls flingView during finish, and after that readings are ignored.
        if (flingView == null) {
            return;
        }

        if (event == null) {
            return;
        }

        Sensor oSensor = event.sensor;
        if (oSensor.getType() == Sensor.TYPE_PROXIMITY) {
            // 靠近作贴脸检测
            View view = flingView.getSelectedView();
            if (view == null) {
                return;
            }
            // A reading whose magnitude is above 4 scales the selected card to 1.0, and any other
            // reading scales it to 1.1; for example, 0 gives 1.1 and 5 gives 1.0.
            boolean isClose = Math.abs(event.values[0]) > 4;
            float scaleX = isClose ? 1.0f : 1.1f;
            view.animate()
                    .scaleX(scaleX)
                    .scaleY(scaleX)
                    .setDuration(AnimationConfig.getScaleDuration())
                    .start();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // empty
    }


    /**
     * The list order is the tag order on screen. setupTagView keeps an item that has package names
     * only when one of those packages is installed. Donate also needs canUseFeature, and Agreement
     * and Private are added only in test builds.
     */
    private ArrayList<SettingItem> buildSettingItems() {
        ArrayList<SettingItem> dataList = new ArrayList<>();
        dataList.add(new SettingItem(SettingType.Wechat, R.string.setting_item_wechat, "com.tencent.mm"));
        dataList.add(new SettingItem(SettingType.Course, R.string.setting_item_course));
        dataList.add(new SettingItem(SettingType.QQ, R.string.setting_item_qq, "com.tencent.mobileqq", "com.tencent.qqlite"));
        dataList.add(new SettingItem(SettingType.Rank, R.string.setting_item_rank));
        dataList.add(new SettingItem(SettingType.Feedback, R.string.setting_item_feedback));
        if (UiUtils.canUseFeature()) {
            dataList.add(new SettingItem(SettingType.Donate, R.string.setting_item_donate, "com.eg.android.AlipayGphone", "com.tencent.mm"));
        }

        dataList.add(new SettingItem(SettingType.Version, R.string.setting_item_version));
        dataList.add(new SettingItem(SettingType.SavingConfig, R.string.setting_item_saving));

        if (UiUtils.isTestBuild()) {
            dataList.add(new SettingItem(SettingType.Agreement, R.string.s_i_agreement));
            dataList.add(new SettingItem(SettingType.Private, R.string.s_i_private));
        }

        return dataList;
    }

    private SlideView createSlideView(final View slideRoot, final View dimBackground, final TextView nameView) {
        SlideView sv = new SlideView.Builder(slideRoot).listeners(new SlideView.Listener[]{new SlideView.Listener.Simple() {
            @Override
            public void onSlide(float slideOffset) {
                // An offset of 25 gives the dim layer alpha 0.75 and the name alpha 0.25, so the
                // two cross-fade; at 100 the dim layer is invisible and the name fully shown.
                float dimAlpha = 1.f - slideOffset / 100;
                dimBackground.setAlpha(dimAlpha);
                nameView.setAlpha(1.f - dimAlpha);
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.GONE) {
                    dimBackground.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart(boolean isOpen) {
                // The dim layer is made visible only when a slide starts from the closed state;
                // onVisibilityChanged hides it again once the panel is GONE.
                if (isOpen) {
                    return;
                }

                dimBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(boolean isOpen) {
                // The edit text is looked up before the container is emptied, so its text can
                // still be read after its view has been removed.
                EditText feedbackCo = slideRoot.findViewById(R.id.feed_back_edit_text);
                if (!isOpen) {
                    ViewGroup cc = slideRoot.findViewById(R.id.slideView_content_container);
                    // Emptying the container on close lets inflateSlideContent add one fresh
                    // layout on the next open instead of stacking copies.
                    cc.removeAllViews();
                }
                if (feedbackCo == null) {
                    return;
                }
                if (!isOpen) {
                    AppUtils.hideSoftInput(feedbackCo.getContext(), feedbackCo);
                    String feedback = feedbackCo.getText() != null ? feedbackCo.getText().toString() : "";
                    // Text that is empty after trim, such as "  ", is dropped with no save and no
                    // toast.
                    if (TextUtils.isEmpty(feedback.trim())) {
                        return;
                    }

                    FeedbackNotifier.saveFeedback(feedbackCo.getContext(), feedback, 0);
                    feedbackCo.setText("");
                    UiUtils.showMediumToastRes(R.string.feedback_commit);
                }
            }
        }}).gravity(Gravity.TOP)
                .mode(1)
                .duration(AnimationConfig.getSlideDuration())
                .build();
        sv.setInterpolator(new DecelerateInterpolator());
        return sv;
    }

    private void setupTagView(AppCompatActivity activity, PayDialog payDialog) {
        TagContainerLayout mTagContainerLayout = findViewById(R.id.tagview);
        // The application context is used for the install checks, the labels, and the click
        // handler's upgrade, URL and analytics calls.
        final Context app = activity.getApplicationContext();
        List<TagViewUtils.Tag> tagList = new ArrayList<>();
        List<SettingItem> items = buildSettingItems();
        for (SettingItem item : items) {
            // Items whose packages are all missing get no tag.
            if (item.isInstalled(app)) {
                TagViewUtils.Tag tag = new TagViewUtils.Tag(item.getId(), item.getLabel(app));
                tagList.add(tag);
            }
        }

        mTagContainerLayout.setTags(tagList);
        mTagContainerLayout.setOnTagClickListener(new TagViewUtils.OnTagClickListener() {
            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagClick(View view, int position, String text) {
                final String clipboard = "";
                String toast = "";
                // The setting id is read back from the clicked view; a missing or non-Integer
                // value ends the click with nothing done.
                Object idObject = view.getTag(R.id.tagview_custom_tag);
                if (!(idObject instanceof Integer)) {
                    return;
                }
                @SettingType
                int id = (Integer) idObject;
                switch (id) {
                    case SettingType.Wechat:
                        PayHelper.copyWechatNumber(activity);
                        break;
                    case SettingType.Donate:
                        payDialog.showWithTransition(activity, view, 1000);
                        break;
                    case SettingType.Rank:
                        eatAnimator.start(activity);
                        break;
                    case SettingType.QQ:
                        openQqGroup(activity);
                        break;
                    case SettingType.Course:
                        Intent intentToReceiveFromSub = new Intent(activity, CourseActivity.class);
                        activity.startActivity(intentToReceiveFromSub);
                        break;
                    case SettingType.Feedback:
                        ViewGroup flContentContainer = findViewById(R.id.slideView_content_container);
                        inflateSlideContent(activity, flContentContainer, R.layout.setting_guillotine_slide_down_view_feedback);
                        // The hint is set after inflation because the edit text exists only once
                        // the feedback layout is in the container. If the panel was already open,
                        // nothing new is inflated and the existing edit text gets the hint again.
                        setFeedbackHint(findViewById(R.id.feed_back_edit_text));
                        break;
                    case SettingType.Version:
                        // Update
                        UpgradeManager2 updateManager = UpgradeManager2.getInstance();
                        updateManager.checkUpgrade(app, true);
                        // Only this case fills toast, which is shown below for 5000 ms after the
                        // upgrade check has started.
                        toast = String.format(app.getString(R.string.setting_show_version), "2.616beta");
                        break;
                    case SettingType.Private:
                        UiUtils.openUrl(app, "http://photo-app.example/docs/user_private");
                        break;
                    case SettingType.Agreement:
                        UiUtils.openUrl(app, "http://photo-app.example/docs/user_agreement");
                        break;
                    case SettingType.SavingConfig:
                        payDialog.showWithTransition(activity, view, 10020);
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(clipboard)) {
                    ClipboardManager cm = (ClipboardManager)
                            app.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(clipboard);
                }
                if (!TextUtils.isEmpty(toast)) {
                    UiUtils.showToastMessage(activity, toast, 5000);
                }
                // Every click with a valid id is reported, with the id and SettingType passed to
                // getFieldNameByValue for the event value.
                UmengEventReporter.reportEventValue(app, "setting_item_clicked", UiUtils.getFieldNameByValue(id, SettingType.class));
            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
    }

    /**
     * Any exception from startActivity, such as no app handling the URI, is swallowed, so the tap
     * then does nothing.
     */
    public static void openQqGroup(Activity activity) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + "YOUR_QQ_GROUP_KEY"));
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private static void setFeedbackHint(EditText feedbackEditText) {
        if (feedbackEditText == null) {
            return;
        }
        Context context = feedbackEditText.getContext();
        feedbackEditText.setTag(R.id.track_ignore_tag, true);
        // The close hint is appended in parentheses inside small tags, so Html.fromHtml renders it
        // smaller than the main hint.
        feedbackEditText.setHint(Html.fromHtml(context.getString(R.string.setting_slide_down_view_suggestion_hint)
                + "<small>" + "(" + context.getString(R.string.setting_slide_down_view_close_hint) + ")" + "</small>"));
    }

    private void inflateSlideContent(AppCompatActivity activity, ViewGroup flContentContainer, int layoutId) {
        if (flContentContainer == null) {
            return;
        }

        if (slideView == null) {
            return;
        }

        // An open panel already holds content; inflating again would append a second layout,
        // because inflate with a root view attaches the result to it.
        if (slideView.isOpen()) {
            return;
        }

        activity.getLayoutInflater().inflate(layoutId, flContentContainer);
        slideView.open();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open slide panel and keeps the screen; back finishes the activity
        // only when the panel is closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissSlideView()) {
                return super.handleKeyDown(true, keyCode, event);
            }
            finish();
            return super.handleKeyDown(true, keyCode, event);
        }
        return super.handleKeyDown(false, keyCode, event);
    }


    /**
     * Home, back and the auto-login close all call this, so cleanup and the login-change check run
     * on each of those exits.
     */
    @Override
    public void finish() {
        WeChatPayChannel.deleteQrCode();

        releaseResources();

        saveLoginState();
        super.finish();
    }

    private void saveLoginState() {
        boolean curLoggedIn = LoginManager.getInstance().isLoggedIn();
        // The notification fires only when the state captured at construction differs from the
        // current one.
        if (wasLoggedIn != curLoggedIn) {
            // 通知登录状态 改变
            UserChangeReceiver.getInstance().notifyUserChanged(63503L);
        }
    }

    private boolean dismissSlideView() {
        if (slideView != null && slideView.isOpen()) {
            slideView.close();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to both the payment dialog and the QQ login provider.
        PayDialog.getInstance().onActivityResult(this, requestCode, resultCode, data);

        QqLoginProvider provider = QqLoginProvider.getInstance();
        if (provider.onActivityResult(requestCode, resultCode, data)) {
            // empty~
        }
    }

    private boolean releaseResources() {
        unregisterSensor();

        // Nulling flingView stops onSensorChanged from animating once the activity is finishing.
        flingView = null;

        if (feedbackStore != null) {
            feedbackStore.stopObserving();
            feedbackStore = null;
        }

        TagContainerLayout tagContainerLayout = findViewById(R.id.tagview);
        if (tagContainerLayout != null) {
            tagContainerLayout.release();
        }

        if (slideView != null) {
            slideView.release();
            slideView = null;
        }

        return true;

    }

    /***
     * @return true表示已登录
     */
    public static boolean loadFromSubPath() {
        // Returns true at once when logged in; otherwise it asks for confirmation and returns
        // false without waiting for the answer.
        if (LoginManager.getInstance().isLoggedIn()) {
            return true;
        }

        PayDialog.showConfirm(R.string.vip_not_login)
                .then(SettingActivity::onLoginResult);
        return false;
    }

    private static void onLoginResult(Boolean apply) {
        if (!apply) {
            return;
        }

        // Launched from the application context, so launchSettingActivity adds
        // FLAG_ACTIVITY_NEW_TASK. The auto_login extra makes the new screen start login by itself
        // and close after a user is applied.
        launchSettingActivity(BaseApplication.getInstance(), true);
    }


    public static void startLogin(Context app) {
        launchSettingActivity(app, false);
    }

    private static void launchSettingActivity(Context app, boolean delayedLogin) {
        boolean isActivity = app instanceof Activity;
        Intent intent = new Intent(app, SettingActivity.class);
        intent.putExtra("auto_login", delayedLogin);
        if (!isActivity) {
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        app.startActivity(intent);
    }

}
