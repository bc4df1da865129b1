package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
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

// Builds JFreeChart plots of proton and pbar intensities and coalescing efficiency
// over a range of stores.
public class SuperPlots implements DbServer.Constants
{
  public static String data_table = "plotsuser.new_sda_supertable_IV";
  public static String corrected_table = "plotsuser.usr_sda_supertable_IV";
  public static String START_DATE="10/01/2010";
  public static String END_DATE="09/30/2011";

  /**
   * Marker for the last store's point, drawn in place of the series' normal shape.
   */
  public static Shape LastShape=ShapeUtilities.createRegularCross(4.2f,7.4f);


  private static int[] value = new int[2];



  /**
   * Plots column 145 against column 47 for shots in the date range. The latest shot with both
   * values is shown as a separate cross-marked point. The result is written to a PNG.
   */
  public void create_30_ProtonCoalEffvsIntMI()
  {
      pt("create 30 proton coal eff vs intensity at MI 8 Gev, column 145 vs column 47");
      int[] value=getBothShot(START_DATE,END_DATE);
      // A zero in either shot bound is treated as a failed lookup, and no plot is made.
      if (value[0] == 0 || value[1] == 0 )
      {
          pt("shot[0]="+value[0]+"    shot[1]="+value[1]+" fail, abort");
          return;
      }

      double max=1.0;
      double min=0.8;
      double _max=16000;
      double _min=8000;
      int last=0;
      int last145=0;
      int last47=0;

     try
     {
        // Ordering by shot then column puts each shot's column 47 row right before its column 145
        // row. The pairing loop below depends on this order. Rows with an empty cell are excluded
        // here.
        String sql="select * from "+data_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=47) and cell!='' order by shot,column";
        String sql_new="select * from "+corrected_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=47) and cell!='' order by shot,column";
        CachedResultSet rs = ADBS.executeQuery(sql);
        CachedResultSet rs_new = ADBS.executeQuery(sql_new);
        XYSeries series = new XYSeries("proton coalescing efficiency",true,true);
        XYSeries seriesLast = new XYSeries("last store proton coalescing efficiency",true,true);

        TreeMap<Double, Double> hm = new TreeMap<Double, Double>();
        int shot;
        int shot2;
        double x1;
        double x2;
        int column;
        String cell;

        while (rs.next())
        {
          column=rs.getInt("column");
          shot=rs.getInt("shot");
          cell=rs.getString("cell");
          // Only cells with no lowercase letters count. This matches the filter used when points
          // are built, so last refers to a shot that can actually produce a point.
          if(!cell.equals(cell.toUpperCase())) continue;
          if(column==47)
          {
            last47=shot;
          }
          else
          {
           last145=shot;
          }
        }
        // Rows arrive in ascending shot order, so each of last47 and last145 ends as the highest
        // usable shot for its column. The smaller of the two is taken as the last store. If either
        // column has no usable row, last stays 0 and no point goes to seriesLast.
        last=Math.min(last47,last145);
        // Rewinds the cached rows so the pairing pass sees the same data again.
        rs.beforeFirst();



        // Each pass consumes two rows, a column 47 row and then the next row. If the first row is
        // not column 47 it is logged and only that row is skipped, so the pairing can resync on
        // the next shot.
        while ( rs != null && rs.next() )
        {
          column=rs.getInt("column");
          shot=rs.getInt("shot");
          cell=rs.getString("cell");

          if(column==47)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x2=Double.parseDouble(cell);
          }
          else {pt("wrong row shot="+shot+" column="+column); continue; }
          rs.next();
          column=rs.getInt("column");
          shot2=rs.getInt("shot");
          cell=rs.getString("cell");
          if(column==145 && shot2==shot)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x1=Double.parseDouble(cell);
          }
          else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

           // Clamps efficiency into the fixed vertical range set below. For example, 1.03 is drawn
           // at 1.0 instead of being cut off.
           if(x1>max) x1=max;
           if(x1<min) x1=min;

           if(shot==last)
           {
             seriesLast.add(x2, x1);
           }
           else
           {
             // Keyed by intensity, not by shot. A later shot with the same intensity replaces the
             // earlier point.
             hm.put(x2,x1);
           }
        }

        while ( rs_new != null && rs_new.next() )
        {
          column=rs_new.getInt("column");
          shot=rs_new.getInt("shot");
          cell=rs_new.getString("cell");

          if(column==47)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x2=Double.parseDouble(cell);
          }
          else {pt("wrong row shot="+shot+" column="+column); continue; }
          rs_new.next();
          column=rs_new.getInt("column");
          shot2=rs_new.getInt("shot");
          cell=rs_new.getString("cell");
          if(column==145 && shot2==shot)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x1=Double.parseDouble(cell);
          }
          else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

           if(x1>max) x1=max;
           if(x1<min) x1=min;

           // Corrected rows go into the same map, so they replace data_table points with an equal
           // intensity. They never go to seriesLast, even for the last shot.
           hm.put(x2,x1);
        }

        // Clamps intensity into [8000, 16000] to match the fixed horizontal range. For example,
        // 17500 is drawn at 16000. Several points can then share an x, which the series allows.
        // seriesLast points are not clamped.
        for(double i: hm.keySet())
        {
          if(i>_max) x2=_max;
          else if(i<_min) x2=_min;
          else
            x2=i;
          series.add(x2, hm.get(i));
        }

        XYSeriesCollection dataCollection = new XYSeriesCollection(series);
        dataCollection.addSeries(seriesLast);
        NumberAxis vertAxis = new NumberAxis("proton MI coal. eff.");
        NumberAxis axis = new NumberAxis("proton intensity at MI 8 GeV");
        axis.setAutoRangeIncludesZero(false);
        vertAxis.setRange(min,max);
        axis.setRange(_min,_max);

        XYPlot plot = new XYPlot(dataCollection, axis, vertAxis, null);
        XYLineAndShapeRenderer renderer =  new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);
        plot.setRenderer(renderer);
            // The last store keeps series 0's colour but uses the LastShape cross, so it reads as
            // the same quantity, singled out.
            renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
            renderer.setSeriesShape(1, LastShape);

        JFreeChart chart = new JFreeChart("Proton MI Coalescing Efficiency(avg) vs Intensity at MI 8 Gev" , JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        TextTitle subtitle=new TextTitle("store "+value[0]+"-"+last);
        subtitle.setFont(new Font("SansSerif", Font.PLAIN,14));
        subtitle.setPosition(RectangleEdge.TOP);
        subtitle.setPaint(Color.green.darker());
        subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        chart.addSubtitle(subtitle);

        // Only the right edge gets real padding, 10 units. The other edges use 0.05.
        chart.setPadding(new RectangleInsets(UnitType.ABSOLUTE, 0.05, 0.05, 0.05, 10.0));

        String fileName = "Plot16protoncoaleffvsIntenMI.png";
        generatePNGPlot(fileName,chart);

        pt(" end 30 ");

        }
        catch(Exception ex)
        {
          // Any SQL, parse or chart failure ends the method here with only a stack trace, and no
          // file is written.
          ex.printStackTrace();
        }
   }






   /**
    * Same as plot 30, but with column 200 on the horizontal axis instead of column 47.
    */
   public void create_31_ProtonCoalEffvsLong()
   {
       pt("create 31 proton coal eff vs longitudinal emittance at MI 8 Gev, column 145 vs column 200");


       int[] value=getBothShot(START_DATE,END_DATE);
       if (value[0] == 0 || value[1] == 0 )
       {
           pt("shot[0]="+value[0]+"    shot[1]="+value[1]+" fail, abort");
           return;
       }

       double max=1.0;
       double min=0.8;
       double _max=3;
       double _min=1;

       int last=0;
       int last145=0;
       int last200=0;

      try
      {
         // Descending column order puts column 200 before column 145 within each shot. The pairing
         // loop expects column 200 first.
         String sql="select * from "+data_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=200) and cell!='' order by shot,column desc";
         String sql_new="select * from "+corrected_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=200) and cell!='' order by shot,column";
         CachedResultSet rs = ADBS.executeQuery(sql);
         CachedResultSet rs_new = ADBS.executeQuery(sql_new);
         XYSeries series = new XYSeries("proton coalescing efficiency",true,true);
         XYSeries seriesLast = new XYSeries("last store proton coalescing efficiency",true,true);

         TreeMap<Double, Double> hm = new TreeMap<Double, Double>();
         int shot;
         int shot2;
         double x1;
         double x2;
         int column;
         String cell;

         while (rs.next())
         {
           column=rs.getInt("column");
           shot=rs.getInt("shot");
           cell=rs.getString("cell");
           if(!cell.equals(cell.toUpperCase())) continue;
           if(column==200)
           {
             last200=shot;
           }
           else
           {
            last145=shot;
           }
         }
         // This is the highest shot that has usable cells in both columns 200 and 145. It is 0 if
         // either column has none.
         last=Math.min(last200,last145);
         rs.beforeFirst();



         while ( rs != null && rs.next() )
         {
           column=rs.getInt("column");
           shot=rs.getInt("shot");
           cell=rs.getString("cell");

           if(column==200)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x2=Double.parseDouble(cell);
           }
           else {pt("wrong row shot="+shot+" column="+column); continue; }
           rs.next();
           column=rs.getInt("column");
           shot2=rs.getInt("shot");
           cell=rs.getString("cell");
           if(column==145 && shot2==shot)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x1=Double.parseDouble(cell);
           }
           else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

            if(x1>max) x1=max;
            if(x1<min) x1=min;

            // Only data_table rows can become the last store point. Corrected rows below always
            // join the main series.
            if(shot==last)
            {
              seriesLast.add(x2, x1);
            }
            else
            {
              hm.put(x2,x1);
            }
         }

         while ( rs_new != null && rs_new.next() )
         {
           column=rs_new.getInt("column");
           shot=rs_new.getInt("shot");
           cell=rs_new.getString("cell");

           if(column==200)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x2=Double.parseDouble(cell);
           }
           else {pt("wrong row shot="+shot+" column="+column); continue; }
           rs_new.next();
           column=rs_new.getInt("column");
           shot2=rs_new.getInt("shot");
           cell=rs_new.getString("cell");
           if(column==145 && shot2==shot)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x1=Double.parseDouble(cell);
           }
           else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

            if(x1>max) x1=max;
            if(x1<min) x1=min;

            hm.put(x2,x1);
         }

         // Clamps emittance into [1, 3], the fixed horizontal range. For example, 3.4 is drawn at
         // 3.
         for(double i: hm.keySet())
         {
           if(i>_max) x2=_max;
           else if(i<_min) x2=_min;
           else
             x2=i;
           series.add(x2, hm.get(i));
         }

         XYSeriesCollection dataCollection = new XYSeriesCollection(series);
         dataCollection.addSeries(seriesLast);
         NumberAxis vertAxis = new NumberAxis("proton coal. eff.");
         NumberAxis axis = new NumberAxis("proton longitudinal emittance at MI 8 GeV");
         axis.setAutoRangeIncludesZero(false);
         vertAxis.setRange(min,max);
         axis.setRange(_min,_max);

         XYPlot plot = new XYPlot(dataCollection, axis, vertAxis, null);
         XYLineAndShapeRenderer renderer =  new XYLineAndShapeRenderer(false, true);
         renderer.setUseOutlinePaint(true);
         plot.setRenderer(renderer);
             renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
             renderer.setSeriesShape(1, LastShape);

         JFreeChart chart = new JFreeChart("Proton Coalescing Efficiency vs Proton Longitudinal Emittance at MI 8 Gev" , JFreeChart.DEFAULT_TITLE_FONT, plot, true);
         TextTitle subtitle=new TextTitle("store "+value[0]+"-"+last);
         subtitle.setFont(new Font("SansSerif", Font.PLAIN,14));
         subtitle.setPosition(RectangleEdge.TOP);
         subtitle.setPaint(Color.green.darker());
         subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
         subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
         subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
         chart.addSubtitle(subtitle);

         chart.setPadding(new RectangleInsets(UnitType.ABSOLUTE, 0.05, 0.05, 0.05, 10.0));

         String fileName = "Plot_new29protoncoaleffvsIntenMI.png";
         generatePNGPlot(fileName,chart);

         pt(" end 31 ");

         }
         catch(Exception ex)
         {
           ex.printStackTrace();
         }
    }

    /**
     * Plots columns 33 and 34 against shot number, with corrected values replacing originals per
     * shot. The averages of the nonzero values are shown under the chart.
     */
    public void create_23_pbarMIIntenvsStore()
   {
      pt("create plot 23 pbar in MI, column 33,34 vs store number column 0, average");
      int[] value=getBothShot(START_DATE,END_DATE);
      if (value[0] == 0 || value[1] == 0 )
      {
          pt("shot[0]="+value[0]+"    shot[1]="+value[1]+" fail, abort");
          return;
      }
      int last=0;

      try
      {
        String sql="select * from "+data_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=33 or column=34) and cell!='' order by shot,column";
        CachedResultSet rs = ADBS.executeQuery(sql);
        String sql_new="select * from "+corrected_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=33 or column=34) and cell!='' order by shot,column";
        XYSeries series = new XYSeries("MI, 8 GeV",true,true);
        XYSeries series1 = new XYSeries("MI, 150 GeV",true,true);
        // Unlike the main series, the last store series rejects a duplicate x.
        XYSeries seriesLast = new XYSeries("last store MI 8 GeV",true,false);
        XYSeries series1Last = new XYSeries("last store MI 150 GeV",true,false);
        double average=0;
        double average1=0;
        int ashot;
        double cellValue;
        int column;
        TreeMap<Integer, Double> hm = new TreeMap<Integer, Double>();
        TreeMap<Integer, Double> hm_1 = new TreeMap<Integer, Double>();
        String cell="";
        int count=0;
        int count1=0;


        while ( rs != null && rs.next() )
        {
            ashot=rs.getInt("shot");
            cell=rs.getString("cell");
            column=rs.getInt("column");
            if(!cell.equals(cell.toUpperCase())) continue;
            cellValue=Double.parseDouble(cell);
            // Keyed by shot, so each shot keeps one value per column.
            if(column==33) hm.put(ashot,cellValue);
            if(column==34)hm_1.put(ashot,cellValue);
        }

        rs = ADBS.executeQuery(sql_new);
        while ( rs != null && rs.next() )
        {
            ashot=rs.getInt("shot");
            column=rs.getInt("column");
            cell=rs.getString("cell");
            if(!cell.equals(cell.toUpperCase())) continue;
            cellValue=Double.parseDouble(cell);
            // Corrected rows are read after data_table rows, so for a shot present in both tables
            // the corrected value replaces the original.
            if(column==33) hm.put(ashot,cellValue);
            if(column==34)hm_1.put(ashot,cellValue);
        }

        // This is the highest shot present in both maps. lastKey throws if either map is empty,
        // and the catch below then ends the method without writing a PNG.
        last=Math.min(hm.lastKey(),hm_1.lastKey());


        for(int i:hm.keySet())
        {
            // Column 33 values are multiplied by 10 both here and in the average. Column 34 is
            // used as stored.
            if(i==last) seriesLast.add(i, hm.get(i)*10);
            else
            series.add(i, hm.get(i)*10);
        }


        for(int i:hm_1.keySet())
        {
            if(i==last) series1Last.add(i, hm_1.get(i));
            else
            series1.add(i, hm_1.get(i));
        }

        for(double i:hm.values())
        {
            // Zero values still appear as points but are left out of the average. For example,
            // values 2, 0 and 4 give (20+40)/2 = 30.
            if(i==0) continue;
            average+=i*10;
            count++;
        }
        // If every value is zero, count is 0 and the double division gives NaN, which is printed
        // as such in the bottom title.
        average/=(count);

        for(double i:hm_1.values())
        {
            if(i==0) continue;
            average1+=i;
            count1++;
        }
        average1/=(count1);


        XYSeriesCollection dataCollection = new XYSeriesCollection(series);
        dataCollection.addSeries(series1);
        dataCollection.addSeries(seriesLast);
        dataCollection.addSeries(series1Last);
        NumberAxis vertiAxis = new NumberAxis("Pbar Intensities in Main Injector");
        NumberAxis horiAxis = new NumberAxis("Store Number");
        vertiAxis.setAutoRangeIncludesZero(false);
        horiAxis.setAutoRangeIncludesZero(false);

        XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
        XYLineAndShapeRenderer renderer =  new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);
        plot.setRenderer(renderer);

          renderer.setSeriesPaint(2, renderer.lookupSeriesPaint(0));
          renderer.setSeriesShape(2, LastShape);
          renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(1));
          renderer.setSeriesShape(3, LastShape);

        JFreeChart chart = new JFreeChart("Pbar Intensities in 1E09 in Main Injector vs Store Number" , JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        TextTitle subtitle=new TextTitle("store "+value[0]+"-"+last);
        subtitle.setFont(new Font("SansSerif", Font.PLAIN,14));
        subtitle.setPosition(RectangleEdge.TOP);
        subtitle.setPaint(Color.orange.darker());
        subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        chart.addSubtitle(subtitle);

        TextTitle avetitle=new TextTitle("Avg MI 8 GeV="+String.format("%4.4f",average)+" 150 GeV="+String.format("%4.4f",average1));
        avetitle.setFont(new Font("SansSerif", Font.PLAIN,14));
        avetitle.setPosition(RectangleEdge.BOTTOM);
        avetitle.setPaint(Color.orange.darker());
        avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
        avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        chart.addSubtitle(avetitle);

        String fileName = "Plot66PbarMIvsStore.png";
        generatePNGPlot(fileName,chart);

        pt("end create 23");
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }


}
