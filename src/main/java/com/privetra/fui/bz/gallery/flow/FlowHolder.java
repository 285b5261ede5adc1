/*
 * Holds one grid cell's image, label and path, and turns taps and long presses on the whole cell
 * into FlowCallback calls that carry the cell's layout position.
 */
package com.privetra.fui.bz.gallery.flow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;

class FlowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    String path;
    ImageView imageView;
    TextView textView;
    FlowAdapter.FlowCallback listener;

    public FlowHolder(View view, FlowAdapter.FlowCallback listener) {
        super(view);
        this.listener = listener;
        this.textView = (TextView)view.findViewById(R.id.gallery_flow_text);
        this.imageView = (ImageView)view.findViewById(R.id.gallery_flow_image);
        this.imageView.setTag(R.id.track_ignore_tag, true);
        view.setOnClickListener(this);
        // The long-press handler is wired only if the callback allowed it when this holder was
        // built; holders that already exist keep their setting.
        if (listener.isLongClickEnabled()) view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int index = getLayoutPosition();
        View imageView = view.findViewById(R.id.gallery_flow_image);
        listener.onItemClick(view, imageView, index);
    }

    @Override
    public boolean onLongClick(View view) {
        int index = getLayoutPosition();
        // The image view, not the cell root, is passed as the root argument, together with the
        // path stored at the last bind.
        return listener.onItemLongClick(view.findViewById(R.id.gallery_flow_image), index, path);
    }
}
