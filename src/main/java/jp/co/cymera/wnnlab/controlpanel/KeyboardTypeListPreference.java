/*
 * Shows the keyboard types of one key mode and orientation as a single-choice list.
 * onPrepareDialogBuilder seeds currentValue from the stored string and builds the list with the
 * shared click listener. OK, through DialogClickHandler, leads to the base class's onDialogClosed,
 * which saves the value. getKeyboardType reads the same stored string directly, without any
 * preference object.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import jp.co.cymera.wnnlab.DialogClickHandler;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import preference.PreferenceHelper;

/**
 * List preference of the keyboard type of a key mode in one orientation (0 QWERTY, 1 12-key,
 * 3 50-key), stored as a string under {@code input_mode_type_<orientation>#<mode>}. Its dialog
 * lists the types; OK stores the one tapped.
 */
public class KeyboardTypeListPreference extends KeyboardTypeBaseListPreference implements DialogBuilderPreference {
    /**
     * Constructor.
     *
     * @param context the context
     * @param attrs   the XML attributes (key, entries and entry values)
     */
    public KeyboardTypeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the contents of the dialog: the types, the stored one (12-key when none) checked.
     *
     * @param builder  the dialog builder
     * @param fragment the dialog fragment (unused)
     */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder, PreferenceDialogFragmentCompat fragment) {
        // "1" is the default when nothing is stored, so a fresh install shows the 12-key type
        // checked.
        currentValue = getPersistedString("1");
        // A stored value not among the entry values gives -1.
        int selected = findIndexOfValue(currentValue);
        adapter = WnnUtility.createListAdapter(getContext(), getEntries(), null, null, selected);
        ListView listView = WnnUtility.createListView(getContext(), adapter, selected, clickListener);
        builder.setView(listView);
        builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new DialogClickHandler(8, this));
    }

    /**
     * The saved keyboard type of key mode {@code mode} in orientation {@code orientation}
     * (0 portrait, 1 landscape), as stored; null when none is saved.
     */
    public static String getKeyboardType(Context context, int mode, int orientation) {
        // The key joins orientation and mode. For example, orientation 1 and mode 2 read
        // input_mode_type_1#2. No default is applied here, unlike in the dialog.
        return PreferenceHelper.getSharedPreferences(context)
                .getString("input_mode_type_" + orientation + "#" + mode, null);
    }
}
