package jp.co.cymera.wnnlab.iwnn;

import java.util.ArrayList;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.WnnWord;

import annotation.ImeMethodTag;

public class IWnnUserDictionaryToolsEngineInterface {

    public int engineHandle;
    public int contextId;
    public String dirPath;
    /**
     * Shared by all instances. prepareEngine calls setFilesDirPath only when this instance's
     * dirPath differs from the path last stored here, so switching between instances with the same
     * path does not reload.
     */
    public static String lastDirPath = "";

    /**
     * Static, so each getEngineInterface call overwrites it for every existing instance. Stays -1
     * until the first call.
     */
    public static int engineType = -1;

    /**
     * InterFace
     * 
     * @param engineType Dictionary type
     * @param contextId Context Id
     * @return IWnnUserDictionaryToolsEngineInterface Instance
     */
    @ImeMethodTag
    public static IWnnUserDictionaryToolsEngineInterface getEngineInterface(int engineType, int contextId){
        IWnnUserDictionaryToolsEngineInterface engine = new IWnnUserDictionaryToolsEngineInterface();
        engine.dirPath = null;
        IWnnUserDictionaryToolsEngineInterface.engineType = engineType;
        engine.contextId = contextId;
        // Type 99 reuses the handle of type 0. Elsewhere it is told apart only by passing 20
        // instead of 10 to setDictionary and saveDictionary.
        if (engineType == 99) {
            engine.engineHandle = iWnnEngine.getDictionaryLanguage(0);
        } else {
            engine.engineHandle = iWnnEngine.getDictionaryLanguage(engineType);
        }
        return engine;
    }

    /**
     * 単語追加処理
     * 
     * @param word 
     * @return 追加結果 (0...成功)
     */
    public final int addWord(WnnWord word) {
        int engHandle = engineHandle;
        iWnnEngine eng = prepareEngine();
        // The dictionary is saved only when addWord returns 0; any other result leaves the file as
        // it was.
        int retval = eng.addWord(word);
        if (retval == 0) {
            if (IWnnUserDictionaryToolsEngineInterface.engineType == 99) {
                eng.saveDictionary(engHandle, 20);
            } else {
                eng.saveDictionary(engHandle, 10);
            }
        }

        return retval;
    }

    /**
     * Prepare the shared engine for accessing the user dictionary.
     * 
     * @return iWnnEngine instance
     */
    public final iWnnEngine prepareEngine() {
        int contextId = this.contextId;

        int engineHandle = this.engineHandle;
        iWnnEngine engine = iWnnEngine.instance;

        // The files directory is set here only while no IME instance is running.
        if (IWnnIME.instance == null) {
            /* Set dictionaries */
            if (!lastDirPath.equals(this.dirPath)) {
                engine.setFilesDirPath(this.dirPath);
                lastDirPath = this.dirPath;
            }
        }

        engine.setKeyboardMode(false);
        engine.setKeyboardLandscapeMode(false);

        if (IWnnUserDictionaryToolsEngineInterface.engineType == 99) {
            engine.setDictionary(engineHandle, 20, contextId);
        } else {
            engine.setDictionary(engineHandle, 10, contextId);
        }

        // Handles 14 and 16 also need selectDictionary(0) after setDictionary.
        if (14 == engineHandle
                || 16 == engineHandle) {
            engine.selectDictionary(0);
        }
        return engine;
    }

    /**
     * Reinput Words into the List.
     * 
     * @return List of registered words
     */
    public final ArrayList<WnnWord> loadAllWords() {

        // Search for dictionaries to be used.
        iWnnEngine eng = prepareEngine();

        eng.searchWords("");

        ArrayList<WnnWord> wordlst = new ArrayList<WnnWord>();
        WnnWord writeToDictionaryWord;

        // At most 500 words are returned; the loop stops earlier at the first null candidate.
        for (int i = 0; i < 500; i++) {
            writeToDictionaryWord = eng.getNextCandidate();
            if (writeToDictionaryWord == null) {
                break;
            }
            wordlst.add(writeToDictionaryWord);
        }

        return wordlst;

    }

    /**
     * Delete words in the dictionary.
     * 
     * @param deletedWord Deleted words
     * @return <code>true</code>...Deleted successfully<br><code>false</code>...Failed to delete
     */
    @ImeMethodTag
    public boolean deleteWord(WnnWord deletedWord) {
        int engHandle = engineHandle;
        // The returned list is discarded. The call is kept for the search it runs on the engine
        // before the delete.
        loadAllWords();
        iWnnEngine eng = prepareEngine();
        boolean ret = eng.deleteWord(deletedWord);
        // Saved only when the delete reports success.
        if (ret) {
            if (IWnnUserDictionaryToolsEngineInterface.engineType == 99) {
                eng.saveDictionary(engHandle, 20);
            } else {
                eng.saveDictionary(engHandle, 10);
            }
        }

        return ret;
    }

    /**
     * Reset the user dictionary.
     */
    @ImeMethodTag
    public void resetDictionary() {
        //reset dictionary
        iWnnEngine engine = iWnnEngine.instance;
        // Unlike prepareEngine, this sets the path every time without comparing or updating
        // lastDirPath.
        if (IWnnIME.instance == null) {
            engine.setFilesDirPath(this.dirPath);
        }
        // Selects the user (10) or learning (20) dictionary as the other calls do, then empties it.
        engine.setDictionary(engineHandle, (engineType == 99) ? 20 : 10, contextId);
        engine.resetDictionary();
    }

    /**
     * Set the storage destination of the dictionary file.
     * 
     * @param dirPath Directory name
     */
    @ImeMethodTag
    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }
}
