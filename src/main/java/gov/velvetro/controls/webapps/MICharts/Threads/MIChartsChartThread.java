/*
 * Base for the chart jobs. run is the Runnable entry point; on each call that passes the schedule
 * check, it starts a one-hour watchdog and calls updateChart. Subclasses override updateChart to
 * fill chartPanel, then call this class's version to write the panel as a PNG to chartFilePath.
 * isComplete, runCount and runThread are shared between the running thread and the watchdog. The
 * watchdog interrupts only if that run has not finished and no later run has started.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import cern.jdve.Chart;
import cern.jdve.utils.IOUtils;

import gov.velvetro.controls.webapps.MICharts.MIChartsChartPanel;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MIChartsChartThread implements Runnable
{
	private static final Logger	logger	= Logger.getLogger(MIChartsChartThread.class.getName());

	protected String	name;
	protected int		heartBeat;
	protected int		chartUpdateDays[];
	protected int		chartUpdateHours[];
	protected int		chartUpdateMinutes[];
	protected String				chartFilePath;
	protected Dimension				chartSize;
	protected String				chartTitle;
	protected Long					chartTimeSpan;
	protected Boolean	isComplete	= false;
	protected Boolean	runOnStart	= false;
	private volatile Thread	runThread;
	/**
	 * Counts the runs that passed the schedule check; each watchdog records the count so it can
	 * tell its own run from later ones.
	 */
	private volatile int	runCount;

	protected MIChartsChartPanel	chartPanel;
	// The chart a subclass is building, for subclasses that keep it between rows.
	protected Chart				c;

	public MIChartsChartThread(String name, String chartFilePath, int chartUpdateDays[], int chartUpdateHours[], int chartUpdateMinutes[], Boolean runOnStart, Dimension chartSize,
			String chartTitle, Long chartTimeSpan)
	{
		this.name = name;
		this.chartFilePath = chartFilePath;
		this.chartUpdateDays = chartUpdateDays;
		this.chartUpdateHours = chartUpdateHours;
		this.chartUpdateMinutes = chartUpdateMinutes;
		this.chartSize = chartSize;
		this.chartTitle = chartTitle;
		this.chartTimeSpan = chartTimeSpan;
		this.runOnStart = runOnStart;

		// The panel is created once and reused by every update, so subclasses clear it before
		// rebuilding.
		chartPanel = new MIChartsChartPanel(this.chartSize);
	}

	public MIChartsChartThread(String name, String chartFilePath, Dimension chartSize, String chartTitle, Long chartTimeSpan)
	{
		this(name, chartFilePath, null, null, null, false, chartSize, chartTitle, chartTimeSpan);
	}

	protected Boolean isCompelete()
	{
		return isComplete;
	}

	protected void interrupt()
	{ // Interrupt this thread.
		// Reading the volatile field once avoids a null between the check and the call if run
		// clears the field meanwhile.
		Thread target = runThread;
		if (target != null)
		{
			target.interrupt();
		}
	}

	protected void setIsComplete(Boolean isComplete)
	{
		this.isComplete = isComplete;
	}

	protected String getName()
	{
		return name;
	}

	protected int getHeartBeat()
	{
		return heartBeat;
	}

	protected boolean isChartUpdateTime()
	{ // Look to see if the time matches a scheduled chart update.
		// runOnStart is cleared here, so it forces only the first call. Missing lists make every
		// call return true.
		if ((chartUpdateDays == null) || (chartUpdateHours == null) || (chartUpdateMinutes == null) || runOnStart)
		{ // Always update if the update matrix profile is not set for this thread.
			runOnStart = false;
			return true;
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			// This changes week numbering only; DAY_OF_WEEK still counts Sunday as 1 through
			// Saturday as 7. With days {2}, hours {6} and minutes {0, 30}, Mondays at 06:00 and
			// 06:30 match. Every call within a matching minute returns true.
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
			for (int day : chartUpdateDays)
			{
				if (day == calendar.get(Calendar.DAY_OF_WEEK))
				{
					for (int hour : chartUpdateHours)
					{
						if (hour == calendar.get(Calendar.HOUR_OF_DAY))
						{
							for (int minute : chartUpdateMinutes)
							{
								if (minute == calendar.get(Calendar.MINUTE))
								{
									return true;
								}
							}
						}
					}
				}
			}
			return false;
		}
	}

	private class MIDataChartThreadCompletionCheckThread implements Runnable
	{
		private MIChartsChartThread			chartThread;
		private Long				checkTime;
		/**
		 * Set when run constructs the watchdog, which happens after runCount is incremented, so it
		 * equals that run's number.
		 */
		private final int			runNumber	= runCount;

		public MIDataChartThreadCompletionCheckThread(MIChartsChartThread chartThread, Long checkTime)
		{
			this.chartThread = chartThread;
			this.checkTime = checkTime;
		}

		@Override
		public void run()
		{ // If the chart thread has not finished after checkTime, interrupt it.
			try
			{
				Thread.sleep(checkTime);
				// If the run has finished, or a newer run has bumped runCount, the watchdog does
				// nothing.
				if (!chartThread.isCompelete() && runNumber == runCount)
				{
					logger.log(Level.SEVERE, String.format("%1$s Thread is not finished after %2$d mS!", chartThread.getName(), checkTime));
					chartThread.interrupt();
				}
			}
			catch (InterruptedException exception)
			{
				exception.printStackTrace();
			}
		}
	}

	@Override
	public void run() 
	{
		try
		{
			runThread = Thread.currentThread();
			Thread.currentThread().setName(name);
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));

			if (isChartUpdateTime())
			{ // Check that the thread finishes within an hour.
				// Clearing the flag before the watchdog starts keeps a true left from an earlier
				// run from hiding this one.
				setIsComplete(false);
				runCount++;
				new Thread(new MIDataChartThreadCompletionCheckThread(this, 60l * 60l * 1000l)).start();
				updateChart();
			}

			// Also reached when no update was due. A throwable skips this line, so the watchdog
			// logs after the hour, but its interrupt then finds runThread cleared.
			setIsComplete(true); // Let the monitor thread know that this thread is complete.
		}
		catch(Throwable throwable)
		{
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), throwable);
			throwable.printStackTrace();
		}
		// Cleared so a late watchdog interrupt no longer targets this thread once the run is over.
		runThread = null;
	}

	protected MIChartsChartPanel getChartPanel()
	{
		return chartPanel;
	}

	protected String getChartFilePath()
	{
		return chartFilePath;
	}

	protected void updateChart() throws Exception, Error
	{
		File f = new File(chartFilePath); // Open the chart file.
		try
		{
			// The stream replaces any earlier image and is closed by try-with-resources. I/O
			// failures are printed rather than thrown, so run still marks the update complete.
			try(FileOutputStream str = new FileOutputStream(f))
			{			
				chartPanel.toImage(chartPanel, str, IOUtils.ImageFormat.PNG); // Write out the chart image to the file stream.
				// The collection runs before the heap figures are read, so the logged free memory
				// is measured after it.
				System.gc();
				logger.log(Level.INFO, String.format("Writting chart to file \"%1$s\"... Heap size %2$d MB, %3$d MB free.", chartFilePath, Runtime.getRuntime().totalMemory() / 1024
						/ 1024, Runtime.getRuntime().freeMemory() / 1024 / 1024));
			}
		}
		catch (FileNotFoundException exception)
		{
			exception.printStackTrace();
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}
	}
}
