/*
 * Fetches one device's values from a datalogger over the span of a store. main uses it to print
 * two luminosity channels side by side, starting from the first sample where the first channel
 * exceeds a threshold.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;

import java.text.DecimalFormat;
import java.util.Date;

public class GetStoreDatalogValues extends D44Variable {
	
	private String _device;
	private String _datalogger;
	private Store _store;


	public GetStoreDatalogValues(String name, Store s, String d) {
		super();
		_device = name;
		_datalogger = d;
		_store = s;
	}
    

    public void fetchData() {
        try {
    		Date startTime = _store.getStart();
    		// The end is the store start plus its duration rounded to a long, added directly to
    		// the start's millisecond time.
    		Date endTime = new Date (startTime.getTime()+Math.round(_store.getDuration()));
    		
            // Failures are printed and swallowed, leaving the object without data.
            fetchOnLineData(startTime, endTime, _device, _datalogger);            			
		}
        catch (Exception e) {
			e.printStackTrace();
		}
    }
    public final static void main (String[] argv) {
		double MIN_FIRST_LUM = 10.0;
    	
    	int storeNumber = 4808;
    	DecimalFormat df = new DecimalFormat("####0.0000;-###0.0000");
    	if (argv.length > 0) {
    		storeNumber = Integer.parseInt(argv[0]);
    	}
    	Store store = new Store(storeNumber);
    	GetStoreDatalogValues cdfLum = new GetStoreDatalogValues("C:B0ILUM[0:0]", store, "Inst2");
    	GetStoreDatalogValues d0Lum = new GetStoreDatalogValues("C:D0FZTL[0:0]", store, "Inst2");
    	cdfLum.fetchData();
    	d0Lum.fetchData();
    	
    	boolean printout = false;
    	long firstTime = 0;
    	
    	// The last sample is skipped by the bound. firstTime follows each sample until the
    	// threshold is crossed, so the first printed row has hours 0, and the time difference is
    	// divided by 3600.
    	for (int i=0; i<cdfLum.getNumberOfValues()-1; i++) {
    		if (!printout) {
    			printout = cdfLum.getOneValue(i) > MIN_FIRST_LUM;
    			firstTime = cdfLum.getTime(0, i);
    		}
    		if (printout) {
    		    long time = cdfLum.getTime(0, i);
    		    double hours = (double) (cdfLum.getTime(0, i) - firstTime) / 3600.0;
    		    System.out.println(df.format(hours) + "\t" +
    		    		df.format(cdfLum.getOneValue(0, i)) + "\t" + 
						df.format(d0Lum.getOneValue(0, time)));
    			
    		}
    	}
    	System.exit(0);
    }
}
