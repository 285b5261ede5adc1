/*
 * Shows a paged list of comment messages in a RecyclerView. init installs a ListParam, the adapter
 * and a divider decoration. requestData chooses the request form from the list type (61, or 60 and
 * 62) and posts it with a page callback for the direction. parseCursor decodes a JSON reply of
 * comments, feeds it to the adapter and returns the next cursor. loadWithRefresh records whether
 * login is required, which canLoad then checks, and can prefill comments from a Status argument.
 * The public setters forward to the adapter and do nothing until init has created it.
 */
package com.privetra.fui.bz.social.main.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.MessageAdapter;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.bz.social.main.base.ListData;
import com.privetra.fui.bz.social.view.ListDividerDecoration;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.utils.UiUtils;

import java.util.List;

public class MessageModel extends BaseListFragment {
    private MessageAdapter adapter;
    private ListDividerDecoration headerDecoration;
    /**
     * Set from the needLogin argument on each loadWithRefresh; when true, canLoad refuses to load
     * while logged out.
     */
    private boolean needLogin;

    public MessageModel(Context context) {
        super(context);
    }

    public MessageModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Assigned before initParams runs, so that call works on this ListParam rather than on
        // whatever params held before.
        this.params = new ListParam();
        initParams();
        this.adapter = new MessageAdapter(getContext(), this.requestManager);
        setAdapter(this.adapter);
        this.headerDecoration = new ListDividerDecoration();
        getRecyclerView().addItemDecoration(this.headerDecoration);
        // 2 is View.OVER_SCROLL_NEVER, which switches off the overscroll effect.
        getRecyclerView().setOverScrollMode(2);
    }

    @Override
    protected long parseCursor(int direction, String result) {
        // The anonymous TypeToken keeps the full generic type, so Gson builds Comment objects
        // inside the nested list; the raw cast then assigns the result.
        Result<ListData<List<Comment>>> resp = (Result) UiUtils.gson.fromJson(result, new TypeToken<Result<ListData<List<Comment>>>>() {
        }.getType());
        int code = resp.getCode();
        // Any nonzero code shows an error and returns the cursor already held for this direction,
        // so paging does not advance.
        if (code != 0) {
            showError(code);
            return params.getCursor(direction);
        }
        int type = params.getType();
        // Type 61 appends the page whatever the direction, while 60 and 62 pass the direction to
        // setComments. Any other type leaves the adapter unchanged but still returns the server's
        // next cursor.
        if (type == 61) {
            this.adapter.appendComments((List) ((ListData) resp.getData()).getData());
        } else if (type == 60 || type == 62) {
            this.adapter.setComments(direction, (List) ((ListData) resp.getData()).getData());
        }
        return ((ListData) resp.getData()).getNextCursor();
    }

    @Override
    protected boolean canLoad() {
        // Blocks loading only when needLogin was set; the adapter footer is shown instead.
        if (this.needLogin && !LoginManager.getInstance().isLoggedIn()) {
            this.adapter.showFooter();
            return false;
        }
        return true;
    }

    @Override
    public boolean loadWithRefresh(Bundle args) {
        // args must not be null: it is read here, before getStatusArg's own null check is reached.
        this.needLogin = args.getBoolean("needLogin");
        Status status = getStatusArg(args);
        if (status == null) {
            return super.loadWithRefresh(args);
        }
        // When a Status came with the arguments, its comments are shown at once with direction 1,
        // before the normal refresh runs.
        this.adapter.setComments(1, status.getComments());
        return super.loadWithRefresh(args);
    }

    @Override
    protected void onError(Throwable error) {
    }

    public void addComment(Comment comment) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.addComment(comment);
        scrollToPosition(0);
    }

    private Status getStatusArg(Bundle args) {
        if (args == null) {
            return null;
        }
        // getSerializable gives null for a missing key, and the instanceof test also rejects null,
        // so a missing value and a wrong type both return null.
        Object statusArg = args.getSerializable("status");
        if (!(statusArg instanceof Status)) {
            return null;
        }
        return (Status) statusArg;
    }

    @Override
    protected boolean requestData(int direction) {
        int type = params.getType();
        if (type == 61) {
            // Type 61 also sends the subtype; 60 and 62 send only the cursor and the type.
            SocialMessageParam socialMessageParam = new SocialMessageParam(params.getCursor(direction), params.getSubType(), type);
            ApiService.getInstance().getSocialMessages(getContext(), socialMessageParam, createPageCallback(direction));
        } else if (type == 60 || type == 62) {
            SocialMessageParam socialMessageParam = new SocialMessageParam(params.getCursor(direction), type);
            ApiService.getInstance().getSocialMessages(getContext(), socialMessageParam, createPageCallback(direction));
        } else {
            showUnknownType(type);
        }
        // Returns false on every path, including after a request has been sent.
        return false;
    }

    public void setItemClickListener(MessageAdapter.CommentListener listener) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.setCommentListener(listener);
    }

    public void setContainHeader(MessageAdapter.ItemListener l) {
        if (this.adapter == null) {
            return;
        }
        // Reserves one header row in the divider decoration to match the header the adapter
        // enables.
        this.headerDecoration.setHeaderCount(1);
        this.adapter.enableHeader();
        this.adapter.setItemListener(l);
    }

    public void updateUser(UserEntity user) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.updateUser(user);
    }

    public void setUnReadCounts(List<Long> list) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.setCounts(list);
    }

    public void markRead(long type) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.markFollowed(type);
    }

    public void markLiked(long type) {
        if (this.adapter == null) {
            return;
        }
        this.adapter.markLiked(type);
    }

    /**
     * Returns 0 before init has created the adapter.
     */
    public int getUnreadCountFromServer() {
        if (this.adapter == null) {
            return 0;
        }
        return this.adapter.getUnreadCountFromServer();
    }
}
