package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import javax.swing.JOptionPane;

public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {

	// ----------------  PbarDebuncherBPM attribute section -------------------------------
	
	private static boolean updateDAQ = false;
	/**
	 * This field is static, so a change made in one frame applies to every instance.
	 */
	private static long updateTime = 2000;	// update time in milliseconds
	private static boolean updateLiveDataMinusRecalledRecord = false;
	private static boolean classBugs = false;

	
	// --------------------------------------------------------------
	
	
	
	// Asks the operator for a new DAQ update time in seconds and applies it if it lies within 2 - 100 seconds.
	private void setUpdateTime()   {
		
		displaySomeStatus("Time: " + timeStamper() + " Update Live Data menu item selected" + " Current Update Time is " + updateTime + " ( mS )" );
		publishMessage("Time: " + timeStamper() + " Update Live Data menu item selected" + " Current Update Time is " + updateTime + " ( mS )" );
		if(classBugs)   { System.out.println("Time: " + timeStamper() + " Update Live Data menu item selected" + " Current Update Time is " + updateTime + " ( mS )" ); }
		
		
		
		// Any update job is stopped before the dialog opens, and no exit below restarts it,
		// including cancel, bad input and out-of-range input.
		if(updateDAQ || updateLiveDataMinusRecalledRecord )   {  stopBPMJob();  }
		
		// The dialog is prefilled with the current value in seconds, e.g. 2000 ms shows as "2.0".
		Double currentUpdateTime = new Double( updateTime * 0.001 );
		StringBuffer currentUpdateTimeValueString = new StringBuffer(currentUpdateTime.toString() );
		
		Float time;
		
		String input = (String)JOptionPane.showInputDialog(
	               null,
	               "Enter Update Time in Seconds.  Current Update Time is " + updateTime * 0.001 + " ( Sec )",  
	               " DAQ Update Time ",
	               JOptionPane.QUESTION_MESSAGE,
	               null,
	               null,
	               currentUpdateTimeValueString);
		
		try {
			time = new Float(Float.parseFloat(input));
		}
		catch(NumberFormatException nfe)   { 
			JOptionPane.showMessageDialog(null," Incorrect Update Value Entered! "," ERROR ",JOptionPane.ERROR_MESSAGE);
			displaySomeStatus("Time: " + timeStamper() + " Incorrect Update Value Entered: " );
			publishMessage("Time: " + timeStamper() + " Incorrect Update Value Entered: " );
			if(classBugs)   { System.out.println("Time: " + timeStamper() + "Incorrect Update Value Entered: " ); }
			return; 
		}
		catch(Exception ex)   { 
			// dialog cancelled (null input)
			displaySomeStatus("Time: " + timeStamper() + " No Update Time Change Has Been Made!" );
			publishMessage("Time: " + timeStamper() + " No Update Time Change Has Been Made!" );
			if(classBugs)   { System.out.println("Time: " + timeStamper() + "No Update Time Change Has Been Made!" ); }
			return; 
		}
		
		// Both bounds are inclusive, so 2.0 and 100.0 are accepted. After a successful change,
		// updateTime always lies between 2000 and 100000 ms.
		if( time.floatValue() < 2.0 || time.floatValue() > 100.0 )   {   
			 JOptionPane.showMessageDialog(null," Out-Of-Bounds Value Entered ->  " + time + "   Bounds are: 2.0 Seconds - 100 Seconds! \n"," ERROR ",JOptionPane.ERROR_MESSAGE);
			 displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Update Time Entered: " + time );
			 publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Update Time Entered: " + time );
			 if(classBugs)   { System.out.println("Time: " + timeStamper() + "Out-Of-Bounds Update Time Entered: " + time ); }
			 return;
		}
		else   {
			// Change value:
			updateTime = (long)Math.ceil(time.floatValue() * 1000.0);    // x 1000 to get milliseconds
			displaySomeStatus("Time: " + timeStamper() + " New DAQ Update Time is " + updateTime * 0.001 + " ( Sec )");
			publishMessage("Time: " + timeStamper() + " New DAQ Update Time is " + updateTime * 0.001 + " ( Sec )");
			if(classBugs)   { System.out.println("Time: " + timeStamper() + " New DAQ Update Time is " + updateTime * 0.001 + " ( Sec )"); }
			return;
		}
	
	}
	

}
