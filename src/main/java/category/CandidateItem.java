/*
 * Pairs a palette category id with its tab name; the constructor only stores both values, and both
 * fields stay public and writable.
 */
package category;

/**
 * One category of the deco-emoji palette (symbol type 6): the page at position n + 1 of the
 * palette shows the category with this item's {@link #categoryId}.
 */
public class CandidateItem {
    /** The category's id in the deco-emoji lists (above 10000: group * 10000 + category). */
    public int categoryId;

    /** The category's name as the tab shows it, or null. */
    public String name;

    /** A category with the given id and name. */
    public CandidateItem(int categoryId, String name) {
        this.categoryId = categoryId;
        this.name = name;
    }
}
