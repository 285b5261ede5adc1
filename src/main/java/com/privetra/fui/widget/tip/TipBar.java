package com.privetra.fui.widget.tip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A bar at the top of the activity with a message and an optional action; it goes away by itself
 * after the duration in milliseconds. Outside an activity only the message shows, as a toast.
 */
public class TipBar {
    private final Context context;
    private final String text;
    private final int duration;
    private final LinearLayout bar;
    private final Runnable dismissTask = this::dismiss;

    private TipBar(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
        bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor("#DD333333"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static TipBar make(Context context, String text, int duration) {
        return new TipBar(context, text, duration);
    }

    public TipBar setAction(int textRes, View.OnClickListener listener) {
        TextView action = new TextView(context);
        action.setTextColor(Color.YELLOW);
        action.setText(textRes);
        action.setOnClickListener(listener);
        bar.addView(action);
        return this;
    }

    public void show() {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bar.postDelayed(dismissTask, duration);
    }

    public void dismiss() {
        bar.removeCallbacks(dismissTask);
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
