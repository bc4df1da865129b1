/*
 * Sends setting values to named devices through a DAQ setting job and records the readback values
 * its callback reports. init replaces any existing client with one whose settings are enabled for
 * 10 minutes, and it drops the current job. inputDevices then creates the job on its first call
 * and waits briefly if no callback has arrived yet. It then sets each device to the value at the
 * same index.
 */
package gov.velvetro.controls.applications.thinlet.ecool;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class DirectSetting {
  static public boolean classBugs = true;
  private DaqClient client = null;
  private SettingJob settingJob = null;
  private HashMap<String, Double> readBack = null;
  private int numDataChanged = 0;

  public DirectSetting() {
  }
  public void init() throws Exception{
    if ( client != null )
      client.dispose();
    settingJob = null;

    client = new DaqClient();
    client.setCredentialHandler(new DefaultCredentialHandler());
    client.enableSetting(10, TimeUnit.MINUTES);
  }
  public static void pt(String msg) {
    if (classBugs) {
      System.out.println(msg);
    }
  }

  public void inputDevices(String[] devs, double[] data) {
    HashSet<String> devices = new HashSet<String>();
    String[] devset = new String[devs.length];
    for (int i = 0; i < devs.length; i++) {
      devset[i] = devs[i];
      // A colon after the first character becomes an underscore, so "Z:ABC" becomes "Z_ABC"; a
      // null or colon-free name is kept as given.
      if(devset[i] != null && devset[i].indexOf(':') > 0)
         devset[i] = devset[i].replace(':', '_');
      devices.add(devset[i]);
    }
    readBack = new HashMap();
    // The job is built once per init from the first call's device set, and later calls reuse it.
    if (settingJob == null) {
      settingJob = client.createSettingJob(devices);
      settingJob.addDataCallback(new TimedNumberCallback() {
        public void dataChanged(String dataRequest,
                                TimedNumber number) {
          pt("dataChange " + dataRequest + " ----> " + number.toString());
          if (dataRequest != null){
            readBack.put(dataRequest, number.doubleValue());
          }
          numDataChanged++;
        }

      });

    }
    if(numDataChanged == 0){
      try{
        pt("\r\n\r\n go to sleep ... ");
        Thread.currentThread().sleep(2000);
      }catch( Exception ex){
        ex.printStackTrace();
      }
    }
   try{
    // data needs at least devs.length elements; an exception during any setting skips the
    // remaining ones and is only printed.
    for (int i = 0; i < devset.length; i++) {
         double val = data[i];
         DAQData.Reply.DoubleSample setData = new DAQData.Reply.DoubleSample();
         setData.value = val;
        pt("begin "+i+" set " + devset[i] +" value=" + val);
        settingJob.setData(devset[i], setData);
      }
      pt("1.finished setting!\r\n\r\n");
    }catch( Exception ex){
      ex.printStackTrace();
    }
  }
}
