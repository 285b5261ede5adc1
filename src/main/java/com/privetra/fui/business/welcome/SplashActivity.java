/*
 * Launch screen that lets the user into SocialActivity only after a one-time privacy consent. When
 * the stored flag is already set it goes straight on; otherwise it inflates the logo layout, fades
 * the logo in, and shows a non-cancelable dialog wrapped in an Observable. The dialog's two
 * buttons emit true or false through the shared emitter, and onPrivacyResult either stores the
 * flag and opens SocialActivity or closes the app screen. On both exits the splash calls finish.
 */
package com.privetra.fui.business.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.pickers.items.ColorPattern;
import com.privetra.fui.bz.social.main.SocialActivity;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class SplashActivity extends TrackedActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // With the flag stored, no layout is inflated; SocialActivity starts and the splash closes at
    // once.
    if (PrefStore.hasSetPrivateDialog(this)) {

      openSocial();

    } else {

      setupLogo();

      // The dialog is shown only when this subscription happens, and each button click emits one
      // value to onPrivacyResult.
      requestPrivacy(this).subscribe(agree -> onPrivacyResult(agree));
    }
  }

  private void onPrivacyResult(Boolean agree) {

    if (agree) {

      // Storing the flag before leaving makes the next launch skip the dialog.
      PrefStore.markPrivateDialogSet(this);

      openSocial();

    } else {

      // Declining closes the splash without opening anything, and the flag stays unset, so the
      // dialog appears again on the next launch.
      finish();
    }
  }

  private Observable<Boolean> requestPrivacy(Activity context) {

    // Each subscription builds and shows a new dialog and hands the emitter to the button
    // listeners.
    return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> showPrivacyDialog(context, emitter));
  }

  private void showPrivacyDialog(Activity context, ObservableEmitter<Boolean> d) {

    final Dialog dialog;

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    final View dialogView = LayoutInflater.from(context).inflate(R.layout.view_private_dialog, null);

    builder.setView(dialogView);

    dialog = builder.create();

    final TextView content = dialogView.findViewById(R.id.content);

    content.setText(Html.fromHtml(getString(R.string.private_content)));

    // Needed for links inside the HTML text to respond to taps.
    content.setMovementMethod(LinkMovementMethod.getInstance());

    View.OnClickListener listener;

    listener = v -> onAgreeClick(dialog, d, v);

    dialogView.findViewById(R.id.ok).setOnClickListener(listener);

    listener = v -> onDisagreeClick(dialog, d, v);

    dialogView.findViewById(R.id.no).setOnClickListener(listener);

    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

    // Back and outside taps cannot close the dialog, so it ends only through the two buttons.
    dialog.setCancelable(false);

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.show();

    // The size is set after show(); integer division comes first, so a 1080 px screen gives 1080 /
    // 8 * 7 = 945 wide and (int) (945 * 1.2) = 1134 tall.
    final int dialogWidth = UiUtils.screenWidth / 8 * 7;

    final int dialogHeight = (int) (dialogWidth * 1.2);

    dialog.getWindow().setLayout(dialogWidth, dialogHeight);
  }

  private static void onAgreeClick(Dialog dialog, ObservableEmitter<Boolean> d, View view) {

    dialog.dismiss();

    d.onNext(true);
  }

  private static void onDisagreeClick(Dialog dialog, ObservableEmitter<Boolean> d, View view) {
    dialog.dismiss();

    d.onNext(false);
  }

  private void setupLogo() {

    setContentView(R.layout.activity_splash);

    final Logo logo = findViewById(R.id.logo);

    final RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logo.getLayoutParams();

    // Places the logo's middle 44% down the screen: a screenHeight of 2000 and a size of 200 give
    // 880 - 100 = 780 as the top margin.
    logoParams.topMargin = (int) (UiUtils.screenHeight * 0.44 - logo.getSize() / 2);

    final int[] colors = {
        Color.parseColor("#eeeeee"),
        Color.WHITE,
        Color.WHITE,
        Color.parseColor("#dddddd"),
        Color.parseColor("#bbbbbb"),
    };

    // The drawable built from these five colors becomes the background of the logo's parent.
    final PaintDrawable colorPattern = ColorPattern.createDrawable(0, colors);

    ((ViewGroup) logo.getParent()).setBackground(colorPattern);

    // Starts fully transparent so the 500 ms animation fades the logo in.
    logo.setAlpha(0f);

    logo.animate().alpha(1f).setDuration(500).start();
  }

  private void openSocial() {
    startActivity(new Intent(this, SocialActivity.class));

    // Removing the splash means Back from SocialActivity does not come back here.
    finish();
  }
}
