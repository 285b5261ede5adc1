/*
 * Abstract data binding for a settings demo layout, holding the three bound text views and the two
 * variables, text and clickListener. The concrete binding implements the setters, storing the
 * value and scheduling a rebind.
 */
package com.privetra.fui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SettingDemoBinding extends ViewDataBinding {

    // views
    public final TextView nameText;
    public final TextView textDemo;
    public final TextView videoDemo;

    // variables
    protected String text;
    protected View.OnClickListener clickListener;

    protected SettingDemoBinding(Object bindingComponent, View root, int localFieldCount, TextView nameText, TextView textDemo, TextView videoDemo) {
        super(bindingComponent, root, localFieldCount);
        this.nameText = nameText;
        this.textDemo = textDemo;
        this.videoDemo = videoDemo;
    }

    public abstract void setText(String text);

    public abstract void setClickListener(View.OnClickListener clickListener);
}
