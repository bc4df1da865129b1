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
 * Builds chart PNGs for the stores between START_DATE and END_DATE. Each chart reads a column from
 * data_table and then lets corrected_table override it store by store.
 */
public class SuperPlots implements DbServer.Constants {

	public static String data_table = "plotuser.new_sda_supertable_IV";
	public static String corrected_table = "plotuser.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	public static Shape LastShape = ShapeUtilities.createRegularCross(
			(float) 4.2, (float) 7.4);

	public void create_15_RatioCDFD0InitLumiStore(int xcolumn) {
		pt("plot 15 ratio of cdf and d0 init lumi vsstore, average; y: 13/14, x== "
				+ xcolumn);
		// bothShot[0] and bothShot[1] serve as inclusive shot bounds in the queries.
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		double min = 0.85;
		double max = 1.15;
		try {
			String sql = "select * from "
					+ data_table
					+ " where shot>="
					+ bothShot[0]
					+ " and shot<="
					+ bothShot[1]
					+ " and (column=13 or column=14) and cell!='' order by shot,column";
			String sql_new = "select * from "
					+ corrected_table
					+ " where shot>="
					+ bothShot[0]
					+ " and shot<="
					+ bothShot[1]
					+ " and (column=13 or column=14) and cell!='' order by shot,column";
			CachedResultSet rs;
			rs = ADBS.executeQuery(sql);
			int ashot;
			String cell = "";
			int column;
			double dd;
			double average = 0;
			int count = 0;
			TreeMap<Integer, Double> value13 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> value14 = new TreeMap<Integer, Double>();
			// The main series sorts by x and allows duplicate x values, which matters when x is a
			// luminosity that two stores can share.
			XYSeries series = new XYSeries(
					"Ratio of CDF and D0 initial luminosity", true, true);
			XYSeries seriesLast = new XYSeries(
					"last store Ratio of CDF and D0 initial luminosity", true,
					false);
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				// skip cells that contain lowercase letters
				if (!cell.equals(cell.toUpperCase()))
					continue;

				// Any cell left after the lowercase check that is not a number throws here, and
				// the catch below ends the whole plot without writing a PNG.
				dd = Double.parseDouble(cell);
				switch (column) {
				case 13:
					value13.put(ashot, dd);
					break;
				case 14:
					value14.put(ashot, dd);
				}
			}

			// corrected values replace the raw ones for the same store
			rs = ADBS.executeQuery(sql_new);
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				dd = Double.parseDouble(cell);
				switch (column) {
				case 13:
					value13.put(ashot, dd);
					break;
				case 14:
					value14.put(ashot, dd);
				}
			}

			// The store marked as last is the lower of the two columns' last stores, and it is
			// marked only if both columns hold a value for it. If column 13 runs past column 14
			// and column 14's last store is missing from column 13, no point is marked and the
			// last-store series stays empty.
			int last = Math.min(value13.lastKey(), value14.lastKey());
			for (int i : value13.keySet()) {
				if (value14.get(i) == null)
					continue;
				double v13 = value13.get(i);
				double v14 = value14.get(i);
				// A zero denominator is skipped, so a store with column 14 equal to 0 is neither
				// plotted nor averaged.
				if (v14 == 0.0)
					continue;
				double yy = v13 / v14;
				// The average sums the ratio before clamping, so it can lie outside the plotted
				// band. For example, a ratio of 1.30 is drawn at 1.15 but still adds 1.30 to the
				// sum.
				average = average + yy;
				if (yy < min)
					yy = min;
				if (yy > max)
					yy = max;
				// Only xcolumn 0 (store number) and 13 (CDF luminosity) add points. Any other
				// value still counts toward the average, and it gets the column 13 labels and file
				// name.
				if (xcolumn == 0) {
					if (i == last)
						seriesLast.add(i, yy);
					else
						series.add(i, yy);
				}
				if (xcolumn == 13) {
					if (i == last)
						seriesLast.add(v13, yy);
					else
						series.add(v13, yy);
				}
				count++;
			}
			// With no usable store, count is zero and the average becomes NaN.
			average = average / count;
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);

			NumberAxis vertiAxis = new NumberAxis(
					"Ratio of CDF and D0 initial luminosity");
			NumberAxis horiAxis;
			if (xcolumn == 0)
				horiAxis = new NumberAxis("Store Number");
			else
				horiAxis = new NumberAxis("CDF initial luminosity in 1E30");
			vertiAxis.setRange(min, max);
			horiAxis.setAutoRangeIncludesZero(false);

			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
					true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// The last-store series shares series 0's colour and differs only by the cross marker,
			// so it reads as the same data with the newest point flagged.
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			String title = "";
			if (xcolumn == 0)
				title = "Ratio of CDF and D0 Initial Luminosity vs Store Number";
			else
				title = "Ratio of CDF and D0 Initial Luminosity vs CDF Inital Luminosity";
			JFreeChart chart = new JFreeChart(title,
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			// The range starts at the lower bound of the query, not at the first store that had
			// data.
			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ last + " average: "
					+ String.format("%4.4f", average));
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			chart.addSubtitle(subtitle);

			String fileName = "";
			if (xcolumn == 0)
				fileName = "Plot_8RatioLumivsStore.png";
			else
				fileName = "Plot_9RatioLumivs13.png";
			generatePNGPlot(fileName, chart);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pt("end plot 15 , 0 : 13/14");
	}

	public void create_16_RatioCDFD0InitLumi13() {
		pt("create plot 16");
		// This is plot 15 with CDF initial luminosity, column 13, on the x axis; it writes
		// Plot_9RatioLumivs13.png.
		create_15_RatioCDFD0InitLumiStore(13);
		pt("end plot 16");
	}

	public void create_34_protonHoriFWEmitvsStore() {
		pt("plot 34, proton horizontal FW emittance vs store number. x: 0, y: 75,76,77,78,79,range");

		// Row 0 holds column numbers and row 1 a label for each, with the two rows indexed alike.
		// Row 2 holds the title and the x and y axis labels, padded with empty strings to the row
		// width.
		String[][] ss = new String[3][6];
		ss[0][0] = "0";
		ss[0][1] = "75";
		ss[0][2] = "76";
		ss[0][3] = "77";
		ss[0][4] = "78";
		ss[0][5] = "79";

		ss[1][0] = "false";
		ss[1][1] = "MI 8 GeV";
		ss[1][2] = "MI 150 GeV";
		ss[1][3] = "TeV 150 GeV";
		ss[1][4] = "Flattop";
		ss[1][5] = "Remove Halo";

		ss[2][0] = "Proton Horizontal FW Emittance vs Store Number";
		ss[2][1] = "Strore Number";
		ss[2][2] = "proton horizontal emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		genMultiColPlot(ss, 0.0, 25.0, true, false, "Plot_19ProtonHoriEmitvsStore.png");

		pt("end 34");

	}

	public void create_35_protonVertFWEmitvsStore() {
		pt("plot 35, proton vertical FW emittance vs store number. x:0,y:80,81,82,83,84");

		String[][] ss = new String[3][6];
		ss[0][0] = "0";
		ss[0][1] = "80";
		ss[0][2] = "81";
		ss[0][3] = "82";
		ss[0][4] = "83";
		ss[0][5] = "84";

		ss[1][0] = "false";
		ss[1][1] = "MI 8 GeV";
		ss[1][2] = "MI 150 GeV";
		ss[1][3] = "TeV 150 GeV";
		ss[1][4] = "Flattop";
		ss[1][5] = "Remove Halo";

		ss[2][0] = "Proton Vertical FW Emittance vs Store Number";
		ss[2][1] = "Store Number";
		ss[2][2] = "proton Vertical emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		genMultiColPlot(ss, 0.0, 25.0, true, false, "Plot_20ProtonVertEmitvsStore.png");

		pt("end 35");
	}

	public void create_36_protonHoriFWSLvsStore() {
		pt("plot 36, proton horizontal emittance FW SL vs store number. x:0, y:79, 93");

		// A two-series variant of the same layout, so every row has three entries.
		String[][] ss = new String[3][3];
		ss[0][0] = "0";
		ss[0][1] = "79";
		ss[0][2] = "93";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Beging HEP (Sync Lite)";

		ss[2][0] = "Proton Horizontal Emittance (FW and SL) vs Store Number";
		ss[2][1] = "Store Number";
		ss[2][2] = "Proton Horizontal Emittance (FW and SL)";
		genMultiColPlot(ss, 0.0, 30.0, true, false, "Plot_21ProtonHoriEmitFWSLvsStore.png");

		pt("end 36");
	}

	public void create_37_protonVertFWSLvsStore() {
		pt("plot 37, proton vertical emittance FW SL vs store number. x:0, y:79, 93");

		String[][] ss = new String[3][3];
		ss[0][0] = "0";
		ss[0][1] = "84";
		ss[0][2] = "96";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Beging HEP (Sync Lite)";

		ss[2][0] = "Proton Vertical Emittance (FW and SL) vs Store Number";
		ss[2][1] = "Store Number";
		ss[2][2] = "Proton Vertical Emittance (FW and SL)";
		genMultiColPlot(ss, 0.0, 30.0, true, false, "Plot_22ProtonVertEmitFWSLvsStore.png");

		pt("end 37");
	}

	public void create_48_pbarHoriFWvsStore() {
		pt("plot 48, pbar horizontal FW emittance vs store number. x:0. y:61,62,63,64,65,66. range 0-20");
		String[][] ss = new String[3][7];

		ss[0][0] = "0";
		ss[0][1] = "61";
		ss[0][2] = "62";
		ss[0][3] = "63";
		ss[0][4] = "64";
		ss[0][5] = "65";
		ss[0][6] = "66";

		ss[1][0] = "false";
		ss[1][1] = "Recycler FW";
		ss[1][2] = "MI 8 GeV";
		ss[1][3] = "MI 150 GeV";
		ss[1][4] = "TeV 150 GeV";
		ss[1][5] = "Flattop";
		ss[1][6] = "Remove Halo";

		ss[2][0] = "Pbar Horizontal FW Emittance vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar horizontal FW emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		ss[2][6] = "";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_33PbarHoriFWEmitvsStore.png");

		pt("end 48");
	}

	public void create_49_pbarVertFWEmitvsStore() {
		pt("plot 49, pbar vertical FW emittance vs store number. x:0. y:68,69,70,71,72,73. range 0-20");
		String[][] ss = new String[3][7];

		ss[0][0] = "0";
		ss[0][1] = "68";
		ss[0][2] = "69";
		ss[0][3] = "70";
		ss[0][4] = "71";
		ss[0][5] = "72";
		ss[0][6] = "73";

		ss[1][0] = "false";
		ss[1][1] = "Recycler FW";
		ss[1][2] = "MI 8 GeV";
		ss[1][3] = "MI 150 GeV";
		ss[1][4] = "TeV 150 GeV";
		ss[1][5] = "Flattop";
		ss[1][6] = "Remove Halo";

		ss[2][0] = "Pbar Vertical FW Emittance vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar vertical FW emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		ss[2][6] = "";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_34PbarVertFWEmitvsStore.png");

		pt("end 49");
	}

	public void create_50_pbarHoriFWSLvsStore() {
		pt("plot 50, pbar horizontal FW SL emittance vs store number. x:0. y:66,87 range 0-20");
		String[][] ss = new String[3][3];

		ss[0][0] = "0";
		ss[0][1] = "66";
		ss[0][2] = "87";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Begin HEP (Sync Lite)";

		ss[2][0] = "Pbar Horizontal Emittance (FW and SL) vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar horizontal FW and SL emittance";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_35PbarHoriFWSLEmitvsStore.png");

		pt("end 50");
	}

	public void create_51_pbarVertFWSLvsStore() {
		pt("plot 51, pbar vertical FW SL emittance vs store number. x:0. y:73,90 range 0-20");
		String[][] ss = new String[3][3];

		ss[0][0] = "0";
		ss[0][1] = "73";
		ss[0][2] = "90";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Begin HEP (Sync Lite)";

		ss[2][0] = "Pbar Vertical Emittance (FW and SL) vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar vertical FW and SL emittance";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_36PbarVertFWSLEmitvsStore.png");

		pt("end 51");
	}

	public void create_66_first2HLifetimevsStore() {
		pt("plot 66, proton and pbar lifetime (first 2 hours in HEP)vs store number. x:0. y:125,126 range 0-60");
		String[][] ss = new String[3][3];

		ss[0][0] = "0";
		ss[0][1] = "125";
		ss[0][2] = "126";

		ss[1][0] = "false";
		ss[1][1] = "proton lifetime (first 2 hours in HEP)";
		ss[1][2] = "pbar lifetime (first 2 hours in HEP)";

		ss[2][0] = "Proton and Pbar Lifetime (first 2 hours in HEP) vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "proton and pbar lifetime (first 2 hours in HEP)";
		genMultiColPlot(ss, 0, 100.0, true, false, "Plot_48ProtonPbarLifetimevsStore.png");

		pt("end 66");
	}

	public void create_65_averageCDFD0LumiLifetimevsStore() {
		pt("plot 65 average cdf d0 luminosity lifetime vs store number. x:0,y:25, range 0-15");
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		try {
			String sql = "select * from " + data_table + " where shot>="
					+ bothShot[0] + " and shot<=" + bothShot[1]
					+ " and column=25 and cell!='' order by shot";
			CachedResultSet rs = ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table
					+ " where shot>=" + bothShot[0] + " and shot<="
					+ bothShot[1]
					+ " and column=25 and cell!='' order by shot";
			XYSeries series = new XYSeries(
					"Average CDF and D0 luminosity lifetime (first 2 hours in HEP)",
					true, true);
			XYSeries seriesLast = new XYSeries(
					"Last store Average CDF and D0 luminosity lifetime (first 2 hours in HEP)",
					true, false);

			int ashot;
			double average = 0;
			int count = 0;
			String cell = "";
			double VV;
			double max = 9;
			double min = 0;

			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				// skip cells that contain lowercase letters
				if (!cell.equals(cell.toUpperCase()))
					continue;
				VV = Double.parseDouble(cell);
				values.put(ashot, VV);
			}
			// corrected values replace the raw ones for the same store
			rs = ADBS.executeQuery(sql_new);
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				VV = Double.parseDouble(cell);
				values.put(ashot, VV);
			}
			// An empty result throws from lastKey and is caught below, so no PNG is written,
			// though the end message still prints.
			int last = values.lastKey();
			for (int i : values.keySet()) {
				VV = values.get(i);
				average = average + VV;
				count++;
				// The value is clamped to the 0 to 9 axis range after it has been added to the
				// average, so out-of-range values still count unclamped.
				if (VV > max)
					VV = max;
				if (VV < min)
					VV = min;

				if (i == last)
					seriesLast.add(i, VV);
				else
					series.add(i, VV);

			}
			// A zero count cannot reach here, because an empty map already threw at lastKey.
			average = average / count;

			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);
			NumberAxis vertiAxis = new NumberAxis(
					"Average CDF and D0 luminosity lifetime (first 2 hours in HEP)");
			NumberAxis horiAxis = new NumberAxis("Store Number");

			vertiAxis.setRange(min, max);
			horiAxis.setAutoRangeIncludesZero(false);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
					true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// The last-store series shares series 0's colour and differs only by the cross marker,
			// so it reads as the same data with the newest point flagged.
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			JFreeChart chart = new JFreeChart(
					"Average CDF and D0 Luminosity Lifetime vs Store Number",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ last + "       AVG : " + String.format("%4.4f", average));
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			chart.addSubtitle(subtitle);

			String fileName = "Plot_47CDFD0LumiLifetimevsStore.png";
			generatePNGPlot(fileName, chart);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pt("end plot 65");
	}
}
