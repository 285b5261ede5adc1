/*
 * Runs the main social screen: a status feed and a profile page are built once, stored in a map
 * keyed by navigation type, and swapped with hide and show fragment transactions when the bottom
 * navigation reports a type. Other navigation types open welcome flows instead of switching tabs.
 * User changes, published statuses and mode-change events arrive through UserChangeReceiver and
 * EventBus and are passed on to fragments already added, while the bottom bar's blur is pointed at
 * whatever view is current. Activity results are routed by request code into the crop, publish and
 * welcome flows. Everything registered in onCreate and startWelcome is released in onDestroy.
 */
package com.privetra.fui.bz.social.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privetra.fui.R;
import com.privetra.fui.base.SlideActivity;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.login.event.UserChangeReceiver;
import com.privetra.fui.bz.social.item.SocialHolder;
import com.privetra.fui.bz.social.item.StatusEntry;
import com.privetra.fui.bz.social.main.base.BaseFragment;
import com.privetra.fui.bz.social.main.profile.ProfileFragment;
import com.privetra.fui.bz.social.main.status.StatusFragment;
import com.privetra.fui.bz.social.view.blurview.blur.QQBlurView;
import com.privetra.fui.business.social.view.bottom.BottomNavigation;
import com.privetra.fui.business.social.view.bottom.NavigationType;
import com.privetra.fui.business.social.view.reply.VisibilityChangeListener;
import com.privetra.fui.business.welcome.ReselectBatchReceiver;
import com.privetra.fui.business.welcome.WelcomeActivity;
import com.privetra.fui.business.welcome.WelcomeFlows;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.loglib.compare.UsageCounter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocialActivity extends SlideActivity implements UserChangeReceiver.UserChangeListener, VisibilityChangeListener, ReselectBatchReceiver.Listener {

    @BindView(R.id.social_bottom_navigation)
    BottomNavigation bottomNavigation;
    @BindView(R.id.blur)
    QQBlurView bottomNavigationBlur;
    @BindView(R.id.sb_navigation_text)
    View bottomNavigationTexts;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    private long lastBackPressTime;
    /**
     * Keyed by navigation type, but initFragments fills only keys 1 and 5, so showFragment
     * silently ignores any other type.
     */
    private Map<Integer, BaseFragment> fragments = new HashMap<>();

    /**
     * Created lazily by startWelcome and then reused; unregistered in handleWelcomeResult and
     * onDestroy.
     */
    private volatile ReselectBatchReceiver welcomeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_main);
        // The activity itself is passed as the listener, so onDestroy removes the same object.
        UserChangeReceiver.getInstance().addListener(this);

        // Must run before showFragment(1) and before onResume, which both read this map.
        initFragments(fragments);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        fab.setOnClickListener(this::onFabClicked);

        bottomNavigation.setCallback(this::onNavigationSelected);
        // At startup no fragment is visible yet, so showFragment falls back to key 1 as the
        // source; from equals to, so the status fragment is refreshed and added without anything
        // being hidden.
        showFragment(1);


        // Needed for the two @Subscribe handlers below; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // The navigation texts are shown only when tryConsumeNow returns true for this key.
        bottomNavigationTexts.setVisibility(UsageCounter.tryConsumeNow(UsageCounter.UsageKey.SocialNavigationText) ? View.VISIBLE : View.GONE);
    }

    private void onFabClicked(View view) {
        PermissionUtils.requestReadStorage(this).subscribe(t -> onFabAction(view, t));
    }

    /**
     * Does nothing while PrefStore reports key 111 as blocked; otherwise it rotates the button,
     * starts the image pick and reports click 1104.
     */
    private void onFabAction(View fabView, Boolean allow) {
        if (PrefStore.isFeatureBlocked(SocialActivity.this, 111)) {
            return;
        }

        fabView.startAnimation(AnimationUtils.loadAnimation(SocialActivity.this, R.anim.anti_clockwise));
        CropHelper.pickImage(SocialActivity.this);
        UmengEventReporter.reportButtonClick(SocialActivity.this, 1104);
    }

    /**
     * The reported value is the name of the NavigationType field whose value equals type. Types 9
     * and 8 open welcome flows, and type 6 requests storage permission and then reselects. Type 5
     * is dropped only when key 151 is blocked; otherwise it falls through to showFragment, which
     * shows the profile.
     */
    private void onNavigationSelected(int type) {
        UmengEventReporter.reportEventValue(this, "social_navigation", UiUtils.getFieldNameByValue(type, NavigationType.class));

        if (type == 9) {
            WelcomeFlows.open(SocialActivity.this);
        } else if (type == 6) {
            if (PrefStore.isFeatureBlocked(SocialActivity.this, 131)) {
                return;
            }

            PermissionUtils.requestReadStorage(this).subscribe(this::logWarning);
        } else if (type == 8) {
            WelcomeFlows.openSecondary(SocialActivity.this);
        } else if (type == 5 && PrefStore.isFeatureBlocked(SocialActivity.this, 151)) {
            return;
        } else {
            showFragment(type);
        }
    }

    /**
     * The grant result is not read; reselect runs either way.
     */
    private void logWarning(Boolean granted) {
        WelcomeFlows.reselect(SocialActivity.this);
    }

    private void initFragments(Map<Integer, BaseFragment> fragments) {
        StatusFragment statusFragment = new StatusFragment();
        Bundle frag1Data = new Bundle();
        frag1Data.putBoolean("can_click", true);
        // The user is captured once, when the fragment is built; later changes reach it through
        // onUserChanged.
        frag1Data.putSerializable("user", LoginManager.getInstance().getUser());
        frag1Data.putInt("type", 20);
        statusFragment.setArguments(frag1Data);

        ProfileFragment profile = new ProfileFragment();
        Bundle frag2Data = new Bundle();
        frag2Data.putBoolean("needLogin", true);
        profile.setArguments(frag2Data);

        fragments.put(1, statusFragment);
        fragments.put(5, profile);
    }

    /**
     * The source is whichever fragment is currently visible, with key 1 as the fallback. Tapping
     * the tab already shown makes from equal to, so that fragment refreshes and switchFragment
     * leaves it visible.
     */
    private void showFragment(int newType) {
        BaseFragment to = fragments.get(newType);
        if (null == to)
            return;

        BaseFragment from = BaseFragment.findVisibleFragment(fragments);
        if (null == from) {
            from = fragments.get(1);
        }

        //refresh
        if (from == to)
            from.refresh();

        switchFragment(from, to);

        // The blur target comes from the destination fragment's getModelView and is set up through
        // postRunnable rather than inline.
        postRunnable(() -> applyBlurFor(to));
    }

    private void applyBlurFor(BaseFragment fragment) {
        blurBottomNavigation(fragment.getModelView());
    }

    /**
     * A null view leaves the current blur untouched. stop and reset clear the previous target
     * before it is set up again with radius 8, scale 4 and a white erase colour.
     */
    private void blurBottomNavigation(View viewToBlur) {
        if (null == viewToBlur)
            return;

        bottomNavigationBlur.stop();
        bottomNavigationBlur.reset();

        bottomNavigationBlur.setBlurView(bottomNavigationBlur);
        bottomNavigationBlur.setTargetView(viewToBlur);
        bottomNavigationBlur.setBlurRadius(6 + 2);
        bottomNavigationBlur.setBlurScale(4);
        bottomNavigationBlur.setEraseColor(Color.WHITE);
        bottomNavigationBlur.prepare();
        bottomNavigationBlur.blur();
    }

    /**
     * Hiding is skipped when from equals to, so a reselected tab stays on screen. An already added
     * fragment is only shown; otherwise it is added into content_frame, and if that commit throws
     * IllegalStateException, show(to) is committed instead.
     */
    private void switchFragment(Fragment from, Fragment to) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.alpha_show, R.anim.alpha_hide);
        if (from != to)
            transaction.hide(from);

        // isAdded() decides between show (already attached) and add into content_frame.
        if (to.isAdded()) {
            transaction.show(to).commit();
        } else {
            try {
                transaction.add(R.id.content_frame, to).commit();
            } catch (IllegalStateException e) {
                transaction.show(to).commit();//retry
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast depends on initFragments placing a StatusFragment at key 1. The listener is set
        // again on every resume.
        StatusFragment fragment = (StatusFragment) fragments.get(1);
        fragment.setReplyVisibilityChangeListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseModeChanged(SocialHolder holder) {
        // The view carried by the event becomes the new blur target.
        blurBottomNavigation(holder.view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublished(StatusEntry status) {
        if (status == null) {
            return;
        }

        // Only fragments for which isAdded() is true get the new status.
        for (BaseFragment fragment : fragments.values()) {
            if (fragment.isAdded()) {
                fragment.onStatusUpdated(status);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent returns before every branch, including the super call at the end.
        if (null == data)
            return;

        // Result 404 is checked before the RESULT_OK filter, so it is the only non-OK result that
        // gets handled.
        if (resultCode == 404) {
            WelcomeActivity.start(SocialActivity.this, data);
            return;
        }

        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 5200) {
            WelcomeFlows.openMainForResult(SocialActivity.this, data);
        } else if (requestCode == 200) {
            // Non-OK results have already returned, so handleWelcomeResult always receives
            // RESULT_OK here and broadcasts a reselect.
            handleWelcomeResult(resultCode);
        } else if (requestCode == 5110) {
            CropHelper.startCrop(SocialActivity.this, data.getData(), requestCode);
        } else if (requestCode == 5300) {
            // A missing count shows as -1 in the toast, which stays up for 5000 ms.
            final int cropCount = data.getIntExtra("crop_count", -1);
            final String path = data.getStringExtra("crop_saving_path");
            UiUtils.showToastMessage(SocialActivity.this, String.format(getString(R.string.multi_crop_finish_toast), cropCount, path), 5_000);
        } else if (requestCode == 5100) {
            WelcomeFlows.handlePickResult(SocialActivity.this, data, this::onLoginResult);
        } else if (requestCode == 5000 && data.getData() != null
                && data.getIntExtra("pick_mode_key", -1) == CropHelper.getPickMode()) {
            PublishActivity.start(SocialActivity.this, data.getData().toString());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Callback handed to handlePickResult; it starts listening for reselect broadcasts.
     */
    private void onLoginResult() {
        startWelcome();
    }


    /**
     * show true shrinks the button to 5% scale and alpha 0 over 200 ms; false brings back full
     * size and opacity.
     */
    @Override
    public void onVisibilityChanged(boolean show) {
        final float scale = show ? 0.05f : 1f;
        final float alpha = show ? 0f : 1f;
        fab.animate().setDuration(200).alpha(alpha).scaleX(scale).scaleY(scale).start();
    }

    @Override
    public void onBackPressed() {
        // Any fragment that intercepts back consumes the press, and the loop stops at the first
        // one.
        for (BaseFragment f : fragments.values()) {
            if (f.interceptsBack()) {//handled
                return;
            }
        }

        // Exiting takes two presses within 2000 ms. A press at t=0 records the time and shows the
        // hint; a press at t=1500 gives 1500 < 2000 and exits, but one at t=2500 just records a
        // new time.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            UiUtils.showShortToastRes(R.string.exit_hint);
        }
    }

    private void handleWelcomeResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            ReselectBatchReceiver.broadcastReselect();
        } else {
            if (welcomeHelper != null) {
                welcomeHelper.unregister();
            }
        }
    }


    private void startWelcome() {

        // Only one receiver is ever created, but register is called each time.
        if (welcomeHelper == null) {
            welcomeHelper = new ReselectBatchReceiver(this);
        }
        welcomeHelper.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration, the welcome receiver and the user listener from
        // onCreate, then unregisters the shared UserChangeReceiver.
        EventBus.getDefault().unregister(this);

        if (welcomeHelper != null) {
            welcomeHelper.unregister();
        }

        UserChangeReceiver.getInstance().removeListener(this);
        UserChangeReceiver.getInstance().unregister();
    }

    @Override
    public void onUserChanged(UserEntity user, long changeFlag) {
        // Like status publishing, user changes reach only fragments for which isAdded() is true.
        for (BaseFragment f : fragments.values()) {
            if (f.isAdded()) {
                f.onUserUpdated(user, changeFlag);
            }
        }
    }

    @Override
    public void onReselect() {
        WelcomeFlows.reselect(this);
    }
}
