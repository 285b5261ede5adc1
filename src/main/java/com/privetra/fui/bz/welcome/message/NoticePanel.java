/*
 * Shows server-sent notices one after another in a horizontal bar. refreshNotices fetches the list
 * at most once a day while online and stores it in preferences. showStoredNotices then replays the
 * stored list: it spends one use of each message, posts the live ones twenty seconds apart and
 * fades the bar out after the last. While the bar is visible, a self-reposting runnable animates
 * the bell icon. A click routes the current message's jump URL to a web page, an activity or a
 * share screen.
 */
package com.privetra.fui.bz.welcome.message;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.ShareIntents;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.util.List;
import java.util.ListIterator;

public class NoticePanel extends LinearLayout implements View.OnClickListener, Runnable {
    /**
     * Spacing between consecutive notices, and before the final fade-out.
     */
    private final int pollIntervalMillis = 20 * 1000;
    private final int fadeDuration;
    private String jumpUrl;

    public NoticePanel(Context context) {
        super(context);
        fadeDuration = AnimationConfig.getFadeDuration();
        initView(context);
    }

    public NoticePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeDuration = AnimationConfig.getFadeDuration();
        initView(context);
    }

    public NoticePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fadeDuration = AnimationConfig.getFadeDuration();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_welcome_notice_panel, this, true);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void stopRunnable() {
        removeCallbacks(this);
    }

    private boolean isAlreadyShownToday() {
        String checkDay = PrefStore.getMessageCheckDay(getContext());
        String today = TimeUtils.formatTodayCompact();
        // Compares the two days as strings, so a today that sorts at or before the stored day
        // counts as already shown.
        return today.compareTo(checkDay) <= 0;
    }

    public void refreshNotices() {
        boolean connectedNet = NetworkUtils.isNetworkConnected(getContext());
        boolean alreadyShownToday = isAlreadyShownToday();
        if (alreadyShownToday || !connectedNet) {
            showStoredNotices();
            return;
        }
        // The day is stored before the request is made, so a failed request is not retried until
        // the next day; onError leaves the stored list as it was.
        PrefStore.setMessageCheckDay(getContext(), TimeUtils.formatTodayCompact());
        ApiService.getInstance().getMessages(getContext(), new ResultCallback() {
            @Override
            public void onSuccess(String string) {
                Result<List<Message>> result = (Result<List<Message>>) UiUtils.gson.fromJson(string,
                        new TypeToken<Result<List<Message>>>() {
                        }.getType());
                if (result == null) {
                    return;
                }
                List<Message> messageList = result.getData();
                saveNotices(messageList);
                showStoredNotices();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    private void saveNotices(List<Message> messageList) {
        // A null or empty list is stored as null, which showStoredNotices treats as nothing to
        // show.
        String json = AppUtils.isListEmpty(messageList) ? null : UiUtils.gson.toJson(messageList);
        PrefStore.setNoticeMessage(getContext(), json);
    }

    private void showStoredNotices() {
        String storedNotices = PrefStore.getNoticeMessage(getContext());
        if (TextUtils.isEmpty(storedNotices)) {
            return;
        }
        List<Message> messageList = (List<Message>) UiUtils.gson.fromJson(storedNotices,
                new TypeToken<List<Message>>() {
                }.getType());
        if (AppUtils.isListEmpty(messageList)) {
            return;
        }
        int delay = 0;
        ListIterator<Message> iterator = messageList.listIterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            // The count this returns decides whether the message is still shown; messages whose
            // count is not positive are removed from the list saved below.
            int available = message.decreaseFrequency();
            if (available > 0) {
                // Each live message takes the next 20s slot: with three messages where the second
                // is spent, the first shows at 0s, the third at 20s, and the hide runs at 40s.
                postDelayed(() -> displayMessage(message), delay * pollIntervalMillis);
                delay++;
            } else {
                iterator.remove();
            }
        }
        // With no live message, delay is 0 and the hide runs at once.
        postDelayed(() -> scheduleHide(), delay * pollIntervalMillis);
        // Saves the trimmed list, including whatever decreaseFrequency changed on each message.
        saveNotices(messageList);
    }

    private void displayMessage(Message message) {
        setMessage(message);
    }

    private void scheduleHide() {
        fadeOut();
    }

    private void setMessage(final Message message) {
        if (message == null) {
            return;
        }
        fadeIn();
        setText(message.getContent());
        jumpUrl = message.getJumpUrl();
        // Only a message with a jump URL makes the bar clickable; otherwise any earlier listener
        // is removed.
        if (!TextUtils.isEmpty(jumpUrl)) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }
    }

    private void setText(String text) {
        ((TextView) findViewById(R.id.notice_text)).setText(text);
    }

    @Override
    public void run() {
        UiUtils.startAnimation((ImageView) findViewById(R.id.bell));
        // Reposts itself every 800 to 3799 ms at random until stopRunnable removes it.
        postDelayed(this, UiUtils.random.nextInt(3000) + 800);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the bell loop here keeps the runnable from reposting after the view leaves the
        // window.
        stopRunnable();
    }

    private void fadeIn() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        animate().alpha(1).setDuration(fadeDuration).start();
        // The view becomes VISIBLE only after the alpha animation's duration, when showNow also
        // restarts the bell loop.
        postDelayed(() -> showNow(), fadeDuration);
    }

    private void showNow() {
        // Removing any pending run first keeps a single bell loop going.
        stopRunnable();
        post(this);
        setVisibility(View.VISIBLE);
    }

    private void fadeOut() {
        if (getVisibility() == View.GONE) {
            return;
        }
        animate().alpha(0).setDuration(fadeDuration).start();
        // Visibility becomes GONE only after the fade, when hideNow also stops the bell loop.
        postDelayed(() -> hideNow(), fadeDuration);
    }

    private void hideNow() {
        stopRunnable();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        UmengEventReporter.reportButtonClick(getContext(), 108);
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        if (jumpUrl.startsWith("http")) {
            UmengEventReporter.reportNoticeJump(getContext(), NoticeJumpType.Http);
            UiUtils.openUrl(getContext(), jumpUrl);
        } else {
            int slashIndex = jumpUrl.indexOf("/");
            // A URL with exactly one slash, not at the start, is read as two names, so
            // "a.b/a.b.Main" launches with "a.b" and "a.b.Main". Anything else, such as no slash
            // or two slashes, falls to the share branch.
            if (slashIndex > 0 && slashIndex == jumpUrl.lastIndexOf("/")) {
                UmengEventReporter.reportNoticeJump(getContext(), NoticeJumpType.Activity);
                // A target ending in PayActivity's simple name sends a logged-out user to login
                // instead.
                if (jumpUrl.endsWith(PayActivity.class.getSimpleName())
                        && !LoginManager.getInstance().isLoggedIn()) {
                    SettingActivity.startLogin(getContext());
                    return;
                }
                // The cast requires the panel to be hosted in an Activity context.
                UiUtils.launchActivityByName((Activity) getContext(), jumpUrl.substring(0, slashIndex), jumpUrl.substring(slashIndex + 1));
            } else {
                UmengEventReporter.reportNoticeJump(getContext(), NoticeJumpType.Others);
                ShareIntents.shareToWeChatOfficialAccount(getContext());
            }
        }
    }
}
