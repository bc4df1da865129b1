package gov.velvetro.controls.applications.DFG_plot;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** 
 * Plots multiple XY data sets for the Horizontal and Vertical planes
 * of each of the six Dual Function sectors.
 */
public class Multiplot {
	/** Maximum number of DFGs/PC */
	private static final int MAXARRAY = 20;
	
	/** Conversion from mRad to Amps */
	private static final double MRAD_TO_AMPS = 393.95;
	
	/** Plot type for the energy ramp plot */
	private static final int ENERGY = 8;         //default

	/** Choose plotType to show DAC mrad deviation (ENERGY) or current
	 *    callibration (SQUEEZE) from initial nominal callibration */
	private static final int SQUEEZE = 232;     //USE THIS FOR CURRENT CALLIBRATION PLOT

	/** Check if ANY change from measurement is > crosstalkLimit and 
	 *      set limit bit if needed */
	private static final boolean SLEWCHECK = true;
	/** Check for amp limit by max amps set during measurement and 
	 *      set limit bit if == amplimit and drop that trace */
	private static final boolean AMPCHECK = false;

	/** Limit flags per DFG: [0] amp limit reached, [1] slew limit reached */
	private static boolean[][] limits = new boolean[MAXARRAY][2];
	
	/** Array of integer energy settings from Callibration */
	private static final int enrgy[] = {150,200,300,400,500,600,700,800,900,980};
	
	/** Array of integer squeeze settings **/
	private static final int sqze[] = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25};

	/** Limit if max amps to be checked */
	private static int alimit;

	/** Limit if slew rate to be checked */
	private static double slimit;

	/** Type of plot. Energy or Current */
	private static int plottype;

	/**
	 * Static and shared by every Multiplot. Setupdata fills data1 and data2 and the constructor
	 * reads them straight after, so each instance must finish building before the next one calls
	 * Setupdata.
	 */
	private static XYDataset data1;
	private static XYDataset data2;
	private ChartPanel panel;

	

	/** Creates new Multiplot line chart object.
	 * choice 1 plots the first half of the DFGs, otherwise the second half.
	 * sect and plan select one of six Dual Function Sectors and the plane.
	 * type is the plot type, ENERGY or SQUEEZE. */
	public Multiplot(String title, int choice, char sect, char plan, int type, int amplimit, double mradlimit, boolean subnominal, StringBuffer buff){

		JFreeChart[] chart = new JFreeChart[2];
		// These statics must be set before Setupdata runs, because it reads plottype, alimit and
		// slimit.
		alimit = amplimit;
		slimit = mradlimit;
		plottype = type;
		double[][] scrap = new double[MAXARRAY][25];

		//CLEAR limit bits
		for(int ii = 0; ii < MAXARRAY; ii++) {
			// Limits are static and checkData only ever sets them true, so they must be cleared
			// for each new plot.
			limits[ii][0] = false;
			limits[ii][1] = false;
		}
		
		
		scrap = Setupdata(sect, plan, subnominal, buff);
		// On this path panel stays unset, so Getpanel returns null.
		if (scrap == null) {
			System.out.println("Setupdata failed!!!!");
			return;
		}

		if(choice == 1) {     //for Plot 1 (first half of DFGs) use panel 1

			chart[0] = ChartFactory.createXYLineChart(
					title,
					"Energy (GeV)", "Current (A)",
					data1, PlotOrientation.VERTICAL,
					true, true, false
			);

			// get a reference to the plot for further customisation...
			XYPlot plot = (XYPlot) chart[0].getPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setAutoRangeIncludesZero(true);
			// The range is fixed at -50 to 50 whatever the data, so values outside it fall off the
			// chart.
			axis.setLowerBound(-50.);
			axis.setUpperBound(50.);
			
			panel = new ChartPanel(chart[0], true, false, true, false, true);
		}
		else {              //for Plot 2 (last half of DFGs) use panel 2

			chart[1] = ChartFactory.createXYLineChart(
					title,
					"Energy (GeV)", "Current (A)",
					data2, PlotOrientation.VERTICAL,
					true, true, false
			);

			// get a reference to the plot for further customisation...
			XYPlot plot = (XYPlot) chart[1].getPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setAutoRangeIncludesZero(true);
			axis.setLowerBound(-50.);
			axis.setUpperBound(50.);
			
			panel = new ChartPanel(chart[1], true, false, true, false, true);
		}

	}
	
	
	/** Get Panel containing the plots for one sector and plane */
	public ChartPanel Getpanel() {
		return panel;
		
	}


	/** Convert mrads to amps
	 * @return current (Amps) */
	public static double convertmRadtoAmps(double mrads, int energy) {
		double result = 0;
		// For example, 1 mRad at 980 GeV gives 393.95 * 1 * 0.98 = 386.071 A, and at 150 GeV it
		// gives 59.0925 A.
		result = MRAD_TO_AMPS * mrads * (energy/1000.0);
		return result;
	}

	
	/** Convert current to mrads
	 * @return deviation (mRad) */
	public static double convertAmpstomRad(double amps, int energy) {
		double result = 0;
		// This is the inverse of convertmRadtoAmps. An energy of 0 gives Infinity or NaN, not an
		// exception.
		result = amps/(MRAD_TO_AMPS * (energy/1000.0));
		return result;
	}

	
	/** Reads the DFG data for one sector and plane from the buffer, builds the
	 * datasets for plot 1 (first 10 DFGs) and plot 2 (the rest) and returns the data array */
	public static double[][] Setupdata(char sector, char plane, boolean subnominal, StringBuffer buffer)
	{
		int search_start = 0;
		int search_end = 0;
		String energystring = null;
		double energy_value = 0.0;
		int index = 0;
		int num_entries = 0;             //how many entries to make for each DAC input
		int bufferpositionof = 0;
		int bufferindex = 0;
		// These counts match the lengths of enrgy (10) and sqze (25). Both tables are indexed up
		// to num_entries - 1.
		if(plottype == ENERGY) num_entries = 10;
		else num_entries = 25;

		//ARRAY to hold the energy ramp or squeeze runMRAD values
		double[][] data_array = new double[MAXARRAY][num_entries];

		String[] dfg_names = new String[MAXARRAY];
		String record = null;

		int recCount = 0;

		String tempstring = null;
		int stringfileline = 0;

		record = new String();
		
		while (recCount < MAXARRAY) {

			// Each record runs from just after the previous newline up to the next one. The first
			// search starts at index 1. Text after the last newline is never read.
			bufferindex = bufferpositionof + 1;
	    	if (bufferindex > buffer.length() || 
	    			(bufferpositionof = buffer.indexOf("\n", bufferindex)) == -1) break;

	    	if (bufferindex > bufferpositionof) continue;

	    	record = buffer.substring(bufferindex, bufferpositionof);
			// Every line is counted, including short ones, so the plottype thresholds below are
			// line numbers in the buffer.
			stringfileline++;
		   if (record.length() > 6) {
			   if (stringfileline > plottype) {     //fill array starting here
				   //the DFG name is the text before the first blank, minus its suffix
				   index = record.indexOf(' ');
				   if((plottype == ENERGY) && (stringfileline < 231)) {
					   // The name is the text before the first blank with 3 characters removed (4
					   // for SQUEEZE). Character 2 must match the plane and character 3 the
					   // sector.
					   dfg_names[recCount] = record.substring(0, index - 3);
						// A skipped record leaves recCount unchanged, so the next record
						// overwrites this name slot.
						if(dfg_names[recCount].charAt(2) != plane || dfg_names[recCount].charAt(3) != sector) continue;
				   }
				   else if((stringfileline >= SQUEEZE) && (plottype == SQUEEZE)) {     //also get the energy value for this DFG
					   dfg_names[recCount] = record.substring(0, index - 4);
					   	if(dfg_names[recCount].charAt(2) != plane || dfg_names[recCount].charAt(3) != sector) continue;

					   	// This uses the first match of the name anywhere in the buffer. It reads
					   	// the 7 characters ending one before the next "M" as mRad, converted at
					   	// 980 GeV. If there is no match, energy_value keeps the previous record's
					   	// value, or 0.0 for the first.
					   	if ((search_start = buffer.indexOf(dfg_names[recCount], 0)) != -1) {
					   		search_end = buffer.indexOf("M", search_start);
					   		energystring = buffer.substring(search_end-8, search_end - 1);
					   		energy_value = Double.valueOf(energystring).doubleValue();
					   		energy_value = convertmRadtoAmps(energy_value, 980);
					   	} else {
					   		System.out.println("Didn't find energy value!");
					   	}
				   } else continue;
				   
				   // Values start two characters after '=' and are 6 wide with one separator, so
				   // they step by 7. With '=' at 20, fields start at 22, 29, 36 and so on. A short
				   // last field takes the rest of the record.
				   index = record.indexOf('=') + 2;
				   tempstring = record.substring(index, index+6);

				   for (int ii = 0; ii < num_entries; ii++) { //6 digit data values MAX 25 entries
					   // The slew check uses raw mRad steps between neighbouring entries. The
					   // first entry is compared with itself, a difference of 0, so it is flagged
					   // only if slimit is 0 or below.
					   data_array[recCount][ii] = Double.valueOf(tempstring).doubleValue();
					   //Check if any crosstalk is above the limit
					   if(ii > 0) checkData(data_array[recCount][ii], data_array[recCount][ii-1], recCount, ii, true);
					   else checkData(data_array[recCount][ii], data_array[recCount][ii], recCount, ii, true);
					   if (ii + 1 == num_entries) break;
					   index = index + 7;
					   if ((index+6) > record.length()) {
						   tempstring = record.substring(index); //get rest of string
					   }
					   else {
						   tempstring = record.substring(index, index+6);
					   }
				   }

				   //Now adjust the data for current mrads at specified energy and add energy current
				   for (int ii = 0; ii < num_entries; ii++) {
					   // ENERGY converts each column at its own energy. SQUEEZE converts every
					   // column at 980 GeV and adds the energy current.
					   if(plottype == ENERGY) data_array[recCount][ii] = convertmRadtoAmps(data_array[recCount][ii], enrgy[ii]);
					   else data_array[recCount][ii] = energy_value + convertmRadtoAmps(data_array[recCount][ii], enrgy[9]);
    					   //Check if amps are above the limit
					   checkData(data_array[recCount][ii],0.0,recCount, ii, false);
				   }
				   recCount++;
			   
			   } 
		   }
		} 
		if(subnominal) {
			// The nominal subtraction runs after the limit checks, so the flags reflect the
			// unsubtracted values.
			data_array = DFGFrame.SubtractNominalfile(sector, plane, data_array, recCount);
		}
		
		//now make plot series
		XYSeries series[] = new XYSeries[recCount];

		for(int ii = 0; ii < recCount; ii++) {
			series[ii] = new XYSeries(dfg_names[ii]);

			if(plottype == ENERGY) {
				for (int jj = 0; jj < num_entries; jj++) {        //each will be plotted against energy as x value
					series[ii].add(enrgy[jj], data_array[ii][jj]); //variable loop length
				}
			}
			else {
				for (int jj = 0; jj < num_entries; jj++) {        //each will be plotted against current as x value
					series[ii].add(sqze[jj], data_array[ii][jj]); //variable loop length
				}				
			}
		}

		//Put the first 10 DFG series in dataset 1 and the rest in dataset 2,
		//  keeping only the series that reached the limits being checked
		XYSeriesCollection dat1 = new XYSeriesCollection();
		XYSeriesCollection dat2 = new XYSeriesCollection();

		for(int ii = 0; ii < recCount; ii++) {
 			if(ii < 10) {
				// A limit of 0 disables that check. With both at 0 every series is kept, and with
				// both nonzero a series needs both flags.
				if((!limits[ii][0] && alimit != 0) || (!limits[ii][1] && slimit != 0)) {
					continue;
				}
				dat1.addSeries(series[ii]);
			}
			else {
				if((!limits[ii][0] && alimit != 0) || (!limits[ii][1] && slimit != 0)) {
					continue;
				}
				dat2.addSeries(series[ii]);
			}
		}

		data1 = convert(dat1);
		data2 = convert(dat2);

		return data_array;
	}

	private static XYDataset convert(XYSeriesCollection dat) {
		// The collection itself is returned as the dataset, with no copy made.
		XYDataset chooseX = dat;
		return chooseX;
		
	}

	private static void checkData(double data1, double data2, int cnt, int ii, boolean check)
	{
		if(check) { 
			// Both tests use >=, so a difference or current exactly at the limit sets the flag.
			if(Math.abs( data2-data1) >= slimit) limits[cnt][1] = true;
		} else {
			if(Math.abs(data1) >= alimit) {
				limits[cnt][0] = true;
			}
		}
	}

	
	public static void main(String[] args) {

	}
}
