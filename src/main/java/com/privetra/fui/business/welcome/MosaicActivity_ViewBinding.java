/*
 * Connects a MosaicActivity to its layout: the constructor looks up four required views in the
 * source view by id and stores them in the activity's fields, and unbind sets those fields back to
 * null.
 */
package com.privetra.fui.business.welcome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.widget.vorolay.VoronoiView;

public class MosaicActivity_ViewBinding implements Unbinder {
  private MosaicActivity target;

  public MosaicActivity_ViewBinding(MosaicActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has another type, so a layout missing any of these views fails here instead of later.
    target.voronoiView = Utils.findRequiredViewAsType(source, R.id.voronoi, "field 'voronoiView'", VoronoiView.class);
    target.orderParent = Utils.findRequiredViewAsType(source, R.id.order, "field 'orderParent'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.activity_mosaic_root, "field 'root'", ViewGroup.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.border_size, "field 'seekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    MosaicActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voronoiView = null;
    target.orderParent = null;
    target.root = null;
    target.seekBar = null;
  }
}
