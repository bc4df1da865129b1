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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/*
 * Produces plots of % of 15 Hz pulses having beam for a transfer to NuMI
 */
public class FixedTargetPlots
{
	/**
	 * Index i of daysEntered, nPulses and nBeamPulses describes the same day. All three arrays
	 * therefore need at least nDays elements.
	 */
	private int nDays;
	private Date[] daysEntered;
	private int[] nPulses;
	private int[] nBeamPulses;
	/**
	 * Each Start/Stop pair bounds one fiscal year, with Start inclusive and Stop exclusive. Every
	 * bound must be set before charting, because compareTo throws a NullPointerException on a null
	 * bound.
	 */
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
	 * Only FY07 onward have their own colors. FY05 and FY06 are painted with fixed library colors
	 * further down.
	 */
	private Color fy07color = new Color(150, 75, 75);
	private Color fy08color = new Color(230, 150, 15);
	private Color fy09color = new Color(126, 0, 252);
	private Color fy10color = new Color(128, 0, 0);
	private Color fy11color = new Color(102,102,102);
	private Color fy12color = new Color(14,254,20);
	private Color fy13color = new Color(241, 41, 20);
	private Color fy14color = new Color(41, 21, 240);
	private Color fy15color = new Color(5, 144, 32);
	private Color fy16color = new Color(19, 19, 19);
	private Color fy17color = new Color(255,133,255);
	private Color fy18color = new Color(150,81,23);
	private Color fy19color = new Color(174,174,174);
	private Color fy20color = new Color(142,250,0);
	private Color fy21color = new Color(255,0,27);
	private Color fy22color = new Color(4,4,243);
	private Color fy23color = new Color(41,123,27);
	private Color fy24color = new Color(87,87,87);

	// Create an XY chart of days since the start of each fiscal year vs % 15Hz pulses with beam
	// rangeMode = 0, use default y axis range, rangeMode = 1, use range of 85-105%
	public int createYearlyFractionalPulsesChart(String[] fileNames, int rangeMode)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yy");
		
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
		
		// populate each of the series
		double dayOffset = 0;
		double percent = 0;
		double days = 0;
		// The loop starts at 1, so entry 0 is never plotted for any year. An entry is added to
		// every year whose window contains it, so overlapping windows would plot it more than
		// once. With nDays of 1 or less every series stays empty, but the chart is still written.
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy05Start) >= 0	&&  daysEntered[i].compareTo(fy05Stop) < 0)
			{
				// Elapsed milliseconds divided by 86,400,000 gives fractional days. An entry 36
				// hours after fy05Start plots at x = 1.5.
				days = (daysEntered[i].getTime() - fy05Start.getTime())/(1000.*60.*60.*24.);	
				// Multiplying by 100. first makes the division floating point, so 14 beam pulses
				// out of 16 gives 87.5 rather than an integer 87. A zero pulse count gives
				// Infinity or NaN instead of throwing.
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					// A failed add is printed and only that entry is dropped. The remaining
					// entries and years are still processed.
					fy05Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			// This loop matches the FY05 loop but uses the FY06 window. Each copy must use its own
			// year's Start in both the range test and the subtraction, or points land in the wrong
			// year or at shifted x values.
			if (daysEntered[i].compareTo(fy06Start) >= 0	&&  daysEntered[i].compareTo(fy06Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy06Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy06Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy07Start) >= 0	&&  daysEntered[i].compareTo(fy07Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy07Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy07Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy08Start) >= 0	&&  daysEntered[i].compareTo(fy08Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy08Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy08Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy09Start) >= 0	&&  daysEntered[i].compareTo(fy09Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy09Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy09Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy10Start) >= 0	&&  daysEntered[i].compareTo(fy10Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy10Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy10Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy11Start) >= 0	&&  daysEntered[i].compareTo(fy11Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy11Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy11Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy12Start) >= 0	&&  daysEntered[i].compareTo(fy12Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy12Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy12Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy13Start) >= 0	&&  daysEntered[i].compareTo(fy13Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy13Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy13Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy14Start) >= 0	&&  daysEntered[i].compareTo(fy14Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy14Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy14Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy15Start) >= 0	&&  daysEntered[i].compareTo(fy15Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy15Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy15Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy16Start) >= 0	&&  daysEntered[i].compareTo(fy16Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy16Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy16Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy17Start) >= 0	&&  daysEntered[i].compareTo(fy17Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy17Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy17Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy18Start) >= 0	&&  daysEntered[i].compareTo(fy18Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy18Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy18Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy19Start) >= 0	&&  daysEntered[i].compareTo(fy19Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy19Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy19Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy20Start) >= 0	&&  daysEntered[i].compareTo(fy20Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy20Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy20Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy21Start) >= 0	&&  daysEntered[i].compareTo(fy21Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy21Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy21Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy22Start) >= 0	&&  daysEntered[i].compareTo(fy22Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy22Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy22Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy23Start) >= 0	&&  daysEntered[i].compareTo(fy23Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy23Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy23Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy24Start) >= 0	&&  daysEntered[i].compareTo(fy24Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy24Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy24Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}

		// populate a collection with all the fiscal year series, newest first
		XYSeriesCollection pulsesCollection = new XYSeriesCollection( fy24Series );
		
		// Series index follows insertion order: FY24 is 0 and FY05 is 19, and the legend lists
		// them in that order. Adding a year shifts every index, so the setSeriesPaint calls must
		// be renumbered along with it.
		pulsesCollection.addSeries( fy23Series );
		pulsesCollection.addSeries( fy22Series );
		pulsesCollection.addSeries( fy21Series );
		pulsesCollection.addSeries( fy20Series );
		pulsesCollection.addSeries( fy19Series );
		pulsesCollection.addSeries( fy18Series );
		pulsesCollection.addSeries( fy17Series );
		pulsesCollection.addSeries( fy16Series );
		pulsesCollection.addSeries( fy15Series );
		pulsesCollection.addSeries( fy14Series );
		pulsesCollection.addSeries( fy13Series );
		pulsesCollection.addSeries( fy12Series );
		pulsesCollection.addSeries( fy11Series );
		pulsesCollection.addSeries( fy10Series );
		pulsesCollection.addSeries( fy09Series );
		pulsesCollection.addSeries( fy08Series );
		pulsesCollection.addSeries( fy07Series );
		pulsesCollection.addSeries( fy06Series );
		pulsesCollection.addSeries( fy05Series );
		
		
		// Create a X and Y axis 
		NumberAxis xAxis = new NumberAxis("Days Since October 1st");
		NumberAxis yAxis = new NumberAxis("% Pulses with beam");

		// Plot the series on the axis using a standard XY item renderer with tooltips
		XYPlot plot1 = new XYPlot(pulsesCollection, xAxis, yAxis, null);

		//setup tooltips, shapes only
		plot1.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));
		
		// colors for the series
		plot1.getRenderer().setSeriesPaint(19, Color.darkGray);		
		// Index 18 is FY06 and index 19, set just above, is FY05.
		plot1.getRenderer().setSeriesPaint(18, Color.magenta);
		plot1.getRenderer().setSeriesPaint(17, fy07color);
		plot1.getRenderer().setSeriesPaint(16, fy08color);
		plot1.getRenderer().setSeriesPaint(15, fy09color);	
		plot1.getRenderer().setSeriesPaint(14, fy10color);
		plot1.getRenderer().setSeriesPaint(13, fy11color);
		plot1.getRenderer().setSeriesPaint(12, fy12color);
		plot1.getRenderer().setSeriesPaint(11, fy13color);
		plot1.getRenderer().setSeriesPaint(10, fy14color);
		plot1.getRenderer().setSeriesPaint(9, fy15color);
		plot1.getRenderer().setSeriesPaint(8, fy16color);
		plot1.getRenderer().setSeriesPaint(7, fy17color);
		plot1.getRenderer().setSeriesPaint(6, fy18color);
		plot1.getRenderer().setSeriesPaint(5, fy19color);
		plot1.getRenderer().setSeriesPaint(4, fy20color);
		plot1.getRenderer().setSeriesPaint(3, fy21color);
		plot1.getRenderer().setSeriesPaint(2, fy22color);
		plot1.getRenderer().setSeriesPaint(1, fy23color);
		// Index 0 is the newest year, FY24, because it seeded the collection.
		plot1.getRenderer().setSeriesPaint(0, fy24color);

		
		// fixed y axis range of 85-105%
		if(rangeMode == 1)
		{
			// Any rangeMode other than 1 keeps the automatic range. In this mode, points below 85%
			// or above 105% fall outside the visible plot.
			yAxis.setLowerBound(85);
			yAxis.setUpperBound(105);
		}	


		// Create the chart with the plot and a legend
		JFreeChart chart = new JFreeChart("% Pulses with Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot1, true);
			
		
		try			
		{					 
			
			// The same chart is written to every name as a 600 by 400 PNG. An empty array writes
			// nothing and still returns 0.
			for(int i = 0; i < fileNames.length; i++)
			{
				File file1 = new File( fileNames[i]);
				// The try-with-resources block closes each stream even when writing the PNG
				// throws.
				try (FileOutputStream out = new FileOutputStream(file1))
				{
					ChartUtilities.writeChartAsPNG( out, chart, 600, 400 );
				}
			}
			
		}
		catch( Exception exc )
		{
			// The first failure ends the loop. Files already written stay on disk, later names are
			// not written, and the caller gets -1.
			exc.printStackTrace();
			return -1;
		}	
		// 0 means every requested file was written.
		return 0;
	}
}
