/*
 * Dismisses with no further action, since onClick is empty; usable wherever a dialog button needs
 * a listener.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.DialogInterface;

/**
 * NoOp dialog click listener implementation class.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
