/*
 * Builds charts of BNB beam uptime over a date range, fetching the data in six-hour chunks. main
 * takes the range from two command-line timestamps or the last seven whole days. It then calls
 * makeThePlots, which stores the finished charts in static fields that the two getters return for
 * main to write as PNG files. Within each chunk the E:TOR875 readings become a running sum carried
 * over from earlier chunks. The sum's rise between consecutive G:E00TOT events decides whether
 * that interval counts as up, and every rise also goes into a histogram.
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
 * Charts live in static fields, so makeThePlots has to run before either getter returns a chart.
 */
public class BNBUptime {
    // green and red
    private static Color fy20color = new Color( 142, 250, 0);
    /**
     * Colour used both for the uptime line and for the cumulative POT points.
     */
    private static Color fy21color = new Color( 255, 0, 27);

    private static Date start = new Date();
    private static Date stop = new Date();
    /**
     * Both stay null until makeThePlots reaches their assignments; the getters return whatever is
     * here.
     */
    private static JFreeChart upChart = null;
    private static JFreeChart kvChart = null;

    /**
     * Device read from the Backup source; its readings are summed into the POT series.
     */
    private static String BNBPOT = "E:TOR875";

    public static void main(String[] args) {
	Init.enableKerberosAuthentication();

	// Exactly two arguments are taken as start and stop; any other count falls back to the default
	// week.
	if ( args.length == 2 ) {
	    try {
		// Two digits each of day, month, year, hour, minute and second, twelve digits per
		// argument.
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
		// Years are counted from 1900 and out-of-range fields are normalised, so start, seven days
		// before midnight today, can fall in the previous month.
		stop  =  new Date(cal.get(Calendar.YEAR)-1900 , cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) , 0, 0);
		start = new Date(cal.get(Calendar.YEAR)-1900 , cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) -7 , 0, 0);
		System.out.println("default dates "+ start + " to " + stop );
	    }
	    catch (Exception e) {
		System.out.println("In exception catch for setting week date ");
		e.printStackTrace();
	    }
	}

	try {
	    // Must run first, because the getters below only read the fields it sets.
	    makeThePlots(start, stop);
	    File upFile = new File("BNBUpdata.png");
            // Each PNG is 600 by 400 pixels in the working directory and replaces any earlier file
            // of that name.
            ChartUtilities.writeChartAsPNG (new FileOutputStream(upFile), getUpdataChart(), 600, 400);
	    File histFile = new File("BNBhist.png");
            ChartUtilities.writeChartAsPNG (new FileOutputStream(histFile), getHistogramChart(), 600, 400);
	} catch (Exception e) {
            e.printStackTrace();
        }

	System.out.println("Bye Bye");
	System.exit(0);
    }

    /**
     * Walks from sDate to eDate one chunk at a time, fetching and processing each chunk
     * separately, then builds both charts from series that span all chunks. Failures caught by the
     * outer try are printed, and any chart not yet assigned keeps its earlier value.
     */
    public static void makeThePlots(Date sDate, Date eDate) {
     			
	int i = 0; // loop counter


	try {
	    TimeSeries potSeries = new TimeSeries("BNB POT", Second.class);
	    TimeSeries upSeries = new TimeSeries("BNB Uptime", Second.class);
	    TimeSeries modsSeries = new TimeSeries("Model Uptime", Second.class);
	    SimpleHistogramDataset kvDataset = new SimpleHistogramDataset("e12 per supercycle");

	    double setUpBinMin = 0.0;
	    double setUpBinMax = 3000.0;
	    // width is 3000/100 = 30, giving bins [0, 30), [30, 60) and so on; leaving out the upper
	    // edge keeps neighbouring bins from sharing it.
	    double width   = (setUpBinMax -setUpBinMin)/100.;
	    // Catch-all bins so negative differences and ones at or above 3000 still find a bin.
	    kvDataset.addBin( new SimpleHistogramBin(-10000., setUpBinMin, true, false));
	    kvDataset.addBin( new SimpleHistogramBin( setUpBinMax, 1e12, true, true));
	    // ib = 99 gives the last regular bin, [2970, 3000), which meets the upper catch-all bin at
	    // 3000.
	    for (int ib =0; ib < 100; ib++) {
		double value = setUpBinMin + ib*width;
		kvDataset.addBin(new SimpleHistogramBin( value, setUpBinMin + (ib+1)*width, true, false));
	    }
	    // Keeps each bin's y value as a raw count instead of the count divided by the 30-wide bin
	    // width.
	    kvDataset.setAdjustForBinSize(false);

	    // Running total carried between chunks, so each chunk's sum starts where the previous one
	    // ended and the POT series stays cumulative across the whole range.
	    double cumReads   = 0.0;

	    Date sd = sDate;
	    int totUP = 0;
	    // Count of events in finished chunks; i is added to it to make the uptime denominator.
	    int totBeam = 0;

	    while ( sd.compareTo(eDate) < 0 ) {

		Calendar cal = Calendar.getInstance();
		cal.setTime( sd);
		// Step forward six hours, truncated to the hour
		Date ed = new Date( cal.get(Calendar.YEAR) -1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY)+6 , 0);
		System.out.println("start last "+ sd + " next " + ed);

		// Clips the last chunk to eDate; sd at 13:45 gives ed at 19:00, and hour 22 plus 6 rolls
		// over to 04:00 the next day because Date normalises the hour.
		if (ed.compareTo(eDate) > 0) ed = eDate;

		// Fresh variables for each chunk, so the indices from getIndexNearTime refer only to this
		// chunk's readings.
		MyD44Variable eve_P = new MyD44Variable();
		MyD44Variable vac_P = new MyD44Variable();

		System.out.println("fetching data  in range "+ sd + " to " + ed );
		System.out.println("getting datae00 G:E00TOT from EventC");
		try {
		    eve_P.fetchOnLineData(sd, ed, "G:E00TOT", "EventC");}
		catch (Exception e) {e.printStackTrace();}
		if (eve_P.isEmpty()) {System.out.println("Found no data for " + eve_P.getName() + " between " + start + " - " + stop);}
		System.out.println ("have " +  eve_P.getAllValues(0).length + " $00 events");
		System.out.println("getting data E:TOR875 from MBoon/Backup!!!!");
		// notEmpty drops to 0 if the reading fetch throws or returns nothing; that chunk then
		// skips the sums and the delta loop, but its events are still added to totBeam, so they
		// count against uptime.
		int notEmpty = 1;
		try {
		vac_P.fetchOnLineData(sd, ed, BNBPOT, "Backup", "e,1D,e,40");}
		catch (Exception e) {e.printStackTrace(); notEmpty = 0;}
		System.out.println ("have " +  vac_P.getAllValues(0).length + " BNBPOT entries");
		if (vac_P.isEmpty()) {System.out.println("Found no data for " + vac_P.getName() + " between " + start + " - " + stop); notEmpty = 0;}
		if (notEmpty != 0) {

		// Accumulate a sum of points in the array
		double items[] = new double[vac_P.getAllValues(0).length];
		double copy[] = new double[vac_P.getAllValues(0).length];
		long times[] = new long[vac_P.getAllValues(0).length];
		double vals[] = vac_P.getAllValues(0);
		// The first element includes cumReads, so cumReads 100 with readings 5 and 10 gives 105
		// and 115.
		items[0] = vac_P.getOneValue(0) + cumReads;
		// Reading times in seconds, used here only in progress prints.
		long ts[] = vac_P.getAllTimes(0);

System.out.println("data from arrays ");
		for(i =1; i < vac_P.getAllValues(0).length; i++) {
		    items[i] = items[i-1] + vals[i];
		    if (i%10000 == 0) {
			Date aTime = new Date(ts[i]*1000);
			Date now   = new Date();
			System.out.println("i " + i + " " + items[i] + " " + aTime + " " + now);
		    }
		}

		int j = 1;
		// The chunk's last running total becomes the starting point for the next chunk.
		double tot = items[vac_P.getAllValues(0).length-1];
		cumReads = tot;

		// add the "model" line
		if (eve_P.getAllValues(0).length > 0) {
		modsSeries.addOrUpdate(new Second(new Date(eve_P.getTime(0)*1000L)) , 85.0);
		modsSeries.addOrUpdate(new Second(new Date(eve_P.getTime(eve_P.getAllValues(0).length-1)*1000L)) , 85.0);
		}

		double gate = 20.;
		System.out.println("starting the delta loop");
		// Intervals are formed only between events of the same chunk, so a chunk with n events
		// contributes n-1 intervals.
		for(i = 1; i < eve_P.getAllValues(0).length; i++) {
		    // Event seconds are scaled to milliseconds; j and then ki serve as search hints so
		    // each lookup starts near the previous match.
		    int ki  = vac_P.getIndexNearTime(0, eve_P.getTime(i-1)*1000, j);
		    int ki1 = vac_P.getIndexNearTime(0, eve_P.getTime(i)*1000, ki);
		    j = ki1;
		    if (i%600 ==  0) {
			System.out.println("i " + i + " " + ki + " " + ki1);
			Date insideDate = new Date(ts[ki1]*1000);
			Date E00Date = new Date(eve_P.getTime(i)*1000L);
			System.out.println("totUP " + totUP + " " + E00Date + " " + insideDate);
		    }
		    // The rise of the running sum across the interval; it counts as up only when above the
		    // gate of 20.
		    double dif = items[ki1] - items[ki];
		    if (dif > gate ) totUP = totUP+1;
		    // A failure while adding one event's points is printed, and the loop moves on to the
		    // next event.
		    try {
			potSeries.addOrUpdate(new Second(new Date(eve_P.getTime(i)*1000L)) , items[ki1]/1000.);
			// The denominator is the events from finished chunks plus i from this chunk, so
			// totBeam 100, i 50 and totUP 120 give 80.
			upSeries.addOrUpdate(new Second(new Date(eve_P.getTime(i)*1000L)), 100.*totUP/(totBeam+i));
			kvDataset.addObservation(dif);
		    } catch ( Exception e) {System.out.println("Exception adding data");e.printStackTrace();}
		}

		}

		// Added whether or not the chunk had readings, so the events of empty chunks still enter
		// the denominator.
		totBeam += eve_P.getAllValues(0).length;

		// The next chunk starts where this one ended, so the chunks are contiguous and the loop
		// stops once sd reaches eDate.
		sd = ed;

		System.out.println("end last "+ sd + " next " + ed);
	    }

	    // Divides by every event fetched; with no events totBeam is 0 and the floating-point
	    // division prints NaN.
	    System.out.println("total up %" + 100. * totUP/ totBeam);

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
	    // Series 1 of the first dataset is the model line, added after the uptime series.
	    upPlot.getRenderer (0).setSeriesPaint( 1, Color.red);

	    upYaxis.setUpperBound( 100.0);
	    upYaxis.setLowerBound( 0.0);

	    // One decimal place with no forced integer digit, so 87.34 gives 87.3.
	    DecimalFormat fpformatter = new DecimalFormat("####.0;-####.0");
	    String tline = "BNB Uptime " + fpformatter.format(100.*totUP/totBeam) + "% ";
	    // Stored in the static field read by getUpdataChart rather than written here.
	    upChart = new JFreeChart(tline + sDate, JFreeChart.DEFAULT_TITLE_FONT, upPlot, true);

	    NumberAxis kvXaxis = new NumberAxis("POT (e12) per supercycle");
	    kvXaxis.setLowerBound( setUpBinMin);
	    kvXaxis.setUpperBound( setUpBinMax);
	    NumberAxis kvYaxis = new NumberAxis("Counts/1e13");
	    XYPlot kvPlot = new XYPlot(kvDataset, kvXaxis, kvYaxis, null);

            kvPlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
	    kvChart = new JFreeChart("POT/supercycle " + start, JFreeChart.DEFAULT_TITLE_FONT, kvPlot, true);
	}
	catch (Exception e) {
	    System.out.println("In exception catch for BNB data ");
	    e.printStackTrace();
	    System.out.println("In exception catch for BNB data ");
	}
    }


    /**
     * Returns the chart from the last makeThePlots call that reached its assignment, or null if
     * none did.
     */
    public static JFreeChart getUpdataChart() { return upChart;}

    /**
     * Returns the histogram chart under the same rule as getUpdataChart.
     */
    public static JFreeChart getHistogramChart() { return kvChart;}
}
