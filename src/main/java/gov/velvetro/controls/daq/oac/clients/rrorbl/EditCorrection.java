/*
 * Runs an interactive console session in which an operator picks one TClock event, reads its F(t)
 * table from the ramp card through a MultiBumpHCorrector, edits that table locally, and sends it
 * to hardware. The constructor does everything in a fixed order: the event and time-window prompts
 * in setTheClock, DaqUser setup with a settings state, creation of the corrector, a three-second
 * pause, the start of a polling job on G:SCTIME, and then the menu loop in EditDialogTop, which
 * ends only through System.exit. Sending is split across two threads. The menu thread raises
 * goForDownLoad and sleeps, while reading(), called by the DAQ job, waits for the super cycle time
 * to fall inside the window (timeUpB, timeUpF), uploads once and sets downLoadedDone. In testing
 * mode the window prompts are skipped and no upload is made.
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
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Date;

public class EditCorrection implements ReadingCallback {

    /**
     * Console editor for the F(t) table of the H518 orbit corrector
     * for one selected TClock event.
     *
     * The edited table is sent to hardware only once, when the super cycle
     * time (G:SCTIME) lies inside a time window chosen by the operator.
     */

    /**
     * Enables debug printout (together with classBugs).
     */
    private boolean debugIsOn = false;


    /**
     * Set by reading() once the upload has run inside the window. The console thread waiting in
     * menu option 4 polls it, so this flag is shared between the DAQ callback and the menu loop.
     */
    public boolean downLoadedDone = false;
    /**
     * Armed only while menu option 4 is waiting. reading() ignores every G:SCTIME value unless
     * this is true, so readings never trigger an upload outside that wait.
     */
    public boolean goForDownLoad = false;
    public boolean localTableChanged = false;


    /**
     * Open window bounds in seconds, compared strictly in reading(). setTheClock overwrites both
     * in read/write mode. In testing mode they keep these defaults, but no upload is made then
     * anyway.
     */
    private double timeUpB = 15.;
    private double timeUpF = 50.;

    /**
     * set this to false to effectively send down payload to hardware.
     */
    private boolean testing = false;

    private static final String version = "1.0.c";

    /**
     * The single holder of the table for evtSelected. The fetch, every print and edit, and the
     * final upload all go through this instance, so local edits reach hardware only through
     * setFtTablesForLinearRamp.
     */
    MultiBumpHCorrector bumpCorrector;

    /**
     * Zero means "not chosen yet" inside setTheClock's loop. After that loop it always holds one
     * of the six codes listed there.
     */
    short evtSelected;

    /**
     * Polling period, in milliseconds, of the super cycle time reading.
     */
    private static final long updateTime = 400;

    /**
     * The constructor returns only if EditDialogTop returns, which its loop does not do on its
     * own. fake=true selects read-only mode.
     */
    public EditCorrection(boolean fake){

        // Must be set before setTheClock runs, because that method skips the window prompts when
        // testing is true.
        testing=fake;
        // Created before setTheClock, because every prompt, including the first one, reads from
        // this reader.
        myIn = new BufferedReader(new InputStreamReader(System.in));

        if(testing) System.out.println(" F(t) Recycler Orbit Length Editor, Readonly Mode "+version);
        else System.out.println(" F(t) Recycler Orbit Length Editor, Read/Write Mode "+version);

        setTheClock();

        meUser= new DaqUser("rrorbl-user", "daq-host.example");

        // Tries to enable settings under the first user name. On any failure it builds a "console"
        // user and retries with the same state. If that also fails, the process exits with status
        // 2.
        try{
            SettingsState state = new SettingsState(true, 60);
            meUser.getUserWho().modifySettingsState(state);
        }
        catch (Exception ex){
            try{
                meUser= new DaqUser("console", "daq-host.example");
                SettingsState state = new SettingsState(true, 60);
                meUser.getUserWho().modifySettingsState(state);
            }
            catch (Exception ex2){
                ex2.printStackTrace();
                System.exit(2);
            }
        }

        /*
        We need an instance of MultiBumpHCorrector to recover the real table.
        */
        bumpCorrector =new MultiBumpHCorrector(meUser, false, true, false);


        try{Thread.sleep(3000);}
        catch(Exception eeEx){}

        // Started before the menu because option 4 depends on readings from this job to end its
        // wait. Without the job, downLoadedDone would never be set.
        initJobCheckScTime();

        EditDialogTop();
    }

    private DaqJob checkScTime;
    private DaqUser meUser;

    /**
     * Builds a job that reads G:SCTIME every updateTime milliseconds, with this object as its
     * ReadingCallback through DelegatingCallbackDisposition. A failure to start is only printed,
     * so the menu still runs without readings.
     */
    private void initJobCheckScTime(){
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        item.addDevice(new AcceleratorDevice("G:SCTIME"));
        DataSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
        DaqJobControl control = new DaqJobControl();
        checkScTime = new DaqJob(from, to, item, event, meUser, control);

        if(debugIsOn && classBugs)
                System.out.println(new Date()+" Job checkSCTime created and running ");

        try{checkScTime.start();checkScTime.waitForSetup();}
        catch(Exception e){ System.out.println("whoops, job.checkSCTime not starting properly : " + e.getMessage()); }

        if(debugIsOn && classBugs)
            System.out.println(new Date()+" And started.. ");
    }


    //-----------------------------------------------------------------------------
    // ReadingCallback interface implementation
    // ______________________  Deal here with the checking of readings ........
    @Override
    public void reading(WhatDaq device, int element, int error,
                        java.util.Date timestamp,
                        CollectionContext context, double reading) {
        // Error 0 means a good reading. Any other code prints a generic line, and prints the error
        // text only when both debug flags are on.
        if(error==0){
            if(device==null)return;
            if(debugIsOn && classBugs)
                System.out.println(new Date()+": "+device.getDeviceName()+": "+reading+" "+device.getUnitsString(""));

            // All three conditions must hold: the reading is G:SCTIME, a send is armed, and it has
            // not yet happened. The last check makes the upload happen once per arming. For
            // example, with a 2.0 to 3.5 window and readings of 1.8, 2.2 and 2.6, only 2.2
            // uploads.
            if(device.getDeviceName().equalsIgnoreCase("G:SCTIME") && goForDownLoad && !downLoadedDone){

                // Strict bounds: a reading exactly equal to timeUpB or timeUpF does not trigger
                // the upload.
                if(reading>timeUpB && reading<timeUpF){
                    System.out.println(new Date()+": Uploading...Now! evt (decimal) "+evtSelected);

                    if(!testing){
                        bumpCorrector.setFtTablesForLinearRamp(evtSelected);
                        System.out.println(new Date()+" setFtTablesForLinear... done  ");
                    }

                    // Set only after setFtTablesForLinearRamp returns, so the waiting menu thread
                    // resumes after the hardware call has completed.
                    downLoadedDone=true;
                }
            }
        }
        else {
            System.out.println(" One ACNET error ....");
            if(debugIsOn && classBugs)
                System.out.println(AcnetError.getText(error));
        }
    }

    private BufferedReader myIn;

    /**
     * Loops until a digit from 1 to 6 selects an entry of tClocks, then, in read/write mode only,
     * asks for the window start and end. For example, typing 3 selects tClocks[2]. Non-numeric
     * input throws inside the try block, leaves evtSelected at 0, and repeats the prompt.
     */
    private void setTheClock(){

        StringBuffer question = new StringBuffer(" ");
        evtSelected=0;
        while(evtSelected==0){

        int k,iCode;
        short tClocks[]={0x21,0x23,0x29,0x2a,0x2b,0x2e};

        for(k=0;k!=tClocks.length;k++)
            question.append("("+Integer.toString(k+1)+") ->"+
                            Integer.toHexString(tClocks[k]).toUpperCase()+"  ....  ");

        System.out.println("Select the TClock Event to be edited \n"+question.toString());
        // Clears the list so that the next pass of the loop rebuilds it instead of appending a
        // second copy.
        question.setLength(0);
        try{
            String response = myIn.readLine();
            iCode = Integer.parseInt(response);
            if(iCode>0 && iCode<7)
            evtSelected= tClocks[iCode-1];
            else {System.out.println("Typo, try again, just need a digit between 1 and 6 ");continue;}
        }
        catch(Exception exAA){System.out.println("Typo, try again, just need a digit");}
        }

        System.out.println("Selected TClock is "+Integer.toHexString(evtSelected));

        if(!testing){

        System.out.println("This application allows you to load new F(t) tables for the H518, H520... ");
        System.out.println("If beam circulates, and correctors are being changed while the clock plays, ");
        System.out.println(" beam loss could occur. Please selected a time when this event is NOT played in the time line");
        System.out.println(" Leave ~ 0.5 seconds safety margin.");
        System.out.println(" First, type the beginning of this opportune time window (seconds.)  ");

        // -1 forces at least one prompt. Zero is accepted as a start, and only negative values are
        // rejected.
        timeUpB=-1;
        while(timeUpB<0){
        try{
            double tt;
            String response = myIn.readLine();
            tt=Double.valueOf(response);
            if(tt>=0)
                timeUpB= tt;
            else
            System.out.println("Typo, try again, just need a float > 0. ");
        }
        catch(Exception exAA){System.out.println("Typo, try again, just need a float > 0. ");}
        }

        System.out.println(" Second, type the end of this opportune time window (seconds.)  ");
        timeUpF=-1;
        while(timeUpF<0){
            double tt;
            DecimalFormat nf3Log = new DecimalFormat("#0.0000");  // 4 decimals
        try{
            String response = myIn.readLine();
            tt=Double.valueOf(response);
            // The end must be at least one second after the start. For example, with a start of
            // 2.5, typing 3.0 is rejected and typing 3.5 is accepted.
            if(tt>=timeUpB+1.)
                timeUpF= tt;
            else
            System.out.println("Typo, try again, just need a float greater then "+nf3Log.format(tt));
        }
        catch(Exception exAA){System.out.println("Typo, try again, just need a float !! ");}
        }

        System.out.println(" O.K., thanks, connecting to Daq now   ");
        }
    }


    /**
     * Fetches the hardware table once, then repeats the four-option menu for the rest of the
     * session. A parse failure prints a hint and shows the menu again.
     */
    private void EditDialogTop(){
        int iCode;


        System.out.println(" Fetching Data from Ramp Card H518..evt " + Integer.toHexString(evtSelected) +
                           ", Please wait 10 seconds ... ");
        // Loads the hardware table into the corrector before any print or edit, so all edits start
        // from what the card currently holds.
        bumpCorrector.getFofTTableFromHardware(this.evtSelected);
        System.out.println(" Got Data from Ramp Card H518..evt " + Integer.toHexString(evtSelected));

        while(true){

            try{Thread.sleep(20);}
            catch(Exception ee){}

            System.out.println(" (1)-> Exit App. (2)-> Print Table (3)-> Edit Table (4)-> Send to Hard.");

            try{
                String response = myIn.readLine();
                iCode = Integer.parseInt(response);
                if(iCode<=0 && iCode>=5){
                   System.out.println(" Wrong digit, try again.");
                   continue;
                }

       // Numbers outside 1 to 4 reach the empty default case and simply show the menu again.
       switch(iCode){
           case 1:
               System.out.println(" Exit !! Really. Please confirm (Y/N)");

               try{
                 String respExit = myIn.readLine();
                 // Only an answer beginning with y or Y exits. Any other answer falls through to
                 // break and returns to the menu, while a failed read exits directly.
                 if(respExit.startsWith("y") || respExit.startsWith("Y"))
                 System.exit(2);
               }
               catch(Exception exAA){
                   System.out.println(" O.K., I give Up Now ");
                   System.exit(2);
                                    }
               break;
           case 2:
               bumpCorrector.printBumpTable(this.evtSelected);
               break;
           case 3:
               EditTableDialog();
               break;
           case 4:
               if(testing){
                   System.out.println(" No Permission, in testing mode  ");
               }
               else{
                   goForDownLoad=true;
                   // Cleared before waiting, so that the flag left over from an earlier send does
                   // not end this wait immediately.
                   downLoadedDone=false;
                   System.out.println(" Waiting for opportune time in the cycle ");

                   // Blocks the console thread, checking every 2 seconds with no timeout. If
                   // G:SCTIME never enters the window, the menu does not come back.
                   while(!downLoadedDone){
                       try{
                           Thread.sleep(2000);
                       }catch (Exception ee){}
                   }
                   System.out.println(" Down load to hardware done ");

                   // Disarmed after the send so that later readings inside the window do not
                   // upload again.
                   goForDownLoad=false;
               }
               break;
            default:
       }
            }
            catch(Exception exAA){System.out.println("Typo, try again, just need a number between 1 and 4 !! "); continue;
            }
      }
    }


    /**
     * Prints the table first so that point numbers are visible, performs one action, then returns
     * to the main menu.
     */
    private void EditTableDialog(){

        double tt,vv;

        if(testing)System.out.println(" In testing mode: the change made will not be send to hardware !!! ");

        bumpCorrector.printBumpTable(this.evtSelected);

        System.out.println(" (1)->Back (2)->Add Point (3)->DeletePoint (4)->EditPoint (5)->Rescale");
        System.out.println(" (6)->ExtendDuration (7) ShortenDuration ");

        try{
            int iCode,iPt=0;

            String response = myIn.readLine();
            iCode = Integer.parseInt(response);
            if(iCode<=0 && iCode>=7){
               System.out.println(" Wrong digit, try again.");
            }
            else{
            switch(iCode){
                case 1:
                  System.out.println(" Back to Main Menu");
                  break;
                case 2:
                  // Asks for an absolute time of at most 10 s. AskForATime returns the magnitude,
                  // so a typed negative time is added as positive.
                  tt=AskForATime(false,false,10.,-1,-1);
                  vv=AskForAValue();
                  bumpCorrector.addPointInBump(this.evtSelected,tt,vv);
                  bumpCorrector.printPoint(this.evtSelected,tt);
                  break;
                case 3:
                  iPt=AskForAPointNumber();
                  bumpCorrector.removePointNumber(this.evtSelected,iPt);
                  break;
                case 4:
                  iPt=AskForAPointNumber();
                  EditPointDialog(iPt);
                  break;
                case 5:
                  vv=AskForAScaleFactor();
                  bumpCorrector.rescaleTable(this.evtSelected,vv);
                  break;
                case 6:
                  iPt=AskForAPointNumber();
                  // Because AskForATime returns a magnitude, case 6 always passes a non-negative
                  // shift to extendTimeAtPointNumber, and case 7 negates it below.
                  tt=AskForATime(true,true,10.,-1,-1);
                  // Shifts of 0.0001 s or less are skipped instead of changing the table.
                  if(Math.abs(tt)>0.0001){
                    bumpCorrector.extendTimeAtPointNumber(this.evtSelected,iPt,tt);
                    System.out.println(" New table is ");
                    bumpCorrector.printBumpTable(this.evtSelected);
                  }
                  else System.out.println(" Delta time negligeable, skip ");
                  break;
                case 7:
                  iPt=AskForAPointNumber();
                  double dtt=bumpCorrector.getTime(this.evtSelected,iPt);
                  // The largest allowed shortening is the gap to the previous point minus 1 ms, so
                  // the point cannot reach its predecessor. For example, with point times 1.000
                  // and 1.500 and iPt=1, dtt = 1.500 - 1.001 = 0.499. For point 0 the limit is its
                  // own time.
                  if(iPt != 0) dtt -= bumpCorrector.getTime(this.evtSelected,iPt-1) + .001;
                  tt=AskForATime(true,false,dtt,-1,-1);
                  if(Math.abs(tt)>0.0001){
                    // Negated so that the same extend call shortens the step.
                    bumpCorrector.extendTimeAtPointNumber(this.evtSelected,iPt,-1.*tt);
                    System.out.println(" New table is ");
                    bumpCorrector.printBumpTable(this.evtSelected);
                  }
                  else System.out.println(" Delta time negligeable, skip ");
                  break;
               default:
            }
            }
        }
        catch(Exception exAA){System.out.println("Typo, try again, just need a number between 1 and 6 !! ");
        }
    }

    /**
     * Loops until Back is chosen or a change succeeds. A rejected time change reads a new choice
     * without printing the menu again.
     */
    private void EditPointDialog(int iPt){

        System.out.println(" (1)-> Back (2)-> Change Time (3)-> Change Value ");

        while(true){

            try{
                String response = myIn.readLine();
                int iCode = Integer.parseInt(response);
                if(iCode<=0 && iCode>=4){
                   System.out.println(" Typo, try again.");
                }
                else{
                    switch (iCode){
                        case 1:
                            System.out.println(" Back to Main Menu");
                            return;
                        case 2:
                            double tt1=0.;
                            double tt2=10.;
                            // The new time is bounded by its neighbours: the previous point's
                            // time, or 0 for the first point, and the next point's time, or 10 for
                            // the last point. For example, with iPt=0 the range runs from 0 to the
                            // time of point 1.
                            if(iPt != 0) tt1 = bumpCorrector.getTime(this.evtSelected,iPt-1);
                            if(iPt != bumpCorrector.getNumPoints(this.evtSelected)-1)
                               tt2 = bumpCorrector.getTime(this.evtSelected,iPt+1);
                            double ttNew=AskForATime(false,false,10.,tt1,tt2);
                            // The corrector decides whether the time is acceptable. A false result
                            // keeps the dialog open so that another choice can be made.
                            if(bumpCorrector.modifyTimeInPointNumber(this.evtSelected,iPt,ttNew)){
                               bumpCorrector.printPoint(this.evtSelected,ttNew);
                               return;
                            }
                            else {
                               System.out.println(" Wrong timing, try again... ");
                               continue;
                            }
                        case 3:
                               double vv=AskForAValue();
                               bumpCorrector.modifyValueInPointNumber(this.evtSelected,iPt,vv);
                               bumpCorrector.printPoint(this.evtSelected,iPt);
                              return;
                            default:
                    }
                }
            }
            catch(Exception exAA){System.out.println("Typo, try again, just need a number between 1 and 3 !! ");
            }
        }
    }


    /*
    General utilities
    */

    /**
     * Ask for a Time ( seconds, float)
     * @param isDelta: time could be of two types:
     * a time delay, with respect to the clock event,
     * or a change in one given time stretch.
     * @param max largest accepted magnitude
     */
    private double AskForATime(boolean isDelta,boolean extend,double max,double tt1,double tt2){

        double tt;

        // Rejects magnitudes above max. With extend and not isDelta it also rejects negatives,
        // then returns the magnitude. For example, in case 7 with max 0.499, typing 0.6 is
        // rejected and typing -0.2 returns 0.2.
        while(true){

            if(isDelta)
                System.out.println(" Type a delta time delay, thereby shifting part of the table ");
            else System.out.println(" Type a time delay, with respect to the TClock Evt, in second ");

            // The range is shown only when tt1 is positive. Callers other than EditPointDialog
            // pass -1, and a first point passes 0, so neither case prints a range.
            if(tt1>0){
               DecimalFormat nf3Log = new DecimalFormat("#0.0000");
               System.out.println(" Valid Range: "+nf3Log.format(tt1) +" to "+nf3Log.format(tt2));
            }
            try{
                String response = myIn.readLine();
                tt=Double.parseDouble(response);
                if(Math.abs(tt)>max){
                       DecimalFormat nf3Log = new DecimalFormat("#0.0000");  // 4 decimals
                       System.out.println(" Requested time is  "+nf3Log.format(tt));
                       if(!extend)System.out.println(" Must be typo! No TClock relevant in this time scale....   ");
                       else if (isDelta)  System.out.println(" The maximum delta T you can shorten this step in F(t) is "
                                +nf3Log.format(max));
                       continue;
                }
                if((!isDelta) && extend && tt<0){
                       DecimalFormat nf3Log = new DecimalFormat("#0.0000");  // 4 decimals
                       System.out.println(" Requested time is  "+nf3Log.format(tt));
                       System.out.println(" Must be typo! Expect a positive delay... ");
                       continue;
                }
            }
            catch(Exception exAA){System.out.println("Typo, try again, Expect a floating point number ");
                    continue;}
            return(Math.abs(tt));
        }
    }

    /**
     * Get the Value
     */
    private double AskForAValue(){

        double vv;

        while(true){

            System.out.println(" Type a Values, in Amps, for the amplitude at H518 ");
            try{
               String response = myIn.readLine();
               vv=Double.parseDouble(response);
               // Negative currents are accepted, but any magnitude above 10 A is rejected and the
               // value is asked for again.
               if(Math.abs(vv)>10.){
                    DecimalFormat nf3Log = new DecimalFormat("#0.0000");  // 4 decimals
                    System.out.println(" Requested Value is  "+nf3Log.format(vv));
                    System.out.println(" Must be typo! Too much current probably...   ");
                    continue;
               }
           }
           catch(Exception exAA){System.out.println("Typo, try again, Expect a floating point number ");
                    continue;}
           return(vv);
        }
    }

    /**
     * Get the scale factor
     */
    private double AskForAScaleFactor(){

        double vv;

        while(true){

            System.out.println(" Type a rescale factor (positive quantity ) ");
            try{
               String response = myIn.readLine();
               vv=Double.parseDouble(response);
               // Only negative factors are rejected, so 0 is accepted as a factor.
               if(vv<0){
                    DecimalFormat nf3Log = new DecimalFormat("#0.0000");  // 4 decimals
                    System.out.println(" Requested Rescale Factor  "+nf3Log.format(vv));
                    System.out.println(" Must be typo! Expect a positive factor... ");
                    continue;
               }
            }
            catch(Exception exAA){System.out.println("Typo, try again, Expect a floating point number ");
                    continue;}
            return(vv);
        }
    }


    /**
     * Get the elemnt number
     */
    private int AskForAPointNumber(){
        int iCode;
        // Read once per call. Indices outside 0 to numPts-1 silently repeat the prompt.
        int numPts= bumpCorrector.getNumPoints(this.evtSelected);

        while(true){

            System.out.println(" Type point number, between 0 and "+ Integer.toString(numPts-1));

            try{
               String response = myIn.readLine();
               iCode = Integer.parseInt(response);
               if(iCode<0 || iCode>=numPts)
                  continue;
            }
            catch(Exception exAA){System.out.println("Typo, try again, just need a number between 1 and "+
                                   Integer.toString(numPts)+" !! ");
                    continue;}
            return(iCode);
        }
    }



    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // The constructor runs the whole session, so the exit call is reached only if the
        // constructor returns.
        new EditCorrection(false);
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
   * Static, so one switch covers every instance. Debug printout also needs the instance's
   * debugIsOn.
   */
  public static boolean classBugs = false;
}
