/*
 * Forwards the bundle held since construction as a fragment result under the key
 * "conpane_fragment_dialog" whenever any button of the dialog is clicked; which button was pressed
 * is ignored.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/** Dialog click listener that hands the arguments over under the key "conpane_fragment_dialog". */
public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final FragmentManager fragmentManager;
    public final Bundle args;

    public FragmentDialogClickListener(FragmentManager fragmentManager, Bundle args) {
        this.fragmentManager = fragmentManager;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A result listener registered for that key on this manager receives args.
        fragmentManager.setFragmentResult("conpane_fragment_dialog", args);
    }
}
