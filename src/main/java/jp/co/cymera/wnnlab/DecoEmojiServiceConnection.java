/*
 * Receives the binder of a bound service, turns it into a DecoEmojiManager and stores it on the
 * IME given to the constructor, then clears it when the service disconnects. Both callbacks work
 * on that same IME.
 */
package jp.co.cymera.wnnlab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import decoemoji.DecoEmojiManager;
import decoemoji.DecoEmojiManagerProxy;

public final class DecoEmojiServiceConnection implements ServiceConnection {
    public final IWnnIME ime;

    public DecoEmojiServiceConnection(IWnnIME iWnnIME) {
        this.ime = iWnnIME;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DecoEmojiManager decoEmojiManager;
        // A null binder stores a null manager, as a disconnect does, but the preference update
        // below still runs.
        if (iBinder == null) {
            decoEmojiManager = null;
        } else {
            // A binder from the same process gives back its local DecoEmojiManager directly. One
            // from another process is wrapped in a proxy that forwards calls through the binder.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DecoEmojiManager.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof DecoEmojiManager)) {
                decoEmojiManager = (DecoEmojiManager) queryLocalInterface;
            } else {
                DecoEmojiManagerProxy decoEmojiManagerProxy = new DecoEmojiManagerProxy();
                decoEmojiManager = decoEmojiManagerProxy;
                decoEmojiManagerProxy.remote = iBinder;
            }
        }
        IWnnIME iWnnIME = this.ime;
        IWnnIME.setDecoEmojiManager(iWnnIME, decoEmojiManager);
        // This runs only after the manager is stored, so updatePreference sees the new manager or
        // null.
        IWnnIME.updatePreference(-1, iWnnIME, "preferenceId");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // After a disconnect the IME holds null until the next onServiceConnected.
        IWnnIME.setDecoEmojiManager(this.ime, null);
    }
}
