/*
 * Drives the engine service from a test the way a separate app would. Each public method packs its
 * arguments into a Parcel behind the interface token, sends it with a fixed transaction code
 * through the service's binder and reads one reply value. call builds, sends and checks the
 * transaction. callInt, callBoolean, callVoid and callBundle each read their kind of value and
 * then recycle the reply that call hands them.
 */
package jp.co.cymera.wnnlab;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Test helper: another app's side of {@link IEngineService} for the calls the tests make; each call
 * becomes the transaction that {@link EngineServiceStub} reads, sent through the service's binder.
 */
final class EngineServiceProxy {
    /** The service's binder. */
    private final IBinder remote;

    /** A proxy sending to the binder. */
    public EngineServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Sends a transaction whose arguments are written in order (String, int, boolean as int,
     * int[]) and returns the reply after its exception header. The caller recycles it.
     */
    private Parcel call(int code, Object... args) throws RemoteException {
        // The request parcel is always recycled in the finally block. The reply passes to the
        // caller only when the call succeeds.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token goes first, so the receiving side reads it before any argument.
            data.writeInterfaceToken(IEngineService.class.getName());
            // Arguments are written in the order given, so that order must match the order the
            // stub reads them. Anything that is not an Integer, Boolean or int[] is cast to
            // String. A null is written as a null string, and any other object throws
            // ClassCastException.
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof Boolean) {
                    data.writeInt((Boolean) arg ? 1 : 0);
                } else if (arg instanceof int[]) {
                    data.writeIntArray((int[]) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply. On success the read position
            // is left at the return value.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            // The caller never receives the reply on failure, so it is recycled here before
            // rethrowing.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /** Sends a transaction and reads an int reply. */
    private int callInt(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    /** Sends a transaction and reads a boolean reply. */
    private boolean callBoolean(int code, Object... args) throws RemoteException {
        // Any nonzero int reads as true, matching how booleans are written as 1 or 0 on the way
        // out.
        return 0 != callInt(code, args);
    }

    /** Sends a transaction that has no reply value. */
    private void callVoid(int code, Object... args) throws RemoteException {
        call(code, args).recycle();
    }

    /** Sends a transaction and reads a Bundle reply (null when the service sent none). */
    private Bundle callBundle(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        try {
            // The reply begins with an int flag: 0 means no Bundle follows and null is returned,
            // anything else means a parcelled Bundle comes next.
            return (0 != reply.readInt()) ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    public void init(String lang, String keyboardSym, int enableT9) throws RemoteException {
        // Each method maps to one transaction code. For example, init sends code 1 with lang,
        // keyboardSym and enableT9 in that order.
        callVoid(1, lang, keyboardSym, enableT9);
    }

    public int predict(String codeName, String reading, int minLength, int maxLength) throws RemoteException {
        return callInt(2, codeName, reading, minLength, maxLength);
    }

    public Bundle getNextCandidate(String codeName, int count) throws RemoteException {
        return callBundle(5, codeName, count);
    }

    public boolean learnCandidate(String codeName, int id) throws RemoteException {
        return callBoolean(8, codeName, id);
    }

    public Bundle convert(String codeName, String reading, int firstLength) throws RemoteException {
        return callBundle(9, codeName, reading, firstLength);
    }

    public int addWord(String codeName, String reading, String word) throws RemoteException {
        return callInt(12, codeName, reading, word);
    }

    public int searchWords(String codeName, String reading) throws RemoteException {
        return callInt(14, codeName, reading);
    }

    public boolean deleteWord(String codeName, String reading, String word) throws RemoteException {
        return callBoolean(16, codeName, reading, word);
    }
}
