/*
 * Draws a JFreeChart time chart of the entries in drawn and keeps it current from live readings.
 * createChart builds either one subplot per entry or, in the merged modes, one subplot holding
 * every entry on its own coloured range axis. Each series is filled either from logger queries
 * (getData) or from the series already held in graphs. The graphs map, keyed by entry index as a
 * string, holds each series, its range axis and its tolerance text, and update, reRange and
 * data(int) all share it. update buffers one value per entry per call and flushes the buffers into
 * the series every UPDATE_PERIOD, while reGraph cycles the display mode and rebuilds the chart.
 */
package gov.velvetro.controls.applications.CrashStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class GraphPanel extends GenericPanel {
  
  /**
   * Milliseconds between flushes of buffered readings in update; REFRESH is both the extra series
   * capacity and the count of flushed points on entry 0 that triggers reRange.
   */
  private static long UPDATE_PERIOD = 5000;
  private static int REFRESH = 600;

  private HashMap graphs = new HashMap();
  private Vector drawn = null;
  private int refresh = 0;
  /**
   * Display mode 1 to 3: modes 2 and 3 merge all entries into one subplot, and mode 3 also stacks
   * each series in its own vertical band through range.
   */
  private int dspMode = 3;
  private boolean isMerged = dspMode >= 2;
  /**
   * When true, createChart reuses the points already held in graphs instead of querying loggers.
   */
  private boolean isGraphed = false;
  /**
   * When true, createChart adds no subplots until reGraph is called.
   */
  private boolean isLogged = false;
  
  public GraphPanel(boolean isLogged,Vector drawn) {
    
    // Save driver data
    this.isLogged = isLogged;
    this.drawn = drawn;

    // Setup panel
    setupPanel();

  }

  public void setupPanel() {

    // Clear panel
    removeAll();

    // Layout panel
    setLayout(new BorderLayout());
    

    // Setup specific flavors
    setupLowerPanel();

    // Update GUI
    revalidate();
    repaint();

  }
  
  private void setupLowerPanel() {

    // Scroll window for many outputs
    JScrollPane pane = new JScrollPane(createChart());
    add(pane,"Center");

  }

  // !!! - What to do with phases and PIs?
  private JPanel createChart() {
    
    // Create combined plot structure
    DateAxis domain = new DateAxis("Time");
    CombinedDomainXYPlot plot = new CombinedDomainXYPlot(domain);
    domain.setAutoRange(true);
    plot.setGap(10);
    plot.setOrientation(PlotOrientation.VERTICAL);

    // Loop over output
    if(!isGraphed) graphs.clear();
    
    int nLog = drawn.size();
    // Merged gives one subplot carrying nLog series, otherwise nLog subplots of one series each;
    // with no entries, merged mode makes no subplot.
    int nPlots = isMerged?Math.min(nLog,1):nLog;
    int nMult = isMerged?nLog:1;
    Vector data = ((nLog != 0)&&(!isGraphed)&&(!isLogged))?getData():null;
    Color[] clr = new Color[]{Color.red,Color.blue,Color.green,
			      Color.magenta,Color.black,Color.orange};
    for(int i=0; !isLogged && i<nPlots; i++) {

      // Get data
      TimeSeriesCollection dataset = new TimeSeriesCollection();
      NumberAxis range = null;
      XYPlot subplot = null;
      for(int j=0; j<nMult; j++) {
	int plt = isMerged?j:i;
	String[] entry = (String[])drawn.get(plt);
	String label = entry[0];
	TimeSeries series = new TimeSeries(label,Millisecond.class);
	Object[] log = isGraphed?data(plt):data(label,data);
	long[] times = (long[])log[0];
	double[] values = (double[])log[1];
	// entry[8] is the tolerance text, used to pad the axis and, in mode 3, to offset it into its
	// band.
	double[] rng = range(plt,nLog,values,Double.parseDouble(entry[8]));

	// Capture data points in queue
	for(int k=0; (times!=null)&&(k<times.length); k++) {
	  try {
	    // Stored times are in thousandths of a millisecond (data(int) multiplies by 1000), so they
	    // are divided back here; a duplicate period throws and that point is dropped.
	    series.add(new Millisecond(new Date(times[k]/1000)),values[k]);
	  } catch(Exception ex) {
	    // Skip points already entered at graph creation
	  }
	}
	// Keeps every loaded point plus room for REFRESH live points before the oldest are discarded.
	series.setMaximumItemCount((values==null)?REFRESH:values.length+REFRESH);
	// In merged mode each series gets its own dataset so it can be mapped to its own range axis at
	// index plt.
	dataset = isMerged?new TimeSeriesCollection():dataset;
	dataset.addSeries(series);

	// Configure plot axes
	range = new NumberAxis(label);
	range.setAutoRange(false);
	range.setLowerBound(rng[0]);
	range.setUpperBound(rng[1]);
	graphs.put(""+plt,new Object[] {series,range,entry[8]});
	if(isMerged) {
	  if(j==0) {
	    subplot = new XYPlot(dataset,null,range,new StandardXYItemRenderer());
	  } else {
	    // Later series are attached at index plt with their own renderer and axis and mapped
	    // one-to-one, so the colour clr[plt % 6] matches both the line and the axis label.
	    subplot.setDataset(plt,dataset);
	    subplot.setDomainAxis(plt,null);
	    subplot.setRangeAxis(plt,range);
	    subplot.setRenderer(plt,new StandardXYItemRenderer());
	    subplot.mapDatasetToRangeAxis(plt,plt);
	  }
	  subplot.getRenderer(plt).setSeriesPaint(0,clr[plt%clr.length]);
	  subplot.getRangeAxis(plt).setLabelPaint(clr[plt%clr.length]);
	}

      }
      
      // Create plot having range axis
      if(!isMerged) {
	subplot = new XYPlot(dataset,null,range,new StandardXYItemRenderer());
	subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
      }

      // Add subplot to main plot
      plot.add(subplot,1);

    }
    
    // Create chart
    String title = "";
    JFreeChart chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT,plot,false);
    return new ChartPanel(chart,true,false,true,true,true);

  }

  /**
   * Groups entries by the logger key entry[5] and makes one DataLogger query per logger for all
   * its names and entry[1] values. The window ends at entry[6] and starts entry[7] seconds
   * earlier, taken from the group's last entry because the loop overwrites t1 and t2. Results from
   * all loggers are concatenated in map iteration order.
   */
  private Vector getData() {
    Vector data = new Vector();

    // Regroup graph info
    int nLog = drawn.size();
    String[] status = new String[]{"0","0","0"};
    HashMap loggers = new HashMap();
    for(int i=0; i<nLog; i++) {
      String[] entry = (String[])drawn.get(i);
      Vector logger = (loggers.containsKey(entry[5]))?(Vector)loggers.get(entry[5]):new Vector();
      logger.add(entry);
      loggers.put(entry[5],logger);
    }

    // Obtain data
    Iterator iter = loggers.keySet().iterator();
    for(int i=0; iter.hasNext(); i++) {
      String key = (String)iter.next();
      Vector logger = (Vector)loggers.get(key);
      int nLogged = logger.size();
      String[] names = new String[nLogged];
      String[] pis = new String[nLogged];
      Date t1 = new Date();
      Date t2 = new Date();
      for(int j=0; j<nLogged; j++) {
	String[] entry = (String[])logger.get(j);
	names[j] = entry[0];
	pis[j] = entry[1];
	t1 = new Date((long)Double.parseDouble(entry[6])-1000*(long)Double.parseDouble(entry[7]));
	t2 = new Date((long)Double.parseDouble(entry[6]));
      }
      Vector logData = DataLogger.getLoggedData(status,key,names,pis,t1,t2);
      for(int j=0; j<logData.size(); j++) data.add(logData.get(j));
    }
    
    return data;
    
  }

  private long lastUpdate = -1;
  private Vector display = new Vector();
  /**
   * Each call appends entry[9] to that index's buffer in display. Once UPDATE_PERIOD has passed
   * since lastUpdate, the buffers are written to the series and cleared; this happens on the first
   * call, because lastUpdate starts at -1.
   */
  public void update(Vector drawn) {
    try {

      // Buffer time and data
      long time = System.currentTimeMillis();
      boolean isUpdate = time>=lastUpdate+UPDATE_PERIOD;
      String[] tol = new String[drawn.size()];
      for(int i=0; i<drawn.size(); i++) {
	String[] entry = (String[])drawn.get(i);
	Vector add = (i<display.size())?(Vector)display.get(i):new Vector();
	add.add(entry[9]);
	tol[i] = entry[8];
	if(i<display.size()) { 
	  display.setElementAt(add,i);
	} else {
	  display.add(add);
	}
      }

      // Update series
      for(int i=0; isUpdate&&i<display.size(); i++) {
	TimeSeries series = (TimeSeries)((Object[])graphs.get(""+i))[0];
	NumberAxis rng = (NumberAxis)((Object[])graphs.get(""+i))[1];
	Vector entry = (Vector)display.get(i);
	double[] range = {0,0};
	// A negative tolerance skips both adding points and growing the axis for that entry.
	for(int j=0; Double.parseDouble(tol[i])>=0&&j<entry.size(); j++) {
	  // Buffered values are taken as one second apart and ending now: three values flushed at time
	  // T land at T-2000, T-1000 and T.
	  long date = time-1000*(entry.size()-j-1);
	  double value = Double.parseDouble((String)entry.get(j));
	  try {
	    series.add(new Millisecond(new Date(date)),value);
	  } catch(Exception ex) {
	    // Skip duplicate
	  }
	  range[0] = (j==0)?value:Math.min(range[0],value);
	  range[1] = (j==0)?value:Math.max(range[1],value);
	}
	// Only entry 0 counts toward refresh, so reRange runs after about REFRESH flushed points of
	// that entry.
	refresh += (i==0)?entry.size():0;
	// The axis only grows here: the new bounds take the wider of the buffered extremes and the
	// current bounds, then pass through range padding.
	if((Double.parseDouble(tol[i])>=0)&&((range[0]<rng.getLowerBound())||
					     (range[1]>rng.getUpperBound()))) {
	  double low = Math.min(range[0],rng.getLowerBound());
	  double high = Math.max(range[1],rng.getUpperBound());
	  range = range(i,display.size(),Double.parseDouble(tol[i]),new double[]{low,high});
	  rng.setLowerBound(range[0]);
	  rng.setUpperBound(range[1]);
	}
      }

      // Update graph
      if(isUpdate) {
	display.clear();
	lastUpdate = time;
	if(refresh>=REFRESH) {
	  refresh = 0;
	  reRange();
	}
	revalidate();
	repaint();
      }

    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
   
  /**
   * Merges every logger result whose name contains key as a substring, so a label that is a prefix
   * of another label picks up both; times and values are round-tripped through strings into
   * parallel arrays.
   */
  private Object[] data(String key,Vector data) {
    Vector add = new Vector();
    for(int i=0; i<data.size(); i++) {
      Object[] entry = (Object[])data.get(i);
      boolean found = ((String)entry[0]).indexOf(key)>=0?true:false;
      if(found) {
        long[] times = (long[])entry[1];
        double[] values = (double[])entry[2];
	for(int j=0; times!=null&&j<times.length; j++) add.add(new String[]{""+times[j],""+values[j]});
      }
    }
    long[] times = new long[add.size()];
    double[] values = new double[add.size()];
    for(int i=0; i<times.length; i++) {
      times[i] = Long.parseLong(((String[])add.get(i))[0]);
      values[i] = Double.parseDouble(((String[])add.get(i))[1]);
    }
    return new Object[]{times,values};
  }
   
  /**
   * Reads a series back into the scaled-time layout createChart expects, multiplying milliseconds
   * by 1000.
   */
  private Object[] data(int plot) {
    TimeSeries series = (TimeSeries)((Object[])graphs.get(""+plot))[0];
    int count = series.getItemCount();
    long[] times = new long[count];
    double[] values = new double[count];
    for(int i=0; i<count; i++) {
      times[i] = 1000*series.getTimePeriod(i).getFirstMillisecond();
      values[i] = series.getValue(i).doubleValue();
    }
    return new Object[]{times,values};
  }
  
  /**
   * Bounds of data, padded by the overload below; null, empty or constant data gives the fixed
   * range 0 to 1.
   */
  private double[] range(int plot,int nPlots,double[] data,double tol) {
    double[] range = new double[]{0,0};
    for(int i=0; (data!=null)&&(i<data.length); i++) {
      range[0] = (i==0)?data[0]:Math.min(range[0],data[i]);
      range[1] = (i==0)?data[0]:Math.max(range[1],data[i]);
    }
    if(range[0]==range[1]) { range[0] = 0; range[1] = 1; }
    else range = range(plot,nPlots,tol,range);
    return range;
  }
  
  /**
   * Pads both ends by the span times |tol|, and in mode 3 also widens the axis by e per other plot
   * so this series sits in band plot counted from the bottom. With range 0..10, tol 0.1, nPlots 3
   * and plot 1: d=10, e=12, giving -13..23, so the data fills the middle third. The passed array
   * is modified and returned.
   */
  private double[] range(int plot,int nPlots,double tol,double[] range) {
    double d = range[1]-range[0];
    double t = Math.abs(tol);
    double e = (dspMode<=2)?0:d*(1+2*t);
    range[0] -= plot*e+d*t;
    range[1] += (nPlots-plot-1)*e+d*t;
    return range;
  }
  
  /**
   * Recomputes every axis from the full contents of its series, so axes can shrink again after
   * update has only widened them.
   */
  private void reRange() {
    int nPlots = graphs.values().size();
    for(int plt=0; plt<nPlots; plt++) {
      Object[] entry = (Object[])graphs.get(""+plt);
      TimeSeries series = (TimeSeries)entry[0];
      int count = series.getItemCount();
      double[] data = new double[count];
      double[] rng = new double[]{0,0};
      for(int i=0; i<data.length; i++) {
	data[i] = series.getValue(i).doubleValue();
	rng[0] = (i==0)?data[i]:Math.min(rng[0],data[i]);
	rng[1] = (i==0)?data[i]:Math.max(rng[1],data[i]);
      }
      double[] range = range(plt,nPlots,Double.parseDouble((String)entry[2]),rng);
      ((NumberAxis)entry[1]).setLowerBound(range[0]);
      ((NumberAxis)entry[1]).setUpperBound(range[1]);
    }
  }

  public void reGraph() {
    
    // Cycle through modes
    dspMode = isLogged?dspMode:(dspMode%3)+1;
    isMerged = dspMode>=2;
    isGraphed = !isLogged;
    isLogged = false;

    // Display data
    setupPanel();
    // Axes are recomputed for the new mode, since the mode 3 band offsets differ from those of
    // modes 1 and 2.
    reRange();

  }

}
