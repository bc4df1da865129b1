/*
 * Defines one SDA data item for Pbar transfer shots, built on SDADataItem. The constructor names
 * the item from its flags and rebuilds a set of static state events. initialize reads this usage's
 * data tables once and then begins, and refresh creates a successor that carries over the OAC
 * settings. Mode numbers 1 to 12 map to names and to the no-op and set-alias events that go with
 * them. The events, the last constructed item and the shot and transfer numbers are static, so
 * every instance shares them and each new construction replaces the events.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.StateEvent;

import java.io.Serializable;

public class PbarTransferShotItem extends SDADataItem implements Serializable 
{
	private static final long	serialVersionUID = 1L;
	/**
	 * Usage number passed to populateList and readDataTables to select this item's tables.
	 */
	private final static int USAGE_NO	= 3;

	/**
	 * Most recently constructed instance, which dumpPools reports on; it stays null until the
	 * first construction.
	 */
	private static transient PbarTransferShotItem		itemForDumps	= null;
	private static transient StateEvent	pbarInjectionNoOp = null;
	private static transient StateEvent	pbarInjectionSetAliasEvent = null;
	private static transient StateEvent	pbarRecyclerSetAliasEvent = null;
	private static transient StateEvent	stashingSetAliasEvent = null;
	/**
	 * Set by setShotTransferVariables; because these are static, a value set through one instance
	 * is seen through all of them.
	 */
	private static String				shotTransferString = null;
	private static int					currentTevatronShotNumber = 0;
	private static int					currentTransferNumber = 0;
	
	public PbarTransferShotItem ( boolean isTest, boolean oneShot, boolean doScalars,
								  boolean doSnaps, boolean doFtps, int startupCaseAlias,
								  int startupSetAlias) 
	{
		super( isTest, oneShot, doScalars, doSnaps, doFtps, startupCaseAlias,
				startupSetAlias);
		
		// The case title list is loaded only while it is empty, so a construction that finds it
		// already filled skips the load.
		if ( caseTitles.size() == 0)
		{
			populateList( isTest, USAGE_NO);
		}

		this.isTest			= isTest;
		this.oneShot		= oneShot;
		// A suffix is appended for each true flag in a fixed order; for example, isTest and
		// doSnaps both true give PbarTransferShotTestSnaps.
		sdaDescription		= "PbarTransferShot";
		
		if (isTest)
			sdaDescription 	+= "Test";
		
		if (oneShot)
			sdaDescription 	+= "OneShot";
		
		if (doScalars)
			sdaDescription 	+= "Scalars";
		
		if (doSnaps)
			sdaDescription 	+= "Snaps";
		
		if (doFtps)
			sdaDescription 	+= "Ftps";
		
		// Each construction takes over as the dump target.
		itemForDumps = this;
		
		// Each construction replaces the shared events with new objects, so items built earlier
		// also get the newest ones through the getters.
		pbarInjectionNoOp =
				new StateEvent( "V:NOOP", 2, 0L, (byte)1);                                                     

		pbarInjectionSetAliasEvent =
				new StateEvent( "V:PBXFER", 0, 0L, (byte)2); 
		
		pbarRecyclerSetAliasEvent =
				new StateEvent( "V:PBXFER", 0, 0L, (byte)2); 
		
		stashingSetAliasEvent =
				new StateEvent( "V:NXRRST", 0, 0L, (byte)2); 
	}

	
	public SDADataItem refresh() 
	{
		// The forced-test state is read from this item and reapplied to the new one, because the
		// constructor does not set it.
		boolean isTestForcedStates	= this.isTestForcedStates;
		// The startup case and set aliases pass to the successor only while firstRefresh holds;
		// otherwise both start at 0.
		PbarTransferShotItem pti = new PbarTransferShotItem( isTest, oneShot, doScalars, 
										   doSnaps, doFtps, firstRefresh ? startupCaseAlias : 0,
										   firstRefresh ? startupSetAlias   : 0);
		// The OAC link and its device prefix are copied by reference onto the successor.
		pti.oac				= oac;
		pti.oacDevicePrefix	= oacDevicePrefix;
		
		if (isTestForcedStates)
			pti.forceTestStates();

		return pti;
	}
	
	public String toString ()
	{
		return ( sdaDescription + " " + super.toString());
	}
	
    /*
    ** Method: initialize
    **
    ** Description:  Reads the data tables if needed, forces the test
    **               states when under test, and begins.
    */
	public void initialize()
    {
		// A second call prints a notice and returns without reading tables or calling begin again.
		if (initialized)
		{
			System.out.println( "PbarTransferShotItem already initialized");
			return;
		}
		else
			initialized = true;
		
		// Tables are read only when scalars has not been set yet.
		if (scalars == null)
			readPbarTransferShotFile();
		
		if (isTest)
		{
			System.out.println( "PbarTransferShotItem, initialize() calling"
							  + " forceTestStates()");
			forceTestStates();
		}
		
        begin();
    }

	public void cancel()
	{
		end( true);
	}
	
	@Override
	public StateEvent shutdownEvent() {
		StateEvent se = null;
		
		try
		{
			// The device in the string differs between test and normal runs; a parse failure is
			// printed and null is returned.
			if ( !isTest)
				se = (StateEvent)DataEventFactory.stringToEvent( "s,151514,0,0,*");
			else
				se = (StateEvent)DataEventFactory.stringToEvent( "s,144375,0,0,*");
		}
		catch( Exception de)
		{
			System.out.println( "PbarTransferShotItem V:SDAEND " + de);
		}
			
		return se;
	}
	
	@Override
	public StateEvent modeEvent() {
		StateEvent se = null;
		
		try
		{
			// Test runs use a different mode device than normal runs; a parse failure leaves the
			// result null.
			if ( !isTest)
				se = (StateEvent)DataEventFactory.stringToEvent( "s,V:APSMOD,0,0,*");
			else
				se = (StateEvent)DataEventFactory.stringToEvent( "s,V:PING,0,0,*");
		}
		catch( Exception de)
		{
			System.out.println( "ColliderShotItem V:TEVMOD " + de);
		}
			
		return se;
	}
	
	public boolean isLoggingMode( int mode)
	{
		// Always false, whatever the mode.
		return ( false);
	}

	public String getModeString ( int mode) {
		return ( modeString( mode));
	}
	
	/**
	 * Any number outside 1 to 12, including 0 and negative values, maps to Unknown.
	 */
	public static String modeString ( int mode) 
	{
		switch( mode) 
		{
			case 1:
				return ( "Shutdown");
				
			case 2:
				return ( "Access");
				
			case 3:
				return ( "DiagnosingFailure");
				
			case 4:
				return ( "RepairingFailure");
				
			case 5:
				return ( "Recovery/TurnOn");	
				
			case 6:
				return ( "Standby");
				
			case 7:
				return ( "Stacking");
				
			case 8:
				return ( "ReverseProtons");
				
			case 9:
				return ( "TevatronShot");
				
			case 10:
				return ( "Deceleration");
				
			case 11:
				return ( "Store");
				
			case 12:
				return ( "RecyclerShot");
				
			default:
				return ( "Unknown");
		}
	}

	public int getStoreDevice () 
	{
		int storeDevice = 0;
		
		// Test and normal runs report different store devices.
		if ( isTest)
			storeDevice = 147857;
		else
			storeDevice = 151515;
		
		return ( storeDevice);
	}

	public String getOwner () 
	{
		return "PbarTransferShot";
	}

	public StateEvent enabledEvent() 
	{
		StateEvent se = null;
		
		try
		{
			// As with shutdownEvent, the device depends on isTest, and a parse failure returns
			// null.
			if ( !isTest)
				se = (StateEvent)DataEventFactory.stringToEvent( "s,151513,0,0,*");
			else
				se = (StateEvent)DataEventFactory.stringToEvent( "s,147191,0,0,*");
		}
		catch( Exception de)
		{
			System.out.println( "PbarTransferShotItem V:ENBPBT " + de);
		}
			
		return se;
	}

	/*
    ** Method: readPbarTransferShotFile
    **
    ** Description:  Reads the data tables for this usage and reports
    **               initialization problems.
    **
    */
	public void readPbarTransferShotFile()
	{		
		readDataTables( USAGE_NO, "PbarTransferShot");
		initializationComplaints();
	}

	public StateEvent getNoOpEvent( int mode) 
	{
		StateEvent	response = null;
		
		// Only modes 2, 3 and 4 get the no-op event; every other mode returns null, and so does
		// any call made before the first construction.
		switch( mode) 
		{
			case 2:
			case 3:
			case 4:
				response = pbarInjectionNoOp;
			break;
			
			default:
			break;
		}
		
		return ( response);
	}

	public StateEvent getSetAliasEvent ( int mode) 
	{
		StateEvent	response = null;
		
		// Modes 3 to 5 map to the injection event, 6, 7 and 11 to the stashing event, and 8 to 10
		// to the recycler event; modes 1, 2, 12 and any other value return null.
		switch( mode) 
		{
			case 3:
			case 4:
			case 5:
				response = pbarInjectionSetAliasEvent;
			break;
			
			case 6:
			case 7:
			case 11:
				response = stashingSetAliasEvent;
			break;
			
			case 8:
			case 9:
			case 10:
				response = pbarRecyclerSetAliasEvent;
			break;
			
			default:
			break;
		} 
		
		return ( response);
	}
	
	public void setShotTransferVariables
	(
		int	currentTevatronShotNumber, 
		int currentTransferNumber
	) 
	{
		PbarTransferShotItem.currentTevatronShotNumber	= currentTevatronShotNumber;
		PbarTransferShotItem.currentTransferNumber		= currentTransferNumber;
 
		// The two numbers are joined with an underscore, so shot 123 and transfer 4 give 123_4.
		shotTransferString	= Integer.toString( PbarTransferShotItem.currentTevatronShotNumber)
							+ "_"
							+ Integer.toString( PbarTransferShotItem.currentTransferNumber);
		
		System.out.println( "PbarTransferShotItem, set shotTransferString: "
							+ shotTransferString);
	}
 
	public int getShotTransferTevatronShotNumber() 
	{
		return ( currentTevatronShotNumber);
	}
	public int getShotTransferNumber() 
	{
		return ( currentTransferNumber);	
	}
	public String getShotTransferString() 
	{
		return ( shotTransferString);
	}

	public static void setClassBugs( boolean classBugs) {
		PbarTransferShotItem.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public static String dumpPools( boolean scalars, boolean snaps,
             boolean ftps, boolean cases, boolean events, boolean devices, 
             boolean requests, boolean details)
{
	// Dumps the pools of the most recently constructed item; the flags pick which sections are
	// included.
	return ( SDADataItem.dumpSDA( itemForDumps, scalars ,snaps, ftps, 
			 cases, events, devices, requests, details));
}
}
