/*
 * Base settings screen for custom theme colours, with a pop-up colour picker preference over the
 * settings list. Clicking a colour-select preference stores its key in the picker and shows the
 * picker. It also remembers the list's scroll position and hides the list from accessibility.
 * Hiding the picker, including on pause, queues a delayed restore of that position through the
 * handler. The remembered index and offset survive recreation through the saved-state bundle.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;

import annotation.ImeMethodTag;

import handlers.CallbackHandler;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.ViewModelFragment;

abstract public class KeyboardThemeCustomColorPickerFragment extends ViewModelFragment<jp.co.cymera.wnnlab.controlpanel.theme.MyThemeViewModel> {

    public KeyboardThemeCustomColorPickerPreference colorPicker = null;
    public int settingsFirstItemOffset = 0;    //POPUPカラーピッカー消去後の初回スクロール位置(Offset)
    public int settingsFirstItemIndex = 0;     //POPUPカラーピッカー消去後の初回スクロール位置(左上インデックス)
    /**
     * Whether the picker was visible when the fragment last paused; it is written into the saved
     * state.
     */
    public boolean isPickerDisplayed = false;
    public final KeyboardThemeColorPickerOkListener clickListener
            = new KeyboardThemeColorPickerOkListener(this);
    public final KeyboardThemeColorPickerBackCallback backPressCallback
            = new KeyboardThemeColorPickerBackCallback(this);
    /**
     * Message code for the delayed scroll restore; the message carries the item index as arg1 and
     * the pixel offset as arg2.
     */
    private static final int MSG_SCROLL_TO_POSITION = 1;
    private static final long RESTORE_DELAY_MILLI_SECONDS = 100;
    public final CallbackHandler handler = new CallbackHandler(this, Looper.myLooper(), 4);

    /**
     * Adapter position of the first visible row, or 0 when the layout manager isn't linear;
     * LinearLayoutManager reports NO_POSITION (-1) for an empty list.
     */
    @ImeMethodTag
    private int findFirstVisibleItemPosition() {
        int firstItemIndex = 0;
        RecyclerView.LayoutManager layoutManager = getListView().getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
            firstItemIndex = linearLayoutManager.findFirstVisibleItemPosition();
        }
        return firstItemIndex;
    }

    /**
     * Distance from the top padding to the first child's top, negative when that row is partly
     * scrolled off: top 10 with padding 24 gives -14. With no children it returns 0.
     */
    @ImeMethodTag
    private int findFirstVisibleItemPositionOffset() {
        View childAt = getListView().getChildAt(0);
        if(childAt != null) {
            return childAt.getTop() - getListView().getPaddingTop();
        }
        return 0;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any pending scroll restore so it cannot run after the fragment is destroyed.
        handler.removeMessages(MSG_SCROLL_TO_POSITION);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Back handling stays off while paused; setPickerDisplayed(true) turns it on again.
        backPressCallback.setEnabled(false);

        // Visibility is recorded before hiding, so the state saved afterwards says the picker was
        // open.
        this.isPickerDisplayed = this.colorPicker.isVisible();
        if(this.colorPicker.isVisible()) {
            setPickerDisplayed(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves both the current list position and the position remembered when the picker opened.
        int firstVisibleItemIndex = findFirstVisibleItemPosition();
        int firstVisibleItemOffset = findFirstVisibleItemPositionOffset();
        bundle.putInt("current_first_item_index", firstVisibleItemIndex);
        bundle.putInt("current_first_item_offset", firstVisibleItemOffset);
        bundle.putBoolean("is_display_picker", isPickerDisplayed);
        bundle.putInt("settings_first_item_index", settingsFirstItemIndex);
        bundle.putInt("settings_first_item_offset", settingsFirstItemOffset);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        //目的のpreferenceを取得
        colorPicker = findPreference("pref_mytheme_custom_color_picker");
        // findPreference returns null when no preference has this key, so the layout must contain
        // the picker.
        colorPicker.setViewModel((MyThemeViewModel) viewModel);
        colorPicker.clickListener = clickListener;

        // Brings back the position remembered while the picker was open, so closing it after
        // recreation still scrolls back.
        if(bundle != null) {
            settingsFirstItemIndex = bundle.getInt("settings_first_item_index", 0);
            settingsFirstItemOffset = bundle.getInt("settings_first_item_offset", 0);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        if(preference instanceof KeyboardThemeCustomColorSelectPreference) {
            // The key is set before showing, so the picker binds with the clicked setting's colour
            // selected.
            colorPicker.colorKey = preference.getKey();
            setPickerDisplayed(true);
            Context context = requireActivity();
            if(KeyboardAccessibilityUtils.isAccessibilityActive(context)) {
                String announce = context.getResources().getString(R.string.ti_description_mytheme_transition_color_picker);
                KeyboardAccessibilityUtils.announceForAccessibility(context, announce, getListView());
            }
            // Returning true marks the click handled, so the default preference handling is
            // skipped.
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public final void setupViews() {
        // Scoping to the activity lets the fragments of one activity share a single
        // MyThemeViewModel.
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(MyThemeViewModel.class);
    }

    /**
     * On opening, the scroll position is captured before the list is hidden from accessibility. On
     * closing, the remembered position is scheduled, not applied at once.
     */
    public void setPickerDisplayed(boolean flag) {
        colorPicker.setVisible(flag);
        backPressCallback.setEnabled(flag);
        if(flag) {
            settingsFirstItemIndex = findFirstVisibleItemPosition();
            settingsFirstItemOffset = findFirstVisibleItemPositionOffset();
            getListView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            scheduleRestoreScroll(settingsFirstItemIndex, settingsFirstItemOffset);
            getListView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registering with this fragment as lifecycle owner ties the back callback to the
        // fragment's lifecycle.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressCallback);
    }

    /**
     * Announces which tab became active, only when accessibility is on; other subclasses produce
     * no announcement.
     */
    public static void announceTransition(KeyboardThemeCustomColorPickerFragment fragment) {
        Context context = fragment.requireActivity();
        if(KeyboardAccessibilityUtils.isAccessibilityActive(context)) {
            String announce;
            Resources resources = context.getResources();
            if((fragment instanceof CustomKeyPreferenceFragment)) {
                announce = resources.getString(R.string.ti_description_mytheme_transition_tab_key);
                KeyboardAccessibilityUtils.announceForAccessibility(context, announce, fragment.getListView());
            } else if((fragment instanceof CustomKeyPreviewPreferenceFragment)) {
                announce = resources.getString(R.string.ti_description_mytheme_transition_tab_keypreview);
                KeyboardAccessibilityUtils.announceForAccessibility(context, announce, fragment.getListView());
            }
        }
    }

    public final void scheduleRestoreScroll(int firstVisibleItemIndex, int firstVisibleItemOffset) {
        // Cancels any queued restore so only the newest position is applied.
        if(handler.hasMessages(MSG_SCROLL_TO_POSITION)) {
            handler.removeMessages(MSG_SCROLL_TO_POSITION);
        }

        Message msg = handler.obtainMessage(MSG_SCROLL_TO_POSITION, firstVisibleItemIndex, firstVisibleItemOffset);
        handler.sendMessageDelayed(msg, RESTORE_DELAY_MILLI_SECONDS);
    }
}
