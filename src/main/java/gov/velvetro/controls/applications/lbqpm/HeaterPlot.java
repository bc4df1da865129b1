/*
 * Plots a snapshot of heater status words as red scatter points, one row per status bit. The
 * constructor stores the window bounds in the static start and end, then builds a ChartPanel whose
 * data source holds eight traces made by createTrace. Each trace marks the samples where its bit
 * is clear. The panel's StatusDataRangePolicy copies start and end when it is created, so they
 * must be set before initComponents runs. The nested PlotsTableModel holds a cursor value and
 * reports each trace's y value at that position.
 */
package gov.velvetro.controls.applications.lbqpm;

import cern.jdve.Axis;
import cern.jdve.Chart;
import cern.jdve.DataRangePolicy;
import cern.jdve.Style;
import cern.jdve.data.AbstractDataSet;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.event.CursorInteractionEvent;
import cern.jdve.interactor.CursorInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.CategoryStepsDefinition;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class HeaterPlot extends JSimpleControlsFrame {

    /**
     * Sample count for every trace; createTrace reads this many entries, so the status array
     * passed in must hold at least 360 values or an ArrayIndexOutOfBoundsException follows.
     */
    private static final int NUMBER_OF_POINTS = 360;

    ChartPanel statusChart;

    /**
     * One label per status bit, in bit order: entry i names bit i (mask 1 << i) and the trace
     * drawn at y = 2 * i. The same array is given to the y scale's CategoryStepsDefinition.
     */
    private static final String[] statusNames = { "A_1", "B_1", "A_2", "B_2",
            "A_3", "B_3", "A_4", "B_4" };

    private String title;
    /**
     * Replaced by the caller's array in the constructor; assignment shares that array rather than
     * copying it.
     */
    int[] stData = new int[NUMBER_OF_POINTS];

    /**
     * Static, so every new HeaterPlot overwrites the window. Each plot's StatusDataRangePolicy
     * keeps its own copy taken when the plot is built.
     */
    public static int start = 0;
    public static int end = NUMBER_OF_POINTS;

    /**
     * offset and stop are sample indices that set the initial x window, which
     * StatusDataRangePolicy converts to the chart's time scale.
     */
    public HeaterPlot(String label, int[] sData, int offset, int stop) {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Heater Status");
        title = label;
        stData = sData;
        // Assigned before initComponents because the range policy built inside it copies start and
        // end at creation; set afterwards, this plot would take the previous plot's window.
        start = offset;
        end = stop;
        initComponents();
        setVisible(true);
        pack();
    }

    private void initComponents() {

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(1000, 600));
        statusChart = new ChartPanel(createDataSource(statusNames, stData));
        statusChart.setPreferredSize(new Dimension(700, 400));
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(new Color(170, 200, 250));
        titlePanel.add(new JLabel(title));
        getContentPane().setBackground(new Color(170, 200, 250));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(titlePanel, BorderLayout.NORTH);
        getContentPane().add(statusChart, BorderLayout.CENTER);
    }

    /**
     * Builds one trace for status bit ycoor, which must be 0 to 7 to stay inside stMasks. It first
     * counts the samples whose bit is clear to size the arrays exactly, then fills them: each such
     * sample i becomes the point (i / 60 - 1, 2 * ycoor). Example: with ycoor 3, a sample at index
     * 90 with bit 0x08 clear gives (0.5, 6.0). A bit that is set in every sample yields an empty
     * data set.
     */
    private DataSet createTrace(double ycoor, String name, int length,
            int[] idata) {
        int j = 0;
        int k = 0;

        DefaultDataSet ds = null;
        int[] stMasks = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80 };

        // Count how many data points are to be plotted

        for (int i = 0; i < length; i++) {

            if ((idata[i] & stMasks[(int) ycoor]) == 0)
                j++;
        }

        double[] data = new double[j];
        double[] xdata = new double[j];

        for (int i = 0; i < length; i++) {

            if ((idata[i] & stMasks[(int) ycoor]) == 0) {

                data[k] = ycoor * 2.0;
                // Sixty samples per x unit, shifted so index 60 lands on 0 and index 0 on -1.
                xdata[k] = new Double(i) / 60.0 - 1.0;

                k++;
            }
        }

        ds = new DefaultDataSet(name, xdata, data);
        return ds;
    }

    /**
     * Makes one trace per name and passes the name's index as the bit number, so at most eight
     * names fit the mask table. Every trace reads the same data array.
     */
    private DataSource createDataSource(String[] names, int[] data) {

        DefaultDataSource ds = new DefaultDataSource();

        int[] idata = new int[NUMBER_OF_POINTS];

        idata = data;

        for (int i = 0; i < names.length; i++)
            ds.addDataSet(createTrace(i, names[i], NUMBER_OF_POINTS, idata));

        return ds;
    }

    /**
     * Holds the scatter chart with its zoom and cursor interactors; the chart and the table model
     * are given the same data source.
     */
    private static class ChartPanel extends JPanel implements
            ChartInteractionListener {

        private static final long serialVersionUID = 1L;

        private Chart chart;

        private JTable table;

        private CategoryStepsDefinition stepper;

        public ChartPanel(DataSource dataSource) {
            initComponent();
            setDataSource(dataSource);

        }

        private void setDataSource(DataSource dataSource) {

            chart.setDataSource(dataSource);
            ((PlotsTableModel) table.getModel()).setDataSource(dataSource);

        }

        /**
         * Hands the cursor position to the table model so its value column refreshes; the event
         * must be a CursorInteractionEvent or the cast throws ClassCastException.
         */
        public void interactionPerformed(ChartInteractionEvent evt) {
            ((PlotsTableModel) table.getModel())
                    .setCurrentValue(((CursorInteractionEvent) (Object) evt)
                            .getCurrentValue());
        }

        private void initComponent() {

            setLayout(new BorderLayout());
            setPreferredSize(new Dimension(900, 700));

            final ScatterChartRenderer renderRed = new ScatterChartRenderer();
            chart = new Chart();
            chart
                    .setXScaleTitle("Time (seconds)                    [red is discharged]");
            table = new JTable(new PlotsTableModel(null));
            chart.setXGridVisible(true);

            // Data set indices 0 to 19 are styled red, which covers the eight traces.
            for (int i = 0; i < 20; i++) {

                renderRed.setStyle(i, new Style(Color.RED));
            }

            // Create a zoom interactor
            ZoomInteractor htrZoom = new ZoomInteractor();
            CursorInteractor cursorInteractor = new CursorInteractor(true);
            // Cursor starts at x = -0.5, which is sample index 30 under createTrace's mapping.
            cursorInteractor.setValue(-0.5);

            // Zoom acts on time only; the y axis stays fixed on the bit rows.
            htrZoom.setXZoomAllowed(true);
            htrZoom.setYZoomAllowed(false);
            htrZoom.setOutOfRangeZoomAllowed(true);
            setBackground(new Color(170, 200, 250));

            stepper = new CategoryStepsDefinition(true, statusNames);

            chart.getXScale().setTitleVisible(true);
            chart.setXScaleVisible(true);
            chart.addRenderer(renderRed);
            chart.setDataRangePolicy(new StatusDataRangePolicy());

            // Traces sit at y = 0, 2, ... 14, so -1 to 15 leaves one unit of margin on each side;
            // auto range is turned off so the data does not resize the axis.
            chart.getYAxis().setRange(new DataRange(-1.0, 15.0));
            chart.getYAxis().setAutoRange(false);

            chart.addInteractor(htrZoom);
            cursorInteractor.setValueLabelVisible(true);

            chart.addInteractor(cursorInteractor);
            chart.getYScale().setStepsDefinition(stepper);

            chart.getArea().setBackground(new Color(170, 200, 250));

            this.add(chart, BorderLayout.CENTER);

        }

        /**
         * Sets the chart's data ranges. Axis type 1 gets the captured sample window converted with
         * the same (i - 60) / 60 mapping createTrace uses, axis type 2 gets 0 to 18, and any other
         * axis keeps the range it was given. Example: start 0 and end 360 give -1.0 to 5.0.
         */
        class StatusDataRangePolicy implements DataRangePolicy {

            private final int rangeStart = start;
            private final int rangeEnd = end;

            public DataRange computeDataRange(Chart chart, Axis axis,
                    DataRange range) {

                DataRange stDataRange = range;

                if (axis.getType() == 1) {
                    stDataRange = new DataRange(new Double(
                            (rangeStart - 60.0) / 60.0).doubleValue(), new Double(
                            (rangeEnd - 60.0) / 60.0).doubleValue());
                }

                if (axis.getType() == 2) {
                    stDataRange = new DataRange(0.0, 18.0);
                }

                return stDataRange;
            }
        }

        /**
         * Two columns, one row per data set: column 0 is the set's name, column 1 its y value at
         * the data point index the set returns for currentValue. With no source it reports zero
         * rows.
         */
        private class PlotsTableModel extends AbstractTableModel {

            private static final long serialVersionUID = 1L;

            private String[] COLUMN_NAMES = { "Name", "Value" };

            private DataSource dataSource;

            private double currentValue;

            private PlotsTableModel(DataSource dataSource) {
                setDataSource(dataSource);

            }

            private void setCurrentValue(double currentValue) {
                this.currentValue = currentValue;

                // Fires only when rows exist, since for zero sets the range 0 to count - 1 would
                // be empty.
                if (dataSource != null && dataSource.getDataSetsCount() > 0)
                    super.fireTableRowsUpdated(0, dataSource.getDataSetsCount() - 1);
            }

            private void setDataSource(DataSource ds) {
                dataSource = ds;

                if (dataSource != null && dataSource.getDataSetsCount() > 0) {
                    super.fireTableRowsUpdated(0, dataSource.getDataSetsCount() - 1);
                }
            }

            public int getColumnCount() {
                return COLUMN_NAMES.length;
            }

            public String getColumnName(int column) {
                return COLUMN_NAMES[column];
            }

            public int getRowCount() {
                return dataSource != null ? dataSource.getDataSetsCount() : 0;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {

                AbstractDataSet ds = (AbstractDataSet) dataSource
                        .getDataSet(rowIndex);

                if (columnIndex == 0) {
                    return ds.getName();
                }

                int index = ds.getDataPointIndex(currentValue);

                return new Double(ds.getY(index));
            }
        }

    }

}
