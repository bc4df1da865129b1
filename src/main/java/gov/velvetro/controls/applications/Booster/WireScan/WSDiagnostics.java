package gov.velvetro.controls.applications.Booster.WireScan;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.AbstractAction;

/**
 * Steps through a diagnostics file one wire position per PlotNext action. frame and plots are
 * static, so a new instance replaces those used by earlier ones.
 */
public class WSDiagnostics 
{
	
	private static WSDiagnosticsFrame frame;
	private static WSDiagnosticsPanel plots;
	
	// Amplitude scale factor applied to the diode signal.
	private static final double SCALE_FACTOR=6.0;
	private static final int DEFAULT_SMOOTH_POINTS=10;
	
	private WSFileIO fileStream;
	private int numberPositions;                        // Set when the diagnostics file is opened for read.
	/**
	 * 0 means the first position is loaded but not yet plotted.
	 */
	private int turn;                                    // Record of wire positions that have been plotted.
	private boolean opened;
	
	// The turn holds 1 probe's wire position and an array with values of the turn numbers down the left
	// hand side.  This connects a probe position to the turn values for plotting.
	private TreeMap<Double, ArrayList> positions=new TreeMap<Double, ArrayList>();    // Holds diode signal amplitudes at each actual turn value. tN(i)
	
	// To add a menu action item to the WSDiagnosticsFrame, use the method addMenuAction() to put the action item in the ActionMap.
	AbstractAction PlotNext=new AbstractAction()
	{		
		public void actionPerformed(ActionEvent e)
		{
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// plot next wire position on turn stack.
			plotNextWirePosition();			

			frame.setCursor(Cursor.getDefaultCursor());
			
			if(debug)
			{
				System.out.println("Plot next wire position.");
			}
		}
	};
	
	// This one disposes the frame on exit
	AbstractAction newExitAction=new AbstractAction()
	{		
		public void actionPerformed(ActionEvent e)
		{
			// Close the diagnostics file.
			closeDiagnosticsFile();
			
			// Get rid of the frame window
			frame.dispose();
						
			if(debug)
			{
				System.out.println("Exiting dialog.");
			}
		}
						
	};
						
	private boolean debug=false;	
	
	public WSDiagnostics(String title)
	{
		plots=new WSDiagnosticsPanel(title);
		
		frame=new WSDiagnosticsFrame(plots);
		
		// Add actions to the Action Map.
		frame.addMenuAction("PlotNext", PlotNext);       	
		frame.addMenuAction("ExitAction", newExitAction);
				
		frame.setVisibleOnStartup(false);
		showDiagnosticsFrame(false);
	}	
		
	public boolean openDiagnosticsFile(String filename)
	{
		fileStream=new WSFileIO();
		opened=fileStream.openWSFileForRead(filename);
		if(!opened)
		{
			return opened;
		}
		// Read the diagnostics file and get the number of wire positions in it.
		fileStream.readWSFileData();
		numberPositions=fileStream.getWSFileDataPositions();    
		turn=0;    // Initialize reference point for plotting.
		return opened;
	}
	
	public void closeDiagnosticsFile()
	{
		if(opened)
		{
			fileStream.closeWSFileRead();
			opened=false;
		}
	}
	
	public void showDiagnosticsFrame(boolean value)
	{
		frame.setVisible(value);
	}
	
	// Method to plot the next sequential wire position on the stack.
	public boolean plotNextWirePosition()
	{
		// Requires a successful openDiagnosticsFile, since fileStream is otherwise unset. Once
		// turn reaches numberPositions, the file is closed and later calls return false.
		if(turn==0)
		{
			plotWirePositionTurns();    // Plot 1st refrence position.
		}
		else if(turn<numberPositions)
		{
			if(fileStream.readNextWSFileData())
			{
				plotWirePositionTurns();    // Read the next position and plot it.
				return true;
			}			
			closeDiagnosticsFile();  // We got here from a bad read
			return false;
		}
		else
		{
			closeDiagnosticsFile();
			return false;
		}
		return true;
	}

	private void plotWirePositionTurns()
	{
		Integer[] turnPositions=null;
		int smooth=0;
		int offset=0;
		double probePosition=0.0;
		double[][] origData=null;
		double[][] smoothData=null;
		
		smooth=fileStream.getWSFileDataSmoothPts();
		offset=fileStream.getWSFileDataOffset();
		probePosition=fileStream.getWSFileDataX();      // Get coordinate for the new turn stack waveform.
		origData=fileStream.getWSFileDataY();			                // Get the diode signal amplitudes [Volts] for this coordinate.
				
		// Show the raw data wire position turns.
		plots.plotRawXY(probePosition, origData);   
		
		// Check smoothing points.  If it was previously turned off, use default.
		if(smooth<=0)
		{
			smooth=DEFAULT_SMOOTH_POINTS;
			smoothData=WSDataUtilities.smoothData(origData, smooth);
		}
		else
		{
			smoothData=origData;
		}
		
		// Show the smooth data wire position turns.
		plots.plotSmoothXY(probePosition, smoothData, smooth);   
				
		// Calculate and save the turn numbers.
		WSDataUtilities.processData(probePosition, smoothData, SCALE_FACTOR, smooth, offset, positions);
		
		// Plot all the candidate Booster turns [RED] for the stack.
		turnPositions=WSDataUtilities.getAllTurns();
		// Reads static results of the processData call above, so the order matters.
		plots.plotTurnsXY(turnPositions, smoothData, Color.RED);     
		
		// Plot all the Booster turns [GREEN] for the stack.
		turnPositions=WSDataUtilities.getFinalTurns();
		plots.plotTurnsXY(turnPositions, smoothData, Color.GREEN);     
		
		// Turn stack (next positions) successfully plotted.
		turn++;
		
	}	
}
