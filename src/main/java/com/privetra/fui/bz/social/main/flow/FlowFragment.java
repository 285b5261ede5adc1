/*
 * Fragment that shows a FlowModel list bound to base_model and configured from its arguments.
 * onViewCreated registers the fragment as the item listener and loads with a refresh. Image clicks
 * open DetailActivity with the clicked status, the list, and the subtype and user arguments.
 * Action clicks toggle a like through LikeManager.
 */
package com.privetra.fui.bz.social.main.flow;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.OnStatusActionListener;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.actions.LikeManager;
import com.privetra.fui.bz.social.main.base.BaseFragment;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.UiUtils;

import java.util.List;

public class FlowFragment extends BaseFragment implements OnStatusActionListener {
    @BindView(R.id.base_model)
    FlowModel model;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bindings made in onCreateView are in place here, so model is non-null.
        model.setItemClickCallback(this);
        // The arguments from getArguments() supply type, subtype, key, user and needLogin for the query.
        model.loadWithRefresh(getArguments());
        model.resetAdapter();
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView(), which unbinds and sets model to null.
        model.clearAdapter();
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // model is null after onDestroyView unbinds, hence the check; a visible fragment only
        // scrolls its list to the top.
        if (isVisible()) {
            if (model != null) {
                model.scrollToItem(0);
            }
        }
    }

    @Override
    public void onUserUpdated(UserEntity userEntity, long action) {
        // Reloads from the top only when action carries flag 32768.
        if (UiUtils.hasFlag(action, 32768)) {
            model.loadWithRefresh(getArguments());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_flow_fragment;
    }

    @Override
    public void onStatusImageClick(View v, View holder, int pos, Status status, List<Status> list) {
        DetailActivity.startUserDetail(getActivity(),
                status, list, getArguments().getLong("subtype"), getArguments().getSerializable("user"));
    }

    @Override
    public void onStatusAction(View button, Status status) {
        LikeManager.getInstance().toggleLike(status);
    }
}
