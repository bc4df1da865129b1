package gov.velvetro.controls.tools.publicplots;
import hep.aida.ITree;
import hep.aida.ITuple;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** 
  * Class AEMPlots offers the subset of plots to publish from the AEMTool.
  */
public class AEMPlots
{

	/**
	 * These static fields are shared by all instances, and every chart reads its data from them.
	 */
	private static ITree masterTree;
	private static ITuple superTuple;
	private static String tupleName;
	private static int iRow;
	private Date[] storeStart;
	private double[] avePeakLum;
	private double[] hourGlass;
	private double[] effEmittance;
	private int[] storeNumber;
	/**
	 * A value of 1 marks an entry as usable; any other value makes the charts skip it.
	 */
	private int[] goodData;
	private int[] dataRow;
  private static StackingParameters[] stackParams; 
	private static SimpleDateFormat dFormat;
  /**
   * Selects the tuple layout and is passed to the luminosity models. The inefficiency charts
   * reject table 0.
   */
  private static int whichTable;

  /** This creates a chart with measured and predicted luminosity potential.
    * It also includes a chart plotting the ratio of measured and predicted potential.
    * @param fileName The filenames the chart is written to. 
    * @param dStart The start date (MM/dd/yyyy), only checked for its format. 
    * @param dStop The end date (MM/dd/yyyy), only checked for its format. 
    * @param numStore The number of data points. 
    * @return int status of call. 
    */
	public int createLuminosityPotentialvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		// The dates are parsed only to check their format and are then discarded. A parse failure
		// returns -1 before any file is written. SimpleDateFormat is lenient by default, so a
		// month of 13 rolls into the next year instead of failing.
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Potential");
		XYSeries seriesFit = new XYSeries("Model prediction");
		XYSeries seriesRelative = new XYSeries("Relative Luminosity Potential");

		MixedLuminosityPotential mixlumPot = new MixedLuminosityPotential(masterTree,tupleName,whichTable);
		LuminosityPotential lumPot = new LuminosityPotential(masterTree,tupleName,whichTable);

    int iLoop = 0;
		// iwhere counts good entries plotted, while iLoop walks the arrays. A bad entry decrements
		// iwhere, so numStore is a count of good entries, not an array length. Example: goodData
		// {1,0,1,1} with numStore 3 visits indices 0 to 3 and plots 0, 2 and 3. At least numStore
		// entries must be 1, or iLoop runs past the arrays and throws.
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{
        // get measured and model data
				double measPot = lumPot.getMeasuredPotential(dataRow[iLoop]);
				double stackSize = lumPot.getStackSize(dataRow[iLoop]);
				double predPot = lumPot.getModelData(stackSize);
				double ratioPot = measPot/predPot;

				double mixedPot = mixlumPot.getMeasuredPotential(dataRow[iLoop]); 
				double[] mixStack = mixlumPot.getPbarSize(dataRow[iLoop]);
				double mixpredPot = mixlumPot.getModelData(mixStack);
				double ratioMix = mixedPot/mixpredPot;


				// The two conditions exclude each other on mixedPot, so each store adds at most
				// one point per series. The plain model is used when only measPot passes 1.0, and
				// the mixed model when mixedPot exceeds 1.0. A mixedPot of exactly 1.0 adds
				// nothing.
				if (!Double.isNaN(stackSize) && measPot > 1.0 && mixedPot < 1.0 )
				{
					// fill luminosity potential plot 
					seriesMeasLumPot.add(storeNumber[iLoop], measPot );
					seriesFit.add(storeNumber[iLoop], predPot);
					seriesRelative.add(storeNumber[iLoop], ratioPot);
				}
				if (!Double.isNaN(stackSize) && mixedPot > 1.0 ) 
				{
					 seriesMeasLumPot.add(storeNumber[iLoop], mixedPot);
				   seriesFit.add(storeNumber[iLoop], mixpredPot);
					 seriesRelative.add(storeNumber[iLoop], ratioMix);
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		// create data sets and axes 
		XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesMeasLumPot);
		// This holds the ratio series, which is drawn on the second axis.
		XYSeriesCollection fitLumPot = new XYSeriesCollection(seriesRelative);

		dataLumPot.addSeries(seriesFit);

		NumberAxis xAxis = new NumberAxis("Store Number");
		// This lets the range follow the store numbers instead of stretching down to zero.
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");
		NumberAxis value2Axis = new NumberAxis("Measured/Predicted Potential");

		// Fixed bounds turn off auto-ranging on the ratio axis, so ratios outside 0.75 to 1.25
		// fall off the chart.
		value2Axis.setLowerBound(0.75);
		value2Axis.setUpperBound(1.25);

		// create main plot
	  XYPlot lumPotPlot = new XYPlot(dataLumPot,xAxis,valueAxis,null) ;
	 	lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		// create secondary axis
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
		lumPotPlot.setRangeAxis(1,value2Axis);
		lumPotPlot.setDataset(1,fitLumPot);
		lumPotPlot.setRenderer(1,rend2);
		// Dataset 1 is drawn against range axis 1, so the ratio keeps its own scale instead of
		// sharing the left axis.
		lumPotPlot.mapDatasetToRangeAxis(1,1);

		// create chart
		JFreeChart chart = new JFreeChart("Luminosity Potential",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			// Every name gets the same 600x400 PNG. The finally closes each stream even when
			// writing fails. The first failure returns -1, leaving earlier files written and later
			// ones untouched. An empty array writes nothing and returns 0.
			for(int i=0;i<fileName.length;i++)
			{
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;

	}

  /** This creates a chart with measured and model luminosity.
    * It also includes a chart plotting the ratio of measured and model luminosity.
    * @param fileName The filenames the chart is written to. 
    * @param dStart The start date (MM/dd/yyyy), only checked for its format. 
    * @param dStop The end date (MM/dd/yyyy), only checked for its format. 
    * @param numStore The number of data points. 
    * @return int status of call. 
    */
	public int createLuminosityModelRatioChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity ");
		XYSeries seriesFit = new XYSeries("Model Luminosity");
		XYSeries seriesRelative = new XYSeries("Relative Luminosity");

		LuminosityModel lumPot = new LuminosityModel(masterTree,tupleName,whichTable);

		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{
				
				double measPot = lumPot.getModelLuminosity(dataRow[iLoop]);
				// avePeakLum is indexed by tuple row through dataRow, while storeNumber and
				// goodData are indexed by the loop position iLoop.
				double ratioPot = avePeakLum[dataRow[iLoop]]/measPot;
				if (measPot > 1.0 )
				{

					seriesMeasLumPot.add(storeNumber[iLoop], avePeakLum[dataRow[iLoop]] );
					seriesFit.add(storeNumber[iLoop], measPot);
					seriesRelative.add(storeNumber[iLoop], ratioPot);
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesMeasLumPot);
		XYSeriesCollection fitLumPot = new XYSeriesCollection(seriesRelative);

		dataLumPot.addSeries(seriesFit);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Luminosity 1/microbarn/sec");
		NumberAxis value2Axis = new NumberAxis("Measured/Model Luminosity");

		value2Axis.setLowerBound(0.75);
		value2Axis.setUpperBound(1.25);

	  	XYPlot lumPotPlot = new XYPlot(dataLumPot,xAxis,valueAxis,null) ;
	 	lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());

		lumPotPlot.setRangeAxis(1,value2Axis);
		lumPotPlot.setDataset(1,fitLumPot);
		lumPotPlot.setRenderer(1,rend2);
		lumPotPlot.mapDatasetToRangeAxis(1,1);

		JFreeChart chart = new JFreeChart("Luminosity",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i < fileName.length; i++)
			{	
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;

	}

	/**
	 * Plots effective emittance and hourglass factor for each good store, each on its own range
	 * axis. Returns 0 on success, or -1 on bad date text or a write failure.
	 */
	public int createEffEmitHourGlassvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try 
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}           
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesEffEmit = new XYSeries("Calculated Effective Emittance");
		XYSeries seriesHourGlass = new XYSeries("HourGlass Factor");

		// fill both series from the good stores
		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{
				// effEmittance and hourGlass are indexed by loop position, not by tuple row.
				seriesEffEmit.add(storeNumber[iLoop], effEmittance[iLoop]);
				seriesHourGlass.add(storeNumber[iLoop], hourGlass[iLoop] );
			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		XYSeriesCollection dataEffEmit = new XYSeriesCollection(seriesEffEmit);
		XYSeriesCollection dataHourGlass = new XYSeriesCollection(seriesHourGlass);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Effective Emittance (\u00ac\u03c0 mm mr)" );
		NumberAxis value2Axis = new NumberAxis("Hour Glass Factor");

		XYPlot lumPotPlot = new XYPlot (dataEffEmit,xAxis,valueAxis,null) ;
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
		lumPotPlot.setRangeAxis(1,value2Axis);
		lumPotPlot.setDataset(1,dataHourGlass);
		lumPotPlot.setRenderer(1,rend2);
		lumPotPlot.mapDatasetToRangeAxis(1,1);

		JFreeChart chart = new JFreeChart("TeV Beam Parameters",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i< fileName.length; i++)
			{					
				File file = new File(fileName[i]); 
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}    
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * Plots one minus each of the four proton efficiency columns for each good store. Returns -1
	 * for table 0, bad date text or a write failure, and 0 otherwise.
	 */
	public int createTevProtonInEffvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try 
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}           
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesTevInject = new XYSeries("Tev Injection");
		XYSeries seriesTevat150 = new XYSeries("Tev @ 150");
		XYSeries seriesTevAccel = new XYSeries("Tev Acceleration");
		XYSeries seriesTevSqueeze = new XYSeries("Tev Squeeze");

		int colInject = -1;
		int col150 = -1;
		int colAccel = -1;
		int colSqueeze = -1;

    // Table 0 has no inefficiency columns and fails at once. Tables 1 and 2 keep the same
    // quantities at different column positions. Any other value leaves every column at -1.
    if (whichTable == 0)
    {
      return -1;
    }
    else if (whichTable == 1)
    {
       colInject = 194;
       col150 = 195;
       colAccel = 196;
       colSqueeze = 197;
    }
    else if (whichTable == 2)
    {
       colInject = 147;
       col150 = 148;
       colAccel = 149;
       colSqueeze = 150;
    }


		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{

				// getDouble reads the current row, so the cursor must move before the four reads.
				superTuple.setRow(dataRow[iLoop]);

        try
        {
				  // Each column has its own try, so a failed read drops only that series' point
				  // for this store. The column holds an efficiency, so 0.97 is plotted as 0.03.
				  // NaN values are skipped.
				  double ineff = 1.0 - superTuple.getDouble(colInject);
          if (!Double.isNaN(ineff)) seriesTevInject.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(col150);
          if (!Double.isNaN(ineff)) seriesTevat150.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colAccel);
          if (!Double.isNaN(ineff)) seriesTevAccel.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colSqueeze);
          if (!Double.isNaN(ineff)) seriesTevSqueeze.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		XYSeriesCollection dataInEff = new XYSeriesCollection(seriesTevInject);

		dataInEff.addSeries(seriesTevat150);
		dataInEff.addSeries(seriesTevAccel);
		dataInEff.addSeries(seriesTevSqueeze);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Tevatron Proton Ineffiencies");

		XYPlot lumPotPlot = new XYPlot (dataInEff,xAxis,valueAxis,null) ;
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		JFreeChart chart = new JFreeChart("TeV Beam Parameters",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i< fileName.length; i++)
			{					
				File file = new File(fileName[i]); 
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}    
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Same as the proton chart but reads the pbar columns. Returns -1 for table 0, bad date text
	 * or a write failure, and 0 otherwise.
	 */
	public int createTevPbarInEffvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try 
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}           
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesTevInject = new XYSeries("Tev Injection");
		XYSeries seriesTevat150 = new XYSeries("Tev @ 150");
		XYSeries seriesTevAccel = new XYSeries("Tev Acceleration");
		XYSeries seriesTevSqueeze = new XYSeries("Tev Squeeze");

		int colInject = -1;
		int col150 = -1;
		int colAccel = -1;
		int colSqueeze = -1;

    if (whichTable == 0)
    {
      return -1;
    }
    else if (whichTable == 1)
    {
       // These column numbers are not in phase order, so keep each name paired with its own
       // number.
       colInject = 169;
       col150 = 178;
       colAccel = 172;
       colSqueeze = 184;
    }
    else if (whichTable == 2)
    {
       colInject = 136;
       col150 = 139;
       colAccel = 137;
       colSqueeze = 141;
    }


		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{

				superTuple.setRow(dataRow[iLoop]);

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colInject);
          if (!Double.isNaN(ineff)) seriesTevInject.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(col150);
          if (!Double.isNaN(ineff)) seriesTevat150.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colAccel);
          if (!Double.isNaN(ineff)) seriesTevAccel.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colSqueeze);
          if (!Double.isNaN(ineff)) seriesTevSqueeze.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

    XYSeriesCollection dataInEff = new XYSeriesCollection(seriesTevInject);

		dataInEff.addSeries(seriesTevat150);
		dataInEff.addSeries(seriesTevAccel);
		dataInEff.addSeries(seriesTevSqueeze);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Tevatron Pbar Ineffiencies");

		XYPlot lumPotPlot = new XYPlot (dataInEff,xAxis,valueAxis,null) ;
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		JFreeChart chart = new JFreeChart("TeV Beam Parameters",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i< fileName.length; i++)
			{					
				File file = new File(fileName[i]); 
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}    
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Plots zero-stack and average stacking rates on one axis and the per-proton rate on a second,
	 * against store start time. There is no numStore: all iRow rows are scanned and filtered by
	 * date. Returns 0 on success or -1 on failure.
	 */
	public int createPbarStackRateChart(String[] fileName, String dStart, String dStop)
	{

    TimeSeries seriesZeroStack = new TimeSeries("Zero Stack Stack Rate",Second.class);
    TimeSeries seriesAveStack = new TimeSeries("Average Stack Rate",Second.class);
    TimeSeries seriesNormStack = new TimeSeries("Normalized Zero Stack Stack Rate",Second.class);

    Date dateStart = new Date();
    Date dateStop = new Date();
    int iOff = 5;
    try 
    {
      // This parses with the shared dFormat field rather than a local one. That field must be set
      // before this call, and its pattern decides which date text is accepted.
      dateStart = dFormat.parse(dStart);
      dateStop = dFormat.parse(dStop);
    }           
    catch(Exception e)
    {
      e.printStackTrace();
      return -1;
    }
    // Here storeStart, goodData and stackParams all share the row index j. The date window
    // includes dStart and excludes dStop.
    for (int j=0; j<iRow; j++) {
      if ((storeStart[j].compareTo(dateStart) >= 0) &&
          (storeStart[j].compareTo(dateStop) < 0) ) {
        // A row is plotted only when the entry five places later is also flagged good, so goodData
        // needs at least iRow + 5 entries.
        if (goodData[j] == 1 && goodData[j+iOff] == 1) {
          // TimeSeries throws if a second item is added for the same Second. That exception is not
          // caught here, so two stores starting in the same second abort the method.
          seriesZeroStack.add(new Second(storeStart[j]), stackParams[j].dzeroStackStackingRate);
          seriesAveStack.add(new Second(storeStart[j]), stackParams[j].daverageStackingRate);
          seriesNormStack.add(new Second(storeStart[j]),stackParams[j].dzeroStackStackingRatePerProton);
        }
      }
    }

    TimeSeriesCollection dataStackRate = new TimeSeriesCollection(seriesZeroStack);
	   dataStackRate.addSeries(seriesAveStack);
     TimeSeriesCollection dataSRperProton = new TimeSeriesCollection(seriesNormStack);

  	ValueAxis timeAxis = new DateAxis("  ");
  	NumberAxis valueAxis = new NumberAxis("Stacking Rate (mA/hour)");
  	NumberAxis value2Axis = new NumberAxis("Stacking Rate per proton");

	  XYPlot stackRatePlot = new XYPlot  (dataStackRate,timeAxis,valueAxis,null) ;
	  stackRatePlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

    XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
	  stackRatePlot.setRangeAxis(1,value2Axis);
	  stackRatePlot.setDataset(1,dataSRperProton);
	  stackRatePlot.setRenderer(1,rend2);
  	stackRatePlot.mapDatasetToRangeAxis(1,1);

	  JFreeChart chart = new JFreeChart("Stacking Rate",JFreeChart.DEFAULT_TITLE_FONT,stackRatePlot, true);

    try
    {
      for (int i = 0; i < fileName.length; i++)
      {	 
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);    
        try
        {
          ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);   
        }
        finally
        {
          fos.close();
        }
      }    
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return -1;
    }


	  return 0;
  }
}
