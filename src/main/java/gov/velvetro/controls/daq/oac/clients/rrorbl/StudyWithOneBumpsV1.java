/*
 * Runs a one-bump study on a horizontal four-bump corrector for one clock event. Each constructor
 * changes the user's settings state, builds a FourBumpHCorrector, defines one bump for the event
 * and loads its ramp tables. test1 then lets an operator change the flat top, start time or
 * up-down duration from the console. study1 instead steps one of these values up and back down on
 * a timer. After each change setFtTablesForLinearRamp reloads the tables and a line goes to a log
 * file.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  Class to study the effect vor varying one bump corrector in a four bump set.
 *
 *
 */


public class StudyWithOneBumpsV1 {
	
	/**
	 * Event number passed to every bumpCorrector call, so all changes apply to this one event's
	 * ramp.
	 */
	short evtSelected;
    FourBumpHCorrector bumpCorrector;

	
	public StudyWithOneBumpsV1(short ee, boolean testing ){
		evtSelected = ee;
		DaqUser me = new DaqUser("studyuser","console.example");
    	try{
    	    SettingsState state = new SettingsState( true, 60 );
    	    me.getUserWho().modifySettingsState( state );
    	} 
    	catch ( Exception ex ){
    	    // A failure to change the settings state is only printed; the corrector is still built
    	    // and loaded.
    	    ex.printStackTrace();
    	}
   	    bumpCorrector = new FourBumpHCorrector(me, testing, true, false); 
	    bumpCorrector.setOneBump(evtSelected, 0.3, 0.7, 0.1, 0.7, 30.0);
	    // Tables are loaded right after the bump is defined, so a ramp is in place before test1 or
	    // study1 starts changing it.
	    bumpCorrector.setFtTablesForLinearRamp(evtSelected);
	}
	
	
	/**
	 * Same as the first constructor except that the flat top comes from the caller; main passes
	 * 0.0 to reset the ramp and 10.0 before a study.
	 */
	public StudyWithOneBumpsV1(short ee, boolean testing, double initFlatTop ){
		evtSelected = ee;
		DaqUser me = new DaqUser("studyuser","console.example");
    	try{
    	    SettingsState state = new SettingsState( true, 60 );
    	    me.getUserWho().modifySettingsState( state );
    	} 
    	catch ( Exception ex ){
    	    ex.printStackTrace();
    	}
   	    bumpCorrector = new FourBumpHCorrector(me, testing, true, false); 
	    bumpCorrector.setOneBump(evtSelected, 0.3, 0.7, 0.1, 0.7, initFlatTop);
	    bumpCorrector.setFtTablesForLinearRamp(evtSelected);
	}
	

	
	
	// allow on-time modification of the input values.
	
	public void test1(){
		// Operator codes and values are read line by line from standard input.
		BufferedReader myIn = new BufferedReader(new InputStreamReader(System.in));
		// store the new settings into a log file
 		File ftmp = new File("./","logChangeFourBump.txt");
 		// The old log is removed, so each run of test1 starts a fresh file.
 		if ( ftmp.exists()) ftmp.delete();
 		FileWriter fOutLog;
 		try{
 			fOutLog = new FileWriter("./logChangeFourBump.txt");
 		}
 		catch(Exception exc){
 			System.out.println(" Could not open , logChangeFourBump .... ");
 			return;
 		}
 		DecimalFormat nf3Log = new DecimalFormat("#0.000"); 
 		int iCode = 9;
		l1: while( true ){
			try{
				double vv;
				// Repeats until a code of 0, 1 or 2 comes with a value; code 3 asks again, and any
				// code outside 0..3 leaves both loops through label l1.
				while( true ){
					System.out.println("Type code, 0 = flat top; 1 = startTime; 2 = upDownduration; else stop ");
					String line1 = myIn.readLine();
					iCode = Integer.parseInt(new String(line1));
					if( iCode < 0 || iCode > 3)break l1;
					System.out.println(" type  new value  ");
					String line2 = myIn.readLine();
					// A line that does not parse as a number throws out to the catch below, which
					// prints a message and the outer loop asks again with nothing sent.
					vv = Double.parseDouble(line2);
					if( iCode == 0 ){
						bumpCorrector.setLinearRampAmplitudeValue(evtSelected, 0, vv);
						break;
					}
					if( iCode == 1 ){
						bumpCorrector.setLinearRampStartTime(evtSelected, 0, vv);
						break;
					}
					if( iCode == 2 ){
						bumpCorrector.setLinearRampUpDownDuration(evtSelected, 0, vv);
						break;
					}
					// code 3 changes nothing: ask again
				}
				bumpCorrector.setFtTablesForLinearRamp(evtSelected);
				Date tNow = new Date();
				// Each line holds the date, epoch seconds, the code and the value to three
				// decimals, so 12.5 is written as 12.500.
				fOutLog.write(" At " + tNow.toString() + " \t " + (tNow.getTime() / 1000) + " \t " + iCode + "\t " + nf3Log.format(vv) + " \n");
				fOutLog.flush();
				System.out.println(" Waiting three seconds for setting... ");
				try{
					// Waits three seconds after each upload before asking for the next change.
					Thread.sleep(3000);	
				}
				catch(Exception ee){}
				}
			catch(Exception ee){
				System.out.println(" Bad input try again..");
			}
			if ( iCode < 0 || iCode > 3) break;
			try{
				Thread.sleep(100);	
			}
			catch(Exception ee){}
		}
		// We're done with this pass, clean up
		bumpCorrector.setZeroFtTableForRamp(evtSelected);
	}
	
	/**
	 * Scans one ramp parameter over 2*numSteps+1 settings, each held numSecWait seconds, then
	 * restores initValue.
	 */
	public void study1(int iCode, double initValue, double stepValue, int numSteps, int numSecWait){
		// main study loop
		  // iCode
		  // 	0   = flat top
		  //      1   = start time
		  //      2   = up-down
		if( iCode < 0 || iCode > 2){
			System.out.println(" Bad input code, 0, 1, or  2 only... .");
			return;
		}
 		DateFormat dTFtmp = new SimpleDateFormat("MM-dd-HH-mm-ss");
 		// The name carries a month-to-second timestamp, so each run writes its own file.
 		String fOutLogName = "StudyFourBumpType0_" + dTFtmp.format( new Date()) + ".txt";
 		File ftmp = new File("./",fOutLogName);
 		if ( ftmp.exists()) ftmp.delete();
 		FileWriter fOutLog;
 		try{
 			fOutLog = new FileWriter("./"+fOutLogName );
 		}
 		catch(Exception exc){
 			System.out.println(" Could not open , logChangeFourBump .... ");
 			return;
 		}
  		double val = initValue;;
  		DecimalFormat nf3Log = new DecimalFormat("#0.000"); 
          // With init -2000, step 800 and 5 steps the values are -2000, -1200, -400, 400, 1200,
          // 2000, then 1600, 800, 0, -800, -1600. The half step at numSteps+1 places the down pass
          // between the up-pass points.
          for( int iStep = 0; iStep != 2 * numSteps + 1 ; iStep++ ){
        	  // up-down
        	  double stepReal = stepValue;;
        	  if( iStep == numSteps + 1)stepReal = 0.5 * stepValue;
        	  else if( iStep == 0 )stepReal = 0.0;
        	  if( iStep > numSteps )stepReal =  -1.0 * stepReal;
        	  val  = val + stepReal;
        	  if( iCode == 0){
        		  bumpCorrector.setLinearRampAmplitudeValue(evtSelected ,0, val);
        	  }
        	  else if( iCode == 1){
        		  bumpCorrector.setLinearRampStartTime(evtSelected, 0, val);
        	  }
        	  else if( iCode == 2){
        		  bumpCorrector.setLinearRampUpDownDuration(evtSelected, 0, val);
        	  }
        	  try{
        		  bumpCorrector.setFtTablesForLinearRamp(evtSelected);
        		  Date tNow = new Date();
					fOutLog.write(" At " + tNow.toString() + " \t " + (tNow.getTime() / 1000) + "\t " + nf3Log.format( val) + "\n");
					fOutLog.flush();
        		  System.out.println(" At " + tNow.toString() + " new setting " +nf3Log.format( val));
        	  }
        	  catch(Exception ee){
        		  // val has already moved, so the next step builds on it even though this upload
        		  // failed, and the wait below still happens.
        		  System.out.println(" Unable to upload new value in study1 at step  " + iStep );
        	  }
        	  try{
        		  Thread.sleep(1000 * numSecWait);
        	  }
        	  catch(Exception ee){}
          }
          // reset the value to the initial value
    	  if( iCode == 0){
    		  // Restores the starting value so the ramp is left as it was before the scan.
    		  bumpCorrector.setLinearRampAmplitudeValue(evtSelected ,0, initValue);
    	  }
    	  else if( iCode == 1){
    		  bumpCorrector.setLinearRampStartTime(evtSelected, 0, initValue);
    	  }
    	  else if( iCode == 2){
    		  bumpCorrector.setLinearRampUpDownDuration(evtSelected, 0, initValue);
    	  }
    	  bumpCorrector.setFtTablesForLinearRamp(evtSelected);
    	  System.out.println(" At " + new Date().toString() + " back to inital value  " + nf3Log.format( initValue));

    	  
    	  try{
    		  fOutLog.close();
    	  }
    	  catch( Exception ee){}
	}
	
	
    public static void main(String[] args) {
    	StudyWithOneBumpsV1 v1 = null;
    	
        boolean myTest = false;
    	if( args.length > 0 ){
			// An argument starting with "Re", "RE" or "re" only rebuilds the bump with a zero flat
			// top and exits without a study.
			if( args[0].startsWith("Re") || args[0].startsWith("RE") || args[0].startsWith("re") ){
				v1 = new StudyWithOneBumpsV1((short)35 ,myTest , 0.0);
				System.out.println(" Single bump ramp set to 0.");
				System.exit(2);
			}
    	} 
    	
    	
		v1 = new StudyWithOneBumpsV1((short)35 ,myTest , 10.0);
		
		// Gives the operator a minute to check the hardware before the first change.
		System.out.println(" sleeping for 1 minutes, make sure I have the card set correctly. ");
		
		try{
			Thread.sleep(60000);
		}
		catch(Exception ee){}
		
		System.out.println(" O.K., e start the study. ");
    	// Flat-top scan from -2000 in steps of 800 over 5 steps, 240 s each, so 11 settings take
    	// 44 minutes.
    	v1.study1(0, -2000.0, 800.0, 5, 240);
		System.exit(2);
	}
    
	public static boolean isClassBugs(){return classBugs;}
	public static void setClassBugs( boolean isBugs ){classBugs = isBugs;}
	public static boolean classBugs = false;


}
