/*
 * Plain controls frame whose content pane uses a border layout. The constructor's panel goes in
 * the center, and menu actions are stored by key in the frame's action map. commonSimpleFrameInit
 * must run before addPanel, because it is what assigns contentPane.
 */
package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ApplicationPlotFrame extends JSimpleControlsFrame
{

	public JPanel contentPane;
	private BorderLayout borderLayout1 = new BorderLayout();
	private ActionMap actionMap = getActionMap();

	// Constructors
	public ApplicationPlotFrame() {
		commonSimpleFrameInit();
	}
	
	public ApplicationPlotFrame(JComponent panel) {
		commonSimpleFrameInit();
		addPanel(panel);
	}
	
	public void addPanel(JComponent panel){
		contentPane.add(panel, BorderLayout.CENTER);
		validate();
	}
	
	public void addMenuAction(Object key, Action action) {
		actionMap.put(key, action);
	}
	
	// Initialize Frame
	private void commonSimpleFrameInit() {
		contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(borderLayout1);
	}
	
	
}
