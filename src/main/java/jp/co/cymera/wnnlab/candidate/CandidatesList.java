package jp.co.cymera.wnnlab.candidate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.StateSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import command.ImeCommand;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cymera.wnnlab.BaseInputView;
import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.KeyboardResourcesDataManager;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * One list of candidates in the candidate pane: the words it shows, the view that shows them,
 * and the candidate that has the keyboard focus. A tapped candidate is committed through the
 * input method.
 */
public abstract class CandidatesList {
    /** Command code that commits a word ({@link ImeCommand#word}). */
    private static final int COMMAND_COMMIT_WORD = -268435445;

    /** Command code that opens the full candidate view. */
    private static final int COMMAND_CANDIDATES_FULL = -268435452;

    /** The intent action a text plug-in (mushroom) app answers. */
    private static final String ACTION_MUSHROOM = "com.adamrocker.android.simeji.ACTION_INTERCEPT";

    /** The intent category of a text plug-in that replaces the text it gets. */
    private static final String CATEGORY_MUSHROOM = "com.adamrocker.android.simeji.REPLACE";

    /** The input method the candidates are for, or null. */
    public IWnnIME ime;

    /** The engine the candidates come from, or null. */
    public CandidateEngine candidateEngine;

    /** The candidates shown, in order. */
    public final ArrayList<WnnWord> candidates = new ArrayList<>();

    /** No index at which the measuring of candidate widths starts again (all are measured). */
    public static final int defaultMeasureIndex = -1;

    /** The index of the selected candidate (keyboard focus, hover) among the shown items, or -1. */
    public int selectedIndex = -1;

    /** The selection to restore once the shown items are rebuilt, or -1. */
    public int pendingSelectedIndex = -1;

    /** The list's RecyclerView, or null when the list shows its candidates in {@link #itemListView}. */
    public RecyclerView recyclerView;

    /** The view that holds the candidate views of the shown list, or null. */
    public LinearLayout itemListView;

    /** The candidate views of {@link #itemListView}, in order (accessibility nodes). */
    public final ArrayList<View> itemViews = new ArrayList<>();

    /** The on-screen location (x, y) of {@link #itemListView}, filled when its accessibility node is made. */
    public final int[] itemViewLocation = new int[2];

    /** The view whose candidates get accessibility nodes, or null before it is made. */
    public View topView;

    /** The on-screen location (x, y) of {@link #topView}, filled when its accessibility node is made. */
    public final int[] topViewLocation = new int[2];

    /** The area in which the candidates show (candidates outside it get no accessibility node), or null. */
    public View candidateArea;

    /** The view of the candidates not shown in full (an extra accessibility node while visible), or null. */
    public View partialCandidatesView;

    /** The view after the candidates of a page (an extra accessibility node for paged lists), or null. */
    public View lastItemView;

    /** The width of the list's view in pixels. */
    public int viewWidth;

    /** The height of one candidate item in pixels. */
    public int itemHeight;

    /** The text size of the candidates in pixels. */
    public float candidateTextSize;

    /** The pane the list is a page of, or null. */
    public CandidatesManager candidatesManager;

    /** The listener of a tap on a candidate view, or null (the list's own handling then). */
    public View.OnClickListener candidateClickListener;

    /** Whether a long press on a candidate opens the word menu. */
    public boolean longClickEnabled = true;

    /** Whether auto correction is on. */
    public boolean isAutoCorrection;

    /** Whether prediction is on. */
    public boolean isPrediction = true;

    /** Whether learning is on. */
    public boolean isLearning = true;

    /** Whether the easy-input display style is on (larger items, buttons). */
    public boolean isEasyInput;

    /** Candidate lines shown in portrait. */
    public int portraitLines = 1;

    /** Candidate lines shown in landscape. */
    public int landscapeLines = 1;

    /** The keyboard style the list draws for (0 the default). */
    public int keyboardStyle;

    /** The candidate text size setting (0 the default). */
    public int candidateSize;

    /** Whether hint labels are corrected. */
    public boolean hintLabelCorrection;

    /** The index of the first candidate the list shows. */
    public int startIndex;

    /** The word menu open for a long-pressed candidate, or null. */
    public AlertDialog wordMenu;

    /**
     * Variant tables of emoji by reading (the variants a long press offers, "" for an empty cell):
     * the newest platform's, and the ones of older Android levels. No variant data is in the
     * tree yet, so the tables are empty.
     */
    public static final HashMap<String, String[]> emojiVariants = new HashMap<>();

    /** The alternative variant table (variation type 11) of the newest platform; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsAlt = new HashMap<>();

    /** Variant table for Android 11 (API 30) and below; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsApi30 = new HashMap<>();

    /** Variant table for API 31; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsApi31 = new HashMap<>();

    /** Variant table for API 32; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsApi32 = new HashMap<>();

    /** Variant table for API 33; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsApi33 = new HashMap<>();

    /** Variant table for API 35; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsApi35 = new HashMap<>();

    /** Alternative variant table for API 31 and below; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsAltApi31 = new HashMap<>();

    /** Alternative variant table for API 32; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsAltApi32 = new HashMap<>();

    /** Alternative variant table for API 33; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsAltApi33 = new HashMap<>();

    /** Alternative variant table for API 35; empty, see {@link #emojiVariants}. */
    public static final HashMap<String, String[]> emojiVariantsAltApi35 = new HashMap<>();

    /** The view of the list, or null before it is made. */
    public abstract View getCandidatesListView();

    /** The text view of the candidate at an index, or null. */
    public abstract TextView getCandidateView(int index);

    /** Shows the candidates again (after they or the focus changed). */
    public abstract void updateCandidates();

    /** Makes the list's view with the settings given so far: the candidates show again. */
    public void createCandidatesView() {
        updateCandidates();
    }

    /** The index of the last candidate the list shows, or -1 when it shows none. */
    public int getLastCandidateIndex() {
        return candidates.size() - 1;
    }

    /** Takes the preferences: auto correction, prediction, learning and the easy-input display style. */
    public void setPreferences(boolean autoCorrection, boolean prediction, boolean learning, boolean easyInput) {
        isAutoCorrection = autoCorrection;
        isPrediction = prediction;
        isLearning = learning;
        isEasyInput = easyInput;
    }

    /** Sets the candidate lines shown in portrait and in landscape. */
    public void setNumberOfDisplayLines(int portrait, int landscape) {
        portraitLines = portrait;
        landscapeLines = landscape;
    }

    /** Sets whether a long press on a candidate opens the word menu. */
    public void setEnableCandidateLongClick(boolean enable) {
        longClickEnabled = enable;
    }

    /** Sets the keyboard style the list draws for. */
    public void setKeyboardStyle(int style) {
        keyboardStyle = style;
    }

    /** Sets the candidate text size setting; {@code update} shows the candidates again. */
    public void setCandidateSize(int size, boolean update) {
        candidateSize = size;
        if (update) {
            updateCandidates();
        }
    }

    /** Sets whether hint labels are corrected. */
    public void setHintLabelCorrection(boolean correction) {
        hintLabelCorrection = correction;
    }

    /** Sets the index of the first candidate the list shows. */
    public void setStartIndex(int index) {
        startIndex = index;
    }

    /**
     * The variation kind of an emoji reading: 1 and up for emoji with skin-tone or other variants,
     * -1 for none. No variant tables are known here yet, so every reading gives -1.
     */
    public static int getVariationType(String reading) {
        return -1;
    }

    /** The key click sound and vibration of a touched candidate or button, as the keyboard's settings have them. */
    public void playTouchFeedback() {
        if (null == ime) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
        if (prefs.getBoolean("key_sound", false)) {
            AudioManager audio = (AudioManager) ime.getSystemService(Context.AUDIO_SERVICE);
            if (null != audio) {
                audio.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
            }
        }
        BaseInputView base = ime.getCurrentInputViewBaseLayout();
        if (null != base && 0 < base.keyVibrateTime) {
            base.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }

    /** The background of a button of the candidate area: its plain back, coloured by the button's state. */
    public static Drawable newButtonBackground(Context context) {
        TintedStateListDrawable background = new TintedStateListDrawable(
                context.getResources().getColorStateList(R.color.cand_button_back, null));
        background.addState(StateSet.WILD_CARD, KeyboardResourcesDataManager.getDrawable(context, R.drawable.scroll_btn_back));
        return background;
    }

    /** Drops the highlight of all shown items. */
    public void clearHighlight() {
        for (int i = 0; i < candidates.size(); i++) {
            TextView view = getCandidateView(i);
            if (null != view) {
                view.setSelected(false);
            }
        }
    }

    /** Before a button's action: its touch feedback, and the selection ends. */
    public void prepareButtonClick() {
        playTouchFeedback();
        selectedIndex = -1;
        clearHighlight();
    }

    /** The text plug-in (mushroom) button: a text plug-in app starts on the composing text. */
    public void clickMushupButton() {
        IWnnImeBase delegate = (null == ime) ? null : ime.getCurrentIWnnIme();
        if (null == delegate) {
            return;
        }
        Intent intent = new Intent(ACTION_MUSHROOM);
        intent.addCategory(CATEGORY_MUSHROOM);
        intent.putExtra("replace_key", delegate.composingText.toString(ComposingText.LAYER1));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ime.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No text plug-in is installed: nothing starts.
        }
    }

    /** The list's primary button: the full view opens or goes back to one line. */
    public void onPrimaryButtonClick() {
        if (null != candidatesManager) {
            candidatesManager.setExpanded(!candidatesManager.isExpanded());
        } else if (null != ime) {
            ime.sendCommand(new ImeCommand(COMMAND_CANDIDATES_FULL));
        }
    }

    /** The list's secondary button: the candidates close. */
    public void onSecondaryButtonClick() {
        if (null != candidatesManager) {
            candidatesManager.dismissCandidates();
        }
        if (null != ime) {
            ime.updateInputView();
        }
    }

    /**
     * A long press on a candidate view: the word menu of its candidate (the view's id is its index)
     * opens: commit it, add it to or delete it from the user dictionary. Returns whether it opened.
     */
    public boolean onCandidateLongClick(TextView view) {
        final WnnWord word = getWord(view.getId());
        if (!longClickEnabled || null == word || null == ime || null == view.getWindowToken()) {
            return false;
        }
        String[] items = ime.getResources().getStringArray(R.array.candidate_word_menu);
        AlertDialog.Builder builder = new AlertDialog.Builder(ime);
        builder.setTitle(word.candidate);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onWordMenuItem(word, which);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        wordMenu = builder.create();
        Window window = wordMenu.getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.token = view.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
        }
        wordMenu.show();
        return true;
    }

    /** An item of the word menu was chosen: 0 commits the word, 1 adds it to the user dictionary, 2 deletes it there. */
    public void onWordMenuItem(WnnWord word, int which) {
        iWnnEngine engine = (candidateEngine instanceof iWnnEngine) ? (iWnnEngine) candidateEngine : iWnnEngine.instance;
        switch (which) {
        case 0:
            if (null != ime) {
                ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, word));
            }
            break;
        case 1:
            if (null != engine) {
                engine.addWord(word);
            }
            break;
        case 2:
            if (null != engine) {
                engine.deleteWord(word);
            }
            break;
        default:
            break;
        }
    }

    /** The view of the first candidate, or null when there is none. */
    public TextView getFirstTextView() {
        return getCandidateView(0);
    }

    /** The view of the shown item at a position (the whole item), or null. */
    public View getItemView(int position) {
        return getCandidateView(position);
    }

    /** Marks the item at {@link #selectedIndex} as selected and the other shown items as not. */
    public void updateSelection() {
        for (int i = 0; i < candidates.size(); i++) {
            TextView view = getCandidateView(i);
            if (null != view) {
                view.setSelected(i == selectedIndex);
            }
        }
    }

    /** The candidate at an index, or null. */
    public WnnWord getWord(int index) {
        return (0 <= index && index < candidates.size()) ? candidates.get(index) : null;
    }

    /** Shows these candidates; the focus is cleared. */
    public void setCandidates(ArrayList<WnnWord> words) {
        candidates.clear();
        candidates.addAll(words);
        selectedIndex = -1;
        updateCandidates();
    }

    /** Shows no candidates. */
    public void clearCandidates() {
        candidates.clear();
        selectedIndex = -1;
        updateCandidates();
    }

    /** A candidate view was tapped: its candidate (the view's id is its index) is committed. */
    public void onCandidateClick(TextView view) {
        commitCandidate(view.getId());
    }

    /** Commits the candidate at an index through the input method; nothing for a bad index. */
    public void commitCandidate(int index) {
        WnnWord word = getWord(index);
        if (null != word && null != ime) {
            ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, word));
        }
    }

    /** Sets up the list's RecyclerView as a grid: changed items show at once, without animation. */
    public void setupGridLayout() {
        if (null != recyclerView) {
            recyclerView.setItemAnimator(null);
        }
    }

    /**
     * Moves the selection by {@code direction} candidates (from the first or the last when none is
     * selected); {@code loop} wraps round at the ends, else the selection stops there.
     */
    public void onCandidateSelected(int direction, boolean loop) {
        int count = candidates.size();
        if (0 == count) {
            selectedIndex = -1;
            return;
        }
        int index = (0 > selectedIndex) ? ((0 > direction) ? count - 1 : 0) : selectedIndex + direction;
        if (loop) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        selectedIndex = index;
        updateSelection();
    }

    /** The number of columns the list shows its candidates in: one. */
    public int getCandidateDivisionNum() {
        return 1;
    }

    /** The position the list keeps to come back to, or -1 for none. */
    public int getStoredPosition() {
        return -1;
    }

    /** Whether the list is a page of the symbol palette. */
    public boolean isSymbolList() {
        return false;
    }

    /** Drops the selection and the highlight of the shown items. */
    public void resetHighlight() {
        selectedIndex = -1;
        clearHighlight();
    }

    /** Chooses the candidate at a position: it is committed. */
    public void selectCandidateAt(int position) {
        commitCandidate(position);
    }

    /** Chooses the candidate with the keyboard focus ({@link #selectedIndex}), when there is one. */
    public void restoreFocusedCandidate() {
        if (0 <= selectedIndex) {
            selectCandidateAt(selectedIndex);
        }
    }

    /** The font scale changed by {@code scaleRatio}: the candidate text size follows and the items are bound again. */
    public void onFontSizeChanged(float scaleRatio, boolean wnnJAJPMode) {
        candidateTextSize *= scaleRatio;
        if (null != recyclerView && null != recyclerView.getAdapter()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** A dialog of the list was hidden without a choice: the word menu closes too. */
    public void onHidden() {
        if (null != wordMenu && wordMenu.isShowing()) {
            wordMenu.dismiss();
        }
        wordMenu = null;
    }

    /** The selection is confirmed: the selected candidate is committed. */
    public void onConfirmSelection() {
        restoreFocusedCandidate();
    }

    /** A variant view (of a long-press dialog) was tapped: its text is committed as a word. */
    public void onCommitCandidateView(View view) {
        if (view instanceof TextView && null != ime) {
            String text = ((TextView) view).getText().toString();
            ime.sendCommand(new ImeCommand(COMMAND_COMMIT_WORD, new WnnWord(text, text)));
        }
    }
}
