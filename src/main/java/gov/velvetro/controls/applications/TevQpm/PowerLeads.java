/*
 * Shows lead readings and computed limits for 24 houses, four tables at a time, chosen by a sector
 * from 0 to 5 that the A–F sector actions set. Repeating jobs built by initJob read the lead and
 * extrema devices every updateTime milliseconds and pass this frame as their callback target, so
 * values arrive in readings() and reading() and are stored in Qpm.data. A Timer fires LeadUpdater,
 * which on the Swing thread calls update() to pull the current sector's block back out of Qpm.data
 * and write it into the PowerLeadTable cells. Settings go the other way: initSetJob builds a
 * one-shot job, startSetJob blocks until it completes, and settingComplete reports errors and
 * records extrema resets in the database. The lead and extrema jobs start on construction or when
 * the connection status becomes 2, and stop on any other status or when Qpm.decrFC() returns true
 * on close.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The frame is the callback target of every job it builds, so reading, readings, settings and
 * settingComplete all run for this frame's own jobs and share its message window and tables.
 */
public class PowerLeads extends JControlsFrame implements SettingArrayCallback, ReadingArrayCallback, ReadingCallback,
      BasicControlDefs, DaeConnectionListener, SettingCompleteCallback, DbServer.Constants
{

   private static final long serialVersionUID = 1L;

   /**
    * Indexed by global house number 0 to 23, that is sector*4 plus circuit; the constructor builds
    * all 24, and the sector actions only change which four are shown.
    */
   public PowerLeadTable[] tevLeadTable = new PowerLeadTable[24];        // Table array.

   private JPanel tableLabelPanel = new JPanel();
   private JPanel tableUnitsPanel = new JPanel();

   /**
    * Shown in red by setting errors, scalar reading errors and hipot start failures; array reading
    * errors from readings() go to standard output only.
    */
   public ApplicationMessageWindow messages;

   /**
    * Always four panels, one per circuit of the current sector; panel 3 is 140 wide for sectors A
    * and D, whose fourth tables (houses 3 and 15) show four columns, and 45 wide otherwise.
    */
   public JPanel[] circuitPanel = new JPanel[4];                // Panels.

   /**
    * One action per house, bound in the constructor to the action keys A1 through F4 in index
    * order.
    */
   private AbstractAction circuitSelector[] = new AbstractAction[24];

   private JPanel displayPanel = new JPanel();

   /**
    * Maps a table cell as (row, column + 1) to the element number of that tolerance inside the
    * house's extrema device; only rows 15, 16, 18 and 19 with columns 1 to 4 are filled.
    */
   private Hashtable<Point, Integer> toleranceMap;

   private JLabel houseLabel;
   private JLabel resetLabel;
   private JLabel leadFlowLabel;

   //Update Rate.
   private static int updateTime = 1000;

   /**
    * 72 device names, three per house in house order A1 through F4, read whole by the repeating
    * lead job.
    */
   private String allLeadVolts[] =
      {
         "T:A1QPLV[]",
         "T_A1QPLV[]",
         "T:A1QPCR[]",

         "T:A2QPLV[]",
         "T_A2QPLV[]",
         "T:A2QPCR[]",

         "T:A3QPLV[]",
         "T_A3QPLV[]",
         "T:A3QPCR[]",

         "T:A4QPLV[]",
         "T_A4QPLV[]",
         "T:A4QPCR[]",

         "T:B1QPLV[]",
         "T_B1QPLV[]",
         "T:B1QPCR[]",

         "T:B2QPLV[]",
         "T_B2QPLV[]",
         "T:B2QPCR[]",

         "T:B3QPLV[]",
         "T_B3QPLV[]",
         "T:B3QPCR[]",

         "T:B4QPLV[]",
         "T_B4QPLV[]",
         "T:B4QPCR[]",

         "T:C1QPLV[]",
         "T_C1QPLV[]",
         "T:C1QPCR[]",

         "T:C2QPLV[]",
         "T_C2QPLV[]",
         "T:C2QPCR[]",

         "T:C3QPLV[]",
         "T_C3QPLV[]",
         "T:C3QPCR[]",

         "T:C4QPLV[]",
         "T_C4QPLV[]",
         "T:C4QPCR[]",

         "T:D1QPCR[]",
         "T_D1QPLV[]",
         "T:D1QPLV[]",

         "T:D2QPCR[]",
         "T_D2QPLV[]",
         "T:D2QPLV[]",

         "T:D3QPLV[]",
         "T_D3QPLV[]",
         "T:D3QPCR[]",

         "T:D4QPLV[]",
         "T_D4QPLV[]",
         "T:D4QPCR[]",

         "T:E1QPLV[]",
         "T_E1QPLV[]",
         "T:E1QPCR[]",

         "T:E2QPLV[]",
         "T_E2QPLV[]",
         "T:E2QPCR[]",

         "T:E3QPLV[]",
         "T_E3QPLV[]",
         "T:E3QPCR[]",

         "T:E4QPLV[]",
         "T_E4QPLV[]",
         "T:E4QPCR[]",

         "T:F1QPLV[]",
         "T_F1QPLV[]",
         "T:F1QPCR[]",

         "T:F2QPLV[]",
         "T_F2QPLV[]",
         "T:F2QPCR[]",

         "T:F3QPLV[]",
         "T_F3QPLV[]",
         "T:F3QPCR[]",

         "T:F4QPLV[]",
         "T_F4QPLV[]",
         "T:F4QPCR[]"
      };

   // Array of lead reset control points
   private String leadReset[] =
      {  // Reset Extrema for Lo/Hi Energy Leads.
         "T_QARSTR", "T_QBRSTR", "T_QCRSTR", "T_QDRSTR", "T_QERSTR", "T_QFRSTR", "T_QGRSTR", "T_QHRSTR", "T_QIRSTR",
         "T_QJRSTR", "T_QKRSTR", "T_QLRSTR", "T_QMRSTR",
         "T_QNRSTR", "T_QORSTR", "T_QPRSTR", "T_QQRSTR", "T_QRRSTR", "T_QSRSTR", "T_QTRSTR", "T_QURSTR", "T_QVRSTR",
         "T_QWRSTR", "T_QXRSTR"
      };

   /**
    * Indexed by house 0 to 23; setLeadTolerance writes one element of the chosen house's entry.
    */
   private String leadExtrema[] =
      { // Lead Extrema for all 24 devices
       "T_A1QPLX[]", "T_A2QPLX[]", "T_A3QPLX[]", "T_A4QPLX[]", "T_B1QPLX[]", "T_B2QPLX[]", "T_B3QPLX[]", "T_B4QPLX[]",
         "T_C1QPLX[]", "T_C2QPLX[]", "T_C3QPLX[]", "T_C4QPLX[]", "T_D1QPLX[]", "T_D2QPLX[]", "T_D3QPLX[]", "T_D4QPLX[]",
         "T_E1QPLX[]", "T_E2QPLX[]", "T_E3QPLX[]", "T_E4QPLX[]", "T_F1QPLX[]", "T_F2QPLX[]", "T_F3QPLX[]", "T_F4QPLX[]"
      };

   /**
    * Read whole by the repeating extrema job and never written; setLeadTolerance uses leadExtrema
    * instead.
    */
   private String leadTolerance[] =
      { // Lead Extrema for all 24 devices, in both the '_' and ':' forms
       "T_A1QPLX[]", "T_A2QPLX[]", "T_A3QPLX[]", "T_A4QPLX[]", "T_B1QPLX[]", "T_B2QPLX[]", "T_B3QPLX[]", "T_B4QPLX[]",
         "T_C1QPLX[]", "T_C2QPLX[]", "T_C3QPLX[]", "T_C4QPLX[]", "T_D1QPLX[]", "T_D2QPLX[]", "T_D3QPLX[]", "T_D4QPLX[]",
         "T_E1QPLX[]", "T_E2QPLX[]", "T_E3QPLX[]", "T_E4QPLX[]", "T_F1QPLX[]", "T_F2QPLX[]", "T_F3QPLX[]", "T_F4QPLX[]",
         "T:A1QPLX[]", "T:A2QPLX[]", "T:A3QPLX[]", "T:A4QPLX[]", "T:B1QPLX[]", "T:B2QPLX[]", "T:B3QPLX[]", "T:B4QPLX[]",
         "T:C1QPLX[]", "T:C2QPLX[]", "T:C3QPLX[]", "T:C4QPLX[]", "T:D1QPLX[]", "T:D2QPLX[]", "T:D3QPLX[]", "T:D4QPLX[]",
         "T:E1QPLX[]", "T:E2QPLX[]", "T:E3QPLX[]", "T:E4QPLX[]", "T:F1QPLX[]", "T:F2QPLX[]", "T:F3QPLX[]", "T:F4QPLX[]",
      };

   /**
    * Indexed by house; setLeadTimeConstant writes one element of a house's entry, chosen by lead
    * number.
    */
   private String leadTCs[] =
      {"T_A1QPLV", "T_A2QPLV", "T_A3QPLV", "T_A4QPLV", "T_B1QPLV", "T_B2QPLV", "T_B3QPLV", "T_B4QPLV", "T_C1QPLV",
         "T_C2QPLV", "T_C3QPLV", "T_C4QPLV", "T_D1QPLV", "T_D2QPLV", "T_D3QPLV", "T_D4QPLV", "T_E1QPLV", "T_E2QPLV",
         "T_E3QPLV", "T_E4QPLV", "T_F1QPLV", "T_F2QPLV", "T_F3QPLV", "T_F4QPLV"};
   
   /**
    * One name per house in house order; hipotPlot reads length 8 at offset 158 from each, and
    * readings() stores the results in snapVolts by house.
    */
   private String hipotLeadVolts[] =
      {
         // Hipot lead voltages for all 24 devices
        "T:QASNAP", "T:QBSNAP", "T:QCSNAP", "T:QDSNAP", "T:QESNAP", "T:QFSNAP", "T:QGSNAP", "T:QHSNAP",
        "T:QISNAP", "T:QJSNAP", "T:QKSNAP", "T:QLSNAP", "T:QMSNAP", "T:QNSNAP", "T:QOSNAP", "T:QPSNAP",
        "T:QQSNAP", "T:QRSNAP", "T:QSSNAP", "T:QTSNAP", "T:QUSNAP", "T:QVSNAP", "T:QWSNAP", "T:QXSNAP"
      };
   /**
    * Static, so shared by every PowerLeads frame: the row is the house found through
    * Qpm.data.houseMap and each of the four slots holds a raw hipot value divided by snapFactor,
    * so a reading must have at most four elements.
    */
   private static double[][] snapVolts = new double[24][4];
   /**
    * Equals 5^8 * 60 / 88000 = 390625 * 60 / 88000, about 266.34, so a raw value of 2663.4 is
    * stored as 10.0.
    */
   private static double snapFactor = Math.pow(5.0, 8.0) * 60.0 / 88000.0;
   /**
    * Static and created on first use by summaryPlot, so all frames share one summary window.
    */
   private static SummaryPlotPanel sPlot;
   /**
    * Static and created on first use by hipotPlot, so all frames share one hipot window.
    */
   private static SummaryPlotPanel hiPlot;
   public HousePlot housePlot;

   /**
    * Each job field is set to null right after its job is stopped, so the status and close paths
    * never stop the same job twice.
    */
   private DaqJob leadJob;
   private DaqJob extremaJob;
   private DaqJob hipotJob;
   /**
    * Drives LeadUpdater; cancelled on every window close, whether or not the jobs are stopped.
    */
   private Timer LeadDisplayTimer;

   /**
    * 0 to 5 for sectors A to F; update() uses it to fetch the data block, and the constructor runs
    * while it is still 0.
    */
   private int sector;
   /**
    * Set by summaryPlot and never cleared, so from then on every update() also refreshes sPlot.
    */
   private boolean plottingSummary;

   /**
    * Replaced on each update() by Qpm.data.getLeadData(sector); update() reads indices up to 41*3
    * + 40 = 163, so a non-null result must hold at least 164 values, 41 per lead.
    */
   private double[] rslts = new double[164];

   public int getSector()
   {
      return sector;
   }

   /**
    * Returns the stored reset text of house A1, the only row settingComplete writes; on any
    * failure the message is printed and a single space is returned.
    */
   public String getResetDate()
   {
      String date = " ";

      try
      {
         CachedResultSet resetDate = ADBS.executeQuery("SELECT lead FROM appdb.appuser.qpm_resets WHERE house = 'A1'");
         // Reads column 1 of the cached result, the lead column the query selects.
         date = resetDate.get(1).toString();
      }
      catch (Exception e)
      {
         System.out.println(e.getMessage());
      }
      return date;
   }

   /**
    * Writes 4 with length 2 at offset 0 to all 24 reset devices in one job, only while settings
    * are unlocked; because startSetJob waits for completion, the button handler does not return
    * until the job finishes.
    */
   private void resetExt()
   {
      if (ApplicationManager.getDaeSupport().isUnlocked())
         startSetJob(initSetJob(leadReset, 4, 2, 0));
      else JOptionPane.showMessageDialog(this, "Enable Settings");
   }

   /**
    * Converts a value typed in a table cell back to device units and writes it as one element
    * (length 4, offset element*4) of the house's extrema device. update() shows rows 15 and 16
    * times 1000 and rows 18 and 19 times 1,000,000, so the same factors are divided out here; a
    * cell outside the mapped rows or columns 0 to 3 has no offset.
    */
   public void setLeadTolerance(int row, int col, int house, Double setting)
   {
      // Example: row 19, column 1 looks up Point(19, 2), giving element 5 and offset 20; update()
      // shows that cell from rslts index 41*j + 4*1 + 25, which is element 5 counted from index
      // 24.
      Integer offset = toleranceMap.get(new Point(row, col + 1));
      double newValue = setting / 1000.0;

      // Example: 2500 typed in row 19 becomes 2500 / 1000 / 1000 = 0.0025.
      if (row >= 18) newValue = newValue / 1000.0;
      Qpm.tevQpm.startSetJob(Qpm.tevQpm.initSetJob(leadExtrema[house], newValue, 4, offset.intValue() * 4));
   }

   /**
    * Writes the value unscaled, with length 4 at offset lead*4 of the house's leadTCs device; lead
    * 2 goes to offset 8.
    */
   public void setLeadTimeConstant(int lead, int house, Double setting)
   {
      double newTcValue = setting;
      int tcOffset = lead * 4;

      Qpm.tevQpm.startSetJob(Qpm.tevQpm.initSetJob(leadTCs[house], newTcValue, 4, tcOffset));
   }

   /**
    * Setting plottingSummary makes update() push TevQpmData.getLeadSummaryData() to the window on
    * every timer tick from now on.
    */
   private void summaryPlot(ActionEvent evt)
   {
      if (sPlot == null) sPlot = new SummaryPlotPanel("Power Leads Summary");
      plottingSummary = true;
      sPlot.setVisible(true);
   }

   /**
    * Runs three steps in order: a blocking one-shot write of 0 to T:TASNAP, a fresh repeating read
    * of all 24 hipot devices, then showing the plot.
    */
   private void hipotPlot()
   {
      PowerLeads.this.startSetJob(PowerLeads.this.initSetJob("T:TASNAP", 0, 2, 0));
      try
      {
         // Stops any earlier hipot job so repeated clicks leave only one running.
         if (hipotJob != null) stopJob(hipotJob);
         hipotJob = PowerLeads.this.initJob(PowerLeads.this.hipotLeadVolts, 8, 158);
         PowerLeads.startJob(hipotJob);
      }
      catch (Exception e)
      {
         messages.info(e.getMessage(), Color.red);
      }
      if (hiPlot == null) hiPlot = new SummaryPlotPanel("Power Leads Hipot Plot");
      hiPlot.setVisible(true);
      // Passes snapVolts as it stands at this moment; values from the job just started arrive in
      // the same static array later through readings().
      hiPlot.updateVoltages(PowerLeads.snapVolts);
   }

   /**
    * Called for each device of a setting job. Only T_QARSTR, the first of the 24 reset devices,
    * updates the label and the database row, so resetting all houses records one timestamp rather
    * than 24.
    */
   @Override
   public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context)
   {
      String errorMessage;
      String date;

      DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
      DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);

      if (error != 0)
      {
         errorMessage = new String("Error setting " + device.getDeviceName() + " = " + AcnetError.getText(error));
         messages.info(errorMessage, Color.red);
      }
      else if (device.getDeviceName().endsWith("QARSTR"))
      {
         // Builds the text from the default locale's short date and short time styles.
         date = new String(defaultDate.format(new Date()).toString() + " " + shortTime.format(new Date()).toString());
         resetLabel.setText("Extrema Reset:  " + date);
         try
         {
            // Stores the same text the label shows, so getResetDate returns it when the next frame
            // is built; a failure is only printed and leaves the label already changed.
            ADBS.execute("UPDATE appdb.appuser.qpm_resets SET lead = '" + date + "' where house = 'A1'");
         }
         catch (Exception e)
         {
            System.out.println(e.getMessage());
         }
      }
   }

   /**
    * Scalar path: a good value goes to Qpm.data.setQpmData; an error is printed and shown in red.
    */
   @Override
   public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading)
   {
      String errorMessage;

      if (error == 0) Qpm.data.setQpmData(device, reading);

      else
      {
         errorMessage = new String("Error reading " + device.getDeviceName() + " = " + AcnetError.getText(error));
         System.out.println(errorMessage);
         messages.info(errorMessage, java.awt.Color.red);
      }
   }

   /**
    * Receives setting arrays through the SettingArrayCallback interface; a good array goes to
    * Qpm.data.setQpmSetData, an error is printed and shown in red.
    */
   @Override
   public void settings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] setting)
   {
      String errorMessage;

      if (error == 0) Qpm.data.setQpmSetData(device, setting);

      else
      {
         errorMessage =
            new String("Error reading setting from " + device.getDeviceName() + " = " + AcnetError.getText(error));
         System.out.println(errorMessage);
         messages.info(errorMessage, java.awt.Color.red);
      }
   }

   /**
    * Array path for the lead, extrema and hipot jobs. The first four characters of the name string
    * pick the house from Qpm.data.houseMap before the error is checked, so every device name must
    * have a key there; SNAP devices fill snapVolts for that house and all others go to
    * Qpm.data.setQpmReadData.
    */
   @Override
   public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] reading)
   {
      int i, house;
      String errorMessage;
      String key;

      key = device.getNameString().substring(0, 4);
      house = Qpm.data.houseMap.get(key).intValue();

      if (error == 0)
      {
         if (device.getDeviceName().endsWith("SNAP"))
         {
            for (i = 0; i < reading.length; i++)
               snapVolts[house][i] = reading[i] / snapFactor;
         }
         else Qpm.data.setQpmReadData(device, reading);
      }
      else
      {
         errorMessage = new String("Error reading " + device.getDeviceName() + " = " + AcnetError.getText(error));
         System.out.println(errorMessage);
      }
   }
   /**
    * Builds but does not start a job that reads each named device whole every updateTime (1000) ms
    * and delivers results to this frame. A missing connection is only printed; a null DAQ user
    * throws, which leaves the caller's job field null.
    */
   public DaqJob initJob(String device[]) throws Exception
   {
      if (!ApplicationManager.getDaeSupport().isConnected())
         System.out.println("First Connect to DAE");

      // create a site specific user from connection
      DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
      if (user == null) throw new Exception("connection is unavailable");

      // create a list of devices we are interested in.
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      for (int i = 0; i < device.length; i++)
      {
         AcceleratorDevice name = new AcceleratorDevice(device[i]);
         item.addDevice(name);
      }

      DataSource from = new AcceleratorSource();

      DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

      // The event repeats, so the job keeps delivering readings until stopJob is called.
      DeltaTimeEvent event = new DeltaTimeEvent(updateTime);

      DaqJobControl control = new DaqJobControl();

      return new DaqJob(from, to, item, event, user, control);

   }

   /**
    * Same as initJob(String[]) except each device is read with the given length at the given
    * offset, passing 12 where the setting builders pass 13.
    */
   public DaqJob initJob(String device[], int length, int offset) throws Exception
   {
      if (!ApplicationManager.getDaeSupport().isConnected())
         System.out.println("First Connect to DAE");

      DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
      if (user == null) throw new Exception("connection is unavailable");

      // create a list of devices we are interested in.
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      for (int i = 0; i < device.length; i++)
      {
         AcceleratorDevice name = new AcceleratorDevice(device[i], 12, length, offset);
         item.addDevice(name);
      }

      DataSource from = new AcceleratorSource();

      DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

      DeltaTimeEvent event = new DeltaTimeEvent(updateTime);

      DaqJobControl control = new DaqJobControl();

      return new DaqJob(from, to, item, event, user, control);

   }

   /**
    * Builds but does not start a one-shot job that writes the same value to every listed device at
    * the given length and offset; the integer is boxed as a Double for the SettingHolder.
    */
   public DaqJob initSetJob(String setdevices[], int setting, int length, int offset)
   {
      if (!ApplicationManager.getDaeSupport().isConnected())
         System.out.println("First Connect to DAE");

      DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      for (int i = 0; i < setdevices.length; i++)
         item.addDevice(new AcceleratorDevice(setdevices[i], 13, length, offset, new SettingHolder(new Double(setting))));

      // This frame is both the setting source and, as the trailing comment says, the
      // SettingArrayCallback.
      DataSource from = new UserSettingSource(this); // SettingArrayCallback
      AcceleratorDisposition to = new AcceleratorDisposition();
      OnceImmediateEvent event = new OnceImmediateEvent();

      DaqJobControl control = new DaqJobControl();

      DaqJob job = new DaqJob(from, to, item, event, user, control);
      return job;
   }

   /**
    * Single-device form of initSetJob; hipotPlot uses it to write 0 to T:TASNAP.
    */
   public DaqJob initSetJob(String setdevice, int setting, int length, int offset)
   {
      if (!ApplicationManager.getDaeSupport().isConnected())
         System.out.println("First Connect to DAE");

      DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      item.addDevice(new AcceleratorDevice(setdevice, 13, length, offset, new SettingHolder(new Double(setting))));

      DataSource from = new UserSettingSource(this); // SettingArrayCallback
      AcceleratorDisposition to = new AcceleratorDisposition();
      OnceImmediateEvent event = new OnceImmediateEvent();

      DaqJobControl control = new DaqJobControl();

      DaqJob job = new DaqJob(from, to, item, event, user, control);
      return job;
   }

   /**
    * Static so the window adapter can reach it; returns after setup, not when data arrives, and
    * only prints failures.
    */
   public static void startJob(DaqJob anyJob)
   {
      try
      {
         anyJob.start();
         anyJob.waitForSetup();
      }
      catch (Exception e)
      {
         System.out.println("exception =" + e.getMessage());
      }
   }

   /**
    * Blocks the caller until the one-shot job completes; an exception is printed, and "Finished
    * set job" is printed either way.
    */
   public void startSetJob(DaqJob job)
   {
      try
      {
         job.start();
         job.waitForCompletion();
      }
      catch (Exception e)
      {
         System.out.println("exception =" + e);
      }
      System.out.println("Finished set job");
   }

   /**
    * Exceptions from stop are printed and swallowed, so callers always go on to null their field.
    */
   public static void stopJob(DaqJob ajob)
   {
      try
      {
         ajob.stop();
      }
      catch (Exception e)
      {
         System.out.println(e.getMessage());
      }
   }

   //******************************
   //DAE Connection Callbacks.
   //******************************

   @Override
   public void daeException(Exception exception)
   {
   }

   @Override
   public void daeStatusChange(short oldStatus, short newStatus)
   {
      // Status 2 builds and starts new lead and extrema jobs; any other status stops them.
      if (newStatus == 2)
      {
         try
         {
            leadJob = initJob(allLeadVolts);
            startJob(leadJob);
            extremaJob = initJob(leadTolerance);
            startJob(extremaJob);
         }
         catch (Exception e)
         {
            System.out.println(e.getMessage());
         }
      }
      else if (newStatus != 2)
      {
         // Each loop body runs at most once because it nulls the field it tests.
         while(leadJob != null) { stopJob(leadJob); leadJob = null; }
         while( extremaJob != null) { stopJob(extremaJob); extremaJob = null; }
      }
   }

   @Override
   public void settingsLockChange(boolean newVal)
   {
   }

   /**
    * Runs on the Timer thread every 2 s and hands its work to the Swing event thread, where the
    * sector buttons change sector. The four flag combinations are mutually exclusive, so exactly
    * one label state is applied per tick.
    */
   class LeadUpdater extends TimerTask
   {
      @Override
      public void run()
      {
         // invokeLater keeps all table and label changes on the Swing thread; the timer thread
         // itself touches no component.
         SwingUtilities.invokeLater(() -> {
            update();
            // Both flows on gives green high-energy text, low only yellow, neither red, and high
            // only red low-off text.
            boolean hiFlowOn = TevQpmData.isHiFlowOn(sector);
            if (hiFlowOn && TevQpmData.isLoFlowOn(sector))
            {
               leadFlowLabel.setForeground(TevQpmTableModel.mygreen);
               leadFlowLabel.setText("    High Energy Lead Flow is On");
            }
            if (TevQpmData.isLoFlowOn(sector) && !hiFlowOn)
            {
               leadFlowLabel.setForeground(Color.yellow);
               leadFlowLabel.setText("    Low Energy Lead Flow is On");
            }
            if (!hiFlowOn && !TevQpmData.isLoFlowOn(sector))
            {
               leadFlowLabel.setForeground(Color.red);
               leadFlowLabel.setText("    Lead Flows are Off");
            }
            if (hiFlowOn && !TevQpmData.isLoFlowOn(sector))
            {
               leadFlowLabel.setForeground(Color.red);
               leadFlowLabel.setText("    Low Energy Lead Flow is Off");
            }
         });
      }
   }

   /**
    * Copies one sector's block of Qpm.data into its four tables. Lead j owns rslts[41*j] to
    * rslts[41*j + 40]: index 41*j + 40 is one value per lead shown in row 2, while column i uses
    * the groups at 41*j + 4*i + 8 to 11 and 24 to 27. Synchronized on the frame, so two calls
    * never interleave their use of rslts.
    */
   public synchronized void update()
   {
      int i;
      int j;

      double[] highXLimit = new double[8];
      double[] lowXLimit = new double[8];
      double resistances[] = new double[40];

      rslts = Qpm.data.getLeadData(sector);

      if (rslts != null) //Make sure array is not null at start.
      {
         // Global houses 3 and 15, reached only in sectors A and D, show four columns; every other
         // house shows two.
         for (j = 0; j < 4; j++) //Leads per Sector loop.
         {
            if (((4 * sector) + j != 3) && ((4 * sector) + j != 15)) //Normal Case.
            {
               for (i = 0; i < 2; i++)// Max & Min loop.
               {
                  // Row 9 limit: value at +26 minus value at +27 times value at +11. Example for j
                  // = 1, i = 1: indices 71, 72 and 56; with 0.005, 0.0001 and 20 this is 0.005 -
                  // 0.002 = 0.003, shown as 3.0.
                  highXLimit[i] =
                     rslts[(41 * j) + (4 * i) + 26] - (rslts[(41 * j) + (4 * i) + 27] * rslts[(41 * j) + (4 * i) + 11]);
                  lowXLimit[i] =
                     rslts[(41 * j) + (4 * i) + 24] - (rslts[(41 * j) + (4 * i) + 25] * rslts[(41 * j) + (4 * i) + 9]);

                  // Row 1 shows rslts[41*j + i] times 1000; rows 3 and 4 repeat the limit formulas
                  // with the lead's value at +40 in place of +11 and +9.
                  tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[i + 41 * j] * 1000), 1, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + 40]), 2, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 26] - (rslts[(41 * j)
                     + (4 * i) + 27] * rslts[(41 * j) + 40])) * 1000.0), 3, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 24] - (rslts[(41 * j)
                     + (4 * i) + 25] * rslts[(41 * j) + 40])) * 1000.0), 4, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + i + 4]), 5, i);

                  // Rows 7 and 11 add the values at +10 and +8 to the high and low limits computed
                  // above.
                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 10] + highXLimit[i])
                     * 1000.0), 7, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + (4 * i) + 11]), 8, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((highXLimit[i]) * 1000.0), 9, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 8] + lowXLimit[i])
                     * 1000.0), 11, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + (4 * i) + 9]), 12, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((lowXLimit[i]) * 1000.0), 13, i);

                  // Rows 15 and 16 are scaled by 1000 and rows 18 and 19 by 1,000,000;
                  // setLeadTolerance divides by the same factors when a user edits them.
                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 24]) * 1000.0), 16, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 25]) * 1000000.0), 19, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 26]) * 1000.0), 15, i);

                  tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 27]) * 1000000.0), 18, i);
               }
            }

            else //Special Cases if Lead is 3 or 15.
            {
               if (((sector * 4) + j == 3) || ((sector * 4) + j == 15))
               { //One Table per device holds all 4 channels.
                  // Same cells as the two-column case over i = 0 to 3; the largest index, 41*j +
                  // 12 + 27 = 41*j + 39, stays inside lead j's 41 values.
                  for (i = 0; i < 4; i++)
                  {
                     highXLimit[i] =
                        rslts[(41 * j) + (4 * i) + 26] - (rslts[(41 * j) + (4 * i) + 27] * rslts[(41 * j) + (4 * i) + 11]);
                     lowXLimit[i] =
                        rslts[(41 * j) + (4 * i) + 24] - (rslts[(41 * j) + (4 * i) + 25] * rslts[(41 * j) + (4 * i) + 9]);

                     // Row 1 is written to the inner leadTable directly as well as through the
                     // table's own setValueAt.
                     tevLeadTable[(sector * 4) + j].leadTable.setValueAt(new Float(rslts[i + 41 * j] * 1000), 1, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[i + 41 * j] * 1000), 1, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + 40]), 2, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 26] - (rslts[(41 * j)
                        + (4 * i) + 27] * rslts[(41 * j) + 40])) * 1000.0), 3, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 24] - (rslts[(41 * j)
                        + (4 * i) + 25] * rslts[(41 * j) + 40])) * 1000.0), 4, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + i + 4]), 5, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 10] + highXLimit[i])
                        * 1000.0), 7, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + (4 * i) + 11]), 8, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((highXLimit[i]) * 1000.0), 9, i);

                     tevLeadTable[(sector * 4) + j]
                           .setValueAt(new Float((rslts[(41 * j) + (4 * i) + 8] + lowXLimit[i]) * 1000.0), 11, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float(rslts[(41 * j) + (4 * i) + 9]), 12, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((lowXLimit[i]) * 1000.0), 13, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 24]) * 1000.0),
                           16, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 25]) * 1000000.0),
                           19, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 26]) * 1000.0),
                           15, i);

                     tevLeadTable[(sector * 4) + j].setValueAt(new Float((rslts[(41 * j) + (4 * i) + 27]) * 1000000.0),
                           18, i);
                  }
               }
            }
         }
      }

      // Once summaryPlot has run, each tick also pushes the summary values to sPlot; that static
      // call does not depend on the sector.
      if (plottingSummary)
      {
         resistances = TevQpmData.getLeadSummaryData();
         sPlot.updateResistances(resistances);
      }
   }

   //*****************************
   //Constructor.
   //*****************************
	   public PowerLeads()
   {
      // Builds the layout, schedules LeadUpdater, tries to start the lead and extrema jobs, fills
      // toleranceMap and registers the sector and house actions; sector stays 0 throughout, so
      // sector A is shown first.
      super.setSize(850, 650);
      setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);

      JPanel messagePanel = new JPanel(new BorderLayout());
      messagePanel.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createLineBorder(java.awt.Color.blue), "Messages", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));

      messages = new ApplicationMessageWindow(5, 115);
      messages.setBackground(Color.black);
      messages.setVisible(true);
      messagePanel.add(messages, BorderLayout.CENTER);

      JPanel labelPanel = new JPanel();
      leadFlowLabel = new JLabel("Getting Lead Flow Status");

      GridBagLayout gbl = new GridBagLayout();
      displayPanel.setLayout(gbl);

      //constructor all Tables in array.
      for (int i = 0; i < 24; i++)
         tevLeadTable[i] = new PowerLeadTable(i);

      tableLabelPanel.setLayout(new BorderLayout());
      tableUnitsPanel.setLayout(new BorderLayout());

      tableLabelPanel.add(new PowerLeadTable("Label"), BorderLayout.CENTER);
      tableLabelPanel.setMinimumSize(new Dimension(80, 300));

      tableUnitsPanel.add(new PowerLeadTable("Units"), BorderLayout.CENTER);
      tableUnitsPanel.setMinimumSize(new Dimension(55, 300));

      // gridx -1 is GridBagConstraints.RELATIVE, so each later panel goes after the previous one
      // in a single row; the weights 6, 10 per circuit and 3 share extra width among labels,
      // circuits and units.
      gbl.setConstraints(tableLabelPanel, new GridBagConstraints(0, 0, 30, 100, 6.0, 6.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      tableLabelPanel.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createLineBorder(java.awt.Color.BLUE), "Data", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));

      tableUnitsPanel.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createLineBorder(java.awt.Color.blue), "Units", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));

      displayPanel.add(tableLabelPanel);

      for (int i = 0; i < 4; i++)
      {
         circuitPanel[i] = new JPanel(new BorderLayout());
         circuitPanel[i].setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(java.awt.Color.BLUE), TevQpm.circuitNames[i], TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));

         gbl.setConstraints(circuitPanel[i], new GridBagConstraints(-1, 0, 30, 100, 10.0, 10.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
         displayPanel.add(circuitPanel[i]);
      }

      gbl.setConstraints(tableUnitsPanel, new GridBagConstraints(-1, 0, 30, 100, 3.0, 3.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      displayPanel.add(tableUnitsPanel);

      // sector is still 0 during construction, so houseLabel is always created before labelPanel
      // adds it and the sector actions change its text.
      if (sector == 0)
         houseLabel = new JLabel("Sector  = A Sector              ");

      // Runs the database query on the constructing thread to fill the label.
      resetLabel = new JLabel("Extrema Reset :  " + getResetDate());

      JLabel spacer = new JLabel("          ");

      JButton resetExtrema = new JButton("Reset Extrema");
      JButton summary = new JButton("Summary Display");
      JButton hipot = new JButton("Hipot Plot");

      labelPanel.add(houseLabel);
      labelPanel.add(resetLabel);
      labelPanel.add(spacer);
      labelPanel.add(resetExtrema);
      labelPanel.add(summary);
      labelPanel.add(hipot);

      // Add the daeConnectionListener
      ApplicationManager.getDaeSupport().addDaeConnectionListener(this);

      addWindowListener(new FrameWindowAdapter());

      summary.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            summaryPlot(evt);
         }
      });

      resetExtrema.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            resetExt();
         }
      });

      hipot.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            hipotPlot();
         }
      });

      // With sector 0 these are tables 0 to 3, the same ones aSectorA installs.
      circuitPanel[0].add(tevLeadTable[sector], BorderLayout.CENTER);
      circuitPanel[1].add(tevLeadTable[sector + 1], BorderLayout.CENTER);
      circuitPanel[2].add(tevLeadTable[sector + 2], BorderLayout.CENTER);
      circuitPanel[3].add(tevLeadTable[sector + 3], BorderLayout.CENTER);

      // Width 140 leaves room for the four-column table 3; the D action uses the same width and
      // the other sectors 45.
      circuitPanel[3].setMinimumSize(new Dimension(140, 300));

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(displayPanel, BorderLayout.CENTER);
      getContentPane().add(messagePanel, BorderLayout.SOUTH);
      getContentPane().add(labelPanel, BorderLayout.NORTH);

      LeadDisplayTimer = new Timer();
      // First run after updateTime (1000 ms), then every 2000 ms; a Timer made this way runs on a
      // non-daemon thread until cancel() in FrameWindowAdapter.
      LeadDisplayTimer.schedule(new LeadUpdater(), updateTime, 2000L);

      // if connected to DAE at construction - initJob and start job here
      try
      {
         // If no DAQ user exists yet, initJob throws, the field stays null and nothing starts
         // here; daeStatusChange builds the jobs once the status becomes 2.
         leadJob = initJob(allLeadVolts);
         extremaJob = initJob(leadTolerance);
      }
      catch (Exception e)
      {
         System.out.println(e.getMessage());
      }
      if (leadJob != null) startJob(leadJob);
      if (extremaJob != null) startJob(extremaJob);

      // Element = 4*(column - 1) + k, with k = 0 for row 16, 1 for row 19, 2 for row 15 and 3 for
      // row 18, matching update()'s offsets 24 to 27 within each column's group.
      toleranceMap = new Hashtable<Point, Integer>();
      toleranceMap.put(new Point(15, 1), new Integer(2));
      toleranceMap.put(new Point(16, 1), new Integer(0));
      toleranceMap.put(new Point(18, 1), new Integer(3));
      toleranceMap.put(new Point(19, 1), new Integer(1));

      toleranceMap.put(new Point(15, 2), new Integer(6));
      toleranceMap.put(new Point(16, 2), new Integer(4));
      toleranceMap.put(new Point(18, 2), new Integer(7));
      toleranceMap.put(new Point(19, 2), new Integer(5));

      toleranceMap.put(new Point(15, 3), new Integer(10));
      toleranceMap.put(new Point(16, 3), new Integer(8));
      toleranceMap.put(new Point(18, 3), new Integer(11));
      toleranceMap.put(new Point(19, 3), new Integer(9));

      toleranceMap.put(new Point(15, 4), new Integer(14));
      toleranceMap.put(new Point(16, 4), new Integer(12));
      toleranceMap.put(new Point(18, 4), new Integer(15));
      toleranceMap.put(new Point(19, 4), new Integer(13));
      
      // Each sector action sets the label and sector, sets panel 3's width and swaps in tables
      // 4*sector to 4*sector + 3 with titles from TevQpm.circuitNames at the same indices;
      // update() fills them on the next tick.
      AbstractAction aSectorA = new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            houseLabel.setText("A Sector          ");
            sector = 0;
            circuitPanel[3].setMinimumSize(new Dimension(140, 300));
            for (int circuit = 0; circuit < 4; circuit++)
            {
               circuitPanel[circuit].setBorder(BorderFactory.createTitledBorder(
                  BorderFactory.createLineBorder(java.awt.Color.BLUE), TevQpm.circuitNames[circuit], TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));

               // Each panel holds exactly one table, so the previous sector's table is removed
               // before the new one is added.
               circuitPanel[circuit].removeAll();
               circuitPanel[circuit].add(tevLeadTable[circuit], BorderLayout.CENTER);
               if (circuit == 4) circuitPanel[circuit].setSize(100, 100);
            }
         }
      };

      AbstractAction aSectorB = new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            houseLabel.setText("B Sector         ");
            sector = 1;

            // Sectors B, C, E and F use width 45 because their fourth tables show only two
            // columns.
            circuitPanel[3].setMinimumSize(new Dimension(45, 300));
            for (int circuit = 0; circuit < 4; circuit++)
            {
               circuitPanel[circuit].setBorder(BorderFactory.createTitledBorder(
                  BorderFactory.createLineBorder(java.awt.Color.BLUE), TevQpm.circuitNames[4 + circuit], TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
               circuitPanel[circuit].removeAll();
               circuitPanel[circuit].add(tevLeadTable[circuit + 4], BorderLayout.CENTER);
            }
         }
      };
      AbstractAction aSectorC = new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            houseLabel.setText("C Sector          ");
            sector = 2;
            circuitPanel[3].setMinimumSize(new Dimension(45, 300));
            for (int circuit = 0; circuit < 4; circuit++)
            {
               circuitPanel[circuit].setBorder(BorderFactory.createTitledBorder(
                  BorderFactory.createLineBorder(java.awt.Color.BLUE), TevQpm.circuitNames[8 + circuit], TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
               circuitPanel[circuit].removeAll();
               circuitPanel[circuit].add(tevLeadTable[circuit + 8], BorderLayout.CENTER);
            }
         }
      };
      AbstractAction aSectorD = new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            houseLabel.setText("D Sector         ");
            sector = 3;
            circuitPanel[3].setMinimumSize(new Dimension(140, 300));
            for (int circuit = 0; circuit < 4; circuit++)
            {
               circuitPanel[circuit].setBorder(BorderFactory.createTitledBorder(
                  BorderFactory.createLineBorder(java.awt.Color.BLUE), TevQpm.circuitNames[12 + circuit], TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
               circuitPanel[circuit].removeAll();
               circuitPanel[circuit].add(tevLeadTable[circuit + 12], BorderLayout.CENTER);
            }
         }
      };

      AbstractAction aSectorE = new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            houseLabel.setText("E Sector          ");
            sector = 4;
            circuitPanel[3].setMinimumSize(new Dimension(45, 300));
            for (int circuit = 0; circuit < 4; circuit++)
            {
               circuitPanel[circuit].setBorder(BorderFactory.createTitledBorder(
                  BorderFactory.createLineBorder(java.awt.Color.BLUE), TevQpm.circuitNames[16 + circuit], TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
               circuitPanel[circuit].removeAll();
               circuitPanel[circuit].add(tevLeadTable[circuit + 16], BorderLayout.CENTER);
            }
         }
      };

      AbstractAction aSectorF = new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            houseLabel.setText("F Sector         ");
            sector = 5;
            circuitPanel[3].setMinimumSize(new Dimension(45, 300));
            for (int circuit = 0; circuit < 4; circuit++)
            {
               circuitPanel[circuit].setBorder(BorderFactory.createTitledBorder(
                  BorderFactory.createLineBorder(java.awt.Color.BLUE), TevQpm.circuitNames[20 + circuit], TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
               circuitPanel[circuit].removeAll();
               circuitPanel[circuit].add(tevLeadTable[circuit + 20], BorderLayout.CENTER);
            }
         }
      };

      for (int i = 0; i < 24; i++)
      {
         // Copying i into a final local gives each action its own house index; each call replaces
         // the reference in housePlot with a new HousePlot.
         final int index = i;
         circuitSelector[i] = new AbstractAction()
         {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
               PowerLeads.this.housePlot = new HousePlot(index);
            }
         };
      }

      // Sector actions are found by the names A_SECTOR through F_SECTOR in the frame's action map.
      getActionMap().put("A_SECTOR", aSectorA);
      getActionMap().put("B_SECTOR", aSectorB);
      getActionMap().put("C_SECTOR", aSectorC);
      getActionMap().put("D_SECTOR", aSectorD);
      getActionMap().put("E_SECTOR", aSectorE);
      getActionMap().put("F_SECTOR", aSectorF);

      // House keys map to index 4*sector + (circuit number - 1); for example C3 is 4*2 + 2 = 10.
      getActionMap().put("A1", circuitSelector[0]);
      getActionMap().put("A2", circuitSelector[1]);
      getActionMap().put("A3", circuitSelector[2]);
      getActionMap().put("A4", circuitSelector[3]);

      getActionMap().put("B1", circuitSelector[4]);
      getActionMap().put("B2", circuitSelector[5]);
      getActionMap().put("B3", circuitSelector[6]);
      getActionMap().put("B4", circuitSelector[7]);

      getActionMap().put("C1", circuitSelector[8]);
      getActionMap().put("C2", circuitSelector[9]);
      getActionMap().put("C3", circuitSelector[10]);
      getActionMap().put("C4", circuitSelector[11]);

      getActionMap().put("D1", circuitSelector[12]);
      getActionMap().put("D2", circuitSelector[13]);
      getActionMap().put("D3", circuitSelector[14]);
      getActionMap().put("D4", circuitSelector[15]);

      getActionMap().put("E1", circuitSelector[16]);
      getActionMap().put("E2", circuitSelector[17]);
      getActionMap().put("E3", circuitSelector[18]);
      getActionMap().put("E4", circuitSelector[19]);

      getActionMap().put("F1", circuitSelector[20]);
      getActionMap().put("F2", circuitSelector[21]);
      getActionMap().put("F3", circuitSelector[22]);
      getActionMap().put("F4", circuitSelector[23]);

      validate();
   }

   /**
    * Every close stops the hipot job and the display timer and decrements the instance count. The
    * lead and extrema jobs are stopped and the frame closed only when Qpm.decrFC() returns true.
    */
   class FrameWindowAdapter extends WindowAdapter
   {
      @Override
      public void windowClosing(WindowEvent e)
      {
	      // The hipot job is stopped on every close; the loop body runs at most once.
	      while( hipotJob != null) { PowerLeads.stopJob(hipotJob); hipotJob = null; }
	      // cancel stops further LeadUpdater runs; a run already queued with invokeLater can still
	      // call update() once more.
	      LeadDisplayTimer.cancel();
    	  Qpm.decrLeadsInstance();
    	  if(Qpm.decrFC())
    	  {
	    	  // Lead and extrema jobs are stopped only on this branch, before safeClose closes the
	    	  // frame.
	    	  while(leadJob != null) { PowerLeads.stopJob(leadJob); leadJob = null; }
	          while( extremaJob != null) { PowerLeads.stopJob(extremaJob); extremaJob = null; }
		      safeClose();
    	  }
      }
   }
}
