/*
 * Shows the charge-calculation results of the current group: jbInit adds the group's reused
 * CalculatePanel, rebuilt with one table per ramp of the current sequence.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** 
    Allows user to view results of charge calculations for a group.
    **/
public class GroupCalculateFrame extends JSimpleControlsFrame {

    private static final long serialVersionUID = 1L;

    public static final boolean  DEBUG=true;
    private Group g;

    /** Initialization of GUI */
    protected void jbInit(){
	g=CRG.getCurrentGroup();
	setTitle(g.getName()+" Calculate Results");

	getContentPane().setLayout(new PackedGridLayout(0,1,0,15,3));
	((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	getContentPane().add(g.getCalculatePanel());
	// pack sizes the window to the panel just built.
	pack();
    }

}
