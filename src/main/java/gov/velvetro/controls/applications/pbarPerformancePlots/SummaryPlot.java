/*
 * Builds a Swing frame that shows three stacked charts of device readings over a start–stop
 * window. createMyChart makes fresh per-second time series and has updateData fill them, one
 * device fetch at a time, through D44Variable. It then groups the series into three collections
 * and places three XYPlots on one shared time axis. The first plot is stack size, the second is
 * stack parameters including an hourly rate derived from the stack-size history, and the third is
 * emittances plus a pulse-timing ratio. The constructor creates the panel that updateChart later
 * reuses, so the constructor must run first.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/** Frame showing a combined summary chart of stacking parameters over a fixed time range.
 */
public class SummaryPlot extends JSimpleControlsFrame {

	private static final long serialVersionUID = 1L;

	/** The time series data. */
	protected TimeSeries ibeamSeries;
	/**
	 * Not fetched directly: updateData fills it with the rate computed from the A:IBEAM samples.
	 */
	protected TimeSeries hourlySeries;
	protected TimeSeries StckrtSeries;
	protected TimeSeries Tor109Series;
	protected TimeSeries PRDCTNSeries;
	protected TimeSeries EMT3HNSeries;
	protected TimeSeries EMT3VNSeries;
	protected TimeSeries TLGPERSeries;
	/**
	 * Holds a ratio built from two fetched devices, not raw readings.
	 */
	protected TimeSeries PulsesSeries;
	
	/**
	 * Each collection feeds one subplot, and the order of series within a collection sets the
	 * series index that the paint settings in createMyChart refer to.
	 */
	protected TimeSeriesCollection dataIbeam;
	protected TimeSeriesCollection dataStckrt;
	protected TimeSeriesCollection dataEmt3hn;
	protected ChartPanel panel;
	protected JFreeChart chart;
	
	protected XYPlot plotIbeam;
	protected XYPlot plotStckrt;
	protected XYPlot plotEmt3hn;
	protected CombinedDomainXYPlot multiPlot;
    
    /**
     * updateData resets this for each fetch according to the stop date; createMyChart also uses it
     * as the key of Tor109Series.
     */
    private String  torDevice = "M:TOR109";
    
    /**
     * createMyChart makes new series, fetches the data and builds a new chart before the content
     * pane is cleared. The existing panel from the constructor is then pointed at that chart and
     * added back, so panel must already exist.
     */
    public void updateChart( String title, Date start, Date stop ) {
    	createMyChart( title, start, stop );
    	getContentPane().removeAll();
    	panel.setChart( chart );
    	getContentPane().add(panel);
    	this.setVisible( true );
    }
    /**
     * Appends to whatever series objects the fields hold, so it is meant to run right after
     * createMyChart creates them. Each device sits in its own try block, so a failed or empty
     * fetch is only logged and the remaining devices are still fetched.
     */
    public void updateData( Date start, Date stop ) {

    	D44Variable IbeamVar = new D44Variable();;
    	D44Variable StckrtVar = new D44Variable();;
    	D44Variable Tor109Var = new D44Variable();;
    	D44Variable PRDCTNVar = new D44Variable();;
    	D44Variable EMT3HNVar = new D44Variable();;
    	D44Variable EMT3VNVar = new D44Variable();;
    	D44Variable TLGPERVar = new D44Variable();;
    	D44Variable PulsesVar = new D44Variable();
    	D44Variable SctimeVar = new D44Variable();
        int  totalLen = 0;

        // A:IBEAM is fetched from one hour before start, so the first point inside the window has
        // a value an hour earlier for the rate calculation.
        Date  iBeamStart = new Date( start.getTime() - 3600*1000 );
        
        // Spans longer than 24 hours read from the "Arkiv" source. For example, a 48-hour window
        // uses Arkiv, while a 6-hour window uses "Pbar", or "Pbar2" for the emittance devices.
        long dtime = stop.getTime() - start.getTime();
        boolean useArkiv;
        if ( dtime > 24*3600*1000 )
        	useArkiv = true;
        else
        	useArkiv = false;
        
        int Iblen;
       

		try  {
		    System.out.println("fetching IBEAM from " + iBeamStart + " to " + stop);
		    if (useArkiv)
		    {
		       IbeamVar.fetchOnLineData(iBeamStart,stop,"A:IBEAM","Arkiv");
		       System.out.println("fetching data from Arkiv");
		    }
		    else 
		       IbeamVar.fetchOnLineData(iBeamStart,stop,"A:IBEAM","Pbar");
		   
		    if ( IbeamVar.isEmpty() ){
		    	System.out.println( "Found no data for " + IbeamVar.getName() ); 
		    }
		   
			double[] IbeamValues = IbeamVar.getAllValues( 0 );
			Iblen = IbeamValues.length;
            totalLen += Iblen;
			for( int i=0; i<Iblen; i++ ) {
				// skip first hour (it was needed to get the value an hour before start to calculate the ibeam rate)
				if (  (IbeamVar.getTime(i) - iBeamStart.getTime()/1000) > 3600L ) {
					// getTime returns seconds, so it is scaled to milliseconds for Date.
					Date dataDate = new Date( (long) (IbeamVar.getTime(i)*1000.0) );
					// TimeSeries.add throws when a sample falls in a second that already has one,
					// and that later sample is simply dropped.
					try {
					  ibeamSeries.add( new Second(dataDate), IbeamValues[i] );
					}
					catch ( Exception e ) {
					}
					
					// The rate is taken against the sample nearest one hour earlier and scaled to
					// per-hour. For example, a current value of 100 and an old value of 80, 3600 s
					// apart, gives (100-80)/3600*3600 = 20.
					long OldTime = IbeamVar.getTimeNearTime( (IbeamVar.getTime(i)-3600)*1000L );
					long CurTime = IbeamVar.getTime(i);
					double IbeamOld = IbeamVar.getOneValue( OldTime );
					double IbeamCur = IbeamValues[i];
					double stackrate = (IbeamCur - IbeamOld)/(CurTime-OldTime)*3600.;
					try {
				      hourlySeries.add( new Second(dataDate), stackrate );
					}
					catch ( Exception e ) {
					}
					
				}
			}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}
		
        try  {
		    System.out.println("fetching STCKRT from " + start + " to " + stop);
		    if (useArkiv)
			   StckrtVar.fetchOnLineData(start,stop,"A:STCKRT","Arkiv");
		    else 
			   StckrtVar.fetchOnLineData(start,stop,"A:STCKRT","Pbar");
			   
		    if ( StckrtVar.isEmpty() ){
		    	System.out.println( "Found no data for " + StckrtVar.getName() ); 
		    }
		   
			double[] StckrtValues = StckrtVar.getAllValues( 0 );
			Iblen = StckrtValues.length;
            totalLen += Iblen;
			for( int i=0; i<Iblen; i++ ) {
					Date dataDate = new Date( (long) (StckrtVar.getTime(i)*1000.0) );
					try {
					   StckrtSeries.add( new Second(dataDate), StckrtValues[i] );
					}
					catch ( Exception e ) {
					}
				}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}

        try  {
        	// The device read depends on the stop date: a stop before this fixed switch date reads
        	// M:TR105B, otherwise M:TOR109.
        	Date switchDate = 	new Date( 107, 3, 12, 0,0 );
            torDevice = "M:TOR109";
        	if ( stop.compareTo(switchDate) < 0 ) {
        		torDevice = "M:TR105B";
        	}
		    System.out.println("fetching " + torDevice + " from " + start + " to " + stop);
		    if (useArkiv)
				Tor109Var.fetchOnLineData(start,stop,torDevice,"Arkiv");
		    else 
		    	Tor109Var.fetchOnLineData(start,stop,torDevice,"Pbar");
		    if ( Tor109Var.isEmpty() ){
		    	System.out.println( "Found no data for " + Tor109Var.getName() ); 
		    }
		   
			double[] Tor109Values = Tor109Var.getAllValues( 0 );
			Iblen = Tor109Values.length;
            totalLen += Iblen;
			for( int i=0; i<Iblen; i++ ) {
				Date dataDate = new Date( (long) (Tor109Var.getTime(i)*1000.0) );
				try {
				   Tor109Series.add( new Second(dataDate), Tor109Values[i] );
				}
				catch ( Exception e ) {
				}
			}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}
        
        
        try  {
		    System.out.println("fetching PRDCTN from " + start + " to " + stop);
		    if (useArkiv)
				PRDCTNVar.fetchOnLineData(start,stop,"A:PRDCTN","Arkiv");
		    else PRDCTNVar.fetchOnLineData(start,stop,"A:PRDCTN","Pbar");
		    if ( PRDCTNVar.isEmpty() ){
		    	System.out.println( "Found no data for " + PRDCTNVar.getName() ); 
		    }
		   
			double[] PRDCTNValues = PRDCTNVar.getAllValues( 0 );
			Iblen = PRDCTNValues.length;
            totalLen += Iblen;
			for( int i=0; i<Iblen; i++ ) {
				Date dataDate = new Date( (long) (PRDCTNVar.getTime(i)*1000.0) );
				try {
				  PRDCTNSeries.add( new Second(dataDate), PRDCTNValues[i] );
				}
				catch ( Exception e ) {
				}
			}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}
    	
 
    	
        try  {
		    System.out.println("fetching EMT3HN from " + start + " to " + stop);
		    if (useArkiv)
			    EMT3HNVar.fetchOnLineData(start,stop,"A:EMT3HN","Arkiv");
		    else EMT3HNVar.fetchOnLineData(start,stop,"A:EMT3HN","Pbar2");
		    if ( EMT3HNVar.isEmpty() ){
		    	System.out.println( "Found no data for " + EMT3HNVar.getName() ); 
		    }
		   
			double[] EMT3HNValues = EMT3HNVar.getAllValues( 0 );
			Iblen = EMT3HNValues.length;
            totalLen += Iblen;
			for( int i=0; i<Iblen; i++ ) {
				Date dataDate = new Date( (long) (EMT3HNVar.getTime(i)*1000.0) );
				try {
				  EMT3HNSeries.add( new Second(dataDate), EMT3HNValues[i] );
				}
				catch ( Exception e ) {
				}
			}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}
    	

        try  {
		    System.out.println("fetching EMT3VN from " + start + " to " + stop);
		    if (useArkiv)
    		    EMT3VNVar.fetchOnLineData(start,stop,"A:EMT3VN","Arkiv");
		    else EMT3VNVar.fetchOnLineData(start,stop,"A:EMT3VN","Pbar2");
		    if ( EMT3VNVar.isEmpty() ){
		    	System.out.println( "Found no data for " + EMT3VNVar.getName() ); 
		    }
		   
			double[] EMT3VNValues = EMT3VNVar.getAllValues( 0 );
			Iblen = EMT3VNValues.length;
            totalLen += Iblen;
			for( int i=0; i<Iblen; i++ ) {
				Date dataDate = new Date( (long) (EMT3VNVar.getTime(i)*1000.0) );
				try {
				  EMT3VNSeries.add( new Second(dataDate), EMT3VNValues[i] );
				}
				catch ( Exception e ) {
				}
			}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}
    	
        
        try  {
		    System.out.println("fetching TLGPER from " + start + " to " + stop);
		    if (useArkiv)
    		    TLGPERVar.fetchOnLineData(start,stop,"G:TLGPER[41]","SWYD");
		    else TLGPERVar.fetchOnLineData(start,stop,"G:TLGPER[41]","SWYD");
		    if ( TLGPERVar.isEmpty() ){
		    	System.out.println( "Found no data for " + TLGPERVar.getName() ); 
		    }
		   
			double[] TLGPERValues = TLGPERVar.getAllValues( 0 );
			Iblen = TLGPERValues.length;
            totalLen += Iblen;
			for( int i=0; i<Iblen; i++ ) {
				Date dataDate = new Date( (long) (TLGPERVar.getTime(i)*1000.0) );
				try {
				  TLGPERSeries.add(new Second(dataDate), TLGPERValues[i] );
				}
				catch ( Exception e ) {
				}
			}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}
        
        

        try  {
		    System.out.println("fetching A:PULSES from " + start + " to " + stop);
		    if (useArkiv)
    		    PulsesVar.fetchOnLineData(start,stop,"A:PULSES","Arkiv");
		    else PulsesVar.fetchOnLineData(start,stop,"A:PULSES","Pbar");
		    if ( PulsesVar.isEmpty() ){
		    	System.out.println( "Found no data for " + PulsesVar.getName() ); 
		    }
		   
			double[] PulsesValues = PulsesVar.getAllValues( 0 );
			Iblen = PulsesValues.length;
            totalLen += Iblen;
            
            // The time values are read here so that each pulse sample can be paired with the time
            // value nearest to it.
            System.out.println("fetching G_SCTIME from " + start + " to " + stop);
		    if (useArkiv)
		    	SctimeVar.fetchOnLineData(start,stop,"G_SCTIME","MBoon");
		    else SctimeVar.fetchOnLineData(start,stop,"G_SCTIME","MBoon");
		    if ( SctimeVar.isEmpty() ){
		    	System.out.println( "Found no data for " + SctimeVar.getName() ); 
		    }
			SctimeVar.getAllValues( 0 );
			
			for( int i=0; i<Iblen; i++ ) {
				Date dataDate = new Date( (long) (PulsesVar.getTime(i)*1000.0) );
				
				// The lookup takes milliseconds, hence the times-1000. The plotted value is time
				// divided by pulse count; for example, a time value of 120 and 60 pulses plot as
				// 2.
				double sctime = SctimeVar.getValueNearTime(PulsesVar.getTime(i)*1000);
				if ( PulsesValues[i] > 0. ) {
				   try {
				      PulsesSeries.add(new Second(dataDate), (sctime/PulsesValues[i]) );
				   }
				   catch ( Exception e ) {
				   }
				}
				else {
					try {
					  PulsesSeries.add(new Second(dataDate), (sctime/PulsesValues[i]) );
					}
					catch ( Exception e ) {
					}
				}
			}
    	}
    	catch (Exception ex) {
         System.out.println("Failed in ibeamSeriesFrame routine.");
         ex.printStackTrace();
     	}

        
		// totalLen counts the values returned by each fetch, including the pulse samples but not
		// the time values. The lines that follow report each series' age limit and how many items
		// it kept.
		System.out.println("data fetched from " + start + " to " + stop + " was " + totalLen);
		System.out.println("History and Item Count: ");
		System.out.println("A:IBEAM:   " + ibeamSeries.getMaximumItemAge() + " " + ibeamSeries.getItemCount());
		System.out.println("A:STCKRT:  " + StckrtSeries.getMaximumItemAge() + " " + StckrtSeries.getItemCount());
		System.out.println("M:TOR109:  " + Tor109Series.getMaximumItemAge() + " " + Tor109Series.getItemCount());
		System.out.println("A:PRDCTN:  " + PRDCTNSeries.getMaximumItemAge() + " " + PRDCTNSeries.getItemCount());
		System.out.println("A:EMT3HN:  " + EMT3HNSeries.getMaximumItemAge() + " " + EMT3HNSeries.getItemCount());
		
		System.out.println("A:EMT3VN:  " + EMT3VNSeries.getMaximumItemAge() + " " + EMT3VNSeries.getItemCount());
  	
    }
    
    
    /**
     * Builds the chart, which fetches all the data synchronously before the frame is shown. The
     * ChartPanel flags turn on its properties, save, print, zoom and tooltip features. The caller
     * must still make the frame visible.
     */
    public SummaryPlot( String title, Date start, Date stop ) {

        setTitle( title );
        
        
        createMyChart( title, start, stop );

                
        panel = new ChartPanel(chart,true,true,true,true,true);
        getContentPane().add(panel);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        pack();

    }
    
    
    
    /**
     * Creates the summary chart, fetching the data for the given time range.
     */
    private void createMyChart( String title, Date start, Date stop ) {

        // The range6 label is not passed to any axis below.
        String domain = "Time";
        String range6 = "Stack Size (mA) and Stack Rate*10 (mA/hour)";

        // create a dataset...
        ibeamSeries = new TimeSeries("A:IBEAM", Second.class);
        StckrtSeries = new TimeSeries("A:STCKRT ", Second.class);
        hourlySeries = new TimeSeries("Hourly Rate ", Second.class);
        // The legend name comes from torDevice as it stands before updateData picks the device for
        // this window.
        Tor109Series = new TimeSeries(torDevice, Second.class);
        PRDCTNSeries = new TimeSeries("A:PRDCTN ", Second.class);
        EMT3HNSeries = new TimeSeries("A:EMT3HN ", Second.class);
        EMT3VNSeries = new TimeSeries("A:EMT3VN ", Second.class);
        TLGPERSeries = new TimeSeries("$29 Cycle Length", Second.class);
        PulsesSeries = new TimeSeries("Ave Time between $81's ", Second.class);
        
        
    	long dtime = stop.getTime() - start.getTime();
        // For windows under three hours, each series keeps only items within 3600 Second periods
        // of its newest item. A 2-hour window therefore shows only its last hour. A window of
        // exactly three hours gets no age limit, and longer ones keep everything.
        if ( dtime < 3600*3*1000  ) {
          ibeamSeries.setMaximumItemAge( 60L* 60L);
          StckrtSeries.setMaximumItemAge(60L* 60L);
          hourlySeries.setMaximumItemAge(60L* 60L);
          Tor109Series.setMaximumItemAge(60L* 60L);  
          PRDCTNSeries.setMaximumItemAge(60L* 60L);
          EMT3HNSeries.setMaximumItemAge(60L* 60L);
          EMT3VNSeries.setMaximumItemAge(60L* 60L);
          TLGPERSeries.setMaximumItemAge(60L* 60L);
          PulsesSeries.setMaximumItemAge(60L* 60L);
        }
        
        // Data is fetched only after the series exist and their age limits are set, so the limits
        // apply while items are added.
        updateData( start, stop );
        
        // The stack-parameter series indices are 0 A:STCKRT, 1 hourly rate, 2 the toroid device
        // and 3 A:PRDCTN; in the emittance collection they are 0 horizontal, 1 vertical and 2 the
        // pulse ratio.
        dataIbeam = new TimeSeriesCollection(ibeamSeries);
        dataStckrt = new TimeSeriesCollection(StckrtSeries);
        dataStckrt.addSeries(hourlySeries);
        dataStckrt.addSeries(Tor109Series);
        dataStckrt.addSeries(PRDCTNSeries);
        
        dataEmt3hn = new TimeSeriesCollection(EMT3HNSeries);
        dataEmt3hn.addSeries(EMT3VNSeries);
        dataEmt3hn.addSeries(PulsesSeries);
 	
        // This one axis object is handed to each subplot and to the combined plot, so all three
        // share the same time scale.
        ValueAxis timeAxis = new DateAxis(domain);

        NumberAxis valueAxis = new NumberAxis("Stack Size (mA)");
        // Auto-range may leave out zero, but if the data pushes the lower bound below zero it is
        // clamped to 0 and the current upper bound is kept.
        valueAxis.setAutoRangeIncludesZero(false);
        plotIbeam = new XYPlot(dataIbeam, timeAxis, valueAxis,  null);
        plotIbeam.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));
        if (valueAxis.getRange().getLowerBound() < 0. ) {
            valueAxis.setUpperBound(valueAxis.getRange().getUpperBound());
            valueAxis.setLowerBound(0.);
        }
        
 
        valueAxis = new NumberAxis("Stack Parameters");
        // Setting explicit bounds gives this axis a fixed range of 0 to 30 instead of fitting the
        // data.
        valueAxis.setLowerBound(0.);
        valueAxis.setUpperBound(30.);        
        
        plotStckrt = new XYPlot(dataStckrt, timeAxis, valueAxis,  null);
        plotStckrt.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));
        // Windows longer than three hours draw a small 2-by-2 square at each point instead of
        // lines. The series colours are set after this swap, so they apply to whichever renderer
        // ends up installed.
        if ( dtime > 3600*3*1000 ) {
            plotStckrt.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
            StandardXYItemRenderer StckRenderer = (StandardXYItemRenderer)plotStckrt.getRenderer();
            Shape blank = new Rectangle2D.Double(-3,-3,2.,2.);
            StckRenderer.setShape(blank);
              
        }
        
        // Fixed range of 0 to 3 for the emittance plot.
        valueAxis = new NumberAxis("Emittances (\u03C0 mm mr)");
        valueAxis.setLowerBound(0.);
        valueAxis.setUpperBound(3.); 
        plotEmt3hn = new XYPlot(dataEmt3hn, timeAxis, valueAxis,  null);
        plotEmt3hn.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));
        
        // Each subplot gets weight 1, so the three share the height equally.
        multiPlot = new CombinedDomainXYPlot(timeAxis);
        multiPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));
        multiPlot.add(plotIbeam,1);
        multiPlot.add(plotStckrt,1);
        multiPlot.add(plotEmt3hn,1);
        ((StandardXYItemRenderer)plotStckrt.getRenderer()).setSeriesPaint(2,Color.red);
        ((StandardXYItemRenderer)plotStckrt.getRenderer()).setSeriesPaint(3,Color.magenta);
        ((StandardXYItemRenderer)plotEmt3hn.getRenderer()).setSeriesPaint(0,Color.red);
        ((StandardXYItemRenderer)plotEmt3hn.getRenderer()).setSeriesPaint(1,Color.blue);
        ((StandardXYItemRenderer)multiPlot.getRenderer()).setSeriesPaint(3,Color.red);
        ((StandardXYItemRenderer)multiPlot.getRenderer()).setSeriesPaint(4,Color.magenta);
        ((StandardXYItemRenderer)multiPlot.getRenderer()).setSeriesPaint(5,Color.red);
        ((StandardXYItemRenderer)multiPlot.getRenderer()).setSeriesPaint(6,Color.blue);
        ((StandardXYItemRenderer)multiPlot.getRenderer()).setSeriesPaint(7,Color.green);


        // The final argument turns on the legend, which lists the series names.
        chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT, multiPlot, true);
        // The background fades from white at the top to red 1000 pixels down.
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 1000, Color.red));
    }

    
    
    
    
    
    
	/**
	 * Gives callers the panel created in the constructor; updateChart swaps its chart but keeps
	 * the same panel.
	 */
	public ChartPanel getChartPanel() {
		return panel;
	}
	
	   /**
	    * Only delegates to the superclass painting.
	    */
	   @Override
	   public void paint(Graphics g) {
	        super.paint(g);
	    }
}
