package gov.velvetro.controls.applications.pbardtoasem806;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.MountainDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.DataRangePickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Horizontal data display in 2D mountain form.
 */
public class Sem806HorizontalMountainPlot {
    /**
     * Not a Swing component. The constructor places the chart in the caller's panel. Every update
     * appends a trace, and the mountain source keeps only the newest NUMBER_OF_TRACES of them.
     */
    private static final long serialVersionUID = 1L;
    /** Horizontal number of wires or data points. */
    private final int NUMBER_OF_WIRES = 30;

    /** Horizontal Mountain Plot. */
    private Chart horizontalSem806Plot = null;

    /** Wire X axis position/Y axis height data. */
    private double[] xValues = null;

    /** Y axis horizontal sem data source. */
    private MountainDataSource horizontalSemWireData = null;

    /** Horizontal sem dataset. */
    private DefaultDataSet horizontalSemWireDataSet = null;

    /**
     * Allow multiple traces with each trace updated aperiodically. Trace
     * "depth" adjustable here.
     */
    private int NUMBER_OF_TRACES = 80;

    /** Current header text of the plot. */
    private String title = null;

    /** Time formatter. */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * Constructor for <code>Sem806HorizontalMountainPlot</code>.
     * 
     * @param topPanel
     *            JPanel to hold the new instance.
     */
    public Sem806HorizontalMountainPlot(JPanel topPanel) {
        // createChart must come first, because it creates the mountain source and the xValues
        // array that both update methods depend on.
        Chart chart = createChart();
        chart.setPreferredSize(new Dimension(500, 270));
        topPanel.add(chart);
    }

    /**
     * Create an empty MountainDataSource.
     * 
     * @param namePrefix
     *            name that will be used to name the new instance
     * @return new mountain data source data set instance
     */
    private DefaultDataSet createMountainDataSource(String namePrefix) {
        horizontalSemWireDataSet = new DefaultDataSet(namePrefix);

        double[] yValues = new double[NUMBER_OF_WIRES];
        // Positions are the indices 0 to 29, so the wire counted as n is drawn at x = n - 1.
        xValues = new double[NUMBER_OF_WIRES];

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            xValues[i] = i;
        } // for

        // The seed trace is all zeros and shows as a flat line until real data is added.
        horizontalSemWireDataSet.set(xValues, yValues);

        return horizontalSemWireDataSet;
    } // private DefaultDataSet createMountainDataSource(String namePrefix)

    /**
     * Replaces existing Y axis data and updates header text if needed.
     * 
     * @param semData
     *            The Y across the top data for plot replacement.
     */
    public void addHorizontalSemDataset(final double[] semData) {
        // semData is paired with the 30 xValues entries. Earlier traces are not removed here; only
        // the trace limit drops them.
        horizontalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues,
                semData);
        horizontalSemWireData.addDataSet(horizontalSemWireDataSet);

        // The first call appends " New <time>" when d_806typ is 1.0, or " Old <time>" when it is
        // 0.0, to the current header. After that, each call rewrites the full header from the
        // fixed text with the marker for the current d_806typ. Other d_806typ values leave the
        // header unchanged. A dated header from the indexed overload has no marker, so the next
        // call here appends to it.
        title = horizontalSem806Plot.getHeaderText();
        if (!title.contains(" New") && !title.contains(" Old")) {
            StringBuffer newTitle = new StringBuffer(title);
            if (Sem806.d_806typ == 1.0) {
                newTitle.append(" New " + Sem806.timeStamper());
            }
            if (Sem806.d_806typ == 0.0) {
                newTitle.append(" Old " + Sem806.timeStamper());
            }
            horizontalSem806Plot.setHeaderText(newTitle.toString());
        } else if (title.contains(" Old") && (Sem806.d_806typ == 1.0)) {
            horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data New "
                    + Sem806.timeStamper());
        } else if (title.contains(" New") && (Sem806.d_806typ == 0.0)){
            horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data Old "
                    + Sem806.timeStamper());
        } else {
            if (Sem806.d_806typ == 1.0) {
                horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data New "
                        + Sem806.timeStamper());
            }
            if (Sem806.d_806typ == 0.0) {
                horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data Old "
                        + Sem806.timeStamper());
            }
        }
    } // public void addHorizontalSemDataset(final double[] semData)

    /**
     * Replaces existing Y axis data and updates header text with LoggedData
     * timestamp field considered. If showing plot data with other than current
     * data the time stamp come from this method.
     * 
     * @param semData
     *            The Y across the top data for plot replacement.
     * @param index
     *            The index of the logged time stamp used for the header text.
     */
    public void addHorizontalSemDataset(final double[] semData, int index) {
        horizontalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues,
                semData);
        horizontalSemWireData.addDataSet(horizontalSemWireDataSet);
        // The long seconds value times 1000 gives the milliseconds Date expects. For example,
        // 1,300,000,000 s becomes 1,300,000,000,000 ms. index must be a valid column of
        // d_806haTimes row 0. No New/Old marker is written here.
        horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data "
                + timeFormat.format(new Date(Sem806LoggedData.d_806haTimes[0][index] * 1000)));
    } // public void addHorizontalSemDataset(final double[] semData, int index)

    /**
     * Create a Chart using a polyline renderer over a mountain data source.
     * 
     * @return the new mountain horizontal sem data plot
     */
    private Chart createChart() {
        horizontalSem806Plot = new Chart();

        PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();

        horizontalSemWireData = new MountainDataSource(
                createMountainDataSource("Sem Wires"));

        // The same call is used again by setVisableDataSetsValue to change the limit after
        // construction.
        horizontalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES); // setup
                                                                   // number of
                                                                   // recent
                                                                   // traces to
                                                                   // show
        polylineChartRenderer.setDataSource(horizontalSemWireData);

        horizontalSem806Plot.addRenderer(0, polylineChartRenderer);
        horizontalSem806Plot.getYScale(0).setTitle("Value");
        horizontalSem806Plot.getYScale(0).setVisible(false);
        horizontalSem806Plot.setXScaleTitle("Wire Numbers");
        horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data");

        horizontalSem806Plot.setAntiAliasingText(true);
        horizontalSem806Plot.setAntiAliasing(true);

        horizontalSem806Plot.addInteractor(new DataPickerInteractor());
        horizontalSem806Plot.addInteractor(new DataRangePickerInteractor());
        horizontalSem806Plot.addInteractor(new ZoomInteractor());

        return horizontalSem806Plot;
    } // private Chart createChart()

    /**
     * Provides a way to change the number of visable traces post construction.
     * 
     * @param howMany
     *            The number of traces to provide in scrolling plot.
     */
    public void setVisableDataSetsValue(int howMany) {
        // The field and the source are kept in step, but the getter reads the source. howMany is
        // not checked.
        NUMBER_OF_TRACES = howMany;
        horizontalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);
    } // public void setVisableDataSetsValue(int howMany)

    /**
     * Provides a way to find the number of visable traces post construction.
     * 
     * @return The number of traces being provided in scrolling plot.
     */
    public int getVisableDataSetsValue() {
        return horizontalSemWireData.getMaxDataSetsCnt();
    } // public int getVisableDataSetsValue()
} // public class Sem806HorizontalMountainPlot
