package gov.velvetro.controls.applications.pbarDebuncherBPM;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.Paint;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

// Builds the horizontal and vertical beam position and intensity bar charts from the current
// readings, adds them to the graph panel, and reports status and timing messages as it goes.
public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback,
		SettingCompleteCallback, SettingCallback {

	// Flag initially FALSE, set to TRUE once the first plot has been made
	private static boolean firstPlot = false;
	/**
	 * Set true after the matching chart is built successfully; never reset here.
	 */
	private static boolean oneTimePosition = false;
	private static boolean oneTimeIntensityHoriz = false;
	private static boolean oneTimeIntensityVert = false;
	// Flag initially FALSE, set to TRUE in plotBPMData once the graph text display is prepared
	private static boolean graphTextDisplayed = false;
	// If TRUE, uses manual graph scaling
	private static boolean manualScaling = false;
	// If TRUE, will graph actual beam position
	private static boolean plotPosition;
	/**
	 * These selections decide which charts plotBPMData builds. The PosAndInt flags build both the
	 * position and the intensity chart for one plane.
	 */
	private static boolean plotIntensitydBm = false;
	private static boolean plotIntensityVolts = false;
	private static boolean horizPosAndIntVolts = false;
	private static boolean vertPosAndIntVolts = false;
	private static boolean horizPosAndIntdBm = false;
	private static boolean vertPosAndIntdBm = false;

	/**
	 * Only the default is both planes. Horizontal and vertical charts are each built when
	 * bothPlanes or their own plane flag is set.
	 */
	private static boolean bothPlanes = true;
	private static boolean horizPlane = false;
	private static boolean vertPlane = false;

	// Display BPM position together with quad stand position
	private static boolean quadDiffPositionDisplayOnly = false;
	// Display BPM position together with the position adjusted for quad stand movement
	private static boolean quadAdjustedDiffPositionDisplayOnly = false;

	// If TRUE additional messages about program activity are published to stdout
	private static boolean classBugs = false;

	/**
	 * Read in plotBPMData right after each appendTitleMessage() call and appended to every chart
	 * title.
	 */
	private String titleExtension;

	// Series names for the position plots
	private String[] positionSeriesNames2 = { "BPM Position Values ( mm )", "Quad Stand Position Values ( mm )" };
	/**
	 * Index 0 matches positionSeriesNames2[0], so a dataset filled from both arrays keeps a single
	 * BPM series.
	 */
	private String[] positionSeriesNames3 = { "BPM Position Values ( mm )",
			"BPM Adjusted For Quad Stand Movement ( mm )" };
	private String[] positionSeriesNames4 = { "BPM Position Values ( mm )", "Quad Stand Position Values ( mm )",
			"BPM Adjusted For Quad Stand Movement ( mm )" };
	/**
	 * Indexed by series number; a renderer series beyond index 2 keeps its default paint.
	 */
	private final Paint[] seriesColors = { Color.red, Color.blue, Color.green };

	// Devices to plot.
	private String[] horizontalDevicesToPlot;
	private String[] verticalDevicesToPlot;

	// Charts
	private JFreeChart horizontalBPMDataGraphPosition;
	private JFreeChart verticalBPMDataGraphPosition;
	private JFreeChart horizontalBPMDataGraphIntensity;
	private JFreeChart verticalBPMDataGraphIntensity;

	private static ChartPanel horizontalPanelPosition;
	private static ChartPanel verticalPanelPosition;
	private static ChartPanel horizontalPanelIntensity;
	private static ChartPanel verticalPanelIntensity;

	// Panels to manage GUI
	private JPanel graphPanel;
	private JPanel initPanel;

	// Datasets for the charts
	private static DefaultCategoryDataset horizontalDataSetPosition;
	private static DefaultCategoryDataset verticalDataSetPosition;
	private static DefaultCategoryDataset horizontalDataSetIntensity;
	private static DefaultCategoryDataset verticalDataSetIntensity;

	// Axis to manage GUI
	private ValueAxis horizRangeAxisPosition;
	private ValueAxis vertRangeAxisPosition;
	private ValueAxis horizRangeAxisIntensity;
	private ValueAxis vertRangeAxisIntensity;
	private CategoryAxis horizDomainAxis;

	private StringBuffer horizontalPositionTitle;
	private StringBuffer horizontalIntensityTitle;
	private StringBuffer verticalPositionTitle;
	private StringBuffer verticalIntensityTitle;

	/**
	 * All bounds start at 0.0 and are applied unchanged whenever the matching chart is built.
	 */
	private static double horizMinAxisValuePosition = 0.0;
	private static double horizMaxAxisValuePosition = 0.0;
	private static double vertMinAxisValuePosition = 0.0;
	private static double vertMaxAxisValuePosition = 0.0;

	private static double horizMinAxisValueIntensityVolts = 0.0;
	private static double horizMaxAxisValueIntensityVolts = 0.0;
	private static double vertMinAxisValueIntensityVolts = 0.0;
	private static double vertMaxAxisValueIntensityVolts = 0.0;

	private static double horizMinAxisValueIntensitydBm = 0.0;
	private static double horizMaxAxisValueIntensitydBm = 0.0;
	private static double vertMinAxisValueIntensitydBm = 0.0;
	private static double vertMaxAxisValueIntensitydBm = 0.0;

	/**
	 * Only shown in the manual-scaling status message here, as +/- positionScaling mm.
	 */
	private double positionScaling = 1.0;

	// Arrays to hold data for the BPM plots
	private double[][] horizontalPositionValues = new double[1][60];
	private double[][] verticalPositionValues = new double[1][60];
	private double[][] horizontalIntensityValuesVolts = new double[1][60];
	private double[][] verticalIntensityValuesVolts = new double[1][60];
	private double[][] horizontalIntensityValuesdBm = new double[1][60];
	private double[][] verticalIntensityValuesdBm = new double[1][60];

	/**
	 * Rebuilds every chart from the current value arrays, puts the charts into a fresh graph panel
	 * and adds that panel to the frame. Each chart is built in its own try block, so a failure in
	 * one chart only skips that chart and the rest are still shown.
	 */
	private void plotBPMData() {
		CategoryPlot vertCategoryPlot1;
		CategoryPlot vertCategoryPlot2;
		CategoryPlot vertCategoryPlot3;
		CategoryPlot vertCategoryPlot4;

		displaySomeStatus("Time: " + timeStamper() + " plotBPMData()");
		publishMessage("Time: " + timeStamper() + " plotBPMData()");
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " plotBPMData()");
		}

		// BPM Position data
		String domain = "Beam Position Pickup";
		String range = new String("");

		graphPanel = new JPanel();
		// GridLayout fixes two rows and adds columns as needed, so four charts (both planes,
		// position and intensity) are laid out 2 x 2.
		graphPanel.setLayout(new GridLayout(2, 1));

		// Create an instance of a CategoryAxis - used for the horizontal axis
		CategoryAxis domainAxis = new CategoryAxis(domain);
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

		// Create an instance of a BarRenderer - this is used to render the bars
		BarRenderer barRenderer = new BarRenderer();

		// The init panel is removed once and set to null, so later calls skip the removal.
		if (initPanel != null) {
			getContentPane().remove(initPanel);
			initPanel = null;
		}

		if (bothPlanes || horizPlane) {

			// Horizontal - Get data series to plot and display graphs
			if (plotPosition || horizPosAndIntVolts || horizPosAndIntdBm) {
				try {

					// Horizontal Position - Create a dataset for the series we wish to render
					horizontalDataSetPosition = new DefaultCategoryDataset();

					// Add values for the bar chart to the dataset
					if (horizontalPositionValues.length == 1) {
						for (int k = 0; k < horizontalPositionValues[0].length; k++) {
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[0][k], "BPM Position Values ( mm )",
											horizontalDevicesToPlot[k]);
						}
					} else if (horizontalPositionValues.length == 2) {
						// If both quad flags are set, both loops run. Row 0 goes under the same
						// series key twice, and addValue replaces rather than duplicates, so the
						// chart shows three series. If neither flag is set, the dataset stays
						// empty.
						if (quadDiffPositionDisplayOnly) {
							for (int k = 0; k < horizontalPositionValues[0].length; k++) {
								// The two position data sets
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[0][k], positionSeriesNames2[0],
												horizontalDevicesToPlot[k]);
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[1][k], positionSeriesNames2[1],
												horizontalDevicesToPlot[k]);
							}
						}
						if (quadAdjustedDiffPositionDisplayOnly) {
							for (int k = 0; k < horizontalPositionValues[0].length; k++) {
								// The two position data sets
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[0][k], positionSeriesNames3[0],
												horizontalDevicesToPlot[k]);
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[1][k], positionSeriesNames3[1],
												horizontalDevicesToPlot[k]);
							}
						}
					} else if (horizontalPositionValues.length == 3) {
						for (int k = 0; k < horizontalPositionValues[0].length; k++) {
							// The three data sets
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[0][k], positionSeriesNames4[0],
											horizontalDevicesToPlot[k]);
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[1][k], positionSeriesNames4[1],
											horizontalDevicesToPlot[k]);
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[2][k], positionSeriesNames4[2],
											horizontalDevicesToPlot[k]);
						}
					}

					horizontalPositionTitle = new StringBuffer("Debuncher Horizontal Beam Positions");

					// Append extra info to title based on display selection keys
					appendTitleMessage();
					horizontalPositionTitle.append(titleExtension);

					range = new String("Position ( mm )");

					// Create a bar chart
					horizontalBPMDataGraphPosition = ChartFactory.createBarChart(horizontalPositionTitle.toString(),
							domain, range, horizontalDataSetPosition, PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					horizontalBPMDataGraphPosition.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot1 = horizontalBPMDataGraphPosition.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot1.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis1 = vertCategoryPlot1.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis1.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					horizRangeAxisPosition = vertCategoryPlot1.getRangeAxis();
					// Tell it to set the range of the axis limits around zero
					horizRangeAxisPosition.centerRange(0.0d);

					// Set max and min range for graph scaling
					horizRangeAxisPosition.setUpperBound(horizMaxAxisValuePosition);
					horizRangeAxisPosition.setLowerBound(horizMinAxisValuePosition);

					// Get domain axis and rotate its labels
					horizDomainAxis = vertCategoryPlot1.getDomainAxis();
					horizDomainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Define the horizontal panel to hold the horizontal bar chart
					horizontalPanelPosition = new ChartPanel(horizontalBPMDataGraphPosition, 1000, 300, 1000, 300,
							1000, 300, true, true, true, true, true, true);

					// Only reached once the chart is fully built; an exception above leaves the
					// flag unchanged. The horizontal and vertical position charts share this one
					// flag.
					oneTimePosition = true;

					// Add the horizontal bar chart to the panel
					graphPanel.add(horizontalPanelPosition);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Position");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Position");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Position");
					}
					ex.printStackTrace();
				}
			} // End horizontal position data

			// Horizontal - Get data series to plot and display graphs
			if (plotIntensityVolts || plotIntensitydBm || horizPosAndIntVolts || horizPosAndIntdBm) {
				try {
					// When both intensity units are selected, the dBm dataset built next replaces
					// this one. The dBm axis bounds are also applied last, so they win.
					if (plotIntensityVolts) {
						// Horizontal Intensity - Create a dataset for the series we wish to render
						horizontalDataSetIntensity = new DefaultCategoryDataset();

						// Add values for the bar chart to the dataset
						for (int i = 0; i < horizontalIntensityValuesVolts.length; i++) {
							for (int k = 0; k < horizontalIntensityValuesVolts[i].length; k++) {
								horizontalDataSetIntensity
										.addValue(horizontalIntensityValuesVolts[i][k], "BPM Intensity Values (Volts)",
												horizontalDevicesToPlot[k]);
							}
						}
					}

					if (plotIntensitydBm) {
						// Horizontal Intensity - Create a dataset for the series we wish to render
						horizontalDataSetIntensity = new DefaultCategoryDataset();

						// Add values for the bar chart to the dataset
						for (int i = 0; i < horizontalIntensityValuesdBm.length; i++) {
							for (int k = 0; k < horizontalIntensityValuesdBm[i].length; k++) {
								horizontalDataSetIntensity
										.addValue(horizontalIntensityValuesdBm[i][k], "BPM Intensity Values ( dBm )",
												horizontalDevicesToPlot[k]);
							}
						}
					}

					// range is reassigned before each chart. If neither intensity unit flag is
					// set, it keeps the label from the position chart.
					if (plotIntensitydBm) {
						range = new String("Intensity ( dBm )");
					}
					if (plotIntensityVolts) {
						range = new String("Intensity ( Volts )");
					}
					horizontalIntensityTitle = new StringBuffer("Debuncher Horizontal Beam Intensities");

					// Append extra info to title based on display selection keys
					appendTitleMessage();
					horizontalIntensityTitle.append(titleExtension);

					// Create a bar chart
					horizontalBPMDataGraphIntensity = ChartFactory.createBarChart(
							horizontalIntensityTitle.toString(), domain, range, horizontalDataSetIntensity,
							PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					horizontalBPMDataGraphIntensity.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot2 = horizontalBPMDataGraphIntensity.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot2.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis2 = vertCategoryPlot2.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis2.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					horizRangeAxisIntensity = vertCategoryPlot2.getRangeAxis();

					if (plotIntensityVolts) {
						// Set max and min range for graph scaling
						horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensityVolts);
						horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensityVolts);
					}

					if (plotIntensitydBm) {
						// Set max and min range for graph scaling
						horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensitydBm);
						horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensitydBm);
					}

					// Define the horizontal panel to hold the horizontal bar chart
					horizontalPanelIntensity = new ChartPanel(horizontalBPMDataGraphIntensity, 1000, 300, 1000, 300,
							1000, 300, true, true, true, true, true, true);

					oneTimeIntensityHoriz = true;

					// Add the horizontal bar chart to the panel
					graphPanel.add(horizontalPanelIntensity);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Intensity");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Intensity");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Intensity");
					}
					ex.printStackTrace();
				}
			} // End horizontal intensity data

			// The text display is only prepared when a single plane is selected and positions and
			// intensities are not plotted together. The both-planes mode never reaches it.
			if (horizPlane) {
				if (!(horizPosAndIntVolts || horizPosAndIntdBm)) {
					prepareGraphTextDataDisplay();
					graphTextDisplayed = true;
				}
			}

		} // End horizontal plane

		if (bothPlanes || vertPlane) {
			// Vertical - Get data series to plot and display graphs
			if (plotPosition || vertPosAndIntVolts || vertPosAndIntdBm) {
				try {
					// Vertical Position - Create a dataset for the series we wish to render
					verticalDataSetPosition = new DefaultCategoryDataset();

					// Add values for the bar chart to the dataset
					if (verticalPositionValues.length == 1) {
						for (int k = 0; k < verticalPositionValues[0].length; k++) {
							verticalDataSetPosition
									.addValue(verticalPositionValues[0][k], "BPM Position Values ( mm )",
											verticalDevicesToPlot[k]);
						}
					} else if (verticalPositionValues.length == 2) {
						if (quadDiffPositionDisplayOnly) {
							for (int k = 0; k < verticalPositionValues[0].length; k++) {
								// The two data sets
								verticalDataSetPosition
										.addValue(verticalPositionValues[0][k], positionSeriesNames2[0],
												verticalDevicesToPlot[k]);
								verticalDataSetPosition
										.addValue(verticalPositionValues[1][k], positionSeriesNames2[1],
												verticalDevicesToPlot[k]);
							}
						}
						if (quadAdjustedDiffPositionDisplayOnly) {
							for (int k = 0; k < verticalPositionValues[0].length; k++) {
								// The two data sets
								verticalDataSetPosition
										.addValue(verticalPositionValues[0][k], positionSeriesNames3[0],
												verticalDevicesToPlot[k]);
								verticalDataSetPosition
										.addValue(verticalPositionValues[1][k], positionSeriesNames3[1],
												verticalDevicesToPlot[k]);
							}
						}
					} else if (verticalPositionValues.length == 3) {
						for (int k = 0; k < verticalPositionValues[0].length; k++) {
							// The three data sets
							verticalDataSetPosition
									.addValue(verticalPositionValues[0][k], positionSeriesNames4[0],
											verticalDevicesToPlot[k]);
							verticalDataSetPosition
									.addValue(verticalPositionValues[1][k], positionSeriesNames4[1],
											verticalDevicesToPlot[k]);
							verticalDataSetPosition
									.addValue(verticalPositionValues[2][k], positionSeriesNames4[2],
											verticalDevicesToPlot[k]);
						}
					}
					verticalPositionTitle = new StringBuffer("Debuncher Vertical Beam Positions");

					// Append extra info to title based on display selection keys
					appendTitleMessage();

					verticalPositionTitle.append(titleExtension);
					range = new String("Position ( mm )");

					// Create a bar chart
					verticalBPMDataGraphPosition = ChartFactory.createBarChart(verticalPositionTitle.toString(),
							domain, range, verticalDataSetPosition, PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					verticalBPMDataGraphPosition.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot3 = verticalBPMDataGraphPosition.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot3.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis3 = vertCategoryPlot3.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis3.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					vertRangeAxisPosition = vertCategoryPlot3.getRangeAxis();
					// Tell it to set the range of the axis limits around zero
					vertRangeAxisPosition.centerRange(0.0d);
					// Set upper and lower bounds from the scaling values
					vertRangeAxisPosition.setUpperBound(vertMaxAxisValuePosition);
					vertRangeAxisPosition.setLowerBound(vertMinAxisValuePosition);

					// Define the vertical panel to hold the vertical bar chart
					verticalPanelPosition = new ChartPanel(verticalBPMDataGraphPosition, 1000, 300, 1000, 300, 1000,
							300, true, true, true, true, true, true);

					oneTimePosition = true;

					// Add the vertical bar chart to the panel
					graphPanel.add(verticalPanelPosition);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Vertical Position");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Vertical Position");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Vertical Position");
					}
					ex.printStackTrace();
				}
			} // End vertical position data

			// Vertical - Get data series to plot and display graphs
			if (plotIntensityVolts || plotIntensitydBm || vertPosAndIntVolts || vertPosAndIntdBm) {
				try {
					if (plotIntensityVolts) {
						// Vertical Intensity - Create a dataset for the series we wish to render
						verticalDataSetIntensity = new DefaultCategoryDataset();

						// Add values for the bar chart to the datasets
						for (int i = 0; i < verticalIntensityValuesVolts.length; i++) {
							for (int k = 0; k < verticalIntensityValuesVolts[i].length; k++) {
								verticalDataSetIntensity
										.addValue(verticalIntensityValuesVolts[i][k], "BPM Intensity Values (Volts)",
												verticalDevicesToPlot[k]);
							}
						}
					}
					if (plotIntensitydBm) {
						// Vertical Intensity - Create a dataset for the series we wish to render
						verticalDataSetIntensity = new DefaultCategoryDataset();

						for (int i = 0; i < verticalIntensityValuesdBm.length; i++) {
							for (int k = 0; k < verticalIntensityValuesdBm[i].length; k++) {
								verticalDataSetIntensity
										.addValue(verticalIntensityValuesdBm[i][k], "BPM Intensity Values ( dBm )",
												verticalDevicesToPlot[k]);
							}
						}
					}

					verticalIntensityTitle = new StringBuffer("Debuncher Vertical Beam Intensities");

					// Append extra info to title based on display selection keys
					appendTitleMessage();

					verticalIntensityTitle.append(titleExtension);
					if (plotIntensitydBm) {
						range = new String("Intensity ( dBm )");
					}
					if (plotIntensityVolts) {
						range = new String("Intensity ( Volts )");
					}

					// Create a bar chart
					verticalBPMDataGraphIntensity = ChartFactory.createBarChart(verticalIntensityTitle.toString(),
							domain, range, verticalDataSetIntensity, PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					verticalBPMDataGraphIntensity.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot4 = verticalBPMDataGraphIntensity.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot4.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis4 = vertCategoryPlot4.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis4.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					vertRangeAxisIntensity = vertCategoryPlot4.getRangeAxis();
					if (plotIntensityVolts) {
						vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensityVolts);
						vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensityVolts);
					}
					if (plotIntensitydBm) {
						vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensitydBm);
						vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensitydBm);
					}

					// Define the vertical panel to hold the vertical bar chart
					verticalPanelIntensity = new ChartPanel(verticalBPMDataGraphIntensity, 1000, 300, 1000, 300, 1000,
							300, true, true, true, true, true, true);

					oneTimeIntensityVert = true;

					// Add the vertical bar chart to the panel
					graphPanel.add(verticalPanelIntensity);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Vertical Intensity");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Vertical Intensity");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Vertical Intensity");
					}
					ex.printStackTrace();
				}

			} // End vertical intensity data

			if (vertPlane) {
				// Only put up the text display when positions and intensities are not both plotted
				if (!(vertPosAndIntVolts || vertPosAndIntdBm)) {
					prepareGraphTextDataDisplay();
					graphTextDisplayed = true;
				}
			}

		} // End if vertical only or both must plot

		// Added only after all charts are in place, so pack() sizes the frame to every chart that
		// was built.
		getContentPane().add(graphPanel);
		pack();

		// Centering comes after pack() so it uses the final frame size.
		setLocationRelativeTo(null);
		displaySomeStatus("Time: " + timeStamper() + " Graph Complete");
		publishMessage("Time: " + timeStamper() + " Graph Complete");
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + "Graph Complete");
		}

		// Only reports positionScaling; the axis bounds above come from the min/max fields.
		if (manualScaling) {
			displaySomeStatus("Time: " + timeStamper() + " Manual Graph Scaling set +/- "
					+ Double.toString(positionScaling) + " mm");
			publishMessage("Time: " + timeStamper() + " Manual Graph Scaling set +/- "
					+ Double.toString(positionScaling) + " mm");
			if (classBugs) {
				System.out.println("Time: " + timeStamper() + " Manual Graph Scaling set +/- "
						+ Double.toString(positionScaling) + " mm");
			}
		}
		// Only ever goes from false to true; nothing here clears it.
		if (!firstPlot) {
			firstPlot = true;
		}
	}

}
