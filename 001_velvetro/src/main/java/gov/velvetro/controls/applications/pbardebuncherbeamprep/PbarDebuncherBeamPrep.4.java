package gov.velvetro.controls.applications.pbardebuncherbeamprep;

import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;

public final class PbarDebuncherBeamPrep extends JControlsFrame implements ReadingCallback, SettingCallback, SettingCompleteCallback, ActionListener, DigitalStatusCallback, DataEventObserver {
	
	/**
	 * When true, each method also prints its trace line to standard output. The status and
	 * published messages are sent either way.
	 */
	private static boolean classBugs = false;

    private JCheckBox cb0;
    private JCheckBox cb1;
    private JCheckBox cb2;
    private JCheckBox cb3;
    private JCheckBox cb4;
    private JCheckBox cb5;
    private JCheckBox cb6;
    private JCheckBox cb7;
    private JCheckBox cb8;
    private JCheckBox cb9;
    private JCheckBox cb10;
    private JCheckBox cb11;
    private JCheckBox cb12;
    private JCheckBox cb13;
    private JCheckBox cb14;
    private JCheckBox cb15;
    private JCheckBox cb16;
     
    private JButton b1;
    private JButton b2;
    private JButton b6;
    private JButton b7;
    private JButton b11;

    /**
     * Used to restore each box's color on abort, undoing the green set in
     * setActionListSelections().
     */
    private static Color checkBoxBackground;

	private static BitSet actionsToTakeBitSet = null;
	private static BitSet actionsSubStepsBitSet = null;

    private JSimpleControlsFrame basicSetupFrame = null;
	private HashMap<Integer, JSimpleControlsFrame> basicSetupWindowReferences;
	private static int basicSetupWindowCount = 0;
	
	
	/**
	 * Disposes every frame in basicSetupWindowReferences under the keys basicSetupWindowCount down
	 * to 1, then leaves the count at 0. The map entries are not removed.
	 */
	private void closeAllBasicSetupWindows() {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "closeAllBasicSetupWindows()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "closeAllBasicSetupWindows()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "closeAllBasicSetupWindows()");
		
		if (basicSetupWindowCount > 0) {
			
			int i = basicSetupWindowCount;
			
			// Each key from 1 to the count must map to a frame, or dispose() throws a
			// NullPointerException. With a count of 3, keys 3, 2 and 1 are read in that order.
			while (basicSetupWindowCount > 0) {
				
				// This local hides the field of the same name, so the field is not changed here.
				JSimpleControlsFrame basicSetupFrame = null;
				
				Integer windowNumber = new Integer(basicSetupWindowCount);
				
				basicSetupFrame = basicSetupWindowReferences.get(windowNumber);
				
				basicSetupFrame.dispose();
				
				basicSetupWindowCount--;
			}
		}
		
	}

	
	/**
	 * Stops the reading job, then clears and uncolors all 17 boxes and sets the sub-step bit tied
	 * to each box. Bits are only set here, never cleared.
	 */
	private void abortActionListSelections() {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "abortActionListSelections()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "abortActionListSelections()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "abortActionListSelections()" + " method called");

		stopAcnetReadingJob("Execute action list abort.  abortActionListSelections() method called - terminating all actions");

		addActionResultsText("Time: " + timeStamper() + " Stopping DAQ job in abortActionListSelections() method" + "\n");
		
		cb1.setSelected(false);
		cb1.setBackground(checkBoxBackground);
		// actionsSubStepsBitSet starts as null, so it must be created before an abort runs.
		actionsSubStepsBitSet.set(3, true);
		
		cb2.setSelected(false);
		cb2.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(7, true);
		
		cb3.setSelected(false);
		cb3.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(9, true);
		
		cb4.setSelected(false);
		cb4.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(11, true);
		
		cb5.setSelected(false);
		cb5.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(13, true);
		
		cb6.setSelected(false);
		cb6.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(21, true);
		
		cb7.setSelected(false);
		cb7.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(29, true);
		
		cb8.setSelected(false);
		cb8.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(31, true);
		
		cb9.setSelected(false);
		cb9.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(33, true);
		
		cb10.setSelected(false);
		cb10.setBackground(checkBoxBackground);
		
		cb11.setSelected(false);
		cb11.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(45, true);
		
		cb12.setSelected(false);
		cb12.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(31, true);
		
		cb13.setSelected(false);
		cb13.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(33, true);
		
		cb14.setSelected(false);
		cb14.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(9, true);
		
		cb15.setSelected(false);
		cb15.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(35, true);
		
		cb16.setSelected(false);
		cb16.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(38, true);
		
		cb0.setSelected(false);
		cb0.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(46, true);
	
	}

	
	/**
	 * Passing true enables and false disables all 17 boxes and the five buttons together, so the
	 * list and its buttons always share one state.
	 */
	private void enableDisableActionList(boolean whatToDo) {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()" + " method called");

		addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()" + " method called" + "\n");
		
		cb1.setEnabled(whatToDo);
		cb2.setEnabled(whatToDo);
		cb3.setEnabled(whatToDo);
		cb4.setEnabled(whatToDo);
		cb5.setEnabled(whatToDo);
		cb6.setEnabled(whatToDo);
		cb7.setEnabled(whatToDo);
		cb8.setEnabled(whatToDo);
		cb9.setEnabled(whatToDo);
		cb10.setEnabled(whatToDo);
		cb11.setEnabled(whatToDo);
		cb12.setEnabled(whatToDo);
		cb13.setEnabled(whatToDo);
		cb14.setEnabled(whatToDo);
		cb15.setEnabled(whatToDo);
		cb16.setEnabled(whatToDo);
		cb0.setEnabled(whatToDo);
		
		b1.setEnabled(whatToDo);
		b2.setEnabled(whatToDo);
		b6.setEnabled(whatToDo);
		b7.setEnabled(whatToDo);
		b11.setEnabled(whatToDo);
	
	}

	
	/**
	 * Maps bit n of actionsToTakeBitSet to box cb(n+1) for n from 0 to 15, and bit 16 to cb0. A
	 * box is only ever selected and colored green here, so a box whose bit is clear keeps its
	 * earlier state. Call abortActionListSelections() first to start from a cleared list.
	 */
	private void setActionListSelections() {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "setActionListSelections()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "setActionListSelections()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "setActionListSelections()");
		
		// actionsToTakeBitSet starts as null, so it must be set before this runs.
		if (actionsToTakeBitSet.get(0)) {
			cb1.setSelected(true);
			cb1.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(1)) {
			cb2.setSelected(true);
			cb2.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(2)) {
			cb3.setSelected(true);
			cb3.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(3)) {
			cb4.setSelected(true);
			cb4.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(4)) {
			cb5.setSelected(true);
			cb5.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(5)) {
			cb6.setSelected(true);
			cb6.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(6)) {
			cb7.setSelected(true);
			cb7.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(7)) {
			cb8.setSelected(true);
			cb8.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(8)) {
			cb9.setSelected(true);
			cb9.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(9)) {
			cb10.setSelected(true);
			cb10.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(10)) {
			cb11.setSelected(true);
			cb11.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(11)) {
			cb12.setSelected(true);
			cb12.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(12)) {
			cb13.setSelected(true);
			cb13.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(13)) {
			cb14.setSelected(true);
			cb14.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(14)) {
			cb15.setSelected(true);
			cb15.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(15)) {
			cb16.setSelected(true);
			cb16.setBackground(Color.GREEN);
		}
		
		// cb0 comes last because it takes the highest bit, 16.
		if (actionsToTakeBitSet.get(16)) {
			cb0.setSelected(true);
			cb0.setBackground(Color.GREEN);
		}	
	
	}

	
}
