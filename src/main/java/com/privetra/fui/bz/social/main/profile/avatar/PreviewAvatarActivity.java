/*
 * Shows the avatar preview as a dialog-styled activity, entered through the shared-element
 * transition that AvatarOptionHelper starts. The image path, origin path and option type come from
 * the intent extras that helper sets. The button runs applyOption. A result under request code
 * 5000 that carries a data URI is square-cropped under code 5310, and the crop result is returned
 * to the caller. Tapping outside the container or pressing back hides the content and finishes
 * after the reverse transition.
 */
package com.privetra.fui.bz.social.main.profile.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.widget.dialog.DialogHelper;

public class PreviewAvatarActivity extends TrackedActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.social_preview_avatar);
    DialogHelper.setupContainer(this, (ViewGroup) findViewById(R.id.dialog_container),
        0, R.color.white_3,
        UiUtils.dpToPxInt(20));
    final Intent intent = getIntent();
    final String url = intent.getStringExtra(AvatarOptionHelper.PATH_KEY);
    final ImageView previewImage = findViewById(R.id.preview_a);
    PayHelper.loadAvatar(previewImage, AvatarOptionHelper.toDisplayUri(url));

    final TextView buttonView = findViewById(R.id.avatar_option);
    // Without a type extra the screen acts as a change option.
    final int type = intent.getIntExtra(AvatarOptionHelper.TYPE_KEY, OptionType.CHANGE);
    buttonView.setText(AvatarOptionHelper.getOptionLabel(type));
    buttonView.setOnClickListener(view -> onOptionClicked(type, previewImage, intent, view));

    // The container keeps white_3 during the enter animation and switches to the main background
    // only after the default duration has passed.
    postRunnableDelayed(this::applyMainBackground, AnimationConfig.getDefaultDuration());
    ((View) findViewById(R.id.dialog_container).getParent()).setOnClickListener(
        this::onDialogContainerClick);
    previewImage.setOnClickListener(null);
  }

  private void onOptionClicked(int type, ImageView previewImage, Intent intent, View view) {
    AvatarOptionHelper.applyOption(this, type, previewImage,
        intent.getStringExtra(AvatarOptionHelper.TAG_KEY));
  }

  private void applyMainBackground() {
    findViewById(R.id.dialog_container).setBackgroundColor(
        getResources().getColor(R.color.main_bg));
  }

  private void onDialogContainerClick(View view) {
    hideAndFinish();
  }

  /**
   * Any cancelled or failed result is ignored, so the preview stays open.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK) {
      return;
    }
    if (requestCode == 5000 && data.getData() != null) {
      CropHelper.startSquareCrop(this, data.getData(), 5310);
    } else if (requestCode == 5310) {
      // Hands the crop data back to the caller, which receives it under the request code it used
      // to start this activity.
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override public void onBackPressed() {
    super.handleBack(true);
    // Back closes through the same hide-and-transition path as an outside tap, not through a plain
    // finish.
    hideAndFinish();
  }

  private void hideAndFinish() {
    // Hiding the image and button and restoring the entry colour keeps them from showing while the
    // exit transition runs.
    findViewById(R.id.preview_a).setAlpha(0);
    findViewById(R.id.avatar_option).setAlpha(0);
    findViewById(R.id.dialog_container).setBackgroundColor(
        getResources().getColor(R.color.white_3));
    finishAfterTransition();
  }
}
