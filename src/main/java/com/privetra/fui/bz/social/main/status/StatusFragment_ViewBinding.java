/*
 * Binds three required child views from a source view into StatusFragment fields and clears them
 * again on unbind. The binder keeps the fragment reference only between construction and unbind.
 */
package com.privetra.fui.bz.social.main.status;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.StatusModel;
import com.privetra.fui.bz.social.view.SocialTitleBar;
import com.privetra.fui.business.social.view.reply.ReplyView;

public class StatusFragment_ViewBinding implements Unbinder {
  private StatusFragment target;

  public StatusFragment_ViewBinding(StatusFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another type, so the layout must contain all three ids with matching classes.
    target.statusModel = Utils.findRequiredViewAsType(source, R.id.base_model, "field 'statusModel'", StatusModel.class);
    target.addCommentRoot = Utils.findRequiredViewAsType(source, R.id.llAddComment, "field 'addCommentRoot'", ReplyView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'title'", SocialTitleBar.class);
  }

  @Override
  public void unbind() {
    StatusFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusModel = null;
    target.addCommentRoot = null;
    target.title = null;
  }
}
