package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.SimpleDateFormat;
import java.util.TreeMap;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.ShapeUtilities;
import org.jfree.util.UnitType;

public class SuperPlots implements DbServer.Constants {

   /**
    * Raw values; rows in corrected_table for the same shot and column take precedence.
    */
   public static String data_table = "tbolsh.new_sda_supertable_IV";
   public static String corrected_table = "tbolsh.usr_sda_supertable_IV";
   

   
   /**
    * Dates are in MM/dd/yyyy and are passed to getBothShot to find the first and last shot.
    */
   public static String START_DATE = "10/01/2010";
   public static String END_DATE = "09/30/2011"; 
   
   /**
    * Cross marker for the last store point.
    */
   public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);  
   // replaces the renderer's default yellow with something more visible
   public static Color ReplaceYellow = Color.magenta.darker();   
   /**
    * This is matched against the renderer's series paints to find the one replaced by
    * ReplaceYellow.
    */
   Color yellow =  new Color(255, 255, 85); 
   
   
   /**
    *  column x: 32, column y: (18+19)/(2*(6+4-1))
    */
   public void create_12_AverageLumdividedbySumvsPbarRecycler() {
       
      pt("create 12 plot average integrated luminosity divided by the sum of store length and shot setup vs pbar from recycler,col x: 32, column y: (18+19)/(2*(6+4-1)), plus top 10");
      int[] part = getBothShot(START_DATE, END_DATE);
      
      // A zero from getBothShot means a shot bound for the date range was not found, so nothing is
      // queried or drawn.
      if (part[0] == 0 || part[1] == 0 ){
        pt("shot[0]="+part[0]+"    shot[1]="+part[1]+" fail, abort");          
        return;
      }
      
      try {

         // do for all
         String sql = "select * from " + data_table + " where shot>=" + part[0] + " and shot<=" + part[1]
               + " and (column=18 or column=19 or column=4 or column=1 or column=6 or column=32) "
               + "and cell!='' order by shot,column";
         String sql_usr = "select * from " + corrected_table + " where shot>=" + part[0] + " and shot<=" + part[1]
               + " and (column=18 or column=19 or column=4 or column=1 or column=6 or column=32) "
               + "and cell!='' order by shot,column";
         
         CachedResultSet rs = ADBS.executeQuery(sql);
         
         long ms;
         double cellValue = 0;
         String cell;

         TreeMap<Integer, Double> value1 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value4 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value6 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value18 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value19 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value32 = new TreeMap<Integer, Double>();

         int ashot;
         int column;
         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
         int last10=0;
         int cc =0;

         while (rs != null && rs.next()) {
            ashot = rs.getInt("shot");
            cell = rs.getString("cell");
            column = rs.getInt("column");
            // skip cells holding lowercase text
            if (!cell.equals(cell.toUpperCase()))
               continue;

            // Columns 1 and 4 hold date text and are parsed in their cases below. For those rows
            // cellValue keeps the previous row's number and is not used.
            if (column != 1 && column != 4)
               cellValue = Double.parseDouble(cell);
            switch (column) {

            case 32:
               value32.put(ashot, cellValue);
               break;
            case 18:
               value18.put(ashot, cellValue);
               break;
            case 19:
               value19.put(ashot, cellValue);
               break;
            case 4:
               ms = sdf.parse(cell).getTime();
               // Epoch milliseconds become hours. For example, 7,200,000 ms gives 2.0, so the
               // differences in the ratio come out in hours.
               value4.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 1:
               ms = sdf.parse(cell).getTime();
               value1.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 6:
               value6.put(ashot, cellValue);
               break;

            default:
               break;
            }// end switch
         } // end while
         
         // The corrected table is read after the raw one so that its cells replace raw values for
         // the same shot and column, because TreeMap.put overwrites. Swapping the two queries
         // would let the raw data win.
         rs = ADBS.executeQuery(sql_usr);
         while (rs != null && rs.next()) {
            ashot = rs.getInt("shot");
            cell = rs.getString("cell");
            column = rs.getInt("column");
            if (!cell.equals(cell.toUpperCase()))
               continue;
            
            if (column != 4 && column != 1)
               cellValue = Double.parseDouble(cell);
            switch (column) {

            case 32:
               value32.put(ashot, cellValue);
               break;
            case 18:
               value18.put(ashot, cellValue);
               break;
            case 19:
               value19.put(ashot, cellValue);
               break;
            case 4:
               ms = sdf.parse(cell).getTime();
               value4.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 1:
               ms = sdf.parse(cell).getTime();
               value1.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 6:
               value6.put(ashot, cellValue);
               break;

            default:
               break;
            }// end switch
         } // end while
         
         // The flags turn on sorting by x and allow duplicate x values, so two shots with the same
         // pbar count both appear.
         XYSeries series_0 = new XYSeries(
               "ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)", true, true);
         
         XYSeries series_0Last = new XYSeries(
         "last store", true, true);
         
         // Nine slots hold the ten newest shots minus the last store. Each is its own series, so
         // each gets its own legend entry and color.
         XYSeries[] series9 = new XYSeries[9];
         
         // the 10th most recent shot starts the recent-shots group
         for (int i : value19.descendingKeySet()) {
            // cc counts keys from the newest down. If value19 has fewer than ten shots, last10
            // stays 0 and every plotted shot other than the last one goes to series9.
            cc++;            
            if(cc==10){
                last10 = i;
                break;
            }
         }
         
         double yy=0;
         double v1=0;
         double v4=0;
         double v6=0;
         double v18=0;
         double v19=0;
         double v32=0;
         // The last store is the lower of the newest shots having columns 18 and 19. lastKey
         // throws on an empty map, and the catch at the end then prints the trace and no plot is
         // written.
         int last = Math.min(value18.lastKey().intValue(),value19.lastKey().intValue());
         cc=0;
         for (int i : value32.keySet()) {
            
            // Only shots present in all six maps are plotted. A shot missing any column, including
            // one skipped as lowercase text, is logged and dropped.
            if(value4.get(i) == null || value1.get(i)== null || value18.get(i)== null || value19.get(i)== null || value6.get(i)== null || value32.get(i) == null){
                pt("find null "+i);
                continue;
            }
            v1=value1.get(i);
            v4=value4.get(i);
            v6=value6.get(i);
            v18=value18.get(i);
            v19=value19.get(i);
            v32=value32.get(i);
            
            // A zero divisor would give an infinite or NaN point, so such shots are logged and
            // left off the plot.
            if(v6+v4-v1==0){
                pt("divident is 0 " + i);
                continue;
            }
            
            // Worked example: v18=100, v19=120, v6=2, v4=1000, v1=990 gives 220/(2*(2+10)) =
            // 220/24 ≈ 9.17. Columns 4 and 1 are both in hours, so v4-v1 is a span of hours.
            yy = (v18+v19)/(2*(v6+v4-v1));
            // The last store gets a separate series so it can be drawn with LastShape.
            if(i==last){
                series_0Last.add(v32, yy);
            }else if( i>=last10){
                series9[cc] = new XYSeries(
                        i+"", true, true);
                series9[cc++].add(v32, yy);
            }else {
                
                    series_0.add(v32, yy);
                }
            }
            
            
            
           
  
         
        int[] topAve = getTop10AverageShot();
        int[] topCDF = getTop10CDFDelivered();
        
        String ave ="";
        String cdf ="";
        
        // This builds "shot=a or shot=b ... shot=j" with no trailing "or". Both arrays must hold
        // at least ten shots.
        for(int ii = 0; ii<10; ii++){
            if(ii == 9) {
                ave = ave+" shot="+topAve[ii];
                cdf = cdf + " shot="+topCDF[ii];
            }
            else {
                ave = ave+" shot="+topAve[ii]+" or ";
                cdf = cdf + " shot="+topCDF[ii]+" or ";
            }
            
        }
        
        String sql_ave = "select * from " + data_table + " where (" + ave + ") "
         + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
         + "and cell!='' order by shot,column";
        String sql_cdf = "select * from " + data_table + " where (" + cdf + ") "
        + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
        + "and cell!='' order by shot,column";
        
        String sql_ave_usr = "select * from " + corrected_table + " where (" + ave + ") "
        + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
        + "and cell!='' order by shot,column";
       String sql_cdf_usr = "select * from " + corrected_table + " where (" + cdf + ") "
        + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
        + "and cell!='' order by shot,column";
           
           XYSeries series_1 = new XYSeries(
         "Top 10 Initial", true, true);  
            XYSeries series_2 = new XYSeries(
         "Top 10 Delivered", true, true); 
           
           
           
       // Fresh maps keep the date-range values from mixing into the top-10 points.
       value1 = new TreeMap<Integer, Double>();
       value4 = new TreeMap<Integer, Double>();
       value6 = new TreeMap<Integer, Double>();
       value18 = new TreeMap<Integer, Double>();
       value19 = new TreeMap<Integer, Double>();
       value32 = new TreeMap<Integer, Double>();           

       rs = ADBS.executeQuery(sql_ave);
     while (rs != null && rs.next()) {
        ashot = rs.getInt("shot");
        cell = rs.getString("cell");
        column = rs.getInt("column");
        // skip cells holding lowercase text
        if (!cell.equals(cell.toUpperCase()))
           continue;

        if (column != 1 && column != 4)
           cellValue = Double.parseDouble(cell);
        switch (column) {

        case 32:
           value32.put(ashot, cellValue);
           break;
        case 18:
           value18.put(ashot, cellValue);
           break;
        case 19:
           value19.put(ashot, cellValue);
           break;
        case 4:
           ms = sdf.parse(cell).getTime();
           value4.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 1:
           ms = sdf.parse(cell).getTime();
           value1.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 6:
           value6.put(ashot, cellValue);
           break;

        default:
           break;
        }// end switch
        } // end while
 
     rs = ADBS.executeQuery(sql_ave_usr);
     while (rs != null && rs.next()) {
        ashot = rs.getInt("shot");
        cell = rs.getString("cell");
        column = rs.getInt("column");
        if (!cell.equals(cell.toUpperCase()))
           continue;
        
        if (column != 4 && column != 1)
           cellValue = Double.parseDouble(cell);
        switch (column) {

        case 32:
           value32.put(ashot, cellValue);
           break;
        case 18:
           value18.put(ashot, cellValue);
           break;
        case 19:
           value19.put(ashot, cellValue);
           break;
        case 4:
           ms = sdf.parse(cell).getTime();
           value4.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 1:
           ms = sdf.parse(cell).getTime();
           value1.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 6:
           value6.put(ashot, cellValue);
           break;

        default:
           break;
        }// end switch
     } // end while
   // These loops key on value6, so a shot needs column 6 to be considered at all. The other five
   // columns are checked for null below.
   for (int i : value6.keySet()) {
            
            if(value4.get(i) == null || value1.get(i)== null || value18.get(i)== null || 
               value19.get(i)== null || value32.get(i) == null){
                pt("find null "+i);
                continue;
            }
            v1=value1.get(i);
            v4=value4.get(i);
            v6=value6.get(i);
            v18=value18.get(i);
            v19=value19.get(i);
            v32=value32.get(i);
            
            if(v6+v4-v1==0){
                pt("divident is 0 " + i);
                continue;
            }
            
            yy = (v18+v19)/(2*(v6+v4-v1));
            series_1.add(v32, yy);
        }
   rs.close();             
   
    value1 = new TreeMap<Integer, Double>();
    value4 = new TreeMap<Integer, Double>();
    value6 = new TreeMap<Integer, Double>();
    value18 = new TreeMap<Integer, Double>();
    value19 = new TreeMap<Integer, Double>();
    value32 = new TreeMap<Integer, Double>();
     
    rs = ADBS.executeQuery(sql_cdf);
    while (rs != null && rs.next()) {
       ashot = rs.getInt("shot");
       cell = rs.getString("cell");
       column = rs.getInt("column");
       // skip cells holding lowercase text
       if (!cell.equals(cell.toUpperCase()))
          continue;

       if (column != 1 && column != 4)
          cellValue = Double.parseDouble(cell);
       switch (column) {

       case 32:
          value32.put(ashot, cellValue);
          break;
       case 18:
          value18.put(ashot, cellValue);
          break;
       case 19:
          value19.put(ashot, cellValue);
          break;
       case 4:
          ms = sdf.parse(cell).getTime();
          value4.put(ashot, ms / (1000d * 60 * 60));
          break;
       case 1:
          ms = sdf.parse(cell).getTime();
          value1.put(ashot, ms / (1000d * 60 * 60));
          break;
       case 6:
          value6.put(ashot, cellValue);
          break;

       default:
          break;
       }// end switch
    } // end while
    
    rs = ADBS.executeQuery(sql_cdf_usr);
     while (rs != null && rs.next()) {
        ashot = rs.getInt("shot");
        cell = rs.getString("cell");
        column = rs.getInt("column");
        if (!cell.equals(cell.toUpperCase()))
           continue;
        
        if (column != 4 && column != 1)
           cellValue = Double.parseDouble(cell);
        switch (column) {

        case 32:
           value32.put(ashot, cellValue);
           break;
        case 18:
           value18.put(ashot, cellValue);
           break;
        case 19:
           value19.put(ashot, cellValue);
           break;
        case 4:
           ms = sdf.parse(cell).getTime();
           value4.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 1:
           ms = sdf.parse(cell).getTime();
           value1.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 6:
           value6.put(ashot, cellValue);
           break;

        default:
           break;
        }// end switch
     } // end while
    
    for (int i : value6.keySet()) {
             
             if(value4.get(i) == null || value1.get(i)== null || value18.get(i)== null || 
                value19.get(i)== null || value32.get(i) == null){
                 pt("find null "+i);
                 continue;
             }
             v1=value1.get(i);
             v4=value4.get(i);
             v6=value6.get(i);
             v18=value18.get(i);
             v19=value19.get(i);
             v32=value32.get(i);
             
             if(v6+v4-v1==0){
                 pt("divident is 0 " + i);
                 continue;
             }
             
             yy = (v18+v19)/(2*(v6+v4-v1));
             series_2.add(v32, yy);
         }
    rs.close();                    
                    
           
           // series_1 is added first and so takes index 0. The renderer settings below depend on
           // this addSeries order.
           XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
           
           datacollection.addSeries(series_2);
           
           datacollection.addSeries(series_0);
           datacollection.addSeries(series_0Last);
           
           for(int ii =0;ii<9; ii++){
               if(series9[ii] != null)
                   datacollection.addSeries(series9[ii]);
           }

           NumberAxis rangeAxis = new NumberAxis(
                 "Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)");
           NumberAxis domainAxis = new NumberAxis("Pbars extracted from the Recycler");

           // This lets the axis span only the data range instead of stretching to zero.
           domainAxis.setAutoRangeIncludesZero(false);

           XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

           // Shapes only, with no connecting lines, since points are sorted by x rather than by
           // shot.
           XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
           renderer.setUseOutlinePaint(true);
           plot.setRenderer(renderer);
           
           // Series indices follow the addSeries order: 0 top-10 initial, 1 top-10 delivered, 2
           // all shots, 3 last store, then the recent shots. The last store reuses the all-shots
           // color and is told apart by its cross shape.
           renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
           renderer.setSeriesShape(3, LastShape);
           
           // swap the default yellow series paint for a more visible color
           for(int z=0; z<13; z++){
                    // Thirteen covers the four fixed series plus up to nine recent-shot series.
                    Color color = (Color)renderer.lookupSeriesPaint(z);
                    if(color.equals(yellow)){
                        renderer.setSeriesPaint(z, ReplaceYellow);
                    }
           }
           
           JFreeChart chart = new JFreeChart(
                 "Average Integrated Luminosity divided by the sum of store length and shot setup vs pbar extracted from recycler",
                 JFreeChart.DEFAULT_TITLE_FONT, plot, true);

           // The range runs from the first shot of the date range to the last store found above.
           TextTitle subtitle = new TextTitle("store " + part[0] + "-" + last);
           subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
           subtitle.setPosition(RectangleEdge.TOP);
           subtitle.setPaint(Color.green.darker());
           subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, .05, .05, .05, .05));
           subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
           subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
           chart.addSubtitle(subtitle);

           String fileName = "new_11AverageLumdividSumvsPbarRecycler.png";
           generatePNGPlot(fileName, chart);

         
        } // end try
        catch (Exception ex) {
           ex.printStackTrace();
        }
        
        pt("end plot 12");
     }
   
}// end Superplots
