package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.applications.autotune.DeviceName;

import java.util.HashMap;
import java.util.Map;

import Jama.Matrix;

/**
 * Response matrix entries per bpm (row) and trim (column), found through DeviceName equality and
 * hashing. An entry never set reads as 0.0.
 */
public class ModelMatrixMap {
    private final Map<DeviceName, Map<DeviceName, Double>> map;

    public ModelMatrixMap() {
        map = new HashMap<DeviceName, Map<DeviceName, Double>>();
    }

    /**
     * values[i][j] is the entry for bpms[i] and trims[j].
     */
    public ModelMatrixMap(DeviceName[] bpms, DeviceName[] trims, double[][] values) {
        this();
        for (int i = 0; i < bpms.length; i++) {
            for (int j = 0; j < trims.length; j++) {
                set(bpms[i], trims[j], values[i][j]);
            }
        }
    }

    public double get(DeviceName bpm, DeviceName trim) {
        Map<DeviceName, Double> row = map.get(bpm);
        Double value = row == null ? null : row.get(trim);
        return value == null ? 0.0 : value;
    }

    /**
     * @return the entry it replaces
     */
    public double set(DeviceName bpm, DeviceName trim, double value) {
        double oldValue = get(bpm, trim);
        Map<DeviceName, Double> row = map.get(bpm);
        if (row == null) {
            row = new HashMap<DeviceName, Double>();
            map.put(bpm, row);
        }
        row.put(trim, value);
        return oldValue;
    }

    /**
     * Replaces the whole matrix with the entries of other for the given bpms and trims. other may
     * be this map.
     */
    public void set(DeviceName[] bpms, DeviceName[] trims, ModelMatrixMap other) {
        double[][] values = new double[bpms.length][trims.length];
        for (int i = 0; i < bpms.length; i++) {
            for (int j = 0; j < trims.length; j++) {
                values[i][j] = other.get(bpms[i], trims[j]);
            }
        }
        map.clear();
        for (int i = 0; i < bpms.length; i++) {
            for (int j = 0; j < trims.length; j++) {
                set(bpms[i], trims[j], values[i][j]);
            }
        }
    }

    /**
     * True when the bpms by trims matrix has full rank, so its (pseudo) inverse exists. An empty
     * matrix is not invertable.
     */
    public boolean isInvertable(DeviceName[] bpms, DeviceName[] trims) {
        if (bpms.length == 0 || trims.length == 0) {
            return false;
        }
        Matrix m = new Matrix(bpms.length, trims.length);
        for (int i = 0; i < bpms.length; i++) {
            for (int j = 0; j < trims.length; j++) {
                m.set(i, j, get(bpms[i], trims[j]));
            }
        }
        // Jama's SVD needs at least as many rows as columns; the rank is that of the transpose.
        if (bpms.length < trims.length) {
            m = m.transpose();
        }
        return m.rank() == Math.min(bpms.length, trims.length);
    }

    /**
     * The row of oldName is kept under newName.
     */
    public void renameRow(DeviceName oldName, DeviceName newName) {
        Map<DeviceName, Double> row = map.remove(oldName);
        if (row != null) {
            map.put(newName, row);
        }
    }

    /**
     * The column of oldName is kept under newName in every row.
     */
    public void renameCol(DeviceName oldName, DeviceName newName) {
        for (Map<DeviceName, Double> row : map.values()) {
            if (row.containsKey(oldName)) {
                row.put(newName, row.remove(oldName));
            }
        }
    }

    /**
     * True when every entry for the given bpms and trims equals values[i][j].
     */
    public boolean equals(DeviceName[] bpms, DeviceName[] trims, double[][] values) {
        for (int i = 0; i < bpms.length; i++) {
            for (int j = 0; j < trims.length; j++) {
                if (Double.compare(get(bpms[i], trims[j]), values[i][j]) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
