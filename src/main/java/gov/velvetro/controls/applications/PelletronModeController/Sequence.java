/*
 * Runs a template's rows in order on a background thread and reports progress to one Swing action
 * as string event sources. execute builds the OneShot reader and Settings writer for the current
 * user and starts run. run sends each row's command code to a check, control, wait or timed step,
 * or gathers consecutive plain readings, settings or limit rows into one request that is sent when
 * the group ends. Each row's status and value text goes out as "flag : status : value". A
 * one-second timer sends "0 : n" ticks while a row is running. The run ends with "3 : OK : ", "4 :
 * Cancelled : " or "2 : Exception : ".
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqUser;

import java.awt.event.ActionEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;

//
//  Sequence.java
//
//  This class executes a template.
//
public class Sequence implements Runnable
{
	private DaqUser        user     = null;
	private Template       template = null;
	/**
	 * Every progress message goes to this action, both from the worker thread started by execute
	 * and from the wait timer's thread.
	 */
	private AbstractAction action   = null;

	//
	// Public methods
	//  1) Constructor
	//  2) Set New Daq Connection
	//  3) Execute
	//
	public Sequence ( final DaqUser user, final Template template, final AbstractAction action )
	{
		this.user     = user;
		this.template = template;
		this.action   = action;
	}

	private void pli (final String s)
	{
		System.out.println(s);
	}

	private void dbi (final String s)
	{
		pli(s);
	}

	/**
	 * Only the next execute sees the new user, because oneshot and settings are built from it
	 * there; a run already in progress keeps the objects it has.
	 */
	public void updateDaq (final DaqUser user)
	{
		this.user = user;
	}

	/**
	 * Both are rebuilt on each execute. If cancel is called before any execute, settings is null,
	 * so cancel only prints the exception.
	 */
	private OneShot  oneshot  = null;
    private Settings settings = null;

	public void execute () throws Exception
	{
		if (user == null) {
			throw new Exception("Unable to make DAQ Connection");
		} else {
			oneshot  = new OneShot(user);
			settings = new Settings(user);

            isCancelled          = false;
            settings.isCancelled = false;

			// execute returns at once, and results arrive only through action.
			new Thread(this).start();
		}
	}

    protected boolean isCancelled = false;

    public void cancel ()
    {
        try
        {
            isCancelled          = true;
            settings.isCancelled = true;
            // Stops the tick messages at once. The row loop sees isCancelled only before its next
            // row, and check and wait polling see it before their next read.
            task.cancel();
        }
        catch ( final Exception ex )
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void run ()
	{
        // Start the delay timer
        startWaitTask();

		// Get the template data (non-formatted)
		 String[][] data = template.get(false);
		 // Holds each row's [status, value] text. The step methods fill it, and grouped rows are
		 // reported from it after their batch is sent.
		 String[][] errs = new String[data.length][2];

		 int ii = 0;

		 // Process the rows in order
		 try {
		 	
            // ss is the first row of the pending reading, setting or limits group. A step that
            // defers does --ss, so the ++ss at the end of the loop leaves ss unchanged. A step
            // that sends sets ss to ii. Rows outside any group keep ss equal to ii, and se saves
            // the group start for the batch report.
            int ss = 0;
            int se = 0;

            ii = 0;
            
			while ((!isCancelled) && (ii < data.length))
			{


				// Column 1 holds the command code. A non-numeric code throws, and the run ends
				// with "2 : Exception : ".
				final int cmd = Integer.parseInt(data[ii][1]);
				// When a group is reported together, every row in it carries the flag of the row
				// that closed the group.
				final int flg = (Template.isDevice(cmd) && !Template.isSetting(cmd)) ? 2 : 1;

				// Should we skip this command?
				boolean isSkip = (cmd==3 || cmd==7);
				
				// Get the data for this row
				final double[] datumD = Template.getData(data[ii]);
				final int len = datumD.length;

				final int[] datumI = new int[len];
				// The cast truncates toward zero. Indexes and counts are taken from datumI, and
				// nominals and tolerances from datumD.
				for ( int jj=0; jj < len; ++jj ) datumI[jj] = (int)datumD[jj];

                // The next tick after this reports 1, so the ticks count seconds since this row
                // began.
                task.reset();

                // The default status. A step that writes no value leaves desc[1] null, so its
                // message ends in "null".
                errs[ii][0] = "OK";
                
				switch ( cmd )
				{
				    case 1 :  // device_check(di,pi,nominal,tolerance,readings);
                        se = ss;
                        if ( len >= 5 ) {
                            check_device(datumI[0],datumI[1],datumD[2],datumD[3],datumI[4],errs[ii]);
                            
                        // a property index above 1 is checked on its own
                        } else if ( datumI[1] > 1 ) {
                            // With nReadings 0, check_device reads once and returns, whatever the
                            // value.
                            check_device(datumI[0],datumI[1],0.0,0.0,0,errs[ii]);
                        	
                            // otherwise read it together with the pending plain readings
                        } else {
                        	// For example, with rows 0 and 1 as plain readings and row 2 a
                        	// control, row 0 defers and ss goes to -1 and then back to 0. Row 1
                        	// sends rows 0 to 1, so ss becomes 1, and both rows are reported.
                        	if ( readings(ss,ii,data,errs) ) {
                                ss = ii;
                            } else {
                            	--ss;
                            }
                        }
                        isSkip = (len < 5) && (datumI[1] <= 1);
                        break;
                        
					case 2 : // control_device(di,pi,wait);
						if ( len >= 3 ) {
							// When the wait value is missing, 0 is passed, so the control is sent
							// without polling for completion.
							control_device(datumI[0],datumI[1],datumI[2],errs[ii]);
						} else {
						    control_device(datumI[0],datumI[1],0,errs[ii]);
						}
						break;
                        
                    case 3 : // settings();
                        se = ss;
                        // A settings row is reported only with its group, once the group has been
                        // sent.
                        if ( settings(ss,ii,data,errs) ) {
                            ss = ii;
                        } else {
                            --ss;
                        }
                        break;
                        
					case 4 : // wait_device(di,nominal,tolerance,reading);
                        se = ss;
						if ( len >= 4 ) {
							// Needs all four values. With fewer, the row joins the plain reading
							// group.
							wait_device(datumI[0],datumD[1],datumD[2],datumI[3],errs[ii]);
	
						// otherwise read it together with the pending plain readings
	                    } else {
	                    	if ( readings(ss,ii,data,errs) ) {
                                ss = ii;
                            } else {
                            	--ss;
                            }
	                    }
			            isSkip = (len < 4);
						break;
	
					case 5 : // wait_for(type,value);
						// A seconds wait is a plain sleep, which cancel does not interrupt.
						wait_for(datumI[0],datumI[1],errs[ii]);
						break;

					case 7 : // limits();
                        se = ss;
                        if ( limits(ss,ii,data,errs) ) {
                            ss = ii;
                        } else {
                            --ss;
                        }
                        break;
					// Any other code does nothing, and the row is reported as OK with a null
					// value.
					default:
						break;
				}

				if ( !isSkip ) {
					action(flg+" : "+errs[ii][0]+" : "+errs[ii][1]);
                }
                
                // report the rows that were handled as one group
                for ( int jj=se; isSkip && (ss==ii)&&jj<=ii; ++jj ) {
                	// Runs only on the row that sent its group, so every row from se to ii is
                	// reported in order.
                	action(flg+" : "+errs[jj][0]+" : "+errs[jj][1]);
                }

				++ii;
				// Keeps ss paired with ii. See the note where ss is declared.
				++ss;
			}

            // Stop any running settings jobs
            settings.stopSettingJobs();

             // Stop the delay timer
            endWaitTask();

			// Signal completion status
			action((isCancelled ? "4 : Cancelled : " : "3 : OK : " ));
			
		 } catch ( final Exception ex ) {

             // Stop any running settings jobs
             settings.stopSettingJobs();

             // Stop the delay timer
            endWaitTask();

			// Signal completion status
            action("2 : Exception : ");

            ex.printStackTrace();
		 }
	}
    
    //
    // device_check(di,pi,nominal,tolerance,readings);
    //
    //  1) check immediately
    //  2) wait for the specified number of consecutive readings
    //
    private void check_device ( final int      di          ,
                                final int      pi          ,
                                final double   nom         ,
                                final double   tol         ,
                                final int      nReadings   ,
                                final String[] desc        )
        throws Exception
    {
        // For example, with nominal 10, tolerance 0.5 and three readings required, the values
        // 10.2, 9.4, 10.1, 10.0 and 9.9 give counts 1, 0, 1, 2 and 3, and the loop stops there.
        // Any value out of range, or any error, resets the count to 0.
        try {

            // Initialize
            boolean isWaiting = true;
            int     nTries    = 0   ;
            
            while ( !isCancelled && isWaiting ) {
                Object[] data = oneshot.retrieveOneShotData(di,pi);

                double[] value = (double[])data[0];
                  int[]  error = (int[])   data[1];

                // Tolerance check
                boolean isValid = ((value[0]>=(nom-tol))&&(value[0]<=(nom+tol)));
  
                desc[0] = error(error[0]);
                // The value is formatted by property, so status properties show PRP1 text or
                // Yes/No.
                desc[1] = reading(pi,value[0]);
                
                nTries = (isValid && (error[0]==0)?nTries+1:0);
                
                // An nReadings of 0 or less ends the loop after the first read.
                isWaiting = nTries<nReadings;
            }

        } catch ( final Exception ex ) {
            throw ex;
        }
    }


	//
	// wait_device(di,nominal,tolerance,readings);
	//
	//  1) Wait until the specified number of consecutive readings is within tolerance
	//
	private void wait_device ( final int      di          ,
							   final double   nom         ,
							   final double   tol         ,
							   final int      nReadings   ,
							   final String[] desc        )
        throws Exception
	{
		try {

			// Initialize 
            boolean isWaiting = true;
            int     nTries    = 0   ;

            while ( !isCancelled && isWaiting ) {
                // Works like check_device, but always on property 0, and the value is shown as a
                // plain number.
                Object[] data = oneshot.retrieveOneShotData(di,0);

                double[] value = (double[])data[0];
                  int[]  error = (int[])   data[1];

                // Tolerance check
                boolean isValid = ((value[0]>=(nom-tol))&&(value[0]<=(nom+tol)));

                desc[0] = error(error[0]);
                desc[1] = reading(0,value[0]);
                
                nTries = (isValid && (error[0]==0)?nTries+1:0);
                
                isWaiting = nTries<nReadings;
            }

		} catch ( final Exception ex ) {
            throw ex;
		} 
	}

	//
	// wait_for(type,value);
	//
	//  0 : wait for the number of seconds given
	//  1 : wait for the event given
	//
	private void wait_for ( final int      what  ,
							final int      value ,
                            final String[] desc  )
        throws Exception
	{
        switch ( what )
		{
		    case 0 : // wait in seconds
			         // The value is in seconds. A negative value makes Thread.sleep throw, and
			         // that ends the run.
			         Thread.sleep(1000*value);
		    	     break;

		    case 1 : // wait for event
			     	 Object[] data = oneshot.retrieveEventData(value);
                     // Only the status from the event request's second element is shown; no value
                     // is set.
                     int[]  status = (int[])data[1];
					desc[0] = error(status[0]);        
						 
                     break;
                     
            default: break;
        }
        
	}

	//
	// control_device(di,pi,wait)
	//
	//  1) control command
	//  2) wait for completion, wait seconds
	//
	private void control_device ( final int      di   ,
								  final int      pi   ,
                                  final int      wait ,
                                  final String[] desc )
        throws Exception
	{
		try {

			// Control
		    final int[] pis  = {2,3,0,4,5};
		    // pis maps the control's pi to the property polled for completion: 0 gives 2, 1 gives
		    // 3, 3 gives 4 and 4 gives 5. pi 2 is never polled. settings.control returns one error
		    // code.
		    final int[] errs = new int[] {settings.control(di,pi)};
		
		    desc[0] = error(errs[0]);

			// Set to wait for completion
			if ( errs[0] == 0 && wait > 0 )
			{
				// pi 2 starts set, so it skips polling. After polling, a set state turns the
				// status into an empty string, not "OK". Reaching wait polls without it gives the
				// text for code -240, and otherwise the last read error is kept.
				boolean isDone = (pi==2);
				boolean isSet  = (pi==2);
				
				int     cnt    = 0 ;
			
				// Each poll reads and then sleeps one second, so wait is roughly a limit in
				// seconds. For example, with pi 0 and wait 3, the readings 0, 0, 1 give set on the
				// third poll. The loop also ends on the first read error.
				while ( !isDone ) {
					 Object[] data = oneshot.retrieveOneShotData(di,pis[pi]);
					double[] value = (double[])data[0];
					  int[]  error = (int[])   data[1];
					
					// Wait a second
					try { Thread.sleep(1000L); } catch ( final Exception ex1 ) {}
					
					// See if we are set
					isSet = ((error[0] == 0) && 
					         ((pi == 0 && value[0] == 1.0 ) ||
						      (pi == 1 && value[0] == 0.0 ) ||
						      (pi == 3 && value[0] == 1.0 ) ||
						      (pi == 4 && value[0] == 0.0 )));

					// Check for counter timeout
					isDone = (++cnt >= wait || error[0] != 0 || isSet);

					desc[0] = error(error[0]);
					desc[1] = ""+value[0];
					
				}

	            // Verify completion
	            desc[0] = (isSet ? "" : (cnt>=wait ? error(-240) : desc[0]));
			} 
		} catch ( final Exception ex ) {
            throw ex;
		} 
	}

	///// ----------------------------- ///////
	///// Data Reading/Setting methods  ///////
	///// ----------------------------- ///////

    private boolean isTestMode = false;

    //
    // readings (offset,row,data,desc)
    //
    // Reads the plain reading rows from "offset" up to "row" in one request
    // once the next row no longer belongs to the same group.
    //
    private boolean readings ( final int      offset ,
                               final int      row    ,
                               final String[][] data   ,
                               final String[][] desc   ) throws Exception
    {
        // Is this the end?
        boolean isRead = (row == data.length-1);

        // A plain reading is command 1 with fewer than 5 values and a property of 1 or less, or
        // command 4 with fewer than 4 values. The group is sent on the last row or when the next
        // row is anything else.
        if ( !isRead ) {

            // Extract the next line
            final int cmdID = (int)Double.parseDouble(data[row+1][1]);
            // Column 3 holds the property index and column 2 the device index.
            final int pi    = (int)Double.parseDouble(data[row+1][3]);
            final int len   = Template.getData(data[row+1]).length;

            // Is the next row something other than a plain reading?
            isRead = (cmdID != 1 && cmdID != 4) ||
                     (cmdID == 1 && (len >= 5 || pi > 1)) ||
                     (cmdID == 4 && len >= 4);
        }

        try {

            if ( isRead )
            {
                // Get number of readings to retrieve starting at the "offset"
                int len = row - offset + 1;

                // Define arrays
                int[]    dis   = new int[len];
                int[]    pis   = new int[len];
                int[]    offs  = new int[len];
                // Offsets and lengths stay zero, and each row asks for one value.
                int[]    lens  = new int[len];
                int[]    nums  = new int[len];

                // Mark data for retrieval
                for ( int jj=0; jj < len; ++jj )
                {
                    final int cmd = (int)Double.parseDouble(data[offset+jj][1]);

                    dis[jj ] = (int)Double.parseDouble(data[jj+offset][2]);
                    // Command 4 rows always read property 0, as wait_device does.
                    pis[jj ] = (cmd==4 ? 0 : (int)Double.parseDouble(data[jj+offset][3]));
                    nums[jj] = 1;
                }
                
                // Retrieve the data
                final Object[] stat = oneshot.retrieveOneShotData(dis,pis,offs,lens,nums);

                // The results come back one per row, in the order of the request.
                double[] vals = (double[])stat[0];
                  int[]  errs = (int[])   stat[1];

                // Store the results for each row
                for ( int jj=0; jj < len; ++jj ) {
                    desc[offset+jj][0] = error(errs[jj]);
                    // Values are stored as plain numbers, with no property formatting.
                    desc[offset+jj][1] = ""+vals[jj];
                }

            } // Data set complete

            return isRead;

        } catch ( final Exception ex ) {
            throw ex;
        }
    }

    //
    // settings ( offset, row, data, desc );
    //
    private boolean settings ( final int        offset ,
                               final int        row    ,
                               final String[][] data   ,
                               final String[][] desc   ) throws Exception
    {
        // Is this is the row to send it? Otherwise move to the next one
        boolean isSet = (row == data.length-1 || !Template.isSetting(Integer.parseInt(data[row+1][1])));

        // The group runs up to the row whose successor is not a setting. For example, settings on
        // rows 4 to 6 are sent in one transmission while row 6 is handled, with offset 4 and len
        // 3.
        try {

            if ( isSet )
            {
            	int len = row - offset + 1;  // also the number of rows for errors

            	// Set Array of settings to perform
            	int[]    dis  = new int[len];
            	int[]    pis  = new int[len];
            	int[]    offs = new int[len];
            	int[]    lens = new int[len];
            	Object[] set  = new Object[len];

            	for ( int jj=0; jj < len; ++jj )
            	{
            		int cmd = Integer.parseInt (data[offset+jj][1]);

            		dis[jj]  = (int)Double.parseDouble(data[jj+offset][2]);
            		// Every setting goes to property 13 of the row's device, and the value comes
            		// from column 3.
            		pis[jj]  = 13;
            		set[jj]  = new Double(Double.parseDouble(data[offset+jj][3]));
            	}

        		// With isTestMode set, nothing is sent and every row reads OK.
        		int[] errs = (isTestMode ? new int[len] : settings.transmitSettings(dis,pis,offs,lens,set));
            	
            	// update errors
                for ( int jj=0; jj < len; ++jj ) desc[offset+jj][0] = error(errs[jj]);
            }

            return isSet;

        } catch ( final Exception ex ) {
            throw ex;
        }
    }

    //
    // LIMITS ( offset, row, data, desc );
    //
    private boolean limits ( final int        offset ,
                             final int        row    ,
                             final String[][] data   ,
                             final String[][] desc   ) throws Exception
    {
        // Is this is the row to send it? Otherwise move to the next one
        boolean isSet = (row == data.length-1 || (Integer.parseInt(data[row+1][1]) != 7));

        try {

            if ( isSet )
            {
                // Get the devices and user unit into arrays
                final int      di   = 194815;
                // One transmission covers the whole run of consecutive command 7 rows, and one
                // error code is applied to each of them.
                final int      len  = row - offset + 1;
                final int[]    pi   = new int[len];
                final double[] uLo  = new double[len];
                final double[] uLoD = new double[len];
                final double[] uHi  = new double[len];
                final double[] uHiD = new double[len];
                final String[] dev  = new String[len];

                // There are 64 channels. found and index record which row, if any, gave each
                // channel its limits.
                final boolean[] found = new boolean[64];
                final   int[] index   = new int[64];

                int jj = 0;
                for (  ; jj < len; ++jj ) {

                    // Column 2 is a channel number, and it must be 0 to 63, or the array access
                    // throws and ends the run. Columns 3 and 4 are the low and high user limits.
                    final int ii = (int)Double.parseDouble(data[offset+jj][2]);

                    pi[jj]   = template.getChannelProperties()[ii];
                    uLo[jj]  = Double.parseDouble(data[offset+jj][3]);
                    uHi[jj]  = Double.parseDouble(data[offset+jj][4]);
                    dev[jj]  = template.getChannelDevices()[ii];
                    uLoD[jj] = -32768.0;
                    uHiD[jj] = 32767.0;

                    // When a channel appears twice, the later row's limits are used.
                    found[ii] = true;
                    index[ii] = jj;
                }

                // Get raw scales
                double[] rLo = oneshot.retrieveUnScaledData(dev,pi,uLo,uLoD);
                // Converts the user limits to raw values through the channel's device and
                // property, with -32768 and 32767 passed as the default pair.
                double[] rHi = oneshot.retrieveUnScaledData(dev,pi,uHi,uHiD);

                // Set all the other limits to default values
                double[] rawLimits = new double[128];
                // Each channel takes two slots, low at 2*ch and high at 2*ch+1. For example, a row
                // for channel 5 fills slots 10 and 11. Channels without a row get -32768 and
                // 32767.
                for ( jj=0; jj < 64; ++jj )
                {
                    rawLimits[2*jj+0] = (found[jj] ? rLo[index[jj]] : -32768.0);
                    rawLimits[2*jj+1] = (found[jj] ? rHi[index[jj]] : 32767.0);
                }

                // Build remaining items and send
                final int[]    sDi  = new int[]{di};
                final int[]    sPi  = new int[]{13};
                final int[]    sOff = new int[]{0};
                // All 128 values go as one array setting: property 13, offset 0, length 256.
                final int[]    sLen = new int[]{256};
                final Object[] sSet = new Object[]{rawLimits};

                // Transmit limits
                int[] errs = settings.transmitSettings(sDi,sPi,sOff,sLen,sSet) ;
               
                // Every row in the group gets the single transmission's error.
                for ( jj=0; jj < len; ++jj ) desc[offset+jj][0] = error(errs[0]);
            }

            return isSet;

        } catch ( final Exception ex ) {
            throw ex;
        }
    }

    
    // Reading
    private String reading ( final int pi, final double data )
    {
        String reading = ""+data;
        
        switch ( pi )
        {
            case -1 : reading = "" + (int)data; break;
            // For status properties the value picks a PRP1 entry. For pi 2, value 1 gives PRP1[2]
            // and 0 gives PRP1[3]. pi 3 reverses that pair, and pi 4 and 5 do the same with
            // entries 5 and 4.
            case 2 :  reading = Template.PRP1[3-(int)data]; break;
            case 3 :  reading = Template.PRP1[2+(int)data]; break;
            case 4 :  reading = Template.PRP1[5-(int)data]; break;
            case 5 :  reading = Template.PRP1[4+(int)data]; break;
            case 6 :  reading = (data==0.0?"No":"Yes");break;
            default:  break;
        }
        
        return reading;
    }
    
	// Error
	private String error ( final int error )
	{
        // 0 becomes "OK". If the lookup throws, the number itself is returned as text.
        String text = ""+error;
		try
		{
			text = (error == 0 ? "OK" : AcnetError.errorCodeToText(error));
		} catch (Exception ex) {
        }

		return text;
	}


    ////////////////////////////////////////
    //  Delay Logistics
    ////////////////////////////////////////
    private WaitTimerTask task = null;

    private void startWaitTask ()
    {
        try
        {
            // Each run creates its own Timer, fixed rate with no initial delay, so the first tick
            // is sent at once.
            Timer timer = new Timer();
            task = new WaitTimerTask();

          timer.scheduleAtFixedRate(task,0,1000);
            
        }
        catch ( final Exception ex )
        {
            ex.printStackTrace();
        }
    }

    private void endWaitTask ()
    {
        try
        {
            // Only the task is cancelled, which stops the ticks.
            task.cancel();
        }
        catch ( final Exception ex )
        {
            ex.printStackTrace();
        }
    }

    public class WaitTimerTask extends TimerTask
    {
        /**
         * Counts ticks since the last reset and starts at 1.
         */
        protected int count = 1 ;

        public void reset()
        {
            count = 1;
        }
        
        @Override
        public void run () 
        {
            // Tick messages use code 0 and go out on the timer thread, alongside the row messages
            // from the worker.
            action(""+"0 : "+(count++));
        }
    }
    
	private void action ( final String s )
	{
		// The string is the event source, as in Readings.action. A null action throws here.
		action.actionPerformed(new ActionEvent(s,0,""));
	}
}
