/*
 * Maps language ids to locales and back through one fixed table indexed by id, whose null slots
 * mark ids that name no language. getLocale is a plain lookup with Locale.ROOT as the fallback.
 * getLanguageId handles Chinese by region and script first and then matches other languages on the
 * language code alone. currentLanguage is a static field holding the language in use, shared by
 * everything that reads this class.
 */
package jp.co.cymera.wnnlab.standardcommon;

import java.util.Locale;

/**
 * The input languages by their language id, the number that the input delegates, the engine and
 * the keyboards use for a language: 0 Japanese, 1 English, 4 Korean, 14 Chinese (simplified, PRC),
 * 15 Chinese (traditional, Taiwan), 16 Chinese (Hong Kong), 17 to 25 the own-script languages of
 * the Latin Ex keyboard (Russian, Bulgarian, Greek, Arabic, Hebrew, Thai, Ukrainian, Hindi,
 * Farsi). The other ids name no language.
 */
public final class LanguageManager {
    /** Chinese as written in the PRC (simplified characters), language 14. */
    public static final Locale LOCALE_ZH_CN = Locale.SIMPLIFIED_CHINESE;

    /** Chinese as written in Taiwan (traditional characters, zhuyin), language 15. */
    public static final Locale LOCALE_ZH_TW = Locale.TRADITIONAL_CHINESE;

    /** Chinese as written in Hong Kong (cangjie, stroke and jyutping input), language 16. */
    public static final Locale LOCALE_ZH_HK = new Locale("zh", "HK");

    /** Russian, language 17. */
    public static final Locale RUSSIAN = Locale.forLanguageTag("ru");

    /** Bulgarian, language 18. */
    public static final Locale BULGARIAN = Locale.forLanguageTag("bg");

    /** Greek, language 19. */
    public static final Locale GREEK = Locale.forLanguageTag("el");

    /** Arabic, language 20. */
    public static final Locale ARABIC = Locale.forLanguageTag("ar");

    /** Hebrew, language 21. */
    public static final Locale HEBREW = Locale.forLanguageTag("he");

    /** Thai, language 22. */
    public static final Locale THAI = Locale.forLanguageTag("th");

    /** Ukrainian, language 23. */
    public static final Locale UKRAINIAN = Locale.forLanguageTag("uk");

    /** Hindi, language 24. */
    public static final Locale HINDI = Locale.forLanguageTag("hi");

    /** Farsi, language 25. */
    public static final Locale FARSI = Locale.forLanguageTag("fa");

    /**
     * The language whose own-script mode (key mode 3) the Latin delegate reports as its primary
     * language mode: Thai.
     */
    public static final Locale PRIMARY_LOCALE = THAI;

    /**
     * The language that the Latin delegate types in the alphabet mode (key mode 0) with a language
     * helper, and reports as its secondary language mode: Hindi.
     */
    public static final Locale SECONDARY_LOCALE = HINDI;

    /**
     * The language whose own-script mode (key mode 3) types its own digits, reported by the Latin
     * delegate as its numeric language mode: Farsi.
     */
    public static final Locale NUMERIC_LOCALE = FARSI;

    /** The locale of each language id; null where an id names no language. */
    private static final Locale[] LOCALES = {
        Locale.JAPANESE, Locale.US, null, null, Locale.KOREAN, null, null, null, null, null,
        null, null, null, null, LOCALE_ZH_CN, LOCALE_ZH_TW, LOCALE_ZH_HK, RUSSIAN, BULGARIAN, GREEK,
        ARABIC, HEBREW, THAI, UKRAINIAN, HINDI, FARSI
    };

    /** The number of language ids: they run from 0 to one below it. */
    public static final int LANGUAGE_ID_COUNT = LOCALES.length;

    /**
     * The locale of the language the keyboard types in now. The input method sets it when it
     * applies a language; null until then.
     */
    public static Locale currentLanguage;

    /** Not instantiated. */
    private LanguageManager() {
    }

    /** The locale of a language id; Locale.ROOT (tag "und") for an id that names no language. */
    public static Locale getLocale(int languageId) {
        // The bounds check turns an out-of-range id such as -1 or 26 into Locale.ROOT instead of
        // an exception.
        if (0 <= languageId && languageId < LOCALES.length && null != LOCALES[languageId]) {
            return LOCALES[languageId];
        }
        return Locale.ROOT;
    }

    /**
     * The language id of a locale, or -1 for none. A language matches whatever its region, except
     * Chinese: Hong Kong and Macau give 16, Taiwan or the traditional script 15, any other 14.
     */
    public static int getLanguageId(Locale locale) {
        if (null == locale) {
            return -1;
        }
        String language = locale.getLanguage();
        // Chinese is handled before the table loop, because all three Chinese locales share the
        // code "zh" and the loop would always return the first of them, 14.
        if (LOCALE_ZH_CN.getLanguage().equals(language)) {
            String country = locale.getCountry();
            // Macau has no slot of its own and shares 16 with Hong Kong.
            if ("HK".equals(country) || "MO".equals(country)) {
                return 16;
            }
            // The region is checked first, so zh-Hant with no region gives 15, while zh-Hant-HK
            // still gives 16.
            if ("TW".equals(country) || "Hant".equals(locale.getScript())) {
                return 15;
            }
            return 14;
        }
        // Other languages ignore region and script, so en-GB matches Locale.US and gives 1; the
        // first matching slot wins.
        for (int id = 0; id < LOCALES.length; id++) {
            if (null != LOCALES[id] && LOCALES[id].getLanguage().equals(language)) {
                return id;
            }
        }
        // A language not in the table, such as French, gives -1.
        return -1;
    }
}
