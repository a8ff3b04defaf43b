package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.cymera.wnnlab.ContentLinkageManager;

/** Positive button listener of the cloud enable dialog. */
public final class CloudEnableClickListener implements DialogInterface.OnClickListener {
    public final WebApiListPreference.WebApiPreferenceHost host;

    public CloudEnableClickListener(WebApiListPreference.WebApiPreferenceHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = host.getArguments();
        // The arguments must hold a "key" string; if they are null, this throws before the
        // broadcast below is sent.
        host.getParentFragmentManager().setFragmentResult(args.getString("key"), args);

        // Notify the cloud enable setting change.
        ContentLinkageManager.getInstance();
        // The broadcast sends whatever isCloudWnnEnabled() reports at click time, after the call
        // above.
        ContentLinkageManager.sendBooleanBroadcast(ContentLinkageManager.isCloudWnnEnabled(),
                "jp.co.cymera.wnnext.hackadoll.CLOUD_ENABLE_EVENT",
                "contents_cloud_enable");
    }
}
