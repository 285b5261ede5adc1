/*
 * Status list view shown in a two-column staggered grid through a StatusAdapter. loadWithRefresh
 * stores needLogin, the user and the adapter mode from the bundle, then starts the base class
 * load. requestData picks the search API for type 2 and the profile API for type 1. parseCursor
 * turns each JSON reply into adapter rows and the next cursor.
 */
package com.privetra.fui.bz.social.main.flow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.OnStatusActionListener;
import com.privetra.fui.bz.social.adapter.StatusAdapter;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.entity.status.StatusParamProfile;
import com.privetra.fui.bz.social.entity.status.StatusParamSearch;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class FlowModel extends BaseListFragment {
    private StatusAdapter adapter;
    private boolean needLogin;

    public FlowModel(Context context) {
        super(context);
    }

    public FlowModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // params is assigned here because the base constructor calls init before any load can run.
        params = new FlowParam();
        adapter = new StatusAdapter(getRecyclerView(), requestManager);
        setAdapter(adapter);
        setStaggeredGridLayout(2);
    }

    @Override
    protected void onError(Throwable throwable) {
    }

    @Override
    protected long parseCursor(int type, String json) {
        Type clazz = new com.google.gson.reflect.TypeToken<Result<ListData<List<Status>>>>() {
        }.getType();
        Result<ListData<List<Status>>> result = JsonUtils.fromJson(json, clazz);
        // On code 0 the rows go to the adapter for that direction. Otherwise the error is shown
        // and the stored cursor is returned unchanged. For example, a failed refresh returns
        // Long.MAX_VALUE, so the next load still starts from the top.
        if (result.getCode() == 0) {
            adapter.setAnimationState(type);
            adapter.setStatuses(type, result.getData().getData());
            return result.getData().getNextCursor();
        }
        showError(result.getCode());
        return params.getCursor(type);
    }

    @Override
    protected boolean canLoad() {
        // When login is needed but absent, the list is emptied and loading is refused.
        if (needLogin && !LoginManager.getInstance().isLoggedIn()) {
            adapter.clearStatuses();
            return false;
        }
        // Type 2 needs a non-empty key. Any other type passes here, and requestData reports types
        // other than 1 and 2 as unknown.
        return params.getType() != 2 || !TextUtils.isEmpty(params.getKey());
    }

    @Override
    protected boolean requestData(int direction) {
        int type = params.getType();
        if (type == 2) {
            long mode = params.getSubType();
            // Searching runs only when subType has flag 8 or 4 set.
            if (checkFlag(mode, 8) || checkFlag(mode, 4)) {
                StatusParamSearch param = new StatusParamSearch(mode, params.getCursor(direction), params.getKey());
                ApiService.getInstance().searchStatus(getContext(), param, createPageCallback(direction));
            } else {
                showUnknownType(type);
            }
        } else if (type == 1) {
            long subType = params.getSubType();
            StatusParamProfile param = new StatusParamProfile(subType, params.getCursor(direction));
            if (subType == 11) {
                // Needs the user set by loadWithRefresh from the bundle's user entry.
                param.setTuid(((FlowParam) params).user.inviteCode);
            }
            ApiService.getInstance().queryStatusProfile(getContext(), param, createPageCallback(direction));
        } else {
            showUnknownType(type);
        }
        return false;
    }

    @Override
    public boolean loadWithRefresh(Bundle bundle) {
        // needLogin and the user are set before super.loadWithRefresh because canLoad and
        // requestData read them during that call.
        needLogin = bundle.getBoolean("needLogin");
        ((FlowParam) params).setUser((UserEntity) bundle.getSerializable("user"));
        if (adapter != null) {
            adapter.setMode(bundle.getLong("subtype"));
        }
        return super.loadWithRefresh(bundle);
    }

    public void setItemClickCallback(OnStatusActionListener listener) {
        if (adapter == null) return;
        adapter.setListener(listener);
    }

    public void removeStatus(Status status) {
        if (adapter != null)
            adapter.removeStatus(status);
    }

    public void insertStatus(Status status) {
        if (adapter != null) {
            adapter.addStatus(status);
        }
    }

    public void resetAdapter() {
        if (adapter != null) {
            adapter.showFooter();
        }
    }

    public void clearAdapter() {
        if (adapter != null)
            adapter.hideFooter();
    }
}
