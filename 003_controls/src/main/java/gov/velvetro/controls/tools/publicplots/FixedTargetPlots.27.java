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

public class FixedTargetPlots {
	
	/**
	 * Count and parallel arrays for the NuMI target: daysEntered[i] is paired with nbestHour[i].
	 */
	private int nDays;
	private Date[] daysEntered;
	private double[] nbestHour;
	/**
	 * Count and parallel arrays for the Pbar target, indexed like the NuMI arrays.
	 */
	private int sDays;
	private Date[] sdaysEntered;
	private double[] sBestHour;

	// start and stop dates of each fiscal year
	private Date fy05Start, fy05Stop, fy06Start, fy06Stop, fy08Start, fy08Stop, fy09Start,
		fy09Stop, fy10Start, fy10Stop, fy11Start, fy11Stop, 
		fy12Start, fy12Stop, fy13Start, fy13Stop, 
		fy14Start, fy14Stop, fy15Start, fy15Stop, 
		fy16Start, fy16Stop, fy17Start, fy17Stop;

	/**
	 * Like the earlier ranges, these must be set before createDailyBestHourChart runs, since every
	 * range is compared on each pass.
	 */
	private Date fy18Start,fy18Stop,fy19Start,fy19Stop,fy20Start,fy20Stop,
		fy21Start,fy21Stop,fy22Start,fy22Stop,fy23Start,fy23Stop,
		fy24Start,fy24Stop;

	/**
	 * One color per fiscal year. Fiscal years 05 and 06 use the built-in darkGray and magenta
	 * instead.
	 */
	private  Color fy07color = new Color(150, 75, 75);
	private  Color fy08color = new Color(230, 150, 15);
	private  Color fy09color = new Color(126, 0, 252);
	private  Color fy10color = new Color(128, 0, 0);
	private  Color fy11color = new Color(102, 102, 102);
	private  Color fy12color = new Color(14, 254, 20);
	private  Color fy13color = new Color(241, 41, 20);
	private  Color fy14color = new Color(41, 21, 240);
	private  Color fy15color = new Color(5, 144, 32);
	private  Color fy16color = new Color(19,19,19);
	private  Color fy17color = new Color(255,133,255);
	private  Color fy18color = new Color(150,81,23);
	private  Color fy19color = new Color(174,174,174);
	private  Color fy20color = new Color(142,250,0);
	private  Color fy21color = new Color(255,0,27);
	private  Color fy22color = new Color(4,4,243);
	private  Color fy23color = new Color(41,123,27);
	private  Color fy24color = new Color(87,87,87);


	
	/**
	 * Buckets each day's best hour into a time series per fiscal year and draws them on one date
	 * plot. The same chart is written as a 600x400 PNG to every name in fileNames. Returns 0 when
	 * all files are written and -1 on the first failure.
	 */
	public int createDailyBestHourChart(int target, String[] fileNames){

		// create jFreeChart timeSeries collections for each fiscal year
		SimpleDateFormat alphaDateFormat6 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat alphaDateFormat = new SimpleDateFormat("MM/dd/yy");
		
		TimeSeries fy05Data=new TimeSeries("Fiscal Year 05",Second.class);
		TimeSeries fy06Data=new TimeSeries("Fiscal Year 06",Second.class);
		TimeSeries fy07Data=new TimeSeries("Fiscal Year 07",Second.class);
		TimeSeries fy08Data=new TimeSeries("Fiscal Year 08",Second.class);
		TimeSeries fy09Data=new TimeSeries("Fiscal Year 09",Second.class);
		TimeSeries fy10Data=new TimeSeries("Fiscal Year 10",Second.class);
		TimeSeries fy11Data=new TimeSeries("Fiscal Year 11",Second.class);
		TimeSeries fy12Data=new TimeSeries("Fiscal Year 12",Second.class);
		TimeSeries fy13Data=new TimeSeries("Fiscal Year 13",Second.class);
		TimeSeries fy14Data=new TimeSeries("Fiscal Year 14",Second.class);
		TimeSeries fy15Data=new TimeSeries("Fiscal Year 15",Second.class);
		TimeSeries fy16Data=new TimeSeries("Fiscal Year 16",Second.class);
		TimeSeries fy17Data=new TimeSeries("Fiscal Year 17",Second.class);
		TimeSeries fy18Data=new TimeSeries("Fiscal Year 18",Second.class);
		TimeSeries fy19Data=new TimeSeries("Fiscal Year 19",Second.class);
		TimeSeries fy20Data=new TimeSeries("Fiscal Year 20",Second.class);
		TimeSeries fy21Data=new TimeSeries("Fiscal Year 21",Second.class);
		TimeSeries fy22Data=new TimeSeries("Fiscal Year 22",Second.class);
		TimeSeries fy23Data=new TimeSeries("Fiscal Year 23",Second.class);
		TimeSeries fy24Data=new TimeSeries("Fiscal Year 24",Second.class);
		
		

		//we will loop thru the arrays to build the time series data
		//we need to decide what device to use
		int devSize = this.sDays;

		// Target 1 reads the NuMI arrays (nDays, daysEntered, nbestHour). Target 2 reads the Pbar
		// arrays (sDays, sdaysEntered, sBestHour).
		if(1==target)devSize=nDays;
		for(int ii=1;ii<devSize;ii++){
			double aDouble = 0.0;
			Date aDate = new java.util.Date();
			
			if(1==target){
				aDouble = nbestHour[ii];
				aDate = daysEntered[ii];
			}else if(2==target){
				aDouble = sBestHour[ii];
				aDate = sdaysEntered[ii];
			}

			// see which fiscal year it belongs in
			if((aDate.compareTo(this.fy05Start) >= 0) && (aDate.compareTo(this.fy05Stop) < 0)){
				// TimeSeries rejects a second entry for the same period. Two dates in the same
				// second make the later one throw, and it is printed and skipped.
				try {
					// Dividing by 1000 converts stored values to the axis unit of 1e15, so a
					// stored 150000 plots as 150.
					fy05Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy06Start) >= 0) && (aDate.compareTo(this.fy06Stop) < 0)){
				try {
					fy06Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy08Start) >= 0) && (aDate.compareTo(this.fy08Stop) < 0)){
				try {
					fy08Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy09Start) >= 0) && (aDate.compareTo(this.fy09Stop) < 0)){
				try {
					fy09Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy10Start) >= 0) && (aDate.compareTo(this.fy10Stop) < 0)){
				try {
					fy10Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy11Start) >= 0) && (aDate.compareTo(this.fy11Stop) < 0)){
				try {
					fy11Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy12Start) >= 0) && (aDate.compareTo(this.fy12Stop) < 0)){
				try {
					fy12Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy13Start) >= 0) && (aDate.compareTo(this.fy13Stop) < 0)){
				try {
					fy13Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy14Start) >= 0) && (aDate.compareTo(this.fy14Stop) < 0)){
				try {
					fy14Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy15Start) >= 0) && (aDate.compareTo(this.fy15Stop) < 0)){
				try {
					fy15Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy16Start) >= 0) && (aDate.compareTo(this.fy16Stop) < 0)){
				try {
					fy16Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy17Start) >= 0) && (aDate.compareTo(this.fy17Stop) < 0)){
				try {
					fy17Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy18Start) >= 0) && (aDate.compareTo(this.fy18Stop) < 0)){
				try {
					fy18Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy19Start) >= 0) && (aDate.compareTo(this.fy19Stop) < 0)){
				try {
					fy19Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy20Start) >= 0) && (aDate.compareTo(this.fy20Stop) < 0)){
				try {
					fy20Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy21Start) >= 0) && (aDate.compareTo(this.fy21Stop) < 0)){
				try {
					fy21Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy22Start) >= 0) && (aDate.compareTo(this.fy22Stop) < 0)){
				try {
					fy22Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy23Start) >= 0) && (aDate.compareTo(this.fy23Stop) < 0)){
				try {
					fy23Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy24Start) >= 0) && (aDate.compareTo(this.fy24Stop) < 0)){
				try {
					fy24Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}// end for each day loop

		// Series are added newest first, so fiscal year 24 is series 0 and fiscal year 05 is
		// series 19. The setSeriesPaint indices below depend on this order, so adding a year means
		// shifting every index.
		TimeSeriesCollection fy05collection = new TimeSeriesCollection(fy24Data);
		fy05collection.addSeries(fy23Data);
		fy05collection.addSeries(fy22Data);
		fy05collection.addSeries(fy21Data);
		fy05collection.addSeries(fy20Data);
		fy05collection.addSeries(fy19Data);
		fy05collection.addSeries(fy18Data);
		fy05collection.addSeries(fy17Data);
		fy05collection.addSeries(fy16Data);
		fy05collection.addSeries(fy15Data);
		fy05collection.addSeries(fy14Data);
		fy05collection.addSeries(fy13Data);
		fy05collection.addSeries(fy12Data);
		fy05collection.addSeries(fy11Data);
		fy05collection.addSeries(fy10Data);
		fy05collection.addSeries(fy09Data);
		fy05collection.addSeries(fy08Data);
		fy05collection.addSeries(fy07Data);
		fy05collection.addSeries(fy06Data);
		fy05collection.addSeries(fy05Data);
				
		XYPlot fy05plot = new XYPlot(fy05collection, new DateAxis(" "),
							new NumberAxis("Best Protons in an Hour (1e15)"), null);
		fy05plot.setRenderer(new StandardXYItemRenderer(
				StandardXYItemRenderer.SHAPES,
				new StandardXYToolTipGenerator()));
		
		// get the renderer and set colors for different series
		fy05plot.getRenderer().setSeriesPaint(19,Color.darkGray);
		fy05plot.getRenderer().setSeriesPaint(18,Color.magenta);
		fy05plot.getRenderer().setSeriesPaint(17,fy07color);
		fy05plot.getRenderer().setSeriesPaint(16,fy08color);
		fy05plot.getRenderer().setSeriesPaint(15,fy09color);
		fy05plot.getRenderer().setSeriesPaint(14,fy10color);
		fy05plot.getRenderer().setSeriesPaint(13,fy11color);
		fy05plot.getRenderer().setSeriesPaint(12,fy12color);
		fy05plot.getRenderer().setSeriesPaint(11,fy13color);
		fy05plot.getRenderer().setSeriesPaint(10,fy14color);
		fy05plot.getRenderer().setSeriesPaint(9,fy15color);
		fy05plot.getRenderer().setSeriesPaint(8,fy16color);
		fy05plot.getRenderer().setSeriesPaint(7,fy17color);
		fy05plot.getRenderer().setSeriesPaint(6,fy18color);
		fy05plot.getRenderer().setSeriesPaint(5,fy19color);
		fy05plot.getRenderer().setSeriesPaint(4,fy20color);
		fy05plot.getRenderer().setSeriesPaint(3,fy21color);
		fy05plot.getRenderer().setSeriesPaint(2,fy22color);
		fy05plot.getRenderer().setSeriesPaint(1,fy23color);
		fy05plot.getRenderer().setSeriesPaint(0,fy24color);

		// The range is fixed rather than auto-scaled, so points above the upper bound fall outside
		// the plot.
		fy05plot.getRangeAxis().setLowerBound(0);
		String tName = "Best Protons in an Hour to ";
		// Sets the title suffix and the upper bound: 200 for NuMI, 30 for Pbar.
		if(1==target){
			tName += "NuMI";
			((NumberAxis)fy05plot.getRangeAxis()).setUpperBound(200); 
		}else if(2==target){
			tName += "Pbar";
			((NumberAxis)fy05plot.getRangeAxis()).setUpperBound(30); 
		}
		// The final argument turns on the legend, which lists one entry per fiscal year.
		JFreeChart fy05chart = new JFreeChart(tName,
				JFreeChart.DEFAULT_TITLE_FONT,
				fy05plot, true);		
		
		try {
			// A failure on any file jumps to the catch, so later names in the array are not
			// written.
			for (int ii=0;ii<fileNames.length;ii++) {
				File tVal = new File(fileNames[ii]);
				FileOutputStream out = new FileOutputStream(tVal);
				// The finally block closes the stream even when writing the PNG fails.
				try {
					ChartUtilities.writeChartAsPNG(out, fy05chart, 600, 400);
				} finally {
					out.close();
				}
			}
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	} // end fixed target daily chart method
	

}// end fixed target plots class
