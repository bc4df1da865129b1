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
 * Builds the yearly integrated-beam PNG charts from one shared set of daily totals and weekly
 * design/base tables. Each chart plots seven fiscal years as cumulative lines on a common "days
 * since start" axis, plus design and base points as a second dataset.
 */
public class FixedTargetPlots {
	
	/**
	 * Number of daily entries to scan. sdaysEntered and sprotons are parallel arrays indexed
	 * together and need at least sDays elements.
	 */
	private int sDays;
	private Date sdaysEntered[];
	private double sprotons[];
	/**
	 * Rows are per-year tables and columns are weekly slots. 53 slots cover a full year because
	 * 365 / 7 = 52.1.
	 */
	private String sdesignDate[][] = new String[nYearsInArrays][53];
	private double sdesIntWeekProt[][] = new double[nYearsInArrays][53];
	private double sbaseIntWeekProt[][] = new double[nYearsInArrays][53];
	private Date 
			fy05Start,fy05Stop,fy06Start,fy06Stop,
		fy07Start,fy07Stop,fy08Start,fy08Stop,fy09Start,fy09Stop,
		fy10Start,fy10Stop,fy11Start,fy11Stop,
		fy18Start,fy18Stop,fy19Start,fy19Stop,fy20Start,fy20Stop,
		fy21Start,fy21Stop,fy22Start,fy22Stop,fy23Start,fy23Stop,
		fy24Start,fy24Stop;
	/**
	 * One colour per fiscal-year line, applied by series index in the chart methods.
	 */
	private Color fy07color = new Color(150,75,75);
	private Color fy08color = new Color(230,150,15);
	private Color fy09color = new Color(126,0,252);
	private Color fy10color = new Color(128,0,0);
	private Color fy11color = new Color(102,102,102);
	
	private Color fy18color = new Color(150,81,23);
	private Color fy19color = new Color(174,174,174);
	private Color fy20color = new Color(142,250,0);
	private Color fy21color = new Color(255,0,27);
	private Color fy22color = new Color(4,4,243);
	private Color fy23color = new Color(41,123,27);
	private Color fy24color = new Color(87,87,87);

	
	/**
	 * Returns 0 when every file in fileString is written, or -1 on the first failure. An empty
	 * array writes nothing and returns 0.
	 */
	public int createYearlyIntegratedBeamToPbarChart( 
			final String fileString[] ) {
		int ret=0;
		
		SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy");
		// format for parsing string date from input
		SimpleDateFormat sdfin = new SimpleDateFormat( "MM/dd/yy");

		// x-axis is days for each datum, y-axis is integrated protons 
		XYSeries dat05Series = new XYSeries( "Fiscal Year 05");
		XYSeries dat06Series = new XYSeries( "Fiscal Year 06");
		XYSeries dat07Series = new XYSeries( "Fiscal Year 07");
		XYSeries dat08Series = new XYSeries( "Fiscal Year 08");
		XYSeries dat09Series = new XYSeries( "Fiscal Year 09");
		XYSeries dat10Series = new XYSeries( "Fiscal Year 10");
		XYSeries dat11Series = new XYSeries( "Fiscal Year 11");
		// design
		XYSeries designSeries = new XYSeries( "Design");
		XYSeries baseSeries = new XYSeries( "Base");

		double runningProtons = 0.0;
		// Index 0 is never read, so scanning starts at 1. Each year rescans all sDays entries and
		// restarts its running total from zero.
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy05Start)<0 || sdaysEntered[i].compareTo(fy05Stop)>=0) {
				continue;
			}
			// Milliseconds divided by 86,400,000. An entry 10 days and 12 hours after the start
			// gives 10.5, and a daylight-saving shift can give values like 9.958.
			double days = 
				(sdaysEntered[i].getTime()-fy05Start.getTime())/(1000.0*60.0*60.0*24.0);
			// The total is cumulative within the year, so each point is the sum of all earlier
			// in-window entries plus this one.
			runningProtons += sprotons[i];
			// Dividing by 1e6 matches the axis unit of 1e18 only if sprotons holds units of 1e12.
			// If the add fails, only that point is lost; the running total still keeps it.
			try { dat05Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy06Start)<0 || sdaysEntered[i].compareTo(fy06Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy06Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat06Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy07Start)<0 || sdaysEntered[i].compareTo(fy07Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy07Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat07Series.add(days,runningProtons/1000000.0); 
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy08Start)<0 || sdaysEntered[i].compareTo(fy08Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy08Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat08Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy09Start)<0 || sdaysEntered[i].compareTo(fy09Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy09Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat09Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy10Start)<0 || sdaysEntered[i].compareTo(fy10Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy10Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat10Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy11Start)<0 || sdaysEntered[i].compareTo(fy11Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy11Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat11Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		// design
		int n = sbaseIntWeekProt[1].length;
		for (int i=0; i<n; i++) {
			// NOTE: offset before October 1st
			try {
				// "MM/dd/yy" resolves two-digit years relative to when sdfin was created. A null
				// or unparseable entry throws, and that week is skipped by the catch below.
				Date dn = sdfin.parse(sdesignDate[6][i]);
				Date dnow = new Date();
				Date dnext = new Date(dnow.getTime()+7*24*3600*1000);			
				// Design and base points are placed against fy11Start, so they line up with the
				// latest year's line. Dates before that start plot at negative days.
				double days = 
					(dn.getTime()-fy11Start.getTime())/(1000.0*60.0*60.0*24.0);
				designSeries.add(days,sdesIntWeekProt[6][i]/1000000.0);
				baseSeries.add(days,sbaseIntWeekProt[6][i]/1000000.0);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}

		
		// Series 0 is the latest year. The setSeriesPaint indices below depend on this exact
		// order.
		XYSeriesCollection allDat = new XYSeriesCollection( dat11Series);
		// order of additions determines that order of plotting
		// latest year at the bottom.
		allDat.addSeries( dat10Series );
		allDat.addSeries( dat09Series );
		allDat.addSeries( dat08Series );
		allDat.addSeries( dat07Series );
		allDat.addSeries( dat06Series );
		allDat.addSeries( dat05Series );

		XYSeriesCollection allEst = new XYSeriesCollection( designSeries);
		allEst.addSeries( baseSeries );


		// set up range and domain axis
		NumberAxis xAxis = new NumberAxis( "Days Since October 1st");
		NumberAxis yAxis = new NumberAxis( "Integrated Protons (1e18)");		
		
		// render chart
		XYPlot plot = new XYPlot( allDat, xAxis, yAxis, null );
		XYItemRenderer xyLineRenderer = 
			new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
					new StandardXYToolTipGenerator());
		
		// order of paints must match order of series above
		// (reversed from above, latest year is plotted on bottom)
		plot.setRenderer(xyLineRenderer);
		// Index 6 is FY05 and index 0 is FY11. Reordering the addSeries calls recolours the lines.
		plot.getRenderer().setSeriesPaint(6,Color.darkGray);
		plot.getRenderer().setSeriesPaint(5,Color.magenta);
		plot.getRenderer().setSeriesPaint(4,fy07color);
		plot.getRenderer().setSeriesPaint(3,fy08color);
		plot.getRenderer().setSeriesPaint(2,fy09color);
		plot.getRenderer().setSeriesPaint(1,fy10color);
		plot.getRenderer().setSeriesPaint(0,fy11color);
		// The second renderer draws dataset 1 as markers only. Index 0 is Design (red) and index 1
		// is Base (blue), following the order in allEst.
		xyLineRenderer =
			 	new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
			 			new StandardXYToolTipGenerator());
		xyLineRenderer.setSeriesPaint(0,Color.red);
		xyLineRenderer.setSeriesPaint(1,Color.blue);
		plot.setDataset( 1, allEst );
		plot.setRenderer(1,xyLineRenderer);
		
		JFreeChart chart = new JFreeChart( "Integrated Beam to Pbar",
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);

		// Every path receives the same 600x400 chart. The first exception stops the loop, and
		// files written before it stay on disk.
		try {
			for (int i=0; i<fileString.length; i++) {
				File outfile = new File( fileString[i] );
				ChartUtilities.writeChartAsPNG(
						new FileOutputStream(outfile), chart, 600, 400);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;		
	}

	/**
	 * Same layout as the Pbar chart, covering FY18 to FY24. Returns 0 on full success and -1 on
	 * the first write failure.
	 */
	public int createYearlyIntegratedBeamToMuonChart(
			final String fileString[] ) {
		int ret=0;
		
		SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy");
		// format for parsing string date from input
		SimpleDateFormat sdfin = new SimpleDateFormat( "MM/dd/yy");

		// x-axis is days for each datum, y-axis is integrated protons 
		XYSeries dat18Series = new XYSeries( "Fiscal Year 18");
		XYSeries dat19Series = new XYSeries( "Fiscal Year 19");
		XYSeries dat20Series = new XYSeries( "Fiscal Year 20");
		XYSeries dat21Series = new XYSeries( "Fiscal Year 21");
		XYSeries dat22Series = new XYSeries( "Fiscal Year 22");
		XYSeries dat23Series = new XYSeries( "Fiscal Year 23");
		XYSeries dat24Series = new XYSeries( "Fiscal Year 24");
		// design
		XYSeries designSeries = new XYSeries( "Design");
		XYSeries baseSeries = new XYSeries( "Base");

		double runningProtons = 0.0;
		// As in the Pbar chart: index 0 is skipped, the window is [start, stop), and the total
		// restarts at zero for each year.
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy18Start)<0 || sdaysEntered[i].compareTo(fy18Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy18Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat18Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy19Start)<0 || sdaysEntered[i].compareTo(fy19Stop)>=0) {
				continue;
			}
			double days = (sdaysEntered[i].getTime()-fy19Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat19Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy20Start)<0 || sdaysEntered[i].compareTo(fy20Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy20Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat20Series.add(days,runningProtons/1000000.0); 
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy21Start)<0 || sdaysEntered[i].compareTo(fy21Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy21Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat21Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy22Start)<0 || sdaysEntered[i].compareTo(fy22Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy22Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat22Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy23Start)<0 || sdaysEntered[i].compareTo(fy23Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy23Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat23Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy24Start)<0 || sdaysEntered[i].compareTo(fy24Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy24Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat24Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		// design
		int n = sbaseIntWeekProt[1].length;
		for (int i=0; i<n; i++) {
			System.out.println(sdesignDate[13][i]+" "+sdesIntWeekProt[14][i]
			                                                              +" "+sdesIntWeekProt[17][i]);
			try {
				// NOTE: offset before October 1st
				Date dn = sdfin.parse(sdesignDate[18][i]);
				Date dnow = new Date();
				Date dnext = new Date(dnow.getTime()+7*24*3600*1000);			
				// Offsets are measured from fy24Start, the latest year plotted.
				double days = 
					(dn.getTime()-fy24Start.getTime())/(1000.0*60.0*60.0*24.0);
					designSeries.add(days,sdesIntWeekProt[18][i]/1000000.0);
					baseSeries.add(days,sbaseIntWeekProt[18][i]/1000000.0);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}

		
		// Series 0 is FY24 and index 6 is FY18, matching the paint indices below.
		XYSeriesCollection allDat = new XYSeriesCollection( dat24Series);
		// order of additions determines that order of plotting
		// latest year at the bottom.
		allDat.addSeries( dat23Series );
		allDat.addSeries( dat22Series );
		allDat.addSeries( dat21Series );
		allDat.addSeries( dat20Series );
		allDat.addSeries( dat19Series );
		allDat.addSeries( dat18Series );

		XYSeriesCollection allEst = new XYSeriesCollection( designSeries);
		allEst.addSeries( baseSeries );


		// set up range and domain axis
		NumberAxis xAxis = new NumberAxis( "Days Since October 1st");
		NumberAxis yAxis = new NumberAxis( "Integrated Protons (1e18)");		
		
		// render chart
		XYPlot plot = new XYPlot( allDat, xAxis, yAxis, null );
		XYItemRenderer xyLineRenderer = 
			new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
					new StandardXYToolTipGenerator());
		
		// order of paints must match order of series above
		// (reversed from above, latest year is plotted on bottom)
		plot.setRenderer(xyLineRenderer);
		plot.getRenderer().setSeriesPaint(6,fy18color);
		plot.getRenderer().setSeriesPaint(5,fy19color);
		plot.getRenderer().setSeriesPaint(4,fy20color);
		plot.getRenderer().setSeriesPaint(3,fy21color);
		plot.getRenderer().setSeriesPaint(2,fy22color);
		plot.getRenderer().setSeriesPaint(1,fy23color);
		plot.getRenderer().setSeriesPaint(0,fy24color);
		xyLineRenderer =
			 	new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
			 			new StandardXYToolTipGenerator());
		xyLineRenderer.setSeriesPaint(0,Color.red);
		xyLineRenderer.setSeriesPaint(1,Color.blue);
		plot.setDataset( 1, allEst );
		plot.setRenderer(1,xyLineRenderer);
		
		JFreeChart chart = new JFreeChart( "Integrated Beam to Muon",
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);

		// The first failing path stops the loop with -1. Files written earlier remain.
		try {
			for (int i=0; i<fileString.length; i++) {
				File outfile = new File( fileString[i] );
				ChartUtilities.writeChartAsPNG(
						new FileOutputStream(outfile), chart, 600, 400);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;		
	}


}
