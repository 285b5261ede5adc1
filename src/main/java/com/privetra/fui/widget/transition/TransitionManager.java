/*
 * Keeps a singleton registry of Transition objects keyed by string, shared between two activities.
 * startActivity records the clicked view in a transition's from-scene under a key, then launches
 * the next activity with no window animation. playTransition, called later with the same key, adds
 * the content view to the to-scene via a PageCurlView setup and wraps the caller's listener. It
 * then starts the transition; on success it finishes the activity and drops the key.
 * completeTransition ends a transition early.
 */
package com.privetra.fui.widget.transition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * transition manager pageCurl
 * 
 */
public class TransitionManager {

  private TransitionManager() {}

  private static class InstanceHolder {
    static TransitionManager instance = new TransitionManager();
  }

  public static TransitionManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * The map is static, so entries outlive any single activity until removed.
   */
  private static Map<String, Transition> transitions = new HashMap<String, Transition>();

  public Transition acquire(String key) {
    Transition tran = null;
    // An existing entry is reset and reused; a missing or null entry is replaced by a new
    // Transition.
    if (transitions.containsKey(key)) {
      tran = transitions.get(key);
      if (tran != null) {
        tran.reset();
        return tran;
      }
    }
    tran = new Transition(key);
    transitions.put(key, tran);
    return tran;
  }

  public Transition find(String key) {
    return transitions.get(key);
  }

  public void remove(String key) {
    transitions.remove(key);
  }

  public static void startActivity(Activity activity, Class<?> clazz, View clickView, String key) {
    Intent intent = new Intent(activity, clazz);
    TransitionManager.getInstance()
        .acquire(key)
        .fromScene()
        .addView(clickView, null);
    activity.startActivity(intent);
    ActivityUtils.noAnimation(activity);
  }

  public static void playTransition(Activity activity, String key, int controllerID, int dir) {
    playTransition(activity, key, controllerID, dir, null);
  }

  public static void playTransition(final Activity activity, final String key, 
      final int controllerID, int dir, final TransitionListenerAdapter listener) {
    Transition tran = TransitionManager.getInstance().find(key);
    // Returns silently when no transition exists for the key, for example if startActivity was
    // never called with it or it was removed after a successful finish.
    if (tran == null) {
      return;
    }
    tran.toScene().addView(activity.findViewById(android.R.id.content), 
        holder -> setupView(activity, dir, controllerID, holder));
    tran.setListener(new TransitionListenerAdapter() {
      @Override
      public void onComplete(Transition transition, boolean success) {
        if (null != listener) {
          listener.onComplete(transition, success);
        }
      }

      @Override
      public void onProgress(Transition transition, boolean success, float percent) {
        if (null != listener) {
          listener.onProgress(transition, success, percent);
        }
      }

      @Override
      public void onFinish(boolean success) {
        // Only success finishes the activity and frees the key. On failure both stay, so the key
        // can still be found.
        if (success) {
          activity.finish();
          ActivityUtils.noAnimation(activity);
          TransitionManager.getInstance().remove(key);
        }
        if (null != listener) {
          listener.onFinish(success);
        }
      }
    });
    tran.setDuration(AnimationConfig.getTransitionDuration());
    tran.start();
  }

  private static void setupView(Activity activity, int dir, int controllerID, TransitionHolder holder) {
    PageCurlView pcView = new PageCurlView(activity);
    pcView.setDirection(dir);
    Bitmap bitmap = UiUtils.copyDrawingCache(activity.findViewById(controllerID));
    pcView.setTexture(bitmap);
    holder.setTransView(pcView);
  }

  public static void completeTransition(Activity activity, String key) {
    Transition transition = TransitionManager.getInstance().find(key);
    try {
      // Any exception, including the NullPointerException when find returns null, falls back to
      // finishing the activity.
      transition.end();
    } catch (Exception e) {
      activity.finish();
    }
  }
}
