/*
 * Empties the learning dictionary of every language through a fresh engine pointed at the app's
 * files directory. A lazily created, synchronized singleton serves both callers.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;

import java.util.Locale;

import jp.co.cymera.wnnlab.iwnn.ConverterCore;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

/** The clearing of the learning dictionaries, shared by the settings screen and the keyboard's setting panel. */
public class IWnnClearLearningDictionaryDialogCommon {
    /** The one instance. */
    private static IWnnClearLearningDictionaryDialogCommon instance;

    /** The one instance. */
    public static synchronized IWnnClearLearningDictionaryDialogCommon getInstance() {
        // Creation happens under the class lock, so concurrent first calls still share one
        // instance.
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
        for (int language = 0; language < LanguageManager.LANGUAGE_ID_COUNT; language++) {
            // Language ids whose locale is Locale.ROOT are skipped, so only languages with a real
            // locale have a dictionary reset.
            if (!Locale.ROOT.equals(LanguageManager.getLocale(language))) {
                // The learning dictionary of the language must be selected before resetDictionary,
                // which acts on the engine's current dictionary.
                engine.setDictionary(language, ConverterCore.LEARNING, 0);
                engine.resetDictionary();
            }
        }
    }
}
