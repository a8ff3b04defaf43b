/*
 * Holds the words of one candidate list, its keyboard selection and its settings, and commits a
 * chosen word by sending an ImeCommand with COMMAND_COMMIT_WORD to the input method. Subclasses
 * supply the views through getCandidateView and updateCandidates; the base methods walk the
 * candidate indices and set each view's selected state, while setCandidates, clearCandidates and
 * setCandidateSize with update redraw through updateCandidates. A long press opens a word menu
 * whose items commit the word or add it to or delete it from the iWnn engine's user dictionary.
 * Statically, the tone-pair variant tables are filled per platform level, variantTable picks one
 * for a level, and getVariationType classifies an emoji reading from EMOJI_KINDS and
 * PERSON_OBJECTS.
 */
package jp.co.cymera.wnnlab.candidate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import command.ImeCommand;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cymera.wnnlab.BaseInputView;
import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.KeyboardResourcesDataManager;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.TextPluginActivity;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * One list of candidates in the candidate pane: the words it shows, the view that shows them,
 * and the candidate that has the keyboard focus. A tapped candidate is committed through the
 * input method.
 */
public abstract class CandidatesList {
    /** Command code that commits a word ({@link ImeCommand#word}). */
    static final int COMMAND_COMMIT_WORD = -268435445;

    /** Command code that opens the full candidate view. */
    private static final int COMMAND_CANDIDATES_FULL = -268435452;

    /** The input method the candidates are for, or null. */
    public IWnnIME ime;

    /** The engine the candidates come from, or null. */
    public CandidateEngine candidateEngine;

    /** The candidates shown, in order. */
    public final ArrayList<WnnWord> candidates = new ArrayList<>();

    /** No index at which the measuring of candidate widths starts again (all are measured). */
    public static final int defaultMeasureIndex = -1;

    /** The index of the selected candidate (keyboard focus, hover) among the shown items, or -1. */
    public int selectedIndex = -1;

    /** The selection to restore once the shown items are rebuilt, or -1. */
    public int pendingSelectedIndex = -1;

    /** The list's RecyclerView, or null when the list shows its candidates in {@link #itemListView}. */
    public RecyclerView recyclerView;

    /** The view that holds the candidate views of the shown list, or null. */
    public LinearLayout itemListView;

    /** The candidate views of {@link #itemListView}, in order (accessibility nodes). */
    public final ArrayList<View> itemViews = new ArrayList<>();

    /** The on-screen location (x, y) of {@link #itemListView}, filled when its accessibility node is made. */
    public final int[] itemViewLocation = new int[2];

    /** The view whose candidates get accessibility nodes, or null before it is made. */
    public View topView;

    /** The on-screen location (x, y) of {@link #topView}, filled when its accessibility node is made. */
    public final int[] topViewLocation = new int[2];

    /** The area in which the candidates show (candidates outside it get no accessibility node), or null. */
    public View candidateArea;

    /** The view of the candidates not shown in full (an extra accessibility node while visible), or null. */
    public View partialCandidatesView;

    /** The view after the candidates of a page (an extra accessibility node for paged lists), or null. */
    public View lastItemView;

    /** The width of the list's view in pixels. */
    public int viewWidth;

    /** The height of one candidate item in pixels. */
    public int itemHeight;

    /** The text size of the candidates in pixels. */
    public float candidateTextSize;

    /** The pane the list is a page of, or null. */
    public CandidatesManager candidatesManager;

    /** The listener of a tap on a candidate view, or null (the list's own handling then). */
    public View.OnClickListener candidateClickListener;

    /** Whether a long press on a candidate opens the word menu. */
    public boolean longClickEnabled = true;

    /** Whether auto correction is on. */
    public boolean isAutoCorrection;

    /** Whether prediction is on. */
    public boolean isPrediction = true;

    /** Whether learning is on. */
    public boolean isLearning = true;

    /** Whether the easy-input display style is on (larger items, buttons). */
    public boolean isEasyInput;

    /** Candidate lines shown in portrait. */
    public int portraitLines = 1;

    /** Candidate lines shown in landscape. */
    public int landscapeLines = 1;

    /** The keyboard style the list draws for (0 the default). */
    public int keyboardStyle;

    /** The candidate text size setting (0 the default). */
    public int candidateSize;

    /** Whether hint labels are corrected. */
    public boolean hintLabelCorrection;

    /** The index of the first candidate the list shows. */
    public int startIndex;

    /** The word menu open for a long-pressed candidate, or null. */
    public AlertDialog wordMenu;

    /**
     * Variant tables of emoji by reading, as a long press reads them (variation type 10 here, 11
     * in {@link #emojiVariantsAlt}): 36 cells, six to a row, "" an empty cell. Row 0 holds the
     * reading and its five one-tone forms; row i (tone i of the first person) holds in column j the
     * pair with tone j for the second person, "" on the diagonal (row 0 has it) and where the level
     * lacks the pair. This is the newest platform's table (holding hands, handshake); the tables
     * of older levels below hold what their level shows.
     */
    public static final HashMap<String, String[]> emojiVariants = new HashMap<>();

    /** The type 11 table of the newest platform: kiss and couple with heart (tone pairs since Emoji 13.1, API 31). */
    public static final HashMap<String, String[]> emojiVariantsAlt = new HashMap<>();

    /** Variant table for API 29 and 30: holding hands as Emoji 12.0 has them (a same-gender pair's first person at least as dark). */
    public static final HashMap<String, String[]> emojiVariantsApi30 = new HashMap<>();

    /** Variant table for API 31: holding hands, every pair. */
    public static final HashMap<String, String[]> emojiVariantsApi31 = new HashMap<>();

    /** Variant table for API 32: holding hands and the handshake (Emoji 14). */
    public static final HashMap<String, String[]> emojiVariantsApi32 = new HashMap<>();

    /** Variant table for API 33, as {@link #emojiVariantsApi32}. */
    public static final HashMap<String, String[]> emojiVariantsApi33 = new HashMap<>();

    /** Variant table for API 34 and 35, as {@link #emojiVariantsApi32}. */
    public static final HashMap<String, String[]> emojiVariantsApi35 = new HashMap<>();

    /** Alternative (type 11) table for API 31; no lower level reaches it (type 11 starts at API 31). */
    public static final HashMap<String, String[]> emojiVariantsAltApi31 = new HashMap<>();

    /** Alternative table for API 32, as {@link #emojiVariantsAltApi31}. */
    public static final HashMap<String, String[]> emojiVariantsAltApi32 = new HashMap<>();

    /** Alternative table for API 33, as {@link #emojiVariantsAltApi31}. */
    public static final HashMap<String, String[]> emojiVariantsAltApi33 = new HashMap<>();

    /** Alternative table for API 34 and 35, as {@link #emojiVariantsAltApi31}. */
    public static final HashMap<String, String[]> emojiVariantsAltApi35 = new HashMap<>();

    /**
     * Emoji that have variants, as ranges of code points {first, last, kind}. Kind 1 takes skin
     * tones; 2 and 5 tones and woman and man forms (2 where Android before 10 drew a woman, 5 a
     * man); 12 as 5, with "facing right" forms since Emoji 15.1; 6 and 4 woman and man forms
     * without tones (woman drawn, man drawn).
     */
    private static final int[] EMOJI_KINDS = {
            0x261D, 0x261D, 1, 0x26F9, 0x26F9, 5, 0x270A, 0x270D, 1, 0x1F385, 0x1F385, 1, 0x1F3C2, 0x1F3C2, 1,
            0x1F3C3, 0x1F3C3, 12, 0x1F3C4, 0x1F3C4, 5, 0x1F3C7, 0x1F3C7, 1, 0x1F3CA, 0x1F3CC, 5, 0x1F442, 0x1F443, 1,
            0x1F446, 0x1F450, 1, 0x1F466, 0x1F469, 1, 0x1F46E, 0x1F46E, 5, 0x1F46F, 0x1F46F, 6, 0x1F470, 0x1F471, 5,
            0x1F472, 0x1F472, 1, 0x1F473, 0x1F473, 5, 0x1F474, 0x1F476, 1, 0x1F477, 0x1F477, 5, 0x1F478, 0x1F478, 1,
            0x1F47C, 0x1F47C, 1, 0x1F481, 0x1F481, 2, 0x1F482, 0x1F482, 5, 0x1F483, 0x1F483, 1, 0x1F485, 0x1F485, 1,
            0x1F486, 0x1F487, 2, 0x1F4AA, 0x1F4AA, 1, 0x1F574, 0x1F574, 1, 0x1F575, 0x1F575, 5, 0x1F57A, 0x1F57A, 1,
            0x1F590, 0x1F590, 1, 0x1F595, 0x1F596, 1, 0x1F645, 0x1F646, 2, 0x1F647, 0x1F647, 5, 0x1F64B, 0x1F64B, 2,
            0x1F64C, 0x1F64C, 1, 0x1F64D, 0x1F64E, 2, 0x1F64F, 0x1F64F, 1, 0x1F6A3, 0x1F6A3, 5, 0x1F6B4, 0x1F6B5, 5,
            0x1F6B6, 0x1F6B6, 12, 0x1F6C0, 0x1F6C0, 1, 0x1F6CC, 0x1F6CC, 1, 0x1F90C, 0x1F90C, 1, 0x1F90F, 0x1F90F, 1,
            0x1F918, 0x1F91C, 1, 0x1F91E, 0x1F91F, 1, 0x1F926, 0x1F926, 5, 0x1F930, 0x1F934, 1, 0x1F935, 0x1F935, 5,
            0x1F936, 0x1F936, 1, 0x1F937, 0x1F939, 5, 0x1F93C, 0x1F93C, 4, 0x1F93D, 0x1F93E, 5, 0x1F977, 0x1F977, 1,
            0x1F9B5, 0x1F9B6, 1, 0x1F9B8, 0x1F9B9, 5, 0x1F9BB, 0x1F9BB, 1, 0x1F9CD, 0x1F9CD, 5, 0x1F9CE, 0x1F9CE, 12,
            0x1F9CF, 0x1F9CF, 5, 0x1F9D1, 0x1F9D3, 1, 0x1F9D4, 0x1F9D4, 5, 0x1F9D5, 0x1F9D5, 1, 0x1F9D6, 0x1F9DD, 5,
            0x1F9DE, 0x1F9DF, 4, 0x1FAC3, 0x1FAC5, 1, 0x1FAF0, 0x1FAF8, 1};

    /** The objects of the person-with-object emoji (jobs, hair, then the cane and wheelchairs that face right since Emoji 15.1). */
    private static final String PERSON_OBJECTS = new String(new int[] {0x2695, 0x2696, 0x2708, 0x1F33E, 0x1F373,
            0x1F37C, 0x1F393, 0x1F3A4, 0x1F3A8, 0x1F3EB, 0x1F3ED, 0x1F4BB, 0x1F4BC, 0x1F527, 0x1F52C, 0x1F680, 0x1F692,
            0x1F9B0, 0x1F9B1, 0x1F9B2, 0x1F9B3, 0x1F9AF, 0x1F9BC, 0x1F9BD}, 0, 24);

    static {
        // p, w and m are the first or second person of a pair; hands, kiss and heart are the
        // joiners put between them, and each starts and ends with U+200D (zero width joiner), so a
        // cell is person, tone, joiner, person, tone with no further separator.
        String p = "\uD83E\uDDD1", w = "\uD83D\uDC69", m = "\uD83D\uDC68", hands = "\u200D\uD83E\uDD1D\u200D";
        String kiss = "\u200D\u2764\uFE0F\u200D\uD83D\uDC8B\u200D", heart = "\u200D\u2764\uFE0F\u200D";
        // Reading, first person, joiner, second person: the handshake (rightwards and leftwards
        // hand) and the holding hands are type 10, the kisses and couples with heart type 11.
        String[][] pairs = {{"\uD83E\uDD1D", "\uD83E\uDEF1", "\u200D", "\uD83E\uDEF2"}, {p + hands + p, p, hands, p},
                {"\uD83D\uDC6B", w, hands, m}, {"\uD83D\uDC6D", w, hands, w}, {"\uD83D\uDC6C", m, hands, m},
                {"\uD83D\uDC8F", p, kiss, p}, {w + kiss + m, w, kiss, m}, {m + kiss + m, m, kiss, m}, {w + kiss + w, w, kiss, w},
                {"\uD83D\uDC91", p, heart, p}, {w + heart + m, w, heart, m}, {m + heart + m, m, heart, m}, {w + heart + w, w, heart, w}};
        // n picks both the first level that holds the pair (since) and the table family: n 0 to 4
        // go to the type 10 tables, n 5 and on to the type 11 tables.
        for (int n = 0; n < pairs.length; n++) {
            String[] pair = pairs[n];
            // The level whose table first holds the emoji: 32 (Emoji 14), 31 (Emoji 13.1), 29 (Emoji 12.0).
            int since = (0 == n) ? 32 : (5 <= n) ? 31 : 29;
            // Each level here is a key variantTable maps to one table: 36 the newest, 35 the API
            // 35 table, then 33, 32, 31, and 30 the API 30 table (type 10 only, as type 11 pairs
            // start at 31). Every level gets a fresh cells array, so no two tables share one.
            for (int level : new int[] {36, 35, 33, 32, 31, 30}) {
                // A table of a level before the pair exists gets no entry: the handshake (since
                // 32) is absent from the API 31 and API 30 tables, which makes getVariationType
                // return 0 for it there.
                if (since > level) {
                    continue;
                }
                String[] cells = new String[36];
                for (int i = 0; i < 36; i++) {
                    // Cell i sits at row i / 6 and column i % 6; e.g. i 20 is row 3, column 2.
                    int row = i / 6, col = i % 6;
                    // The second person's part: the joiner, pair[3] and the column's tone; only
                    // cells with a tone column (col 1 to 5) use it.
                    String second = pair[2] + pair[3] + skinTone(col);
                    if (0 == row) {
                        // A reading of one code point takes the tone modifier directly; a
                        // ZWJ-sequence reading is rebuilt as both persons in the column's tone,
                        // e.g. column 3 gives pair[1], tone 3, joiner, pair[3], tone 3.
                        boolean single = 1 == pair[0].codePointCount(0, pair[0].length());
                        cells[i] = (0 == col) ? pair[0] : single ? pair[0] + skinTone(col) : pair[1] + skinTone(col) + second;
                    } else {
                        // Empty cells: column 0 (no second tone), the diagonal (row 0 already
                        // holds the same-tone form) and, on level 30 only, the upper triangle of a
                        // pair whose two persons are the same, e.g. there row 1, column 3 is empty
                        // while row 3, column 1 is filled.
                        boolean missing = 0 == col || row == col || 30 == level && pair[1].equals(pair[3]) && row < col;
                        // e.g. row 2, column 4: pair[1], tone 2, then joiner, pair[3], tone 4.
                        cells[i] = missing ? "" : pair[1] + skinTone(row) + second;
                    }
                }
                // Keyed by the reading; each level of a pair writes a different table, so no entry
                // overwrites another.
                variantTable(5 <= n, level).put(pair[0], cells);
            }
        }
    }

    /** The view of the list, or null before it is made. */
    public abstract View getCandidatesListView();

    /** The text view of the candidate at an index, or null. */
    public abstract TextView getCandidateView(int index);

    /** Shows the candidates again (after they or the focus changed). */
    public abstract void updateCandidates();

    /** Makes the list's view with the settings given so far: the candidates show again. */
    public void createCandidatesView() {
        // Builds nothing itself: it only redraws through updateCandidates with the settings stored
        // so far.
        updateCandidates();
    }

    /** The index of the last candidate the list shows, or -1 when it shows none. */
    public int getLastCandidateIndex() {
        // Counts from the start of candidates: one candidate gives 0, none gives -1; startIndex is
        // not applied here.
        return candidates.size() - 1;
    }

    /** Takes the preferences: auto correction, prediction, learning and the easy-input display style. */
    public void setPreferences(boolean autoCorrection, boolean prediction, boolean learning, boolean easyInput) {
        // The flags are only stored; nothing redraws until updateCandidates runs.
        isAutoCorrection = autoCorrection;
        isPrediction = prediction;
        isLearning = learning;
        isEasyInput = easyInput;
    }

    /** Sets the candidate lines shown in portrait and in landscape. */
    public void setNumberOfDisplayLines(int portrait, int landscape) {
        portraitLines = portrait;
        landscapeLines = landscape;
    }

    /** Sets whether a long press on a candidate opens the word menu. */
    public void setEnableCandidateLongClick(boolean enable) {
        longClickEnabled = enable;
    }

    /** Sets the keyboard style the list draws for. */
    public void setKeyboardStyle(int style) {
        keyboardStyle = style;
    }

    /** Sets the candidate text size setting; {@code update} shows the candidates again. */
    public void setCandidateSize(int size, boolean update) {
        // The size is stored first so the redraw, when update is true, already uses it.
        candidateSize = size;
        if (update) {
            updateCandidates();
        }
    }

    /** Sets whether hint labels are corrected. */
    public void setHintLabelCorrection(boolean correction) {
        hintLabelCorrection = correction;
    }

    /** Sets the index of the first candidate the list shows. */
    public void setStartIndex(int index) {
        startIndex = index;
    }

    /** Skin tone modifier 1-5 (light to dark) as a string. */
    private static String skinTone(int tone) {
        // Tones 1 to 5 map to U+1F3FB to U+1F3FF (0x1F3FA + tone); Character.toChars gives a
        // surrogate pair, so each tone is two chars long.
        return new String(Character.toChars(0x1F3FA + tone));
    }

    /**
     * The table of variation type 10 (or 11 when {@code alt}) that a long press reads on an Android
     * level, as onCandidateLongClick picks it.
     */
    public static HashMap<String, String[]> variantTable(boolean alt, int sdk) {
        // Levels are tested from the top: above 35 the newest tables, 34 and 35 the API 35 ones,
        // then 33, 32, and 31 and below; e.g. sdk 34 with alt gives emojiVariantsAltApi35.
        if (35 < sdk) {
            return alt ? emojiVariantsAlt : emojiVariants;
        } else if (33 < sdk) {
            return alt ? emojiVariantsAltApi35 : emojiVariantsApi35;
        } else if (32 < sdk) {
            return alt ? emojiVariantsAltApi33 : emojiVariantsApi33;
        } else if (31 < sdk) {
            return alt ? emojiVariantsAltApi32 : emojiVariantsApi32;
        }
        // At 31 and below every type 11 request gets the API 31 table, even for sdk 30; type 10
        // gives the API 31 table for 31 and the API 30 table for anything lower.
        return alt ? emojiVariantsAltApi31 : (30 < sdk) ? emojiVariantsApi31 : emojiVariantsApi30;
    }

    /**
     * The variation type of an emoji reading on this Android level, the code onCandidateLongClick
     * shows its variants by. From API 29: 1 skin tones; 8 tones of the plain, woman and man forms;
     * 3 person, woman and man rows with tones of a person with an object ("woman, ZWJ, object" on
     * API 29); 4 and 9 the plain, man and woman forms (man or woman second); 12 as 8 with the
     * "facing right" forms, and 13 as 3 with them (API 34 on); 10 and 11 the tone pairs of
     * {@link #emojiVariants} and {@link #emojiVariantsAlt}. Below API 29: 1; 2 and 5 woman and man
     * rows with tones (woman or man first); 3 woman and man rows of "woman, ZWJ, object"; 4 and 6
     * the man and woman forms (man or woman first); 7 tones of a two-part ZWJ sequence ("runner,
     * ZWJ, female sign", "man, ZWJ, object"). 0 for a tone-pair emoji this level has no pairs of (a
     * long press, and a tap in easy input, show it alone); -1 for anything else, toned forms too.
     */
    public static int getVariationType(String reading) {
        int sdk = Build.VERSION.SDK_INT;
        // The newest tables hold every tone-pair reading, so membership there marks a pair reading
        // whatever the level; whether this level's table holds it is checked next.
        int pair = emojiVariantsAlt.containsKey(reading) ? 11 : emojiVariants.containsKey(reading) ? 10 : 0;
        // e.g. the handshake on API 31: 29 <= 31, but the API 31 table lacks it, so 0; a type 11
        // reading on API 30: 31 > 30, so 0 without a lookup.
        if (0 != pair) {
            // Type 11 starts at API 31: below it the long press still reads the API 31 table.
            return ((11 == pair ? 31 : 29) <= sdk && variantTable(11 == pair, sdk).containsKey(reading)) ? pair : 0;
        }
        // Variation selectors are dropped and the rest split at each zero width joiner; limit -1
        // keeps trailing empty parts, so a reading ending in a joiner has an empty last part that
        // matches nothing. A null reading becomes one empty part and ends as -1.
        String[] parts = (null == reading) ? new String[] {""} : reading.replace("\uFE0F", "").split("\u200D", -1);
        // Code points, not chars, so a supplementary emoji counts as one and a toned emoji (base
        // plus modifier) as two.
        int[] first = parts[0].codePoints().toArray();
        int kind = 0;
        // Only a one-code-point first part is looked up, so toned forms keep kind 0; the ranges do
        // not overlap, so at most one matches even though the loop does not stop early.
        for (int i = 0; 1 == first.length && i < EMOJI_KINDS.length; i += 3) {
            if (EMOJI_KINDS[i] <= first[0] && first[0] <= EMOJI_KINDS[i + 1]) {
                // The bride and the man in tuxedo have gender forms since Emoji 13.0, the bearded person since 13.1.
                boolean late = (0x1F470 == first[0] || 0x1F935 == first[0]) && 30 > sdk || 0x1F9D4 == first[0] && 31 > sdk;
                // e.g. 0x1F935 on API 29 is kind 1 (tones only), on API 30 kind 5; 0x1F9D4 stays
                // kind 1 below API 31.
                kind = late ? 1 : EMOJI_KINDS[i + 2];
            }
        }
        // One part: a plain emoji, answered from its kind alone.
        if (1 == parts.length) {
            // Before API 29 the kind is the type, except 12, which reads as 5; no kind gives -1.
            // e.g. 0x1F3C3 (kind 12) gives 5 below API 29, 8 on API 29 to 33 and 12 from API 34.
            if (29 > sdk || 0 == kind) {
                return (0 == kind) ? -1 : (12 == kind) ? 5 : kind;
            }
            // From API 29 the woman and man kinds 2 and 5 (and 12 before API 34) merge into 8, 6
            // becomes 9, and 1, 4 and 12 stay as they are.
            return (2 == kind || 5 == kind || 12 == kind && 34 > sdk) ? 8 : (6 == kind) ? 9 : kind;
        }
        // A second part that is the female or male sign (U+2640, U+2642) makes a gendered
        // sequence.
        boolean gendered = "\u2640".equals(parts[1]) || "\u2642".equals(parts[1]);
        // indexOf counts chars: the first three objects take one char each and the other 21 two,
        // so length() is 45 and the last three objects start at 39, 41 and 43, which length() - 6
        // = 39 picks out below. A second part of more than one code point gets -1.
        int object = (1 == parts[1].codePointCount(0, parts[1].length())) ? PERSON_OBJECTS.indexOf(parts[1]) : -1;
        // Anything but exactly two parts, with a one-code-point first person and a sign or a known
        // object, has no variants.
        if (2 != parts.length || 1 != first.length || !gendered && 0 > object) {
            return -1;
        }
        // The base person of the person-with-object rows is 0x1F9D1 from API 30 and 0x1F469
        // before; e.g. 0x1F9D1, joiner, 0x1F9AF gives 13 on API 34, 3 on API 30 to 33, and falls
        // through on API 29.
        if (0 <= object && first[0] == ((30 <= sdk) ? 0x1F9D1 : 0x1F469)) {
            return (34 <= sdk && PERSON_OBJECTS.length() - 6 <= object) ? 13 : 3;
        }
        // What is left gives 7 only before API 29 and with a first person of a toned kind (not 0,
        // 4 or 6), e.g. 0x1F468 with an object is kind 1 and gives 7; from API 29 these sequences
        // give -1.
        return (29 > sdk && 0 != kind && 4 != kind && 6 != kind) ? 7 : -1;
    }

    /** The key click sound and vibration of a touched candidate or button, as the keyboard's settings have them. */
    public void playTouchFeedback() {
        // Without an input method or a current input view no sound or vibration plays.
        BaseInputView base = (null != ime) ? ime.getCurrentInputViewBaseLayout() : null;
        if (null != base) {
            base.playKeyFeedback();
        }
    }

    /** The background of a button of the candidate area: its plain back, coloured by the button's state. */
    public static Drawable newButtonBackground(Context context) {
        TintedStateListDrawable background = new TintedStateListDrawable(
                context.getResources().getColorStateList(R.color.cand_button_back, null));
        // StateSet.WILD_CARD matches any state, so this one drawable is used whatever the button's
        // state.
        background.addState(StateSet.WILD_CARD, KeyboardResourcesDataManager.getDrawable(context, R.drawable.scroll_btn_back));
        return background;
    }

    /** Drops the highlight of all shown items. */
    public void clearHighlight() {
        // Walks every index of candidates; indices whose view getCandidateView does not return
        // (null) are skipped.
        for (int i = 0; i < candidates.size(); i++) {
            TextView view = getCandidateView(i);
            if (null != view) {
                view.setSelected(false);
            }
        }
    }

    /** Before a button's action: its touch feedback, and the selection ends. */
    public void prepareButtonClick() {
        // selectedIndex is reset before the highlight is cleared, so a later updateSelection finds
        // nothing to mark again.
        playTouchFeedback();
        selectedIndex = -1;
        clearHighlight();
    }

    /**
     * The text plug-in (mushroom) button: a text plug-in app starts on the composing text, or with
     * "send entire text" on the editor's entire text, and its answer replaces that text.
     */
    public void clickMushupButton() {
        // Nothing starts without a current iWnn input method, whose composing text may be sent.
        IWnnImeBase delegate = (null == ime) ? null : ime.getCurrentIWnnIme();
        if (null == delegate) {
            return;
        }
        // The preference opt_wnnconnector_all_gettext chooses between the editor's entire text and
        // the composing text; its default comes from the resource mushroomplus_get_text_value.
        boolean entire = PreferenceManager.getDefaultSharedPreferences(ime).getBoolean("opt_wnnconnector_all_gettext",
                ime.getResources().getBoolean(R.bool.mushroomplus_get_text_value));
        Intent intent = new Intent(ime, TextPluginActivity.class);
        // Layer 1 of the composing text is sent unless the entire text is; EXTRA_ENTIRE tells the
        // plug-in activity which of the two it got.
        intent.putExtra(TextPluginActivity.EXTRA_TEXT, entire ? ime.getEntireText() : delegate.composingText.toString(ComposingText.LAYER1));
        intent.putExtra(TextPluginActivity.EXTRA_ENTIRE, entire);
        // The plug-in activity starts in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ime.startActivity(intent);
    }

    /** The list's primary button: the full view opens or goes back to one line. */
    public void onPrimaryButtonClick() {
        // With a pane its expanded state flips; with none, the input method gets
        // COMMAND_CANDIDATES_FULL instead.
        if (null != candidatesManager) {
            candidatesManager.setExpanded(!candidatesManager.isExpanded());
        } else if (null != ime) {
            ime.sendCommand(new ImeCommand(COMMAND_CANDIDATES_FULL));
        }
    }

    /** The list's secondary button: the candidates close. */
    public void onSecondaryButtonClick() {
        // The pane, when there is one, closes first; the input view is refreshed in either case.
        if (null != candidatesManager) {
            candidatesManager.dismissCandidates();
        }
        if (null != ime) {
            ime.updateInputView();
        }
    }

    /**
     * A long press on a candidate view: the word menu of its candidate (the view's id is its index)
     * opens: commit it, add it to or delete it from the user dictionary. Returns whether it opened.
     */
    public boolean onCandidateLongClick(TextView view) {
        // The view's id is the candidate index; getWord returns null for an id out of range, and
        // then no menu opens.
        final WnnWord word = getWord(view.getId());
        // The view's window token is needed below to attach the dialog, so a view without one gets
        // no menu.
        if (!longClickEnabled || null == word || null == ime || null == view.getWindowToken()) {
            return false;
        }
        String[] items = ime.getResources().getStringArray(R.array.candidate_word_menu);
        AlertDialog.Builder builder = new AlertDialog.Builder(ime);
        builder.setTitle(word.candidate);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in R.array.candidate_word_menu, so that array's order must
                // match the 0, 1 and 2 of onWordMenuItem.
                onWordMenuItem(word, which);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Kept so onHidden can dismiss it later.
        wordMenu = builder.create();
        Window window = wordMenu.getWindow();
        if (null != window) {
            // The dialog's window takes the candidate view's window token and the attached-dialog
            // type, so it shows over the window the candidate is in.
            WindowManager.LayoutParams params = window.getAttributes();
            params.token = view.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
        }
        wordMenu.show();
        return true;
    }

    /** An item of the word menu was chosen: 0 commits the word, 1 adds it to the user dictionary, 2 deletes it there. */
    public void onWordMenuItem(WnnWord word, int which) {
        // The list's own engine when it is an iWnnEngine, else the shared instance; adding and
        // deleting are skipped when both are missing.
        iWnnEngine engine = (candidateEngine instanceof iWnnEngine) ? (iWnnEngine) candidateEngine : iWnnEngine.instance;
        switch (which) {
        case 0:
            if (null != ime) {
                // The same command a tap sends, so item 0 acts as a tap on the candidate.
                ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, word));
            }
            break;
        case 1:
            if (null != engine) {
                engine.addWord(word);
            }
            break;
        case 2:
            if (null != engine) {
                engine.deleteWord(word);
            }
            break;
        default:
            break;
        }
    }

    /** The view of the first candidate, or null when there is none. */
    public TextView getFirstTextView() {
        return getCandidateView(0);
    }

    /** The view of the shown item at a position (the whole item), or null. */
    public View getItemView(int position) {
        return getCandidateView(position);
    }

    /** Marks the item at {@link #selectedIndex} as selected and the other shown items as not. */
    public void updateSelection() {
        // Every shown index is compared with selectedIndex, so -1 leaves all items unselected.
        for (int i = 0; i < candidates.size(); i++) {
            TextView view = getCandidateView(i);
            if (null != view) {
                view.setSelected(i == selectedIndex);
            }
        }
    }

    /** The candidate at an index, or null. */
    public WnnWord getWord(int index) {
        // Negative and too-large indices both give null, e.g. -1 for no selection.
        return (0 <= index && index < candidates.size()) ? candidates.get(index) : null;
    }

    /** Shows these candidates; the focus is cleared. */
    public void setCandidates(ArrayList<WnnWord> words) {
        // The words are copied after clear(), so words must be a list other than candidates or the
        // list ends empty; the caller's list itself is not kept.
        candidates.clear();
        candidates.addAll(words);
        // Old selection indices mean nothing for new words, so the focus is dropped before the
        // redraw.
        selectedIndex = -1;
        updateCandidates();
    }

    /** Shows no candidates. */
    public void clearCandidates() {
        candidates.clear();
        selectedIndex = -1;
        updateCandidates();
    }

    /** A candidate view was tapped: its candidate (the view's id is its index) is committed. */
    public void onCandidateClick(TextView view) {
        // The view's id is the candidate index.
        commitCandidate(view.getId());
    }

    /** Commits the candidate at an index through the input method; nothing for a bad index. */
    public void commitCandidate(int index) {
        // An index out of range or a missing input method sends nothing.
        WnnWord word = getWord(index);
        if (null != word && null != ime) {
            ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, word));
        }
    }

    /** Sets up the list's RecyclerView as a grid: changed items show at once, without animation. */
    public void setupGridLayout() {
        if (null != recyclerView) {
            // With no item animator, changed items are not animated.
            recyclerView.setItemAnimator(null);
        }
    }

    /**
     * Moves the selection by {@code direction} candidates (from the first or the last when none is
     * selected); {@code loop} wraps round at the ends, else the selection stops there.
     */
    public void onCandidateSelected(int direction, boolean loop) {
        int count = candidates.size();
        // No candidates: the selection is cleared and nothing is redrawn.
        if (0 == count) {
            selectedIndex = -1;
            return;
        }
        // With no selection the first step lands on the last candidate for a negative direction
        // and on the first otherwise; the step itself is not added then.
        int index = (0 > selectedIndex) ? ((0 > direction) ? count - 1 : 0) : selectedIndex + direction;
        if (loop) {
            // Java's % keeps the sign, so adding count and taking % again brings a negative index
            // into range: count 5, index -1 gives (-1 + 5) % 5 = 4; index 5 gives 0.
            index = ((index % count) + count) % count;
        } else {
            // Clamped at the ends: count 5, selected 4 and direction 1 stays at 4; direction -9
            // from 2 gives 0.
            index = Math.max(0, Math.min(count - 1, index));
        }
        selectedIndex = index;
        updateSelection();
    }

    /** The number of columns the list shows its candidates in: one. */
    public int getCandidateDivisionNum() {
        return 1;
    }

    /** The position the list keeps to come back to, or -1 for none. */
    public int getStoredPosition() {
        return -1;
    }

    /** Whether the list is a page of the symbol palette. */
    public boolean isSymbolList() {
        return false;
    }

    /** Drops the selection and the highlight of the shown items. */
    public void resetHighlight() {
        selectedIndex = -1;
        clearHighlight();
    }

    /** Chooses the candidate at a position: it is committed. */
    public void selectCandidateAt(int position) {
        // restoreFocusedCandidate, and through it onConfirmSelection, commit by way of this
        // method.
        commitCandidate(position);
    }

    /** Chooses the candidate with the keyboard focus ({@link #selectedIndex}), when there is one. */
    public void restoreFocusedCandidate() {
        // Without a selection (-1) nothing is committed.
        if (0 <= selectedIndex) {
            selectCandidateAt(selectedIndex);
        }
    }

    /** The font scale changed by {@code scaleRatio}: the candidate text size follows and the items are bound again. */
    public void onFontSizeChanged(float scaleRatio, boolean wnnJAJPMode) {
        // The size scales by the ratio on each call, so calls compound: 30 px times 1.2 gives 36
        // px, and a later ratio of 1/1.2 brings it back to 30 px.
        candidateTextSize *= scaleRatio;
        if (null != recyclerView && null != recyclerView.getAdapter()) {
            // All items are bound again so they take the new size; a list without a RecyclerView
            // or adapter is not redrawn here.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** A dialog of the list was hidden without a choice: the word menu closes too. */
    public void onHidden() {
        // Dismissed only while showing; the reference is dropped either way.
        if (null != wordMenu && wordMenu.isShowing()) {
            wordMenu.dismiss();
        }
        wordMenu = null;
    }

    /** The selection is confirmed: the selected candidate is committed. */
    public void onConfirmSelection() {
        restoreFocusedCandidate();
    }

    /** A variant view (of a long-press dialog) was tapped: its text is committed as a word. */
    public void onCommitCandidateView(View view) {
        // Only a TextView's text can be committed; that text fills both arguments of the new
        // WnnWord.
        if (view instanceof TextView && null != ime) {
            String text = ((TextView) view).getText().toString();
            ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, new WnnWord(text, text)));
        }
    }
}
