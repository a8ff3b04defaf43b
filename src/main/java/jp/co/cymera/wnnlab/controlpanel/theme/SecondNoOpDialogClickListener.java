package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.DialogInterface;

/**
 * Second NoOp dialog click listener implementation class.
 *
 * @see NoOpDialogClickListener
 */
public final class SecondNoOpDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Deliberately ignores the click and takes no action.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
