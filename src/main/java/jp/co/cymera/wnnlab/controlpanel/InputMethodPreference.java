/*
 * Builds the selection dialog for a Chinese input-method list preference whose key names one of
 * three regions: input_method_for_zhtw, input_method_for_zhcn or input_method_for_zhhk. While the
 * entries still have the full default length for that region, items listed by
 * WnnCustomFunctionUtility.getHiddenValueList() are removed from both labels and values, and the
 * shorter arrays are stored back on the preference. The dialog title comes from the keyboard
 * subtype whose locale matches the region. Each entry value is parsed as an integer and passed,
 * together with keyTypePreviews, to WnnUtility.createListAdapter. The stored value marks the
 * selected row, and OK is routed to DialogClickHandler with code 5.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodSubtype;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.co.cymera.wnnlab.DialogClickHandler;
import jp.co.cymera.wnnlab.KeyboardLanguagePackData;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.SparseIntMap;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

public class InputMethodPreference extends KeyboardTypeBaseListPreference implements DialogBuilderPreference {

    /* Keyboard type preview table */
    public static final SparseIntMap keyTypePreviews =
              new SparseIntMap();
    static {
        // Keyed by the integer entry values 0 to 5. onPrepareDialogBuilder hands this whole table
        // to the list adapter alongside the parsed values.
        keyTypePreviews.put(0, R.drawable.keyboard_type_preview_zhuyin);
        keyTypePreviews.put(1, R.drawable.keyboard_type_preview_pinyin);
        keyTypePreviews.put(2, R.drawable.keyboard_type_preview_cangjie_full);
        keyTypePreviews.put(3, R.drawable.keyboard_type_preview_cangjie_quick);
        keyTypePreviews.put(4, R.drawable.keyboard_type_preview_stroke);
        keyTypePreviews.put(5, R.drawable.keyboard_type_preview_jyutping);
    }

    public InputMethodPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the contents of dialog.
     *
     * @param builder   The contents dialog builder
     */
    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder, PreferenceDialogFragmentCompat fragment) {
        CharSequence[] entries        = getEntries();
        CharSequence[] entryValues    = getEntryValues();
        SharedPreferences pref        = getSharedPreferences();
        // Labels and values are parallel arrays. Both are needed, and so are the shared
        // preferences, because the stored selection is read from them further down.
        if (entries == null
            || entryValues == null
            || pref == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        Context context  = getContext();
        Resources res    = context.getResources();
        String prefKey   = getKey();
        // Pruning only runs while the entry count equals the default array length. Once at least
        // one item has been removed and written back by setEntries, the length is smaller, so
        // later openings skip this block instead of removing again.
        if (prefKey.equals("input_method_for_zhtw")) {
            int defSize = res.getStringArray(R.array.input_method_tw).length;
            if (entries.length == defSize) {
                // Remove the input method that is not available.
                ArrayList<CharSequence> wkEntries = WnnCustomFunctionUtility.getHiddenValueList();
                if (wkEntries != null) {
                    // The arrays are copied into ArrayLists because Arrays.asList views cannot
                    // shrink. remove(Object) drops the first equal element, or does nothing when
                    // no element matches.
                    ArrayList<CharSequence> customEntries     = new ArrayList<CharSequence>(Arrays.asList(entries));
                    ArrayList<CharSequence> customEntryValues = new ArrayList<CharSequence>(Arrays.asList(entryValues));
                    for (int i = 0; i < wkEntries.size(); i++) {
                        String removeEntry = (String) wkEntries.get(i);
                        // Each hidden key removes one label and its matching value together, which
                        // keeps the two lists index-aligned. For example, hiding
                        // input_method_zhtw_1 drops the pinyin label and the pinyin value.
                        if (removeEntry.equals("input_method_zhtw_0")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_zhuyin));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_zhuyin));
                        } else if (removeEntry.equals("input_method_zhtw_1")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_pinyin));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_pinyin));
                        } else if (removeEntry.equals("input_method_zhtw_2")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_cangjie_full));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_cangjie_full));
                        } else if (removeEntry.equals("input_method_zhtw_3")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_cangjie_quick));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_cangjie_quick));
                        } else if (removeEntry.equals("input_method_zhtw_4")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_stroke));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_stroke));
                        }
                    }
                    // The pruned arrays are stored on the preference so that findIndexOfValue
                    // below searches the same values the list shows.
                    entries     = customEntries.toArray(new CharSequence[customEntries.size()]);
                    entryValues = customEntryValues.toArray(new CharSequence[customEntryValues.size()]);
                    setEntries(entries);
                    setEntryValues(entryValues);
                }
            }
        } else if (prefKey.equals("input_method_for_zhcn")) {
            int defSize = res.getStringArray(R.array.input_method_cn).length;
            // The zhcn default array is measured here instead of the zhtw one, so the length guard
            // matches this region.
            if (entries.length == defSize) {
                // Remove the input method that is not available.
                ArrayList<CharSequence> wkEntries = WnnCustomFunctionUtility.getHiddenValueList();
                if (wkEntries != null) {
                    ArrayList<CharSequence> customEntries     = new ArrayList<CharSequence>(Arrays.asList(entries));
                    ArrayList<CharSequence> customEntryValues = new ArrayList<CharSequence>(Arrays.asList(entryValues));
                    for (int i = 0; i < wkEntries.size(); i++) {
                        String removeEntry = (String) wkEntries.get(i);
                        // For zhcn only the suffixes _1 (pinyin) and _4 (stroke) are recognized;
                        // any other hidden key is ignored.
                        if (removeEntry.equals("input_method_zhcn_1")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_pinyin));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_pinyin));
                        } else if (removeEntry.equals("input_method_zhcn_4")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_stroke));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_stroke));
                        }
                    }
                    entries     = customEntries.toArray(new CharSequence[customEntries.size()]);
                    entryValues = customEntryValues.toArray(new CharSequence[customEntryValues.size()]);
                    setEntries(entries);
                    setEntryValues(entryValues);
                }
            }
        } else if (prefKey.equals("input_method_for_zhhk")) {
            int defSize = res.getStringArray(R.array.input_method_hk).length;
            if (entries.length == defSize) {
                // Remove the input method that is not available.
                ArrayList<CharSequence> wkEntries = WnnCustomFunctionUtility.getHiddenValueList();
                if (wkEntries != null) {
                    ArrayList<CharSequence> customEntries     = new ArrayList<CharSequence>(Arrays.asList(entries));
                    ArrayList<CharSequence> customEntryValues = new ArrayList<CharSequence>(Arrays.asList(entryValues));
                    for (int i = 0; i < wkEntries.size(); i++) {
                        String removeEntry = (String) wkEntries.get(i);
                        // For zhhk the suffixes _2 to _5 are recognized (cangjie full, cangjie
                        // quick, stroke, jyutping); a key ending in _0 or _1 is ignored.
                        if (removeEntry.equals("input_method_zhhk_2")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_cangjie_full));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_cangjie_full));
                        } else if (removeEntry.equals("input_method_zhhk_3")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_cangjie_quick));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_cangjie_quick));
                        } else if (removeEntry.equals("input_method_zhhk_4")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_stroke));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_stroke));
                        } else if (removeEntry.equals("input_method_zhhk_5")) {
                            customEntries.remove(res.getString(R.string.ti_setting_panel_item_name_zh_jyutping));
                            customEntryValues.remove(res.getString(R.string.chinese_zh_input_method_jyutping));
                        }
                    }
                    entries = customEntries.toArray(new CharSequence[customEntries.size()]);
                    entryValues  = customEntryValues.toArray(new CharSequence[customEntryValues.size()]);
                    setEntries(entries);
                    setEntryValues(entryValues);
                }
            }
        }

        // Set the title corresponding to the language
        Locale locale = null;
        // Any other key leaves locale null. Locale.equals(null) is false, so no subtype matches
        // and the title is left unset.
        switch (prefKey) {
            case "input_method_for_zhtw":
                locale = LanguageManager.LOCALE_ZH_TW;
                break;
            case "input_method_for_zhcn":
                locale = LanguageManager.LOCALE_ZH_CN;
                break;
            case "input_method_for_zhhk":
                locale = LanguageManager.LOCALE_ZH_HK;
                break;
        }

        ArrayList<InputMethodSubtype> methods = KeyboardLanguagePackData.getInstance().getSubtypes(context, false);
        for (InputMethodSubtype method : methods) {
            // Each subtype key is read as a language tag. Only the first subtype whose locale
            // equals the region locale supplies the title, because of the break.
            if (Locale.forLanguageTag(WnnUtility.getSubtypeKey(method)).equals(locale)) {
                builder.setTitle(KeyboardLanguagePackData.getSubtypeName(context, method));
                break;
            }
        }

        // Every remaining entry value must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException. resIds[i] holds the number for row i, in the same order as the
        // entries.
        int[] resIds = new int[entryValues.length];
        for (int i = 0; i < entryValues.length; i++) {
            resIds[i] = Integer.parseInt(entryValues[i].toString());
        }
        // The default is the language's, as the keyboard takes it.
        String strDefVal   = res.getString(prefKey.equals("input_method_for_zhcn") ? R.string.chinese_cn_input_method_default_value
            : prefKey.equals("input_method_for_zhhk") ? R.string.chinese_hk_input_method_default_value
            : R.string.chinese_tw_input_method_default_value);
        // When nothing has been stored yet, the region default is used. The value is kept in the
        // inherited currentValue field.
        String oldValue    = pref.getString(prefKey, strDefVal);
        currentValue       = oldValue;
        String strCurrVal  = currentValue;
        // findIndexOfValue returns -1 when the stored value is not among the values, for example
        // after that method was hidden. That -1 is passed on unchanged as the selected row.
        int selectedView   = findIndexOfValue(strCurrVal);

        // Rows are built from entries and resIds index by index, so pruning must keep both arrays
        // aligned. The adapter and clickListener are inherited fields.
        adapter = WnnUtility.createListAdapter(context, entries, resIds, keyTypePreviews, selectedView);
        builder.setView(WnnUtility.createListView(context, adapter, selectedView, clickListener));

        // Only a positive button is added here; DialogClickHandler receives code 5 and this
        // preference.
        builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new DialogClickHandler(5, this));
    }
}
