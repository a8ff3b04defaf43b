/*
 * Lists the words of one user dictionary in pages of 50 and drives its dialogs. onResume reloads
 * every word into items through the engine, and updateList turns the slice starting at
 * scrollOffset into rows. Row positions count within that slice, so a tap adds scrollOffset to
 * find the word. A tap stores selectedWord and shows the kind 1 dialog, whose buttons delete the
 * word here or open the edit activity; the add button opens that activity empty. The dialog
 * fragment reads selectedWord and its kind argument back from this activity.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.IWnnUserDictionaryToolsEngineInterface;

/**
 * The word list screen of a user dictionary (intent extra "engineType", 0 Japanese), 50 words a
 * page: it adds words, edits or deletes the word of a tapped row, and pages forward and back.
 */
public class UserDictionaryToolsListImage extends AppCompatActivity {
    /** The dictionary's engine type. */
    public int engineType;

    /** The user dictionary. */
    public IWnnUserDictionaryToolsEngineInterface engine;

    /** All words of the dictionary, by reading. */
    public List<WnnWord> items = new ArrayList<>();

    /** Place in items of the page's first word. */
    public int scrollOffset;

    /** The word of the last tapped row. */
    public WnnWord selectedWord;

    /** The page's rows. */
    public ListView listView;

    /** Builds the screen over the dictionary. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dictionary_tools_list);
        // Without the extra the Japanese dictionary (0) is shown.
        engineType = getIntent().getIntExtra("engineType", 0);
        engine = dictionary(this, engineType);
        listView = findViewById(R.id.user_dictionary_list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position counts from the page top; e.g. the fourth row on the second page
            // (scrollOffset 50) is items[53].
            selectedWord = items.get(scrollOffset + position);
            showConfirm(1);
        });
        findViewById(R.id.user_dictionary_add).setOnClickListener(v -> edit(null));
        findViewById(R.id.user_dictionary_delete_all).setOnClickListener(v -> showConfirm(0));
        findViewById(R.id.user_dictionary_prev).setOnClickListener(new ScrollStepClickListener(this, 0));
        findViewById(R.id.user_dictionary_next).setOnClickListener(new ScrollStepClickListener(this, 1));
    }

    /** The user dictionary of the engine type, in the app's data folder. */
    static IWnnUserDictionaryToolsEngineInterface dictionary(Context context, int engineType) {
        // The engine interface is fetched for the engine type and pointed at the app's data path
        // before it is returned, so callers never get one without its directory.
        IWnnUserDictionaryToolsEngineInterface dictionary = IWnnUserDictionaryToolsEngineInterface.getEngineInterface(engineType, 0);
        dictionary.setDirPath(IWnnIME.getDataPath(context));
        return dictionary;
    }

    /** Reads the words again whenever the screen shows (after the add or edit dialog, too). */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also picks up words added or edited in the dialog activity, which returns
        // to this screen.
        updateList(true);
    }

    /** Shows the page at scrollOffset; reload reads the words first (back to the first page when the page is gone). */
    public void updateList(boolean reload) {
        if (reload) {
            // items is replaced by the engine's list, not edited in place.
            items = engine.loadAllWords();
            // If deletions shrink the list to the page start or below, the first page shows again;
            // e.g. 101 words at offset 100, one deleted, leaves 100 words and offset 0.
            if (scrollOffset >= items.size()) {
                scrollOffset = 0;
            }
        }
        ArrayList<String> rows = new ArrayList<>();
        // The page end is clipped to the list size: with 120 words at offset 100, subList(100,
        // 120) shows 20 rows.
        for (WnnWord word : items.subList(scrollOffset, Math.min(items.size(), scrollOffset + 50))) {
            rows.add(word.candidate + " (" + word.reading + ")");
        }
        // A new adapter each time replaces the whole page.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** Opens the add dialog, or with a word its edit dialog. */
    public void edit(WnnWord word) {
        // The engine type goes along so the dialog writes to the same dictionary.
        Intent intent = new Intent(this, UserDictionaryToolsDialog.class).putExtra("engineType", engineType);
        if (word != null) {
            // A present reading puts the dialog in edit mode, which deletes this word before
            // adding its replacement.
            intent.putExtra("reading", word.reading).putExtra("word", word.candidate);
        }
        startActivity(intent);
    }

    /** Shows the dialog of a kind: 0 confirms deleting all words, 1 edits or deletes the selected word. */
    public void showConfirm(int kind) {
        // The kind travels in the fragment arguments, so a recreated dialog is rebuilt as the same
        // kind.
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        UserDictionaryHost host = new UserDictionaryHost();
        host.setArguments(args);
        host.show(getSupportFragmentManager(), "user_dictionary");
    }

    /** Deletes the selected word (Delete of its dialog). */
    public void onImageDialogClick() {
        // selectedWord was set by the row tap that opened this dialog.
        engine.deleteWord(selectedWord);
        updateList(true);
    }

    /** The dialogs of the list (argument "kind", see showConfirm). */
    public static class UserDictionaryHost extends DialogFragment {
        /** Builds the dialog of the kind. */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog must be shown from this activity type; the cast throws otherwise.
            UserDictionaryToolsListImage list = (UserDictionaryToolsListImage) requireActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(list).setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);
            // Kind 0 is the delete-all confirm; any other kind builds the word dialog.
            if (0 == requireArguments().getInt("kind")) {
                return builder.setMessage(R.string.ti_user_dictionary_delete_all_message)
                    .setPositiveButton(R.string.ti_dialog_button_ok_txt, new UserDictionaryToolsClickListener(this)).create();
            }
            // Title and message are taken from selectedWord when the dialog is built; the positive
            // button deletes through UserDictionaryImageClickListener, and the neutral one opens
            // the edit dialog on the same word.
            return builder.setTitle(list.selectedWord.candidate).setMessage(list.selectedWord.reading)
                .setPositiveButton(R.string.ti_user_dictionary_delete, new UserDictionaryImageClickListener(this))
                .setNeutralButton(R.string.ti_user_dictionary_edit, (dialog, which) -> list.edit(list.selectedWord)).create();
        }
    }
}
