/*
 * Program entry point: main initializes the ApplicationManager with the command-line arguments and
 * then builds the application. The constructor wires an ApplicationPanel into an ApplicationFrame
 * and builds a tool bar for that frame with Plot IRM Data and More Info buttons. It adds the tool
 * bar in the frame's south and registers menu actions under Action1 to Action3. The static fields
 * hold the parts of the last application built.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ControlsApplication {
	
  public static ApplicationFrame frame;
  public static ApplicationPanel  panel;
  public static ApplicationToolBar toolBar;
 
  /* Class entry point for ControlsApplication */
  public static void main ( String args[] )  {
	ApplicationManager.init(args);
	new ControlsApplication();
  }
  
  /* Constructor for Controls Application */
  public ControlsApplication() {
    panel       = new ApplicationPanel();
    frame       = new ApplicationFrame( panel );
    toolBar     = new ApplicationToolBar( frame ); 
    // setText supplies the label because the action was created without a name of its own.
    JButton PlotIRMsButton = new JButton(PlotIRMs);
    PlotIRMsButton.setText("Plot IRM Data");
    JButton MoreInfoButton = new JButton(MoreInfo);
    MoreInfoButton.setText("More Info");
    toolBar.addToolBarButton(PlotIRMsButton);
    toolBar.addToolBarButton(MoreInfoButton);
    frame.addToolBar(toolBar);

    // Add Menu Actions here...
    frame.addMenuAction( "Action1", PlotIRMs );
    frame.addMenuAction( "Action2", MoreInfo );
    // Action3 maps to ActionThree, which only prints a line.
    frame.addMenuAction( "Action3", ActionThree );
    
    // Start the application
    frame.startApp();
  }

  /* Sample menu action */
  AbstractAction ActionOne = new AbstractAction() {
    public void actionPerformed( ActionEvent e ) {
      System.out.println("Action One Selected.");
    }
  };
	
  /* Sample menu action */
  AbstractAction ActionTwo = new AbstractAction() {
    public void actionPerformed( ActionEvent e ) {
      System.out.println("Action Two Selected.");
    }
  };
	
  /* Sample menu action */
  AbstractAction ActionThree = new AbstractAction() {
    public void actionPerformed( ActionEvent e ) {
      System.out.println("Action Three Selected.");
    }
  };
    
  /* Opens the IRM array plots */
  AbstractAction PlotIRMs = new AbstractAction() {
	public void actionPerformed( ActionEvent e) {
		// Each click constructs a new PlotIRMArrays.
		new PlotIRMArrays();
	}
  };
  
  /* Shows the about message */
  AbstractAction MoreInfo = new AbstractAction() {
	public void actionPerformed( ActionEvent e) {
		// Uses the frame as the dialog's parent so the message is positioned over it.
		JOptionPane.showMessageDialog(frame, "Plot package and wavelet algorithm" +
    		"\n              developed by" +
    		"\n             Jordan P. Ellis" +
    		"\n   Northfield Labs Inc" +
    		"\n             Copyright 2012");
	}
  };
  
}
