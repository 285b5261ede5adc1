/*
 * Shows a user's profile: a collapsing header with avatar, names, VIP badge and counters, plus a
 * tab pager of status lists. The entity comes from the "user" argument, or from LoginManager when
 * isSelf() holds. The owner gets three tabs and editing controls; anyone else gets one tab and no
 * controls. Header views are refreshed by the refresh* methods from user changes, like and status
 * events, and follow results. Page creation goes through ProfilePagerAdapter, which caches
 * fragments by position in the fragments map so refresh and update calls can be forwarded to them.
 */
package com.privetra.fui.bz.social.main.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.fresh.LikeCountOffsetBundle;
import androidx.lifecycle.fresh.OffsetBundleStore;
import androidx.lifecycle.fresh.StatusCountOffsetBundle;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.login.event.UserChangeReceiver;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.adapter.StatusHolder;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.event.BottomRenderEvent;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.bz.social.main.base.BaseFragment;
import com.privetra.fui.bz.social.main.flow.FlowFragment;
import com.privetra.fui.bz.social.main.flow.FlowLikeFragment;
import com.privetra.fui.bz.social.main.flow.FlowRemoveFragment;
import com.privetra.fui.bz.social.main.message.MessageActivity;
import com.privetra.fui.bz.social.main.message.MessageFragment;
import com.privetra.fui.bz.social.main.message.PMDetailActivity;
import com.privetra.fui.bz.social.main.profile.avatar.AvatarOptionHelper;
import com.privetra.fui.bz.social.main.actions.RelationManager;
import com.privetra.fui.bz.social.view.FixableViewPager;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.widget.kenburnsview.miss.MissView;
import com.privetra.fui.widget.loading.ColorLoadingView;
import com.privetra.fui.widget.spectrum.util.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.vipTagInner)
    public ImageView vipTagInner;
    @BindView(R.id.follow)
    ImageView follow;
    @BindView(R.id.setting)
    View setting;
    @BindView(R.id.edit)
    View edit;
    @BindView(R.id.vip)
    View vip;
    @BindView(R.id.statusCount)
    TextView statusCount;
    @BindView(R.id.likedCount)
    TextView likedCount;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.describe)
    TextView describe;
    @BindView(R.id.fuiNo)
    TextView fuiNo;
    @BindView(R.id.vipTag)
    ShimmerFrameLayout vipTag;
    @BindView(R.id.notify)
    ImageView notify;
    @BindView(R.id.privateMessage)
    ImageView privateMessage;
    @BindView(R.id.followerCount)
    TextView followerCount;
    @BindView(R.id.followingCount)
    TextView followingCount;
    @BindView(R.id.missView)
    MissView missView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.clv)
    ColorLoadingView clv;
    @BindView(R.id.viewpager)
    FixableViewPager viewpager;
    @BindView(R.id.tablayout)
    TabLayout tablayout;

    /**
     * Profile being shown; it is replaced by the logged-in entity on the owner's profile and by
     * onUserUpdated. Counters are edited in place by follow, like and status handlers.
     */
    private UserEntity user;
    /**
     * Read once from application resources at construction; its alpha sets the most opaque the
     * toolbar and title get in onAppBarOffset.
     */
    private final int titleColor = BaseApplication.getInstance().getResources().getColor(R.color.title_bar);
    /**
     * Child list fragments keyed by pager position, filled by ProfilePagerAdapter.getItem and
     * instantiateItem and read by refresh, notifyTabSelected and the update forwarders.
     */
    private final Map<Integer, BaseFragment> fragments = new HashMap<>();

    /**
     * setupTabs uses each entry's extra as the tab icon, and getItem maps a position back to a
     * type through CodeEntry.findValueByKey.
     */
    private final CodeEntry postTab = new CodeEntry(1, 0, R.drawable.ic_pen_feather);
    private final CodeEntry replyTab = new CodeEntry(2, 1, R.drawable.s_ic_comment);
    private final CodeEntry likeTab = new CodeEntry(3, 2, R.drawable.s_ic_heart_grey);

    /**
     * Tabs for this profile, rebuilt in onViewCreated; its size drives the adapter's page count
     * and the offscreen page limit.
     */
    private final List<CodeEntry> tabs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_profile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isSelf() below reads this argument's invite code, so it must be assigned before the
        // check.
        user = (UserEntity) getArguments().getSerializable("user");

        final boolean self = isSelf();
        // On the owner's profile the passed entity is swapped for the session's copy, so the
        // header shows LoginManager's current data.
        if (self) {
            user = LoginManager.getInstance().getUser();
        }

        tabs.clear();
        tabs.add(postTab);
        if (self) {
            tabs.add(replyTab);
            tabs.add(likeTab);
        } else if (user == null) {
            // A stranger's profile has no fallback entity, so the view cannot be built without the
            // "user" argument.
            throw new RuntimeException("No user");
        }

        // With the limit equal to the tab count (1 or 3), every page stays alive, so entries in
        // fragments keep their views.
        viewpager.setOffscreenPageLimit(tabs.size());
        viewpager.setAdapter(new ProfilePagerAdapter(getChildFragmentManager()));
        viewpager.addOnPageChangeListener(this);

        if (isSelf()) privateMessage.setVisibility(View.GONE);

        updateFollowButton();

        bindAppBar(view);
        bindClickListeners(view);

        setupTabs();
        updateOwnerVisibility();
        // Fills every header field once; later updates refresh only the parts a change touches.
        refreshAll();

        missView.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.balance_head));

        // Deferred through postTask, so the first page has a chance to be instantiated first;
        // called at once, fragments.get(0) might still be null and the call would do nothing.
        postTask(this::selectFirstTab);
    }

    private void selectFirstTab() {
        notifyTabSelected(0);
    }

    /**
     * The icon shows add or remove by relation state. Visibility follows that state only when the
     * session is not a special invite, and the button is always hidden on the owner's profile.
     */
    private void updateFollowButton() {
        boolean add = RelationManager.isUnrelated(user);
        follow.setImageResource(add ? R.drawable.ic_v_add_white : R.drawable.ic_v_remove);

        if (!LoginManager.getInstance().isSpecialInvite()) {
            follow.setVisibility(add ? View.VISIBLE : View.GONE);
        }

        if (isSelf()) follow.setVisibility(View.GONE);
    }

    /**
     * Callback from RelationManager.setRelation with the relation value after the change.
     */
    private void onRelationshipChanged(int newRelationship) {
        // Runs before the null check, so the reward call happens even when no profile entity is
        // held.
        RelationManager.rewardRelation(newRelationship);

        if (user == null) return;

        // Evaluated before user.relationship is overwritten, so it describes the state before the
        // change. Example: an unrelated user with 10 followers is followed, add is true, and
        // followerCount becomes 11.
        final boolean add = RelationManager.isUnrelated(user);
        user.followerCount += add ? 1 : -1;
        user.relationship = newRelationship;
        refreshFollowerCount();

        updateFollowButton();
    }

    /**
     * Follower and following rows are looked up in the host view because they have no bound
     * fields.
     */
    private void bindClickListeners(View host) {
        privateMessage.setOnClickListener(this::onPrivateMessageClick);
        follow.setOnClickListener(this::onFollowClick);
        name.setOnClickListener(this::onNameClick);
        edit.setOnClickListener(this::onEditClick);
        notify.setOnClickListener(this::onNotifyClick);
        avatar.setOnClickListener(this::onAvatarClick);
        setting.setOnClickListener(this::onSettingClick);
        vip.setOnClickListener(this::onVipClick);
        host.findViewById(R.id.follower).setOnClickListener(this::onFollowerClick);
        host.findViewById(R.id.following).setOnClickListener(this::onFollowingClick);
    }

    /**
     * Does nothing without a user or when feature 122 is blocked; otherwise it reports the click
     * and opens the private-message screen.
     */
    private void onPrivateMessageClick(View v) {
        if (user == null) return;

        if (PrefStore.isFeatureBlocked(getContext(), 122)) return;
        UmengEventReporter.reportButtonClick(getContext(), 1308);

        PMDetailActivity.start(getActivity(), user);
    }

    private void onFollowClick(View v) {
        if (PrefStore.isFeatureBlocked(getContext(), 114)) return;
        UmengEventReporter.reportButtonClick(getContext(), 1303);

        // An empty invite code is sent when user is null.
        RelationManager.getInstance().setRelation(user == null ? "" : user.inviteCode,
                this::onRelationshipChanged, user.relationship);
    }

    private void onNameClick(View v) {
        // When SettingActivity.loadFromSubPath() returns true, the click goes to the expiry-picker
        // path and no click report is sent.
        final boolean isSelf = SettingActivity.loadFromSubPath();
        if (isSelf) {
            requestInviteCode();
            return;
        }

        UmengEventReporter.reportButtonClick(getContext(), 1307);
    }

    private void onEditClick(View v) {
        if (PrefStore.isFeatureBlocked(getContext(), 141)) return;
        // Like the other owner actions below, it is a no-op unless
        // SettingActivity.loadFromSubPath() returns true.
        if (!SettingActivity.loadFromSubPath()) return;

        UmengEventReporter.reportButtonClick(getContext(), 1300);
        openEditProfile();
    }

    private void onNotifyClick(View v) {
        if (PrefStore.isFeatureBlocked(getContext(), 143)) return;
        if (!SettingActivity.loadFromSubPath()) return;

        UmengEventReporter.reportButtonClick(getContext(), 1309);
        MessageActivity.start(getActivity());
    }

    private void onAvatarClick(View v) {
        if (!SettingActivity.loadFromSubPath()) return;
        if (user == null) return;
        UmengEventReporter.reportButtonClick(getContext(), 1304);

        // Passes the invite code and avatar so the option menu can act on this user's picture.
        AvatarOptionHelper.getInstance().showSaveOption(getActivity(), v, user.inviteCode, user.avatar);
    }

    /**
     * The only header action with no block or loadFromSubPath gate.
     */
    private void onSettingClick(View v) {
        UmengEventReporter.reportButtonClick(getContext(), 1302);
        SettingActivity.startLogin((Context) getActivity());
    }

    private void onVipClick(View v) {
        if (PrefStore.isFeatureBlocked(getContext(), 142)) return;
        if (!SettingActivity.loadFromSubPath()) return;

        UmengEventReporter.reportButtonClick(getContext(), 1301);
        // If fetchProducts returns true, the pay page opens at once; this::openPayPage is also
        // handed over as the callback for the other outcome.
        if (ProductManager.getInstance().fetchProducts(getContext(), false
                , this::openPayPage)) {
            PayActivity.start(getActivity());
        }
    }

    private void openPayPage() {
        PayActivity.start(getActivity());
    }

    private void onFollowerClick(View v) {
        if (PrefStore.isFeatureBlocked(getContext(), 119)) return;
        if (!SettingActivity.loadFromSubPath()) return;
        UmengEventReporter.reportButtonClick(getContext(), 1306);
        // Both follower and following rows open UserActivity with this user; they differ only in
        // the trailing argument.
        UserActivity.startWithUser(this, user, 2);
    }

    private void onFollowingClick(View v) {
        if (PrefStore.isFeatureBlocked(getContext(), 120)) return;
        if (!SettingActivity.loadFromSubPath()) return;
        UmengEventReporter.reportButtonClick(getContext(), 1305);
        UserActivity.startWithUser(this, user, 3);
    }

    private void requestInviteCode() {
        // Only special-invite sessions get the expiry picker.
        if (!LoginManager.getInstance().isSpecialInvite()) return;

        // Each value the picker emits goes to onInviteSelected.
        PayDialog.showExpiryPicker(getContext())
                .subscribe(this::onInviteSelected);
    }

    private void onInviteSelected(Integer expiry) {
        // Values below 1 are dropped, along with a missing user or empty invite code, so no
        // request is sent.
        if (expiry < 1) return;
        if (user == null) return;

        final String code = user.inviteCode;
        if (TextUtils.isEmpty(code)) return;

        // The server's response text is shown to the user as-is in a toast.
        ApiService.getInstance().queryPrivilege(getContext(), expiry, code, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                UiUtils.showShortToast(response);
            }

            @Override
            public void onError(Throwable t) {
                // Errors are toasted only when a throwable is present; a null throwable produces
                // no message.
                if (t != null) {
                    UiUtils.showShortToast(t.toString());
                }
            }
        });
    }

    private void bindAppBar(View host) {
        Toolbar toolbar = host.findViewById(R.id.toolbar);

        AppBarLayout appBarLayout = host.findViewById(R.id.appbar);
        // The toolbar is captured so the listener can keep the last handled offset in its tag.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (a, i) -> onAppBarOffset(toolbar, a, i));
    }

    private void onAppBarOffset(Toolbar toolbar, AppBarLayout appBarLayout, int verticalOffset) {
        // Fraction of the header collapsed, from 0 to 1. Example: offset -120 with a scroll range
        // of 240 gives 0.5.
        float distance = Math.abs(1.0f * verticalOffset) / appBarLayout.getTotalScrollRange();

        // The tag holds the last fraction handled, so repeated callbacks at nearly the same offset
        // are skipped.
        Object tag = toolbar.getTag();
        if (tag instanceof Float
                && MathUtils.isNearlyEqual(distance, (float) tag)) return;

        updateMissViewVisibility(distance);

        if (clv.getVisibility() == View.VISIBLE) {
            // The loading ring empties within the first third of the collapse: 0 gives 100, 0.1
            // gives 70 and one third gives 0.
            final int p = (int) ((1 - distance * 3) * 100);
            clv.setProgress(p);
        }
        toolbar.setTag(distance);

        // Title and toolbar fade in together. Example: with a title color alpha of 255 and
        // distance 0.5, alpha is 127, the title gets about 0.5 opacity, and the background gets
        // alpha 127.
        int alpha = (int) (Color.alpha(titleColor) * distance);
        title.setAlpha(alpha / 255f);
        toolbar.setBackgroundColor(ColorUtils.applyAlpha(alpha, titleColor));
    }

    private void updateMissViewVisibility(float distance) {
        if (missView == null) return;

        // The background view is hidden only when the header is fully collapsed.
        if (MathUtils.isNearlyEqual(1f, distance)) {
            missView.setVisibility(View.GONE);
            return;
        }

        // Visibility is set only on a change, since this runs on every scroll offset.
        if (missView.getVisibility() != View.VISIBLE)
            missView.setVisibility(View.VISIBLE);
    }

    private void setupTabs() {
        // setupWithViewPager ties tab selection to the pager and fills tabs from the adapter. The
        // removeAllTabs and loop that follow replace those tabs with icon-only ones, in the same
        // order as the tabs list.
        tablayout.addOnTabSelectedListener(this);

        tablayout.setupWithViewPager(viewpager);

        tablayout.removeAllTabs();

        for (CodeEntry item : tabs) {
            TabLayout.Tab tab = tablayout.newTab();
            tab.setIcon(item.extra);

            tablayout.addTab(tab, tablayout.getTabCount());
        }
    }

    /**
     * Forwards to every child fragment created so far; the header itself is not reloaded.
     */
    @Override
    public void refresh() {
        for (BaseFragment fragment : fragments.values()) {
            fragment.refresh();
        }
    }

    private boolean isSelf() {
        // The profile is the owner's when the "needLogin" argument is set or the session invite
        // code equals the user's. When user is null the code is compared with "", which also
        // covers onCreate, where user has not been read yet.
        return getArguments().getBoolean("needLogin")
                || AppUtils.isEqual(LoginManager.getInstance().getInviteCode(), user == null ? "" : user.inviteCode);
    }

    private void refreshAll() {
        refreshFuiNo();
        refreshVip();
        refreshNames();
        refreshAvatar();
        refreshFollowerCount();
        refreshFollowingCount();
        refreshStatusCount();
        refreshLikedCount();
    }

    private void refreshVip() {
        // The shimmer is started and stopped together with the badge's visibility. The inner icon
        // is changed only for VIP users and picks the gold or other drawable.
        final boolean vip = user != null && user.isVIP();

        if (vip) {
            vipTag.startShimmerAnimation();
        } else {
            vipTag.stopShimmerAnimation();
        }
        vipTag.setVisibility(vip ? View.VISIBLE : View.GONE);

        if (vip) {
            vipTagInner.setImageResource(user.isGoldVIP() ? R.drawable.ic_v_vip_t_w : R.drawable.ic_v_vip_t_y);
        }
    }

    private void refreshFuiNo() {
        String code = user == null ? "" : user.inviteCode;
        fuiNo.setText(code);
        // The label lives in the activity's view hierarchy, not the fragment's, and is hidden when
        // there is no invite code.
        getActivity().findViewById(R.id.no_t).setVisibility(TextUtils.isEmpty(code) ? View.GONE : View.VISIBLE);
    }

    private void refreshAvatar() {
        // Without a user or avatar URL, "0" is passed to the loader and the ring around the avatar
        // stays hidden.
        boolean default_ = user == null || TextUtils.isEmpty(user.avatar);

        clv.setVisibility(default_ ? View.GONE : View.VISIBLE);

        PayHelper.loadRoundAvatar(avatar, default_ ? "0" : user.avatar);
    }

    /**
     * These count fields show 0 when there is no user.
     */
    private void refreshLikedCount() {
        likedCount.setText(String.valueOf(user == null ? 0 : user.likedCount));
    }

    private void refreshStatusCount() {
        statusCount.setText(String.valueOf(user == null ? 0 : user.statusCount));
    }

    private void refreshFollowerCount() {
        followerCount.setText(String.valueOf(user == null ? 0 : user.followerCount));
    }

    private void refreshFollowingCount() {
        followingCount.setText(String.valueOf(user == null ? 0 : user.followingCount));
    }

    private void refreshNames() {
        showDescribe(user == null ? "" : user.describe);

        // Without a user the title falls back to the app name and the name field to the login
        // string.
        title.setText(StatusHolder.formatName(user == null ? getString(R.string.app_name) : user.nickName));
        name.setText(user == null ? getString(R.string.login) : user.nickName);
    }

    /**
     * A stranger's profile has one tab, so swiping and the tab bar are turned off. The tab bar's
     * parent keeps the toolbar height as its minimum, and the owner-only actions are hidden.
     */
    private void updateOwnerVisibility() {
        if (!isSelf()) {
            viewpager.disableSwipe();
            tablayout.setVisibility(View.GONE);
            ((ViewGroup) tablayout.getParent()).setMinimumHeight(UiUtils.getDimenPixels(R.dimen.toolbar_height));

            edit.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
            vip.setVisibility(View.GONE);
            notify.setVisibility(View.GONE);
            return;
        }

        edit.setVisibility(View.VISIBLE);
        setting.setVisibility(View.VISIBLE);
        notify.setVisibility(View.VISIBLE);

        // On the owner's profile, the VIP entry also depends on UiUtils.canUseFeature().
        vip.setVisibility(UiUtils.canUseFeature() ? View.VISIBLE : View.GONE);
    }

    private void openEditProfile() {
        Intent intent = new Intent(getContext(), ProfileEditActivity.class);

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDescribe(String text) {
        // As with the invite code, the description label is an activity view that is hidden for
        // empty text.
        getActivity().findViewById(R.id.des_t).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        describe.setText(text);
        // Selection is what a TextView needs for marquee scrolling, if its layout uses that
        // ellipsize mode.
        describe.setSelected(true);
    }

    public UserEntity getUser() {
        return user;
    }

    @Override
    public void onPageSelected(int position) {}

    /**
     * Page rendering is signalled only once a swipe settles, not on each selection, so a page is
     * marked once its scroll stops.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is the idle scroll state
        switch (state) {
            case 0:
                notifyTabSelected(tablayout.getSelectedTabPosition());
        }
    }

    /**
     * Marks the page's content view and posts a BottomRenderEvent for it. It is skipped when the
     * page or its arguments or view do not exist yet, or when its subtype is 11, which getItem
     * gives to the post tab on someone else's profile.
     */
    private void notifyTabSelected(int position) {
        final BaseFragment fragment = fragments.get(position);
        if (fragment == null) return;

        final Bundle bundle = fragment.getArguments();
        if (bundle == null) return;

        if (bundle.getLong("subtype") == 11L) return;

        final View content = fragment.getView();
        if (content == null) return;

        content.setTag(R.id.tag_bottom_render, true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new BottomRenderEvent(content));
    }

    /**
     * Overridden with an empty body, so the superclass implementation does not run.
     */
    @Override
    public void setUserVisibleHint(boolean y) {

    }

    @Override
    public void onPageScrolled(int position, float posOffset, int offset) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // The check runs at creation, before the view or user is set, so isSelf depends on the
        // arguments and session only.
        checkNotifications();
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        // The Fragment framework passes true when the fragment becomes hidden, so the check runs
        // only when it is shown again.
        if (visible) return;

        checkNotifications();
    }

    private void checkNotifications() {
        if (!isSelf()) return;
        final LoginManager loginManager = LoginManager.getInstance();
        // Only the logged-in owner's profile polls the server.
        if (!loginManager.isLoggedIn()) return;

        long l = PrefStore.getLastFetchProfile(getContext());
        final long now = System.currentTimeMillis();
        // Throttled to one fetch per ten minutes. Example: a call five minutes after the last
        // fetch returns here.
        if (now - l < 10 * TimeUtils.MS_PER_MINUTE) return;

        // The time is saved before the request, so a failed request also waits out the full
        // interval.
        PrefStore.setLastFetchProfile(getContext(), now);
        ApiService.getInstance().queryUser(getContext(), new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                String old = loginManager.getAvatarUrl();
                boolean next = loginManager.refreshUser(response);
                // If refreshUser returns false, no change is broadcast.
                if (!next) return;

                boolean updateAvatar = !AppUtils.isEqual(old, loginManager.getAvatarUrl());
                // The two masks differ only by 2048, the bit onUserUpdated checks before
                // refreshing the avatar, so the avatar is redrawn only when its URL changed.
                int mask = updateAvatar ? 14351 : 12303;

                UserChangeReceiver.getInstance().notifyUserChanged(mask);
            }

            @Override
            public void onError(Throwable t) {

            }
        });

        // Unread counts are requested in the same throttled pass, without waiting for the user
        // request to finish.
        MessageFragment.fetchUnreadCounts().subscribe(this::updateNotifyBadge);
    }

    /**
     * Animates the notify icon once if any count is positive; null, zero, negative or empty input
     * leaves it still.
     */
    private void updateNotifyBadge(List<Long> response) {
        for (Long value : response) {
            if (value == null) continue;
            if (value <= 0) continue;

            UiUtils.startAnimationRepeated(notify, TimeUtils.MS_PER_SECOND * 2, 4);
            break;
        }
    }

    @Override
    public void onUserUpdated(UserEntity user, long mask) {
        // Updates apply only to the logged-in user's own profile. Each flag bit refreshes just the
        // views it covers, and the change is then forwarded to child fragments whose isAdded() is true.
        if (!isSelf()) return;

        // Stored before the refreshes so each refresh* method reads the new entity.
        this.user = user;
        if (UiUtils.hasFlag(mask, 16384)) {
            refreshFuiNo();
            refreshVip();
        }
        if (UiUtils.hasFlag(mask, 8)) {
            refreshFollowerCount();
        }

        if (UiUtils.hasFlag(mask, 2048)) {
            refreshAvatar();
        }

        if (UiUtils.hasAnyFlag(mask, new int[]{4096, 8192})) {
            refreshNames();
        }

        if (UiUtils.hasFlag(mask, 1)) refreshLikedCount();
        if (UiUtils.hasFlag(mask, 2)) refreshStatusCount();
        if (UiUtils.hasFlag(mask, 4)) refreshFollowingCount();

        // Children that are not currently added are skipped.
        for (BaseFragment fragment : fragments.values()) {
            if (fragment.isAdded()) fragment.onUserUpdated(user, mask);
        }
    }

    /**
     * A status change is relayed only to added children; the header counters are not touched.
     */
    @Override
    public void onStatusUpdated(Status status) {
        for (BaseFragment fragment : fragments.values()) {
            if (fragment.isAdded()) fragment.onStatusUpdated(status);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Observers are registered when the view is created and removed in onDestroyView(), so they stay
        // paired with the fragment's view lifetime.
        OffsetBundleStore.getLikeCountLiveData().observeForever(likeObserver);
        OffsetBundleStore.getStatusCountLiveData().observeForever(statusObserver);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        OffsetBundleStore.getStatusCountLiveData().removeObserver(statusObserver);
        OffsetBundleStore.getLikeCountLiveData().removeObserver(likeObserver);
    }

    /**
     * Kept as a field so the same observer instance is passed to observeForever and
     * removeObserver.
     */
    private final Observer<LikeCountOffsetBundle> likeObserver = this::onLikeEvent;
    private void onLikeEvent(LikeCountOffsetBundle event) {
        // Only events whose uid equals this profile's invite code change the count. Example: a
        // deleted status with 5 likes lowers likedCount by 5.
        if (user != null && AppUtils.isEqual(user.inviteCode, event.getUid())) {
            // For a matching user: when getStatusDeleted() is true the count drops by getStatusLikeCount(); otherwise it drops by
            // 1 when getILike() is true and rises by 1 when it is false.
            int delta = event.getStatusDeleted() ? - event.getStatusLikeCount() : event.getILike() ? -1 : 1;
            user.likedCount += delta;
            refreshLikedCount();
        }
    }

    /**
     * Same single instance as likeObserver, for symmetric registration and removal.
     */
    private final Observer<StatusCountOffsetBundle> statusObserver = this::onStatusEvent;
    private void onStatusEvent(StatusCountOffsetBundle event) {
        if (user == null) return;
        if (!isSelf()) return;
        // An event with getAdd() true leaves the count unchanged.
        if (event.getAdd()) return;

        // Only the user's own profile reacts; events whose getAdd() is false lower the status count by
        // one.
        --user.statusCount;
        refreshStatusCount();
    }

    /**
     * Creates list fragments on demand and records every instance in the outer fragments map.
     */
    private class ProfilePagerAdapter extends FragmentPagerAdapter {
        private ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is reused, so arguments are built once per position.
            BaseFragment result = fragments.get(position);

            if (result == null) {
                final int type = CodeEntry.findValueByKey(position, tabs);

                // Type 1 gives a FlowRemoveFragment, type 3 a FlowLikeFragment, and any other
                // type, such as 2, a plain FlowFragment.
                if (type == 1) result = new FlowRemoveFragment();
                else if (type == 3) result = new FlowLikeFragment();
                else result = new FlowFragment();

                final Bundle args = new Bundle();
                args.putSerializable("user", user);
                args.putInt("type", 1);
                // The post tab of another user's profile gets subtype 11 and needLogin false.
                // Example: own profile, position 0 gives subtype 1 and needLogin true.
                final long subtype = type == 1 && !isSelf() ? 11 : type;
                args.putLong("subtype", subtype);
                args.putBoolean("needLogin", subtype != 11);
                result.setArguments(args);
                fragments.put(position, result);
            }

            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds without
            // calling getItem, as after a restore; recording it here keeps the map pointing at the
            // live instance.
            Object item = super.instantiateItem(container, position);
            if (item instanceof BaseFragment) fragments.put(position, (BaseFragment) item);
            return item;
        }

        /**
         * One page per tab: 3 for the owner, 1 otherwise.
         */
        @Override
        public int getCount() {
            return tabs.size();
        }
    }
}
