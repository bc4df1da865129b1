package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.SimpleDateFormat;
import java.util.Iterator;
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

/**
 * Builds plot 11 from shot rows in the raw and corrected tables between START_DATE and END_DATE.
 */
public class SuperPlots implements  
                    DbServer.Constants {

    public static String  data_table = "tbolsh.new_sda_supertable_IV";
    public static String  corrected_table = "tbolsh.usr_sda_supertable_IV";
    public static String        START_DATE = "10/01/2010";
    public static String        END_DATE = "09/30/2011";
    /**
     * Cross marker reserved for the last store's point.
     */
    public static Shape LastShape = ShapeUtilities.createRegularCross(4.2F, 7.4F);
    public static Color ReplaceYellow = Color.magenta.darker();
    Color yellow = new Color(255, 255, 85);

    public void create_11_AverageLumdividedbySumvsLength() {
        pt("create 11 plot average integrated luminosity divided by the sum of store length and shot setup vs store length,col x: 6, column y: (18+19)/(2*(6+4-1)), plus top 10");

        int[] shot = getBothShot(START_DATE, END_DATE);
        // A zero in either bound means getBothShot found no shot for that date, so nothing is
        // queried.
        if(shot[0]==0 || shot[1]==0) {
            pt("shot["+0+"]=" + shot[0] + "    shot["+1+"]=" + shot[1] + " fail, abort");
            return;
        }

        try {
            String sql = "select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6) and cell!='' order by shot,column";
            String sql_usr = "select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6) and cell!='' order by shot,column";
            CachedResultSet rs = ADBS.executeQuery( sql );
            int ashot;
            String cell;
            int column;
            long ms;
            double cellValue=0;
            TreeMap value1 = new TreeMap();
            TreeMap value4 = new TreeMap();
            TreeMap value6 = new TreeMap();
            TreeMap value18 = new TreeMap();
            TreeMap value19 = new TreeMap();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            int i;
            int last10 = 0;

            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                // Any cell containing a lowercase letter is skipped here, so only digits, signs,
                // punctuation and uppercase text reach the parsers below.
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                // Columns 1 and 4 hold date-time text for sdf; every other column is parsed as a
                // double, and a non-numeric cell throws and ends the whole plot.
                if(column!=1 && column!=4) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        // Milliseconds since the epoch become hours, e.g. 7,200,000 ms gives 2.0,
                        // so v4 - v1 below is a difference in hours.
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }

            // The corrected table is read after the raw table so that TreeMap.put replaces any raw
            // value for the same shot and column; swapping the two queries would let raw values
            // win.
            rs = ADBS.executeQuery( sql_usr );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=4 && column!=1) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }

            XYSeries series_0 = new XYSeries("ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)", true, true);
            XYSeries series_0Last = new XYSeries("last store", true, true);
            // Nine slots are sized for the ten newest shots minus the one drawn as the last store.
            XYSeries series9[]=new XYSeries[9];
            double x, y;
            double v1, v4, v6, v18, v19;
            int cc=0;
            // The tenth-highest shot number that has a column 19 value becomes the cutoff, so the
            // ten newest such shots are drawn individually; with fewer than ten keys the cutoff
            // stays 0.
            Iterator it = value19.descendingKeySet().iterator();
            while (it.hasNext()) {
                i = ((Integer) it.next()).intValue();
                cc++;
                if(cc==10) {
                    last10 = i;
                    break;
                }
            }
            // lastKey throws NoSuchElementException on an empty map, which the outer catch turns
            // into a stack trace and no PNG.
            int last = Math.min(((Integer)value18.lastKey()).intValue(), ((Integer) value19.lastKey()).intValue());
            cc = 0;
            // Shots are visited in ascending order because the key set of a TreeMap is sorted.
            for(Iterator i_it=value6.keySet().iterator();i_it.hasNext();) {
                i = ((Integer)i_it.next()).intValue();
                // A shot is plotted only when all five columns are present; gaps are logged and
                // skipped.
                if(value4.get(i)==null || value1.get(i)==null || value18.get(i)==null || value19.get(i)==null) {
                    pt("find null " + i);
                    continue;
                }
                v1 = ((Double)value1.get(i)).doubleValue();
                v4 = ((Double)value4.get(i)).doubleValue();
                v6 = ((Double)value6.get(i)).doubleValue();
                v18 = ((Double)value18.get(i)).doubleValue();
                v19 = ((Double)value19.get(i)).doubleValue();
                // sanity check divisor
                if( (v6+v4-v1) == 0 ) {
                    pt("divident is 0 " + i);
                    continue;
                }
                x = v6;
                // Worked example: v6=20, v4-v1=2, v18=300, v19=280 gives y = 580 / (2*22) ≈ 13.18.
                y = (v18+v19)/(2*(v6+v4-v1));
                // The last store gets its own series and cross shape; other shots at or above the
                // cutoff each get a series named by shot number, so each has its own legend entry.
                if(i==last) {
                    series_0Last.add(x, y);
                } else if(i>=last10) {
                    series9[cc] = new XYSeries(""+i, true, true);
                    series9[cc].add(x,y);
                    cc++;
                }
                else
                    series_0.add(x, y);
            }
            // get the top 10 shot numbers
            int[] topAve = getTop10AverageShot();
            int[] topCDF = getTop10CDFDelivered();
            String ave="";
            String cdf="";

            // The clauses are joined with " or " and the tenth gets none, giving a valid WHERE
            // clause; ten entries are read from each array.
            for(i=0; i<10; i++) {
                if(i==9) {
                    ave += (" shot="+topAve[i]);
                    cdf += (" shot="+topCDF[i]);
                }
                else {
                    ave += (" shot="+topAve[i]+" or ");
                    cdf += (" shot="+topCDF[i]+" or ");
                }
            }
            // create 2 more series for top10 shots
            String sql_ave = "select * from "+data_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";
            String sql_cdf = "select * from "+data_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";
            String sql_ave_usr = "select * from "+corrected_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";
            String sql_cdf_usr = "select * from "+corrected_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";

            XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
            XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);

            // The maps are replaced so the top-10 points are not mixed with the season's shots.
            value1 = new TreeMap();
            value4 = new TreeMap();
            value6 = new TreeMap();
            value18 = new TreeMap();
            value19 = new TreeMap();
            rs = ADBS.executeQuery( sql_ave );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=1 && column!=4) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }
            rs = ADBS.executeQuery( sql_ave_usr );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=4 && column!=1) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }

            for(Iterator i_it=value6.keySet().iterator();i_it.hasNext();) {
                i = ((Integer)i_it.next()).intValue();
                if(value4.get(i)==null || value1.get(i)==null || value18.get(i)==null || value19.get(i)==null) {
                    pt("find null " + i);
                    continue;
                }
                v1 = ((Double)value1.get(i)).doubleValue();
                v4 = ((Double)value4.get(i)).doubleValue();
                v6 = ((Double)value6.get(i)).doubleValue();
                v18 = ((Double)value18.get(i)).doubleValue();
                v19 = ((Double)value19.get(i)).doubleValue();
                // sanity check divisor
                if( (v6+v4-v1) == 0 ) {
                    pt("divident is 0 " + i);
                    continue;
                }
                x = v6;
                y = (v18+v19)/(2*(v6+v4-v1));
                series_1.add(x, y);
            }
            // Only the result set last assigned to rs is closed here.
            rs.close();

            value1 = new TreeMap();
            value4 = new TreeMap();
            value6 = new TreeMap();
            value18 = new TreeMap();
            value19 = new TreeMap();
            rs = ADBS.executeQuery( sql_cdf );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=1 && column!=4) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }
            rs = ADBS.executeQuery( sql_cdf_usr );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=4 && column!=1) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }
            for(Iterator i_it=value6.keySet().iterator();i_it.hasNext();) {
                i = ((Integer)i_it.next()).intValue();
                if(value4.get(i)==null || value1.get(i)==null || value18.get(i)==null || value19.get(i)==null) {
                    pt("find null " + i);
                    continue;
                }
                v1 = ((Double)value1.get(i)).doubleValue();
                v4 = ((Double)value4.get(i)).doubleValue();
                v6 = ((Double)value6.get(i)).doubleValue();
                v18 = ((Double)value18.get(i)).doubleValue();
                v19 = ((Double)value19.get(i)).doubleValue();
                // sanity check divisor
                if( (v6+v4-v1) == 0 ) {
                    pt("divident is 0 " + i);
                    continue;
                }
                x = v6;
                y = (v18+v19)/(2*(v6+v4-v1));
                series_2.add(x, y);
            }
            rs.close();

            // Series order fixes renderer indices: 0 top initial, 1 top delivered, 2 season, 3
            // last store, then up to nine recent shots.
            XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
            datacollection.addSeries(series_2);
            datacollection.addSeries(series_0);
            datacollection.addSeries(series_0Last);
            for(i=0; i<9; i++)
                if(series9[i]!=null)
                    datacollection.addSeries(series9[i]);

            NumberAxis rangeAxis = new NumberAxis("Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)");
            NumberAxis domainAxis = new NumberAxis("store length");
            XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            // Series 3 takes the season series colour and is set apart only by LastShape.
            renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
            renderer.setSeriesShape(3, LastShape);
            // There are 13 indices, the four fixed series plus up to nine recent ones; any default
            // paint equal to the yellow field is swapped for ReplaceYellow.
            for(i=0;i<13;i++) {
                Color color = (Color)renderer.lookupSeriesPaint(i);
                if(color.equals(yellow)) {
                    renderer.setSeriesPaint(i, ReplaceYellow);
                }
            }
            JFreeChart chart = new JFreeChart("Average Integrated Luminosity divided by the sum of store length and shot setup vs store length",
                            JFreeChart.DEFAULT_TITLE_FONT,
                            plot,
                            true);

            // The subtitle range ends at the last store, not at shot[1].
            TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            subtitle.setPaint(Color.green.darker());
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
            chart.addSubtitle(subtitle);

            String fileName = "new_10AverageLumdividSumvsStoreLength.png";
            // create a PNG snapshot of the plot
            generatePNGPlot(fileName, chart);

        } catch (Exception ex) {
            // Any exception ends the plot without a file, but the end message below is still
            // printed.
            ex.printStackTrace();
        }

        pt("end plot 11");
    }

}
