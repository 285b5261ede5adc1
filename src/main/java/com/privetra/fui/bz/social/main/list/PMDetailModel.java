/*
 * Shows the messages of one private conversation and polls for new ones. loadWithRefresh takes the
 * other user from the target_user argument and keeps their invite code for requests. requestData
 * and onRefresh fetch pages with type 75, and parseCursor hands the decoded PMDetail lists to the
 * adapter, scrolling to the bottom when it reports a change. As a Runnable it reposts itself every
 * five seconds after startFetching, asking with type 74 for messages after the adapter's last
 * item, until stopFetching removes it. Load-more is switched off on each attach to a window.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.PMDetailAdapter;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.UiUtils;

import java.util.List;

public class PMDetailModel extends BaseListFragment implements Runnable {
    private PMDetailAdapter adapter;
    /**
     * Invite code of the conversation partner. It is set by loadWithRefresh, sent as targetUID
     * with every request, and null until then.
     */
    private String targetUid;

    public PMDetailModel(Context context) {
        super(context);
    }

    public PMDetailModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.params = new ListParam();
        initParams();
        this.adapter = new PMDetailAdapter(getContext(), this.requestManager);
        setAdapter(this.adapter);
        getRecyclerView().setOverScrollMode(2);
    }

    @Override
    protected long parseCursor(int direction, String result) {
        Result<ListData<List<PMDetail>>> resp = (Result) UiUtils.gson.fromJson(result, new TypeToken<Result<ListData<List<PMDetail>>>>() {
        }.getType());
        int code = resp.getCode();
        if (code != 0) {
            showError(code);
            return params.getCursor(direction);
        } else if (this.adapter.addDetails(direction, (List) ((ListData) resp.getData()).getData())) {
            scrollToBottom();
            return ((ListData) resp.getData()).getNextCursor();
        } else {
            return ((ListData) resp.getData()).getNextCursor();
        }
    }

    @Override
    protected void onError(Throwable error) {
    }

    @Override
    protected boolean canLoad() {
        // While logged out, the footer is hidden and nothing loads.
        if (!LoginManager.getInstance().isLoggedIn()) {
            this.adapter.hideFooter();
            return false;
        }
        return true;
    }

    @Override
    public boolean loadWithRefresh(Bundle args) {
        // args must be non-null and hold a UserEntity under target_user. A missing value throws on
        // the next line, and a value of the wrong type throws on the cast.
        UserEntity target = (UserEntity) args.getSerializable("target_user");
        this.targetUid = target.inviteCode;
        this.adapter.setOtherUser(target);
        // Called with 2, the same direction value that onRefresh passes to requestData.
        this.params.resetPage(2);
        return super.loadWithRefresh(args);
    }

    @Override
    protected boolean requestData(int direction) {
        SocialMessageParam param = new SocialMessageParam(this.params.getCursor(direction), 75L);
        param.targetUID = this.targetUid;
        ApiService.getInstance().getSocialMessages(getContext(), param, createPageCallback(direction));
        return true;
    }

    /**
     * Replaces the inherited refresh without calling super. When canLoad fails, it only stops the
     * refresh indicator. Otherwise it requests direction 2, but only if checkNetwork passes.
     */
    @Override
    public void onRefresh(boolean refresh) {
        if (!canLoad()) {
            stopRefreshing();
        } else if (checkNetwork()) {
            requestData(2);
        }
    }

    /**
     * Left empty, so load-more never requests pages; onAttachedToWindow also disables it.
     */
    @Override
    public void onLoadMore(int done, int loading) {
    }

    public void addDetail(PMDetail detail) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.addDetail(detail);
        scrollToBottom();
    }

    public PMDetail getLast() {
        if (this.adapter == null) {
            return null;
        }
        return this.adapter.getLast();
    }

    public long getUnReadMinusCount() {
        if (this.adapter == null) {
            return 0;
        }
        return this.adapter.getUnreadCount();
    }

    public void setCallback(PMDetailAdapter.UserClickListener callback) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.setUserClickListener(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Load-more is switched off again on every attach.
        setLoadMoreEnabled(false);
    }

    public void stopFetching() {
        Logger.debug("AppLog", "Stop Fetching..");
        removeCallbacks(this);
    }

    public void startFetching() {
        // Removing the callback first leaves only one pending run, so repeated startFetching calls
        // do not stack up polls.
        removeCallbacks(this);
        scheduleFetch();
    }

    private void scheduleFetch() {
        // View.postDelayed queues this Runnable on the view's UI thread after 5 * MS_PER_SECOND.
        postDelayed(this, 5 * TimeUtils.MS_PER_SECOND);
    }

    @Override
    public void run() {
        // Fetches first, then posts itself again, so polling continues until stopFetching removes
        // the callback.
        fetchLatest();
        scheduleFetch();
    }

    private void fetchLatest() {
        // Skipped while offline or before init; run still reschedules either way.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (this.adapter != null) {
                PMDetail current = this.adapter.getLast();
                // With no message loaded there is no id to fetch after, so this poll sends
                // nothing.
                if (current == null) {
                    return;
                }
                Logger.debug("AppLog", "Start Fetching..");
                long id = current.getId();
                // The last message's id goes in the cursor slot with type 74, and the reply uses a
                // page callback created for direction 4.
                SocialMessageParam param = new SocialMessageParam(id, 74);
                param.targetUID = this.targetUid;
                ApiService.getInstance().getSocialMessages(getContext(), param, createPageCallback(4));
            }
        }
    }
}
