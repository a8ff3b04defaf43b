/*
 * Keeps one process-wide first-in-first-out queue of pending operations and runs one operation per
 * call. A caller drains the queue by calling processQueue again for as long as it returns true.
 */
package jp.co.cymera.wnnlab.decoemoji;

import android.content.Context;

import java.util.ArrayDeque;

/**
 * The operations waiting for the deco-emoji app (dictionary updates of its emoji), run one at a
 * time from the input method's or the engine service's message loop so that none blocks it.
 */
public class DecoEmojiOperationQueue {
    /** The one queue. */
    private static final DecoEmojiOperationQueue instance = new DecoEmojiOperationQueue();

    /** The operations waiting, oldest first. */
    public final ArrayDeque<Runnable> operations = new ArrayDeque<>();

    /** Only {@link #getInstance()} makes one. */
    private DecoEmojiOperationQueue() {
    }

    /** The one queue. */
    public static DecoEmojiOperationQueue getInstance() {
        return instance;
    }

    /**
     * Runs the oldest waiting operation (for the given context and package; either may be null).
     * Returns whether more operations wait, so that the caller posts itself again.
     */
    public boolean processQueue(Context context, String packageName) {
        Runnable operation;
        // The lock covers only taking the operation, so a thread that adds under the same lock is
        // not held while the operation runs.
        synchronized (operations) {
            operation = operations.poll();
        }
        if (null != operation) {
            operation.run();
        }
        // The check comes after the run, so an operation that queues another one makes this call
        // return true.
        synchronized (operations) {
            return !operations.isEmpty();
        }
    }
}
