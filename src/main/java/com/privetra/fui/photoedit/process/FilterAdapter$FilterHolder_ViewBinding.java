/*
 * ButterKnife binding for FilterAdapter.FilterHolder. The constructor finds the reset button,
 * title text and seek bar in the item view and assigns them to the holder's fields, and unbind
 * sets them back to null. Each lookup is required, so a layout missing one of these ids fails
 * while the holder is being built.
 */
package com.privetra.fui.photoedit.process;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class FilterAdapter$FilterHolder_ViewBinding implements Unbinder {
  private FilterAdapter.FilterHolder target;

  public FilterAdapter$FilterHolder_ViewBinding(FilterAdapter.FilterHolder target, View source) {
    this.target = target;

    target.reset = Utils.findRequiredViewAsType(source, R.id.reset, "field 'reset'", ImageButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.seek = Utils.findRequiredViewAsType(source, R.id.seek, "field 'seek'", StartPointSeekBar.class);
  }

  @Override
  public void unbind() {
    FilterAdapter.FilterHolder target = this.target;
    // A second unbind call throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reset = null;
    target.title = null;
    target.seek = null;
  }
}
