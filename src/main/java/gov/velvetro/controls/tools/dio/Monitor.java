package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.concurrent.SynchronousQueue;

/***************************
class for subscribing to a List of devices.  Once every
device has returned data, the values can be taken with
getData().
   
***************************/

public class Monitor extends TimedNumberCallback{
   private String[] dataRequest;
   private ReadingJob job;
   // producer/consumer variables
   private SynchronousQueue<HashMap<String, TimedNumber>> returnQueue;
   private HashMap<String, TimedNumber> returnData;
   private int requestSize;

   /**
    * Assumes distinct requests. The map dedups by device, so with duplicates its size never
    * reaches requestSize.
    */
   Monitor(String dataRequest[], ReadingJob job)
    {
	// save the data request
	this.dataRequest = dataRequest.clone();
	// save the job
	this.job = job;
	// create the synchronous queue
	returnQueue = new SynchronousQueue<HashMap<String, TimedNumber>>();
	// create the hashmap
	returnData   = new HashMap<String, TimedNumber>(dataRequest.length);
	requestSize = dataRequest.length;
    }

    public void dataChanged(String device, TimedNumber data)
    {
        // check for transient errors
      if (DIODMQ.isPendingStatus(data)) return;

      try {
	  // put the data into the hash
        returnData.put(device,data);
	// if all devices have returned data...
	if (returnData.size() == requestSize) {
	  // put the populated hashmap in the return queue
          returnQueue.put(returnData);
	  // create a new one
	  returnData   = new HashMap<String, TimedNumber>(requestSize);
	}
      } catch (InterruptedException ie) {
          // reassert interrupt and return
          Thread.currentThread().interrupt();
      }
   }

   /**
    * Blocks until a complete set is available. Returns null if interrupted, without reasserting
    * the interrupt flag.
    */
   public TimedNumber[] getData() {
      TimedNumber returnValue[] = null;
      try {
	// get hash from return queue
        HashMap<String, TimedNumber> dataHash = returnQueue.take();
 	// build array
	returnValue  = new TimedNumber[dataRequest.length];
       	// fill array in correct order
 	for (int i = 0; i < dataRequest.length; i++) {
          returnValue[i] =  dataHash.get(dataRequest[i]);
        }
      } catch (InterruptedException ie) {
 	 System.out.println("DIODMQ.DIODMQMonitorCallback.getData wait interrupted: " + ie.getMessage());
      }
      return returnValue;
   }
   
   public void cancel(){
	job.dispose();
   }
 
   public static void main(String[] args) {
      String[] dataRequest = {"M:OUTTMP@p,1000",
			       "M:OUTHUM@p,1000"}; 
      Monitor monitor = DIODMQ.readDeviceNoWait(dataRequest);
      // Reads ten complete sets, then cancels the job.
      for (int i = 0; i < 10; i++) {
         TimedNumber data[] = monitor.getData();
         for (int j = 0; j < data.length; j++) System.out.println(dataRequest[j] + ": " + data[j]);
      }
      monitor.cancel();
      System.exit(0);
  }

}
