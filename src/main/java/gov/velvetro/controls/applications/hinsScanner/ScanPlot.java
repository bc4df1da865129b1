/*
 * Shows scan readings as one line plot inside a bordered inner chart that has zoom and
 * data-picking interactors. Each constructor builds that chart with header and footer panels,
 * connects one polyline renderer to one data source and seeds it with a flat 20-point data set.
 * The addData and addSSliceData methods replace data set 0 on the Swing event thread, taking X
 * values from generateX or generateRawX, while addCntData overlays dashed markers. Only the
 * two-argument constructor creates the amp/rms/cnt footer labels, so addSSliceData needs a plot
 * built with it; otherwise those labels are null and it throws.
 */
package gov.velvetro.controls.applications.hinsScanner;

import cern.jdve.Chart;
import cern.jdve.InteractorsToolbar;
import cern.jdve.Scale;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ScanPlot extends Chart {
    private static final long serialVersionUID = 1L;
    /**
     * The inner chart that actually draws the plot; this component only lays it out in its centre.
     */
    private Chart             chart            = new Chart();
    private double            amp;
    private double            rms;
    private double            cnt;
    /**
     * Footer value labels written by addSSliceData; they stay null when the single-argument
     * constructor is used.
     */
    private JLabel            ampVal;
    private JLabel            rmsVal;
    private JLabel            cntVal;
    private ZoomInteractor    zoom;
    /**
     * The single renderer and data source; every update method writes to data set 0 of this
     * source.
     */
    private final PolylineChartRenderer renderer;
    private final DefaultDataSource     dataSource;
    private final Color       bgColor          = new Color(200, 220, 238);

    public ScanPlot(
        String label)
    {
        chart.setBorder(BorderFactory.createRaisedBevelBorder());
        chart.getArea().setBackground(new Color(200, 220, 238));
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(bgColor);
        InteractorsToolbar autoScale = chart.getInteractorsToolbar();
        autoScale.setBackground(new Color(200, 220, 238));
        headerPanel.add(new JLabel(label), BorderLayout.CENTER);
        headerPanel.add(autoScale, BorderLayout.WEST);
        JPanel footerPanel = new JPanel();
        footerPanel.setBackground(bgColor);
        zoom = new ZoomInteractor();
        zoom.setOutOfRangeZoomAllowed(true);
        chart.addInteractor(zoom);
        chart.addInteractor(new DataPickerInteractor());
        chart.setHeader(headerPanel);
        chart.getHeader().setVisible(true);
        chart.setFooter(footerPanel);
        // The footer's axis caption depends on the label text: labels ending in "Slice)" get
        // "slice", all others get "usec".
        if (label.endsWith("Slice)"))
            footerPanel.add(new JLabel("           slice"));
        else
            footerPanel.add(new JLabel("            usec"));
        chart.setXGridVisible(true);
        chart.getXScale().setLabelVisible(true);
        chart.setXScale(new Scale());
        renderer = new PolylineChartRenderer();
        dataSource = new DefaultDataSource();
        renderer.setDataSource(dataSource);
        chart.addRenderer(renderer);
        // Seeds 20 zero points at x = 0..19, which gives a flat baseline and leaves the data
        // source holding one set, so later updates take the replacing branch.
        DefaultDataSet dataset = new DefaultDataSet("i");
        for (int j = 0; j < 20; j++)
            dataset.add(j, 0.0);

        dataSource.addDataSet(dataset);
        setLayout(new BorderLayout());
        add(chart, BorderLayout.CENTER);
        setVisible(true);
        validate();
    }

    public ScanPlot(
        String label,
        int wire)
    {
        amp = 0.0;
        rms = 0.0;
        cnt = 0.0;
        ampVal = new JLabel();
        ampVal.setForeground(Color.blue);
        rmsVal = new JLabel();
        rmsVal.setForeground(Color.blue);
        cntVal = new JLabel();
        cntVal.setForeground(Color.blue);
        chart.setBorder(BorderFactory.createRaisedBevelBorder());
        chart.getArea().setBackground(new Color(200, 220, 238));
        JPanel headerPanel = new JPanel();
        headerPanel.setBackground(bgColor);
        headerPanel.add(new JLabel(label));
        JPanel footerPanel = new JPanel();
        footerPanel.setBackground(bgColor);
        zoom = new ZoomInteractor();
        zoom.setOutOfRangeZoomAllowed(true);
        chart.addInteractor(zoom);
        chart.addInteractor(new DataPickerInteractor());
        chart.setHeader(headerPanel);
        chart.getHeader().setVisible(true);
        chart.setFooter(footerPanel);
        // One row of six cells holds the three caption and value pairs, in the order amp, rms,
        // cnt.
        footerPanel.setLayout(new GridLayout(1, 6));
        footerPanel.add(new JLabel("     amp: "));
        footerPanel.add(ampVal);
        footerPanel.add(new JLabel("     rms: "));
        footerPanel.add(rmsVal);
        footerPanel.add(new JLabel("     cnt: "));
        footerPanel.add(cntVal);
        chart.setXGridVisible(true);
        chart.getXScale().setLabelVisible(true);
        chart.setXScale(new Scale());
        renderer = new PolylineChartRenderer();
        dataSource = new DefaultDataSource();
        renderer.setDataSource(dataSource);
        chart.addRenderer(renderer);
        DefaultDataSet dataset = new DefaultDataSet("i");
        for (int j = 0; j < 20; j++)
            dataset.add(j, 0.0);

        dataSource.addDataSet(dataset);
        setLayout(new BorderLayout());
        add(chart, BorderLayout.CENTER);
        setVisible(true);
        validate();
    }

    /**
     * Spreads indices so that each run of slice points covers one X unit, e.g. slice 100 puts
     * index 250 at 2.5.
     */
    double[] generateX(
        int length,
        double slice)
    {
        double xvalue[] = new double[length];
        for (int i = 0; i < length; i++) {
            xvalue[i] = i / slice;
        }
        return xvalue;
    }

    double[] generateX(
        int length,
        double step,
        boolean diag,
        double center)
    {
        // Non-diagonal scans shrink the spacing by the square root of two. The offset moves point
        // i+1 = center/step to zero. Example: step 3.2, diag true, center 32 gives conv 0.0254 and
        // offset 0.254, so x0 = -0.2286.
        double conv = ((step / 3.2) * 0.0254);
        if (diag == false) {
            conv = (conv / 1.414213562);
        }
        double offset = ((center / step) * conv);
        double xvalue[] = new double[length];
        for (int i = 0; i < length; i++) {
            xvalue[i] = (((i + 1) * conv) - offset);
        }
        return xvalue;
    }

    /**
     * Fixed 8000-point axis with a spacing of 0.15, running from 0 up to 1199.85, whatever the
     * length of the readings it is paired with.
     */
    double[] generateRawX()
    {
        double xvalue[] = new double[8000];
        for (int i = 0; i < 8000; i++) {
            xvalue[i] = i * 1200.0 / 8000;
        }
        return xvalue;
    }

    public void addData(
        String ts,
        double readings[])
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // When a data set exists, it is replaced by a green trace on the generated axis;
                // otherwise a black set is added without X values.
                if (dataSource.getDataSetsCount() > 0) {
                    renderer.setStyle(0, new Style(new BasicStroke(1.0f), Color.green,
                            Color.green));
                    dataSource.setDataSet(0, new DefaultDataSet(ts,
                            generateRawX(), readings));
                }
                else {
                    renderer.setStyle(0, new Style(new BasicStroke(1.0f), Color.black,
                            Color.black));
                    dataSource.addDataSet(0, new DefaultDataSet(ts, readings));
                }
            }
        });
    }

    public void addData(
        final int sliceLength,
        final int slices,
        final String ts,
        final double readings[])
    {
        // Every reading up to sliceLength * slices is required. The copy happens later on the
        // event thread, so changes the caller makes to readings before the runnable runs do show
        // up, and a short array throws there.
        final int dataLength = sliceLength * slices;
        final double[] tempReadings = new double[dataLength];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < dataLength; i++) {
                    tempReadings[i] = readings[i];
                }
                if (dataSource.getDataSetsCount() > 0) {
                    renderer.setStyle(0, new Style(new BasicStroke(1.0f), Color.green,
                            Color.green));
                    dataSource.setDataSet(0, new DefaultDataSet(ts,
                            generateX(sliceLength * slices, sliceLength),
                            tempReadings));
                }
                else {
                    renderer.setStyle(0, new Style(new BasicStroke(1.0f), Color.black,
                            Color.black));
                    // This branch plots the whole original array rather than the trimmed copy.
                    dataSource.addDataSet(0, new DefaultDataSet(ts, readings));
                }
            }
        });
    }

    /**
     * Draws one dashed marker (5-unit dashes, 5-unit gaps) at each given X position. Markers from
     * earlier calls are not removed here, so repeated calls add to them.
     */
    public void addCntData(
        final double[] xMarks)
    {
        final DataIndicator[] anotherIndicator = new DataIndicator[xMarks.length];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < xMarks.length; i++) {

                    anotherIndicator[i] = new DataIndicator(1,
                            xMarks[i], null);
                    anotherIndicator[i].setStyle(new Style(
                            new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_BEVEL, 1.0f, new float[] {
                                            5.0f, 5.0f }, 5.0f), Color.blue, Color.black));
                    chart.addDecoration(anotherIndicator[i]);
                }
            }
        });
    }

    public void addSSliceData(
        final String ts,
        final boolean diag,
        final double stepSize,
        final double center,
        final int headerData,
        final double[] data,
        final double rmsV,
        final double ampV,
        final double cntV)
    {
        // Unlike the two-argument addData, the data are copied right away on the calling thread,
        // so later changes to data do not affect the plot; data must hold at least headerData
        // values.
        final double readings[] = new double[headerData];
        DecimalFormat myFormat = new DecimalFormat();
        // The root locale keeps '.' as the decimal separator, which the Double parse below needs.
        myFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        myFormat.setMaximumFractionDigits(4);
        // Grouping separators would make the formatted text unparsable as a Double
        myFormat.setGroupingUsed(false);
        // Rounds to four decimals, then the parse and toString drop trailing zeros, so 1.23456
        // gives "1.2346" and 2 gives "2.0". These labels are set on the calling thread, not
        // through invokeLater like the chart update.
        ampVal.setText((new Double(myFormat.format(ampV))).toString());
        rmsVal.setText((new Double(myFormat.format(rmsV))).toString());
        cntVal.setText((new Double(myFormat.format(cntV))).toString());
        for (int i = 0; i < headerData; i++) {
            readings[i] = data[i];
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (dataSource.getDataSetsCount() > 0) {
                    renderer.setStyle(0, new Style(new BasicStroke(1.0f), Color.green,
                            Color.green));
                    // X values come from the step-based generateX, so point positions depend on
                    // stepSize, diag and center.
                    dataSource.setDataSet(0, new DefaultDataSet(ts, generateX(
                            headerData, stepSize, diag, center), readings));
                }
                else {
                    renderer.setStyle(0, new Style(new BasicStroke(1.0f), Color.black,
                            Color.black));
                    dataSource.addDataSet(0, new DefaultDataSet(ts, readings));
                }
            }
        });
    }
}
