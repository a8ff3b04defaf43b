/*
 * Reacts to a contents-update broadcast, or a broadcast whose data names a package, by refreshing
 * whatever that package provides. If the package answers the contents action, linked contents are
 * reloaded, the IME is told, a consistency flag is cleared and the package's purchase service,
 * when its settings name one, is sent an update request. Unless the package is being replaced, it
 * then records a skin offered by the package as the chosen keyboard skin, notifies language pack
 * data for language pack packages, and marks the external contents settings as updated.
 */
package jp.co.cymera.wnnlab;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.cymera.wnnlab.controlpanel.ContentsLinkagePreference;
import preference.PreferenceHelper;

/**
 * Content data installation check broadcast reception class.
 *
 */
public class InstallReceiver extends BroadcastReceiver {
    /** Broadcast receives. */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String pkgName = null;
        Uri data = null;
        boolean updated = false;
        String action = intent.getAction();
        // The custom event names the package in an extra and sets updated, which is passed to
        // loadContents; other actions must carry data whose scheme-specific part is the package
        // name, as package broadcasts do.
        if (action != null && action.equals("jp.co.cymera.wnnext.CONTENTS_UPDATE_EVENT")) {
            pkgName = intent.getStringExtra("contents_plugin_package");
            updated = true;
        } else {
            data = intent.getData();
            // With no data there is no package to look at, so the broadcast is ignored.
            if (data == null) {
                return;
            }
            pkgName = data.getSchemeSpecificPart();
        }
        if (pkgName != null) {
            // Reload the contents provided by the received package
            List<ResolveInfo> rlist = WnnUtility.getPackageInfo(context, "jp.co.cymera.wnnext.CONTENTS");
            // Only the first entry from the same package is handled; the loop breaks after it.
            for (ResolveInfo ri : rlist) {
                if (pkgName.equals(ri.activityInfo.packageName)) {
                    ContentLinkageManager cn = ContentLinkageManager.getInstance();
                    cn.loadContents(false, true, updated);
                    ContentLinkageManager.getInstance().removeStaleWebApis(context);
                    if (IWnnIME.instance != null) {
                        IWnnIME.instance.onContentsUpdated();
                    }
                    SharedPreferences csp = context.getSharedPreferences(
                            PreferenceHelper.getPreferencesName(context), Context.MODE_PRIVATE);
                    SharedPreferences.Editor ceditor = csp.edit();
                    // Cleared after the reload and stale web API removal, in the preferences file
                    // named by PreferenceHelper.
                    ceditor.putBoolean("check_webapi_consistency", false);
                    ceditor.commit();
                    try {
                        Intent commitIntent = new Intent();
                        ExternalContentData contentData = ExternalContentData.getInstance();
                        contentData.init(context);
                        // The service class name comes from the package's common settings file;
                        // with no name no service is started.
                        contentData.loadSetting(ri.activityInfo.name, "settingfile_common");
                        String className = contentData.getString("class_purchase_service");
                        if (className != null) {
                            commitIntent.setComponent(new ComponentName(pkgName, className));
                            commitIntent.putExtra("request_type", "update");
                            context.startService(commitIntent);
                        }
                    } catch (ActivityNotFoundException e) {
                        Log.e("iWnn", "replaceProc()  error : ActivityNotFoundException");
                    }
                    break;
                }
            }

            // Nothing more to do while the package is being replaced
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            /* check skin */
            List<ResolveInfo> resolveList;
            resolveList = WnnUtility.getPackageInfo(context, "jp.co.cymera.wnnext.ADD_SKIN");

            // Skin installation is turned off when the hidden value list contains
            // keyboard_image_list; a null list leaves it on.
            final ArrayList allowedFormList = WnnCustomFunctionUtility.getHiddenValueList();
            boolean enableInstallSkin = true;
            if (allowedFormList != null) {
                for (int i = 0; i < allowedFormList.size(); i++) {
                    final Object allow = allowedFormList.get(i);
                    if (allow.equals("keyboard_image_list")) {
                        enableInstallSkin = false;
                        break;
                    }
                }
            }
            if(enableInstallSkin) {
                for (ResolveInfo resolveInfo : resolveList) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo.packageName.equals(pkgName)) {
                        SharedPreferences.Editor l_editor = PreferenceHelper.getSharedPreferences(context).edit();
                        try {
                            PackageManager pkgMgr = context.getPackageManager();
                            ApplicationInfo appInfo = pkgMgr.getApplicationInfo(
                                    activityInfo.packageName, PackageManager.GET_META_DATA);
                            // Packages with meta-data are stored as the package name plus ",1";
                            // otherwise the activity class name is stored.
                            if (appInfo.metaData != null) {
                                l_editor.putString("keyboard_skin_add",
                                        activityInfo.packageName + ",1");
                            } else {
                                l_editor.putString("keyboard_skin_add", activityInfo.name);
                            }
                            l_editor.putBoolean("user_sets_keyboard_skin", true);
                            ContentsLinkagePreference
                                    .saveContentsLinkage(context, context.getResources().getString(
                                            R.string.contents_list_item_default_value));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // If the lookup throws, nothing was put, so this commit writes no skin
                        // entry.
                        l_editor.commit();
                        ContentsLinkagePreference.saveContentsLinkage(context,
                                context.getResources().getString(
                                        R.string.contents_list_item_default_value));
                        WnnUtility.setKeyboardSkinUpdated(false);
                        break;
                    }
                }
            }

            // check language pack
            KeyboardLanguagePackData languagePackData = KeyboardLanguagePackData.getInstance();
            // Matches names whose part before the last dot equals the language pack prefix, that
            // is exactly one segment after it, or the one named cloud package.
            if (pkgName
                    .substring(0, pkgName.lastIndexOf('.'))
                    .equals("jp.co.cymera.wnnext.languagepack")
                    || pkgName.equals("jp.co.cymera.wnnext.cloudwnn.ja")) {
                languagePackData.onLanguagePackInstalled(context);
            }
            // Mark the external contents settings as updated
            SharedPreferences.Editor editor = PreferenceHelper.getSharedPreferences(context).edit();
            // Written for every identified package that is not being replaced, whether or not
            // anything above matched.
            editor.putString("category_ext_contents_settings", "update");
            editor.commit();
        }
    }
}
