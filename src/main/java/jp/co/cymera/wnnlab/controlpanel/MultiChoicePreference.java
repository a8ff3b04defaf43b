package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import java.util.HashSet;
import java.util.Set;

/**
 * A list of several choices. Its dialog's checks gather in {@link #checkedValues}, which is
 * stored when the dialog is confirmed.
 */
public class MultiChoicePreference extends MultiSelectListPreference {
    /** The entry values checked in the open dialog. */
    public final Set<String> checkedValues = new HashSet<>();

    /** A preference inflated from a settings screen. */
    public MultiChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The row which of the dialog was checked or unchecked. */
    public void onItemChecked(DialogInterface dialog, int which, boolean checked) {
        String value = getEntryValues()[which].toString();
        if (checked) {
            checkedValues.add(value);
        } else {
            checkedValues.remove(value);
        }
    }
}
