/*
 * Polls a fixed list of ring environment devices every 20 seconds and keeps the latest value of
 * each in fields read by the getters and state predicates. The constructor builds the job but does
 * not start it: startJob must be called, and stop ends it. reading() routes each value by matching
 * the device name against positions in devNames, so the order of that array is part of the
 * contract. The eight R:FARBGn readings fill rfConfig by the digit after the prefix. Until the
 * first readings arrive, the emittances and damper gain are NaN, beam and scTime are 0, and
 * beamState is 0.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.text.DecimalFormat;
import java.util.Date;

public class EnvDataCollector implements ReadingCallback {

    private DaqUser meUser;
    private DaqJob theJob = null;
    /**
     * Positions used by reading(): 0 beam, 2 and 1 the horizontal and vertical emittances, 4 and 3
     * the other horizontal and vertical pair, 5 damper gain, 6 to 13 the slot flags, 14 beamState,
     * and 15 scTime.
     */
    private static final String [] devNames = {"R:BEAM","R:EMVANM","R:EMHANM", "R:EMVPNM","R:EMHPNM","R:VDQGN",
                              "R:FARBG0", "R:FARBG1","R:FARBG2", "R:FARBG3", "R:FARBG4", "R:FARBG5", "R:FARBG6", "R:FARBG7",
                              "R:RVMODE","G:SCTIME"};

    private double beam = 0.;
    private double horizEmitt = Double.NaN;
    private double vertEmitt = Double.NaN;

    private double prHorizEmitt = Double.NaN;
    private double prVertEmitt = Double.NaN;

    private double rfDamperGain = Double.NaN;
    private double scTime = 0.;
    /**
     * Indexed 0 to 7 by the slot digit of an R:FARBGn device name.
     */
    private boolean rfConfig [];
    /**
     * Raw integer taken from R:RVMODE. All state predicates below test this one value.
     */
    private int beamState;

    // every 20 seconds
    private static final long updateTime = 20000L;
    private boolean debugIsOn = false;



    /**
     * A null user makes the collector build its own DaqUser. initJob only builds the job and does
     * not start it.
     */
    public EnvDataCollector(DaqUser aUser){

            rfConfig = new boolean[8];
            // Every slot starts off, so both RF checks are false until readings arrive.
            for(int k=0; k != 8; k++)rfConfig[k]=false;
            if(aUser == null) meUser= new DaqUser("rrorbl-EnvDat", "daq-host.example");
            else meUser = aUser;
            initJob();
    }

    @Override
    public String toString(){
           String s=" Beam Environmnet data, brief summary \n ";
           s=s+" Beam "+beam +"\n";
           s=s+ " Super Cycle Time  " + scTime+"\n";
           s=s+ " horizontal emittance "+horizEmitt+"\n";
           s=s+ " vertical emittance "+vertEmitt+"\n";
           s=s+ " dump of the job ";
           if(theJob!=null)
               s=s+theJob.toString();
           return(s);
    }

    private void initJob() {

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        for(int i=0; i<devNames.length; ++i){
            item.addDevice(new AcceleratorDevice(devNames[i]));
        }

        DataSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
        DaqJobControl control = new DaqJobControl();
        theJob=new DaqJob(from, to, item, event, meUser, control);
    }


    /**
     * Waits for setup after starting. Failures are only printed, so the fields keep their initial
     * values.
     */
    public void startJob(){
        try{theJob.start();theJob.waitForSetup();}
        catch(Exception e){ System.out.println("whoops, job.start caught: " + e.getMessage()); }
    }


    //-----------------------------------------------------------------------------
    // ReadingCallback interface implementation
    // ______________________  Deal here with the checking of readings ........
    @Override
    public void reading(WhatDaq device, int element, int error,
                        java.util.Date timestamp,
                        CollectionContext context, double reading) {
        if(error==0){
            if(debugIsOn && classBugs)
                System.out.println(new Date()+": "+device.getDeviceName()+": "+reading+" "+device.getUnitsString(""));

            if(device.getDeviceName().equalsIgnoreCase(devNames[0])) beam = reading;
            else if(device.getDeviceName().equalsIgnoreCase(devNames[2]))horizEmitt= reading;
            else if (device.getDeviceName().equalsIgnoreCase(devNames[1]))vertEmitt= reading;
            else if(device.getDeviceName().equalsIgnoreCase(devNames[4]))prHorizEmitt= reading;
            else if (device.getDeviceName().equalsIgnoreCase(devNames[3]))prVertEmitt= reading;
            else if(device.getDeviceName().equalsIgnoreCase(devNames[5]))rfDamperGain= reading;
            else if(device.getDeviceName().substring(0,7).equals(new String("R:FARBG"))){
                // The eighth character selects the slot. For example, R:FARBG6 sets rfConfig[6].
                int numSlot = Integer.parseInt(device.getDeviceName().substring(7,8));
                // The reading is truncated to an int, and any nonzero result counts as on. For
                // example, 0.5 truncates to 0 and counts as off.
                rfConfig[numSlot] =  ((int)reading==0)?false:true;
                if(debugIsOn && classBugs){
                    if(isRFBarrierOn())System.out.println(" rf Barrier is On  ");
                    else System.out.println(" rf Barrier is Off  ");
                    if(isRFLinearBucketOn())System.out.println(" Linear rf bucket is On  ");
                    else System.out.println(" Linear rf bucket  is Of  ");
                }
            }
            else if (device.getDeviceName().equalsIgnoreCase(devNames[14]))beamState= (int) reading;
            else if (device.getDeviceName().equalsIgnoreCase(devNames[15]))scTime= reading;
        }
        else {
            System.out.println(AcnetError.getText(error));
        }
    }

    public void stop(){
        try{theJob.stop();}catch (Exception ee){System.out.println(" Unable to stop this job, "+ee.toString());}
    }

    /**
     * set debug is on
     */
    public void setDebugOn(boolean debug){
         debugIsOn= debug;
    }
    /**
     * get stuffs
     */
    public double getHorizontalPbarEmitt(){return(horizEmitt);}
    public double getScTime(){return(scTime);}
    public double getVerticalPbarEmitt(){return(vertEmitt);}
    public double getBeam(){return(beam);}
    /**
     * Returns true if the barrier is ON,
     * else if false.
     */
    public boolean isRFBarrierOn(){
        // both barrier slots (6 and 7) must be on
        return (rfConfig[6]&&rfConfig[7]);
    }
    /**
     * Returns true if the linear is ON,
     * else if false.
     */
    public boolean isRFLinearBucketOn(){
        // Only slot 3 decides this, whatever the other slots hold.
        return (rfConfig[3]);
    }
    /**
     * return beam is stable (state 2 or 3)
     */
    public boolean stableBeamOn(){
        return( (beamState == 0x02) || (beamState==0x03));
    }
    /**
    * return beam is on
    */
    public boolean beamIsOn(){
        // Every state except 3 counts as on, including 0 before any reading arrives.
        return (beamState!=0x03);
    }

    /**
    * return beam is on and it is truly a stable Pbar beam
    */
    public boolean beamIsStablePbar(){
        return (beamState==0x02);
    }
    /**
    * return beam is on and it is truly a stable Proton beam
    */
    public boolean beamIsStableProton(){
        return (beamState==0x01);
    }

    /**
    * return beam is transfered
    */
    public boolean beamIsTranfered(){
        // Any state value above 3 counts as transferred.
        return (beamState>3);
    }
    /**
    * the RMODE management
    */
    public int beamRMODEState(){
        return (beamState);
    }



    /*
     * Main  For Testing
    */
    public static void main( String[] args)  {

       // Prints beam and emittances ten times, 30 seconds apart, which takes about five minutes,
       // then exits with status 2.
       DecimalFormat nf= new DecimalFormat("#0.000");

       EnvDataCollector t1= new EnvDataCollector(null);
       t1.setDebugOn(true);
       t1.startJob();

       int n = 0;
       while (n != 10){
             try{Thread.sleep(30000);}catch (Exception  ee){}
             System.out.println(" time is "+ new Date().toString());
             System.out.println(" Beam is "+ nf.format(t1.getBeam()));
             System.out.println(" H Pbar E  is "+ nf.format(t1.getHorizontalPbarEmitt()));
             System.out.println(" V Pbar  is "+ nf.format(t1.getVerticalPbarEmitt()));
             ++n;};
           System.exit(2);
    }





  /**
   * Put the class into a variable state of debug
   * Set up to false upon distribution.
   */
  public static boolean isClassBugs() {
      return classBugs;
  }

  public static void setClassBugs(boolean isBugs) {
      classBugs = isBugs;
  }

  /**
   * Static, so one switch covers every instance. Debug printout also needs debugIsOn, which
   * setDebugOn sets.
   */
  public static boolean classBugs = false;

}
