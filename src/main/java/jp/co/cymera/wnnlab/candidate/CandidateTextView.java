/*
 * A TextView for one candidate that also carries the IWnnIME it belongs to; the view's id doubles
 * as the candidate's index, which CandidatesList reads back on taps and long presses.
 */
package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.cymera.wnnlab.IWnnIME;

/**
 * The text view of one candidate in a candidate list. Its id is the candidate's index in the
 * list; it knows the input method it shows candidates for.
 */
public class CandidateTextView extends TextView {
    /** The input method the candidate is for, or null. */
    public IWnnIME ime;

    /** A candidate view made in code. */
    public CandidateTextView(Context context) {
        super(context);
    }

    /** A candidate view inflated from a layout. */
    public CandidateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the input method the candidate is for. */
    public void setIWnnIME(IWnnIME ime) {
        // Only stores the reference; nothing in this class reads it.
        this.ime = ime;
    }
}
