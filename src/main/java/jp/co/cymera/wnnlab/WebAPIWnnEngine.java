package jp.co.cymera.wnnlab;

/**
 * The engine of the web-API (cloud) candidates, which other apps give for the typed reading.
 * It tells whether their retrieval is still going on.
 */
public class WebAPIWnnEngine {
    /** Whether candidates are being fetched from the web-API apps. */
    public boolean isGettingCandidates;

    /** Ends the retrieval: the candidates that arrived are all there will be. */
    public void onDoneGettingCandidates() {
        isGettingCandidates = false;
    }
}
