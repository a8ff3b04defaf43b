/*
 * Base activity whose subclasses name the view that must stay clear of system bars and the display
 * cutout. On newer API levels, onCreate hooks an insets listener on the window's root view, which
 * pads that view each time insets are applied.
 */
package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.ViewCompat;

public abstract class InsetsActivity extends Activity {

    public abstract View getRootContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is set only above API 34. At 34 and below the content view keeps its own
        // padding.
        if (Build.VERSION.SDK_INT > 34) {
            View view = getWindow().getDecorView().getRootView();
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                // The content view is padded by the system bars and the display cutout.
                android.graphics.Insets bars = insets.toWindowInsets().getInsets(
                        WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                getRootContentView().setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        }
    }
}
