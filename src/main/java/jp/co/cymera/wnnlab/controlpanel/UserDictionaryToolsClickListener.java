package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;

/** Dialog click listener that notifies the hosting UserDictionaryToolsList. */
public final class UserDictionaryToolsClickListener implements DialogInterface.OnClickListener {
    public final UserDictionaryToolsListImage.UserDictionaryHost host;

    public UserDictionaryToolsClickListener(UserDictionaryToolsListImage.UserDictionaryHost host) {
        this.host = host;
    }

    /**
     * The cast expects host.getActivity() to be a UserDictionaryToolsList; any other type throws
     * ClassCastException.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((UserDictionaryToolsList) host.getActivity()).onConfirmDialogClick();
    }
}
