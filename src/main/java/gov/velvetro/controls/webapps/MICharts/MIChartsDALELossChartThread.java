/*
 * Renders the loss chart for one DALEMachine's current survey, with a title and an update
 * timestamp across the top, and writes it as a PNG to chartFilePath. run() first goes through the
 * base class's bookkeeping and watchdog, then asks isChartUpdateTime() whether the schedule allows
 * an update. If so, updateChart() builds a fresh chart with getChart() and paints it to the file
 * through the base class's component toImage. No time span is passed to the base class.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.utils.IOUtils;

import gov.velvetro.controls.applications.DALE.Charts.DALELossChart;
import gov.velvetro.controls.applications.DALE.DALEMachine;
import gov.velvetro.controls.applications.DALE.DALESurvey;
import gov.velvetro.controls.applications.DALE.DataBase.DALEDataBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MIChartsDALELossChartThread extends MIChartsChartThread
{
	private static final Logger logger = Logger.getLogger(MIChartsDALELossChartThread.class.getName());
	/**
	 * Selects whose current survey getChart() loads from the database on every update.
	 */
	private DALEMachine machine;
	
	public MIChartsDALELossChartThread(String name, String chartFilePath, int[] chartUpdateDays, int[] chartUpdateHours, int[] chartUpdateMinutes, Boolean onStart, Dimension chartSize, String chartTitle, DALEMachine machine) 
	{
		super(name, chartFilePath, chartUpdateDays, chartUpdateHours, chartUpdateMinutes, onStart, chartSize, chartTitle, null);
		this.machine = machine;
	}
	
	public MIChartsDALELossChartThread(String name, String chartFilePath, Dimension chartSize, String chartTitle, DALEMachine machine) 
	{
		// With no schedule arrays, the base class treats every run as update time, so each run()
		// rewrites the image.
		this(name, chartFilePath, null, null, null, false, chartSize, chartTitle,machine);
	}
	
	private Chart getChart(Dimension size) throws Exception, Error
	{
		/* LOSS CHART */
		DALELossChart chart = new DALELossChart(false);
		chart.setAdjusting(true);
		
		/* SET CURRENT SURVEY */
		DALESurvey survey = DALEDataBase.getCurrentSurvey(this.machine);
		
		/* CHECK IF THERE IS A CURRENT SURVEY LOG */
		if(survey != null)
		{
			// With no current survey the chart is still built and written, just without a survey
			// set.
			chart.setSurvey(survey);
		}
		
		/* SIZE */
		chart.setPreferredSize(size);
		
		/* CHART PROPERTIES */
		chart.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		// The chart is never shown, so its size is zero when painted and the base class's
		// createImage takes the preferred size set above as the image size.
		chart.setDoubleBuffered(false);
		
		/* X SCALE */
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(new Font(Font.SANS_SERIF,Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(new Font(Font.SANS_SERIF,Font.BOLD, 12));
		
		/* X GRID */
		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
		
		/* Y SCALE */
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(new Font(Font.SANS_SERIF,Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(new Font(Font.SANS_SERIF,Font.BOLD, 12));
		
		/* AREA */
		chart.getArea().setMargins(new Insets(5,65,50,25));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK,Color.WHITE));
		
		/* LEGEND */
		chart.setLegendVisible(true);
		chart.getLegend().setFont(new Font(Font.SANS_SERIF,Font.PLAIN, 11));
		
		/* TIMESTAMP LABEL */
		JLabel timestampLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS",new Date()));
		// The label shows month/day/four-digit year and 24-hour time of the moment this chart was
		// built.
		timestampLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		timestampLabel.setForeground(Color.BLACK);
		timestampLabel.setFont(new Font(Font.SANS_SERIF,Font.PLAIN, 10));
		
		/* TITLE LABEL */
		JLabel titleLabel = new JLabel(String.format("%1$s",this.chartTitle));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(new Font(Font.SANS_SERIF,Font.BOLD, 12));
		
		/* TITLE PANEL */
		JPanel titlePanelContainer = new JPanel(new BorderLayout(0,0));
		// Copies the plot area's white background so the header blends in with the chart.
		titlePanelContainer.setBackground(chart.getArea().getBackground());
		// Left 65 and right 25 repeat the plot area margins, so the title and timestamp span the
		// same width as the plot.
		titlePanelContainer.setBorder(BorderFactory.createEmptyBorder(5,65,0,25));
		titlePanelContainer.add(titleLabel,BorderLayout.CENTER);
		titlePanelContainer.add(timestampLabel,BorderLayout.EAST);
		chart.add(titlePanelContainer,BorderLayout.NORTH);
		
		/* STOP ADJUSTING */
		chart.setAdjusting(false);

		/* RETURN CHART TO THREAD */
		return chart;
	}
	
	@Override
	public void run() 
	{
		try
		{
			// Must come first: it records this thread, clears the completion flag and starts the
			// one-hour watchdog for this run.
			super.run();
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.",this.name));
			
			/* ONLY UPDATE CHART ON UPDATE TIME */
			if(this.isChartUpdateTime())
			{
				this.updateChart();
			}

			/* SET COMPLETE */
			this.setIsComplete(true);
		}
		catch(Throwable e)
		{
			// Throwable, including Error, is caught so nothing escapes run(); completion is then
			// left false, so the watchdog reports this run after an hour unless a later run has
			// started.
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".",this.name),e);
			e.printStackTrace();
		}
	}
	
	@Override
	protected void updateChart() throws Exception, Error
	{
		/* UPDATE TIME */
		logger.log(Level.INFO, "Updating chart...");
		
		/* GET CHART */
		Chart chart = this.getChart(this.chartSize);
		
		/* WRITE IMAGE TO FILE */
		logger.log(Level.INFO,String.format("Writting chart to file... Heap %1$d used, %2$d free",Runtime.getRuntime().totalMemory() / (Long)(1024l * 1024l), Runtime.getRuntime().freeMemory() / (Long)(1024l * 1024l)));
		// Heap figures are bytes divided by 1024 * 1024 with integer division, e.g. 268,435,456
		// bytes logs as 256. FileOutputStream creates or truncates the file, and
		// try-with-resources closes it even if painting throws.
		File chartFile = new File(this.chartFilePath);
		try (FileOutputStream os = new FileOutputStream(chartFile)) 
		{
            // Uses the Chart overload, which paints the component off-screen with double buffering
            // temporarily disabled.
            toImage(chart, os, IOUtils.ImageFormat.PNG);
            
            /* FINNISCHED */
            logger.log(Level.INFO,String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free", chartFile,Runtime.getRuntime().totalMemory() / (Long)(1024l * 1024l), Runtime.getRuntime().freeMemory() / (Long)(1024l * 1024l)));
        }
	}
	
	/**
	 * Makes the same decision as the base class, including its clearing of runOnStart, and adds an
	 * INFO log when an update is due.
	 */
	@Override
	protected boolean isChartUpdateTime()
	{
		/* DETERMINE IS TIME TO UPDATE CHART */
		boolean updateChartNow = super.isChartUpdateTime();
		
		/* LOG IT */
		if(updateChartNow)logger.log(Level.INFO,String.format("Is %1$s Thread chart update time.",name));
		
		/* RETURN */
		return updateChartNow;
	}
}
