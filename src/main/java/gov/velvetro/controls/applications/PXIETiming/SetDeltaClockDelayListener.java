/*
 * Sets each checked clock delay to the base delay plus its own delta. The base comes from
 * baseLabel, and each delta from the entry in delayLabels at the same index as its checkbox and
 * name. The sum is logged and, outside testing mode, written as a double to "<name>.setting"
 * through PXIETiming.settingJob. The loop runs over clockDelayNames, so delayCBs and delayLabels
 * must be at least that long. The dialog closes once the loop ends.
 */
package gov.velvetro.controls.applications.PXIETiming;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

/**
 * Set each selected clock delay to the base delay plus its own delta
 */

class SetDeltaClockDelayListener implements ActionListener 
{
JLabelNumber baseLabel;
JCheckBox[] delayCBs;
JLabelNumber[] delayLabels;
String[] clockDelayNames;
JDialog d;
boolean testing;

	public	Color darkGreen = new Color(0, 100, 0);

	SetDeltaClockDelayListener(JLabelNumber baseLabel, JCheckBox[] delayCBs, JLabelNumber[] delayLabels, String[] clockDelayNames,
								JDialog d, boolean testing)
	{
		this.baseLabel = baseLabel;
		this.delayCBs = delayCBs;
		this.delayLabels = delayLabels;
		this.clockDelayNames = clockDelayNames;
		this.d = d;
		this.testing = testing;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) 
{	
		/* Open and use the Application Message Window for error messages */
		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		
		// The base is read once before the loop, so every selected clock is offset from the same
		// value.
		double baseDelay = baseLabel.getValue();
		
		// A null checkbox skips its index; with a base of 10.0 and a delta of 2.5 the device is
		// set to 12.5.
		for(int i=0; i< clockDelayNames.length; i++)
			if(delayCBs[i] != null && delayCBs[i].isSelected())
			{
				double value = baseDelay + delayLabels[i].getValue();
				amw.info("Set device " + clockDelayNames[i] + " to " + value, darkGreen);
				if(!testing)
				{
			  		DAQData.Reply timedValue = TimedNumberFactory.toProto(new TimedDouble(value));
					String settingName = clockDelayNames[i] + ".setting";
					// The exception is caught per device, so one failed setting is logged and the
					// remaining clocks are still set.
					try { PXIETiming.settingJob.setData(settingName, timedValue); }
					catch(JobException je) 
					{
						String deviceProblem = clockDelayNames[i] + " " + je.getFacilityCode() + " " + je.getErrorNumber();
						amw.severe(deviceProblem, Color.red);
						amw.severe("       " + je.toString(), Color.red);
					}
				}
		}
		
		/* Kill the window */
		d.setVisible(false);
		// The dialog closes however many settings succeeded or failed.
		d.dispose();

	}
}
