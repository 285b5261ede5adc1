/*
 * Fills the view fields of PMDetailAdapter.MyViewHolder from its item view and clears them on
 * unbind. Avatars and text views are type-checked; the two bubble containers and the unread dot
 * are taken as plain Views. The Unbinder holds the target until unbind, and unbinding clears that
 * reference first.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class PMDetailAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private PMDetailAdapter.MyViewHolder target;

  public PMDetailAdapter$MyViewHolder_ViewBinding(PMDetailAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when its id is missing from source, naming the quoted field in the error.
    target.avatarL = Utils.findRequiredViewAsType(source, R.id.avatar_l, "field 'avatarL'", ImageView.class);
    target.avatarR = Utils.findRequiredViewAsType(source, R.id.avatar_r, "field 'avatarR'", ImageView.class);
    target.contentL = Utils.findRequiredViewAsType(source, R.id.content_l, "field 'contentL'", TextView.class);
    target.contentR = Utils.findRequiredViewAsType(source, R.id.content_r, "field 'contentR'", TextView.class);
    target.pmR = Utils.findRequiredView(source, R.id.pm_r, "field 'pmR'");
    target.pmL = Utils.findRequiredView(source, R.id.pm_l, "field 'pmL'");
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.unread = Utils.findRequiredView(source, R.id.unread_dot, "field 'unread'");
  }

  @Override
  public void unbind() {
    PMDetailAdapter.MyViewHolder target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarL = null;
    target.avatarR = null;
    target.contentL = null;
    target.contentR = null;
    target.pmR = null;
    target.pmL = null;
    target.time = null;
    target.unread = null;
  }
}
