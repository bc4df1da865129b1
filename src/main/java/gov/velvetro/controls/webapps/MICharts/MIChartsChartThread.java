/*
 * Provides a base Runnable for scheduled chart jobs. Subclasses call run() first, which records
 * the running thread, clears the completion flag, increments a run counter and starts a watchdog
 * that checks back after one hour. They then ask isChartUpdateTime() whether the day, hour and
 * minute schedule allows an update, and if so build a chart and render it through one of the
 * toImage overloads. Those overloads paint Swing components off-screen into a BufferedImage and
 * write it with ImageIO. The regular and monospaced fonts are static, so one successful load in
 * any constructor serves every instance.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.utils.IOUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jfree.chart.JFreeChart;

public abstract class MIChartsChartThread implements Runnable
{	
	/**
	 * Attributes
	 */
	private static final Logger logger = Logger.getLogger(MIChartsChartThread.class.getName());	
	protected String name;
	protected int heartBeat;
	protected int[] chartUpdateDays;
	protected int[] chartUpdateHours;
	protected int[] chartUpdateMinutes;
	protected String chartFilePath;
	protected Dimension chartSize;
	protected String chartTitle;
	protected Long chartTimeSpan;
	/**
	 * Set false at the start of each run() and expected to be set true by the subclass when its
	 * work finishes; the watchdog reads it to decide whether the run overran.
	 */
	protected Boolean isComplete = false;
	/**
	 * When true, the next isChartUpdateTime() call returns true once regardless of the schedule
	 * and then clears this flag.
	 */
	protected Boolean runOnStart = false;
	/**
	 * Shared by all instances; a constructor skips loading only when both this and MONO_FONT are
	 * already non-null.
	 */
	protected static Font FONT;
	protected static Font MONO_FONT;
	protected ArrayList<MIChartsTrace> traces = new ArrayList<MIChartsTrace>();
	protected Color[] defaultColors;
	/**
	 * Thread that most recently entered run(), targeted by interrupt(); volatile because the
	 * watchdog reads it from its own thread.
	 */
	private volatile Thread runThread;
	/**
	 * Incremented on each run(); each watchdog keeps the value current at its creation so it only
	 * acts on the run that started it.
	 */
	private volatile int runCount;
	
	/**
	 * Constructor
	 */
	public MIChartsChartThread(String name, String chartFilePath, int[] chartUpdateDays, int[] chartUpdateHours, int[] chartUpdateMinutes, Boolean runOnStart, Dimension chartSize, String chartTitle, Long chartTimeSpan)
	{
		/* DEFAULT COLORS */
		this.defaultColors = new Chart().getDefaultColors();
		
		/* SET ATTRIBUTES */
		this.name = name;
		this.chartFilePath = chartFilePath;
		this.chartUpdateDays = chartUpdateDays;
		this.chartUpdateHours = chartUpdateHours;
		this.chartUpdateMinutes = chartUpdateMinutes;
		this.chartSize = chartSize;
		this.chartTitle = chartTitle;
		this.chartTimeSpan = chartTimeSpan;
		this.runOnStart = runOnStart;
		
		/* LOAD FONT */
		if(FONT != null && MONO_FONT != null)
		{
			MIChartsChartThread.logger.log(Level.INFO,String.format("Fonts are already loaded"));
		}
		else
		{
			// Loading tries the classpath first, then fixed file-system paths, and finally falls
			// back to the platform SansSerif font.
			try
			{
				/* LOAD FONT FROM CLASSPATH */
				try(
						InputStream inputStreamRegular = this.getClass().getResourceAsStream("Fonts/Roboto-Regular.ttf");
						InputStream inputStreamMono = this.getClass().getResourceAsStream("Fonts/RobotoMono-Regular.ttf");
					)
				{
					// getResourceAsStream returns null for a missing resource, so a missing font
					// becomes an IOException and sends control to the file-system attempt below.
					if(inputStreamRegular == null || inputStreamMono == null)
					{
						throw new IOException("Font resource not found in classpath");
					}
					/* LOAD FONT */
					MIChartsChartThread.FONT = Font.createFont(Font.TRUETYPE_FONT, inputStreamRegular);
					MIChartsChartThread.MONO_FONT = Font.createFont(Font.TRUETYPE_FONT, inputStreamMono);
				}
			}
			catch(FontFormatException | IOException e)
			{
				MIChartsChartThread.logger.log(Level.WARNING,String.format("Font %1$s not found in local classpath.","Archivo-Regular.ttf"));
				
				/* LOAD FONT FROM FILE SYSTEM */			
				File regularFontFile = new File("/usr/local/dae/gov/velvetro/controls/webapps/MICharts/Fonts/Roboto-Regular.ttf");
				File monoFontFile = new File("/usr/local/dae/gov/velvetro/controls/webapps/MICharts/Fonts/RobotoMono-Regular.ttf");
				
				try(
						InputStream inputStreamRegular = new FileInputStream(regularFontFile);
						InputStream inputStreamMono = new FileInputStream(monoFontFile);
					)
				{
					/* LOAD FONT */
					MIChartsChartThread.FONT = Font.createFont(Font.TRUETYPE_FONT, inputStreamRegular);
					MIChartsChartThread.MONO_FONT = Font.createFont(Font.TRUETYPE_FONT, inputStreamMono);
				}
				catch(FontFormatException | IOException e1)
				{
					// Only FONT gets a fallback value here; MONO_FONT stays null, so getMonoFont()
					// returns null and the next constructed instance attempts the whole load
					// again.
					MIChartsChartThread.logger.log(Level.WARNING,String.format("Font %1$s not found in local file system. Loading OS SANS SERIF font.","Archivo-Regular.ttf"));
					
					/* FALLBACK TO LOCAL */
					MIChartsChartThread.FONT = new Font("SansSerif",Font.PLAIN,12);
				}
			}
		}
	}
	
	/**
	 * Getters and Setters
	 */
	public Font getFont()
	{
		return MIChartsChartThread.FONT;
	}
	public Font getMonoFont()
	{
		return MIChartsChartThread.MONO_FONT;
	}
	public void addTrace(MIChartsTrace trace)
	{
		traces.add(trace);
	}
	public void removeTrace(MIChartsTrace trace)
	{
		traces.remove(trace);
	}
	protected Boolean isCompelete()
	{
		return this.isComplete;
	}
	/**
	 * Interrupts the thread that executed run(), if any.
	 */
	protected void interrupt() 
	{
		// Copied to a local so the null check and the interrupt act on the same thread even if
		// run() is entered again meanwhile.
		Thread t = this.runThread;
		if(t != null)
		{
			t.interrupt();
		}
	}
	protected Color[] getDefaultColors()
	{
		return this.defaultColors;
	}
	protected void setIsComplete(Boolean isComplete)
	{
		this.isComplete = isComplete;
	}
	protected String getName()
	{
		return this.name;
	}
	protected int getHeartBeat()
	{
		return this.heartBeat;
	}
	
	/**
	 * Methods
	 */
	@Override
	public void run()
	{
		/* SET THREAD NAME */
		Thread.currentThread().setName(this.name);
		// Recorded so interrupt() and the watchdog can reach the thread doing this run's work.
		this.runThread = Thread.currentThread();
		this.isComplete = false;
		// The watchdog built next reads runCount as its run number, so the increment must come
		// before it is constructed.
		this.runCount++;
		
		/* START COMPLETION CHECK THREAD */
		Thread rmiRequestMonitorThread = new Thread(new MIDataChartThreadCompletionCheckThread(this,1000l * 60l * 60l));
		// 1000 * 60 * 60 = 3,600,000 ms, so the check happens one hour after this run began; it
		// runs on its own new thread and run() returns right after starting it.
		rmiRequestMonitorThread.start();
	}
	public void toImage(JFreeChart chart, OutputStream out, IOUtils.ImageFormat fmt, Dimension size) throws IOException
	{
        // Unlike the other overloads, a JFreeChart is drawn by the library at the requested size
        // instead of by painting a Swing component.
        BufferedImage image = chart.createBufferedImage(size.width, size.height);
        // The lower-cased enum name, e.g. PNG becomes "png", selects the ImageIO writer; the
        // stream is written but not closed, so the caller owns it.
        ImageIO.write(image, fmt.toString().toLowerCase(), out);
        image.flush();
        System.gc();
	}
	public void toImage(Chart chart, OutputStream out, IOUtils.ImageFormat fmt) throws IOException 
	{
        // Double buffering is turned off for the off-screen paint and turned back on afterwards
        // only if it was on before.
        boolean db = chart.isDoubleBuffered();
        if (db && chart instanceof JComponent) 
        {
            ((JComponent) chart).setDoubleBuffered(false);
        }
        BufferedImage image = createImage(chart);
        ImageIO.write(image, fmt.toString().toLowerCase(), out);
        image.flush();
        System.gc();
        if (db && chart instanceof JComponent) 
        {
            ((JComponent) chart).setDoubleBuffered(true);
        }
    }
	public void toImage(JComponent c, OutputStream out, IOUtils.ImageFormat fmt) throws IOException 
	{
        BufferedImage image = createImage(c);
        ImageIO.write(image, fmt.toString().toLowerCase(), out);
        image.flush();
        System.gc();
    }
	/**
	 * A component that was never sized, as before it is shown, takes its preferred size so the
	 * image is not empty; e.g. a size of 0x0 with a preferred size of 800x400 gives an 800x400
	 * capture starting at 0,0.
	 */
	private BufferedImage createImage(Component c) 
    {
        Dimension size = c.getSize();
        if (size.width == 0 || size.height == 0) 
        {
            size = c.getPreferredSize();
            c.setSize(size);
        }
        return createImage(c, new Rectangle(0, 0, size.width, size.height));
    }
	private BufferedImage createImage(final Component c, Rectangle clip)
    {
        // A component without a native peer is never laid out by the toolkit, so it is sized and
        // laid out by hand before painting.
        if (!c.isDisplayable()) 
        {
        	Dimension size = c.getSize();
            if (size.width == 0 || size.height == 0) 
            {
                c.setSize(c.getPreferredSize());
            }
            layoutComponent(c);
        }
        // TYPE_INT_RGB has no alpha channel and starts out black, which is why a non-opaque
        // component gets its background filled first below.
        BufferedImage image = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (!c.isOpaque()) 
        {
            g2d.setColor(c.getBackground());
            g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        // Shifts drawing so the clip's top-left corner lands on pixel 0,0 of the image.
        g2d.translate(-clip.x, -clip.y);
        try 
        {
            // Swing painting belongs on the event dispatch thread; from any other thread
            // invokeAndWait blocks until the paint has finished, so the image is complete when
            // returned.
            if (SwingUtilities.isEventDispatchThread())
            {
                c.paint(g2d);
            }
            else 
            {
                SwingUtilities.invokeAndWait(new Runnable() 
                {
                    @Override
					public void run() 
                    {
                        c.paint(g2d);
                    }
                });
            }
        }
        catch (Exception e) 
        {
            // An interruption while waiting, or an exception thrown by paint, surfaces here as an
            // unchecked exception.
            throw new RuntimeException("Failed to paint component into an image.", e);
        }
        g2d.dispose();
        return image;
    }
    private void layoutComponent(Component c) 
    {
        // Holding the tree lock keeps the hierarchy from changing during layout; each container is
        // laid out before its children so they already have bounds when their own layout runs.
        synchronized (c.getTreeLock()) 
        {
            c.doLayout();
            if (c instanceof Container) 
            {
                for (Component child : ((Container) c).getComponents()) 
                {
                    layoutComponent(child);
                }
            }
        }
    }
	/**
	 * Returns true, clearing runOnStart, when any schedule array is null or runOnStart is set.
	 * Otherwise the current day of week, hour and minute must each appear in their arrays; e.g.
	 * days {2}, hours {6}, minutes {0, 30} match Monday 06:00 and 06:30 only, so the caller must
	 * check at least once during each such minute. Day values are Calendar DAY_OF_WEEK numbers, 1
	 * for Sunday through 7 for Saturday.
	 */
	protected boolean isChartUpdateTime()
	{
		if(this.chartUpdateDays != null && this.chartUpdateHours != null && this.chartUpdateMinutes != null && !this.runOnStart)
		{
			/* INSTANCIATE CALENDAR */
			Calendar calendar = Calendar.getInstance();
			
			/* SET FIRST DAY OF WEEK TO MONDAY */
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
			
			/* CHECK IF IT IS UPDATE TIME */
			for(int day : this.chartUpdateDays)
			{
				/* DAY OF WEEK IS THE SAME */
				if(day == calendar.get(Calendar.DAY_OF_WEEK))
				{
					for(int hour : this.chartUpdateHours)
					{	
						/* HOUR OF DAY */
						if(hour == calendar.get(Calendar.HOUR_OF_DAY))
						{
							for(int minute : this.chartUpdateMinutes)
							{	
								/* MINUTE */
								if(minute == calendar.get(Calendar.MINUTE))
								{
									return true;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			this.runOnStart = false;
			return true;
		}
		return false;
	}
	/**
	 * Does nothing here; subclasses override it to build and write their chart.
	 */
	protected void updateChart() throws Exception, Error
	{
		
	}
	
	/**
	 * Inner Classes
	 */
	private class MIDataChartThreadCompletionCheckThread implements Runnable
	{
		/**
		 * Attributes
		 */
		private MIChartsChartThread chartThread;
		private Long checkTime;
		/**
		 * Initialised from the enclosing instance's runCount when the watchdog is constructed
		 * inside run(), that is, after that run's increment.
		 */
		private final int runNumber = runCount;
		
		/**
		 * Constructors
		 */
		public MIDataChartThreadCompletionCheckThread(MIChartsChartThread chartThread, Long checkTime)
		{
			this.chartThread = chartThread;
			this.checkTime = checkTime;
		}
		
		/**
		 * Methods
		 */
		@Override
		public void run() 
		{
			try 
			{
				Thread.sleep(this.checkTime);
				// Acts only when the run is still unfinished and no later run() has incremented
				// runCount since; a newer run has its own watchdog.
				if(!this.chartThread.isCompelete() && this.runNumber == runCount)
				{
					MIChartsChartThread.logger.log(Level.SEVERE,String.format("%1$s Thread is not finished after %2$d mS!", this.chartThread.getName(), this.checkTime));
					
					this.chartThread.interrupt();
				}
			} 
			catch (InterruptedException e) 
			{
				// An interrupted sleep ends the watchdog without performing the check.
				e.printStackTrace();
			}
		}
	}
}
