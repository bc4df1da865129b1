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
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds PNG charts of beam delivered per fiscal year with JFreeChart. Points come from
 * sdaysEntered and sprotons, which are paired by index. Each fiscal year is bounded by an
 * fyNNStart and fyNNStop pair, and each public method returns 0 on success or -1 on failure.
 */
public class FixedTargetPlots {

    private Color fy07color = new Color(150, 75, 75);  // Brownish Red: 150, 75, 75
    private Color fy08color = new Color(230, 150, 15);
    private Color fy09color = new Color(126,0,252);   //violet/purple 
    private Color fy10color = new Color(128, 0, 0);
    private Color fy11color = new Color(102, 102, 102);
    private Color fy18color = new Color(150,81,23);
    private Color fy19color = new Color(174,174,174);
    private Color fy20color = new Color(142,250,0);
    private Color fy21color = new Color(255,0,27);
    private Color fy22color = new Color(4,4,243);
    private Color fy23color = new Color(41,123,27);

    // define beginning and ending time of the fiscal years
    private Date fy05Start;
    private Date fy05Stop;
    private Date fy06Start;
    private Date fy06Stop;
    private Date fy07Start;
    private Date fy07Stop;
    private Date fy08Start;
    private Date fy08Stop;
    private Date fy09Start;
    private Date fy09Stop;
    private Date fy10Start;
    private Date fy10Stop;
    private Date fy11Start;
    private Date fy11Stop;
    private Date fy18Start;
    private Date fy18Stop;
    private Date fy19Start;
    private Date fy19Stop;
    private Date fy20Start;
    private Date fy20Stop;
    private Date fy21Start;
    private Date fy21Stop;
    private Date fy22Start;
    private Date fy22Stop;
    private Date fy23Start;
    private Date fy23Stop;

    //secondly beam info
    private int sDays;
    private Date[] sdaysEntered;
    private double[] sprotons;
    /**
     * Each row holds 53 columns, and the design loops read every column of the row they use.
     */
    private String[][] sdesignDate = new String[nYearsInArrays][53];
    private double [][] sdesProtPerHour = new double[nYearsInArrays][53];
    private double [][] sbaseProtPerHour = new double[nYearsInArrays][53];
    private double [][] sbaseIntWeekProt = new double[nYearsInArrays][53];


    /**
     * Writes the Integrated Beam to Muon chart as a PNG image to each of the given files.
     *
     * @param outputFiles paths of the files to write
     * @return 0 on success, -1 on failure
     */
    public int createIntegratedBeamToMuonChart(String[] outputFiles) {
        // create some formatting objects for getting the date right
        SimpleDateFormat df0 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

        // create the time series objects
        TimeSeries s6 = new TimeSeries("Fiscal Year 18", Second.class);
        TimeSeries s7 = new TimeSeries("Fiscal Year 19", Second.class);
        TimeSeries s8 = new TimeSeries("Fiscal Year 20", Second.class);
        TimeSeries s9 = new TimeSeries("Fiscal Year 21", Second.class);
        TimeSeries s10 = new TimeSeries("Fiscal Year 22", Second.class);
        TimeSeries s11 = new TimeSeries("Fiscal Year 23", Second.class);


        // go through the beam entry data and add it to the appropriate series
        double muonIntProt = 0.0;
        // Index 0 is never read; only entries 1 through sDays-1 are used. So sdaysEntered and
        // sprotons need at least sDays elements, with no null dates in that range.
        for (int i = 1; i < sDays; i++) {

            // Each range is half-open, start inclusive and stop exclusive, so an entry stamped
            // exactly at a stop date falls only into the following range. The year tests are not
            // chained with else, so an entry inside two overlapping ranges is added to both.
            if ((sdaysEntered[i].compareTo( fy18Start) >= 0) && (sdaysEntered[i].compareTo( fy18Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    // Because the series uses Second.class, two entries in the same second make
                    // add throw. The exception is printed and that point is dropped, but its
                    // protons were already added to muonIntProt. Dividing by 1.0E6 means a running
                    // total of 3,500,000 is plotted at 3.5.
                    s6.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy19Start) >= 0) && (sdaysEntered[i].compareTo( fy19Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s7.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy20Start) >= 0) && (sdaysEntered[i].compareTo( fy20Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s8.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy21Start) >= 0) && (sdaysEntered[i].compareTo( fy21Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s9.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy22Start) >= 0) && (sdaysEntered[i].compareTo( fy22Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s10.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy23Start) >= 0) && (sdaysEntered[i].compareTo( fy23Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s11.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // map all of the series onto a collection of the series
        TimeSeriesCollection collectedSeriesFY06Muon = new TimeSeriesCollection(s11);
        collectedSeriesFY06Muon.addSeries(s10);
        collectedSeriesFY06Muon.addSeries(s9);
        collectedSeriesFY06Muon.addSeries(s8);
        collectedSeriesFY06Muon.addSeries(s7);
        collectedSeriesFY06Muon.addSeries(s6);

        // create axis
        DateAxis xAxis = new DateAxis(" ");
        NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");

        // create the plot
        XYPlot plot = new XYPlot(collectedSeriesFY06Muon, xAxis, yAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // set series colors
        plot.getRenderer().setSeriesPaint(5, fy18color);
        plot.getRenderer().setSeriesPaint(4, fy19color);
        plot.getRenderer().setSeriesPaint(3, fy20color);
        plot.getRenderer().setSeriesPaint(2, fy21color);
        plot.getRenderer().setSeriesPaint(1, fy22color);
        plot.getRenderer().setSeriesPaint(0, fy23color);

        // create the chart
        JFreeChart chart = new JFreeChart("Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        // Every file receives the same 600 by 400 image. The first failure stops the loop and
        // returns -1; files already written stay, and later ones are not written.
        try {
            for (int i = 0; i < outputFiles.length; i++) {
                File fOut = new File(outputFiles[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(fOut), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();

            return ( -1);
        }

        return 0;
    }  //  end of method createIntegratedBeamToMuonChart


    /**
     * Writes the Average Protons per Hour to Pbar chart as a PNG image to each of the given files.
     *
     * @param outputFiles paths of the files to write
     * @return 0 on success, -1 on failure
     */
    public int createDailyBeamToPbarChart(String[] outputFiles) {
        // create some formatting objects for getting the date right
        SimpleDateFormat df0 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

        // XYSeries built this way keeps its points sorted by x and accepts repeated x values, so
        // these adds do not throw for duplicate days.
        XYSeries s1 = new XYSeries("Fiscal Year 05");
        XYSeries s2 = new XYSeries("Fiscal Year 06");
        XYSeries s3 = new XYSeries("Fiscal Year 07");
        XYSeries s4 = new XYSeries("Fiscal Year 08");
        XYSeries s5 = new XYSeries("Fiscal Year 09");
	XYSeries s6 = new XYSeries("Fiscal Year 10");
	XYSeries s7 = new XYSeries("Fiscal Year 11");
        XYSeries sDesign = new XYSeries("Design");
        XYSeries sBase = new XYSeries("Base");

        for (int i = 1; i < sDays; i++) {

            if ((sdaysEntered[i].compareTo( fy05Start) >= 0) && (sdaysEntered[i].compareTo( fy05Stop) < 0)) {

                // The millisecond difference is divided by 86,400,000 per day. An entry
                // 1,296,000,000 ms after fy05Start is plotted at x = 15.0. The value stays
                // fractional when the entry's time of day differs from the start's.
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy05Start.getTime()) / (1000.0 * 60 * 60 * 24));

                try {

                    // The daily total is spread over 24 hours and scaled down by 1000, so sprotons
                    // of 48,000 gives 2.0. sprotons is double, so neither division truncates.
                    s1.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy06Start) >= 0) && (sdaysEntered[i].compareTo( fy06Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy06Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s2.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if ((sdaysEntered[i].compareTo( fy07Start) >= 0) && (sdaysEntered[i].compareTo( fy07Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy07Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s3.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if ((sdaysEntered[i].compareTo( fy08Start) >= 0) && (sdaysEntered[i].compareTo( fy08Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy08Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s4.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if ((sdaysEntered[i].compareTo( fy09Start) >= 0) && (sdaysEntered[i].compareTo( fy09Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy09Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s5.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

	    if ((sdaysEntered[i].compareTo( fy10Start) >= 0) && (sdaysEntered[i].compareTo( fy10Stop) < 0)) {

	        double daysSinceStart = ( (sdaysEntered[i].getTime() - fy10Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s6.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
	    
	    if ((sdaysEntered[i].compareTo( fy11Start) >= 0) && (sdaysEntered[i].compareTo( fy11Stop) < 0)) {

	        double daysSinceStart = ( (sdaysEntered[i].getTime() - fy11Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s7.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }	    
	    
        }  //end for every data point we found

	// add design data

	int baseWeeks = sbaseIntWeekProt[1].length;

	for (int i=0; i<baseWeeks; i++) {

	    try {
		// A null or unparseable string throws here; the exception is printed and only that week is
		// skipped. With "MM/dd/yy", the two-digit year is placed within 80 years before and 20
		// years after the moment the format was created.
		Date desDate = df1.parse(sdesignDate[6][i] );
		
		Date thisMonday = new Date();
		Date nextMonday = new Date(thisMonday.getTime() + 604800000L);
		// x is measured from fy11Start, the same origin as s7, so the design and base lines align
		// with the Fiscal Year 11 points. A date 1,209,600,000 ms after fy11Start gives 14.0.
		double daysPastOct1 = ( desDate.getTime() - fy11Start.getTime()) /
		    (1000.0 * 60 * 60 * 24);
		
		// Dividing by 1000 puts these values on the same axis scale as the daily points.
		sDesign.add((double)daysPastOct1, sdesProtPerHour[6][i] / 1000.0 );
		sBase.add((double)daysPastOct1, sbaseProtPerHour[6][i] / 1000.0 );

		
	    } catch (Exception e2) {e2.printStackTrace();}

	}

        // create the datasets and add the fiscal year data to them
        XYSeriesCollection collectedSeriesFY06Pbar = new XYSeriesCollection(s7);
        XYSeriesCollection collectedSeriesDesign = new XYSeriesCollection(sDesign);
        collectedSeriesDesign.addSeries( sBase);
        collectedSeriesFY06Pbar.addSeries(s6);
        collectedSeriesFY06Pbar.addSeries(s5);
        collectedSeriesFY06Pbar.addSeries(s4);
	collectedSeriesFY06Pbar.addSeries(s3);
        collectedSeriesFY06Pbar.addSeries(s2);
	collectedSeriesFY06Pbar.addSeries(s1);

        // create axis
        NumberAxis xAxis = new NumberAxis("Days since October 1 ");
        NumberAxis yAxis = new NumberAxis("Average Protons per Hour (1e15)");

        // create the plot
        XYPlot plot = new XYPlot(collectedSeriesFY06Pbar, xAxis, yAxis, null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // set series colors
        plot.getRenderer().setSeriesPaint(6, Color.darkGray);   // for 05 pbar
	plot.getRenderer().setSeriesPaint(5, Color.magenta);   // for 06 pbar
	plot.getRenderer().setSeriesPaint(4, fy07color);   // for 07 pbar
	plot.getRenderer().setSeriesPaint(3, fy08color);   // for 08 pbar
	plot.getRenderer().setSeriesPaint(2, fy09color);   // for 09 pbar
	plot.getRenderer().setSeriesPaint(1, fy10color);   // for 10 pbar
	plot.getRenderer().setSeriesPaint(0, fy11color);   // for 11 pbar

        // create new line renderer and tooltip generator for the design and base series
        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        renderer2.setSeriesPaint(0, Color.red); //design
	renderer2.setSeriesPaint(1, Color.blue); //base

        // Design and base go in dataset 1 with their own line renderer and share the plot's axes.
        // In renderer2, index 0 is sDesign and index 1 is sBase, following the order they were
        // added.
        plot.setDataset(1, collectedSeriesDesign);
        plot.setRenderer(1, renderer2);

        // create the chart
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

	//create output files
        try {
	    for (int i = 0; i < outputFiles.length; i++) {
		File fOut = new File(outputFiles[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(fOut), chart, 600, 400);
	    }
        } catch (Exception e) {
            e.printStackTrace();

            return ( -1);
        }

        return 0;
    } // end of createDailyBeamToPbarChart


    /**
     * Writes the Average Protons per Hour to Muon chart as a PNG image to each of the given files.
     *
     * @param outputFiles paths of the files to write
     * @return 0 on success, -1 on failure
     */
    public int createDailyBeamToMuonChart(String[] outputFiles) {
        // create some formatting objects for getting the date right
        SimpleDateFormat df0 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

        XYSeries s6 = new XYSeries("Fiscal Year 18");
        XYSeries s7 = new XYSeries("Fiscal Year 19");
	XYSeries s8 = new XYSeries("Fiscal Year 20");
	XYSeries s9 = new XYSeries("Fiscal Year 21");
	XYSeries s10 = new XYSeries("Fiscal Year 22");
	XYSeries s11 = new XYSeries("Fiscal Year 23"); 
        XYSeries sDesign = new XYSeries("Design");
        XYSeries sBase = new XYSeries("Base");

        // As in the other charts, entries start at index 1 and each year range is start inclusive,
        // stop exclusive.
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo( fy18Start) >= 0) && (sdaysEntered[i].compareTo( fy18Stop) < 0)) {
                // An entry 604,800,000 ms after fy18Start lands at x = 7.0.
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s6.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy19Start) >= 0) && (sdaysEntered[i].compareTo( fy19Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s7.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy20Start) >= 0) && (sdaysEntered[i].compareTo( fy20Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s8.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy21Start) >= 0) && (sdaysEntered[i].compareTo( fy21Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s9.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy22Start) >= 0) && (sdaysEntered[i].compareTo( fy22Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s10.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy23Start) >= 0) && (sdaysEntered[i].compareTo( fy23Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s11.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

	// add design data
	int baseWeeks = sbaseIntWeekProt[1].length;

	// Covers all 53 week columns of the design rows.
	for (int i=0; i<baseWeeks; i++) {

	    try {
		// The design arrays need at least 18 rows here: dates are read from row 17 and rates from
		// row 15.
		Date desDate = df1.parse(sdesignDate[17][i] );

		Date thisMonday = new Date();
		Date nextMonday = new Date(thisMonday.getTime() + 604800000L);
		// x is measured from fy22Start, so the design and base lines share the origin of the
		// Fiscal Year 22 points.
		double daysPastOct1 = ( desDate.getTime() - fy22Start.getTime()) /
		    (1000.0 * 60 * 60 * 24);

		sDesign.add((double)daysPastOct1, sdesProtPerHour[15][i] / 1000.0 );
		sBase.add((double)daysPastOct1, sbaseProtPerHour[15][i] / 1000.0 );

	    } catch (Exception e2) {e2.printStackTrace();}

	}


        // create the datasets and add the fiscal year data to them
        XYSeriesCollection collectedSeriesFY06Muon = new XYSeriesCollection(s11);
	collectedSeriesFY06Muon.addSeries(s10);
        collectedSeriesFY06Muon.addSeries(s9);
	collectedSeriesFY06Muon.addSeries(s8);
	collectedSeriesFY06Muon.addSeries(s7);
        collectedSeriesFY06Muon.addSeries(s6);

        XYSeriesCollection collectedSeriesDesign = new XYSeriesCollection(sDesign);
        collectedSeriesDesign.addSeries( sBase);

        // create axis
        NumberAxis xAxis = new NumberAxis("Days since October 1 ");
        NumberAxis yAxis = new NumberAxis("Average Protons per Hour (1e15)");

        // create the plot
        XYPlot plot = new XYPlot(collectedSeriesFY06Muon, xAxis, yAxis, null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // set series colors
        plot.getRenderer().setSeriesPaint(5, fy18color);
        plot.getRenderer().setSeriesPaint(4, fy19color);
        plot.getRenderer().setSeriesPaint(3, fy20color);
        plot.getRenderer().setSeriesPaint(2, fy21color);
        plot.getRenderer().setSeriesPaint(1, fy22color);
        plot.getRenderer().setSeriesPaint(0, fy23color);

        // create new line renderer and tooltip generator for the design and base series
        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        renderer2.setSeriesPaint(0, Color.red); //design
	renderer2.setSeriesPaint(1, Color.blue); //base

        // Dataset 1 is drawn as lines over the same axes. Series 0 is sDesign and series 1 is
        // sBase, in the order they were added to collectedSeriesDesign.
        plot.setDataset(1, collectedSeriesDesign);
        plot.setRenderer(1, renderer2);

        // create the chart
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        //create output files
        try {
	    // Each output file gets the same 600 by 400 image. A failure returns -1 and leaves earlier
	    // files in place.
	    for (int i = 0; i < outputFiles.length; i++) {
		File fOut = new File(outputFiles[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(fOut), chart, 600, 400);
	    }
        } catch (Exception e) {
            e.printStackTrace();

            return ( -1);
        }

        return 0;
    }   // end of createDailyBeamToMuonChart


}  //  end of class
