/*
 * Backs a keyboard view's accessibility with virtual nodes: the parent node lists each key index
 * as a child, and each key node carries its bounds in the view and on screen and a description
 * from the current soft keyboard. Nodes are built only while the input method instance and its
 * keyboard state allow it; otherwise null is returned. In the wrapping mode, node creation,
 * actions and focus go to the compat provider and its results are unwrapped.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import java.util.List;

import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeKeyboardView;

/**
 * Serves accessibility nodes in two modes. Mode 0 builds one virtual child per key of a
 * KeyboardView; mode 1 forwards to an AccessibilityNodeProviderCompat. The constructor fixes both
 * the mode and the host type, and each method casts host to match.
 */
public class KeyboardAccessibilityNodeProvider extends AccessibilityNodeProvider {

    /**
     * Set to 1 by the compat constructor and 0 by the KeyboardView constructor, and never changed
     * afterwards.
     */
    public final int mode;
    public final Object host;

    public KeyboardAccessibilityNodeProvider(AccessibilityNodeProviderCompat source) {
        this.mode = 1;
        this.host = source;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // Here the default branch serves mode 1 and case 0 serves the key view; in the other
        // methods the default branch serves mode 0.
        switch (mode) {
            default:
                AccessibilityNodeProviderCompat host = (AccessibilityNodeProviderCompat) this.host;
                // A null compat node means there is no node for that id, and null is passed on.
                AccessibilityNodeInfoCompat result = host.createAccessibilityNodeInfo(virtualViewId);
                if (result == null) {
                    return null;
                }
                return result.unwrap();
            case 0:
                AccessibilityNodeInfo info = null;
                KeyboardView kv = (KeyboardView) this.host;
                // The array is shared with the view; it is filled when the parent node is built
                // and then read for key nodes, so key screen bounds use the location recorded at
                // the last parent request.
                int[] location = kv.screenLocation;
                // Integer.MAX_VALUE is not a key index, so no node is built for it.
                if (virtualViewId == Integer.MAX_VALUE) {
                    return null;
                }

                IWnnIME wnnIme = IWnnIME.instance;
                if (wnnIme == null) {
                    return null;
                }
                Context context = wnnIme;
                // No node is exposed while accessibility with touch exploration is off or for the
                // theme preview keyboard. The checks below add dialogs, shown panels (settings or
                // clipboard), suppressed views and views without keys.
                if (!KeyboardAccessibilityUtils.isAccessibilityActive(context)
                        || kv instanceof KeyboardThemeKeyboardView) {
                    return null;
                }
                KeyboardManager keyboardManager = wnnIme.getCurrentKeyboardManager();
                if (keyboardManager == null) {
                    return null;
                }
                DefaultSoftKeyboard defaultSoftKeyboard = wnnIme.getCurrentDefaultSoftKeyboard();
                if (defaultSoftKeyboard == null) {
                    return null;
                }
                ImeViewManager imeViewManager = wnnIme.getCurrentImeViewManager();
                if (imeViewManager != null && imeViewManager.isDialogShown()) {
                    return null;
                }
                if (keyboardManager.isPanelShown() || kv.suppressAccessibility) {
                    return null;
                }
                if (kv.keys == null) {
                    return null;
                }

                // View.NO_ID (-1) asks for the host node; any other id is read as a key index.
                if (virtualViewId == View.NO_ID) {
                    // Getting the node info for the parent view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        info = new AccessibilityNodeInfo(kv);
                    } else {
                        info = AccessibilityNodeInfo.obtain(kv);
                    }
                    kv.onInitializeAccessibilityNodeInfo(info);

                    // Adding the children to the parent node info.
                    kv.getLocationOnScreen(location);
                    // Child ids equal key indices, so the key at index 3 is reached with virtual
                    // id 3.
                    for (int index = 0; index < kv.keys.length; ++index) {
                        info.addChild(kv, index);
                    }
                    return info;
                }
                final int keyIndex = virtualViewId;
                // An id outside 0 to keys.length - 1 gives null.
                final Keyboard.Key key = keyIndex >= 0 && keyIndex < kv.keys.length
                        ? kv.keys[keyIndex]
                        : null;
                if (key == null) {
                    return null;
                }
                // For a key at x 10, y 20 with width 50 and height 40 the parent bounds are (10,
                // 20, 60, 60); with the view at screen (0, 1500) the screen bounds become (10,
                // 1520, 60, 1560).
                Rect boundsInParent = new Rect(key.x,
                        key.y,
                        key.x + key.width,
                        key.y + key.height);
                Rect boundsOnScreen = new Rect(boundsInParent);
                boundsOnScreen.offset(location[0], location[1]);
                // API 33 and later use the constructor; older releases use the pooled obtain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    info = new AccessibilityNodeInfo();
                } else {
                    info = AccessibilityNodeInfo.obtain();
                }
                info.setPackageName(context.getPackageName());
                info.setClassName(key.getClass().getName());
                info.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(defaultSoftKeyboard.getKeyDescription(key)));
                info.setBoundsInParent(boundsInParent);
                info.setBoundsInScreen(boundsOnScreen);
                info.setParent(kv);
                // Ties the node to the host view and its key index, so later requests for the node
                // come back with that id.
                info.setSource(kv, keyIndex);
                info.setEnabled(true);
                info.setVisibleToUser(true);
                return info;
        }
    }

    @Override
    public List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        switch (mode) {
            default:
                // Mode 0 keeps the platform default.
                return super.findAccessibilityNodeInfosByText(text, virtualViewId);
            // The AccessibilityNodeProviderCompat mode reports no text matches.
            case 1:
                return null;
        }
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        switch (mode) {
            default:
                return super.performAction(virtualViewId, action, arguments);
            case 1:
                AccessibilityNodeProviderCompat host = (AccessibilityNodeProviderCompat) this.host;
                // Actions on any id are handled entirely by the compat provider.
                return host.performAction(virtualViewId, action, arguments);
        }
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        switch (mode) {
            default:
                return super.findFocus(focus);
            case 1:
                AccessibilityNodeProviderCompat host = (AccessibilityNodeProviderCompat) this.host;
                // A null compat result means no focused node, so null is returned instead of
                // unwrapping.
                AccessibilityNodeInfoCompat result = host.findFocus(focus);
                if (result == null) {
                    return null;
                }
                return result.unwrap();
        }
    }

    public KeyboardAccessibilityNodeProvider(KeyboardView kv) {
        this.mode = 0;
        // Selects key-view mode; the view's keys array supplies the virtual children.
        this.host = kv;
    }
}
