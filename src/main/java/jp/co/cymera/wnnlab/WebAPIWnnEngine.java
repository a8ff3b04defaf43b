/*
 * Sends a reading as ordered broadcasts to selected receivers in other apps and gathers their
 * words in candidates. start resets the state and counts the requests in pending. Each reply
 * returns on the handler's main looper through onAnswer, which appends the words and, when pending
 * reaches zero, sends message 0 to the handler; onDoneGettingCandidates then clears
 * isGettingCandidates. Because start replaces reading, replies for an older reading are dropped.
 */
package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Set;

/**
 * The engine of the web-API (cloud) candidates, which other apps give for the typed reading.
 * It tells whether their retrieval is still going on.
 */
public class WebAPIWnnEngine {
    /** The action that the web-API apps' receivers answer: extra "reading" in, result extra "candidates" out. */
    public static final String ACTION_GET_CANDIDATES = "jp.co.cymera.wnnext.GET_CANDIDATES";

    /** Whether candidates are being fetched from the web-API apps. */
    public boolean isGettingCandidates;

    /** The reading asked for last. */
    public String reading;

    /** The candidates that arrived for {@link #reading}, in the order they came. */
    public final ArrayList<WnnWord> candidates = new ArrayList<>();

    /** The number of asked apps that have not answered yet. */
    private int pending;

    /** The handler that ends a retrieval: its message 0 shows the candidates (event 0xF0001004). */
    public final TargetMessageHandler handler = new TargetMessageHandler(this, Looper.getMainLooper(), 6);

    /**
     * Asks each installed web-API receiver whose class name is in names for the candidates of the
     * reading; when all have answered, the handler ends the retrieval.
     */
    public void start(Context context, Set<String> names, String reading) {
        this.reading = reading;
        candidates.clear();
        // Removes an end message still queued from the previous retrieval, so it cannot end this
        // one early.
        handler.removeMessages(0);
        pending = 0;
        // Receivers are found by action and then filtered by class name, so only the chosen apps
        // are asked; an entry without activityInfo is skipped.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(new Intent(ACTION_GET_CANDIDATES), 0)) {
            if (null == info.activityInfo || !names.contains(info.activityInfo.name)) {
                continue;
            }
            Intent intent = new Intent(ACTION_GET_CANDIDATES)
                    .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .putExtra("reading", reading);
            // Counted before sending, so pending holds every request that can still answer; with
            // no match it stays 0.
            pending++;
            // The anonymous receiver runs last in the ordered broadcast, on the handler's thread,
            // and reads the result extras the target left. An app that sets no "candidates" gives
            // a null list.
            context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent answered) {
                    onAnswer(answered.getStringExtra("reading"), getResultExtras(true).getStringArrayList("candidates"));
                }
            }, handler, Activity.RESULT_OK, null, null);
        }
        // With no matching receiver, the retrieval is not marked as running and no end message is
        // ever sent.
        isGettingCandidates = 0 < pending;
    }

    /** One app's answer for a reading: its candidates are kept while that reading is still the one asked for. */
    private void onAnswer(String answeredReading, ArrayList<String> words) {
        // Replies that come after the retrieval has ended, or that belong to an older reading, are
        // ignored and do not lower pending.
        if (!isGettingCandidates || !answeredReading.equals(reading)) {
            return;
        }
        if (null != words) {
            for (String word : words) {
                candidates.add(new WnnWord(reading, word));
            }
        }
        // Each valid reply counts down once, even when it has no words. Only the reply that brings
        // the count to zero sends the end message, so the handler runs once per retrieval.
        if (0 == --pending) {
            handler.sendEmptyMessage(0);
        }
    }

    /** Ends the retrieval: the candidates that arrived are all there will be. */
    public void onDoneGettingCandidates() {
        isGettingCandidates = false;
    }
}
