package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;

/** Click listener that dismisses the dialog. */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final ControlPanelStandard.ControlPanelHost host;

    public DismissClickListener(ControlPanelStandard.ControlPanelHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored; every click ends in the same host.dismiss() call.
        host.dismiss();
    }
}
