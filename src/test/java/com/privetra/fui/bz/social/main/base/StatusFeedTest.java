package com.privetra.fui.bz.social.main.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.fresh.LikeCountOffsetBundle;
import androidx.lifecycle.fresh.OffsetBundleStore;
import androidx.lifecycle.fresh.StatusCountOffsetBundle;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.social.adapter.StatusAdapter2;
import com.privetra.fui.bz.social.adapter.StatusHolder;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.SocialActivity;
import com.privetra.fui.bz.social.main.list.StatusModel;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The feed (J4), its like and delete events (J5) and the status detail (J6). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class StatusFeedTest {
    private StatusModel feed;

    @Before
    public void setUp() throws Exception {
        SocialTests.configLoaded();
        SocialTests.logOut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class);
        SocialActivity activity = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        feed = activity.findViewById(R.id.base_model);
    }

    private StatusAdapter2 adapter() {
        return (StatusAdapter2) feed.getRecyclerView().getAdapter();
    }

    /** The status bound to the row at this position, once the list has been laid out. */
    static Status shown(BaseListFragment list, int position) {
        RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return ((StatusHolder) rv.findViewHolderForAdapterPosition(position)).getItem();
    }

    private Status first() {
        return shown(feed, 0);
    }

    @Test
    public void feedShowsTheStatusesOfAResponseAndDropsThoseWithoutMedia() {
        feed.createCallback(1, true).onSuccess(SocialTests.page(
                SocialTests.status(1, "a", 3, true), SocialTests.status(2, "b", 0, false)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, adapter().getContentCount());
        assertEquals(7, feed.params.getCursor(1));
        assertEquals(1, first().getId());
    }

    @Test
    public void anErrorCodeKeepsTheCursorAndIsShown() throws Exception {
        feed.params.setCursor(1, 42);
        feed.createCallback(1, true).onSuccess("{\"code\":777}");

        assertEquals(42, feed.params.getCursor(1));
        assertTrue(SocialTests.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("777")));
    }

    @Test
    public void aLikeEventUpdatesTheCountsOfTheStatus() {
        feed.createCallback(1, true).onSuccess(SocialTests.page(SocialTests.status(1, "a", 3, true)));

        OffsetBundleStore.getLikeCountLiveData().setValue(new LikeCountOffsetBundle("a", 1, 10, 3, false, false));

        assertEquals(4, first().getLikedCount());
        assertEquals(11, first().author.likedCount);
        assertTrue(first().iLike);
    }

    @Test
    public void aDeletedStatusLeavesTheFeed() {
        feed.createCallback(1, true).onSuccess(SocialTests.page(
                SocialTests.status(1, "a", 3, true), SocialTests.status(2, "a", 1, true)));
        Status deleted = first();

        OffsetBundleStore.getStatusCountLiveData().setValue(new StatusCountOffsetBundle(false, 5, deleted));

        assertEquals(1, adapter().getContentCount());
        assertEquals(4, first().author.statusCount);
    }

    @Test
    public void aDeletedStatusLeavesTheFeedBesideAStatusWithoutAuthor() {
        feed.createCallback(1, true).onSuccess(SocialTests.page(SocialTests.status(1, "a", 3, true),
                "{\"id\":2,\"medias\":[{\"id\":20,\"url\":\"http://localhost/m.jpg\"}]}"));
        Status deleted = first();

        OffsetBundleStore.getStatusCountLiveData().setValue(new StatusCountOffsetBundle(false, 5, deleted));

        assertEquals(1, adapter().getContentCount());
    }

    @Test
    public void detailOpensOnTheTappedStatusWithoutARequest() {
        Result<ListData<List<Status>>> page = JsonUtils.fromJson(SocialTests.page(
                SocialTests.status(1, "a", 0, true), SocialTests.status(2, "a", 0, true)),
                new com.google.gson.reflect.TypeToken<Result<ListData<List<Status>>>>() {
                }.getType());
        List<Status> statuses = page.getData().getData();
        DetailActivity.startUserDetail(RuntimeEnvironment.getApplication(), statuses.get(1), statuses, 11, statuses.get(1).author);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StatusModel list = detail.findViewById(R.id.base_model);
        assertEquals(1, ((StatusAdapter2) list.getRecyclerView().getAdapter()).getContentCount());
        assertEquals(2, shown(list, 0).getId());
    }

    @Test
    public void aRecreatedDetailKeepsOneStatusList() {
        Result<ListData<List<Status>>> page = JsonUtils.fromJson(SocialTests.page(
                SocialTests.status(1, "a", 0, true)),
                new com.google.gson.reflect.TypeToken<Result<ListData<List<Status>>>>() {
                }.getType());
        List<Status> statuses = page.getData().getData();
        DetailActivity.startUserDetail(RuntimeEnvironment.getApplication(), statuses.get(0), statuses, 11, statuses.get(0).author);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == android.R.id.content).count());
    }
}
