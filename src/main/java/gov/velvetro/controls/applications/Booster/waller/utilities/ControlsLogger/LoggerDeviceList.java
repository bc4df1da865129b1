package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  <p>Data class to contain the devices defined in a data retrieval request.
 *  This class is tied closely to the gov.velvetro.controls.daq.items.DeviceRequest
 *  class and follows the same convention for specifying a device name.
 *  As devices are added to the LoggerDeviceList they are stored in an internal
 *  ordered Map used to later access data for a device identified by its key
 *  "devicename.property", followed by ".index" or ".first:last" when array
 *  indices are given. Adding a device with an existing key replaces the
 *  previous entry.</p>
 *  <p>As each device is added to the LoggerDeviceList, a LoggerDevice is
 *	created that looks up the device description and units. This metadata is
 *	then available via the LoggerDevice get*() methods.</p>
 */
public class LoggerDeviceList {

	//
	// Ordered HashMap of devicelist devices
	//
	private Map<String, LoggerDevice> loggerMap;
		

	/**
	 * Empty constructor
	 */
	public LoggerDeviceList() {
		// LinkedHashMap keeps insertion order. Putting an existing key again keeps that key's
		// original position.
		loggerMap = new LinkedHashMap<String, LoggerDevice>();
	}


	/**
	 * Method to add a LoggerDevice to the LoggerDeviceList.
	 * @param  deviceName  Name in standard device name format.
	 */
	public void putDevice( String deviceName ) {
		putDevice( deviceName, "" );
	}



	/**
	 * Method to add a LoggerDevice to the LoggerDeviceList.
	 * @param deviceName Name in standard device name format.
	 * @param deviceAppSpecificDesc application specific device description
	 */
	public void putDevice( String deviceName, String deviceAppSpecificDesc ) {


		LoggerDevice device = new LoggerDevice( deviceName, deviceAppSpecificDesc );
		// A device whose key already exists replaces the old LoggerDevice, and the readings it
		// held are dropped with it.
		this.loggerMap.put( device.getDeviceKey(), device );
	}


	/**
	 * Method to retrieve a LoggerDevice object from a formatted device name 
	 * String
	 * @param deviceName ACNET-formatted device name String
	 * 
	 * @return LoggerDevice object corresponding to deviceName String
	 */
	public LoggerDevice getDevice( String deviceName ) {

		// Different spellings that reduce to the same key find the same device. Returns null when
		// no device has that key.
		return ( this.loggerMap.get(
				LoggerDevice.getDeviceKey( deviceName )
		)
		);
	}


	/**
	 * Method to retrieve a LoggerDevice object by its device key
	 * @param deviceKey device key as returned by LoggerDevice.getDeviceKey()
	 * 
	 * @return LoggerDevice object corresponding to deviceKey
	 */
	public LoggerDevice getDevice( Object deviceKey ) {		
		// A String argument selects getDevice(String) at compile time, so this overload is used
		// only when the argument's static type is not String.
		return ( loggerMap.get( deviceKey ) );
	}
	
	/**
	 * Method to remove an entry from the LoggerDeviceList if the
	 * device name specifies a device in the list.
	 * @param deviceName ACNET-formatted device name String
	 */
	public void removeDevice( String deviceName ) {
		// Does nothing when no device has that key.
		loggerMap.remove( LoggerDevice.getDeviceKey( deviceName ) );
	}


	/**
	 * Method to clear all the cached values in the LoggerDeviceList.
	 */
	public void clearDeviceList() {
		loggerMap.clear();
	}
	
	public Iterator iterator() {
		// Yields Map.Entry objects whose values are LoggerDevice. Removing through this iterator
		// removes from the list.
		return loggerMap.entrySet().iterator();
	}
	

}
