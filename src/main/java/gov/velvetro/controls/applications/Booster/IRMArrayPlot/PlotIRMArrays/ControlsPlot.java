/*
 * Creates an empty ApplicationPlotPanel inside an ApplicationPlotFrame and registers three
 * placeholder actions under Option1 to Option3, each printing a line to standard output. The
 * static fields hold the frame and panel of the most recent ControlsPlot.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ControlsPlot {
  
  public static ApplicationPlotFrame frame;
  public static ApplicationPlotPanel panel;
	
  /* Constructor for Controls Plot */
  public ControlsPlot() {
    panel       = new ApplicationPlotPanel();
    frame       = new ApplicationPlotFrame(panel); 
    // The action fields are initialized before the constructor body, so they are non-null here.
    frame.addMenuAction( "Option1", OptionOne );
	frame.addMenuAction( "Option2", OptionTwo );
	frame.addMenuAction( "Option3", OptionThree );
  }

  /* Sample menu action */
  AbstractAction OptionOne = new AbstractAction() {
    public void actionPerformed( ActionEvent e ) {
      System.out.println("Option One Selected.");
    }
  };
  
  /* Sample menu action */
  AbstractAction OptionTwo = new AbstractAction() {
	public void actionPerformed( ActionEvent e ) {
	  System.out.println("Option Two Selected.");
	}
  };
	
  /* Sample menu action */
  AbstractAction OptionThree = new AbstractAction() {
    public void actionPerformed( ActionEvent e ) {
      System.out.println("Option Three Selected.");
    }
  };
	
}
