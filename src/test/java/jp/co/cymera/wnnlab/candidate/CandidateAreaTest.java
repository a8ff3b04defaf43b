/*
 * Drives the candidate area's listeners the way a user would, through touch, hover, click and
 * layout events on the views that CandidatesManager and TextCandidatesList expose. Every touch
 * idles the main looper afterwards, so runnables the listeners post, such as repeated scrolling,
 * have run before the assertions. Most tests start from converted(), where "nihon" plus conversion
 * leaves several candidates in the one-line list. Tests that need the full view either tap
 * readMoreButton or call setExpanded, then lay out the input view so the scroll view has a size.
 */
package jp.co.cymera.wnnlab.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import java.util.concurrent.TimeUnit;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The candidate area's listeners as the keyboard wires them: full view, scroll buttons, long press, buttons, hover, layout. */
@RunWith(RobolectricTestRunner.class)
public class CandidateAreaTest {
    /** Dispatches a touch event at (x, y) of a view, and runs what it posted. */
    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, with no meta keys, which is enough for
        // the listeners that read only the action and coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Presses and releases a view at its centre. */
    private static void tap(View view) {
        // The centre is taken from the current size, so before layout a tap lands at (0, 0).
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The keyboard with "nihon" converted: its candidates show in the one-line list. */
    private static ImeHost converted() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("n i h o n <convert>");
        return host;
    }

    @Test
    public void tappingTheCandidateAreaTogglesTheFullView() {
        ImeHost host = converted();
        CandidatesManager manager = host.ime.getCurrentCandidatesManager();
        TextCandidatesList list = manager.textCandidatesList;
        // Tapping the more button opens the full view. The layout that follows gives the scroll
        // view its size.
        tap(list.readMoreButton);
        ImeHost.layout(host.ime.inputViewFrame);
        assertTrue(manager.isExpanded());
        assertEquals(View.VISIBLE, list.candidatesScrollView.getVisibility());
        View area = list.readMoreButton;
        // A press that drags out to x = -5 before release is not a tap, so the full view stays
        // open.
        touch(area, MotionEvent.ACTION_DOWN, 1, 1);
        touch(area, MotionEvent.ACTION_MOVE, -5, 1);
        touch(area, MotionEvent.ACTION_UP, -5, 1);
        assertTrue(manager.isExpanded());
        tap(list.readMoreButton);
        assertFalse(manager.isExpanded());
        // Release clears the touching flag even on the tap that closes the view.
        assertFalse(list.isTouching);
    }

    @Test
    public void scrollButtonsScrollTheFullViewAndRepeatWhileHeld() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Composing "ka" without conversion already fills the list with enough candidates to
        // scroll.
        host.type("k a");
        CandidatesManager manager = host.ime.getCurrentCandidatesManager();
        TextCandidatesList list = manager.textCandidatesList;
        manager.setExpanded(true);
        ImeHost.layout(host.ime.inputViewFrame);
        View down = list.scrollDownButton;
        // Pressing scrolls one scrollStep at once, before any repeat.
        touch(down, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(list.scrollStep, list.candidatesScrollView.getScrollY());
        // Holding for 400 ms lets the repeat scroll further than the first step.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        int held = list.candidatesScrollView.getScrollY();
        assertTrue(held > list.scrollStep);
        touch(down, MotionEvent.ACTION_UP, 1, 1);
        // After release no repeat runs: 500 ms later the position is still where the hold left it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(held, list.candidatesScrollView.getScrollY());
        // A single press and release of the up button moves back exactly one step, from held to
        // held - scrollStep.
        touch(list.scrollUpButton, MotionEvent.ACTION_DOWN, 1, 1);
        touch(list.scrollUpButton, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(held - list.scrollStep, list.candidatesScrollView.getScrollY());
    }

    @Test
    public void longPressOpensTheWordMenuWhenLongPressIsOn() {
        ImeHost host = converted();
        TextCandidatesList list = host.ime.getCurrentCandidatesManager().textCandidatesList;
        list.longClickEnabled = false;
        // With long press off, the candidate does not consume the long click, so performLongClick
        // returns false.
        assertFalse(list.getCandidateView(0).performLongClick());
        list.longClickEnabled = true;
        assertTrue(list.getCandidateView(0).performLongClick());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
    }

    @Test
    public void paneButtonsToggleDeleteAndClose() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Text plug-ins in use: the full view shows the plug-in button.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(host.ime).edit().putString("opt_mushroom", "use").commit();
        host.type("n i h o n");
        CandidatesManager manager = host.ime.getCurrentCandidatesManager();
        TextCandidatesList list = manager.textCandidatesList;
        // The listener is called directly with the list and 1, which opens the full view like a
        // tap on the more button.
        new CandidateClickListener(list, 1).onClick(list.readMoreButton);
        assertTrue(manager.isExpanded());
        ImeHost.layout(host.ime.inputViewFrame);
        // The delete button removes the last composing character: にほん becomes にほ.
        tap(manager.deleteButton);
        assertEquals("にほ", host.composing());
        assertTrue(host.press("<mushroom>"));
        Intent plugIn = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The plug-in key starts an activity that receives the current composing text as
        // replace_key.
        assertEquals("にほ", plugIn.getStringExtra("replace_key"));
        // The action button closes the full view.
        manager.actionButton.performClick();
        assertFalse(manager.isExpanded());
        manager.setExpanded(true);
        // The close button also drops the candidates, so a new "n" is typed before the long-press
        // case is tried.
        manager.closeButton.performClick();
        assertFalse(manager.isExpanded());
        assertTrue(host.candidates().isEmpty());
        host.type("n");
        manager.setExpanded(true);
        // A long press on the close button is consumed and closes the full view too.
        assertTrue(manager.closeButton.performLongClick());
        assertFalse(manager.isExpanded());
    }

    @Test
    public void hoverHighlightsACandidateAndTheLayoutIsWatched() {
        ImeHost host = converted();
        CandidatesManager manager = host.ime.getCurrentCandidatesManager();
        TextCandidatesList list = manager.textCandidatesList;
        View second = list.getCandidateView(1);
        long now = SystemClock.uptimeMillis();
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER, 1, 1, 0);
        // A hover enter from a mouse source selects the candidate under the pointer and clears the
        // selected state of the others.
        hover.setSource(InputDevice.SOURCE_MOUSE);
        second.dispatchGenericMotionEvent(hover);
        assertEquals(1, list.selectedIndex);
        assertTrue(second.isSelected());
        assertFalse(list.getCandidateView(0).isSelected());
        // Dispatching the global layout directly is enough for the manager's observer to record
        // that the root has been laid out.
        manager.rootView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(manager.isRootLaidOut);
    }

    @Test
    public void buttonBackgroundsAreTintedByState() {
        ImeHost host = converted();
        View button = host.ime.getCurrentCandidatesManager().textCandidatesList.readMoreButton;
        Drawable background = button.getBackground();
        // The button's background is a TintedStateListDrawable, whose current drawable carries a
        // filter coloured from cand_button_back for the view's state.
        assertTrue(background instanceof TintedStateListDrawable);
        ColorStateList colors = RuntimeEnvironment.getApplication().getResources()
            .getColorStateList(R.color.cand_button_back, null);
        int[] pressed = {android.R.attr.state_pressed};
        button.setPressed(true);
        // BlendModeColorFilter compares by colour and mode, so a fresh filter with the pressed
        // colour and SRC_IN must equal the one now applied.
        assertEquals(new BlendModeColorFilter(colors.getColorForState(pressed, 0), BlendMode.SRC_IN),
            background.getCurrent().getColorFilter());
        button.setPressed(false);
        // Releasing switches the filter back to the list's default colour.
        assertEquals(new BlendModeColorFilter(colors.getDefaultColor(), BlendMode.SRC_IN),
            background.getCurrent().getColorFilter());
    }
}
