package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.SynchronousQueue;

/***************************
class for subscribing to a List of devices.  Once every
device has returned data, the values are passed to the
registered DmqDataListeners.
   
***************************/

public class MatlabMonitor extends TimedNumberCallback{
   private DaqClient daqClient;
   private Job readingJob;
   /**
    * Keeps the caller's order; the set below drops duplicates.
    */
   private String[] requestArray;
   // producer/consumer variables
   SynchronousQueue<HashMap<String, TimedNumber>> returnQueue;
   HashMap<String, TimedNumber> returnData;
   private int requestSize;
   
   public interface DmqDataListener extends EventListener {
	public void dataEvent (DmqDataEvent e);
   }
   
	public class TestListener implements DmqDataListener {
	
		public void dataEvent (DmqDataEvent e) {
			System.out.println("From TestListener: " + e.data);
		}
	}
	   
	 // This is the event class for outgoing messages
	 public class DmqDataEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		// the data values, in request order
		public TimedNumber[] data;
		
		// Constructor for the event class
	        DmqDataEvent (Object source, TimedNumber[] d) {
			// Call the super class
			super(source);
			// Save the data
			data = d;
		}
	 } 
	 
	 // Declare our vector that will hold the registered listeners
	private Vector<DmqDataListener> listeners = new Vector<DmqDataListener>();
	
	// Declare the add and remove event listener points
		public synchronized void addDmqDataListener (DmqDataListener l) {
			listeners.addElement(l);
		}
		public synchronized void removeDmqDataListener (DmqDataListener l) {
			listeners.removeElement(l);
		}

   public MatlabMonitor(String dataRequest[])
    {
        // make sure we have a daqClient
        DIODMQ.checkDaqClient();
        daqClient = DIODMQ.getDaqClient();
        // save the dataRequest
        requestArray = dataRequest.clone();
        // convert request to set
	Set<String> set = new HashSet<String>(Arrays.asList(dataRequest));

        readingJob = daqClient.createReadingJob(set);
        readingJob.addDataCallback(this);

	// create the synchronous queue
	returnQueue = new SynchronousQueue<HashMap<String, TimedNumber>>();
	// create the hashmap
	returnData   = new HashMap<String, TimedNumber>(set.size());
	// requestSize counts distinct devices; dataSend is sized to requestArray, which may repeat
	// a device.
	requestSize = set.size();
    }

    public void cancel(){
	readingJob.dispose();
    }

    /**
     * Synchronized on this, the same lock as listener registration, so collecting and clearing a
     * batch is never interleaved.
     */
    public synchronized void dataChanged(String device, TimedNumber data)
    {
        // check for transient errors
      if (DIODMQ.isPendingStatus(data)) return;

      // put the data into the hash
      returnData.put(device,data);
      // if all devices have returned data...
      if (returnData.size() == requestSize) {
          // build array for the return
          TimedNumber[] dataSend = new TimedNumber[requestArray.length];
          // fill the array
          for (int i =0; i<requestArray.length; i++) {
              // Lookup is by request string, so the device name passed to dataChanged must match
              // it exactly.
              dataSend[i] = returnData.get(requestArray[i]);
          }
          // clone the array
          final TimedNumber[] returnData = dataSend.clone();
          // clear the hashmap
          this.returnData.clear();
          // Fire off the event in a separate thread
          new Thread(new Runnable() {
		// Run method ...
		public void run ()
	        {
			TimedNumber[] d = returnData;
			notifyDmqData(d);
		} }).start();
      }
   }

	// Declare the notify event function here (can be called by caller)
		public void notifyDmqData (TimedNumber[] data) {
			// Now we need to copy the vector and make sure we get the lock
			Vector<DmqDataListener> lTargets;
			synchronized(this) {
				// Snapshot under the lock so listeners may be added or removed while events fire.
				lTargets = (Vector<DmqDataListener>)listeners.clone();
			}
			// Keep firing as long as we have listeners..
			for (DmqDataListener l:lTargets) {
				l.dataEvent(new DmqDataEvent(this, data));
			}
		}
                
          /**
           * Registers a printing listener and never cancels; the process lives as long as the
           * job's threads.
           */
          public static void main(String[] argv) {
              String[] dataRequest = {"M:OUTTMP@p,1000"};
              MatlabMonitor matlabMon = new MatlabMonitor(dataRequest);
              matlabMon.addDmqDataListener(matlabMon.new TestListener());
          }

}
