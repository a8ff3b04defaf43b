package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnWord;

/**
 * The list of the conversion engine's candidates (predictions and conversions): one scrolling
 * line of candidate views, or, expanded, one candidate a line in a scrolling list. A tap on a
 * candidate commits it; the focused candidate is highlighted.
 */
public class TextCandidatesList extends CandidatesList {
    /** Lines shown at most by the expanded list before it scrolls. */
    private static final int EXPANDED_LINES = 5;

    /** Height of a candidate view in dp. */
    private static final int ITEM_HEIGHT_DP = 40;

    /** The list's view: holds the one-line or the expanded list. */
    public FrameLayout mainView;

    /** The one-line list's scroller. */
    public HorizontalScrollView candidatesScrollView;

    /** The expanded list's scroller. */
    public ScrollView expandedScrollView;

    /** The candidate views of the shown list, in order. */
    public LinearLayout itemListView;

    /** Whether the list is expanded (one candidate a line). */
    public boolean isFullWidth;

    /** A list without views; {@link #initialize} makes them. */
    public TextCandidatesList() {
    }

    /** Makes the list's views for the input method, with candidates from the engine. */
    public void initialize(IWnnIME ime, CandidateEngine engine) {
        this.ime = ime;
        this.candidateEngine = engine;
        Context context = ime;
        mainView = new FrameLayout(context);
        candidatesScrollView = new HorizontalScrollView(context);
        candidatesScrollView.setHorizontalScrollBarEnabled(false);
        expandedScrollView = new ScrollView(context);
        mainView.addView(candidatesScrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainView.addView(expandedScrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(ITEM_HEIGHT_DP * EXPANDED_LINES)));
        updateCandidates();
    }

    /** {@inheritDoc} */
    @Override
    public View getCandidatesListView() {
        return mainView;
    }

    /** {@inheritDoc} */
    @Override
    public TextView getCandidateView(int index) {
        if (null == itemListView || index < 0 || itemListView.getChildCount() <= index) {
            return null;
        }
        return (TextView) itemListView.getChildAt(index);
    }

    /** Expands the list (one candidate a line) or makes it one line again. */
    public void setExpanded(boolean expanded) {
        if (isFullWidth != expanded) {
            isFullWidth = expanded;
            updateCandidates();
        }
    }

    /**
     * Makes the candidate views again in the shown form: nothing shows without candidates. The
     * focused candidate is highlighted and scrolled into view.
     */
    @Override
    public void updateCandidates() {
        if (null == mainView) {
            return;
        }
        candidatesScrollView.removeAllViews();
        expandedScrollView.removeAllViews();
        itemListView = new LinearLayout(ime);
        itemListView.setOrientation(isFullWidth ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (int i = 0; i < candidates.size(); i++) {
            itemListView.addView(newCandidateView(i, candidates.get(i)), new LinearLayout.LayoutParams(
                    isFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp(ITEM_HEIGHT_DP)));
        }
        if (isFullWidth) {
            expandedScrollView.addView(itemListView);
        } else {
            candidatesScrollView.addView(itemListView);
        }
        candidatesScrollView.setVisibility(isFullWidth ? View.GONE : View.VISIBLE);
        expandedScrollView.setVisibility(isFullWidth && !candidates.isEmpty() ? View.VISIBLE : View.GONE);
        mainView.setVisibility(candidates.isEmpty() ? View.GONE : View.VISIBLE);
        final TextView focused = getCandidateView(focusedIndex);
        if (null != focused) {
            focused.post(new Runnable() {
                @Override
                public void run() {
                    if (isFullWidth) {
                        expandedScrollView.requestChildRectangleOnScreen(focused, new Rect(
                                0, 0, focused.getWidth(), focused.getHeight()), false);
                    } else {
                        candidatesScrollView.smoothScrollTo(focused.getLeft(), 0);
                    }
                }
            });
        }
    }

    /** The view of one candidate: its text, its index as id, a tap commits it. */
    private TextView newCandidateView(int index, WnnWord word) {
        CandidateTextView view = new CandidateTextView(ime);
        view.setIWnnIME(ime);
        view.setId(index);
        view.setText(word.candidate);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(ime.getResources().getColorStateList(R.color.candidate_text, null));
        view.setGravity(Gravity.CENTER_VERTICAL | (isFullWidth ? Gravity.START : Gravity.CENTER_HORIZONTAL));
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setSingleLine(true);
        if (index == focusedIndex) {
            view.setBackgroundResource(R.drawable.cand_back_focuse);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCandidateClick((TextView) v);
            }
        });
        return view;
    }

    /** A length in dp as pixels. */
    private int dp(int value) {
        return Math.round(value * ime.getResources().getDisplayMetrics().density);
    }
}
