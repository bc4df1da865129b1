/*
 * Swing action that forwards one fixed command string to an EmittanceProbe750Frame. Each instance
 * is bound to a command when it is built. When fired, it calls the frame method whose command
 * matches. Matching uses exact string equality, so an unknown command does nothing.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EmittanceProbe750Actions extends AbstractAction {

	private static final long serialVersionUID = 8522850042391831047L;
	EmittanceProbe750Frame pf; // the place where the actions take place
	/**
	 * Checked against every command in turn. The strings are all distinct, so at most one frame
	 * method runs per event.
	 */
	String actionCommand; // command to indicate how to process the action

	/**
	 * Sets no name, icon or other Action property, so any control that uses this action gets no
	 * label from it.
	 */
	public EmittanceProbe750Actions(EmittanceProbe750Frame obj, String action) {
		pf = obj;
		actionCommand = action;
	}

	public void actionPerformed(ActionEvent e) {
		// plane selection: 0 = horizontal, 1 = vertical
		if (actionCommand.equals("selectHorzPlane")) {
			pf.planeSelect(0);
		}

		if (actionCommand.equals("selectVertPlane")) {
			pf.planeSelect(1);
		}

		if (actionCommand.equals("startScan")) {
			pf.probeScan();
		}

		if (actionCommand.equals("abortScan")) {
			pf.abortScan();
		}

		if (actionCommand.equals("periodicTimer")) {
			pf.periodicTimer();
		}

		if (actionCommand.equals("scanTimer")) {
			pf.scanTimer();
		}

		if (actionCommand.equals("openFile")) {
			pf.openFile();
		}

		if (actionCommand.equals("750KeV")) {
			pf.use750KeV();
		}

		if (actionCommand.equals("10MeV")) {
			pf.use10Mev();
		}

		if (actionCommand.equals("Test")) {
			pf.useTest();
		}

		if (actionCommand.equals("RFQ")) {
			pf.useRFQ();
		}

		if (actionCommand.equals("DavesFitter")) {
			pf.runFitter();
		}

	}

}
