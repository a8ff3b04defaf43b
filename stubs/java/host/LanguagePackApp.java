/*
 * Stand-in for a language pack app: another app, package "jp.co.cymera.wnnext.languagepack." and
 * a language tag, whose install adds its language to the keyboard. It holds nothing but its
 * package; the launcher and the tests register it with Robolectric's package manager and send the
 * system's "package added" broadcast.
 */
package host;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

/** A language pack app of one language. */
public final class LanguagePackApp {
    /** Not instantiated. */
    private LanguagePackApp() {
    }

    /** The package name of the pack of a language tag (such as "ru"). */
    public static String packageName(String languageTag) {
        return "jp.co.cymera.wnnext.languagepack." + languageTag;
    }

    /** The package of the pack of a language tag, as the package manager lists it. */
    public static PackageInfo packageInfo(String languageTag) {
        return SkinApp.packageInfo(packageName(languageTag));
    }

    /** The broadcast the system sends when the pack of a language tag has been installed. */
    public static Intent installedBroadcast(String languageTag) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName(languageTag), null));
    }
}
