/*
 * Pairs a source view with a substitute view that is moved and animated in its place. The
 * substitute starts as a SnapshotView of the source and can be swapped via setTransView. The
 * source's window location is captured at construction and refreshed by syncWithSource. Once
 * updateLocation has stored a parent location, the substitute is positioned with translations.
 * start, update and stop are forwarded only when the current substitute implements
 * TransitionTarget.
 */
package com.privetra.fui.widget.transition;

import android.view.View;
import android.view.ViewGroup;

import com.privetra.fui.widget.transition.snapshot.SnapshotView;

/**
 * transition holder of the view
 * 
 */
public class TransitionHolder implements TransitionTarget {
  TransitionUpdater updater;
  TransitionHolder parent;

  private View sourceView;
  private View snapshotView;

  /**
   * location holds window coordinates. parentLocation stays null until updateLocation runs, and
   * until then setTransView and syncWithSource skip repositioning.
   */
  int[] location = new int[2];
  int[] parentLocation = null;
  int translationX = 0;
  int translationY = 0;

  boolean started = false;

  public TransitionHolder(View source) {
    sourceView = source;
    snapshotView = new SnapshotView(source.getContext());
    ((SnapshotView) snapshotView).setSourceView(source);
    source.getLocationInWindow(location);
  }

  @Override
  public void update(long timeMs, float percent) {
    if (snapshotView instanceof TransitionTarget) {
      ((TransitionTarget) snapshotView).update(timeMs, percent);
    }
    invalidateView();
  }

  void invalidateView() {
    snapshotView.invalidate();
  }

  @Override
  public void start() {
    if (snapshotView instanceof TransitionTarget) {
      ((TransitionTarget) snapshotView).start();
    }
  }

  @Override
  public void stop(boolean bitmapRecycle) {
    if (snapshotView instanceof TransitionTarget) {
      ((TransitionTarget) snapshotView).stop(bitmapRecycle);
    }
  }

  public TransitionHolder setTransView(TransitionTarget tit) {
    return setTransView(tit, null);
  }

  public TransitionHolder setTransView(TransitionTarget tit, ViewGroup.LayoutParams params) {
    // Any non-View target fails here before the holder is changed.
    if (!(tit instanceof View)) {
      throw new IllegalArgumentException("transView 必须是View");
    }
    // The swap only happens when the current substitute is attached. If it is detached, this
    // returns with the old view kept and tit discarded.
    if (snapshotView.getParent() != null) {
      ViewGroup group = (ViewGroup) snapshotView.getParent();
      group.removeView(snapshotView);
      snapshotView = (View) tit;
      if (params != null) {
        // Only width and height are copied from params; without params the source's measured size
        // is used.
        group.addView(snapshotView, new ViewGroup.LayoutParams(params.width, params.height));
      } else {
        int w = sourceView.getMeasuredWidth();
        int h = sourceView.getMeasuredHeight();
        group.addView(snapshotView, new ViewGroup.LayoutParams(w, h));
      }
      if (parentLocation != null) {
        updateLocation(parentLocation);
      }
    }
    return this;
  }

  public View getSourceView() {
    return sourceView;
  }

  public View getView() {
    return snapshotView;
  }

  void updateLocation(int[] transParentLocation) {
    parentLocation = transParentLocation;
    translationX = location[0];
    // X is the absolute window x, while Y is relative to the parent's y. A source at (40, 300)
    // under a parent at (0, 100) gets translation (40, 200).
    translationY = location[1] - parentLocation[1];
    snapshotView.setTranslationX(translationX);
    snapshotView.setTranslationY(translationY);
  }

  void startTransition() {
    // Unlike start(), this acts only on a SnapshotView, not on an arbitrary TransitionTarget.
    if (snapshotView instanceof SnapshotView) {
      ((SnapshotView) snapshotView).start();
    }
  }

  void setVisibility(int visibility) {
    snapshotView.setVisibility(visibility);
  }

  void syncWithSource() {
    if (getSourceView() != null) {
      // Refreshing location before updateLocation makes the translation follow the source if it
      // has moved.
      getSourceView().getLocationInWindow(location);
      // keep the snapshot scrolled like the source view
      snapshotView.setScrollX(getSourceView().getScrollX());
      snapshotView.setScrollY(getSourceView().getScrollY());
    }
    if (parentLocation != null) {
      updateLocation(parentLocation);
    }
  }

  public TransitionHolder setBgColor2(int color) {
    // Has an effect only while the substitute is still a SnapshotView; it returns this for
    // chaining either way.
    if (snapshotView instanceof SnapshotView) {
      ((SnapshotView) snapshotView).setBgColor(color);
    }
    return this;
  }

  void setUpdater(TransitionUpdater up) {
    updater = up;
  }
}
