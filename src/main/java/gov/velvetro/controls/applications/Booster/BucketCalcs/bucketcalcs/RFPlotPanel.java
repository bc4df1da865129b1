/*
 * Builds a Swing panel holding one JFreeChart XY line chart that overlays five traces on a shared
 * time axis, each with its own dataset, renderer, colour and range axis. initPlot creates the
 * series once, from the constructor. updateRFPlot then clears and refills all five series from
 * parallel arrays, using the first array as the x values for every trace. A lock flag makes an
 * update that arrives while another is still running return without drawing.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class RFPlotPanel extends JPanel {

    /**
     * Series for dataset indices 0 to 4: RF sum, charge, RF phase, synchrotron frequency and
     * quadrupole oscillation; updateRFPlot fills them in that order from its y arrays.
     */
    private XYSeries device1;
    private XYSeries device2;
    private XYSeries device3;
    private XYSeries device4;
    private XYSeries device5;
    private XYPlot xyplot;
    /**
     * Set while updateRFPlot refills the series; a call that finds it set is dropped rather than
     * queued.
     */
    private boolean lock;

    public RFPlotPanel() {
        super(new BorderLayout());
        initPlot();
    }

    private void initPlot() {
        XYSeriesCollection xycollection;
        StandardXYItemRenderer standardxyitemrenderer;

        // Creates the chart with its title and axis labels but no dataset yet, with the legend on
        // and tooltips and URLs off.
        JFreeChart xyChart = ChartFactory.createXYLineChart(
                "Booster RF and Beam Current",
                "Time (millisecs)",
                "RF Sum (kV)",
                null,
                PlotOrientation.VERTICAL,
                true,
                false,
                false);

        xyChart.setBackgroundPaint(Color.lightGray);

        xyplot = xyChart.getXYPlot();
        xyplot.setBackgroundPaint(Color.black);

        ValueAxis valueaxis = xyplot.getDomainAxis();
        // Zero margins and a fixed upper bound of 36.5 make the time axis end there instead of
        // following the data.
        valueaxis.setLowerMargin(0);
        valueaxis.setUpperMargin(0);
        valueaxis.setUpperBound(36.5);
        valueaxis.setTickLabelsVisible(true);

        xycollection = new XYSeriesCollection();
        xyplot.setDataset(xycollection);
        device1 = new XYSeries("RF Sum");
        xycollection.addSeries(device1);

        NumberAxis rangeaxis = (NumberAxis) xyplot.getRangeAxis();
        // The RF-sum axis is fixed at 500 to 1000, so values outside that band fall out of view.
        rangeaxis.setUpperBound(1000.0);
        rangeaxis.setLowerBound(500.0);

        ((XYLineAndShapeRenderer) xyplot.getRenderer()).setSeriesPaint(0, Color.green);

        // Each further trace repeats the same steps: its own dataset index, a NumberAxis at that
        // index, mapDatasetToRangeAxis to link the two, and a StandardXYItemRenderer that sets its
        // colour.
        xycollection = new XYSeriesCollection();
        xyplot.setDataset(1, xycollection);
        device2 = new XYSeries("Charge");
        xycollection.addSeries(device2);

        NumberAxis numberaxis1 = new NumberAxis("Beam Charge (E12)");
        numberaxis1.setUpperBound(6.0);
        xyplot.setRangeAxis(1, numberaxis1);
        xyplot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_LEFT);
        // Dataset 1 plots against range axis 1; without this mapping it would be drawn against the
        // primary RF-sum axis.
        xyplot.mapDatasetToRangeAxis(1, new Integer(1));

        standardxyitemrenderer = new StandardXYItemRenderer();
        xyplot.setRenderer(1, standardxyitemrenderer);
        standardxyitemrenderer.setSeriesPaint(0, Color.red);

        xycollection = new XYSeriesCollection();
        xyplot.setDataset(2, xycollection);
        device3 = new XYSeries("RF Phase");
        xycollection.addSeries(device3);

        NumberAxis numberaxis2 = new NumberAxis("Synthesized RF Phase");
        numberaxis2.setUpperBound(60.0);
        xyplot.setRangeAxis(2, numberaxis2);
        xyplot.setRangeAxisLocation(2, AxisLocation.BOTTOM_OR_RIGHT);
        xyplot.mapDatasetToRangeAxis(2, new Integer(2));

        standardxyitemrenderer = new StandardXYItemRenderer();
        xyplot.setRenderer(2, standardxyitemrenderer);
        standardxyitemrenderer.setSeriesPaint(0, Color.yellow);

        xycollection = new XYSeriesCollection();
        xyplot.setDataset(3, xycollection);
        device4 = new XYSeries("Synch Freq");
        xycollection.addSeries(device4);

        NumberAxis numberaxis3 = new NumberAxis("Synchrotron Frequency (kHz)");
        numberaxis3.setUpperBound(50.0);
        xyplot.setRangeAxis(3, numberaxis3);
        xyplot.setRangeAxisLocation(3, AxisLocation.BOTTOM_OR_RIGHT);
        xyplot.mapDatasetToRangeAxis(3, new Integer(3));

        standardxyitemrenderer = new StandardXYItemRenderer();
        xyplot.setRenderer(3, standardxyitemrenderer);
        standardxyitemrenderer.setSeriesPaint(0, Color.blue);

        xycollection = new XYSeriesCollection();
        xyplot.setDataset(4, xycollection);
        device5 = new XYSeries("Quad Osc");
        xycollection.addSeries(device5);

        NumberAxis numberaxis4 = new NumberAxis("Quadrupole Oscillations (Amplitude)");
        // The quadrupole axis is the only one centred on zero, with fixed bounds of -0.03 and
        // 0.03.
        numberaxis4.setUpperBound(0.03);
        numberaxis4.setLowerBound(-0.03);
        xyplot.setRangeAxis(4, numberaxis4);

        xyplot.setRangeAxisLocation(4, AxisLocation.BOTTOM_OR_LEFT);
        xyplot.mapDatasetToRangeAxis(4, new Integer(4));

        standardxyitemrenderer = new StandardXYItemRenderer();
        xyplot.setRenderer(4, standardxyitemrenderer);
        standardxyitemrenderer.setSeriesPaint(0, Color.white);

        // The ChartPanel has buffering on and is added to the centre of the BorderLayout.
        ChartPanel chartpanel = new ChartPanel(xyChart, true);
        chartpanel.setDoubleBuffered(true);
        add(chartpanel);

        lock = false;
    }

    /**
     * pDataY holds the x values, while pDataY2 to pDataY5 and pData hold the five y traces, so all
     * six arrays must be at least pDataY.length long.
     */
    public void updateRFPlot(double[] pDataY, double[] pDataY2,
            double[] pDataY3, double[] pDataY4, double[] pDataY5, double[] pData) {

        if (lock) {
            return;
        }

        lock = true;

        // All series are cleared first, so each call replaces the whole plot instead of appending
        // to it.
        device1.clear();
        device2.clear();
        device3.clear();
        device4.clear();
        device5.clear();

        // Each XYSeries.add notifies the series listeners, so the chart can update after every
        // point rather than once per call.
        for (int i = 0; i < pDataY.length; i++) {
            double x = pDataY[i];
            device1.add(x, pDataY2[i]);
            device2.add(x, pDataY3[i]);
            device3.add(x, pDataY4[i]);
            device4.add(x, pDataY5[i]);
            device5.add(x, pData[i]);
        }

        lock = false;
    }
}
