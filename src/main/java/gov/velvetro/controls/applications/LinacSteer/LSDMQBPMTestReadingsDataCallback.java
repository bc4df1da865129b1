package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Plots BPM readings as X/Y points on the upstream chart and then on the downstream chart, in
 * turn. Points are added only when the dump toroid value meets readIntensity. Reading stops once
 * both charts hold readCount points.
 */
public class LSDMQBPMTestReadingsDataCallback extends TimedNumberCallback {

	private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");
	private TimedNumber bpmUpstreamChartX, bpmUpstreamChartY, bpmDownstreamChartX, bpmDownstreamChartY, dumpToroid;
	private LinacSteer parent;
	private String readEvent;
	private int readCount, readIntensity;
	private LSBPMChart bpmUpstreamChart, bpmDownstreamChart;
	private JLabel statusBar;
	private JProgressBar progressBar;
	/**
	 * Each pair is always opposite. upStream/downStream pick the chart being filled, and
	 * xData/yData pick which coordinate the next reading fills.
	 */
	private Boolean downStream = false, upStream = true, xData = true, yData = false;

	/**
	 * Read event, count and intensity threshold are copied once here and never reassigned, so this
	 * instance keeps the values present when it was built.
	 */
	public LSDMQBPMTestReadingsDataCallback(LinacSteer parent) {
		this.parent = parent;
		this.readEvent = parent.getReadEvent();
		this.readCount = parent.getReadCount();
		this.readIntensity = parent.getReadIntensity();
		this.bpmUpstreamChart = parent.getBPMUpstreamChart();
		this.bpmDownstreamChart = parent.getBPMDownstreamChart();
		this.progressBar = parent.getProgressBar();
		this.statusBar = parent.getStatusBar();
		this.statusBar.setForeground(parent.getForeground());
	}

	/*
	 * Only possible data requests are from read events, in which data requests
	 * for upstream/downstream BPMs X/Y locations are collected. Will be reading
	 * these in interlaced with L:TORMD.
	 */
	@Override
	public void dataChanged(String dataRequest, TimedNumber tn) {
		// A null request is ignored completely, so it neither advances the X/Y alternation nor
		// replaces dumpToroid.
		if (dataRequest != null) {
			if (parent.isDebug()) {
				logger.info("DataRequest: " + dataRequest + ", DoubleValue: " + tn.doubleValue() + ", StringValue: "
						+ tn.stringValue());
			}
			// Catch any acnet diagnostics from this point on after we know the
			// datarequest is not null.
			if (tn instanceof TimedError) {
				TimedError tErr = (TimedError) tn;
				int errNumb = tErr.getErrorNumber();
				int facilityCode = tErr.getFacilityCode();
				String errorString = tErr.stringValue();
				// Facility 72, error 1 is tolerated (only logged in debug
				// mode); any other error stops the reading
				if (facilityCode == 72 && errNumb == 1) {
					if (parent.isDebug()) {
						logger.warning("Error trying to read BPMs: " + dataRequest + ", " + facilityCode + " " + errNumb
								+ ", " + errorString);
					}
				} else {
					logger.severe(
							"Error trying to read BPMs: " + dataRequest + ", " + facilityCode + " " + errNumb + ", " + errorString);
					// since we had an error, stop reading the BPMs
					parent.readBPMs(false);
					// then report this to the user
					progressBar.setIndeterminate(false);
					statusBar.setForeground(Color.RED);
					statusBar.setText("Unable to read BPMs! Check message window.");
					// Returning here skips the X/Y toggle and the dumpToroid update, so a rejected
					// reading does not shift the alternation.
					return;
				}
			}

			// Reached by normal readings and by tolerated errors, which are stored below like any
			// other value.
			progressBar.setIndeterminate(false);
			statusBar.setForeground(parent.getForeground());
			statusBar.setText("Collecting " + readEvent + " pulse BPM data...");
			// A point is still accepted while the count equals readCount, so a chart can end with
			// readCount + 1 points.
			if (upStream && bpmUpstreamChart.getCurrentDataSet(0).getDataCount() <= readCount) {
				// Graph BPM data strictly when intensity threshold met.
				if (xData) {
					bpmUpstreamChartX = tn;
				} else if (yData) {
					bpmUpstreamChartY = tn;
				}
				// Nothing is plotted until X, Y and dumpToroid have each been filled once. These
				// fields are never cleared, so each later point pairs the new value with the other
				// coordinate kept from an earlier call.
				if (bpmUpstreamChartX != null && bpmUpstreamChartY != null && dumpToroid != null) {
					// The threshold is inclusive. dumpToroid holds the reading from the previous
					// call, set at the end of this method.
					if (dumpToroid.doubleValue() >= readIntensity) {
						statusBar.setForeground(parent.getForeground());
						statusBar.setText("Collecting " + readEvent + " pulse data...");
						// After adding, each axis is padded by 10% of the data span on both sides.
						// For example, X data from 2 to 6 (length 4) gives an axis of 1.6 to 6.4.
						// When all values are equal the length is 0 and the range shrinks to that
						// single value.
						bpmUpstreamChart.getCurrentDataSet(0).add(bpmUpstreamChartX.doubleValue(),
								bpmUpstreamChartY.doubleValue());
						/*
						 * Only need to check min/max ranges on X/Y axis
						 * strictly for dumpToroid intensity and respective BPM
						 * readings.
						 */
						bpmUpstreamChart.getXAxis()
								.setRange(
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getMin()
												- Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1),
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getMax()
												+ Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1));
						bpmUpstreamChart.getXAxis()
								.setVisibleRange(
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getMin()
												- Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1),
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getMax()
												+ Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1));
						bpmUpstreamChart.getYAxis()
								.setRange(
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getMin()
												- Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1),
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getMax()
												+ Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1));
						bpmUpstreamChart.getYAxis()
								.setVisibleRange(
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getMin()
												- Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1),
										(bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getMax()
												+ Math.abs((bpmUpstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1));
						// Shown as, for example, "3/20"; the bar value is the same raw count.
						progressBar.setString(bpmUpstreamChart.getCurrentDataSet(0).getDataCount() + "/" + readCount);
						progressBar.setStringPainted(true);
						progressBar.setValue(bpmUpstreamChart.getCurrentDataSet(0).getDataCount());
						// Toggle to start graphing next set of BPM data, that
						// of the downstream.
						upStream = !upStream;
						downStream = !downStream;
					} else {
						// No point is added and the flags stay as they are, so the same chart
						// keeps waiting for enough intensity.
						statusBar.setForeground(Color.RED);
						statusBar.setText("Not enough intensity on L:TORMD during " + readEvent + "...");
					}
				}
			}
			// Skipped when the upstream block ran in this call, so the same tn is never also
			// stored as a downstream coordinate.
			else if (downStream && bpmDownstreamChart.getCurrentDataSet(0).getDataCount() <= readCount) {
				// Graph BPM data strictly when intensity threshold met.
				if (xData) {
					bpmDownstreamChartX = tn;
				} else if (yData) {
					bpmDownstreamChartY = tn;
				}
				if (bpmDownstreamChartX != null && bpmDownstreamChartY != null && dumpToroid != null) {
					if (dumpToroid.doubleValue() >= readIntensity) {
						statusBar.setForeground(parent.getForeground());
						statusBar.setText("Collecting " + readEvent + " pulse data...");
						bpmDownstreamChart.getCurrentDataSet(0).add(bpmDownstreamChartX.doubleValue(),
								bpmDownstreamChartY.doubleValue());
						/*
						 * Only need to check min/max ranges on X/Y axis
						 * strictly for dumpToroid intensity and respective BPM
						 * readings.
						 */
						bpmDownstreamChart.getXAxis()
								.setRange(
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getMin()
												- Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1),
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getMax()
												+ Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1));
						bpmDownstreamChart.getXAxis()
								.setVisibleRange(
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getMin()
												- Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1),
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getMax()
												+ Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getXRange().getLength()
														* .1));
						bpmDownstreamChart.getYAxis()
								.setRange(
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getMin()
												- Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1),
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getMax()
												+ Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1));
						bpmDownstreamChart.getYAxis()
								.setVisibleRange(
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getMin()
												- Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1),
										(bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getMax()
												+ Math.abs((bpmDownstreamChart.getRenderer(0).getDataSource()).getYRange().getLength()
														* .1));
						progressBar.setString(bpmDownstreamChart.getCurrentDataSet(0).getDataCount() + "/" + readCount);
						progressBar.setStringPainted(true);
						progressBar.setValue(bpmDownstreamChart.getCurrentDataSet(0).getDataCount());
						// Toggle to start graphing of next set of BPM data,
						// that of the upstream.
						upStream = !upStream;
						// upStream is true again, but the upstream block has already run for this
						// call, so it waits for the next reading.
						downStream = !downStream;
					} else {
						statusBar.setForeground(Color.RED);
						statusBar.setText("Not enough intensity on L:TORMD during " + readEvent + "...");
					}
				}
			}
			// Toggled on every accepted call, whether or not a point was added, so X and Y follow
			// strictly from arrival order.
			xData = !xData;
			yData = !yData;
			// Every reading, whether BPM or toroid, becomes dumpToroid. The intensity check on the
			// next call compares against this value.
			dumpToroid = tn;
			// Regardless of what values are read back from dumpToroid,
			// conditions are checked for completion of the reading process
			// above. Graphs of upstream BPMs will always kick off at least 1
			// set of reading before downstream BPMs begin being graphed. Abort
			// reading once required number of data points read.
			// Both upstream AND downstream must have enough points.
			if (bpmUpstreamChart.getCurrentDataSet(0).getDataCount() >= readCount
					&& bpmDownstreamChart.getCurrentDataSet(0).getDataCount() >= readCount) {
				// turn off monitoring so user knows graph completed.
				parent.readBPMs(false);
				statusBar.setForeground(parent.getForeground());
				statusBar.setText("Data collection complete.");
			}
		}
	}
}
