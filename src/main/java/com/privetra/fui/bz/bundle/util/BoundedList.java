/*
 * LinkedList that drops its oldest element when add would exceed the capacity. Only add(T)
 * enforces this bound.
 */
package com.privetra.fui.bz.bundle.util;

import java.util.LinkedList;

class BoundedList<T> extends LinkedList<T> {
  private int capacity;

  BoundedList(int capacity) {
    this.capacity = capacity;
  }

  @Override
  public boolean add(T t) {
    if (size() + 1 > capacity) {
      super.removeFirst();
    }
    return super.add(t);
  }
}
