package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * レイアウトを生成するインターフェース.
 *
 */
public interface LayoutFactory {

    /**
     * レイアウトを生成する.
     * @param context レイアウト関連情報取得用
     * @return 生成したレイアウト.
     */
    LinearLayout createLayout(Context context);
}
