package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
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

// Queries the shot tables, builds JFreeChart plots for several beam-line
// measurements and saves each chart as a PNG.
public class SuperPlots implements DbServer.Constants {

	public static String data_table = "sdauser.new_sda_supertable_IV",
	        corrected_table = "sdauser.usr_sda_supertable_IV";

	public static String START_DATE = "10/01/2010", END_DATE = "09/30/2011";

	/**
	 * Cross marker used for the last-store series in every plot.
	 */
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2F, 7.4F);

	/** Longitudinal emittance plot */
	public void create_56_LongitudinalEmittancePlot() {
		pt("plot 56 longitudimal emittance plot, column 109 vs shot number,average");
		int[] _both_shot_ = getBothShot(START_DATE, END_DATE);
		// A zero at either end means the shot range could not be found, and no query is run.
		if (_both_shot_[0] == 0 || _both_shot_[1] == 0) {
			pt("shot[0]=" + _both_shot_[0] + "    shot[1]="
			        + _both_shot_[1] + " fail, abort");
			return;
		}

		try {
			String sql = "select * from " + data_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=109 and cell!='' order by shot";
			CachedResultSet rs = this.ADBS.executeQuery(sql);

			String sql_new = "select * from " + corrected_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=109 and cell!='' order by shot";

			XYSeries series = new XYSeries("pbar longitudinal emittance", true,
			        true);
			XYSeries seriesLast = new XYSeries("last store longitudinal emittance",
			        true, false);
			int count = 0;
			double average = 0d;
			double d, max = 120, min = 0;
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
			String cell = "";
			// Cells that contain any lower-case letter are skipped; any other text that is not a
			// number makes parseDouble throw, and the catch below then abandons the whole chart.
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				d = Double.parseDouble(cell);
				// Values are clamped to 0..120 before they are stored, so the average below is
				// taken over clamped values, and outliers sit on the axis edge instead of off the
				// chart.
				if (d > max)
					d = max;
				else if (d < min)
					d = min;
				values.put(ashot, new Double(d));
			}
			// The corrected table is read second so that its value replaces the raw value for the
			// same shot in the map; swapping the two loops would let raw data win.
			rs = this.ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				d = Double.parseDouble(cell);
				if (d > max)
					d = max;
				else if (d < min)
					d = min;
				values.put(ashot, new Double(d));
			}
			// Throws on an empty map, which the catch turns into "no PNG"; this also means count
			// below is never zero.
			int last = values.lastKey().intValue();
			// Only the highest shot goes into seriesLast, which is drawn with the cross shape;
			// every other shot goes into the main series.
			for (int i : values.keySet()) {
				if (i == last)
					seriesLast.add(i, values.get(i).doubleValue());
				else
					series.add(i, values.get(i).doubleValue());
			}
			for (double vv : values.values()) {
				average += vv;
				count++;
			}
			average /= count;

			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);
			NumberAxis vertiAxis = new NumberAxis("RR pbar longitudinal emittance");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			// Store numbers are far from zero, so the axis must not be forced to include it.
			horiAxis.setAutoRangeIncludesZero(false);
			// The fixed range matches the clamp limits, so clamped points lie on the axis edges.
			vertiAxis.setRange(min, max);
			// 4.Combine dataset and axis to the plot itself
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
			        true);
			renderer.setUseOutlinePaint(true);

			plot.setRenderer(renderer);
			// Series 1 is the last store: it shares the main series' colour and is told apart only
			// by its shape.
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			// 5.JFreeChart Object & sub title
			JFreeChart chart = new JFreeChart(
			        "RR Pbar Longitudinal Emittance vs Store Number",
			        JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range shown starts at the requested first shot, not the first shot that had
			// data.
			TextTitle subtitle = new TextTitle("store " + _both_shot_[0] + "-"
			        + last + "    AVG : " + String.format("%4.4f", average));

			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.gray);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05,
			        0.05, 0.05));

			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			// Add subtitle
			chart.addSubtitle(subtitle);
			// 6.Generate Png Plot
			String fileName = "Plot25LongitudinalEmittance.png";
			generatePNGPlot(fileName, chart);
			pt("end create 56 ");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Proton plot */
	public void create_29_ProtonCoalEfficiencyPlot() {
		pt("plot 29 proton coalescing efficiency plot, column 145 vs shot number");
		int[] _both_shot_ = getBothShot(START_DATE, END_DATE);
		if (_both_shot_[0] == 0 || _both_shot_[1] == 0) {
			pt("shot[0]=" + _both_shot_[0] + "    shot[1]="
			        + _both_shot_[1] + " fail, abort");
			return;
		}
		double min = 0.8;
		double max = 1;

		try {
			String sql = "select * from " + data_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=145 and cell!='' order by shot";
			CachedResultSet rs = this.ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=145 and cell!='' order by shot";
			XYSeries series = new XYSeries("proton coalescing efficiency", true,
			        true);
			XYSeries seriesLast = new XYSeries("last store coalescing efficiency",
			        true, false);
			int count = 0;
			String cell = "";
			double d;
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
			double average = 0d;
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				d = Double.parseDouble(cell);
				values.put(ashot, new Double(d));
			}
			rs = this.ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				d = Double.parseDouble(cell);
				values.put(ashot, new Double(d));
			}
			// Unlike plot 56, the average here uses the unclamped value and clamping applies only
			// to the plotted point: a cell of 1.05 adds 1.05 to the average but is drawn at 1.
			int last = values.lastKey().intValue();
			for (int i : values.keySet()) {
				d = values.get(i).doubleValue();
				average += d;
				count++;
				if (d > max) {
					d = max;
				}
				if (d < min) {
					d = min;
				}
				if (i == last) {
					seriesLast.add(i, d);
				} else
					series.add(i, d);
			}
			average /= count;

			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);
			NumberAxis vertiAxis = new NumberAxis("proton MI coal. eff.");
			NumberAxis horiAxis = new NumberAxis("store number");
			vertiAxis.setRange(min, max);
			horiAxis.setAutoRangeIncludesZero(false);
			// Combine dataset and axis to the plot itself
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
			        true);
			renderer.setUseOutlinePaint(true);

			plot.setRenderer(renderer);
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			JFreeChart chart = new JFreeChart(
			        "Proton MI Coalescing Efficiency(avg) vs Store Number",
			        JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			TextTitle subtitle = new TextTitle("store " + _both_shot_[0] + "-"
			        + last + "       AVG : " + String.format("%4.4f", average));
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05,
			        0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			// Add subtitle
			chart.addSubtitle(subtitle);
			String fileName = "Plot15ProtonCoalEff.png";
			generatePNGPlot(fileName, chart);
			pt("end create 29");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Pbar plot */
	public void create_28_pbarCoalEffvslongEmit() {
		pt("create new 28 pbar coal eff vs pbar longitudinal emittance at MI 8 GeV, column 134 vs column 199");
		int[] _both_shot_ = getBothShot(START_DATE, END_DATE);
		if (_both_shot_[0] == 0 || _both_shot_[1] == 0) {
			pt("shot[0]=" + _both_shot_[0] + "    shot[1]="
			        + _both_shot_[1] + " fail, abort");
			return;
		}
		double min = 0.8;
		double max = 1; // column 134
		double xmax = 5.0; // column 199
		try {
			String sql = "select * from " + data_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and (column=134 or column=199) and cell!='' order by shot,column";
			String sql_2 = "select * from " + data_table + " where shot>="
			        + _both_shot_[0]
			        + " and shot<=5990 and (column=134 or column=111) and cell!='' order by shot,column";
			String sql_new = "select * from " + corrected_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and (column=134 or column=199) and cell!='' order by shot,column";

			CachedResultSet rs = this.ADBS.executeQuery(sql);
			CachedResultSet rs_new = this.ADBS.executeQuery(sql_new);
			// Column 199 values are kept in val_111 and last111, and column 134 values in val_134
			// and last134.
			int column = 0, shot = 0, last = 0, last111 = 0, last134 = 0;
			String cell = "";
			XYSeries series = new XYSeries("pbar coalescing efficiency", true, true);
			XYSeries seriesLast = new XYSeries(
			        "last store pbar coalescing efficiency", true, true);
			TreeMap<Double, Double> values = new TreeMap<Double, Double>();
			TreeMap<Integer, Double> val_111 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> val_134 = new TreeMap<Integer, Double>();
			while (rs.next()) {
				column = rs.getInt("column");
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column == 199) {
					last111 = shot;
					val_111.put(shot, Double.parseDouble(cell));
				} else {
					last134 = shot;
					val_134.put(shot, Double.parseDouble(cell));
				}
			}
			// last is the smaller of the last shots that carry each column, so the highlighted
			// store is one that is likely to have both values. It is fixed here from the raw table
			// only; later updates to last111 and last134 do not change it.
			last = Math.min(last111, last134);
			rs.close();
			// Only for ranges that start below shot 5990, column 111 is read as the x value up to
			// that shot and overwrites any column 199 value already stored for the same shot.
			if (_both_shot_[0] < 5990) {
				CachedResultSet rs2 = this.ADBS.executeQuery(sql_2);
				while (rs2.next()) {
					column = rs2.getInt("column");
					shot = rs2.getInt("shot");
					cell = rs2.getString("cell");
					if (!cell.equals(cell.toUpperCase())) {
						continue;
					}
					if (column == 111) {
						val_111.put(shot, Double.parseDouble(cell));
					} else {
						val_134.put(shot, Double.parseDouble(cell));
					}
				}
			}
			// Read last so corrected values override both raw queries for the same shot and
			// column.
			while (rs_new != null && rs_new.next()) {
				column = rs_new.getInt("column");
				shot = rs_new.getInt("shot");
				cell = rs_new.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column == 199) {
					last111 = shot;
					val_111.put(shot, Double.parseDouble(cell));
				} else {
					last134 = shot;
					val_134.put(shot, Double.parseDouble(cell));
				}
			}

			// A store needs both columns; if it lacks column 134 it is logged and left out.
			for (int store : val_111.keySet()) {
				double x2 = val_111.get(store).doubleValue();
				if (!val_134.containsKey(store)) {
					pt("can not find column 134, store = " + store);
					continue;
				}
				double x1 = val_134.get(store).doubleValue();
				if (x1 > max)
					x1 = max;
				if (x1 < min)
					x1 = min;
				// Only the upper x limit is applied, so every emittance above 5.0 lands exactly on
				// x = 5.0.
				if (x2 > xmax)
					x2 = xmax;
				if (store == last)
					seriesLast.add(x2, x1);
				else
					values.put(x2, x1);
			}

			for (double i : values.keySet()) {
				series.add(i, (values.get(i)).doubleValue());
			}
			int[] topAve = getTop10AverageShot();
			int[] topCDF = getTop10CDFDelivered();
			String ave = "";
			String cdf = "";

			// Reads exactly ten entries from each top-10 array and builds an OR list such as "
			// shot=a or  shot=b or ... shot=j" for the WHERE clause.
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					ave += " shot=" + topAve[i];
					cdf += " shot=" + topCDF[i];
				} else {
					ave += " shot=" + topAve[i] + " or ";
					cdf += " shot=" + topCDF[i] + " or ";
				}
			}

			String sql_ave = "select * from " + data_table + " where (" + ave
			        + ") and (column=134 or column=199) and cell!='' order by shot,column";
			String sql_cdf = "select * from " + data_table + " where (" + cdf
			        + ") and (column=134 or column=199) and cell!='' order by shot,column";

			CachedResultSet rs_ave = this.ADBS.executeQuery(sql_ave);
			CachedResultSet rs_cdf = this.ADBS.executeQuery(sql_cdf);

			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			TreeMap<Integer, Double> x_ave = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> y_ave = new TreeMap<Integer, Double>();

			TreeMap<Integer, Double> x_cdf = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> y_cdf = new TreeMap<Integer, Double>();
			double cellValue = 0;
			while (rs_ave.next()) {
				shot = rs_ave.getInt("shot");
				cell = rs_ave.getString("cell");
				column = rs_ave.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad ave shot=" + shot + " cell=" + cell);
					continue;
				}
				if (column == 199)
					x_ave.put(shot, Double.parseDouble(cell));
				if (column == 134)
					y_ave.put(shot, Double.parseDouble(cell));
			}
			while (rs_cdf.next()) {
				shot = rs_cdf.getInt("shot");
				cell = rs_cdf.getString("cell");
				column = rs_cdf.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad cdf shot=" + shot + " cell=" + cell);
					continue;
				}
				cellValue = Double.parseDouble(cell);
				if (column == 199)
					x_cdf.put(shot, cellValue);
				if (column == 134)
					y_cdf.put(shot, cellValue);
			}
			rs_cdf.close();
			rs_ave.close();
			// Corrected values for the top-10 shots overwrite the raw ones, in the same way as for
			// the main range.
			String sql_ave_c = "select * from " + corrected_table + " where ("
			        + ave
			        + ") and (column=199 or column=134) and cell!='' order by shot,column";
			String sql_cdf_c = "select * from " + corrected_table + " where ("
			        + cdf
			        + ") and (column=199 or column=134) and cell!='' order by shot,column";
			CachedResultSet rs_ave_c = this.ADBS.executeQuery(sql_ave_c);
			CachedResultSet rs_cdf_c = this.ADBS.executeQuery(sql_cdf_c);
			while (rs_ave_c.next()) {
				shot = rs_ave_c.getInt("shot");
				cell = rs_ave_c.getString("cell");
				column = rs_ave_c.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad ave shot=" + shot + " cell=" + cell);
					continue;
				}
				cellValue = Double.parseDouble(cell);
				if (column == 199)
					x_ave.put(shot, cellValue);
				if (column == 134)
					y_ave.put(shot, cellValue);
			}
			while (rs_cdf_c.next()) {
				shot = rs_cdf_c.getInt("shot");
				cell = rs_cdf_c.getString("cell");
				column = rs_cdf_c.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad cdf shot=" + shot + " cell=" + cell);
					continue;
				}
				cellValue = Double.parseDouble(cell);
				if (column == 199)
					x_cdf.put(shot, cellValue);
				if (column == 134)
					y_cdf.put(shot, cellValue);
			}
			rs_cdf_c.close();
			rs_ave_c.close();

			Iterator<Integer> i_ave = x_ave.keySet().iterator();
			while (i_ave.hasNext()) {
				int k = (Integer) i_ave.next();
				double x2 = x_ave.get(k).doubleValue();
				// Top-10 shots without a column 134 value are dropped silently; the y value is
				// clamped the same way as the main series.
				if (!y_ave.containsKey(k))
					continue;
				double x1 = y_ave.get(k).doubleValue();
				if (x1 > max)
					x1 = max;
				if (x1 < min)
					x1 = min;
				series_1.add(x2, x1);
			}

			Iterator<Integer> i_cdf = x_cdf.keySet().iterator();
			while (i_cdf.hasNext()) {
				int k = (Integer) i_cdf.next();
				double x2 = x_cdf.get(k).doubleValue();
				if (!y_cdf.containsKey(k))
					continue;
				double x1 = y_cdf.get(k).doubleValue();
				if (x1 > max)
					x1 = max;
				if (x1 < min)
					x1 = min;
				series_2.add(x2, x1);
			}

			// Series indices follow the order of addition: 0 top-10 initial, 1 top-10 delivered, 2
			// last store, 3 all stores. The paint and shape calls below depend on this order.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(seriesLast);
			datacollection.addSeries(series);
			// create and design the axis (for data-values)
			NumberAxis rangeAxis = new NumberAxis("pbar MI coalescing efficiency");
			NumberAxis domainAxis = new NumberAxis(
			        "pbar longitudinal emittance at MI 8 GeV");
			rangeAxis.setRange(min, max);
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
			        true);
			renderer.setUseOutlinePaint(true);

			plot.setRenderer(renderer);
			// The main series takes the last-store colour, and the last store gets the cross
			// shape, so the last store is picked out by shape only.
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(2, LastShape);

			JFreeChart chart = new JFreeChart(
			        "Pbar MI Coalescing Efficiency vs Longitudinal Emittance at MI 8 Gev",
			        JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + _both_shot_[0] + "-"
			        + last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05,
			        0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = "Plot67PbarcoaleffvsLongEmit.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 28");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
