/*
 * On each size change of the watched view, ignoring all four dimensions, passes the IME's current
 * composing text back through onComposingTextChanged so it is processed again.
 */
package jp.co.cymera.wnnlab;

public final class SizeChangedListener
    implements SizeChangeListener {
    public final IWnnImeBase imeService;

    public SizeChangedListener(IWnnImeBase ime) {
        this.imeService = ime;
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        imeService.onComposingTextChanged(imeService.composingBuilder.toString());
    }
}
