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

public class SuperPlots implements DbServer.Constants {
	public static String data_table = "tbolsh.new_sda_supertable_IV";
	public static String corrected_table = "tbolsh.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2F, 7.4F);
	public static Color ReplaceYellow = Color.magenta.darker();
	/**
	 * Compared with equals() against palette colours, so it must match the default yellow's RGB
	 * exactly.
	 */
	Color yellow = new Color(255, 255, 85);

	private static int[] value = new int[2];

	/**
	 * SBD pbar intensities at Tev injection, flattop, initiate collisions and
	 * remove halo vs store number, written to Plot11SBDPbar.png
	 */

	public void create_24_SBDPbarPlot() {
		pt("create plot 24 SBD pbar in Tevatron, column 35,37,38,39 vs store number column 0, average");
		// Both store bounds for the date range must be nonzero, otherwise no plot is made.
		int[] shot = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		int last = 0;
		try {
			String sql_original = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1]
					+ " and (column=35 or column=37 or column=38 or column=39) and cell!=''" + " order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql_original);
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1]
					+ " and (column=35 or column=37 or column=38 or column=39) and cell!=''" + " order by shot,column";
			XYSeries series = new XYSeries("Tev Injection", true, true);
			XYSeries series1 = new XYSeries("Tev Flattop", true, true);
			XYSeries series2 = new XYSeries("Initiate Collisions", true, true);
			XYSeries series3 = new XYSeries("Remove Halo", true, true);
			XYSeries seriesLast = new XYSeries("last store tev injection", true, false);
			XYSeries series1Last = new XYSeries("last store tev flattop", true, false);
			XYSeries series2Last = new XYSeries("last store initiate collisions", true, false);
			XYSeries series3Last = new XYSeries("last store remove halo", true, false);
			double total = 0;
			double total1 = 0;
			double total2 = 0;
			double total3 = 0;
			TreeMap<Integer, Double> sd35 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> sd37 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> sd38 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> sd39 = new TreeMap<Integer, Double>();
			String cell = "";
			int column = 0;
			int shot1 = 0;
			int total_cycle = 0;
			int total_cycle1 = 0;
			int total_cycle2 = 0;
			int total_cycle3 = 0;
			while (rs != null && rs.next()) {
				shot1 = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				// A cell containing any lowercase letter is skipped. Anything else goes to
				// parseDouble, and text that still fails to parse throws and aborts the whole
				// plot.
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				double d = Double.parseDouble(cell);
				if (column == 35) {
					sd35.put(shot1, d);
				}
				if (column == 37) {
					sd37.put(shot1, d);
				}
				if (column == 38) {
					sd38.put(shot1, d);
				}
				if (column == 39) {
					sd39.put(shot1, d);
				}
			}
			// Corrected values are read after the originals, so put() replaces an original value
			// with the correction for the same store and column. Reversing the two passes would
			// let the raw data win.
			rs = ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				shot1 = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				double d = Double.parseDouble(cell);
				if (column == 35) {
					sd35.put(shot1, d);
				}
				if (column == 37) {
					sd37.put(shot1, d);
				}
				if (column == 38) {
					sd38.put(shot1, d);
				}
				if (column == 39) {
					sd39.put(shot1, d);
				}
			}
			// lastKey() throws on an empty map, so a column with no usable rows in the range ends
			// the plot without a PNG. The result is the newest store that has all four columns.
			int min1 = Math.min(sd35.lastKey().intValue(), sd37.lastKey().intValue());
			int min2 = Math.min(sd38.lastKey().intValue(), sd39.lastKey().intValue());
			// find minimum last shot
			last = Math.min(min1, min2);
			// Only the store equal to last is split out to be drawn with the cross shape. A later
			// store present in just some columns stays in the main series.
			for (int s : sd35.keySet()) {
				if (s == last) {
					seriesLast.add(s, sd35.get(s));
				} else
					series.add(s, sd35.get(s));
			}
			for (int s : sd37.keySet()) {
				if (s == last) {
					series1Last.add(s, sd37.get(s));
				} else
					series1.add(s, sd37.get(s));

			}
			for (int s : sd38.keySet()) {
				if (s == last) {
					series2Last.add(s, sd38.get(s));
				} else
					series2.add(s, sd38.get(s));

			}
			for (int s : sd39.keySet()) {
				if (s == last) {
					series3Last.add(s, sd39.get(s));
				} else
					series3.add(s, sd39.get(s));

			}
			// Zero readings are left out of the average, e.g. 4, 0, 6 gives 10/2 = 5. If every
			// value is zero, the count stays 0 and the average prints as NaN.
			for (double x : sd35.values()) {
				if (x == 0)
					continue;
				total += x;
				total_cycle++;
			}
			total = total / total_cycle;
			for (double x : sd37.values()) {
				if (x == 0)
					continue;
				total1 += x;
				total_cycle1++;
			}
			total1 = total1 / total_cycle1;
			for (double x : sd38.values()) {
				if (x == 0)
					continue;
				total2 += x;
				total_cycle2++;
			}
			total2 = total2 / total_cycle2;
			for (double x : sd39.values()) {
				if (x == 0)
					continue;
				total3 += x;
				total_cycle3++;
			}
			total3 = total3 / total_cycle3;

			// Series order matters. Indices 0-3 are the main series and 4-7 are their last-store
			// counterparts, and the renderer calls below address them by these indices.
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(series1);
			dataCollection.addSeries(series2);
			dataCollection.addSeries(series3);
			dataCollection.addSeries(seriesLast);
			dataCollection.addSeries(series1Last);
			dataCollection.addSeries(series2Last);
			dataCollection.addSeries(series3Last);

			NumberAxis vertiAxis = new NumberAxis("SBD Pbar");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			vertiAxis.setAutoRangeIncludesZero(false);
			horiAxis.setAutoRangeIncludesZero(false);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			// Lines are turned off and shapes on, so each store is drawn as a separate marker.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Each last-store series reuses its main series' colour and only changes shape, so the
			// two read as the same quantity.
			renderer.setSeriesPaint(4, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(4, LastShape);
			renderer.setSeriesPaint(5, renderer.lookupSeriesPaint(1));
			renderer.setSeriesShape(5, LastShape);
			renderer.setSeriesPaint(6, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(6, LastShape);
			// Series 3 and its last-store partner 7 get ReplaceYellow instead of the default
			// palette colour.
			renderer.setSeriesPaint(3, ReplaceYellow);
			renderer.setSeriesPaint(7, ReplaceYellow);
			renderer.setSeriesShape(7, LastShape);
			JFreeChart chart = new JFreeChart("Pbar Intensities in 1E09 (SBD) vs Store Number",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The subtitle spans from the first store in the range to the last store plotted.
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);

			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.orange.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			TextTitle avetitle = new TextTitle("Avg Injection=" + String.format("%4.4f", total) + " Flattop="
					+ String.format("%4.4f", total1) + " Initial Collisions=" + String.format("%4.4f", total2)
					+ " Remove Halo=" + String.format("%4.4f", total3));
			avetitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			avetitle.setPosition(RectangleEdge.BOTTOM);
			avetitle.setPaint(Color.orange.darker());
			avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
			avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(avetitle);
			String fileName = "Plot11SBDPbar.png";
			generatePNGPlot(fileName, chart);
			pt("end create 24");
		} catch (Exception em) {
			em.printStackTrace();
		}
		return;
	}

	/**
	 * Average initial luminosity vs proton * pbar at 150 GeV, with the top 10
	 * stores, written to Plot6AverageLumProtonPbar.png
	 */
	public void create_7_AverageProtonLumi150g() {
		pt(
				"create 7 plot average proton lumilosity vs protons*pbar at 150gev,column 35*column49/1000000, plus top 10");
		int[] shot = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1]
					+ " and (column=15 or column=35 or column=49) and cell!=''" + " order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<="
					+ shot[1] + " and (column=15 or column=35 or column=49) and cell!=''"
					+ " order by shot,column";
			// Corrections are loaded first into a map keyed "shot-column", e.g. store 1234, column
			// 35 gives "1234-35". The raw rows below are then overridden per value.
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<String, Double> correct = new TreeMap<String, Double>();
			Double xc = null;
			if (rs != null && rs.size() > 0) {
				while (rs.next()) {
					int shot1 = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					if (!cell.equals(cell.toUpperCase())) {
						continue;
					}
					double d = Double.parseDouble(cell);
					String key = shot1 + "-" + column;
					correct.put(key, d);
				}
			}
			XYSeries series_0 = new XYSeries("initial luminosity", true, true);
			XYSeries series_0Last = new XYSeries("last store initial luminosity", true, true);
			XYSeries[] series9 = new XYSeries[9];
			rs = ADBS.executeQuery(sql);
			TreeMap<Integer, Integer> t49 = new TreeMap<Integer, Integer>();
			int last = 0;
			int last10 = 0;
			while (rs.next()) {
				int shot1 = rs.getInt("shot");
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column != 49)
					continue;
				// Because rows are ordered by store, this ends as the newest store with a column
				// 49 value.
				last = shot1;
				t49.put(shot1, shot1);
			}
			// tenth most recent store with a column 49 value
			int cc = 0;
			// The 10th key counting down from the newest becomes last10. With fewer than 10 such
			// stores, last10 stays 0.
			for (int x : t49.descendingKeySet()) {
				cc++;
				if (cc == 10) {
					last10 = x;
					break;
				}
			}
			// The cached rows are rewound so the same query result can be read a second time.
			rs.beforeFirst();
			cc = 0;
			// Rows arrive ordered by store and then column, so each store is read as a triple:
			// column 15, then 35, then 49. The loop restarts at the next column 15 row. A bad
			// first cell skips the next two rows so the loop stays aligned with the next store.
			while (rs.next()) {
				double x49 = 0, x35 = 0, x15 = 0;
				int shot1 = rs.getInt("shot");
				boolean get49 = false, get35 = false, get15 = false;
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("1.15 bad " + shot1);
					if (rs.next())
						;
					if (rs.next())
						;
					continue;
				}
				// Rows other than column 15 are passed over here, which lets the loop realign on
				// the next store's column 15 row.
				if (column != 15)
					continue;
				x15 = Double.parseDouble(cell);
				get15 = true;
				xc = correct.get(shot1 + "-" + column);
				if (xc != null)
					x15 = xc;

				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("2.35 bad " + shot1);
					if (rs.next())
						;
					continue;
				}
				if (column == 35) {
					x35 = Double.parseDouble(cell);
					get35 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x35 = xc;
				}

				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("3.49 bad " + shot1);
					continue;
				}
				if (column == 49) {
					x49 = Double.parseDouble(cell);
					get49 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x49 = xc;
				}
				// A point is added only when all three values of a store were read. The x value is
				// column 35 times column 49 over 1e6, e.g. 300 * 100 / 1e6 = 0.03.
				if (get15 && get35 && get49) {
					if (shot1 == last) {
						series_0Last.add(x35 * x49 / 1000000.0, x15);
					} else if (shot1 >= last10) {
						// Each recent store apart from the newest gets its own series named by its
						// store number, giving it its own legend entry and colour. From last10 up
						// to the store before last that is 9 series, matching the array size.
						series9[cc] = new XYSeries(shot1 + "", true, true);
						series9[cc++].add(x35 * x49 / 1000000.0, x15);
					} else {
						series_0.add(x35 * x49 / 1000000.0, x15);
					}
				}

			}
			rs.close();
			// top 10 average initial luminosity
			int[] top10shotAverage = getTop10AverageShot();
			// top 10 delivered
			int[] top10shotCDF = getTop10CDFDelivered();
			String paramAve = "";
			String paramCDF = "";
			// This builds "shot=a or ... or shot=j" with no trailing "or". Both arrays must hold
			// at least 10 entries.
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					paramAve += " shot=" + top10shotAverage[i];
					paramCDF += " shot=" + top10shotCDF[i];
				} else {
					paramAve += " shot=" + top10shotAverage[i] + " or ";
					paramCDF += " shot=" + top10shotCDF[i] + " or ";
				}
			}
			String sql_Ave = "select * from " + data_table + " where (" + paramAve + ") and (column=15 or column=35 or column=49) and cell!=''"
					+ " order by shot,column";
			String sql_CDF = "select * from " + data_table + " where (" + paramCDF + ") and (column=15 or column=35 or column=49) and cell!=''"
					+ " order by shot,column";

			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			rs = ADBS.executeQuery(sql_Ave);
			while (rs.next()) {
				double x49 = 0, x35 = 0, x15 = 0;
				int shot1 = rs.getInt("shot");
				boolean get49 = false, get35 = false, get15 = false;
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("1.15 bad " + shot1);
					if (rs.next())
						;
					if (rs.next())
						;
					continue;
				}
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					// Corrections come only from the map loaded for the date range. Top-10 stores
					// outside that range keep their raw values.
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x15 = xc;
				}
				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("2.35 bad " + shot1);
					if (rs.next())
						;
					continue;
				}
				if (column == 35) {
					x35 = Double.parseDouble(cell);
					get35 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x35 = xc;
				}
				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("3.49 bad " + shot1);
					continue;
				}
				if (column == 49) {
					x49 = Double.parseDouble(cell);
					get49 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x49 = xc;
				}
				if (get15 && get35 && get49) {
					series_1.add(x35 * x49 / 1000000.0, x15);
				}

			}
			rs.close();
			rs = ADBS.executeQuery(sql_CDF);
			while (rs.next()) {
				double x49 = 0, x35 = 0, x15 = 0;
				int shot1 = rs.getInt("shot");
				boolean get49 = false, get35 = false, get15 = false;
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x15 = xc;
				}
				// This loop assumes the two rows after a column 15 row exist and belong to the
				// same store.
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (column == 35) {
					x35 = Double.parseDouble(cell);
					get35 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x35 = xc;
				}
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (column == 49) {
					x49 = Double.parseDouble(cell);
					get49 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x49 = xc;
				}
				if (get15 && get35 && get49) {
					series_2.add(x35 * x49 / 1000000.0, x15);
				}

			}
			rs.close();

			// Indices are 0 for top 10 initial, 1 for top 10 delivered, 2 for the range, 3 for the
			// last store and 4 onward for the recent stores. The renderer settings below depend on
			// this order.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			for (int i = 0; i < 9; i++) {
				if (series9[i] != null)
					datacollection.addSeries(series9[i]);

			}
			NumberAxis rangeAxis = new NumberAxis("CDF and D0 (SDA) average initia luminosity in 1E30");
			NumberAxis domainAxis = new NumberAxis("Proton * Pbar SBD intensity (e9) at MI 150 GeV divided by 1000000");

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			// 13 covers the 4 fixed series plus up to 9 recent-store series. Any of them given the
			// default yellow is repainted with ReplaceYellow.
			for (int i = 0; i < 13; i++) {
				Color color = (Color) renderer.lookupSeriesPaint(i);
				if (color.equals(yellow)) {
					renderer.setSeriesPaint(i, ReplaceYellow);
				}
			}
			JFreeChart chart = new JFreeChart("Average Initial Luminosity vs Proton * Pbar at 150 Gev",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = "Plot6AverageLumProtonPbar.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 7");
		} catch (Exception em) {
			em.printStackTrace();
		}
		return;
	}

}
