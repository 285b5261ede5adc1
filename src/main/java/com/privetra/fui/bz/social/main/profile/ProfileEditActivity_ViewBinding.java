/*
 * Binds ProfileEditActivity's three edit-screen views by id and clears them again. Each lookup
 * uses findRequiredViewAsType, which throws when the view is absent or of another type. unbind
 * nulls the fields and its own target, so a second call throws IllegalStateException.
 */
package com.privetra.fui.bz.social.main.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class ProfileEditActivity_ViewBinding implements Unbinder {
    public ProfileEditActivity_ViewBinding(ProfileEditActivity target, View source) {
        this.target = target;

        target.nickname = Utils.findRequiredViewAsType(source, R.id.pro_name, "field 'nickname'", EditText.class);
        target.describe = Utils.findRequiredViewAsType(source, R.id.pro_des, "field 'describe'", EditText.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'avatar'", ImageView.class);
    }

    @Override
    public void unbind() {
        ProfileEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields is what makes any repeated unbind call fail.
        this.target = null;

        target.nickname = null;
        target.describe = null;
        target.avatar = null;
    }

    private ProfileEditActivity target;
}
