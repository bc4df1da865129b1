/*
 * Builds two PNG charts of NuMI beam delivery over a date range: an integrated-uptime chart and a
 * histogram of protons per $00 cycle. main sets the range from two command-line timestamps or
 * defaults to the week ending at today's midnight. It fetches the $00 event times and the POT
 * readings, turns the readings into a running sum, and slices that sum between consecutive $00
 * events. Each slice is counted as up or down, plotted, and added to the histogram. The static
 * start and stop dates are shared by the fetch calls and the log messages.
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

public class NuMIUptime{
	
	private static Color fy20color = new Color(0x8e,0xfa,0x00);
	private static Color fy21color = new Color(0xff,0x00,0x1b);

	static private Date start = new Date();
	static private Date stop = new Date();

	static private String NuMIPOT="E:TR101D";
	
	/**
	 * Both date branches catch their own exceptions, so a bad argument is only logged and the
	 * previous start and stop values stay in force.
	 */
	public static void main(String[] args){
		
		Init.enableKerberosAuthentication();
		
		if (args.length==2){
			try {
				// Arguments are day, month, two-digit year, hour, minute and second, twelve digits
				// each; any other count of arguments selects the default week.
				SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyHHmmss");
				start = formatter.parse(args[0]);
				stop  = formatter.parse(args[1]);
				System.out.println("defined dates "+start+" to "+stop);
			} catch (Exception e) {
				System.out.println("In exception catch for setting user defined date ");
				e.printStackTrace();
			}
		}else{
			try {
				Calendar tmpTime=Calendar.getInstance();
				// The deprecated Date constructor counts years from 1900, hence the subtraction;
				// it also normalizes a day of month of -7 or less into the previous month.
				stop   = new Date(tmpTime.get(Calendar.YEAR)-1900,tmpTime.get(Calendar.MONTH),tmpTime.get(Calendar.DATE),0,0);
				start = new Date(tmpTime.get(Calendar.YEAR)-1900,tmpTime.get(Calendar.MONTH),tmpTime.get(Calendar.DATE)-7,0,0);
				System.out.println("default dates "+start+" to "+stop);
			} catch (Exception e) {
				System.out.println("In exception catch for setting week date ");
				e.printStackTrace();
			}

		}
		int i=0;
		try{
		
			String namex = "NuMI POT", namey="NuMI Uptime", namez="Model Uptime";
			
			TimeSeries plot0 = new TimeSeries(namex, Second.class);
			TimeSeries plot1 = new TimeSeries(namey, Second.class);
			TimeSeries plot2 = new TimeSeries(namez, Second.class);
		
		
			// SimpleHistogramDataset rejects overlapping bins and throws on an observation that
			// fits no bin. The two outer bins catch negative deltas and deltas at or above max.
			SimpleHistogramDataset dataset = new SimpleHistogramDataset("e12 per supercycle");
			double max=3000,min=0,size=(max-min)/100;
			dataset.addBin(new SimpleHistogramBin(-1000, min, true, false));
			dataset.addBin(new SimpleHistogramBin(max, 1.0e12, true, true));
			for(i=0;i<100;i++){
				// With size 30, each bin leaves out its upper edge, so neighbouring bins don't
				// overlap. Bin 0 is [0, 30) and bin 1 is [30, 60).
				double start2=min+i*size,stop2=min+(i+1)*size;
				dataset.addBin(new SimpleHistogramBin(start2, stop2, true, false));
			}
			dataset.setAdjustForBinSize(false);
			

				
			MyD44Variable  uv;
			MyD44Variable  uv2;
		
			
		System.out.println("fetching data  in range "+start+" to "+stop);
	
						// uv holds the $00 event times and uv2 holds the POT readings; every time
						// either returns is multiplied by 1000 below to get Date milliseconds.
						uv  = new MyD44Variable();
						uv2 = new MyD44Variable();
						
						
						System.out.println("getting datae00 G:E00TOT from EventC");
						try{
							uv.fetchOnLineData(start, stop, "G:E00TOT","EventC");
							}catch(Exception e){
								e.printStackTrace();
							}

						if(uv.isEmpty()) {
							System.out.println("Found no data for " + uv.getName() +" between "+ start +" - "+ stop);
						}
						System.out.println("have "+uv.getAllValues(0).length+" $00 events");
						
						System.out.println("getting data "+NuMIPOT+" from "+"Clock");
						try{
							uv2.fetchOnLineData(start, stop, NuMIPOT,"Clock");
						}catch(Exception e){
							e.printStackTrace();
						}
						
						System.out.println("have "+uv2.getAllValues(0).length+" NuMIPOT entries");
						if(uv2.isEmpty()) {
							System.out.println("Found no data for " + uv2.getName() +" between "+ start +" - "+ stop);
						}

					// running sum of the POT readings
					double totalPOT[]=new double[uv2.getAllValues(0).length];
					// Readings 5, 7, 3 give totalPOT 5, 12, 15, so the POT between two indices is
					// the difference of their sums; time[] keeps each reading's time for the log
					// lines.
					long time[]=new long[uv2.getAllValues(0).length];
					if(uv2.getAllValues(0).length>0){
						totalPOT[0]=uv2.getOneValue(0);
						time[0]=uv2.getTime(0);
						for(i=1;i<uv2.getAllValues(0).length;i++){
							totalPOT[i]=totalPOT[i-1]+uv2.getOneValue(i);
							time[i]=uv2.getTime(i);
							if(i%10000==0){
								Date date2=new Date(time[i]*1000);
								System.out.println("i "+i+" "+totalPOT[i]+" "+date2);
							}
						}
					}
					double model=81;
					// Two points at the first and last $00 times draw the flat 81% model line
					// across the whole range.
					plot2.addOrUpdate(new Second(new Date(uv.getTime(0)*1000)), model);
					plot2.addOrUpdate(new Second(new Date(uv.getTime(uv.getAllValues(0).length-1)*1000)), model);
					
					// tpos carries the index found for the previous event into the next search as
					// its third argument, and posStrt does the same for posEnd.
					int tpos=1,totUP=0;
					double targetPOT=20;
					System.out.println("starting the delta loop");
					if(uv2.getAllValues(0).length>0){
					for(i=1;i<uv.getAllValues(0).length;i++){
						int posStrt=uv2.getIndexNearTime(0, uv.getTime(i-1)*1000,tpos);
						int posEnd=uv2.getIndexNearTime(0,  uv.getTime(i)*1000,posStrt);	
						tpos=posEnd;
						if(i%600==0)System.out.println("i "+i+" "+posStrt+" "+posEnd);
						if(i%600==0){
							Date date1=new Date(time[posEnd]*1000);
							Date date2=new Date(uv.getTime(i)*1000);
							System.out.println("totUP "+totUP+" "+date2+" "+date1);
							}
						
						// a $00 cycle counts as up when it delivered more than targetPOT
						double delta=totalPOT[posEnd]-totalPOT[posStrt];
						if(delta>targetPOT)totUP++;
						plot0.addOrUpdate(new Second(new Date(uv.getTime(i)*1000)), totalPOT[posEnd]/1000);
						// Integrated uptime after i cycles: with totUP 3 at i 4 the point is 75%.
						plot1.addOrUpdate(new Second(new Date(uv.getTime(i)*1000)), 100.0*totUP/(1.0*i));
						dataset.addObservation(delta);
					}
					}
							
							// Unlike the plotted curve, this total divides by the full count of
							// $00 events rather than by the number of deltas.
							System.out.println("total up %"+ 100.0*totUP/uv.getAllValues(0).length);
							
						
				TimeSeriesCollection col0 = new TimeSeriesCollection(plot0);
				TimeSeriesCollection col1 = new TimeSeriesCollection(plot1);
				col1.addSeries(plot2);
						
				DateAxis domainAxis = new DateAxis("Date");

				NumberAxis volAxis=new NumberAxis("Num Protons (e15)");
				NumberAxis rangAxis = new NumberAxis("Integrated % Uptime");
	

				// Dataset 0 holds the uptime and model series on the 0 to 100 axis drawn as lines;
				// dataset 1 holds the cumulative POT on a second axis drawn as shapes.
				XYPlot plt = new XYPlot(col1, domainAxis, rangAxis, null);
				plt.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));
				XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
				plt.setDataset(1,col0);
				plt.setRangeAxis(1,volAxis);
				plt.setRenderer(1,renderer);
				plt.mapDatasetToRangeAxis(1,1);
				plt.getRenderer().setSeriesPaint(0,fy21color);
				renderer.setSeriesPaint(0,fy21color);

				// Series 1 of the primary dataset is the model line added to col1.
				plt.getRenderer().setSeriesPaint(1,Color.red);
				rangAxis.setUpperBound(100);
				rangAxis.setLowerBound(0);
				
		        DecimalFormat format = new DecimalFormat ("####.0;-####.0");
		        // The pattern keeps one decimal and shows a leading zero only when the integer
		        // part is nonzero, so 82.35 prints as 82.4.
		        String pct=format.format(100.0*totUP/uv.getAllValues(0).length);
		        String title="NuMI Uptime "+pct+"% ";
				JFreeChart chart = new JFreeChart(title+new Date(uv.getTime(0)*1000), JFreeChart.DEFAULT_TITLE_FONT, plt, true);
				File file = new File("NuMIUpdata.png");
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400 );

				// The x axis is clipped to the 0 to 3000 span of the inner bins, so the two
				// catch-all bins fall outside the visible range.
				NumberAxis axis1 = new NumberAxis("POT (e12) per supercycle");
				axis1.setLowerBound(min);
				axis1.setUpperBound(max);
				NumberAxis axis2 = new NumberAxis("Counts/1e13");
				XYPlot plot = new XYPlot(dataset, axis1, axis2, null);
				plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));
				JFreeChart chart2 = new JFreeChart("POT/supercycle "+new Date(uv.getTime(0)*1000), JFreeChart.DEFAULT_TITLE_FONT, plot, true);
				File file2 = new File("NuMIhist.png");
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file2), chart2, 600, 400 );
		
	} // try end
catch(Exception e){
	System.out.println("In exception catch for Station "+i);
	e.printStackTrace();
	System.out.println("In exception catch for Station "+i);
	}
		
	System.out.println("Bye Bye");
	// Reached on success and after the catch alike, so the process always exits with status 0.
	System.exit(0);

}

}
