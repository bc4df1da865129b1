/*
 * Watches one configured device and, while its reading is positive, drives one action device, or
 * the members of a block, to a configured value. run loads the settings from the map with init,
 * keeps a repeating reading job alive that delivers readings to reading(), and checks the
 * setDoInit and setDoExit flags at the top of each pass. reading() calls doAction for each target,
 * and doAction first reads the target through checkReading over SNMP and skips the setting when
 * the target already holds the value. Outside dry-run mode it then runs a one-shot setting job.
 * The map must be set before the thread starts, because the first pass calls init.
 */
package gov.velvetro.controls.daq.oac.clients.novaps;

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

public class MonitorAndProtector extends Thread implements ReadingCallback{

	static Logger log = Logger.getLogger("snmp.monitor");
	
	/**
	 * True at start so the first pass of run calls init; setting it again makes the next pass stop
	 * the current job and reload the configuration.
	 */
	private boolean _doInit = true;
	/**
	 * Checked before anything else in each pass of run; once true, run stops the job and returns.
	 */
	private boolean _doExit = false;
	/**
	 * Above 2, each good reading and the doAction2 steps are printed.
	 */
	private int verbose = 0;
	public void setVerbose(final int verbose) {
		this.verbose = verbose;
	}
	
	/**
	 * Raw strings from the configuration map; init validates them and derives the fields that
	 * follow.
	 */
	private String monitoredDevice = null;
	private String actionDevice = null;
	private String actionDevicePI = null;
	private String actionValueDouble = null;
	private String actionValueInt = null;
	private String monitorPeriodInSeconds = null;
	private String mode = null;
	private double actionValueDoubleV=0;
	private int actionValueIntV=0;
	/**
	 * 13 for "setting" and 3 for "control", set by init; used for the single action device and
	 * mapped to a readback number in doAction.
	 */
	private int PI = 0;
	private boolean isActionValueDouble = false;
	private boolean isActionValueInt = false;

	/**
	 * Sleep between passes of run, from monitorPeriodInSeconds times 1000, or 3000 ms when that is
	 * not an integer.
	 */
	private long sleepPeriodInMillis = 3000L;

	private HashMap<String, Object> _monitorItemMap = null;
	
	/**
	 * When true, doAction still checks the target but never starts a setting job.
	 */
	private boolean dryRunMode = false;

	/**
	 * True after a positive reading. It suppresses only the repeated "acting on" line, since
	 * doAction runs again on every positive reading, and it decides when the "goingGood" line
	 * prints.
	 */
	private boolean isBadAlready = false;

	@SuppressWarnings("unused")
	@Override
	public void run() {
		DaqJob job = null;
		final Object v = null;
		// Captured once when run starts; the exit message shows this time.
		Date today = new Timestamp(System.currentTimeMillis());
		while (true) {
			
			if (_doExit) {
				System.out.println(today.toString()+": MonitorAndProtector:exit on demand: monitoredDevice="+monitoredDevice+" actionDevice="+actionDevice);
				// Any failure while stopping the job is ignored so the exit still completes.
				if (job != null) {
					try {job.stop();} catch(final Throwable t) {}
				}
				return;
			}
			
			// The old job is stopped before init so the new job can watch a changed monitored
			// device.
			if (_doInit) {
				if (job != null) {
					try {job.stop();} catch(final Throwable t) {}
					job = null;
				}
				// init throws on bad configuration; since this call is outside the try below, such
				// an exception leaves run.
				init();
				_doInit = false;
			}
			
			
			try {
				// Readings arrive through the job, not this loop; each pass only recreates the job
				// when it is missing or no longer exists.
				if (job == null || !job.stillExists()) {
					// create the monitoring job
					System.out.println("monitor dev="+monitoredDevice+"| Creating reading job="+job + " at "+new java.util.Date()+": actionDevice="+actionDevice);
					// Delivers the job's readings to reading() on this object.
					final DelegatingCallbackDisposition disp = new DelegatingCallbackDisposition(this);
					final AcceleratorDevicesItem items = new AcceleratorDevicesItem();
					// The trimmed monitored device name is the only item of the job.
					items.addDevice(new AcceleratorDevice(monitoredDevice.trim(), 12, 0, 0));

					final DeltaTimeEvent evnt = new DeltaTimeEvent(10000, true);
					final DaqUser user = DaqUser.get();
					final DaqJobControl c = new DaqJobControl();
					job = new DaqJob(new AcceleratorSource(), disp, items, evnt, user, c);
					job.start();
					// Any throwable from building, starting or setting up the job lands in the
					// catch below, and the next pass tries again.
					job.waitForSetup();
					System.out.println("monitor dev="+monitoredDevice+"| done Creating reading job="+job + " at "+new java.util.Date()+": actionDevice="+actionDevice);
				}
			} catch (final Throwable e1) {
				System.out.println("monitor dev="+monitoredDevice+"| failed Creating reading job="+job + " at "+new java.util.Date()+": actionDevice="+actionDevice);
				log.severe("novaps.MonitorAndProtector:" + e1.getMessage());
				// The stack trace is printed at FINE, or when the message is empty and the log
				// line would say nothing.
				if (log.isLoggable(Level.FINE)) {
					e1.printStackTrace();
				}
				else if (e1.getMessage() == null || e1.getMessage().trim().length() == 0) {
					e1.printStackTrace();
				}
				// job may still be null or half set up here; whatever stop throws is swallowed
				// before the job is dropped.
				try {job.stop();} catch(final Throwable t) {}
				job = null;
			}
			
			// This sleep also sets how soon an exit or re-init request, or a lost job, is noticed.
			try {Thread.sleep(sleepPeriodInMillis);} catch (final Throwable t) {}
		}

	}
	
	/**
	 * Called by the reading job for each reading; statusF 0 marks a good reading, and any other
	 * status is printed as its error text with no action.
	 */
	@Override
	public void reading(final WhatDaq whatdaq, final int transport, final int statusF, final java.util.Date tS,
			final CollectionContext _context, final double value) {
		Object v = null;
		
		if (statusF == 0) {
			
			final String valueStr = new Double(value).toString();
			
			if (verbose > 2) {
				System.out.println(new java.util.Date()+": "+whatdaq.getDeviceName()+": "+valueStr+" "+whatdaq.getUnitsString(""));
			}
			// Only a positive reading triggers the action; zero or a negative value clears
			// isBadAlready.
			if (value > 0.0) {
				final String today = new Date().toString();
				final String actionDeviceU = actionDevice.trim().toUpperCase();
				if (!isBadAlready) {
				// Printed only on the first positive reading after a good one; the value is shown
				// in hex after truncation to int.
				System.out.println(today+": MonitorAndProtector: acting on "+actionDeviceU+" caused by device "+whatdaq.getDeviceName()+" of reading:"+Integer.toHexString((int)value));
				}
				if (actionDeviceU.startsWith("DIBLOCK:")) {
					// each set status bit of the reading selects one power supply of the block
					final String deviceHead = actionDeviceU.substring("DIBLOCK:".length()).trim();
					// Each of the low 12 bits selects one member, named by the head plus the
					// two-digit bit number plus one; higher bits are ignored. For example, reading
					// 5 with actionDevice "diblock:ps" acts on "PS01" and "PS03".
					final int diblockData = (int) value;
					for (int k = 0; k < 12; k++) {
						if ((diblockData & (1 << k)) > 0) {
							int dblkdevtail = k + 1;
							String dblkdevBuf = deviceHead + dblkdevtail;
							if (dblkdevtail < 10) {
								dblkdevBuf = deviceHead + "0" + dblkdevtail;
							}
														
							try {
								// Block members always use 13 here, whatever PI was configured;
								// each call has its own try, so one failure does not skip the
								// others.
								doAction(dblkdevBuf, 13, isActionValueDouble, isActionValueInt, actionValueDoubleV, actionValueIntV, verbose, this);
							} catch (final Throwable e) {
								System.out.println(today + ": MonitorAndProtector: action failed on "+ dblkdevBuf+ " caused by device "+ whatdaq.getDeviceName()+ " of reading:"+ Integer.toHexString(diblockData)+" pos="+dblkdevtail);
								e.printStackTrace();
							}
														
						}
					}
				}
				else {
					// The device name is the upper-cased actionDevice alone. For example, "ps1" with
					// "setting" becomes "PS1", and doAction sets it at the configured PI and reads
					// back "PS1_12".
					final String dblkdevBuf = actionDevice.trim().toUpperCase();
					
					try {
						doAction(dblkdevBuf, PI, isActionValueDouble, isActionValueInt, actionValueDoubleV, actionValueIntV, verbose, this);
					} catch (final Throwable e) {
						System.out.println(today + ": MonitorAndProtector: action failed on "+ dblkdevBuf+ " caused by device "+ whatdaq.getDeviceName()+ " of reading:"+ value);
						e.printStackTrace();
					}
				}
				// Set whether or not the actions succeeded.
				isBadAlready = true;
			}
			else {
				// restore action here if want
				if (isBadAlready) {
						final String today = new Date().toString();
						final String actionDeviceU = actionDevice.trim().toUpperCase();
						
						System.out.println(today+": MonitorAndProtector: goingGood with "+actionDeviceU+" caused by device "+whatdaq.getDeviceName()+" of reading:"+Integer.toHexString((int)value));
				}
				isBadAlready = false;
			}
			
		}
		else {
			// The error text comes from AcnetError for the status code.
			final String errTxt = AcnetError.getText(statusF);
			System.out.println("=================== Monitor reading error:"+monitoredDevice+":");
			System.out.println(errTxt);
		}
	}

	/**
	 * Reads the target's readback first: PI 13 reads index 12, PI 3 reads index 4 and any other PI
	 * reads index 0, so "PS1" with 3 reads "PS1_4". It returns early when the target already holds
	 * the value and otherwise sets it at the given PI unless dry-run mode is on. Exceptions in the
	 * check or the setting are printed, not thrown.
	 */
	private static void doAction(final String dblkdevBuf, final int PI, final boolean isActionValueDouble, final boolean isActionValueInt, final double actionValueDoubleV,
			final int actionValueIntV, final int verbose, final MonitorAndProtector map) {
		
		try {
			Object v = null;
			
			int actualPI = 0;
			if (PI == 13) {
				actualPI = 12;
			}
			else if (PI == 3) {
				actualPI = 4;
			}
			v = checkReading(dblkdevBuf.toUpperCase()+"_"+actualPI, verbose);
			// A null reading does not block the action; the setting goes ahead.
			if (v == null) {
				System.out.println("NULL is returned: device="+dblkdevBuf+"; continue doAction");
			} else {
				
				boolean checkResult = true;
				
				if (isActionValueDouble) {
					float fVal = -1.f;
					if (v instanceof Float) {
						fVal = (Float)v; 
					}
					else if (v instanceof Integer) {
						fVal = (Integer)v; 
					}
					// Good when the reading is below 105% of the target: with target 10.0, a
					// reading of 10.4 returns, while 10.5 goes on to set. A reading that is
					// neither Float nor Integer stays -1 here.
					checkResult = fVal < actionValueDoubleV*1.05;
					
					if (checkResult) {
						return;// we are good here
					}
				
				}
				else 
				if (isActionValueInt) {
					int iVal = -1;
					if (v instanceof Float) {
						iVal = (int)((Float)v).floatValue(); 
					}
					else if (v instanceof Integer) {
						iVal = (Integer)v; 
					}
					
					// Must match exactly; a Float is truncated first, so 2.9 counts as 2.
					checkResult = iVal == actionValueIntV;
					
					if (checkResult) {
						return;// we are good here
					}
				
				}
				
			}
		} catch (Throwable t) {
			// A failed check also lets the setting go ahead.
			System.out.println("Unable to checkReading device="+dblkdevBuf+"; continue doAction: "+t.getMessage());
		}
		
		if (map.dryRunMode) {
			return;
		}
		
		System.out.println("== WARNING ========== setting action on dev="+dblkdevBuf);
		
		try {
			final UserSettingSource src = new UserSettingSource();
			final AcceleratorDisposition disp = new AcceleratorDisposition();
			disp.enableSettings(true);
			final AcceleratorDevicesItem items = new AcceleratorDevicesItem();

			// An int target is widened to double, as SettingHolder takes a Double.
			final double toBeSet = isActionValueInt?(double)actionValueIntV:actionValueDoubleV;
			// Unlike the readback, the setting uses the PI passed in, 13 or 3 for the configured
			// cases.
			items.addDevice(new DelegatingAcceleratorDevice(dblkdevBuf, PI, 0, 0, new SettingHolder(Double.valueOf(toBeSet)), map));
			
			final OnceImmediateEvent evnt = new OnceImmediateEvent();
			final DaqUser user = DaqUser.get();
			final DaqJobControl c = new DaqJobControl();
			final DaqJob job = new DaqJob(src, disp, items, evnt, user, c);
			job.start();
			job.waitForSetup();
			
			// The job is waited on until complete and then stopped, so doAction returns only after
			// the setting attempt ends.
			job.waitForCompletion();
			
			job.stop();
			
			System.out.println("Setting device("+dblkdevBuf+"_"+PI+") toBeSet="+toBeSet+"| done");
		}
		catch (Exception e) {
			System.out.println("Setting device("+dblkdevBuf+"_"+PI+" failed");
			System.out.println("Exception performing setting job: "+e.getMessage());
			e.printStackTrace();
		}
		
	}

	private static Object checkReading(final String name, final int verbose) {
		Object v = null;
		final String today = new Date().toString();
		final ForeignDevice fd = Novaps.acnetDeviceName2TagMap.get(name);
		if (fd == null) {
			System.out.println(today+": MonitorAndProtector: checkReading:fd is null for name:"+name+" check DB monitor_and_protector");
			return v;
		}
		
		final String tagName = fd.getProcessVariableName();
		if (tagName == null || tagName.trim().length() == 0) {
			System.out.println(today+": MonitorAndProtector: checkReading:no tag for name:"+name+" check D80 for device Foreign name.");
			return v;
		}
		
		final String dt = fd.getForeignDataTypeName();
		
		final String upperCaseTag = tagName.toUpperCase();
		final String[] tagNameAr = upperCaseTag.split("\\.", 4);
		SnmpClient sc = null;
		String dataType = null;
		if (dt == null || dt.trim().length() == 0) {
			dataType = "Float";
		}
		else {
			dataType = dt;
		}
		
		// Tags without four parts, or without "OID" as the third part, are rejected with a
		// message.
		if (tagNameAr != null && tagNameAr.length == 4 && "OID".equalsIgnoreCase(tagNameAr[2])) {
			
			sc = Novaps.snmpClientMap.get(tagNameAr[1]);
			final Variable value = sc.snmpGet(tagNameAr[3]);
			// varToValue turns the SNMP variable into a Java value for dataType; a null result is
			// printed and returned.
			v = Novaps.varToValue(value, dataType);
			if (v == null) {
				System.out.println("SNMPGet return invalid var: dev=|"+name+" tag="+tagName+"| valueStr=|"+value+"|");
			}
		}
		else {
			System.out.println(today+": MonitorAndProtector: checkReading:bad tag for name:"+name+":"+tagName+"| check D80 for device Foreign name.");
			return v;
		}
		
		return v;
	}
	
	/**
	 * Writes the action value straight to the tag over SNMP, using the same four-part tag rules as
	 * checkReading. Types starting with "int", and "boolean", send an Integer32 and truncate a
	 * double value, so 7.9 sends 7; "float" and "double" send an opaque float. An unknown type, or
	 * neither action flag set, prints a message and sends nothing.
	 */
	private static void doAction2(final String name, final boolean isActionValueDouble, final boolean isActionValueInt, final double actionValueDoubleV,
			final int actionValueIntV, final int verbose) {
		final String today = new Date().toString();
		final ForeignDevice fd = Novaps.acnetDeviceName2TagMap.get(name);
		if (fd == null) {
			System.out.println(today+": MonitorAndProtector: action:fd is null for name:"+name+" check DB monitor_and_protector");
			return;
		}
		
		final String tagName = fd.getProcessVariableName();
		if (tagName == null || tagName.trim().length() == 0) {
			System.out.println(today+": MonitorAndProtector: action:no tag for name:"+name+" check D80 for device Foreign name.");
			return;
		}
		
		String dt = fd.getForeignDataTypeName();
		
		final String upperCaseTag = tagName.toUpperCase();
		final String[] tagNameAr = upperCaseTag.split("\\.", 4);
		SnmpClient sc = null;
		
		if (isActionValueDouble) {
			if (verbose > 2) {
				System.out.println("action: do action on "+name+" ( tag="+tagName+" ) data="+actionValueDoubleV);
			}
		}
		else if (isActionValueInt) {
			if (verbose > 2) {
				System.out.println("action: do action on "+name+" ( tag="+tagName+" ) data="+actionValueIntV);
			}
		}
		else {
			System.out.println(today+": MonitorAndProtector: action:no action value for name:"+name+" check DB monitor_and_protector");
			return;
		}
		
		if (dt == null || dt.trim().length() == 0) {
			dt = "Float";
		}
		
		if (tagNameAr != null && tagNameAr.length == 4 && "OID".equalsIgnoreCase(tagNameAr[2])) {
			
			sc = Novaps.snmpClientMap.get(tagNameAr[1]);
			Variable value = null;
			if (dt.toLowerCase().startsWith("int")) {
				int actionValue = isActionValueInt?actionValueIntV:(int)actionValueDoubleV;
				if (verbose > 2) {
					System.out.println("action:"+name+" tag="+tagName+" int setting="+actionValue);
				}
				 value = new Integer32(actionValue);	
			}
			else if ("float".equalsIgnoreCase(dt)) {
				final float actionValue = (float)(isActionValueInt?actionValueIntV:actionValueDoubleV);
				if (verbose > 2) {
					System.out.println("action:"+name+" tag="+tagName+" float setting="+actionValue);
				}
				value = SnmpClient.getOpaqueFromFloat(actionValue);
			}
			else if ("double".equalsIgnoreCase(dt)) {
				final float actionValue = (float)(isActionValueInt?actionValueIntV:actionValueDoubleV);
				if (verbose > 2) {
					System.out.println("action:"+name+" tag="+tagName+" double setting="+actionValue);
				}
				// doubles are sent as float values
				value = SnmpClient.getOpaqueFromFloat(actionValue);
			}
			else if ("boolean".equalsIgnoreCase(dt)) {
				int actionValue = isActionValueInt?actionValueIntV:(int)actionValueDoubleV;
				if (verbose > 2) {
					System.out.println("action:"+name+" tag="+tagName+" boolean setting="+actionValue);
				}
				value = new Integer32(actionValue);	
			}
			else {
				System.out.println(today+": MonitorAndProtector: action:incompatible action value for name:"+name+" check DB monitor_and_protector");
				return;
			}
			// The fourth tag part is the OID to set.
			sc.snmpSet(tagNameAr[3], value);
			if (verbose > 2) {
				System.out.println("SNMPSet dev=|"+name+" tag="+tagName+"| valueStr=|"+value+"|");
			}
		}
		else {
			System.out.println(today+": MonitorAndProtector: action:bad tag for name:"+name+":"+tagName+"| check D80 for device Foreign name.");
			return;
		}
		
	}

	/**
	 * Validation runs in order: all required keys non-blank with at least one action value, not
	 * both action values, a PI word of "setting" or "control", then a numeric action value. Each
	 * failure prints the settings and throws a RuntimeException.
	 */
	private void init() {
		monitoredDevice = (String) _monitorItemMap.get("monitoredDevice");
		actionDevice = (String) _monitorItemMap.get("actionDevice");
		actionDevicePI = (String) _monitorItemMap.get("actionDevicePI");
		actionValueDouble = (String) _monitorItemMap.get("actionValueDouble");
		actionValueInt = (String) _monitorItemMap.get("actionValueInt");
		monitorPeriodInSeconds = (String) _monitorItemMap.get("monitorPeriodInSeconds");	
		mode = (String) _monitorItemMap.get("mode");

		if (monitoredDevice != null && monitoredDevice.trim().length() != 0 &&
				actionDevice != null && actionDevice.trim().length() != 0 &&
				actionDevicePI != null && actionDevicePI.trim().length() != 0 &&
				((actionValueDouble != null && actionValueDouble.trim().length() != 0) || 
						(actionValueInt != null && actionValueInt.trim().length() != 0))) {
			
		}
		else {
			final String errMsg = "ERROR: MonitorAndProtect input parameters incomplete; exit:" +
					"\nmonitoredDevice="+monitoredDevice+
					"|\nactionDevice="+actionDevice+
					"|\nactionDevicePI="+actionDevicePI+
					"|\nactionValueDouble="+actionValueDouble+
					"|\nactionValueInt="+actionValueInt+
					"|\nmonitorPeriodInSeconds="+monitorPeriodInSeconds+
					"|\nmode="+mode+
					"|\n";
			System.out.println(errMsg);
			throw new RuntimeException("MonitorAndProtector.init() exception:\n" + errMsg);
		}
		
		// Giving both action values is rejected, even though either alone would be valid.
		if (monitoredDevice != null && monitoredDevice.trim().length() != 0 &&
				actionDevice != null && actionDevice.trim().length() != 0 &&
				actionDevicePI != null && actionDevicePI.trim().length() != 0 &&
				((actionValueDouble != null && actionValueDouble.trim().length() > 0) && 
						(actionValueInt != null && actionValueInt.trim().length() > 0))) {
			
			final String errMsg = "ERROR: MonitorAndProtect input parameters duplicate: both double and int specified; exit:" +
					"\nmonitoredDevice="+monitoredDevice+
					"|\nactionDevice="+actionDevice+
					"|\nactionDevicePI="+actionDevicePI+
					"|\nactionValueDouble="+actionValueDouble+
					"|\nactionValueInt="+actionValueInt+
					"|\nmonitorPeriodInSeconds="+monitorPeriodInSeconds+
					"|\nmode="+mode+
					"|\n";
			System.out.println(errMsg);
			throw new RuntimeException("MonitorAndProtector.init() exception:\n" + errMsg);
		}
			
		PI = 0;
		// The word is trimmed and compared case-insensitively, so " Control " gives 3.
		if ("setting".equalsIgnoreCase(actionDevicePI.trim())) {
			PI = 13;
		}
		else if ("control".equalsIgnoreCase(actionDevicePI.trim())) {
			PI = 3;
		}
		else {
			final String errMsg = "ERROR: MonitorAndProtect input parameters invalid: PI must be either \"setting\" or \"control\"; exit:" +
					"\nmonitoredDevice="+monitoredDevice+
					"|\nactionDevice="+actionDevice+
					"|\nactionDevicePI="+actionDevicePI+
					"|\nactionValueDouble="+actionValueDouble+
					"|\nactionValueInt="+actionValueInt+
					"|\nmonitorPeriodInSeconds="+monitorPeriodInSeconds+
					"|\nmode="+mode+
					"|\n";
			System.out.println(errMsg);
			throw new RuntimeException("MonitorAndProtector.init() exception:\n" + errMsg);
		}
		
		
		sleepPeriodInMillis = 3000L;
		try {
			// For example "5" gives 5000 ms; a null or non-integer value keeps 3000.
			sleepPeriodInMillis = 1000L * Integer.parseInt(monitorPeriodInSeconds);
		} catch (Throwable t) {
			System.out.println("MonitorAndProtect: invalid sleepPeriodInSeconds:"+(String)_monitorItemMap.get("sleepPeriodInSeconds")+"\nUse default");
		}
		
		System.out.println("MonitorAndProtect: sleepPeriodInMillis:"+sleepPeriodInMillis);
		
		try {
			// A missing value makes the parse throw, which clears the flag; the numeric field
			// keeps its earlier value, which only the printout then shows.
			actionValueDoubleV = Double.parseDouble(actionValueDouble);
			isActionValueDouble = true;
		} catch (Throwable t) {
			isActionValueDouble = false;
		}
		
		System.out.println("MonitorAndProtect: actionValueDoubleV="+actionValueDoubleV);
		
		try {
			// "2.5" fails here, so an int value must be a whole number.
			actionValueIntV = Integer.parseInt(actionValueInt);
			isActionValueInt = true;
		} catch (Throwable t) {
			isActionValueInt = false;
		}
		
		System.out.println("MonitorAndProtect: actionValueIntV="+actionValueIntV);
		
		// Reached when the given value does not parse, such as "abc" for actionValueDouble.
		if (!isActionValueDouble && !isActionValueInt) {
			final String errMsg = "ERROR: MonitorAndProtect input parameters invalid: action value is not a number; exit:" +
					"\nactionValueDouble="+actionValueDouble+
					"|\nactionValueInt="+actionValueInt+
					"|\n";
			System.out.println(errMsg);
			throw new RuntimeException("MonitorAndProtector.init() exception:\n" + errMsg);
		}
		
		System.out.println("MonitorAndProtect input parameters:" +
				"\nmonitoredDevice="+monitoredDevice+
				"|\nactionDevice="+actionDevice+
				"|\nactionDevicePI="+PI+" ( "+actionDevicePI+" )"+
				"|\nactionValueDouble="+actionValueDouble+
				"|\nactionValueInt="+actionValueInt+
				"|\nmonitorPeriodInSeconds="+monitorPeriodInSeconds+
				"|\nmode="+mode+
				"|\n");
		
		// Case-insensitive. Each init() sets it again from the current mode.
		dryRunMode = mode != null && mode.toLowerCase().contains("_dry_");

	}

	/**
	 * The next pass of run stops the job and runs init, which reads the map again.
	 */
	public void setDoInit(final boolean _doInit) {
		this._doInit = _doInit;
	}
	
	public void setDoExit(final boolean _doExit) {
		this._doExit = _doExit;
	}

	/**
	 * The map is kept, not copied; init reads it, so changes apply at the next init.
	 */
	public void setMonitorItemMap(final HashMap<String, Object> map) {
		_monitorItemMap = map;
		
	}

}
