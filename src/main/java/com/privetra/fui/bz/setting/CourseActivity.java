/*
 * Shows a titled page whose layout is bound through data binding to today's formatted date and to
 * a click listener that does nothing. The home action closes it, and the more option is hidden.
 */
package com.privetra.fui.bz.setting;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.privetra.fui.R;
import com.privetra.fui.base.SlideToolbarActivity;
import com.privetra.fui.binding.SettingDemoBinding;
import com.privetra.fui.pay.history.TimeUtils;

public class CourseActivity extends SlideToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.setting_item_course);

        SettingDemoBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_course);
        binding.setText(getTodayText());
        // The method reference points to a static method, so the listener captures no reference to
        // the activity.
        binding.setClickListener(CourseActivity::onDemoClick);
    }

    public String getTodayText() {
        return TimeUtils.formatToday();
    }


    private static void onDemoClick(View view) {
    }


    @Override
    protected boolean onConfirmAction() {
        return false;
    }

    @Override
    protected boolean onHomeAction() {
        finish();

        return true;
    }

    @Override
    protected boolean isMoreHidden() {
        return true;
    }
}
