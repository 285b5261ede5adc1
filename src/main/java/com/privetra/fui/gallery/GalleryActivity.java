/*
 * Shows a list of image URI strings in two modes that share one current index: a pager that shows
 * one image at a time, and a scrolling flow grid. The list comes from the launch intent, or from
 * the saved instance state after recreation. Its PagerController and FlowController read and
 * change that list and index through the GalleryHost callbacks. An optional named page-curl
 * transition animates entry and exit, and Back or Home moves between the modes or closes the
 * screen. On every finish the current URI is stored so that a later launch can reopen at that
 * image.
 */
package com.privetra.fui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.base.ToolbarActivity;
import com.privetra.fui.bz.gallery.flow.FlowController;
import com.privetra.fui.bz.gallery.pager.PagerController;
import com.privetra.fui.ui.main.bottom.share.ShareType;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.ShareIntents;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.WeakContextHandler;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.transition.ActivityUtils;
import com.privetra.fui.widget.transition.PageCurlView;
import com.privetra.fui.widget.transition.Transition;
import com.privetra.fui.widget.transition.TransitionHolder;
import com.privetra.fui.widget.transition.TransitionListenerAdapter;
import com.privetra.fui.widget.transition.TransitionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends ToolbarActivity implements GalleryHost {

    private final static String INTENT_SUB_PATH = "sub_path";
    private final static String INTENT_IMAGE_URIS = "gallery_image_uris";
    private final static String INTENT_COLOR = "gallery_bg_color";
    /**
     * Only the presence of this extra matters: isPublish checks hasExtra, so any value turns on
     * publish mode.
     */
    private final static String INTENT_FROM_PUBLISH = "from_publish";
    private final static String GALLERY_TRANSITION = "main_gallery_transition";

    /**
     * The list is ordered, and mCurrentIndex points into it. getImageList hands out this same
     * list, so the controllers see every removal made by deleteImage.
     */
    private final ArrayList<String> mUris = new ArrayList<>();
    /**
     * True while the flow grid is shown. It is saved in the instance state so recreation can
     * return to flow mode.
     */
    private boolean mShowingFlow;
    private int mCurrentIndex;
    private Handler mHandler;
    /**
     * Both controllers exist for the whole activity: bindViews2 attaches them, and onDestroy
     * detaches the pager and resets the flow.
     */
    private FlowController mFlowController = new FlowController();
    private PagerController mPagerController = new PagerController();

    public GalleryActivity() {
        super();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FLOW, mShowingFlow);
        outState.putInt(KEY_INDEX, mCurrentIndex);
        outState.putStringArrayList(KEY_LIST, mUris);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_gallery_activity);

        // Only KEY_MSG is acted on; scheduleHide posts it and handleUiMessage handles it.
        mHandler = new WeakContextHandler(this, this::handleUiMessage);
        if (savedInstanceState == null) {
            // setImageList selects the last image. Unless the recover-last extra is set,
            // restoreIndex then moves to the URI saved at the last finish. Example: list [a,b,c]
            // with saved path b gives index 1; with a saved path not in the list the index stays
            // 2.
            setImageList(getIntent().getStringArrayListExtra(INTENT_IMAGE_URIS));
            if (!isRecoverLastImage()) {
                restoreIndex();
            }
            bindViews2();
            showPagerMode();
        } else {
            // The index and flow flag are restored only when a list was saved; otherwise both keep
            // their field defaults.
            final ArrayList<String> tobeRestore = savedInstanceState.getStringArrayList(KEY_LIST);
            if (tobeRestore != null) {
                setImageList(tobeRestore);
                mCurrentIndex = savedInstanceState.getInt(KEY_INDEX);
                mShowingFlow = savedInstanceState.getBoolean(KEY_FLOW);
            }
            bindViews2();
            if (mShowingFlow) {
                showFlowMode();
            }
        }
        initState();
        // Publish launches skip the enter animation.
        if (!isPublish()) {
            postRunnable(this::enterTransition);
        }
    }

    private void handleUiMessage(@NonNull Context context, @NonNull Message message) {
        // This message is the delayed half of scheduleHide: when it arrives, the panel closes.
        if (message.what == KEY_MSG) {
            dismissPanel();
        }
    }

    private void enterTransition() {
        setupTransition(this);
    }

    private void setupTransition(@NonNull final Activity activity) {
        // The transition is looked up by name in the shared TransitionManager. Without one there
        // is no animation and no listener is installed.
        Transition transition = TransitionManager.getInstance().find(GALLERY_TRANSITION);
        if (transition == null) return;
        transition.getHolder().bindView(findViewById(R.id.id_content), holder -> {
            setupBackground(activity, holder);
        });
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onComplete(Transition transition, boolean transview) {
                // When the transition view was used, completion closes the panel and finish closes
                // the activity without a window animation. Otherwise the toolbar is hidden after
                // 500 ms.
                if (transview) {
                    dismissPanel();
                }
            }

            @Override
            public void onFinish(boolean transview) {
                if (transview) {
                    exitWithTransition(activity);
                } else {
                    postRunnableDelayed(() -> dismissOverlay(), 500);
                }
            }

            // The call is qualified with GalleryActivity.this because this adapter declares its
            // own dismissOverlay, and an unqualified call would recurse.
            private void dismissOverlay() {
                GalleryActivity.this.dismissOverlay();
            }
        });
        transition.setDuration(AnimationConfig.getGalleryTransitionDuration());
        transition.start();
    }

    private void setupBackground(@NonNull final Activity activity,
                                 @NonNull final TransitionHolder holder) {
        PageCurlView pageCurlView = new PageCurlView(activity);
        pageCurlView.setDirection(1);
        // The texture is a snapshot of the content view drawn with the color passed in the intent,
        // or gray if none was passed.
        pageCurlView.setTexture(captureBackground(getIntent()
                .getIntExtra(INTENT_COLOR, Color.GRAY)));
        holder.setTransView(pageCurlView);
    }

    private Bitmap captureBackground(int color) {
        return UiUtils.captureViewBitmapWithColor(findViewById(R.id.id_content), color);
    }

    private static void exitWithTransition(final Activity activity) {
        // finish() is overridden below, so this exit also saves the current URI.
        activity.finish();
        ActivityUtils.noAnimation(activity);
    }

    private void bindViews2() {
        mPagerController.attach(this, this, findViewById(R.id.vp));
        mFlowController.attach(this, this, findViewById(R.id.flow_view_container));
    }

    /**
     * 恢复上次退出时预览的图片
     *
     * @return 是否找到了上次预览的图片
     */
    private boolean restoreIndex() {
        final String tmp = PrefStore.getGalleryExitPath(this);
        // indexOf compares with equals; a null or unknown saved path gives -1 and leaves
        // mCurrentIndex unchanged.
        final int index = mUris.indexOf(tmp);
        if (index > -1) {
            mCurrentIndex = index;
            return true;
        }
        return false;
    }

    private void onVisibilityChanged(boolean showFlow) {
        super.setTitle2(showFlow ? "Flow" : "Pager");
        // In flow mode the pager stops listening to page changes and its view is hidden. Switching
        // back to pager mode reverses both.
        mFlowController.updateScrollPosition(showFlow);
        mPagerController.setPageListening(!showFlow);
        findViewById(R.id.vp).setVisibility(showFlow ? View.GONE : View.VISIBLE);
        mShowingFlow = showFlow;
    }

    private void showPagerMode() {
        onVisibilityChanged(false);
    }

    private String mTransName;

    private void showFlowMode() {
        onVisibilityChanged(true);
        // Records the URI on show when flow mode opens, so Back can find it again with
        // findPendingIndex even after the list changes. An index out of range stores "" and logs
        // an exception, but shows no toast.
        mTransName = validateIndex(mUris, mCurrentIndex, false) ? mUris.get(mCurrentIndex) : "";
        findViewById(R.id.id_content).setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_bg));
        findViewById(R.id.flow_view_container).setVisibility(View.VISIBLE);
    }

    private static final String GALLERY_RECOVERY_LAST_IMAGE =
            "gallery_recovery_last_image";

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with register() in onStart, so the flow controller is registered only while the
        // activity is visible.
        mFlowController.unregister();
    }

    private boolean isRecoverLastImage() {
        return getIntent().getBooleanExtra(GALLERY_RECOVERY_LAST_IMAGE, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFlowController.register();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFlowController.onConfigChanged(newConfig);
    }

    @Override
    public void scheduleHide() {
        // Removing the pending message first restarts the 3-second countdown, so only the latest
        // call closes the panel.
        mHandler.removeMessages(KEY_MSG);
        final Message msg = Message.obtain();
        msg.what = KEY_MSG;
        mHandler.sendMessageDelayed(msg, 3000);
    }

    @Override
    public void loadFromSubPath() {
        // Replaces the list with the images under the intent's sub path, or under the app folder
        // when the path is empty. The index moves to the last image.
        setImageList(listImages(this, getIntent().getStringExtra(INTENT_SUB_PATH)));
        refreshTitle();
    }

    private void setImageList(ArrayList<String> list) {
        // A null or empty list leaves no images and index 0. Otherwise the last item is selected:
        // 5 images give index 4.
        mUris.clear();
        mCurrentIndex = 0;
        if (list != null && !list.isEmpty()) {
            mUris.addAll(list);
            mCurrentIndex = Math.max(0, mUris.size() - 1);
        }
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public ArrayList<String> getImageList() {
        // Returns the live field, not a copy, so callers share every change to it.
        return mUris;
    }

    @Override
    public void hideNow() {
        // The pending timer is cancelled first so it cannot fire after the toolbar is already
        // hidden.
        mHandler.removeMessages(KEY_MSG);
        dismissOverlay();
    }

    @Override
    public boolean handleBack() {
        // Closing the panel takes priority. When that succeeds the method returns false without
        // touching the overlay; otherwise it returns what dismissOverlay returns.
        return dismissPanel() ? false : dismissOverlay();
    }

    @Override
    public boolean dismissOverlay() {
        return super.dismissOverlay();
    }

    @Override
    public boolean dismissPanel() {
        return super.dismissPanel();
    }

    @Override
    public boolean isControlsVisible() {
        return getSupportActionBar() != null && getSupportActionBar().isShowing();
    }

    @Override
    public void onScrollTop() {
        dismissOverlay();
    }

    @Override
    public void onImageLoadFailed() {
        UiUtils.showDefaultToastIn(this, getString(R.string.gallery_image_load_error));
    }

    private void refreshTitle() {
        final String template = isPublish() ? getString(R.string.gallery_title_publish) :
                getString(R.string.gallery_title);
        // The template gets the 1-based position and the count: index 2 of 5 images formats with 3
        // and 5.
        final String text = String.format(template, mCurrentIndex + 1, mUris.size());
        super.setTitle2((mShowingFlow ? "F" : "P") + ":" + text);
        setTitleText(text);
    }

    @Override
    public void setCurrentIndex(int position, boolean animate) {
        // Negative positions are ignored. No upper bound is checked here; share and finish check
        // it through validateIndex.
        if (position < 0) return;
        mCurrentIndex = position;
        refreshTitle();
        if (animate) {
            // After 600 ms the page-curl texture is captured again with a transparent background.
            postRunnableDelayed(this::resetBackgroundDelayed, 600);
        }
    }

    private void resetBackgroundDelayed() {
        resetBackground();
    }

    private void resetBackground() {
        Transition transition = TransitionManager.getInstance().find(GALLERY_TRANSITION);
        // Each link in the chain is checked so a missing transition, target or view skips the
        // update.
        if (transition == null || transition.getHolder().getTarget() == null ||
                transition.getHolder().getTarget().getView() == null) {
            return;
        }
        // The cast relies on setupBackground having installed a PageCurlView as the transition
        // view.
        PageCurlView view = (PageCurlView) transition.getHolder().getTarget().getView();
        view.setTexture(captureBackground(Color.TRANSPARENT));
    }

    @Override
    public boolean deleteImage(String uri) {
        boolean deleted = FileUtils.deleteUriFile(this, uri);
        if (deleted) {
            super.setTitle2("Delete");
            UiUtils.scanMediaFile(this, new File(Uri.parse(uri).getPath()));
            // Read before removal: a size of 1 means this delete empties the list. In that case
            // the success toast is skipped, and afterDeleteCheck shows the exit message instead.
            final boolean isEmpty = mUris.size() == 1;
            if (!isEmpty) {
                UiUtils.showDefaultToastIn(this,
                        getString(R.string.gallery_delete_image_success));
            }
            // deleted is reassigned here, so the result is true only when the file was deleted and
            // the URI was in the list.
            if (deleted = mUris.remove(uri)) {
                if (mPagerController != null) {
                    mPagerController.refreshAdapter();
                }
                // Posted so the title refreshes after this call and the adapter refresh have
                // returned.
                mHandler.post(() -> afterDeleteCheck(isEmpty));
            }
        }
        return deleted;
    }

    private void afterDeleteCheck(final boolean isEmpty) {
        refreshTitle();
        if (isEmpty) {
            UiUtils.showDefaultToastIn(this,
                    getString(R.string.no_one_left_will_exit));
            // Closes the screen 3 seconds after the empty-list toast; the finish() override then
            // saves "" as the exit path.
            mHandler.postDelayed(this::finishActivity, 3000);
        }
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void openImageAt(final View bg, final View image, final int index) {
        if (index < 0) return;
        // The pager stays paused during the shared-element animation; onFinished resumes it and
        // clears the flow's pager view.
        mPagerController.pause();
        mFlowController.showPager(image, findViewById(R.id.vp), index,
                new SharedElementTransition.TransitionListener() {
                    @Override
                    public void onFinished() {
                        if (mPagerController != null) {
                            mPagerController.resume();
                        }
                        if (mFlowController != null) {
                            mFlowController.clearPager();
                        }
                    }
                });
        // animate is true, so the background texture is captured again 600 ms later, after the
        // switch to pager mode.
        setCurrentIndex(index, true);
        showPagerMode();
    }

    @Override
    public Handler getHandler2() {
        return mHandler;
    }

    private static ArrayList<String> listImages(@NonNull Context context, @Nullable String subPath) {
        return BitmapUtils.listImageUris(TextUtils.isEmpty(subPath) ?
                UiUtils.getFuiDir(context).getAbsolutePath() : subPath);
    }

    /**
     * Static, so it works without a running gallery; it returns "" when the folder holds no
     * images.
     */
    public static String getDefaultImage(@NonNull Context context, boolean needLast) {
        ArrayList<String> list = listImages(context, "");
        final int index = findStartIndex(context, list, needLast);
        return index >= 0 && index <= list.size() - 1 ? list.get(index) : "";
    }

    private static int findStartIndex(@NonNull Context context, @Nullable List<String> list,
                                      boolean needLast) {
        if (AppUtils.isListEmpty(list)) {
            return -1;
        }
        // With 4 images, needLast gives 3. Otherwise it gives the index of the saved exit path, or
        // 3 when that path is not in the list.
        final int defaultIndex = Math.max(0, list.size() - 1);
        if (needLast) {
            return defaultIndex;
        }
        final int index = list.indexOf(PrefStore.getGalleryExitPath(context));
        return index > -1 ? index : defaultIndex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the named transition means later lookups in another instance do not find this
        // one.
        TransitionManager.getInstance().remove(GALLERY_TRANSITION);
        mPagerController.detach();
        mFlowController.reset();
    }

    private static final int KEY_MSG = 1;
    private static final String KEY_LIST = "images_key";
    private static final String KEY_INDEX = "index_key";
    private static final String KEY_FLOW = "page_key";

    private void initState() {
        super.applyDimBackground();
        refreshTitle();
        super.dismissPanel();
    }

    @Override
    public boolean isEditable() {
        return !isPublish();
    }

    @Override
    public boolean isMoreHidden() {
        return isPublish();
    }

    @Override
    protected boolean onHomeAction() {
        // Home closes the screen in flow or publish mode. In pager mode it resets the flow
        // controller and shows the flow grid unless the flow still holds a pager.
        if (mShowingFlow || isPublish()) {
            finish();
        } else if (mFlowController != null) {
            mFlowController.reset();
            if (!mFlowController.hasPager()) {
                showFlowMode();
            }
        }
        return true;
    }

    @Override
    protected boolean onConfirmAction() {
        // An empty list or an index out of range stops the share with a toast, and the method
        // returns false.
        if (!validateIndex(mUris, mCurrentIndex, true)) {
            return false;
        }
        UmengEventReporter.reportEventValue(this, "share_by",
                UiUtils.getFieldNameByValue(122, ShareType.class));
        ShareIntents.shareFileDefault(this, Uri.parse(mUris.get(mCurrentIndex)));
        return true;
    }

    /**
     * An empty list returns false with no report. An index out of range is also reported as an
     * exception: size 3 with index 3 fails, while 0 to 2 pass.
     */
    private boolean validateIndex(@NonNull ArrayList list, int index, boolean toast) {
        if (list.isEmpty()) {
            if (toast) {
                UiUtils.showDefaultToastIn(this, getString(R.string.gallery_pager_share_error_empty));
            }
            return false;
        }

        if (index >= 0 && index <= list.size() - 1) {
            return true;
        }
        if (toast) {
            UiUtils.showDefaultToastIn(this, getString(R.string.gallery_pager_share_error));
        }
        final String errorMsg = "Gallery share error, size:" + list.size() + ", index:" + index;
        FuiLogger.reportException(this, new Exception(errorMsg));

        return false;
    }

    private int findPendingIndex() {
        // An empty name gives index 0; a name no longer in the list gives -1, which openImageAt
        // ignores.
        return TextUtils.isEmpty(mTransName) ? 0 : mUris.indexOf(mTransName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In flow mode Back reopens the recorded image in the pager, using the first laid-out
            // child as the animated view. With no child laid out, it closes the screen.
            if (mShowingFlow) {
                mCurrentIndex = findPendingIndex();
                RecyclerView recyclerView = findViewById(R.id.flow_view_container);
                final View child = recyclerView.getLayoutManager().getChildAt(0);
                if (child == null) {
                    finish();
                    return super.handleKeyDown(true, keyCode, event);
                }
                openImageAt(null, child, mCurrentIndex);
                refreshTitle();
                return super.handleKeyDown(true, keyCode, event);
            }
            // Outside flow mode, Back dismisses the named transition.
            closeOnError();
            return super.handleKeyDown(true, keyCode, event);
        }
        // Every Back path passes true to the base key handler; all other keys pass false.
        return super.handleKeyDown(false, keyCode, event);
    }

    @Override
    public void finish() {
        // Saves the current URI for restoreIndex and findStartIndex on the next launch, or "" when
        // the index is invalid.
        PrefStore.setGalleryExitPath(this, validateIndex(mUris, mCurrentIndex, false) ?
                mUris.get(mCurrentIndex) : "");
        super.finish();
    }

    private boolean isPublish() {
        return getIntent().hasExtra(INTENT_FROM_PUBLISH);
    }

    public static void startPublish(@Nullable final Activity activity,
                                    @Nullable final String uri) {
        ArrayList<String> list = new ArrayList<>();
        // Wraps the single URI in a list so it goes through the same intent builder, with an empty
        // sub path.
        list.add(uri);
        final Intent intent = createIntentWithImages(activity, "", list);
        intent.putExtra(INTENT_FROM_PUBLISH, true);
        activity.startActivity(intent);
    }

    private static Intent createIntentWithImages(@Nullable final Context context,
                                                 @Nullable final String subPath,
                                                 @Nullable final ArrayList<String> images) {
        // Returns null when there are no images, so createIntent gives null for an empty folder.
        if (AppUtils.isListEmpty(images)) {
            return null;
        }
        final Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(INTENT_SUB_PATH, subPath);
        intent.putStringArrayListExtra(INTENT_IMAGE_URIS, images);
        return intent;
    }

    public static Intent createIntent(@Nullable final Context context,
                                      @Nullable final String folder) {
        return createIntentWithImages(context, folder, listImages(context, folder));
    }

    private void closeOnError() {
        try {
            Transition transition = TransitionManager.getInstance().find(GALLERY_TRANSITION);
            // A missing transition makes this call throw, and the catch then closes the screen
            // with finish().
            transition.dismiss();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system Back action goes to the base class handler with false.
        super.handleBack(false);
    }

    @Override
    public int getOptionType() {
        return 1;
    }
}
