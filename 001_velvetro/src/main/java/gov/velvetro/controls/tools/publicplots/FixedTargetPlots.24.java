package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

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

/**
 * Builds fiscal-year comparison charts as PNG files from three sets of parallel arrays:
 * daysEntered with nbestHour counted by nDays, sdaysEntered with sBestHour counted by sDays, and
 * bdaysEntered with bprotons counted by bdays. Each dated value goes into every fiscal-year series
 * whose start-inclusive, stop-exclusive range holds its date.
 */
public class FixedTargetPlots {
	/**
	 * Each count is the number of entries used from its two arrays, and both arrays must be at
	 * least that long.
	 */
	private     int nDays = 0;
	private     Date daysEntered[];
	private     double nbestHour[];
	private     int sDays = 0;
	private     Date sdaysEntered[];
	private     double sBestHour[];
	private     int bdays = 0;
	private     Date bdaysEntered[];
	private     double bprotons[];
	
	/**
	 * Start and stop of each fiscal year. Each pair that a chart compares must be set before that
	 * chart is drawn.
	 */
	private Date fy05Start = null;
	private Date fy05Stop = null; 
	private Date fy06Start = null; 
	private Date fy06Stop = null; 
	private Date fy07Start = null; 
	private Date fy07Stop = null; 
	private Date fy08Start = null; 
	private Date fy08Stop = null; 
	private Date fy09Start = null; 
	private Date fy09Stop = null; 
	private Date fy10Start = null; 
	private Date fy10Stop = null; 
	private Date fy11Start = null; 
	private Date fy11Stop = null;
	private Date fy12Start = null; 
	private Date fy12Stop = null;
	private Date fy13Start = null; 
	private Date fy13Stop = null;
	private Date fy14Start = null; 
	private Date fy14Stop = null;
	private Date fy15Start = null; 
	private Date fy15Stop = null;
	private Date fy16Start = null; 
	private Date fy16Stop = null;
	private Date fy17Start = null; 
	private Date fy17Stop = null;
	private Date fy18Start = null; 
	private Date fy18Stop = null;
	private Date fy19Start = null; 
	private Date fy19Stop = null;
	private Date fy20Start = null; 
	private Date fy20Stop = null;
	private Date fy21Start = null; 
	private Date fy21Stop = null;
	private Date fy22Start = null; 
	private Date fy22Stop = null; 
	private Date fy23Start = null; 
	private Date fy23Stop = null;                   

	/**
	 * Colors by fiscal year. The FY05 and FY06 series use Color.darkGray and Color.magenta
	 * instead.
	 */
	private Color fy07color = new Color(150, 75, 75);
	private Color fy08color = new Color(230,150, 15);
	private Color fy09color = new Color(126,0,252);
	private Color fy10color = new Color(128,0, 0);
	private Color fy11color = new Color(102,102,102);
	private Color fy12color = new Color(14,254, 20);
	private Color fy13color = new Color(241,41, 20);
	private Color fy14color = new Color(41, 21, 240);
	private Color fy15color = new Color(5,144,32);
	private Color fy16color = new Color(19,19,19);
	private Color fy17color = new Color(255,133,255);
	private Color fy18color = new Color(150,81,23);
	private Color fy19color = new Color(174,174,174);
	private Color fy20color = new Color(142,250,0);
	private Color fy21color = new Color(255,0,27);
	private Color fy22color = new Color(4,4,243);
	private Color fy23color = new Color(41,123,27);
	
	/**
	 * Plots per-day best-hour values, one series per fiscal year, and writes the 600 by 400 chart
	 * to each file in fileName. Returns 0 when every file is written and -1 after the first
	 * failure.
	 */
	public int createDailyBestHourChart( int numiPbar, String fileName[] ) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");	
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yy");

		TimeSeries s05 = new TimeSeries("Fiscal Year 05", Second.class);
		TimeSeries s06 = new TimeSeries("Fiscal Year 06", Second.class);
		TimeSeries s07 = new TimeSeries("Fiscal Year 07", Second.class);
		TimeSeries s08 = new TimeSeries("Fiscal Year 08", Second.class);
		TimeSeries s09 = new TimeSeries("Fiscal Year 09", Second.class);
		TimeSeries s10 = new TimeSeries("Fiscal Year 10", Second.class);
		TimeSeries s11 = new TimeSeries("Fiscal Year 11", Second.class);
		TimeSeries s12 = new TimeSeries("Fiscal Year 12", Second.class);
		TimeSeries s13 = new TimeSeries("Fiscal Year 13", Second.class);
		TimeSeries s14 = new TimeSeries("Fiscal Year 14", Second.class);
		TimeSeries s15 = new TimeSeries("Fiscal Year 15", Second.class);
		TimeSeries s16 = new TimeSeries("Fiscal Year 16", Second.class);
		TimeSeries s17 = new TimeSeries("Fiscal Year 17", Second.class);
		TimeSeries s18 = new TimeSeries("Fiscal Year 18", Second.class);
		TimeSeries s19 = new TimeSeries("Fiscal Year 19", Second.class);
		TimeSeries s20 = new TimeSeries("Fiscal Year 20", Second.class);
		TimeSeries s21 = new TimeSeries("Fiscal Year 21", Second.class);
		TimeSeries s22 = new TimeSeries("Fiscal Year 22", Second.class);
		TimeSeries s23 = new TimeSeries("Fiscal Year 23", Second.class);

		// numiPbar 1 reads the nDays arrays and 2 reads the sDays arrays. Any other value still
		// loops over sDays entries but plots 0 at the current time, and gives the title no beam
		// name and the axis no upper bound.
		int limit = sDays;
		if ( 1 == numiPbar ) limit = nDays;

		// Index 0 of each array is never plotted. The count must not exceed the array length, or
		// the read throws ArrayIndexOutOfBoundsException.
		for ( int i = 1; i < limit; i++) {
			double bhProtons = 0;
			Date bhDate = new Date();
			if ( 1 == numiPbar ) {
				bhProtons = nbestHour[i];
				bhDate = daysEntered[i];
			} else if ( 2 == numiPbar ) {
				bhProtons = sBestHour[i];
				bhDate = sdaysEntered[i];
			}
		
			// Each range includes its start and excludes its stop, so a date equal to a stop lands
			// in the next year only if that year starts at the same instant. Every start and stop
			// compared here must be set before this runs, because Date.compareTo throws
			// NullPointerException on a null argument.
			if ( ( bhDate.compareTo(fy05Start) >= 0) && (bhDate.compareTo(fy05Stop) < 0)) {
				try {
					// A Second-based series holds one value per second. A second entry with the
					// same timestamp makes add throw, and the catch drops that point and carries
					// on. Dividing by 1000 matches the 1e15 axis label when stored values are in
					// units of 1e12, so 150000 plots as 150.
					s05.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy06Start) >= 0) && (bhDate.compareTo(fy06Stop) < 0)) {
				try {
					s06.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy08Start) >= 0) && (bhDate.compareTo(fy08Stop) < 0)) {
				try {
					s08.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy09Start) >= 0) && (bhDate.compareTo(fy09Stop) < 0)) {
				try {
					s09.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy10Start) >= 0) && (bhDate.compareTo(fy10Stop) < 0)) {
				try {
					s10.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy11Start) >= 0) && (bhDate.compareTo(fy11Stop) < 0)) {
				try {
					s11.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy12Start) >= 0) && (bhDate.compareTo(fy12Stop) < 0)) {
				try {
					s12.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy13Start) >= 0) && (bhDate.compareTo(fy13Stop) < 0)) {
				try {
					s13.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy14Start) >= 0) && (bhDate.compareTo(fy14Stop) < 0)) {
				try {
					s14.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy15Start) >= 0) && (bhDate.compareTo(fy15Stop) < 0)) {
				try {
					s15.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy16Start) >= 0) && (bhDate.compareTo(fy16Stop) < 0)) {
				try {
					s16.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy17Start) >= 0) && (bhDate.compareTo(fy17Stop) < 0)) {
				try {
					s17.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy18Start) >= 0) && (bhDate.compareTo(fy18Stop) < 0)) {
				try {
					s18.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy19Start) >= 0) && (bhDate.compareTo(fy19Stop) < 0)) {
				try {
					s19.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy20Start) >= 0) && (bhDate.compareTo(fy20Stop) < 0)) {
				try {
					s20.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy21Start) >= 0) && (bhDate.compareTo(fy21Stop) < 0)) {
				try {
					s21.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}			
			
			if ( ( bhDate.compareTo(fy22Start) >= 0) && (bhDate.compareTo(fy22Stop) < 0)) {
				try {
					s22.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			
			if ( ( bhDate.compareTo(fy23Start) >= 0) && (bhDate.compareTo(fy23Stop) < 0)) {
				try {
					s23.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}
		
		// Series are added newest first, so series index 0 is FY23 and index 18 is FY05. The paint
		// indices below and the legend order depend on this, and inserting a year shifts every
		// index.
		TimeSeriesCollection lSeries = new TimeSeriesCollection(s23);
		
		lSeries.addSeries(s22);
		lSeries.addSeries(s21);
		lSeries.addSeries(s20);
		lSeries.addSeries(s19);
		lSeries.addSeries(s18);
		lSeries.addSeries(s17);
		lSeries.addSeries(s16);
		lSeries.addSeries(s15);
		lSeries.addSeries(s14);
		lSeries.addSeries(s13);
		lSeries.addSeries(s12);
		lSeries.addSeries(s11);
		lSeries.addSeries(s10);
		lSeries.addSeries(s09);
		lSeries.addSeries(s08);
		lSeries.addSeries(s07);
		lSeries.addSeries(s06);
		lSeries.addSeries(s05);

		DateAxis dateAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Best Protons in an Hour (1e15)");
		
		XYPlot xyplot = new XYPlot(lSeries, dateAxis, valueAxis, null);
		// Renderer type 1 draws shapes only, with no connecting lines, and gives each point a
		// tooltip with its date and value.
		xyplot.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

		// Indices 18 and 17 are FY05 and FY06, which use library colors. The rest map to the
		// fyNNcolor fields in reverse year order.
		xyplot.getRenderer().setSeriesPaint(18, Color.darkGray);
		xyplot.getRenderer().setSeriesPaint(17, Color.magenta);
		xyplot.getRenderer().setSeriesPaint(16, fy07color);
		xyplot.getRenderer().setSeriesPaint(15, fy08color);
		xyplot.getRenderer().setSeriesPaint(14, fy09color);
		xyplot.getRenderer().setSeriesPaint(13, fy10color);
		xyplot.getRenderer().setSeriesPaint(12, fy11color);
		xyplot.getRenderer().setSeriesPaint(11, fy12color);
		xyplot.getRenderer().setSeriesPaint(10, fy13color);
		xyplot.getRenderer().setSeriesPaint( 9, fy14color);
		xyplot.getRenderer().setSeriesPaint( 8, fy15color);
		xyplot.getRenderer().setSeriesPaint( 7, fy16color);
		xyplot.getRenderer().setSeriesPaint( 6, fy17color);
		xyplot.getRenderer().setSeriesPaint( 5, fy18color);
		xyplot.getRenderer().setSeriesPaint( 4, fy19color);
		xyplot.getRenderer().setSeriesPaint( 3, fy20color);
		xyplot.getRenderer().setSeriesPaint( 2, fy21color);
		xyplot.getRenderer().setSeriesPaint( 1, fy22color);
		xyplot.getRenderer().setSeriesPaint( 0, fy23color);
		
		// The axis runs from 0 to a fixed top per beam, so points above that top fall outside the
		// visible range.
		valueAxis.setLowerBound(0);

		String titleString = "Best Protons in an Hour to "; 
		if ( 1 == numiPbar ) {
			titleString += "NuMI";
			valueAxis.setUpperBound(200);
		} else if ( 2 == numiPbar ) {
			titleString += "Pbar";
			valueAxis.setUpperBound(30);
		}
		
		JFreeChart lChart = new JFreeChart(titleString, JFreeChart.DEFAULT_TITLE_FONT,xyplot, true);

		try {
			// The same chart is written to every name in order. The first failure stops the loop
			// and returns -1, leaving files already written in place. An empty array writes
			// nothing and returns 0.
			for (int i=0; i<fileName.length; i++) {
				File outfile = new File(fileName[i]);
				FileOutputStream out = new FileOutputStream(outfile);
				try {
					ChartUtilities.writeChartAsPNG(out, lChart, 600, 400);
				} finally {
					// Closing in finally releases the file handle even when PNG encoding throws.
					out.close();
				}
			}
		} catch ( Exception e) {
			e.printStackTrace();
			return (-1);
		}
		return(0);
	}
	
	/**
	 * Plots a running sum of bprotons, one series per fiscal year, and writes the 600 by 400 chart
	 * to each file in fileName. Returns 0 when every file is written and -1 after the first
	 * failure.
	 */
	public int createIntegratedBeamToBoosterChart( String fileName[] ) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");	
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yy");

		TimeSeries s05 = new TimeSeries("Fiscal Year 05", Second.class);
		TimeSeries s06 = new TimeSeries("Fiscal Year 06", Second.class);
		TimeSeries s07 = new TimeSeries("Fiscal Year 07", Second.class);
		TimeSeries s08 = new TimeSeries("Fiscal Year 08", Second.class);
		TimeSeries s09 = new TimeSeries("Fiscal Year 09", Second.class);
		TimeSeries s10 = new TimeSeries("Fiscal Year 10", Second.class);
		TimeSeries s11 = new TimeSeries("Fiscal Year 11", Second.class);
		TimeSeries s12 = new TimeSeries("Fiscal Year 12", Second.class);
		TimeSeries s13 = new TimeSeries("Fiscal Year 13", Second.class);
		TimeSeries s14 = new TimeSeries("Fiscal Year 14", Second.class);
		TimeSeries s15 = new TimeSeries("Fiscal Year 15", Second.class);
		TimeSeries s16 = new TimeSeries("Fiscal Year 16", Second.class);
		TimeSeries s17 = new TimeSeries("Fiscal Year 17", Second.class);
		TimeSeries s18 = new TimeSeries("Fiscal Year 18", Second.class);
		TimeSeries s19 = new TimeSeries("Fiscal Year 19", Second.class);
		TimeSeries s20 = new TimeSeries("Fiscal Year 20", Second.class);
		TimeSeries s21 = new TimeSeries("Fiscal Year 21", Second.class);
		TimeSeries s22 = new TimeSeries("Fiscal Year 22", Second.class);
		TimeSeries s23 = new TimeSeries("Fiscal Year 23", Second.class);

		// The running total is never reset at a fiscal-year boundary, so each year's curve starts
		// from the total reached by the earlier years. A date inside two overlapping year ranges
		// has its protons added twice.
		double integratedProtons = 0;
		// Index 0 is never summed. bdays must not exceed the length of bdaysEntered or bprotons.
		for ( int i = 1; i < bdays; i++) {
			if (( bdaysEntered[i].compareTo(fy05Start) >= 0) && (bdaysEntered[i].compareTo(fy05Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					// Totals are divided by 1e6 for the 1e18 axis label, so stored values are in
					// units of 1e12 when the label holds; a total of 2.5e6 plots as 2.5.
					s05.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy06Start) >= 0) && (bdaysEntered[i].compareTo(fy06Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s06.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy07Start) >= 0) && (bdaysEntered[i].compareTo(fy07Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s07.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy08Start) >= 0) && (bdaysEntered[i].compareTo(fy08Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s08.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy09Start) >= 0) && (bdaysEntered[i].compareTo(fy09Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s09.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy10Start) >= 0) && (bdaysEntered[i].compareTo(fy10Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s10.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy11Start) >= 0) && (bdaysEntered[i].compareTo(fy11Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s11.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy12Start) >= 0) && (bdaysEntered[i].compareTo(fy12Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s12.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy13Start) >= 0) && (bdaysEntered[i].compareTo(fy13Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s13.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy14Start) >= 0) && (bdaysEntered[i].compareTo(fy14Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s14.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy15Start) >= 0) && (bdaysEntered[i].compareTo(fy15Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s15.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy16Start) >= 0) && (bdaysEntered[i].compareTo(fy16Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s16.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy17Start) >= 0) && (bdaysEntered[i].compareTo(fy17Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s17.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy18Start) >= 0) && (bdaysEntered[i].compareTo(fy18Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s18.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy19Start) >= 0) && (bdaysEntered[i].compareTo(fy19Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s19.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy20Start) >= 0) && (bdaysEntered[i].compareTo(fy20Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s20.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy21Start) >= 0) && (bdaysEntered[i].compareTo(fy21Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s21.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy22Start) >= 0) && (bdaysEntered[i].compareTo(fy22Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s22.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy23Start) >= 0) && (bdaysEntered[i].compareTo(fy23Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s23.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}

		TimeSeriesCollection lSeries = new TimeSeriesCollection(s23);
		
		lSeries.addSeries(s22);
		lSeries.addSeries(s21);
		lSeries.addSeries(s20);
		lSeries.addSeries(s19);
		lSeries.addSeries(s18);
		lSeries.addSeries(s17);
		lSeries.addSeries(s16);
		lSeries.addSeries(s15);
		lSeries.addSeries(s14);
		lSeries.addSeries(s13);
		lSeries.addSeries(s12);
		lSeries.addSeries(s11);
		lSeries.addSeries(s10);
		lSeries.addSeries(s09);
		lSeries.addSeries(s08);
		lSeries.addSeries(s07);
		lSeries.addSeries(s06);
		lSeries.addSeries(s05);

		DateAxis dateAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");
		
		XYPlot xyplot = new XYPlot(lSeries, dateAxis, valueAxis, null);
		xyplot.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

		xyplot.getRenderer().setSeriesPaint(18, Color.darkGray);
		xyplot.getRenderer().setSeriesPaint(17, Color.magenta);
		xyplot.getRenderer().setSeriesPaint(16, fy07color);
		xyplot.getRenderer().setSeriesPaint(15, fy08color);
		xyplot.getRenderer().setSeriesPaint(14, fy09color);
		xyplot.getRenderer().setSeriesPaint(13, fy10color);
		xyplot.getRenderer().setSeriesPaint(12, fy11color);
		xyplot.getRenderer().setSeriesPaint(11, fy12color);
		xyplot.getRenderer().setSeriesPaint(10, fy13color);
		xyplot.getRenderer().setSeriesPaint( 9, fy14color);
		xyplot.getRenderer().setSeriesPaint( 8, fy15color);
		xyplot.getRenderer().setSeriesPaint( 7, fy16color);
		xyplot.getRenderer().setSeriesPaint( 6, fy17color);
		xyplot.getRenderer().setSeriesPaint( 5, fy18color);
		xyplot.getRenderer().setSeriesPaint( 4, fy19color);
		xyplot.getRenderer().setSeriesPaint( 3, fy20color);
		xyplot.getRenderer().setSeriesPaint( 2, fy21color);
		xyplot.getRenderer().setSeriesPaint( 1, fy22color);
		xyplot.getRenderer().setSeriesPaint( 0, fy23color);
		
		String titleString = "Integrated Beam through Booster"; 

		JFreeChart lChart = new JFreeChart(titleString, JFreeChart.DEFAULT_TITLE_FONT,xyplot, true);

		try {
			for (int i=0; i<fileName.length; i++) {
				File outfile = new File(fileName[i]);
				FileOutputStream out = new FileOutputStream(outfile);
				try {
					ChartUtilities.writeChartAsPNG(out, lChart, 600, 400);
				} finally {
					out.close();
				}
			}
		} catch ( Exception e) {
			e.printStackTrace();
			return (-1);
		}
		return(0);
	}	
}
