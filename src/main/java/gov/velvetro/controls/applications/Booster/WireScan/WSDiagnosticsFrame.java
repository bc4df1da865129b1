/*
 * Holds one panel in the center of a BorderLayout content pane, and stores caller-supplied actions
 * in the frame's action map under the given keys.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

public class WSDiagnosticsFrame extends JSimpleControlsFrame
{
	public JPanel contentPane;
	private BorderLayout borderLayout1=new BorderLayout();
	
	private ActionMap actionMap=getActionMap();
	
	public WSDiagnosticsFrame()
	{
		super();
		commonSimpleFrameInit();
	}
	
	public WSDiagnosticsFrame(JPanel panel)
	{
		// contentPane is only assigned here, so this must run before addPanel, which would
		// otherwise use a null field.
		commonSimpleFrameInit();
		addPanel(panel);
	}
	
	public void addPanel(JPanel panel)
	{
		contentPane.add(panel, BorderLayout.CENTER);
		validate();
	}
	
	public void addMenuAction(Object key, Action action)
	{
		// Putting a key that is already present replaces the earlier action.
		actionMap.put(key, action);
	}
	
	private void commonSimpleFrameInit()
	{
		contentPane=(JPanel) getContentPane();
		contentPane.setLayout(borderLayout1);
	}
	
}
