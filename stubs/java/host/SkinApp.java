/*
 * Stand-in for a keyboard skin app: another app, package "jp.co.cymera.keysetime", whose activity
 * KeySetActivity answers "jp.co.cymera.wnnext.ADD_SKIN" (so the theme list shows it) and which,
 * once its key colours are chosen in it, broadcasts "jp.co.cymera.wnnext.SKIN_SET" to the keyboard
 * (KeyImageListener). It holds nothing but its activity and that broadcast; the tests register it
 * with Robolectric's package manager. A second skin app, package "host.skins", has its skin in a
 * setting file (meta-data appcnt and settingfile1: stubs/res/xml/host_skins.xml, a name and a
 * picture, linked into the app's resources by aapt).
 */
package host;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import jp.co.cymera.wnnlab.R;

/** A skin app of one activity. */
public final class SkinApp {
    /** The app's package. */
    public static final String PACKAGE = "jp.co.cymera.keysetime";

    /** The app's activity, which the theme list stores as the skin's id. */
    public static final String ACTIVITY = PACKAGE + ".KeySetActivity";

    /** The package of the skin app of a setting file. */
    public static final String FILES_PACKAGE = "host.skins";

    /** Not instantiated. */
    private SkinApp() {
    }

    /** The app's package, as the package manager lists it. */
    public static PackageInfo packageInfo() {
        return packageInfo(PACKAGE);
    }

    /** A package of the name, as the package manager lists it. */
    static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** An activity of a package, with its label. */
    static ResolveInfo activity(String packageName, String name, String label) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = name;
        resolve.activityInfo.applicationInfo = packageInfo(packageName).applicationInfo;
        resolve.nonLocalizedLabel = label;
        return resolve;
    }

    /** The app's activity answering ADD_SKIN, labelled "Key set". */
    public static ResolveInfo addSkinActivity() {
        return activity(PACKAGE, ACTIVITY, "Key set");
    }

    /** The broadcast the app sends when its key background colour ("#RRGGBB") is chosen. */
    public static Intent skinSet(String keyBackground) {
        Intent intent = new Intent("jp.co.cymera.wnnext.SKIN_SET");
        intent.putExtra("Type", 1);
        intent.putExtra("keyset_Keybackground", keyBackground);
        return intent;
    }

    /** The skin app of a setting file, as the package manager lists it: its meta-data name the file. */
    public static PackageInfo filesPackageInfo() {
        PackageInfo info = packageInfo(FILES_PACKAGE);
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("appcnt", 1);
        info.applicationInfo.metaData.putInt("settingfile1", R.xml.host_skins);
        return info;
    }

    /** The activity of the skin app of a setting file answering ADD_SKIN. */
    public static ResolveInfo filesAddSkinActivity() {
        return activity(FILES_PACKAGE, FILES_PACKAGE + ".SkinActivity", "Skins");
    }
}
