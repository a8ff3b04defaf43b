/*
 * Turns each DecoEmojiManager method into one binder transaction through call. The method's code
 * from DecoEmojiConstants and its arguments are written after the interface token, and the reply
 * is read as a string array or, for the long-press action, as an int. remote must be set before
 * any method runs, because every call transacts on it.
 */
package decoemoji;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** A {@link DecoEmojiManager} of another process: each call is a transaction on its binder. */
public class DecoEmojiManagerProxy implements DecoEmojiManager {
    /** The service's binder. */
    public IBinder remote;

    /** {@inheritDoc} */
    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** {@inheritDoc} */
    @Override
    public String[] getCategoryNames() throws RemoteException {
        return (String[]) call(DecoEmojiConstants.interfaceCode);
    }

    /** {@inheritDoc} */
    @Override
    public String[] getDecoEmoji(int groupId, int categoryId) throws RemoteException {
        return (String[]) call(DecoEmojiConstants.getDecoEmojiCode, groupId, categoryId);
    }

    /** {@inheritDoc} */
    @Override
    public String[] getAdditionalListNames() throws RemoteException {
        return (String[]) call(DecoEmojiConstants.getAdditionalListNamesCode);
    }

    /** {@inheritDoc} */
    @Override
    public String[] getAdditionalSymbols(int list) throws RemoteException {
        return (String[]) call(DecoEmojiConstants.getAdditionalSymbolsCode, list);
    }

    /** {@inheritDoc} */
    @Override
    public boolean startLongPressAction(String listName, String symbol) throws RemoteException {
        // call returns a Boolean only for this code, so the cast and unboxing match the reply
        // read.
        return (Boolean) call(DecoEmojiConstants.startLongPressActionCode, listName, symbol);
    }

    /**
     * One transaction: the arguments (ints and strings) in order; the answer is a string array,
     * or for the long-press action an int read as a boolean.
     */
    private Object call(int code, Object... args) throws RemoteException {
        // Both parcels are taken from the pool and given back in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token comes first so that the service can check it against its descriptor before
            // reading the arguments.
            data.writeInterfaceToken(DESCRIPTOR);
            for (Object arg : args) {
                // Arguments must be Integer or String; anything else reaches the String cast and
                // throws a ClassCastException.
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            // Flags 0 make this a two-way call, so it waits until the service has written its
            // reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply, before any result is
            // read.
            reply.readException();
            return (code == DecoEmojiConstants.startLongPressActionCode) ? (Object) (0 != reply.readInt()) : reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
