/*
 * Looks up the six filter chips of SearchFilterView by id and assigns them to its fields, and
 * unbind nulls them again. The view calls ButterKnife.bind on each attach, which reaches this
 * constructor. Calling unbind twice throws.
 */
package com.privetra.fui.bz.social.main.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class SearchFilterView_ViewBinding implements Unbinder {
  private SearchFilterView target;

  public SearchFilterView_ViewBinding(SearchFilterView target, View source) {
    this.target = target;

    // A missing id or a non-TextView throws here, with the quoted field name in the message.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.describe = Utils.findRequiredViewAsType(source, R.id.describe, "field 'describe'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
    target.week = Utils.findRequiredViewAsType(source, R.id.week, "field 'week'", TextView.class);
    target.month = Utils.findRequiredViewAsType(source, R.id.month, "field 'month'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchFilterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a repeated unbind hits the guard above.
    this.target = null;

    target.name = null;
    target.describe = null;
    target.title = null;
    target.comment = null;
    target.week = null;
    target.month = null;
  }
}
