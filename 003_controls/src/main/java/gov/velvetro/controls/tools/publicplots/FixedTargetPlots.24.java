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
 * Builds fiscal-year comparison charts as PNG files. Each point sits at its day offset from the
 * start of its own fiscal year, so the years overlay on one axis. Every fyNN start and stop date
 * that a method reads must be set before it is called, since compareTo throws on a null.
 */
public class FixedTargetPlots {
    private int nDays;
    private Date[] daysEntered;
    private double[] nbestHour;

    private int sDays;
    private Date[] sdaysEntered;
    private double sprotons[];
    private double[] sBestHour;

    /**
     * 53 columns per row, one per week. Column i of each of these four arrays refers to the same
     * week.
     */
    private String[][] sdesignDate = new String[nYearsInArrays][53];
    private double[][] sdesProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseIntWeekProt = new double[nYearsInArrays][53];

    //start and stop for each of the fiscal years for which we have data;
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
	private Date fy24Start, fy24Stop;

    /**
     * Each color is applied by series index in the chart methods, not by name.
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
    private Color fy24color = new Color(87, 87, 87);

    /**
     * Static, so it is shared by all instances. It picks the row of the design and base arrays
     * that gets drawn.
     */
    private static int whichYear = 19;

    public int createDailyBeamToMuonChart(String[] filename) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // A two-digit year is placed within 80 years before and 20 years after the moment this
        // formatter was created.
        SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yy");


        XYSeries fy18 = new XYSeries("Fiscal Year 18");
        XYSeries fy19 = new XYSeries("Fiscal Year 19");
        XYSeries fy20 = new XYSeries("Fiscal Year 20");
        XYSeries fy21 = new XYSeries("Fiscal Year 21");
        XYSeries fy22 = new XYSeries("Fiscal Year 22");
        XYSeries fy23 = new XYSeries("Fiscal Year 23");
        XYSeries fy24 = new XYSeries("Fiscal Year 24");

        XYSeries design = new XYSeries("Design");
        XYSeries base = new XYSeries("Base");


        // Starts at 1, so entry 0 is never plotted. sdaysEntered and sprotons need at least sDays
        // entries.
        for (int i = 1; i < sDays; i++) {
            // The range is half-open, so a date equal to fy18Stop falls only into the next year's
            // series. The checks are independent ifs: overlapping ranges put one date into several
            // series, and dates outside FY18 through FY24 are dropped.
            if (sdaysEntered[i].compareTo(fy18Start) >= 0 && sdaysEntered[i].compareTo(fy18Stop) < 0) {
                // Fractional days from the fiscal-year start, not rounded. A date 10 days and 12
                // hours after fy18Start gives 10.5. Across a daylight-saving change the
                // millisecond difference is off by an hour, giving values such as 9.958.
                double xval = (sdaysEntered[i].getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    // A daily total becomes an hourly rate. For example, 48000 gives 48000 / 1000
                    // / 24 = 2.0 on the 1e15 axis.
                    fy18.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy19Start) >= 0 && sdaysEntered[i].compareTo(fy19Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy19.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy20Start) >= 0 && sdaysEntered[i].compareTo(fy20Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy20.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy21Start) >= 0 && sdaysEntered[i].compareTo(fy21Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy21.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy22Start) >= 0 && sdaysEntered[i].compareTo(fy22Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy22.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy23Start) >= 0 && sdaysEntered[i].compareTo(fy23Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy23.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy24Start) >= 0 && sdaysEntered[i].compareTo(fy24Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy24Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy24.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        //design and base curves, one point per week
        int width = sbaseIntWeekProt[1].length;
        int endofarray = width;
        for (int i = 0; i < endofarray; i++) {
            try {
                // Week dates come from row 17 and values from row whichYear, so column i of both
                // rows must describe the same week. A null or unparsable date throws, is printed,
                // and leaves that week out of both curves.
                Date dt = dateParser.parse(sdesignDate[17][i]);
                Date today = new Date();
                Date nextweek = new Date(today.getTime() + (1000 * 60 * 60 * 24 * 7));
                // Measured from fy24Start, so the weekly curves line up with the FY24 points.
                // Their dates must fall inside FY24 to line up with that year.
                double xval = (dt.getTime() - fy24Start.getTime()) / (1000.0 * 60 * 60 * 24);
                // Divided by 1000 only, with no 24, so these arrays already hold hourly values.
                design.add(xval, sdesProtPerHour[whichYear][i] / 1000.0);
                base.add(xval, sbaseProtPerHour[whichYear][i] / 1000.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // fy24 goes in first, so it is series 0 and fy18 is series 6. The setSeriesPaint indices
        // below follow this order. Adding, removing or reordering a series means renumbering those
        // calls.
        XYSeriesCollection dsOfFY = new XYSeriesCollection(fy24);
        dsOfFY.addSeries(fy23);
        dsOfFY.addSeries(fy22);
        dsOfFY.addSeries(fy21);
        dsOfFY.addSeries(fy20);
        dsOfFY.addSeries(fy19);
        dsOfFY.addSeries(fy18);

        XYSeriesCollection dsOfDesBase = new XYSeriesCollection(design);
        dsOfDesBase.addSeries(base);

        NumberAxis daysSinceXAxis = new NumberAxis("Days since October 1 ");
        NumberAxis timeYAxis = new NumberAxis("Average Protons per Hour (1e15)");

        XYPlot xyPlotFY = new XYPlot(dsOfFY, daysSinceXAxis, timeYAxis, null);

        // Shapes only, so each day is a separate marker with no line joining the days.
        xyPlotFY.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new
                StandardXYToolTipGenerator()));
        xyPlotFY.getRenderer().setSeriesPaint(6, fy18color);
        xyPlotFY.getRenderer().setSeriesPaint(5, fy19color);
        xyPlotFY.getRenderer().setSeriesPaint(4, fy20color);
        xyPlotFY.getRenderer().setSeriesPaint(3, fy21color);
        xyPlotFY.getRenderer().setSeriesPaint(2, fy22color);
        xyPlotFY.getRenderer().setSeriesPaint(1, fy23color);
        xyPlotFY.getRenderer().setSeriesPaint(0, fy24color);

        XYItemRenderer rendererDesBse = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new
                StandardXYToolTipGenerator());
        rendererDesBse.setSeriesPaint(0, Color.red);
        rendererDesBse.setSeriesPaint(1, Color.blue);
        // The design and base lines are a second dataset with their own line renderer. They share
        // the same axes as the fiscal-year points.
        xyPlotFY.setDataset(1, dsOfDesBase);
        xyPlotFY.setRenderer(1, rendererDesBse);

        JFreeChart chart = new JFreeChart("Average Protons/Hour to Muon", JFreeChart.DEFAULT_TITLE_FONT, xyPlotFY, true);

        // Every filename gets the same 600x400 PNG. The first write failure stops the loop and
        // returns -1, and files written before it stay in place. An empty array writes nothing and
        // returns 0. A null array is caught here and also returns -1.
        int rc = 0;
        try {
            for (int i = 0; i < filename.length; i++) {
                File outputFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), chart, 600, 400);
            }

        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }
        return rc;
    }

    /**
     * mode 1 reads the NuMI arrays (daysEntered, nbestHour, bounded by nDays). mode 2 reads the
     * Pbar arrays (sdaysEntered, sBestHour, bounded by sDays).
     */
    public int createDailyBestHourYearChart(int mode, String[] filename) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yy");

        XYSeries fy05 = new XYSeries("Fiscal Year 05");
        XYSeries fy06 = new XYSeries("Fiscal Year 06");
        XYSeries fy07 = new XYSeries("Fiscal Year 07");

        XYSeries fy08 = new XYSeries("Fiscal Year 08");
        XYSeries fy09 = new XYSeries("Fiscal Year 09");

        XYSeries fy10 = new XYSeries("Fiscal Year 10");
        XYSeries fy11 = new XYSeries("Fiscal Year 11");
        XYSeries fy12 = new XYSeries("Fiscal Year 12");
        XYSeries fy13 = new XYSeries("Fiscal Year 13");
        XYSeries fy14 = new XYSeries("Fiscal Year 14");
        XYSeries fy15 = new XYSeries("Fiscal Year 15");
        XYSeries fy16 = new XYSeries("Fiscal Year 16");
        XYSeries fy17 = new XYSeries("Fiscal Year 17");
		XYSeries fy18 = new XYSeries("Fiscal Year 18");
		XYSeries fy19 = new XYSeries("Fiscal Year 19");
		XYSeries fy20 = new XYSeries("Fiscal Year 20");
		XYSeries fy21 = new XYSeries("Fiscal Year 21");
		XYSeries fy22 = new XYSeries("Fiscal Year 22");
		XYSeries fy23 = new XYSeries("Fiscal Year 23");
		XYSeries fy24 = new XYSeries("Fiscal Year 24");


        // Any other mode keeps the sDays bound but leaves the defaults below in place.
        int endofarray = sDays;
        if (1 == mode) {
            endofarray = nDays;
        }

        // Starts at 1, so entry 0 of either source is never plotted.
        for (int i = 1; i < endofarray; i++) {
            double bestHoursProtons = 0;
            // These defaults apply only when mode is neither 1 nor 2. Each pass then plots 0 at
            // today's offset in whichever fiscal year contains today.
            Date bestHourDate = new Date();
            if (1 == mode) {
                bestHoursProtons = nbestHour[i];
                bestHourDate = daysEntered[i];
            } else if (2 == mode) {
                bestHoursProtons = sBestHour[i];
                bestHourDate = sdaysEntered[i];
            }
            // Same half-open [start, stop) test as the muon chart, here for FY05 through FY24.
            if (bestHourDate.compareTo(fy05Start) >= 0 && bestHourDate.compareTo(fy05Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy05Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    // Hourly best is already per hour, so only the scale changes. For example,
                    // 25000 gives 25.0.
                    fy05.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy06Start) >= 0 && bestHourDate.compareTo(fy06Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy06Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy06.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy07Start) >= 0 && bestHourDate.compareTo(fy07Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy07Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy07.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy08Start) >= 0 && bestHourDate.compareTo(fy08Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy08Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy08.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy09Start) >= 0 && bestHourDate.compareTo(fy09Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy09Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy09.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy10Start) >= 0 && bestHourDate.compareTo(fy10Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy10Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy10.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy11Start) >= 0 && bestHourDate.compareTo(fy11Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy11Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy11.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy12Start) >= 0 && bestHourDate.compareTo(fy12Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy12Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy12.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy13Start) >= 0 && bestHourDate.compareTo(fy13Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy13Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy13.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy14Start) >= 0 && bestHourDate.compareTo(fy14Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy14Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy14.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy15Start) >= 0 && bestHourDate.compareTo(fy15Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy15Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy15.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy16Start) >= 0 && bestHourDate.compareTo(fy16Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy16Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy16.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy17Start) >= 0 && bestHourDate.compareTo(fy17Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy17Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy17.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			if (bestHourDate.compareTo(fy18Start) >= 0 && bestHourDate.compareTo(fy18Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy18.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy19Start) >= 0 && bestHourDate.compareTo(fy19Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy19.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy20Start) >= 0 && bestHourDate.compareTo(fy20Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy20.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy21Start) >= 0 && bestHourDate.compareTo(fy21Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy21.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy22Start) >= 0 && bestHourDate.compareTo(fy22Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy22.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy23Start) >= 0 && bestHourDate.compareTo(fy23Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy23.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy24Start) >= 0 && bestHourDate.compareTo(fy24Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy24Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy24.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }

        // The order runs from fy24 as series 0 down to fy05 as series 19. The setSeriesPaint
        // indices below depend on this order.
        XYSeriesCollection dsOfFY = new XYSeriesCollection(fy24);
        dsOfFY.addSeries(fy23);
        dsOfFY.addSeries(fy22);
        dsOfFY.addSeries(fy21);
        dsOfFY.addSeries(fy20);
        dsOfFY.addSeries(fy19);
        dsOfFY.addSeries(fy18);
        dsOfFY.addSeries(fy17);
        dsOfFY.addSeries(fy16);
        dsOfFY.addSeries(fy15);
        dsOfFY.addSeries(fy14);
        dsOfFY.addSeries(fy13);
        dsOfFY.addSeries(fy12);
        dsOfFY.addSeries(fy11);
        dsOfFY.addSeries(fy10);
        dsOfFY.addSeries(fy09);
        dsOfFY.addSeries(fy08);
        dsOfFY.addSeries(fy07);
        dsOfFY.addSeries(fy06);
        dsOfFY.addSeries(fy05);

        NumberAxis daysSinceXAxis = new NumberAxis("Days since October 1 ");
        NumberAxis timeYAxis = new NumberAxis("Best Protons in an Hour (1e15)");

        XYPlot xyPlotFY = new XYPlot(dsOfFY, daysSinceXAxis, timeYAxis, null);

        xyPlotFY.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new
                StandardXYToolTipGenerator()));
        // fy05 and fy06 have no color fields, so they use the library colors at indices 19 and 18.
        xyPlotFY.getRenderer().setSeriesPaint(19, Color.darkGray);
        xyPlotFY.getRenderer().setSeriesPaint(18, Color.magenta);
        xyPlotFY.getRenderer().setSeriesPaint(17, fy07color);
        xyPlotFY.getRenderer().setSeriesPaint(16, fy08color);
        xyPlotFY.getRenderer().setSeriesPaint(15, fy09color);
        xyPlotFY.getRenderer().setSeriesPaint(14, fy10color);
        xyPlotFY.getRenderer().setSeriesPaint(13, fy11color);
        xyPlotFY.getRenderer().setSeriesPaint(12, fy12color);
        xyPlotFY.getRenderer().setSeriesPaint(11, fy13color);
        xyPlotFY.getRenderer().setSeriesPaint(10, fy14color);
        xyPlotFY.getRenderer().setSeriesPaint(9, fy15color);
        xyPlotFY.getRenderer().setSeriesPaint(8, fy16color);
        xyPlotFY.getRenderer().setSeriesPaint(7, fy17color);
        xyPlotFY.getRenderer().setSeriesPaint(6, fy18color);
        xyPlotFY.getRenderer().setSeriesPaint(5, fy19color);
        xyPlotFY.getRenderer().setSeriesPaint(4, fy20color);
        xyPlotFY.getRenderer().setSeriesPaint(3, fy21color);
        xyPlotFY.getRenderer().setSeriesPaint(2, fy22color);
        xyPlotFY.getRenderer().setSeriesPaint(1, fy23color);
        xyPlotFY.getRenderer().setSeriesPaint(0, fy24color);
        // Fixed axis bounds: values above the upper bound fall outside the plot instead of
        // stretching the axis.
        timeYAxis.setLowerBound(0);
        String title = "Best Protons in an Hour to ";
        //upper bounds: numi:200; pbar:30	
        if (1 == mode) {
            title += "NuMI";
            timeYAxis.setUpperBound(200);
        } else if (2 == mode) {
            title += "Pbar";
            timeYAxis.setUpperBound(30);
        }
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, xyPlotFY, true);

        int rc = 0;
        try {
            for (int i = 0; i < filename.length; i++) {
                File outputFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), chart, 600, 400);
            }

        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }
        return rc;
    }
}
