/*
 * Holds the conversion settings an input delegate keeps or asks for, as plain ints where -1 means
 * unchanged in a request; the three checks read only language and status, and each matches one
 * exact value.
 */
package jp.co.cymera.wnnlab;

/**
 * The state of the conversion engine that an input delegate holds and requests. In a requested
 * state every field left at -1 means "unchanged", so a request sets only the fields it changes.
 */
public class EngineState {
    /** Conversion status: 0 input (prediction), 1 clause (segment) conversion, 2 candidates locked open. */
    public int status = -1;

    /** Engine language: 0 the delegate's own language, 1 English. */
    public int language = -1;

    /** Input type of the language, passed on to the engine's dictionary setup (3 = hardware keyboard). */
    public int inputType = -1;

    /** Keyboard type: 1 QWERTY, 2 twelve-key, 3 fifty-key. */
    public int keyboardType = -1;

    /** Key layout of the keyboard type (3 = horizontal fifty-key). */
    public int keyLayout = -1;

    /** Whether English is being typed. */
    public boolean isEnglish() {
        // A request that leaves language at -1 reads as not English here, just as the delegate's
        // own language 0 does.
        return language == 1;
    }

    /** Whether the reading is being converted clause by clause. */
    public boolean isSegmentConvert() {
        // Input (0), locked candidates (2) and unchanged (-1) all read false.
        return status == 1;
    }

    /** Whether the candidate list stays open whatever is typed or committed. */
    public boolean isCandidateLocked() {
        return status == 2;
    }
}
