package gov.velvetro.controls.applications.hinsLLRF;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ptolemy.plot.PlotLive;

/**
 *
 * This test plotframe class provides an amplitude plot and a phase plot
 * for the hins LLRF data.  The PlotLive class
 * is overridden to disable point accumulation so that we can have
 * data points that change over time.
 */

public class TestPersistentPlot extends JSimpleControlsFrame
{
	private static final long serialVersionUID = 1L;
	private PlotLive ampPlot, phasePlot;
	// ampPlot holds the amplitude plotlive
	private double xStart, xEnd, yAStart, yAEnd, yPStart, yPEnd;
	private JInternalFrame plotFrame;
	private int dataset;
	
/**
 * The addAmpData subroutine sets dataset to 1, clears that dataset
 * then adds the points from inArray to the dataset.
 * @param inArray - the array to be added to ampPlot
 */
	
	public void addAmpData(double[] inArray)
	{
		// Live points from updateAmp go to dataset 0, so a whole trace uses dataset 1. Clearing
		// dataset 1 first makes each call replace only the previous trace and leave the live
		// points. An empty array leaves dataset 1 empty. The array index is the x value, so the
		// points fall at 0 to length-1.
		dataset = 1;
		ampPlot.clear(dataset);
		for(int x=0; x < inArray.length; x++)
		{
			// The true flag joins each point to the one before it, so the trace draws as a line.
			// The update methods pass false, so their points stay unjoined.
			ampPlot.addPoint(dataset, new Double(x), inArray[x], true);
		}
	}
	
/**
 * The phase subroutine sets dataset to 1, clears that dataset
 * then adds the points from inArray to the dataset.
 * @param inArray - the array to be added to phasePlot
 */
	
	public void addPhaseData(double[] inArray)
	{
		dataset = 1;
		phasePlot.clear(dataset);
		for(int x=0; x < inArray.length; x++)
		{
			phasePlot.addPoint(dataset, new Double(x), inArray[x], true);
		}
	}

/**
 * The updateAmp subroutine converts the data point taken from the hins 
 * into a readable format, then adds it to dataset 0
 * @param x - The x position (time) of the point to be plotted
 * @param data - the raw value to be plotted
 */
	
	public void updateAmp(int x, int data)
	{
		// The raw value is divided by 3600, so a raw 1800 plots at 0.5, inside the default 0 to 1
		// amplitude range.
		ampPlot.addPoint(0, new Double(x), new Double(data)/3600f, false);
	} // End updateAmp(int, int)
	
/**
 * The updatePhase subroutine converts the data point taken from the hins
 * into a readable format, then adds it to dataset 0
 * @param x - The x position (time) of the point to be plotted
 * @param data - the raw value to be plotted
 */
	
	public void updatePhase(int x, int data)
	{
		// The raw value is divided by 10, so a raw 900 plots at 90, and the default -180 to 180
		// range covers raw values from -1800 to 1800.
		phasePlot.addPoint(0, new Double(x), new Double(data)/10f, false);
	} // End updatePhase(int, int)

/**
 * Here we initialize the labels and axes of the plots
 * and add the Special menu with its items:
 * "Fill Amplitude" / "Fill Phase" rescale the specified plot to fit its data
 * "Clear" will clear all data points from both plots
 * @see gov.velvetro.controls.applications.hinsLLRF.HinsLLRF
*/ 
	
	public TestPersistentPlot(String wTitle,
	                          boolean[][] defaultData, boolean[][] defaultPhase,
	                          int pts)
	{
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// These ranges are kept in fields because the Reset menu items set the same values again.
		// The x axis spans 0 to pts.
		xStart = 0; xEnd = pts;	
		dataset=0;
		yAStart 	= 0;
		yAEnd 		= 1;
		yPStart  	= -180;
		yPEnd 		= 180;
		StringBuffer temp = new StringBuffer();
		plotFrame = new JInternalFrame();
		plotFrame.setTitle(wTitle);
        // myPlotLive has an empty addPoints, so points only come from the add and update methods
        // of this class.
        ampPlot = new myPlotLive();
        phasePlot = new myPlotLive();
        ampPlot.setReuseDatasets(true);
        phasePlot.setReuseDatasets(true);
        // create new dates and times
        DateFormat defaultDate = DateFormat.getDateInstance();
        DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Set the titles and marks style
        ampPlot.setTitle(temp.append("  "+wTitle+"    "+shortTime.format(new Date())+"    "+
        		defaultDate.format(new Date())).toString());        
        ampPlot.setMarksStyle("points");
        phasePlot.setMarksStyle("points");
        // Set Y axis Labels
        ampPlot.setYLabel("Volts");
        ampPlot.setXLabel("usec");
        ampPlot.setXRange(xStart, xEnd);
        ampPlot.setYRange(yAStart, yAEnd);
        
        phasePlot.setYLabel("Deg");
        phasePlot.setXLabel("usec");
        phasePlot.setXRange(xStart, xEnd);
        phasePlot.setYRange(yPStart, yPEnd);

		// Add Special Menus to the Menubar
		// Add the Special Menus to the Menubar
        JMenuItem[] specialMenuItems = {
        		new JMenuItem("About", KeyEvent.VK_A),
        		new JMenuItem("Help", KeyEvent.VK_H),
        		new JMenuItem("Clear", KeyEvent.VK_C),
        		new JMenuItem("Fill Amplitude"),
				new JMenuItem("Fill Phase", KeyEvent.VK_F),
				new JMenuItem("Reset Amplitude axes"),
				new JMenuItem("Reset Phase axes", KeyEvent.VK_R)
        };
              
		SpecialMenuListener sml = new SpecialMenuListener();
			
		for (int i= 0; i < specialMenuItems.length; i++){
			// The action command is the item's label, so SpecialMenuListener matches on these
			// exact strings. Renaming an item means changing the listener too.
			specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
			specialMenuItems[i].addActionListener(sml);
		    _specialMenu.add(specialMenuItems[i]);
		}
		_menubar.add(_specialMenu);
		plotFrame.setJMenuBar(_menubar);
		// One column with two rows: the amplitude plot is on top and the phase plot below, in the
		// order they are added.
		plotFrame.getContentPane().setLayout(new GridLayout(2,1 ));
		plotFrame.getContentPane().add(ampPlot);
		plotFrame.getContentPane().add(phasePlot);
		plotFrame.setVisible(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(plotFrame, BorderLayout.CENTER);
		setVisible(true);
	} // End of TestPersistentPlot()
	
	/** Special menu items. */
	protected JMenuBar _menubar = new JMenuBar();
	/**
	 * Field initialisers run before the constructor body, so these menus already exist when the
	 * constructor fills them.
	 */
	protected JMenu _specialMenu = new JMenu("Special");
	protected JMenu _legendMenu = new JMenu("Legend");
	
    /** Display about box. */
    protected void _about() {
    	JOptionPane.showMessageDialog(this,
    	"PlotFrame class\n" +
		"By: Alex Example, alex@mail.example " +
		"and Chris Sample, chris@mail.example\n" +
		"Version 5.1p2" +
		", Build: $Id: TestPersistentPlot.java,v 1.9 2010/02/12 22:36:45 jdoe Exp $\n\n" +
        "For more information, see\n" +
        "http://ptolemy.eecs.berkeley.edu/java/ptplot\n\n" +
        "Copyright (c) 1997-2001, The Regents of the University of California.",
        "About Ptolemy Plot",
        JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shadow method in superclass. */
    public void dispose() {
    	ampPlot = null;
    	phasePlot = null;
    	// Both plot references are null after this, so the add and update methods must not be
    	// called once the frame is disposed.
    	HinsLLRF.deletePoints();
        super.dispose();
    }

    /** Display help screen. */
    protected void _help() {
    	JOptionPane.showMessageDialog(this,
    	"PlotFrame is a plot in a top-level window.\n" +
        "  File formats understood: Ptplot ASCII.\n" +
        "  Left mouse button: Zooming.",
        "About Ptolemy Plot",
        JOptionPane.INFORMATION_MESSAGE);
    }
    
	/**
	 * The myPlotLive class is overridden to disable point 
	 * accumulation since the plots are for scrolling responses
	 * to user changes
	*/

class myPlotLive extends PlotLive
{
	private static final long serialVersionUID = 1L;
	public myPlotLive(){
		super();
	} 

	/**
	 * This overridden helper method simply does nothing as point
	 * accumulation is not required or desired
	**/
    public void addPoints(){
    }; // End addPoints
    } // End of class myPlotLive

    /** Expand the inherited class to put listeners on menu items. */
    class SpecialMenuListener implements ActionListener 
    {
	    public void actionPerformed(ActionEvent e) 
	    {
	    // The cast holds because the constructor registers this listener only on JMenuItems.
	    JMenuItem target = (JMenuItem)e.getSource();
	    String actionCommand = target.getActionCommand();
	    if (actionCommand.equals("About")) {
	    	TestPersistentPlot.this._about();
	    }
	    else if (actionCommand.equals("Help")) {
	    	TestPersistentPlot.this._help();
	    }
	    else if (actionCommand.equals("Fill Amplitude")) {
	    	ampPlot.fillPlot();
	    	ampPlot.repaint(); 
	    }
		else if (actionCommand.equals("Fill Phase")) {
			phasePlot.fillPlot();
			phasePlot.repaint(); 
	    }
		else if (actionCommand.equals("Reset Amplitude axes")) {
			ampPlot.setXRange(xStart, xEnd);
			ampPlot.setYRange(yAStart, yAEnd); 
			ampPlot.repaint();
	    }
		else if (actionCommand.equals("Reset Phase axes")) {
			phasePlot.setXRange(xStart, xEnd);
			phasePlot.setYRange(yPStart, yPEnd); 
			phasePlot.repaint();
	    }
		else if (actionCommand.equals("Clear")) {
	    	// clear(false) removes the data but keeps the plot's format settings. The stored
	    	// points in HinsLLRF are cleared between the two plots.
	    	ampPlot.clear(false);
	    	HinsLLRF.clearPoints();
	    	HinsLLRF.clearOldPoints();
	    	ampPlot.repaint();
	    	phasePlot.clear(false);
	    	phasePlot.repaint();
		}
	     } // End actionPerformed
	} // End of class SpecialMenuListener

}
