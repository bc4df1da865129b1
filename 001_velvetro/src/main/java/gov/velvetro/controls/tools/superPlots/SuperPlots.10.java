package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.util.Collection;
import java.util.Collections;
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
 *  Title: SuperPlot
 *  Description: Class definition of super plot.
 */
public class SuperPlots implements DbServer.Constants
{

	public static String data_table = "tbolsh.new_sda_supertable_IV";
	public static String corrected_table = "tbolsh.usr_sda_supertable_IV";


	public static String START_DATE  = "10/01/2010";
	public static String END_DATE    = "09/30/2011";

	public static TreeMap<Double,Integer> sortAve=null;
	public static TreeMap<Double,Integer> sortCDF=null;

	/**
	 * Cross marker used for the last-store point in both emittance plots.
	 */
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f,7.4f);

	/**
	 * Builds the proton horizontal emittance (column 75) versus booster turns (column 44) scatter
	 * plot for the configured date range, plus the top-10 shot overlays, and writes it as a PNG.
	 */
	public void create_40_ProtonEmitvsBoosterTurn(){

		pt("create 40 plot proton emittance vs booster turns, column 44 vs column 75");
		int[] bothShot =getBothShot(START_DATE,END_DATE);
		// A zero in either slot aborts the plot.
		if(bothShot[0]==0 || bothShot[1]==0) {
			pt("shot["+0+"]="+bothShot[0]+"    shot["+1+"]="+bothShot[1]+" fail, abort");
			return;
		}

		try {

			String sql  = "select * from "+data_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=75)"+ " and cell!=''"+
							" order by shot,column";

			String sql_usr=  "select * from "+corrected_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=75)"+ " and cell!=''"+
							" order by shot,column";

			// Corrections are loaded first so each raw value below can be replaced by the
			// corrected value for the same shot.
			CachedResultSet rs=ADBS.executeQuery(sql_usr);

			TreeMap<Integer, Double> corrected=new TreeMap<Integer,Double>();
			TreeMap<Integer, Double> corrected_y=new TreeMap<Integer,Double>();
			Double xc=null;

			double xmin=0.,xmax=18.,range=25.;
			if(rs != null && rs.size() > 0) {
				while(rs.next()) {
					int shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");

					// Skips any cell that contains a lowercase character. Purely numeric text is
					// unchanged by toUpperCase(), so it passes.
					if(!cell.equals(cell.toUpperCase())) continue;
					double cellValue = Double.parseDouble(cell);
					// If a shot appears more than once, the later row's value replaces the earlier
					// one.
					if(column==44) corrected.put(shot, cellValue);
					else if(column==75) corrected_y.put(shot, cellValue);
				} // end of while
			}

			// Auto-sorted by x and allowing duplicate x values, since many shots share a turn
			// count.
			XYSeries series_0= new XYSeries("proton emittance", true,true);
			XYSeries series_0Last= new XYSeries("last store proton emittance", true,true);

			rs=ADBS.executeQuery(sql);

			int last=0, last75=0, last44=0;
			while(rs.next()) {
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;
				// Rows come in ascending shot order, so the final assignment holds the highest
				// shot. The query selects only 44 or 75, so any non-75 row is column 44.
				if(column == 75) last75= shot;
				else last44= shot;

			} // end of while

			// Uses the older of the two latest shots, so the highlighted "last" shot has data in
			// both columns. For example, last44=5000 and last75=4990 give last=4990.
			last = Math.min(last44, last75);

			// Rewinds the cached rows so the same result can be read a second time for plotting.
			rs.beforeFirst();

			boolean get75,get44;
			double x75,x44;
			// Reads rows in pairs and relies on "order by shot,column" putting a shot's 44 row
			// directly before its 75 row. The shot from the first row of a pair is used for both.
			// A point is kept only when the first row is column 44 and the second is column 75.
			while(rs.next()) {
				get75=false; get44=false; x75=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");

				if(!cell.equals(cell.toUpperCase())) {
					// A filtered first row also consumes the next row, so the loop keeps stepping
					// two rows at a time.
					rs.next();
					continue;
				}
				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				// A trailing unpaired row ends the loop.
				if(!rs.next()) break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;

				if(column == 75) {
					x75 = Double.parseDouble(cell);
					get75=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x75=xc;
					}
				}

				// Clamps values into the axis ranges (y 0..25, x 0..18) so out-of-range points are
				// drawn at the plot edge instead of being lost.
				if(x75<0.) x75=0.;
				if(x75>range) x75=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get75) {
					// The last shot goes only into its own series, so it can be drawn with
					// LastShape.
					if(shot == last) {
						series_0Last.add(x44,x75);
					} else {
						series_0.add(x44,x75);
					}
				}
			} // end of while rs
			rs.close();

			// second step of this plot add the top10 series with the data points
			int[] topAve =getTop10AverageShot();
			int[] topCDF =getTop10CDFDelivered();

			String ave="";
			String cdf="";

			// Joins the ten shots as " shot=a or  shot=b ...  shot=j". Unused slots in the top
			// arrays are 0, which yields "shot=0".
			for(int i=0;i<10;i++) {
				if(i==9) {
					ave+=" shot="+topAve[i];
					cdf+=" shot="+topCDF[i];
				} else {
					ave+=" shot="+topAve[i]+" or ";
					cdf+=" shot="+topCDF[i]+" or ";
				}
			}

			sql=  "select * from "+data_table+
					" where ("+ave+")" + " and (column=44 or column=75)"+ " and cell!=''"+
				 	" order by shot,column";

			String sql_cdf=  "select * from "+data_table+
					" where ("+cdf+")" + " and (column=44 or column=75)"+ " and cell!=''"+
                	" order by shot,column";

			rs=ADBS.executeQuery(sql);
			CachedResultSet rs_cdf=ADBS.executeQuery(sql_cdf);

			XYSeries series_1= new XYSeries("Top 10 Initial", true,true);
			XYSeries series_2= new XYSeries("Top 10 Delivered", true,true);

			while(rs.next()) {
				get75=false; get44=false; x75=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");

				if(!cell.equals(cell.toUpperCase()))continue;

				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				// The second row of each pair is taken without the lowercase filter or an
				// end-of-rows check.
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(column == 75) {
					x75 = Double.parseDouble(cell);
					get75=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x75=xc;
					}
				}

				if(x75<0.) x75=0.;
				if(x75>range) x75=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get75) {
					series_1.add(x44,x75);
				}
			}
			rs.close();

			while(rs_cdf.next()) {
				get75=false; get44=false; x75=0.;x44=0.;
				int shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");

				int column = rs_cdf.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;

				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				rs_cdf.next();
				cell = rs_cdf.getString("cell");
				column = rs_cdf.getInt("column");
				if(column == 75) {
					x75 = Double.parseDouble(cell);
					get75=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x75=xc;
					}
				}

				if(x75<0.) x75=0.;
				if(x75>range) x75=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get75) {
					series_2.add(x44,x75);
				}
			}

			rs_cdf.close();

			 // The series order fixes the renderer indices: 0 Top 10 Initial, 1 Top 10 Delivered,
			 // 2 all shots, 3 last store.
			 XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			 datacollection.addSeries(series_2);
			 datacollection.addSeries(series_0);
			 datacollection.addSeries(series_0Last);

			NumberAxis rangeAxis = new NumberAxis("Proton MI 8 GeV Hor. Emittance");
			NumberAxis domainAxis = new NumberAxis("Number of Booster Turns");

			domainAxis.setRange(xmin, xmax);
			rangeAxis.setRange(0.,range);

		   XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

		   // Shapes only, no connecting lines.
		   XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
		   renderer.setUseOutlinePaint(true);
		   plot.setRenderer(renderer);

		   // The last store reuses the colour of the all-shots series and is told apart only by
		   // its cross shape.
		   renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
		   renderer.setSeriesShape(3, LastShape);

		   JFreeChart chart = new JFreeChart(
		               "Proton 8 GeV Hor. Emittance vs Number of Booster Turns", JFreeChart.DEFAULT_TITLE_FONT,
		               plot, true);

		   // The subtitle ends at the last plotted shot, not at the end of the shot range.
		   TextTitle subtitle= new TextTitle("store "+bothShot[0]+"-"+last);
		   subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
		   subtitle.setPosition(RectangleEdge.TOP);
		   subtitle.setPaint(Color.green.darker());
		   subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
		   subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
		   subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
		   chart.addSubtitle(subtitle);

		   String fileName="Plot19EmittancevsBoosterTurns.png";

		   generatePNGPlot(fileName,chart);

			pt("end plot 40");
		} catch( Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same as plot 40, but with vertical emittance (column 80) against booster turns (column 44).
	 */
	public void create_41_VertEmitvsBoosterTurn(){
		pt("create  plot 41 proton vertical emittance vs booster turns, column 44 vs column 80");
		int[] bothShot =getBothShot(START_DATE,END_DATE);
		if(bothShot[0]==0 || bothShot[1]==0) {
			pt("shot["+0+"]="+bothShot[0]+"    shot["+1+"]="+bothShot[1]+" fail, abort");
			return;
		}

		try {

			String sql  = "select * from "+data_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=80)"+ " and cell!=''"+
							" order by shot,column";

			String sql_usr=  "select * from "+corrected_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=80)"+ " and cell!=''"+
							" order by shot,column";

			CachedResultSet rs=ADBS.executeQuery(sql_usr);

			TreeMap<Integer, Double> corrected=new TreeMap<Integer,Double>();
			TreeMap<Integer, Double> corrected_y=new TreeMap<Integer,Double>();
			Double xc=null;

			double range=25.,xmin=0.,xmax=18.;

			if(rs != null && rs.size() > 0) {
				while(rs.next()) {
					int shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					if(!cell.equals(cell.toUpperCase())) continue;
					double cellValue = Double.parseDouble(cell);
					if(column==44) corrected.put(shot, cellValue);
					else if(column==80) corrected_y.put(shot, cellValue);
				} // end of while
			}

			XYSeries series_0= new XYSeries("booster turn", true,true);
			XYSeries series_0Last= new XYSeries("last store booster turn", true,true);

			rs=ADBS.executeQuery(sql);

			int last=0,last44=0,last80=0;
			while(rs.next()) {
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column  = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;
				if(column == 44) last44 = shot;
				else last80= shot;
			}

			last = Math.min(last80, last44);

			rs.beforeFirst();
			boolean get80,get44;
			double x80,x44;

			while(rs.next()) {
				get80=false; get44=false; x80=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) {
					rs.next();
					continue;
				}
				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				if(!rs.next())  break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))  continue;
				if(column == 80) {
					x80 = Double.parseDouble(cell);
					get80=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x80=xc;
					}
				}

				if(x80<0.) x80=0.;
				if(x80>range) x80=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				// Unlike plot 40, the last shot is added to both series_0Last and series_0.
				if(get44 && get80) {
					if(shot == last) {
						series_0Last.add(x44,x80);
					}
					series_0.add(x44,x80);
				}
			}

			rs.close();

			// second step of this plot add the top10 series with the data points
			int[] topAve =getTop10AverageShot();
			int[] topCDF =getTop10CDFDelivered();

			String ave="";
			String cdf="";

			for(int i=0;i<10;i++) {
				if(i==9) {
					ave+=" shot="+topAve[i];
					cdf+=" shot="+topCDF[i];
				} else {
					ave+=" shot="+topAve[i]+" or ";
					cdf+=" shot="+topCDF[i]+" or ";
				}
			}

			sql=  "select * from "+data_table+
					" where ("+ave+")" + " and (column=44 or column=80)"+ " and cell!=''"+
				 	" order by shot,column";

			String sql_cdf=  "select * from "+data_table+
					" where ("+cdf+")" + " and (column=44 or column=80)"+ " and cell!=''"+
                	" order by shot,column";

			rs=ADBS.executeQuery(sql);
			CachedResultSet rs_cdf=ADBS.executeQuery(sql_cdf);

			XYSeries series_1= new XYSeries("Top 10 Initial", true,true);
			XYSeries series_2= new XYSeries("Top 10 Delivered", true,true);

			while(rs.next()) {
				get80=false; get44=false; x80=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;
				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(column == 80) {
					x80 = Double.parseDouble(cell);
					get80=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x80=xc;
					}
				}

				if(x80<0.) x80=0.;
				if(x80>range) x80=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get80) {
					series_1.add(x44,x80);
				}
			} // end of while rs
			rs.close();

			while(rs_cdf.next()) {
				get80=false; get44=false; x80=0.;x44=0.;
				int shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");

				int column = rs_cdf.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;

				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				rs_cdf.next();
				cell = rs_cdf.getString("cell");
				column = rs_cdf.getInt("column");
				if(column == 80) {
					x80 = Double.parseDouble(cell);
					get80=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x80=xc;
					}
				}

				if(x80<0.) x80=0.;
				if(x80>range) x80=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get80) {
					series_2.add(x44,x80);
				}
			}

			rs_cdf.close();

			// Here the indices are 0 all shots, 1 last store, 2 and 3 the top-10 series, so the
			// colour copy below uses 0 and 1.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_0);
			datacollection.addSeries(series_0Last);
			datacollection.addSeries(series_1);
			datacollection.addSeries(series_2);

			NumberAxis rangeAxis = new NumberAxis("Proton MI 8GeV Vert. Emittance");
			NumberAxis domainAxis = new NumberAxis("Number of Booster Turns");

			domainAxis.setRange(xmin,xmax);
			rangeAxis.setRange(0.,range);

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);			
			plot.setRenderer(renderer);

			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);
			
			JFreeChart chart = new JFreeChart(
				  "Proton 8GeV Vert. Emittance vs Number of Booster Turns", JFreeChart.DEFAULT_TITLE_FONT,
				  plot, true);

			TextTitle subtitle= new TextTitle("store "+bothShot[0]+"-"+last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			String fileName="Plot20VertEmitvsBoosterTurns.png";

			generatePNGPlot(fileName,chart);

			 pt("end plot 41");
		} catch( Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the value-to-shot maps for column 12 (sortAve) and column 18 (sortCDF), highest value
	 * first. They are built once; later calls return while both maps exist.
	 */
	public void createTop10Map(){
		if(sortAve!=null && sortCDF !=null) {
			pt("top map created already ...");
			return;
		}

		String sql=  "select * from "+data_table+
					" where (column=12 or column=18)"+ " and cell!=''"+
					" order by shot,column";

		String sql_c=  "select * from "+corrected_table+
						" where (column=12 or column=18)"+ " and cell!=''"+
						" order by shot,column";
		CachedResultSet rs;
		try{
			rs = ADBS.executeQuery(sql);

			// Reverse order makes key iteration run from the largest value down. Equal values keep
			// only the shot put last.
			sortAve = new TreeMap<Double, Integer>(Collections.reverseOrder());
			sortCDF = new TreeMap<Double, Integer>(Collections.reverseOrder());

			String cell ="";

			while(rs.next()) {
				int shot = rs.getInt("shot");
				int column = rs.getInt("column");
				cell = rs.getString("cell");
				if(!cell.equals(cell.toUpperCase())) continue;

				if(column==12) {
					try {
						// Unparseable cells are silently ignored.
						sortAve.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}

				if(column==18) {
					try {
						sortCDF.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}
			}//end of while
			// Corrected values replace raw ones. The shot's existing entry is removed through the
			// values view, which writes through to the map, and the new value is inserted under
			// its own key.
			rs=ADBS.executeQuery(sql_c);
			Collection<Integer> clAve =  sortAve.values();
			Collection<Integer> clCDf =  sortCDF.values();
			while(rs.next()) {
				int shot = rs.getInt("shot");
				int column = rs.getInt("column");
				cell = rs.getString("cell");
				if(!cell.equals(cell.toUpperCase())) continue;

				if(column==12) {
					try {
						// Removes only one mapping whose value is this shot; does nothing if none
						// exists.
						clAve.remove(shot);
						sortAve.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}

				if(column==18) {
					try {
						clCDf.remove(shot);
						sortCDF.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}
			}
		} catch( Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns up to ten shots in descending column-12 value. Slots left over when there are fewer
	 * than ten entries stay 0.
	 */
	public int [] getTop10AverageShot(){
		int shots[] = new int[10];

		if(sortAve == null) {
			createTop10Map();
		}

		int i=0;
		for ( Double key : sortAve.keySet()) {
			shots[i++] = sortAve.get(key);
			if(i>=10) break;
		}
		return shots;
	}

	/**
	 * Same as getTop10AverageShot but ranked by column 18.
	 */
	public int[] getTop10CDFDelivered() {

		int shots[] = new int[10];

		if(sortCDF == null) {
			createTop10Map();
		}

		int i=0;
		for ( Double key : sortCDF.keySet()) {
			shots[i++] = sortCDF.get(key);
			if(i>=10) break;
		}
		return shots;
	}

}
