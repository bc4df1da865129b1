package gov.velvetro.controls.applications.pbardebuncherbeamprep;

import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * This is a GUI program that operators can use to set the parameters used to prepare the beam
 * in the Debuncher Ring.
 */

public final class PbarDebuncherBeamPrep extends JControlsFrame implements ReadingCallback, SettingCallback, SettingCompleteCallback, ActionListener, DigitalStatusCallback, DataEventObserver
{
	
/*
 * Logger for this class.
 */

	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbarDebuncherBeamPrep");

    /**
     * The four input fields are read only when their action bit is set in actionsToTakeBitSet.
     */
    private JTextField moveBeamInputField = null;
    
    private JTextField heatBeamVertInputField = null;
    
    private JTextField heatBeamHorizInputField = null;

    private JTextField moveHorizontalScraperField = null;

	/**
	 * Shared by all instances. displaySomeStatus writes to it.
	 */
	public static ControlsWidget  statusbar;

	/**
	 * Static, so the debug-print switch affects every instance. setClassBugs changes it for all of
	 * them.
	 */
	private static boolean classBugs = false;


    private JProgressBar testingProgress = null;

    private JSimpleControlsFrame testingProgressFrame = null;

    // Bit sets holding the actions to take and the action sub-steps that have been started

	private static BitSet actionsToTakeBitSet = null;

	private static BitSet actionsSubStepsBitSet = null;
    
    // Variable to control the thread that will execute the actions of the beam prep parameter setting 
	
	private static ExecuteActionList executeActionList = null;

	/**
	 * Static, so the abort flag is shared by every instance of this frame.
	 */
	private static boolean abortActions = false;

	/**
	 * Holds the device array of the most recent setting or reading. Each step replaces it.
	 */
	private String[] acnetDAQDevices = null;
	
	/**
	 * Holds the values of the most recent setting. They pair with acnetDAQDevices by index at the
	 * time of the call.
	 */
	private double[] acnetDAQDeviceValuesToSet = null;

	// Setting values last sent to the DRF2 and DRF3 devices
	
	private double D_R3LLAS = -1.0;
	
	private double D_R3LLAM = -1.0;

	private double D_R2LLAM = -1.0;
	
	// Variable to hold the frequency the operator entered to move the beam to
	
	private double moveBeamToFrequency = 0.0;
	
	// Variable to hold the emittance value to target for the horizontal plane during heating
	
	private double horizEmittance = 0.0;

	// Variable to hold the emittance value to target for the vertical plane during heating
	
	private double vertEmittance = 0.0;

	private double desiredScraperPositionX = -1.0;


/**
 * This method sets the D:RJ306F to 200 to fully retract the horizontal scraper out of the beam.  This
 * is accomplished by placing a setting on the given device and creating a reading of this device.  Other
 * methods handle the reading callback from this device.
 */

	private void retractHorizontalScraper()
	{
		displaySomeStatus("Time: " + timeStamper() + " retractHorizontalScraper()");
		publishMessage("Time: " + timeStamper() + " retractHorizontalScraper()");

		if ( classBugs )
		{
			System.out.println("Time: " + timeStamper() + " retractHorizontalScraper()");
		}
	      
		addActionResultsText("Time: " + timeStamper() + " Begin retracting horizontal scrapper\n");

		createProgressBar(0, 100, "Retract Horizontal Scraper", true);
		
		// Bit 32 marks the retract-scraper sub-step as started. The other sub-steps use bit 34
		// (DRF2), bit 36 (DRF3 part 1) and bit 37 (DRF3 part 2).
		actionsSubStepsBitSet.set(32, true);

		String[] retractHorizScraperDeviceNameSetting = { "D:RJ306F" };
	      
		acnetDAQDevices = retractHorizScraperDeviceNameSetting;

		double[] retractHorizScraperSettingValue = { 200.0 };

		acnetDAQDeviceValuesToSet = retractHorizScraperSettingValue;
	      
		setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Retract Horizontal Scraper.  Setting D:RJ306F");

		addActionResultsText("Time: " + timeStamper() + " Setting D:RJ306 value to 200\n");

		// The reading names the device with "|" where the setting above used ":". It is a separate
		// array from the one handed to setACNETDevices.
		String[] retractHorizScraperDeviceNameStatus = { "D|RJ306F" };
	      
		// acnetDAQDevices is overwritten here. After this method it holds the reading array, not
		// the setting array.
		acnetDAQDevices = retractHorizScraperDeviceNameStatus;

		readACNETDevices(acnetDAQDevices, "Retract Horizontal Scraper.  Reading D:RJ306F");

		addActionResultsText("Time: " + timeStamper() + " Waiting for D:RJ306 to get to the limit\n");
	}


/**
 * This method reports the ramp DRF2 step; it makes no settings.
 */

	private void rampDRF2()
	{

	    // Logs this step only. It sends no setting and starts no reading.
	    displaySomeStatus("Time: " + timeStamper() + " rampDRF2()");
	    publishMessage("Time: " + timeStamper() + " rampDRF2()");

	    if ( classBugs )
	    {
	    	System.out.println("Time: " + timeStamper() + " rampDRF2()");
	    }
	}


/**
 * This method sets the D:R2LLAM device to 0 volts and starts reading it back.
 */

	private void setDRF2()
	{
	    displaySomeStatus("Time: " + timeStamper() + " setDRF2()");
	    publishMessage("Time: " + timeStamper() + " setDRF2()");

	    if ( classBugs )
	    {
	    	System.out.println("Time: " + timeStamper() + " setDRF2()");
	    }

	    addActionResultsText("Time: " + timeStamper() + " Begin setting DRF2 to 0 volts\n");

	    createProgressBar(0, 100, "Set DRF2 To Zero Volts", true);

		actionsSubStepsBitSet.set(34, true);

		String[] setDRF2DeviceName = { "D:R2LLAM" };
	      
		acnetDAQDevices = setDRF2DeviceName;

		double[] temp = new double[1];

		temp[0] = 0.0;

		// D_R2LLAM is assigned before the setting is sent. This happens regardless of how the
		// setting completes.
		D_R2LLAM = 0.0;
	       
		acnetDAQDeviceValuesToSet = temp;
	       
		setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Set DRF2 To Zero Volts.  Setting D:R2LLAM");
	       
		addActionResultsText("Time: " + timeStamper() + " Setting D:R2LLAM value to 0.0 volts \n");
	       
		readACNETDevices(acnetDAQDevices, "Set DRF2 To Zero Volts.  Reading D:R2LLAM");
	       
		addActionResultsText("Time: " + timeStamper() + " Waiting for D:R2LLAM to go to zero volts\n");
	}


/**
 * This method sets DRF3.  Part 1 sets D:R3LLAS to 1 and D:R3LLAM to 0; part 2 sets D:R3LLAS to 10.
 */

	private void setDRF3(int whichPart)
	{
	    // Both parts log the same status text. Only the results text shows which part ran.
	    displaySomeStatus("Time: " + timeStamper() + " setDRF3()");
		publishMessage("Time: " + timeStamper() + " setDRF3()");

		if ( classBugs )
	    {
	    	System.out.println("Time: " + timeStamper() + " setDRF3()");
	    }
	      
		// Part 1 sends both DRF3 settings and reads both devices back.
		if ( whichPart == 1 )
		{	 
			addActionResultsText("Time: " + timeStamper() + " Begin setting DRF3 to 0 Bits\n");

			createProgressBar(0, 100, "Set DRF3 To Zero Volts", true);
			
			actionsSubStepsBitSet.set(36, true);

			String[] setDRF3DeviceNamesSettingsPartA = { "D:R3LLAS", "D:R3LLAM" };
	          
			acnetDAQDevices = setDRF3DeviceNamesSettingsPartA;

			// Values pair with the device names by index: D:R3LLAS gets 1.0 and D:R3LLAM gets 0.0.
			// Reordering one array without the other swaps the settings.
			double[] setDRF3DeviceSettingsValuesPartA = { 1.0, 0.0 };

			acnetDAQDeviceValuesToSet = setDRF3DeviceSettingsValuesPartA;

			// These fields record what is being sent, and they are assigned before the setting
			// call. They hold the new values even if the setting is never acknowledged.
			D_R3LLAM = 0.0;
			
			D_R3LLAS = 1.0;              

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Set DRF3 part A.  Setting D:R3LLAS and D:R3LLAM");

			DecimalFormat df = new DecimalFormat("0.0");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAM value to " + df.format(D_R3LLAM) + " Bits \n");
		
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAS value to " + df.format(D_R3LLAS) + " mS/B \n");
		
			String[] setDRF3DeviceNameReadingPartA = { "D:R3LLAS", "D:R3LLAM" };

			acnetDAQDevices = setDRF3DeviceNameReadingPartA; 

			readACNETDevices(acnetDAQDevices, "Set DRF3 part A.  Reading D:R3LLAS & D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Waiting for D:R3LLAM to go to 0 Bits and D:R3LLAS to 1 mS/B\n");
		}

		// The two parts are independent checks. A whichPart other than 1 or 2 does nothing at all,
		// and marks no sub-step.
		if ( whichPart == 2 )
		{
			// Part 2 creates no progress bar. testingProgressFrame still refers to whichever frame
			// the last createProgressBar call made.
			actionsSubStepsBitSet.set(37, true);
	
			addActionResultsText("Time: " + timeStamper() + " Begin setting D:R3LLAS to 10.0 Bits\n");
	
			String[] setDRF3DeviceNamePartB = { "D:R3LLAS" };
	
			acnetDAQDevices = setDRF3DeviceNamePartB;
	
			double[] setDRF3DeviceSettingsValuesPartB = { 10.0 };
	
			acnetDAQDeviceValuesToSet = setDRF3DeviceSettingsValuesPartB;
	
			D_R3LLAS = 10.0;
			
			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Set DRF3 part B.  Setting D:R3LLAS to 10.0 mS/B");
	
			// The reading reuses the same one-element array that was just passed for the setting.
			readACNETDevices(acnetDAQDevices, "Set DRF3 part B.  Reading D:R3LLAS");
	
			addActionResultsText("Time: " + timeStamper() + " Waiting for D:R3LLAS to go to 10.0 Bits\n");
		}
	}


/**
 * This method makes sure the operator entered data values (move beam to frequency, vertical emittance,
 * horizontal emittance and horizontal scraper position) are within the limits.
 * 
 * @return integers for program status. 0 is ok, -1 if bad parameter value entered
 */

	private int checkParameterValues()
	{
		double moveBeamToFrequencyTemp = 0.0;

		addActionResultsText("Time: " + timeStamper() + " Checking input parameter values before beginning any actions\n");

		// Only the inputs whose action bits are set (3, 5, 6 and 16) are parsed. An unselected
		// field may hold any text without causing an error.
		if ( actionsToTakeBitSet.get(3) )
		{
		    String freqTextValue = new String(moveBeamInputField.getText());

		    try
	    	{
		    	// An empty or non-numeric field makes parseDouble throw. Leading and trailing
		    	// blanks are accepted.
		    	moveBeamToFrequencyTemp = Double.parseDouble(freqTextValue);
	    	}

	    	catch ( Exception ex )
	    	{
	    		postErrorMessage("Incorrect frequency value entered: " + freqTextValue);
	    		publishMessage("Incorrect frequency value entered: " + freqTextValue + " " + ex.toString());
	    		addActionResultsText("Time: " + timeStamper() + " Move beam to frequency value entered was incorrect...exception error caught!\n");
	    		// Checking stops at the first bad field, so the operator sees one error dialog per
	    		// Run. Fields checked earlier in this call have already been stored.
	    		return -1;
	    	}

		    // The range is inclusive at both ends. For example, 589850.0 and 590180.0 pass, while
		    // 590180.5 fails.
		    if ( moveBeamToFrequencyTemp < 589850.0 || moveBeamToFrequencyTemp > 590180.0 )
		    {

		    	postErrorMessage("ERROR...Move beam to frequency value entered is incorrect!  Value entered = " + moveBeamToFrequencyTemp + "\nLimits are: " + 589850.0 + " to " + 590180.0 + " Hz.");
		    	addActionResultsText("Time: " + timeStamper() + " Move beam to frequency value entered was incorrect " + moveBeamToFrequencyTemp + " Hz\n");
		    	return -1;
		    }

		    // The field is assigned only after both parsing and the range check pass. An invalid
		    // entry leaves the previous value in place.
		    moveBeamToFrequency = moveBeamToFrequencyTemp;

		    if ( classBugs )
		    {
	    		System.out.println("Frequency to move to = " + moveBeamToFrequency);
		    }
		    addActionResultsText("Time: " + timeStamper() + " User freqency value entered: " + moveBeamToFrequency + "\n");
		}

		if ( actionsToTakeBitSet.get(5) )
		{
			addActionResultsText("Time: " + timeStamper() + " Retriving user's entered vertical emittance value\n");

			double vertEmittanceTemp = 0.0;

			String vertEmittValue = new String(heatBeamVertInputField.getText());

			try
			{
				vertEmittanceTemp = Double.parseDouble(vertEmittValue);
    		}

    		catch ( Exception ex )
    		{
	    		postErrorMessage("Incorrect vertical emittance value entered: " + vertEmittValue);
	    		publishMessage("Incorrect vertical emittance value entered: " + vertEmittValue + " " + ex.toString());
	    		addActionResultsText("Time: " + timeStamper() + " Vertical emittance value entered is incorrect...exception error caught\n!");
	    		return -1;
    		}

		    // Emittance limits are 0.0 to 40.0 inclusive for both planes.
		    if ( vertEmittanceTemp < 0.0 || vertEmittanceTemp > 40.0 )
		    {
		    	postErrorMessage("ERROR...Vertical emittance value entered is incorrect!  Value entered = " + vertEmittanceTemp + "\nLimits are: " + 0.0 + " to " + 40.0 + " pi mm mr");
		    	addActionResultsText("Time: " + timeStamper() + " Vertical emittance value entered is incorrect " + vertEmittanceTemp + "\n");
		    	return -1;
		    }

		    vertEmittance = vertEmittanceTemp;

		    if ( classBugs )
		    {
		    	System.out.println("Vertical emittance = " + vertEmittance); 	
		    }
		    addActionResultsText("Time: " + timeStamper() + " User vertical emittance value entered = " + vertEmittance + "\n");
		}
	       
		if ( actionsToTakeBitSet.get(6) )
		{
			addActionResultsText("Time: " + timeStamper() + " Retriving user's entered horizontal emittance value\n");

			double horizEmittanceTemp = 0.0;

			String horizEmittValue = new String(heatBeamHorizInputField.getText());

			try
			{
				horizEmittanceTemp = Double.parseDouble(horizEmittValue);
			}

	        catch ( Exception ex )
	        {
	        	postErrorMessage("Incorrect horizontal emittance value entered: " + horizEmittValue);
	        	publishMessage("Incorrect horizontal emittance value entered: " + horizEmittValue + " " + ex.toString());
	        	addActionResultsText("Time: " + timeStamper() + " Horizintal emittance value entered is incorrect...exception error caught!\n");
	        	return -1;
	        }

	        if ( horizEmittanceTemp < 0.0 || horizEmittanceTemp > 40.0 )
	        {
		    	postErrorMessage("ERROR...Horizontal emittance value entered is incorrect!  Value entered = " + horizEmittanceTemp + "\nLimits are: " + 0.0 + " to " + 40.0 + " pi mm mr");
		    	addActionResultsText("Time: " + timeStamper() + " Horizontal emittance value entered is incorrect " + horizEmittanceTemp + "\n");
		    	return -1;
	        }

	        horizEmittance = horizEmittanceTemp;
		    
	        if ( classBugs )
	        {
	        	System.out.println("Horizontal emittance = " + horizEmittance);
	        }
	        addActionResultsText("Time: " + timeStamper() + " User horizontal emittance value entered = " + horizEmittance + "\n");
		}
	        
		if ( actionsToTakeBitSet.get(16) )
		{
			addActionResultsText("Time: " + timeStamper() + " Retriving user's entered Horizontal Scraper Position value\n");

			double horizScaperTemp = 0.0;

			String horizEmittValue = new String(moveHorizontalScraperField.getText());

			try
			{
				horizScaperTemp = Double.parseDouble(horizEmittValue);
			}

	        catch ( Exception ex )
	        {
	        	postErrorMessage("Incorrect horizontal scraper position value entered: " + horizEmittValue);
	        	publishMessage("Incorrect horizontal scraper position value entered: " + horizEmittValue + " " + ex.toString());
	        	addActionResultsText("Time: " + timeStamper() + " Horizintal scraper position value entered is incorrect...exception error caught!\n");
	        	return -1;
	        }

	        // Scraper position limits are -300.0 to 300.0 inclusive.
	        if ( horizScaperTemp < -300.0 || horizScaperTemp > 300.0 )
	        {
		    	postErrorMessage("ERROR...Horizontal scraper position value entered is incorrect!  Value entered = " + horizScaperTemp + "\nLimits are: " + "-300" + " to " + "300");
		    	addActionResultsText("Time: " + timeStamper() + " Horizontal scraper position value " + horizScaperTemp + "\n");
		    	return -1;
	        }

	        // The initial -1.0 lies inside the accepted range, so it cannot be told apart from an
	        // entered -1.
	        desiredScraperPositionX = horizScaperTemp;
		    
	        if ( classBugs )
	        {
	        	System.out.println("Horizontal scraper position value = " + desiredScraperPositionX);
	        }
	        addActionResultsText("Time: " + timeStamper() + " Horizontal scraper position value = " + desiredScraperPositionX + "\n");
		}
			
	    return 0;
	}


/**
 * This method returns the current date and time in the default locale's date/time format.
 * 
 * @return a string containing date and time.
 */

	public static String timeStamper()
	{
		Date date = new Date();

		// A new formatter is obtained on each call, using the default locale's date and time
		// style.
		return DateFormat.getDateTimeInstance().format(date);
	}


/**
 * This method takes in a string and displays it in the "statusbar" ControlsWidget.
 * 
 * @param message - message to display.
 */

	public static void displaySomeStatus(String message)
	{
		// statusbar is static and must be assigned before any call, or this throws a
		// NullPointerException.
		statusbar.setText(message);
	}


/**
 * This method takes in a string and uses the MessageViewer and the logger.log methods to display it.
 * 
 * @param message - message to publish through various routes.
 */

	public static void publishMessage(final String message)
	{
		MessageViewer.publish(message);
		logger.log(Level.INFO, message);
	}


/**
 * This method takes in a string and uses the JOptionPane.showMessageDialog and logger.log 
 * methods to display an error message dialog and associated logger messages.
 * 
 * @param message - message to publish through various routes.
 */

	public static void postErrorMessage(final String message)
	{
		// showMessageDialog is modal and blocks the calling thread until the operator dismisses
		// it. The log entry is written only after that.
		JOptionPane.showMessageDialog(null, message," ERROR! ", JOptionPane.ERROR_MESSAGE);
		logger.log(Level.SEVERE, message);
	}


/**
 * This method takes in a string and uses the JOptionPane.showMessageDialog and logger.log 
 * methods to display a warning message dialog and associated logger messages.
 * 
 * @param message - message to publish through various routes.
 */

	public static void postWarningMessage(final String message)
	{
		JOptionPane.showMessageDialog(null, message," WARNING! ", JOptionPane.WARNING_MESSAGE);
		// Warnings are logged at INFO level, the same as information messages.
		logger.log(Level.INFO, message);
	}


/**
 * This method takes in a string and uses the JOptionPane.showMessageDialog and logger.log 
 * methods to display an information message dialog and associated logger messages.
 * 
 * @param message - message to publish through various routes.
 */

	public static void postInformationMessage(final String message)
	{
		JOptionPane.showMessageDialog(null, message," MESSAGE! ", JOptionPane.INFORMATION_MESSAGE);
		logger.log(Level.INFO, message);
	}


/**
 * This method defines the run and stop actions and registers them in the action map.
 */

	private void setupMenuActions()
	{
	    AbstractAction RunAction = new AbstractAction()
	    {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
	        {
	    		displaySomeStatus("Time: " + timeStamper() + " Run Action");
	    		publishMessage("Time: " + timeStamper() + " Run Action");

	    		if ( classBugs )
	    		{
	    			System.out.println("Time: " + timeStamper() + " Run Action");
	    		}
	    	      	
	    		// No thread is started unless every selected input parses and lies within its
	    		// limits.
	    		int status = checkParameterValues();

	    		if ( status != 0 )
	    		{
	    			return;
	    		}
	    	      
	    		executeActionList = null;
	    	      
	    		System.gc();
	    	      
	    		// A new worker is created on every Run that passes the checks. The reference to
	    		// any earlier one is dropped.
	    		executeActionList = new ExecuteActionList();

	    		executeActionList.start();
	        }
	    };
      
	    AbstractAction StopAction = new AbstractAction()
	    {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
	        {
	    		displaySomeStatus("Time: " + timeStamper() + " Stop Action");
	    		publishMessage("Time: " + timeStamper() + " Stop Action");

	    		if ( classBugs )
	    	    {
	    	    	System.out.println("Time: " + timeStamper() + " Stop Action");
	    	    }
	    	      
	    		// Stop only raises this static flag. Nothing here halts the action list directly.
	    		abortActions = true;

	    		if ( classBugs )
	    	    {
	    	    	System.out.println("Time: " + timeStamper() + " abortActions =" + abortActions);
	    	    }
	        }
	    };
      
	    ActionMap am = getActionMap();
	    // These strings are the keys under which the actions are stored in this frame's action
	    // map.
	    am.put("RunAction", RunAction);
	    am.put("StopAction", StopAction);
	}


/**
 * This method setups up the progress bar.
 * 
 * @param start - int for start value.
 * @param end - int for end value.
 * @param title - String for title for progress bar
 * @param state - boolean for indeterminate state of progress bar.
 */

	private void createProgressBar(int start, int end, String title, boolean state)
	{
		// Every call builds a new bar and a new frame. The fields then refer only to the newest
		// pair.
		testingProgress = new JProgressBar(start,end);
	    
		testingProgress.setIndeterminate(state);
	    
		testingProgress.setEnabled(true);
	    
		testingProgress.setVisible(true);
	    
		// A percentage string is painted only on a determinate bar.
		if ( state == false )
	    {
			testingProgress.setStringPainted(true);
	    }

		testingProgressFrame = new JSimpleControlsFrame();
	    
		testingProgressFrame.setSize(400, 75);
	    
		testingProgressFrame.getContentPane().setLayout(new GridLayout(1, 1));
	    
		testingProgressFrame.getContentPane().add(testingProgress);

		testingProgressFrame.setTitle(title);

		testingProgress.setEnabled(true);
	        
		testingProgressFrame.setVisible(true);

		// Passing null centres the progress frame on the screen. It is called after setVisible, so
		// the frame is moved after it appears.
		testingProgressFrame.setLocationRelativeTo(null);

	    // This packs the controls frame itself, not testingProgressFrame, which keeps its 400 by
	    // 75 size.
	    pack();
	}


/**
 * This method set the value of classBugs.
 * 
 * @param onOff - boolean
 */

	public static void setClassBugs(boolean onOff)
	{
		classBugs = onOff;
	}

	
/**
 * This method returns the current value of classBugs.
 * 
 * @return boolean with classBugs value
 */

	public static boolean isClassBugs()
	{
		return classBugs;
	}
	

/**
 * This method returns the name of the class instance.
 */

	@Override
	public String toString()
	{
		// Returns only the class name and hash, instead of the component's full state text.
		return getClass().getName()+ '@' + Integer.toHexString(hashCode());
	}
}
