/*
 * FrameLayout that can give accessibility services its own node provider, built from a type number
 * the owner sets. The provider is used only while an IME instance exists and accessibility is
 * active.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.FrameLayout;

public class WnnFrameLayout
    extends FrameLayout {

    /**
     * Passed to each provider created. It stays 0 until setTypeWnnAccessibilityNodeProvider
     * changes it.
     */
    public int accessibilityType = 0;

    public WnnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        AccessibilityNodeProvider provider = null;

        // Returns null, meaning standard accessibility handling, when there is no IME instance or
        // while accessibility with touch exploration is off.
        Context context = IWnnIME.instance;
        if (context == null) {
            return provider;
        }
        if (!KeyboardAccessibilityUtils.isAccessibilityActive(context.getApplicationContext())) {
            return provider;
        }
        // A new provider is built on every call, so a changed type takes effect on the next call.
        provider = new WnnAccessibilityNodeProvider(this.accessibilityType);
        return provider;
    }

    public void setTypeWnnAccessibilityNodeProvider(int type) {
        this.accessibilityType = type;
    }
}
