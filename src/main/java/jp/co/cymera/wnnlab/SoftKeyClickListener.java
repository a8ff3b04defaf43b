package jp.co.cymera.wnnlab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import command.ImeCommand;

/**
 * Action 0 is the agreement to the terms of use shown in the keyboard: it records the agreement
 * and may then ask for the notification permission. Any other action sends a back key press to the
 * IME.
 */
public final class SoftKeyClickListener implements View.OnClickListener {
    public final int action;
    public final DefaultSoftKeyboard keyboard;

    public SoftKeyClickListener(final DefaultSoftKeyboard keyboard, final int action) {
        this.action = action;
        this.keyboard = keyboard;
    }

    @Override
    public final void onClick(final View v) {
        switch (action) {
            case 0 -> {
                final IWnnIME ime = keyboard.ime;
                ime.agreeTerms();
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older releases
                // skip the check entirely.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Mode 0 opens a private preferences file. The flag defaults to true, so the
                    // request is made on each click until something stores false or the permission
                    // is granted.
                    boolean visibility = ime.getSharedPreferences("not_reset_settings_pref", 0).getBoolean("show_permission_dialog_post_notifications", true);
                    if (ime.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && visibility) {
                        final Intent intent = new Intent(ime, RequestPermissionActivity.class);
                        // NEW_TASK is required to start an activity from a context that is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.putExtra("REQUEST_PERMISSION", Manifest.permission.POST_NOTIFICATIONS);
                        ime.startActivity(intent);
                    }
                }
            }
            // Only a key-down event is built, and no matching key-up is sent here.
            default ->
                    keyboard.ime.sendCommand(new ImeCommand(DefaultSoftKeyboard.COMMAND_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        }
    }
}
