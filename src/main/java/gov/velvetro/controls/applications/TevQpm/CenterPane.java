/*
 * Splits one circuit's view, with the table on the left and its status panel on the right. The
 * divider is placed at 38% of the width.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Dimension;

import javax.swing.JSplitPane;

public class CenterPane extends JSplitPane
{
	private static final long serialVersionUID = 1L;

	int q;
	TablePane2 pane;
	StatusPanel circuitStatus;
	
	public CenterPane(int circuit, TablePane2 thisPane, StatusPanel panel)
	{	
		q = circuit;
		pane = thisPane; 
		circuitStatus = panel;
		
		setPreferredSize(new Dimension(600, 100));
		this.setDividerLocation(.38);
		this.setRightComponent(circuitStatus);
		this.setLeftComponent(pane);
		
	}
}
