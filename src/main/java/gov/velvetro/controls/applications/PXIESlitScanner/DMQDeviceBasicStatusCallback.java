package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

/**
 * Keeps the latest basic status per device in the shared table. The device name is the trimmed
 * text before the first '.' in the reading name.
 */
public class DMQDeviceBasicStatusCallback extends TimedNumberCallback {

	
	boolean first = true;
	Hashtable<String,DAQIntegerDataPoint> scanBasicStatus;
	ApplicationMessageWindow messageWindow;
	
	int nameParseSeparator = '.';
	
	/**
	 * Create a new device data collector
	 * @param scanBasicStatus storage for scan collected data - basic status
	 */
	DMQDeviceBasicStatusCallback(Hashtable<String,DAQIntegerDataPoint> scanBasicStatus) {
		super();
		
		this.scanBasicStatus = scanBasicStatus;
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}
	
	
	/**
	 * set the data for the a basic status device
	 * @param dmqReadingName
	 * @param value
	 */
	public void dataChanged(String dmqReadingName, TimedNumber value) {
		
		// sanity check
		if(dmqReadingName == null)
			return;


		int errcode = 0;                    
		int status=0;		
		// get the time right now
		long now = (new Date()).getTime();
		
		
		//  parse the name
		int index = dmqReadingName.indexOf(nameParseSeparator);
		if( index < 0 ) {
			messageWindow.severe("Bad Data Request on basic status callback", Color.red);
			messageWindow.severe("    "+dmqReadingName, Color.red);
			return;
		}
		
		String deviceName  = dmqReadingName.substring(0, index);
		
		 // trim the device name
        deviceName = deviceName.trim();
        
		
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
			
			
			// Only an error clears first. Good readings leave it set, so the facility 72 / error 1
			// exemption covers the first error whenever it comes.
			first = false;
			
			// Combine facility and error code for Acnet error code representation
			errcode = AcnetError.facilityErrorToErrorCode(tberrfacil, tberrcode);
			status = 0;
			
			long time = value.getTime();
			
			// when an data request failed, values will be set to be the error code and status
			long count = 0;
			synchronized(scanBasicStatus) {
				DAQIntegerDataPoint bp = scanBasicStatus.get(deviceName);
				if(bp == null)
					count = 0;
				else {
					count = bp.count;
					// Restarts the count at 1 instead of letting it wrap negative past
					// Long.MAX_VALUE.
					if(bp.count == Long.MAX_VALUE)
						count = 0;
				}

				count++;

				// Replace under the table's lock so code that syncs on the same table never sees a
				// half-updated entry.
				scanBasicStatus.remove(deviceName);
				scanBasicStatus.put(deviceName,new DAQIntegerDataPoint( errcode, status,  time,  count));
			}
			return;
			
		}
		// check for if data bad or no good
		if(value == null) {
			messageWindow.severe("bad basic stauts data returned for device "+deviceName, Color.red);
			System.out.println("bad data for request "+dmqReadingName);				
			return;
		}
		
		int data = value.intValue();

		// get the time of the reading
		long time = value.getTime();
				
		long 	count = 0;
		
		synchronized(scanBasicStatus) {
			DAQIntegerDataPoint bp = scanBasicStatus.get(deviceName);
			if(bp == null)
				count = 0;
			else {
				count = bp.count;
				if(bp.count == Long.MAX_VALUE)
					count = 0;
			}

			count++;
			
			scanBasicStatus.remove(deviceName);
			// On success errcode is still 0 and the reading goes in the status slot.
			scanBasicStatus.put(deviceName, new DAQIntegerDataPoint( errcode, data,  time,  count));
		}
		
	}
	

}
