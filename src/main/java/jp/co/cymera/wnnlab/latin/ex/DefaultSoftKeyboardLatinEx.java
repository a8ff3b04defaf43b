/*
 * Latin keyboard variant for a fixed set of languages. Two static tables keyed by locale tag give
 * each language a mode id and a mode icon, and the icon falls back to the half-width alphabet
 * icon. A bit mask built once from the supported modes is reported as the mode mask. getModeId
 * takes the parent's id first and uses the language table only when that id is 0. Caps
 * availability is passed to the parent for four scripts and otherwise depends on capsEnabled and
 * the key mode.
 */
package jp.co.cymera.wnnlab.latin.ex;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

import util.IntKeyMap;

import ime.latin.LatinKeyboard;

import annotation.ImeMethodTag;

/**
 * 標準英字入力用クラス
 * 
 *
 */
@SuppressWarnings("javadoc")
public class DefaultSoftKeyboardLatinEx extends LatinKeyboard {
    /**
     * Keys are LanguageManager locale tags and values are the ids that getModeCondition returns. A
     * language missing here yields 0.
     */
    public static final IntKeyMap languageModeMap;
    static {
        languageModeMap = new IntKeyMap();
        languageModeMap.put(LanguageManager.RUSSIAN.toLanguageTag(), 11); // ru
        languageModeMap.put(LanguageManager.BULGARIAN.toLanguageTag(), 13); // bg
        languageModeMap.put(LanguageManager.GREEK.toLanguageTag(), 14); // el
        languageModeMap.put(LanguageManager.ARABIC.toLanguageTag(), 15); // ar
        languageModeMap.put(LanguageManager.HEBREW.toLanguageTag(), 16); // iw
        languageModeMap.put(LanguageManager.THAI.toLanguageTag(), 17); // th
        languageModeMap.put(LanguageManager.UKRAINIAN.toLanguageTag(), 20); // uk
        languageModeMap.put(LanguageManager.HINDI.toLanguageTag(), 21); // hi
        languageModeMap.put(LanguageManager.FARSI.toLanguageTag(), 22); // fa
    }

    /**
     * Languages missing here fall back to the half-width alphabet icon in getModeIconResId.
     */
    public static final IntKeyMap languageIconMap;
    static {
        languageIconMap = new IntKeyMap();
        languageIconMap.put(LanguageManager.RUSSIAN.toLanguageTag(),
                R.drawable.immodeic_original_russian); // ru
        languageIconMap.put(LanguageManager.BULGARIAN.toLanguageTag(),
                R.drawable.immodeic_original_bulgarian); // bg
        languageIconMap.put(LanguageManager.GREEK.toLanguageTag(),
                R.drawable.immodeic_original_greek); // el
        languageIconMap.put(LanguageManager.ARABIC.toLanguageTag(),
                R.drawable.immodeic_original_arabic); // ar
        languageIconMap.put(LanguageManager.HEBREW.toLanguageTag(),
                R.drawable.immodeic_original_hebrew); // iw
        languageIconMap.put(LanguageManager.THAI.toLanguageTag(),
                R.drawable.immodeic_original_thai); // th
        languageIconMap.put(LanguageManager.UKRAINIAN.toLanguageTag(),
                R.drawable.immodeic_original_ukrainian); // uk
        languageIconMap.put(LanguageManager.HINDI.toLanguageTag(),
                R.drawable.immodeic_original_hindi); // hi
        languageIconMap.put(LanguageManager.FARSI.toLanguageTag(),
                R.drawable.immodeic_original_farsi); // fa
    }

    /**
     * Available input modes for software keyboard in this language.
     */
    public static final int[] supportedModes = {
        3,
        0,
        1,
        2,
        8
    };

    /**
     * Returned by both getMainModes and getSubModes, while getSupportedModes returns the
     * full list.
     */
    public static final int[] reducedModes = {
        3,
        0,
        1};

    /**
     * One bit for each supported mode except 2. For modes 3, 0, 1 and 8 this gives 8 + 1 + 2 + 256
     * = 267.
     */
    public static final int modeMask2;
    static {
        int mask2 = 0;
        for (int i = 0; i < supportedModes.length; i++) {
            if (supportedModes[i] != 2) {
                mask2 |= 1 << supportedModes[i];
            }
        }
        modeMask2 = mask2;
    }

    /** {@inheritDoc} */
    public DefaultSoftKeyboardLatinEx(int languageId, IWnnIME ime) {
        // Passes straight to LatinKeyboard and adds no state of its own.
        super(languageId, ime);
    }

    @ImeMethodTag
    public static int getModeCondition(int languageCode, int keyboardType){
        // Only keyboardType 3 consults the map. For example, Russian with type 3 gives 11, while
        // any other type, or a language not in the map, gives 0.
        if (keyboardType == 3) {
            String localeTag = LanguageManager.getLocale(languageCode).toLanguageTag();
            if (languageModeMap.containsKey(localeTag)) {
                    return (Integer) languageModeMap.get(localeTag);
            }
        }
        return 0;
    }

    @Override
    public final int getModeId() {
        // A nonzero id from the parent wins, so the language map is only a fallback for 0.
        int ret = super.getModeId();
        if(ret != 0){
             return ret;
        }
        // keyMode is passed as keyboardType, so the map applies only while keyMode is 3.
        return getModeCondition(languageId, keyMode);
    }

    @Override
    public final int[] getMainModes() {
        // Returns the same shared array as getSubModes, which has only three of the five supported
        // modes.
        return reducedModes;
    }

    @Override
    public final int[] getSubModes() {
        return reducedModes;
    }

    @Override
    public final int getModeIconResId() {
        // Same locale-tag lookup as getModeCondition, but it does not depend on keyMode.
        String localeTag = LanguageManager.getLocale(languageId).toLanguageTag();
        if (languageIconMap.containsKey(localeTag)) {
                return (Integer) languageIconMap.get(localeTag);
        }
        return R.drawable.immodeic_half_alphabet;
    }

    @Override
    public final int getModeMask() {
        // Mode 2 is left out of this mask even though getSupportedModes lists it.
        return modeMask2;
    }

    @Override
    public final boolean isCapsAvailable(){
        boolean ret = false;
        String localeTag = LanguageManager.getLocale(languageId).toLanguageTag();
        // Thai, Arabic, Hebrew and Hindi leave the decision to the parent. Every other language
        // needs capsEnabled and keyMode 3 or 0, the same modes that isAlphabetMode accepts.
        if (LanguageManager.THAI.toLanguageTag().equals(localeTag)
                    || LanguageManager.ARABIC.toLanguageTag().equals(localeTag)
                    || LanguageManager.HEBREW.toLanguageTag().equals(localeTag)
                    || LanguageManager.HINDI.toLanguageTag().equals(localeTag)) {
            ret = super.isCapsAvailable();
        }else{
            if(capsEnabled){
                if(keyMode == 3 || keyMode == 0){
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public final boolean isAlphabetMode(){
        // Only key modes 3 and 0 count as alphabet modes.
        if(keyMode == 3 ||
                keyMode == 0){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int[] getSupportedModes() {
        // Returns the shared static array, not a copy, so a write to it affects every instance.
        // modeMask2 has already been computed from it when the class loaded.
        return supportedModes;
    }
}
