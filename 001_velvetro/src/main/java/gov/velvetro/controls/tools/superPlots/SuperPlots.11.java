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

/**
 * Builds scatter plots of column pairs from the data table. Values from the corrected table
 * override them per shot.
 */
public class SuperPlots
	implements DbServer.Constants
{
	/**
	 * These static fields are public and mutable. Every plot reads them when it runs, so changing
	 * one affects all later plots.
	 */
	public static String data_table = "sdauser.new_sda_supertable_IV";
	public static String corrected_table = "sdauser.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	/**
	 * Marker for the last-store series. It is shared by every chart.
	 */
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);

   /**
    * Same layout as generate_xyTopPlot, fixed to column 180 against 181. Here y is capped at 12
    * only from above, and the axis is always 0–12.
    */
   public void create_69_TauvsInitialLumi()
	{
		pt("plot 69, tau vs initial luminosity in 1/time fits. column 180 (x) vs column 181 (y), 10 top range 0-3");
		int shot[] = getBothShot(START_DATE, END_DATE);
		// A zero at either end means the date range gave no shot bound, and nothing is drawn.
		if(shot[0] == 0 || shot[1] == 0)
		{
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
  			return;
		}
  		try
  		{
			String sql;
			sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<Integer, Double> corrected = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> corrected_y = new TreeMap<Integer, Double>();
			Double xc=null;
			double range = 12;
			double xRange = 50, xmax=400;
			// Only this corrected-table result is checked for null or empty. With no rows, the raw
			// values are used throughout.
			if(rs != null && rs.size()>0)
			{
				while(rs.next())
				{
					int _shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					if(cell.equals(cell.toUpperCase()))
					{
						double celld = Double.parseDouble(cell);
						if(column == 180)
						{
							corrected.put(_shot, celld);
						}
						else if(column == 181)
						{
							corrected_y.put(_shot, celld);
						}
					}
				}
			}
			// Both flags are true, so points are kept sorted by x and duplicate x values are
			// allowed.
			XYSeries series_0 = new XYSeries("initial luminosity", true, true);
			XYSeries series_0Last = new XYSeries("last store initial luminosity", true, true);

			rs = ADBS.executeQuery(sql);
			int last = 0;
			while(rs.next())
			{
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						// Rows are sorted by shot, so this leaves the highest shot with a column
						// 180 value. That shot is plotted separately and closes the subtitle's
						// store range.
						last = _shot;
					}
				}
			}
			rs.beforeFirst();
			while(rs.next())
			{
				boolean get180 = false;
				boolean get181 = false;
 				double x181 = 0.0, x180 = 0.0;
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						x180 = Double.parseDouble(cell);
						get180 = true;
						// A value from the corrected table for this shot replaces the raw cell.
						// The raw value is still parsed first.
						xc = corrected.get(_shot);
						if(xc != null)
						{
							x180 = xc.doubleValue();
						}
					}
					// the y column row follows the x column row of the same shot
				  	rs.next();
					cell = rs.getString("cell");
					column = rs.getInt("column");
					if(column == 181)
					{
						x181 = Double.parseDouble(cell);
						get181 = true;
						xc=corrected_y.get(_shot);
						if(xc!=null)
						{
							x181=xc.doubleValue();
						}
					}
					// Only the top of y is clamped here. A tau of 15 plots at 12, and negative
					// values pass unchanged.
					if(x181>range) x181=range;
					// x is pinned to [50, 400] rather than dropped, so outliers sit on the axis
					// edge. For example, 430 plots at 400 and 20 plots at 50.
					if(x180<xRange) x180=xRange;
					if(x180>xmax) x180=xmax;
					if(get180 && get181)
					{
						if(_shot==last)
						{
							series_0Last.add(x180, x181);
						}
						else
						{
							series_0.add(x180, x181);
						}
					}
				}
			}
			rs.close();

			int[] topAve=getTop10AverageShot();
			int[] topCDF=getTop10CDFDelivered();
			String ave="", cdf="";
			// This builds " shot=a or  shot=b ... shot=j" from the first ten entries. Both arrays
			// must hold at least ten shots, or the index error is caught below and no plot is
			// written.
			for(int i=0;i<10;i++)
			{
				if(i==9) {	ave+=" shot="+topAve[i]; cdf+= " shot=" + topCDF[i]; }
				else {	ave+=" shot="+topAve[i]+" or "; cdf+= " shot=" + topCDF[i] + " or "; }
			}
			String sql_ave="select * from " + data_table + " where (" +ave+ ") and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			String sql_cdf="select * from " + data_table + " where (" +cdf+  ") and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			CachedResultSet rs_ave = ADBS.executeQuery(sql_ave);
			CachedResultSet rs_cdf = ADBS.executeQuery(sql_cdf);
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);

			while(rs_ave.next())
			{
				boolean get181 = false;
				boolean get180 = false;
 				double x181 = 0.0, x180 = 0.0;
				int _shot = rs_ave.getInt("shot");
				String cell = rs_ave.getString("cell");
				int column = rs_ave.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						x180 = Double.parseDouble(cell);
						get180 = true;
						// The correction maps hold only shots inside the date range, so a top-10
						// shot outside it keeps its raw value.
						xc= corrected.get(_shot);
						if(xc!=null)
						{
							x180=xc.doubleValue();
						}
					}
				  	rs_ave.next();
					cell = rs_ave.getString("cell");
					column = rs_ave.getInt("column");
					if(column == 181)
					{
						x181 = Double.parseDouble(cell);
						get181 = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							x181=xc.doubleValue();
						}
					}
					if(x181>range) x181=range;
					if(x180<xRange) x180=xRange;
					if(x180>xmax) x180=xmax;
					if(get180 && get181)
					{
						series_1.add(x180, x181);
					}
				}
			}
			rs_ave.close();

			while(rs_cdf.next())
			{
				boolean get181 = false;
				boolean get180 = false;
 				double x181 = 0.0, x180 = 0.0;
				int _shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");
				int column = rs_cdf.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						x180 = Double.parseDouble(cell);
						get180 = true;
						xc = corrected.get(_shot);
						if(xc!=null)
						{
							x180=xc.doubleValue();
						}
					}
				  	rs_cdf.next();
					cell = rs_cdf.getString("cell");
					column = rs_cdf.getInt("column");
					if(column == 181)
					{
						x181 = Double.parseDouble(cell);
						get181 = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							x181=xc.doubleValue();
						}
					}
					if(x181>range) x181=range;
					if(x180<xRange) x180=xRange;
					if(x180>xmax) x180=xmax;
					if(get180 && get181)
					{
						series_2.add(x180, x181);
					}
				}
			}
			rs_cdf.close();
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			NumberAxis rangeAxis = new NumberAxis("tau(hours), 1/time fit");
			NumberAxis domainAxis = new NumberAxis("Initial Luminosity in 1E30");
			rangeAxis.setRange(0, range);
			domainAxis.setRange(xRange, xmax);
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Series index 3 is the last store (added fourth below). It takes series 2's colour
			// and the cross marker, so it reads as the all-shots series with a distinct marker.
			// Reordering the addSeries calls breaks this.
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart("Tau vs Initial Luminosity in the 1/time Lifetime Fits", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot in the date range to the last plotted store, not
			// to shot[1].
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
			subtitle.setFont(new Font("SansSerif", 0, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05D, 0.05D, 0.05D, 0.05D));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = "Plot31TauvsInitialLumi.png";
			generatePNGPlot(fileName, chart);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		pt("plot 69 end");
	}

	/**
	 * Draws column xcol against column ycol for all shots between START_DATE and END_DATE, using
	 * corrected values where present. It overlays the top-10 average and top-10 delivered shots
	 * and marks the last store. x is always pinned to [50, 400]. y is clamped to [0, theRange]
	 * only when theRange > 0. The PNG is written to fn. Errors are printed, not thrown.
	 */
	public void generate_xyTopPlot(int xcol, int ycol, double theRange, String title, String xSub, String ySub, String xSery, String fn)
	{
		pt("generate_xy_plot: xcol=" + xcol + "\tycol=" + ycol + "\ttitle=" + title + "\txsub=" + xSub + "\tysub=" + ySub + "\tfile=" + fn);
		int shot[] = getBothShot(START_DATE, END_DATE);
		int last = 0;
		if(shot[0] == 0 || shot[1] == 0)
		{
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
  			return;
		}
  		try
  		{
			String sql;
			boolean isRange = theRange>0.0;
			double xmin=50, xmax=400;
			sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=" + xcol + " or column=" + ycol + ") " +
				"and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=" + xcol + " or column=" + ycol + ")" +
			" and cell!='' order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<Integer, Double> corrected = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> corrected_y = new TreeMap<Integer, Double>();
			Double xc=null;

			double range = theRange;
			if(rs != null && rs.size()>0)
			{
				while(rs.next())
				{
					int _shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					// Same cell filter as the main query. A later row for the same shot and column
					// replaces the earlier value in the map.
					if(cell.equals(cell.toUpperCase()))
					{
						double celld = Double.parseDouble(cell);
						if(column == xcol)
						{
							corrected.put(_shot, celld);
						}
						else if(column == ycol)
						{
							corrected_y.put(_shot, celld);
						}
					}

				}
			}

			XYSeries series_0 = new XYSeries(xSery, true, true);
			XYSeries series_0Last = new XYSeries("last store " + xSery, true, true);
			rs = ADBS.executeQuery(sql);
			while(rs.next())
			{
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					// Rows are sorted by shot, so this leaves the highest shot that has a y value.
					// That shot gets its own series and ends the subtitle's store range.
					if(column == ycol)	last = _shot;
				}
			}
			rs.beforeFirst();
			while(rs.next())
			{
				boolean gety = false;
				boolean getx = false;
 				double xY = 0.0, xX = 0.0;
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == xcol)
					{
						xX = Double.parseDouble(cell);
						getx = true;
						xc = corrected.get(_shot);
						if(xc != null)
						{
							xX = xc.doubleValue();
						}
					}
					// the y column row follows the x column row of the same shot
				  	rs.next();
					cell = rs.getString("cell");
					column = rs.getInt("column");
					if(column == ycol)
					{
						xY = Double.parseDouble(cell);
						gety = true;
						xc=corrected_y.get(_shot);
						if(xc!=null)
						{
							xY=xc.doubleValue();
						}
					}
					// Clamping applies only when a positive range was given. For example, with
					// range 3.0, -0.4 plots at 0 and 4.1 plots at 3.
					if(isRange && xY<0.0) xY=0.0;
					if(isRange && xY>range) xY=range;
					if(xX<xmin) xX=xmin;
					if(xX>xmax) xX=xmax;
					if(getx && gety)
					{
						if(_shot==last)
						{
							series_0Last.add(xX, xY);
						}
						else
						{
							series_0.add(xX, xY);
						}
					}
				}
			}
			rs.close();

			int[] topAve=getTop10AverageShot();
			int[] topCDF=getTop10CDFDelivered();
			String ave="", cdf="";
			for(int i=0;i<10;i++)
			{
				if(i==9) {	ave+=" shot="+topAve[i]; cdf+= " shot=" + topCDF[i]; }
				else {	ave+=" shot="+topAve[i]+" or "; cdf+= " shot=" + topCDF[i] + " or "; }
			}
			String sql_ave="select * from " + data_table + " where (" +ave+ ") and (column=" + xcol + " or column=" + ycol + ")" +
				" and cell!='' order by shot,column";
			String sql_cdf="select * from " + data_table + " where (" +cdf+  ") and (column=" + xcol + " or column=" + ycol + ")" +
				" and cell!='' order by shot,column";
			CachedResultSet rs_ave = ADBS.executeQuery(sql_ave);
			CachedResultSet rs_cdf = ADBS.executeQuery(sql_cdf);
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);

			while(rs_ave.next())
			{
				boolean gety = false;
				boolean getx = false;
 				double xY = 0.0, xX = 0.0;
				int _shot = rs_ave.getInt("shot");
				String cell = rs_ave.getString("cell");
				int column = rs_ave.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == xcol)
					{
						xX = Double.parseDouble(cell);
						getx = true;
						xc= corrected.get(_shot);
						if(xc!=null)
						{
							xX=xc.doubleValue();
						}
					}
				  	rs_ave.next();
					cell = rs_ave.getString("cell");
					column = rs_ave.getInt("column");
					if(column == ycol)
					{
						xY = Double.parseDouble(cell);
						gety = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							xY=xc.doubleValue();
						}
					}
					if(isRange && xY<0.0) xY=0.0;
					if(isRange && xY>range) xY=range;
					if(xX<xmin) xX=xmin;
					if(xX>xmax) xX=xmax;
					if(getx && gety)
					{
						series_1.add(xX, xY);
					}
				}
			}
			rs_ave.close();

			while(rs_cdf.next())
			{
				boolean gety = false;
				boolean getx = false;
 				double xY = 0.0, xX = 0.0;
				int _shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");
				int column = rs_cdf.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == xcol)
					{
						xX = Double.parseDouble(cell);
						getx = true;
						xc = corrected.get(_shot);
						if(xc!=null)
						{
							xX=xc.doubleValue();
						}
					}
				  	rs_cdf.next();
					cell = rs_cdf.getString("cell");
					column = rs_cdf.getInt("column");
					if(column == ycol)
					{
						xY = Double.parseDouble(cell);
						gety = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							xY=xc.doubleValue();
						}
					}
					if(isRange && xY<0.0) xY=0.0;
					if(isRange && xY>range) xY=range;
					if(xX<xmin) xX=xmin;
					if(xX>xmax) xX=xmax;
					if(getx && gety)
					{
						series_2.add(xX, xY);
					}
				}
			}
			rs_cdf.close();

			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			NumberAxis rangeAxis = new NumberAxis(ySub);
			NumberAxis domainAxis = new NumberAxis(xSub);
			// When theRange is zero or negative, the y axis keeps the automatic range and y values
			// are not clamped.
			if(isRange) rangeAxis.setRange(0, range);
			domainAxis.setRange(xmin, xmax);
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Index 3 is series_0Last and index 2 is series_0, per the addSeries order above. Keep
			// the two in step.
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
			subtitle.setFont(new Font("SansSerif", 0, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05D, 0.05D, 0.05D, 0.05D));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = fn;
			generatePNGPlot(fileName, chart);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		pt("generate_plot end");
	}

	public void create_70_ExpoC1vsInitialLumi()
	{
		pt("plot 70, exponent C1 vs initial luminosity in 1/time fits. column 180 (x) vs column 182 (y), 10 top,range 0-3");
		generate_xyTopPlot(180, 182, 3.0, "Exponent(C1) vs Initial Luminosity in 1/time lifetime fits", "Initial Luminosity in 1E30, 1/time fits", "Exponent, 1/time fit", "Exponent, 1/time fit",
					"Plot32ExpovsInitialLumi.png");
		pt("plot 70 end.");
	}

	public void create_71_ChisquarevsInitial()
	{
		pt("plot 71, chisquare vs initial luminosity in 1/time fits, column 180 (x) vs column 183 (y), 10 top, range 0-8");
		generate_xyTopPlot(180, 183, 8.0, "Chisquare vs Initial Luminosity in 1/time lifetime fits", "Initial Luminosity 1E30, 1/time fit", "Chisquare, 1/time fit", "Chisquare, 1/time fit",
					"Plot33ChisquarevsInitLumi.png");
		pt("plot 71 end");
	}

	public void create_72_TauvsModiInit()
	{
		pt("plot 72, tau vs modified initial luminosity 1/time, column 184 (x) vs column 185 (y), 10 top");
		generate_xyTopPlot(184, 185, 12.0, "Tau vs Initial Luminosity in Modified 1/time fits", "Initial Luminosityin 1E30, Modified 1/time Fits", "Tau, Modified 1/time Fits",
				"Tau, Modified 1/time Fits", "Plot34TauvsModiInitLumi.png");
		pt("plot 72 end.");
	}

	public void create_73_ExpoC1vsModiInit()
	{
		pt("plot 73, exponent C1 vs modified initial luminosity 1/time, column 184 (x) vs column 186 (y), 10 top range 0-3");
		generate_xyTopPlot(184, 186, 2.5, "Exponent(C1) vs Initial Luminosity in Modified 1/time fits", "Initial Luminosity in 1E30, Modified 1/time Fits", "Exponent, Modified 1/time Fits",
				"Exponent, Modified 1/time Fits", "Plot35ExpovsModiInitLumi.png");
		pt("plot 73 end.");
	}

	public void create_74_C2vsModiInit()
	{
		pt("plot 74, constant C2 vs modified initial luminosity 1/time fits, column 184 (x) vs column 187 (y),top 10  range 0-0.03");
		generate_xyTopPlot(184, 187, 0.025, "Constant C2 vs Initial Luminosity in Modified 1/time fits", "Initial Luminosity in 1E30, Modified 1/time Fits", "Constant C2, Modified 1/time Fits",
				"Constant C2, Modified 1/time Fits", "Plot36C2vsModiInit.png");
		pt("plot 74 end");
	}

	public void create_75_ChisquarevsModiInit()
	{
		pt("plot 75, chisqure vs initial luminosity in modified 1/time, column 184 (x) vs column 188 (y), top 10,range 0-8");
		generate_xyTopPlot(184, 188, 5.0, "Chisquare vs Initial Luminosity in Modified 1/time fits", "Initial Luminosityin 1E30, Modified 1/time Fits", "Chisquare", "Chisquare",
				"Plot37ChisquarevsModiInit.png");
		pt("plot 75 end");
	}

}
