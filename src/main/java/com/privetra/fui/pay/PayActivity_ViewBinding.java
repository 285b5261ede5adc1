/*
 * Connects PayActivity's view fields to views in its layout and clears them again, in the form
 * Butter Knife uses. The constructor finds each view by id under source and stores it in the
 * matching field of target. unbind sets those same fields to null and drops the target reference,
 * so it can run only once per binding.
 */
package com.privetra.fui.pay;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.pay.widget.TriangleLabelView;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  public PayActivity_ViewBinding(PayActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent, naming the field in its message. The AsType
    // variants also cast the view to the given class.
    target.goldTitle = Utils.findRequiredView(source, R.id.gold_title, "field 'goldTitle'");
    target.goldContent = Utils.findRequiredView(source, R.id.gold_content, "field 'goldContent'");
    target.diamondTitle = Utils.findRequiredView(source, R.id.diamond_title, "field 'diamondTitle'");
    target.goldSS = Utils.findRequiredView(source, R.id.gold_s_s, "field 'goldSS'");
    target.goldSF = Utils.findRequiredView(source, R.id.gold_s_f, "field 'goldSF'");
    target.goldTF = Utils.findRequiredViewAsType(source, R.id.gold_t_f, "field 'goldTF'", TriangleLabelView.class);
    target.goldTS = Utils.findRequiredViewAsType(source, R.id.gold_t_s, "field 'goldTS'", TriangleLabelView.class);
    target.goldF = Utils.findRequiredViewAsType(source, R.id.gold_f, "field 'goldF'", TextView.class);
    target.goldSubS = Utils.findRequiredViewAsType(source, R.id.g_s_s, "field 'goldSubS'", TextView.class);
    target.goldSubF = Utils.findRequiredViewAsType(source, R.id.g_s_f, "field 'goldSubF'", TextView.class);
    target.goldS = Utils.findRequiredViewAsType(source, R.id.gold_s, "field 'goldS'", TextView.class);
    target.cardF = Utils.findRequiredViewAsType(source, R.id.gold_f_p, "field 'cardF'", CardView.class);
    target.cardS = Utils.findRequiredViewAsType(source, R.id.gold_s_p, "field 'cardS'", CardView.class);
    target.diamondContent = Utils.findRequiredViewAsType(source, R.id.pay_content, "field 'diamondContent'", PayContentView.class);
    target.pointExchange = Utils.findRequiredViewAsType(source, R.id.point_exchange, "field 'pointExchange'", TextView.class);
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the activity from holding these views after unbind.
    target.goldTitle = null;
    target.goldContent = null;
    target.diamondTitle = null;
    target.goldSS = null;
    target.goldSF = null;
    target.goldTF = null;
    target.goldTS = null;
    target.goldF = null;
    target.goldSubS = null;
    target.goldSubF = null;
    target.goldS = null;
    target.cardF = null;
    target.cardS = null;
    target.diamondContent = null;
    target.pointExchange = null;
  }
}
