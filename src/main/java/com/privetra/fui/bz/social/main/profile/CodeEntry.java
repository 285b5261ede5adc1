package com.privetra.fui.bz.social.main.profile;

import java.util.List;

/**
 * A value, key and extra triple looked up by key.
 */
public class CodeEntry {
  int value;
  int key;
  int extra;

  public CodeEntry(int value, int key, int extra) {
    this.value = value;
    this.key = key;
    this.extra = extra;
  }

  // Returns -1 when the list is null or holds no entry with the given key.
  public static int findValueByKey(int key, List<CodeEntry> list) {
    if (list == null) {
      return -1;
    }
    // Scans in list order, so with duplicate keys the first entry's value wins.
    for (CodeEntry ce : list) {
      if (ce.key == key) {
        return ce.value;
      }
    }
    return -1;
  }
}
