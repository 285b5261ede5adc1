/*
 * Horizontal strip for choosing one of three status orders and toggling category filters, both
 * stored in PrefStore. Views are bound and restored from the stored values in onAttachedToWindow,
 * so the public fields are null until the first attach and are re-read on each attach. Choosing a
 * new order stores it and emits it through orderChangePublisher; toggling a category only updates
 * the stored mask and emits nothing.
 */
package com.privetra.fui.bz.social.main.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.entity.category.CategoryLookup;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class OrderView extends HorizontalScrollView implements View.OnClickListener {

    @BindView(R.id.time) public TextView time;
    @BindView(R.id.hot) public TextView hot;
    @BindView(R.id.friend) public TextView friend;

    /**
     * A PublishSubject replays nothing, so subscribers see only order changes made after they
     * subscribe.
     */
    private final PublishSubject<Integer> orderChangePublisher = PublishSubject.create();

    private final int[] categoryViewIds = {
            R.id.c_p_sky,
            R.id.c_p_plant,
            R.id.c_p_landscape,
            R.id.c_d_minimalist,
            R.id.c_d_icy_beauty,
            R.id.c_d_morandi,
            R.id.c_t_calligraphy,
            R.id.c_t_chinese_painting,
            R.id.c_t_painting,
            R.id.c_t_children,
            R.id.c_o_selfie,
            R.id.c_o_beauty,
            R.id.c_o_fashion,
            R.id.c_o_like,
            R.id.c_other
    };

    public OrderView(Context c) {
        super(c);
        initView(c);
    }

    private void initView(Context c) {
        LayoutInflater.from(c)
                .inflate(R.layout.view_status_order, this, true);

        this.setHorizontalScrollBarEnabled(false);
        this.setBackgroundColor(c.getResources().getColor(R.color.black_2));
    }

    private void deselectAll(View... views) {
        for (View v : views) {
            v.setSelected(false);
        }
    }

    private void setClickListener(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.bind(this);

        if (!LoginManager.getInstance().isLoggedIn()) {
            friend.setVisibility(View.GONE);
        }

        setClickListener(time, hot, friend);

        // Stored order 3 selects friend, 2 selects hot and 1 selects time; any other value leaves
        // all three unselected.
        int order = PrefStore.getStatusOrder(getContext());
        if (order == 3) {
            friend.setSelected(true);
        } else if (order == 2) {
            hot.setSelected(true);
        } else if (order == 1) {
            time.setSelected(true);
        }

        // Each category view toggles its own bit in the stored category mask.
        long category = PrefStore.getStatusFetchCategory(getContext());
        for (int resId : categoryViewIds) {
            TextView v = findViewById(resId);
            // The bit is looked up from the view's label text. Example: with a stored mask of 6, a
            // view whose bit is 4 starts selected and one whose bit is 1 does not.
            long categoryBit = CategoryLookup.idByName(v.getText().toString());
            v.setOnClickListener(t -> toggleOption(categoryBit, t));
            v.setSelected((categoryBit & category) != 0);
        }
    }

    private void toggleOption(long categoryBit, View view) {
        // The selection flips first, so the new selected state decides whether PrefStore sets or
        // clears the bit.
        view.setSelected(!view.isSelected());

        PrefStore.updateStatusFetchCategory(getContext(), view.isSelected(), categoryBit);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Tapping the order that is already selected does nothing, so one order stays selected and
        // no repeated value is emitted.
        if (v.isSelected()) {
            return;
        }
        deselectAll(time, hot, friend);
        v.setSelected(!v.isSelected());
        orderChangePublisher.onNext(persistOrder(v.getContext()));
    }

    public PublishSubject<Integer> getOrderChangePublisher() {
        return orderChangePublisher;
    }

    private int persistOrder(Context c) {
        int order;
        // Hot gives 2, friend gives 3, and anything else, including time, gives 1; the value is
        // stored and then returned for emission.
        if (hot.isSelected()) {
            order = 2;
        } else if (friend.isSelected()){
            order = 3;
        } else {
            order = 1;
        }
        PrefStore.setStatusOrder(c, order);
        return order;
    }
}
