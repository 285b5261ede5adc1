/*
 * Binds OrderView's three order TextViews by id under the given root, failing if one is missing or
 * of another type. unbind nulls them and may run once; a second call throws IllegalStateException.
 */
package com.privetra.fui.bz.social.main.status;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class OrderView_ViewBinding implements Unbinder {

    private OrderView target;

    public OrderView_ViewBinding(OrderView target, View source) {
        this.target = target;
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.hot = Utils.findRequiredViewAsType(source, R.id.hot, "field 'hot'", TextView.class);
        target.friend = Utils.findRequiredViewAsType(source, R.id.friend, "field 'friend'", TextView.class);
    }

    @Override
    public void unbind() {
        OrderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.time = null;
        target.hot = null;
        target.friend = null;
    }
}
