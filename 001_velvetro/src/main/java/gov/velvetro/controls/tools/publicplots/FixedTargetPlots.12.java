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

/**
 * Builds integrated-proton charts from per-day beam totals and writes each one to PNG files. Each
 * chart sums daily values over half-open fiscal-year windows and plots the running total.
 */
public class FixedTargetPlots
{
	/**
	 * Number of leading entries of mBdaysEntered and mBprotons that are read. Both arrays must
	 * hold at least this many entries.
	 */
	private int mBnDays;
	private Date[] mBdaysEntered;
	private double[] mBprotons;
	/**
	 * Null until assigned. Date.compareTo throws NullPointerException on null, so every boundary a
	 * chart method compares against must be set before it is called.
	 */
	private Date fy05Start = null, fy05Stop = null, 
		fy06Start = null, fy06Stop = null, 
		fy07Start = null, fy07Stop = null, 
		fy08Start = null, fy08Stop = null, 
		fy09Start = null, fy09Stop = null, 
		fy10Start = null, fy10Stop = null, 
		fy11Start = null, fy11Stop = null, 
		fy15Start = null, fy15Stop = null, 
		fy16Start = null, fy16Stop = null, 
		fy17Start = null, fy17Stop = null, 
		fy18Start = null, fy18Stop = null, 
		fy19Start = null, fy19Stop = null, 
		fy20Start = null, fy20Stop = null, 
		fy21Start = null, fy21Stop = null, 
		fy22Start = null, fy22Stop = null, 
		fy23Start = null, fy23Stop = null, 
		BNBNDOSStart = null, BNBMicroBooneStart = null;
	/**
	 * Colours fy07 to fy11 belong to the NDOS chart, and fy15 to fy23 to the MicroBoone chart.
	 */
	private Color fy07color = new Color(150,75,75); 
	private Color fy08color = new Color(230,150,15); 
	private Color fy09color = new Color(126,0,252); 
	private Color fy10color = new Color(128,0,0); 
	private Color fy11color = new Color(102,102,102);
	private Color fy15color = new Color(5,144,32);
	private Color fy16color = new Color(19,19,19);
	private Color fy17color = new Color(255,133,255);
	private Color fy18color = new Color(150,81,23);
	private Color fy19color = new Color(174,174,174);
	private Color fy20color = new Color(142,250,0);
	private Color fy21color = new Color(255,0,27);
	private Color fy22color = new Color(4,4,243);
	private Color fy23color = new Color(41,123,27);
	
	//.........................................................................
		public int createIntegratedBeamToBNBNDOSChart(String[] outFileNames)
		{
			SimpleDateFormat p327Format = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yy");
			
			TimeSeries fy05 = new TimeSeries("Fiscal Year 05",Second.class);
			TimeSeries fy06 = new TimeSeries("Fiscal Year 06",Second.class);
			TimeSeries fy07 = new TimeSeries("Fiscal Year 07",Second.class);
			TimeSeries fy08 = new TimeSeries("Fiscal Year 08",Second.class);
			TimeSeries fy09 = new TimeSeries("Fiscal Year 09",Second.class);
			TimeSeries fy10 = new TimeSeries("Fiscal Year 10",Second.class);
			TimeSeries fy11 = new TimeSeries("Fiscal Year 11",Second.class);

			double currentIntegral=0;
			// Index 0 never adds to the integral. Scanning starts at 1.
			for (int n = 1 ; n < mBnDays ; n++) 
			{
				// Don't start until the NDOS period
				if (mBdaysEntered[n].compareTo(BNBNDOSStart) >= 0)
				{
					// Fiscal Year 05
					if( (mBdaysEntered[n].compareTo(fy05Start) >= 0) && (mBdaysEntered[n].compareTo(fy05Stop) < 0))
					{
						// The total is not reset between fiscal years, so each year's series
						// starts where the previous one ended. Windows must not overlap, or a day
						// would be counted twice.
						currentIntegral = currentIntegral + mBprotons[n];
						// A second date mapping to the same Second makes add throw. That point is
						// dropped, but its protons are already in the running total.
						try { fy05.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 06
					if( (mBdaysEntered[n].compareTo(fy06Start) >= 0) && (mBdaysEntered[n].compareTo(fy06Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy06.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 07
					if( (mBdaysEntered[n].compareTo(fy07Start) >= 0) && (mBdaysEntered[n].compareTo(fy07Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy07.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 08.
					if( (mBdaysEntered[n].compareTo(fy08Start) >= 0) && (mBdaysEntered[n].compareTo(fy08Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy08.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 09.
					if( (mBdaysEntered[n].compareTo(fy09Start) >= 0) && (mBdaysEntered[n].compareTo(fy09Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy09.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 10.
					if( (mBdaysEntered[n].compareTo(fy10Start) >= 0) && (mBdaysEntered[n].compareTo(fy10Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy10.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 11
					if( (mBdaysEntered[n].compareTo(fy11Start) >= 0) && (mBdaysEntered[n].compareTo(fy11Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy11.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
				}
			}
	
			TimeSeriesCollection dataset = new TimeSeriesCollection(fy11);
			DateAxis timeAxis = new DateAxis(" ");
	
			NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");
	
			XYPlot plot = new XYPlot(dataset, timeAxis, valueAxis, null);
			plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
			
			// Series indices follow the order series were added to the dataset, starting at 0.
			plot.getRenderer().setSeriesPaint(6, Color.darkGray);
			plot.getRenderer().setSeriesPaint(5, Color.magenta);
			plot.getRenderer().setSeriesPaint(4, fy07color);
			plot.getRenderer().setSeriesPaint(3,fy08color);
			plot.getRenderer().setSeriesPaint(2,fy09color);
			plot.getRenderer().setSeriesPaint(1,fy10color);
			plot.getRenderer().setSeriesPaint(0,fy11color);

			JFreeChart chart = new JFreeChart("Integrated Beam to BNB NDOS",JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			
			try {
				
				for(int i=0;i<outFileNames.length;i++)
				{
					File outFile = new File(outFileNames[i]);
					// Every name gets the same 600x400 image.
					ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, 600, 400);					
				}
			}
			catch (Exception e) { e.printStackTrace(); return -1; }
			
			return 0;
		}
		
		//.........................................................................
			public int createIntegratedBeamToBNBMicroBooneChart(String[] outFileNames)
			{
				SimpleDateFormat p327Format = new SimpleDateFormat("MM/dd/yyyy");
				SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yy");
				
				TimeSeries fy15 = new TimeSeries("Fiscal Year 15",Second.class);
				TimeSeries fy16 = new TimeSeries("Fiscal Year 16",Second.class);
				TimeSeries fy17 = new TimeSeries("Fiscal Year 17",Second.class);
				TimeSeries fy18 = new TimeSeries("Fiscal Year 18",Second.class);
				TimeSeries fy19 = new TimeSeries("Fiscal Year 19",Second.class);
				TimeSeries fy20 = new TimeSeries("Fiscal Year 20",Second.class);
				TimeSeries fy21 = new TimeSeries("Fiscal Year 21",Second.class);
				TimeSeries fy22 = new TimeSeries("Fiscal Year 22",Second.class);
				TimeSeries fy23 = new TimeSeries("Fiscal Year 23",Second.class);
				TimeSeries delivery = new TimeSeries("Delivery Goal",Second.class);
				double currentIntegral=0;
				
				// Entry 0 is only a fallback here. Both endpoints are replaced once a qualifying
				// day is found.
				Second deliveryStart = new Second(mBdaysEntered[0]);
				Second deliveryStop = new Second(mBdaysEntered[0]);
				boolean needDeliveryStart=true;
				for (int n = 1 ; n < mBnDays ; n++) 
				{
					// Don't start until the MicroBoone period
					if (mBdaysEntered[n].compareTo(BNBMicroBooneStart) >= 0)
					{
						if(needDeliveryStart)
						{
							// The goal line starts at the first day on or after
							// BNBMicroBooneStart, even if that day falls in no fiscal window.
							deliveryStart = new Second(mBdaysEntered[n]);
							needDeliveryStart = false;
						}
						
						// Fiscal Year 15
						if( (mBdaysEntered[n].compareTo(fy15Start) >= 0) && (mBdaysEntered[n].compareTo(fy15Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							// The goal line ends at the last day that was counted in any window.
							deliveryStop = new Second(mBdaysEntered[n]);
							// Dividing by 1e6 rescales to the axis unit. A running sum of 660e6
							// plots as 660, which is level with the goal line.
							try { fy15.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 16
						if( (mBdaysEntered[n].compareTo(fy16Start) >= 0) && (mBdaysEntered[n].compareTo(fy16Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy16.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 17
						if( (mBdaysEntered[n].compareTo(fy17Start) >= 0) && (mBdaysEntered[n].compareTo(fy17Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy17.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 18.
						if( (mBdaysEntered[n].compareTo(fy18Start) >= 0) && (mBdaysEntered[n].compareTo(fy18Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy18.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 19.
						if( (mBdaysEntered[n].compareTo(fy19Start) >= 0) && (mBdaysEntered[n].compareTo(fy19Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy19.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 20.
						if( (mBdaysEntered[n].compareTo(fy20Start) >= 0) && (mBdaysEntered[n].compareTo(fy20Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy20.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 21
						if( (mBdaysEntered[n].compareTo(fy21Start) >= 0) && (mBdaysEntered[n].compareTo(fy21Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy21.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 22
						if( (mBdaysEntered[n].compareTo(fy22Start) >= 0) && (mBdaysEntered[n].compareTo(fy22Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy22.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 23
						if( (mBdaysEntered[n].compareTo(fy23Start) >= 0) && (mBdaysEntered[n].compareTo(fy23Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy23.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
					}
				}
				
				// Delivery goal of 6.6e20 protons
				delivery.add(deliveryStart, 660.0);
				// Both endpoints must fall in different seconds. Adding the same Second twice
				// throws, and nothing here catches it.
				delivery.add(deliveryStop, 660.0);
		
				// The add order fixes the series indices: fy23 is 0 and fy15 is 8. Reordering
				// these calls changes which colour each year gets below.
				TimeSeriesCollection dataset = new TimeSeriesCollection(fy23);
				dataset.addSeries(fy22);
				dataset.addSeries(fy21);
				dataset.addSeries(fy20);
				dataset.addSeries(fy19);
				dataset.addSeries(fy18);
				dataset.addSeries(fy17);
				dataset.addSeries(fy16);
				dataset.addSeries(fy15);
				DateAxis timeAxis = new DateAxis(" ");
		
				NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");
		
				XYPlot plot = new XYPlot(dataset, timeAxis, valueAxis, null);
				plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
				
				plot.getRenderer().setSeriesPaint(8, fy15color);
				plot.getRenderer().setSeriesPaint(7, fy16color);
				plot.getRenderer().setSeriesPaint(6, fy17color);
				plot.getRenderer().setSeriesPaint(5, fy18color);
				plot.getRenderer().setSeriesPaint(4, fy19color);
				plot.getRenderer().setSeriesPaint(3,fy20color);
				plot.getRenderer().setSeriesPaint(2,fy21color);
				plot.getRenderer().setSeriesPaint(1,fy22color);
				plot.getRenderer().setSeriesPaint(0,fy23color);
	
				// Add a second dataset for the delivery goal.
				TimeSeriesCollection deliveryDataset = new TimeSeriesCollection(delivery);
				XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
				renderer2.setSeriesPaint(0, Color.red);
				// The goal has its own dataset index and renderer, so it is drawn as a line while
				// the years are drawn as shapes. Its series 0 is painted separately from the
				// primary dataset's series 0.
				plot.setDataset(1, deliveryDataset);
				plot.setRenderer(1, renderer2);
				
				JFreeChart chart = new JFreeChart("Integrated Beam to BNB MicroBoone",JFreeChart.DEFAULT_TITLE_FONT, plot, true);
				
				try {
					
					for(int i=0;i<outFileNames.length;i++)
					{
						File outFile = new File(outFileNames[i]);
						ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, 600, 400);					
					}
				}
				catch (Exception e) { e.printStackTrace(); return -1; }
				
				return 0;
			}

}
