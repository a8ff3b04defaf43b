package jp.co.cymera.wnnlab;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.regex.Pattern;

import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import util.IntKeyMap;

public abstract class KeyboardAccessibilityUtils {

    /**
     * Class name attached to every announcement sent by announceForAccessibility.
     */
    public static final String eventClassName = KeyboardAccessibilityUtils.class.getName();
    
    /**
     * Package name attached to every announcement sent by announceForAccessibility.
     */
    public static final String eventPackageName = KeyboardAccessibilityUtils.class.getPackage().getName();

    /**
     * Filled once by getAccessibilityManager and then shared by every caller, whatever context
     * they pass later.
     */
    public static AccessibilityManager accessibilityManager = null;

    /** {@link AudioManager} instance. */
    public static AudioManager audioManager = null;

    /**
     * Obtain {@link AccessibilityManager} object.
     * @param context Context
     * @return {@link AccessibilityManager}
     */
    public static AccessibilityManager getAccessibilityManager(Context context) {
        // Only the first call with a non-null context does the lookup. After that, the cached
        // manager is returned even for a null context. Before any lookup, a null context yields
        // null.
        if (accessibilityManager == null && context != null) {
            accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        return accessibilityManager;
    }

    /**
     * Announce string specified with accessibility. Use {@link AccessibilityEvent#TYPE_ANNOUNCEMENT}.
     * @param context Context
     * @param announceText String to announce
     * @param parentView View
     */
    public static void announceForAccessibility(Context context, String announceText, View parentView) {

        // Nothing is announced unless accessibility and touch exploration are both on (see
        // isAccessibilityActive).
        if (announceText == null || parentView == null || !isAccessibilityActive(context)) {
            return;
        }
        ViewParent viewParent = parentView.getParent();
        // The event goes out through the parent's requestSendAccessibilityEvent with parentView as
        // the child, so the view must sit directly inside a ViewGroup.
        if (viewParent == null || !(viewParent instanceof ViewGroup)) {
            Log.e("iWnn", "Failed to obtain ViewParent in announceForAccessibility");
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain();
        event.setPackageName(eventPackageName);
        event.setClassName(eventClassName);
        event.setEventTime(SystemClock.uptimeMillis());
        event.setEnabled(true);
        event.getText().add(announceText);
        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        // The parent decides whether to forward the event further up. The caller gets no result.
        viewParent.requestSendAccessibilityEvent(parentView, event);
    }

    /** Regex pattern for uppercase alphabet */
    public static final Pattern uppercaseWordPattern
        = Pattern.compile("^[A-Z\uFF21-\uFF3A]+$");
    /** Regex pattern for all the candidate types */
    public static final Pattern[] characterTypePatterns = {
        Pattern.compile("^[\u3040-\u309F]+$"),
        Pattern.compile("^[\u30A0-\u30FF]+$"),
        Pattern.compile("^[\uFF65-\uFF9F]+$"),
        Pattern.compile("^[\uFF41-\uFF5A\uFF21-\uFF3A]+$"),
        Pattern.compile("^[a-zA-Z]+$"),
        Pattern.compile("^[\uFF10-\uFF19]+$"),
        Pattern.compile("^[0-9]+$"),
    };
    /** Index for undefined candidate type */
    public static final int otherTypeIndex = characterTypePatterns.length;

    /** Resource IDs for candidate type prefixes */
    public static final int[] candidatePrefixIds = {
        R.string.ti_description_candidate_prefix_hiragana,
        R.string.ti_description_candidate_prefix_full_katakana,
        R.string.ti_description_candidate_prefix_half_katakana,
        R.string.ti_description_candidate_prefix_full_alphabet,
        R.string.ti_description_candidate_prefix_half_alphabet,
        R.string.ti_description_candidate_prefix_full_number,
        R.string.ti_description_candidate_prefix_half_number,
    };

    /** Resource IDs for symbol category sixteen */
    public static final int[] sixteenCategoryIds = {
        R.string.ti_description_symbol_category_history,
        R.string.ti_description_symbol_category_sixteen_smileys_emotions,
        R.string.ti_description_symbol_category_sixteen_people,
        R.string.ti_description_symbol_category_sixteen_animals_nature,
        R.string.ti_description_symbol_category_sixteen_food_drink,
        R.string.ti_description_symbol_category_sixteen_travel_places,
        R.string.ti_description_symbol_category_sixteen_activities_events,
        R.string.ti_description_symbol_category_sixteen_objects,
        R.string.ti_description_symbol_category_sixteen_symbols,
        R.string.ti_description_symbol_category_sixteen_flags
    };
    /** Resource IDs for symbol category normal */
    public static final int[] normalCategoryIds = {
        R.string.ti_description_symbol_category_history,
        R.string.ti_description_symbol_category_normal,
        R.string.ti_description_symbol_category_line,
        R.string.ti_description_symbol_category_arrow,
        R.string.ti_description_symbol_category_graphic,
        R.string.ti_description_symbol_category_num,
        R.string.ti_description_symbol_category_unit
    };
    /** Resource IDs for symbol category smiley */
    public static final int[] smileCategoryIds = {
        R.string.ti_description_symbol_category_history,
        R.string.ti_description_symbol_category_smile,
        R.string.ti_description_symbol_category_sadness,
        R.string.ti_description_symbol_category_surprise,
        R.string.ti_description_symbol_category_sweat,
        R.string.ti_description_symbol_category_displeasure,
        R.string.ti_description_symbol_category_greeting,
        R.string.ti_description_symbol_category_love_friendship,
        R.string.ti_description_symbol_category_others
    };
    /** Resource IDs for symbol category history only */
    public static final int[] historyOnlyIds = {
        R.string.ti_description_symbol_category_history
    };

    /** Mapping for keyboard type names */
    public static final IntKeyMap keyboardTypeNames = new IntKeyMap();
    /** Mapping for 50-key keyboard layout names */
    public static final IntKeyMap verticalKeyboardNames = new IntKeyMap();
    /** Mapping for input mode names */
    public static final IntKeyMap inputModeNames = new IntKeyMap();
    /** Mapping for special key names */
    public static final IntKeyMap specialKeyNames = new IntKeyMap();

    static {
        // Key 2 is not mapped, so looking up keyboard type 2 returns null.
        keyboardTypeNames.put(0, R.string.ti_description_format_item_keyboard_type_qwerty);
        keyboardTypeNames.put(1, R.string.ti_description_format_item_keyboard_type_10key);
        keyboardTypeNames.put(3, R.string.ti_description_format_item_keyboard_type_50key);

        verticalKeyboardNames.put(0, R.string.ti_description_format_item_50keyboard_type_vertical_right);
        verticalKeyboardNames.put(1, R.string.ti_description_format_item_50keyboard_type_vertical_left);
        verticalKeyboardNames.put(2, R.string.ti_description_format_item_50keyboard_type_horizontal);

        inputModeNames.put(0, R.string.ti_description_format_item_input_mode_half_alphabet);
        inputModeNames.put(1, R.string.ti_description_format_item_input_mode_half_num);
        inputModeNames.put(2, R.string.ti_description_format_item_input_mode_phone);
        inputModeNames.put(3, R.string.ti_description_format_item_input_mode_hiragana);
        inputModeNames.put(4, R.string.ti_description_format_item_input_mode_full_katakana);
        inputModeNames.put(5, R.string.ti_description_format_item_input_mode_half_katakana);
        inputModeNames.put(6, R.string.ti_description_format_item_input_mode_full_alphabet);
        inputModeNames.put(7, R.string.ti_description_format_item_input_mode_full_num);

        // Keys are key codes. Space uses its character code 32, and the other special keys use
        // negative codes.
        specialKeyNames.put(-100, R.string.ti_description_key_backspace);
        specialKeyNames.put(-106, R.string.ti_description_key_symbol);
        specialKeyNames.put(-217, R.string.ti_description_key_right);
        specialKeyNames.put(-218, R.string.ti_description_key_left);
        specialKeyNames.put(-311, R.string.ti_description_key_microphone);
        specialKeyNames.put(-412, R.string.ti_description_key_language_switch);
        specialKeyNames.put(32, R.string.ti_description_key_space);
        specialKeyNames.put(-151, R.string.ti_description_key_hide_keyboard);
    }

    public static final ViewHoverListener announcingHoverListener = new ViewHoverListener(0);

    public static final ViewHoverListener consumingHoverListener = new ViewHoverListener(1);

    /** Resource IDs for symbol category human */
    public static final int[] humanCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_human,
            R.string.ti_description_symbol_category_object,
            R.string.ti_description_symbol_category_nature,
            R.string.ti_description_symbol_category_place,
            R.string.ti_description_symbol_category_symbol
    };
    /** Resource IDs for symbol category eight */
    public static final int[] eightCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_eight_smiley_people,
            R.string.ti_description_symbol_category_eight_animals_nature,
            R.string.ti_description_symbol_category_eight_food_drink,
            R.string.ti_description_symbol_category_eight_travel_places,
            R.string.ti_description_symbol_category_eight_activity,
            R.string.ti_description_symbol_category_eight_objects,
            R.string.ti_description_symbol_category_eight_symbols
    };
    /** Resource IDs for symbol category nine */
    public static final int[] nineCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_nine_smiley_people,
            R.string.ti_description_symbol_category_nine_animals_nature,
            R.string.ti_description_symbol_category_nine_food_drink,
            R.string.ti_description_symbol_category_nine_travel_places,
            R.string.ti_description_symbol_category_nine_activity,
            R.string.ti_description_symbol_category_nine_objects,
            R.string.ti_description_symbol_category_nine_symbols,
            R.string.ti_description_symbol_category_nine_flag
    };
    /** Resource IDs for symbol category twelve */
    public static final int[] twelveCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_twelve_smileys_emotions,
            R.string.ti_description_symbol_category_twelve_people,
            R.string.ti_description_symbol_category_twelve_animals_nature,
            R.string.ti_description_symbol_category_twelve_food_drink,
            R.string.ti_description_symbol_category_twelve_travel_places,
            R.string.ti_description_symbol_category_twelve_activities_events,
            R.string.ti_description_symbol_category_twelve_objects,
            R.string.ti_description_symbol_category_twelve_shapes,
            R.string.ti_description_symbol_category_twelve_flags
    };
    /** Resource IDs for symbol category thirteen point one */
    public static final int[] thirteenPointOneCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_thirteen_point_one_smileys_emotions,
            R.string.ti_description_symbol_category_thirteen_point_one_people,
            R.string.ti_description_symbol_category_thirteen_point_one_animals_nature,
            R.string.ti_description_symbol_category_thirteen_point_one_food_drink,
            R.string.ti_description_symbol_category_thirteen_point_one_travel_places,
            R.string.ti_description_symbol_category_thirteen_point_one_activities_events,
            R.string.ti_description_symbol_category_thirteen_point_one_objects,
            R.string.ti_description_symbol_category_thirteen_point_one_shapes,
            R.string.ti_description_symbol_category_thirteen_point_one_flags
    };
    /** Resource IDs for symbol category fourteen */
    public static final int[] fourteenCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_fourteen_smileys_emotions,
            R.string.ti_description_symbol_category_fourteen_people,
            R.string.ti_description_symbol_category_fourteen_animals_nature,
            R.string.ti_description_symbol_category_fourteen_food_drink,
            R.string.ti_description_symbol_category_fourteen_travel_places,
            R.string.ti_description_symbol_category_fourteen_activities_events,
            R.string.ti_description_symbol_category_fourteen_objects,
            R.string.ti_description_symbol_category_fourteen_symbols,
            R.string.ti_description_symbol_category_fourteen_flags
    };
    /** Resource IDs for symbol category fifteen */
    public static final int[] fifteenCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_fifteen_smileys_emotions,
            R.string.ti_description_symbol_category_fifteen_people,
            R.string.ti_description_symbol_category_fifteen_animals_nature,
            R.string.ti_description_symbol_category_fifteen_food_drink,
            R.string.ti_description_symbol_category_fifteen_travel_places,
            R.string.ti_description_symbol_category_fifteen_activities_events,
            R.string.ti_description_symbol_category_fifteen_objects,
            R.string.ti_description_symbol_category_fifteen_symbols,
            R.string.ti_description_symbol_category_fifteen_flags
    };
    /** Resource IDs for symbol category fifteen point one */
    public static final int[] fifteenPointOneCategoryIds = {
            R.string.ti_description_symbol_category_history,
            R.string.ti_description_symbol_category_fifteen_point_one_smileys_emotions,
            R.string.ti_description_symbol_category_fifteen_point_one_people,
            R.string.ti_description_symbol_category_fifteen_point_one_animals_nature,
            R.string.ti_description_symbol_category_fifteen_point_one_food_drink,
            R.string.ti_description_symbol_category_fifteen_point_one_travel_places,
            R.string.ti_description_symbol_category_fifteen_point_one_activities_events,
            R.string.ti_description_symbol_category_fifteen_point_one_objects,
            R.string.ti_description_symbol_category_fifteen_point_one_symbols,
            R.string.ti_description_symbol_category_fifteen_point_one_flags
    };


    /**
     * Build comma separated descriptions for candidates.
     *
     * @param context The {@link Context}.
     * @param fixedCandidate      Text placed at the start of the description.
     * @param candidateList Candidate string to describe.
     * @return              String formed for comma separated candidate type announcement,
     *                      or null if an argument is null.
     */
    public static String buildCandidateDescription(Context context,
        String fixedCandidate, String candidateList) {

        // Null is returned if any argument is null or the IME has no running instance.
        if (context == null || fixedCandidate == null
                || candidateList == null || IWnnIME.instance == null) {
            return null;
        }
        String language
            = WnnUtility.getSelectedLocale(context).toLanguageTag();
        language = IWnnIME.toLanguageCode(language);
        // Outside Japanese the candidate text is returned unchanged, with no prefixes or suffix.
        if (!"ja".equals(language)) {
            return candidateList;
        }
        StringBuffer description = new StringBuffer(fixedCandidate);
        int length = candidateList.codePointCount(0, candidateList.length());
        int cursor = 0;
        // -2 matches no type index, so the first character always gets a separator and a type
        // prefix.
        int previousType = -2;

        // The loop runs once per code point, not per char, so a surrogate pair is handled as one
        // word.
        for (int i = 0 ; i < length ; i++) {
            boolean found = false;

            int type = 0;

            String word;
            // A code point above 0xFFFF takes two chars, so the cursor advances by 2 to stay on
            // code point boundaries.
            if (candidateList.codePointAt(cursor) > 0xFFFF) {
                word = candidateList.substring(cursor, cursor + 2);
                cursor += 2;
            } else {
                word = candidateList.substring(cursor, cursor + 1);
                cursor += 1;
            }
            // The index into characterTypePatterns is also used as the index into
            // candidatePrefixIds. The two arrays must keep the same order and length.
            for (; type < characterTypePatterns.length; type++) {
                if (characterTypePatterns[type].matcher(word).matches()) {
                    /* Same type as the previous character: no new prefix */
                    if (previousType == type) {
                        // A run of the same type shares one prefix. For example, "あいア" becomes
                        // fixed + "、" + hiragana prefix + "あい" + "、" + full katakana prefix + "ア",
                        // and then the suffix.
                        description.append(word);
                    } else {
                        description.append("、");
                        description.append(context.getString(candidatePrefixIds[type]));
                        description.append(word);
                    }
                    found = true;
                    previousType = type;
                    break;
                }
            }
            // A character matching no pattern is looked up in the symbol names first,
            // then in the accent names.
            if (!found) {
                String announce = (String) KeyboardCandidateTables.symbolNames.get(word);
                if (announce == null) {
                    announce = (String) KeyboardCandidateTables.accentNames.get(word);
                }

                description.append("、");
                if (announce != null) {
                    description.append(announce);
                    // otherTypeIndex equals the pattern count, so it never equals a pattern index.
                    // The next typed character therefore gets its prefix again.
                    previousType = otherTypeIndex;
                } else {
                    // The character is dropped and only the separator stays. -1 also forces a
                    // prefix on the next typed character.
                    previousType = -1;
                }
            }
        }

        // For an empty candidateList the result is just fixedCandidate + "、" + suffix.
        description.append("、");
        description.append(context.getString(R.string.ti_description_candidate_suffix));
        return description.toString();
    }

    /**
     * Returns input mode description.
     *
     * @param context                 Context
     * @param inputModeId             Input Mode
     * @return Description of inputModeId
     */
    public static String getInputModeDescription(Context context, int inputModeId) {
        if (context == null) {
            // With a null context this returns "", unlike the other description getters, which
            // return null.
            return "";
        }
        // The resource for the mode is read before the hiragana special case. For mode 3 it is
        // used as the fallback.
        int resourceId
            = (Integer) inputModeNames.get(inputModeId);
        /* Hiragana input mode */
        if (inputModeId == 3) {
            int languageId
                = WnnUtility.getLanguageId(context);
            String tag
                = LanguageManager.getLocale(languageId).toLanguageTag();
            // The mode 3 text is replaced for the Chinese languages (ids 15 and 14 and Hong Kong)
            // below. Japanese (0) keeps the hiragana text, and any other language names itself.
            if (languageId != 15
                    && languageId != 14
                    && !LanguageManager.LOCALE_ZH_HK.toLanguageTag().equals(tag)) {
                return (languageId == 0) ? context.getString(resourceId)
                    : LanguageManager.getLocale(languageId).getDisplayLanguage();
            }
            IWnnIME ime = IWnnIME.instance;
            if (ime == null) {
                return "";
            }
            DefaultSoftKeyboard keyboard
                = ime.getCurrentDefaultSoftKeyboard();
            if (keyboard == null) {
                return context.getString(resourceId);
            }
            // Method codes 0 to 4 each pick their own mode name. Any other code keeps the hiragana
            // resource.
            switch (keyboard.getCurrentInputMethod()) {
            case 0:
                resourceId = R.string.ti_description_format_item_input_mode_zhuyin;
                break;
            case 1:
                resourceId = R.string.ti_description_format_item_input_mode_pinyin;
                break;
            case 2:
                resourceId = R.string.ti_description_format_item_input_mode_cangjie_full;
                break;
            case 3:
                resourceId = R.string.ti_description_format_item_input_mode_cangjie_quick;
                break;
            case 4:
                resourceId = R.string.ti_description_format_item_input_mode_stroke;
                break;
            default:
                break;
            }
        }
        return context.getString(resourceId);
    }

    /**
     * Returns shift change description.
     *
     * @param context    Context
     * @param inputModeId     Input Mode
     * @param shiftOn    Shift Status
     * @param shiftLocked Lock State
     * @return Description of the shift state
     */
    public static String getShiftChangeDescription(Context context,
        int inputModeId, boolean shiftOn, boolean shiftLocked) {

        if (context == null) {
            return null;
        }
        // Modes 1 and 7 are the half-width and full-width number modes in inputModeNames. There,
        // shift switches between symbol pages instead of reporting a shift state.
        if (inputModeId == 1
            || inputModeId == 7) {
            if (shiftOn) {
                return context.getString(R.string.ti_description_key_symbol_ex_changed);
            } else {
                return context.getString(R.string.ti_description_key_symbol_changed);
            }
        } else {
            // Lock is checked before shiftOn, so a locked shift is reported as locked whatever
            // shiftOn is.
            if (shiftLocked) {
                return context.getString(R.string.ti_description_key_shift_lock_changed);
            } else if (shiftOn) {
                return context.getString(R.string.ti_description_key_shift_on_changed);
            } else {
                return context.getString(R.string.ti_description_key_shift_off_changed);
            }
        }
    }

    /**
     * Return true if accessibility service is active.
     *
     * @param context     Context
     * @return If active, return true.
     */
    public static boolean isAccessibilityActive(Context context) {
        AccessibilityManager accessibilityManager = getAccessibilityManager(context);
        if (accessibilityManager == null) {
            return false;
        }
        // Accessibility being enabled is not enough. Touch exploration must also be on, so other
        // services alone never trigger announcements.
        return accessibilityManager.isEnabled()
            && accessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Returns the spoken description of a key: the name of a special key (see specialKeyNames),
     * else the key's label, else the character of its first code.
     *
     * @param context Context
     * @param key     the key
     * @return the description, or null if the key has none
     */
    public static String getKeyDescription(Context context, Keyboard.Key key) {
        if (key == null) {
            return null;
        }
        int code = (key.codes != null && key.codes.length > 0) ? key.codes[0] : 0;
        Integer nameId = (Integer) specialKeyNames.get(code);
        if (nameId != null) {
            return context.getString(nameId);
        }
        if (key.label != null) {
            return key.label.toString();
        }
        if (code > 0) {
            return new String(Character.toChars(code));
        }
        return null;
    }

    /**
     * Replaces the Roman numeral letters I, V and X (half-width and full-width) with lowercase.
     *
     * @param description     charSequence to convert
     * @return converted String, or description itself if it is not a String.
     */
    public static CharSequence normalizeRomanLetters(CharSequence description) {

        // Only a String is rewritten. Other CharSequence types, such as spanned text, are returned
        // as-is. For example, "XIV" becomes "xiv".
        if (description instanceof String) {
            String converted = (String)description;
            converted = converted.replaceAll("I", "i");
            converted = converted.replaceAll("V", "v");
            converted = converted.replaceAll("X", "x");
            /* Full-width */
            converted = converted.replaceAll("\uFF29", "i");
            converted = converted.replaceAll("\uFF36", "v");
            converted = converted.replaceAll("\uFF38", "x");
            return converted;

        } else {
            return description;
        }
    }

    /**
     * Send AccessibilityEvent
     *
     * @param context       Context
     * @param eventType     The type of the AccessibilityEvent to send.
     * @param description   The description of the AccessibilityEvent to send.
     * @param view          The source of the AccessibilityEvent, or null if it is from a virtual node.
     * @param virtualId    The virtual descendant ID that is the source of the AccessibilityEvent; may
     *                      be {@link View#NO_ID} if the source is the host View.
     * @param key           Key
     */
    @SuppressWarnings("deprecation")
    public static void sendAccessibilityEvent(Context context,
           int eventType, CharSequence description, View view,
           int virtualId, Keyboard.Key key) {

        // Each call re-checks the active state. Once it passes, the cached manager is non-null, so
        // the send below cannot hit a null manager. context must be non-null here.
        if (!isAccessibilityActive(context)) {
            return;
        }
        // A view that is not important for accessibility is either switched to AUTO (API 30 and
        // later) or replaced by the keyboard's input view as the event source.
        if (view != null && !view.isImportantForAccessibility()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

            } else {
                IWnnIME ime = IWnnIME.instance;
                if (ime != null) {
                    DefaultSoftKeyboard keyboard
                        = ime.getCurrentDefaultSoftKeyboard();
                    if (keyboard != null) {
                        View inputView
                            = keyboard.inputView;
                        view = inputView;
                    }
                }
            }
        }
        CharSequence labelled = normalizeRomanLetters(description);
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(context.getPackageName());
        // The class name comes from the key if there is one, otherwise from the view, and finally
        // from the context.
        if (key != null) {
            event.setClassName(key.getClass().getName());
        } else if (view != null) {
            event.setClassName(view.getClass().getName());
        } else {
            event.setClassName(context.getClass().getName());
        }
        event.setContentDescription(labelled);
        event.setEnabled(true);
        // With a null view the event has no source view, only the virtual ID.
        event.setSource(view, virtualId);

        AccessibilityManager manager
            = getAccessibilityManager(context);
        manager.sendAccessibilityEvent(event);
    }

    /**
     * Sends content changed, hover enter and accessibility focused events.
     *
     * @param context     Context
     * @param description The description of the AccessibilityEvent to send.
     * @param view        The source of the AccessibilityEvent, or null if it is from a virtual node.
     * @param virtualId  The virtual descendant ID that is the source of the AccessibilityEvent; may
     *                    be {@link View#NO_ID} if the source is the host View.
     * @param key         Key
     */
    public static void announceAllEvents(Context context,
             CharSequence description, View view,
             int virtualId, Keyboard.Key key) {

        // Three separate events are sent in this order. Each one goes through the active check
        // again.
        sendAccessibilityEvent(context, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
            description, view, virtualId, key);
        sendAccessibilityEvent(context, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER,
            description, view, virtualId, key);
        sendAccessibilityEvent(context, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
                description, view, virtualId, key);
    }

    /**
     * Sends content changed and hover exit events.
     *
     * @param context     Context
     * @param description The description of the AccessibilityEvent to send.
     * @param view        The source of the AccessibilityEvent, or null if it is from a virtual node.
     * @param virtualId  The virtual descendant ID that is the source of the AccessibilityEvent; may
     *                    be {@link View#NO_ID} if the source is the host View.
     * @param key         Key
     */
    public static void announceSelectionEvents(Context context,
             CharSequence description, View view,
             int virtualId, Keyboard.Key key) {

        // Pair of announceAllEvents: content changed, then hover exit.
        sendAccessibilityEvent(context, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
            description, view, virtualId, key);
        sendAccessibilityEvent(context, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT,
            description, view, virtualId, key);
    }

    /**
     * Returns true if should speak keys, false otherwise.
     *
     * @return Accessibility settings for keys
     */
    @SuppressWarnings("deprecation")
    public static boolean shouldSpeakKeys() {

        IWnnIME wnnIme = IWnnIME.instance;
        if (wnnIme == null) {
            return false;
        }
        IWnnImeBase ime = wnnIme.getCurrentIWnnIme();
        if (ime == null) {
            return false;
        }
        // From API 26 on this always returns false. Below that, it returns false when the
        // speak-password setting is non-zero.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                || Settings.Secure.getInt(wnnIme.getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0) != 0) {
            return false;
        }
        // Cached in a static field, like the accessibility manager.
        if (audioManager == null) {
            audioManager = (AudioManager) wnnIme.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                // Any wired headset or A2DP device being present suppresses key speech.
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                            || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        return false;
                    }
                }
            } else if (audioManager.isWiredHeadsetOn()
                    || audioManager.isBluetoothA2dpOn()) {
                return false;
            }
        }

        // Reached only below API 26, with speak-password off and no headset or A2DP output.
        return ime.speakKeysEnabled;
    }
}
