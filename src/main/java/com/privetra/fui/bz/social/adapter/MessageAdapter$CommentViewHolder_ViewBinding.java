/*
 * Fills the view fields of MessageAdapter.CommentViewHolder from its item view and clears them
 * again on unbind. Five lookups also check the view's class; the unread dot is taken as a plain
 * View.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class MessageAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  private MessageAdapter.CommentViewHolder target;

  public MessageAdapter$CommentViewHolder_ViewBinding(MessageAdapter.CommentViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source, and the quoted field name is used in
    // that error message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.dot = Utils.findRequiredView(source, R.id.unread_dot, "field 'dot'");
  }

  @Override
  public void unbind() {
    MessageAdapter.CommentViewHolder target = this.target;
    // Only the first unbind works; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.cover = null;
    target.time = null;
    target.content = null;
    target.name = null;
    target.dot = null;
  }
}
