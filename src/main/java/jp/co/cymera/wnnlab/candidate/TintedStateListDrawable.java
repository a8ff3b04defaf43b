package jp.co.cymera.wnnlab.candidate;

import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/*
 * 状態に応じた色で描画内容を着色する StateListDrawable。
 */

public final class TintedStateListDrawable extends StateListDrawable {
    public final ColorStateList tintList;

    public TintedStateListDrawable(ColorStateList col) {
        this.tintList = col;
    }
    @Override
    public final boolean onStateChange(int[] stateSet) {
        // API 29 and up take a BlendModeColorFilter; older levels use the PorterDuff overload.
        // SRC_IN keeps the drawable's alpha and replaces its color. States with no match get the
        // default color. StateListDrawable's constructor calls this before tintList is set.
        if (tintList == null) {
            return super.onStateChange(stateSet);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            int color = tintList.getColorForState(stateSet, tintList.getDefaultColor());
            setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN)); 
        } else {
            setColorFilter(tintList.getColorForState(stateSet, tintList.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        }
        return super.onStateChange(stateSet);
    }
}
