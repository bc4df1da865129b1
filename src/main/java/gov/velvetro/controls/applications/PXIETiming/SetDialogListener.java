package gov.velvetro.controls.applications.PXIETiming;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;

/**
 * Call back on every change of value in an <b>NumberDialog</b> dialog.
 *
 */

public class SetDialogListener implements PropertyChangeListener 
{
String deviceName;
JDialog d;
boolean testing;
/**
 * Array owned by the caller; the slot at lastSetIndex records every accepted value.
 */
double[] lastSet;
int lastSetIndex;

public	Color darkGreen = new Color(0, 100, 0);

	/**
	 * 
	 * @param deviceName			base name of the .setting settingJob device that 
	 * 								will be set in response to a successful parsing of input
	 * @param d						handle on the <b>NumberDialog</b> being companion to
	 * 								<b>SetDialogListener</b>
	 * 	
	 */
	public SetDialogListener(String deviceName, JDialog d, boolean testing,
								double[] lastSet, int lastSetIndex)
	{
		this.deviceName = deviceName;
		this.d = d;
		this.testing = testing;
		this.lastSet = lastSet;
		this.lastSetIndex = lastSetIndex;
	}

	/**
	 *  Parse <b>Double</b> input and set corresponding  
	 *  .setting device
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
{
		/* Verify input type - internal verification will only allow double */
		Object src = evt.getSource();
		if(!(src instanceof JFormattedTextField))
			return;
		
		/* Grab input value as Double */
		JFormattedTextField formattedTextField = (JFormattedTextField)src;
		double value = ((Number)formattedTextField.getValue()).doubleValue();
		
		// Recorded before the testing check, so testing runs also update lastSet; lastSetIndex
		// must be within the array.
		lastSet[lastSetIndex] = value;
		
		// In testing mode the dialog closes with no log message and no setting.
		if(testing)
		{
			d.setVisible(false);
			d.dispose();
			return;
			
		}
		else
		{
			/* Open and use the Application Message Window for error messages */
			ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
				
			/* Send message to be set */
			amw.info("Set device " + deviceName + " to " + value, darkGreen);
			
  		  	DAQData.Reply timedValue = TimedNumberFactory.toProto(new TimedDouble(value));
			// Value is written to the scaled ".setting" property of deviceName.
			String settingName = deviceName + ".setting";
			try { PXIETiming.settingJob.setData(settingName, timedValue); }
			catch(JobException je) 
			{
				// A failed setting is reported with facility code and error number; lastSet
				// already holds the new value.
				String deviceProblem = deviceName + " " + je.getFacilityCode() + " " + je.getErrorNumber();
				amw.severe(deviceProblem, Color.red);
				amw.severe("       " + je.toString(), Color.red);
			}
			
			/* Kill the window */
			d.setVisible(false);
			d.dispose();
			return;			
		}
	}
}
