/*
 * Builds a cumulative uptime chart for E:TGTPWR from a day-by-day history kept in tgtpwr_data.txt.
 * main fixes the start date and sets the stop to today's midnight, then the constructor does all
 * the work in order: it parses the existing file into the shared dataList, fetches each day after
 * the last stored row through MyD44Variable and counts the samples above 10, rewrites the file
 * with old and new rows, and turns the rows into running totals. The running uptime percentage for
 * each day is plotted with JFreeChart and saved as a PNG.
 */
package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class powerUptimeCalc 
{

	 static private Date now;
	 private static int gSUCCESS = 0; 
	 private static boolean testing;
	 private Color fy24color = new Color(87,87,87);
	 /**
	  * Every three entries form one day's row, and each reader below steps through the list in
	  * threes.
	  */
	 private static ArrayList dataList;
  //data in ArrayList dataList is  fetchDateString, tor0Length, upTime

	public static void main(String[] args)
	{

		Date fyStart = new Date();
		Date fyStop = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// With no argument, testing keeps its default of false.
		if (args.length > 0) {
		
			if(args[0].equals("false")){
				testing = false;
			} else {
				testing = true;
			}
		}
		System.out.println("testing = " + testing);
		try{

			// public plot with FY data
			Calendar grCal = Calendar.getInstance();
            fyStart = sdf.parse("03/12/2024");
            // The deprecated Date constructor takes the year minus 1900 and a zero-based month,
            // which matches Calendar.MONTH, so this is today at 00:00.
            fyStop = new Date((grCal.get(Calendar.YEAR)  - 1900), grCal.get(Calendar.MONTH), grCal.get(Calendar.DATE), 0,0);
			
		} catch(Exception e){
			e.printStackTrace();
		}
		powerUptimeCalc analyzer = new powerUptimeCalc(fyStart, fyStop);
		System.exit(0);
	}

	public powerUptimeCalc(Date fyStart, Date fyStop){
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date today = new Date();
		Date fetchStart = new Date();
		// With no history file, fetching begins at fyStart.
		Date fetchDate = fyStart;

	    dataList = new ArrayList();	
		String lastRead = "";
		// Counts every row, whether read or fetched, and later sizes the arrays, so it must equal
		// dataList.size()/3.
		int uptimeDays = 0;
		boolean keepFile = false;
		try{			
			String fileName = "tgtpwr_data.txt";
			File inFile = new File(fileName);
			System.out.println("Opened " + fileName);
			FileReader fileInputStream = new FileReader(inFile);
			char singleChar[] = new char[1];
			String subBuffer = "";
			String delim = " ";
			int  charNum = 0, lineNum = 0;   //charnum == character offset;
			int brk = -1, state = 0;
			int i;  
			String bpmNoS = new String("0");
			String duplicate = new String("0");
			String date = new String();
			
			// state 0: date field, 1: sample count field, 2: uptime field
			while((i = fileInputStream.read(singleChar)) != brk){
			    charNum += 1;
						String singleString = new String(singleChar);
						switch (state){
							case 0:
								if(singleString.equals("\t")){
									date = subBuffer;
									state = 1;
									subBuffer = new String("");
								} else{
									subBuffer += singleString;
								}
								break;
							case 1:				
								if(singleString.equals("\t") ){
									bpmNoS = subBuffer;
									state = 2;
									subBuffer = new String("");
								}else{
									subBuffer += singleString;
								}
						
								break;
							case 2:
								// Ends a row. The file written below ends its rows with "\n" only.
								if(singleString.equals("\n") ||  singleString.equals("\0")  || singleString.equals("\r") ){
									duplicate = subBuffer;				   
									dataList.add(date);
									dataList.add(bpmNoS);
									dataList.add(duplicate);
									System.out.println("next list element" + date + " " + bpmNoS + " " + duplicate);
									lastRead = date;
									try{
										// After the loop, fetchDate holds the last row's date. A
										// row whose date fails to parse leaves the earlier value
										// in place.
										fetchDate = sdf.parse(lastRead);
									} catch(Exception pe){
										pe.printStackTrace();
									}
									//advance to next day
									uptimeDays += 1;
									subBuffer = new String("");
									state = 0;
								}
									else {
									subBuffer += singleString;
								}
						
								break;

							//end of parsing switch/case
						}

					}
			fileInputStream.close();
		} catch(Exception e){
			System.out.println("Unable to read tgtpwr_data, check file");
			// A missing file leaves keepFile false, so the file is created below. Any other read
			// error keeps the partly read file from being overwritten.
			keepFile = !(e instanceof FileNotFoundException);
			e.printStackTrace();
		}
		Calendar localCal = Calendar.getInstance();
		localCal.setTime(fetchDate);
		// Truncates to midnight so that each day fetched below covers exactly one calendar day.
		fetchDate = new Date((localCal.get(Calendar.YEAR)  - 1900), localCal.get(Calendar.MONTH), localCal.get(Calendar.DATE), 0,0);
		System.out.println("fetchDate =" + fetchDate + " fyStop " + fyStop);
		try{
			// Each pass fetches one day, from dayStart up to the next midnight, until it reaches
			// today's midnight.
			while(fetchDate.compareTo(fyStop) < 0){
				localCal.setTime(fetchDate);
				localCal.add(Calendar.DATE, 1);
				Date dayStart = fetchDate;
				Date dayStop = new Date((localCal.get(Calendar.YEAR)  - 1900), localCal.get(Calendar.MONTH), localCal.get(Calendar.DATE), 0,0);  
				double tor0Len = 0;
				double upTime = 0;
				try{
					MyD44Variable varTOR0  = new MyD44Variable();
					varTOR0.fetchOnLineData(dayStart, dayStop, "E:TGTPWR", "Clock", "e,00,e,2000");
					double tor0Vec [] = varTOR0.getAllValues(0);
					tor0Len = tor0Vec.length;
					System.out.println("tor0Len = " + tor0Vec.length + " " + dayStart + " " + dayStop);
					if(tor0Len > 0){
						for(int j = 0; j <tor0Len; ++j){
                            // Each sample above 10 counts as up, so upTime is a sample count and
                            // not a duration.
                            if (tor0Vec[j] > 10 ) upTime += 1;					
						}
					} else {
						tor0Len = 0;
					}
	
				} catch(Exception e){
					e.printStackTrace();
				}  
				// The row is labelled with the day's end. For example, data from 03/12 00:00 to
				// 03/13 00:00 is stored as 03/13, so the next run resumes at 03/13.
				dataList.add(sdf.format(dayStop));
				dataList.add(Double.toString(tor0Len));
				dataList.add(Double.toString(upTime));
				fetchDate = dayStop;
				uptimeDays += 1;
			}//end day loop

		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			String fileName = "tgtpwr_data.txt";
			File outFile = new File(fileName);
			// Unless reading stopped on an error in an existing file, the whole list, old rows and
			// new, overwrites the input file. The next run therefore starts from the last day
			// written here.
			if(!keepFile){
			// FileWriter truncates the file, so the whole list is written again.
			FileWriter myWriter = new FileWriter(outFile);
			System.out.println("writing out tgtpwr_data.txt");

			// Each loop takes three entries in turn. A list whose length is not a multiple of
			// three would throw and be caught below.
			Iterator iDataList = dataList.iterator();
			while(iDataList.hasNext()){
				//first field is the date
				String todaysElement = (String) iDataList.next();
				myWriter.write(todaysElement, 0, todaysElement.length());
				myWriter.write("\t", 0, 1); 
				todaysElement = (String) iDataList.next();
				myWriter.write(todaysElement, 0, todaysElement.length());
				myWriter.write("\t", 0, 1);
				todaysElement = (String) iDataList.next();
				myWriter.write(todaysElement, 0, todaysElement.length());
				myWriter.write("\n", 0, 1); 
			}
			myWriter.flush();
			myWriter.close();	
			}
		}catch(Exception e){
			e.printStackTrace();
		}



		//Now convert to arrays for calculation
		String[] fetchDateStrings = new String[uptimeDays];
		double[] tor0Lens = new double[uptimeDays];
		double[] uptimes = new double[uptimeDays];

		System.out.println("uptimeDays = " + uptimeDays);
		Iterator iDataList = dataList.iterator();
		int i = 0;
			
		while(iDataList.hasNext()){
			//first string day date
			fetchDateStrings[i] = (String) iDataList.next();
			System.out.println(fetchDateStrings[i]);
			// next number of samples
			tor0Lens[i] = (new Double((String) iDataList.next())).doubleValue();
			// next number of samples with power above threshold
			uptimes[i] = (new Double((String) iDataList.next())).doubleValue();
			i = i + 1;
		}
		// now prepare the plot
		TimeSeries series = new TimeSeries("% NuMI Uptime", Second.class);
		double sumTor0 = 0.0, sumUptime = 0.0;
		// Starts at index 1, so the first row never enters the totals. A row dated on fyStart is
		// also left out, because the comparison is strict.
		for (i = 1; i < uptimeDays; ++i){
			try{
				if(sdf.parse(fetchDateStrings[i]).compareTo(fyStart) > 0){
					sumTor0 += tor0Lens[i];
					sumUptime += uptimes[i];
					System.out.println(fetchDateStrings[i] + " " + sumTor0 + " " +sumUptime);
					// Plots the running ratio. For example, one day of 1440 samples with 1200 up,
					// then a day of 1440 with 1440 up, gives 100*2640/2880, or about 91.7%, on the
					// second point.
					series.add(new Second(sdf.parse(fetchDateStrings[i])), 100.0*sumUptime/sumTor0);
				}
		} catch (Exception e) {
				e.printStackTrace();
		}
		}
		TimeSeriesCollection data = new TimeSeriesCollection(series);

	   	DateAxis domain = new DateAxis(" ");

		NumberAxis range = new NumberAxis("Percentage");
		// The null renderer is replaced on the next lines.
		XYPlot plot = new XYPlot(data, domain, range, null);
    	StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
     	   new StandardXYToolTipGenerator());
		plot.setRenderer(renderer);
		renderer.setSeriesPaint(0, fy24color);
		// Pins the axis at zero so the percentage is not auto-scaled away from it.
		range.setLowerBound(0);
		JFreeChart chart = new JFreeChart("FY24 Integrated NuMI Uptime",
        								JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		try{
		//**************************assign output file***************************************************************************

			File outputFile = new File("FY24IntegratedNuMIUptime.png");
			// Writes a 600 by 400 image into the working directory.
			ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), chart, 600,400);
		} catch (Exception e){
			e.printStackTrace();
		}		
		
	}
}
