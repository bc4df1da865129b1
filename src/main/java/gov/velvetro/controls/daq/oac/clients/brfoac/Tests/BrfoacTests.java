/*
 * Runs a series of live checks against the Brfoac client when constructed, and keeps listening for
 * events afterwards. The constructor takes the client's DaqUser and repository, then runs three
 * steps in order. First it looks up two repository entries and subscribes this object to four
 * clock events and to the parameters entry. Next it does one timed read of a device list. Last it
 * runs 26 timed rounds that set three devices. After that, clock events reach update, which counts
 * events and writes the count to the test device. A set on the parameters entry reaches
 * afterSettingData, which decodes the changed bytes and logs all six parameter values. Each log
 * call is passed one of the static flags from the Bugs classes.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.Tests;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.clients.brfoac.Brfoac;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.DeviceReadings;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.DeviceSettings;

import java.text.DecimalFormat;
import java.util.Date;

public class BrfoacTests implements DataEventObserver, AfterSetObserver 
{

	// Class Attributes
	
	static Brfoac thisClient = null;
	/**
	 * Repository keys. The test device receives the running event count, and the parameters device
	 * is read back as six scaled values after each set.
	 */
	static final String brfoacTestDevice = "Z:BRFOAC";
	static final String brfoacParameters = "B:BRFPRM";

	/**
	 * testUpdate uses these as case labels, so they must stay compile-time constants. The value 0
	 * is the event that clears the counter.
	 */
	static final int x14Event = 0x14;
	static final int x19Event = 0x19;
	static final int x1DEvent = 0x1D;
	static final int resetEvent = 0;

	/**
	 * Always shows at least one integer digit and exactly three decimals, so 2.5 prints as
	 * "2.500".
	 */
	private static DecimalFormat decimal = new DecimalFormat( "#0.000" );
	/**
	 * Static, so every instance shares it. Indices 0 to 5 are refilled in afterSettingData, and
	 * element changedNum is then logged.
	 */
	private static double[] parameters = new double[6];

	// Object Attributes

	double eventsDetected = 0;

	/**
	 * Created and subscribed in testInitialize; every one of them delivers to update.
	 */
	ClockEvent eventx14;
	ClockEvent eventx19;
	ClockEvent eventx1D;
	ClockEvent eventReset;
	
	/**
	 * Both stay null until testInitialize runs, and testUpdate and afterSettingData dereference
	 * them.
	 */
	OpenAccessClientReadingSettingData brfoacTestDeviceReading = null;
	OpenAccessClientReadingSettingData brfoacParametersReading = null;
	OpenAccessClientDataRepository repository = null;
	DaqUser user = null;
	
	BrfoacEventBugs eventBugs = new BrfoacEventBugs();
	BrfoacReadSetBugs readSetBugs = new BrfoacReadSetBugs();
	
	
	/**
	 * All three test steps run on the caller's thread, and the constructor blocks for about 132
	 * seconds of sleeps in total. The user and repository must be fetched before testInitialize,
	 * which uses the repository.
	 */
	public BrfoacTests() {
		
		thisClient = Brfoac.thisClient();
		user = thisClient.getDaqUser();
		repository = thisClient.getClientRepository();
		
		testInitialize();
		deviceReadings();
		deviceSettings();
	}
	
	private void testInitialize() {
		
		// The header is logged with true when either test flag is set.
		thisClient.logEntry("============>  BRFOAC Test Initialization  <============",
				BrfoacReadSetBugs.isClassBugs() || BrfoacEventBugs.isClassBugs());
		
		// Both casts assume the repository holds reading/setting data under these names; any other
		// type throws ClassCastException here.
		brfoacTestDeviceReading = 
			(OpenAccessClientReadingSettingData) repository.
							getClientData(brfoacTestDevice, 13);
		brfoacParametersReading = 
			(OpenAccessClientReadingSettingData) repository.
							getClientData(brfoacParameters, 12);
		
		eventx14 = new ClockEvent(x14Event);
		eventx19 = new ClockEvent(x19Event);
		eventx1D = new ClockEvent(x1DEvent);
		eventReset = new ClockEvent(resetEvent);
		
		eventx14.addObserver(this);
		eventx19.addObserver(this);
		eventx1D.addObserver(this);
		eventReset.addObserver(this);
		
		// Registering this object with the parameters entry is what lets afterSettingData receive
		// its sets.
		brfoacParametersReading.addObserver(this);
		
	}
	
	private void deviceReadings() {
		
		// Each row pairs a device name, which is also the key in readList, with a description that
		// appears in the log.
		final String[][] deviceTable =
		{ {"B:MIEXTR","MI8 Extraction Trigger"} , {"B:TTRX13","Transition Gate ON for $13"} ,
		  {"B:TTRX14","Transition Gate ON for $14"} , {"B:TTRX15","Transition Gate ON for $15"} ,
		  {"B:TTRX17","Transition Gate ON for $17"} , {"B:TTRX19","Transition Gate ON for $19"} ,
		  {"B:TTRX1C","Transition Gate ON for $1C"} , {"B:TTRX1D","Transition Gate ON for $1D"} ,
		  {"B:B122DT[0]", "Trigger Event"}, {"B:B122DT[1]", "Voltage Offset"},
		  {"B:B122DT[2]", "Voltage Correction"}, {"B:B122DT[3]", "Injection Time"},
		  {"B:B122DT[4]", "BDot Time"}, {"B:B122DT[33]", "Variable Sample Time"}
		};
		
		ControlsDeviceList readList = new ControlsDeviceList();
		
		String eventSwitch = "i";
		DataEvent readEvent = DeviceReadings.getDataEvent(eventSwitch);
		
		for (int i = 0; i < deviceTable.length; i++)
			readList.putDevice(deviceTable[i][0],deviceTable[i][1]);
		
		// Every device in readList is read on readEvent until stopDaq is called.
		DeviceReadings readings = new DeviceReadings(readList, readEvent);
		readings.setLocalDaq();
		readings.startDaq();
		
		thisClient.logEntry("-------------------------------------------------------------------------------",
				BrfoacReadSetBugs.isClassBugs());
		
		// A fixed two-second wait gives acquisition time. An interrupt is swallowed, so the report
		// may then run early.
		try {Thread.sleep(2000);
		} catch (InterruptedException e) {}
		
		for (int i = 0; i < deviceTable.length; i++) {
			ControlsDevice vals = readList.getDevice(deviceTable[i][0]);
			// Only devices that got a new reading on readEvent are logged; the rest are skipped
			// without a message.
			if (vals.hasNewDeviceReading(readEvent) ) {
				thisClient.logEntry("\tNew value for "+vals.getDeviceName()+" "+
					decimal.format(vals.getDeviceReading(readEvent))+" "+
					vals.getDeviceUnits()+"\t"+ vals.getDeviceAppSpecificDesc(),
					BrfoacReadSetBugs.isClassBugs());
			}
		}
		thisClient.logEntry("-------------------------------------------------------------------------------",
				BrfoacReadSetBugs.isClassBugs());
		
		readings.stopDaq();

	}
	
	private void deviceSettings(){
		
		final String[][] settingsTable =
			{ {"Z_JTEST1", "Byte Test Setting Value"} , {"Z_JTEST2", "Word Test Setting Value"} ,
			{"B_B122DT[99]", "Another Test"}
			};
		
		ControlsDeviceList devList = new ControlsDeviceList();

		for (int i = 0; i < settingsTable.length; i++)
			devList.putDevice(settingsTable[i][0],settingsTable[i][1]);
		
		double setValue = 5.0;
		
		// z runs from 0 to 25 inclusive, which is 26 rounds. Round z sets 5*(z+1), so the values
		// go 5, 10 and so on up to 130.
		for (int z = 0; z <= 25 ; z++ ) {
			
			for ( int count = 0; count < settingsTable.length; count++ ) {
				ControlsDevice setdevice = devList.getDevice(settingsTable[count][0]);
				// All three devices get the same value in each round.
				setdevice.putDeviceSetting(new Double(setValue) );
				thisClient.logEntry("Trying to set device "+setdevice.getDeviceName()+
						" to value "+setdevice.getDeviceSetting(), BrfoacReadSetBugs.isClassBugs());
			}
			setValue += 5.0;
			
			// A new DeviceSettings is built over the same devList every round and stopped at the
			// end of that round.
			DeviceSettings settings = new DeviceSettings(devList,user);
			settings.setLocalDaq();
			
			settings.startDaq();
			
			thisClient.logEntry("-------------------------------------------------------------------------------",
					BrfoacReadSetBugs.isClassBugs());
			
			try {Thread.sleep(5000);
			} catch (InterruptedException e) {}
			
			for (int i = 0; i < settingsTable.length; i++) {
				ControlsDevice setDevice = devList.getDevice(settingsTable[i][0]);
				// Success needs both no pending setting and an error code of 0. A setting still
				// pending after the five-second wait is reported as an error.
				if (!setDevice.hasPendingDeviceSetting() && setDevice.getDeviceSetError()==0) {
					thisClient.logEntry("===> Was able to set device "+setDevice.getDeviceName()+
						" to value "+setDevice.getDeviceSetting(), BrfoacReadSetBugs.isClassBugs());
				}
				else thisClient.logEntry("===> Error setting device "+setDevice.getDeviceName(),
						BrfoacReadSetBugs.isClassBugs());
			}
			thisClient.logEntry("-------------------------------------------------------------------------------",
					BrfoacReadSetBugs.isClassBugs());
			
			settings.stopDaq();
		}
	}
	
	
	/**
	 * The cast assumes every event delivered here is a ClockEvent; any other DataEvent throws
	 * ClassCastException. The client argument is ignored.
	 */
	public void update( DataEvent client, DataEvent event ) 
	{
		testUpdate(((ClockEvent)event).getClockEventNumber());
	}
	private void testUpdate(int eventNum) 
	{
		switch ( eventNum )
		{
			case x14Event:
			case x19Event:
			case x1DEvent:
				thisClient.logEntry("BRFOAC saw event $"+Integer.toHexString(eventNum).toUpperCase(),
						BrfoacEventBugs.isClassBugs());
				
				try {
					// The pre-increment means the first event writes 1.0. The counter has already
					// gone up even if the write fails.
					brfoacTestDeviceReading.putScaled(++eventsDetected);
				} catch (Exception e) {
					thisClient.logEntry("Error setting BRFOAC test device!", BrfoacEventBugs.isClassBugs());
				}
			break;
			// Falls through to default. The count is cleared but not written, so the test device
			// keeps its last value until the next counted event.
			case resetEvent:
				eventsDetected = 0;
		default:
			break;
		}
	}
	
	public int afterSettingData(OpenAccessClientData daqClientData,
            WhatDaq whatDaq, int newItemCount, int firstNewItemIndex,
            byte[] bytesThing, Date timeStamp) {
	
		// Converts a byte offset into an element number. For example, index 8 with a default
		// length of 4 gives element 2. The result indexes parameters, so it must be below 6.
		int changedNum = firstNewItemIndex / whatDaq.getDefaultLength();
		
		// Both reads need bytesThing to hold at least firstNewItemIndex+4 bytes.
		int firstInt = bytesToInt(bytesThing,0);
		int changedInt = bytesToInt(bytesThing,firstNewItemIndex);
		
		thisClient.logEntry("First Int: "+ firstInt + " Changed Int: "+changedInt, BrfoacEventBugs.isClassBugs());
		
		// If a read fails, that slot keeps its value from the previous call, because the array is
		// static.
		for (int i = 0; i < 6; i++) {
			try {
				parameters[i] = brfoacParametersReading.getScaled(i);
			}
			catch (Exception e) {
				thisClient.logEntry("Error reading BRFOAC Parameter device!", BrfoacEventBugs.isClassBugs());
			}
		}

		thisClient.logEntry(((int)parameters[0])
							+ "\t" 
							+ parameters[1]
							+ "\t" 
							+ parameters[2]
							+ "\t" 
							+ parameters[3]
							+ "\t" 
							+ parameters[4]
							+ "\t" 
							+ parameters[5], BrfoacEventBugs.isClassBugs());
		 														  
		thisClient.logEntry("Changed value: "+parameters[changedNum]+" for element: "+changedNum, BrfoacEventBugs.isClassBugs());
		
		// Reports newItemCount back unchanged.
		return (newItemCount);
	}
	
	// Assembles four little-endian bytes starting at offset
	public static int bytesToInt(byte[] b, int offset) {
		  int value= 0;
		  for (int i = 0; i < 4; i++) {
		     int shift = i * 8;
		     // Masking with 0xFF stops a negative byte from sign-extending. For example, bytes
		     // {0x01,0x02,0x00,0x00} give 0x0201, which is 513.
		     value |= (b[ i + offset] & 0xFF) << shift;
		  }
		  return value;
	}
	
	public static float bytesToFloat(byte[] b, int offset) {
		// Reinterprets the same little-endian four bytes as an IEEE 754 float bit pattern.
		return (Float.intBitsToFloat(bytesToInt(b,offset)));
	}
}
