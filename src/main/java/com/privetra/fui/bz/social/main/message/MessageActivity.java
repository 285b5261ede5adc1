package com.privetra.fui.bz.social.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privetra.fui.base.TrackedActivity;

/** Hosts MessageFragment: notifications and private messages of the logged-in user. */
public class MessageActivity extends TrackedActivity {
    private MessageFragment fragment = new MessageFragment();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof MessageFragment) {
            fragment = (MessageFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment.interceptsBack()) return;
        super.onBackPressed();
    }
}
