/*
 * Turns state numbers from a running FSM into status-panel updates and log entries. start() reads
 * the setup (emulator, device index, period, nData, nParam), parses the emulator into one
 * CrashSetup per state plus a datalogger map, then starts one data source. In persistent mode a
 * Periodic read feeds action(); otherwise a DaqJob delivers messages to messagePost(). Both paths
 * call addState(), which queues entries in states. EngineThread takes the head entry, runs
 * process() to build display lines and plot entries, and passes them to the panel and to addLog().
 * stop() stops the job, the thread and the periodic read.
 */
package gov.velvetro.controls.applications.CrashStatus;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.FsmItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
* Crash Status Engine processes states from FSM.
*
**/
public class Engine implements MessagePostInterface {
private StatusPanel panel = null;
private Periodic periodic = null;
private Vector parsed = null;
private HashMap datalogger = null;

private Vector log = null;

/**
 * Producer/consumer queue guarded by its own monitor. Each entry is Object[]{state as a String,
 * double[] data}.
 */
protected Vector states = new Vector();
private EngineThread engine = null;
private FsmEmulator fsmEmulator = null;
private DaqJob job = null;
private String path = "";
/**
 * Each data array holds nData block values followed by nParam parameters. The default is replaced
 * by the setup in start().
 */
private int nData = 128;
private int nParam = 0;
public Engine(String path, StatusPanel panel, Vector log) {
  this.path = path;
  this.panel = panel;
  this.log = log;
}
public String start() {
  String error = "";
  try {
    FsmEmulator.serverInterface = new FsmServerInstance();
    // Get Setup to run Engine
    Object[] setup = Compute.getSetup(path);
    int di = Integer.parseInt((String) setup[1]);
    int period = Integer.parseInt((String) setup[2]);
    nData = Integer.parseInt((String) setup[3]);
    nParam = Integer.parseInt((String) setup[4]);
    fsmEmulator = (FsmEmulator) setup[0];
    // An emulator with no states returns "" before any thread starts, so the caller sees no error.
    if (fsmEmulator.getNstates() == 0)
      return error;
    // Get Engine's Definition defined by user
    Object[] result = (Object[]) Compute.parse(fsmEmulator);
    error = (String) result[0];
    if (!"".equals(error))
      return error;
    parsed = (Vector) result[1];
    datalogger = (HashMap) result[2]; // store how device properties maps to FSM
    // Start Engine's threads
    if (Compute.isPersistent)
      startPersistentJob(di, period);
    else
      startJob(period);
    // Started after the data source, so states queued from now on are drained.
    engine = new EngineThread();
    engine.start();
  }
  catch (Exception e) { error = e.getMessage(); }
  return error;
}
private void startJob(int period) {
  try {
    FsmItem fsmItem = new FsmItem(fsmEmulator, true, true);
    fsmItem.setTransmission(FsmDefinitions.getTransmit(false));
    fsmItem.setUpdateMode(1);
    fsmItem.setStateUpdate(0);
    fsmItem.setupCaching(true, // enable caching
      512, // nof states
      1024, // nof actions
      512L // nof messages
    );
    AcceleratorSource source = new AcceleratorSource();
    DataEvent event = new DeltaTimeEvent(period);
    DaqUser user = (DaqUser)ApplicationManager.getDaqUser();
    DaqJobControl jcl = new DaqJobControl();
    job = new DaqJob(
      source,
      new DelegatingCallbackDisposition(this),
      fsmItem, event, user, jcl
    );
    job.start();
  }
  catch (Exception e) { e.printStackTrace(); }
}
/**
 * Only message kinds 4 and 11 add a state. from[4] is one-based, so from[4] = 3 queues state 2.
 * Other kinds are dropped, and null is always returned.
 */
public Message messagePost(Object message) {
  try {
    ExpressionObject[] matrix = (ExpressionObject[]) message;
    double[] from = matrix[0].compressObject();
    double[] data = matrix[1].compressObject();
    switch ((int)from[0]) {
      case 4:
      case 11:
        addState((int) (from[4]-1), data);
      break;
    }
  }
  catch (Exception e) { e.printStackTrace(); }
  return null;
}
private void startPersistentJob(int di, int period) {
  try {
    AbstractAction action = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        action(event);
      }
    };
    periodic = new Periodic(action);
    // One read of the device at index di. With nData 128 and nParam 4, the last two arguments are
    // 528 and 132.
    periodic.register("Data", period,
      new String[] {DeviceNameIndex.deviceIndexToName(di)},
      new int[] {0},
      new int[] {0},
      new int[] {4*(nData+nParam)},
      new int[] {nData+nParam}
    );
  }
  catch (Exception e) { e.printStackTrace(); }
}
public void action(ActionEvent event) {
  try {
    Object[] value = periodic.get("Data");
    double[] data = (double[]) value[0];
    // In persistent mode the state is the last block slot, e.g. data[127] when nData is 128,
    // truncated by the cast.
    int state = (int) data[nData-1];
    addState(state, data);
  }
  catch (Exception e) { e.printStackTrace(); }
}
/**
 * Called from the job callback or the periodic action while EngineThread reads the queue, hence
 * the lock.
 */
public void addState(int state, double[] data) {
  try {
    synchronized(states) {
      states.add(new Object[] {""+state, data});
    }
  }
  catch (Exception e) { e.printStackTrace(); }
}
public void stop() {
  try {
    if (job != null)
      job.stop();
    if (engine != null) {
      engine.isRunning = false;
      // Clearing isRunning ends the loop after the current pass, and the interrupt wakes the
      // thread if it is blocked.
      engine.interrupt();
    }
    if (periodic != null) {
      periodic.unregister();
    }
  }
  catch (Exception e) { e.printStackTrace(); }
}
public class EngineThread extends Thread {
  protected boolean isRunning = true;
  public EngineThread() {}
  public void run() {
    while (isRunning) {
      try {
        // The head entry is processed while the lock is held, so addState callers wait until
        // process() returns. The entry is removed only afterwards.
        synchronized(states) {
          Object[] result = (states.isEmpty()) ?
            (Object[]) null :
            ((Object[]) states.firstElement());
          if (result != null) {
            process(Integer.parseInt((String) result[0]), (double[]) result[1]);
          }
          if (!states.isEmpty())
            states.remove(0);
          }
      }
      catch (Exception e) { e.printStackTrace(); }
    }
  }
}
private void process(int state, double[] data) {
  // Negative or unknown state numbers leave the panel unchanged.
  if (state < 0 || parsed == null || state >= parsed.size())
    return;
  try {
    String key = "" + state;
    CrashSetup cs = (CrashSetup) parsed.get(state);
    Vector shown = new Vector();
    Vector drawn = new Vector();
    double[] param = new double[nParam];
    // Parameters follow the blocks: with nData 128 and nParam 4 they are data[128..131].
    for (int ii = 0; ii < nParam; ii++)
      param[ii] = data[nData+ii];
    String inst = Compute.text(cs.instruction);
    String instruction = Compute.replace(3, inst, param);
    // Splits the data into nData/8 blocks of 8 values; block ii is data[8*ii .. 8*ii+7]. With
    // nData 128 that gives 16 blocks.
    for (int ii = 0; ii < nData/8; ii++) {
      double[] dat = new double[8];
      for (int jj = 0; jj < 8; jj++) {
         dat[jj] = data[8*ii+jj];
      }
      // A block is used only when its first value is positive and the state has a display line at
      // that index.
      if (dat[0] > 0.0 && ii < cs.paramDisplay.size()) {
        // Message to view panel
        shown.add(Compute.replace(3, (String) cs.paramDisplay.get(ii), dat));
        // Data to be logged
        int nGr = ((Vector) cs.paramGraph.get(ii)).size();
        // The key records which blocks are shown: state 2 with blocks 0 and 3 gives "2:0:3".
        key += ":" + ii;
        for (int kk = 0; kk < nGr; kk++) {
          // The lookup key is "Datum:state:block:graph". The entry is copied with one extra
          // element, dat[1+kk], holding the value for graph kk.
          String[] entry = (String[]) datalogger.get("Datum:" + state + ":" + ii + ":" + kk);
          String[] add = new String[entry.length+1];
          for (int ll = 0; ll < add.length; ll++)
            add[ll] = (ll < entry.length) ? entry[ll] : "" + dat[1+kk];
          // Shift the timestamp by 5000
          add[6] = "" + (Double.parseDouble("" + dat[5]) + 5000.0);
          // Positions 6 and 7 are overwritten, so each datalogger entry needs at least seven
          // elements.
          add[7] = "" + dat[6];
          drawn.add(add);
        }
      }
    }
    // The first argument is true only when the set of shown blocks or the state differs from the
    // previous call.
    panel.setupPanel(!key.equals(lastKey), cs.status, cs.color, shown, drawn, instruction);
    addLog(cs.id, cs.status, cs.color, shown, drawn, instruction);
    lastKey = key;
  }
  catch (Exception e) { e.printStackTrace(); }
}
private String lastKey = "";
private int lastState = -1;
private void addLog(int state, String status, String color, Vector parameters, Vector drawn, String instruction) {
  // Writes an entry only when the CrashSetup id changes from the previous call, and never while
  // the previous id is -11.
  if (lastState != -11 && lastState != state) {
    String[] add = {
      System.currentTimeMillis() + "", // Timestamp
      "" + state,
      status,
      color,
      Compute.text(parameters),
      Compute.plotText(drawn),
      instruction
    };
    // Entries go to Compute.addLog only when logging is on and the engine is persistent; otherwise
    // they go to the shared log Vector.
    if (Compute.loggingOn && Compute.isPersistent) {
      Compute.addLog(fsmEmulator.getId(), add);
    }
    else
      log.add(add);
  }
  // Updated even when nothing was written, so a repeated id is never logged twice in a row.
  lastState = state;
}
/**
 * Stays null until start() reaches the emulator assignment; CrashStatus checks engine, not this
 * value, before reading its name.
 */
public FsmEmulator getFsm() {
  return fsmEmulator;
}
}
