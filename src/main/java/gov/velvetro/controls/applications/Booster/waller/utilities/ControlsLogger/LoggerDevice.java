/*
 * Holds one logged device's identity and its logger readings, with the readings grouped by
 * retrieval event. Construction parses the device name once into a plot request and an accelerator
 * device, then looks up the name, description and units from the device and property indices. Each
 * reading is filed under the event's toString() text: setLoggerValue creates or overwrites that
 * entry, and every getter returns a default of null, 0 or 0.0 when the event has no entry. The
 * static getDeviceKey builds the text key that LoggerDeviceList uses to index devices, so both
 * classes must derive it the same way.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger;

import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameUnits;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DeviceRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  <p>Data class to contain logger data readings for measured device. This class
 *  also contains device information gleaned from device names as per
 *  ACNET convention that specifies device descriptions and device units.
 *  In addition, a per particular application name and value may, optionally,
 *  be stored in the class.</p>
 *  <p>One should add additional get*() methods here, as needed, that make use 
 *  of the values returned by the gov.velvetro.controls.daq.items.DataLoggerPlotRequest
 *  and gov.velvetro.controls.daq.items.AcceleratorDevice objects.</p> 
 */
public class LoggerDevice {

	/**
	 * Built from the raw device name with a null second argument, and handed out unchanged by
	 * getLoggerRequest.
	 */
	private DataLoggerPlotRequest  deviceRequest; 
	private AcceleratorDevice device;
	private String loggerDeviceName;
	private int deviceIndex;
	private int   propertyIndex;
	private String deviceName;
	private String deviceDescription;
	private String deviceUnits;
	private String deviceAppSpecificDesc;
	
	/**
	 * Keyed by event.toString(), so two event objects with equal text share one reading, while
	 * readings for different events sit side by side.
	 */
	private Map<String, LoggerReading> deviceReadings;
	
	/**
	 * Fields are read and written directly by the enclosing class. setLoggerValue is the only
	 * place that sets the two flags, and it always sets both to true together.
	 */
	public class LoggerReading {
		
		private boolean haveLoggerTimes = false;
		private boolean haveLoggerValues = false;
		private Date timeStamp;
		private Object  deviceTime;
		private Object  deviceValue;
		private int    deviceError; 
	}


	/**
	 * <p>Constructor with a device name specified.</p>
	 * 
	 * @param  deviceName  Device name as per ACNET convention
	 *  
	 */
	public LoggerDevice( String deviceName ) {
		loggerDevice( deviceName, "" );
	}


	/**
	 * <p>Constructor with a device name specified.</p>
	 * 
	 * @param  deviceName  Device name as per ACNET convention
	 * @param deviceAppSpecificDesc  Application device description
	 *  
	 */
	public LoggerDevice( String deviceName, String deviceAppSpecificDesc ) {
		loggerDevice( deviceName, deviceAppSpecificDesc );
	}


	/**
	 * Shared by both constructors. Order matters here: the device and property indices must come
	 * from AcceleratorDevice before the description lookup and the units lookup can use them.
	 */
	private void loggerDevice( String deviceName, String deviceAppSpecificDesc ) {
		this.loggerDeviceName = getDeviceKey( deviceName );
		this.deviceRequest = new DataLoggerPlotRequest( deviceName, null );
		this.device = new AcceleratorDevice( deviceName );
		
		this.deviceIndex = this.device.getDeviceIndex();
		this.propertyIndex = this.device.getPropertyIndex();

		DeviceDescriptionNameIndex dDNI = new DeviceDescriptionNameIndex( this.deviceIndex );
		
		this.deviceName = dDNI.getDeviceName();
		this.deviceDescription = dDNI.getDeviceDescription();
		
		new DeviceNameUnits();
		this.deviceUnits = DeviceNameUnits.getUnits( this.deviceName, this.propertyIndex );
		
		this.deviceAppSpecificDesc = deviceAppSpecificDesc;
		
		this.deviceReadings = new HashMap<String, LoggerReading>();
	}
	

	public DataLoggerPlotRequest getLoggerRequest() {
		return this.deviceRequest;
	}
	
	
	public AcceleratorDevice getLoggerDevice() {
		return this.device;
	}
	
	
	public String getDeviceKey() {		
		return this.loggerDeviceName;
	}

	/**
	 * Example: a name that parses to device N and property P gives "N.P"; with array indices 2 to
	 * 5 it gives "N.P.2:5"; with a single index 3 it gives "N.P.3". A single index of 0 adds no
	 * suffix.
	 */
	public static String getDeviceKey( String deviceName ) {
		
		DeviceRequest deviceRequest = new DeviceRequest( deviceName );
		String rawDeviceName = deviceRequest.getDeviceName();
		int rawProperty = deviceRequest.getProperty();
		int firstDeviceArrayIndex = deviceRequest.getFirstArrayIndex();
		int lastDeviceArrayIndex = deviceRequest.getLastArrayIndex();
		
		String loggerName = rawDeviceName + "." + rawProperty;
		// Unequal indices mean a range; equal indices mean one element, and that element is
		// appended only when it is above 0.
		if ( firstDeviceArrayIndex != lastDeviceArrayIndex ) {
			loggerName += "." + firstDeviceArrayIndex + ":" + lastDeviceArrayIndex;
		} else if ( firstDeviceArrayIndex > 0 ) {
			loggerName += "." + firstDeviceArrayIndex;
		}

		return loggerName;
	}
	
	public String getDeviceName() {		
		return this.deviceName;
	}
	
	
	public String getDeviceDescription() {		
		return this.deviceDescription;
	}
	
	
	public String getDeviceUnits() {		
		return this.deviceUnits;
	}
	
	
	public String getDeviceAppSpecificDesc() {		
		return this.deviceAppSpecificDesc;
	}
	
	
	/**
	 * True only once setLoggerValue has stored a reading for this event; unknown events give
	 * false.
	 */
	public boolean hasTimeValue( LoggerRetrievalEvent event ) {
		
		String eventID = event.toString();
		
		boolean hasTimeValue = false;
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			hasTimeValue = this.deviceReadings.get( eventID ).haveLoggerTimes && 
			this.deviceReadings.get( eventID ).haveLoggerValues;
			
		}
			
		return hasTimeValue;
	}
	

	/**
	 * Returns null when no reading is stored for the event.
	 */
	public Date getLoggerTimeStamp( LoggerRetrievalEvent event ) {
		
		Date timeStamp = null;
		
		String eventID = event.toString();
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			timeStamp = this.deviceReadings.get( eventID ).timeStamp;
			
		}

		return timeStamp;
		
	}
	

	/**
	 * Returns 0 when no reading is stored, which is the same value a successful retrieval stores,
	 * so check hasTimeValue first to tell the two cases apart.
	 */
	public int getLoggerError( LoggerRetrievalEvent event ) {
		
		int loggerError = 0;
		
		String eventID = event.toString();
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			loggerError = this.deviceReadings.get( eventID ).deviceError;
			
		}
		
		return loggerError;
		
	}
	

	/**
	 * Returns the stored time object as given, or null when there is no reading; callers cast it,
	 * as printResults does with long[].
	 */
	public Object getLoggerTime( LoggerRetrievalEvent event ) {
		
		Object time = null;
		
		String eventID = event.toString();
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			time = this.deviceReadings.get( eventID ).deviceTime;
			
		}
		
		return time;
		
	}
	

	/**
	 * Needs the stored time to be a long[] and index to be within its length, or the cast or the
	 * array access throws; with no reading for the event it returns 0L.
	 */
	public long getLoggerTimeElement( LoggerRetrievalEvent event, int index ) {

		
		long timeElement = 0L;
		
		String eventID = event.toString();
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			timeElement = ( (long[]) this.deviceReadings.get( eventID ).deviceTime)[index];
			
		}
		
		return timeElement;
		
	}
	

	public Object getLoggerValue( LoggerRetrievalEvent event ) {
		
		Object value = null;
		
		String eventID = event.toString();
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			value = this.deviceReadings.get( eventID ).deviceValue;
			
		}
		
		return value;
		
	}


	/**
	 * Same rules as getLoggerTimeElement, but the stored value must be a double[]; with no reading
	 * it returns 0.0.
	 */
	public double getLoggerValueElement( LoggerRetrievalEvent event, int index ) {
		
		double valueElement = 0.0;
		
		String eventID = event.toString();
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			valueElement = ((double[]) this.deviceReadings.get( eventID ).deviceValue)[index];
			
		}
		
		return valueElement;
		
	}


	/**
	 *  Method to set the current logger time, values, and error code.
	 *
	 *@param  event  the retrieval event the reading belongs to
	 *@param  timeStamp  the time stamp of the reading
	 *@param  atime  the time array
	 *@param  avalue  the value array 
	 *@param  aErrorCode  the error code 
	 */
	void setLoggerValue( LoggerRetrievalEvent event, Date timeStamp, Object atime, Object avalue, int aErrorCode ) {

		// Package-private; DeviceLogReadings.plotData calls it once per delivered plot. A second
		// call for the same event replaces the earlier arrays, time stamp and error.
		String eventID = event.toString();
		
		LoggerReading reading = null;
		
		if ( this.deviceReadings.containsKey( eventID ) ) {
			
			reading = this.deviceReadings.get( eventID );
			
		} else {
			
			reading = new LoggerReading();
			this.deviceReadings.put( eventID, reading );
			
		}
		
		reading.timeStamp = timeStamp;
		// The arrays are stored by reference, so later changes made through the caller's arrays
		// show up here.
		reading.deviceTime = atime;
		reading.deviceValue = avalue;
		reading.deviceError = aErrorCode;
		reading.haveLoggerTimes = true;
		reading.haveLoggerValues = true;

	}
	

	/**
	 * Prints each device's name, description, units and application text twice: first in the
	 * list's insertion order, then in array order through key lookups.
	 */
	public static void main( String[] args ) {
		
		String[][] testArray = {
				{ "B:VFRQTV", "Location One" },
				{ "B:BIA1TV", "Location Two" },
				{ "B:PARATV", "Location Three" },
				{ "B:COGTPL", "Location Four" },
				{ "B:VIMIN", "" }
				};
		LoggerDeviceList deviceList = new LoggerDeviceList();

		for ( int i = 0; i < testArray.length; i++ ) {
			deviceList.putDevice( testArray[i][0], testArray[i][1] );
		}

		for ( Iterator i = deviceList.iterator(); i.hasNext();  ) {

			Map.Entry e = (Map.Entry) i.next();
			LoggerDevice device = (LoggerDevice) e.getValue();

			System.out.println(
					device.getDeviceName() + "\t" +
					device.getDeviceDescription() + "\t" +
					device.getDeviceUnits() + "\t" +
					device.getDeviceAppSpecificDesc()
					);                                                         

		}

		System.out.println( "=========================================================================================" );
		

		for ( int i = 0; i < testArray.length; i++ ) {

			// getDevice(String) recomputes the key from the raw name, so it finds the entry that
			// putDevice stored under the same derived key.
			LoggerDevice device = deviceList.getDevice( testArray[i][0] );

			System.out.println(
					device.getDeviceName() + "\t" +
					device.getDeviceDescription() + "\t" +
					device.getDeviceUnits() + "\t" +
					device.getDeviceAppSpecificDesc()
					);                                                         

		}

	}

}
