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

public class SuperPlots implements DbServer.Constants
{
    /**
     * Rows from this table can be overridden per shot and column by corrected_table.
     */
    public static String data_table = "plotuser.new_sda_supertable_IV";
    public static String corrected_table = "plotuser.usr_sda_supertable_IV";

    public static String START_DATE = "10/01/2010";
    public static String END_DATE = "09/30/2011";
    public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);

    /*************************************************************
     Fitted luminosity integrated over 15 hrs, per store:
     L(t) = L0 * exp(-t / (B + C1 * t^C2))
     L0..........Initial store luminosity (column 175)
     B...........Fit contribution  Beam lifetime (column 176)
     C1..........Fit contribution  (column 177)
     C2..........Fit contribution  Exponent (column 178)
     Note: If the integrated luminosity > 30000 then drop store
      *************************************************************/
    public void create_w79_fitIntagretedLum()
    {
        int[]                   bothShot;
        double                  intLum;    // for integrated luminosity
        CachedResultSet         rs;
        CachedResultSet         rs_new;
        double                  v175;
        double                  v176;
        double                  v177;
        double                  v178;
        double                  v1;
        double                  v4;
        

        pt("create w79, begin fit integrated luminosity vs store number, col 175,176,177,178, (1,4) vs 0 , using real store setup time");
        
        bothShot = getBothShot(START_DATE, END_DATE);
        // A zero in either slot skips both queries and the plot.
        if( bothShot[0] != 0 && bothShot[1] != 0 )
        {
            try
            {
                String cell;
                String sql = "select * from " + data_table + " where shot>=" + bothShot[0] + " and shot<=" + bothShot[1]
                        + " and (column=175 or column=176 or column=177 or column=178 or column=1 or column=4)" + " and cell!='' order by shot";

                rs = ADBS.executeQuery(sql);

                String sql_new = "select * from " + corrected_table + " where shot>=" + bothShot[0] + " and shot<=" + bothShot[1]
                        + " and (column=175 or column=176 or column=177 or column=178 or column=1 or column=4)" + " and cell!='' order by shot";

                rs_new = ADBS.executeQuery(sql_new);

                double cellValue = 0;

                TreeMap<Integer, Double> value175 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value176 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value177 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value178 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value1 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value4 = new TreeMap<Integer, Double>();
                
                // The series is auto-sorted by shot, and duplicate x values are allowed.
                XYSeries series = new XYSeries("Fit Integrated Luminosity in 15 hrs", true, true);

                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                while( rs != null && rs.next() )
                {
                    int ashot = rs.getInt("shot");
                    cell = rs.getString("cell");
                    int column = rs.getInt("column");

                    // Only cells without lowercase letters are kept. A cell with uppercase letters
                    // still reaches the parse, and any parse failure ends the whole plot through
                    // the catch.
                    if( !cell.equals(cell.toUpperCase()) ) continue; // skip has letter cell

                    // Date columns become epoch seconds so that they can be stored in the same
                    // Double maps as the numeric columns.
                    if( column == 1 || column == 4 ) // turn date to second
                    {
                        cellValue = format.parse(cell).getTime() / 1000.0;
                    } else
                    {
                        // assume it's a number
                        cellValue = Double.parseDouble(cell);
                    }

                    // put the value into corresponding treemap
                    switch(column)
                    {
                        case 175:
                            value175.put(ashot, cellValue);
                            break;
                        case 176:
                            value176.put(ashot, cellValue);
                            break;
                        case 177:
                            value177.put(ashot, cellValue);
                            break;
                        case 178:
                            value178.put(ashot, cellValue);
                            break;
                        case 1:
                            value1.put(ashot, cellValue);
                            break;
                        case 4:
                            value4.put(ashot, cellValue);
                            break;
                    }
                }
                rs.close();

                while( rs_new != null && rs_new.next() )
                {
                    int ashot = rs_new.getInt("shot");
                    int column = rs_new.getInt("column");
                    cell = rs_new.getString("cell");

                    if( !cell.equals(cell.toUpperCase()) ) continue; // skip has letter cell

                    if( column == 1 || column == 4 ) // turn date to second
                    {
                        cellValue = format.parse(cell).getTime() / 1000.0;
                    } else
                    {
                        // assume it's a number
                        cellValue = Double.parseDouble(cell);
                    }

                    // put the value into corresponding treemap
                    // override original table if has repalce data
                    switch(column)
                    {
                        case 175:
                            value175.put(ashot, cellValue);
                            break;
                        case 176:
                            value176.put(ashot, cellValue);
                            break;
                        case 177:
                            value177.put(ashot, cellValue);
                            break;
                        case 178:
                            value178.put(ashot, cellValue);
                            break;
                        case 1:
                            value1.put(ashot, cellValue);
                            break;
                        case 4:
                            value4.put(ashot, cellValue);
                            break;
                    }
                }

                // use last store as seperate series
                int last = value175.lastKey();
                // last is the smallest of the six highest shots, so it may be lower than the
                // highest shot in value175.
                last = Math.min(last, value176.lastKey());
                last = Math.min(last, value177.lastKey());
                last = Math.min(last, value178.lastKey());
                last = Math.min(last, value1.lastKey());
                last = Math.min(last, value4.lastKey());

                // The series is sorted, and duplicate x values are not allowed.
                XYSeries series_last = new XYSeries("Last Store "+last, true, false);

                double L0;
                double B;

                double C1;
                double C2;

                double fitLum;

                intLum = 0;
                double lastLumCalc = 0;
                double tLast = 0;  // previous time step

                double shotSetupTime = 0;
                double tStore = 15;        // store population time 15 hrs
                
                for(int i : value175.keySet())
                {
                    // A shot missing any of the six columns after the merge is only logged and
                    // does not appear in either series.
                    if( value175.get(i) != null
                     && value176.get(i) != null 
                     && value177.get(i) != null 
                     && value178.get(i) != null 
                     && value1.get(i)   != null
                     && value4.get(i)   != null )
                    {
                        v175 = value175.get(i);
                        v176 = value176.get(i);
                        v177 = value177.get(i);
                        v178 = value178.get(i);
                        v1   = value1.get(i);
                        v4   = value4.get(i);
                        
                        L0 = v175;
                        B = v176;
                        C1 = v177;
                        C2 = v178;
                        
                        // Columns 4 and 1 are in seconds, so a difference of 7200 s gives 2 hrs.
                        shotSetupTime = (v4-v1)/3600;  // setup time in hrs
                        
                        // reset for each store
                        intLum = 0.0;
                        lastLumCalc = 0.0;
                        tLast = 0.0;
                        // This is a trapezoid sum over 10-minute steps. tStore*6 gives 90 steps, k
                        // = 0..89, so t runs from 0 to 14.833 hrs. At k = 0, t equals tLast, so
                        // that step adds nothing.
                        for (int k=0;k<tStore*6;k++)
                        {
                              double t=k/6.;
                              
                              fitLum = L0 * Math.exp(-t / (B + C1 * Math.pow(t, C2)) );
                              // formula to calculate integrated luminosity
                              intLum = intLum + (t-tLast)*0.5*(fitLum + lastLumCalc)*3.6;
                              
                              // save previous data
                              lastLumCalc = fitLum;
                              tLast = t;
                        }
                        // take care of last interval t = tStore
                        fitLum = L0 * Math.exp(-tStore / (B + C1 * Math.pow(tStore, C2)) );
                        intLum = intLum + (tStore-tLast)*0.5*(fitLum + lastLumCalc)*3.6/1000;
                        
                        // A store above 30000 is left out of both series, including when it is the
                        // last store.
                        if( intLum > 30000) // drop the unusual data
                        {
                            continue;
                        }
                        // Exactly one shot can match last, so series_last holds at most one point.
                        if( i == last) series_last.add(i, intLum);
                        else series.add(i, intLum);
                    } else
                    {
                        pt("find null " + i);
                    }
                }
                XYSeriesCollection dataCollection = new XYSeriesCollection(series);
                dataCollection.addSeries(series_last);

                NumberAxis vertiAxis = new NumberAxis("Fit Integrated Luminosity in 15 hrs");  // verical axis
                NumberAxis horiAxis = new NumberAxis("Store Number");
                // Store numbers are far from zero, so the axis would otherwise stretch down to 0.
                horiAxis.setAutoRangeIncludesZero(false);
                
                
                XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
              
                // Points only, with no line, because stores are plotted as separate values.
                XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);  // no line, has shape
                renderer.setUseOutlinePaint(true);
                plot.setRenderer(renderer);

                renderer.setSeriesPaint(0, Color.blue);

                // This must run before series 1 gets LastShape: series 0 takes the shape the
                // renderer would otherwise have given series 1, and the last store then gets the
                // cross.
                renderer.setSeriesShape(0, (renderer.lookupSeriesShape(1)) ); // use differnet shape for last store
                renderer.setSeriesShape(1, LastShape );
                                                      
                // chart title
                String title = "Fit Integrated Luminosity in 15 hrs";

                // Passing true shows a legend with both series names.
                JFreeChart chart = new JFreeChart(title,  JFreeChart.DEFAULT_TITLE_FONT, plot, true);  // legend show

                // subtitle
                TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-" + last);

                // change font
                subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
                subtitle.setPosition(RectangleEdge.TOP);
                subtitle.setPaint(Color.red);

                // add some space
                subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
                subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
                subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);

                chart.addSubtitle(subtitle);

                String fileName = "plot_79_FitIntegratedLuminosity.png";
                // The PNG is written only if every step above completes. Any exception skips it.
                generatePNGPlot(fileName, chart);

            } catch(Exception ex)
            {
                ex.printStackTrace();
            }
            pt("end of w79,fit integrated luminosity");
        
        } else
        {
            pt("shot[0] = " + bothShot[0]+"    shot[1] = "+bothShot[1]+" fail,abort ... ");
        }
    }


}
