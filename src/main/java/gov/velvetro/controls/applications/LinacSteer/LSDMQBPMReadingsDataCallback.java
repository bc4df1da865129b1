/*
 * Collects paired BPM positions for two scatter charts as timed readings arrive for named data
 * requests. Each callback is routed by the request name. Upstream X and Y readings, downstream X
 * and Y readings, and the dump toroid reading are cached in fields. A point is plotted only when a
 * chart's cached X and Y carry the same time and the last toroid reading meets the intensity
 * threshold. Read settings and UI parts are copied from the parent once, at construction.
 * Collection ends through parent.readBPMs(false) when both charts reach readCount points, or
 * earlier on an error that is not tolerated.
 */
package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class LSDMQBPMReadingsDataCallback extends TimedNumberCallback
{
	private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");
	/**
	 * Latest reading for each channel; each stays null until its first callback, so a chart gets
	 * no points until its X, its Y and the toroid have all arrived.
	 */
	private TimedNumber bpmUpstreamChartX, bpmUpstreamChartY,
	bpmDownstreamChartX, bpmDownstreamChartY, dumpToroid;
	private LinacSteer parent;
	private String readEvent;
	/**
	 * Target point count for each chart, also shown as the denominator in the progress bar text.
	 */
	private int readCount;
	private LSBPMChart bpmUpstreamChart, bpmDownstreamChart;
	/**
	 * Threshold compared with >= against the last toroid reading before a point may be plotted.
	 */
	private int readIntensity;
	private JLabel statusBar;
	private JProgressBar progressBar; 
	private String readDump;
	
	public LSDMQBPMReadingsDataCallback(LinacSteer parent)
	{
		super();
		
		// references into the parent application
		this.parent = parent; 
		// Copied once here, so changes to the parent's read settings after construction do not
		// reach this callback.
		readDump = parent.getReadDump();
		readEvent = parent.getReadEvent();
		readCount = parent.getReadCount();
		readIntensity = parent.getReadIntensity();
		bpmUpstreamChart = parent.getBPMUpstreamChart();
		bpmDownstreamChart = parent.getBPMDownstreamChart();
		progressBar = parent.getProgressBar();
		statusBar = parent.getStatusBar();
		statusBar.setForeground(parent.getForeground());

	}

	/**
	 * A callback whose request name is null does nothing at all.
	 */
	@Override
	public void dataChanged(String dataRequest, final TimedNumber val)
	{
		if(dataRequest != null)
		{
			if(parent.isDebug())
			{
				logger.info("DataRequest: " + dataRequest + ", DoubleValue: "
						+ val.doubleValue() + ", StringValue: "
						+ val.stringValue());
			}
			if(val instanceof TimedError)
			{
				TimedError e = (TimedError)val;
				int error = e.getErrorNumber();
				
				int facility = e.getFacilityCode();
				String eString = e.stringValue();
				
				// A TimedError with facility 72 and error number 1 is tolerated: it is logged only
				// in debug mode and then handled like any other reading below. Any other facility
				// and error pair ends the read.
				if(facility != 72 || error != 1)
				{
					logger.severe("Error trying to read BPMs: " + dataRequest
							+ ", " + facility + " " + error + ", " + eString);
					
					// Ends the read and shows a red status message, then returns before anything
					// is cached or checked for completion.
					parent.readBPMs(false);
					// Stop the progress bar
					progressBar.setIndeterminate(false);
					// Report error to the status bar
					statusBar.setForeground(Color.RED);
					statusBar.setText("Unable to read BPMs! Check message window.");

					return;
				}
				if(parent.isDebug())
				{
					logger.warning("Error trying to read BPMs: " + dataRequest
							+ ", " + facility + " " + error + ", " + eString);
				}
			}
			// Stop the progress bar so we can replace it with the counter
			progressBar.setIndeterminate(false);
			// Report to the status bar
			statusBar.setForeground(parent.getForeground());
			statusBar.setText("Collecting " + readEvent + " pulse BPM data...");

			// Names are matched by substring after upper-casing, and the <= test accepts readings
			// while the upstream chart holds up to readCount points.
			if((dataRequest.toUpperCase().contains("L:D74BPH") || dataRequest
					.toUpperCase().contains("L:D74BPV"))
					&& (bpmUpstreamChart.getCurrentDataSet(0).getDataCount() <= readCount))
			{
				if(dataRequest.toUpperCase().contains("L:D74BPH"))
				{
					bpmUpstreamChartX = val;
				}
				else if(dataRequest.toUpperCase().contains("L:D74BPV"))
				{
					bpmUpstreamChartY = val;
				}
				// The toroid is cached only near the end of this method, so a toroid reading
				// affects later BPM callbacks, not the one in progress.
				if(bpmUpstreamChartX != null && bpmUpstreamChartY != null
						&& dumpToroid != null)
				{
					if(dumpToroid.doubleValue() >= readIntensity)
					{
						// Report to the status bar
						statusBar.setForeground(parent.getForeground());
						statusBar.setText("Collecting " + readEvent
								+ " pulse data...");

						/*
						 * Check to see if these two timed numbers have the same
						 * timestamp. The individual dataRequests are a little
						 * asynch where we need to plot X vs Y points
						 * corresponding to when they are read, not necessarily
						 * when they stop changing in the database.
						 */
						if(bpmUpstreamChartX.getTime() == bpmUpstreamChartY
								.getTime())
						{
							// Add the point
							bpmUpstreamChart
							.getCurrentDataSet(0)
							.add(bpmUpstreamChartX.doubleValue(),
									bpmUpstreamChartY.doubleValue());

							// Expand the axes ranges
							bpmUpstreamChart
							.getXAxis()
							.setRange(
									bpmUpstreamChart.getRenderer(0)
									.getDataSource().getXRange()
									.getMin()
									- Math.abs(bpmUpstreamChart
											.getRenderer(0).getDataSource()
											.getXRange().getLength()
											* 0.10),
											bpmUpstreamChart.getRenderer(0)
											.getDataSource().getXRange().getMax()
											+ Math.abs(bpmUpstreamChart
													.getRenderer(0).getDataSource()
													.getXRange().getLength()
													* 0.10));

							// Pads each axis by 10% of the data range on both sides; for example,
							// Y data from 2 to 6 (length 4) gives an axis from 1.6 to 6.4.
							bpmUpstreamChart
							.getYAxis()
							.setRange(
									bpmUpstreamChart.getRenderer(0)
									.getDataSource().getYRange()
									.getMin()
									- Math.abs(bpmUpstreamChart
											.getRenderer(0).getDataSource()
											.getYRange().getLength()
											* 0.10),
											bpmUpstreamChart.getRenderer(0)
											.getDataSource().getYRange().getMax()
											+ Math.abs(bpmUpstreamChart
													.getRenderer(0).getDataSource()
													.getYRange().getLength()
													* 0.10));

							// Zoom
							bpmUpstreamChart.zoomAllData();

							// Set the progress bar to contain the number of
							// points accrued
							progressBar.setString(bpmUpstreamChart
									.getCurrentDataSet(0).getDataCount()
									+ "/" + readCount);
							// The bar text reads count/readCount, for example 3/20, and the bar
							// value tracks the same count.
							progressBar.setStringPainted(true);

							progressBar.setValue(bpmUpstreamChart
									.getCurrentDataSet(0).getDataCount());
						}

					}
					else
					{
						// Report to the status bar
						statusBar.setForeground(Color.RED);
						// The cached readings are kept, so the next callback repeats this check
						// with whatever values are cached by then.
						statusBar.setText("Not enough intensity on "
								+ readDump + " dump toroid during "
								+ readEvent + "...");

					}
				}
			}
			// Not an else branch, so one callback can update both charts; the downstream pair is
			// keyed on HPQ2 and VPQ2 and limited by the downstream chart's own count.
			if((dataRequest.toUpperCase().contains("HPQ2") || dataRequest
					.toUpperCase().contains("VPQ2"))
					&& (bpmDownstreamChart.getCurrentDataSet(0).getDataCount() <= readCount))
			{
				if(dataRequest.toUpperCase().contains("HPQ2"))
					bpmDownstreamChartX = val;
				else if(dataRequest.toUpperCase().contains("VPQ2"))
					bpmDownstreamChartY = val;
				if(bpmDownstreamChartX != null && bpmDownstreamChartY != null
						&& dumpToroid != null)
				{
					if(dumpToroid.doubleValue() >= readIntensity)
					{
						// Report to the status bar
						statusBar.setForeground(parent.getForeground());
						statusBar.setText("Collecting " + readEvent
								+ " pulse data...");

						// X and Y readings with different times are not plotted; they stay cached
						// until a newer reading replaces one of them.
						if(bpmDownstreamChartX.getTime() == bpmDownstreamChartY
								.getTime())
						{
							// Add the point
							bpmDownstreamChart
							.getCurrentDataSet(0)
							.add(bpmDownstreamChartX.doubleValue(),
									bpmDownstreamChartY.doubleValue());

							// Expand the axes ranges
							bpmDownstreamChart
							.getXAxis()
							.setRange(
									bpmDownstreamChart
									.getRenderer(0)
									.getDataSource()
									.getXRange()
									.getMin()
									- Math.abs(bpmDownstreamChart
											.getRenderer(0)
											.getDataSource()
											.getXRange()
											.getLength() * 0.10),
											bpmDownstreamChart
											.getRenderer(0)
											.getDataSource()
											.getXRange()
											.getMax()
											+ Math.abs(bpmDownstreamChart
													.getRenderer(0)
													.getDataSource()
													.getXRange()
													.getLength() * 0.10));
							bpmDownstreamChart
							.getYAxis()
							.setRange(
									bpmDownstreamChart
									.getRenderer(0)
									.getDataSource()
									.getYRange()
									.getMin()
									- Math.abs(bpmDownstreamChart
											.getRenderer(0)
											.getDataSource()
											.getYRange()
											.getLength() * 0.10),
											bpmDownstreamChart
											.getRenderer(0)
											.getDataSource()
											.getYRange()
											.getMax()
											+ Math.abs(bpmDownstreamChart
													.getRenderer(0)
													.getDataSource()
													.getYRange()
													.getLength() * 0.10));

							// Zoom
							bpmDownstreamChart.zoomAllData();

							// Set the progress bar to contain the number of
							// points accrued
							progressBar.setString(bpmDownstreamChart
									.getCurrentDataSet(0).getDataCount()
									+ "/" + readCount);
							progressBar.setStringPainted(true);
							progressBar.setValue(bpmDownstreamChart
									.getCurrentDataSet(0).getDataCount());

						}

					}
					else
					{
						// Report to the status bar
						statusBar.setForeground(Color.RED);
						statusBar.setText("Not enough intensity on "
								+ readDump + " dump toroid during "
								+ readEvent + "...");

					}
				}
			}
			// Any request name containing TOR replaces the cached toroid reading, including a
			// tolerated TimedError.
			if(dataRequest.toUpperCase().contains("TOR"))
			{
				dumpToroid = val;
			}
			// Runs on every callback and needs both charts at readCount; one full chart alone does
			// not end the read, and later callbacks repeat the call and the status text.
			if(bpmUpstreamChart.getCurrentDataSet(0).getDataCount() >= readCount
					&& bpmDownstreamChart.getCurrentDataSet(0).getDataCount() >= readCount)
			{
				parent.readBPMs(false);
				statusBar.setForeground(parent.getForeground());

				statusBar.setText("Data collection complete.");

			}
		}

	}
}
