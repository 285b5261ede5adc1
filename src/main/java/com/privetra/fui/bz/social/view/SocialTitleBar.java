/*
 * Builds the social screen's app bar by inflating a title layout into an AppBarLayout, and wires
 * search, menu and unfold taps so that each reports a click event before it acts. Fold state lives
 * in a SocialStatusNotifier created with the bar, and callers reach its publishers through the
 * getters. The menu icon doubles as the user's avatar and is rebound from LoginManager on each
 * attach.
 */
package com.privetra.fui.bz.social.view;

import io.reactivex.subjects.PublishSubject;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.search.SearchActivity;
import com.privetra.fui.bz.social.main.status.SocialStatusNotifier;
import com.privetra.fui.business.welcome.WelcomeActivity;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class SocialTitleBar extends com.google.android.material.appbar.AppBarLayout {

    /**
     * Created in the field initializer, so it exists before init runs and before any getter is
     * called.
     */
    private final SocialStatusNotifier statusNotifier = new SocialStatusNotifier(this);

    public SocialTitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public SocialTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated without a parent, so the layout root's own parameters are dropped and replaced
        // by the full-width, toolbar-height params passed to addView.
        View root = LayoutInflater.from(context).inflate(R.layout.social_title, null);
        addView(root, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils
                .getDimenPixels(R.dimen.toolbar_height)));

        root.findViewById(R.id.title_search).setOnClickListener(v -> onSearchClicked(context, v));
        View menu = root.findViewById(R.id.title_menu);
        menu.setOnClickListener(v -> onMenuClicked(context, v));

        // The menu icon plays its scale animation once, five seconds after construction.
        postDelayed(() -> animateView(menu), 5000);
    }


    private static void onSearchClicked(Context context, View view) {
        // Returns without reporting or navigating when the blocked-feature check says so.
        if (PrefStore.isFeatureBlocked(context, 132)) {
            return;
        }

        UmengEventReporter.reportButtonClick(context, 1102);
        SearchActivity.start(context);
    }

    private void onMenuClicked(Context context, View view) {
        UmengEventReporter.reportButtonClick(context, 1100);
        // Requires the bar to be built with an Activity context, because any other Context fails
        // this cast when the menu is tapped.
        WelcomeActivity.openWelcome((Activity) context, (View) getParent());
    }

    private void animateView(View view) {
        if (view == null) {
            return;
        }

        view.startAnimation(UiUtils.createScaleAnimation(getContext()));
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title_text)).setText(title);
    }

    public PublishSubject<Integer> getOrderChangePublisher() {
        return statusNotifier.getPositionPublisher();
    }

    public PublishSubject<Boolean> getVisibilityChangePublisher() {
        return statusNotifier.getShowingPublisher();
    }

    public void setUnfoldEnabled(boolean enabled) {
        findViewById(R.id.unfold).setVisibility(enabled ? VISIBLE : GONE);

        if (!enabled) {
            setOnClickListener(null);
        } else {
            // The listener goes on the whole bar, so any tap on it toggles the notifier; disabling
            // removes the listener and hides the unfold view.
            setOnClickListener(this::onUnfoldClicked);
        }
    }

    private void onUnfoldClicked(View view) {
        UmengEventReporter.reportButtonClick(getContext(), 1103);
        statusNotifier.toggle();
    }

    public boolean isUnfolded() {
        return statusNotifier.dismissIfShowing();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinding on every attach picks up the current logged-in user, or leaves the placeholder
        // if there is none.
        bindUser(LoginManager.getInstance().getUser());
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    public void bindUser(UserEntity user) {
        ((ImageView) findViewById(R.id.title_menu))
                .setImageResource(R.drawable.ic_v_leonardo_da_vinci_icon);

        if (user == null) {
            return;
        }

        // The avatar is loaded at 28dp square and clipped to a circle into the same menu view.
        int px = UiUtils.dpToPxInt(28);
        String prifx = LoginManager.avatarOrDefault(user);
        ImageLoader.with(getContext())
                .load(prifx)
                .resize(px, px)
                .transform(new CircleShapeFilter())
                .into((ImageView) findViewById(R.id.title_menu));

    }

}
