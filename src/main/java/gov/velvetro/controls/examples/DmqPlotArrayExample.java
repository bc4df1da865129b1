/*
 * Plots array readings as bars in a Swing frame, one coloured data set per request, and redraws
 * each set from every incoming array. Building the chart parses each request into a device name
 * and an index range, stored in static arrays at the same index as the request. The data sets are
 * added to the renderer at those same indexes, and the data callback relies on that alignment to
 * place values. Start opens one reading job for all requests and Stop disposes it, each swapping
 * which button is enabled.
 */
package gov.velvetro.controls.examples;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Range;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DmqPlotArrayExample extends JControlsFrame {
	/**
	 * Each entry carries an index range in brackets; the x axis, the data set sizes and the x
	 * positions of plotted bars all come from these ranges.
	 */
	private static String[] requests = {"Z:ACLTST[0:3]@p,1H", "Z:ACLTS3[1:3]@p,500"};
	private static double yMin = 0;
	private static double yMax = 15;
	/**
	 * Filled by createJDVChart and indexed like requests; the elements stay null until then.
	 */
	private static String[] deviceNames = new String[requests.length];
        private static Range[] deviceRanges = new Range[requests.length];
	JPanel plotPanel;
    Chart chart;
	private ReadingJob readingJob = null;
        static JButton startButton;
        static JButton stopButton;
	
	public static void main(String[] args) {
		ApplicationManager.init(args);
        DmqPlotArrayExample frame = new DmqPlotArrayExample();

        frame.setSize(850, 750);
        frame.setLocation(100, 100);
	}
	
    protected void jbInit() throws Exception {
        plotPanel = new JPanel();
        plotPanel.setLayout(new BorderLayout());

        setTitle("Time Plot Test with Dmq and JDataViewer");

        chart = createJDVChart();
        plotPanel.add(chart, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout());
        startButton = new JButton("Start");
       	stopButton = new JButton("Stop");
        stopButton.setEnabled(false);
        final JDVFTPAction ftpAction = new JDVFTPAction();
        startButton.addActionListener(ftpAction);
        stopButton.addActionListener(ftpAction);
        bottomPanel.add(startButton);
        bottomPanel.add(stopButton);

        plotPanel.add(bottomPanel, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(plotPanel, BorderLayout.CENTER);
    }

    private Chart createJDVChart() {
        Chart chart = new Chart();
        ZoomInteractor zoomInteractor = new ZoomInteractor();
        zoomInteractor.setAnimationStep(1);
        chart.addInteractor(zoomInteractor);
        chart.addInteractor(new DataPickerInteractor());
        chart.setXScaleVisible(true);
        chart.setXGridVisible(true);
        // Sentinels let the loop find the smallest start index and the largest end index across
        // all requests.
        int xMax = -999;
        int xMin = 999;
        for (int i=0; i<requests.length; i++) {
           deviceRanges[i] = ((DiscreteRequest)DiscreteRequest.parse(requests[i])).getRange();
           if (deviceRanges[i].getStartIndex() < xMin) xMin = deviceRanges[i].getStartIndex();
           if (deviceRanges[i].getEndIndex() > xMax) xMax = deviceRanges[i].getEndIndex();
           deviceNames[i] = ((DiscreteRequest)DiscreteRequest.parse(requests[i])).getDevice();
        }
        // One unit of padding on each side leaves room around the outermost bars; ranges 0..3 and
        // 1..3 would give an axis from -1 to 4.
        chart.getXAxis().setRange(xMin-1, xMax+1);
        // Must come after the loop above, because data set names and sizes are read from
        // deviceNames and deviceRanges.
        createJDVDataSets(chart);
        chart.setLegendVisible(true);
        chart.setLegendPosition("Floating");

        return chart;
    }


   private void createJDVDataSets(final Chart chart) {
        // Clearing first leaves the bar renderer built here as the chart's only renderer.
        chart.removeAllRenderers();

        BarChartRenderer renderer = new BarChartRenderer();
        renderer.setWidthPercent(60);
        Style[] styles = {new Style(Color.magenta), new Style(Color.yellow)};
        renderer.setStyles(styles);
        renderer.setDataSource(new DefaultDataSource());

        for (int i=0; i<requests.length; i++) {
           // Capacity is the number of indexes in the range, end minus start plus one, so a 0..3
           // range gives 4 points; adding at index i keeps the set aligned with deviceRanges[i]
           // and deviceNames[i].
           DefaultDataSet dataSet = new DefaultDataSet(deviceNames[i], deviceRanges[i].getEndIndex()-deviceRanges[i].getStartIndex()+1, true);
           renderer.getDataSource().addDataSet(i,dataSet);
        }
        chart.addRenderer(renderer);

        chart.getYAxis().setAutoRange(false);
        chart.getYAxis().setRange(yMin, yMax);
        chart.getYScale().setTitle("Values");

    }

    // Inner Classes

    class JDVFTPAction implements ActionListener {

        /**
         * Determines the action to be taken depending on the button selected.
         *
         * @param event the triggering event.
         */
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == startButton) {

                initJob(requests);
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
            }
            else if (event.getSource() == stopButton) {

                // stop action
                try {
                    stop();
                } catch (Exception e) {
                    System.out.println ("Exception stopping job: " + e.getMessage());
                }
                startButton.setEnabled(true);
                stopButton.setEnabled(false);
            }
        }
    }

    public void initJob(String[] reqs) {

        for (String s: reqs) System.out.println("request: " + s);
        // The job is kept in a field so that stop can dispose it later.
        readingJob = DIODMQ.readDevice(reqs, new DmqDataCallback());
        readingJob.addDataCallback(new DmqDataCallback());
     }

    public void stop() {
      try {
        // Any exception while disposing, including when no job was started, is swallowed here, so
        // the catch around stop in actionPerformed receives nothing from this call.
        readingJob.dispose();
      } catch (Exception e) {
      }
    }

    class DmqDataCallback extends TimedNumberCallback {

         /**
          * Array readings replace the contents of each data set whose name equals the device
          * parsed from the request, and that set's index selects the range start used as x offset;
          * other readings, such as errors, are only printed.
          */
         public void dataChanged(String request, TimedNumber data) {
            double dataValue;
            if (data instanceof TimedDoubleArray) {
               TimedDoubleArray data1 = (TimedDoubleArray)data;
               ChartRenderer renderer = chart.getRenderer(0);
               for (int i=0; i<renderer.getDataSource().getDataSetsCount(); i++) {
                  DefaultDataSet ds = (DefaultDataSet)renderer.getDataSource().getDataSet(i);
                  if (((DiscreteRequest)DiscreteRequest.parse(request)).getDevice().equals(ds.getName().trim())) {
                     int jj = 0;
                     // Clearing first makes each update show just the latest array instead of
                     // adding to the old bars.
                     ds.clear();
                     for (double d: data1) {
                        // Math.random() lies in [0,1), so the value becomes d times a factor in
                        // (0.9, 1]; a reading of 10 plots somewhere between 9 and 10.
                        dataValue = d + 0.1*d*(Math.random()-1);
                        // Element jj goes to x = range start + jj, so for a range 1..3 the first
                        // element lands at x = 1.
                        ds.add(jj+deviceRanges[i].getStartIndex(), dataValue);
                        jj++;
                     }
                  }
               }
            } else {
               System.out.println(data);
               return;
            }
         }
    }

}
