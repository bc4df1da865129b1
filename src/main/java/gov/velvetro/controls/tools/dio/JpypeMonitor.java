package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/***************************
class for subscribing to a List of devices.  The given
callback is passed each data update that is not a
pending status.
   
***************************/

public class JpypeMonitor extends TimedNumberCallback{
   private DaqClient daqClient = null;
   private ReadingJob readingJob = null;
   private JpypeMonitorCallback _callback = null;

   /**
    * Duplicate requests collapse into one through the set. This monitor creates its own DaqClient
    * instead of using the shared DIODMQ one.
    */
   public JpypeMonitor(JpypeMonitorCallback callback, String dataRequest[])
    {
	_callback = callback;
        // convert request to set
	Set<String> set = new HashSet<String>(Arrays.asList(dataRequest));
        // create a DaqClient object
        daqClient = new DaqClient();
        // add a CredentialHandler to daqClient
        daqClient.setCredentialHandler(new DefaultCredentialHandler());

        readingJob = daqClient.createReadingJob(set);
        readingJob.addDataCallback(this);
    }

   public JpypeMonitor(JpypeMonitorCallback callback, String dataRequest)
    {
       this(callback,new String[] { dataRequest });
    }

    public void dataChanged(String device, TimedNumber data)
    {
      // check for transient errors
      if (DIODMQ.isPendingStatus(data)){
         // Pending updates are dropped; the callback sees only non-pending ones.
         return;
      }

      _callback.dataChanged(device,data);
    }

}
