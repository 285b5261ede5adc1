/*
 * Binds balance rows to list items and copies a row's ID to the clipboard on a long press.
 * setEntities swaps the whole list and redraws every item. bindItem stores each row's position in
 * its view tag, and the single long-click listener shared by all items reads that tag to find the
 * entity. Money is shown with a yuan sign through PriceFormatter, and avatars are loaded as
 * circles.
 */
package com.privetra.fui.pay.history;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.pay.PriceFormatter;
import com.privetra.fui.pay.history.widget.BaseRecyclerAdapter;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;

import java.util.List;

class BalanceHistoryAdapter extends BaseRecyclerAdapter implements View.OnLongClickListener {

    /**
     * Kept by reference as passed in; null means an empty list.
     */
    private List<BalanceEntity> entities;

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BalanceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return createBalanceHolder(parent, viewType);
    }

    void setEntities(List<BalanceEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    BalanceHistoryAdapter(Context context) {
        super(context);
    }

    public BalanceViewHolder createBalanceHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_history_item, parent, false);
        item.setOnLongClickListener(this);
        return new BalanceViewHolder(item);
    }

    public void bindItem(BalanceViewHolder holder, int position) {
        if (entities == null) {
            return;
        }
        BalanceEntity entity = entities.get(position);
        // The position tag is rewritten on every bind, so a recycled view points at the row it
        // currently shows.
        holder.itemView.setTag(position);
        holder.nameView.setText(entity.getName());
        holder.timeView.setText(entity.getTime());
        holder.stateView.setText(entity.getState());
        holder.moneyView.setText(String.format("￥%s", PriceFormatter.formatPrice(entity.money)));
        // The launcher icon serves as both placeholder and error image, so a missing or failed
        // avatar still shows a circle.
        ImageLoader.with(holder.avatarView.getContext())
                .load(entity.avatar)
                .placeholder(R.mipmap.ic_launcher_f)
                .error(R.mipmap.ic_launcher_f)
                .transform(new CircleShapeFilter())
                .into(holder.avatarView);
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    /**
     * Prefers transactionID and falls back to fuiID; if both are empty, nothing is copied. Returns
     * true in every case, so the long press is consumed. Demo rows always have a transactionID,
     * taken from their avatar hash.
     */
    @Override
    public boolean onLongClick(View v) {
        Object posTag = v.getTag();
        BalanceEntity entity = entities.get((Integer) posTag);
        String label = entity.transactionID;
        if (TextUtils.isEmpty(label)) {
            label = entity.fuiID;
        }
        if (TextUtils.isEmpty(label)) {
            return true;
        }
        ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(label);
        UiUtils.showMediumToast(String.format(v.getContext().getString(R.string.balance_copy_id), label));
        return true;
    }

    /**
     * Looks up the item's child views once per inflated layout, so binding only has to set text
     * and images.
     */
    class BalanceViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView timeView;
        private TextView stateView;
        private TextView moneyView;
        private View itemView;
        private ImageView avatarView;

        private BalanceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.balance_name);
            timeView = itemView.findViewById(R.id.balance_time);
            moneyView = itemView.findViewById(R.id.balance_money);
            stateView = itemView.findViewById(R.id.balance_state);
            avatarView = itemView.findViewById(R.id.balance_item_avatar);
        }
    }
}
