/*
 * Shows pay-related input dialogs either as an in-window Dialog or, when an anchor view and API
 * 21+ allow a shared-element transition, as a DialogActivity started for result with request code
 * 100. Both paths pass a submitted string to handleAction, which acts on it by dialog type, then
 * report through notifyResult to the single registered ResultListener. For the activity path to
 * reach the listener, the host must forward its onActivityResult here. Because the instance is a
 * singleton, the listener is shared by every caller, and the last setResultListener wins. Static
 * helpers separately build a confirm dialog and seek-bar pickers, each wrapped in an RxObservable
 * that emits the user's choice.
 */
package com.privetra.fui.net.dialog;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import rx.core.RxEmitter;
import rx.core.RxObservable;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.dialog.DialogActivity;
import com.privetra.fui.widget.tagview.TagViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayDialog {

    public interface ResultListener {

        /**
         * ifChanged is true only after a submit or a RESULT_OK from the dialog activity, and res
         * is then the entered text; in every other case the result is false and "".
         */
        void dismissNotifyUI(boolean ifChanged, int dialog_type, String res);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        static final PayDialog instance = new PayDialog();
    }

    public static PayDialog getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holds only one listener, replaced by each setResultListener; while it is null, results are
     * dropped.
     */
    private ResultListener resultListener;

    private PayDialog() {
    }

    @SuppressWarnings("unused")
    public boolean show(Context context, int dialog_type) {
        return showDialog(context, dialog_type);
    }

    public boolean showWithTransition(AppCompatActivity activity, View anchor, int dialog_type) {
        // Scene transitions need API 21, and without an anchor there is no shared element, so both
        // cases use the plain dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || anchor == null) {
            return showDialog(activity, dialog_type);
        }
        try {
            return startDialogActivity(activity, anchor, dialog_type);
        } catch (Exception e) {
            FuiLogger.reportException(activity, e);
            return showDialog(activity, dialog_type);
        }
    }

    private boolean showDialog(Context context, int dialog_type) {
        // Returns false without showing when the context is an activity that is no longer alive;
        // non-Activity contexts skip this check.
        if (context instanceof Activity && !UiUtils.isActivityAlive(((Activity) context))) {
            return false;
        }

        // 提示框
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        final Dialog dialog = new Dialog(context, R.style.simple_dialog_theme);
        dialog.setContentView(layout);
        // register and results carry the button outcome from the action callbacks to the dismiss
        // listener, which reads them after the dialog closes.
        final AtomicBoolean register = new AtomicBoolean(false);
        final List<String> results = new ArrayList<>();

        // Dismissal is the only reporting point, so a dismissal that no button triggered still
        // reports whatever the holders contain, which is false and "".
        dialog.setOnDismissListener(dialogInterface -> notifyDismiss(register, dialog_type, results, dialogInterface));

        DialogViews.bindDialog(context, new DialogViews.DialogActions() {
            @Override
            public void onClose() {
                bycFinish(false, "");
            }

            @Override
            public void onSubmit(String s) {
                // The side effect runs before dismiss(), so it has finished before the listener is
                // notified.
                PayDialog.this.handleAction(context, dialog_type, s);
                bycFinish(true, s);
            }

            // Values must be stored before dismiss(), because dismiss fires the listener that
            // reads them; submitting "abc" leaves register true and results ["abc"], and the
            // listener receives (true, type, "abc").
            private void bycFinish(boolean result, String str) {
                register.set(result);
                results.clear();
                results.add(str);
                dialog.dismiss();
            }
        }, layout, dialog_type);

        dialog.show();
        return true;
    }

    private void notifyDismiss(AtomicBoolean register, int dialog_type, List<String> results, DialogInterface dialogInterface) {
        // Empty results means no button was pressed, which is reported as "".
        notifyResult(register.get(), dialog_type, results.isEmpty() ? "" : results.get(0));
    }

    public boolean startDialogActivity(Activity activity, View anchor, int dialog_type) {
        if (!UiUtils.isActivityAlive(activity)) {
            return false;
        }
        Intent intent = new Intent(activity, DialogActivity.class);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, anchor,
                activity.getString(R.string.activity_dialog_transition));

        //搞一个默认值
        int color0 = 0;
        // Defaults are colour 0 and 1dp in pixels; a TagViewUtils anchor supplies its own tag
        // colour and border radius for the transition.
        float radius = UiUtils.dpToPxInt(1);
        if (anchor instanceof TagViewUtils) {
            TagViewUtils ui = (TagViewUtils) anchor;
            color0 = ui.getTagBackgroundColor();
            radius = ui.getBorderRadius();
        }
        intent.putExtra("start_color_key", color0);
        intent.putExtra("end_color_key", R.color.dialog_activity_dialog_color);
        intent.putExtra("radius_key", radius);
        intent.putExtra("dialog_type_key", dialog_type);
        // Request code 100 must match the check in onActivityResult, or the result is never
        // handled.
        activity.startActivityForResult(intent, 100, options.toBundle());

        return true;
    }

    public void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // The type is read back from the result Intent; with no data it is -1, which matches
            // no branch in handleAction.
            int dialog_type = data == null ? -1 : data.getIntExtra("dialog_type_key", -1);
            handleActivityResult(activity, resultCode, dialog_type, data);
        }
    }

    private void handleActivityResult(AppCompatActivity activity, int resultCode, int dialog_type, Intent data) {
        // Result codes other than OK and CANCELED notify nothing.
        if (resultCode == Activity.RESULT_OK) {
            //点击了"确定"
            String str = data.getStringExtra("dia_input");
            handleAction(activity, dialog_type, str);
            notifyResult(true, dialog_type, str);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyResult(false, dialog_type, "");
        }
    }

    //finish的时候也调用它
    private void notifyResult(boolean ifChanged, int dialog_type, String res) {
        if (resultListener == null) return;
        resultListener.dismissNotifyUI(ifChanged, dialog_type, res);
    }

    @SuppressWarnings("unused")
    private void handleAction(Context context, int dialog_type, String str) {
        // 3000 stores the text as the work-label preference, 4000 reports non-empty text with the
        // prefix "Contacts:", and 1000 ignores the text and shows the donate error with 0; any
        // other type does nothing.
        if (dialog_type == 3000) {
            PrefStore.setWorkLabelKey(context, str);
        } else if (dialog_type == 4000) {
            if (!TextUtils.isEmpty(str)) {
                FuiLogger.reportHelp(context, "Contacts:" + str);
            }
        } else if (dialog_type == 1000) {
            //点击确定
            DialogViews.showDonateError(context, 0);
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Strings are resolved through the application context, and an empty confirm string keeps the
     * layout's default button text.
     */
    public static RxObservable<Boolean> showConfirm(int contentRes) {
        Context c = BaseApplication.getInstance();
        return showConfirm(c.getString(contentRes), "");
    }

    public static RxObservable<Boolean> showConfirmRes(int contentRes, int confirm) {
        Context c = BaseApplication.getInstance();
        return showConfirm(c.getString(contentRes), c.getString(confirm));
    }

    public static RxObservable<Boolean> showConfirm(String contentRes, String confirm) {
        return showConfirmDialog(contentRes, "", confirm);
    }

    private static RxObservable<Boolean> showConfirmDialog(String contentRes, String s, String confirm) {
        return RxObservable.create((RxEmitter<Boolean> emitter) -> {
            // The empty s becomes the message and contentRes becomes the title, so confirm dialogs
            // show their content in the title view with the message view hidden.
            showSimpleDialog(s, contentRes, confirm, emitter);
        });
    }

    private static void showSimpleDialog(String message, String title, String confirm, RxEmitter<Boolean> emitter) {
        // Uses the application's current activity; if it is not alive, the method returns without
        // showing a dialog or emitting anything.
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        Logger.log("JoeyFui", "" + activity);
        if (!UiUtils.isActivityAlive(activity)) return;
        // 提示框
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_simple, null);
        final Dialog dialog = new Dialog(activity, R.style.simple_dialog_theme);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(null);
        // Not cancelable, so the dialog closes only through the two buttons, and each of them
        // emits once before dismissing.
        dialog.setCancelable(false);
        TextView titleTv = layout.findViewById(R.id.activity_dialog_title);
        TextView messageTv = layout.findViewById(R.id.activity_dialog_content);
        if (TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(message);
        }
        titleTv.setText(title);
        TextView confirmTv = layout.findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(confirm)) {
            confirmTv.setText(confirm);
        }
        confirmTv.setOnClickListener(v -> onConfirmClicked(emitter, dialog, v));
        layout.findViewById(R.id.close).setOnClickListener(v -> onCloseClicked(emitter, dialog, v));

        dialog.show();
    }

    private static void onConfirmClicked(RxEmitter<Boolean> emitter, Dialog dialog, View v) {
        // Emits before dismissing, so the subscriber gets the value while the dialog is still
        // attached.
        emitter.emit(true);
        dialog.dismiss();
    }

    private static void onCloseClicked(RxEmitter<Boolean> emitter, Dialog dialog, View v) {
        emitter.emit(false);
        dialog.dismiss();
    }

    @SuppressWarnings("SameParameterValue")
    public static RxObservable<Integer> showExpiryPicker(Context c) {
        // Slider range is 0 to 1095, starting at 365.
        return showSeekDialog(c, "期限: ", 1095,
                365);
    }

    public static RxObservable<Integer> showScorePicker(Context c) {
        // Slider range is 0 to 100, starting at 21.
        return showSeekDialog(c, "得分: ", 100, 21);
    }

    private static RxObservable<Integer> showSeekDialog(Context context, String prefix, final int max,
                                                        final int default0) {
        return RxObservable.create((RxEmitter<Integer> emitter) -> {
            showSeekDialogImpl(context, max, default0, prefix, emitter);
        });
    }

    private static void showSeekDialogImpl(Context context, int max, int default0, final String prefix, RxEmitter<Integer> emitter) {
        // 提示框
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_seek, null);
        final Dialog dialog = new Dialog(context, R.style.simple_dialog_theme);
        dialog.setContentView(layout);

        dialog.setCancelable(false);
        TextView title = layout.findViewById(R.id.activity_dialog_title);
        SeekBar seekBar = layout.findViewById(R.id.dialog_seek);
        seekBar.setMax(max);
        // SeekBar clamps the progress to the range 0..max, so a default above max starts at max.
        seekBar.setProgress(default0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSeekLabel(title, prefix, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sets the label once before any drag, so the title shows the default value straight away.
        updateSeekLabel(title, prefix, seekBar.getProgress());
        layout.findViewById(R.id.confirm).setOnClickListener(v -> {
            emitter.emit(seekBar.getProgress());
            dialog.dismiss();
        });
        // Close emits nothing, so the subscriber receives no value when the picker is dismissed
        // this way.
        layout.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    private static void updateSeekLabel(TextView title, String prefix, int current) {
        // For the prefix "得分: " and a value of 21, the HTML is "得分: <u><strong>21</strong></u>",
        // which shows the number underlined and bold.
        title.setText(Html.fromHtml(prefix + "<u><strong>" + current + "</strong></u>"));
    }
}
