/*
 * A single selectable row item that shows two integers from a Pair through formatted string
 * resources. On click it asks an optional SelectionPredicate for permission, then clears the
 * selected state of every sibling in its parent and selects itself. bind must run before the item
 * is clicked so the predicate and pair are set.
 */
package com.privetra.fui.widget.toggleswitch;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.fui.R;

class ToggleItemView extends LinearLayout {
  private SelectionPredicate selectionFilter;
  private Pair pair;

  private TextView nameText;
  private TextView pointText;
  private View separator;

  public ToggleItemView(Context context) {
    super(context);
    initView(context);
  }

  /**
   * Inflates the item layout into this view, so the three child lookups below depend on that
   * layout defining those ids.
   */
  private void initView(Context context) {
    setOrientation(LinearLayout.HORIZONTAL);
    setClickable(true);
    LayoutInflater.from(context).inflate(R.layout.dialog_pay_switch_item, this, true);
    nameText = findViewById(R.id.text_name);
    pointText = findViewById(R.id.text_point);
    separator = findViewById(R.id.separator);
    setBackgroundResource(R.drawable.toggle_switch_item_bg);
    setOnClickListener(v -> {
      onItemClicked(v);
    });
  }

  /**
   * A null filter allows every click; a filter returning false leaves all selection states
   * unchanged.
   */
  private void onItemClicked(View view) {
    if (selectionFilter != null) {
      if (!selectionFilter.canSelect(pair)) {
        return;
      }
    }
    selectExclusively();
  }

  /**
   * Every child of the parent is cleared, this item included, and then only this item is set, so
   * exactly one child ends up selected. This assumes the item is attached to a ViewGroup parent.
   */
  private void selectExclusively() {
    ViewGroup parent = (ViewGroup) getParent();
    for (int x = 0; x < parent.getChildCount(); x++) {
      parent.getChildAt(x).setSelected(false);
    }
    setSelected(true);
  }

  Pair getPair() {
    return pair;
  }

  /**
   * A null point returns the view untouched, with no filter or pair stored and the inflated text
   * left as is. Both pair members are cast to Integer, so a pair holding other types throws
   * ClassCastException here.
   */
  ToggleItemView bind(SelectionPredicate selectionFilter, Pair point) {
    if (point == null) {
      return this;
    }
    this.selectionFilter = selectionFilter;
    pair = point;
    nameText.setText(String.format(getContext().getString(R.string.month_format),
        (Integer) point.first));
    pointText.setText(
        String.format(getContext().getString(R.string.point_exchange_need), (Integer) point.second));
    return this;
  }

  void hideSeparator() {
    separator.setVisibility(View.GONE);
  }
}
