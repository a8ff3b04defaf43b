/*
 * Holds the settings, resource ids and voice-tag data of the current external contents in one
 * lazily created shared instance built on KeyboardSkinData. Loading a setting file, through
 * loadSetting or through resetToCommonSettings for the common element, reinitializes the constants
 * and then applies them; makeResourceHashMap also ends in applySettings after adding the entries
 * under the "Raw" element to resourceMap. Voice tags come either from a content provider
 * (queryVoiceTags, queryVoiceTagInfo) or from the in-memory voiceTagData list (buildVoiceTagMap,
 * findVoiceTagEntry), and both map forms join several tags of one candidate key with tabs.
 * readCandidateInfo reads a pipe-separated text file under contentsPath.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import voicetag.VoiceTagEntry;

/**
 * 外部コンテンツ接続用のデータ.
 *
 */
public final class ExternalContentData extends KeyboardSkinData {

    /**
     * Created on the first getInstance call; being public, it can also be set or cleared directly
     * by other code.
     */
    public static ExternalContentData instance = null;

    /** 設定ファイル名 */
    public String settingFileName = null;

    /**
     * The voice tags of the current contents, one entry per tag with the candidate key it belongs
     * to and its reading, or null when the contents have none.
     */
    public ArrayList<VoiceTagEntry> voiceTagData = null;

    /**
     * 本クラスをインスタンス化する。
     * @return アプリケーションのシングルトンインスタンス
     */
    public static synchronized ExternalContentData getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ExternalContentData();
        }
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    public final void makeResourceHashMap() {
        // The base class fills resourceMap first, so an entry read below with the same tag name
        // replaces the base entry.
        super.makeResourceHashMap();

        XmlResourceParser parser = getSettingParser();
        if (parser != null) {
            // Positions the parser on the "Raw" start tag; returning when it is missing skips
            // applySettings below, while a null setting parser still reaches it.
            XmlResourceParser resourceParser = KeyboardSkinData.getStartTag("Raw", parser);
            if (resourceParser == null) {
                Log.e("ExternalContentData", "ExternalContentData::makeResourceHashMap getStartTag return Null");
                return;
            }
            try {
                // Every start tag met before the "Raw" end tag, at any depth, adds its name with
                // the resource id of its first attribute, or 0 when that attribute is not a
                // resource reference; end tags of other elements do not stop the loop, and neither
                // does the document end being reached first.
                int event = resourceParser.next();
                while (event != XmlResourceParser.END_DOCUMENT) {
                    if (event == XmlResourceParser.START_TAG) {
                        // Tag
                        String tagName = resourceParser.getName();
                        Integer resources = resourceParser.getAttributeResourceValue(0, 0);
                        resourceMap.put(tagName, resources);
                    } else if ((event == XmlResourceParser.END_TAG)
                            && resourceParser.getName().equals("Raw")) {
                        break;
                    }
                    event = resourceParser.next();
                }
            } catch (Exception e) {
                // An exception ends the loop; entries added before it stay in resourceMap and
                // applySettings still runs.
                Log.e("ExternalContentData", "ExternalContentData::makeResourceHashMap " + e.toString());
            }
        }

        // Shared Preferenceに各値を保存する
        applySettings();
    }

    /** {@inheritDoc} */
    @Override
    public final void loadSetting(String settingFile, String settingElement) {
        // Stored before loading so resetToCommonSettings can later reload the same file with the
        // common element.
        this.settingFileName = settingFile;

        super.loadSetting(settingFile, settingElement);

        // 各定数を初期化する
        initConstants(false);
        // Runs after initConstants, so the reset check and key appearance use the constants of the
        // file just loaded.
        applySettings();
    }

    /**
     * 候補情報定義ファイルの読み込み.
     *
     * @return 候補一覧Map
     */
    public final LinkedHashMap readCandidateInfo() {

        // Null is returned here, for a missing file and for a read error; an existing file with no
        // line of three or more fields gives an empty map instead.
        if (contentsPath == null) {
            return null;
        }

        // The path is joined directly, so contentsPath must end with a path separator.
        String voiceTagInfo = this.contentsPath + "Text/candidate_info.txt";
        File file = new File(voiceTagInfo);
        if (!file.exists()) {
            return null;
        }

        LinkedHashMap candidateInfo = new LinkedHashMap();
        BufferedReader br = null;

        try {
            FileInputStream fis = new FileInputStream(voiceTagInfo);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                // Each line is split on "|"; the second field is the key and the third the value.
                // A later duplicate key overwrites an earlier one, and insertion order is kept. A
                // line with fewer fields, such as a blank one, is skipped.
                String[] elements = line.split("\\|");
                if (elements.length > 2) {
                    candidateInfo.put(elements[1], elements[2]);
                }
                line = br.readLine();
            }
            br.close();
        } catch (FileNotFoundException e) {
            // A read error discards the entries read so far; the finally block still closes the
            // reader.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return candidateInfo;
    }

    /**
     * 音声タグリスト取得.
     *
     * @param wnn Wnnインスタンス
     * @param authority コンテンツのプロバイダ
     * @return 音声タグマップ
     */
    public static LinkedHashMap queryVoiceTags(IWnnIME wnn, String authority) {
        // Queries every row with no projection, selection or sort order and reads the "key" and
        // "tag" columns. Tags of one key are joined with tabs in row order: rows (k1, a), (k1, b),
        // (k2, c) give k1 → "a\tb" and k2 → "c". A missing cursor gives null, a cursor without
        // rows an empty map.
        Uri uri = Uri.parse("content://" + authority + "/candidate_voicetag_list");
        Cursor cursor = wnn.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            LinkedHashMap taglist = new LinkedHashMap();
            if (cursor.moveToFirst()) {
                int idxKey = cursor.getColumnIndex("key");
                int idxTag = cursor.getColumnIndex("tag");
                do {
                    String candidateKey = cursor.getString(idxKey);
                    if (taglist.containsKey(candidateKey) == true) {
                        String value = (String) taglist.get(candidateKey);
                        value = value + "\t" + cursor.getString(idxTag);
                        taglist.put(candidateKey, value);
                    } else {
                        taglist.put(candidateKey, cursor.getString(idxTag));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return taglist;
        }
        return null;
    }



    /**
     * 音声タグ情報取得.
     * @param context Context instance
     * @param authority コンテンツのプロバイダ
     * @param voiceTag 音声タグ
     * @return 音声タグ情報
     */
    public static String[] queryVoiceTagInfo(Context context, String authority, String voiceTag) {
        Uri uri = Uri.parse("content://" + authority + "/candidate_voicetag_list");
        // The voice tag is bound as a selection argument; String.valueOf turns a null tag into the
        // text "null".
        String selection = "tag is ?";
        Cursor cursor = context.getContentResolver().query(uri, null, selection,
                new String[]{String.valueOf(voiceTag)}, null);
        if (cursor != null) {
            String[] voiceTagInfo = null;
            // Only the first matching row is read; the array is reading, mp3, key, and stays null
            // when no row matches.
            if (cursor.moveToFirst()) {
                voiceTagInfo = new String[3];
                voiceTagInfo[0] = cursor.getString(cursor.getColumnIndex("reading"));
                voiceTagInfo[1] = cursor.getString(cursor.getColumnIndex("mp3"));
                voiceTagInfo[2] = cursor.getString(cursor.getColumnIndex("key"));
            }
            cursor.close();
            return voiceTagInfo;
        }
        return null;
    }

    /**
     * 音声タグリスト構築.
     *
     * @return 音声タグマップ
     */
    public final LinkedHashMap buildVoiceTagMap() {
        // Builds the same tab-joined map as queryVoiceTags, but from voiceTagData; null is
        // returned when there is no data, voice tags are disabled or the list is empty.
        if (this.voiceTagData != null) {
            if (isVoiceTagEnabled() == true) {
                ArrayList<VoiceTagEntry> entry = this.voiceTagData;
                if (entry.size() > 0) {
                    LinkedHashMap<String, String> taglist = new LinkedHashMap<String, String>();
                    for (int i = 0; i < entry.size(); i++) {
                        VoiceTagEntry voiceTagEntry = entry.get(i);
                        String candidateKey = voiceTagEntry.key;
                        String voiceTag = voiceTagEntry.tag;
                        if (taglist.containsKey(candidateKey) == true) {
                            String value = taglist.get(candidateKey);
                            value = value + "\t" + voiceTag;
                            taglist.put(candidateKey, value);
                        } else {
                            taglist.put(candidateKey, voiceTag);
                        }
                    }
                    return taglist;
                }
            }
        }
        return null;
    }

    /**
     * 音声タグ情報から表示する情報を抽出する
     *
     * @param voicetag 音声タグ
     *
     * @return [0]: reading, [1]: mp3のパス名, [2]:key
     */
    public final String[] findVoiceTagEntry(String voicetag) {
        String[] values = null;
        // All three sources must be present; otherwise null is returned without searching.
        if (this.contentsPath != null && this.voiceTagData != null && KeyboardSkinData.voiceFileMap != null) {
            ArrayList<VoiceTagEntry> entry = this.voiceTagData;
            if (entry.size() > 0) {
                for (int i = 0; i < entry.size(); i++) {
                    VoiceTagEntry voiceTagEntry = entry.get(i);
                    // The first entry whose tag equals the argument wins, and the loop stops
                    // there.
                    if (voiceTagEntry.tag.equals(voicetag) == true) {
                        values = new String[3];
                        values[0] = voiceTagEntry.reading;
                        // The mp3 path is contentsPath followed by the file name that voiceFileMap
                        // holds for the tag.
                        values[1] = this.contentsPath + (String) KeyboardSkinData.voiceFileMap.get(voiceTagEntry.tag);
                        values[2] = voiceTagEntry.key;
                        break;
                    }
                }
            }
        }
        return values;
    }

    /**
     * 各定数を適用する.
     */
    public final void applySettings() {
        // On a contents reset, the linkage preference goes back to its resource default, the
        // current keyboard's linkage flag is turned off, plugin settings are parsed again with the
        // default and a settings reload is requested; key appearance is set in either case.
        if (needsContentsReset == true) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            String itemValueDefault = context.getResources().getString(R.string.contents_list_item_default_value);
            editor.putString("opt_contents_linkage", itemValueDefault);
            // commit writes synchronously, so the default is stored before the steps below run.
            editor.commit();
            IWnnIME wnn = IWnnIME.instance;
            if (wnn != null) {
                KeyboardManager keyboard = wnn.getCurrentKeyboardManager();
                if (keyboard != null) {
                   keyboard.contentsLinkageEnabled = false;
                }
            }
            ContentLinkageManager.getInstance().parsePluginSetting(context, itemValueDefault);
            WnnUtility.requestSettingsReload(true);
        }
        /* 該当するキーの見た目データをセット */
        setKeyAppearance(false);
    }

    /**
     * 共通の端末設定に戻す.
     */
    public final void resetToCommonSettings() {
        // Calls the base loadSetting directly, so settingFileName keeps the file from the last
        // loadSetting call and is null if there was none.
        super.loadSetting(settingFileName, "settingfile_common");
        initConstants(false);
        applySettings();
    }

    /** {@inheritDoc} */
    @Override
    public final Integer getResourceValue(String tagName) {
        // A value already known to the base class is returned without reading the setting file.
        Integer resource = super.getResourceValue(tagName);
        if (resource != null) {
            return resource;
        }

        XmlResourceParser parser = getSettingParser();
        if (parser != null) {
            // Searches the setting file for a start tag with the requested name and reads its
            // first attribute.
            AttributeSet attribute = KeyboardSkinData.getStartTag(tagName, parser);
            if (attribute != null) {
                int resources = attribute.getAttributeResourceValue(0, 0);
                // A zero resource id means the attribute holds a literal, read as an unsigned int.
                // Otherwise the id is resolved through the skin resources with the context from
                // a restricted context of the skin package.
                if (resources == 0) {
                    return attribute.getAttributeUnsignedIntValue(0, 0);
                }
                Resources res = getSkinResources();
                if (res != null) {
                    Context context = getSkinContext(Context.CONTEXT_RESTRICTED);
                    if (context != null) {
                        return WnnUtility.resolveResourceValue(context, res, resources);
                    }
                }
            }
        }
        // Null reaches here when no tag is found or when the skin resources or context are
        // unavailable.
        return resource;
    }
}
