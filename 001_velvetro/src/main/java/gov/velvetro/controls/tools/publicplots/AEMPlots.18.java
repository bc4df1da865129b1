package gov.velvetro.controls.tools.publicplots;

import hep.aida.ITuple;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Renders accelerator summary charts to PNG from the fields below. Every public method returns 0
 * on success and -1 after printing the stack trace. Nothing in this class fills these fields, so
 * they must be set before any chart call.
 */
public class AEMPlots {

    private static ITuple superTuple;
    private static int nRows, iRow;
    private Date[] storeStart;
    private double[] sumPbarEff, sumPeakLum;
    private int[] storeNumber, goodData, dataRow, rankedStores;
    private static SimpleDateFormat dFormat;
    private static int whichTable;

    /**
     * Plots a five-row average of peak luminosity and pbar efficiency for each store that starts
     * in [dStart, dStop) and has goodData set both at its row and five rows later. goodData needs
     * at least iRow + 5 entries, and iRow must not exceed nRows.
     */
    public int createPeakLuminosityPbarEffChart(String fileName[], String dStart, String dStop) {

        TimeSeries seriesPeakLum = new TimeSeries("Peak Luminosity", Second.class);
        TimeSeries seriesPbarEff = new TimeSeries("Pbar Efficiency to low \u00ac\u00df", Second.class);

        double[] peakLum = new double[nRows], pbarEfficiency = new double[nRows];
        int i, j, iOff;
        Date dateStart = new Date(), dateStop = new Date();

        try {
            // Both strings must match dFormat; a parse failure returns -1 before any file is
            // touched.
            dateStart = dFormat.parse(dStart);
            dateStop = dFormat.parse(dStop);

            // Window length shared by the goodData check and the divisor below.
            iOff = 5;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        for (j = 0; j < iRow; j++) {
            if (storeStart[j].compareTo(dateStart) >= 0
                    && storeStart[j].compareTo(dateStop) < 0
                    && goodData[j] == 1
                    && goodData[j + iOff] == 1) {

                // Difference of the sums five rows apart, divided by five. For example,
                // sumPeakLum[j] = 100 and sumPeakLum[j + 5] = 150 give 10; the leading minus makes
                // a rising sum positive.
                peakLum[j] = -(sumPeakLum[j] - sumPeakLum[j + iOff]) / iOff;
                pbarEfficiency[j] = -(sumPbarEff[j] - sumPbarEff[j + iOff]) / iOff;

                // TimeSeries throws on a second value for the same Second, and these adds sit
                // outside the try. Two stores starting within one second therefore end the call
                // with an exception rather than -1.
                seriesPeakLum.add(new Second(storeStart[j]), peakLum[j]);
                seriesPbarEff.add(new Second(storeStart[j]), pbarEfficiency[j]);
            }
        }

        // plot peak luminosity to the left axis
        TimeSeriesCollection dataPeakLum = new TimeSeriesCollection(seriesPeakLum);
        TimeSeriesCollection dataPbarEff = new TimeSeriesCollection(seriesPbarEff);

        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Peak Luminosity");
        NumberAxis value2Axis = new NumberAxis("Pbar Efficiency (%)");

        XYPlot peakLumPlot = new XYPlot(dataPeakLum, timeAxis, valueAxis, null);
        XYItemRenderer rend1 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
        peakLumPlot.setRenderer(rend1);

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
        // Efficiency gets its own range axis because its scale differs from luminosity. Without
        // mapDatasetToRangeAxis it would be drawn against the luminosity axis.
        peakLumPlot.setRangeAxis(1, value2Axis);
        peakLumPlot.setDataset(1, dataPbarEff);
        peakLumPlot.setRenderer(1, rend2);
        peakLumPlot.mapDatasetToRangeAxis(1, 1);

        JFreeChart chart = new JFreeChart("Peak Luminosity and Pbar Efficiency", JFreeChart.DEFAULT_TITLE_FONT, peakLumPlot, true);

        try {
            // Every name receives the same 600x400 image. A failure on a later file returns -1
            // after earlier files were already written.
            for (i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);

                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    } // end of createPeakLuminosityPbarEffChart function

    /**
     * Draws per-stage pbar efficiencies. Averages over ten good stores in two selections are drawn
     * as lines, and the four most recent good stores as points.
     */
    public int createPbarColliderEffChart(String[] fileName) {

        DefaultCategoryDataset pbar10Efficiency = new DefaultCategoryDataset();
        DefaultCategoryDataset pbarEfficiency = new DefaultCategoryDataset();

        String rowKeys[] = new String[6];

        rowKeys[0] = "Pbar Last 10";
        rowKeys[1] = "Pbar Best 10";

        int i, j, k, c, iLoop;

        iLoop = 0;

        // k counts only good stores while iLoop walks every entry, so the loop stops at the fourth
        // good one. Fewer than four good entries run iLoop past the end of goodData.
        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                rowKeys[k + 2] = "Pbar Store " + storeNumber[iLoop];
            } else {
                k--;
            }

            iLoop++;
        }

        String columnKeys[] = new String[7];

        columnKeys[0] = "MI Injection";
        columnKeys[1] = "MI Acceleration";
        columnKeys[2] = "Coalescing";
        columnKeys[3] = "TeV Injection";
        columnKeys[4] = "TeV Acceleration";
        columnKeys[5] = "Initiate Collisions";
        columnKeys[6] = "Unaccounted";

        int colPbarEff[] = new int[7];

        // Table 0 looks columns up by name; tables 1 and 2 use fixed positions that must follow
        // the tuple's column order. Any other value leaves every index at 0.
        if (whichTable == 0) {
            colPbarEff[0] = superTuple.findColumn("pbar_transfer_eff_Acc-&gt;MI");
            colPbarEff[1] = superTuple.findColumn("pbar_MI_acceleration_eff");
            colPbarEff[2] = superTuple.findColumn("pbar_MI_coalescing_eff");
            colPbarEff[3] = superTuple.findColumn("pbar_Tev_inj_eff");
            colPbarEff[4] = superTuple.findColumn("pbar_Tev_acceleration_eff");
            colPbarEff[5] = superTuple.findColumn("Tev__Remove_Halo_/_Flattop_eff");
            colPbarEff[6] = superTuple.findColumn("pbar_overall_Accumulator-&gt;HEP");
        } else if (whichTable == 1) {
            colPbarEff[0] = 151;
            colPbarEff[1] = 157;
            colPbarEff[2] = 163;
            colPbarEff[3] = 169;
            colPbarEff[4] = 172;
            colPbarEff[5] = 175;
            colPbarEff[6] = 187;
        } else if (whichTable == 2) {
            colPbarEff[0] = 130;
            colPbarEff[1] = 132;
            colPbarEff[2] = 134;
            colPbarEff[3] = 136;
            colPbarEff[4] = 137;
            colPbarEff[5] = 138;
            colPbarEff[6] = 142;
        }

        double pbEffs[][] = new double[6][7];
        double dataEff[] = new double[7];
        int numEff[] = new int[7];
        double testVal;

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        // Needs ten good entries. Only values in (0, 1] count toward a column's mean, and a column
        // with none stays 0. The means are recomputed after each store, so the last pass leaves
        // the mean over all ten.
        for (c = 0; c < 10; c++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[0][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[0][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        for (c = 0; c < 10; c++) {
            if (goodData[iLoop] == 1) {
                // Rows come through rankedStores, while the goodData test above uses the unranked
                // index iLoop.
                superTuple.setRow(dataRow[rankedStores[iLoop]]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[1][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[1][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        iLoop = 0;

        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    double testEff = superTuple.getDouble(colPbarEff[j]);
                    // Single-store values skip the (0, 1] filter; only NaN becomes 0.
                    if (!Double.isNaN(testEff)) {
                        pbEffs[k + 2][j] = testEff;
                    } else {
                        pbEffs[k + 2][j] = 0.0;
                    }
                }
            } else {
                k--;
            }

            iLoop++;
        }

        // Unaccounted is the overall efficiency divided by the product of the six stages, e.g.
        // 0.72 / 0.8 = 0.9. A zero stage makes the product zero, giving Infinity or NaN rather
        // than an exception.
        for (k = 0; k < 6; k++) {
            testVal = 1.0;

            for (j = 0; j < 6; j++) {
                testVal *= pbEffs[k][j];
            }

            pbEffs[k][6] = pbEffs[k][6] / testVal;
        }

        for (k = 0; k < 2; k++) {
            for (j = 0; j < 7; j++) {
                pbar10Efficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }

        }

        for (k = 2; k < 6; k++) {
            for (j = 0; j < 7; j++) {
                pbarEfficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }
        }

        CategoryAxis categoryAxis = new CategoryAxis(" ");
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Pbar Efficiency");
        // Values outside 0.5 to 1.0, including the zeros used for missing data, fall outside the
        // visible range.
        valueAxis.setLowerBound(0.5);
        valueAxis.setUpperBound(1.0);

        // The averages are drawn as lines without shapes; the single stores on dataset 1 as shapes
        // without lines.
        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot pbEffPlot = new CategoryPlot(pbar10Efficiency, categoryAxis, valueAxis, renderer);

        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);

        pbEffPlot.setDataset(1, pbarEfficiency);
        pbEffPlot.setRenderer(1, rend2);

        JFreeChart chart = new JFreeChart("Pbar Efficiency",
                JFreeChart.DEFAULT_TITLE_FONT,
                pbEffPlot,
                true);

        try {
            for (i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);

                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    } // end of createPbarColliderEffChart function

    /**
     * Same layout and rules as createPbarColliderEffChart, reading the recycler columns instead.
     */
    public int createRecyclerColliderEffChart(String[] fileName) {

        DefaultCategoryDataset pbar10Efficiency = new DefaultCategoryDataset();
        DefaultCategoryDataset pbarEfficiency = new DefaultCategoryDataset();

        String rowKeys[] = new String[6];

        rowKeys[0] = "Recycler Last 10";
        rowKeys[1] = "Recycler Best 10";

        int i, j, k, c, iLoop;

        iLoop = 0;

        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                rowKeys[k + 2] = "Recycler Store " + storeNumber[iLoop];
            } else {
                k--;
            }

            iLoop++;
        }

        String columnKeys[] = new String[7];

        columnKeys[0] = "MI Injection";
        columnKeys[1] = "MI Acceleration";
        columnKeys[2] = "Coalescing";
        columnKeys[3] = "TeV Injection";
        columnKeys[4] = "TeV Acceleration";
        columnKeys[5] = "Initiate Collisions";
        columnKeys[6] = "Unaccounted";

        int colPbarEff[] = new int[7];

        // Table 0 gives no recycler columns here; every index is -1 and is passed to getDouble as
        // it is.
        if (whichTable == 0) {
            colPbarEff[0] = -1;
            colPbarEff[1] = -1;
            colPbarEff[2] = -1;
            colPbarEff[3] = -1;
            colPbarEff[4] = -1;
            colPbarEff[5] = -1;
            colPbarEff[6] = -1;
        } else if (whichTable == 1) {
            colPbarEff[0] = 152;
            colPbarEff[1] = 158;
            colPbarEff[2] = 164;
            colPbarEff[3] = 170;
            colPbarEff[4] = 173;
            colPbarEff[5] = 176;
            colPbarEff[6] = 188;
        } else if (whichTable == 2) {
            // Table 2 uses the same column positions as the pbar chart.
            colPbarEff[0] = 130;
            colPbarEff[1] = 132;
            colPbarEff[2] = 134;
            colPbarEff[3] = 136;
            colPbarEff[4] = 137;
            colPbarEff[5] = 138;
            colPbarEff[6] = 142;
        }

        double pbEffs[][] = new double[6][7];
        double dataEff[] = new double[7];
        int numEff[] = new int[7];
        double testVal;

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        for (c = 0; c < 10; c++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[0][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[0][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        for (c = 0; c < 10; c++) {
            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[rankedStores[iLoop]]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[1][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[1][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        iLoop = 0;

        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    double testEff = superTuple.getDouble(colPbarEff[j]);
                    if (!Double.isNaN(testEff)) {
                        pbEffs[k + 2][j] = testEff;
                    } else {
                        pbEffs[k + 2][j] = 0.0;
                    }
                }
            } else {
                k--;
            }

            iLoop++;
        }

        for (k = 0; k < 6; k++) {
            testVal = 1.0;

            for (j = 0; j < 6; j++) {
                testVal *= pbEffs[k][j];
            }

            pbEffs[k][6] = pbEffs[k][6] / testVal;
        }

        for (k = 0; k < 2; k++) {
            for (j = 0; j < 7; j++) {
                pbar10Efficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }

        }

        for (k = 2; k < 6; k++) {
            for (j = 0; j < 7; j++) {
                pbarEfficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }
        }

        CategoryAxis categoryAxis = new CategoryAxis(" ");
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Recycler Efficiency");
        valueAxis.setLowerBound(0.5);
        valueAxis.setUpperBound(1.0);

        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot pbEffPlot = new CategoryPlot(pbar10Efficiency, categoryAxis, valueAxis, renderer);

        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);

        pbEffPlot.setDataset(1, pbarEfficiency);
        pbEffPlot.setRenderer(1, rend2);

        JFreeChart chart = new JFreeChart("Recycler Pbar Efficiency",
                JFreeChart.DEFAULT_TITLE_FONT,
                pbEffPlot,
                true);

        try {
            for (i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);

                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    } // end of createRecyclerColliderEffChart function

}
