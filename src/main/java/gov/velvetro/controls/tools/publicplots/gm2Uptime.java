/*
 * Builds an uptime report for a time window. It fetches an event series and a reading series,
 * turns the readings into a running total, and takes the total's increase over each gap between
 * consecutive events. Gaps whose increase passes a threshold count as up. The running up
 * percentage, a flat reference line and the scaled total go on one dual-axis chart, and the
 * increases go into a histogram. Both charts are written as 600x400 PNG files in the working
 * directory.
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

public class gm2Uptime
{
	private static Color fy20color=new Color( 142,250,0 );
	private static Color fy21color=new Color( 255,0,  27 );
	private static Date start = new Date();
	private static Date stop = new Date();
	private static String gm2POT = "D:G2POT";

	public static void main( String[] i_argv)
	{
		Init.enableKerberosAuthentication();
		// Both arguments use ddMMyyHHmmss: six two-digit fields, day first and seconds last. If
		// parsing fails, any date not yet assigned keeps its class-load value.
		if( i_argv.length == 2){//user should gave me start and stop date
			try{
				SimpleDateFormat dtstr = new SimpleDateFormat( "ddMMyyHHmmss" );
				start = dtstr.parse( i_argv[0] );
				stop = dtstr.parse( i_argv[1] );
				System.out.println( "defined dates "+start+" to "+stop );
			}catch(Exception e){
				System.out.println( "In exception catch for setting user defined date " );
				e.printStackTrace();
			}
		}else{//set the start and stop date to be a week apart, ending yesterday
			try{
				Calendar date = Calendar.getInstance();
				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month, so stop is local midnight at the start of today.
				stop = new Date(date.get( Calendar.YEAR )-1900,date.get( Calendar.MONTH ),date.get( Calendar.DATE ), 0,0);
				// Date rolls a day of zero or below back into the previous month, so start is
				// seven days before stop even early in a month.
				start = new Date(date.get( Calendar.YEAR )-1900,date.get( Calendar.MONTH ),date.get( Calendar.DATE )-7, 0,0);
				System.out.println( "default dates "+start+" to "+stop );
			}catch(Exception e){
				System.out.println( "In exception catch for setting week date " );
				e.printStackTrace();
			}
		}
		int i = 0;
		try{
		final TimeSeries pot = new TimeSeries( "G-2 POT", Second.class );
		final TimeSeries down = new TimeSeries( "G-2 Uptime", Second.class );
		final TimeSeries mod = new TimeSeries( "Model Uptime", Second.class );

		// The histogram has an underflow bin [-1000, 0), an overflow bin [1000, 1e12] and 100 bins
		// of width 10 covering [0, 1000). An increase outside every bin has no bin to count it.
		SimpleHistogramDataset ds = new SimpleHistogramDataset("e12 per supercycle");
		double min = 0;
		double max = 1000;
		double binWidth = (max-min)/100.0;//100 bins
		SimpleHistogramBin b = new SimpleHistogramBin(-1000, min, true, false);
		ds.addBin(b);
		b = new SimpleHistogramBin(max, max*1000000000.0, true, true);
		ds.addBin(b);
		for( i=0; i<100; i++){
			double minB = min+i*binWidth;
			// Each bin leaves out its upper edge so neighbouring bins don't overlap, which addBin
			// rejects. Bin 0 is [0, 10).
			b = new SimpleHistogramBin(minB, min+(i+1)*binWidth, true, false);
			ds.addBin(b);
		}
		// With adjustment off, each bin's height is its raw count rather than the count divided by
		// the bin width.
		boolean adjustForBinSize = false;
		ds.setAdjustForBinSize(adjustForBinSize);

		MyD44Variable evRead = new MyD44Variable();
		MyD44Variable pr15Read = new MyD44Variable();
		System.out.println("fetching data  in range "+start+" to "+stop);
		try {
			System.out.println("getting datae00 G:E00TOT from EventC" );
			evRead.fetchOnLineData(start, stop, "G:E00TOT", "EventC" );
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( evRead.isEmpty() ){
			System.out.println("Found no data for "+evRead.getName()+" between "+start+" - "+stop);
		}
		System.out.println("have "+evRead.getAllValues(0).length+" $00 events");

		//read in G2POT data into pr15Read
		try {
			System.out.println("getting data D:G2POT from Muon4" );
			pr15Read.fetchOnLineData(start, stop, gm2POT, "Backup", "e,93,e,1000" );
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("have "+pr15Read.getAllValues(0).length+" G2POT entries");
		if( pr15Read.isEmpty() ){
			System.out.println("Found no data for "+pr15Read.getName()+" between "+start+" - "+stop);
		}

		double pr15ddata[]  = new double[ pr15Read.getAllValues(0).length ];
		long   pr15ddatat[] = new long[ pr15Read.getAllValues(0).length ];
		//accumulate the readings into a running POT total
		if(pr15Read.getAllValues(0).length > 0){
			pr15ddata[0] = pr15Read.getOneValue(0);
			pr15ddatat[0] = pr15Read.getTime(0);
			for(i=1; i<pr15Read.getAllValues(0).length; i++){
				pr15ddata[i] = pr15ddata[i-1]+pr15Read.getOneValue(i);
				pr15ddatat[i] = pr15Read.getTime(i);
				if(i%1000 == 0){
					// Times from getTime are multiplied by 1000 wherever a Date is built, so they
					// are seconds.
					Date date1 = new Date( pr15ddatat[i]*1000 );
					System.out.println("i "+i+" "+pr15ddata[i]+" "+date1 );
				}
			}
		}

		// Two points at the same height draw a flat reference line at 69 across the span of the
		// events.
		mod.addOrUpdate( new Second( new Date(evRead.getTime(0)*1000) ), 69.0 );
		mod.addOrUpdate( new Second( new Date(evRead.getTime(evRead.getAllValues(0).length-1)*1000) ), 69.0 );

		// li4 holds the reading index found for the latest event, and a is the one found for the
		// event before it. Each pass therefore handles the gap between events i-1 and i.
		int li4 = 1;
		int totup = 0;
		// A gap counts as up only if the total grew by more than 2.0; growth of exactly 2.0 counts
		// as down.
		double threshold = 2.0;
		System.out.println("starting the delta loop" );
		if(pr15Read.getAllValues(0).length > 0){//deltas for potting
			for(i=1; i<evRead.getAllValues(0).length; i++){
				int a = pr15Read.getIndexNearTime(0, evRead.getTime(i-1)*1000, li4);
				li4 = pr15Read.getIndexNearTime(0, evRead.getTime(i)*1000, a);
				if(i%600 == 0){
					System.out.println("i "+i+" "+a+" "+li4);
					Date date0 = new Date( pr15ddatat[li4]*1000 );
					Date date1 = new Date( evRead.getTime(i)*1000 );
					System.out.println( "totUP " + totup + " " + date1 +" " + date0 );
				}
				// Totals of 120 at a and 135 at li4 give a delta of 15, which counts as up and
				// falls in histogram bin [10, 20).
				double delta = (pr15ddata[li4] - pr15ddata[a]);
				if( delta > threshold ){
					totup++;
				}
				Date dt = new Date( evRead.getTime(i)*1000 );
				Second s1 = new Second( dt );
				pot.addOrUpdate( s1, pr15ddata[li4]/1000 );// POT X 1e15 protons
				// This is the up percentage over the i gaps seen so far; three up gaps out of four
				// give 75.0.
				down.addOrUpdate( s1, 100.0*totup/(1.0*i) );
				ds.addObservation( delta );
			}
		}
		System.out.println( "total up %" +  100.0*totup/evRead.getAllValues(0).length );

		final TimeSeriesCollection plotData = new TimeSeriesCollection( pot );
		final TimeSeriesCollection plotData2 = new TimeSeriesCollection( down );
		plotData2.addSeries( mod );

		DateAxis dateRange = new DateAxis( "Date" );
		NumberAxis y = new NumberAxis( "Num Protons (e15)" );
		NumberAxis y2 = new NumberAxis( "Integrated % Uptime" );

		// Dataset 0 (uptime and the reference line) uses the range axis fixed to 0..100. Dataset
		// 1, the running total, is mapped to a second range axis and drawn as shapes.
		XYPlot lplot2 = new XYPlot( plotData2, dateRange, y2, null);
		lplot2.setRenderer( new StandardXYItemRenderer( StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator() ) );

		XYItemRenderer lrend = new StandardXYItemRenderer( StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator() );

		lplot2.setDataset( 1, plotData );
        lplot2.setRangeAxis( 1, y );
        lplot2.setRenderer(1, lrend);
        lplot2.mapDatasetToRangeAxis( 1, 1);

		// Series 0 of both datasets shares one colour; series 1 of dataset 0, the reference line,
		// is red.
		lplot2.getRenderer().setSeriesPaint(0, fy21color );
		lrend.setSeriesPaint(0, fy21color );

		lplot2.getRenderer().setSeriesPaint(1, Color.red );
		{	//set range for integration
			y2.setUpperBound( 100.0 );
			y2.setLowerBound( 0.0 );
		}

		// Formats the overall percentage to one decimal, so 87.46 becomes 87.5 and the title reads
		// "gm2 Uptime87.5% " followed by the first event's time.
		DecimalFormat df1 = new DecimalFormat( "####.0;-####.0" );
		String tit = "gm2 Uptime" + df1.format( 100.0*totup/evRead.getAllValues(0).length ) + "% ";
		JFreeChart jfc2 = new JFreeChart( tit + new Date( evRead.getTime(0)*1000 ), JFreeChart.DEFAULT_TITLE_FONT, lplot2, true);
		File jpgfile = new File( "gm2Updata.png" );
		ChartUtilities.writeChartAsPNG( new FileOutputStream( jpgfile ), jfc2, 600, 400 );

		// The axis is fixed to 0..1000, so the underflow and overflow bins lie outside the drawn
		// range.
		NumberAxis count = new NumberAxis( "POT (e12) per supercycle" );
		{//set a range for this  plot
			count.setLowerBound( min );
			count.setUpperBound( max );
		}
		NumberAxis n = new NumberAxis( "Counts/1e13" );
		XYPlot lplot3 = new XYPlot( ds, count, n, null);
		lplot3.setRenderer( new StandardXYItemRenderer( StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator() ) );
		JFreeChart jfc3 = new JFreeChart( "POT/supercycle " + new Date( evRead.getTime(0)*1000 ), JFreeChart.DEFAULT_TITLE_FONT, lplot3, true);
		File jpg = new File( "gm2hist.png" );
		ChartUtilities.writeChartAsPNG( new FileOutputStream( jpg ), jfc3, 600, 400 );

		} catch (Exception e) {
			System.out.println( "In exception catch for Station "+i);
			e.printStackTrace();
			System.out.println( "In exception catch for Station "+i);
		}
		System.out.println( "Bye Bye" );
		System.exit(0);
	}

}
