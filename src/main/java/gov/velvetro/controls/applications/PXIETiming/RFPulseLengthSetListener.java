package gov.velvetro.controls.applications.PXIETiming;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;

/**
 * Call back on every change of value in an <b>NumberDialog</b> dialog.
 *
 */

class RFPulseLengthSetListener implements PropertyChangeListener 
{
String deviceName;
JDialog dialog;

public	Color darkGreen = new Color(0, 100, 0);

	/**
	 * 
	 * @param deviceName			name of the device that will be set 
	 * 								in response to a successful parsing of input
	 * @param dialog				dialog closed after the setting
	 *
	 */
	RFPulseLengthSetListener(String deviceName, JDialog dialog)
	{
		this.deviceName = deviceName;
		this.dialog = dialog;
	}

	/**
	 *  Parse <b>Double</b> input and set corresponding  
	 *  device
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
		// The field's value must be a Number; input is only acted on once the field commits it.
		double value = ((Number)formattedTextField.getValue()).doubleValue();
		
		/* Open and use the Application Message Window for error messages */
		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		
		/* Send message to be set */
		amw.info("Set device " + deviceName + " to " + value, darkGreen);
		
		/* Replace every occurrence of the name's second character with '_' */
		char c = deviceName.charAt(1);
		// The setting goes to the rewritten name, while every log message uses the name as given.
		TimedError te = DIODMQ.setDevice(deviceName.replace(c, '_'), value);
		
		// Error number 0 means success; any other value is reported, with text looked up from the
		// facility code and number.
		if(te.getErrorNumber() != 0)
		{
			// Stays a single space when the error-code lookup throws, so the severe message is
			// still logged.
			String errText = " "; 
			try { 
				int errCode = AcnetError.facilityErrorToErrorCode(te.getFacilityCode(), te.getErrorNumber());
				errText = AcnetError.errorCodeToText(errCode);
			} 
			catch(Exception e) {;}
			
			amw.severe("Error Setting " + deviceName, Color.red);
			amw.severe("  " + te + "  " + errText, Color.red);
			
		}
		else amw.info(deviceName + " Set Successfully", darkGreen);
		
		/* Kill the window */
		dialog.setVisible(false);
		// The dialog is closed whether the setting succeeded or failed.
		dialog.dispose();

	}

}
