/*
 * Runs the confirm action of one of two reset dialogs. actionId 0 clears the learning dictionary
 * and zeroes a stored counter. Any other value first leaves symbol mode if the keyboard is in it,
 * then resets settings, refreshes the keyboard and flips a preference flag.
 */
package jp.co.cymera.wnnlab;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.controlpanel.IWnnClearLearningDictionaryDialogCommon;
import jp.co.cymera.wnnlab.controlpanel.ResetSettingsDialogCommon;
import preference.PreferenceHelper;

public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final KeyboardManager keyboardManager;
    public final Context context;

    /**
     * The service is kept as the Context passed to both okBtnAction calls.
     */
    public ResetDialogClickListener(KeyboardManager keyboardManager, Service service, int actionId) {
        this.actionId = actionId;
        this.keyboardManager = keyboardManager;
        this.context = service;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.actionId) {
            case 0:
                IWnnClearLearningDictionaryDialogCommon.getInstance().okBtnAction(this.context);
                SharedPreferences.Editor editor = PreferenceHelper.getSharedPreferences(keyboardManager.wnnIme).edit();
                // commit writes synchronously, so the zeroed counter is stored before onClick
                // returns.
                editor.putInt("cnt_input_offensive_words", 0);
                editor.commit();
                return;
            default:
                IWnnIME iWnnIME = keyboardManager.wnnIme;
                if (!iWnnIME.isSubtypeEmojiInput()) {
                    CandidatesManager candidatesManager = keyboardManager.candidatesManager;
                    // Symbol mode is left only outside the emoji subtype, and only when a
                    // candidates manager exists and reports symbol mode.
                    if (candidatesManager != null && candidatesManager.isSymbolMode()) {
                        IWnnImeBase delegate = iWnnIME.getCurrentIWnnIme();
                        if (delegate != null) {
                            delegate.resetSymbolMode();
                        }
                    }
                }
                ResetSettingsDialogCommon.getInstance().okBtnAction(this.context);
                keyboardManager.refreshKeyboard(1, false);
                SharedPreferences preferences = PreferenceHelper.getSharedPreferences(iWnnIME);
                SharedPreferences.Editor edit = preferences.edit();
                // Flipping the flag instead of writing a fixed value makes each reset store a
                // different value, so SharedPreferences change listeners are notified every time.
                edit.putBoolean("reset_setting", !preferences.getBoolean("reset_setting", false));
                edit.commit();
                return;
        }
    }
}
