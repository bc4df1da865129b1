package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * DMQ device reading collector<br>
 * When an update occurs the device data is updated in the scanReadings datapoint hastable.
 * If collection for the device was requested then the reading is added to the collectionList
 * 
 */
public class DMQDeviceReadingCallback extends TimedNumberCallback {

	
	boolean first = true;
	
	Hashtable<String,DAQDataPoint> scanReadings;
	
	LinkedList<Hashtable<String,DAQDataPoint>> collectionList;
	
	Hashtable<String,String> dataDevicesHt;
	
	ApplicationMessageWindow messageWindow;
	
	int nameParseSeparator = '@';

	long referenceTime = 0;
	Hashtable<String,DAQDataPoint> collectionHt = null;
	
	long deltat = 5;
	
	
	/*
	 * create the readback device callbacke for DMQ requests.
	 */
	DMQDeviceReadingCallback(Hashtable<String,DAQDataPoint> scanReadings,
			LinkedList<Hashtable<String,DAQDataPoint>> collectionList, Hashtable<String, String> dataDevicesHt ) {
		super();
		
		this.scanReadings = scanReadings;
		this.collectionList = collectionList;
		this.dataDevicesHt = dataDevicesHt;
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		
	}
	
	
	/**
	 * set the data for the a device
	 * @param dmqReadingName
	 * @param value
	 */
	public void dataChanged(String dmqReadingName, TimedNumber value) {
		
		// sanity check
		if(dmqReadingName == null)
			return;


		int errcode = 0;                    
		double data=0;		
		// get the time right now
		long now = (new Date()).getTime();
		

		// FAKE names skip the '@' parse, the error handling and the grouping. They are keyed by
		// the whole trimmed name.
		if(dmqReadingName.trim().startsWith("FAKE")) {
			String deviceName  = dmqReadingName.trim();
			data = value.doubleValue();
			long time = value.getTime();
			errcode = 0;
			long count = 0;
			synchronized(scanReadings) {
				DAQDataPoint bp = scanReadings.get(deviceName);
				if(bp == null)
					count = 0;
				else {
					count = bp.count;
					if(bp.count == Long.MAX_VALUE)
						count = 0;
				}

				count++;

				scanReadings.remove(deviceName);
				scanReadings.put(deviceName,new DAQDataPoint( errcode, data,  time,  count));
			}
			return;				
		}
		
		//  parse the name
		int index = dmqReadingName.indexOf(nameParseSeparator);
		if( index < 0 ) {
			messageWindow.severe("Bad Data Request on data read callback", Color.red);
			messageWindow.severe("    "+dmqReadingName, Color.red);
			return;
		}
		
		
		String deviceName  = dmqReadingName.substring(0, index);
		
		 // trim the device name
        deviceName = deviceName.trim();
        
		double readback = 0;
		long time = 0;
		long count = 0;
		
		// if timed error returned, extract error code.
		if( value instanceof TimedError ) {
			
			TimedError dmqValue = (TimedError)value;
			
			// the error returned
			int tberrcode = dmqValue.getErrorNumber();
			int tberrfacil = dmqValue.getFacilityCode(); 
			
			 // bad for first request is expected (nothing in list)
			if(!first || tberrfacil != 72 || tberrcode != 1) {
				messageWindow.severe("Error on Reading " +dmqReadingName.substring(0, index)+"  "+tberrfacil+" "+tberrcode, Color.red);
				messageWindow.severe("       " +dmqValue.getMessage(), Color.red);
			}
			
			
			first = false;
			
			// Combine facility and error code for Acnet error code representation
			errcode = AcnetError.facilityErrorToErrorCode(tberrfacil, tberrcode);
			
			// A failed reading is stored with a zero readback and the combined error code, and is
			// still grouped below.
			readback = 0;
			time = value.getTime();
			
			// when an data request failed, values will be set to be the error code and a zero readback
			synchronized(scanReadings) {
				DAQDataPoint bp = scanReadings.get(deviceName);
				if(bp == null)
					count = 0;
				else {
					count = bp.count;
					if(bp.count == Long.MAX_VALUE)
						count = 0;
				}

				count++;

				scanReadings.remove(deviceName);
				scanReadings.put(deviceName,new DAQDataPoint( errcode, readback,  time,  count));
			}
			
		}
		else {
			// check for if data bad or no good
			if(value == null) {
				messageWindow.severe("bad data returned for device "+deviceName, Color.red);
				System.out.println("bad data for request "+dmqReadingName);				
				return;
			}
			
			readback = value.doubleValue();
			

			// get the time of the reading
			time = value.getTime();
			
			
			synchronized(scanReadings) {
				DAQDataPoint bp = scanReadings.get(deviceName);
				if(bp == null)
					count = 0;
				else {
					count = bp.count;
					if(bp.count == Long.MAX_VALUE)
						count = 0;
				}

				count++;
				
				scanReadings.remove(deviceName);
				scanReadings.put(deviceName, new DAQDataPoint( errcode, readback,  time,  count));
			}
			
		}
		
		// see if this device is say to be collected or not
		String dataDevice = null;
		synchronized(dataDevicesHt) {
			dataDevice = dataDevicesHt.get(deviceName);
		}
		
		// Only devices listed in dataDevicesHt are grouped into collection sets.
		if(dataDevice == null)
			return;
		
		
		// this will collect readbacks for devices listed in the data colection list
		// if the reading time differs from the reference more than deltat put collectionHt in
		// linked list and begin new collectionHt.
		// this is a group of devices that are supposed to update at about the same time
		// this is done by use of the dmq time tag associated with device updates.
		
		
		
		if(Math.abs(time - referenceTime) > deltat) {
			
			// just started?
			if(collectionHt != null) {
				synchronized(collectionList) {
					collectionList.add(collectionHt);
				}
			}
			
			collectionHt = new Hashtable<String,DAQDataPoint>();
			referenceTime = time;
		}
		
		// put collected data in the temporary buffer
		collectionHt.put(deviceName, new DAQDataPoint( errcode, readback,  time,  count));
		
	}
	

}
