/*
 * When the dialog's Set button is pressed, applies one clock event value picked in a combo box to
 * each clock event device whose check box is ticked. The combo box row indexes eventVals, and rows
 * past its end, such as the unknown entry, close the dialog with nothing written. Each write is a
 * raw short sent through PXIETiming.settingJob and reported in the ApplicationMessageWindow, and
 * it is skipped in testing mode. A failed write is reported and the loop moves on to the next
 * device.
 */
package gov.velvetro.controls.applications.PXIETiming;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class SetMultClockEventListener implements ActionListener {

	JComboBox eventCB;
	int[] eventVals;
	/**
	 * Parallel to clockEventNames; a null entry marks a device that was not setable and got no
	 * check box.
	 */
	JCheckBox[] clockEventCBs;
	String[] clockEventNames;
	JDialog dialog;
	boolean testing;
	public Color darkGreen = new Color(0, 100, 0);

	public SetMultClockEventListener(JComboBox eventCB, int[] eventVals,
			JCheckBox[] clockEventCBs, String[] clockEventNames, 
			JDialog dialog, boolean testing) 
	{
		super();
		this.eventCB = eventCB;
		this.eventVals = eventVals; /* The value to set */
		this.clockEventCBs = clockEventCBs;
		this.clockEventNames = clockEventNames;/* The list of devices */
		this.dialog = dialog;
		this.testing = testing;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		int index = eventCB.getSelectedIndex();
		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		short eventValue = 0;
		// Example: with three event values, index 3 is the unknown entry, so nothing is set.
		if (index >= eventVals.length) {
			 dialog.setVisible(false);
			 dialog.dispose();
			 return;
		}
		eventValue = (short) eventVals[index];
		// The loop bound comes from clockEventNames, so clockEventCBs must be at least as long.
		for (int i = 0; i < clockEventNames.length; i++) {
			if (clockEventCBs[i] != null &&
					clockEventCBs[i].isSelected()) {
				amw.info("Set device " + clockEventNames[i] + " to $" +
						Integer.toHexString(eventVals[index]), darkGreen);
				if (! testing) {
					@SuppressWarnings("deprecation")
					DAQData.Reply proto_data = TimedNumberFactory.toProto(new TimedShort(eventValue));
					String propKey = clockEventNames[i] + ".setting.raw";
					try {
						PXIETiming.settingJob.setData(propKey, proto_data);
					} catch (JobException e) {
						amw.severe(clockEventNames[i] + " " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
						amw.severe("       " + e.toString(), Color.red);
					}
				}
			}
		}
		dialog.setVisible(false);
		dialog.dispose();
	}

}
