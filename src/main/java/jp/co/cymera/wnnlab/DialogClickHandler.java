/*
 * Dispatches dialog button presses for many dialogs, picking the work by the action code and
 * casting the target object to the type that action expects. The actions open a store page, run a
 * keyboard menu choice, re-apply or enable input settings, or request a permission. They also
 * commit preference dialogs and toggle kana or romaji input. Several preference actions first
 * close the preference with a positive result and then push its new value into the running
 * keyboard, reached through IWnnIME.instance. When no keyboard of the matching kind is running,
 * only the preference itself is updated.
 */
package jp.co.cymera.wnnlab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Set;

import command.ImeCommand;
import jp.co.cymera.wnnlab.controlpanel.InputMethodPreference;
import jp.co.cymera.wnnlab.controlpanel.KeyVibrateDialogPreference;
import jp.co.cymera.wnnlab.controlpanel.Keyboard50KeyTypeListPreference;
import jp.co.cymera.wnnlab.controlpanel.KeyboardTypeListPreference;
import jp.co.cymera.wnnlab.controlpanel.backup.BackUpFileCreatePreference;
import jp.co.cymera.wnnlab.jajp.DefaultSoftKeyboardJAJP;
import jp.co.cymera.wnnlab.jajp.IWnnImeJaJp;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import jp.co.cymera.wnnlab.zh.DefaultSoftKeyboardZh;
import events.KeyEventSender;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; each branch casts target to its own type, so a target of
     * another type throws ClassCastException.
     */
    public final int action;
    public final Object target;

    public DialogClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // Reads the linked-content setting and uses the text before its first slash as the
                // package id of the store page; for "a/b" the id is "a".
                Context context = (Context) this.target;
                String str = PreferenceManager.getDefaultSharedPreferences(context).
                        getString("opt_contents_linkage", "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // MULTIPLE_TASK with NEW_TASK opens the store page in a new task even though the
                // context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + str.split("/")[0]));
                context.startActivity(intent);
            }
            break;

            case 1: {
                DefaultSoftKeyboard softKeyboard = (DefaultSoftKeyboard) this.target;
                // which is the tapped row; menuItemIds maps it to a menu item id, and an id with
                // no case below does nothing.
                switch(softKeyboard.menuItemIds[which]) {
                    case 0:
                        softKeyboard.startControlPanelStandard();
                        break;

                    // Restores the saved keyboard type of the key mode; an unknown saved type
                    // falls back to type 1.
                    case 5:
                        softKeyboard.changeKeyboardType(
                                softKeyboard.getSavedKeyboardType(softKeyboard.getKeyMode()));
                        break;

                    case 4:
                        softKeyboard.startSkinSettings();
                        break;

                    case 3:
                        softKeyboard.startInputOptionSettings();
                        break;

                    case 15:
                        softKeyboard.startOtherSettings();
                        break;

                    case 2:
                        // Sends a fixed event code to the IME instead of acting on the keyboard
                        // directly.
                        KeyEventSender.sendEvent(-268427264, softKeyboard.ime);
                        break;
                }
            } break;

            case 2: {
                // Cancel of the web API hint dialog re-applies whatever selection is stored; the
                // auto-connect default comes from resources when the user never set it, and a
                // missing set arrives as null. Because WebApiSelectionListener stores an empty set
                // before showing that dialog, cancelling applies an empty selection.
                WebApiSelectionListener listener = (WebApiSelectionListener) this.target;
                Set<String> selected = listener.prefs.getStringSet("opt_multiwebapi", null);
                boolean autoConnect = listener.prefs.getBoolean("opt_multiwebapi_auto_connect",
                        listener.resources.getBoolean(R.bool.webapi_auto_connect_value));
                KeyboardManager.updateWebApiConnections(listener.keyboardManager, selected, autoConnect);
            } break;

            case 3: {
                KeyboardManager keyboardManager = (KeyboardManager) this.target;
                // The easy-input flag is committed synchronously, so it is stored before the
                // command and the mode change below run.
                SharedPreferences.Editor editor = androidx.preference.PreferenceManager
                        .getDefaultSharedPreferences(keyboardManager.wnnIme).edit();
                editor.putBoolean("opt_easy_input_mode_key", true);
                editor.commit();
                IWnnIME ime = keyboardManager.wnnIme;
                if (ime != null) {
                    ime.sendCommand(new ImeCommand(-268435427));
                    keyboardManager.changeInputMode(1, false);
                    keyboardManager.refreshKeyboard(4);
                }
            } break;

            case 4: {
                // Hands off to RequestPermissionActivity and closes the activity that asked for
                // the image permission. READ_MEDIA_IMAGES is passed only on API 33 and later;
                // older releases get no extra.
                Activity activity = (Activity) this.target;
                Intent intent = new Intent(activity.getApplicationContext(),
                        RequestPermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                if(Build.VERSION.SDK_INT >= 33) {
                    intent.putExtra(RequestPermissionActivity.EXTRA_PERMISSION,
                            Manifest.permission.READ_MEDIA_IMAGES);
                }
                activity.startActivity(intent);
                activity.finish();
            } break;

            case 9:
                // The backup dialog's OK: the preference reads its check boxes and starts the
                // backup (or shows a toast when none is checked).
                ((BackUpFileCreatePreference) this.target).onDialogClosed(true);
                break;

            case 5: {
                InputMethodPreference preference = (InputMethodPreference) this.target;

                // The preference closes first, then its currentValue is parsed; the running
                // keyboard is changed only if it is the Chinese keyboard and the key names one of
                // the three locales, and any other key changes nothing.
                preference.onDialogClosed(true);
                
                IWnnIME ime = IWnnIME.instance;
                // When IWnnIME.instance is null, only onDialogClosed has run.
                if (ime != null) {
                    DefaultSoftKeyboard mInputViewManager = ime.getCurrentDefaultSoftKeyboard();
                    if (mInputViewManager instanceof DefaultSoftKeyboardZh) {
                        final DefaultSoftKeyboardZh dskZh = (DefaultSoftKeyboardZh) mInputViewManager;
                        try {
                            String key = preference.getKey();
                            // A non-numeric value throws NumberFormatException, caught below, so
                            // the keyboard keeps its current method.
                            int inputMethod = Integer.parseInt(preference.currentValue);
                            if (key.equals("input_method_for_zhtw")) {
                                dskZh.changeInputMethod(inputMethod, LanguageManager.LOCALE_ZH_TW);
                            } else if (key.equals("input_method_for_zhcn")) {
                                dskZh.changeInputMethod(inputMethod, LanguageManager.LOCALE_ZH_CN);
                            } else if (key.equals("input_method_for_zhhk")) {
                                dskZh.changeInputMethod(inputMethod, LanguageManager.LOCALE_ZH_HK);
                            }
                        } catch (NumberFormatException nfe) {
                            // Ignore an invalid setting value
                        }
                    }
                }
            } break;

            case 6:
                ((KeyVibrateDialogPreference) this.target).onDialogClosed(true);
                break;

            case 7: {
                Keyboard50KeyTypeListPreference keyboardTypeListPreference = (Keyboard50KeyTypeListPreference) this.target;
                // Same order as action 5: close the preference, then apply the 50-key type live
                // only when the Japanese keyboard is currently of type 3; otherwise nothing beyond
                // onDialogClosed happens here.
                keyboardTypeListPreference.onDialogClosed(true);

                IWnnIME ime = IWnnIME.instance;
                if (ime != null) {
                    DefaultSoftKeyboard mInputViewManager = ime.getCurrentDefaultSoftKeyboard();
                    if (mInputViewManager instanceof DefaultSoftKeyboardJAJP) {
                        DefaultSoftKeyboardJAJP mkjp = (DefaultSoftKeyboardJAJP) mInputViewManager;
                        int keyboardType = mkjp.getKeyboardType();
                        if (keyboardType == 3) {
                            try {
                                String str = keyboardTypeListPreference.currentValue;
                                int i = Integer.parseInt(str);
                                mkjp.change50KeyType(i);
                            } catch (NumberFormatException nfe) {
                                // Ignore an invalid setting value
                            }
                        }
                    }
                }
            } break;

            case 8:
                ((KeyboardTypeListPreference) this.target).onDialogClosed(true);
                break;

            case 10: {
                // Toggles between kana and romaji input: the flag flips and the preference is set
                // to the list item of the new style, so a flag that becomes true stores the kana
                // item.
                IWnnImeJaJp ime = (IWnnImeJaJp) this.target;
                DefaultSoftKeyboard softKeyboard = ime.softKeyboard;
                SharedPreferences preferences =
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(ime.ime);
                SharedPreferences.Editor editor = preferences.edit();
                Resources res = ime.getImeResources();
                if (ime.kanaInput) {
                    // With null resources only the in-memory flag changes, and the commit below
                    // writes nothing new.
                    if (res != null) {
                        editor.putString("kana_roman_input", res.getString(R.string.kana_roman_input_mode_list_item_roman));
                    }
                    ime.kanaInput = false;
                } else {
                    if (res != null) {
                        editor.putString("kana_roman_input", res.getString(R.string.kana_roman_input_mode_list_item_kana));
                    }
                    ime.kanaInput = true;
                }
                // commit writes synchronously, so the new style is stored before the key mode is
                // redrawn.
                editor.commit();
                
                // The key mode is redrawn to match the new input style: 0 in English input, 3
                // otherwise. Candidates are refreshed after that.
                if (ime.engineState.isEnglish()) {
                    softKeyboard.changeKeyMode(0);
                } else {
                    softKeyboard.changeKeyMode(3);
                }
                ime.candidatesManager.update();
            } break;
        }
    }
}
