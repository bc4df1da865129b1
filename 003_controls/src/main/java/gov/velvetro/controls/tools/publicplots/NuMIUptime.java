/*
 * Builds two charts of NuMI beam uptime over a date range and writes them as PNG files. main takes
 * the range from two command-line timestamps, or else uses the last seven whole days. It then
 * reads event times for G:E00TOT and readings for E:TR101D through MyD44Variable, and turns the
 * readings into a running sum. The sum's rise between each pair of consecutive events decides
 * whether that interval counts as up. The rises fill a histogram, while the running uptime
 * percentage and the cumulative total go onto a dual-axis time chart, and both charts are saved
 * before the process exits.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.kerberos.protocol.Init;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Holds only static state, all of it filled in by main.
 */
public class NuMIUptime {
    // green and red
    private static Color fy20color = new Color( 142, 250, 0);
    /**
     * Colour used both for the uptime line and for the cumulative POT points in the chart built
     * below.
     */
    private static Color fy21color = new Color( 255, 0, 27);

    /**
     * Both start at the moment the class loads, and a bound keeps that value if parsing or date
     * building fails before it is assigned.
     */
    private static Date start = new Date();
    private static Date stop = new Date();

    /**
     * Device read from the Backup source; its readings are summed into the POT series.
     */
    private static String NuMIPOT = "E:TR101D";

    public static void main(String[] args) {
	Init.enableKerberosAuthentication();

	// Exactly two arguments are taken as start and stop; any other count falls back to the default
	// week.
	if ( args.length == 2 ) {
	    try {
		// Pattern is two digits each of day, month, year, hour, minute and second with no
		// separators, so each argument has twelve digits.
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyHHmmss");
		start = formatter.parse(args[0]);
		stop =  formatter.parse(args[1]);
		System.out.println("defined dates "+ start + " to " + stop );
	    }
	    catch (Exception e) {
		System.out.println("In exception catch for setting user defined date ");
		e.printStackTrace();
	    }
	}
	else {
	    try {
		Calendar cal = Calendar.getInstance();
		// The deprecated Date constructor takes years since 1900 and normalises out-of-range
		// fields, so stop is midnight today; for start, day 3 minus seven rolls back to day 24 of
		// a preceding 28-day month.
		stop  =  new Date(cal.get(Calendar.YEAR)-1900 , cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) , 0, 0);
		start = new Date(cal.get(Calendar.YEAR)-1900 , cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) -7 , 0, 0);
		System.out.println("default dates "+ start + " to " + stop );
	    }
	    catch (Exception e) {
		System.out.println("In exception catch for setting week date ");
		e.printStackTrace();
	    }
	}

	// Add in the E:TR101's supercycle TimeSeries and histogram
	int i = 0; // just used to print out were we are in the printed charts
	// i is declared outside the try so the catch can print it; it is reused as the index of the
	// bin loop, the summing loop and the delta loop.
	try {
	    TimeSeries potSeries = new TimeSeries("NuMI POT", Second.class);
	    TimeSeries upSeries = new TimeSeries("NuMI Uptime", Second.class);
	    TimeSeries modsSeries = new TimeSeries("Model Uptime", Second.class);
	    SimpleHistogramDataset kvDataset = new SimpleHistogramDataset("e12 per supercycle");

	    double setUpBinMin = 0.0;
	    double setUpBinMax = 3000.0;
	    // Thirty-wide bins from 0 to 3000, each excluding its upper edge so neighbours don't share an
	    // edge.
	    double width   = (setUpBinMax -setUpBinMin)/100.;
	    // Catch-all bins for negative differences and ones at or above 3000.
	    kvDataset.addBin( new SimpleHistogramBin(-1000., setUpBinMin, true, false));
	    kvDataset.addBin( new SimpleHistogramBin( setUpBinMax, 1e12, true, true));
	    // i = 0 gives [0, 30) and i = 99 gives [2970, 3000), which meets the upper catch-all bin
	    // at 3000.
	    for (i =0; i < 100; i++) {
		double value = setUpBinMin + i*width;
		kvDataset.addBin(new SimpleHistogramBin( value, setUpBinMin + (i+1)*width, true, false));
	    }
	    // Keeps each bin's y value as a raw count instead of the count divided by the 30-wide bin
	    // width.
	    kvDataset.setAdjustForBinSize(false);
	    // eve_P supplies the event times that mark interval edges; vac_P supplies the readings
	    // whose running sum is compared at those edges.
	    MyD44Variable eve_P = new MyD44Variable();
	    MyD44Variable vac_P = new MyD44Variable();
	    System.out.println("fetching data  in range "+ start + " to " + stop );
	    System.out.println("getting datae00 G:E00TOT from EventC");
	    // A failed fetch is printed and the run continues with whatever the variable holds; the
	    // isEmpty check that follows only reports it.
	    try {eve_P.fetchOnLineData(start, stop, "G:E00TOT", "EventC");}
	    catch (Exception e) {e.printStackTrace();}
	    if (eve_P.isEmpty()) {System.out.println("Found no data for " + eve_P.getName() + " between " + start + " - " + stop);}
	    System.out.println ("have " +  eve_P.getAllValues(0).length + " $00 events");
	    System.out.println("getting data E:TR101D from Clock / Backup!");
	    try {vac_P.fetchOnLineData(start, stop, NuMIPOT, "Backup", "e,AE,e,1000");}
	    catch (Exception e) {e.printStackTrace();}
	    System.out.println ("have " +  vac_P.getAllValues(0).length + " NuMIPOT entries");
	    if (vac_P.isEmpty()) {System.out.println("Found no data for " + vac_P.getName() + " between " + start + " - " + stop);}

	    // Accumulate a sum of points in the array
	    double items[] = new double[vac_P.getAllValues(0).length];
	    // ts keeps each reading's time in seconds, multiplied by 1000 when it becomes a Date; it
	    // is read only for progress prints.
	    long ts[]  = new long[vac_P.getAllValues(0).length];
	    if (vac_P.getAllValues(0).length > 0) {
		// items[k] is the total of readings 0..k, so readings 5, 10, 0 give 5, 15, 15; the length
		// check keeps items[0] from being written on an empty array.
		items[0] = vac_P.getOneValue(0);
		ts[0] = vac_P.getTime(0);
		for(i = 1; i < vac_P.getAllValues(0).length; i++) {
		    items[i] = items[i-1] + vac_P.getOneValue(i);
		    ts[i] = vac_P.getTime(i);
		    if (i%10000 == 0) {
			Date aTime = new Date(ts[i]*1000);
			System.out.println("i " + i + " " + items[i] + " " + aTime);
		    }
		}
	    }

	    // add the "model" line
	    modsSeries.addOrUpdate(new Second(new Date(eve_P.getTime(0)*1000L)) , 81.0);
	    modsSeries.addOrUpdate(new Second(new Date(eve_P.getTime(eve_P.getAllValues(0).length-1)*1000L)) , 81.0);

	    // j carries the previous interval's end index forward as the search hint for
	    // getIndexNearTime, so each lookup starts near where the last one ended.
	    int j = 1;
	    int totUP = 0;
	    // An interval counts as up only if the running sum rose by more than 20 across it.
	    double gate = 20.;
	    System.out.println("starting the delta loop");
	    if (vac_P.getAllValues(0).length > 0) {
		// The loop starts at 1 so each pass covers the interval from event i-1 to event i; n
		// events give n-1 intervals.
		for(i = 1; i < eve_P.getAllValues(0).length; i++) {
		    // Event times are in seconds and are scaled to milliseconds for the lookup; the second
		    // lookup uses ki as its hint.
		    int ki  = vac_P.getIndexNearTime(0, (long)eve_P.getTime(i-1)*1000, j);
		    int ki1 = vac_P.getIndexNearTime(0, (long)eve_P.getTime(i)*1000, ki);
		    j = ki1;
		    if (i%600 ==  0) {
			System.out.println("i " + i + " " + ki + " " + ki1);
			Date insideDate = new Date(ts[ki1]*1000);
			Date E00Date = new Date(eve_P.getTime(i)*1000L);
			System.out.println("totUP " + totUP + " " + E00Date + " " + insideDate);
		    }
		    // The difference of running sums is the total of the readings after ki up to ki1; with
		    // items 5, 15, 15, ki = 0 and ki1 = 2 it is 10, not above the gate.
		    double dif = items[ki1] - items[ki];
		    if (dif > gate ) totUP = totUP+1;
		    potSeries.addOrUpdate(new Second(new Date(eve_P.getTime(i)*1000L)) , items[ki1]/1000.);
		    // Running uptime as a share of intervals so far, e.g. totUP 3 after i = 4 gives 75.
		    upSeries.addOrUpdate(new Second(new Date(eve_P.getTime(i)*1000L)), 100.*totUP/(1.0*i));
		    kvDataset.addObservation(dif);

		}
	    }
	    // This total divides by the event count rather than the interval count used in the series,
	    // so 5 events with 4 up intervals print 80 while the last series point is 100.
	    System.out.println("total up %" + 100. * totUP/ eve_P.getAllValues(0).length);

	    // POT gets its own collection so it can sit on the second range axis, while uptime and the
	    // model line share the first.
	    TimeSeriesCollection tsDataset = new TimeSeriesCollection(potSeries);
	    TimeSeriesCollection upDataset = new TimeSeriesCollection(upSeries);
	    upDataset.addSeries(modsSeries);

	    DateAxis dateXaxis = new DateAxis("Date");
	    NumberAxis potYaxis = new NumberAxis("Num Protons (e15)");
	    NumberAxis upYaxis = new NumberAxis("Integrated % Uptime");
	    // plot the uptime data first so it drives the date axis and primary range axis
	    XYPlot upPlot = new XYPlot(upDataset, dateXaxis, upYaxis,null);
            upPlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
	    XYItemRenderer potRenderer = new StandardXYItemRenderer (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	    // Dataset 1 is bound to range axis 1 and drawn as shapes, so POT has its own scale on the
	    // shared date axis.
	    upPlot.setDataset(1, tsDataset);
	    upPlot.setRangeAxis(1, potYaxis);
	    upPlot.setRenderer(1, potRenderer);
	    upPlot.mapDatasetToRangeAxis(1, 1);
	    upPlot.getRenderer (0).setSeriesPaint( 0, fy21color);
	    potRenderer.setSeriesPaint( 0, fy21color);
	    // Series 1 of the first dataset is the model line, added to upDataset after the uptime
	    // series.
	    upPlot.getRenderer (0).setSeriesPaint( 1, Color.red);
	    upYaxis.setUpperBound( 100.0);
	    upYaxis.setLowerBound( 0.0);
	    // One decimal place with no forced integer digit, so 87.34 gives 87.3 and 0.5 gives .5.
	    DecimalFormat fpformatter = new DecimalFormat("####.0;-####.0");
	    String tline = "NuMI Uptime " + fpformatter.format(100.*totUP/eve_P.getAllValues(0).length) + "% ";
	    JFreeChart upChart = new JFreeChart(tline + new Date(eve_P.getTime(0)*1000L), JFreeChart.DEFAULT_TITLE_FONT, upPlot, true);
	    // Written to the working directory at 600 by 400 pixels, replacing any earlier file of
	    // that name.
	    File upFile = new File("NuMIUpdata.png");
            ChartUtilities.writeChartAsPNG (new FileOutputStream(upFile), upChart, 600, 400);

	    // The axis is limited to 0–3000, so the two catch-all bins fall outside the drawn range.
	    NumberAxis kvXaxis = new NumberAxis("POT (e12) per supercycle");
	    kvXaxis.setLowerBound( setUpBinMin);
	    kvXaxis.setUpperBound( setUpBinMax);
	    NumberAxis kvYaxis = new NumberAxis("Counts/1e13");
	    XYPlot kvPlot = new XYPlot(kvDataset, kvXaxis, kvYaxis, null);

            kvPlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
	    JFreeChart kvChart = new JFreeChart("POT/supercycle " + new Date(eve_P.getTime(0)*1000L), JFreeChart.DEFAULT_TITLE_FONT, kvPlot, true);
	    File kvFile = new File("NuMIhist.png");
            ChartUtilities.writeChartAsPNG (new FileOutputStream(kvFile), kvChart, 600, 400);
	} catch (Exception e) {
	    System.out.println("In exception catch for Station " + i);
	    e.printStackTrace();
	    System.out.println("In exception catch for Station " + i);
        }

	System.out.println("Bye Bye");
	// Exits explicitly, whether the charts were written or a failure was printed.
	System.exit(0);
    }
}
