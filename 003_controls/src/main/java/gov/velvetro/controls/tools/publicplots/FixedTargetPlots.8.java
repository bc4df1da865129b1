package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds a public chart of cumulative protons per fiscal year, with design and base curves
 * overlaid. nDays, daysEntered and protons are read as parallel arrays, so nDays must not exceed
 * either array's length.
 */
public class FixedTargetPlots {
    private int nDays;
    private Date[] daysEntered;
    private double[] protons;

    /**
     * Each row holds one year of weekly values; 53 columns leave room for a year with 53 week
     * starts.
     */
    private String [][]designDate = new String[nYearsInArrays][53];
    private double [][]baseIntWeekProt = new double[nYearsInArrays][53];
    private double [][]desIntWeekProt = new double[nYearsInArrays][53];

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
    private Date fy12Start;
    private Date fy12Stop;
    private Date fy13Start;
    private Date fy13Stop;
    private Date fy14Start;
    private Date fy14Stop;
    private Date fy15Start;
    private Date fy15Stop;
    private Date fy16Start;
    private Date fy16Stop;
    private Date fy17Start;
    private Date fy17Stop;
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
    private Date fy24Start;
    private Date fy24Stop;

    /**
     * FY05 and FY06 have no colour field; they are painted darkGray and magenta where series
     * paints are set.
     */
    private Color fy07color = new Color(150,75,75); //dull red
    private Color fy08color = new Color(230,150,15);  //orange
    private Color fy09color = new Color(126,0,252);  //Purple
    private Color fy10color = new Color(128,0,0);  //Maroon
    private Color fy11color = new Color(102,102,102);  //grey
    private Color fy12color = new Color(14,254,20);  //green
    private Color fy13color = new Color(241,41,20);  //lime red
    private Color fy14color = new Color(41,21,240);  //lime blue
    private Color fy15color = new Color(5,144,32);  //blue/green
    private Color fy16color = new Color(19,19,19);  //black
    private Color fy17color = new Color(255,133,255);  //pink 1
    private Color fy18color = new Color(150,81,23);  //brown
    private Color fy19color = new Color(174,174,174);  //concrete
    private Color fy20color = new Color(142,250,0);  //Light green
    private Color fy21color = new Color(255,0,27);  //red
    private Color fy22color = new Color(4,4,243);  //blue
    private Color fy23color = new Color(41,123,27);  //pea
    private Color fy24color = new Color(87, 87, 87); //dark grey
    /**
     * Selects the row of the design arrays that is plotted. Those dates are offset from fy24Start,
     * so this row and fy24Start must describe the same fiscal year when either changes.
     */
    private static int whichYear = 19;

    /**
     * Writes the same 600x400 PNG to every path in names. Returns 0 when all are written, or -1 at
     * the first failure, leaving later paths unwritten. An empty names array writes nothing and
     * returns 0.
     */
    public int createYearlyIntegratedBeamToNuMIChart(String names[])
    {
	SimpleDateFormat copDateFmt = new SimpleDateFormat("MM/dd/yyyy");
	SimpleDateFormat aDateFmt = new SimpleDateFormat("MM/dd/yy");

	XYSeries fy05Series = new XYSeries( "Fiscal Year 05" );
	XYSeries fy06Series = new XYSeries( "Fiscal Year 06" );
	XYSeries fy07Series = new XYSeries( "Fiscal Year 07" );
	XYSeries fy08Series = new XYSeries( "Fiscal Year 08" );
	XYSeries fy09Series = new XYSeries( "Fiscal Year 09" );
	XYSeries fy10Series = new XYSeries( "Fiscal Year 10" );
	XYSeries fy11Series = new XYSeries( "Fiscal Year 11" );
	XYSeries fy12Series = new XYSeries( "Fiscal Year 12" );
	XYSeries fy13Series = new XYSeries( "Fiscal Year 13" );
	XYSeries fy14Series = new XYSeries( "Fiscal Year 14" );
	XYSeries fy15Series = new XYSeries( "Fiscal Year 15" );
	XYSeries fy16Series = new XYSeries( "Fiscal Year 16" );
	XYSeries fy17Series = new XYSeries( "Fiscal Year 17" );
	XYSeries fy18Series = new XYSeries( "Fiscal Year 18" );
	XYSeries fy19Series = new XYSeries( "Fiscal Year 19" );
	XYSeries fy20Series = new XYSeries( "Fiscal Year 20" );
	XYSeries fy21Series = new XYSeries( "Fiscal Year 21" );
	XYSeries fy22Series = new XYSeries( "Fiscal Year 22" );
	XYSeries fy23Series = new XYSeries( "Fiscal Year 23" );
	XYSeries fy24Series = new XYSeries( "Fiscal Year 24" );
	XYSeries designSeries = new XYSeries( "Design" );
	XYSeries baseSeries = new XYSeries( "Base" );

	double fy05Total = 0.0;

	// The scan starts at index 1, so daysEntered[0] and protons[0] never enter any total. Every
	// fyNNStart/Stop must be set first: compareTo on a null date throws outside the try, and the
	// method throws rather than returning -1.
	for(int i=1; i < nDays; i++) {
	    // The window is half-open, [start, stop). A reading stamped exactly at stop belongs to the
	    // next year when that year starts on the same instant.
	    if((daysEntered[i].compareTo(this.fy05Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy05Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy05Start.getTime();
		// Milliseconds become fractional days. For example, 2 days and 12 hours after the start is
		// 216,000,000 ms / 86,400,000 = 2.5.
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		// The total is a running sum, so each point is the cumulative figure up to that reading.
		// It never falls as long as protons[] holds no negatives.
		fy05Total += protons[i];
		
		try {
		    // Dividing by 1e6 matches the axis label in 1e18 units only if protons[] holds units
		    // of 1e12. For example, a total of 2,500,000 plots as 2.5.
		    fy05Series.add(days , (fy05Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy06Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy06Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy06Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy06Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy06Total += protons[i];
		
		try {
		    fy06Series.add(days , (fy06Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy07Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy07Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy07Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy07Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy07Total += protons[i];
		
		try {
		    fy07Series.add(days , (fy07Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy08Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy08Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy08Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy08Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy08Total += protons[i];
		
		try {
		    fy08Series.add(days , (fy08Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy09Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy09Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy09Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy09Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy09Total += protons[i];
		
		try {
		    fy09Series.add(days , (fy09Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy10Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy10Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy10Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy10Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy10Total += protons[i];
		
		try {
		    fy10Series.add(days , (fy10Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy11Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy11Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy11Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy11Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy11Total += protons[i];
		
		try {
		    fy11Series.add(days , (fy11Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy12Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy12Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy12Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy12Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy12Total += protons[i];
		
		try {
		    fy12Series.add(days , (fy12Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy13Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy13Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy13Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy13Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy13Total += protons[i];
		
		try {
		    fy13Series.add(days , (fy13Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy14Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy14Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy14Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy14Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy14Total += protons[i];
		
		try {
		    fy14Series.add(days , (fy14Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy15Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy15Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy15Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy15Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy15Total += protons[i];
		
		try {
		    fy15Series.add(days , (fy15Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy16Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy16Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy16Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy16Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy16Total += protons[i];
		
		try {
		    fy16Series.add(days , (fy16Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy17Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy17Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy17Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy17Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy17Total += protons[i];
		
		try {
		    fy17Series.add(days , (fy17Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy18Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy18Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy18Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy18Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy18Total += protons[i];
		
		try {
		    fy18Series.add(days , (fy18Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy19Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy19Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy19Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy19Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy19Total += protons[i];
		
		try {
		    fy19Series.add(days , (fy19Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy20Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy20Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy20Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy20Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy20Total += protons[i];
		
		try {
		    fy20Series.add(days , (fy20Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy21Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy21Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy21Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy21Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy21Total += protons[i];
		
		try {
		    fy21Series.add(days , (fy21Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}


	double fy22Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy22Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy22Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy22Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy22Total += protons[i];
		
		try {
		    fy22Series.add(days , (fy22Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy23Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy23Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy23Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy23Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy23Total += protons[i];
		
		try {
		    fy23Series.add(days , (fy23Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy24Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy24Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy24Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy24Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy24Total += protons[i];
		
		try {
		    fy24Series.add(days , (fy24Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	// Every row is allocated with 53 columns, so this is 53 whichever row is read.
	int howLongInWeeks = baseIntWeekProt[4].length;

	for(int i=0; i < howLongInWeeks; i++) {
	    try {

		// The two-digit year is resolved by SimpleDateFormat relative to the current date. A null
		// or unparsable entry throws, and the catch below skips only that week.
		Date designDateEntry = aDateFmt.parse(this.designDate[whichYear][i]);
		Date todaysDate = new Date();
		Date nextDate = new Date(todaysDate.getTime() + 604800000L);
		// Design weeks are placed on the same day scale as the FY24 series, counted from
		// fy24Start.
		double rawDays = (designDateEntry.getTime() - this.fy24Start.getTime());
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		// Both curves are in the same 1e6-scaled units as the yearly series. For example, 4.0e6
		// plots as 4.0.
		designSeries.add(days, (desIntWeekProt[whichYear][i]/ 1.0e6));
		baseSeries.add(days, (baseIntWeekProt[whichYear][i] / 1.0e6));
	    }
	    catch(Exception hpex) {
		hpex.printStackTrace();
	    }
	}

	// The order of adding fixes the series indices: FY24 is 0 and FY05 is 19. The setSeriesPaint
	// calls below depend on this order, so adding or reordering years needs both lists changed
	// together.
	XYSeriesCollection intoNuMIXYDataset = new XYSeriesCollection( fy24Series );
	intoNuMIXYDataset.addSeries(fy23Series);
	intoNuMIXYDataset.addSeries(fy22Series);
	intoNuMIXYDataset.addSeries(fy21Series);
	intoNuMIXYDataset.addSeries(fy20Series);
	intoNuMIXYDataset.addSeries(fy19Series);
	intoNuMIXYDataset.addSeries(fy18Series);
	intoNuMIXYDataset.addSeries(fy17Series);
	intoNuMIXYDataset.addSeries(fy16Series);
	intoNuMIXYDataset.addSeries(fy15Series);
	intoNuMIXYDataset.addSeries(fy14Series);
	intoNuMIXYDataset.addSeries(fy13Series);
	intoNuMIXYDataset.addSeries(fy12Series);
	intoNuMIXYDataset.addSeries(fy11Series);
	intoNuMIXYDataset.addSeries(fy10Series);
	intoNuMIXYDataset.addSeries(fy09Series);
	intoNuMIXYDataset.addSeries(fy08Series);
	intoNuMIXYDataset.addSeries(fy07Series);
	intoNuMIXYDataset.addSeries(fy06Series);
	intoNuMIXYDataset.addSeries(fy05Series);

	// Index 0 of this dataset is Design and index 1 is Base; the red and blue paints below follow
	// that order.
	XYSeriesCollection designXYDataset = new XYSeriesCollection( designSeries);
	designXYDataset.addSeries(baseSeries);
	
	// Each series counts from its own fyNNStart, so this label holds only while every start date
	// is October 1st.
	NumberAxis xAxis = new NumberAxis("Days Since October 1st");
	NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");

	XYPlot xyPlot = new XYPlot(intoNuMIXYDataset, xAxis, yAxis, null);
	// Yearly data is drawn as shapes only, while the design dataset on renderer 1 is drawn as
	// lines.
	xyPlot.setRenderer( new StandardXYItemRenderer(
		       StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
	// Indices 19 and 18 are FY05 and FY06, the two years without a colour field.
	xyPlot.getRenderer().setSeriesPaint(19, Color.darkGray);
	xyPlot.getRenderer().setSeriesPaint(18, Color.magenta);
	xyPlot.getRenderer().setSeriesPaint(17, fy07color);
	xyPlot.getRenderer().setSeriesPaint(16, fy08color);
	xyPlot.getRenderer().setSeriesPaint(15, fy09color);
	xyPlot.getRenderer().setSeriesPaint(14, fy10color);
	xyPlot.getRenderer().setSeriesPaint(13, fy11color);
	xyPlot.getRenderer().setSeriesPaint(12, fy12color);
	xyPlot.getRenderer().setSeriesPaint(11, fy13color);
	xyPlot.getRenderer().setSeriesPaint(10, fy14color);
	xyPlot.getRenderer().setSeriesPaint(9, fy15color);
	xyPlot.getRenderer().setSeriesPaint(8, fy16color);
	xyPlot.getRenderer().setSeriesPaint(7, fy17color);
	xyPlot.getRenderer().setSeriesPaint(6, fy18color);
	xyPlot.getRenderer().setSeriesPaint(5, fy19color);
	xyPlot.getRenderer().setSeriesPaint(4, fy20color);
	xyPlot.getRenderer().setSeriesPaint(3, fy21color);
	xyPlot.getRenderer().setSeriesPaint(2, fy22color);
	xyPlot.getRenderer().setSeriesPaint(1, fy23color);
	xyPlot.getRenderer().setSeriesPaint(0, fy24color);

	XYItemRenderer xyItemRenderer2 = new StandardXYItemRenderer(
		       StandardXYItemRenderer.LINES,
		       new StandardXYToolTipGenerator() );
	xyItemRenderer2.setSeriesPaint(0, Color.red);
	xyItemRenderer2.setSeriesPaint(1, Color.blue);
	// The design/base dataset shares the plot's axes as dataset 1. It needs its own renderer at
	// the same index to get line drawing.
	xyPlot.setDataset(1, designXYDataset);
	xyPlot.setRenderer(1, xyItemRenderer2);
	
	JFreeChart chart = new JFreeChart("Integrated Beam to NuMI",
	   JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
	try {
	    // Every file receives the same chart. A failure on one name ends the loop at once through
	    // the catch.
	    for(int i=0; i < names.length; i++) {
		File intensityData  = new File(names[i]);
		ChartUtilities.writeChartAsPNG(
		    new FileOutputStream(intensityData), chart, 600 , 400);
	    }
	    return(0);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return(-1);
	}
    }
}
