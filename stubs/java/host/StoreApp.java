/*
 * Stand-in for the app store: another app (package "host.store") whose activity answers VIEW
 * links of the scheme "market" ("market://details?id=<package>"). It sells nothing here: nothing
 * bought through it counts as paid. The host (ImeHost) registers its activity with Robolectric's
 * package manager.
 */
package host;

/** The app store. */
public final class StoreApp {
    /** The store's package; its activity is PACKAGE + ".MainActivity". */
    public static final String PACKAGE = "host.store";

    /** Not instantiated. */
    private StoreApp() {
    }
}
