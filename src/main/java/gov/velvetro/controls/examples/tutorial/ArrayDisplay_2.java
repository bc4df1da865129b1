package gov.velvetro.controls.examples.tutorial;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridLayout;

/*
 * 
 * An example to display a table of reading values.
 *
 */
public class ArrayDisplay_2 extends JControlsFrame{

	private static final long serialVersionUID = 6104941220469914841L;

	/**
	 * The panel builds its table and starts its data job while it is constructed, so that work
	 * runs before the constructor body below.
	 */
	private DisplayPanel_2 displayP = new DisplayPanel_2();
	
//	- - - - - - - - - - - - - - - - - - - - - - -
	
	public ArrayDisplay_2()  {		
		
		//
		// Add panel to this frame
		//
		
		this.getContentPane().setLayout(new GridLayout());
		// A default GridLayout gives the single panel one cell, so it fills the content pane.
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
		new ArrayDisplay_2();
	}
}
