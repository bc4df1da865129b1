/*
 * Abstract back end for online data jobs and device writes, with one lazily created shared
 * instance. getInstance builds a DAEOnlineDataGetter only if the DaqUser class loads. If loading
 * or construction throws anything, including an Error, instance stays null and null is returned,
 * so the next call tries again.
 */
package gov.velvetro.controls.tools.functors;

import java.util.List;
import java.util.ResourceBundle;

public abstract class OnlineDataGetter {
    public abstract List createJobs(List functors, LMap devices, LMap events, 
        LMap eventFunctors, boolean mirror);
    public abstract void stopJobs(List jobs);
    public abstract void waitJobsCompleted(List jobs);
    
    public abstract List setDeviceValue(String da, Double value, boolean mirror);
    
    private static OnlineDataGetter instance = null;

    public static OnlineDataGetter getInstance() {
    	
        if(instance == null) {
            String dcenodename = "dce06";
            String functornodename = "functor";        
        	
            // A missing bundle or key leaves the defaults set above, because the exception is
            // ignored.
            try {
                ResourceBundle bundle = ResourceBundle
                        .getBundle("gov.velvetro.controls.tools.functors.DataGetter");
        		dcenodename = bundle.getString("dae");
        		functornodename = bundle.getString("daeuser");
        	}
        	catch(Exception e) {   		
        	}
            
            try {
                Class.forName("gov.velvetro.controls.daq.acquire.DaqUser");
                instance = new DAEOnlineDataGetter();
                System.out.println("DAE Online DataGetter created!");
            }
            catch(Throwable e) {
                instance = null;
            }
        }
        return instance;        
    }
}
