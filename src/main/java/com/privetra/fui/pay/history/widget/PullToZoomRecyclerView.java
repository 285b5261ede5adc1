package com.privetra.fui.pay.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;

/**
 * A header (zoom image, user avatar R.id.iv_user_head and name R.id.tv_user_name) above a list.
 * Pulling down while the list is at its top stretches the header; releasing springs it back.
 */
public class PullToZoomRecyclerView extends LinearLayout {
    private final FrameLayout header;
    private final RecyclerView recyclerView;
    private int headerHeight;
    private float downY = -1;

    public PullToZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new FrameLayout(context);
        ImageView zoom = new ImageView(context);
        zoom.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoom.setImageResource(R.mipmap.balance_head);
        header.addView(zoom, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout user = new LinearLayout(context);
        user.setOrientation(VERTICAL);
        user.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView avatar = new ImageView(context);
        avatar.setId(R.id.iv_user_head);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        user.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setId(R.id.tv_user_name);
        user.addView(name);
        header.addView(user, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        addView(header, new LinearLayout.LayoutParams(-1, -2));
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LinearLayout.LayoutParams(-1, 0, 1));
    }

    public void setAdapterAndLayoutManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        headerHeight = params.height;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.width = params.width;
        lp.height = headerHeight;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return ev.getY() > downY && !recyclerView.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half of the pull distance goes to the header.
                lp.height = headerHeight + (int) Math.max(0, (ev.getY() - downY) / 2);
                header.setLayoutParams(lp);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lp.height = headerHeight;
                header.setLayoutParams(lp);
                return true;
        }
        return true;
    }
}
