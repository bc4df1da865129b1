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

/**
 * Builds the weekly luminosity and projected luminosity charts from the
 * supertable data and saves them as PNG files.
 */
public class SuperPlots implements DbServer.Constants {

    /**
     * Rows are read from this table first. Matching rows in corrected_table override them.
     */
    public static String data_table = "tbolsh.new_sda_supertable_IV";
    public static String corrected_table = "tbolsh.usr_sda_supertable_IV";

    /**
     * This date range is turned into the first and last shot numbers bounding both queries.
     */
    public static String START_DATE = "10/01/2010";
    public static String END_DATE = "09/30/2011";

    /**
     * This cross marks the last store in both charts.
     */
    public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);

    /**
     * weekly luminosity calculated with column 32, 175~178
     */
    public void create_w77_weeklyLumi() {
        pt("create w77, begin weekly luminosity vs stash size, col 175,176,177,178 vs (x) 32 ?");
        int shot[] = getBothShot(START_DATE, END_DATE);
        // A zero in either slot from getBothShot stops the chart, and only a log line is written.
        if (shot[0] == 0 || shot[1] == 0) {
            pt("shot[0] = " + shot[0] + "    shot[1] = " + shot[1]
                    + " fail,abort ... ");
            return;
        }
        try {
            String sql = "select * from " + data_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178) and cell!='' order by shot";
            CachedResultSet rs = ADBS.executeQuery(sql);

            String sql_new = "select * from " + corrected_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178) and cell!='' order by shot";
            CachedResultSet rs_new = ADBS.executeQuery(sql_new);
            double cellValue = 0.0;
            String cell = "";
            TreeMap<Integer, Double> value_x = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value175 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value176 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value177 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value178 = new TreeMap<Integer, Double>();
            // Duplicates are allowed because different shots can share a stash size.
            XYSeries series = new XYSeries("Projected Weekly Luminosity", true, true);
            while (rs != null && rs.next()) {
                int ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                int column = rs.getInt("column");
                // Only cells whose text equals its upper-case form are parsed. Any other text that
                // Double.valueOf rejects throws, and the catch then drops the whole chart.
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                cellValue = Double.valueOf(cell);
                switch (column) {
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            rs.close();
            // These rows are read after data_table's, so for any shot and column present in both
            // tables the corrected_table value replaces the earlier one in the maps. Reading them
            // first would reverse that priority.
            while (rs_new != null && rs_new.next()) {
                int ashot = rs_new.getInt("shot");
                int column = rs_new.getInt("column");
                cell = rs_new.getString("cell");
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                cellValue = Double.valueOf(cell);
                switch (column) {
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            // lastKey throws NoSuchElementException when a map is empty. The outer catch then ends
            // the method without a PNG. The marked shot is the smallest of the per-column last
            // shots. If that shot lacks any column, it is skipped below and the "Last Store"
            // series stays empty.
            int last = value_x.lastKey();
            last = Math.min(last, value175.lastKey());
            last = Math.min(last, value176.lastKey());
            last = Math.min(last, value177.lastKey());
            last = Math.min(last, value178.lastKey());
            // This series does not allow duplicates. It only ever receives the single marked shot.
            XYSeries series_last = new XYSeries("Last Store " + last, true, false);

            double intLum = 0.0;
            double lastLumCalc = 0.0;
            double tLast = 0.0;
            double fitLum = 0.0;
            double weeklyLum = 0.0;
            // These values are in hours, matching the 168 hours per week used below.
            double stackingRate = 20.0;
            double shotSetupTime = 2.0;
            double targetStash = 0.0;
            double tStore = 0.0;
            // Keys are visited in ascending shot order. A shot missing any of the columns is
            // logged and skipped.
            for (int i : value_x.keySet()) {
                if (value_x.get(i) == null
                        || value175.get(i) == null
                        || value176.get(i) == null
                        || value177.get(i) == null
                        || value178.get(i) == null) {
                    pt("find null " + i);
                    continue;
                }
                double vx = value_x.get(i);
                double v175 = value175.get(i);
                double v176 = value176.get(i);
                double v177 = value177.get(i);
                double v178 = value178.get(i);

                double L0 = v175;
                double tau = v176;
                double C1 = v177;
                double C2 = v178;

                targetStash = vx;
                // Hours stored before the next setup. For example, a stash of 300 gives 300 / 20 -
                // 2 = 13.
                tStore = targetStash / stackingRate - shotSetupTime;
                intLum = 0;
                lastLumCalc = 0;
                tLast = 0;
                // This is a trapezoid sum of the fit at t = k/6 for each integer k below tStore.
                // The k = 0 step adds zero area because t equals tLast. It only seeds lastLumCalc.
                // If tStore <= 0 the loop is skipped, and only the closing segment below is added.
                for (int k = 0; k < tStore; k++) {
                    double t = k / 6.0;
                    fitLum = L0 * Math.exp(-t / (tau + C1 * Math.pow(t, C2)));
                    intLum += (t - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                    lastLumCalc = fitLum;
                    tLast = t;
                }
                // This closing trapezoid runs from the last sampled t to tStore itself.
                fitLum = L0 * Math.exp(-tStore / (tau + C1 * Math.pow(tStore, C2)));
                intLum += (tStore - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                // This scales to 168 hours per week over one store-plus-setup cycle. For example,
                // intLum 5000, tStore 13 and setup 2 give 5000 * 168 / 15 / 1000 = 56.
                weeklyLum = intLum * 168.0 / (tStore + shotSetupTime) / 1000.0;
                // Points above 400 are left out of both series.
                if (weeklyLum > 400.0) {
                    continue;
                }

                // The marked shot goes into its own series so that it can be drawn with LastShape.
                if (i == last) {
                    series_last.add(vx, weeklyLum);
                } else {
                    series.add(vx, weeklyLum);
                }
            }
            XYSeriesCollection dataCollection = new XYSeriesCollection(series);
            dataCollection.addSeries(series_last);

            org.jfree.chart.axis.NumberAxis vertiAxis = new org.jfree.chart.axis.NumberAxis("Projected Weekly Luminosity");
            org.jfree.chart.axis.NumberAxis horiAxis = new org.jfree.chart.axis.NumberAxis("Stash Size");
            // The stash axis is not forced to include zero, so the points fill the plot.
            horiAxis.setAutoRangeIncludesZero(false);

            XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
            // Points are drawn as shapes only, with no connecting lines.
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            renderer.setSeriesPaint(0, Color.blue);
            renderer.setSeriesShape(1, LastShape);

            String title = "Projected Weekly Luminosity";
            JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            // The subtitle runs from the first shot in the range to the marked last shot.
            TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            subtitle.setPaint(Color.red);
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
            chart.addSubtitle(subtitle);

            String fileName = "plot_76_WeeklyLuminosity.png";
            generatePNGPlot(fileName, chart);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("end of w77,weekly luminosity");
    }

    /**
     * projected luminosity using the store setup time from column 1 and column 4
     */
    public void create_w78_projectedLumi() {
        pt("create w78, begin projected luminosity vs stash size, col 175,176,177,178 vs (x) 32 , using real store setup time");
        int shot[] = getBothShot(START_DATE, END_DATE);
        if (shot[0] == 0 || shot[1] == 0) {
            pt("shot[0] = " + shot[0] + "    shot[1] = " + shot[1]
                    + " fail,abort ... ");
            return;
        }
        try {
            String sql = "select * from " + data_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178 or column=1 or column=4) and cell!='' order by shot";
            CachedResultSet rs = ADBS.executeQuery(sql);

            String sql_new = "select * from " + corrected_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178 or column=1 or column=4) and cell!='' order by shot";
            CachedResultSet rs_new = ADBS.executeQuery(sql_new);
            double cellValue = 0.0;
            String cell = "";
            TreeMap<Integer, Double> value_x = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value175 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value176 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value177 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value178 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value1 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value4 = new TreeMap<Integer, Double>();
            XYSeries series = new XYSeries("Projected Weekly Luminosity", true, true);

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");            // parse time

            while (rs != null && rs.next()) {
                int ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                int column = rs.getInt("column");
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                if (column == 1 || column == 4) {
                    // Columns 1 and 4 are parsed as local-time timestamps and turned into epoch
                    // seconds. A cell in another format throws ParseException, and no chart is
                    // written.
                    cellValue = format.parse(cell).getTime() / 1000.0;
                } else {
                    cellValue = Double.valueOf(cell);
                }
                switch (column) {
                    case 1:
                        value1.put(ashot, cellValue);
                        break;
                    case 4:
                        value4.put(ashot, cellValue);
                        break;
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            rs.close();
            // Read after data_table, so corrected_table values replace data_table values for the
            // same shot and column.
            while (rs_new != null && rs_new.next()) {
                int ashot = rs_new.getInt("shot");
                int column = rs_new.getInt("column");
                cell = rs_new.getString("cell");
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                if (column == 1 || column == 4) {
                    cellValue = format.parse(cell).getTime() / 1000.0;
                } else {
                    cellValue = Double.valueOf(cell);
                }
                switch (column) {
                    case 1:
                        value1.put(ashot, cellValue);
                        break;
                    case 4:
                        value4.put(ashot, cellValue);
                        break;
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            // Same rule as in w77, now across seven columns. An empty map here also ends the
            // method without a PNG.
            int last = value_x.lastKey();
            last = Math.min(last, value175.lastKey());
            last = Math.min(last, value176.lastKey());
            last = Math.min(last, value177.lastKey());
            last = Math.min(last, value178.lastKey());
            last = Math.min(last, value1.lastKey());
            last = Math.min(last, value4.lastKey());
            XYSeries series_last = new XYSeries("Last Store " + last, true, false);

            double intLum = 0.0;
            double lastLumCalc = 0.0;
            double tLast = 0.0;
            double fitLum = 0.0;
            double weeklyLum = 0.0;
            double stackingRate = 20.0;
            double shotSetupTime = 2.0;
            double targetStash = 0.0;
            double tStore = 0.0;
            for (int i : value_x.keySet()) {
                if (value_x.get(i) == null
                        || value175.get(i) == null
                        || value176.get(i) == null
                        || value177.get(i) == null
                        || value178.get(i) == null
                        || value1.get(i) == null
                        || value4.get(i) == null) {
                    pt("find null " + i);
                    continue;
                }
                double vx = value_x.get(i);
                double v175 = value175.get(i);
                double v176 = value176.get(i);
                double v177 = value177.get(i);
                double v178 = value178.get(i);
                double v1 = value1.get(i);
                double v4 = value4.get(i);

                double L0 = v175;
                double tau = v176;
                double C1 = v177;
                double C2 = v178;

                // The setup time now comes from each shot, in hours. For example, columns 1 and 4
                // that are 7200 s apart give 2.0. This replaces the fixed 2.0 for that shot only.
                shotSetupTime = (v4 - v1) / 3600.0;

                targetStash = vx;
                tStore = targetStash / stackingRate - shotSetupTime;
                intLum = 0;
                lastLumCalc = 0;
                tLast = 0;
                for (int k = 0; k < tStore; k++) {
                    double t = k / 6.0;
                    fitLum = L0 * Math.exp(-t / (tau + C1 * Math.pow(t, C2)));
                    intLum += (t - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                    lastLumCalc = fitLum;
                    tLast = t;
                }
                fitLum = L0 * Math.exp(-tStore / (tau + C1 * Math.pow(tStore, C2)));
                intLum += (tStore - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                weeklyLum = intLum * 168.0 / (tStore + shotSetupTime) / 1000.0;
                if (weeklyLum > 400.0) {
                    continue;
                }

                if (i == last) {
                    series_last.add(vx, weeklyLum);
                } else {
                    series.add(vx, weeklyLum);
                }
            }
            XYSeriesCollection dataCollection = new XYSeriesCollection(series);
            dataCollection.addSeries(series_last);

            org.jfree.chart.axis.NumberAxis vertiAxis = new org.jfree.chart.axis.NumberAxis("Projected Weekly Luminosity");
            org.jfree.chart.axis.NumberAxis horiAxis = new org.jfree.chart.axis.NumberAxis("Stash Size");
            horiAxis.setAutoRangeIncludesZero(false);

            XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            renderer.setSeriesPaint(0, Color.blue);
            // This copies the renderer's default shape for series 1 onto series 0 before series 1
            // is given LastShape. Swapping these two lines would give series 0 the cross as well.
            renderer.setSeriesShape(0, renderer.lookupSeriesShape(1));
            renderer.setSeriesShape(1, LastShape);

            String title = "Projected Weekly Luminosity";
            JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            subtitle.setPaint(Color.red);
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);

            chart.addSubtitle(subtitle);

            String fileName = "plot_77_WeeklyLuminosity2.png";
            generatePNGPlot(fileName, chart);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("end of w78,weekly luminosity");
    }
}
