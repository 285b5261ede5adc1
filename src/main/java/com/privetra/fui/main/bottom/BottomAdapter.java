/*
 * Drives a RecyclerView of bottom-panel rows, each a BottomEntry of one of several kinds: tab
 * items, color patterns, plain colors, textures and scene images. Each bind first resets the row's
 * views, then shows only the parts that match the entry's runtime type, and can play a slide
 * animation chosen by the flag bits. Clicks become BottomItem events pushed through three
 * EventSubjects, which the accessor methods expose. Selection changes use the static helpers,
 * which flip isSelected in the list and redraw only the old and new visible rows instead of
 * notifying the adapter.
 */
package com.privetra.fui.main.bottom;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.pickers.items.ColorPattern;
import com.privetra.fui.pickers.items.ColorPickerItem;
import com.privetra.fui.pickers.items.FilePickerItem;
import com.privetra.fui.pickers.items.PickerConfig;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.pickers.items.SceneItem;
import com.privetra.fui.pickers.items.TextureItem;
import com.privetra.fui.pickers.items.PickerStore;
import com.privetra.fui.image.ImageLoadCallback;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.image.ImageRequest;
import com.privetra.fui.pay.widget.TriangleLabelView;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.widget.holder.BaseViewHolder;
import com.privetra.fui.widget.spectrum.util.ColorUtils;
import com.privetra.fui.widget.tagview.TagColors;

import java.util.Iterator;
import java.util.List;

import reactive.core.subjects.EventSubject;

public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.ItemViewHolder> {
    /**
     * Emits on a plain row click; returned by selectEvents.
     */
    private final EventSubject<BottomItem> clickSubject = EventSubject.create();
    /**
     * Emits when the row's delete button is tapped, not on long click; returned by removeEvents.
     */
    private final EventSubject<BottomItem> longClickSubject = EventSubject.create();
    /**
     * Emits on long click, with a file picker entry marked selected, and on a click on an
     * already-selected photo item, marked unselected; returned by refreshEvents.
     */
    private final EventSubject<BottomItem> deleteSubject = EventSubject.create();
    /**
     * Null until setEntries runs, and getItemCount then reports zero. The caller's list is stored
     * by reference, so BottomItem events, replaceCustomEntries and the image error handler all
     * read and change that same list.
     */
    private List<BottomEntry> entries;
    /**
     * Only passed along into each BottomItem; rendering reads each entry's isSelected instead.
     */
    private int selectedIndex;
    // bit 1 enables the bind animation, bit 2 picks its direction
    private int flags;
    /**
     * Row width in pixels, applied when a holder is created; zero or less keeps the layout's own
     * width.
     */
    private int itemWidth;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        recycleHolder(holder);
    }

    public EventSubject<BottomItem> selectEvents() {
        return clickSubject;
    }

    EventSubject<BottomItem> removeEvents() {
        return longClickSubject;
    }

    EventSubject<BottomItem> refreshEvents() {
        return deleteSubject;
    }

    List<BottomEntry> getEntries() {
        return entries;
    }

    /**
     * Stores the list reference and rebinds every row; the index is kept only for outgoing events.
     */
    public void setEntries(List<BottomEntry> entries, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.entries = entries;
        notifyDataSetChanged();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_panel_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Clears any running animation on the row's root view before the holder is reused.
     */
    public void recycleHolder(ItemViewHolder holder) {
        holder.itemView.clearAnimation();
        super.onViewRecycled(holder);
    }

    /**
     * Relies on setEntries having run; RecyclerView only passes positions below getItemCount.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        holder.bind(position, entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    /**
     * Returns false when the index is at or past the end or the entry is not a PickerConfig;
     * otherwise writes the title and url into the entry's SceneItem fields. Nothing is notified,
     * so the row shows the change only on its next bind.
     */
    boolean updateEntry(int index, String title, String url) {
        if (entries == null || entries.size() <= index) {
            return false;
        }
        BottomEntry pickerItem = entries.get(index);
        if (!(pickerItem instanceof PickerConfig))
            return false;
        SceneItem sticker = (SceneItem) pickerItem;
        sticker.text = title;
        sticker.path = url;
        return true;
    }

    /**
     * Sets or clears bit 1, which switches the bind animation on or off.
     */
    void setAnimateLeft(boolean animateLeft) {
        if (animateLeft) {
            flags = flags | 1;
        } else {
            flags = flags & (~1);
        }
    }

    /**
     * Sets or clears bit 2; when set, bind loads bottom_item_left, otherwise bottom_item_right.
     */
    void setAnimateRight(boolean animateRight) {
        if (animateRight) {
            flags = flags | 2;
        } else {
            flags = flags & (~2);
        }
    }

    /**
     * Drops every SceneItem row, including subclasses such as PickerStore, then appends the new
     * ones at the end. Expects setEntries to have been called first and the list to allow removal.
     * Returns the new row count.
     */
    int replaceCustomEntries(List<? extends BottomEntry> entries) {
        Iterator<BottomEntry> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            BottomEntry entry = iterator.next();
            if (entry instanceof SceneItem) {
                iterator.remove();
            }
        }
        // New rows land after the non-SceneItem rows that remain, so [tab, scene, tab] plus two
        // new rows becomes [tab, tab, new1, new2].
        this.entries.addAll(entries);
        notifyDataSetChanged();
        return this.entries.size();
    }

    /**
     * Returns this so calls can be chained; holders that already exist keep their width.
     */
    public BottomAdapter setItemWidth(int width) {
        this.itemWidth = width;
        return this;
    }

    /**
     * Redraws one row in place without a RecyclerView notify. A null holder means the row is not
     * laid out, so it is skipped and will render when it next binds.
     */
    public void renderAt(ItemViewHolder itemHolder, int pos) {
        if (pos < 0 || itemHolder == null) {
            return;
        }
        renderEntry(itemHolder, entries.get(pos));
    }

    /**
     * Resets every view to its default first, because holders are reused across entry types. Only
     * the first matching type branch runs, so an entry that is an instance of several of these
     * types is drawn by the earliest one.
     */
    private void renderEntry(ItemViewHolder holder, BottomEntry entry) {
        holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        holder.childWrapper.setVisibility(View.VISIBLE);
        holder.picassoImage.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.GONE);
        holder.checkImage.setVisibility(entry.isSelected ? View.VISIBLE : View.INVISIBLE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.vipTag.setTriangleBackgroundColor(TagColors.parseColor("FF"));
        if (entry.isVip) {
            holder.vipTag.setVisibility(View.VISIBLE);
        } else {
            holder.vipTag.setVisibility(View.GONE);
        }
        if (entry instanceof BottomTabItem) {
            BottomTabItem tabItem = (BottomTabItem) entry;
            // Tab rows hide the check mark even when selected; they show selection through
            // frameParent's selected state and the label color instead.
            holder.checkImage.setVisibility(View.GONE);
            holder.frameImage.setImageDrawable(tabItem.icon);
            holder.frameParent.setSelected(entry.isSelected);
            holder.nameText.setVisibility(View.VISIBLE);
            // Follows the tab item's own selected field, not isSelected.
            holder.subTypeCount.setVisibility(tabItem.selected ? View.VISIBLE : View.GONE);
            String text = tabItem.text.toString();
            // When FrameItem reports the high flag on the icon resource, the label is cut down
            // with shortenText.
            if (FrameItem.hasHighFlag(tabItem.iconRes)) {
                text = shortenText(text);
            }
            holder.nameText.setText(text);
            setTextColorByState(holder.nameText, entry.isSelected);
        } else if (entry instanceof ColorPattern) {
            // Pattern rows show only the drawable, used as the row background.
            holder.childWrapper.setVisibility(View.GONE);
            holder.itemLayout.setBackground(((ColorPattern) entry).getDrawable());
        } else if (entry instanceof ColorPickerItem) {
            ColorPickerItem colorItem = (ColorPickerItem) entry;
            holder.childWrapper.setVisibility(View.GONE);
            // The row background is the color itself; the reset at the top restores transparency
            // for other rows.
            holder.itemLayout.setBackgroundColor(colorItem.color);
            holder.nameText.setText(String.valueOf(colorItem.color));
            applyTint(colorItem, colorItem.color, holder, 200);
        } else if (entry instanceof TextureItem) {
            TextureItem stampItem = (TextureItem) entry;
            holder.picassoImage.setVisibility(View.VISIBLE);
            holder.childWrapper.setVisibility(View.GONE);
            holder.nameText.setText(stampItem.key);
            // Loads the texture resource in RGB_565, scaled to fit the image view.
            ImageLoader.with(holder.picassoImage.getContext()).load(stampItem.resId).config(Bitmap.Config.RGB_565).fit().into(holder.picassoImage);
        } else if (entry instanceof SceneItem) {
            SceneItem store = (SceneItem) entry;
            holder.picassoImage.setVisibility(View.VISIBLE);
            holder.childWrapper.setVisibility(View.GONE);
            holder.nameText.setText(store.text);
            // SceneItem paths are plain file paths, so the file scheme is prepended for the
            // loader. RGB_565 halves memory per pixel compared with ARGB_8888.
            ImageRequest request = ImageLoader.with(holder.picassoImage.getContext()).load("file://" + store.path).config(Bitmap.Config.RGB_565);
            // PickerStore rows load at their decoded size; every other scene row is scaled to fit
            // the view.
            if (!(entry instanceof PickerStore)) {
                request.fit();
            }
            // On a load failure the entry is removed from the shared list and every row rebinds,
            // so an image that fails to load drops out of the panel.
            request.into(holder.picassoImage, new ImageLoadCallback() {
                @Override
                public void onError() {
                    entries.remove(entry);
                    notifyDataSetChanged();
                }

                @Override
                public void onSuccess() {

                }
            });

            // Only a selected photo item shows its delete button, with the UiUtils animation; the
            // reset above hides it on all other rows.
            if (PickerStore.isPhotoItem(entry) && ((FilePickerItem) entry).selected) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                UiUtils.startAnimation(holder.deleteButton);
            }
        }
    }

    /**
     * Keeps at most the first 9 characters and drops '-', '(' and ')' among them: "AB-(12)CDEFG"
     * takes "AB-(12)CD" and returns "AB12CD".
     */
    public static String shortenText(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 9 && i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '-':
                case '(':
                case ')':
                    break;
                default:
                    result.append(ch);
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Tints the check mark dark gray only when the entry is selected and ColorUtils does not judge
     * the color dark at this alpha, so the mark stands out on light colors.
     */
    private void applyTint(PickerItem item, int color, ItemViewHolder holder, int alpha) {
        if (!item.isSelected) {
            return;
        }
        if (ColorUtils.isDark(color, alpha)) {
            return;
        }
        holder.checkImage.setColorFilter(Color.DKGRAY);
    }

    /**
     * Reads the old index before markSelected clears it; reading it afterwards would return the
     * new position. With the old selection at 2 and currentPosition 5, rows 2 and 5 redraw, and an
     * old index of -1 redraws nothing.
     */
    public static void updateSelection(RecyclerView recyclerView, BottomAdapter adapter, List<? extends BottomEntry> entries, int currentPosition) {
        int oldPosition;
        oldPosition = findSelectedIndex(entries);
        markSelected(entries, currentPosition);
        renderPosition(recyclerView, adapter, oldPosition);
        renderPosition(recyclerView, adapter, currentPosition);
    }

    /**
     * Returns the first index whose isSelected is true, or -1 when the list is null or nothing is
     * selected.
     */
    private static int findSelectedIndex(List<? extends BottomEntry> entries) {
        if (entries == null) {
            return -1;
        }

        int index = 0;
        for (BottomEntry entry : entries) {
            if (entry.isSelected) {
                return index;
            }
            index += 1;
        }

        return -1;
    }

    /**
     * Positions that are not laid out give a null holder, which renderAt ignores along with
     * negative positions. Always returns true.
     */
    static boolean renderPosition(RecyclerView recyclerView, BottomAdapter adapter, int position) {
        RecyclerView.ViewHolder viewholder = recyclerView.findViewHolderForAdapterPosition(position);
        adapter.renderAt((BottomAdapter.ItemViewHolder) viewholder, position);
        return true;
    }

    /**
     * Clears every flag first, so an out-of-range index leaves nothing selected.
     */
    static void markSelected(List<? extends BottomEntry> entries, int selectedIndex) {
        if (entries == null) {
            return;
        }
        for (BottomEntry entry : entries) {
            entry.isSelected = false;
        }
        if (selectedIndex < 0 || selectedIndex >= entries.size()) {
            return;
        }
        entries.get(selectedIndex).isSelected = true;
    }

    public static void setTextColorByState(TextView textView, boolean selected) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(selected ? Color.BLACK : Color.GRAY);
    }

    /**
     * A non-static inner class, so it reads the adapter's entries, flags, itemWidth, selectedIndex
     * and event subjects directly.
     */
    public class ItemViewHolder extends BaseViewHolder<BottomEntry> {
        private RelativeLayout itemLayout;
        private View frameParent;
        private ImageView frameImage;
        private ImageView checkImage;
        private ImageView picassoImage;
        private View childWrapper;
        private View subTypeCount;
        private TextView nameText;
        private View rippleTarget;
        private ImageView deleteButton;
        private TriangleLabelView vipTag;


        private ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemRl);
            childWrapper = itemView.findViewById(R.id.child_wrapper);
            frameImage = itemView.findViewById(R.id.bottom_frame);
            frameParent = itemView.findViewById(R.id.frame_parent);
            checkImage = itemView.findViewById(R.id.lib_image_picker_check);
            picassoImage = itemView.findViewById(R.id.picasso_image);
            subTypeCount = itemView.findViewById(R.id.frame_picker_item_sub_type_count_count);
            nameText = itemView.findViewById(R.id.name);
            rippleTarget = itemView.findViewById(R.id.ripple_target);
            deleteButton = itemView.findViewById(R.id.cs_del);
            vipTag = itemView.findViewById(R.id.vip_tag);

            vipTag.setTag(R.id.track_ignore_tag, true);
            rippleTarget.setTag(R.id.track_ignore_tag, true);
            picassoImage.setTag(R.id.track_ignore_tag, true);
            frameImage.setTag(R.id.track_ignore_tag, true);

            itemLayout.setOnClickListener(v -> onItemClick(itemView, v));
            itemLayout.setOnLongClickListener(v -> onItemLongClick(itemView, v));

            // The width is set only here, at creation, so a later setItemWidth affects only new
            // holders.
            ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
            if (params != null && itemWidth > 0) {
                params.width = itemWidth;
            }
            deleteButton.setOnClickListener(v -> onDeleteClick(itemView, v));
        }

        private void onItemClick(View itemView, View view) {
            // A click on an already-selected photo item goes to the refresh stream with its
            // selected field cleared, instead of emitting a normal select.
            if (PickerStore.isPhotoItem(getItem()) && ((FilePickerItem) getItem()).selected) {
                deleteSubject.emit(buildItem(itemView).setSelected(false));
            } else {
                clickSubject.emit(buildItem(itemView));
            }
        }

        private boolean onItemLongClick(View itemView, View v) {
            // setSelected(true) writes into the entry itself; returning true consumes the long
            // click so no plain click follows.
            deleteSubject.emit(buildItem(itemView).setSelected(true));
            return true;
        }

        private void onDeleteClick(View itemView, View v) {
            longClickSubject.emit(buildItem(itemView));
        }

        private BottomItem buildItem(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // changed. The adapter's list goes out by reference, so receivers can edit its data.
            return new BottomItem(view, entries, getAdapterPosition(), getItem(), selectedIndex);
        }

        @Override
        public void bind(int position, BottomEntry item) {
            super.bind(position, item);
            renderEntry(this, item);
            if ((flags & 1) == 0) {
                return;
            }
            // Bit 2 set loads bottom_item_left; clear loads bottom_item_right.
            boolean animRight = (flags & 2) != 0;
            Animation anim = UiUtils.loadAnimationWithDuration(getContext(), animRight ? R.anim.bottom_item_left : R.anim.bottom_item_right);
            // Clears any running animation so the new one starts from its beginning.
            itemLayout.clearAnimation();
            itemLayout.startAnimation(anim);
        }
    }
}
