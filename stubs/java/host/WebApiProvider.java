/*
 * Stand-in for a web-API candidate provider: another app (package "host.webapi") whose receiver
 * answers the keyboard's "jp.co.cymera.wnnext.GET_CANDIDATES" broadcast for a reading with the
 * candidates a web service would give. It works on this machine, with no server: it writes the
 * reading in katakana and as a hashtag. The launcher (-Dwebapi=true) and the tests register it
 * with Robolectric's package manager and the app's broadcasts.
 */
package host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.ArrayList;

/** The provider's receiver: extra "reading" in, result extra "candidates" (a string list) out. */
public final class WebApiProvider extends BroadcastReceiver {
    /** The provider's package. */
    public static final String PACKAGE = "host.webapi";

    /** The provider's package with its one receiver, as the package manager lists it. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = PACKAGE;
        receiver.name = WebApiProvider.class.getName();
        receiver.nonLocalizedLabel = "Kana web API";
        receiver.exported = true;
        receiver.applicationInfo = info.applicationInfo;
        info.receivers = new ActivityInfo[] {receiver};
        return info;
    }

    /** Answers the reading's candidates: its katakana form and its hashtag. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String reading = intent.getStringExtra("reading");
        if (reading == null || reading.isEmpty()) {
            return;
        }
        StringBuilder katakana = new StringBuilder();
        for (char c : reading.toCharArray()) {
            katakana.append((c >= 'ぁ' && c <= 'ゖ') ? (char) (c + 0x60) : c);
        }
        ArrayList<String> candidates = new ArrayList<>();
        candidates.add(katakana.toString());
        candidates.add("#" + reading);
        Bundle result = getResultExtras(true);
        result.putStringArrayList("candidates", candidates);
        setResultExtras(result);
    }
}
