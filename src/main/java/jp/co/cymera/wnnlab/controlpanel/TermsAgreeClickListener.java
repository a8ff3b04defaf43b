/*
 * Records agreement to the terms when the dialog's button is clicked, may then ask for the
 * notification permission, and finally dismisses the host. Agreement goes through
 * IWnnIME.agreeTerms() when an IME instance exists; otherwise "terms_agree" is written as true in
 * the "not_reset_settings_pref" preferences. On API 33 (TIRAMISU) and later it launches
 * RequestPermissionActivity for POST_NOTIFICATIONS when that permission is not granted and the
 * "show_permission_dialog_post_notifications" flag, default true, is set.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.RequestPermissionActivity;

/** Click listener for the terms-of-service agreement dialog. */
public final class TermsAgreeClickListener implements DialogInterface.OnClickListener {
    public final ControlPanelStandard.ControlPanelHost host;
    public final FragmentActivity activity;

    public TermsAgreeClickListener(ControlPanelStandard.ControlPanelHost host, FragmentActivity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IWnnIME ime = IWnnIME.instance;
        // Mode 0 is Context.MODE_PRIVATE; the same file is read again below for the permission
        // flag.
        SharedPreferences pref =
                activity.getApplicationContext().getSharedPreferences("not_reset_settings_pref", 0);
        if (null != ime) {
            ime.agreeTerms();
        } else if (null != pref) {
            SharedPreferences.Editor editor = pref.edit();
            if (null != editor) {
                editor.putBoolean("terms_agree", true);
                editor.commit();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && null != pref) {
            boolean showPermissionDialog =
                    pref.getBoolean("show_permission_dialog_post_notifications", true);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED
                    && showPermissionDialog) {
                Intent permIntent = new Intent(activity, RequestPermissionActivity.class);
                permIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                permIntent.putExtra("REQUEST_PERMISSION",
                        Manifest.permission.POST_NOTIFICATIONS);
                host.startActivity(permIntent);
            }
        }
        // Dismissal happens on every path, after any permission launch.
        host.dismiss();
    }
}
