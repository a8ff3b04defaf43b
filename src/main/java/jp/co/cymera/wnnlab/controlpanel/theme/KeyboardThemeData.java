/*
 * Keeps keyboard-theme settings for the control panel in shared preferences and builds the theme
 * list shown to the user. The skin choice lives in the default preferences as a name plus a flag
 * telling whether the user picked it, and loadKeyboardSkin maps built-in choices to the light or
 * dark variant. My-theme entries are stored as twelve parallel JSON arrays of strings in a
 * separate preferences file, one set per orientation: saveMyThemeSettings writes them,
 * loadMyThemeList rebuilds items from them, and getThemeListItems turns those items into rows
 * after a leading create row. The instance methods are synchronized on the object, so callers
 * sharing the getInstance() object do not interleave these reads and writes. getStartTag and
 * getLabelName are static helpers for reading XML setting files of other packages, and the
 * lifecycle and menu callbacks do little beyond provideSummary.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * キーボードテーマ情報を保持するコントロールパネル用共有情報
 */
public class KeyboardThemeData implements Lifecycle, MenuPresenter.Callback, Preference.SummaryProvider<Preference> {
    /** マイテーマアイテム作成に使うID */
    private static final String MY_THEME_LIST_ITEM_BASE_ID = "jp.co.cymera.wnnlab.mytheme";
    /** Singleton instance */
    public static KeyboardThemeData instance;
    /** Additional shared instance */
    public static KeyboardThemeData alternateInstance;
    /** Kind given to the constructor; getInstance() uses 0 and no method reads it */
    public final int type;

    /**
     * type is only stored; getInstance() creates the shared instance with 0.
     */
    public KeyboardThemeData(int type) {
        this.type = type;
    }

    /**
     * 指定したタグの開始位置までパーサーを進める
     * (1: END_DOCUMENT, 2: START_TAG)
     *
     * @param tagName tag to search for
     * @param parser parser
     * @return parser, or null when the end of the document was reached
     */
    public static XmlResourceParser getStartTag(String tagName, XmlResourceParser parser) {
        // A null parser skips the search and is returned as is, so the result is null.
        if (parser != null) {
            int eventType;
            try {
                do {
                    // next() runs before any check, so the event the parser already sits on is
                    // never tested; if it is on the wanted tag, the search moves on to a later
                    // one. The loop stops at END_DOCUMENT or at a START_TAG whose name equals
                    // tagName, skipping text, end tags and other start tags.
                    eventType = parser.next();
                } while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.START_TAG || !tagName.equals(parser.getName())));
            } catch (IOException e) {
                // Every caught failure is logged and yields null, the same result as not finding
                // the tag, so callers cannot tell the two apart.
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            } catch (IllegalArgumentException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            } catch (IllegalStateException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            } catch (SecurityException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            } catch (ActivityNotFoundException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            } catch (SQLiteException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            } catch (SQLException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            } catch (XmlPullParserException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return null;
            }
            // Reaching the end of the document or a caught exception returns null, so a non-null
            // result means the tag was found.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return null;
            }
            // On success the parser sits on the matching start tag, so its attribute methods refer
            // to that tag's attributes.
            return parser;
        }
        return parser;
    }

    /**
     * GETTER singleton.
     * Only one instance for the application.
     *
     *  @return instance
     */
    public static synchronized KeyboardThemeData getInstance() {
        // The shared instance is created lazily on the first call; the method is static
        // synchronized, so threads calling at once get the same object. The constructor is public,
        // so other instances can still exist.
        if (instance == null) {
            instance = new KeyboardThemeData(0);
        }
        return instance;
    }

    /**
     * 外部パッケージの設定ファイルからラベル名を取得する
     *
     * @param activity activity
     * @param info application info of the package
     * @param index number of the setting file
     * @return label name ("" if not found)
     */
    public static String getLabelName(Context activity, ApplicationInfo info, int index) {
        // Bundle.getInt gives 0 when there is no "settingfileN" entry; for index 2 the key read is
        // "settingfile2". metaData must be non-null or this line throws.
        int xmlId = info.metaData.getInt("settingfile" + index);
        PackageManager packageManager = activity.getPackageManager();
        String packageName = info.packageName;
        Resources resources = null;
        // The XML is read from the other package's resources through the PackageManager; a null
        // parser skips straight to the empty label.
        XmlResourceParser xml = packageManager.getXml(packageName, xmlId, null);
        if (xml != null) {
            AttributeSet attrs = getStartTag("label_name", xml);
            // Takes the resource id from the first attribute of the label_name tag; the parser is
            // closed then.
            int labelId = (attrs != null) ? attrs.getAttributeResourceValue(0, 0) : 0;
            // The parser is closed before the resource lookup; only the labelId read before
            // closing is used afterwards.
            xml.close();
            if (attrs != null) {
                try {
                    // A missing package is only printed, leaving resources null, so the result is
                    // "".
                    resources = packageManager.getResourcesForApplication(info.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (resources != null) {
                    // The text is looked up in the other package's resources, because labelId was
                    // read from that package's XML.
                    return resources.getString(labelId);
                }
            }
        }
        return "";
    }

    /**
     * Save user settings keyboard skin
     *
     *  @param activity:activity instance.
     *  @param skin:keyboard skin added to save .
     */
    public synchronized void setKeyboardSkinAdd(Context activity, String skin) {
        // The skin choice goes to the default preferences, the same file loadKeyboardSkin reads.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        boolean userSets = false;
        if (skin == null) {
            // Removing the key makes loadKeyboardSkin fall back to its KeyboardImageFrame default,
            // and with userSets false the night-mode mapping applies.
            editor.remove("keyboard_skin_add");
            userSets= false;
        } else {
            editor.putString("keyboard_skin_add", skin);

            // The three built-in frame names and the empty string count as non-user choices; any
            // other string is flagged as set by the user, so loadKeyboardSkin returns it
            // unchanged.
            switch (skin) {
                case "jp.co.cymera.wnnlab.KeyboardImageFrame":
                    userSets = false;
                    break;
                case "":
                    userSets = false;
                    break;
                case "jp.co.cymera.wnnlab.KeyboardImageDarkFrame":
                    userSets = false;
                    break;
                case "jp.co.cymera.wnnlab.KeyboardImageDarkNoFrame":
                    userSets = false;
                    break;
                default:
                    userSets = true;
                    break;
            }
        }
        // The flag is written in the same edit as the name, so the two change together.
        editor.putBoolean("user_sets_keyboard_skin", userSets);
        // commit() writes synchronously and reports success as a boolean, which is ignored here.
        editor.commit();
    }

    /**
     * マイテーマ情報をローカルストレージに保存する
     *
     * @param activity activity
     * @param list myTheme list
     * @param orientation current screen state.Orientation
     */
    public synchronized void saveMyThemeSettings(Context activity, ArrayList list, int orientation) {
        // My-theme data goes to a private file named not_reset_settings_pref, not the default
        // preferences; loadMyThemeList reads the same file.
        SharedPreferences tSetting = activity.getSharedPreferences(
                "not_reset_settings_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tSetting.edit();

        // Every key gets "_land" in landscape and "_port" otherwise, so each orientation keeps its
        // own list; landscape image names go to "mytheme_image_name_land".
        String addName = "_port";
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            addName = "_land";
        }

        // An empty list removes all twelve keys; loadMyThemeList then finds no image-name key and
        // returns an empty list.
        if (list.isEmpty()) {
            editor.remove("mytheme_image_name" + addName);
            editor.remove("mytheme_image_brightness" + addName);
            editor.remove("mytheme_key_top_edge" + addName);
            editor.remove("mytheme_key_top_char_color" + addName);
            editor.remove("mytheme_key_top_edge_color" + addName);
            editor.remove("mytheme_key_preview_char_color" + addName);
            editor.remove("mytheme_key_preview_bg_color" + addName);
            editor.remove("mytheme_key_frame" + addName);
            editor.remove("mytheme_key_inputmode_select_char_color" + addName);
            editor.remove("mytheme_key_frame_color" + addName);
            editor.remove("mytheme_key_enter_bg_color" + addName);
            editor.remove("mytheme_key_inputmode_select_edge_color" + addName);
        } else {
            JSONArray imgListstr = new JSONArray();
            JSONArray imgBrightnessliststr = new JSONArray();
            JSONArray keyEdgelististStr = new JSONArray();
            JSONArray keyTopEdgeColorListStr = new JSONArray();
            JSONArray keyTopColorListStr = new JSONArray();
            JSONArray keyPrevCharColorListStr = new JSONArray();
            JSONArray keyPrevBgColorListStr = new JSONArray();
            JSONArray keyFrameListStr = new JSONArray();
            JSONArray keyFrameCharColorListStr = new JSONArray();
            JSONArray keyFrameColorListStr = new JSONArray();
            JSONArray keyBgColorListStr = new JSONArray();
            JSONArray keyEdgeColorListStr = new JSONArray();

            // Each item adds one entry to all twelve arrays, so index n of every array describes
            // the same theme, an alignment loadMyThemeList depends on. Every element must be a
            // KeyboardThemeItem or the cast throws.
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                KeyboardThemeItem info = (KeyboardThemeItem) it.next();
                // Image names are stored as they are; every other field is an int stored as a
                // decimal string, so brightness 80 becomes "80", which loadMyThemeList parses back
                // with Integer.valueOf.
                imgListstr.put(info.imageName);
                imgBrightnessliststr.put(String.valueOf(info.imageBrightness));
                keyEdgelististStr.put(String.valueOf(info.keyTopEdge));
                // The local array names do not follow the keys: this array holds keyTopCharColor
                // and is saved under "mytheme_key_top_char_color", while keyTopColorListStr holds
                // keyTopEdgeColor. The keys match the item fields, and loading reads each key back
                // into the same field.
                keyTopEdgeColorListStr.put(String.valueOf(info.keyTopCharColor));
                keyTopColorListStr.put(String.valueOf(info.keyTopEdgeColor));
                keyPrevCharColorListStr.put(String.valueOf(info.keyPreviewCharColor));
                keyPrevBgColorListStr.put(String.valueOf(info.keyPreviewBgColor));
                keyFrameListStr.put(String.valueOf(info.keyFrame));
                keyFrameCharColorListStr.put(String.valueOf(info.keyInputModeSelectCharColor));
                keyFrameColorListStr.put(String.valueOf(info.keyFrameColor));
                keyBgColorListStr.put(String.valueOf(info.keyEnterBgColor));
                keyEdgeColorListStr.put(String.valueOf(info.keyInputModeSelectEdgeColor));
            }
            editor.putString("mytheme_image_name" + addName, imgListstr.toString());
            editor.putString("mytheme_image_brightness" + addName, imgBrightnessliststr.toString());
            editor.putString("mytheme_key_top_edge" + addName, keyEdgelististStr.toString());
            editor.putString("mytheme_key_top_char_color" + addName, keyTopEdgeColorListStr.toString());
            editor.putString("mytheme_key_top_edge_color" + addName, keyTopColorListStr.toString());
            editor.putString("mytheme_key_preview_char_color" + addName, keyPrevCharColorListStr.toString());
            editor.putString("mytheme_key_preview_bg_color" + addName, keyPrevBgColorListStr.toString());
            editor.putString("mytheme_key_frame" + addName, keyFrameListStr.toString());
            editor.putString("mytheme_key_inputmode_select_char_color" + addName, keyFrameCharColorListStr.toString());
            editor.putString("mytheme_key_frame_color" + addName, keyFrameColorListStr.toString());
            editor.putString("mytheme_key_enter_bg_color" + addName, keyBgColorListStr.toString());
            editor.putString("mytheme_key_inputmode_select_edge_color" + addName, keyEdgeColorListStr.toString());
        }
        // apply() updates the in-memory preferences at once and writes to storage in the
        // background, so a following loadMyThemeList already sees the new data.
        editor.apply();
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public void addListener(LifecycleListener listener) {
        // A listener is started as soon as it is added, and removeListener does nothing, so this
        // object never sends it onStop or onDestroy.
        listener.onStart();
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        // Returning false tells the menu that this callback did not handle opening the submenu.
        return false;
    }

    @Override
    public void removeListener(LifecycleListener listener) {
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        // The cast means this provider may only be set on EditTextPreference instances; any other
        // Preference throws ClassCastException.
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        // Null and empty text both show the not_set string; otherwise the entered text itself is
        // the summary.
        if (TextUtils.isEmpty(editTextPreference.getText())) {
            return editTextPreference.getContext().getString(R.string.not_set);
        }
        return editTextPreference.getText();
    }

    /**
     * Load current Keyboard skin base on Current Context configuration.
     *
     *  @param activity:activity instance.
     *  @return Keyboard skin name. ("": Default)
     */
    public synchronized String loadKeyboardSkin(Context activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // With nothing stored the name is KeyboardImageFrame and the flag false, so a fresh
        // install goes through the night-mode mapping below.
        String skinPath = pref.getString("keyboard_skin_add", "jp.co.cymera.wnnlab.KeyboardImageFrame");

        // A skin the user picked is returned unchanged; only built-in choices are remapped to the
        // current light or dark mode.
        boolean userSets = pref.getBoolean("user_sets_keyboard_skin", false);
        if (!userSets) {
            // Masking uiMode keeps only the night bits; any value other than UI_MODE_NIGHT_YES,
            // including undefined, is treated as light.
            int currentNightMode = activity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;

            // In light mode both framed skins map to KeyboardImageFrame and anything else, such as
            // "" or KeyboardImageDarkNoFrame, maps to "", the default; a stored
            // KeyboardImageDarkFrame therefore comes back as KeyboardImageFrame in daylight.
            if (currentNightMode != Configuration.UI_MODE_NIGHT_YES) {
                //   Loading keyboard in LIGHT version.
                if (!skinPath.equals("jp.co.cymera.wnnlab.KeyboardImageFrame")
                        && !skinPath.equals("jp.co.cymera.wnnlab.KeyboardImageDarkFrame")) {
                    skinPath = "";
                } else {
                    skinPath = "jp.co.cymera.wnnlab.KeyboardImageFrame";
                }
            } else if (!skinPath.equals("jp.co.cymera.wnnlab.KeyboardImageFrame")
                    && !skinPath.equals("jp.co.cymera.wnnlab.KeyboardImageDarkFrame")) {
                //  Loading keyboard in DARK version.
                skinPath = "jp.co.cymera.wnnlab.KeyboardImageDarkNoFrame";
            } else {
                // In dark mode the framed skins map to KeyboardImageDarkFrame and the rest to
                // KeyboardImageDarkNoFrame, so a skin stored as "" returns
                // KeyboardImageDarkNoFrame at night.
                skinPath = "jp.co.cymera.wnnlab.KeyboardImageDarkFrame";
            }
        }
        return skinPath;
    }

    /**
     * デフォルトマイテーマの設定値を読み出す
     *
     * @param activity activity
     * @return マイテーマの設定値
     */
    public synchronized KeyboardThemeItem getDefaultMyTheme(Context activity){
        // imageName is not set here; only brightness, frame, edge and color fields get defaults.
        KeyboardThemeItem defaultItem = new KeyboardThemeItem();

        Resources res = activity.getResources();
        // Integer defaults come from integer resources and colors from color resources through
        // WnnUtility.getColor, so both follow the resources of the given context.
        defaultItem.imageBrightness = res.getInteger(R.integer.mytheme_image_brightness_default_value);
        defaultItem.keyFrame = res.getInteger(R.integer.mytheme_key_frame_default_value);
        defaultItem.keyFrameColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_frame_color_default_value);
        defaultItem.keyTopEdge = res.getInteger(R.integer.mytheme_key_top_edge_default_value);
        defaultItem.keyTopCharColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_top_char_color_default_value);
        defaultItem.keyTopEdgeColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_top_edge_color_default_value);
        defaultItem.keyEnterBgColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_enter_bg_color_default_value);
        defaultItem.keyInputModeSelectCharColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_inputmode_select_char_color_default_value);
        defaultItem.keyInputModeSelectEdgeColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_inputmode_select_edge_color_default_value);
        defaultItem.keyPreviewCharColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_preview_char_color_default_value);
        defaultItem.keyPreviewBgColor = WnnUtility.getColor(activity, res, R.color.mytheme_key_preview_bg_color_default_value);

        return defaultItem;
    }

    /**
     * マイテーマ情報をローカルストレージから読みだす
     *
     * @param orientation current screen state.Orientation
     * @param cwork Context
     * @return ArrayList
     */
    public synchronized ArrayList loadMyThemeList(int orientation, Context cwork) {
        // Any JSON or number-format failure empties the list, so callers get either all saved
        // themes or none, never part of them.
        ArrayList list = new ArrayList<KeyboardThemeItem>();
        KeyboardThemeItem itemData = null;
        boolean error = false;

        try {
            SharedPreferences tSetting = cwork.getSharedPreferences(
                    "not_reset_settings_pref", Context.MODE_PRIVATE);

            String addName = "_port";
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                addName = "_land";
            }

            // The image-name array decides whether anything is stored; without it the other keys
            // are not read and the result is empty.
            String imgNameTmp = tSetting.getString("mytheme_image_name" + addName, null);
            if (imgNameTmp != null) {
                String imgBrightnessTmp = tSetting.getString("mytheme_image_brightness" + addName, null);
                String keyTopEdgeTmp = tSetting.getString("mytheme_key_top_edge" + addName, null);
                String keyTopEdgeColorTmp = tSetting.getString("mytheme_key_top_char_color" + addName, null);
                String keyTopColorTmp = tSetting.getString("mytheme_key_top_edge_color" + addName, null);
                String keyPreviewCharColorTmp = tSetting.getString("mytheme_key_preview_char_color" + addName, null);
                String keyPreviewBgColorTmp = tSetting.getString("mytheme_key_preview_bg_color" + addName, null);
                String keyFrameTmp = tSetting.getString("mytheme_key_frame" + addName, null);
                String keyFrameCharColorTmp = tSetting.getString("mytheme_key_inputmode_select_char_color" + addName, null);
                String keyFrameColorTmp = tSetting.getString("mytheme_key_frame_color" + addName, null);
                String keyBgColorTmp = tSetting.getString("mytheme_key_enter_bg_color" + addName, null);
                String keyEdgeColorTmp = tSetting.getString("mytheme_key_inputmode_select_edge_color" + addName, null);

                // The slots of str follow the order the keys are read, from 0 for image name to 11
                // for input-mode edge color, matching the cases of the switch below.
                final int size = 12;
                JSONArray[] str = new JSONArray[size];
                str[0] = new JSONArray(imgNameTmp);
                str[1] = new JSONArray(imgBrightnessTmp);
                str[2] = new JSONArray(keyTopEdgeTmp);
                str[3] = new JSONArray(keyTopEdgeColorTmp);
                str[4] = new JSONArray(keyTopColorTmp);
                str[5] = new JSONArray(keyPreviewCharColorTmp);
                str[6] = new JSONArray(keyPreviewBgColorTmp);
                str[7] = new JSONArray(keyFrameTmp);
                str[8] = new JSONArray(keyFrameCharColorTmp);
                str[9] = new JSONArray(keyFrameColorTmp);
                str[10] = new JSONArray(keyBgColorTmp);
                str[11] = new JSONArray(keyEdgeColorTmp);

                // The number of themes comes from the image-name array; a shorter array in another
                // slot makes getString throw JSONException, which clears the whole list.
                for (int cnt = 0; cnt < str[0].length(); cnt++) {
                    itemData = new KeyboardThemeItem();
                    // The inner loop and switch fill one field per array slot; case 11 shares the
                    // default branch, though i never goes past 11.
                    for (int i = 0; i < size; i++) {
                        switch (i) {
                            case 0:
                                itemData.imageName = str[i].getString(cnt);
                                break;
                            case 1:
                                // Integer.valueOf parses the decimal strings saveMyThemeSettings
                                // wrote, negative values such as "-5" included; a non-numeric
                                // entry throws NumberFormatException.
                                itemData.imageBrightness = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 2:
                                itemData.keyTopEdge = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 3:
                                itemData.keyTopCharColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 4:
                                itemData.keyTopEdgeColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 5:
                                itemData.keyPreviewCharColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 6:
                                itemData.keyPreviewBgColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 7:
                                itemData.keyFrame = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 8:
                                itemData.keyInputModeSelectCharColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 9:
                                itemData.keyFrameColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 10:
                                itemData.keyEnterBgColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                            case 11:
                            default:
                                itemData.keyInputModeSelectEdgeColor = Integer.valueOf(str[i].getString(cnt));
                                break;
                        }
                    }
                    list.add(itemData);
                }
            }
        } catch (JSONException e) {
            // The flag defers the cleanup until after the catch blocks, which share it.
            error = true;
            e.printStackTrace();
        } catch (NumberFormatException e) {
            error = true;
            e.printStackTrace();
        }
        if (error) {
            // Themes added before the failure are discarded here.
            list.clear();
        }

        return list;
    }

    /**
     * マイテーマ一覧の表示項目を作成する
     *
     * @param activity activity
     * @param orientation current screen state.Orientation
     * @return ArrayList (null if the my theme list is not available)
     */
    public synchronized ArrayList getThemeListItems(Context activity, int orientation) {
        ArrayList<ThemeListItem> listItems = null;
        // A hidden-function list containing "my_theme_list" turns the feature off and null is
        // returned; a null list means nothing is hidden.
        ArrayList disabledFunctions = WnnCustomFunctionUtility.getHiddenValueList();
        if (disabledFunctions != null) {
            for (int i = 0; i < disabledFunctions.size(); i++) {
                if (((String) disabledFunctions.get(i)).equals("my_theme_list")) {
                    return null;
                }
            }
        }
        // Unsupported devices also get null, since listItems is still unset at this point.
        if (WnnUtility.isMyThemeUnsupported(activity)) {
            return listItems;
        }
        listItems = new ArrayList<ThemeListItem>();
        Resources res = activity.getResources();

        // The first row is always the create entry, with a fixed preview drawable, its label and
        // the name "mytheme_create"; it has no image URI.
        ThemeListItem item = new ThemeListItem();
        item.background = WnnUtility.getDrawable(activity, res, R.drawable.keyboard_type_preview_qwerty);
        item.label = activity.getString(R.string.ti_preference_keyboard_mytheme_create_txt);
        item.name = "mytheme_create";
        listItems.add(item);

        // Saved themes follow in stored order for the given orientation; a load failure gives an
        // empty list, leaving only the create row.
        ArrayList db = loadMyThemeList(orientation, activity);
        File configFile = activity.getFilesDir();
        int i = 0;
        for (Iterator it = db.iterator(); it.hasNext(); ) {
            KeyboardThemeItem info = (KeyboardThemeItem) it.next();
            item = new ThemeListItem();

            // Each image path is the app's files directory joined with the stored name, so
            // imageName "a.png" gives the files-dir path plus "/a.png".
            StringBuffer sb = new StringBuffer(configFile.getPath());
            sb.append("/");
            sb.append(info.imageName);
            item.imageUri = Uri.fromFile(new File(sb.toString()));
            item.brightness = info.imageBrightness;

            // Row names are the base id plus the theme's position, counted from 0: the first saved
            // theme is "jp.co.cymera.wnnlab.mytheme0", the next "jp.co.cymera.wnnlab.mytheme1", so
            // a name depends on order, not on the theme.
            StringBuffer sbuff = new StringBuffer(MY_THEME_LIST_ITEM_BASE_ID);
            sbuff.append(i);
            item.name = sbuff.toString();
            i++;
            listItems.add(item);
        }
        // The result holds one more row than there are saved themes.
        return listItems;
    }
}
