/*
 * LinearLayout with the same conditional accessibility node provider as WnnFrameLayout. For the
 * symbol tab key area it also swallows touches while the keyboard manager is handling the keyboard
 * menu, input is blocked, or the IME is delaying the candidate view. In all other cases touches
 * pass to the children as usual.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.LinearLayout;

public class WnnLinearLayout
    extends LinearLayout {

    /**
     * Handed to each provider created. It is 0 until setTypeWnnAccessibilityNodeProvider changes
     * it.
     */
    public int accessibilityType = 0;

    public WnnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        // Null means standard accessibility handling. That happens without an IME instance or while
        // accessibility with touch exploration is off.
        AccessibilityNodeProvider provider = null;
        Context context = IWnnIME.instance;
        if (context == null) {
            return provider;
        }
        if (!KeyboardAccessibilityUtils.isAccessibilityActive(context.getApplicationContext())) {
            return provider;
        }
        // A new provider is built on every call, so a changed type takes effect at once.
        provider = new WnnAccessibilityNodeProvider(this.accessibilityType);
        return provider;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the layout with this id blocks touches. Every other instance takes the default path
        // at the end.
        if (getId() == R.id.inputview_symbol_tabkey_area) {
            IWnnIME ime = IWnnIME.instance;
            if (ime != null) {
                KeyboardManager manager = ime.getCurrentKeyboardManager();
                if (manager != null) {
                    if (manager.isProcessingKeyboardMenu() == true) {
                        // Returning true means the children do not get this event, and the rest of
                        // the gesture goes to this layout's own onTouchEvent.
                        return true;
                    }
                    if (manager.isInputBlocked() == true) {
                        return true;
                    }
                }

                // This check runs even when there is no keyboard manager.
                IWnnImeBase inputMethodService  = ime.getCurrentIWnnIme();
                if (inputMethodService != null) {
                    if (inputMethodService.isDelayDisplayCandidateView() == true) {
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setTypeWnnAccessibilityNodeProvider(int type) {
        this.accessibilityType = type;
    }
}
