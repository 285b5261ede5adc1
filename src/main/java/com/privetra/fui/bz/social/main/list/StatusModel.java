/*
 * Shows status posts for several list types. loadWithRefresh stores the user argument. It then
 * either shows statuses passed in a Statuses argument and continues from the last one's id, or
 * starts a request, deriving the type 40 cursor from a base id. requestData builds a parameter
 * object per type: 35 uses StatusParamSearch, 36 StatusParamProfile, 20 StatusParamMain and 40
 * StatusParamMessage. parseCursor drops statuses without media, passes the rest to the adapter and
 * returns the next cursor. The fresh flag that requestData sets for type 20 is read back in
 * parseCursor.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.bz.social.adapter.StatusAdapter2;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.entity.status.StatusParamMain;
import com.privetra.fui.bz.social.entity.status.StatusParamMessage;
import com.privetra.fui.bz.social.entity.status.StatusParamProfile;
import com.privetra.fui.bz.social.entity.status.StatusParamSearch;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.loglib.compare.UsageCounter;

import java.util.Iterator;
import java.util.List;

public class StatusModel extends BaseListFragment {
    private StatusAdapter2 adapter;

    public StatusModel(Context context) {
        super(context);
    }

    public StatusModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // A StatusListParam is required, because parseCursor and requestData cast params to it.
        this.params = new StatusListParam();
        initParams();
        this.adapter = new StatusAdapter2(getRecyclerView(), this.requestManager);
        setAdapter(this.adapter);
    }

    @Override
    protected boolean canLoad() {
        return true;
    }

    @Override
    public boolean loadWithRefresh(Bundle args) {
        // Holds after init, which installs a StatusListParam, itself a ListParam.
        if (this.params instanceof ListParam) {
            ((ListParam) this.params).setUser((UserEntity) args.getSerializable("user"));
        }
        List<Status> statuses = getStatusesArg(args);
        if (statuses == null) {
            if (args.getInt("type") == 40) {
                // Example: with base_id 100 and type 40, the direction-1 cursor becomes 101, and
                // loading starts with false as its second argument.
                this.params.setCursor(1, args.getLong(StatusKey.Base_ID) + 1);
                return super.startLoadingWithRefresh(args, false);
            }
            return super.loadWithRefresh(args);
        }
        // Preloaded statuses are shown with direction 1, and the cursor continues from the last
        // one's id. The list must be non-empty, or get(size - 1) throws.
        this.adapter.setStatuses(1, statuses);
        this.params.setCursor(1, statuses.get(statuses.size() - 1).getId());
        return super.startLoading(args);
    }

    private List<Status> getStatusesArg(Bundle args) {
        if (args == null) {
            return null;
        }
        // Type 20 ignores any passed statuses and always loads from the server.
        if (args.getInt("type") == 20) {
            return null;
        }
        Object statusArg = args.getSerializable("statuses");
        if (!(statusArg instanceof Statuses)) {
            return null;
        }
        Statuses statuses = (Statuses) statusArg;
        return statuses.statuses;
    }

    @Override
    protected long parseCursor(int direction, String result) {
        Result<ListData<List<Status>>> resp = (Result) UiUtils.gson.fromJson(result, new TypeToken<Result<ListData<List<Status>>>>() {
        }.getType());
        int code = resp.getCode();
        if (code != 0) {
            showError(code);
            return params.getCursor(direction);
        }
        List<Status> statuses = (List) ((ListData) resp.getData()).getData();
        Iterator it = statuses.iterator();
        while (it.hasNext()) {
            Status status = (Status) it.next();
            // Removes null statuses and those whose medias is null or empty, in place, so a page
            // can shrink or end up empty.
            if (status == null || status.medias == null || status.medias.isEmpty()) {
                it.remove();
            }
        }
        // For type 40 with subtype 30, the first remaining status is marked to show its comments
        // expanded.
        if (params.getType() == 40 && params.getSubType() == 30L) {
            if (!AppUtils.isListEmpty(statuses)) {
                ((Status) statuses.get(0)).hasExpandComment = true;
            }
        }
        this.adapter.setStatuses(direction, statuses);
        long nextCursor = ((ListData) resp.getData()).getNextCursor();
        // When this was a fresh main-feed request and the StatusTimeFresh counter has no uses
        // remaining, Long.MAX_VALUE is returned in place of the server cursor.
        return (((StatusListParam) this.params).isFresh() && !UsageCounter.hasRemaining(UsageCounter.UsageKey.StatusTimeFresh)) ? Long.MAX_VALUE : nextCursor;
    }

    @Override
    protected void onError(Throwable error) {
    }

    @Override
    protected boolean requestData(int direction) {
        int type = this.params.getType();
        if (type == 35) {
            long subType = this.params.getSubType();
            // Searches only when checkFlag finds 8 or 4 in the subtype; any other subtype is
            // reported as an unknown type.
            if (checkFlag(subType, 8) || checkFlag(subType, 4)) {
                StatusParamSearch searchParam = new StatusParamSearch(subType, this.params.getCursor(direction), this.params.getKey());
                ApiService.getInstance().searchStatus(getContext(), searchParam, createPageCallback(direction));
            } else {
                showUnknownType(type);
            }
        } else if (type == 36) {
            long subtype = this.params.getSubType();
            StatusParamProfile subParam = new StatusParamProfile(subtype, this.params.getCursor(direction));
            // Subtype 11 adds the listed user's invite code, so a user must have been passed in
            // the arguments.
            if (subtype == 11) {
                subParam.setTuid(((ListParam) this.params).user.inviteCode);
            }
            ApiService.getInstance().queryStatusProfile(getContext(), subParam, createPageCallback(direction));
        } else if (type == 20) {
            // The order comes from stored preferences, not from params. Both it and the resulting
            // category are reported as analytics events before the request is sent.
            int sub = PrefStore.getStatusOrder(getContext());
            UmengEventReporter.reportEventValue(getContext(), "status_rule", UiUtils.getFieldNameByValue(sub, StatusParamMain.Type.class));
            StatusParamMain param = new StatusParamMain(sub, this.params.getCursor(direction));
            UmengEventReporter.reportEventValue(getContext(), "status_category", String.valueOf(param.getCategory()));
            param.hasChanged = true;
            // Fresh only for order 1 and only when tryConsumeNow on StatusTimeFresh succeeds; the
            // && skips the consume for other orders. The result is saved so parseCursor can read
            // it.
            boolean fresh = sub == 1 && UsageCounter.tryConsumeNow(UsageCounter.UsageKey.StatusTimeFresh);
            ((StatusListParam) this.params).setFresh(fresh);
            if (fresh) {
                param.setFresh();
            }
            // Uses createCallback with true rather than createPageCallback, unlike the other
            // types.
            ApiService.getInstance().queryStatusMain(getContext(), param, createCallback(direction, true));
        } else if (type == 40) {
            StatusParamMessage param = new StatusParamMessage(this.params.getSubType(), this.params.getCursor(direction));
            ApiService.getInstance().queryStatusMessage(getContext(), param, createPageCallback(direction));
        } else {
            showUnknownType(type);
        }
        // Returns false on every path.
        return false;
    }

    public void setClickListener(StatusAdapter2.StatusActionListener listener) {
        if (this.adapter != null) {
            this.adapter.setListener(listener);
        }
    }

    public void insertStatus(Status status) {
        if (this.adapter != null) {
            this.adapter.expandComments(status);
        }
    }

    public void updateStatus(Status status) {
        if (this.adapter != null) {
            this.adapter.refreshStatusComments(status);
        }
    }

    public void addStatus(Status status) {
        if (this.adapter != null) {
            this.adapter.addStatusToTop(status);
        }
    }

    public void updateUser(UserEntity user) {
        if (this.adapter != null) {
            this.adapter.refreshAuthorStatuses(user);
        }
    }

    public void updateUsers(Users users) {
        if (this.adapter != null) {
            this.adapter.updateAuthorsInfo(users);
        }
    }

    /**
     * Unregisters the adapter's observers; resetAdapter registers them again.
     */
    public void clearAdapter() {
        if (this.adapter != null) {
            this.adapter.unregisterObservers();
        }
    }

    public void resetAdapter() {
        if (this.adapter != null) {
            this.adapter.registerObservers();
        }
    }
}
