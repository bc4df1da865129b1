package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds a time-series chart of the daily share of pulses that carried beam, with one series per
 * fiscal year, and writes it to one or more PNG files.
 */
public class FixedTargetPlots 
{
    /**
     * nDays bounds the parallel arrays below, so each must hold at least nDays entries. Entries 1
     * to nDays-1 of daysEntered must be non-null, since they are compared outside any try block.
     */
    private int nDays;
    private Date []daysEntered;
    private int []nPulses;
    private int []nBeamPulses;

	/**
	 * Each year's window is half-open: start is inclusive and stop is exclusive. A day equal to
	 * one year's stop is counted only in a year whose start is that same instant. Every bound must
	 * be set before the chart is built, because a null bound makes compareTo throw outside the try
	 * blocks.
	 */
	private Date fy05Start;
	private Date fy05Stop;
	private Date fy06Start;
	private Date fy06Stop;
	private Date fy07Start;
	private Date fy07Stop;
	private Date fy08Start;
	private Date fy08Stop;
	private Date fy09Start;
	private Date fy09Stop;
	private Date fy10Start;
	private Date fy10Stop;
	private Date fy11Start;
	private Date fy11Stop;
	private Date fy12Start;
	private Date fy12Stop;
	private Date fy13Start;
	private Date fy13Stop;
	private Date fy14Start;
	private Date fy14Stop;
	private Date fy15Start;
	private Date fy15Stop;
	private Date fy16Start;
	private Date fy16Stop;
	private Date fy17Start;
	private Date fy17Stop;
	private Date fy18Start;
	private Date fy18Stop;
	private Date fy19Start;
	private Date fy19Stop;
	private Date fy20Start;
	private Date fy20Stop;
	private Date fy21Start;
	private Date fy21Stop;
	private Date fy22Start;
	private Date fy22Stop;
	private Date fy23Start;
	private Date fy23Stop;


	
	
	/**
	 * Only fiscal years 07 onward have a color field. Years 05 and 06 are painted with stock
	 * colors further down.
	 */
	private Color fy07color = new Color(150,75,75);
	private Color fy08color = new Color(230,150,15);
	private Color fy09color = new Color(126,0,252);
	private Color fy10color = new Color(128,0,0);
	private Color fy11color = new Color(102,102,102);
	private Color fy12color = new Color(14,254,20);
	private Color fy13color = new Color(241,41,20);
	private Color fy14color = new Color(41,21,240);
	private Color fy15color = new Color(5,144,32);
	private Color fy16color = new Color(19,19,19);
	private Color fy17color = new Color(255,133,255);
	private Color fy18color = new Color(150, 81, 23);
	private Color fy19color = new Color(174, 174, 174);
	private Color fy20color = new Color(142, 250, 0);
	private Color fy21color = new Color(255, 0, 27);
	private Color fy22color = new Color(4, 4, 243);
	private Color fy23color = new Color(41, 123, 27);
	
	
/**
 * Returns 0 once every path has been written, or -1 as soon as one write fails. An empty path
 * array writes nothing and returns 0. axisMode 1 fixes the y range to 85 to 105, and any other
 * value leaves the range automatic.
 */
public int createFractionalPulsesChart(String[] pngFilePaths,  int axisMode )
{
    SimpleDateFormat twoYearFormatter = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat oneYearFormatter = new SimpleDateFormat("MM/dd/yy");

    TimeSeries fy05TimeSeries = new TimeSeries( "Fiscal Year 05", org.jfree.data.time.Second.class );
    TimeSeries fy06TimeSeries = new TimeSeries( "Fiscal Year 06", org.jfree.data.time.Second.class );
    TimeSeries fy07TimeSeries = new TimeSeries( "Fiscal Year 07", org.jfree.data.time.Second.class );
    TimeSeries fy08TimeSeries = new TimeSeries( "Fiscal Year 08", org.jfree.data.time.Second.class );
    TimeSeries fy09TimeSeries = new TimeSeries( "Fiscal Year 09", org.jfree.data.time.Second.class );
    TimeSeries fy10TimeSeries = new TimeSeries( "Fiscal Year 10", org.jfree.data.time.Second.class );
    TimeSeries fy11TimeSeries = new TimeSeries( "Fiscal Year 11", org.jfree.data.time.Second.class );
    TimeSeries fy12TimeSeries = new TimeSeries( "Fiscal Year 12", org.jfree.data.time.Second.class );
    TimeSeries fy13TimeSeries = new TimeSeries( "Fiscal Year 13", org.jfree.data.time.Second.class );
    TimeSeries fy14TimeSeries = new TimeSeries( "Fiscal Year 14", org.jfree.data.time.Second.class );
    TimeSeries fy15TimeSeries = new TimeSeries( "Fiscal Year 15", org.jfree.data.time.Second.class );
    TimeSeries fy16TimeSeries = new TimeSeries( "Fiscal Year 16", org.jfree.data.time.Second.class );
    TimeSeries fy17TimeSeries = new TimeSeries( "Fiscal Year 17", org.jfree.data.time.Second.class );
    TimeSeries fy18TimeSeries = new TimeSeries( "Fiscal Year 18", org.jfree.data.time.Second.class );
    TimeSeries fy19TimeSeries = new TimeSeries( "Fiscal Year 19", org.jfree.data.time.Second.class );
    TimeSeries fy20TimeSeries = new TimeSeries( "Fiscal Year 20", org.jfree.data.time.Second.class );
    TimeSeries fy21TimeSeries = new TimeSeries( "Fiscal Year 21", org.jfree.data.time.Second.class );
    TimeSeries fy22TimeSeries = new TimeSeries( "Fiscal Year 22", org.jfree.data.time.Second.class );
    TimeSeries fy23TimeSeries = new TimeSeries( "Fiscal Year 23", org.jfree.data.time.Second.class );

double fy05Percent = 0;

    // Every year scans all days, so a day outside every window appears in no series.
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy05Start )>=0 &&
            daysEntered[iday].compareTo( fy05Stop )<0  ) 
           {
             // Both counts are cast to double, so 950 beam pulses out of 1000 gives 95.0. A zero
             // pulse count yields Infinity or NaN rather than an exception.
             fy05Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               // Points are keyed to the second. Adding a second point for the same second makes
               // TimeSeries throw, which is caught here, so only that day is dropped and the scan
               // goes on.
               fy05TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy05Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

// The blocks for the following years repeat the same scan, each with its own window and series.
double fy06Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy06Start )>=0 &&
            daysEntered[iday].compareTo( fy06Stop )<0  ) 
           {
             fy06Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy06TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy06Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy07Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy07Start )>=0 &&
            daysEntered[iday].compareTo( fy07Stop )<0  ) 
           {
             fy07Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy07TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy07Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy08Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy08Start )>=0 &&
            daysEntered[iday].compareTo( fy08Stop )<0  ) 
           {
             fy08Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy08TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy08Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy09Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy09Start )>=0 &&
            daysEntered[iday].compareTo( fy09Stop )<0  ) 
           {
             fy09Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy09TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy09Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy10Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy10Start )>=0 &&
            daysEntered[iday].compareTo( fy10Stop )<0  ) 
           {
             fy10Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy10TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy10Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy11Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy11Start )>=0 &&
            daysEntered[iday].compareTo( fy11Stop )<0  ) 
           {
             fy11Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy11TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy11Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy12Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy12Start )>=0 &&
            daysEntered[iday].compareTo( fy12Stop )<0  ) 
           {
             fy12Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy12TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy12Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy13Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy13Start )>=0 &&
            daysEntered[iday].compareTo( fy13Stop )<0  ) 
           {
             fy13Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy13TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy13Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy14Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy14Start )>=0 &&
            daysEntered[iday].compareTo( fy14Stop )<0  ) 
           {
             fy14Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy14TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy14Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy15Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy15Start )>=0 &&
            daysEntered[iday].compareTo( fy15Stop )<0  ) 
           {
             fy15Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy15TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy15Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy16Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy16Start )>=0 &&
            daysEntered[iday].compareTo( fy16Stop )<0  ) 
           {
             fy16Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy16TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy16Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy17Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy17Start )>=0 &&
            daysEntered[iday].compareTo( fy17Stop )<0  ) 
           {
             fy17Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy17TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy17Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy18Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy18Start )>=0 &&
            daysEntered[iday].compareTo( fy18Stop )<0  ) 
           {
             fy18Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy18TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy18Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy19Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy19Start )>=0 &&
            daysEntered[iday].compareTo( fy19Stop )<0  ) 
           {
             fy19Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy19TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy19Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy20Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy20Start )>=0 &&
            daysEntered[iday].compareTo( fy20Stop )<0  ) 
           {
             fy20Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy20TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy20Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy21Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy21Start )>=0 &&
            daysEntered[iday].compareTo( fy21Stop )<0  ) 
           {
             fy21Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy21TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy21Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy22Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy22Start )>=0 &&
            daysEntered[iday].compareTo( fy22Stop )<0  ) 
           {
             fy22Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy22TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy22Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }
double fy23Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy23Start )>=0 &&
            daysEntered[iday].compareTo( fy23Stop )<0  ) 
           {
             fy23Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy23TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy23Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

  // Series order fixes each series' index: fy23 becomes index 0 and fy05 index 18. The
  // setSeriesPaint indices below depend on this order, so adding a year means renumbering every
  // one of them.
  TimeSeriesCollection targetYears =     new TimeSeriesCollection(fy23TimeSeries);

  targetYears.addSeries(fy22TimeSeries);
  targetYears.addSeries(fy21TimeSeries);
  targetYears.addSeries(fy20TimeSeries);
  targetYears.addSeries(fy19TimeSeries);
  targetYears.addSeries(fy18TimeSeries);
  targetYears.addSeries(fy17TimeSeries);
  targetYears.addSeries(fy16TimeSeries);
  targetYears.addSeries(fy15TimeSeries);
  targetYears.addSeries(fy14TimeSeries);
  targetYears.addSeries(fy13TimeSeries);
  targetYears.addSeries(fy12TimeSeries);
  targetYears.addSeries(fy11TimeSeries);
  targetYears.addSeries(fy10TimeSeries);
  targetYears.addSeries(fy09TimeSeries);
  targetYears.addSeries(fy08TimeSeries);
  targetYears.addSeries(fy07TimeSeries);
  targetYears.addSeries(fy06TimeSeries);
  targetYears.addSeries(fy05TimeSeries);

        DateAxis xAxis = new DateAxis();
        NumberAxis yAxis = new NumberAxis("% Pulses with beam");
        XYPlot pulsePlot =
                new XYPlot( targetYears, xAxis, yAxis, null );
        // Replaces the null renderer given to the plot. SHAPES draws each day as a marker, with no
        // lines joining the points.
        pulsePlot.setRenderer( new StandardXYItemRenderer( StandardXYItemRenderer.SHAPES , new StandardXYToolTipGenerator() ) );
  
        // Index 18 is fy05 and index 17 is fy06, following the collection order above.
        pulsePlot.getRenderer().setSeriesPaint( 18, Color.darkGray);
        pulsePlot.getRenderer().setSeriesPaint( 17, Color.magenta);
        pulsePlot.getRenderer().setSeriesPaint( 16, fy07color);
        pulsePlot.getRenderer().setSeriesPaint( 15, fy08color);
        pulsePlot.getRenderer().setSeriesPaint( 14, fy09color);
 
        pulsePlot.getRenderer().setSeriesPaint( 13, fy10color);
        pulsePlot.getRenderer().setSeriesPaint( 12, fy11color);
        pulsePlot.getRenderer().setSeriesPaint( 11, fy12color);
        pulsePlot.getRenderer().setSeriesPaint( 10, fy13color);
        pulsePlot.getRenderer().setSeriesPaint( 9, fy14color);
        
        pulsePlot.getRenderer().setSeriesPaint( 8, fy15color);
        pulsePlot.getRenderer().setSeriesPaint( 7, fy16color);
        pulsePlot.getRenderer().setSeriesPaint( 6, fy17color);
        pulsePlot.getRenderer().setSeriesPaint( 5, fy18color);
        pulsePlot.getRenderer().setSeriesPaint( 4, fy19color);

        pulsePlot.getRenderer().setSeriesPaint( 3, fy20color);
        pulsePlot.getRenderer().setSeriesPaint( 2, fy21color);
        pulsePlot.getRenderer().setSeriesPaint( 1, fy22color);
        pulsePlot.getRenderer().setSeriesPaint( 0, fy23color);
  

  if ( axisMode == 1 ) 
  {
        // The upper bound of 105 leaves room above 100 percent, so points at full beam sit below
        // the top edge of the plot.
        yAxis.setLowerBound( 85 );
        yAxis.setUpperBound( 105 );
  }
    
        // The true argument adds a legend with one entry per series.
        JFreeChart chart = new JFreeChart( "% Pulses with Beam to NuMI",  JFreeChart.DEFAULT_TITLE_FONT,
                pulsePlot, true); 
  
 try
  { 
   // A failure on any path ends the loop, and files written before it are kept.
   for ( int ipng=0; ipng< pngFilePaths.length; ipng++     )
    {
    File pngFile = new File( pngFilePaths[ipng]  );
    // Each PNG is 600 by 400 pixels.
    ChartUtilities.writeChartAsPNG( new FileOutputStream(  pngFile  ), chart, 600, 400 );
}
 }
 catch (Exception except)
  {
  except.printStackTrace();
  return -1;
  }



return 0;
}
        

}
