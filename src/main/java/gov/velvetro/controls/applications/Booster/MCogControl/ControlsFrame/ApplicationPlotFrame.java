/*
 * Base window for plot displays, without run/stop controls. The constructor gives the content pane
 * a BorderLayout, and the helpers add or remove panels and register actions in the frame's action
 * map. Unlike the run/stop frame, these helpers are not final.
 */
package gov.velvetro.controls.applications.Booster.MCogControl.ControlsFrame;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

public abstract class ApplicationPlotFrame extends JSimpleControlsFrame
{
    public JPanel contentPane;
    private BorderLayout borderLayout1 = new BorderLayout();
    private ActionMap actionMap = this.getActionMap();
	
    public ApplicationPlotFrame()
    {
        commonSimpleFrameInit();
    }
	
    public void addPanel(JPanel panel)
    {
        contentPane.add(panel, BorderLayout.CENTER);
        // validate lays out the pane again so the new panel shows at once.
        validate();
    }
    
    public void addPanel(JPanel panel, Object obj)
    {
        contentPane.add(panel, obj);
        validate();
    }
    
    public void removePanel(JPanel panel)
    {
        contentPane.remove(panel);
        validate();
    }
    
    public void addMenuAction(Object obj, Action menuAction)
    {
        actionMap.put(obj,menuAction);
    }

    private void commonSimpleFrameInit()
    {
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
    }
}
