/*
 * Holds the keyboard's skin state in a shared instance and turns it into the colours and
 * background picture the keys are drawn with. load takes a contents plugin package and reads its
 * skin index; loadSkin and loadSetting record a setting file and element. getSettingParser finds
 * that file through the plugin's CONTENTS activity meta-data and sets skinPackage as it goes. Tag
 * lookups (getString, getDrawable, getColor, getFont) go through resourceMap into the skin
 * package's Resources and give null when anything is missing. loadKeyboardSkin resets every colour
 * field to the app defaults, overrides them by the stored skin id, and finally lays a linked
 * content skin's picture over the result.
 */
package jp.co.cymera.wnnlab;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import contents.SkinEntry;
import contents.SkinIndex;

import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeData;
import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeItem;

/**
 * The keyboard's skin: the default one (the app's own look, {@link #skinPackage} null) or one
 * from a skin package, whose setting file maps tag names to the package's resources.
 */
public class KeyboardSkinData {
    /** The one instance of the plain skin data. */
    private static KeyboardSkinData instance;

    /** File names of the voices of the skin's contents, by voice tag; null without voices. */
    public static HashMap<String, String> voiceFileMap;

    /** The app's context. */
    public Context context;

    /** The package of the selected skin; null for the default skin. */
    public String skinPackage;

    /** The directory of the skin's contents (ending in "/"), or null. */
    public String contentsPath;

    /** Whether the contents linkage setting is to go back to its default when the settings apply. */
    public boolean needsContentsReset;

    /** The skin's resource ids by tag name, read from its setting file. */
    public final HashMap<String, Integer> resourceMap = new HashMap<>();

    /** The name of the skin's setting file (an xml resource of the skin package), or null. */
    public String settingFile;

    /** The element of the setting file that holds this device's settings, or null. */
    public String settingElement;

    /** Whether the selected skin's look has been set on the keys. */
    private boolean applied;

    /** The package of the linked contents plugin (set by {@link #load}); null without one. */
    public static String contentsPackage;

    /** The setting element of the skin in use (its data name), read by {@link #selectHdSetting}. */
    public static String hdSettingElement = "settingfile_01";

    /** The package info of the linked contents plugin, or null when none is installed. */
    public PackageInfo pluginInfo;

    /** The skin index of the contents plugin, or null when it has none. */
    public SkinIndex newSkinIndex;

    /** The my theme being edited (see {@link #applyCustomThemeData}), or null. */
    public KeyboardThemeItem customThemeData;

    /** Id of the my themes in keyboard_skin_add, followed by the theme's index. */
    public static final String MY_THEME_PREFIX = "jp.co.cymera.wnnlab.mytheme";

    /** The chosen skin's id (keyboard_skin_add as {@link KeyboardThemeData#loadKeyboardSkin} reads it); null until read. */
    public String skinId = null;

    /** Colour of the keyboard's background. */
    public int backgroundColor;

    /** Background image of the keyboard (a my theme's picture), or null. */
    public Drawable backgroundImage;

    /** Colour of the keys; transparent for a skin without key frames. */
    public int keyColor;

    /** Colour of the enter key. */
    public int enterKeyColor;

    /** Colour of the key labels. */
    public int labelColor;

    /** Background colour of the key preview and the mini keyboard. */
    public int previewColor;

    /** Text colour of the key preview and the mini keyboard. */
    public int previewTextColor;

    /** Skin data of the app's context, with the default skin. */
    public KeyboardSkinData() {
        // WnnUtility's app context lets lookups work before init is called; init replaces it only
        // with a non-null context's application context.
        context = WnnUtility.getAppContext();
    }

    /** The one instance of the plain skin data. */
    public static synchronized KeyboardSkinData getInstance() {
        // Created lazily under the class lock, so concurrent first calls all get the same object.
        if (null == instance) {
            instance = new KeyboardSkinData();
        }
        return instance;
    }

    /** Takes the app's context (of the given context) for reading skin packages. */
    public void init(Context context) {
        if (null != context) {
            // Storing the application context rather than the one passed in keeps this long-lived
            // object from holding a service or activity context; a null argument leaves the
            // current context in place.
            this.context = context.getApplicationContext();
        }
    }

    /** Whether the selected skin is in use on the keys: always for the default skin. */
    public boolean isApplied() {
        // A null skinPackage is the default skin, which counts as applied at once. A skin package
        // counts only once setKeyAppearance has run since the last loadSetting cleared the flag.
        return null == skinPackage || applied;
    }

    /**
     * Sets the selected skin's look on the keys. With forceDefault (or without a skin package)
     * the default look is used.
     */
    public void setKeyAppearance(boolean forceDefault) {
        if (forceDefault) {
            // Dropping both the package and the tag map makes every tag lookup return null, so
            // getKeyboardColor and the other callers fall back to the app's own resources.
            skinPackage = null;
            resourceMap.clear();
        }
        applied = true;
    }

    /** Makes the base tag map: the default skin maps no tag (its own resources are used). */
    public void makeResourceHashMap() {
        resourceMap.clear();
    }

    /**
     * Reads the setting file of the skin package with this device's element, and makes the tag
     * map from it; the skin's look is not yet on the keys.
     */
    public void loadSetting(String settingFile, String settingElement) {
        this.settingFile = settingFile;
        this.settingElement = settingElement;
        // The flag is cleared before the map is rebuilt, so isApplied stays false for a skin
        // package until setKeyAppearance runs again.
        applied = false;
        // makeResourceHashMap clears resourceMap, so no tag from a previously read setting file
        // survives into the new one.
        makeResourceHashMap();
    }

    /** Sets the skin's constants to their start values; reset asks for the contents linkage to go back to its default. */
    public void initConstants(boolean reset) {
        needsContentsReset = reset;
    }

    /** The resource id of a tag in the skin, or null when the skin does not map it. */
    public Integer getResourceValue(String tagName) {
        return resourceMap.get(tagName);
    }

    /** The string of a tag in the skin, or null when the skin has none. */
    public String getString(String tagName) {
        Resources res = getSkinResources();
        Integer id = getResourceValue(tagName);
        // A missing package and an unmapped tag both give null, letting the caller use its own
        // default.
        if (null == res || null == id) {
            return null;
        }
        try {
            // An id the package does not hold throws NotFoundException, which is turned into null
            // as well.
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The drawable of a tag in the skin, or null when the skin has none. */
    public Drawable getDrawable(String tagName) {
        Resources res = getSkinResources();
        Integer id = getResourceValue(tagName);
        if (null == res || null == id) {
            return null;
        }
        try {
            // No theme is passed, so the drawable is inflated with the skin package's plain values
            // rather than the keyboard's theme.
            return res.getDrawable(id, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The colour of a tag in the skin (a colour resource, or the colour value the setting file
     * gives), or null when the skin has none.
     */
    public Integer getColor(String tagName) {
        // The mapped value is read before the Resources because it may itself be a colour rather
        // than a resource id.
        Integer value = getResourceValue(tagName);
        Resources res = getSkinResources();
        if (null == value || null == res) {
            // A null value gives null; with no skin Resources the raw mapped value is returned and
            // used directly as the ARGB colour.
            return value;
        }
        try {
            return res.getColor(value, null);
        } catch (Resources.NotFoundException e) {
            // When the value is no colour id in the package, the raw value is again taken as the
            // colour itself.
            return value;
        }
    }

    /** The resources of the skin package, or null for the default skin or a package that is not there. */
    public Resources getSkinResources() {
        if (null == skinPackage || null == context) {
            return null;
        }
        try {
            // Looked up again on every call, so a package removed since load yields null here
            // instead of failing later.
            return context.getPackageManager().getResourcesForApplication(skinPackage);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A context of the skin package made with these flags (Context.CONTEXT_*), or null. */
    public Context getSkinContext(int flags) {
        if (null == skinPackage || null == context) {
            return null;
        }
        try {
            return context.createPackageContext(skinPackage, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A parser of the skin's setting file at its start, or null without one. A content package's
     * setting file is the xml resource that the meta-data named by the element (settingfile_common,
     * _skin, _skin_new, _voice or a skin's data name) points at, in its CONTENTS activity named
     * settingFile; that package becomes the skin package.
     */
    public XmlResourceParser getSettingParser() {
        if (null != settingFile && null != context) {
            // Every activity answering the CONTENTS intent is scanned; the one whose class name
            // equals settingFile decides which package holds the setting file.
            for (ResolveInfo info : WnnUtility.getPackageInfo(context, "jp.co.cymera.wnnext.CONTENTS")) {
                if (settingFile.equals(info.activityInfo.name)) {
                    // Side effect: skinPackage is overwritten here, so calling this method changes
                    // what getSkinResources, getString and the other lookups read afterwards.
                    skinPackage = info.activityInfo.packageName;
                    Resources res = getSkinResources();
                    try {
                        Bundle meta = context.getPackageManager().getActivityInfo(new ComponentName(
                                skinPackage, settingFile), PackageManager.GET_META_DATA).metaData;
                        // Bundle.getInt gives 0 for a missing key, and 0 is treated as no setting
                        // file for this element.
                        int id = (null == meta) ? 0 : meta.getInt(settingElement);
                        return (0 == id || null == res) ? null : res.getXml(id);
                    } catch (PackageManager.NameNotFoundException e) {
                        return null;
                    }
                }
            }
        }
        // Fallback when no CONTENTS activity matches: settingFile is taken as the name of an xml
        // resource in the current skin package, so a name N resolves to res/xml/N there.
        Resources res = getSkinResources();
        if (null == res || null == settingFile) {
            return null;
        }
        // getIdentifier returns 0 when the package has no such resource, which gives null rather
        // than a parser.
        int id = res.getIdentifier(settingFile, "xml", skinPackage);
        return (0 == id) ? null : res.getXml(id);
    }

    /** The parser moved to the next start tag of this name (inside the setting element when one is set), or null. */
    public static XmlResourceParser getStartTag(String tagName, XmlResourceParser parser) {
        if (null == parser || null == tagName) {
            return null;
        }
        try {
            // The search starts from the parser's current event and runs to the end of the
            // document, so a tag the parser has already passed is not found. On success the parser
            // is left on that start tag so its attributes can be read.
            int event = parser.getEventType();
            while (XmlResourceParser.END_DOCUMENT != event) {
                if (XmlResourceParser.START_TAG == event && tagName.equals(parser.getName())) {
                    return parser;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any parse or I/O failure ends the search with null, and the parser is left wherever
            // it stopped.
            return null;
        }
        return null;
    }

    /**
     * Takes the linked contents plugin: its package info and its skin index (the xml resource
     * "skin_index" of the plugin, start tags "skin" with the attributes tag, name, thumbnail and
     * year_month). Nothing is read again for the same package unless forceLoad is set.
     *
     * @param packageName the plugin package ("" or null for none)
     * @param forceLoad   read again even when the package is already loaded
     */
    public void load(String packageName, boolean forceLoad) {
        // An empty name is treated like null, meaning no plugin.
        String pkg = (null == packageName || packageName.isEmpty()) ? null : packageName;
        // Re-reading is skipped only when this same package was loaded successfully before
        // (pluginInfo non-null), so an earlier failed load is tried again.
        if (!forceLoad && null != pkg && pkg.equals(contentsPackage) && null != pluginInfo) {
            return;
        }
        // The statics and the instance fields are reset before the lookup, so a missing package
        // leaves no stale package info or index behind.
        contentsPackage = pkg;
        // Setting skinPackage here is what makes readSkinIndex read from this plugin.
        skinPackage = pkg;
        pluginInfo = null;
        newSkinIndex = null;
        if (null == pkg || null == context) {
            return;
        }
        try {
            pluginInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Reached only when the package exists; readSkinIndex reads through the skinPackage just
        // set to pkg.
        newSkinIndex = readSkinIndex();
    }

    /** Whether the plugin has a skin index with at least one skin. */
    public boolean hasNewSkinIndex() {
        return null != newSkinIndex && !newSkinIndex.entries.isEmpty();
    }

    /** Reads the skin index of the skin package, or null when it has none. */
    public SkinIndex readSkinIndex() {
        Resources res = getSkinResources();
        if (null == res) {
            return null;
        }
        // The index must be an xml resource named skin_index; a plugin without one has a null
        // index and hasNewSkinIndex is false.
        int id = res.getIdentifier("skin_index", "xml", skinPackage);
        if (0 == id) {
            return null;
        }
        SkinIndex index = new SkinIndex();
        XmlResourceParser parser = res.getXml(id);
        try {
            int event = parser.getEventType();
            while (XmlResourceParser.END_DOCUMENT != event) {
                // Only skin tags carrying a tag attribute become entries; a missing name,
                // thumbnail or year_month attribute is passed on as null.
                if (XmlResourceParser.START_TAG == event && "skin".equals(parser.getName())) {
                    String tag = parser.getAttributeValue(null, "tag");
                    if (null != tag) {
                        index.add(new SkinEntry(tag, parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "thumbnail"),
                                parser.getAttributeValue(null, "year_month")));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse failure drops the whole index rather than keeping the entries read so far.
            return null;
        } finally {
            // Runs on the normal return and on the failure return alike, so the parser is always
            // closed.
            parser.close();
        }
        return index;
    }

    /**
     * Puts a skin of the contents plugin on the keys: the setting element of the skin (its data
     * name) in the plugin's setting file; the keyboard's look is read again with it.
     *
     * @param settingFile    the plugin's setting file
     * @param settingElement the element (data name) of the skin
     */
    public void loadSkin(String settingFile, String settingElement) {
        // The skin comes from the plugin chosen by load; with no plugin skinPackage becomes null,
        // and the default look is forced below.
        skinPackage = contentsPackage;
        if (null != settingElement) {
            // Kept statically so that selectHdSetting can read the same element again later; a
            // null element keeps the one set before.
            hdSettingElement = settingElement;
        }
        loadSetting(settingFile, settingElement);
        // Must follow loadSetting, which clears the applied flag; with a package the flag is set
        // again and the map is kept.
        setKeyAppearance(null == skinPackage);
        if (null != context) {
            // Re-reading the whole look also lays the skin's keyboard_background picture over the
            // colours.
            loadKeyboardSkin(context);
        }
    }

    /** Reads the settings of the skin in use ({@link #hdSettingElement}) from the setting file. */
    public void selectHdSetting() {
        // Uses the setting file of the last loadSetting with the element stored statically by
        // loadSkin.
        loadSetting(settingFile, hdSettingElement);
    }

    /**
     * The typeface of the skin: the font file (in the skin package's assets) named by the skin's
     * "typeface" tag, or null.
     */
    public Typeface getTypeface() {
        return getFont("typeface");
    }

    /** Whether a custom theme (one the user made) is applied. */
    public boolean isCustomTheme() {
        return null != customThemeData;
    }

    /**
     * A font of the skin: the font file (in the skin package's assets) named by the skin's tag
     * {@code fontName} (such as "CandidateFont"), or null.
     */
    public Typeface getFont(String fontName) {
        String file = getString(fontName);
        // Flags 0: a plain package context is enough to open the skin's assets.
        Context skinContext = getSkinContext(0);
        if (null == file || null == skinContext) {
            return null;
        }
        try {
            return Typeface.createFromAsset(skinContext.getAssets(), file);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the candidate map of a contents plugin from its asset "Text/candidate_info.txt":
     * lines of "|"-separated fields, the second the key and the third the value.
     *
     * @param context     a context
     * @param packageName the plugin package
     * @return the map in file order, or null when the plugin or the file is not there
     */
    public static LinkedHashMap<String, String> readSkinMap(Context context, String packageName) {
        if (null == context || null == packageName || packageName.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            Context pluginContext = context.createPackageContext(packageName, 0);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    pluginContext.getAssets().open("Text/candidate_info.txt"), StandardCharsets.UTF_8))) {
                String line;
                while (null != (line = br.readLine())) {
                    // split takes a regex, so the pipe is escaped. For example "a|key|value|x"
                    // stores key to value, and a line with fewer than three fields is skipped. A
                    // repeated key keeps its first place in the LinkedHashMap but takes the last
                    // value.
                    String[] elements = line.split("\\|");
                    if (elements.length > 2) {
                        map.put(elements[1], elements[2]);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            // A missing package or asset gives null, while a file without usable lines gives an
            // empty map.
            return null;
        }
        return map;
    }

    /** Whether the skin's contents have voices to play for voice tags. */
    public boolean isVoiceTagEnabled() {
        return null != contentsPath && null != voiceFileMap && !voiceFileMap.isEmpty();
    }

    /**
     * Reads the skin in use again, after its settings changed: the given skin package, or with
     * null the one loaded, and puts it on the keys; the chosen keyboard skin is read again too.
     */
    public void reloadSkin(Context context, String packageName) {
        if (null != context) {
            init(context);
        }
        // forceLoad makes load read the plugin again even for the same package, so a changed skin
        // index is picked up.
        load((null != packageName) ? packageName : contentsPackage, true);
        // With no package after load, the default look is forced; otherwise the plugin's look is
        // marked applied.
        setKeyAppearance(null == skinPackage);
        if (null != context) {
            loadKeyboardSkin(context);
        }
    }

    /**
     * Keeps a my theme not yet saved, for the preview of the screen that edits it, and takes its
     * colours; the keyboard's background stays clear, so that the screen's picture (with the
     * brightness being chosen) shows through it.
     */
    public void applyCustomThemeData(Context context, KeyboardThemeItem item) {
        init(context);
        // Kept until loadKeyboardSkin runs, so isCustomTheme is true while the editing screen
        // previews.
        customThemeData = item;
        setMyThemeColors(context, item);
        // Cleared after setMyThemeColors, which may have loaded the theme's picture, so only the
        // colours of the item are used here.
        backgroundImage = null;
        backgroundColor = Color.TRANSPARENT;
    }

    /**
     * Reads the chosen skin (keyboard_skin_add, user_sets_keyboard_skin) into the colours and
     * the background image that the keyboard draws with: a built-in frame, the colour frame
     * (select_keyboard_color), a my theme, the skin app whose colours KeyImageListener
     * stored, or the picture of a skin app's setting file; over these, the picture of a linked
     * content package's skin. An unsaved my theme goes.
     */
    public void loadKeyboardSkin(Context context) {
        init(context);
        // Any unsaved my theme from applyCustomThemeData is dropped, so isCustomTheme turns false.
        customThemeData = null;
        Resources res = context.getResources();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        skinId = KeyboardThemeData.getInstance().loadKeyboardSkin(context);
        backgroundImage = null;
        // Every colour is first reset to the app defaults, because the branches below override
        // only some fields and nothing from a previous skin may carry over.
        backgroundColor = res.getColor(R.color.mytheme_custom_color_02, null);
        keyColor = res.getColor(R.color.mytheme_key_frame_color_default_value, null);
        enterKeyColor = res.getColor(R.color.mytheme_key_enter_bg_color_default_value, null);
        labelColor = res.getColor(R.color.mytheme_key_top_char_color_default_value, null);
        previewColor = res.getColor(R.color.mytheme_key_preview_bg_color_default_value, null);
        previewTextColor = res.getColor(R.color.mytheme_key_preview_char_color_default_value, null);
        // The three dark ids share the dark background, keys and labels, and the preview follows
        // the key and label colours.
        boolean dark = skinId.equals(KeyboardImageDark.class.getName())
                || skinId.equals("jp.co.cymera.wnnlab.KeyboardImageDarkFrame")
                || skinId.equals("jp.co.cymera.wnnlab.KeyboardImageDarkNoFrame");
        if (dark) {
            backgroundColor = res.getColor(R.color.keyboard_skin_dark_background, null);
            keyColor = res.getColor(R.color.keyboard_skin_dark_key, null);
            labelColor = res.getColor(R.color.keyboard_skin_dark_label, null);
            previewColor = keyColor;
            previewTextColor = labelColor;
        }
        // An empty id and the dark no-frame id both make the keys transparent; the dark no-frame
        // id keeps the dark background set above.
        if (skinId.isEmpty() || skinId.equals("jp.co.cymera.wnnlab.KeyboardImageDarkNoFrame")) {
            // No frame: the labels stand on the keyboard's background.
            keyColor = Color.TRANSPARENT;
        } else if (skinId.equals(KeyboardImageColorFrame.class.getName())) {
            // The user's chosen colour replaces the background only; the default background is
            // kept when the preference is unset.
            backgroundColor = pref.getInt("select_keyboard_color", backgroundColor);
        } else if (skinId.startsWith(MY_THEME_PREFIX)) {
            // The id's tail is the theme's index, so the prefix followed by "3" picks entry 3 of
            // the my theme list for the current orientation. An index past the list's end leaves
            // the default colours.
            int index = Integer.parseInt(skinId.substring(MY_THEME_PREFIX.length()));
            ArrayList list = KeyboardThemeData.getInstance().loadMyThemeList(
                    res.getConfiguration().orientation, context);
            if (index < list.size()) {
                setMyThemeColors(context, (KeyboardThemeItem) list.get(index));
            }
        } else if (skinId.equals(pref.getString("keyset_packagename", null))) {
            // The skin app's colours, as its broadcast set them (see KeyImageListener).
            keyColor = parseColor(pref.getString("keyset_Keybackground", ""), keyColor);
            previewColor = parseColor(pref.getString("keyset_Keypreview", ""), previewColor);
            // A ColorType of 1 forces white labels; any other value keeps the default label
            // colour.
            labelColor = (1 == pref.getInt("ColorType", 0)) ? Color.WHITE : labelColor;
        } else if (skinId.indexOf(',') > 0) {
            // A skin of a skin app's setting file ("<package>,<index>"): its picture stands behind the keys.
            String packageName = skinId.substring(0, skinId.indexOf(','));
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Without meta-data the id is 0.
                int file = (null == info.metaData) ? 0 : info.metaData.getInt("settingfile" + skinId.substring(skinId.indexOf(',') + 1));
                XmlResourceParser xml = packageManager.getXml(packageName, file, info);
                // The first attribute of the keyimage_skin_m tag is taken as the picture's
                // resource id in the skin app.
                XmlResourceParser image = KeyboardThemeData.getStartTag("keyimage_skin_m", xml);
                if (null != image) {
                    backgroundImage = packageManager.getResourcesForApplication(info).getDrawable(image.getAttributeResourceValue(0, 0), null);
                }
                // The parser is closed whether or not the tag was found.
                if (null != xml) {
                    xml.close();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The app is gone: the standard colours stay.
            }
        }
        // KeyboardImageFrame, KeyboardImageEasyInput and the other ids keep the standard colours.
        // A linked content package's skin (loadSkin) puts the picture of its look behind the keys.
        XmlResourceParser look = (null == skinPackage || !ContentLinkageManager.isContentsLinkageEnabled()) ? null
                : getStartTag("keyboard_background", getSettingParser());
        Resources skinResources = getSkinResources();
        if (null != look && null != skinResources) {
            // The first attribute of keyboard_background is taken as the picture's resource id in
            // the skin package.
            backgroundImage = skinResources.getDrawable(look.getAttributeResourceValue(0, 0), null);
        }
    }

    /** A colour written as "#RRGGBB" (or a colour name), or the default when it is not one ("" when none was set). */
    private static int parseColor(String value, int defaultColor) {
        // Callers pass "" when the preference is unset, which keeps the default without a parse
        // attempt.
        if (value.isEmpty()) {
            return defaultColor;
        }
        try {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of colour names; anything
            // else throws IllegalArgumentException, and the default is kept.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /** Takes the colours and the picture (with its brightness) of a my theme. */
    private void setMyThemeColors(Context context, KeyboardThemeItem item) {
        // keyFrame: 0 key background and frame, 1 frame only, 2 none.
        keyColor = (2 == item.keyFrame) ? Color.TRANSPARENT : item.keyFrameColor;
        // Enter key, labels and preview take the theme's values directly, whatever its key frame
        // setting.
        enterKeyColor = item.keyEnterBgColor;
        labelColor = item.keyTopCharColor;
        previewColor = item.keyPreviewBgColor;
        previewTextColor = item.keyPreviewCharColor;
        // Cleared first, so a theme whose picture file is gone shows no stale picture from the
        // previous skin.
        backgroundImage = null;
        // The picture lives in the app's private files directory under the theme's image name;
        // without that file no background image is set.
        File file = new File(context.getFilesDir(), String.valueOf(item.imageName));
        if (file.isFile()) {
            backgroundImage = new BitmapDrawable(context.getResources(), file.getPath());
            // imageBrightness is a percentage: 80 gives scale 0.8, which multiplies red, green and
            // blue by 0.8 while alpha (the last row's 1) stays unchanged, darkening the picture;
            // 100 leaves it as it is.
            float scale = item.imageBrightness / 100f;
            backgroundImage.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                    scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, 1, 0})));
        }
    }
}
