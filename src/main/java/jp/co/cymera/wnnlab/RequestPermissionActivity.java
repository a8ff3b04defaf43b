/*
 * Asks the user for one runtime permission on behalf of other code. onCreate reads the permission
 * name from the starting intent and requests it, and onRequestPermissionsResult closes the
 * activity whatever the answer was.
 */
package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.os.Bundle;

/**
 * An invisible activity that asks for one runtime permission, named by the extra
 * {@code REQUEST_PERMISSION}, and closes when the user has answered (an IME service cannot ask
 * itself).
 */
public class RequestPermissionActivity extends Activity {
    /** The intent extra naming the permission to ask for. */
    public static final String EXTRA_PERMISSION = "REQUEST_PERMISSION";

    /** Asks for the permission of the intent, or closes at once when it names none. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra(EXTRA_PERMISSION);
        if (permission == null) {
            // With no permission named there is nothing to ask, so the activity closes without
            // making a request.
            finish();
            return;
        }
        // A saved state means the activity was recreated while its request was already pending, so
        // asking again would show a second request.
        if (savedInstanceState == null) {
            requestPermissions(new String[] {permission}, 1);
        }
    }

    /** Closes once the answer is in; the caller checks the permission again when it needs it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code 1 and the grant results are not read here; the activity closes for
        // granted and denied alike.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
