package jp.co.cymera.wnnlab;

public final class SizeChangedListener
    implements SizeChangeListener {
    public final IWnnImeBase imeService;

    public SizeChangedListener(IWnnImeBase ime) {
        this.imeService = ime;
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        IWnnImeBase ime = this.imeService;
        // Any size change reapplies the current input text. The sizes themselves are ignored.
        ime.onComposingTextChanged(ime.composingBuilder.toString());
    }
}
