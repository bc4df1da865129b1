/*
 * Supplies the collimator specification for one machine: 28 collimators, 12 numbered states, the
 * events that abort, per-state setting device names and a handler object for each state. The six
 * device-name arrays each hold 28 entries in the same collimator order, so index i in one array
 * names a device of the same collimator as index i in the others. A Collimator is built from this
 * object on the first download completion only, and static counters plus a static reference to the
 * latest instance feed the text built by dumpPools and reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.tevcol;

import gov.velvetro.controls.daq.oac.Collimator;
import gov.velvetro.controls.daq.oac.CollimatorSpecification;
import gov.velvetro.controls.daq.oac.CollimatorStateHandler;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

/**
 * Tevcol: Open Access Client for the Tevatron collimators.
 * <p>
 * Supplies the machine specific collimator specification (device names, states,
 * abort events and state handlers) and creates the Collimator on the first
 * download complete.
 * </p>
 */

public class Tevcol extends OpenAccessClientStub implements CollimatorSpecification {
	
    /**
     * Debug flag read and written only through setClassBugs and isClassBugs.
     */
    private static boolean classBugs           =  false;
    /**
     * Counts calls to reportStatistics; static, so it is shared by every instance.
     */
    private static int numReportStatistics     = 0;
    /**
     * Counts every download completion across all instances, database-only downloads included; the
     * count of 1 is what triggers creation of the Collimator.
     */
    private static int numDownloadComplete     = 0;
    /**
     * Latest instance constructed; each new Tevcol overwrites it, and dumpPools lists only that
     * instance's repository.
     */
    private static Tevcol thisClient = null;
        
    /**
     * Must equal the length of every device-name array returned below, which each hold 28 entries.
     */
    public static final int NUM_COLLIMATORS = 28;
    
    /**
     * The states are numbered 0 to 11, so this count is one past the highest state value; all the
     * per-state switches below cover exactly this range.
     */
    public static final int NUM_STATES = 12;
    public static final int STATE_UNDEFINED = 0;
    public static final int STATE_ABORT = 1;
    public static final int STATE_USER_TEST = 2;
    public static final int STATE_GO2_HALO_IP = 3;
    public static final int STATE_BEGIN_HALO_REMOVAL = 4;
    public static final int STATE_RETRACT_PROTON_COLLIMATORS = 5;
    public static final int STATE_REMOVE_HALO_PROTONS = 6;
    public static final int STATE_GO2_PROTON_REMOVAL_IP = 7;
    public static final int STATE_BEGIN_PROTON_REMOVAL_SCRAPING = 8;
    public static final int STATE_GO2_INJECTION_OR_SAFE = 9;
    public static final int STATE_INTERMEDIATE_HALO_REMOVAL = 10;
    public static final int STATE_RETRACT_PBAR_COLLIMATORS = 11;
    
    /**
     * Tevcol constructor. Remembers this instance for dumpPools().
     * 
     */
    public Tevcol(OpenAccessClient client){
        // The stub keeps the host client; getClientRepository, used by dumpPools, comes from that
        // superclass.
        super(client);
        thisClient = this;
    }
    
    /**
     * create a new Tevcol for the TEVCOL open access client
     * @return the new Tevcol
     */
    public static Tevcol getTevcol(){
    	// Builds a new instance on every call, which also replaces thisClient, so repeated calls
    	// change which repository dumpPools reports.
    	return new Tevcol(OpenAccessHost.getClient("TEVCOL"));
    }
    
    /**
     *  Creates the Collimator on the first download complete.<br>
     *
     *  @param isDatabaseDownload True if this is just a database download
     */
    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload){
    	// The counter is static, so a second Tevcol that sees a download after the first one will
    	// not build its own Collimator.
    	numDownloadComplete++;
    	
    	// Only the very first completion builds the Collimator; later ones, database or not, only
    	// raise the count. This object is passed twice, once as the client stub and once as the
    	// specification.
    	if (numDownloadComplete == 1)
        	new Collimator(this, this, true);
    }
    
    @Override
    public String getPrefix(){
        // Every device name in this class begins with this letter followed by a colon.
        return "T";
    }
    
    //-------------------------------------------------------------------------------
    /**
     * getNumberImplementedStates
     * 
     * @return int numImplmntedStates
     */
    @Override
    public int getNumberImplementedStates(){
        // Matches the twelve STATE_ constants, values 0 through 11.
        return NUM_STATES;
    }
    //-------------------------------------------------------------------------------
    /**
     * getNumberCollimators
     * 
     * @return int NUM_COLLIMATOR / is the number of collimators defined for this machine. 
     */
    @Override
    public int getNumberCollimators(){	
    	return NUM_COLLIMATORS;
    }
    
    //-------------------------------------------------------------------------------
    /**
     * getAbortEvents
     * 
     * @return int[] the events that abort the collimators
     * 
     */
    @Override
    public int [] getAbortEvents(){
        // A fresh array is built on each call, so a caller may change its copy without affecting
        // later calls.
        int events[] = new int[3];
        events[0] = 78;	
        events[1] = 71;
        events[2] = 94;
        return events;
    }
    
    @Override
    public java.lang.String []  getMeasuredPositionDeviceNames(){
    	
        // Parallel to the other name arrays: entry i is the measured position readback of the same
        // collimator whose motor count, status and go devices sit at index i elsewhere.
        String[] measuredPositionDeviceNames = {"T:D172UH","T:D172UV","T:D173UH","T:D173UV","T:D49H","T:D49V","T:E01UH","T:E01UV","T:E02UH","T:E02UV","T:E03UH","T:E03UV","T:F171UH","T:F171UV","T:F172UH","T:F172UV","T:F173H","T:F173V","T:F48UH","T:F48UV","T:F49H","T:F49V","T:A01UH","T:A01UV","T:A48UH","T:A48UV","T:E0CH","T:E0CA"};
    return measuredPositionDeviceNames;
    
    }

    @Override
    public java.lang.String []  getMotorCountDeviceNames(){

        // Motor count devices in the same collimator order as the measured position names, for
        // example index 0 pairs with T:D172UH.
        String[] motorCountDeviceNames = {"T:D12HCP","T:D12VCP","T:D13HCP","T:D13VCP","T:D49HCP","T:D49VCP","T:E01HCP","T:E01VCP","T:E02HCP","T:E02VCP","T:E03HCP","T:E03VCP","T:F11HCP","T:F11VCP","T:F12HCP","T:F12VCP","T:F13HCP","T:F13VCP","T:F48HCP","T:F48VCP","T:F49HCP","T:F49VCP","T:A01HCP","T:A01VCP","T:A48HCP","T:A48VCP","T:E0CHCP","T:E0CACP"};
    return motorCountDeviceNames;
    
    }
    
    @Override
    public java.lang.String []  getCollimatorSequenceStatusDeviceNames(){
    	
        // Sequence status devices, one per collimator, in the shared order.
        String[] statusDeviceNames = {"T:D12HSS","T:D12VSS","T:D13HSS","T:D13VSS","T:D49HSS","T:D49VSS","T:E01HSS","T:E01VSS","T:E02HSS","T:E02VSS","T:E03HSS","T:E03VSS","T:F11HSS","T:F11VSS","T:F12HSS","T:F12VSS","T:F13HSS","T:F13VSS","T:F48HSS","T:F48VSS","T:F49HSS","T:F49VSS","T:A01HSS","T:A01VSS","T:A48HSS","T:A48VSS","T:E0CHSS","T:E0CASS"};
    return statusDeviceNames;
    
    }

    @Override
    public java.lang.String []  getCollimatorGoDeviceNames(){
    	
        // Go devices, one per collimator, in the shared order; the local name is reused from the
        // status method but holds the go names.
        String[] statusDeviceNames = {"T:D12HM","T:D12VM","T:D13HM","T:D13VM","T:D49HM","T:D49VM","T:E01HM","T:E01VM","T:E02HM","T:E02VM","T:E03HM","T:E03VM","T:F11HM","T:F11VM","T:F12HM","T:F12VM","T:F13HM","T:F13VM","T:F48HM","T:F48VM","T:F49HM","T:F49VM","T:A01HM","T:A01VM","T:A48HM","T:A48VM","T:E0CHM","T:E0CAM"};
    return statusDeviceNames;
    
    }
    
    @Override
    public java.lang.String []  getUpstreamLossDeviceNames(){
    	
        // Each loss device appears at two consecutive indices, so neighbouring horizontal and
        // vertical entries, for example indices 0 and 1, read the same upstream loss device.
        String[] upLossNames = {"T:LD1720","T:LD1720","T:LD1730","T:LD1730","T:LD490","T:LD490","T:LE010","T:LE010","T:LE020","T:LE020","T:LE030","T:LE030","T:LF1710","T:LF1710","T:LF1720","T:LF1720","T:LF1730","T:LF1730","T:LF480","T:LF480","T:LF490","T:LF490","T:LA010","T:LA010","T:LA480","T:LA480","T:LCC00","T:LCC00"};
    return upLossNames;
    
    }
    
    @Override
    public java.lang.String []  getDownstreamLossDeviceNames(){
    	
        // Downstream losses follow the same pairing as the upstream list, two consecutive indices
        // per device.
        String[] downLossNames = {"T:LD1723","T:LD1723","T:LD1733","T:LD1733","T:LD493","T:LD493","T:LE013","T:LE013","T:LE023","T:LE023","T:LE033","T:LE033","T:LF1713","T:LF1713","T:LF1723","T:LF1723","T:LF1733","T:LF1733","T:LF483","T:LF483","T:LF493","T:LF493","T:LA013","T:LA013","T:LA483","T:LA483","T:LCC03","T:LCC03"};
    return downLossNames;
    
    }


	/**
	 * The handler depends only on toState; fromState is not read. Each call returns a new handler
	 * object, and a toState outside 0 to 11 yields null, so callers must check for null.
	 */
	@Override
	public CollimatorStateHandler getCollimatorStateHandler(int fromState,int toState){
		// The handlers are inner classes, so each one is tied to this Tevcol instance; for example
		// toState 9 returns a new InjectionOrSafePosition.
		switch(toState)
		{
			case	    	 STATE_UNDEFINED :
							return new StateUndefined();	
			case	    	 STATE_ABORT : 
							return new StateAbort();
			case	    	STATE_USER_TEST :
							return new UserTest();
			case	    	 STATE_GO2_HALO_IP :
							return new HaloInitialPositions();
			case	    	 STATE_BEGIN_HALO_REMOVAL :
							return new BeginHaloRemoval();
			case	    	STATE_RETRACT_PROTON_COLLIMATORS :
							return new RetractProtonCollimators();
			case	    	STATE_REMOVE_HALO_PROTONS :
							return new RemoveHaloProtons();
			case	    	STATE_GO2_PROTON_REMOVAL_IP :
							return new ProtonRemovalInititalPositions();
			case	    	 STATE_BEGIN_PROTON_REMOVAL_SCRAPING :
							return new BeginProtonRemovalScraping();
			case	    	STATE_GO2_INJECTION_OR_SAFE :
							return new InjectionOrSafePosition();
			case	    	STATE_INTERMEDIATE_HALO_REMOVAL:
							return new IntermediateHaloRemoval();
			case	    	 STATE_RETRACT_PBAR_COLLIMATORS:
							return new RetractPbarCollimators(); 
		 default: return null;
		}
	}
		

		/**
		 * @param interruptType the reason for the call
		 *
		 * @return int always 0
		 *
		 */
		public int handleCurrentCollimatorState(int interruptType) {
			// Takes no action for any interrupt type and always reports 0.
			return 0;
		}

		/**
		 * @param state stateValue to be turned to a string 
		 *
		 * @return String a descriptive name 
		 *
		 */
		@Override
		public String getStateDescriptiveName(int state){
			// Maps 0 to 11 to the name of the matching constant without its STATE_ prefix; any
			// other value, such as 12 or -1, gives INVALID rather than null.
			switch(state)
			{
			case STATE_UNDEFINED :
				return( "UNDEFINED");
			case STATE_ABORT : 
				return("ABORT");
			case 	   STATE_USER_TEST :
				return("USER_TEST");
			case 	   STATE_GO2_HALO_IP:
				return("GO2_HALO_IP");
			case 	   STATE_BEGIN_HALO_REMOVAL:
				return("BEGIN_HALO_REMOVAL");
			case 	   STATE_RETRACT_PROTON_COLLIMATORS:
				return("RETRACT_PROTON_COLLIMATORS");
			case 	   STATE_REMOVE_HALO_PROTONS:
				return("REMOVE_HALO_PROTONS");
			case 	   STATE_GO2_PROTON_REMOVAL_IP:
				return("GO2_PROTON_REMOVAL_IP");
			case 	   STATE_BEGIN_PROTON_REMOVAL_SCRAPING:
				return("BEGIN_PROTON_REMOVAL_SCRAPING");
			case 	   STATE_GO2_INJECTION_OR_SAFE:
				return("GO2_INJECTION_OR_SAFE");
			case  	   STATE_INTERMEDIATE_HALO_REMOVAL:
				return("INTERMEDIATE_HALO_REMOVAL");
			case	   STATE_RETRACT_PBAR_COLLIMATORS:
				return("RETRACT_PBAR_COLLIMATORS");
			default:
				return("INVALID");
			}
		}
		/**
		 * @param state stateValue 
		 * 
		 * @return String a device name or a null 
		 *
		 */
		@Override
		public String getTransitionSettingDevice(int state){
			// The device number is the state value written as two digits, so state 3 gives
			// T:CTRN03 and state 11 gives T:CTRN11; UNDEFINED and out-of-range states have no
			// device and give null.
			switch(state)
			{
			case STATE_UNDEFINED :
				return( null);
			case STATE_ABORT : 
				return("T:CTRN01");
			case 	   STATE_USER_TEST :
				return("T:CTRN02");
			case 	   STATE_GO2_HALO_IP:
				return("T:CTRN03");
			case 	   STATE_BEGIN_HALO_REMOVAL:
				return("T:CTRN04");
			case 	   STATE_RETRACT_PROTON_COLLIMATORS:
				return("T:CTRN05");
			case 	   STATE_REMOVE_HALO_PROTONS:
				return("T:CTRN06");
			case 	   STATE_GO2_PROTON_REMOVAL_IP:
				return("T:CTRN07");
			case 	   STATE_BEGIN_PROTON_REMOVAL_SCRAPING:
				return("T:CTRN08");
			case 	   STATE_GO2_INJECTION_OR_SAFE:
				return("T:CTRN09");
			case  	   STATE_INTERMEDIATE_HALO_REMOVAL:
				return("T:CTRN10");
			case	   STATE_RETRACT_PBAR_COLLIMATORS:
				return("T:CTRN11");
			default:
				return null;
			}
		}
		/**
		 * @param state stateValue
		 * 
		 * @return String the sequences setting device name or a null
		 */
		@Override
		public String getSequencesSettingDevice(int state){
			// Uses the same two-digit numbering as the transition devices, with CCTL in place of
			// CTRN, for example state 5 gives T:CCTL05; state 0 and unknown states give null.
			switch(state)
			{
			case STATE_UNDEFINED :
				return( null);
			case STATE_ABORT : 
				return("T:CCTL01");
			case 	   STATE_USER_TEST :
				return("T:CCTL02");
			case 	   STATE_GO2_HALO_IP:
				return("T:CCTL03");
			case 	   STATE_BEGIN_HALO_REMOVAL:
				return("T:CCTL04");
			case 	   STATE_RETRACT_PROTON_COLLIMATORS:
				return("T:CCTL05");
			case 	   STATE_REMOVE_HALO_PROTONS:
				return("T:CCTL06");
			case 	   STATE_GO2_PROTON_REMOVAL_IP:
				return("T:CCTL07");
			case 	   STATE_BEGIN_PROTON_REMOVAL_SCRAPING:
				return("T:CCTL08");
			case 	   STATE_GO2_INJECTION_OR_SAFE:
				return("T:CCTL09");
			case  	   STATE_INTERMEDIATE_HALO_REMOVAL:
				return("T:CCTL10");
			case	   STATE_RETRACT_PBAR_COLLIMATORS:
				return("T:CCTL11");
			default:
				return null;
			}
		}
		
	  /**
	   * Returns 0 whatever the state or optional flag and does no calculation of its own.
	   */
	  @Override
	  public  int localParameterCalculationDownload(boolean isOptional, int state){
	       return(0);
	   }
	
    //-------------------------------------------------------------------------------------
	//utility methods
    public static void setClassBugs(boolean onOff){classBugs = onOff;}
    /**
     * Pairs with setClassBugs; both act on the single static flag shared by all instances.
     */
    public static boolean isClassBugs(){return classBugs;}
    
    /**
     * Builds a report from the three flags entries, stats and details; details is passed to all
     * three detail switches of listEntries.
     */
    public static String dumpPools(boolean ping,   boolean clock,       boolean periodic,
    	                           boolean empty,  boolean entries,     boolean stats,
   		                           boolean        troubles,            boolean details){
        
        // StringBuffer keeps the appends synchronized; the header is always present even when no
        // section is added.
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("OpenAccessClient tevcol[entries][details][stats]:");
       
        // Asking for stats calls reportStatistics, which itself raises numReportStatistics, so
        // every dump with stats set counts as one more report.
        if(stats)
           returnBuffer.append("\r\n" + reportStatistics());
       
        // With no Tevcol ever constructed thisClient is null and the entries section is left out
        // instead of failing.
        if(entries && thisClient != null)
           returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
        // The report always ends with a line break, even when no section was added.
        returnBuffer.append("\r\n");
       return returnBuffer.toString();
   }
	
   /**
    * Increments before building the text, so the count shown includes this call; the first call
    * prints numReportStatistics: 1.
    */
   public static String reportStatistics(){
       numReportStatistics++;
      
       StringBuffer returnBuffer = new StringBuffer();
       returnBuffer.append("\r\nOpenAccessClientStub tevcol:");
       
       // The download line is left out until at least one download has completed.
       if(numDownloadComplete != 0)
    	   returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
       
       // Because of the earlier increment the count is at least 1 here, so this line appears on
       // every report.
       if(numReportStatistics != 0)
           returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
  
	  return returnBuffer.toString();
   }
   
   /**
    * Handler for state 0; like every handler in this class it names itself in toString and returns
    * 0 for any interrupt.
    */
   class StateUndefined implements CollimatorStateHandler{
 	  
 	  /**
 	   * The no-argument constructor is all getCollimatorStateHandler needs, since it passes no
 	   * arguments.
 	   */
 	  public StateUndefined(){}
   
 	  @Override
 	  public String toString(){
 		  return("StateUndefined");
   	  }
   	/**
   	 * @param interruptType the reason for the call
   	 *
   	 * @return int always 0
   	 *
   	 */
   	@Override
   	public int handleCurrentCollimatorState(int interruptType) {
   		return 0;
   	}
 	  
	  }
    
    
   /**
    * Handler for STATE_ABORT, the state reached when one of the abort events arrives.
    */
   class StateAbort implements CollimatorStateHandler{
 	  public StateAbort(){}

 	  @Override
 	  public String toString(){
 		  return("StateAbort");
    	  }
    	/**
    	 * @param interruptType the reason for the call
    	 *
    	 * @return int always 0
    	 *
    	 */
    	@Override
    	public int handleCurrentCollimatorState(int interruptType) {
    		return 0;
    	}
    	  
   }
    
    
   /**
    * Handler for STATE_USER_TEST; toString returns the class name so log output shows which
    * handler is active.
    */
   class UserTest implements CollimatorStateHandler{
 	  public UserTest(){}

 	  @Override
 	  public String toString(){
 		  return("UserTest");
 	  }
     /**
      * @param interruptType the reason for the call
      *
      * @return int always 0
      *
      */
     @Override
     public int handleCurrentCollimatorState(int interruptType) {
     		return 0;
     	}
   	  
   }
    
    
   /**
    * Handler for STATE_GO2_HALO_IP, returned for toState 3.
    */
   class HaloInitialPositions implements CollimatorStateHandler	{
 	  
  	  public HaloInitialPositions(){}

  	  @Override
  	  public String toString(){
 		  return("HaloInitialPositions");
  	  }
  	/**
  	 * @param interruptType the reason for the call
  	 *
  	 * @return int always 0
  	 *
  	 */
  	@Override
  	public int handleCurrentCollimatorState(int interruptType) {
  		return 0;
  	}
  	  
   }
    
    
    
   /**
    * Handler for STATE_BEGIN_HALO_REMOVAL, returned for toState 4.
    */
   class BeginHaloRemoval implements  CollimatorStateHandler{
  	  
  	  public BeginHaloRemoval(){}

  	  @Override
  	  public String toString(){
  		  return("BeginHaloRemoval");
  	  }
  	/**
  	 * @param interruptType the reason for the call
  	 *
  	 * @return int always 0
  	 *
  	 */
  	@Override
  	public int handleCurrentCollimatorState(int interruptType) {
  		return 0;
  	}
  	  
    }
    
    
   /**
    * Handler for STATE_RETRACT_PROTON_COLLIMATORS, returned for toState 5.
    */
   class RetractProtonCollimators implements CollimatorStateHandler{
  	  public RetractProtonCollimators(){}

  	  @Override
  	  public String toString(){
  		  return("RetractProtonCollimators");
   	  }
   	/**
   	 * @param interruptType the reason for the call
   	 *
   	 * @return int always 0
   	 *
   	 */
   	@Override
   	public int handleCurrentCollimatorState(int interruptType) {
   		return 0;
   	}
   	  
    }
    
    
    
   /**
    * Handler for STATE_REMOVE_HALO_PROTONS, returned for toState 6.
    */
   class RemoveHaloProtons implements  CollimatorStateHandler{
    	  public RemoveHaloProtons(){}

    	  @Override
    	  public String toString(){
    		  return("RemoveHaloProtons");
     	  }
     	/**
     	 * @param interruptType the reason for the call
     	 *
     	 * @return int always 0
     	 *
     	 */
     	@Override
     	public int handleCurrentCollimatorState(int interruptType) {
     		return 0;
     	}
     	  
    }
    
    
    
    /**
     * Handler for STATE_GO2_PROTON_REMOVAL_IP, returned for toState 7; the class name is spelled
     * as written here and must match its use in getCollimatorStateHandler.
     */
    class ProtonRemovalInititalPositions implements  CollimatorStateHandler{
     	  public ProtonRemovalInititalPositions(){}

     	  @Override
     	  public String toString(){
     		  return("ProtonRemovalInititalPositions");
      	  }
      	/**
      	 * @param interruptType the reason for the call
      	 *
      	 * @return int always 0
      	 *
      	 */
      	@Override
      	public int handleCurrentCollimatorState(int interruptType) {
      		return 0;
      	}
      	  
     }
    
    
    
    /**
     * Handler for STATE_BEGIN_PROTON_REMOVAL_SCRAPING, returned for toState 8.
     */
    class BeginProtonRemovalScraping implements  CollimatorStateHandler{
     	  public BeginProtonRemovalScraping(){}

     	  @Override
     	  public String toString(){
     		  return("BeginProtonRemovalScraping");
      	  }
      	/**
      	 * @param interruptType the reason for the call
      	 *
      	 * @return int always 0
      	 *
      	 */
      	@Override
      	public int handleCurrentCollimatorState(int interruptType) {
      		return 0;
      	}
      	  
     }
    
    
    
    /**
     * Handler for STATE_GO2_INJECTION_OR_SAFE, returned for toState 9.
     */
    class InjectionOrSafePosition implements  CollimatorStateHandler{
    	  public InjectionOrSafePosition(){}

    	  @Override
    	  public String toString(){
    		  return("InjectionOrSafePosition");
     	  }
     	/**
     	 * @param interruptType the reason for the call
     	 *
     	 * @return int always 0
     	 *
     	 */
     	@Override
     	public int handleCurrentCollimatorState(int interruptType) {
     		return 0;
     	}
     }
    
    /**
     * Handler for STATE_INTERMEDIATE_HALO_REMOVAL, returned for toState 10.
     */
    class IntermediateHaloRemoval  implements  CollimatorStateHandler{
    	  public IntermediateHaloRemoval(){}

    	  @Override
    	  public String toString(){
    		  return("IntermediateHaloRemoval");
     	  }
     	/**
     	 * @param interruptType the reason for the call
     	 *
     	 * @return int always 0
     	 *
     	 */
     	@Override
     	public int handleCurrentCollimatorState(int interruptType) {
     		return 0;
     	}
    }
    
    /**
     * Handler for STATE_RETRACT_PBAR_COLLIMATORS, the highest state value, 11, and the last case
     * of getCollimatorStateHandler.
     */
    class RetractPbarCollimators  implements  CollimatorStateHandler{
    	  public RetractPbarCollimators(){}

    	  @Override
    	  public String toString(){
    		  return("RetractPbarCollimators");
     	  }
     	/**
     	 * @param interruptType the reason for the call
     	 *
     	 * @return int always 0
     	 *
     	 */
     	@Override
     	public int handleCurrentCollimatorState(int interruptType) {
     		return 0;
     	}
    }
    
	
}
