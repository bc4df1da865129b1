package gov.velvetro.controls.examples.tutorial;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridLayout;

/*
 * 
 * An example to display a table and a bar graph of reading values.
 *
 */
public class ArrayDisplay_3 extends JControlsFrame{

	private static final long serialVersionUID = 932114429499930504L;

	/**
	 * The panel builds its graph, table and data job while it is constructed, so that work runs
	 * before the constructor body below.
	 */
	private DisplayPanel_3 displayP = new DisplayPanel_3();
	
//	- - - - - - - - - - - - - - - - - - - - - - -
	
	public ArrayDisplay_3()  {		
		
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
		new ArrayDisplay_3();
	}
}
