package gov.velvetro.controls.tools.publicplots;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.statistics.StatisticalCategoryDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds PNG charts from per-store arrays filled by other code. Each create method returns 0 on
 * success and -1 when a date will not parse or a file cannot be written.
 */
public class AEMPlots
{
    /**
     * Static, so every instance shares one row count. Loops read rows 0 to iRow-1, so each array
     * below must hold at least iRow entries.
     */
    private static int iRow=0;
    private Date [] storeStart;
    private double [] avePeakLum;
    private double [] aveLumLifetime;
    private double [] protLifetime;
    private double [] pbarLifetime;
    private double [] pbarEff;
    private double [] pbarMIEff;
    private double [] startStack;
    private double [] accHEmit;
    private double [] accVEmit;
    private double [] accBLen;
    /**
     * Only rows whose value here is exactly 1 are plotted; any other value skips the row.
     */
    private int [] goodData;
    /**
     * Only the first ten entries are read, and each is used as a row index into the arrays above.
     */
    private int [] rankedStores;

    public int createAccEmitvsSizeChart(String [] fileName, String dStart, String dStop){
   		// Dates parse to local midnight. SimpleDateFormat is lenient by default, so a month of 13
   		// rolls into the next year instead of failing.
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesHorEmittance = new XYSeries("Horizontal Emittance");
		XYSeries seriesVerEmittance = new XYSeries("Vertical Emittance");
		XYSeries seriesLongEmittance = new XYSeries("Bunch Length");
		XYSeries series10BestH= new XYSeries("10 Best Stores H");
		XYSeries series10BestV= new XYSeries("10 Best Stores V");
		XYSeries series10BestL= new XYSeries("10 Best Stores L");
		for(int j=0;j<iRow;j++){
			// The range is half-open: a store starting exactly at fyStart is kept, while one
			// starting on the stop date is dropped.
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						seriesHorEmittance.add(startStack[j],accHEmit[j]);
					} catch (Exception e) {}
					try {
						seriesVerEmittance.add(startStack[j],accVEmit[j]);
					} catch (Exception e) {}
					try {
						seriesLongEmittance.add(startStack[j],accBLen[j]);
					} catch (Exception e) {}
				}				
			}
		}
		// The best-store points ignore the date range and goodData. A missing or out-of-range
		// index throws, is caught, and that point is skipped.
		for(int j=0;j<10;j++){
			try {
				series10BestH.add(startStack[rankedStores[j]],accHEmit[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestV.add(startStack[rankedStores[j]],accVEmit[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestL.add(startStack[rankedStores[j]],accBLen[rankedStores[j]]);
			} catch (Exception e) {}
		}
		// Dataset 0 holds the transverse series on the left axis. Bunch length goes in dataset 1,
		// so its different units get their own scale.
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesHorEmittance);
		dataEmit.addSeries(seriesVerEmittance);
		dataEmit.addSeries(series10BestH);
		dataEmit.addSeries(series10BestV);

		XYSeriesCollection dataLEmit = new XYSeriesCollection(seriesLongEmittance);
		dataLEmit.addSeries(series10BestL);

        final ValueAxis xAxis = new NumberAxis("Stack Size (e10) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Emittance (\u00ac\u03c0 mm mr)");
        NumberAxis value2Axis = new NumberAxis("Bunch Length (nSec)");
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
        // These four calls belong together. Without mapDatasetToRangeAxis(1, 1), dataset 1 would
        // be drawn against the left emittance axis.
        lumPotPlot.setRangeAxis(1, value2Axis);
        lumPotPlot.setDataset(1, dataLEmit);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.mapDatasetToRangeAxis(1, 1);
        
        
        final JFreeChart chart = new JFreeChart("Accumulator Emittances",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	// The same chart goes to every name at 600x400. The first failure stops the loop and
        	// returns -1, leaving earlier files written and later ones untouched.
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Plots emittances and bunch length against store start time for good stores in [dStart,
     * dStop).
     */
    public int createAccEmitChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		TimeSeries seriesHorEmittance = new TimeSeries("Horizontal Emittance", Second.class);
		TimeSeries seriesVerEmittance = new TimeSeries("Vertical Emittance", Second.class);
		TimeSeries seriesLongEmittance = new TimeSeries("Bunch Length", Second.class);
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						// TimeSeries rejects a second value for the same Second. If two stores
						// start in the same second, the later one throws, is caught, and is left
						// out.
						seriesHorEmittance.add(new Second(storeStart[j]), accHEmit[j]);
					} catch (Exception e) {}
					try {
						seriesVerEmittance.add(new Second(storeStart[j]), accVEmit[j]);
					} catch (Exception e) {}
					try {
						seriesLongEmittance.add(new Second(storeStart[j]), accBLen[j]);
					} catch (Exception e) {}
				}				
			}
		}

		// Bunch length is kept in a separate collection so it can be mapped to the second range
		// axis below.
		TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesHorEmittance);
		dataEmit.addSeries(seriesVerEmittance);
		TimeSeriesCollection dataLEmit = new TimeSeriesCollection(seriesLongEmittance);
        final ValueAxis xAxis = new DateAxis(" ");
        final NumberAxis valueAxis =
        	new NumberAxis("Emittance (\u00ac\u03c0 mm mr) or Bunch Length (nSec)");
        NumberAxis value2Axis = new NumberAxis("Bunch Length (nSec)");
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
        lumPotPlot.setRangeAxis(1, value2Axis);
        lumPotPlot.setDataset(1, dataLEmit);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.mapDatasetToRangeAxis(1, 1);
        
        
        final JFreeChart chart = new JFreeChart("Accumulator Emittances",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
    /**
     * Plots transfer efficiencies against mean transverse emittance, with the ten ranked stores as
     * extra series.
     */
    public int createPbarTransfervsEmitChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesPbarMIEff = new XYSeries("Acc to MI Efficiency");
		XYSeries seriesPbarLowBetaEff = new XYSeries("Acc to Low \u00ac\u00df Efficiency");
		XYSeries series10BestMI = new XYSeries("10 Best Stores Pbar to MI");
		XYSeries series10BestLowBeta = new XYSeries("10 Best Stores Pbar to Low \u00ac\u00df");
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					// This is the plain mean of the two planes, for example H 2.0 and V 3.0 give
					// 2.5.
					double aveEmit=0.5*(accHEmit[j]+accVEmit[j]);
					try {
						seriesPbarMIEff.add(aveEmit,pbarMIEff[j]);
					} catch (Exception e) {}
					try {
						seriesPbarLowBetaEff.add(aveEmit,pbarEff[j]);
					} catch (Exception e) {}
				}				
			}
		}
		for(int j=0;j<10;j++){
			double aveEmit=0.5*(accHEmit[rankedStores[j]]+accVEmit[rankedStores[j]]);
			try {
				series10BestMI.add(aveEmit,pbarMIEff[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestLowBeta.add(aveEmit,pbarEff[rankedStores[j]]);
			} catch (Exception e) {}
		}
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesPbarMIEff);
		dataEmit.addSeries(seriesPbarLowBetaEff);
		dataEmit.addSeries(series10BestMI);
		dataEmit.addSeries(series10BestLowBeta);

        final ValueAxis xAxis = new NumberAxis("Average Transverse Emittance (\u00ac\u03c0 mm mr) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Efficiency (%)");
        // The efficiency axis is fixed at 40 to 120 percent, so points outside that band are not
        // visible.
        valueAxis.setLowerBound(40.0);
        valueAxis.setUpperBound(120.0);
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        
        
        final JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Plots both transfer efficiencies against store start time.
     */
    public int createTransferEfficiencyChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		TimeSeries seriesPbarMI = new TimeSeries("Acc to MI Transfer Efficiency", Second.class);
		TimeSeries seriesPbarLowBeta = new TimeSeries("Acc to Low \u00ac\u00df Transfer Efficiency", Second.class);
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						seriesPbarMI.add(new Second(storeStart[j]), pbarMIEff[j]);
					} catch (Exception e) {}
					try {
						seriesPbarLowBeta.add(new Second(storeStart[j]), pbarEff[j]);
					} catch (Exception e) {}
				}				
			}
		}

		TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesPbarMI);
		dataEmit.addSeries(seriesPbarLowBeta);
        final ValueAxis xAxis = new DateAxis(" ");
        final NumberAxis valueAxis =
        	new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40.0);
        valueAxis.setUpperBound(120.0);
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        
        
        final JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Plots transfer efficiencies against starting stack size, with the ten ranked stores as extra
     * series.
     */
    public int createTransferEffvsSizeChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesPbartoMI = new XYSeries("Acc to MI Efficiency");
		XYSeries seriesPbartoLowBeta = new XYSeries("Acc to Low \u00ac\u00df Efficiency");
		XYSeries series10BestMI = new XYSeries("10 Best Stores to MI");
		XYSeries series10BestLowBeta = new XYSeries("10 Best Stores to Low \u00ac\u00df");
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						seriesPbartoMI.add(startStack[j],pbarMIEff[j]);
					} catch (Exception e) {}
					try {
						seriesPbartoLowBeta.add(startStack[j],pbarEff[j]);
					} catch (Exception e) {}
				}				
			}
		}
		for(int j=0;j<10;j++){
			try {
				series10BestMI.add(startStack[rankedStores[j]],pbarMIEff[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestLowBeta.add(startStack[rankedStores[j]],pbarEff[rankedStores[j]]);
			} catch (Exception e) {}
		}
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesPbartoMI);
		dataEmit.addSeries(seriesPbartoLowBeta);
		dataEmit.addSeries(series10BestMI);
		dataEmit.addSeries(series10BestLowBeta);

        final ValueAxis xAxis = new NumberAxis("Stack Size (e10) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40.0);
        valueAxis.setUpperBound(120.0);
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        
        
        final JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Plots luminosity lifetime on the left axis and beam lifetimes on the right axis, all against
     * peak luminosity.
     */
    public int createLumLifetimevsInitLumChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesLum = new XYSeries("Initial Lifetime ");
		XYSeries seriesProt = new XYSeries("Proton Lifetime ");
		XYSeries seriesPbar = new XYSeries("Pbar Lifetime ");
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				// Each series applies the 10000 cutoff on its own value. One store can therefore
				// appear in one series and be missing from another.
				if(goodData[j]==1 && aveLumLifetime[j]<10000.0) {
					try {
						seriesLum.add(avePeakLum[j],aveLumLifetime[j]);
					} catch (Exception e) {}
				}
				if(goodData[j]==1 && protLifetime[j]<10000.0) {
					try {
						seriesProt.add(avePeakLum[j],protLifetime[j]);
					} catch (Exception e) {}
				}
				if(goodData[j]==1 && pbarLifetime[j]<10000.0) {
					try {
						seriesPbar.add(avePeakLum[j],pbarLifetime[j]);
					} catch (Exception e) {}
				}
			}
		}
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesLum);
		XYSeriesCollection dataBeam = new XYSeriesCollection(seriesProt);
		dataBeam.addSeries(seriesPbar);
        final ValueAxis xAxis = new NumberAxis("Initial Luminosity (1/microbarn/sec) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Initial Luminosity Lifetime (hours)");
        NumberAxis value2Axis = new NumberAxis("Proton Pbar Beam Lifetime (hours)");
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
        lumPotPlot.setRangeAxis(1, value2Axis);
        lumPotPlot.setDataset(1, dataBeam);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.mapDatasetToRangeAxis(1, 1);
        
        
        final JFreeChart chart = new JFreeChart("Lifetimes vs Initial Luminosity",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Draws the stack profile as mean and stddev points in blue, with the fit line in red. The
     * legend is off.
     */
    public int createPbarStackProfileChart(String [] fileName, StackingParameters sParams ){

    	StatisticalCategoryDataset meanData = createStatisticalCategoryDataset(sParams.profileData, sParams.profileBinSize);
    	StatisticalCategoryDataset fitData = createStatisticalCategoryDataset(sParams.dzeroStackStackingRate,sParams.dzeroStackingRateStackSize,sParams.profileData.length);
        CategoryAxis xAxis = new CategoryAxis("Accumulator Beam Current (mA)");
        xAxis.setLowerMargin(0.01);
        xAxis.setUpperMargin(0.01);
        xAxis.setCategoryMargin(0.01);
        ValueAxis yAxis = new NumberAxis("Stacking Rate (mA/hour)");
        CategoryItemRenderer renderer = new StatisticalPointRenderer();
        CategoryPlot plot = new CategoryPlot(meanData, xAxis, yAxis, renderer);
        // One row per series, so the loops below color every series of both renderers.
        final int numSeries = meanData.getRowCount();
        CategoryItemRenderer renderer2 = new LineAndShapeRenderer(true, false);
 
        for (int j = 0; j < numSeries; j++) {
            renderer.setSeriesPaint(j, Color.blue);
            renderer2.setSeriesPaint(j, Color.red);
        }
        plot.setDataset(1,fitData);
        plot.setRenderer(1,renderer2);
        // These patterns have no required integer digit, so 0.5 formats as ".50" without a leading
        // zero.
        DecimalFormat df2 = new DecimalFormat( "####.00;-####.00" );
        DecimalFormat df4 = new DecimalFormat( "####.0000;-####.0000" );

    	// Dataset 1 also maps to range axis 0, so this maximum covers both the profile and the
    	// fit. The axis is raised by 3 to leave room for the two notes at +2 and +1.
    	double locMax=plot.getDataRange(plot.getRangeAxis()).getUpperBound();
        plot.getRangeAxis().setUpperBound(locMax+3.0);
        
    	String zssrString = "     ZSSR = "+ df2.format(sParams.dzeroStackStackingRate);
        // Notes are anchored to category "5". That key exists only when the profile dataset built
        // a first column, which needs at least 10 bins.
        CategoryTextAnnotation textNote = new CategoryTextAnnotation(zssrString,Integer.toString(5),locMax+2.0);
        plot.addAnnotation(textNote);
    	
    	// For example, ZSSR 20 and stack size 100 give "-.2000".
    	String slopeString = "    Slope = "+ df4.format(-sParams.dzeroStackStackingRate/sParams.dzeroStackingRateStackSize);
        textNote = new CategoryTextAnnotation(slopeString,Integer.toString(5),locMax+1.0);
        plot.addAnnotation(textNote);
    	
        
        String hTitle="Stack Profile ";
        // An istore of zero or below is labeled as the last 24 hours.
        if (sParams.istore > 0)
        	hTitle+="for store "+sParams.istore;
        else hTitle+="for last 24 hours";
        JFreeChart chart = new JFreeChart(hTitle, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        

        
        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Creates a dataset of the profile means and standard deviations,
     * ten bins per column.
     * 
     * @return The dataset.
     */
    private StatisticalCategoryDataset createStatisticalCategoryDataset(double [][] profileData, double binSize) {
    	DefaultStatisticalCategoryDataset result = new DefaultStatisticalCategoryDataset();
    	// Integer division: nBins/10 columns of ten rows each. With 105 bins, the last 5 are never
    	// read.
    	int nBins=profileData.length;
        try {
        	for(int i=0;i<nBins/10;i++){
        		// Precedence is (i*nBins)/10 + 5. For 100 bins this gives keys "5", "15" through
        		// "95", and index runs over 0 to 99.
        		String colKey=Integer.toString(i*nBins/10+5);
        		for(int j=0;j<10;j++){
        			int index=i*(nBins/10)+j;
        			double mean = profileData[index][0];
        			double stddev = profileData[index][1];
        			// The row key j makes ten series, one per bin position within a column.
        			result.add(mean,  stddev,  new Integer(j), colKey);
        		}
        	}
        }
        catch(Exception e){ e.printStackTrace(); }
        
        return result;
    }
}
