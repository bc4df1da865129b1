package gov.velvetro.controls.tools.publicplots;

import hep.aida.ITree;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

// Builds PNG luminosity charts from the store data for a date range.
public class AEMPlots {
    
    /**
     * The static fields are shared by every instance, so setting them for one chart changes them
     * for all.
     */
    private static ITree masterTree;
    private static String tupleName;
    private static int iRow;
    /**
     * These arrays run in parallel by row and must hold at least iRow entries. A row is plotted
     * only when its goodData is 1.
     */
    private Date storeStart[];
    private double avePeakLum[];
    private double protonBunch[];
    private double startStack[];
    private double startPbars[];
    private double startStash[];
    private int storeNumber[];
    private int goodData[];
    private int dataRow[];
    private int rankedStores[];
    private static int whichTable;

    
    
    /*
     * Generates a PNG file that plots the luminosity density (average peak luminosity per proton bunch,
     * normalised to 250) against the available Pbars for each store within a date range, split into
     * Recycler only, Accumulator only and combined stores.
     *
     * @param  fileName
     *         String array holding the names of the PNG files to be created.
     * @param  dStart
     *         String in MM/DD/YYYY format for the start of the date range. Only stores since this date are plotted.
     * @param  dStop
     *         String in MM/DD/YYYY format for the end of the date range. Only stores before this date are plotted.
     *
     * @return  returns 0 for successful operation, -1 on failure
     *
     */
    public int createLuminosityDensityBySourceChart(String [] fileName, String dStart, String dStop) {
	
	// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over instead
	// of failing. Text it cannot parse throws, and the method returns -1 before any file is
	// written.
	SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
	Date fyStart, fyStop;
	try {
	    fyStart = dFormat.parse(dStart);
	    fyStop = dFormat.parse(dStop);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	
    XYSeries seriesRecycler = new XYSeries("Recycler Only");

    XYSeries seriesCombined = new XYSeries("Combined");
    
    XYSeries seriesAccumulator = new XYSeries("Accumulator Only");
	    
	for (int j = 0; j < iRow; j++) {
		// The range is half-open, from dStart up to but not including dStop. Both dates parse to
		// midnight, so stores that start on the dStop day are left out.
		if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
		    // Average peak luminosity is scaled to 250 proton units. For example, 100 over 200
		    // gives 100/(200/250) = 125. A zero protonBunch gives Infinity, and 0/0 gives NaN; the
		    // checks below drop both.
		    double measLumPot = avePeakLum[j]/(protonBunch[j]/250.);
		    double stackSize = startPbars[j];
		    
		    // The bound of 1000000 also rejects Infinity, because Infinity < 1000000 is false.
		    if(Double.isNaN(stackSize)==false && Double.isNaN(measLumPot)==false && measLumPot<1000000) {
		    	
		    	
		    	// A store counts as combined only when both startStack and startStash exceed 1.
		    	// Stores with a value of exactly 1, or with both below 1, land in none of the
		    	// three series.
		    	if(startStack[j]>1 && startStash[j]>1) {
		    		seriesCombined.add(stackSize, measLumPot);
		    	}
		    	if(startStack[j]<1 && startStash[j]>1) {
		    		seriesRecycler.add(stackSize, measLumPot);
		    	}
		    	if(startStack[j]>1 && startStash[j]<1) {
		    		seriesAccumulator.add(stackSize, measLumPot);
		    	}
		    }
		}
	}
	
    // The order series are added sets their index, and so their default colour and legend order:
    // Recycler, Accumulator, then Combined.
    XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesRecycler);
    
    
    dataLumPot.addSeries(seriesAccumulator);
   
    dataLumPot.addSeries(seriesCombined);


    ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
    NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

    XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
    lumPotPlot.setRenderer(rend);

    JFreeChart chart = new JFreeChart("Luminosity Density by Source", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
    
    
    try{
    	
    	
    	// The same chart is written to every name in turn. An empty array writes nothing and still
    	// returns 0. If one write fails, the method returns -1, but files written before it stay
    	// on disk.
    	for(int i=0; i<fileName.length; ++i) {
    		File file = new File(fileName[i]);
    		FileOutputStream fos = new FileOutputStream(file);
    		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
    	}
        return 0;
    } catch(Exception ex){
        ex.printStackTrace();
        return -1;
    }
			
}
    
    
    
    /**
     * Plots each usable store's measured luminosity potential against stack size within the date
     * range. It also plots the 10 ranked stores, the first five usable rows and the model curve
     * from LuminosityPotential. Returns 0 on success and -1 on failure.
     */
    public int createLuminosityPotentialChart(String [] fileName, String dStart, String dStop) {
	
	SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
	Date fyStart, fyStop;
	try {
	    fyStart = dFormat.parse(dStart);
	    fyStop = dFormat.parse(dStop);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	
	XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Potential");
	XYSeries series10Best = new XYSeries("10 Best Stores");
	XYSeries seriesN[] = new XYSeries[5];
	XYSeries seriesFit = new XYSeries("Model prediction");

	int iLoop = 0;
	// This picks the first five rows with goodData 1, in row order. Decrementing iwhere retries
	// the same slot, while iLoop always advances. There must be at least five such rows, or iLoop
	// runs past the end of goodData.
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
	    }
	    else {
		iwhere--;
	    }
	iLoop++;
	}
	
	// Measured values and stack sizes come from this object by dataRow[j], not from the field
	// arrays.
	LuminosityPotential lumPot = new LuminosityPotential(masterTree, tupleName, whichTable);
	for (int j = 0; j < iRow; j++) {
		if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
		    double measLumPot = lumPot.getMeasuredPotential(dataRow[j]);
		    double stackSize = lumPot.getStackSize(dataRow[j]);
		    // Only the x value is checked for NaN, so a NaN measured potential is still added.
		    if(Double.isNaN(stackSize)==false) {
		    	seriesMeasLumPot.add(stackSize, measLumPot);
		    }
		}
	}
	
	// rankedStores needs at least 10 entries. These points ignore the date range and goodData, so
	// they can fall outside the plotted range.
	for (int j = 0; j < 10; j++) {
	    double measLumPot = lumPot.getMeasuredPotential(dataRow[rankedStores[j]]);
	    double stackSize = lumPot.getStackSize(dataRow[rankedStores[j]]);
	    if(Double.isNaN(stackSize)==false) {
	    	series10Best.add(stackSize, measLumPot);
	    }
	}
	
	// Row 0 of the model array holds x values and row 1 holds y values, over the stack range 0 to
	// 300.
	double modelLumPot[][] = lumPot.getModelData(0.0,300.0);
	int npoints = modelLumPot[0].length;
	for (int j = 0; j < npoints; j++) {
	    seriesFit.add(modelLumPot[0][j], modelLumPot[1][j]);
	}
	
	iLoop = 0;
	// This must select exactly the same rows as the first five-row loop. Otherwise seriesN[iwhere]
	// could be null, or carry the wrong store number as its name.
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		double measPot = lumPot.getMeasuredPotential(dataRow[iLoop]);
		double stackSize = lumPot.getStackSize(dataRow[iLoop]);
		if(Double.isNaN(stackSize)==false) {
			seriesN[iwhere].add(stackSize, measPot);
        }
	    }
	    else {
		iwhere--;
	    }
	    iLoop++;
	}

	XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
	XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesFit);
	dataLumPot.addSeries(series10Best);
	for (int i = 0; i < 5; i++) {
		dataLumPot.addSeries(seriesN[i]);
	}

	ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
	NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

	XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
    lumPotPlot.setRenderer(rend);

	XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
	// The model goes in dataset 1 with a line renderer, so it draws as a curve while the measured
	// points in dataset 0 draw as shapes.
	lumPotPlot.setDataset(1, fitLumPot);
	lumPotPlot.setRenderer(1, rend2);

	JFreeChart chart = new JFreeChart("Luminosity Potential", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
	
	try{
		for(int i=0; i<fileName.length; ++i) {
    	File file = new File(fileName[i]);
    	FileOutputStream fos = new FileOutputStream(file);
    	ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
		}
        return 0;
    } catch(Exception ex){
        ex.printStackTrace();
        return -1;
    }
			
}
    
    
    /**
     * Same as createLuminosityPotentialChart, but uses MixedLuminosityPotential and keeps only
     * points whose measured potential is above 1.0. Returns 0 on success and -1 on failure.
     */
    public int createMixedLuminosityPotentialChart(String [] fileName, String dStart, String dStop) {
	
	SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
	Date fyStart, fyStop;
	try {
	    fyStart = dFormat.parse(dStart);
	    fyStop = dFormat.parse(dStop);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	
	XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Potential");
	XYSeries series10Best = new XYSeries("10 Best Stores");
	XYSeries seriesN[] = new XYSeries[5];
	XYSeries seriesFit = new XYSeries("Model prediction");

	int iLoop = 0;
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
	    }
	    else {
		iwhere--;
	    }
	iLoop++;
	}
	
	MixedLuminosityPotential lumPot = new MixedLuminosityPotential(masterTree, tupleName, whichTable);
	for (int j = 0; j < iRow; j++) {
		if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
		    double measLumPot = lumPot.getMeasuredPotential(dataRow[j]);
		    double stackSize = lumPot.getStackSize(dataRow[j]);
		    // A NaN measured potential fails the > 1.0 test, so it is dropped along with small
		    // values.
		    if(Double.isNaN(stackSize)==false && measLumPot > 1.0) {
		    	seriesMeasLumPot.add(stackSize, measLumPot);
		    }
		}
	}
	
	for (int j = 0; j < 10; j++) {
	    double measLumPot = lumPot.getMeasuredPotential(dataRow[rankedStores[j]]);
	    double stackSize = lumPot.getStackSize(dataRow[rankedStores[j]]);
	    if(Double.isNaN(stackSize)==false && measLumPot > 1.0) {
	    	series10Best.add(stackSize, measLumPot);
	    }
	}
	
	double modelLumPot[][] = lumPot.getModelData(0.0,300.0);
	int npoints = modelLumPot[0].length;
	for (int j = 0; j < npoints; j++) {
	    seriesFit.add(modelLumPot[0][j], modelLumPot[1][j]);
	}
	
	iLoop = 0;
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		double measPot = lumPot.getMeasuredPotential(dataRow[iLoop]);
		double stackSize = lumPot.getStackSize(dataRow[iLoop]);
		if(Double.isNaN(stackSize)==false && measPot > 1.0) {
			seriesN[iwhere].add(stackSize, measPot);
        }
	    }
	    else {
		iwhere--;
	    }
	    iLoop++;
	}

	XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
	XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesFit);
	dataLumPot.addSeries(series10Best);
	for (int i = 0; i < 5; i++) {
		dataLumPot.addSeries(seriesN[i]);
	}

	ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
	NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

	XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
    lumPotPlot.setRenderer(rend);

	XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
	lumPotPlot.setDataset(1, fitLumPot);
	lumPotPlot.setRenderer(1, rend2);

	JFreeChart chart = new JFreeChart("Combined Luminosity Potential", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
	
	try{
		for(int i=0; i<fileName.length; ++i) {
			File file = new File(fileName[i]);
			FileOutputStream fos = new FileOutputStream(file);
			ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
		}
        return 0;
    } catch(Exception ex){
        ex.printStackTrace();
        return -1;
    }
			
}
    
    /**
     * Plots measured average peak luminosity against the luminosity from LuminosityModel for each
     * usable store in the date range, with a y = x reference line. Returns 0 on success and -1 on
     * failure.
     */
    public int createLuminosityModelChart(String [] fileName, String dStart, String dStop) {
		
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart, fyStop;
		try {
		    fyStart = dFormat.parse(dStart);
		    fyStop = dFormat.parse(dStop);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return -1;
		}
		
		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity");
		XYSeries seriesN[] = new XYSeries[5];
		XYSeries seriesFit = new XYSeries("Perfect Agreement");
	
		int iLoop = 0;
		for (int iwhere = 0; iwhere < 5; iwhere++) {
		    if (goodData[iLoop] == 1) {
			seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
		    }
		    else {
			iwhere--;
		    }
		iLoop++;
		}
		
		LuminosityModel lumMod = new LuminosityModel(masterTree, tupleName, whichTable);
		for (int j = 0; j < iRow; j++) {
			if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
			    double measLum = avePeakLum[dataRow[j]];
			    double modelLum = lumMod.getModelLuminosity(dataRow[j]);
			    // Only the model value is checked for NaN. The measured luminosity is plotted as
			    // read.
			    if(Double.isNaN(modelLum)==false) {
			    	seriesMeasLumPot.add(modelLum, measLum);
			    }
			}
		}
		
			iLoop = 0;
			for (int iwhere = 0; iwhere < 5; iwhere++) {
			    if (goodData[iLoop] == 1) {
				double measLum = avePeakLum[dataRow[iLoop]];
			    double modelLum = lumMod.getModelLuminosity(dataRow[iLoop]);
				if(Double.isNaN(modelLum)==false) {
					seriesN[iwhere].add(modelLum, measLum);
		        }
			    }
			    else {
				iwhere--;
			    }
			    iLoop++;
			}

	    // These two points draw the y = x line from 0 to 150. A store on the line has measured
	    // luminosity equal to the model.
	    seriesFit.add(0.0,0.0);
	    seriesFit.add(150.0,150.0);
		
		XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
		XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesFit);
		for (int i = 0; i < 5; i++) {
			dataLumPot.addSeries(seriesN[i]);
		}

		ValueAxis xAxis = new NumberAxis("Model Luminosity 1/microbarn/sec ");
		NumberAxis valueAxis = new NumberAxis("Measured Luminosity 1/microbarn/sec");

		XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
	    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	    lumPotPlot.setRenderer(rend);

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
		lumPotPlot.setDataset(1, fitLumPot);
		lumPotPlot.setRenderer(1, rend2);

		JFreeChart chart = new JFreeChart("Luminosity Model", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
		
		try{
			for(int i=0; i<fileName.length; ++i) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
			}
	        return 0;
	    } catch(Exception ex){
	        ex.printStackTrace();
	        return -1;
	    }
				
	}
    /*
     * Generates a PNG file that plots the measured luminosity potential of Accumulator only stores
     * and of Accumulator & Recycler stores within a date range, together with the model prediction
     * for each. See LuminosityPotential.java and MixedLuminosityPotential.java for more detail.
     *
     * @param  fileName
     *         String array holding the names of the PNG files to be created.
     * @param  dStart
     *         String in MM/DD/YYYY format for the start of the date range. Only stores since this date are plotted.
     * @param  dStop
     *         String in MM/DD/YYYY format for the end of the date range. Only stores before this date are plotted.
     *
     * @return  returns 0 for successful operation, -1 on failure
     *
     */
    
    public int createCombinedLuminosityPotentialChart(String [] fileName, String dStart, String dStop) {
		
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart, fyStop;
		try {
		    fyStart = dFormat.parse(dStart);
		    fyStop = dFormat.parse(dStop);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return -1;
		}
		
		XYSeries seriesAccLumPot = new XYSeries("Accumulator Only Stores");
		XYSeries seriesBothLumPot = new XYSeries("Accumulator & Recycler Stores");
		XYSeries seriesAccFit = new XYSeries("Accumulator only prediction");
		XYSeries seriesBothFit = new XYSeries("Accumulator & Recycler prediction");

		// Each row is evaluated by both models. The Accumulator-only model supplies the stack size
		// for both series.
		MixedLuminosityPotential mlumPot = new MixedLuminosityPotential(masterTree, tupleName, whichTable);
		    
		LuminosityPotential lumPot = new LuminosityPotential(masterTree, tupleName, whichTable);
		
		for (int j = 0; j < iRow; j++) {
			if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
			    double measLumPot = lumPot.getMeasuredPotential(dataRow[j]);
			    double stackSize = lumPot.getStackSize(dataRow[j]);
			    double mixedLumPot = mlumPot.getMeasuredPotential(dataRow[j]);
			    mlumPot.getStackSize(dataRow[j]);
			    // A store counts as Accumulator-only when the mixed potential is below 1.0. A
			    // store with both potentials above 1.0 goes only into the combined series.
			    if(Double.isNaN(stackSize)==false && measLumPot > 1.0 && mixedLumPot < 1.0 ) {
			    	seriesAccLumPot.add(stackSize, measLumPot);
			    }

			    if(Double.isNaN(stackSize)==false && mixedLumPot > 1.0) {
				    seriesBothLumPot.add(stackSize, mixedLumPot);
				}
			}
		}
	
		double modelLumPot[][] = lumPot.getModelData(0.0,300.0);
		double modelBothLumPot[][] = mlumPot.getModelData(0.0,300.0);
		// The point count comes from the Accumulator-only model. The mixed model array must be at
		// least this long, or the loop overruns it.
		int npoints = modelLumPot[0].length;
		for (int j = 0; j < npoints; j++) {
		    seriesAccFit.add(modelLumPot[0][j], modelLumPot[1][j]);
		    seriesBothFit.add(modelBothLumPot[0][j], modelBothLumPot[1][j]);
		}
	   	XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesAccLumPot);
		XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesAccFit);
		dataLumPot.addSeries(seriesBothLumPot);
		fitLumPot.addSeries(seriesBothFit);

		ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
		NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

		XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
	    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	    lumPotPlot.setRenderer(rend);

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
		// Series 0 is the Accumulator-only prediction and series 1 the combined one, following the
		// order they are added to fitLumPot below.
		rend2.setSeriesPaint(0,Color.red);
		rend2.setSeriesPaint(1,Color.blue);
		lumPotPlot.setDataset(1, fitLumPot);
		lumPotPlot.setRenderer(1, rend2);

		JFreeChart chart = new JFreeChart("Combined Luminosity Potential", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
		
		try{
			for(int i=0; i<fileName.length; ++i) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
			}
	        return 0;
	    } catch(Exception ex){
	        ex.printStackTrace();
	        return -1;
	    }
				
	}
    
    /*
     *  Generates a PNG file that plots the measured average peak luminosity of each store
     *  versus the available Pbars at the start of the store, within a date range.
     *
     * @param  fileName
     *         String array holding the names of the PNG files to be created.
     * @param  dStart
     *         String in MM/DD/YYYY format for the start of the date range. Only stores since this date are plotted.
     * @param  dStop
     *         String in MM/DD/YYYY format for the end of the date range. Only stores before this date are plotted.
     *
     * @return  returns 0 for successful operation, -1 on failure
     *
     */
    
    public int createLuminosityvsPbarsChart(String [] fileName, String dStart, String dStop) {
		
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart, fyStop;
		try {
		    fyStart = dFormat.parse(dStart);
		    fyStop = dFormat.parse(dStop);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return -1;
		}
		
		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity");
		XYSeries series10Best = new XYSeries("10 Best Stores");
		XYSeries seriesN[] = new XYSeries[5];
	
		int iLoop = 0;
		for (int iwhere = 0; iwhere < 5; iwhere++) {
		    if (goodData[iLoop] == 1) {
			seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
		    }
		    else {
			iwhere--;
		    }
		iLoop++;
		}
		
		// Rows are read directly by index j here, and so are the ranked and first-five points
		// below, without going through dataRow.
		for (int j = 0; j < iRow; j++) {
			if( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
				if(Double.isNaN(startPbars[j])==false) {
					seriesMeasLumPot.add(startPbars[j], avePeakLum[j]);
			    }
			}
		}
		
		// The ten ranked stores are drawn whatever their date or goodData value.
		for (int j = 0; j < 10; j++) {
			if(Double.isNaN(startPbars[rankedStores[j]])==false) {
				series10Best.add(startPbars[rankedStores[j]], avePeakLum[rankedStores[j]]);
		    }
		}
		
		iLoop = 0;
		for (int iwhere = 0; iwhere < 5; iwhere++) {
		    if (goodData[iLoop] == 1) {
				if(Double.isNaN(startPbars[iLoop])==false) {
					seriesN[iwhere].add(startPbars[iLoop], avePeakLum[iLoop]);
		        }
		    }
		    else {
			iwhere--;
		    }
		iLoop++;
		}
		
		XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
		dataLumPot.addSeries(series10Best);
		for (int i = 0; i < 5; i++) {
			dataLumPot.addSeries(seriesN[i]);
		}

		ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
		NumberAxis valueAxis = new NumberAxis("Instantaneous Luminosity 1/microbarn/sec");

		XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
	    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	    lumPotPlot.setRenderer(rend);
		
		JFreeChart chart = new JFreeChart("Luminosity vs Available Pbars", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
//Create and save PNG of plot using JFreeChart library
		try{
			for(int i=0; i<fileName.length; ++i) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
			}
	        return 0;
	    } catch(Exception ex){
	        ex.printStackTrace();
	        return -1;
	    }
				
	}
    
}
