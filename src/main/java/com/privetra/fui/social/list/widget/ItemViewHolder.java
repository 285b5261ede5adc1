/*
 * A view holder that only passes its item view to BaseViewHolder and adds nothing of its own.
 */
package com.privetra.fui.social.list.widget;

import android.view.View;

import com.privetra.fui.widget.holder.BaseViewHolder;

public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
