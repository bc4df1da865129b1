/*
 * Plots live scalar readings of several devices against wall-clock time as a scrolling strip
 * chart, with one renderer, data set and y axis per device. Device names typed into text fields
 * become both the data set names and, on Start, the periodic requests, so incoming data is routed
 * by matching the parsed device name against those names. Start reads the rate and window length
 * from the fields, resets the time axis to begin now, rebuilds the data sets and opens a reading
 * job; Stop disposes the job. When a reading arrives past the right edge, the window slides
 * forward and older points are dropped.
 */
package gov.velvetro.controls.examples;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.IntField;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DmqPlotExample extends JControlsFrame {
	/**
	 * Initial text of the device fields; yMin and yMax hold the fixed y range for the axis at the
	 * same index, so all three arrays must have the same length.
	 */
	private static String[] devices = {"M:OUTTMP","M:OUTHUM"};
	private static double[] yMin = {0, 0};
	private static double[] yMax = {100, 100};
	/**
	 * Window width in seconds; xLength holds the same width in milliseconds to match the
	 * millisecond timestamps on the x axis, so 30 s gives 30000.
	 */
	private static long secondsLength = 30;
	private static double xLength = 1000*secondsLength;
	static int updateRate = 1;
	/**
	 * Upper bound applied to the rate entered in the field when Start is pressed.
	 */
	static int maxUpdateRate = 15;
	boolean lines = true;
	JPanel plotPanel;
    Chart chart;
	private ReadingJob readingJob = null;
        static IntField rateField;
        static IntField secondsLengthField;
        static JTextField[] deviceField;
        static JButton startButton;
        static JButton stopButton;
	static NumberFormat nf = new DecimalFormat("#0.0");
        /**
         * Fraction of the window by which the axis advances once data runs past its end; 0.25 of a
         * 30 s window moves it 7.5 s.
         */
        double shiftFraction = .25;
        /**
         * Right edge of the time axis, recomputed whenever the axis is reset to begin at the
         * current time.
         */
        double timeMax;
	
	public static void main(String[] args) {
		ApplicationManager.init(args);
        DmqPlotExample frame = new DmqPlotExample();

        frame.setSize(850, 750);
        frame.setLocation(100, 100);
	}
	
    protected void jbInit() throws Exception {
        plotPanel = new JPanel();
        plotPanel.setLayout(new BorderLayout());

        setTitle("Time Plot Test with Dmq and JDataViewer");

        // Controls.

        JPanel controlPanel = new JPanel();

        controlPanel.setLayout(new FlowLayout());
        controlPanel.add(new JLabel("Rate(Hz)"));

        rateField = new IntField(2);
        rateField.setHorizontalAlignment(SwingConstants.RIGHT);
        rateField.setText(Integer.toString(updateRate));
        controlPanel.add(rateField);
        
        controlPanel.add(new JLabel("X Length (sec)"));
        secondsLengthField = new IntField(4);
        secondsLengthField.setHorizontalAlignment(SwingConstants.RIGHT);
        secondsLengthField.setText(Long.toString(secondsLength));
        controlPanel.add(secondsLengthField);
        
        // The fields must exist before createJDVChart below, since data set names and y scale
        // titles are read from them.
        deviceField = new JTextField[devices.length];
        for (int i=0; i<devices.length; i++) {
           deviceField[i] = new JTextField(8);
           deviceField[i].setText(devices[i]);
           controlPanel.add(deviceField[i]);
        }
        
        plotPanel.add(controlPanel, BorderLayout.NORTH);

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
        chart.setDoubleBuffered(false);
        chart.setXScaleVisible(true);
        chart.setXGridVisible(true);

        // Tick labels on the x axis render the millisecond values as hours, minutes and seconds.
        TimeStepsDefinition stepsDef = new TimeStepsDefinition();
        stepsDef.setDateFormat(new SimpleDateFormat("HH:mm:ss"));
       	chart.getXScale().setStepsDefinition(stepsDef);

        long timeMin = System.currentTimeMillis();
        timeMax = timeMin + xLength;
        chart.getXAxis().setRange(timeMin, timeMax);
        createJDVDataSets(chart);
        chart.setLegendVisible(true);
        chart.setLegendPosition("Floating");

        return chart;
    }


   private void createJDVDataSets(final Chart chart) {
        chart.removeAllRenderers();
        // Removing renderers first makes each rebuild on Start replace the old ones rather than
        // add to them.
        for (int i=0; i<devices.length; i++) {
         ChartRenderer renderer = null;
         if (lines)
            renderer = new PolylineChartRenderer();
         else
            renderer = new ScatterChartRenderer();
         renderer.setDataSource(new DefaultDataSource());
         // Device 0 uses the chart's existing y axis; later devices get an extra axis only while
         // the chart has fewer axes than devices, so repeated rebuilds do not keep adding axes.
         if ((i > 0) && (chart.getYAxisCount() < devices.length))
            chart.addYAxis(true, false);
         // Capacity is window seconds times update rate, so 30 s at 1 Hz gives 30 points; the name
         // is the field text, which the callback compares with the device in each request.
         DefaultDataSet dataSet = new DefaultDataSet(deviceField[i].getText(), (int)(secondsLength*(Long.valueOf(updateRate)))  , true);
         renderer.getDataSource().addDataSet(dataSet);
         chart.getYAxis(i).setAutoRange(false);
         chart.getYAxis(i).setRange(yMin[i], yMax[i]);
         chart.getYScale(i).setTitle(deviceField[i].getText());
         // Added at index i so that renderer i, its single data set and y axis i all describe the
         // same device.
         chart.addRenderer(i, renderer);

        }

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
            	// A non-numeric rate throws NumberFormatException here before any job is created;
            	// a rate above maxUpdateRate is clamped, so 20 becomes 15.
            	updateRate = Integer.valueOf(rateField.getText().trim());
                if (updateRate > maxUpdateRate) {
                  updateRate = maxUpdateRate;
                }
                System.out.println ("Rate will be "+updateRate+" Hz");

                // Get list of unique device requests from field.
                HashSet uniqueDeviceSet = new HashSet();
                // Fields of three characters or fewer are skipped; the others get a suffix built
                // from the rate, so rate 2 gives the field text followed by @P,2H, and the set
                // drops duplicate entries.
                for (int i=0; i<deviceField.length; i++){
                   if (deviceField[i].getText().length() > 3) {
                     uniqueDeviceSet.add(deviceField[i].getText() + "@P," + updateRate+"H");
                  }
                }
                // The window is reset to begin at the current time before the data sets are
                // rebuilt, so new readings land inside the axis.
                secondsLength = secondsLengthField.longValue();
                xLength = 1000*secondsLength;
                long timeMin = System.currentTimeMillis();
                timeMax = timeMin + xLength;
                chart.getXAxis().setRange(timeMin, timeMax);
                createJDVDataSets(chart);
                // The set is copied into a String array because initJob takes an array.
                String[] deviceNames = new String[uniqueDeviceSet.size()];
                System.arraycopy(uniqueDeviceSet.toArray(),0,deviceNames,0,deviceNames.length);
                initJob(deviceNames);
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
         readingJob = DIODMQ.readDevice(reqs, new DmqDataCallback());
    }

    public void stop() {
      try {
        // Any exception while disposing, including when no job was started, is caught and dropped,
        // so Stop always re-enables Start.
        readingJob.dispose();
      } catch (Exception e) {
      }
    }

   /**
    * Slides the window right by shiftFraction of its width and compacts every data set in place:
    * points later than the new left edge are copied toward the front in order, then the trailing
    * slots are removed, all while holding the set's lock. For a window of 0..30000 ms and a
    * fraction of 0.25, the new range is 7500..37500, and points at or before 7500 are dropped.
    */
   private void shiftDataSets(double shiftFraction) {
      double xMin;
      double xMax;
      xMin = chart.getXAxis().getMin() + shiftFraction * xLength;
      xMax = xMin + xLength;

      DefaultDataSet set;

            for (int j=0; j<chart.getRenderersCount(); j++) {
               ChartRenderer renderer = chart.getRenderer(j);
                  for (int i=0; i<renderer.getDataSource().getDataSetsCount(); i++) {
                     set = (DefaultDataSet) renderer.getDataSource().getDataSet(i);
                     synchronized (set) {
                        int size = set.getDataCount();
                        int index = 0;
                        for (int irep = 0; irep < size; irep++) {
                           // keep only data with time > xMin, moved to the front
                           if (set.getX(irep) > xMin) {
                              set.set(index,set.getX(irep),set.getY(irep));
                              index++;
                           }
                        }
                        // remove rest of collection
                        set.remove(index,size-1);
                     }
                  }
               }

      chart.getXAxis().setRange(xMin, xMax);
    }


    class DmqDataCallback extends TimedNumberCallback {

         public void dataChanged(String request, TimedNumber data) {
            // Error readings are printed and never plotted.
            if (data instanceof TimedError) {
               System.out.println (data);
               return ;
            }
            else {
               // Each renderer holds exactly one data set, so only data set 0 is compared with the
               // device parsed from the request.
               for (int i=0; i<chart.getRenderersCount(); i++) {
                  ChartRenderer renx = chart.getRenderer(i);
                  DefaultDataSet ds = (DefaultDataSet)renx.getDataSource().getDataSet(0);
                  if (((DiscreteRequest)DiscreteRequest.parse(request)).getDevice().equals(ds.getName().trim())) {
                     long timeWav = data.getTime();
                     // A timestamp past the axis maximum slides the window once before the new
                     // point is added.
                     if (timeWav > chart.getXAxis().getMax()) shiftDataSets(shiftFraction);
                     ds.add(timeWav, ((TimedDouble)data).doubleValue() );
                  }
               }
            }
         }
    }

}
