/*
 * Routes menu commands and window resizes to an EmittanceProbeGui. Each instance holds one fixed
 * action string, so a separate listener is made for each menu item. On an action event, it calls
 * the gui method that matches that string. On a resize, it sets every split-pane divider back to
 * the middle of its pane.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class EmittanceProbeGuiListener implements ActionListener, ComponentListener {

	/**
	 * Compared by exact string equality in actionPerformed; a string that matches no branch makes
	 * the event do nothing.
	 */
	String actionString = ""; // tells which action to take
	EmittanceProbeGui gui;

	EmittanceProbeGuiListener(String actString, EmittanceProbeGui gui) {
		actionString = actString;
		this.gui = gui;
	}

	public void actionPerformed(ActionEvent e) {
		// file actions
		if (actionString.equals("File.Exit")) {
			gui.dispose();
		}
		if (actionString.equals("File.Open Horz Probe Data")) {
			// The argument picks the plane: 0 opens horizontal probe data, 1 opens vertical.
			gui.openProbeDataFile(0);
		}
		if (actionString.equals("File.Open Vert Probe Data")) {
			gui.openProbeDataFile(1);
		}
		if (actionString.equals("File.Open Parmila File")) {
			gui.openParmilaFile();
		}

		// action actions
		if (actionString.equals("Action.Change Date")) {
			gui.changeDate();
		}
		if (actionString.equals("Action.Simulate")) {
			gui.simulate();
		}

		// help actions
		if (actionString.equals("Help.About")) {
			gui.messageDialog("Chris's Emittance Probe Display " + gui.version + "\nChris Harlow\n  and  \nJamie Poole\n" + "Copyright 2012\n" + "Last Updated " + gui.versionDate);
		}

		if (actionString.equals("Help.Help")) {
			gui.messageDialog("No Help Yet!");
		}
	}

	/*** component listeners ***/

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * A proportion of 0.5 puts each divider at half of its pane's current size. This is redone on
	 * every resize so the halves stay even as the window changes.
	 */
	public void componentResized(ComponentEvent e) {
		// force the split pans to be 50%
		gui.probeDataPane.setDividerLocation(.5d);
		gui.probeFitPane.setDividerLocation(.5d);
		gui.probePane.setDividerLocation(.5d);

		// Each phaseSpace array must hold at least two panes, or index 1 throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 2; ++i) {
			gui.phaseSpaceTopPane[i].setDividerLocation(.5d);
			gui.phaseSpaceBotPane[i].setDividerLocation(.5d);
			gui.phaseSpacePane[i].setDividerLocation(.5d);
		}
	}

	public void componentShown(ComponentEvent e) {
	}

}
