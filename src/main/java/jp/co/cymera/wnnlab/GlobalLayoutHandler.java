package jp.co.cymera.wnnlab;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Global-layout listener shared by several views. The action code picks the branch and the type of
 * target.
 */
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final Object target;

    public GlobalLayoutHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (action) {
            // Runs only once: it removes itself after the first layout. Window insets are
            // refreshed only above UPSIDE_DOWN_CAKE.
            case 0: {
                IWnnIME ime = (IWnnIME) this.target;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ime.updateWindowInsets();
                }
                ime.onInputViewLayout();

                ViewTreeObserver o = ime.inputViewFrame.getViewTreeObserver();
                o.removeOnGlobalLayoutListener(this);
            } 
            break;

            case 1: {
                m.e_2 helper = (m.e_2)this.target;
                final ArrayList items = helper.i;
                if (helper.b() && items.size() > 0 && 
                        !((m.d_2) items.get(0)).a.y) {
                    View anchor = helper.p;
                    // Items are repositioned while the anchor is still shown. A missing or hidden
                    // anchor dismisses the whole popup instead.
                    if (anchor != null && anchor.isShown()) {
                        int size = items.size();
                        for (int index = 0; index < size; index++) {
                            final m.d_2 item = (m.d_2) items.get(index);
                            item.a.c();
                        }
                    } else {
                        helper.dismiss();
                    }
                }
            }
            break;

            case 2: {
                m.b0_2 helper = (m.b0_2)this.target;
                final n.e1_2 dropDownList = helper.i;
                if (helper.b() && !dropDownList.y) {
                    final View anchor = helper.n;
                    // A missing or hidden anchor dismisses and returns before the list is touched.
                    if (anchor == null || !anchor.isShown()) {
                        helper.dismiss();
                        return;
                    }
                    ((n.e1_2) dropDownList).c();
                }
            }
            break;

            case 3: {
                n.i0_2 og = (n.i0_2) this.target;
                if (!og.getInternalPopup().b()) {
                    og.g.l(og.getTextDirection(), og.getTextAlignment());
                }
                
                // Detaches after one pass. The observer is checked for null before removal.
                ViewTreeObserver o = og.getViewTreeObserver();
                if (o != null) {
                    o.removeOnGlobalLayoutListener(this);
                } 
            }
            break;

            default: {
                n.f0_2 popup = (n.f0_2) this.target;
                View v = popup.H;
                // getGlobalVisibleRect fills popup.F and returns false when the view is fully
                // clipped, and that also dismisses.
                if (v.isAttachedToWindow() && v.getGlobalVisibleRect(popup.F)) {
                    popup.s();
                    popup.c();
                } else {
                    popup.dismiss();
                }
            }
            break;
        }
    }
}
