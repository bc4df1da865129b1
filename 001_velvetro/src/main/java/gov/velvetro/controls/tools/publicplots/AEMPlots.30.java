package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITreeFactory;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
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
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class AEMPlots {

	private static IAnalysisFactory af;
	private static Date now;
	private static int gSUCCESS = 0;
	private static int iRow;
	private static boolean testing = true;
	private Date[] storeStart;
	private int[] storeNumber;
	private static StackingParameters[] stackParams;
	private static stackingEfficiency[] stackEffs;

	private double bestHour;
	private Date bestTime;
	private double bestStackHour;
	private Date bestStackTime;

	private static SimpleDateFormat dFormat;

	private Color fy07color = new Color( 150, 75, 75 );
	private static Date fy07Start = null;
	private static Date fy07Stop = null;

	private Color fy08color = new Color( 230, 150, 15);
	private static Date fy08Start = null;
	private static Date fy08Stop = null;

	private Color fy09color = new Color( 126, 0, 252 );
	private static Date fy09Start = null;
	private static Date fy09Stop = null;

	private Color fy10color = new Color( 128, 0, 0 );
	private static Date fy10Start = null;
	private static Date fy10Stop = null;

	private Color fy11color = new Color( 102, 102, 102 );
	private static Date fy11Start = null;
	private static Date fy11Stop = null;

	private int writeStackParameterArray() {

		try {	
			File file = new File("stacking_fits.txt");  
			FileWriter fos = new FileWriter(file);
			String line = new String("");
			// Two decimals, no leading zero below one: 0.5 gives ".50", 123.456 gives "123.46",
			// -2.5 gives "-2.50".
			DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
			// storeNumber, stackParams and stackEffs must each hold at least iRow entries. Each
			// output file is rewritten from scratch on every call.
			for( int l=0; l<iRow; ++l ) {
				line = 	storeNumber[l+0]+" "
					+df2.format(stackParams[l+0].dzeroStackStackingRate)+" "
					+df2.format(stackParams[l+0].dzeroStackingRateStackSize)+" "
					+df2.format(stackParams[l+0].dzeroStackStackingRatePerProton)+" "
					+df2.format(stackParams[l+0].dzeroStackingRateStackSizePerProton)+" "
					+df2.format(stackParams[l+0].dmtor109avg)+" "
					+df2.format(stackParams[l+0].daprdctnavg)+" "
					+df2.format(stackParams[l+0].dmaxstacksize)+" "
					+df2.format(stackParams[l+0].dtimeLineFactor)+" "
					+df2.format(stackParams[l+0].daverageStackingRate)+"\n";
				fos.write(line,0,line.length());
			}
			fos.flush();
			fos.close();

			file = new File("stacking_profiles.html");  
			fos = new FileWriter(file);
			line = new String("");
			for( int l=0; l<iRow; ++l ) {
				line = "<a href=profiles/PbarStackProfileStore"+storeNumber[l+0]+".png>"+storeNumber[l+0]+"</a>"
					+storeStart[l]+" ZSSR = "+df2.format(stackParams[l+0].dzeroStackStackingRate)
					+" Stack Size at Zero Stacking Rate = "+df2.format(stackParams[l+0].dzeroStackingRateStackSize)
					+"<br>";
				fos.write(line,0,line.length());
			}
			fos.flush();
			fos.close();

			file = new File("stacking_efficiency.txt");  
			fos = new FileWriter(file);
			line = new String("");
			for( int l=0; l<iRow; ++l ) {
				line = storeNumber[l+0]+" "
					+df2.format(stackEffs[l+0].getAverageRate())+" "
					+df2.format(stackEffs[l+0].getCorrectedAverageRate())+" "
					+df2.format(stackEffs[l+0].getAverageProduction())+"\n";
				fos.write(line,0,line.length());
			}
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		// Failures in this AIDA block are printed but leave the result at gSUCCESS; only the
		// text-file block above returns -1.
		try {
		
			ITreeFactory tfact = af.createTreeFactory();
			// The last two arguments are readOnly and createNew, so with testing set the existing
			// store is opened rather than created anew.
			ITree stree = tfact.create("stackingFits.aida", "xml", false, !testing);
			ITupleFactory tf = af.createTupleFactory(stree);
			String colNames = "int storeNumber = 0, double ZSSR = 0., double ZSRSize = 0., double ZSSRperProton = 0., ";
			colNames += "ZSRSizeperProton = 0., double Tor109Avg = 0., double PrdctnAvg = 0., ";
			colNames += "double MaxStack = 0., double timeLineFactor = 0., double AveStackRate = 0., double ZSSRgt80 = 0., double ZSRSizegt80 = 0., string Date = abcd";
			ITuple tupleStack = tf.create("StackingFits","StackingFits",colNames,"");
			int colStore = tupleStack.findColumn("storeNumber");
			int colZSSR = tupleStack.findColumn("ZSSR");
			int colZSRSize = tupleStack.findColumn("ZSRSize");
			int colZSSR80 = tupleStack.findColumn("ZSSRgt80");
			int colZSRSize80 = tupleStack.findColumn("ZSRSizegt80");
			int colZSSRpp = tupleStack.findColumn("ZSSRperProton");
			int colZSRSizepp = tupleStack.findColumn("ZSRSizeperProton");
			int colTor109 = tupleStack.findColumn("Tor109Avg");
			int colPrdctn = tupleStack.findColumn("PrdctnAvg");
			int colMaxStack = tupleStack.findColumn("MaxStack");
			int coltimeLine = tupleStack.findColumn("timeLineFactor");
			int colAveSR = tupleStack.findColumn("AveStackRate");
			int colDate = tupleStack.findColumn("Date");
			for( int i=0; i<iRow; ++i ) {
				tupleStack.fill(colStore,storeNumber[i]);
				tupleStack.fill(colZSSR,stackParams[i].dzeroStackStackingRate);
				tupleStack.fill(colZSRSize,stackParams[i].dzeroStackingRateStackSize);
				tupleStack.fill(colZSSR80,stackParams[i].dzeroStackStackingRategt80);
				tupleStack.fill(colZSRSize80,stackParams[i].dzeroStackingRateStackSizegt80);
				tupleStack.fill(colZSSRpp,stackParams[i].dzeroStackStackingRatePerProton);
				tupleStack.fill(colZSRSizepp,stackParams[i].dzeroStackingRateStackSizePerProton);
				tupleStack.fill(colTor109,stackParams[i].dmtor109avg);
				tupleStack.fill(colPrdctn,stackParams[i].daprdctnavg);
				tupleStack.fill(colMaxStack,stackParams[i].dmaxstacksize);
				tupleStack.fill(coltimeLine,stackParams[i].dtimeLineFactor);
				tupleStack.fill(colAveSR,stackParams[i].daverageStackingRate);
				// Reads storeStart one past the loop index, so storeStart needs at least iRow+1
				// entries. Going past the end throws, which the catch below only prints; the rows
				// filled so far are never committed.
				tupleStack.fill(colDate, dFormat.format(storeStart[i+1]));	// save store start date of NEXT run
				tupleStack.addRow();
			}
			stree.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return gSUCCESS;
	}//writeStackParameterArray()

	/**
	 * Appends today's best hour to besthours.txt, rereads the whole file into per-fiscal-year
	 * series, and writes the same chart to every name in fileName. Returns -1 if a date constant,
	 * the read or a PNG write fails; a failed append is only printed.
	 */
	private int updateBestStackingData(String[] fileName) {
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fy06Start;
		Date fy06Stop;
		Date fy05Start;
		Date fy05Stop;
		Date fy04Start;
		Date fy04Stop;
		Date fy03Start;
		Date fy03Stop;
		Date fy02Start;
		Date fy02Stop;
		try {
			// Fiscal years run from October 1 to the next October 1, stop exclusive: "01-Oct-05"
			// lands in FY06, "30-Sep-06" is still FY06.
			fy06Start = dFormat.parse("10/01/2005");
			fy06Stop = dFormat.parse("10/01/2006");
			fy05Start = dFormat.parse("10/01/2004");
			fy05Stop = dFormat.parse("10/01/2005");
			fy04Start = dFormat.parse("10/01/2003");
			fy04Stop = dFormat.parse("10/01/2004");
			fy03Start = dFormat.parse("10/01/2002");
			fy03Stop = dFormat.parse("10/01/2003");
			fy02Start = dFormat.parse("10/01/2001");
			fy02Stop = dFormat.parse("10/01/2002");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
		DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
		
//		append today's best hour as a single line to the best hour file
		try {
			File bestHourFile = new File("besthours.txt");
			// Opened in append mode, so the file gains one line per call and the read below
			// includes it.
			FileWriter bestWriter = new FileWriter(bestHourFile,true);
			Date now = new Date();
			// The reader only uses the first two tab-separated fields, date then value; everything
			// after the second tab is skipped.
			String lineToAdd = sdf.format(now)+"\t"+df2.format(bestHour)+"\tmA\tat\t"+bestTime+"\n";
			bestWriter.write(lineToAdd);
			bestWriter.flush();
			bestWriter.close();
		} catch( Exception exc ) {
			exc.printStackTrace();
		}

//		one time series of best hours per fiscal year
		TimeSeries seriesFY05Data = new TimeSeries("FY05", Second.class);
		TimeSeries seriesFY06Data = new TimeSeries("FY06", Second.class);
		TimeSeries seriesFY07Data = new TimeSeries("FY07", Second.class);
		TimeSeries seriesFY08Data = new TimeSeries("FY08", Second.class);
		TimeSeries seriesFY09Data = new TimeSeries("FY09", Second.class);
		TimeSeries seriesFY10Data = new TimeSeries("FY10", Second.class);
		TimeSeries seriesFY11Data = new TimeSeries("FY11", Second.class);

		try {
			File inFile = new File("besthours.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			String inString = new String(" ");
			String charString = new String(" ");
			int c, nChar=0, initLineCounter=0;
			int lookingFor = 0;
			Double stringDouble = new Double(0.);
			double dVal = 0.;
			Date stackDate = new Date();
			// Starts below any recorded value so the first line always replaces it; an empty file
			// leaves -1000 and bestStackTime untouched.
			bestStackHour = -1000.;

			// State 0 collects the date, state 1 the value, state 2 skips to the end of the line.
			while ((c = inReader.read(inChar)) != -1) {
				++nChar;
				charString = new String(inChar);
				switch( lookingFor ) {
					case 0:
						if( !charString.equals("\t") ) {
							inString = inString + charString;
						} else {
							// A malformed date escapes to the outer catch, so one bad line makes
							// the whole method return -1 with no chart.
							stackDate = sdf.parse(inString);
							lookingFor = 1;
							inString = new String(" ");
						}
						break;
					case 1:
						if( !charString.equals("\t") ) {
							inString = inString + charString;
						} else {
							// The buffer starts with a space, which the Double string constructor
							// trims. A value that is not a number aborts the read like a bad date.
							stringDouble = new Double(inString);
							try {
							// Dates carry no time, so two lines for the same day share one Second
							// and addOrUpdate keeps only the later value.
							if(      stackDate.compareTo(fy05Start) >= 0 && stackDate.compareTo(fy05Stop) < 0 ) {
								seriesFY05Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy06Start) >= 0 && stackDate.compareTo(fy06Stop) < 0 ) {
								seriesFY06Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy07Start) >= 0 && stackDate.compareTo(fy07Stop) < 0 ) {
								seriesFY07Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy08Start) >= 0 && stackDate.compareTo(fy08Stop) < 0 ) {
								seriesFY08Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy09Start) >= 0 && stackDate.compareTo(fy09Stop) < 0 ) {
								seriesFY09Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy10Start) >= 0 && stackDate.compareTo(fy10Stop) < 0 ) {
								seriesFY10Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy11Start) >= 0 && stackDate.compareTo(fy11Stop) < 0 ) {
								seriesFY11Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							}
							} catch (Exception nne) {
								nne.printStackTrace();
							}
							lookingFor = 2;
							inString = new String(" ");
							// Strictly greater, so among equal values the earliest line wins.
							if( stringDouble > bestStackHour ) {
								bestStackHour = stringDouble;
								bestStackTime = stackDate;
							}
						}
						break;
					case 2:
						if( charString.equals("\n") || charString.equals("\0") || charString.equals("\r") ) {
							inString = new String(" ");
							lookingFor = 0;
						} 
						break;
				} //switch on lookingFor
			} //while not end of file
			inReader.close();
		} catch (Exception e) {
			System.out.println("Unable to read best hours, check file");
			e.printStackTrace();
			return -1;
		}

//		setting up a JFreeChart as a standard xy plot
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Data);
		dataFYLum.addSeries(seriesFY10Data);
		dataFYLum.addSeries(seriesFY09Data);
		dataFYLum.addSeries(seriesFY08Data);
		dataFYLum.addSeries(seriesFY07Data);
		dataFYLum.addSeries(seriesFY06Data);
		dataFYLum.addSeries(seriesFY05Data);

		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Best Hour (mA)");
		XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

		intLumPlot.getRenderer().setSeriesPaint( 0, fy11color);
		intLumPlot.getRenderer().setSeriesPaint( 1, fy10color);
		intLumPlot.getRenderer().setSeriesPaint( 2, fy09color);
		intLumPlot.getRenderer().setSeriesPaint( 3, fy08color);
		intLumPlot.getRenderer().setSeriesPaint( 4, fy07color);
		intLumPlot.getRenderer().setSeriesPaint( 5, Color.magenta);
		intLumPlot.getRenderer().setSeriesPaint( 6, Color.darkGray);


//		setting up a JFreeChart and writing the chart as a PNG
		JFreeChart chart = new JFreeChart("Best Stacking Hour", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
		try {
			// Every name gets the same 600x400 image; the first failure stops the remaining files.
			for( int i = 0; i<fileName.length; ++i ) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
			return -1;
		}
		return gSUCCESS;
	} //updateBestStackingData



} //AEMPlots
