/*
 * A holder of static helpers that cannot be instantiated, plus static flags and a shared
 * MediaPlayer that the input method and its settings screens read and assign directly. The flag
 * setters only assign. Many helpers turn missing input into a neutral answer rather than an
 * exception: a null context, an absent system service or an unreadable resource gives false, null,
 * an empty list or an empty string. The language helpers chain: getLanguageId goes through
 * getSelectedLocale, which can fall back to getSubtypeKey on the first enabled subtype.
 */
package jp.co.cymera.wnnlab;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

/**
 * Static helpers shared by the input method and its settings screens: spans, resources, toasts,
 * list dialogs, the device's state, the selected input language and the voice player.
 */
public final class WnnUtility {
    /** Factor for the durations of the keyboard's own animations (1 plays them as written). */
    public static float animationScale = 1.0f;

    /** How the voices of the content linkage are played: as speech, through the media stream. */
    public static final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();

    /** The player of the voice being played, or null; whoever replaces or finishes it releases it. */
    public static MediaPlayer soundPlayer;

    /** Whether the input method should read its settings again; set after the contents are reset. */
    public static boolean settingsReloadRequested;

    /** Whether the input method's contents linkage is current; cleared when the settings change it. */
    public static boolean contentsFlag;

    /** Whether the input method's keyboard skin is current; cleared when a skin app has been adopted. */
    public static boolean keyboardSkinUpdated;

    /** A character of Unicode 8.0 (U+1F917): fonts that draw it have the emoji 8 set. */
    private static final String EMOJI_EIGHT_SAMPLE = new String(Character.toChars(0x1F917));

    /** Not instantiated. */
    private WnnUtility() {
    }

    /** Puts a span over [start, end) of a text; does nothing when the range is not inside the text. */
    public static void setSpan(Spannable text, Object span, int start, int end, int flags) {
        // A bad range is ignored rather than thrown. For example, start 2 and end 5 on a
        // 4-character text does nothing, while start equal to end still sets an empty span.
        if (null == text || null == span || start < 0 || end < start || text.length() < end) {
            return;
        }
        text.setSpan(span, start, end, flags);
    }

    /** A colour of the given resources, resolved with the theme of the context. */
    public static int getColor(Context context, Resources resources, int colorId) {
        // With a null context no theme is applied, so theme attributes inside the colour are not
        // resolved.
        return resources.getColor(colorId, (null == context) ? null : context.getTheme());
    }

    /** A drawable of the given resources, resolved with the theme of the context. */
    public static Drawable getDrawable(Context context, Resources resources, int drawableId) {
        return resources.getDrawable(drawableId, (null == context) ? null : context.getTheme());
    }

    /** Shows a string resource as a toast of the given duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showToast(int resId, int duration) {
        // When no application context can be found, the toast is dropped.
        Context context = getAppContext();
        if (null != context) {
            showToast(context.getString(resId), duration);
        }
    }

    /** Shows a text as a toast of the given duration, on the main thread from any thread. */
    public static void showToast(final CharSequence text, final int duration) {
        final Context context = getAppContext();
        if (null == context || null == text) {
            return;
        }
        // A toast needs a looper thread. Calls from other threads are posted to the main thread,
        // so their toast shows a moment later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
        }
    }

    /** The activities that answer an intent action; empty when there are none. */
    public static List<ResolveInfo> getPackageInfo(Context context, String action) {
        PackageManager pm = context.getPackageManager();
        if (null == pm) {
            return new ArrayList<>();
        }
        return pm.queryIntentActivities(new Intent(action), 0);
    }

    /**
     * A list view (layout wnn_listview) over an adapter, scrolled to the selected row (none when
     * negative), whose row taps go to the listener.
     */
    public static ListView createListView(Context context, ListAdapter adapter, int selectedIndex,
                                          AdapterView.OnItemClickListener listener) {
        // Inflated without a parent, so the caller decides where the list goes, such as a dialog.
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.wnn_listview, null);
        listView.setAdapter(adapter);
        // An out-of-range index is ignored and the list stays at its top.
        if (0 <= selectedIndex && selectedIndex < adapter.getCount()) {
            listView.setSelection(selectedIndex);
        }
        listView.setOnItemClickListener(listener);
        return listView;
    }

    /**
     * The rows of a single-choice list with pictures: one row per entry, with a radio button (the
     * selected row checked; none when negative), the preview drawable that previews gives for the
     * entry's id (none where it gives 0), and the entry's text.
     */
    public static ImageStringListAdapter createListAdapter(Context context, CharSequence[] entries, int[] ids,
                                                           SparseIntArray previews, int selectedIndex) {
        ImageStringListAdapter adapter = new ImageStringListAdapter(context, 0, entries);
        adapter.layoutResId = R.layout.image_string_list_layout_contents;
        adapter.buttons = new ArrayList();
        adapter.buttonVisibility = View.VISIBLE;
        adapter.checkedPosition = selectedIndex;
        ArrayList<Drawable> icons = new ArrayList<>();
        Resources resources = context.getResources();
        // One slot per entry, null where there is no preview, keeps icons aligned with entries by
        // index.
        for (int i = 0; i < entries.length; i++) {
            // SparseIntArray.get gives 0 for an id it does not hold. So a null map, null ids, an
            // ids array shorter than entries, or an id without a preview all give no icon.
            int drawableId = (null == previews || null == ids || ids.length <= i) ? 0 : previews.get(ids[i]);
            icons.add((0 == drawableId) ? null : getDrawable(context, resources, drawableId));
        }
        adapter.icons = icons;
        return adapter;
    }

    /** Whether the user moves around with a D-pad or trackball that is present. */
    public static boolean isKeyNavigationMode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // A D-pad or trackball counts only while it is not hidden; hardware that is present but
        // closed away reports NAVIGATIONHIDDEN_YES.
        return (Configuration.NAVIGATION_DPAD == config.navigation
                || Configuration.NAVIGATION_TRACKBALL == config.navigation)
                && Configuration.NAVIGATIONHIDDEN_YES != config.navigationHidden;
    }

    /** Whether a hardware keyboard is attached and open. */
    public static boolean isHardKeyboardShown(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Both must hold: the device has keys, and the keyboard is reported as not hidden. An
        // undefined hidden state counts as not shown.
        return Configuration.KEYBOARD_NOKEYS != config.keyboard
                && Configuration.HARDKEYBOARDHIDDEN_NO == config.hardKeyboardHidden;
    }

    /** Whether the system fonts draw the emoji of Unicode 8.0. */
    public static boolean isEmojiEightSupported() {
        // A fresh Paint uses the default typeface, so this asks whether the default font chain has
        // a glyph for the sample.
        return new Paint().hasGlyph(EMOJI_EIGHT_SAMPLE);
    }

    /**
     * Whether the device cannot make themes of the user's own pictures: a low-memory device, which
     * the large bitmaps of picture trimming would strain.
     */
    public static boolean isMyThemeUnsupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the activity service is missing, the device counts as able to make picture themes.
        return null != am && am.isLowRamDevice();
    }

    /** Whether the context shows the night (dark) theme. */
    public static boolean isDarkTheme(Context context) {
        if (null == context) {
            return false;
        }
        // The mask drops the type bits of uiMode and keeps only the night bits; an undefined night
        // mode counts as light.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return Configuration.UI_MODE_NIGHT_YES == night;
    }

    /** The application context: the input method's, else the running application's; null if none. */
    public static Context getAppContext() {
        // The input method's own context is used while its service instance exists.
        IWnnIME ime = IWnnIME.instance;
        if (null != ime) {
            return ime.getApplicationContext();
        }
        try {
            // Without a running input method, the running application is taken from the
            // framework's ActivityThread by reflection. Any lookup or call failure gives null.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** A string resource, or null without a context. */
    public static String getStringResource(Context context, int resId) {
        return (null == context) ? null : context.getString(resId);
    }

    /** The text of a raw resource read as UTF-8; empty if it cannot be read. */
    public static String readRawText(int rawId, Context context) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded only after every byte is in, so a multi-byte character split across two
            // 4096-byte reads stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException | Resources.NotFoundException e) {
            return "";
        }
    }

    /** The system's locales, the preferred one first; never empty. */
    public static List<Locale> getLocaleList(Context context) {
        Configuration config = context.getResources().getConfiguration();
        ArrayList<Locale> list = new ArrayList<>();
        // API 24 and later give the full preference list; older releases hold only the single
        // config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            for (int i = 0; i < locales.size(); i++) {
                list.add(locales.get(i));
            }
        } else if (null != config.locale) {
            list.add(config.locale);
        }
        // Falls back to the JVM default locale, so callers can always take element 0.
        if (list.isEmpty()) {
            list.add(Locale.getDefault());
        }
        // Returned read-only; a caller that wants to change the list must copy it.
        return Collections.unmodifiableList(list);
    }

    /**
     * The locale of the input language: the one the input method types in, else the first enabled
     * language, else Japanese.
     */
    public static Locale getSelectedLocale(Context context) {
        // A language the input method has already set comes first.
        if (null != LanguageManager.currentLanguage) {
            return LanguageManager.currentLanguage;
        }
        // While no language is current, the first enabled subtype stands for the input language.
        ArrayList<InputMethodSubtype> enabled = KeyboardLanguagePackData.getInstance().getSubtypes(context, true);
        if (!enabled.isEmpty()) {
            // The subtype key is a BCP 47 tag; for example, "zh-TW" gives language zh and region
            // TW.
            return Locale.forLanguageTag(getSubtypeKey(enabled.get(0)));
        }
        return LanguageManager.getLocale(0);
    }

    /** The language id of the input language (see {@link #getSelectedLocale}); -1 if it has none. */
    public static int getLanguageId(Context context) {
        return LanguageManager.getLanguageId(getSelectedLocale(context));
    }

    /** The key of a subtype's language: its BCP 47 language tag, such as "ja" or "zh-TW". */
    public static String getSubtypeKey(InputMethodSubtype subtype) {
        // On API 24 and later a subtype can carry its own tag; an empty tag falls through to the
        // older locale string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !subtype.getLanguageTag().isEmpty()) {
            return subtype.getLanguageTag();
        }
        // The older locale string uses underscores, so "zh_TW" splits into "zh" and "TW". The
        // limit of 3 keeps any variant in a third part, which is not used.
        String[] parts = subtype.getLocale().split("_", 3);
        Locale.Builder builder = new Locale.Builder().setLanguage(parts[0]);
        if (parts.length > 1) {
            builder.setRegion(parts[1]);
        }
        return builder.build().toLanguageTag();
    }

    /** The full size of a display in pixels; the size of the context's screen without a display. */
    public static Point getDisplaySize(Context context, Display display) {
        Point size = new Point();
        if (null != display) {
            // The real size counts the areas under the system bars. Without a display, the
            // resources' metrics are used as they are.
            display.getRealSize(size);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    /**
     * The value of a resource of a skin's resources: a colour or integer as it is, a dimension in
     * pixels, and for any other kind (a drawable, a layout) the resource id itself.
     */
    public static Integer resolveResourceValue(Context context, Resources resources, int resId) {
        TypedValue value = new TypedValue();
        try {
            // Passing true follows references to the final value, so an alias of a colour gives
            // the colour; an unknown id makes the method return null.
            resources.getValue(resId, value, true);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        // The integer range covers decimal, hex, boolean and colour types, and data holds the
        // value itself, such as a colour's ARGB int.
        if (TypedValue.TYPE_FIRST_INT <= value.type && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        }
        if (TypedValue.TYPE_DIMENSION == value.type) {
            // Converted with the skin resources' own display metrics and rounded to whole pixels,
            // at least 1 px for a non-zero size.
            return TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
        }
        // Strings, files, drawables and layouts fall through here, so the caller gets the id back
        // and loads that resource itself.
        return resId;
    }

    /** Sets whether the input method should read its settings again. */
    public static void requestSettingsReload(boolean reload) {
        settingsReloadRequested = reload;
    }

    /** Sets whether the input method's contents linkage is current. */
    public static void setContentsFlag(boolean current) {
        contentsFlag = current;
    }

    /** Sets whether the input method's keyboard skin is current. */
    public static void setKeyboardSkinUpdated(boolean updated) {
        keyboardSkinUpdated = updated;
    }

    /** Starts an animated drawable (such as a voice's playing icon) from its first frame. */
    public static void startPlayingAnimation(Drawable drawable) {
        // start alone does nothing to an animation that is already running, so it is stopped
        // first; a drawable that is not Animatable is left alone.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
            ((Animatable) drawable).start();
        }
    }
}
