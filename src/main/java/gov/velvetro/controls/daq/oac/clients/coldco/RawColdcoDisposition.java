/*
 * Raw data callback for Coldco's status job. Each error-free update stores the byte array by
 * device in readingTable; updates with errors are dropped, leaving any earlier entry.
 */
package gov.velvetro.controls.daq.oac.clients.coldco;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class RawColdcoDisposition implements RawDataDispositionInterface,Serializable {
	private static final long serialVersionUID = 1L;
	public void RawDataUpdate( WhatDaq whatDaq,
            int elementSize,
            int error,
            int elementOffset,
            byte[] rawData,
            Date timeStamp,
            CollectionContext monitoredCollection,
            boolean flowControlTest){

		if (error == 0) {
	        pt("device=" + whatDaq.getDeviceName()+ 
	        		" datalen="+ rawData.length);
	        // The array is stored as passed, and Coldco decodes bytes 0..3 and 8..11 from it.
	        readingTable.put(whatDaq, rawData);
	     } 
 }
	private Hashtable<WhatDaq, byte[]> readingTable = new Hashtable<WhatDaq, byte[]>() ;
	/**
	 * Returns the live table, not a copy.
	 */
	public Hashtable<WhatDaq, byte[]> getReadingTable(){
		return readingTable;
	}
    public static boolean classBugs=false;
    public static void setClassBugs( boolean isOn ){
        classBugs = isOn;
     }
    public static void pt(String msg){
		if(classBugs)
			System.out.println(msg);
	}
}
