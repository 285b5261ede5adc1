/*
 * Shows an available upgrade as a bottom dialog that lists release notes, built from the Version
 * and note list carried in the launching Intent. Accepting first checks that the system downloads
 * provider package is enabled. If it is, the Version goes to DownloadService; if not, an alert
 * offers to open that package's settings page. Dismissing the dialog finishes the activity, and
 * the deprecation flag in PrefStore decides whether the dialog can be cancelled.
 */
package com.privetra.fui.net.upgrade;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.BottomDialog;

import java.util.ArrayList;

public class BottomDialogActivity extends TrackedActivity {


    /**
     * Packs the version and notes as Serializable extras; onCreate reads them back under the same
     * keys, and the notes key is shared with DownloadService.
     */
    public static Intent createIntent(Context context, ArrayList<Version.ReleaseNote> notes, Version version) {
        Intent intent = new Intent(context, BottomDialogActivity.class);
        intent.putExtra("new_version", version);
        intent.putExtra(DownloadService.NOTES_KEY, notes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Unchecked cast of the ArrayList that createIntent stored; a missing extra gives null,
        // which the next check handles.
        ArrayList<Version.ReleaseNote> notes = (ArrayList<Version.ReleaseNote>) intent.getSerializableExtra(DownloadService.NOTES_KEY);
        Version newVersion = (Version) intent.getSerializableExtra("new_version");
        // With no notes or no version there is nothing to show, so the activity closes without
        // opening a dialog.
        if (notes == null || notes.isEmpty() || newVersion == null) {
            finish();
            return;
        }

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View messageView = mInflater.inflate(R.layout.lib_upgrade_note_list, null);
        ListView listView = messageView.findViewById(R.id.list);
        NoteListAdapter adapter = new NoteListAdapter(this, notes);
        listView.setAdapter(adapter);
        // The title is the version name followed by the localized upgrade text. OK starts the
        // download and any dismissal finishes this activity. When PrefStore marks the current
        // build deprecated, the dialog is built not cancelable.
        new BottomDialog.Builder(this)
                .setTitle(newVersion.version_name + " " + getString(R.string.upgrade_available))
                .setCustomView(messageView)
                .setOkText(R.string.upgrade)
                .setCancelText(R.string.cancel_text)
                .setOkListener((BottomDialog.OnBottomClickListener) dialog -> startDownload(newVersion, dialog))
                .setCancelListener(dialog -> onDialogCreated(dialog))
                .setDismissListener((BottomDialog.OnDismissListener) dialogInterface -> onDialogCancel(dialogInterface))
                .setNotCancelable(PrefStore.isVersionDeprecated(this))
                .show();
    }

    /**
     * The provider must be enabled before the service starts, because DownloadService enqueues the
     * file through DownloadManager.
     */
    private void startDownload(Version newVersion, BottomDialog dialog) {

        if (isDownloadManagerEnabled(this)) {
            //下载服务
            Intent intent = new Intent(BottomDialogActivity.this, DownloadService.class);
            intent.putExtra(DownloadService.NEW_VERSION_KEY, newVersion);
            startService(intent);

        } else {
            showEnableDownloadDialog(this);
        }
    }

    private static void onDialogCreated(BottomDialog dialog) {
    }

    /**
     * Back is routed to the base activity's handleBack(true) instead of the default finish, since
     * super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        handleBack(true);
    }

    /**
     * Hooked to the dialog's dismiss listener, so closing the dialog also closes this host
     * activity.
     */
    private void onDialogCancel(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Reads the enabled setting of the system downloads provider package. Any exception, such as
     * the package not existing, counts as disabled.
     */
    private static boolean isDownloadManagerEnabled(Context context) {
        boolean isEnabled = false;
        try {
            int enableState = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Above API 18, DISABLED_UNTIL_USED also counts as disabled; DEFAULT and ENABLED give
            // true on every version.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isEnabled = !(enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
            } else {
                isEnabled = !(enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
            }
        } catch (Exception e) {
            isEnabled = false;
        }
        return isEnabled;
    }

    /**
     * Both buttons share one listener; onEnableDialogClick acts only on the positive button, so
     * cancel just closes the alert.
     */
    private static void showEnableDownloadDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.enable_download_manager_ask);
        DialogInterface.OnClickListener listener = (
                (dialogInterface, i) -> onEnableDialogClick(context, dialogInterface, i));
        builder.setPositiveButton(R.string.enable_download_manager_ok, listener);
        builder.setNegativeButton(R.string.cancel_text, listener);
        builder.create().show();
    }

    private static void onEnableDialogClick(Context context, DialogInterface dialogInterface, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            openAppSettings(context);
        }
    }

    /**
     * Opens the app details screen of the downloads provider so the user can enable it. If no
     * activity handles that action, it falls back to the general application list in settings.
     */
    private static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }


    /**
     * Keeps the row's message TextView in the view tag so recycled rows skip findViewById.
     */
    private class NoteViewHolder {

        public TextView text;
    }

    /**
     * Lists release notes in order, numbering each row from 1 and showing each note's describe
     * text.
     */
    private class NoteListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Version.ReleaseNote> notes;

        NoteListAdapter(Context context, ArrayList<Version.ReleaseNote> notes) {
            this.inflater = LayoutInflater.from(context);
            this.notes = notes;
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return notes == null ? 0 : notes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoteViewHolder holder;
            if (convertView == null) {
                // A row is inflated and tagged only when no recycled view is offered; otherwise
                // the cached holder is reused.
                convertView = inflater.inflate(R.layout.lib_upgrade_note_list_item, null);
                holder = new NoteViewHolder();
                holder.text = convertView.findViewById(android.R.id.message);
                convertView.setTag(holder);
            } else {
                holder = (NoteViewHolder) convertView.getTag();
            }

            // Every row but the last ends with ';' and the last ends with '.'. For three notes a,
            // b and c the rows read '1.  a;', '2.  b;' and '3.  c.'.
            String spliter = position == notes.size() - 1 ? "." : ";";
            holder.text.setText((position + 1) + ".  " + notes.get(position).describe + spliter);

            return convertView;
        }
    }
}
