package jp.co.cymera.wnnlab.candidate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import command.ImeCommand;

import java.util.ArrayList;

import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.WnnWord;

/**
 * One list of candidates in the candidate pane: the words it shows, the view that shows them,
 * and the candidate that has the keyboard focus. A tapped candidate is committed through the
 * input method.
 */
public abstract class CandidatesList {
    /** Command code that commits a word ({@link ImeCommand#word}). */
    private static final int COMMAND_COMMIT_WORD = -268435445;

    /** The input method the candidates are for, or null. */
    public IWnnIME ime;

    /** The engine the candidates come from, or null. */
    public CandidateEngine candidateEngine;

    /** The candidates shown, in order. */
    public final ArrayList<WnnWord> candidates = new ArrayList<>();

    /** The index of the candidate with the keyboard focus, or -1. */
    public int focusedIndex = -1;

    /** No index at which the measuring of candidate widths starts again (all are measured). */
    public static final int defaultMeasureIndex = -1;

    /** The index of the selected (highlighted) candidate among the shown items, or -1. */
    public int selectedIndex = -1;

    /** The selection to restore once the shown items are rebuilt, or -1. */
    public int pendingSelectedIndex = -1;

    /** The list's RecyclerView, or null when the list shows its candidates in {@link #itemListView}. */
    public RecyclerView recyclerView;

    /** The view that holds the candidate views of the shown list, or null. */
    public LinearLayout itemListView;

    /** The candidate views of {@link #itemListView}, in order (accessibility nodes). */
    public final ArrayList<View> itemViews = new ArrayList<>();

    /** The on-screen location (x, y) of {@link #itemListView}, filled when its accessibility node is made. */
    public final int[] itemViewLocation = new int[2];

    /** The view whose candidates get accessibility nodes, or null before it is made. */
    public View topView;

    /** The on-screen location (x, y) of {@link #topView}, filled when its accessibility node is made. */
    public final int[] topViewLocation = new int[2];

    /** The area in which the candidates show (candidates outside it get no accessibility node), or null. */
    public View candidateArea;

    /** The view of the candidates not shown in full (an extra accessibility node while visible), or null. */
    public View partialCandidatesView;

    /** The view after the candidates of a page (an extra accessibility node for paged lists), or null. */
    public View lastItemView;

    /** The width of the list's view in pixels. */
    public int viewWidth;

    /** The height of one candidate item in pixels. */
    public int itemHeight;

    /** The text size of the candidates in pixels. */
    public float candidateTextSize;

    /** The view of the list, or null before it is made. */
    public abstract View getCandidatesListView();

    /** The text view of the candidate at an index, or null. */
    public abstract TextView getCandidateView(int index);

    /** Shows the candidates again (after they or the focus changed). */
    public abstract void updateCandidates();

    /** The view of the first candidate, or null when there is none. */
    public TextView getFirstTextView() {
        return getCandidateView(0);
    }

    /** The view of the shown item at a position (the whole item), or null. */
    public View getItemView(int position) {
        return getCandidateView(position);
    }

    /** Marks the item at {@link #selectedIndex} as selected and the other shown items as not. */
    public void updateSelection() {
        for (int i = 0; i < candidates.size(); i++) {
            TextView view = getCandidateView(i);
            if (null != view) {
                view.setSelected(i == selectedIndex);
            }
        }
    }

    /** The candidate at an index, or null. */
    public WnnWord getWord(int index) {
        return (0 <= index && index < candidates.size()) ? candidates.get(index) : null;
    }

    /** Shows these candidates; the focus is cleared. */
    public void setCandidates(ArrayList<WnnWord> words) {
        candidates.clear();
        candidates.addAll(words);
        focusedIndex = -1;
        updateCandidates();
    }

    /** Shows no candidates. */
    public void clearCandidates() {
        candidates.clear();
        focusedIndex = -1;
        updateCandidates();
    }

    /** A candidate view was tapped: its candidate (the view's id is its index) is committed. */
    public void onCandidateClick(TextView view) {
        commitCandidate(view.getId());
    }

    /** Commits the candidate at an index through the input method; nothing for a bad index. */
    public void commitCandidate(int index) {
        WnnWord word = getWord(index);
        if (null != word && null != ime) {
            ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, word));
        }
    }
}
