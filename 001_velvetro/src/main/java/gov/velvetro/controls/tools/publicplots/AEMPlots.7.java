package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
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
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds fiscal-year integrated luminosity charts as PNG files and summary HTML pages from
 * per-store arrays that are filled elsewhere.
 */
public class AEMPlots {
	private static Date now;
	/**
	 * Number of filled rows in storeStart, storeEnd and storeAveLum; the chart loops read indices
	 * iRow-1 down to 0.
	 */
	static private int iRow;

	/**
	 * storeStart, storeEnd and storeAveLum are parallel: index j describes one store in all three.
	 */
	private Date[] storeStart;
	private Date[] storeEnd;
	private double[] storeAveLum;

	private static SimpleDateFormat dFormat;

	// line colours of the actual luminosity per fiscal year
	private Color fy07color = new Color(150, 75, 75);
	private Color fy08color = new Color(230, 150, 15);
	private Color fy09color = new Color(126, 0, 252);
	private Color fy10color = new Color(128, 0, 0);
	private Color fy11color = new Color(102, 102, 102);

	// design (highest) and base (lowest) integrated luminosity per fiscal year
	private String[] designDate07;
	private double[] desIntWeekLum07;
	private double[] baseIntWeekLum07;
	private String[] designDate08;
	private double[] desIntWeekLum08;
	private double[] baseIntWeekLum08;
	private String[] designDate09;
	private double[] desIntWeekLum09;
	private double[] baseIntWeekLum09;
	private String[] designDate10;
	private double[] desIntWeekLum10;
	private double[] baseIntWeekLum10;
	private String[] designDate11;
	private double[] desIntWeekLum11;
	private double[] baseIntWeekLum11;

	/**
	 * Writes one HTML page per name, with ".html" appended, replacing any existing file. Returns
	 * 0, or -1 on a parse or write failure.
	 */
	public int createRecyclerSummaryTables( String[] fileName, String fyStart, String fyStop ) {
		// arrays for FY weeks
		double[] fyDesign = new double[22];
		double[] fyBase = new double[22];

		// loop vars
		int il;
		String linesAtTheEnd;

		// define date formatters
		Date dateStart = new Date();			// FY start
		Date dateStop = new Date();				// FY stop
		Date fy04Start = new Date();
		Date fy05Start = new Date();
		Date fy06Start = new Date();

		try {
			// Uses the shared static formatter. If either bound fails to parse, the method returns
			// -1 before any file is opened.
			dateStart = dFormat.parse(fyStart);
			dateStop = dFormat.parse(fyStop);
			fy04Start = dFormat.parse("10/01/2003");
			fy05Start = dFormat.parse("10/01/2004");
			fy06Start = dFormat.parse("10/01/2005");
		} catch ( Exception e ) { e.printStackTrace(); return -1; }


		try {
			// loop over all possible output files
			for (il = 0; il < fileName.length; il++) {

				// A failure on one file returns -1 at once; pages already written stay, and the
				// remaining names are skipped.
				File file = new File(fileName[il] + ".html");
				
				// open HTML file and write header
				FileWriter fos = new FileWriter(file);
				writerecHTMLHeader(fos);

				// put in white space 
				String lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());

				// Put timestamp as footnote
				Date now = new Date();
				String titleIt = "<h1>File last written at: " + now + "</h1>";
				fos.write(titleIt, 0, titleIt.length());

				// Do a final file write
				linesAtTheEnd = "</body> \n </html>";
				fos.write(linesAtTheEnd, 0, linesAtTheEnd.length());
				fos.flush();

				// close the file
				fos.close();
			}
		} catch ( Exception ex ) { ex.printStackTrace(); return -1; }

		return 0;
	}

	/**
	 * Plots the FY11 window (10/01/2010 to 10/01/2011). Returns 0 on success, or -1 if a fixed
	 * bound fails to parse or a file cannot be written.
	 */
	public int createFY11IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		// Two-digit years are resolved by SimpleDateFormat into a window around the time the
		// formatter is created, not around the fiscal year.
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2010");
			fyStop = dFormat.parse("10/01/2011");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY11, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 11 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		// Walks rows from iRow-1 down to 0, so each point's running total counts only rows with a
		// higher index. The curve rises with time only if higher indices hold earlier stores.
		for (j = iRow - 1; j > -1; j--) {
			// A store belongs to the year by its start time: the start bound is inclusive and the
			// stop bound is exclusive. It is then plotted at its end time.
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					// The series rejects a second point in the same second. The exception is only
					// printed, but the total has already grown, so later points and the title
					// still include that store.
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum11.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				// A date that fails to parse skips only this row; the loop continues.
				Date dDate = dFormat2.parse(this.designDate11[i]);
				Date now = new Date();
				// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so the product does not
				// overflow before widening. The cutoff moves with the clock because it is
				// recomputed for every row.
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum11[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum11[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		// Series order fixes the colours set below: index 0 ("Highest") is red and index 1
		// ("Lowest") is blue.
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		// The integer part has no forced digit, so 1234.5 prints as "1234.50" and 0.5 prints as
		// ".50".
		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		// The title shows the final running total, including any stores whose points were
		// rejected.
		String title = "FY11 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			// The same 600x400 chart is written to every name. The first failure returns -1; files
			// written before it stay, and later names are not written.
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * Same steps as the FY11 chart, over 10/01/2009 to 10/01/2010, using the FY10 arrays and
	 * colour.
	 */
	public int createFY10IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2009");
			fyStop = dFormat.parse("10/01/2010");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY10, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 10 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum10.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate10[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum10[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum10[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy10color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY10 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * Same steps as the FY11 chart, over 10/01/2008 to 10/01/2009, using the FY09 arrays and
	 * colour.
	 */
	public int createFY09IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2008");
			fyStop = dFormat.parse("10/01/2009");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY09, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 09 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum09.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate09[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum09[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum09[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy09color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY09 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * Same steps as the FY11 chart, over 10/01/2007 to 10/01/2008, using the FY08 arrays and
	 * colour.
	 */
	public int createFY08IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2007");
			fyStop = dFormat.parse("10/01/2008");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY08, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 08 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum08.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate08[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum08[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum08[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy08color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY08 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * Same steps as the FY11 chart, over 10/01/2006 to 10/01/2007, using the FY07 arrays and
	 * colour. The legend labels are "Design" and "Base" instead of "Highest" and "Lowest".
	 */
	public int createFY07IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2006");
			fyStop = dFormat.parse("10/01/2007");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY07, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 07 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum07.length;
		// Only the legend text differs here; red and blue still map to series 0 and 1.
		TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate07[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum07[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum07[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy07color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY07 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}

}
