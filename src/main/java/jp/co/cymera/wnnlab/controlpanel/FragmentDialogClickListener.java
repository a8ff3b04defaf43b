package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.v0_2;

/** Dialog click listener that hands the arguments over under the key "conpane_fragment_dialog". */
public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final v0_2 fragment;
    public final Bundle args;

    public FragmentDialogClickListener(v0_2 fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored arguments are passed unchanged, and the key is fixed, so every dialog using
        // this listener reports under the same key.
        fragment.c0(args, "conpane_fragment_dialog");
    }
}
