/*
 * Offers a dialog for restoring the user and lean dictionaries from a saved backup, and starts the
 * restore in the background. createLayout checks for dicsave.wnn under the IME data path. When
 * that file is there, the dialog shows its modification time and two pre-checked boxes; otherwise
 * it shows only a not-found message. When the dialog is confirmed, onDialogClosed turns the boxes
 * into a bit mask, packs it with the path of dic.zip in the dicset folder into a WordCaseInfo, and
 * hands that to a DictionaryRestoreTask on its own executor. The context and resources are static,
 * so every instance uses those of the most recently constructed one.
 */
package jp.co.cymera.wnnlab.controlpanel.backup;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.DialogPreference;

import tasks.DictionaryRestoreTask;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.controlpanel.BooleanCallback;
import jp.co.cymera.wnnlab.controlpanel.LayoutFactory;
import jp.co.cymera.wnnlab.iwnn.WordCaseInfo;

/**
 * Restore backup file.
 */
public class BackUpRestorePreference extends DialogPreference implements LayoutFactory, BooleanCallback {
    /** CheckBox for user dictionary */
    public CheckBox userCheckBox;
    /** CheckBox for lean dictionary */
    public CheckBox leanCheckBox;
    /** selected types of dictionaries */
    public int selectedFlags;
    /** Context */
    public static Context appContext;
    /** Resources */
    public static Resources resources;


    /**
     * Constructor for this class.
     *
     * @param  context     Context
     * @param  attrs       Attribute set
     */
    public BackUpRestorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both fields are static and shared by every instance; each construction replaces them,
        // and createLayout and onDialogClosed read them from here.
        appContext = context;
        resources  = context.getResources();
    }

    /**
     * This handler is called when a user clicks Ok button or Cancel button on a dialog.
     *
     * @param  positiveResult     true if Ok button is clicked; otherwise false is clicked
     */
    @Override
    public final void onDialogClosed(boolean positiveResult) {

        // Cancel does nothing. On Ok the backup file is checked again, so if it was removed while
        // the dialog was open, no task starts and no message is shown.
        if (positiveResult) {
            String iwnnDicsaveFileName = IWnnIME.getDataPath(appContext) + "/dicsave.wnn";
            if (new File(iwnnDicsaveFileName).exists()) {
                // The flags restart from 0 on each Ok. Lean sets bit 1 and user sets bit 2, so
                // both checked gives 3 and user alone gives 2.
                selectedFlags = 0;
                if (leanCheckBox.isChecked()) {
                    selectedFlags |= 1;
                }
                if (userCheckBox.isChecked()) {
                    selectedFlags |= 2;
                }
                if (selectedFlags == 0) {
                    WnnUtility.showToast(resources.getString(R.string.ti_iwnnime_dicshare_send_create_noselect_msg_txt), Toast.LENGTH_LONG);
                    return;
                }
                // The restore is pointed at dic.zip in the dicset folder; dicsave.wnn is only
                // tested for existence, which decides whether a restore starts at all.
                String filename = BackUpFileCreatePreference.getDicsetPath(appContext) + "/dic.zip";
                WordCaseInfo task = new WordCaseInfo();
                // No listener is set, so the start toast below is the only feedback given from
                // this class.
                task.listener = null;
                task.context = appContext;
                task.path = filename;
                task.flags = selectedFlags;
                WnnUtility.showToast(appContext.getResources().getString(R.string.ti_iwnnime_dicshare_recive_start_msg_txt), Toast.LENGTH_LONG);
                // Shut down once the task is in, so its thread ends with the task.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new DictionaryRestoreTask(task, (byte) 0));
                executor.shutdown();
            }
        }
    }

    /**
     * Create the content view in accordance with the mode of this dialog
     *
     * @param context Context
     * @return the view of the content
     */
    @Override
    public final LinearLayout createLayout(Context context) {

        LinearLayout rootLayout = new LinearLayout(appContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* User Dictionary */
        userCheckBox = (CheckBox) inflater.inflate(R.layout.backup_dictionary_checkbox_layout, null);
        userCheckBox.setText(resources.getString(R.string.ti_iwnnime_dicshare_send_user_msg_txt));
        // Both boxes start checked, so confirming without changes restores both dictionaries
        // (flags 3).
        userCheckBox.setChecked(true);
        /* Lean Dictionary */
        leanCheckBox = (CheckBox) inflater.inflate(R.layout.backup_dictionary_checkbox_layout, null);
        leanCheckBox.setText(resources.getString(R.string.ti_iwnnime_dicshare_send_lean_msg_txt));
        leanCheckBox.setChecked(true);

        TextView restoreTextView = (TextView) inflater.inflate(R.layout.backup_dictionary_textview_layout, null);
        // Padding is in pixels: 30 on each side and 15 below, not scaled by screen density.
        restoreTextView.setPadding(30, 0, 30, 15);

        String iwnnDicsaveFileName = IWnnIME.getDataPath(appContext) + "/dicsave.wnn";
        File dicsaveFile = new File(iwnnDicsaveFileName);
        if (dicsaveFile.exists()) {
            long fileTimestamp = dicsaveFile.lastModified();
            // The default date instance is cast to SimpleDateFormat and given an explicit pattern,
            // so the time shows as year/month/day with 24-hour hours, minutes and seconds in the
            // default time zone.
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
            sdf.applyPattern("yyyy/MM/dd HH:mm:ss");
            String date = sdf.format(new Date(fileTimestamp));
            restoreTextView.setText(resources.getString(
                    R.string.ti_preference_backup_dialog_restore_txt, date));
            // The checkboxes are added only when a backup exists. Without one the dialog holds
            // just the message, though the boxes are still created and left checked.
            rootLayout.addView(userCheckBox);
            rootLayout.addView(leanCheckBox);
        } else {
            restoreTextView.setText(R.string.ti_preference_backup_summary_file_not_found_txt);
        }
        rootLayout.addView(restoreTextView);

        return rootLayout;
    }
}
