/*
 * Adds the delete-all action to the word list screen: it empties the dictionary through the shared
 * engine and reloads, which sends an offset past the now empty list back to the first page.
 */
package jp.co.cymera.wnnlab.controlpanel;

/** The user dictionary screen that the settings open: the word list, which also deletes all words. */
public class UserDictionaryToolsList extends UserDictionaryToolsListImage {
    /** Deletes all words of the dictionary (OK of the delete-all dialog). */
    public void onConfirmDialogClick() {
        engine.resetDictionary();
        updateList(true);
    }
}
