/*
 * Builds and wires the shared confirm dialog for each integer dialog type, and also holds helpers
 * around saving. bindDialog takes the title, body and confirm text from DialogStrings and inflates
 * a stub that depends on the type: a text input, toggle rows or a switch row. It stores in the
 * static editSource a supplier that the confirm click reads at submit time. Toggle rows write
 * their state straight to PrefStore when they settle on a side. Separate helpers manage a
 * per-saving-time cache folder whose file count feeds getRemainingSlots, mark locked saving parts
 * in StateFlags, and turn payment-channel error codes into toasts.
 */
package com.privetra.fui.net.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.loader.TextureRegistry;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.main.bottom.BottomPanelView;
import com.privetra.fui.bz.main.draw.StateFlags;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.bz.setting.SettingType;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.pay.channel.UriPayChannel;
import com.privetra.fui.net.pay.channel.WeChatPayChannel;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.spectrum.util.ColorUtils;
import com.privetra.fui.widget.toggle.ColorInterpolator;
import com.privetra.fui.widget.toggle.FaceOffToggleButton;
import com.privetra.fui.widget.toggleswitch.ToggleSwitch;

import java.io.File;
import java.io.IOException;

public class DialogViews {
    /**
     * Shared by every dialog bound in the process. It is assigned by the input and switch branches
     * of bindDialog and read by onConfirmClicked, so it holds the supplier of the most recently
     * bound dialog of those types.
     */
    private static TextSupplier editSource;

    /**
     * For each part that is present, the flag is set to true when ProductManager reports its
     * resolved type as not usable: frame sets flag one, matte sets flag four, background sets flag
     * two. Parts that are absent leave their flag untouched, and a null saving changes nothing.
     */
    public static void bindSavingToggles(Saving saving, final StateFlags flags) {
        if (saving == null) {
            return;
        }
        // Frame
        if (saving.savingFrame != null) {
            int value = BottomPanelView.toCategoryId(saving.savingFrame.majorType);
            boolean usable = ProductManager.getInstance().canUse(value);
            flags.setFlagOne(!usable);
        }
        // Matte.
        if (saving.savingMatte != null) {
            PickerItem item = findPickerItem(saving.savingMatte.name);
            int value = BottomPanelView.pickerToType(item);
            boolean usable = ProductManager.getInstance().canUse(value);
            flags.setFlagFour(!usable);
        }
        // Background.
        if (saving.savingBackground != null) {
            PickerItem item = findPickerItem(saving.savingBackground.name);
            int value = BottomPanelView.pickerToType(item);
            boolean usable = ProductManager.getInstance().canUse(value);
            flags.setFlagTwo(!usable);
        }
    }

    public static PickerItem findPickerItem(String name) {
        return TextureRegistry.getInstance().findItem(BaseApplication.getInstance(), name);
    }

    public static void showDonateError(Context context, int channelId) {
        // The WeChat channel is checked first. Only a non-zero result goes on to the URI channel
        // check, whose result then replaces it.
        int error = new WeChatPayChannel().checkPayState(context, channelId);
        if (error != 0) {
            error = new UriPayChannel().checkPayState(context, channelId);
        }
        // A final code of 1 or 2 shows its own toast for 5000 ms; 0 or any other code shows
        // nothing.
        if (error == 1) {
            UiUtils.showToastResDuration(
                R.string.setting_donate_error_not_install, 5000);
        }
        else if (error == 2) {
            UiUtils.showToastResDuration(
                R.string.setting_donate_error_request_code, 5000);
        }
    }

    private static String getTempDirName() {
        return FileUtils.getAppCacheDir() + ".t";
    }

    /**
     * Creates the folder and its parents if they are absent, so every caller gets an existing
     * directory even for a saving time never used before. The path, under the media base dir, is
     * the cache dir name plus ".t", then "/." and the saving time.
     */
    private static File getSavingDir(Context context, long savingTime) {
        File mediaBaseDir = UiUtils.getBaseDir(context);
        File dir = new File(mediaBaseDir, getTempDirName() + "/." + savingTime);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // Max saving count: five. return -1 if full.
    public static int getRemainingSlots(Context context, long savingTime) {
        // Calling this has a side effect: it creates the folder through getSavingDir.
        File savingDir = getSavingDir(context, savingTime);
        int filledCount = savingDir.listFiles() == null ? 0
                                                        : savingDir.listFiles().length;
        if (filledCount >= 5) {
            return -1;
        }
        // Examples: 0 files give 4, 4 files give 0, and 5 or more return -1 just above.
        return 5 - filledCount - 1;
    }

    public static void clearSavingDir(Context context, long savingTime) {
        // Deletes the whole folder for that saving time; getSavingDir creates it first if it is
        // missing.
        FileUtils.deleteRecursively(getSavingDir(context, savingTime));
    }

    public static void writeSavingMarker(Context context, long savingTime) {
        // A saving time of -1 means there is no saving, so nothing is written.
        if (-1 == savingTime) {
            return;
        }
        File savingDir = getSavingDir(context, savingTime);
        int count = savingDir.listFiles() == null ? 0
                                                        : savingDir.listFiles().length;
        try {
            // The marker is named after the current file count, for example ".2" when two files
            // are present. An IOException is ignored.
            FileUtils.createUniqueFile(savingDir, "." +count);
        } catch (IOException ignored) {
        }
    }

    /**
     * The title resource is looked up first and throws for an unknown type. Next the content
     * string is built, then the branch for the type inflates its stub and may set editSource. Only
     * after that are the close visibility, the confirm label and the click listeners set.
     */
    public static void bindDialog(final Context context, final DialogActions handler,
                                  View innerView, int dialogType
    ) {
        TextView title = innerView.findViewById(R.id.activity_dialog_title);
        title.setText(DialogStrings.getDialogTitleId(dialogType));

        // Set content.
        TextView content = innerView.findViewById(R.id.activity_dialog_content);
        content.setTag(R.id.track_ignore_tag, true);
        String dialogContent = DialogStrings.getDialogContent(context, dialogType);

        final TextView confirm = innerView.findViewById(R.id.confirm);
        // Only types 7001, 3000, 4000 and 7002 assign editSource; every other type leaves the
        // previous value in place.
        if (dialogType == 7001) {
            editSource = bindEditInput(innerView);
            // Hint content
            EditText editText = innerView.findViewById(R.id.t_dialog_input_content);
            editText.setHint(R.string.t_dialog_edit_content_coupun);
            // Hint title.
            TextView inputTitle = innerView.findViewById(R.id.t_dialog_input_title);
            inputTitle.setText(R.string.t_dialog_edit_title_conpon);
            content.setText(dialogContent);
        }
        else if (dialogType == 3000) {
            editSource = bindEditInput(innerView);
            // bindLabelToggle inflates its own toggle stub next to the edit stub.
            bindLabelToggle(context, innerView);
            // Hint title.
            TextView inputTitle = innerView.findViewById(R.id.t_dialog_input_title);
            inputTitle.setText(R.string.t_dialog_edit_title_label);
            String label = PrefStore.getWorkLabelKey(context);
            content.setText(dialogContent);
            EditText input = innerView.findViewById(R.id.t_dialog_input_content);
            input.setText(label);
            // The 12-character limit applies to later input; the stored label was set before the
            // filter was added, so it is not cut.
            input.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(12)
            });
            // Places the cursor after the stored label.
            input.setSelection(label.length());
            // Hint content
            EditText editText = innerView.findViewById(R.id.t_dialog_input_content);
            editText.setHint(R.string.t_dialog_edit_content_label);
        }
        else if (dialogType == 4000) {
            editSource = bindEditInput(innerView);
            // Hint content
            EditText editText = innerView.findViewById(R.id.t_dialog_input_content);
            editText.setHint(R.string.t_dialog_edit_content_feedback);
            // Hint title.
            TextView inputTitle = innerView.findViewById(R.id.t_dialog_input_title);
            inputTitle.setText(R.string.t_dialog_edit_title_feedback);
            // This type's content goes through bindQqLink instead of setText, which makes the join
            // value inside it a tappable span.
            bindQqLink(context, content, dialogContent);
        }
        else if (dialogType == 10020) {
            // The content string is empty for this type, so the text view is hidden and the toggle
            // rows take its place.
            content.setVisibility(View.GONE);
            bindToggles(context, innerView);
        }
        else if (dialogType == 7002) {
            // Use points.
            content.setText(dialogContent);
            ViewStub stub = innerView.findViewById(R.id.activity_dialog_content_switch);
            stub.inflate();
            final ToggleSwitch switches = innerView.findViewById(R.id.multiple_switches);
            // For this type, submit sends the switch's selected value instead of typed text.
            editSource = () -> getSwitchValue(switches);
            // checkPointsEnough measures from this timestamp: a check made within 200 ms of
            // binding gives the same result but shows no toast.
            final long start = System.currentTimeMillis();
            switches.populate(pair ->
                                  checkPointsEnough(context, start, pair),
                              ProductManager.getInstance().getMonthPricePairs());
        }
        else {
            content.setText(dialogContent);
        }

        // Close.
        innerView.findViewById(R.id.close)
            .setVisibility(isVipDialog(dialogType) ? View.GONE : View.VISIBLE);
        // Passing true selects the per-type label table instead of the common label.
        confirm.setText(DialogStrings.getOkMessageId(dialogType, true));
        // Clicks.
        confirm.setOnClickListener(v ->
                                       onConfirmClicked(confirm, handler, v));
        // The close button gets its listener whether or not it is visible for this type.
        bindCloseButton(innerView, handler);
    }

    private static String getSwitchValue(ToggleSwitch switches) {
        return switches.getSelectedValue();
    }

    /**
     * Compares the user's total points with pair.second, cast to Integer, as the cost; pair.first
     * fills in the toast text. Example: 150 points against a cost of 200 returns false and shows a
     * toast if more than 200 ms have passed since binding. A null pair returns false with no
     * toast.
     */
    private static boolean checkPointsEnough(
        Context context, long start, Pair pair
    ) {
        if (pair == null) {
            return false;
        }
        // points
        long has = PointManager.getInstance().getPointAll(context);
        boolean enough = has >= (Integer) pair.second;
        if (!enough && System.currentTimeMillis() - start > 200) {
            UiUtils.showShortToast(
                String.format(context.getString(R.string.exchange_no_enough_client), pair.first));
        }
        return enough;
    }

    private static void onConfirmClicked(TextView confirm, DialogActions handler, View v) {
        // The listener is cleared first, so later taps on this button do nothing and one bound
        // dialog submits at most once, even when handler is null.
        confirm.setOnClickListener(null);
        if (handler == null) {
            return;
        }
        // Sends an empty string when no supplier has ever been set.
        handler.onSubmit(editSource == null ? "" : editSource.getData());
    }

    /**
     * Each row from t1 to t4 gets its current pref value, a setter that writes it back, a number
     * passed on to logSettingClicked, and on and off titles. The stub is inflated only if it can
     * still be found, because an inflated ViewStub removes itself from the hierarchy.
     */
    private static void bindToggles(final Context context, View innerView) {
        ViewStub toggle = innerView.findViewById(R.id.activity_dialog_content_toggles);
        if (toggle != null) {
            toggle.inflate();
        }
        // Reuse
        View toggleContainer = innerView.findViewById(R.id.t1);
        boolean lastOnState = PrefStore.isRestoreWithLastSavingConfig(context);
        bindFaceOffToggle(context, toggleContainer, lastOnState, value ->
            setReuseEnabled(context, value), 8, R.string.setting_item_reuse, R.string.setting_item_reuse_n);
        // Frame only.
        View toggleContainer2 = innerView.findViewById(R.id.t2);
        boolean isFrameOnly = PrefStore.isSavingFrameOnlyCrop(context);
        bindFaceOffToggle(context, toggleContainer2, isFrameOnly, value ->
                setFrameOnly(context, value), 11,
            R.string.setting_item_frame_only,
            R.string.setting_item_frame_only_n);
        // Crop
        View toggleContainer3 = innerView.findViewById(R.id.t3);
        boolean onState = PrefStore.isSavingWithCrop(context);
        bindFaceOffToggle(context, toggleContainer3, onState, value ->
                              setCropEnabled(context, value), 2,
                          R.string.setting_item_crop,
                          R.string.setting_item_crop_n);
        // Color
        View toggleContainer4 = innerView.findViewById(R.id.t4);
        boolean isDarkTheme = ColorUtils.getColorTypeFlag(context);
        bindFaceOffToggle(context, toggleContainer4, isDarkTheme, value ->
            setColorEnabled(context, value), 14,
            R.string.setting_item_color_y, R.string.setting_item_color_n);
    }

    private static void setReuseEnabled(Context context, boolean value) {
        PrefStore.setRestoreWithLastSavingConfig(context, value);
    }

    private static void setFrameOnly(Context context, boolean value) {
        PrefStore.setSavingFrameOnlyCrop(context, value);
    }

    private static void setCropEnabled(Context context, boolean value) {
        PrefStore.setSavingWithCrop(context, value);
    }

    /**
     * The textures are preloaded after the color flag is written, in that order.
     */
    private static void setColorEnabled(Context context, boolean value) {
        // Save
        PrefStore.setColorTypeByFlag(context, value);
        // Reload.
        TextureRegistry.getInstance().preload(context);
    }

    /**
     * Sets the checked state and the title from isOn, and makes a tap anywhere on the toggle's
     * parent flip it. The state listener is attached only after AnimationConfig.getToggleDelay(),
     * so state changes before that delay never reach listener, the title or the event log.
     */
    private static void bindFaceOffToggle(
        Context context, View containerView, boolean isOn,
        ToggleChangeListener listener, final int settingType, int onTextId, int offTextId
    ) {
        final FaceOffToggleButton toggle = containerView.findViewById(R.id.label_toggle);
        toggle.setChecked(isOn);
        final TextView toggleTitle = containerView.findViewById(R.id.toggle_title);
        toggleTitle.setText(isOn ? onTextId : offTextId);
        ((View) toggle.getParent()).setOnClickListener(v ->
            onToggleClicked(toggle, v));
        toggleTitle.postDelayed(() -> bindStateChange(toggle,
                                                      listener, toggleTitle,
                                                      onTextId, offTextId,
                                                      context, settingType),
                                AnimationConfig.getToggleDelay()
        );
    }

    private static void onToggleClicked(FaceOffToggleButton toggle, View v) {
        toggle.toggle();
    }

    private static void bindStateChange(final FaceOffToggleButton toggle,
                                        final ToggleChangeListener listener,
                                        final TextView toggleTitle,
                                        final int onTextId,
                                        final int offTextId,
                                        final Context context, final int settingType
    ) {
        toggle.setOnStateChangeListener((ratio, direction, button) ->
            onToggleStateChanged(listener, toggleTitle, onTextId, offTextId, context, settingType, ratio, direction, button));
    }

    /**
     * Only the LEFT and RIGHT directions act, and RIGHT means on. Each such change is written
     * through listener, swaps the title to the matching text and is logged.
     */
    private static void onToggleStateChanged(ToggleChangeListener listener, TextView toggleTitle, int onTextId, int offTextId, Context context, int settingType, float ratio, ColorInterpolator.Direction direction, FaceOffToggleButton button) {
        if (direction == ColorInterpolator.Direction.LEFT || direction == ColorInterpolator.Direction.RIGHT) {
            listener.change(direction == ColorInterpolator.Direction.RIGHT);
            toggleTitle.setText(direction == ColorInterpolator.Direction.RIGHT ? onTextId
                                                                               : offTextId);
            logSettingClicked(context, settingType, toggleTitle);
        }
    }

    private static void logSettingClicked(
        Context context, final int settingType, TextView toggleTitle
    ) {
        // Looks up the SettingType field whose value equals the number and reports its name as the
        // event value. A TrackedActivity context also gets the new title text.
        String fieldName = UiUtils.getFieldNameByValue(settingType, SettingType.class);
        UmengEventReporter.reportEventValue(context, "setting_item_clicked", fieldName);
        if (context instanceof TrackedActivity) {
            ((TrackedActivity) context).setTitle2(toggleTitle.getText().toString());
        }
    }

    /**
     * Unlike bindFaceOffToggle, this toggle's listener is attached at once, and on LEFT or RIGHT
     * it writes the label flag straight to PrefStore.
     */
    private static void bindLabelToggle(final Context context, View innerView) {
        inflateToggleStub(innerView);
        final FaceOffToggleButton toggle = innerView.findViewById(R.id.label_toggle);
        toggle.setChecked(PrefStore.isLabelOnKey(context));
        ((View) toggle.getParent()).setOnClickListener(v -> toggleButton(toggle, v));
        toggle.setOnStateChangeListener((ratio, direction, button) ->
            onLabelStateChanged(context, ratio, direction, button));
    }

    private static void toggleButton(FaceOffToggleButton toggle, View v) {
        toggle.toggle();
    }

    private static void onLabelStateChanged(Context context, float ratio, ColorInterpolator.Direction direction, FaceOffToggleButton button) {
        if (direction == ColorInterpolator.Direction.LEFT || direction == ColorInterpolator.Direction.RIGHT) {
            PrefStore.setLabelOnKey(context, direction == ColorInterpolator.Direction.RIGHT);
        }
    }

    private static void inflateToggleStub(View innerView) {
        ViewStub toggle = innerView.findViewById(R.id.activity_dialog_content_toggle);
        if (toggle != null) {
            toggle.inflate();
        }
    }

    /**
     * Inflates the edit stub if it is still present and returns a supplier that reads the field
     * only when called. Submit therefore gets the text as it is at tap time, trimmed of
     * surrounding whitespace.
     */
    private static TextSupplier bindEditInput(View innerView) {
        ViewStub edit = innerView.findViewById(R.id.activity_dialog_content_edit);
        if (edit != null) {
            edit.inflate();
        }
        return () -> readInputText(innerView);
    }

    private static String readInputText(View innerView) {
        EditText text = innerView.findViewById(R.id.t_dialog_input_content);

        return text.getText().toString().trim();
    }

    private static void bindCloseButton(View innerView, final DialogActions handler) {
        View.OnClickListener onClickListener = v -> onCloseClicked(handler, v);
        innerView.findViewById(R.id.close).setOnClickListener(onClickListener);
    }

    private static void onCloseClicked(DialogActions handler, View v) {
        if (handler != null) {
            handler.onClose();
        }
    }

    private static void bindQqLink(final Context context, TextView hint, String fullText) {
        // Join qq.
        setClickableText(hint, context.getString(R.string.setting_join_qq_value), fullText, () ->
            onQqClicked(context));
    }

    private static void onQqClicked(Context context) {
        copyQqNumber(context);
    }

    /**
     * Copies the same string resource that bindQqLink marks as tappable text, then shows a
     * confirmation toast for 5000 ms.
     */
    private static void copyQqNumber(Context context) {
        ClipboardManager clipboardMgr =
            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardMgr.setText(context.getString(R.string.setting_join_qq_value));
        UiUtils.showToastMessage(context, context.getString(R.string.setting_join_qq_message_copied), 5000);
    }


    /**
     * Makes the first occurrence of clickText in text tappable. LinkMovementMethod is needed for a
     * ClickableSpan to receive taps, and the transparent highlight color hides the tap background.
     */
    private static void setClickableText(final TextView tv, final String clickText, final String text, final SpanClickListener listener) {
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.spanClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        final int fromIndex = text.indexOf(clickText);
        final int length = clickText.length();
        ss.setSpan(clickableSpan, fromIndex, fromIndex + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * The callback passed to bindDialog. onSubmit gets the editSource value, or an empty string if
     * none is set, and onClose comes from the close button.
     */
    public interface DialogActions {
        void onClose();

        void onSubmit(String input);
    }

    /**
     * The close button is hidden for these three types and shown for all others.
     */
    private static boolean isVipDialog(int dialogType) {
        return dialogType == 10000
                || dialogType == 10010
                || dialogType == 10011;
    }

    interface ToggleChangeListener {
        void change(boolean isOn);
    }


    interface SpanClickListener {
        void spanClicked();
    }

    /**
     * The type of editSource: each bound dialog supplies how its submitted value is read.
     */
    interface TextSupplier {
        String getData();
    }
}
