/*
 * Plot frame that places a single panel in the center of a BorderLayout content pane and lets
 * callers register actions in its action map by key. Both constructors set up the layout first,
 * and the panel-taking one then calls addPanel.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

public class ApplicationPlotFrame extends JSimpleControlsFrame {
	
	public JPanel contentPane;
	private BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Taken from the superclass once, before the constructor body runs.
	 */
	private ActionMap actionMap = getActionMap();
	
	/**Construct the frame*/
	public ApplicationPlotFrame() {
		commonSimpleFrameInit();
	}
	
	/**Construct the frame*/
	public ApplicationPlotFrame(JPanel panel) {
		commonSimpleFrameInit();
		addPanel(panel);
	}
	
	public void addPanel(JPanel panel) {
		contentPane.add(panel, BorderLayout.CENTER);
		validate();
	}
	
    public void addMenuAction( Object key, Action action )
    {
    	actionMap.put( key, action );
    }

	
	/**Common initialization for both constructors.*/
	private void commonSimpleFrameInit() {
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
	}

}
