package com.privetra.fui.widget.flingswipe;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.fui.R;
import com.privetra.fui.image.ImageLoader;

/**
 * The one card of a SwipeFlingAdapterView: the user's avatar.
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
        ImageView card = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        card.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (avatar == null || avatar.isEmpty()) {
            card.setImageResource(R.mipmap.ic_launcher);
        } else {
            ImageLoader.with(parent.getContext()).load(avatar).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).config(Bitmap.Config.ARGB_8888).into(card);
        }
        return card;
    }
}
