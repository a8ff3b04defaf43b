/*
 * Builds the selection dialog for the 50-key keyboard type list preference. While the entries
 * still have the length of the default keyboard_50key_type_entry array, labels and values listed
 * by WnnCustomFunctionUtility.getHiddenValueList() are removed in pairs, and the pruned arrays are
 * stored back on the preference. Each value is parsed as an integer and passed with
 * keyTypePreviews to WnnUtility.createListAdapter. The stored value, or the resource default,
 * marks the selected row, and OK is handled by DialogClickHandler with code 7.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cymera.wnnlab.DialogClickHandler;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.SparseIntMap;

/**
 * ListPreference class (50-key keyboard type).
 */
public class Keyboard50KeyTypeListPreference extends KeyboardTypeBaseListPreference
                 implements DialogBuilderPreference {
    /** Keyboard type preview table */
    public static final SparseIntMap keyTypePreviews =
              new SparseIntMap();
    static {
        // Keyed by the integer entry values 0 to 2, and handed whole to the list adapter.
        keyTypePreviews.put(0, R.drawable.keyboard_type_preview_50key_vertical_right);
        keyTypePreviews.put(1, R.drawable.keyboard_type_preview_50key_vertical_left);
        keyTypePreviews.put(2, R.drawable.keyboard_type_preview_50key_horizontal);
    }

    /** Access to SharedPreferences */
    public SharedPreferences preferences = null;

    /** 
     * Constructor 
     * 
     * @param context The Context this is associated with.
     * @param attrs   AttributeSet.
     */
    public Keyboard50KeyTypeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 
     * Set the contents of dialog.
     *
     * @param builder    The contents dialog builder
     * @param fragment   The dialog fragment (unused)
     */
    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder, PreferenceDialogFragmentCompat fragment) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        // The preferences are kept in a field as well as used here. A null value throws just
        // below.
        preferences = getSharedPreferences();
        if ((entries == null) || (entryValues == null) || (preferences == null)) {
            throw new IllegalStateException(
                "ListPreference requires an entries array and an entryValues array.");
        }

        Context context = getContext();
        Resources res = context.getResources();
        // Pruning only happens at the default length. After items have been removed and written
        // back, the shorter list skips this block on later openings.
        if (entries.length == res.getStringArray(R.array.keyboard_50key_type_entry).length) {
            ArrayList<CharSequence> wkEntries = WnnCustomFunctionUtility.getHiddenValueList();
            if (wkEntries != null) {
                ArrayList<CharSequence> customEntries = new ArrayList<CharSequence>(Arrays.asList(entries));
                ArrayList<CharSequence> customEntryValues = new ArrayList<CharSequence>(Arrays.asList(entryValues));
                for (int i = 0; i < wkEntries.size(); i++) {
                    String removeEntry = (String) wkEntries.get(i);
                    // Type 0 removes its value by a resource string, while types 1 and 2 remove
                    // the literal value strings "1" and "2". In every case the label and the value
                    // are removed together so the arrays stay aligned.
                    if (removeEntry.equals("50key_type_0")) {
                        customEntries.remove(res.getString(R.string.ti_50key_type_entry_vertical_right_txt));
                        customEntryValues.remove(res.getString(R.string.keyboard_50key_type_list_item_vertical_right));
                    } else if (removeEntry.equals("50key_type_1")) {
                        customEntries.remove(res.getString(R.string.ti_50key_type_entry_vertical_left_txt));
                        customEntryValues.remove(Integer.toString(1));
                    } else if (removeEntry.equals("50key_type_2")) {
                        customEntries.remove(res.getString(R.string.ti_50key_type_entry_horizontal_txt));
                        customEntryValues.remove(Integer.toString(2));
                    }
                }
                entries = customEntries.toArray(new CharSequence[customEntries.size()]);
                entryValues = customEntryValues.toArray(new CharSequence[customEntryValues.size()]);
                // The pruned arrays are stored on the preference so findIndexOfValue searches the
                // values actually shown.
                setEntries(entries);
                setEntryValues(entryValues);
            }
        }
        String prefKey   = getKey();

        // Each value must parse as a decimal integer, or NumberFormatException is thrown. resIds
        // follows the row order of entries.
        int[] resIds = new int[entryValues.length];
        for (int i = 0; i < entryValues.length; i++) {
            resIds[i] = Integer.parseInt(entryValues[i].toString());
        }
        String strDefVal  = res.getString(R.string.keyboard_50key_type_default_value);
        String oldValue   = preferences.getString(prefKey, strDefVal);
        currentValue = oldValue;
        String strCurrVal = currentValue;
        // This is -1 when the stored type was hidden or is otherwise missing from the values, and
        // it is passed to the adapter and list view unchanged.
        int selectedView    = findIndexOfValue(strCurrVal);

        adapter = WnnUtility.createListAdapter(context, entries, resIds, keyTypePreviews, selectedView);
        ListView listView = WnnUtility.createListView(context, adapter, selectedView, clickListener);

        builder.setView(listView);

        // Only a positive button is set; DialogClickHandler receives code 7 and this preference.
        builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new DialogClickHandler(7, this));
    }
}
