package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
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
 * Renders one fiscal year of daily best-hour values as a single-series time plot and writes it as
 * PNG.
 */
public class FixedTargetPlots {

    /**
     * Used when target is 1: nDays bounds the loop, and daysEntered and nbestHour are read in step
     * by the same index.
     */
    private int nDays;
    private java.util.Date daysEntered[];
    private double nbestHour[];
    
    /**
     * Used when target is 2, in the same way as the fields above.
     */
    private int sDays;
    private java.util.Date sdaysEntered[];
    private double sBestHour[];

    /**
     * Each pair is a half-open window, start inclusive and stop exclusive. Every pair must be
     * non-null before charting, because each window's compareTo runs before its fyIndex test.
     */
    private java.util.Date fy05Start; 
    private java.util.Date fy05Stop; 
    private java.util.Date fy06Start; 
    private java.util.Date fy06Stop;
    private java.util.Date fy07Start; 
    private java.util.Date fy07Stop; 
    private java.util.Date fy08Start; 
    private java.util.Date fy08Stop; 
    private java.util.Date fy09Start; 
    private java.util.Date fy09Stop; 
    private java.util.Date fy10Start; 
    private java.util.Date fy10Stop; 
    private java.util.Date fy11Start; 
    private java.util.Date fy11Stop; 
    private java.util.Date fy12Start; 
    private java.util.Date fy12Stop; 
    private java.util.Date fy13Start; 
    private java.util.Date fy13Stop; 
    private java.util.Date fy14Start; 
    private java.util.Date fy14Stop; 
    private java.util.Date fy15Start; 
    private java.util.Date fy15Stop; 
    private java.util.Date fy16Start; 
    private java.util.Date fy16Stop; 
    private java.util.Date fy17Start; 
    private java.util.Date fy17Stop; 
    private java.util.Date fy18Start; 
    private java.util.Date fy18Stop; 
    private java.util.Date fy19Start; 
    private java.util.Date fy19Stop; 
    private java.util.Date fy20Start; 
    private java.util.Date fy20Stop; 
    private java.util.Date fy21Start; 
    private java.util.Date fy21Stop; 
    private java.util.Date fy22Start; 
    private java.util.Date fy22Stop; 
    private java.util.Date fy23Start; 
    private java.util.Date fy23Stop; 
    private java.util.Date fy24Start; 
    private java.util.Date fy24Stop; 

    /**
     * Series colours from fyIndex 2 on. Indexes 0 and 1 use Color.darkGray and Color.magenta.
     */
    private Color fy07color = new Color(150, 75 ,75);
    private Color fy08color = new Color(230,150,15);
    private Color fy09color = new Color(126, 0, 252);
    private Color fy10color = new Color(128, 0, 0);
    private Color fy11color = new Color(102, 102, 102);
    private Color fy12color = new Color(14, 254, 20);
    private Color fy13color = new Color(241, 41, 20);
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
    private Color fy24color = new Color(87,87,87);


    /**
     * fyIndex 0..19 selects fiscal years 05..24 for the label, date window and colour. With any
     * other index the label stays "Fiscal Year 05", no rows match and the series is empty. Returns
     * 0 once every file is written, or -1 on the first write failure.
     */
    public int createDailyBestPowerHourOneYearChart(int target, String ofiles[], int fyIndex) {
	SimpleDateFormat StartTime;
	SimpleDateFormat StartDate;
	StartTime = new SimpleDateFormat("MM/dd/yyyy");
	StartDate = new SimpleDateFormat("MM/dd/yy");
	String s;
	int i;

	// This is the fallback label, replaced below when fyIndex is 1..19.
	TimeSeries ts = new TimeSeries("Fiscal Year 05", Second.class);

	if(fyIndex == 1){
	    ts = new TimeSeries("Fiscal Year 06", Second.class);
	}
	if(fyIndex == 2){
	    ts = new TimeSeries("Fiscal Year 07", Second.class);
	}
	if(fyIndex == 3){
	    ts = new TimeSeries("Fiscal Year 08", Second.class);
	}
	if(fyIndex == 4){
	    ts = new TimeSeries("Fiscal Year 09", Second.class);
	}
	if(fyIndex == 5){
	    ts = new TimeSeries("Fiscal Year 10", Second.class);
	}
	if(fyIndex == 6){
	    ts = new TimeSeries("Fiscal Year 11", Second.class);
	}
	if(fyIndex == 7){
	    ts = new TimeSeries("Fiscal Year 12", Second.class);
	}
	if(fyIndex == 8){
	    ts = new TimeSeries("Fiscal Year 13", Second.class);
	}
	if(fyIndex == 9){
	    ts = new TimeSeries("Fiscal Year 14", Second.class);
	}
	if(fyIndex == 10){
	    ts = new TimeSeries("Fiscal Year 15", Second.class);
	}
	if(fyIndex == 11){
	    ts = new TimeSeries("Fiscal Year 16", Second.class);
	}
	if(fyIndex == 12){
	    ts = new TimeSeries("Fiscal Year 17", Second.class);
	}
	if(fyIndex == 13){
	    ts = new TimeSeries("Fiscal Year 18", Second.class);
	}
	if(fyIndex == 14){
	    ts = new TimeSeries("Fiscal Year 19", Second.class);
	}
	if(fyIndex == 15){
	    ts = new TimeSeries("Fiscal Year 20", Second.class);
	}
	if(fyIndex == 16){
	    ts = new TimeSeries("Fiscal Year 21", Second.class);
	}
	if(fyIndex == 17){
	    ts = new TimeSeries("Fiscal Year 22", Second.class);
	}
	if(fyIndex == 18){
	    ts = new TimeSeries("Fiscal Year 23", Second.class);
	}
	if(fyIndex == 19){
	    ts = new TimeSeries("Fiscal Year 24", Second.class);
	}

	System.out.println("IN BESTPOWERHOUR ONE Year "+fyIndex);

	Date curDate;
	double curval;
	int days;

	// Any target other than 1 takes its row count from sDays.
	days = sDays;
	if(1 == target)days = nDays;

	double maxYaxis = -1.0;

	// Rows are read from index 1 up to days - 1, so entry 0 is not plotted. With days of 1 or less
	// nothing is added.
	for(i=1;i<days;i++) {
	    curval = 0.0;
	    // If target is neither 1 nor 2, the value stays 0.0 and the date is the current time.
	    curDate = new Date();
	    if(1 == target){
		// Worked number: a stored value of 36 gives 36 * 192 * 100 / 3600 = 192.0. That is plotted
		// as 0.192 after the division by 1000 below.
		curval = nbestHour[i]*192.0*100.0/3600.0;
		curDate = daysEntered[i];
	    }

	    else if (2 == target) {
		curval = sBestHour[i]*192.0*100.0/3600.0;;
		curDate = sdaysEntered[i];
	    }
	    // The maximum is taken over every row read, not only the rows inside the selected year.
	    if(curval > maxYaxis) maxYaxis = curval;

	    System.out.println("IN BESTPOWERHOUR ONE Year "+i+" "+curDate+" "+curval);

	    // A row is added only when its date falls in the selected window. The dayDelta value is
	    // computed but not used.
	    if((curDate.compareTo(fy05Start)>= 0) && (curDate.compareTo(fy05Stop) < 0)  && (fyIndex == 0) ) { 
		double dayDelta = (curDate.getTime() - fy05Start.getTime())/(1000.0*60.0*60.0*24.0);

		// TimeSeries rejects a second value for the same Second, so a duplicate timestamp is
		// printed and skipped. The loop keeps going.
		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy06Start)>= 0) && (curDate.compareTo(fy06Stop) < 0)  && (fyIndex == 1)) {
		double dayDelta = (curDate.getTime() - fy06Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy07Start)>= 0) && (curDate.compareTo(fy07Stop) < 0)  && (fyIndex == 2)) {
		double dayDelta = (curDate.getTime() - fy07Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy08Start)>= 0) && (curDate.compareTo(fy08Stop) < 0)  && (fyIndex == 3)) {
		double dayDelta = (curDate.getTime() - fy08Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy09Start)>= 0) && (curDate.compareTo(fy09Stop) < 0)  && (fyIndex == 4)) {
		double dayDelta = (curDate.getTime() - fy09Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy10Start)>= 0) && (curDate.compareTo(fy10Stop) < 0)  && (fyIndex == 5)) {
		double dayDelta = (curDate.getTime() - fy10Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy11Start)>= 0) && (curDate.compareTo(fy11Stop) < 0)  && (fyIndex == 6)) {
		double dayDelta = (curDate.getTime() - fy11Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy12Start)>= 0) && (curDate.compareTo(fy12Stop) < 0)  && (fyIndex == 7)) {
		double dayDelta = (curDate.getTime() - fy12Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy13Start)>= 0) && (curDate.compareTo(fy13Stop) < 0)  && (fyIndex == 8)) {
		double dayDelta = (curDate.getTime() - fy13Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy14Start)>= 0) && (curDate.compareTo(fy14Stop) < 0)  && (fyIndex == 9)) {
		double dayDelta = (curDate.getTime() - fy14Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy15Start)>= 0) && (curDate.compareTo(fy15Stop) < 0)  && (fyIndex == 10)) {
		double dayDelta = (curDate.getTime() - fy15Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy16Start)>= 0) && (curDate.compareTo(fy16Stop) < 0)  && (fyIndex == 11)) {
		double dayDelta = (curDate.getTime() - fy16Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy17Start)>= 0) && (curDate.compareTo(fy17Stop) < 0)  && (fyIndex == 12)) {
		double dayDelta = (curDate.getTime() - fy17Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy18Start)>= 0) && (curDate.compareTo(fy18Stop) < 0)  && (fyIndex == 13)) {
		double dayDelta = (curDate.getTime() - fy18Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy19Start)>= 0) && (curDate.compareTo(fy19Stop) < 0)  && (fyIndex == 14)) {
		double dayDelta = (curDate.getTime() - fy19Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy20Start)>= 0) && (curDate.compareTo(fy20Stop) < 0)  && (fyIndex == 15)) {
		double dayDelta = (curDate.getTime() - fy20Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy21Start)>= 0) && (curDate.compareTo(fy21Stop) < 0)  && (fyIndex == 16)) {
		double dayDelta = (curDate.getTime() - fy21Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy22Start)>= 0) && (curDate.compareTo(fy22Stop) < 0)  && (fyIndex == 17)) {
		double dayDelta = (curDate.getTime() - fy22Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy23Start)>= 0) && (curDate.compareTo(fy23Stop) < 0)  && (fyIndex == 18)) {
		double dayDelta = (curDate.getTime() - fy23Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy24Start)>= 0) && (curDate.compareTo(fy24Stop) < 0)  && (fyIndex == 19)) {
		double dayDelta = (curDate.getTime() - fy24Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }

	}
        TimeSeriesCollection tsc = new TimeSeriesCollection(ts);

	DateAxis dateAxis = new DateAxis("Date ");

        NumberAxis valueAxis = new NumberAxis("Peak Hour (kW)");

	XYPlot plot = new XYPlot(tsc, dateAxis, valueAxis, null);
	StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	plot.setRenderer(renderer);

	// Only series 0 exists, since the collection holds just the one series built above.
	if(fyIndex == 0)plot.getRenderer().setSeriesPaint(0, Color.darkGray);
	if(fyIndex == 1)plot.getRenderer().setSeriesPaint(0,Color.magenta);
	if(fyIndex == 2)plot.getRenderer().setSeriesPaint(0, fy07color);
	if(fyIndex == 3)plot.getRenderer().setSeriesPaint(0,fy08color);
	if(fyIndex == 4)plot.getRenderer().setSeriesPaint(0,fy09color);
	if(fyIndex == 5)plot.getRenderer().setSeriesPaint(0,fy10color);
	if(fyIndex == 6)plot.getRenderer().setSeriesPaint(0,fy11color);
	if(fyIndex == 7)plot.getRenderer().setSeriesPaint(0,fy12color);
	if(fyIndex == 8)plot.getRenderer().setSeriesPaint(0,fy13color);
	if(fyIndex == 9)plot.getRenderer().setSeriesPaint(0,fy14color);
	if(fyIndex == 10)plot.getRenderer().setSeriesPaint(0,fy15color);
	if(fyIndex == 11)plot.getRenderer().setSeriesPaint(0,fy16color);
	if(fyIndex == 12)plot.getRenderer().setSeriesPaint(0,fy17color);
	if(fyIndex == 13)plot.getRenderer().setSeriesPaint(0,fy18color);
	if(fyIndex == 14)plot.getRenderer().setSeriesPaint(0,fy19color);
	if(fyIndex == 15)plot.getRenderer().setSeriesPaint(0,fy20color);
	if(fyIndex == 16)plot.getRenderer().setSeriesPaint(0,fy21color);
	if(fyIndex == 17)plot.getRenderer().setSeriesPaint(0,fy22color);
	if(fyIndex == 18)plot.getRenderer().setSeriesPaint(0,fy23color);
	if(fyIndex == 19)plot.getRenderer().setSeriesPaint(0,fy24color);

	// The axis range is fixed rather than auto-ranged, so values above the upper bound are drawn
	// outside the visible area.
	valueAxis.setLowerBound(0);
	valueAxis.setUpperBound(1000.0); //Kws

	// The pattern has no integer digits required, so a value below 1 prints as ".5" rather than
	// "0.5".
	DecimalFormat kwFormat = new DecimalFormat("####.0;-####.0");

	s = "Peak Power (Hour) to ";
	if(1 == target) {
	    // maxYaxis starts at -1.0, so with no rows read this shows a negative figure.
	    s = s + "NuMI "+ kwFormat.format(maxYaxis/1000.0) + " kW";
	    System.out.println("in best power one hour"+s);
	}
	else if(2 == target) {
	    s = s + "Pbar";
	    // Pbar values are shown on a much smaller fixed scale than NuMI's 1000.
	    valueAxis.setUpperBound(20.0); //Kws
	}
	JFreeChart chart = new JFreeChart(s, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

	try {
	    // The same chart is written to every path, each at 600x400. An empty array writes nothing
	    // and returns 0.
	    for(i=0;i<ofiles.length; i++) {
		File fyfile = new File(ofiles[i]);
		FileOutputStream out = new FileOutputStream(fyfile);
		try {
		    ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
		} finally {
		    // The stream is closed even when writing fails, before the exception reaches the outer
		    // catch.
		    out.close();
		}
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	    // Files already written stay in place, and the remaining paths are not attempted.
	    return -1;
	}
	return 0;
    }

}
