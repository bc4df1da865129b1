package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ICloud1D;
import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class AEMPlots {

    /**
     * The AIDA factory, tree and tuples are static and must be set before either Acc2Rec chart
     * method runs.
     */
    private static IAnalysisFactory af = null;
    private static ITree acc2recTree = null;
    private static ITuple acc2recTuple = null;
    private static ITuple stackAveTuple = null;
    private static int gSUCCESS = 0;
    /**
     * iRow is static and shared by all instances, while the arrays it bounds belong to each
     * instance.
     */
    private static int iRow = 0;
    private Date storeStart[];
    private double[] recMICoalEff, recMIEff, recUnstEff, recEff, d0ploss;
    private int[] goodData;

    /**
     * Returns 0 on success, or -1 if either date fails to parse as MM/dd/yyyy or any PNG write
     * fails.
     */
    public int createD0PLossvsRecMICoalEffChart(String fileName[], String dStart, String dStop) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("D0 Proton Loss Rate");


        for (int j = 0; j < iRow; j++) {
            // The window is [fyStart, fyStop) and only rows flagged 1 in goodData count.
            // storeStart, goodData and the value arrays must each hold at least iRow entries.
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1) {
                try {
                    seriesMIEff.add(recMICoalEff[j], d0ploss[j]);                    
                } catch (Exception e) {
                }
            }
        }
        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        ValueAxis xAxis = new NumberAxis("MI Coalescing Efficiency (%) ");
        NumberAxis valueAxis = new NumberAxis("D0 Proton Loss (Hz)");
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        JFreeChart chart = new JFreeChart("D0 Proton Losses",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            // The same 600x400 chart is written to every name in turn. The first failure returns
            // -1 and skips the names after it.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    public int createRecyclerTransferEfficiencyChart(String fileName[], String dStart, String dStop) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesPbarMI = new TimeSeries("Rec to MI Transfer Efficiency", Second.class);
        TimeSeries seriesPbarLowBeta = new TimeSeries("Rec to Low \u00ac\u00df Transfer Efficiency", Second.class);


        for (int j = 0; j < iRow; j++) {
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1) {
                try 
                {
                    // TimeSeries rejects a second value for the same second by throwing. The
                    // exception is swallowed, so a duplicate store start keeps only its first
                    // point.
                    seriesPbarMI.add(new Second(storeStart[j]), recMIEff[j]);                    
                } 
                catch (Exception e) {}
                // A separate try lets a rejected point in one series leave the other series' point
                // in place.
                try 
                {
                    seriesPbarLowBeta.add(new Second(storeStart[j]), recEff[j]);                    
                } 
                catch (Exception e) {}
             }
        }
        TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesPbarMI);
        dataEmit.addSeries(seriesPbarLowBeta);
        ValueAxis xAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        // The value axis is fixed at 40 to 120 percent, so points outside that range are not
        // visible.
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    public int createRecUnstashingEfficiencyChart(String fileName[], String dStart, String dStop) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesPbarMI = new TimeSeries("Recycler Unstashing Efficiency", Second.class);



        for (int j = 0; j < iRow; j++) {
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1) {
                try {
                    seriesPbarMI.add(new Second(storeStart[j]), recUnstEff[j]);

                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesPbarMI);
        ValueAxis xAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));


        JFreeChart chart = new JFreeChart("Unstashing Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    public int createAcc2RecEfficiencyChart(String fileName[], String title,
            int xcol, int ycol, String dStart, String dStop, boolean parcel) {


        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat accFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Random rannum = new Random();

        Date fyStart, fyStop, weekStart;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
            Calendar cStop = Calendar.getInstance();
            cStop.setTime(fyStop);
            // The deprecated Date constructor normalises out-of-range fields, so day-of-month
            // minus 7 rolls back across month and year boundaries. For example, a stop date of
            // 03/03 gives Feb 24 at midnight.
            weekStart = new Date(cStop.get(Calendar.YEAR) - 1900, cStop.get(Calendar.MONTH),
                    cStop.get(Calendar.DAY_OF_MONTH) - 7, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }


        XYZSeries seriesA2REff = new XYZSeries("Acc2Rec Data");
        XYZSeries seriesA2REffave = new XYZSeries("Acc2Rec Mean");
        XYZSeries seriesA2REffWeekave = new XYZSeries("Acc2Rec Last Week");
        IHistogramFactory hf = af.createHistogramFactory(acc2recTree);
        af.createPlotterFactory();
        // 1500 is the AIDA cloud's entry limit before it converts itself to a histogram.
        ICloud1D cl1D = hf.createCloud1D("cl1D", title, 1500, "");
        ICloud1D cl1Dw = hf.createCloud1D("cl1Dw", title, 1500, "");


        String[] colNames = acc2recTuple.columnNames();
        int currentRow = 0;
        acc2recTuple.start();
        while (acc2recTuple.next()) {
            currentRow = currentRow + 1;
            // A row whose date string fails to parse keeps this value, the current time, and is
            // filtered by that time.
            Date tDate = new Date();
            try {
                tDate = accFormat.parse(acc2recTuple.getString(3));
            } catch (Exception dx) {
            }
            // Both bounds are exclusive here, unlike the other charts, which include fyStart.
            if (tDate.compareTo(fyStop) < 0 && tDate.compareTo(fyStart) > 0) {
                String transNum = acc2recTuple.getString(2);
                double eff = 0.0;
                double xval = 0.0;
                // In parcel mode only the individual rows are plotted and "Average" rows are
                // skipped. Otherwise only "Average" rows are used, with eff taken as the
                // percentage ratio of columns 37 and 24.
                if (parcel) {
                    if (!transNum.contentEquals("Average")) {
                        eff = acc2recTuple.getDouble(ycol);
                        if (xcol == 0) {
                            xval = acc2recTuple.getInt(xcol);
                        } else if (xcol == 2) {
                            // A non-numeric string in this column throws NumberFormatException out
                            // of the method.
                            Double tdata = new Double(acc2recTuple.getString(xcol));
                            xval = tdata.doubleValue();
                        } else {
                            xval = acc2recTuple.getDouble(xcol);
                        }
                    }
                } else {
                    if (transNum.contentEquals("Average")) {
                        // A zero in column 24 with a zero in column 37 gives NaN, which the filter
                        // below drops.
                        eff = (100.0 * acc2recTuple.getDouble(37)) / acc2recTuple.getDouble(24);
                        if (xcol == 0) {
                            xval = acc2recTuple.getInt(xcol);
                        } else if (xcol == 2) {
                            // This looks ahead to count the rows between this "Average" row and
                            // the next one. For two rows in between, moreRows ends at 3 and xval
                            // at 2. The moreRows < totalRows bound stops the scan when no later
                            // "Average" row exists.
                            int moreRows = 0, totalRows = 0;
                            totalRows = acc2recTuple.rows();
                            acc2recTuple.next();

                            String transNum2 = acc2recTuple.getString(2);
                            while (!transNum2.contentEquals("Average") && moreRows < totalRows) 
                            {
                                moreRows = moreRows + 1;
                                transNum2 = acc2recTuple.getString(2);
                                acc2recTuple.next();                                
                            }                         
                            // The look-ahead moved the shared tuple cursor, and the outer while
                            // loop advances from the cursor, so it is repositioned here.
                            acc2recTuple.setRow(currentRow);
                            xval = (double) (moreRows - 1);
                            // The jitter spreads integer x values by an amount in (-0.125, 0.125]
                            // so coincident points stay visible.
                            xval += 0.25 * (0.5 - rannum.nextDouble());
                        } else {
                            xval = acc2recTuple.getDouble(xcol);
                        }
                    }
                }
                // Points are kept only when both values are numbers, eff exceeds 0.1 and xval is
                // below 1000. These same points feed the raw series and both clouds.
                if (!Double.isNaN(eff) && !Double.isNaN(xval) && eff > 0.1 && xval < 1000
                        ) {
                    cl1D.fill(xval, eff);
                    // The weekly cloud only receives rows dated after weekStart, the midnight
                    // seven days before fyStop.
                    if (tDate.compareTo(weekStart) > 0) {
                        cl1Dw.fill(xval, eff);
                    }
                    seriesA2REff.add(xval, eff, 0.0);
                }
            }
        }
        try {
            cl1D.convert(50, cl1D.lowerEdge(), cl1D.upperEdge());
        } catch (Exception clex) {
        }
        try {
            // The weekly cloud is binned on the full cloud's edges so both average series share
            // the same 50 bins. Exceptions from convert are swallowed, leaving that cloud
            // unconverted.
            cl1Dw.convert(50, cl1D.lowerEdge(), cl1D.upperEdge());
        } catch (Exception clwex) {
        }
        IHistogram1D h1d = cl1D.histogram();
        for (int i = 0; i < 50; i++) {
            // binError squared is the sum of squared weights in the bin, so the root is sqrt(sum
            // (w - mean)^2). Dividing by sqrt(n) gives the RMS spread. For weights 90 and 100:
            // n=2, mean=95, sum w^2=18100, and 18100 - 2*95*190 + 2*9025 = 50, so sqrt(50)/sqrt(2)
            // = 5. Empty bins give 0/0 = NaN and are skipped by the entries check.
            double binMean = h1d.binHeight(i) / h1d.binEntries(i);
            double binRMS = Math.sqrt(h1d.binError(i) * h1d.binError(i) - 2.0 * binMean * h1d.binHeight(i) +
                    h1d.binEntries(i) * binMean * binMean);
            binRMS = binRMS / Math.sqrt(h1d.binEntries(i));
            if (h1d.binEntries(i) > 0) {
                // The x position is the mean x of the entries in the bin, not the bin centre.
                seriesA2REffave.add(h1d.binMean(i), binMean, binRMS);
            }
        }
        IHistogram1D h1dw = cl1Dw.histogram();
        for (int i = 0; i < 50; i++) {
            double binMean = h1dw.binHeight(i) / h1dw.binEntries(i);
            double binRMS = Math.sqrt(h1dw.binError(i) * h1dw.binError(i) - 2.0 * binMean * h1dw.binHeight(i) +
                    h1dw.binEntries(i) * binMean * binMean);
            binRMS = binRMS / Math.sqrt(h1dw.binEntries(i));
            if (h1dw.binEntries(i) > 0) {
                seriesA2REffWeekave.add(h1dw.binMean(i), binMean, binRMS);
            }
        }

        XYZSeriesCollection dataEmit = new XYZSeriesCollection(seriesA2REff);
        XYZSeriesCollection dataAverage = new XYZSeriesCollection(seriesA2REffave);
        dataAverage.addSeries(seriesA2REffWeekave);
        // xcol and ycol index the tuple's column names, so they must be valid column indices.
        NumberAxis xAxis = new NumberAxis(colNames[xcol]);
        NumberAxis valueAxis = new NumberAxis(colNames[ycol]);
        if (ycol == 19) {
            valueAxis.setLowerBound(0);
            valueAxis.setUpperBound(120);
        }
        if (ycol == 6) {
            valueAxis.setLowerBound(0);
            valueAxis.setUpperBound(20);
        }
        if (xcol == 0) {
            xAxis.setAutoRangeIncludesZero(false);
        }
        // Dataset 0 holds the binned averages drawn with error bars: the mean in blue and the last
        // week in green. Dataset 1 holds the raw points drawn in red without error bars.
        XYPlot lumPotPlot = new XYPlot(dataAverage, xAxis, valueAxis, null);

        //XYZ renderer version
        XYZLineShapeErrorRenderer errorRenderer = new XYZLineShapeErrorRenderer(false, true, true);
        XYZLineShapeErrorRenderer noerrorRenderer = new XYZLineShapeErrorRenderer(false, true, false);
        errorRenderer.setSeriesPaint(0, Color.blue);
        errorRenderer.setSeriesPaint(1, Color.green);
        noerrorRenderer.setSeriesPaint(0, Color.red);
        lumPotPlot.setRenderer(0, errorRenderer);
        lumPotPlot.setDataset(1, dataEmit);
        lumPotPlot.setRenderer(1, noerrorRenderer);
        lumPotPlot.setSeriesRenderingOrder(SeriesRenderingOrder.REVERSE);


        JFreeChart chart = new JFreeChart(title,
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    public int createAcc2RecPbarsTransferredChart(String fileName[], String title,
            String dStart, String dStop) {


        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat accFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SimpleDateFormat saveFormat = new SimpleDateFormat("dd-MMM-yy");

        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesA2REff = new TimeSeries("Pbars Transferred Out Per Week", Second.class);
        TimeSeries seriesPbars = new TimeSeries("Pbars Stacked Per Week", Second.class);
        acc2recTuple.start();
        int totalRows = acc2recTuple.rows();
        double[] pbarsOut = new double[totalRows];
        Date[] timePbarsOut = new Date[totalRows];
        int currentRow = 0;
        while (acc2recTuple.next()) {
            currentRow = currentRow + 1;
            Date tDate = new Date();
            try {
                tDate = accFormat.parse(acc2recTuple.getString(3));
            } catch (Exception dx) {
            }
            // The arrays are indexed by row order, and sized from rows() before iteration starts.
            timePbarsOut[currentRow - 1] = tDate;
            String transNum = acc2recTuple.getString(2);
            if (transNum.contentEquals("Average")) {
                // Only "Average" rows carry a transferred count. Every other row is stored as 0.0
                // so the weekly sums ignore it.
                pbarsOut[currentRow - 1] = acc2recTuple.getDouble(24);
            } else {
                pbarsOut[currentRow - 1] = 0.0;
            }
        }
        stackAveTuple.start();
        int totalInRows = stackAveTuple.rows();
        double[] pbarsIn = new double[totalInRows];
        Date[] timePbarsIn = new Date[totalInRows];
        currentRow = 0;
        while (stackAveTuple.next()) {
            currentRow = currentRow + 1;
            Date tDate = new Date();
            try {
                // Dates in the stacking tuple use the dd-MMM-yy pattern, unlike the transfer
                // tuple.
                tDate = saveFormat.parse(stackAveTuple.getString(0));
            } catch (Exception dx) {
            }
            timePbarsIn[currentRow - 1] = tDate;
            pbarsIn[currentRow - 1] = stackAveTuple.getDouble(4);
        }

        //step one day at a time, summing the week that ends at each day
        Calendar lastStart = Calendar.getInstance();
        Date tStart = fyStart;
        while (fyStop.compareTo(tStart) > 0) {
            lastStart.setTime(tStart);
            // tStop is the day seven days before tStart, so each point sums the week ending at
            // tStart. For tStart Mar 10 the window runs from Mar 3 to Mar 10.
            Date tStop = new Date(lastStart.get(Calendar.YEAR) - 1900, lastStart.get(Calendar.MONTH),
                    lastStart.get(Calendar.DAY_OF_MONTH) - 7, 0, 0);
            double sumPbarsWeek = 0.0;
            for (int i = 0; i < totalRows; i++) {
                // The transferred-out window excludes both ends, while the stacked-in window below
                // includes tStop. Rows that are not "Average" rows were stored as 0.0 and add
                // nothing.
                if (timePbarsOut[i].compareTo(tStop) > 0 && timePbarsOut[i].compareTo(tStart) < 0) {
                    if (!Double.isNaN(pbarsOut[i])) {
                        sumPbarsWeek = sumPbarsWeek + pbarsOut[i];
                    }
                }
            }
            if (!Double.isNaN(sumPbarsWeek)) {
                seriesA2REff.add(new Second(tStart), sumPbarsWeek);
            }
            sumPbarsWeek = 0.0;
            for (int i = 0; i < totalInRows; i++) {
                if (timePbarsIn[i].compareTo(tStop) >= 0 && timePbarsIn[i].compareTo(tStart) < 0) {
                    if (!Double.isNaN(pbarsIn[i])) {
                        sumPbarsWeek = sumPbarsWeek + pbarsIn[i];
                    }
                }
            }
            if (!Double.isNaN(sumPbarsWeek)) {
                seriesPbars.add(new Second(tStart), sumPbarsWeek);
            }
            // This advances one day through Date's field normalisation. The loop ends once tStart
            // reaches fyStop.
            tStart = new Date(lastStart.get(Calendar.YEAR) - 1900, lastStart.get(Calendar.MONTH),
                    lastStart.get(Calendar.DAY_OF_MONTH) + 1, 0, 0);
        }

        TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesA2REff);
        dataEmit.addSeries(seriesPbars);
        ValueAxis xAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Pbars In/Out (e10)");
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));


        JFreeChart chart = new JFreeChart(title,
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    // Insertion sort of the first n entries of arr into descending order (NaN counted as 0),
    // moving the entries of brr along with them.
    private void piksr2(int n, double arr[], int brr[]) {
        for (int j = 0; j < n; j++) {
            double a = arr[j];
            if (Double.isNaN(a)) {
                a = 0.0D;
            }
            int b = brr[j];
            int i;
            // The strict < leaves equal values in their original order, so the sort is stable.
            // Replaced NaNs are stored back as 0.
            for (i = j - 1; i > -1 && arr[i] < a; i--) {
                arr[i + 1] = arr[i];
                brr[i + 1] = brr[i];
            }
            arr[i + 1] = a;
            brr[i + 1] = b;
        }
    }

    /**
     * Copies htmlHeader.txt, resolved against the working directory, into fwriter one line at a
     * time. Returns gSUCCESS or -1.
     */
    private static int writeHTMLHeader(FileWriter fwriter) {

        try {
            File inFile = new File("htmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                // A chunk is written at each \n, \r or \0, and each chunk begins with the space
                // that inString is reset to. Characters after the last such terminator are not
                // written.
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }

    /**
     * Same as writeHTMLHeader, but reads tevhtmlHeader.txt.
     */
    private static int writetevHTMLHeader(FileWriter fwriter) {

        try {
            File inFile = new File("tevhtmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }

    /**
     * Same as writeHTMLHeader, but reads pbarhtmlHeader.txt.
     */
    private static int writepbarHTMLHeader(FileWriter fwriter) {
        try {
            File inFile = new File("pbarhtmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }

    /**
     * Same as writeHTMLHeader, but reads recyclerhtmlHeader.txt.
     */
    private static int writerecHTMLHeader(FileWriter fwriter) {
        try {
            File inFile = new File("recyclerhtmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }
}
