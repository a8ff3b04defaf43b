/*
 * Starts RequestPermissionActivity through the host when any dialog button is clicked. On API 33
 * (TIRAMISU) and later the intent carries READ_MEDIA_IMAGES under "REQUEST_PERMISSION"; on earlier
 * versions it starts without that extra.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import jp.co.cymera.wnnlab.RequestPermissionActivity;

/** Click listener that requests the media image permission. */
public final class MediaPermissionClickListener implements DialogInterface.OnClickListener {
    public final ControlPanelStandard.ControlPanelHost host;
    public final FragmentActivity activity;

    public MediaPermissionClickListener(ControlPanelStandard.ControlPanelHost host, FragmentActivity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(activity, RequestPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.putExtra("REQUEST_PERMISSION",
                    Manifest.permission.READ_MEDIA_IMAGES);
        }
        // The launch goes through the host; the stored activity only supplies the context for
        // setClass.
        host.startActivity(intent);
    }
}
