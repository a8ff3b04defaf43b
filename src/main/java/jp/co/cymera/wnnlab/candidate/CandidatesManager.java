package jp.co.cymera.wnnlab.candidate;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * The candidate pane of the input view: it shows the conversion engine's candidates in a
 * {@link TextCandidatesList}, one line or expanded, keeps the candidate with the keyboard focus
 * and whether the pane shows the symbol list.
 */
public class CandidatesManager {
    /** Candidates taken from the engine at most for one list. */
    private static final int MAX_CANDIDATES = 200;

    /** The input method the pane belongs to. */
    public final IWnnIME ime;

    /** The pane's view, which the input method puts into the input view. */
    public final LinearLayout rootView;

    /** The lists of the pane by their key (the page); {@link #viewType} is the shown one's. */
    public final HashMap<Integer, CandidatesList> viewMap = new HashMap<>();

    /** The key of the shown list in {@link #viewMap}. */
    public int viewType;

    /** The list of the engine's candidates. */
    public final TextCandidatesList textCandidatesList = new TextCandidatesList();

    /** Whether the pane shows the symbol list instead of the candidates of the composing text. */
    public boolean isSymbolMode;

    /** The tab host of the candidate tabs (its tab widget is android.R.id.tabs), or null when none shows. */
    public TabHost tabHost;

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

    /** A pane for the input method, with an empty candidate list. */
    public CandidatesManager(IWnnIME ime) {
        this.ime = ime;
        rootView = new LinearLayout(ime);
        rootView.setOrientation(LinearLayout.VERTICAL);
        textCandidatesList.initialize(ime, iWnnEngine.instance);
        rootView.addView(textCandidatesList.getCandidatesListView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewMap.put(0, textCandidatesList);
        viewType = 0;
    }

    /** Lays out the pane again after its views changed size. */
    public static void updateCandidatesLayout(CandidatesManager manager) {
        if (null != manager) {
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
        ArrayList<WnnWord> words = new ArrayList<>();
        if (engine instanceof iWnnEngine) {
            iWnnEngine conversion = (iWnnEngine) engine;
            for (int i = 0; i < MAX_CANDIDATES; i++) {
                WnnWord word = conversion.getCandidate(i);
                if (null == word) {
                    break;
                }
                words.add(word);
            }
        }
        textCandidatesList.candidateEngine = engine;
        textCandidatesList.setCandidates(words);
        updateCandidatesLayout(this);
    }

    /** The shown candidates, in order. */
    public ArrayList<WnnWord> getCandidates() {
        return textCandidatesList.candidates;
    }

    /** Shows no candidates; the focus goes and the list becomes one line again. */
    public void clearCandidates() {
        textCandidatesList.isFullWidth = false;
        textCandidatesList.clearCandidates();
        updateCandidatesLayout(this);
    }

    /** Closes the candidates: none shows and the symbol list is left. */
    public void closeCandidates() {
        isSymbolMode = false;
        clearCandidates();
    }

    /** Whether the pane shows the symbol list. */
    public boolean isSymbolMode() {
        return isSymbolMode;
    }

    /** Shows the symbol list (true) or the candidates of the composing text (false); the shown candidates go. */
    public void setSymbolMode(boolean symbolMode) {
        isSymbolMode = symbolMode;
        clearCandidates();
    }

    /** Whether the list is expanded (one candidate a line). */
    public boolean isExpanded() {
        return textCandidatesList.isFullWidth;
    }

    /** Expands the list or makes it one line again. */
    public void setExpanded(boolean expanded) {
        textCandidatesList.setExpanded(expanded);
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

    /** Whether a candidate has the keyboard focus. */
    public boolean isFocusCandidate() {
        return 0 <= textCandidatesList.focusedIndex;
    }

    /** Gives the keyboard focus to the candidate at an index; -1 takes it from all. */
    public void setFocusIndex(int index) {
        int count = textCandidatesList.candidates.size();
        textCandidatesList.focusedIndex = (0 <= index && index < count) ? index : -1;
        textCandidatesList.updateCandidates();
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
        return textCandidatesList.getWord(textCandidatesList.focusedIndex);
    }

    /**
     * A key for the candidates: right (or down) focuses the next candidate (the first when none
     * has the focus), left (or up) the previous one, home the first; enter or centre commits the
     * focused one. Returns whether the key was used.
     */
    public boolean handleKeyCode(int keyCode) {
        int count = textCandidatesList.candidates.size();
        if (0 == count) {
            return false;
        }
        int focus = textCandidatesList.focusedIndex;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            setFocusIndex((focus + 1) % count);
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_UP:
            setFocusIndex((focus <= 0) ? count - 1 : focus - 1);
            return true;
        case KeyEvent.KEYCODE_MOVE_HOME:
            setFocusIndex(0);
            return true;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            if (focus < 0) {
                return false;
            }
            textCandidatesList.commitCandidate(focus);
            return true;
        default:
            return false;
        }
    }

    /** The width of the pane's view in pixels. */
    public int getViewWidth() {
        return rootView.getWidth();
    }
}
