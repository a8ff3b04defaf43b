/*
 * Holds the contents-linkage state between the IME and a plugin package. Static helpers read
 * colours, drawables and strings from the setting file loaded into ExternalContentData, fall back
 * to resources, and build preference keys prefixed with the plugin package name. The shared
 * instance loads the skin and voice data (loadContents), builds the skin list and voice list
 * dialogs over the current keyboard view, plays voices through its own MediaPlayer, and runs the
 * secret-word image feature. loadContents fills the icons, the voice map and the tag-list
 * preferences, and showSkinList, showVoiceList and createVoiceTabs read them afterwards, so it has
 * to run first. pluginPackage and pluginDataName are set by parsePluginSetting; every key and
 * setting lookup depends on them. The secret feature runs a worker thread that posts back to a
 * Handler, and secretActive, secretPending and secretAction coordinate overlapping requests.
 */
package jp.co.cymera.wnnlab;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.appcompat.app.AlertDialog;
import contents.ContentsType;
import contents.SkinEntry;
import contents.SkinIndex;
import contents.SkinVoiceNames;
import contents.VoiceCategory;
import dialog.AlertDialogBuilder;
import dialog.AlertDialogParams;
import jp.co.cymera.wnnlab.controlpanel.ContentsLinkagePreference;
import jp.co.cymera.wnnlab.controlpanel.MultiSeekBarListener;

/**
 * コンテンツ連動に必要な情報を保持・管理するクラス
 *
 */
public final class ContentLinkageManager {

	/** スタティックインスタンス */
	public static ContentLinkageManager sharedInstance;

	/** プリファレンスキーの生成に用いるプラグインパッケージ名 */
	public static String pluginPackage;
	/** 使用するプラグインのデータ名称 */
	public static String pluginDataName;

	/** フリー音声のプレフィクス */
	public static final String freeVoicePrefix;

	/** 有料ギフト音声のプレフィクス */
	public static final String tollGiftVoicePrefix;

	/** フリーギフト音声のプレフィクス */
	public static final String freeGiftVoicePrefix;

	/** 有料スキンのプレフィクス */
	public static final String tollSkinPrefix;

	/** 音声一覧のタブのタグ名 */
	public static final String[] tagNames;

	/** タブごとの未開放の音声数 */
	public static final int[] lockedVoiceCounts;

	/** 音声のコンプリートが今回発生したか */
	public static boolean voiceCompletedThisRun;

	public int secretImageWidth;
	public int secretImageHeight;

	/** タブごとの音声タグ */
	public ArrayList voiceItemsByTab[];

	/** 音声一覧のタブ用アダプタ */
	public ImageStringListAdapter[] tabAdapters;

	/** 音声一覧のダイアログ */
	public AlertDialog voiceListDialog;

	/** ロックアイコン */
	public Drawable lockIcon;

	/** 新着マーク */
	public Drawable newBadgeIcon;

	/** 完了アイコン */
	public Drawable completePrizeIcon;

	/** 音声一覧のタブに追加されたイメージ要素 */
	public ArrayList tabBadgeViews;
	/**
	 * Filled by createVoiceTabs with one entry per tab, in tab order, so index i of each of these
	 * lists belongs to tab i. Each call replaces the lists with new ones.
	 */
	public ArrayList tabLockViews;
	public ArrayList tabCountViews;
	public ArrayList tabKingViews;

	/** 音声一覧の要素 */
	public LinkedHashMap voiceListMap;

	/** スキン一覧 */
	public LinkedHashMap skinMap;

	/** 表示中のキーボード */
	public DefaultSoftKeyboard keyboard;

	/** 隠し機能のハンドラ */
	public Handler handler;

	/** 音声のイメージ */
	public final ArrayList<Drawable> voiceImages = new ArrayList<Drawable>();
	/** 音声のサムネール */
	public final ArrayList<Drawable> voiceThumbnails = new ArrayList<Drawable>();
	public final ArrayList<Drawable> voiceThumbnailsSelected = new ArrayList<Drawable>();
	public final ArrayList<Drawable> voiceThumbnailsLocked = new ArrayList<Drawable>();
	public final ArrayList<Drawable> voiceThumbnailsLockedSelected = new ArrayList<Drawable>();

	/** 隠し機能発動時のワード */
	public final HashMap secretWords = new HashMap();

	public int pendingSkinSelection = -1;
	public int selectedTab = 0;

	/** 隠し機能のアニメーション用イメージ */
	public final ImageView[] secretImages = new ImageView[4];

	/** 音声一覧のプレイヤー */
	public MediaPlayer voicePlayer = null;
	public int pendingVoiceIndex = -1;

	/** 背景色インデックス */
	public int mainColorIndex = 1;

	public int secretStage = 1;

	/** 隠し機能の実行中 */
	public boolean secretActive = false;

	/** 隠し機能の実行中に次の要求を受けた */
	public boolean secretPending = false;

	/** 隠し機能の要求インデックス */
	public int secretRequest = 1;

	/** 保留中の隠し機能の処理 */
	public int secretAction = 0;

	/** 課金状態保持 */
	public int lastPurchaseState = 0;

	public final ArrayList pendingItems = new ArrayList();

	/** 選択中のプラグイン設定 */
	public String selectedSetting = "notuse";

	static {
		// Each prefix is a type prefix, an underscore, a category name and another underscore, all
		// taken from the SkinVoiceNames tables. Tags are tested against these prefixes with
		// startsWith, and the trailing underscore makes a prefix match only the whole category
		// name.
		HashMap typePrefixes = SkinVoiceNames.typePrefixes;
		ContentsType voiceType = ContentsType.VoiceList;
		HashMap categoryNames = SkinVoiceNames.categoryNames;
		VoiceCategory tollCategory = VoiceCategory.Toll;
		StringBuilder builder = new StringBuilder().append((String) typePrefixes.get(voiceType)).append("_");
		VoiceCategory freeCategory = VoiceCategory.Free;
		freeVoicePrefix = builder.append((String) categoryNames.get(freeCategory)).append("_").toString();
		tollGiftVoicePrefix = new StringBuilder().append((String) typePrefixes.get(voiceType)).append("_")
				.append((String) categoryNames.get(VoiceCategory.TollGift)).append("_").toString();
		freeGiftVoicePrefix = new StringBuilder().append((String) typePrefixes.get(voiceType)).append("_")
				.append((String) categoryNames.get(VoiceCategory.FreeGift)).append("_").toString();
		StringBuilder skinBuilder = new StringBuilder();
		ContentsType skinType = ContentsType.Skin;
		tollSkinPrefix = skinBuilder.append((String) typePrefixes.get(skinType)).append("_")
				.append((String) categoryNames.get(tollCategory)).append("_").toString();
		// Tab tags and locked counts share one index for each of the four voice tabs: 0 is the
		// basic tab and 1 to 3 are the member categories. showVoiceList resets and fills
		// lockedVoiceCounts, and createVoiceTabs reads it.
		tagNames = new String[] { "tag_basic", "tag_1", "tag_2", "tag_3" };
		lockedVoiceCounts = new int[4];
		voiceCompletedThisRun = false;
	}

	/**
	 * コンストラクタ
	 */
	public ContentLinkageManager() {
		// getInstance stores the new object only after this constructor returns, so the shared
		// field ends up pointing at it. A direct construction elsewhere leaves sharedInstance null
		// until getInstance runs again.
		sharedInstance = null;
	}

	/**
	 * 音声を再生
	 */
	public static void playSound(Context context, String uriStr, Drawable drawable, boolean isPath) {
		// The plugin-prefixed mute flag makes the method return before it touches any player, so a
		// sound that is already playing keeps playing.
		boolean muteHD = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				prefixedKey("hd_sound_mute"), false);

		if (muteHD) {
			return;
		}

		AudioAttributes audioAttributes = WnnUtility.audioAttributes;

		if (null != context) {
			IWnnIME inputMethod = IWnnIME.instance;

			if (null != inputMethod) {
				// A sound plays only while the IME has a current keyboard view. The view's playing
				// animation is reset first, and the completion listener is tied to that view.
				BaseInputView view = (BaseInputView) inputMethod.getCurrentDefaultSoftKeyboard()
						.getCurrentView();
				if (null != view) {
					view.resetPlayingAnimation();

					// At most one sound player exists in the shared WnnUtility field. The previous
					// player is stopped and released before a new one replaces it.
					if (null != WnnUtility.soundPlayer) {
						WnnUtility.soundPlayer.stop();
						WnnUtility.soundPlayer.release();
						WnnUtility.soundPlayer = null;
					}

					try {
						WnnUtility.soundPlayer = new MediaPlayer();

						// When isPath is true, uriStr is a file path. Otherwise it is parsed as a
						// URI and opened through the context.
						if (isPath) {
							WnnUtility.soundPlayer.setDataSource(uriStr);
						} else {
							WnnUtility.soundPlayer.setDataSource(context, Uri.parse(uriStr));
						}

						// prepare works synchronously and blocks until the source is ready. An
						// IOException from the source or from prepare goes to the catch below.
						WnnUtility.soundPlayer.prepare();

						// Without a drawable, no completion listener is set and no animation
						// starts. With one, MediaCompletionListener mode 1 receives the view.
						if (null != drawable) {
							WnnUtility.soundPlayer.setOnCompletionListener(new MediaCompletionListener(1, view));
							WnnUtility.startPlayingAnimation(drawable);
						}

						WnnUtility.soundPlayer.start();
					} catch (IOException e) {
						Log.e("WnnUtility", "IOException error:" + e);
						// The player that could not be prepared is released, so no later play stops it.
						WnnUtility.soundPlayer.release();
						WnnUtility.soundPlayer = null;
					}
				}
			}
		}
	}

	/**
	 * プラグインデータの最新化を取得する処理を発行
	 * @param context コンテキスト
	 */
	public static void updatePluginStatus2(Context context) {

		try {
			// Reads the purchase service class from the plugin's common setting file and starts
			// that service in the plugin package with request_type "update". Nothing starts when
			// either the package or the class name is null.
			Intent serviceIntent = new Intent();
			ExternalContentData extDataObj = ExternalContentData.getInstance();
			extDataObj.init(context);
			extDataObj.loadSetting(pluginDataName, "settingfile_common");
			String serviceClassName = extDataObj.getString("class_purchase_service");

			if (pluginPackage != null && serviceClassName != null) {
				ComponentName comp = new ComponentName(pluginPackage, serviceClassName);
				serviceIntent.setComponent(comp);
				serviceIntent.putExtra("request_type", "update");
				context.startService(serviceIntent);
			}

		} catch (ActivityNotFoundException e) {
			Log.e("ContentsData", "updatePluginStatus()  error : ActivityNotFoundException");
		}

	}

    /**
     * 接続先が存在しないwebapiの設定をクリアする
     *
     * @param context このアプリのコンテキスト
     */
    public static void removeStaleWebApis(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        PackageManager pm = context.getPackageManager();
        // Gathers the class name of each broadcast receiver that answers the candidates action.
        // These names are the web APIs that still exist on the device.
        Intent activateWebApiIntent = new Intent("jp.co.cymera.wnnext.GET_CANDIDATES");
        List<ResolveInfo> listResolve = pm.queryBroadcastReceivers(activateWebApiIntent, 0);

        int count = listResolve.size();
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            ResolveInfo info = listResolve.get(i);
            if (info.activityInfo != null) {
                list.add(info.activityInfo.name);
            }
        }

        // Stored names with no matching receiver are first collected into copyList and only
        // removed after the loop. This keeps the set from changing while its iterator walks it.
        Set<String> arr = pref.getStringSet("opt_multiwebapi", null);
        ArrayList<String> copyList = new ArrayList<String>();

        boolean updated = false;
        if (arr != null) {
            Iterator<String> iterator = arr.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();

                if (!list.contains(str)) {
                    copyList.add(str);
                    updated = true;
                }
            }
        }

        // The key is removed and committed, then the pruned set is put and committed again.
        // Because of this order, the set is written as a fresh entry and not as the same object
        // the editor already holds.
        if (updated) {
            for (String str : copyList) {
                arr.remove(str);
            }

            String prefSetStringKey = "opt_multiwebapi";
            editor.remove(prefSetStringKey);
            editor.commit();

            editor.putStringSet(prefSetStringKey, arr);
            editor.commit();
        }

    }

	/**
	 * 隠し機能のイメージアニメーションを開始
	 *
	 * @param contentsImageView アニメーション対象
	 * @param fromX 開始位置X
	 * @param fromY 開始位置Y
	 * @param angle 移動方向の角度
	 * @param distance 移動距離
	 */
	public static void animateSecretImage(ContentLinkageManager manager, ImageView contentsImageView, float fromX,
			float fromY, float angle, float distance) {
		// アニメーション画像の移動先を計算
		float moveX = (float) (Math.cos(Math.toRadians(angle)) * distance);
		// The angle is in degrees: 0 points right and 180 points left, and screen y grows
		// downward. For example, angle 180 with distance 200 gives moveX -200 and a moveY of
		// almost zero, since the sine of pi as a double is not exactly zero.
		float moveY = (float) (Math.sin(Math.toRadians(angle)) * distance);

		// 移動量を設定
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", fromX, moveX);
		// Each axis animates from the given start translation to the computed offset. So fromX and
		// fromY are starting translations, not a base that the offsets are added to.
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", fromY, moveY);
		// The image makes one full turn during the move. Positive rotation turns it clockwise.
		PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofFloat("rotation", 0, 360);

		// アニメーション対象とアニメーション種類のセット
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(contentsImageView, pvhX, pvhY, pvhRotate);

		// アニメーション時間を設定
		animator.setDuration(5000);

		// アニメーション開始
		animator.start();
	}

	/**
	 * 音声を再生
	 *
	 * @param voicePath 音声のURI
	 * @return 再生時間。失敗時は-1
	 */
	public static int playVoiceAndGetDuration(ContentLinkageManager manager, String voicePath) {
		// The running IME serves as the context. Without it, nothing stops or plays and -1 is
		// returned.
		Context context = IWnnIME.instance;

		if (null == context) {
			return -1;
		}

		// Any voice still playing is stopped and released first, so only one voice plays through
		// manager.voicePlayer at a time.
		manager.stopVoice();

		try {
			// The keyboard view's click sounds are off while a voice plays. stopVoice and the
			// failure branch below turn them on again.
			if (null != manager.keyboard && null != manager.keyboard.getCurrentView()) {
				manager.keyboard.getCurrentView().setSoundEffectsEnabled(false);
			}

			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			manager.voicePlayer = new MediaPlayer();
			manager.voicePlayer.setDataSource(context, Uri.parse(voicePath));
			// Sends the voice to the music stream, so the media volume controls it.
			manager.voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			manager.voicePlayer.prepare();

			// The duration in milliseconds is known only after prepare, and callers get it as the
			// return value. MediaCompletionListener mode 0 then receives the manager.
			int duration = manager.voicePlayer.getDuration();

			manager.voicePlayer.setOnCompletionListener(new MediaCompletionListener(0, manager));

			manager.voicePlayer.start();

			return duration;
		} catch (IOException e) {
			Log.e("ContentsData", "IOException error:" + e);
			// As stopVoice does for a prepared player: released, and click sounds on again.
			manager.voicePlayer.release();
			manager.voicePlayer = null;
			if (null != manager.keyboard && null != manager.keyboard.getCurrentView()) {
				manager.keyboard.getCurrentView().setSoundEffectsEnabled(true);
			}
			return -1;
		}

	}

	/**
	 * 指定されたパッケージが存在しないか、指定のバージョンより古いかを判定する
	 *
	 * @param packageName 調べるパッケージ名
	 * @param minimumVersionCode 最低限必要なバージョン
	 * @return 指定パッケージが存在し、かつ指定バージョン以上であればfalse
	 */
	public static boolean isPackageMissingOrOld(String packageName, int minimumVersionCode) {
		// Without a running IME no lookup happens, and the package counts as missing.
		Context context = IWnnIME.instance;
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();

			if (packageManager != null) {
				// Looks for an exact package-name match among the installed applications. A name
				// that is not found ends the loop with no match, and the method returns true.
				List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);

				for (ApplicationInfo packageInfo : packages) {
					if (packageName.equals(packageInfo.packageName)) {
						try {
							// Example: with minimumVersionCode 900, version 950 returns false,
							// while version 899 reaches the break and returns true. A
							// NameNotFoundException also ends in true.
							if (packageManager.getPackageInfo(packageInfo.packageName,
									PackageManager.GET_META_DATA).versionCode >= minimumVersionCode) {
								return false;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}

		return true;
	}

	/**
	 * 現在選択中のデータ名称を取得
	 */
	public static String currentDataName() {

		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return null;
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		String data_name_def = "settingfile_01";
		// Each plugin stores the data name under its own prefixed key. The method returns
		// "settingfile_01" until a name is stored (applySkinData writes one), and null when no IME
		// runs.
		String prefsValue = sharedPreferences.getString(prefixedKey("hd_data_name"), data_name_def);

		return prefsValue;

	}

	/**
	 * スタティックインスタンスを取得
	 *
	 * @return スタティックインスタンス
	 */
	public static synchronized ContentLinkageManager getInstance() {
		// The method is synchronized on the class, so threads calling it at the same time all get
		// the same instance.
		if (null == sharedInstance) {
			sharedInstance = new ContentLinkageManager();
		}

		return sharedInstance;
	}

	/**
	 * 連携アプリ起動用のIntentを取得
	 * @param isMarket trueの場合はマーケットを開くIntent、falseの場合はアプリを起動するIntent
	 * @return Intentインスタンス。条件を満たさなかった場合はnull
	 */
	public static Intent getHackadollIntent(boolean isMarket) {
		Intent intent = null;
		// Only this one plugin package gets an intent. For any other pluginPackage, including
		// null, the method returns null.
		if ("jp.co.cymera.wnnext.hackadoll".equals(pluginPackage)) {
			if (!isMarket) {
				intent = new Intent(Intent.ACTION_MAIN);
				// The new-task flag lets the IME, which is not an activity, start the app.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.setClassName("com.hackadoll", "com.dena.moonshot.ui.activity.LaunchActivity");
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// In market mode the intent opens the app's market details page instead of
				// launching the app.
				intent.setData(Uri.parse("market://details?id=com.hackadoll"));
			}
		}
		return intent;
	}

	/**
	 * 名前をキーにして色を取得
	 *
	 * @param key 名前
	 * @return 色
	 */
	public static Integer getColorByName(String key) {

		ExternalContentData externalData = ExternalContentData.getInstance();

		// The common setting file is loaded first, so the colour comes from that file whichever
		// setting file was loaded before.
		externalData.loadSetting(pluginDataName, "settingfile_common");

		Integer result = externalData.getColor(key);

		if (null == result) {
			IWnnIME context = IWnnIME.instance;
			if (null != context) {
				// If the setting file has no such colour, a colour resource of the same name is
				// looked up in the plugin package. getIdentifier returns 0 when none exists, and
				// the result then stays null.
				int defClrID = context.getResources().getIdentifier(key, "color", pluginPackage);

				if (0 != defClrID) {
					result = context.getResources().getColor(defClrID);
				}
			}
		}

		return result;
	}

	/**
	 * 名前をキーにしてDrawableを取得
	 *
	 * @param key 名前
	 * @return Drawable
	 */
	public static Drawable getDrawableByName(String key) {

		ExternalContentData externalData = ExternalContentData.getInstance();

		externalData.loadSetting(pluginDataName, "settingfile_common");

		Drawable result = externalData.getDrawable(key);

		if (null == result) {
			IWnnIME context = IWnnIME.instance;
			if (null != context) {
				// Unlike getColorByName, this fallback passes no default package to getIdentifier.
				int defClrID = context.getResources().getIdentifier(key, "drawable", null);

				if (0 != defClrID) {
					result = context.getResources().getDrawable(defClrID);
				}
			}
		}

		return result;

	}

	/**
	 * 名前をキーにして文字列を取得
	 *
	 * @param name テキスト名
	 * @return 文字列テキスト
	 */
	public static String getStringByName(String name) {
		ExternalContentData externalData = ExternalContentData.getInstance();

		externalData.loadSetting(pluginDataName, "settingfile_common");

		String result = externalData.getString(name);

		if (null == result) {
			IWnnIME context = IWnnIME.instance;

			if (null != context) {
				Resources res = context.getResources();

				// The fallback reads a string resource of this app's own package, not of the
				// plugin package. If neither source has the name, the result is null.
				int defTextId = res.getIdentifier(name, "string", "jp.co.cymera.wnnlab");

				if (0 != defTextId) {
					result = res.getString(defTextId);
				}

			}

		}

		return result;
	}

	/**
	 * プラグインパッケージ名を付けたプリファレンスキーを取得
	 *
	 * @param key キー
	 */
	public static String prefixedKey(final String key) {
		// Example: pluginPackage "p" with key "is_purchased" gives "p_is_purchased". While
		// pluginPackage is still null the prefix is the text "null". After parsePluginSetting with
		// the default item the prefix is empty, giving "_is_purchased".
		return pluginPackage + "_" + key;
	}

	/**
	 * 音声が表示可能か判定
	 *
	 * @param contentName 音声ラベル
	 * @return 表示可能な場合true
	 */
	public static boolean isVoiceAvailable(SharedPreferences mPref, String contentName) {

		// A gift voice stays hidden until its tab is marked complete; createVoiceTabs sets
		// voice_list_complete_N once a tab has no locked voice. Free gift tags belong to tab 0.
		// Toll gift tags followed by "000", "001" or "002" belong to tabs 1 to 3.
		boolean openFreeTab0 = contentName.startsWith(freeGiftVoicePrefix)
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_0"), false);
		boolean openFreeTag1 = contentName.startsWith(tollGiftVoicePrefix + "000")
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_1"), false);
		boolean openFreeTag2 = contentName.startsWith(tollGiftVoicePrefix + "001")
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_2"), false);
		boolean openFreeTag3 = contentName.startsWith(tollGiftVoicePrefix + "002")
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_3"), false);

		// Tags of a second form, starting with "free_" or "member_1" to "member_3", are held back
		// in the same way while their tab is incomplete. This applies only when the tag is also
		// gift content, meaning it has a gift prefix or ends in "gift".
		boolean hasLocksTab0 = (contentName.startsWith("free_")
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_0"), false));
		boolean hasLocksTab1 = (contentName.startsWith("member_1")
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_1"), false));
		boolean hasLocksTab2 = (contentName.startsWith("member_2")
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_2"), false));
		boolean hasLocksTab3 = (contentName.startsWith("member_3")
				&& !mPref.getBoolean(prefixedKey("voice_list_complete_3"), false));
		boolean hasLockContents = (contentName.startsWith(freeGiftVoicePrefix) || contentName.startsWith(tollGiftVoicePrefix)
				|| contentName.endsWith("gift"));

		// Example: a tag made of the toll gift prefix and "001" passes only once
		// voice_list_complete_2 is true. Any tag with no gift prefix and no "gift" ending always
		// returns true.
		return !(openFreeTab0 || openFreeTag1 || openFreeTag2 || openFreeTag3)
				&& !((hasLocksTab0 || hasLocksTab1 || hasLocksTab2 || hasLocksTab3) && hasLockContents);
	}

	/**
	 * CloudWnnが有効か判定
	 *
	 * @return 有効な場合はtrue
	 */
	public static boolean isCloudWnnEnabled() {
		boolean result = false;
		IWnnIME context = IWnnIME.instance;

		if (null != context) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Returns true when the stored set of chosen web APIs contains the label read through
			// getStringByName. The label is looked up again for every element of the set.
			Set<String> arr = sharedPreferences.getStringSet("opt_multiwebapi", null);

			if (null != arr) {
				Iterator<String> iterator = arr.iterator();
				while (iterator.hasNext()) {
					String str = iterator.next();
					String mdWnnLableName = getStringByName("ti_cloudwnn_label_for_preference_txt");

					if (null != mdWnnLableName && mdWnnLableName.equals(str)) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * コンテンツ連動が有効か判定
	 *
	 * @return 有効な場合true
	 */
	public static boolean isContentsLinkageEnabled() {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return false;
		}

		// ContentsLinkagePreference makes the decision. This method only adds the check that the
		// IME is running.
		return ContentsLinkagePreference.isContentsLinkageEnabled();
	}

	/**
	 * インスタンスが存在し、コンテンツ連動が有効か判定
	 *
	 * @return 有効な場合true
	 */
	public static boolean isInstanceLinked() {
		ContentLinkageManager manager = sharedInstance;
		if (null == manager) {
			return false;
		}

		// Taking the manager's lock makes the check wait until synchronized methods such as
		// loadContents and showVoiceList have finished.
		synchronized (manager) {
			return isContentsLinkageEnabled();
		}
	}

	/**
	 * 課金状態を取得
	 *
	 * @return 購入済みの場合true
	 */
	public static boolean isPurchased() {
		IWnnIME context = IWnnIME.instance;
		if (null != context) {
			Context applicationContext = context.getApplicationContext();
			if (null != applicationContext && isContentsLinkageEnabled()) {
				// The purchase flag is stored in the private "not_reset_settings_pref" file, not
				// the default preferences, under a plugin-prefixed key. It reads as false whenever
				// linkage is off.
				return applicationContext.getSharedPreferences(
						"not_reset_settings_pref", Context.MODE_PRIVATE).getBoolean(prefixedKey("is_purchased"),
						false);
			}
		}

		return false;
	}

	/**
	 * スキンまたは音声のタグか判定
	 *
	 * @param tag タグラベル
	 * @return スキンまたは音声のタグの場合true
	 */
	public static boolean isSkinOrVoiceTag(String tag) {
		HashMap typePrefixes = SkinVoiceNames.typePrefixes;
		// A tag counts when it starts with the skin type prefix or the voice-list type prefix.
		// showSkinList and showVoiceList use this test to decide whether a tag is looked up in
		// index entries or read through its underscore fields.
		return tag.startsWith((String) typePrefixes.get(ContentsType.Skin))
				|| tag.startsWith((String) typePrefixes.get(ContentsType.VoiceList));
	}

	/**
	 * 真偽値を付けたブロードキャストを送信
	 *
	 * @param value 送信する値
	 * @param action アクション
	 * @param extraName 値のキー
	 */
	public static void sendBooleanBroadcast(boolean value, String action, String extraName) {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		Context applicationContext = context.getApplicationContext();
		Intent intent = new Intent(action);
		intent.putExtra(extraName, value);
		// The intent names no component or package. It is sent through the application context.
		applicationContext.sendBroadcast(intent);
	}

	/**
	 * デフォルトスキンを適用
	 *
	 * @param updateSkin 表示を更新する場合true
	 */
	public static void applySkinData(boolean updateSkin) {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		KeyboardSkinData skinData = KeyboardSkinData.getInstance();
		ExternalContentData externalData = ExternalContentData.getInstance();

		// With the contents app at version 900 or newer, the new skin setting file is read;
		// otherwise the old one is. loadContents makes the same choice.
		if (!isPackageMissingOrOld("jp.co.cymera.wnnext.hackadoll", 900)) {
			externalData.loadSetting(pluginDataName, "settingfile_skin_new");
		} else {
			externalData.loadSetting(pluginDataName, "settingfile_skin");
		}

		String skinList = externalData.getString("default_skin_list");
		// The first entry of the comma-separated default list is the default skin. Its meta data
		// name is loaded and also stored as the current data name, which currentDataName then
		// returns.
		String metaDataName = externalData.getString("meta_data_" + skinList.split(",")[0]);

		skinData.loadSkin(pluginDataName, metaDataName);
		IWnnIME inputMethod = IWnnIME.instance;

		if (null != inputMethod) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(inputMethod);

			SharedPreferences.Editor ed = sharedPreferences.edit();

			if (null != ed) {
				ed.putString(prefixedKey("hd_data_name"), metaDataName);
				ed.commit();
			}
		}

		// Without updateSkin, the skin data and the preference still change, but the keyboard is
		// not reloaded.
		if (updateSkin) {
			context.reloadKeyboard();
		}
	}

	/**
	 * シークバー位置に応じた透明度を適用
	 */
	public static void applySeekAlpha() {

		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		DefaultSoftKeyboard curInputView = context.getCurrentDefaultSoftKeyboard();

		if (null == curInputView) {
			return;
		}

		float[] mAlphaValues = new float[2];

		SharedPreferences seekPositionPref = IWnnIME.instance.getSharedPreferences(
				"not_reset_settings_pref", Context.MODE_PRIVATE);

		// Makes sure the shared instance exists. The returned object is not used here.
		ContentLinkageManager.getInstance();

		if (isPurchased()) {
			// The seek position cross-fades two layers around 50. Above 50 the images stay opaque
			// and the backgrounds fade; at or below 50 it is the other way round. Example: 80
			// gives images 1.0 and backgrounds (100-80)/50 = 0.6; 20 gives images 0.4 and
			// backgrounds 1.0; 50 gives 1.0 for both.
			int seekPosition = seekPositionPref.getInt("current_seek_position", 50);
			if (seekPosition > 50) {
				mAlphaValues[0] = 1.0f;
				mAlphaValues[1] = (float) (100 - seekPosition) / 50;
			} else {
				mAlphaValues[0] = (float) seekPosition / 50;
				mAlphaValues[1] = 1.0f;
			}
		} else {
			// Without a purchase, both layers are opaque and the stored position goes back to 50.
			// The seek bar in showSkinList reads this same key and therefore opens in the middle.
			mAlphaValues[0] = 1.0f;
			mAlphaValues[1] = 1.0f;
			SharedPreferences.Editor editor = seekPositionPref.edit();
			editor.putInt("current_seek_position", 50);
			editor.commit();
		}

		View[] mTargetViews = { curInputView.mainImageView, curInputView.subImageView };

		for (int i = 0; i < 2; i++) {
			if (null != mTargetViews[i]) {
				mTargetViews[i].setAlpha(mAlphaValues[0]);
			}
		}

		// Both backgrounds are looked up by id in the current view. A missing one is skipped.
		View[] backgroundTargetViews = {
				curInputView.getCurrentView().findViewById(R.id.keyboard_background2),
				curInputView.getCurrentView().findViewById(R.id.keyboard_background3) };

		for (int j = 0; j < 2; j++) {
			if (null != backgroundTargetViews[j]) {
				backgroundTargetViews[j].setAlpha(mAlphaValues[1]);
			}
		}

	}

	/**
	 * サービス終了のダイアログ表示
	 */
	public static void showPurchasedGuideDialog() {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		// 表示しているキーボード（Viewクラス）を取得する
		BaseInputView inputView = (BaseInputView)
				context.getCurrentDefaultSoftKeyboard().getCurrentView();

		// コンテキストからLayoutInflaterクラスを取得する
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every missing service or view after this point ends the method quietly, and no dialog
		// appears.
		if (inflater == null) {
			return;
		}

		// ダイアログのレイアウトを展開する
		ScrollView dialogView = (ScrollView) inflater.inflate(R.layout.purchased_guide_dialog_layout, null);
		if (null == dialogView) {
			return;
		}

		final ImageView logoImage = (ImageView) dialogView.findViewById(R.id.purchased_guide_image);
		if (null == logoImage) {
			return;
		}

		/** ダイアログのロゴイメージ */
		final String PURCHASED_GUIDE_LOGO_IMAGE = "img_purchased_guide_icon";

		Drawable contentIcon = getDrawableByName(PURCHASED_GUIDE_LOGO_IMAGE);
		logoImage.setImageDrawable(contentIcon);

		// タイトルを設定する
		TextView title = (TextView) dialogView.findViewById(R.id.purchased_guide_title);
		if (null == title) {
			return;
		}

		String text = getStringByName("ti_service_end_dialog_title_txt");
		title.setText(text);

		// 小タイトルを設定する
		TextView subTitle = (TextView) dialogView.findViewById(R.id.purchased_guide_subtitle);
		if (null == subTitle) {
			return;
		}

		text = getStringByName("ti_service_end_dialog_subtitle_txt");
		subTitle.setText(text);

		// メッセージを設定する
		TextView message = (TextView) dialogView.findViewById(R.id.purchased_guide_msg);
		if (null == message) {
			return;
		}

		text = getStringByName("ti_service_end_dialog_detail_txt");
		message.setText(text);

		// ダイアログを生成する
		AlertDialogBuilder builder = inputView.createDialogBuilder();
		AlertDialogParams params = builder.params;

		// The inflated layout becomes the dialog's content.
		params.view = dialogView;
		params.cancelable = true;

		text = getStringByName("ti_ervice_end_dialog_positive_btn_txt");
		// The positive button runs DialogActionListener action 0. showCourseStartDialog builds the
		// same layout but uses action 1.
		builder.setPositiveButton(text, new DialogActionListener(context, inputView, 0));

		builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);

		// ダイアログを表示する
		inputView.showDialog(inputView.currentDialog = builder.create(), true, null);
	}

	/**
	 * プラグイン更新のダイアログ表示
	 */
	public static void showPluginUpdateDialog() {
		IWnnIME context = IWnnIME.instance;
		if (null == context) {
			return;
		}

		// 現在表示しているキーボードを取得する
		DefaultSoftKeyboard softKeyboard = context.getCurrentDefaultSoftKeyboard();
		if (softKeyboard == null) {
			return;
		}

		BaseInputView baseInputView = (BaseInputView) softKeyboard.getCurrentView();
		if (baseInputView == null) {
			return;
		}

		// ダイアログを生成する
		AlertDialogBuilder dialog = baseInputView.createDialogBuilder();
		AlertDialogParams params = dialog.params;
		params.cancelable = false;

		LayoutInflater inflater = context.getLayoutInflater();
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.plugin_update_dialog_layout, null);

        if (dialogView == null) {
            return;
        }

        ImageView img = (ImageView) dialogView.findViewById(R.id.plugin_update_image);
        TextView msg = (TextView) dialogView.findViewById(R.id.plugin_update_msg);

        // The image comes from the plugin by name, while the message comes from this app's own
        // string resources.
        img.setImageDrawable(getDrawableByName("img_data_1_7"));
        msg.setText(R.string.plugin_update_dialog_message);

        params.view = dialogView;

		// ボタンを設定する
		dialog.setPositiveButton(R.string.dialog_btn_text_yes,
				new SettingsDialogClickListener(0));

		// The later button gets no listener of its own.
		dialog.setNegativeButton(R.string.dialog_btn_text_later, null);

		// ダイアログを表示する
		baseInputView.showDialog(dialog);
	}

	/**
	 * 定期購入開始のダイアログ表示
	 */
	public static void showCourseStartDialog() {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		// Follows the same steps and layout as showPurchasedGuideDialog, with the course-start
		// texts in place of the service-end texts.
		BaseInputView inputView = (BaseInputView) context.getCurrentDefaultSoftKeyboard()
				.getCurrentView();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (null == inflater) {
			return;
		}

		ScrollView dialogView = (ScrollView) inflater.inflate(R.layout.purchased_guide_dialog_layout, null);

		if (null == dialogView) {
			return;
		}

		final ImageView purchasedGuideImage = (ImageView) dialogView
				.findViewById(R.id.purchased_guide_image);
		if (null == purchasedGuideImage) {
			return;
		}

		final String PURCHASED_GUIDE_LOGO_IMAGE = "img_purchased_guide_icon";
		Drawable contentIcon = getDrawableByName(PURCHASED_GUIDE_LOGO_IMAGE);

		purchasedGuideImage.setImageDrawable(contentIcon);
		TextView title = (TextView) dialogView.findViewById(R.id.purchased_guide_title);

		if (null == title) {
			return;
		}

		String text = getStringByName("ti_course_dialog_start_title_txt");

		title.setText(text);
		TextView subTitle = (TextView) dialogView.findViewById(R.id.purchased_guide_subtitle);

		if (null == subTitle) {
			return;
		}

		text = getStringByName("ti_course_dialog_start_subtitle_txt");

		subTitle.setText(text);
		TextView message = (TextView) dialogView.findViewById(R.id.purchased_guide_msg);

		if (null == message) {
			return;
		}

		text = getStringByName("ti_regular_purchase_guide_dialog_txt");

		message.setText(text);

		AlertDialogBuilder builder = inputView.createDialogBuilder();
		AlertDialogParams params = builder.params;

		params.view = dialogView;
		params.cancelable = true;
		text = getStringByName("ti_regular_purchase_service_start_txt");

		// DialogActionListener action 1 handles the positive button here.
		builder.setPositiveButton(text, new DialogActionListener(context, inputView, 1));

		// キャンセルボタンを設定
		builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);

		inputView.showDialog(inputView.currentDialog = builder.create(), true, null);

	}

    /**
     * スキン一覧のダイアログ表示
     */
    public final void showSkinList() {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		// The current data name decides which row starts checked.
		String currentDataName = currentDataName();
		ExternalContentData externalData = ExternalContentData.getInstance();

		// The names, thumbnails and meta data names of the date-based skin tags come from the new
		// skin setting file.
		externalData.loadSetting(pluginDataName, "settingfile_skin_new");

		ImageStringListAdapter mAdapter = new ImageStringListAdapter(context);
		final ArrayList<Drawable> iconList = new ArrayList<Drawable>();
		final ArrayList dataNameList = new ArrayList();
		final ArrayList isDisabled = new ArrayList();
		SharedPreferences mPref = context.getSharedPreferences("not_reset_settings_pref", Context.MODE_PRIVATE);

		// loadContents writes the comma-separated all and available tag lists. Before it has run
		// there is no list, and no dialog appears.
		String strTagList = mPref.getString(prefixedKey("all_skin_tag_list"), null);

		if (null == strTagList) {
			return;
		}

		String defSkinTagList = externalData.getString("default_skin_list");
		// The available list decides whether a row is locked or unlocked. A tag that is available
		// but not in the selected list gets the new badge. Both lists fall back to the default
		// skin list.
		String availableTagsList = mPref.getString(prefixedKey("available_skin_tag_list"), defSkinTagList);
        String selectedTagsList = mPref.getString(prefixedKey("selected_skin_tag_list"), defSkinTagList);

        StringBuffer tagNameBuff = new StringBuffer();
        String[] skinTags = strTagList.split(",");

        // 未購入で連携アプリが有効な場合は会員向けのスキンを表示しない
        boolean hideMember = !isPurchased() && !isPackageMissingOrOld("jp.co.cymera.wnnext.hackadoll", 900);

        int defSelect = 0;

		for (String tagName : skinTags) {
			String dataName;
			String resultText;
			Drawable drawsItem;

			// Date tags have the form year_month_set_number, so field 2 holds "free" or "member".
			// Member skins are skipped, not ended on, while they are hidden.
			if (!isSkinOrVoiceTag(tagName)) {
				if (hideMember && tagName.split("_")[2].equals("member")) {
					continue;
				}

				// メタデータ名称を取得
				tagNameBuff.delete(0, tagNameBuff.length());
				// One StringBuffer is cleared and reused for three keys: "meta_data_",
				// "skin_name_" and "skin_thumbnail_", each followed by the tag.
				tagNameBuff.append("meta_data_");
				tagNameBuff.append(tagName);
				dataName = externalData.getString(tagNameBuff.toString());

				// スキン名称を取得
				tagNameBuff.delete(0, tagNameBuff.length());
				tagNameBuff.append("skin_name_");
				tagNameBuff.append(tagName);
				resultText = externalData.getString(tagNameBuff.toString());

				// スキンアイコン取得
				tagNameBuff.delete(0, tagNameBuff.length());
				tagNameBuff.append("skin_thumbnail_");
				tagNameBuff.append(tagName);
				drawsItem = externalData.getDrawable(tagNameBuff.toString());
			} else {
				// A prefixed tag counts as a member skin when its second underscore field is "10".
				if (hideMember && tagName.split("_")[1].equals("10")) {
					continue;
				}

				SkinEntry skinItem = null;
				// Prefixed tags are found by a linear search of the new skin index. A tag missing
				// from the index gets null fields.
				if (null != externalData.pluginInfo) {
					SkinIndex skinIndex = externalData.newSkinIndex;
					if (null != skinIndex) {
						ArrayList skinLabels = skinIndex.entries;
						for (int i = 0; i < skinLabels.size(); i++) {
							SkinEntry skin = (SkinEntry) skinLabels.get(i);
							if (skin.tag.equals(tagName)) {
								skinItem = skin;
								break;
							}
						}
					}
				}

				if (null != skinItem) {
					dataName = skinItem.tag;
					resultText = skinItem.name;
					drawsItem = externalData.getDrawable(skinItem.thumbnailKey);
				} else {
					dataName = null;
					resultText = null;
					drawsItem = null;
				}
			}

			// The first tag with no data name, text or thumbnail ends the list, so every tag after
			// it is left out as well.
			if (null == dataName || null == resultText || null == drawsItem) {
				break;
			}

			// Availability is a substring search in the comma-joined available list.
			boolean isAvailable = availableTagsList.contains(tagName);

			// 新着マークもしくはロックアイコンを重ねる
			if (isAvailable) {
				// A new badge is layered over an unlocked skin that is not yet selected, but only
				// when a default skin list exists. Every unavailable skin gets the lock icon on
				// top.
				if (null != defSkinTagList && !selectedTagsList.contains(tagName)) {
					Drawable[] drawArr = { drawsItem, newBadgeIcon };
					drawsItem = new LayerDrawable(drawArr);
				}
			} else {
				Drawable[] drawArr = { drawsItem, lockIcon };
				drawsItem = new LayerDrawable(drawArr);
			}

			// 選択アイテム一覧に追加
			dataNameList.add(dataName + "," + tagName);
			// dataNameList holds "dataName,tagName" for each row. It goes to SkinItemClickListener
			// in the same order as the adapter's texts, icons and disabled flags.
			mAdapter.add(resultText);
			isDisabled.add(Boolean.valueOf(!isAvailable));
			// リストビューにアイコンを表示
			iconList.add(drawsItem);

			// The last row whose data name equals the current one becomes the checked row. With no
			// match, row 0 stays checked.
			if (dataName.equals(currentDataName)) {
				defSelect = dataNameList.size() - 1;
			}

		}

		mAdapter.disabledFlags = isDisabled;
		mAdapter.icons = iconList;
		mAdapter.checkedPosition = defSelect;
		DefaultSoftKeyboard softKeyboard = context.getCurrentDefaultSoftKeyboard();
		BaseInputView inputView = (BaseInputView) softKeyboard.getCurrentView();
		SkinItemClickListener mItemClickListener = new SkinItemClickListener(this, dataNameList,
				inputView, availableTagsList, context, mPref, defSkinTagList);

		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (layoutInflator == null) {
			return;
		}

		LinearLayout skinListView = (LinearLayout) layoutInflator.inflate(R.layout.contents_skin_list_view, null);
		if (skinListView == null) {
			return;
		}

		// Without a purchase, the layout gets the purchase entry that opens showPurchaseDialog.
		if (!isPurchased()) {
			addPurchaseButton(skinListView);
		}

		// Switches ExternalContentData to the common setting file so the customize switch can be
		// read from its parser.
		externalData = ExternalContentData.getInstance();

		externalData.loadSetting(pluginDataName, "settingfile_common");

		XmlResourceParser resParser = externalData.getSettingParser();
		boolean canCustomized = false;

		if (null != resParser) {
			// The switch can be an inline boolean or a resource reference. A resource id of 0
			// means inline; otherwise the boolean is read from the plugin's resources, and a
			// missing resource counts as false.
			AttributeSet attrSet = KeyboardSkinData.getStartTag("bool_contents_skin_custom_enable_value", resParser);
			if (null != attrSet) {
				int resourceId = attrSet.getAttributeResourceValue(0, 0);

                if (resourceId == 0) {
                    canCustomized = attrSet.getAttributeBooleanValue(0, false);
                } else {
                    Resources pluginCommonRes = externalData.getSkinResources();
                    if (pluginCommonRes != null) {
                        try {
                            canCustomized = pluginCommonRes.getBoolean(resourceId);
                        } catch (Resources.NotFoundException e) {
                            canCustomized = false;
                        }
                    }
                }
            }
        }

		ImageView objImage = (ImageView) skinListView.findViewById(R.id.setting_image);
		ImageView objButton = (ImageView) skinListView.findViewById(R.id.lock_image);
		TextView objText = (TextView) skinListView.findViewById(R.id.setting_btn_txt);
		View objCustom = skinListView.findViewById(R.id.setting);

		if (canCustomized) {

			if (null != objImage) {
				objImage.setImageDrawable(getDrawableByName("custom_icon"));
			}

			// Without a purchase, the customize entry shows a small lock. Clicking it then opens
			// the purchase dialog instead of the customize screen (see SkinCustomClickListener).
			if (!isPurchased()) {
				objButton.setVisibility(View.VISIBLE);
				objButton.setImageDrawable(getDrawableByName("lock_mini_icon"));
			} else {
				objButton.setVisibility(View.GONE);
			}

			if (null != objText) {
				String strName = getStringByName("ti_skin_custom_button_txt");

				objText.setText(strName);
			}

			objCustom.setOnClickListener(new SkinCustomClickListener(this, inputView, context, softKeyboard));

		}

		// The customize entry is hidden while the customize screen is showing, and whenever
		// customizing is switched off.
		if (CustomContentsSkinActivity.isShowing) {
			objCustom.setVisibility(View.GONE);
		} else {
			if (canCustomized) {
				objCustom.setVisibility(View.VISIBLE);
			} else {
				objCustom.setVisibility(View.GONE);
			}
		}

		SeekBar seekBar = (SeekBar) skinListView.findViewById(R.id.contents_seek_bar);
		// The bar starts at the stored position, the same value applySeekAlpha reads.
		// MultiSeekBarListener mode 2 receives the same preferences.
		seekBar.setProgress(mPref.getInt("current_seek_position", 50));
		seekBar.setOnSeekBarChangeListener(new MultiSeekBarListener(2, mPref));

		ListView lstView = (ListView) skinListView.findViewById(R.id.voice_list_view);
		AlertDialogBuilder builder = inputView.createDialogBuilder();
		AlertDialogParams params = builder.params;

		lstView.setAdapter(mAdapter);
		lstView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstView.setItemChecked(defSelect, true);
		lstView.setSelection(defSelect);
		lstView.setOnItemClickListener(mItemClickListener);
		params.view = skinListView;

		String skinTitle = getStringByName("ti_skin_list_txt");

		params.title = skinTitle;
		builder.setNegativeButton(R.string.ti_launcher_btn_txt, null);

		inputView.showDialog(builder);
		// Opening the list clears the new-skin flag, which loadContents sets whenever the
		// available list changes.
		SharedPreferences.Editor ed = mPref.edit();

		ed.putBoolean(prefixedKey("new_skin_appear"), false);
		ed.commit();
	}

	/**
	 * 隠し機能のイメージ表示を開始
	 */
	public final void startSecretImages() {
		if (!isContentsLinkageEnabled()) {
			return;
		}

		// The run is marked active before it starts, so onSecretTrigger only queues new requests
		// until finishRun clears the flag.
		secretActive = true;

		ImageView bgImageView = (ImageView) keyboard.getCurrentView().findViewById(R.id.secret_img);
		ImageView[] images = secretImages;
		// Slot 0 is the background, and slots 1 and 2 are the images that fly. Slot 3 keeps
		// whatever onSecretTrigger last put there.
		images[0] = bgImageView;
		images[1] = (ImageView) keyboard.getCurrentView().findViewById(R.id.secret_img2);
		images[2] = (ImageView) keyboard.getCurrentView().findViewById(R.id.secret_img3);

		ImageView.ScaleType type = ImageView.ScaleType.FIT_CENTER;
		images[1].setScaleType(type);
		images[2].setScaleType(type);

		// The handler is bound to the calling thread's looper, so the worker's posts run on this
		// thread. The caller must therefore be on a thread that has a looper.
		handler = new Handler(Looper.myLooper());
		new Thread(new SecretImageRunner(this, 3)).start();
	}

	/**
	 * 音声の再生を停止
	 */
	public final void stopVoice() {
		MediaPlayer player = voicePlayer;
		if (null != player) {
			// Without a player nothing happens, so the click-sound switch changes only when a
			// voice was actually playing.
			player.stop();
			voicePlayer.release();
			voicePlayer = null;

			if (null != keyboard && null != keyboard.getCurrentView()) {
				keyboard.getCurrentView().setSoundEffectsEnabled(true);
			}
		}
	}

	/**
	 * コンテンツのリソースを読み込む
	 *
	 * @param linkCurrent 連動開始時の場合true
	 * @param forceLoad リソースの読み込みを強制
	 * @param forceUpdate スキン一覧の更新を強制
	 */
	public final synchronized void loadContents(boolean linkCurrent, boolean forceLoad, boolean forceUpdate) {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		if (!isContentsLinkageEnabled()) {
			return;
		}

		// Secret words are reloaded on every call, even when the rest of the method returns early
		// below.
		loadSecretWords();

		// Once skinMap exists, calls that neither start linkage nor force a load stop here.
		if (!linkCurrent && !forceLoad && null != skinMap) {
			return;
		}

		ExternalContentData externalData = ExternalContentData.getInstance();

		externalData.load(pluginPackage, forceLoad);

		skinMap = externalData.readCandidateInfo();

		if (null == skinMap) {
			// When the loaded data has no candidate info, the skin map is read from the package
			// directly.
			skinMap = KeyboardSkinData.readSkinMap(context, pluginPackage);
		}

		// Voice tags queried from the package are merged with those built from the loaded data,
		// and a key present in both keeps the loaded data's value. If the query gave no map, the
		// loaded tags are dropped.
		voiceListMap = ExternalContentData.queryVoiceTags(context, pluginPackage);

		LinkedHashMap tagMap = externalData.buildVoiceTagMap();

		if (null != tagMap) {
			if (null != voiceListMap) {
				voiceListMap.putAll(tagMap);
			}

		}

		SharedPreferences sharedPreferences = context.getSharedPreferences("not_reset_settings_pref",
				Context.MODE_PRIVATE);

		// When the number of voice words changes, the contents-bar selection flag is cleared. On
		// the first count, stored as -1, the size is only recorded.
		int voiceElementCount = sharedPreferences.getInt(prefixedKey("voice_element_count"), -1);

		if (null != voiceListMap && voiceElementCount != voiceListMap.size()) {
			SharedPreferences.Editor e = sharedPreferences.edit();

			if (voiceElementCount != -1) {
				e.putBoolean(prefixedKey("voice_list_contentsbar_select"), false);
			}

			e.putInt(prefixedKey("voice_element_count"), voiceListMap.size());
			e.commit();
		}

		// The lock, badge and prize icons come from the common setting file. The thumbnails below
		// come from the voice setting file.
		externalData.loadSetting(pluginDataName, "settingfile_common");
		lockIcon = externalData.getDrawable("lock_icon");
		newBadgeIcon = externalData.getDrawable("new_badge_thumb_icon");
		completePrizeIcon = externalData.getDrawable("complete_prize_icon");
		externalData.loadSetting(pluginDataName, "settingfile_voice");

		// voiceThumbnails, voiceThumbnailsSelected and voiceImages are refilled in step and always
		// have the same length. The two locked lists are filled only when a lock icon exists.
		voiceImages.clear();
		voiceThumbnails.clear();
		voiceThumbnailsSelected.clear();
		voiceThumbnailsLocked.clear();
		voiceThumbnailsLockedSelected.clear();

		StringBuffer StrBuff = new StringBuffer();

		// Sets 1 to 5 are read as voice_thumbnail_N, voice_thumbnail_Ns and voice_image_N, and the
		// first incomplete set ends the loop. showVoiceList reads thumbnails 0 to 2, so it needs
		// at least three complete sets.
		for (int i = 1; i <= 5; i++) {
			// サムネールを取得
			StrBuff.delete(0, StrBuff.length());
			StrBuff.append("voice_thumbnail_");
			StrBuff.append(i);
			Drawable icon = externalData.getDrawable(StrBuff.toString());
			StrBuff.append("s");
			Drawable icon_s = externalData.getDrawable(StrBuff.toString());
			StrBuff.delete(0, StrBuff.length());
			StrBuff.append("voice_image_");
			StrBuff.append(i);

			Drawable voiceImage = externalData.getDrawable(StrBuff.toString());
			if (null == icon || null == icon_s || null == voiceImage) {
				break;
			}

			voiceThumbnails.add(icon);
			voiceThumbnailsSelected.add(icon_s);
			voiceImages.add(voiceImage);
			if (null != lockIcon) {
				Drawable[] thumbnailDrawable = { icon, lockIcon };
				LayerDrawable thumbnailLayer = new LayerDrawable(thumbnailDrawable);
				voiceThumbnailsLocked.add(thumbnailLayer);
				Drawable[] thumbnailSelectedDrawable = { icon_s, lockIcon };
				LayerDrawable thumbnailSelectedLayer = new LayerDrawable(thumbnailSelectedDrawable);
				voiceThumbnailsLockedSelected.add(thumbnailSelectedLayer);
			}
		}

		// Picks the skin setting file by the contents app's version, as applySkinData does.
		if (!isPackageMissingOrOld("jp.co.cymera.wnnext.hackadoll", 900)) {
			externalData.loadSetting(pluginDataName, "settingfile_skin_new");
		} else {
			externalData.loadSetting(pluginDataName, "settingfile_skin");
		}

		SkinIndex newSkinIndex;
		if (!externalData.hasNewSkinIndex()) {
			newSkinIndex = null;
		} else {
			newSkinIndex = externalData.newSkinIndex;
		}

		// Skins cover a range from an oldest to a newest year and month; the newest comes from the
		// skin index as "Y_M" when one exists. If a number fails to parse, the fallbacks make
		// oldest and newest the same year with month 10, because endM keeps its initial 10.
		int endM = 10;
		int endY;
		int oldestMonth;
		int oldestYear;
		try {
			oldestYear = Integer.parseInt(externalData.getString("skin_date_oldest_year"));
			oldestMonth = Integer.parseInt(externalData.getString("skin_date_oldest_month"));

			if (null != newSkinIndex) {
				endY = Integer.parseInt(newSkinIndex.newestYearMonth.split("_")[0]);
				endM = Integer.parseInt(newSkinIndex.newestYearMonth.split("_")[1]);
			} else {
				endY = Integer.parseInt(externalData.getString("skin_date_newest_year"));
				endM = Integer.parseInt(externalData.getString("skin_date_newest_month"));
			}

		} catch (NumberFormatException e) {
			oldestMonth = 10;
			oldestYear = 2015;
			endY = 2015;
		}

		// The newest year and month, each followed by an underscore, and the purchase state are
		// compared with the stored values. If neither changed and forceUpdate is false, the stored
		// tag lists are kept.
		String currentYearMonth = endY + "_" + endM + "_";
		String oldYearMonth = sharedPreferences.getString(prefixedKey("skin_list_neweset_yearmonth"), "");
		// 2 means purchased and 1 means not. lastPurchaseState starts at 0, so the first call on
		// an instance always rebuilds the lists.
		int currentState = isPurchased() ? 2 : 1;

		if (currentYearMonth.equals(oldYearMonth) && lastPurchaseState == currentState && !forceUpdate) {
			return;
		}

		SharedPreferences.Editor ed = sharedPreferences.edit();
		StringBuffer usableTagsBuff = new StringBuffer();
		StringBuffer allTagsBuff = new StringBuffer();

		if (null != newSkinIndex) {
			int SkinNum = 0;
			// Walks every month from oldest to newest, inclusive: the first year starts at
			// oldestMonth and the last year stops at endM. Example: oldest month 11 of year Y and
			// newest month 2 of Y+1 visit months 11, 12, 1 and 2.
			for (int y = oldestYear; y <= endY; y++) {
				int startMonth = (y == oldestYear) ? oldestMonth : 1;
				int lastingDate = (y == endY) ? endM : 12;

				for (int m = startMonth; m <= lastingDate; m++) {
					// 対象の年月のプレフィクスを生成
					StrBuff.delete(0, StrBuff.length());
					StrBuff.append(String.valueOf(y));
					StrBuff.append("_");
					StrBuff.append(String.valueOf(m));
					StrBuff.append("_");
					String prefix = StrBuff.toString();
					// Each month has a free set and a member set, and the free set comes first.
					String[] skinSetList = { "free_", "member_" };

					for (int i = 0; i < 2; i++) {
						String skinSet = skinSetList[i];
						boolean isMember = "member_".equals(skinSet);

						// In this branch the numbered loop runs only for the free set. It tries
						// numbers 1, 2 and so on until the first one that has no meta data.
						for (int i2 = 1; i2 <= 100 && !isMember; i2++) {
							String skinNum = String.valueOf(i2);

							StrBuff.delete(0, StrBuff.length());
							StrBuff.append(prefix);
							StrBuff.append(skinSet);
							StrBuff.append(skinNum);
							String tagName = StrBuff.toString();

							if (externalData.getString("meta_data_" + tagName) == null) {
								break;
							}

							allTagsBuff.append(tagName);
							allTagsBuff.append(",");

							if (!isMember || currentState == 2) {
								usableTagsBuff.append(tagName);
								usableTagsBuff.append(",");
							}

							// SkinNum counts tags across all months and sets. Reaching 100 breaks
							// every loop level, so at most 100 tags are listed.
							SkinNum++;
							if (SkinNum >= 100) {
								break;
							}
						}

						// Member skins for this month come from the index entries whose yearMonth
						// equals the "Y_M_" prefix. A toll-prefixed entry is usable only when
						// purchased; any other entry is always usable.
						if (isMember) {
							ArrayList skinEntries = newSkinIndex.entries;

							if (null != skinEntries && skinEntries.size() > 0) {
								for (int start = 0; start < skinEntries.size(); start++) {
									SkinEntry checkingSkin = (SkinEntry) skinEntries.get(start);

									if (checkingSkin.yearMonth.equals(prefix)) {
										String checkingTag = checkingSkin.tag;
										allTagsBuff.append(checkingTag);
										allTagsBuff.append(",");

										if (!checkingTag.startsWith(tollSkinPrefix) || isPurchased()) {
											usableTagsBuff.append(checkingTag);
											usableTagsBuff.append(",");
										}

										SkinNum++;
										if (SkinNum >= 100) {
											break;
										}
									}
								}
							}
						}

						if (SkinNum >= 100) {
							break;
						}

					}

					if (SkinNum >= 100) {
						break;
					}

				}

				if (SkinNum >= 100) {
					break;
				}

			}

			// When the setting file gives the current data's purchase state as "member", the
			// default skin is applied and the keyboard is reloaded.
			String purchaseState = externalData.getString("purchase_state_" + currentDataName());

			if (null != purchaseState && purchaseState.equals("member")) {
				applySkinData(true);
			}

		} else {
			// Without a skin index, both sets are numbered tags in the setting file. Member tags
			// go into the all list but into the usable list only when purchased.
			int SkinNum = 0;
			for (int y = oldestYear; y <= endY; y++) {
				int startMonth = (y == oldestYear) ? oldestMonth : 1;
				int lastingDate = (y == endY) ? endM : 12;

				for (int m = startMonth; m <= lastingDate; m++) {
					// 対象の年月のプレフィクスを生成
					StrBuff.delete(0, StrBuff.length());
					StrBuff.append(String.valueOf(y));
					StrBuff.append("_");
					StrBuff.append(String.valueOf(m));
					StrBuff.append("_");
					final String ymPrefix = StrBuff.toString();
					String[] skinSetList = { "free_", "member_" };

					for (int i = 0; i < 2; i++) {
						String skinSet = skinSetList[i];
						boolean isMember = "member_".equals(skinSet);

						for (int i2 = 1; i2 <= 100; i2++) {
							String no = String.valueOf(i2);

							StrBuff.delete(0, StrBuff.length());
							StrBuff.append(ymPrefix);
							StrBuff.append(skinSet);
							StrBuff.append(no);
							String tagName = StrBuff.toString();

							if (externalData.getString("meta_data_" + tagName) == null) {
								break;
							}

							allTagsBuff.append(tagName);
							allTagsBuff.append(",");

							if (!isMember || currentState == 2) {
								usableTagsBuff.append(tagName);
								usableTagsBuff.append(",");
							}

							SkinNum++;
							if (SkinNum >= 100) {
								break;
							}

						}

						if (SkinNum >= 100) {
							break;
						}

					}

					if (SkinNum >= 100) {
						break;
					}

				}

				if (SkinNum >= 100) {
					break;
				}

			}

		}

		// When the state has changed from purchased to not purchased, the default skin replaces
		// the current one and the keyboard reloads.
		if (lastPurchaseState == 2 && currentState == 1) {
			lastPurchaseState = currentState;
			applySkinData(true);
		}

		String prefSkinTag = usableTagsBuff.toString();
		String defaultSkinList = externalData.getString("default_skin_list");
		String oldAvailabletags = sharedPreferences.getString(prefixedKey("available_skin_tag_list"), defaultSkinList);
		// On the first build while linkage starts, when no year-month is stored yet, every usable
		// unprefixed tag is stored as already selected. None of them then gets a new badge in
		// showSkinList. On later builds, a change in the available list sets new_skin_appear.
		if (linkCurrent & oldYearMonth.equals("")) {
			String[] tagList = prefSkinTag.split(",");
			StringBuffer allTagsList = new StringBuffer();

			for (String tag : tagList) {
				if (!isSkinOrVoiceTag(tag)) {
					allTagsList.append(tag);
					allTagsList.append(",");
				}

			}

			String initialSelectedTagList = allTagsList.toString();

			ed.putString(prefixedKey("selected_skin_tag_list"), initialSelectedTagList);
		} else if (defaultSkinList != null && !oldAvailabletags.equals(prefSkinTag)) {
			ed.putBoolean(prefixedKey("new_skin_appear"), true);
		}

		// Each stored list keeps a trailing comma, and split drops the empty last field when it is
		// read back.
		ed.putString(prefixedKey("all_skin_tag_list"), allTagsBuff.toString());
		ed.putString(prefixedKey("available_skin_tag_list"), prefSkinTag);
		ed.putString(prefixedKey("skin_list_neweset_yearmonth"), currentYearMonth);
		lastPurchaseState = currentState;
		ed.commit();
	}

	/**
	 * 音声一覧のダイアログを生成
	 */
	public final synchronized void showVoiceList() {
		// Row marks go to the adapters as textIndexes: -1 marks an opened voice and 0 a locked
		// one. Item 0 of textItems is the text named ti_voice_list_item_close_txt.
		Integer visibleMark = -1;
		Integer lockedMark = 0;

		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return;
		}

		if (!isContentsLinkageEnabled()) {
			return;
		}

		SharedPreferences sharedPreferences = IWnnIME.instance
				.getSharedPreferences("not_reset_settings_pref", Context.MODE_PRIVATE);

		ExternalContentData externalData = ExternalContentData.getInstance();

		externalData.loadSetting(pluginDataName, "settingfile_voice");

		final ArrayList dividerFlags = new ArrayList();
		final ArrayList basicTextColors = new ArrayList();
		// Tab 0 is the basic list, and tabs 1 to 3 are the member categories. All per-tab lists
		// and counts are rebuilt on every call.
		final ArrayList[] iconLists = new ArrayList[4];
		final ArrayList[] lockStates = new ArrayList[4];

		voiceItemsByTab = new ArrayList[4];
		tabAdapters = new ImageStringListAdapter[4];
		for (int i = 0; i < 4; i++) {
			voiceItemsByTab[i] = new ArrayList();
			tabAdapters[i] = new ImageStringListAdapter(context);
			iconLists[i] = new ArrayList<Drawable>();
			lockStates[i] = new ArrayList();
			lockedVoiceCounts[i] = 0;
		}

		// Without the prize icon from loadContents, no dialog is built.
		if (null == completePrizeIcon) {
			return;
		}

		// The icon needs bounds before the image span can draw it inside the text.
		completePrizeIcon.setBounds(0, 0, completePrizeIcon.getIntrinsicWidth(), completePrizeIcon
				.getIntrinsicHeight());

		FontMetricsImageSpan completePrizeSpan = new FontMetricsImageSpan(completePrizeIcon, 0);
		StringBuffer SpanBuff = new StringBuffer();

		// One text colour for each category 1 to 3. Tab 0 colours each row by its category, while
		// the member tabs each use one colour.
		Integer[] textColors = { getColorByName("color_tab_font_color_1"),
				getColorByName("color_tab_font_color_2"), getColorByName("color_tab_font_color_3") };

		if (null != voiceListMap) {
			int currentCategoryIndex = 0;
			int previousCategoryIndex = 0;

			// Each entry maps a voice word to its tags joined by tabs. Every tag becomes one row,
			// labelled with the word.
			for (Map.Entry entry : (Set<Map.Entry>) voiceListMap.entrySet()) {
				String contentName = (String) entry.getKey();
				String[] details = ((String) entry.getValue()).split("\t");

				for (int d = 0; d < details.length; d++) {
					String detail = details[d];
					boolean isVoiceContents = isSkinOrVoiceTag(detail);
					boolean premiumContents;
					// Gift content is a tag with a gift prefix or one ending in "gift".
					if (!detail.startsWith(freeGiftVoicePrefix) && !detail.startsWith(tollGiftVoicePrefix)) {
						premiumContents = detail.endsWith("gift");
					} else {
						premiumContents = true;
					}

					boolean isGift;
					if (premiumContents) {
						// A gift voice that is not yet available is skipped. An available one is
						// marked visible immediately, so it never shows as locked.
						if (!isVoiceAvailable(sharedPreferences, detail)) {
							continue;
						}

						// ギフト音声を表示済みにする
						SpanBuff.delete(0, SpanBuff.length());
						SpanBuff.append("voice_visible_");
						SpanBuff.append(detail);
						String prefKey = SpanBuff.toString();
						SharedPreferences.Editor ed = sharedPreferences.edit();
						ed.putBoolean(prefixedKey(prefKey), true);
						ed.commit();
						isGift = true;
					} else {
						isGift = false;
					}

					// The category comes from the tag's underscore fields: field 2 plus 1 for a
					// prefixed tag, otherwise field 1. Example: "member_2_5" gives category 2 and
					// index 5. A tag without an underscore keeps the previous tag's category.
					if (detail.split("_").length > 1) {
						currentCategoryIndex = isVoiceContents ? Integer.valueOf(detail.split("_")[2]).intValue() + 1
								: Integer.valueOf(detail.split("_")[1]).intValue();
					}

					// Only categories 1 to 3 become rows. Tags of any other category are dropped.
					if (currentCategoryIndex >= 1 && currentCategoryIndex < 4) {
						int colorIndex = currentCategoryIndex - 1;
						Drawable categoryImage = voiceThumbnails.get(colorIndex);
						int currentIndex;
						if (isVoiceContents) {
							currentIndex = Integer.valueOf(detail.split("_")[3]).intValue() + 1;
						} else {
							currentIndex = Integer.valueOf(detail.split("_")[2]);
						}

						SpanBuff.delete(0, SpanBuff.length());
						SpanBuff.append("voice_visible_");
						SpanBuff.append(detail);
						boolean isVisible = sharedPreferences.getBoolean(prefixedKey(SpanBuff.toString()), false);

						// Member tags go to their category's tab, opened or locked according to
						// their visible flag, and each locked one raises that tab's locked count.
						// Basic tags, those with the free forms, go to tab 0.
						if (!detail.startsWith("free_") && !detail.startsWith(freeVoicePrefix)
								&& !detail.startsWith(freeGiftVoicePrefix)) {
							if (isVisible) {
								lockStates[currentCategoryIndex].add(visibleMark);
							} else {
								lockStates[currentCategoryIndex].add(lockedMark);
								lockedVoiceCounts[currentCategoryIndex]++;
							}

							// Gift rows are inserted at the top of their tab. The prize icon
							// replaces the middle one of the three trailing spaces: for length L
							// the span covers L-2 to L-1.
							if (isGift) {
								SpannableString text = new SpannableString(contentName + "   ");
								WnnUtility.setSpan(text, completePrizeSpan, text.length() - 2, text.length() - 1,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								tabAdapters[currentCategoryIndex].insert(text, 0);
								voiceItemsByTab[currentCategoryIndex].add(0, detail);
							} else {
								tabAdapters[currentCategoryIndex].add(contentName);
								voiceItemsByTab[currentCategoryIndex].add(detail);
							}

							// Member tabs get a null icon for each row, and their category
							// thumbnail is put at position 0 after the loop.
							iconLists[currentCategoryIndex].add(null);
						} else {
							voiceItemsByTab[0].add(detail);
							// A basic voice opens if it was visible before. Otherwise the first
							// three of its category open without cost and are stored as visible,
							// and any others stay locked.
							if (isVisible) {
								lockStates[0].add(visibleMark);
							} else if (currentIndex <= 3) {
								// 先頭の3件は最初から表示済みにする
								lockStates[0].add(visibleMark);
								SpanBuff.delete(0, SpanBuff.length());
								SpanBuff.append("voice_visible_");
								SpanBuff.append(detail);
								SharedPreferences.Editor ed = sharedPreferences.edit();
								ed.putBoolean(prefixedKey(SpanBuff.toString()), true);
								ed.commit();
							} else {
								lockStates[0].add(lockedMark);
								lockedVoiceCounts[0]++;
							}

							if (isGift) {
								SpannableString voiceTitle = new SpannableString(contentName + "   ");
								WnnUtility.setSpan(voiceTitle, completePrizeSpan, voiceTitle.length() - 2,
										voiceTitle.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								tabAdapters[0].add(voiceTitle);
								iconLists[0].add(categoryImage);
								dividerFlags.add(Boolean.FALSE);
							} else {
								tabAdapters[0].add(contentName);
								if (previousCategoryIndex != currentCategoryIndex) {
									// カテゴリが変化した場合のみアイコンを表示
									iconLists[0].add(categoryImage);
									// A divider is flagged before each new category except the
									// first one, where the previous category is still 0.
									dividerFlags.add(Boolean.valueOf(previousCategoryIndex > 0));
								} else {
									iconLists[0].add(null);
									dividerFlags.add(Boolean.FALSE);
								}
							}

							basicTextColors.add(textColors[colorIndex]);
						}

						previousCategoryIndex = currentCategoryIndex;
					}
				}
			}
		}

		// Puts the category thumbnail at the start of each member tab's icon list.
		for (int i = 1; i < 4; i++) {
			Drawable categoryThumbnail = voiceThumbnails.get(i - 1);

			iconLists[i].add(0, categoryThumbnail);

		}

		CharSequence[] defaultItemName = new CharSequence[2];
		defaultItemName[0] = getStringByName("ti_voice_list_item_close_txt");
		tabAdapters[0].dividerFlags = dividerFlags;

		for (int i = 0; i < 4; i++) {
			ImageStringListAdapter adapter = tabAdapters[i];
			adapter.icons = iconLists[i];
			adapter.buttonVisibility = View.GONE;
			adapter.textItems = defaultItemName;
			adapter.textIndexes = lockStates[i];
			if (i == 0) {
				adapter.textColors = basicTextColors;
				adapter.singleColor = false;
			} else {
				Integer voiceListColorVal = textColors[i - 1];
				ArrayList voiceColorArry = new ArrayList();

				adapter.textColors = voiceColorArry;
				voiceColorArry.add(voiceListColorVal);
				adapter.singleColor = true;
			}
		}

		VoiceItemClickListener mItemClickListener = new VoiceItemClickListener(this,
				sharedPreferences, externalData, context);

		// When a tab's row count changes, that tab's selected flag is cleared, except when the
		// count is stored for the first time. For a purchased tab whose flag is false,
		// createVoiceTabs shows the new badge.
		for (int i = 0; i < tabAdapters.length; i++) {

			int newelementCount = tabAdapters[i].getCount();

			int preElementCount = sharedPreferences.getInt(prefixedKey("voice_list_elements_"
					+ String.valueOf(i)), -1);

			if (preElementCount != newelementCount) {
				SharedPreferences.Editor ed = sharedPreferences.edit();

				if (preElementCount != -1) {
					ed.putBoolean(prefixedKey("voice_list_tab_select_" + String.valueOf(i)), false);
				}

				ed.putInt(prefixedKey("voice_list_elements_" + String.valueOf(i)), newelementCount);
				ed.commit();
			}

		}

		// createVoiceTabs also returns null when it marks a tab complete for the first time. The
		// list is then rebuilt, because isVoiceAvailable now lets that tab's gift voices through.
		View TabView = createVoiceTabs();
		if (null == TabView) {
			// コンプリート発生時は一覧を作り直す
			showVoiceList();
			TabView = createVoiceTabs();
		}

		if (TabView == null) {
			return;
		}

		BaseInputView inputView = (BaseInputView) context.getCurrentDefaultSoftKeyboard().getCurrentView();

		if (null == inputView) {
			return;
		}

		AlertDialogBuilder builder = inputView.createDialogBuilder();

		// Each tab's list view gets its tab index, 0 to 3, as its id, and all four share one click
		// listener.
		View basicListView = WnnUtility.createListView(context, tabAdapters[0], 0, mItemClickListener);
		basicListView.setScrollbarFadingEnabled(false);
		basicListView.setId(Integer.valueOf("0"));
		View tab1ListView = WnnUtility.createListView(context, tabAdapters[1], 0, mItemClickListener);
		tab1ListView.setScrollbarFadingEnabled(false);
		tab1ListView.setId(Integer.valueOf("1"));
		View tab2ListView = WnnUtility.createListView(context, tabAdapters[2], 0, mItemClickListener);
		tab2ListView.setScrollbarFadingEnabled(false);
		tab2ListView.setId(Integer.valueOf("2"));
		View tab3ListView = WnnUtility.createListView(context, tabAdapters[3], 0, mItemClickListener);
		tab3ListView.setScrollbarFadingEnabled(false);
		tab3ListView.setId(Integer.valueOf("3"));
		((LinearLayout) TabView.findViewById(R.id.voice_list_basic)).addView(basicListView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout) TabView.findViewById(R.id.voice_list_1)).addView(tab1ListView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout) TabView.findViewById(R.id.voice_list_2)).addView(tab2ListView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout) TabView.findViewById(R.id.voice_list_3)).addView(tab3ListView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		builder.params.view = TabView;
		String voiceDialogName = getStringByName("ti_voice_data_list_txt");

		builder.params.title = voiceDialogName;
		builder.setNegativeButton(R.string.ti_launcher_btn_txt, null);
		voiceListDialog = builder.create();
		inputView.showDialog(voiceListDialog, true, null);
	}

	/**
	 * 隠し機能を発動
	 *
	 * @param index 背景色インデックス
	 */
	public final void onSecretTrigger(int index) {
		// The request index is stored first, so a queued replay always uses the newest request.
		secretRequest = index;
		// While a run is active, the request is only queued (see the end of the method). finishRun
		// clears secretActive and calls back here.
		if (!secretActive) {
			secretActive = true;
			// Queued path: both flags are cleared, any voice stops, the background is blanked, and
			// the queued action runs. Action 1 starts the flying images; action 2 calls again, and
			// that call finds nothing queued and starts a normal run. Any other action leaves
			// nothing running.
			if (secretPending) {
				secretActive = false;
				secretPending = false;
				stopVoice();
				secretImages[0].setImageDrawable(null);

				if (secretAction == 1) {
					startSecretImages();
					return;
				}

				if (secretAction == 2) {
					onSecretTrigger(secretRequest);
					return;
				}
			} else {
				// Normal path: the colour index is remembered, and the background and fourth image
				// are bound to slots 0 and 3.
				mainColorIndex = index;

				// 隠し機能に使うViewを設定
				secretImages[0] = (ImageView) keyboard.getCurrentView().findViewById(R.id.secret_img);
				secretImages[3] = (ImageView) keyboard.getCurrentView().findViewById(R.id.secret_img4);

				ExternalContentData externalData = ExternalContentData.getInstance();
				externalData.selectHdSetting();

				// 背景色を設定
				Integer bgColor = externalData.getColor("color_hd_main_" + String.valueOf(mainColorIndex));
				if (null != bgColor) {
					secretImages[0].setBackgroundColor(bgColor);
				}

				// With nothing queued, a mode 2 run starts on a new worker whose posts come back
				// to this thread.
				if (!secretPending) {
					handler = new Handler(Looper.myLooper());
					new Thread(new SecretImageRunner(this, 2)).start();
					return;
				}

				secretActive = false;
				secretPending = false;
				stopVoice();

				if (secretAction == 1) {
					handler.post(this::startSecretImages);
					return;
				}

				if (secretAction == 2) {
					handler.post(() -> onSecretTrigger(secretRequest));
				}
			}

			return;
		}

		// 実行中の場合は終了後に再度発動する
		secretPending = true;
		// Action 2 makes the replay call onSecretTrigger with secretRequest.
		secretAction = 2;
	}

	/**
	 * A word was committed: a secret word of the linked package shows its secret images, and a
	 * voice word plays its voice, which is then heard (the voice list plays it instead of its
	 * hint). A voice of the members' tabs plays only when purchased, as the tabs open.
	 *
	 * @param word the committed word
	 */
	public final void onWordCommitted(String word) {
		IWnnIME context = IWnnIME.instance;
		if (null == context || null == word || !isContentsLinkageEnabled()) {
			return;
		}
		// A secret word starts its run, and the same word is still checked as a voice word below.
		Integer secret = (Integer) secretWords.get(word);
		if (null != secret) {
			onSecretTrigger(secret);
		}
		String tags = (null != voiceListMap) ? (String) voiceListMap.get(word) : null;
		SharedPreferences pref = context.getSharedPreferences("not_reset_settings_pref", Context.MODE_PRIVATE);
		// The word's tags are tried in order. The first one that passes is played and ends the
		// method.
		for (String tag : (null != tags) ? tags.split("\t") : new String[0]) {
			boolean basic = tag.startsWith("free_") || tag.startsWith(freeVoicePrefix) || tag.startsWith(freeGiftVoicePrefix);
			// A voice-file entry in the loaded data is preferred. Otherwise the raw resource named
			// by the queried tag info is played from the plugin package as an android.resource
			// URI.
			String[] file = ExternalContentData.getInstance().findVoiceTagEntry(tag);
			String[] info = ExternalContentData.queryVoiceTagInfo(context, pluginPackage, tag);
			Resources res = ExternalContentData.getInstance().getSkinResources();
			// Member voices need a purchase. Every voice must also pass isVoiceAvailable, so gift
			// voices of an incomplete tab never play.
			if ((basic || isPurchased()) && isVoiceAvailable(pref, tag) && (null != file || (null != info && null != res))) {
				playVoiceAndGetDuration(this, (null != file) ? file[1]
						: "android.resource://" + pluginPackage + "/" + res.getIdentifier(info[1], "raw", pluginPackage));
				// Playing a voice marks its tag visible, so showVoiceList lists it as opened.
				pref.edit().putBoolean(prefixedKey("voice_visible_" + tag), true).commit();
				return;
			}
		}
	}

	/**
	 * 音声一覧のタブを生成
	 *
	 * @return タブを含むレイアウト。生成できない場合はnull
	 */
	public final LinearLayout createVoiceTabs() {
		IWnnIME context = IWnnIME.instance;

		if (null == context) {
			return null;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null) {
			return null;
		}

		LinearLayout resultView = (LinearLayout) inflater.inflate(R.layout.contents_voice_list,
				null);
		if (resultView == null) {
			return null;
		}

		if (!isPurchased()) {
			addPurchaseButton(resultView);
		}

		TabHost tabHost = (TabHost) resultView.findViewById(android.R.id.tabhost);
		if (tabHost == null) {
			return null;
		}

		// A TabHost found in an inflated layout needs setup before tabs can be added.
		tabHost.setup();
		String[] tabTitles = new String[4];
		tabTitles[0] = getStringByName("tab_title_0");
		tabTitles[1] = getStringByName("tab_title_1");
		tabTitles[2] = getStringByName("tab_title_2");
		tabTitles[3] = getStringByName("tab_title_3");

		int[] tabID = new int[4];
		tabID[0] = R.id.voice_list_basic;
		tabID[1] = R.id.voice_list_1;
		tabID[2] = R.id.voice_list_2;
		tabID[3] = R.id.voice_list_3;

		SharedPreferences sharedPreferences = IWnnIME.instance.getSharedPreferences(
				"not_reset_settings_pref", Context.MODE_PRIVATE);

		tabBadgeViews = new ArrayList();
		tabLockViews = new ArrayList();
		tabCountViews = new ArrayList();
		tabKingViews = new ArrayList();
		int i = 0;
		// Builds tabs 0 to 3. A tab widget that fails to inflate ends the loop, leaving fewer
		// tabs.
		while (i <= 3) {

			View tabItem = inflater.inflate(R.layout.contents_voice_list_tab_widget, null);
			if (tabItem == null) {
				break;
			}

			TextView tabWidgetTitle = (TextView) tabItem.findViewById(R.id.tab_title);
			tabBadgeViews.add((ImageView) tabItem.findViewById(R.id.icon_badge));
			tabLockViews.add((ImageView) tabItem.findViewById(R.id.icon_lock));
			TextView tab_count = (TextView) tabItem.findViewById(R.id.tab_count);
			Typeface typeface = KeyboardSkinData.getInstance().getTypeface();

			if (null != typeface) {
				tab_count.setTypeface(typeface);
			}

			tabCountViews.add(tab_count);
			tabKingViews.add((ImageView) tabItem.findViewById(R.id.king));
			int voiceCount = lockedVoiceCounts[i];

			if (voiceCount == 0) {
				// 全て開放済みの場合は完了アイコンを表示
				String index = String.valueOf(i);
				String tabCountPrefKey = "voice_list_complete_" + index;
				if (null != tabKingViews && null != IWnnIME.instance) {
					SharedPreferences sharef = IWnnIME.instance.getSharedPreferences(
							"not_reset_settings_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sharef.edit();
					boolean isVoiceCompleted = sharef.getBoolean(prefixedKey(tabCountPrefKey),
							false);
					// The first time a tab is seen complete, its flag is stored and
					// voiceCompletedThisRun is set. The method then returns null, so showVoiceList
					// rebuilds the list with that tab's gift voices released.
					if (!isVoiceCompleted) {
						ed.putBoolean(prefixedKey(tabCountPrefKey), true);
						ed.commit();
						voiceCompletedThisRun = true;
					}

					ExternalContentData extData = ExternalContentData.getInstance();
					extData.loadSetting(pluginDataName, "settingfile_common");

					Drawable awardIcon = extData.getDrawable("complete_icon");

					((ImageView) tabKingViews.get(Integer.parseInt(index))).setImageDrawable(awardIcon);
					((ImageView) tabKingViews.get(Integer.parseInt(index))).setVisibility(View.VISIBLE);
					((TextView) tabCountViews.get(Integer.parseInt(index)))
							.setVisibility(View.GONE);
				}

				if (voiceCompletedThisRun) {
					voiceCompletedThisRun = false;
					return null;
				}

			} else {
				((TextView) tabCountViews.get(i)).setText(String
						.valueOf(voiceCount));
			}

			((ImageView) tabLockViews.get(i)).setImageDrawable(lockIcon);
			// Without a large badge drawable, the small newBadgeIcon is shown at the fixed
			// voice_tab_badge_size.
			Drawable newBadgeLargeIcon = getDrawableByName("new_badge_large_icon");
			if (newBadgeLargeIcon == null) {
				ImageView newBadgeImageView = ((ImageView) tabBadgeViews.get(i));
				int size = context.getResources().getDimensionPixelSize(
						R.dimen.voice_tab_badge_size);
				ViewGroup.LayoutParams badgeLayout = newBadgeImageView.getLayoutParams();

				badgeLayout.width = size;
				badgeLayout.height = size;
				newBadgeImageView.setLayoutParams(badgeLayout);
				newBadgeImageView.setImageDrawable(newBadgeIcon);
			} else {
				((ImageView) tabBadgeViews.get(i)).setImageDrawable(newBadgeLargeIcon);
			}

			tabWidgetTitle.setText(tabTitles[i]);

			// Tab 0 never shows a lock. The other tabs show a lock without a purchase; when
			// purchased, a tab not yet selected shows the badge instead.
			if (i == 0) {
				((ImageView) tabLockViews.get(i)).setVisibility(View.GONE);
			} else {
				if (!isPurchased()) {
					((ImageView) tabLockViews.get(i)).setVisibility(View.VISIBLE);
				} else {
					boolean isTabChecked = sharedPreferences.getBoolean(prefixedKey("voice_list_tab_select_"
							+ String.valueOf(i)), false);
					if (!isTabChecked) {
						((ImageView) tabLockViews.get(i)).setVisibility(View.GONE);
						((ImageView) tabBadgeViews.get(i)).setVisibility(View.VISIBLE);
					}

				}

			}

			// Each tab is tagged with tagNames[i] and its content is the list container with the
			// matching id.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagNames[i]);

			tabSpec.setIndicator(tabItem);
			tabSpec.setContent(tabID[i]);
			tabHost.addTab(tabSpec);
			++i;

		}

		// Tab 0 starts selected, so it gets the basic colour and the others get gray.
		// TabChangeHandler receives the later tab changes.
		tabHost.setCurrentTab(0);
		TabWidget tabWidget = tabHost.getTabWidget();

		if (null != tabWidget) {
			TabChangeHandler.setTabColor(tabWidget.getChildTabViewAt(0), "color_tab_color_basic");
			TabChangeHandler.setTabColor(tabWidget.getChildTabViewAt(1), "color_tab_color_gray");
			TabChangeHandler.setTabColor(tabWidget.getChildTabViewAt(2), "color_tab_color_gray");
			TabChangeHandler.setTabColor(tabWidget.getChildTabViewAt(3), "color_tab_color_gray");
		}

		tabHost.setOnTabChangedListener(new TabChangeHandler(this, context, tabWidget, tabHost));

		return resultView;
	}

	/**
	 * プラグイン設定からパッケージ名とデータ名称を取得
	 *
	 * @param context コンテキスト
	 * @param setting_id プラグイン設定（パッケージ名/データ名称）
	 */
	public final void parsePluginSetting(Context context, String setting_id) {
		String CONTENT_LIST_DEF_ITEM = context.getResources().getString(
				R.string.contents_list_item_default_value);
		selectedSetting = setting_id;

		// A setting has the form "package/dataName". The default item, or a value with no slash
		// after its first character, sets both to empty strings. Example: "a.b/settingfile_01"
		// gives package "a.b" and data name "settingfile_01"; anything after a second slash is
		// ignored.
		if (!CONTENT_LIST_DEF_ITEM.equals(setting_id) && setting_id.indexOf("/") > 0) {
			String pluginParkage = setting_id.split("/")[0];
			String dataName = setting_id.split("/")[1];
			pluginPackage = pluginParkage;
			pluginDataName = dataName;
		} else {
			pluginPackage = "";
			pluginDataName = "";
		}

	}

	/**
	 * 隠し機能のワードリストを取得
	 */
	public final void loadSecretWords() {
		String key;

		secretWords.clear();

		String str = null;

		// Reads up to eight words, ti_secretword_1 to 8, and stops at the first missing one. Words
		// share indexes in pairs: 1 and 2 map to 0, 3 and 4 to 1, and so on up to 7 and 8 to 3. If
		// a word appears twice, it keeps the later index.
		for (int i = 1; i <= 8; i++) {
			key = "ti_secretword_" + i;

			str = getStringByName(key);

			if (null == str) {
				break;
			}
			secretWords.put(str, new Integer((i - 1) / 2));
		}
	}

	/**
	 * 購入ボタンを設定
	 *
	 * @param layout ボタンを含むレイアウト
	 */
	public final void addPurchaseButton(LinearLayout layout) {
		ImageView objImage = (ImageView) layout.findViewById(R.id.puchase_image);
		ImageView objButton = (ImageView) layout.findViewById(R.id.purchase_lock_image);
		TextView objText = (TextView) layout.findViewById(R.id.puchase_btn_txt);

		// The button is filled and wired only when all three views exist.
		if (objImage != null && objButton != null && objText != null) {
			objImage.setImageDrawable(getDrawableByName("motto_icon"));
			objButton.setImageDrawable(getDrawableByName("lock_mini_icon"));
			String strName = getStringByName("ti_purchase_button_txt");
			objText.setText(strName);
			View objlayout = layout.findViewById(R.id.puchase);
			objlayout.setOnClickListener(v -> showPurchaseDialog());

		}

	}

	/**
	 * Shows how to purchase: the course start dialog when the contents app is missing or older
	 * than version 2200, otherwise the purchase guide.
	 */
	public static void showPurchaseDialog() {
		if (isPackageMissingOrOld("jp.co.cymera.wnnext.hackadoll", 2200)) {
			showCourseStartDialog();
		} else {
			showPurchasedGuideDialog();
		}
	}

	/**
	 * Click on the customize entry of the skin list: without a purchase the purchase guide is
	 * shown; otherwise the skin list dialog closes and the skin customize screen opens.
	 */
	public static final class SkinCustomClickListener implements View.OnClickListener {
		/** The contents linkage that shows the skin list */
		public final ContentLinkageManager manager;

		/** The input view that shows the skin list dialog */
		public final BaseInputView inputView;

		/** The IME that starts the customize screen */
		public final IWnnIME ime;

		/** The keyboard on screen while the list is shown */
		public final DefaultSoftKeyboard keyboard;

		/**
		 * @param manager the contents linkage that shows the skin list
		 * @param inputView the input view that shows the skin list dialog
		 * @param ime the IME that starts the customize screen
		 * @param keyboard the keyboard on screen
		 */
		public SkinCustomClickListener(ContentLinkageManager manager, BaseInputView inputView, IWnnIME ime,
				DefaultSoftKeyboard keyboard) {
			this.manager = manager;
			this.inputView = inputView;
			this.ime = ime;
			this.keyboard = keyboard;
		}

		/** {@inheritDoc} */
		@Override
		public void onClick(View view) {
			if (!isPurchased()) {
				showPurchaseDialog();
				return;
			}
			// The skin list dialog closes before the customize screen starts, so the list is not
			// left open behind it.
			inputView.closeDialog();
			Intent intent = new Intent(ime, CustomContentsSkinActivity.class);
			// Started from the IME rather than from an activity, so it needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ime.startActivity(intent);
		}
	}

	/**
	 * Worker of one secret feature run. Mode 2 shows the coloured background and the fourth
	 * image; mode 3 shows the background and sends the second and third images flying apart. The
	 * images stay for the length of one animation, then the run ends on the handler's thread and
	 * a request queued meanwhile is replayed.
	 */
	public static final class SecretImageRunner implements Runnable {
		/** How long the images stay, the length of one {@link #animateSecretImage} run */
		public static final long SHOW_MILLIS = 5000;

		/** The contents linkage whose secret images are shown */
		public final ContentLinkageManager manager;

		/** 2: coloured background and fourth image, 3: flying images */
		public final int mode;

		/**
		 * @param manager the contents linkage whose secret images are shown
		 * @param mode 2: coloured background and fourth image, 3: flying images
		 */
		public SecretImageRunner(ContentLinkageManager manager, int mode) {
			this.manager = manager;
			this.mode = mode;
		}

		/** {@inheritDoc} */
		@Override
		public void run() {
			// This runs on the worker thread, which only sleeps. All view work happens in posted
			// calls on the handler's thread.
			manager.handler.post(this::showImages);
			try {
				Thread.sleep(SHOW_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, but the run still finishes, and the thread's
				// interrupt flag is set again.
				Thread.currentThread().interrupt();
			}
			manager.handler.post(this::finishRun);
		}

		/** Shows the images of this mode; runs on the handler's thread. */
		public void showImages() {
			ImageView[] images = manager.secretImages;
			if (null != images[0]) {
				images[0].setVisibility(View.VISIBLE);
			}
			if (mode == 3) {
				// The images fly from the centre to the left and right edges of the background.
				float distance = (null != images[0]) ? images[0].getWidth() / 2f : 0f;
				// The distance is half the background width at the moment the posted call runs.
				// Example: a background 600 pixels wide moves each image 300 pixels, while a width
				// of 0 leaves the images spinning in place.
				for (int i = 1; i <= 2; i++) {
					if (null != images[i]) {
						images[i].setVisibility(View.VISIBLE);
						animateSecretImage(manager, images[i], 0f, 0f, (i == 1) ? 180f : 0f, distance);
					}
				}
			} else if (null != images[3]) {
				images[3].setVisibility(View.VISIBLE);
			}
		}

		/** Hides the images and ends the run, replaying a queued request; runs on the handler's thread. */
		public void finishRun() {
			// Hides all four slots, including any this mode did not show.
			for (ImageView image : manager.secretImages) {
				if (null != image) {
					image.setVisibility(View.GONE);
				}
			}
			// secretActive is cleared before the check, so onSecretTrigger takes its queued path
			// and replays the request.
			manager.secretActive = false;
			if (manager.secretPending) {
				manager.onSecretTrigger(manager.secretRequest);
			}
		}
	}
}
