/*
 * Connects a PMListAdapter.MyViewHolder to its row layout: the constructor looks up five child
 * views by id and stores each one in the matching holder field, and unbind drops those references
 * again. The binding keeps the holder as its target until unbind runs, and unbind works only once.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class PMListAdapter$MyViewHolder_ViewBinding implements Unbinder {

    private PMListAdapter.MyViewHolder target;

    public PMListAdapter$MyViewHolder_ViewBinding(PMListAdapter.MyViewHolder target, View view) {
        this.target = target;

        // Each lookup throws, naming the field in its message, when the id is absent from the row
        // or the view is not of the requested class; note that unRead is read from the
        // n_unread_dot id.
        target.avatar = Utils.findRequiredViewAsType(view, R.id.avatar, "field 'avatar'", ImageView.class);
        target.time = Utils.findRequiredViewAsType(view, R.id.time, "field 'time'", TextView.class);
        target.content = Utils.findRequiredViewAsType(view, R.id.content, "field 'content'", TextView.class);
        target.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        target.unRead = Utils.findRequiredViewAsType(view, R.id.n_unread_dot, "field 'unRead'", TextView.class);
    }

    @Override
    public void unbind() {
        PMListAdapter.MyViewHolder target = this.target;
        // Clearing the target before nulling the fields makes a second unbind find null and throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.time = null;
        target.content = null;
        target.name = null;
        target.unRead = null;
    }
}
