package jp.co.cymera.wnnlab.controlpanel.backup;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.preference.DialogPreference;

import worker.DictionaryBackupTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.controlpanel.BooleanCallback;
import jp.co.cymera.wnnlab.controlpanel.LayoutFactory;
import jp.co.cymera.wnnlab.iwnn.WordCaseInfo;

/**
 * Create the backup file.
 */
public class BackUpFileCreatePreference extends DialogPreference implements LayoutFactory, BooleanCallback {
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
    public BackUpFileCreatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // These are static, so every instance uses the context and resources of the most recently
        // constructed instance.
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
        if (positiveResult) {
            // Bit 1 selects the lean dictionary and bit 2 the user dictionary, so both checked
            // gives 3.
            selectedFlags = 0;
            if (leanCheckBox.isChecked()) {
                selectedFlags |= 1;
            }
            if (userCheckBox.isChecked()) {
                selectedFlags |= 2;
            }
            // With neither box checked, only a toast is shown and no task is submitted.
            if (selectedFlags == 0) {
                WnnUtility.showToast(resources.getString(R.string.ti_iwnnime_dicshare_send_create_noselect_msg_txt), Toast.LENGTH_LONG);
                return;
            }
            WordCaseInfo taskInfo  = new WordCaseInfo(selectedFlags, appContext, getMasterDictPath(appContext));
            // The task runs on a new single-thread executor, off the thread that handled the
            // dialog button.
            // Shut down once the task is in, so its thread ends with the task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new DictionaryBackupTask(taskInfo));
            executor.shutdown();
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

        // The layout uses the static appContext, while the inflater comes from the context passed
        // in.
        LinearLayout rootLayout = new LinearLayout(appContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* User Dictionary */
        userCheckBox = (CheckBox) inflater.inflate(R.layout.backup_dictionary_checkbox_layout, null);
        userCheckBox.setText(resources.getString(R.string.ti_iwnnime_dicshare_send_user_msg_txt));
        // Both boxes start checked every time the layout is created.
        userCheckBox.setChecked(true);
        /* Lean Dictionary */
        leanCheckBox = (CheckBox) inflater.inflate(R.layout.backup_dictionary_checkbox_layout, null);
        leanCheckBox.setText(resources.getString(R.string.ti_iwnnime_dicshare_send_lean_msg_txt));
        leanCheckBox.setChecked(true);

        rootLayout.addView(userCheckBox);
        rootLayout.addView(leanCheckBox);

        return rootLayout;
    }

    /**
     * Get the directory of the master dictionary.
     *
     * @param  context     Context
     * @return             The directory of the master dictionary
     */
    public static String getMasterDictPath(Context context) {
        // Keeps a trailing slash, giving "<data path>/dicset/master/".
        return IWnnIME.getDataPath(context) + "/dicset/master/";
    }

    /**
     *
     * @param  context     Context
     * @return             get path of Dicset Folder
     */
    public static String getDicsetPath(Context context) {
        // No trailing slash, so callers append "/name", as the restore preference does with
        // "/dic.zip".
        return IWnnIME.getDataPath(context) + "/dicset";
    }

    /**
     *
     * @param  context     Context
     * @return             get path of Work Folder
     */
    public static String getWorkPath(Context context) {
        // Keeps a trailing slash, giving "<data path>/work/".
        return IWnnIME.getDataPath(context) + "/work/";
    }
}
