/*
 * Turns a dialog button or list click into one of five settings actions, picked by actionType. The
 * owner and value given at construction carry everything the action needs, and onClick casts both
 * to the types its branch expects. Type 0 posts a Boolean to the keyboard manager's handler. Type
 * 1 saves and applies a vibration length. Types 2 and 3 commit preferences and refresh
 * setting-panel items. Any other type switches the key mode.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.SeekBar;

import java.io.Serializable;
import java.util.HashSet;

import jp.co.cymera.wnnlab.controlpanel.KeyVibrateSettingCommon;
import jp.co.cymera.wnnlab.jajp.DefaultSoftKeyboardJAJP;

public final class ClickActionListener implements DialogInterface.OnClickListener {

	/**
	 * Selects the branch in onClick; each value fixes which concrete types owner and value must
	 * hold, and a mismatch fails there with a ClassCastException.
	 */
	public final int actionType;

	public final Object value;

	public final Object owner;

	/**
	 * Generic constructor; the caller must pair owner and value with the types that actionType's
	 * branch casts them to.
	 */
	public ClickActionListener(Object owner, Serializable value, int actionType)
	{
		this.actionType = actionType;
		this.owner = owner;

		this.value = value;
		}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (this.actionType) {
			case 0:
				Handler handler = ((KeyboardTouchListener) this.owner).keyboardManager.handler;
				// Posts message 2 rather than acting directly, so the keyboard manager handles it
				// on its handler's thread.
				handler.sendMessage(handler.obtainMessage(2, (Boolean) this.value));
				break;
			case 1:
				int progress = ((SeekBar) this.value).getProgress();

				// The time is stored before applyVibrateSetting, so the view applies the value
				// just saved.
				KeyVibrateSettingCommon.getInstance().saveVibrateTime(progress);

				((BaseInputView) this.owner).applyVibrateSetting();
				break;
			case 2:
				((SharedPreferences.Editor) ((SkinItemClickListener) this.owner).target).putString("opt_mushroom", (String) this.value);
				((SharedPreferences.Editor) ((SkinItemClickListener) this.owner).target).commit();

				((KeyboardManager) ((SkinItemClickListener) this.owner).owner)
						.updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin, 1);

				// When the preference was never set, the default comes from the resources held by
				// the skin listener, and the entire-text item is shown on (1) or off (0) to match.
				if (((SkinItemClickListener) this.owner).prefs.getBoolean("opt_wnnconnector_all_gettext",
						((Resources) ((SkinItemClickListener) this.owner).defaultTags)
								.getBoolean(R.bool.mushroomplus_get_text_value)))
					((KeyboardManager) ((SkinItemClickListener) this.owner).owner)
							.updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin_entire_text_send, 1);
				else {
					((KeyboardManager) ((SkinItemClickListener) this.owner).owner)
							.updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin_entire_text_send, 0);
					}

				// Views are rebuilt only while the panel state is 0; in any other state the
				// updated items are left unrendered.
				if (((KeyboardManager) ((SkinItemClickListener) this.owner).owner).settingPanelState == 0)
					((KeyboardManager) ((SkinItemClickListener) this.owner).owner).settingPanel
							.refreshViews();
				break;
			case 3:
				((WebApiSelectionListener) this.owner).editor.putStringSet("opt_multiwebapi", (HashSet) this.value);
				((WebApiSelectionListener) this.owner).editor.commit();

				KeyboardManager.updateWebApiConnections(
						((WebApiSelectionListener) this.owner).keyboardManager,
						(HashSet) this.value,
						((WebApiSelectionListener) this.owner).prefs.getBoolean(
								"opt_multiwebapi_auto_connect",
								((WebApiSelectionListener) this.owner).resources
										.getBoolean(R.bool.webapi_auto_connect_value)));

				((WebApiSelectionListener) this.owner).editor.putStringSet("opt_multiwebapi", (HashSet) this.value);
				((WebApiSelectionListener) this.owner).editor.commit();

				// After the web API set changes, the current cloud-enabled state is broadcast so
				// listeners can follow it.
				ContentLinkageManager contentsManager = ContentLinkageManager.getInstance();
				contentsManager.sendBooleanBroadcast(ContentLinkageManager.isCloudWnnEnabled(),
						"jp.co.cymera.wnnext.hackadoll.CLOUD_ENABLE_EVENT",
						"contents_cloud_enable");

				if (((WebApiSelectionListener) this.owner).keyboardManager.settingPanelState == 0)
					((WebApiSelectionListener) this.owner).keyboardManager.settingPanel.refreshViews();
				break;
			default:
				ImeViewManager imeViewManager = ((DefaultSoftKeyboardJAJP) this.owner).ime
						.getCurrentImeViewManager();

				// The view manager can be null; the key mode change below does not depend on it.
				if (imeViewManager != null) {
					imeViewManager.setShowAlertDialog(false);
				}

				// which is negative for dialog buttons, so only list indices inside the mode array
				// change the key mode; for example, which 2 with a three-entry array selects the
				// third mode. The dialog is dismissed in either case.
				if ((which >= 0) && (which < ((int[]) this.value).length))
					((DefaultSoftKeyboardJAJP) this.owner)
							.changeKeyMode(((int[]) this.value)[which]);
				dialog.dismiss();
				break;
		}
	}

	/**
	 * Shortcut for type 1, taking the SeekBar whose progress is read on click and the view that
	 * applies it.
	 */
	public ClickActionListener(SeekBar seekBar, BaseInputView inputView)
	{
		this.actionType = 1;
		this.value = seekBar;
		this.owner = inputView;
	}
}
