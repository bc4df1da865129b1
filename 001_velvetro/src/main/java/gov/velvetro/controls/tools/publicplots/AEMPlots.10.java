package gov.velvetro.controls.tools.publicplots;

import hep.aida.ITuple;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds PNG luminosity charts from the tuple. superTuple, nRows, whichTable and the fiscal-year
 * dates are static, so every instance shares them, and they must be set before any chart method
 * runs.
 */
public class AEMPlots  {

  private static ITuple superTuple;
  private static int nRows;
  private double[] storeAveLum;
  private static int whichTable;

  //fiscal year color scheme
  private Color fy07color = new Color(150,75,75);
  private static Date fy07Start = null;
  private static Date fy07Stop = null;

  private Color fy08color = new Color(230,150,15);
  private static Date fy08Start = null;
  private static Date fy08Stop = null;

  private Color fy09color = new Color(126,0,252);
  private static Date fy09Start = null;
  private static Date fy09Stop = null;

  private Color fy10color = new Color(128,0,0);
  private static Date fy10Start = null;
  private static Date fy10Stop = null;

  private Color fy11color = new Color(102,102,102);
  private static Date fy11Start = null;
  private static Date fy11Stop = null;

  private String[] designDate;
  private double[] desPeakLum09;
  private String[] designDate11;
  private double[] desIntWeekLum11;
  private double[] baseIntWeekLum11;     //base projection luminosity

  // This method produces a single chart of FY04 peak luminosity store-by-store,
  // together with the design and base projection curves.
  public int createFY04PeakLuminosityChart(String[] fileName) {
    int colDateStart = 1;
    int colAveInitLum;
    // column of data depends on whichTable
    if (whichTable == 0)  {
      colAveInitLum = superTuple.findColumn("average_initial_luminosity");
    }else{
      // Fixed column index for the other table layouts, so those tuples must keep this column
      // order.
      colAveInitLum = 12;
    }
    SimpleDateFormat dFormat = new SimpleDateFormat ("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat ("MM/dd/yy");

    Date fy04Start,fy04Stop;
    try{
      fy04Start = dFormat.parse("10/01/2003");
      fy04Stop = dFormat.parse("10/01/2004");
    }catch(Exception e){
      // Returns -1 on any failure and 0 once every file is written.
      e.printStackTrace();
      return -1;
    }

      TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 04 Peak Luminosity", Second.class);
      superTuple.start();
      double cdfIntLum = 0.0;

      //load the arrays for later use
      Date[] storeDate = new Date[nRows];
      // This local array shadows the field of the same name, so the field is left unchanged by
      // this method, while createFYIntegratedLuminosityChart reads the field.
      double[] storeAveLum = new double[nRows];
      int iRow=0;
      while(superTuple.next())  {
        // A row whose date fails to parse keeps the current time. That falls after fy04Stop, so
        // the row is filtered out.
        storeDate[iRow] = new Date();
        try {
          storeDate[iRow] = dFormat.parse(superTuple.getString(colDateStart));
        }catch (Exception e) {
          e.printStackTrace();
        }
        storeAveLum[iRow] = superTuple.getDouble(colAveInitLum);
        iRow++;
      }

      // Rows are walked from last to first. Duplicate stores in the same second make
      // TimeSeries.add throw, which is caught, so only the first one added is kept.
      for(int j=nRows-1; j>-1; j--)  {
        if(storeDate[j].compareTo(fy04Start) >= 0 &&
            storeDate[j].compareTo(fy04Stop) < 0 &&
            !Double.isNaN(storeAveLum[j]) )  {
          try {
            seriesFYLum.add(new Second(storeDate[j]),storeAveLum[j]);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // Leading tabs are skipped by the date parser. With the "yy" pattern, "03" resolves to 2003
      // because of the two-digit-year window.
      String[] designDate = {"\t\t11/23/03","\t\t\t11/30/03","\t\t\t12/07/03","\t\t\t12/14/03",
          "\t\t\t12/21/03","\t\t\t12/28/03","\t\t\t01/04/04","\t\t\t01/11/04",
          "\t\t\t01/18/04","\t\t\t01/25/04","\t\t\t02/01/04","\t\t\t02/08/04",
          "\t\t\t02/15/04","\t\t\t02/22/04","\t\t\t02/29/04","\t\t\t03/07/04",
          "\t\t\t03/14/04","\t\t\t03/21/04","\t\t\t03/28/04","\t\t\t04/04/04",
          "\t\t\t04/11/04","\t\t\t04/18/04","\t\t\t04/25/04","\t\t\t05/02/04",
          "\t\t\t05/09/04","\t\t\t05/16/04","\t\t\t05/23/04","\t\t\t05/30/04",
          "\t\t\t06/06/04","\t\t\t06/13/04","\t\t\t06/20/04","\t\t\t06/27/04",
          "\t\t\t07/04/04","\t\t\t07/11/04","\t\t\t07/18/04","\t\t\t07/25/04",
          "\t\t\t08/01/04","\t\t\t08/08/04","\t\t\t08/15/04","\t\t\t08/22/04"};
      double[] desLum = {17.3,17.3,22.4,26.7,30.3,33.4,36.1,38.4,
          40.5,42.3,44.0,45.5,46.9,48.3,49.5,50.7,
          51.9,53.0,54.0,55.1,56.1,57.2,58.2,59.2,
          60.2,61.2,62.2,63.2,64.2,65.1,66.1,67.1,
          68.1,69.0,70.0,71.0,72.0,72.9,73.9,74.9};
      double[] desInvestLum = {13.8,13.8,17.9,21.4,24.4,26.9,29.1,31.0,
          32.7,34.3,35.7,36.9,38.1,39.2,40.3,41.3,
          42.3,43.2,44.1,45.0,45.9,46.8,47.7,48.5,
          49.4,50.2,51.1,51.9,52.8,53.6,54.4,55.3,
          56.1,56.9,57.8,58.6,59.4,60.3,61.1,61.9};
      double[] baseLum = {17.3,17.3,22.1,25.9,29.1,31.6,33.7,35.5,36.9,
          38.2,39.2,40.1,40.9,41.7,42.3,42.9,
          43.5,44.0,44.5,45.0,45.5,45.9,46.4,46.8,
          47.2,47.7,48.1,48.5,48.9,49.3,49.7,50.2,
          50.6,51.0,51.4,51.8,52.2,52.6,53.0,53.4};
      double[] baseInvestLum = {13.8,13.8,17.7,20.8,23.3,25.4,27.0,
          28.5,29.6,30.6,31.5,32.2,32.9,33.5,
          34.0,34.5,35.0,35.4,35.9,36.3,36.6,37.0,
          37.4,37.8,38.1,38.5,38.8,39.2,39.5,39.9,
          40.2,40.6,40.9,41.2,41.6,41.9,42.3,42.6,
          43.0,43.3};

      // The count comes from baseLum. designDate and the other three value arrays must have at
      // least this many entries; all four hold 40.
      int nDesign = baseLum.length;
      TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
      TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class);
      TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
      TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

      // only design points earlier than the last stored date are plotted
      for (int i=0;i < nDesign; i++) {
        Date dDate;
        try{
            dDate = dFormat2.parse(designDate[i]);
            // Compares against the date in the last tuple row, storeDate[nRows-1]. If nRows is
            // zero, this index throws and is caught per point, so no design points are plotted.
            if (dDate.compareTo(storeDate[nRows-1])<0)  {
              seriesDesignLum.add(new Second(dDate),desLum[i]);
              seriesDesignInvestLum.add(new Second(dDate),desInvestLum[i]);
              seriesBaseLum.add(new Second(dDate),baseLum[i]);
              seriesBaseInvestLum.add(new Second(dDate),baseInvestLum[i]);
            }
        }catch (Exception e) {
          e.printStackTrace();
        }
      }

    TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
    TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
    desFYLum.addSeries(seriesDesignInvestLum);
    desFYLum.addSeries(seriesBaseLum);
    desFYLum.addSeries(seriesBaseInvestLum);

    ValueAxis timeAxis = new DateAxis(" ");  //remove x-axis label
    NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");

    // The renderer is left null here and set on the next line.
    XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
    // Renderer type 1 draws shapes only, so store points appear unconnected.
    intLumPlot.setRenderer(new StandardXYItemRenderer(1,new StandardXYToolTipGenerator()));

    //now adding in the additional XYplots for the design/base project curves
    XYItemRenderer rend2 = new StandardXYItemRenderer(2,new StandardXYToolTipGenerator());
    intLumPlot.setDataset(1,desFYLum);
    intLumPlot.setRenderer(1,rend2);

    JFreeChart chart = new JFreeChart("FY04 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
    try {
      // put out any/all charts requested
      for(int i=0;i<fileName.length;i++)  {
          File file = new File(fileName[i]);
          FileOutputStream fos = new FileOutputStream(file);
          ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  // This method produces a single chart with ALL fiscal years vs. integrated
  // luminosity.
  public int createFYIntegratedLuminosityChart(String[] fileName) {
    int colDateStart = 1;
    int colCDFIntLum;
    // column of data depends on whichTable
    if (whichTable == 0)  {
      // Tables 1 and 2 share the same fixed column index.
      colCDFIntLum = superTuple.findColumn("CDF_integrated_lum_for_this_store_nb-1");
    }else if (whichTable == 1) {
      colCDFIntLum = 18;
    }else if (whichTable == 2) {
      colCDFIntLum = 18;
    }

    SimpleDateFormat dFormat = new SimpleDateFormat ("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat ("MM/dd/yy");
    Date fy06Start,fy06Stop,fy05Start,fy05Stop,fy04Start,fy04Stop,fy03Start,fy03Stop,fy02Start,fy02Stop;
    try{
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop = dFormat.parse("10/01/2006");
      fy05Start = dFormat.parse("10/01/2004");
      fy05Stop = dFormat.parse("10/01/2005");
      fy04Start = dFormat.parse("10/01/2003");
      fy04Stop = dFormat.parse("10/01/2004");
      fy03Start = dFormat.parse("10/01/2002");
      fy03Stop = dFormat.parse("10/01/2003");
      fy02Start = dFormat.parse("10/01/2001");
      fy02Stop = dFormat.parse("10/01/2002");
    }catch(Exception e){
      // Any failure to set up the fiscal-year bounds aborts the whole chart with -1.
      e.printStackTrace();
      return -1;
    }

    XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
    XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
    XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
    XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
    XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
    XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
    XYSeries seriesFY05Lum = new XYSeries("Fiscal Year 05 ");
    XYSeries seriesFY04Lum = new XYSeries("Fiscal Year 04 ");
    XYSeries seriesFY03Lum = new XYSeries("Fiscal Year 03 ");
    XYSeries seriesFY02Lum = new XYSeries("Fiscal Year 02 ");

    superTuple.start();
    double cdfIntLum = 0.0;

    //load the arrays for later use
    Date[] storeDate = new Date[nRows];
    int iRow=0;
    while(superTuple.next())  {
      // A row whose date fails to parse keeps the epoch date, which lies outside every fiscal
      // window, so it is never plotted.
      storeDate[iRow] = new Date(0);
      try {
        storeDate[iRow] = dFormat.parse(superTuple.getString(colDateStart));
      }catch (Exception e) {
        e.printStackTrace();
      }
      iRow++;
    }


    //FY04, integrated luminosity
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy04Start) >= 0 &&
          storeDate[j].compareTo(fy04Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy04Start.getTime();
        // The 24. forces floating division. Example: 10/15/2003 minus 10/01/2003 is 1209600000 ms,
        // which is 14.0 days. In a zone with daylight saving, a span crossing a clock shift gives
        // a fraction such as 13.958.
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY04Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    // Reset so each fiscal year's curve starts at zero.
    cdfIntLum = 0.0;

    //now FY03, integrated luminosity
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy03Start) >= 0 &&
          storeDate[j].compareTo(fy03Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy03Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY03Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY02, integrated luminosity
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy02Start) >= 0 &&
          storeDate[j].compareTo(fy02Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy02Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY02Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY05, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy05Start) >= 0 &&
          storeDate[j].compareTo(fy05Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy05Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY05Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY06, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy06Start) >= 0 &&
          storeDate[j].compareTo(fy06Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy06Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY06Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY07, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      // fy07Start through fy11Stop start out null and must be set before this call, or compareTo
      // throws NullPointerException.
      if(storeDate[j].compareTo(fy07Start) >= 0 &&
          storeDate[j].compareTo(fy07Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy07Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY07Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY08, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy08Start) >= 0 &&
          storeDate[j].compareTo(fy08Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy08Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY08Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY09, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy09Start) >= 0 &&
          storeDate[j].compareTo(fy09Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy09Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY09Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }

    cdfIntLum = 0.0;

    //now FY10, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy10Start) >= 0 &&
          storeDate[j].compareTo(fy10Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy10Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY10Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }

    cdfIntLum = 0.0;

    //now FY11, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy11Start) >= 0 &&
          storeDate[j].compareTo(fy11Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy11Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY11Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }


    //for the design curve...
    int nDesign = desPeakLum09.length;
    // highest and lowest (uncertain components)
    double[] desLum = new double[nDesign];
    // highest design with pbar investment
    double[] desInvestLum = new double[nDesign];
    // lowest design projected
    double[] baseLum = new double[nDesign];
    // lowest design with pbar investment
    double[] baseInvestLum = new double[nDesign];

    desLum[0] = desIntWeekLum11[0];
    baseLum[0] = baseIntWeekLum11[0];

    for (int i=1;i < nDesign; i++) {
      desLum[i] = desIntWeekLum11[i];
      baseLum[i] = baseIntWeekLum11[i];
    }

    XYSeries seriesDesignLum = new XYSeries("Highest");
    XYSeries seriesDesignInvestLum = new XYSeries("Design w/ pbar Investment");
    XYSeries seriesBaseLum = new XYSeries("Lowest");
    XYSeries seriesBaseInvestLum = new XYSeries("Base w/ pbar Investment");

    for (int i=0;i < nDesign; i++) {
      Date dDate;
      try{
        dDate = dFormat2.parse(designDate11[i]);
        Date dPlot = new Date();
        // Design dates are measured from fy11Start, so they line up only with the FY11 series on
        // the shared day axis.
        long dTime = dDate.getTime()-fy11Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        //add data into xy series
        seriesDesignLum.add(nDays,desLum[i]);
        seriesBaseLum.add(nDays,baseLum[i]);
      }catch (Exception e) {
        e.printStackTrace();
      }
    }

    XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
    dataFYLum.addSeries(seriesFY10Lum);
    dataFYLum.addSeries(seriesFY09Lum);
    dataFYLum.addSeries(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);
    dataFYLum.addSeries(seriesFY05Lum);
    dataFYLum.addSeries(seriesFY04Lum);
    dataFYLum.addSeries(seriesFY03Lum);
    dataFYLum.addSeries(seriesFY02Lum);

    XYSeriesCollection desFYLum = new XYSeriesCollection(seriesDesignLum);
    desFYLum.addSeries(seriesBaseLum);

    ValueAxis timeAxis = new NumberAxis("Days since October 1 ");
    NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

    XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);

    intLumPlot.setRenderer(new StandardXYItemRenderer(1,new StandardXYToolTipGenerator()));

    //now adding in the additional XYplots for the design/base project curves
    //2nd renderer dedicated to the design/base curves
    XYItemRenderer rend2 = new StandardXYItemRenderer(2,new StandardXYToolTipGenerator());
    // Paint indices follow the addSeries order above: index 0 is FY11 and index 9 is FY02.
    // Reordering the series changes their colours.
    intLumPlot.getRenderer().setSeriesPaint(0,this.fy11color);
    intLumPlot.getRenderer().setSeriesPaint(1,this.fy10color);
    intLumPlot.getRenderer().setSeriesPaint(2,this.fy09color);
    intLumPlot.getRenderer().setSeriesPaint(3,this.fy08color);
    intLumPlot.getRenderer().setSeriesPaint(4,this.fy07color);
    intLumPlot.getRenderer().setSeriesPaint(5,Color.magenta);
    intLumPlot.getRenderer().setSeriesPaint(6,Color.darkGray);
    intLumPlot.getRenderer().setSeriesPaint(7,Color.red);
    intLumPlot.getRenderer().setSeriesPaint(8,Color.blue);
    intLumPlot.getRenderer().setSeriesPaint(9,Color.green);

    // Index 0 is the Highest series and index 1 is the Lowest, in the order they were added to
    // desFYLum.
    rend2.setSeriesPaint(0,Color.red);
    rend2.setSeriesPaint(1,Color.blue);

    intLumPlot.setDataset(1,desFYLum);  //desFYLum holds the highest and lowest design series
    intLumPlot.setRenderer(1,rend2);

    JFreeChart chart = new JFreeChart("Integrated Luminosity (1/pb)", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

    try {
      // put out any/all charts requested
      for(int i=0;i<fileName.length;i++)
      {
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


}
