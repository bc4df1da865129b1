package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.acnet.scaling.ScalingTables;

/**
 * Tables of the table driven transforms of ReadSetScaling, laid end to end:
 * <ul>
 * <li>interpolation tables (common transform of table interpolation): the built-in
 * ScalingTables, table n (from 1) at interpolation_table_offset(n) with table_size[n - 1]
 * points;</li>
 * <li>multifunction transforms (common transform 90): table n is a list of primary value
 * ranges, each with its own common transform and constants, at mfct_table_offset(n) with
 * mfct_table_size[n - 1] entries.</li>
 * </ul>
 * The multifunction transform tables have no source in this code base: none are loaded, so
 * transform 90 reports a bad table number.
 */
class ScalingInternal {

    /** One range of a multifunction transform table. */
    static class TransformValue {
        double primary_initial;
        double primary_final;
        double common_initial;
        double common_final;
        int common_transform;
        double[] cx;
    }

    static int n_interpolation_tables = 0;
    static int[] table_size = new int[0];
    static double[] table_primary_values = new double[0];
    static double[] table_common_values = new double[0];

    static int n_mfc_transform_tables = 0;
    static int[] mfct_table_size = new int[0];
    static TransformValue[] all_transform_values = new TransformValue[0];

    private ScalingInternal() {
    }

    /** Lays the built-in interpolation tables end to end, once. */
    static synchronized void read_interpolation_tables() {
        if (n_interpolation_tables != 0)
            return;
        int n = ScalingTables.table_primary_values.length;
        int total = 0;
        int[] sizes = new int[n];
        for (int i = 0; i < n; i++) {
            sizes[i] = Math.min(ScalingTables.table_primary_values[i].length, ScalingTables.table_common_values[i].length);
            total += sizes[i];
        }
        double[] primary = new double[total];
        double[] common = new double[total];
        int offset = 0;
        for (int i = 0; i < n; i++) {
            System.arraycopy(ScalingTables.table_primary_values[i], 0, primary, offset, sizes[i]);
            System.arraycopy(ScalingTables.table_common_values[i], 0, common, offset, sizes[i]);
            offset += sizes[i];
        }
        table_size = sizes;
        table_primary_values = primary;
        table_common_values = common;
        n_interpolation_tables = n;
    }

    /** Where interpolation table number (from 1) starts. */
    static int interpolation_table_offset(int table_number) {
        int offset = 0;
        for (int i = 0; i < table_number - 1; i++)
            offset += table_size[i];
        return offset;
    }

    /** Loads the multifunction transform tables; there is no source of them, so none are loaded. */
    static synchronized void read_multifunction_transforms() {
        if (n_mfc_transform_tables != 0)
            return;
        n_mfc_transform_tables = mfct_table_size.length;
    }

    /** Where multifunction transform table number (from 1) starts. */
    static int mfct_table_offset(int table_number) {
        int offset = 0;
        for (int i = 0; i < table_number - 1; i++)
            offset += mfct_table_size[i];
        return offset;
    }
}
