/*
 * Builds the pages of the setting menu for a ViewPager and handles taps on them. The constructor
 * seeds the manager's settingPanelItemStates from the preferences. instantiateItem builds a page's
 * grid and records it in pages, and showStates paints each item from those states. refreshViews
 * repaints every built page after a state changes. onItemClick reads the same states and
 * preferences to decide whether to ignore a tap, switch an item off at once, or build and show a
 * dialog whose buttons make the change.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dialog.AlertDialogBuilder;
import jp.co.cymera.wnnlab.controlpanel.KeyVibrateSettingCommon;
import preference.PreferenceHelper;

/**
 * The items of the keyboard's setting menu, shown page by page (the adapter of
 * {@link KeyboardManager#settingPanelPager}): each page holds two rows of three items in
 * R.id.item_panel. An item is named by its string id; its state (0 off, 1 on, 2 unavailable) is
 * kept in {@link KeyboardManager#settingPanelItemStates}. A tap toggles the item or opens its dialog.
 */
public class SettingPanel extends PagerAdapter {
    /** The items, by the string ids that name them, in page order. */
    public static final int[] ITEMS = {
        R.string.ti_setting_panel_item_name_plugin,
        R.string.ti_setting_panel_item_name_plugin_entire_text_send,
        R.string.ti_setting_panel_item_name_auto_cloud_henkan,
        R.string.ti_setting_panel_item_name_key_vibration,
        R.string.ti_setting_panel_item_name_reset_learning,
        R.string.ti_setting_panel_item_name_reset_settings,
        R.string.ti_setting_panel_item_name_easy_input_mode,
        R.string.ti_preference_webapi_txt,
    };

    /** The number of items on a page. */
    public static final int ITEMS_PER_PAGE = 6;

    /** The keyboard manager whose panel this is. */
    public final KeyboardManager keyboardManager;

    /** The view of the shown page, or null before a page shows. */
    public View contentView;

    /** The number of pages of items. */
    public int pageCount = (ITEMS.length + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;

    /** The item views of the pages made so far, one list per page. */
    public final Map<Integer, ViewGroup> pages = new HashMap<>();

    /** The panel of the manager; the items' states are read from the preferences. */
    public SettingPanel(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
        SharedPreferences prefs = prefs();
        Resources res = keyboardManager.wnnIme.getResources();
        // The plugin counts as on only when the stored opt_mushroom text equals the resource
        // string for use; a missing preference reads as empty and so counts as off.
        boolean plugin = res.getString(R.string.mushroom_list_item_use).equals(prefs.getString("opt_mushroom", ""));
        keyboardManager.settingPanelItemStates.put(ITEMS[0], plugin ? 1 : 0);
        // The whole-text item is marked 2 while the plugin is off; otherwise it takes its stored
        // flag, defaulting to the resource value.
        keyboardManager.settingPanelItemStates.put(ITEMS[1], !plugin ? 2
                : prefs.getBoolean("opt_wnnconnector_all_gettext", res.getBoolean(R.bool.mushroomplus_get_text_value)) ? 1 : 0);
        keyboardManager.settingPanelItemStates.put(ITEMS[2],
                prefs.getBoolean("opt_multiwebapi_auto_connect", res.getBoolean(R.bool.webapi_auto_connect_value)) ? 1 : 0);
        // Items 3, 4, 5 and 7 get no state, which keeps them always enabled and drawn in the
        // dialog colour by showStates.
        keyboardManager.settingPanelItemStates.put(ITEMS[6], prefs.getBoolean("opt_easy_input_mode_key", false) ? 1 : 0);
    }

    /** The number of pages of items. */
    public int getPageCount() {
        return pageCount;
    }

    /** The app's preferences. */
    private SharedPreferences prefs() {
        return PreferenceHelper.getSharedPreferences(keyboardManager.wnnIme);
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // With eight items and six per page, pageCount is (8 + 6 - 1) / 6 = 2; the second page
        // holds two items and four blank cells.
        return pageCount;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns each page's own view as its key object, so identity is the test.
        return view == object;
    }

    /** Makes page position: two rows of up to three items. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setId(R.id.item_panel);
        page.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 2; row++) {
            LinearLayout line = new LinearLayout(container.getContext());
            for (int col = 0; col < 3; col++) {
                // Items run left to right, then top to bottom, six per page: for position 1, row
                // 0, column 1 the index is 6 + 0 + 1 = 7, the web API item.
                int index = position * ITEMS_PER_PAGE + row * 3 + col;
                TextView item = new TextView(container.getContext());
                item.setGravity(Gravity.CENTER);
                item.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(4, 4, 4, 4);
                line.addView(item, params);
                // Cells past the last item stay blank, untagged and unclickable, so a partly
                // filled page keeps its three-column grid.
                if (index < ITEMS.length) {
                    int nameId = ITEMS[index];
                    // The tag is the string id that showStates later uses to find this view.
                    item.setTag(nameId);
                    item.setId(R.id.setting_item_title);
                    item.setContentDescription(container.getContext().getString(nameId));
                    item.setOnClickListener(v -> onItemClick(nameId));
                }
            }
            page.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        container.addView(page);
        // Keeping the page by position lets refreshViews repaint pages built earlier; destroyItem
        // removes the entry so discarded pages are not repainted.
        pages.put(position, page);
        // States are painted at once so a new page never shows blank or stale states.
        showStates(page);
        return page;
    }

    /** {@inheritDoc} */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    /** Remembers the shown page. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this with the page it currently shows, and contentView follows that
        // page.
        contentView = (View) object;
    }

    /** Shows the items' states again, after they changed. */
    public void refreshViews() {
        for (ViewGroup page : pages.values()) {
            showStates(page);
        }
    }

    /**
     * Shows each item of a page with its name, and its state on a solid placeholder colour:
     * green on, grey off, pale unavailable, blue for an item that opens a dialog.
     */
    private void showStates(ViewGroup page) {
        Resources res = keyboardManager.wnnIme.getResources();
        // Every item id is searched on every page; ids whose cells sit on another page are not
        // found and are skipped.
        for (int index : ITEMS) {
            View view = page.findViewWithTag(index);
            if (view == null) {
                continue;
            }
            Integer state = keyboardManager.settingPanelItemStates.get(index);
            String name = res.getString(index);
            // The plugin item shows only its name, while every other item with a state gets an on
            // or off line; a state of 2 also shows the off text.
            if (state != null && index != ITEMS[0]) {
                name += "\n" + res.getString(state == 1 ? R.string.ti_setting_panel_item_state_on
                        : R.string.ti_setting_panel_item_state_off);
            }
            ((TextView) view).setText(name);
            // Only state 2 disables the view, and onItemClick also ignores taps on that state.
            view.setEnabled(state == null || state != 2);
            // For example, the key vibration item has no state and is drawn blue, and the
            // whole-text item with state 2 is drawn pale grey.
            view.setBackgroundColor(state == null || index == ITEMS[0] ? 0xff3f6fb5
                    : (state == 1) ? 0xff2e9e4f : (state == 2) ? 0xffd0d0d0 : 0xff808080);
        }
    }

    /** A tap on the item named nameId: a toggle stores its new state, a dialog item opens its dialog. */
    public void onItemClick(int nameId) {
        KeyboardManager km = keyboardManager;
        BaseInputView view = km.wnnIme.getCurrentInputViewBaseLayout();
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        Resources res = km.wnnIme.getResources();
        Integer state = km.settingPanelItemStates.get(nameId);
        // An unavailable item ignores the tap before any dialog is built.
        if (state != null && state == 2) {
            return;
        }
        AlertDialogBuilder builder = view.createDialogBuilder();
        builder.setTitle(nameId);
        // Cancel is first set as a plain close for every dialog; the whole-text branch replaces it
        // with its own listener.
        builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);
        if (nameId == R.string.ti_setting_panel_item_name_plugin) {
            // values holds the stored preference strings in the same order as the on and off
            // labels in the list, so a row's position picks its value; the stored value defaults
            // to the not-use string.
            String[] values = {res.getString(R.string.mushroom_list_item_use), res.getString(R.string.mushroom_list_item_notuse)};
            ListView list = new ListView(view.getContext());
            list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1,
                    new String[] {res.getString(R.string.ti_setting_panel_item_state_on), res.getString(R.string.ti_setting_panel_item_state_off)}));
            list.setOnItemClickListener(new SkinItemClickListener(km, view, values,
                    prefs.getString("opt_mushroom", values[1]), res, editor, prefs));
            // The list goes straight into the builder's params as the dialog's content view.
            builder.params.view = list;
        } else if (nameId == R.string.ti_setting_panel_item_name_plugin_entire_text_send) {
            builder.setMessage(R.string.ti_setting_panel_dialog_entire_text_send_message);
            // Both buttons get a PreferenceToggleListener, told apart by the last argument, so
            // cancel does more than close the dialog here.
            builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new PreferenceToggleListener(km, view, editor, 0));
            builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, new PreferenceToggleListener(km, view, editor, 1));
        } else if (nameId == R.string.ti_setting_panel_item_name_auto_cloud_henkan) {
            // Switching the item off needs no confirmation: the flag is written synchronously with
            // commit, the manager's webApiAutoConnect copy is cleared, the item is redrawn, and no
            // dialog is shown. Only switching it on asks first.
            if (state != null && state == 1) {
                editor.putBoolean("opt_multiwebapi_auto_connect", false).commit();
                km.webApiAutoConnect = false;
                km.updateSettingPanelItem(nameId, 0);
                return;
            }
            builder.setMessage(R.string.ti_preference_webapi_dialog_message_txt);
            builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new PreferenceToggleListener(km, view, editor, 2));
        } else if (nameId == R.string.ti_preference_webapi_txt) {
            // The installed web APIs by their labels; the selection is stored by their class names.
            PackageManager pm = km.wnnIme.getPackageManager();
            // The choices are the receivers that answer the ACTION_GET_CANDIDATES broadcast; an
            // empty result gives a dialog with no choices.
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(WebAPIWnnEngine.ACTION_GET_CANDIDATES), 0);
            // With no stored set, every choice starts unchecked.
            Set<String> selected = prefs.getStringSet("opt_multiwebapi", null);
            CharSequence[] names = new CharSequence[receivers.size()];
            CharSequence[] labels = new CharSequence[receivers.size()];
            boolean[] checked = new boolean[receivers.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = receivers.get(i).activityInfo.name;
                labels[i] = receivers.get(i).loadLabel(pm);
                checked[i] = selected != null && selected.contains(names[i].toString());
            }
            // The same checked array goes to the choice handler and to the OK listener, along with
            // the class names in matching order.
            builder.setMultiChoiceItems(labels, checked, new MultiChoiceHandler(0, checked));
            builder.setPositiveButton(R.string.ti_dialog_button_ok_txt,
                    new WebApiSelectionListener(km, view, names, checked, selected, editor, prefs, res));
        } else if (nameId == R.string.ti_setting_panel_item_name_key_vibration) {
            LinearLayout box = new LinearLayout(view.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            SeekBar seekBar = new SeekBar(view.getContext());
            TextView summary = new TextView(view.getContext());
            // The summary sits above the seek bar, and both views are handed to
            // KeyVibrateSettingCommon with the service before the dialog shows.
            box.addView(summary);
            box.addView(seekBar);
            KeyVibrateSettingCommon.getInstance().init(km.wnnIme, seekBar, summary);
            builder.params.view = box;
            builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new ClickActionListener(seekBar, view));
            builder.setNeutralButton(R.string.ti_preference_key_height_clear_txt, new SettingsDialogClickListener(6));
        } else if (nameId == R.string.ti_setting_panel_item_name_easy_input_mode) {
            // The keyboard changes its mode and reloads: the panel closes first.
            boolean on = state != null && state == 1;
            // The current state picks the action: when the mode is on, a KeyboardTouchListener
            // wrapped in a DialogClickListener; when it is off, a DialogClickHandler. The message
            // differs the same way.
            DialogInterface.OnClickListener change = on ? new DialogClickListener(new KeyboardTouchListener(km, 5), 0)
                    : new DialogClickHandler(3, km);
            builder.setMessage(on ? R.string.ti_setting_panel_dialog_on_name_easy_input_mode_message
                    : R.string.ti_setting_panel_dialog_easy_input_mode_on_message);
            // The wrapper hides the panel first, then passes the same dialog and button on to the
            // chosen action.
            builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, (d, which) -> {
                km.hideSettingPanel();
                change.onClick(d, which);
            });
        } else {
            // Every id not matched above lands here, so any item other than reset learning,
            // including reset settings, gets the reset-settings message and mode 1.
            boolean learning = nameId == R.string.ti_setting_panel_item_name_reset_learning;
            builder.setMessage(learning ? R.string.ti_setting_panel_dialog_reset_learning_message
                    : R.string.ti_setting_panel_dialog_reset_settings_message);
            builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new ResetDialogClickListener(km, km.wnnIme, learning ? 0 : 1));
        }
        // Only branches that reach this line show a dialog; the auto-connect switch-off and the
        // unavailable case return earlier.
        view.showDialog(builder);
    }
}
