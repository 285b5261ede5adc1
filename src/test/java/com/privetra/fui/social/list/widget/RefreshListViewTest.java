package com.privetra.fui.social.list.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshListViewTest {

    private static class Rows extends LoadMoreAdapter<RecyclerView.ViewHolder> {
        int count = 3;

        @Override
        public RecyclerView.ViewHolder createFooterHolder(View loadingView) {
            return new RecyclerView.ViewHolder(loadingView) { };
        }

        @Override
        public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public int getContentCount() {
            return count;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void reachingTheLastRowAsksForMoreOnceUntilTheLoadFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListView list = new RefreshListView(activity);
        List<String> calls = new ArrayList<>();
        list.setCallback(new RefreshListView.ListCallback() {
            @Override
            public void onRefresh(boolean isInitialized) {
                calls.add("refresh " + isInitialized);
            }

            @Override
            public void onLoadMore(int type, int overflow) {
                calls.add("more " + type);
            }
        });
        Rows rows = new Rows();
        list.setAdapter(rows);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // The short list shows its last row at once; a second layout while loading asks nothing.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("more 2"), calls);

        list.finishLoading();
        rows.count = 4;
        rows.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("more 2", "more 2"), calls);

        list.finishLoading();
        list.setLoadMoreEnabled(false);
        rows.count = 5;
        rows.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        list.startRefresh(true);
        assertEquals(List.of("more 2", "more 2", "refresh true"), calls);
    }
}
