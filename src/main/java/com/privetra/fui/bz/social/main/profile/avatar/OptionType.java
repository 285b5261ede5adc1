/*
 * Source-retained int constants naming the avatar preview's action and its analytics value.
 */
package com.privetra.fui.bz.social.main.profile.avatar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OptionType {
  int CHANGE = 1;
  int SAVE = 2;
  int Open = 3;
}
