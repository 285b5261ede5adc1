/*
 * Shows lists of users. loadWithRefresh stores the user argument. canLoad gates by type: type 4
 * needs a subtype and a search key, and types 2 and 3 need login. requestData builds a UserParam,
 * with the search key for every type but 1, and with the stored user's invite code for types 2 and
 * 3 when logged in. It posts the param with a page callback. parseCursor decodes UserEntity lists
 * into the adapter and returns the next cursor, or the current one on an error code.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.UserAdapter;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.bz.social.view.ListDividerDecoration;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.entity.user.UserParam;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.utils.UiUtils;

import java.util.List;

public class UserModel extends BaseListFragment {
    private UserAdapter adapter;

    public UserModel(Context context) {
        super(context);
    }

    public UserModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.params = new ListParam();
        initParams();
        this.adapter = new UserAdapter(getContext(), this.requestManager);
        setAdapter(this.adapter);
        getRecyclerView().addItemDecoration(new ListDividerDecoration());
    }

    @Override
    protected long parseCursor(int direction, String result) {
        Result<ListData<List<UserEntity>>> resp = (Result) UiUtils.gson.fromJson(result, new TypeToken<Result<ListData<List<UserEntity>>>>() {
        }.getType());
        int code = resp.getCode();
        if (code != 0) {
            showError(code);
            return params.getCursor(direction);
        }
        this.adapter.setUsers(direction, (List) ((ListData) resp.getData()).getData());
        return ((ListData) resp.getData()).getNextCursor();
    }

    @Override
    protected void onError(Throwable error) {
    }

    @Override
    protected boolean canLoad() {
        // Example: type 4 with subtype 0 or an empty key returns false; type 2 while logged out
        // returns false; type 5 always returns true.
        int type = this.params.getType();
        if (type == 4) {
            if (this.params.getSubType() < 1 || TextUtils.isEmpty(this.params.getKey())) {
                return false;
            }
            return true;
        } else if ((type != 2 && type != 3) || LoginManager.getInstance().isLoggedIn()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean loadWithRefresh(Bundle args) {
        if (this.params instanceof ListParam) {
            ((ListParam) this.params).setUser((UserEntity) args.getSerializable("user"));
        }
        return super.loadWithRefresh(args);
    }

    @Override
    protected boolean requestData(int direction) {
        int type = this.params.getType();
        if (type == 1) {
            // Type 1 sends the subtype but no search key.
            UserParam param = new UserParam(type, this.params.getCursor(direction), this.params.getSubType());
            ApiService.getInstance().queryUsers(getContext(), param, createPageCallback(direction));
        } else {
            long subType = this.params.getSubType();
            // Other types go ahead unless the type is 4 with neither flag 1 nor flag 2 in the
            // subtype; that case reports the subtype as unknown.
            if (type != 4 || checkFlag(subType, 1) || checkFlag(subType, 2)) {
                UserParam param = new UserParam(type, this.params.getCursor(direction), this.params.getKey(), subType);
                if (type == 2 || type == 3) {
                    UserEntity uid = ((ListParam) this.params).user;
                    // The source uid is attached only when logged in and a user was passed;
                    // otherwise it stays unset.
                    if (LoginManager.getInstance().isLoggedIn() && uid != null) {
                        param.setFromUID(uid.inviteCode);
                    }
                }
                ApiService.getInstance().queryUsers(getContext(), param, createPageCallback(direction));
            } else {
                showUnknownType(subType);
                return false;
            }
        }
        // Returns false on every path.
        return false;
    }

    public void setItemClickListener(UserAdapter.OnItemClickListener listener) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.setOnItemClickListener(listener);
    }

    public void updateUser(UserEntity user) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.updateRelationship(getRecyclerView(), user);
    }

    public Users getUsers() {
        if (this.adapter == null) {
            // Returns null before init.
            return null;
        }
        return this.adapter.getUsers();
    }
}
