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
 * Each create method reads one date range of store data from two tables and writes one PNG chart.
 * Any exception inside a method is printed and ends that method, so no image is written for it.
 */
public class SuperPlots implements DbServer.Constants {
	public static String data_table = "tbolsh.new_sda_supertable_IV";//old data table
	public static String corrected_table = "tbolsh.usr_sda_supertable_IV";//corrected data table
	/**
	 * START_DATE and END_DATE are passed to getBothShot, which turns them into the first and last
	 * shot numbers used by every query here.
	 */
	public static String START_DATE = "10/01/2010";// start date for the database query
	public static String END_DATE = "09/30/2011";// end date for the database query

	/**
	 * One Shape instance is shared by every chart as the marker for the last store.
	 */
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);// shape of the last store

	/**
	 * Plot 32, horizontal proton brightness vs store number, average
	 * 
	 * **/
	public void create_32_horiProtonBrightvsStore() {
		// Plot 32 plots column 47 / column 75 (8 GeV) and column 48 / column 76 (150 GeV) for each
		// store, clamped to the y range. It also shows the average of each ratio.
		pt("create plot 32 horizontal proton brightness at the main injector vs column 0, column 47/75, 48/76 vs store number, average");
		int shot[] = getBothShot(START_DATE, END_DATE);
		// A zero in either shot number is taken as a failed lookup, and the plot is abandoned
		// before any query runs.
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or column=75 or column=76)" + " and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);

			/** get the corrected data from corrected table usr_sda_supertable_iv */
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or " + "column=75 or column=76) and cell!='' order by shot,column";

			// Series indexes follow the addSeries order below (0, 1, 2, 3), and the renderer
			// colours depend on those indexes.
			XYSeries data_0 = new XYSeries("MI, 8 GeV", true, true);// column 47 and column 75
			XYSeries data_1 = new XYSeries("MI, 150 GeV", true, true);// column 48 and column 76
			XYSeries data_0L = new XYSeries("last store MI 8 GeV", true, false);
			XYSeries data_1L = new XYSeries("last store MI 150 GeV", true, false);

			double ave[] = { 0, 0 };// average

			TreeMap<Integer, Double> data0 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data1 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data2 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data3 = new TreeMap<Integer, Double>();

			String cell = "";
			int i;
			int lastStore;

			int len0 = 0, len1 = 0;// total store number for average
			int columnx = 0;// column number
			double maxRange = 1200;// Y axis range in the plot
			double minRange = 300;

			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				cell = rs.getString("cell");
				columnx = rs.getInt("column");
				// Cells containing lowercase letters are skipped. Digits, '.', '-' and an 'E'
				// exponent pass. An uppercase cell that is not a number makes parseDouble throw,
				// and the whole plot is dropped.
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);
				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 75:
					data2.put(i, yy);
					break;
				case 76:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}
			// The corrected table is read second, so its value replaces the old table's value for
			// the same shot and column. Swapping the two reads would let old data win.
			rs = ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				columnx = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);

				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 75:
					data2.put(i, yy);
					break;
				case 76:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}

			// Taking the lastKey of an empty map throws, so a range with no data for column 47 or
			// 48 ends the plot. The last store is the latest shot that has both numerators. If
			// that shot lacks a denominator, no last-store point is drawn.
			lastStore = Math.min(data0.lastKey(), data1.lastKey());

			double yy;
			for (Integer store : data0.keySet()) {
				i = store;
				// A store is plotted only when both its numerator and denominator exist. A zero
				// denominator is skipped so that no Infinity is produced, and skipped stores are
				// not counted in the average.
				if (data0.get(i) == null || data2.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data0.get(i);
				double num2 = data2.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				// Clamping happens before summing, so the average uses clamped values. For
				// example, a ratio of 1500 counts as 1200 and 250 counts as 300.
				if (yy > maxRange)
					yy = maxRange;
				if (yy < minRange)
					yy = minRange;
				ave[0] = ave[0] + yy;
				len0++;
				if (i == lastStore)
					data_0L.add(i, yy);
				else
					data_0.add(i, yy);
			}
			// If no store survived, this is 0/0 and the subtitle shows NaN.
			ave[0] = ave[0] / len0;

			for (Integer store : data1.keySet()) {
				i = store;
				if (data1.get(i) == null || data3.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data1.get(i);
				double num2 = data3.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				if (yy < minRange)
					yy = minRange;
				if (yy > maxRange)
					yy = maxRange;
				ave[1] = ave[1] + yy;
				len1++;
				if (i == lastStore)
					data_1L.add(i, yy);
				else
					data_1.add(i, yy);
			}
			ave[1] = ave[1] / len1;

			// add the XYSeries together;
			XYSeriesCollection dataCollection = new XYSeriesCollection(data_0);
			dataCollection.addSeries(data_1);
			dataCollection.addSeries(data_0L);
			dataCollection.addSeries(data_1L);

			NumberAxis vertiAxis = new NumberAxis("Horizontal Proton brightness in Main Injector");
			NumberAxis horiAxis = new NumberAxis("Store Number");

			// Store numbers are far from zero, so without this the points would be squeezed at one
			// edge.
			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setRange(minRange, maxRange);// set y-axis range

			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);

			// Shapes only, no connecting lines.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);

			// The last-store series reuse the colours of their main series and differ only by the
			// cross marker.
			renderer.setSeriesPaint(2, renderer.lookupSeriesPaint(0));// the same color as the dataset0
			renderer.setSeriesShape(2, LastShape);
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(1));// the same color as the dataset1
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart("Horizontal Proton Brightness at Main Injector vs Store Number", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			// The range starts at the requested first shot, which may be earlier than the first
			// plotted store.
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + lastStore);// subtitle1 store number
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.orange.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			TextTitle avetitle = new TextTitle("Avg 8 GeV=" + String.format("%4.4f", ave[0]) + " 150 GeV=" + String.format("%4.4f", ave[1]));// subtitle2 averages
			avetitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			avetitle.setPosition(RectangleEdge.BOTTOM);
			avetitle.setPaint(Color.orange.darker());
			avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
			avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(avetitle);

			String fileName = "new_28MIProtonBrightHorivsStore.png";
			generatePNGPlot(fileName, chart);// generate plot
			pt("end create 32");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plot 33 Brightness of vertical Proton at the Main Injector vs. store number vs Column 80, 81
	 * **/

	public void create_33_vertiProtonBrightvsStore() {

		// Plot 33 has the same steps as plot 32, with columns 80 and 81 as denominators and a y
		// range of 600 to 1200.
		pt("create plot 33 vertical proton brightness at the main injector vs column 0, column 47/80, 48/81 vs store number, average");
		int shot[] = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or column=80 or column=81)" + " and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);

			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or " + "column=80 or column=81) and cell!='' order by shot,column";

			XYSeries data_0 = new XYSeries("MI, 8 GeV", true, true);
			XYSeries data_1 = new XYSeries("MI, 150 GeV", true, true);
			XYSeries data_0L = new XYSeries("last store MI 8 GeV", true, false);
			XYSeries data_1L = new XYSeries("last store MI 150 GeV", true, false);

			double ave[] = { 0, 0 };

			TreeMap<Integer, Double> data0 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data1 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data2 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data3 = new TreeMap<Integer, Double>();

			String cell = "";
			int i;
			int lastStore;
			int len0 = 0, len1 = 0;
			int columnx = 0;
			double maxRange = 1200;
			// The lower bound is 600 here, against 300 in plot 32. Values below it are raised to
			// 600 and counted that way in the average.
			double minRange = 600;
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				cell = rs.getString("cell");
				columnx = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);

				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 80:
					data2.put(i, yy);
					break;
				case 81:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}
			// The corrected table is read last, so its values override the old table's values.
			rs = ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				columnx = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);

				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 80:
					data2.put(i, yy);
					break;
				case 81:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}
			// This throws if column 47 or 48 has no data, which ends the plot.
			lastStore = Math.min(data0.lastKey(), data1.lastKey());//store number at the last data

			double yy;
			for (Integer store : data0.keySet()) {
				i = store;
				if (data0.get(i) == null || data2.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data0.get(i);
				double num2 = data2.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				if (yy < minRange)
					yy = minRange;
				if (yy > maxRange)
					yy = maxRange;
				ave[0] = ave[0] + yy;
				len0++;
				if (i == lastStore)
					data_0L.add(i, yy);
				else
					data_0.add(i, yy);
			}
			ave[0] = ave[0] / len0;

			for (Integer store : data1.keySet()) {
				i = store;
				if (data1.get(i) == null || data3.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data1.get(i);
				double num2 = data3.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				if (yy < minRange)
					yy = minRange;
				if (yy > maxRange)
					yy = maxRange;
				ave[1] = ave[1] + yy;
				len1++;
				if (i == lastStore)
					data_1L.add(i, yy);
				else
					data_1.add(i, yy);
			}
			// If no store survived, this is 0/0 and the subtitle shows NaN.
			ave[1] = ave[1] / len1;

			// add the XYSeries together;
			XYSeriesCollection dataCollection = new XYSeriesCollection(data_0);
			dataCollection.addSeries(data_1);
			dataCollection.addSeries(data_0L);
			dataCollection.addSeries(data_1L);

			NumberAxis vertiAxis = new NumberAxis("Vertical Proton brightness in Main Injector");
			NumberAxis horiAxis = new NumberAxis("Store Number");

			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setRange(minRange, maxRange);// set y-axis range

			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);

			renderer.setSeriesPaint(2, renderer.lookupSeriesPaint(0));// the same color as the dataset0
			renderer.setSeriesShape(2, LastShape);
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(1));// the same color as the dataset1
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart("Vertical Proton Brightness at Main Injector vs Store Number", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + lastStore);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.orange.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			TextTitle avetitle = new TextTitle("Avg 8 GeV=" + String.format("%4.4f", ave[0]) + " 150 GeV=" + String.format("%4.4f", ave[1]));
			avetitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			avetitle.setPosition(RectangleEdge.BOTTOM);
			avetitle.setPaint(Color.orange.darker());
			avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
			avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(avetitle);

			String fileName = "new_29MIProtonBrightVertivsStore.png";
			generatePNGPlot(fileName, chart);// generate plot
			pt("end create 33");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Plot 10, average integrated luminosity divided by the store length vs store number.
	 * Integrated luminosity (nb-1), store length(hr)
	 * columnX (0, store number) columnY (Col 18 + Col 19) / (2*Col 6)
	 * 
	 * **/
	public void create_10_AverageLumdividedbySNvsLength() {
		// Plot 10 computes y = (col18 + col19) / (2 * col6) for each store. For example, 120 and
		// 100 with a length of 10 gives 220 / 20 = 11 nb-1/hr.
		pt("create 10 plot average integrated luminosity divided by the store length vs store number, col x: 0, column y: (18+19)/(2*6) ");
		int shot[] = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}

		try {
			String sql = "select * from " + data_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=18 or column=19 or column=6)" + " and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=18 or column=19 or column=6)" + " and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);
			double yy = 0;
			int columnx;
			int i;
			String cell;
			int lasti; // shot to hold last point;
			int length = 0;
			double ave = 0;
			TreeMap<Integer, Double> data0 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data1 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data2 = new TreeMap<Integer, Double>();
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");//shot is the actual storeNumber
				cell = rs.getString("cell");//if cell is empty, store will not be put into data
				columnx = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				yy = Double.parseDouble(cell);
				switch (columnx) {
				case 18:
					data0.put(i, yy);
					break;
				case 19:
					data1.put(i, yy);
					break;
				case 6:
					data2.put(i, yy);
					break;
				default:
					break;
				}
			}
			// The corrected table is read second, so its values override the old table's values
			// for the same shot and column.
			rs = ADBS.executeQuery(sql_usr);
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				cell = rs.getString("cell");
				columnx = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				yy = Double.parseDouble(cell);
				switch (columnx) {
				case 18:
					data0.put(i, yy);
					break;
				case 19:
					data1.put(i, yy);
					break;
				case 6:
					data2.put(i, yy);
					break;
				default:
					break;
				}
			}

			XYSeries data_0 = new XYSeries("ratio of average integrated luminosity and the store length (nb-1/hr)", true, true);
			XYSeries sLast = new XYSeries("last store", true, true);
			// The last store comes from columns 18 and 19, not column 6, and lastKey throws if
			// either map is empty.
			lasti = Math.min(data0.lastKey(), data1.lastKey());

			// Only stores with a column 6 value are visited. Stores that also lack column 18 or 19
			// are logged and skipped.
			for (Integer store : data2.keySet()) {
				i = store;
				if (data0.get(i) == null || data1.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data0.get(i);
				double num2 = data1.get(i);
				double num3 = data2.get(i);
				// A zero store length is skipped and is not counted in the average.
				if (num3 == 0.0) {
					pt("divident is 0 " + i);
					continue;
				}
				yy = (num1 + num2) / (2 * num3);
				ave = ave + yy;
				length++;
				if (i == lasti)//last point highlighted
					sLast.add(i, yy);
				else
					data_0.add(i, yy);
			}

			// If no store survived, this is 0/0 and the subtitle shows NaN.
			ave = ave / length;

			// Here the last store is series 0 and the rest is series 1, the reverse of plots 32
			// and 33. The paint override below depends on this order.
			XYSeriesCollection datacollection = new XYSeriesCollection(sLast);
			datacollection.addSeries(data_0);

			NumberAxis rangeAxis = new NumberAxis("Ratio of average integrated luminosity and the store length (nb-1/hr)");
			NumberAxis domainAxis = new NumberAxis("store number");
			domainAxis.setAutoRange(true);
			domainAxis.setAutoRangeIncludesZero(false);

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Index 2 is used so that the last store's colour differs from series 1's default
			// colour.
			renderer.setSeriesPaint(0, renderer.lookupSeriesPaint(2));//last store is highlighted with the third default series color
			renderer.setSeriesShape(0, LastShape);// cross shape for the last store

			JFreeChart chart = new JFreeChart("Average Integrated Luminosity divided by the store length (nb-1/hr) vs store number", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + lasti + "    AVG : " + String.format("%4.4f", ave));// store range and average
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			String fileName = "add_10AverageLumdividedStoreLength.png";
			generatePNGPlot(fileName, chart);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// This is outside the try, so it also prints after a failed plot.
		pt("end plot 10");
	}

}
