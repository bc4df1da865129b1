package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.AxisEvent;
import cern.jdve.event.AxisListener;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.apache.commons.math.optimization.fitting.GaussianFitter;
import org.apache.commons.math.optimization.fitting.GaussianFunction;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;

public class LinacWireScan extends JControlsFrame implements DbServer.Constants {

    public static final Color darkGreen = new Color(0, 100, 0);

    JTabbedPane scanTabbedPane;

    ApplicationMessageWindow messageWindow;

    JButton[] stopButton;

    boolean[] stopButtonDoClick;

    NumberFormat nf = new DecimalFormat("#0.###");

    static String linacIntensityDevice = "L:D7TOR";

    public static String[][] daqPositionDevices = Wire.daqPositionDevices;

    static boolean[][] daqPositionsHasBasicStatus = Wire.daqPositionsHasBasicStatus;

    BasicStatusScaling[][] basicStatusPositionScaling;

    JLabel[][] daqPositionText;

    JLabel[] stepsRemainingText;

    JLabel[] linacIntensityText;

    JLabel[] dmqSettingStatus;

    static String[] scanDevice;

    static String[] stepsRemainingDevice;

    double[] averageLinacIntensity;

    double[] averageHMinusIntensity;

    double[] averageIMinusIntensity;

    boolean fakeData = false;

    static int fitLineWidth = 1;

    static Color fitColor = Color.red;

    int fitType = 0;

    int numModules;

    /**
     * This is one reading with its error code. A non-zero error means the reading is shown as
     * "Error". count is the number of updates received, wrapping as in the status callback.
     */
    class DataPoint {
        public int error;

        public double reading;

        public long count;

        DataPoint(int error, double reading, long count) {
            this.error = error;
            this.reading = reading;
            this.count = count;
		}
            
    }

    /**
     * This is a status word with its error code and update count. status is only meaningful when
     * error is 0.
     */
    class IntegerDataPoint {
        public int error;

        public int status;

        public long count;

        IntegerDataPoint(int error, int status, long count) {
            this.error = error;
            this.status = status;
            this.count = count;
		}
            
    }

    Hashtable<String, DataPoint> intensityReadings = new Hashtable<>();

    Hashtable<String, DataPoint> positionReadings = new Hashtable<>();

    Hashtable<String, DataPoint> stepsRemainingReadings = new Hashtable<>();

    Hashtable<String, IntegerDataPoint> positionBasicStatus = new Hashtable<>();

    /**
     * This is stored as an int so it can be passed straight to String.indexOf.
     */
    int basicStatusNameParseSeparator = '.';

    final DaqClient daqClient;

    /**
     * This callback stores the latest basic status per device name in positionBasicStatus, guarded
     * by that table's lock.
     */
    class DMQPositionBasicStatusReadingCallback extends TimedNumberCallback {

        boolean first = true;

        public void dataChanged(String key, TimedNumber tn) {

            if (key == null)
                return;

            int errorCode = 0;
            // On an error, status stays 0 and only the error code is meaningful.
            int reading = 0;

            // Keys must contain the separator. The stored name is the trimmed text before the
            // first separator, so a key "X.Y" is stored under "X". Keys without it are reported
            // and dropped.
            int n = key.indexOf(basicStatusNameParseSeparator);
            if (n < 0) {
                messageWindow.severe("Bad Data Request on position basis status callback", Color.red);
                messageWindow.severe("    " + key, Color.red);
                return;
            }

            String requestName = key.substring(0, n);

            String nm = requestName.trim();

            if (tn instanceof TimedError) {
                TimedError te = (TimedError) tn;
                int error = te.getErrorNumber();
                int fac = te.getFacilityCode();

                // One error with facility 0x48, error 1 is not reported, and only if it is the
                // first error this callback sees. Any error clears first, so later ones are always
                // reported.
                if (!(first && fac == 0x48 && error == 1)) {
                    messageWindow.severe("Error on Reading " + requestName + "  " + fac + " " + error, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(fac, error);

                synchronized (positionBasicStatus) {
                    IntegerDataPoint dp = positionBasicStatus.get(nm);
                    long cnt = 0;
                    if (dp == null) {
                        cnt = 0;
                    } else {
                        cnt = dp.count;
                        // The count restarts at 0 before the increment, so it goes from
                        // Long.MAX_VALUE to 1 instead of overflowing to a negative value.
                        if (cnt == Long.MAX_VALUE) {
                            cnt = 0;
                		}
                	}
                    cnt++;
                    // Each update stores a new object instead of changing the old one.
                    // DisplayUpdater reads the fields after leaving the lock, so it always sees
                    // one complete error/status/count set.
                    positionBasicStatus.remove(nm);
                    positionBasicStatus.put(nm, new IntegerDataPoint(errorCode, reading, cnt));
                }
            } else {
                reading = tn.intValue();
                long cnt = 0;
                synchronized (positionBasicStatus) {
                    IntegerDataPoint dp = positionBasicStatus.get(nm);
                    if (dp == null) {
                        cnt = 0;
                    } else {
                        cnt = dp.count;
                        // This uses the same wrap rule as the error branch.
                        if (cnt == Long.MAX_VALUE) {
                            cnt = 0;
                    		}
                		}
                    cnt++;
                    positionBasicStatus.remove(nm);
                    positionBasicStatus.put(nm, new IntegerDataPoint(errorCode, reading, cnt));
                }
            }
    	}
    }

    /**
     * This is a periodic task that clicks the requested stop buttons and refreshes each module's
     * labels and tab colour from the reading tables. NA means no reading has arrived yet.
     */
    class DisplayUpdater extends TimerTask {
        public void run() {

            // Each flag is cleared before the click, so a request set elsewhere causes exactly one
            // click per set.
            for (int i = 0; i < stopButtonDoClick.length; i++) {
                if (stopButtonDoClick[i]) {
                    stopButtonDoClick[i] = false;
                    stopButton[i].doClick();
            		}
        		}

            for (int i = 0; i < numModules; i++) {

                if (daqClient != null) {
                    if (daqClient.isSettingEnabled()) {
                        dmqSettingStatus[i].setText("    ENABLED     ");
                        dmqSettingStatus[i].setForeground(darkGreen);
                    } else {
                        dmqSettingStatus[i].setText("    DISABLED    ");
                        dmqSettingStatus[i].setForeground(Color.red);
                		}
                	}

                DataPoint sr = null;
                synchronized (stepsRemainingReadings) {
                    sr = stepsRemainingReadings.get(stepsRemainingDevice[i]);
                }
                if (sr == null) {
                    stepsRemainingText[i].setText("NA");
                    stepsRemainingText[i].setForeground(Color.orange);
                } else {
                    if (sr.error != 0) {
                        stepsRemainingText[i].setText("Error");
                        stepsRemainingText[i].setForeground(Color.red);
                    } else {
                        String v = nf.format(sr.reading);
                        // A one-character value such as "5" is padded to "  5". Position readings
                        // below are not padded.
                        if (v.length() <= 1) {
                            v = "  " + v;
                    		}
                        stepsRemainingText[i].setText(v);
                        stepsRemainingText[i].setForeground(darkGreen);
                		}
            		}

                DataPoint ii = null;
                synchronized (intensityReadings) {
                    // All modules show the same single intensity device.
                    ii = intensityReadings.get(linacIntensityDevice);
                }
                if (ii == null) {
                    linacIntensityText[i].setText("NA");
                    linacIntensityText[i].setForeground(Color.orange);
                } else {
                    if (ii.error != 0) {
                        linacIntensityText[i].setText("Error");
                        linacIntensityText[i].setForeground(Color.red);
                    } else {
                        String v = nf.format(ii.reading);
                        if (v.length() <= 1) {
                            v = "  " + v;
                    		}
                        linacIntensityText[i].setText(v);
                        linacIntensityText[i].setForeground(darkGreen);
                		}
            		}

                for (int k = 0; k < daqPositionDevices[i].length; k++) {
                    DataPoint pr = null;
                    synchronized (positionReadings) {
                        pr = positionReadings.get(daqPositionDevices[i][k]);
                    }
                    if (pr == null) {
                        daqPositionText[i][k].setText("NA");
                        daqPositionText[i][k].setForeground(Color.orange);
                    } else {
                        if (pr.error != 0) {
                            daqPositionText[i][k].setText("Error");
                            daqPositionText[i][k].setForeground(Color.red);
                        } else {
                            daqPositionText[i][k].setText(nf.format(pr.reading));
                            daqPositionText[i][k].setForeground(darkGreen);
                    		}
                		}
            		}

                // With fakeData set, the tab colours are left unchanged.
                if (!fakeData) {
                    // code to set the color of the tab pane based on the status
                    boolean b = false;
                    for (int k = 0; k < daqPositionDevices[i].length; k++) {

                        // Only devices with a basic status and a scaling take part. A missing or
                        // failed status reading leaves the colour decision unchanged.
                        if (daqPositionsHasBasicStatus[i][k] && // if the devices has basic status
                            basicStatusPositionScaling[i][k] != null) { // and the scaling for associated basic status is
                            // not null

                            IntegerDataPoint psi = null;
                            synchronized (positionBasicStatus) {
                                psi = positionBasicStatus.get(daqPositionDevices[i][k]);
                            }
                            if (psi != null) {
                                if (psi.error == 0) {
                                    b = !basicStatusPositionScaling[i][k].isOn(psi.status);
                                }
                            }
                    		}
                	}
                    if (b) {
                        scanTabbedPane.setForegroundAt(i, Color.red);
                    } else {
                        // A null foreground returns the tab title to the default colour.
                        scanTabbedPane.setForegroundAt(i, null);
                		}
                }
            }
    	}
    }

    class ScanPlotYAxisListener implements AxisListener {

        // Called when the plot y axis range changes; swaps min and max
        //  if they are reversed

        public void axisChanged(AxisEvent ev) {
            DataRange dr = ev.getAxis().getVisibleRange();
            double min = dr.getMin();
            double max = dr.getMax();
            // A reversed range is swapped so the visible minimum is never above the maximum.
            if (min > max) {
                dr.set(max, min);
        		}
    	}
    }

    /**
     * This holds one scan chart and its latest fit results, plus the raw points around the peak
     * saved in fitScanData.
     */
    class FitPolyGaussianData {
        Chart chart;

        double polynomialConstCoeff = 0.0;

        double polynomialLinearCoeff = 0.0;

        double polynomialQuadCoeff = 0.0;

        double peakPosition = 0.0;

        double peakHeight = 0.0;

        double peakSigma = 0.0;

        boolean goodFit = false;

        FitScanData fitScanData = null;

        private int maxNumPlotPoints = 1000;

        String scanDevice;

        String positionDevice;

        String intensityDevice;

        double averageLinacIntensity = 0.0;

        double averageHMinusIntensity = 0.0;

        double averageIMinusIntensity = 0.0;

        boolean scanComplete = false;

        int clockEvent = 0;

        FitPolyGaussianData(Chart chart, String scanDevice, String positionDevice, String intensityDevice) {
            this.chart = chart;
            this.scanDevice = scanDevice;
            this.positionDevice = positionDevice;
            this.intensityDevice = intensityDevice;
            fitScanData = new FitScanData(positionDevice, intensityDevice);
    	}
            
        double getPolynomialConstCoeff() { return polynomialConstCoeff; }

        double getPolynomialLinearCoeff() { return polynomialLinearCoeff; }

        double getPolynomialQuadCoeff() { return polynomialQuadCoeff; }

        double getPeakPosition() { return peakPosition; }

        double getPeakHeight() { return peakHeight; }

        double getPeakSigma() { return peakSigma; }

        boolean isGoodFit() { return goodFit; }

        boolean isScanComplete() { return scanComplete; }

        void setScanComplete() { scanComplete = true; }

        double getAverageLinacIntensity() { return averageLinacIntensity; }

        void setAverageLinacIntensity(double ali) { averageLinacIntensity = ali; }

        double getAverageHMinusIntensity() { return averageHMinusIntensity; }

        void setAverageHMinusIntensity(double ami) { averageHMinusIntensity = ami; }

        double getAverageIMinusIntensity() { return averageIMinusIntensity; }

        void setAverageIMinusIntensity(double ami) { averageIMinusIntensity = ami; }

        int getClockEvent() { return clockEvent; }

        void setClockEvent(int event) { clockEvent = event; }

        String getScanDevice() { return scanDevice; }

        String getPositionDevice() { return positionDevice; }

        String getIntensityDevice() { return intensityDevice; }

        boolean isScanDeviceThePositionDevice() { return scanDevice.trim().equals(positionDevice.trim()); }

        FitScanData getFitScanData() { return fitScanData; }

        /**
         * All results are reset first, so a fit that returns early leaves goodFit false, zero
         * coefficients and an empty FitScanData.
         */
        void fit() {
            fitScanData = new FitScanData(positionDevice, intensityDevice);
            polynomialConstCoeff = 0.0;
            polynomialLinearCoeff = 0.0;
            polynomialQuadCoeff = 0.0;
            peakPosition = 0.0;
            peakHeight = 0.0;
            peakSigma = 0.0;
            goodFit = false;
            int n = 0;
            DataSet ds = chart.getRenderer(0).getDataSource().getDataSet(0);
            int numDataPoints = ds.getDataCount();
            // fitType 1 selects polynomial plus Gaussian. Any other value selects a plain Gaussian
            // with a constant offset.
            if (fitType == 1) { // polynomial plus Gaussian fit
                Polynomial2GaussianFitter fitter =
                    new Polynomial2GaussianFitter(new LevenbergMarquardtOptimizer());
                // Only points inside the visible x range are fitted, so zooming the axis chooses
                // the fit window.
                DataRange xrange = chart.getXAxis().getVisibleRange();
                double xmin = xrange.getMin();
                double xmax = xrange.getMax();
                for (int i = 0; i < numDataPoints; i++) {
                    double x = ds.getX(i);
                    if (x < xmin) continue;
                    if (x > xmax) continue;
                    // The signal is negated before fitting, so the fitted peak height and offset
                    // come back with the opposite sign and are negated again where the
                    // coefficients are read out below.
                    fitter.addObservedPoint(x, -ds.getY(i));
                    n++;
            		}
                // With fewer than 5 points in range, the chart is redrawn with the "Bad Fit" label
                // and no curve.
                if (n < 5) { // Need at least 5 points
                    System.out.println("Too Few Points to fit " + n);
                    messageWindow.info("Too Few Points to fit " + n, Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                Polynomial2GaussianFunction fitfunction = null;
                try {
                    fitfunction = fitter.fit();
                } catch (Exception e) {
                    System.out.println("Bad Fit--" + e.toString());
                    messageWindow.info("Bad Fit--" + e.toString(), Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                // These coefficients undo the negation applied to the observed points. Peak
                // position and sigma do not depend on the sign, so they are taken as fitted.
                polynomialConstCoeff = -fitfunction.getA();
                polynomialLinearCoeff = -fitfunction.getB();
                polynomialQuadCoeff = fitfunction.getC();
                peakHeight = -fitfunction.getD();
                peakPosition = fitfunction.getE();
                peakSigma = fitfunction.getF();
            } else {
                GaussianFitter fitter =
                    new GaussianFitter(new LevenbergMarquardtOptimizer());
                DataRange xrange = chart.getXAxis().getVisibleRange();
                double xmin = xrange.getMin();
                double xmax = xrange.getMax();
                for (int i = 0; i < numDataPoints; i++) {
                    double x = ds.getX(i);
                    if (x < xmin) continue;
                    if (x > xmax) continue;
                    // As in the polynomial branch, Y is negated here and the sign is restored when
                    // the coefficients are read out.
                    fitter.addObservedPoint(x, -ds.getY(i));
                    n++;
            		}
                if (n < 5) { // Need at least 5 points
                    System.out.println("Too Few Points to fit " + n);
                    messageWindow.info("Too Few Points to fit " + n, Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                GaussianFunction fitfunction = null;
                try {
                    fitfunction = fitter.fit();
                } catch (Exception e) {
                    System.out.println("Bad Fit--" + e.toString());
                    messageWindow.info("Bad Fit--" + e.toString(), Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                polynomialConstCoeff = -fitfunction.getA();
                peakHeight = -fitfunction.getB();
                peakPosition = fitfunction.getC();
                peakSigma = fitfunction.getD();
        		}
            goodFit = true;
            updateChart(); // draw good fit
            // This saves a window of raw points centred on the fitted peak. startIndex is the
            // index just before the first x beyond the peak, which assumes x ascends. If no x
            // exceeds the peak, it stays -1 and is clamped to 0 below. For example, if the peak
            // lies between points 39 and 40 and getMaxPoints() is 20, points 29 through 48 are
            // copied.
            int startIndex = -1;
            for (int i = 0; i < numDataPoints; i++) {
                if (ds.getX(i) > peakPosition) {
                    startIndex = i - 1;
                    break;
            		}
        		}
            int saveNumPoints = fitScanData.getMaxPoints();
            startIndex = startIndex - saveNumPoints / 2;
            if (startIndex < 0) {
                startIndex = 0;
        		}

            // Copying also stops at the end of the data set, so fewer than getMaxPoints() points
            // may be saved near the upper end.
            for (int i = startIndex; i < startIndex + saveNumPoints && i < numDataPoints; i++) {
                fitScanData.position[fitScanData.numberOfPoints] = ds.getX(i);
                fitScanData.intensity[fitScanData.numberOfPoints] = ds.getY(i);
                fitScanData.numberOfPoints++;
        		}
    	}

        void removeFit() {
            chart.removeAllDecorations();
            // Renderer 0 holds the scan data. Renderer 1, when present, is the fit curve added by
            // updateChart, and it is removed so curves do not pile up.
            if (chart.getRenderersCount() > 1) {
                chart.removeRenderer(chart.getRenderer(1));
        		}
            chart.repaintChart();
    	}

        void updateChart() {
            removeFit();
            // A curve needs a good fit and at least 2 data points. Otherwise only the "Bad Fit"
            // label is shown.
            if (!goodFit ||
                chart.getRenderer(0).getDataSource().getDataSet(0).getDataCount() < 2) {
                System.out.println("Bad Fit");
                ChartAnnotation text = new ChartAnnotation("Bad Fit", 1.0, 1.0, false);
                text.getLabelRenderer().setTextAlignment(2);
                chart.addDecoration(text);
                chart.repaintChart();
                return;
        		}
            double pixmin = chart.getXAxis().getMin();
            double pixmax = chart.getXAxis().getMax();
            DataRange yrange = chart.getRenderer(0).getDataSource().getDataSet(0).getXRange();
            double datamin = yrange.getMin();
            double datamax = yrange.getMax();
            // The number of curve points scales with the data's x span relative to the axis span.
            // For example, data spanning 10 on an axis spanning 20 gives 1000 * 10 / 20 = 500
            // points. If every x is equal, this is 0 and nothing is drawn.
            int numPoints = (int) Math.abs(maxNumPlotPoints * (datamax - datamin) / (pixmax - pixmin));
            double space = (datamax - datamin) / numPoints;
            double x = datamin;
            double[] xa = new double[numPoints];
            double[] ya = new double[numPoints];

            for (int i = 0; i < numPoints; i++) {
                xa[i] = x;
                double d = (x - peakPosition) / peakSigma;
                // The drawn curve uses only the constant and Gaussian terms, not the linear or
                // quadratic coefficients.
                ya[i] = polynomialConstCoeff + peakHeight * Math.exp(-0.5 * (d * d));
                x = x + space;
        		}

            DefaultDataSet fitds = new DefaultDataSet("fit", xa, ya);
            ChartRenderer fitrender = new PolylineChartRenderer();
            fitrender.setDataSource(new DefaultDataSource());
            BasicStroke bs = new BasicStroke(fitLineWidth);
            fitrender.setStyle(0, new Style(bs, fitColor, Color.white));
            fitrender.getDataSource().addDataSet(fitds);
            chart.addRenderer(fitrender);
            String fitdata =
                "Peak    " + nf.format(peakPosition) +
                "\nHeight  " + nf.format(peakHeight) +
                "\nSigma   " + nf.format(peakSigma);
            ChartAnnotation text = new ChartAnnotation(fitdata, 1.0, 1.0, false);
            text.getLabelRenderer().setTextAlignment(2);
            chart.addDecoration(text);
    	}
    }
}
