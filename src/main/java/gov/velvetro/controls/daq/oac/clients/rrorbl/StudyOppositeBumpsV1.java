/*
 * Command-line tool that drives a FourBumpHCorrector for one clock event at a time. Each
 * constructor gets a DaqUser with a settings state and builds the corrector for the event. It then
 * starts a job that polls G:SCTIME every 400 ms and passes each reading to reading(). The first
 * error-free reading strictly between 15 and 50 uploads the linear-ramp tables, sets upLoadedDone
 * and stops the poll. main either zeroes the tables, waits on upLoadedDone and logs the result, or
 * uploads at once. The study methods step one corrector parameter, upload and log after each step,
 * and sleep between steps. The instance fields fourBumpCorrector, evtSelected and upLoadedDone are
 * shared by all of these paths.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements ReadingCallback so the DelegatingCallbackDisposition built in initJobCheckScTime can
 * hand every polled reading to reading().
 */
public class StudyOppositeBumpsV1 implements ReadingCallback {
    /**
     * Event number given to every corrector call made through the instance methods; it is set once
     * in the constructor, while reset() uses its own parameter instead.
     */
    short evtSelected;
    FourBumpHCorrector fourBumpCorrector;
    /**
     * Created and started in initJobCheckScTime; stopped by reading() after the upload, or right
     * after construction by main in reset mode.
     */
    private DaqJob checkScTime;  // polls G:SCTIME
    private DaqUser meUser;

    private boolean debugIsOn = false;

    /**
     * Set only by reading() and never cleared, so once it is true further G:SCTIME readings are
     * ignored; main's Set mode loops until it turns true.
     */
    public boolean upLoadedDone = false; // to signify that the upload is done!
    /**
     * Both bounds are exclusive: a reading of 15.0 does not trigger the upload, but 15.1 does, and
     * so does 49.9.
     */
    private static final double timeUpB = 15.;   // lower G:SCTIME bound for the upload
    private static final double timeUpF = 50.;   // upper G:SCTIME bound for the upload

    /**
     * Period of the DeltaTimeEvent that paces the G:SCTIME poll.
     */
    private static final long updateTime=400; //  delta time to poll time-of-day from ACNET, in units of milliseconds


    /**
     * Tries the "operator" user first; if applying the settings state throws, retries as "console"
     * and exits with status 2 if that also fails. The corrector is then put in 5-bump,
     * two-opposite-bump mode for the event.
     */
    public StudyOppositeBumpsV1(short ee,boolean testing) {

      evtSelected = ee;
      System.out.println(" StudyOppositeBumpsV1, 2 args, evt "+evtSelected);
      meUser=new DaqUser("operator","daq-node.example");
      try {
	  SettingsState state = new SettingsState( true, 60 );
	  meUser.getUserWho().modifySettingsState( state );
      }
      catch ( Exception ex ) {
	  try {
	      meUser=new DaqUser("console","daq-node.example");
	      SettingsState state = new SettingsState( true, 60 );
	      meUser.getUserWho().modifySettingsState( state );
	  }
	  catch ( Exception ex2 ) {

	      ex2.printStackTrace();
	      System.exit(2);
	  }
      }

      // The corrector gets meUser, so its settings go out under whichever user accepted the
      // settings state above.
      fourBumpCorrector = new FourBumpHCorrector(meUser,testing,true,false);
      fourBumpCorrector.set5Bump(true);
      fourBumpCorrector.setTwoOppositeBumps(ee);
      

      try {
        // Polling starts only after this 3 s pause, so no upload can be triggered during it.
        Thread.sleep(3000);
      }catch (Exception eeEx){;}
      initJobCheckScTime();

    }



    /**
     * Unlike the two-argument form, there is no fallback user; a failure is only printed and
     * construction goes on. It also seeds the flat-top value from initFlatTop instead of calling
     * set5Bump.
     */
    public StudyOppositeBumpsV1(short ee,boolean testing, double initFlatTop) {

      evtSelected = ee;
      System.out.println(" StudyOppositeBumpsV1, 3 args, evt "+evtSelected);
      meUser=new DaqUser("operator","daq-node.example");
      try {
	  SettingsState state = new SettingsState( true, 60 );
	  meUser.getUserWho().modifySettingsState( state );
      }
      catch ( Exception ex ) {
	  ex.printStackTrace();
      }

      fourBumpCorrector = new FourBumpHCorrector(meUser,testing,true,false);
      fourBumpCorrector.setTwoOppositeBumps(ee);
      fourBumpCorrector.setTwoOppositeBumpsFlatTopValue(evtSelected,initFlatTop);
      

      try {
        Thread.sleep(3000);
      }catch (Exception eeXc){;}
      initJobCheckScTime();

    }






    /**
     * Builds a one-device request for G:SCTIME from the accelerator source, paced by updateTime.
     * It then starts the job and blocks until setup finishes. Failures are printed, not thrown, so
     * the constructor still completes even when the poll is not running.
     */
    private void initJobCheckScTime(){
		AcceleratorDevicesItem items = new AcceleratorDevicesItem();
		DataSource source;
		DelegatingCallbackDisposition disposition;
		DaqJobControl controls;

		items.addDevice( new AcceleratorDevice( "G:SCTIME" ) );

		source = new AcceleratorSource();
		// Routes each reading of the job back to this object's reading().
		disposition = new DelegatingCallbackDisposition( this );
        
	DeltaTimeEvent event = new DeltaTimeEvent( updateTime );

		controls = new DaqJobControl();

		checkScTime = new DaqJob( source, disposition, items, event, meUser, controls );
                 
		// Both the instance flag and the static classBugs must be true for these prints.
		if (debugIsOn&&classBugs) {
                   System.out.println(new Date()+" Job checkSCTime created and running ");
		}
		try {
			checkScTime.start();
		        checkScTime.waitForSetup();
		}catch(Exception e){
			System.out.println("whoops, job.checkSCTime not starting properly : " + e.getMessage());
		}
               
		if (debugIsOn&&classBugs){
		  System.out.println(new Date()+" And started.. ");
		}
    }





    /**
     * With a zero error, a null device is ignored and only G:SCTIME counts while the upload is
     * pending. A reading of 32.0 triggers the upload, while 60.0 or 10.0 keeps waiting. A non-zero
     * error just prints a notice.
     */
    @Override
    public void reading( WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading ) {      
	if ( error == 0 ) {
	    if (device==null) return;

	    if (debugIsOn&&classBugs) {
	      System.out.println(new Date()+": "+device.getDeviceName()+": "+reading+" "+device.getUnitsString(""));
	    }
		    

            if (device.getDeviceName().equalsIgnoreCase("G:SCTIME") && !upLoadedDone ) {
	      if (reading>timeUpB && reading<timeUpF ) {
		System.out.println(new Date()+": Uploading...Now! evt (decimal) "+evtSelected);
		// 5-bump mode is set again right before the tables for evtSelected are built and uploaded.
		fourBumpCorrector.set5Bump(true);
		System.out.println(new Date()+" set5Bump ");
		fourBumpCorrector.setFtTablesForLinearRamp(evtSelected);
		System.out.println(new Date()+" setFtTablesForLinear... done "+evtSelected);
		// Set before stop() is attempted, so main's wait loop ends even if stopping the job
		// throws.
		upLoadedDone = true;
		try {
		  checkScTime.stop();
		}catch(Exception e){
		  System.out.println(
               	    "whoops, job.checkSCTime can't be stopped : " + e.getMessage());
		}
              }
             }



	} else {
		System.out.println(" One ACNET error ....");
		// AcnetError.getText turns the numeric error code into readable text.
		if (debugIsOn&&classBugs) System.out.println(AcnetError.getText(error));
	}


    }




    /**
     * Reads a code and then a value from standard input. Codes 0 to 3 pick the flat top, first
     * start, second start or up/down time. Every accepted change is uploaded, logged and followed
     * by a 3 s wait. Any other integer ends the loop and zeroes the ramp tables. Input that cannot
     * be parsed prints "Bad input" and the loop asks again.
     */
    public void test1() {
     BufferedReader myIn= new BufferedReader(new InputStreamReader(System.in));

     File ftmp = new File("./","logChangeFourBump.txt");
     // Removes a log left by an earlier run so the file starts empty.
     if (ftmp.exists()) ftmp.delete();

     FileWriter fOutLog;
     try {
        fOutLog=new FileWriter("./logChangeFourBump.txt");
      } catch (Exception exc) {
        System.out.println(" Could not open , logChangeFourBump .... ");
        return;
     }

    DecimalFormat nf3Log = new DecimalFormat("#0.000");

     int iCode=9;
     while (true) {
      try {
        System.out
            .println(
                "Type code, "
                    + "0 = flat top; "
                    + "1 = startTime; "
                    + "2 = delay; "
                    + "3 = upDownduration; "
		    + "else stop ");
        String line1 = myIn.readLine();
        iCode=Integer.parseInt(new String(line1));
        // For example, entering 4 or -1 leaves the loop; the value prompt is not shown then.
        if (iCode<0 || iCode>3) break;
        // now, get desired value
        System.out
            .println(" type  new value  ");
        String line2=myIn.readLine();
        double vv=Double.parseDouble(line2);

        if (iCode==0) {
          fourBumpCorrector.setTwoOppositeBumpsFlatTopValue(evtSelected,vv);
        }
        else if (iCode==1) {
          fourBumpCorrector.setTwoOppositeFirstStart(evtSelected,vv);
	}
        else if (iCode==2) {
          fourBumpCorrector.setTwoOppositeSecondStart(evtSelected,vv);
        }
        else if (iCode==3) {
          fourBumpCorrector.setTwoOppositeUpDownTime(evtSelected,vv);
        }
        // Tables are rebuilt and uploaded after every change, so each typed value takes effect at
        // once.
        fourBumpCorrector.setFtTablesForLinearRamp(evtSelected);
        Date tNow = new Date();

	// Each log line holds the date text, the epoch time in whole seconds, the code and the value
	// to three decimals.
	fOutLog.write(" At " + tNow.toString() + " \t " +
                tNow.getTime()/1000 + " \t " +iCode+ "\t "+ nf3Log.format(vv) + " \n");
	fOutLog.flush();

        System.out.println(" Waiting three seconds for setting... ");
        try {
          Thread.sleep(3000);
        } catch (Exception ee) {;}

      }catch (Exception ee) {
        System.out.println(" Bad input try again..");
      }
      // A 100 ms pause follows every pass, including passes with bad input.
      try {
        Thread.sleep(100);
      } catch (Exception ee) {;}
     }
     // set FT tables to zeroes.
     fourBumpCorrector.setZeroFtTableForRamp(evtSelected);
   }


   public void set5Bump(boolean is5) {
     fourBumpCorrector.set5Bump(is5);
   }

   public void setFtTableNow() {
     fourBumpCorrector.setFtTablesForLinearRamp(evtSelected);
   }


   /**
    * Works on the event passed in, not on evtSelected; it forces 5-bump mode and writes zero ramp
    * tables.
    */
   public void reset(short evtSelected) {
     fourBumpCorrector.set5Bump(true);
     fourBumpCorrector.setZeroFtTableForRamp(evtSelected);
   }


   public double getHandTuningParam() {
      return fourBumpCorrector.getHandTuningParam();
    }


   /**
    * Scans one parameter chosen by iCode 0 to 9, running steps startIndex through 2*numSteps. Each
    * step uploads the tables, logs the value and waits numSecWait seconds. For initValue=100,
    * stepValue=10 and numSteps=2, steps 0 to 4 give 100, 110, 120, 115, 105. sameSign is passed
    * only for codes 0 and 4.
    */
   public void study1(int iCode,double initValue,double stepValue,int numSteps,int startIndex, int numSecWait, boolean sameSign){

    if (iCode<0 || iCode>9)
     { System.out.println(" Bad input code, 0, 1, 2, 3. ..  9  only... .");
       return;
     }
     
     // use a unique output timestamped filename
     DateFormat dTFtmp = new SimpleDateFormat("MM-dd-HH-mm-ss");
     String fOutLogName = "StudyFourBumpType1_"+dTFtmp.format(new Date())+".txt";

     File ftmp = new File("./",fOutLogName);
     if (ftmp.exists()) ftmp.delete();

     FileWriter fOutLog;
     try {
        fOutLog=new FileWriter("./"+fOutLogName);
     } catch (Exception exc) {
        System.out.println(" Could not open , logChangeFourBump .... ");
        return;
     }
     // start the iteration loop at initValue
     // go up numSteps. Then go down 2*numSteps. Then return to initValue.
     // The step at numSteps is half the other steps.

     double val=initValue;

     // Replays steps 0 to startIndex-1 without touching the corrector, so val matches what a full
     // run would have set; in the example above, startIndex=3 gives val=120 and the loop resumes
     // at 115.
     if (startIndex>0) {
        // run first few iSteps to calculate val. This 'if' is only to
        // sub-divide the cumbersome study1() in shorter segments.
          for (int iStep=0;iStep!=startIndex;iStep++) {
            double stepReal=stepValue;
            if (iStep==numSteps+1) {
              stepReal=0.5*stepValue;
            }else if (iStep==0) {
              stepReal=0.;
            }
            // go down starting at iStep > numSteps;
            if (iStep>numSteps) stepReal*=-1.; // yes, NO 1/2.
            val+=stepReal;
        } // made a dummy run.
     }

    DecimalFormat nf3Log = new DecimalFormat("#0.000");

     // Step 0 adds nothing, so the first setting is initValue itself; step numSteps+1 goes down by
     // half a step, and later steps go down by a full step.
     for (int iStep=startIndex;iStep!=2*numSteps+1;iStep++) {

       double stepReal=stepValue;

       if  (iStep==numSteps+1) {
         stepReal = 0.5*stepValue;
       }else if (iStep==0) {
         stepReal = 0.;
       }

       // go down starting at iStep > numSteps;
       if (iStep>numSteps) stepReal*=-1.; // yes, NO 1/2.
       val+=stepReal;


      if (iCode==0) {
        fourBumpCorrector.setTwoOppositeBumpsFlatTopSameSign(evtSelected,val,sameSign);
      }
      else if (iCode==1) {
        fourBumpCorrector.setTwoOppositeFirstStart(evtSelected,val);
      }
      else if (iCode==2) {
        fourBumpCorrector.setTwoOppositeSecondStart(evtSelected,val);
      }
      else if (iCode==3) {
        fourBumpCorrector.setTwoOppositeUpDownTime(evtSelected,val);
      }
      else if (iCode==4) {
        fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,val,sameSign);
      }
      else if (iCode==5) {
        fourBumpCorrector.setTwoOppositeFlatTopDuration(evtSelected,val);
      }
      else if (iCode==6) {
        // Code 6 scans the first flat top with sameSign forced false and zeroes the second flat
        // top at every step.
        fourBumpCorrector.setTwoOppositeBumpsFlatTopSameSign(evtSelected,val,false);
        // Clean up the second bump.
	fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,0.,false);
      }
      else if (iCode==7) {
        // Code 7 holds the flat top at a fixed value, scans the first start and zeroes the second
        // flat top.
        fourBumpCorrector.setTwoOppositeBumpsFlatTopSameSign(evtSelected,4098.,false);
        fourBumpCorrector.setTwoOppositeFirstStart(evtSelected,val);
        fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,0.,false);
      }
      else if (iCode==8) {
	// only study durations
        fourBumpCorrector.setTwoOppositeFlatTopDuration(evtSelected,val);
        fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,0.,false);
      }else if (iCode==9) {
	// Study inBetween heights in table.
        fourBumpCorrector.setTwoOppositeInBetweenFlatTopValue(evtSelected,val);
      }
      // Checked after the corrector values are set but before the upload: for codes 0 and 6, a
      // value beyond ±10000 returns at once and skips the restore block and the final upload
      // below.
      if ((iCode==0 || iCode ==6) && (Math.abs(val)>10000.)) {
	System.out.println(" Too high bump ! at iStep "+iStep);
	return;
      }
      // An upload or logging failure is reported for that step only; the scan goes on to the wait
      // and the next step.
      try {
		fourBumpCorrector.setFtTablesForLinearRamp(evtSelected);
		Date tNow = new Date();

	
		fOutLog.write(" At " + tNow.toString() + " \t " +
			tNow.getTime()/1000 + "\t " + nf3Log.format(val) + " \n");
		fOutLog.flush();

		System.out.println(" At " + tNow.toString() + " iStep "+iStep+" setting " + nf3Log.format(val));

	      }catch (Exception ee) {
		System.out.println(" Unable to upload new value in study1 at step  " 
				   + iStep);
	      }
      try {
        // Sleeps numSecWait whole seconds between steps.
        Thread.sleep(1000*numSecWait);
      } catch (Exception ee) {;}

     }

     // set the original initial values again.

      if (iCode==0) {
        // Sets each iCode's parameter back to initValue; codes 6 to 8 also zero the second flat
        // top again.
        fourBumpCorrector.setTwoOppositeBumpsFlatTopSameSign(evtSelected,initValue,sameSign);
      }
      else if (iCode==1) {
        fourBumpCorrector.setTwoOppositeFirstStart(evtSelected,initValue);
      }
      else if (iCode==2) {
        fourBumpCorrector.setTwoOppositeSecondStart(evtSelected,initValue);
      }
      else if (iCode==3) {
        fourBumpCorrector.setTwoOppositeUpDownTime(evtSelected,initValue);
      }
      else if (iCode==4) {
        fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,initValue,sameSign);
      }
      else if (iCode==5) {
        fourBumpCorrector.setTwoOppositeFlatTopDuration(evtSelected,initValue);
      }
      else if (iCode==6) { // set on the first channel, but set the zeroes in second one.
        fourBumpCorrector.setTwoOppositeBumpsFlatTopSameSign(evtSelected,initValue,false);
	fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,0.,false);
      }
      else if (iCode==7) { // reset the first start and zero the second bump
        fourBumpCorrector.setTwoOppositeFirstStart(evtSelected,initValue);
        fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,0.,false);
      }
      else if (iCode==8) { // set the study1 value in flat top duration.
        fourBumpCorrector.setTwoOppositeFlatTopDuration(evtSelected,initValue);
        fourBumpCorrector.setTwoOppositeFlatTopSecond(evtSelected,0.,false);
      }
      else if (iCode==9) { // restore the inBetween height.
        fourBumpCorrector.setTwoOppositeInBetweenFlatTopValue(evtSelected,initValue);
      }
      

      // A single upload after the restore puts the initial values on the hardware.
      fourBumpCorrector.setFtTablesForLinearRamp(evtSelected);
        
      // Only printed; in the example above it is 100+10*2/2 = 110.
      double bestValue=initValue+stepValue*((double)numSteps)/2.;
      System.out.println(" At " + (new Date()).toString()+" back to middle value  " + nf3Log.format(bestValue)); 

      try {
        fOutLog.close();
      } catch (Exception ee) {;}
     

    }




  /**
   * Scans the flat-top duration val over 17 steps of 120 s each. val runs 0.05 to 0.45 in 0.05
   * steps, then 0.425, and down by 0.05 to 0.075. The first start moves so that start plus
   * duration stays constant. With keepIntegral, the flat top is rescaled each step. The fixed
   * values are restored at the end.
   */
  public void studyBumpWidth(boolean keepIntegral) { // from the minimum value of 50 ms.

     int numSteps=8;
     int numSecWait=120; // 2 minutes then
     DateFormat dTFtmp = new SimpleDateFormat("MM-dd-HH-mm-ss");
     String fOutLogName = "StudyFourBumpType1_"+dTFtmp.format(new Date())+".txt";

     File ftmp = new File("./",fOutLogName);
     if (ftmp.exists()) ftmp.delete();

     FileWriter fOutLog;
     try {
        fOutLog=new FileWriter("./"+fOutLogName);
     } catch (Exception exc) {
        System.out.println(" Could not open , logChangeFourBump .... ");
        return;
     }
     double val=0.05;
     double stepValue=0.05;
     double flatTop = 1125.;
     double integral = flatTop*0.44999999999999996;
	

    DecimalFormat nf3Log = new DecimalFormat("#0.000");

     for (int iStep=0;iStep!=2*numSteps+1;iStep++) {

       double stepReal=stepValue;

       if  (iStep==numSteps+1) {
         stepReal = 0.5*stepValue;
       }else if (iStep==0) {
         stepReal = 0.;
       }

       // go down starting at iStep > numSteps;
       if (iStep>numSteps) stepReal*=-1.; // yes, NO 1/2.
       val+=stepReal;
	// newTimeStart + val is constant, so a wider bump starts earlier and ends at the same time;
	// val=0.10 gives a start of about 0.855.
	double newTimeStart =  0.9550000000000001-val;
        fourBumpCorrector.setTwoOppositeFirstStart(evtSelected,newTimeStart);
        fourBumpCorrector.setTwoOppositeFlatTopDuration(evtSelected,val);   // varies width
        if(keepIntegral) {
	  // integral is 1125*0.45, about 506.25, so val=0.05 gives about 3375 and val=0.45 about
	  // 920.5; values over 5000 are clipped.
	  double flat = integral/(0.100+val);
	  if(flat>5000.)flat=5000.;
          fourBumpCorrector.setTwoOppositeBumpsFlatTopSameSign(evtSelected,flat,false);
	}
      try {
	fourBumpCorrector.setFtTablesForLinearRamp(evtSelected);
	Date tNow = new Date();

	
	fOutLog.write(" At " + tNow.toString() + " \t " +
          tNow.getTime()/1000 + "\t " + nf3Log.format(val) + " \n");
	fOutLog.flush();

	System.out.println(" At " + tNow.toString() + " iStep "+iStep+" setting " + nf3Log.format(val));
	
     }catch (Exception ee) {
	System.out.println(" Unable to upload new value in study1 at step  " + iStep);
      }
      try {
        Thread.sleep(1000*numSecWait);
      } catch (Exception ee) {;}

    }

     // set the original values again.


      fourBumpCorrector.setTwoOppositeFirstStart(evtSelected,0.725);
      // The restore uses fixed values, 0.725 start and 0.2 duration, not the values at the start
      // of the scan; the flat top is reset to 1125 only when keepIntegral is set.
      fourBumpCorrector.setTwoOppositeFlatTopDuration(evtSelected,0.2);
        if(keepIntegral) {
          fourBumpCorrector.setTwoOppositeBumpsFlatTopSameSign(evtSelected,1125.,false);
	}
      try {
      fourBumpCorrector.setFtTablesForLinearRamp(evtSelected);
      } catch (Exception ee) {
	System.out.println(" Unable to upload new value in end of study  ");
      }

     
      
   System.out.println(" At "+(new Date()).toString()+" Returning at duration of 0.2 seconds   "); 

      try {
        fOutLog.close();
      } catch (Exception ee) {;}
     
    }

    /**
     * Delegates to the corrector, which writes the table for evt into the given writer.
     */
    public void writeBumpTable (FileWriter fOut, short evt) {

       fourBumpCorrector.writeBumpTable(fOut,evt);

    }



   /**
    * args[0] picks the mode: a prefix of Re, RE or re resets, Se, SE or se sets and waits, and
    * FixX uploads at once. Any other first argument, or none, prints "Do nothing" and exits with
    * status 2.
    */
   public static void main (String [] args) {

   StudyOppositeBumpsV1 v1=null;

      boolean myTest=false;
      // Default event when no event argument is given.
      short evtWork=(short)33;// 0x21 stored as decimal
      String tStrClock="0x21";

       if ( args.length >0  && (args[0].startsWith("Re") || args[0].startsWith("RE") ||
				args[0].startsWith("re")) ) {
	 if (args.length==1) {

	    v1 = new StudyOppositeBumpsV1(evtWork,myTest);
	    // Stopping the poll keeps reading() from later uploading ramp tables over the zeroed ones.
	    try { v1.checkScTime.stop(); } catch (Exception e) {;}
            
	    v1.set5Bump(true); // 5 bumps
	    v1.reset(evtWork); // clears all the tables.
	    System.out.println(" Double bump ramp set to 0., all 5 devices.");
            System.exit(2);
	  }else { // arguments in that arg[0] is 'Reset'
	    System.out.println(" Number of arguments "+args.length);
	    // Handles each event argument in turn with a new instance; an unrecognised argument exits
	    // at once, and events reset before it stay reset.
	    for (int iaa=1; iaa<args.length;iaa++) {
	       System.out.println(" arg "+args[iaa]);
		 // Prefix match is case-sensitive: "0x2Bxyz" matches, "0x2b" does not and ends the
		 // program.
		 if (args[iaa].startsWith("0x21")) {
	           evtWork=(short)33;// 0x21 stored as decimal
	         }else if (args[iaa].startsWith("0x23")) {
	           evtWork=(short)35;// 0x23 stored as decimal
	         }else if (args[iaa].startsWith("0x29")) {
	            evtWork=(short)41;// 0x29 stored as decimal
	         }else if (args[iaa].startsWith("0x2A")) {
	            evtWork=(short)42;// 0x2A stored as decimal
	         }else if (args[iaa].startsWith("0x2B")) {
	           evtWork=(short)43;// 0x2B stored as decimal
	         }else if (args[iaa].startsWith("0x2E")) {
	           evtWork=(short)46;// 0x2E stored as decimal

		 }
		 else {
		   System.out.println(" No recognized TClock event in reset, quit ");
		   System.exit(2);
		 }

		 v1 = new StudyOppositeBumpsV1(evtWork,myTest);
		 try { v1.checkScTime.stop(); } catch (Exception e) {;}
            
	         v1.set5Bump(true); // 5 bumps
	         v1.reset(evtWork); // clears all the tables.
	         System.out.println(" Double bump ramp set to 0., all 5 devices.TClock ="+args[iaa]);
	    }
            System.exit(2);
	  }
       }

       if ( args.length >0  && (args[0].startsWith("Se") || args[0].startsWith("SE") || 
   			       args[0].startsWith("se")) ) {

	 // With only the mode word, one pass runs on the default event; otherwise there is one pass
	 // per extra argument.
	 int nTClocks=1;
	 if (args.length>1) nTClocks=args.length-1;
	 
	 for (int iaa=0; iaa!=nTClocks;iaa++) {

	   // Offset by one because args[0] holds the mode word.
	   if (args.length>1) {

	     if(args[iaa+1].startsWith("0x21")) {
	       evtWork=(short)33;// 0x21 stored as decimal
	     }else if(args[iaa+1].startsWith("0x23")) {
	       evtWork=(short)35;// 0x23 stored as decimal
	     }else if(args[iaa+1].startsWith("0x29")) {
	       evtWork=(short)41;// 0x29 stored as decimal
	     }
	     else if(args[iaa+1].startsWith("0x2A")) {
	       evtWork=(short)42;// 0x2A stored as decimal
	     }
	     else if(args[iaa+1].startsWith("0x2B")) {
	       evtWork=(short)43;// 0x2B stored as decimal
	     }
	     else if(args[iaa+1].startsWith("0x2E")) {
	       evtWork=(short)46;// 0x2E stored as decimal
	     }
	     else {
	       System.out.println(" No recognized TClock event in Set, quit ");
	       System.exit(2);
	     }
	   }
	 
	 
	   v1 = new StudyOppositeBumpsV1(evtWork,myTest);
            
	   System.out.println(" O.K., Setting for 5 bump.. Awaiting for trigger ");
	   int nSecWait=0;
	   // Checks once a second and prints progress every 10 s; there is no time limit, so it waits
	   // until reading() sees G:SCTIME in the window.
	   while (! v1.upLoadedDone) {
	     try {Thread.sleep(1000);}catch (Exception ee) {;}
	     nSecWait++;
	     if(!v1.upLoadedDone && nSecWait%10==0)
	       System.out.println(" Did wait for "+nSecWait+"  seconds ....");
           }
	   System.out.println(" Done after  "+nSecWait+"  waiting for the right SC time .");
	 
      
	   // Now create a new text file and save on that hand-tuning parameter,
	   // as well as the bump table.
	   // Make the name unique, use a timestamp.
	   DateFormat dTFtmp = new SimpleDateFormat("MM-dd-HH-mm-ss");
	   // The event string goes into the file name; without event arguments it stays "0x21".
	   if (args.length>1) tStrClock=args[iaa+1]; // array start with args[0] ='Set'
	   String fOutLogName = "StudyFiveBumpSetting_"+tStrClock+"_"+dTFtmp.format(new Date())+".txt";
	   File  ftmp = new File("/scratch/temp/",fOutLogName);
	   DecimalFormat nf3Log = new DecimalFormat("#0.0000");
	 
	   if (ftmp.exists()) ftmp.delete();
	   try {
	     FileWriter fOutLog = new FileWriter("./"+fOutLogName);

	     // The file holds a timestamp and the hand-tuning parameter to four decimals, followed by
	     // the bump table for the event.
	     fOutLog.write(" At " + (new Date()).toString() + " \t " +
			   nf3Log.format(v1.getHandTuningParam())+ " \n");
	     v1.writeBumpTable(fOutLog,evtWork);

	     fOutLog.flush();
	     fOutLog.close();
	   }catch (Exception exc) {
	     System.out.println(" Could not open , logChangeFourBump .... ");
	     return;
	   }
	 }
	 
	 System.out.println(" O.K., Setting for 5 bump.. Awaiting for trigger ");
	 
            System.exit(2);

       }
       // do one event at a time, end up by an obvious System.exit().

       if ( args.length >0  && args[0].startsWith("FixX") ) {

       // The event is part of the first argument itself; for example "FixX2B" selects 43, and an
       // unmatched suffix exits with status 2.
       if (args[0].startsWith("FixX21")) {
	   evtWork=(short)33;// 0x21 stored as decimal
	 }else if (args[0].startsWith("FixX23")) {
	   evtWork=(short)35;// 0x23 stored as decimal
	 }else if (args[0].startsWith("FixX29")) {
	   evtWork=(short)41;// 0x29 stored as decimal
	 }
	 else if (args[0].startsWith("FixX2A")) {
	   evtWork=(short)42;// 0x2A stored as decimal
	 }
	 else if (args[0].startsWith("FixX2B")) {
	   evtWork=(short)43;// 0x2B stored as decimal
	 }
	 else if (args[0].startsWith("FixX2E")) {
	   evtWork=(short)46;// 0x2E stored as decimal
	 } else {
	   System.out.println(" Unrecognized 2005 clock, wrong arg "+args[0]);
           System.exit(2);;
	 }

	   System.out.println(" O.K., Reload 2005 values for evt "+evtWork);

	   v1 = new StudyOppositeBumpsV1(evtWork,myTest);

	   System.out.println(" O.K., Setting for 5 bump. Now ");

	   // Uploads right away instead of waiting for the G:SCTIME window; execution then reaches the
	   // exit below.
	   v1.setFtTableNow();
	   System.out.println((new Date())+" setFtTablesForLinear... done "+evtWork);
	 }

            // Reached after FixX mode and when no mode matched.
            System.out.println(" O.K., Do nothing...... ");
            System.exit(2);

     }


    /**
     * Static, so the flag is shared by every instance; debug prints need it together with
     * debugIsOn.
     */
    public static boolean isClassBugs() {
      return classBugs;
    }

    public static void setClassBugs(boolean tt) {
      StudyOppositeBumpsV1.classBugs = tt;
    }

   static public boolean classBugs = false;

   }
