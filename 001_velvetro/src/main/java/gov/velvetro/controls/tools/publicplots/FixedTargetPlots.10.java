package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds plots of beam totals with JFreeChart and saves them as PNG files.
 */
public class FixedTargetPlots {

    /**
     * Number of daily entries. bdaysEntered and bprotons are read at indices 1 through bdays - 1.
     */
    private int bdays;
    private Date[] bdaysEntered;
    private double[] bprotons;
    /**
     * One row per year and one column per week, 53 columns at most.
     */
    private String[][] bdesignDate = new String[nYearsInArrays][53];
    private double[][] bdesIntWeekProt = new double[nYearsInArrays][53];
    private double[][] bbaseIntWeekProt = new double[nYearsInArrays][53];

    /**
     * Each pair bounds one year. Start is inclusive and stop is exclusive.
     */
    private Date fy05Start, fy05Stop;
    private Date fy06Start, fy06Stop;
    private Date fy07Start, fy07Stop;
    private Date fy08Start, fy08Stop;
    private Date fy09Start, fy09Stop;
    private Date fy10Start, fy10Stop;
    private Date fy11Start, fy11Stop;
    private Date fy12Start, fy12Stop;
    private Date fy13Start, fy13Stop;
    private Date fy14Start, fy14Stop;
    private Date fy15Start, fy15Stop;
    private Date fy16Start, fy16Stop;
    private Date fy17Start, fy17Stop;
    private Date fy18Start, fy18Stop;
    private Date fy19Start, fy19Stop;
    private Date fy20Start, fy20Stop;
    private Date fy21Start, fy21Stop;
    private Date fy22Start, fy22Stop;
    private Date fy23Start, fy23Stop;

    /**
     * FY05 and FY06 have no color fields here; those series use Color.darkGray and Color.magenta.
     */
    private Color fy07color = new Color(150, 75, 75);
    private Color fy08color = new Color(230, 150, 15);
    private Color fy09color = new Color(126, 0, 252);
    private Color fy10color = new Color(128, 0, 0);
    private Color fy11color = new Color(102, 102, 102);
    private Color fy12color = new Color(14, 254, 20);
    private Color fy13color = new Color(241, 41, 20);
    private Color fy14color = new Color(41, 21, 240);
    private Color fy15color = new Color(5, 144, 32);
    private Color fy16color = new Color(19, 19, 19);
    private Color fy17color = new Color(255, 133, 255);
    private Color fy18color = new Color(150, 81, 23);
    private Color fy19color = new Color(174, 174, 174);
    private Color fy20color = new Color(142, 250, 0);
    private Color fy21color = new Color(255, 0, 27);
    private Color fy22color = new Color(4, 4, 243);
    private Color fy23color = new Color(41, 123, 27);

    /**
     * Builds one chart of cumulative protons per fiscal year, FY05 to FY23, plus design and base
     * plan lines for FY23, and writes it to each named file. Returns 0 when every file is written
     * and -1 otherwise.
     */
    public int createYearlyIntegratedBeamToBoosterChart(String[] fileNames) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yy");
        // Construct Integrated Fiscal Year series for Chart
        XYSeries fy05Series = new XYSeries("Fiscal Year 05");
        XYSeries fy06Series = new XYSeries("Fiscal Year 06");
        XYSeries fy07Series = new XYSeries("Fiscal Year 07");
        XYSeries fy08Series = new XYSeries("Fiscal Year 08");
        XYSeries fy09Series = new XYSeries("Fiscal Year 09");
        XYSeries fy10Series = new XYSeries("Fiscal Year 10");
        XYSeries fy11Series = new XYSeries("Fiscal Year 11");
        XYSeries fy12Series = new XYSeries("Fiscal Year 12");
        XYSeries fy13Series = new XYSeries("Fiscal Year 13");
        XYSeries fy14Series = new XYSeries("Fiscal Year 14");
        XYSeries fy15Series = new XYSeries("Fiscal Year 15");
        XYSeries fy16Series = new XYSeries("Fiscal Year 16");
        XYSeries fy17Series = new XYSeries("Fiscal Year 17");
        XYSeries fy18Series = new XYSeries("Fiscal Year 18");
        XYSeries fy19Series = new XYSeries("Fiscal Year 19");
        XYSeries fy20Series = new XYSeries("Fiscal Year 20");
        XYSeries fy21Series = new XYSeries("Fiscal Year 21");
        XYSeries fy22Series = new XYSeries("Fiscal Year 22");
        XYSeries fy23Series = new XYSeries("Fiscal Year 23");
        XYSeries bdesIntWeekProtXY = new XYSeries("Design");
        XYSeries bbaseIntWeekProtXY = new XYSeries("Base");
        double totalProtons = 0.0;
        // Fill in now
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            // Start is inclusive and stop is exclusive, so a reading exactly at a stop time counts
            // only toward the next year. A reading outside every window is dropped.
            if (bdaysEntered[ii].compareTo(fy05Start) >= 0 && bdaysEntered[ii].compareTo(fy05Stop) < 0) {
                // Elapsed milliseconds over 86,400,000 gives fractional days: a reading 10 days 12
                // hours after the start plots at x = 10.5.
                currentTime = (double) (bdaysEntered[ii].getTime() - fy05Start.getTime()) / (86400.0 * 1000.0);
                // The running total covers this year only. It is reset before each year's loop, so
                // every curve starts near 0 at its own year start.
                totalProtons += bprotons[ii];
                try {
                    // Dividing by 1e6 puts the values on the axis labeled in units of 1e18.
                    fy05Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reset so this year does not carry over the previous year's total.
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy06Start) >= 0 && bdaysEntered[ii].compareTo(fy06Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy06Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy06Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy07Start) >= 0 && bdaysEntered[ii].compareTo(fy07Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy07Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy07Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy08Start) >= 0 && bdaysEntered[ii].compareTo(fy08Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy08Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy08Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy09Start) >= 0 && bdaysEntered[ii].compareTo(fy09Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy09Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy09Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy10Start) >= 0 && bdaysEntered[ii].compareTo(fy10Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy10Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy10Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy11Start) >= 0 && bdaysEntered[ii].compareTo(fy11Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy11Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy11Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy12Start) >= 0 && bdaysEntered[ii].compareTo(fy12Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy12Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy12Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy13Start) >= 0 && bdaysEntered[ii].compareTo(fy13Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy13Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy13Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy14Start) >= 0 && bdaysEntered[ii].compareTo(fy14Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy14Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy14Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy15Start) >= 0 && bdaysEntered[ii].compareTo(fy15Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy15Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy15Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy16Start) >= 0 && bdaysEntered[ii].compareTo(fy16Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy16Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy16Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy17Start) >= 0 && bdaysEntered[ii].compareTo(fy17Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy17Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy17Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy18Start) >= 0 && bdaysEntered[ii].compareTo(fy18Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy18Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy18Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy19Start) >= 0 && bdaysEntered[ii].compareTo(fy19Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy19Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy19Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy20Start) >= 0 && bdaysEntered[ii].compareTo(fy20Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy20Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy20Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy21Start) >= 0 && bdaysEntered[ii].compareTo(fy21Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy21Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy21Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy22Start) >= 0 && bdaysEntered[ii].compareTo(fy22Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy22Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy22Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy23Start) >= 0 && bdaysEntered[ii].compareTo(fy23Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy23Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy23Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Now add week by week planned work to the FY23 plots
        int iCurrent = 18; // index from start to this year
        // Row 1 only supplies the width. Every row was allocated with 53 columns, one per week.
        int nEntries = bbaseIntWeekProt[1].length;
        for (int ii = 0; ii < nEntries; ii++) {
            try {
                // Dates here use a two-digit year. A week whose string is null or unparseable
                // throws, prints a stack trace and adds a point to neither line, so unfilled
                // columns are skipped.
                Date workDate = df2.parse(bdesignDate[iCurrent][ii]);
                Date now = new Date();
                Date nextWeek = new Date(now.getTime() + 7*86400*1000);
                // Planned points use the FY23 start as their x origin so they line up with the
                // FY23 measured series.
                double currentTime = (double) (workDate.getTime() - fy23Start.getTime());
                currentTime /= (86400.0 * 1000.0);
                // Planned values are plotted as stored, not summed here, and are scaled by 1e6
                // like the measured curves.
                bdesIntWeekProtXY.add(currentTime, bdesIntWeekProt[iCurrent][ii]/1e6);
                bbaseIntWeekProtXY.add(currentTime, bbaseIntWeekProt[iCurrent][ii]/1e6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // FY23 is added first so that it becomes series 0. The paint indices below depend on this
        // order.
        XYSeriesCollection boosterBeamDataCollection = new XYSeriesCollection(fy23Series);
        boosterBeamDataCollection.addSeries(fy22Series);
        boosterBeamDataCollection.addSeries(fy21Series);
        boosterBeamDataCollection.addSeries(fy20Series);
        boosterBeamDataCollection.addSeries(fy19Series);
        boosterBeamDataCollection.addSeries(fy18Series);
        boosterBeamDataCollection.addSeries(fy17Series);
        boosterBeamDataCollection.addSeries(fy16Series);
        boosterBeamDataCollection.addSeries(fy15Series);
        boosterBeamDataCollection.addSeries(fy14Series);
        boosterBeamDataCollection.addSeries(fy13Series);
        boosterBeamDataCollection.addSeries(fy12Series);
        boosterBeamDataCollection.addSeries(fy11Series);
        boosterBeamDataCollection.addSeries(fy10Series);
        boosterBeamDataCollection.addSeries(fy09Series);
        boosterBeamDataCollection.addSeries(fy08Series);
        boosterBeamDataCollection.addSeries(fy07Series);
        boosterBeamDataCollection.addSeries(fy06Series);
        boosterBeamDataCollection.addSeries(fy05Series);

        // Design and base go in a separate dataset so they can be drawn as lines on the same axes,
        // while the measured data is drawn as shapes.
        XYSeriesCollection designBaseCollection = new XYSeriesCollection(bdesIntWeekProtXY);
        designBaseCollection.addSeries(bbaseIntWeekProtXY);

        NumberAxis daysSinceOct1Axis = new NumberAxis("Days Since October 1st");
        NumberAxis integratedProtonsAxis = new NumberAxis("Integrated Protons (1e18)");
        XYPlot boosterBeamDataPlot = new XYPlot(boosterBeamDataCollection, daysSinceOct1Axis, integratedProtonsAxis,
                null);
        // The measured series are drawn as shapes only, with no connecting lines.
        StandardXYItemRenderer xyitemrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator());
        boosterBeamDataPlot.setRenderer(xyitemrenderer);
        // Series indices follow the order the series were added above, so index 0 is FY23 and
        // index 18 is FY05. Reordering the addSeries calls changes which year gets which color.
        boosterBeamDataPlot.getRenderer().setSeriesPaint(18, Color.darkGray);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(17, Color.magenta);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(16, fy07color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(15, fy08color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(14, fy09color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(13, fy10color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(12, fy11color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(11, fy12color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(10, fy13color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(9, fy14color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(8, fy15color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(7, fy16color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(6, fy17color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(5, fy18color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(4, fy19color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(3, fy20color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(2, fy21color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(1, fy22color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(0, fy23color);

        XYItemRenderer itemRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());
        itemRenderer.setSeriesPaint(0, Color.red);
        itemRenderer.setSeriesPaint(1, Color.blue);

        // Dataset index 1 pairs with renderer index 1. Series 0 is Design (red) and series 1 is
        // Base (blue), following the order they were added.
        boosterBeamDataPlot.setDataset(1, designBaseCollection);
        boosterBeamDataPlot.setRenderer(1, itemRenderer);

        // The true argument turns on the legend, which lists the series in dataset order.
        JFreeChart boosterBeamChart = new JFreeChart("Integrated Beam through Booster", JFreeChart.DEFAULT_TITLE_FONT,
                boosterBeamDataPlot, true);
        // try to save chart in file
        try {
            // Every name gets the same 600 x 400 PNG. On the first failure the method returns -1;
            // files already written stay, and later names are not attempted.
            for (int ii = 0; ii < fileNames.length; ii++) {
                File chartFile = new File(fileNames[ii]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(chartFile), boosterBeamChart, 600, 400);
            }
            return (0);
        } catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }
    }

    /**
     * Uses the range from 01/01/2001 to the current time.
     */
    public int createIntegratedBeamToNuMIChart(String[] fileNames) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        Date startDate = new Date();
        try {
            startDate = df.parse("01/01/2001");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (createIntegratedBeamToNuMIChart(fileNames, startDate, new Date()));
    }
}
