/*
 * Builds and drives the Swing window that shows one FSM's display panel and runs its job, one
 * instance per window. Each constructor records who started the job and how deeply it is nested,
 * then calls setupDisposition, which gets a frame from the shared FsmEmulator.serverInterface.
 * Depending on the starter, it loads the FSM from repository data by id or from files by name, and
 * may start its job. File and table launches run in two phases: a ComputeThread reads the data and
 * calls computeActionPerformed, which re-enters the launch method to swap in the new emulator and
 * display, pass the isSecure gate and rebuild the panel. Persistent jobs poll device readings on a
 * java.util.Timer whose task calls run, turning changed readings into entry and transition records
 * that messagePost hands to the panel. Log, graph, command and parser frames report their closing
 * back through action, and their layout is saved and restored as views by mapView and loadView.
 */
package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.FsmLogDialog;
import gov.velvetro.controls.applications.FsmBuilder.PasswordDialog;
import gov.velvetro.controls.applications.FsmBuilder.TreeSelectionDialog;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.DisplayView;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmSecurity;
import gov.velvetro.controls.tools.FsmEmulator.SelectionDialog;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Runnable is used only by the persistent timer: Task.run forwards here every updateRate
 * milliseconds.
 */
public class FsmDisposition implements Runnable {

  /**
   * Values for jobStartedBy. The starter decides which widgets are hidden, where the FSM is loaded
   * from, whether a job starts, and whether closing the window ends the process.
   */
  public static final short BUILDER_STARTS_JOB      = 1;
  public static final int   DISPOSITION_STARTS_JOB  = 2;
  public static final int   OAC_STARTS_JOB          = 3;
  public static final int   SYNOPTIC_STARTS_JOB     = 4;
  public static final int   DEMO_STARTS_JOB         = 5;

  /**
   * Defaults to the builder starter when the no-argument constructor is used; setupActionPerformed
   * and action can change it later.
   */
  public transient int jobStartedBy = BUILDER_STARTS_JOB;
  /**
   * Any non-zero level hides more widgets, skips stopping jobs in stopJob and stopAll, keeps the
   * default close operation, and stops close from calling System.exit.
   */
  public transient int nestedFsmLevel = 0;
  public transient int xPosition = 0;
  public transient int yPosition = 0;
  public transient int currentState = 0;
  /**
   * Stays 0 when a name lookup fails. setupDisposition tests fsmId > 0 before loading by id.
   */
  public transient int fsmId = 0;		//database unique fsm id
  public transient String name = null;
  public transient FsmEmulator fsmEmulator = null;
  public transient FsmDisplay fsmDisplay = null;
  public transient boolean isValidUser = false;
  public transient Object user = null;
  public transient JFrame fsmFrame = null;
  public transient JDesktopPane fsmPane = null;
  public transient JInternalFrame fsmInternalFrame = null;
  public transient JScrollPane fsmScrollPane = null;
  public transient FsmDispositionPanel fsmDispositionPanel = null;
  public transient Object readDevices = null;
  public transient double[] persistentData = null;
  public transient Task task = null;
  public transient int[] setup = null;
  /**
   * Maps a reading key string to an Object[] whose element 1 is the latest double[] reading. It is
   * filled by startPersistentJob and read by run.
   */
  protected transient HashMap readingDevices = null;
  /**
   * lastState holds the state last reported to the panel. last holds the reading's data[0] from
   * the previous timer run; 0 means no reading has been handled yet.
   */
  public double lastState = 0;
  public double last = 0;

  public transient FsmSetupDialog setupDialog = null;
  public transient int jobMode = 1;
  /**
   * Field initializers run on every construction, so FsmEmulator.serverInterface must be assigned
   * before any constructor is called; main does that first.
   */
  public transient int updateMode = FsmEmulator.serverInterface.getTypes("FsmUpdateModes")[0];
  public transient String serverName = "fsm-server.example";
  public transient int eventType = 0;
  /**
   * Milliseconds. Used as the persistent timer's period and passed as the read rate when device
   * reads start; setupDisplay replaces it with the display's rate when that rate is positive.
   */
  public transient long updateRate = 500;
  public transient long updateState = 0;
  public transient int mappingID = 0;
  /**
   * Turned on by the setup dialog (any job mode other than 1) or by accepting the safe-mode prompt
   * in isSecure. startJob then warns the user, and map shifts readings.
   */
  public transient boolean isSafeMode = false;

  public SelectionDialog selection = null;
  public transient String pathName = "";
  public transient JFileChooser fileChooser = null;
  /**
   * isStarted is cleared when a job is stopped or a locked FSM is reopened. isJobStarted becomes
   * true after the first setupDisplay, so a later setupDisplay also starts the job.
   */
  public transient boolean isStarted = false;
  public transient boolean isJobStarted = false;
  /**
   * Non-null only while a two-phase launch is in progress; computeActionPerformed clears it after
   * re-entering the launch method.
   */
  public transient ComputeThread computeThread = null;
  public transient PasswordDialog passwordDialog = null;
  /**
   * True for launches from the repository tree and false for file launches. It selects the branch
   * taken in isSecure and in the lock-key handling of fieldActionPerformed.
   */
  public transient boolean isRepository = false;
  public FsmSecurity fsmSecurity = null;
  public int lastLoginEntry = 0;

  /**
   * Auxiliary internal frames. A null field means the frame is closed: action sets a field to null
   * when its frame reports closing, and clearView disposes and nulls all of them.
   */
  public transient FsmDisposition.Internal outputInternal = null;
  public transient FsmDisposition.Internal errorInternal = null;
  public transient FsmDisposition.Internal statInternal = null;
  public transient FsmDisposition.Internal graphInternal = null;
  /**
   * graphPanel and parserPanel are created once and reused when their frames are reopened, so
   * their settings survive closing the frame.
   */
  public transient FsmGraphPanel graphPanel = null;
  public transient Object graphDevices = null;

  public transient FsmDisposition.Internal cmdInternal = null;
  public transient FsmCommandPanel cmdPanel = null;

  public transient FsmDisposition.Internal parserInternal = null;
  public transient FsmOutputParserPanel parserPanel = null;

  public transient DisplayView dspView = null;
  public transient JTextArea area = null;

  public FsmDisposition() {
  }

  /**
   * Like every constructor except the no-argument one, this ends in setupDisposition, which builds
   * the whole window.
   */
  public FsmDisposition(
    int jobStartedBy,
    int nestedFsmLevel
  ) {
    this.jobStartedBy = jobStartedBy;
    this.nestedFsmLevel = nestedFsmLevel;
    setupDisposition();
  }

  public FsmDisposition(
    FsmEmulator fsmEmulator,
    FsmDisplay fsmDisplay,
    boolean isValidUser
  ) {
    this.fsmEmulator = fsmEmulator;
    this.fsmDisplay = fsmDisplay;
    this.isValidUser = isValidUser;
    setupDisposition();
  }

  public FsmDisposition(
    FsmEmulator fsmEmulator,
    FsmDisplay fsmDisplay,
    boolean isValidUser,
    String pathName
  ) {
    this.fsmEmulator = fsmEmulator;
    this.fsmDisplay = fsmDisplay;
    this.isValidUser = isValidUser;
    this.pathName = pathName;
    setupDisposition();
  }

  /**
   * Keeps the builder starter. setupDisplay(fsmId) is therefore not called here; setupDisposition
   * takes the file-based setupDisplay path.
   */
  public FsmDisposition(
    int fsmId
  ) {
    this.fsmId = fsmId;
    this.fsmDisplay = null;
    setupDisposition();
  }

  /**
   * Resolves the FSM id from its name in the repository. A failed lookup is ignored and leaves
   * fsmId at 0, which makes setupDisposition skip every load that needs an id.
   */
  public FsmDisposition(
    int jobStartedBy,
    String name
  ) {
    try {
      fsmId = FsmEmulator.serverInterface.mapNameToIndex("Fsm", name);
    }
    catch (Exception e) {
    }
    this.jobStartedBy = jobStartedBy;
    this.name = name;
    this.fsmDisplay = null;
    setupDisposition();
  }

  /**
   * Used for nested FSMs, which always run as disposition-started. The id is looked up from the
   * display's own name, not from the name argument; a failed lookup leaves fsmId at 0.
   */
  public FsmDisposition(
    int nestedFsmLevel,
    String name,
    FsmDisplay fsmDisplay,
    int xPosition,
    int yPosition
  ) {
    jobStartedBy = DISPOSITION_STARTS_JOB;
    this.nestedFsmLevel = nestedFsmLevel;
    this.name = name;
    this.fsmDisplay = fsmDisplay;
    this.xPosition = xPosition;
    this.yPosition = yPosition;
    try {
      fsmId = FsmEmulator.serverInterface.mapNameToIndex("Fsm", fsmDisplay.getName());
    }
    catch (Exception e) {
    }
    setupDisposition();
  }

  public static void main(String argv[]) {
    // Installs the server instance before any constructor runs, because field initializers call
    // it.
    FsmEmulator.serverInterface = new FsmServerInstance();
    try {
      FsmEmulator.serverInterface.execute("ApplicationManager:init", argv);
    }
    catch (Exception e) {
    }
    if ((argv != null) && (argv.length != 0)) {
      String name = argv[0].trim();
      // A second argument containing "-Persistent" selects the persistent starter; any other
      // second argument, or none, selects demo. For example, {"Pump", "-Persistent"} opens Pump as
      // persistent, and {"Pump"} opens it as demo.
      int startedBy = argv.length > 1 ? (argv[1].indexOf("-Persistent") >= 0 ? OAC_STARTS_JOB : DEMO_STARTS_JOB) : DEMO_STARTS_JOB;
      new FsmDisposition(startedBy, name);
    } else {
      // With no arguments, the window starts at top level and loads the FSM found under the name
      // "Demo".
      new FsmDisposition(DISPOSITION_STARTS_JOB, 0);
    }
  }

  /**
   * Builds the top-level window and then loads the FSM according to jobStartedBy. Synoptic
   * instances only build the panel and return before any frame work.
   */
  public void setupDisposition() {
    boolean isSynoptic = jobStartedBy == SYNOPTIC_STARTS_JOB;

    if (isSynoptic) {
      try {
        setupDisplay(fsmId);
      }
      catch (Exception e) {
      }
      return;
    }

    try {
      FsmEmulator.serverInterface.execute("AssignSource:Fsm:Disposition", this);
      // The server supplies the outer frame. The rest of the method attaches to it, so it must
      // come back from this call.
      fsmFrame = (JFrame)FsmEmulator.serverInterface.execute("FsmControlsFrame", this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    fsmPane = new JDesktopPane();
    fsmFrame.setContentPane(fsmPane);

    // Not closable, but resizable, maximizable and iconifiable. The FSM panel sits inside it in a
    // scroll pane with both scroll bars off, so the panel is sized by the frame and not scrolled.
    fsmInternalFrame = new JInternalFrame("Internal", true, false, true, true);
    fsmScrollPane = new JScrollPane(
      JScrollPane.VERTICAL_SCROLLBAR_NEVER,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    );
    // Builder, nested and demo windows hide the editing, help and launch/stop menu widgets.
    if (
      (jobStartedBy == BUILDER_STARTS_JOB) ||
      (nestedFsmLevel != 0) ||
      (jobStartedBy == DEMO_STARTS_JOB)
    ) {
      try {
        FsmEmulator.serverInterface.execute("SetWidget:Edit:false", fsmFrame);
        FsmEmulator.serverInterface.execute("SetWidget:Help:false", fsmFrame);
        FsmEmulator.serverInterface.execute("SetWidget:ViewFsms:false", fsmFrame);
        FsmEmulator.serverInterface.execute("SetWidget:LaunchFsm:false", fsmFrame);
        FsmEmulator.serverInterface.execute("SetWidget:LaunchXmlFsm:false", fsmFrame);
        FsmEmulator.serverInterface.execute("SetWidget:StopFsm:false", fsmFrame);
      }
      catch (Exception e) {
      }
    }
    // Nested and demo windows also lose the Go and login widgets.
    if ((nestedFsmLevel != 0) || (jobStartedBy == DEMO_STARTS_JOB)) {
      try {
        FsmEmulator.serverInterface.execute("SetWidget:Go:false", fsmFrame);
        FsmEmulator.serverInterface.execute("SetWidget:login:false", fsmFrame);
      }
      catch (Exception e) {
      }
    }

    fsmInternalFrame.getContentPane().setLayout(new BorderLayout());
    fsmInternalFrame.getContentPane().add(fsmScrollPane, BorderLayout.CENTER);
    // At top level the close button does nothing by itself; the listener below routes it to close,
    // which can end the process. Nested windows keep the frame's default close operation.
    if (nestedFsmLevel == 0) fsmFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    fsmFrame.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent event) {
          close(event);
        }
      }
    );

    // Keeps the FSM panel's preferred size equal to the internal frame's size whenever the user
    // resizes it.
    fsmInternalFrame.addComponentListener(
      new ComponentAdapter() {
        public void componentResized(ComponentEvent event) {
          frameComponentResized(event);
        }
      }
    );
    fsmInternalFrame.pack();
    fsmInternalFrame.setVisible(true);
    fsmFrame.getContentPane().add(fsmInternalFrame);

    // setSelected and setMaximum may be vetoed; a veto leaves the frame unselected or unmaximized
    // and is ignored.
    try {
      fsmInternalFrame.setSelected(true);
    }
    catch (Exception e) {
    }
    try {
      fsmInternalFrame.setMaximum(true);
    }
    catch (Exception e) {
    }

    // Picks the load path by starter. Builder loads from files by name. Disposition loads the FSM
    // found under "Demo". Demo with an id and a name loads by id and starts the job. Demo with
    // only an id just loads. Demo without an id loads from files. Persistent with an id loads by
    // id, and setupDisplay starts the persistent job itself.
    if (jobStartedBy == BUILDER_STARTS_JOB) {
      try {
        setupDisplay();
      }
      catch (Exception e) {
      }
    }
    else
    if (jobStartedBy == DISPOSITION_STARTS_JOB) {
      try {
        fsmId = FsmEmulator.serverInterface.mapNameToIndex("Fsm", "Demo");
        setupDisplay(fsmId);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else
    if ((jobStartedBy == DEMO_STARTS_JOB) && (fsmId > 0) && (name != null)) {
      try {
        setupDisplay(fsmId);
        // Started explicitly because setupDisplay(fsmId) starts a job only when isJobStarted is
        // already true, and on this first load it is false.
        startJob(fsmId);
      }
      catch (Exception e) {
      }
    }
    else
    if ((jobStartedBy == DEMO_STARTS_JOB) && (fsmId > 0)) {
      try {
        setupDisplay(fsmId);
      }
      catch (Exception e) {
      }
    }
    else
    if (jobStartedBy == DEMO_STARTS_JOB) {
      try {
        setupDisplay();
      }
      catch (Exception e) {
      }
    }
    else
    if ((jobStartedBy == OAC_STARTS_JOB) && (fsmId > 0)) {
      try {
        setupDisplay(fsmId);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Reacts to resizing of the main internal frame. Before any panel exists it does nothing.
   */
  public void frameComponentResized(ComponentEvent event) {
    Dimension size = fsmInternalFrame.getSize();
    if (fsmDispositionPanel == null) return;

    fsmDispositionPanel.setPreferredSize(new Dimension(size.width, size.height));
    fsmInternalFrame.validate();
    fsmInternalFrame.repaint();
  }

  /**
   * Loads the display (and, in demo mode, the emulator) from repository data for the given id,
   * builds a fresh FsmDispositionPanel, installs it in the scroll pane, titles both frames, and
   * starts the job when this is a repeat load.
   */
  public void setupDisplay(
    int fsmId
  ) throws Exception {
    boolean isSynoptic = jobStartedBy == SYNOPTIC_STARTS_JOB;
    Date date = new Date();
    try {
      // The display is fetched only when none is held, so a display passed to a constructor or
      // installed by a launch is kept. Demo mode below always reloads the emulator.
      if (fsmDisplay == null) {
        double data[] = (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Display:" + fsmId);
        fsmDisplay = new FsmDisplay();
        fsmDisplay.expand(data, 0);
      }
      if (jobStartedBy == DEMO_STARTS_JOB) {
        double data[] = (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Data:" + fsmId);
        fsmEmulator = new FsmEmulator();
        fsmEmulator.expand(data, 0);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    double xy[] = null;
    // The saved panel position is optional; on failure xy stays null and is passed to the panel as
    // such.
    try {
      xy = (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Position:" + fsmId);
    }
    catch (Exception e) {
    }

    if (jobStartedBy == OAC_STARTS_JOB) {
      // Expert mode requires a security object whose user passes level 0.
      boolean isExpertMode = (fsmSecurity != null) && fsmSecurity.isValidUser(0);
      fsmDisplay.setupPersistent(isExpertMode, fsmId);
    }

    // 460 by 360 is the panel's starting size; the resize listener later replaces it with the
    // internal frame's size.
    fsmDispositionPanel = new FsmDispositionPanel(
      isSynoptic,
      nestedFsmLevel,
      fsmDisplay,
      460,
      360,
      xy
    );

    fsmDispositionPanel.setAction(
      new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          action(event);
        }
      }
    );
    fsmDispositionPanel.setJobStarted(jobStartedBy);
    fsmDispositionPanel.setFsm(fsmEmulator);
    // Example: a display rate of 0 leaves updateRate at its current value (500 by default), while
    // a rate of 250 replaces it.
    updateRate = fsmDisplay.getRate() > 0 ? fsmDisplay.getRate() : updateRate;

    // Synoptic panels are only built here; the caller embeds them, and no frame of this instance
    // is touched.
    if (isSynoptic) return;

    fsmScrollPane.getViewport().removeAll();
    fsmScrollPane.getViewport().add(fsmDispositionPanel);
    // With a name, the outer frame shows "name : display ( date )" and the internal frame shows
    // "name ( date )". The file-based setupDisplay uses the opposite arrangement.
    if (name == null) {
      fsmFrame.setTitle(fsmDisplay.getName() + " ( " + date.toString() + " )");
    }
    else {
      fsmFrame.setTitle(name + " : " + fsmDisplay.getName() + " ( " + date.toString() + " )");
    }
    if (name == null) {
      fsmInternalFrame.setTitle(fsmDisplay.getName() + " ( " + date.toString() + " )");
    }
    else {
      fsmInternalFrame.setTitle(name + " ( " + date.toString() + " )");
    }

    // Removing and re-adding the scroll pane before pack forces the content pane to lay out the
    // new panel.
    fsmInternalFrame.getContentPane().remove(fsmScrollPane);
    fsmInternalFrame.getContentPane().add(fsmScrollPane);
    fsmInternalFrame.pack();
    try {
      // Persistent jobs start on every load. Other starters start only on a repeat load, and the
      // builder never starts one here. The flag is set after the attempt, so the first load marks
      // later loads as repeats.
      if (jobStartedBy == OAC_STARTS_JOB) {
        startPersistentJob(fsmId);
      }
      else
      if (isJobStarted && (jobStartedBy != BUILDER_STARTS_JOB)) {
        startJob(fsmId);
      }
      isJobStarted = true;
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * File-based counterpart of setupDisplay(fsmId): the emulator and display are read from text
   * files named by name, the panel gets no saved position, and a repeat load starts a local job.
   */
  public void setupDisplay(
  ) throws Exception {
    boolean isSynoptic = jobStartedBy == SYNOPTIC_STARTS_JOB;
    Date date = new Date();
    try {
      // Both objects are loaded together, and only when no display is held. The display file
      // reader is given the freshly read emulator.
      if (fsmDisplay == null) {
        fsmEmulator = ComputeThread.getTxtFile(name);
        fsmDisplay = ComputeThread.getDspFile(name, fsmEmulator);
      }
    }
    catch (Exception e) {
      throw e;
    }

    fsmDispositionPanel = new FsmDispositionPanel(
      isSynoptic,
      nestedFsmLevel,
      fsmDisplay,
      460,
      360
    );

    fsmDispositionPanel.setAction(
      new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          action(event);
        }
      }
    );
    fsmDispositionPanel.setJobStarted(jobStartedBy);
    fsmDispositionPanel.setFsm(fsmEmulator);
    updateRate = fsmDisplay.getRate() > 0 ? fsmDisplay.getRate() : updateRate;

    if (isSynoptic) return;

    fsmScrollPane.getViewport().removeAll();
    fsmScrollPane.getViewport().add(fsmDispositionPanel);
    if (name == null) {
      fsmFrame.setTitle(fsmDisplay.getName() + " ( " + date.toString() + " )");
    }
    else {
      fsmFrame.setTitle(name + " ( " + date.toString() + " )");
    }
    if (name == null) {
      fsmInternalFrame.setTitle(fsmDisplay.getName() + " ( " + date.toString() + " )");
    }
    else {
      fsmInternalFrame.setTitle(name + " : " + fsmDisplay.getName() + " ( " + date.toString() + " )");
    }

    fsmInternalFrame.getContentPane().remove(fsmScrollPane);
    fsmInternalFrame.getContentPane().add(fsmScrollPane);
    fsmInternalFrame.pack();
    try {
      if (isJobStarted && (jobStartedBy != BUILDER_STARTS_JOB)) startJob();
      isJobStarted = true;
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * Starts a repository job for the current FSM through the server interface, then resets the
   * auxiliary views and resizes the frame. The id argument is not read here; the server receives
   * this instance.
   */
  public void startJob(
    int fsmId
  ) throws Exception {
    // The safe-mode notice is modal, so the job starts only after the user dismisses it.
    if (isSafeMode) JOptionPane.showMessageDialog(getDialog(), "Running In Safe Mode : Settings/DB Writes/Acnet Sends Disabled");
    try {
      // Turns on the frame's progress indicator before starting. This method does not turn it off
      // again.
      startProgress();
      FsmEmulator.serverInterface.execute("Fsm:StartJob:Repository", this);
      startView();
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * Same as startJob(int), except that the server is asked for a local job instead of a repository
   * one.
   */
  public void startJob(
  ) throws Exception {
    if (isSafeMode) JOptionPane.showMessageDialog(getDialog(), "Running In Safe Mode : Settings/DB Writes/Acnet Sends Disabled");
    try {
      startProgress();
      FsmEmulator.serverInterface.execute("Fsm:StartJob:Local", this);
      startView();
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * Starts polling for a persistent FSM. It builds the reading map from the repository's setup,
   * restarts device reads at updateRate, and schedules Task every updateRate milliseconds after a
   * 10 ms delay.
   */
  public void startPersistentJob(
    int fsmId
  ) throws Exception {
    try {
      setup = (int[])FsmEmulator.serverInterface.queryRepository("OacSetup", "Get");
      readingDevices = ComputeThread.getReadingMap(false, fsmId, setup, 0, 0);

      Object[] args = {readingDevices, "" + updateRate, "false", "0"};
      // Stops any reads started by an earlier call before replacing the handle. A null handle at
      // first start reaches the server as is; any failure propagates to the caller.
      FsmEmulator.serverInterface.execute("ReadDevices:Stop", readDevices);
      readDevices = FsmEmulator.serverInterface.execute("ReadDevices:Start", args);

      // Each call creates a new Timer. stopJob cancels only the task held in the task field.
      Timer persistentTimer = new Timer();
      task = new Task(this);
      persistentTimer.schedule(task, 10, updateRate);

      startView();
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * Clears every auxiliary frame, then grows the outer frame to the internal frame's height plus
   * 80 and un-maximizes the internal frame. The view fetched here is not applied. Any failure,
   * including a missing emulator, is ignored.
   */
  public void startView(
  ) {
    try {
      clearView();
      double[] data = (double[])FsmEmulator.serverInterface.queryRepository("getView", "" + fsmEmulator.getId() + ":" + 0);

      //add 80 extra pixels to the frame height
      Dimension size = fsmInternalFrame.getSize();
      size.height += 80;
      fsmFrame.setSize(size);

      fsmPane.setSize(size);
      fsmPane.revalidate();
      fsmPane.repaint();

      fsmFrame.validate();
      fsmFrame.repaint();
      fsmInternalFrame.setMaximum(false);
    }
    catch (Exception e) {
    }
  }

  /**
   * Timer task that forwards each tick to the owning disposition's run method.
   */
  public class Task extends TimerTask {
    public transient FsmDisposition disposition = null;

    public Task(FsmDisposition disposition) {
      this.disposition = disposition;
    }

    public void run() {
      disposition.run();
    }
  }

  /**
   * Runs on the Timer's single background thread. It looks up the latest reading for this FSM, and
   * when its first value changes it reports entry and state changes and then posts the full
   * reading to the panel.
   */
  public void run() {

    // Key layout is "<setup[5]>:<first Reading type>:<4 times fsmId>:0". For example, fsmId 3
    // gives third part 12. The key must match one produced by getReadingMap in startPersistentJob,
    // or the lookup below returns null.
    String key = setup[5] + ":" + FsmEmulator.serverInterface.getTypes("Reading")[0]+ ":" + (4*fsmId) + ":" + 0;
    double data[] = map((double[])((Object[])readingDevices.get(key))[1]);
    // data[0] acts as a change marker: a reading is handled only when it differs from the previous
    // one. Because last starts at 0, the first non-zero marker is always handled.
    if (last != data[0]) {
      // handleEntry must run before last is updated, because it treats last == 0 as "first
      // reading".
      handleEntry(data);
      last = data[0];

      // Builds the 16-slot record the panel expects. Slots 0 to 8 take data[1] to data[9], slot 14
      // repeats data[9], and the other slots stay 0.
      double match[] = new double[16];
      for (int i = 0; i < 9; i++) match[i] = data[i + 1];
      match[14] = data[9];
      messagePost(fsmFrame, fsmDispositionPanel, ComputeThread.createMatrix(match, ComputeThread.getMatchedData(false, readingDevices, match)));
    }
  }

  /**
   * Turns a reading into panel records. A first reading produces an entry record; a change of
   * state produces a transition record from lastState to the new state.
   */
  public void handleEntry(final double data[]) {
    // Only reading types 1, 4 and 11 carry a state, and for each of them the state is read from
    // data[4]. Any other type gives -1.
    int index = data[1] == 1 ? 4 : data[1] == 4 ? 4 : data[1] == 11 ? 4 : -1;

    // A stateless first reading still posts the entry record, then pauses one second. Because the
    // sleep runs on the Timer thread, later ticks wait behind it.
    if ((index == -1) && (last == 0)) {
      double[] entry1 = new double[]{1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
      messagePost(fsmFrame, fsmDispositionPanel, ComputeThread.createMatrix(entry1, ComputeThread.getMatchedData(false, readingDevices, entry1)));
      try { Thread.sleep(1000); } catch (Exception e) {}
      return;
    }
    if (index == -1) return;

    double newState = data[index];
    // Example for the first reading: data[1] = 4 and data[4] = 7 post {1,0,...}, wait one second,
    // then post {3,0,0,0,7,0,...}, and lastState becomes 7.
    if (last == 0) {
      double[] entry1 = new double[]{1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
      double[] entry2 = new double[]{3,0,0,0,newState,0,0,0,0,0,0,0,0,0,0,0};
      messagePost(fsmFrame, fsmDispositionPanel, ComputeThread.createMatrix(entry1, ComputeThread.getMatchedData(false, readingDevices, entry1)));
      try { Thread.sleep(1000); } catch (Exception e) {}
      messagePost(fsmFrame, fsmDispositionPanel, ComputeThread.createMatrix(entry2, ComputeThread.getMatchedData(false, readingDevices, entry2)));
    }
    else
    if (newState != lastState) {
      double[] entry3 = new double[]{3,0,0,lastState,newState,0,0,0,0,0,0,0,0,0,0,0};
      messagePost(fsmFrame, fsmDispositionPanel, ComputeThread.createMatrix(entry3, ComputeThread.getMatchedData(false, readingDevices, entry3)));
      try { Thread.sleep(1000); } catch (Exception e) {}
    }
    lastState = newState;
  }

  //in safe mode, readings from index 2 on are shifted up by one slot
  public double[] map(double[] data) {
    // Outside safe mode the same array is returned, not a copy. In safe mode, input [a,b,c,d,e]
    // becomes [a,b,0,c,d]: slot 2 is left 0 and the last input value is not carried over.
    if (! isSafeMode) return data;
    double[] map = new double[data.length];
    map[0] = data[0];
    map[1] = data[1];
    for (int i = 2; i < data.length - 1; i++) map[i + 1] = data[i];
    return map;
  }

  /**
   * Returns the repository's lock entry for the id. On a failed query the error is shown, and the
   * initial empty string is returned.
   */
  public String verifyLock(int fsmId) {
    String key = "";
    try {
      key = (String)FsmEmulator.serverInterface.queryRepository("getLock", "" + fsmId);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(getDialog(), e);
    }
    return key;
  }

  /**
   * Persistent jobs are ended by cancelling the current timer task and stopping device reads.
   * Other jobs are stopped through the panel's job object, but only for top-level windows. Graph
   * reads are stopped in every case.
   */
  public void stopJob() {
    Object job = getJob();
    if ((jobStartedBy == OAC_STARTS_JOB) && (readDevices != null)) {
      try {
        if (task != null) task.cancel();
        FsmEmulator.serverInterface.execute("ReadDevices:Stop", readDevices);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else
    if ((job != null) && (nestedFsmLevel == 0)) {
      try {
        FsmEmulator.serverInterface.execute("StopJob", job);
        isStarted = false;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    stopGraphing();
  }

  public Object getJob() {
    // The panel owns the running job object; there is no job before a panel exists.
    return fsmDispositionPanel == null ? null : fsmDispositionPanel.getJob();
  }

  public void setStartedBy(int jobStartedBy) {
    this.jobStartedBy = jobStartedBy;
  }

  public JFrame getDialog() {
    return fsmFrame;
  }

  public JPanel getPanel() {
    return fsmDispositionPanel;
  }

  /**
   * Called by the window listener and by exitAll, with a null event from the latter. It closes the
   * panel's windows and dialogs, stops the job, and ends the process unless the window is builder,
   * demo or nested.
   */
  public void close(
    WindowEvent event
  ) {
    if (fsmDispositionPanel != null) fsmDispositionPanel.closeAll();
    if (fsmDispositionPanel != null) fsmDispositionPanel.closeDialogs();
    stopJob();

    if ((jobStartedBy != BUILDER_STARTS_JOB) && (jobStartedBy != DEMO_STARTS_JOB) && (nestedFsmLevel == 0)) System.exit(0);
  }

  public void exitAll() {
    // Hides the frame first so the window disappears even when close does not exit.
    fsmFrame.setVisible(false);
    close(null);
  }

  /**
   * Opens the job settings dialog, prefilled with the current values, for top-level windows only.
   * An earlier dialog is disposed first, and the server name is refreshed from the application
   * manager when that call succeeds.
   */
  public void setupJob() {
    if (nestedFsmLevel != 0) return;

    if (setupDialog != null) {
      setupDialog.setVisible(false);
      setupDialog.dispose();
    }
    try {
      serverName = (String)FsmEmulator.serverInterface.execute("ApplicationManager:getDaqUserName:false", null);
    }
    catch (Exception e) {
    }
    setupDialog = new FsmSetupDialog(fsmFrame, jobMode, updateMode, serverName, eventType, (int)updateRate, (int)updateState, mappingID, new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        setupActionPerformed(event);
      }
    });
    setupDialog.setLocationRelativeTo(getDialog());
    setupDialog.setVisible(true);
  }

  /**
   * Callback of the setup dialog. It copies the chosen values back and derives safe mode and the
   * starter from the job mode.
   */
  public void setupActionPerformed(ActionEvent event) {
    jobMode = setupDialog.getJobMode();
    updateMode = setupDialog.getUpdateMode();
    serverName = setupDialog.getServer();
    eventType = setupDialog.getEvent();
    mappingID = setupDialog.getMappingID();
    updateRate = setupDialog.getRate();
    updateState = setupDialog.getStateRate();

    isSafeMode = jobMode != 1;
    // Job mode 3 switches to demo. Any other mode turns a demo window into a disposition window
    // and leaves every other starter unchanged.
    jobStartedBy = jobMode == 3 ? DEMO_STARTS_JOB : jobStartedBy == DEMO_STARTS_JOB ? DISPOSITION_STARTS_JOB : jobStartedBy;

    // For builder windows the new rate is pushed into the display, so the next setupDisplay reads
    // it back from there.
    if ((jobStartedBy == BUILDER_STARTS_JOB) && (fsmDisplay != null)) fsmDisplay.setRate(updateRate);
  }

  public void viewFsms() {
    FsmLogDialog dialog = new FsmLogDialog(true, false);
    dialog.setLocationRelativeTo(getDialog());
    dialog.setVisible(true);
  }

  /**
   * Hides the current selection dialog and drops it. action reads the selection's title, so it
   * must be called only after the title has been read.
   */
  public void closeSelection() {
    if (selection != null) selection.setVisible(false);
    selection = null;
  }

  /**
   * Lists the FSMs the repository returns for persistent running. The selection arrives in action
   * through the title prefix "Select Persistent".
   */
  public void viewPersistent() {
    try {
      Object data[] = (Object[])FsmEmulator.serverInterface.queryRepository("Persistent:Fsm", "dce09");
      String names[] = (String[])data[0];
      int indexes[] = (int[])data[1];
      // One flag per name, all false.
      boolean flags[] = new boolean[names.length];

      closeSelection();
      selection = new SelectionDialog(1, "Select Persistent Fsm", names, null, indexes, flags);
      selection.add(new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          action(event);
        }
      });
      selection.setLocationRelativeTo(getDialog());
      selection.showDialog();
      selection.setVisible(true);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(getDialog(), e);
    }
  }

  /**
   * Single callback for status text, frame closing, parser data and selection dialogs. The type of
   * the event source decides the branch.
   */
  public void action(
    ActionEvent event
  ) {

    Object source = event.getSource();

    if (source instanceof String) {
      String name = (String)source;
      //update status
      if (name.startsWith("OUTPUTS:")) {
        if (outputInternal != null) outputInternal.append(name.substring(8).trim());
      }
      else
      if (name.startsWith("ERRORS:")) {
        if (errorInternal != null) errorInternal.append(name.substring(7).trim());
      }
      else
      if (name.startsWith("STATISTICS:")) {
        if (statInternal != null) statInternal.append(name.substring(11).trim());
      }
      else
      if (name.startsWith("GRAPH:")) {
        if ((graphPanel != null) && (graphPanel.setup.isStarted)) {
          // One status text may hold several lines. parseName supplies the labels and parse
          // supplies one value per line, with both arrays in line order.
          graphPanel.setup.addSetting(parseName(name.substring(6).trim()), System.currentTimeMillis(), parse(name.substring(6).trim()));
        }
      }
      else
      if (name.startsWith("PARSER:")) {
        if ((parserPanel != null) && (parserPanel.setup.isStarted)) {
          parserPanel.addData(false, parseName(name.substring(7).trim()), parse(name.substring(7).trim()));
        }
      }
      //end update status
      else
      //update close
      if (name.startsWith("OUTPUT LOG :")) {
        if (outputInternal != null) outputInternal = null;
      }
      else
      if (name.startsWith("ERROR LOG :")) {
        if (errorInternal != null) errorInternal = null;
      }
      else
      if (name.startsWith("STATISTICS LOG :")) {
        if (statInternal != null) statInternal = null;
      }
      else
      if (name.startsWith("OUTPUT GRAPH :")) {
        if (graphInternal != null) {
          graphInternal = null;
          // Closing the graph or parser frame also stops its panel, while the panel object itself
          // is kept for reuse.
          graphPanel.stop();
        }
      }
      else
      if (name.startsWith("OUTPUT PARSER :")) {
        if (parserInternal != null) {
          parserInternal = null;
          parserPanel.stop();
        }
      }
      else
      if (name.startsWith("EXPRESSION PARSER")) {
        if (cmdInternal != null) cmdInternal = null;
      }
    }
    else
    if (source instanceof double[]) {
      // Raw numeric data goes only to a started parser panel.
      if ((parserPanel != null) && (parserPanel.setup.isStarted)) parserPanel.addData(true, null, (double[])source);
    }
    else
    if (selection.getTitle().startsWith("Select Persistent")) {
      // Choosing a persistent FSM makes this window persistent before the launch, so
      // launchDataBaseTable skips the security check and setupDisplay starts the persistent job.
      jobStartedBy = OAC_STARTS_JOB;
      // Only the first selected index is used.
      int index[] = selection.getSelected();
      closeSelection();
      try {
        String name = FsmEmulator.serverInterface.mapIndexToName("Fsm", index[0]).trim();
        launchDataBaseTable(name);
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(getDialog(), e);
      }
    }
    else
    if (selection.getTitle().startsWith("Select View")) {
      int index[] = selection.getSelected();
      closeSelection();
      try {
        double[] data = (double[])FsmEmulator.serverInterface.queryRepository("getView", "" + fsmEmulator.getId() + ":" + index[0]);
        loadView(data);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else
    if (selection.getTitle().startsWith("Delete View")) {
      int index[] = selection.getSelected();
      closeSelection();
      try {
        Object[] input = {"" + fsmEmulator.getId(), "" + index[0]};
        FsmEmulator.serverInterface.writeRepository("DeleteView", input);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else
    if (selection.getTitle().startsWith("Save View")) {
      int index[] = selection.getSelected();
      closeSelection();
      try {
        // A cancelled name prompt ends the save without writing. An index of -1 comes from the
        // "SAVE NEW" entry, and any other index overwrites that view.
        String key = JOptionPane.showInputDialog("Enter View Name");
        if (key == null) return;
        Object[] input = {key, "" + fsmEmulator.getId(), "" + index[0], mapView()};
        FsmEmulator.serverInterface.writeRepository("SetView", input);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Gives one value per line: the last ':'-separated token that parses as a number, or 0 when none
   * does. Example: "a:3:x" gives 3, and "temp" gives 0.
   */
  public double[] parse(String name) {
    double buffer[] = new double[0];
    try {
      Vector vector = new Vector();
      StringTokenizer tokens = new StringTokenizer(name, "\n");
      while (tokens.hasMoreTokens()) {
        String token = tokens.nextToken();
        double current = 0;
        StringTokenizer parse = new StringTokenizer(token, ":");
        while (parse.hasMoreTokens()) {
          try {
            current = Double.parseDouble(parse.nextToken().trim());
          }
          catch (Exception e) {
          }
        }
        vector.add(new Double(current));
      }
      buffer = new double[vector.size()];
      for (int i = 0; i < buffer.length; i++) buffer[i] = ((Double)vector.get(i)).doubleValue();
    }
    catch (Exception e) {
    }
    return buffer;
  }

  /**
   * Returns the trimmed lines of the text, in the same order that parse produces its values.
   */
  public String[] parseName(String name) {
    String buffer[] = new String[0];
    try {
      StringTokenizer tokens = new StringTokenizer(name, "\n");
      int i = 0;
      buffer = new String[tokens.countTokens()];
      while (tokens.hasMoreTokens()) buffer[i++] = tokens.nextToken().trim();
    }
    catch (Exception e) {
    }
    return buffer;
  }

  /**
   * File launch, in two phases. The first call asks for a file and starts a read thread. When the
   * thread finishes, computeActionPerformed calls this method again, and this time it installs the
   * result.
   */
  public void launchFile(
  ) {
    if (jobStartedBy == BUILDER_STARTS_JOB) return;

    if (fileChooser == null) fileChooser = new JFileChooser();
    // 0 means no read is in progress, so a file is requested. In the second call the finished
    // thread reports -1, so the dialog is skipped, the result counts as approved and pathName
    // stays unchanged.
    int where = getWhere();
    int result = where == 0 ? fileChooser.showOpenDialog(fsmFrame) : JFileChooser.APPROVE_OPTION;
    File file = (where == 0) && (result == JFileChooser.APPROVE_OPTION) ? fileChooser.getSelectedFile() : null;
    pathName = (where == 0) && (result == JFileChooser.APPROVE_OPTION) ? file.getPath() : pathName;

    Object objects[] = {file, fsmEmulator, fsmDisplay};
    if (result != JFileChooser.APPROVE_OPTION) return;

    isRepository = false;	//not repository launch
    try {
      //the first call starts the read thread, which calls back here when done
      boolean exit = false;
      // startThread returns true after starting the thread, which ends the first phase here.
      if (where == 0) exit = startThread(8, objects);
      if (exit) return;

      // A failure inside the thread is reported through its status and shown to the user by the
      // catch below.
      Exception e = computeThread.getStatus();
      if (e != null) throw e;
      Object[] objs = computeThread.getObjects();

      // The old job and panel are stopped before the new objects are swapped in, and the old
      // emulator and display are deleted only after the fields point to the new ones.
      stopAll();
      if (fsmDispositionPanel != null) fsmDispositionPanel.setProgress(true);
      FsmEmulator temp1 = fsmEmulator;
      FsmDisplay temp2 = fsmDisplay;
      fsmEmulator = (FsmEmulator)objs[1];
      fsmDisplay = (FsmDisplay)objs[2];
      if (temp1 != null) temp1.delete();
      if (temp2 != null) temp2.delete();
      if (fsmDispositionPanel != null) fsmDispositionPanel.setProgress(false);
      // If the security check declines, the new FSM stays loaded but no panel is built for it.
      if (! isSecure()) return; //security

      setupDisplay();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(fsmFrame, e);
    }
  }

  public transient TreeSelectionDialog treeSelectionDialog = null;

  /**
   * Opens the repository tree for any starter except the builder. Expert access is granted when
   * the security level is 0, and the current FSM id (or 0 when none is loaded) is passed to the
   * dialog.
   */
  public void launchJob(
  ) {
    if (jobStartedBy != BUILDER_STARTS_JOB) {
      treeSelectionDialog = new TreeSelectionDialog(
        fsmFrame,
        (fsmSecurity == null ? false : fsmSecurity.getValidLevel() == 0),
        1,
        fsmEmulator == null ? 0 : fsmEmulator.getId(),
        "",
        null,
        new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
            treeActionPerformed(event);
          }
        }
      );
      treeSelectionDialog.setLocationRelativeTo(getDialog());
      treeSelectionDialog.setVisible(true);
    }
  }

  public void treeActionPerformed(
    ActionEvent event
  ) {
    String oldName = treeSelectionDialog.getOldName();
    String fsmName = treeSelectionDialog.getFsmName();
    // Only operation 1 (launch) is handled. It marks the launch as a repository launch before
    // loading.
    switch (treeSelectionDialog.getOperation()) {
      case 1:
        treeSelectionDialog.setVisible(false);
        treeSelectionDialog.dispose();
        isRepository = true;	//is repository launch
        launchDataBaseTable(fsmName);
        break;
    }
  }

  /**
   * Repository launch, using the same two-phase pattern as launchFile but with operation 7. The
   * thread returns the resolved id, emulator and display in objs[1], objs[2] and objs[3].
   */
  public void launchDataBaseTable(
    String fsmName
  ) {
    int where = getWhere();
    Object objects[] = {fsmName, new Integer(fsmId), fsmEmulator, fsmDisplay};
    try {
      //the first call starts the read thread, which calls back here when done
      boolean exit = false;
      if (where == 0) exit = startThread(7, objects);
      if (exit) return;

      Exception e = computeThread.getStatus();
      if (e != null) throw e;
      Object[] objs = computeThread.getObjects();

      stopAll();
      if (fsmDispositionPanel != null) fsmDispositionPanel.setProgress(true);
      FsmEmulator temp1 = fsmEmulator;
      FsmDisplay temp2 = fsmDisplay;
      fsmId = ((Integer)objs[1]).intValue();
      fsmEmulator = (FsmEmulator)objs[2];
      fsmDisplay = (FsmDisplay)objs[3];
      if (temp1 != null) temp1.delete();
      if (temp2 != null) temp2.delete();
      if (fsmDispositionPanel != null) fsmDispositionPanel.setProgress(false);
      // Persistent launches skip the security prompt; all other launches must pass isSecure.
      if ((jobStartedBy != OAC_STARTS_JOB) && (! isSecure())) return; //security

      setupDisplay(fsmId);
    }
    catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(fsmFrame, e);
    }
  }

  /**
   * Interrupts any earlier read thread and forgets it, so only one launch thread is tracked at a
   * time.
   */
  public void initThread(
  ) {
    if (computeThread != null) {
      computeThread.interrupt();
      computeThread = null;
    }
  }

  /**
   * Starts a ComputeThread for the given operation, with computeActionPerformed as its progress
   * callback. It returns true whenever the thread is started; otherwise it throws.
   */
  public boolean startThread(
    int operation,
    Object[] objects
  ) throws Exception {
    boolean exit = true;

    try {
      AbstractAction computeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent evt) {
          computeActionPerformed(evt);
        }
      };
      initThread();
      computeThread = new ComputeThread(operation, computeAction, objects);
      computeThread.start();
    }
    catch (Exception e) {
      throw e;
    }

    return exit;
  }

  public int getWhere(
  ) {
    // With no thread running this reports 0, the same value the launch methods treat as "start a
    // read".
    return computeThread == null ? 0 : computeThread.getWhere();
  }

  /**
   * Progress callback of the read thread. It shows the step text, toggles the progress indicator,
   * and once the thread reports -1 re-enters the launch method that started it.
   */
  public void computeActionPerformed(
    ActionEvent evt
  ) {
    // The row is operation - 1 and the column is the thread's step. For example, operation 7 at
    // step 1 shows "Expanding Structures .....".
    String text[][] = {
      {"Reading DataBase Tables .....", "Expanding Structures .....", "Configuring Structures .....",},
      {"Compressing Structures .....", "Verfying Function Expressions .....", "Verifying Structures .....", "Saving DataBase Tables .....",},
      {"Reading Files .....", "Configuring Structures .....",},
      {"Verfying Function Expressions .....", "Verifying Structures .....", "Saving File .....",},
      {"Parsing Text File .....", "Configuring Structures .....",},
      {"Verfying Function Expressions .....", "Verifying Structures .....", "Saving File .....",},
      {"Reading DataBase Tables .....", "Expanding Structures .....",},
      {"Reading File .....", "Expanding Structures .....",},
    };
    // When the thread finishes, the status line shows the validated user, or nothing when there is
    // none.
    String status = fsmSecurity != null && fsmSecurity.isValidUser(99) ? "Valid User < " + fsmSecurity.getValidUser() + " >" : "";
    Object objects[] = computeThread.getObjects();
    int operation = computeThread.getOperation();
    int where = computeThread.getWhere();
    //where: 0 = thread started, -1 = thread finished
    if (where == 0) startProgress();
    else if (where == -1) endProgress();
    if (where == -1) setStatusText(status);
    else setStatusText(text[operation - 1][where]);
    if (where != -1) return;

    // Re-entry happens while computeThread is still set, because the launch methods read its
    // status and objects; the field is cleared only afterwards.
    switch (operation) {
      case 8: launchFile(); break;
      case 7: launchDataBaseTable((String)objects[0]); break;
    }
    computeThread = null;
  }

  /**
   * Decides whether a freshly loaded FSM may run. It uses the output checks from isSafe, whether
   * the repository holds a lock entry for the FSM, the launch source, safe mode, and the user's
   * level.
   */
  public boolean isSecure(
  ) {
    boolean isSafe = false;
    boolean[] test = isSafe();

    String entry = "";
    boolean isLocked = false;
    try { entry = (String)FsmEmulator.serverInterface.queryRepository("getLock", fsmEmulator.getName().trim()); }
    catch (Exception e) {
    }
    // A lock counts as present when the repository returns a non-empty entry.
    isLocked = ! "".equals(entry);
    // Repository launches pass without asking when no checked output is used, or when safe mode is
    // already on.
    if (isRepository && test[0]) {
      isSafe = true;
    }
    else
    if (isRepository && ! test[0] && isSafeMode) {
      isSafe = true;
    }
    else
    if (isRepository && ! isLocked) {
      // The warning names the first failing group, in this order: tests 1 and 2, then 3 and 4,
      // then 5. When only the variable-output check fails, the last message is shown. Running
      // still needs a level-1 user.
      String msg = ! (test[1] && test[2]) ? "CAUTION : Fsm Makes Settings : Continue?" :
                   ! (test[3] && test[4]) ? "CAUTION : Fsm Writes DataBase Tables : Continue?" :
                   ! test[5] ? "CAUTION : Fsm Sends ACNET Messages : Continue?" : "CAUTION : Fsm Has Variable Outputs : Continue?";
      // JOptionPane.YES_OPTION and OK_OPTION share the value 0, so choosing Yes counts as OK.
      int entryO = JOptionPane.showConfirmDialog(getDialog(), msg);
      if ((entryO == JOptionPane.OK_OPTION) && (fsmSecurity != null) && fsmSecurity.isValidUser(1)) {
        isSafe = true;
      }
      else
      if (entryO == JOptionPane.OK_OPTION) {
        JOptionPane.showMessageDialog(getDialog(), " Lock Key Required : Launch Aborted ");
      }
      else {
        JOptionPane.showMessageDialog(getDialog(), " Fsm Launch : Aborted ");
      }
    }
    else
    if (isRepository) {
      passwordDialog = new PasswordDialog(fsmFrame, 2, new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          fieldActionPerformed(event);
        }
      });
      passwordDialog.setLocationRelativeTo(getDialog());
      passwordDialog.setVisible(true);
    }
    else
    if (test[0]) {
      isSafe = true;
    }
    else
    if (! test[0] && isSafeMode) {
      isSafe = true;
    }
    else
    if (! test[0] && ! isSafeMode) {
      int response = JOptionPane.showConfirmDialog(getDialog(), "Run In Safe Mode : Settings/DB Writes/Acnet Sends Disabled?");
      if (response == JOptionPane.OK_OPTION) {
        isSafeMode = true;
        isSafe = true;
      }
      else
      if ((fsmSecurity != null) && fsmSecurity.isValidUser(1)) {
        isSafe = true;
      }
      else {
        JOptionPane.showMessageDialog(getDialog(), " Fsm Launch : Aborted ");
      }
    }
    return isSafe;
  }

  /**
   * Element 0 is true only when elements 1 to 5 are all true and the variable-output check also
   * passes. Each element is true when its output type does not occur in the current emulator;
   * element 5 needs both of its types to be absent.
   */
  public boolean[] isSafe(
  ) {
    boolean[] test = new boolean[6];
    boolean noVariables = FsmDefinitions.findOutputType(fsmEmulator, -5.0) == 0;
    test[1] = FsmDefinitions.findOutputType(fsmEmulator, -2.0) == 0;
    test[2] = FsmDefinitions.findOutputType(fsmEmulator, -7.0) == 0;
    test[3] = FsmDefinitions.findOutputType(fsmEmulator, -3.0) == 0;
    test[4] = FsmDefinitions.findOutputType(fsmEmulator, -9.0) == 0;
    test[5] = FsmDefinitions.findOutputType(fsmEmulator, -8.0) == 0
           && FsmDefinitions.findOutputType(fsmEmulator, -11.0) == 0;
    //safe only when none of the checked output types is used
    test[0] = test[1] && test[2] && test[3] && test[4] && test[5] && noVariables;
    return test;
  }

//Dialog actions
  public void fieldActionPerformed(
    ActionEvent event
  ) {
    // Callback of both password dialogs: operation 2 checks a lock key and operation 1 logs a user
    // in.
    String fsmName = passwordDialog.getName();
    String key = passwordDialog.getPassword();

    if (passwordDialog.getOperation() == 2) {
      passwordDialog.setVisible(false);
      passwordDialog.dispose();
      if (treeSelectionDialog != null) treeSelectionDialog.setVisible(false);
      if (treeSelectionDialog != null) treeSelectionDialog.dispose();

      try {
        String entry = (String)FsmEmulator.serverInterface.queryRepository("getLock", fsmEmulator.getName().trim());
        // This reads as (level-1 user) or (key matches the lock entry), so a level-1 user opens
        // the FSM without a key.
        if ((fsmSecurity != null) && fsmSecurity.isValidUser(1) || key.equals(entry)) {
          stopAll();
          // The redisplay follows the launch source: repository launches reload by id and file
          // launches rebuild from the loaded objects.
          if (isRepository) setupDisplay(fsmId);
          else setupDisplay();
          isStarted = false;
        }
        else {
          throw new Exception("Invalid Lock Key Entered");
        }
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(getDialog(), e);
      }
    }
    else
    if (passwordDialog.getOperation() == 1) {
      // fsmSecurity must already exist. isValidUser creates it before opening this dialog.
      fsmSecurity.setUser(fsmName);
      fsmSecurity.setPassword(key);
      if (fsmSecurity.isValidUser(99)) {
        setStatusText("Expert User < " + fsmSecurity.getValidUser() + " >");
      }
      else {
        JOptionPane.showMessageDialog(getDialog(), "Unable To Verify User < " + fsmSecurity.getValidUser() + " >");
      }
      passwordDialog.setVisible(false);
      passwordDialog.dispose();
    }
  }

  /**
   * Returns true right away for a user already cleared at this level. Otherwise it replaces the
   * security object, opens the login dialog and returns false; the login result arrives later in
   * fieldActionPerformed.
   */
  public boolean isValidUser(
    int level
  ) {
   if ((fsmSecurity != null) && fsmSecurity.isValidUser(level)) {
      boolean isValid = fsmSecurity.isValidUser(level);
      if (! isValid) JOptionPane.showMessageDialog(getDialog(), "User Doesn't Have this Privilege");
      return isValid;
    }

    fsmSecurity = new FsmSecurity();
    passwordDialog = new PasswordDialog(fsmFrame, 1, new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        fieldActionPerformed(event);
      }
    });
    passwordDialog.setLocationRelativeTo(getDialog());
    passwordDialog.setVisible(true);
    return false;
  }

  /**
   * Nested windows leave the job and panel alone.
   */
  public void stopAll() {
    if (nestedFsmLevel == 0) {
      stopJob();
      if (fsmDispositionPanel != null) fsmDispositionPanel.close();
    }
  }

//------------------------------------------------------View------------------------------------------------------
  public void viewOutputs() {
    // Each view method needs a loaded display. It disposes any earlier frame of its kind before
    // creating a new one, so at most one frame of each kind is open.
    if (fsmDisplay == null) return;

    String loggedData[] = fsmDisplay.getLoggedData();
    if (outputInternal != null) {
      outputInternal.setVisible(false);
      outputInternal.dispose();
    }
    // The title prefix "OUTPUT LOG :" is what action matches when this frame closes.
    outputInternal = new FsmDisposition.Internal("OUTPUT LOG : " + fsmDisplay.getName(), loggedData, new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        action(evt);
      }
    });
    fsmFrame.getContentPane().add(outputInternal);
  }

  public void viewErrors() {
    if (fsmDisplay == null) return;

    String loggedData[] = fsmDisplay.getErrors();
    if (errorInternal != null) {
      errorInternal.setVisible(false);
      errorInternal.dispose();
    }
    errorInternal = new FsmDisposition.Internal("ERROR LOG : " + fsmDisplay.getName(), loggedData, new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        action(evt);
      }
    });
    fsmFrame.getContentPane().add(errorInternal);
  }

  public void viewStatistics() {
    if (fsmDisplay == null) return;

    String loggedData[] = fsmDisplay.getStatistics();
    if (statInternal != null) {
      statInternal.setVisible(false);
      statInternal.dispose();
    }
    statInternal = new FsmDisposition.Internal("STATISTICS LOG : " + fsmDisplay.getName(), loggedData, new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        action(evt);
      }
    });
    fsmFrame.getContentPane().add(statInternal);
  }

  public void viewGraph() {
    if (fsmDisplay == null) return;

    if (graphInternal != null) {
      graphInternal.setVisible(false);
      graphInternal.dispose();
    }
    // Start and stop requests from the graph panel go to global, while the frame's closing goes to
    // action.
    AbstractAction graphAction = new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        global(evt);
      }
    };
    graphPanel = (graphPanel == null) ? new FsmGraphPanel(graphAction) : graphPanel;

    graphInternal = new FsmDisposition.Internal("OUTPUT GRAPH : " + fsmDisplay.getName(), graphPanel, new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        action(evt);
      }
    });
    fsmFrame.getContentPane().add(graphInternal);
  }

  /**
   * Handles the command strings sent by the graph and parser panels. "ParserStart" does not begin
   * with "Start", so the branches cannot overlap.
   */
  public void global(
    ActionEvent event
  ) {
    Object source = event.getSource();
    if (source instanceof String) {
      String action = (String)source;
      if (action.startsWith("Start")) startGraphing();
      else
      if (action.startsWith("Stop")) stopGraphing();
      else
      if (action.startsWith("ParserStart")) fsmDisplay.setOutputParsed(true);
      else
      if (action.startsWith("ParserStop")) fsmDisplay.setOutputParsed(false);
    }
  }

  /**
   * Restarts the graph's device reads. Each plot whose map entry has type 2 is registered in the
   * graph setup's reading map, and reads start only when at least one plot was registered.
   */
  public void startGraphing() {
    //clear previous
    try { FsmEmulator.serverInterface.execute("ReadDevices:Stop", graphDevices); }
    catch (Exception e) {
    }
    fsmDisplay.setOutputGraphed(graphPanel.setup.isOutput);

    int count = 0;
    HashMap reading = graphPanel.setup.reading;
    for (int p = 0, size = graphPanel.setup.plot.size(); p < size; p++) {
      String name = graphPanel.setup.getLabel(p);
      int map[] = (int[])graphPanel.setup.map.get(name);
      // Elements 1 to 6 of the map entry form the device record. Its first three values, followed
      // by 0, make the key, and the value pairs the record with an empty Vector of samples.
      if (map[0] == 2) {
        int[] data = new int[]{map[1], map[2], map[3], map[4], map[5], map[6]};
        Vector buffer = new Vector();
        reading.put(data[0] + ":" + data[1] + ":" + data[2] + ":" + 0, new Object[]{data, buffer});
        count++;
      }
    }
    if (count > 0) {
      try {
        // The request asks for reads at the graph's update interval, with the flag "true" and the
        // graph's point count, in place of the persistent job's "false" and "0".
        Object[] args = {reading, "" + graphPanel.setup.update, "" + true, "" + graphPanel.setup.nPoints};
        graphDevices = FsmEmulator.serverInterface.execute("ReadDevices:Start", args);
      }
      catch (Exception e) {
      }
    }
    graphInternal.revalidate();
    graphInternal.repaint();
  }

  /**
   * Also called by stopJob, so stopping a job always ends graphing. Failures, including a missing
   * display, are ignored.
   */
  public void stopGraphing() {
    try {
      FsmEmulator.serverInterface.execute("ReadDevices:Stop", graphDevices);
      fsmDisplay.setOutputGraphed(false);
    }
    catch (Exception e) {
    }
  }

  public void viewCommandLine() {
    if (fsmDisplay == null) return;

    if (cmdInternal != null) {
      cmdInternal.setVisible(false);
      cmdInternal.dispose();
    }
    cmdPanel = (cmdPanel == null) ? new FsmCommandPanel() : cmdPanel;

    cmdInternal = new FsmDisposition.Internal("EXPRESSION PARSER", cmdPanel, new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        action(evt);
      }
    });
    fsmFrame.getContentPane().add(cmdInternal);
  }

  public void viewParser() {
    if (fsmDisplay == null) return;

    if (parserInternal != null) {
      parserInternal.setVisible(false);
      parserInternal.dispose();
    }
    AbstractAction parserAction = new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        global(evt);
      }
    };
    parserPanel = (parserPanel == null) ? new FsmOutputParserPanel(parserAction) : parserPanel;

    parserInternal = new FsmDisposition.Internal("OUTPUT PARSER : " + fsmDisplay.getName(), parserPanel, new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        action(evt);
      }
    });
    fsmFrame.getContentPane().add(parserInternal);
  }

  /**
   * Disposes every auxiliary frame and nulls its field, stopping the graph and parser panels,
   * which are kept for reuse.
   */
  public void clearView() {
    if (outputInternal != null) {
      outputInternal.setVisible(false);
      outputInternal.dispose();
      outputInternal = null;
    }
    if (errorInternal != null) {
      errorInternal.setVisible(false);
      errorInternal.dispose();
      errorInternal = null;
    }
    if (statInternal != null) {
      statInternal.setVisible(false);
      statInternal.dispose();
      statInternal = null;
    }
    if (graphInternal != null) {
      graphInternal.setVisible(false);
      graphInternal.dispose();
      graphPanel.stop();
      graphInternal = null;
    }
    if (cmdInternal != null) {
      cmdInternal.setVisible(false);
      cmdInternal.dispose();
      cmdInternal = null;
    }
    if (parserInternal != null) {
      parserInternal.setVisible(false);
      parserInternal.dispose();
      parserPanel.stop();
      parserInternal = null;
    }
  }

  /**
   * Level-1 users load views from the repository; everyone else loads them from a file.
   */
  public void loadView() {
    if ((fsmSecurity != null) && fsmSecurity.isValidUser(1)) loadRepositoryView();
    else loadFileView();
  }

  public void loadRepositoryView() {
    try {
      Vector vector = (Vector)FsmEmulator.serverInterface.queryRepository("GetAllViewNames", "" + fsmEmulator.getId());
      // With no stored view nothing happens. With exactly one, it is loaded at once using its
      // index in data[1]. With several, the user chooses, and the choice arrives in action under
      // "Select View".
      if (vector.size() == 0) return;

      if (vector.size() == 1) {
        String data[] = (String[])vector.firstElement();
        double[] buffer1 = (double[])FsmEmulator.serverInterface.queryRepository("GetView", "" + fsmEmulator.getId() + ":" + data[1]);
        loadView(buffer1);
      }
      else {
        String[] names = new String[vector.size()];
        int indexes[] = new int[vector.size()];
        boolean flags[] = new boolean[names.length];

        for (int i = 0; i < names.length; i++) {
          String data[] = (String[])vector.get(i);
          names[i] = data[0];
          indexes[i] = Integer.parseInt(data[1].trim());
        }
        closeSelection();
        selection = new SelectionDialog(1, "Select Views", names, null, indexes, flags);
        selection.add(new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
            action(event);
          }
        });
        selection.setLocationRelativeTo(getDialog());
        selection.showDialog();
        selection.setVisible(true);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void loadFileView() {
    if (fileChooser == null) fileChooser = new JFileChooser();
    // A cancelled chooser produces the empty path and ends the load.
    String path = fileChooser.showOpenDialog(fsmFrame) == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile().getPath() : "";
    if ("".equals(path)) return;

    try {
      double[] buffer1 = FsmDefinitions.readFile(false, path);
      loadView(buffer1);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Applies a stored view. Views 1 to 7 are held at list positions 0 to 6: the main frame,
   * outputs, errors, statistics, graph, command line and parser. A view with width 0 stays closed.
   */
  public void loadView(double[] buffer) {
    int currentView = 1;

    dspView = new DisplayView();
    try {
      dspView.expand(0, buffer);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Existing auxiliary frames are cleared before the frame is resized, so only the views stored
    // in the buffer reopen.
    clearView();
    fsmFrame.setSize(dspView.width, dspView.height);

    fsmFrame.validate();
    fsmFrame.getContentPane().validate();

    //main fsm frame
    currentView = 1;
    if (((DisplayView.View)dspView.view.get(currentView - 1)).width != 0) {
      try { fsmInternalFrame.setMaximum(false); } catch (Exception e) {}
      setBounds(currentView);
    }
    // The main panel's scale is applied only when it differs from 1 on either axis; the remaining
    // five slots of the view array are 0.
    if ((((DisplayView.View)dspView.view.get(currentView - 1)).setup.xScale != 1) || (((DisplayView.View)dspView.view.get(currentView - 1)).setup.yScale != 1)) {
      double[] view = {(((DisplayView.View)dspView.view.get(currentView - 1)).setup.xScale),
      (((DisplayView.View)dspView.view.get(currentView - 1)).setup.yScale), 0, 0, 0, 0, 0
                      };
      fsmDispositionPanel.setView(view);
    }

    //outputs
    currentView = 2;
    if (((DisplayView.View)dspView.view.get(currentView - 1)).width != 0) {
      // Each frame is created before setBounds, because setBounds reads the frame field that the
      // view method has just set.
      viewOutputs();
      setBounds(currentView);
    }
    //errors
    currentView = 3;
    if (((DisplayView.View)dspView.view.get(currentView - 1)).width != 0) {
      viewErrors();
      setBounds(currentView);
    }
    //statistics
    currentView = 4;
    if (((DisplayView.View)dspView.view.get(currentView - 1)).width != 0) {
      // Statistics logging is switched on before the statistics frame reads them.
      fsmDisplay.setStatsLogged(true);
      viewStatistics();
      setBounds(currentView);
    }
    //graph
    currentView = 5;
    if (((DisplayView.View)dspView.view.get(currentView - 1)).width != 0) {
      viewGraph();
      // Graph and parser settings are copied in before their panels start, so they start with the
      // stored settings.
      map(((DisplayView.View)dspView.view.get(currentView - 1)).setup, graphPanel.setup);
      setBounds(currentView);
      graphPanel.start();
    }
    //command line
    currentView = 6;
    if (((DisplayView.View)dspView.view.get(currentView - 1)).width != 0) {
      viewCommandLine();
      setBounds(currentView);
    }
    //parser
    currentView = 7;
    if (((DisplayView.View)dspView.view.get(currentView - 1)).width != 0) {
      viewParser();
      map(((DisplayView.View)dspView.view.get(currentView - 1)).setup, parserPanel.setup);
      setBounds(currentView);
      parserPanel.start();
    }
  }

  private void setBounds(
    int view
  ) {
    // Slot view - 1 holds the frame for that view. Slot 0 is unused because view 1 is the main
    // internal frame; a closed frame leaves its null slot, and nothing is moved.
    Internal internal[] = {null, outputInternal, errorInternal, statInternal, graphInternal, cmdInternal, parserInternal, null};
    DisplayView.View bounds = (DisplayView.View)dspView.view.get(view - 1);
    if (view == 1) {
      fsmInternalFrame.setBounds(
        bounds.xPixel, bounds.yPixel, bounds.width, bounds.height
      );
    }
    else
    if (internal[view - 1] != null) {
      internal[view - 1].setBounds(
        bounds.xPixel, bounds.yPixel, bounds.width, bounds.height
      );
    }
  }

  /**
   * The save target follows the same level-1 rule as loadView.
   */
  public void saveView() {
    if ((fsmSecurity != null) && fsmSecurity.isValidUser(1)) saveViewRepository();
    else saveViewFile();
  }

  public void saveViewFile() {
    if (fileChooser == null) fileChooser = new JFileChooser();
    // The file text is the path, a newline, then each view value followed by a space. For example,
    // values {800, 600} give "path\n800.0 600.0 ". writeFile receives this single string, and
    // write failures are ignored.
    String path = fileChooser.showSaveDialog(fsmFrame) == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile().getPath() + "\n" : "";
    if ("".equals(path)) return;

    double[] buffer = mapView();
    for (int i = 0; i < buffer.length; i++) path = path.concat(buffer[i] + " ");

    try {
      FsmDefinitions.writeFile(path);
    }
    catch (Exception e) {
    }
  }

  public void saveViewRepository() {
     try {
      Vector vector = (Vector)FsmEmulator.serverInterface.queryRepository("GetAllViewNames", "" + fsmEmulator.getId());
      // With no stored views the user names a new one, saved with index -1; a blank or cancelled
      // name saves nothing.
      if (vector.size() == 0) {
        String key = JOptionPane.showInputDialog("Enter View Name");
        if ((key == null) || "".equals(key.trim())) return;
        Object[] input = {key, "" + fsmEmulator.getId(), "" + -1, mapView()};
        FsmEmulator.serverInterface.writeRepository("SetView", input);
      }
      else {
        // Entry 0 always means "save new", with index -1. Entries from 1 on overwrite the stored
        // view at the matching index, and the choice arrives in action under "Save View".
        String[] names = new String[vector.size() + 1];
        int indexes[] = new int[vector.size() + 1];
        boolean flags[] = new boolean[names.length];

        names[0] = "SAVE NEW: View";
        indexes[0] = -1;
        for (int i = 1; i < names.length; i++) {
          String data[] = (String[])vector.get(i - 1);
          names[i] = "OVERWRITE: " + data[0];
          indexes[i] = Integer.parseInt(data[1].trim());
        }

        closeSelection();
        selection = new SelectionDialog(1, "Save Views", names, null, indexes, flags);
        selection.add(new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
            action(event);
          }
        });
        selection.setLocationRelativeTo(getDialog());
        selection.showDialog();
        selection.setVisible(true);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Captures the current layout as a DisplayView and returns its compressed numbers. It is the
   * inverse of loadView: frame size, bounds of every open frame, panel scale, and graph and parser
   * settings.
   */
  public double[] mapView() {
    int currentView = 1;

    dspView = new DisplayView();
    dspView.width = fsmFrame.getWidth();
    dspView.height = fsmFrame.getHeight();

    //main fsm frame
    getBounds(currentView);
    // Scale is recorded only when it differs from 1; otherwise the new view's default is kept.
    if ((fsmDispositionPanel.getView()[0] != 1) || (fsmDispositionPanel.getView()[1] != 1)) {
      ((DisplayView.View)dspView.view.get(currentView - 1)).setup.xScale = fsmDispositionPanel.getView()[0];
      ((DisplayView.View)dspView.view.get(currentView - 1)).setup.yScale = fsmDispositionPanel.getView()[1];
    }

    //outputs, errors, statistics
    currentView = 2;
    getBounds(currentView);
    currentView = 3;
    getBounds(currentView);
    currentView = 4;
    getBounds(currentView);

    //graph
    currentView = 5;
    // Plot and search counts are reset to 0 first, so a closed graph or parser saves no settings.
    // An open one copies its setup over the reset.
    getBounds(currentView);
    ((DisplayView.View)dspView.view.get(currentView - 1)).setup.nPlots = 0;
    if (graphInternal != null) map(graphPanel.setup, ((DisplayView.View)dspView.view.get(currentView - 1)).setup);

    //command line
    currentView = 6;
    getBounds(currentView);

    //parser
    currentView = 7;
    getBounds(currentView);
    ((DisplayView.View)dspView.view.get(currentView - 1)).setup.nSearch = 0;
    if (parserInternal != null) map(parserPanel.setup, ((DisplayView.View)dspView.view.get(currentView - 1)).setup);

    return dspView.compress();
  }

  private void getBounds(
    int view
  ) {
    // Closed frames are skipped, and their bounds keep the values the new DisplayView set.
    Internal internal[] = {null, outputInternal, errorInternal, statInternal, graphInternal, cmdInternal, parserInternal, null};
    DisplayView.View bounds = (DisplayView.View)dspView.view.get(view - 1);
    if (view == 1) {
      bounds.xPixel = fsmInternalFrame.getX();
      bounds.yPixel = fsmInternalFrame.getY();
      bounds.width = fsmInternalFrame.getWidth();
      bounds.height = fsmInternalFrame.getHeight();
    }
    else
    if (internal[view - 1] != null) {
      bounds.xPixel = internal[view - 1].getX();
      bounds.yPixel = internal[view - 1].getY();
      bounds.width = internal[view - 1].getWidth();
      bounds.height = internal[view - 1].getHeight();
    }
  }

  /**
   * Copies the graph settings field by field. The plot object is assigned, not copied, so both
   * setups share it afterwards.
   */
  public static void map(FsmGraphPanel.Setup w, DisplayView.View.Setup dsp) {
    dsp.title = w.title;
    dsp.type = w.type;
    dsp.period = w.period;

    dsp.update = w.update;
    dsp.range = w.range;
    dsp.nPoints = w.nPoints;
    dsp.isMerged = w.isMerged;

    dsp.nPlots = w.nPlots;
    dsp.plot = w.plot;
  }

  /**
   * Reverse of the copy above, with the same sharing of the plot object.
   */
  public static void map(DisplayView.View.Setup dsp, FsmGraphPanel.Setup w) {
    w.title = dsp.title;
    w.type = dsp.type;
    w.period = dsp.period;

    w.update = dsp.update;
    w.range = dsp.range;
    w.nPoints = dsp.nPoints;
    w.isMerged = dsp.isMerged;

    w.nPlots = dsp.nPlots;
    w.plot = dsp.plot;
  }

  /**
   * Copies the parser's search and expression settings. The arrays are shared, not copied.
   */
  public static void map(FsmOutputParserPanel.Setup w, DisplayView.View.Setup dsp) {
    dsp.nSearch = w.nSearch;
    dsp.search = w.search;
    dsp.nExpression = w.nExpression;
    dsp.expression = w.expression;
  }

  public static void map(DisplayView.View.Setup dsp, FsmOutputParserPanel.Setup w) {
    w.nSearch = dsp.nSearch;
    w.search = dsp.search;
    w.nExpression = dsp.nExpression;
    w.expression = dsp.expression;
  }

  /**
   * Only level-1 users may delete views; the chosen view is deleted in action under "Delete View".
   */
  public void deleteView() {
    if ((fsmSecurity == null) || ! fsmSecurity.isValidUser(1)) return;

    try {
      Vector vector = (Vector)FsmEmulator.serverInterface.queryRepository("GetAllViewNames", "" + fsmEmulator.getId());
      if (vector.size() == 0) return;
      String[] names = new String[vector.size()];
      int indexes[] = new int[vector.size()];
      boolean flags[] = new boolean[names.length];

      for (int i = 0; i < names.length; i++) {
        String data[] = (String[])vector.get(i);
        names[i] = data[0];
        indexes[i] = Integer.parseInt(data[1].trim());
      }

      closeSelection();
      selection = new SelectionDialog(1, "Delete Views", names, null, indexes, flags);
      selection.add(new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          action(event);
        }
      });
      selection.setLocationRelativeTo(getDialog());
      selection.showDialog();
      selection.setVisible(true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Internal frame that shows either log lines or a supplied panel. When closed it sends its title
   * as the event source to the given action, which is how the owner learns a frame was closed.
   */
  public static class Internal extends JInternalFrame implements Serializable {
    public transient String title = null;
    public transient String[] loggedData = null;
    public transient JTextArea area = new JTextArea();
    public transient JPanel panel = null;
    public transient AbstractAction action = null;

    public Internal(
      String title,
      String[] loggedData,
      AbstractAction action
    ) {
      super(title, true, true, true, true);
      this.title = title;
      this.loggedData = loggedData;
      this.action = action;
      setupLog();
    }

    public Internal(
      String title,
      JPanel panel,
      AbstractAction action
    ) {
      super(title, true, true, true, true);
      this.title = title;
      this.panel = panel;
      this.action = action;
      setupGraph();
    }

    /**
     * Sorts the log lines by the date in front of the first '|' and puts them in the text area.
     * Parsing uses the default date format, so lines must start with a date in that style.
     */
    public void setupLog() {
      DateFormat format = DateFormat.getDateInstance();
      int indices[] = new int[loggedData == null ? 0 : loggedData.length];
      long times[] = new long[loggedData == null ? 0 : loggedData.length];
      // A parse failure ends the loop. That line and all later ones keep time 0, which the sort
      // then places ahead of every parsed line.
      try {
        for (int i = 0; i < indices.length; i++) {
          times[i] = format.parse(new StringTokenizer(loggedData[i], "|").nextToken()).getTime();
          indices[i] = i;
        }
      }
      catch (Exception e) {
      }
      // Exchange sort in ascending time order. Swapping strings and times together keeps each line
      // paired with its time; the indices array is not used by the sort.
      for (int i = 0; i < indices.length - 1; i++) {
        for (int j = i + 1; j < indices.length; j++) {
          if (times[j] < times[i]) {
            String temp = loggedData[i];
            loggedData[i] = new String(loggedData[j]);
            loggedData[j] = new String(temp);
            long tempTime = times[i];
            times[i] = times[j];
            times[j] = tempTime;
          }
        }
      }
      // loggedData may be null, in which case the area stays empty.
      for (int i = 0; (loggedData != null) && (i < loggedData.length); i++) area.append(loggedData[i] + "\n");
      JScrollPane scrollPane = new JScrollPane(area);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(scrollPane, BorderLayout.CENTER);
      setTitle(title);
      setSize(400, 300);
      setLocation(200, 150);
      setVisible(true);

      addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          frameComponentResized(e);
        }
      });
      addInternalFrameListener(new InternalFrameAdapter() {
        public void internalFrameClosed(InternalFrameEvent event) {
          // The action must not be null, because closing always calls it.
          action.actionPerformed(new ActionEvent(title, 0, null));
        }
      });
      try { setSelected(true); }
      catch (Exception e) {
      }
    }

    public void setupGraph() {
      getContentPane().add(panel);
      setTitle(title);
      setSize(400, 300);
      setLocation(200, 150);
      setVisible(true);

      addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          frameComponentResized(e);
        }
      });
      addInternalFrameListener(new InternalFrameAdapter() {
        public void internalFrameClosed(InternalFrameEvent event) {
          action.actionPerformed(new ActionEvent(title, 0, null));
        }
      });
      try { setSelected(true); }
      catch (Exception e) {
      }
    }

    /**
     * Keeps the frame's preferred size equal to its current size after a resize.
     */
    public void frameComponentResized(ComponentEvent event) {
      JInternalFrame frame = (JInternalFrame)event.getSource();
      Dimension size = frame.getSize();
      frame.setPreferredSize(new Dimension(size.width, size.height));
      frame.validate();
      frame.repaint();
    }

    public void append(String text) {
      area.append(text + "\n");
    }
  }

  /**
   * Dispatches one parsed device reading to the panel by its type in map[0]. map[2] is the index,
   * map[3] the type argument and map[6] the entry; types not listed are printed.
   */
  public static void reading(
    JFrame dialog,
    FsmDispositionPanel panel,
    String reading,
    int nUpdate,
    int nEntry,
    Date date,
    double response
  ) {
    int[] map = FsmDefinitions.parseFsmDevice(reading);
    int index = map[2];
    int type = map[3];
    int entry = map[6];

    switch (map[0]) {
      case 1:
        panel.fsmEntered(index, type, date);
        break;
      case 2:
        panel.fsmExited(index, type, date);
        break;
      case 3:
        panel.fsmTransition(index, type, map[4], date);
        break;
      case 4:
        panel.fsmOutput(map[0], index, type, map[4], map[5], date, entry, response);
        break;
      case 5:
        // Error readings produce a status line that is shown on the given frame.
        setStatusText(dialog, panel.fsmError(index, map[4], map[5], map[6], date, nEntry));
        break;
      case 6:
        panel.fsmPrint(index, type, map[4], map[5], date, entry, response);
        break;
      case 7:
        panel.fsmStatistics(index, type, map[4], map[5], date, entry, response);
        break;
      case 11:
        panel.fsmOutput(map[0], index, type, map[4], map[5], date, entry, response);
        break;
      case 14:
        panel.fsmAction(index, type, map[4], date);
        break;
      default:
        System.out.println("Invalid Device Type : " + map[0]);
        break;
    }
  }

  /**
   * Posts one record made by ComputeThread.createMatrix to the panel. The entry must be an array
   * of at least two ExpressionObject, the first giving the record and the second the data the
   * panel receives as pointer. This method always returns null.
   */
  public static Object messagePost(
    JFrame dialog,
    FsmDispositionPanel panel,
    Object entry
  ) {
    try {
      ExpressionObject objects[] = (ExpressionObject[])entry;
      double data[] = objects[0].compressObject();
      double pointer[] = objects[1].compressObject();

      int demo[] = new int[data.length];
      // Each record value is truncated to int and raised by one. For example, a record starting
      // {3, 0, 2} gives a demo array starting {4, 1, 3}, which is sent to the panel after the
      // type-specific call.
      for (int i = 0; i < demo.length; i++) demo[i] = (int)data[i] + 1;

      // Types 4 and 11 share the output call, and types 8 to 10 share the setting call. Any other
      // type makes no type-specific call, but the demo array is still posted.
      switch ((int)data[0]) {
        case 1:
          panel.fsmEntered((int)data[2], (int)data[3], new Date());
          break;
        case 2:
          panel.fsmExited((int)data[2], (int)data[3], new Date());
          break;
        case 3:
          panel.fsmTransition((int)data[2], (int)data[3], (int)data[4], new Date());
          break;
        case 4:
        case 11:
          panel.fsmOutput((int)data[0], (int)data[2], (int)data[3], (int)data[4],
          (int)data[5], new Date(), pointer);
          break;
        case 5:
          setStatusText(dialog, panel.fsmError((int)data[2], (int)data[4], (int)data[5],
          (int)data[6], new Date(), (int)data[14]));
          break;
        case 6:
          panel.fsmPrint((int)data[2], (int)data[3], (int)data[4], (int)data[5],
          new Date(), pointer);
          break;
        case 7:
          panel.fsmStatistics(data, new Date(), pointer);
          break;
        case 8:
        case 9:
        case 10:
          panel.fsmSetting((int)data[0], (int)data[4], (int)data[5], (int)data[6], (int)data[7], new Date(), pointer);
          break;
        case 14:
          panel.fsmAction((int)data[2], (int)data[3], (int)data[4], new Date());
          break;
      }
      panel.fsmDemoMode(demo);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Shows text in this window's status area.
   */
  public void setStatusText(
    String text
  ) {
    setStatusText(fsmFrame, text);
  }

  public static void setStatusText(
    JFrame dialog,
    String text
  ) {
    try {
      // The status text is sent as part of the command string; failures are ignored.
      FsmEmulator.serverInterface.execute("SetText:Status: " + text, dialog);
    }
    catch (Exception e) {
    }
  }

  /**
   * startProgress and endProgress turn this window's progress indicator on and off, ignoring
   * failures.
   */
  public void startProgress(
  ) {
    try {
      FsmEmulator.serverInterface.execute("SetProgress:true", fsmFrame);
    }
    catch (Exception e) {
    }
  }

  public void endProgress(
  ) {
    try {
      FsmEmulator.serverInterface.execute("SetProgress:false", fsmFrame);
    }
    catch (Exception e) {
    }
  }

  public static void pln(
    String text
  ) {
    System.out.println(text);
  }
}
