package com.privetra.fui.widget.transition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition between two screens. The from scene holds pictures of views of the screen that is
 * left; the to scene holds views of the new screen, each shown through its holder (for example a
 * PageCurlView set in the PrepareCallback). start() plays the holders from 0 to 1 over the new
 * screen and reports false; end() plays them back from 1 to 0 and reports true, the exit.
 */
public class Transition {

  private final String key;
  private final Scene from = new Scene(false);
  private final Scene to = new Scene(true);
  private final List<TransitionListener> listeners = new ArrayList<>();
  private long duration = 500;
  private FrameLayout layer;
  private ViewGroup root;
  private TransitionUpdater updater;

  /**
   * The views of one side of the transition.
   */
  public class Scene {
    private final boolean shown;
    private final List<TransitionHolder> holders = new ArrayList<>();

    private Scene(boolean shown) {
      this.shown = shown;
    }

    public Scene addView(View view, PrepareCallback callback) {
      TransitionHolder holder = new TransitionHolder(view);
      holders.add(holder);
      if (shown) {
        attach((ViewGroup) view.getRootView());
        addToLayer(holder);
      }
      if (callback != null) {
        callback.onPrepare(holder);
      }
      return this;
    }

    public Scene capture(View view, PrepareCallback callback) {
      return addView(view, callback);
    }

    public Scene bindView(View view, PrepareCallback callback) {
      return addView(view, callback);
    }

    /**
     * The holder added last, or null.
     */
    public TransitionHolder getTarget() {
      return holders.isEmpty() ? null : holders.get(holders.size() - 1);
    }
  }

  public Transition(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public Scene fromScene() {
    return from;
  }

  public Scene begin() {
    return from;
  }

  public Scene toScene() {
    return to;
  }

  public Scene getHolder() {
    return to;
  }

  public void setListener(TransitionListener listener) {
    listeners.clear();
    addListener(listener);
  }

  public void addListener(TransitionListener listener) {
    listeners.add(listener);
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void start() {
    play(false);
  }

  public void end() {
    play(true);
  }

  /**
   * Stops a running pass at once, or reports an exit at once when none runs.
   */
  public void dismiss() {
    if (updater != null) {
      updater.cancel();
    } else {
      detach();
      for (TransitionListener listener : new ArrayList<>(listeners)) {
        listener.onFinish(true);
      }
    }
  }

  /**
   * Forgets both scenes and listeners, so the transition can be used anew.
   */
  public void reset() {
    detach();
    from.holders.clear();
    to.holders.clear();
    listeners.clear();
  }

  private void play(boolean back) {
    if (updater != null) {
      updater.cancel();
    }
    if (root == null) {
      throw new IllegalStateException("transition " + key + " has no view in its to scene");
    }
    attach(root);
    final List<TransitionHolder> holders = new ArrayList<>(from.holders);
    holders.addAll(to.holders);
    for (TransitionHolder holder : holders) {
      addToLayer(holder);
      holder.setVisibility(View.VISIBLE);
      holder.start();
    }
    final List<TransitionListener> targets = new ArrayList<>(listeners);
    updater = new TransitionUpdater(this, holders, back, duration, new TransitionListenerAdapter() {
      @Override
      public void onComplete(Transition transition, boolean success) {
        for (TransitionListener listener : targets) {
          listener.onComplete(transition, success);
        }
      }

      @Override
      public void onProgress(Transition transition, boolean success, float percent) {
        for (TransitionListener listener : targets) {
          listener.onProgress(transition, success, percent);
        }
      }

      @Override
      public void onFinish(boolean success) {
        for (TransitionListener listener : targets) {
          listener.onFinish(success);
        }
      }
    }, () -> {
      updater = null;
      // After an exit the layer stays until the screen closes, so the screen never shows
      // through.
      if (!back) {
        detach();
      }
    });
    updater.start();
  }

  private void attach(ViewGroup root) {
    this.root = root;
    if (layer == null) {
      layer = new FrameLayout(root.getContext());
    }
    if (layer.getParent() == null) {
      root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  private void addToLayer(TransitionHolder holder) {
    View view = holder.getView();
    if (view.getParent() == layer) {
      return;
    }
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    View source = holder.getSourceView();
    layer.addView(view, new ViewGroup.LayoutParams(source.getWidth(), source.getHeight()));
    int[] parentLocation = new int[2];
    root.getLocationInWindow(parentLocation);
    holder.updateLocation(parentLocation);
  }

  private void detach() {
    if (layer != null) {
      layer.removeAllViews();
      if (layer.getParent() != null) {
        ((ViewGroup) layer.getParent()).removeView(layer);
      }
    }
  }
}
