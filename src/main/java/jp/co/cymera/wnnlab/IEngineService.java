package jp.co.cymera.wnnlab;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The conversion engine as a binder interface for other apps (descriptor: this interface's class
 * name; transactions 1 to 43 in the order below). A client names itself with a code name, and
 * each code name gets an engine of its own. Candidate bundles hold the String arrays "candidate"
 * (words), "stroke" (readings) and, with annotation, "annotation".
 */
public interface IEngineService extends IInterface {
    /** Starts the service's engines in a language ("ja", "en"); the keyboard symbol and T9 flag are the client's. */
    void init(String lang, String keyboardSym, int enableT9) throws RemoteException;

    /** Predicts from a reading; the lengths bound the candidates' readings (0 = no bound). Returns the count. */
    int predict(String codeName, String reading, int minLength, int maxLength) throws RemoteException;

    /** Consecutive phrase-level conversion on or off. Returns 0. */
    int setEnableConsecutivePhraseLevelConversion(String codeName, boolean enable) throws RemoteException;

    /** Key-correction options. Returns 0. */
    int setCorrectionOptions(String codeName, int convertCase, String correctCandidate) throws RemoteException;

    /** The next candidates of the current list, at most count of them. */
    Bundle getNextCandidate(String codeName, int count) throws RemoteException;

    /** The next candidates with their annotations. */
    Bundle getNextCandidateWithAnnotation(String codeName, int count) throws RemoteException;

    /** The next candidates with their annotations, of at most the given size. */
    Bundle getNextCandidateWithAnnotation2(String codeName, int count, int size) throws RemoteException;

    /** Learns the candidate with this id of the current list. */
    boolean learnCandidate(String codeName, int id) throws RemoteException;

    /** Converts a reading into clauses (the first one fixed to firstLength characters if non-zero): their first words and readings. */
    Bundle convert(String codeName, String reading, int firstLength) throws RemoteException;

    /** Converts a reading, with annotations. */
    Bundle convertWithAnnotation(String codeName, String reading, int firstLength) throws RemoteException;

    /** Converts a reading, with annotations, for a number of requested candidates. */
    Bundle convertWithAnnotation2(String codeName, String reading, int firstLength, int request) throws RemoteException;

    /** Adds a word to the user dictionary. Returns 0, or a negative error. */
    int addWord(String codeName, String reading, String word) throws RemoteException;

    /** Adds a word with its part of speech, frequency and permission. Returns 0, or a negative error. */
    int addWordDetail(String codeName, String reading, String word, int hinsi, int freq, int permission)
        throws RemoteException;

    /** Lists the user dictionary words whose reading starts with the given one. Returns their count. */
    int searchWords(String codeName, String reading) throws RemoteException;

    /** Lists user dictionary words by reading and part of speech. Returns their count. */
    int searchWordsDetail(String codeName, String reading, int hinsi, int hinsiMask) throws RemoteException;

    /** Deletes a word from the user dictionary. */
    boolean deleteWord(String codeName, String reading, String word) throws RemoteException;

    /** Writes the dictionaries out to a path. */
    boolean writeoutDictionary(String path) throws RemoteException;

    /** Initialises (empties) the dictionary at a path. */
    boolean initializeDictionary(String path) throws RemoteException;

    /** Sets the path of the user dictionary. */
    void setUserDictionary(String path) throws RemoteException;

    /** Sets the path of the learning dictionary. */
    void setLearnDictionary(String path) throws RemoteException;

    /** Sets the path of the main dictionary. */
    void setNormalDictionary(String path) throws RemoteException;

    /** Learns a candidate without saving the learning. */
    boolean learnCandidateNoStore(String codeName, int id) throws RemoteException;

    /** Learns a candidate without connecting it to the previous one. */
    boolean learnCandidateNoConnect(String codeName, int id) throws RemoteException;

    /** Learns a word for a reading. */
    boolean learnWord(String codeName, String reading, String word) throws RemoteException;

    /** Learns a word without saving the learning. */
    boolean learnWordNoStore(String codeName, String reading, String word) throws RemoteException;

    /** Learns a word without connecting it to the previous one. */
    boolean learnWordNoConnect(String codeName, String reading, String word) throws RemoteException;

    /** Configures a dictionary of the client's engine. */
    boolean setDictionary(String codeName, String dictionary, int dicType, int size, boolean immediate,
                          boolean permitRedundancy, boolean writeLock, boolean saveLearning,
                          boolean reverseLookup, boolean learnStroke) throws RemoteException;

    /** Configures a dictionary with decorated pictures. */
    boolean setDictionaryDecoratedPict(String codeName, String dictionary, int dicType, int size,
                                       boolean immediate, boolean permitRedundancy, boolean writeLock,
                                       boolean pict, boolean reverseLookup, boolean decoLearn,
                                       boolean addLearn) throws RemoteException;

    /** Configures a dictionary kept at a path. */
    boolean setDictionaryWithPath(String codeName, String dictionary, int dicType, int size, boolean immediate,
                                  boolean permitRedundancy, boolean writeLock, boolean saveLearning,
                                  boolean reverseLookup, boolean learnStroke, String path) throws RemoteException;

    /** Configures a dictionary with decorated pictures kept at a path. */
    boolean setDictionaryDecoratedPictWithPath(String codeName, String dictionary, int dicType, int size,
                                               boolean immediate, boolean permitRedundancy, boolean writeLock,
                                               boolean pict, boolean reverseLookup, boolean decoLearn,
                                               boolean addLearn, String path) throws RemoteException;

    /** Undoes the last learning. */
    boolean undo(String codeName) throws RemoteException;

    /** Whether a pseudo-candidate dictionary is selected. */
    boolean isGijiDic(String codeName, int selectType) throws RemoteException;

    /** Sets the pseudo-candidate filter. */
    boolean setGijiFilter(String codeName, int[] symbol) throws RemoteException;

    /** Starts a new input: forgets the previous context. */
    void startInput(String codeName) throws RemoteException;

    /** The engine's status. */
    int getStatus(String codeName) throws RemoteException;

    /** The type of the dictionary in use. */
    int getDictionaryType(String codeName) throws RemoteException;

    /** The last error code. */
    int getErrorCode(String codeName) throws RemoteException;

    /** Ends the client's engine. */
    void disconnect(String codeName) throws RemoteException;

    /** Whether the client's engine is running. */
    boolean isAlive(String codeName) throws RemoteException;

    /** Sets a flexible search definition. Returns 0. */
    int setFlexibleSearchDefine(String codeName, String txt) throws RemoteException;

    /** Sets the fuzzy pinyin pairs. Returns 0. */
    int setFuzzyPinyinState(String codeName, int fuzzyState) throws RemoteException;

    /** How many reading characters the candidate with this id consumes. */
    int getLengthInputCharacters(String codeName, int id) throws RemoteException;

    /** Where the clauses after the first start, within the first length characters: int array "position". */
    Bundle getSeparatePos(String codeName, int length) throws RemoteException;
}
