/*
 * Writes the mode chosen in a Set dialog's combo box to a device, then closes that dialog.
 * actionPerformed maps the selected row through the modes array. For the chopper mode device it
 * writes a derived status word to a second device; for any other device it writes the mode itself.
 * It may then write a derived value to a shDAQ control device. Every write goes through
 * PXIETiming.settingJob, each outcome is reported in the ApplicationMessageWindow, testing mode
 * shows messages without writing, and every path ends by hiding and disposing the dialog.
 */
package gov.velvetro.controls.applications.PXIETiming;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class SetModeListener implements ActionListener {

	String deviceName;
	JDialog dialog;
	double[] modes;
	/**
	 * Offset added to the combo box row to find the entry in modes, because the combo box lists
	 * only a slice of the names starting at this position.
	 */
	int modeIndex;
	boolean shDAQControlAutoSet;
	String shDAQControlDevice;
	boolean testing;
	String chopperModeDevice = "P:L20MOQ";
	String chopperProtectionModeDevice14 = "P_MPSPG[14]";
	public Color darkGreen = new Color(0, 100, 0);
	
	public SetModeListener(String deviceName, JDialog dialog, double[] modes, int modeIndex,
			boolean controlAutoSet, String controlDevice, boolean testing) {
		super();
		this.deviceName = deviceName;
		this.dialog = dialog;
		this.modes = modes;
		this.modeIndex = modeIndex;
		this.shDAQControlAutoSet = controlAutoSet;
		this.shDAQControlDevice = controlDevice;
		this.testing = testing;
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		Object source = ev.getSource();
		// Only combo box events are handled; any other source leaves the dialog open.
		if (!(source instanceof JComboBox<?>)) return;
		JComboBox<String> cb = (JComboBox<String>) source;
		
		int index = cb.getSelectedIndex();
		
		/*
		 * Map the combo box index to the mode value to
		 * write to the device
		 */
		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		// Example: with modeIndex 2 and the second row selected (index 1), the value used is
		// modes[3].
		double propValue = modes[index+this.modeIndex];
		if (deviceName.equalsIgnoreCase(chopperModeDevice)) {
			/* 
			 * Chopper Mode device needs special processing. The mode
			 * determines the values for the MPSPG[14] status bits, which
			 * are written instead of the mode value.
			 */
			int mpspg14 = 0x4100;
			// Only mode values 1.0 through 4.0 have a status word; any other value is reported as
			// illegal and nothing is written.
			if (propValue == 1.0) mpspg14 = 0x4100; 
			else if (propValue == 2.0) mpspg14 = 0x4200;
			else if (propValue == 3.0) mpspg14 = 0x4400;
			else if (propValue == 4.0) mpspg14 = 0x4800;
			else {
				amw.severe("Illegal Chopper Mode", Color.red);
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}
			/*
			 * Set the status of the chopper protection mode device
			 */
			amw.info("Setting Chopper Mode to " + propValue, darkGreen);
			amw.info("Setting device " + chopperProtectionModeDevice14 + " to " + Integer.toHexString(mpspg14), darkGreen);
			// Returning here in testing mode also skips the shDAQ auto-set below.
			if (testing) {
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}
			@SuppressWarnings("deprecation")
			DAQData.Reply proto_data = TimedNumberFactory.toProto(new TimedDouble(mpspg14));
			// The status word goes to the bare device name, without the ".setting" suffix used for
			// the other writes.
			String propKey = chopperProtectionModeDevice14;
			try {
				// If this write fails, the method returns inside the catch, so the shDAQ control
				// is left unchanged.
				PXIETiming.settingJob.setData(propKey, proto_data);
			} catch (JobException e) {
				amw.severe(chopperProtectionModeDevice14+" " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
				amw.severe("       " + e.toString(), Color.red);
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}
		   } else {
			/*
			 * This is one of the other chopper or clock modes. Just write them.
			 */
			amw.info("Set device " + deviceName + " to " + propValue, darkGreen);
			if (testing) {
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}
			@SuppressWarnings("deprecation")
			DAQData.Reply proto_data = TimedNumberFactory.toProto(new TimedDouble(propValue));
			String propKey = deviceName + ".setting";
			try {
				PXIETiming.settingJob.setData(propKey, proto_data);
			} catch (JobException e) {
				amw.severe(deviceName+" " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
				amw.severe("       " + e.toString(), Color.red);
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}
		   }
		   // Reached only after a successful primary write outside testing mode.
		   if (shDAQControlAutoSet) {
			/*
			 * Calculate the proper value for the shDAQControl
			 */
			int shDAQControlValue = 0;
			// Mode 2.0 maps to 0x08 and modes 1.0 and 4.0 map to 0x10; mode 3.0 or any other value
			// closes the dialog without touching the control.
			if (propValue == 2.0) shDAQControlValue = 0x08;
			else if ((propValue == 4.0) ||
					(propValue == 1.0))
				 shDAQControlValue = 0x10;
			else {
				/* No value to set */
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}
			amw.info("Set device " + shDAQControlDevice + " to $" +
					Integer.toHexString(shDAQControlValue), darkGreen);
			@SuppressWarnings("deprecation")
			DAQData.Reply proto_data = TimedNumberFactory.toProto(new TimedShort((short) shDAQControlValue));
			// This value is written as a raw short rather than as a double setting.
			String propKey = shDAQControlDevice + ".setting.raw";
			try {
				PXIETiming.settingJob.setData(propKey, proto_data);
			} catch (JobException e) {
				// A failure here is only reported; the dialog still closes below.
				amw.severe(shDAQControlDevice+" " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
				amw.severe("       " + e.toString(), Color.red);
			}
		   }
		   dialog.setVisible(false);
		   dialog.dispose();
	}

}
