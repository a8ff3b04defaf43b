package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;

/** Dialog click listener that notifies the hosting UserDictionaryToolsListImage. */
public final class UserDictionaryImageClickListener implements DialogInterface.OnClickListener {
    public final UserDictionaryToolsListImage.UserDictionaryHost host;

    public UserDictionaryImageClickListener(UserDictionaryToolsListImage.UserDictionaryHost host) {
        this.host = host;
    }

    /**
     * The cast expects host.getActivity() to be a UserDictionaryToolsListImage; any other type throws
     * ClassCastException.
     */
    @Override
    public void onClick(DialogInterface dlg, int clicked) {
        ((UserDictionaryToolsListImage) host.getActivity()).onImageDialogClick();
    }
}
