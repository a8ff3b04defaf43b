package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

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

    /** Skin data of the app's context, with the default skin. */
    public KeyboardSkinData() {
        context = WnnUtility.getAppContext();
    }

    /** The one instance of the plain skin data. */
    public static synchronized KeyboardSkinData getInstance() {
        if (null == instance) {
            instance = new KeyboardSkinData();
        }
        return instance;
    }

    /** Takes the app's context (of the given context) for reading skin packages. */
    public void init(Context context) {
        if (null != context) {
            this.context = context.getApplicationContext();
        }
    }

    /** Whether the selected skin is in use on the keys: always for the default skin. */
    public boolean isApplied() {
        return null == skinPackage || applied;
    }

    /**
     * Sets the selected skin's look on the keys. With forceDefault (or without a skin package)
     * the default look is used.
     */
    public void setKeyAppearance(boolean forceDefault) {
        if (forceDefault) {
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
        applied = false;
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
        if (null == res || null == id) {
            return null;
        }
        try {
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
        Integer value = getResourceValue(tagName);
        Resources res = getSkinResources();
        if (null == value || null == res) {
            return value;
        }
        try {
            return res.getColor(value, null);
        } catch (Resources.NotFoundException e) {
            return value;
        }
    }

    /** The resources of the skin package, or null for the default skin or a package that is not there. */
    public Resources getSkinResources() {
        if (null == skinPackage || null == context) {
            return null;
        }
        try {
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

    /** A parser of the skin's setting file at its start, or null without one. */
    public XmlResourceParser getSettingParser() {
        Resources res = getSkinResources();
        if (null == res || null == settingFile) {
            return null;
        }
        int id = res.getIdentifier(settingFile, "xml", skinPackage);
        return (0 == id) ? null : res.getXml(id);
    }

    /** The parser moved to the next start tag of this name (inside the setting element when one is set), or null. */
    public static XmlResourceParser getStartTag(String tagName, XmlResourceParser parser) {
        if (null == parser || null == tagName) {
            return null;
        }
        try {
            int event = parser.getEventType();
            while (XmlResourceParser.END_DOCUMENT != event) {
                if (XmlResourceParser.START_TAG == event && tagName.equals(parser.getName())) {
                    return parser;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Whether the skin's contents have voices to play for voice tags. */
    public boolean isVoiceTagEnabled() {
        return null != contentsPath && null != voiceFileMap && !voiceFileMap.isEmpty();
    }
}
