/*
 * Search screen that shows results either as a status flow or as a user list, chosen by a category
 * bitmask read from the filter view. onViewCreated wires three groups of listeners: clicks and
 * scrolls on the result views, the search box's text, focus and close streams, and the filter's
 * change stream. Keyword and filter changes both funnel into reloadResults. It reports the
 * category to analytics, cross-fades to the matching view and reloads that view with a bundle
 * holding the category and the keyword kept in searchKeyword. The same keyword and category are
 * passed on when a status image opens the detail screen.
 */
package com.privetra.fui.bz.social.main.search;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;

import com.privetra.fui.R;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.OnStatusActionListener;
import com.privetra.fui.bz.social.adapter.UserAdapter;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.actions.LikeManager;
import com.privetra.fui.bz.social.main.base.BaseFragment;
import com.privetra.fui.bz.social.main.flow.FlowModel;
import com.privetra.fui.bz.social.main.list.UserModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.view.SearchView;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.AppUtils;

import java.util.List;
import java.util.Objects;

public class SearchFragment extends BaseFragment implements UserAdapter.OnItemClickListener,
        OnStatusActionListener {

    @BindView(R.id.search) SearchView searchView;
    @BindView(R.id.flow_result) FlowModel flowModel;
    @BindView(R.id.list_result) UserModel userModel;
    @BindView(R.id.range) SearchFilterView searchFilterView;

    /**
     * Last text emitted by the search box; null until the first text change, and sent as the "key"
     * argument on every reload and detail launch.
     */
    private String searchKeyword;

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        bindResultListeners();
        bindSearchListeners();
        bindFilterListeners();

        flowModel.resetAdapter();
    }

    @Override
    public void onDestroyView() {
        flowModel.clearAdapter();
        super.onDestroyView();
    }

    /**
     * The emitted filter value is ignored; reloadResults reads the filter's final result itself.
     */
    private void onFilterChanged(Integer integer) {
        reloadResults();
    }

    private void bindFilterListeners() {
        searchFilterView.getFilterChangePublisher()
                .doOnNext(this::onFilterChanged)
                .subscribe();
    }

    private void bindSearchListeners() {
        // Focus is requested before the focus listener below is attached, so this first focus does
        // not pass through onFocusChanged.
        searchView.requestFocus();
        searchView.getTextChangePublisher()
                .doOnNext(this::onKeywordChanged)
                .subscribe();
        searchView.setOnFocusChangeListener(this::onFocusChanged);
        searchView.getClosePublisher()
                .doOnNext(this::onCloseClicked)
                .subscribe();
    }

    /**
     * The keyword is stored before reloading because reloadResults takes it from the field rather
     * than from a parameter.
     */
    private void onKeywordChanged(String key) {
        this.searchKeyword = key;
        reloadResults();
    }

    /**
     * The keyboard is hidden only when the search box loses focus; gaining focus leaves it as it
     * is.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            AppUtils.hideSoftInput(getContext(), v);
        }
    }

    private void onCloseClicked(View v) {
        AppUtils.hideSoftInput(getContext(), v);
    }

    /**
     * Both result lists hide the keyboard as soon as the user starts dragging them; settling and
     * idle scroll states do nothing.
     */
    private void bindResultListeners() {
        // status flow
        flowModel.setItemClickCallback(this);
        flowModel.getRecyclerView()
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            AppUtils.hideSoftInput(getContext(), searchView.getInput());
                        }
                    }
                });
        // user list
        userModel.setItemClickListener(this::onItemClick);
        userModel.getRecyclerView()
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            AppUtils.hideSoftInput(getContext(), searchView.getInput());
                        }
                    }
                });
    }

    /**
     * The local copy and null check cover calls that arrive after the view bindings were cleared,
     * when searchFilterView is null. Example: a final result of 5 has bit 1 set and shows the user
     * list, while 4 or 0 shows the status flow.
     */
    private void reloadResults() {
        SearchFilterView searchFilterView = this.searchFilterView;
        if (searchFilterView == null) {
            return;
        }
        long category = searchFilterView.getFinalResult();
        UmengEventReporter.reportEventValue(getContext(), "search_category", String.valueOf(category));
        if (isSpecialCategory(category)) {
            showUserResults(category);
        } else {
            showFlowResults(category);
        }
    }

    /**
     * Hides the user list, then loads the flow with type 2, the category as "subtype" and the
     * keyword as "key". The load runs even when fadeOutAndHide returns early without switching
     * views.
     */
    private void showFlowResults(long category) {
        fadeOutAndHide(userModel, flowModel);
        Bundle b = new Bundle();
        b.putInt("type", 2);
        b.putLong("subtype", category);
        b.putString("key", searchKeyword);
        flowModel.loadWithRefresh(b);
    }

    /**
     * Mirrors showFlowResults with type 4, and also passes the logged-in user under "user" before
     * loading the user list.
     */
    private void showUserResults(long category) {
        fadeOutAndHide(flowModel, userModel);
        Bundle b = new Bundle();
        b.putInt("type", 4);
        b.putSerializable("user", LoginManager.getInstance().getUser());
        b.putLong("subtype", category);
        b.putString("key", searchKeyword);
        userModel.loadWithRefresh(b);
    }

    // Skips the switch while either view is still mid-fade.
    private static void fadeOutAndHide(View closing, final View opening) {
        // When the closing view is already gone, nothing is animated and the opening view is left
        // as it is.
        if (closing.getVisibility() == View.GONE) {
            return;
        }

        if (closing.getAlpha() < 1 && closing.getAlpha() > 0) {
            return;
        }

        if (opening.getAlpha() < 1 && opening.getAlpha() > 0) {
            return;
        }

        // The opening view only starts fading in once the fade-out ends, so the two views never
        // animate at the same time.
        closing.clearAnimation();
        closing.animate()
                .alpha(0)
                .setDuration(AnimationConfig.getAnimDuration())
                .setListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A view's animator keeps its listener for later animations, so it is
                        // cleared here; otherwise a later fadeIn on this view would run this
                        // hide-and-swap again when it ends.
                        closing.animate().setListener(null);
                        closing.setVisibility(View.GONE);
                        fadeIn(opening);
                    }
                })
                .start();
    }

    private static void fadeIn(View v) {
        // Alpha is set to 0 before the view becomes visible, so it does not flash at full opacity
        // before the fade starts.
        v.setAlpha(0);
        v.setVisibility(View.VISIBLE);
        v.clearAnimation();
        v.animate()
                .alpha(1)
                .setDuration(AnimationConfig.getAnimDuration())
                .start();
    }

    /**
     * Lets the host react to the search box's close button; this fragment itself only hides the
     * keyboard on that event.
     */
    PublishSubject<View> getClosePublisher() {
        return searchView.getClosePublisher();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Clears the search box and reopens the keyboard on its input; requireNonNull throws if the
     * fragment has no context.
     */
    void resetSearch() {
        searchView.reset();
        AppUtils.showSoftInput2(Objects.requireNonNull(getContext()), searchView.getInput());
    }

    @Override
    public void onStatusImageClick(View v, View folder, int type, Status entity, List<Status> more) {
        // The detail screen receives the current keyword and filter result along with the tapped
        // status and the list passed by the adapter.
        DetailActivity.startStatusDetail(getActivity(), entity, more, searchKeyword, searchFilterView.getFinalResult());
    }

    @Override
    public void onStatusAction(View v, Status entity) {
        LikeManager.getInstance().toggleLike(entity);
    }

    @Override
    public void refresh() {
        // Scrolls whichever result view is visible back to the top; the null checks cover calls
        // after the bindings were cleared.
        if (flowModel != null && flowModel.getVisibility() == View.VISIBLE) {
            flowModel.scrollToPosition(0);
        }
        if (userModel != null && userModel.getVisibility() == View.VISIBLE) {
            userModel.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(UserEntity v) {
        ProfileActivity.start(this, v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 12200 that carry a "user" extra are used, and the returned
        // user is handed to the user list's updateUser.
        if (12200 == requestCode && data != null) {
            UserEntity user = (UserEntity) data.getSerializableExtra("user");
            if (user != null) {
                if (userModel != null) {
                    userModel.updateUser(user);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_search_fragment;
    }

    // The two lowest category bits select the user list instead of the status flow.
    private boolean isSpecialCategory(long category) {
        // Example: categories 1, 2 and 3 select the user list; 4 and 8 select the status flow.
        return (category & 1L) != 0 || (category & 2L) != 0;
    }
}
