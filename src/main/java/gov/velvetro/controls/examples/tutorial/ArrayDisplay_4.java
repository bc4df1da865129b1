package gov.velvetro.controls.examples.tutorial;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*
 * 
 * An example of displaying an array of values as a table and a bar graph
 * and a clock (JLabel text with setText updated).
 * 
 * This version has a Stop and Run Button that initialize and start a DaqJob.
 *
 */
public class ArrayDisplay_4 extends JControlsFrame{

	private static final long serialVersionUID = -4388643183153700154L;
	
	private DisplayPanel_4 displayP;
	/**
	 * Set once when the class is initialized. All elapsed-time messages here and in DisplayPanel_4
	 * are measured from this instant.
	 */
	public static long time = System.currentTimeMillis();

	//
	// Widgets for GUI actions (Stop and Run)
	//
	
	private static ControlsWidget stopWidget, runWidget;
	
//	- - - - - - - - - - - - - - - - - - - - - - -
	
	public ArrayDisplay_4()  {
		
		System.out.println("Elapsed time before constructor: " + (System.currentTimeMillis()-time));
		
		//
		// Set up the GUI buttons: Run enabled.
		//
				
		stopWidget = getWidget("Stop");
		// Only Run is enabled at start. The job is built in DisplayPanel_4 but does not run until
		// Run is pressed.
		runWidget = getWidget("Run");
		
		runWidget.setEnabled(true);
		
		//
		// Create and add the GUI actions for the Stop and Run button pressed
		//
		
		this.getActionMap().put("StopAction", new AbstractAction() {

			private static final long serialVersionUID = 9037450727061777470L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Stop, then rebuild, so the next Run starts a newly created job. The buttons are
				// then swapped so that only Run stays enabled.
				displayP.stopJob();
				displayP.initJob();	//Re-initialize
				stopWidget.setEnabled(false);
				runWidget.setEnabled(true);
			}
			
		});
		
		this.getActionMap().put("RunAction", new AbstractAction() {

			private static final long serialVersionUID = -9078980631003536505L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Enables Stop and disables Run so the job cannot be started twice in a row from
				// the buttons.
				displayP.startJob();
				stopWidget.setEnabled(true);
				runWidget.setEnabled(false);
			}
			
		});
		
		System.out.println("Elapsed time before DisplayPanel: " + (System.currentTimeMillis()-time));
		// Building the panel also builds its data job without starting it.
		displayP = new DisplayPanel_4();
		System.out.println("Elapsed time after DisplayPanel: " + (System.currentTimeMillis()-time));
		//
		// Add panel to this frame
		//
		
		this.getContentPane().setLayout(new GridLayout());
		this.getContentPane().add(displayP);
		
		validate();
		
		
	}

	/**
     *  main
     * 
     * @param args - command-line arguments
     */
	public static void main(String[] args) {
	
		ApplicationManager.init(args);		
		new ArrayDisplay_4();
	}
}
