/*
 * Pull-to-refresh list view, despite its name, that pages data through the ListParams held in
 * params. RefreshListView calls onRefresh and onLoadMore, and each stops loading unless canLoad()
 * and the network check pass. Otherwise each calls requestData with direction 1 for a refresh or 2
 * for the next page. A subclass sends its request with a callback from createPageCallback, whose
 * onSuccess calls parseCursor and stores the returned cursor for that direction. params must be
 * assigned before any load; FlowModel does this in its init override.
 */
package com.privetra.fui.bz.social.main.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.social.list.widget.RefreshListView;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.util.Iterator;
import java.util.List;

public abstract class BaseListFragment extends RefreshListView implements RefreshListView.ListCallback {
    private final String requestTag = "ttag";
    protected ListParams params;
    protected ImageLoader requestManager;

    protected abstract void onError(Throwable throwable);

    protected abstract boolean requestData(int direction);

    protected abstract boolean canLoad();

    protected abstract long parseCursor(int type, String json);

    public void scrollToItem(int position) {
        scrollToPosition(position);
    }

    protected void showUnknownType(long type) {
        finishLoading();
        UiUtils.showShortToast(String.format(getContext().getString(R.string.fetching_unknown_type), type));
    }

    protected void showError(int code) {
        if (!ErrorCodeHandler.handleErrorCode(code)) {
            UiUtils.showShortToast(String.format(BaseApplication.getInstance().getString(R.string.unknown_error), code));
        }
    }

    public BaseListFragment(Context context) {
        super(context);
        init(context);
    }

    public BaseListFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from both constructors, so a subclass override executes before the subclass's own field
     * initializers. Overrides must call super so the callback and image loader exist.
     */
    protected void init(Context context) {
        setCallback(this);
        requestManager = ImageLoader.getInstance(context);
    }

    /** Starts the paging of newly made params from the top. */
    protected void initParams() {
        params.resetPage(1);
    }

    @Override
    public void onRefresh(boolean isInitialized) {
        // Ends the loading indicator when the subclass refuses to load, so the list does not stay
        // in the refreshing state.
        if (!canLoad()) {
            finishLoading();
            return;
        }
        // true resets the shared cursor to Long.MAX_VALUE so the request starts from the first
        // page; false keeps the current cursor.
        if (isInitialized) {
            params.resetPage(1);
        }
        if (checkNetwork()) {
            setRefreshing(true);
            loadData(1);
        }
    }

    @Override
    public void onLoadMore(int type, int overflow) {
        if (!canLoad()) {
            finishLoading();
            return;
        }
        if (checkNetwork()) {
            loadData(2);
        }
    }

    public void refresh() {
        startRefresh(false);
    }

    private void loadData(int direction) {
        requestData(direction);
    }

    protected boolean checkNetwork() {
        // When NetworkUtils reports no network, the loading indicator is stopped and false tells
        // callers to skip the request.
        if (!NetworkUtils.checkNetworkAndHint(getContext())) {
            finishLoading();
            return false;
        }
        return true;
    }

    protected ResultCallback createCallback(final int type, final boolean reverse) {
        return new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                finishLoading();
                // type is the direction passed to createPageCallback. The cursor returned by
                // parseCursor replaces the stored one for that direction, so the next onLoadMore
                // continues from it.
                long cursor = parseCursor(type, json);
                params.setCursor(type, cursor);

                if (type == 1) {
                    scrollToItem(0);
                }

                // A cursor of 0, equal to ListParams.LAST_CURSOR, leads to the list_not_data_hint
                // toast.
                if (cursor == 0) {
                    finishLoading();
                    UiUtils.showShortToastRes(R.string.list_not_data_hint);
                }
            }

            @Override
            public void onError(Throwable ex) {
                finishLoading();
                BaseListFragment.this.onError(ex);
            }
        };
    }

    protected ResultCallback createPageCallback(int type) {
        return createCallback(type, false);
    }

    private void setArguments(Bundle bundle) {
        // Missing keys give Bundle defaults: 0 for type and subtype and null for key.
        int type = bundle.getInt("type");
        long subType = bundle.getLong("subtype");
        String key = bundle.getString("key");

        params.setType(type);
        params.setKey(key);
        params.setSubType(subType);
    }

    protected boolean startLoading(Bundle bundle) {
        setArguments(bundle);
        // Loads the next page (direction 2) without resetting the cursor.
        onLoadMore(0, 0);
        return true;
    }

    protected boolean startLoadingWithRefresh(Bundle bundle, boolean refresh) {
        setArguments(bundle);
        onRefresh(refresh);
        return true;
    }

    public boolean loadWithRefresh(Bundle bundle) {
        return startLoadingWithRefresh(bundle, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels image loads registered under requestTag with the ImageLoader.
        requestManager.cancelTag(requestTag);
    }

    public static void removeDuplicates(List<? extends BaseListItem> all,
                                        List<? extends BaseListItem> part) {
        // Removes from all every item whose getId() matches some item in part; for example, ids
        // [1,2,3] with part [2] leave [1,3]. Nothing happens when part is empty.
        if (AppUtils.isListEmpty(part)) return;
        Iterator<? extends BaseListItem> iterator = all.iterator();
        while (iterator.hasNext()) {
            BaseListItem item1 = iterator.next();
            for (BaseListItem item2 : part) {
                if (item1.getId() == item2.getId()) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public static boolean checkFlag(long action, int flag) {
        return UiUtils.hasFlag(action, flag);
    }
}
