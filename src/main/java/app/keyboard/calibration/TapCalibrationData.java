/*
 * Learns tap offsets for each orientation at the boundaries between horizontally adjacent keys of
 * keyCodeGrid, and persists them. Each data array is indexed [row][boundary][field]; boundary j
 * lies between grid columns j and j+1, so the four key columns need three boundaries.
 * commitPendingKey turns the pending lastKey/previousKey pair into a vote on the boundary between
 * the two keys, or into a plain hit. normalizeEntry converts ten counted events into a level step,
 * and getKeyAdjustment turns levels into offsets. currentData picks portrait or landscape from the
 * IME's configuration, so ime must be set and allocateData or loadData called before any other
 * method touches the arrays.
 */
package app.keyboard.calibration;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import jp.co.cymera.wnnlab.IWnnIME;

import preference.PreferenceHelper;

/**
 * Tap calibration data per orientation. Each entry holds a learning count,
 * a result total and a calibration level.
 */
public final class TapCalibrationData
{
    /**
     * Key codes laid out by row and column of the calibration data.
     */
    public static final int[][] keyCodeGrid = {
       { -201, -204, -207, -213 },
       { -202, -205, -208, -210 },
       { -203, -206, -209, -211 }
    };

    public IWnnIME ime;
    /**
     * -1 means no pending key; the methods below set it back to -1 once the key has been counted.
     */
    public int lastKey;
    public int previousKey;
    public boolean calibrating;
    /**
     * Indexed [row][boundary][field]. Both arrays stay null until allocateData or loadData runs.
     */
    public int[][][] portraitData;
    public int[][][] landscapeData;

    /**
     * Field indexes within an entry: learning count, result total and calibration level, in the
     * order saveData writes them.
     */
    private static final int KEY_IDX_1 = 0;
    private static final int KEY_IDX_2 = 1;
    private static final int KEY_IDX_3 = 2;

    /**
     * Returns {row, column} of the key code in {@link #keyCodeGrid}, or {0, 0} if not found.
     */
    public static int[] findKeyPosition(int key_code)
    {
        // Java zero-fills the array, so an unknown code, including -1, yields {0, 0}, the same
        // position as -201.
        final int[] ret_val = new int[2];

        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < keyCodeGrid[0].length; j++)
            {
                if (key_code == keyCodeGrid[i][j])
                {
                    ret_val[0] = i;
                    ret_val[1] = j;
                }
            }
        }
        return ret_val;
    }

    /**
     * Counts a hit for the entries on both sides of the last key.
     */
    public void countKeyHit()
    {
        final int[] pos = findKeyPosition(lastKey);
        final int[][][] key_adjust_values = currentData();
        // A hit adds one to the learning count of the boundaries left and right of the key and
        // leaves their result totals unchanged.
        if (lastKey != -1)
        {
            // Column 0 has no boundary on its left.
            if (pos[1] - 1 >= 0)
            {
                key_adjust_values[pos[0]][pos[1] - 1][KEY_IDX_1] += 1;
                normalizeEntry(pos[0], pos[1] - 1);
            }

            // Column 3 is past the last boundary index 2, so keys -213, -210 and -211 count only
            // their left boundary. For example, -208 at (1, 2) counts entries [1][1] and [1][2].
            if (pos[1] < key_adjust_values[0].length)
            {
                key_adjust_values[pos[0]][pos[1]][KEY_IDX_1] += 1;
                normalizeEntry(pos[0], pos[1]);
            }
            lastKey = -1;
        }
    }

    /**
     * Returns the position adjustment for the key, four units per calibration level.
     */
    public int getKeyAdjustment(int key_code, boolean top_lower)
    {
        final int[][][] key_adjust_values = currentData();

        switch (key_code)
        {
        case -201:
        case -202:
        case -203:
        case -204:
        case -205:
        case -206:
        case -207:
        case -208:
        case -209:
        case -210:
        case -211:
        case -213:
            // Example: -208 sits at (1, 2). With top_lower, the left boundary [1][1] at level 2
            // gives 8; otherwise the right boundary [1][2] at level 2 gives -8. Keys in column 0
            // or 3 return 0 for the side that has no boundary.
            final int[] pos = findKeyPosition(key_code);

            if (top_lower)
            {
                if (pos[1] - 1 < 0)
                {
                    return 0;
                }
                return key_adjust_values[pos[0]][pos[1] - 1][KEY_IDX_3] * 4;
            }
            if (pos[1] >= key_adjust_values[0].length)
            {
                return 0;
            }
            return -(key_adjust_values[pos[0]][pos[1]][KEY_IDX_3] * 4);
        }
        // Codes outside the grid get no adjustment.
        return 0;
    }

    /**
     * After ten counts, moves the calibration level by one step (within -5..5)
     * when the result total reached 3 or -3, then resets count and total.
     */
    public void normalizeEntry(int row, int col)
    {
        final int[][][] key_adjust_values = currentData();
        // Below ten counted events, the entry keeps accumulating unchanged.
        if (key_adjust_values[row][col][KEY_IDX_1] < 10)
        {
            return;
        }
        final int[] adjust_key_item = key_adjust_values[row][col];
        // Example: count 10, total 4 and level 1 give level 2. A total between -2 and 2 leaves the
        // level as it is, and a level already at 5 or -5 moves no further in that direction.
        if (adjust_key_item[KEY_IDX_2] >= 3 &&
            adjust_key_item[KEY_IDX_3] < 5)
        {
            adjust_key_item[KEY_IDX_3]++;
        }
        else if (adjust_key_item[KEY_IDX_2] <= -3)
        {
            if (adjust_key_item[KEY_IDX_3] > -5)
            {
                adjust_key_item[KEY_IDX_3]--;
            }
        }

        // Count and total restart for each ten-event window, whether or not the level moved.
        adjust_key_item[KEY_IDX_1] = 0;
        adjust_key_item[KEY_IDX_2] = 0;
    }

    /**
     * Records the pending key pair into the calibration data.
     */
    public void commitPendingKey(boolean force)
    {
        // With a lone lastKey, this counts a hit. With no lastKey, a call without force drops a
        // stale previousKey, while a forced call changes nothing.
        if (lastKey != -1)
        {
            if (previousKey != -1)
            {
                final int[][][] key_adjust_values = currentData();
                final int[] last_key_pos = findKeyPosition(lastKey);
                final int[] previous_key_pos = findKeyPosition(previousKey);
                // Adjacent keys in the same row adjust the entry between them
                if (last_key_pos[0] == previous_key_pos[0] &&
                    last_key_pos[1] + 1 == previous_key_pos[1]
                    )
                {
                    // Here previousKey is one column right of lastKey, so the boundary between
                    // them, at lastKey's column, gets a negative vote. Example: lastKey -201 at
                    // (0, 0) and previousKey -204 at (0, 1) lower entry [0][0]'s total by one.
                    key_adjust_values[last_key_pos[0]][last_key_pos[1]][KEY_IDX_2]--;
                    key_adjust_values[last_key_pos[0]][last_key_pos[1]][KEY_IDX_1]++;
                    normalizeEntry(last_key_pos[0], last_key_pos[1]);
                }
                else if (last_key_pos[0] == previous_key_pos[0] &&
                         last_key_pos[1] == previous_key_pos[1] + 1)
                {
                    // Here previousKey is one column left of lastKey, so the boundary at
                    // previousKey's column gets a positive vote.
                    key_adjust_values[last_key_pos[0]][previous_key_pos[1]][KEY_IDX_2]++;
                    key_adjust_values[last_key_pos[0]][previous_key_pos[1]][KEY_IDX_1]++;
                    normalizeEntry(last_key_pos[0], previous_key_pos[1]);
                }
                else
                {
                    // Keys in different rows, or not next to each other, count as a plain hit for
                    // lastKey.
                    countKeyHit();
                }
                // Clearing both keys here ends the pair on every branch, including the one where
                // countKeyHit already cleared lastKey.
                lastKey = -1;
                previousKey = -1;
                return;
            }
            else
            {
                countKeyHit();
            }
        }
        else if (!force)
        {
            if (previousKey != -1)
            {
                previousKey = -1;
                return;
            }
        }
    }

    public void allocateData()
    {
        // Clears both orientations' data to zero and drops any pending keys.
        lastKey = -1;
        previousKey = -1;
        portraitData = new int[3][3][3];
        landscapeData = new int[3][3][3];
    }

    public void allocateDataForOrientation()
    {
        lastKey = -1;
        previousKey = -1;
        // Orientations other than portrait and landscape reset only the pending keys and keep both
        // arrays.
        int orientation = ime.getResources().getConfiguration().orientation;
        switch (orientation)
        {
            default: break;
            case Configuration.ORIENTATION_PORTRAIT:
                portraitData = new int[3][3][3];
                return;
            case Configuration.ORIENTATION_LANDSCAPE:
                landscapeData = new int[3][3][3];
                return;
        }
    }

    /**
     * Save calibration result in {@link SharedPreferences}
     */
    public void saveData()
    {
        // Both arrays must be allocated, because the loop reads portraitData and landscapeData
        // side by side using portraitData's sizes.
        SharedPreferences.Editor spe = PreferenceHelper.getSharedPreferences(ime).edit();
        final StringBuilder portraitLearningCount = new StringBuilder();
        final StringBuilder portraitResultTotal = new StringBuilder();
        final StringBuilder portraitCalibrationLevel = new StringBuilder();
        final StringBuilder landscapeLearningCount = new StringBuilder();
        final StringBuilder landscapeResultTotal = new StringBuilder();
        final StringBuilder landscapeCalibrationLevel = new StringBuilder();
        // Each field becomes nine comma-separated values in row-major order. Since i + j > 0 is
        // false only for the first entry, no leading comma is written.
        for (int i = 0; i < portraitData.length; i++)
        {
            for (int j = 0; j < portraitData[0].length; j++)
            {
                if (i + j > 0)
                {
                    portraitLearningCount.append(",");
                    portraitResultTotal.append(",");
                    portraitCalibrationLevel.append(",");
                    landscapeLearningCount.append(",");
                    landscapeResultTotal.append(",");
                    landscapeCalibrationLevel.append(",");
                }
                portraitLearningCount.append(
                    String.valueOf(portraitData[i][j][KEY_IDX_1]));
                portraitResultTotal.append(
                    String.valueOf(portraitData[i][j][KEY_IDX_2]));
                portraitCalibrationLevel.append(
                    String.valueOf(portraitData[i][j][KEY_IDX_3]));
                landscapeLearningCount.append(
                    String.valueOf(landscapeData[i][j][KEY_IDX_1]));
                landscapeResultTotal.append(
                    String.valueOf(landscapeData[i][j][KEY_IDX_2]));
                landscapeCalibrationLevel.append(
                    String.valueOf(landscapeData[i][j][KEY_IDX_3]));
            }
        }
        spe.putString("tap_calibration_data_learning_count_portrait", portraitLearningCount.toString());
        spe.putString("tap_calibration_data_result_total_portrait", portraitResultTotal.toString());
        spe.putString("tap_calibration_data_calibration_level_portrait", portraitCalibrationLevel.toString());
        spe.putString("tap_calibration_data_learning_count_landscape", landscapeLearningCount.toString());
        spe.putString("tap_calibration_data_result_total_landscape", landscapeResultTotal.toString());
        // loadData reads this landscape level key with the same spelling; the two key lists must
        // stay identical, or that level is not read back.
        spe.putString("tap_calibration_data_caribration_level_landscape", landscapeCalibrationLevel.toString());
        // commit writes the values synchronously before saveData returns.
        spe.commit();
    }

    /**
     * Loads the six strings that {@link #saveData()} writes into fresh data (a string not saved
     * leaves its values 0).
     */
    public void loadData()
    {
        // Starts from zeroed arrays, so a missing key leaves its field at 0; this also clears the
        // pending keys.
        allocateData();
        final SharedPreferences prefs = PreferenceHelper.getSharedPreferences(ime);
        final String[] keys = {
            "tap_calibration_data_learning_count_portrait", "tap_calibration_data_result_total_portrait",
            "tap_calibration_data_calibration_level_portrait", "tap_calibration_data_learning_count_landscape",
            "tap_calibration_data_result_total_landscape", "tap_calibration_data_caribration_level_landscape"
        };
        for (int k = 0; k < keys.length; k++)
        {
            final String value = prefs.getString(keys[k], null);
            if (value == null)
            {
                continue;
            }
            // The first three keys are portrait, and k % 3 picks count, total or level, matching
            // KEY_IDX_1 to KEY_IDX_3.
            final int[][][] data = (k < 3) ? portraitData : landscapeData;
            final String[] values = value.split(",");
            for (int n = 0; n < values.length; n++)
            {
                // Reverses saveData's row-major order, so value 5 lands in [1][2]. More than nine
                // values overflow the array, and a non-numeric value makes Integer.parseInt throw
                // NumberFormatException.
                data[n / 3][n % 3][k % 3] = Integer.parseInt(values[n]);
            }
        }
    }

    /**
     * @return the calibration data for the current orientation
     */
    public int[][][] currentData()
    {
        // Any orientation other than landscape, including undefined, uses the portrait data.
        switch (ime.getResources().getConfiguration().orientation)
        {
        default:
            return portraitData;
        case Configuration.ORIENTATION_PORTRAIT:
            return portraitData;
        case Configuration.ORIENTATION_LANDSCAPE:
            return landscapeData;
        }
    }
}
