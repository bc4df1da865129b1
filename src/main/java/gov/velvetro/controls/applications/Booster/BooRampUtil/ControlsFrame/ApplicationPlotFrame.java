package gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

/**
 * Same panel and action helpers as ApplicationFrame, without the run and stop buttons or the
 * status bar.
 */
public abstract class ApplicationPlotFrame extends JSimpleControlsFrame
{
	 public JPanel contentPane;
     private BorderLayout borderLayout = new BorderLayout();

     private ActionMap actionMap = getActionMap();

     //Construct the frame
     public ApplicationPlotFrame()
     {
          commonSimpleFrameInit();
     }

     /**
      * Adds panels to content pane.
      */
     public void addPanel(JPanel panel)
	 {
		// This replaces whatever panel the layout held at CENTER.
		contentPane.add (panel, BorderLayout.CENTER);
		validate();
	 }

     public void addPanel(JPanel panel, Object location)
	 {
		contentPane.add (panel, location);
		validate();
	 }

	 /**
	 * Removes this panel from the ContentPane.
	 */
	 public void removePanel(JPanel panel)
	 {
		contentPane.remove (panel);
		validate();
     }

     /**
     * Adds an action to the action map.
     * @param name String name of the action.
     * @param action Action object.
     */
    public void addMenuAction (Object name, Action action)
    {
		actionMap.put (name, action);
    }

     /**
     * Sets up the content pane with a border layout.
     */
     private void commonSimpleFrameInit()
     {
          // The cast requires the inherited content pane to be a JPanel; otherwise construction
          // throws ClassCastException.
          contentPane      = (JPanel) getContentPane();
          contentPane.setLayout (borderLayout);
     }
}
