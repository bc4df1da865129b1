package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class LinacWireScan extends JControlsFrame implements DbServer.Constants {
  public static final Color darkGreen = new Color(0,100,0);
  
  Integer fileDataSet = null;

  JTabbedPane scanTabbedPane;
  
  JPanel[] plotPanel;
  
  ApplicationMessageWindow messageWindow;
  
  Chart[][] scanChart;
  FitPolyGaussianData[][] fitPolyGaussianData;

  public static String[][] daqIntensityDevices = Wire.daqIntensityDevices;
  public static String[][] daqPositionDevices = Wire.daqPositionDevices;
  static  String[][] daqStepsRemainingDevices = Wire.daqStepsRemainingDevices;
  
  JLabel[] stepsRemainingLabel;
  JLabel[] stepsRemainingText;
  
  static String[] scanDevice;
  static  String[] stepsRemainingDevice;
  
  /**
   * Indexed by tab number, so it needs one entry per tab.
   */
  static  double[] deltaScanmm = { .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1 };
  
  /**
   * These three flags are static and set by the listeners below, so every frame in the same JVM
   * shares them.
   */
  static boolean goToStartPosition = true;
  static boolean fixedStepSize = true;
  static boolean motorSteps = true;         // True means that we are in motor steps

  DoScan[] doScan;

static  double[] plotYMin= { 0., 0., 0., 0., 0., 0.},
                plotYMax = { -1., -1., -1., -1., -1., -1.},
                plotXMin = { -50., -50., -50., -50., -50., -50. },
                plotXMax = { 50., 50., 50., 50., 50., 50.};
  
static  Color[] plotColor = { darkGreen, Color.orange, Color.blue, darkGreen, Color.orange, Color.blue};

    int fitType = 0;

  boolean lineRadioButtonState = true;
  
  Hashtable<String, DataPoint> intensityReadings = new Hashtable<String, DataPoint>();
  Hashtable<String, DataPoint> positionReadings = new Hashtable<String, DataPoint>();
  Hashtable<String, DataPoint> stepsRemainingReadings = new Hashtable<String, DataPoint>();
  
  int nameParseSeparator = '@';
  
 class DataSetOptionsMenuButtonListener implements  ActionListener {
   String[] dataSetChoices = {"Next Data Set Number", "Last Data Set Number"};
   public void actionPerformed(ActionEvent Ev) {
     // Any tab still scanning blocks the change, so a data set number never changes in the middle
     // of a scan.
     for (int i = 0; i < doScan.length; i++) {
       if (doScan[i].getScanning()) {
	       messageWindow.info("Parameter changes during scan are not allowed", Color.red);
         return;
       }
     }
  
    Object choice = JOptionPane.showInputDialog(LinacWireScan.this, "Change Data Set Number to", "Change Data Set Number to",
                                                              JOptionPane.QUESTION_MESSAGE,  null, dataSetChoices, dataSetChoices[0]);
	if (choice == null) {	// User apparently hit cancel
      return;
    }
    
	// The dialog is given only Strings, so anything else is ignored.
	if (!(choice instanceof String)) {
	 return;
	}

    if (((String) choice).equals(dataSetChoices[0])) {
     // A null maximum also clears fileDataSet, so a failed lookup never leaves the previous choice
     // in place.
     Integer nextDataSet = WireScanFitRecord.getDataSetMax();
      if (nextDataSet == null) {
        fileDataSet = null;
        return;
      }
      // The next set is one above the stored maximum; a maximum of 7 gives 8.
      fileDataSet = new Integer(nextDataSet.intValue() + 1);
     
      messageWindow.info("Database Data Set set to next Data set (" + fileDataSet + ")", darkGreen);
	
    }
    else if (((String) choice).equals(dataSetChoices[1])) { 
     Integer lastDataSet = WireScanFitRecord.getDataSetMax();
      if (lastDataSet == null) {
        fileDataSet = null;
        return;
      }
      // The last set is never below 1; a maximum of 0 or less gives 1.
      if (lastDataSet.intValue() <= 0) {
        lastDataSet = new Integer(1);
      }
      fileDataSet = new Integer(lastDataSet.intValue());
     
      messageWindow.info("Database Data Set set to last Data set (" + fileDataSet + ")", darkGreen);
    }

   }
  }  
  
 class ScanDeviceAction implements ActionListener {
  public void actionPerformed(ActionEvent Ev) {
    if (!(Ev.getSource() instanceof JRadioButton)) {
      return;
    }
    
    JRadioButton radioButton = (JRadioButton) Ev.getSource();
  
    // The tab index selects the row of every per-tab array here, so the selected tab must be the
    // one whose button fired.
    int tabNumber = scanTabbedPane.getSelectedIndex();

    scanDevice[tabNumber] = radioButton.getText().trim();

    // Positions and steps-remaining devices are parallel arrays per tab: the steps device at index
    // n belongs to the position device at index n. Matching uses trimmed names on both sides.
    stepsRemainingDevice[tabNumber] = null;
    for (int deviceNumber = 0; deviceNumber < daqPositionDevices[tabNumber].length; deviceNumber++) {
      if (scanDevice[tabNumber].equals(daqPositionDevices[tabNumber][deviceNumber].trim())) {
        stepsRemainingDevice[tabNumber] = daqStepsRemainingDevices[tabNumber][deviceNumber].trim();
      }
    }
    
    // If the chosen name matches no position device, the first steps device of the tab is used so
    // the label below is never null.
    if (stepsRemainingDevice[tabNumber] == null) {
      messageWindow.severe("Program Error---Error in correlating Steps Remaining Device", Color.red);
      stepsRemainingDevice[tabNumber] = daqStepsRemainingDevices[tabNumber][0];
    }

    stepsRemainingLabel[tabNumber].setText(stepsRemainingDevice[tabNumber]);
    stepsRemainingText[tabNumber].setText("NA"); 
    stepsRemainingText[tabNumber].setForeground(java.awt.Color.orange);
 
    for (int deviceNumber = 0;  deviceNumber < daqIntensityDevices[tabNumber].length;  deviceNumber++) {
       xDevices[tabNumber][deviceNumber] = scanDevice[tabNumber].trim();  
    }
    
    // All charts of the tab are rebuilt, and their fit data with them, so old fits never refer to
    // charts that are no longer shown.
    plotPanel[tabNumber].removeAll();

    for (int i = 0;  i < xDevices[tabNumber].length;  i++) {
      // plotType picks the entry of the plot limit and colour arrays, which hold 6 entries, so it
      // must stay in 0 to 5.
      int functionNumber = plotType[tabNumber][i];

      scanChart[tabNumber][i] = createWireScanChart(xDevices[tabNumber][i],  plotXMin[functionNumber], plotXMax[functionNumber], deltaScanmm[tabNumber], 
                                                                yDevices[tabNumber][i], plotYMin[functionNumber], plotYMax[functionNumber], plotColor[functionNumber]);

      plotPanel[tabNumber].add(scanChart[tabNumber][i]);

      fitPolyGaussianData[tabNumber][i] =  new FitPolyGaussianData(scanChart[tabNumber][i], scanDevice[tabNumber], xDevices[tabNumber][i],  yDevices[tabNumber][i]);
     }

     // validate is needed after removeAll and add so the panel lays out the new charts.
     plotPanel[tabNumber].validate();
   }
 }
 
 class LineRadioButtonListener implements  ActionListener {
   public void actionPerformed(ActionEvent Ev) {
     if (!(Ev.getSource() instanceof JRadioButton)) {
       return;
     }
     
     JRadioButton radioButton = (JRadioButton) Ev.getSource();
     
     // Any label other than "Lines" sets the state to false.
     lineRadioButtonState = radioButton.getText().equals("Lines");        // If Lines, set true, otherwise false
 }
  }
 
 class FitTypeRadioButtonListener implements  ActionListener {
   public void actionPerformed(ActionEvent Ev) {
     if (!(Ev.getSource() instanceof JRadioButton)) {
       return;
     }
     
     JRadioButton radioButton = (JRadioButton) Ev.getSource();
     
    // The label must match this text exactly; any other label leaves fitType unchanged.
    if (radioButton.getText().equals("a + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]")) {
       fitType = 0;
    }
    else if (radioButton.getText().equals("a + b*x + c*x\u00B2 + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]")) {
       fitType = 1;
    }
    }
  }

 
 class StepsRadioButtonListener implements  ActionListener {
   public void actionPerformed(ActionEvent Ev) {
     if (!(Ev.getSource() instanceof JRadioButton)) {
       return;
     }
     
     JRadioButton radioButton = (JRadioButton) Ev.getSource();
     
     motorSteps = radioButton.getText().equals("Steps");        // If Steps, set true, otherwise false
 }
  }

 class GoToStartPositionCBAction implements ActionListener {
   public void actionPerformed(ActionEvent Ev) {
     if (!(Ev.getSource() instanceof JCheckBox)) {
       return;
     }
     
     JCheckBox checkBox = (JCheckBox) Ev.getSource();
     
     goToStartPosition = checkBox.isSelected();
 }
  }
	    
 class FixedStepSizeCBAction implements ActionListener {
   public void actionPerformed(ActionEvent Ev) {
     if (!(Ev.getSource() instanceof JCheckBox)) {
       return;
     }
     
     JCheckBox checkBox = (JCheckBox) Ev.getSource();
     
     fixedStepSize = checkBox.isSelected();
 }
  }
	 
  /**
   * One entry per device: error is 0 on a good reading, count grows by one per callback.
   */
  class DataPoint {
    public int error;
    public double reading;
    public long count;
      
    DataPoint(int er, double reading, long count) {
      error = er;
      this.reading = reading;
      this.count = count;
    }
  }

  class IntegerDataPoint {
    public int error, status;
    public long count;
    
    IntegerDataPoint(int er, int stat, long cnt) {
      error = er;
      status = stat;
      count = cnt;
    }
  }
    
  class SettingCommunication {
    public Thread thread = null;  
    public boolean settingComplete = false;
    /**
     * Any code that waits must treat this value as not yet done until settingComplete is true.
     */
    public int error = -763;  // in-progress
    public String dataRequest = null;
    
    SettingCommunication(String dataRequest, Thread thread) {
      super();
      this.dataRequest = dataRequest;
      this.thread = thread;
    }
  }
  
  class MotorSettingDataCallback extends TimedNumberCallback {
    SettingCommunication settingCommunication = null;
    
    MotorSettingDataCallback(SettingCommunication sc) {
      super();
      settingCommunication = sc;
    }
    
    public void dataChanged(String request, TimedNumber reading) {
      System.out.println ("\n\t>>> Permanent Setting Callback   " + request + "\t" + reading);
      
     if (request == null) {
      return;
     }
     
     // With no SettingCommunication or no request to match, an error is only logged and nothing is
     // marked complete.
     if (settingCommunication == null) {
       if (reading instanceof TimedError) {
         TimedError xy = (TimedError) reading;
         
         int errorNumber = xy.getErrorNumber();
         int facilityCode = xy.getFacilityCode();
         
         messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
         messageWindow.severe("       " + xy.getMessage(), Color.red);
       }
       
       return;
     }  
 
     if (settingCommunication.dataRequest == null) {
       if (reading instanceof TimedError) {
         TimedError xy = (TimedError) reading;
         
         int errorNumber = xy.getErrorNumber();
         int facilityCode = xy.getFacilityCode();
         
         messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
         messageWindow.severe("       " + xy.getMessage(), Color.red);
       } 
       return;
     }
 
     // Only the request this SettingCommunication was made for can complete it; replies for other
     // requests are ignored without logging.
     if (!settingCommunication.dataRequest.equals(request)) {  // Not expecting a reading from this one
       return;
     }
               
     int error = 0;
       
     if (reading instanceof TimedError) {
       TimedError xy = (TimedError) reading;

       int errorNumber = xy.getErrorNumber();
       int facilityCode = xy.getFacilityCode();
       
       messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);      
       messageWindow.severe("       " + xy.getMessage(), Color.red);

       error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
     }

// Save data and notify

     synchronized (settingCommunication) {
       // The result and the completion flag are written together under the object's own lock, so a
       // thread that waits on this object, also synchronized on it, never sees settingComplete
       // true with the in-progress error still in place.
       settingCommunication.error = error;        
     
       settingCommunication.settingComplete = true;
     }
 
     // The interrupt wakes the thread that is sleeping or waiting for this setting, so it rereads
     // the flag at once instead of on its next timeout.
     if (settingCommunication.thread != null) {
       settingCommunication.thread.interrupt();
     }
   }
  }  
  
    class DMQPositionReadingCallback extends TimedNumberCallback {
    boolean first = true;
    
    public void dataChanged(String request, TimedNumber reading) {
      if (request == null) {
        return;
      }
      
      long cnt = 0;
      double read = 0; 

      // The request text must hold '@'; the table key is the trimmed part before it, so readers
      // must look entries up by the trimmed device name.
      int ind = request.indexOf(nameParseSeparator);
      
      if (ind < 0) {
         messageWindow.severe("Bad Data Request on position callback", Color.red);
         messageWindow.severe("    " + request, Color.red);
         
        return;
      }
      
      String reqName = request.substring(0, ind);
      
      String deviceName = reqName.trim();
      
      if (reading instanceof TimedError) {
        TimedError xy = (TimedError) reading;
        
        int errorNumber = xy.getErrorNumber();
        int facilityCode = xy.getFacilityCode();
        
        // Facility 72 error 1 is kept quiet only while first is still true; first is cleared only
        // in this error branch, so the exemption covers just the first error this callback gets,
        // even after good readings.
        if (!first || facilityCode != 72 || errorNumber != 1) {
          messageWindow.severe("Error on Reading " + reqName + "  " + facilityCode + " " + errorNumber, Color.red);
          messageWindow.severe("       " + xy.getMessage(), Color.red);
        }

        first = false;

        int error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
        
        // Hashtable methods lock on the table itself, so this block makes the get, remove and put
        // one step for any other code that also synchronizes on positionReadings.
        synchronized (positionReadings) {
          DataPoint ns = (DataPoint) positionReadings.get(deviceName);
          
          cnt = 0;
          read = 0;
          if (ns != null) {
            cnt = ns.count;
            // The count wraps before the increment: a stored Long.MAX_VALUE becomes 0 and is saved
            // as 1, so the count never overflows and still changes on every callback.
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          // Every callback, good or bad, replaces the entry and bumps its count, so a reader can
          // tell a fresh reading from the last one by comparing counts. Error entries always carry
          // reading 0 with a nonzero error.
          positionReadings.remove(deviceName);
          positionReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
      else {
        read = reading.doubleValue();
        
        int error = 0;
        
        synchronized (positionReadings) {
          DataPoint ns = (DataPoint) positionReadings.get(deviceName);
          
          cnt = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          positionReadings.remove(deviceName);
          positionReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }

    }
  }
      
    class DMQIntensityReadingCallback extends TimedNumberCallback {
    boolean first = true;
    
    public void dataChanged(String request, TimedNumber reading) {
      if (request == null) {
        return;
      }
      
      long cnt = 0;
      double read = 0; 

      int ind = request.indexOf(nameParseSeparator);
      
      if (ind < 0) {
         messageWindow.severe("Bad Data Request on intensity callback", Color.red);
         messageWindow.severe("    " + request, Color.red);
         
        return;
      }
      
      String reqName = request.substring(0, ind);
      
      String deviceName = reqName.trim();
      
      if (reading instanceof TimedError) {
        TimedError xy = (TimedError) reading;
        
        int errorNumber = xy.getErrorNumber();
        int facilityCode = xy.getFacilityCode();
        
       if (!first || facilityCode != 72 || errorNumber != 1) {
          messageWindow.severe("Error on Reading " + reqName + "  " + facilityCode + " " + errorNumber, Color.red);
          messageWindow.severe("       " + xy.getMessage(), Color.red);
        }

        first = false;

        int error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
        
        synchronized (intensityReadings) {
          DataPoint ns = (DataPoint) intensityReadings.get(deviceName);
          
          cnt = 0;
          read = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          intensityReadings.remove(deviceName);
          intensityReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
      else {
        read = reading.doubleValue();
        
        int error = 0;
        
        synchronized (intensityReadings) {
          DataPoint ns = (DataPoint) intensityReadings.get(deviceName);
          
          cnt = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          intensityReadings.remove(deviceName);
          intensityReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }

    }
  }
    
   class DMQstepsRemainingReadingCallback extends TimedNumberCallback {
    boolean first = true;
    
    public void dataChanged(String request, TimedNumber reading) {
      if (request == null) {
        return;
      }
      
      long cnt = 0;
      double read = 0; 

      int ind = request.indexOf(nameParseSeparator);
      
      if (ind < 0) {
         messageWindow.severe("Bad Data Request on steps remaining callback", Color.red);
         messageWindow.severe("    " + request, Color.red);
         
        return;
      }
      
      String reqName = request.substring(0, ind);
      
      String deviceName = reqName.trim();
      
      if (reading instanceof TimedError) {
        TimedError xy = (TimedError) reading;
        
        int errorNumber = xy.getErrorNumber();
        int facilityCode = xy.getFacilityCode();
        
       if (!first || facilityCode != 72 || errorNumber != 1) {
          messageWindow.severe("Error on Reading " + reqName + "  " + facilityCode + " " + errorNumber, Color.red);
          messageWindow.severe("       " + xy.getMessage(), Color.red);
        }

        first = false;

        int error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
        
        synchronized (stepsRemainingReadings) {
          DataPoint ns = (DataPoint) stepsRemainingReadings.get(deviceName);
          
          cnt = 0;
          read = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          stepsRemainingReadings.remove(deviceName);
          stepsRemainingReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
      else {
        read = reading.doubleValue();
        
        int error = 0;
        
        synchronized (stepsRemainingReadings) {
          DataPoint ns = (DataPoint) stepsRemainingReadings.get(deviceName);
          
          cnt = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          stepsRemainingReadings.remove(deviceName);
          stepsRemainingReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
    }
  }
 
  }
