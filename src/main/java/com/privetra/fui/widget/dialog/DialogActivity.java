/*
 * Shows a dialog layout and has DialogViews fill the container according to the type passed in the
 * launching intent, falling back to 1000. Back and close report RESULT_CANCELED, and submit
 * reports RESULT_OK, adding the text under "dia_input" when it is non-empty. Every exit goes
 * through finishAfterTransition, so the shared-element return transition plays before the activity
 * closes.
 */
package com.privetra.fui.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.net.dialog.DialogViews;

/**
 * 对话框页面
 */
public class DialogActivity extends TrackedActivity implements DialogViews.DialogActions {

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentView(R.layout.dialog_pay);

        int type = getIntent().getIntExtra("dialog_type_key", 1000);
        DialogViews.bindDialog(this, this, findViewById(R.id.dialog_container), type);
    }

    @Override
    public void onBackPressed() {
        super.handleBack(true);
        finishCancelled();
    }

    @Override
    public void onClose() {
        finishCancelled();
    }

    @Override
    public void onSubmit(String input) {
        // The launching intent is reused as the result data, so the caller gets back its own
        // extras plus any input.
        Intent intent = getIntent();
        if (!TextUtils.isEmpty(input))
            intent.putExtra("dia_input", input);
        setResult(RESULT_OK, intent);
        finishWithTransition();
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED, getIntent());
        finishWithTransition();
    }

    private void finishWithTransition() {
        finishAfterTransition();
    }
}
