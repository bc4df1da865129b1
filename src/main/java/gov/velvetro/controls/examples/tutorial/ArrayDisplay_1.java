package gov.velvetro.controls.examples.tutorial;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/*
 * 
 * This class implements a ControlsFrame object that uses a panel containing
 * the GUI elements of the application.
 * This version create a panel with the BorderLayout for layout
 * with the device description and name at the top of the panel
 * and a JTabbedPane for the graphical and text displays of the readings.
 */
public class ArrayDisplay_1 extends JControlsFrame {

	private static final long serialVersionUID = -181258437236749820L;

	//
	// These will be used in the GUI panel
	//
	static final String DEVICEDESCRIPTION = "Proton SBD Intensity";
	static final String DEVICENAME = "T:SBDPIS";
	
	private JPanel displayP = new JPanel();
//	------------------------------------------------------------------------------------------
	/**
	 * 
	 * The constructor for this class will place a panel
	 * and labels and fields in it.
	 */
	
	public ArrayDisplay_1()  {
		
		// BorderLayout gives the NORTH labels their preferred height and leaves all remaining
		// space to the tabbed pane in CENTER.
		displayP.setLayout(new BorderLayout());
		
		JPanel textP = new JPanel();
		JLabel descrL = new JLabel(DEVICEDESCRIPTION, JLabel.CENTER);
		JLabel deviceL = new JLabel(DEVICENAME, JLabel.CENTER);
		
		// Two rows in one column with a 10 pixel vertical gap: the description sits above the
		// device name.
		textP.setLayout(new GridLayout(2,1,0,10));
		textP.add(descrL);
		textP.add(deviceL);
		
		JTabbedPane rPane = new JTabbedPane();
		JPanel graphP = new JPanel();
		JPanel textP2 = new JPanel();
		
		// Both tabs start as empty panels; nothing fills them in this class.
		rPane.addTab("Graph", graphP);
		rPane.addTab("Text", textP2);
		
		displayP.add(textP, BorderLayout.NORTH);
		displayP.add(rPane, BorderLayout.CENTER);
		
		//
		// Add panel to this frame
		//
		
		getContentPane().setLayout(new GridLayout());
		// A default GridLayout gives the single panel one cell, so it fills the whole content
		// pane.
		getContentPane().add(displayP);
		
		// Lays out the components added above.
		validate();
		
	}

//	------------------------------------------------------------------------------------------
    /**
     *  main
     * 
     * @param args - command-line arguments
     */
	public static void main(String[] args) {
	
		ApplicationManager.init(args);		
		new ArrayDisplay_1();
	}
	
}
