/*
 * Opens a bordered window around a PlotSpectrums chart and forwards frequency, trace and refresh
 * calls to it. The constructor lays out the titled border and a vertical box, lets PlotSpectrums
 * fill the box, shows the window and installs a close handler. The other methods only delegate, so
 * they rely on the plot that the constructor creates before returning.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The Frame container for the class that displays the decoded spectrums
 * Trying to get the spectrums as well as their fits
 * It is a stupid wrapper for the PlotSpectrums class.
 */

public class PlotSpectrumsFrame extends JControlsFrame {

	private static final long serialVersionUID = 1L;
private PlotSpectrums plot;   
  private boolean isClosed;
  
  public  PlotSpectrumsFrame(String aTitle, double centerFreq, double freqSpan, int aTrace) {
	this.setSize(700,500); 
    JPanel content = (JPanel) getContentPane();
    content.setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS)) ;
    Font fontFrameWork = getContentPane().getFont();
    // The bold 16-point title font is derived from the content pane's font, keeping its family.
    Font myFont        = fontFrameWork.deriveFont(Font.BOLD,16.f);
    String titleTmp    = " --  " + aTitle + "  -- ";
    TitledBorder myTitleInput = BorderFactory.createTitledBorder(new EtchedBorder(),titleTmp,
 		                                            TitledBorder.CENTER,
 		                                            TitledBorder.DEFAULT_POSITION,
 		                                            myFont,
 		                                            new Color(0,118,53)) ;
    content.setBorder(myTitleInput) ;
    content.add(Box.createGlue());
    content.add(Box.createVerticalStrut(2));
    content.add(Box.createGlue());
    Box paInput = new Box(BoxLayout.Y_AXIS);
    
    // Passing true makes PlotSpectrums add the freeze and update radio buttons that
    // mustBeRefreshed reads. Its constructor can poll up to ten times at 500 ms for raw and fitted
    // data before this call returns.
    plot = new PlotSpectrums(paInput, " ", centerFreq, freqSpan, aTrace, true);
    content.add(paInput) ; 
    
    // pack resizes the window to the preferred size of its contents, replacing the 700 by 500 set
    // at the start.
    this.pack() ; 
    this.setVisible(true) ;
    isClosed=false ; 
    // With the default close action disabled, the listener below alone decides what closing does:
    // it disposes the window and records isClosed.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	   
    WindowListener lw = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
           PlotSpectrumsFrame.this.dispose();
           isClosed=true ; 
        }
     };
     this.addWindowListener(lw);
  }
  /**
   * sets the center frequency
   * @param f
   */
  public void setCenterFrequency(double f){ plot.setCenterFrequency(f); }
  /**
   *  sets the frequency span of the plot
   * @param s
   */
  public void setFrequencySpan(double s) { plot.setFrequencySpan(s);}
  /**
   * states whether the plot should be refreshed
   * @return true if updates are requested
   */
  
  public boolean mustBeRefreshed() { return plot.mustBeRefreshed() ; }
  /**
   * Does nothing while the freeze button is selected.
   */
  public void refreshIt(){ plot.refreshIt(); }
  /**
   * Asking for the trace already shown is ignored. Any other trace stops the current reader and
   * starts a new one, in the mode used for traces below 2.
   */
  public void setNewTrace(int i) { plot.setNewTrace(i); }
    
  
  public static void main(String[] args) {
   ApplicationManager.init(args);
   new DaqUser("TevtuneShottky","daq-server.example");
   // Test window centred on 2218 kHz with a 14 kHz span, reading trace 1.
   PlotSpectrumsFrame p1 = new PlotSpectrumsFrame("Testing One", 2218., 14., 1);
   p1.setVisible(true);
   
  }

}
