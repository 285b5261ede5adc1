/*
 * Links a StatusHolder to its card layout: the constructor finds twenty child views by id and
 * assigns each one to the holder field of the same role, and unbind clears them all again. The
 * target is kept until unbind runs, and unbind may succeed only once, after which the holder's
 * view fields are all null.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.privetra.fui.R;
import com.privetra.fui.bz.gallery.pager.TouchImageView;
import com.privetra.fui.bz.social.view.CountTextSwitcher;
import com.privetra.fui.widget.favor.FlutteringLayout;

public class StatusHolder_ViewBinding implements Unbinder {
    private StatusHolder target;

    public StatusHolder_ViewBinding(StatusHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field in its message, if the id is missing from the
        // layout or the view is not of the requested class. So a layout that lacks any of these
        // ids cannot build a holder at all. Some field names differ from their ids: addComment
        // comes from btnComments and title comes from s_title.
        target.mainImage = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'mainImage'", TouchImageView.class);
        target.addComment = Utils.findRequiredViewAsType(source, R.id.btnComments, "field 'addComment'", ImageButton.class);
        target.btnLike = Utils.findRequiredViewAsType(source, R.id.btnLike, "field 'btnLike'", ImageButton.class);
        target.btnRate = Utils.findRequiredViewAsType(source, R.id.btnRate, "field 'btnRate'", ImageButton.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
        target.btnApply = Utils.findRequiredViewAsType(source, R.id.btnApply, "field 'btnApply'", ImageButton.class);
        target.flutter = Utils.findRequiredViewAsType(source, R.id.flutter, "field 'flutter'", FlutteringLayout.class);
        target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", ImageButton.class);
        target.btnRelation = Utils.findRequiredViewAsType(source, R.id.btnRelation, "field 'btnRelation'", ImageButton.class);
        target.likeCount = Utils.findRequiredViewAsType(source, R.id.likeCount, "field 'likeCount'", CountTextSwitcher.class);
        target.commentCount = Utils.findRequiredViewAsType(source, R.id.commentCount, "field 'commentCount'", CountTextSwitcher.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.vipTag = Utils.findRequiredViewAsType(source, R.id.vip_tag, "field 'vipTag'", ShimmerFrameLayout.class);
        target.vipTagInner = Utils.findRequiredViewAsType(source, R.id.vip_tag_inner, "field 'vipTagInner'", ImageView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.comment1 = Utils.findRequiredViewAsType(source, R.id.comment_1, "field 'comment1'", TextView.class);
        target.comment2 = Utils.findRequiredViewAsType(source, R.id.comment_2, "field 'comment2'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.s_title, "field 'title'", TextView.class);
        // The divider is looked up untyped because its field is a plain View. StatusHolder casts
        // its layout params to LinearLayout.LayoutParams, so a divider whose parent is not a
        // LinearLayout fails there.
        target.divider = Utils.findRequiredView(source, R.id.s_divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        StatusHolder target = this.target;
        // Taking the target and setting the field to null first makes unbind one-shot; a second
        // call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, every bound field is null, so holder methods that touch these views must not
        // run on this holder.
        target.mainImage = null;
        target.addComment = null;
        target.btnLike = null;
        target.btnRate = null;
        target.btnDelete = null;
        target.btnApply = null;
        target.flutter = null;
        target.btnShare = null;
        target.btnRelation = null;
        target.likeCount = null;
        target.commentCount = null;
        target.avatar = null;
        target.name = null;
        target.vipTag = null;
        target.vipTagInner = null;
        target.time = null;
        target.comment1 = null;
        target.comment2 = null;
        target.title = null;
        target.divider = null;
    }
}
