/*
 * Polls 25 array devices once per second and shows their bits as four tabbed tables: Current,
 * First and Latched, plus a Symbolic summary of all three. Readings arrive through readings(),
 * which writes nine 16-bit words per device into the shared static status array. A Timer task
 * passes update() to the Swing thread. update() decodes the words into set/reset cells of the
 * three data panes, then combines each cell's three flags into one symbol. reading() turns device
 * errors into "E" cells and gates a reset setting on a zero value from the RSTC device. Connection
 * status changes rebuild or stop the polling job, and closing the window cancels the timer and
 * unregisters the frame.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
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
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalStatusScaling;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class StatusDisplay extends JControlsFrame implements ReadingCallback,
  ReadingArrayCallback, DaeConnectionListener, DigitalStatusCallback,
  SettingCallback, SettingCompleteCallback
{
  private static final long serialVersionUID = 1L;
  /**
   * Opened in the desktop browser by HelpAction, which is bound to the frame's "HelpTopicsAction"
   * action key.
   */
  private static final String HELP_URI = "http://docs.example/issues/wiki/StatusDisplay";
  public PSReset              resetPS;
  /**
   * Read by reading() when the RSTC device returns zero: when selected, the user is asked to
   * confirm and a setting job writes 2 to T:TARSTC; when clear, only a warning dialog is shown.
   */
  public JCheckBox            frigOverride = new JCheckBox("Override Bad Frig",
                                             false);

  /**
   * Shows one character per cell that update() derives from the matching cells of the other three
   * panes; reading() writes "E" here on device errors. Like the other panes, it is static, so
   * every constructor call repoints it for all instances.
   */
  private static StatusPane   symbolPane;

  /**
   * Filled from words 0, 3 and 6 of each status row: the event, status and control words.
   */
  private static StatusPane   currentPane;

  /**
   * Filled from words 1, 4 and 7 of each status row; the constructor and error handling set these
   * words to 0xFFFF, so every bit of that pane shows as set.
   */
  private static StatusPane   firstPane;

  /**
   * Filled from words 2, 5 and 8 of each status row.
   */
  private static StatusPane   latchedPane;

  private static JTabbedPane  tabs;

  /**
   * Polled in this order by initJob, but the status row a device fills is chosen by
   * Qpm.data.houseMap from the first four characters of its name, not by its position here.
   */
  private static String[]     statusDevices =
                                            {
    "T:TAEVSC[]",
    "T:QASTAT[]",
    "T:QBSTAT[]",
    "T:QCSTAT[]",
    "T:QDSTAT[]",
    "T:QESTAT[]",
    "T:QFSTAT[]",
    "T:QGSTAT[]",
    "T:QHSTAT[]",
    "T:QISTAT[]",
    "T:QJSTAT[]",
    "T:QKSTAT[]",
    "T:QLSTAT[]",
    "T:QMSTAT[]",
    "T:QNSTAT[]",
    "T:QOSTAT[]",
    "T:QPSTAT[]",
    "T:QQSTAT[]",
    "T:QRSTAT[]",
    "T:QSSTAT[]",
    "T:QTSTAT[]",
    "T:QUSTAT[]",
    "T:QVSTAT[]",
    "T:QWSTAT[]",
    "T:QXSTAT[]"                       };

  /**
   * One row per device, nine words per row: words 0 to 2 are events, 3 to 5 status and 6 to 8
   * control, each as current, first, latched. Row k is drawn in pane column k + 1, because column
   * 0 holds the labels.
   */
  private static int[][]      status     = new int[25][9];

  /**
   * The polling job from initJob; daeStatusChange replaces it on reconnect and stops it otherwise.
   */
  private DaqJob              job;

  /**
   * Drives update() once a second; cancelled by FrameWindowAdapter when the window closes.
   */
  private Timer               statusDisplayTimer;

  /*
   * DigitalStatusCallback (non-Javadoc)
   * 
   * @see
   * gov.velvetro.controls.daq.callback.DigitalStatusCallback#digitalStatus(gov.velvetro
   * .controls.daq.items.WhatDaq, int, int, java.util.Date,
   * gov.velvetro.controls.daq.context.CollectionContext, java.lang.Object)
   */
  @Override
  public void digitalStatus(WhatDaq device, int type, int status, Date stamp,
    CollectionContext ctx, Object info)
  {
    // Prints diagnostics only and changes no display state. The cast to BasicStatus sits outside
    // the try, so any other info type throws ClassCastException out of the callback.
    System.out.println(Integer
      .toHexString(((BasicStatus) info).getRawInt()));
    System.out.println(info.getClass().getName());
    // unscale() may throw; its message is printed and the hash code is still printed afterwards.
    DigitalStatusScaling test = new DigitalStatusScaling();
    try
    {
      System.out.println(test.unscale(info));
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }
    System.out.println(info.hashCode());
  }

  // implements SettingCallback
  /*
   * (non-Javadoc)
   * 
   * 
   * @see gov.velvetro.controls.daq.callback.SettingCallback#setting(gov.velvetro.controls
   * .daq.items.WhatDaq, int, int, java.util.Date,
   * gov.velvetro.controls.daq.context.CollectionContext, double)
   */
  @Override
  public void setting(WhatDaq whatdaq, int whatDaqType,
    int requestedStatus, Date timeStamp, CollectionContext collCtx,
    double requestedSetValue)
  {
  }

  // implements SettingCompleteCallback

  /*
   * (non-Javadoc)
   * @see
   * gov.velvetro.controls.daq.callback.SettingCompleteCallback#settingComplete(gov
   * .fnal.controls.daq.items.WhatDaq, int, int, java.util.Date,
   * gov.velvetro.controls.daq.context.CollectionContext)
   */
  @Override
  public void settingComplete(WhatDaq whatdaq, int whatDaqType,
    int returnedStatus, Date timeStamp, CollectionContext collCtx)
  {
  }

  // implements ReadingArrayCallback

  /*
   * (non-Javadoc)
   * 
   * @see
   * gov.velvetro.controls.daq.callback.ReadingArrayCallback#readings(gov.velvetro.controls
   * .daq.items.WhatDaq, int, int, java.util.Date,
   * gov.velvetro.controls.daq.context.CollectionContext, double[])
   */
  @Override
  public void readings(WhatDaq device, int type, int error, Date stamp,
    CollectionContext ctx, double[] results)
  {
    // The first four characters select the row, e.g. "T:QASTAT[]" gives the key "T:QA". The key
    // must be present in Qpm.data.houseMap, otherwise intValue() is called on null.
    String device_name = device.getDeviceName();
    String node = device_name.substring(0, 4);
    int node_index = Qpm.data.houseMap.get(node).intValue();

    // On an error nothing is stored, so the row keeps its previous words and the panes go on
    // showing them.
    if (error == 0)
    {
      for (int j = 0; j < results.length; j++)
      {
        // Negative elements are skipped, leaving that word at its earlier value; the others are
        // truncated to int.
        if (results[j] >= 0)
        {
          // Indexes 0 to 23 fill rows 1 to 24, and any index above 23 fills row 0, which is drawn
          // in the "TC" column. For example, index 5 fills row 6, shown in pane column 7.
          if (node_index < 24)
            status[node_index + 1][j] = (int) results[j];
          if (node_index > 23)
            status[0][j] = (int) results[j];
        }
      }
    }
  }

  // implements ReadingCallback

  /*
   * (non-Javadoc)
   * 
   * @see
   * gov.velvetro.controls.daq.callback.ReadingCallback#reading(gov.velvetro.controls.daq
   * .items.WhatDaq, int, int, java.util.Date,
   * gov.velvetro.controls.daq.context.CollectionContext, double)
   */
  @Override
  public void reading(WhatDaq device, int type, int error, Date stamp,
    CollectionContext ctx, double result)
  {
    // Loop counter for the error-marking loops below.
    int ii;
    // Only a successful scalar reading of a name ending in "RSTC" is checked; the only such device
    // in this class is T:TARSTC, read once by qpmReset().
    if ((error == 0) && (device.getDeviceName().endsWith("RSTC")))
    {
      if (result == 0)
      {
        if (frigOverride.isSelected())
        {
          // showConfirmDialog returns 0 (YES_OPTION) only when the user picks Yes. No and Cancel
          // skip the setting.
          if (JOptionPane.showConfirmDialog(this, "OVERRIDING BAD FRIG") == 0)
          {
            try
            {
              // Writes the value 2 with count 4 and offset 0; startSetJob blocks until that job
              // completes and reports its own failures, so this catch only sees errors from
              // building the job.
              startSetJob(initSetJob("T:TARSTC", 2, 4, 0));
            }
            catch (Exception exception)
            {
              System.out.println(exception.getMessage());
              Qpm.tevQpm.messages.info(
                "Error on setting of T:TARSTC " + exception.getMessage(),
                Color.red);
            }
          }
        }
        else
          JOptionPane.showMessageDialog(this,
            "BAD FRIG -- HWL WILL NOT RESET");
      }
    }
    // Error handling runs for every device, including T:TARSTC, whose key is "T:TA", the same as
    // "T:TAEVSC[]".
    String device_name = device.getDeviceName();
    String node = device_name.substring(0, 4);
    int node_index = Qpm.data.houseMap.get(node).intValue();

    if (error != 0)
    {
      // For a failed device, words 1, 4 and 7 become 0xFFFF so every First bit shows as set, and
      // every symbolic cell of its column (node_index + 2, matching row node_index + 1) becomes
      // "E". update() overwrites these cells on its next pass, except where only the First flag is
      // set, which no symbol rule matches.
      if (node_index < 24)
      {
        for (ii = 1; ii < 9; ii += 3)
          status[node_index + 1][ii] = 0xFFFF;
        for (int i = 0; i < 16; i++)
        {
          symbolPane.setEvent(i, node_index + 2, "E");
          symbolPane.setControl(i, node_index + 2, "E");
        }
        for (int i = 0; i < 13; i++)
        {
          symbolPane.setStatus(i, node_index + 2, "E");
        }
      }
      // Only index exactly 25 marks row 0 and symbolic column 1 here.
      if (node_index == 25)
      {
        for (ii = 1; ii < 9; ii += 3)
          status[0][ii] = 0xFFFF;
        for (int i = 0; i < 16; i++)
        {
          symbolPane.setEvent(i, 1, "E");
          symbolPane.setControl(i, 1, "E");
        }
        for (int i = 0; i < 13; i++)
        {
          symbolPane.setStatus(i, 1, "E");
        }
      }
      try
      {
        // The error is also posted in red to the shared message area; a failure while formatting
        // it is only printed.
        Qpm.tevQpm.messages.info(device.getNameString()
          + " returned error "
          + AcnetError.errorCodeToText(error), Color.red);
      }
      catch (Exception exception1)
      {
        System.out.println(exception1.getMessage());
      }
    }
  }

  // init acquisition job

  /**
   * initJob
   * <p>
   * init acquisition job
   * </p>
   * 
   * @return the periodic status acquisition job
   */
  private DaqJob initJob() throws Exception
  {
    // Throws before building anything when no DAQ user is available; callers catch this and print
    // it.
    DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
    if (user == null)
      throw new Exception("connection not available");

    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    // All 25 status devices go into one item, so a single job polls them together.
    for (int i = 0; i < statusDevices.length; i++)
    {
      AcceleratorDevice name = new AcceleratorDevice(statusDevices[i]);
      item.addDevice(name);
    }

    DataSource from = new AcceleratorSource();
    // The frame itself is handed to the disposition; it implements the reading and array callbacks
    // that receive the results.
    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

    // poll the events group every 1000 mS
    DeltaTimeEvent event = new DeltaTimeEvent(1000);

    // The job is only built here; callers start it with TevQpm.startJob and keep it in the job
    // field so it can be stopped later.
    DaqJobControl control = new DaqJobControl();
    return new DaqJob(from, to, item, event, user, control);
  }

  /**
   * Starts a job and blocks the calling thread until it finishes. Failures are printed and posted
   * in red, never rethrown.
   */
  public void startSetJob(DaqJob job1)
  {
    try
    {
      job1.start();
      job1.waitForCompletion();
    }
    catch (Exception e)
    {
      System.out.println("exception =" + e);
      Qpm.tevQpm.messages.info(
        "Error starting setting job " + e.getMessage(), Color.red);
    }
  }

  public DaqJob initOneShotReadJob(String device, int count, int offset)
    throws Exception
  {
    // Same user check as initJob, with its own message.
    DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

    if (user == null)
      throw new Exception("connection is unavailable");

    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    AcceleratorDevice name = new AcceleratorDevice(device,
      12, count, offset);

    item.addDevice(name);

    DataSource from = new AcceleratorSource();
    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
    // Fires once, immediately, so the device is read a single time rather than polled; results
    // come back through this frame's callbacks.
    OnceImmediateEvent event = new OnceImmediateEvent();
    DaqJobControl control = new DaqJobControl();

    return new DaqJob(from, to, item, event, user, control);

  }

  // user-initiated setting

  public DaqJob initSetJob(String device, int value, int count, int offset)
    throws Exception
  {
    DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

    if (user == null)
      throw new Exception("connection is unavailable");

    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    // The int value is boxed as a Double inside the SettingHolder that carries the setting to the
    // device.
    AcceleratorDevice name = new AcceleratorDevice(device,
      13, count, offset, new SettingHolder(
        new Double(value)));

    item.addDevice(name);

    // The direction is reversed from the read jobs: data comes from a user-setting source built on
    // this frame and goes to the accelerator disposition.
    DataSource from = new UserSettingSource(this);
    AcceleratorDisposition to = new AcceleratorDisposition();
    OnceImmediateEvent event = new OnceImmediateEvent();
    DaqJobControl control = new DaqJobControl();

    return new DaqJob(from, to, item, event, user, control);
  }

  /**
   * Runs on the Timer's own thread; it only schedules work so that all table changes happen on the
   * Swing event thread.
   */
  class StatusUpdater extends TimerTask
  {
    public void run()
    {
      // invokeLater queues update() and returns at once, so a slow update never delays the timer.
      SwingUtilities.invokeLater(() -> StatusDisplay.this.update());
    }
  }

  /**
   * update
   * <p>
   * Refreshes the Current, First and Latched panes from the status words and
   * derives the Symbolic pane from them.
   * </p>
   */
  public void update()
  {
    // One mask per event row, from bit 15 down to bit 0: row 0, "Quench", tests 0x8000 and row 15
    // tests 0x0001.
    int[] event_masks =
                      {
      0x8000, 0x4000, 0x2000, 0x1000, 0x0800, 0x0400, 0x0200, 0x0100, 0x0080,
      0x0040, 0x0020, 0x0010, 0x0008, 0x0004, 0x0002, 0x0001              };

    // Thirteen masks for thirteen status rows. 0x0020 and the two top bits are absent, so row 8
    // tests 0x0010 and a word of 0x0020 sets no status cell.
    int[] status_masks =
                       {
      0x2000, 0x1000, 0x0800, 0x0400, 0x0200, 0x0100, 0x0080, 0x0040, 0x0010,
      0x0008, 0x0004, 0x0002, 0x0001                                        };

    // Same bit order as the event masks, one mask per control row.
    int[] control_masks =
                        {
      0x8000, 0x4000, 0x2000, 0x1000, 0x0800, 0x0400, 0x0200, 0x0100, 0x0080,
      0x0040, 0x0020, 0x0010, 0x0008, 0x0004, 0x0002, 0x0001              };

    for (int j = 0; j < 2; j++)
    {
      // Row k is written to column k + 1. For example, status[0][0] = 0x8001 sets Current event
      // rows 0 and 15 in column 1 ("TC") and resets the other fourteen.
      for (int k = 0; k < 25; k++)
      {
        for (int l = 0; l < 16; l++)
        {
          // Words 0, 1 and 2 feed the event tables of the Current, First and Latched panes.
          if ((event_masks[l] & status[k][0]) != 0)
            currentPane.setEvent(l, k + 1);
          else
            currentPane.resetEvent(l, k + 1);

          if ((event_masks[l] & status[k][1]) != 0)
            firstPane.setEvent(l, k + 1);
          else
            firstPane.resetEvent(l, k + 1);

          if ((event_masks[l] & status[k][2]) != 0)
            latchedPane.setEvent(l, k + 1);
          else
            latchedPane.resetEvent(l, k + 1);
        }

        // Words 3, 4 and 5 feed the status tables.
        for (int i1 = 0; i1 < 13; i1++)
        {
          if ((status_masks[i1] & status[k][3]) != 0)
            currentPane.setStatus(i1, k + 1);
          else
            currentPane.resetStatus(i1, k + 1);

          if ((status_masks[i1] & status[k][4]) != 0)
            firstPane.setStatus(i1, k + 1);
          else
            firstPane.resetStatus(i1, k + 1);

          if ((status_masks[i1] & status[k][5]) != 0)
            latchedPane.setStatus(i1, k + 1);
          else
            latchedPane.resetStatus(i1, k + 1);
        }

        // Words 6, 7 and 8 feed the control tables.
        for (int j1 = 0; j1 < 16; j1++)
        {
          if ((control_masks[j1] & status[k][6]) != 0)
            currentPane.setControl(j1, k + 1);
          else
            currentPane.resetControl(j1, k + 1);

          if ((control_masks[j1] & status[k][7]) != 0)
            firstPane.setControl(j1, k + 1);
          else
            firstPane.resetControl(j1, k + 1);

          if ((control_masks[j1] & status[k][8]) != 0)
            latchedPane.setControl(j1, k + 1);
          else
            latchedPane.resetControl(j1, k + 1);
        }

      }

    }

    // update Symbolic status
    for (int i = 0; i < 16; i++)
    {
      // Columns 2 to 25 are handled here and column 1 just after this loop, with the same rules.
      for (int j = 2; j < 26; j++)
      {
        // The three flags of a cell map to one symbol, with a set flag meaning "Bad" for Now and
        // First and "Yes" for Toggled, as showKey lists. Seven mutually exclusive tests cover
        // seven of the eight combinations; Current clear, First set and Latched clear matches
        // none, so that cell keeps its previous text, such as an "E" from reading().
        if ((currentPane.getEvent(i, j)) && (firstPane.getEvent(i, j))
          && (latchedPane.getEvent(i, j)))
          symbolPane.setEvent(i, j, "$");
        if ((currentPane.getEvent(i, j)) && (firstPane.getEvent(i, j))
          && (!latchedPane.getEvent(i, j)))
          symbolPane.setEvent(i, j, "%");
        if ((currentPane.getEvent(i, j)) && (!firstPane.getEvent(i, j))
          && (!latchedPane.getEvent(i, j)))
          symbolPane.setEvent(i, j, "/");
        if ((!currentPane.getEvent(i, j)) && (firstPane.getEvent(i, j))
          && (latchedPane.getEvent(i, j)))
          symbolPane.setEvent(i, j, "*");
        if ((currentPane.getEvent(i, j)) && (!firstPane.getEvent(i, j))
          && (latchedPane.getEvent(i, j)))
          symbolPane.setEvent(i, j, "S");
        if ((!currentPane.getEvent(i, j)) && (!firstPane.getEvent(i, j))
          && (latchedPane.getEvent(i, j)))
          symbolPane.setEvent(i, j, "+");
        if ((!currentPane.getEvent(i, j)) && (!firstPane.getEvent(i, j))
          && (!latchedPane.getEvent(i, j)))
          symbolPane.setEvent(i, j, "-");
      }

      // Column 1, the "TC" column drawn from status row 0, gets the same seven rules.
      if ((currentPane.getEvent(i, 1)) && (firstPane.getEvent(i, 1))
        && (latchedPane.getEvent(i, 1)))
        symbolPane.setEvent(i, 1, "$");
      if ((currentPane.getEvent(i, 1)) && (firstPane.getEvent(i, 1))
        && (!latchedPane.getEvent(i, 1)))
        symbolPane.setEvent(i, 1, "%");
      if ((currentPane.getEvent(i, 1)) && (!firstPane.getEvent(i, 1))
        && (!latchedPane.getEvent(i, 1)))
        symbolPane.setEvent(i, 1, "/");
      if ((!currentPane.getEvent(i, 1)) && (firstPane.getEvent(i, 1))
        && (latchedPane.getEvent(i, 1)))
        symbolPane.setEvent(i, 1, "*");
      if ((currentPane.getEvent(i, 1)) && (!firstPane.getEvent(i, 1))
        && (latchedPane.getEvent(i, 1)))
        symbolPane.setEvent(i, 1, "S");
      if ((!currentPane.getEvent(i, 1)) && (!firstPane.getEvent(i, 1))
        && (latchedPane.getEvent(i, 1)))
        symbolPane.setEvent(i, 1, "+");
      if ((!currentPane.getEvent(i, 1)) && (!firstPane.getEvent(i, 1))
        && (!latchedPane.getEvent(i, 1)))
        symbolPane.setEvent(i, 1, "-");
    }

    // Same symbol rules for the thirteen status rows.
    for (int i = 0; i < 13; i++)
    {
      for (int j = 2; j < 26; j++)
      {
        if ((currentPane.getStatus(i, j)) && (firstPane.getStatus(i, j))
          && (latchedPane.getStatus(i, j)))
          symbolPane.setStatus(i, j, "$");
        if ((currentPane.getStatus(i, j)) && (firstPane.getStatus(i, j))
          && (!latchedPane.getStatus(i, j)))
          symbolPane.setStatus(i, j, "%");
        if ((currentPane.getStatus(i, j)) && (!firstPane.getStatus(i, j))
          && (!latchedPane.getStatus(i, j)))
          symbolPane.setStatus(i, j, "/");
        if ((!currentPane.getStatus(i, j)) && (firstPane.getStatus(i, j))
          && (latchedPane.getStatus(i, j)))
          symbolPane.setStatus(i, j, "*");
        if ((currentPane.getStatus(i, j)) && (!firstPane.getStatus(i, j))
          && (latchedPane.getStatus(i, j)))
          symbolPane.setStatus(i, j, "S");
        if ((!currentPane.getStatus(i, j)) && (!firstPane.getStatus(i, j))
          && (latchedPane.getStatus(i, j)))
          symbolPane.setStatus(i, j, "+");
        if ((!currentPane.getStatus(i, j)) && (!firstPane.getStatus(i, j))
          && (!latchedPane.getStatus(i, j)))
          symbolPane.setStatus(i, j, "-");
      }

      if ((currentPane.getStatus(i, 1)) && (firstPane.getStatus(i, 1))
        && (latchedPane.getStatus(i, 1)))
        symbolPane.setStatus(i, 1, "$");
      if ((currentPane.getStatus(i, 1)) && (firstPane.getStatus(i, 1))
        && (!latchedPane.getStatus(i, 1)))
        symbolPane.setStatus(i, 1, "%");
      if ((currentPane.getStatus(i, 1)) && (!firstPane.getStatus(i, 1))
        && (!latchedPane.getStatus(i, 1)))
        symbolPane.setStatus(i, 1, "/");
      if ((!currentPane.getStatus(i, 1)) && (firstPane.getStatus(i, 1))
        && (latchedPane.getStatus(i, 1)))
        symbolPane.setStatus(i, 1, "*");
      if ((currentPane.getStatus(i, 1)) && (!firstPane.getStatus(i, 1))
        && (latchedPane.getStatus(i, 1)))
        symbolPane.setStatus(i, 1, "S");
      if ((!currentPane.getStatus(i, 1)) && (!firstPane.getStatus(i, 1))
        && (latchedPane.getStatus(i, 1)))
        symbolPane.setStatus(i, 1, "+");
      if ((!currentPane.getStatus(i, 1)) && (!firstPane.getStatus(i, 1))
        && (!latchedPane.getStatus(i, 1)))
        symbolPane.setStatus(i, 1, "-");

    }

    // Same symbol rules for the sixteen control rows.
    for (int i = 0; i < 16; i++)
    {
      for (int j = 2; j < 26; j++)
      {
        if ((currentPane.getControl(i, j)) && (firstPane.getControl(i, j))
          && (latchedPane.getControl(i, j)))
          symbolPane.setControl(i, j, "$");
        if ((currentPane.getControl(i, j)) && (firstPane.getControl(i, j))
          && (!latchedPane.getControl(i, j)))
          symbolPane.setControl(i, j, "%");
        if ((currentPane.getControl(i, j)) && (!firstPane.getControl(i, j))
          && (!latchedPane.getControl(i, j)))
          symbolPane.setControl(i, j, "/");
        if ((!currentPane.getControl(i, j)) && (firstPane.getControl(i, j))
          && (latchedPane.getControl(i, j)))
          symbolPane.setControl(i, j, "*");
        if ((currentPane.getControl(i, j)) && (!firstPane.getControl(i, j))
          && (latchedPane.getControl(i, j)))
          symbolPane.setControl(i, j, "S");
        if ((!currentPane.getControl(i, j)) && (!firstPane.getControl(i, j))
          && (latchedPane.getControl(i, j)))
          symbolPane.setControl(i, j, "+");
        if ((!currentPane.getControl(i, j)) && (!firstPane.getControl(i, j))
          && (!latchedPane.getControl(i, j)))
          symbolPane.setControl(i, j, "-");
      }

      if ((currentPane.getControl(i, 1)) && (firstPane.getControl(i, 1))
        && (latchedPane.getControl(i, 1)))
        symbolPane.setControl(i, 1, "$");
      if ((currentPane.getControl(i, 1)) && (firstPane.getControl(i, 1))
        && (!latchedPane.getControl(i, 1)))
        symbolPane.setControl(i, 1, "%");
      if ((currentPane.getControl(i, 1)) && (!firstPane.getControl(i, 1))
        && (!latchedPane.getControl(i, 1)))
        symbolPane.setControl(i, 1, "/");
      if ((!currentPane.getControl(i, 1)) && (firstPane.getControl(i, 1))
        && (latchedPane.getControl(i, 1)))
        symbolPane.setControl(i, 1, "*");
      if ((currentPane.getControl(i, 1)) && (!firstPane.getControl(i, 1))
        && (latchedPane.getControl(i, 1)))
        symbolPane.setControl(i, 1, "S");
      if ((!currentPane.getControl(i, 1)) && (!firstPane.getControl(i, 1))
        && (latchedPane.getControl(i, 1)))
        symbolPane.setControl(i, 1, "+");
      if ((!currentPane.getControl(i, 1)) && (!firstPane.getControl(i, 1))
        && (!latchedPane.getControl(i, 1)))
        symbolPane.setControl(i, 1, "-");
    }

  }

  /**
   * A panel of three tables: 16 event rows, 13 status rows and 16 control rows, each with a label
   * column and 25 data columns. Data cells start as "" and become Integer 1 or 0 in the data
   * panes, or one-character strings in the symbolic pane.
   */
  class StatusPane extends JPanel
  {
    private static final long serialVersionUID = 1L;
    private JTable            eventTable;

    private JTable            statusTable;

    private JTable            controlTable;

    private JTable            keyTable;

    private JScrollPane       eventPane;

    private JScrollPane       statusPane;

    private JScrollPane       controlPane;

    private JScrollPane       keyPane;

    private JPanel            tableBox   = new JPanel();

    /**
     * Marks a cell as set with Integer 1, the only value the get methods read as true.
     */
    public void setEvent(int row, int col)
    {
      eventTable.setValueAt(new Integer(1), row, col);
    }

    /**
     * Stores arbitrary text, used for the symbolic pane's symbols and "E" markers.
     */
    public void setEvent(int row, int col, String info)
    {
      eventTable.setValueAt(info, row, col);
    }

    /**
     * True only for Integer 1; a cell still holding "" or a symbol string reads as false.
     */
    public boolean getEvent(int row, int col)
    {
      if (eventTable.getValueAt(row, col).equals(new Integer(1)))
        return true;

      return false;
    }

    public void setStatus(int row, int col)
    {
      statusTable.setValueAt(new Integer(1), row, col);
    }

    public void setStatus(int row, int col, String info)
    {
      statusTable.setValueAt(info, row, col);
    }

    public boolean getStatus(int row, int col)
    {
      if (statusTable.getValueAt(row, col).equals(new Integer(1)))
        return true;

      return false;
    }

    /**
     * Private, yet update() in the enclosing class can still call it, as Java allows for inner
     * classes.
     */
    private void setControl(int row, int col)
    {
      controlTable.setValueAt(new Integer(1), row, col);
    }

    public void setControl(int row, int col, String info)
    {
      controlTable.setValueAt(info, row, col);
    }

    public boolean getControl(int row, int col)
    {
      if (controlTable.getValueAt(row, col).equals(new Integer(1)))
        return true;

      return false;
    }

    /**
     * Integer 0 reads as false in getEvent.
     */
    public void resetEvent(int row, int col)
    {
      eventTable.setValueAt(new Integer(0), row, col);
    }

    public void resetStatus(int row, int col)
    {
      statusTable.setValueAt(new Integer(0), row, col);
    }

    private void resetControl(int row, int col)
    {
      controlTable.setValueAt(new Integer(0), row, col);
    }

    /**
     * Builds the three tables and stacks them vertically in tableBox.
     */
    StatusPane()
    {
      GridBagLayout gbl = new GridBagLayout();

      tableBox.setLayout(gbl);
      eventPane = new JScrollPane();
      statusPane = new JScrollPane();
      controlPane = new JScrollPane();
      keyPane = new JScrollPane();

      eventTable = new JTable();
      statusTable = new JTable();
      controlTable = new JTable();
      keyTable = new JTable();

      // Sixteen rows whose order must match event_masks in update(): row i is tested with bit 15 -
      // i.
      eventTable.setModel(new TevQpmTableModel(
        new Object[][]
                      {
          {
            "Quench", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Delta dI/dt", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Power Lead", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Over Current/Single Heater", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Multiple Heaters", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Ramp Reset Inhibit", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "DeExcitation Check failure", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Fast Beam Abort", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Heater Dump Failure", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "TCR Tev Clock Err/Line Sync", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Link Saturation Timeout", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "TCR FB/Volts to Grnd", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Delta I failure", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Link Failure", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Beam Abort", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Buffer Stopped", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          }             },
        new String[]
                     {
          "Events", "TC", "A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4", "C1",
          "C2", "C3", "C4", "D1", "D2", "D3", "D4", "E1", "E2", "E3", "E4",
          "F1", "F2", "F3", "F4"
        }      ));
      eventTable.setSize(new Dimension(100, 100));
      // Thirteen rows, in the order of status_masks in update().
      statusTable.setModel(new TevQpmTableModel(
        new Object[][]
                      {
          {
            "HW Loop Bypass", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "HW Loop Dump", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QBS B not ready", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QBS A not ready", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Dump not ready", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "PS not ready", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "UPS not ready", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Vacuum Circuit Breaker open", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QPM crate fan rotation", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Low Beta Frig not ready", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Abort Link", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "HWL Interface not reset", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Frig not ready", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
          }             },
        new String[]
                     {
          "Status", "TC", "A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4", "C1",
          "C2", "C3", "C4", "D1", "D2", "D3", "D4", "E1", "E2", "E3", "E4",
          "F1", "F2", "F3", "F4"
        }                            ));
      // Sixteen rows, in the order of control_masks in update().
      controlTable.setModel(new TevQpmTableModel(
        new Object[][]
                      {
          {
            "720 Hz Sync", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Quench to Correc. Elements", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "(TCR bypass) Hardwire Loop B", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "(TCR bp/dp) Hardwire Loop A", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QBS B", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QBS A", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Dump", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Power Supply", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Beam Abort", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "HWL Interface reset", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QPU#4", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QPU#3", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QPU#2", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QPU#1", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "QPU#0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          },
          {
            "Tecar Reg Cmd/new Quench", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
          }             },
        new String[]
                     {
          "Control", "TC", "A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4", "C1",
          "C2", "C3", "C4", "D1", "D2", "D3", "D4", "E1", "E2", "E3", "E4",
          "F1", "F2", "F3", "F4"
        }                         ));

      // The label column is kept at least 175 pixels wide so the row names fit.
      eventTable.getColumnModel().getColumn(0).setMinWidth(175);
      eventTable.getColumnModel().getColumn(0).setCellRenderer(
        TevQpmTableModel.eventControlLabelRenderer);

      // Columns 1 to 25 are the data columns; each table gets its own renderer for them.
      for (int i = 1; i < 26; i++)
      {
        eventTable.getColumnModel().getColumn(i)
          .setCellRenderer(TevQpmTableModel.eventsRenderer);
        statusTable.getColumnModel().getColumn(i)
          .setCellRenderer(TevQpmTableModel.statusRenderer);
        controlTable.getColumnModel().getColumn(i)
          .setCellRenderer(TevQpmTableModel.controlRenderer);
      }

      statusTable.getColumnModel().getColumn(0).setMinWidth(175);
      statusTable.getColumnModel().getColumn(0).setCellRenderer(
        TevQpmTableModel.statusLabelRenderer);

      controlTable.getColumnModel().getColumn(0).setMinWidth(175);
      controlTable.getColumnModel().getColumn(0).setCellRenderer(
        TevQpmTableModel.eventControlLabelRenderer);

      eventTable.setFont(new Font("Bookman", 0, 12));
      statusTable.setFont(new Font("Bookman", 0, 12));
      controlTable.setFont(new Font("Bookman", 0, 12));
      // A 12-pixel row height matches the 12-point font and keeps all rows compact.
      eventTable.setRowHeight(12);
      statusTable.setRowHeight(12);
      controlTable.setRowHeight(12);

      eventPane.setViewportView(eventTable);
      statusPane.setViewportView(statusTable);
      controlPane.setViewportView(controlTable);
      keyPane.setViewportView(keyTable);
      keyPane.setMaximumSize(new Dimension(200, 140));
      tableBox.setMaximumSize(new Dimension(600, 200));

      // Event and control panes get vertical weight 2.0 and the status pane 1.6, so extra height
      // is split 2 : 1.6 : 2, about 36%, 29% and 36%. RELATIVE y puts each pane below the one
      // added before it.
      gbl.setConstraints(eventPane, new GridBagConstraints(0, 0, 60, 10, 1.0,
        2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
          0, 0, 0), 0, 0));
      gbl.setConstraints(statusPane, new GridBagConstraints(0,
                         GridBagConstraints.RELATIVE, 60, 8, 1.0, 1.6,
                         GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                         new Insets(0, 0, 0, 0), 0, 0));
      gbl.setConstraints(controlPane,
        new GridBagConstraints(0, GridBagConstraints.RELATIVE, 60, 10, 1.0,
          2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
            0, 0, 0, 0), 0, 0));

      tableBox.add(eventPane);
      tableBox.add(statusPane);
      tableBox.add(controlPane);
      this.setLayout(new BorderLayout());
      this.add(tableBox, BorderLayout.CENTER);
    }
  }

  class FrameWindowAdapter extends WindowAdapter
  {
    /**
     * Cleanup runs in a fixed order: stop the refresh timer, detach from connection events, lower
     * the instance count, then close the application only when Qpm.decrFC() returns true.
     */
    public void windowClosing(WindowEvent event)
    {
      statusDisplayTimer.cancel();
      ApplicationManager.getDaeSupport().removeDaeConnectionListener(
        StatusDisplay.this);
      Qpm.decrStatusInstance();
      if (Qpm.decrFC())
        StatusDisplay.this.safeClose();
    }
  }

  public void qpmReset(ActionEvent event)
  {
    try
    {
      // Reads T:TARSTC once, with count 4 and offset 0; its value reaches reading(), whose RSTC
      // check handles a zero result.
      TevQpm.startJob(initOneShotReadJob("T:TARSTC", 4, 0));
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }

    // Runs whether or not the read job could be built or started.
    Qpm.tevQpm.resetQpm();
  }

  public void psReset(ActionEvent event)
  {
    Qpm.tevQpm.resetPS();
  }

  public void statusReset(ActionEvent event)
  {
    Qpm.tevQpm.resetStatus();
  }

  public void showKey(ActionEvent e)
  {
    // Each call opens a new, independent key window.
    final JFrame keyBox = new JFrame("Symbol Key");
    JScrollPane keyPane = new JScrollPane();
    JTable keyTable = new JTable();

    // Each row gives a symbol and the Now, First and Toggled states it stands for, matching the
    // rules in update(): for example, "S" is current set, First clear, latched set.
    keyTable.setModel(new TevQpmTableModel(
      new Object[][]
                    {
        {
          "-", "Good", "Good", "No"
        },
        {
          "+", "Good", "Good", "Yes"
        },
        {
          "*", "Good", "Bad", "Yes"
        },
        {
          "/", "Bad", "Good", "No"
        },
        {
          "%", "Bad", "Bad", "No"
        },
        {
          "S", "Bad", "Good", "Yes"
        },
        {
          "$", "Bad", "Bad", "Yes"
        }                   },
      new String[]
                   {
        "", "Now", "First", "Toggled"
      }));

    keyTable.getColumnModel().getColumn(0)
      .setCellRenderer(TevQpmTableModel.keyRenderer);
    // Column 0 holds only the one-character symbol, so it is capped at 20 pixels.
    keyTable.getColumnModel().getColumn(0).setMaxWidth(20);
    for (int i = 1; i < 4; i++)
      keyTable.getColumnModel().getColumn(i)
        .setCellRenderer(TevQpmTableModel.statusLabelRenderer);

    keyPane.setViewportView(keyTable);

    keyPane.validate();
    keyBox.getContentPane().setLayout(new BorderLayout());
    keyBox.getContentPane().add(keyPane, BorderLayout.CENTER);
    keyBox.setSize(200, 180);
    keyBox.setVisible(true);
  }

  /**
   * 
   * StatusDisplay
   * 
   * class constructor
   */
  public StatusDisplay()
  {
    super();

    super.setSize(700, 765);
    // Disposal alone does not stop the timer or the listener registration; FrameWindowAdapter does
    // that when the window is closing.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    addWindowListener(new FrameWindowAdapter());

    // The panes must exist before the polling job starts, because reading() writes error markers
    // into symbolPane.
    symbolPane = new StatusPane();
    currentPane = new StatusPane();
    firstPane = new StatusPane();
    latchedPane = new StatusPane();

    // Set up bad TCR for Display

    for (int i = 0; i < 25; i++)
      for (int j = 1; j < 9; j += 3)
        status[i][j] = 0xFFFF;

    // A failed start, such as no connection yet, is only printed; polling begins later when
    // daeStatusChange sees status 2.
    try
    {
      job = initJob();
      TevQpm.startJob(job);
    }
    catch (Exception e)
    {
      System.out.println(e);
    }

    tabs = new JTabbedPane();

    this.getContentPane().setLayout(new BorderLayout());
    JPanel buttons = new JPanel();
    // From here to the end of the constructor, the local name status refers to this button and
    // hides the static status array.
    JButton status = new JButton("Reset Status");
    JButton qpm = new JButton("Reset Tecar & Qpms");
    JButton ps = new JButton("Reset PS");
    JButton key = new JButton("Show Symbol Key");

    buttons.add(status);
    buttons.add(qpm);
    buttons.add(ps);
    buttons.add(frigOverride);
    buttons.add(key);

    // Each button forwards to a public method, so the same actions can be run without the buttons.
    qpm.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        StatusDisplay.this.qpmReset(e);
      }
    });

    ps.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        StatusDisplay.this.psReset(e);
      }
    });

    status.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        StatusDisplay.this.statusReset(e);
      }
    });

    key.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        StatusDisplay.this.showKey(e);
      }
    });

    this.getContentPane().add(buttons, BorderLayout.NORTH);
    tabs.addTab("Symbolic", symbolPane);
    tabs.addTab("Current", currentPane);
    tabs.addTab("First", firstPane);
    tabs.addTab("Latched", latchedPane);
    tabs.setPreferredSize(new Dimension(450, 200));
    tabs.setVisible(true);
    this.getActionMap().put("HelpTopicsAction", new HelpAction());

    statusDisplayTimer = new Timer();
    // The first update comes after 1000 ms and then every 1000 ms, matching the poll period of
    // initJob. The task runs on the Timer's own thread and hands update() to the Swing event
    // thread.
    statusDisplayTimer.schedule(new StatusUpdater(), 1000, 1000);
    // Registering after the first start lets later connection changes restart or stop the job.
    ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
    this.getContentPane().add(tabs, BorderLayout.CENTER);
    this.setTitle("QPM Status");
    this.setVisible(true);
  }

  /**
   * Static because it needs only the HELP_URI constant, not the frame.
   */
  private static class HelpAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // getDesktop throws UnsupportedOperationException on platforms without desktop support; a
      // browse failure is wrapped in a RuntimeException.
      Desktop d = Desktop.getDesktop();
      try
      {
        d.browse(URI.create(HELP_URI));
      }
      catch (IOException e1)
      {
        throw new RuntimeException(e1);
      }
    }
  }

  // Needed for DaeConnectionListener implementation

  @Override
  public void settingsLockChange(boolean locked)
  {
  }

  /**
   * Connection exceptions are ignored here.
   */
  @Override
  public void daeException(Exception daeException)
  {
  }

  @Override
  public void daeStatusChange(short oldStatus, short newStatus)
  {
    // On status 2 a fresh job is built and started and replaces the stored one; on any other
    // status the stored job is stopped.
    if (newStatus == 2)
    {
      try
      {
        job = initJob();
        TevQpm.startJob(job);
      }
      catch (Exception exc)
      {
        System.out.println(exc.getMessage());
      }
    }
    else if (newStatus != 2)
    {
      TevQpm.stopJob(job);
    }

  }
}
