/*
 * Builds the editor's bottom panel: a row of category buttons above a horizontal RecyclerView of
 * frame, background, colour and scene entries, and passes each pick on to a BottomPanelCallback.
 * setup stores that callback and loads the entry lists. Each show*Category method then flattens
 * several groups into one list and records where each group starts. CategoryClickListener scrolls
 * to a group's start, and ScrollListener highlights the button whose group is on screen. After the
 * first attach, three overlays (ProcessView, DragSquareView, SignaturePanel) are built once inside
 * the scroll parent and shown or hidden with alpha animations. Stamps live as image files in a
 * stamps directory, with data per index in PrefStore, and swaps and removals update both together.
 */
package com.privetra.fui.main.bottom;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.loader.TextureRegistry;
import com.privetra.fui.bundle.main.ValuePair;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.bz.callback.EditorController;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.main.frame.FrameTypeMatcher;
import com.privetra.fui.pickers.items.ColorPattern;
import com.privetra.fui.pickers.items.ColorPickerItem;
import com.privetra.fui.pickers.items.FilePickerItem;
import com.privetra.fui.pickers.items.PickerConfig;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.pickers.items.PickerStore;
import com.privetra.fui.pickers.items.Selectable;
import com.privetra.fui.pickers.items.SceneItem;
import com.privetra.fui.pickers.items.TextureItem;
import com.privetra.fui.photoedit.process.ProcessCallback;
import com.privetra.fui.photoedit.process.ProcessView;
import com.privetra.fui.bz.social.list.FastScrollLinearLayoutManager;
import com.privetra.fui.stamp.StampView;
import com.privetra.fui.bz.stamp.edit.StampSerializable;
import com.privetra.fui.business.welcome.WelcomeFlows;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.dragsquare.DragItemCallback;
import com.privetra.fui.widget.dragsquare.DragSquareView;
import com.privetra.fui.widget.dragsquare.StampIndexes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the editor, process and drag callbacks so the overlays can call back into the panel.
 * Most of those calls are passed to the listener, with a fixed fallback value when no listener is
 * set.
 */
public class BottomPanelView extends LinearLayout implements EditorController,
        ProcessCallback, DragItemCallback {
    /**
     * The three overlays stay null until initChildViews runs from the post made in
     * onAttachedToWindow.
     */
    private SignaturePanel scrollStampView;
    private DragSquareView dragSquareView;
    private ProcessView processView;

    /**
     * Holds the second-level category buttons. Its tag
     * bottom_panel_second_category_selected_item_index stores the index of the selected button.
     */
    private LinearLayout secondCategoryLayout;

    /**
     * Frame groups filled by loadFrameLists. Five come from menu resources and lvlinFrames comes
     * from thumbnail files.
     */
    private List<BottomEntry> jianyueFrames;
    private List<BottomEntry> juanzhouFrames;
    private List<BottomEntry> qitaFrames;
    private List<BottomEntry> shimuFrames;
    private List<BottomEntry> wukuangFrames;
    private List<BottomEntry> lvlinFrames;

    /**
     * Background groups filled in setup from TextureRegistry. Until setup runs they are null, and
     * a button for a null group adds no entries.
     */
    private List<BottomEntry> pureColorBackgrounds;
    private List<BottomEntry> shaderBackgrounds;
    private List<BottomEntry> pureColorBackgroundsAlt;
    private List<BottomEntry> textureBackgrounds;
    private List<BottomEntry> sceneBackgrounds;

    /**
     * Set in setup. Most methods check it for null before use and return a default value when it
     * is missing.
     */
    private BottomPanelCallback listener;

    private RecyclerView recyclerView;
    private BottomAdapter adapter;

    /**
     * Pixel width of one list cell, used to turn widths into cell counts. For example, a 1080 px
     * panel with 120 px cells holds 9 cells.
     */
    private final int cellWidth = (int) getContext()
            .getResources()
            .getDimension(R.dimen.main_bottom_cell_width);
    /**
     * True from the start of a PickerConfig.loadAsync call until onPickerConfigResult runs. While
     * it is true, handlePickerConfig declines the event and the other handlers get a turn.
     */
    private boolean busy;
    /**
     * The list type last passed to applyScrollPosition. refreshBackground reuses it to find the
     * stored selection again.
     */
    private int lastPosition = 1;
    /**
     * Only stored and returned here, through the getter and setter.
     */
    private int currentHeight;

    /**
     * Zero width with weight 1, so every category button gets an equal share of the row. One
     * instance is shared by all buttons.
     */
    private final LayoutParams weightParams = new LayoutParams(
            0, LayoutParams.MATCH_PARENT, 1.0f);
    /**
     * A single listener shared by every grouped button. Its tagPosition tracks which group is
     * highlighted.
     */
    private final CategoryClickListener categoryClickListener = new CategoryClickListener();
    private final ScrollListener scrollListener = new ScrollListener();

    public BottomPanelView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the panel layout, wires the horizontal RecyclerView to a BottomAdapter, and routes
     * the adapter's select, remove and refresh streams to the matching on*Event handlers.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_panel, this, true);
        setOrientation(LinearLayout.VERTICAL);

        secondCategoryLayout = findViewById(R.id.second_category);

        recyclerView = findViewById(R.id.hlvCustomList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new BottomAdapter();
        recyclerView.setAdapter(adapter);
        // Subscribed once with the adapter, so a re-attached panel does not handle each event twice.
        adapter.selectEvents().doOnNext(
                this::onSelectEvent
        ).subscribe();
        adapter.removeEvents().doOnNext(
                this::onRemoveEvent
        ).subscribe();
        adapter.refreshEvents().doOnNext(
                this::onRefreshEvent
        ).subscribe();
    }

    private final LinearLayoutManager scrollManager = new FastScrollLinearLayoutManager(
            getContext(), HORIZONTAL, false);

    /**
     * Creates the overlays in a fixed order. The drag square must exist before loadStampsFromDir,
     * because the stamp insertion and ensureDefaultStamp write into the dragSquareView field.
     */
    private void initChildViews() {
        ViewGroup scrollRoot = findViewById(R.id.horizon_scroll_list_parent);

        // These full-size bottom-aligned params are used only by the ProcessView. The other two
        // creators build their own params from the parent's measured size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        processView = createProcessView(scrollRoot, params);

        dragSquareView = createDragSquareView(scrollRoot, params);
        loadStampsFromDir(dragSquareView);

        scrollStampView = createScrollStampView(scrollRoot, params);
    }

    private ProcessView createProcessView(ViewGroup parent, FrameLayout.LayoutParams params) {
        ProcessView view = new ProcessView(parent.getContext());
        view.setVisibility(GONE);
        view.setCallback(this);
        parent.addView(view, params);
        return view;
    }

    private DragSquareView createDragSquareView(ViewGroup parent, FrameLayout.LayoutParams params) {
        DragSquareView view = new DragSquareView(parent.getContext());
        view.setBackgroundColor(parent.getResources().getColor(R.color.white_3));
        view.setVisibility(GONE);
        view.setDragItemCallback(this);
        // The drag square is a square with side equal to the parent height. It sits at the bottom,
        // on the start side.
        params = new FrameLayout.LayoutParams(
                parent.getHeight(), parent.getHeight());
        params.gravity = Gravity.BOTTOM;
        parent.addView(view, params);
        return view;
    }

    private SignaturePanel createScrollStampView(ViewGroup parent, FrameLayout.LayoutParams params) {
        SignaturePanel view = new SignaturePanel(parent.getContext());
        view.setCallback(this);
        view.setProcessCallback(this);

        // The SignaturePanel fills the rest of the row to the right of the square. For example, a
        // 1080x200 parent gives a 200x200 square and an 880x200 panel aligned bottom|end.
        int height = parent.getHeight();
        int width = parent.getWidth() - height;
        view.setStickerPositions();

        params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        parent.addView(view, params);
        return view;
    }

    /**
     * Resets the process overlay. Before the overlays exist this does nothing.
     */
    public void stopProcess() {
        if (processView == null) {
            return;
        }
        processView.reset();
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    /**
     * Only the four top-level category views are touched. The view equal to clickedView becomes
     * selected and bold with the selected text colour, and the rest are reset. A view outside the
     * four leaves all of them unselected.
     */
    public void setAllButtonGreyColor(View clickedView) {
        for (int id : new int[]{
                R.id.category_1,
                R.id.category_2,
                R.id.category_3,
                R.id.category_4
        }) {
            TextView _view = findViewById(id);
            _view.setSelected(_view == clickedView);
            _view.setTypeface(null, _view == clickedView ? Typeface.BOLD : Typeface.NORMAL);
            BottomAdapter.setTextColorByState(_view, _view == clickedView);
        }
    }

    /**
     * Records the child index of clickedView as a tag on the button row. If the view is not a
     * child of the row, the earlier tag stays.
     */
    private void setSelectedItemIndexToParent(View clickedView) {
        if (secondCategoryLayout == null) {
            return;
        }
        for (int i = 0; i < secondCategoryLayout.getChildCount(); i++) {
            View view = secondCategoryLayout.getChildAt(i);
            if (view != clickedView) {
                continue;
            }
            secondCategoryLayout.setTag(R.id.bottom_panel_second_category_selected_item_index, i);
            break;
        }
    }

    /**
     * Builds four action buttons that have no list groups behind them. Passing null positions
     * turns off the scroll-driven highlighting, and the list shows pureColorBackgrounds under type
     * 4.
     */
    public void showOthersCategory() {
        resetPanels();
        secondCategoryLayout.removeAllViews();
        addCategoryButton(R.string.main_bottom_second_category_others_frame,
                this::onOthersFrameClick, weightParams);
        addCategoryButton(R.string.main_bottom_second_category_others_label,
                this::onOthersLabelClick, weightParams);
        addCategoryButton(R.string.main_bottom_second_category_others_edit,
                this::onOthersEditClick, weightParams);
        addCategoryButton(R.string.main_bottom_second_category_others_stamp,
                this::onOthersStampClick, weightParams);
        scrollListener.setSelectedPositions(null);
        setSecondItemsColorByIndex(4);
        // by default set first button selected
        selectFirstCategory();
    }

    /**
     * Tapping an already selected button does nothing. The frame tab keeps list type 4.
     */
    private void onOthersFrameClick(View view) {
        if (view.isSelected()) {
            return;
        }
        setSelectedItemIndexToParent(view);
        selectCategoryView(view);
        setSecondItemsColorByIndex(4);
    }

    /**
     * The listener is told about the label tap before the list switches to type 32.
     */
    private void onOthersLabelClick(View view) {
        if (view.isSelected()) {
            return;
        }
        if (listener != null) {
            listener.onLabelClicked(view);
        }
        setSelectedItemIndexToParent(view);
        selectCategoryView(view);
        setSecondItemsColorByIndex(32);
    }

    /**
     * Fades in the process overlay and hides the drag square and stamp panel once the fade ends.
     * Unlike selectCategoryView, it does not call hidePanels first.
     */
    private void onOthersEditClick(View view) {
        if (view.isSelected()) {
            return;
        }
        setSelectedItemIndexToParent(view);
        setSecondItemsColor(view);
        showView(processView, this::restoreDragViews);
    }

    private void restoreDragViews() {
        hideView(dragSquareView);
        hideView(scrollStampView);
    }

    /**
     * Sizes the overlays before they fade in. The drag square's fade-in ends by hiding the process
     * overlay, and the stamp panel fades in at the same time.
     */
    private void onOthersStampClick(View view) {
        if (view.isSelected()) {
            return;
        }
        setSecondItemsColor(view);
        layoutOverlays();
        showView(dragSquareView, this::restoreProcessView);
        show(scrollStampView);
    }

    private void restoreProcessView() {
        hideView(processView);
    }

    /**
     * Returns early until both overlays and their layout params exist.
     */
    private void layoutOverlays() {
        if (dragSquareView == null || scrollStampView == null) {
            return;
        }
        ViewGroup.LayoutParams dragSquareParams = dragSquareView.getLayoutParams();
        ViewGroup.LayoutParams scrollParams = scrollStampView.getLayoutParams();
        if (dragSquareParams == null || scrollParams == null) {
            return;
        }
        ViewGroup scrollRoot = findViewById(R.id.horizon_scroll_list_parent);
        if (scrollRoot == null) {
            return;
        }

        int width = scrollRoot.getWidth();
        int height = scrollRoot.getHeight();

        // Runs before the early return, so sticker positions follow the current parent size on
        // every call, even after the views have been sized.
        scrollStampView.layoutStickers(width, height);
        if (dragSquareParams.width > 0 && scrollParams.width > 0) {
            return; // already initialized
        }

        // Reached only while either overlay still has a non-positive width. It applies the same
        // square-plus-remainder split that the creators use.
        dragSquareParams.height = height;
        dragSquareParams.width = height;
        dragSquareView.setLayoutParams(dragSquareParams);

        scrollParams.height = height;
        scrollParams.width = width - height;
        scrollStampView.setLayoutParams(scrollParams);
    }

    /**
     * Shows pureColorBackgrounds, using index as the list type for the stored selection.
     */
    private void setSecondItemsColorByIndex(int index) {
        refreshList(pureColorBackgrounds, index);
    }

    /**
     * Joins the six frame groups into one list and records where each group starts. For example,
     * 10 jianyue and 8 shimu entries give positions starting 0, 10, 18.
     */
    public void showFrameCategory() {
        resetPanels();
        secondCategoryLayout.removeAllViews();
        ArrayList<BottomEntry> items = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        // Starts the scroll highlighting at the first button before the positions change.
        categoryClickListener.setTagPosition(0);
        addCategoryButtonTo(items, jianyueFrames, positions,
                R.string.main_bottom_second_category_frame_jianyue,
                categoryClickListener, weightParams);
        addCategoryButtonTo(items, shimuFrames, positions,
                R.string.main_bottom_second_category_frame_shimu,
                categoryClickListener, weightParams);
        addCategoryButtonTo(items, wukuangFrames, positions,
                R.string.main_bottom_second_category_frame_wukuang,
                categoryClickListener, weightParams);
        addCategoryButtonTo(items, juanzhouFrames, positions,
                R.string.main_bottom_second_category_frame_juanzhou,
                categoryClickListener, weightParams);
        addCategoryButtonTo(items, lvlinFrames, positions,
                R.string.main_bottom_second_category_frame_lvlin,
                categoryClickListener, weightParams);
        addCategoryButtonTo(items, qitaFrames, positions,
                R.string.main_bottom_second_category_frame_qita,
                categoryClickListener, weightParams);
        // Frame entries are BottomTabItem, so their sale type comes from resolveBundleId rather
        // than pickerToType.
        applyPurchaseState(items, true);
        scrollListener.setSelectedPositions(positions);
        // by default set first button selected
        selectFirstCategory();
        refreshList(items, 1);
    }

    /**
     * Sets each entry's isVip flag from ProductManager.isTypeOnSale. rawIndex true casts each
     * entry to BottomTabItem, so it suits only frame lists.
     */
    private void applyPurchaseState(ArrayList<BottomEntry> entries, boolean rawIndex) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        ProductManager pm = ProductManager.getInstance();
        for (BottomEntry item : entries) {
            int type = rawIndex ? resolveBundleId(item) : pickerToType(item);
            item.isVip = pm.isTypeOnSale(type);
        }
    }

    /**
     * Passes the value to adapter.setItemWidth and returns this for chaining. Before the adapter
     * exists it only returns this.
     */
    public BottomPanelView scrollToCategory(int position) {
        if (adapter == null) {
            return this;
        }
        adapter.setItemWidth(position);
        return this;
    }

    /**
     * degree picks both the group set and the list type. 1 is ignored, 2 shows four groups, 8
     * shows two groups plus a matte button, and any other value throws.
     */
    public void showBackgroundCategory(int degree) {
        if (degree == 1) {
            return;
        }
        resetPanels();
        secondCategoryLayout.removeAllViews();
        ArrayList<BottomEntry> items = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        categoryClickListener.setTagPosition(0);
        if (degree == 2) {
            addCategoryButtonTo(items, pureColorBackgrounds, positions,
                    R.string.main_bottom_second_category_bg_pure_color,
                    categoryClickListener, weightParams);
            addCategoryButtonTo(items, shaderBackgrounds, positions,
                    R.string.shader_toggle,
                    categoryClickListener, weightParams);
            addCategoryButtonTo(items, textureBackgrounds, positions,
                    R.string.main_bottom_second_category_bg_texture,
                    categoryClickListener, weightParams);
            addCategoryButtonTo(items, sceneBackgrounds, positions,
                    R.string.main_bottom_second_category_bg_scene,
                    categoryClickListener, weightParams);
        } else if (degree == 8) {
            addCategoryButtonTo(items, pureColorBackgroundsAlt, positions,
                    R.string.main_bottom_second_category_bg_pure_color,
                    categoryClickListener, weightParams);
            addCategoryButtonTo(items, textureBackgrounds, positions,
                    R.string.main_bottom_second_category_bg_texture,
                    categoryClickListener, weightParams);
            // The matte button has no group and no tag, so scroll highlighting covers only the two
            // groups before it.
            addMatteButton(weightParams);
        } else {
            throw new RuntimeException("Un-support parameter type:" + degree);
        }
        // Background entries take their sale type from pickerToType.
        applyPurchaseState(items, false);
        scrollListener.setSelectedPositions(positions);
        // by default set first button selected
        selectFirstCategory();
        refreshList(items, degree);
    }

    /**
     * Moves the pattern to its next state, then finds it in the current entries by identity and
     * re-renders the selection there. For example, the third entry gives position 2. If the
     * pattern is absent, the position equals the list size.
     */
    private ColorPattern selectFrame(ColorPattern pattern) {
        pattern.next();
        List<BottomEntry> items = adapter.getEntries();
        if (AppUtils.isListEmpty(items)) {
            return pattern;
        }
        int position = 0;
        for (BottomEntry _item : items) {
            if (_item == pattern) {
                break;
            }
            position += 1;
        }
        updateList(items, position);
        return pattern;
    }

    /**
     * Reads the last saved colour as JSON. An empty value returns null. A parse failure clears the
     * stored value, so later calls do not fail on it again, and also returns null.
     */
    public static Saving loadSaving(Context context) {
        try {
            String json = PrefStore.getLastSavedColor(context);
            if (TextUtils.isEmpty(json))
                return null;
            return JsonUtils.fromJson(json, Saving.class);
        } catch (Exception e) {
            PrefStore.setLastSavedColor(context, null);
        }
        return null;
    }

    /**
     * With a listener, asks it for the stored selected position of this type, scrolls there and
     * marks that entry before the adapter receives the list. Without one, only the entries are
     * set.
     */
    private void refreshList(List<BottomEntry> items, int type) {
        if (listener != null) {
            int position = listener.getSelectedPosition(type);
            applyScrollPosition(position, type);
            BottomAdapter.markSelected(items, position);
        }
        adapter.setEntries(items, type);
    }

    /**
     * Selected text is black and bold, unselected text is gray and normal. A null view is ignored.
     */
    public static void setTextStyle(TextView item, boolean toggle) {
        if (item == null) {
            return;
        }
        item.setTextColor(toggle ? Color.BLACK : Color.GRAY);
        item.setSelected(toggle);
        item.setTypeface(null, toggle ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * On an empty row, getChildAt returns null, so the styling does nothing and no index is
     * recorded.
     */
    private void selectFirstCategory() {
        if (secondCategoryLayout == null) {
            return;
        }
        TextView textView = (TextView) secondCategoryLayout.getChildAt(0);
        setTextStyle(textView, true);
        setSelectedItemIndexToParent(textView);
    }

    /**
     * Highlights the button at index by position. An index outside the row leaves every button
     * unselected. ScrollListener uses this form.
     */
    private void setSecondItemsColor(int index) {
        if (secondCategoryLayout == null) {
            return;
        }
        for (int i = 0; i < secondCategoryLayout.getChildCount(); i++) {
            TextView view = (TextView) secondCategoryLayout.getChildAt(i);
            setTextStyle(view, index == i);
        }
    }

    /**
     * Highlights by view identity, so only the tapped button becomes selected.
     */
    private void setSecondItemsColor(View clickedView) {
        if (secondCategoryLayout == null) {
            return;
        }
        for (int i = 0; i < secondCategoryLayout.getChildCount(); i++) {
            TextView _view = (TextView) secondCategoryLayout.getChildAt(i);
            setTextStyle(_view, _view == clickedView);
        }
    }

    /**
     * With no target list, addCategoryButtonTo stores the string resource id itself as the
     * button's tag.
     */
    private TextView addCategoryButton(int resId,
            View.OnClickListener listener, LayoutParams layoutParams) {
        return addCategoryButtonTo(null, null,
                null, resId, listener, layoutParams);
    }

    /**
     * The matte button gets a click handler but no position tag.
     */
    private TextView addMatteButton(LayoutParams layoutParams) {
        TextView view = addCategoryText(R.string.matte_toggle, layoutParams);
        if (view == null) {
            return null;
        }
        view.setOnClickListener(v -> onMatteClick((View) v));
        return view;
    }

    /**
     * Closes through the listener, whatever view was tapped.
     */
    private void onMatteClick(View view) {
        listener.onClose();
    }

    /**
     * Inflates a category button without a parent, so the given layoutParams apply when it is
     * added to the row.
     */
    private TextView addCategoryText(int resId, LayoutParams layoutParams) {
        if (secondCategoryLayout == null) {
            return null;
        }
        TextView view = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.activity_main_second_category_button_item, null);
        view.setText(resId);
        secondCategoryLayout.addView(view, layoutParams);
        return view;
    }

    /**
     * The tag is the group's start index in ret, taken before the group is appended. For example,
     * if ret holds 10 entries the tag is 10 and the group fills 10 onward. A null src adds
     * nothing, so the next button gets the same start index.
     */
    private TextView addCategoryButtonTo(List<BottomEntry> ret, List<? extends BottomEntry> src,
            List<Integer> positions, int resId,
            View.OnClickListener listener, LayoutParams layoutParams) {
        if (secondCategoryLayout == null) {
            return null;
        }
        TextView view = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.activity_main_second_category_button_item, null);
        // Without a target list, the resource id stands in as the tag value.
        int position = ret == null ? resId : ret.size();
        if (positions != null) {
            positions.add(position);
        }
        view.setTag(R.id.bottom_panel_second_category_tag, position);
        view.setText(resId);
        if (ret != null && src != null) {
            ret.addAll(src);
        }

        view.setOnClickListener(listener);

        secondCategoryLayout.addView(view, layoutParams);
        return view;
    }

    /**
     * Stores the listener and loads every entry list. The show*Category methods read these lists
     * later.
     */
    public void setup(FrameTypeMatcher matcher, final BottomPanelCallback listener) {
        this.listener = listener;
        loadFrameLists(matcher);

        pureColorBackgrounds = TextureRegistry.getInstance()
                .getSpectrumItems(getContext());
        shaderBackgrounds = TextureRegistry.getInstance()
                .getPayItems(getContext());
        pureColorBackgroundsAlt = TextureRegistry.getInstance()
                .getGradientItems(getContext());
        textureBackgrounds = TextureRegistry.getInstance()
                .getTextureItems(getContext());
        sceneBackgrounds = TextureRegistry.getInstance()
                .getCustomItems(getContext());
    }

    /**
     * Always returns false.
     */
    private boolean loadFrameLists(FrameTypeMatcher matcher) {
        jianyueFrames = UiUtils.loadBottomMenuItems(getContext(), matcher,
                R.menu.lib_framepicker_menu_sweet_jianyue);
        juanzhouFrames = UiUtils.loadBottomMenuItems(getContext(), matcher,
                R.menu.lib_framepicker_menu_sweet_juanzhou);
        qitaFrames = UiUtils.loadBottomMenuItems(getContext(), matcher,
                R.menu.lib_framepicker_menu_sweet_qita);
        shimuFrames = UiUtils.loadBottomMenuItems(getContext(), matcher,
                R.menu.lib_framepicker_menu_sweet_shimu);
        wukuangFrames = UiUtils.loadBottomMenuItems(getContext(), matcher,
                R.menu.lib_framepicker_menu_sweet_wukuang);
        lvlinFrames = loadThumbEntries(getContext());
        return false;
    }

    /**
     * Builds one BottomTabItem per thumbnail file, after sorting the files. A missing directory,
     * unreadable directory or empty directory gives an empty list. Files whose name has no prefix
     * before an underscore are skipped.
     */
    private static List<BottomEntry> loadThumbEntries(Context context) {
        List<BottomEntry> items = new ArrayList<>();
        final File dir = UiUtils.getThumbDir(context);
        if (!dir.exists()) {
            return items;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            return items;
        }
        UiUtils.sortSceneFiles(files);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String name = FileUtils.getPrefixBeforeUnderscore(file);
            if (!TextUtils.isEmpty(name)) {
                BottomTabItem item = new BottomTabItem();
                item.text = name;
                // The icon id is derived from the name, so the same file name gets the same id on
                // every load.
                item.iconRes = hashId(name);
                item.icon = new BitmapDrawable(
                        context.getResources(),
                        BitmapFactory.decodeFile(file.getAbsolutePath()));
                items.add(item);
                Logger.log("JoeyFui", "N:" + item.text + ", t:" + item.iconRes + ", " + (i + 1) + "/" + files.length);
            }
        }
        return items;
    }

    /**
     * Takes the absolute hash and sets bit 30. For example, a hash of -5 gives 0x40000005.
     * Integer.MIN_VALUE stays negative under Math.abs, so it yields 0xC0000000.
     */
    public static int hashId(final String name) {
        return Math.abs(name.hashCode()) | 0x40000000;
    }

    /**
     * An empty last path means a new stamp: an edit hint is scheduled after the hint delay, and
     * the stamp goes into the drag square's insert slot. Otherwise the image at the same index is
     * replaced and the old file is deleted.
     */
    public void onStampAdded(StampSerializable data) {
        if (data == null)
            return;
        if (dragSquareView == null)
            return;
        String path = data.getStorePath();
        String last = data.getLastPath();
        int index = data.getId();
        if (TextUtils.isEmpty(last)) {
            final String p = path;
            BaseApplication.getInstance().postTaskDelayed(
                    BottomPanelView::showEditLogoHintTask, AnimationConfig.getHintDelay());
            insertStampAt(dragSquareView, index, p);
        } else {
            dragSquareView.setStampAt(index, path);
            FileUtils.deleteUriFile(getContext(), last);
        }
    }

    private static void showEditLogoHintTask() {
        HintAndMenuHelper.showEditLogoHint();
    }

    private void insertStampAt(DragSquareView dragSquareView, int index, String path) {
        if (dragSquareView == null) {
            return;
        }
        // If the drag square's free slot differs from the stamp's id, the listener is told, the
        // files and data of both indices are swapped, and the path is re-read from the file now
        // filed under the slot. For example, id 5 with free slot 2 swaps 5 and 2.
        int aimIdx = dragSquareView.getInsertPosition();
        if (aimIdx != index) {
            listener.onStampMoved(index, aimIdx);
            swapStamps(index, aimIdx);
            index = aimIdx;
            File file = findStampFile(aimIdx);
            path = Uri.fromFile(file).toString();
        }
        dragSquareView.setStampAt(index, path);
    }

    /**
     * An empty stamps directory only gets the default stamp. Otherwise each named file is loaded
     * into the drag square in sorted order.
     */
    private void loadStampsFromDir(DragSquareView dragSquareView) {
        if (ensureDefaultStamp()) {
            return;
        }
        // fetching all images in the directory
        File stampsDir = UiUtils.getStampsDir(getContext());
        File[] files = stampsDir.listFiles();

        UiUtils.sortFilesDirectoriesFirst(files);

        for (File imageFile : files) {
            String name = imageFile.getName();
            if (name == null) {
                continue;
            }
            // File names are split on underscores and need at least three parts, with the index in
            // the second. For example, a_3_b.png gives index 3.
            String[] textArray = name.split("_");
            if (textArray == null || textArray.length < 3) {
                continue;
            }
            // A non-numeric second part throws NumberFormatException out of this method.
            int index = Integer.valueOf(textArray[1]);
            // When the listener cannot load this index, its saved data is cleared and its file
            // deleted, so it is not offered again.
            if (!listener.loadStamp(index)) {
                PrefStore.saveStampData(getContext(), (StampSerializable) null, index);
                FileUtils.deleteUriFile(getContext(), imageFile.getAbsolutePath());
                continue;
            }
            insertStampAt(dragSquareView, index, Uri.fromFile(imageFile).toString());
        }
        // Runs again so that a directory emptied by the deletions above still ends up with a
        // default stamp.
        ensureDefaultStamp();
    }

    /**
     * Returns true only when the directory was empty and a default stamp was created and loaded at
     * index 0.
     */
    private boolean ensureDefaultStamp() {
        File stampDir = UiUtils.getStampsDir(getContext());
        if (stampDir.listFiles() != null && stampDir.listFiles().length > 0) {
            return false;
        }
        String uri = createDefaultStamp(getContext(), 0, true);
        insertStampAt(dragSquareView, 0, uri);
        listener.loadStamp(0);
        return true;
    }

    /**
     * Both indices' data are read before anything is written, so the second copy still uses the
     * original data. Each side that has both a file and data is saved under the other index, its
     * file is renamed to the other index's stamp file, and the listener is told.
     */
    @Override
    public void swapStamps(int from, int to) {
        File fromFile = findStampFile(from);
        File toFile = findStampFile(to);
        StampSerializable fromData = PrefStore.getStampData(getContext(), from);
        StampSerializable toData = PrefStore.getStampData(getContext(), to);
        StampSerializable tmp;
        if (toFile != null && toData != null) {
            File targetFile = StampView.getStampFile(getContext(), from);
            tmp = copyStampTo(targetFile, from, toData);
            toFile.renameTo(targetFile);
            listener.onStampUpdated(
                    tmp.getId(), tmp.getStorePath(), tmp.getScale());
        }
        if (fromFile != null && fromData != null) {
            File targetFile = StampView.getStampFile(getContext(), to);
            tmp = copyStampTo(targetFile, to, fromData);
            fromFile.renameTo(targetFile);
            listener.onStampUpdated(
                    tmp.getId(), tmp.getStorePath(), tmp.getScale());
        }
    }

    /**
     * Copies the data under the new index, points it at the target file and saves it in PrefStore
     * under that index.
     */
    private StampSerializable copyStampTo(File targetFile, int to, StampSerializable fromData) {
        StampSerializable data = new StampSerializable(to, fromData);
        data.setStorePath(targetFile.getAbsolutePath());
        PrefStore.saveStampData(getContext(), data, to);
        return data;
    }

    /**
     * Only reports the drag position through the title, as "STD:" plus the position.
     */
    @Override
    public void onItemDragged(View view, int position) {
        if (listener == null) {
            return;
        }
        listener.setTitle2("STD:" + position);
    }

    /**
     * Events for the scroll panel's indices go to dispatchStampEvent. For the drag square, action
     * 0 recreates the default data without an image, action 1 removes the stamp, and any other
     * action is passed on unchanged.
     */
    @Override
    public void onStampSelected(int selected, PointF point, int action, String path) {
        if (listener == null) {
            return;
        }
        listener.setTitle2("STC:" + selected + "|" + action);
        if (StampIndexes.isScrollIndex(selected)) {
            dispatchStampEvent(selected, point, action, path);
            return;
        }
        if (dragSquareView == null) {
            return;
        }
        switch (action) {
            case 0:
                createDefaultStamp(getContext(), selected, false);
                listener.loadStamp(selected);
                break;
            case 1:
                // A positive resolved index replaces the selected one. The stored path is
                // preferred over the incoming one, so the file that is actually saved gets
                // deleted.
                int newSelected = dragSquareView.resolveStampIndex(selected);
                if (newSelected > 0) {
                    selected = newSelected;
                }
                StampSerializable data = PrefStore.getStampData(
                        getContext(), selected);
                if (data != null) {
                    path = data.getStorePath();
                }
                listener.onStampSelected(
                        selected, point, action, path);
                FileUtils.deleteUriFile(getContext(), path);
                PrefStore.saveStampData(getContext(), (StampSerializable) null, selected);
                dragSquareView.removeStamp(selected);
                return;
        }
        listener.onStampSelected(
                selected, point, action, path);
    }

    private static String createDefaultStamp(Context context, int index, boolean reset) {
        // Index 0 gets scale 1.2 and every other index 1.0.
        float scale = index == 0 ? 1.2f : 1.0f;
        StampSerializable defaultStamp = new StampSerializable(index, false, scale, -1.0f, "\u4e00\u5e45\u8bda\u54c1", "", 0, "", "", null);
        // Only a reset writes the bundled PNG to the index's stamp file and returns its path.
        // Without a reset, just the data is saved and an empty string is returned.
        if (reset) {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.action_default_stamp);
            File file = StampView.getStampFile(context, index);
            BitmapUtils.saveLossless(file, Bitmap.CompressFormat.PNG, image);
            defaultStamp.setStorePath(file.getAbsolutePath());
            BitmapUtils.recycleBitmap(image);
        }
        PrefStore.saveStampData(context, defaultStamp, index);
        return reset ? defaultStamp.getStorePath() : "";
    }

    @Override
    public int clamp(final int index, final int clampMin, final int min) {
        if (listener == null) {
            return 2;
        }
        return listener.clamp(index, clampMin, min);
    }

    @Override
    public boolean applyScale(final float f) {
        if (listener == null) {
            return false;
        }
        return listener.applyScale(f);
    }

    @Override
    public void onBegin() {
        if (listener == null) {
            return;
        }
        listener.onBegin();
    }

    @Override
    public void onReset() {
        if (listener == null) {
            return;
        }
        listener.onReset();
    }

    @Override
    public void onEnd() {
        if (listener == null) {
            return;
        }
        listener.onEnd();
    }

    @Override
    public void onCancel() {
        if (listener == null) {
            return;
        }
        listener.onCancel();
    }

    @Override
    public int getProgress() {
        if (listener == null) {
            return -1;
        }
        return listener.getProgress();
    }

    /**
     * The scroll listener is added here and removed in onDetachedFromWindow, so each attach has
     * exactly one registration. Overlay creation is posted so that it runs after this callback,
     * since it reads the scroll parent's width and height.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recyclerView.addOnScrollListener(scrollListener);
        post(this::relayoutPanels);
    }

    /**
     * Handlers run in order and the first one that claims the event ends it. Reselecting a
     * ColorPickerItem asks for a recolour. An unselected entry with a valid index goes through
     * openWelcome.
     */
    private void onSelectEvent(BottomItem event) {
        clearSelection();
        if (handleColorPattern(event)) {
            return;
        }
        if (handlePickerConfig(event)) {
            return;
        }
        if (handleCategoryPicker(event)) {
            return;
        }
        if (handleVisibleTap(event)) {
            return;
        }
        if (event.item.isSelected) {
            if (event.item instanceof ColorPickerItem) {
                if (listener != null) {
                    listener.onColorReselected(
                            event.size, event.items);
                }
            }
            return;
        }
        if (event.index < 0) {
            return;
        }
        if (listener == null) {
            return;
        }
        openWelcome(event);
    }

    /**
     * Only photo items can be removed. The entry leaves sceneBackgrounds, its file is deleted, and
     * the custom entries are pushed to the adapter again.
     */
    private void onRemoveEvent(BottomItem event) {
        if (event.index < 0) {
            return;
        }
        if (PickerStore.isPhotoItem(event.item)) {
            sceneBackgrounds.remove(event.item);
            FilePickerItem item = (FilePickerItem) event.item;
            FileUtils.deleteUriFile(getContext(), item.path);
            refreshPickers();
        }
    }

    /**
     * Selecting a photo item clears any other selected photo item and redraws this cell.
     */
    private void onRefreshEvent(BottomItem event) {
        if (event.index < 0) {
            return;
        }
        if (PickerStore.isPhotoItem(event.item)) {
            unselectOthers(event.item);
            BottomAdapter.renderPosition(recyclerView, adapter, event.index);
        }
    }

    /**
     * A non-null processView shows the overlays were already built, so a later re-attach does not
     * add them a second time.
     */
    private void relayoutPanels() {
        if (processView != null) {
            return;
        }
        initChildViews();
    }

    private void clearSelection() {
        unselectOthers(null);
    }

    /**
     * Redraws only the cell it clears and stops after the first selected photo item other than the
     * given one. Passing null clears the first selected photo item.
     */
    private void unselectOthers(final Selectable selectable) {
        List<BottomEntry> items = adapter.getEntries();
        if (items == null) {
            return;
        }
        // clear, only select one photo item
        for (int i = 0; i < items.size(); i++) {
            Selectable item = items.get(i);
            if (item == selectable) {
                continue;
            }
            if (!PickerStore.isPhotoItem(item)) {
                continue;
            }
            FilePickerItem filePickerItem = (FilePickerItem) item;
            if (filePickerItem.selected) {
                filePickerItem.selected = false;
                BottomAdapter.renderPosition(recyclerView, adapter, i);
                break;
            }
        }
    }

    /**
     * Handles reselecting a texture or non-config scene entry in a list with size 2. The
     * listener's answer decides whether the event is consumed.
     */
    private boolean handleCategoryPicker(BottomItem event) {
        if (event == null)
            return false;
        if (!event.item.isSelected) {
            return false;
        }
        if (event.size != 2) {
            return false;
        }

        if (!isCategoryPicker(event.item)) {
            return false;
        }
        if (listener == null)
            return false;

        return listener.onCategoryReselected(pickerToType(event.item));
    }

    /**
     * Because && binds tighter than ||, every TextureItem counts, while a SceneItem counts only
     * when it is not a PickerConfig.
     */
    private boolean isCategoryPicker(Selectable item) {
        if (item == null) {
            return false;
        }
        return item instanceof TextureItem
                || item instanceof SceneItem
                && !(item instanceof PickerConfig);
    }

    /**
     * Reselecting a colour pattern cycles it to its next state and reports it to the listener as
     * unpurchased.
     */
    private boolean handleColorPattern(BottomItem event) {
        if (event == null) {
            return false;
        }
        if (!event.item.isSelected) {
            return false;
        }
        if (!(event.item instanceof ColorPattern)) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        ColorPattern pattern = (ColorPattern) event.item;
        pattern = selectFrame(pattern);
        listener.onPickerSelected(
                event.view, pattern, event.size, false);
        notifyTitle(event);
        return true;
    }

    /**
     * Reselecting an entry in a list with size 1 is consumed only when the listener reports that
     * everything is visible.
     */
    private boolean handleVisibleTap(final BottomItem event) {
        if (event == null) {
            return false;
        }
        if (!event.item.isSelected) {
            return false;
        }
        if (event.size != 1) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        return listener.isVisibleAll();
    }

    /**
     * Starts an async load for a selected PickerConfig unless one is already pending. The result
     * arrives in onPickerConfigResult.
     */
    private boolean handlePickerConfig(final BottomItem event) {
        boolean pass = event.item instanceof PickerConfig && event.item.isSelected;
        if (!pass) {
            return false;
        }
        if (busy) {
            return false;
        }
        PickerConfig pc = (PickerConfig) event.item;
        PickerConfig.loadAsync(getContext(), pc.id, index -> onPickerConfigResult(event, index));
        busy = true;
        return true;
    }

    /**
     * The returned index points into sceneBackgrounds. A negative index, an index out of range or
     * an entry that is not a PickerConfig is ignored, and busy is cleared in every case.
     */
    private void onPickerConfigResult(BottomItem event, final int index) {
        busy = false;
        if (index < 0) {
            return;
        }
        if (sceneBackgrounds == null) {
            return;
        }
        if (sceneBackgrounds.size() <= index) {
            return;
        }
        Selectable selectable = sceneBackgrounds.get(index);
        if (!(selectable instanceof PickerConfig)) {
            return;
        }
        SceneItem item = (SceneItem) selectable;
        // The adapter entry at the event's index takes the config's text and path. If that update
        // fails, nothing is redrawn or reported.
        if (!adapter.updateEntry(event.index, item.text, item.path)) {
            return;
        }
        BottomAdapter.renderPosition(recyclerView, adapter, event.index);
        if (listener == null) {
            return;
        }
        listener.onPickerSelected(
                event.view, (PickerItem) event.item, event.size, false);
        notifyTitle(event);
    }

    /**
     * Expects the cropped image path in the crop_image_saving_path_key extra. Only a successful
     * insert refreshes the pickers.
     */
    public boolean handleCropResult(Intent data) {
        if (data == null) {
            return false;
        }
        String savePath = data.getStringExtra("crop_image_saving_path_key");
        if (!FilePickerItem.insertCustomItem(savePath)) {
            return false;
        }
        refreshPickers();
        return true;
    }

    /**
     * Pushes sceneBackgrounds to the adapter, and pushes it again if PickerStore reports that a
     * custom scene was inserted.
     */
    private void refreshPickers() {
        adapter.replaceCustomEntries(sceneBackgrounds);
        if (!PickerStore.insertCustomScene(getContext(),
                TextureRegistry.getInstance().getCustomItems(getContext()))) {
            return;
        }
        adapter.replaceCustomEntries(sceneBackgrounds);
    }

    /**
     * PickerStore entries open the flow with 5010, the same value pickerToType returns for them,
     * and request a purchase afterwards. Other entries open it with their own id and are applied
     * afterwards.
     */
    private void openWelcome(final BottomItem event) {
        AppCompatActivity act = (AppCompatActivity) getContext();
        if (!(event.item instanceof PickerStore)) {
            WelcomeFlows.start(act, pickerIdOf(event),
                    (f, s) -> onStampWelcomeResult(event, f, s));
            return;
        }
        WelcomeFlows.start(act, 5010,
                (f, s) -> onPurchaseResult(f, s));
    }

    /**
     * Both flags are ignored, and the purchase request goes out whenever a listener exists.
     */
    private void onPurchaseResult(boolean finish, boolean success) {
        if (listener == null) {
            return;
        }
        listener.requestPurchase(5400, -1,
                -1, 7);
    }

    private void onStampWelcomeResult(BottomItem event, boolean finish, boolean success) {
        applyItem(event, success);
    }

    public void updateList(List<? extends BottomEntry> items, int selectedPosition) {
        BottomAdapter.updateSelection(recyclerView, adapter, items, selectedPosition);
    }

    /**
     * Marks the entry as selected and stores its index on the view. Lists with size 1 hold frame
     * tabs and go to onBundleSelected; others go to onPickerSelected.
     */
    private void applyItem(final BottomItem event, final boolean success) {
        if (listener == null) {
            return;
        }
        updateList(event.items, event.index);
        event.view.setTag(R.id.main_bottom_scroll_view_item_tag, event.index);
        if (event.size == 1) {
            listener.onBundleSelected(
                    event.view, (BottomTabItem) event.item, success);
        } else {
            listener.onPickerSelected(
                    event.view, (PickerItem) event.item,
                    event.size, success);
        }
        notifyTitle(event);
    }

    private int pickerIdOf(BottomItem event) {
        return resolveSelectId(event.size, event.item);
    }

    /**
     * Size 1 means a frame-tab list, whose entries are BottomTabItem.
     */
    private int resolveSelectId(int size, Selectable item) {
        return size == 1 ? resolveBundleId(item) : pickerToType(item);
    }

    private static int resolveBundleId(Selectable item) {
        return toCategoryId(((BottomTabItem) item).iconRes);
    }

    /**
     * Ids that already have the high flag pass through, and the rest are shifted by 3000. For
     * example, 12 gives 3012.
     */
    public static int toCategoryId(int id) {
        return FrameItem.hasHighFlag(id) ? id : id + 3000;
    }

    /**
     * Scene ids are read from the file name: the extension is cut off, the rest is split on
     * underscores, and with three or more parts the last part is parsed. For example, a_b_17.jpg
     * gives 17. Names with fewer parts, or without a dot (which leaves an empty string), give 0.
     */
    public static int pickerToType(Selectable item) {
        if (item instanceof PickerStore)
            return 5010;
        if (item instanceof TextureItem) {
            return ((TextureItem) item).tag;
        }
        if (item instanceof SceneItem) {
            SceneItem pick = (SceneItem) item;
            try {
                String text = pick.text.substring(0, Math.max(0, pick.text.lastIndexOf('.')));
                String[] split = text.split("_");
                if (split.length < 3) {
                    return 0;
                }
                return Integer.parseInt(split[split.length - 1]);
            } catch (Exception e) {
                // A non-numeric last part silently gives 0. Any other exception is reported
                // through UmengEventReporter first.
                if (!(e instanceof NumberFormatException)) {
                    UmengEventReporter.reportError(BaseApplication.getInstance(), "ScE:" + e);
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Frame tabs use their text, patterns and textures their key, colours their numeric value, and
     * scenes their file name without the extension. Any other picker gets an empty title.
     */
    private void notifyTitle(final BottomItem event) {
        String title = "";
        if (event.size == 1) {
            title = ((BottomTabItem) event.item).text.toString();
        } else {
            PickerItem item = (PickerItem) event.item;
            if (item instanceof ColorPattern) {
                title = ((ColorPattern) item).key;
            } else if (item instanceof ColorPickerItem) {
                title = String.valueOf(((ColorPickerItem) item).color);
            } else if (item instanceof TextureItem) {
                title = ((TextureItem) item).key;
            } else if (item instanceof SceneItem) {
                SceneItem pick = (SceneItem) item;
                title = pick.text.substring(0, Math.max(0, pick.text.lastIndexOf('.')));
            }
        }
        listener.setTitle2(title);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the photo selection here leaves no highlighted photo cell after a detach.
        clearSelection();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The panel width is stored so onScrolled can look at the right edge, measured in cells.
        scrollListener.setScrollOffset(w);
    }

    @Override
    public void setBitmap(final Bitmap bitmap) {
        if (listener == null) {
            return;
        }
        listener.setBitmap(bitmap);
    }

    @Override
    public Rect getPhotoRect() {
        if (listener == null) {
            return null;
        }
        return listener.getPhotoRect();
    }

    @Override
    public Bitmap getOriginImage() {
        if (listener == null) {
            return null;
        }
        return listener.getOriginImage();
    }

    @Override
    public boolean isReady() {
        if (listener == null) {
            return false;
        }
        return listener.isReady();
    }

    @Override
    public ViewGroup getFilterCoverRoot() {
        if (listener == null) {
            return null;
        }
        return listener.getFilterCoverRoot();
    }

    public void onProcessUpdate(final ValuePair values) {
        if (processView == null) {
            return;
        }
        processView.setValues(values);
    }

    /**
     * resetPanels and selectCategoryView both hide the overlays and clear the photo selection, but
     * only selectCategoryView restyles the buttons.
     */
    private void resetPanels() {
        hidePanels();
        clearSelection();
    }

    private void selectCategoryView(final View view) {
        setSecondItemsColor(view);
        hidePanels();
        clearSelection();
    }

    /**
     * Without a listener the overlays are left as they are.
     */
    private void hidePanels() {
        if (listener == null) {
            return;
        }
        hideView(processView);
        hideView(dragSquareView);
        hideView(scrollStampView);
    }

    /**
     * Re-reads the stored selection for the last list type, scrolls to it and redraws the whole
     * list.
     */
    public void refreshBackground() {
        if (listener == null) {
            return;
        }
        int position = listener.getSelectedPosition(lastPosition);
        applyScrollPosition(position, lastPosition);
        if (adapter == null) {
            return;
        }
        BottomAdapter.markSelected(adapter.getEntries(), position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Remembers the type so refreshBackground can repeat the same lookup later.
     */
    private void applyScrollPosition(int position, int type) {
        lastPosition = type;
        int aim = computeScrollTarget(position);
        postScrollTo(aim);
    }

    /**
     * A target past the last visible cell is pushed one screenful further, so the smooth scroll
     * carries it well into view instead of stopping at the edge. For example, target 20 with last
     * visible 9, width 1080 and cell 120 becomes 29.
     */
    private int computeScrollTarget(int position) {
        if (recyclerView == null) {
            return position;
        }
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) {
            return position;
        }
        int lastVisiblePosition = lm.findLastVisibleItemPosition();
        if (position > lastVisiblePosition) {
            position += getWidth() / cellWidth;
        }
        return position;
    }

    private void postScrollTo(int position) {
        if (recyclerView == null) {
            return;
        }
        post(() -> smoothScrollTo(position));
    }

    /**
     * Negative targets are clamped to 0.
     */
    private void smoothScrollTo(int position) {
        recyclerView.smoothScrollToPosition(Math.max(0, position));
    }

    /**
     * Each grouped button's tag holds its group's start index. A tap scrolls there and selects the
     * button, which also hides the overlays.
     */
    private class CategoryClickListener implements View.OnClickListener {
        private int tagPosition;

        @Override
        public void onClick(View view) {
            tagPosition = (int) view.getTag(R.id.bottom_panel_second_category_tag);
            postScrollTo(computeScrollTarget(tagPosition));
            selectCategoryView(view);
        }

        private int getTagPosition() {
            return tagPosition;
        }

        private void setTagPosition(int tagPosition) {
            this.tagPosition = tagPosition;
        }
    }

    /**
     * Links scrolling to the adapter's slide direction and to the button highlight.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        private ArrayList<Integer> selectedPositions;
        private int scrollOffset;

        private void setSelectedPositions(ArrayList<Integer> positions) {
            this.selectedPositions = positions;
        }

        private void setScrollOffset(int offset) {
            this.scrollOffset = offset;
        }

        private int firstVisiblePosition() {
            return ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
        }

        /**
         * Dragging turns on the left animation and clears the photo selection, and returning to
         * idle turns the left animation off.
         */
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.setAnimateLeft(true);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.setAnimateLeft(false);
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                clearSelection();
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            // The right animation is on only while the list moves with negative dx.
            adapter.setAnimateRight(dx < 0);
            if (selectedPositions == null) {
                return;
            }
            int position = firstVisiblePosition();
            // When dx is positive, the check uses the cell at the right edge rather than the first
            // visible one. For example, first visible 5, width 1080 and cell 120 give 14.
            int offset = scrollOffset / cellWidth;
            position = dx > 0 ? position + offset : position;
            int index = selectedPositions.size() - 1;
            // Walks back from the last group start to the first one at or below the position. With
            // starts 0, 10, 18, position 14 gives group 1. The first start is 0, so a non-negative
            // position ends the loop.
            while (position < selectedPositions.get(index)) {
                index -= 1;
            }
            // Restyles the buttons only when the group changes, and stores the button index as the
            // new tag position.
            if (index != categoryClickListener.getTagPosition()) {
                setSecondItemsColor(index);
                categoryClickListener.setTagPosition(index);
            }
        }
    }

    /**
     * Returns the first file whose second underscore-separated field equals index. It returns null
     * when none matches or the directory cannot be listed.
     */
    private File findStampFile(int index) {
        File stampsDir = UiUtils.getStampsDir(getContext());
        if (stampsDir.listFiles() == null) {
            return null;
        }
        for (File imageFile : stampsDir.listFiles()) {
            String name = imageFile.getName();
            if (name == null) {
                continue;
            }
            String[] textArray = name.split("_");
            if (textArray == null || textArray.length < 3) {
                continue;
            }
            if (Integer.valueOf(textArray[1]) == index) {
                return imageFile;
            }
        }
        return null;
    }

    /**
     * While the panel holds stickers, action 2 is dropped. Action 1 removes the sticker before the
     * event reaches the listener.
     */
    private void dispatchStampEvent(int selected, PointF data, int action, String data2) {
        if (scrollStampView == null) {
            return;
        }
        if (scrollStampView.hasStickerContent()) {
            if (action == 2) {
                return;
            }
        }
        if (action == 1) {
            scrollStampView.onStickerRemoved(
                    selected, data2);
        }
        if (listener == null) {
            return;
        }
        listener.onStampSelected(
                selected, data, action, data2);
    }

    /**
     * Passes the name and type to the stamp panel. Before the panel exists it returns false.
     */
    public boolean onFilterName(String v, int type) {
        if (scrollStampView == null) {
            return false;
        }
        return scrollStampView.onStickerFile(type, v);
    }

    /**
     * Only overlays that are currently attached count toward pending changes.
     */
    public boolean hasPendingChanges() {
        boolean hasChanges = false;
        if (scrollStampView != null && scrollStampView.isAttachedToWindow()) {
            hasChanges |= scrollStampView.hasStickerContent();
        }
        if (dragSquareView != null && dragSquareView.isAttachedToWindow()) {
            hasChanges |= dragSquareView.hasChanges();
        }
        return hasChanges;
    }

    /**
     * These static helpers are synchronized on the class and skip views that are null or not
     * attached.
     */
    public static synchronized void show(ViewGroup view) {
        showView(view, null);
    }

    public static synchronized void showView(ViewGroup view, FinishCallback callback) {
        slideIn(view, callback, AnimationConfig.getDuration());
    }

    /**
     * The view becomes visible before the alpha animator starts. The callback, if any, runs when
     * the animation ends.
     */
    public static synchronized void slideIn(ViewGroup view, FinishCallback callback, int duration) {
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        view.clearAnimation();
        view.setVisibility(VISIBLE);
        Animator anim = UiUtils.createAlphaAnimator(true, view);
        if (callback != null) {
            anim.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onFinish();
                }
            });
        }
        anim.setDuration(duration);
        anim.start();
    }

    public static synchronized void hideView(ViewGroup view) {
        hideThenRun(view, null);
    }

    public static synchronized void hideThenRun(ViewGroup view, FinishCallback callback) {
        slideOut(view, callback, AnimationConfig.getDuration());
    }

    /**
     * Only a visible, attached view is faded out, and it becomes GONE before the callback runs.
     */
    public static synchronized void slideOut(ViewGroup vg, FinishCallback c, int duration) {
        if (vg == null || !vg.isAttachedToWindow()) {
            return;
        }
        if (vg.getVisibility() != View.VISIBLE) {
            return;
        }
        vg.clearAnimation();
        Animator hideAnim = UiUtils.createAlphaAnimator(false, vg);
        // Without an animator the view is hidden at once and the callback is not run.
        if (hideAnim == null) {
            vg.setVisibility(GONE);
            return;
        }
        hideAnim.setDuration(duration);
        hideAnim.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vg.setVisibility(GONE);
                if (c != null) {
                    c.onFinish();
                }
            }
        });
        hideAnim.start();
    }

    /**
     * Called when a show or hide animation ends.
     */
    public interface FinishCallback {
        void onFinish();
    }
}
