package decoemoji;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface of the deco-emoji app's bound service (an AIDL-style interface): its deco-emoji
 * by category, and its additional symbol lists with their long-press action. The service's
 * binder gives this interface for {@link #DESCRIPTOR}.
 */
public interface DecoEmojiManager extends IInterface {
    /** The interface's descriptor. */
    String DESCRIPTOR = "jp.co.cymera.android.decoemojimanager.interfacedata.IDecoEmojiManager";

    /** The names of the app's categories of the default group; category id i + 1 is names[i]. */
    String[] getCategoryNames() throws RemoteException;

    /** The deco-emoji (their texts) of a category of a group (0 the default group). */
    String[] getDecoEmoji(int groupId, int categoryId) throws RemoteException;

    /** The names of the additional symbol lists; list i + 1 is names[i]. */
    String[] getAdditionalListNames() throws RemoteException;

    /** The symbols of an additional list (from 1). */
    String[] getAdditionalSymbols(int list) throws RemoteException;

    /** The app's action on a long-pressed symbol of an additional list; returns whether it took it. */
    boolean startLongPressAction(String listName, String symbol) throws RemoteException;
}
