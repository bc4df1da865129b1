/*
 * Keeps the latest value of each monitored device as acquisition callbacks arrive, keyed by
 * device. reading() stores the value on good status or a fixed error marker otherwise, and pt()
 * prints only while the class-wide flag set by setBugs() is on.
 */
package gov.velvetro.controls.daq.oac.clients.glfrig;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class GlfrigDisposition extends MonitorChangeDisposition implements Serializable{

	private static final long serialVersionUID = 1L;

	// new data 
    public void reading(WhatDaq device, 
                        int state,
                        int status,
                        Date dateStamp,
                        CollectionContext collectionContext,
                        double value) {
    
        // Only status 0 counts as good: status 0 with value 3.5 stores 3.5, while status 7 stores
        // -1000. A later reading for the same device replaces the earlier one.
        if (status==0)  
            inputReadingTable.put(device, new Double(value));
        else {
             pt("reading error......."+device.getDeviceName());
             inputReadingTable.put(device, new Double(ERROR_READING));
        }
        
     }
                        
 
    // This holds the current device readings. They go into this Hashtable from the reading
    // callback method.
    
    transient Hashtable <WhatDaq, Double> inputReadingTable = new Hashtable<WhatDaq, Double>();

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The table is transient, so it is not restored by deserialization and must be recreated
        // here empty.
        inputReadingTable = new Hashtable<WhatDaq, Double>();
    }

    // variables needed to handle on/off printing
    
    void pt(String t) {
      if ( classBugs )
        System.out.println(t);
    } 
    
    static boolean classBugs = true;
    public void setBugs(boolean on) {
      classBugs = on;
    }
    
    static int ERROR_READING = -1000;
}
