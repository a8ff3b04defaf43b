/*
 * Builds two lookup tables once, when the class is initialized: CHAR_TO_EMOJI_CODE maps character
 * code points to emoji codes, and EMOJI_CODE_TO_RESOURCE_ID maps emoji codes to resource ids. For
 * a code point to reach a resource id through both tables, its emoji code from the first must also
 * be a key in the second; the keypad entries keep that link by reusing the same boxed Integer
 * locals in both tables. Most of the second table is filled by three nested chains of
 * KeyEventSender.putAndNext calls, in which each call's result feeds the call around it.
 */
package jp.co.cymera.wnnlab;

import util.IntKeyMap;
import util.KeyEventSender;

/**
 * It holds only static state and has no instance members; being abstract, it cannot be
 * instantiated directly, so the tables are read through the class.
 */
public abstract class KeyResourceTable {
    /**
     * It is set to 0 in the static block rather than at the declaration, so it is not a
     * compile-time constant: reads go through the field and are not inlined into callers.
     */
    public static final int DEFAULT_VALUE;

    /** Regional indicator letters and keypad characters (code points) to the emoji codes they stand for. */
    public static final IntKeyMap CHAR_TO_EMOJI_CODE;

    /** Emoji codes to resource ids. */
    public static final IntKeyMap EMOJI_CODE_TO_RESOURCE_ID;

    static {
        // The JVM runs this static block once, in source order, before other code can read these
        // fields, so every entry below is in place by the first lookup.
        DEFAULT_VALUE = 0;
        // Regional indicator letters and keypad characters to emoji codes
        final IntKeyMap intIntMap = new IntKeyMap();
        // The field is assigned before the puts, so it refers to the same map object that the
        // following lines fill; final only stops reassignment, and put can still be called on the
        // map afterwards.
        CHAR_TO_EMOJI_CODE = intIntMap;
        // This is the first of ten regional-indicator entries. Their emoji codes run from 1041637
        // to 1041646 in steps of one, but the keys are not in code point order, so each key must
        // stay paired with its own value.
        intIntMap.put(127471, 1041637);
        // Each key here is above 65535, the largest value a Java char can hold, so lookups need
        // the full int code point, not a char.
        intIntMap.put(127482, 1041638);
        intIntMap.put(127467, 1041639);
        intIntMap.put(127465, 1041640);
        intIntMap.put(127470, 1041641);
        intIntMap.put(127468, 1041642);
        intIntMap.put(127466, 1041643);
        intIntMap.put(127479, 1041644);
        intIntMap.put(127464, 1041645);
        // This is the last regional-indicator entry; the ten keys are all distinct, so none of
        // them overwrites another.
        intIntMap.put(127472, 1041646);
        // keyHash and emojiHash are boxed Integer locals rather than literals because emojiHash is
        // reused below as the key that links this entry to its resource id in the second table;
        // changing it here changes both tables at once.
        Integer keyHash = 35;
        // 1042476 lies between 1042475 and 1042477, which are both keys placed by the third chain
        // below, so a neighbouring code in this range does not imply a keypad entry.
        Integer emojiHash = 1042476;
        intIntMap.put(keyHash, emojiHash);
        // The digit entries follow the same pattern: each emojiN local is put here as a value and
        // again below as a key in EMOJI_CODE_TO_RESOURCE_ID. key1 to key9 get consecutive codes
        // 1042478 to 1042486.
        Integer key1 = 49;
        Integer emoji1 = 1042478;
        intIntMap.put(key1, emoji1);
        Integer key2 = 50;
        Integer emoji2 = 1042479;
        intIntMap.put(key2, emoji2);
        Integer key3 = 51;
        Integer emoji3 = 1042480;
        intIntMap.put(key3, emoji3);
        Integer key4 = 52;
        Integer emoji4 = 1042481;
        intIntMap.put(key4, emoji4);
        Integer key5 = 53;
        Integer emoji5 = 1042482;
        intIntMap.put(key5, emoji5);
        Integer key6 = 54;
        Integer emoji6 = 1042483;
        intIntMap.put(key6, emoji6);
        Integer key7 = 55;
        Integer emoji7 = 1042484;
        intIntMap.put(key7, emoji7);
        Integer key8 = 56;
        Integer emoji8 = 1042485;
        intIntMap.put(key8, emoji8);
        Integer key9 = 57;
        Integer emoji9 = 1042486;
        intIntMap.put(key9, emoji9);
        // key0 holds the smallest key, 48, yet it is inserted last and gets the largest code,
        // 1042487. The code for 0 therefore cannot be found as 1042478 plus the key offset: 48
        // would give 1042477, which is a different entry in the third chain.
        Integer key0 = 48;
        Integer emoji0 = 1042487;
        // This is the twenty-first entry of this table: ten regional letters, one keyHash entry
        // and ten digits.
        intIntMap.put(key0, emoji0);
        // Emoji codes to resource ids
        final IntKeyMap intIntMap1 = new IntKeyMap();
        // Assigned before filling, like CHAR_TO_EMOJI_CODE. Every later put and putAndNext in this
        // block targets this one map, which is passed as the second argument. Its values range
        // from 2131230879 up to 2131231130.
        EMOJI_CODE_TO_RESOURCE_ID = intIntMap1;
        // Java evaluates the arguments before making a call, so the innermost call,
        // putAndNext(2131230879, intIntMap1, 1040384, 1040385), runs first. Each call's result
        // then becomes the third argument of the call around it, and its fourth argument is the
        // next code in the closing lists, read left to right. The call with 2131230880 therefore
        // gets the inner result and 1040386, and the outermost call, with 2131231005, gets
        // 1042390; its result is kept in nextCode. Ids and codes are paired by nesting depth, not
        // by value.
        Integer nextCode = KeyEventSender.putAndNext(2131231005, intIntMap1,
                KeyEventSender.putAndNext(2131231004, intIntMap1,
                KeyEventSender.putAndNext(2131231003, intIntMap1,
                KeyEventSender.putAndNext(2131231002, intIntMap1,
                KeyEventSender.putAndNext(2131231001, intIntMap1,
                KeyEventSender.putAndNext(2131231000, intIntMap1,
                KeyEventSender.putAndNext(2131230999, intIntMap1,
                KeyEventSender.putAndNext(2131230998, intIntMap1,
                KeyEventSender.putAndNext(2131230997, intIntMap1,
                KeyEventSender.putAndNext(2131230996, intIntMap1,
                KeyEventSender.putAndNext(2131230995, intIntMap1,
                KeyEventSender.putAndNext(2131230994, intIntMap1,
                KeyEventSender.putAndNext(2131230993, intIntMap1,
                KeyEventSender.putAndNext(2131230992, intIntMap1,
                KeyEventSender.putAndNext(2131230991, intIntMap1,
                KeyEventSender.putAndNext(2131230990, intIntMap1,
                KeyEventSender.putAndNext(2131230989, intIntMap1,
                KeyEventSender.putAndNext(2131230988, intIntMap1,
                KeyEventSender.putAndNext(2131230987, intIntMap1,
                KeyEventSender.putAndNext(2131230986, intIntMap1,
                KeyEventSender.putAndNext(2131230985, intIntMap1,
                KeyEventSender.putAndNext(2131230984, intIntMap1,
                KeyEventSender.putAndNext(2131230983, intIntMap1,
                KeyEventSender.putAndNext(2131230982, intIntMap1,
                KeyEventSender.putAndNext(2131230981, intIntMap1,
                KeyEventSender.putAndNext(2131230980, intIntMap1,
                KeyEventSender.putAndNext(2131230979, intIntMap1,
                KeyEventSender.putAndNext(2131230978, intIntMap1,
                KeyEventSender.putAndNext(2131230977, intIntMap1,
                KeyEventSender.putAndNext(2131230976, intIntMap1,
                KeyEventSender.putAndNext(2131230975, intIntMap1,
                KeyEventSender.putAndNext(2131230974, intIntMap1,
                KeyEventSender.putAndNext(2131230973, intIntMap1,
                KeyEventSender.putAndNext(2131230972, intIntMap1,
                KeyEventSender.putAndNext(2131230971, intIntMap1,
                KeyEventSender.putAndNext(2131230969, intIntMap1,
                KeyEventSender.putAndNext(2131230968, intIntMap1,
                KeyEventSender.putAndNext(2131230967, intIntMap1,
                KeyEventSender.putAndNext(2131230966, intIntMap1,
                KeyEventSender.putAndNext(2131230970, intIntMap1,
                KeyEventSender.putAndNext(2131230965, intIntMap1,
                KeyEventSender.putAndNext(2131230964, intIntMap1,
                KeyEventSender.putAndNext(2131230963, intIntMap1,
                KeyEventSender.putAndNext(2131230962, intIntMap1,
                KeyEventSender.putAndNext(2131230961, intIntMap1,
                KeyEventSender.putAndNext(2131230960, intIntMap1,
                KeyEventSender.putAndNext(2131230959, intIntMap1,
                KeyEventSender.putAndNext(2131230958, intIntMap1,
                KeyEventSender.putAndNext(2131230957, intIntMap1,
                KeyEventSender.putAndNext(2131230956, intIntMap1,
                KeyEventSender.putAndNext(2131230955, intIntMap1,
                KeyEventSender.putAndNext(2131230954, intIntMap1,
                KeyEventSender.putAndNext(2131230953, intIntMap1,
                KeyEventSender.putAndNext(2131230952, intIntMap1,
                KeyEventSender.putAndNext(2131230951, intIntMap1,
                KeyEventSender.putAndNext(2131230950, intIntMap1,
                KeyEventSender.putAndNext(2131230949, intIntMap1,
                KeyEventSender.putAndNext(2131230948, intIntMap1,
                KeyEventSender.putAndNext(2131230947, intIntMap1,
                KeyEventSender.putAndNext(2131230946, intIntMap1,
                KeyEventSender.putAndNext(2131230945, intIntMap1,
                KeyEventSender.putAndNext(2131230944, intIntMap1,
                KeyEventSender.putAndNext(2131230943, intIntMap1,
                KeyEventSender.putAndNext(2131230942, intIntMap1,
                KeyEventSender.putAndNext(2131230941, intIntMap1,
                KeyEventSender.putAndNext(2131230940, intIntMap1,
                KeyEventSender.putAndNext(2131230939, intIntMap1,
                KeyEventSender.putAndNext(2131230938, intIntMap1,
                KeyEventSender.putAndNext(2131230937, intIntMap1,
                KeyEventSender.putAndNext(2131230936, intIntMap1,
                KeyEventSender.putAndNext(2131230935, intIntMap1,
                KeyEventSender.putAndNext(2131230934, intIntMap1,
                KeyEventSender.putAndNext(2131230933, intIntMap1,
                KeyEventSender.putAndNext(2131230932, intIntMap1,
                KeyEventSender.putAndNext(2131230931, intIntMap1,
                KeyEventSender.putAndNext(2131230930, intIntMap1,
                KeyEventSender.putAndNext(2131230929, intIntMap1,
                KeyEventSender.putAndNext(2131230928, intIntMap1,
                KeyEventSender.putAndNext(2131230927, intIntMap1,
                KeyEventSender.putAndNext(2131230926, intIntMap1,
                KeyEventSender.putAndNext(2131230925, intIntMap1,
                KeyEventSender.putAndNext(2131230924, intIntMap1,
                KeyEventSender.putAndNext(2131230923, intIntMap1,
                KeyEventSender.putAndNext(2131230922, intIntMap1,
                KeyEventSender.putAndNext(2131230921, intIntMap1,
                KeyEventSender.putAndNext(2131230920, intIntMap1,
                KeyEventSender.putAndNext(2131230919, intIntMap1,
                KeyEventSender.putAndNext(2131230918, intIntMap1,
                KeyEventSender.putAndNext(2131230917, intIntMap1,
                KeyEventSender.putAndNext(2131230916, intIntMap1,
                KeyEventSender.putAndNext(2131230915, intIntMap1,
                KeyEventSender.putAndNext(2131230914, intIntMap1,
                KeyEventSender.putAndNext(2131230913, intIntMap1,
                KeyEventSender.putAndNext(2131230912, intIntMap1,
                KeyEventSender.putAndNext(2131230911, intIntMap1,
                KeyEventSender.putAndNext(2131230910, intIntMap1,
                KeyEventSender.putAndNext(2131230909, intIntMap1,
                KeyEventSender.putAndNext(2131230908, intIntMap1,
                KeyEventSender.putAndNext(2131230907, intIntMap1,
                KeyEventSender.putAndNext(2131230906, intIntMap1,
                KeyEventSender.putAndNext(2131230905, intIntMap1,
                KeyEventSender.putAndNext(2131230904, intIntMap1,
                KeyEventSender.putAndNext(2131230903, intIntMap1,
                KeyEventSender.putAndNext(2131230902, intIntMap1,
                KeyEventSender.putAndNext(2131230901, intIntMap1,
                KeyEventSender.putAndNext(2131230900, intIntMap1,
                KeyEventSender.putAndNext(2131230899, intIntMap1,
                KeyEventSender.putAndNext(2131230898, intIntMap1,
                KeyEventSender.putAndNext(2131230897, intIntMap1,
                KeyEventSender.putAndNext(2131230896, intIntMap1,
                KeyEventSender.putAndNext(2131230895, intIntMap1,
                KeyEventSender.putAndNext(2131230894, intIntMap1,
                KeyEventSender.putAndNext(2131230893, intIntMap1,
                KeyEventSender.putAndNext(2131230892, intIntMap1,
                KeyEventSender.putAndNext(2131230891, intIntMap1,
                KeyEventSender.putAndNext(2131230890, intIntMap1,
                KeyEventSender.putAndNext(2131230889, intIntMap1,
                KeyEventSender.putAndNext(2131230888, intIntMap1,
                KeyEventSender.putAndNext(2131230887, intIntMap1,
                KeyEventSender.putAndNext(2131230886, intIntMap1,
                KeyEventSender.putAndNext(2131230885, intIntMap1,
                KeyEventSender.putAndNext(2131230884, intIntMap1,
                KeyEventSender.putAndNext(2131230883, intIntMap1,
                KeyEventSender.putAndNext(2131230882, intIntMap1,
                KeyEventSender.putAndNext(2131230881, intIntMap1,
                KeyEventSender.putAndNext(2131230880, intIntMap1, KeyEventSender.putAndNext(2131230879, intIntMap1, 1040384, 1040385), 1040386), 1040387), 1040388),
                1040389), 1040390), 1040391), 1040392), 1040401), 1040402), 1040403), 1040404), 1040405), 1040408),
                1040409), 1040410), 1040411), 1040413), 1040426), 1040427), 1040428), 1040429), 1040430), 1040431),
                1040432), 1040433), 1040434), 1040435), 1040436), 1040437), 1040438), 1040440), 1040444), 1040445),
                1040446), 1040447), 1040448), 1040463), 1040464), 1040465), 1040784), 1040785), 1040789), 1040794),
                1040823), 1040824), 1040825), 1040826), 1040828), 1040829), 1040830), 1040831), 1041184), 1041187),
                1041188), 1041190), 1041191), 1041193), 1041195), 1041200), 1041201), 1041202), 1041203), 1041209),
                1041210), 1041212), 1041213), 1041214), 1041215), 1041216), 1041217), 1041219), 1041220), 1041223),
                1041584), 1041586), 1041587), 1041588), 1041589), 1041590), 1041591), 1041593), 1041594), 1041603),
                1041609), 1041613), 1041622), 1041614), 1041615), 1041616), 1041617), 1041628), 1041629), 1041634),
                1041647), 1041648), 1041649), 1041650), 1041651), 1041670), 1041679), 1041680), 1041681), 1041682),
                1041698), 1041699), 1041701), 1041702), 1041703), 1041704), 1041705), 1041707), 1041718), 1041719),
                1041720), 1041721), 1041722), 1041726), 1041734), 1041747), 1042384), 1042385), 1042386), 1042387),
                1042388), 1042389), 1042390);
        // The second chain continues the first: its innermost call, with 2131231006, takes
        // nextCode as its third argument and 1042391 as its fourth, so the two chains act as one
        // sequence split in two. Its 34 calls cover ids 2131231006 to 2131231039. The outermost
        // call, with 2131231039, gets 1042469, and the plain put then uses that call's result as
        // the key and 2131231040 as the value, instead of passing it to another putAndNext.
        intIntMap1.put(KeyEventSender.putAndNext(2131231039, intIntMap1,
                KeyEventSender.putAndNext(2131231038, intIntMap1,
                KeyEventSender.putAndNext(2131231037, intIntMap1,
                KeyEventSender.putAndNext(2131231036, intIntMap1,
                KeyEventSender.putAndNext(2131231035, intIntMap1,
                KeyEventSender.putAndNext(2131231034, intIntMap1,
                KeyEventSender.putAndNext(2131231033, intIntMap1,
                KeyEventSender.putAndNext(2131231032, intIntMap1,
                KeyEventSender.putAndNext(2131231031, intIntMap1,
                KeyEventSender.putAndNext(2131231030, intIntMap1,
                KeyEventSender.putAndNext(2131231029, intIntMap1,
                KeyEventSender.putAndNext(2131231028, intIntMap1,
                KeyEventSender.putAndNext(2131231027, intIntMap1,
                KeyEventSender.putAndNext(2131231026, intIntMap1,
                KeyEventSender.putAndNext(2131231025, intIntMap1,
                KeyEventSender.putAndNext(2131231024, intIntMap1,
                KeyEventSender.putAndNext(2131231023, intIntMap1,
                KeyEventSender.putAndNext(2131231022, intIntMap1,
                KeyEventSender.putAndNext(2131231021, intIntMap1,
                KeyEventSender.putAndNext(2131231020, intIntMap1,
                KeyEventSender.putAndNext(2131231019, intIntMap1,
                KeyEventSender.putAndNext(2131231018, intIntMap1,
                KeyEventSender.putAndNext(2131231017, intIntMap1,
                KeyEventSender.putAndNext(2131231016, intIntMap1,
                KeyEventSender.putAndNext(2131231015, intIntMap1,
                KeyEventSender.putAndNext(2131231014, intIntMap1,
                KeyEventSender.putAndNext(2131231013, intIntMap1,
                KeyEventSender.putAndNext(2131231012, intIntMap1,
                KeyEventSender.putAndNext(2131231011, intIntMap1,
                KeyEventSender.putAndNext(2131231010, intIntMap1,
                KeyEventSender.putAndNext(2131231009, intIntMap1,
                KeyEventSender.putAndNext(2131231008, intIntMap1,
                KeyEventSender.putAndNext(2131231007, intIntMap1, KeyEventSender.putAndNext(2131231006, intIntMap1, nextCode, 1042391), 1042392), 1042393), 1042399),
                1042401), 1042402), 1042404), 1042405), 1042406), 1042408), 1042409), 1042410), 1042411), 1042421),
                1042422), 1042423), 1042426), 1042428), 1042432), 1042433), 1042435), 1042436), 1042437), 1042438),
                1042439), 1042440), 1042442), 1042451), 1042452), 1042460), 1042461), 1042467), 1042468), 1042469),
                2131231040);
        // The keypad codes are added one by one with plain put, using the same boxed locals as the
        // first table, so each emoji code reached from those keys there is a key here. emojiHash
        // gets 2131231042, which leaves 2131231041 and 2131231043 to the third chain.
        intIntMap1.put(emojiHash, 2131231042);
        // The ten digit codes get ids 2131231044 to 2131231053 in key1-to-key0 order, so 0 again
        // comes last.
        intIntMap1.put(emoji1, 2131231044);
        intIntMap1.put(emoji2, 2131231045);
        intIntMap1.put(emoji3, 2131231046);
        intIntMap1.put(emoji4, 2131231047);
        intIntMap1.put(emoji5, 2131231048);
        intIntMap1.put(emoji6, 2131231049);
        intIntMap1.put(emoji7, 2131231050);
        intIntMap1.put(emoji8, 2131231051);
        intIntMap1.put(emoji9, 2131231052);
        // These plain puts run after the second chain and before the third. Statements run in
        // source order, so for any key put twice, the order of these blocks decides which put
        // comes last.
        intIntMap1.put(emoji0, 2131231053);
        // The third chain follows the same pattern: the innermost call, with 2131231054, takes
        // 1042784 and 1042785; the outermost call, with 2131231041, takes 1042477; and its result
        // is put with 2131231043 as the value. Neither the ids nor the codes are in order
        // (2131231097 sits between 2131231105 and 2131231103, and 1043244 comes before 1043233),
        // so each id pairs with the code at its own depth. Adding or removing a call means adding
        // or removing a code at the same depth in the closing list.
        intIntMap1.put(KeyEventSender.putAndNext(2131231041, intIntMap1,
                KeyEventSender.putAndNext(2131231130, intIntMap1,
                KeyEventSender.putAndNext(2131231129, intIntMap1,
                KeyEventSender.putAndNext(2131231128, intIntMap1,
                KeyEventSender.putAndNext(2131231127, intIntMap1,
                KeyEventSender.putAndNext(2131231126, intIntMap1,
                KeyEventSender.putAndNext(2131231125, intIntMap1,
                KeyEventSender.putAndNext(2131231124, intIntMap1,
                KeyEventSender.putAndNext(2131231123, intIntMap1,
                KeyEventSender.putAndNext(2131231121, intIntMap1,
                KeyEventSender.putAndNext(2131231122, intIntMap1,
                KeyEventSender.putAndNext(2131231120, intIntMap1,
                KeyEventSender.putAndNext(2131231116, intIntMap1,
                KeyEventSender.putAndNext(2131231119, intIntMap1,
                KeyEventSender.putAndNext(2131231117, intIntMap1,
                KeyEventSender.putAndNext(2131231118, intIntMap1,
                KeyEventSender.putAndNext(2131231115, intIntMap1,
                KeyEventSender.putAndNext(2131231114, intIntMap1,
                KeyEventSender.putAndNext(2131231113, intIntMap1,
                KeyEventSender.putAndNext(2131231112, intIntMap1,
                KeyEventSender.putAndNext(2131231111, intIntMap1,
                KeyEventSender.putAndNext(2131231110, intIntMap1,
                KeyEventSender.putAndNext(2131231109, intIntMap1,
                KeyEventSender.putAndNext(2131231108, intIntMap1,
                KeyEventSender.putAndNext(2131231107, intIntMap1,
                KeyEventSender.putAndNext(2131231106, intIntMap1,
                KeyEventSender.putAndNext(2131231105, intIntMap1,
                KeyEventSender.putAndNext(2131231097, intIntMap1,
                KeyEventSender.putAndNext(2131231103, intIntMap1,
                KeyEventSender.putAndNext(2131231102, intIntMap1,
                KeyEventSender.putAndNext(2131231101, intIntMap1,
                KeyEventSender.putAndNext(2131231100, intIntMap1,
                KeyEventSender.putAndNext(2131231104, intIntMap1,
                KeyEventSender.putAndNext(2131231096, intIntMap1,
                KeyEventSender.putAndNext(2131231099, intIntMap1,
                KeyEventSender.putAndNext(2131231095, intIntMap1,
                KeyEventSender.putAndNext(2131231094, intIntMap1,
                KeyEventSender.putAndNext(2131231093, intIntMap1,
                KeyEventSender.putAndNext(2131231090, intIntMap1,
                KeyEventSender.putAndNext(2131231098, intIntMap1,
                KeyEventSender.putAndNext(2131231092, intIntMap1,
                KeyEventSender.putAndNext(2131231091, intIntMap1,
                KeyEventSender.putAndNext(2131231089, intIntMap1,
                KeyEventSender.putAndNext(2131231088, intIntMap1,
                KeyEventSender.putAndNext(2131231087, intIntMap1,
                KeyEventSender.putAndNext(2131231086, intIntMap1,
                KeyEventSender.putAndNext(2131231085, intIntMap1,
                KeyEventSender.putAndNext(2131231084, intIntMap1,
                KeyEventSender.putAndNext(2131231083, intIntMap1,
                KeyEventSender.putAndNext(2131231082, intIntMap1,
                KeyEventSender.putAndNext(2131231081, intIntMap1,
                KeyEventSender.putAndNext(2131231080, intIntMap1,
                KeyEventSender.putAndNext(2131231079, intIntMap1,
                KeyEventSender.putAndNext(2131231078, intIntMap1,
                KeyEventSender.putAndNext(2131231077, intIntMap1,
                KeyEventSender.putAndNext(2131231076, intIntMap1,
                KeyEventSender.putAndNext(2131231075, intIntMap1,
                KeyEventSender.putAndNext(2131231074, intIntMap1,
                KeyEventSender.putAndNext(2131231073, intIntMap1,
                KeyEventSender.putAndNext(2131231072, intIntMap1,
                KeyEventSender.putAndNext(2131231071, intIntMap1,
                KeyEventSender.putAndNext(2131231070, intIntMap1,
                KeyEventSender.putAndNext(2131231069, intIntMap1,
                KeyEventSender.putAndNext(2131231068, intIntMap1,
                KeyEventSender.putAndNext(2131231067, intIntMap1,
                KeyEventSender.putAndNext(2131231066, intIntMap1,
                KeyEventSender.putAndNext(2131231065, intIntMap1,
                KeyEventSender.putAndNext(2131231064, intIntMap1,
                KeyEventSender.putAndNext(2131231063, intIntMap1,
                KeyEventSender.putAndNext(2131231062, intIntMap1,
                KeyEventSender.putAndNext(2131231061, intIntMap1,
                KeyEventSender.putAndNext(2131231060, intIntMap1,
                KeyEventSender.putAndNext(2131231059, intIntMap1,
                KeyEventSender.putAndNext(2131231058, intIntMap1,
                KeyEventSender.putAndNext(2131231057, intIntMap1,
                KeyEventSender.putAndNext(2131231056, intIntMap1,
                KeyEventSender.putAndNext(2131231055, intIntMap1, KeyEventSender.putAndNext(2131231054, intIntMap1, 1042784, 1042785), 1042786), 1042787), 1042788),
                1042816), 1042817), 1042818), 1042819), 1042820), 1042821), 1042822), 1043184), 1043185), 1043186),
                1043187), 1043188), 1043189), 1043190), 1043191), 1043204), 1043205), 1043206), 1043207), 1043208),
                1043212), 1043213), 1043214), 1043215), 1043226), 1043227), 1043228), 1043229), 1043230), 1043231),
                1043232), 1043234), 1043235), 1043244), 1043233), 1043239), 1043240), 1043241), 1043245), 1043242),
                1043254), 1043246), 1043247), 1043248), 1043249), 1043243), 1043285), 1043286), 1043287), 1043288),
                1043289), 1043290), 1043291), 1043292), 1043293), 1043296), 1043329), 1043332), 1043331), 1043333),
                1043330), 1043347), 1043349), 1043348), 1043350), 1043351), 1043984), 1043985), 1043986), 1043987),
                1043988), 1043989), 1042475), 1042477), 2131231043);
    }
}
