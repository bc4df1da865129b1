package gov.velvetro.controls.daq.oac.clients.shotky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.util.Date;
import java.util.HashMap;

/** 
 * Provides a convenient way to manage the state the OAC shotky screen.  
 **/

public class OACStateManager implements ReadingCallback {

  /**
   * Non-OAC mode. The read job polls T:TU7ST2 and T:TU7ST3, and the constructor blocks for about
   * one second while init starts it.
   */
  public OACStateManager( DaqUser dUser ){
     theUser = dUser;
     this.isOAC = false;
     init();  }
  /** Add to distinguish between OAC and non-OAC implementation.
   */
  public OACStateManager( DaqUser dUser , boolean applyInit){
    theUser = dUser;
    this.isOAC = false;
    if( applyInit ) init();  }
  // Protected OAC constructor.
  protected OACStateManager( DaqUser dUser, OpenAccessClientDataRepository dataRepository ){
     // OAC mode reads only T:TU7ST1. Sets go through the repository instead of a DaqJob.
     this.dataRepository = dataRepository;
     this.isOAC = true;
     theUser = dUser;
     init();  }

     /**
      * Starts a repeating read at 200 ms, which is 5 Hz. The caller then sleeps one second so the
      * first readings can arrive. readJob is assigned before start, so it stays non-null even if
      * start throws.
      */
     private void init(){
     AcceleratorSource as = new AcceleratorSource();
     DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(this);
     // Set the read .. update rate to 5 Hz .. 
     DeltaTimeEvent e = new DeltaTimeEvent( 200 );
     // Create the DaqJobControl object.
     DaqJobControl c = new DaqJobControl();
     // Create the DaqItem. 
     AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
     // add the devices to readback.
     // For OAC, there is only one state to read.
     if( isOAC ) adi.addDevice( new AcceleratorDevice( STATE_DEVICES[ 0 ] , 12 , 0 , 0 ) );
     else{
        // Index 2 is reported through isAGUIConnected. Every other device's reading goes to
        // currentReadStatus.
        adi.addDevice( new AcceleratorDevice( STATE_DEVICES[ 1 ] , 12 , 0 , 0 ) );
        adi.addDevice( new AcceleratorDevice( STATE_DEVICES[ 2 ] , 12 , 0 , 0 ) );  }

     // Create the read DaqJob here.
     readJob = new DaqJob( as, dcd, adi, e, theUser, c );
     // Start the readback job.
     try{ 
       // start the read job.
       readJob.start();
       //set a delay.
       Thread.sleep(1000);    }
     catch(Exception err){
     // Failures are only printed, so construction still completes without a running read.
     err.printStackTrace();    }   }




  // Implement the ReadingCallback interface methods.
  public void reading( WhatDaq whatDaq, int itemIndex, int status, Date timestamp, CollectionContext collCtx, double dataValue ){
         String readDev = whatDaq.getDeviceName();
         readDev = readDev.trim();

         // A nonzero status stores ERROR_READING (-1000) in the field that device normally
         // updates, instead of the value.
         if( status != 0 ){
            System.out.println( whatDaq.getDeviceName() +" reading error = " + status );
            // mark the value of the failing device as an error.
            if( readDev.equalsIgnoreCase( STATE_DEVICES[2] ) ) GUIIsConnected = ERROR_READING;
            else currentReadStatus = ERROR_READING;
            return;    }// end of if. 
         
         // save the reading results for all state devices.
         if( readDev.equalsIgnoreCase( STATE_DEVICES[2] ) )GUIIsConnected = ( int )dataValue;
         else currentReadStatus = dataValue;   }

      /**
      *
      * Set whether you want class info dumps. (debuggin info)
      **/
      public static void setClassBugs( boolean doIt ){  classBugs = doIt;  }
      /**
      * Get an instance of current status.
      * @return double
      **/ 
      public double getCurrentStatus(){ 
          // readJob is null after stopJob, or when the constructor skipped init. In that case this
          // call restarts reading and blocks for about a second.
          if( readJob == null ){ 
            pt("readJob is null reinit.......");
            init();  }
        return   currentReadStatus;  }
      /**
      * Get an instance of last set status.
      * @return double
      **/ 
      public double getLastSetStatus(){       return   lastSetStatus;  }
      /**
      * Get an instance of classBugs. (class debugging info)
      * @return boolean
      **/ 
      public static boolean isClassBugs(){     return   classBugs;   }
      /**
      *  Print to standard out. 
      **/
      public static void pt(String mess){   if( classBugs ) System.out.println( mess );  }
      
    /**
      *  Informs you whether a c++ GUI is connected.
      * @return int
      **/
      public int isAGUIConnected(){     return   GUIIsConnected;   }
      /**
      *  Returns the description of the given state, or null if it is unknown.
      **/
      public static String getStateDescription( int state ){
     // Codes without an entry, such as 73, return null.
     Object obj = dictionary.get ( new Integer( state ) );
       if( obj != null ) {
        String name = ( String )obj;
        return name;    }
       else return null;    }
      /**
      * Sets given state status.
      * @param newStatus double given state.
      **/
     public void setStatus( double newStatus ) {
     // A request for state 3 prints the current thread's stack trace to standard error before the
     // set goes ahead.
     if (newStatus ==3.0 ) Thread.dumpStack();
     // In non-OAC mode index 0 sets T:TU7ST1. The OAC path ignores the index.
     startSetJob ( newStatus, 0);
      }
      /**
      * Sets the GUI state device to the given value.
      * @param newStatus double given state.
      **/
      public void setGUIStatus3( double newStatus ) {
      // Index 2 sets T:TU7ST3, the same device read back into GUIIsConnected.
      startSetJob ( newStatus, 2);
      }
      /**
       * In OAC mode this writes property 13 of T:TU7ST2 through the repository and leaves
       * lastSetStatus unchanged. Otherwise it runs a one-shot setting job and blocks until it
       * completes.
       */
      private void startSetJob ( double newStatus, int index ) {
      // We differentiate between OAC and non-OAC here.
     if( isOAC ){

        try{      // Get the main OAC's data and set the new state value.
             ( ( OpenAccessClientReadingSettingData )dataRepository.getClientData( "T:TU7ST2" ,13 ) ).putScaled( newStatus );
               pt("00.isOac newStatus = "+ newStatus );    }
        catch( Exception e ){ e.printStackTrace();    }    }
        else{
          // This is recorded before the job runs, so it holds the requested value even when the
          // set fails.
          this.lastSetStatus = newStatus;
        UserSettingSource uss = new UserSettingSource();
          AcceleratorDisposition acd = new AcceleratorDisposition();
          OnceImmediateEvent e = new OnceImmediateEvent();
          DaqJobControl c = new DaqJobControl();
          AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
          // build the device after the request.
          AcceleratorDevice ad = 
        new AcceleratorDevice( STATE_DEVICES[index] ,13 , 0 , 0 , new SettingHolder( new Double(newStatus) ) ) ;
          adi.addDevice(ad);
          // Create the DaqJob to set the new state here.
          setJob = new DaqJob( uss , acd, adi, e, theUser, c);
          // Start the set JOB .. and wait for completion.
          try{ 
              // start the job.
              setJob.start();
              // wait for completion
              setJob.waitForCompletion();
              pt("2.oacManager set job end "+ newStatus );    }
          catch(Exception et){ et.printStackTrace();    } }   }

          /**
      * Stops the current read and set DaqJobs.
      **/
      public void stopJob(){
        // Nulling the jobs lets a later getCurrentStatus restart reading.
        try{
           if( readJob != null ){   
           readJob.stop();
           readJob.clearReferences();
           readJob = null;            }
           if( setJob != null ){
           setJob.stop();
           setJob.clearReferences();
           setJob = null;              }
        }catch( Exception e ){ e.printStackTrace();   }     }

      /**
      * for garbage collection stopJob is called. 
      **/
	 protected void finalize() throws Throwable {   stopJob();   }

/**
 * Debug printing through pt is on by default.
 */
static boolean classBugs = true;
private boolean isOAC = false;
public static HashMap<Integer, String> dictionary = new HashMap<Integer, String>();

/**
 * Index 0 is used only in OAC mode. Indices 1 and 2 are the non-OAC readbacks. Indices 0 and 2 are
 * the non-OAC set targets.
 */
private String[] STATE_DEVICES = { "T:TU7ST1" , "T:TU7ST2" , "T:TU7ST3" };

private DaqJob readJob;
private DaqJob setJob;
/**
 * Stays 0 until the first reading of T:TU7ST3 arrives.
 */
private int GUIIsConnected = 0;
private OpenAccessClientDataRepository dataRepository;

public static int ERROR_READING;

/**
 * The static block finishes before any instance exists. This field therefore starts at -1000, not
 * 0. A later change to ERROR_READING affects only instances built afterwards.
 */
private double currentReadStatus = ERROR_READING;
private double lastSetStatus = ERROR_READING;

DaqUser theUser;

static {
  dictionary.put( new Integer( 0 ), "Disabled or Paused state." );
  dictionary.put( new Integer( 1 ), "Restore previously defined active state." );
  dictionary.put( new Integer( 2 ), "C++ server connection is not available." );
  dictionary.put( new Integer( 3 ), "Pause after status 64 to 74." );
  dictionary.put( new Integer( 4 ), "Halt after VSA Disconnect" );
  dictionary.put( new Integer( 16 ), "Set the fitting mode such that the momentum spread DP/P is fixed,determined by the SBD devices." );
  dictionary.put( new Integer( 17 ), "Set the fitting mode such that the momentum spread is left as free parameter is the fit." );
  dictionary.put( new Integer( 18 ), "Set the fitting mode such that the chromaticity is fixeed." );
  dictionary.put( new Integer( 19 ), "Set the fitting mode such that the chromaticity is left as free parameter is the fit." );
  dictionary.put( new Integer( 64 ), "Set the frequency center of the VSA traces to the value read in T:MWSCEN." );
  dictionary.put( new Integer( 65 ), "Set the frequency span of the VSA traces to the value read in T:MWSSPN." );
  dictionary.put( new Integer( 66 ), "Set the voltage range for trace 1 to the value read in T:MWSRG1." );
  dictionary.put( new Integer( 67 ), "Set the voltage range for trace 2 to the value read in T:MWSRG2." );
  dictionary.put( new Integer( 68 ), "Set the voltage \"Low\" range for trace 1 to the value read in T:MWSRL1." );
  dictionary.put( new Integer( 69 ), "Set the voltage \"Low\" range for trace 2 to the value read in T:MWSRL2." );
  dictionary.put( new Integer( 70 ), "Set the voltage sensitivity for trace 1 to the value read in T:MWSSC1." );
  dictionary.put( new Integer( 71 ), "Set the voltage sensitivity for trace 2 to the value read in T:MWSSC2." );  
  dictionary.put( new Integer( 72 ), "Set the number of average the VSA tperforms to the value read in T:MWSAVG." );
  dictionary.put( new Integer( 74 ), "Reset all VSA parameters" );
  dictionary.put( new Integer( 75 ), "Disconnect From VSA" );
  dictionary.put( new Integer( 128 ),"Reset VSA traces to it's default state." );
  dictionary.put( new Integer( 129 ),"Request the VSA to re-calibrate itself." );
  dictionary.put( new Integer( 256 ),"Default mode");
  dictionary.put( new Integer( 257 ),"Default proton only.");
  dictionary.put( new Integer( 258 ),"Default anti proton only.");
  dictionary.put( new Integer( 260 ),"Set 3 symmetry bunch for all beams on both proton and pbar");
  dictionary.put( new Integer( 261 ),"Set 3 symmetry bunches for all beams on proton only.");
  dictionary.put( new Integer( 262 ),"Set 3 symmetry bunches for all beams on pbar only.");
  dictionary.put( new Integer( 282 ),"Configure all selected proton bunch and their anti proton bunch.");
  dictionary.put( new Integer( 283 ),"Configure all selected proton bunch only.");
  dictionary.put( new Integer( 284 ),"Configure all selected anti proton bunch only.");
  dictionary.put( new Integer( 512 ),"Performs only fits, on both trace 1 and trace 2.");
  dictionary.put( new Integer( 513 ),"Performs only fits and only on trace 1.");
  dictionary.put( new Integer( 514 ),"Performs only fits and only on trace 2.");
  dictionary.put( new Integer( 516 ),"Performs fits on all bunches, switching proton/pbars every 5 min.");    
   ERROR_READING  = -1000; }





}
