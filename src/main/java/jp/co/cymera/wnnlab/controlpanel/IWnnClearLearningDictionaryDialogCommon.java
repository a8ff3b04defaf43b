package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;

import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/** The clearing of the learning dictionaries, shared by the settings screen and the keyboard's setting panel. */
public class IWnnClearLearningDictionaryDialogCommon {
    /** The one instance. */
    private static IWnnClearLearningDictionaryDialogCommon instance;

    /** The dictionary type of the learning dictionary (iWnnEngine.setDictionary). */
    public static final int LEARNING_DICTIONARY = 20;

    /** The languages with a learning dictionary: Japanese and English. */
    public static final int[] LANGUAGES = {0, 1};

    /** The one instance. */
    public static synchronized IWnnClearLearningDictionaryDialogCommon getInstance() {
        if (instance == null) {
            instance = new IWnnClearLearningDictionaryDialogCommon();
        }
        return instance;
    }

    /**
     * OK of the clear dialog: the learning dictionary of each language is emptied (through an
     * engine of its own, so that the keyboard's engine keeps its language).
     */
    public void okBtnAction(Context context) {
        iWnnEngine engine = new iWnnEngine();
        engine.setFilesDirPath(context.getFilesDir().getPath());
        for (int language : LANGUAGES) {
            engine.setDictionary(language, LEARNING_DICTIONARY, 0);
            engine.resetDictionary();
        }
    }
}
