/*
 * Hosts a SearchFragment in the content view and runs the "search_transition" animation around it.
 * start launches it from an activity's content root. onCreate reuses a fragment the system
 * restored, or adds a new one that carries the intent extras, and then posts setupTransition so it
 * runs after the commit. Closing through the fragment's close publisher or the back key completes
 * the transition, and when the exit run finishes the fragment's search is reset.
 */
package com.privetra.fui.bz.social.main.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.widget.transition.TransitionListenerAdapter;
import com.privetra.fui.widget.transition.TransitionManager;

public class SearchActivity extends TrackedActivity {

  public static void start(Context context) {
    // The context must be an Activity, or the cast throws.
    TransitionManager.startActivity((Activity) context, SearchActivity.class,
        ((Activity) context).findViewById(android.R.id.content), "search_transition");
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the fragment manager has already restored the fragment; adding a new one
    // would stack a second fragment over it.
    if (savedInstanceState != null && getSupportFragmentManager()
        .findFragmentById(android.R.id.content) instanceof SearchFragment) {
      SearchFragment restored = (SearchFragment) getSupportFragmentManager()
          .findFragmentById(android.R.id.content);
      postRunnable(() -> setupTransition(restored));
      return;
    }
    SearchFragment fragment = new SearchFragment();
    fragment.setArguments(getIntent().getExtras());
    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, null).disallowAddToBackStack().commit();
    postRunnable(() -> setupTransition(fragment));
  }

  private void finishWithTransition(View view) {
    TransitionManager.completeTransition(SearchActivity.this, "search_transition");
  }

  private void setupTransition(SearchFragment fragment) {
    // Each close event from the fragment finishes the screen through the same transition the back
    // key uses.
    fragment.getClosePublisher().doOnNext(this::finishWithTransition).subscribe();
    TransitionManager.playTransition(SearchActivity.this, "search_transition",
        android.R.id.content, 2, new TransitionListenerAdapter() {
          @Override public void onFinish(boolean entered) {
            // Reset only after the exit run, so the fragment's state stays as it was during the
            // closing animation.
            if (!entered) {
              fragment.resetSearch();
            }
          }
        });
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      TransitionManager.completeTransition(SearchActivity.this, "search_transition");
      return super.handleKeyDown(true, keyCode, event);
    }
    return super.handleKeyDown(false, keyCode, event);
  }
}
