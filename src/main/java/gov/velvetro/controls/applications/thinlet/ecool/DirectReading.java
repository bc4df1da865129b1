/*
 * Collects current values for a set of device names from a DAQ reading job and stores each
 * callback's value in a map keyed by request name. init must run first to create the client.
 * inputDevices disposes of any earlier job, resets the map and starts a new job. getReadings
 * returns the map, waiting 5 seconds first when at most one value has arrived.
 */
package gov.velvetro.controls.applications.thinlet.ecool;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.HashSet;

public class DirectReading {

  public void init() throws Exception{
    pt("DirectReading init()");
    client = new DaqClient();
    client.setCredentialHandler(new DefaultCredentialHandler());
    pt("end init()");
  }


  public static void pt(String msg) {
    if (classBugs) {
      System.out.println(msg);
    }
  }

  public void inputDevices(HashSet<String> devs) {
    if (job != null) {
      job.dispose();
    }
    numDataRead = 0;
    readings = null;
    readings = new HashMap();
    job = client.createReadingJob(devs);
    // Callbacks arrive asynchronously and overwrite earlier values for the same name; the counter
    // counts every callback, including ones with a null request name.
    job.addDataCallback(new TimedNumberCallback() {
      public void dataChanged(String dataRequest,
                              TimedNumber number) {

        numDataRead++;
        System.out.println(dataRequest + "----dd-----   "  + number.doubleValue());
        if (dataRequest != null) {
          readings.put(dataRequest, number.doubleValue());
        }
      }
    });
  }


  public void inputDevicesArray(String[] devs) {
    HashSet<String> devSet = new HashSet<String>();
    for (String dev : devs) {
      devSet.add(dev);
    }
    inputDevices(devSet);
  }

  /**
   * Returns the collected readings, after a short wait if hardly any have arrived yet
   * @return readings
   */

  public HashMap<String, Double> getReadings() {
    // Only one wait is made, so the returned map may still be partly filled.
    if (numDataRead <= 1) {
      try{
        pt("sleep...");
        Thread.currentThread().sleep(5000);
      }catch(Exception ex){
        ex.printStackTrace();
      }
    }
    return readings;
  }
  static public boolean classBugs = true;
  private DaqClient client = null;
  private ReadingJob job = null;
  private HashMap<String, Double> readings = null;
  private int numDataRead = 0;

}
