/*
 * Monitor disposition used by Coldco.getReading. Each reading callback stores the value by device
 * in inputReadingTable, or -1000 when the callback reports an error, replacing any earlier entry.
 */
package gov.velvetro.controls.daq.oac.clients.coldco;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class CurrentColdcoDisposition extends MonitorChangeDisposition implements Serializable{
private static final long serialVersionUID = 1L;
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
                /**
                 * Coldco keeps a reference to this same table and reads it directly in
                 * calculateSetting.
                 */
                transient Hashtable<WhatDaq, Double> inputReadingTable = new Hashtable<WhatDaq, Double>();
                void pt(String msg){
	                if(classBugs)
		                System.out.println(msg);
                }
                /**
                 * Starts true, so read errors are printed unless the flag is turned off.
                 */
                static boolean classBugs = true;
                public static void setClassBugs( boolean isOn ){
	                classBugs = isOn;
                 }
                static int ERROR_READING=-1000;
  
}
