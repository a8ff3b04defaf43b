/*
 * A plain holder of mutable public fields with no logic of its own. It holds items with pinned
 * indexes, the current and previous selection, result flags and text, two word parts, a key press
 * time and an engine reference. Callers read and write the fields directly.
 */
package jp.co.cymera.wnnlab;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

public final class SessionState {
    public ArrayList items;

    public boolean resultObtained;

    public int selectedIndex;

    public int previousSelectedIndex;

    public boolean hasAsyncResult;

    public boolean resultEmpty;

    public boolean cycleLetterCase;

    public String resultText;

    public String previousSelectedWord;

    public long keyPressTime;

    public int resultType;

    public String firstWordPart;

    public HashSet pinnedIndexes;

    public String secondWordPart;

    public String lastText;

    public iWnnEngine engine;
}
