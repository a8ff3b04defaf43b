package jp.co.cymera.wnnlab;

/**
 * Interface to filter ComposingText
 */
public interface ComposingFilter {

    /**
     * Filter ComposingText
     * @param composingText
     *
     *  ComposingText
     * @return
     *  whether the ComposingText is accepted
     */
    public abstract boolean accept(ComposingText composingText);
}
