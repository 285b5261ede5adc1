/*
 * Swaps the support action bar's title for a custom layout with a title text, a home button and a
 * more button. Home and more clicks report page_cancel or page_confirm with the screen name, then
 * call onHomeAction or onConfirmAction. The more icon follows getOptionType. Without a support
 * action bar all setup is skipped and the view fields stay null.
 */
package com.privetra.fui.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.privetra.fui.R;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.analytics.UmengEventReporter;

/**
 * activity工具基类
 */
public abstract class ToolbarActivity extends BaseActivity {
    /**
     * Set only in setupCustomView, so setTitle and setTitleText need a support action bar.
     */
    private TextView titleText;
    private ImageView moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupActionBar turns on custom-view display before setupCustomView inflates and binds
        // the layout.
        setupActionBar();
        setupCustomView();
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getString(titleId));
    }

    protected void setTitleText(String title) {
        titleText.setText(title);
    }

    private void setupCustomView() {
        ActionBar abBar = getSupportActionBar();
        if (abBar == null) {
            return;
        }
        abBar.setCustomView(R.layout.view_actionbar);
        final View bar = abBar.getCustomView();
        ((Toolbar) bar.getParent()).setContentInsetsAbsolute(0, 0);
        titleText = bar.findViewById(R.id.title_text);
        bindHomeButton(bar);
        bindMoreButton(bar);
    }

    protected void setupActionBar() {
        ActionBar abBar = getSupportActionBar();
        if (abBar == null) {
            return;
        }
        abBar.setDisplayShowTitleEnabled(false);
        abBar.setDisplayShowCustomEnabled(true);
        PayHelper.applyTitleBarColor(this, abBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a more button the default menu handling runs; otherwise the icon is refreshed
        // from getOptionType and true is returned.
        if (moreButton == null) {
            return super.onCreateOptionsMenu(menu);
        }
        moreButton.setImageResource(loadFromSubPath());
        return true;
    }

    private void bindHomeButton(View bar) {
        ImageView homeButton = bar.findViewById(R.id.option_home);
        homeButton.setOnClickListener(this::onHomeClicked);
    }

    private void onHomeClicked(View view) {
        UmengEventReporter.reportEventValue(this, "page_cancel", screenName());
        onHomeAction();
    }

    /**
     * Shows a hidden bar and returns true; false means no bar or already showing, so callers can
     * tell whether anything changed.
     */
    protected boolean dismissOverlay() {
        final ActionBar abBar = getSupportActionBar();
        if (abBar != null && !abBar.isShowing()) {
            abBar.show();
            return true;
        }
        return false;
    }

    /**
     * Mirror of dismissOverlay: hides a visible bar, returning true only when it was showing.
     */
    protected boolean dismissPanel() {
        final ActionBar abBar = getSupportActionBar();
        if (abBar != null && abBar.isShowing()) {
            abBar.hide();
            return true;
        }
        return false;
    }

    private void bindMoreButton(View bar) {
        moreButton = bar.findViewById(R.id.option_more);
        moreButton.setImageResource(loadFromSubPath());
        // A hidden button gets no click listener, so it never triggers onConfirmAction.
        if (isMoreHidden()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setOnClickListener(this::onMoreClicked);
        }
    }

    private void onMoreClicked(View view) {
        UmengEventReporter.reportEventValue(this, "page_confirm", screenName());
        onConfirmAction();
    }

    protected ImageView getMoreButton() {
        return moreButton;
    }

    protected void applyDimBackground() {
        ActionBar abBar = getSupportActionBar();
        if (abBar == null) {
            return;
        }
        ColorDrawable cf = new ColorDrawable(Color.parseColor("#33000000"));
        abBar.setBackgroundDrawable(cf);
        abBar.setStackedBackgroundDrawable(cf);
    }

    private int loadFromSubPath() {
        @OptionType int optionType = getOptionType();
        // Batch and Dot have their own icons; Check, Unknown and any other value fall to the check
        // icon, e.g. the default Unknown shows the check icon.
        switch (optionType) {
            case OptionType.Batch:
                return R.drawable.drag_square_avd_copy;
            case OptionType.Dot:
                return R.drawable.ic_v_more;
            default:
                return R.drawable.ic_v_check_white;
        }
    }

    protected boolean isMoreHidden() {
        return false;
    }

    /**
     * 页面操作类型
     */
    @OptionType
    protected int getOptionType() {
        return OptionType.Unknown;
    }

    /**
     * 返回按钮点击
     */
    protected abstract boolean onHomeAction();

    /**
     * 确认按钮点击
     */
    protected abstract boolean onConfirmAction();
}
