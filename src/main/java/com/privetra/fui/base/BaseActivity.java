/*
 * Routes lifecycle, touch, key, menu, back and close-system-dialogs events into trackEvent, which
 * prefixes most of them with the screen name before handing them to ViewTracker. onCreate requests
 * permissions according to locale and creates the handler behind the post helpers. The keyboard
 * monitor is attached in onStart and detached in onDestroy only when getContainerView returns a
 * view. The dialogs receiver is registered in onResume and unregistered in onPause.
 */
package com.privetra.fui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import butterknife.ButterKnife;

import com.privetra.fui.bz.setting.CourseActivity;
import com.privetra.fui.bz.signature.SignatureChecker;
import com.privetra.fui.net.ui.LoadingActivity;
import com.privetra.fui.pay.AgreementActivity;
import com.privetra.fui.pay.history.BalanceHistoryActivity;
import com.privetra.fui.utils.KeyboardHeightMonitor;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.RegionUtils;
import com.privetra.fui.utils.WeakContextHandler;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;
import com.privetra.fui.utils.touch.ViewTrackNode;
import com.privetra.fui.utils.touch.ViewTracker;
import com.privetra.fui.widget.dialog.DialogActivity;
import com.umeng.message.PushAgent;

/**
 * activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements KeyboardHeightMonitor.KeyboardHeightListener {

    private final KeyboardHeightMonitor lifecycleHelper = new KeyboardHeightMonitor(this);
    private final CloseDialogsReceiver closeReceiver = new CloseDialogsReceiver();
    /**
     * Created in onCreate; the post and remove helpers dereference it, so they need onCreate to
     * have run first.
     */
    private WeakContextHandler uiHandler;

    static {
        // Runs once when the class loads, enabling vector drawables from resources only below API
        // 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * 子类如果需要更改ButterKnife的绑定方式，则重写该方法
     */
    protected void bindViews() {
        // Called from setContentView(int) after inflation, so bound fields are valid only after
        // that call.
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        trackEvent(true, "onCreate");

        uiHandler = new WeakContextHandler(this, BaseActivity::handleUiMessage);

        // Outside a Chinese locale, storage and location are requested and the last known location
        // is then stored; otherwise only write storage is requested and the result is just logged.
        if (!RegionUtils.isChineseLocale()) {
            PermissionUtils.requestStorageAndLocation(this).subscribe(this::logResume);
        } else {
            PermissionUtils.requestWriteStorage(this).subscribe(BaseActivity::logWarning);
        }
    }

    /**
     * The location is read and stored whatever the permission result w is.
     */
    private void logResume(Boolean w) {
        Logger.log("DemoApp", "w:" + w);

        Pair<Double, Double> lo = RegionUtils.getLastKnownLocation(this);
        DeviceInfo.getInstance().setLocation(lo);
    }

    private static void logWarning(Boolean reqWrite) {
        Logger.log("DemoApp", "w:" + reqWrite);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getContainerView() != null) {
            lifecycleHelper.attach();
        }
        trackEvent(true, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEvent(true, "onResume");
        onVisibilityChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackEvent(true, "onPause");
        // Pairs with the register in onResume; an unmatched unregister throws, which
        // onVisibilityChanged catches and logs.
        onVisibilityChanged(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackEvent(true, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getContainerView() != null) {
            lifecycleHelper.detach();
        }
        trackEvent(true, "onDestroy");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is tracked, giving at most one event per tap; every path still passes the
        // event to super.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The search starts at the decor view, labelled with the package plus the simple class
            // name, e.g. a.b.MainActivity, at depth 0.
            ViewTrackNode node = ViewTracker.findTouchedNode(new ViewTrackNode(getWindow()
                    .getDecorView(), getPackageName() + "." + getClass().getSimpleName()), ev, 0);
            if (node == null || node.view == null) {
                return super.dispatchTouchEvent(ev);
            }
            if (node.view.getVisibility() != View.VISIBLE || !SignatureChecker.isTrackable(node.view)) {
                return super.dispatchTouchEvent(ev);
            }
            // Sent unprefixed and without the skip list, since alwaysCompute is false.
            trackEvent(false, node.toString());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With alwaysCompute true, the five listed activity types are dropped and the rest are
     * prefixed, e.g. screen Main with onResume sends Main:onResume; with false the text is sent
     * unchanged.
     */
    public void trackEvent(boolean alwaysCompute, String other) {
        if (alwaysCompute) {
            if (this instanceof DialogActivity
                    || this instanceof CourseActivity
                    || this instanceof LoadingActivity
                    || this instanceof AgreementActivity
                    || this instanceof BalanceHistoryActivity) {
                return;
            }
            other = (screenName() + ":" + other);
        }
        ViewTracker.uploadTrack(alwaysCompute, other);
    }

    protected String screenName() {
        // Removes every occurrence of Activity, e.g. ActivityListActivity gives List.
        return getClass().getSimpleName().replace("Activity", "");
    }

    /**
     * Only records the title as an unprefixed event; nothing on screen changes.
     */
    public void setTitle2(String title) {
        trackEvent(false, title);
    }

    public void onTrackTrigger(View button) {
        if (button == null) {
            return;
        }
        final String text = ViewTracker.getViewText(button);
        trackEvent(false, text);
    }

    /**
     * Silent true records back without running the default back handling; an IllegalStateException
     * from that handling is swallowed.
     */
    public void handleBack(boolean silent) {
        trackEvent(true, "back");
        if (!silent) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ignore) {
                // ignored
            }
        }
    }

    /**
     * defDone 为 true 时直接消费按键，否则交给默认处理
     */
    public boolean handleKeyDown(boolean defDone, int keyCode, KeyEvent event) {
        trackEvent(true, "key=" + keyCode);
        if (defDone) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        trackMenuItem(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * 记录菜单点击并返回 defDone
     */
    public boolean handleMenuItem(boolean defDone, MenuItem item) {
        trackMenuItem(item);
        return defDone;
    }

    private void trackMenuItem(MenuItem item) {
        if (item == null) {
            return;
        }
        // A null title counts as empty, and an empty home item is recorded as op.Home, e.g.
        // Main:op.Home.
        String target = (item.getTitle() == null ? "" : item.getTitle().toString());
        if (TextUtils.isEmpty(target) && item.getItemId() == android.R.id.home) {
            target = "Home";
        }
        trackEvent(true, "op." + target);
    }

    /**
     * 接收关闭系统对话框广播
     */
    private final class CloseDialogsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String flag = intent.getStringExtra("reason");
                // A missing reason extra gives null, sent as e.g. Main:null.
                trackEvent(true, flag);
            }
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean opened, int heightDiff) {
    }

    @Override
    public ViewGroup getContainerView() {
        return null;
    }

    private static void handleUiMessage(Context activity, Message msg) {
    }

    private void onVisibilityChanged(boolean visible) {
        // Any exception, such as unregistering a receiver that is not registered, is logged and
        // not rethrown.
        try {
            if (visible) {
                registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else {
                unregisterReceiver(closeReceiver);
            }
        } catch (Exception e) {
            Logger.error("DemoApp", e, "");
        }
    }

    protected Handler getHandler() {
        return uiHandler;
    }

    public void postRunnable(final Runnable runnable) {
        // A zero delay still queues the runnable on the handler instead of running it inline.
        postRunnableDelayed(runnable, 0);
    }

    public void postRunnableDelayed(final Runnable runnable, final int delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public void removeRunnable(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }
}
