package jp.co.cymera.wnnlab.candidate;

/**
 * 候補表示部のサイズ変化のリスナ
 *
 */
public interface OnSizeChangedListener {
    /**
     * A method called when the size of the view is changed.
     *
     * @param width Width of the changed view
     * @param height Height of the changed view
     * @param oldWidth Width of original view
     * @param oldHeight Height of original view
     */
    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
}
