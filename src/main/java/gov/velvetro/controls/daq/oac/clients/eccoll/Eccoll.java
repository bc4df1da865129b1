/*
 * Supplies the ECCOLL client's collimator configuration and serves it to the collimator framework.
 * It provides, for 21 collimators, device names for measured position, motor count, sequence
 * status, go, and upstream and downstream loss monitors. It also lists nine state codes with their
 * names, their setting devices and a handler object for each. After the first download completion
 * counted since start or the last clear, it creates a Collimator, passing this object as its first
 * two arguments. Static counters shared by all instances track download completions and report
 * calls, and dumpPools and reportStatistics format them along with the client repository listing.
 */
package gov.velvetro.controls.daq.oac.clients.eccoll;

import gov.velvetro.controls.daq.oac.Collimator;
import gov.velvetro.controls.daq.oac.CollimatorSpecification;
import gov.velvetro.controls.daq.oac.CollimatorStateHandler;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Eccoll extends OpenAccessClientStub implements CollimatorSpecification{

  // Static values.
  // ==============
  private static boolean classBugs=false;
  /**
   * Incremented by reportStatistics on each call and never reset by clearStatistics.
   */
  private static int numReportStatistics=0;
  /**
   * Stays null until clearStatistics first runs, and reportStatistics leaves its line out while it
   * is null.
   */
  private static Date lastClearedStatistics=null;
  /**
   * Static, so one count serves all instances. clearStatistics resets it to 0, so the next
   * download brings it back to 1 and creates another Collimator.
   */
  private static int numDownloadComplete=0;

  /**
   * Holds the most recently constructed instance, and getEccoll overwrites it on every call.
   * dumpPools skips the repository listing while it is null.
   */
  private static Eccoll thisClient=null;    // Instance of THIS client

  /**
   * Matches the length of every device-name array below: ten names in the first row plus eleven in
   * the second.
   */
  public static final int NUM_COLLIMATORS = 21;
  /**
   * State codes run from 0 through 8, so this count is one past the highest code.
   */
  public static final int NUM_STATES = 9;

    // Collimator implemented states  
  // =============================
  public static final int STATE_UNDEFINED           = 0;
  public static final int STATE_ABORT               = 1;
  public static final int STATE_GO_TO_SAFE          = 2;
  public static final int STATE_GO_TO_SHIELDING     = 3;
  public static final int STATE_TEST_4              = 4;
  public static final int STATE_TEST_5              = 5;
  public static final int STATE_TEST_6              = 6;
  public static final int STATE_TEST_7              = 7;
  public static final int STATE_TEST_8              = 8;


  public Eccoll(OpenAccessClient client){
    super(client);
    thisClient = this;
  }

  //
  // Return an instance of this client's stub...
  public static Eccoll getEccoll(){return new Eccoll(OpenAccessHost.getClient("ECCOLL"));}

  //
  @Override
  public void clientDownloadComplete(boolean isDatabaseDownload){
    numDownloadComplete++;
    // Because the counter is static, only the first completion across all instances creates a
    // Collimator. A later instance's download does not, unless statistics were cleared first.
    if(numDownloadComplete==1){
        // Create the collimator object...
      new Collimator(this,this,true);
    }
  }

    // Override the prefix
  @Override
  public String getPrefix(){return "R";}


    // Return the number of states implemented...
  @Override
  public int getNumberImplementedStates(){return NUM_STATES;}

  @Override
  public int getNumberCollimators(){return NUM_COLLIMATORS;}

    // Return the array of abort events...
  @Override
  public int[] getAbortEvents(){
    // Builds a new three-element array on each call, so a caller that changes it does not affect
    // later calls.
    int[] events=new int[3];
    events[0]=78;
    events[1]=71;
    events[2]=94;
    return events;
  }

    // Return the array of measured position devices...
  @Override
  public String[] getMeasuredPositionDeviceNames(){
      // Built fresh on each call and kept in the same order as the other device-name arrays. For
      // example, index 0 is R:SCC00 here and R:SC00CP in the motor count array.
      String[] measuredPositionDeviceNames={
          "R:SCC00", "R:SCC10", "R:SCC20", "R:SCC30", "R:SCC40", "R:SCC50", "R:SCC60", "R:SCC70", "R:SCC80", "R:SCC90", 
          "R:SCQ01", "R:CSS01", "R:CSR04", "R:CSD08", "R:TRA07", "R:TRR03", "R:TRR05", "R:TRR06", "R:TRD07", "R:YGQ01", "R:PPA06"
        };
  
    return measuredPositionDeviceNames;
  }

    // Return the array of motor count devices...
  @Override
  public String[] getMotorCountDeviceNames(){
      String[] motorCountDeviceNames={
          "R:SC00CP", "R:SC10CP", "R:SC20CP", "R:SC30CP", "R:SC40CP", "R:SC50CP", "R:SC60CP", "R:SC70CP", "R:SC80CP", "R:SC90CP", 
          "R:SCQ1CP", "R:CSS1CP", "R:CSR4CP", "R:CSD8CP", "R:TRA7CP", "R:TRR3CP", "R:TRR5CP", "R:TRR6CP", "R:TRD7CP", "R:YGQ1CP", "R:PPA6CP"
        };
    return motorCountDeviceNames;
  }

    // Return the array of collimator sequence status devices...
  @Override
  public String[] getCollimatorSequenceStatusDeviceNames(){
      String[] statusDeviceNames={
          "R:SC00SS", "R:SC10SS", "R:SC20SS", "R:SC30SS", "R:SC40SS", "R:SC50SS", "R:SC60SS", "R:SC70SS", "R:SC80SS", "R:SC90SS", 
          "R:SCQ1SS", "R:CSS1SS", "R:CSR4SS", "R:CSD8SS", "R:TRA7SS", "R:TRR3SS", "R:TRR5SS", "R:TRR6SS", "R:TRD7SS", "R:YGQ1SS", "R:PPA6SS"
        };
      
    return statusDeviceNames;
  }

    // Return the array of collimator sequence GO devices...
  @Override
  public String[] getCollimatorGoDeviceNames(){
    String[] statusDeviceNames={
        "R:SC00M", "R:SC10M", "R:SC20M", "R:SC30M", "R:SC40M", "R:SC50M", "R:SC60M", "R:SC70M", "R:SC80M", "R:SC90M", 
        "R:SQ01M", "R:CSS01M", "R:CSR04M", "R:CSD08M", "R:TRA7M", "R:TRR4M", "R:TRR5M", "R:TRR6M", "R:TRD7M", "R:YGQ1M", "R:PPA6M"
        };
    return statusDeviceNames;
  }
  
  // Return the upstream monitor names...
  @Override
  public String[] getUpstreamLossDeviceNames(){
      // Several collimators share one loss monitor, so names repeat, but each of the 21 positions
      // still needs its own entry.
      String[] upLossNames={
          "R:LMC00", "R:LMC00", "R:LMC00", "R:LMC00", "R:LMC00", "R:LMC00", "R:LMC00", "R:LMC00", "R:LMC00", "R:LMC00",
          "R:LMR04", "R:LMR04", "R:LMR04", "R:LMC00", "R:LMR04", "R:LMR04", "R:LMR04", "R:LMR04", "R:LMR04", "R:LMR04", "R:LMR04"
        };
    return upLossNames;
  }

  // Return the downstream monitor names 
  @Override
  public String[] getDownstreamLossDeviceNames(){
      String[] downLossNames={
          "R:LMR05", "R:LMR05", "R:LMR05", "R:LMR05", "R:LMR05", "R:LMR05", "R:LMR05", "R:LMR05", "R:LMR05", "R:LMR05",
          "R:LMC10", "R:LMC10", "R:LMC10", "R:LMC10", "R:LMR05", "R:LMC10", "R:LMC10", "R:LMC10", "R:LMC10", "R:LMC10", "R:LMC10"
        };
    return downLossNames;
  }


  // Return the handler for the state given in toState; null for an unknown state.
  @Override
  public CollimatorStateHandler getCollimatorStateHandler(int fromState, int toState){
    // fromState is not read, and a new handler is built on every call. For example, toState 3
    // yields a fresh GoToShielding and toState 9 yields null.
    switch(toState){
      case STATE_UNDEFINED:{
        return new StateUndefined();
      }
      case STATE_ABORT:{
        return new StateAbort();
      }
      case STATE_GO_TO_SAFE:{
        return new GoToSafe();
      }
      case STATE_GO_TO_SHIELDING:{
        return new GoToShielding();
      }
      case STATE_TEST_4:{
        return new UserTest4();
      }
      case STATE_TEST_5:{
        return new UserTest5();
      }
      case STATE_TEST_6:{
        return new UserTest6();
      }
      case STATE_TEST_7:{
        return new UserTest7();
      }
      case STATE_TEST_8:{
        return new UserTest8();
      }
    }

    return null;   // Bad try again..
  }


  /**
   * Returns 0 for any interruptType.
   */
  public int handleCurrentCollimatorState(int interruptType){
      return 0;
  }


    // Return DescriptiveName...
  @Override
  public String getStateDescriptiveName(int state){
    // Codes outside 0 to 8, such as -1 or 9, fall through to INVALID.
    switch(state){
      case STATE_UNDEFINED:{
        return "UNDEFINED";
      }
      case STATE_ABORT:{
        return "ABORT";
      }
      case STATE_GO_TO_SAFE:{
        return "GO_TO_SAFE";
      }
      case STATE_GO_TO_SHIELDING:{
        return "GO_TO_SHIELDING";
      }
      case STATE_TEST_4:{
        return "TEST_4";
      }
      case STATE_TEST_5:{
        return "TEST_5";
      }
      case STATE_TEST_6:{
        return "TEST_6";
      }
      case STATE_TEST_7:{
        return "TEST_7";
      }
      case STATE_TEST_8:{
        return "TEST_8";
      }
    }

    return "INVALID";
  }


    // Return the name of the device you set to initiate the state change, or null for none.
  @Override
  public String getTransitionSettingDevice(int state){
    // STATE_UNDEFINED has no case, so it returns null like out-of-range codes. The device suffix
    // equals the state code, so 5 gives R:CTRN05.
    switch(state){
      case STATE_ABORT:{
        return "R:CTRN01";
      }
      case STATE_GO_TO_SAFE:{
        return "R:CTRN02";
      }
      case STATE_GO_TO_SHIELDING:{
        return "R:CTRN03";
      }
      case STATE_TEST_4:{
        return "R:CTRN04";
      }
      case STATE_TEST_5:{
        return "R:CTRN05";
      }
      case STATE_TEST_6:{
        return "R:CTRN06";
      }
      case STATE_TEST_7:{
        return "R:CTRN07";
      }
      case STATE_TEST_8:{
        return "R:CTRN08";
      }
    }
    return null;
  }


    // Return the device name of a C array to which we should send "transitions"...
  @Override
  public String getSequencesSettingDevice(int state){
      // Uses the same mapping as getTransitionSettingDevice with the CCTL prefix. For example, 7
      // gives R:CCTL07, while 0 or out-of-range codes give null.
      switch(state){
          case STATE_ABORT:{
              return "R:CCTL01";
          }
          case STATE_GO_TO_SAFE:{
              return "R:CCTL02";
          }
          case STATE_GO_TO_SHIELDING:{
              return "R:CCTL03";
          }
          case STATE_TEST_4:{
              return "R:CCTL04";
          }
          case STATE_TEST_5:{
              return "R:CCTL05";
          }
          case STATE_TEST_6:{
              return "R:CCTL06";
          }
          case STATE_TEST_7:{
              return "R:CCTL07";
          }
          case STATE_TEST_8:{
              return "R:CCTL08";
          }
      }
      return null;
  }

  /**
   * Returns 0 whatever isOptional and state are.
   */
  @Override
  public int localParameterCalculationDownload(boolean isOptional,int state){
      return 0;
    
  }

  /**
    Set the value of the class verbose flag.
  //
  //  @param onOff value to set.     
  */
  public static void setClassBugs(boolean onOff){
    classBugs=onOff;
  }

  /**
    Get the value of the class verbose flag.
  //
  //  @return The current value.     
  */
  public static boolean isClassBugs(){return classBugs;}

    /**
    Dump the statistics and the client repository entries.
  //
  //  @param entries if true dump out the repository entries.
  //  @param stats if true dump the statistics.
  //  @param details if true dump out the details of each entry.
  //  @return a String containing the data.       
  */
  public static String dumpPools(boolean ping, boolean clock,
                                 boolean periodic, boolean empty, boolean entries,
                                 boolean stats, boolean troubles,
                                 boolean details){
    // Only entries, stats and details are read, and the other flags are accepted but not used.
    StringBuffer s = new StringBuffer();
    s.append("OpenAccessClient eccoll[entries][details][stats]:");

    if(stats){
      // Calling reportStatistics here also increments numReportStatistics.
      s.append("\r\n"+Eccoll.reportStatistics());
    }

    if(entries && thisClient!=null){
      // details is passed for all three detail arguments of listEntries.
      s.append("\r\n"+thisClient.getClientRepository().listEntries(true,details,details,details));
    }
    s.append("\r\n");
    return s.toString();
  }

    /**
    Return a String describing the statistical information kept by the class.
    //
    //  @return a String describing the statistical information in the class.
    */
  public static String reportStatistics(){
      // Incremented before the text is built, so the report-count line always appears and shows at
      // least 1.
      numReportStatistics++;
      StringBuffer buf = new StringBuffer();
      buf.append("\r\nOpenAccessClientStub eccoll:");
      // A zero count or an unset clear time is left out rather than printed.
      if(numDownloadComplete!=0)buf.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
      if(lastClearedStatistics!=null)buf.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
      if(numReportStatistics!=0)buf.append("\r\n\tnumReportStatistics: "+numReportStatistics);

      return buf.toString();
    }

  /**
   * Clear the statistics
   */
  public static void clearStatistics(){
      // Only the download count is reset, and numReportStatistics keeps its value.
      lastClearedStatistics = new Date();
      numDownloadComplete=0;
    }

    /***************************************************************************
    // State Handlers...
    ***************************************************************************/

    class StateUndefined implements CollimatorStateHandler{
        /**
         * Each handler is a non-static inner class, tied to the Eccoll that built it in
         * getCollimatorStateHandler. Its handleCurrentCollimatorState returns 0 for any
         * interruptType.
         */
        public StateUndefined(){}
        /**
         * toString returns the class's simple name, as it does in every handler below.
         */
        @Override
        public String toString(){return "StateUndefined";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    class StateAbort implements CollimatorStateHandler{
        public StateAbort(){}
        @Override
        public String toString(){return "StateAbort";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    class GoToSafe implements CollimatorStateHandler{
        public GoToSafe(){}

        @Override
        public String toString(){return "GoToSafe";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    class GoToShielding implements CollimatorStateHandler{
        public GoToShielding(){}

        @Override
        public String toString(){return "GoToShielding";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    /**
     * Handlers for codes 4 to 8 correspond to the TEST constants and follow the same pattern as
     * the handlers above.
     */
    class UserTest4 implements CollimatorStateHandler{
        public UserTest4(){}

        @Override
        public String toString(){return "UserTest4";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    class UserTest5 implements CollimatorStateHandler{
        public UserTest5(){}

        @Override
        public String toString(){return "UserTest5";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    class UserTest6 implements CollimatorStateHandler{
        public UserTest6(){}

        @Override
        public String toString(){return "UserTest6";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    class UserTest7 implements CollimatorStateHandler{
        public UserTest7(){}

        @Override
        public String toString(){return "UserTest7";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

    /**
     * Selected for STATE_TEST_8, the highest implemented state code.
     */
    class UserTest8 implements CollimatorStateHandler{
        public UserTest8(){}

        @Override
        public String toString(){return "UserTest8";}

        @Override
        public int handleCurrentCollimatorState(int interruptType){
            return 0;
        }
    }

}
