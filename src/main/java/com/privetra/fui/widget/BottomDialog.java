/*
 * Shows a full-width dialog anchored to the bottom of the screen, with an optional icon, title,
 * text and custom view, plus OK and cancel buttons. Builder gathers the settings; build passes it
 * to the constructor, which inflates the layout at once, fills the views and stores the new Dialog
 * back in the builder, so show only displays it. Button clicks and dismissal call back into the
 * listeners the builder holds. When the dialog is not cancelable, the cancel button is hidden and
 * OK turns into a disabled waiting hint instead of closing.
 */
package com.privetra.fui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.fui.R;

public class BottomDialog {

    protected final Builder builder;

    protected ImageView icon;
    protected TextView title;
    protected TextView content;
    protected FrameLayout customView;

    protected TextView cancelButton;
    protected TextView okButton;

    public final Builder getBuilder() {
        return this.builder;
    }

    protected BottomDialog(Builder builder) {
        this.builder = builder;
        // The dialog is built here from the builder's current values, so changing the builder
        // afterward does not alter this dialog.
        this.builder.dialog = createDialog(builder);
    }

    public void show() {
        if (builder != null && builder.dialog != null) {
            builder.dialog.show();
        }
    }

    private Dialog createDialog(final Builder builder) {
        Dialog dialog = new Dialog(builder.context, R.style.BottomDialogs);

        View view = LayoutInflater.from(builder.context).inflate(R.layout.lib_upgrade_bottom_dialog, null);

        icon = view.findViewById(R.id.bottomDialog_icon);
        title = view.findViewById(R.id.bottomDialog_title);
        content = view.findViewById(R.id.bottomDialog_content);
        customView = view.findViewById(R.id.bottomDialog_custom_view);
        cancelButton = view.findViewById(R.id.bottomDialog_cancel);
        okButton = view.findViewById(R.id.bottomDialog_ok);

        // The icon only becomes visible when one is given; the other fields, when null, keep
        // whatever the inflated layout shows.
        if (builder.icon != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(builder.icon);
        }

        if (builder.title != null) {
            title.setText(builder.title);
        }

        if (builder.content != null) {
            content.setText(builder.content);
        }

        if (builder.customView != null) {
            // A view can have only one parent, so it is detached first; this clears every child
            // from the former parent, not just this view.
            if (builder.customView.getParent() != null) {
                ((ViewGroup) builder.customView.getParent()).removeAllViews();
            }
            customView.addView(builder.customView);
            // setCustomView resets all four padding values to 0, so the custom view sits flush in
            // its frame.
            customView.setPadding(
                    builder.paddingLeft,
                    builder.paddingTop,
                    builder.paddingRight,
                    builder.paddingBottom);
        }

        if (builder.okText != null) {
            okButton.setText(builder.okText);
        }
        // OK is always visible, while cancel appears only when the dialog is cancelable.
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(view1 -> BottomDialog.this.onOkClick(builder, dialog, view1));


        if (builder.cancelText != null) {
            cancelButton.setText(builder.cancelText);
        }
        cancelButton.setVisibility(builder.cancelable ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(view1 -> BottomDialog.this.onCancelClick(builder, dialog, view1));

        dialog.setContentView(view);
        // Runs the builder's dismiss listener for every dismissal, whether it comes from a button,
        // the back key or a touch outside.
        dialog.setOnDismissListener(di -> BottomDialog.notifyDismiss(builder, di));
        // With false, the back key and outside touches no longer close the dialog.
        dialog.setCancelable(builder.cancelable);

        // Makes the window span the screen width, wrap its content height and sit at the bottom
        // edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    private void onOkClick(Builder builder, Dialog dialog, View view) {
        if (builder.okListener != null) {
            // The listener runs before any button or dialog change, so it still sees the button in
            // its enabled state.
            builder.okListener.onClick(this);
        }
        // A non-cancelable dialog stays open after OK: the button is disabled, grayed and shows a
        // waiting hint, and the early return skips dismissal.
        if (!builder.cancelable) {
            okButton.setEnabled(false);
            okButton.setTextColor(getBuilder().context.getResources().getColor(android.R.color.darker_gray));
            okButton.setText(R.string.upgrade_waiting_hint);
            return;
        }
        if (builder.dismissOnClick) {
            dialog.dismiss();
        }
    }

    private void onCancelClick(Builder builder, Dialog dialog, View view) {
        if (builder.cancelListener != null) {
            builder.cancelListener.onClick(this);
        }
        // dismissOnClick starts true in Builder, so both buttons close the dialog by default.
        if (builder.dismissOnClick) {
            dialog.dismiss();
        }
    }

    private static void notifyDismiss(Builder builder, DialogInterface di) {
        if (builder.dismissListener != null) {
            builder.dismissListener.onDismiss(di);
        }
    }

    public static class Builder {

        protected Context context;
        protected Dialog dialog;

        protected boolean cancelable;

        protected Drawable icon;
        protected CharSequence title;
        protected CharSequence content;
        protected View customView;
        protected CharSequence cancelText;
        protected CharSequence okText;

        protected int paddingLeft;
        protected int paddingTop;
        protected int paddingRight;
        protected int paddingBottom;

        protected OnBottomClickListener cancelListener;
        protected OnBottomClickListener okListener;
        protected OnDismissListener dismissListener;

        protected boolean dismissOnClick;

        public Builder(Context context) {
            this.context = context;
            // By default the dialog is cancelable, shows a cancel button, and both buttons dismiss
            // it on click.
            this.cancelable = true;
            this.dismissOnClick = true;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setOkText(int textRes) {
            setOkText(context.getString(textRes));
            return this;
        }

        public Builder setOkText(CharSequence text) {
            okText = text;
            return this;
        }

        public Builder setOkListener(OnBottomClickListener listener) {
            okListener = listener;
            return this;
        }

        public Builder setCancelText(int textRes) {
            setCancelText(context.getString(textRes));
            return this;
        }

        public Builder setCancelText(CharSequence text) {
            cancelText = text;
            return this;
        }

        public Builder setCancelListener(OnBottomClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * The flag is inverted: passing true makes the dialog non-cancelable and hides the cancel
         * button.
         */
        public Builder setNotCancelable(boolean notCancelable) {
            cancelable = !notCancelable;
            return this;
        }

        public Builder setCustomView(View view) {
            customView = view;
            paddingLeft = 0;
            paddingBottom = 0;
            paddingRight = 0;
            paddingTop = 0;
            return this;
        }

        public BottomDialog build() {
            return new BottomDialog(this);
        }

        /**
         * Builds and shows in one call, returning the dialog so the caller can keep a handle to
         * it.
         */
        public BottomDialog show() {
            BottomDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public interface OnBottomClickListener {

        void onClick(BottomDialog dialog);
    }

}
