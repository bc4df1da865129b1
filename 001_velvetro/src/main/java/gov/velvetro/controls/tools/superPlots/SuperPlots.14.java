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

public class SuperPlots implements DbServer.Constants
{
	public static String data_table = "plotter.new_sda_supertable_IV";
	public static String corrected_table = "plotter.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);
	
    /**
     * Plots column ycol against column xcol for the shots between START_DATE and END_DATE,
     * overlays the top 10 shots of getTop10AverageShot and getTop10CDFDelivered, marks the
     * last store separately and saves the chart as a PNG. Corrected values from
     * corrected_table take precedence over the raw values from data_table.
     */
    public void generateSingleTop10(int xcol, int ycol, boolean isXrange, boolean isYrange, double xmin, double xmax, double ymin, double ymax, String title, String xSub, String ySub, String rootSeries, String fn)
    {
    	pt("single top 10 plot: isXrange="+isXrange+" isYrange="+isYrange+" xmin="+xmin+" xmax="+xmax+" ymin = "+ymin+" ymax="+ymax);
    	int[] bothShot = getBothShot(START_DATE, END_DATE);
    	// A zero in either shot bound is treated as a failed lookup and nothing is plotted.
    	if(bothShot[0]==0||bothShot[1]==0)
    	{
    		pt("shot[0]="+bothShot[0]+" shot[1]="+bothShot[1]+" fail, abort");
    		return;
    	}
    	
    	XYSeries seriesInit = new XYSeries("Top 10 initia "+rootSeries, true, true);
    	XYSeries seriesDeli = new XYSeries("Top 10 delivered "+rootSeries, true, true);
    	XYSeries series = new XYSeries(rootSeries, true, true);
    	// Unlike the other series this one rejects a repeated x value by throwing, which the catch
    	// below turns into no PNG.
    	XYSeries seriesLast = new XYSeries("last store "+rootSeries, true, false);
        try
        {
        	String sql =
        	"select * from "+data_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
        	
        	String sql_new =
        	"select * from "+corrected_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
        	CachedResultSet rs = ADBS.executeQuery(sql_new);
        	// Corrected values keyed as shot and column joined by a dash, e.g. shot 1234, column 5
        	// gives "1234-5"; a key found here overrides the raw cell.
        	TreeMap<String,Double> values_co = new TreeMap<String,Double>();
        	int shot=0;
        	String cell="";
        	int column=0;
        	double xx=0, yy=0;
        	while(rs.next()){
    			shot = rs.getInt("shot");
    			column = rs.getInt("column");
    			cell = rs.getString("cell");
    			// Only cells that upper-casing leaves unchanged are parsed, so a cell with any
    			// lower-case letter is skipped here and in every later loop.
    			if(!cell.equals(cell.toUpperCase())) continue;
    			values_co.put(shot+"-"+column, Double.parseDouble(cell));
    		}
        	
        	rs = ADBS.executeQuery(sql);
        	// The first pass only finds the highest shot with a usable cell in each column,
        	// relying on the ascending shot order of the query.
        	int last=0, xlast=0,ylast=0;
        	
            while(rs.next())
            {
            	shot = rs.getInt("shot");
            	column = rs.getInt("column");
            	cell = rs.getString("cell");
            	if(!cell.equals(cell.toUpperCase())) continue;
            	if(column==xcol) xlast = shot;
            	else ylast = shot;
            }
            // Rewinds so the same rows can be read a second time for the points.
            rs.beforeFirst();
            // The last store is the newest shot that has both columns, e.g. x seen up to 1200 and
            // y up to 1198 gives 1198.
            last = Math.min(xlast,ylast);
            
            // Points are built in pairs: an xcol row gives x, and the row right after it gives y,
            // under the shot taken from the x row.
            while(rs.next())//get data in this range
            {
            	shot = rs.getInt("shot");
            	column = rs.getInt("column");
            	cell = rs.getString("cell");
            	if(!cell.equals(cell.toUpperCase())){rs.next();continue;}
            	if(column!=xcol){ continue;}
        		if(values_co.containsKey(shot+"-"+column))
        			xx=values_co.get(shot+"-"+column);
        		else 
        			xx = Double.parseDouble(cell);
            	
            	// If no row follows the x row, the loop ends and that x value is dropped.
            	if(!rs.next()) break;
            	
            	cell = rs.getString("cell");
            	column = rs.getInt("column");
            	if(!cell.equals(cell.toUpperCase())){continue;}
        		if(values_co.containsKey(shot+"-"+column))
        			yy=values_co.get(shot+"-"+column);
        		else 
        			yy = Double.parseDouble(cell);
            	
            	// Out-of-range values are clamped to the nearest bound, not dropped, e.g. xmin 0,
            	// xmax 10 and xx 12 give 10.
            	if(isXrange)
                {
            		if(xx<xmin||xx>xmax)
            		{
            			pt("xx "+xx+" out of range");
            			if(xx<xmin)
            				xx = xmin;
            			else
            				xx = xmax;
            		}
                }
            	if(isYrange)
                {
            		if(yy<ymin||yy>ymax){
            			pt("yy "+yy+" out of range");
            			if(yy<ymin)
            				yy = ymin;
            			else
            				yy = ymax;
            		}
                }
            	// The last store goes into its own series so it can be drawn with a distinct
            	// shape.
            	if(shot==last)	seriesLast.add(xx,yy);
            	else series.add(xx,yy);
            }
            
            
            int topInit[] = getTop10AverageShot();//top 10
            int topDeli[] = getTop10CDFDelivered();
            String init="", deli="";
            // Joins the ten shots with "or", e.g. " shot=5 or  shot=7" for two; both arrays must
            // hold at least ten entries.
            for(int i=0;i<10;i++){
            	if(i==9)
            	{
            		init += (" shot="+topInit[i]);
            		deli += (" shot="+topDeli[i]);
            	}
            	else
            	{
            		init += (" shot="+topInit[i]+" or ");
            		deli += (" shot="+topDeli[i]+" or ");
            	}
            }
            
            String sql_init = "select * from "+data_table+" where ("+init+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column"; 
        	String sql_deli = "select * from "+data_table+" where ("+deli+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
        	
        	String sql_init_co = "select * from "+corrected_table+" where ("+init+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column"; 
        	String sql_deli_co = "select * from "+corrected_table+" where ("+deli+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
            
        	CachedResultSet rs_init = ADBS.executeQuery(sql_init);
        	CachedResultSet rs_deli = ADBS.executeQuery(sql_deli);
        	CachedResultSet rs_init_co = ADBS.executeQuery(sql_init_co);
        	CachedResultSet rs_deli_co = ADBS.executeQuery(sql_deli_co);
        	
        	TreeMap<String,Double> value_init_co = new TreeMap<String,Double>();
        	TreeMap<String,Double> value_deli_co = new TreeMap<String,Double>();
        	
        	while(rs_init_co.next()){
    			shot = rs_init_co.getInt("shot");
    			column = rs_init_co.getInt("column");
    			cell = rs_init_co.getString("cell");
    			if(!cell.equals(cell.toUpperCase())) continue;
    			value_init_co.put(shot+"-"+column, Double.parseDouble(cell));
    		}
        	
        	while(rs_deli_co.next()){
    			shot = rs_deli_co.getInt("shot");
    			column = rs_deli_co.getInt("column");
    			cell = rs_deli_co.getString("cell");
    			if(!cell.equals(cell.toUpperCase())) continue;
    			value_deli_co.put(shot+"-"+column, Double.parseDouble(cell));
    		}
        	
            // The top-10 pairing follows the same x-then-next-row rule as the main loop.
            while((rs_init!=null) && rs_init.next())//get data
            {
            	shot = rs_init.getInt("shot");
            	cell = rs_init.getString("cell");
            	column = rs_init.getInt("column");
            	if(!cell.equals(cell.toUpperCase())){rs_init.next();continue;}
            	if(column!=xcol){continue;}
            	if(value_init_co.containsKey(shot+"-"+column))
        			xx=value_init_co.get(shot+"-"+column);
        		else 
        			xx = Double.parseDouble(cell);
            	
            	
            	if(!rs_init.next()) break;
            	
            	cell = rs_init.getString("cell");
            	column = rs_init.getInt("column");
            	if(!cell.equals(cell.toUpperCase())) continue;
            	
            	if(value_init_co.containsKey(shot+"-"+column))
        			yy=value_init_co.get(shot+"-"+column);
        		else 
        			yy = Double.parseDouble(cell);

            	if(isXrange)
                {
            		if(xx<xmin||xx>xmax){
            			pt("init xx "+xx+" out of range");
            			if(xx<xmin)
            				xx = xmin;
            			else
            				xx = xmax;
            		}
                }
            	if(isYrange)
                {
            		if(yy<ymin||yy>ymax){
            			pt("init yy "+yy+" out of range");
            			if(yy<ymin)
            				yy = ymin;
            			else
            				yy = ymax;
            		}
                }
            	seriesInit.add(xx,yy);
            }
            rs_init.close();
            

            while((rs_deli!=null) && rs_deli.next())//get data
            {
            	shot = rs_deli.getInt("shot");
            	cell = rs_deli.getString("cell");
            	column = rs_deli.getInt("column");
            	if(!cell.equals(cell.toUpperCase())){rs_deli.next();continue;}
            	if(column!=xcol){continue;}
            	if(value_deli_co.containsKey(shot+"-"+column))
        			xx=value_deli_co.get(shot+"-"+column);
        		else 
        			xx = Double.parseDouble(cell);
            	if(!rs_deli.next()) break;
            	
            	cell = rs_deli.getString("cell");
            	column = rs_deli.getInt("column");
            	if(!cell.equals(cell.toUpperCase())) continue;
            	if(value_deli_co.containsKey(shot+"-"+column))
        			yy=value_deli_co.get(shot+"-"+column);
        		else 
        			yy = Double.parseDouble(cell);

            	if(isXrange)
                {
            		if(xx<xmin||xx>xmax){
            			pt("deli xx "+xx+" out of range");
            			if(xx<xmin)
            				xx = xmin;
            			else
            				xx = xmax;
            		}
                }
            	if(isYrange)
                {
            		if(yy<ymin||yy>ymax){
            			pt("deli yy "+yy+" out of range");
            			if(yy<ymin)
            				yy = ymin;
            			else
            				yy = ymax;
            		}
                }

            	seriesDeli.add(xx,yy);
            }
            
            // Series order fixes their indices: 0 top initial, 1 top delivered, 2 main, 3 last
            // store, which the renderer calls rely on.
            XYSeriesCollection dataCollection = new XYSeriesCollection(seriesInit);
            dataCollection.addSeries(seriesDeli);
            dataCollection.addSeries(series);
            dataCollection.addSeries(seriesLast);
            
            NumberAxis horiAxis = new NumberAxis(xSub);
            NumberAxis vertiAxis = new NumberAxis(ySub);
            horiAxis.setAutoRangeIncludesZero(false);
            vertiAxis.setAutoRangeIncludesZero(false);
            // Only the vertical axis is pinned; the horizontal one auto-ranges without being
            // forced to include zero.
            if(isYrange) vertiAxis.setRange(ymin, ymax);
            
            XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
            // Points are drawn as shapes only, with no connecting lines.
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            // the last store shares the colour of the main series but gets its own shape
            renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
            renderer.setSeriesShape(3, LastShape);
            
            JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
            // Subtitle spans from the first shot of the range to the last store found above.
            TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            
            subtitle.setPaint(Color.green.darker());
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
            chart.addSubtitle(subtitle);

            generatePNGPlot(fn, chart);
        	
        }
        catch (Exception ex) {ex.printStackTrace();}
        
        
        // Reached both after a saved chart and after any exception, including a failed number
        // parse, which ends the plot without a PNG.
        pt("end single top 10 plot.");
    }
}
