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
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds PNG charts from store data held in a shared tuple and in per-store arrays that are all
 * indexed by the same store index. Each chart method writes one chart to every path in its
 * argument. It returns 0 when all files are written, or -1 at the first failure, in which case
 * later paths are not written. An empty path array writes nothing and returns 0.
 */
public class AEMPlots
{

    /**
     * Static, so every instance shares it. The chart methods move its current row with setRow, so
     * after any call the row points at whichever store was read last.
     */
    private static ITuple superTuple;
    /**
     * Number of leading store entries scanned by the luminosity density chart; the per-store
     * arrays must hold at least this many.
     */
    private static int iRow;
    private Date storeStart[];
    private double avePeakLum[];
    private double protonBunch[];
    private double startPbars[];
    private int storeNumber[];
    /**
     * A value of 1 marks a store whose data is used; any other value causes the store to be
     * skipped.
     */
    private int goodData[];
    /**
     * Maps a store index to its row in superTuple.
     */
    private int dataRow[];
    /**
     * Holds store indices, not tuple rows; its first ten entries make up the best-10 set.
     */
    private int rankedStores[];
    /**
     * Selects the column layout: 0 looks columns up by name, while 1 and 2 use fixed indices. Any
     * other value leaves every column index at 0.
     */
    private static int whichTable;

    /**
     * Plots stage emittances as the mean of the H and V values: averaged rows for the last 10 and
     * best 10 good stores, plus points for the first four good stores. Fewer good entries than a
     * loop needs runs past the end of goodData.
     */
    public int createProtonColliderEmittanceChart(String[] fileName)
    {
        DefaultCategoryDataset proton10Emittance = new DefaultCategoryDataset();
        DefaultCategoryDataset protonEmittance = new DefaultCategoryDataset();

        int iLoop;

        String[] rowKeys = new String[6];
        rowKeys[0] = "Proton Last 10";
        rowKeys[1] = "Proton Best 10";
        iLoop = 0;
        // stores without good data are skipped
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                rowKeys[iwhere + 2] = "Proton Store " + this.storeNumber[iLoop];
            } else
            {
                // Stepping iwhere back retries the same slot while iLoop moves on, so slots fill
                // only from good stores, in order.
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        String[] columnKeys = new String[6];
        // Slot 0 stays unset; every loop below uses stages 1 to 5 only.
        columnKeys[1] = "MI 8 GeV";
        columnKeys[2] = "MI 150 GeV";
        columnKeys[3] = "TeV 150 GeV";
        columnKeys[4] = "TeV 980 GeV";
        columnKeys[5] = "TeV Low \u00AC\u00DF";
        int[] colprotonHEmit = new int[6];
        int[] colprotonVEmit = new int[6];
        // column indices depend on the table layout
        if (whichTable == 0)
        {
            colprotonHEmit[1] = superTuple.findColumn("proton_H_emitt__MI_8_GeV_pi-mm-mrad");
            colprotonHEmit[2] = superTuple.findColumn("proton_H_emitt_MI_150_GeV_pi-mm-mrad");
            colprotonHEmit[3] = superTuple.findColumn("proton_H_emitt_Tev_150,_before_ramp_pi-mm-mrad");
            colprotonHEmit[4] = superTuple.findColumn("proton_H_emitt_Tev_980,_Flattop_pi-mm-mrad");
            colprotonHEmit[5] = superTuple.findColumn("proton_H_emitt_Tev_Remove_Halo_pi-mm-mrad");
            colprotonVEmit[1] = superTuple.findColumn("proton_V_emitt_MI_8_GeV_pi-mm-mrad");
            colprotonVEmit[2] = superTuple.findColumn("proton_V_emitt_MI_150_GeV_pi-mm-mrad");
            colprotonVEmit[3] = superTuple.findColumn("proton_V_emitt_Tev_150,_before_ramp_pi-mm-mrad");
            colprotonVEmit[4] = superTuple.findColumn("proton_V_emitt_Tev_980,_Flattop_pi-mm-mrad");
            colprotonVEmit[5] = superTuple.findColumn("proton_V_emitt_Tev_Remove_Halo_pi-mm-mrad");
        } else if (whichTable == 1)
        {
            colprotonHEmit[1] = 98;
            colprotonHEmit[2] = 99;
            colprotonHEmit[3] = 100;
            colprotonHEmit[4] = 101;
            colprotonHEmit[5] = 102;
            colprotonVEmit[1] = 103;
            colprotonVEmit[2] = 104;
            colprotonVEmit[3] = 105;
            colprotonVEmit[4] = 106;
            colprotonVEmit[5] = 107;
        } else if (whichTable == 2)
        {
            colprotonHEmit[1] = 75;
            colprotonHEmit[2] = 76;
            colprotonHEmit[3] = 77;
            colprotonHEmit[4] = 78;
            colprotonHEmit[5] = 79;
            colprotonVEmit[1] = 80;
            colprotonVEmit[2] = 81;
            colprotonVEmit[3] = 82;
            colprotonVEmit[4] = 83;
            colprotonVEmit[5] = 84;
        }
        double[][] pbEmits = new double[6][7];
        double dataEmit[] = new double[7];
        int numEmit[] = new int[7];

        for (int i = 0; i < 7; i++)
        {
            dataEmit[i] = 0d;
            numEmit[i] = 0;
        }
        double testHVal, testVVal;
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 1; j < 6; j++)
                {
                    testHVal = superTuple.getDouble(colprotonHEmit[j]);
                    testVVal = superTuple.getDouble(colprotonVEmit[j]);
                    // A pair is dropped if either plane is NaN, at or below 0, or above 50. For
                    // example, H=18 and V=22 add 20 to the stage sum.
                    if (!(Double.isNaN(testHVal) || (testHVal > 50d) || (testHVal <= 0d) || Double.isNaN(testVVal) || (testVVal > 50d) || (testVVal <= 0d)))
                    {
                        dataEmit[j] = dataEmit[j] + (((testHVal + testVVal) / 2d));
                        numEmit[j]++;
                    }
                }
                // Recomputed after every store, so the final value is the mean over all accepted
                // pairs from the ten stores. For example, accepted values of 20 and 24 give 22. A
                // stage with no accepted pair gets 0.
                for (int j = 1; j < 6; j++)
                {
                    if (numEmit[j] != 0)
                    {
                        pbEmits[0][j] = dataEmit[j] / numEmit[j];
                    } else
                    {
                        pbEmits[0][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        // Clears the sums so the best-10 row does not include last-10 values.
        for (int i = 0; i < 6; i++)
        {
            dataEmit[i] = 0d;
            numEmit[i] = 0;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[rankedStores[iLoop]]);
                for (int j = 1; j < 6; j++)
                {
                    testHVal = superTuple.getDouble(colprotonHEmit[j]);
                    testVVal = superTuple.getDouble(colprotonVEmit[j]);
                    if (!(Double.isNaN(testHVal) || (testHVal > 50d) || (testHVal <= 0d) || Double.isNaN(testVVal) || (testVVal > 50d) || (testVVal <= 0d)))
                    {
                        dataEmit[j] = dataEmit[j] + (((testHVal + testVVal) / 2d));
                        numEmit[j]++;
                    }
                }
                for (int j = 1; j < 6; j++)
                {
                    if (numEmit[j] != 0)
                    {
                        pbEmits[1][j] = dataEmit[j] / numEmit[j];
                    } else
                    {
                        pbEmits[1][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 1; j < 6; j++)
                {
                    testHVal = superTuple.getDouble(colprotonHEmit[j]);
                    testVVal = superTuple.getDouble(colprotonVEmit[j]);
                    // Single-store points skip the range filter; only NaN is replaced by 0.
                    if (!Double.isNaN(testHVal) && !Double.isNaN(testVVal))
                    {
                        pbEmits[iwhere + 2][j] = (testHVal + testVVal) / 2d;
                    } else
                    {
                        pbEmits[iwhere + 2][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int i = 0; i < 2; i++)
        {
            for (int j = 1; j < 6; j++)
            {
                // Dataset 0 holds the two averaged rows; renderer draws it as lines without
                // shapes.
                proton10Emittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        for (int i = 2; i < 6; i++)
        {
            for (int j = 1; j < 6; j++)
            {
                protonEmittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        CategoryAxis categoryAxis = new CategoryAxis(" ");
        // Rotates the stage labels vertically so long names fit.
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Proton Emittance (\u00AC\u03C0 mm mr)");

        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot pbEffPlot = new CategoryPlot(proton10Emittance, categoryAxis, valueAxis, renderer);
        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);
        // Dataset 1 holds the single stores, drawn as shapes without lines.
        pbEffPlot.setDataset(1, protonEmittance);
        pbEffPlot.setRenderer(1, rend2);
        JFreeChart chart = new JFreeChart("Proton Emittances", JFreeChart.DEFAULT_TITLE_FONT, pbEffPlot, true);


        try
        {
            for (int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Same layout as the emittance chart, but for six stage efficiencies, using columns 0 to 5.
     */
    public int createProtonColliderEffChart(String[] fileName)
    {
        DefaultCategoryDataset proton10Efficiency = new DefaultCategoryDataset();
        DefaultCategoryDataset protonEfficiency = new DefaultCategoryDataset();

        int iLoop;

        String[] rowKeys = new String[6];
        rowKeys[0] = "Proton Last 10";
        rowKeys[1] = "Proton Best 10";
        iLoop = 0;
        // stores without good data are skipped
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                rowKeys[iwhere + 2] = "Proton Store " + this.storeNumber[iLoop];
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        String[] columnKeys = new String[6];
        columnKeys[0] = "MI Injection";
        columnKeys[1] = "MI Acceleration";
        columnKeys[2] = "Coalescing";
        columnKeys[3] = "TeV Injection";
        columnKeys[4] = "TeV Acceleration";
        columnKeys[5] = "Unaccounted";
        int[] colProtonEff = new int[6];
        // column indices depend on the table layout
        if (whichTable == 0)
        {
            colProtonEff[0] = superTuple.findColumn("Booster_to_MI_eff");
            colProtonEff[1] = superTuple.findColumn("proton_MI_acceleration_eff");
            colProtonEff[2] = superTuple.findColumn("proton_MI_coalescing_eff");
            colProtonEff[3] = superTuple.findColumn("proton_Tev_inj_eff");
            colProtonEff[4] = superTuple.findColumn("proton_Tev_acceleration_eff");
            colProtonEff[5] = superTuple.findColumn("proton_overall_Booster-&gt;HEP");
        }
        // Separate ifs behave like an else-if chain here, since whichTable holds only one value.
        if (whichTable == 1)
        {
            colProtonEff[0] = 190;
            colProtonEff[1] = 191;
            colProtonEff[2] = 192;
            colProtonEff[3] = 194;
            colProtonEff[4] = 196;
            colProtonEff[5] = 198;
        }
        if (whichTable == 2)
        {
            colProtonEff[0] = 143;
            colProtonEff[1] = 144;
            colProtonEff[2] = 145;
            colProtonEff[3] = 147;
            colProtonEff[4] = 149;
            colProtonEff[5] = 151;
        }

        double[][] prEffs = new double[6][6];
        double dataEff[] = new double[6];
        int numEff[] = new int[6];

        for (int i = 0; i < 6; i++)
        {
            dataEff[i] = 0d;
            numEff[i] = 0;
        }
        double testVal;
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 0; j < 6; j++)
                {
                    testVal = superTuple.getDouble(colProtonEff[j]);
                    // NaN and values at or below 0 are left out of the mean. Values of 1 or more
                    // count as exactly 1. For example, 0.95, 1.02 and NaN give (0.95 + 1) / 2 =
                    // 0.975.
                    if (!(Double.isNaN(testVal) || (testVal <= 0d)))
                    {
                        if (testVal < 1)
                        {
                            dataEff[j] = dataEff[j] + (testVal);
                        } else
                        {
                            dataEff[j] = dataEff[j] + (1d);
                        }
                        numEff[j]++;
                    }
                }
                for (int j = 0; j < 6; j++)
                {
                    if (numEff[j] != 0)
                    {
                        prEffs[0][j] = dataEff[j] / numEff[j];
                    } else
                    {
                        prEffs[0][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int i = 0; i < 6; i++)
        {
            dataEff[i] = 0d;
            numEff[i] = 0;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[rankedStores[iLoop]]);
                for (int j = 0; j < 6; j++)
                {
                    testVal = superTuple.getDouble(colProtonEff[j]);
                    if (!(Double.isNaN(testVal) || (testVal <= 0d)))
                    {
                        if (testVal < 1)
                        {
                            dataEff[j] = dataEff[j] + (testVal);
                        } else
                        {
                            dataEff[j] = dataEff[j] + (1d);
                        }
                        numEff[j]++;
                    }
                }
                for (int j = 0; j < 6; j++)
                {
                    if (numEff[j] != 0)
                    {
                        prEffs[1][j] = dataEff[j] / numEff[j];
                    } else
                    {
                        prEffs[1][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 0; j < 6; j++)
                {
                    testVal = superTuple.getDouble(colProtonEff[j]);
                    // Single-store values are used unclamped; only NaN becomes 0.
                    if (!Double.isNaN(testVal))
                    {
                        prEffs[iwhere + 2][j] = testVal;
                    } else
                    {
                        prEffs[iwhere + 2][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int iwhere = 0; iwhere < 6; iwhere++)
        {
            testVal = 1.0d;
            for (int j = 0; j < 6; j++)
            {
                testVal = testVal * prEffs[iwhere][j];
            }
            prEffs[iwhere][5] = prEffs[iwhere][5] / testVal;
        }
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                proton10Efficiency.addValue(prEffs[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        for (int i = 2; i < 6; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                protonEfficiency.addValue(prEffs[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        CategoryAxis categoryAxis = new CategoryAxis(" ");
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Proton Efficiency");
        // The axis range is fixed, so values outside 0.7 to 1.0 fall outside the plotted area.
        valueAxis.setLowerBound(0.7d);
        valueAxis.setUpperBound(1.0d);
        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot prEffPlot = new CategoryPlot(proton10Efficiency, categoryAxis, valueAxis, renderer);
        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);
        prEffPlot.setDataset(1, protonEfficiency);
        prEffPlot.setRenderer(1, rend2);
        JFreeChart chart = new JFreeChart("ProtonEfficiency", JFreeChart.DEFAULT_TITLE_FONT, prEffPlot, true);

        try
        {
            for (int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Dates use the MM/dd/yyyy format. If either date fails to parse, the method returns -1 before
     * any chart is built.
     */
    public int createLuminosityDensityChart(String[] fileName, String dStart, String dStop)
    {
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try
        {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Density");
        XYSeries series10Best = new XYSeries("10 Best Stores");
        XYSeries[] seriesN = new XYSeries[5];
        XYSeries seriesFit = new XYSeries("Model prediction");

        int iLoop;
        iLoop = 0;
        // Needs at least five good stores, found in order. Each slot is filled before the later
        // loop adds to it.
        for (int iwhere = 0; iwhere < 5; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                seriesN[iwhere] = new XYSeries("Store " + storeNumber[iLoop]);
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int j = 0; j < iRow; j++)
        {
            // The window includes the start date and excludes the stop date.
            if (this.storeStart[j].compareTo(fyStart) >= 0 && this.storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1)
            {
                // Peak luminosity divided by protonBunch/250. For example, 200 / (500/250) = 100.
                // A protonBunch of 0 gives Infinity or NaN, and both are dropped below.
                double measLumPot = this.avePeakLum[j] / (this.protonBunch[j] / 250d);
                double stackSize = this.startPbars[j];
                if (!(Double.isNaN(stackSize) || Double.isNaN(measLumPot) || measLumPot >= 1000000d))
                {
                    seriesMeasLumPot.add(stackSize, measLumPot);
                }
            }
        }
        // Reads rankedStores[0..9] without checking goodData or the date window; rankedStores
        // needs at least ten entries.
        for (int j = 0; j < 10; j++)
        {
            double measLumPot = this.avePeakLum[rankedStores[j]] / (this.protonBunch[rankedStores[j]] / 250d);
            double stackSize = this.startPbars[rankedStores[j]];
            if (!(Double.isNaN(stackSize) || Double.isNaN(measLumPot) || measLumPot >= 1000000d))
            {
                series10Best.add(stackSize, measLumPot);
            }
        }
        // The model curve is sampled at x = 0, 5, ..., 495. For j = 100, pbarperBunch = 100 * 0.9
        // * 0.76 / 36 * 1e10 = 1.9e10.
        for (int j = 0; j < 500; j += 5)
        {
            double pi = 3.14159d;
            double protPerBunch = 2.5e11d;
            double pbarperBunch = ((j) * 0.9d * 0.76d / 36d) * 10.0e9d;
            double pbarEmit = 12.0d;
            double lumDensity = (2.0585507246376814e-18) * protPerBunch * pbarperBunch * (20d + pbarEmit) / (20d * pbarEmit) / 4d / pi / (2d);
            seriesFit.add(j, lumDensity);
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 5; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                double measLumPot = this.avePeakLum[iLoop] / (this.protonBunch[iLoop] / 250d);
                double stackSize = this.startPbars[iLoop];
                if (!Double.isNaN(stackSize) && !Double.isNaN(measLumPot))
                {
                }
                seriesN[iwhere].add(stackSize, measLumPot);
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        // Series order here sets legend order and colour assignment: measured points, then best
        // 10, then the five single stores.
        XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesMeasLumPot);
        XYSeriesCollection fitLumPot = new XYSeriesCollection(seriesFit);
        dataLumPot.addSeries(series10Best);
        for (int i = 0; i < 5; i++)
        {
            dataLumPot.addSeries(seriesN[i]);
        }
        ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
        NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");
        // Passing a null renderer is fine because one is set on the next line; dataset 0 is drawn
        // as shapes only.
        XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));
        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());

        // The model sits in dataset 1 so it can be drawn as a line apart from the measured points.
        lumPotPlot.setDataset(1, fitLumPot);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
        JFreeChart chart = new JFreeChart("Luminosity Density", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);


        try
        {
            for (int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
}
