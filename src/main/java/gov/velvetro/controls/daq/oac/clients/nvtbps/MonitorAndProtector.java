/*
 * Runs a watchdog thread that keeps a periodic reading job on one monitored device and, when a
 * good reading is above zero, sets one or more action devices to a configured value. run() loads
 * its settings from the monitor item map through init(), builds or rebuilds the reading job, and
 * then sleeps. Readings come back into reading() through the job's callback disposition. reading()
 * calls doAction, which first reads the action device's current value over SNMP through
 * checkReading, skips the setting when that value already satisfies the action, and otherwise runs
 * a one-shot setting job. The map must be set before start(), and setDoInit and setDoExit steer
 * the loop between passes.
 */
package gov.velvetro.controls.daq.oac.clients.nvtbps;

import gov.velvetro.controls.acnet.AcnetError;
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
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.ForeignDevice;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

public class MonitorAndProtector
		extends Thread
		implements ReadingCallback
{
	static Logger log = Logger.getLogger( "snmp.monitor" );

	/**
	 * Starts true so the first pass of run() calls init(); setDoInit(true) asks for another
	 * reload.
	 */
	private boolean _doInit = true;
	/**
	 * Checked only at the top of each pass, so an exit request waits for the current pass and its
	 * sleep to end.
	 */
	private boolean _doExit = false;
	/**
	 * Above 2, each good reading and each SNMP step is printed.
	 */
	private int verbose = 0;
	public void setVerbose( int a_verbose ){ verbose = a_verbose; }
	
	/**
	 * Raw strings copied from the monitor item map by init(); the parsed forms are kept in the
	 * fields below.
	 */
	private String monitoredDevice = null;
	private String actionDevice = null;
	private String actionDevicePI = null;
	private String actionValueDouble = null;
	private String actionValueInt = null;
	private String monitorPeriodInSeconds = null;
	private String mode = null;
	/**
	 * Parsed action values; only the one whose isActionValue flag is true is used for the setting.
	 */
	private double actionValueDoubleV = 0;
	private int actionValueIntV = 0;
	/**
	 * PI for the action setting: 13 for "setting" and 3 for "control", fixed by init().
	 */
	private int PI = 0;
	private boolean isActionValueDouble = false;
	private boolean isActionValueInt = false;
	/**
	 * Pause between passes of run(); init() resets it to 3000 and then to monitorPeriodInSeconds
	 * times 1000 when that parses, so "5" gives 5000.
	 */
	private long sleepPeriodInMillis = 3000;
	
	/**
	 * init() reads the keys monitoredDevice, actionDevice, actionDevicePI, actionValueDouble,
	 * actionValueInt, monitorPeriodInSeconds and mode, casting each value to String.
	 */
	private HashMap<String, Object> _monitorItemMap = null;
	/**
	 * When true, doAction still checks the current value but returns before any setting job.
	 */
	private boolean dryRunMode = false;
	//------------------------------------------------------------------------------
	private boolean isBadAlready = false;
	/**
	 * Loops until exit is requested: each pass applies a pending init, makes sure a live reading
	 * job exists, and then sleeps.
	 */
	@Override
	public void run()
	{
		DaqJob mDaqJob = null;
		// Taken once, so the exit message shows when the loop started, not when it exits.
		Date now = new Timestamp( System.currentTimeMillis() );
		//--------------------------------------
		for( ;; )
		{
			if( _doExit )  { System.out.println( now.toString() +
										": MonitorAndProtector:exit on demand: "+
										"monitoredDevice="+monitoredDevice+" actionDevice="+actionDevice );
								// When no job was ever created, mDaqJob is null and the catch
								// absorbs the resulting exception.
								try { mDaqJob.stop(); } catch(Throwable e) {}
								return; }
			// Runs once on the first pass, and again whenever setDoInit(true) is called; the old
			// reading job is stopped and cleared, so the job is rebuilt below for the new map. A
			// RuntimeException from init is not caught here, so bad input ends the thread.
			if( _doInit ) { try { mDaqJob.stop(); } catch(Throwable e) {} mDaqJob = null; init(); _doInit = false; }
			
			//--------------------------------------
			try
			{
				// A null job means the first pass or a failure on the last pass, and stillExists()
				// false means the job has ended; either way a fresh job is built.
				if( mDaqJob == null || !mDaqJob.stillExists() )
				{
					System.out.println( "monitor dev="+monitoredDevice+"| "+"Creating reading job="+mDaqJob+" at "+new Date()+": actionDevice="+actionDevice);
					//--------------------------------------------------------------------
					DeltaTimeEvent jobEvent = new DeltaTimeEvent( 10000L, true );
					AcceleratorDevicesItem acceleratorDevicesArray = new AcceleratorDevicesItem();
					acceleratorDevicesArray.addDevice( new AcceleratorDevice( monitoredDevice.trim(), 12, 0, 0 ) );
					//--------------------------------------------------------------------
					DelegatingCallbackDisposition daqDispo = new DelegatingCallbackDisposition( this );
					DaqJobControl j_control = new DaqJobControl();
					DaqUser daqUser = DaqUser.get();
					AcceleratorSource dataSource = new AcceleratorSource();
					mDaqJob = new DaqJob( dataSource, daqDispo, acceleratorDevicesArray, jobEvent, daqUser, j_control );
					//--------------------------------------------------------------------
					mDaqJob.start();
					// Blocks until the job is set up, so a setup failure reaches the catch below
					// on this same pass.
					mDaqJob.waitForSetup();
					//--------------------------------------
					System.out.println( "monitor dev="+monitoredDevice+"| "+"done Creating reading job="+mDaqJob+" at "+new Date()+": actionDevice="+actionDevice );
				}
			}
			catch(Throwable e)
			{
				System.out.println("monitor dev="+monitoredDevice+"| "+"failed Creating reading job="+mDaqJob+" at "+new Date()+": actionDevice="+actionDevice );
				log.severe("novaps.MonitorAndProtector:"+e.getMessage());
				// The stack trace is printed only at FINE logging or when the exception has no
				// message to log.
				if( log.isLoggable(Level.FINE) || e.getMessage()==null || e.getMessage().trim().length()==0 )  e.printStackTrace();
				// Stopping and nulling the failed job makes the next pass rebuild it.
				try { mDaqJob.stop(); } catch(Throwable e2) {}
				mDaqJob = null;
			}
			
			// An interrupt during the sleep is swallowed, so interrupting the thread does not end
			// it; setDoExit is the way out.
			try { Thread.sleep( sleepPeriodInMillis ); } catch(Throwable e ) {}
		}
	}

	/**
	 * Called for each reading of the monitored device; status 0 marks a good reading, and a
	 * positive value is the condition that triggers the action.
	 */
	@Override
	public void reading(
							WhatDaq whatDaq,
							int collectionIndex,
							int status,
							Date cycleTime,
							CollectionContext ctx,
							double value
	)
	{
		int currentBadBitLoc = 0;
		String valueStr = null;
		//--------------------------------------------
		if( status==0 )
		{
			valueStr = new Double(value).toString();
			//--------------------------------------------------
			if( verbose>2 ) System.out.println(new Date()+": "+whatDaq.getDeviceName()+": "+valueStr+" "+whatDaq.getUnitsString(""));
			// Each positive reading acts again; isBadAlready only keeps the "acting on" line from
			// repeating while the condition lasts.
			if( value>0 )
			{
				Date now = new Date();
				String actionDeviceUC = actionDevice.trim().toUpperCase();
				if( !isBadAlready ) System.out.println( now.toString() +
											": MonitorAndProtector: acting on "+actionDeviceUC+" caused by "+
											"device "+whatDaq.getDeviceName()+" of reading:"+Integer.toHexString((int)value) );
				//----------------------------------------------------------------------------------
				// check if this a di block
				//
				if( actionDeviceUC.startsWith( "DIBLOCK:" ) )
				{
					//---------------------------------
					// OK, keeps all bits
					//
					int currentBadBitVal = (int)value;
					//---------------------------------
					String actionDeviceRefUC = actionDeviceUC.substring( "DIBLOCK:".length() ).trim();
					// Only the low 12 bits are checked; for actionDevice "DIBLOCK:ABC" and a
					// reading of 5 (bits 0 and 2), devices ABC01 and ABC03 are each set.
					for( int pos=0; pos<12; pos++ )
					{
						boolean isBadBitAt = (currentBadBitVal & (1<<pos))>0 ? true : false;
						if( isBadBitAt )
						{
							currentBadBitLoc = pos+1;
							String actionDevice = actionDeviceRefUC + currentBadBitLoc;
							// Pads to two digits, so positions 1 to 9 give 01 to 09 and positions
							// 10 to 12 stay as they are.
							if( currentBadBitLoc < 10 ) actionDevice = actionDeviceRefUC + "0" + currentBadBitLoc;
							try { 
								// Bit devices are set with PI 13 regardless of the PI that init()
								// chose.
								doAction( actionDevice,
									 13,
									 isActionValueDouble,isActionValueInt,
									 actionValueDoubleV,actionValueIntV, verbose, this );
							}
							catch( Throwable e )
							{
								// A failure on one bit is reported, and the loop goes on to the
								// remaining bits.
								System.out.println( now.toString() +
										": MonitorAndProtector: action failed on "+actionDevice+" caused by "+
										"device "+whatDaq.getDeviceName()+" of reading:"+Integer.toHexString(currentBadBitVal ) +
										" pos="+currentBadBitLoc
										);
								e.printStackTrace();
							}
						}
					}
				}
				else
				{
					// The device name is the upper-cased actionDevice alone; doAction sets it at the
					// PI chosen in init (13 or 3).
					String actionDeviceRefUC = actionDevice.trim().toUpperCase();
					try { doAction( actionDeviceRefUC, PI,
							 isActionValueDouble,isActionValueInt,
							 actionValueDoubleV,actionValueIntV, verbose, this );
					}
					catch( Throwable e )
					{
						System.out.println( now.toString() +
								": MonitorAndProtector: action failed on "+actionDeviceRefUC+" caused by "+
								"device "+whatDaq.getDeviceName()+" of reading:"+value
								);
						e.printStackTrace();
					}
				}
				// Set after the actions, so only the first positive reading of a run prints the
				// acting line.
				isBadAlready = true;
			}
			else
			{
				// Prints the recovery line once, on the first non-positive reading after a
				// positive one.
				if( isBadAlready )
				{
					Date now = new Date();
					String actionDeviceUC = actionDevice.trim().toUpperCase();
					System.out.println( now.toString() +
											": MonitorAndProtector: goingGood with "+actionDeviceUC+" caused by "+
											"device "+whatDaq.getDeviceName()+" of reading:"+Integer.toHexString((int)value) );
				}
				isBadAlready = false;
			}
		}
		else
		{
			// A reading error leaves isBadAlready unchanged and takes no action.
			String str = AcnetError.getText(status);
			System.out.println("=================== Monitor reading error:"+monitoredDevice+":");
			System.out.println( str );
		}
	}

	/**
	 * Sets one action device unless its current value already satisfies the action; that value is
	 * read by checkReading under the name DEVICE_subPI.
	 */
	static private void doAction(
			String actionDevice,
			int pI,
			boolean isActionValueDouble,
			boolean isActionValueInt,
			double actionValueDouble,
			int actionValueInt,
			int verbose,
			MonitorAndProtector parent
	)
	{
		int subPI = 0;
		// Maps the setting PI to the PI whose name is looked up: 13 pairs with 12 and 3 with 4,
		// and any other PI looks up name_0.
		if( pI == 13 ) subPI = 12;
		else if( pI == 3 ) subPI = 4;
		//--------------------------------------------------
		Object valueObj = null;
		// For example, device XYZ with pI 13 is checked as XYZ_12; a failed check does not stop
		// the setting.
		try { valueObj = checkReading( actionDevice.toUpperCase()+"_"+subPI, verbose ); }
		catch( Throwable e )
		{
			System.out.println( "Unable to checkReading device="+actionDevice+"; continue doAction"+": "+e.getMessage() );
		}
		// With no current value there is nothing to compare, so the setting goes ahead.
		if( valueObj == null ) System.out.println( "NULL is returned: device="+actionDevice+"; continue doAction" );
		else
		{
			// The -1 defaults stay when the reading is neither a Float nor an Integer.
			float valFloat = -1;
			int valInt = -1;
			if( isActionValueDouble )
			{
				// Returns without setting when the current value is below 105% of the target; for
				// a target of 10.0, any reading under 10.5 skips, and only 10.5 or more is set
				// again.
				if( valueObj instanceof Float ) valFloat = ((Float)valueObj);
				else if( valueObj instanceof Integer ) valFloat = ((Integer)valueObj);
				//--------------------------------------------
				if( valFloat < actionValueDouble*1.05 ) return;
			}
			else if( isActionValueInt )
			{
				// Returns only when the current value equals the target exactly; a Float is
				// truncated first, so 4.9 compares as 4.
				if( valueObj instanceof Float ) valInt = (int)(((Float)valueObj).floatValue());
				else if( valueObj instanceof Integer ) valInt = ((Integer)valueObj);
				//--------------------------------------------
				if( valInt == actionValueInt )return;
			}
		}
		//--------------------------------------------
		if( parent.dryRunMode ) return;

		//-----------------------------
		// OK. do the action
		//
		System.out.println( "== WARNING ========== setting action on dev="+actionDevice );
		try
		{
			// A one-shot immediate event makes the job apply the setting a single time.
			OnceImmediateEvent jobEvent = new OnceImmediateEvent();

			DaqUser daqUser = DaqUser.get();
			AcceleratorDisposition daqDispo = new AcceleratorDisposition();
			daqDispo.enableSettings( true );
			UserSettingSource dataSource = new UserSettingSource();

			double toBeSet = 0;
			// The int value wins when its flag is set; init() rejects input with both strings
			// filled, so at most one flag is true.
			if( isActionValueInt ) { toBeSet = actionValueInt; }
			else toBeSet = actionValueDouble;
			//--------------------------------------------------------------------
			AcceleratorDevicesItem acceleratorDeviceArray = new AcceleratorDevicesItem();
			// The parent object is passed to the delegating device along with the value to set.
			acceleratorDeviceArray.addDevice(
										new DelegatingAcceleratorDevice(
																actionDevice, pI, 0, 0,
																new SettingHolder( toBeSet ),
																parent
												 ) );
			//--------------------------------------------------------------------

			DaqJobControl j_control = new DaqJobControl();
			DaqJob t = new DaqJob( dataSource, daqDispo, acceleratorDeviceArray, jobEvent, daqUser, j_control );
			//--------------------------------------------------------------------
			t.start();
			t.waitForSetup();
			// Waits for the setting to finish before stopping, so reading() blocks until each
			// action completes.
			t.waitForCompletion();
			t.stop();
			System.out.println("Setting device("+actionDevice+"_"+pI+") toBeSet="+toBeSet+"| "+"done");
		}
		catch( Exception e )
		{
				System.out.println("Setting device("+actionDevice+"_"+pI+" failed");
				System.out.println("Exception performing setting job: "+e.getMessage() );
				e.printStackTrace();
		}

	}

	/**
	 * Returns the action device's current value read over SNMP, or null when the device has no
	 * mapping or its tag is not in the expected form.
	 */
	static private Object checkReading(
			String actionDevice,
			int verbose
	)
	{
		Date now = new Date();

		//----------------------------
		ForeignDevice fd = Nvtbps.acnetDeviceName2TagMap.get( actionDevice );
		if( fd == null )
		{
			System.out.println( now.toString() +
					": MonitorAndProtector: checkReading:fd is null for name:"+actionDevice+" check DB monitor_and_protector" );
			return null;
		}
		String tag = fd.getProcessVariableName();
		if( tag == null || tag.trim().length()==0 )
		{
			System.out.println( now.toString() +
					": MonitorAndProtector: checkReading:no tag for name:"+actionDevice+" check D80 for device Foreign name." );
			return null;
		}
		//-----------------------------------
		// chopped tag
		//
		String basicDataType = fd.getForeignDataTypeName();
		// The tag is upper-cased and split into at most four parts so a dotted OID stays whole:
		// "A.host.OID.1.3.6" gives HOST as the client key and 1.3.6 as the OID.
		String[] chopedTag = tag.toUpperCase().split( "\\." ,4 );
		Object valueObj = null;
		// An empty data type is treated as Float for the conversion.
		if( basicDataType==null || basicDataType.trim().length()==0 ) basicDataType = "Float";
		if( chopedTag.length==4 && chopedTag[2].equalsIgnoreCase( "OID" ) )
		{
			// If no client is stored under the key, get returns null and this call throws;
			// doAction catches that and carries on.
			Variable var = Nvtbps.snmpClientMap.get(chopedTag[1]).snmpGet( chopedTag[3] );
			valueObj = Nvtbps.varToValue( var,basicDataType );
			if( valueObj == null ) System.out.println( "SNMPGet return invalid var: dev=|"+actionDevice+" tag="+tag+"| valueStr=|"+var+"|" );
			return valueObj;
		}
		else
		{
			System.out.println( now.toString() +
					": MonitorAndProtector: checkReading:bad tag for name:"+actionDevice+":"+tag+
					"| check D80 for device Foreign name."
																	);
			return null;
		}
	}

	/**
	 * Writes the action value straight to the device over SNMP, not through a setting job,
	 * converting it according to the foreign data type.
	 */
	static private void doAction2(
			String actionDevice,
			boolean isActionValueDouble,
			boolean isActionValueInt,
			double actionValueDouble,
			int actionValueInt,
			int verbose
	)
	{
		Date now = new Date();
		//----------------------------
		ForeignDevice fd = Nvtbps.acnetDeviceName2TagMap.get( actionDevice );
		if( fd == null )
		{
			System.out.println( now.toString() +
					": MonitorAndProtector: action:fd is null for name:"+actionDevice+" check DB monitor_and_protector" );
			return;
		}
		String tag = fd.getProcessVariableName();
		if( tag == null || tag.trim().length()==0 )
		{
			System.out.println( now.toString() +
					": MonitorAndProtector: action:no tag for name:"+actionDevice+" check D80 for device Foreign name." );
			return;
		}
		//-----------------------------------
		// chopped tag
		//
		String basicDataType = fd.getForeignDataTypeName();
		String[] chopedTag = tag.toUpperCase().split( "\\." ,4 );
		if( isActionValueDouble )
		{
			if( verbose>2 ) System.out.println( "action: do action on "+actionDevice+" ( tag="+tag+" )"+" data="+actionValueDouble );
		}
		else if( isActionValueInt )
		{
			if( verbose>2 ) System.out.println( "action: do action on "+actionDevice+" ( tag="+tag+" )"+" data="+actionValueInt );
		}
		else
		{
			System.out.println( now.toString() +
					": MonitorAndProtector: action:no action value for name:"+actionDevice+" check DB monitor_and_protector" );
			return;
		}
		if( basicDataType==null || basicDataType.trim().length()==0 ) basicDataType = "Float";
		if( chopedTag.length==4 && chopedTag[2].equalsIgnoreCase( "OID" ) )
		{
			Variable valueVar = null;
			// Any type name starting with "int", in any case, sends an Integer32; a double value
			// is truncated, so 7.9 sends 7.
			if( basicDataType.toLowerCase().startsWith( "int" ) )
			{
				int valInt = isActionValueInt ? actionValueInt : (int)actionValueDouble;
				if( verbose>2 ) System.out.println( "action:"+actionDevice+" tag="+tag+" int setting="+valInt );
				valueVar = new Integer32( valInt );
			}
			else if( "float".equalsIgnoreCase( basicDataType ) )
			{
				float valFloat = (float) (isActionValueInt ? actionValueInt : actionValueDouble);
				if( verbose>2 ) System.out.println( "action:"+actionDevice+" tag="+tag+" float setting="+valFloat );
				valueVar = SnmpClient.getOpaqueFromFloat( valFloat );
			}
			else if( "double".equalsIgnoreCase( basicDataType ) )
			{
				// Double types are also sent as a float opaque, so the value is narrowed to float
				// precision.
				float valFloat = (float) (isActionValueInt ? actionValueInt : actionValueDouble);
				if( verbose>2 ) System.out.println( "action:"+actionDevice+" tag="+tag+" double setting="+valFloat );
				valueVar = SnmpClient.getOpaqueFromFloat( valFloat );
			}
			else if( "boolean".equalsIgnoreCase( basicDataType ) )
			{
				// Boolean sends an Integer32 of the value, truncated as in the int case.
				int valInt = isActionValueInt ? actionValueInt : (int)actionValueDouble;
				if( verbose>2 ) System.out.println( "action:"+actionDevice+" tag="+tag+" boolean setting="+valInt );
				valueVar = new Integer32( valInt );
			}
			else
			{
				System.out.println( now.toString() +
						": MonitorAndProtector: action:incompatible action value for name:"+actionDevice+" check DB monitor_and_protector" );
				return;
			}
			// Uses the same client key and OID parts as checkReading.
			Nvtbps.snmpClientMap.get(chopedTag[1]).snmpSet( chopedTag[3], valueVar );
			if( verbose>2 ) System.out.println( "SNMPSet dev=|"+actionDevice+" tag="+tag+"| valueStr=|"+valueVar+"|" );
			return;
		}
		else
		{
			System.out.println( now.toString() +
					": MonitorAndProtector: action:bad tag for name:"+actionDevice+":"+tag+
					"| check D80 for device Foreign name."
																	);
			return;
		}
	}
	
	/**
	 * Loads and validates the configuration from the map and throws a RuntimeException for
	 * missing, duplicate or unparseable values; run() does not catch it, so the thread ends.
	 */
	private void init()
	{
		//---------------------------------------------
		monitoredDevice = (String) _monitorItemMap.get( "monitoredDevice" );
		actionDevice = (String) _monitorItemMap.get( "actionDevice" );
		actionDevicePI = (String) _monitorItemMap.get( "actionDevicePI" );
		actionValueDouble = (String) _monitorItemMap.get( "actionValueDouble" );
		actionValueInt = (String) _monitorItemMap.get( "actionValueInt" );
		monitorPeriodInSeconds = (String) _monitorItemMap.get( "monitorPeriodInSeconds" );
		mode = (String) _monitorItemMap.get( "mode" );
		// The three device fields are required, along with at least one action value string.
		if(monitoredDevice==null || monitoredDevice.trim().length()==0
				|| actionDevice==null || actionDevice.trim().length()==0
				|| actionDevicePI==null || actionDevicePI.trim().length()==0
				|| ( (actionValueDouble==null || actionValueDouble.trim().length()==0) && (actionValueInt==null || actionValueInt.trim().length()==0) )
		)
		{
			String str = "ERROR: MonitorAndProtect input parameters incomplete; exit:\n"+
				"monitoredDevice="+monitoredDevice+"|\n"+
				"actionDevice="+actionDevice+"|\n"+
				"actionDevicePI="+actionDevicePI+"|\n"+
				"actionValueDouble="+actionValueDouble+"|\n"+
				"actionValueInt="+actionValueInt+"|\n"+
				"monitorPeriodInSeconds="+monitorPeriodInSeconds+"|\n"+
				"mode="+mode+"|\n";
			System.out.println( str );
			throw new RuntimeException( "MonitorAndProtector.init() exception:\n"+str );
		}
		else if( monitoredDevice==null || monitoredDevice.trim().length()==0
				|| actionDevice==null || actionDevice.trim().length()==0
				|| actionDevicePI==null || actionDevicePI.trim().length()==0
				|| ( (actionValueDouble!=null && actionValueDouble.trim().length()>0) && (actionValueInt!=null && actionValueInt.trim().length()>0)  )
		)
		{
			// Reached only when the first test passed, so it fires when both action value strings
			// are non-empty.
			String str = "ERROR: MonitorAndProtect input parameters duplicate: both double and int specified; exit:\n"+
				"monitoredDevice="+monitoredDevice+"|\n"+
				"actionDevice="+actionDevice+"|\n"+
				"actionDevicePI="+actionDevicePI+"|\n"+
				"actionValueDouble="+actionValueDouble+"|\n"+
				"actionValueInt="+actionValueInt+"|\n"+
				"monitorPeriodInSeconds="+monitorPeriodInSeconds+"|\n"+
				"mode="+mode+"|\n";
			System.out.println( str );
			throw new RuntimeException( "MonitorAndProtector.init() exception:\n"+str );
		}
		PI = 0;
		// PI names are trimmed and matched without regard to case; anything else is rejected.
		if( "setting".equalsIgnoreCase( actionDevicePI.trim() ) ) PI = 13;
		else if( "control".equalsIgnoreCase( actionDevicePI.trim() ) ) PI = 3;
		else
		{
			String str = "ERROR: MonitorAndProtect input parameters invalid: PI must be either \"setting\" or \"control\"; exit:\n"+
				"monitoredDevice="+monitoredDevice+"|\n"+
				"actionDevice="+actionDevice+"|\n"+
				"actionDevicePI="+actionDevicePI+"|\n"+
				"actionValueDouble="+actionValueDouble+"|\n"+
				"actionValueInt="+actionValueInt+"|\n"+
				"monitorPeriodInSeconds="+monitorPeriodInSeconds+"|\n"+
				"mode="+mode+"|\n";
			System.out.println( str );
			throw new RuntimeException( "MonitorAndProtector.init() exception:\n"+str );
		}
		//---------------------------------------------------------
		// OK, parse the sleep time
		sleepPeriodInMillis = 1000*3;
		try
		{
			// A missing or non-integer period such as "2.5" keeps the 3000 ms default, and the
			// product is taken in long arithmetic.
			int p = Integer.parseInt( monitorPeriodInSeconds );
			sleepPeriodInMillis = 1000L*p;
		}
		catch(Throwable e)
		{
			System.out.println( "MonitorAndProtect: invalid sleepPeriodInSeconds:"+monitorPeriodInSeconds+"\n"+
					"Use default" );
		}
		System.out.println( "MonitorAndProtect: sleepPeriodInMillis:"+sleepPeriodInMillis );
		
		//---------------------------------------------------------
		// OK, parse the action
		try
		{
			// Double.parseDouble trims blanks and accepts forms like "1e3"; a null or empty string
			// leaves the flag false.
			double p = Double.parseDouble( actionValueDouble );
			actionValueDoubleV = p;
			isActionValueDouble  = true;
		}
		catch(Throwable e)
		{
			isActionValueDouble = false;
		}
		System.out.println( "MonitorAndProtect: actionValueDoubleV="+actionValueDoubleV );
		
		try
		{
			// Integer.parseInt accepts no blanks or decimals, so " 5" or "5.0" leaves the int flag
			// false.
			int p = Integer.parseInt( actionValueInt );
			actionValueIntV = p;
			isActionValueInt  = true;
		}
		catch(Throwable e)
		{
			isActionValueInt = false;
		}
		System.out.println( "MonitorAndProtect: actionValueIntV="+actionValueIntV );
		// Reached when the one filled string fails to parse.
		if( !isActionValueDouble && !isActionValueInt )
		{
			String str = "ERROR: MonitorAndProtect input parameters invalid: action value is not a number; exit:\n"+
				"actionValueDouble="+actionValueDouble+"|\n"+
				"actionValueInt="+actionValueInt+"|\n";
			System.out.println( str );
			throw new RuntimeException( "MonitorAndProtector.init() exception:\n"+str );
		}

		//----------
		String str = "MonitorAndProtect input parameters:\n"+
			"monitoredDevice="+monitoredDevice+"|\n"+
			"actionDevice="+actionDevice+"|\n"+
			"actionDevicePI="+PI+" ( "+actionDevicePI+" )"+"|\n"+
			"actionValueDouble="+actionValueDouble+"|\n"+
			"actionValueInt="+actionValueInt+"|\n"+
			"monitorPeriodInSeconds="+monitorPeriodInSeconds+"|\n"+
			"mode="+mode+"|\n";
		System.out.println( str );
		//----------------------------------------------
		// dry run: _DRY_ is part of the label in the input
		//
		dryRunMode = mode != null && mode.toLowerCase().contains( "_dry_" );
	}
	/**
	 * Takes effect at the start of the next pass of run(), which stops the current reading job and
	 * reloads from the map.
	 */
	public
	void setDoInit( boolean doInit )
	{
		_doInit = doInit;
	}
	/**
	 * Honored at the start of the next pass, which stops the running reading job first.
	 */
	public
	void setDoExit( boolean doExit )
	{
		_doExit = doExit;
	}
	/**
	 * Must be called before start(), since the first pass of run() calls init() on this map; a
	 * later change takes effect only after setDoInit(true).
	 */
	public
	void setMonitorItemMap( HashMap<String, Object> monitorItemMap )
	{
		_monitorItemMap = monitorItemMap;
	}
}
