/*
 * Shows one row per FilterItem, each with a title, a reset button and a StartPointSeekBar, and
 * passes the row's user actions to a single OnFilterListener. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindHolder, and binding copies the item's range
 * and value into the seek bar. Dragging stores each new value in the item before the listener is
 * told, so the listener reads item state that already matches the bar. The listener is optional:
 * without one, dragged values are still stored in the items.
 */
package com.privetra.fui.photoedit.process;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.widget.holder.BaseViewHolder;

import java.util.List;

class FilterAdapter extends RecyclerView.Adapter<BaseViewHolder<FilterItem>> {
    private final List<FilterItem> items;
    private final Context context;
    private OnFilterListener listener;

    @NonNull
    @Override
    public BaseViewHolder<FilterItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<FilterItem> holder, int position) {
        bindHolder(holder, position);
    }

    FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    public BaseViewHolder<FilterItem> createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.photo_process_panel_item, parent, false);
        return new FilterHolder(itemView);
    }

    /**
     * A null item leaves the row as it was last bound. The cast holds because createHolder creates
     * nothing but FilterHolder instances.
     */
    public void bindHolder(@NonNull BaseViewHolder<FilterItem> holder, int position) {
        final FilterItem item = items.get(position);
        if (item == null) {
            return;
        }
        FilterHolder myHolder = (FilterHolder) holder;
        myHolder.bind(position, item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public FilterAdapter setListener(OnFilterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callbacks from a row, with values given as seek-bar positions in the item's range. The
     * result of onFilterPress becomes the row's onStartTrackingTouch result.
     */
    public interface OnFilterListener {
        void onFilterReset(FilterItem item, double value);

        boolean onFilterPress(FilterItem item, double value);

        void onFilterRelease(FilterItem item, double value);

        void onProgressChanged(double prog);
    }

    public class FilterHolder extends BaseViewHolder<FilterItem>
            implements View.OnClickListener, StartPointSeekBar.OnSeekBarChangeListener {
        @BindView(R.id.reset) ImageButton reset;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.seek) StartPointSeekBar seek;

        public FilterHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            seek.setOnSeekBarChangeListener(this);
            reset.setOnClickListener(this::onClick);
        }

        /**
         * A value that differs from the default shows a black title and the black clear icon, and
         * an untouched value shows grey ones.
         */
        private void updateStyle(boolean changed) {
            title.setTextColor(changed ? Color.BLACK : Color.GRAY);
            reset.setImageResource(changed ? R.drawable.ic_v_clear_black :
                    R.drawable.ic_v_clear_grey_2);
        }

        private void applyProgress(double prog) {
            getItem().setValue(prog);
            if (listener != null) {
                listener.onProgressChanged(prog);
            }
        }

        @Override
        public void bind(int position, FilterItem item) {
            super.bind(position, item);
            title.setText(item.titleRes);
            // The range is set before the progress because a recycled holder may still carry the
            // previous item's range, for example 0..100 when this item needs -50..50.
            seek.setRange(item.getMin(), item.getMax());
            double value = item.getValue();
            seek.setProgress(value);
            // The row counts as changed when MathUtils.isNearlyEqual finds the value different
            // from the item's default.
            boolean changed = !MathUtils.isNearlyEqual(item.getDefaultValue(), value);
            updateStyle(changed);
        }

        @Override
        public void onProgressChanged(StartPointSeekBar seekBar, double prog) {
            applyProgress(prog);
        }

        @Override
        public boolean onStartTrackingTouch(StartPointSeekBar seekBar) {
            // The press position is stored in the item before the listener is asked, so a preview
            // attached in onFilterPress already renders with it. Without a listener this returns
            // false.
            FilterItem item = getItem();
            double prog = seekBar.getProgress();
            item.setValue(prog);
            if (listener == null) {
                return false;
            }
            return listener.onFilterPress(item, prog);
        }

        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            // Without a listener, the row's style stays as it was at press time.
            if (listener == null) {
                return;
            }
            double prog = seekBar.getProgress();
            boolean changed = !MathUtils.isNearlyEqual(getItem().getDefaultValue(), prog);
            updateStyle(changed);
            listener.onFilterRelease(getItem(), prog);
        }

        @Override
        public void onClick(View v) {
            // The style and seek bar go back to the default at once. Storing the value and
            // notifying the listener is deferred through BaseApplication.postTask.
            double defaultValue = getItem().getDefaultValue();
            updateStyle(false);
            seek.setProgress(defaultValue);
            BaseApplication.getInstance().postTask(() -> this.applyReset(defaultValue));
        }

        private void applyReset(double value) {
            FilterItem item = getItem();
            item.setValue(value);
            if (listener != null) {
                listener.onFilterReset(item, value);
            }
        }
    }
}
