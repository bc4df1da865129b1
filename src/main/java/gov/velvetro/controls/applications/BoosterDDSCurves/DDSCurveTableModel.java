/*
 * Mirrors the chart's data set as a two-column X/Y table by copying every point into its own
 * Object grid. It keeps that grid current by listening to both the chart's data source and its
 * data set. Edits made through setValueAt or setValuesAt change only the grid and are never
 * written back to the chart data. The adjusting flag silences table events for those setter edits
 * so callers can batch changes; updates driven by the listeners ignore the flag.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.DataSetEvent;
import cern.jdve.event.DataSetListener;
import cern.jdve.event.DataSourceEvent;
import cern.jdve.event.DataSourceListener;
import cern.jdve.table.DataSourceTableModel;

public class DDSCurveTableModel extends DataSourceTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * The length of this array fixes the column count, so setColumnName can only rename index 0 or
     * 1.
     */
    private String[] columnNames = { "X", "Y" };

    /**
     * Holds one row per curve point with boxed X and Y values. It is sized once in the constructor
     * from the point count, and no method resizes it, so every later update must use indices
     * within that original length.
     */
    private Object[][] data;

    /**
     * The listeners reassign this field, so it tracks the most recent data set that reported a
     * change.
     */
    private DefaultDataSet dds;

    private DefaultDataSource ds;

    /**
     * While true, the setters write to the grid without firing table events.
     */
    private boolean adjusting = false;

    // ---------------------------------------------------------------------------------
    public DDSCurveTableModel(DDSChart chart)
    {
        // Both casts require the chart to hold the Default implementations; any other type fails
        // here with ClassCastException.
        ds = (DefaultDataSource) chart.getChart().getDataSource();
        dds = (DefaultDataSet) chart.getChart().getDataSet();

        double[] xa = dds.getXValues();
        double[] ya = dds.getYValues();

        // Rows come from the X array length, so the Y array must be at least as long.
        data = new Object[xa.length][columnNames.length];
        for (int i = 0; i < xa.length; i++) {
            data[i][0] = xa[i];
            data[i][1] = ya[i];
        }

        // Reacts to data-source changes by rereading the first data set, copying the reported
        // index range, and firing a full table refresh.
        ds.addDataSourceListener(new DataSourceListener() {
            public void dataSourceChanged(DataSourceEvent evt)
            {
                DefaultDataSource t = (DefaultDataSource) evt.getDataSource();
                // A source with no data sets leaves the grid and the table untouched.
                if (t.getDataSetsCount() > 0) {
                    dds = (DefaultDataSet) t.getDataSet(0);
                    double[] tx = dds.getXValues();
                    double[] ty = dds.getYValues();
                    int idxf = evt.getFirstIndex();
                    // Adding one makes the bound exclusive so lastIndex itself is copied; first 2
                    // and last 4 copy rows 2, 3 and 4.
                    int idxl = evt.getLastIndex() + 1;
                    for (int i = idxf; i < idxl; i++) {
                        data[i][0] = tx[i];
                        data[i][1] = ty[i];
                    }
                    fireTableDataChanged();
                }
            }
        });

        // Reacts to data-set changes by copying the same kind of inclusive index range but firing
        // a row-range update rather than a full refresh.
        dds.addDataSetListener(new DataSetListener() {
            public void dataSetChanged(DataSetEvent evt)
            {
                dds = (DefaultDataSet) evt.getSource();
                double[] tx = dds.getXValues();
                double[] ty = dds.getYValues();
                int idxf = evt.getFirstIndex();
                int idxl = evt.getLastIndex() + 1;
                for (int i = idxf; i < idxl; i++) {
                    data[i][0] = tx[i];
                    data[i][1] = ty[i];
                }
                fireTableRowsUpdated(idxf, idxl);
            }
        });
    }

    // ---------------------------------------------------------------------------------
    public boolean isAdjusting()
    {
        return adjusting;
    }

    // ---------------------------------------------------------------------------------
    public void setAdjusting(boolean b)
    {
        adjusting = b;
    }

    // ---------------------------------------------------------------------------------
    public void setColumnName(int index, String name)
    {
        columnNames[index] = name;
    }

    // ---------------------------------------------------------------------------------
    public String getColumnName(int col)
    {
        return columnNames[col].toString();
    }

    // ---------------------------------------------------------------------------------
    public int getRowCount()
    {
        return data.length;
    }

    // ---------------------------------------------------------------------------------
    public int getColumnCount()
    {
        return columnNames.length;
    }

    // ---------------------------------------------------------------------------------
    public Object getValueAt(int row, int col)
    {
        return data[row][col];
    }

    // ---------------------------------------------------------------------------------
    public boolean isCellEditable(int row, int col)
    {
        return true;
    }

    // ---------------------------------------------------------------------------------
    public void setValueAt(Object value, int row, int col)
    {
        // Changes only the table grid; the chart's data set keeps its old value.
        data[row][col] = value;
        if (!adjusting)
            fireTableCellUpdated(row, col);
    }

    // ---------------------------------------------------------------------------------
    public void setValuesAt(Object[] values, int start, int col)
    {
        // Values fill consecutive rows starting at start; start 3 with two values writes rows 3
        // and 4 of column col.
        for (int i = 0; i < values.length; i++)
            data[start + i][col] = values[i];
        if (!adjusting)
            fireTableRowsUpdated(start, start + values.length);
    }

    // ---------------------------------------------------------------------------------
    public void setValuesAt(Object[] values, int[] rows, int col)
    {
        // Each value values[i] goes to row rows[i], so rows needs at least as many entries as
        // values.
        for (int i = 0; i < values.length; i++)
            data[rows[i]][col] = values[i];
        if (!adjusting)
            fireTableRowsUpdated(rows[0], rows[rows.length - 1]);
    }
}
