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
	public static String data_table = "tbolsh.new_sda_supertable_IV";
	public static String corrected_table = "tbolsh.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
        public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);
	public static Color ReplaceYellow = Color.magenta.darker();
	Color yellow = new Color(255, 255, 85);

	public void create_13_AverageLumdividedbySumvsPbarHoriProton()
	{
		pt("create 13 plot average integrated luminosity divided by the sum of store length and shot setup vs horizontal proton brightness, col x: 47/75, column y: (18+19)/(2*(6+4-1)), plus top 10");

		// A zero in either bound aborts the plot before any query runs.
		int shot[] = getBothShot(START_DATE, END_DATE);
		if ((shot[0] == 0) || (shot[1] == 0))
		{
			pt("shot[0]="+shot[0]+"    shot[1]="+shot[1]+" fail, abort");
			return;
		}

		try
		{
			// The corrected table is read after the data table, so for the same shot and column
			// its value overwrites the one from the data table. Keep this order.
			String sql = "select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_usr = "select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6 or column=47 or column=75) and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery (sql);
			int ashot, column; String cell;
			double value = 0.0, xmin = 600, xmax = 1200;
			TreeMap<Integer,Double> value1 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value4 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value6 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value18 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value19 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value47 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value75 = new TreeMap<Integer,Double>();
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			long ms;
			int last10=0;
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");

				// This drops any cell holding a lowercase letter. Digits and the date strings are
				// unchanged by toUpperCase, so they pass.
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 1)&&(column != 4))
				{
					value = Double.parseDouble(cell);

				}
				switch (column)
				{
					case 1:
						// Columns 1 and 4 are timestamps in MM/dd/yyyy HH:mm:ss, turned into hours
						// since the epoch (ms/3600000.0). A malformed cell throws and ends the
						// whole plot in the catch below. The same is true of a non-numeric cell in
						// the other columns.
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			rs = ADBS.executeQuery (sql_usr);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 4)&&(column != 1))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}

			// The two true flags make the series auto-sorted by x and allow duplicate x values.
			XYSeries series_0 = new XYSeries("ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)", true, true);
			XYSeries series_0Last = new XYSeries("last store", true, true);
			XYSeries series9[] = new XYSeries[9];

			int cc = 0;
			// last10 becomes the 10th-newest shot that has a column 19 value. If there are fewer
			// than ten such shots it stays 0, and every plotted shot takes the per-shot branch
			// below.
			for (int i : value19.descendingKeySet())
			{
				if (++cc == 10)
				{
					last10 = i;
					break;
				}
			}

			// The newest shot that has both column 18 and column 19. It is drawn on its own as the
			// last store. lastKey throws if either map is empty, and that ends the plot in the
			// catch.
			int last = Math.min(value18.lastKey(), value19.lastKey());
			cc=0;
			double v1,v4,v6,v18,v19,v47,v75,xx,yy;
			for (int i : value47.keySet())
			{
				// A shot is plotted only if all seven columns are present after both tables are
				// merged.
				if ((value4.get(i)==null)||(value1.get(i)==null)||(value18.get(i)==null)||(value19.get(i)==null)||(value6.get(i)==null)||(value75.get(i)==null))
				{
					pt("find null "+i);
					continue;
				}
				v1 = value1.get(i);
				v4 = value4.get(i);
				v6 = value6.get(i);
				v18 = value18.get(i);
				v19 = value19.get(i);
				v47 = value47.get(i);
				v75 = value75.get(i);
				if (((v6+v4-v1) != 0.0)&&(v75!=0.0))
				{
					// With v1=100.0 h, v4=112.0 h, v6=3.0 and v18+v19=600, the denominator is
					// 2*(3+12)=30 and yy=20. A zero denominator or a zero v75 is logged and the
					// point is skipped.
					yy = (v18+v19)/(2.0*(v6+v4-v1));
					xx = v47/v75;
					// x is clamped to the fixed axis range 600..1200, so out-of-range points pile
					// up on the plot edges instead of vanishing.
					if ( xx > xmax) xx=xmax;
					if ( xx < xmin) xx=xmin;
					if (i == last)
					{
						series_0Last.add(xx,yy);
						continue;
					}
					else if (i >= last10)
					{
						series9[cc]=new XYSeries(i+"", true, true);
						series9[cc].add(xx,yy);
						cc++;
						continue;
					}
					series_0.add(xx, yy);
				}
				else
				{
					pt("divident is 0 "+i);
				}
			}

			// Both arrays are read at indexes 0..9, so each must hold at least ten shots.
			int[] top_ave_shot = getTop10AverageShot();
			int[] top_cdf_shot = getTop10CDFDelivered();

			String ave = "";
			String cdf = "";
			// This builds "shot=a or shot=b ... or shot=j" for the WHERE clause, with no trailing
			// "or" after the tenth shot.
			for (int i=0;i<10;i++)
			{
				if (i==9)
				{
					ave += " shot="+top_ave_shot[i];
					cdf += " shot="+top_cdf_shot[i];
				}
				else
				{
					ave += " shot="+top_ave_shot[i]+" or ";
					cdf += " shot="+top_cdf_shot[i]+" or ";
				}
			}
			String sql_ave = "select * from "+data_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_cdf = "select * from "+data_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_ave_usr = "select * from "+corrected_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_cdf_usr = "select * from "+corrected_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";

	
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
	
			// The maps are replaced so that top-10 shots are not merged with the store-range data
			// or with the other top-10 list.
			value1 = new TreeMap<Integer,Double>();
			value4 = new TreeMap<Integer,Double>();
			value6 = new TreeMap<Integer,Double>();
			value18 = new TreeMap<Integer,Double>();
			value19 = new TreeMap<Integer,Double>();
			value47 = new TreeMap<Integer,Double>();
			value75 = new TreeMap<Integer,Double>();
	
			rs = ADBS.executeQuery (sql_ave);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 1)&&(column != 4))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			rs = ADBS.executeQuery (sql_ave_usr);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 4)&&(column != 1))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
	
			for(int i: value6.keySet())
			{
				if ((value4.get(i)==null)||(value1.get(i)==null)||(value18.get(i)==null)||(value19.get(i)==null)||(value75.get(i)==null)||(value47.get(i)==null))
				{
					pt("find null "+i);
					continue;
				}
				v1 = value1.get(i);
				v4 = value4.get(i);
				v6 = value6.get(i);
				v18 = value18.get(i);
				v19 = value19.get(i);
				v47 = value47.get(i);
				v75 = value75.get(i);
				if (((v6+v4-v1) != 0.0)&&(v75!=0.0))
				{
					yy = (v18+v19)/(2.0*(v6+v4-v1));
					xx = v47/v75;
					if ( xx > xmax) xx=xmax;
					if ( xx < xmin) xx=xmin;
	
					series_1.add(xx,yy);
				}
				else
				{
					pt("divident is 0 "+i);
				}
			}
			rs.close();

			// This reset is needed again so that the delivered list does not inherit shots from
			// the initial list.
			value1 = new TreeMap<Integer,Double>();
			value4 = new TreeMap<Integer,Double>();
			value6 = new TreeMap<Integer,Double>();
			value18 = new TreeMap<Integer,Double>();
			value19 = new TreeMap<Integer,Double>();
			value47 = new TreeMap<Integer,Double>();
			value75 = new TreeMap<Integer,Double>();

			rs = ADBS.executeQuery (sql_cdf);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 1)&&(column != 4))
				{
					value = Double.parseDouble(cell);
	
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			rs = ADBS.executeQuery (sql_cdf_usr);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 4)&&(column != 1))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			for(int i: value6.keySet())
			{
				if ((value4.get(i)==null)||(value1.get(i)==null)||(value18.get(i)==null)||(value19.get(i)==null)||(value47.get(i)==null)||(value75.get(i)==null))
				{
					pt("find null "+i);
					continue;
				}
				v1 = value1.get(i);
				v4 = value4.get(i);
				v6 = value6.get(i);
				v18 = value18.get(i);
				v19 = value19.get(i);
				v47 = value47.get(i);
				v75 = value75.get(i);
				if (((v6+v4-v1) != 0.0)&&(v75!=0.0))
				{
					yy = (v18+v19)/(2.0*(v6+v4-v1));
					xx = v47/v75;
					if ( xx > xmax) xx=xmax;
					if ( xx < xmin) xx=xmin;
	
					series_2.add(xx,yy);
				}
				else
				{
					pt("divident is 0 "+i);
				}
			}
			rs.close();

			// Series indexes follow insertion order: 0 top initial, 1 top delivered, 2 all other
			// stores, 3 last store, then up to nine recent shots. The renderer calls below depend
			// on these indexes.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			for (int i =0; i<9; i++)
			{
				if (series9[i]!=null) datacollection.addSeries(series9[i]);
			}

	
			NumberAxis rangeAxis = new NumberAxis("Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)");
			NumberAxis domainAxis = new NumberAxis("Horizontal proton brightness at 8 GeV");
			domainAxis.setRange(xmin, xmax);

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
	
			// Shapes only, with no connecting lines between points.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// The last store takes the colour of series 2 but is drawn as a cross, so it stands
			// out from the other stores.
			renderer.setSeriesPaint(3,renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);

			// There are 13 slots: four fixed series plus up to nine recent shots. An auto-assigned
			// paint equal to the light yellow field is replaced with darker magenta.
			for (int i = 0; i < 13; i++)
			{
			    Color color = (Color)renderer.lookupSeriesPaint(i);
			    if (color.equals(yellow))
			    {
					renderer.setSeriesPaint(i,ReplaceYellow);
			    }
			}

			JFreeChart chart = new JFreeChart("Average Integrated Luminosity divided by the sum of store length and shot setup vs horizontal proton brightness at 8 GeV", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot of the period to the last store plotted.
			TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last);
	                subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
        	        subtitle.setPosition(RectangleEdge.TOP);
                	subtitle.setPaint(Color.green.darker());
	                subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        	        subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
                	subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

	
			String fileName = "new_12AverageLumdividSumvsHoriProton.png";
	
			generatePNGPlot(fileName, chart);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		pt("end plot 13");
	}
}
