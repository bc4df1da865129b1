/*
 * Monitor disposition that stores the latest value for each device, from both reading and setting
 * callbacks, in inputReadingTable. When the callback reports an error it writes ERROR_READING
 * (-1000) instead, so each device keeps only its newest result.
 */
package gov.velvetro.controls.daq.oac.clients.coldco;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
  *
  * This class lets you process a change in a monitored  collection
  * 
  * 
  */

public class ColdcoDisposition extends MonitorChangeDisposition implements Serializable{
private static final long serialVersionUID = 1L; 
public ColdcoDisposition() {
    // Prints only if setClassBugs(true) was called beforehand, since the flag starts false.
    pt("ColdcoDisposition is created ... ");
}
public void reading(WhatDaq device,
	    int offset,
	    int error,
	    Date timeStamp,
	    CollectionContext monitoredCollection,
	    double value)
{
	 
     if (error == 0) {
     	        inputReadingTable.put(device,new Double(value));

	     } else {
     	        pt("reading error ... " + device.getDeviceName());
		        inputReadingTable.put(device, new Double(ERROR_READING));
	    }
}

public void setting(WhatDaq device,
	    int offset,
	    int error,
	    Date timeStamp,
	    CollectionContext monitoredCollection,
	    double value) {
	
	if (error == 0) {
		// Settings share the table with readings, so a later setting replaces an earlier reading
		// for the same device.
		inputReadingTable.put(device,new Double(value));		
	} else {
	        pt("setting error ... " + device.getDeviceName());
		inputReadingTable.put(device, new Double(ERROR_READING));
	}
}

                /**
                 * Transient, so standard serialization skips it.
                 */
                transient Hashtable<WhatDaq, Double> inputReadingTable = new Hashtable<WhatDaq, Double>();
                private void pt(String msg){
	                if(classBugs)
		                System.out.println(msg);
                }
                static boolean classBugs = false;
                public static void setClassBugs( boolean isOn ){
	                classBugs = isOn;
                 }
                static int ERROR_READING=-1000;
  
    
   
}
