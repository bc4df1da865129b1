/*
 * Replays recorded readings from a tab-separated file as live device settings, sending one file
 * line for each multicast packet received. openDataFile lets the user pick the file, checks its
 * column count and builds one settable device per replayed column. It also starts a DaqJob for the
 * settings and joins the multicast group. run must come after it, since run uses the reader,
 * devices, job and socket made there. run waits for a packet, copies the chosen columns of the
 * next line into the devices and pushes them with processSettings, until the file ends or the stop
 * flag is set.
 */
package gov.velvetro.controls.fe.irm.NTFUpgradeTest;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.FastTimePlot.TabFileFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class NTFTestSetting extends Thread {
  DaqJob settingJob = null;
  DaqUser daqUser;
  AcceleratorDevice[] settingDevices;
  String setDevices[] = {                             // NTF set here, commented with the tab file column
    "L:N58DEG",   // 0
    "L:N32DEG",   // 1
    "L:N58VER",   // 2
    "L:NHS1",     // 3
    "L:NHS2",     // 4
    "L:NTFTXT",   // 5
    "L:NGAUSS",   // 6

    "L:NTOR1T",   // 7
    "L:NTOR2T",   // 8
    "L:NCHG1T",   // 9
    "L:NCHG2T",   // 10

    "L:NSCAN",    // 15
    "L:NSTAN",    // 16
    "L:NX1T",     // 17
    "L:NX2T",     // 18
    "L:NICHV",    // 19
    "L:NXMHV",    // 20
    
    "L:NSAF1",    // 23
    "L:NSAF2"     // 24
  };

  /**
   * For each entry of setDevices, gives the column of each tab-file line at the same position.
   * Columns left out here are not replayed.
   */
  int dataIndexs[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 16, 17, 18, 19, 20, 23, 24};
  AcceleratorDevicesItem item;

  BufferedReader br;
  MulticastSocket socket;
  static final int PORTNUMBER = 50090;
  /**
   * Size of the receive buffer. Only the arrival of a packet is used, not its contents.
   */
  static final int PACKETLENGTH = 4000;
  byte[] data = new byte[PACKETLENGTH];
  DatagramPacket packet = new DatagramPacket(data, data.length); 

  String line;
  String[] array;
  JTextField statusField;
  double value;
  /**
   * Set by the frame's Stop button or by a failed receive, and checked once per line.
   */
  boolean stop = false;
  boolean sync = false;
  long currentTime;
  int numberOfDevices;
  double[] lastValue;
  
  public NTFTestSetting(JTextField tf) {
    statusField = tf;
    // Defaults to all 19 entries of dataIndexs; openDataFile may lower it after reading the file.
    numberOfDevices = dataIndexs.length;
  }

  public boolean openDataFile(DaqUser daqUser) {
    JFileChooser fc = new JFileChooser();
    fc.addChoosableFileFilter(new TabFileFilter(".tab"));
    int returnVal = fc.showOpenDialog(null);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      try {
        FileReader fr = new FileReader(file);
        br = new BufferedReader(fr);

        line = br.readLine();                                                             // device names
        // The first data line is read here only to count its columns, so run starts replaying from
        // the line after it.
        line = br.readLine();                                                             // values
        array = line.split("\t");
        lastValue = new double[array.length];                     
        settingDevices = new AcceleratorDevice[numberOfDevices];
        item = new AcceleratorDevicesItem();
        DataSource from = new UserSettingSource();
        AcceleratorDisposition to = new AcceleratorDisposition();
       
        // files with 24 columns lack the last two devices
        if(array.length == 24)
           numberOfDevices = 17;
        
        for (int i = 0; i < numberOfDevices; i++) {
          try {
            // Each device starts with the current contents of value, which is 0.0 here because run
            // has not assigned it yet.
            settingDevices[i] = new AcceleratorDevice(setDevices[i], 13, 0, 0, new SettingHolder(new Double(value)));
            item.addDevice(settingDevices[i]);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Without a DaqUser, no setting job is made. waitForSetup blocks until the job is ready,
        // so the socket opens only after that.
        if (daqUser != null) {
          settingJob = new DaqJob(from, to, item, new KnobSettingEvent(), daqUser, null);
          ((AcceleratorDisposition) settingJob.getDisposition()).enableSettings(true);
          settingJob.start();
          settingJob.waitForSetup();
        }
        if (ClassBugs.isClassBugs())          
          System.out.println("Waiting for setting job setup");        
        openMCSocket();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else
      return false;
    // Returns true whenever a file was chosen, even if opening it or the setup threw and printed a
    // stack trace.
    return true;
  }

  /**
   * Replaces any earlier socket and binds the group port on the local host address, with address
   * reuse enabled. If that bind fails, it binds the wildcard address instead. Errors are only
   * printed.
   */
  void openMCSocket()
  {
    try {
      InetAddress group = InetAddress.getByName("239.128.1.4");
      if (socket != null)
        socket.close();
      socket = new MulticastSocket(null);
      socket.setReuseAddress(true);
      try {
        socket.bind(new InetSocketAddress(InetAddress.getLocalHost(), PORTNUMBER));
      } catch (Exception ee) {
        ee.printStackTrace();
        socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("0.0.0.0", PORTNUMBER));
      }
      socket.joinGroup(group);
    } catch (Exception e) {
      e.printStackTrace();
    }    
  }
  
  public void run() {
    int lineCnt = 0;
    int goodCnt =0;
    boolean bad = false;
    String action = "Stopped";
    try {
      while (!stop) {
        if ((line = br.readLine()) != null) {
          // Shows the number of lines sent divided by 15; for example, after 30 lines the field
          // reads 2.
          statusField.setText("Sending (sec.) " + lineCnt++/15);   
          array = line.split("\t");

            try {
              // each multicast packet paces one line of settings
              socket.receive(packet);
              if (ClassBugs.isClassBugs()) {
                // Debug timing: a gap of more than 68 ms since the last packet is printed with a
                // dash and flags bad. More than 100 gaps within the limit trigger a line break.
                // currentTime starts at 0, so the first gap always exceeds the limit.
                long total = System.currentTimeMillis() - currentTime;              
                if (total > 68) {
                  System.out.print("-" + total);
                  bad = true;
                } else {
                  goodCnt++;
                }
                if (goodCnt > 100) {
                  System.out.println("\n" + total);
                  goodCnt = 0;
                }
                System.out.println(" " + total);
              }
              currentTime = System.currentTimeMillis();
            } catch (Exception e) {
              e.printStackTrace();
              stop = true;
            }
            for (int i = 0; i < numberOfDevices; i++) {             // from tab file, positions depend on the device
              // Device i takes column dataIndexs[i]. In a 24-column file only the first 17 devices
              // are used, and their highest column is 20.
              value = (Double.parseDouble(array[dataIndexs[i]]));
              settingDevices[i].setting(new SettingHolder(new Double(value)));
              settingDevices[i].settingReady(true);
            }
            // Sends all the settings readied for this line together.
            item.processSettings();
            if (bad) {
              bad = false;
            }
          }
          else
            break;
      }
      settingJob.stop();
      socket.disconnect();
      socket.close();
      // Reports Done when the file ran out, and Stopped when the stop flag ended the loop.
      if (!stop)
        action = "Done";
      statusField.setText(action);
    } catch (Exception e) {
      StackTraceElement[] elements = e.getStackTrace();
      for (int i = 0, n = elements.length; i < n; i++) {
        System.err.println(elements[i].getFileName() + ":" + elements[i].getLineNumber() + ">> " + elements[i].getMethodName() + "()");
      }
    }
  }
}
