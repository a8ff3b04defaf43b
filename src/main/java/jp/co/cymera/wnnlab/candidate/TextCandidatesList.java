/*
 * Shows the engine's candidates in one of two hand-built forms: a single horizontal scrolling
 * line, or an expanded column five items high, with arrow buttons that step it up and down and a
 * plug-in button. initialize builds the fixed views once, and updateCandidates rebuilds the item
 * views from candidates on every change and then applies the selection highlight again;
 * isFullWidth, selectedIndex and the parallel itemViews list are the state they share. When a
 * RecyclerView is present instead, updateCandidates hides the line row, the adapter methods at the
 * end create and bind the items, and onReset rebinds them. Selection moves wrap around and can
 * jump by page.
 */
package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Size;
import android.util.TypedValue;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardResourcesDataManager;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * The list of the conversion engine's candidates (predictions and conversions): one scrolling
 * line of candidate views, or, expanded, one candidate a line in a scrolling list; made with
 * {@link #attachViews}, the candidates show in a RecyclerView whose items this list makes and binds.
 * A tap on a candidate commits it; the focused candidate is highlighted.
 */
public class TextCandidatesList extends CandidatesList implements ViewHolderAdapter {
    /** Lines shown at most by the expanded list before it scrolls. */
    private static final int EXPANDED_LINES = 5;

    /** Height of a candidate view in dp. */
    private static final int ITEM_HEIGHT_DP = 40;

    /** Delay in ms between two scroll steps while a scroll button is held. */
    private static final int SCROLL_REPEAT_MS = 100;

    /** The list's view: holds the one-line or the expanded list. */
    public FrameLayout mainView;

    /** The one-line list's scroller. */
    public HorizontalScrollView lineScrollView;

    /** The full view's scroller (one candidate a line, scrolled up and down). */
    public ScrollView candidatesScrollView;

    /** The list's row: the one-line or the full view beside the read-more and scroll buttons. */
    public LinearLayout lineRow;

    /** The full view's button that scrolls up (repeats while held). */
    public TextView scrollUpButton;

    /** The full view's button that scrolls down (repeats while held). */
    public TextView scrollDownButton;

    /** The full view's text plug-in (mushroom) button: a plug-in app starts on the composing text. */
    public TextView mushroomButton;

    /** Whether a touch of the candidate area is going on. */
    public boolean isTouching;

    /** Whether the going touch left the touched view. */
    public boolean isTouchMovedOut;

    /** Pixels the full view scrolls for one step of a scroll button: one line. */
    public int scrollStep;

    /** The view with the keyboard focus (its background stays focused), or null. */
    public View focusedView;

    /**
     * Repeats the scroll buttons while they are held: message 0 scrolls the full view up one
     * step, message 1 down, and each sends itself again after {@link #SCROLL_REPEAT_MS}.
     */
    public final Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than 0 and 1 are ignored, and so is a list whose views were never made.
            if ((0 != msg.what && 1 != msg.what) || null == candidatesScrollView) {
                return;
            }
            // One step is one item height, so with 40 dp items at density 2, message 0 scrolls 80
            // px up.
            candidatesScrollView.scrollBy(0, (0 == msg.what) ? -scrollStep : scrollStep);
            updateScrollButtons();
            // Each handled message queues the next one, so the repeat goes on until the pending
            // messages are removed from this handler. A new message is obtained because the Looper
            // recycles the handled one.
            sendMessageDelayed(obtainMessage(msg.what), SCROLL_REPEAT_MS);
        }
    };

    /** Whether the list is expanded (one candidate a line). */
    public boolean isFullWidth;

    /** The bar under a paged list that shows the position of the selection, hidden otherwise. */
    public TextView indexBar;

    /** The button that expands the list or makes it one line again, hidden until a list shows it. */
    public TextView readMoreButton;

    /** A hint view (reading above a candidate) whose text size measures the hints, or null. */
    public TextView hintTemplateView;

    /** The width in pixels of the widest shown item. */
    public int itemMaxWidth;

    /** The direction of {@link #recyclerView}: 0 horizontal, 1 vertical. */
    public int layoutOrientation;

    /** The size the list's view takes for its shown items, or null before it is worked out. */
    public Size viewSize;

    /** The index from which candidate widths are measured again on a configuration change. */
    public int measureStartIndex = defaultMeasureIndex;

    /** Whether each candidate is wider than the view, in the order of the candidates. */
    public ArrayList<Boolean> itemWidthOver = new ArrayList<>();

    /** A list without views; {@link #initialize} makes them. */
    public TextCandidatesList() {
    }

    /** Makes the list's views for the input method, with candidates from the engine. */
    public void initialize(IWnnIME ime, CandidateEngine engine) {
        this.ime = ime;
        this.candidateEngine = engine;
        Context context = ime;
        // This is 18 sp in pixels, for example 36 px at a scaled density of 2. setTextViewStyle
        // and getCandidateTextWidth both use this one value.
        candidateTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                ime.getResources().getDisplayMetrics());
        itemHeight = dp(ITEM_HEIGHT_DP);
        // One scroll step equals one line of the expanded list.
        scrollStep = itemHeight;
        mainView = new jp.co.cymera.wnnlab.WnnFrameLayout(context, null);
        ((jp.co.cymera.wnnlab.WnnFrameLayout) mainView).setTypeWnnAccessibilityNodeProvider(3);
        lineScrollView = new HorizontalScrollView(context);
        lineScrollView.setHorizontalScrollBarEnabled(false);
        candidatesScrollView = new ScrollView(context);
        candidatesScrollView.setVerticalScrollBarEnabled(false);
        // Both listeners refresh the arrow buttons' enabled states after any layout change or
        // scroll, including the scrolls that updateSelection makes.
        candidatesScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateScrollButtons();
            }
        });
        candidatesScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateScrollButtons();
            }
        });
        // Fill viewport stretches the line to at least the scroller's width when there are few
        // candidates.
        lineScrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        content.addView(lineScrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The expanded scroller is fixed at five item heights (200 dp); more candidates scroll
        // inside it.
        content.addView(candidatesScrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(ITEM_HEIGHT_DP * EXPANDED_LINES)));
        lineRow = new LinearLayout(context);
        lineRow.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 gives the candidates all of the row width that the button
        // column does not take.
        lineRow.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // newScrollButton makes this button, so it shares the arrow buttons' look before it gets
        // its own background. updateCandidates switches its arrow between the two forms.
        readMoreButton = newScrollButton("\u2228");
        readMoreButton.setBackground(newButtonBackground(ime));
        readMoreButton.setOnTouchListener(new TextCandidatesTouchListener(this, TextCandidatesTouchListener.TOUCH_MODE_TYPE_NORMAL));
        scrollUpButton = newScrollButton("\u25b2");
        scrollUpButton.setOnTouchListener(new TextCandidatesTouchListener(this, TextCandidatesTouchListener.TOUCH_MODE_TYPE_SCROLLUP_BTN));
        scrollDownButton = newScrollButton("\u25bc");
        scrollDownButton.setOnTouchListener(new TextCandidatesTouchListener(this, TextCandidatesTouchListener.TOUCH_MODE_TYPE_SCROLLDOWN_BTN));
        buttons.addView(readMoreButton, new LinearLayout.LayoutParams(dp(ITEM_HEIGHT_DP), dp(ITEM_HEIGHT_DP)));
        buttons.addView(scrollUpButton, new LinearLayout.LayoutParams(dp(ITEM_HEIGHT_DP), dp(ITEM_HEIGHT_DP)));
        buttons.addView(scrollDownButton, new LinearLayout.LayoutParams(dp(ITEM_HEIGHT_DP), dp(ITEM_HEIGHT_DP)));
        mushroomButton = newScrollButton("\u2026");
        mushroomButton.setContentDescription(ime.getString(R.string.ti_description_mushroom_button));
        mushroomButton.setOnClickListener(new CandidateClickListener(this, 0));
        buttons.addView(mushroomButton, new LinearLayout.LayoutParams(dp(ITEM_HEIGHT_DP), dp(ITEM_HEIGHT_DP)));
        lineRow.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainView.addView(lineRow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same frame serves as both the top view and the candidate area of the base list.
        topView = mainView;
        candidateArea = mainView;
        // Builds the first items; with no candidates yet, the whole view is hidden.
        updateCandidates();
    }

    /**
     * Makes the list's views for the input method, {@link #viewWidth} wide: a list of vertical
     * pages ({@link #initViews} sets {@link #layoutOrientation} 1) shows its candidates in a
     * RecyclerView above a hidden index bar and read-more button; a one-line list in the line and
     * full view of {@link #initialize(IWnnIME, CandidateEngine)}.
     */
    public void attachViews(IWnnIME ime, iWnnEngine engine, int width, CandidatesViewPager pager) {
        // initialize runs first, so mainView and the line row exist before the list area is added
        // to them.
        initialize(ime, engine);
        viewWidth = width;
        // The line's read-more button is kept here because readMoreButton is replaced below by the
        // list area's own button and may need to be restored.
        TextView lineButton = readMoreButton;
        LinearLayout listArea = new LinearLayout(ime);
        listArea.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(ime);
        listArea.addView(recyclerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        indexBar = new TextView(ime);
        indexBar.setId(R.id.index_bar);
        indexBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The index bar and this button both start hidden; hasMoreButton reads this button's
        // visibility.
        indexBar.setVisibility(View.GONE);
        listArea.addView(indexBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        readMoreButton = new TextView(ime);
        readMoreButton.setId(R.id.read_more_button_easy_input);
        readMoreButton.setVisibility(View.GONE);
        readMoreButton.setOnTouchListener(new TextCandidatesTouchListener(this, TextCandidatesTouchListener.TOUCH_MODE_TYPE_NORMAL));
        listArea.addView(readMoreButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // initViews sets up recyclerView, so it must run after the RecyclerView is created above.
        initViews();
        if (1 != layoutOrientation) {
            // A one-line list (no vertical pages) keeps its line and full view of initialize.
            recyclerView = null;
            indexBar = null;
            // Restores the saved line button, which updateCandidates uses for its arrow text.
            readMoreButton = lineButton;
            updateCandidates();
            return;
        }
        mainView.addView(listArea, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lastItemView = indexBar;
        // With recyclerView kept, updateCandidates hides the line row and rebinds the adapter
        // through onReset.
        updateCandidates();
    }

    /** Makes the list's views for the input method, {@code width} pixels wide ({@link #attachViews}). */
    public void initialize(IWnnIME ime, iWnnEngine engine, int width, CandidatesViewPager pager) {
        attachViews(ime, engine, width, pager);
    }

    /** Sets up {@link #recyclerView}: a horizontal line of the candidates, bound by this list. */
    public void initViews() {
        layoutOrientation = 0;
        // The adapter gets this list as its delegate, and this list implements the create, bind
        // and count methods below.
        recyclerView.setLayoutManager(new LinearLayoutManager(ime, LinearLayoutManager.HORIZONTAL, false));
        CandidateItemAdapter candidateItemAdapter = new CandidateItemAdapter();
        candidateItemAdapter.delegate = this;
        recyclerView.setAdapter(candidateItemAdapter);
    }

    /** {@inheritDoc} */
    @Override
    public View getCandidatesListView() {
        return mainView;
    }

    /** {@inheritDoc} */
    @Override
    public TextView getCandidateView(int index) {
        if (null != recyclerView) {
            // Only items that are laid out have a holder, so a candidate scrolled out of the
            // RecyclerView gives null.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            return (holder instanceof CandidateViewHolder) ? ((CandidateViewHolder) holder).mainTextView : null;
        }
        if (null == itemListView || index < 0 || itemListView.getChildCount() <= index) {
            return null;
        }
        // Child i is candidate i, because updateCandidates adds one view per candidate, in order.
        return (TextView) itemListView.getChildAt(index);
    }

    /** Expands the list (one candidate a line) or makes it one line again. */
    public void setExpanded(boolean expanded) {
        // Setting the current form again does not rebuild the views.
        if (isFullWidth != expanded) {
            isFullWidth = expanded;
            updateCandidates();
        }
    }

    /**
     * Makes the candidate views again in the shown form: nothing shows without candidates. The
     * focused candidate is highlighted and scrolled into view.
     */
    @Override
    public void updateCandidates() {
        if (null == mainView) {
            return;
        }
        if (null != recyclerView) {
            // The hand-built line row is hidden whenever the RecyclerView shows the candidates.
            lineRow.setVisibility(View.GONE);
            // In this form too, empty candidates hide the whole frame.
            mainView.setVisibility(candidates.isEmpty() ? View.GONE : View.VISIBLE);
            onReset();
            return;
        }
        // Each call throws away the old item views and builds a new item layout, so views from an
        // earlier call are never reused.
        lineScrollView.removeAllViews();
        candidatesScrollView.removeAllViews();
        itemListView = new jp.co.cymera.wnnlab.WnnLinearLayout(ime, null);
        ((jp.co.cymera.wnnlab.WnnLinearLayout) itemListView).setTypeWnnAccessibilityNodeProvider(6);
        // The form sets the layout's direction: vertical when expanded, horizontal on the line.
        itemListView.setOrientation(isFullWidth ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        itemListView.setOnTouchListener(new TextCandidatesTouchListener(this, TextCandidatesTouchListener.TOUCH_MODE_TYPE_NORMAL));
        // itemViews is refilled in step with the item layout, so index i is the same candidate in
        // candidates, in itemViews and among the layout's children.
        itemViews.clear();
        for (int i = 0; i < candidates.size(); i++) {
            // Expanded items span the full width, one to a line; line items wrap their text; all
            // items are 40 dp tall.
            itemListView.addView(newCandidateView(i, candidates.get(i)), new LinearLayout.LayoutParams(
                    isFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp(ITEM_HEIGHT_DP)));
            itemViews.add(itemListView.getChildAt(i));
        }
        // Only one of the two scrollers holds the item layout at a time, and the other is hidden
        // just below.
        if (isFullWidth) {
            candidatesScrollView.addView(itemListView);
        } else {
            lineScrollView.addView(itemListView);
        }
        lineScrollView.setVisibility(isFullWidth ? View.GONE : View.VISIBLE);
        candidatesScrollView.setVisibility(isFullWidth ? View.VISIBLE : View.GONE);
        readMoreButton.setText(isFullWidth ? "\u2227" : "\u2228");
        // The arrow buttons show only in the expanded form.
        scrollUpButton.setVisibility(isFullWidth ? View.VISIBLE : View.GONE);
        scrollDownButton.setVisibility(isFullWidth ? View.VISIBLE : View.GONE);
        // The plug-in button shows while text plug-ins are in use (opt_mushroom).
        boolean plugin = ime.getString(R.string.mushroom_list_item_use).equals(
                PreferenceManager.getDefaultSharedPreferences(ime).getString("opt_mushroom", ""));
        mushroomButton.setVisibility(isFullWidth && plugin ? View.VISIBLE : View.GONE);
        mainView.setVisibility(candidates.isEmpty() ? View.GONE : View.VISIBLE);
        // The highlight runs after the rebuild so that it lands on the new views, and the arrow
        // states then follow the new content.
        updateSelection();
        updateScrollButtons();
    }

    /** A scroll button of the full view: an arrow on the scroll button background. */
    private TextView newScrollButton(String arrow) {
        // Also used for the read-more and plug-in buttons, not only the two arrows.
        TextView button = new TextView(ime);
        button.setText(arrow);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ime.getResources().getColorStateList(R.color.candidate_text, null));
        setViewBackground(button, R.drawable.scroll_btn_back);
        return button;
    }

    /** Enables the full view's up button unless it shows its top, the down button unless it shows its end. */
    public void updateScrollButtons() {
        if (null == scrollUpButton || null == candidatesScrollView) {
            return;
        }
        // At the top only the down button is enabled; when all items fit in the five lines,
        // neither is.
        scrollUpButton.setEnabled(candidatesScrollView.canScrollVertically(-1));
        scrollDownButton.setEnabled(candidatesScrollView.canScrollVertically(1));
    }

    /** Sets a drawable as a view's background (the skin's, when it has one). */
    public void setViewBackground(View view, int drawableRes) {
        view.setBackground(KeyboardResourcesDataManager.getDrawable(ime, drawableRes));
    }

    /** {@inheritDoc} The selected candidate gets the focus background and is scrolled into view. */
    @Override
    public void updateSelection() {
        super.updateSelection();
        // The RecyclerView form marks its selection at bind and attach instead, so only the
        // hand-built item layout is painted here.
        if (null != recyclerView || null == itemListView) {
            return;
        }
        for (int i = 0; i < itemListView.getChildCount(); i++) {
            View view = itemListView.getChildAt(i);
            // With selectedIndex -1 no view matches, so every background is cleared.
            if (i == selectedIndex) {
                setViewBackground(view, R.drawable.cand_back_focuse);
            } else {
                view.setBackground(null);
            }
        }
        // For -1 or an index past the items this is null, so nothing is scrolled.
        final TextView focused = getCandidateView(selectedIndex);
        focusedView = focused;
        if (null != focused) {
            // Posted so that the scroll runs after the rebuilt views have been laid out; before
            // that, their left and width are still 0.
            focused.post(new Runnable() {
                @Override
                public void run() {
                    if (isFullWidth) {
                        candidatesScrollView.requestChildRectangleOnScreen(focused, new Rect(
                                0, 0, focused.getWidth(), focused.getHeight()), false);
                    } else {
                        // Scrolls the line so that the item starts at the left edge, as far as the
                        // scroller can go.
                        lineScrollView.smoothScrollTo(focused.getLeft(), 0);
                    }
                    updateScrollButtons();
                }
            });
        }
    }

    /** {@inheritDoc} The focus background goes too. */
    @Override
    public void clearHighlight() {
        super.clearHighlight();
        // As in updateSelection, only the hand-built item layout is cleared here.
        if (null != recyclerView || null == itemListView) {
            return;
        }
        for (int i = 0; i < itemListView.getChildCount(); i++) {
            itemListView.getChildAt(i).setBackground(null);
        }
    }

    /** The view of one candidate: its text, its index as id, a tap commits it. */
    private TextView newCandidateView(int index, WnnWord word) {
        CandidateTextView view = new CandidateTextView(ime);
        view.setIWnnIME(ime);
        // The id carries the candidate's index, just as onBindViewHolder uses the position.
        view.setId(index);
        view.setText(word.candidate);
        // 18 sp, the same size that candidateTextSize is worked out from.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(ime.getResources().getColorStateList(R.color.candidate_text, null));
        // Expanded items start at the left; line items centre their text.
        view.setGravity(Gravity.CENTER_VERTICAL | (isFullWidth ? Gravity.START : Gravity.CENTER_HORIZONTAL));
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setMaxLines(1);
        registerItemListeners(view);
        return view;
    }

    /** Gives a candidate's text view the list's typeface, text size and colour, on one line. */
    public void setTextViewStyle(TextView textView, Typeface typeface) {
        textView.setTypeface(typeface);
        // Pixels, because initialize already converted candidateTextSize from sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateTextSize);
        textView.setTextColor(ime.getResources().getColorStateList(R.color.candidate_text, null));
        textView.setSingleLine(true);
    }

    /** Sets the drawable {@code drawableRes} as the background of a candidate's text view. */
    public void setItemBackground(TextView textView, int drawableRes) {
        textView.setBackground(KeyboardResourcesDataManager.getDrawable(ime, drawableRes));
    }

    /**
     * Starts the shown candidates afresh for a view {@code widthSize} wide: no selection, and the
     * widths of the candidates measured (again from {@link #measureStartIndex} on a configuration
     * change).
     */
    public void setCandidateIndex(int widthSize, boolean onConfigurationChanged) {
        // Both the selection and any pending selection are dropped.
        selectedIndex = -1;
        pendingSelectedIndex = -1;
        updateItemWidths(widthSize, onConfigurationChanged);
    }

    /** Notes for each candidate whether it is wider than {@code widthSize}. */
    public void updateItemWidths(int widthSize, boolean onConfigurationChanged) {
        // Cleared first, so the flags describe only the current candidates.
        itemWidthOver.clear();
        for (WnnWord word : candidates) {
            // The test is strictly wider: a 320 px text in a 300 px view gives true, and a text of
            // exactly 300 px gives false. The flags are rebuilt in candidate order.
            itemWidthOver.add(widthSize < getCandidateTextWidth(word));
        }
    }

    /** Makes {@link #hintTemplateView}, the hint view of a candidate item with a hint, once. */
    public void createTemplateHintView() {
        if (null == hintTemplateView) {
            // Inflated once, without a parent; only its hint text view is kept.
            View item = LayoutInflater.from(ime).inflate(R.layout.candidate_item_main_hint, null);
            hintTemplateView = (TextView) item.findViewById(R.id.item_hint);
        }
    }

    /** The width in pixels of a candidate's text at the list's text size. */
    public int getCandidateTextWidth(WnnWord word) {
        // A new Paint at candidateTextSize with its default typeface. The cast drops the fraction,
        // so 123.7 px gives 123.
        Paint paint = new Paint();
        paint.setTextSize(candidateTextSize);
        return (int) paint.measureText(word.candidate);
    }

    /** The shown candidates changed: the selection goes, the widths are measured and the items shown again. */
    public void onReset() {
        // Uses viewWidth as attachViews set it.
        setCandidateIndex(viewWidth, false);
        refreshItems();
    }

    /** Shows the items of {@link #recyclerView} again. */
    public void refreshItems() {
        if (null != recyclerView && null != recyclerView.getAdapter()) {
            // Rebinds every item, so all selection and text changes show.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Moves the selection by {@code direction} items, wrapping around the shown items; with no
     * selection it starts at the first item (the last one for a backward move). The directions
     * -999 and 999 go to the last and the first item, -998 and 998 to the first item of the next
     * and the previous page (a page: {@link #getPageItemCount()} items), wrapping around. Returns
     * whether an item is selected.
     */
    public boolean moveSelection(int direction, boolean forceReset, boolean autoHide) {
        int count = getItemCount();
        if (0 == count) {
            return false;
        }
        // At least 1, so the page divisions below never divide by zero.
        int page = Math.max(1, getPageItemCount());
        int lastPage = (count - 1) / page;
        // No selection counts as item 0 for the page jumps.
        int current = Math.max(0, selectedIndex);
        if (-999 == direction) {
            selectedIndex = count - 1;
        } else if (999 == direction) {
            selectedIndex = 0;
        } else if (-998 == direction) {
            // With 12 items and 5 to a page, lastPage is 2. From item 7 (page 1) this goes to 10,
            // and from page 2 it wraps to 0.
            selectedIndex = (current / page < lastPage) ? (current / page + 1) * page : 0;
        } else if (998 == direction) {
            // From item 7 this goes back to 0. From page 0, for example item 2, it wraps to the
            // last page's first item, 10.
            selectedIndex = (0 < current / page) ? (current / page - 1) * page : lastPage * page;
        } else if (selectedIndex < 0) {
            // With no selection, a backward step starts at the last item and a forward step at the
            // first.
            selectedIndex = (direction < 0) ? count - 1 : 0;
        } else {
            // Adding count again keeps the result non-negative: from 0, a step of -1 with 12 items
            // gives (-1 + 12) % 12 = 11.
            selectedIndex = ((selectedIndex + direction) % count + count) % count;
        }
        // A direct move overrides any pending selection.
        pendingSelectedIndex = -1;
        updateSelection();
        return true;
    }

    /** Moves the selection to the next or the previous page; without pages, to the next item. */
    public void moveToPreviousOrNextPage(boolean nextPage) {
        // Without pages, a next or previous page request falls back to a one-item step.
        if (!canMovePage()) {
            moveSelection(1, true, false);
        } else {
            // nextPage maps to -998, the code that moveSelection treats as the next page.
            moveSelection(nextPage ? -998 : 998, true, false);
        }
    }

    /** Moves the selection to the first item of the first page, or the last item of the last page. */
    public void moveToFirstOrLastPage(boolean lastPage) {
        // -999 picks the last item and 999 the first, whatever the page size.
        moveSelection(lastPage ? -999 : 999, true, false);
    }

    /** Whether the candidates take more than one page. */
    public boolean canMovePage() {
        // In the one-line form a page is all the candidates, so this is always false there;
        // expanded, 12 candidates give 5 < 12, which is true.
        return getPageItemCount() < candidates.size();
    }

    /** Sets the horizontal padding of a bound item's text. */
    public void updateItemPadding(CandidateViewHolder holder, int position, WnnWord word) {
        // The same 12 dp on each side that newCandidateView uses, whatever the position or word.
        holder.mainTextView.setPadding(dp(12), 0, dp(12), 0);
    }

    /** Fits the columns to {@code width}: a one-line list has one line of any number of items, so nothing changes. */
    public void updateColumnCount(int width) {
    }

    /** The shown items were scrolled by {@code direction}: a one-line list has nothing to update. */
    public void onItemScrolled(int direction) {
    }

    /** The index in the candidates of the item at a position (one item a candidate here). */
    public int getAbsoluteIndex(int position) {
        return position;
    }

    /** The column of the candidate at an index: its index, on the one line. */
    public int getColumnIndex(int absoluteIndex) {
        return absoluteIndex;
    }

    /** Whether there is a candidate at an index. */
    public boolean isSelectableItem(int index) {
        return 0 <= index && index < candidates.size();
    }

    /** The number of items of a page: the lines of the full view, else all candidates (one line). */
    public int getPageItemCount() {
        // Five in the expanded form, matching its visible lines.
        return isFullWidth ? EXPANDED_LINES : candidates.size();
    }

    /** Whether the read-more button shows. */
    public boolean hasMoreButton() {
        return null != readMoreButton && readMoreButton.getVisibility() == View.VISIBLE;
    }

    /** {@inheritDoc} An item of a candidate text (candidate_item_main). */
    @Override
    public CandidateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params but not attached, because the
        // RecyclerView attaches item views itself.
        return new CandidateViewHolder(LayoutInflater.from(ime).inflate(R.layout.candidate_item_main, parent, false));
    }

    /** {@inheritDoc} Its id is the position; a tap commits its candidate. */
    @Override
    public void onBindViewHolder(CandidateViewHolder itemViewHolder, int position) {
        WnnWord word = getWord(position);
        TextView view = itemViewHolder.mainTextView;
        // A position with no word, or a layout without the main text view, is left unbound.
        if (null == word || null == view) {
            return;
        }
        if (view instanceof CandidateTextView) {
            ((CandidateTextView) view).setIWnnIME(ime);
        }
        view.setId(position);
        view.setText(word.candidate);
        // The style is set on every bind because a recycled view may still carry another
        // candidate's state.
        setTextViewStyle(view, itemViewHolder.mainTypeface);
        updateItemPadding(itemViewHolder, position, word);
        // In this form the selected state is what marks the focused item.
        view.setSelected(position == selectedIndex);
        // The listeners are set again on each bind because onViewRecycled clears the click
        // listener.
        registerItemListeners(view);
    }

    /** A candidate view's listeners: a tap commits, a long press opens the word menu, hovering selects. */
    public void registerItemListeners(TextView view) {
        // Each call makes new listener objects, all referring back to this list.
        view.setOnClickListener(new CandidateClickListener(this, 3));
        view.setOnLongClickListener(new CandidateLongClickListener(0, this));
        view.setOnHoverListener(new CandidateHoverListener(this));
    }

    /** {@inheritDoc} One kind of item: 0. */
    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder comes from onCreateViewHolder's one layout.
        return 0;
    }

    /** {@inheritDoc} All candidates. */
    @Override
    public int getItemCount() {
        return candidates.size();
    }

    /** {@inheritDoc} The item's tap no longer commits. */
    @Override
    public void onViewRecycled(CandidateViewHolder holder) {
        if (null != holder.mainTextView) {
            // Only the click listener is cleared; the long-press and hover listeners stay until
            // the next bind replaces them.
            holder.mainTextView.setOnClickListener(null);
        }
    }

    /** {@inheritDoc} An attached item shows whether it is selected. */
    @Override
    public void onViewAttachedToWindow(CandidateViewHolder holder) {
        if (null != holder.mainTextView) {
            // The selection may have moved while the view was detached, so its state is set again
            // on attach.
            holder.mainTextView.setSelected(holder.getAdapterPosition() == selectedIndex);
        }
    }

    /** A length in dp as pixels. */
    private int dp(int value) {
        // Rounded: 40 dp at density 2.625 gives 105 px.
        return Math.round(value * ime.getResources().getDisplayMetrics().density);
    }
}
