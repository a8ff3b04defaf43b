/*
 * Backs a multi-choice dialog. onPrepareDialogBuilder copies the stored set into checkedValues and
 * marks the matching rows. onItemChecked, driven by MultiChoiceHandler, adds or removes each row's
 * value as it is toggled. onDialogClosed stores a copy of the set on OK if the change listener
 * agrees. The set is shared across openings and is reset each time the dialog is built.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.MultiSelectListPreference;

import java.util.HashSet;
import java.util.Set;

import jp.co.cymera.wnnlab.MultiChoiceHandler;

/**
 * A list of several choices. Its dialog's checks gather in {@link #checkedValues}, which is
 * stored when the dialog is confirmed.
 */
public class MultiChoicePreference extends MultiSelectListPreference
        implements ControlPanelMultiSelectListPreferenceDialogFragmentCompat.OnPrepareDialogBuilderListener,
        ControlPanelMultiSelectListPreferenceDialogFragmentCompat.OnDialogClosedListener {
    /** The entry values checked in the open dialog. */
    public final Set<String> checkedValues = new HashSet<>();

    /** A preference inflated from a settings screen. */
    public MultiChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The dialog lists the entries, the stored values checked. */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The set is reused for every opening, so it is refilled from the stored values to drop
        // checks left from a cancelled dialog.
        checkedValues.clear();
        checkedValues.addAll(getValues());
        CharSequence[] values = getEntryValues();
        boolean[] checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            // Entry values are CharSequences, and toString makes them compare equal to the stored
            // Strings.
            checked[i] = checkedValues.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked, new MultiChoiceHandler(1, this));
    }

    /** OK stores the checked values, if the change listener lets them. */
    @Override
    public void onDialogClosed(boolean positiveResult,
            ControlPanelMultiSelectListPreferenceDialogFragmentCompat fragment) {
        // A copy is stored, so later checks in a reopened dialog cannot alter the saved set.
        Set<String> values = new HashSet<>(checkedValues);
        if (positiveResult && callChangeListener(values)) {
            setValues(values);
        }
    }

    /** The row which of the dialog was checked or unchecked. */
    public void onItemChecked(DialogInterface dialog, int which, boolean checked) {
        // which indexes the entry values, which are in the same order as the entries listed in the
        // dialog.
        String value = getEntryValues()[which].toString();
        if (checked) {
            checkedValues.add(value);
        } else {
            checkedValues.remove(value);
        }
    }
}
