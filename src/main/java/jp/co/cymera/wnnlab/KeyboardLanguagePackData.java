/*
 * Keeps one shared list of offered language ids, and answers lookups against it: index lookups,
 * the input method subtype list and each language's keyboard category. The list is built by init,
 * and most synchronized methods call init themselves while the list is still empty. The built-in
 * ids come first, then the language of every installed app whose package starts with PACK_PREFIX.
 * The user's choice lives in default preferences: a flag to follow the system locales, otherwise a
 * saved set of language tags. applyLanguages compares the active set with the last one applied,
 * and onLanguagePackInstalled rescans and pushes the enabled subtypes to the running IWnnIME and
 * the open language screen.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodSubtype;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import jp.co.cymera.wnnlab.controlpanel.languages.SelectLanguagesViewModel;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

/**
 * The input languages the keyboard offers, as input method subtypes keyed by their language tag
 * (see {@link WnnUtility#getSubtypeKey}), and the user's choice among them: either the languages
 * of the system locales, or a saved set. Both are kept in the default preferences. The languages
 * offered are those the app ships with, then those of the installed language packs: other apps
 * whose package is {@link #PACK_PREFIX} and a language tag (such as "...languagepack.ru").
 */
public class KeyboardLanguagePackData {
    /** Preference key: whether the enabled languages follow the system locales. */
    private static final String KEY_USE_SYSTEM_LOCALES = "pref_key_use_system_locales";

    /** Preference key: the saved set of enabled language keys. */
    private static final String KEY_ENABLE_LANGUAGES = "pref_key_enable_languages";

    /** Language ids of the languages the app ships with, in the order they are offered. */
    private static final int[] BUILT_IN_LANGUAGES = {0, 1, 14, 15, 16, 4};

    /** Package name of a language pack app, before its language tag. */
    public static final String PACK_PREFIX = "jp.co.cymera.wnnext.languagepack.";

    /** The languages of the Latin Ex keyboard, which have a keyboard of their own script. */
    private static final Locale[] OWN_SCRIPT_LANGUAGES = {
        LanguageManager.RUSSIAN, LanguageManager.BULGARIAN, LanguageManager.GREEK,
        LanguageManager.ARABIC, LanguageManager.HEBREW, LanguageManager.THAI,
        LanguageManager.UKRAINIAN, LanguageManager.HINDI, LanguageManager.FARSI
    };

    /** The one instance. */
    private static final KeyboardLanguagePackData instance = new KeyboardLanguagePackData();

    /** Language ids of the languages offered, in order; filled by {@link #init}. */
    private final ArrayList<Integer> languages = new ArrayList<>();

    /** Language id loaded by {@link #loadLanguage}, or -1. */
    private int loadedLanguage = -1;

    /** The enabled language keys as last applied; null before the first apply. */
    private HashSet<String> appliedLanguages;

    /** The model of the open language screen, or null. */
    private SelectLanguagesViewModel selectLanguagesViewModel;

    /** Only {@link #getInstance()} makes one. */
    private KeyboardLanguagePackData() {
    }

    /** The one instance. */
    public static KeyboardLanguagePackData getInstance() {
        return instance;
    }

    /** Gathers the languages offered: those the app ships with, then those of the installed packs. */
    public synchronized void init(Context context) {
        // Clearing first lets a later call, after a pack is installed, rebuild the list without
        // duplicates; the built-in ids always lead, in their fixed order.
        languages.clear();
        for (int id : BUILT_IN_LANGUAGES) {
            languages.add(id);
        }
        // Flag 0 asks for the plain list of apps. A package named PACK_PREFIX + "ru" contributes
        // the language of Locale.forLanguageTag("ru"), since only the part after the prefix is
        // parsed.
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (app.packageName.startsWith(PACK_PREFIX)) {
                int id = LanguageManager.getLanguageId(Locale.forLanguageTag(app.packageName.substring(PACK_PREFIX.length())));
                // A negative id means LanguageManager knows no such language, so that pack is
                // skipped; contains() keeps a pack for a built-in language, or a second pack for
                // the same language, from adding it twice.
                if (0 <= id && !languages.contains(id)) {
                    languages.add(id);
                }
            }
        }
    }

    /**
     * A language pack was installed: the languages offered are gathered again, the running input
     * method gets the enabled ones, and the open language screen is told (it closes).
     */
    public void onLanguagePackInstalled(Context context) {
        // The list is rebuilt before the subtypes are fetched, so the new pack's language is
        // already among them.
        init(context);
        if (null != IWnnIME.instance) {
            IWnnIME.instance.updateEnabledSubtypes(getSubtypes(context, true));
        }
        // The field is read once into a local, so the null check and the call below see the same
        // model even if setSelectLanguagesViewModel runs in between.
        SelectLanguagesViewModel viewModel = selectLanguagesViewModel;
        if (null != viewModel) {
            ((MutableLiveData) viewModel.getLanguagePackInstallationStatusHandleLiveData()).postValue(languages.size());
        }
    }

    /** The place of a language id among the languages offered, or -1. */
    public synchronized int getLanguageIndex(Context context, int languageId) {
        // Once init has run, the built-in ids keep the list non-empty, so an empty list only means
        // init has not run yet.
        if (languages.isEmpty()) {
            init(context);
        }
        // indexOf gives -1 for an id that is not offered.
        return languages.indexOf(languageId);
    }

    /**
     * Loads the language at a place of the offered list as the one to build keyboards for. A place
     * out of the list does nothing.
     */
    public synchronized void loadLanguage(Context context, int index) {
        if (languages.isEmpty()) {
            init(context);
        }
        // An index out of range leaves loadedLanguage as it was, either the previous language or
        // -1.
        if (0 <= index && index < languages.size()) {
            loadedLanguage = languages.get(index);
        }
    }

    /**
     * The keyboard category of the current language (the input method's, else the loaded one,
     * else the selected one): 0 Japanese, 1 Latin alphabet, 2 Chinese, 3 Korean, 4 a language with
     * its own script on the Latin Ex keyboard.
     */
    public int getLangCategory(Context context) {
        int languageId;
        // The input method's current language wins; loadLanguage's id is used only when there is
        // none, and WnnUtility's id from the context only when neither is set.
        if (null != LanguageManager.currentLanguage) {
            languageId = LanguageManager.getLanguageId(LanguageManager.currentLanguage);
        } else if (0 <= loadedLanguage) {
            languageId = loadedLanguage;
        } else {
            languageId = WnnUtility.getLanguageId(context);
        }
        return getCategory(languageId);
    }

    /** The subtypes of the languages offered, in order; with enabledOnly, of the enabled ones only. */
    public synchronized ArrayList<InputMethodSubtype> getSubtypes(Context context, boolean enabledOnly) {
        if (languages.isEmpty()) {
            init(context);
        }
        // A null set means "no filter". The enabled set holds language tags, which are matched
        // against each offered locale's tag.
        HashSet<String> enabled = enabledOnly ? getActiveLanguages(context) : null;
        ArrayList<InputMethodSubtype> subtypes = new ArrayList<>();
        for (int id : languages) {
            Locale locale = LanguageManager.getLocale(id);
            if (null == enabled || enabled.contains(locale.toLanguageTag())) {
                // Only languages of category 1 get ASCII-capable subtypes; categories 0, 2, 3 and
                // 4 do not.
                subtypes.add(createSubtype(locale, 1 == getCategory(id)));
            }
        }
        return subtypes;
    }

    /** The name of a subtype's language, in the language of the system. */
    public static String getSubtypeName(Context context, InputMethodSubtype subtype) {
        // The first system locale is the display language. The subtype key is parsed back into a
        // Locale so its name comes out in that language, for example key "ru" shown on an English
        // system reads "Russian".
        Locale display = WnnUtility.getLocaleList(context).get(0);
        return Locale.forLanguageTag(WnnUtility.getSubtypeKey(subtype)).getDisplayName(display);
    }

    /** Whether the enabled languages follow the system locales (the default). */
    public static boolean isUseSystemLocales(Context context) {
        // With nothing saved the default is true, so a fresh install follows the system locales.
        return prefs(context).getBoolean(KEY_USE_SYSTEM_LOCALES, true);
    }

    /** Saves whether the enabled languages follow the system locales. */
    public void setUseSystemLocales(Context context, boolean use) {
        prefs(context).edit().putBoolean(KEY_USE_SYSTEM_LOCALES, use).apply();
    }

    /** Whether a set of enabled languages has been saved. */
    public static boolean hasEnabledLanguages(Context context) {
        // This tells an explicitly saved set, even an empty one, apart from no saved set;
        // getEnabledLanguages falls back to the system-locale set only in the second case.
        return prefs(context).contains(KEY_ENABLE_LANGUAGES);
    }

    /** A copy of the saved set of enabled language keys; the system-locale ones while none is saved. */
    public static HashSet<String> getEnabledLanguages(Context context) {
        Set<String> saved = prefs(context).getStringSet(KEY_ENABLE_LANGUAGES, null);
        if (null == saved) {
            return getInstance().getSystemLocaleLanguages(context);
        }
        // A copy is returned because the set SharedPreferences hands out must not be modified by
        // callers.
        return new HashSet<>(saved);
    }

    /** Saves the set of enabled language keys. */
    public static void saveEnabledLanguages(Context context, Set<String> languageKeys) {
        // A fresh copy is stored, so later changes to the caller's set cannot reach the stored
        // value.
        prefs(context).edit().putStringSet(KEY_ENABLE_LANGUAGES, new HashSet<>(languageKeys)).apply();
    }

    /**
     * The keys of the offered languages that the system locales name, Japanese always among them:
     * the languages enabled by default.
     */
    public synchronized HashSet<String> getSystemLocaleLanguages(Context context) {
        if (languages.isEmpty()) {
            init(context);
        }
        HashSet<String> keys = new HashSet<>();
        // Language id 0's tag is always added, so the default set is never empty, even when no
        // system locale matches an offered language.
        keys.add(LanguageManager.getLocale(0).toLanguageTag());
        for (Locale locale : WnnUtility.getLocaleList(context)) {
            int id = LanguageManager.getLanguageId(locale);
            // System locales whose language is not offered are skipped. The tag added is that of
            // the offered id's own locale, not the system locale's tag, so it matches the tags
            // getSubtypes compares.
            if (languages.contains(id)) {
                keys.add(LanguageManager.getLocale(id).toLanguageTag());
            }
        }
        return keys;
    }

    /**
     * Applies the saved choice: records the languages it enables (the system-locale ones or the
     * saved set) and returns whether they differ from those applied before, when the input
     * method's subtypes need updating.
     */
    public synchronized boolean applyLanguages(Context context) {
        HashSet<String> active = getActiveLanguages(context);
        // appliedLanguages is null until the first call, so the first apply always reports a
        // change.
        boolean changed = !active.equals(appliedLanguages);
        appliedLanguages = active;
        return changed;
    }

    /** Sets the model of the open language screen, or null when it closes. */
    public void setSelectLanguagesViewModel(SelectLanguagesViewModel viewModel) {
        selectLanguagesViewModel = viewModel;
    }

    /** The default preferences, where the choice is kept. */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The enabled language keys by the saved choice. */
    private HashSet<String> getActiveLanguages(Context context) {
        return isUseSystemLocales(context) ? getSystemLocaleLanguages(context) : getEnabledLanguages(context);
    }

    /** The keyboard category of a language id, as {@link #getLangCategory} gives it. */
    private static int getCategory(int languageId) {
        // Ids 0, 4 and 14 to 16 have fixed categories (0, 3 and 2). Every other id is decided by
        // its language tag.
        switch (languageId) {
            case 0:
                return 0;
            case 4:
                return 3;
            case 14:
            case 15:
            case 16:
                return 2;
            default:
                // Matching by tag against the own-script list gives category 4; any id not in that
                // list counts as Latin alphabet (1).
                String tag = LanguageManager.getLocale(languageId).toLanguageTag();
                for (Locale locale : OWN_SCRIPT_LANGUAGES) {
                    if (locale.toLanguageTag().equals(tag)) {
                        return 4;
                    }
                }
                return 1;
        }
    }

    /** A keyboard subtype of a language, ASCII-capable when asciiCapable. */
    private static InputMethodSubtype createSubtype(Locale locale, boolean asciiCapable) {
        InputMethodSubtype.InputMethodSubtypeBuilder builder = new InputMethodSubtype.InputMethodSubtypeBuilder();
        // locale.toString() gives the underscore form, such as "en_US", which the subtype locale
        // takes; the tag form with hyphens goes only to setLanguageTag.
        builder.setSubtypeLocale(locale.toString()).setSubtypeMode("keyboard").setIsAsciiCapable(asciiCapable);
        // setLanguageTag exists only from Android N (API 24), so earlier releases get the locale
        // string alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setLanguageTag(locale.toLanguageTag());
        }
        return builder.build();
    }
}
