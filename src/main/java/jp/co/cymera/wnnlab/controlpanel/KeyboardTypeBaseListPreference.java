/*
 * Holds the row picked in a preview-list dialog in currentValue without saving it. The dialog's
 * positive close then saves it through the usual change-listener check.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import jp.co.cymera.wnnlab.ImageStringListAdapter;

/**
 * List preference whose dialog shows the entries with preview images. The row clicked becomes
 * {@link #currentValue}; it is saved when the dialog is closed with OK.
 */
public class KeyboardTypeBaseListPreference extends ListPreference implements DialogClosedPreference {
    /** Value selected in the dialog */
    public String currentValue = null;

    /** Adapter of the preview list */
    public ImageStringListAdapter adapter = null;

    /** Item click listener of the preview list */
    public final PreviewListClickListener clickListener = new PreviewListClickListener(this);

    /**
     * Constructor.
     *
     * @param context the context
     * @param attrs   the XML attributes (entries and entry values)
     */
    public KeyboardTypeBaseListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dialog is closed.
     *
     * @param positiveResult {@code true} to save the selected value
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Only a positive close saves; a change listener can veto the value.
        if (positiveResult) {
            // currentValue is whatever the click listener last set. If no row was clicked, it is
            // the value the dialog started with.
            String newValue = currentValue;
            // A listener that returns false leaves the stored value unchanged.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }
}
