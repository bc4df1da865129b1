/*
 * Receives timed readings or errors for named requests and records each one as a
 * DAQIntegerDataPoint in the table handed to the constructor. The key is the trimmed text before
 * the first '.' of the request name. Each new entry replaces the old one and carries the previous
 * count plus one. Errors are also reported in the application message window. Every table update
 * happens inside a block synchronized on the table itself, so readers that lock the same object
 * see a whole entry.
 */
package gov.velvetro.controls.applications.PXIEDeviceSet;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

public class DMQDeviceBasicStatusCallback extends TimedNumberCallback {

	/**
	 * Cleared after the first TimedError of any kind, so at most one facility 72 / error 1 report
	 * is ever hidden: the very first error.
	 */
	boolean  first = true;
	
	Hashtable<String, DAQIntegerDataPoint>   scanBasicStatus;
	ApplicationMessageWindow messageWindow;
	/**
	 * Code point of '.', for indexOf(int); the device name is everything before the first '.',
	 * e.g. "A_B.X" gives "A_B".
	 */
	int      nameParseSeparator = ".".codePointAt(0);
	
	DMQDeviceBasicStatusCallback(Hashtable<String, DAQIntegerDataPoint> scanBasicStatus)
	{
		this.scanBasicStatus = scanBasicStatus; 
		messageWindow  = ApplicationMessageWindow.getApplicationMessageWindow();
	}
	
	public void dataChanged(String name, TimedNumber timedNumber)
	{
		if(name == null) return;

    int             numberCount  = 0;
    int             textCount    = 0;

		int 		    error        = 0;
		int         dataValue    = 0;
		// Default only: both storing branches replace it with the reading's own time before the
		// point is built.
		long 		    timeStamp  	 = (new Date()).getTime();  // use system time
		
		int sepLoc = name.indexOf(nameParseSeparator);
		// A name with no '.' has no device part, so nothing is stored for it.
		if(sepLoc < 0) {
			messageWindow.severe("Bad Data Request on basic status callback", Color.red);
			messageWindow.severe("    " + name, Color.red);
			return;
		}
		String  ts         = name.substring(0,sepLoc);
		String 	deviceName = ts.trim();
		
		// report errors (except a first facility 72 / error 1) and store the ACNET error code
		if(timedNumber instanceof TimedError) 
		{
			TimedError timedError = (TimedError)timedNumber;
			int        errorCode       = timedError.getErrorNumber();
			int        facilityCode    = timedError.getFacilityCode();
			if(!first || facilityCode != 72 || errorCode != 1) {
				messageWindow.severe("Error on Reading " + ts + "  " + facilityCode + " " + errorCode, Color.red);
				messageWindow.severe("       "           + timedError.getMessage(),                  Color.red);
			}
			first = false;

			// The facility/error pair is folded into one ACNET code, and the value is stored as 0
			// so an error entry never keeps a stale reading.
			error        = AcnetError.facilityErrorToErrorCode(facilityCode, errorCode);
			dataValue    = 0;
			timeStamp    = timedNumber.getTime();
			long   eCount = textCount;
      synchronized (scanBasicStatus) 
      {
        DAQIntegerDataPoint basicPoint =  scanBasicStatus.get(deviceName);
        if (basicPoint == null) eCount = 0;
        else {
          eCount = basicPoint.count;
          // Restarts the count at Long.MAX_VALUE so the increment gives 1 instead of overflowing
          // to a negative value.
          if(eCount == Long.MAX_VALUE ) eCount = 0;
        }
        eCount++;
        scanBasicStatus.remove(deviceName);
        scanBasicStatus.put(deviceName, new DAQIntegerDataPoint(error, dataValue, timeStamp, eCount)); 
      }
		}
		else {      	
			// A null reading fails the instanceof test above and lands here, where it is reported
			// and not stored.
			if(timedNumber == null ) {
				messageWindow.severe("bad basic stauts data returned for device " + deviceName , Color.red);
				System.out.println("bad data for request "                                        +  name);
				return;
			}
			else {
				// error stays 0 on this path, so a good reading clears any error code left by an
				// earlier failed one.
				dataValue = timedNumber.intValue();
				timeStamp = timedNumber.getTime();
				long   eCount = textCount;
	      synchronized (scanBasicStatus) 
	      {
		        DAQIntegerDataPoint basicPoint =  scanBasicStatus.get(deviceName);
		        if (basicPoint == null) eCount = 0;
		        else {
		        	eCount = basicPoint.count;
		        	if(eCount == Long.MAX_VALUE ) eCount = 0;
		        }
		        eCount++;
		        
		        scanBasicStatus.remove(deviceName);
		        scanBasicStatus.put(deviceName, new DAQIntegerDataPoint(error, dataValue, timeStamp, eCount)); 
	      }
			}
		}

	}

}
