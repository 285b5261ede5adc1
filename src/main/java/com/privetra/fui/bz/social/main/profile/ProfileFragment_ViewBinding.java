/*
 * Looks up the profile screen's views by resource id and stores them in the fields of a
 * ProfileFragment, then clears them again on unbind. The constructor binds every field at once,
 * casting where a view type is given. unbind nulls the same fields and drops the target. A second
 * unbind call throws because the target is already null.
 */
package com.privetra.fui.bz.social.main.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.view.FixableViewPager;
import com.privetra.fui.widget.kenburnsview.miss.MissView;
import com.privetra.fui.widget.loading.ColorLoadingView;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the fragment's fields; null afterwards marks the bindings as
   * cleared.
   */
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has a different
    // type, and the quoted field text appears in that error, so a layout edit that drops an id
    // fails here at bind time.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", FixableViewPager.class);
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    // Field names and ids do not always match (avatar is bound from p_a, describe from pro_des),
    // so edit the layout by id.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.p_a, "field 'avatar'", ImageView.class);
    target.clv = Utils.findRequiredViewAsType(source, R.id.clv, "field 'clv'", ColorLoadingView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'name'", TextView.class);
    target.fuiNo = Utils.findRequiredViewAsType(source, R.id.fui_no, "field 'fuiNo'", TextView.class);
    target.describe = Utils.findRequiredViewAsType(source, R.id.pro_des, "field 'describe'", TextView.class);
    target.likedCount = Utils.findRequiredViewAsType(source, R.id.liked_count, "field 'likedCount'", TextView.class);
    target.statusCount = Utils.findRequiredViewAsType(source, R.id.status_count, "field 'statusCount'", TextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'",
        TextView.class);
    target.followingCount = Utils.findRequiredViewAsType(source, R.id.following_count, "field 'followingCount'",
        TextView.class);
    // edit, setting and vip are bound as plain View with no cast, so any view type may carry these
    // ids.
    target.edit = Utils.findRequiredView(source, R.id.pro_edit, "field 'edit'");
    target.notify = Utils.findRequiredViewAsType(source, R.id.pro_notify, "field 'notify'", ImageView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.pro_follow, "field 'follow'", ImageView.class);
    target.privateMessage = Utils.findRequiredViewAsType(source, R.id.pro_pm, "field 'privateMessage'", ImageView.class);
    target.setting = Utils.findRequiredView(source, R.id.pro_setting, "field 'setting'");
    target.vip = Utils.findRequiredView(source, R.id.pro_vip, "field 'vip'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.missView = Utils.findRequiredViewAsType(source, R.id.miss_view, "field 'missView'", MissView.class);
    target.vipTag = Utils.findRequiredViewAsType(source, R.id.vip_tag, "field 'vipTag'", ShimmerFrameLayout.class);
    target.vipTagInner = Utils.findRequiredViewAsType(source, R.id.vip_tag_inner, "field 'vipTagInner'",
        ImageView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // Guards against a double unbind, which would otherwise silently null the fields of a target
    // that no longer belongs to this binder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the fragment from keeping the old view hierarchy alive after its
    // views are destroyed.
    target.viewpager = null;
    target.tablayout = null;
    target.avatar = null;
    target.clv = null;
    target.name = null;
    target.fuiNo = null;
    target.describe = null;
    target.likedCount = null;
    target.statusCount = null;
    target.followerCount = null;
    target.followingCount = null;
    target.edit = null;
    target.notify = null;
    target.follow = null;
    target.privateMessage = null;
    target.setting = null;
    target.vip = null;
    target.title = null;
    target.missView = null;
    target.vipTag = null;
    target.vipTagInner = null;
  }
}
