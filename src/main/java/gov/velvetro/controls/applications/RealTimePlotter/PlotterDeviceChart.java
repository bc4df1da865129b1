package gov.velvetro.controls.applications.RealTimePlotter;

import cern.jdve.data.ShiftingDataSet;
import cern.jdve.scale.ImageCategoryStepsDefinition;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Feeds a PlotterChart from one DAQ job. Each trace device is plotted against the latest value of
 * the x axis device.
 */
public class PlotterDeviceChart implements FermiDataListener {
	private static final long serialVersionUID = 1L;
	private PlotterChart chart;
	private DecimalFormat normalDecimalFormat = new DecimalFormat("#0.00");
	private DecimalFormat scientificDecimalFormat = new DecimalFormat("0.##E0");
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public SimpleDateFormat timeFormatSmall = new SimpleDateFormat("HH:mm:ss.SS");
	/**
	 * Latest x device value, used as the x position of every trace point added after it.
	 */
	private double xDeviceValue;
	private double startTime;
	private AcceleratorDevicesItem accItem;
	private Boolean xDeviceValueExists = false;

	// Booleans used for controlling whether or not the chart gets repainted:
	public Boolean eventRepaintFlags[] = { false, false, false, false };

	// This inner class is used as PlotterDeviceChart's timer task.
	private class ChartUpdater extends TimerTask {
		private double yValue;
		private double yMax;
		private double yMin;
		private double yRange;
		private int yCount;
		private double xRange;
		private double xMax;
		private double xMin;
		private double xValue;

		@Override
		public void run() {

			// While paused, no labels or readouts change.
			if (!chart.pausePlot) {
				for (int i = chart.dataSets.length - 1; i >= 0; --i) {

					yCount = chart.dataSets[i].getDataCount();
					// Empty data sets get no scale labels or readout.
					if (chart.dataSets[i].getDataCount() > 0) {

						yValue = chart.dataSets[i].getY(chart.dataSets[i].getDataCount() - 1);
						yMax = chart.getYScale(i).getAxis().getVisibleRange().getMax();
						yMin = chart.getYScale(i).getAxis().getVisibleRange().getMin();
						yRange = chart.getYScale(i).getAxis().getVisibleRange().getLength();

						xMax = chart.getXScale().getAxis().getVisibleRange().getMax();
						xMin = chart.getXScale().getAxis().getVisibleRange().getMin();
						xRange = chart.getXScale().getAxis().getVisibleRange().getLength();

						xValue = xDeviceValue;

						// Set in receiveFermiData when a value reaches an autoranged axis bound.
						// It is cleared here so that one full redraw follows.
						if (eventRepaintFlags[i] == true) {
							eventRepaintFlags[i] = false;
							chart.setRedrawAll(true);
						}

						// Checking for the y-axis scale labels:
						for (int k = 0; k < 5; ++k) {
							// Five labels from yMax down in quarter steps, where k = 4 gives yMin.
							// For example, yMax 10 with range 8 gives 10, 8, 6, 4, 2.
							if (yMax - k * (yRange * .25) >= 0.0) {
								// Two decimals for magnitudes in [0.01, 100000) or exactly zero,
								// otherwise scientific. For example, 0.005 shows as 5E-3.
								if (((yMax - k * (yRange * .25) >= 0.01) && (yMax - k * (yRange * .25) < 100000.0))
										|| (yMax - k * (yRange * .25) == 0.0)) {
									chart.layeredPane.plotterYScaleLabels[k][i].setText("  " + normalDecimalFormat.format(yMax - k * (yRange * .25)));
								} else {
									chart.layeredPane.plotterYScaleLabels[k][i].setText("  " + scientificDecimalFormat.format(yMax - k * (yRange * .25)));
								}
							} else if (yMax - k * (yRange * .25) <= -0.01 && yMax - k * (yRange * .25) > -100000.0) {
								chart.layeredPane.plotterYScaleLabels[k][i].setText("  " + normalDecimalFormat.format(yMax - k * (yRange * .25)));
							} else {
								chart.layeredPane.plotterYScaleLabels[k][i].setText("  " + scientificDecimalFormat.format(yMax - k * (yRange * .25)));
							}

						}

						// Checking for the readouts:
						if (yValue >= 0.0) {
							// Same format rule for the readout in legend column 2.
							if (((yValue >= 0.01) && (yValue < 100000.0)) || (yValue == 0.0)) {
								chart.plotterLegendTable.setValueAt(" " + normalDecimalFormat.format(yValue), i, 2);
							} else {
								chart.plotterLegendTable.setValueAt(" " + scientificDecimalFormat.format(yValue), i, 2);
							}
						} else if (yValue <= -0.01 && yValue > -100000.0) {
							chart.plotterLegendTable.setValueAt(" " + normalDecimalFormat.format(yValue), i, 2);
						} else {
							chart.plotterLegendTable.setValueAt(" " + scientificDecimalFormat.format(yValue), i, 2);
						}
					}
				}

				// Essentially just drawing the x readout:
				if (xDeviceValueExists) {
					if (xValue >= 0.0) {
						if (((xValue >= 0.01) && (xValue < 100000.0)) || (xValue == 0.0)) {
							// The x device readout row follows the trace rows at index
							// traceHashMaps.length.
							chart.plotterLegendTable.setValueAt(" " + normalDecimalFormat.format(xValue), chart.traceHashMaps.length, 2);
						} else {
							chart.plotterLegendTable.setValueAt(" " + scientificDecimalFormat.format(xValue), chart.traceHashMaps.length, 2);
						}
					} else if (xValue <= -0.01 && xValue > -100000.0) {
						chart.plotterLegendTable.setValueAt(" " + normalDecimalFormat.format(xValue), chart.traceHashMaps.length, 2);
					} else {
						chart.plotterLegendTable.setValueAt(" " + scientificDecimalFormat.format(xValue), chart.traceHashMaps.length, 2);
					}
				}
				// Checking for the x-axis scale labels:
				for (int j = 0; j < 5; j++) {
					if (j == 0) {
						chart.layeredPane.plotterXScaleLabels[j].setText(" " + xMin);
					} else {
						// Unformatted values, so xMin 0 with range 60 shows 15.0, 30.0, 45.0 and
						// 60.0.
						chart.layeredPane.plotterXScaleLabels[j].setText(Double.toString(xMin + j * (xRange * .25)));
					}
				}
			}
		}
	}

	// Sets up the data sets, the DAQ job that feeds this chart and the
	// timer that refreshes the labels and readouts:
	public PlotterDeviceChart(PlotterChart paramChart) {

		chart = paramChart;
		for (int i = 0; i < paramChart.traceHashMaps.length; ++i) {
			// Holds 600 seconds of samples at plotFrequency, so 5 per second keeps 3000 points
			// before shifting.
			ShiftingDataSet dataSet = new ShiftingDataSet(paramChart.traceHashMaps[i].get("traceDevice").toString(), (int) (60 * 10 * Double
					.parseDouble(paramChart.plotHashMap.get("plotFrequency").toString())), true);
			// Points are placed at their x value rather than their index.
			dataSet.setUsingXValues(true);
			paramChart.getRenderer(i).setDataSet(dataSet);
			paramChart.dataSets[i] = dataSet;

		}

		DaqUser daqUser = null;

		try {
			daqUser = (DaqUser) ApplicationManager.getDaqUser();
		} catch (Exception e) {
			// On failure daqUser stays null and setup continues.
			e.printStackTrace();
			RealTimePlotter.plotterLogger.warning("Message: " + e.toString());
		}

		// Creating and initializing the classes required for jDAQ:
		AcceleratorSource dataSource = new AcceleratorSource();
		DaqJobControl daqControl = new DaqJobControl();

		System.out.println(1000 / Long.parseLong(paramChart.plotHashMap.get("plotFrequency").toString()));

		// Period in ms with integer division, so 3 gives 333. plotFrequency must be a whole
		// number, and zero throws ArithmeticException.
		DeltaTimeEvent dataEvent = new DeltaTimeEvent(1000L / Long.parseLong(paramChart.plotHashMap.get("plotFrequency").toString()));
		FermiDataDisposition dataDisposition = new FermiDataDisposition();
		accItem = new AcceleratorDevicesItem();

		// Creates the devices associated with the chart and asks DAQ to put
		// them into the job:
		AcceleratorDevice accDevice;
		for (int i = 0; i < paramChart.traceHashMaps.length; ++i) {
			// Added in trace order, so accItem device i matches dataSets[i]. receiveFermiData
			// relies on this.
			accDevice = new AcceleratorDevice(paramChart.traceHashMaps[i].get("traceDevice").toString(), 12, 0, 0);
			accDevice.addFermiDataListener(this);
			accItem.addDevice(accDevice);
		}

		// Creates the device associated with x axis of the chart and asks DAQ
		// to put it into the job:
		accDevice = new AcceleratorDevice(paramChart.plotHashMap.get("plotDevice").toString(), 12, 0, 0);
		// Added last, at index traceHashMaps.length.
		accDevice.addFermiDataListener(this);
		accItem.addDevice(accDevice);

		// This creates the job and starts it:
		try {
			paramChart.daqJob = new DaqJob(dataSource, dataDisposition, accItem, dataEvent, daqUser, daqControl);
			paramChart.daqJob.start();
			paramChart.daqJob.waitForSetup();
		} catch (Exception e) {
			// A failed job start is only logged. The constructor still sets up the axes and the
			// timer.
			e.printStackTrace();
			RealTimePlotter.plotterLogger.warning("Message: " + e.toString());
		}

		// Setting the bounds for the x axis, then disabling autoranging and
		// autodomain and locking it there:
		chart.getXAxis().setRange((Double) paramChart.plotHashMap.get("plotTimeRangeMin"), (Double) paramChart.plotHashMap.get("plotTimeRangeMax"));
		chart.getXAxis().setVisibleRange((Double) paramChart.plotHashMap.get("plotTimeRangeMin"), (Double) paramChart.plotHashMap.get("plotTimeRangeMax"));
		chart.getXAxis().setAutoRange(false);
		chart.getXAxis().setAutoVisibleRange(false);

		// Blanks out the chart's own x axis step labels:
		ImageCategoryStepsDefinition xAxisScaleDef = new ImageCategoryStepsDefinition(false, new String[] { "", "", "", "" });
		// Blank step labels. ChartUpdater writes its own labels into plotterXScaleLabels.
		chart.getXScale().setStepsDefinition(xAxisScaleDef);

		ChartUpdater updateTask = new ChartUpdater();
		chart.updateTimer = new Timer();
		// First refresh after 1 s, then every 500 ms.
		chart.updateTimer.schedule(updateTask, 1000, 500);
	}

	// Chart events for jDAQ begin here
	@Override
	public void receiveFermiData(Object tag, FermiData fermiData) {
		AcceleratorDevice accDevice = (AcceleratorDevice) tag;
		AnalogData analogData = (AnalogData) fermiData;

		analogData.getUnits();
		Double analogValue = null;

		try {
			// On AcnetException analogValue stays null.
			analogValue = analogData.getAnalog();
		} catch (AcnetException e) {
			e.printStackTrace();
		}
		if (analogValue == null)
			return;

		for (int i = 0; i <= chart.dataSets.length - 1; ++i) {
			// Matches by device name against accItem index i, which lines up with dataSets[i].
			if (((AcceleratorDevice) accItem.getDevices().get(i)).getName().compareTo(accDevice.getName()) == 0) {
				// A trace point is added only once an x value exists. Otherwise the value is
				// dropped.
				if (xDeviceValueExists) {
					// Units are written to legend column 3 with the first point.
					if (chart.dataSets[i].getDataCount() == 0)
						chart.plotterLegendTable.setValueAt(" " + analogData.getUnits().trim(), i, 3);
					// This method adds the points:
					chart.dataSets[i].add(xDeviceValue, analogValue);

					// Sets the flag for repainting the chart since the y axis
					// changed
					// so the line is lost:
					if (chart.getYScale(i).getAxis().isAutoVisibleRange()) {
						if (analogValue >= chart.getYScale(i).getAxis().getMax() || analogValue <= chart.getYScale(i).getAxis().getMin()) {
							eventRepaintFlags[i] = true;
						}
					}
					break;
				}
				break;
			}

			else if (i == chart.dataSets.length - 1) {
				// Not a trace device, so the value belongs to the x axis device:
				if (!xDeviceValueExists) {
					// Reached at the last index when the name there differs. The first such value
					// also writes the x row units.
					chart.plotterLegendTable.setValueAt(" " + analogData.getUnits().trim(), chart.traceHashMaps.length, 3);
					xDeviceValueExists = true;
				}
				xDeviceValue = analogValue;
				break;
			}
		}
	}
}
