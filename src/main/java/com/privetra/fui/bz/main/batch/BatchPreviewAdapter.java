/*
 * Shows a list of PickedImage items as a horizontal strip and keeps at most one item marked as
 * selected by clicks. A click clears the first other selected item, flips the clicked item's
 * isSelected flag, updates the check icons and pushes the clicked item to selectionSubject. The
 * displayFlags bits, set from outside through setCheckVisible and setSlideLeft, decide whether
 * bind plays a slide animation and in which direction. updateItem lets callers replace one item's
 * thumbnail and stored position after the list is set.
 */
package com.privetra.fui.bz.main.batch;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.widget.holder.BaseViewHolder;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class BatchPreviewAdapter extends RecyclerView.Adapter {

    /**
     * Emits the clicked item after its flag flips, whether it became selected or deselected;
     * subscribers see only clicks made after they subscribe.
     */
    private final PublishSubject<PickedImage> selectionSubject = PublishSubject.create();
    /**
     * Null until setItems is called; getItemCount treats null as an empty list.
     */
    private List<PickedImage> items;
    /**
     * Last holder drawn with a visible check, set by updateCheckState, so toggleSelection can hide
     * the previous item's check.
     */
    private ItemHolder selectedHolder;
    /**
     * Bit 0x1 turns on the bind animation and bit 0x2 picks the left animation over the right one.
     */
    private int displayFlags;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ItemHolder) viewHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unbindHolder((ItemHolder) holder);
    }

    public PublishSubject<PickedImage> getSelectionSubject() {
        return selectionSubject;
    }

    public void setItems(List<PickedImage> items) {
        // The caller's list object is kept as is, so later changes to it show up on the next bind.
        this.items = items;
        notifyDataSetChanged();
    }

    public ItemHolder createHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.batch_preview_item, viewGroup, false);
        return new ItemHolder(v);
    }

    public void unbindHolder(ItemHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindHolder(ItemHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    void setCheckVisible(boolean visible) {
        if (visible) {
            // Only bit 0x1 changes; for example flags 0x2 become 0x3 when set and stay 0x2 when
            // cleared.
            displayFlags |= 0x1;
        } else {
            displayFlags &= ~0x1;
        }
    }

    void setSlideLeft(boolean left) {
        if (left) {
            displayFlags |= 0x2;
        } else {
            displayFlags &= ~0x2;
        }
    }

    /**
     * Linear scan that returns the first item with isSelected set, or null when none is selected.
     */
    private PickedImage findSelected() {
        for (PickedImage ii : items) {
            if (ii.isSelected) {
                return ii;
            }
        }
        return null;
    }

    public int getItemRotation(int idx) {
        // Falls back to 34 for a null list or an index outside 0..size-1; for example size 3 with
        // idx 3 gives 34.
        if (items == null || idx < 0 || idx > items.size() - 1) {
            return 34;
        }
        return items.get(idx).position;
    }

    public class ItemHolder extends BaseViewHolder<PickedImage> {

        private View itemRoot;
        private View rippleTarget;
        private ImageView checkImage;
        private ImageView pictureImage;

        private ItemHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(UiUtils.makeColorWithAlpha(0));
            itemRoot = itemView.findViewById(R.id.batch_item_root);
            rippleTarget = itemView.findViewById(R.id.ripple_target);
            checkImage =
                    itemView.findViewById(R.id.preview_image_check);
            pictureImage = itemView.findViewById(R.id.picasso_image);
            // Clicks are taken on the inner root view, not on the whole item view.
            itemRoot.setOnClickListener(this::onItemClick);
            // excluded from tracking
            rippleTarget.setTag(R.id.track_ignore_tag, true);
            pictureImage.setTag(R.id.track_ignore_tag, true);
        }

        private void onItemClick(View view) {
            toggleSelection();
        }

        /**
         * The previous item is cleared first, so its check hides before the clicked item is
         * flipped. Clicking the selected item again deselects it, leaving nothing selected.
         */
        private void toggleSelection() {
            PickedImage ii = getItem();
            PickedImage prev = findSelected();
            if (prev != null && prev != ii) {
                prev.isSelected = false;
                // If selectedHolder is null, the view is not touched, but the flag is still
                // cleared.
                updateCheckState(selectedHolder, prev);
            }

            ii.isSelected = !ii.isSelected;
            updateCheckState(this, ii);
            selectionSubject.onNext(ii);
        }

        @Override
        public void bind(int position, PickedImage item) {
            super.bind(position, item);
            updateImage(this, item);
            updateCheckState(this, item);
            // With bit 0x1 clear, binding only sets the image and check and plays no animation.
            if ((displayFlags & 0x1) == 0) {
                return;
            }
            Animation a;
            int aid = ((displayFlags & 0x2) != 0) ?
                    R.anim.bottom_item_left : R.anim.bottom_item_right;
            a = UiUtils.loadAnimationWithDuration(getContext(), aid);
            // Stops any animation still running on a reused holder before the new one starts.
            itemRoot.clearAnimation();
            itemRoot.startAnimation(a);
        }
    }

    public void updateItem(ItemHolder holder, int position, Uri thumbUri, int itemRotation) {
        // Out-of-range positions are ignored. A null holder, meaning the item is not on screen,
        // still gets its data changed, and the next bind draws it.
        if (items == null || position < 0 || position > items.size() - 1) {
            return;
        }
        PickedImage ii = items.get(position);
        ii.position = itemRotation;
        ii.thumbUri = thumbUri;
        updateImage(holder, ii);
    }

    private void updateCheckState(ItemHolder h, PickedImage ii) {
        if (h == null) {
            return;
        }
        // Only a selected item claims selectedHolder. Deselecting leaves the field pointing at the
        // old holder.
        if (ii.isSelected) {
            selectedHolder = h;
        }
        h.checkImage.setVisibility(ii.isSelected ? View.VISIBLE : View.GONE);
    }

    private void updateImage(ItemHolder h, PickedImage ii) {
        if (h == null) {
            return;
        }
        // Items without a thumbUri show the loading drawable.
        if (ii != null && ii.thumbUri != null) {
            h.pictureImage.setImageURI(ii.thumbUri);
        } else {
            h.pictureImage.setImageResource(R.drawable.lib_gallery_image_loading);
        }
    }

}
