/*
 * Stand-in for the app store: another app (package "host.store") whose activity answers VIEW
 * links of the scheme "market" ("market://details?id=<package>") by showing the page of the app
 * the link names. It sells nothing here: nothing bought through it counts as paid. The tests
 * register its activity with Robolectric's package manager.
 */
package host;

import android.content.Intent;
import android.net.Uri;

/** The app store. */
public final class StoreApp {
    /** The store's package; its activity is PACKAGE + ".MainActivity". */
    public static final String PACKAGE = "host.store";

    /** Not instantiated. */
    private StoreApp() {
    }

    /** The package whose page a store link opens, or null for a link that is not the store's. */
    public static String pageOf(Intent link) {
        Uri uri = link.getData();
        return (uri == null || !"market".equals(uri.getScheme()) || !"details".equals(uri.getHost()))
            ? null : uri.getQueryParameter("id");
    }
}
