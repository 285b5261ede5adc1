/*
 * Opens one screen that hosts a StatusFragment, in modes told apart by the integer "type" and long
 * "subtype" extras. Each static start method builds a Bundle, adds NEW_TASK so a non-Activity
 * context can launch it, and starts the activity. onCreate hands the intent's extras, unchanged,
 * to the fragment as its arguments. So every key written here is read by StatusFragment, not by
 * this class.
 */
package com.privetra.fui.bz.social.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.bz.social.entity.comment.CommentTarget;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.list.Statuses;
import com.privetra.fui.bz.social.main.status.StatusFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends TrackedActivity {

  /**
   * Sends type 35 with startDate under "subtype", name under "key", and a list that begins at the
   * tapped status.
   */
  public static void startStatusDetail(Context context, Status status, List<Status> statuses, String name, long startDate) {
    Intent intent = new Intent(context, DetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundle = new Bundle();
    bundle.putInt("type", 35);
    bundle.putLong("subtype", startDate);
    bundle.putString("key", name);
    Statuses entries = statusesFrom(status, statuses);
    bundle.putSerializable("statuses", entries);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  public static void startUserDetail(Context context, Status status, List<Status> statuses, long startDate, Serializable user) {
    Intent intent = new Intent(context, DetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundle = new Bundle();
    bundle.putInt("type", 36);
    bundle.putLong("subtype", startDate);
    bundle.putSerializable("user", user);
    Statuses entries = statusesFrom(status, statuses);
    bundle.putSerializable("statuses", entries);
    // The display name comes from the status author, not from the user argument.
    bundle.putString("key_name", UserActivity.getDisplayName(status.author));
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  public static void startReply(Context context, CommentTarget target) {
    Intent intent = new Intent(context, DetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundle = new Bundle();
    bundle.putInt("type", 40);
    bundle.putSerializable("key_reply_to_comment", target);
    bundle.putLong("base_id", target.getId());
    // startReply and startCommentDetail both use type 40. They differ by subtype, 30 here and 31
    // there, and by the reply target.
    bundle.putLong("subtype", 30L);
    intent.putExtras(bundle);

    context.startActivity(intent);
  }

  public static void startCommentDetail(Context context, long id) {
    Intent intent = new Intent(context, DetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundle = new Bundle();
    bundle.putLong("base_id", id);
    bundle.putInt("type", 40);
    bundle.putLong("subtype", 31L);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  /**
   * Copies statuses from the tapped one to the end. For example, [a, b, c, d] with c gives [c, d].
   * indexOf returns -1 when status is absent, and Math.max clamps that to 0, so the whole list is
   * copied.
   */
  private static Statuses statusesFrom(Status status, List<Status> statuses) {
    List<Status> enrolledStatus2 = new ArrayList<>();
    int startIndex = Math.max(0, statuses.indexOf(status));
    for (int i = 0; i < statuses.size(); i++) {
      if (i >= startIndex) {
        enrolledStatus2.add(statuses.get(i));
      }
    }
    return new Statuses(enrolledStatus2);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation the fragment manager restores the fragment it already had, so adding another
    // would stack a second copy.
    if (savedInstanceState != null) {
      return;
    }
    StatusFragment fragment = new StatusFragment();
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    fragment.setArguments(bundle);
    // commitAllowingStateLoss lets the add go through even if the activity's state has already
    // been saved.
    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, null).disallowAddToBackStack().commitAllowingStateLoss();
  }

}
