/*
 * Builds a soft keyboard from an XML layout resource and lays its keys out in pixels. The
 * constructor picks the resource by keyboard name, resource id or type code and streams it through
 * a pull parser in load. Load drops rows and keys that fail isShown, and readKey turns each kept
 * element into a Key whose width is pixels or FILL and whose x still holds only its gap. placeKeys
 * must run once after loading: it resolves those widths and gaps into absolute positions and fills
 * the flat keys list whose indices are key indices. The key mode, condition word and mode fields
 * drive both the filtering and the katakana and shift rewriting done by applyForm, while
 * inputState is set as a side effect of filtering.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A soft keyboard: rows of keys read from a layout in res/xml, laid out in pixels over the
 * display width and the default keyboard height.
 * <p>
 * The layout is the XML resource given by id, or the one named by the keyboard name
 * ("keyboardOriginalPinyin" is read from {@code res/xml/keyboard_original_pinyin.xml}), or the
 * one that a small type code stands for (see {@link #getLayoutName(int)}).
 * <p>
 * Layout format: {@code <Keyboard keyWidth>} holds {@code <Row keyWidth>} elements, a row holds
 * {@code <Key>} elements (attributes {@code codes} (comma list; the label's character when left
 * out), {@code label}, {@code icon}, {@code toggle} (the characters that repeated taps cycle
 * through), {@code flick} (the characters of a flick: centre, left, up, right, down; a space
 * for none), {@code popup} (the characters of its mini keyboard), {@code repeatable},
 * {@code keyWidth}, {@code gap} (space before the key)) and {@code <Keys chars keyWidth gap>}
 * elements (one key for each character). Widths are a share of the keyboard width
 * ({@code "10%"}), a dimension ({@code "40dp"}, {@code "40px"}) or {@code "*"} (the rest of the
 * row); the rows share the keyboard height evenly.
 * <p>
 * A row or key may be limited with {@code keyModes} (the key modes it shows in), {@code modeIds}
 * (values of the condition's low byte), {@code methods} (values of the factory's mode) and
 * {@code if} (option tests, all of which must hold: {@code name} for an option that is on,
 * {@code !name} for one that is not, {@code name=12} for an option whose value is one of the
 * digits).
 * <p>
 * The condition word: bits 0 to 7 are the mode id (1 for the Japanese keyboards); above them
 * lie twelve options of two bits each, option i at bit 8 + 2i, with 0 for not given, 1 for off
 * and 2 for on (an option is on while its high bit is set, so setting bit 0x800 on a word that
 * says "no input" makes it say "input"). Options by index: 1 {@code input} (text is being
 * composed: bit 0x800), 2 {@code languageKey}, 3 {@code arrangement} (50-key kana: 0 or 1 vertical right, 2 vertical
 * left, 3 horizontal), 4 {@code cursorKeys}, 5 {@code shift}, 6 {@code numberRow},
 * 7 {@code voiceKey}, 11 {@code hideKey}; options 0, 8, 9 and 10 are read as {@code f0},
 * {@code f8}, {@code f9} and {@code f10}.
 */
public class Keyboard {

    /** Log tag. */
    private static final String TAG = "iWnn";

    /** The names of the twelve options of the condition word, as the layouts write them. */
    private static final String[] OPTION_NAMES = {
        "f0", "input", "languageKey", "arrangement", "cursorKeys", "shift", "numberRow",
        "voiceKey", "f8", "f9", "f10", "hideKey"
    };

    /** Index of the input-state option, whose "on" value is bit 0x800. */
    private static final int OPTION_INPUT = 1;

    /** Index of the shift option: letter keys show capitals. */
    private static final int OPTION_SHIFT = 5;

    /** Width of a key that takes the rest of its row, until the row is placed. */
    private static final int FILL = -1;

    /** The bit of an option's value that turns it on. */
    private static final int OPTION_ON = 2;

    /** Key mode of full-width katakana: kana keys show katakana. */
    private static final int KEYMODE_FULL_KATAKANA = 4;

    /** Key mode of half-width katakana: kana keys show half-width katakana. */
    private static final int KEYMODE_HALF_KATAKANA = 5;

    /**
     * One key of a keyboard.
     */
    public static class Key implements Cloneable {
        /** The codes the key sends: the first is its key code, a character or a negative code. */
        public int[] codes;
        /** The label drawn on the key, or null. */
        public CharSequence label;
        /** The icon drawn on the key, or null. */
        public Drawable icon;
        /** Left edge in pixels. */
        public int x;
        /** Top edge in pixels. */
        public int y;
        /** Width in pixels. */
        public int width;
        /** Height in pixels. */
        public int height;
        /** The characters that repeated taps cycle through, or null. */
        public String[] toggleChars;
        /** The characters of a flick: centre, left, up, right, down (null for none), or null. */
        public String[] flickChars;
        /** The characters of the key's mini keyboard (long press), or null. */
        public CharSequence popupCharacters;
        /** Whether holding the key repeats it. */
        public boolean repeatable;

        /** Returns a copy of the key (sharing its arrays and icon). */
        public Key copy() {
            // Key implements Cloneable, so Object.clone does not throw here and the catch is not
            // reached; the copy is shallow, so codes, toggleChars, flickChars and icon are shared
            // with the original.
            try {
                return (Key) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * One row of keys.
     */
    public static class Row {
        /** The row's keys, from left to right. */
        public final List<Key> keys = new ArrayList<Key>();
    }

    /** The rows, from top to bottom. */
    public final List<Row> rows = new ArrayList<Row>();

    /** All keys, row by row; the index of a key in this list is its key index. */
    public final List<Key> keys = new ArrayList<Key>();

    /** Width of the keyboard in pixels. */
    public final int width;

    /** Height of the keyboard in pixels. */
    public final int height;

    /** The key mode the keyboard was built for. */
    public final int keyMode;

    /** The keyboard type the keyboard was built for (0 QWERTY, 1 12-key, 3 50-key). */
    public final int keyboardType;

    /** The condition word the keyboard was built for. */
    public final int condition;

    /** The factory's mode the keyboard was built for (the input method of a language). */
    public final int mode;

    /** Whether the layout has keys that depend on the input state. */
    private boolean inputState = false;

    /**
     * Loads a keyboard.
     *
     * @param context      Context
     * @param layout       Layout: an XML resource id, or a type code (see {@link #getLayoutName(int)})
     * @param keyboardName Name of the layout, or null; it takes precedence over layout
     * @param keyMode      Key mode (3 hiragana, 4 and 5 katakana, 0 and 6 alphabet, 1 and 7 number, 2 phone)
     * @param keyboardType Keyboard type (0 QWERTY, 1 12-key, 3 50-key)
     * @param condition    Condition word (mode id and options)
     * @param mode         The factory's mode: the input method of a language keyboard
     * @param applyForm    Whether kana keys take the written form of the key mode (katakana)
     */
    public Keyboard(Context context, int layout, String keyboardName, int keyMode,
                    int keyboardType, int condition, int mode, boolean applyForm) {
        // These fields are set before any parsing because isShown, getOption and applyForm read
        // them while load runs.
        this.keyMode      = keyMode;
        this.keyboardType = keyboardType;
        this.condition    = condition;
        this.mode         = mode;
        Resources res = context.getResources();
        // This is the whole display width, not a view's width; percentage widths in toPixels and
        // the room shared by "*" keys are measured against it.
        width  = res.getDisplayMetrics().widthPixels;
        height = res.getDimensionPixelSize(R.dimen.keyboardHeight);

        // Zero means "no layout": getIdentifier returns 0 for an unknown name, and the name wins
        // over layout when both are given.
        int resId = 0;
        if (keyboardName != null) {
            resId = findLayout(context, keyboardName);
        } else if (layout > 0x00ffffff) {
            resId = layout;
        } else if (getLayoutName(layout) != null) {
            resId = findLayout(context, getLayoutName(layout));
        }
        // On this early return rows and keys stay empty, so getKeyIndex gives -1 and getKey gives
        // null for every argument.
        if (resId == 0) {
            Log.e(TAG, "Keyboard: no layout for " + ((keyboardName != null) ? keyboardName : layout));
            return;
        }
        // Only the three listed exceptions are caught; a NumberFormatException from a bad number
        // in codes, keyModes or a width goes on to the caller.
        try (XmlResourceParser parser = res.getXml(resId)) {
            load(context, parser, applyForm);
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            Log.e(TAG, "Keyboard: cannot read layout " + resId, e);
        }
        // This also runs after a caught read error, so rows whose end tag was reached are still
        // placed, while a row still open at the error is dropped.
        placeKeys();
    }

    /**
     * Returns the name of the layout that a type code stands for: 0 and 1 the alphabet keyboard
     * and its shifted form, 4 and 5 the number keyboard and its shifted form, 8 the language's
     * own keyboard; null for another code.
     *
     * @param type Type code
     * @return Resource name in res/xml, or null
     */
    private static String getLayoutName(int type) {
        // Codes 2, 3, 6, 7 and above 8 give null, so the constructor logs and leaves the keyboard
        // empty.
        switch (type) {
        case 0:
            return "keyboard_alphabet";
        case 1:
            return "keyboard_alphabet_shift";
        case 4:
            return "keyboard_number";
        case 5:
            return "keyboard_number_shift";
        case 8:
            return "keyboard_original";
        default:
            return null;
        }
    }

    /**
     * Returns the index of the first key whose key code is code.
     *
     * @param code Key code
     * @return Key index, or -1 if no key has it
     */
    public int getKeyIndex(int code) {
        // The search is linear and the first match wins when several keys share a key code; only
        // codes[0] is compared.
        for (int i = 0; i < keys.size(); i++) {
            int[] codes = keys.get(i).codes;
            if ((codes.length > 0) && (codes[0] == code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the key at a key index.
     *
     * @param index Key index
     * @return The key, or null if the index is out of range
     */
    public Key getKey(int index) {
        // An out-of-range index, including the -1 from getKeyIndex, gives null rather than an
        // exception, so getKey(getKeyIndex(c)) is null when no key has c.
        return ((index >= 0) && (index < keys.size())) ? keys.get(index) : null;
    }

    /**
     * Returns whether the layout has keys that show only with or only without input (option
     * {@code input}), so that the keyboard for the input state differs from this one.
     *
     * @return true if the input state changes the keys
     */
    public boolean hasInputState() {
        // The flag is set whenever an if test names input, even on elements that are left out,
        // because isShown runs before the skip check in load.
        return inputState;
    }

    /**
     * Finds a layout in res/xml by name; a name in camel case is looked up in snake case.
     *
     * @param context Context
     * @param name    Layout name
     * @return Resource id, or 0
     */
    private static int findLayout(Context context, String name) {
        // An underscore goes between a lowercase letter or digit and a capital, then all is
        // lowercased: "keyboardOriginalPinyin" becomes "keyboard_original_pinyin" and
        // "qwerty12Key" becomes "qwerty12_key"; a snake-case name passes unchanged.
        String file = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        return context.getResources().getIdentifier(file, "xml", context.getPackageName());
    }

    /**
     * Reads the rows and keys of a layout that pass the filters.
     *
     * @param context   Context
     * @param parser    Parser on the layout
     * @param applyForm Whether kana keys take the written form of the key mode
     */
    private void load(Context context, XmlResourceParser parser, boolean applyForm)
            throws XmlPullParserException, IOException {
        // keyboardWidth is the default for rows without keyWidth, and rowWidth the default for
        // keys without one.
        String keyboardWidth = null;
        String rowWidth = null;
        Row row = null;
        // Depth of the outermost element left out by a filter; its children are left out too.
        int skipDepth = -1;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG) {
                // An end tag reports the same depth as its start tag, so the skip ends exactly at
                // the left-out element's own end tag; deeper end tags are passed over.
                if (parser.getDepth() == skipDepth) {
                    skipDepth = -1;
                } else if ((skipDepth < 0) && "Row".equals(parser.getName()) && (row != null)) {
                    rows.add(row);
                    row = null;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            // isShown is evaluated before the skip check so that input tests inside left-out
            // elements still set inputState.
            boolean shown = isShown(parser);
            if (skipDepth >= 0) {
                continue;
            }
            if (!shown) {
                // Recording the depth makes every descendant of the element skipped until its
                // matching end tag.
                skipDepth = parser.getDepth();
                continue;
            }
            // The Keyboard element goes through the same filters, so a root that fails them leaves
            // the whole layout out.
            if ("Keyboard".equals(tag)) {
                keyboardWidth = parser.getAttributeValue(null, "keyWidth");
            } else if ("Row".equals(tag)) {
                row = new Row();
                rowWidth = parser.getAttributeValue(null, "keyWidth");
                if (rowWidth == null) {
                    rowWidth = keyboardWidth;
                }
            } else if ((row != null) && "Key".equals(tag)) {
                row.keys.add(readKey(context, parser, rowWidth, applyForm));
            } else if ((row != null) && "Keys".equals(tag)) {
                // A missing chars attribute yields no keys, since splitChars returns an empty list
                // for null.
                String chars = parser.getAttributeValue(null, "chars");
                String keyWidth = parser.getAttributeValue(null, "keyWidth");
                int gap = toPixels(context, parser.getAttributeValue(null, "gap"));
                for (String c : splitChars(chars)) {
                    Key key = new Key();
                    key.label = c;
                    key.codes = new int[] {c.codePointAt(0)};
                    key.width = toPixels(context, (keyWidth != null) ? keyWidth : rowWidth);
                    // The gap goes only before the first key of the group: with gap "5%" on a 1000
                    // px keyboard and chars "qwe", q holds x 50 and w and e hold 0.
                    key.x = gap;
                    gap = 0;
                    applyForm(key, applyForm);
                    row.keys.add(key);
                }
            }
        }
    }

    /**
     * Reads one {@code <Key>} element.
     *
     * @param context   Context
     * @param parser    Parser on the element
     * @param rowWidth  The row's key width
     * @param applyForm Whether kana keys take the written form of the key mode
     * @return The key, with its width and gap (in x) still to be placed
     */
    private Key readKey(Context context, XmlResourceParser parser, String rowWidth, boolean applyForm) {
        Key key = new Key();
        key.label = parser.getAttributeValue(null, "label");
        String codes = parser.getAttributeValue(null, "codes");
        // Codes are a comma list of integers with spaces allowed, so "-5, 10" gives {-5, 10};
        // without codes the label's first code point is used, and with neither the key code is 0.
        if (codes != null) {
            String[] parts = codes.split(",");
            key.codes = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                key.codes[i] = Integer.parseInt(parts[i].trim());
            }
        } else if ((key.label != null) && (key.label.length() > 0)) {
            key.codes = new int[] {Character.codePointAt(key.label, 0)};
        } else {
            key.codes = new int[] {0};
        }
        // A zero result means the attribute is absent or not a resource reference, so the key
        // keeps no icon.
        int icon = parser.getAttributeResourceValue(null, "icon", 0);
        if (icon != 0) {
            key.icon = context.getResources().getDrawable(icon, context.getTheme());
        }
        String toggle = parser.getAttributeValue(null, "toggle");
        if (toggle != null) {
            key.toggleChars = splitChars(toggle).toArray(new String[0]);
        }
        String flick = parser.getAttributeValue(null, "flick");
        if (flick != null) {
            List<String> chars = splitChars(flick);
            // There are always five slots: a space or a missing entry leaves null and entries past
            // the fifth are dropped, so "ab d" gives {a, b, null, d, null}.
            key.flickChars = new String[5];
            for (int i = 0; (i < chars.size()) && (i < 5); i++) {
                key.flickChars[i] = " ".equals(chars.get(i)) ? null : chars.get(i);
            }
        }
        key.popupCharacters = parser.getAttributeValue(null, "popup");
        key.repeatable = parser.getAttributeBooleanValue(null, "repeatable", false);
        String keyWidth = parser.getAttributeValue(null, "keyWidth");
        // Width is pixels or FILL, and x holds only the gap; placeKeys turns both into final
        // values.
        key.width = toPixels(context, (keyWidth != null) ? keyWidth : rowWidth);
        key.x = toPixels(context, parser.getAttributeValue(null, "gap"));
        // This runs after toggle, flick and popup are read because applyForm rewrites them
        // together with the label.
        applyForm(key, applyForm);
        return key;
    }

    /**
     * Gives each key its place: keys follow one another (each after its gap) from the left,
     * keys of width "*" share what the others leave of the keyboard width, and the rows share
     * the keyboard height evenly from the top.
     */
    private void placeKeys() {
        int count = rows.size();
        for (int r = 0; r < count; r++) {
            // Row edges come from integer division of the running total, so rows cover the height
            // with no leftover: 603 px over 4 rows gives tops 0, 150, 301, 452 and heights 150,
            // 151, 151, 151.
            int top = height * r / count;
            int rowHeight = height * (r + 1) / count - top;
            int rest = width;
            int fills = 0;
            for (Key key : rows.get(r).keys) {
                // Gaps and fixed widths are taken from the keyboard width; a FILL key counts as 0
                // through the max. With keys 100, gap 50 then 100, and two FILL keys on 1000 px,
                // rest is 750 and each FILL key gets 375.
                rest -= key.x + Math.max(key.width, 0);
                fills += (key.width == FILL) ? 1 : 0;
            }
            int x = 0;
            for (Key key : rows.get(r).keys) {
                if (key.width == FILL) {
                    // fills is at least 1 here because this key is FILL; a negative rest gives
                    // width 0, and the remainder of the division, such as 1 px of 751, stays
                    // unused at the right.
                    key.width = Math.max(rest, 0) / fills;
                }
                // key.x held the gap; it becomes the absolute left edge after the gap and all
                // earlier keys of the row.
                x += key.x;
                key.x = x;
                key.y = top;
                key.height = rowHeight;
                x += key.width;
                // Keys are appended row by row, so this order defines key indices; each call
                // appends again, so the method runs only once, from the constructor.
                keys.add(key);
            }
        }
    }

    /**
     * Returns whether an element passes its filters, and notes a test of the input state.
     *
     * @param parser Parser on the element
     * @return true if the element belongs to this keyboard
     */
    private boolean isShown(XmlResourceParser parser) {
        // An element passes only if every given list holds its value; an absent list always
        // passes, and modeIds is matched against the condition's low byte.
        boolean shown = inList(parser.getAttributeValue(null, "keyModes"), keyMode)
            && inList(parser.getAttributeValue(null, "modeIds"), condition & 0xff)
            && inList(parser.getAttributeValue(null, "methods"), mode);
        String tests = parser.getAttributeValue(null, "if");
        if (tests == null) {
            return shown;
        }
        // Tests are separated by whitespace and all must hold; the loop does not stop at a failed
        // test, so a later input test still sets inputState, but an unknown name ends it with
        // false.
        for (String test : tests.trim().split("\\s+")) {
            boolean not = test.startsWith("!");
            int eq = test.indexOf('=');
            // The name lies between the optional "!" and the optional "=", so "!arrangement=12"
            // reads option arrangement, negated.
            String name = test.substring(not ? 1 : 0, (eq < 0) ? test.length() : eq);
            int option = Arrays.asList(OPTION_NAMES).indexOf(name);
            if (option < 0) {
                Log.e(TAG, "Keyboard: unknown option " + name);
                return false;
            }
            if (option == OPTION_INPUT) {
                inputState = true;
            }
            int value = getOption(option);
            // Without "=" the test holds for values 2 and 3. With "=" it holds when the value's
            // digit appears after the "=": arrangement 2 passes "arrangement=2" and fails
            // "arrangement=01".
            boolean holds = (eq < 0) ? ((value & OPTION_ON) != 0)
                : (test.indexOf(Character.forDigit(value, 10), eq + 1) >= 0);
            // Comparing holds with not inverts the result for "!" tests, so "!shift" holds when
            // the shift value is 0 or 1.
            shown &= (holds != not);
        }
        return shown;
    }

    /**
     * Returns the value of an option of the condition word.
     *
     * @param option Option index (0 to 11)
     * @return 0 not given, 1 off, 2 or 3 on (or the option's value)
     */
    private int getOption(int option) {
        // Option i sits at bit 8 + 2i: a word of 0x801 gives mode id 1 and option 1 as 0x801 >>>
        // 10 & 3 = 2, that is on. The unsigned shift keeps option 11 in the top two bits from sign
        // extension.
        return (condition >>> (8 + 2 * option)) & 3;
    }

    /**
     * Returns whether a list of numbers is absent or holds value.
     *
     * @param list  Numbers separated by spaces, or null
     * @param value Value
     * @return true if list is null or holds value
     */
    private static boolean inList(String list, int value) {
        if (list == null) {
            return true;
        }
        // "3 4" matches 3 or 4; an item that is not an integer, including a blank attribute,
        // throws NumberFormatException to the caller.
        for (String item : list.trim().split("\\s+")) {
            if (Integer.parseInt(item) == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a width into pixels: a share of the keyboard width ("10%", "10%p"), a dimension
     * ("40dp", "40px", or a plain number of pixels), or "*" for the rest of the row ({@link #FILL}).
     *
     * @param context Context
     * @param value   Width, or null for 0
     * @return Pixels
     */
    private int toPixels(Context context, String value) {
        // Null gives 0, which is how a missing gap becomes no space.
        if (value == null) {
            return 0;
        }
        String v = value.trim();
        if ("*".equals(v)) {
            return FILL;
        }
        // "%p" is cut to "%", so "10%p" and "10%" give the same width.
        if (v.endsWith("%p")) {
            v = v.substring(0, v.length() - 1);
        }
        if (v.endsWith("%")) {
            // Shares are of the keyboard width and rounded: "12.5%" on 1080 px gives 135.
            return Math.round(Float.parseFloat(v.substring(0, v.length() - 1)) * width / 100f);
        }
        if (v.endsWith("dp")) {
            // dp values are scaled by the display density, so "40dp" at density 2 gives 80 px.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                Float.parseFloat(v.substring(0, v.length() - 2)),
                context.getResources().getDisplayMetrics()));
        }
        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2);
        }
        // A "px" value or plain number is rounded to whole pixels, so "40.6" gives 41.
        return Math.round(Float.parseFloat(v));
    }

    /**
     * Splits a text into its characters (code points).
     *
     * @param text Text, or null
     * @return The characters
     */
    private static List<String> splitChars(String text) {
        List<String> chars = new ArrayList<String>();
        if (text != null) {
            // Stepping by code points keeps a surrogate pair together as one entry; an empty or
            // null text gives an empty list.
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                chars.add(text.substring(i, text.offsetByCodePoints(i, 1)));
            }
        }
        return chars;
    }

    /**
     * Writes a key's characters in the form of the key mode and the shift option: katakana in
     * the katakana key modes (on keys that type characters, not on function keys), capitals when
     * shifted. A key whose code is its label's character gets the new character as its code.
     *
     * @param key       Key
     * @param applyForm Whether to apply the key mode's form
     */
    private void applyForm(Key key, boolean applyForm) {
        String label = (key.label != null) ? key.label.toString() : null;
        // typesLabel holds only when the label is one code point and is also the key's only code,
        // so function keys with negative codes or longer labels are left alone.
        boolean typesLabel = (label != null) && (label.codePointCount(0, label.length()) == 1)
            && (key.codes.length == 1) && (key.codes[0] == label.codePointAt(0));
        // Keys with toggle or flick characters count as typing characters even when their label
        // differs from their code.
        boolean typesChars = typesLabel || (key.toggleChars != null) || (key.flickChars != null);
        if (applyForm && typesChars
            && ((keyMode == KEYMODE_FULL_KATAKANA) || (keyMode == KEYMODE_HALF_KATAKANA))) {
            key.label = (label != null) ? toForm(label) : null;
            key.toggleChars = toForm(key.toggleChars);
            key.flickChars = toForm(key.flickChars);
            if (key.popupCharacters != null) {
                key.popupCharacters = toForm(key.popupCharacters.toString());
            }
        }
        // The test uses the label as read, not its katakana form, and only a single lowercase char
        // is capitalised.
        if (((getOption(OPTION_SHIFT) & OPTION_ON) != 0) && (label != null) && (label.length() == 1)
            && Character.isLowerCase(label.charAt(0))) {
            key.label = label.toUpperCase(Locale.ROOT);
            // The accents of the mini keyboard are capitals too, one for one.
            if (key.popupCharacters != null) {
                // Uppercasing char by char keeps the popup's length, so each accent stays at the
                // same position as its lowercase one.
                char[] popup = key.popupCharacters.toString().toCharArray();
                for (int i = 0; i < popup.length; i++) {
                    popup[i] = Character.toUpperCase(popup[i]);
                }
                key.popupCharacters = new String(popup);
            }
        }
        // typesLabel was taken before rewriting, so the code follows the new label, for example
        // "a" with code 97 shifted becomes "A" with code 65; a new label longer than one char
        // leaves the old code.
        if (typesLabel && (key.label.length() == 1)) {
            key.codes[0] = key.label.charAt(0);
        }
    }

    /**
     * Writes each text of an array in the form of the key mode.
     *
     * @param texts Texts (entries may be null), or null
     * @return The texts in the key mode's form, or null
     */
    private String[] toForm(String[] texts) {
        // Null entries, such as the empty flick directions, stay null.
        if (texts == null) {
            return null;
        }
        String[] out = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            out[i] = (texts[i] != null) ? toForm(texts[i]) : null;
        }
        return out;
    }

    /**
     * Writes a text in the form of the key mode: katakana, or half-width katakana.
     *
     * @param text Text
     * @return The text in the key mode's form
     */
    private String toForm(String text) {
        // Text is turned into katakana first, and half-width form is made from that katakana.
        String katakana = CandidateEngine.toKatakana(text);
        return (keyMode == KEYMODE_HALF_KATAKANA) ? CandidateEngine.toHalfWidth(katakana) : katakana;
    }
}
