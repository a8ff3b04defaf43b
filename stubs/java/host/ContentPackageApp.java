/*
 * Stand-in for a content package: another app, package "host.contents", whose activity
 * ContentsActivity answers "jp.co.cymera.wnnext.CONTENTS". Its meta-data name its setting files
 * (settingfile_common, _skin, _skin_new, _voice and one per skin, stubs/res/xml/host_contents_*.xml, linked
 * into the app's resources by aapt), its provider "host.contents" holds the voice tag rows
 * (candidate_voicetag_list), and its purchase screen counts its starts and sells nothing, so it
 * answers unpaid. It writes neither the purchased flag nor the licence consent. The launcher and the
 * tests register it with Robolectric's package manager, with resources that answer names asked under
 * its own package (its raw audio, stubs/res/raw, is looked up so).
 */
package host;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import jp.co.cymera.wnnlab.R;

/** A content package of skins and voices. */
public final class ContentPackageApp {
    /** The package, also the authority of its provider. */
    public static final String PACKAGE = "host.contents";

    /** The CONTENTS activity, the data name of the link. */
    public static final String ACTIVITY = PACKAGE + ".ContentsActivity";

    /** The value the contents-linkage setting stores for this package. */
    public static final String LINK = PACKAGE + "/" + ACTIVITY;

    /** Not instantiated. */
    private ContentPackageApp() {
    }

    /** The package, as the package manager lists it. */
    public static PackageInfo packageInfo() {
        return SkinApp.packageInfo(PACKAGE);
    }

    /**
     * The package's resources: the shared ones (the test build links the package's resources into
     * the app's), answering names looked up under the package's own name.
     */
    public static Resources resources(Resources shared) {
        return new Resources(shared.getAssets(), shared.getDisplayMetrics(), shared.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return super.getIdentifier(name, type, PACKAGE.equals(pkg) ? R.class.getPackage().getName() : pkg);
            }
        };
    }

    /** The CONTENTS activity, labelled "Contents", whose meta-data name the setting files. */
    public static ResolveInfo contentsActivity() {
        ResolveInfo resolve = SkinApp.activity(PACKAGE, ACTIVITY, "Contents");
        resolve.activityInfo.metaData = new Bundle();
        resolve.activityInfo.metaData.putInt("settingfile_common", R.xml.host_contents_common);
        resolve.activityInfo.metaData.putInt("settingfile_skin", R.xml.host_contents_skin);
        resolve.activityInfo.metaData.putInt("settingfile_skin_new", R.xml.host_contents_skin);
        resolve.activityInfo.metaData.putInt("settingfile_voice", R.xml.host_contents_voice);
        for (String look : new String[] {"settingfile_01", "settingfile_02", "settingfile_03"}) {
            resolve.activityInfo.metaData.putInt(look, R.xml.host_contents_look);
        }
        return resolve;
    }

    /** The broadcast the package sends when its contents were updated. */
    public static Intent updated() {
        return new Intent("jp.co.cymera.wnnext.CONTENTS_UPDATE_EVENT").putExtra("contents_plugin_package", PACKAGE);
    }

    /**
     * The voice tags: candidate key, voice tag (set_tab_number: free ones, the fourth locked until
     * its word is typed, and a members' one), reading and the raw audio's name.
     */
    public static final class VoiceTagProvider extends ContentProvider {
        /** The rows: key, tag, reading, mp3. */
        static final String[][] ROWS = {
            {"こんにちは", "free_1_1", "こんにちは", "host_contents_hello"},
            {"おはよう", "free_1_4", "おはよう", "host_contents_hello"},
            {"ありがとう", "member_1_1", "ありがとう", "host_contents_thanks"},
        };

        /** Nothing to open. */
        @Override
        public boolean onCreate() {
            return true;
        }

        /** The rows, or those of the tag that the selection "tag is ?" names. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"key", "tag", "reading", "mp3"});
            for (String[] row : ROWS) {
                if (null == args || row[1].equals(args[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /** No type. */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** Read only. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /** Read only. */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        /** Read only. */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The package's purchase screen: counts its starts and sells nothing (finishes cancelled). */
    public static final class PurchaseActivity extends Activity {
        /** How often it was started. */
        public static int starts;

        /** Counts the start and answers unpaid. */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            starts++;
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
