/*
 * Horizontal strip of toggleable filter chips whose selection is read and written as a bit mask.
 * The chips are bound by ButterKnife when the view is attached to a window, and listeners and the
 * default mask are applied only then. setFinalResult and getFinalResult therefore need an attached
 * view. A click toggles one chip after clearing the chips it excludes, then emits on the publisher
 * so listeners can read getFinalResult again.
 */
package com.privetra.fui.bz.social.main.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;

public class SearchFilterView extends HorizontalScrollView implements View.OnClickListener {
  /**
   * Mask bits, per setFinalResult and getFinalResult: name 1, describe 2, title 4, comment 8, week
   * 16, month 32.
   */
  @BindView(R.id.name) public TextView        name;
  @BindView(R.id.describe) public TextView        describe;
  @BindView(R.id.title) public TextView        title;
  @BindView(R.id.comment) public TextView        comment;
  @BindView(R.id.week) public TextView        week;
  @BindView(R.id.month) public TextView        month;
  /**
   * Emits 0 on every chip click; the value carries nothing, so listeners must query the mask.
   */
  private final    PublishSubject<Integer> filterChangePublisher         = PublishSubject.create();

  public SearchFilterView(Context context) {
    super(context);
    initView(context);
  }

  public SearchFilterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SearchFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_search_filter, this, true);
    setHorizontalScrollBarEnabled(false);
  }

  private void deselectViews(View... views) {
    for (View view : views) {
      view.setSelected(false);
    }
  }

  private void setClickListener(View... views) {
    for (View view : views) {
      view.setOnClickListener(this);
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ButterKnife.bind(this);
    setClickListener(name, describe, title, comment, week, month);
    // Default 20 = 16 + 4 selects week and title. This runs on every attach and never deselects,
    // so earlier selections stay selected.
    setFinalResult(20L);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * Selecting a chip clears the chips it excludes; deselecting clears nothing. Name and describe
   * may both be on, but either one excludes title and comment, title and comment exclude each
   * other and both text chips, and week and month exclude each other. Example: with title on,
   * tapping name clears title and selects name.
   */
  @Override public void onClick(View view) {
    if (view == name) {
      if (!name.isSelected()) {
        deselectViews(title, comment);
      }
      name.setSelected(!name.isSelected());
    } else if (view == describe) {
      if (!describe.isSelected()) {
        deselectViews(title, comment);
      }
      describe.setSelected(!describe.isSelected());
    } else if (view == title) {
      if (!title.isSelected()) {
        deselectViews(comment, name, describe);
      }
      title.setSelected(!title.isSelected());
    } else if (view == comment) {
      if (!comment.isSelected()) {
        deselectViews(title, name, describe);
      }
      comment.setSelected(!comment.isSelected());
    } else if (view == week) {
      if (!week.isSelected()) {
        deselectViews(month);
      }
      week.setSelected(!week.isSelected());
    } else if (view == month) {
      if (!month.isSelected()) {
        deselectViews(week);
      }
      month.setSelected(!month.isSelected());
    }
    filterChangePublisher.onNext(0);
  }

  public PublishSubject<Integer> getFilterChangePublisher() {
    return filterChangePublisher;
  }

  /**
   * Chips whose bit is absent keep their state, and conflicting bits such as 4|8 select both
   * chips, because the click exclusions are not applied here.
   */
  public void setFinalResult(long searchFlag) {
    if (UiUtils.hasFlag(searchFlag, 1)) {
      name.setSelected(true);
    }
    if (UiUtils.hasFlag(searchFlag, 2)) {
      describe.setSelected(true);
    }
    if (UiUtils.hasFlag(searchFlag, 4)) {
      title.setSelected(true);
    }
    if (UiUtils.hasFlag(searchFlag, 8)) {
      comment.setSelected(true);
    }
    if (UiUtils.hasFlag(searchFlag, 16)) {
      week.setSelected(true);
    }
    if (UiUtils.hasFlag(searchFlag, 32)) {
      month.setSelected(true);
    }
  }

  // Packs the selected filters into a bit mask.
  public long getFinalResult() {
    // Example: with name and week selected, result is 1 | 0x10 = 17.
    long result = 0;
    if (name.isSelected()) {
      result |= 1L;
    }
    if (describe.isSelected()) {
      result |= 2L;
    }
    if (title.isSelected()) {
      result |= 4L;
    }
    if (comment.isSelected()) {
      result |= 8L;
    }
    if (week.isSelected()) {
      result |= 0x10L;
    }
    if (month.isSelected()) {
      result |= 0x20L;
    }
    return result;
  }
}
