/*
 * Fills a scrolling grid with the symbols of one category, works out how many columns each symbol
 * needs, and commits the one tapped. updateCandidates asks the symbol engine for strings by mode
 * (history, symbol and emoji tables, deco-emoji, additional symbols, images under Downloads),
 * wraps each as a WnnWord with attribute bits, then rebuilds the spans and notifies the adapter,
 * which calls back into the ViewHolderAdapter methods here. A long press builds ZWJ and skin-tone
 * variant cells and shows them in a dialog, and onCommitCandidateView commits a chosen variant's
 * text. Keyboard focus is state shared by moveFocus, the attach and recycle callbacks and
 * focusHandler. setUp, then a layoutView and initViews, must come first.
 */
package jp.co.cymera.wnnlab.candidate;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import annotation.ImeMethodTag;
import emoji.DecoEmojiInfo;
import emojitype.EmojiTypes;
import command.ImeCommand;
import ime.IWnnImeVariant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;
import jp.co.cymera.wnnlab.KeyboardSkinData;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiList;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiUtil;
import jp.co.cymera.wnnlab.iwnn.IWnnSymbolEngine;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import jp.co.cymera.wnnlab.jajp.IWnnImeJaJp;

/**
 * One page of the symbol palette: the symbols, kaomoji, emoji or images of one category (category
 * 0 the history) in a grid. A tap commits a symbol; a long press opens its variants or the word.
 */
public class SymbolCandidatesList extends CandidatesList implements ViewHolderAdapter {

    /**
     * Index 0 holds 0 and is never appended: every variant builder appends a modifier only when
     * its skin tone index is above 0, and shows the unmodified base in that cell instead, so
     * indices 1 to 5 stand for the five Unicode skin tone modifiers U+1F3FB to U+1F3FF and each
     * dialog row has six cells.
     */
    public static final int[] skinToneModifiers = {
            0x0,
            0x1F3FB,  // Type 1-2
            0x1F3FC,  // Type 3
            0x1F3FD,  // Type 4
            0x1F3FE,  // Type 5
            0x1F3FF   // Type 6
    };

    /**
     * Indexed by the row number 0 to 2 in showFamilyCandidates from API 30 on and in the portrait
     * layout of variation type 13, where rows 0, 1 and 2 (and again 3, 4 and 5) take entries 0, 1
     * and 2.
     */
    public static final String[] personEmojis = {
            "\uD83E\uDDD1",  // person
            "\uD83D\uDC69",  // woman
            "\uD83D\uDC68"   // man
    };

    /**
     * Each entry appears twice so that the landscape layout of type 13 can index it with idx / 6
     * (0 to 5): rows 0 and 1 share entry one, rows 2 and 3 entry two, rows 4 and 5 entry three,
     * and odd rows differ only by the suffix they add.
     */
    public static final String[] personEmojiVariants = {
            "\uD83E\uDDD1", "\uD83E\uDDD1",  // person
            "\uD83D\uDC69", "\uD83D\uDC69",  // woman
            "\uD83D\uDC68", "\uD83D\uDC68"   // man
    };

    /**
     * Entry 0 is empty, so row 0 of the type 12 portrait dialog and of category 8 gender dialogs
     * gets no ZWJ and no sign (the type 12 code checks the length, the gender code appends the
     * empty string), while rows 1 and 2 join the sign with a ZWJ.
     */
    public static final String[] genderSymbols = { "", "\u2640\uFE0F", "\u2642\uFE0F" };

    /**
     * The doubled form of genderSymbols for the type 12 landscape dialog, indexed by idx / 6 from
     * 0 to 5 so that each sign covers two neighbouring rows, the odd one of which gets the extra
     * ZWJ suffix.
     */
    public static final String[] genderSymbolsAlt = { "", "", "\u2640\uFE0F", "\u2640\uFE0F", "\u2642\uFE0F", "\u2642\uFE0F" };

    /**
     * The same three entries as genderSymbols with the two signs swapped; showPersonCandidates
     * uses it for category 4 from API 29 on, so entry 1 there carries U+2642 where category 9
     * carries U+2640.
     */
    public static final String[] genderSymbolsReversed = { "", "\u2642\uFE0F", "\u2640\uFE0F" };

    /**
     * The sample symbol setupGridLayout measures to size columns for the symbol list (symbolType
     * 1); sampleWordB plays the same part for the emoji list (symbolType 3).
     */
    public static final WnnWord sampleWordA = new WnnWord("\u2167", "\u2167");
    public static final WnnWord sampleWordB = new WnnWord("\uD83D\uDE00", "\uD83D\uDE00");

    /**
     * Used by showFamilyCandidates below API 29, where its 12 cells give row indices 0 and 1 only,
     * so two entries are enough; API 29 uses personPairManFirst in the same way.
     */
    public static final String[] personPairWomanFirst = {
            "\uD83D\uDC69",
            "\uD83D\uDC68"
    };

    public static final String[] personPairManFirst = {
            "\uD83D\uDC68",
            "\uD83D\uDC69"
    };

    /**
     * Indexed 0 to 1 by the gender row for category 5 in showGenderCandidates and by the entry for
     * the fallback branch of showPersonCandidates, both of which build two entries or rows in
     * those cases.
     */
    public static final String[] maleFemaleSymbols = {
            "\u2642\uFE0F",
            "\u2640\uFE0F"
    };

    /**
     * Indexed 0 to 1 for categories other than 5 and 8 in showGenderCandidates and for category 6
     * in showPersonCandidates; both are reached before API 29, where two rows or entries are
     * built.
     */
    public static final String[] femaleMaleSymbols = {
            "\u2640\uFE0F",
            "\u2642\uFE0F"
    };

    /**
     * Copied from the engine's listType at each updateCandidates; getCandidateDivisionNum and the
     * attribute bits given to each word read it, so both follow the list loaded last.
     */
    public int listType;
    /**
     * The engine's symbol strings for the current page, read by index in the updateCandidates loop
     * to make one WnnWord each.
     */
    public String[] currentSymbols;
    /**
     * When set, commitWord and prepareCandidate look the reading up in IWnnImeBase.annotationMap
     * to attach a hint.
     */
    public boolean useReadingHints;
    public int selectedPosition;
    /**
     * Category 0 is the history: updateCandidates reads history there, gives its words attribute
     * 17 or 19 instead of 16, onHidden drops a long-pressed word from it, and the empty view shows
     * the no-history layout.
     */
    public int categoryIndex;
    /**
     * A shallow clone of the engine's deco-emoji entries, read by the same index as the symbol, so
     * entry i describes symbol i.
     */
    public ArrayList cachedEntries;
    /**
     * A shallow clone of the engine's value-to-DecoEmojiInfo map, read by symbol value when
     * listType is 2; it is filled only while loading category 0.
     */
    public HashMap cachedEmojiMap;
    /**
     * Columns for symbol, kaomoji, additional symbol and image lists (halved for some of them in
     * getCandidateDivisionNum).
     */
    public int symbolDivision;
    /**
     * Columns for emoji and deco-emoji lists; setPreferences replaces it with the easy-input
     * count.
     */
    public int emojiDivision;

    /** The list shown: 1 symbols, 2 kaomoji, 3 emoji, 6 deco-emoji, 7 additional symbols, 8 images. */
    public int symbolType;

    /** The columns of the grid. */
    public int divisionNum;

    /** The columns of the grid when no list rule applies, or when {@link #isFixedDivision} is set. */
    public int defaultDivisionNum = 1;

    /** Whether the grid keeps {@link #defaultDivisionNum} columns whatever the list. */
    public boolean isFixedDivision;

    /** The span (columns) of each grid item, handed to the grid through {@link #spanSizeLookup}. */
    public final ArrayList<Integer> gridItems = new ArrayList<>();

    /** The span sizes of the grid, or null before the grid is set up. */
    public CandidateSpanSizeLookup spanSizeLookup;

    /** Whether the grid runs right to left. */
    public boolean isRtl;

    /** The page's view (the grid), inflated from candidates_list_layout_symbol, or null. */
    public ViewGroup layoutView;

    /** The least height of the grid in pixels. */
    public int minimumHeight;

    /** The colour of the symbols and of the empty-state text (0: the layout's own). */
    public int textColor;

    /** The widest a symbol's text may be before its size shrinks, in pixels (0: no limit). */
    public int textMaxWidth;

    /** The typeface of the symbols, or null for the item layout's own. */
    public Typeface candidateTypeface;

    /** The symbols moved over by a page step of the hardware keys (998 / -998). */
    public int pageCandidateCount;

    /** The symbol views bound, by position. */
    public HashMap<Integer, TextView> candidateViewMap = new HashMap<>();

    /** The symbol chosen last, or null. */
    public WnnWord selectedCandidate;

    /** The view of {@link #selectedCandidate}, or null. */
    public TextView selectedCandidateView;

    /** The symbol long-pressed last, or null. */
    public WnnWord longPressedWord;

    /** The word view at the top of the long-press dialog, or null before a dialog opened. */
    public TextView longPressWordView;

    /** The long-press dialog open, or null. */
    public Dialog longPressDialog;

    /** The position with the keyboard focus, or -1. */
    public int focusedPosition = -1;

    /** The position that gets the keyboard focus once its view is attached, or -1. */
    public int pendingFocusPosition = -1;

    /** Whether the focus goes to its view through {@link #focusHandler} rather than at once. */
    public boolean deferFocus;

    /** The view the focus is given to by {@link #updateFocusedView}, or null. */
    public TextView focusedView;

    /** Message 0 gives the focus to the view of {@link #focusedPosition}. */
    public final Handler focusHandler = new Handler(Looper.getMainLooper()) {
        // Looks the view up when the message is handled rather than when it is sent, so the focus
        // lands on whatever view is bound at focusedPosition by then; if none is,
        // updateFocusedView only clears the highlight. focusedView is reset afterwards because it
        // serves only to pass the view to updateFocusedView.
        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                focusedView = getCandidateView(focusedPosition);
                updateFocusedView();
                focusedView = null;
            }
        }
    };

    /**
     * Sets up the grid once the base class has: works out the column count, fits it to the view
     * width, then installs the layout manager, span lookup and adapter in that order. It stops
     * early, leaving the grid without a layout manager or adapter, when there are no resources,
     * fewer than one column, or the view is narrower than one pixel per column.
     */
    @Override
    public final void setupGridLayout() {
        super.setupGridLayout();
        Resources resources = ime.getResources();
        // setVerticalScrollbarThumbDrawable exists from API 29 on, so the easy-input scrollbar
        // thumb is only set there.
        if (isEasyInput && 29 <= Build.VERSION.SDK_INT) {
            recyclerView.setVerticalScrollbarThumbDrawable(resources.getDrawable(R.drawable.scrollbar_handle_vertical));
        }
        divisionNum = getCandidateDivisionNum();
        if (null == resources || 1 > divisionNum || viewWidth < divisionNum) {
            return;
        }
        // Only emoji and symbol lists whose columns are not fixed are fitted. Example: portrait,
        // display 1080, viewWidth 1000, 8 columns: divisionWidth is 135; a sample of 60 px plus 10
        // px padding gives 70, so maximumWidth is 135; 135 x 8 = 1080 exceeds 1000, so the loop
        // drops to 7, where 945 fits. maximumWidth is not recomputed inside the loop.
        if (!isFixedDivision && (3 == symbolType || 1 == symbolType)) {
            boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation;
            // In portrait the cell width is taken from the whole display, in landscape from the
            // view itself.
            int maxWidth = isPortrait ? ime.getDisplaySize().x : viewWidth;
            WnnWord word = (3 == symbolType) ? sampleWordB : sampleWordA;
            int divisionWidth = maxWidth / divisionNum;
            int strWidth = measureWordWidth(word);
            int lrPadding = resources.getDimensionPixelSize(R.dimen.cand_additional_padding);
            lrPadding = (0 < lrPadding) ? lrPadding : 0;
            int maximumWidth = Math.max(divisionWidth, strWidth + lrPadding);
            while ((maximumWidth * divisionNum) > viewWidth) {
                divisionNum--;
            }
        }
        // A single span while there are no candidates, so the lone empty-state item fills the row;
        // notifyCandidatesChanged applies the same rule later.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ime, candidates.isEmpty() ? 1 : divisionNum);
        // The lookup has to exist before updateGridItems, which does nothing while spanSizeLookup
        // is null.
        spanSizeLookup = new CandidateSpanSizeLookup();
        updateGridItems();
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        CandidateItemAdapter candidateItemAdapter = new CandidateItemAdapter();
        // The adapter hands creation, binding, view types and the item count back to this class
        // through ViewHolderAdapter.
        candidateItemAdapter.delegate = this;
        recyclerView.setAdapter(candidateItemAdapter);
        isRtl = ime.isRtlLayout(1);
        recyclerView.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Rebuilds every span from scratch. With no candidates it stores one span of 1, so
     * getItemCount gives 1 and position 0 becomes the empty-state view that getItemViewType marks
     * as type 2.
     */
    public final void updateGridItems() {
        if (spanSizeLookup != null) {
            buildGridItems(false);
            // items is the field itself, not a copy, so the lookup keeps seeing later changes to
            // gridItems.
            ArrayList items = gridItems;
            if (items.isEmpty()) {
                items.add(Integer.valueOf(1));
            }
            spanSizeLookup.spanSizes = items;
        }
    }

    /**
     * Handles a long press on a symbol and returns whether it was taken. Only for a symbol engine
     * and with no screen reader active: additional symbols go to the service, emoji with a
     * positive variation type get a variant dialog by type and API level, and every other symbol
     * gets a dialog with the word alone.
     */
    @Override
    public final boolean onCandidateLongClick(TextView textView) {
        if ((candidateEngine instanceof IWnnSymbolEngine) && !KeyboardAccessibilityUtils.isAccessibilityActive(ime)) {
            // The view id is the position onBindViewHolder stored, so it indexes candidates
            // directly; an id outside the list means the view is not one of ours and the press is
            // left unhandled.
            int index = textView.getId();
            if (0 > index || candidates.size() <= index) {
                return false;
            }
            WnnWord word = (WnnWord) candidates.get(index);
            this.longPressedWord = word;
            // Additional symbols are handed to the service with the category name and reading;
            // without mode 7 or a category name the press is reported unhandled and no dialog
            // opens.
            if (7 == symbolType) {
                IWnnSymbolEngine symbolEngine = (IWnnSymbolEngine) candidateEngine;
                if (symbolEngine.mode == 7 && word != null) {
                    String categoryName = symbolEngine.getCurrentCategoryName();
                    if (categoryName != null) {
                        return symbolEngine.wnnService.startLongPressActionAdditionalSymbol(categoryName, word.reading);
                    }
                }
                return false;
            }
            if (3 == symbolType) {
                int sdkVersion = Build.VERSION.SDK_INT;
                // Variants are offered from API 25, or on API 24 only when attribute bit 2 is
                // clear; otherwise the press falls through to the single-word dialog.
                if (sdkVersion >= 25 || ((word.attribute & 2) == 0 && sdkVersion > 23)) {
                    String reading = word.reading;
                    // A reading with a variation type of 0 or less skips the variant dialogs and
                    // reaches the single-word dialog below.
                    if (reading != null && !reading.isEmpty() && CandidatesList.getVariationType(reading) > 0) {
                        WnnWord wnnWord = this.longPressedWord;
                        View.OnClickListener clickListener = this.candidateClickListener;
                        // The press counts as handled even though no dialog opens.
                        if (ime == null || wnnWord == null) {
                            return true;
                        }
                        int emojiType = CandidatesList.getVariationType(wnnWord.reading);
                        int[] skinTones = SymbolCandidatesList.skinToneModifiers;
                        // From API 29 the types map as: 1 skin tones, 8 three gender rows, 2 and 3
                        // person rows, 4 and 9 gender signs, 12 and 13 built here, and others from
                        // the variant tables; below 29 the mapping in the block after this one
                        // applies.
                        if (29 <= sdkVersion) {
                            if (1 == emojiType) {
                                showSkinToneCandidates(textView, wnnWord);
                                return true;
                            } else if (8 == emojiType) {
                                showGenderCandidates(textView, wnnWord, emojiType);
                                return true;
                            } else if (2 == emojiType || 3 == emojiType) {
                                showFamilyCandidates(textView, wnnWord);
                                return true;
                            } else if (9 == emojiType || 4 == emojiType) {
                                showPersonCandidates(textView, wnnWord, emojiType);
                                return true;
                            } else if (12 == emojiType) {
                                // The same bit (1073741824) that makes onBindViewHolder try an
                                // image; it stays on the listed word, and onCommitCandidateView
                                // copies longPressedWord's attribute into whichever variant is
                                // committed.
                                wnnWord.attribute |= 0x40000000;
                                Context context2 = textView.getContext();
                                Resources resources2 = ime.getResources();
                                int orientation = resources2.getConfiguration().orientation;
                                // The base without U+FE0F, so a skin tone modifier follows the
                                // base character directly; cells with skin tone index 0 keep the
                                // full reading instead.
                                String swimmer = wnnWord.reading.replace("\uFE0F", "");
                                CandidateTextView[] views = new CandidateTextView[36];
                                for (int idx = 0; idx < 36; idx++) {
                                    views[idx] = new CandidateTextView(context2);
                                    StringBuilder view = new StringBuilder();
                                    // Portrait: 36 cells in six rows of six. Rows 0 to 2 use
                                    // genderSymbols 0, 1, 2 and rows 3 to 5 repeat them (idx / 6
                                    // minus 3) with the ZWJ U+27A1 sequence added. Example idx 13:
                                    // skin tone 1, sign 2, no suffix; idx 20: skin tone 2, no
                                    // sign, suffix.
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        int skinToneIndex;
                                        int numOfMainSkinTone;
                                        if (5 < idx) {
                                            skinToneIndex = idx % 6;
                                            numOfMainSkinTone = idx / 6;
                                            if (18 <= idx) {
                                                numOfMainSkinTone -= 3;
                                            }
                                        } else {
                                            skinToneIndex = idx;
                                            numOfMainSkinTone = 0;
                                        }
                                        if (0 < skinToneIndex) {
                                            view.append(swimmer);
                                            view.append(new String(Character.toChars(skinTones[skinToneIndex])));
                                        } else {
                                            view.append(wnnWord.reading);
                                        }
                                        if (0 < genderSymbols[numOfMainSkinTone].length()) {
                                            view.append("\u200D");
                                            view.append(genderSymbols[numOfMainSkinTone]);
                                        }
                                        if (18 <= idx) {
                                            view.append("\u200D\u27A1\uFE0F");
                                        }
                                    } else {
                                        // Landscape builds the same 36 strings in another order:
                                        // rows alternate plain and suffixed (genderSymbolsAlt
                                        // repeats each sign for two rows, odd rows add the
                                        // suffix). Example idx 15: row 2, skin tone 3, the U+2640
                                        // sign, no suffix.
                                        int skinToneIndex;
                                        int numOfMainSkinTone;
                                        if (5 < idx) {
                                            numOfMainSkinTone = idx / 6;
                                            // idx - 6 x row is below 6 already, so this equals idx
                                            // % 6.
                                            skinToneIndex = (idx - (6 * numOfMainSkinTone)) % 6;
                                        } else {
                                            skinToneIndex = idx;
                                            numOfMainSkinTone = 0;
                                        }
                                        if (0 < skinToneIndex) {
                                            view.append(swimmer);
                                            view.append(new String(Character.toChars(skinTones[skinToneIndex])));
                                        } else {
                                            view.append(wnnWord.reading);
                                        }
                                        if (0 < genderSymbolsAlt[numOfMainSkinTone].length()) {
                                            view.append("\u200D");
                                            view.append(genderSymbolsAlt[numOfMainSkinTone]);
                                        }
                                        if (numOfMainSkinTone % 2 != 0) {
                                            view.append("\u200D\u27A1\uFE0F");
                                        }
                                    }
                                    views[idx].setText(view.toString());
                                    views[idx].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, view.toString(), view.toString()));
                                    views[idx].setTextColor(WnnUtility.getColor(context2, resources2, R.color.candidate_text));
                                    views[idx].setBackgroundResource(R.drawable.color_scale);
                                    views[idx].setTextSize(1, resources2.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
                                    views[idx].setClickable(true);
                                    views[idx].setFocusable(false);
                                    views[idx].setOnClickListener(clickListener);
                                }
                                showLongPressDialog(textView, wnnWord, views);
                                return true;
                            } else if (13 == emojiType) {
                                wnnWord.attribute |= 0x40000000;
                                Context context2 = textView.getContext();
                                Resources resources2 = ime.getResources();
                                int orientation2 = resources2.getConfiguration().orientation;
                                // Removes the leading person and ZWJ, leaving the rest of the
                                // sequence that each cell joins to a person with or without a skin
                                // tone; String.replace removes every occurrence, not just the
                                // first.
                                String fire = wnnWord.reading.replace("\uD83E\uDDD1" + "\u200D", "");
                                CandidateTextView[] views = new CandidateTextView[36];
                                for (int idx = 0; idx < 36; idx++) {
                                    views[idx] = new CandidateTextView(context2);
                                    StringBuilder view = new StringBuilder();
                                    // Portrait rows 0 to 5 take personEmojis 0, 1, 2, 0, 1, 2 (idx
                                    // 18 to 23 person, 24 to 29 entry 1, 30 to 35 entry 2) with
                                    // the skin tone as the offset in the row; rows 3 to 5 add the
                                    // suffix. Unlike type 12, cell 0 of a row is rebuilt from
                                    // personEmojis rather than copied from the reading.
                                    if (orientation2 == Configuration.ORIENTATION_PORTRAIT) {
                                        int skinToneIndex;
                                        int numOfMainSkinTone;
                                        if (29 >= idx) {
                                            if (23 >= idx) {
                                                if (17 < idx) {
                                                    skinToneIndex = idx - 18;
                                                    numOfMainSkinTone = 0;
                                                } else if (11 < idx) {
                                                    skinToneIndex = idx - 12;
                                                    numOfMainSkinTone = 2;
                                                } else if (5 < idx) {
                                                    skinToneIndex = idx - 6;
                                                    numOfMainSkinTone = 1;
                                                } else {
                                                    skinToneIndex = idx;
                                                    numOfMainSkinTone = 0;
                                                }
                                            } else {
                                                skinToneIndex = idx - 24;
                                                numOfMainSkinTone = 1;
                                            }
                                        } else {
                                            skinToneIndex = idx - 30;
                                            numOfMainSkinTone = 2;
                                        }
                                        if (0 < skinToneIndex) {
                                            view.append(SymbolCandidatesList.personEmojis[numOfMainSkinTone]);
                                            view.append(new String(Character.toChars(skinTones[skinToneIndex])));
                                            view.append("\u200D");
                                            view.append(fire);
                                        } else {
                                            view.append(SymbolCandidatesList.personEmojis[numOfMainSkinTone]);
                                            view.append("\u200D");
                                            view.append(fire);
                                        }
                                        if (18 <= idx) {
                                            view.append("\u200D\u27A1\uFE0F");
                                        }
                                    } else {
                                        // Landscape indexes personEmojiVariants by idx / 6, so
                                        // each person covers two rows and odd rows add the suffix,
                                        // giving the same 36 strings as portrait in interleaved
                                        // order.
                                        int skinToneIndex;
                                        int numOfMainSkinTone;
                                        if (5 < idx) {
                                            numOfMainSkinTone = idx / 6;
                                            skinToneIndex = (idx - (6 * numOfMainSkinTone)) % 6;
                                        } else {
                                            skinToneIndex = idx;
                                            numOfMainSkinTone = 0;
                                        }
                                        if (0 < skinToneIndex) {
                                            view.append(SymbolCandidatesList.personEmojiVariants[numOfMainSkinTone]);
                                            view.append(new String(Character.toChars(skinTones[skinToneIndex])));
                                        } else {
                                            view.append(SymbolCandidatesList.personEmojiVariants[numOfMainSkinTone]);
                                        }
                                        view.append("\u200D");
                                        view.append(fire);
                                        if (numOfMainSkinTone % 2 != 0) {
                                            view.append("\u200D\u27A1\uFE0F");
                                        }
                                    }
                                    views[idx].setText(view.toString());
                                    views[idx].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, view.toString(), view.toString()));
                                    views[idx].setTextColor(WnnUtility.getColor(context2, resources2, R.color.candidate_text));
                                    views[idx].setBackgroundResource(R.drawable.color_scale);
                                    views[idx].setTextSize(1, resources2.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
                                    views[idx].setClickable(true);
                                    views[idx].setFocusable(false);
                                    views[idx].setOnClickListener(clickListener);
                                }
                                showLongPressDialog(textView, wnnWord, views);
                                return true;
                            }
                            // Every other reading is looked up in the variant tables; one that is
                            // in none of them keeps the press handled with no dialog, through the
                            // return after this block.
                            if (emojiVariants.containsKey(wnnWord.reading) || emojiVariantsAlt.containsKey(wnnWord.reading)) {
                                Context context2 = textView.getContext();
                                Resources resources2 = ime.getResources();
                                // Older API levels override the table for types 10 and 11 step by
                                // step, and the lowest threshold that holds wins. Example API 32,
                                // type 10: the Api35, then Api33, then Api32 table are picked in
                                // turn, and Api32 stays. Type 11 has no Api30 table, so API 30
                                // keeps the Api31 one.
                                String[] variants = (String[]) emojiVariants.get(wnnWord.reading);
                                int emojiType2 = CandidatesList.getVariationType(wnnWord.reading);
                                if (11 == emojiType2) {
                                    variants = (String[]) emojiVariantsAlt.get(wnnWord.reading);
                                }
                                if (sdkVersion <= 35) {
                                    if (10 == emojiType2) {
                                        variants = (String[]) emojiVariantsApi35.get(wnnWord.reading);
                                    } else if (11 == emojiType2) {
                                        variants = (String[]) emojiVariantsAltApi35.get(wnnWord.reading);
                                    }
                                }
                                if (sdkVersion <= 33) {
                                    if (10 == emojiType2) {
                                        variants = (String[]) emojiVariantsApi33.get(wnnWord.reading);
                                    } else if (11 == emojiType2) {
                                        variants = (String[]) emojiVariantsAltApi33.get(wnnWord.reading);
                                    }
                                }
                                if (sdkVersion <= 32) {
                                    if (10 == emojiType2) {
                                        variants = (String[]) emojiVariantsApi32.get(wnnWord.reading);
                                    } else if (11 == emojiType2) {
                                        variants = (String[]) emojiVariantsAltApi32.get(wnnWord.reading);
                                    }
                                }
                                if (sdkVersion <= 31) {
                                    if (10 == emojiType2) {
                                        variants = (String[]) emojiVariantsApi31.get(wnnWord.reading);
                                    } else if (11 == emojiType2) {
                                        variants = (String[]) emojiVariantsAltApi31.get(wnnWord.reading);
                                    }
                                }
                                if (sdkVersion <= 30 && 10 == emojiType2) {
                                    variants = (String[]) emojiVariantsApi30.get(wnnWord.reading);
                                }
                                // One cell per table entry, laid out six to a row by
                                // showLongPressDialog.
                                CandidateTextView[] views = new CandidateTextView[variants.length];
                                for (int idx = 0; idx < variants.length; idx++) {
                                    views[idx] = new CandidateTextView(context2);
                                    views[idx].setText(variants[idx]);
                                    views[idx].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, variants[idx], variants[idx]));
                                    views[idx].setTextColor(WnnUtility.getColor(context2, resources2, R.color.candidate_text));
                                    views[idx].setBackgroundResource(R.drawable.color_scale);
                                    views[idx].setTextSize(1, resources2.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
                                    // An empty entry becomes a cell that cannot be clicked, still
                                    // taking its place in the six-column grid so later entries
                                    // keep their column.
                                    if (!variants[idx].equals("")) {
                                        views[idx].setClickable(true);
                                        views[idx].setFocusable(false);
                                        views[idx].setOnClickListener(clickListener);
                                    } else {
                                        views[idx].setClickable(false);
                                        views[idx].setFocusable(false);
                                    }
                                }
                                showLongPressDialog(textView, wnnWord, views);
                                return true;
                            }
                            return true;
                        }
                        // Below API 29: types 2 and 5 are gender rows, 4 and 6 gender signs, 3
                        // person rows and 7 a two-part sequence built here.
                        if (1 == emojiType) {
                            showSkinToneCandidates(textView, wnnWord);
                        } else if (2 == emojiType || 5 == emojiType) {
                            showGenderCandidates(textView, wnnWord, emojiType);
                        } else if (3 == emojiType) {
                            showFamilyCandidates(textView, wnnWord);
                        } else if (4 == emojiType || 6 == emojiType) {
                            showPersonCandidates(textView, wnnWord, emojiType);
                        } else if (7 == emojiType) {
                            Context context2 = textView.getContext();
                            Resources resources2 = ime.getResources();
                            // Type 7 readings must hold at least two ZWJ-joined parts; only the
                            // first two are used. Example: "A" ZWJ "B" gives in cell 3 "A",
                            // U+1F3FD, ZWJ, "B", while cell 0 keeps the reading as is.
                            String[] keywords = wnnWord.reading.split("\u200D");
                            String leading = keywords[0];
                            String trailing = keywords[1];
                            CandidateTextView[] views = new CandidateTextView[6];
                            for (int idx = 0; idx < 6; idx++) {
                                views[idx] = new CandidateTextView(context2);
                                StringBuilder view = new StringBuilder();
                                if (idx > 0) {
                                    view.append(leading);
                                    view.append(new String(Character.toChars(skinTones[idx])));
                                    view.append("\u200D");
                                    view.append(trailing);
                                } else {
                                    view.append(wnnWord.reading);
                                }
                                views[idx].setText(view.toString());
                                views[idx].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, view.toString(), view.toString()));
                                views[idx].setTextColor(WnnUtility.getColor(context2, resources2, R.color.candidate_text));
                                views[idx].setBackgroundResource(R.drawable.color_scale);
                                views[idx].setTextSize(1, resources2.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
                                views[idx].setClickable(true);
                                views[idx].setFocusable(false);
                                views[idx].setOnClickListener(clickListener);
                            }
                            showLongPressDialog(textView, wnnWord, views);
                        }
                        // Types with no branch here still report the press as handled.
                        return true;
                    }
                }
            }
            // Every other symbol opens the dialog with the word alone; its word view commits
            // through SymbolCandidatesClickListener kind 2, while for images (type 8) the listener
            // is removed so the word view does nothing when tapped.
            showLongPressDialog(textView, this.longPressedWord, null);
            longPressWordView.setClickable(true);
            longPressWordView.setFocusable(false);
            longPressWordView.setOnClickListener(new SymbolCandidatesClickListener(this, 2));
            if (8 == symbolType) {
                longPressWordView.setOnClickListener(null);
            }
            return true;
        }
        return false;
    }

    /**
     * Displays skin tone variations dialog.
     *
     * @param parent The parent view for the dialog anchor
     * @param symbol The base skin tone symbol
     */
    public final void showSkinToneCandidates(TextView parent, WnnWord symbol) {
        Context ctx = parent.getContext();
        Resources res = ime.getResources();
        // Cell 0 is the reading as given; cells 1 to 5 are the reading without U+FE0F followed by
        // one modifier each, in one row of six.
        String swimmer = symbol.reading.replace("\uFE0F", "");
        int[] skinTones = SymbolCandidatesList.skinToneModifiers;
        CandidateTextView[] candidates = new CandidateTextView[6];

        for (int c = 0; c < 6; c++) {
            candidates[c] = new CandidateTextView(ctx);
            StringBuilder text = new StringBuilder();
            if (c > 0) {
                text.append(swimmer);
                text.append(new String(Character.toChars(skinTones[c])));
            } else {
                text.append(symbol.reading);
            }
            candidates[c].setText(text.toString());
            candidates[c].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, text.toString(), text.toString()));
            candidates[c].setTextColor(WnnUtility.getColor(ctx, res, R.color.candidate_text));
            candidates[c].setBackgroundResource(R.drawable.color_scale);
            candidates[c].setTextSize(1, res.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
            candidates[c].setClickable(true);
            candidates[c].setFocusable(false);
            candidates[c].setOnClickListener(candidateClickListener);
        }
        showLongPressDialog(parent, symbol, candidates);
    }

    /**
     * Displays gender variation candidates with skin tones.
     * Category 8 uses three rows (none, female, male); others use two rows.
     *
     * @param parent The parent view for the dialog anchor
     * @param symbol The base symbol
     * @param category The variation category ID
     */
    public final void showGenderCandidates(TextView parent, WnnWord symbol, int category) {
        Context ctx = parent.getContext();
        Resources res = ime.getResources();
        // Category 8 is only used from API 29 on and gets three rows; categories 2 and 5 (below
        // 29) get two.
        int genderCount = (8 == category) ? 18 : 12;  // 6 skin tones per row
        String swimmer = symbol.reading.replace("\uFE0F", "");
        int[] skinTones = SymbolCandidatesList.skinToneModifiers;
        CandidateTextView[] candidates = new CandidateTextView[genderCount];

        for (int idx = 0; idx < genderCount; idx++) {
            candidates[idx] = new CandidateTextView(ctx);
            StringBuilder text = new StringBuilder();

            // Calculate gender and skin tone indices
            int genderIndex, skinToneIndex;
            // genderIndex is the row (idx / 6) and skinToneIndex the cell in it; for idx 5 or less
            // both give the same as the division would.
            if (5 < idx) {
                skinToneIndex = idx % 6;
                genderIndex = idx / 6;
            } else {
                skinToneIndex = idx;
                genderIndex = 0;
            }

            if (0 < skinToneIndex) {
                text.append(swimmer);
                text.append(new String(Character.toChars(skinTones[skinToneIndex])));

                // Add ZWJ before Android 10, or for a gendered row of category 8
                if (Build.VERSION.SDK_INT < 29 || (8 == category && 0 != genderIndex)) {
                    text.append("\u200D");
                }

                // Example, category 8 on API 29, idx 7: the base without U+FE0F, U+1F3FB, ZWJ and
                // genderSymbols[1]; idx 3 is the base and U+1F3FD with nothing after it, since the
                // empty entry 0 adds nothing. Below API 29 each cell ends in ZWJ and a sign, as
                // both two-entry tables have a sign at index 0.
                if (5 == category) {
                    text.append(SymbolCandidatesList.maleFemaleSymbols[genderIndex]);
                } else if (8 == category) {
                    text.append(SymbolCandidatesList.genderSymbols[genderIndex]);
                } else {
                    text.append(SymbolCandidatesList.femaleMaleSymbols[genderIndex]);
                }
            } else {
                // Skin tone index 0 keeps the full reading, U+FE0F included, before any ZWJ and
                // sign.
                text.append(symbol.reading);

                // Add ZWJ before Android 10, or for a gendered row of category 8
                if (Build.VERSION.SDK_INT < 29 || (8 == category && 0 != genderIndex)) {
                    text.append("\u200D");
                }

                if (5 == category) {
                    text.append(SymbolCandidatesList.maleFemaleSymbols[genderIndex]);
                } else if (8 == category) {
                    text.append(SymbolCandidatesList.genderSymbols[genderIndex]);
                } else {
                    text.append(SymbolCandidatesList.femaleMaleSymbols[genderIndex]);
                }
            }

            candidates[idx].setText(text.toString());
            candidates[idx].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, text.toString(), text.toString()));
            candidates[idx].setTextColor(WnnUtility.getColor(ctx, res, R.color.candidate_text));
            candidates[idx].setBackgroundResource(R.drawable.color_scale);
            candidates[idx].setTextSize(1, res.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
            candidates[idx].setClickable(true);
            candidates[idx].setFocusable(false);
            candidates[idx].setOnClickListener(candidateClickListener);
        }
        showLongPressDialog(parent, symbol, candidates);
    }

    /**
     * Displays person variations with skin tones, joined to the rest of the sequence.
     *
     * @param parent The parent view for the dialog anchor
     * @param symbol The base symbol
     */
    public final void showFamilyCandidates(TextView parent, WnnWord symbol) {
        Context ctx = parent.getContext();
        Resources res = ime.getResources();
        // From API 30 three rows from personEmojis, before that two rows from the pair tables, so
        // familyIndex reaches 2 only where personEmojis is used.
        int columnCount = (Build.VERSION.SDK_INT >= 30) ? 18 : 12;
        String swimmer;
        // The stripped prefix is what each cell then rebuilds with a person, a skin tone when one
        // is chosen, and a ZWJ; the two branches below API 30 strip the same prefix.
        if (Build.VERSION.SDK_INT >= 30) {
            swimmer = symbol.reading.replace("\uD83E\uDDD1" + "\u200D", "");
        } else if (29 == Build.VERSION.SDK_INT) {
            swimmer = symbol.reading.replace("\uD83D\uDC69" + "\u200D", "");
        } else {
            swimmer = symbol.reading.replace("\uD83D\uDC69" + "\u200D", "");
        }
        int[] skinTones = SymbolCandidatesList.skinToneModifiers;
        CandidateTextView[] candidates = new CandidateTextView[columnCount];

        for (int idx = 0; idx < columnCount; idx++) {
            candidates[idx] = new CandidateTextView(ctx);
            StringBuilder text = new StringBuilder();

            // Calculate skin tone and person indices
            int skinToneIndex, familyIndex;
            // Example idx 14: row 2 (familyIndex 2), skin tone 2, so from API 30 the cell is
            // personEmojis[2], U+1F3FC, ZWJ and the rest.
            if (11 < idx) {
                skinToneIndex = idx - 12;
                familyIndex = 2;
            } else if (5 < idx) {
                skinToneIndex = idx - 6;
                familyIndex = 1;
            } else {
                skinToneIndex = idx;
                familyIndex = 0;
            }

            if (0 < skinToneIndex) {
                // With skin tone
                if (Build.VERSION.SDK_INT >= 30) {
                    text.append(SymbolCandidatesList.personEmojis[familyIndex]);
                } else if (29 == Build.VERSION.SDK_INT) {
                    // Android 10: man-first order
                    text.append(SymbolCandidatesList.personPairManFirst[familyIndex]);
                } else {
                    // Below Android 10: woman-first order
                    text.append(SymbolCandidatesList.personPairWomanFirst[familyIndex]);
                }
                text.append(new String(Character.toChars(skinTones[skinToneIndex])));
                text.append("\u200D");
                text.append(swimmer);
            } else {
                // Without skin tone
                if (Build.VERSION.SDK_INT >= 30) {
                    text.append(SymbolCandidatesList.personEmojis[familyIndex]);
                } else if (Build.VERSION.SDK_INT >= 29) {
                    // Android 10: man-first order
                    text.append(SymbolCandidatesList.personPairManFirst[familyIndex]);
                } else {
                    // Below Android 10: woman-first order
                    text.append(SymbolCandidatesList.personPairWomanFirst[familyIndex]);
                }
                text.append("\u200D");
                text.append(swimmer);
            }

            candidates[idx].setText(text.toString());
            candidates[idx].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, text.toString(), text.toString()));
            candidates[idx].setTextColor(WnnUtility.getColor(ctx, res, R.color.candidate_text));
            candidates[idx].setBackgroundResource(R.drawable.color_scale);
            candidates[idx].setTextSize(1, res.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
            candidates[idx].setClickable(true);
            candidates[idx].setFocusable(false);
            candidates[idx].setOnClickListener(candidateClickListener);
        }

        showLongPressDialog(parent, symbol, candidates);
    }

    /**
     * Displays gender sign variations of a symbol without skin tones.
     * Three variations from Android 10 on, two before.
     *
     * @param parent The parent view for the dialog anchor
     * @param symbol The base symbol
     * @param category The variation category ID
     */
    public final void showPersonCandidates(TextView parent, WnnWord symbol, int category) {
        Context ctx = parent.getContext();
        Resources res = ime.getResources();
        // Two entries before API 29 and three from 29 on: the category 4 branch and the API branch
        // both give 3.
        int memberCount = 2;

        // Determine variation count based on Android version
        if (29 > Build.VERSION.SDK_INT) {
            memberCount = 2;
        } else if (4 == category) {
            memberCount = 3;
        } else if (29 <= Build.VERSION.SDK_INT) {
            memberCount = 3;
        }

        CandidateTextView[] candidates = new CandidateTextView[memberCount];

        for (int idx = 0; idx < memberCount; idx++) {
            candidates[idx] = new CandidateTextView(ctx);
            StringBuilder text = new StringBuilder();
            // Each entry is the whole reading plus an optional ZWJ and sign. From API 29, entry 0
            // of categories 4 and 9 is the reading alone, because its sign is empty and no ZWJ is
            // added; before 29 every entry is joined with a ZWJ.
            text.append(symbol.reading);

            // Add ZWJ before Android 10, or for a gendered entry of category 4 or 9
            if (29 > Build.VERSION.SDK_INT || ((9 == category || 4 == category) && 0 != idx)) {
                text.append("\u200D");
            }

            // Category 6 is only used before API 29, where two entries keep femaleMaleSymbols in
            // range; category 4 uses genderSymbolsReversed from 29 and maleFemaleSymbols before.
            if (6 == category) {
                text.append(SymbolCandidatesList.femaleMaleSymbols[idx]);
            } else if (9 == category) {
                text.append(SymbolCandidatesList.genderSymbols[idx]);
            } else if (4 == category && 29 <= Build.VERSION.SDK_INT) {
                text.append(SymbolCandidatesList.genderSymbolsReversed[idx]);
            } else {
                text.append(SymbolCandidatesList.maleFemaleSymbols[idx]);
            }

            candidates[idx].setText(text.toString());
            candidates[idx].setContentDescription(KeyboardAccessibilityUtils.buildCandidateDescription(ime, text.toString(), text.toString()));
            candidates[idx].setTextColor(WnnUtility.getColor(ctx, res, R.color.candidate_text));
            candidates[idx].setBackgroundResource(R.drawable.color_scale);
            candidates[idx].setTextSize(1, res.getInteger(R.integer.candidate_longpress_dialog_candidate_word_size) - 5.0f);
            candidates[idx].setClickable(true);
            candidates[idx].setFocusable(false);
            candidates[idx].setOnClickListener(candidateClickListener);
        }

        showLongPressDialog(parent, symbol, candidates);
    }

    /**
     * After the base class moves the selection, the grid is refreshed in full, which also scrolls
     * it back to the top.
     */
    @Override
    public final void onCandidateSelected(int direction, boolean loop) {
        super.onCandidateSelected(direction, loop);
        notifyCandidatesChanged();
    }

    /**
     * Keeps the span count in step with the data (1 when empty, divisionNum otherwise), redraws
     * every item and scrolls to position 0; it does nothing before a recyclerView exists.
     */
    public final void notifyCandidatesChanged() {
        if (recyclerView != null) {
            int count = candidates.size();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
                if (0 == count) {
                    gridLayoutManager.setSpanCount(1);
                } else {
                    gridLayoutManager.setSpanCount(divisionNum);
                }
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    @ImeMethodTag
    public int getCandidateDivisionNum() {
        if (isFixedDivision) {
            return defaultDivisionNum;
        }

        // Falls back to defaultDivisionNum for any symbolType not listed below, such as 0.
        int columnCount = defaultDivisionNum;

        if (symbolType == 1 || symbolType == 2) {
            columnCount = symbolDivision;
        }
        else if (symbolType == 3 || symbolType == 6) {
            // emojiDivision comes from the resources; setPreferences replaces it with the easy-input
            // count. setupGridLayout stops before building the grid when this returns less than 1.
            columnCount = emojiDivision;
        }
        else if (symbolType == 7) {
            columnCount = symbolDivision;

            // List types 3 and 4 use half the columns
            if (listType == 3 || listType == 4) {
                // Integer halving: 7 columns become 3.
                columnCount = symbolDivision / 2;
            }
        }
        else if (symbolType == 8) {
            // Images take half the symbol columns, so each cell is twice as wide.
            columnCount = symbolDivision / 2;
        }

        return columnCount;
    }

    @Override
    public final int getStoredPosition() {
        // The stored position is selectedPosition, which this class does not change itself.
        return this.selectedPosition;
    }

    @Override
    @ImeMethodTag
    public int getItemCount() {
        // Counts the span entries, not the candidates, so the item count follows updateGridItems:
        // 0 before the grid is set up, 1 for an empty list, and the candidate count once spans are
        // built.
        return gridItems.size();
    }

    @Override
    public final boolean isSymbolList() {
        return true;
    }

    @Override
    public final void resetHighlight() {
    }

    @Override
    @ImeMethodTag
    public CandidateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The low byte of viewType picks the layout (1 plain, 2 empty state, 3 with reading hint);
        // bit 256 asks for one ellipsized line.
        LayoutInflater inflater = ime.getLayoutInflater();
        CandidateViewHolder holder;
        switch (viewType & 255) {
            case 1: {
                View view = inflater.inflate(R.layout.candidate_item_main, parent, false);
                holder = new CandidateViewHolder(view);
                ((CandidateTextView) holder.mainTextView).setIWnnIME(ime);
                break;
            }
            case 2: {
                TextView view;
                // The empty-state text depends on the page: the no-history message on category 0
                // when the manager has categories, the no-image message for images, otherwise the
                // general one.
                if (candidatesManager.hasCategories() && 0 == categoryIndex) {
                    view = (TextView) inflater.inflate(R.layout.candidate_item_no_history, parent, false);
                } else if (8 == symbolType) {
                    view = (TextView) inflater.inflate(R.layout.candidate_item_no_image, parent, false);
                } else {
                    view = (TextView) inflater.inflate(R.layout.candidate_item_no_item, parent, false);
                }
                holder = new CandidateViewHolder(view);
                view.setTextColor(textColor);
                // Easy input overrides the typeface, size and colour set just above;
                // candidateTypeface, when set, then wins over the easy-input typeface.
                if (isEasyInput) {
                    view.setTypeface(ime.getCurrentDefaultSoftKeyboard().getKeyboardView().getTypefaceEasyInputMode());
                    Resources resources = ime.getResources();
                    if (resources != null) {
                        view.setTextSize(resources.getDimensionPixelSize(R.dimen.candidate_no_history_text_size_easy_input));
                        view.setTextColor(resources.getColor(R.color.key_text_color_easy_input));
                    }
                }
                if (candidateTypeface != null) {
                    view.setTypeface(candidateTypeface);
                }
                break;
            }
            case 3: {
                View view = ime.getLayoutInflater().inflate(R.layout.candidate_item_main_hint, parent, false);
                holder = new CandidateViewHolder(view);
                ((CandidateTextView) holder.mainTextView).setIWnnIME(ime);
                initHintView(holder.hintTextView);
                break;
            }
            default:
                holder = null;
                break;
        }
        if (holder != null) {
            TextView mainTextView = holder.mainTextView;
            if (mainTextView != null) {
                // Set at creation because bit 256 is part of the view type, so a holder is only
                // reused for items that need the same line mode.
                if (256 == (viewType & 256)) {
                    mainTextView.setSingleLine();
                    mainTextView.setEllipsize(TextUtils.TruncateAt.END);
                }
                initCandidateView(mainTextView);
            }
        }
        return holder;
    }

    @Override
    @ImeMethodTag
    public void onBindViewHolder(CandidateViewHolder holder, int position) {
        // Binds the symbol at the position, styles it and records the view; a position with no
        // word leaves the view as it was.
        Typeface commonTypeface;
        TextView textView = holder.mainTextView;
        TextView hintView = holder.hintTextView;
        if (textView != null) {
            WnnWord wnnWord = getCandidateWord(position);
            if (wnnWord != null) {
                // The typeface and text size are reset before fitTextSize, so a recycled view does
                // not keep a size shrunk for an earlier, wider symbol.
                applyCandidateStyle(textView, holder.mainTypeface);
                applyHintStyle(hintView, holder.hintTypeface);
                KeyboardSkinData data = KeyboardSkinData.getInstance();
                boolean isCustomTheme = data.isCustomTheme();
                boolean txtIsClicked = false;
                CharSequence sym = DecoEmojiUtil.getDisplayText(wnnWord);
                if (sym != null && sym.length() > 0) {
                    textView.setText(sym);
                    // Shrinks the text until it fits textMaxWidth, the page width from setUp.
                    fitTextSize(sym.toString(), textView, 0, textMaxWidth);
                    // The view id is the candidate index that onCandidateClick and
                    // onCandidateLongClick use to look the word up.
                    textView.setId(position);
                    textView.setContentDescription(wnnWord.text);
                    if (isCustomTheme && (commonTypeface = data.getFont("CandidateFont")) != null) {
                        textView.setTypeface(commonTypeface);
                    }
                    // Every image word carries the MIN_VALUE bit (updateCandidates sets it for
                    // type 8), so image cells lose their long press and get
                    // SymbolCandidatesClickListener kind 1 for taps.
                    if (8 == symbolType && (wnnWord.attribute & Integer.MIN_VALUE) != 0) {
                        txtIsClicked = true;
                    }
                    if (txtIsClicked) {
                        textView.setOnLongClickListener(null);
                        textView.setOnClickListener(new SymbolCandidatesClickListener(this, 1));
                    }
                    // Words with bit 30 or 31 are tried as images; setCandidateImage leaves the
                    // text when the candidate is not a readable file.
                    if ((1073741824 & wnnWord.attribute) != 0 || (Integer.MIN_VALUE & wnnWord.attribute) != 0) {
                        setCandidateImage(textView, wnnWord);
                    }
                    if (hintView != null) {
                        hintView.setText(wnnWord.extraText);
                        if (isCustomTheme) {
                            Typeface commonTypeface2 = data.getFont("CandidateHintFont");
                            if (commonTypeface2 != null) {
                                hintView.setTypeface(commonTypeface2);
                            }
                        }
                    }
                    // Records the view by position for getCandidateView and restores its selected
                    // state.
                    onCandidateBound(holder, position, wnnWord);
                }
            }
        }
    }

    @Override
    @ImeMethodTag
    public int getItemViewType(int position) {
        boolean hasHint = true;
        // An empty list still shows one item at position 0, the empty-state view; getItemCount
        // gives 1 there through updateGridItems.
        if (position == 0 && candidates.isEmpty()) {
            return 2;
        }
        WnnWord word = getCandidateWord(position);
        // hasHint ends up true only when the word has a non-empty extraText, which selects the
        // hint layout (3). Otherwise the plain layout (1) is used.
        if (word == null || word.extraText == null || word.extraText.length() <= 0) {
            hasHint = false;
        }
        int viewType = hasHint ? 3 : 1;
        // Example: with viewWidth 1000, a kaomoji measuring 1200 px gets viewType 1 | 256 = 257,
        // so it is drawn on one line cut off at the end.
        if (isSingleLine(position)) {
            return viewType | 256;
        }
        return viewType;
    }

    @Override
    public final void selectCandidateAt(int position) {
        // A position without a word commits nothing.
        WnnWord candidate = getCandidateWord(position);
        if (candidate != null) {
            commitWord(candidate);
        }
    }

    @Override
    public final void restoreFocusedCandidate() {
        // A pending position takes precedence: its word is committed and the grid scrolled to it;
        // otherwise the word with the focus is committed, and with neither nothing happens.
        if (-1 != pendingFocusPosition) {
            selectCandidateAt(pendingFocusPosition);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(this.pendingFocusPosition);
            }
        } else if (focusedPosition != -1) {
            WnnWord word = getFocusedWnnWord();
            if (word != null) {
                commitWord(word);
            }
        }
    }

    @Override
    public final void onFontSizeChanged(float scaleRatio, boolean wnnJAJPMode) {
        super.onFontSizeChanged(scaleRatio, wnnJAJPMode);
        // Spans are measured at the symbols' text size, so they are rebuilt after the base class
        // applies the new size.
        updateGridItems();
    }

    @Override
    public final void onCandidateClick(TextView textView) {
        // Pressed states are cleared first so no cell stays drawn as pressed whichever branch
        // follows.
        clearPressedState();
        int index = textView.getId();
        if (index >= 0 && candidates.size() > index) {
            WnnWord word = (WnnWord) candidates.get(index);
            // In easy input a tap on any word with a variation type other than -1 opens the
            // long-press path (which a screen reader skips, so then the tap commits). A type of 0
            // fails the > 0 check there and gets the single-word dialog.
            if (isEasyInput && -1 != CandidatesList.getVariationType(word.reading)
                    && !KeyboardAccessibilityUtils.isAccessibilityActive(ime)) {
                onCandidateLongClick(textView);
            } else {
                clearCandidateFocus();
                commitWord(word);
            }
        }
    }

    @Override
    public final void onHidden() {
        // Closes any dialog first; the dialog's cancel listener calls this method too, so it must
        // not depend on a dialog being open.
        dismissLongPressDialog();
        if ((candidateEngine instanceof IWnnSymbolEngine)) {
            IWnnSymbolEngine symbolEngine = (IWnnSymbolEngine) candidateEngine;
            WnnWord candidate = longPressedWord;
            if (candidate != null && 0 == categoryIndex) {
                // After the dialog is hidden on the history, the long-pressed word's reading is
                // taken out of the engine history before the list is refreshed.
                ArrayList items = symbolEngine.getHistory();
                if (items != null) {
                    items.remove(candidate.reading);
                }
            }
            // Every symbol page is refreshed when the dialog is hidden, whether or not history was
            // changed.
            candidatesManager.refreshCandidates(true);
        }
        if (ime != null) {
            IWnnImeBase imeBase = ime.getCurrentIWnnIme();
            // With a hardware keyboard or key navigation, 997 brings the focus back to the focused
            // position, or to the first symbol when none had it.
            if (imeBase != null && (!imeBase.isHardKeyboardHidden() || WnnUtility.isKeyNavigationMode(ime))) {
                moveFocus(997, false, false);
            }
        }
    }

    @Override
    public final void onConfirmSelection() {
        // Uses moveFocus with a step of 0, which keeps the current position (or takes the first),
        // before committing the long-pressed word itself.
        dismissLongPressDialog();
        if (ime != null) {
            IWnnImeBase imeBase = ime.getCurrentIWnnIme();
            if (imeBase != null) {
                if (!imeBase.isHardKeyboardHidden() || WnnUtility.isKeyNavigationMode(ime)) {
                    moveFocus(0, false, false);
                } else {
                    clearCandidateFocus();
                }
                commitWord(longPressedWord);
            }
        }
    }

    @Override
    public final void onCommitCandidateView(View view) {
        // Commits the variant view's text as the reading while the candidate and attribute come
        // from longPressedWord, so it depends on a long press having set that word.
        if (ime != null) {
            IWnnImeBase imeBase = ime.getCurrentIWnnIme();
            if (imeBase != null) {
                if (!imeBase.isHardKeyboardHidden() || WnnUtility.isKeyNavigationMode(ime)) {
                    moveFocus(0, false, false);
                } else {
                    clearCandidateFocus();
                }
                if (view instanceof TextView) {
                    WnnWord word = new WnnWord();
                    word.reading = ((TextView) view).getText().toString();
                    word.candidate = longPressedWord.candidate;
                    word.attribute = longPressedWord.attribute;
                    commitWord(word);
                }
                // Dismissing does not fire the cancel listener, so onHidden and its history
                // removal do not run after a variant is committed.
                dismissLongPressDialog();
            }
        }
    }

    @Override
    @ImeMethodTag
    public void onViewAttachedToWindow(CandidateViewHolder holder) {
        // Completes a focus move that waited for this position's view; deferred focus posts one
        // message only, and the handler looks the view up when it runs.
        int position = holder.getBindingAdapterPosition();
        if (position == pendingFocusPosition) {
            focusedPosition = pendingFocusPosition;
            if (deferFocus) {
                if (!focusHandler.hasMessages(0)) {
                    focusHandler.sendMessage(focusHandler.obtainMessage(0));
                }
            } else {
                focusedView = holder.mainTextView;
                updateFocusedView();
                focusedView = null;
            }
            // Cleared after use so a later attach of the same position does not take the focus
            // again.
            pendingFocusPosition = -1;
        }
    }

    @Override
    @ImeMethodTag
    public void onViewRecycled(CandidateViewHolder holder) {
        // When the focused view scrolls out, the focus is cleared but its position is kept as
        // pending, so it comes back once that position's view is attached again.
        int position = holder.getBindingAdapterPosition();
        if (position == focusedPosition && -1 != focusedPosition) {
            clearCandidateFocus();
            // Set after clearCandidateFocus, which resets pendingFocusPosition to -1.
            pendingFocusPosition = position;
            focusHandler.removeMessages(0);
            deferFocus = false;
            selectedIndex = -1;
        }
    }

    public final void commitWord(WnnWord commitWord) {
        if (ime != null) {
            // The passed word is changed in place: any earlier annotation is dropped first so a
            // reused word does not carry a stale hint.
            commitWord.annotationText = null;
            if (useReadingHints) {
                String hint = (String) IWnnImeBase.annotationMap.get(commitWord.reading);
                if (hint != null) {
                    commitWord.annotationText = hint;
                }
            }
            // After the commit the candidates are refreshed with false, so the page can reflect
            // the new history.
            ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, commitWord));
            candidatesManager.refreshCandidates(false);
        }
    }

    @Override
    public final void updateCandidates() {
        // Fills engine.symbols for the page's category and mode, then rebuilds candidates from
        // them one WnnWord per symbol. A mode with no branch leaves symbols null, which gives an
        // empty list; a non-symbol engine leaves the list as it was.
        if (candidateEngine instanceof IWnnSymbolEngine) {
            IWnnSymbolEngine engine = (IWnnSymbolEngine) candidateEngine;
            int category = this.categoryIndex;
            // Cleared first so nothing from the previous page survives when a branch loads
            // nothing.
            engine.symbols = null;
            HashMap emojiMap = engine.decoEmojiMap;
            engine.decoEmojiEntries = null;
            if (category == 0) {
                ArrayList candidatesList = new ArrayList();
                // The map is emptied only when loading history; other categories keep what the
                // last history load put in it.
                emojiMap.clear();
                // Deco-emoji and additional-symbol modes keep their history as DecoEmojiInfo; for
                // listType 2 each value is also mapped to its info, which the word loop reads back
                // by symbol.
                if (engine.mode == 7 || engine.mode == 6) {
                    ArrayList infos = engine.getDecoEmojiHistory();
                    if (infos != null) {
                        Iterator it = infos.iterator();
                        while (it.hasNext()) {
                            DecoEmojiInfo wordInfo = (DecoEmojiInfo) it.next();
                            candidatesList.add((wordInfo.value));
                            if (engine.listType == 2) {
                                emojiMap.put((wordInfo.value), wordInfo);
                            }
                        }
                    }
                } else {
                    ArrayList history = engine.getHistory();
                    if (history != null) {
                        Iterator it = history.iterator();
                        while (it.hasNext()) {
                            candidatesList.add((String) it.next());
                        }
                    }
                }
                engine.symbols = (String[]) candidatesList.toArray(new String[candidatesList.size()]);
            } else if (engine.mode == 1) {
                engine.symbols = engine.loadSymbols(R.array.list_id_symbol, category, true);
            } else if (engine.mode == 2) {
                engine.symbols = engine.loadSymbols(R.array.list_id_kaomoji, category, false);
            } else if (engine.mode == 3) {
                int sdkVersion = Build.VERSION.SDK_INT;
                int vid = R.array.list_id_emoji_symbol;
                // Picks the newest emoji table the running API level has. Example: API 34 or 35
                // gets the fifteen-point-one list, API 24 the v24 list; below 24 the eight list
                // when WnnUtility reports support, otherwise list_id_emoji_symbol.
                if (sdkVersion >= 36) {
                    vid = R.array.list_id_emoji_sixteen_symbol;
                } else if (sdkVersion >= 35 || sdkVersion >= 34) {
                    vid = R.array.list_id_emoji_fifteen_point_one_symbol;
                } else if (sdkVersion >= 33) {
                    vid = R.array.list_id_emoji_fifteen_symbol;
                } else if (sdkVersion >= 32) {
                    vid = R.array.list_id_emoji_fourteen_symbol;
                } else if (sdkVersion >= 31) {
                    vid = R.array.list_id_emoji_thirteen_point_one_symbol;
                } else if (sdkVersion >= 30) {
                    vid = R.array.list_id_emoji_thirteen_symbol;
                } else if (sdkVersion >= 29) {
                    vid = R.array.list_id_emoji_twelve_symbol;
                } else if (sdkVersion >= 28) {
                    vid = R.array.list_id_emoji_eleven_symbol;
                } else if (sdkVersion >= 27) {
                    vid = R.array.list_id_emoji_ten_symbol;
                } else if (sdkVersion >= 25) {
                    vid = R.array.list_id_emoji_nine_symbol;
                } else if (sdkVersion >= 24) {
                    vid = R.array.list_id_emoji_nine_symbol_v24;
                } else if (WnnUtility.isEmojiEightSupported()) {
                    vid = R.array.list_id_emoji_eight_symbol;
                }
                engine.symbols = engine.loadSymbols(vid, category, true);
            } else if (engine.mode == 7) {
                engine.symbols = engine.getAdditionalSymbols(category);
            } else if (engine.mode == 6) {
                DecoEmojiList decoEmojiList = engine.decoEmojiList;
                // A category above 10000 packs a group and a category: 20003 gives groupId 2 and
                // categoryId 3. Exactly 10000 is a plain category with groupId 0.
                if (10000 < category) {
                    decoEmojiList.categoryId = category % 10000;
                    decoEmojiList.groupId = category / 10000;
                } else {
                    decoEmojiList.categoryId = category;
                    decoEmojiList.groupId = 0;
                }
                decoEmojiList.load();
                ArrayList decoEmojiEntries = decoEmojiList.entries;
                engine.decoEmojiEntries = decoEmojiEntries;
                ArrayList decoEmojiCandidates = new ArrayList();
                Iterator it = decoEmojiEntries.iterator();
                while (it.hasNext()) {
                    decoEmojiCandidates.add(((DecoEmojiInfo) it.next()).value);
                }
                engine.symbols = (String[]) decoEmojiCandidates.toArray(new String[decoEmojiCandidates.size()]);
            } else if (engine.mode == 8) {
                // Lists images whose MediaStore path lies under the public Downloads directory; a
                // failing query is logged and leaves the list empty.
                ArrayList imageCandidates = new ArrayList();
                ContentResolver cr = engine.context.getContentResolver();
                String[] projection = {"_id", "_data", "width", "height", "_size"};
                String selectionClause = "_data LIKE ?";
                String[] selectionArgs = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/%"};
                Cursor cursor = null;
                try {
                    // The query asks for newest id first, but the sort and reverse below replace
                    // that order with descending path order.
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectionClause, selectionArgs, "_id desc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        String fileName = new File(imagePath).getName();
                        // Only these lowercase extensions pass, so a name ending in ".JPG" is
                        // skipped.
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".gif") || fileName.endsWith(".png")) {
                            imageCandidates.add(imagePath);
                        }
                    }
                    cursor.close();
                }
                Collections.sort(imageCandidates);
                Collections.reverse(imageCandidates);
                engine.symbols = (String[]) imageCandidates.toArray(new String[imageCandidates.size()]);
            }
            // Additional symbols that iWnnEngine filters out are dropped after loading; deco-emoji
            // entries are not filtered along with them.
            if (engine.symbols != null && engine.mode == 7) {
                ArrayList cand = new ArrayList();
                for (int idx = 0; idx < engine.symbols.length; idx++) {
                    if (!iWnnEngine.instance.isFilteredSymbol(engine.symbols[idx])) {
                        cand.add(engine.symbols[idx]);
                    }
                }
                engine.symbols = (String[]) cand.toArray(new String[cand.size()]);
            }
            this.currentSymbols = engine.symbols;
            // Shallow clones, so later changes to the engine's list and map do not shift what this
            // page reads.
            this.cachedEntries = engine.decoEmojiEntries != null ? (ArrayList) engine.decoEmojiEntries.clone() : engine.decoEmojiEntries;
            // getCandidateDivisionNum and the attribute rules below both read listType, so they
            // follow the last list loaded here.
            this.listType = engine.listType;
            this.cachedEmojiMap = emojiMap != null ? (HashMap) emojiMap.clone() : emojiMap;
            ArrayList list = this.candidates;
            list.clear();
            boolean isAccessibilityEnabled = KeyboardAccessibilityUtils.isAccessibilityActive(ime);
            // Each pass makes the word for index list.size() and appends it; the loop ends at the
            // first missing or null symbol, so symbols after a null one are not listed.
            while (true) {
                WnnWord wnnWord = null;
                String[] symbols = this.currentSymbols;
                if (symbols != null && symbols.length >= 1) {
                    int size = list.size();
                    String symbol;
                    if (symbols.length > size && (symbol = symbols[size]) != null) {
                        int attribute;
                        // Example attributes: history gives 19 (17 in easy input), other
                        // categories 16; an additional-symbol word in category 2 with listType 4
                        // becomes 16 | MIN_VALUE.
                        if (this.categoryIndex == 0) {
                            attribute = isEasyInput ? 17 : 19;
                        } else {
                            attribute = 16;
                        }
                        // Bit 24 marks deco-emoji words; bit 30 marks additional symbols of
                        // listType 3 and bit 31 those of listType 4 and all images, bits that
                        // onBindViewHolder reads to show images.
                        if (symbolType == 6 || listType == 2) {
                            attribute |= 16777216;
                        }
                        if (symbolType == 7 && listType == 3) {
                            attribute |= 1073741824;
                        }
                        if (symbolType == 7 && listType == 4) {
                            attribute |= Integer.MIN_VALUE;
                        }
                        if (symbolType == 8) {
                            attribute |= Integer.MIN_VALUE;
                        }
                        DecoEmojiInfo wordInfo = null;
                        // The info is taken by the same index as the symbol, and for listType 2
                        // the map lookup by symbol replaces it.
                        if (this.cachedEntries != null && (attribute & 16777216) != 0) {
                            wordInfo = (DecoEmojiInfo) this.cachedEntries.get(size);
                        }
                        if (this.cachedEmojiMap != null && listType == 2) {
                            wordInfo = (DecoEmojiInfo) this.cachedEmojiMap.get(symbol);
                        }
                        wnnWord = new WnnWord(size, symbol, symbol, "", attribute, 0, wordInfo, null);
                        // The word's index field records which kind of list it came from.
                        wnnWord.index = symbolType;
                    }
                }
                if (wnnWord == null) {
                    updateGridItems();
                    notifyCandidatesChanged();
                    return;
                }
                // Emoji not supported by the current emoji type are left unprepared
                boolean isSupported = true;
                if (symbolType == 7 && (wnnWord.attribute & 16777216) != 0 && (wnnWord.attribute & 1) != 0) {
                    DecoEmojiInfo info = wnnWord.wordInfo;
                    if (info == null) {
                        isSupported = false;
                    } else {
                        // An emoji type of 0 or less counts as type 1, so the info's type mask is
                        // tested against bit 1 then.
                        int emojiType = IWnnIME.getEmojiType();
                        if (emojiType <= 0) {
                            emojiType = 1;
                        }
                        if ((EmojiTypes.toMask(info.type) & emojiType) == 0) {
                            isSupported = false;
                        }
                    }
                }
                // Text symbols, and additional symbols with neither image bit, get their reading
                // hint as extraText; the Japanese and variant input methods count as converting
                // ones. Unsupported words are still listed, just not prepared.
                if (isSupported && (1 == symbolType || (7 == symbolType && 0 == (wnnWord.attribute & 1073741824) && 0 == (wnnWord.attribute & Integer.MIN_VALUE)))) {
                    boolean isConversionIme = false;
                    if (ime != null) {
                        IWnnImeBase imeBase = ime.getCurrentIWnnIme();
                        if (imeBase instanceof IWnnImeJaJp || imeBase instanceof IWnnImeVariant) {
                            isConversionIme = true;
                        }
                    }
                    prepareCandidate(wnnWord, isConversionIme);
                }
                // With a screen reader on, each word's text becomes a description built from its
                // candidate and reading.
                if (isAccessibilityEnabled) {
                    wnnWord.text = KeyboardAccessibilityUtils.buildCandidateDescription(ime, wnnWord.candidate, wnnWord.reading);
                }
                list.add(wnnWord);
            }
        }
    }

    @Override
    public final void setPreferences(boolean showCandidates, boolean showHints, boolean searchMode, boolean easyInput) {
        super.setPreferences(showCandidates, showHints, searchMode, easyInput);
        // Easy input replaces the emoji column count from the resources with its own.
        Resources res = ime.getResources();
        if (res != null && easyInput) {
            emojiDivision = res.getInteger(R.integer.cand_view_emoji_div_easy_input);
        }
    }

    /** Makes the page for the input method ime, {@code width} pixels wide, in the pager. */
    public final void setUp(IWnnIME ime, int width, CandidatesViewPager pager) {
        this.ime = ime;
        viewWidth = width;
        // Symbol text may be as wide as the whole page before fitTextSize shrinks it.
        textMaxWidth = width;
    }

    /** Takes the grid out of {@link #layoutView} and sets it up. */
    public final void initViews() {
        // Only a RecyclerView layout view is taken; otherwise recyclerView stays as it was, and if
        // that is null nothing is set up.
        if (layoutView instanceof RecyclerView) {
            recyclerView = (RecyclerView) layoutView;
        }
        if (null == recyclerView) {
            return;
        }
        recyclerView.setMinimumHeight(minimumHeight);
        // The grid is also the top view and the candidate area for the base class.
        topView = layoutView;
        candidateArea = layoutView;
        setupGridLayout();
    }

    /** {@inheritDoc} */
    @Override
    public final View getCandidatesListView() {
        return layoutView;
    }

    /** {@inheritDoc} The symbol view bound at the index while it is still bound there and in the grid. */
    @Override
    public final TextView getCandidateView(int index) {
        // A view in the map may since have been bound to another position or detached. Example:
        // the view bound at 3 is rebound to 15, so its id is 15 and getCandidateView(3) gives
        // null.
        TextView view = candidateViewMap.get(index);
        return (null != view && index == view.getId() && null != recyclerView
                && null != recyclerView.findContainingViewHolder(view)) ? view : null;
    }

    /** The paint a symbol is measured with: the symbols' text size and typeface. */
    private Paint newTextPaint() {
        Paint paint = new Paint();
        float size = candidateTextSize;
        // Before any symbol view has given its text size, 18 sp is used.
        if (0 >= size && null != ime) {
            size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, ime.getResources().getDisplayMetrics());
        }
        paint.setTextSize(size);
        paint.setTypeface(candidateTypeface);
        return paint;
    }

    /** The width of a word's text in pixels. */
    public final int measureWordWidth(WnnWord word) {
        String text = (null == word || null == word.candidate) ? "" : word.candidate;
        // Rounded up so a span is never a pixel short; a null word or candidate measures 0.
        return (int) Math.ceil(newTextPaint().measureText(text));
    }

    /**
     * Works out the span of each symbol: the columns its text needs, one at least and the whole row
     * at most. {@code append} keeps the spans worked out so far and adds the new symbols'.
     */
    public final void buildGridItems(boolean append) {
        // With append, spans worked out before stay and only symbols from gridItems.size() on are
        // added.
        if (!append) {
            gridItems.clear();
        }
        int columns = Math.max(1, divisionNum);
        int cellWidth = Math.max(1, viewWidth / columns);
        // Example: viewWidth 1000 and 8 columns give a cell of 125; a 300 px word needs (300 +
        // 124) / 125 = 3 spans, a 1200 px word 10, cut to 8, and an empty word 0, raised to 1.
        for (int i = gridItems.size(); i < candidates.size(); i++) {
            int span = (measureWordWidth(candidates.get(i)) + cellWidth - 1) / cellWidth;
            gridItems.add(Math.max(1, Math.min(columns, span)));
        }
    }

    /** The symbol at a grid position, or null. */
    public final WnnWord getCandidateWord(int position) {
        return getWord(position);
    }

    /** The symbol with the keyboard focus, or null. */
    public final WnnWord getFocusedWnnWord() {
        return getCandidateWord(focusedPosition);
    }

    /** Whether the symbol at a position shows in one line cut off at the end: it is wider than the row. */
    public final boolean isSingleLine(int position) {
        WnnWord word = getCandidateWord(position);
        // The test is against the whole row, not one cell, so only symbols too wide for any span
        // count get one line.
        return null != word && measureWordWidth(word) > viewWidth;
    }

    /** A symbol view was made: its colour, and its tap, long press and hover listeners. */
    public final void initCandidateView(TextView view) {
        // The first view made supplies the text size when none was set; later views and
        // newTextPaint reuse it.
        if (0 >= candidateTextSize) {
            candidateTextSize = view.getTextSize();
        }
        if (0 != textColor) {
            view.setTextColor(textColor);
        }
        // Taps go through CandidateClickListener kind 3 and long presses through
        // CandidateLongClickListener; onBindViewHolder may replace both for images.
        view.setOnClickListener(new CandidateClickListener(this, 3));
        view.setOnLongClickListener(new CandidateLongClickListener(0, this));
        view.setOnHoverListener(new CandidateHoverListener(this));
    }

    /** A reading hint view was made: its colour. */
    public final void initHintView(TextView view) {
        if (null != view && 0 != textColor) {
            view.setTextColor(textColor);
        }
    }

    /** Before a symbol is bound: its typeface ({@link #candidateTypeface} before the layout's) and text size. */
    public final void applyCandidateStyle(TextView view, Typeface typeface) {
        // Sizes in pixels, since candidateTextSize is taken from getTextSize.
        view.setTypeface((null != candidateTypeface) ? candidateTypeface : typeface);
        if (0 < candidateTextSize) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateTextSize);
        }
    }

    /** Before a reading hint is bound: its typeface. */
    public final void applyHintStyle(TextView view, Typeface typeface) {
        if (null != view) {
            view.setTypeface(typeface);
        }
    }

    /** Shrinks the view's text size until text fits maxWidth pixels, down to minSize pixels (1 at least); 0 maxWidth: no limit. */
    public final void fitTextSize(String text, TextView view, int minSize, int maxWidth) {
        if (0 >= maxWidth || null == text) {
            return;
        }
        // Measured on a copy of the view's paint so the view is changed only once, at the end.
        Paint paint = new Paint(view.getPaint());
        float size = view.getTextSize();
        // Steps down one pixel at a time. Example: text measuring 1200 px at 60 px with maxWidth
        // 1000 ends near 50 px; a minSize of 0 still stops at 1.
        while (Math.max(1, minSize) < size && paint.measureText(text) > maxWidth) {
            size -= 1;
            paint.setTextSize(size);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Shows an image symbol (its candidate is the image's path) as its image, fitted to the cell; others keep their text. */
    public final void setCandidateImage(TextView view, WnnWord word) {
        // Only a candidate that names an existing file is shown as an image.
        if (null == word.candidate || !new File(word.candidate).isFile()) {
            return;
        }
        int cell = Math.max(1, viewWidth / Math.max(1, divisionNum));
        // The first decode reads only the image size, so the sample size can be worked out before
        // any pixels are loaded.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(word.candidate, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: a 2000 x 1500 image in a 125 px cell gives 2000 / 125 = 16, so about 125 x 93
        // pixels are decoded; BitmapFactory uses powers of two for this value.
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / cell);
        Bitmap bitmap = BitmapFactory.decodeFile(word.candidate, options);
        if (null == bitmap) {
            return;
        }
        android.graphics.drawable.BitmapDrawable image = new android.graphics.drawable.BitmapDrawable(view.getResources(), bitmap);
        int width = Math.min(cell, bitmap.getWidth());
        // The height is scaled to the clamped width, in long arithmetic so width times height
        // cannot overflow an int.
        image.setBounds(0, 0, width, (int) ((long) bitmap.getHeight() * width / Math.max(1, bitmap.getWidth())));
        // The text is cleared so only the image, drawn above it, shows.
        view.setText("");
        view.setCompoundDrawables(null, image, null, null);
    }

    /** A symbol was bound at a position: it is kept by position and shows whether it is selected. */
    public final void onCandidateBound(CandidateViewHolder holder, int position, WnnWord word) {
        candidateViewMap.put(position, holder.mainTextView);
        // Selected only when it is the selectedIndex, so rebinding restores the highlight and
        // clears it on reused views.
        holder.mainTextView.setSelected(position == selectedIndex);
    }

    /** Before a text symbol is listed: with reading hints on for a converting input method, its hint becomes its extra text. */
    public final void prepareCandidate(WnnWord word, boolean isConversionIme) {
        // The hint set as extraText makes getItemViewType choose the hint layout for the word.
        if (useReadingHints && isConversionIme) {
            String hint = IWnnImeBase.annotationMap.get(word.reading);
            if (null != hint) {
                word.extraText = hint;
            }
        }
    }

    /** No symbol view stays drawn as pressed. */
    public final void clearPressedState() {
        if (null != recyclerView) {
            // Only the attached child views are reset; views in the recycled pool are untouched.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).setPressed(false);
            }
        }
    }

    /**
     * Opens the long-press dialog over the anchor: the word on top ({@link #longPressWordView}) and
     * the variant views, if any, six to a row. Hiding it without a choice runs {@link #onHidden}.
     */
    public final void showLongPressDialog(TextView anchor, WnnWord word, CandidateTextView[] views) {
        // Any earlier dialog is closed first, so at most one is open and longPressDialog names the
        // one shown.
        dismissLongPressDialog();
        Context context = anchor.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        longPressWordView = new CandidateTextView(context);
        // The word view shows the candidate, not the reading; a null word shows empty text.
        longPressWordView.setText((null == word) ? "" : word.candidate);
        longPressWordView.setGravity(Gravity.CENTER);
        longPressWordView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                context.getResources().getInteger(R.integer.candidate_longpress_dialog_candidate_word_size));
        longPressWordView.setBackgroundResource(R.drawable.color_scale);
        content.addView(longPressWordView);
        // Variant views go into a six-column grid, so a 36-cell array shows as six rows.
        if (null != views) {
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(6);
            for (CandidateTextView view : views) {
                grid.addView(view);
            }
            content.addView(grid);
        }
        Dialog dialog = new Dialog(context);
        dialog.setContentView(content);
        // Only a cancel (back key or a touch outside) runs onHidden; dismissLongPressDialog closes
        // it without that.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                onHidden();
            }
        });
        Window window = dialog.getWindow();
        // The dialog is attached to the anchor's window when it has a token; a detached anchor
        // leaves the window settings as they are.
        if (null != window && null != anchor.getWindowToken()) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.token = anchor.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
        }
        longPressDialog = dialog;
        dialog.show();
    }

    /** Closes the long-press dialog, if one is open. */
    public final void dismissLongPressDialog() {
        if (null != longPressDialog) {
            longPressDialog.dismiss();
            longPressDialog = null;
        }
    }

    /** Gives the keyboard focus to {@link #focusedView}: it alone shows as selected. */
    public final void updateFocusedView() {
        // Clears any highlight first, so at most one view stays selected.
        clearHighlight();
        if (null != focusedView) {
            focusedView.setSelected(true);
            selectedIndex = focusedPosition;
        }
    }

    /** The keyboard focus goes: no position has it or waits for it. */
    public final void clearCandidateFocus() {
        // Queued focus messages are dropped so a deferred focus cannot land after the focus was
        // cleared.
        focusHandler.removeMessages(0);
        focusedPosition = -1;
        pendingFocusPosition = -1;
        deferFocus = false;
        selectedIndex = -1;
        clearHighlight();
    }

    /**
     * Moves the keyboard focus: 997 back to the focused position (the first when none), 999 to the
     * first symbol, -999 to the last, 998 / -998 a page ({@link #pageCandidateCount}) on or back,
     * other values by that many symbols; {@code loop} wraps round at the ends. {@code deferred}
     * gives the focus through {@link #focusHandler}. A position whose view is not attached gets the
     * focus once it is ({@link #onViewAttachedToWindow}).
     */
    public final void moveFocus(int direction, boolean loop, boolean deferred) {
        int count = candidates.size();
        if (0 == count) {
            clearCandidateFocus();
            return;
        }
        int from = focusedPosition;
        int position;
        // With no focused position, 997 and any plain step give position 0.
        if (997 == direction) {
            position = Math.max(0, from);
        } else if (999 == direction) {
            position = 0;
        } else if (-999 == direction) {
            position = count - 1;
        } else {
            int step = (998 == direction) ? pageCandidateCount : ((-998 == direction) ? -pageCandidateCount : direction);
            position = (-1 == from) ? 0 : from + step;
        }
        // Example with 10 symbols and focus at 8: a step of 3 gives 11, which wraps to 1 with loop
        // and stops at 9 without; -4 wraps to (-4 % 10 + 10) % 10 = 6.
        position = loop ? ((position % count) + count) % count : Math.max(0, Math.min(count - 1, position));
        // deferFocus is set after clearing because clearCandidateFocus resets it.
        clearCandidateFocus();
        deferFocus = deferred;
        TextView view = getCandidateView(position);
        // A position with no attached view waits as pending while the grid scrolls to it;
        // onViewAttachedToWindow hands it the focus.
        if (null == view) {
            pendingFocusPosition = position;
            if (null != recyclerView) {
                recyclerView.scrollToPosition(position);
            }
            return;
        }
        focusedPosition = position;
        // Deferred focus is given later by focusHandler, which looks the view up again when the
        // message runs.
        if (deferred) {
            focusHandler.sendMessage(focusHandler.obtainMessage(0));
        } else {
            focusedView = view;
            updateFocusedView();
            focusedView = null;
        }
    }
}
