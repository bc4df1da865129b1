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
 * Builds the season's super plots as PNG files, reading a per-shot, per-column table and
 * overriding its values from a table of corrections.
 */
public class SuperPlots implements DbServer.Constants {
	public static String data_table = "plotuser.new_sda_supertable_IV";
	public static String corrected_table = "plotuser.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f,
			7.4f);
	public static Color ReplaceYellow = Color.magenta.darker();
	Color yellow = new Color(255, 255, 85);

	/**
	 * Plots column 15 against column 39 times column 53 divided by 1000000. The most recent store
	 * and each of the nine before it get their own series, and the top 10 stores are overlaid. For
	 * example, 300 * 100 / 1000000 gives x = 0.03.
	 */
	public void create_8_AverageLumi980g() {
		pt("create 8 plot average proton lumilosity vs protons*pbar at 980gev,column 39*column53/1000000 vs column 15, plus top 10");
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		// A zero in either slot means the store range could not be found, so nothing is queried or
		// drawn.
		if (bothShot[0] == 0 || bothShot[1] == 0) {
			pt("shot[0]=" + bothShot[0] + "    shot[1]="
					+ bothShot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where shot>="
					+ bothShot[0] + " and shot<=" + bothShot[1]
					+ " and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table
					+ " where shot>=" + bothShot[0] + " and shot<="
					+ bothShot[1]
					+ " and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";

			pt("sql = " + sql);
			// The corrected rows are loaded first so that each raw value read later can be
			// replaced from this map.
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<String, Double> corrected = new TreeMap<String, Double>();
			Double xc = null;
			int cc;
			double x53, x39, x15, cellValue;
			int shot, column;
			boolean get15, get39, get53;
			String cell;
			String key;
			int last = 0;
			int last10 = 0;
			if (rs != null && rs.size() > 0) {
				while (rs.next()) {
					shot = rs.getInt("shot");
					column = rs.getInt("column");
					cell = rs.getString("cell");
					// Any cell containing a lowercase letter is skipped, so only numeric text
					// reaches parseDouble. A "1.5e3" form is dropped, while "1.5E3" parses.
					if (!cell.equals(cell.toUpperCase()))
						continue;
					cellValue = Double.parseDouble(cell);
					// The key is "shot-column", for example "12345-39". A later row for the same
					// key overwrites the earlier one.
					key = shot + "-" + column;
					corrected.put(key, cellValue);
				}
			}
			XYSeries series_0 = new XYSeries("initial luminosity", true, true);
			XYSeries series_0Last = new XYSeries(
					"last store initial luminosity", true, true);
			XYSeries[] series9 = new XYSeries[9];
			rs = ADBS.executeQuery(sql);
			TreeMap<Integer, Integer> v53 = new TreeMap<Integer, Integer>();
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column != 53)
					continue;
				// Rows are ordered by shot, so the last assignment leaves the largest shot that
				// has a column 53 value.
				last = shot;
				v53.put(shot, shot);
			}
			// The cached set is rewound so the same rows can be walked a second time to build the
			// triplets.
			rs.beforeFirst();
			cc = 0;
			// Finds the 10th newest shot. With fewer than 10 shots, last10 stays 0, so every shot
			// except the newest counts as recent.
			for (int i : v53.descendingKeySet()) {
				if (++cc == 10) {
					last10 = i;
					break;
				}
			}
			cc = 0;
			// This walk depends on "order by shot,column": a complete shot gives consecutive rows
			// for 15, 39 and 53. Each rs.next() below consumes one of those rows. A continue
			// restarts the walk at the row after the one just consumed.
			while (rs.next()) {
				get53 = get39 = get15 = false;
				x53 = x39 = x15 = 0.0;
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				// Blank cells are rejected here as well as in the SQL.
				if (!cell.equals(cell.toUpperCase())
						|| cell.trim().equals(""))
					continue;
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x15 = xc;

				} else
					continue;
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())
						|| cell.trim().equals(""))
					continue;
				if (column == 39) {
					x39 = Double.parseDouble(cell);
					get39 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x39 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())
						|| cell.trim().equals(""))
					continue;

				if (column == 53) {
					x53 = Double.parseDouble(cell);
					get53 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x53 = xc;
				} else
					continue;
				if (get15 && get39 && get53) {
					// The newest shot is drawn only as its own series. The shots from last10 up to
					// it number at most 9 besides the newest, so they fit series9.
					if (shot == last) {
						series_0Last.add(x39 * x53 / 1000000, x15);
						continue;
					} else if (shot >= last10) {
						series9[cc] = new XYSeries(shot
								+ "", true, true);
						series9[cc].add(x39 * x53 / 1000000, x15);
						cc++;
					} else
						series_0.add(x39 * x53 / 1000000, x15);
				}
			}
			rs.close();
			int[] topAve = getTop10AverageShot();
			int[] topCDF = getTop10CDFDelivered();
			String ave = "", cdf = "";
			// Joins ten shot numbers into " shot=a or  shot=b ... shot=j", with no "or" after the
			// last. Both top-10 arrays must hold at least 10 entries.
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					ave += " shot=" + topAve[i];
					cdf += " shot=" + topCDF[i];
				} else {
					ave += " shot=" + topAve[i] + " or ";
					cdf += " shot=" + topCDF[i] + " or ";
				}
			}
			String sql_ave = "select * from " + data_table + " where ("
					+ ave
					+ ") and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";
			String sql_cdf = "select * from " + data_table + " where ("
					+ cdf
					+ ") and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";
			pt("ini = " + sql_ave);
			ADBS.executeQuery(sql_ave);
			ADBS.executeQuery(sql_cdf);
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			rs = ADBS.executeQuery(sql_ave);
			while (rs.next()) {
				get53 = get39 = get15 = false;
				x53 = x39 = x15 = 0.0;
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");

				// Unlike the recent-store pass, blank cells are not checked here; the "cell!=''"
				// condition in the query excludes them.
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x15 = xc;

				} else
					continue;
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 39) {
					x39 = Double.parseDouble(cell);
					get39 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x39 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 53) {
					x53 = Double.parseDouble(cell);
					get53 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x53 = xc;
				} else
					continue;
				if (get15 && get39 && get53) {
					series_1.add(x39 * x53 / 1000000, x15);
				}
			}
			rs.close();
			rs = ADBS.executeQuery(sql_cdf);
			while (rs.next()) {
				get53 = get39 = get15 = false;
				x53 = x39 = x15 = 0.0;
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x15 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 39) {
					x39 = Double.parseDouble(cell);
					get39 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x39 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 53) {
					x53 = Double.parseDouble(cell);
					get53 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x53 = xc;
				} else
					continue;
				if (get15 && get39 && get53) {
					series_2.add(x39 * x53 / 1000000, x15);
				}
			}
			rs.close();
			// The series order sets the renderer indices: 0 is top 10 initial, 1 is top 10
			// delivered, 2 is the other stores, 3 is the newest store, and 4 onward are the recent
			// stores.
			XYSeriesCollection datacollection = new XYSeriesCollection(
					series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);

			// add the series of the most recent stores
			for (int i = 0; i < 9; i++)
				if (series9[i] != null)
					datacollection.addSeries(series9[i]);

			NumberAxis rangeAxis = new NumberAxis(
					"CDF and D0 (SDA) Average Initial Luminosity in 1E30");
			NumberAxis domainAxis = new NumberAxis(
					"Proton * Pbar SBD Intensity(e9) at Remove Halo divided by 1000000");
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis,
					null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(
					false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// draw the last store in the color of series 2 with its own shape
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			// change yellow to magenta
			for (int i = 0; i < 13; i++) {
				Color color = (Color) renderer.lookupSeriesPaint(i);
				if (color.equals(yellow)) {
					renderer.setSeriesPaint(i, ReplaceYellow);
				}
			}
			JFreeChart chart = new JFreeChart(
					"Average Initial Luminosity vs Proton * Pbar SBD Intensity at TeV 980 Gev",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot of the season to the newest shot that has column
			// 53.
			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());

			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			chart.addSubtitle(subtitle);
			String fileName = "Plot7AverageLumProtonPbar980.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plots the average of columns 18 and 19 against column 6, per store. For example, 40 and 60
	 * give y = 50. The newest store and the nine before it are separated out, and the top 10
	 * stores are overlaid.
	 */
	public void create_3_AverageLumivsStore() {
		pt("create 3 plot average delivered  lumilosity vs store length, x: #6 y: (#18 + #19)/2 plus top 10");
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		if (bothShot[0] == 0 || bothShot[1] == 0) {
			pt("shot[0]=" + bothShot[0] + "    shot[1]="
					+ bothShot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where shot>="
					+ bothShot[0] + " and shot<=" + bothShot[1]
					+ " and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table
					+ " where shot>=" + bothShot[0] + " and shot<="
					+ bothShot[1]
					+ " and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);
			CachedResultSet rs2 = ADBS.executeQuery(sql_usr);
			TreeMap<Integer, Double> values18 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> values19 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> values6 = new TreeMap<Integer, Double>();
			int shot;
			int column;
			String cell;
			double cellValue;
			double x19 = 0.0, x18 = 0.0, x6 = 0.0;
			if (rs != null && rs.size() > 0) {

				while (rs.next()) {
					shot = rs.getInt("shot");
					column = rs.getInt("column");
					cell = rs.getString("cell");

					if (!cell.equals(cell.toUpperCase()))
						continue;
					cellValue = Double.parseDouble(cell);

					if (column == 6)
						values6.put(shot, cellValue);
					if (column == 18)
						values18.put(shot, cellValue);
					if (column == 19) {
						values19.put(shot, cellValue);
					}
				}
			}
			// Corrected rows are read after the raw rows, so their put calls replace the raw
			// values for the same shot.
			if (rs2 != null && rs2.size() > 0) {

				while (rs2.next()) {
					shot = rs2.getInt("shot");
					column = rs2.getInt("column");
					cell = rs2.getString("cell");

					if (!cell.equals(cell.toUpperCase()))
						continue;
					cellValue = Double.parseDouble(cell);

					if (column == 6)
						values6.put(shot, cellValue);
					if (column == 18)
						values18.put(shot, cellValue);
					if (column == 19) {
						values19.put(shot, cellValue);
					}
				}
			}
			XYSeries series = new XYSeries("average delivered luminosity",
					true, true);
			XYSeries seriesLast = new XYSeries(
					"last store average delivered luminosity", true, true);
			new XYSeries("last 10 store luminosity", true, true);
			int last = 0;
			int lastStore = 0;
			int cc = 0;
			// The newest and 10th-newest shots that have a column 6 value. With fewer than 10,
			// last stays 0, so every store except the newest goes to series9.
			for (int i : values6.descendingKeySet()) {
				if (++cc == 1)
					lastStore = i;
				else if (cc == 10) {
					last = i;
					break;
				}
			}
			XYSeries[] series9 = new XYSeries[9];
			cc = 0;
			for (int i : values6.keySet()) {
				x6 = values6.get(i).doubleValue();
				// A store is plotted only when it has all three columns; one missing column drops
				// the whole point.
				if (!values18.containsKey(i) || !values19.containsKey(i))
					continue;
				x18 = values18.get(i).doubleValue();
				x19 = values19.get(i).doubleValue();
				if (i == lastStore) {
					seriesLast.add(x6, (x18 + x19) / 2);
				} else if (i >= last) {
					series9[cc] = new XYSeries(i + "", true, true);
					series9[cc].add(x6, (x18 + x19) / 2);
					cc++;
				} else {
					series.add(x6, (x18 + x19) / 2);
				}
			}
			int[] topAve = getTop10AverageShot();
			int[] topCDF = getTop10CDFDelivered();
			String ave = "", cdf = "";
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					ave += " shot=" + topAve[i];
					cdf += " shot=" + topCDF[i];
				} else {
					ave += " shot=" + topAve[i] + " or ";
					cdf += " shot=" + topCDF[i] + " or ";
				}
			}
			pt("ave = '" + ave + "'");
			pt("cdf = '" + cdf + "'");
			String sql_ave = "select * from " + data_table + " where ("
					+ ave
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			String sql_cdf = "select * from " + data_table + " where ("
					+ cdf
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";

			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			rs = ADBS.executeQuery(sql_ave);
			// The maps are replaced so that stores from the full-season pass do not appear among
			// the top-10 points.
			values18 = new TreeMap<Integer, Double>();
			values19 = new TreeMap<Integer, Double>();
			values6 = new TreeMap<Integer, Double>();
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}
			}
			String sql_ave_c = "select * from " + corrected_table
					+ " where (" + ave
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			String sql_cdf_c = "select * from " + corrected_table
					+ " where (" + cdf
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			// As above, corrected values are applied after the raw ones, so corrections win.
			rs = ADBS.executeQuery(sql_ave_c);

			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}

			}
			for (int i : values6.keySet()) {
				if (!values18.containsKey(i) || !values19.containsKey(i))
					continue;
				x6 = values6.get(i).doubleValue();
				x18 = values18.get(i).doubleValue();
				x19 = values19.get(i).doubleValue();
				series_1.add(x6, (x18 + x19) / 2);
			}
			rs = ADBS.executeQuery(sql_cdf);
			// The maps are cleared again so the top-delivered set does not mix with the
			// top-initial set.
			values18 = new TreeMap<Integer, Double>();
			values19 = new TreeMap<Integer, Double>();
			values6 = new TreeMap<Integer, Double>();
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}
			}
			rs = ADBS.executeQuery(sql_cdf_c);
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}

			}
			for (int i : values6.keySet()) {
				x6 = values6.get(i).doubleValue();
				// These null checks skip a store exactly when the containsKey test would.
				if (values18.get(i) != null) {
					x18 = values18.get(i).doubleValue();
					if (values19.get(i) != null) {
						x19 = values19.get(i).doubleValue();
						series_2.add(x6, (x18 + x19) / 2);
					}
				}
			}
			XYSeriesCollection datacollection = new XYSeriesCollection(
					series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series);
			datacollection.addSeries(seriesLast);

			// add the series of the most recent stores
			for (int i = 0; i < 9; i++)
				if (series9[i] != null)
					datacollection.addSeries(series9[i]);

			NumberAxis rangeAxis = new NumberAxis(
					"CDF and D0 average delivered luminosity in nb-1");
			NumberAxis domainAxis = new NumberAxis("store length");
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis,
					null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(
					false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// draw the last store in magenta with its own shape
			renderer.setSeriesPaint(3, ReplaceYellow);
			renderer.setSeriesShape(3, LastShape);
			// change yellow to magenta
			for (int i = 0; i < 13; i++) {
				Color color = (Color) renderer.lookupSeriesPaint(i);
				if (color.equals(yellow)) {
					renderer.setSeriesPaint(i, ReplaceYellow);
					break;
				}
			}
			JFreeChart chart = new JFreeChart(
					"Average Delivered Luminosity vs Store Length",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot of the season to the newest shot that has column
			// 6.
			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ lastStore);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());

			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			chart.addSubtitle(subtitle);
			String fileName = "Plot3AverageLumvsStoreLen.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 3");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
