/*
 * Concrete binding that tracks pending work in a bit mask: 0x1 for text, 0x2 for the click
 * listener, 0x8 for a full bind. Setters OR in their bit and request a rebind. executeBindings
 * takes and clears the mask under the lock, then updates only the views whose bits are set.
 */
package com.privetra.fui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.privetra.fui.R;

public class SettingDemoBindingImpl extends SettingDemoBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final ScrollView rootScroll;
    // 部分绑定标记，0为全绑定
    private long mDirtyFlags = -1L;

    public SettingDemoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects 4 views into an array that the private constructor casts: 0 root
        // scroll view, 1 nameText, 3 textDemo, 2 videoDemo.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SettingDemoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
        );
        this.rootScroll = (ScrollView) bindings[0];
        this.rootScroll.setTag(null);
        this.nameText.setTag(null);
        this.textDemo.setTag(null);
        this.videoDemo.setTag(null);
        setRootTag(root);
        markAllDirty();
    }

    // 标记全部绑定需要刷新
    public void markAllDirty() {
        synchronized (this) {
            // Overwrites rather than ORs, so earlier bits are replaced by 0x8, which alone passes
            // every check in executeBindings.
            mDirtyFlags = 0x00000008L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setText(String Text) {
        this.text = Text;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setClickListener(View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing under one lock means a concurrent setter's bit lands either in
            // this pass or the next.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String Text = this.text;
        View.OnClickListener ClickListener = this.clickListener;
        long dirtyCombo;

        // 0xaL = 0x8L | 0x2L
        dirtyCombo = dirtyFlags & 0xaL;
        // After setClickListener alone the mask is 0x2, so only this block runs and the text is
        // not reapplied.
        if (dirtyCombo != 0) {
            this.nameText.setOnClickListener(ClickListener);
        }
        dirtyCombo = dirtyFlags & 0x9L;
        if (dirtyCombo != 0) {
            TextViewBindingAdapter.setText(this.nameText, Text);
        }
        // The demo labels come from fixed string resources, so only a full bind sets them.
        dirtyCombo = dirtyFlags & 0x8L;
        if (dirtyCombo != 0) {
            this.textDemo.setText(R.string.setting_demo_text);
            this.videoDemo.setText(R.string.setting_demo_video);
        }
    }
}
