/*
 * Turns typed readings into candidate words for one language at a time, over the converter that
 * ConverterCore opens for the current language and folder. Each prediction or conversion first
 * clears the candidate list, then fills it through addCandidate, which drops repeated words,
 * numbers each by its place and records in a parallel list how many reading characters it
 * consumes. getNextCandidate then walks the list from its start. The clause readings of the last
 * segmentation persist, so listClauseCandidates, hasSegments and getSegmentPositions read what the
 * last predict or convert left. Dictionary edits go to the user or learning dictionary that
 * setDictionary picked last.
 */
package jp.co.cymera.wnnlab.iwnn;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.EngineState;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.StrSegment;
import jp.co.cymera.wnnlab.WnnWord;

/**
 * The conversion engine of one language at a time: prediction, clause conversion, learning and
 * the user dictionary, over the dictionaries of {@link ConverterCore}. Each search fills one
 * candidate list, read with {@link #getNextCandidate()} until it gives null; a candidate's
 * {@code seq} is its place in that list.
 */
public class iWnnEngine extends CandidateEngine {
    /** The engine that the input method and its settings screens share. */
    public static final iWnnEngine instance = new iWnnEngine();

    /** Attribute of a clause candidate: committing it consumes only its clause's reading. */
    public static final int ATTRIBUTE_CLAUSE = 0x10000000;

    /** Engines of the engine service's clients, by their code name. */
    private static final HashMap<String, iWnnEngine> CLIENT_ENGINES = new HashMap<>();

    /** The reading of the last prediction or conversion. */
    public String inputString;

    /** Language id of the dictionaries in use (0 Japanese, 1 English). */
    private int language;

    /** The fuzzy pinyin pairs set ({@link #setFuzzyPinyin(int)}). */
    private int fuzzyPinyin;

    /** The dictionary that the user-dictionary calls edit: ConverterCore.USER or LEARNING. */
    private int editedDictionary = ConverterCore.USER;

    /** Folder of the user and learning dictionaries; null keeps them in memory. */
    private String filesDirPath;

    /** Whether prediction also offers the reading as it was typed. */
    private boolean convertedCandidateEnabled;

    /** Whether the next reinitialize starts the engine afresh. */
    private boolean resetRequested;

    /** The current candidate list. */
    private final ArrayList<WnnWord> candidates = new ArrayList<>();

    /** How many reading characters each candidate of the list consumes. */
    private final ArrayList<Integer> consumed = new ArrayList<>();

    /** Place of the next candidate to give. */
    private int nextCandidate;

    /** Reading of each clause of the last segmentation. */
    private final ArrayList<String> clauseReadings = new ArrayList<>();

    /** The engine of the service client with this code name, or null. */
    public static iWnnEngine getEngine(String codeName) {
        // The map is locked for every lookup and every registration.
        synchronized (CLIENT_ENGINES) {
            return CLIENT_ENGINES.get(codeName);
        }
    }

    /** Registers (or, with null, removes) the engine of a service client. */
    public static void registerEngine(String codeName, iWnnEngine engine) {
        synchronized (CLIENT_ENGINES) {
            if (null == engine) {
                CLIENT_ENGINES.remove(codeName);
            } else {
                CLIENT_ENGINES.put(codeName, engine);
            }
        }
    }

    /** The dictionary handle of a user-dictionary type: the type's language id. */
    public static int getDictionaryLanguage(int engineType) {
        // Identity: the type values are the language ids themselves, e.g. 1 gives 1.
        return engineType;
    }

    /** The engine language of an input language type: the same language id. */
    public static int getEngineLanguage(int languageType) {
        return languageType;
    }

    /** The converter of the current language and data folder. */
    private ConverterCore core() {
        // The converter is asked for anew on every use, so a change of language or folder takes
        // effect at the next call. The fuzzy flags are copied onto it each time.
        ConverterCore core = ConverterCore.open(language, filesDirPath);
        core.fuzzyPinyin = fuzzyPinyin;
        return core;
    }

    /**
     * Selects the dictionaries of a language (another language drops the reading-as-candidate
     * setting). Type 10 (user) or 20 (learning) also picks the
     * dictionary that the user-dictionary calls edit; other types are conversion modes, which the
     * converter does not tell apart. The context id is the caller's. Returns true.
     */
    public boolean setDictionary(int language, int type, int contextId) {
        // Example: switching from language 0 to 1 turns the reading-as-candidate setting off,
        // while selecting 0 again while on 0 keeps it.
        if (this.language != language) {
            // A language's input method turns the reading-as-candidate on for itself again.
            convertedCandidateEnabled = false;
        }
        this.language = language;
        // Any other type leaves the edited dictionary as it was.
        if (ConverterCore.USER == type || ConverterCore.LEARNING == type) {
            editedDictionary = type;
        }
        // The old list belonged to the previous dictionaries, so it is dropped.
        clearCandidates();
        return true;
    }

    /** Picks a sub-dictionary of the handle. No effect: each language has one dictionary here. */
    public void selectDictionary(int index) {
    }

    /**
     * Closes the dictionary files of every language and folder, so that files put back from a
     * backup are read afresh at their next use.
     */
    public static void closeDictionaries() {
        ConverterCore.closeAll();
    }

    /** Sets the folder of the user and learning dictionaries; null keeps the current one. */
    public void setFilesDirPath(String path) {
        // Example: setFilesDirPath(null) after a path was set keeps that path.
        if (null != path) {
            filesDirPath = path;
        }
    }

    /** Key correction on or off for a QWERTY or other keyboard. No effect: the converter corrects no keys. */
    public void setKeyCorrection(int correction, int qwerty) {
    }

    /** Loads a key-correction options file. No effect: the converter corrects no keys. */
    public void loadCorrectionOptions(String optionFile, int flags) {
    }

    /** Fuzzy pinyin pairs (bits 0x1 z/zh up to 0x800 uan/uang) whose other sound a Chinese reading also finds. */
    public void setFuzzyPinyin(int flags) {
        fuzzyPinyin = flags;
    }

    /** Tells whether a hardware keyboard is used. No effect here. */
    public void setKeyboardMode(boolean hardware) {
    }

    /** Tells whether the keyboard is in landscape. No effect here. */
    public void setKeyboardLandscapeMode(boolean landscape) {
    }

    /** Whether prediction also offers the reading as it was typed. */
    public void setConvertedCandidateEnabled(boolean enabled) {
        convertedCandidateEnabled = enabled;
    }

    /** Asks the next {@link #reinitialize} to start the engine afresh. */
    public void setResetRequested(boolean requested) {
        resetRequested = requested;
    }

    /**
     * Starts afresh when a reset was requested, for the input method's engine state (whose
     * settings the converter does not use; the delegate selects its dictionaries afterwards).
     */
    public void reinitialize(EngineState settings) {
        if (resetRequested) {
            // The flag is cleared first, so one request causes one reset and later calls leave the
            // context alone.
            resetRequested = false;
            resetContext();
        }
    }

    /** Forgets the last prediction, conversion and candidate list. */
    public void resetContext() {
        clearCandidates();
        clauseReadings.clear();
        inputString = null;
    }

    /**
     * Background dictionary work for the input method: takes its data folder if none is set and
     * readies the dictionaries. Returns whether more work remains (never, once ready).
     */
    public boolean updateDictionary(IWnnIME ime) {
        // A folder already set, including one given through setFilesDirPath, is kept.
        if (null == filesDirPath && null != ime) {
            filesDirPath = ime.getFilesDir().getPath();
        }
        // Called only for its effect of opening the converter; the result is not kept.
        core();
        return false;
    }

    /**
     * Runs pending decorated-emoji dictionary work for this engine. Returns whether more remains:
     * never, as the converter keeps no emoji dictionary.
     */
    public boolean executeDecoEmojiOperation(Context context) {
        return false;
    }

    /** Whether a symbol must be left out of the lists: empty, or with a character Unicode does not define. */
    public boolean isFilteredSymbol(String symbol) {
        if (null == symbol || symbol.isEmpty()) {
            return true;
        }
        // Steps by code point, so a character outside the Basic Multilingual Plane, stored as two
        // chars, is tested as one. For example, a string of one such emoji is checked once, at
        // index 0.
        for (int i = 0; i < symbol.length(); i = symbol.offsetByCodePoints(i, 1)) {
            if (!Character.isDefined(symbol.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Predicts from the reading before the cursor of the composing text. Returns the candidate count. */
    public int predict(ComposingText text) {
        int cursor = text.getCursor(ComposingText.LAYER1);
        // A cursor at 0 takes the whole layer instead of nothing; otherwise only the segments
        // before the cursor are used.
        int end = (0 < cursor) ? cursor : text.size(ComposingText.LAYER1);
        return predict(text.toString(ComposingText.LAYER1, 0, end - 1));
    }

    /**
     * Predicts from a reading: the candidates whose reading starts with it, by frequency and
     * learning; then the conversion of the whole reading when it takes several clauses; then the
     * reading itself when converted candidates are enabled. Returns the candidate count.
     */
    public int predict(String reading) {
        return predict(reading, 0, 0);
    }

    /**
     * Predicts from a reading as {@link #predict(String)} does, keeping only candidates whose
     * reading is at least minLength and (when maxLength is positive) at most maxLength long.
     */
    public int predict(String reading, int minLength, int maxLength) {
        // Clearing first means an empty reading leaves an empty list and no clauses, so
        // hasSegments turns false.
        clearCandidates();
        inputString = reading;
        if (null == reading || reading.isEmpty()) {
            clauseReadings.clear();
            return 0;
        }
        // Copied, so the filter and the additions below change no list the converter returned.
        ArrayList<ConverterCore.Entry> found = new ArrayList<>(core().predict(reading));
        // Pinyin: with syllable separators, only the words whose syllables break where they stand.
        if (core().isChinese() && 0 <= reading.indexOf('\'')) {
            found.removeIf(e -> !breaksAtSeparators(e, reading));
        }
        // Segments by syllables when the language is Chinese, so the joined candidate and the
        // first-syllable words below work on syllables.
        segment(reading, null, 0, true);
        // Only a reading of several clauses gets a joined candidate, built from the best word of
        // each clause in order.
        if (1 < clauseReadings.size()) {
            StringBuilder sb = new StringBuilder();
            boolean known = true;
            for (String clause : clauseReadings) {
                sb.append(firstWord(clause));
                // known turns false as soon as one clause has no dictionary word, since that
                // clause's reading then stands in the joined text.
                known &= !core().lookup(clause).isEmpty();
            }
            // Chinese joins only whole syllables: "你h" is no candidate.
            if (known || !core().isChinese()) {
                found.add(new ConverterCore.Entry(reading, sb.toString(), 0));
            }
        }
        if (convertedCandidateEnabled) {
            // Added after the joined conversion, so it ranks behind it, and it is dropped if an
            // earlier candidate already has the same text.
            found.add(new ConverterCore.Entry(reading, reading, 0));
        }
        // The words take the case typed: its first letter, or all of them.
        WordCaseInfo wordCase = new WordCaseInfo();
        // Flag 1 uppercases the whole word and flag 3 only its first letter; e.g. with 3, "tokyo"
        // becomes "Tokyo". Any other flag keeps the dictionary's case.
        WordCaseInfo.updateCaseType(wordCase, reading);
        for (ConverterCore.Entry e : found) {
            int length = e.reading.length();
            // The length tested is the entry's reading, not the typed one. A maxLength of 0 or
            // below sets no upper bound; e.g. min 2 and max 0 keep readings of two characters or
            // more.
            if (minLength <= length && (maxLength <= 0 || length <= maxLength)) {
                String word = (1 == wordCase.flags) ? e.word.toUpperCase(Locale.ROOT) : (3 == wordCase.flags)
                    ? e.word.substring(0, 1).toUpperCase(Locale.ROOT) + e.word.substring(1) : e.word;
                // Every prediction consumes the whole typed reading, even one whose own reading is
                // longer.
                addCandidate(e.reading, word, 0, reading.length());
            }
        }
        // Chinese: then the words of the first syllable, which take only its reading.
        if (core().isChinese() && hasSegments()) {
            // These words consume only the first syllable's reading, so committing one leaves the
            // rest of the typed text. A word already listed keeps its earlier place and length.
            for (ConverterCore.Entry e : core().lookup(clauseReadings.get(0))) {
                addCandidate(e.reading, e.word, 0, e.reading.length());
            }
        }
        return candidates.size();
    }

    /**
     * Converts the whole reading (layer 1) into clauses: layer 2 gets the first candidate of each
     * clause, linked to the reading it came from, and its cursor after the first clause. A layer-1
     * cursor inside the reading fixes the first clause to the reading before it. The candidate
     * list becomes that of the first clause. Returns the number of clauses.
     */
    public int convert(ComposingText text) {
        int size = text.size(ComposingText.LAYER1);
        if (0 == size) {
            resetContext();
            return 0;
        }
        // offsets[i] is where segment i starts in the reading, and cuts marks the segment ends so
        // that clauses split only between segments. Example: segments "to", "u", "kyo" give
        // offsets 0, 2, 3, 6 and cuts at those places.
        int[] offsets = new int[size + 1];
        boolean[] cuts = new boolean[text.toString(ComposingText.LAYER1).length() + 1];
        for (int i = 0; i < size; i++) {
            offsets[i + 1] = offsets[i] + text.getStrSegment(ComposingText.LAYER1, i).string.length();
            cuts[offsets[i + 1]] = true;
        }
        // cuts[0] is set by hand, since the loop marks only segment ends.
        cuts[0] = true;
        int cursor = text.getCursor(ComposingText.LAYER1);
        // A cursor at the end (size) fixes no first clause. Cursor 0 gives offset 0, which fixes
        // none either.
        convert(text.toString(ComposingText.LAYER1), cuts, (cursor < size) ? offsets[cursor] : 0);

        StrSegment[] clauses = new StrSegment[clauseReadings.size()];
        int segment = 0;
        int start = 0;
        // Maps each clause to the layer-1 segments it covers, from and segment being inclusive
        // indices. With the example above and clauses "tou" and "kyo", clause 0 ends at 3 and
        // covers segments 0 to 1, and clause 1 covers segment 2.
        for (int k = 0; k < clauses.length; k++) {
            int from = segment;
            int end = start + clauseReadings.get(k).length();
            // Advances while the current segment ends before the clause does, so the loop stops at
            // the segment holding the clause's last character.
            while (offsets[segment + 1] < end) {
                segment++;
            }
            clauses[k] = new StrSegment(firstWord(clauseReadings.get(k)), from, segment);
            segment++;
            start = end;
        }
        // Layer 2 then holds one segment per clause, whose text is that clause's best word.
        text.replaceStrSegmentCurrentCursor(ComposingText.LAYER2, clauses);
        // Cursor 1 puts the focus after the first clause, matching the candidate list of clause 0.
        text.setCursor(ComposingText.LAYER2, 1);
        return clauses.length;
    }

    /**
     * Converts a reading into clauses, the first one fixed to firstLength characters when that is
     * inside the reading. The candidate list becomes that of the first clause. Returns the number
     * of clauses.
     */
    public int convert(String reading, int firstLength) {
        return convert(reading, null, firstLength);
    }

    /** Segments the reading, lists the first clause's candidates and returns the clause count. */
    private int convert(String reading, boolean[] cuts, int firstLength) {
        inputString = reading;
        // Segments by words rather than syllables, then lists clause 0, so the list matches the
        // focus set on layer 2.
        segment(reading, cuts, firstLength, false);
        listClauseCandidates(0);
        return clauseReadings.size();
    }

    /**
     * Splits the reading into clauses, the first one fixed when firstLength is inside the reading;
     * Chinese clauses are syllables when asked (prediction shows them), else words.
     */
    private void segment(String reading, boolean[] cuts, int firstLength, boolean syllables) {
        clauseReadings.clear();
        // A firstLength of 0 or less, or of the whole length or more, fixes nothing. Example: 2 on
        // a 5-character reading gives a first clause of 2 characters and segments the other 3.
        int first = (0 < firstLength && firstLength < reading.length()) ? firstLength : 0;
        if (0 < first) {
            clauseReadings.add(reading.substring(0, first));
        }
        String rest = reading.substring(first);
        boolean[] restCuts = null;
        if (null != cuts) {
            restCuts = new boolean[rest.length() + 1];
            // The cuts are shifted by first so that index 0 of restCuts is the start of rest. The
            // length rest.length() + 1 keeps the end mark.
            System.arraycopy(cuts, first, restCuts, 0, restCuts.length);
        }
        int start = 0;
        // The converter returns clause end offsets within rest, and each clause runs from the
        // previous end.
        for (int end : core().segment(rest, restCuts, syllables)) {
            clauseReadings.add(rest.substring(start, end));
            start = end;
        }
    }

    /**
     * Whether a word's reading, cut where the typed pinyin has its separators, gives as many
     * syllables as the word has hanzi.
     */
    private boolean breaksAtSeparators(ConverterCore.Entry e, String typed) {
        // The -1 limit keeps empty parts, so a trailing separator counts as a part with no
        // characters.
        String[] parts = typed.split("'", -1);
        int syllables = 0;
        int start = 0;
        for (int i = 0; i < parts.length && start < e.reading.length(); i++) {
            // Each part takes as many characters of the word's reading as it has, and the last
            // part takes whatever remains, so a longer predicted reading is counted in full.
            // Example: typed "xi'an" against reading "xian" cuts it into "xi" and "an". If each
            // part counts one syllable, a two-hanzi word is kept and a one-hanzi word is dropped.
            int end = (parts.length - 1 == i) ? e.reading.length() : Math.min(e.reading.length(), start + parts[i].length());
            syllables += core().segment(e.reading.substring(start, end), null, true).length;
            start = end;
        }
        // codePointCount counts a hanzi outside the Basic Multilingual Plane once.
        return syllables == e.word.codePointCount(0, e.word.length());
    }

    /** The best word for a clause reading: its first dictionary candidate, or the reading itself. */
    private String firstWord(String reading) {
        List<ConverterCore.Entry> found = core().lookup(reading);
        // With no dictionary word, the reading itself is used.
        return found.isEmpty() ? reading : found.get(0).word;
    }

    /**
     * Makes the candidate list that of a clause of the last conversion: its dictionary words, best
     * first, then its hiragana and katakana forms. Returns the candidate count (0 for no such clause).
     */
    public int listClauseCandidates(int clause) {
        clearCandidates();
        // A clause index outside the last segmentation leaves the list empty.
        if (clause < 0 || clauseReadings.size() <= clause) {
            return 0;
        }
        String reading = clauseReadings.get(clause);
        for (ConverterCore.Entry e : core().lookup(reading)) {
            // Each candidate is marked as a clause candidate and consumes just its clause's
            // reading.
            addCandidate(reading, e.word, ATTRIBUTE_CLAUSE, reading.length());
        }
        // The kana forms come last and are skipped when a dictionary word already has the same
        // text.
        addCandidate(reading, toHiragana(reading), ATTRIBUTE_CLAUSE, reading.length());
        addCandidate(reading, toKatakana(reading), ATTRIBUTE_CLAUSE, reading.length());
        return candidates.size();
    }

    /** The next candidate of the current list, or null at its end. */
    public WnnWord getNextCandidate() {
        // The post-increment moves past the returned candidate; clearCandidates sets the place
        // back to 0.
        return (nextCandidate < candidates.size()) ? candidates.get(nextCandidate++) : null;
    }

    /** The candidate of the current list with this id, or null. */
    public WnnWord getCandidate(int id) {
        // The id is a candidate's seq, its place in the list.
        return (0 <= id && id < candidates.size()) ? candidates.get(id) : null;
    }

    /** How many reading characters committing the candidate with this id consumes (0 if none). */
    public int getLengthInputCharacters(int id) {
        return (0 <= id && id < consumed.size()) ? consumed.get(id) : 0;
    }

    /**
     * Writes where the clauses after the first start in the reading of the last prediction or
     * conversion, counted from `start` without pinyin syllable separators, into positions, followed
     * by 0 when there is room. Returns how many were written.
     */
    public int getSegmentPositions(int[] positions, int start) {
        int count = 0;
        int offset = 0;
        // Stops before the last clause, since only the starts of the later clauses are reported.
        // Separators are stripped, so offsets count typed letters only.
        for (int k = 0; k < clauseReadings.size() - 1 && count < positions.length; k++) {
            offset += clauseReadings.get(k).replace("'", "").length();
            // Example: clauses "wo", "ai", "ni" give offsets 2 and 4. With start 0, positions
            // becomes 2, 4, 0; with start 3 it becomes 1, 0, and 1 is returned.
            if (offset > start) {
                positions[count++] = offset - start;
            }
        }
        // The 0 end mark is written only when room is left, so a full array has none.
        if (count < positions.length) {
            positions[count] = 0;
        }
        return count;
    }

    /** Whether the last prediction or conversion split the reading into several clauses. */
    public boolean hasSegments() {
        return 1 < clauseReadings.size();
    }

    /** Learns a committed candidate: it ranks higher for its reading from now on. False if it has no reading or word. */
    public boolean learn(WnnWord word) {
        if (null == word || isEmpty(word.reading) || isEmpty(word.candidate)) {
            return false;
        }
        // A word given the case typed is learned as the dictionary holds it.
        String candidate = word.candidate;
        // Example: "Tokyo" with dictionary word "tokyo" is learned as "tokyo". With several
        // case-insensitive matches the last one wins, and with none the candidate is learned as
        // given.
        for (ConverterCore.Entry e : core().lookup(word.reading)) {
            candidate = e.word.equalsIgnoreCase(candidate) ? e.word : candidate;
        }
        core().learn(word.reading, candidate);
        return true;
    }

    /**
     * Adds a word to the edited dictionary (see setDictionary). Returns 0, or -1 for an empty
     * reading or word, -2 when it is already there.
     */
    public int addWord(WnnWord word) {
        if (null == word) {
            return -1;
        }
        // Checks beyond null, and the result codes, come from the converter.
        return core().addWord(editedDictionary, word.reading, word.candidate);
    }

    /** Deletes a word (by reading and candidate) from the edited dictionary; false if it is not there. */
    public boolean deleteWord(WnnWord word) {
        // A null word is reported as not there.
        return null != word && core().deleteWord(editedDictionary, word.reading, word.candidate);
    }

    /**
     * Makes the candidate list the words of the edited dictionary whose reading starts with the
     * given one ("" for all), by reading. Returns their count.
     */
    public int searchWords(String reading) {
        clearCandidates();
        // A null reading is treated as "", which lists every word.
        for (ConverterCore.Entry e : core().listWords(editedDictionary, (null == reading) ? "" : reading)) {
            addCandidate(e.reading, e.word, 0, e.reading.length());
        }
        return candidates.size();
    }

    /** Saves a dictionary. Returns 0: the converter writes every change at once. */
    public int saveDictionary(int handle, int type) {
        return 0;
    }

    /** Empties the edited dictionary. */
    public void resetDictionary() {
        core().reset(editedDictionary);
        // The list is cleared too, so it shows none of the removed words.
        clearCandidates();
    }

    /** Empties the candidate list. */
    private void clearCandidates() {
        candidates.clear();
        consumed.clear();
        nextCandidate = 0;
    }

    /** Adds a candidate unless the list has its word already. */
    private void addCandidate(String reading, String word, int attribute, int length) {
        // Linear search by word text: the first candidate with a given text keeps its place,
        // reading and consumed length, and later ones are dropped.
        for (WnnWord w : candidates) {
            if (w.candidate.equals(word)) {
                return;
            }
        }
        WnnWord w = new WnnWord(reading, word);
        // seq equals the list index, which getCandidate and getLengthInputCharacters use.
        w.seq = candidates.size();
        w.attribute = attribute;
        candidates.add(w);
        // consumed grows in step with candidates, so the same index finds a candidate's length.
        consumed.add(length);
    }

    /** Whether a string is null or empty. */
    private static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }
}
