package jp.co.cymera.wnnlab;

/**
 * キーボードからの入力を受け取るリスナー
 */
public interface KeyboardInputListener {
    /**
     * テキストを通知する。
     * @param text テキスト文字列
     */
    public void onTextCommitted(CharSequence text);

    /**
     * モード変更を通知する。
     * @param mode キーボードモード
     */
    public void onModeChanged(int mode);

    /**
     * 機能キーの押下を通知する。
     * @param keyType キーコード
     */
    public void onFunctionKey(int keyType);

    /**
     * 候補を通知する。
     * @param candidates キーボード候補配列
     * @param numberOfCandidates 候補数
     */
    public boolean onCandidatesUpdated(int[] candidates, int numberOfCandidates);
}
