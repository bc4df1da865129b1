package gov.velvetro.controls.applications.TevtuneShottky;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A JFrame Panel with two traces plotted: one is the
 * actual data and the other the shottky fit superimposed on it.
 * The Panel can be set to be dynamic or non-dynamic. 
 * In the latter case the data is got the first time and then it won't be refreshed
 * If it is dynamic it can be stopped by pushing a button
 *
 */

public class PlotSpectrums {

   private String title;
 
   private SpectrumFitDAQCom myRes;
   private JRadioButton jbFreeze=null ;
   private JRadioButton jbRefresh;
  

   private XYSeries rawS;
   private XYSeries fitS;
   private double centerX;
   private double spanX;
   private XYSeriesCollection allDataS; 

   protected ChartPanel thePanel = null;
   protected JFreeChart theChart = null;
   protected XYPlot myPlot = null;
   protected NumberAxis domainAxis = null;
   protected NumberAxis rangeAxis = null;
   protected XYAreaRenderer dataRenderer;
   private boolean firstTimeAround = true ;

   private int theTraceNum;

   /**
    * constructor
    * @param paInput  - the panel container for this plot
    * @param aTitle - title to be plotted
    * @param centerFreq  - first approx. value for the center frequency
    * @param freqSpan    - same for the frequency span (for the axis) 
    * @param aTrace      - the trace from which we grab the data
    * @param dynamic     - if true then we add the refrest buttons
    */
  public PlotSpectrums(Box paInput, String aTitle, double centerFreq,
		  double freqSpan, int aTrace, boolean dynamic) {

    title   = aTitle;
    centerX = centerFreq;
    spanX   = freqSpan;
    theTraceNum = aTrace;
    // Traces 0 and 1 pass true to SpectrumFitDAQCom, higher traces pass false; setNewTrace uses
    // the same rule.
    if(aTrace < 2) {
        myRes = new SpectrumFitDAQCom(true, theTraceNum);
    } else {
    	myRes = new SpectrumFitDAQCom(false, theTraceNum);
    }

    // Axis :
    domainAxis = new NumberAxis("Frequency kHz");
    domainAxis.centerRange(centerFreq); 
    rangeAxis  = new NumberAxis("Power (dbm)") ;

    // Polls up to 10 times at 500 ms, so construction can block about 5 s. Setting the counter to
    // 9999 ends the loop once both raw and fitted data are in. The plot is built even if the wait
    // runs out.
    int numTriesGetData = 0 ;
    while(numTriesGetData < 10 ) {
        if( (myRes.gotRawData()) && (myRes.gotFittedData() ) ) {
               numTriesGetData = 9999 ;
	       } else {
            try {  	
        	   Thread.sleep(500);
               ++numTriesGetData;
            } catch(InterruptedException ex ) {
        	
            }
        }
    }
    
    // Runs while firstTimeAround is still true, so it only fills allDataS. myPlot does not exist
    // yet and is created from that dataset below.
    refreshIt();

    dataRenderer = new XYAreaRenderer(XYAreaRenderer.LINES) ;
    dataRenderer.setSeriesPaint(0, Color.green);
    dataRenderer.setSeriesPaint(1, Color.red);

    myPlot = new XYPlot(allDataS, domainAxis, rangeAxis, dataRenderer);

    theChart    = new JFreeChart(title, 
    	                         JFreeChart.DEFAULT_TITLE_FONT,
    	                         myPlot,
    	                         true );
   
     thePanel = new ChartPanel(theChart); 

     paInput.add(thePanel) ; 
     // Without dynamic, no buttons are made and firstTimeAround stays true, so later refreshIt
     // calls build a new dataset but do not hand it to the plot.
     if(dynamic == false) return ;
    
     paInput.add(Box.createGlue());
     paInput.add(Box.createVerticalStrut(2));
     paInput.add(Box.createGlue());
     firstTimeAround = false ; 
     
     JPanel paAll = new JPanel();
     paAll.setLayout(new FlowLayout());
     ButtonGroup aGroup = new ButtonGroup();
     jbFreeze=new JRadioButton("Freeze Updating");
     paAll.add(jbFreeze); 
     aGroup.add(jbFreeze);
     jbRefresh=new JRadioButton("Updates requested");
     paAll.add(jbRefresh); 
     aGroup.add(jbRefresh);
     jbRefresh.setSelected(true);
     
     paInput.add(paAll) ;
     paInput.add(Box.createGlue());
     paInput.add(Box.createVerticalStrut(5));
     paInput.add(Box.createGlue());
  }

  public void setNewTrace(int newTrace){
	  if(newTrace == theTraceNum) return;
	  theTraceNum = newTrace;
	  // The old reading job is stopped before its source is replaced. The plot shows the new trace
	  // only after the next refreshIt.
	  myRes.stopReadingJob();
      myRes = new SpectrumFitDAQCom( (newTrace < 2), newTrace);
  }
  /**
   * Refreshes the plot unless the
   * freeze button is selected.
   * If it is called for the first time then it
   * will refresh the plot
   */
  public void refreshIt() {
    // jbFreeze exists only in dynamic mode, so a non-dynamic plot never skips a refresh.
    if(jbFreeze != null) {
      if(jbFreeze.isSelected() == true) return ;
    }
    
    int n = myRes.getNumBins();
    
    System.out.println(" Refreshing Display  " + title);
    System.out.println(" CenterX, spanX "+centerX + "   --   "+spanX);
    
    // Bins are spaced span/(n-1) apart, starting half a bin above the left edge. Example: center
    // 2218, span 14 and n 8 give x0 2211, a bin width of 2, and points 2212 to 2226. n must be at
    // least 2 for a finite spacing, and both spectra must hold at least n values.
    double x0 = centerX-0.5*spanX;
    double xb = spanX/(n-1);
    double xc = x0 + xb/2.0;
    double[] allRaw = myRes.getRawSpectrum();
    double[] allFit = myRes.getFittedSpectrum();

    rawS    = new XYSeries("Raw");
    fitS    = new XYSeries("Fit");
    
    domainAxis.setAutoRangeIncludesZero(false);
    rangeAxis.setAutoRangeIncludesZero(false);
    domainAxis.setAutoRangeMinimumSize(spanX) ; 
    domainAxis.setRange(x0,x0+spanX); 
    for(int i=0; i<n; i++) {
        rawS.add(xc, allRaw[i]);
        fitS.add(xc, allFit[i]);
        xc += xb;
    }
    
    allDataS = new XYSeriesCollection() ;
    allDataS.addSeries(rawS);
    allDataS.addSeries(fitS);
    if(firstTimeAround == false) myPlot.setDataset(allDataS);
  }
  /**
   * sets the center frequency
   * @param f
   */
  public void setCenterFrequency(double f){ centerX = f; }
  /**
   *  sets the frequency span of the plot
   * @param s
   */
  public void setFrequencySpan(double s) { spanX = s;}
  /**
   * states whether the plot should be refreshed
   * @return true if updates are requested
   */
  public boolean mustBeRefreshed() {
      // Only valid for a plot built with dynamic true, the only case where jbRefresh is created.
      return jbRefresh.isSelected(); 
  }
  
}
