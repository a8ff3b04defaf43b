/*
 * Shows the installed candidate web APIs as a multi-choice preference and hosts the confirm shown
 * before enabling them. On every click the entries are rebuilt from the broadcast receivers that
 * answer WebAPIWnnEngine.ACTION_GET_CANDIDATES before the base class opens the dialog. Receivers
 * installed or removed since the last opening are therefore picked up. The confirm reuses the
 * mushroom attention builder with its own message and a CloudEnableClickListener bound to the host
 * fragment.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WebAPIWnnEngine;

/**
 * The web APIs that give extra candidates, {@code opt_multiwebapi}: one entry per installed
 * receiver of {@code jp.co.cymera.wnnext.GET_CANDIDATES}, by its label, stored by its class name.
 * Turning on the first one is confirmed first by {@link WebApiPreferenceHost}
 * (see ControlPanelPrefFragment).
 */
public class WebApiListPreference extends MultiChoicePreference {
    /**
     * Constructor.
     *
     * @param context the context
     * @param attrs   the XML attributes
     */
    public WebApiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The dialog opens on the web APIs installed now. */
    @Override
    protected void onClick() {
        PackageManager pm = getContext().getPackageManager();
        // With no matching receiver both arrays are empty.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(WebAPIWnnEngine.ACTION_GET_CANDIDATES), 0);
        CharSequence[] entries = new CharSequence[receivers.size()];
        CharSequence[] values = new CharSequence[receivers.size()];
        // Entries and values share indices, so the i-th label stores the i-th receiver class name.
        for (int i = 0; i < entries.length; i++) {
            entries[i] = receivers.get(i).loadLabel(pm);
            values[i] = receivers.get(i).activityInfo.name;
        }
        setEntries(entries);
        setEntryValues(values);
        // super.onClick runs last, so the dialog is built on the new arrays.
        super.onClick();
    }

    /**
     * The confirm of the web APIs: the text entered is sent to a server. OK posts a fragment
     * result under the key (argument {@code key}, with the chosen {@code values}), which stores
     * them, and tells the cloud app.
     */
    public static class WebApiPreferenceHost extends DialogFragment {
        /** Builds the confirm. */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return MushroomListPreference.MushroomPreferenceHost.attention(this,
                    R.string.ti_preference_webapi_dialog_message_txt, new CloudEnableClickListener(this));
        }
    }
}
