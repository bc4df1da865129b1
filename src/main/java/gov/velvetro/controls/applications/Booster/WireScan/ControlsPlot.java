package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.applications.Booster.waller.utilities.ProgressDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;

/**
 * Holds the plot options shown on the panel and remembers where the last plot came from (file or
 * real-time data), so the Plot menu action can redraw the same source after the options change.
 */
public class ControlsPlot
	{
	private static final int UNKNOWN_PLOT_TYPE =  0;
	private static final int REALTIME_PLOT_TYPE = 1;
	private static final int DATAFILE_PLOT_TYPE = 2;
	
// Plot scaling factor
	private static final double SCALE_FACTOR = 6.0;
		
// Number of points used when smoothing raw data
	private static final int DEFAULT_SMOOTH_POINTS = 10;
	
	/**
	 * These are static, so every new ControlsPlot replaces the frame and panel for all instances.
	 */
	public static ApplicationPlotFrame frame;
	public static ApplicationPlotPanel panel;
	
	AbstractAction Setup = new AbstractAction()
		{
		public void actionPerformed(ActionEvent e)
			{
			new WSPlotOptions().setVisible(true);
			if (debug)
				System.out.println("Plot Setup Dialog opened.");
			}
		};
	AbstractAction Plot = new AbstractAction()
		{
		public void actionPerformed(ActionEvent e)
			{
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			updateControlsPlot();
			frame.setCursor(Cursor.getDefaultCursor());
			if (debug)
				System.out.println("Plot Wire Data.");
			}
		};
	
// Positions File name
	private String fileName = null;
	/**
	 * True only while redrawing from the stored source. The display methods then keep the panel
	 * titles, the plot type and the stored data instead of resetting them.
	 */
	private boolean updateMode = false;
	
// Plot options
	private int startTurn;
	private int endTurn;
	private int belowFloorTurns;
	private int aboveCeilingTurns;
	/**
	 * Stays UNKNOWN until a file or real-time data has been displayed. Until then the Plot action
	 * draws nothing.
	 */
	private int plotType = UNKNOWN_PLOT_TYPE;
	private double yScale;
	private boolean smoothingSelected;
	private boolean applySmoothingToRaw;
	
// Plot panel
	private WSPlotPanel plotPanel = null;
	
// Wire position data
	private TreeMap<Double, ArrayList> wirePositionData = new TreeMap<Double, ArrayList>();
	
// Debug control
	private boolean debug = false;
	
/**
 * Create the ControlsPlot object.
 * 
 */
	public ControlsPlot()
		{
		panel = new ApplicationPlotPanel();
		frame = new ApplicationPlotFrame(panel);
		frame.addMenuAction("Setup", Setup);
		frame.addMenuAction("Plot", Plot);
		frame.setVisibleOnStartup(false);
		showControlsPlotFrame(false);
		// The options are read from the panel after it is built, so the getters start out matching
		// what the panel shows.
		plotPanel = ApplicationPlotPanel.layeredPanel;
		
	// Save initial plot options
		startTurn = plotPanel.getPlotStartTurn();
		endTurn = plotPanel.getPlotEndTurn();
		yScale = plotPanel.getPlotYScale();
		smoothingSelected = plotPanel.getPlotSmoothing();
		belowFloorTurns = plotPanel.getPlotFloor();
		aboveCeilingTurns = plotPanel.getPlotCeiling();
		}
	
/**
 * Set visibility of ControlsPlot frame.
 * 
 * @param show
 */
	public void showControlsPlotFrame(boolean show)
		{
		frame.setVisible(show);
		}
	
/**
 * Initialize ControlsPlot data.
 * 
 * @param device
 * @param subTitle1
 * @param subTitle2
 */
	public void initControlsPlot(String device, String subTitle1, String subTitle2)
		{
		// The callers set the real plot type after this reset.
		plotType = UNKNOWN_PLOT_TYPE;
		plotPanel.clearPlotTurns();
		plotPanel.setPlotDevice(device);
		plotPanel.setPlotSubTitles(subTitle1, subTitle2);
		}
	
/**
 * Get ControlsPlot start turn.
 * 
 * @return
 */
	public int getControlsPlotStartTurn()
		{
		return startTurn;
		}
	
/**
 * Set ControlsPlot start turn.
 * 
 * @param startTurn
 */
	public void setControlsPlotStartTurn(int startTurn)
		{
		this.startTurn = startTurn;
		plotPanel.setPlotStartTurn(this.startTurn);
		}
	
/**
 * Get ControlsPlot end turn.
 * 
 * @return
 */
	public int getControlsPlotEndTurn()
		{
		return endTurn;
		}
	
/**
 * Set ControlsPlot end turn.
 * 
 * @param endTurn
 */
	public void setControlsPlotEndTurn(int endTurn)
		{
		this.endTurn = endTurn;
		plotPanel.setPlotEndTurn(this.endTurn);
		}
	
/**
 * Get ControlsPlot Y scale.
 * 
 * @return
 */
	public double getControlsPlotYScale()
		{
		return yScale;
		}

/**
 * Set ControlsPlot Y scale.
 * 
 * @param yScale
 */
	public void setControlsPlotYScale(double yScale)
		{
		this.yScale = yScale;
		plotPanel.setPlotYScale(this.yScale);
		}
	
/**
 * Get ControlsPlot smoothing parameter.
 * 
 * @return
 */
	public boolean getControlsPlotSmoothing()
		{
		return smoothingSelected;
		}

/**
 * Set ControlsPlot smoothing parameter.
 * 
 * @param smoothingSelected
 */
	public void setControlsPlotSmoothing(boolean smoothingSelected)
		{
		this.smoothingSelected = smoothingSelected;
		plotPanel.setPlotSmoothing(this.smoothingSelected);
		}

/**
 * Get ControlsPlot floor value.
 * 
 * @return
 */
	public int getControlsPlotFloor()
		{
		return belowFloorTurns;
		}
	
/**
 * Set ControlsPlot floor value.
 * 
 * @param belowFloorTurns
 */
	public void setControlsPlotFloor(int belowFloorTurns)
		{
		this.belowFloorTurns = belowFloorTurns;
		plotPanel.setPlotFloor(this.belowFloorTurns);
		}
	
/**
 * Get ControlsPlot ceiling value.
 * 
 * @return
 */
	public int getControlsPlotCeiling()
		{
		return aboveCeilingTurns;
		}
	
/**
 * Set ControlsPlot ceiling value.
 * 
 * @param aboveCeilingTurns
 */
	public void setControlsPlotCeiling(int aboveCeilingTurns)
		{
		this.aboveCeilingTurns = aboveCeilingTurns;
		plotPanel.setPlotCeiling(this.aboveCeilingTurns);
		}
	
/**
 * Update ControlsPlot data.
 * 
 */
	public void updateControlsPlot()
		{
	// Determine plot type
		switch (plotType)
			{
			case REALTIME_PLOT_TYPE:
					updateControlsPlotRealTime();
				break;
			case DATAFILE_PLOT_TYPE:
					updateControlsPlotDataFile();
				break;
			default:
				break;
			}
		return;
		}
	
/**
 * Update ControlsPlot data from file.
 * 
 */
	private void updateControlsPlotDataFile()
		{
		// If no file has been displayed yet, fileName is null and nothing is redrawn.
		updateMode = true;
	// Plot positions from the file
		if (fileName != null)
			displayControlsPlotDataFile(fileName);
		updateMode = false;
		return;
		}
	
/**
 * Display ControlsPlot turn by turn data from a wire positions file.
 * 
 * @param fileName
 */
	public void displayControlsPlotDataFile(String fileName)
		{
		// The header read fills the first turn record. Each pass of the loop consumes one record
		// and then advances to the next. The loop stops after dataPoints records or when no next
		// record exists, whichever comes first.
		int dataPoints;
		double turnTime = 0.0;
		double[][] yDataPoints = null;
		double[][] finalProfile = null;
		int profileSmoothPts;
		TreeMap<Double, ArrayList> plotData = new TreeMap<Double, ArrayList>();
		ArrayList plotPositions = new ArrayList();
		
	// Save current file name
		this.fileName = fileName;
		
	// Open data file
		WSFileIO inputFile = new WSFileIO();
		if (!inputFile.openWSFileForRead(fileName))
			return;
		
	// Read data file header info
		inputFile.readWSFileData();
		dataPoints = inputFile.getWSFileDataPositions();
		int smoothPts = inputFile.getWSFileDataSmoothPts();
		int yOffset = inputFile.getWSFileDataOffset();

	// Determine if smoothing should be applied to the raw data
		if (smoothingSelected && smoothPts <= 0)
			applySmoothingToRaw = true;
		else
			applySmoothingToRaw = false;
		
	// Initialize plot panel
		if (!updateMode)
			{
			initControlsPlot(inputFile.getWSFileDataWire(), inputFile.getWSFileDataDate(), inputFile.getWSFileDataComments());
			plotType = DATAFILE_PLOT_TYPE;
			}
		
	// Create progress dialog
		ProgressDialog progressDialog = new ProgressDialog(ControlsApplication.frame, "Plotting Wire Data File", 1, dataPoints);
		progressDialog.setProgressDialogText("Reading Wire Data");
		progressDialog.setVisible(true);
		
	// Read all (X,Y) points
		for (int i = 0; i < dataPoints; i++)
			{
		// Read X and Y points
			turnTime = inputFile.getWSFileDataX();
			yDataPoints = inputFile.getWSFileDataY();
		// Smooth the data if needed
			if (applySmoothingToRaw)
				{
				finalProfile = WSDataUtilities.smoothData(yDataPoints, DEFAULT_SMOOTH_POINTS);
				profileSmoothPts = DEFAULT_SMOOTH_POINTS;
				}
			else
				{
				finalProfile = yDataPoints;
				profileSmoothPts = smoothPts;
				}
		// Process raw data into an ArrayList and save in plotData structure
			WSDataUtilities.processData(turnTime, finalProfile, SCALE_FACTOR, profileSmoothPts, yOffset, plotData);
			
		// Update progress dialog
			progressDialog.setProgressDialogValue(i + 1);
			
		// Yield to other processes so progress dialog can update
			Thread.currentThread();
			Thread.yield();
    	
		// Get next file turn
			if (!inputFile.readNextWSFileData())
				break;
			}
		
	// Update plot panel
		plotPanel.clearPlotTurns();
		// The range is inclusive, so startTurn 1 and endTurn 5 plot 5 turns. Nothing is plotted if
		// startTurn > endTurn.
		for (int i = startTurn; i <= endTurn; i++)
			{
			plotPositions = WSDataUtilities.unMapTurn(i, plotData);
			plotPanel.addPlotTurn(i, plotPositions);
			}
		
	// Close input file
		inputFile.closeWSFileRead();

	// Close progress dialog
		progressDialog.dispose();
		
		return;
		}
	
/**
 * Update ControlsPlot real time data.
 * 
 */
	private void updateControlsPlotRealTime()
		{
		updateMode = true;
	// Plot positions from the array
		displayControlsPlotRealTime(wirePositionData);
		updateMode = false;
		return;
		}
	
/**
 * Display ControlsPlot real time data.
 * 
 * @param newWirePositionData
 */
	public void displayControlsPlotRealTime(TreeMap<Double, ArrayList> newWirePositionData)
		{
		ArrayList plotPositions = new ArrayList();
		
	// Save current wire position data
		if (!updateMode)
			{
			// Copies the entries so that later changes to the caller's map do not alter what Plot
			// redraws. The ArrayList values themselves are shared.
			wirePositionData.clear();
			wirePositionData.putAll(newWirePositionData);
			plotType = REALTIME_PLOT_TYPE;
			}
		
	// Update plot panel
		plotPanel.clearPlotTurns();
		for (int i = startTurn; i <= endTurn; i++)
			{
			plotPositions = WSDataUtilities.unMapTurn(i, wirePositionData);
			plotPanel.addPlotTurn(i, plotPositions);
			}

		return;
		}
	
/**
 * Convert turn by turn data from a wire positions file into a text file.
 * 
 * @param fileName
 */
	@SuppressWarnings("unchecked")
	public void convertControlsPlotDataFile(String fileName)
		{
		int dataPoints;
		double turnTime = 0.0;
		double[][] yDataPoints = null;
		double[][] finalProfile = null;
		int profileSmoothPts;
		TreeMap<Double, ArrayList> plotData = new TreeMap<Double, ArrayList>();
		ArrayList plotPositions = null;
		
	// Open data file
		WSFileIO inputFile = new WSFileIO();
		if (!inputFile.openWSFileForRead(fileName))
			return;
		
	// Create output file
		WSFileIO outputFile = new WSFileIO();
		outputFile.openWSFileForWrite(fileName.replace(".wsd", ".txt"));
		
	// Read data file header info
		inputFile.readWSFileData();
		dataPoints = inputFile.getWSFileDataPositions();
		int smoothPts = inputFile.getWSFileDataSmoothPts();
		int yOffset = inputFile.getWSFileDataOffset();

	// Determine if smoothing should be applied to the raw data
		if (smoothPts <= 0)
			applySmoothingToRaw = true;
		else
			applySmoothingToRaw = false;
		
	// Create progress dialog
		ProgressDialog progressDialog = new ProgressDialog(ControlsApplication.frame, "Converting Wire Data File", 1, dataPoints);
		progressDialog.setProgressDialogText("Reading Wire Data");
		progressDialog.setVisible(true);
		
	// Read all (X,Y) points
		for (int i = 0; i < dataPoints; i++)
			{
		// Read X and Y points
			turnTime = inputFile.getWSFileDataX();
			yDataPoints = inputFile.getWSFileDataY();
		// Smooth the data if needed
			if (applySmoothingToRaw)
				{
				finalProfile = WSDataUtilities.smoothData(yDataPoints, DEFAULT_SMOOTH_POINTS);
				profileSmoothPts = DEFAULT_SMOOTH_POINTS;
				}
			else
				{
				finalProfile = yDataPoints;
				profileSmoothPts = smoothPts;
				}
		// Process raw data into an ArrayList and save in plotData structure
			WSDataUtilities.processData(turnTime, finalProfile, SCALE_FACTOR, profileSmoothPts, yOffset, plotData);
			
		// Update progress dialog
			progressDialog.setProgressDialogValue(i + 1);
			
		// Yield to other processes so progress dialog can update
			Thread.currentThread();
			Thread.yield();
    	
		// Get next file turn
			if (!inputFile.readNextWSFileData())
				break;
			}
		
	// Write output file header
		outputFile.writeWSFile(inputFile.getWSFileDataWire() + "\n");
		outputFile.writeWSFile(inputFile.getWSFileDataDate() + "\n");
		outputFile.writeWSFile(inputFile.getWSFileDataComments() + "\n");
		outputFile.writeWSFile("============================================================\n");
		
	// Write plot data to output file
		Iterator it = plotData.entrySet().iterator();
		while (it.hasNext())
			{
			Map.Entry<Double, ArrayList> mapEntry = (Map.Entry<Double, ArrayList>)it.next();
			Double turnValue = mapEntry.getKey();
			plotPositions = mapEntry.getValue();
			if (plotPositions != null)
				{
				outputFile.writeWSFile("============================================================\n");
				outputFile.writeWSFileFormatted("%G\n", turnValue);
				for (int i = 0; i < plotPositions.size(); i++)
					{
					// Values are comma-separated with no trailing comma.
					if (i > 0)
						outputFile.writeWSFile(", ");
					Double data = (Double) plotPositions.get(i);
					// The -999 entries are written as 0.0. Each value is left-justified to 8
					// characters with 4 significant digits, so 1.23456 becomes "1.235   ".
					if (data == -999)
						outputFile.writeWSFileFormatted("%-8.4G", 0.0);
					else
						outputFile.writeWSFileFormatted("%-8.4G", data);
					}
				outputFile.writeWSFile("\n");
				}
			}
		
	// Close input file
		inputFile.closeWSFileRead();

	// Close output file
		outputFile.closeWSFileWrite();
		
	// Close progress dialog
		progressDialog.dispose();
		
		return;
		}

	}
