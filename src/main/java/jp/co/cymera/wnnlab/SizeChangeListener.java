package jp.co.cymera.wnnlab;

/**
 * サイズ変更時のイベントリスナー
 *
 */
public interface SizeChangeListener {
    /**
     * サイズ変更コールバック
     *
     * @param width 新規の幅
     * @param height 新規の高さ
     * @param oldWidth 旧幅
     * @param oldHeight 旧高さ
     */
    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
}
