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
import org.jfree.data.xy.XYDataset;

/**
 * Chart-building methods that plot integrated protons and beam, one method per chart,
 * each writing the chart as a PNG to every given path.
 */
public class FixedTargetPlots {

	/**
	 * nDays bounds the loops over daysEntered and protons, which are read as parallel arrays at
	 * the same index.
	 */
	private int nDays;
	private Date []daysEntered;
	private double []protons;

	/**
	 * mBnDays bounds the loops over mBdaysEntered and mBprotons, which are read as parallel arrays
	 * at the same index.
	 */
	private int mBnDays;
	private Date []mBdaysEntered;
	private double []mBprotons;

	/**
	 * Each fiscal-year window is compared as start inclusive and stop exclusive, so an entry
	 * exactly at a stop date belongs to the next window.
	 */
	private Date fy05Start, fy05Stop;
	private Date fy06Start, fy06Stop;
	private Date fy07Start, fy07Stop;
	private Date fy08Start, fy08Stop;
	private Date fy09Start, fy09Stop;
	private Date fy10Start, fy10Stop;
	private Date fy11Start, fy11Stop;
	private Date fy15Start, fy15Stop;
	private Date fy16Start, fy16Stop;
	private Date fy17Start, fy17Stop;
	private Date fy18Start, fy18Stop;
	private Date fy19Start, fy19Stop;
	private Date fy20Start, fy20Stop;
	private Date fy21Start, fy21Stop;
	private Date fy22Start, fy22Stop;
	private Date fy23Start, fy23Stop;
	private Date fy24Start, fy24Stop;
	private Date NDOSStart;
	private Date BNBNDOSStart;

	private Date BNBMicroBooneStart;


        /**
         * Colors are keyed by fiscal year and applied by series index, so the same year keeps the
         * same color in each chart that uses it.
         */
        private Color fy07color = new Color(150, 75, 75);
        private Color fy08color = new Color(230, 150, 15);
        private Color fy09color = new Color(126, 0, 252);
        private Color fy10color = new Color(128, 0, 0);
        private Color fy11color = new Color(102, 102, 102);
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

	/**
	 * Plots the cumulative protons for entries in both the NDOS and fiscal year 11 windows, scaled
	 * to event counts, and writes the chart to every path. Returns 0 on success and -1 if a write
	 * fails. Every date field compared here must be set, because a null argument to compareTo
	 * throws NullPointerException.
	 */
	public int createIntegratedBeamToNeutrinosNDOSChart(String []plotFilePaths) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yy");
		TimeSeries aprsSer, aprsSer2;
		double runningTotal = 0.;
		aprsSer = new TimeSeries("AntiNeutrino Mode", Second.class);
		aprsSer2 = new TimeSeries("Neutrino Mode", Second.class);
                // Both series scale the same running total. For example, 1e6 protons gives 23.4
                // with cc_event_factor and 17.5 with aprs_event_factor.
                double cc_event_factor = 2.340e-5;
                double aprs_event_factor = 1.7500000000000002e-05;

		// The loop starts at 1, so entry 0 is never added to the total. daysEntered and protons
		// must hold at least nDays entries.
		for (int i=1; i < nDays; i++) {			
			// An entry counts only if it is on or after both NDOSStart and fy11Start, and before
			// fy11Stop.
			if ((daysEntered[i].compareTo(NDOSStart) >= 0 &&
			     daysEntered[i].compareTo(fy11Start) >= 0) && 
			    (daysEntered[i].compareTo(fy11Stop) < 0)){
				runningTotal += protons[i];
				// TimeSeries.add throws SeriesException when that Second is already in the series.
				// The entry is then left out of the series, but its protons stay in runningTotal,
				// so later points still include them.
				try {
					aprsSer2.add(new Second(daysEntered[i]), runningTotal *  cc_event_factor);
                                } catch (Exception e) {
					e.printStackTrace();
				}
				try {
					aprsSer.add(new Second(daysEntered[i]), runningTotal * aprs_event_factor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		XYDataset xyDataset = new TimeSeriesCollection(aprsSer);
		DateAxis domainAxis = new DateAxis(" ");
		NumberAxis rangeAxis = new NumberAxis("Integrated CC events");
		XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);

	        StandardXYToolTipGenerator tooltips = new StandardXYToolTipGenerator();
                StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, tooltips);
                plot.setRenderer(renderer);
		plot.getRenderer().setSeriesPaint(6, Color.darkGray);
		plot.getRenderer().setSeriesPaint(5, Color.magenta);
		plot.getRenderer().setSeriesPaint(4, fy07color);
		plot.getRenderer().setSeriesPaint(3, fy08color);
		plot.getRenderer().setSeriesPaint(2, fy09color);
		plot.getRenderer().setSeriesPaint(1, fy10color);
		plot.getRenderer().setSeriesPaint(0, fy11color);
		JFreeChart mchart = new JFreeChart("Neutrinos to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT,  plot, true);
		
		// Writes the same chart to each path at 600x400 pixels. The first failure returns -1 and
		// skips the remaining paths, and files already written are kept. An empty array writes
		// nothing and returns 0.
		try {
			for (int i = 0; i < plotFilePaths.length; i++) {
				File file = new File(plotFilePaths[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file), mchart, 600, 400);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}	


	
	/**
	 * Plots cumulative protons for entries on or after BNBNDOSStart, summed across the fiscal year
	 * 05 to 11 windows. The chart shows the fiscal year 11 series. Returns 0 on success and -1 if
	 * a write fails.
	 */
	public int createIntegratedBeamToBNBNDOSChart(String []plotFilePaths) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yy");
                double runningTotal = 0.;
		TimeSeries fy05Ser, fy06Ser, fy07Ser, fy08Ser, fy09Ser, fy10Ser, fy11Ser;

                fy05Ser = new TimeSeries("Fiscal Year 05", Second.class);
                fy06Ser = new TimeSeries("Fiscal Year 06", Second.class);
                fy07Ser = new TimeSeries("Fiscal Year 07", Second.class);
		fy08Ser = new TimeSeries("Fiscal Year 08", Second.class);
		fy09Ser = new TimeSeries("Fiscal Year 09", Second.class);
		fy10Ser = new TimeSeries("Fiscal Year 10", Second.class);
		fy11Ser = new TimeSeries("Fiscal Year 11", Second.class);

                // runningTotal is shared by every fiscal-year window and never reset, so each
                // year's series starts from the total where the earlier years ended. An entry that
                // falls inside two overlapping windows is added twice.
                for (int i=1; i < mBnDays; i++) {
			if (mBdaysEntered[i].compareTo(BNBNDOSStart) >= 0 ) {
                        	if (mBdaysEntered[i].compareTo(fy05Start) >= 0 && 
                            		mBdaysEntered[i].compareTo(fy05Stop) < 0) {
                                	// Dividing by 1e6 puts the value on the axis's 1e18 scale when
                                	// stored protons are in units of 1e12. For example, 2.5e6
                                	// stored plots as 2.5.
                                	runningTotal += mBprotons[i];
	                                try {
        	                                fy05Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
                	                } catch (Exception e) {
                        	                e.printStackTrace();
                                	}
	                        }
        	                if (mBdaysEntered[i].compareTo(fy06Start) >= 0 && 
                	            mBdaysEntered[i].compareTo(fy06Stop) < 0) {
                        	        runningTotal += mBprotons[i];
                                	try {
                                        	fy06Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy07Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy07Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy07Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy08Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy08Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy08Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy09Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy09Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy09Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy10Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy10Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy10Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy11Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy11Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy11Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
			}
                }

                // Only this series is added to the plot, so only the fiscal year 11 points appear.
                // runningTotal still carries the earlier years into its values.
                XYDataset xyDataset = new TimeSeriesCollection(fy11Ser);
                DateAxis domainAxis = new DateAxis(" ");
                NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
                XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);

                StandardXYToolTipGenerator tooltips = new StandardXYToolTipGenerator();
                StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, tooltips);
                plot.setRenderer(renderer);
		plot.getRenderer().setSeriesPaint(6, Color.darkGray);
		plot.getRenderer().setSeriesPaint(5, Color.magenta);
		plot.getRenderer().setSeriesPaint(4, fy07color);
		plot.getRenderer().setSeriesPaint(3, fy08color);
		plot.getRenderer().setSeriesPaint(2, fy09color);
		plot.getRenderer().setSeriesPaint(1, fy10color);
		plot.getRenderer().setSeriesPaint(0, fy11color);
		JFreeChart mchart = new JFreeChart("Integrated Beam to BNB NDOS", JFreeChart.DEFAULT_TITLE_FONT,  plot, true);
		
		try {
			for (int i = 0; i < plotFilePaths.length; i++) {
				File file = new File(plotFilePaths[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file), mchart, 600, 400);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
        }

	/**
	 * Plots cumulative protons for entries on or after BNBMicroBooneStart, one series per fiscal
	 * year from 15 to 24, with a flat delivery-goal line across the same time span. Returns 0 on
	 * success and -1 if a write fails.
	 */
	public int createIntegratedBeamToBNBMicroBooneChart(String []plotFilePaths) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yy");
                double runningTotal = 0.;
		TimeSeries fy15Ser, fy16Ser, fy17Ser, fy18Ser, fy19Ser;
		TimeSeries fy20Ser, fy21Ser, fy22Ser, fy23Ser, fy24Ser;
		// firstSecond marks the first entry on or after BNBMicroBooneStart, whether or not that
		// entry lies in a fiscal-year window. lastSecond marks the last entry that was summed.
		boolean firstTime = true;
		// Both start at entry 0, so mBdaysEntered must be non-empty with a non-null first date.
		// They keep that value if no later entry qualifies.
		Second firstSecond = new Second(mBdaysEntered[0]);
		Second lastSecond = new Second(mBdaysEntered[0]);

                fy15Ser = new TimeSeries("Fiscal Year 15", Second.class);
                fy16Ser = new TimeSeries("Fiscal Year 16", Second.class);
                fy17Ser = new TimeSeries("Fiscal Year 17", Second.class);
		fy18Ser = new TimeSeries("Fiscal Year 18", Second.class);
		fy19Ser = new TimeSeries("Fiscal Year 19", Second.class);
		fy20Ser = new TimeSeries("Fiscal Year 20", Second.class);
		fy21Ser = new TimeSeries("Fiscal Year 21", Second.class);
		fy22Ser = new TimeSeries("Fiscal Year 22", Second.class);
		fy23Ser = new TimeSeries("Fiscal Year 23", Second.class);
		fy24Ser = new TimeSeries("Fiscal Year 24", Second.class);
		TimeSeries betweenSer = new TimeSeries("Delivery Goal", Second.class);

                for (int i=1; i < mBnDays; i++) {
			if (mBdaysEntered[i].compareTo(BNBMicroBooneStart) >= 0 ) {
				if (firstTime) {
					firstSecond = new Second(mBdaysEntered[i]);
					firstTime = false;
				}
				
				// The windows are tested independently rather than with else-if. An entry is
				// summed once for each window that holds it, with start inclusive and stop
				// exclusive.
				if (mBdaysEntered[i].compareTo(fy15Start) >= 0 &&
                                    mBdaysEntered[i].compareTo(fy15Stop) < 0) {
                                	runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
	                                try {
        	                                fy15Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
                	                } catch (Exception e) {
                        	                e.printStackTrace();
                                	}
				}
	                        if (mBdaysEntered[i].compareTo(fy16Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy16Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy16Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy17Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy17Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy17Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy18Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy18Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy18Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy19Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy19Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy19Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy20Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy20Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy20Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy21Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy21Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy21Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy22Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy22Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy22Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy23Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy23Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy23Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy24Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy24Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy24Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
				}

			}
                }
		// The goal is 660 on the 1e18 axis, which is 6.6e20 protons. It is drawn between the first
		// qualifying entry and the last summed one.
		betweenSer.add(firstSecond, 660.);
		betweenSer.add(lastSecond, 660.);

                // A series index follows the order in which series are added, so fy24 is series 0
                // and fy15 is series 9. The paint indices below depend on this order, and adding a
                // year shifts every index.
                XYDataset xyDataset = new TimeSeriesCollection(fy24Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy23Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy22Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy21Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy20Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy19Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy18Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy17Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy16Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy15Ser);
                DateAxis domainAxis = new DateAxis(" ");
                NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
                XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);

                StandardXYToolTipGenerator tooltips = new StandardXYToolTipGenerator();
                StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, tooltips);
                plot.setRenderer(renderer);
		// Paint indices run in reverse of the fiscal years to match the insertion order above, so
		// each year keeps its own color field.
		plot.getRenderer().setSeriesPaint(9, fy15color);
		plot.getRenderer().setSeriesPaint(8, fy16color);
		plot.getRenderer().setSeriesPaint(7, fy17color);
		plot.getRenderer().setSeriesPaint(6, fy18color);
		plot.getRenderer().setSeriesPaint(5, fy19color);
		plot.getRenderer().setSeriesPaint(4, fy20color);
		plot.getRenderer().setSeriesPaint(3, fy21color);
		plot.getRenderer().setSeriesPaint(2, fy22color);
		plot.getRenderer().setSeriesPaint(1, fy23color);
		plot.getRenderer().setSeriesPaint(0, fy24color);

                //second layer of data: the delivery goal line
		xyDataset = new TimeSeriesCollection(betweenSer);
		tooltips = new StandardXYToolTipGenerator();
                renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, tooltips);
		renderer.setSeriesPaint(0, Color.red);
                plot.setDataset(1, xyDataset);
                plot.setRenderer(1, renderer);

		JFreeChart mchart = new JFreeChart("Integrated Beam to BNB MicroBoone", JFreeChart.DEFAULT_TITLE_FONT,  plot, true);
		
		try {
			for (int i = 0; i < plotFilePaths.length; i++) {
				File file = new File(plotFilePaths[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file), mchart, 600, 400);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
        }

}
