/*
 * Turns a combo-box selection into an event code and writes it to a device. The selected index
 * picks a code from validEvents, which is logged in hex and, outside testing mode, sent as a short
 * to the device's ".setting.raw" property through PXIETiming.settingJob. Every path that gets past
 * the source check hides and disposes the dialog.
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

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class SetClockEventListener implements ActionListener 
{

	String deviceName;
	int[] validEvents;
	JDialog d;
	boolean testing;
	
	public	Color darkGreen = new Color(0, 100, 0);

	public SetClockEventListener(String deviceName, int[] validEvents, JDialog d, boolean testing)
	{
		this.deviceName = deviceName;
		this.validEvents = validEvents;
		this.d = d;
		this.testing = testing;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
{
		Object src = e.getSource();
		if(!(src instanceof JComboBox))
			return;
		
		JComboBox cb = (JComboBox)src;
		int index = cb.getSelectedIndex();
		
		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		
		// An index at or past validEvents.length has no event code, so the dialog closes with
		// nothing logged or set.
		if(index >= validEvents.length)
		{
			d.setVisible(false);
			d.dispose();
			return;
		}
		
		int eventHex = validEvents[index];
		
		// Integer.toHexString prints lowercase without a prefix, so a code of 143 is logged as
		// "$8f".
		amw.info("Set device " + deviceName + " to $" + Integer.toHexString(eventHex), darkGreen);
		
		if(testing)
		{
			d.setVisible(false);
			d.dispose();
			return;
			
		}
		else
		{
	  		// The int code is narrowed to a short and written to the raw setting rather than the
	  		// scaled one.
	  		DAQData.Reply timedValue = TimedNumberFactory.toProto(new TimedShort((short) eventHex));
			String settingName = deviceName + ".setting.raw";
			// A JobException is logged in red with its facility code and error number, and the
			// dialog still closes.
			try { PXIETiming.settingJob.setData(settingName, timedValue); }
			catch(JobException je) 
			{
				String deviceProblem = deviceName + " " + je.getFacilityCode() + " " + je.getErrorNumber();
				amw.severe(deviceProblem, Color.red);
				amw.severe("       " + je.toString(), Color.red);
			}
			
			d.setVisible(false);
			d.dispose();
			return;			
		}
	}
}
