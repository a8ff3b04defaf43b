package jp.co.cymera.wnnlab.candidate;

import android.view.View;
import android.widget.TextView;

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
