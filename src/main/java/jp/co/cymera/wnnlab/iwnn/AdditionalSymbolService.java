package jp.co.cymera.wnnlab.iwnn;

/**
 * The service behind the additional (plug-in) symbol lists: it acts on a long press on one of
 * its symbols.
 */
public interface AdditionalSymbolService {
    /** A long press on the symbol {@code reading} of the list {@code categoryName}; returns whether the service took it. */
    boolean startLongPressActionAdditionalSymbol(String categoryName, String reading);
}
