package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

/**
 * Unlike ApplicationFrame, this frame fetches no widgets and registers no actions of its own.
 */
public class ApplicationPlotFrame extends JSimpleControlsFrame {
	
    public JPanel contentPane;
    
    private BorderLayout borderLayout1 = new BorderLayout(); 
    /**
     * Actions go into this frame's own action map, and putting the same key again replaces the
     * earlier action.
     */
    private ActionMap actionMap = getActionMap();  
  
     public ApplicationPlotFrame() {
        commonSimpleFrameInit(); 
    }
    
    public ApplicationPlotFrame(JPanel panel) {
        commonSimpleFrameInit(); 
    	addPanel(panel);
    }
    
    /**
     * Adds an application panel to this frame at the "Center" position
     * @param panel - application panel.
     */
    public void addPanel(JPanel panel) { 
        contentPane.add(panel, BorderLayout.CENTER); 
        validate(); 
    } 

    /**
     * Adds an application menu key and action
     * @param key - menu action key
     * @param action - menu action
     */
    public void addMenuAction(Object key, Action action) {
    	actionMap.put(key, action);
    }
    
    /**
     * This must run before addPanel, which adds to contentPane.
     */
    private void commonSimpleFrameInit() {
        this.contentPane = (JPanel) this.getContentPane();
        this.contentPane.setLayout(borderLayout1);
    }
    
}
