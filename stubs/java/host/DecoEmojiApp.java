/*
 * Stand-in for the deco-emoji app's bound service (interface decoemoji.DecoEmojiManager,
 * descriptor "jp.co.cymera.android.decoemojimanager.interfacedata.IDecoEmojiManager"): its binder
 * answers the interface's transactions as the app's stub would. The app's images are stood in
 * for by emoji, each deco-emoji category a range of code points. Its additional symbol lists are
 * "Arrows" (a range of code points, some of them not assigned by Unicode) and "Favourites", where
 * its long-press action puts the symbol. The launcher (-Ddecoemoji=true) and the tests register
 * this binder with Robolectric for the keyboard's bindService.
 */
package host;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import decoemoji.DecoEmojiConstants;
import decoemoji.DecoEmojiManager;

/** The deco-emoji service's binder. */
public final class DecoEmojiApp extends Binder {
    /** The app's package, where the keyboard looks for the service. */
    public static final String PACKAGE = "jp.co.cymera.android.decoemojimanager";

    /** The deco-emoji categories of the default group: name, first and last code point. */
    private static final Object[][] CATEGORIES = {
        {"Hearts", 0x1F493, 0x1F49F},
        {"Weather", 0x26C4, 0x26C8},
    };

    /** The symbols of the list "Favourites", newest first: those long-pressed. */
    public final ArrayList<String> favourites = new ArrayList<>();

    /** Answers the calls of {@link DecoEmojiManager}, by {@link DecoEmojiConstants}' codes. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int call = code - DecoEmojiConstants.interfaceCode;
        if (call < 0 || call > 4) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DecoEmojiManager.DESCRIPTOR);
        reply.writeNoException();
        if (call == 0) {
            reply.writeStringArray(new String[] {(String) CATEGORIES[0][0], (String) CATEGORIES[1][0]});
        } else if (call == 1) {
            int group = data.readInt();
            int category = data.readInt();
            reply.writeStringArray((group != 0 || category < 1 || category > CATEGORIES.length) ? new String[0]
                : range((Integer) CATEGORIES[category - 1][1], (Integer) CATEGORIES[category - 1][2]));
        } else if (call == 2) {
            reply.writeStringArray(new String[] {"Arrows", "Favourites"});
        } else if (call == 3) {
            int list = data.readInt();
            reply.writeStringArray(list == 1 ? range(0x2B70, 0x2B78) : list == 2 ? favourites.toArray(new String[0]) : new String[0]);
        } else {
            data.readString();
            String symbol = data.readString();
            favourites.remove(symbol);
            favourites.add(0, symbol);
            reply.writeInt(1);
        }
        return true;
    }

    /** The characters of the code points first to last. */
    private static String[] range(int first, int last) {
        String[] symbols = new String[last - first + 1];
        for (int i = 0; i < symbols.length; i++) {
            symbols[i] = new String(Character.toChars(first + i));
        }
        return symbols;
    }
}
