/*
 * On dismissal of the recommended-version dialog, stores its version under "ShowRecommendVersion"
 * in the "not_reset_settings_pref" preferences, detaches the input view's window focus listener
 * from the dialog's view tree, then tells the input view the dialog is gone.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;

/**
  ダイアログのDismissListener
  * バージョンアップダイアログを表示したバージョンを保存
  * ウィンドウリスナ除去
*/
public final class RecommendVersionDismissListener implements DialogInterface.OnDismissListener {

    public final BaseInputView inputView; //入力ビュー
    public final String recommendVersion; //バージョン

    /**
     * 初期化
     *
     * @param inputView 入力ビュー
     * @param version バージョン
     */
    public RecommendVersionDismissListener(BaseInputView inputView, String version) {
        this.inputView = inputView;
        recommendVersion = version;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        IWnnIME wnnIME = IWnnIME.instance;

        if (wnnIME != null) {
            // Without an IME instance nothing is saved, but the listener removal and dismiss
            // callback still run.
            SharedPreferences.Editor editor = wnnIME.getSharedPreferences("not_reset_settings_pref", Context.MODE_PRIVATE).edit();

            if (editor != null) {
                editor.putString("ShowRecommendVersion", recommendVersion);
                editor.commit();
            }
        }

        // The dialog passed in must be an AlertDialog, or this cast throws.
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        ViewTreeObserver vto = BaseInputView.getDialogViewTreeObserver(inputView, alertDialog);
        if (vto != null) {
            // Removes the same listener object that the input view holds, so it must not have been
            // replaced since it was added.
            vto.removeOnWindowFocusChangeListener(inputView.windowFocusChangeListener);
        }
        inputView.onDialogDismissed();
    }
}
