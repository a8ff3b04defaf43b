package jp.co.cymera.wnnlab.candidate;

import android.util.SparseIntArray;

/**
 * A map from key codes to key codes (int to int, without boxing), such as the hardware keys that
 * the soft keyboard takes for others.
 */
public class CandidateKeyMap extends SparseIntArray {
    /** An empty map. */
    public CandidateKeyMap() {
        super();
    }
}
