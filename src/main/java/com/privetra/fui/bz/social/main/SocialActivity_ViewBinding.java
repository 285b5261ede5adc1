/*
 * Connects SocialActivity's four view fields to views looked up by id in a source view, and clears
 * them again on unbind.
 */
package com.privetra.fui.bz.social.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.view.blurview.blur.QQBlurView;
import com.privetra.fui.business.social.view.bottom.BottomNavigation;

public class SocialActivity_ViewBinding implements Unbinder {
  private SocialActivity target;

  /**
   * Each lookup is required: a missing id makes the find call throw, naming the field in the
   * message.
   */
  public SocialActivity_ViewBinding(SocialActivity target, View source) {
    this.target = target;

    target.bottomNavigationBlur = Utils.findRequiredViewAsType(source, R.id.blur, "field 'bottomNavigationBlur'", QQBlurView.class);
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.social_bottom_navigation, "field 'bottomNavigation'", BottomNavigation.class);
    target.bottomNavigationTexts = Utils.findRequiredView(source, R.id.sb_navigation_text, "field 'bottomNavigationTexts'");
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    SocialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNavigationBlur = null;
    target.bottomNavigation = null;
    target.bottomNavigationTexts = null;
    target.fab = null;
  }
}
