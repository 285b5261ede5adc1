/*
 * Shows a ProfileFragment full-screen for a given user and tells the caller when that user's
 * relationship changed. Both start overloads pass the user as the serializable "user" extra with
 * request code 12200, unless the feature gate refuses. onCreate records the starting relationship
 * and registers with UserChangeReceiver until onDestroy, forwarding user changes to the fragment.
 * finish compares the fragment's current user with that recorded value to decide whether to set a
 * result.
 */
package com.privetra.fui.bz.social.main.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.bz.login.event.UserChangeReceiver;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.io.Serializable;

public class ProfileActivity extends TrackedActivity
        implements UserChangeReceiver.UserChangeListener {
    private ProfileFragment fragment = new ProfileFragment();

    /** 用户的原始关系 */
    private int originalRelationship = -1;

    /** from fragment */
    public static void start(Fragment fragment, UserEntity user) {
        if (!canOpen(fragment.getContext())) {
            return;
        }

        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 12200);
    }

    public static void start(Activity activity, UserEntity user) {
        if (!canOpen(activity)) {
            return;
        }

        Intent intent = new Intent(activity, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 12200);
    }

    /**
     * Both start overloads return silently, launching nothing, when PrefStore reports feature 121
     * blocked.
     */
    private static boolean canOpen(Context context) {
        return !PrefStore.isFeatureBlocked(context, 121);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserChangeReceiver.getInstance().addListener(this);

        Bundle bundle = getIntent().getExtras();
        readRelationship(bundle);
        // After recreation the fragment manager has already restored the fragment into
        // android.R.id.content, so it is reused instead of a second copy being added; the instance
        // made at field initialisation is dropped.
        if (savedInstanceState != null && getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof ProfileFragment) {
            fragment = (ProfileFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            return;
        }
        fragment.setArguments(bundle);
        try {
            getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, null)
                .disallowAddToBackStack()
                .commit();
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }

    private void readRelationship(Bundle extras) {
        if (extras == null) {
            return;
        }

        Serializable serializable = extras.getSerializable("user");
        if (serializable instanceof UserEntity) {
            originalRelationship = ((UserEntity) serializable).relationship;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserChangeReceiver.getInstance().removeListener(this);
    }

    @Override
    public void finish() {
        UserEntity user = fragment.getUser();
        // Example: opened with relationship 0 and finished at 1, the caller gets RESULT_OK with
        // the updated user; if it is still 0, no result is set here.
        if (user != null && user.relationship != originalRelationship) {
            // relationship changed.
            setResult(RESULT_OK, new Intent().putExtra("user", user));
        }
        super.finish();
    }

    @Override
    public void onUserChanged(UserEntity user, long propType) {
        // Updates are forwarded only while isAdded() on the fragment holds.
        if (fragment.isAdded()) {
            fragment.onUserUpdated(user, propType);
        }
    }
}
