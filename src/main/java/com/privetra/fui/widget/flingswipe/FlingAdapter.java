package com.privetra.fui.widget.flingswipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.fui.pay.PayHelper;

/**
 * One card: the round avatar at the given address.
 */
public class FlingAdapter extends BaseAdapter {
    private String avatar;

    public FlingAdapter(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return avatar;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        PayHelper.loadRoundAvatar(view, avatar);
        return view;
    }
}
