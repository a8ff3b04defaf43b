package ime;

/**
 * Marks a language input method that converts its readings as the Japanese one does, so that
 * the symbol palette shows the reading hints of symbols for it too.
 */
public interface IWnnImeVariant {
}
