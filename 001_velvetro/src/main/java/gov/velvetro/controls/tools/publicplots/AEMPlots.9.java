package gov.velvetro.controls.tools.publicplots;

import hep.aida.ITuple;
import java.awt.Color;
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

/**
 * Builds the fiscal-year luminosity PNG charts. The peak charts read per-store arrays filled
 * elsewhere, and the integrated chart reads superTuple directly.
 */
public class AEMPlots { 
    private static ITuple superTuple;
    private static Date now;
    private static int nRows, iRow;
    /**
     * storeStart, storeEnd and avePeakLum are parallel arrays, one entry per store row.
     */
    private Date[] storeStart;
    private Date[] storeEnd;
	private double[] storeAveLum;
    private double[] avePeakLum;
	private static int whichTable;
	   
	private Color fy07color = new Color(150,75,75);
    private String[] designDate;
	private double[] desPeakLum;
	private double[] desInvestPeakLum;
	private double[] basePeakLum;
	private double[] baseInvestPeakLum;
	    
	// Design and base curves for the FY07 plot
	private String[] designDate07;
	    
	private double[] desPeakLum07;
	private double[] basePeakLum07;
		    
    /**
     * This method creates the FY07 Peak Luminosity plot and writes it as a 600x400 PNG to each
     * of the given files.
     * @param fileName - the PNG files to write
     * @return int - returns zero on successful execution
     */  
    public int createFY07PeakLuminosityChart(String[] fileName) {

        // Date formats for the fiscal year bounds and the design dates
        SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
        // The two-digit "yy" year is placed within 80 years before and 20 after the time this
        // format is created.
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
        //Define the fiscal year boundaries.
        Date fyStart, fyStop;
        try {
            // Parsed in the default time zone, so both bounds are local midnight.
            fyStart = dFormat.parse("10/01/2006");
            fyStop  = dFormat.parse("10/01/2007");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 07 Peak Luminosity", Second.class);
        // Uses the static iRow, so storeStart, storeEnd and avePeakLum must each hold at least
        // iRow filled entries.
        for (int j= 0; j < iRow; j++) {
            // The fiscal year is half-open, start included and stop excluded. Rows are chosen by
            // store start but plotted at store end.
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
               try {
                    // Second truncates to whole seconds. A store ending in a second already in the
                    // series makes add throw, and that store is left out of the chart.
                    seriesFYLum.add(new Second(storeEnd[j]), avePeakLum[j]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
	    }

        // designDate07 and desPeakLum07 must be at least as long as basePeakLum07. A date that
        // fails to parse drops that index from both curves.
        int nDesign = basePeakLum07.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);

        // Only design points up to one week ahead are shown
        for ( int i = 0; i < nDesign; i++ ) {
            try {
                Date dDate = dFormat2.parse(designDate07[i]);
                Date now = new Date();
                // 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int, so the product
                // does not overflow before it widens to long. The cutoff follows the clock, so
                // each run shows a week more of the design curve.
                Date oneWeekaway = new Date(now.getTime() + (7 * 24 * 60 * 60 * 1000));
                // A design date exactly one week away is excluded.
                if (dDate.compareTo(oneWeekaway) < 0 ) {
                    seriesDesignLum.add(new Second(dDate), desPeakLum07[i]);
                    seriesBaseLum.add(new Second(dDate), basePeakLum07[i]);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
	    }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
        TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesBaseLum);

	    ValueAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");  

        // The renderer is left null here and set just below, so the measured points draw as shapes
        // only.
        XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer( 
                    StandardXYItemRenderer.SHAPES, 
                    new StandardXYToolTipGenerator() ) );

        XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
                new StandardXYToolTipGenerator() );

        // getRenderer() returns the dataset 0 renderer, so this must follow the setRenderer call
        // above.
        intLumPlot.getRenderer().setSeriesPaint(0, fy07color);
        rend2.setSeriesPaint(0, Color.red);
        // Series indexes follow the order of addition to desFYLum: Design is 0 and red, Base is 1
        // and blue.
        rend2.setSeriesPaint(1, Color.blue);
        	    
        // The design curves go in as dataset 1 with their own line renderer, sharing both axes
        // with the measured points.
        intLumPlot.setDataset(1, desFYLum);
        intLumPlot.setRenderer(1, rend2);
        	   
        JFreeChart chart = new JFreeChart( "FY07 Peak Luminosity",
                JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true );

        try {
        	for (int i= 0; i < fileName.length; i++) {
        		File file = new File(fileName[i]);
        		// A failure on any file returns -1 and skips the remaining files. Files already
        		// written stay on disk.
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        		fos.close();
        	}
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
        
    }
    
// Support for making FY06 plots
	private double[] desPeakLum06;
	private double[] basePeakLum06;
    
	private String[] designDate06;

	// FY06 Peak Luminosity Plot
	public int createFY06PeakLuminosityChart(String[] fileName) {

	    // Date formats for the fiscal year bounds and the design dates
        SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
	    //Define the fiscal year boundaries.
	    Date fyStart, fyStop;
	    try {
	        fyStart = dFormat.parse("10/01/2005");
	        fyStop  = dFormat.parse("10/01/2006");
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	    TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 06 Peak Luminosity", Second.class);
	    for (int j= 0; j < iRow; j++) {
	        if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
	           try {
	                seriesFYLum.add(new Second(storeEnd[j]), avePeakLum[j]);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    // designDate06 and desPeakLum06 must be at least as long as basePeakLum06.
	    int nDesign = basePeakLum06.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);

	    for ( int i = 0; i < nDesign; i++ ) {
	        try {
	            Date dDate = dFormat2.parse(designDate06[i]);
	            // This local now hides the static field, which is never read or set here.
	            Date now = new Date();
	            Date oneWeekaway = new Date(now.getTime() + (7 * 24 * 60 * 60 * 1000));
	            if (dDate.compareTo(oneWeekaway) < 0 ) {
	                seriesDesignLum.add(new Second(dDate), desPeakLum06[i]);
	                seriesBaseLum.add(new Second(dDate), basePeakLum06[i]);
	            }
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	    }

	    TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
	    TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesBaseLum);

	    ValueAxis timeAxis = new DateAxis(" ");
	    NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");  

	    XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis, null );
	    intLumPlot.setRenderer( new StandardXYItemRenderer( 
	                StandardXYItemRenderer.SHAPES, 
	                new StandardXYToolTipGenerator() ) );

	    XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
	            new StandardXYToolTipGenerator() );

	    intLumPlot.getRenderer().setSeriesPaint(0, Color.magenta);
	    rend2.setSeriesPaint(0, Color.red);
	    rend2.setSeriesPaint(1, Color.blue);

	    intLumPlot.setDataset(1, desFYLum);
	    intLumPlot.setRenderer(1, rend2);

	    JFreeChart chart = new JFreeChart( "FY06 Peak Luminosity",
	            JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true );

	    try {
	        for (int i= 0; i < fileName.length; i++) {
	            File file = new File(fileName[i]);
	            FileOutputStream fos = new FileOutputStream(file);
	            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
	            fos.close();
	        }
	    } catch ( Exception ex ) {
	        ex.printStackTrace();
	        return -1;
	    }

	    return 0;
	    
	}

	// FY05 Peak Luminosity Plot
	public int createFY05PeakLuminosityChart(String[] fileName) {

	    // Date formats for the fiscal year bounds and the design dates
        SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
	    //Define the fiscal year boundaries.
	    Date fyStart, fyStop;
	    try {
	        fyStart = dFormat.parse("10/01/2004");
	        fyStop  = dFormat.parse("10/01/2005");
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	    TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 05 Peak Luminosity", Second.class);
	    for (int j= 0; j < iRow; j++) {
	        if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
	           try {
	                seriesFYLum.add(new Second(storeEnd[j]), avePeakLum[j]);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    // desPeakLum, desInvestPeakLum, baseInvestPeakLum and designDate must be at least as long
	    // as basePeakLum.
	    int nDesign = basePeakLum.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
	    TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

	    for ( int i = 0; i < nDesign; i++ ) {
	        try {
	            Date dDate = dFormat2.parse(designDate[i]);
	            Date now = new Date();
	            Date oneWeekaway = new Date(now.getTime() + (7 * 24 * 60 * 60 * 1000));
	            if (dDate.compareTo(oneWeekaway) < 0 ) {
	                // The investment series are filled but never added to a collection.
	                seriesDesignLum.add(new Second(dDate), desPeakLum[i]);
	                seriesDesignInvestLum.add(new Second(dDate), desInvestPeakLum[i]);
	                seriesBaseLum.add(new Second(dDate), basePeakLum[i]);
	                seriesBaseInvestLum.add(new Second(dDate), baseInvestPeakLum[i]);
	            }
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	    }

	    // Only the design and base curves are plotted
	    TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
	    TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesBaseLum);

	    ValueAxis timeAxis = new DateAxis(" ");
	    NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");  

	    XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis, null );
	    intLumPlot.setRenderer( new StandardXYItemRenderer( 
	                StandardXYItemRenderer.SHAPES, 
	                new StandardXYToolTipGenerator() ) );

	    XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
	            new StandardXYToolTipGenerator() );

	    intLumPlot.getRenderer().setSeriesPaint(0, Color.darkGray);
	    rend2.setSeriesPaint(0, Color.red);
	    rend2.setSeriesPaint(1, Color.blue);

	    intLumPlot.setDataset(1, desFYLum);
	    intLumPlot.setRenderer(1, rend2);

	    JFreeChart chart = new JFreeChart( "FY05 Peak Luminosity",
	            JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true );

	    try {
	        for (int i= 0; i < fileName.length; i++) {
	            File file = new File(fileName[i]);
	            FileOutputStream fos = new FileOutputStream(file);
	            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
	            fos.close();
	        }
	    } catch ( Exception ex ) {
	        ex.printStackTrace();
	        return -1;
	    }

	    return 0;
	}

	/**
     * This method creates the FY04 Integrated Luminosity plot from the CDF per-store integrated
     * luminosity, summed over the fiscal year, and writes it as a 600x400 PNG to each of the given files.
     * @param fileName - the PNG files to write
     * @return int - returns zero on successful execution
     */
	public int createFY04IntegratedLuminosityChart(String[] fileName) {
		// Column 1 holds the store start date as MM/dd/yyyy.
		int colDateStart = 1, colCDFIntLum;
		// Table 0 looks the column up by name; any other table uses the fixed index 18.
		if (whichTable == 0) {
			colCDFIntLum = superTuple.findColumn("CDF_integrated_lum_for_this_store_nb-1");
		}
		else {
			colCDFIntLum = 18;
		}
	    SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
	    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
	    //Define the fiscal year boundaries.
	    Date fy04Start, fy04Stop;
	    try {
	        fy04Start = dFormat.parse("10/01/2003");
	        fy04Stop  = dFormat.parse("10/01/2004");
	    }
	    catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

	    TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 04 Integrated Luminosity", Second.class);

	    superTuple.start();
	    double  cdfIntLum = 0.0;
	    // Sized by nRows, not by the static iRow the peak charts use.
	    Date[] storeDate = new Date[nRows];
	    double[] storeAveLum = new double[nRows];

	    // This local count and the local storeAveLum hide the static iRow and the storeAveLum
	    // field, so this method neither reads nor changes the rows the peak charts use.
	    int iRow = 0;
	    // nRows must equal the tuple's row count. Extra rows overflow the arrays, and missing rows
	    // leave null dates that the summing loop below dereferences.
	    while (superTuple.next()) {
	        // A row whose date fails to parse keeps the current time instead of null, so the
	        // comparisons below still work.
	        storeDate[iRow]   = new Date();
	        try {
	        	storeDate[iRow] = dFormat.parse(superTuple.getString(colDateStart));
	        }
	        catch (Exception e) {
                e.printStackTrace();
            }
	        // The column is in inverse nanobarns and the axis is in inverse picobarns, so 2500
	        // nb^-1 plots as 2.5 pb^-1.
	        storeAveLum[iRow] = (superTuple.getDouble(colCDFIntLum)) / 1000.0;
	        iRow++;
	    }

	    // Rows are walked from the last to the first while summing up
	    for (int j= nRows - 1; j > -1; j--) {
	        if (storeDate[j].compareTo(fy04Start) >= 0 && storeDate[j].compareTo(fy04Stop) < 0) {
	            cdfIntLum += storeAveLum[j];
	            try {
	                seriesFYLum.add(new Second(storeDate[j]), cdfIntLum);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    String[] designDate = {"\t\t11/23/03" ,"\t\t\t11/30/03", "\t\t\t12/07/03", "\t\t\t12/14/03", "\t\t\t12/21/03",
	            "\t\t\t12/28/03", "\t\t\t01/04/04", "\t\t\t01/11/04", "\t\t\t01/18/04",
	            "\t\t\t01/25/04", "\t\t\t02/01/04", "\t\t\t02/08/04", "\t\t\t02/15/04",
	            "\t\t\t02/22/04", "\t\t\t02/29/04", "\t\t\t03/07/04", "\t\t\t03/14/04",
	            "\t\t\t03/21/04", "\t\t\t03/28/04", "\t\t\t04/04/04", "\t\t\t04/11/04",
	            "\t\t\t04/18/04", "\t\t\t04/25/04", "\t\t\t05/02/04", "\t\t\t05/09/04",
	            "\t\t\t05/16/04", "\t\t\t05/23/04", "\t\t\t05/30/04", "\t\t\t06/06/04",
	            "\t\t\t06/13/04", "\t\t\t06/20/04", "\t\t\t06/27/04", "\t\t\t07/04/04",
	            "\t\t\t07/11/04", "\t\t\t07/18/04", "\t\t\t07/25/04", "\t\t\t08/01/04",
	            "\t\t\t08/08/04", "\t\t\t08/15/04", "\t\t\t08/22/04"};

	    // desLum, desInvestLum, baseLum and baseInvestLum are read by the same index as designDate
	    // and must stay the same length as it.
	    double[] desLum = {  0.0,     2.9,      6.7,     11.2,     16.4,     22.1,   28.2,       34.9,   41.8,      49.2,   56.8,     64.7,   72.9,       81.3,   90.0,     98.9,  108.1,    117.4,  127.0,    136.8, 146.7,    156.9, 167.3,     177.9, 188.6,    199.6, 210.7,    222.1, 233.7,      245.4,  257.3,   269.5, 281.8,   294.3, 307.0,   319.9,      333.0,   346.3,  359.8,                         373.4};

	    double[] desInvestLum = {  0.0,     2.3,     5.3,      9.0,     13.1,     17.7,   22.7,       28.0,    33.7,      39.6,   45.8,     52.3,   58.9,       65.8,   72.8,     80.1,   87.6,     95.2,  103.0,    111.0, 119.2,    127.5, 136.0,     144.7, 153.5,    162.5, 171.7,    181.0, 190.5,      200.2,  210.0,   220,   230.2,   240.5, 251.0,   261.7,      272.5,   283.5,  294.6,                         305.9};

	    double[] baseLum = { 0.0,     2.8,      6.5,     10.8,     15.6,     20.8,   26.4,       32.3,    38.4,      44.8,   51.3,     58.0,   64.9,       71.9,   79.0,     86.2,   93.5,    100.9,  108.4,    116.0, 123.7,    131.4, 139.3,     147.2, 155.2,    163.3, 171.5,    179.7, 188.1,      196.5,  205.0,   213.5, 222.2,   230.9, 239.7,   248.6,      257.6,    266.6,  275.7,                         284.9};

	    double[] baseInvestLum = {  0.0,     2.3,      5.2,    8.6,     12.5,     16.7,   21.1,       25.9,    30.8,      35.9,   41.2,     46.5,   52.0,       57.7,   63.4,     69.2,   75.1,     81.0,  87.1,     93.2, 99.4,    105.6, 112.0,     118.4, 124.8,    131.4, 138.0,    144.6, 151.4,      158.2,   165.0,   172.0, 179.0,   186.0, 193.1,   200.3,      207.6,   214.9, 222.3,                          229.7};


	    // All four curves take their lengths from baseLum, so a shorter design array throws inside
	    // the try and stops being plotted past that point.
	    int nDesign = baseLum.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
	    TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

	    for ( int i = 0; i < nDesign; i++ ) {
	        try {
	            Date dDate = dFormat2.parse(designDate[i]);
	            // Design points are cut at the date of the tuple's last row, not at the current
	            // time as in the peak charts.
	            if (dDate.compareTo(storeDate[nRows - 1]) < 0 ) {
	                seriesDesignLum.add(new Second(dDate), desLum[i]);
	                seriesDesignInvestLum.add(new Second(dDate), desInvestLum[i]);
	                seriesBaseLum.add(new Second(dDate), baseLum[i]);
	                seriesBaseInvestLum.add(new Second(dDate), baseInvestLum[i]);
	            }
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	    }

	    TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
	    TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesDesignInvestLum);
	    desFYLum.addSeries(seriesBaseLum);
	    desFYLum.addSeries(seriesBaseInvestLum);

	    ValueAxis timeAxis = new DateAxis(" ");
	    NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)"); 

	    XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis,  null );
	    intLumPlot.setRenderer( new StandardXYItemRenderer( 
	                StandardXYItemRenderer.SHAPES, 
	                new StandardXYToolTipGenerator() ) );

	    XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
	            new StandardXYToolTipGenerator() );

	    intLumPlot.setDataset(1, desFYLum);
	    intLumPlot.setRenderer(1, rend2);

	    JFreeChart chart = new JFreeChart( "FY04 Integrated Luminosity (1/pb)",
	            JFreeChart.DEFAULT_TITLE_FONT, intLumPlot,  true );

	    try {
	        for (int i= 0; i < fileName.length; i++) {
	            File file = new File(fileName[i]);
	            FileOutputStream fos = new FileOutputStream(file);
	            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
	            fos.close();
	        }
	    } catch ( Exception ex ) {
	        ex.printStackTrace();
	        return -1;
	    }

	    return 0;
	}

}
