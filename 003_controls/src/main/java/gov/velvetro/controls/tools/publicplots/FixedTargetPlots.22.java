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

public class FixedTargetPlots
{


   /**
    * Count of daily entries in mBdaysEntered and mBprotons. The two arrays are indexed in
    * parallel.
    */
   private int mBnDays;
   private Date[] mBdaysEntered;
   private double[] mBprotons;         // array of doubles to hold the daily protons to the neutrino beam
   
   /**
    * Per-year, per-week tables. The weekly loop reads its length from this one, so all four must
    * keep the same 53 columns.
    */
   private double[][] baseIntWeekProt = new double[nYearsInArrays][53];   // hold protons received this week
   private String[][] mBdesignDate = new String[nYearsInArrays][53];     // hold the date we guess this design value is for
   private double[][] mBdesProtPerHour = new double[nYearsInArrays][53];   // hold the design protons
   private double[][] mBbaseProtPerHour = new double[nYearsInArrays][53];  // hold the base protons
   
   private Date fy03Start, fy03Stop, fy04Start, fy04Stop, fy05Start, fy05Stop,
      fy06Start, fy06Stop, fy07Start, fy07Stop, fy08Start, fy08Stop, fy09Start, fy09Stop, 
      fy10Start, fy10Stop, fy11Start, fy11Stop, fy12Start, fy12Stop, fy13Start, fy13Stop,
      fy14Start, fy14Stop, fy15Start, fy15Stop, fy16Start, fy16Stop, fy17Start,fy17Stop,
      fy18Start,fy18Stop,fy19Start,fy19Stop,fy20Start,fy20Stop,
      fy21Start,fy21Stop,fy22Start,fy22Stop,fy23Start,fy23Stop,fy24Start,fy24Stop;
   
   // colors for the daily graphs
   
   private Color fy07color = new Color(150,75,75);
   private Color fy08color = new Color(230,150,15);
   private Color fy09color = new Color(126,0,252);
   private Color fy10color = new Color(128,0,0);
   private Color fy11color = new Color(102,102,102);
   private Color fy12color = new Color(14,254,20);
   private Color fy13color = new Color(241,41,20);
   private Color fy14color = new Color(41,21,240);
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
    * Row of the design and base arrays plotted as the reference curves. It must be below
    * nYearsInArrays, and every row holds 53 weeks.
    */
   private static int whichYear=19;
	

/**
 * Builds one chart with a point series per fiscal year, FY03 to FY24, plus design and base
 * reference lines. Returns 0 when every file is written and -1 if any write throws. Bad individual
 * points are printed and skipped rather than failing the call.
 */
public int createDailyBeamToMBooneChart(String[] fileNames) {
		
		final SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy");
		final SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yy");		
        	
	final XYSeries FY03Series = new XYSeries("Fiscal Year 03");
	final XYSeries FY04Series = new XYSeries("Fiscal Year 04");
	final XYSeries FY05Series = new XYSeries("Fiscal Year 05");
	final XYSeries FY06Series = new XYSeries("Fiscal Year 06");
	final XYSeries FY07Series = new XYSeries("Fiscal Year 07");
	final XYSeries FY08Series = new XYSeries("Fiscal Year 08");
	final XYSeries FY09Series = new XYSeries("Fiscal Year 09");
	final XYSeries FY10Series = new XYSeries("Fiscal Year 10");
	final XYSeries FY11Series = new XYSeries("Fiscal Year 11");
	final XYSeries FY12Series = new XYSeries("Fiscal Year 12");
	final XYSeries FY13Series = new XYSeries("Fiscal Year 13");
	final XYSeries FY14Series = new XYSeries("Fiscal Year 14");
	final XYSeries FY15Series = new XYSeries("Fiscal Year 15");
	final XYSeries FY16Series = new XYSeries("Fiscal Year 16");
	final XYSeries FY17Series = new XYSeries("Fiscal Year 17");
	final XYSeries FY18Series = new XYSeries("Fiscal Year 18");
	final XYSeries FY19Series = new XYSeries("Fiscal Year 19");
	final XYSeries FY20Series = new XYSeries("Fiscal Year 20");
	final XYSeries FY21Series = new XYSeries("Fiscal Year 21");
	final XYSeries FY22Series = new XYSeries("Fiscal Year 22"); 
	final XYSeries FY23Series = new XYSeries("Fiscal Year 23"); 
	final XYSeries FY24Series = new XYSeries("Fiscal Year 24"); 
	final XYSeries FYDesign = new XYSeries("Design");
	final XYSeries FYBaseProt = new XYSeries("Base");
	
    	/*  first sort the daily values into their fiscal year series */
	
	for (int i = 1; i < mBnDays; i++){
	    double days;
		// Each year's range is half-open, [start, stop). The checks are separate ifs, not else-if,
		// so a date inside two overlapping ranges is added to both series.
		if ((mBdaysEntered[i].compareTo(fy03Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy03Stop) < 0)){
			// Milliseconds since the start of the fiscal year, turned into days. For example,
			// 864,000,000 ms after fy03Start gives x = 10.0. A clock shift of one hour moves x by
			// about 0.042.
			days=(((double)mBdaysEntered[i].getTime()-fy03Start.getTime()))/((double)1000*60*60*24);
			try {
				// The daily total is divided by 24 to get an hourly average, then by 1000 for the
				// axis units. A daily value of 4800 plots as 0.2.
				FY03Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy03 if
		
		if ((mBdaysEntered[i].compareTo(fy04Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy04Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy04Start.getTime()))/((double)1000*60*60*24);
			try {
				FY04Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy04 if
		
		if ((mBdaysEntered[i].compareTo(fy05Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy05Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy05Start.getTime()))/((double)1000*60*60*24);
			try {
				FY05Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy05 if
		
		if ((mBdaysEntered[i].compareTo(fy06Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy06Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy06Start.getTime()))/((double)1000*60*60*24);
			try {
				FY06Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy06 if
		
		if ((mBdaysEntered[i].compareTo(fy07Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy07Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy07Start.getTime()))/((double)1000*60*60*24);
			try {
				FY07Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy07 if
		
		if ((mBdaysEntered[i].compareTo(fy08Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy08Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy08Start.getTime()))/((double)1000*60*60*24);
			try {
				FY08Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy08 if
		
		if ((mBdaysEntered[i].compareTo(fy09Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy09Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy09Start.getTime()))/((double)1000*60*60*24);
			try {
				FY09Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy09 if
		
		if ((mBdaysEntered[i].compareTo(fy10Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy10Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy10Start.getTime()))/((double)1000*60*60*24);
			try {
				FY10Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy10 if
		
		if ((mBdaysEntered[i].compareTo(fy11Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy11Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy11Start.getTime()))/((double)1000*60*60*24);
			try {
				FY11Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy11 if
		
		if ((mBdaysEntered[i].compareTo(fy12Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy12Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy12Start.getTime()))/((double)1000*60*60*24);
			try {
				FY12Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy12 if
		
		if ((mBdaysEntered[i].compareTo(fy13Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy13Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy13Start.getTime()))/((double)1000*60*60*24);
			try {
				FY13Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy13 if
		
		if ((mBdaysEntered[i].compareTo(fy14Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy14Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy14Start.getTime()))/((double)1000*60*60*24);
			try {
				FY14Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy14 if
		
		if ((mBdaysEntered[i].compareTo(fy15Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy15Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy15Start.getTime()))/((double)1000*60*60*24);
			try {
				FY15Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy15 if
		
		if ((mBdaysEntered[i].compareTo(fy16Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy16Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy16Start.getTime()))/((double)1000*60*60*24);
			try {
				FY16Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy16 if
		
		if ((mBdaysEntered[i].compareTo(fy17Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy17Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy17Start.getTime()))/((double)1000*60*60*24);
			try {
				FY17Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy17 if
		
		if ((mBdaysEntered[i].compareTo(fy18Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy18Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy18Start.getTime()))/((double)1000*60*60*24);
			try {
				FY18Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy18 if
		
		if ((mBdaysEntered[i].compareTo(fy19Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy19Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy19Start.getTime()))/((double)1000*60*60*24);
			try {
				FY19Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy19 if
		
		if ((mBdaysEntered[i].compareTo(fy20Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy20Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy20Start.getTime()))/((double)1000*60*60*24);
			try {
				FY20Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy20 if
		
		if ((mBdaysEntered[i].compareTo(fy21Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy21Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy21Start.getTime()))/((double)1000*60*60*24);
			try {
				FY21Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy21 if
		
		if ((mBdaysEntered[i].compareTo(fy22Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy22Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy22Start.getTime()))/((double)1000*60*60*24);
			try {
				FY22Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy22 if
		
		if ((mBdaysEntered[i].compareTo(fy23Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy23Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy23Start.getTime()))/((double)1000*60*60*24);
			try {
				FY23Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy23 if
		
		if ((mBdaysEntered[i].compareTo(fy24Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy24Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy24Start.getTime()))/((double)1000*60*60*24);
			try {
				FY24Series.add(days, ((double) mBprotons[i])/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy24 if
	}
        
        // All rows are allocated with 53 columns, so this is 53, one entry per week.
        int nWeeks = baseIntWeekProt[1].length;
	double x;
	
	for ( int i=0; i < nWeeks; i++){
		
		try{
			
			// first the design proton
			
			Date date = df2.parse(mBdesignDate[whichYear][i]);
			Date nextDate = new Date();
			Date endOfWeek = new Date(nextDate.getTime()+ (long)(7*24*60*60*1000));

			// Design and base points are always measured from fy24Start, whatever whichYear
			// selects. This keeps them on the same day axis as the FY24 series.
			x = (date.getTime()-fy24Start.getTime())/((double)24*60*60*1000);

			// Only the /1000 scaling is applied here. Unlike the daily series there is no /24,
			// because these arrays already hold per-hour values.
			FYDesign.add(x,mBdesProtPerHour[whichYear][i]/(double)1000);  // scale to the axis units
			FYBaseProt.add(x,mBbaseProtPerHour[whichYear][i]/(double)1000); 

		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	 // FY24 goes in first so it becomes series 0. Later years come first in the legend, and the
	 // paint indices below depend on this order.
	 final XYSeriesCollection dataset = new XYSeriesCollection(FY24Series);
	 final XYSeriesCollection dataset2 = new XYSeriesCollection(FYDesign);
	 dataset2.addSeries(FYBaseProt);
	 dataset.addSeries(FY23Series);
	 dataset.addSeries(FY22Series);
	 dataset.addSeries(FY21Series);
	 dataset.addSeries(FY20Series);
	 dataset.addSeries(FY19Series);
	 dataset.addSeries(FY18Series);
	 dataset.addSeries(FY17Series);
	 dataset.addSeries(FY16Series);
	 dataset.addSeries(FY15Series);
	 dataset.addSeries(FY14Series);
	 dataset.addSeries(FY13Series);
	 dataset.addSeries(FY12Series);
	 dataset.addSeries(FY11Series);
	 dataset.addSeries(FY10Series);
	 dataset.addSeries(FY09Series);
	 dataset.addSeries(FY08Series);
	 dataset.addSeries(FY07Series);
	 dataset.addSeries(FY06Series);
	 dataset.addSeries(FY05Series);
	 dataset.addSeries(FY04Series);
	 dataset.addSeries(FY03Series);

	 	  
	 final NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
	 final NumberAxis rangeAxis = new NumberAxis("Average Protons per Hour (1e15)");
	 
	 final XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, null);
	 plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
	  
	 // Paint indices follow the addSeries order above: index 0 is FY24 and index 21 is FY03.
	 // Reordering the addSeries calls recolours the years without any error.
	 plot.getRenderer().setSeriesPaint(21, Color.blue);
	 plot.getRenderer().setSeriesPaint(20, Color.red);
	 plot.getRenderer().setSeriesPaint(19, Color.darkGray);
	 plot.getRenderer().setSeriesPaint(18, Color.magenta);
	 plot.getRenderer().setSeriesPaint(17, fy07color);
	 plot.getRenderer().setSeriesPaint(16, fy08color);
	 plot.getRenderer().setSeriesPaint(15, fy09color);
	 plot.getRenderer().setSeriesPaint(14, fy10color);
	 plot.getRenderer().setSeriesPaint(13, fy11color);
	 plot.getRenderer().setSeriesPaint(12, fy12color);
	 plot.getRenderer().setSeriesPaint(11, fy13color);
	 plot.getRenderer().setSeriesPaint(10, fy14color);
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
	 	 
	 // The second dataset is drawn as lines over the yearly point series and shares the same
	 // domain and range axes.
	 final XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
	  
	 // Series 0 of dataset2 is Design, drawn red; series 1 is Base, drawn blue.
	 renderer2.setSeriesPaint(0, Color.red);
	 renderer2.setSeriesPaint(1, Color.blue);
	 	 
	 plot.setDataset(1, dataset2);
	 plot.setRenderer(1, renderer2);
 
	 final JFreeChart chart = new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
	    JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	
	 try{
		 // The same chart is written as a 600x400 PNG to every path. An empty array writes nothing
		 // and still returns 0.
		 for(int i=0; i < fileNames.length; i++) {
			 File publicFileFull = new File(fileNames[i]);
			 
			 try (FileOutputStream out = new FileOutputStream(publicFileFull)) {
			   ChartUtilities.writeChartAsPNG(out, chart,
						600, 400);
			 }
		 }
	  
	 }catch (Exception e){
		 e.printStackTrace();
		 return -1;
	 }
	 return 0;
  }
}
