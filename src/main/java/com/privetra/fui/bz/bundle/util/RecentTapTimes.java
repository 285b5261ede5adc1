/*
 * Keeps the three most recent timestamps and judges whether they arrived in quick succession.
 */
package com.privetra.fui.bz.bundle.util;

import com.privetra.fui.pay.history.TimeUtils;

public class RecentTapTimes extends BoundedList<Long> {
  public RecentTapTimes() {
    super(3);
  }

  public boolean isRapidInput() {
    int size = size();
    if (size < 2) {  //safe guard
      return false;
    }

    long duration = 0;
    // Equal or out-of-order neighbours add nothing, since only positive gaps are summed.
    for (int i = size - 1; i > 0; --i) {
      long each = get(i) - get(i - 1);
      if (each > 0) {
        duration += each;
      }
    }
    // The gap sum is divided by the element count. For example, stamps 100, 400 and 1000 give (300
    // + 600) / 3 = 300, which is compared with ten times TimeUtils.MS_PER_SECOND.
    long average = duration / size;
    return average < 10 * TimeUtils.MS_PER_SECOND;
  }
}
