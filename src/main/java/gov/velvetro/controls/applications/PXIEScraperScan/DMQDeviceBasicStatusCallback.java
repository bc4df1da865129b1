/*
 * Keeps the latest basic status of each device in a table shared with the scan thread. Each
 * reply's request name is cut at the first '.' to get the key. The reply then replaces that key's
 * entry with either its integer status or, for an error reply, a converted error code. Every new
 * entry carries a count one above the previous one, which DoScan compares to tell a fresh sample
 * from a stale one.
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
 * 
 * This class takes action on the basic status callback
 * 
 */
public class DMQDeviceBasicStatusCallback extends TimedNumberCallback
{
	  /**
	   * Cleared by the first error reply of any kind, so only that first reply can have its report
	   * suppressed.
	   */
	  boolean first = true;
	  Hashtable<String,DAQIntegerDataPoint> scanBasicStatus;
	 ApplicationMessageWindow messageWindow;

	  /**
	   * Stores the hash table used for the basic status readings
	   * @param scanBasicStatus  The hashtable with the time stamped basic status readings
	   */
	 DMQDeviceBasicStatusCallback(Hashtable<String,DAQIntegerDataPoint> scanBasicStatus)
	 {
		 this.scanBasicStatus = scanBasicStatus;
	    messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	   
	  }
	  int nameParseSeparator = '.';

	  public  void dataChanged(String requestName, TimedNumber timedEvent) {
		  
		  if (requestName == null)return;
		  
		  int basicStatus  = 0;

		  int errorFlags = 0;

		long nowi = new Date().getTime();
	
		

		    String cleanRequestName = null;

		    // The key is the text before the first '.', trimmed: a request name of "ABC .STATUS"
		    // gives "ABC". A name without '.' is reported and dropped.
		    int nameParsePosition = requestName.indexOf(nameParseSeparator) ;
		    if(nameParsePosition >= 0){
		      cleanRequestName = requestName.substring(0,nameParsePosition) ;
		       cleanRequestName = cleanRequestName.trim();
		    }    else {
		      messageWindow.severe("Bad Data Request on basic status callback", Color.red);
		      messageWindow.severe("    " + requestName, Color.red);
		      return;
		    }
		    
		    if(timedEvent instanceof TimedError){

		        TimedError dmqError = (TimedError) timedEvent;

		        int errorNumber = dmqError.getErrorNumber();    		
		        int facilityCode = dmqError.getFacilityCode();

		        // Only a facility 72, error 1 reply that arrives while first is still set goes
		        // unreported.
		        if( ( !first ) || (facilityCode != 72) || (errorNumber != 1) ){

			        messageWindow.severe("Error on Reading " +  cleanRequestName + "  " + facilityCode + " " + errorNumber ,  Color.red);
			        messageWindow.severe("       " + dmqError.getMessage() ,  Color.red);
		        }

		        first  = false;

		        // The converted code goes where errorFlags goes in the normal branch, with status
		        // 0. DoScan treats any nonzero error as a failed read.
		        int acnetErrorCode  = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
		    	int status = 0;

		    	long timei  = timedEvent.getTime();

		    	// Held on the table itself, the same lock DoScan reads under. The count starts at
		    	// 1 and, after Long.MAX_VALUE, starts again at 1 instead of overflowing.
		    	synchronized(scanBasicStatus){
		    		DAQIntegerDataPoint old = scanBasicStatus.get(cleanRequestName);
		    		long oldc = 0;
		    		if(old != null){
		    			oldc = old.count;
		    			if(oldc == Long.MAX_VALUE)oldc = 0;
		    		}
		    		
		    		oldc++;
		    		scanBasicStatus.remove(cleanRequestName);
		    		scanBasicStatus.put(cleanRequestName, new DAQIntegerDataPoint(acnetErrorCode,status,timei,oldc));
		    		return;
		    	}


		    } else{ //DMQ can return 'nulls;
		    	// A null reply is not a TimedError, so it reaches this branch and is reported
		    	// without touching the table.
		    	if(timedEvent == null){
		    		 messageWindow.severe("bad basic stauts data returned for device " +  cleanRequestName, Color.red);
		    		 System.out.println("bad data for request " +requestName);
		    		 return;
		    	}

		    	basicStatus = timedEvent.intValue();

		    	long timei  = timedEvent.getTime();

		    	synchronized(scanBasicStatus){
		    		DAQIntegerDataPoint old = scanBasicStatus.get(cleanRequestName);
		    		
		    		long oldc = 0;
		    		if(old != null){
		    			oldc = old.count;
		    			if(oldc == Long.MAX_VALUE)oldc = 0;
		    		}
		    		oldc++;
		    		scanBasicStatus.remove(cleanRequestName);
		    		scanBasicStatus.put(cleanRequestName, new DAQIntegerDataPoint(errorFlags,basicStatus,timei,oldc));
		    		
		    		return;
		    	}


		    }

	  }

	}
