/*
 * Runs one observer's update with a stored request and reply; run is synchronized, so overlapping
 * runs of the same instance take turns.
 */
package gov.velvetro.controls.daq.events;

/** Run a specific observers's update  method. */

class StateEventThread implements Runnable {
    private DataEventObserver observer;
    private DataEvent request;
    private DataEvent reply;
    
    public StateEventThread(DataEventObserver obs, DataEvent req, DataEvent rep) {
	observer = obs;
	request = req;
	reply = rep;
    }
    
    public synchronized void run() {
	observer.update(request, reply);	
    }
}
