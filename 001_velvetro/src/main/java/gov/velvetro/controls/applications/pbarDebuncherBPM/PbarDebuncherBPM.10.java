package gov.velvetro.controls.applications.pbarDebuncherBPM;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

/**
 * Frame for the Pbar Debuncher BPM display. Its mode flags are static, so all instances share one
 * mode, and the menu methods always work on the frame held in pbarDebuncherBPM.
 */
public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback
{
    /** boolean for one time data acquisition **/
	private static boolean oneTime                     = false;
	/** boolean to update the live data display **/
	private static boolean updateDAQ                   = false;
	/** boolean to figure the difference between values if true **/
	private static boolean displayDifferenceValues     = false;
	/** boolean to update the live data display minus a recalled record **/
	private static boolean updateLiveDataMinusRecalledRecord = false;
	/** boolean for one time live data display minus a recalled record **/
	private static boolean oneTimeLiveDataMinusRecalledRecord = false;
	/** boolean to turn on save capability **/
	private static boolean canSaveData                 = false;
	/** boolean to see if a record has been recalled **/
	private static boolean recordRecalled              = false;
	/** boolean to set position scale factor **/
	private static boolean positionScaleFactorSet      = false;
	/** boolean no quad display **/
	private static boolean noQuadDisplay               = true;
	/** boolean for quad display of difference data **/
	private static boolean quadDiffPositionDisplayOnly = false;
	/** boolean for quad display of adjusted difference data **/
	private static boolean quadAdjustedDiffPositionDisplayOnly = false;
	/** boolean for quad display of difference and adjusted difference data **/
	private static boolean quadDiffAndAdjustedPositionDisplay  = false;
	/** boolean to turn on debug output **/
	private static boolean classBugs                   = false;
	/** number of recalled record one **/
	private static int recalledRecordNumberOne         = 0;
	/** number of recalled record two **/
	private static int recalledRecordNumberTwo         = 0;
	/** suffix appended to the window title **/
	private String titleExtension;
	/** horizontal position values **/
	private double[][] horizontalPositionValues        = new double[1][60];
	/** vertical position values **/
	private double[][] verticalPositionValues          = new double[1][60];
	/** Pbar Debuncher BPM frame instance **/
	private static PbarDebuncherBPM pbarDebuncherBPM   = null;
	/** Pbar Debuncher BPM toolbar variable **/
    private static ControlsWidget toolbar;
    
	/** method to set the acquisition state from the DAQ type menu selection
	*/
	private void checkDAQTypeMenu()
	{
		// pbarDebuncherBPM must be set before this runs. Menu 4 is expected to hold radio items at
		// positions 0 and 1; other item types fail the cast.
		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	JMenu menu = menuBar.getMenu(4);
    	JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);  
    	JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);   
    	
    	// Item 0 sets one-time acquisition. It clears any recalled or difference state so the next
    	// reading is shown as plain live data.
    	if(mi0.isSelected())
    	{
    		displayDifferenceValues     = false;
    		recordRecalled              = false;
    		oneTimeLiveDataMinusRecalledRecord = false;
    		updateLiveDataMinusRecalledRecord  = false;
    		updateDAQ                   = false;
    		canSaveData                 = true;
    		positionScaleFactorSet      = true;
    		oneTime                     = true;
    		setQuadDisplayMenu(1);
    		// Fresh 1 x 60 arrays drop values left over from the previous mode.
    		horizontalPositionValues = new double[1][60];
    	    verticalPositionValues   = new double[1][60];
    	    
    	    // The quad flags are reset here as well as through setQuadDisplayMenu(1), so they stay
    	    // in step with the menu.
    	    noQuadDisplay                       = true;
    		quadDiffPositionDisplayOnly         = false;
    	    quadAdjustedDiffPositionDisplayOnly = false;
    	    quadDiffAndAdjustedPositionDisplay  = false;
    	}
    	// Item 1 sets continuous update. If neither item is selected, no state changes.
    	if(mi1.isSelected())
    	{
    		canSaveData                 = true;
    		positionScaleFactorSet      = true;
    		updateDAQ                   = true;
    		oneTimeLiveDataMinusRecalledRecord  = false;
    		updateLiveDataMinusRecalledRecord   = false;
    		displayDifferenceValues     = false;
    		recordRecalled              = false;
    		oneTime                     = false;
    		recalledRecordNumberOne     = 0;
            recalledRecordNumberTwo     = 0;
    		setQuadDisplayMenu(1);
    		horizontalPositionValues = new double[1][60];
    	    verticalPositionValues   = new double[1][60];
    	    
    		noQuadDisplay                       = true;
    		quadDiffPositionDisplayOnly         = false;
    	    quadAdjustedDiffPositionDisplayOnly = false;
    	    quadDiffAndAdjustedPositionDisplay  = false;
   	    }
	}
	
	/**
	 * Menu 3 is expected to hold four radio items. Each branch leaves exactly one of the four quad
	 * flags true.
	 */
	private static void checkQuadDisplayMenu()
	{
		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	JMenu menu = menuBar.getMenu(3);
    	JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);  
    	JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);
    	JRadioButtonMenuItem mi2 = (JRadioButtonMenuItem)menu.getItem(2);  
    	JRadioButtonMenuItem mi3 = (JRadioButtonMenuItem)menu.getItem(3);
    	
    	// The checks are independent. If more than one item were selected, the last one wins; if
    	// none is, the flags keep their values.
    	if(mi0.isSelected())
    	{
    		noQuadDisplay                       = true;
    		quadDiffPositionDisplayOnly         = false;
   	        quadAdjustedDiffPositionDisplayOnly = false;
   	        quadDiffAndAdjustedPositionDisplay  = false; 
    	}
    	if(mi1.isSelected())
    	{
    		noQuadDisplay                       = false;
    		quadDiffPositionDisplayOnly         = true;
    		quadAdjustedDiffPositionDisplayOnly = false;
   	        quadDiffAndAdjustedPositionDisplay  = false; 
    	}
    	if(mi2.isSelected())
    	{
    		noQuadDisplay                       = false;
    		quadDiffPositionDisplayOnly         = false;
   	        quadAdjustedDiffPositionDisplayOnly = true;
   	        quadDiffAndAdjustedPositionDisplay  = false; 
    	}
    	if(mi3.isSelected())
    	{
    		noQuadDisplay                       = false;
    		quadDiffPositionDisplayOnly         = false;
   	        quadAdjustedDiffPositionDisplayOnly = false;
   	        quadDiffAndAdjustedPositionDisplay  = true; 
    	}
    }	
	
    /** Method to set test buttons & their meanings
		@param test int
		@see ControlsWidget
		@see JMenuBar
	    @see JMenu
		@see JRadioButtonMenuItem 
	**/
	protected void setMenusForTesting(int test)
    {
    	// Test mode 1 hides the toolbar and disables menus 4 and 10. Mode 2 restores them. Any
    	// other value does nothing.
    	if(test == 1)
    	{
    		toolbar.setVisible(false);
    		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	    JMenu menu = menuBar.getMenu(4);
    	    menu.setEnabled(false);
    	    menu = menuBar.getMenu(10);
    	    menu.setEnabled(false);
    	}
    	if(test == 2)
    	{ 
    		toolbar.setVisible(true);
    		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	    JMenu menu = menuBar.getMenu(4);
    	    menu.setEnabled(true);
    	    menu = menuBar.getMenu(10);
    	    menu.setEnabled(true);
    	}
    }
	
	/** method to append message to title
	*/
	private void appendTitleMessage()
    {
		displaySomeStatus("Time: " + timeStamper() + " appendTitleMessage()");
	    publishMessage("Time: " + timeStamper() + " appendTitleMessage()");
	    if(classBugs)
	    {
	    	System.out.println("Time: " + timeStamper() + " appendTitleMessage()");
	    }
    	// Order matters because the first matching case sets the suffix and returns. The live
    	// cases are checked before the recall-only cases.
    	if(oneTime && !recordRecalled)
		 {
			 titleExtension = new String(": Live Data One Time DAQ");
			 return;
		 }
		 if(updateDAQ && !recordRecalled)
		 {
			 titleExtension = new String(": Live Data Update DAQ");
			 return;
		 }
		 // For example, oneTime with record 7 recalled gives ": Live Data One Time DAQ Minus
		 // Recalled Record 7". Record number 0 means no record, so a recall with number 0 matches
		 // none of these cases.
		 if(oneTime && recordRecalled && recalledRecordNumberOne != 0)
		 {
			 titleExtension = new String(": Live Data One Time DAQ Minus Recalled Record" + " " + recalledRecordNumberOne);
			 return;
		 }
		 if(updateDAQ && recordRecalled && recalledRecordNumberOne != 0)
		 {
			 titleExtension = new String(": Live Data Update DAQ Minus Recalled Record" + " " + recalledRecordNumberOne);
			 return;
		 }
		 // If no case matches, titleExtension keeps its previous value.
		 if(recordRecalled && !oneTime && !updateDAQ && recalledRecordNumberOne != 0 && recalledRecordNumberTwo == 0)
		 {
			 titleExtension = new String(": Recalled Record" + " " + recalledRecordNumberOne);
			 return;
		 }
		 if(recordRecalled && !oneTime && !updateDAQ && recalledRecordNumberOne != 0 && recalledRecordNumberTwo != 0)
		 {
			 titleExtension = new String(": Recalled Record" + " " + recalledRecordNumberOne + " Minus " + recalledRecordNumberTwo);
			 return;
		 }	
    }
}
