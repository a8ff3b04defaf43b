/*
 * Builds the candidate pane as one vertical LinearLayout: a pager whose adapter makes a list per
 * page, the action, delete and close buttons, and in symbol mode a category tab strip or
 * easy-input bar above and a sub menu of symbol lists below. Text candidates go from the
 * conversion engine through displayCandidates and addCandidates into textCandidatesList, which is
 * swapped for the shown page's text list once the pager reports it through handler message 0. A
 * symbol engine passed to displayCandidates turns the pane into the palette through
 * showSymbolPages, and setSymbolMode(false) returns it to one page. Keys reach the shown list
 * through handleKeyCode, and after each change updateCandidatesLayout sets the buttons' visibility
 * and asks for a new layout.
 */
package jp.co.cymera.wnnlab.candidate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Build;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import command.ImeCommand;
import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;
import jp.co.cymera.wnnlab.PagerListener;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.IWnnSymbolEngine;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import listeners.TabSelectionHandler;

/**
 * The candidate pane of the input view: it shows the conversion engine's candidates in a
 * {@link TextCandidatesList}, one line or expanded, a page of its {@link CandidatesViewPager}
 * (one page of all candidates; a page a category in symbol mode), keeps the candidate with the
 * keyboard focus and whether the pane shows the symbol list.
 */
public class CandidatesManager implements OnTabChangedListener {
    /** Candidates taken from the engine at most for one list. */
    private static final int MAX_CANDIDATES = 200;

    /** The input method the pane belongs to. */
    public final IWnnIME ime;

    /** The pane's view, which the input method puts into the input view. */
    public final LinearLayout rootView;

    /** The lists of the pane by their key (the page); {@link #viewType} is the shown one's. */
    public final HashMap<Integer, CandidatesList> candidatesListMap = new HashMap<>();

    /** The key of the shown list in {@link #candidatesListMap}: the page the pager shows. */
    public int viewType;

    /** The drawable state of a pressed button. */
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    /** The drawable state of a button not pressed. */
    public static final int[] STATE_NORMAL = {};

    /** The category names of the symbol pages (symbol type 1), by page; the first is the history. */
    public static String[] EMOJI_CATEGORY_NAMES = {};

    /** The category names of the emoji pages (symbol type 3), by page; the first is the history. */
    public static String[] ICON_CATEGORY_NAMES = {};

    /** Width and height of a pane button in dp. */
    private static final int BUTTON_SIZE_DP = 40;

    /** The symbol lists of the palette's sub menu tabs: symbols, kaomoji, emoji, the images in Downloads. */
    private static final int[] SYMBOL_LIST_MODES = {1, 2, 3, 8, 6, 7};

    /** Delay in ms between two deletes while the delete button is held. */
    private static final int DELETE_REPEAT_MS = 50;

    /**
     * The pane's handler: message 0 (obj: a candidate list) tells that the pager made a page's
     * list; message 1 deletes a character and repeats while the delete button is held.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // obj must be the CandidatesList the pager made; a message 0 carrying another kind
                // of object would throw ClassCastException here.
                onListCreated((CandidatesList) msg.obj);
                break;
            case 1:
                if (null != ime) {
                    ime.processKeyEventDel();
                    // Each delete posts the next one 50 ms later, so a held button deletes about
                    // 20 characters a second until message 1 is removed (dismissCandidates and
                    // clearCandidates remove it); without an input method the chain stops.
                    sendMessageDelayed(obtainMessage(1), DELETE_REPEAT_MS);
                }
                break;
            default:
                break;
            }
        }
    };

    /** The pager of the candidate pages; its {@link CandidatesPagerAdapter} makes a page's list. */
    public CandidatesViewPager viewPager;

    /**
     * The number of pages of {@link #viewPager}: one in text mode (the list of all candidates,
     * paged within the list), one a category in symbol mode.
     */
    public int pageCount = 1;

    /** The engine whose candidates the pages show (the conversion or the symbol engine), or null. */
    public CandidateEngine engine;

    /** Whether the pages run from the last category to the first (right-to-left). */
    public boolean isReversed;

    /** The categories of the symbol pages (one a page). */
    public ArrayList<Object> categories = new ArrayList<>();

    /** The kind of symbol list shown (1 symbols, 3 emoji, 6 deco-emoji, ...), 0 for none. */
    public int symbolType;

    /** The deco-emoji category items of symbol type 6, in page order. */
    public ArrayList<Object> candidateItems = new ArrayList<>();

    /** The preferences the pages' lists are set up with: auto correction, prediction, learning, easy input display. */
    public boolean prefAutoCorrection;

    /** Whether prediction is on (handed to the pages' lists). */
    public boolean prefPrediction = true;

    /** Whether learning is on (handed to the pages' lists). */
    public boolean prefLearning = true;

    /** Whether the easy-input display style is on (handed to the pages' lists). */
    public boolean prefDisplayStyle;

    /** Candidate lines shown in portrait. */
    public int portraitLineCount = 1;

    /** Candidate lines shown in landscape. */
    public int landscapeLineCount = 1;

    /** Whether a long press on a candidate opens the word menu. */
    public boolean enableCandidateLongClick = true;

    /** The keyboard style the lists draw for (0 the default). */
    public int keyboardStyle;

    /** The candidate text size setting (0 the default). */
    public int candidateSize;

    /** Whether hint labels are corrected (handed to the pages' lists). */
    public boolean hintLabelCorrection;

    /** The candidate index the first page starts at. */
    public int startIndex;

    /** The symbol pane's view, or null when none shows. */
    public View symbolView;

    /** Whether a scroll of the category strip must lay out the pane again. */
    public boolean isScrollChangePending;

    /** The bar with the category name and its next and previous buttons, or null. */
    public View categoryBarView;

    /** The category strip's scroller, or null. */
    public HorizontalScrollView scrollView;

    /** Whether the pane shows category tabs. */
    public boolean hasTabs;

    /** Whether {@link #viewPager}, {@link #scrollView} and {@link #rootView} were laid out since they were made. */
    public boolean isPagerLaidOut;

    /** See {@link #isPagerLaidOut}. */
    public boolean isScrollViewLaidOut;

    /** See {@link #isPagerLaidOut}. */
    public boolean isRootLaidOut;

    /** Notes the first layout of {@link #viewPager}. */
    public final CandidatesLayoutListener pagerLayoutListener = new CandidatesLayoutListener(this, 0);

    /** Notes the first layout of {@link #scrollView}. */
    public final CandidatesLayoutListener scrollViewLayoutListener = new CandidatesLayoutListener(this, 1);

    /** Notes the first layout of {@link #rootView}. */
    public final CandidatesLayoutListener rootLayoutListener = new CandidatesLayoutListener(this, 2);

    /** The pane's buttons, shown with the full view and the symbol list: action, delete and close. */
    public LinearLayout buttonBar;

    /** The action button: leaves the symbol list, else opens or closes the full view. */
    public TextView actionButton;

    /** The delete button: deletes a character, again and again while held. */
    public TextView deleteButton;

    /** The close button: closes the candidates (a long press too). */
    public TextView closeButton;

    /**
     * The list of the engine's candidates: the text list of the shown page once the pager made it
     * (handler message 0); until then a list not shown keeps the candidates.
     */
    public TextCandidatesList textCandidatesList = new TextCandidatesList();

    /** Whether the pane shows the symbol list instead of the candidates of the composing text. */
    public boolean isSymbolMode;

    /** The tab host of the palette's category tabs (its tab strip is android.R.id.tabs), or null before the palette first shows. */
    public SymbolCandidatesCategoryListTabHost tabHost;

    /** The on-screen location (x, y) of {@link #tabHost}, filled when its accessibility node is made. */
    public final int[] tabBaseLocation = new int[2];

    /** The sub menu (its tabs in R.id.tab_base inside R.id.tab_scroll), or null when none shows. */
    public ViewGroup subMenuView;

    /** The on-screen location (x, y) of {@link #subMenuView}, filled when its accessibility node is made. */
    public final int[] subMenuLocation = new int[2];

    /** The first button of the sub menu, or null. */
    public View subMenuFirstButton;

    /** The second button of the sub menu, or null. */
    public View subMenuSecondButton;

    /** The last button of the sub menu (after the tabs), or null. */
    public View subMenuLastButton;

    /** A pane for the input method, with an empty candidate list; the pager makes its page once laid out. */
    public CandidatesManager(IWnnIME ime) {
        this.ime = ime;
        rootView = new LinearLayout(ime);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // The first list works on the shared iWnnEngine before the pager has made any page;
        // onListCreated later hands its engine and candidates to the page's list.
        textCandidatesList.initialize(ime, iWnnEngine.instance);
        viewType = 0;
        engine = iWnnEngine.instance;
        // Set so the list's primary and secondary buttons act on this pane instead of sending
        // commands.
        textCandidatesList.candidatesManager = this;
        viewPager = new CandidatesViewPager(ime);
        viewPager.setAdapter(new CandidatesPagerAdapter(this));
        viewPager.addOnPageChangeListener(new PagerListener(1, this));
        rootView.addView(viewPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The buttons are added after the pager, so the bar sits under it in rootView.
        createButtons();
        // Watching starts last, once the pager exists; scrollView is still null then, so it counts
        // as laid out, and the strip made later in showCategoryViews gets only a scroll listener.
        watchLayout();
    }

    /** Makes the pane's action, delete and close buttons in {@link #buttonBar}, at the right under the list. */
    public void createButtons() {
        buttonBar = new LinearLayout(ime);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        actionButton = newButton("\u21c4");
        actionButton.setOnClickListener(new CandidateButtonClickListener(this, 0));
        deleteButton = newButton("\u232b");
        // The delete button takes touches rather than clicks, as holding it must repeat the
        // delete.
        deleteButton.setOnTouchListener(new CandidatesTouchListener(this, 0));
        closeButton = newButton("\u00d7");
        closeButton.setOnClickListener(new CandidateButtonClickListener(this, 1));
        // The close button closes on a long press as well.
        closeButton.setOnLongClickListener(new CandidateLongClickListener(1, this));
        // 40 dp in pixels: at a density of 2.0 each button is 80 px square.
        int size = Math.round(BUTTON_SIZE_DP * ime.getResources().getDisplayMetrics().density);
        buttonBar.addView(actionButton, new LinearLayout.LayoutParams(size, size));
        buttonBar.addView(deleteButton, new LinearLayout.LayoutParams(size, size));
        buttonBar.addView(closeButton, new LinearLayout.LayoutParams(size, size));
        // Hidden until updateButtons finds that it should show.
        buttonBar.setVisibility(View.GONE);
        rootView.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A button of {@link #buttonBar}: a label on the button background, coloured by its state. */
    private TextView newButton(String label) {
        TextView button = new TextView(ime);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ime.getResources().getColorStateList(R.color.candidate_text, null));
        button.setBackground(CandidatesList.newButtonBackground(ime));
        return button;
    }

    /** Shows {@link #buttonBar} with the full view and the symbol list (with candidates), else hides it. */
    public void updateButtons() {
        if (null != buttonBar) {
            // The bar shows only outside symbol mode while the shown list is expanded and holds
            // candidates; all three are read at call time, so this must run after each change, as
            // updateCandidatesLayout does.
            boolean show = !isSymbolMode && isExpanded() && !textCandidatesList.candidates.isEmpty();
            buttonBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (null != subMenuView) {
            // The sub menu follows symbol mode alone.
            subMenuView.setVisibility(isSymbolMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Waits for the first layout of the pane's views ({@link CandidatesLayoutListener}): a view the
     * pane does not have counts as laid out. A scroll of the category strip is watched too.
     */
    public void watchLayout() {
        // A view the pane lacks counts as already laid out, so only present views are waited for;
        // the root is always waited for.
        isPagerLaidOut = (null == viewPager);
        isScrollViewLaidOut = (null == scrollView);
        isRootLaidOut = false;
        if (null != viewPager) {
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(pagerLayoutListener);
        }
        if (null != scrollView) {
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollViewLayoutListener);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new CandidatesScrollListener(this));
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
    }

    /**
     * A page's list was made by the pager: the shown page's list becomes the current one; a text
     * list becomes {@link #textCandidatesList} and takes over its candidates and form.
     */
    public void onListCreated(CandidatesList list) {
        // Lists the pager makes for pages not shown are ignored; a list counts only when
        // candidatesListMap holds it for the pager's current item.
        if (null != list && null != viewPager && list == candidatesListMap.get(viewPager.getCurrentItem())) {
            viewType = viewPager.getCurrentItem();
            list.candidatesManager = this;
            if (list instanceof TextCandidatesList && list != textCandidatesList) {
                TextCandidatesList text = (TextCandidatesList) list;
                // The new text list takes the engine and the full-width state first, then a copy
                // of the candidates, and only then replaces textCandidatesList, since the copy
                // reads the old list.
                text.candidateEngine = textCandidatesList.candidateEngine;
                text.isFullWidth = textCandidatesList.isFullWidth;
                text.setCandidates(textCandidatesList.candidates);
                textCandidatesList = text;
            }
            updateCandidatesLayout(this);
        }
    }

    /** The list of the shown page ({@link #viewType}), or null. */
    public CandidatesList getCurrentList() {
        return candidatesListMap.get(viewType);
    }

    /** The candidate index the first page starts at. */
    public int getStartIndex() {
        return startIndex;
    }

    /** The category shown on a page (pages and categories run alike). */
    public int getCategoryPosition(int page) {
        return page;
    }

    /** The tab of the category shown on a page. */
    public int getTabIndex(int page) {
        return getCategoryPosition(page);
    }

    /** Whether the pane pages through categories. */
    public boolean hasCategories() {
        // One page means no categories; showPages(1) restores one page when the palette is left.
        return 1 < pageCount;
    }

    /** Shows the page of a category. */
    public void selectCategory(int position) {
        if (null != viewPager && 0 <= position && position < pageCount) {
            // Reversed pages map category p to page pageCount - 1 - p, e.g. 5 pages, category 1 is
            // page 3; positions out of range do nothing.
            viewPager.setCurrentItem(isReversed ? pageCount - 1 - position : position, false);
        }
    }

    /** Selects the tab of a category (when the pane has a tab host). */
    public void selectTab(int tabIndex) {
        if (null != tabHost && 0 <= tabIndex) {
            // A negative index or a missing tab host does nothing.
            tabHost.setCurrentTab(tabIndex);
        }
    }

    /** The pager shows another page: its list becomes the current one, with no selection. */
    public void onPageChanged() {
        if (null == viewPager) {
            return;
        }
        // viewType follows the pager so getCurrentList and the key handling use the new page.
        viewType = viewPager.getCurrentItem();
        CandidatesList list = getCurrentList();
        if (null != list) {
            // The old selection index means nothing on another page, so it is dropped.
            list.selectedIndex = -1;
            list.updateSelection();
        }
        if (hasTabs) {
            // The tab is kept in step only while tabs are shown.
            selectTab(getTabIndex(viewType));
        }
    }

    /** A category tab was selected (its tag is the category): the pager shows its page. */
    @Override
    public void onTabChanged(String tabId) {
        // Tags are the category index as a decimal string, set in showCategoryViews; a tag that is
        // not a number would throw NumberFormatException.
        selectCategory(Integer.parseInt(tabId));
    }

    /** The pager's scroll came to rest: the pane is laid out again for the page shown. */
    public void onScrollSettled() {
        updateCandidatesLayout(this);
    }

    /** Shows the lists again; {@code resetSelection} drops the selection first. */
    public void refreshCandidates(boolean resetSelection) {
        // Every page's list is redrawn, not only the shown one.
        for (CandidatesList list : candidatesListMap.values()) {
            if (resetSelection) {
                list.selectedIndex = -1;
            }
            list.updateCandidates();
        }
        updateCandidatesLayout(this);
    }

    /** The candidate area was touched: the category strip's scroll bar hides and an open popup keyboard closes. */
    public void onCandidateAreaTouched() {
        if (null != scrollView) {
            scrollView.setHorizontalScrollBarEnabled(false);
        }
        DefaultSoftKeyboard keyboard = (null == ime) ? null : ime.getCurrentDefaultSoftKeyboard();
        // Only a popup keyboard that is showing is closed.
        if (null != keyboard && keyboard.isPopupKeyboardShowing()) {
            keyboard.closePopupKeyboard();
        }
    }

    /** Closes the candidates: the full view goes back to one line, none shows and the symbol list is left. */
    public void dismissCandidates() {
        // The repeating delete stops first, so no delete fires after the candidates close.
        handler.removeMessages(1);
        closeCandidates();
    }

    /** The pane's action button: leaves the symbol list for the candidates, else closes the full view. */
    public void handleButtonAction() {
        if (isSymbolMode && null != ime) {
            ime.sendCommand(new ImeCommand(-268435424));
        } else {
            setExpanded(!isExpanded());
        }
    }

    /** Another button of the pane: the next or previous category by its id; others close the candidates. */
    public void handleButtonClick(View v) {
        // A null view has no id and falls to the last branch, which closes the candidates.
        int id = (null == v) ? View.NO_ID : v.getId();
        // Next and previous count from the current page's category; selectCategory ignores
        // positions out of range, so next on the last category does nothing.
        int position = (null == viewPager) ? 0 : getCategoryPosition(viewPager.getCurrentItem());
        if (R.id.category_symbol_next_button == id) {
            selectCategory(position + 1);
        } else if (R.id.category_symbol_prev_button == id) {
            selectCategory(position - 1);
        } else {
            dismissCandidates();
        }
    }

    /** Lays out the pane again after its views changed size; its buttons show as the view has them. */
    public static void updateCandidatesLayout(CandidatesManager manager) {
        if (null != manager) {
            // The buttons are set before the layout request, so the new layout already has their
            // visibility.
            manager.updateButtons();
            manager.rootView.requestLayout();
        }
    }

    /** Shows the pane's lists again. */
    public void update() {
        textCandidatesList.updateCandidates();
        updateCandidatesLayout(this);
    }

    /**
     * Shows the candidates the engine found last (its list from the start): those of the
     * conversion engine; an engine of another kind gives none.
     */
    public void displayCandidates(CandidateEngine engine) {
        // A symbol engine turns the pane into the palette and shows no text candidates.
        if (engine instanceof IWnnSymbolEngine) {
            showSymbolPages((IWnnSymbolEngine) engine);
            return;
        }
        ArrayList<WnnWord> words = new ArrayList<>();
        if (engine instanceof iWnnEngine) {
            iWnnEngine conversion = (iWnnEngine) engine;
            // Candidates are read from index 0 until the engine returns null or 200 are taken; an
            // engine of another kind gives an empty list.
            for (int i = 0; i < MAX_CANDIDATES; i++) {
                WnnWord word = conversion.getCandidate(i);
                if (null == word) {
                    break;
                }
                words.add(word);
            }
        }
        // The engine is stored on the list even when it gave no words.
        textCandidatesList.candidateEngine = engine;
        textCandidatesList.setCandidates(words);
        updateCandidatesLayout(this);
    }

    /** Shows more candidates after those shown (the web-API ones). */
    public void addCandidates(List<WnnWord> words) {
        // A new list is needed: getCandidates returns textCandidatesList.candidates itself, which
        // setCandidates clears before copying.
        ArrayList<WnnWord> all = new ArrayList<>(getCandidates());
        all.addAll(words);
        textCandidatesList.setCandidates(all);
        updateCandidatesLayout(this);
    }

    /** The shown candidates, in order. */
    public ArrayList<WnnWord> getCandidates() {
        return textCandidatesList.candidates;
    }

    /** Shows no candidates; the focus goes and the list becomes one line again. */
    public void clearCandidates() {
        // The list goes back to one line before it is emptied and redrawn, and the repeating
        // delete stops too.
        textCandidatesList.isFullWidth = false;
        handler.removeMessages(1);
        textCandidatesList.clearCandidates();
        updateCandidatesLayout(this);
    }

    /** Closes the candidates: none shows and the symbol list is left. */
    public void closeCandidates() {
        setSymbolMode(false);
    }

    /** Whether the pane shows the symbol list. */
    public boolean isSymbolMode() {
        return isSymbolMode;
    }

    /** Shows the symbol list (true) or the candidates of the composing text (false); the shown candidates go. */
    public void setSymbolMode(boolean symbolMode) {
        isSymbolMode = symbolMode;
        // Only leaving a palette that was shown resets it: the conversion engine returns, the
        // categories and tabs go, the strip and bar hide, and the pager goes back to one page.
        if (!symbolMode && 0 != symbolType) {
            symbolType = 0;
            engine = iWnnEngine.instance;
            categories.clear();
            hasTabs = false;
            for (View bar : new View[] {scrollView, categoryBarView}) {
                if (null != bar) {
                    bar.setVisibility(View.GONE);
                }
            }
            showPages(1);
        }
        // The text candidates are cleared both when entering the palette and when leaving it.
        clearCandidates();
    }

    /**
     * Shows the symbol palette of the engine's list, a page a category (0 the history) with the
     * category tabs, or in easy input the category bar, and its sub menu of lists. It opens on
     * the history, or on the first category while the history is empty.
     */
    public void showSymbolPages(IWnnSymbolEngine symbolEngine) {
        engine = symbolEngine;
        symbolType = symbolEngine.mode;
        // The easy-input preference is read anew each time, since it decides between tabs and the
        // category bar below.
        prefDisplayStyle = PreferenceManager.getDefaultSharedPreferences(ime).getBoolean("opt_easy_input_mode_key", false);
        categories.clear();
        if (6 == symbolType || 7 == symbolType) {
            // The deco-emoji and additional lists' categories come from the deco-emoji app.
            categories.add(ime.getString(R.string.ti_description_symbol_category_history));
            categories.addAll(java.util.Arrays.asList(symbolEngine.getCategoryNames()));
        } else {
            // Other lists name their categories by string ids chosen by type and Android level.
            for (int id : getCategoryNameIds(symbolType)) {
                categories.add(ime.getString(id));
            }
        }
        String[] names = categories.toArray(new String[0]);
        // The names are kept in the static fields only for symbols (type 1) and emoji (type 3).
        if (1 == symbolType) {
            EMOJI_CATEGORY_NAMES = names;
        } else if (3 == symbolType) {
            ICON_CATEGORY_NAMES = names;
        }
        // The pages are made before a category is selected, since selectCategory checks the
        // position against the new pageCount.
        showPages(names.length);
        showCategoryViews(names);
        showSubMenu(symbolEngine);
        // History is category 0; an empty history opens on category 1 instead, in both the pager
        // and the tabs.
        int first = symbolEngine.getHistory().isEmpty() ? 1 : 0;
        selectCategory(first);
        selectTab(first);
        // The easy-input bar shows the name of the opened category.
        if (null != categoryBarView) {
            ((TextView) categoryBarView.findViewById(R.id.category_symbol_view_area)).setText(names[first]);
        }
        updateCandidatesLayout(this);
    }

    /** The names of a symbol list's categories (string ids, the history first), for the emoji by Android level. */
    private static int[] getCategoryNameIds(int type) {
        // Types 1, 2 and 8 have fixed lists; every other type takes the list of the highest level
        // reached, e.g. API 33 gives fifteenCategoryIds, API 31 thirteenPointOneCategoryIds and
        // API 23 humanCategoryIds.
        int sdk = Build.VERSION.SDK_INT;
        if (1 == type) {
            return KeyboardAccessibilityUtils.normalCategoryIds;
        } else if (2 == type) {
            return KeyboardAccessibilityUtils.smileCategoryIds;
        } else if (8 == type) {
            return new int[] {R.string.ti_description_symbol_category_history, R.string.ti_description_symbol_category_image};
        } else if (36 <= sdk) {
            return KeyboardAccessibilityUtils.sixteenCategoryIds;
        } else if (34 <= sdk) {
            return KeyboardAccessibilityUtils.fifteenPointOneCategoryIds;
        } else if (33 <= sdk) {
            return KeyboardAccessibilityUtils.fifteenCategoryIds;
        } else if (32 <= sdk) {
            return KeyboardAccessibilityUtils.fourteenCategoryIds;
        } else if (30 <= sdk) {
            return KeyboardAccessibilityUtils.thirteenPointOneCategoryIds;
        } else if (29 <= sdk) {
            return KeyboardAccessibilityUtils.twelveCategoryIds;
        } else if (24 <= sdk) {
            return KeyboardAccessibilityUtils.nineCategoryIds;
        }
        return KeyboardAccessibilityUtils.humanCategoryIds;
    }

    /** Makes the pager show count pages, made anew by its adapter. */
    private void showPages(int count) {
        // The map is cleared so lists of the old pages are not found; notifyDataSetChanged makes
        // the adapter build the new pages, and the pager starts again at page 0.
        candidatesListMap.clear();
        pageCount = count;
        viewType = 0;
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Shows the palette's category tabs in their scroll strip above the pages, one tab a category
     * (its tag the category), or in easy input the category bar with its previous and next buttons.
     */
    private void showCategoryViews(String[] names) {
        // The tab host, its scroll strip and the category bar are built once and reused; later
        // calls only rebuild the tabs.
        if (null == tabHost) {
            tabHost = new SymbolCandidatesCategoryListTabHost(ime);
            tabHost.setTypeWnnAccessibilityNodeProvider(4);
            LinearLayout column = new LinearLayout(ime);
            column.setOrientation(LinearLayout.VERTICAL);
            SymbolCandidatesCategoryListTabWidget strip = new SymbolCandidatesCategoryListTabWidget(ime, null);
            // The strip and the content get android.R.id.tabs and android.R.id.tabcontent, and are
            // added, before setup() is called on the host.
            strip.setId(android.R.id.tabs);
            strip.setTabSelectionListener(new TabSelectionHandler(tabHost));
            FrameLayout content = new FrameLayout(ime);
            content.setId(android.R.id.tabcontent);
            column.addView(strip);
            column.addView(content);
            tabHost.addView(column);
            tabHost.setup();
            tabHost.setOnTabChangedListener(this);
            scrollView = new HorizontalScrollView(ime);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(tabHost);
            scrollView.setOnTouchListener(new CandidatesTouchListener(this, 1));
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new CandidatesScrollListener(this));
            // Inserted at the top of rootView: the strip at 0 and the category bar at 1, both
            // above the pager.
            rootView.addView(scrollView, 0);
            categoryBarView = newCategoryBar();
            rootView.addView(categoryBarView, 1);
        }
        // The listener is off while the tabs are cleared and added, so rebuilding them moves no
        // page; it is set again afterwards.
        tabHost.setOnTabChangedListener(null);
        tabHost.clearAllTabs();
        for (int i = 0; i < names.length; i++) {
            final String label = names[i];
            // The tag is the category index as text, which onTabChanged parses back.
            String tag = String.valueOf(i);
            tabHost.addTab(new SymbolCandidatesCategoryListTabHost.TabSpec(tag, () -> newTab(label),
                    new TabContentStrategy(tag, new SymbolCandidatesCategoryListTabContentView(ime))));
        }
        tabHost.setOnTabChangedListener(this);
        // The strip scrolls back to the first tab for the new list.
        scrollView.scrollTo(0, 0);
        // Easy input shows the category bar instead of the tabs; hasTabs also decides whether
        // onPageChanged selects tabs.
        hasTabs = !prefDisplayStyle;
        scrollView.setVisibility(hasTabs ? View.VISIBLE : View.GONE);
        categoryBarView.setVisibility(hasTabs ? View.GONE : View.VISIBLE);
    }

    /** The list tabs' names by list (symbols, kaomoji, emoji, images, deco-emoji, additional), as {@link #SYMBOL_LIST_MODES}. */
    private static final int[] SYMBOL_LIST_NAMES = {R.string.ti_symbol_list_symbol, R.string.ti_symbol_list_kaomoji,
        R.string.ti_symbol_list_emoji, R.string.ti_description_symbol_category_image, R.string.ti_symbol_list_decoemoji,
        R.string.ti_symbol_list_additional};

    /**
     * Shows the palette's sub menu under its pages: the return button (first, it leaves the
     * palette), the close button (second), the list tabs in their scroll strip (a tab shows its
     * list) and the delete button (last, repeating while held). The tab of the shown list is selected.
     */
    private void showSubMenu(final IWnnSymbolEngine symbolEngine) {
        // Built once, so the tabs' click handlers keep the engine of the first call.
        if (null == subMenuView) {
            jp.co.cymera.wnnlab.WnnLinearLayout menu = new jp.co.cymera.wnnlab.WnnLinearLayout(ime, null);
            menu.setTypeWnnAccessibilityNodeProvider(5);
            subMenuFirstButton = newButton("\u21a9");
            subMenuFirstButton.setContentDescription(ime.getString(R.string.ti_menu_bar_back));
            subMenuFirstButton.setOnClickListener(new CandidateButtonClickListener(this, 0));
            subMenuSecondButton = newButton("\u00d7");
            subMenuSecondButton.setContentDescription(ime.getString(R.string.ti_menu_bar_close));
            subMenuSecondButton.setOnClickListener(new CandidateButtonClickListener(this, 1));
            HorizontalScrollView strip = new HorizontalScrollView(ime);
            strip.setId(R.id.tab_scroll);
            LinearLayout tabs = new LinearLayout(ime);
            tabs.setId(R.id.tab_base);
            for (int i = 0; i < SYMBOL_LIST_MODES.length; i++) {
                final int mode = SYMBOL_LIST_MODES[i];
                TextView tab = newTab(ime.getString(SYMBOL_LIST_NAMES[i]));
                tab.setOnClickListener(v -> {
                    // A tab sets the engine's mode and shows the palette again for that list.
                    symbolEngine.mode = mode;
                    showSymbolPages(symbolEngine);
                });
                tabs.addView(tab);
            }
            strip.addView(tabs);
            subMenuLastButton = newButton("\u232b");
            subMenuLastButton.setContentDescription(ime.getString(R.string.ti_menu_bar_delete));
            subMenuLastButton.setOnTouchListener(new CandidatesTouchListener(this, 0));
            int size = Math.round(BUTTON_SIZE_DP * ime.getResources().getDisplayMetrics().density);
            menu.addView(subMenuFirstButton, new LinearLayout.LayoutParams(size, size));
            menu.addView(subMenuSecondButton, new LinearLayout.LayoutParams(size, size));
            // The tab strip has width 0 and weight 1, so it takes the width left between the
            // buttons.
            menu.addView(strip, new LinearLayout.LayoutParams(0, size, 1));
            menu.addView(subMenuLastButton, new LinearLayout.LayoutParams(size, size));
            subMenuView = menu;
            rootView.addView(subMenuView);
        }
        // The tab_base children are in SYMBOL_LIST_MODES order, so child i is the tab of mode i.
        ViewGroup tabs = subMenuView.findViewById(R.id.tab_base);
        for (int i = 0; i < SYMBOL_LIST_MODES.length; i++) {
            // Only the tab of the shown list is marked selected.
            tabs.getChildAt(i).setSelected(SYMBOL_LIST_MODES[i] == symbolType);
            // The deco-emoji and additional lists show while the deco-emoji app's service is bound.
            tabs.getChildAt(i).setVisibility(SYMBOL_LIST_MODES[i] < 6 || SYMBOL_LIST_MODES[i] > 7
                    || symbolEngine.isEnableDecoEmoji() ? View.VISIBLE : View.GONE);
        }
    }

    /** A category tab: its name on the button background. */
    private TextView newTab(String label) {
        TextView tab = newButton(label);
        tab.setSingleLine(true);
        tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 8 dp of padding on each side, e.g. 16 px at density 2.0.
        int padding = Math.round(8 * ime.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setContentDescription(label);
        return tab;
    }

    /** The easy-input category bar: the previous button (tag 1), the category's name, the next button (tag 0). */
    private View newCategoryBar() {
        LinearLayout bar = new LinearLayout(ime);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(ime);
        name.setId(R.id.category_symbol_view_area);
        name.setGravity(Gravity.CENTER);
        int[] ids = {R.id.category_symbol_prev_button, R.id.category_symbol_next_button};
        String[] labels = {"\u25c0", "\u25b6"};
        for (int i = 0; i < 2; i++) {
            Button button = new Button(ime);
            button.setId(ids[i]);
            button.setText(labels[i]);
            // 1 - i tags the first (previous) button 1 and the second (next) button 0.
            button.setTag(1 - i);
            button.setBackground(CandidatesList.newButtonBackground(ime));
            button.setOnTouchListener(new CandidatesTouchListener(this, 2));
            bar.addView(button);
            // The name goes in after the first button, so the order is previous, name, next, with
            // the name taking the free width.
            if (0 == i) {
                bar.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // Hidden until showCategoryViews shows it for easy input.
        bar.setVisibility(View.GONE);
        return bar;
    }

    /** Whether the shown list is expanded (the full view, one candidate a line). */
    public boolean isExpanded() {
        // Read from the shown page's text list, or textCandidatesList when that page has none.
        return getCurrentTextList().isFullWidth;
    }

    /** Expands the shown list to the full view or makes it one line again. */
    public void setExpanded(boolean expanded) {
        getCurrentTextList().setExpanded(expanded);
        updateCandidatesLayout(this);
    }

    /** Whether the full candidate list is open over the keyboard. */
    public boolean isPopupShowing() {
        return isExpanded();
    }

    /** Closes the full candidate list back to one line. */
    public void dismissPopup() {
        setExpanded(false);
    }

    /** The text list of the shown page (the pane's own list when the page shows another kind). */
    public TextCandidatesList getCurrentTextList() {
        CandidatesList list = getCurrentList();
        // A symbol page or no page at all falls back to textCandidatesList, so the text methods
        // here never get null.
        return (list instanceof TextCandidatesList) ? (TextCandidatesList) list : textCandidatesList;
    }

    /** Whether a candidate has the keyboard focus; the palette takes the keys while its page shows symbols. */
    public boolean isFocusCandidate() {
        // On a symbol page any symbols count as focus, so the palette takes the keys whenever it
        // has symbols.
        if (isSymbolMode && getCurrentList() instanceof SymbolCandidatesList) {
            return !getCurrentList().candidates.isEmpty();
        }
        return 0 <= getCurrentTextList().selectedIndex;
    }

    /** Gives the keyboard focus to the candidate at an index; -1 takes it from all. */
    public void setFocusIndex(int index) {
        TextCandidatesList list = getCurrentTextList();
        // An index the list does not accept as selectable becomes -1, which clears the focus.
        list.selectedIndex = list.isSelectableItem(index) ? index : -1;
        list.updateSelection();
    }

    /** Takes the keyboard focus from the candidates. */
    public void clearFocusCandidate() {
        if (isFocusCandidate()) {
            setFocusIndex(-1);
        }
    }

    /** Takes the keyboard focus from the candidates (the selection of a touched candidate). */
    public void clearSelection() {
        clearFocusCandidate();
    }

    /** The focused candidate, or null. */
    public WnnWord getFocusedCandidate() {
        TextCandidatesList list = getCurrentTextList();
        // No focus (-1) gives null through getWord.
        return list.getWord(list.selectedIndex);
    }

    /**
     * A key for the candidates of the shown page: right (or down) selects the next candidate and
     * left (or up) the previous one, across pages and around; page down and page up the first of
     * the next and the previous page; home the first candidate, end the last one; enter or centre
     * commits the selected one. Returns whether the key was used.
     */
    public boolean handleKeyCode(int keyCode) {
        // A symbol page takes every key through handleSymbolKey.
        if (isSymbolMode && getCurrentList() instanceof SymbolCandidatesList) {
            return handleSymbolKey((SymbolCandidatesList) getCurrentList(), keyCode);
        }
        TextCandidatesList list = getCurrentTextList();
        // An empty list uses no key and returns false.
        if (0 == list.getItemCount()) {
            return false;
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            list.moveSelection(1, false, false);
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_UP:
            list.moveSelection(-1, false, false);
            return true;
        case KeyEvent.KEYCODE_PAGE_DOWN:
            list.moveToPreviousOrNextPage(true);
            return true;
        case KeyEvent.KEYCODE_PAGE_UP:
            list.moveToPreviousOrNextPage(false);
            return true;
        case KeyEvent.KEYCODE_MOVE_HOME:
            list.moveToFirstOrLastPage(false);
            return true;
        case KeyEvent.KEYCODE_MOVE_END:
            list.moveToFirstOrLastPage(true);
            return true;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Without a selection enter and centre stay unused, so the caller can handle them.
            if (list.selectedIndex < 0) {
                return false;
            }
            list.commitCandidate(list.selectedIndex);
            return true;
        default:
            return false;
        }
    }

    /**
     * A key for the palette's grid: right and left move the focus a symbol on (round the ends),
     * down and up a row, page down and page up a page, home and end to the first and the last
     * symbol; enter or centre commits the focused symbol. Returns whether the key was used.
     */
    private boolean handleSymbolKey(SymbolCandidatesList list, int keyCode) {
        // A row step is the list's column count, at least 1 so up and down always move.
        int row = Math.max(1, list.divisionNum);
        int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_PAGE_UP,
            KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MOVE_END};
        // moves[i] is the step for keys[i]; e.g. with divisionNum 8, down moves +8 and up -8,
        // while the page and end keys pass 998 and 999 with their signs to moveFocus.
        int[] moves = {1, -1, row, -row, 998, -998, 999, -999};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keyCode) {
                // The second argument is true only for right and left (i 0 and 1), the keys that
                // go round the ends.
                list.moveFocus(moves[i], i < 2, false);
                return true;
            }
        }
        WnnWord word = list.getFocusedWnnWord();
        // Enter or centre with no focused symbol, and any other key, stay unused.
        if ((KeyEvent.KEYCODE_ENTER != keyCode && KeyEvent.KEYCODE_DPAD_CENTER != keyCode) || null == word) {
            return false;
        }
        list.commitWord(word);
        return true;
    }

    /** The width of the pane's view in pixels. */
    public int getViewWidth() {
        // 0 until the root view has been laid out.
        return rootView.getWidth();
    }
}
