package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Click listener that passes an empty bundle under the given key through the
 * fragment manager of a {@link MushroomListPreference.MushroomPreferenceHost}.
 */
public final class PreferenceDialogClickListener implements DialogInterface.OnClickListener {

    public final MushroomListPreference.MushroomPreferenceHost host;
    public final String key;

    public PreferenceDialogClickListener(MushroomListPreference.MushroomPreferenceHost host, String key) {
        this.host = host;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        host.getParentFragmentManager().setFragmentResult(key, bundle);
    }
}
