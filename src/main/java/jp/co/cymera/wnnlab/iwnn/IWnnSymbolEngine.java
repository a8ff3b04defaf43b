/*
 * Serves the lists of the symbol palette. Fixed symbol, kaomoji and emoji pages come from resource
 * string arrays through loadSymbols. Deco-emoji and additional pages come from the deco-emoji
 * app's service, reached through IWnnIME.instance, and are empty while that service is unbound.
 * The field mode selects the list, and each list keeps its own history: an SQLite table read once
 * into a cached list, newest first. addHistory and the cached list's remove write through to the
 * table, so the cache and the table change together, and getDatabase opens the helper lazily.
 */
package jp.co.cymera.wnnlab.iwnn;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;

import decoemoji.DecoEmojiManager;
import emoji.DecoEmojiInfo;
import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiList;

/**
 * The engine of the symbol palette. It loads the symbol, kaomoji and emoji lists from the
 * resource arrays (one string array a category, category 0 being the history) and keeps the
 * history of each list in {@link EmojiDbHelper}'s database. The symbols' reading hints
 * (R.array.symbol_reading_hints) go into {@link IWnnImeBase#annotationMap}.
 */
public class IWnnSymbolEngine extends CandidateEngine {
    /** Name of the history database. */
    private static final String DATABASE_NAME = "db_select_emoji";

    /** Version of the history database; {@link EmojiDbHelper} empties older (3 and below) tables. */
    private static final int DATABASE_VERSION = 4;

    /** Table of the history: the list's mode, the symbol, and when it was used. */
    private static final String TABLE_NAME = "SymbolEngine";

    /** The input method's context: resources, the history database and the media store. */
    public final Context context;

    /** The list shown: 1 symbols, 2 kaomoji, 3 emoji, 6 deco-emoji, 7 additional symbols, 8 images. */
    public int mode = 1;

    /** Kind of entries of the additional lists: 0 text, 2 deco-emoji, 3 and 4 images. */
    public int listType;

    /** The symbols of the category loaded last, or null. */
    public String[] symbols;

    /** The deco-emoji of the history by their text, for list type 2. */
    public final HashMap<String, DecoEmojiInfo> decoEmojiMap = new HashMap<>();

    /** The deco-emoji of the category loaded last, in the order of {@link #symbols}, or null. */
    public ArrayList<DecoEmojiInfo> decoEmojiEntries;

    /** The deco-emoji category list that deco-emoji pages (mode 6) load through. */
    public final DecoEmojiList decoEmojiList = new DecoEmojiList();

    /**
     * The service of the additional symbol lists: the deco-emoji app's long-press action while its
     * service is bound; without it no long press is taken.
     */
    public AdditionalSymbolService wnnService = new AdditionalSymbolService() {
        @Override
        public boolean startLongPressActionAdditionalSymbol(String categoryName, String reading) {
            // A RemoteException from the service counts as not taken, as does an unbound service.
            DecoEmojiManager manager = decoEmojiManager();
            try {
                return null != manager && manager.startLongPressAction(categoryName, reading);
            } catch (RemoteException e) {
                return false;
            }
        }
    };

    /** The history of each list by its mode, read from the database once. */
    private final HashMap<Integer, ArrayList<String>> histories = new HashMap<>();

    /** The history database, opened on first use. */
    private EmojiDbHelper dbHelper;

    /** A symbol engine of the input method ime, showing symbols. */
    public IWnnSymbolEngine(IWnnIME ime) {
        this.context = ime;
        // annotationMap is static and shared, so only the first engine made fills it. Each hint
        // must hold a space: the text before the first space becomes the key and the rest the
        // value, e.g. "A B C" maps "A" to "B C".
        if (IWnnImeBase.annotationMap.isEmpty()) {
            for (String hint : ime.getResources().getStringArray(R.array.symbol_reading_hints)) {
                int space = hint.indexOf(' ');
                IWnnImeBase.annotationMap.put(hint.substring(0, space), hint.substring(space + 1));
            }
        }
    }

    /** Whether deco-emoji (the images of the deco-emoji app) can be used: while its service is bound. */
    public boolean isEnableDecoEmoji() {
        return null != decoEmojiManager();
    }

    /** The deco-emoji app's service while bound, else null. */
    private static DecoEmojiManager decoEmojiManager() {
        return (null == IWnnIME.instance) ? null : IWnnIME.instance.decoEmojiManager;
    }

    /**
     * The names of the categories after the history of the deco-emoji (mode 6) or additional
     * (mode 7) lists, from the deco-emoji app: none without it.
     */
    public String[] getCategoryNames() {
        DecoEmojiManager manager = decoEmojiManager();
        if (null == manager) {
            return new String[0];
        }
        try {
            // Mode 6 takes the category names kept by the input method. Every other mode asks the
            // service for the additional list names.
            return (6 == mode) ? IWnnIME.instance.decoEmojiCategories : manager.getAdditionalListNames();
        } catch (RemoteException e) {
            return new String[0];
        }
    }

    /**
     * The symbols of one category of a list: arrayRes is the list's array of string arrays
     * (R.array.list_id_symbol, ...), category the index in it. With single (symbols and emoji,
     * not kaomoji) each entry is one symbol, so spaces around it are dropped and blank entries
     * left out. A category without an array (the history's place) gives an empty list.
     */
    public String[] loadSymbols(int arrayRes, int category, boolean single) {
        Resources res = context.getResources();
        TypedArray lists = res.obtainTypedArray(arrayRes);
        // The index check keeps getResourceId within the array. The TypedArray is recycled as soon
        // as the id is read, before any return.
        int id = (0 <= category && category < lists.length()) ? lists.getResourceId(category, 0) : 0;
        lists.recycle();
        if (0 == id) {
            return new String[0];
        }
        String[] items = res.getStringArray(id);
        // Kaomoji keep their entries exactly as written, inner and outer spaces included.
        if (!single) {
            return items;
        }
        ArrayList<String> result = new ArrayList<>(items.length);
        for (String item : items) {
            // Example: " x " becomes "x", while "  " trims to empty and is left out.
            String symbol = (null == item) ? "" : item.trim();
            if (!symbol.isEmpty()) {
                result.add(symbol);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * The history of the current list, newest first. The list is kept: what a caller removes
     * from it is removed from the database too.
     */
    public ArrayList<String> getHistory() {
        // Each mode has its own cached list. The first call for a mode reads that list from the
        // database, and later calls return the same object.
        ArrayList<String> history = histories.get(mode);
        if (null == history) {
            // The mode is captured here so that this list always deletes rows of its own mode,
            // even after the field mode changes.
            final int listMode = mode;
            history = new ArrayList<String>() {
                @Override
                public boolean remove(Object symbol) {
                    deleteHistory(listMode, String.valueOf(symbol));
                    return super.remove(symbol);
                }
            };
            // addAll fills the cache without touching the database.
            history.addAll(readHistory(mode));
            histories.put(mode, history);
        }
        return history;
    }

    /** Puts a used symbol first in the current list's history (once). */
    public void addHistory(String symbol) {
        if (null == symbol || symbol.isEmpty()) {
            return;
        }
        ArrayList<String> history = getHistory();
        // This remove also deletes the symbol's rows from the table, so after the insert the table
        // holds one row for it. Example: history [a, b] with b added becomes [b, a], and b's row
        // gets the current time.
        history.remove(symbol);
        history.add(0, symbol);
        try {
            getDatabase().execSQL("INSERT INTO " + TABLE_NAME + " (mode, symbol, time) VALUES (?, ?, ?)",
                    new Object[] {mode, symbol, System.currentTimeMillis()});
        } catch (SQLiteException e) {
            // On a database failure the cached history still shows the new order; only the stored
            // copy lacks this use.
            e.printStackTrace();
        }
    }

    /** Removes a symbol from the history of the list with the given mode in the database. */
    private void deleteHistory(int listMode, String symbol) {
        try {
            // Every row matching both the mode and the symbol is deleted, so duplicates of a
            // symbol go together.
            getDatabase().delete(TABLE_NAME, "mode = ? AND symbol = ?", new String[] {String.valueOf(listMode), symbol});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /** The deco-emoji or additional symbols used last (the current list's history), newest first. */
    public ArrayList<DecoEmojiInfo> getDecoEmojiHistory() {
        ArrayList<DecoEmojiInfo> infos = new ArrayList<>();
        // Each entry carries only its text, in value.
        for (String symbol : getHistory()) {
            DecoEmojiInfo info = new DecoEmojiInfo();
            info.value = symbol;
            infos.add(info);
        }
        return infos;
    }

    /** The symbols of a category (from 1) of the additional lists, from the deco-emoji app: none without it. */
    public String[] getAdditionalSymbols(int category) {
        DecoEmojiManager manager = decoEmojiManager();
        try {
            return (null == manager) ? new String[0] : manager.getAdditionalSymbols(category);
        } catch (RemoteException e) {
            return new String[0];
        }
    }

    /** The name of the additional list shown (the palette's current category), or null when none is. */
    public String getCurrentCategoryName() {
        CandidatesManager manager = (null == IWnnIME.instance) ? null : IWnnIME.instance.getCurrentCandidatesManager();
        // Page 0 of the palette is the history, so page n shows names[n - 1]; e.g. page 2 gives
        // names[1].
        int category = (null == manager) ? 0 : manager.viewPager.getCurrentItem();
        String[] names = getCategoryNames();
        // Null outside mode 7, on the history page, or past the last name.
        return (7 != mode || category < 1 || category > names.length) ? null : names[category - 1];
    }

    /** Reads the history of the list with the given mode from the database; empty on failure. */
    private ArrayList<String> readHistory(int listMode) {
        ArrayList<String> history = new ArrayList<>();
        try {
            SQLiteDatabase db = getDatabase();
            // Rows are sorted by stored time, newest first, which getHistory keeps as the list
            // order.
            Cursor cursor = db.query(TABLE_NAME, new String[] {"symbol"}, "mode = ?",
                    new String[] {String.valueOf(listMode)}, null, null, "time DESC");
            try {
                while (cursor.moveToNext()) {
                    history.add(cursor.getString(0));
                }
            } finally {
                // Closed in finally, so the cursor is released even when reading a row fails.
                cursor.close();
            }
        } catch (SQLiteException e) {
            // On failure the rows read before it are returned, possibly none.
            e.printStackTrace();
        }
        return history;
    }

    /** The history database, with its table (which EmojiDbHelper does not create). */
    private SQLiteDatabase getDatabase() {
        if (null == dbHelper) {
            dbHelper = new EmojiDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Runs on every call, so each read and write finds the table even right after the helper
        // has emptied older tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (mode INTEGER, symbol TEXT, time INTEGER)");
        return db;
    }
}
