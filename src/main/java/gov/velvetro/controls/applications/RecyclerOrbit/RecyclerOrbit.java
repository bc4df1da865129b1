/*
 * Builds a window where an operator edits a five-column point/time/value table, sees it plotted,
 * and sends it out through a BumpHCorrector, timed by a clock reading. Button presses reach
 * RecyclerActionListener, which dispatches on the command string to the action methods. Start
 * creates bump and a DAQ job whose G:SCTIME values arrive in reading(). Upload only arms the
 * doUpload flag with a from/to window; each later clock reading outside that window triggers the
 * actual table transfer. Each table load, save or rescale also stores a deep copy in a static
 * ten-slot ring that back and forward walk through.
 */
package gov.velvetro.controls.applications.RecyclerOrbit;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Implements ReadingCallback so the DAQ job started in startSctimeJob can hand each clock value
 * straight to reading().
 */
public class RecyclerOrbit extends JControlsFrame implements ReadingCallback
{
    public static final long serialVersionUID = 3000L;
  /**
   * Threshold for pt(msg, level): a message prints only when level >= bugLevel. At the default 0
   * every pt(msg) call prints, and raising bugLevel to 1 silences all of them.
   */
  public static int bugLevel = 0;
  /**
   * Only read and written through setClassBugs and isClassBugs here; being static, it is shared by
   * every frame instance.
   */
  public static boolean classBugs = true;
  
  /**
   * constructor
   */
  public RecyclerOrbit()
  {
    super();
  }

  @Override
protected void jbInit() throws Exception
  {
    setTitle("Recycler Orbit Length Stabilizer");
    recyclerListener = new RecyclerActionListener();
    createActionMap();
    DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
    
    spVertical1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
    setContentPane(spVertical1);
    Dimension d = new Dimension(600, 500);
    spVertical1.setPreferredSize(d);
    
    controlPane = new JPanel();
    d.setSize(600, 100);
    controlPane.setPreferredSize(d);
    spVertical1.setTopComponent(controlPane);
    spVertical2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
    spVertical1.setOneTouchExpandable(true);
    spVertical2.setOneTouchExpandable(true);
    spVertical1.setDividerSize(6);
    spVertical2.setDividerSize(6);
    // Divider positions in pixels: the control area is 60 high, the table/plot area 400 high and
    // the table 300 wide.
    spVertical1.setDividerLocation(60);
    spVertical2.setDividerLocation(400);
    d.setSize(600, 400);
    spVertical2.setPreferredSize(d);
    spVertical1.setBottomComponent(spVertical2);
    spHorizontal3 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
    spVertical2.setTopComponent(spHorizontal3);
    d.setSize(600, 300);
    spHorizontal3.setPreferredSize(d);
    spHorizontal3.setOneTouchExpandable(true);
    spHorizontal3.setDividerSize(6);
    spHorizontal3.setDividerLocation(300);

    tablePane = new JPanel();
    d.setSize(300, 300);
    tablePane.setPreferredSize(d);
    
    plot = new XYPlotRecycler();
    plotPane = plot.getChartPanel();
    plotPane.setPreferredSize(d);
    plotPane.setVisible(true);
    spHorizontal3.setBottomComponent(plotPane);
    
    controlPane.setLayout(new GridBagLayout());
    // Seven buttons, one per entry of RecyclerConstant.CLOCK_EVENT, each labelled with that value
    // in hex. A button's array index, not its label, is the event id that getSelectedEvent hands
    // to bump.
    rdEvent = new JRadioButton[7];
    d.setSize(30, 18);
    // The ButtonGroup lets at most one event be selected, and its getSelection() stays null until
    // the user picks one, which getSelectedEvent checks.
    buttonGroup = new ButtonGroup();
    for (int i = 0; i < rdEvent.length; i++)
    {
      rdEvent[i] = new JRadioButton("0x" + Integer.toHexString(RecyclerConstant.CLOCK_EVENT[i]));
      rdEvent[i].setPreferredSize(d);
      buttonGroup.add(rdEvent[i]);
    }
    d.setSize(80, 18);
    lEvent = new JLabel("Select Event:");
    lEvent.setPreferredSize(d);
    d.setSize(60, 18);
    lTime = new JLabel("Super Cycle(sec):");
    lTime.setPreferredSize(d);
    tfTime = new JTextField();
    d.setSize(40, 18);
    tfTime.setPreferredSize(d);
    
    // From and To bound the clock window, in seconds, during which no upload is made; uploadAction
    // parses them and reading() applies them.
    lTo = new JLabel("To(sec): ", JLabel.RIGHT);
    lFrom = new JLabel("Avoid tev clock cycle       From(sec): ", JLabel.RIGHT);
    tfTo = new JTextField();
    tfFrom = new JTextField();
    tfFrom.setToolTipText("Time that since then no upload action is executed.");
    lFrom.setToolTipText("Time that since then no upload action is executed.");
    lTo.setToolTipText("Time that before it no upload action is executed.");
    tfTo.setToolTipText("Time that before it no upload action is executed.");
    lTo.setPreferredSize(d);
    lFrom.setPreferredSize(d);
    tfTo.setPreferredSize(d);
    tfFrom.setPreferredSize(d);
    d.setSize(40, 20);
    lFactor = new JLabel("Value Coefficient:");
    lFactor.setPreferredSize(d);
    // Starts at 1 so the first download is unscaled; pressing Enter in the field sends
    // FactorAction, which rescales the current table.
    tfFactor = new JTextField("1");
    tfFactor.setPreferredSize(d);
    tfFactor.setActionCommand("FactorAction");
    tfFactor.addActionListener(recyclerListener);
    tfFactor.setToolTipText("Adjust table value column by multiply original value column.");
    
    btStart = new JButton("Start");
    btStart.setPreferredSize(d);
    btStart.setActionCommand("StartAction");
    btStart.addActionListener(recyclerListener);
    btStart.setToolTipText("to start reading tevtron clock cycle job.");
    
    btStop = new JButton("Stop");
    btStop.setPreferredSize(d);
    btStop.setActionCommand("StopAction");
    btStop.addActionListener(recyclerListener);
    btStop.setToolTipText("to stop existing upload request.");
    
    // Upload does not transfer anything at once; it only arms the upload, see uploadAction.
    btUpload = new JButton("Upload");
    btUpload.setPreferredSize(d);
    btUpload.setActionCommand("UploadAction");
    btUpload.addActionListener(recyclerListener);
    btUpload.setToolTipText("to upload below left side table data into H518 card.");
    
    btDownload = new JButton("Download");
    btDownload.setPreferredSize(d);
    btDownload.setActionCommand("DownloadAction");
    btDownload.addActionListener(recyclerListener);
    btDownload.setToolTipText("download data from H518 card.");
    
    // Grid layout: row 0 holds the event label and the seven radio buttons, row 1 the clock
    // display and the from/to window, and row 2 the coefficient field and the four buttons.
    controlPane.add(lEvent, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(rdEvent[0], new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(rdEvent[1], new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(rdEvent[2], new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(rdEvent[3], new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(rdEvent[4], new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(rdEvent[5], new GridBagConstraints(6, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(rdEvent[6], new GridBagConstraints(7, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(lTime, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(tfTime, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(lFrom, new GridBagConstraints(3, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(tfFrom, new GridBagConstraints(5, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(lTo, new GridBagConstraints(6, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(tfTo, new GridBagConstraints(7, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    controlPane.add(lFactor, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    controlPane.add(tfFactor, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
    controlPane.add(btStart, new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    controlPane.add(btStop, new GridBagConstraints(4, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    controlPane.add(btUpload, new GridBagConstraints(5, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    controlPane.add(btDownload, new GridBagConstraints(6, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    // Initial 100 x 5 table in header order; row i is filled as [i, i+2, 2i, 3i, 4i], so row 3
    // reads 3, 5, 6, 9, 12.
    tableData = new double[100][5];
    int i=0;
    for(double[] a:tableData)
    {
      a[0]=i;
      a[1]=i+2;
      a[2]=i*2;
      a[3]=i*3;
      a[4]=i*4;
      i++;
    }
    // The model gets the data array, the header and this frame; its getDataArray() is what save
    // and upload read back after the user edits cells.
    tableModel = new RecyclerTableModel(tableData, header, this);

    table = new JTable(tableModel);
    
    // The listener only logs which row and column changed. Edits reach tableData only when save or
    // upload pulls them from the model.
    tableModel.addTableModelListener(new RecyclerTableModelListener());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    d.setSize(300, 300);
    scrollPane.setPreferredSize(d);

    spHorizontal3.setTopComponent(scrollPane);
    
    // msgArea is static and setMessage writes to it, so it must exist before the first setMessage
    // call below; an earlier call would hit a null reference.
    msgArea = new JTextArea("");
    d.setSize(600, 100);
    msgArea.setEditable(false);
    msgArea.setAutoscrolls(true);
    msgArea.setEnabled(true);
    msgArea.setForeground(Color.green.darker());
    msgScroll = new JScrollPane(msgArea);
    msgScroll.setPreferredSize(d);
    msgScroll.setAutoscrolls(true);
    spVertical2.setBottomComponent(msgScroll);
    String msg = "Start\tstart to get tevtron clock event;\n"
                 + "\tStop\tto stop existing upload request action;\n"
                 + "\tDownload\tto download current data from H518 card;\n"
                 + "\tUpload\tto upload left side table value into H518 card.";
    setMessage(msg);
    //insert into cache data structure
    insertCache(tableData);
 }

  /**
   * Registers the listener under command keys in the frame's action map, including open, save and
   * step back/forward commands that have no button in this window. Upload and Download are not
   * registered here and arrive only through their buttons.
   */
  private void createActionMap()
  {
    ActionMap actionMap = getActionMap();

    actionMap.put("OpenToolAction", recyclerListener);
    actionMap.put("StartAction", recyclerListener);
    actionMap.put("StopAction", recyclerListener);
    actionMap.put("StepBackToolAction", recyclerListener);
    actionMap.put("StepForwardToolAction", recyclerListener);
    actionMap.put("SaveAction", recyclerListener);
    actionMap.put("FactorAction", recyclerListener);
  }

  /**
   * insert a copy of an element into cache data array.  the max size of data array 
   * is 10
   * 
   * @param dd
   *          The data array need to be saved into cache
   */
  public void insertCache(double[][] dd)
  {
    // A null table is only logged; the cache and both pointers stay unchanged.
    if (dd == null)
    {
      pt("insert cache fail, dd is  null");
      return;
    }
    // data structure empty
    if (cacheData == null)
    {
      // The ring is allocated on the first insert; being static, it and its pointers are shared by
      // every frame in the JVM.
      cacheData = new Object[10];
    }

    // if array full, wrap around to the start
    if (insertCachePointer == 10)
      insertCachePointer = 0;

    // Deep copy, so later in-place edits such as multiplyFactor do not change the stored snapshot.
    // The copy uses row 0's width for every row, so dd needs at least one row and rows of equal
    // length.
    double[][] newdd = new double[dd.length][dd[0].length];
    for (int i = 0; i < dd.length; i++)
      for (int k = 0; k < dd[0].length; k++)
        newdd[i][k] = dd[i][k];

    cacheData[insertCachePointer] = newdd;
    pt("insertCatch() done pointer=" + insertCachePointer + " data[0][2] = " + ((double[][]) cacheData[insertCachePointer])[0][2]);
    // insertCachePointer is the next slot to write and wraps from 10 to 0, overwriting the oldest
    // snapshot. cachePointer marks the slot just written, so browsing starts from the newest.
    // After twelve inserts, slots 0 and 1 hold inserts 11 and 12, cachePointer is 1 and
    // insertCachePointer is 2.
    cachePointer = insertCachePointer;
    insertCachePointer++;
    // The message reports the next free slot, one past the slot just written.
    setMessage("insert cache, cache pointer is " + insertCachePointer);
  }

  /**
   * Builds a DAQ job that reads device G:SCTIME from the accelerator source on a DeltaTimeEvent of
   * 400 and passes each value to this frame's reading() through a DelegatingCallbackDisposition.
   * Each call creates and starts a new job and replaces readSctime. A failed start is only
   * printed, with no entry in the log area.
   */
  private void startSctimeJob()
  {
    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    
    item.addDevice(new AcceleratorDevice("G:SCTIME"));
    DataSource from = new AcceleratorSource();
    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
    DeltaTimeEvent event = new DeltaTimeEvent(400L);
    DaqJobControl control = new DaqJobControl();
    DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
    readSctime = new DaqJob(from, to, item, event, user, control);
    try
    {
      readSctime.start();
      pt("read sctime job started ....");
      setMessage("read tevtron clock time job is started.");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  // ////////////////////////////////////////////////////////////
  // Reading Callback
  // ////////////////////////////////////////////////////////////
  public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading)
  {
    // Any positive error code is logged and the value dropped. Otherwise only G:SCTIME is handled:
    // its value is shown with two decimals and, while an upload is armed, tested against the
    // from/to window.
    String dn = device.getDeviceName();
    if (error > 0)
    {
      pt(dn + " reading error, 0x" + Integer.toHexString(error));
      return;
    }

    if (dn.equalsIgnoreCase("G:SCTIME"))
    {
      tfTime.setText(nf1.format(reading));
      tclock = reading;
      if (doUpload)
      {
        // upload only while the clock is outside the avoided fromT..toT window
        if(toT>=fromT && (reading>toT || reading<fromT))
        {
          // Normal window, from <= to: with from 10 and to 20, a reading of 25 or 5 uploads, while
          // 15, 10 or 20 does not.
          pt("do upload is true, we will do upload setting");
          setMessage("begin execute upload at tevtron clock "+reading);
          // doUploadTable clears doUpload when bump returns true; otherwise the next reading
          // outside the window tries again.
          doUploadTable();
          setMessage("done upload action");
        }
        else if(toT<fromT && reading>toT && reading<fromT)
        {
          // Wrapped window, to < from, covering the end and the start of the cycle: with from 50
          // and to 5, only readings strictly between 5 and 50 upload. For example 30 uploads,
          // while 55 or 3 do not.
          pt("do upload is true, we will do upload setting");
          setMessage("begin execute upload at tevtron clock "+reading);
          doUploadTable();
          setMessage("done upload action");
        }
      }
    }
  }

  /**
   * start method for class RecyclerOrbit
   * 
   * @param args
   *          string array, arguments from command line
   */
  public static void main(String[] args)
  {
    // Initialises the application manager from the command line before the frame is created, since
    // jbInit and startSctimeJob ask ApplicationManager for the DAQ support.
    ApplicationManager.init(args);
      new RecyclerOrbit();
  }

  /**
   * set the class bugs flag
   * 
   * @param isOn
   *          new value of the flag
   */
  public void setClassBugs(boolean isOn)
  {
    classBugs = isOn;
  }

  public boolean isClassBugs()
  {
    return classBugs;
  }

  /**
   * The method prints messages to standard output when the level of the
   * message is at least bugLevel.
   * 
   * @param msg
   *          The string you want to print
   * @param level
   *          The level parameter must be greater than or equal to bugLevel to
   *          be printed out.
   */
  public static void pt(String msg, int level)
  {
    // Example: with bugLevel 2, pt(msg, 3) prints and pt(msg, 1) does not, and pt(msg) does not
    // print because it uses level 0.
    if(level >= bugLevel) System.out.println("RecyclerOrbit: " + msg);
  }

  public static void pt(String msg)
  {
    pt(msg, 0);
  }

  private void startAction()
  {
    // bump is created only once, but a new clock job is built and started on every call.
    setMessage("initial job started..");
    if (bump == null)
      bump = new BumpHCorrector(false);
    startSctimeJob();
  }

  private void factorAction()
  {
    pt("factorAction()");
    // A blank entry, or one not matching the pattern, resets factor to 1 without touching the
    // table or writing to the log area.
    String ss = tfFactor.getText();
    if (ss == null || ss.trim().equals("") || !(ss.matches("-?\\d*.?\\d*")))
    {
      factor = 1.0D;
      pt("invalid factor value,factor set to 1.");
    }
    else
    {
      try
      {
        factor = Double.parseDouble(ss);
        // The table is scaled in place, so factors compound: entering 2 and then 2 again leaves
        // value and dv/dt at four times their earlier values. resetTableData also stores the
        // scaled table as a new cache snapshot.
        if (tableData != null)
        {
          tableData = multiplyFactor(tableData);
          resetTableData(tableData);
          resetPlot(tableData);
        }
      }
      catch (Exception ex)
      {
        // A parse failure resets factor to 1, and the log line below then reports a coefficient of
        // 1.
        ex.printStackTrace();
        factor = 1.0D;
      }
      setMessage("value coefficient have been changed to " + factor);
    }
  }

  private void stopAction()
  {
    pt("stop action");
    // Only disarms the pending upload; the clock job keeps running and the clock display keeps
    // updating.
    doUpload=false;
    setMessage("upload action stoped.");
  }

  /**
   * One action object serves every button, the factor field and the action-map keys.
   */
  private class RecyclerActionListener extends AbstractAction
  {
    public static final long serialVersionUID = 4000L;

    /**
     * Dispatches on the action command string set on each button or action-map key; a command not
     * listed is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
      String actionCommand = e.getActionCommand();
      if (actionCommand.equals("StartAction"))
        startAction();
      else if (actionCommand.equals("StopAction"))
        stopAction();
      else if (actionCommand.equals("SelectEventAction"))
      {
        // nothing to do on event selection
      }
      else if (actionCommand.equals("DownloadAction"))
        downloadAction();
      else if (actionCommand.equals("UploadAction"))
        uploadAction();
      else if (actionCommand.equals("StepBackToolAction"))
      {
        backwardAction();
      }
      else if (actionCommand.equals("StepForwardToolAction"))
      {
        forwardAction();
      }
      else if (actionCommand.equals("OpenToolAction"))
      {
        openAction();
      }
      else if (actionCommand.equals("SaveAction"))
      {
        saveAction();
      }
      else if (actionCommand.equals("FactorAction"))
      {
        factorAction();
      }
      
    }
  }

  /**
   * Pulls the edited cells from the model into tableData and caches a copy before the dialog
   * opens, so the snapshot is taken even if saving is cancelled. Each row is written as its
   * values, each followed by a tab, one row per line, which is the layout openAction reads. An I/O
   * error is only printed.
   */
  public void saveAction()
  {
    pt("saveAction method");
    tableData = tableModel.getDataArray();
    insertCache(tableData);
    
    int val = fc.showSaveDialog(this);
    if (val != JFileChooser.APPROVE_OPTION)
    {
      pt("save canceled");
      return;
    }
    
    try
    {
      File file = fc.getSelectedFile();
      FileWriter fw = new FileWriter(file);
      PrintWriter out = new PrintWriter(fw);
      String line = "";
      for (int i = 0; i < tableData.length; i++)
      {
        for (int k = 0; k < tableData[i].length; k++)
          line = line + tableData[i][k] + "\t";
        out.println(line);
        line = "";
      }
      out.flush();
      out.close();
      setMessage("finished save file at " + file.getAbsolutePath());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    pt("finish save");
  }

  /**
   * Reads at most 64 lines, and at most 7 tab-separated numbers per line, into a 64 x 7 array
   * whose unfilled cells stay 0. Reading stops at the first empty or missing line. A saved 100-row
   * table therefore reopens as its first 64 rows, each with two extra zero columns. Any number
   * that fails to parse aborts the whole open and leaves the table unchanged.
   */
  public void openAction()
  {
    pt("openAction Method");
    
    int val = fc.showOpenDialog(this);
    if (val != JFileChooser.APPROVE_OPTION)
    {
      pt("open canceled");
      return;
    }
    
    try
    {
      File file = fc.getSelectedFile();
      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);
      double[][] dd = new double[64][7];
      for (int i = 0; i < 64; i++)
      {
        String line = br.readLine();
        pt(i + " read line = " + line);
        if (line == null || line.trim().equals(""))
          break;
        StringTokenizer st = new StringTokenizer(line, "\t");
        for (int k = 0; st.hasMoreTokens() && k < 7; k++)
          dd[i][k] = Double.parseDouble(st.nextToken());
      }
      // The loaded array becomes the table and is cached as a new snapshot; the plot is redrawn
      // separately because resetTableData does not touch it.
      resetTableData(dd);
      resetPlot(dd);

      setMessage("success to open file " + file.getAbsolutePath());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Steps one slot back through the cache; from slot 0 it wraps to the highest filled slot. With
   * slots 0 to 3 filled and cachePointer 0, it lands on 3. The chosen snapshot is copied into the
   * table and plot without adding a cache entry.
   */
  public void backwardAction()
  {
    pt("\t\t------backwardAction() begin cachePointer=" + cachePointer);
    cachePointer--;
    if (cachePointer < 0)
    {
      for (int i = 9; i >= 0; i--)
      {
        if (cacheData[i] != null)
        {
          cachePointer = i;
          break;
        }
      }
      setMessage("backward action reach end");
    }
    pt("find cache point=" + cachePointer);
    // get array copy
    if (cacheData[cachePointer] == null)
    {
      pt("no cache data");
      return;
    }
    
    resetTableByCache((double[][]) cacheData[cachePointer]);
    //debug cache data
    for (int i = 0; i < 9; i++)
    {
      if(cacheData[i]!=null)
      pt("cache "+i+" data[0][2]="+((double[][]) cacheData[i])[0][2]);
    }
    pt("-------backwardAction() done cachePointer=" + cachePointer + " data[0][2]=" + ((double[][]) cacheData[cachePointer])[0][2]);
  }

  /**
   * Steps one slot forward; at slot 10, or at an empty slot, it wraps to the lowest filled slot.
   * With slots 0 to 3 filled and cachePointer 3, slot 4 is empty, so it lands on 0.
   */
  public void forwardAction()
  {
    pt("------forward begin cachePoint=" + cachePointer);
    cachePointer++;
    if (cachePointer == 10 || cacheData[cachePointer] == null)
    { // start from begin
      for (int i = 0; i < 10; i++)
      {
        if (cacheData[i] != null)
        {
          cachePointer = i;
          pt("find cache pointer = " + cachePointer);
          break;

        }
      }
    }

    if (cacheData[cachePointer] == null)
    { // no data find at begin
      pt("forward fail, no cache data");
      return;
    }

    resetTableByCache((double[][]) cacheData[cachePointer]);
    pt("-------forward end cachePointer = " + cachePointer);
  }

  /**
   * Static, so any code here can log. Each message is numbered from messageIndex, which starts at
   * 1, and is inserted at the top followed by a blank line; moving the caret to 0 keeps the newest
   * entry in view.
   */
  public static void setMessage(String msg)
  {
    msgArea.insert(messageIndex+"\t"+msg+"\n\n", 0);
    messageIndex++;
    msgArea.setCaretPosition(0);
  }

  /**
   * Returns the index 0 to 6 of the selected event button. When none is selected it logs, shows a
   * dialog and returns -1. doUploadTable calls this on each clock reading that passes the window,
   * so the check repeats on each of them.
   */
  private int getSelectedEvent()
  {
    int selectedId = -1;
    if (buttonGroup.getSelection() == null)
    {
      pt("radio buttons are not selected!");
      setMessage("Tevtron clock Event is not selected!!");
      JOptionPane.showMessageDialog(this, "You need select an event first!");
      return selectedId;
    }
    
    for (int i = 0; i < rdEvent.length; i++)
    {
      if (rdEvent[i].isSelected())
      {
        pt("selected = " + rdEvent[i].getText());
        return i;
      }
    }
    return selectedId;
  }

  /**
   * Scales columns 3 (value) and 4 (dv/dt) of every row in place by factor and returns the same
   * array, so the caller's array changes too; each row needs at least five columns. A null table
   * is logged and returned as null.
   */
  private double[][] multiplyFactor(double[][] dd)
  {
    if (dd == null)
    {
      pt("multiplyFactor() no data, fail");
      return dd;
    }
    for (int i = 0; i < dd.length; i++)
    {
      // multiply value column;
      dd[i][3] *= factor;
      // muliply dv/dt colum
      dd[i][4] *= factor;
    }
    return dd;
  }

  /**
   * Needs a selected event. If Start was never pressed, startAction runs first so bump exists,
   * which also starts the clock job. The fetched table is scaled by the current coefficient before
   * display, so with factor 2 a value of 3 shows as 6.
   */
  private void downloadAction()
  {
    pt("downloadAction()");
    int id = getSelectedEvent();
    if (id == -1)
      return;
    
    if (bump == null)
      startAction();
    
    double[][] loadedTable = bump.getFTTable(id);
    
    // adjust the table by factor field
    loadedTable = multiplyFactor(loadedTable);

    // resetTableData caches the downloaded table, so it can be revisited with back and forward.
    resetTableData(loadedTable);
    resetPlot(loadedTable);
  }

  public void resetPlot(double[][] dd)
  {
    pt("reset plot");
    plot.resetData(dd);
  }

  /**
   * Runs from reading() when a clock value passes the window. It takes the selected event, reads
   * the current cells from the model and hands them to bump. A true return clears doUpload; false
   * keeps it set, so the transfer is tried again on the next qualifying reading. With no event
   * selected it returns early and doUpload stays set.
   */
  private void doUploadTable()
  {
    int eventId;
    pt("method douploadAction()");
    pt("upload from = "+fromT+" to="+toT);
    eventId = getSelectedEvent();
    if(eventId == -1)
      return;
    tableData = tableModel.getDataArray();
    doUpload = !bump.setFTTable(eventId, tableData);
  }
  
  /**
   * Checks the from and to fields, stores them in seconds, then arms doUpload; the transfer itself
   * waits for reading(). Empty or non-matching text shows a dialog and leaves the previous window
   * and flag as they were.
   */
  private void uploadAction()
  {
    pt("method uploadAction()");
    String from = tfFrom.getText();
    String to = tfTo.getText();
    if (from == null || from.trim().equals("") || !from.matches("-?\\d*.?\\d*"))
    {
      JOptionPane.showMessageDialog(this, "You must enter a 'from' super cycle number.");
      return;
    }
    if (to == null || to.trim().equals("") || !to.matches("-?\\d*.?\\d*"))
    {
      JOptionPane.showMessageDialog(this, "You didn't provide a correct 'to' super cycle number.");
      return;
    }
    fromT = Double.parseDouble(from);
    toT = Double.parseDouble(to);
    // Negative entries count back from 60: from -5 becomes 55. So from -5 with to 5 gives the
    // wrapped window, in which only readings between 5 and 55 upload.
    if (fromT < 0)
    {
      fromT = 60.0 + fromT;
    }
    if (toT < 0)
    {
      toT = 60.0 + toT;
    }
    doUpload = true;
  }

  /**
   * Clones each row of the snapshot so edits in the table cannot alter the cached copy, then
   * refreshes table and plot. Unlike resetTableData it does not insert into the cache, so browsing
   * creates no new entries.
   */
  private void resetTableByCache(double[][] data)
  {
    pt("resetTableByCache() size=" + data.length + " col=" + data[0].length+" data[0][2]="+data[0][2]);
    tableData = new double[data.length][];
    for (int i = 0; i < data.length; i++)
      tableData[i] = data[i].clone();
    tableModel.resetData(tableData);
    table.revalidate();
    table.repaint();
    resetPlot(tableData);
  }

  /**
   * Caches a copy of data, then makes data itself the array shared by tableData and the model.
   * Later in-place scaling therefore affects the table but not the snapshot. The plot is not
   * redrawn here; callers call resetPlot themselves.
   */
  public void resetTableData(double[][] data)
  {
    pt("resetTableData()");
    insertCache(data);
    tableData = data;
    tableModel.resetData(data);
    table.revalidate();
    table.repaint();
  }
  
  public class RecyclerTableModelListener implements TableModelListener
  {
    public void tableChanged(TableModelEvent e)
    {
      pt("table changed row="+e.getFirstRow()+" col="+e.getColumn());
    }
  }
  
  JPanel controlPane;
  JPanel tablePane;
  JPanel plotPane;

  JTable table;
  XYPlotRecycler plot;
  JScrollPane scrollPane;
  JScrollPane msgScroll;

  JButton btStart;
  JButton btStop;
  JButton btUpload;
  JButton btDownload;

  ButtonGroup buttonGroup;
  JRadioButton rdEvent[];

  JSplitPane spVertical1;
  JSplitPane spVertical2;
  JSplitPane spHorizontal3;

  RecyclerActionListener recyclerListener;

  /**
   * Static log area written by the static setMessage.
   */
  public static JTextArea msgArea;
  /**
   * Column titles whose positions match the indices used elsewhere, with value at 3 and dv/dt at 4
   * as scaled by multiplyFactor.
   */
  public static String header[] =
                                { "point",
                                "abs-time(t)",
                                "delta time(dt)",
                                "value(amps)",
                                "dv/dt" };
  /**
   * The current table; download, open, back/forward and factor changes replace it, and save and
   * upload re-read it from the model first.
   */
  double[][] tableData;

  JLabel lEvent;
  JLabel lTo;
  JLabel lFrom;
  JLabel lTime;
  JLabel lFactor;
  JTextField tfFrom;
  JTextField tfTo;
  JTextField tfTime;
  JTextField tfFactor;
  DaqJob readSctime;
  BumpHCorrector bump;
  RecyclerTableModel tableModel;
  
  DecimalFormat nf1 = new DecimalFormat("##0.00");

  private double tclock = 0;

  /**
   * Set by uploadAction and cleared by stopAction or by a true return from bump; reading() uploads
   * only while it is set.
   */
  private boolean doUpload = false;

  /**
   * Window bounds in seconds, with negative entries shifted up by 60 in uploadAction; no upload
   * happens while the clock is inside them.
   */
  double fromT = 0;
  double toT = 0;

  /**
   * Index of the cache slot last written or shown; static, like the cache.
   */
  public static int cachePointer = 0;

  /**
   * Up to ten deep-copied table snapshots, each a double[][] stored as an Object.
   */
  public static Object[] cacheData;

  /**
   * Next slot insertCache writes, wrapping from 10 back to 0.
   */
  public static int insertCachePointer = 0;

  /**
   * One chooser serves both open and save.
   */
  public final JFileChooser fc = new JFileChooser();

  /**
   * Coefficient applied by multiplyFactor; it falls back to 1 on invalid input.
   */
  private double factor = 1;
  
  /**
   * Number given to the next log message.
   */
  private static int messageIndex=1;
}
