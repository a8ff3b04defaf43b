/*
 * Stores a keyboard image choice sent by a skin-set broadcast in the default shared preferences
 * and asks the running IME, through a command, to apply it. The Type extra picks what is saved: 1
 * the key background, 2 the key preview, 0 clears both, and any other value saves neither, while
 * ColorType and the fixed package entry are always written.
 */
package jp.co.cymera.wnnlab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.preference.PreferenceManager;

import command.ImeCommand;

/**
 * Main Keyboard image listener class.
 *
 */
public class KeyImageListener extends BroadcastReceiver {
	/** Default shared preferences */
    public SharedPreferences preferences = null;

    @Override
    public final void onReceive(Context context, Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();

        /* Select the new custom keyboard image. */
        if (action.equals("jp.co.cymera.wnnext.SKIN_SET")) {
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // Missing extras read as empty strings, so type 1 or 2 without its extra clears
                // that entry.
                String keysetKeyBackground = bundle.getString("keyset_Keybackground", "");
                String keysetKeyPreview = bundle.getString("keyset_Keypreview", "");
                int type = bundle.getInt("Type", -1);
                int colorType = bundle.getInt("ColorType", 0);
                switch (type) {
                case 1:
                    editor.putString("keyset_Keybackground", keysetKeyBackground);
                    break;

                case 2:
                    editor.putString("keyset_Keypreview", keysetKeyPreview);
                    break;

                case 0:
                    editor.putString("keyset_Keybackground", "");
                    editor.putString("keyset_Keypreview", "");
                    break;
                default:
                    break;
                }
                // Written for every type, as 0 when the extra is absent.
                editor.putInt("ColorType", colorType);
                editor.putString("keyset_packagename", "jp.co.cymera.keysetime.KeySetActivity");
                editor.commit();

                IWnnIME ime = IWnnIME.instance;
                try {
                    // Sent after commit, so the values are already stored when the IME is told.
                    ime.sendCommand(new ImeCommand(-268435428));
                } catch (Exception ex) {
                    // The IME may not be running; ignore
                }
            }
        }
    }
}
