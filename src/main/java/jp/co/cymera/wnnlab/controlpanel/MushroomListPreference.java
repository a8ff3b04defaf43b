/*
 * Supplies the list preference of the text plug-in setting and the confirm dialog that guards
 * turning it on. The preference keeps ListPreference's list dialog and only relabels its Cancel
 * button. The nested host fragment builds a warning dialog whose OK runs a
 * PreferenceDialogClickListener bound to the key read from its arguments. The static attention
 * builder is shared, so the web API confirm gets the same title, icon and buttons with its own
 * message and OK listener. The host needs its arguments set before it is shown, since
 * requireArguments throws without them.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;

import jp.co.cymera.wnnlab.R;

/**
 * List preference of the text plug-in ("mushroom") setting, {@code opt_mushroom}: use or do not
 * use. Choosing "use" is confirmed first by {@link MushroomPreferenceHost}
 * (see ControlPanelPrefFragment).
 */
public class MushroomListPreference extends ListPreference {
    /**
     * Constructor.
     *
     * @param context the context
     * @param attrs   the XML attributes
     */
    public MushroomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * After the default list setup, the dialog's Cancel gets the app's label, as its other dialogs.
     *
     * @param builder the dialog builder
     */
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // A null listener means this button only dismisses the dialog.
        builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);
    }

    /**
     * The confirm of the text plug-ins: they can read the text entered. OK posts a fragment result
     * under the preference's key (argument {@code key}), which turns the setting on.
     */
    public static class MushroomPreferenceHost extends DialogFragment {
        /** Builds the confirm. */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The key is read from the arguments each time the dialog is built, so a recreated
            // fragment gets it back from its saved arguments.
            return attention(this, R.string.ti_preference_mushroom_dialog_message_txt,
                    new PreferenceDialogClickListener(this, requireArguments().getString("key")));
        }

        /** An attention dialog of the host with the message, whose OK runs the listener. */
        public static Dialog attention(DialogFragment host, int message, DialogInterface.OnClickListener ok) {
            // requireActivity throws if the fragment is not attached; Cancel has no listener, so
            // only OK runs code.
            return new AlertDialog.Builder(host.requireActivity())
                    .setTitle(R.string.ti_preference_attention_dialog_title_txt)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(message)
                    .setPositiveButton(R.string.ti_dialog_button_ok_txt, ok)
                    .setNegativeButton(R.string.ti_dialog_button_cancel_txt, null)
                    .create();
        }
    }
}
