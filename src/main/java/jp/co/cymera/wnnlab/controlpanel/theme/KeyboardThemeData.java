package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.c0_2;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnUtility;

import m0.p0_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

import skin.SkinFileType;
import skin.SkinVoiceNames;

import w1.d0_2;

/**
 * キーボードテーマ情報を保持するコントロールパネル用共有情報
 */
public class KeyboardThemeData implements a1.g_2, n1.k_2, c2.g_2, c2.f_2, m0.k_2, k2.a_2, m.v_2, q1.a_2, w1.o_2, d0_2, z0.m_2 {
    /** マイテーマアイテム作成に使うID */
    private static final String MY_THEME_LIST_ITEM_BASE_ID = "jp.co.cymera.wnnlab.mytheme";
    /** Singleton instance */
    public static KeyboardThemeData instance;
    /** Additional shared instance */
    public static KeyboardThemeData alternateInstance;
    /** Selects the behaviour of the shared callbacks */
    public final int type;

    /**
     * type selects how the shared callbacks behave: 22 and 12 change c() and i(), and 10 is
     * checked in p(); other values take the default branches.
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
        // A null parser is returned unchanged, so callers get null back either way.
        if (parser != null) {
            int eventType;
            try {
                // Stops at END_DOCUMENT (1), or at a START_TAG (2) whose name equals tagName; tags
                // with other names are skipped.
                do {
                    eventType = parser.next();
                } while (eventType != 1 && (eventType != 2 || !tagName.equals(parser.getName())));
            } catch (IOException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            } catch (IllegalArgumentException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            } catch (IllegalStateException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            } catch (SecurityException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            } catch (ActivityNotFoundException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            } catch (SQLiteException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            } catch (SQLException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            } catch (XmlPullParserException e) {
                Log.e("IWnnIME", "KeyboardThemeData::getStartTag " + e.toString());
                return parser;
            }
            // Reaching the end of the document returns null, but any caught exception returns the
            // parser where it stopped, so a non-null result does not prove the tag was found.
            if (eventType == 1) {
                return null;
            }
            return parser;
        }
        return parser;
    }

    /**
     * タブのインジケーター表示範囲を取得する
     * @param tabLayout The current tabLayout.
     * @param currentTab current tab.
     * @return the Bounds
     */
    public static RectF getIndicatorRect(TabLayout tabLayout, View currentTab) {
        // A null tab yields an empty rectangle at the origin, not null.
        if (currentTab == null) {
            return new RectF();
        }

        int left, right;

        // The indicator is centred on the tab, with the tab's content width but never narrower
        // than 24dp.
        if (!tabLayout.C && (currentTab instanceof f3.l_2)) {
            final f3.l_2 tabView = (f3.l_2) currentTab;
            int tabViewContentWidth = tabView.getContentWidth();
            int tabViewContentHeight = tabView.getContentHeight();
            // minimum width of 24dp
            int minWidth = (int) y2.k_2.d(tabView.getContext(), 24);
            if (tabViewContentWidth < minWidth) {
                tabViewContentWidth = minWidth;
            }
            // Example: a tab spanning 100..300 with 40px content gives left 180 and right 220.
            left = (tabView.getLeft() + tabView.getRight()) / 2;
            int top = (tabView.getTop() + tabView.getBottom()) / 2 - tabViewContentHeight / 2;
            right = left + (tabViewContentWidth / 2);
            int bottom = (tabView.getTop() + tabView.getBottom()) / 2 + left / 2;
            left = left - (tabViewContentWidth / 2);
            return new RectF((float) left, (float) top, (float) right, (float) bottom);
        }

        // Otherwise the indicator covers the whole tab view bounds.
        left = currentTab.getLeft();
        right = currentTab.getRight();
        final int top = currentTab.getTop();
        final int bottom = currentTab.getBottom();

        return new RectF((float) left, (float) top, (float) right, (float) bottom);
    }

    /**
     * GETTER singleton.
     * Only one instance for the application.
     *
     *  @return instance
     */
    public static synchronized KeyboardThemeData getInstance() {
        // Created lazily with type 0; synchronized so concurrent callers share one instance.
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
    public static String getLabelName(c0_2 activity, ApplicationInfo info, int index) {
        // The metadata key is "settingfile" plus the index, e.g. "settingfile2"; a missing key
        // reads as 0.
        int xmlId = info.metaData.getInt("settingfile" + index);
        PackageManager packageManager = activity.getPackageManager();
        String packageName = info.packageName;
        Resources resources = null;
        XmlResourceParser xml = packageManager.getXml(packageName, xmlId, null);
        if (xml != null) {
            AttributeSet attrs = getStartTag("label_name", xml);
            if (attrs != null) {
                // Takes the resource id from the first attribute of the label_name tag.
                int labelId = attrs.getAttributeResourceValue(0, 0);
                try {
                    resources = packageManager.getResourcesForApplication(info.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (resources != null) {
                    return resources.getString(labelId);
                }
            }
        }
        // Any failure along the way (no XML, no tag, package not found) ends here with "".
        return "";
    }

    /**
     * DOM読み込み用Element取得
     *
     * @param filePath Path of the XML-file to be loaded.
     * @param skinName skin name
     * @return read XML DOM document (null if the file does not exist)
     */
    public Element loadSkinXml(final String filePath, final String skinName) {
        // filePath is joined as is, so it must already end with a path separator; the result is
        // filePath + detail file name + "_" + skinName + ".xml".
        StringBuilder sb = new StringBuilder(filePath);
        sb.append((String) SkinVoiceNames.fileNames.get(SkinFileType.SkinDetail));
        sb.append("_" + skinName + ".xml");
        File configFile = new File(sb.toString());
        // Returns null when the file is absent, before any parsing.
        if (!configFile.exists())   return null;
        else    return com.bumptech.glide.e_2.v(sb.toString());
    }

    /**
     * Save user settings keyboard skin
     *
     *  @param activity:activity instance.
     *  @param skin:keyboard skin added to save .
     */
    public synchronized void setKeyboardSkinAdd(c0_2 activity, String skin) {
        SharedPreferences pref = activity.getSharedPreferences(
                z0.w_2.b(activity), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        boolean userSets = false;
        // Removing the key makes loadKeyboardSkin fall back to its KeyboardImageFrame default.
        if (skin == null) {
            editor.remove("keyboard_skin_add");
            userSets= false;
        } else {
            editor.putString("keyboard_skin_add", skin);

            // The built-in skins and "" count as not user-chosen, so loadKeyboardSkin keeps
            // re-deriving them from night mode; any other value is returned as stored.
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
        // Written in both branches so the flag always matches the stored skin.
        editor.putBoolean("user_sets_keyboard_skin", userSets);
        // commit() writes synchronously, so a following loadKeyboardSkin sees the new value.
        editor.commit();
    }

    /**
     * タブ間の移動量に合わせてインジケーターの位置を更新する
     * @param tabs TabLayout
     * @param startTitle the origin tab
     * @param endTitle the dest tab
     * @param positionOffset position
     * @param indicatorDrawable the indicator drawable
     */
    public void updateIndicatorBounds(TabLayout tabs, View startTitle, View endTitle, float positionOffset, Drawable indicatorDrawable) {
        final RectF targetLeftRect = getIndicatorRect(tabs, startTitle);
        final RectF targetRightRect = getIndicatorRect(tabs, endTitle);
        int startLeft = (int) targetLeftRect.left;
        int endLeft = (int) targetRightRect.left;
        LinearInterpolator interpolator = m2.a_2.a;
        // Linear blend between the two tabs; e.g. startLeft 0, endLeft 200, offset 0.25 gives left
        // 50. Right is blended the same way.
        int left = Math.round((endLeft - startLeft) * positionOffset) + startLeft;
        // Only left and right move; the drawable's current top and bottom are kept.
        int top = indicatorDrawable.getBounds().top;
        int startRight = (int) targetLeftRect.right;
        indicatorDrawable.setBounds(left, top, Math.round(positionOffset * ((int) targetRightRect.right - startRight)) + startRight, indicatorDrawable.getBounds().bottom);
    }

    /**
     * マイテーマ情報をローカルストレージに保存する
     *
     * @param activity activity
     * @param list myTheme list
     * @param orientation current screen state.Orientation
     */
    public synchronized void saveMyThemeSettings(c0_2 activity, ArrayList list, int orientation) {
        SharedPreferences tSetting = activity.getSharedPreferences(
                "not_reset_settings_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tSetting.edit();

        // Portrait and landscape keep separate key sets; loadMyThemeList must use the same suffix
        // rule.
        String addName = "_port";
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            addName = "_land";
        }

        // An empty list deletes all twelve keys, which loadMyThemeList reads as no themes.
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

            // The twelve arrays stay index-aligned: the n-th theme sits at index n of every array.
            // Values go in as decimal strings, which loadMyThemeList parses back with
            // Integer.valueOf.
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                KeyboardThemeItem info = (KeyboardThemeItem) it.next();
                imgListstr.put(info.imageName);
                imgBrightnessliststr.put(String.valueOf(info.imageBrightness));
                keyEdgelististStr.put(String.valueOf(info.keyTopEdge));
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
        // apply() writes asynchronously, unlike commit() in setKeyboardSkinAdd.
        editor.apply();
    }

    @Override
    public void a(m.k_2 menu, boolean allMenusAreClosing) {
    }

    @Override
    public int b(n1.h_2 options) {
        return 1;
    }

    @Override
    public void c(MediaMetadataRetriever retriever, Object source) {
        // The source type must match type: a ByteBuffer for 22, a ParcelFileDescriptor otherwise,
        // or the cast throws.
        switch (type) {
            case 22: {
                ByteBuffer buffer = (ByteBuffer) source;
                retriever.setDataSource(new w1.c0_2(buffer));
                return;
            }
            default:
                retriever.setDataSource(((ParcelFileDescriptor) source).getFileDescriptor());
                return;
        }
    }

    @Override
    public void d(c2.h_2 listener) {
        listener.i();
    }

    @Override
    public Bitmap e(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public boolean f(Object object, File file, n1.h_2 options) {
        a2.e_2 drawable = (a2.e_2) ((p1.z_2) object).get();
        try {
            j2.c_2.b(((a2.k_2) drawable.b.b).a.d.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException e) {
            // Encoding failure is reported by returning false; the log line is written only when
            // WARN is loggable for the tag.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public Bitmap g(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void h(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public Object i() {
        // Type 12 hands out a fresh list; every other type a new wrapper around a SHA-256 digest.
        switch (type) {
            case 12:
                return new ArrayList<>();
            default:
                try {
                    return new r1.h_2(MessageDigest.getInstance("SHA-256"));
                } catch (NoSuchAlgorithmException e) {
                    // Every Java platform must provide SHA-256, so this is not expected at run
                    // time.
                    throw new RuntimeException(e);
                }
        }
    }

    @Override
    public boolean j(m.k_2 menu) {
        return false;
    }

    @Override
    public void k(c2.h_2 listener) {
    }

    @Override
    public void l() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public CharSequence m(Preference preference) {
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        // An empty or null text shows the "not set" string instead of a blank summary.
        if (TextUtils.isEmpty(editTextPreference.W)) {
            return editTextPreference.b.getString(R.string.not_set);
        }
        return editTextPreference.W;
    }

    @Override
    public void n(int level) {
    }

    @Override
    public void o(int i, Object data) {
        String msg = "";
        switch (i) {
            case 1:
                msg = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                msg = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                msg = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                msg = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                msg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                msg = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                msg = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                msg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                break;
        }
        // Codes 6 to 8 log data as a Throwable, so data must be a Throwable or null for them.
        // Unlisted codes, such as 9, log an empty message.
        if (i == 6 ||  i == 7  ||  i == 8) {
            Log.e("ProfileInstaller", msg, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", msg);
        }
    }

    /**
     * Applies the window insets as padding and returns consumed insets.
     */
    @Override
    public p0_2 p(View view, p0_2 insets) {
        // Both branches apply the same padding and return the same value, whatever type is.
        switch (type) {
            case 10: {
                f0.b_2 bars = insets.a.f(135);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return p0_2.b;
            }
            default: {
                f0.b_2 bars = insets.a.f(135);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return p0_2.b;
            }
        }
    }

    @Override
    public void q(Bitmap bitmap, q1.a_2 pool) {
    }

    @Override
    public void r() {
    }

    @Override
    public void s() {
    }

    /**
     * Load current Keyboard skin base on Current Context configuration.
     *
     *  @param activity:activity instance.
     *  @return Keyboard skin name. ("": Default)
     */
    public synchronized String loadKeyboardSkin(c0_2 activity) {
        SharedPreferences pref = activity.getSharedPreferences(
                z0.w_2.b(activity), Context.MODE_PRIVATE);
        // With nothing stored, the skin defaults to KeyboardImageFrame.
        String skinPath = pref.getString("keyboard_skin_add", "jp.co.cymera.wnnlab.KeyboardImageFrame");

        boolean userSets = pref.getBoolean("user_sets_keyboard_skin", false);
        // A user-chosen skin is returned untouched; otherwise the skin follows the current night
        // mode.
        if (!userSets) {
            int currentNightMode = activity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;

            // Light mode: Frame or DarkFrame maps to Frame; anything else, including "" and
            // DarkNoFrame, maps to "". Dark mode maps Frame or DarkFrame to DarkFrame and the rest
            // to DarkNoFrame.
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
    public synchronized KeyboardThemeItem getDefaultMyTheme(c0_2 activity){
        KeyboardThemeItem defaultItem = new KeyboardThemeItem();

        Resources res = activity.getResources();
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
    public synchronized ArrayList loadMyThemeList(int orientation, ContextWrapper cwork) {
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

            String imgNameTmp = tSetting.getString("mytheme_image_name" + addName, null);
            // The image name key alone decides whether any themes are stored.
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

                // The row count comes from the image name array; a shorter array in any other slot
                // throws JSONException.
                for (int cnt = 0; cnt < str[0].length(); cnt++) {
                    itemData = new KeyboardThemeItem();
                    for (int i = 0; i < size; i++) {
                        switch (i) {
                            case 0:
                                itemData.imageName = str[i].getString(cnt);
                                break;
                            case 1:
                                // Each value must be a decimal integer string, as
                                // saveMyThemeSettings writes them.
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
            error = true;
            e.printStackTrace();
        } catch (NumberFormatException e) {
            error = true;
            e.printStackTrace();
        }
        // Any parse failure drops all rows, so callers get either the full list or an empty one,
        // never a partial list.
        if (error) {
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
    public synchronized ArrayList getThemeListItems(c0_2 activity, int orientation) {
        ArrayList<ThemeListItem> listItems = null;
        ArrayList disabledFunctions = WnnCustomFunctionUtility.getDisabledFunctions();
        // Disabling "my_theme_list" returns null rather than an empty list.
        if (disabledFunctions != null) {
            for (int i = 0; i < disabledFunctions.size(); i++) {
                if (((String) disabledFunctions.get(i)).equals("my_theme_list")) {
                    return null;
                }
            }
        }
        // listItems is still null here, so unsupported devices also get null.
        if (WnnUtility.isMyThemeUnsupported(activity)) {
            return listItems;
        }
        listItems = new ArrayList<ThemeListItem>();
        Resources res = activity.getResources();

        // The "create" entry always comes first, so a non-null result always has at least one
        // item.
        ThemeListItem item = new ThemeListItem();
        item.previewDrawable = WnnUtility.getDrawable(activity, res, R.drawable.keyboard_type_preview_qwerty);
        item.title = activity.getString(R.string.ti_preference_keyboard_mytheme_create_txt);
        item.id = "mytheme_create";
        listItems.add(item);

        ArrayList db = loadMyThemeList(orientation, activity);
        File configFile = activity.getFilesDir();
        int i = 0;
        for (Iterator it = db.iterator(); it.hasNext(); ) {
            KeyboardThemeItem info = (KeyboardThemeItem) it.next();
            item = new ThemeListItem();

            // Stored image names are resolved against the app's files directory.
            StringBuffer sb = new StringBuffer(configFile.getPath());
            sb.append("/");
            sb.append(info.imageName);
            item.imageUri = Uri.fromFile(new File(sb.toString()));
            item.brightness = info.imageBrightness;

            // Ids number the stored themes from 0, e.g. the first becomes
            // MY_THEME_LIST_ITEM_BASE_ID + "0".
            StringBuffer sbuff = new StringBuffer(MY_THEME_LIST_ITEM_BASE_ID);
            sbuff.append(i);
            item.id = sbuff.toString();
            i++;
            listItems.add(item);
        }
        return listItems;
    }
}
