/*
 * Base for worker threads that render charts into image streams and decide from a weekly schedule
 * when to redraw. run records the executing thread and starts a watchdog. After three minutes the
 * watchdog interrupts that thread unless setIsComplete(true) has been called by then.
 * isChartUpdateTime compares the current weekday, hour and minute with the schedule arrays, or
 * returns true when a run-on-start flag is set or the schedule is incomplete. The toImage
 * overloads turn a JFreeChart, a Chart or a Swing component into a BufferedImage and write it with
 * ImageIO, painting components on the Swing event thread.
 */
package gov.velvetro.controls.webapps.Elog.Threads;

import cern.jdve.Chart;
import cern.jdve.utils.IOUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jfree.chart.JFreeChart;

public abstract class ElogChartThread extends ElogThread
{
	private static final Logger logger = Logger.getLogger(ElogChartThread.class.getName());
	
	protected int heartBeat;
	/**
	 * Schedule arrays, matched as a cross product against Calendar DAY_OF_WEEK (1 = Sunday to 7 =
	 * Saturday), HOUR_OF_DAY (0 to 23) and MINUTE (0 to 59); if any one is null, the schedule is
	 * ignored.
	 */
	protected int[] chartUpdateDays;
	protected int[] chartUpdateHours;
	protected int[] chartUpdateMinutes;
	protected String chartFilePath;
	protected Dimension chartSize;
	protected String chartTitle;
	protected Long chartTimeSpan;
	
	/**
	 * The watchdog reads this from its own thread three minutes after run starts, so it must be
	 * set to true within that time to avoid an interrupt.
	 */
	protected Boolean isComplete = false;
	/**
	 * When true, the next isChartUpdateTime call returns true at once and clears this flag, so it
	 * forces exactly one immediate redraw.
	 */
	protected Boolean runOnStart = false;
	
	/**
	 * Written by run on the worker thread and read by interrupt from the watchdog thread, hence
	 * volatile; before run it is null and interrupt does nothing.
	 */
	private volatile Thread runningThread;
	
	public ElogChartThread(String name, String chartFilePath, int[] chartUpdateDays, int[] chartUpdateHours, int[] chartUpdateMinutes, Boolean runOnStart, Dimension chartSize, String chartTitle, Long chartTimeSpan)
	{
		super(name);
		
		this.chartFilePath = chartFilePath;
		this.chartUpdateDays = chartUpdateDays;
		this.chartUpdateHours = chartUpdateHours;
		this.chartUpdateMinutes = chartUpdateMinutes;
		this.chartSize = chartSize;
		this.chartTitle = chartTitle;
		this.chartTimeSpan = chartTimeSpan;
		this.runOnStart = runOnStart;
	}
	
	/**
	 * Leaves all schedule arrays null, so isChartUpdateTime returns true on every call.
	 */
	public ElogChartThread(String name, String chartFilePath, Dimension chartSize, String chartTitle, Long chartTimeSpan)
	{
		this(name, chartFilePath, null, null, null, false, chartSize, chartTitle, chartTimeSpan);
	}
	
	protected Boolean isCompelete()
	{
		return isComplete;
	}
	
	/**
	 * Interrupts the thread that executed run, not the caller, which here is the watchdog.
	 */
	protected void interrupt()
	{
		Thread thread = runningThread;
		if (thread != null)
		{
			thread.interrupt();
		}
	}
	
	protected void setIsComplete(Boolean isComplete)
	{
		this.isComplete = isComplete;
	}
	
	protected int getHeartBeat()
	{
		return heartBeat;
	}
	/**
	 * A subclass's run must call this one, or runningThread stays null and the watchdog's
	 * interrupt has no target. Each call starts a new watchdog with a 1000 * 60 * 3 = 180000 ms
	 * limit.
	 */
	public void run()
	{
		Thread.currentThread().setName(name);
		runningThread = Thread.currentThread();
	
		Thread checkThread = new Thread(new ElogChartThreadCompletionCheckThread(this, (long) (1000 * 60 * 3)));
		checkThread.start();
	}
	
	/**
	 * The image size comes from imageDimension rather than from a component, and the format's
	 * string form is lowercased to name the ImageIO writer.
	 */
	public void toImage(JFreeChart chart, OutputStream outputStream, IOUtils.ImageFormat imageFormat, Dimension imageDimension) throws IOException
	{		
		  // create BufferedImage
		  BufferedImage bufferedImage = chart.createBufferedImage(imageDimension.width, imageDimension.height);
		  // write to output stream
		  ImageIO.write(bufferedImage, imageFormat.toString().toLowerCase(), outputStream);
		  
		  bufferedImage.flush();
		  System.gc();
	}
	
	public void toImage(Chart chart, OutputStream outputStream, IOUtils.ImageFormat imageFormat) throws IOException
	{		
		// Double buffering is turned off only for the capture and turned back on only if it was on
		// before.
		boolean isChartDoubleBuffered = chart.isDoubleBuffered();

		if (isChartDoubleBuffered && chart instanceof JComponent)
		{
			((JComponent) chart).setDoubleBuffered(false);
		}

		// create BufferedImage
		BufferedImage bufferedImage = createImage(chart);

		// write to output stream
		ImageIO.write(bufferedImage, imageFormat.toString().toLowerCase(), outputStream);

		bufferedImage.flush();
		System.gc();

		if (isChartDoubleBuffered && chart instanceof JComponent)
		{
			((JComponent) chart).setDoubleBuffered(true);
		}
	}
	
	public void toImage(JComponent component, OutputStream outputStream, IOUtils.ImageFormat imageFormat) throws IOException
	{		
		  // create BufferedImage
		  BufferedImage bufferedImage = createImage(component); 
		  // write to output stream
		  ImageIO.write(bufferedImage, imageFormat.toString().toLowerCase(), outputStream);
		  
		  bufferedImage.flush();
		  System.gc();
	}
	
	/**
	 * A zero width or height is replaced by the preferred size and stored on the component, so the
	 * later layout and paint use the same size as the image.
	 */
	private BufferedImage createImage(Component component)
	{
		Dimension d = component.getSize();
		if (d.width == 0 || d.height == 0)
		{
			d = component.getPreferredSize();
			component.setSize(d);
		}

		return createImage(component, new Rectangle(0, 0, d.width, d.height));
	}

	/**
	 * A component that is not displayable has never been laid out by a window, so its whole tree
	 * is laid out first. The RGB image has no alpha, so a non-opaque component is painted over its
	 * background colour. Painting off the event thread blocks in invokeAndWait until it finishes,
	 * and any failure comes back as a RuntimeException.
	 */
	private BufferedImage createImage(final Component component, Rectangle clip)
	{
		if (!component.isDisplayable())
		{
			// set size if not already set
			Dimension d = component.getSize();
			if (d.width == 0 || d.height == 0)
			{
				component.setSize(component.getPreferredSize());
			}
			layoutComponent(component);
		}
		BufferedImage image = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_RGB);
		final Graphics2D graphics = image.createGraphics();

		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		if (!component.isOpaque())
		{
			graphics.setColor(component.getBackground());
			graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
		}

		graphics.translate(-clip.x, -clip.y);

		try
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				component.paint(graphics);
			}
			else
			{
				/*
				 * Use invokeAndWait, since painting must finish before the graphics are disposed.
				 */
				SwingUtilities.invokeAndWait(new Runnable()
				{

					@Override
					public void run()
					{
						component.paint(graphics);
					}
				});
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to paint component into an image.", e);
		}
		
		
		graphics.dispose();
		
		return image;
	}
	
	/**
	 * Runs under the AWT tree lock and goes depth first, parent before children, because a
	 * parent's doLayout sets the child bounds that the children then lay out within.
	 */
	private void layoutComponent(Component component)
	{
		synchronized (component.getTreeLock())
		{
			component.doLayout();
			if (component instanceof Container)
			{
				for (Component child : ((Container) component).getComponents())
				{
					layoutComponent(child);
				}
			}
		}
	}
	
	/**
	 * Example: days {2}, hours {8}, minutes {0, 30} return true on Monday at 08:00 and at 08:30
	 * local time. It returns true on every call during a matching minute. setFirstDayOfWeek does
	 * not change the DAY_OF_WEEK numbers being compared.
	 */
	protected boolean isChartUpdateTime()
	{
		if ((chartUpdateDays != null && chartUpdateHours != null && chartUpdateMinutes != null) && runOnStart == false)
		{
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.MONDAY);

			for (int day : chartUpdateDays)
			{
				if (day == cal.get(Calendar.DAY_OF_WEEK))
				{
					for (int hour : chartUpdateHours)
					{
						if (hour == cal.get(Calendar.HOUR_OF_DAY))
						{
							for (int minute : chartUpdateMinutes)
							{
								if (minute == cal.get(Calendar.MINUTE))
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
		
		// Reached when the schedule is incomplete or runOnStart is set; clearing the flag makes a
		// full schedule apply from the next call.
		runOnStart = false;
		
		return true;
	}
	
	public int[] getChartUpdateDays()
	{
		return chartUpdateDays;
	}

	public void setChartUpdateDays(int[] chartUpdateDays)
	{
		this.chartUpdateDays = chartUpdateDays;
	}

	public int[] getChartUpdateHours()
	{
		return chartUpdateHours;
	}

	public void setChartUpdateHours(int[] chartUpdateHours)
	{
		this.chartUpdateHours = chartUpdateHours;
	}

	public int[] getChartUpdateMinutes()
	{
		return chartUpdateMinutes;
	}

	public void setChartUpdateMinutes(int[] chartUpdateMinutes)
	{
		this.chartUpdateMinutes = chartUpdateMinutes;
	}

	public String getChartFilePath()
	{
		return chartFilePath;
	}

	public void setChartFilePath(String chartFilePath)
	{
		this.chartFilePath = chartFilePath;
	}

	public Dimension getChartSize()
	{
		return chartSize;
	}

	public void setChartSize(Dimension chartSize)
	{
		this.chartSize = chartSize;
	}

	public String getChartTitle()
	{
		return chartTitle;
	}

	public void setChartTitle(String chartTitle)
	{
		this.chartTitle = chartTitle;
	}

	public Long getChartTimeSpan()
	{
		return chartTimeSpan;
	}

	public void setChartTimeSpan(Long chartTimeSpan)
	{
		this.chartTimeSpan = chartTimeSpan;
	}

	/**
	 * Completion check thread
	 */
	private class ElogChartThreadCompletionCheckThread implements Runnable
	{
		/**
		 * Watchdog: it sleeps checkTime milliseconds and then interrupts the chart thread's worker
		 * if that thread has not marked itself complete. If the sleep is interrupted, it skips the
		 * check.
		 */
		private ElogChartThread chartThread;
		private Long checkTime;
		
		public ElogChartThreadCompletionCheckThread(ElogChartThread chartThread, Long checkTime)
		{
			this.chartThread = chartThread;
			this.checkTime = checkTime;
		}

		@Override
		public void run()
		{
			try
			{
				Thread.sleep(checkTime);
				
				if(!chartThread.isCompelete())
				{
					logger.log(Level.SEVERE, String.format("%1$s Thread is not finished after %2$d mS!", chartThread.getName(), checkTime));
					chartThread.interrupt();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
