/*
 * Handles a selection in a combo box inside a setting dialog. The selected index picks a raw value
 * from validValues, which is logged in hex and then sent as a short to the device's ".setting.raw"
 * request through the shared PXIETiming.settingJob. In testing mode, or when the index is past the
 * end of validValues, nothing is sent. The dialog is hidden and disposed on every path that gets
 * past the source check.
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

public class SetShDAQControlListener  implements ActionListener
{
	String deviceName;
	JDialog dialog;
	int[] validValues;
	boolean testing;
 
    /**
     * validValues maps combo-box indices to raw setting values, so entry i must belong to item i
     * of the combo box that fires this listener.
     */
    public SetShDAQControlListener(String deviceName, JDialog dialog, int[] validValues, boolean testing)
	{
        this.deviceName = deviceName;
        this.dialog = dialog;
        this.validValues = validValues;
        this.testing = testing;
    }
 		
    public void actionPerformed(ActionEvent ev) {

    	Object obj = ev.getSource();
    	
    	// Events from any other source are ignored, and the dialog then stays open.
    	if (obj instanceof JComboBox) {
    		int itemSelected = ((JComboBox) obj).getSelectedIndex();
            ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
    		
    		// An index past the value table closes the dialog without logging or setting anything.
    		if (itemSelected >= validValues.length) {
    			dialog.setVisible(false);
    			dialog.dispose();
    			return;
    		}
    		
    		int settingValue = validValues[itemSelected];
            // The message is logged before the testing check, so testing mode still reports the
            // value it would have sent.
            messageWindow.info("Set device " + deviceName + " to $" + Integer.toHexString(settingValue),
         		   darkGreen);
    		
            if (testing) {
    			dialog.setVisible(false);
    			dialog.dispose();
    			return;
            }
            
            // set the device to the selected value
    
            TimedShort setValue = new TimedShort((short) settingValue);
            DAQData.Reply timedSetValue = TimedNumberFactory.toProto(setValue);
            String drf = deviceName + ".setting.raw";

            // A JobException is only logged, so the dialog below still closes after a failed set.
            try {
            	PXIETiming.settingJob.setData(drf, timedSetValue);
       	 	} catch  (JobException e) {
       	 		messageWindow.severe(deviceName + " " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
       	 		messageWindow.severe("       " + e.toString(), Color.red);
            } 
  
			dialog.setVisible(false);
			dialog.dispose();
		}
    }

    public Color darkGreen = new Color(0x00, 0x64, 0x00);
}
