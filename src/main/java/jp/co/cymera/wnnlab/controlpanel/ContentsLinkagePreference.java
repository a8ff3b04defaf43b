/*
 * Lets the user pick which external content app the keyboard links to, or none. The rows are built
 * from three parallel static lists of built-in install-prompt entries, then any apps that answer
 * the content intent action, then a trailing "off" row. Built-in values are bare package names,
 * app values are "package/activity", and the off row uses the default-value string. A dialog click
 * sets selectedIndex, a positive close passes that row's value to setValue, and setValue may call
 * saveContentsLinkage. saveContentsLinkage stores the choice, reloads ContentLinkageManager and
 * broadcasts whether linkage is on.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import dialog.ItemClickListener;
import jp.co.cymera.wnnlab.ContentLinkageManager;
import jp.co.cymera.wnnlab.ExternalContentData;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.ImageStringListAdapter;
import jp.co.cymera.wnnlab.KeyboardManager;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import preference.PreferenceHelper;

public class ContentsLinkagePreference extends ListPreference implements DialogBuilderPreference, DialogClosedPreference,
        ItemClickListener.Owner {
    /**
     * Index i of each of these three lists describes the same built-in row, and
     * buildContentsEntries removes by one shared index, so they must keep equal lengths.
     */
    public static final ArrayList contentsLabels;
    public static final ArrayList contentsPackages;
    public static final ArrayList contentsIconIds;

    static {
        ArrayList labelArr = new ArrayList();                         //表示文字
        labelArr.add("ハッカドール THE き〜ぼ〜ど\n※GooglePlayに遷移します");
        contentsLabels = labelArr;
        ArrayList pkgArr = new ArrayList();                           //パッケージ名
        // A value equal to one of these packages makes setValue open a store page instead of
        // storing it.
        pkgArr.add("jp.co.cymera.wnnext.hackadoll");
        contentsPackages = pkgArr;
        ArrayList iconIdArr = new ArrayList();                        //表示アイコン
        iconIdArr.add(R.drawable.contents_icon_hackadoll);
        contentsIconIds = iconIdArr;
    }

    /** 選択位置 */
    public int selectedIndex = 0;

    /** アイコン */
    public ArrayList contentsIcons = null;

    /**
     * Constructor.
     *
     * @param context The Context.
     * @param attrs   Attribute information of XML.
     */
    public ContentsLinkagePreference(final Context context, final AttributeSet attrs) {
        // Entries and values exist from construction, so findIndexOfValue and the summary work
        // before the dialog first opens.
        super(context, attrs);
        buildContentsEntries();
    }
    
    /**
     * 連携設定保存
     * @param context App Context
     */
    public static void saveContentsLinkage(final Context context, String saveValue) {
        // With a null context nothing is stored, reloaded or broadcast.
        if (context == null) {
            return;
        }
        String packageName = PreferenceHelper.getPreferencesName(context);
        SharedPreferences.Editor editor = context.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit();
        editor.putString("opt_contents_linkage", saveValue);
        // commit writes synchronously. Its boolean result is not checked.
        editor.commit();

        ContentLinkageManager contentsManager = ContentLinkageManager.getInstance();
        // The new choice is parsed first, so that the contents loaded are those of the package chosen.
        contentsManager.parsePluginSetting(context, saveValue);
        // Holding the manager's monitor serializes this reload with any other code that
        // synchronizes on the same instance.
        synchronized (contentsManager) {
            contentsManager.loadContents(true, false, false);
        }
        WnnUtility.setContentsFlag(false);
        IWnnIME imeService = IWnnIME.instance;
        if (imeService != null) {
            KeyboardManager inputView = imeService.getCurrentKeyboardManager();
            // Only switching off clears the flag on the live keyboard. Switching on leaves that
            // flag to other code.
            if (inputView != null && saveValue.equals("notuse")) {
                inputView.contentsLinkageEnabled = false;
            }
        }
        // The flag sent is read from the manager's selectedSetting after parsePluginSetting has
        // run above.
        ContentLinkageManager.sendBooleanBroadcast(isContentsLinkageEnabled(),
                "jp.co.cymera.wnnext.hackadoll.LINKING_EVENT",
                "contents_enable");
    }
    
    /**
     * 連携ONチェック
     * @return trueで連携ON
     */
    public static boolean isContentsLinkageEnabled() {
        ContentLinkageManager m = ContentLinkageManager.getInstance();
        // Any setting other than "notuse" counts as on.
        return !m.selectedSetting.equals("notuse");
    }
    
    /**
     * The previous toast is kept so that a rapid second toggle cancels it instead of queuing
     * another.
     */
    public static Toast lastToast = null;
    /**
     * The empty array serves only as a monitor guarding lastToast.
     */
    public static final Object[] toastLock = new Object[0];
    
    /**
     * 連携ON/OFFトースト表示
     * @param context App Context
     * @param value ON:EntryValue(Packagename/ClassName), OFF:"notuse"
     */
    public static void applyContentsLinkage(final Context context, String value) {
        // Acts as a toggle that ignores whether value matches what is stored. If the stored value
        // is the off value, value is saved; otherwise the off value is saved. For example, stored
        // off with value "p/A" saves "p/A" and says 有効, while stored "p/A" saves off and says 無効.
        Resources res = context.getResources();
        SharedPreferences pref = PreferenceHelper.getSharedPreferences(context);
        String beforeValue = pref.getString("opt_contents_linkage", res.getString(R.string.contents_list_item_default_value));
        String notuseValue = res.getString(R.string.contents_list_item_default_value);

        boolean isEnable = beforeValue.equals(notuseValue);
        
        saveContentsLinkage(context, isEnable ? value : notuseValue);
        
        // Only "package/class" values get a toast; indexOf > 0 also excludes a value that starts
        // with "/". The label comes from the first activity in that package that resolves the
        // content action, and the return stops after one toast.
        if (value.indexOf("/") > 0) {
            String packagename = value.split("/")[0];
            List<ResolveInfo> infoList = WnnUtility.getPackageInfo(context, "jp.co.cymera.wnnext.CONTENTS");
            for(ResolveInfo curResolveInfo: infoList) {
                if(packagename.equals(curResolveInfo.activityInfo.packageName)) {
                    PackageManager infoPkgMgr = context.getPackageManager();
                    String title = curResolveInfo.loadLabel(infoPkgMgr).toString();
                    String str = "有効";
                    if (!isEnable) {
                        str = "無効"; 
                    }
                    synchronized (toastLock) {
                        if (null != lastToast) { 
                            lastToast.cancel();
                        }
                        lastToast = Toast.makeText(context, title + "を" + str + "にしました。", Toast.LENGTH_LONG);
                        lastToast.show();
                    }
                    return;
                }
            }
        }
    }

    /**
     * 表示リストの生成します。
     */
    public final void buildContentsEntries() {
        Context context = getContext();
        PackageManager appPkgMgr = context.getPackageManager();
        Resources res = context.getResources();

        ArrayList entriesArr = new ArrayList(); //表示文字
        contentsIcons = new ArrayList();        //表示アイコン
        //静的設定
        for(Object label : contentsLabels) {
            // indexOf > 0 needs the mark after the first character. From the mark to the end, the
            // label is drawn at 80% size in gray.
            if (label.toString().indexOf("※") > 0) {
                //※以降はsmall化
                SpannableString ss = new SpannableString((CharSequence)label);
                // サイズ調整
                WnnUtility.setSpan(ss,
                        new RelativeSizeSpan(0.8f),
                        ss.toString().indexOf("※"),
                        ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 色調整
                WnnUtility.setSpan(ss,
                        new ForegroundColorSpan(Color.GRAY),
                        ss.toString().indexOf("※"),
                        ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                entriesArr.add(ss);
            } else {
                entriesArr.add(label);
            }
        }

        // Copying the static packages keeps values aligned index-for-index with entriesArr.
        ArrayList valuesArr  = new ArrayList(contentsPackages); //値

        //INTENTから追加設定
        contentsIcons = new ArrayList();
        // Icons are loaded in the same order, so all three lists stay aligned.
        for(Object id: contentsIconIds) {
            contentsIcons.add(res.getDrawable((Integer) id));
        }//  End of for
        for(ResolveInfo resolveInfo: WnnUtility.getPackageInfo(context, "jp.co.cymera.wnnext.CONTENTS")) {
            String str = resolveInfo.activityInfo.packageName;
            // An installed app whose package matches a built-in row replaces it. For example, with
            // the built-in row at 0, that row is removed from all three lists and the app is
            // appended with its own label, icon and "package/activity" value.
            if(valuesArr.contains(str)) {
                int index = valuesArr.indexOf(str);
                entriesArr.remove(index);
                valuesArr.remove(index);
                contentsIcons.remove(index);
            }//  End of if
            entriesArr.add(resolveInfo.loadLabel(appPkgMgr));
            valuesArr.add(str+"/"+resolveInfo.activityInfo.name);
            contentsIcons.add(resolveInfo.loadIcon(appPkgMgr));
        }//  End of for

        //デフォルト値を追加
        entriesArr.add(res.getString(R.string.ti_contents_list_item_default_value_lable_txt));
        valuesArr.add(res.getString(R.string.contents_list_item_default_value));
        contentsIcons.add(null);

        // The lists hold both SpannableString and plain CharSequence labels, so a CharSequence
        // array keeps the spans.
        CharSequence[] resultEntries = (CharSequence[]) entriesArr.toArray(new CharSequence[entriesArr.size()]);
        CharSequence[] resultValues  = (CharSequence[]) valuesArr.toArray(new CharSequence[valuesArr.size()]);

        setEntries(resultEntries);
        setEntryValues(resultValues);
    }

    /**
     * The outcome depends on value. A built-in bare package opens its store page and stores
     * nothing. Null stores nothing; the already-stored value is only re-set on the preference. The
     * off value is saved directly. A "package/class" value is saved only if that app's own
     * preferences report license consent; otherwise off is saved and the app's consent screen is
     * launched.
     */
    @Override
    public final void setValue(final String value) {
        Context context = getContext();
        if(null == context) {
            return;
        }

        Resources res = context.getResources();
        // Returning here leaves the previous choice as the preference's value.
        if (contentsPackages.contains(value)) {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + value));
            playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playStoreIntent);
            return;
        }
        
        String packageName = PreferenceHelper.getPreferencesName(context);
        SharedPreferences pref = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

        String prevSelect = pref.getString("opt_contents_linkage", res.getString(R.string.contents_list_item_default_value));
        // Reselecting the stored value only keeps it as the preference's value, which avoids a
        // reload and broadcast.
        if (null == value || value.equals(prevSelect)) {
            if (null != value) {
                super.setValue(value);
            }
            return;
        }
        
        if(res.getString(R.string.contents_list_item_default_value).equals(value)) {
            saveContentsLinkage(context, value);
            super.setValue(value);
        } else {
            boolean regular_purchase_license_state = false;

            String[] ary = value.split("/");
            String pkgName = ary[0];

            // 連携アプリのライセンス同意状態を確認
            try {
                // The target app's preferences are read through its package context. If the
                // package is missing, consent stays false and the choice falls back to off.
                Context targetContext = context.createPackageContext(pkgName, Context.CONTEXT_RESTRICTED);
                SharedPreferences settings = targetContext.getSharedPreferences("regular_purchase_service_pref", Context.MODE_MULTI_PROCESS);
                regular_purchase_license_state = settings.getBoolean("license_consent", false);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ContentsLinkagePreference", "NameNotFoundException");
            }

            if (regular_purchase_license_state) {
                saveContentsLinkage(context, value);
                super.setValue(value);
            } else {
                // The preference and the stored setting are both reset to off before the consent
                // screen opens.
                super.setValue(res.getString(R.string.contents_list_item_default_value));

                saveContentsLinkage(context, res.getString(R.string.contents_list_item_default_value));

                // A value without "/" has no class part, so no consent screen is launched.
                if (ary.length > 1) {
                    String clsName = ary[1];
                    // ライセンス同意画面の呼び出し
                    ExternalContentData ecd = ExternalContentData.getInstance();
                    // The consent activity's class name is read from settings loaded for clsName,
                    // and the component pairs it with pkgName.
                    ecd.loadSetting(clsName, "settingfile_common");
                    String classMemberReg = ecd.getString("class_lisence_consent");

                    Intent it = new Intent();
                    it.setComponent(new ComponentName(pkgName, classMemberReg));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // call_from passes this keyboard's package name to the launched activity.
                    it.putExtra("call_from", context.getPackageName());
                    context.startActivity(it);
                }
            }
        }
    }

    /**
     * Entries are rebuilt each time the dialog opens, so apps installed since the last build
     * appear. The checked row is found from the value stored under this preference's key.
     * findIndexOfValue returns -1 when that value is no longer among the entries.
     */
    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder,
            PreferenceDialogFragmentCompat fragment) {
        buildContentsEntries();
        Context c = getContext();
        
        // デフォルト値を取得
        Resources res = c.getResources();
        String defaultValue = res.getString(R.string.contents_list_item_default_value);
        String key = getKey();
        
        // 保存されている値の位置を選択位置とする
        SharedPreferences sharedPref = c.getSharedPreferences(PreferenceHelper.getPreferencesName(c), Context.MODE_PRIVATE);
        if (sharedPref != null) {
            String value = sharedPref.getString(key, defaultValue);
            selectedIndex = findIndexOfValue(value);
        } else {
            selectedIndex = findIndexOfValue(defaultValue);
        }
        // Every adapter field is reset before use. icons is then replaced by contentsIcons, which
        // stays parallel to getEntries().
        ImageStringListAdapter adapter = new ImageStringListAdapter(c, 0, getEntries());
        adapter.icons = null;
        adapter.checkedPosition = 0;
        adapter.buttons = new ArrayList<>();
        adapter.disabledFlags = null;
        adapter.dividerFlags = null;
        adapter.buttonVisibility = View.VISIBLE;
        adapter.textItems = null;
        adapter.textIndexes = null;
        adapter.textColors = null;
        adapter.singleColor = false;
        adapter.layoutResId = R.layout.image_string_list_layout_contents;
        adapter.icons = contentsIcons;
        // The assignment inside the argument list also sets the adapter's checked row.
        // ACTION_SELECT_AND_CLOSE closes the dialog once a row is picked.
        ListView listView = WnnUtility.createListView(c, adapter, adapter.checkedPosition = selectedIndex,
                new ItemClickListener(this, fragment, ItemClickListener.ACTION_SELECT_AND_CLOSE));
        builder.setView(listView);
    }

    /**
     * A row of the dialog list was clicked: it becomes the row saved on close.
     *
     * @param position the position of the row
     */
    @Override
    public final void onItemSelected(int position) {
        selectedIndex = position;
    }

    /**
     * On a positive close, the value at selectedIndex goes through the change listener and then
     * setValue. Depending on the value, setValue may open a store page or a consent screen instead
     * of storing it.
     */
    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            CharSequence[] newValues = getEntryValues();
            // The >= 0 check skips a close while selectedIndex is still -1 from an unmatched
            // stored value.
            if (selectedIndex >= 0 && newValues != null) {
                String value = newValues[selectedIndex].toString();
                if (callChangeListener(value)) {
                    setValue(value);
                }
            }
        }
    }
}
