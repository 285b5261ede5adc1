/*
 * Shows the list of private-message conversations and keeps it current by polling. requestData
 * asks with type 70 and the cursor for the direction. parseCursor decodes PMAbstract entries and
 * passes them to the adapter only while the view is visible, returning the server's next cursor on
 * success. After startFetching, run fires every ten seconds and requests updates for the
 * other-user ids the adapter currently holds, with direction 3, until stopFetching removes it.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.PMListAdapter;
import com.privetra.fui.bz.social.entity.comment.PMAbstract;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.bz.social.view.ListDividerDecoration;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.UiUtils;

import java.util.List;

public class PMListModel extends BaseListFragment implements Runnable {
    private PMListAdapter adapter;

    public PMListModel(Context context) {
        super(context);
    }

    public PMListModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.params = new ListParam();
        initParams();
        // Unlike the other lists here, this adapter is given the RecyclerView itself rather than a
        // Context.
        this.adapter = new PMListAdapter(getRecyclerView(), this.requestManager);
        setAdapter(this.adapter);
        getRecyclerView().addItemDecoration(new ListDividerDecoration());
        getRecyclerView().setOverScrollMode(2);
    }

    @Override
    protected long parseCursor(int direction, String result) {
        Result<ListData<List<PMAbstract>>> resp = (Result) UiUtils.gson.fromJson(result, new TypeToken<Result<ListData<List<PMAbstract>>>>() {
        }.getType());
        int code = resp.getCode();
        if (code != 0) {
            showError(code);
            return params.getCursor(direction);
        }
        // 0 is View.VISIBLE. A hidden list skips the adapter update but still returns the new
        // cursor, so that page's entries are never applied.
        if (getVisibility() == 0) {
            this.adapter.updateDialogs(direction, (List) ((ListData) resp.getData()).getData());
        }
        return ((ListData) resp.getData()).getNextCursor();
    }

    @Override
    protected void onError(Throwable error) {
    }

    @Override
    protected boolean canLoad() {
        // While logged out, the footer is shown and loading stops.
        if (!LoginManager.getInstance().isLoggedIn()) {
            this.adapter.showFooter();
            return false;
        }
        return true;
    }

    @Override
    public boolean loadWithRefresh(Bundle args) {
        return super.loadWithRefresh(args);
    }

    @Override
    protected boolean requestData(int direction) {
        SocialMessageParam param = new SocialMessageParam(this.params.getCursor(direction), 70L);
        ApiService.getInstance().getSocialMessages(getContext(), param, createPageCallback(direction));
        return true;
    }

    public void setItemClickListener(PMListAdapter.PMActionListener listener) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.setListener(listener);
    }

    public void addDetail(long uid, PMDetail detail, long count) {
        if (this.adapter == null) {
            return;
        }
        // Forwards the uid, detail and count to applyDetailUpdate; does nothing before init.
        this.adapter.applyDetailUpdate(uid, detail, count);
    }

    public void stopFetching() {
        Logger.debug("AppLog", "Stop Fetching..");
        removeCallbacks(this);
    }

    public void startFetching() {
        // Removing the callback first leaves only one pending run, so repeated calls do not stack
        // up polls.
        removeCallbacks(this);
        scheduleFetch();
    }

    private void scheduleFetch() {
        // A ten-second period, twice that of the conversation view.
        postDelayed(this, 10 * TimeUtils.MS_PER_SECOND);
    }

    @Override
    public void run() {
        // Fetches, then posts itself again, so polling continues until stopFetching removes the
        // callback.
        fetchLatest();
        scheduleFetch();
    }

    private void fetchLatest() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (this.adapter != null) {
                long[] current = this.adapter.getOtherUids();
                // An empty id array means there are no conversations to check, so nothing is sent.
                // getOtherUids must not return null.
                if (current.length < 1) {
                    return;
                }
                Logger.debug("AppLog", "Start Fetching..");
                // The parameter is built from the uid array alone, and the reply uses a page
                // callback for direction 3.
                ApiService.getInstance().getSocialMessages(getContext(), new SocialMessageParam(current), createPageCallback(3));
            }
        }
    }
}
