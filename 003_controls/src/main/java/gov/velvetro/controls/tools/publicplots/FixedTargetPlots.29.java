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
 * Builds a PNG chart of per-hour proton averages, one point series per fiscal year, with design
 * and base curves drawn as lines over them. Every fyNNStart and fyNNStop must be set before
 * charting, because compareTo on a null Date throws outside any try block.
 */
public class FixedTargetPlots
{
	/**
	 * Row of the design, base and date tables that is drawn as the design and base curves.
	 */
	private static int whichYear = 19;
	
	private int bdays;
	private Date[] bdaysEntered;
	private double bprotons[];
	
	private String[][] bdesignDate = new String[nYearsInArrays][53];
	private double[][] bdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] bbaseProtPerHour = new double[nYearsInArrays][53];
	private double[][] bbaseIntWeekProt = new double[nYearsInArrays][53];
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
	
	private Color fy07color = new Color(150, 75, 75);
	private Color fy08color = new Color(230, 150, 15);
	private Color fy09color = new Color(126, 0, 252);
	private Color fy10color = new Color(128, 0, 0);
	private Color fy11color = new Color(102, 102, 102);
	private Color fy12color = new Color(14, 254, 20);
	private Color fy13color = new Color(241, 41, 20);
	private Color fy14color = new Color(41, 21, 240);
	private Color fy15color = new Color(5, 144, 32);
	private Color fy16color = new Color(19, 19, 19);
	private Color fy17color = new Color(255, 133, 255);
	private Color fy18color = new Color(150, 81, 23);
	private Color fy19color = new Color(174, 174, 174);
	private Color fy20color = new Color(142, 250, 0);
	private Color fy21color = new Color(255, 0, 27);
	private Color fy22color = new Color(4, 4, 243);
	private Color fy23color = new Color(41, 123, 27);
	private Color fy24color = new Color(87, 87, 87);
		
	public int createDailyBeamToBoosterChart(String[] fileNames){
	    new SimpleDateFormat("MM/dd/yyyy");
	    SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
		
		// X values are days since the start of each fiscal year (October 1).
		
		XYSeries fy05Series = new XYSeries("Fiscal Year 05");
		XYSeries fy06Series = new XYSeries("Fiscal Year 06");
		XYSeries fy07Series = new XYSeries("Fiscal Year 07");
		XYSeries fy08Series = new XYSeries("Fiscal Year 08");
		XYSeries fy09Series = new XYSeries("Fiscal Year 09");
		XYSeries fy10Series = new XYSeries("Fiscal Year 10");
		XYSeries fy11Series = new XYSeries("Fiscal Year 11");
		XYSeries fy12Series = new XYSeries("Fiscal Year 12");
		XYSeries fy13Series = new XYSeries("Fiscal Year 13");
		XYSeries fy14Series = new XYSeries("Fiscal Year 14");
		XYSeries fy15Series = new XYSeries("Fiscal Year 15");
		XYSeries fy16Series = new XYSeries("Fiscal Year 16");
		XYSeries fy17Series = new XYSeries("Fiscal Year 17");
		XYSeries fy18Series = new XYSeries("Fiscal Year 18");
		XYSeries fy19Series = new XYSeries("Fiscal Year 19");
		XYSeries fy20Series = new XYSeries("Fiscal Year 20");
		XYSeries fy21Series = new XYSeries("Fiscal Year 21");
		XYSeries fy22Series = new XYSeries("Fiscal Year 22");
		XYSeries fy23Series = new XYSeries("Fiscal Year 23");
		XYSeries fy24Series = new XYSeries("Fiscal Year 24");
		
		XYSeries designSeries = new XYSeries("Design");
		XYSeries baseSeries = new XYSeries("Base");
		
		// Index 0 is never plotted; entries 1 through bdays-1 are used.
		for ( int i = (int) 1; i < bdays; i++ )
		{
			// Build the series for this date range if this date is within the range
			if ( bdaysEntered[i].compareTo(fy05Start) >= 0 && bdaysEntered[i].compareTo(fy05Stop) < 0 )
			{
				// 8.64E07 is milliseconds per day, so a date 10 days after the start gives x =
				// 10.0.
				double juiceRaw = (bdaysEntered[i].getTime() - fy05Start.getTime()) / 8.64E07;
				// Dividing by 24 turns the value into a per-hour average and dividing by 1000
				// scales it for the axis. For example, 48000 becomes 2.0.
				try{ fy05Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); }
			}
			
			if ( bdaysEntered[i].compareTo(fy06Start) >= 0 && bdaysEntered[i].compareTo(fy06Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy06Start.getTime()) / 8.64E07;			
				try{ fy06Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); }
			}
			
			if ( bdaysEntered[i].compareTo(fy07Start) >= 0 && bdaysEntered[i].compareTo(fy07Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy07Start.getTime()) / 8.64E07;
				try{ fy07Series.add(juiceRaw, bprotons[i] / 1000 / 24); }
				catch( Exception e ) {e.printStackTrace(); }
			}
			if ( bdaysEntered[i].compareTo(fy08Start) >= 0 && bdaysEntered[i].compareTo(fy08Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy08Start.getTime()) / 8.64E07;			
				try{ fy08Series.add(juiceRaw, bprotons[i] / 1000 / 24); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy09Start) >= 0 && bdaysEntered[i].compareTo(fy09Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy09Start.getTime()) / 8.64E07;
				try{ fy09Series.add(juiceRaw, bprotons[i] / 1000 / 24);	}
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy10Start) >= 0 && bdaysEntered[i].compareTo(fy10Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy10Start.getTime()) / 8.64E07;			
				try{ fy10Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); }  
			}
			if ( bdaysEntered[i].compareTo(fy11Start) >= 0 && bdaysEntered[i].compareTo(fy11Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy11Start.getTime()) / 8.64E07;
				try{ fy11Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy12Start) >= 0 && bdaysEntered[i].compareTo(fy12Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy12Start.getTime()) / 8.64E07;			
				try{ fy12Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); } 
			}

			if ( bdaysEntered[i].compareTo(fy13Start) >= 0 && bdaysEntered[i].compareTo(fy13Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy13Start.getTime()) / 8.64E07;
				try{ fy13Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy14Start) >= 0 && bdaysEntered[i].compareTo(fy14Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy14Start.getTime()) / 8.64E07;			
				try{ fy14Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); }
			}
			if ( bdaysEntered[i].compareTo(fy15Start) >= 0 && bdaysEntered[i].compareTo(fy15Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy15Start.getTime()) / 8.64E07;			
				try{ fy15Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy16Start) >= 0 && bdaysEntered[i].compareTo(fy16Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy16Start.getTime()) / 8.64E07;			
				try{ fy16Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); } 
			}

			if ( bdaysEntered[i].compareTo(fy17Start) >= 0 && bdaysEntered[i].compareTo(fy17Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy17Start.getTime()) / 8.64E07;			
				try{ fy17Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy18Start) >= 0 && bdaysEntered[i].compareTo(fy18Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy18Start.getTime()) / 8.64E07;			
				try{ fy18Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy19Start) >= 0 && bdaysEntered[i].compareTo(fy19Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy19Start.getTime()) / 8.64E07;			
				try{ fy19Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}

			if ( bdaysEntered[i].compareTo(fy20Start) >= 0 && bdaysEntered[i].compareTo(fy20Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy20Start.getTime()) / 8.64E07;			
				try{ fy20Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy21Start) >= 0 && bdaysEntered[i].compareTo(fy21Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy21Start.getTime()) / 8.64E07;			
				try{ fy21Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy22Start) >= 0 && bdaysEntered[i].compareTo(fy22Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy22Start.getTime()) / 8.64E07;			
				try{ fy22Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy23Start) >= 0 && bdaysEntered[i].compareTo(fy23Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy23Start.getTime()) / 8.64E07;			
				try{ fy23Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy24Start) >= 0 && bdaysEntered[i].compareTo(fy24Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy24Start.getTime()) / 8.64E07;			
				try{ fy24Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}

		} // End for ( int i = (int) 1; i < bdays; i++ )
		
		// All the per-year tables are 53 wide, so this is 53 entries for whichever row is read.
		int ntrends = bbaseIntWeekProt[1].length; 

		for( int i = 0; i < ntrends; i++ ){
			
			try {
				// If an entry is missing or cannot be parsed, the catch below reports it and skips
				// only that point; the loop continues.
				Date stationday = shortDateFormat.parse(bdesignDate[whichYear][i]);
				Date rightNow = new Date();
				Date nextWeek = new Date( rightNow.getTime() + 604800000L );
				
				// Design and base points are placed relative to fy24Start so they line up with the
				// FY24 series, whatever row whichYear selects.
				double juiceRaw = (stationday.getTime() - fy24Start.getTime()) / 8.64E07;
				designSeries.add(juiceRaw, bdesProtPerHour[whichYear][i] / 1000 );
				baseSeries.add(juiceRaw, bbaseProtPerHour[whichYear][i] / 1000 );
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		} 
		
		// The newest year is passed to the constructor so it becomes series 0. Each later
		// addSeries takes the next index, which puts FY05 at 19.
		XYSeriesCollection protonDataset = new XYSeriesCollection(fy24Series);
		XYSeriesCollection designDataset = new XYSeriesCollection(designSeries);

		designDataset.addSeries(baseSeries);
		
		// Add the series in reverse order
		
		protonDataset.addSeries( fy23Series );
		protonDataset.addSeries( fy22Series );
		protonDataset.addSeries( fy21Series );
		protonDataset.addSeries( fy20Series );
		protonDataset.addSeries( fy19Series );
		protonDataset.addSeries( fy18Series );
		protonDataset.addSeries( fy17Series );
		protonDataset.addSeries( fy16Series );
		protonDataset.addSeries( fy15Series );
		protonDataset.addSeries( fy14Series );
		protonDataset.addSeries( fy13Series );
		protonDataset.addSeries( fy12Series );
		protonDataset.addSeries( fy11Series );
		protonDataset.addSeries( fy10Series );
		protonDataset.addSeries( fy09Series );
		protonDataset.addSeries( fy08Series );
		protonDataset.addSeries( fy07Series );
		protonDataset.addSeries( fy06Series );
		protonDataset.addSeries( fy05Series );
		
		NumberAxis xAxis1 = new NumberAxis("Days since October 1 ");
		NumberAxis yAxis1 = new NumberAxis("Average Protons per Hour (1e15)");
		XYPlot plot = new XYPlot(protonDataset, xAxis1, yAxis1, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator() ));
		
		// Index 19 is FY05 and index 18 is FY06, because of the reverse order above.
		plot.getRenderer().setSeriesPaint(19, Color.darkGray );
		plot.getRenderer().setSeriesPaint(18, Color.magenta );
		plot.getRenderer().setSeriesPaint(17, fy07color );
		plot.getRenderer().setSeriesPaint(16, fy08color );
		plot.getRenderer().setSeriesPaint(15, fy09color );
		plot.getRenderer().setSeriesPaint(14, fy10color );
		plot.getRenderer().setSeriesPaint(13, fy11color );
		plot.getRenderer().setSeriesPaint(12, fy12color );
		plot.getRenderer().setSeriesPaint(11, fy13color );
		plot.getRenderer().setSeriesPaint(10, fy14color );
		plot.getRenderer().setSeriesPaint(9, fy15color );
		plot.getRenderer().setSeriesPaint(8, fy16color );
		plot.getRenderer().setSeriesPaint(7, fy17color );
		plot.getRenderer().setSeriesPaint(6, fy18color );
		plot.getRenderer().setSeriesPaint(5, fy19color );
		plot.getRenderer().setSeriesPaint(4, fy20color );
		plot.getRenderer().setSeriesPaint(3, fy21color );
		plot.getRenderer().setSeriesPaint(2, fy22color );
		plot.getRenderer().setSeriesPaint(1, fy23color );
		plot.getRenderer().setSeriesPaint(0, fy24color );
		
	    // The second renderer draws dataset 1 as lines only, keeping the design and base curves
	    // apart from the point series.
	    XYItemRenderer r2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
		
		// Series 0 of the design dataset is designSeries, from its constructor, so design is drawn
		// red. Base was added second, so it is drawn blue.
		r2.setSeriesPaint(0, Color.red );
		r2.setSeriesPaint(1, Color.blue );
				
		plot.setDataset(1, designDataset );
		plot.setRenderer(1,  r2);
		
		// The last argument turns the legend on, so every year series and both curves are listed.
		JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		
		try
		{
			// The same chart is written at 900x600 pixels to each name in turn. An empty array
			// writes nothing and still returns 0.
			for ( int i = 0; i < fileNames.length; i++ ){
				File imageFile = new File(fileNames[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(imageFile), chart, 900, 600);
			}
			
		}
		catch ( Exception e )
		{
			// The first failing file stops the loop. Files already written stay on disk and later
			// names are not attempted.
			e.printStackTrace();
			return -1;
		}
		
		// 0 means every file was written and -1 means a write failed.
		return 0;
		
	} // End public int createDailyBeamToBoosterChart()
	
}
