/*
 * Each run lists a directory of per-node files, writes one HTML index page per node-name prefix,
 * and then charts the last 24 hours of three logged values for each node. Those values are CPU and
 * two disk rates. The chart goes to a small and a large PNG, and nodes judged high are gathered
 * onto a separate page. createWebPlots rebuilds the static series and datasets for each node
 * before plotData fills them, so plotData depends on that order. main runs once, or repeats about
 * hourly when given any argument.
 */
package gov.velvetro.controls.applications.estatplots;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class Estatplots {
	
	/**
	 * Shared static state, reassigned for every node inside createWebPlots and then written out as
	 * two PNGs.
	 */
	private static JFreeChart plotDisplay = null;	
    private static DecimalFormat nf = new DecimalFormat("#0.00");
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");	
	
    private static boolean classBugs = false; // for debugging
     
    /**
     * A node is flagged when more than HIGH_THRESHOLD_COUNT samples exceed HIGH_THRESHOLD, counted
     * together over all three series rather than per series.
     */
    private static int HIGH_THRESHOLD = 50;
    private static int HIGH_THRESHOLD_COUNT = 20;
    
    private static String loggerNode = "estats";
    private static final String OSINFO_DIR = "/export/engines/files/osinfo";
    private static final String OUTPUT_DIR = "/export/engines/files/estatplots";
    
    /**
     * Order matters: index 0 feeds the CPU dataset and left axis, indexes 1 and 2 the disk
     * dataset, and fetchData builds device names in the same order.
     */
    private static String[] labels = 
    	{"%CPU", "Disk R/S", "Disk W/S"};

    private static TimeSeries[] series;
    private static TimeSeriesCollection datasetCPU;
    private static TimeSeriesCollection datasetDisk;
         
    /**
     * Builds three device names from the node (the bare name, then elements [3] and [4]) and
     * fetches each over begin..end from the "estats" logger node; the returned array always has
     * labels.length slots.
     */
    static D44Variable[] fetchData(String daeNode, Date begin, Date end) {
    	
		String[] names = new String[labels.length];
    	D44Variable[] vs =  new D44Variable[labels.length];
   	
    	names[0] = "G:" + daeNode;
    	names[1] = "G:" + daeNode + "[3]";
    	names[2] = "G:" + daeNode + "[4]";
    	
    	// One try covers the whole loop, so a failure at index i leaves that slot and every later
    	// one null; plotData skips null slots.
    	try {
    		for (int i = 0; i < names.length; i++) {
    			vs[i] = new D44Variable();
       			vs[i].fetchOnLineData( begin, end, names[i], loggerNode);
    		}
    	}
    	catch (Exception ex) {
    		System.out.println("Error fetching OSDA data for dae node " + 
    								daeNode + ": " + ex.getMessage());
    	}
    			
    	return vs;    	
    }

    /*
     * Add the fetched OSDA data to the given time series.
     * 
     * Returns true if more than HIGH_THRESHOLD_COUNT values exceed HIGH_THRESHOLD.
     */

    static boolean plotData(D44Variable[] v, TimeSeries[] ts) {
    	
      	long[] times = null;
      	double[] values = null;
      	int maxValues = 0;
      	int highCount = 0;
      	
      	// highCount is not reset per label, so CPU and disk samples all add to the same total.
      	for (int i = 0; i < labels.length; i++) {
      		
      		if (v[i] == null) {
      			System.out.println("No data for label " + labels[i]);
      			continue;
      		}
      		
      		if (v[i].isEmpty()) {
          		System.out.println("Found no data for " + v[i].getName());
      			continue;
      		}
      		
      		// An entry with an error is only logged; none of its values are plotted or counted.
      		if (v[i].hasError()) {
      			System.out.println("Error fetching data for: " + v[i].getName() + " " + v[i].getError().getACNetError());
      		}
      		else {  
      			if (classBugs) {
      				System.out.println(  "Found " + v[i].getNumberOfValues() +  " data points for device " + v[i].getName());
      			}
	    	    values = v[i].getAllValues(0);
	    	    times = v[i].getAllTimes(0);
	    	    
	    	    // The inner loop runs to getNumberOfValues, so both arrays taken from index 0 must
	    	    // hold at least that many entries.
	    	    maxValues = v[i].getNumberOfValues();

	    		if (classBugs) {
	    	       System.out.println("values length: " + values.length + " times length: " + times.length
	    	    		   + " max: " + maxValues);
	    		}
	    	    
	    	    for (int ii = 0; ii < maxValues; ii++ ) {
	    	    	
	    	    	// Strictly greater: a sample of 51 counts, one of exactly 50 does not.
	    	    	if (values[ii] > HIGH_THRESHOLD)
	    	    		highCount++;
	    	    	if (classBugs)
	    	    		System.out.println(ii + " data: " + nf.format(values[ii]) +  
	    	    				" time: " + (new Date(times[ii]*1000)));
	    			 	   
	    	    	try {
	    	    		// Times are seconds, scaled by 1000 for Date; Minute truncates to the
	    	    		// minute, so a second sample in a minute already present makes TimeSeries
	    	    		// throw SeriesException and that sample is dropped.
	    	    		ts[i].add( new Minute(new Date(times[ii]*1000)), values[ii]);
					}
	    	    	catch (SeriesException ex) {
						System.out.println( "Series add exception for i " + i + ": " + ex.getMessage());
	    	    	} 	    	           
	     	    }						
    		}
    	}
    	
    	boolean highThresholdHit = false;
    	// For example, 21 samples above the limit across the three series returns true; exactly 20
    	// returns false.
    	if (highCount > HIGH_THRESHOLD_COUNT)
    		highThresholdHit = true;
		return highThresholdHit;
    }
    
    
	
	public static void main(String[] args) {
		// Only the presence of an argument matters; its text is ignored.
		boolean  repeat = false;
		if (args.length > 0)
			repeat = true;

		for(;;) {
    		Date start = new Date();
  			System.out.println("Plot creation started at " + sdf.format(start));
  			
    		createWebPlots();

			Date end = new Date();
			// Integer division truncates to whole seconds.
			long durationSeconds = ((end.getTime() - start.getTime())/1000);
  			System.out.println("Plot creation finished at " + sdf.format(end) + "; " + durationSeconds + " + seconds");
			
  			if (!repeat)
  				System.exit(0);
  			// Sleeps 3600 minus the run time in seconds, so a 300-second run waits 3300 seconds
  			// and runs start about an hour apart; an interrupt is swallowed and the next run
  			// starts at once.
  			try {
				// sleep for the rest of the hour
				  Thread.sleep(1000*((60*60) - durationSeconds));
			} catch (InterruptedException e) {}
		}
	}

    	
	public static void createWebPlots() {
  		
		File dir = new File(OSINFO_DIR);
		File[] files = dir.listFiles();
		
		TreeMap<String, String> nodes = new TreeMap<String, String>();
		int count = 0;
		for (int ii = 0; ii < files.length; ii++ ) {
			String name = files[ii].getName();
			// The node name is the file name up to its first dot, e.g. dae12.txt gives dae12; only
			// names starting with "d" are kept, and the TreeMap removes duplicates and sorts them.
			int pos = name.indexOf(".");
			name = name.substring(0,pos);
			if (name.startsWith("d")) {
			   nodes.put(name, name);
			   count++;
			}
		}
		// Index pages are written from names alone, before any plotting, and link to PNGs that the
		// loop below produces.
		String[] types = new String[]{"dae", "dce", "dpe", "dse", "due"};
		for (int ii = 0; ii < types.length; ii++ )
			createHtml(types[ii], nodes);
			
		Date end = new Date();
		// The window is the 24 hours ending now, in milliseconds.
		long msecDayAgo =end.getTime() - (24*60*60*1000);
		Date begin = new Date(msecDayAgo);

		Vector<String> highNodes = new Vector<String>();
		D44Variable[] v = null;
		boolean threshold = false;
					
		for (String node: nodes.keySet()) {
			// New series and datasets for each node keep one node's data out of the next node's
			// chart.
			series =  new TimeSeries[labels.length];
			datasetCPU = new TimeSeriesCollection();
			datasetDisk = new TimeSeriesCollection();
	    	
	    	series[0] = new TimeSeries( labels[0], Minute.class);
	    	datasetCPU.addSeries(series[0]);
	    	series[1] = new TimeSeries( labels[1], Minute.class);
	    	datasetDisk.addSeries(series[1]);
	    	series[2] = new TimeSeries( labels[2], Minute.class);
	    	datasetDisk.addSeries(series[2]);
	    	
	    	// The chart starts with the CPU dataset as dataset 0 on the default axis; the disk
	    	// dataset is then added as dataset 1 and mapped to a second axis.
	    	plotDisplay = ChartFactory.createTimeSeriesChart(
	    			  node, "Time", "%CPU",
	    			  datasetCPU, true, true, true);
	    	
	    	XYPlot plot = plotDisplay.getXYPlot();
    
	    	NumberAxis axis2 = new NumberAxis("CPU %");
	    	axis2.setAutoRangeIncludesZero(true);
	    	plot.setRangeAxis(axis2);

 	    	axis2 = new NumberAxis("Operations/Sec");
	    	axis2.setAutoRangeIncludesZero(true);
	    	plot.setRangeAxis(1, axis2);

	        plot.setDataset(1,datasetDisk);
	        plot.mapDatasetToRangeAxis(1, 1);
	        
	    	// make the shapes visible
	        XYItemRenderer renderer = plot.getRenderer();
	        // Shapes are turned on for the default renderer only when it is a
	        // StandardXYItemRenderer.
	        if (renderer instanceof StandardXYItemRenderer) {
	            StandardXYItemRenderer rr = (StandardXYItemRenderer) renderer;
	            rr.setBaseShapesVisible(true);
	            rr.setShapesFilled(true);
	        }
	        
 	        // This renderer draws dataset 1, the disk data; its series 0, Disk R/S, is painted
 	        // black.
 	        StandardXYItemRenderer rr =new StandardXYItemRenderer();
	        rr.setSeriesPaint(0, Color.black);
            rr.setBaseShapesVisible(true);
	        plot.setRenderer(1, rr);
	        
	      	v = fetchData(node, begin, end);

	      	threshold = plotData(v, series);
	      	if (threshold) {
	      		// The background colour marks flagged nodes in the PNGs themselves, not only on
	      		// the high page.
	      		plotDisplay.setBackgroundPaint(Color.MAGENTA);
	      		highNodes.add(node);
	      	}
	      	else
	      		plotDisplay.setBackgroundPaint(Color.lightGray);

	      	// The 200x200 image goes under thumbnails and the 600x600 one beside the pages,
	      	// matching the img and href links the HTML pages write.
	      	String fullPath = OUTPUT_DIR + "/thumbnails/" + node + ".png";
	      	String tPath = OUTPUT_DIR + "/" + node + ".png";

	      	FileOutputStream out = null;
			try {
		    	if (classBugs) 
		    		System.out.println("Write files for node " + node);
				 out = new FileOutputStream(new File(fullPath));
				 ChartUtilities.writeChartAsPNG(out, plotDisplay, 200, 200);
				 out.close();
				 out = new FileOutputStream(new File(tPath));
				 ChartUtilities.writeChartAsPNG(out, plotDisplay, 600, 600);
				 out.close();
			}
			catch (Exception ex) {
				System.out.println("Error writing file " + fullPath + ": " + ex.getMessage());
			}
	    }
		
		// Runs after every node is processed, so the page lists only nodes flagged in this run, in
		// sorted order.
		createHighHtml(highNodes);
		return;
  	
	}
    	

	/*
	   create the html file with links to all the high 
	   CPU/Disk i/o engines
     */

	static void createHighHtml(Vector<String> nodes) {
	   		
   		String fname = OUTPUT_DIR + "/highstats.html";

   		if (classBugs) System.out.println("Writing high file html");
   		
    	try {
    		FileWriter fw = new  FileWriter(fname);
    		fw.write("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">\n" );
    		fw.write("<html>\n" );
    		fw.write("  <head>\n");
    		fw.write("<title>dpe Engine Monitoring</title>\n");
    		fw.write("</head>");
    		fw.write("<body bgcolor=\"#DFE9FF\" VLINK=\"#94d6e7\" ALINK=\"#0084a5\">\n");
    		fw.write("<table summary=\"Header 1\" width=\"100%\" cellpadding=5>\n");
    		fw.write("<tr>\n");
    		fw.write("<td align=center><strong><font size=+3>dpe Engine CPU and Disk Usage</font></strong></td>\n");
    		fw.write("</tr>\n");
    		fw.write("</table>\n");
    		fw.write("<table summary=\"Header 2\" align=center>\n");
    		fw.write("<tr>\n");
    		fw.write("<td align=center><font size=-1>(For Last 24 Hours)</font></td>\n");
    		fw.write("</tr>\n");
    		fw.write("</table>\n");
    		
    		fw.write("<table summary=\"dpe Engine CPU and Disk Usage\" width=\"100%\" cellpadding=5 border=0 bgcolor=\"DFE9FF\" align=center color=\"#00a5c6\">\n");
    		int cnt = 0;
    		for (String node : nodes) {
    			// Four cells per row: every fourth node closes the previous row, if there is one,
    			// and opens a new row.
    			if (cnt%4 == 0) {
    				if (cnt != 0)
    		    		fw.write("</tr>\n");
    	    		fw.write("<tr>\n");
    			}
    			fw.write("<td align=center valign=top>\n");
    			if (classBugs) System.out.println("Adding " + node + " to highfile.html");
    			// Each thumbnail links to the full-size PNG of the same node.
    			fw.write("<a href=\"./" + node + ".png\"><img src=\"./thumbnails/" + node + ".png\" alt=\"" + node + "\"></a><br>\n");
    			fw.write("<font size=-2>" + node + "</font><br>\n");
    			fw.write("</td>\n");
    			cnt++;
    		}
    		fw.write("</tr>\n");
    		fw.write("</table>\n");
    		fw.write("</body>\n");
    		fw.write("</html>\n");
    		fw.close();
    	}
    	catch (IOException ex) {
    		System.out.println("Error writing highestats.html: " + ex.getMessage());
    	}
    	return;

	}
	
	/**
	 * Writes <type>stats.html with one thumbnail cell for each node whose name starts with type.
	 */
	private static void createHtml(String type, TreeMap<String, String> nodes) {
		   	
    	String fname = OUTPUT_DIR + "/" + type + "stats.html";
    	
    	try {
    		FileWriter fw = new  FileWriter(fname);
    		fw.write("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">\n" );
    		fw.write("<html>\n" );
    		fw.write("  <head>\n");
    		fw.write("<title>" + type + " Engine Monitoring</title>\n");
    		fw.write("</head>");
    		fw.write("<body bgcolor=\"#DFE9FF\" VLINK=\"#94d6e7\" ALINK=\"#0084a5\">\n");
    		fw.write("<table summary=\"Header 1\" width=\"100%\" cellpadding=5>\n");
    		fw.write("<tr>\n");
    		fw.write("<td align=center><strong><font size=+3>" + type + " Engine CPU and Disk Usage</font></strong></td>\n");
    		fw.write("</tr>\n");
    		fw.write("</table>\n");
    		fw.write("<table summary=\"Header 2\" align=center>\n");
    		fw.write("  <tr>\n");
    		fw.write("    <td align=center><font size=-1>(For Last 24 Hours)</font></td>\n");
    		fw.write("  </tr>\n");
    		fw.write("</table>\n");
    		
    		fw.write("<table summary=\"" + type + " Engine CPU and Disk Usage\" width=\"100%\" cellpadding=5 border=0 bgcolor=\"DFE9FF\" align=center color=\"#00a5c6\">\n");
    		int cnt = 0;
    		// The first row is opened before the loop, so the loop closes and opens rows only from
    		// the fourth matching node on.
    		fw.write("  <tr>\n");
    		for (String node:nodes.keySet()) {
    			
    			// cnt grows only for matching nodes, so rows hold up to four of them.
    			if (cnt%4 == 0)
    				if (cnt != 0) {
    		    		fw.write("  </tr>\n");
    	    			fw.write("  <tr>\n");
    				}
    			
    			// A plain prefix test, so "dae" selects every node name beginning with dae.
    			if (node.startsWith(type)) {
    				fw.write("    <td align=center valign=top>\n");
    				fw.write("      <a href=\"./" + node + ".png\"><img src=\"./thumbnails/" + node + ".png\" alt=\"" + node + "\"></a><br>\n");
    				fw.write("      <font size=-2>" + node + "</font><br>\n");
    				fw.write("    </td>\n");
    				cnt++;
    			}
    			
    		}
    		fw.write("  </tr>\n");
    		fw.write("</table>\n");
    		fw.write("</body>\n");
    		fw.write("</html>\n");
    		fw.close();
    	}
    	catch (IOException ex) {
    		System.out.println("Error writing " + type + "stats.html: " + ex.getMessage());
    	}
    	return;
	}

}
