/*
 * Stand-in for a text plug-in ("mushroom") app: another app (package "host.textplugin") whose
 * activity answers the action "com.adamrocker.android.simeji.ACTION_INTERCEPT" (category
 * "...REPLACE"). It gets a text in the extra "replace_key" and returns it in corner brackets in
 * the same extra. The launcher and the tests register its activity with Robolectric's package
 * manager and hand its answer back as the system would.
 */
package host;

import android.content.Intent;

/** The text plug-in app. */
public final class TextPluginApp {
    /** The plug-in's package; its activity is PACKAGE + ".MainActivity". */
    public static final String PACKAGE = "host.textplugin";

    /** Not instantiated. */
    private TextPluginApp() {
    }

    /** The plug-in's answer to a request: the text it got, in corner brackets. */
    public static Intent answer(Intent request) {
        return new Intent().putExtra("replace_key", "「" + request.getStringExtra("replace_key") + "」");
    }
}
