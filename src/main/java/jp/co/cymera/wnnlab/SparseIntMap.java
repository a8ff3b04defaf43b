/*
 * A SparseIntArray subclass that adds no behavior of its own.
 */
package jp.co.cymera.wnnlab;

import android.util.SparseIntArray;

public final class SparseIntMap extends SparseIntArray {

    public SparseIntMap() {

    }
}
