/*
 * Turns start, cancel and parameter callbacks from a set of channels into tasks that run on a
 * cached thread pool, one task per request ID. Parameters arrive separately and are held in a
 * shared map keyed "requestID:parameterID". A start copies its request's parameters into the new
 * task. The tasks and parameters maps are each guarded by synchronizing on the map itself. Starts
 * and cancels do nothing until enableSettings(true) is called, and they stop working after
 * cancelAllRequests. That method also sends a cancel-all setting for this manager's aclID when any
 * task was still registered.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.syndi.runtime.Viewer;
import gov.velvetro.controls.applications.synoptix.runtime.daq.AclChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.AclListener;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class AcnetAclManager implements AclListener {
  private static final Logger log = Logger.getLogger(AcnetAclManager.class.getName());
  private final ExecutorService exec = Executors.newCachedThreadPool();
  private final DaqUser user;
  private final Set<AclChannel> channels;

  protected final HashMap<String, AcnetAclTask> tasks = new HashMap<String, AcnetAclTask>();
  protected final HashMap<String, TimedNumber> parameters = new HashMap<String, TimedNumber>();

  private boolean areSettingsEnabled = false;
  private String aclID;
  protected boolean areAllCancelled = false;

  public AcnetAclManager(DaqUser user, Set<AclChannel> channels) {
    this.user = user;
    this.channels = channels;

    // The ID has four colon-separated fields, for example "AclID:Synoptic:<millis>:<0..999>", and
    // startRequest relies on that layout when it rebuilds the ID.
    aclID = "AclID:Synoptic:" + System.currentTimeMillis() + ":" + (int) (1000 * Math.random());

    setupChannels();
  }

  private void setupChannels() {
    int acqID = 0;
    for (AclChannel c : channels) {
      // Channels are numbered from 0 in set iteration order, so after the loop acqID equals the
      // channel count that is logged.
      c.setAclListener(acqID++, this);
    }
    log.info("Created " + this + " With " + acqID + " Channels");
  }

  public void startRequest(int requestID, AclChannel channel, TimedNumber value) {
    if (((!areSettingsEnabled) || (areAllCancelled))) return;

    // Only the second field is replaced with the display name, so the timestamp and random suffix
    // stay the same on every start.
    String[] tokens = aclID.split(":");
    aclID = tokens[0] + ":" + Viewer.DISPLAY_NAME + ":" + tokens[2] + ":" + tokens[3];

    String cKey = "" + requestID;
    boolean ok = true;
    // A request ID that already has a task is not started again until a cancel removes its key.
    synchronized (tasks) {
      ok = !tasks.containsKey(cKey);
    }
    if (ok) {
      HashMap<String,TimedNumber> cParms = new HashMap<String,TimedNumber>();
      synchronized (parameters) {
        // Keeps only this request's entries and re-keys them by parameter ID alone, so for request
        // 7 the key "7:2" is copied as "2".
        for (String kParm : parameters.keySet())
          if (Integer.parseInt(kParm.split(":")[0].trim()) == requestID)
            cParms.put(kParm.split(":")[1], parameters.get(kParm));
      }

      try {
        AcnetAclTask task = new AcnetAclTask(aclID, user, channel, value, tasks, cParms);
        // The task is registered before it is submitted, so a cancel that arrives once it is
        // running can find it.
        synchronized (tasks) {
          tasks.put(cKey, task);
        }
        exec.submit(task);
      } catch (Exception e) {
        log.severe(e.toString());
      }
    }
  }

  public void cancelRequest(int requestID, AclChannel channel, TimedNumber value) {
    if (((!areSettingsEnabled) || (areAllCancelled))) return;

    String cID = "" + requestID;
    synchronized (tasks) {
      // cancel(false) lets a running task finish, and the key is removed whether or not a task was
      // present.
      if (tasks.containsKey(cID))
        tasks.get(cID).cancel(false);
      tasks.remove(cID);
    }

    removeParameters(requestID);
  }

  private void removeParameters(int requestID) {
    Set<String> list = new HashSet<String>();
    synchronized (parameters) {
      for (String k : parameters.keySet())
        if (Integer.parseInt(k.split(":")[0].trim()) == requestID)
          list.add(k);
      // Matching keys are collected first and removed afterwards, so the key set is not changed
      // while it is being iterated.
      for (Iterator iter = list.iterator(); iter.hasNext(); )
        parameters.remove((String) iter.next());
    }
  }

  /**
   * Parameters are stored even while settings are disabled, and a later value for the same request
   * and parameter pair replaces the earlier one.
   */
  public void setRequestParameters(int requestID, int parameterID, TimedNumber valParm) {
    try {
      String pID = requestID + ":" + parameterID;
      synchronized (parameters) {
        parameters.put(pID, valParm);
      }
    } catch (Exception ex) {
    }
    ;
  }

  public void cancelAllRequests() {
    // Set first so that new starts and cancels return at once during teardown; nothing in this
    // class resets it.
    areAllCancelled = true;
    // Keys are copied so that each task's cancel runs outside the lock on tasks.
    List<String> cList = new LinkedList<String>();
    synchronized (tasks) {
      for (String c : tasks.keySet())
        cList.add(c);
    }

    for (String cKey : cList) {
      AcnetAclTask task = null;
      synchronized (tasks) {
        task = tasks.get(cKey);
      }
      try {
        // cancel(true) interrupts running tasks. If an entry was removed between the snapshot and
        // the lookup, task is null and the resulting exception is swallowed.
        task.cancel(true);
      } catch (Exception e) {
      }
      ;
    }
    boolean cleared = false;
    synchronized (tasks) {
      // True only if some task was still registered at this point, which decides whether the
      // remote cancel-all is sent.
      cleared = !tasks.isEmpty();
      tasks.clear();
    }

    synchronized (parameters) {
      parameters.clear();
    }

    if (cleared)
      try {
        // Sends the mode-4 cancel-all setting for this aclID, and any failure is ignored.
        new AcnetAclSettings(user).cancelAllRequests(aclID);
      } catch (Exception e) {
      }
  }

  public void enableSettings(boolean yes) {
    log.info(this + " Setings Enabled = " + yes);
    areSettingsEnabled = yes;
  }
}
