/*
 * Collects skin entries in insertion order and, as each one is added, compares its release month
 * with the newest seen so far.
 */
package contents;

import java.util.ArrayList;

/**
 * The skin index of a contents plugin: its skins and the newest release month.
 */
public final class SkinIndex {
    /** The skins, in the order of the index */
    public final ArrayList<SkinEntry> entries = new ArrayList<>();

    /** "&lt;year&gt;_&lt;month&gt;" of the newest skin, or null when the index is empty */
    public String newestYearMonth;

    /**
     * Adds a skin and keeps {@link #newestYearMonth} on the newest one.
     *
     * @param entry the skin
     */
    public void add(SkinEntry entry) {
        entries.add(entry);
        // The entry is already listed, so a missing month only keeps it out of the comparison.
        if (null == entry.yearMonth) {
            return;
        }
        // split drops the trailing empty field, so "7_3_" gives ["7", "3"] and the value 703; a
        // later "7_12_" gives 712 and becomes the newest.
        String[] ym = entry.yearMonth.split("_");
        if (ym.length < 2) {
            return;
        }
        try {
            int value = Integer.parseInt(ym[0]) * 100 + Integer.parseInt(ym[1]);
            if (null == newestYearMonth) {
                newestYearMonth = ym[0] + "_" + ym[1];
                return;
            }
            String[] cur = newestYearMonth.split("_");
            // Only a strictly larger value replaces the newest, so among equal months the first
            // one added is kept.
            if (value > Integer.parseInt(cur[0]) * 100 + Integer.parseInt(cur[1])) {
                newestYearMonth = ym[0] + "_" + ym[1];
            }
        } catch (NumberFormatException e) {
            // A month that is not numeric does not count as the newest.
        }
    }
}
