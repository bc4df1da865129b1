/*
 * Builds two PNG charts from logged beam data over a date range: a time plot of the running proton
 * total and the cumulative percent uptime, and a histogram of per-event increments. main parses or
 * defaults the range, then walks it in chunks of at most six hours and fetches two named series
 * for each chunk. For each event in the first series it finds nearby samples in the second and
 * takes the difference of a running sum between them, counting the event as up when that
 * difference exceeds a threshold. The running sum and the up and point counts carry across chunks,
 * so the final percentage covers the whole range.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.kerberos.protocol.Init;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class BNBUptime {
  private static Color      fy20color       = new Color(0x8e, 0xfa, 0x00);
  /**
   * Only fy21color is applied below, to the uptime line and the POT markers.
   */
  private static Color      fy21color       = new Color(0xff, 0x00, 0x1b);

  /**
   * start and stop hold the load-time clock until main replaces them; if parsing an argument
   * fails, the field keeps that value.
   */
  private static Date       start           = new Date();

  private static Date       stop            = new Date();

  private static String BNBPOT = "E:TOR875";

  static public void main(String[] args) {

    Init.enableKerberosAuthentication();

    if (args.length == 2) {
      try {
        // Each argument is twelve digits: day, month, two-digit year, hours, minutes, seconds.
        SimpleDateFormat sdfString = new SimpleDateFormat("ddMMyyHHmmss");
        start = sdfString.parse(args[0]);
        stop = sdfString.parse(args[1]);
        System.out.println("defined dates " + start + " to " + stop);
      } catch (Exception ex) {
        System.out.println("In exception catch for setting user defined date ");
        ex.printStackTrace();
      }
    } else {
      try {
        Calendar stopCalendar = Calendar.getInstance();
        // The default range is local midnight today back to midnight seven days earlier; the
        // deprecated Date constructor takes year minus 1900 and rolls a day below 1 into the
        // previous month.
        stop = new Date(stopCalendar.get(Calendar.YEAR) - 1900, stopCalendar.get(Calendar.MONTH),
                        stopCalendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        start = new Date(stopCalendar.get(Calendar.YEAR) - 1900, stopCalendar.get(Calendar.MONTH),
                         stopCalendar.get(Calendar.DAY_OF_MONTH) - 7, 0, 0);
        System.out.println("default dates " + start + " to " + stop);
      } catch (Exception ex) {
        System.out.println("In exception catch for setting week date ");
        ex.printStackTrace();
      }
    }
    // totUP counts up events across every chunk, so it lives outside the loop.
    int totUP = 0;

    try {
      TimeSeries poutSeries = new TimeSeries("BNB POT", Second.class);
      TimeSeries uptimeTS = new TimeSeries("BNB Uptime", Second.class);
      TimeSeries modelTS = new TimeSeries("Model Uptime", Second.class);

      SimpleHistogramDataset hist = new SimpleHistogramDataset("e12 per supercycle"); 

      double minx = 0.0;
      double maxx = 3000.0;

      double nbins = 100.0;
      // With 0 to 3000 and 100 bins, each bin is 30 wide.
      double binwidth =(maxx - minx)/nbins;

      // Two outer bins take negative values and values above 3000, so those observations still
      // land in a bin.
      hist.addBin(new SimpleHistogramBin(-10000.0,-1.0e-14  ));
      hist.addBin(new SimpleHistogramBin(3000.000000001,1.0e12  ));

      for (int ibin=0; ibin<nbins; ibin++) {
	double first = minx + ibin*binwidth;
	// Bins include both bounds, and SimpleHistogramDataset rejects overlapping bins, so each upper
	// edge is pulled in by a millionth of the width (0.00003).
	double second = first + binwidth - binwidth/1000000.0;

	hist.addBin(new SimpleHistogramBin(first,second          ));
      }

      // Bin heights stay raw counts instead of being divided by bin width.
      hist.setAdjustForBinSize(false);


      Date next = start;
      Date last = start;
      int totPts = 0;

      // An event whose running-sum difference exceeds 20 counts as up.
      double spill_high = 20.0;

      double tot_count_last = 0;
      // walk the requested range in 6 hour chunks
      while (last.compareTo(stop) < 0) {
	Calendar tmpCalendar = Calendar.getInstance();
	tmpCalendar.setTime(last);
	// next is last's hour plus six with minutes and seconds zeroed; Date normalises the overflow,
	// so hour 21 plus 6 becomes 03:00 the next day.
	next = new Date(tmpCalendar.get(Calendar.YEAR) - 1900, tmpCalendar.get(Calendar.MONTH),
			tmpCalendar.get(Calendar.DAY_OF_MONTH), tmpCalendar.get(Calendar.HOUR_OF_DAY) + 6, 0);
	System.out.println("start last " + last + " next " + next);
	if (next.compareTo(stop) > 0) {
	  next = stop;
	}

	MyD44Variable tot00 = new MyD44Variable();
	MyD44Variable tpot = new MyD44Variable();

	System.out.println("fetching data  in range " + last + " to " + next);

	String pot00 = "G:E00TOT";
	System.out.println("getting datae00 " + pot00 + " from EventC");
	try {
           // A failed fetch is only printed; the loop goes on with whatever tot00 holds.
           tot00.fetchOnLineData(last, next, pot00, "EventC");
	}
        catch (Exception e) {
           e.printStackTrace();
        }

	if (tot00.isEmpty())
	  System.out.println("Found no data for " + tot00.getName() + " between " + start + " - " + stop);

	System.out.println("have " + tot00.getAllValues(0).length + " $00 events");

	System.out.println("getting data " + BNBPOT + " from MBoon");
	// myflag stays true only if the second fetch succeeded and returned data; otherwise this chunk
	// adds no plot points.
	boolean myflag = true;
	try {
          tpot.fetchOnLineData(last, next, BNBPOT, "MBoon");
	}
        catch (Exception e) {
           e.printStackTrace();
	  myflag = false;
        }

	System.out.println("have " + tpot.getAllValues(0).length + " BNBPOT entries");
	if (tpot.isEmpty()) {
	  System.out.println("Found no data for " + tpot.getName() + " between " + start + " - " + stop);
	  myflag = false;
	}

	if (myflag) {

        double[] global_pot = new double[tpot.getAllValues(0).length];
        double[] global_pot_xind = new double[tpot.getAllValues(0).length];
        long[] global_timestamp = new long[tpot.getAllValues(0).length];
	

        // running total of POT, continued from the previous chunk
        double[] tmppot = tpot.getAllValues(0);
	// global_pot is a running sum continued from the previous chunk: with a carried total of 100
	// and values 5, 3, 0 it holds 105, 108, 108.
	global_pot[0] = tpot.getOneValue(0)+tot_count_last;

        long[] tmpTime = tpot.getAllTimes(0);


	System.out.println("data from arrays ");
        for (int i = 1; i < tpot.getAllValues(0).length ;i++) {
         global_pot[i] = global_pot[i-1] + tmppot[i];
            if (i%10000 == 0){

                // Sample times are in seconds, so they are scaled by 1000 for Date.
                Date tmpDate = new Date(tmpTime[i]*1000);
                Date tmpDateNow = new Date();
                System.out.println("i " + i + " "  + global_pot[i] + " " + tmpDate + " " + tmpDateNow);
            }
	}

	// last_cmp is passed back into getIndexNearTime as the third argument for the next event.
	int last_cmp = 1;
        tot_count_last = global_pot[tpot.getAllValues(0).length-1];

	if (tot00.getAllValues(0).length > 0) {
	  // Two points at 85 at the chunk's first and last event draw a flat reference line on the
	  // uptime axis.
	  modelTS.addOrUpdate(new Second(new Date(tot00.getTime(0)*1000L)), 85);
	  modelTS.addOrUpdate(new Second(new Date(tot00.getTime(tot00.getAllValues(0).length-1)*1000L)), 85);
	}

	for (int i = 1; i< tot00.getAllValues(0).length;i++) {
	  // ipot is the sample near the previous event and last_cmp the one near this event; the
	  // running-sum difference between them is the POT delivered in between.
	  int ipot = tpot.getIndexNearTime(0,  tot00.getTime(i-1)*1000L, last_cmp);
	  last_cmp = tpot.getIndexNearTime(0,  tot00.getTime(i)*1000L, ipot);

	  if (i%600 == 0) {
	    System.out.println("i " + i + " " + ipot + " " + last_cmp);
	    Date tmpDate = new Date(tmpTime[last_cmp]*1000);
	    Date eeDate = new Date(tot00.getTime(i)*1000L);
	    System.out.println("totUP " + totUP + " " + eeDate + " " + tmpDate);
	  }

	  Date xDate;
	  double deltaPOTx = global_pot[last_cmp]-global_pot[ipot];

	  // For example, running sums of 108 and 140 give 32, which is above 20, so totUP grows.
	  if (deltaPOTx > spill_high)
	    totUP++;
	  try {
	    // The running sum is divided by 1000 for the axis labelled in e15.
	    double pout = global_pot[last_cmp]/1000.0; 
	    double prate = deltaPOTx;
	    // The uptime is cumulative over all chunks: with 1000 earlier events, i of 100 and totUP
	    // of 990, it is 90 percent.
	    double uptime = 100.0*totUP/(totPts+i);
            xDate = new Date(tot00.getTime(i)*1000L);
	    poutSeries.addOrUpdate(new Second(xDate), pout);
	    uptimeTS.addOrUpdate(new Second(xDate), uptime);
             hist.addObservation(prate);

	  } catch (Exception e) {
	    System.out.println("Exception adding data");
	    e.printStackTrace();
	  }
	}
	}
	// totPts grows by the whole event count of the chunk, even when myflag was false.
	totPts = totPts + tot00.getAllValues(0).length;
	last = next;
	System.out.println("end last " + last + " next " + next);
      }

	// If no events were found, totPts is zero, and the double division gives NaN rather than
	// throwing.
	System.out.println("total up %" + 100.0*totUP/totPts);
      TimeSeriesCollection POTDataset = new TimeSeriesCollection(poutSeries);
      TimeSeriesCollection RFDataset = new TimeSeriesCollection(uptimeTS);
      RFDataset.addSeries(modelTS);


      DateAxis timeAxis = new DateAxis("Date");
      NumberAxis POTrangeAxis = new NumberAxis("Num Protons (e15)");
      NumberAxis UPTIMErangeAxis = new NumberAxis("Integrated % Uptime");

      // Dataset 0 (uptime and the model line) uses the left axis with lines; dataset 1 (POT) is
      // mapped to range axis 1 and drawn as shapes.
      XYPlot plot = new XYPlot(RFDataset, timeAxis, UPTIMErangeAxis, null);
      plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
      XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());

      plot.setDataset(1, POTDataset);
      plot.setRangeAxis(1, POTrangeAxis);
      plot.setRenderer(1, renderer2);
      plot.mapDatasetToRangeAxis(1, 1);

      plot.getRenderer().setSeriesPaint(0, fy21color);
      renderer2.setSeriesPaint(0, fy21color);

      // Series 1 of dataset 0 is the model line at 85.
      plot.getRenderer().setSeriesPaint(1, Color.red);
      UPTIMErangeAxis.setUpperBound(100);
      UPTIMErangeAxis.setLowerBound(0);

      // The format shows one decimal place, such as 87.3.
      DecimalFormat myDecForm = new DecimalFormat("####.0;-####.0");
      String titleStr = "BNB Uptime " + myDecForm.format(100.0*totUP/totPts) +"% ";
      JFreeChart chart = new JFreeChart(titleStr + start, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
      // Both images are 600 by 400 pixels and are written under fixed names in the working
      // directory.
      File fyPlot = new File("BNBUpdata.png");
      ChartUtilities.writeChartAsPNG(new FileOutputStream(fyPlot), chart, 600, 400);

      NumberAxis POTrangeHistAxis = new NumberAxis("POT (e12) per supercycle");
      // The axis is fixed to 0 to 3000, so the two outer bins fall outside the visible range.
      POTrangeHistAxis.setLowerBound(minx);
      POTrangeHistAxis.setUpperBound(maxx);
      NumberAxis HistCountAxis = new NumberAxis("Counts/1e13");
      XYPlot plot2 = new XYPlot(hist, POTrangeHistAxis, HistCountAxis, null);
      plot2.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
      JFreeChart chart2 = new JFreeChart("POT/supercycle " + start, JFreeChart.DEFAULT_TITLE_FONT, plot2, true);
      File fyPlotHist = new File("BNBhist.png");
      ChartUtilities.writeChartAsPNG(new FileOutputStream(fyPlotHist), chart2, 600, 400);



    } catch (Exception ex) {
      System.out.println("In exception catch for BNB data ");
      ex.printStackTrace();
      System.out.println("In exception catch for BNB data ");
    }

    System.out.println("Bye Bye");
    // The process exits with status 0 even after a caught exception.
    System.exit(0);
  }

}
