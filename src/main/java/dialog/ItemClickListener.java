/*
 * Forwards a list click to its owner by position. For the close action, it also closes the
 * preference dialog by calling the fragment's positive-button handler and then dismissing the
 * fragment, so the close goes through the fragment's own result path. The owner, fragment and
 * action are fixed at construction.
 */
package dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Item click listener of a preference dialog list: the clicked row is handed to the owner, and
 * with {@link #ACTION_SELECT_AND_CLOSE} the dialog is then closed as if OK had been pressed.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /** Receives the clicked row. */
    public interface Owner {
        /**
         * A row of the list was clicked.
         *
         * @param position the position of the row
         */
        void onItemSelected(int position);
    }

    /** Only hand the row to the owner; the dialog stays open. */
    public static final int ACTION_SELECT = 0;

    /** Hand the row to the owner, then close the dialog with a positive result. */
    public static final int ACTION_SELECT_AND_CLOSE = 1;

    /** Receiver of the clicked row */
    public final Owner owner;

    /** The dialog fragment showing the list */
    public final PreferenceDialogFragmentCompat fragment;

    /** {@link #ACTION_SELECT} or {@link #ACTION_SELECT_AND_CLOSE} */
    public final int action;

    /**
     * Constructor.
     *
     * @param owner    receiver of the clicked row
     * @param fragment the dialog fragment showing the list
     * @param action   {@link #ACTION_SELECT} or {@link #ACTION_SELECT_AND_CLOSE}
     */
    public ItemClickListener(Owner owner, PreferenceDialogFragmentCompat fragment, int action) {
        this.owner = owner;
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The owner is told first, so whatever it stores is already in place when the dialog
        // closes.
        owner.onItemSelected(position);
        // Any action other than ACTION_SELECT_AND_CLOSE behaves like ACTION_SELECT, and a null
        // fragment also leaves the dialog open.
        if (action == ACTION_SELECT_AND_CLOSE && fragment != null) {
            // onClick records the positive button, so the fragment's onDialogClosed gets true.
            fragment.onClick(fragment.getDialog(), DialogInterface.BUTTON_POSITIVE);
            // Dismissed only after onClick, so the positive result is recorded before the dialog
            // goes away.
            fragment.dismiss();
        }
    }
}
