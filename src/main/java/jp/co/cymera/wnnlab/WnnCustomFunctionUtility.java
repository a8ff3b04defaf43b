/*
 * Reads user-supplied keyboard customization from versioned XML files into static, process-wide
 * maps and lists. Each reader resolves a path with getFileConfigurationFile, opens it with
 * openStream, lets createParser accept it only after a version element of 2 or 3, walks the pull
 * events and then calls closeStream; the theme, string and common-settings readers log the line of
 * each element they reject. Theme entries are typed through themeResourceTypes, common settings
 * fill customSettings, localized strings fill customStrings, and preference defaults fill parallel
 * name and value lists. Theme strings and labels come from customStrings, so
 * updateCustomStringData must run first, and setDefaultPreferences and applyLanguageDefaults do
 * nothing until setDefaultValueList has run.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import annotation.ImeMethodTag;
import jp.co.cymera.wnnlab.controlpanel.theme.ThemeListItem;
import jp.co.cymera.wnnlab.ninepatch.NinePatchFactory;
import ninepatch.NinePatchData;
import preference.PreferenceHelper;
import util.IntKeyMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WnnCustomFunctionUtility {
    /**
     * Localized text keyed by element name, filled by updateCustomStringData and read by getString
     * and the theme-name lookup; it is cleared only when the saved locale tag changes.
     */
    public static final HashMap<String, String> customStrings;
    /**
     * Decoded bitmaps keyed by the file name under keyboard/drawable/, filled by getDrawable; for
     * nine-patch files it holds the copy with the one-pixel border already removed. Nothing in
     * this class removes entries.
     */
    public static final HashMap<String, Bitmap> bitmapCache;
    /**
     * Nine-patch data parsed from the border of each .9.png file, keyed like bitmapCache; on later
     * lookups getDrawable uses the presence of a key here to choose between a nine-patch and a
     * plain bitmap drawable.
     */
    public static final HashMap<String, NinePatchData> ninePatchCache;
    /**
     * Settings from the common custom file, keyed by element name (for example height, status,
     * segment) plus the two gone-items lists; readCustomCommonFile fills it and clears it before a
     * reread, and the getters return 0 or null when a key is missing or holds another type.
     */
    public static final HashMap<String, Object> customSettings;
    /**
     * Typefaces keyed by the font file name under keyboard/font/, filled by getTypeface; a failed
     * load is not stored, so the next call tries the file again.
     */
    public static final HashMap<String, Typeface> typefaceCache;
    /**
     * Element names from the defaults file, in document order; index i pairs with index i of
     * mDefaultValueList.
     */
    @ImeMethodTag
    private static ArrayList<String> mDefaultNameList;
    /**
     * First-attribute values from the defaults file, kept parallel to mDefaultNameList;
     * setDefaultValueList replaces both lists together.
     */
    @ImeMethodTag
    private static ArrayList<String> mDefaultValueList;
    /**
     * Values from settings/setting_hide_custom.xml, stored by getHiddenValueList on its first
     * successful read and then returned unchanged; null until that read succeeds.
     */
    @ImeMethodTag
    private static ArrayList<String> mHiddenValueList;
    /**
     * Maps each theme element name to its value type, using the codes listed above the table;
     * getCustomThemeResourceMap rejects any element that has no entry here.
     */
    public static final IntKeyMap themeResourceTypes;
    /**
     * Folds the label and image elements of each enter-key action into one key, so a theme map
     * holds at most one value per action.
     */
    public static final IntKeyMap themeResourceAliases;
    /**
     * Integer action codes mapped to the shared enter-key theme keys; ok and input have alias
     * targets but no code here.
     */
    public static final IntKeyMap enterTopActionNames;
    /**
     * Maps background color element names onto the matching drawable element names, so a color and
     * an image for the same key end up under one theme map key.
     */
    public static final IntKeyMap themeResourceLegacyNames;

    static {
        customStrings = new HashMap<>();
        bitmapCache = new HashMap<>();
        ninePatchCache = new HashMap<>();
        customSettings = new HashMap<>();
        typefaceCache = new HashMap<>();

        // The label (type 1, a string) and the image (type 2, a drawable reference) of an action
        // share a target: enter_top_label_go and enter_top_image_go both become enter_top_go, and
        // whichever appears later in the theme file replaces the other.
        IntKeyMap map1 = new IntKeyMap();
        map1.put("enter_top_label_go", "enter_top_go");
        map1.put("enter_top_image_go", "enter_top_go");
        map1.put("enter_top_label_next", "enter_top_next");
        map1.put("enter_top_image_next", "enter_top_next");
        map1.put("enter_top_label_done", "enter_top_done");
        map1.put("enter_top_image_done", "enter_top_done");
        map1.put("enter_top_label_search", "enter_top_search");
        map1.put("enter_top_image_search", "enter_top_search");
        map1.put("enter_top_label_send", "enter_top_send");
        map1.put("enter_top_image_send", "enter_top_send");
        map1.put("enter_top_label_previous", "enter_top_previous");
        map1.put("enter_top_image_previous", "enter_top_previous");
        map1.put("enter_top_label_ok", "enter_top_ok");
        map1.put("enter_top_image_ok", "enter_top_ok");
        map1.put("enter_top_label_input", "enter_top_input");
        map1.put("enter_top_image_input", "enter_top_input");
        themeResourceAliases = map1;

        IntKeyMap map2 = new IntKeyMap();
        map2.put(0, "0");
        map2.put(1, "1");
        map2.put(2, "2");
        map2.put(3, "3");
        map2.put(4, "4");
        map2.put(5, "5");
        map2.put(6, "6");
        map2.put(7, "7");

        IntKeyMap map3 = new IntKeyMap();
        map3.put(0, "0");
        map3.put(0, "0");
        map3.put(1, "1");
        map3.put(2, "2");
        map3.put(3, "3");
        map3.put(4, "4");
        map3.put(5, "5");

        // Value types: 1 string, 2 drawable, 3 color, 4 background color, 5 typeface, 6 offset, 7 popup setting
        IntKeyMap types = new IntKeyMap();
        types.put("enter_top_label_go", 1);
        types.put("enter_top_label_next", 1);
        types.put("enter_top_label_done", 1);
        types.put("enter_top_label_search", 1);
        types.put("enter_top_label_send", 1);
        types.put("enter_top_label_previous", 1);
        types.put("enter_top_label_ok", 1);
        types.put("enter_top_label_input", 1);
        types.put("enter_top_image_go", 2);
        types.put("enter_top_image_next", 2);
        types.put("enter_top_image_done", 2);
        types.put("enter_top_image_search", 2);
        types.put("enter_top_image_send", 2);
        types.put("enter_top_image_previous", 2);
        types.put("enter_top_image_ok", 2);
        types.put("enter_top_image_input", 2);
        types.put("Keyboardbackground", 2);
        types.put("Keybackground", 2);
        types.put("Keybackground2nd", 2);
        types.put("Keybackground2ndShiftOn", 2);
        types.put("KeybackgroundPress", 2);
        types.put("Keybackground2ndPress", 2);
        types.put("Keybackground2ndPressShiftOn", 2);
        types.put("KeyColor", 3);
        types.put("KeyColor2nd", 3);
        types.put("KeyColorStroke", 3);
        types.put("KeyColor2ndStroke", 3);
        types.put("KeyHintColor", 3);
        types.put("KeyHintColorStroke", 3);
        types.put("KeyHintColor2", 3);
        types.put("KeyHintColor2Stroke", 3);
        types.put("InputModeKeyMainColor", 3);
        types.put("InputModeKeyMainColorStroke", 3);
        types.put("InputModeKeyModeSelectedColor", 3);
        types.put("InputModeKeyModeSelectedColorStroke", 3);
        types.put("InputModeKeyModeColor", 3);
        types.put("InputModeKeyModeColorStroke", 3);
        // Type 4 entries are parsed exactly like type 3 colors; they differ only in being renamed
        // through themeResourceLegacyNames, so KeybackgroundColor is stored under Keybackground.
        types.put("KeybackgroundColor", 4);
        types.put("Keybackground2ndColor", 4);
        types.put("KeybackgroundCapsLockColor", 4);
        types.put("KeybackgroundPressColor", 4);
        types.put("Keybackground2ndPressColor", 4);
        types.put("KeybackgroundCapsLockPressColor", 4);
        types.put("KeybackgroundSpace", 3);
        types.put("KeyPreviewColor", 3);
        types.put("KeyPreviewBackgroundColor", 4);
        types.put("KeyFont", 5);
        types.put("KeyFont2nd", 5);
        types.put("KeyHintFont", 5);
        types.put("KeyHintFont2nd", 5);
        // Type 7 entries are checked per name: KeyPopupDisplayPos must be 0 or 1, KeyPopupWidth
        // and KeyPopupHeight must not be negative, and KeyPopupBottomLineOffset takes any integer.
        types.put("KeyPopupDisplayPos", 7);
        types.put("KeyPopupBottomLineOffset", 7);
        types.put("KeyPopupWidth", 7);
        types.put("KeyPopupHeight", 7);
        // Type 6 entries read the horizontal and vertical attributes instead of value, and are
        // kept only when both parse as integers.
        types.put("KeyTopPositionOffset", 6);
        types.put("KeyTopPositionOffset2nd", 6);
        types.put("InputModeKeyModePositionOffset", 6);
        types.put("InputModeKeyModePositionOffset2", 6);
        types.put("InputModeKeyModePositionOffset3", 6);
        types.put("InputModeKeyModePositionOffset4", 6);
        types.put("InputModeKeyModePositionOffset5", 6);
        types.put("InputModeKeyModePositionOffset6", 6);
        types.put("CangjieKeyFullPositionOffset", 6);
        types.put("CangjieKeyQuickPositionOffset", 6);
        types.put("KeyHintPositionOffset", 6);
        types.put("KeyLeftHintPositionOffset", 6);
        types.put("KeyRightHintPositionOffset", 6);
        types.put("KeyEllipsisHintPositionOffset", 6);
        types.put("Keyboardbackground1Line", 2);
        types.put("tab_select", 2);
        types.put("tab_no_select", 2);
        types.put("tab_press", 2);
        types.put("CategoryBackgroundSelected", 2);
        types.put("CategoryBackgroundNormal", 2);
        types.put("CategoryBackgroundPressed", 2);
        types.put("CandidateBackgroundNormal", 2);
        types.put("CandidateBackgroundFocused", 2);
        types.put("CandidateBackgroundPressed", 2);
        types.put("CandidateBlankBackground", 2);
        types.put("CandidateBackgroundNormalWebApi", 2);
        types.put("CandidateBackgroundFocusedWebApi", 2);
        types.put("CandidateBackgroundPressedWebApi", 2);
        types.put("TabSelectColor", 3);
        types.put("TabNoSelectColor", 3);
        types.put("CategoryColorSelected", 3);
        types.put("CategoryColorNormal", 3);
        types.put("CategoryColorPressed", 3);
        types.put("CandidateColor", 3);
        types.put("WebApiCandidateColor", 3);
        types.put("CandidateHintColor", 3);
        types.put("CandidateHintColor2", 3);
        types.put("WebApiButtonColor", 3);
        types.put("NoCandidateColor", 3);
        types.put("CandidateNumberBackground", 2);
        types.put("CandidateNumberColor", 3);
        types.put("CandidateFont", 5);
        types.put("WebApiCandidateFont", 5);
        types.put("CandidateHintFont", 5);
        types.put("CandidateHintFont2", 5);
        types.put("SettingPanelFont", 5);
        themeResourceTypes = types;

        IntKeyMap actions = new IntKeyMap();
        actions.put(2, "enter_top_go");
        actions.put(5, "enter_top_next");
        actions.put(6, "enter_top_done");
        actions.put(3, "enter_top_search");
        actions.put(4, "enter_top_send");
        actions.put(7, "enter_top_previous");
        enterTopActionNames = actions;

        // KeyPreviewBackground has no type entry of its own, so that key can only ever hold the
        // color mapped from KeyPreviewBackgroundColor.
        IntKeyMap map4 = new IntKeyMap();
        map4.put("KeybackgroundColor", "Keybackground");
        map4.put("Keybackground2ndColor", "Keybackground2nd");
        map4.put("KeybackgroundCapsLockColor", "Keybackground2ndShiftOn");
        map4.put("KeybackgroundPressColor", "KeybackgroundPress");
        map4.put("Keybackground2ndPressColor", "Keybackground2ndPress");
        map4.put("KeybackgroundCapsLockPressColor", "Keybackground2ndPressShiftOn");
        map4.put("KeyPreviewBackgroundColor", "KeyPreviewBackground");
        themeResourceLegacyNames = map4;
    }

    @ImeMethodTag
    public static String getCustomLayoutFileName(Context context, boolean landscape, int keyboardType, int inputMode,
            int language, int keyMode) {
        return null;
    }

    /**
     * Opens a keyboard layout file by its name relative to keyboard/, so "qwerty.xml" becomes
     * keyboard/qwerty.xml. The returned parser is positioned on the version element; null means no
     * file, no stream or a rejected version.
     */
    @ImeMethodTag
    public static XmlPullParser getCustomLayoutFileXmlPullParser(String name) {
        String fileName = new StringBuffer("keyboard/").append(name).toString();
        File file = getFileConfigurationFile(fileName);
        if (file != null) {
            FileInputStream iStream = openStream(file);
            if (iStream != null) {
                XmlPullParser imParser = createParser(fileName, iStream);
                // The caller reads the layout from the open stream; it closes only without a parser.
                if (imParser == null) {
                    closeStream(iStream);
                }
                return imParser;
            }
        }
        return null;
    }

    @ImeMethodTag
    public static File getFileConfigurationFile(String path) {
        return null;
    }

    /**
     * Builds the theme map from keyboard/keyboard_theme_custom.xml. Only elements inside Theme are
     * converted; each name must appear in themeResourceTypes and its value must convert, otherwise
     * the line is logged and the element dropped. Values are stored under their alias or legacy
     * name when one exists. Returns null when no parser could be made, and otherwise a map,
     * partial if parsing fails midway.
     */
    @ImeMethodTag
    public static HashMap<String, Object> getCustomThemeResourceMap(Context context) {
        String fileName = "keyboard/keyboard_theme_custom.xml";
        File file = getFileConfigurationFile(fileName);
        XmlPullParser parser;
        FileInputStream iStream;
        if (file != null) {
            iStream = openStream(file);
            if (iStream != null) {
                parser = createParser(fileName, iStream);
            } else {
                parser = null;
            }
        } else {
            iStream = null;
            parser = null;
        }
        // A stream opened for a file whose version was rejected still has to be closed here;
        // closeStream accepts null for the other cases.
        if (parser == null) {
            closeStream(iStream);
            return null;
        }
        HashMap<String, Object> customThemeResourceMap = new HashMap<>();
        try {
            // startInformation marks being inside Information, whose children are skipped without
            // logging; startTheme marks the Theme section, whose children are converted.
            boolean startInformation = false;
            boolean startTheme = false;
            while (true) {
                int event = parser.next();
                // END_DOCUMENT ends the walk when the file has no Theme end tag.
                if (event == 1) break;
                String eventName = parser.getName();
                if (2 == event) {
                    if ("Information".equals(eventName)) {
                        startInformation = true;
                        continue;
                    }
                    // Start tags inside Information are passed over silently, so its name and
                    // thumbnail never reach the theme map.
                    if (startInformation) continue;
                    if ("Theme".equals(eventName)) {
                        startTheme = true;
                        continue;
                    }
                    // Start tags before Theme that are not Information fall through to the logging
                    // step below.
                    if (startTheme) {
                        Integer type = (Integer) themeResourceTypes.get(eventName);
                        if (type != null) {
                            String attributeValue = parser.getAttributeValue(null, "value");
                            int typeValue = type;
                            Object data;
                            if (1 == typeValue) {
                                data = getString(attributeValue);
                            } else if (2 == typeValue) {
                                // The drawable is built only to check that the file decodes and to
                                // prime bitmapCache; the map keeps the file name in a
                                // StringHolder, not the Drawable itself.
                                if (getDrawable(context, attributeValue) != null) {
                                    StringHolder holder = new StringHolder();
                                    holder.value = attributeValue;
                                    data = holder;
                                } else {
                                    data = null;
                                }
                            } else if (3 == typeValue) {
                                data = getColor(attributeValue);
                            } else if (4 == typeValue) {
                                data = getColor(attributeValue);
                            } else if (5 == typeValue) {
                                data = getTypeface(attributeValue);
                            } else if (6 == typeValue) {
                                // horizontal="4" vertical="-2" gives Point(4, -2); a missing or
                                // non-numeric attribute drops the whole entry.
                                Integer horizontal = getInteger(parser.getAttributeValue(null, "horizontal"));
                                Integer vertical = getInteger(parser.getAttributeValue(null, "vertical"));
                                data = horizontal != null && vertical != null
                                        ? new Point(horizontal.intValue(), vertical.intValue()) : null;
                            } else if (7 == typeValue) {
                                Integer value;
                                if ("KeyPopupDisplayPos".equals(eventName)) {
                                    value = getInteger(attributeValue);
                                    data = value;
                                    // && binds tighter than ||, so this rejects null and every
                                    // value other than 0 and 1; a value of 2 is logged and
                                    // dropped.
                                    if (value == null || value.intValue() != 0 && 1 != value.intValue()) {
                                        data = null;
                                    }
                                } else if ("KeyPopupBottomLineOffset".equals(eventName)) {
                                    data = getInteger(attributeValue);
                                } else if ("KeyPopupWidth".equals(eventName) || "KeyPopupHeight".equals(eventName)) {
                                    value = getInteger(attributeValue);
                                    data = value;
                                    // A width or height of 0 is accepted; only negative values and
                                    // non-numbers are rejected.
                                    if (value == null || value.intValue() < 0) {
                                        data = null;
                                    }
                                } else {
                                    data = null;
                                }
                            } else {
                                data = null;
                            }
                            if (data != null) {
                                // Aliases are checked before legacy names; no name appears in both
                                // tables.
                                if (themeResourceAliases.containsKey(eventName)) {
                                    eventName = (String) themeResourceAliases.get(eventName);
                                } else if (themeResourceLegacyNames.containsKey(eventName)) {
                                    eventName = (String) themeResourceLegacyNames.get(eventName);
                                }
                                // A later entry with the same resulting key replaces an earlier
                                // one, so an enter-key label and image, or a background color and
                                // drawable, compete by document order.
                                customThemeResourceMap.put(eventName, data);
                                continue;
                            }
                        }
                    }
                    // Reached for an unknown name, a failed conversion or a tag outside Theme; the
                    // element is skipped and parsing goes on.
                    logParseError(fileName, parser);
                    continue;
                }
                if (3 == event) {
                    // Reading stops at the end of Theme, so anything after it in the file is
                    // ignored.
                    if ("Theme".equals(eventName)) break;
                    if ("Information".equals(eventName)) {
                        startInformation = false;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            logParseError(fileName, parser);
            Log.e("iWnn", new StringBuffer("getCustomThemeResourceMap():").append(e).toString());
        } catch (IOException e2) {
            logParseError(fileName, parser);
            Log.e("iWnn", new StringBuffer("getCustomThemeResourceMap():").append(e2).toString());
        }
        closeStream(iStream);
        return customThemeResourceMap;
    }

    /**
     * Reads the theme's display data from the same file as getCustomThemeResourceMap but from the
     * Information section only: name is a key looked up in customStrings to replace the default
     * label, and thumbnail becomes the background drawable. Returns null when no parser could be
     * made.
     */
    @ImeMethodTag
    public static ThemeListItem getCustomThemeDataInformation(Context context) {
        String fileName = "keyboard/keyboard_theme_custom.xml";
        File file = getFileConfigurationFile(fileName);
        XmlPullParser parser;
        FileInputStream iStream;
        if (file != null) {
            iStream = openStream(file);
            if (iStream != null) {
                parser = createParser(fileName, iStream);
            } else {
                parser = null;
            }
        } else {
            iStream = null;
            parser = null;
        }
        if (parser == null) {
            closeStream(iStream);
            return null;
        }
        ThemeListItem themeListItem = new ThemeListItem();
        // These defaults stay when Information has no usable name or thumbnail, including when
        // customStrings has not been loaded yet.
        themeListItem.label = "Standard 2";
        themeListItem.name = "jp.co.cymera.wnnlab.KeyboardImageCustomTheme.CustomTheme";
        try {
            boolean startTheme = false;
            boolean startInformation = false;
            while (true) {
                int event = parser.next();
                if (event == 1) break;
                String eventName = parser.getName();
                if (2 == event) {
                    if ("Theme".equals(eventName)) {
                        startTheme = true;
                        continue;
                    }
                    // Children of Theme are skipped without logging; the flag is cleared at the
                    // Theme end tag.
                    if (startTheme) continue;
                    if ("Information".equals(eventName)) {
                        startInformation = true;
                        continue;
                    }
                    if (startInformation) {
                        if ("name".equals(eventName)) {
                            String attributeValue = parser.getAttributeValue(null, "value");
                            // The name element carries a string key, not the text itself; an
                            // unknown key leaves the default label and is logged.
                            String label = customStrings.get(attributeValue);
                            if (label != null) {
                                themeListItem.label = label;
                                continue;
                            }
                        } else if ("thumbnail".equals(eventName)) {
                            Drawable drawable = getDrawable(context, parser.getAttributeValue(null, "value"));
                            if (drawable != null) {
                                themeListItem.background = drawable;
                                continue;
                            }
                        }
                    }
                    // Also reached for any start tag outside Information and Theme, and for
                    // unknown children of Information.
                    logParseError(fileName, parser);
                    continue;
                }
                if (3 == event) {
                    // Stops at the end of Information, so a Theme section placed after it is never
                    // scanned.
                    if ("Information".equals(eventName)) break;
                    if ("Theme".equals(eventName)) {
                        startTheme = false;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            logParseError(fileName, parser);
            Log.e("iWnn", new StringBuffer("getCustomThemeDataInformation():").append(e).toString());
        } catch (IOException e2) {
            logParseError(fileName, parser);
            Log.e("iWnn", new StringBuffer("getCustomThemeDataInformation():").append(e2).toString());
        }
        closeStream(iStream);
        return themeListItem;
    }

    /**
     * Height from keyboard_menu/disable_height in the common file, stored only when positive; 0
     * means it was not set or the file was not read.
     */
    @ImeMethodTag
    public static int getDisableKeyboardMenubarHeight() {
        Object value = customSettings.get("disable_height");
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return 0;
    }

    /**
     * Menu status from keyboard_menu/status, stored only in the range 1 to 4; 0 means it was not
     * set.
     */
    @ImeMethodTag
    public static int getDefaultStatusKeyboardMenu() {
        Object value = customSettings.get("status");
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return 0;
    }

    /**
     * Builds a drawable for a file under keyboard/drawable/. A name ending in .9.png is read as a
     * nine-patch: its border is parsed into NinePatchData and the chunk rebuilt for
     * NinePatchDrawable; other names give a BitmapDrawable. Decoded bitmaps and nine-patch data
     * are cached by name, so each call returns a new drawable over the same cached Bitmap. Returns
     * null for a null name, a missing file, a bitmap that fails to decode, or nine-patch border
     * data that cannot be parsed.
     */
    @ImeMethodTag
    public static Drawable getDrawable(Context context, String string) {
        NinePatchData data = null;
        if (string != null) {
            // A cache hit skips decoding; data stays null here and is recovered from
            // ninePatchCache below.
            Bitmap bitmap = bitmapCache.get(string);
            if (bitmap == null) {
                // The path is found in the configuration location, and a file that fails to decode
                // leaves nothing in the cache.
                File file = getFileConfigurationFile("keyboard/drawable/".concat(string));
                bitmap = (file != null) ? BitmapFactory.decodeFile(file.getPath()) : null;
                if (bitmap == null) {
                    return null;
                }
                if (string.endsWith(".9.png")) {
                    data = NinePatchFactory.parseNinePatch(bitmap);
                    // Nothing is cached on this path, so the same name is decoded and parsed again
                    // on the next call.
                    if (data == null) {
                        bitmap.recycle();
                        return null;
                    }
                    // Strip the one-pixel nine-patch border
                    Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
                    // A 50 by 30 file yields a 48 by 28 content bitmap starting at (1, 1); the raw
                    // bitmap is recycled because only the cropped copy is kept.
                    bitmap.recycle();
                    ninePatchCache.put(string, data);
                    bitmap = content;
                }
                bitmapCache.put(string, bitmap);
            }
            // On a cache hit this is how a nine-patch is told apart from a plain bitmap, since the
            // suffix is not checked again.
            if (data == null && ninePatchCache.containsKey(string)) {
                data = ninePatchCache.get(string);
            }
            Resources resources = context.getResources();
            if (data != null) {
                Rect zoneRect = data.padding;
                int xDivCount = data.xDivs.size();
                int yDivCount = data.yDivs.size();
                // Each div is a Point written as two 4-byte ints, so it takes 8 bytes, and x divs
                // start right after the 32-byte header. With 2 x divs, 1 y div and 9 colors:
                // yDivsOffset 48, colorsOffset 56, and a buffer of 9 * 4 + 56 = 92 bytes.
                int yDivsOffset = xDivCount * 8 + 32;
                int colorsOffset = yDivCount * 8 + yDivsOffset;
                // Serialized nine-patch chunk: 32-byte header, x divs, y divs, colors
                ByteBuffer allocate = ByteBuffer.allocate(data.colors.length * 4 + colorsOffset)
                        .order(ByteOrder.nativeOrder());
                allocate.put(Integer.valueOf(1).byteValue());
                // The count fields give the number of ints, twice the number of div Points; each
                // count is written as a single byte, so larger counts are truncated.
                allocate.put(Integer.valueOf(xDivCount * 2).byteValue());
                allocate.put(Integer.valueOf(yDivCount * 2).byteValue());
                allocate.put(Integer.valueOf(data.colors.length).byteValue());
                // Header after the four count bytes: 32 as the x-div offset (the header size), the
                // y-div offset, the four padding edges in left, right, top, bottom order, then the
                // color offset.
                allocate.putInt(32);
                allocate.putInt(yDivsOffset);
                allocate.putInt(zoneRect.left);
                allocate.putInt(zoneRect.right);
                allocate.putInt(zoneRect.top);
                allocate.putInt(zoneRect.bottom);
                allocate.putInt(colorsOffset);
                for (Object obj : data.xDivs) {
                    Point point = (Point) obj;
                    allocate.putInt(point.x);
                    allocate.putInt(point.y);
                }
                for (Object obj : data.yDivs) {
                    Point point2 = (Point) obj;
                    allocate.putInt(point2.x);
                    allocate.putInt(point2.y);
                }
                for (int color : data.colors) {
                    allocate.putInt(color);
                }
                byte[] chunk = allocate.array();
                // The padding is passed both inside the chunk and as the drawable's padding
                // rectangle.
                return new NinePatchDrawable(resources, bitmap, chunk, data.padding, null);
            }
            // Plain files, and cached names with no nine-patch data, end here.
            return new BitmapDrawable(resources, bitmap);
        }
        return null;
    }

    /**
     * Parses a hex color string through a long so that 8-digit values with the top bit set still
     * convert: "FF112233" gives 4279312947, and intValue keeps the low 32 bits as -15654349.
     * Longer input keeps only its low 32 bits; a leading # or 0x, or any other non-hex text, is
     * logged and yields null.
     */
    @ImeMethodTag
    public static Integer getColor(String object) {
        if (object == null) {
            return null;
        }
        try {
            return Long.valueOf(Long.parseLong(object, 16)).intValue();
        } catch (NumberFormatException e) {
            Log.e("iWnn", new StringBuffer("WnnCustomFunctionUtility.getColor():").append(e).toString());
            return null;
        }
    }

    /**
     * Decimal parse that returns null for null or malformed text, logging the error instead of
     * throwing.
     */
    @ImeMethodTag
    public static Float getFloat(String object) {
        if (object == null) {
            return null;
        }
        try {
            return Float.valueOf(object);
        } catch (NumberFormatException e) {
            Log.e("iWnn", new StringBuffer("WnnCustomFunctionUtility.getFloat():").append(e).toString());
            return null;
        }
    }

    /**
     * Same contract as getFloat for base-10 integers; every numeric attribute in the theme and
     * common files goes through it.
     */
    @ImeMethodTag
    public static Integer getInteger(String object) {
        if (object == null) {
            return null;
        }
        try {
            return Integer.valueOf(object);
        } catch (NumberFormatException e) {
            Log.e("iWnn", new StringBuffer("WnnCustomFunctionUtility.getInteger():").append(e).toString());
            return null;
        }
    }

    /**
     * Looks up a string key loaded by updateCustomStringData; returns null for an unknown or null
     * key or before the strings are loaded.
     */
    @ImeMethodTag
    public static String getString(String string) {
        return customStrings.get(string);
    }

    /**
     * Loads a typeface from keyboard/font/ plus the given name and caches it by name; a cached
     * face is returned without touching the file. When createFromFile throws, the error is logged,
     * null is returned and nothing is cached.
     */
    @ImeMethodTag
    public static Typeface getTypeface(String object) {
        if (object == null) {
            return null;
        }
        Typeface typeface = typefaceCache.get(object);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromFile(new StringBuffer("keyboard/font/").append(object).toString());
            typefaceCache.put(object, typeface);
            return typeface;
        } catch (RuntimeException e) {
            Log.e("iWnn", new StringBuffer("WnnCustomFunctionUtility.getTypeFace():").append(e).toString());
            return typeface;
        }
    }

    /**
     * Writes the defaults collected by setDefaultValueList into the shared preferences in one
     * commit, mapping each known name to its preference key and type; unknown names are ignored.
     * Boolean entries use Boolean.parseBoolean, so any text other than true in any letter case
     * stores false. Afterwards, when half-width alphabet input is off, the language switch key is
     * forced on with a second commit.
     */
    public static void setDefaultPreferences(Context context) {
        SharedPreferences preferences = PreferenceHelper.getSharedPreferences(context);
        // Without preferences or without both default lists there is nothing to write, so the
        // method returns before creating an editor.
        if (preferences == null) {
            return;
        }
        if (mDefaultNameList == null) {
            return;
        }
        if (mDefaultValueList == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // These sets gather repeated entries of one name; each add is followed by putStringSet
        // with the whole set, so the last write holds every collected value.
        HashSet<String> webApiSet = new HashSet<String>();
        HashSet<String> symbolSet = new HashSet<String>();
        for (int i = 0; i < mDefaultNameList.size(); i++) {
            String name = mDefaultNameList.get(i);
            // Names use an underscore where the preference key uses #, so input_mode_type_1_3 is
            // stored under input_mode_type_1#3.
            if (name.equals("input_mode_type_0_0")) {
                editor.putString("input_mode_type_0#0", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_0_1")) {
                editor.putString("input_mode_type_0#1", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_0_2")) {
                editor.putString("input_mode_type_0#2", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_0_3")) {
                editor.putString("input_mode_type_0#3", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_0_4")) {
                editor.putString("input_mode_type_0#4", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_0_5")) {
                editor.putString("input_mode_type_0#5", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_0_6")) {
                editor.putString("input_mode_type_0#6", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_1_0")) {
                editor.putString("input_mode_type_1#0", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_1_1")) {
                editor.putString("input_mode_type_1#1", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_1_2")) {
                editor.putString("input_mode_type_1#2", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_1_3")) {
                editor.putString("input_mode_type_1#3", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_1_4")) {
                editor.putString("input_mode_type_1#4", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_1_5")) {
                editor.putString("input_mode_type_1#5", mDefaultValueList.get(i));
            } else if (name.equals("input_mode_type_1_6")) {
                editor.putString("input_mode_type_1#6", mDefaultValueList.get(i));
            } else if (name.equals("keyboard_50key_type")) {
                editor.putString("keyboard_50key_type", mDefaultValueList.get(i));
            } else if (name.equals("keyboard_skin_add")) {
                // The flag is false only for an empty value or one of the three listed skin names
                // and true for any other skin; the skin name itself is stored either way.
                String value = mDefaultValueList.get(i);
                if (!value.equals("jp.co.cymera.wnnlab.KeyboardImageFrame") && !value.equals("")
                        && !value.equals("jp.co.cymera.wnnlab.KeyboardImageDarkFrame")
                        && !value.equals("jp.co.cymera.wnnlab.KeyboardImageDarkNoFrame")) {
                    editor.putBoolean("user_sets_keyboard_skin", true);
                } else {
                    editor.putBoolean("user_sets_keyboard_skin", false);
                }
                editor.putString("keyboard_skin_add", value);
            } else if (name.equals("opt_display_language_switch_key")) {
                editor.putBoolean("opt_display_language_switch_key", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_change_otherime")) {
                editor.putBoolean("opt_change_otherime", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_display_undo_key")) {
                editor.putBoolean("opt_display_undo_key", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_display_number_key")) {
                editor.putBoolean("opt_display_number_key", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_display_left_right_key")) {
                editor.putBoolean("opt_display_left_right_key", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_split_left_right_key")) {
                editor.putBoolean("opt_split_left_right_key", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("fullscreen_mode")) {
                editor.putBoolean("fullscreen_mode", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("setting_portrait")) {
                editor.putString("setting_portrait", mDefaultValueList.get(i));
            } else if (name.equals("setting_landscape")) {
                editor.putString("setting_landscape", mDefaultValueList.get(i));
            } else if (name.equals("show_candidate_area_always")) {
                editor.putBoolean("show_candidate_area_always", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_enable_half_alphabet")) {
                editor.putBoolean("opt_enable_half_alphabet", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_enable_learning_ja")) {
                editor.putBoolean("opt_enable_learning_ja", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_prediction_ja")) {
                editor.putBoolean("opt_prediction_ja", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_funfun_ja")) {
                editor.putBoolean("opt_funfun_ja", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_spell_correction_ja")) {
                editor.putBoolean("opt_spell_correction_ja", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_half_space_input_ja")) {
                editor.putBoolean("opt_half_space_input_ja", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_enable_learning_zh")) {
                editor.putBoolean("opt_enable_learning_zh", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_spell_correction_zh")) {
                editor.putBoolean("opt_spell_correction_zh", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin")) {
                editor.putBoolean("opt_fuzzy_pinyin", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_z_zh")) {
                editor.putBoolean("opt_fuzzy_pinyin_z_zh", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_c_ch")) {
                editor.putBoolean("opt_fuzzy_pinyin_c_ch", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_s_sh")) {
                editor.putBoolean("opt_fuzzy_pinyin_s_sh", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_an_ang")) {
                editor.putBoolean("opt_fuzzy_pinyin_an_ang", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_en_eng")) {
                editor.putBoolean("opt_fuzzy_pinyin_en_eng", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_in_ing")) {
                editor.putBoolean("opt_fuzzy_pinyin_in_ing", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_l_n")) {
                editor.putBoolean("opt_fuzzy_pinyin_l_n", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_f_h")) {
                editor.putBoolean("opt_fuzzy_pinyin_f_h", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_r_l")) {
                editor.putBoolean("opt_fuzzy_pinyin_r_l", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_k_g")) {
                editor.putBoolean("opt_fuzzy_pinyin_k_g", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_ian_iang")) {
                editor.putBoolean("opt_fuzzy_pinyin_ian_iang", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_fuzzy_pinyin_uan_uang")) {
                editor.putBoolean("opt_fuzzy_pinyin_uan_uang", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_enable_learning_en")) {
                editor.putBoolean("opt_enable_learning_en", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_prediction_en")) {
                editor.putBoolean("opt_prediction_en", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_funfun_en")) {
                editor.putBoolean("opt_funfun_en", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_spell_correction_en")) {
                editor.putBoolean("opt_spell_correction_en", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_auto_space")) {
                editor.putBoolean("opt_auto_space", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("auto_caps")) {
                editor.putBoolean("auto_caps", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("key_sound")) {
                editor.putBoolean("key_sound", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("key_vibration")) {
                editor.putBoolean("key_vibration", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("key_vibrate_time")) {
                // Text that is not a number is logged and skipped; the other values are still written.
                try {
                    editor.putInt("key_vibrate_time", Integer.parseInt(mDefaultValueList.get(i)));
                } catch (NumberFormatException e) {
                    Log.e("iWnn", new StringBuffer("setDefaultPreferences():").append(e).toString());
                }
            } else if (name.equals("popup_preview")) {
                editor.putBoolean("popup_preview", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("parenthesis_cursor_movement")) {
                editor.putBoolean("parenthesis_cursor_movement", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("flick_input")) {
                editor.putBoolean("flick_input", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("flick_number_input")) {
                editor.putBoolean("flick_number_input", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("flick_sensitivity_relative")) {
                editor.putString("flick_sensitivity_relative", mDefaultValueList.get(i));
            } else if (name.equals("flick_toggle_input")) {
                editor.putBoolean("flick_toggle_input", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_auto_cursor_movement")) {
                editor.putString("opt_auto_cursor_movement", mDefaultValueList.get(i));
            } else if (name.equals("input_method_for_zhhk")) {
                editor.putString("input_method_for_zhhk", mDefaultValueList.get(i));
            } else if (name.equals("input_method_for_zhcn")) {
                editor.putString("input_method_for_zhcn", mDefaultValueList.get(i));
            } else if (name.equals("input_method_for_zhtw")) {
                editor.putString("input_method_for_zhtw", mDefaultValueList.get(i));
            } else if (name.equals("opt_mushroom")) {
                editor.putString("opt_mushroom", mDefaultValueList.get(i));
            } else if (name.equals("opt_wnnconnector_all_gettext")) {
                editor.putBoolean("opt_wnnconnector_all_gettext", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_multiwebapi")) {
                // At most 5 distinct values are kept; a repeated value does not count twice, and
                // once 5 are held further entries are dropped.
                if (webApiSet.size() < 5) {
                    webApiSet.add(mDefaultValueList.get(i));
                    editor.putStringSet("opt_multiwebapi", webApiSet);
                }
            } else if (name.equals("opt_multiwebapi_auto_connect")) {
                editor.putBoolean("opt_multiwebapi_auto_connect", Boolean.parseBoolean(mDefaultValueList.get(i)));
            } else if (name.equals("opt_add_symbol_list") && symbolSet.size() < 5) {
                symbolSet.add(mDefaultValueList.get(i));
                editor.putStringSet("opt_add_symbol_list", symbolSet);
            }
        }
        // This commit must land before the reads below, which see the values just written and fall
        // back to resource defaults only when a key is still absent.
        editor.commit();
        Resources resources = context.getResources();
        boolean halfAlphabet = preferences.getBoolean("opt_enable_half_alphabet",
                resources.getBoolean(R.bool.half_alphabet_mode_default_value));
        if (halfAlphabet) {
            return;
        }
        boolean languageSwitchKey = preferences.getBoolean("opt_display_language_switch_key",
                resources.getBoolean(R.bool.opt_display_language_switch_key_default_value));
        // Applies only when half-width alphabet is off: the language switch key is then turned on
        // even if the defaults file set it false.
        if (!languageSwitchKey) {
            editor.putBoolean("opt_display_language_switch_key", true);
        }
        editor.commit();
    }

    /**
     * Collects default settings from a parser that must be positioned on the version element, as
     * createParser leaves it. Every later start tag with attributes adds its name and its first
     * attribute value, whatever the nesting. On a parse or read error the pairs read so far still
     * replace the stored lists; a null parser leaves them unchanged.
     */
    public static void setDefaultValueList(XmlPullParser xmlPullParser) {
        if (xmlPullParser != null) {
            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<String> valueList = new ArrayList<>();
            try {
                // require throws when the parser is not on a version start tag; the catch below
                // then leads to two empty lists being stored.
                xmlPullParser.require(2, null, "version");
                while (true) {
                    int event = xmlPullParser.next();
                    if (event == 1) break;
                    if (2 == event && xmlPullParser.getAttributeCount() > 0) {
                        String name = xmlPullParser.getName();
                        // The first attribute is taken whatever its name. setDefaultPreferences
                        // pairs names and values by index, so an element without attributes, such
                        // as a grouping one, is skipped to keep the two lists aligned.
                        String attributeValue = xmlPullParser.getAttributeValue(0);
                        if (name != null) {
                            nameList.add(name);
                        }
                        if (attributeValue != null) {
                            valueList.add(attributeValue);
                        }
                    }
                }
            } catch (XmlPullParserException xmlPullParserException) {
                Log.e("iWnn", new StringBuffer("setDefaultValueList():").append(xmlPullParserException).toString());
            } catch (IOException iOException) {
                Log.e("iWnn", new StringBuffer("setDefaultValueList():").append(iOException).toString());
            }
            mDefaultNameList = nameList;
            mDefaultValueList = valueList;
        }
    }

    /**
     * Applies language defaults from the same name and value lists as setDefaultPreferences:
     * pref_key_use_system_locales is passed to the language pack data, and
     * pref_key_enable_languages entries are gathered only while hasEnabledLanguages reports none
     * for this context. Returns early without preferences or without both lists.
     */
    public static void applyLanguageDefaults(Context context) {
        if (PreferenceHelper.getSharedPreferences(context) == null) {
            return;
        }
        if (mDefaultNameList == null) {
            return;
        }
        if (mDefaultValueList == null) {
            return;
        }
        HashSet languages = new HashSet<>();
        KeyboardLanguagePackData kLPD = KeyboardLanguagePackData.getInstance();
        boolean useSystemLocalesFound = false;
        boolean useSystemLocales = false;
        for (int i = 0; i < mDefaultNameList.size(); ++i) {
            String name = mDefaultNameList.get(i);
            // When the name appears more than once the last value wins, though setUseSystemLocales
            // is called for each.
            if (name.equals("pref_key_use_system_locales")) {
                useSystemLocales = Boolean.parseBoolean(mDefaultValueList.get(i));
                kLPD.setUseSystemLocales(context, useSystemLocales);
                useSystemLocalesFound = true;
            } else if (name.equals("pref_key_enable_languages")) {
                // When the user already has enabled languages, the listed ones are not collected
                // at all.
                if (!KeyboardLanguagePackData.hasEnabledLanguages(context)) {
                    languages.add(mDefaultValueList.get(i));
                }
            }
        }
        // When the file asks for system locales, they are applied, and any listed languages are
        // not saved. With them off and none listed, the system's languages are saved only while
        // the user has enabled none.
        if (useSystemLocalesFound && useSystemLocales) {
            kLPD.applyLanguages(context);
        } else if (useSystemLocalesFound && !useSystemLocales && languages.isEmpty()
                && !KeyboardLanguagePackData.hasEnabledLanguages(context)) {
            languages = kLPD.getSystemLocaleLanguages(context);
        }
        // Without a pref_key_use_system_locales entry the flag stays false, so listed languages
        // are still saved and applied here.
        if (!useSystemLocales && !languages.isEmpty()) {
            KeyboardLanguagePackData.saveEnabledLanguages(context, languages);
            kLPD.applyLanguages(context);
        }
    }

    /**
     * Reloads customStrings when the first locale of the context differs from the tag saved under
     * custom_key_read_string_locale, or when the map is empty. The base file is read first and
     * then keyboard_string_custom_ plus the language tag plus .xml, such as
     * keyboard_string_custom_ja-JP.xml for ja-JP, so locale entries replace base entries of the
     * same name. A missing or rejected file is skipped.
     */
    public static void updateCustomStringData(ContextWrapper contextWrapper) {
        SharedPreferences preferences = contextWrapper.getSharedPreferences("not_reset_settings_pref", 0);
        String savedTag = preferences.getString("custom_key_read_string_locale", "");
        String languageTag = ((Locale) WnnUtility.getLocaleList(contextWrapper).get(0)).toLanguageTag();
        // Clearing here forces the reload below; an unchanged tag with a filled map reads nothing.
        if (!savedTag.equals(languageTag)) {
            customStrings.clear();
        }
        if (customStrings.isEmpty()) {
            SharedPreferences.Editor editor = preferences.edit();
            // The tag is saved before reading, so if neither file yields strings the map stays
            // empty and the next call reads again.
            editor.putString("custom_key_read_string_locale", languageTag);
            editor.commit();
            ArrayList<String> fileNames = new ArrayList<>();
            fileNames.add("keyboard/keyboard_string_custom_base.xml");
            fileNames.add(new StringBuffer("keyboard/keyboard_string_custom_").append(languageTag).append(".xml")
                    .toString());
            for (String fileName : fileNames) {
                File file = getFileConfigurationFile(fileName);
                XmlPullParser parser;
                FileInputStream iStream;
                if (file != null) {
                    iStream = openStream(file);
                    if (iStream != null) {
                        parser = createParser(fileName, iStream);
                    } else {
                        parser = null;
                    }
                } else {
                    iStream = null;
                    parser = null;
                }
                if (parser == null) {
                    closeStream(iStream);
                    continue;
                }
                boolean startString = false;
                try {
                    while (true) {
                        int event = parser.next();
                        if (event == 1) break;
                        String eventName = parser.getName();
                        if (2 == event) {
                            // Entries count only after the string start tag; each child element
                            // stores its value attribute under its own element name.
                            if ("string".equals(eventName)) {
                                startString = true;
                                continue;
                            }
                            if (startString) {
                                String attributeValue = parser.getAttributeValue(null, "value");
                                if (attributeValue != null) {
                                    // An element named theme_title with value "My theme" makes
                                    // getString("theme_title") return that text.
                                    customStrings.put(eventName, attributeValue);
                                    continue;
                                }
                            }
                            logParseError(fileName, parser);
                            continue;
                        }
                        // The end tag of string ends this file's walk; anything after it is
                        // ignored.
                        if (3 == event && "string".equals(eventName)) break;
                    }
                } catch (XmlPullParserException xmlPullParserException) {
                    logParseError(fileName, parser);
                    Log.e("iWnn", new StringBuffer("updateCustomStringData():").append(xmlPullParserException).toString());
                } catch (IOException iOException) {
                    logParseError(fileName, parser);
                    Log.e("iWnn", new StringBuffer("updateCustomStringData():").append(iOException).toString());
                }
                closeStream(iStream);
            }
        }
    }

    /**
     * Returns the hidden-setting values from settings/setting_hide_custom.xml, reading the file
     * only until one parse succeeds. It collects the first attribute value of every start tag with
     * attributes after the version element. When the file is missing or rejected, null is returned
     * and the next call tries again; a read error midway keeps the values gathered so far.
     */
    public static ArrayList getHiddenValueList() {
        if (mHiddenValueList != null) {
            return mHiddenValueList;
        }
        String fileName = "settings/setting_hide_custom.xml";
        File file = getFileConfigurationFile(fileName);
        if (file != null) {
            FileInputStream fileInputStream = openStream(file);
            if (fileInputStream != null) {
                XmlPullParser imParser = createParser(fileName, fileInputStream);
                if (imParser != null) {
                    ArrayList<String> hiddenList = new ArrayList<>();
                    try {
                        // As in setDefaultValueList, the parser must still be on the version
                        // element; a mismatch throws and an empty list is cached.
                        imParser.require(2, null, "version");
                        while (true) {
                            int event = imParser.next();
                            if (event == 1) break;
                            if (2 == event && imParser.getAttributeCount() > 0) {
                                String attributeValue = imParser.getAttributeValue(0);
                                if (attributeValue != null) {
                                    hiddenList.add(attributeValue);
                                }
                            }
                        }
                    } catch (XmlPullParserException xmlPullParserException) {
                        Log.e("iWnn", new StringBuffer("setHiddenValueList():").append(xmlPullParserException).toString());
                    } catch (IOException iOException) {
                        Log.e("iWnn", new StringBuffer("setHiddenValueList():").append(iOException).toString());
                    }
                    // Cached even when the list is empty, so a file without entries is not reread.
                    mHiddenValueList = hiddenList;
                }
                closeStream(fileInputStream);
            }
        }
        return mHiddenValueList;
    }

    /**
     * Integer ids from iwnnime_menu/gone_items in the common file, in document order; null when
     * none were read.
     */
    public static ArrayList getGoneMenuItems() {
        Object object = customSettings.get("iwnnime_menu_gone_items");
        if (object instanceof ArrayList) {
            return (ArrayList) object;
        }
        return null;
    }

    /**
     * One error line carrying the file name and the parser's current line number.
     */
    @ImeMethodTag
    public static void outputErrorLogMessage(String fileName, int lineNumber) {
        Log.e("iWnn", new StringBuffer("[Wnn Keyboard Lab-custom]xml error ").append(fileName).append(" ")
                .append(lineNumber).toString());
    }

    /**
     * Wraps the stream in a pull parser and checks the format version. The first start tag named
     * version decides: its first attribute, whatever its name, must parse as 2 or 3, and the
     * parser is then returned positioned on that tag, which setDefaultValueList and
     * getHiddenValueList rely on. Any other outcome returns null without closing the stream, so
     * the caller must close it.
     */
    public static XmlPullParser createParser(String fileName, FileInputStream fileInputStream) {
        if (fileInputStream == null) {
            return null;
        }
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // Namespace processing is off, so element names are matched exactly as written,
            // prefixes included.
            xmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            // A null encoding lets the parser detect it from the document.
            xmlPullParser.setInput(fileInputStream, null);
            // Event codes: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG
            while (true) {
                int event = xmlPullParser.next();
                if (event == 1) break;
                String versionName = xmlPullParser.getName();
                // Elements before the version tag are passed over without checks.
                if (2 != event || !"version".equals(versionName)) {
                    continue;
                }
                // Only format versions 2 and 3 are accepted
                if (xmlPullParser.getAttributeCount() > 0) {
                    // Non-numeric text throws NumberFormatException, caught below and logged
                    // without a line number; a value of 4, or a version tag without attributes,
                    // breaks out and is logged with its line.
                    Integer attributeVersion = Integer.valueOf(xmlPullParser.getAttributeValue(0));
                    if (3 == attributeVersion.intValue() || 2 == attributeVersion.intValue()) {
                        return xmlPullParser;
                    }
                }
                break;
            }
            // Also reached when the document has no version tag at all.
            logParseError(fileName, xmlPullParser);
            return null;
        } catch (XmlPullParserException xmlPullParserException) {
            Log.e("iWnn", new StringBuffer("getXmlPullParser():").append(xmlPullParserException).toString());
            return null;
        } catch (NumberFormatException numberFormatException) {
            Log.e("iWnn", new StringBuffer("getXmlPullParser():").append(numberFormatException).toString());
            return null;
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e("iWnn", new StringBuffer("getXmlPullParser():").append(illegalArgumentException).toString());
            return null;
        } catch (IOException iOException) {
            Log.e("iWnn", new StringBuffer("getXmlPullParser():").append(iOException).toString());
            return null;
        }
    }

    /**
     * Logs the parser's current line for the given file name; a null parser logs nothing.
     */
    public static void logParseError(String string, XmlPullParser xmlPullParser) {
        if (xmlPullParser != null) {
            outputErrorLogMessage(string, xmlPullParser.getLineNumber());
        }
    }

    /**
     * Returns null instead of throwing for a null file, a missing or unreadable file, or denied
     * access.
     */
    public static FileInputStream openStream(File file) {
        if (file == null) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException | SecurityException exception) {
            return null;
        }
    }

    /**
     * Accepts null so callers can close unconditionally; a close failure is logged, not thrown.
     */
    public static void closeStream(FileInputStream fileInputStream) {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
                return;
            } catch (IOException iOException) {
                Log.e("iWnn", new StringBuffer("closeFileInputStream():").append(iOException).toString());
                return;
            }
        }
    }

    /**
     * Parses keyboard/keyboard_common_custom.xml into customSettings. Elements are read by section
     * (keyboard, keyboard_menu, setting_panel, candidates, iwnnime_menu) and stored only when
     * their values pass the range checks; anything else is logged. A file no newer than the saved
     * timestamp is skipped while settings are already loaded.
     */
    public static void readCustomCommonFile(ContextWrapper contextWrapper) {
        String fileName = "keyboard/keyboard_common_custom.xml";
        File file = getFileConfigurationFile(fileName);
        FileInputStream fileInputStream;
        XmlPullParser xmlPullParser;
        if (file != null) {
            fileInputStream = openStream(file);
            if (fileInputStream != null) {
                xmlPullParser = createParser(fileName, fileInputStream);
            } else {
                xmlPullParser = null;
            }
        } else {
            fileInputStream = null;
            xmlPullParser = null;
        }
        if (xmlPullParser == null) {
            closeStream(fileInputStream);
            return;
        }
        // file is non-null here because a parser exists only when a stream was opened from it.
        long lastModifiedTime = file.lastModified();
        SharedPreferences preferences = contextWrapper.getSharedPreferences("not_reset_settings_pref", 0);
        HashMap<String, Object> hashMap = customSettings;
        // An empty map, as at first use in a process, is filled regardless of the timestamp, since
        // the settings live only in memory.
        if (!hashMap.isEmpty()) {
            // Skip reading when the file has not changed since the last read
            long commonTimeStamp = preferences.getLong("custom_key_read_common_time_stamp", 0L);
            // With a saved stamp of 5000, a file modified at 4000 is skipped and one modified at
            // 6000 clears the map and is reread; a stamp of 0 means none was saved.
            if (0L != commonTimeStamp && lastModifiedTime <= commonTimeStamp) {
                closeStream(fileInputStream);
                return;
            }
            hashMap.clear();
        }
        SharedPreferences.Editor editor = preferences.edit();
        // The stamp is written before parsing, so a file that fails midway is not reread while the
        // map holds entries and the file is unchanged.
        editor.putLong("custom_key_read_common_time_stamp", lastModifiedTime);
        editor.commit();
        try {
            String packageName = contextWrapper.getPackageName();
            Resources resources = contextWrapper.getResources();
            // section holds the section start tag seen last; it is not a stack, and any section
            // end tag resets it to empty.
            String section = "";
            while (true) {
                int event = xmlPullParser.next();
                if (event == 1) break;
                String elementName = xmlPullParser.getName();
                if (2 == event) {
                    // Section tags themselves are never stored or logged.
                    if ("keyboard".equals(elementName) || "keyboard_menu".equals(elementName)
                            || "setting_panel".equals(elementName) || "candidates".equals(elementName)
                            || "iwnnime_menu".equals(elementName)) {
                        section = elementName;
                        continue;
                    }
                    // height must be a positive integer; 0, negatives and text are logged and
                    // dropped.
                    if ("keyboard".equals(section) && "height".equals(elementName)) {
                        Integer elementValue = getInteger(xmlPullParser.getAttributeValue(null, "value"));
                        if (elementValue != null && elementValue.intValue() > 0) {
                            hashMap.put(elementName, elementValue);
                            continue;
                        }
                    } else if ("keyboard_menu".equals(section)) {
                        Integer elementValue = getInteger(xmlPullParser.getAttributeValue(null, "value"));
                        // status accepts 1 to 4, so a value of 5 is logged and dropped.
                        if ("status".equals(elementName)) {
                            if (elementValue != null && 1 <= elementValue.intValue() && elementValue.intValue() <= 4) {
                                hashMap.put(elementName, elementValue);
                                continue;
                            }
                        } else if ("disable_height".equals(elementName)) {
                            if (elementValue != null && elementValue.intValue() > 0) {
                                hashMap.put(elementName, elementValue);
                                continue;
                            }
                        } else if (!"key_keyboard_menu_function_icon_id_1".equals(elementName)
                                && !"key_keyboard_menu_function_icon_id_2".equals(elementName)
                                && !"key_keyboard_menu_function_icon_id_3".equals(elementName)
                                && !"key_keyboard_menu_function_icon_id_4".equals(elementName)
                                && !"key_keyboard_menu_function_icon_id_5".equals(elementName)) {
                            // disable_setting_panel is stored as 0 without reading its value
                            // attribute; other unknown keyboard_menu names fall through to the
                            // log.
                            if ("disable_setting_panel".equals(elementName)) {
                                hashMap.put(elementName, 0);
                                continue;
                            }
                        } else if (elementValue != null && elementValue.intValue() > 0
                                && elementValue.intValue() <= 11) {
                            // The five function icon elements accept 1 to 11 and are stored under
                            // their own names; 0 or 12 is logged.
                            hashMap.put(elementName, elementValue);
                            continue;
                        }
                    } else if ("setting_panel".equals(section) && "gone_items".equals(elementName)) {
                        String attributeValue = xmlPullParser.getAttributeValue(null, "value");
                        if (attributeValue != null) {
                            // Each gone item names a string resource of this package, looked up by
                            // name with getIdentifier, and its id is appended to the shared list.
                            Object goneItemsObject = hashMap.get("setting_panel_gone_items");
                            ArrayList goneItems;
                            if (goneItemsObject instanceof ArrayList) {
                                goneItems = (ArrayList) goneItemsObject;
                            } else {
                                // The list is created and stored before the lookup, so an
                                // unresolvable name still leaves an empty list in the map.
                                goneItems = new ArrayList<>();
                                hashMap.put("setting_panel_gone_items", goneItems);
                            }
                            int identifier = resources.getIdentifier(attributeValue, "string", packageName);
                            // getIdentifier returns 0 for an unknown name; such an entry is logged
                            // and not added.
                            if (identifier != 0) {
                                goneItems.add(Integer.valueOf(identifier));
                                continue;
                            }
                        }
                    } else if ("candidates".equals(section) && "segment".equals(elementName)) {
                        Integer elementValue = getInteger(xmlPullParser.getAttributeValue(null, "value"));
                        // segment accepts 1 to 10.
                        if (elementValue != null && elementValue.intValue() > 0 && elementValue.intValue() <= 10) {
                            hashMap.put(elementName, elementValue);
                            continue;
                        }
                    } else if ("iwnnime_menu".equals(section) && "gone_items".equals(elementName)) {
                        Integer elementValue = getInteger(xmlPullParser.getAttributeValue(null, "value"));
                        if (elementValue != null) {
                            // Any integer is accepted here, repeats included, and getGoneMenuItems
                            // returns this list as it stands.
                            Object goneIdsValue = hashMap.get("iwnnime_menu_gone_items");
                            ArrayList goneIds;
                            if (goneIdsValue instanceof ArrayList) {
                                goneIds = (ArrayList) goneIdsValue;
                            } else {
                                goneIds = new ArrayList<>();
                                hashMap.put("iwnnime_menu_gone_items", goneIds);
                            }
                            goneIds.add(elementValue);
                            continue;
                        }
                    }
                    // Reached by every start tag outside a known section and by values failing the
                    // checks above; the element is skipped and parsing continues.
                    logParseError(fileName, xmlPullParser);
                    continue;
                }
                if (3 == event && ("keyboard".equals(elementName) || "keyboard_menu".equals(elementName)
                        || "setting_panel".equals(elementName) || "candidates".equals(elementName)
                        || "iwnnime_menu".equals(elementName))) {
                    // Reset so that tags after a section closes are not read as its children.
                    section = "";
                }
            }
        } catch (XmlPullParserException xmlPullParserException) {
            logParseError(fileName, xmlPullParser);
            Log.e("iWnn", new StringBuffer("readCustomCommonFile():").append(xmlPullParserException).toString());
        } catch (IOException iOException) {
            logParseError(fileName, xmlPullParser);
            Log.e("iWnn", new StringBuffer("readCustomCommonFile():").append(iOException).toString());
        }
        // Entries stored before a parse or read error stay in customSettings.
        closeStream(fileInputStream);
    }
}
