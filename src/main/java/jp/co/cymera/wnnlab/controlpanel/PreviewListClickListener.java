/*
 * Links a keyboard type preview list to its preference. A click stores the row's entry value in
 * the preference's currentValue field, moves the adapter's checked row, then redraws the list.
 * Both the preference and its adapter are shared state; nothing is written to storage here.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of a preview list: the clicked row becomes the checked row and its entry
 * value the preference's current value.
 */
public final class PreviewListClickListener implements AdapterView.OnItemClickListener {
    /** The preference whose dialog shows the list */
    public final KeyboardTypeBaseListPreference preference;

    /**
     * Constructor.
     *
     * @param preference the preference whose dialog shows the list
     */
    public PreviewListClickListener(KeyboardTypeBaseListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CharSequence[] values = preference.getEntryValues();
        // Clicks outside the entry values, or before any are set, are ignored, so the array read
        // below cannot throw.
        if (values == null || position < 0 || position >= values.length) {
            return;
        }
        preference.currentValue = values[position].toString();
        // The adapter may not exist yet; the value is still taken, and notifyDataSetChanged
        // redraws the rows so the check mark moves.
        if (preference.adapter != null) {
            preference.adapter.checkedPosition = position;
            preference.adapter.notifyDataSetChanged();
        }
    }
}
