/*
 * Keeps the latest reading of each device in a table shared with the scan thread. Real request
 * names are cut at the first '@' to get the key. Names starting with FAKE, which DoScan feeds in
 * directly for simulated devices, are stored under the whole trimmed name. An error reply stores a
 * converted error code with reading 0.0. Every entry carries a count that rises by one per update,
 * so readers can wait for fresh samples.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class takes action on the reading callbacks
 * 
 */
public class DMQDeviceReadingCallback extends TimedNumberCallback
{

	  /**
	   * Cleared by the first error reply, so only that first reply can escape reporting, and only
	   * when it is facility 72, error 1.
	   */
	  boolean first = true;
	  Hashtable<String,DAQDataPoint> scanReadings;
	 ApplicationMessageWindow messageWindow;

    /**
    * Stores the table used for the readings
    * 
    */ 
	 DMQDeviceReadingCallback(Hashtable<String,DAQDataPoint> scanReadings)
	{
	    this.scanReadings = scanReadings;
	    messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();

	}
	  int nameParseSeparator = '@';

	  public void dataChanged(String requestName, TimedNumber timedEvent) {

		  if (requestName == null)return;

		int errorFlags = 0;
		double reading = 0.0;

	

		long nowi = new Date().getTime();
	
		 // FAKE names skip the separator check entirely, so "FAKE1" needs no '@' and is keyed as
		 // "FAKE1".
		 if(requestName.trim().startsWith("FAKE")){

			 String cleanRequestName = requestName.trim();

				double dataValue = timedEvent.doubleValue();

				long timei  = timedEvent.getTime();

		    	synchronized(scanReadings){

		    		DAQDataPoint old = scanReadings.get(cleanRequestName);

		    		long oldc = 0;
		    		if(old != null){
		    			oldc = old.count;
		    			if(oldc == Long.MAX_VALUE)oldc = 0;
		    		}
		    		oldc++;
		    		scanReadings.remove(cleanRequestName);
		    		scanReadings.put(cleanRequestName, new DAQDataPoint(errorFlags,dataValue,timei,oldc));


					return;
		    	}	

		 }
		    String cleanRequestName = null;

		    // The key is the trimmed text before the first '@': "ABC @ x" gives "ABC". A name with
		    // no '@' is reported and not stored.
		    int nameParsePosition = requestName.indexOf(nameParseSeparator) ;
		    if(nameParsePosition >= 0){
		      cleanRequestName = requestName.substring(0,nameParsePosition) ;
		       cleanRequestName = cleanRequestName.trim();
		    }    else {
		      messageWindow.severe("Bad Data Request on data read callback", Color.red);
		      messageWindow.severe("    " + requestName, Color.red);
		      return;
		    }
		    
		    if(timedEvent instanceof TimedError){

		        TimedError dmqError = (TimedError) timedEvent;

		        int errorNumber = dmqError.getErrorNumber();    		

				int facilityCode = dmqError.getFacilityCode();


		        if( ( !first ) || (facilityCode != 72) || (errorNumber != 1) ){

			        messageWindow.severe("Error on Reading " +  cleanRequestName + "  " + facilityCode + " " + errorNumber ,  Color.red);
			        messageWindow.severe("       " + dmqError.getMessage() ,  Color.red);
		        }

		        first  = false;

		        int acnetErrorCode  = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);

		        // Readers see 0.0 here, but DoScan checks the nonzero error before using the
		        // reading.
		        double dataValue = 0.0;

		    	long timei  = timedEvent.getTime();

		    	// Synchronized on the table, the lock DoScan reads under. The count starts at 1
		    	// and wraps from Long.MAX_VALUE back to 1. The old entry is replaced, not changed
		    	// in place.
		    	synchronized(scanReadings){


					DAQDataPoint old = scanReadings.get(cleanRequestName);

		    		long oldc = 0;
		    		if(old != null){
		    			oldc = old.count;
		    			if(oldc == Long.MAX_VALUE)oldc = 0;
		    		}
		    		oldc++;
		    		scanReadings.remove(cleanRequestName);
		    		scanReadings.put(cleanRequestName, new DAQDataPoint(acnetErrorCode,dataValue,timei,oldc));

		    		return;

		    	}


		    } else{ //DMQ can return 'nulls;
		    	// A null reply fails the instanceof test above and is caught here before
		    	// doubleValue would be called on it.
		    	if(timedEvent == null){
		    		 messageWindow.severe("bad data returned for device " +  cleanRequestName, Color.red);
		    		 System.out.println("bad data for request " +requestName);
		    		 return;
		    	}

		    	double dataValue = timedEvent.doubleValue();

		    	long timei  = timedEvent.getTime();

		    	synchronized(scanReadings)	{

		    		DAQDataPoint old = scanReadings.get(cleanRequestName);

		    		long oldc = 0;
		    		if(old != null){
		    			oldc = old.count;
		    			if(oldc == Long.MAX_VALUE)oldc = 0;
		    		}

		    		oldc++;

		    		scanReadings.remove(cleanRequestName);

		    		scanReadings.put(cleanRequestName, new DAQDataPoint(errorFlags,dataValue,timei,oldc));

		    		return;

		    	}

		    }
	  }

}
