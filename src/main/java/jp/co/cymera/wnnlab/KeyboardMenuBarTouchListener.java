/*
 * Handles touches on keyboard menu bar icons: a press paints a highlight background, a release
 * runs the icon's function, and a move outside the icon or a cancel removes the highlight, while
 * isMenuButtonPressed follows the press. Views tagged with an Integer pick the function; other
 * views only lose their background. With the custom menu, a release selects the icon by recoloring
 * it, unselects the previous one and records the tag in selectedCustomKeyId; otherwise tags 20,
 * 12, 5 and 6 have their own actions and the rest map through KEY_EVENT_INFO to setting panel
 * events. Every path returns true, so the event is always consumed.
 */
package jp.co.cymera.wnnlab;

import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import preference.PreferenceHelper;
import events.KeyEventSender;

/**
 * KeyboardMenuBarのキーイベント処理を行うListenerクラス
 */
public final class KeyboardMenuBarTouchListener implements View.OnTouchListener {
    /**
     * Owns all state read and changed here: the menu bar views, selected and highlighted keys, the
     * press flag and the handler.
     */
    public final KeyboardManager keyboardManager; // KeyboardManager参照

    /**
     * コンストラクタ
     * @param keyboardManager KeyboardManager参照
     */
    public KeyboardMenuBarTouchListener(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
    }

    /**
     * {@inheritDoc}
     *
     * KeyboardManager.isValidMotionEventが偽の場合はイベント処理しない
     */
    @Override
    public final boolean onTouch(View imageView, MotionEvent motionEvent) {
        CandidatesManager candidatesManager = keyboardManager.candidatesManager;
        IWnnIME wnnIme = keyboardManager.wnnIme;

        // Rejected events are still consumed, so the view does no further handling of them.
        if (!KeyboardManager.isTouchEventAcceptable(keyboardManager, motionEvent) || wnnIme == null) {
            return true;
        }

        Object viewTag = imageView.getTag();
        int action = motionEvent.getAction();

        if (!(viewTag instanceof Integer)) {
            // Views without an Integer tag are never highlighted; the press flag is reset only
            // when their gesture ends or is cancelled.
            if (imageView.getBackground() != null) {
                imageView.setBackground(null);
            }

            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    keyboardManager.isMenuButtonPressed = false;
                    break;
                default:
                    break;
            }
            return true;
        }

        Integer intTag = (Integer) viewTag;

        // Menu bar type 3 is treated as the custom menu.
        boolean isCustomMenu = (3 == keyboardManager.menuBarType);

        // カスタムメニュー以外ではタグ1のキーは処理しない
        if (!isCustomMenu && 1 == intTag) {
            return true;
        }
        KeyboardResourcesDataManager resourcesDataManager = KeyboardResourcesDataManager.getInstance();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                 // ボタン背景色変更（タッチ時）
                if (null != resourcesDataManager) {
                    // A non-zero selectedCustomKeyId picks the custom pressed color; 0 picks the
                    // regular selected color.
                    if (keyboardManager.selectedCustomKeyId != 0) {
                        imageView.setBackgroundColor(KeyboardResourcesDataManager.getColor(wnnIme,  R.color.keyboard_menu_bar_icon_color_custom_pressed));
                    } else {
                        imageView.setBackgroundColor(KeyboardResourcesDataManager.getColor(wnnIme, R.color.keyboard_menu_bar_bg_color_selected));
                    }
                }
                keyboardManager.isMenuButtonPressed = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A background still set means the finger stayed on the icon since the press,
                // because a move outside or a cancel removes it; only then, and only while the
                // input view is shown, does the release act.
                if (wnnIme.isInputViewShown()) {
                    if (imageView.getBackground() != null) {
                        if (isCustomMenu) {
                            // カスタムメニュー：選択中キーの色を切り替える
                            if (keyboardManager.selectedCustomKeyId == 0) {
                                // With no icon selected yet, the custom setting panel event is
                                // sent, and the pressed icon is still colored and recorded below.
                                keyboardManager.sendSettingPanelEvent(R.string.ti_setting_panel_event_name_custom);
                            } else {
                                // The previous selection is found inside the custom menu container
                                // by the stored id; a different view gets the not-selected color
                                // and any highlighted key is restored.
                                ImageView selectedView = (ImageView) ((ViewGroup) keyboardManager.menuBarView
                                        .findViewById(R.id.keyboard_menu_bar_function_menu_custom))
                                        .findViewById(keyboardManager.selectedCustomKeyId);
                                if (selectedView != null && !imageView.equals(selectedView)) {
                                    int notSelectColor = KeyboardResourcesDataManager.getColor(wnnIme,
                                            R.color.keyboard_menu_bar_icon_color_custom_not_select);
                                    // BlendModeColorFilter needs API 29 (Q); older releases use
                                    // the PorterDuff form with the same SRC_IN mode.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        selectedView.setColorFilter(new BlendModeColorFilter(notSelectColor, BlendMode.SRC_IN));
                                    } else {
                                        selectedView.setColorFilter(notSelectColor, PorterDuff.Mode.SRC_IN);
                                    }
                                    // A highlighted tag of 0 means none; otherwise the key's state
                                    // is updated, its view reset and given its icon again, and the
                                    // tag cleared.
                                    if (keyboardManager.highlightedKeyTag.intValue() != 0) {
                                        keyboardManager.updateKeyState(keyboardManager.highlightedKeyTag, 4);
                                        ImageView highlightedView = keyboardManager.menuKeyViews.get(keyboardManager.highlightedKeyTag);
                                        if (highlightedView != null) {
                                            KeyboardManager.resetKeyView(highlightedView);
                                            keyboardManager.setKeyIcon(highlightedView,
                                                    KeyboardManager.menuKeyIconMap.get(keyboardManager.highlightedKeyTag));
                                        }
                                        keyboardManager.highlightedKeyTag = 0;
                                    }
                                }
                            }
                            if (imageView instanceof ImageView) {
                                int selectColor = KeyboardResourcesDataManager.getColor(wnnIme,
                                        R.color.keyboard_menu_bar_icon_color_custom_select);
                                ImageView pressedView = (ImageView) imageView;
                                // The old filter is removed before the select color is applied.
                                pressedView.clearColorFilter();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    pressedView.setColorFilter(new BlendModeColorFilter(selectColor, BlendMode.SRC_IN));
                                } else {
                                    pressedView.setColorFilter(selectColor, PorterDuff.Mode.SRC_IN);
                                }
                            }
                            // The tag is stored as the selected id and later passed to
                            // findViewById, so a custom menu icon's tag must equal its view id.
                            keyboardManager.selectedCustomKeyId = intTag;
                        } else {
                            boolean isSymbolMode = candidatesManager.isSymbolMode();
                            if (intTag == 20) {
                                // Checked clipboard items are applied and the adapter leaves
                                // selection mode before the back handling for the setting panel
                                // runs.
                                RecyclerView.Adapter adapter = keyboardManager.clipboardView.getAdapter();
                                if (null != adapter && adapter instanceof ClipboardAdapter) {
                                    ClipboardAdapter clipboardAdapter = (ClipboardAdapter) adapter;
                                    KeyboardManager.applyCheckedItems(keyboardManager, clipboardAdapter.checkedItems);
                                    clipboardAdapter.selectionMode = false;
                                }
                                keyboardManager.handleBackKeyEventForDisplaySettingPanel();
                            } else if (intTag == 12) {
                                // Runs the pre-menu step, then clears candidates when text is
                                // being composed outside symbol mode; tags 5 and the mapped events
                                // do the same.
                                KeyboardManager.beforeMenuAction(keyboardManager);
                                if (!isSymbolMode) {
                                    if (KeyboardManager.hasComposingText(keyboardManager)) {
                                        candidatesManager.clearCandidates();
                                    }
                                }
                                Resources resources = wnnIme.getResources();
                                // The stored split-keyboard preference, with its resource default,
                                // is negated and sent in message 5 to the handler; it is not
                                // written here, so a stored true sends false.
                                boolean nextStatus = !PreferenceHelper.getSharedPreferences(wnnIme).getBoolean("opt_split_keyboard_key", resources.getBoolean(R.bool.opt_split_keyboard_default_value));
                                Handler handler = keyboardManager.handler;
                                Message msg = handler.obtainMessage(5, nextStatus);
                                handler.sendMessage(msg);
                            } else if (5 == intTag) {
                                KeyboardManager.beforeMenuAction(keyboardManager);
                                if (!isSymbolMode) {
                                    if (KeyboardManager.hasComposingText(keyboardManager)) {
                                        candidatesManager.clearCandidates();
                                    }
                                }
                                KeyEventSender.sendEvent(DefaultSoftKeyboard.COMMAND_LANGUAGE_MODE, wnnIme);
                            } else if (6 == intTag) {
                                // Unlike the other tags, this event is sent without the pre-menu
                                // step or clearing candidates.
                                KeyEventSender.sendEvent(-268427264, wnnIme);
                            } else {
                                Integer eventId = KeyboardManager.KEY_EVENT_INFO.get(intTag);
                                // A tag missing from KEY_EVENT_INFO or mapped to -1 does nothing
                                // on release.
                                if (eventId != null && eventId != -1) {
                                    KeyboardManager.beforeMenuAction(keyboardManager);
                                    if (!isSymbolMode) {
                                        if (KeyboardManager.hasComposingText(keyboardManager)) {
                                            candidatesManager.clearCandidates();
                                        }
                                    }
                                    keyboardManager.sendSettingPanelEvent(eventId);
                                }
                            }
                        }
                    }
                }

                // ボタン背景色変更（通常時）
                imageView.setBackground(null);
                // Runs after every release, whether or not a function ran.
                keyboardManager.isMenuButtonPressed = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (imageView.getBackground() != null) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // Inside means 0 ≤ x < width and 0 ≤ y < height; on a 100-pixel-wide icon x
                    // 99.5 stays inside and x 100 leaves, which removes the highlight.
                    if ((0.0f <= x)
                            && (0.0f <= y)
                            && (x < imageView.getWidth())
                            && (y < imageView.getHeight())) {
                        break;
                    } else {
                        // 指定イメージビュー外へ遷移したら ボタン背景色変更（通常時）
                        imageView.setBackground(null);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture removes the highlight and runs no function.
                imageView.setBackground(null);
                keyboardManager.isMenuButtonPressed = false;
                break;

            default:
                break;
        }
        return true;
    }
}
