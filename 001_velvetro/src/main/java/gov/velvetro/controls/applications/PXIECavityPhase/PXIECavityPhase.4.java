package gov.velvetro.controls.applications.PXIECavityPhase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class PXIECavityPhase extends JControlsFrame implements DbServer.Constants
{
    ApplicationMessageWindow messageWindow;

    Date   setupFileDate = new Date();
    String setupFileTitle;

    int measurementDelayOrPeriod;
    int scanDeviceDelayOrPeriod;

    double initialFinalStepSize;

    String scanDevice;
    double scanStart;
    double scanStop;
    double scanStepSize;

    String  scanXDevice;
    double  plotMin;
    double  plotMax;

    String  assocScanDevice;
    double  assocScanStart;
    double  assocScanStepSize;
    boolean assocPhaseDevice;

    String  phaseOffsetDevice;
    String  phaseOffsetDeviceSet;
    String  beamOnOffDevice;

    int    numMeasurementAverage;
    double measurementPhaseMin;
    double measurementPhaseMax;
    int    maxMeasurementDevices;
    String [] measurementDevice;
    double[]  measurementMin;
    double[]  measurementMax;
    boolean[] measurementPhaseDevice;
    boolean[] measurementInFitAverage;

    String  monitorDevice;
    double  monitorMin;
    double  monitorMax;
    int     monitorType;
    NumberFormat nf;

    int numEventsToWait;
    int numEventsToWaitInitial;

    boolean restoreInitialCompletion;
    boolean restoreInitialStop;

    boolean showPoints;
    boolean connectPoints;
    int     lineWidth;
    int     pointSize;
    boolean grid;

    String[] DBTables;
    DBSimpleFile dbFile;

    double phaseOffsetSet = 0.0;
    double phaseOffsetSetInitial = 0.0;
    double phaseOffsetSetStepSize = 1.0;
    JFormattedTextField phaseOffsetSetTF;
    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField[] measurementMinTF;
    JFormattedTextField[] measurementMaxTF;
    JCheckBox[] measurementPhaseDeviceCB;
    JCheckBox[] measurementInFitAverageCB;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox measurementDelayTypeCB;
    JButton   stopButton;
    JLabel[]  measurementScanDataLabel;
    JPanel[]  measurementScanDataPanel;
    SettingJob scanDeviceSettingJob;

    public boolean writeDB (int key, String title, boolean protect) {
        // Non-positive keys are refused before anything is asked or written.
        if (key <= 0) return false;
        // A null title opens a prompt prefilled with the current title. Cancelling the prompt
        // aborts the write.
        if (title == null) { if ((title = dbFile.askTitle(setupFileTitle)) == null)  return false; }
        // table2 always gets exactly 10 slots. Slots past maxMeasurementDevices are padded with
        // "", 0.0, 10.0, 1 and 1. If maxMeasurementDevices is above 10, only the first 10 devices
        // are written.
        final int numColumns = 10;
        StringBuffer header = new StringBuffer();
        StringBuffer table1 = new StringBuffer();
        StringBuffer table2 = new StringBuffer();
        // All three rows begin with the same key, which ties the header, settings and device rows
        // to one record.
        table1.append(key + " , ");
        table2.append(key + " , ");
        String row2terminator = " , ";
        // The append order is the column order of the stored row. Inserting, removing or
        // reordering a field shifts every later column of the record.
        table1.append(Integer.toString(maxMeasurementDevices));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    scanDevice              ));
        table1.append(row2terminator);
        table1.append(Double.toString( scanStart                    ));
        table1.append(row2terminator);
        table1.append(Double.toString( scanStop                     ));
        table1.append(row2terminator);
        table1.append(Double.toString( scanStepSize                 ));
        table1.append(row2terminator);
        table1.append(Double.toString( plotMin                      ));
        table1.append(row2terminator);
        table1.append(Double.toString( plotMax                      ));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    monitorDevice           ));
        table1.append(row2terminator);
        table1.append(Double.toString( monitorMin                   ));
        table1.append(row2terminator);
        table1.append(Double.toString( monitorMax                   ));
        table1.append(row2terminator);
        table1.append(Integer.toString(monitorType                  ));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(restoreInitialStop)));
        table1.append(row2terminator);
        table1.append(Integer.toString(numEventsToWait              ));
        table1.append(row2terminator);
        table1.append(Integer.toString(numEventsToWaitInitial       ));
        table1.append(row2terminator);
        table1.append(Integer.toString(scanDeviceDelayOrPeriod      ));
        table1.append(row2terminator);
        // Combo boxes are stored by selected index, not by value. Reordering their items changes
        // what saved records mean, and no selection stores -1.
        table1.append(Integer.toString(measurementClockEventJComboBox.getSelectedIndex()));
        table1.append(row2terminator);
        table1.append(Integer.toString(measurementDelayTypeCB.getSelectedIndex()));
        table1.append(row2terminator);
        table1.append(Integer.toString(measurementDelayOrPeriod     ));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(showPoints      )));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(connectPoints   )));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(grid            )));
        table1.append(row2terminator);
        table1.append(Integer.toString(lineWidth                    ));
        table1.append(row2terminator);
        table1.append(Integer.toString(pointSize                    ));
        table1.append(row2terminator);
        table1.append(Integer.toString(numMeasurementAverage        ));
        table1.append(row2terminator);
        table1.append(Double.toString( measurementPhaseMin          ));
        table1.append(row2terminator);
        table1.append(Double.toString( measurementPhaseMax          ));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    assocScanDevice         ));
        table1.append(row2terminator);
        table1.append(Double.toString( assocScanStart               ));
        table1.append(row2terminator);
        table1.append(Double.toString( assocScanStepSize            ));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(assocPhaseDevice)));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    scanXDevice      ));
        table1.append(row2terminator);
        table1.append(Double.toString( initialFinalStepSize         ));
        table1.append(row2terminator);
        table1.append(DbServer.SQLQuote( phaseOffsetDevice          ));
        table1.append(row2terminator);
        table1.append(DbServer.SQLQuote( beamOnOffDevice            ));
        // The last field ends with a space instead of " , ", so the row has no trailing separator.
        table1.append(" ");
        String rowTerminator = row2terminator;

        int i;
        for (i=0; i < numColumns; ++i) {
          if (i < maxMeasurementDevices) {
            // The name is read from the text field, not from measurementDevice[i]. The cast
            // assumes the field holds a String.
            table2.append(DbServer.PQLQuote(    (String) measurementDeviceTF[i].getValue()));
            table2.append(rowTerminator);
            table2.append(Double.toString( measurementMin[i]    ));
            table2.append(rowTerminator);
            table2.append(Double.toString( measurementMax[i]    ));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(measurementPhaseDevice[i] )));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(measurementInFitAverage[i] )));
          }
          else {
            table2.append(DbServer.PQLQuote(                     ""));
            table2.append(rowTerminator);
            table2.append(Double.toString( 0.             ));
            table2.append(rowTerminator);
            table2.append(Double.toString( 10.            ));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(true)));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(true)));
         }
          if (i == numColumns-1) rowTerminator = " ";      // do not append extra row separator on last row
          table2.append(rowTerminator);
        }
        Date date = new Date();
        // The header always records 0 here, and setupFileProtected is set from it. The protect
        // argument is passed only to dbFile.writeDB.
        int _protect = 0;
        header.append( key + " , " );
        header.append(DbServer.PQLQuote(dbFile.formatDate(date)));
        header.append( " , " );
        header.append(DbServer.PQLQuote(title));
        header.append( " , " );
        header.append(Integer.toString(_protect));
        // Only the first three entries are filled, so DBTables needs at least three names. Any
        // further entries stay null.
        String[] tables = new String[DBTables.length];
        tables[0] = header.toString();
        tables[1] = table1.toString();
        tables[2] = table2.toString();
        if (!dbFile.writeDB(key, tables, protect)) return false;
        // The remembered date, title and protection change only after dbFile.writeDB succeeds. A
        // failed write leaves them as they were.
        setupFileDate = date;
        setupFileProtected = _protect != 0;
        setupFileTitle = title;
        return true;
    }

    public int selectFile (int defaultKey, boolean protect ) {
        return dbFile.selectFile(defaultKey, protect );    }

    public void  createPhaseOffsetSetDialog(Frame parent, double zero, double delta, double step) {
        final JDialog d = new JDialog(parent,"Set Phase Offset", true);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        d.setSize(500,150);              // !!! fix this to properly autosize
        d.setBackground(Color.white);
        d.getContentPane().setLayout(new BorderLayout());

        // wrap the requested phase into [-180, 180]
        phaseOffsetSet = zero + delta;
        // Only a single wrap is applied, so a sum outside [-540, 540] stays out of range. Example:
        // zero 170, delta 30 gives 200, which becomes -160.
        if (phaseOffsetSet < -180) phaseOffsetSet += 360;
        if (phaseOffsetSet >  180) phaseOffsetSet -= 360;
        // Stepping starts from zero, the current offset, not from the requested value. The sign of
        // step is dropped because the direction comes from comparing target and start.
        phaseOffsetSetInitial = zero;
        phaseOffsetSetStepSize = Math.abs(step);

        JPanel p = new JPanel();
        d.getContentPane().add(p, BorderLayout.CENTER);

        JPanel pp = new JPanel();
        // The label shows the already wrapped result, e.g. "(170 + 30 = -160)".
        final String label = phaseOffsetDevice + " (" + nf.format(zero) + " + " + nf.format(delta) + " = "
                                               + nf.format(phaseOffsetSet) + "):";
        JLabel jl = new JLabel(label);

        phaseOffsetSetTF = new JFormattedTextField(nf);
        phaseOffsetSetTF.setColumns(10);
        phaseOffsetSetTF.setValue(new Double(phaseOffsetSet));
        phaseOffsetSetTF.addPropertyChangeListener("value",
                                                   new PropertyChangeListener() {
                                                           public void propertyChange(PropertyChangeEvent e) {
                                                             // Setting the same value back reformats the text
                                                             // through nf. Equal old and new values fire no
                                                             // property change, so this does not recurse.
                                                             phaseOffsetSet = ((Number)phaseOffsetSetTF.getValue()).doubleValue();
                                                             phaseOffsetSetTF.setValue((Number)phaseOffsetSetTF.getValue());
                                                           }});
        // Text that nf cannot parse is reverted on focus loss, so phaseOffsetSet only ever
        // receives parsed numbers.
        phaseOffsetSetTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        pp.add(jl);
        pp.add(phaseOffsetSetTF);
        p.add(pp);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(
                new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                          d.setVisible(false);
                          d.dispose();
                        }
                    });
        JButton applyButton = new JButton("Set Phase Offset");
        applyButton.addActionListener(
                new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // step from the initial phase toward the requested one, one setting per step
                            double nextPhaseOffsetSet = phaseOffsetSetInitial;
                            double deltaPhaseOffsetSet = phaseOffsetSetStepSize;
                            // Steps follow the numeric direction and never cross the ±180
                            // boundary. From 170 to -160 with step 5, that is 66 settings
                            // downward.
                            if (phaseOffsetSet < phaseOffsetSetInitial) deltaPhaseOffsetSet = -phaseOffsetSetStepSize;
                            boolean moreSteps = true;
                            // A zero step would loop forever, so a step of 1 is used instead.
                            if (deltaPhaseOffsetSet == 0) deltaPhaseOffsetSet = 1;
                            boolean testing = false;     //!!! testing should be false
                            while (moreSteps) {
                                nextPhaseOffsetSet += deltaPhaseOffsetSet;
                                if (deltaPhaseOffsetSet > 0) {
                                  // The last step is clamped onto the target. Example: from 10 to
                                  // 13.5 with step 1 sends 11, 12, 13, 13.5. Even when the target
                                  // equals the start, one setting is still sent.
                                  if (nextPhaseOffsetSet >= phaseOffsetSet) { nextPhaseOffsetSet = phaseOffsetSet; moreSteps = false; }
                                }
                                else {
                                  if (nextPhaseOffsetSet <= phaseOffsetSet) { nextPhaseOffsetSet = phaseOffsetSet; moreSteps = false; }
                                }
                                if (testing) {
                                  System.out.println("set Phase Offset " + nextPhaseOffsetSet );
                                }
                                else {
                                  DAQData.Reply deviceReply = TimedNumberFactory.toProto (new TimedDouble (nextPhaseOffsetSet));
                                  // This runs on the Swing event thread, which is the thread
                                  // handed over for wake-up. The dialog and the rest of the UI
                                  // freeze while each step waits.
                                  SettingCommunication settingCommunication = new SettingCommunication(phaseOffsetDeviceSet, Thread.currentThread());
                                  // Each step gets a fresh callback, and it is removed on every
                                  // exit path. Without that, callbacks would pile up on the shared
                                  // scanDeviceSettingJob.
                                  ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(settingCommunication);
                                  scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);
                                  try                       { scanDeviceSettingJob.setData(phaseOffsetDeviceSet, deviceReply); }
                                  catch (JobException je) {
                                     messageWindow.severe( phaseOffsetDevice + " JobException on set " + je.getFacilityCode() + " " + je.getErrorNumber(), Color.red);
                                     messageWindow.severe( "       " + je.toString(), Color.red);
                                     scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                     // On any failure the dialog closes and the device is left at
                                     // the last step that was set. Earlier steps are not undone.
                                     d.setVisible(false);
                                     d.dispose();
                                     return;
                                  }
                                  // the setting callback interrupts this thread when the setting completes
                                  boolean waiting = true;
                                  // The 10 s sleep is the per-step timeout. Only an interrupt ends
                                  // it early. A sleep that runs to the end is reported as a
                                  // timeout.
                                  try                       { Thread.sleep(10000);   }
                                  catch (InterruptedException e2) { waiting = false;       }
                                  if (waiting) {
                                          messageWindow.severe(phaseOffsetDevice + " Setting Timeout " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
                                          scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                          d.setVisible(false);
                                          d.dispose();
                                          return;
                                  }
                                  // error starts nonzero, so a wait ended by an interrupt counts
                                  // as success only if error was set to 0.
                                  if (settingCommunication.error != 0) {
                                          messageWindow.severe(phaseOffsetDevice + " Setting Error " + settingCommunication.error + "  " + settingCommunication.settingComplete,  Color.red);
                                          scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                          d.setVisible(false);
                                          d.dispose();
                                          return;
                                  }
                                  scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                  // The short pause spaces out successive settings. An interrupt
                                  // arriving here is ignored.
                                  try { Thread.sleep(50);} catch (InterruptedException e3) {}
                                }
                            }
                            d.setVisible(false);
                            d.dispose();
                           }
                    });
        JPanel ppp = new JPanel();
        ppp.add(cancelButton);
        ppp.add(applyButton);
        d.getContentPane().add(ppp,BorderLayout.SOUTH);

        d.setLocationRelativeTo(parent);
        d.setVisible(true);
    }


    ////////////////////////////////////////////////////////////////////////
    // Interface: PropertyChangeListener for JFormattedTextField
    ////////////////////////////////////////////////////////////////////////
    class MeasurementDeviceTFPropListener implements PropertyChangeListener {
      MeasurementDeviceTFPropListener(int ii) {iiDevice = ii;}
      @Override
      public
      void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        String origStr = ((String)measurementDeviceTF[iiDevice].getValue());
        // Names are compared and stored trimmed and upper-cased.
        String str = origStr.trim().toUpperCase();
        // An empty name clears the slot, and the data panel is hidden below.
        if (str.length() <= 0) measurementDevice[iiDevice] = new String("");
        else {
          // "FAKE" is numbered by slot, so slot 0 becomes FAKE1. The text field still shows
          // "FAKE".
          if (str.equals("FAKE")) measurementDevice[iiDevice] = new String("FAKE" + (iiDevice + 1));
          else {
            // Names shorter than 4 characters are rejected, and the field reverts to the previous
            // name.
            if (str.length() < 4) {
              messageWindow.severe("Illegal Name", Color.RED);
              str = new String(measurementDevice[iiDevice]);
            }
            else {
              StringBuffer strBuf = new StringBuffer(str);
              // The second character is forced to ':', e.g. "M-XYZ" becomes "M:XYZ".
              strBuf.setCharAt(1,':');
              str = strBuf.toString();
              // The name is accepted only when nameToDi returns nonzero. Otherwise the field
              // reverts to the previous name without a message.
              if (nameToDi(str) != 0) {
                measurementDevice[iiDevice] = new String(str);
              }
              else {
                str = new String(measurementDevice[iiDevice]);
              }
            }
          }
        }
        if (!origStr.equals(str)) origStr = str;
        // Writing the normalized text back fires this listener again if it differs. That second
        // pass reaches the same result, so it stops there.
        measurementDeviceTF[iiDevice].setValue(origStr);
        measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice] + ": ");
        if (measurementDevice[iiDevice].length() <= 0) measurementScanDataPanel[iiDevice].setVisible(false);
        else                                           measurementScanDataPanel[iiDevice].setVisible(true);
        // A device change while a scan is running stops the scan before the jobs are set up again.
        if (doScanActive != null && doScanActive.getScanning()) {
          stopButton.doClick();
        }
        // Setup runs after every edit of the field, including rejected ones that only revert the
        // text.
        setupDMQJobs.setupEvent();
      }
      int iiDevice;
    }
    ////////////////////////////////////////////////////////////////////////
    // Interface: PropertyChangeListener for JFormattedTextField
    ////////////////////////////////////////////////////////////////////////
    class MeasurementMinTFPropListener implements PropertyChangeListener {
      MeasurementMinTFPropListener(int ii) {iiDevice = ii;}
      @Override
      public
      void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Min and max are taken as entered. Nothing here keeps min below max.
        measurementMin[iiDevice] = ((Number)measurementMinTF[iiDevice].getValue()).doubleValue();
        // Setting the same value back only reformats the displayed text.
        measurementMinTF[iiDevice].setValue((Number)measurementMinTF[iiDevice].getValue());
      }
      int iiDevice;
    }
    ////////////////////////////////////////////////////////////////////////
    // Interface: PropertyChangeListener for JFormattedTextField
    ////////////////////////////////////////////////////////////////////////
    class MeasurementMaxTFPropListener implements PropertyChangeListener {
      MeasurementMaxTFPropListener(int ii) {iiDevice = ii;}
      @Override
      public
      void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        measurementMax[iiDevice] = ((Number)measurementMaxTF[iiDevice].getValue()).doubleValue();
        measurementMaxTF[iiDevice].setValue((Number)measurementMaxTF[iiDevice].getValue());
      }
      int iiDevice;
    }
    ////////////////////////////////////////////////////////////////////////
    // Interface: ActionListener for JCheckBox
    ////////////////////////////////////////////////////////////////////////
    class MeasurementPhaseDeviceCBListener implements ActionListener {
      MeasurementPhaseDeviceCBListener(int ii) { iiDevice = ii; }
      @Override
      public
      void actionPerformed(ActionEvent actionEvent) {
        // Keeps the array in step with the checkbox. writeDB saves the array, not the checkbox.
        measurementPhaseDevice[iiDevice] = measurementPhaseDeviceCB[iiDevice].isSelected();
      }
      int iiDevice;
    }
    ////////////////////////////////////////////////////////////////////////
    // Interface: ActionListener for JCheckBox
    ////////////////////////////////////////////////////////////////////////
    class measurementInFitAverageCBListener implements ActionListener {
      measurementInFitAverageCBListener(int ii) { iiDevice = ii; }
      @Override
      public
      void actionPerformed(ActionEvent actionEvent) {
        // Keeps the array in step with the checkbox, which writeDB saves instead of reading the
        // box.
        measurementInFitAverage[iiDevice] = measurementInFitAverageCB[iiDevice].isSelected();
      }
      int iiDevice;
    }

    boolean setupFileProtected = false;

    ////////////////////////////////////////////////////////////////////////
    // Class for the deviceSetting Job
    ////////////////////////////////////////////////////////////////////////
    class SettingCommunication {
      public Thread thread = null;
      public boolean settingComplete = false;
      /**
       * Starts nonzero, so a setting that never reports back reads as an error.
       */
      public int error = -763;
      public String dataRequest = null;
      SettingCommunication(String dataRequest, Thread thread) {
        this.dataRequest = dataRequest;
        this.thread      = thread;
      }
      /**
       * Restores the not-yet-completed state so the object can be used for another setting.
       */
      void reset() {
        error = -763;
        settingComplete = false;
      }
    }

    ////////////////////////////////////////////////////////////////////////
    // Inner Class to handle all DMQ setup for jobs which don't change.
    ////////////////////////////////////////////////////////////////////////
    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();

    ////////////////////////////////////////////////////////////////////////
    // do Scan thread
    ////////////////////////////////////////////////////////////////////////
    DoScan doScanActive = null;

}
