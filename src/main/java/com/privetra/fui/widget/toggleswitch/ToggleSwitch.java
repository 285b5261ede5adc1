/*
 * Builds one ToggleItemView per pair in a horizontal row and selects the first one by simulating a
 * click, which goes through the same predicate check as a user tap. The selection lives only in
 * the children's selected state, and getSelectedValue reads it back by scanning the children in
 * order.
 */
package com.privetra.fui.widget.toggleswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.privetra.fui.utils.loglib.compare.AppUtils;

import java.util.List;

/**
 * Horizontal row of items of which only one can be selected at a time.
 */
public class ToggleSwitch extends LinearLayout {

  public ToggleSwitch(Context context) {
    super(context);
    initView(context);
  }

  public ToggleSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    setOrientation(LinearLayout.HORIZONTAL);
  }

  /**
   * Joins the selected pair's members with an underscore, for example Pair(3, 300) gives "3_300".
   * It returns an empty string when no child is selected.
   */
  public String getSelectedValue() {
    Pair selected = getSelected();
    return selected == null ? "" : (selected.first + "_" + selected.second);
  }

  /**
   * Every child is cast to ToggleItemView, so the row must contain only items added by populate.
   */
  private Pair getSelected() {
    for (int x = 0; x < getChildCount(); x++) {
      final View childAt = getChildAt(x);
      if (childAt.isSelected()) {
        return ((ToggleItemView) childAt).getPair();
      }
    }
    return null;
  }

  /**
   * Old items are removed first, so child count equals list position plus one while adding. When
   * AppUtils.isListEmpty reports the list empty, the row is left empty and nothing is clicked.
   */
  public void populate(SelectionPredicate filter, List<Pair> pairList) {
    removeAllViews();
    if (AppUtils.isListEmpty(pairList)) {
      return;
    }
    for (Pair point : pairList) {
      final ToggleItemView toggleItemView = new ToggleItemView(getContext()).bind(filter, point);
      this.addView(toggleItemView);
      // Only the last item, where the count reaches the list size, has its separator hidden.
      int originalChildrenCount = getChildCount();
      if (originalChildrenCount == pairList.size()) {
        toggleItemView.hideSeparator();
      }
    }
    // If the filter rejects the first pair, this click selects nothing.
    getChildAt(0).performClick();
  }
}
