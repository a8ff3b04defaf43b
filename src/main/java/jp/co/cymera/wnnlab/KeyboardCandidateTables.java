/*
 * Builds lookup tables once, at class load, that tie symbols and accented Latin letters to the
 * string resource ids of their descriptions, then turns those ids into text. The three static
 * blocks run in textual order. The first fills symbolCandidates through KeyEventSender.putPair.
 * The second fills accentCandidates, gives each capital letter the id of its lower-case letter,
 * and compiles accentPattern. The last reads both maps and, when IWnnIME.instance is set, stores
 * the resolved text under the same keys in symbolNames and accentNames, so it depends on the first
 * two blocks having run.
 */
package jp.co.cymera.wnnlab;

import java.util.regex.Pattern;

import util.IntKeyMap;
import util.KeyEventSender;

/**
 * Only static tables live here, and the class is abstract, so it cannot be instantiated directly.
 * Each map is a single shared instance, and IntKeyMap accepts put, so an entry added through
 * any of these fields is seen by every reader. symbolNames and accentNames hold the
 * spoken names (text) of the symbols and of the accented letters, by character.
 */
public abstract class KeyboardCandidateTables {
    /**
     * Stays empty unless IWnnIME.instance is non-null when this class initializes; the last static
     * block then adds one entry per symbolCandidates key, holding the text behind that key's
     * resource id.
     */
    public static final IntKeyMap symbolNames = new IntKeyMap();

    /**
     * Filled by the same last static block from accentCandidates under the same condition, so it
     * gets the same keys, lower-case and capital alike.
     */
    public static final IntKeyMap accentNames = new IntKeyMap();

    /**
     * Keys are symbol strings and values are the string resource ids of their descriptions; the
     * last static block casts each value to Integer, so every value put here must be one.
     */
    public static final IntKeyMap symbolCandidates;
    static {
        // Built in a local and assigned to the blank final field at the end of this block, because
        // a static final field takes exactly one assignment.
        IntKeyMap map = new IntKeyMap();

        // putPair takes the first description id, then the map, the first symbol, the second id
        // and the second symbol; here "!" goes with the exclamation mark id and the double quote
        // with the quotation mark id. The two symbols in a call need not be related; the call only
        // groups them.
        KeyEventSender.putPair(R.string.ti_description_exclamation_mark, map, "!", R.string.ti_description_quotation_mark, "\"");
        KeyEventSender.putPair(R.string.ti_description_hash, map, "#", R.string.ti_description_dollar_sign, "$");
        KeyEventSender.putPair(R.string.ti_description_percent_sign, map, "%", R.string.ti_description_ampersand, "&");
        KeyEventSender.putPair(R.string.ti_description_apostrophe, map, "'", R.string.ti_description_left_parenthesis, "(");
        KeyEventSender.putPair(R.string.ti_description_right_parenthesis, map, ")", R.string.ti_description_asterisk, "*");
        KeyEventSender.putPair(R.string.ti_description_plus_sign, map, "+", R.string.ti_description_comma, ",");
        KeyEventSender.putPair(R.string.ti_description_hyphen_minus, map, "-", R.string.ti_description_period, ".");
        KeyEventSender.putPair(R.string.ti_description_slash, map, "/", R.string.ti_description_colon, ":");
        KeyEventSender.putPair(R.string.ti_description_semicolon, map, ";", R.string.ti_description_less_than_sign, "<");
        KeyEventSender.putPair(R.string.ti_description_equals_sign, map, "=", R.string.ti_description_greater_than_sign, ">");
        KeyEventSender.putPair(R.string.ti_description_question_mark, map, "?", R.string.ti_description_at_sign, "@");
        KeyEventSender.putPair(R.string.ti_description_left_square_bracket, map, "[", R.string.ti_description_backslash, "\\");
        KeyEventSender.putPair(R.string.ti_description_right_square_bracket, map, "]", R.string.ti_description_circumflex_accent, "^");
        KeyEventSender.putPair(R.string.ti_description_low_line, map, "_", R.string.ti_description_grave_accent, "`");
        KeyEventSender.putPair(R.string.ti_description_left_curly_bracket, map, "{", R.string.ti_description_vertical_line, "|");
        KeyEventSender.putPair(R.string.ti_description_right_curly_bracket, map, "}", R.string.ti_description_tilde, "~");
        // From here the keys leave ASCII: Latin-1 signs written as Unicode escapes, each still a
        // one-character string key.
        KeyEventSender.putPair(R.string.ti_description_cent_sign, map, "\u00a2", R.string.ti_description_pound_sign, "\u00a3");
        KeyEventSender.putPair(R.string.ti_description_currency_sign, map, "\u00a4", R.string.ti_description_yen_sign, "\u00a5");
        KeyEventSender.putPair(R.string.ti_description_broken_bar, map, "\u00a6", R.string.ti_description_section_sign, "\u00a7");
        KeyEventSender.putPair(R.string.ti_description_left_pointing_double_angle_quotation_mark, map, "\u00ab", R.string.ti_description_not_sign, "\u00ac");
        KeyEventSender.putPair(R.string.ti_description_macron, map, "\u00af", R.string.ti_description_degree_sign, "\u00b0");
        KeyEventSender.putPair(R.string.ti_description_plus_minus_sign, map, "\u00b1", R.string.ti_description_middle_dot, "\u00b7");
        KeyEventSender.putPair(R.string.ti_description_right_pointing_double_angle_quotation_mark, map, "\u00bb", R.string.ti_description_multiplication_sign, "\u00d7");
        // The combining mark is its own one-character key, with no base letter before it.
        KeyEventSender.putPair(R.string.ti_description_division_sign, map, "\u00f7", R.string.ti_description_combining_dot_above, "\u0307");
        KeyEventSender.putPair(R.string.ti_description_left_single_quotation_mark, map, "\u2018", R.string.ti_description_right_single_quotation_mark, "\u2019");
        KeyEventSender.putPair(R.string.ti_description_right_double_quotation_mark, map, "\u201d", R.string.ti_description_horizontal_ellipsis, "\u2026");
        KeyEventSender.putPair(R.string.ti_description_euro_sign, map, "\u20ac", R.string.ti_description_minus_sign, "\u2212");
        // Ideographic punctuation and corner brackets come next, then the fullwidth forms of the
        // ASCII symbols above, each with its own id apart from its ASCII twin.
        KeyEventSender.putPair(R.string.ti_description_ideographic_comma, map, "\u3001", R.string.ti_description_ideographic_full_stop, "\u3002");
        KeyEventSender.putPair(R.string.ti_description_left_corner_bracket, map, "\u300c", R.string.ti_description_right_corner_bracket, "\u300d");
        KeyEventSender.putPair(R.string.ti_description_left_white_corner_bracket, map, "\u300e", R.string.ti_description_right_white_corner_bracket, "\u300f");
        KeyEventSender.putPair(R.string.ti_description_katakana_middle_dot, map, "\u30fb", R.string.ti_description_katakana_hiragana_prolonged_sound_mark, "\u30fc");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_exclamation_mark, map, "\uff01", R.string.ti_description_fullwidth_quotation_mark, "\uff02");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_hash, map, "\uff03", R.string.ti_description_fullwidth_dollar_sign, "\uff04");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_percent_sign, map, "\uff05", R.string.ti_description_fullwidth_ampersand, "\uff06");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_apostrophe, map, "\uff07", R.string.ti_description_fullwidth_left_parenthesis, "\uff08");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_right_parenthesis, map, "\uff09", R.string.ti_description_fullwidth_asterisk, "\uff0a");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_plus_sign, map, "\uff0b", R.string.ti_description_fullwidth_comma, "\uff0c");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_hyphen_minus, map, "\uff0d", R.string.ti_description_fullwidth_period, "\uff0e");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_slash, map, "\uff0f", R.string.ti_description_fullwidth_colon, "\uff1a");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_semicolon, map, "\uff1b", R.string.ti_description_fullwidth_less_than_sign, "\uff1c");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_equals_sign, map, "\uff1d", R.string.ti_description_fullwidth_greater_than_sign, "\uff1e");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_question_mark, map, "\uff1f", R.string.ti_description_fullwidth_at_sign, "\uff20");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_left_square_bracket, map, "\uff3b", R.string.ti_description_fullwidth_backslash, "\uff3c");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_right_square_bracket, map, "\uff3d", R.string.ti_description_fullwidth_circumflex_accent, "\uff3e");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_low_line, map, "\uff3f", R.string.ti_description_fullwidth_left_curly_bracket, "\uff5b");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_vertical_line, map, "\uff5c", R.string.ti_description_fullwidth_right_curly_bracket, "\uff5d");
        // The second symbol of this call starts the halfwidth forms, so one call can straddle two
        // groups.
        KeyEventSender.putPair(R.string.ti_description_fullwidth_tilde, map, "\uff5e", R.string.ti_description_halfwidth_ideographic_full_stop, "\uff61");
        KeyEventSender.putPair(R.string.ti_description_halfwidth_left_corner_bracket, map, "\uff62", R.string.ti_description_halfwidth_right_corner_bracket, "\uff63");
        KeyEventSender.putPair(R.string.ti_description_halfwidth_ideographic_comma, map, "\uff64", R.string.ti_description_halfwidth_katakana_hiragana_prolonged_sound_mark, "\uff70");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_cent_sign, map, "\uffe0", R.string.ti_description_fullwidth_pound_sign, "\uffe1");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_not_sign, map, "\uffe2", R.string.ti_description_fullwidth_macron, "\uffe3");
        KeyEventSender.putPair(R.string.ti_description_fullwidth_broken_bar, map, "\uffe4", R.string.ti_description_fullwidth_yen_sign, "\uffe5");
        // The only assignment of the field; from here the map is reached only through
        // symbolCandidates.
        symbolCandidates = map;
    }

    public static final Pattern accentPattern;
    /**
     * Keys are accented letters of both cases and a few related signs; values are Integer
     * description ids, and a capital shares one id with its lower-case letter.
     */
    public static final IntKeyMap accentCandidates;
    static {
        // Same local-then-assign pattern as the symbol block.
        IntKeyMap map = new IntKeyMap();

        // Each call stores two lower-case letters and hands back the id of the second,
        // so that the matching capital letter can reuse it below.
        Integer aGrave = R.string.ti_description_mini_keyboard_A_grave;
        Integer aAcute = KeyEventSender.putPairAndGetSecond(map, "\u00e0", aGrave, R.string.ti_description_mini_keyboard_A_acute, "\u00e1");
        Integer aCircumflex = R.string.ti_description_mini_keyboard_A_circumflex;
        Integer aDiaeresis = KeyEventSender.putPairAndGetSecond(map, "\u00e2", aCircumflex, R.string.ti_description_mini_keyboard_A_diaeresis, "\u00e4");
        Integer aeLigature = R.string.ti_description_mini_keyboard_A_E_ligature;
        // A call may pair letters with different base letters, here the ligature and a-tilde; what
        // matters for the capitals below is only which local each id lands in.
        Integer aTilde = KeyEventSender.putPairAndGetSecond(map, "\u00e6", aeLigature, R.string.ti_description_mini_keyboard_A_tilde, "\u00e3");
        Integer aRingAbove = R.string.ti_description_mini_keyboard_A_ring_above;
        Integer aMacron = KeyEventSender.putPairAndGetSecond(map, "\u00e5", aRingAbove, R.string.ti_description_mini_keyboard_A_macron, "\u0101");
        Integer cCedilla = R.string.ti_description_mini_keyboard_C_cedilla;
        Integer eGrave = KeyEventSender.putPairAndGetSecond(map, "\u00e7", cCedilla, R.string.ti_description_mini_keyboard_E_grave, "\u00e8");
        Integer eAcute = R.string.ti_description_mini_keyboard_E_acute;
        Integer eCircumflex = KeyEventSender.putPairAndGetSecond(map, "\u00e9", eAcute, R.string.ti_description_mini_keyboard_E_circumflex, "\u00ea");
        Integer eDiaeresis = R.string.ti_description_mini_keyboard_E_diaeresis;
        Integer eMacron = KeyEventSender.putPairAndGetSecond(map, "\u00eb", eDiaeresis, R.string.ti_description_mini_keyboard_E_macron, "\u0113");
        Integer iCircumflex = R.string.ti_description_mini_keyboard_I_circumflex;
        Integer iDiaeresis = KeyEventSender.putPairAndGetSecond(map, "\u00ee", iCircumflex, R.string.ti_description_mini_keyboard_I_diaeresis, "\u00ef");
        Integer iAcute = R.string.ti_description_mini_keyboard_I_acute;
        Integer iMacron = KeyEventSender.putPairAndGetSecond(map, "\u00ed", iAcute, R.string.ti_description_mini_keyboard_I_macron, "\u012b");
        Integer iGrave = R.string.ti_description_mini_keyboard_I_grave;
        // The returned id, nTilde, is the N-tilde one; the I-grave id was read into iGrave before
        // the call.
        Integer nTilde = KeyEventSender.putPairAndGetSecond(map, "\u00ec", iGrave, R.string.ti_description_mini_keyboard_N_tilde, "\u00f1");
        Integer oCircumflex = R.string.ti_description_mini_keyboard_O_circumflex;
        Integer oDiaeresis = KeyEventSender.putPairAndGetSecond(map, "\u00f4", oCircumflex, R.string.ti_description_mini_keyboard_O_diaeresis, "\u00f6");
        Integer oGrave = R.string.ti_description_mini_keyboard_O_grave;
        Integer oAcute = KeyEventSender.putPairAndGetSecond(map, "\u00f2", oGrave, R.string.ti_description_mini_keyboard_O_acute, "\u00f3");
        Integer oeLigature = R.string.ti_description_mini_keyboard_O_E_ligature;
        Integer oStroke = KeyEventSender.putPairAndGetSecond(map, "\u0153", oeLigature, R.string.ti_description_mini_keyboard_O_stroke, "\u00f8");
        Integer oMacron = R.string.ti_description_mini_keyboard_O_macron;
        Integer oTilde = KeyEventSender.putPairAndGetSecond(map, "\u014d", oMacron, R.string.ti_description_mini_keyboard_O_tilde, "\u00f5");
        Integer sharpS = R.string.ti_description_mini_keyboard_Sharp_S;
        Integer uCircumflex = KeyEventSender.putPairAndGetSecond(map, "\u00df", sharpS, R.string.ti_description_mini_keyboard_U_circumflex, "\u00fb");
        Integer uDiaeresis = R.string.ti_description_mini_keyboard_U_diaeresis;
        Integer uGrave = KeyEventSender.putPairAndGetSecond(map, "\u00fc", uDiaeresis, R.string.ti_description_mini_keyboard_U_grave, "\u00f9");
        Integer uAcute = R.string.ti_description_mini_keyboard_U_acute;
        // uMacron is the one id from these calls the capitals below do not use; the A-ogonek call
        // after them uses it.
        Integer uMacron = KeyEventSender.putPairAndGetSecond(map, "\u00fa", uAcute, R.string.ti_description_mini_keyboard_U_macron, "\u016b");

        // Capitals reuse the locals filled above, in the order of the lower-case calls, so
        // changing an id above changes the capital's as well.
        map.put("\u00c0", aGrave);
        map.put("\u00c1", aAcute);
        map.put("\u00c2", aCircumflex);
        map.put("\u00c4", aDiaeresis);
        map.put("\u00c6", aeLigature);
        map.put("\u00c3", aTilde);
        map.put("\u00c5", aRingAbove);
        map.put("\u0100", aMacron);
        map.put("\u00c7", cCedilla);
        map.put("\u00c8", eGrave);
        map.put("\u00c9", eAcute);
        map.put("\u00ca", eCircumflex);
        map.put("\u00cb", eDiaeresis);
        map.put("\u0112", eMacron);
        map.put("\u00ce", iCircumflex);
        map.put("\u00cf", iDiaeresis);
        map.put("\u00cd", iAcute);
        map.put("\u012a", iMacron);
        map.put("\u00cc", iGrave);
        map.put("\u00d1", nTilde);
        map.put("\u00d4", oCircumflex);
        map.put("\u00d6", oDiaeresis);
        map.put("\u00d2", oGrave);
        map.put("\u00d3", oAcute);
        map.put("\u0152", oeLigature);
        map.put("\u00d8", oStroke);
        map.put("\u014c", oMacron);
        map.put("\u00d5", oTilde);
        // Same key as the lower-case sharp-S entry, given the same id again.
        map.put("\u00df", sharpS);
        map.put("\u00db", uCircumflex);
        map.put("\u00dc", uDiaeresis);
        map.put("\u00d9", uGrave);
        map.put("\u00da", uAcute);

        // Here the first string is the capital U-macron, paired with uMacron returned earlier,
        // because its lower-case form went in as the second letter of an earlier call; the id
        // returned now is the A_ogonek one.
        Integer aOgonek = KeyEventSender.putPairAndGetSecond(map, "\u016a", uMacron, R.string.ti_description_mini_keyboard_A_ogonek, "\u0105");
        // Ordinal indicators and several letters below are put directly, some with no local, so
        // their capitals repeat the R.string id instead of a variable.
        map.put("\u00aa", R.string.ti_description_mini_keyboard_feminine_ordinal_indicator);
        // Kept in a local only so that the capital below can reuse it.
        Integer cAcute = R.string.ti_description_mini_keyboard_C_acute;
        map.put("\u0107", cAcute);
        Integer cCaron = R.string.ti_description_mini_keyboard_C_caron;
        Integer dCaron = KeyEventSender.putPairAndGetSecond(map, "\u010d", cCaron, R.string.ti_description_mini_keyboard_D_caron, "\u010f");
        Integer eOgonek = R.string.ti_description_mini_keyboard_E_ogonek;
        Integer eDotAbove = KeyEventSender.putPairAndGetSecond(map, "\u0119", eOgonek, R.string.ti_description_mini_keyboard_E_dot_above, "\u0117");
        Integer eCaron = R.string.ti_description_mini_keyboard_E_caron;
        Integer iOgonek = KeyEventSender.putPairAndGetSecond(map, "\u011b", eCaron, R.string.ti_description_mini_keyboard_I_ogonek, "\u012f");
        Integer ijLigature = R.string.ti_description_mini_keyboard_I_J_ligature;
        Integer lStroke = KeyEventSender.putPairAndGetSecond(map, "\u0133", ijLigature, R.string.ti_description_mini_keyboard_L_stroke, "\u0142");
        Integer nAcute = R.string.ti_description_mini_keyboard_N_acute;
        map.put("\u0144", nAcute);
        map.put("\u0148", R.string.ti_description_mini_keyboard_N_caron);
        map.put("\u00ba", R.string.ti_description_mini_keyboard_masculine_ordinal_indicator);
        map.put("\u0159", R.string.ti_description_mini_keyboard_R_caron);
        map.put("\u015b", R.string.ti_description_mini_keyboard_S_acute);
        map.put("\u0161", R.string.ti_description_mini_keyboard_S_caron);
        map.put("\u0165", R.string.ti_description_mini_keyboard_T_caron);
        map.put("\u016f", R.string.ti_description_mini_keyboard_U_ring_above);
        map.put("\u00ff", R.string.ti_description_mini_keyboard_Y_diaeresis);
        map.put("\u0133", ijLigature);
        map.put("\u00fd", R.string.ti_description_mini_keyboard_Y_acute);
        map.put("\u017c", R.string.ti_description_mini_keyboard_Z_dot_above);

        // Capitals of the second group, each with the id its lower-case letter got above.
        map.put("\u0104", aOgonek);
        map.put("\u0106", cAcute);
        map.put("\u010c", cCaron);
        map.put("\u010e", dCaron);
        map.put("\u0118", eOgonek);
        map.put("\u0116", eDotAbove);
        map.put("\u011a", eCaron);
        map.put("\u012e", iOgonek);
        map.put("\u0132", ijLigature);
        map.put("\u0141", lStroke);
        map.put("\u0143", nAcute);
        map.put("\u0147", R.string.ti_description_mini_keyboard_N_caron);
        map.put("\u0158", R.string.ti_description_mini_keyboard_R_caron);
        map.put("\u015a", R.string.ti_description_mini_keyboard_S_acute);
        map.put("\u0160", R.string.ti_description_mini_keyboard_S_caron);
        map.put("\u0164", R.string.ti_description_mini_keyboard_T_caron);
        map.put("\u016e", R.string.ti_description_mini_keyboard_U_ring_above);
        map.put("\u0178", R.string.ti_description_mini_keyboard_Y_diaeresis);
        map.put("\u0132", ijLigature);
        map.put("\u00dd", R.string.ti_description_mini_keyboard_Y_acute);
        map.put("\u017b", R.string.ti_description_mini_keyboard_Z_dot_above);

        // W, Y and Z letters with no paired call: lower-case first, then the capitals with the
        // same ids.
        map.put("\u0175", R.string.ti_description_mini_keyboard_W_circumflex);
        map.put("\u0177", R.string.ti_description_mini_keyboard_Y_circumflex);
        map.put("\u017e", R.string.ti_description_mini_keyboard_Z_caron);
        map.put("\u017a", R.string.ti_description_mini_keyboard_Z_acute);
        map.put("\u0174", R.string.ti_description_mini_keyboard_W_circumflex);
        map.put("\u0176", R.string.ti_description_mini_keyboard_Y_circumflex);
        map.put("\u017d", R.string.ti_description_mini_keyboard_Z_caron);
        map.put("\u0179", R.string.ti_description_mini_keyboard_Z_acute);

        // Single assignment of the field, made after every lower-case and capital entry is in.
        accentCandidates = map;
        // Matches strings made up only of the capital letters mapped above
        accentPattern = Pattern.compile("^[\u00c0\u00c1\u00c2\u00c4\u00c6\u00c3\u00c5\u0100\u00c7\u00c8\u00c9\u00ca\u00cb\u0112\u00ce\u00cf\u00cd\u012a\u00cc\u00d1\u00d4\u00d6\u00d2\u00d3\u0152\u00d8\u014c\u00d5\u00db\u00dc\u00d9\u00da\u016a\u0104\u0106\u010c\u010e\u0118\u0116\u011a\u012e\u0132\u0141\u0143\u0147\u0158\u015a\u0160\u0164\u016e\u0178\u0132\u00dd\u017b\u0174\u0176\u017d\u0179]+$");
    }

    static {
        // The candidate descriptions read a symbol or an accented letter by character and speak its
        // name: the names of both tables above, as text of the running keyboard.
        IWnnIME ime = IWnnIME.instance;
        // Must follow the two candidate blocks, because static initializers run in textual order;
        // placed earlier, both candidate fields would still be null here. When IWnnIME.instance is
        // null at class load, the condition fails before the first pass and both name maps stay
        // empty, as no code in this class fills them later.
        for (int i = 0; ime != null && i < 2; i++) {
            // Pass 0 copies symbolCandidates into symbolNames and pass 1 copies accentCandidates
            // into accentNames, keeping each key and turning its id into text with ime.getString;
            // the "!" key, for example, gets the text of the exclamation mark resource. A value
            // that is not an Integer would throw ClassCastException here.
            for (java.util.Map.Entry<Object, Object> entry : ((i == 0) ? symbolCandidates : accentCandidates).entrySet()) {
                ((i == 0) ? symbolNames : accentNames).put(entry.getKey(), ime.getString((Integer) entry.getValue()));
            }
        }
    }
}
