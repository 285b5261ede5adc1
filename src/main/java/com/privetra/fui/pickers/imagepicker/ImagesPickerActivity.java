/*
 * Shows the device's image paths in a drag-selectable grid and returns the chosen images to the
 * calling activity. onCreate reads the column count, selection limit and spacing from the
 * DragSelectRecyclerView and passes them to ImagesAdapter, which holds the selection and saves and
 * restores it through the instance-state bundle. Drag and count callbacks keep the selection and
 * the action bar title in step. The home item or the more_button menu item ends the activity with
 * the selected paths as URIs, while Back first clears any selection.
 */
package com.privetra.fui.pickers.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.privetra.fui.R;
import com.privetra.fui.utils.AppUtils;

import java.util.ArrayList;

public class ImagesPickerActivity extends AppCompatActivity implements PickerCallbacks.SelectionListener,
        ImagesAdapter.AdapterListener {
    private ImagesAdapter imagesAdapter;
    private DragSelectRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or requestFeature throws; the
        // overlay lets the grid draw beneath the translucent action bar set up below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.lib_imagepicker_main);

        recyclerView = (DragSelectRecyclerView) findViewById(R.id.list);

        int columnCount = recyclerView.getColumnCount();
        int maxSelectCount = recyclerView.getMaxSelectCount();

        imagesAdapter = new ImagesAdapter(this, this, columnCount
                , AppUtils.loadImagePaths(this, new ArrayList<String>())
                , maxSelectCount, recyclerView.getSpacing());

        imagesAdapter.setAdapterListener(this);
        // Restoring before setAdapter means the grid's first binding already shows the selection
        // kept across a rotation.
        imagesAdapter.restoreState(savedInstanceState);

        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        recyclerView.setAdapter(imagesAdapter);

        PickerItemAnimator pickerAnimator = new PickerItemAnimator(imagesAdapter);
        pickerAnimator.setAddDuration(100L);
        recyclerView.setItemAnimator(pickerAnimator);

        setupActionBar(getSupportActionBar());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        imagesAdapter.saveInstanceState(outState);
    }

    @Override
    public void onDragSelectStart(int start) {
        imagesAdapter.setSelected(start);
    }

    @Override
    public void onDragSelectEnd(int end) {
        recyclerView.setDragSelectActive(true, end);
    }

    @Override
    public void onSelectionCountChanged(int selectedCount, int totalCount) {
        // Example: with 3 images selected the title reads "3 Items"; at 0 it goes back to the
        // initial hint string.
        if (selectedCount > 0)
            getSupportActionBar().setTitle(String.format("%d Items", selectedCount));
        else
            getSupportActionBar().setTitle(R.string.lib_image_picker_initial_hint);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return finishWithSelection();
        } else if (item.getItemId() == R.id.more_button) {
            return finishWithSelection();
        } else
            return super.onOptionsItemSelected(item);
    }

    private boolean finishWithSelection() {
        if (imagesAdapter.getSelectedCount()>0) { // without a selection the activity finishes with no result
            // The first selected position's path becomes both the Intent's primary data and the
            // first ClipData item.
            Uri uri = Uri.parse(imagesAdapter.getImagePath(imagesAdapter.getSelectedPositions()[0]));

            Intent returnIntent = new Intent();
            ClipData clipData = ClipData.newUri(getContentResolver(), "drag list selected", uri);
            // The remaining selected positions are added after the first, which newUri already
            // holds.
            for (int i = 1; i < imagesAdapter.getSelectedPositions().length; i++) {
                Uri uriItem = Uri.parse(imagesAdapter.getImagePath(imagesAdapter.getSelectedPositions()[i]));
                clipData.addItem(new ClipData.Item(uriItem));
            }
            // Setting both the data and the ClipData lets callers that read only getData still get
            // one image, while callers that read the ClipData get them all.
            returnIntent.setData(uri);
            returnIntent.setClipData(clipData);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        // With no selection, setResult is never called, so the caller receives RESULT_CANCELED.
        finish();
        // Returning true marks the menu item as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (imagesAdapter.getSelectedCount() > 0) {
            // clear the selection instead of leaving
            imagesAdapter.clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化 ActionBar
     */
    private void setupActionBar(ActionBar actionBarSupport) {
        if (actionBarSupport != null) {
            actionBarSupport.setTitle(R.string.lib_image_picker_initial_hint);
            actionBarSupport.setDisplayHomeAsUpEnabled(false);
            // The color string has alpha cc, so the bar is translucent black over the grid.
            ColorDrawable bg = new ColorDrawable(Color.parseColor("#cc000000"));
            actionBarSupport.setBackgroundDrawable(bg);
            // The same drawable is used for the stacked bar so that both bars look alike.
            actionBarSupport.setStackedBackgroundDrawable(bg);
        }
    }

}
