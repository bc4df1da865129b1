/*
 * Polls one accelerator device on a fixed period and, when its reading is positive, submits a
 * setting to a configured action device or, for a "DIBLOCK:" action name, to up to three numbered
 * devices chosen by the reading's low bits. Configuration comes from a string map passed to
 * setMonitorItemMap and is parsed by init on the first loop pass of run, or again after
 * setDoInit(true). Each pass starts a one-shot reading job whose result arrives in reading(),
 * which calls doAction. doAction first compares an SNMP read-back from checkReading against the
 * target and then starts a setting job, passing this object as the device's callback. The Ndosps
 * instance is a static field, so every instance uses the one given to the most recent constructor
 * call.
 */
package gov.velvetro.controls.daq.oac.clients.ndosps;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.ForeignDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

public class MonitorAndProtector extends Thread implements ReadingCallback, SettingCompleteCallback{
	
	static Logger log = Logger.getLogger("snmp.monitor");
	
	/**
	 * True at construction, so the first pass of run parses the map; run clears it after init
	 * returns.
	 */
	private boolean _doInit = true;
	/**
	 * Checked only at the top of each pass, so a stop request waits for the current job and sleep
	 * to finish.
	 */
	private boolean _doExit = false;
	
	/**
	 * Values above 2 turn on the trace prints; the default of 2 keeps them off.
	 */
	private int verbose = 2;
	
	public void setVerbose(int verbose) {
	
		this.verbose = verbose;
	}

	/**
	 * Raw strings copied from the monitor item map by init and validated there.
	 */
	private String monitoredDevice = null;
	private String actionDevice = null;
	private String actionDevicePI = null;
	private String actionValueDouble = null;
	private String actionValueInt = null;
	private String monitorPeriodInSeconds = null;
	
	/**
	 * Parsed forms of the action value; PI is 13 for "setting" and 3 for "control".
	 */
	private double actionValueDoubleV = 0.0D;
	private int actionValueIntV = 0;
	private int PI = 0;
	
	/**
	 * After init returns normally, exactly one of these is true, because init rejects both values
	 * being given and rejects neither parsing.
	 */
	private boolean isActionValueDouble = false;
	private boolean isActionValueInt = false;

	
	/**
	 * Replaced in init by monitorPeriodInSeconds times 1000 when that parses as an integer.
	 */
	private long sleepPeriodInMillis = 3000L;
	private HashMap<String, Object> _monitorItemMap = null;
	
	
	private static Ndosps ndosps = null;
	
	public MonitorAndProtector(){
		
	}
	
	/**
	 * Writes the shared static field, so the value is seen by all instances, including ones
	 * already running.
	 */
	public MonitorAndProtector(Ndosps ndosps){
		MonitorAndProtector.ndosps = ndosps;
	}

	@Override
	public void run() {
		
		Date now = null;
		
		// Taken once before the loop, so the exit message shows the thread's start time, not its
		// exit time.
		now = new Timestamp(System.currentTimeMillis());
		for(;;){
			if(_doExit){
				System.out.println(now.toString()+": MonitorAndProtector:exit on demand: monitoredDevice="+monitoredDevice+" actionDevice="+actionDevice);
				return;
			}
			
			if(_doInit){
				// init sits outside the try below, so its RuntimeException on bad configuration
				// ends the thread; _doInit stays true.
				init();
				_doInit = false;
			}
			
			try{
				// Routes the job's readings back to this object's reading method.
				DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
				
				AcceleratorDevicesItem item = new AcceleratorDevicesItem();
				// Property 12, the same number doAction reads back for setting property 13.
				item.addDevice(new AcceleratorDevice(monitoredDevice.trim(), 12, 0, 0));
				
				// Fires once, so the surrounding loop and sleep supply the periodic polling.
				OnceImmediateEvent event = new OnceImmediateEvent();

				DaqUser user = DaqUser.get();		// current user object
				
				if(verbose>2)System.out.println("Starting reading job 6: user="+user);

				DaqJobControl control = new DaqJobControl();
				DaqJob job = new DaqJob(new AcceleratorSource(), to, item, event, user, control);

				if(verbose>2)System.out.println("Starting reading job="+job);
		
				job.start();
				
				if(verbose>2)System.out.println("Waiting for reading job setup");
				
				// These calls block this thread in turn; the sleep starts only after they return.
				job.waitForSetup();
				
				if(verbose>2)System.out.println("Waiting for reading job completion");

				job.waitForCompletion();
			}
			catch(Throwable _tt){
				log.severe("novaps.MonitorAndProtector:"+_tt.getMessage());
				// The stack trace is printed when FINE logging is on or when the message is empty
				// and the severe line would say nothing.
				if(log.isLoggable(Level.FINE) || _tt.getMessage()==null || _tt.getMessage().trim().length()==0){
					_tt.printStackTrace();
				}        

			}
			
			try{
				Thread.sleep(sleepPeriodInMillis);
			}
			catch(Throwable sleepT){			
			}

		}
		
		

	}

	@Override
	public void reading(WhatDaq device, int arg1, int error, Date timestamp, CollectionContext arg4, double reading) {
		String value = null;
		// A nonzero error code skips all actions and only prints the error text.
		if(error==0){
			value = (new Double(reading)).toString();
		
			if(verbose>2) System.out.println((new Date())+": "+device.getDeviceName()+": "+value+" "+device.getUnitsString(""));
			
			// Zero and negative readings cause no action.
			if(reading > 0.0D){
				
				String now = (new Date()).toString();
				
				String actionDevName = actionDevice.trim().toUpperCase();
				
				// The reading is treated as a bit mask. With actionDevice "diblock:abc" and
				// reading 5.0, _reading is 5 (binary 101), so ABC1 and ABC3 are acted on.
				if(actionDevName.startsWith("DIBLOCK:")){
					// The cast truncates, so 5.9 also gives mask 5.
					int _reading = (int)reading;
					String namePrefix = actionDevName.substring("DIBLOCK:".length()).trim();
					System.out.println(now+": MonitorAndProtector: acting on "+namePrefix+" caused by device "+device.getDeviceName()+" of reading:"+Integer.toHexString(_reading));
					for(int i=0; i<3; i++){
						// Only bits 0 to 2 are examined; higher bits never cause an action.
						boolean isOn = (_reading&(1<<i))>0;
						System.out.println(now+": MonitorAndProtector: acting on "+namePrefix+" caused by device "+device.getDeviceName()+" of reading:"+Integer.toHexString(_reading)+" isOn="+isOn);
						if(isOn){
							String name = null;
							int posNumber = i;
							name = namePrefix+(i+1);
							if(name != null){
								try{
									System.out.println(now+": MonitorAndProtector: acting on "+name+" caused by device "+device.getDeviceName()+" of reading:"+Integer.toHexString(_reading)+" pos="+posNumber);

						            // Uses property 13 here whatever actionDevicePI configured,
						            // unlike the plain branch below.
						            doAction(name, 13, isActionValueDouble, isActionValueInt, actionValueDoubleV, actionValueIntV, verbose, this);
			
						            
									System.out.println(now+": MonitorAndProtector: action submitted on "+name+" caused by device "+device.getDeviceName()+" of reading:"+Integer.toHexString(_reading)+" pos="+posNumber);
								}
								catch(Throwable actionT){
									System.out.println(now+": MonitorAndProtector: action failed on "+name+" caused by device "+device.getDeviceName()+" of reading:"+Integer.toHexString(_reading)+" pos="+posNumber);
									actionT.printStackTrace();
								}
							}
							else{
								System.out.println(now+": MonitorAndProtector: action failed: no actionDevice; caused by device "+device.getDeviceName()+" of reading:"+Integer.toHexString(_reading)+" pos="+posNumber);			
							}
						}
					}
				}
				else{
					// The name is the upper-cased actionDevice alone, so actionDevice "abc" gives
					// ABC; doAction adds the property where needed.
					String name = actionDevice.trim().toUpperCase();
					try{
						System.out.println(now+": MonitorAndProtector: acting on "+name+" caused by device "+device.getDeviceName()+" of reading:"+reading);
	
			            // Uses the PI that init derived from actionDevicePI.
			            doAction(name, PI, isActionValueDouble, isActionValueInt, actionValueDoubleV, actionValueIntV, verbose, this);
						// doAction returns once the setting job is started or skipped, so this
						// line does not mean the setting finished.
						System.out.println(now+": MonitorAndProtector: acting OK on "+name+" caused by device "+device.getDeviceName()+" of reading:"+reading);
					}
					catch(Throwable actionT){
						System.out.println(now+": MonitorAndProtector: action failed on "+name+" caused by device "+device.getDeviceName()+" of reading:"+reading);
						actionT.printStackTrace();
					}
				}
            }
		}
		else{
            value = AcnetError.getText(error);
            System.out.println("=================== Monitor reading error:"+monitoredDevice+":");
			System.out.println(value);
		}
		
        
	}
	
	/**
	 * Packs the action value into bytes, narrowing a double to a float and taking the int form
	 * otherwise, and hands them to the static ndosps for the client data registered under this
	 * name and property. It returns early when neither value flag is set and needs ndosps to have
	 * been set by the constructor.
	 */
	private static void doActionNotUseful(String deviceName, int property, boolean _isActionValueDouble, boolean _isActionValueInt, double _actionValueDoubleV, int _actionValueIntV, int _verbose){
				
		String now = (new Date()).toString();
		String nameAndPi = deviceName+"_"+property;
		
		byte[] data = null;
		
		if(_isActionValueDouble){
			if(_verbose>2) System.out.println("action: do action on "+nameAndPi+" data(double)="+_actionValueDoubleV);
			data = ToFromBytes.float2bytes((float)_actionValueDoubleV);
		}
		else if(_isActionValueInt){
			if(_verbose>2) System.out.println("action: do action on "+nameAndPi+" data(int)="+_actionValueIntV);
			data = ToFromBytes.int2bytes(_actionValueIntV);	
		}
		else{
			System.out.println(now+": MonitorAndProtector: action:no action value for name:"+nameAndPi+" check DB monitor_and_protector");
			return;
		}
		
        OpenAccessClientData oacd = ndosps.getClientRepository().getClientData(deviceName, property);
		ndosps.beforeUserSettingData(oacd, oacd.getDevice(), 0, 0, data, new Date());
	}
	
	/**
	 * Does a read-back check first and a setting second. A failed or null check never blocks the
	 * setting; only a read-back that already meets the target returns early.
	 */
	private static void doAction(String deviceName, int PI, boolean _isActionValueDouble, boolean _isActionValueInt, double _actionValueDoubleV, int _actionValueIntV, 
			int _verbose, final MonitorAndProtector monitorAndProtector){
		
		//check first
		try{
			//read back:
			int readPI = 0;
			// Maps the setting property to its read-back: 13 to 12, 3 to 4, and anything else to
			// 0.
			if(PI == 13) readPI = 12;
			else if(PI == 3) readPI = 4;
			
			//checkReading
			Object intOrFloat = checkReading(deviceName.toUpperCase()+"_"+readPI, _verbose);
			if(intOrFloat == null){
				System.out.println("NULL is returned: device="+deviceName+"; continue doAction");
			}
			else{
				if(_isActionValueDouble){
					
					float readValue = -1.0F;
					if(intOrFloat instanceof Float)readValue = (Float)intOrFloat;
					else if(intOrFloat instanceof Integer) readValue = (Integer)intOrFloat;
	
					// Any read-back below 105% of the target counts as good. With target 10.0, a
					// reading of 10.4 is under 10.5 and skips the setting, while 10.6 goes on to
					// set.
					if(readValue < 1.05D*_actionValueDoubleV){
						System.out.println("device("+deviceName+"_"+readPI+") is good 1: actual="+readValue+" toBeSet="+_actionValueDoubleV);
						return;
					}
				}
				else if(_isActionValueInt){
					int readValue = -1;
					// A float read-back is truncated before the exact comparison, so 4.9 matches
					// an int target of 4.
					if(intOrFloat instanceof Float)readValue = (int)((Float)intOrFloat).floatValue();
					else if(intOrFloat instanceof Integer) readValue = (Integer)intOrFloat;
	
					if(readValue == _actionValueIntV){
						if(_verbose>2) System.out.println("device("+deviceName+"_"+readPI+") is good 2: actual="+readValue+" toBeSet="+_actionValueDoubleV);
						return;
					}
				}
			}
		}
		catch(Throwable readT){
			System.out.println("Unable to checkReading device="+deviceName+"; continue doAction: "+readT.getMessage());	
		}
		
		// submit the setting
		try{
			UserSettingSource source = new UserSettingSource();

			DataSource disposition = new AcceleratorDisposition();
			((AcceleratorDisposition)disposition).enableSettings(true);
			
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();

			// An int target is widened to double because SettingHolder is given one numeric value.
			double v = _isActionValueInt? _actionValueIntV : _actionValueDoubleV;
			// This object is a SettingCompleteCallback, so the outcome can reach settingComplete.
			item.addDevice(new DelegatingAcceleratorDevice(deviceName, PI, 0, 0, new SettingHolder(v), monitorAndProtector));
			
			OnceImmediateEvent event = new OnceImmediateEvent();

			DaqUser user = DaqUser.get();		// current user object
			
			System.out.println("Starting setting job 6: user="+user);

			DaqJobControl control = new DaqJobControl();
			DaqJob job = new DaqJob(source, disposition, item, event, user, control);

			System.out.println("Starting setting job="+job);
			
			// The job is started but not waited on, so the outcome is reported only through the
			// callback.
			job.start();
        
        }
        catch (Exception exc) {
			System.out.println("Exception performing setting job: "+exc.getMessage());
			exc.printStackTrace();
		}

	}
	
	/**
	 * Resolves NAME_PI to a ForeignDevice, takes its process variable as a tag of the form
	 * prefix.server.OID.oid, and does an SNMP get on the client registered under the server part.
	 * It returns the value converted by Ndosps.varToValue, or null when the device, the tag or the
	 * tag's form is unusable.
	 */
	private static Object checkReading(String nameAndPi, int _verbose){
				
		String now = (new Date()).toString();
		
		ForeignDevice fd = Ndosps.acnetDeviceName2TagMap.get(nameAndPi);
		
		if(fd==null){
			System.out.println(now+": MonitorAndProtector: action:fd is null for name:"+nameAndPi+" check DB monitor_and_protector");
			return null;
		}
		
        String tag = fd.getProcessVariableName();
		
		if(tag ==null || tag.trim().length()==0){
			System.out.println(now+": MonitorAndProtector: action:no tag for name:"+nameAndPi+" check D80 for device Foreign name.");
			return null;
		}
		String dataType = fd.getForeignDataTypeName();
		
		// A limit of 4 keeps the OID's own dots in the last part: "a.srv.OID.1.3.6" gives "a",
		// "srv", "OID" and "1.3.6".
		String[] tags = tag.split("\\.", 4);
		
		Variable var = null;
		
		// A missing foreign data type is treated as Float.
		if(dataType==null || dataType.trim().length()==0)dataType="Float";
		if(tags.length==4 && "OID".equalsIgnoreCase(tags[2])){
	            // An unknown server key leaves _sc null and throws here, which the caller catches.
	            SnmpClient _sc = Ndosps.snmpClientMap.get(tags[1]);
	            var = _sc.snmpGet(tags[3]);
	            if(_verbose>2) System.out.println("SNMPGet dev=|"+nameAndPi+" tag="+tag+"| valueStr=|"+var+"|");
	            return Ndosps.varToValue(var, dataType);
		}
		else{
			System.out.println(now+": MonitorAndProtector: action:bad tag for name:"+nameAndPi+":"+tag+"| check D80 for device Foreign name.");
			return null;
		}
	}
	
	/**
	 * Builds an SNMP variable from the action value according to the foreign data type and sets it
	 * directly on the OID named by the device's tag, returning early when the device, tag, value
	 * or type is unusable.
	 */
	private static void doAction2(String nameAndPi, boolean _isActionValueDouble, boolean _isActionValueInt, double _actionValueDoubleV, int _actionValueIntV, int _verbose){
		
		String now = (new Date()).toString();
		
		ForeignDevice fd = Ndosps.acnetDeviceName2TagMap.get(nameAndPi);
		
		if(fd==null){
			System.out.println(now+": MonitorAndProtector: action:fd is null for name:"+nameAndPi+" check DB monitor_and_protector");
			return;
		}
		
        String tag = fd.getProcessVariableName();
		
		if(tag ==null || tag.trim().length()==0){
			System.out.println(now+": MonitorAndProtector: action:no tag for name:"+nameAndPi+" check D80 for device Foreign name.");
			return;
		}
		String dataType = fd.getForeignDataTypeName();
		
		// Unlike checkReading, the tag is upper-cased before splitting, so the server key and OID
		// are used in upper case.
		String[] tags = tag.toUpperCase().split("\\.", 4);
		
		Variable var = null;
		Object o = null;
		
		
		if(_isActionValueDouble){
			if(_verbose>2) System.out.println("action: do action on "+nameAndPi+" ( tag="+tag+" ) data="+_actionValueDoubleV);
		}
		else if(_isActionValueInt){
			if(_verbose>2) System.out.println("action: do action on "+nameAndPi+" ( tag="+tag+" ) data="+_actionValueIntV);	
		}
		else{
			System.out.println(now+": MonitorAndProtector: action:no action value for name:"+nameAndPi+" check DB monitor_and_protector");
			return;		
		}

		if(dataType==null || dataType.trim().length()==0)dataType="Float";
		if(tags.length==4 && "OID".equalsIgnoreCase(tags[2])){
            // Any type beginning with "int" in any case, such as "Integer", is sent as Integer32,
            // with a double value truncated.
            if(dataType.toLowerCase().startsWith("int")){
            		int v = _isActionValueInt? _actionValueIntV: (int)_actionValueDoubleV;
            		if(_verbose>2) System.out.println("action:"+nameAndPi+" tag="+tag+" int setting="+v);
            		o = new Integer32(v);	
            }
            else if("float".equalsIgnoreCase(dataType)){
            		float v = _isActionValueInt? _actionValueIntV: (float)_actionValueDoubleV;
            		if(_verbose>2) System.out.println("action:"+nameAndPi+" tag="+tag+" float setting="+v);
            		o = SnmpClient.getOpaqueFromFloat(v);	
            }
            else if("double".equalsIgnoreCase(dataType)){
            		float v = _isActionValueInt? _actionValueIntV: (float)_actionValueDoubleV;
            		if(_verbose>2) System.out.println("action:"+nameAndPi+" tag="+tag+" double setting="+v);
            		o = SnmpClient.getOpaqueFromFloat(v);	
            }
            else if("boolean".equalsIgnoreCase(dataType)){
            	int v = _isActionValueInt? _actionValueIntV: (int)_actionValueDoubleV;
        		if(_verbose>2) System.out.println("action:"+nameAndPi+" tag="+tag+" boolean setting="+v);
        		o = new Integer32(v);	
            }
            else{
            		System.out.println(now+": MonitorAndProtector: action:incompatible action value for name:"+nameAndPi+" check DB monitor_and_protector");
            		return;	
            }
            
            SnmpClient _sc = Ndosps.snmpClientMap.get(tags[1]);
            // No catch here, so a missing client or a failed set propagates to the caller.
            _sc.snmpSet(tags[3], (Variable)o);
            if(_verbose>2) System.out.println("SNMPSet dev=|"+nameAndPi+" tag="+tag+"| valueStr=|"+o+"|");
		}
		else{
			System.out.println(now+": MonitorAndProtector: action:bad tag for name:"+nameAndPi+":"+tag+"| check D80 for device Foreign name.");
			return;
		}
		
	}

	@Override
	public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context) {
		
		// Error 0 means success; any other code is printed as ACNET error text.
		if (error != 0)
			System.out.println((new Date()) + ": setting failed for dev=" + device.getDeviceName() + ": " + AcnetError.getText(error));
		else
			System.out.println((new Date()) + ": setting OK     for dev=" + device.getDeviceName());
		
	}
	/**
	 * Reads the six configuration strings and throws RuntimeException when required ones are
	 * blank, when both action values are given, when the property kind is unknown, or when the one
	 * given value does not parse. A null map throws NullPointerException on the first get. The
	 * period falls back to 3 seconds instead of failing.
	 */
	private void init(){
		monitoredDevice = (String)_monitorItemMap.get("monitoredDevice");
		actionDevice = (String)_monitorItemMap.get("actionDevice");
		actionDevicePI = (String)_monitorItemMap.get("actionDevicePI");
		actionValueDouble = (String)_monitorItemMap.get("actionValueDouble");
		actionValueInt = (String)_monitorItemMap.get("actionValueInt");
		monitorPeriodInSeconds = (String)_monitorItemMap.get("monitorPeriodInSeconds");
		
		//valid input check
		if(
				(monitoredDevice== null || monitoredDevice.trim().length()==0) ||
				(actionDevice== null || actionDevice.trim().length()==0) ||
				(actionDevicePI== null || actionDevicePI.trim().length()==0) ||
                (
                		(actionValueDouble== null || actionValueDouble.trim().length()==0) &&
                		(actionValueInt== null || actionValueInt.trim().length()==0)		
                		)
                ){
			//notify and exit
			String s = "ERROR: MonitorAndProtect input parameters incomplete; exit:" +
			"\nmonitoredDevice="+monitoredDevice+"|"+
			"\nactionDevice="+actionDevice+"|"+
			"\nactionDevicePI="+actionDevicePI+"|"+
			"\nactionValueDouble="+actionValueDouble+"|"+
			"\nactionValueInt="+actionValueInt+"|"+
			"\nmonitorPeriodInSeconds="+monitorPeriodInSeconds+"|"+"\n";
			
			System.out.println(s);
			
			throw new RuntimeException("MonitorAndProtector.init() exception:\n"+s);	
		}
		
		// The earlier check has already passed, so this only catches both action values being
		// given.
		if(
				(monitoredDevice!= null && monitoredDevice.trim().length()!=0) &&
				(actionDevice!= null && actionDevice.trim().length()!=0) &&
				(actionDevicePI!= null && actionDevicePI.trim().length()!=0) &&
                (
                		(actionValueDouble!= null && actionValueDouble.trim().length()>0) &&
                		(actionValueInt!= null && actionValueInt.trim().length()>0)
                )                   		
                ){
			//notify and exit
			String s = "ERROR: MonitorAndProtect input parameters duplicate: both double and int specified; exit:" +
			"\nmonitoredDevice="+monitoredDevice+"|"+
			"\nactionDevice="+actionDevice+"|"+
			"\nactionDevicePI="+actionDevicePI+"|"+
			"\nactionValueDouble="+actionValueDouble+"|"+
			"\nactionValueInt="+actionValueInt+"|"+
			"\nmonitorPeriodInSeconds="+monitorPeriodInSeconds+"|"+"\n";
			
			System.out.println(s);
			
			throw new RuntimeException("MonitorAndProtector.init() exception:\n"+s);	
		}
		
		// Only "setting" (13) and "control" (3) are accepted, ignoring case and surrounding
		// spaces.
		PI = 0;
		if("setting".equalsIgnoreCase(actionDevicePI.trim())){
			PI = 13;
		}
		else if("control".equalsIgnoreCase(actionDevicePI.trim())){
			PI = 3;
		}
		else{
			//notify and exit
			String s = "ERROR: MonitorAndProtect input parameters invalid: PI must be either \"setting\" or \"control\"; exit:" +
			"\nmonitoredDevice="+monitoredDevice+"|"+
			"\nactionDevice="+actionDevice+"|"+
			"\nactionDevicePI="+actionDevicePI+"|"+
			"\nactionValueDouble="+actionValueDouble+"|"+
			"\nactionValueInt="+actionValueInt+"|"+
			"\nmonitorPeriodInSeconds="+monitorPeriodInSeconds+"|"+"\n";
			
			System.out.println(s);
			
			throw new RuntimeException("MonitorAndProtector.init() exception:\n"+s);		
		}
		
		sleepPeriodInMillis = 3000L;//default
		try{
	        	// "5" gives 5000; the 1000L factor makes the product a long. A null or non-integer
	        	// value leaves the default. "0" gives no pause, and a negative value makes sleep
	        	// throw, which run swallows, so there is no pause either.
	        	sleepPeriodInMillis = 1000L * Integer.parseInt(monitorPeriodInSeconds);
	    }
		catch(Throwable sleepT){
			System.out.println("MonitorAndProtect: invalid sleepPeriodInSeconds:"+(String)_monitorItemMap.get("sleepPeriodInSeconds")+"\nUse default");
		}
		System.out.println("MonitorAndProtect: sleepPeriodInMillis:"+sleepPeriodInMillis);
		
		try{
			// A null or blank value throws and clears the flag; any string Double.parseDouble
			// accepts, such as "1e3", counts.
			actionValueDoubleV = Double.parseDouble(actionValueDouble);
			isActionValueDouble = true;
        }
		catch(Throwable sleepT){
			isActionValueDouble = false;
		}
		System.out.println("MonitorAndProtect: actionValueDoubleV="+actionValueDoubleV);

		try{
			// Decimal text such as "2.5" fails here and leaves only the double form.
			actionValueIntV = Integer.parseInt(actionValueInt);
			isActionValueInt = true;
        }
		catch(Throwable sleepT){
			isActionValueInt = false;
		}
		System.out.println("MonitorAndProtect: actionValueIntV="+actionValueIntV);

		// Reached only when the one given value is not a number.
		if(!isActionValueDouble && !isActionValueInt){
			//notify and exit
			String s = "ERROR: MonitorAndProtect input parameters invalid: action value is not a number; exit:" +
			"\nactionValueDouble="+actionValueDouble+"|"+
			"\nactionValueInt="+actionValueInt+"|"+"\n";
			
			System.out.println(s);
			
			throw new RuntimeException("MonitorAndProtector.init() exception:\n"+s);
		}

		//notify
		String s = "MonitorAndProtect input parameters:" +
			"\nmonitoredDevice="+monitoredDevice+"|\n"+
			"actionDevice="+actionDevice+"|\n"+
			"actionDevicePI="+PI+" ( "+actionDevicePI+" )|\n"+
			"actionValueDouble="+actionValueDouble+"|\n"+
			"actionValueInt="+actionValueInt+"|\n"+
			"monitorPeriodInSeconds="+monitorPeriodInSeconds+"|"+"\n";
			
			System.out.println(s);
		
	}

	/**
	 * @param _doInit the _doInit to set
	 */
	public void setDoInit(boolean _doInit) {
		// Setting true makes the next pass of run re-read the map, so a changed map can take
		// effect without a new thread.
		this._doInit = _doInit;
	}

	/**
	 * @param _doExit the _doExit to set
	 */
	public void setDoExit(boolean _doExit) {
		// Read at the top of each pass of run; the thread then returns after printing its exit
		// message.
		this._doExit = _doExit;
	}

	/**
	 * @param _monitorItemMap the monitor item map to set
	 */
	public void setMonitorItemMap(HashMap<String, Object> _monitorItemMap) {
		// Must be called before the first pass of run, since init reads this map and a null map
		// ends the thread.
		this._monitorItemMap = _monitorItemMap;
	}

	
	

	
}
