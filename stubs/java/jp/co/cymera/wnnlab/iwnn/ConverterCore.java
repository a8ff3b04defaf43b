/*
 * Stand-in for the conversion engine's native library (its dictionaries, prediction, conversion,
 * learning and user dictionary), which cannot be had. A small working converter over the
 * reading<TAB>word<TAB>frequency files it ships (dictionary_<tag>.tsv beside this class: Japanese
 * "ja", a small English word list "en"; Chinese one file per input method, "zh_pinyin" and the like),
 * with learning and the user dictionary kept in SQLite, one database file each (named by DictFiles).
 */
package jp.co.cymera.wnnlab.iwnn;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import dict.DictFiles;

/**
 * The dictionaries of one language, with the learning and user dictionary of one data folder.
 * Instances are shared: {@link #open} gives the same one for the same language and folder.
 */
public final class ConverterCore {
    /** Dictionary kind: the user dictionary (words the user added). */
    public static final int USER = 10;

    /** Dictionary kind: the learning dictionary (words the user committed, with their counts). */
    public static final int LEARNING = 20;

    /** Score added by each learning of a word. */
    private static final int LEARN_BONUS = 1000;

    /** Frequency of a user dictionary word (the highest of the shipped ones is 999). */
    private static final int USER_FREQUENCY = 1000;

    /** Longest reading that conversion looks up. */
    private static final int MAX_READING = 16;

    /** Conversion cost of a character that no dictionary knows. */
    private static final int UNKNOWN_COST = 1500;

    /**
     * Tags of the shipped dictionary files, by language id (0 Japanese, 1 English, 14 to 16 Chinese
     * of China, Taiwan and Hong Kong: a file per input method, whose readings do not overlap).
     */
    private static final String[] LANGUAGE_TAGS = {"ja", "en", null, null, null, null, null, null, null, null,
        null, null, null, null, "zh_pinyin zh_stroke", "zh_bopomofo zh_pinyin zh_cangjie zh_stroke",
        "zh_cangjie zh_stroke zh_jyutping"};

    /** Shipped dictionaries already read, by language id. */
    private static final HashMap<Integer, TreeMap<String, Map<String, Integer>>> SHIPPED = new HashMap<>();

    /** Open converters, by language id and data folder. */
    private static final HashMap<String, ConverterCore> OPEN = new HashMap<>();

    /** One candidate of the dictionaries: its reading, its word and its score. */
    public static final class Entry {
        /** The reading. */
        public final String reading;

        /** The word. */
        public final String word;

        /** Frequency plus learning (for the user and learning dictionaries: what they store). */
        public final int score;

        /** An entry. */
        public Entry(String reading, String word, int score) {
            this.reading = reading;
            this.word = word;
            this.score = score;
        }
    }

    /** Order of candidates: by score, then shorter reading, then word. */
    private static final java.util.Comparator<Entry> BEST_FIRST = (a, b) -> (a.score != b.score) ? b.score - a.score
        : (a.reading.length() != b.reading.length()) ? a.reading.length() - b.reading.length() : a.word.compareTo(b.word);

    /** The fuzzy pinyin pairs, bit 0x1 (z/zh) up to 0x800 (uan/uang): initials that swap at a syllable's start, finals at its end. */
    private static final String[][] FUZZY_PAIRS = {{"z", "zh"}, {"c", "ch"}, {"s", "sh"}, {"an", "ang"}, {"en", "eng"},
        {"in", "ing"}, {"l", "n"}, {"f", "h"}, {"r", "l"}, {"k", "g"}, {"ian", "iang"}, {"uan", "uang"}};

    /** The fuzzy pinyin pairs (bits of {@link #FUZZY_PAIRS}) that Chinese readings also match. */
    public int fuzzyPinyin;

    /** Language id. */
    private final int language;

    /** The shipped dictionary: reading to word to frequency. */
    private final TreeMap<String, Map<String, Integer>> shipped;

    /** The user dictionary (word to frequency) and the learning dictionary (word to count). */
    private final HashMap<Integer, TreeMap<String, Map<String, Integer>>> stored = new HashMap<>();

    /** Where the user and learning dictionaries are kept, by kind. */
    private final HashMap<Integer, SQLiteDatabase> dbs = new HashMap<>();

    /**
     * The converter of the language whose user and learning dictionaries are kept in the folder's
     * master dictionary folder (in memory only when the folder is null).
     */
    public static synchronized ConverterCore open(int language, String dirPath) {
        String key = language + ":" + dirPath;
        ConverterCore core = OPEN.get(key);
        if (null == core) {
            core = new ConverterCore(language, dirPath);
            OPEN.put(key, core);
        }
        return core;
    }

    /** Closes the files of every open converter: the next {@link #open} reads them afresh. */
    public static synchronized void closeAll() {
        for (ConverterCore core : OPEN.values()) {
            for (SQLiteDatabase db : core.dbs.values()) {
                db.close();
            }
        }
        OPEN.clear();
    }

    /** Reads the stored dictionaries of the language from their databases in the folder. */
    private ConverterCore(int language, String dirPath) {
        this.language = language;
        this.shipped = shipped(language);
        File folder = (null == dirPath) ? null : new File(dirPath, DictFiles.MASTER_FOLDER);
        if (null != folder) {
            folder.mkdirs();
        }
        for (int kind : new int[] {USER, LEARNING}) {
            String name = (USER == kind) ? DictFiles.extraDictFileNames[0] : DictFiles.dictFileNames[0];
            SQLiteDatabase db = (null == folder) ? SQLiteDatabase.create(null)
                : SQLiteDatabase.openOrCreateDatabase(new File(folder, name), null);
            dbs.put(kind, db);
            stored.put(kind, new TreeMap<String, Map<String, Integer>>());
            db.execSQL("CREATE TABLE IF NOT EXISTS words (kind INTEGER, language INTEGER, reading TEXT,"
                       + " word TEXT, value INTEGER, PRIMARY KEY (kind, language, reading, word))");
            Cursor c = db.rawQuery("SELECT kind, reading, word, value FROM words WHERE language = ?",
                                   new String[] {String.valueOf(language)});
            try {
                while (c.moveToNext()) {
                    put(stored.get(kind), c.getString(1), c.getString(2), c.getInt(3));
                }
            } finally {
                c.close();
            }
        }
    }

    /** The shipped dictionary of the language, read once; empty when none is shipped. */
    private static synchronized TreeMap<String, Map<String, Integer>> shipped(int language) {
        TreeMap<String, Map<String, Integer>> dic = SHIPPED.get(language);
        if (null != dic) {
            return dic;
        }
        dic = new TreeMap<>();
        String tags = (0 <= language && language < LANGUAGE_TAGS.length) ? LANGUAGE_TAGS[language] : null;
        for (String tag : (null == tags) ? new String[0] : tags.split(" ")) {
            InputStream in = ConverterCore.class.getResourceAsStream("dictionary_" + tag + ".tsv");
            if (null == in) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while (null != (line = reader.readLine())) {
                    String[] f = line.split("\t");
                    if (3 == f.length) {
                        put(dic, f[0], f[1], Integer.parseInt(f[2].trim()));
                        if ("zh_cangjie".equals(tag) && 2 < f[0].length()) {
                            // Quick cangjie: the first and the last radical of the full code.
                            put(dic, f[0].charAt(0) + f[0].substring(f[0].length() - 1), f[1], Integer.parseInt(f[2].trim()) - 1);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the dictionary of " + tag, e);
            }
        }
        SHIPPED.put(language, dic);
        return dic;
    }

    /** Puts a word under its reading. */
    private static void put(TreeMap<String, Map<String, Integer>> dic, String reading, String word, int value) {
        Map<String, Integer> words = dic.get(reading);
        if (null == words) {
            words = new HashMap<>();
            dic.put(reading, words);
        }
        words.put(word, value);
    }

    /** Candidates whose reading starts with the prefix, best first. */
    public synchronized List<Entry> predict(String prefix) {
        return search(prefix, Character.MAX_VALUE);
    }

    /** Candidates of exactly this reading, best first. */
    public synchronized List<Entry> lookup(String reading) {
        return search(reading, '\0');
    }

    /**
     * Candidates of the reading and of its fuzzy pinyin forms, best first: readings from each form
     * up to the form followed by end (MAX_VALUE: every reading it starts).
     */
    private List<Entry> search(String reading, char end) {
        reading = normalize(reading);
        List<String> forms = isChinese() ? fuzzyForms(reading) : Collections.singletonList(reading);
        ArrayList<Entry> list = new ArrayList<>();
        for (String form : forms) {
            list.addAll(collect(form, form + end));
        }
        if (1 < forms.size()) {
            Collections.sort(list, BEST_FIRST);
        }
        return list;
    }

    /**
     * The reading and the forms the enabled fuzzy pairs give: each pair swapped (z/zh, c/ch,
     * s/sh, l/n, f/h, r/l, k/g where a reading starts; an/ang, en/eng, in/ing, ian/iang,
     * uan/uang where it ends).
     */
    private List<String> fuzzyForms(String reading) {
        ArrayList<String> forms = new ArrayList<>();
        forms.add(reading);
        for (int i = 0; i < FUZZY_PAIRS.length; i++) {
            if (0 == (fuzzyPinyin & (1 << i))) {
                continue;
            }
            String a = FUZZY_PAIRS[i][0];
            String b = FUZZY_PAIRS[i][1];
            boolean initial = i < 3 || (6 <= i && i < 10);
            for (int k = forms.size() - 1; 0 <= k; k--) {
                String r = forms.get(k);
                String form = initial ? (r.startsWith(b) ? a + r.substring(b.length()) : r.startsWith(a) ? b + r.substring(a.length()) : null)
                    : (r.endsWith(b) ? r.substring(0, r.length() - b.length()) + a : r.endsWith(a) ? r.substring(0, r.length() - a.length()) + b : null);
                if (null != form && !forms.contains(form)) {
                    forms.add(form);
                }
            }
        }
        return forms;
    }

    /** Whether the language is Chinese (14 to 16), whose readings are syllables of one hanzi each. */
    public boolean isChinese() {
        return 14 <= language && language <= 16;
    }

    /**
     * The reading as the dictionaries hold it: letters in lower case but in Japanese (pinyin shows
     * capitals, a Latin word may be typed capitalised), pinyin without its syllable separator '.
     */
    private String normalize(String reading) {
        String lower = (0 != language) ? reading.toLowerCase(java.util.Locale.ROOT) : reading;
        return isChinese() ? lower.replace("'", "") : lower;
    }

    /**
     * Candidates with readings from `from` (inclusive) to `to` (exclusive) from all dictionaries,
     * scored by frequency plus learning, ordered by score, then shorter reading, then word.
     */
    private List<Entry> collect(String from, String to) {
        HashMap<String, int[]> scores = new HashMap<>();
        ArrayList<String[]> keys = new ArrayList<>();
        TreeMap<String, Map<String, Integer>> learned = stored.get(LEARNING);
        for (TreeMap<String, Map<String, Integer>> dic : Arrays.asList(shipped, stored.get(USER), learned)) {
            for (Map.Entry<String, Map<String, Integer>> r : dic.subMap(from, to).entrySet()) {
                for (Map.Entry<String, Integer> w : r.getValue().entrySet()) {
                    String key = r.getKey() + '\t' + w.getKey();
                    int[] score = scores.get(key);
                    if (null == score) {
                        score = new int[1];
                        scores.put(key, score);
                        keys.add(new String[] {r.getKey(), w.getKey()});
                    }
                    score[0] = (dic == learned) ? score[0] + LEARN_BONUS * w.getValue()
                        : Math.max(score[0], w.getValue());
                }
            }
        }
        ArrayList<Entry> list = new ArrayList<>();
        for (String[] k : keys) {
            list.add(new Entry(k[0], k[1], scores.get(k[0] + '\t' + k[1])[0]));
        }
        Collections.sort(list, BEST_FIRST);
        return list;
    }

    /**
     * Splits the reading into clauses: the fewest and most frequent known readings, with unknown
     * characters in between joined into one clause. Clauses start and end only where `cuts` is
     * true (cuts[i] for the boundary before character i; null allows every boundary). Returns the
     * end offset of each clause. Chinese clauses are syllables (readings of one hanzi) when asked.
     */
    public synchronized int[] segment(String reading, boolean[] cuts, boolean syllables) {
        int n = reading.length();
        int[] cost = new int[n + 1];
        int[] prev = new int[n + 1];
        boolean[] known = new boolean[n + 1];
        Arrays.fill(cost, Integer.MAX_VALUE);
        cost[0] = 0;
        for (int i = 0; i < n; i++) {
            if (Integer.MAX_VALUE == cost[i] || !allowed(cuts, i)) {
                continue;
            }
            int next = i + 1;
            while (!allowed(cuts, next)) {
                next++;
            }
            // An unknown stretch reaches the next boundary; a known reading may reach further.
            relax(cost, prev, known, i, next, UNKNOWN_COST * (next - i), false);
            // A pinyin syllable that begins with a vowel follows only a known one or the separator.
            boolean vowelAfterUnknown = isChinese() && 0 < i && !known[i] && '\'' != reading.charAt(i - 1)
                && 0 <= "aoe".indexOf(Character.toLowerCase(reading.charAt(i)));
            for (int j = next; j <= n && j - i <= MAX_READING && !vowelAfterUnknown; j++) {
                List<Entry> found = allowed(cuts, j) ? lookup(reading.substring(i, j)) : null;
                if (null != found && isChinese() && syllables) {
                    // A Chinese clause is one syllable: a reading of a single hanzi.
                    found.removeIf(e -> 1 != e.word.codePointCount(0, e.word.length()));
                }
                if (null != found && !found.isEmpty()) {
                    relax(cost, prev, known, i, j, 1000 - Math.min(found.get(0).score, 999), true);
                }
                // A pinyin syllable separator ends the clause it follows.
                if (isChinese() && '\'' == reading.charAt(j - 1)) {
                    break;
                }
            }
        }
        ArrayList<Integer> ends = new ArrayList<>();
        for (int j = n; j > 0; j = prev[j]) {
            // Neighbouring unknown stretches make one clause.
            if (!known[j] && !ends.isEmpty() && !known[ends.get(ends.size() - 1)]) {
                continue;
            }
            ends.add(j);
        }
        int[] result = new int[ends.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = ends.get(result.length - 1 - k);
        }
        return result;
    }

    /** Whether a clause may start or end before character i. */
    private static boolean allowed(boolean[] cuts, int i) {
        return null == cuts || i >= cuts.length || cuts[i];
    }

    /** Takes the step from i to j when it makes j cheaper to reach. */
    private static void relax(int[] cost, int[] prev, boolean[] known, int i, int j, int step, boolean isKnown) {
        if (cost[i] + step < cost[j]) {
            cost[j] = cost[i] + step;
            prev[j] = i;
            known[j] = isKnown;
        }
    }

    /** Learns that the word was committed for the reading: it ranks higher from now on. */
    public synchronized void learn(String reading, String word) {
        reading = normalize(reading);
        Map<String, Integer> words = stored.get(LEARNING).get(reading);
        Integer count = (null == words) ? null : words.get(word);
        store(LEARNING, reading, word, (null == count) ? 1 : count + 1);
    }

    /**
     * Adds a word to the user or learning dictionary. Returns 0, or -1 for an empty reading or
     * word, -2 when the word is already there, -3 for another kind of dictionary.
     */
    public synchronized int addWord(int kind, String reading, String word) {
        TreeMap<String, Map<String, Integer>> dic = stored.get(kind);
        if (null == dic) {
            return -3;
        }
        if (null == reading || reading.isEmpty() || null == word || word.isEmpty()) {
            return -1;
        }
        reading = normalize(reading);
        if (dic.containsKey(reading) && dic.get(reading).containsKey(word)) {
            return -2;
        }
        store(kind, reading, word, (USER == kind) ? USER_FREQUENCY : 1);
        return 0;
    }

    /** Deletes a word from the user or learning dictionary; false when it is not there. */
    public synchronized boolean deleteWord(int kind, String reading, String word) {
        reading = normalize(reading);
        TreeMap<String, Map<String, Integer>> dic = stored.get(kind);
        Map<String, Integer> words = (null == dic) ? null : dic.get(reading);
        if (null == words || null == words.remove(word)) {
            return false;
        }
        if (words.isEmpty()) {
            dic.remove(reading);
        }
        dbs.get(kind).execSQL("DELETE FROM words WHERE kind = ? AND language = ? AND reading = ? AND word = ?",
                   new Object[] {kind, language, reading, word});
        return true;
    }

    /** The words of the user or learning dictionary whose reading starts with the prefix, by reading. */
    public synchronized List<Entry> listWords(int kind, String prefix) {
        ArrayList<Entry> list = new ArrayList<>();
        TreeMap<String, Map<String, Integer>> dic = stored.get(kind);
        if (null != dic) {
            for (Map.Entry<String, Map<String, Integer>> r
                     : dic.subMap(prefix, prefix + Character.MAX_VALUE).entrySet()) {
                for (String word : new TreeMap<>(r.getValue()).keySet()) {
                    list.add(new Entry(r.getKey(), word, r.getValue().get(word)));
                }
            }
        }
        return list;
    }

    /** Empties the user or learning dictionary. */
    public synchronized void reset(int kind) {
        TreeMap<String, Map<String, Integer>> dic = stored.get(kind);
        if (null != dic) {
            dic.clear();
            dbs.get(kind).execSQL("DELETE FROM words WHERE kind = ? AND language = ?", new Object[] {kind, language});
        }
    }

    /** Keeps a word with its value in memory and in the database. */
    private void store(int kind, String reading, String word, int value) {
        put(stored.get(kind), reading, word, value);
        dbs.get(kind).execSQL("INSERT OR REPLACE INTO words (kind, language, reading, word, value) VALUES (?, ?, ?, ?, ?)",
                   new Object[] {kind, language, reading, word, value});
    }
}
