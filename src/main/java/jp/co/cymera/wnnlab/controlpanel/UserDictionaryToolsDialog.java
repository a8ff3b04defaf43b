/*
 * Adds or edits one user dictionary word in an activity shown as a dialog. onCreate reads the
 * engine type and an optional reading/word pair from the intent; a present reading means edit mode
 * and fills both fields. One text watcher is shared by both fields to enable the entry button.
 * entry writes through the engine from UserDictionaryToolsListImage.dictionary and replaces the
 * edited word by deleting it first. The list screen reloads in its onResume, so finish is enough
 * for it to show the change.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.IWnnUserDictionaryToolsEngineInterface;

/**
 * The add and edit dialog of a user dictionary word (intent extras "engineType", and "reading" and
 * "word" of the word edited): its reading, its word and the entry button, enabled once both are
 * filled in.
 */
public class UserDictionaryToolsDialog extends AppCompatActivity {
    /** The reading field. */
    public EditText readingEdit;

    /** The word field. */
    public EditText candidateEdit;

    /** The entry button. */
    public Button entryButton;

    /** The dictionary's engine type (0 Japanese, 1 English). */
    public int engineType;

    /** The word edited, or null when one is added. */
    public WnnWord editedWord;

    /** Builds the dialog, with the edited word filled in. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dictionary_tools_dialog);
        // Without the extra the Japanese dictionary (0) is used.
        engineType = getIntent().getIntExtra("engineType", 0);
        readingEdit = findViewById(R.id.user_dictionary_reading);
        candidateEdit = findViewById(R.id.user_dictionary_word);
        entryButton = findViewById(R.id.user_dictionary_entry);
        UserDictionaryTextWatcher watcher = new UserDictionaryTextWatcher(this, engineType);
        readingEdit.addTextChangedListener(watcher);
        candidateEdit.addTextChangedListener(watcher);
        StrokeModeFocusListener focus = new StrokeModeFocusListener();
        readingEdit.setOnFocusChangeListener(focus);
        candidateEdit.setOnFocusChangeListener(focus);
        String reading = getIntent().getStringExtra("reading");
        // Only the reading extra decides edit mode.
        if (reading != null) {
            editedWord = new WnnWord(reading, getIntent().getStringExtra("word"));
            readingEdit.setText(reading);
            candidateEdit.setText(editedWord.candidate);
        }
        entryButton.setOnClickListener(v -> entry());
    }

    /** Whether the reading may stay empty: in the English dictionary, whose words are their own reading. */
    public static boolean isReadingOptional(UserDictionaryToolsDialog dialog) {
        // True for English (1) only; every other type needs a reading.
        return 1 == dialog.engineType;
    }

    /** Enters the word (in place of the edited one) and closes; a word already there stays as it was, with a toast. */
    void entry() {
        String word = candidateEdit.getText().toString();
        String reading = readingEdit.getText().toString();
        IWnnUserDictionaryToolsEngineInterface engine = UserDictionaryToolsListImage.dictionary(this, engineType);
        // The old word goes first, so adding the new pair cannot clash with the entry it replaces.
        if (editedWord != null) {
            engine.deleteWord(editedWord);
        }
        // An empty reading takes the word itself; e.g. word "cat" with no reading is stored with
        // reading "cat". Any nonzero result counts as a failure.
        if (0 != engine.addWord(new WnnWord(reading.isEmpty() ? word : reading, word))) {
            // On failure the deleted word is added back, so a failed edit leaves the dictionary as
            // it was, and the dialog stays open.
            if (editedWord != null) {
                engine.addWord(editedWord);
            }
            Toast.makeText(this, R.string.ti_user_dictionary_entry_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }
}
