package decoemoji;

import android.os.IBinder;

/** The transaction codes of the deco-emoji app's service ({@link DecoEmojiManager}), one a call. */
public final class DecoEmojiConstants {
    /** The first call of the interface: {@link DecoEmojiManager#getCategoryNames()}. */
    public static final int interfaceCode = IBinder.FIRST_CALL_TRANSACTION;

    /** {@link DecoEmojiManager#getDecoEmoji(int, int)}. */
    public static final int getDecoEmojiCode = interfaceCode + 1;

    /** {@link DecoEmojiManager#getAdditionalListNames()}. */
    public static final int getAdditionalListNamesCode = interfaceCode + 2;

    /** {@link DecoEmojiManager#getAdditionalSymbols(int)}. */
    public static final int getAdditionalSymbolsCode = interfaceCode + 3;

    /** {@link DecoEmojiManager#startLongPressAction(String, String)}. */
    public static final int startLongPressActionCode = interfaceCode + 4;

    /** Not instantiated. */
    private DecoEmojiConstants() {
    }
}
