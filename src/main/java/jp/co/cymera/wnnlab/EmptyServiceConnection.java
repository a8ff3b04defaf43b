/*
 * A ServiceConnection whose connect and disconnect callbacks do nothing, for a bind call that
 * needs a connection object but no handling of either event.
 */
package jp.co.cymera.wnnlab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class EmptyServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
