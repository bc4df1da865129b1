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
 * Builds fiscal-year PNG charts from daily proton values (sprotons, dated by sdaysEntered) plotted
 * against weekly design and base targets.
 */
public class FixedTargetPlots { 

    /**
     * sDays is the number of filled entries in sprotons and sdaysEntered, which are read in
     * parallel by index.
     */
    private int sDays;
    private double[] sprotons;
    private Date[] sdaysEntered;

    /**
     * One row per year index y, one column per week, 53 columns.
     */
    private String[][] sdesignDate = new String[nYearsInArrays][53];
    private double[][] sdesProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseProtPerHour = new double[nYearsInArrays][53];
    private double[][] sdesIntWeekProt = new double[nYearsInArrays][53];
    private double[][] sbaseIntWeekProt = new double[nYearsInArrays][53];


    /**
     * Colours for the measured series, one per fiscal year, used for year indices 2–8.
     */
    private Color fy07color = new Color(150,75,75);
    private Color fy08color = new Color(230,150,15);
    private Color fy09color = new Color(126,0,252);
    private Color fy10color = new Color(128,0,0);
    private Color fy11color = new Color(102,102,102);
    private Color fy12color = new Color(14,254,20);
    private Color fy13color = new Color(241,41,20);

  //-----------------------------------------------------------------------------------
    /**
     * Writes the integrated beam to Pbar chart of one fiscal year as PNG files.
     * 
     * @param nms - output file names
     * @param y - fiscal year index (0 = FY05, 1 = FY06, ...)
     * @param allWeeks - 1 to plot all design weeks, otherwise only up to one week from now
     * @return 0 on success, -1 on error
     */

    // The fiscal year date ranges are hard-coded below
    public int createFY05IntegratedBeamToPbarChart (String[] nms, int y, int allWeeks){

        SimpleDateFormat sdfFull = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy");
        Date d_first;
        Date d_last;
        try{
            //Dates we want plotted
            d_first = sdfFull.parse("10/01/2004");
            d_last = sdfFull.parse("10/01/2005");

            //means we want FY06
            if (y == 1){
                d_first = sdfFull.parse("10/01/2005");
                d_last = sdfFull.parse("10/01/2006");
            }
            //means we want FY07
            if (y == 2){
                d_first = sdfFull.parse("10/01/2006");
                d_last = sdfFull.parse("10/01/2007");
            }
            //means we want FY08
            if (y == 3){
                d_first = sdfFull.parse("10/01/2007");
                d_last = sdfFull.parse("10/01/2008");
            }
            //means we want FY09
            if (y == 4){
                d_first = sdfFull.parse("10/01/2008");
                d_last = sdfFull.parse("10/01/2009");
            }
            //means we want FY10
            if (y == 5){
                d_first = sdfFull.parse("10/01/2009");
                d_last = sdfFull.parse("10/01/2010");
            }
             //means we want FY11
            if (y == 6){
                d_first = sdfFull.parse("10/01/2010");
                d_last = sdfFull.parse("10/01/2011");
            }
            //means we want FY12
            if (y == 7){
                d_first = sdfFull.parse("10/01/2011");               
                d_last = sdfFull.parse("10/01/2012");
            }
            //means we want FY13
            if (y == 8){
                d_first = sdfFull.parse("10/01/2012");
                d_last = sdfFull.parse("10/01/2013");
            }

        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

        //------------------------------------------------------------
        //Make TimeSeries to display the Integrated Beam to Pbar
        TimeSeries pbar_int = new TimeSeries("Fiscal Year 05 Integrated Beam to Pbar", Second.class);

        if (y == 1)
            pbar_int = new TimeSeries("Fiscal Year 06 Integrated Beam to Pbar", Second.class);
        if (y == 2)
            pbar_int = new TimeSeries("Fiscal Year 07 Integrated Beam to Pbar", Second.class);
        if (y == 3)
            pbar_int = new TimeSeries("Fiscal Year 08 Integrated Beam to Pbar", Second.class);
        if (y == 4)
            pbar_int = new TimeSeries("Fiscal Year 09 Integrated Beam to Pbar", Second.class);
        if (y == 5)
            pbar_int = new TimeSeries("Fiscal Year 10 Integrated Beam to Pbar", Second.class);
        if (y == 6)
            pbar_int = new TimeSeries("Fiscal Year 11 Integrated Beam to Pbar", Second.class);
        if (y == 7)
            pbar_int = new TimeSeries("Fiscal Year 12 Integrated Beam to Pbar", Second.class);
        if (y == 8)
            pbar_int = new TimeSeries("Fiscal Year 13 Integrated Beam to Pbar", Second.class);

        double int_int = 0;
        // Index 0 is never summed or plotted. Only indices 1 to sDays-1 count, so sDays must not
        // exceed the length of sprotons or sdaysEntered.
        for (int i=1 ; i<sDays ; i++){
            // The window is half-open, so a day stamped exactly 10/01 of the closing year belongs
            // to the next fiscal year.
            if ((sdaysEntered[i].compareTo(d_first) >= 0) && (sdaysEntered[i].compareTo(d_last) < 0)){
                // This is a running total in entry order, so the curve only rises if sdaysEntered
                // is in date order. Given the 1e18 axis label, sprotons is in units of 1e12: daily
                // values of 2e6 and 3e6 plot as 2.0, then 5.0.
                int_int = int_int + sprotons[i];
                try{
                    // TimeSeries.add throws if this second is already in the series, so the point
                    // is dropped. int_int has already taken its protons, so later points still
                    // include them.
                    pbar_int.add(new Second(sdaysEntered[i]), int_int/1e6);
                }catch (Exception eeee) {
                    eeee.printStackTrace();
                }
            }
        }

        //------------------------------------------------------------
        //Make TimeSeries to display the Design Integrated Beam to Pbar
        int num_of_weeks = sbaseIntWeekProt[y].length;
        TimeSeries design_pbar_int = new TimeSeries("Design", Second.class);
        TimeSeries base_pbar_int = new TimeSeries("Base", Second.class);

        for (int i=0 ; i<num_of_weeks ; i++){
            try{
                // SimpleDateFormat resolves the two-digit year relative to when the formatter was
                // created, within 80 years back and 20 ahead. A null or unparsable entry throws,
                // and only that week is skipped.
                Date tmp_date = sdfDate.parse(sdesignDate[y][i]);
                Date now = new Date();
                // 604800000 ms = one week
                Date one_week_from_now = new Date(now.getTime() + 604800000L);
                // Weeks dated before now plus seven days are drawn. allWeeks == 1 draws every
                // week, including those still ahead.
                if (tmp_date.compareTo(one_week_from_now) < 0 || allWeeks == 1){
                    design_pbar_int.add(new Second(tmp_date), sdesIntWeekProt[y][i]/1e6);
                    base_pbar_int.add(new Second(tmp_date), sbaseIntWeekProt[y][i]/1e6);
                }
            }catch (Exception eee) {
                eee.printStackTrace();
            }
        }

        TimeSeriesCollection pbar_intdataset = new TimeSeriesCollection(pbar_int);
        TimeSeriesCollection pbar_int_design_data = new TimeSeriesCollection(design_pbar_int);
        pbar_int_design_data.addSeries(base_pbar_int);  


        DateAxis pbar_intdomainAxis = new DateAxis(" ");
        NumberAxis pbar_intrangeAxis = new NumberAxis("Integrated Protons (1e18)");

        XYPlot pbar_intplot = new XYPlot(pbar_intdataset, pbar_intdomainAxis, pbar_intrangeAxis, null);
        // Dataset 0 (measured values) is drawn as shapes only. Dataset 1 gets the line renderer
        // below.
        pbar_intplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,  new StandardXYToolTipGenerator()));

        XYItemRenderer pbar_intpointrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,  new StandardXYToolTipGenerator());             

        //set the color of line
        pbar_intplot.getRenderer().setSeriesPaint(0, Color.darkGray);   
        if (y == 1)//FY06
            pbar_intplot.getRenderer().setSeriesPaint(0, Color.magenta);
        if (y == 2)//FY07
            pbar_intplot.getRenderer().setSeriesPaint(0, fy07color);
        if (y == 3)//FY08
            pbar_intplot.getRenderer().setSeriesPaint(0, fy08color);
        if (y == 4)//FY09
            pbar_intplot.getRenderer().setSeriesPaint(0, fy09color);
        if (y == 5)//FY10
            pbar_intplot.getRenderer().setSeriesPaint(0, fy10color);
        if (y == 6)//FY11
            pbar_intplot.getRenderer().setSeriesPaint(0, fy11color);
        if (y == 7)//FY12
            pbar_intplot.getRenderer().setSeriesPaint(0, fy12color);
        if (y == 8)//FY13
            pbar_intplot.getRenderer().setSeriesPaint(0, fy13color);


        // Series order follows addSeries: 0 is Design (red), 1 is Base (blue).
        pbar_intpointrenderer.setSeriesPaint(0, Color.red); 
        pbar_intpointrenderer.setSeriesPaint(1, Color.blue);

        // Dataset 1 is drawn against the same date and number axes as dataset 0, so design and
        // measured values must be in the same units.
        pbar_intplot.setDataset(1, pbar_int_design_data);
        pbar_intplot.setRenderer(1, pbar_intpointrenderer);

        JFreeChart pbar_intChart = new JFreeChart("FY05 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 1)//FY06
            pbar_intChart = new JFreeChart("FY06 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 2)//FY07
            pbar_intChart = new JFreeChart("FY07 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 3)//FY08
            pbar_intChart = new JFreeChart("FY08 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 4)//FY09
            pbar_intChart = new JFreeChart("FY09 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 5)//FY10
            pbar_intChart = new JFreeChart("FY10 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 6)//FY11
            pbar_intChart = new JFreeChart("FY11 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);

        try{
            // The same chart goes to every name in nms. An empty array writes nothing and still
            // returns 0. The first failure returns -1 and skips the remaining names, while files
            // already written stay.
            for (int i=0 ; i<nms.length ; i++){
                File plot = new File(nms[i]);

                ChartUtilities.writeChartAsPNG(new FileOutputStream(plot),pbar_intChart,600,400);
            }
            return 0;
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

    }

    
    /**
     * Colours for the measured series of year indices 13–19.
     */
    private Color fy18color = new Color(150,81,23);

    private Color fy19color = new Color(174,174,174);
    private Color fy20color = new Color(142,250,0);
    private Color fy21color = new Color(255,0,27);
    private Color fy22color = new Color(4,4,243);
    private Color fy23color = new Color(41,123,27);
    private Color fy24color = new Color(87,87,87);


  //-----------------------------------------------------------------------------------    
    public int createFY05DailyBeamToMuonChart (String[] nms, int y){

        // Plots daily average protons per hour to Muon for year index y (13 = FY18 … 19 = FY24)
        // against design and base weekly rates, and writes it to every name in nms. Returns 0 on
        // success and -1 on error.
        SimpleDateFormat sdfFull = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy");
        Date d_first;
        Date d_last;
        try{
            //Dates we want plotted
            d_first = sdfFull.parse ("10/01/2017");
            d_last = sdfFull.parse("10/01/2018");
            //means we want FY18
            if (y == 13) {
                d_first = sdfFull.parse ("10/01/2017");
                d_last = sdfFull.parse("10/01/2018");
            }
            //means we want FY19
            if (y == 14){
                d_first = sdfFull.parse("10/01/2018");
                d_last = sdfFull.parse("10/01/2019");
            }
            //means we want FY20
            if (y == 15){
                d_first = sdfFull.parse("10/01/2019");
                d_last = sdfFull.parse("10/01/2020");
            }
            //means we want FY21
            if (y == 16){
                d_first = sdfFull.parse("10/01/2020");
                d_last = sdfFull.parse("10/01/2021");
            }
            //means we want FY22
            if (y == 17){
                d_first = sdfFull.parse("10/01/2021");
                d_last = sdfFull.parse("10/01/2022");
            }
            //means we want FY23
            if (y == 18){
                d_first = sdfFull.parse("10/01/2022");
                d_last = sdfFull.parse("10/01/2023");
            }
            //means we want FY24
            if (y == 19){
                d_first = sdfFull.parse("10/01/2023");
                d_last = sdfFull.parse("10/01/2024");
            }
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

      //------------------------------------------------------------
      //Make TimeSeries to display the Average Protons Per hour to muon
      TimeSeries pbar_int = new TimeSeries("Protons/hour to Muon", Second.class);

      double int_int = 0;
      // Index 0 is skipped here as well. Only indices 1 to sDays-1 within the half-open
      // fiscal-year window are plotted.
      for (int i=1 ; i<sDays ; i++){
          if ((sdaysEntered[i].compareTo(d_first) >= 0) && (sdaysEntered[i].compareTo(d_last) < 0)){
              try{
                  // The daily value is spread over 24 hours and scaled from 1e12 to the 1e15 axis
                  // unit: 48000 gives 48000/1000/24 = 2.0.
                  pbar_int.add(new Second(sdaysEntered[i]), sprotons[i]/1000./24.);
              }catch (Exception eeee) {
                  eeee.printStackTrace();
              }
          }
      }

      //------------------------------------------------------------
      //Make TimeSeries to display the Design Average Protons/hour to muon
      int num_of_weeks = sbaseIntWeekProt[y].length;
      TimeSeries design_pbar_int = new TimeSeries("Design", Second.class);
      TimeSeries base_pbar_int = new TimeSeries("Base", Second.class);

      for (int i=0 ; i<num_of_weeks ; i++){
          try{
              Date tmp_date = sdfDate.parse(sdesignDate[y][i]);
              Date now = new Date();
              // 604800000 ms = one week
              Date one_week_from_now = new Date(now.getTime() + 604800000L);
              // There is no allWeeks switch here, so design weeks more than one week from now are
              // never drawn.
              if (tmp_date.compareTo(one_week_from_now) < 0 ){
                  // Unlike the daily values, these are not divided by 24, only scaled from 1e12 to
                  // 1e15: 2500 plots as 2.5.
                  design_pbar_int.add(new Second(tmp_date), sdesProtPerHour[y][i]/1000.);
                  base_pbar_int.add(new Second(tmp_date), sbaseProtPerHour[y][i]/1000.);
              }
          }catch (Exception eee) {
              eee.printStackTrace();
          }
      }

      TimeSeriesCollection pbar_intdataset = new TimeSeriesCollection(pbar_int);
      TimeSeriesCollection pbar_int_design_data = new TimeSeriesCollection(design_pbar_int);
      pbar_int_design_data.addSeries(base_pbar_int);

      DateAxis pbar_intdomainAxis = new DateAxis(" ");
      NumberAxis pbar_intrangeAxis = new NumberAxis("Protons Per Hour (1e15)");

      XYPlot pbar_intplot = new XYPlot(pbar_intdataset, pbar_intdomainAxis, pbar_intrangeAxis, null);
      pbar_intplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,  new StandardXYToolTipGenerator()));

      XYItemRenderer pbar_intpointrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,  new StandardXYToolTipGenerator());             

      //set the color of line
      pbar_intplot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (y == 13)//FY18
            pbar_intplot.getRenderer().setSeriesPaint(0, fy18color);
        if (y == 14)//FY19
            pbar_intplot.getRenderer().setSeriesPaint(0, fy19color);
        if (y == 15)//FY20
            pbar_intplot.getRenderer().setSeriesPaint(0, fy20color);
        if (y == 16)//FY21
            pbar_intplot.getRenderer().setSeriesPaint(0, fy21color);
        if (y == 17)//FY22
            pbar_intplot.getRenderer().setSeriesPaint(0, fy22color);
        if (y == 18)//FY23
            pbar_intplot.getRenderer().setSeriesPaint(0, fy23color);
        if (y == 19)//FY24
            pbar_intplot.getRenderer().setSeriesPaint(0, fy24color);

      pbar_intpointrenderer.setSeriesPaint(0, Color.red); 
      pbar_intpointrenderer.setSeriesPaint(1, Color.blue);


      pbar_intplot.setDataset(1, pbar_int_design_data);
      pbar_intplot.setRenderer(1, pbar_intpointrenderer);

      JFreeChart pbar_intChart = new JFreeChart("Average Protons/Hour to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        

      try{
          for (int i=0 ; i<nms.length ; i++){
              File plot = new File(nms[i]);

              ChartUtilities.writeChartAsPNG(new FileOutputStream(plot),pbar_intChart,600,400);
          }
          return 0;
      }catch(Exception e){
          e.printStackTrace();
          return -1;
      }

  }
  
  //------------------------------------------------------------------------
  public int createFY05IntegratedBeamToMuonChart (String[] nms, int y, int allWeeks){

      // Works like createFY05IntegratedBeamToPbarChart, but for year indices 13–19 (13 = FY18 … 19
      // = FY24). Returns 0 on success and -1 on error.
      SimpleDateFormat sdfFull = new SimpleDateFormat("MM/dd/yyyy");
      SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy");
      Date d_first;
      Date d_last;
      try{
          //Dates we want plotted
          d_first = sdfFull.parse("10/01/2017");
          d_last = sdfFull.parse("10/01/2018");

          //means we want FY18
          if (y == 13) {
              d_first = sdfFull.parse("10/01/2017");
              d_last = sdfFull.parse("10/01/2018");
          }
          //means we want FY19
          if (y == 14){
              d_first = sdfFull.parse("10/01/2018");
              d_last = sdfFull.parse("10/01/2019");
          }
          //means we want FY20
          if (y == 15){
              d_first = sdfFull.parse("10/01/2019");
              d_last = sdfFull.parse("10/01/2020");
          }
          //means we want FY21
          if (y == 16){
              d_first = sdfFull.parse("10/01/2020");
              d_last = sdfFull.parse("10/01/2021");
          }
          //means we want FY22
          if (y == 17){
              d_first = sdfFull.parse("10/01/2021");
              d_last = sdfFull.parse("10/01/2022");
          }
          //means we want FY23
          if (y == 18){
              d_first = sdfFull.parse("10/01/2022");
              d_last = sdfFull.parse("10/01/2023");
          }
          //means we want FY24
          if (y == 19){
              d_first = sdfFull.parse("10/01/2023");
              d_last = sdfFull.parse("10/01/2024");
          }

      }catch(Exception e){
          e.printStackTrace();
          return -1;
      }

      //------------------------------------------------------------
      //Make TimeSeries to display the Integrated Beam to Muon
      TimeSeries pbar_int = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);

      if (y == 13)
          pbar_int = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);
      if (y == 14)
          pbar_int = new TimeSeries("Fiscal Year 19 Integrated Beam to Muon", Second.class);
      if (y == 15)
          pbar_int = new TimeSeries("Fiscal Year 20 Integrated Beam to Muon", Second.class);
      if (y == 16)
          pbar_int = new TimeSeries("Fiscal Year 21 Integrated Beam to Muon", Second.class);
      if (y == 17)
          pbar_int = new TimeSeries("Fiscal Year 22 Integrated Beam to Muon", Second.class);
      if (y == 18)
          pbar_int = new TimeSeries("Fiscal Year 23 Integrated Beam to Muon", Second.class);
      if (y == 19)
          pbar_int = new TimeSeries("Fiscal Year 24 Integrated Beam to Muon", Second.class);

      double int_int = 0;
      // This is a running total in entry order over the half-open window, skipping index 0. A
      // point dropped for a duplicate second still adds its protons to later points.
      for (int i=1 ; i<sDays ; i++){
          if ((sdaysEntered[i].compareTo(d_first) >= 0) && (sdaysEntered[i].compareTo(d_last) < 0)){
              int_int = int_int + sprotons[i];
              try{
                  pbar_int.add(new Second(sdaysEntered[i]), int_int/1e6);
              }catch (Exception eeee) {
                  eeee.printStackTrace();
              }
          }
      }

      //------------------------------------------------------------
      //Make TimeSeries to display the Design Integrated Beam to Muon.
      int num_of_weeks = sbaseIntWeekProt[y].length;
      TimeSeries design_pbar_int = new TimeSeries("Design", Second.class);
      TimeSeries base_pbar_int = new TimeSeries("Base", Second.class);

      for (int i=0 ; i<num_of_weeks ; i++){
          try{
              Date tmp_date = sdfDate.parse(sdesignDate[y][i]);
              Date now = new Date();
              // 604800000 ms = one week
              Date one_week_from_now = new Date(now.getTime() + 604800000L);
              // Weeks dated before now plus seven days are drawn. allWeeks == 1 draws every week,
              // including those still ahead.
              if (tmp_date.compareTo(one_week_from_now) < 0 || allWeeks == 1){
                  design_pbar_int.add(new Second(tmp_date), sdesIntWeekProt[y][i]/1e6);
                  base_pbar_int.add(new Second(tmp_date), sbaseIntWeekProt[y][i]/1e6);
              }
          }catch (Exception eee) {
              eee.printStackTrace();
          }
      }

      TimeSeriesCollection pbar_intdataset = new TimeSeriesCollection(pbar_int);
      TimeSeriesCollection pbar_int_design_data = new TimeSeriesCollection(design_pbar_int);
      pbar_int_design_data.addSeries(base_pbar_int);  


      DateAxis pbar_intdomainAxis = new DateAxis(" ");
      NumberAxis pbar_intrangeAxis = new NumberAxis("Integrated Protons (1e18)");

      XYPlot pbar_intplot = new XYPlot(pbar_intdataset, pbar_intdomainAxis, pbar_intrangeAxis, null);
      pbar_intplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,  new StandardXYToolTipGenerator()));

      XYItemRenderer pbar_intpointrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,  new StandardXYToolTipGenerator());             

      //set the color of line
      pbar_intplot.getRenderer().setSeriesPaint(0, Color.darkGray);   
      if (y == 13)//FY18
          pbar_intplot.getRenderer().setSeriesPaint(0, fy18color);
      if (y == 14)//FY19
          pbar_intplot.getRenderer().setSeriesPaint(0, fy19color);
      if (y == 15)//FY20
          pbar_intplot.getRenderer().setSeriesPaint(0, fy20color);
      if (y == 16)//FY21
          pbar_intplot.getRenderer().setSeriesPaint(0, fy21color);
      if (y == 17)//FY22
          pbar_intplot.getRenderer().setSeriesPaint(0, fy22color);
      if (y == 18)//FY23
          pbar_intplot.getRenderer().setSeriesPaint(0, fy23color);
      if (y == 19)//FY24
          pbar_intplot.getRenderer().setSeriesPaint(0, fy24color);


      pbar_intpointrenderer.setSeriesPaint(0, Color.red); 
      pbar_intpointrenderer.setSeriesPaint(1, Color.blue);

      pbar_intplot.setDataset(1, pbar_int_design_data);
      pbar_intplot.setRenderer(1, pbar_intpointrenderer);

      JFreeChart pbar_intChart = new JFreeChart("FY18 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 13)//FY18
          pbar_intChart = new JFreeChart("FY18 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 14)//FY19
          pbar_intChart = new JFreeChart("FY19 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 15)//FY20
          pbar_intChart = new JFreeChart("FY20 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 16)//FY21
          pbar_intChart = new JFreeChart("FY21 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 17)//FY22
          pbar_intChart = new JFreeChart("FY22 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 18)//FY23
          pbar_intChart = new JFreeChart("FY23 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 19)//FY24
          pbar_intChart = new JFreeChart("FY24 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);




      try{
          for (int i=0 ; i<nms.length ; i++){
              File plot = new File(nms[i]);

              ChartUtilities.writeChartAsPNG(new FileOutputStream(plot),pbar_intChart,600,400);
          }
          return 0;
      }catch(Exception e){
          e.printStackTrace();
          return -1;
      }

  }
  
}
