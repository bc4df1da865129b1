package gov.velvetro.controls.applications.pbartargetsem;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Fetches the logged history of twelve devices over one time range and copies each result into a
 * shared PbarTargetSemLoggedData while a progress window is shown. getLoggedSemData is an ordinary
 * method, so it blocks whichever thread calls it until all fetches end or the user aborts.
 */
public final class PbarTargetSemRetrieveLoggedData extends Thread
{
	
	/**
	 * Static, so setClassBugs switches the debug printing for every instance at once.
	 */
	private static boolean classBugs = false;   // Class debug flag 
	
	// variables 
	private Date startTime = null;
	private Date stopTime = null;

	/**
	 * Each device keeps its own D44Variable, because after a failed fetch the error text is read
	 * back from that same object.
	 */
	private D44Variable d_tsmha = new D44Variable();
	private D44Variable d_tsmva = new D44Variable();
	private D44Variable d_tsmhs = new D44Variable();
	private D44Variable d_tsmvs = new D44Variable();
	private D44Variable d_tsmhm = new D44Variable();
	private D44Variable d_tsmvm = new D44Variable();
	private D44Variable d_tsmhwa = new D44Variable();
	private D44Variable d_tsmvwa = new D44Variable();
	private D44Variable d_tsmwdw = new D44Variable();
	private D44Variable d_tsmthr = new D44Variable();
	private D44Variable d_trsmx = new D44Variable();
	private D44Variable d_trsmy = new D44Variable();


	// Device data storage for retrieved log data
	private PbarTargetSemLoggedData theLoggedData = null;
	
	// Progress bar variables 
	private JProgressBar progress = null;
    private JSimpleControlsFrame progressFrame = null;


	/**
	 * Class Constructor
	 * 
	 * @param start
	 * 			Starting Date for log data retrieval
	 * 
	 * @param stop
	 * 			Ending Date for log data retrieval
	 * 
	 * @param theLog
	 * 			Reference to the PbarTargetSemLoggedData class to access data.
	 */
	
    public PbarTargetSemRetrieveLoggedData(Date start, Date stop, PbarTargetSemLoggedData theLog)
    {
    	// Initialize variables
    	startTime = start;
    	// Both dates are kept by reference, so changing them before getLoggedSemData runs changes
    	// the range that is fetched.
    	stopTime = stop;
    	// Not checked for null; a null log makes getLoggedSemData throw when it stores the first
    	// count.
    	theLoggedData = theLog;
    	
    }


	/**
	 * Method to retrieve logged data. It uses the data ranges that were passed
	 * to the constructor.  Any error on the retrieval of any
	 * data will pop up an error and option dialog to inform the user.
	 * 
	 * @return boolean 
	 *         result of the finished method alerting to possible errors. 
	 *         True - an error occurred and the user chose not to continue.
	 *         False - the retrieval ran to the end.
	 */

	public boolean getLoggedSemData()
	{
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " getLoggedSemData() method called" );
		PbarTargetSem.publishMessage("Time: " + PbarTargetSem.timeStamper() + " getLoggedSemData() method called" );
		if ( classBugs )
			System.out.println("Time: " + PbarTargetSem.timeStamper() + " getLoggedSemData() method called" );

		// Initialize and create pop-up progress bar to inform user of progress of data retrieval
		int progressMinVal = 0;
		int progressMaxVal = 100;
		String notice = "Retrieving Logged Data...  Please Wait";
		boolean buttonOption =  false;
		// Must run before any fetch, since every abort path and the normal end call
		// progressFrame.dispose() and each step calls progress.setValue. With buttonOption false
		// the bar is determinate and paints its percentage text.
		createProgressBar(progressMinVal, progressMaxVal, notice, buttonOption);

	    // Retrieve logged data for the specified time range.
		
		// Get the D:TSMHA log history for the specified time range. 
		try
		{
			// The bar advances by 8 after each of the first eleven devices (8, 16, ... 88). It is
			// set to 100 only after the twelfth, D:TSMTHR, so the last step is 12.
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMHA data retrieval" );
			// A failed fetch throws, and the catch below reads the error text from d_tsmha itself.
			d_tsmha.fetchOnLineData(startTime, stopTime, "D:TSMHA", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmha.getError().getACNetError() );

			// Only a No answer aborts. On Yes, or if the dialog is closed, execution falls through
			// and the count and values below are copied from d_tsmha as it stands after the failed
			// fetch. The same holds for every device below.
			if ( continueOptionDialog( d_tsmha.getError().getACNetError() ) )
			{
			    // Disposing before the return keeps the progress window from staying open after an
			    // abort.
			    progressFrame.dispose();
			    return true;
			}
		}	
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMHA data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmhaCount = d_tsmha.getNumberOfValues() ;
		theLoggedData.d_tsmha = d_tsmha.getAllValues();
		// Only D:TSMHA keeps its timestamps. They go to a static field of PbarTargetSemLoggedData,
		// so they are shared by every instance of that class rather than held by theLoggedData.
		PbarTargetSemLoggedData.d_tsmhaTimes = d_tsmha.getAllTimes();
		
		// Test print log data if classBugs is on 
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmhaCount; i++)
			{
				System.out.println( "D:TSMHA Value: " + i + " = " +  PbarTargetSemLoggedData.d_tsmhaTimes[0][i]);
			    
				// Create the timestamp 
			    long theTime = ( PbarTargetSemLoggedData.d_tsmhaTimes[0][i] * 1000L);
			    // The log times are treated as seconds and Date takes milliseconds. The long
			    // literal makes the product long, so 1,700,000,000 s becomes 1,700,000,000,000 ms
			    // without int overflow.
			    Date date = new Date(theTime);
			    System.out.println(timeStampFormat.format(date));
			}
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmhaCount; i++)
				System.out.println( "D:TSMHA Value: " + i + " = " +  theLoggedData.d_tsmha[0][i]);

		// Update the Progress Bar
		progress.setValue(8);
	
		
		// Get the D:TSMVA log history for the specified time range. 
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMVA data retrieval" );
			d_tsmva.fetchOnLineData(startTime, stopTime, "D:TSMVA", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmva.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmva.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMVA data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmvaCount = d_tsmva.getNumberOfValues() ;
		theLoggedData.d_tsmva = d_tsmva.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmvaCount; i++)
				System.out.println( "D:TSMVA Value: " + i + " = " +  theLoggedData.d_tsmva[0][i]);

		// Update the Progress Bar
		progress.setValue(16);

		
		// Get the D:TSMHS log history for the specified time range. 
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMHS data retrieval" );
			d_tsmhs.fetchOnLineData(startTime, stopTime, "D:TSMHS", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmhs.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmhs.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}

		}	
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMHS data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmhsCount = d_tsmhs.getNumberOfValues() ;
		theLoggedData.d_tsmhs = d_tsmhs.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmhsCount; i++)
				System.out.println( "D:TSMHS Value: " + i + " = " +  theLoggedData.d_tsmhs[0][i]);

		// Update the Progress Bar
		progress.setValue(24);

		
		// Get the D:TSMVS log history for the specified time range.
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMVS data retrieval" );
			d_tsmvs.fetchOnLineData(startTime, stopTime, "D:TSMVS", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmvs.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmvs.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}	
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMVS data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmvsCount = d_tsmvs.getNumberOfValues() ;
		theLoggedData.d_tsmvs = d_tsmvs.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmvsCount; i++)
				System.out.println( "D:TSMVS Value: " + i + " = " +  theLoggedData.d_tsmvs[0][i]);

		// Update the Progress Bar
		progress.setValue(32);

		
		// Get the D:TSMHM log history for the specified time range.
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMHM data retrieval" );
			d_tsmhm.fetchOnLineData(startTime, stopTime, "D:TSMHM", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmhm.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmhm.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMHM data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmhmCount = d_tsmhm.getNumberOfValues() ;
		theLoggedData.d_tsmhm = d_tsmhm.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmhmCount; i++)
				System.out.println( "D:TSMHM Value: " + i + " = " +  theLoggedData.d_tsmhm[0][i]);

		// Update the Progress Bar
		progress.setValue(40);

		
		// Get the D:TSMVM log history for the specified time range.
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMVM data retrieval" );
			d_tsmvm.fetchOnLineData(startTime, stopTime, "D:TSMVM", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmvm.getError().getACNetError() );
			if ( continueOptionDialog( d_tsmvm.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMVM data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmvmCount = d_tsmvm.getNumberOfValues() ;
		theLoggedData.d_tsmvm = d_tsmvm.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmvmCount; i++)
				System.out.println( "D:TSMVM Value: " + i + " = " +  theLoggedData.d_tsmvm[0][i]);

		// Update the Progress Bar
		progress.setValue(48);

		
		// Get the D:TSMHWA log history for the specified time range.
		// Returns 2D arrays, 0 is device array number, 1 is point in data array requested
	
		try
		{
			// [0:29] asks for elements 0 through 29, 30 in all, which is why the debug loop below
			// runs i < 30.
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMHWA[0:29] data retrieval" );
			d_tsmhwa.fetchOnLineData(startTime, stopTime, "D:TSMHWA[0:29]", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmhwa.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmhwa.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMHWA[0:29] data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmhwaCount = d_tsmhwa.getNumberOfValues(0);
		// The count stored just above comes from element 0 only. The debug loop uses it as the
		// length of all 30 rows.
		theLoggedData.d_tsmhwa = d_tsmhwa.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < 30; i++ )
				for (int j=0; j < theLoggedData.d_tsmhwaCount; j++)
				{
					// Only positive points are printed, so zero and negative values are left out
					// of the debug output.
					if ( theLoggedData.d_tsmhwa[i][j] > 0)
						System.out.println("D:TSMHWA[ " + i + " ][ " + j + " ] Value: = " +  theLoggedData.d_tsmhwa[i][j]);
				}

		// Update the Progress Bar
		progress.setValue(56);

		
		// Get the D:TSMVWA log history for the specified time range.  
		// Returns 2D arrays, 0 is device array number, 1 is point in data array requested
		
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMVWA[0:29] data retrieval" );
			d_tsmvwa.fetchOnLineData(startTime, stopTime, "D:TSMVWA[0:29]", "Estats") ;
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmvwa.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmvwa.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMVWA[0:29] data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmvwaCount = d_tsmvwa.getNumberOfValues(0);
		// As with D:TSMHWA, the count is taken from element 0 and used for all 30 rows.
		theLoggedData.d_tsmvwa = d_tsmvwa.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < 30; i++ )
				for (int j=0; j < theLoggedData.d_tsmvwaCount; j++)
				{
					if ( theLoggedData.d_tsmvwa[i][j] > 0)
						System.out.println("D:TSMVWA[ " + i + " ][ " + j + " ] Value: = " +  theLoggedData.d_tsmvwa[i][j]);
				}

		// Update the Progress Bar
		progress.setValue(64);

		
		// Get the D:TRSMX log history for the specified time range.
		try
		{
			// D:TRSMX and D:TRSMY are fetched before D:TSMWDW and D:TSMTHR, unlike the field
			// order. Progress values follow fetch position, not device, so reordering fetches
			// means moving the setValue numbers with them.
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TRSMX data retrieval" );
			d_trsmx.fetchOnLineData(startTime, stopTime, "D:TRSMX", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_trsmx.getError().getACNetError() );

			if ( continueOptionDialog( d_trsmx.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TRSMX data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_trsmxCount = d_trsmx.getNumberOfValues() ;
		theLoggedData.d_trsmx = d_trsmx.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_trsmxCount; i++)
				System.out.println( "D:TRSMX Value: " + i + " = " +  theLoggedData.d_trsmx[0][i]); 	

		// Update the Progress Bar
		progress.setValue(72);

		
		// Get the D:TRSMY log history for the specified time range.
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TRSMY data retrieval" );
			d_trsmy.fetchOnLineData(startTime, stopTime, "D:TRSMY", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_trsmy.getError().getACNetError() );

			if ( continueOptionDialog( d_trsmy.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}	
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TRSMY data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_trsmyCount = d_trsmy.getNumberOfValues() ;
		theLoggedData.d_trsmy = d_trsmy.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_trsmyCount; i++)
				System.out.println( "D:TRSMY Value: " + i + " = " +  theLoggedData.d_trsmy[0][i] );

		// Update the Progress Bar
		progress.setValue(80);
		
		
		// Get the D:TSMWDW log history for the specified time range.
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMWDW data retrieval" );
			d_tsmwdw.fetchOnLineData(startTime, stopTime, "D:TSMWDW", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmwdw.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmwdw.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMWDW data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmwdwCount = d_tsmwdw.getNumberOfValues() ;
		theLoggedData.d_tsmwdw = d_tsmwdw.getAllValues();

		// Test print log data if classBugs is on	
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmwdwCount; i++)
				System.out.println( "D:TSMWDW Value: " + i + " = " +  theLoggedData.d_tsmwdw[0][i] );

		// Update the Progress Bar
		progress.setValue(88);

		// Get the D:TSMTHR log history for the specified time range.
		try
		{
			PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Start D:TSMTHR data retrieval" );
			d_tsmthr.fetchOnLineData(startTime, stopTime, "D:TSMTHR", "Estats");
		}
		catch (Exception e)
		{
			if ( classBugs )
				System.out.println( d_tsmthr.getError().getACNetError() );

			if ( continueOptionDialog( d_tsmthr.getError().getACNetError() ) )
			{
			    progressFrame.dispose();
			    return true;
			}
		}	
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " Finished D:TSMTHR data retrieval" );

		// Assign values to the device variable
		theLoggedData.d_tsmthrCount = d_tsmthr.getNumberOfValues() ;
		theLoggedData.d_tsmthr = d_tsmthr.getAllValues();

		// Test print log data if classBugs is on
		if ( classBugs )
			for ( int i=0; i < theLoggedData.d_tsmthrCount; i++)
				System.out.println( "D:TSMTHR Value: " + i + " = " +  theLoggedData.d_tsmthr[0][i]);

		// Method completed so advertise messages.
		if ( classBugs )
			System.out.println("Time: " + PbarTargetSem.timeStamper() + " getLoggedSemData() method completed" );

		// Update the Progress Bar
		progress.setValue(100);

		// Pause for a second so the progress bar will be viewable
		try
		{
		    // An interrupt only shortens this pause. It is caught and ignored, and the method
		    // still returns false.
		    Thread.sleep(1000);
		}
		catch (Exception ex)  {  ; }

		// Terminate the progress bar window 
	    progressFrame.dispose();

		// False means every fetch either succeeded or the user chose to continue past its error. A
		// false result alone does not mean every device's data came back.
		return false;
	}


	/**
	 * Method to create a progress bar with a textual status string to advertise
	 * the progress for the user.
	 * 
	 * @param minVal
	 *        minimum value for the starting point in the progression of the fill
	 * @param maxVal
	 *        maximum value for the ending point in the progression of the fill
	 * @param notice
	 *        the textual string to advertise the output of what is in progress
	 * @param button
	 *        boolean value to set animation to the fill. True is animate fill.
	 */
	
	public void createProgressBar(int minVal, int maxVal, String notice, boolean button)
	{
		// getLoggedSemData passes 0 and 100, so its setValue steps read as percentages.
		progress = new JProgressBar(minVal, maxVal);
		progress.setIndeterminate(button);
		progress.setEnabled(true);
		progress.setVisible(true);
		progress.setValue(0);
		progress.setStringPainted(true);

		// The String Painted conflicts with the .setIndeterminate such that if you look closely all the time
		// the progress bar animation is on the text for the string constantly turns on & off. 
		if ( !button )
			progress.setStringPainted(true);
		
		// Create the progress bar window.   
		progressFrame = new JSimpleControlsFrame();
		// A 1x1 grid makes the bar fill the whole 400 by 75 frame.
		progressFrame.getContentPane().setLayout(new GridLayout(1,1));
		progressFrame.getContentPane().add(progress);
		progressFrame.setTitle(notice);
		progressFrame.setResizable(false);
		progressFrame.setEnabled(true);
		progressFrame.setVisible(true);
		progressFrame.setSize(400, 75);
	}


	/**
	 * Method to create and display an option pane to ask if the user wants to continue
	 * once an error has occurred. 
	 * 
	 * @param error
	 *        The error string from the data retrieval call used to advise the user
	 *        what the possible error is and state of the system. 
	 * @return true if the user chose not to continue
	 */
	
	public boolean continueOptionDialog(String error)
	{
	    // Pop up an option dialog for user input 
		int returnedValue = JOptionPane.showConfirmDialog(null, error + "  Do you want to continue?", 
                "Logged Data Retreival Error!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

		// Return the user's option based upon what what selected
		if ( returnedValue == JOptionPane.NO_OPTION )
		{
			// Only NO_OPTION maps to true. YES_OPTION and CLOSED_OPTION, from closing the dialog,
			// both return false, so dismissing the window means continue.
			return true;
		}
		else
		{
			return false;
		}
			
	}
	

	/**
	 * The setClassBugs() method takes a boolean value as the state of the classBugs
	 * global. This state of the classBugs allows for changing the state to true or
	 * false to print messages based upon how the classBugs is set.
	 * 
	 * @param state
	 *            True turns print messages on
	 *            False turns print messages off.   
	 */

	public static void setClassBugs(boolean state)
	{
		// Takes effect for all instances, including a retrieval already under way, since each
		// debug check reads the field again.
		classBugs = state;
	}


	
	/**
	 * The Class toString() overrides the method of Object.
	 * 
	 * @return String
	 *            Class name of the object followed by its hash code in hex.   
	 */

	@Override
	public String toString()
	{
		// Gives the same text as Object.toString: class name, '@', then the hash code in hex.
		return (getClass().getName() + '@' + Integer.toHexString(hashCode()));
	}

}
