package gov.velvetro.controls.applications.pbardtoasem806;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.DefaultDataAnnotation;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Horizontal SEM806 data display in 2D bar plot.
 */
public class Sem806HorizontalStandardPlot extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Number of wires or data points. */
    private final int NUMBER_OF_WIRES = 30;

    /** Horizontal Standard 2D Plot. */
    private Chart horizontalSem806Plot = null;

    /** List of labels to be applied to line/bar data points. */
    final private String[] wireNumbers = { "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
            "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
            "30" };

    /** Horizontal SEM data source. */
    private DefaultDataSource horizontalSemWireData = null;

    /** Horizontal SEM dataset. */
    private DefaultDataSet horizontalSemWireDataSet = null;

    /** Horizontal SEM Gaussian data source. */
    private DefaultDataSource horizontalSemGaussianData = null;

    /** Horizontal SEM Gaussian dataset. */
    private DefaultDataSet horizontalSemGaussianDataSet = null;

    /** Array of X values for wire spacing. */
    private double[] xValues = null;

    /** SEM806 Reading Device "HM" index. */
    private final int D_806HM = 4;

    /** Minimum Value considered a wire. */
    private final double MINIMUM_WIRE_VALUE = 0.0;

    /**
     * Additive (across array dimension) sum of all squares as needed for a
     * statistical standard deviation calculation.
     */
    private double horizSumSqrs = 0.0;

    /** Normalized sum of squares needed for a statistical standard deviation. */
    private double horizSumSqrsDivided = 0.0;

    /** Statistical standard deviation of the wire data being provided. */
    private double horizStd = 0.0;

    /**
     * Wire position of the wire data being provided. May be a tenth of a wire
     * (float) rather than a round whole number(integer).
     */
    private double wireNum = 0.0;

    /** counter for number of actual wires. */
    private int j = 0;

    /** Bar chart for horizontal sem wire data. */
    private BarChartRenderer horizontalBarChartRenderer = null;

    /** Current header text of the plot. */
    private String title = null;

    /** Bar value data annotation. */
    private DefaultDataAnnotation horizontalDataAnnotation = null;

    /** Whether to show bar value data annotation. */
    private boolean showYBarValues = true;

    /**
     * Constructor for <code>Sem806HorizontalStandardPlot</code>.
     * 
     * @param topPanel
     *            JPanel to hold the new instance.
     */
    public Sem806HorizontalStandardPlot(JPanel topPanel) {
        // Although this class extends JPanel, the chart is added to topPanel, not to this panel.
        Chart chart = createChart();
        chart.setPreferredSize(new Dimension(500, 270));
        topPanel.add(chart);
    }

    /**
     * Create a DataSource that contains all of the horizontal wire data and
     * their associatedly named or labeled wire position.
     * 
     * @param namePrefix
     *            name that will be used to name the new instance
     * @return new horizontal wire data source data set instance
     */
    private DataSource createWireDataSource(String namePrefix) {
        horizontalSemWireData = new DefaultDataSource();

        horizontalSemWireDataSet = new DefaultDataSet(namePrefix);

        double[] yValues = new double[NUMBER_OF_WIRES];
        // Bar positions 0 to 29 carry the labels "1" to "30", so the bar at x = 14 is labelled
        // "15".
        xValues = new double[NUMBER_OF_WIRES];

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            xValues[i] = i;
        } // for

        horizontalSemWireDataSet.set(xValues, yValues);
        horizontalSemWireDataSet.setDataLabels(wireNumbers);
        horizontalSemWireData.addDataSet(horizontalSemWireDataSet);

        return horizontalSemWireData;
    } // private DataSource createWireDataSource(String namePrefix)

    /**
     * Create Gaussian Plot DataSource.
     * 
     * @param namePrefix
     *            prefix for data set
     * @return new DataSource
     */
    private DataSource createGaussianDataSource(String namePrefix) {
        horizontalSemGaussianData = new DefaultDataSource();

        horizontalSemGaussianDataSet = new DefaultDataSet(namePrefix);

        double[] yValues = new double[NUMBER_OF_WIRES];
        // This replaces the xValues array built in createWireDataSource with one holding the same
        // values, 0 to 29. setHorizontalSemDataset uses whichever array was built last.
        xValues = new double[NUMBER_OF_WIRES];

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            xValues[i] = i;
        } // for

        horizontalSemGaussianDataSet.set(xValues, yValues);
        horizontalSemGaussianDataSet.setDataLabels(wireNumbers);
        horizontalSemGaussianData.addDataSet(horizontalSemGaussianDataSet);

        return horizontalSemGaussianData;
    }

    /**
     * "Implementation" for Gaussian curve fitting
     * 
     * @param semData
     *            The XY data for plot replacement.
     */
    public void calculateGaussian(final double[] semData) {
        // These fields carry over between calls, so they must be reset before accumulating.
        // semData must hold at least 30 entries. Only the Gaussian dataset changes here; bars and
        // header are untouched.
        j = 0;
        horizStd = 0.0;
        horizSumSqrs = 0.0;
        horizSumSqrsDivided = 0.0;

        // For example, a reading of 6 gives 6 / 3 + 14 = 16.0, which is x position 16, the bar
        // labelled "17".
        wireNum = (Sem806.sem806ReadingDeviceValues[D_806HM] / 3.0) + 14.0;

        // 14 is added on as the correction factor

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            // Only wires reading above MINIMUM_WIRE_VALUE (0.0) count. Zero or negative readings
            // add nothing to the sum or to j.
            if (semData[i] > MINIMUM_WIRE_VALUE) {
                horizSumSqrs += Math.pow(i - wireNum, 2);
                j += 1;
            } // if (semData[i] > MINIMUM_WIRE_VALUE)
        } // for (int i = 0; i < NUMBER_OF_WIRES; i++)

        // standard deviation for gaussian curve using sqrt(1/n-1(x-wn)^2)
        horizSumSqrsDivided = horizSumSqrs / (j - 1);

        // Worked example: wires 13, 14 and 15 are above zero and wireNum is 14. The sum is 1 + 0 +
        // 1 = 2, j = 3, 2 / (3 - 1) = 1, so horizStd = 1 / 1.5 ≈ 0.667. The spread is measured
        // from wireNum, not from the mean of the counted wires.
        horizStd = (Math.sqrt(horizSumSqrsDivided)) / 1.5;

        // horizontal Gaussian y = exp(-pow((x-wn),2)/(2*pow(std,2)))/sqrt(2*pi)
        // wn is the wire position, std is the standard deviation.

        final int magFactor = 10;  // magnification factor for curve plotting
                    // (see "x" manipulation within curve plotting loop)
        
        double[] xValues = new double[NUMBER_OF_WIRES * magFactor];
        // This local xValues shadows the field, so the 300-point curve arrays leave the 30-point
        // bar positions untouched.
        double[] yValues = new double[NUMBER_OF_WIRES * magFactor];
        
        double xval;

        for (int i = 0; i < NUMBER_OF_WIRES * magFactor; i++) {
            // With magFactor 10 there are 300 samples in 0.1 steps, x = 0.0 to 29.9, spanning the
            // same range as the bars.
            xval = i / (double) magFactor;
            xValues[i] = xval;
            // The curve is not scaled by horizStd or by the data, so its peak is always 1/sqrt(2π)
            // ≈ 0.399 at x = wireNum. It is drawn against the second Y axis, separate from the bar
            // values.
            yValues[i] = Math.exp(-(xval - wireNum) * (xval - wireNum) / horizStd / horizStd  / 2.0) / Math.sqrt(2 * Math.PI);
        } // for (int i = 0; i < 300; i++)

        horizontalSemGaussianDataSet.set(xValues, yValues);
    }

    /**
     * Replaces existing XY data and updates header text if needed. (New data
     * accepted without time stamp.)
     * 
     * @param semData
     *            The XY data for plot replacement.
     */
    public void setHorizontalSemDataset(final double[] semData) {
        // semData is read for 30 entries and paired with the current xValues array.
        horizontalSemWireDataSet.set(xValues, semData);
 
        // One shared annotation object is attached to every bar above zero. Bars at zero or below
        // get none from this call.
        if (showYBarValues) { // if true turn on barLabels
            for (int i = 0; i < NUMBER_OF_WIRES; i++) {
                if (semData[i] > MINIMUM_WIRE_VALUE) {
                    if (horizontalDataAnnotation == null) {
                        horizontalDataAnnotation = new DefaultDataAnnotation();
                    }
                    horizontalBarChartRenderer.setDataAnnotation(horizontalSemWireDataSet,
                            i, horizontalDataAnnotation);
                }
            }
        }
        // Turning labels off clears the shared annotation's text and drops it, so turning them
        // back on creates a fresh one at the next update. setBaseItemLabelsVisible only takes
        // effect on the next call here.
        if ((!showYBarValues) && (horizontalDataAnnotation != null)) {
            horizontalDataAnnotation.setText("");
            horizontalDataAnnotation = null;
        }

        // The header follows the same rule as the mountain plots: the first call appends a New/Old
        // marker and time, and later calls rebuild the header from the fixed text. d_806typ values
        // other than 1.0 or 0.0 leave the header unchanged.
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
    } // public void setHorizontalSemDataset(final double[] semData)

    /**
     * Replaces existing XY data and updates header text with LoggedData
     * timestamp field considered. If showing plot data with other than current
     * data the time stamp come from this method.
     * 
     * @param semData
     *            The XY data for plot replacement.
     * @param index
     *            The index number from which to derive the time stamp that is
     *            used for the header text.
     */
    public void setHorizontalSemDataset(final double[] semData, int index) {
        horizontalSemWireDataSet.set(xValues, semData);     

        if (showYBarValues) { // if true turn on barLabels
            for (int i = 0; i < NUMBER_OF_WIRES; i++) {
                if (semData[i] > MINIMUM_WIRE_VALUE) {
                    if (horizontalDataAnnotation == null) {
                        horizontalDataAnnotation = new DefaultDataAnnotation();
                    }
                    horizontalBarChartRenderer.setDataAnnotation(horizontalSemWireDataSet,
                            i, horizontalDataAnnotation);
                }
            }
        }
        if ((!showYBarValues) && (horizontalDataAnnotation != null)) {
            horizontalDataAnnotation.setText("");
            horizontalDataAnnotation = null;
        }
        
        // A new formatter is built on every call; this class keeps no formatter field.
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss");
        // Seconds times 1000 gives the milliseconds Date expects. index must be a valid column of
        // d_806haTimes row 0. This header carries no New/Old marker.
        horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data "
                + timeFormat.format(new Date(
                        Sem806LoggedData.d_806haTimes[0][index] * 1000)));
    } // public void setHorizontalSemDataset(final double[] semData, int index)

    /**
     * Create a Chart using bar CharRenderer then add the a Gaussian Fit with
     * the same X axis.
     * 
     * @return the new horizontal sem data plot
     */
    private Chart createChart() {
        horizontalSem806Plot = new Chart();

        horizontalBarChartRenderer = new BarChartRenderer();
        horizontalBarChartRenderer.setDataSource(createWireDataSource("Sem Wires"));
        horizontalBarChartRenderer.setStyle(0, new Style(Color.red));
        horizontalBarChartRenderer.setWidthPercent(100);
        horizontalBarChartRenderer.setDataLabelLayout(2);
        horizontalBarChartRenderer.setDataLabelling(2);
        // Created up front so the first update with labels on reuses it.
        horizontalDataAnnotation = new DefaultDataAnnotation();

        horizontalSem806Plot.addRenderer(0, horizontalBarChartRenderer);

        PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();

        polylineChartRenderer.setDataSource(createGaussianDataSource("Gaussian Fit"));

        // The second Y axis must exist before the polyline renderer is bound to index 1 and before
        // getYScale(1) is used below.
        horizontalSem806Plot.addYAxis(true, false);
        horizontalSem806Plot.addRenderer(1, polylineChartRenderer);

        horizontalSem806Plot.getYScale(0).setTitle("Value");
        horizontalSem806Plot.getYScale(1).setTitle("Gaussian");
        horizontalSem806Plot.getYScale(1).getTitleRenderer()
                .setRotation(270);
        horizontalSem806Plot.setXScaleTitle("Wire Number");
        horizontalSem806Plot.setHeaderText("Horizontal SEM806 Data");

        // The category scale shows the wireNumbers labels ("1" to "30") at positions 0 to 29
        // instead of numeric ticks.
        horizontalSem806Plot.getXScale().setCategory(true);
        horizontalSem806Plot.getXScale().setLabelRotation(90);
        horizontalSem806Plot.getXScale().setLabelFont(new Font("Dialog", Font.PLAIN, 12));

        horizontalSem806Plot.setAntiAliasingText(true);
        horizontalSem806Plot.setLegendVisible(true);
        horizontalSem806Plot.setLegendTitle("Sem Data");
        horizontalSem806Plot.setAntiAliasing(true);

        horizontalSem806Plot.addInteractor(new DataPickerInteractor());
        horizontalSem806Plot.addInteractor(new ZoomInteractor());

        return horizontalSem806Plot;
    }

    /**
     * Sets whether the bar value annotations are shown.
     * 
     * @param which
     *            true to show the bar values.
     */
    public void setBaseItemLabelsVisible(boolean which) {
        // The value is only stored here; it is applied on the next setHorizontalSemDataset call.
        showYBarValues = which;
    } // public void setBaseItemLabelsVisible(boolean which)
    
    /**
     * Sets the color of the bar plot.
     * 
     * @param color
     *            The bar color.
     */
    public void setBarColor(Color color) {
        // Replaces style 0, the bar series style first set to red in createChart.
        horizontalBarChartRenderer.setStyle(0, new Style(color));
    } // public void setBarColor(Color color)
}
