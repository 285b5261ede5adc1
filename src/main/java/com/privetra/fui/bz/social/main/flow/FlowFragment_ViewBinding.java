/*
 * Binds FlowFragment.model to the view with id base_model, failing when it is missing or not a
 * FlowModel. unbind clears model and throws IllegalStateException if called twice.
 */
package com.privetra.fui.bz.social.main.flow;

import android.view.View;

import butterknife.Unbinder;

import com.privetra.fui.R;

public class FlowFragment_ViewBinding implements Unbinder {
  private FlowFragment target;

  public FlowFragment_ViewBinding(FlowFragment target, View source) {
    this.target = target;

    target.model = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.base_model, "field 'model'", FlowModel.class);
  }

  @Override
  public void unbind() {
    FlowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.model = null;
  }
}
