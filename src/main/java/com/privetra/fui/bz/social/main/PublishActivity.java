/*
 * Publishes one image, passed as the "image" extra, with a title and a category. onCreate loads
 * the thumbnail, builds selectable category chips, and shows how many publishes are left today.
 * onConfirmAction runs its gates in order: server time, category, daily limit, rapid taps, then
 * title. It then uploads the file. The upload listener fills the request params in onParamsReady,
 * and on success onComplete stores the media row, posts a StatusEntry and closes. categoryMask is
 * the state shared between the chip clicks and the upload params.
 */
package com.privetra.fui.bz.social.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.privetra.idgen.SnowflakeIdWorker;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.base.TrackedToolbarActivity;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.bz.bundle.util.RecentTapTimes;
import com.privetra.fui.gallery.GalleryActivity;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.login.event.UserChangeReceiver;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.category.CategoryItem;
import com.privetra.fui.bz.social.entity.category.CategoryLookup;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.item.StatusEntry;
import com.privetra.fui.bz.social.view.InputViewMention;
import com.privetra.fui.bz.social.view.TextWidthUtils;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.upload.qiniu.QiniuUploader;
import com.privetra.fui.net.upload.qiniu.UploadListener;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.StringUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishActivity extends TrackedToolbarActivity {

  /**
   * Zero means no category is chosen; onConfirmAction refuses to publish while the mask is zero.
   */
  private final long defaultCategory = 0L;

  /**
   * Holds the id bits of the selected chip. toggleCategory clears the mask before each new
   * selection, so it carries at most one item's id.
   */
  private long categoryMask;
  @BindView(R.id.title)
  public InputViewMention title;
  @BindView(R.id.thumb)
  public ImageView thumb;

  /**
   * Returns without opening when feature 111 is blocked.
   */
  public static void start(Context context, String image) {
    if (PrefStore.isFeatureBlocked(context, 111)) {
      return;
    }
    Intent intent = new Intent(context, PublishActivity.class);
    // A non-Activity context has no task to join, so Android needs NEW_TASK to start an activity
    // from it.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("image", image);
    context.startActivity(intent);
  }

  public PublishActivity() {
    categoryMask = defaultCategory;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.social_activity_publish);
    setTitle(R.string.publish_title);
    loadThumb();
    this.title.requestFocus();
    thumb.setOnClickListener(view -> bindHomeButton(view));
    refreshLeftCount();
    scheduleHide();
  }

  /**
   * Reports click event 1700, hides the keyboard, and reopens the gallery with the current image
   * path.
   */
  private void bindHomeButton(View view) {
    UmengEventReporter.reportButtonClick(this, 1700);
    AppUtils.hideSoftInput(this, title.getInput());
    GalleryActivity.createIntent(this, getImagePath());
  }

  /**
   * Inflates one section per map key and one chip per item in that section. The key is a string
   * resource id used as the section header. Every chip in every section goes into the one shared
   * list last, so choosing a chip deselects chips in all sections. An empty map adds nothing.
   */
  private void scheduleHide() {
    Map<Integer, List<CategoryItem>> categories = CategoryLookup.getCategories();
    if (categories.isEmpty()) {
      return;
    }
    ViewGroup cc = findViewById(R.id.categories);
    List<View> last = new ArrayList<>();
    for (Integer categoryRes : categories.keySet()) {
      View itemStatus = LayoutInflater.from(this).inflate(R.layout.social_activity_publish_category, null);
      TextView name = itemStatus.findViewById(R.id.c_t);
      ViewGroup layout = itemStatus.findViewById(R.id.content);
      // categoryRes is a resource id, so setText(int) shows the string it points to.
      name.setText(categoryRes);
      List<CategoryItem> categoryItems = categories.get(categoryRes);
      for (CategoryItem item : categoryItems) {
        View childView = LayoutInflater.from(this).inflate(R.layout.social_activity_publish_category_item, null);
        childView.setBackgroundResource(R.drawable.capsule_black_s);
        TextView childNameView = childView.findViewById(R.id.name);
        childNameView.setText(item.getNameRes());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.rightMargin = UiUtils.dpToPxInt(4);
        layout.addView(childView, params1);
        // Earlier listeners hold the same list object, so chips added later are still seen when
        // any chip is clicked.
        last.add(childView);
        bindCategoryClick(last, childView, item);
      }

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.bottomMargin = UiUtils.dpToPxInt(8);
      cc.addView(itemStatus, params);
    }
  }

  private void bindCategoryClick(List<View> last, View categoryView, CategoryItem item) {
    categoryView.setOnClickListener(view -> toggleCategory(categoryView, last, item, view));
  }

  /**
   * Example: the mask is 0 and the user taps an unselected chip with id 4. The loop clears the
   * mask and deselects all chips, the OR makes the mask 4, and the chip becomes selected. Tapping
   * it again clears bit 4, so the mask is back to 0 and the chip is deselected.
   */
  private void toggleCategory(View categoryView, List last, CategoryItem item, View view) {
    boolean isSelected = categoryView.isSelected();
    if (!isSelected) {
      for (Object view1 : last) {
        categoryMask = 0;
        ((View) view1).setSelected(false);
      }
    }
    if (isSelected) {
      categoryMask &= ~item.getId();
    } else {
      categoryMask |= item.getId();
    }

    categoryView.setSelected(!isSelected);
  }

  /**
   * Without a server time (0 or less), left stays 0 and the hint shows 0. Otherwise the hint
   * appears only below 3. For example, with a max of 8, a left of 5 hides it and a left of 2 shows
   * "2".
   */
  private void refreshLeftCount() {
    long current = BaseApplication.getInstance().getServerTime();
    int left = 0;
    if (current > 0) {
      String currentDate = TimeUtils.formatDateCompact(current);
      left = PrefStore.getRemainingPublishCount(this, currentDate, getMaxPublishCount());
    }

    TextView visibility = findViewById(R.id.left_count);
    if (left < 3) {
      visibility.setVisibility(View.VISIBLE);
      visibility.setText(String.format(getString(R.string.publish_left), left));
    } else {
      visibility.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Queues a task on the title view, 500 ms out, that shows the soft keyboard through
    // showSoftInput2.
    this.title.postDelayed(() -> logInputState(), 500);
  }

  private void logInputState() {
    AppUtils.showSoftInput2(this, this.title.getInput());
  }

  private void loadThumb() {
    String str = getImagePath();
    ImageLoader.with(this)
        .load(str)
        .placeholder(R.mipmap.ic_launcher)
        .into(thumb);
  }

  private String getImagePath() {
    return getIntent().getStringExtra("image");
  }

  @Override
  protected boolean onHomeAction() {
    finish();
    return true;
  }

  /**
   * Sets the daily limit by product tier. The checks run in order, so a user with both types gets
   * 8.
   */
  private int getMaxPublishCount() {
    if (ProductManager.getInstance().hasValidType1()) {
      return 8;
    } else if (ProductManager.getInstance().hasValidType2()) {
      return 4;
    } else {
      return 3;
    }
  }

  /**
   * Takes the daily count before the rapid-input, setting and title checks, so a publish turned
   * away by those checks has still used up a count.
   */
  @Override
  protected boolean onConfirmAction() {
    AppUtils.hideSoftInput(this, this.title.getInput());

    long now = BaseApplication.getInstance().getServerTime();
    // A server time below 1 is taken to mean the device is offline.
    if (now < 1) {
      UiUtils.showShortToastRes(R.string.not_network_hint);
      return true;
    }

    if (categoryMask == 0) {
      UiUtils.showLongToastRes(R.string.not_category_hint);
      return true;
    }

    int maxCount = getMaxPublishCount();

    String date = TimeUtils.formatDateCompact(now);
    // The count is keyed by the formatted date, so each day has its own count.
    boolean success = PrefStore.tryIncrementPublishCount(this, date, maxCount);
    if (!success) {
      String str = "";
      if (!ProductManager.getInstance().hasAnyValidType()) {
        str = getString(R.string.no_vip);
      }
      UiUtils.showLongToast(String.format(getString(R.string.publish_too_many), str, maxCount));

      // At the limit, special-invite users go on past the toast; everyone else stops here.
      if (!LoginManager.getInstance().isSpecialInvite()) {
        return true;
      }
    }
    recordPublishTime(date);
    // The new time is added and checked before it is saved. A tap rejected as too quick is
    // therefore not stored.
    RecentTapTimes publishTime = PrefStore.getPublishTime(this);
    if (publishTime == null) {
      publishTime = new RecentTapTimes();
    }
    publishTime.add(now);
    if (publishTime.isRapidInput()) {
      UiUtils.showShortToastRes(R.string.publish_too_quick);
      return true;
    }
    PrefStore.setPublishTime(this, publishTime);
    AppUtils.hideSoftInput(this, this.title.getInput());
    // Goes no further unless SettingActivity.loadFromSubPath returns true, and returns false
    // otherwise.
    if (!SettingActivity.loadFromSubPath()) {
      return false;
    }
    String input = this.title.getText()
        .trim();
    // An invalid trimmed title is reported as error code 2300.
    if (!StringUtils.isValid(input)) {
      ErrorCodeHandler.handleErrorCode(2300);
      return false;
    }
    uploadImage();
    return true;
  }

  /**
   * Any stored day that sorts before date as a string has its count reset and is dropped. date is
   * then added, and a set keeps repeats on the same day to one entry.
   */
  private void recordPublishTime(String date) {
    Set<String> days = PrefStore.getPublishDay(this);
    // An explicit Iterator is used so entries can be removed while looping without a
    // ConcurrentModificationException.
    for (Iterator<String> iterator = days.iterator(); iterator.hasNext(); ) {
      String lastDate = iterator.next();
      if (lastDate != null && lastDate.compareTo(date) < 0) {
        PrefStore.resetPublishCount(this, lastDate);
        iterator.remove();
      }
    }

    days.add(date);
    PrefStore.setPublishDay(this, days);
  }

  private void uploadImage() {
    String imagePath = this.getImagePath()
        .replaceFirst("file://", "");
    uploadFile(this, new File(Uri.decode(imagePath)));
  }

  private void uploadFile(final Context context, File file) {
    // A missing file, or one under 100 bytes, means no upload starts and no message is shown.
    if (file.exists() && file.length() >= 100) {
      final String text = title.getText()
          .trim();
      QiniuUploader.getInstance()
          .upload(context, file, new UploadListener() {

            // Both fields are set in onParamsReady and read in onComplete, so onComplete relies on
            // the params callback having run first.
            private Status status;
            private ContentValues values;

            @Override
            public void onParamsReady(Map<String, String> params) {
              String uid = LoginManager.getInstance().getUser().inviteCode;

              // sid names the new status and mid the media. Both go into the custom params and the
              // object key.
              long sid = SnowflakeIdWorker.generateId();
              long mid = SnowflakeIdWorker.generateId();

              params.put("x:type", String.valueOf(2));
              params.put("x:uid", uid);
              params.put("x:category", String.valueOf(categoryMask));
              params.put("x:title", TextWidthUtils.toUnicodeEscape(text));

              params.put("x:sid", String.valueOf(sid));
              params.put("x:mid", String.valueOf(mid));

              // Builds the object key as uid/s<sid>/1/m<mid>. For example, uid "u1", sid 5 and mid
              // 6 give "u1/s5/1/m6".
              params.put("file_name", uid + File.separator + "s" + sid + File.separator + "1" + File
                  .separator + "m" + mid);

              // x:width and x:height are not set here, so they are whatever the uploader already
              // put in params.
              Media media = new Media(mid, sid, params.get("x:width"), params.get("x:height"));

              Saving.putProcessTag(file.getAbsolutePath(), params, media);

              status = new Status(sid, text, media);
              // The media row is built only when the uploader supplied an md5. Without one,
              // onComplete skips the database insert.
              String md5 = params.get("md5");
              if (!TextUtils.isEmpty(md5)) {
                values = media.getContentValues(md5, params.get("raw_size"));
              }
            }

            @Override
            public void onComplete(int code, JSONObject response) {
              if (code == 0) {
                if (values != null) {
                  context.getContentResolver()
                      .insert(FuiProvider.mediaUri, values);
                }
                // The user-change broadcast with 2L fires only when incrementStatus returns true.
                if (LoginManager.getInstance().incrementStatus()) {
                  UserChangeReceiver.getInstance().notifyUserChanged(2L);
                }

                UiUtils.showShortToastRes(R.string.publish_success);
                EventBus.getDefault()
                    .post(new StatusEntry(status));
                PublishActivity.this.finish();
              } else {
                // The generic failure toast, with the code, shows only when ErrorCodeHandler did
                // not handle the code.
                if (!ErrorCodeHandler.handleErrorCode(code)) {
                  String msg = String.format(PublishActivity.this.getString(R.string.publish_failed), code);
                  UiUtils.showShortToast(msg);
                }
              }
            }

            @Override
            public void onProgress(double percent) {

            }
          });
    }
  }

  /**
   * Both onHomeAction and a successful upload close through here, so the keyboard is hidden either
   * way.
   */
  @Override
  public void finish() {
    AppUtils.hideSoftInput(this, title.getInput());
    super.finish();
  }
}
