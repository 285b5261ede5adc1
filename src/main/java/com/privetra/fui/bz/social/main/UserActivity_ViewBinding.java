/*
 * Binds UserActivity's list field by id and clears it on unbind; a second unbind throws
 * IllegalStateException.
 */
package com.privetra.fui.bz.social.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.UserModel;

public class UserActivity_ViewBinding implements Unbinder {
  private UserActivity target;

  public UserActivity_ViewBinding(UserActivity target, View source) {
    this.target = target;

    target.listMode = Utils.findRequiredViewAsType(source, R.id.listMode, "field 'listMode'", UserModel.class);
  }

  @Override
  public void unbind() {
    UserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listMode = null;
  }
}
