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
 * A bar at the bottom of an activity with a message and one action, gone after its duration
 * (ms) or once dismissed. Outside an activity the message shows as a toast, without the action.
 */
public class TipBar {

    private final Context context;
    private final String text;
    private final int duration;
    private LinearLayout bar;
    private int actionRes;
    private View.OnClickListener action;

    private TipBar(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static TipBar make(Context context, String text, int duration) {
        return new TipBar(context, text, duration);
    }

    public TipBar setAction(int textRes, View.OnClickListener listener) {
        actionRes = textRes;
        action = listener;
        return this;
    }

    public void show() {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return;
        }
        Activity activity = (Activity) context;
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xE0323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(activity);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (action != null) {
            TextView button = new TextView(activity);
            button.setTextColor(Color.YELLOW);
            button.setText(actionRes);
            button.setPadding(pad, 0, 0, 0);
            button.setOnClickListener(action);
            bar.addView(button);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(this::dismiss, duration);
    }

    public void dismiss() {
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
