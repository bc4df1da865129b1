/*
 * Runs a background acquisition over a fixed list of readback devices and reports the elapsed time
 * in a text field until it is told to stop. run maps each device name to its position in the array
 * and starts a JobControl job. It then polls the shared stopCollection flag, which the owning
 * frame sets to end the job.
 */
package gov.velvetro.controls.fe.irm.NTFUpgradeTest;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.fe.irm.FastTimePlot.JobControl;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextField;

 public class NTFTestCollectData extends Thread {
  JTextField statusField;
  Vector<String> names = new Vector<String>();
  Hashtable<Object, Integer> nameHT = new Hashtable<Object, Integer>();
  DaqUser daqUser;
  JobControl jobControl;
  /**
   * Starts true and is cleared only when run begins. Setting it to true after that makes the
   * polling loop exit and cancel the job.
   */
  boolean stopCollection = true;

  String devices[] = {                             // NTF read here
    "L:C58DEG",   // 0
    "L:C32DEG",   // 1
    "L:C58VER",   // 2
    "L:CHS1",     // 3
    "L:CHS2",     // 4
    "L:CTFTST",   // 5
    "L:CGAUSS",   // 6

    "L:CTOR1",    // 7
    "L:CTOR2",    // 8
    "L:CCHG1",    // 9
    "L:CCHG2",    // 10

    "L:CPOSX",    // 11
    "L:CPOSY",    // 12
    "L:CPOSZ",    // 13
    "L:CMOT4",    // 14
    "L:CSCAN",    // 15
    "L:CSTAN",    // 16
    "L:CX1",      // 17
    "L:CX2",      // 18
    "L:CICHV",    // 19
    "L:CXMNHV",   // 20
    "L:CCAL1",    // 21
    "L:CCAL2",    // 22
    "L:CSAF1",    // 23
    "L:CSAF2",    // 24
    "L:CX1LIM",   // 25
    "L:CX2LIM",   // 26
    "L:CQPLIM",   // 27
  };
  
  
  public NTFTestCollectData(JTextField tf, DaqUser daqUser)
  {
    statusField = tf;
    this.daqUser = daqUser;
  }
  
  public void run()
  {
    jobControl = new JobControl(null);
    for (int i = 0; i < devices.length; i++) {
      names.addElement(devices[i]);
      // Each name maps to its position in devices, so the order of the array fixes the data slot
      // of each device.
      nameHT.put(devices[i], new Integer(i));
    }
    jobControl.setDataSize(names.size(), 1.0, 0.0);
    jobControl.dataIndex = 0;
    jobControl.startJob(names, nameHT, daqUser, 12, 0);

    String st = new String("Job Started");
    statusField.setText(st);
    
    stopCollection = false;
    while(true)
    {
      if(stopCollection)
         break;
     int cnt = jobControl.dataIndex;
     // Converts the job's sample count to seconds by dividing by 15; for example, 45 samples show
     // as 3.
     statusField.setText("Seconds = " + cnt/15);
    }
    jobControl.cancel();
  }
}
