package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Main application panel.
 */

//This Panel needs to be manipulated by the User
public class ApplicationPanel extends JPanel {
    private LayoutManager borderLayout = new BorderLayout();

    /**
     * Constructor
     */
    public ApplicationPanel()
    {
	 this.setLayout(borderLayout);
} //constructor ApplicationPanel
    
    
    /**
     * Wraps the given panel in the center.
     */
    public ApplicationPanel(JPanel panel)
    {
      this.setLayout(borderLayout);
      this.add(panel,BorderLayout.CENTER);
    } //constructor ApplicationPanel

    
    /**
     * Called by ApplicationFrame.startApp when Run is pressed. Subclasses override it; the default
     * does nothing.
     */
    public void applicationStart() 
    {
      // do nothing default
       return;
    }

    /**
     * Called by ApplicationFrame.stopApp when Stop is pressed. The default does nothing.
     */
    public void applicationStop() 
    {
      // do nothing default
    	return;
    } 
   
   
} //class ApplicationPanel
