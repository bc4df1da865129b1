/*
 * Runs an RMI ping server that binds itself as DaqPing on a registry at port 2005 and keeps, for
 * each client PingNotify callback, a list of active pings keyed by tab number. pingRequest
 * replaces any ping already on the same tab, stops its thread, and adds a new one. A PingThread is
 * started when a request wants more than one reply or uses the by-reference type. For by-reference
 * pings, each pass of the thread builds a pingList snapshot and pushes it to the client through
 * pingSendPing; a RemoteException there cancels every ping of that client. Threads stop
 * cooperatively: cancelling sets stopRequested, which is checked at the top of each pass.
 */
package gov.velvetro.controls.acnet.ping;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AcnetPing extends UnicastRemoteObject implements DaqPing {

  private static final long serialVersionUID = -3964739132615165033L;

  /**
   * Maps each client callback to its TPing entries; pingRequest's replacement step keeps tab
   * numbers unique within one list.
   */
  private Hashtable<PingNotify, Vector<TPing>> pingNotifyTable;

  /**
   * Static, so one debug switch for all instances; it only gates console tracing.
   */
  private static boolean bugs = false;

  public static final int PACKET_SIZE = 20;

  public static final int RQ1RPY1_BY_VALUE = 0;

  /**
   * pingRequest starts a thread for this type even for a single reply, and that thread pushes
   * lists to the client.
   */
  public static final int RQ1RPYM_BY_REFERENCE = 1;

  public static final int RQ1RPYM_BY_VALUE = 2;

  public static void setBugs(boolean mode) {
    bugs = mode;
  }

  public static boolean isBugs() {
    return bugs;
  }

  public AcnetPing() throws RemoteException {
    pingNotifyTable = new Hashtable<PingNotify, Vector<TPing>>();
    if (bugs) {
      System.out.println("AcnetPing: creating registry");
    }
    try {
      // createRegistry throws if a registry already runs on this port; the failure is ignored so
      // the rebind below can still use that registry.
      LocateRegistry.createRegistry(2005);
    } catch (Exception exx) {
    }
    if (bugs) {
      System.out.println("AcnetPing.main: binding server ");
    }
    try {
      // rebind replaces any earlier binding of the name; a failure is only printed, so the
      // constructor still returns an unbound server.
      Naming.rebind("//:2005/DaqPing", this);
      if (bugs) {
        System.out.println("AcnetPing: done");
      }
    } catch (Exception e) {
      System.out.println("AcnetPing: an exception occurred: " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Replaces, then registers, then counts once. Example: type RQ1RPY1_BY_VALUE with nRepeat 1 gets
   * no thread, so the returned Ping shows counter 1 and 40 bytes sent.
   */
  @Override
  public synchronized Ping pingRequest(int repType, int cnt, int nRepeat, int delay, int tabIndex, PingNotify notifyObj)
          throws PingChoiceNotFoundException {
    TPing Curr;
    Ping curr;
    if (bugs) {
      System.out.println("AcnetPing.pingRegister, type " + repType + " objects " + cnt + " replies " + nRepeat
              + " delay " + delay + " tab " + tabIndex);
    }
    // Is there an entry in the hash table for this reference?
    Vector vTabs = pingNotifyTable.get(notifyObj);
    // A first request from a client gets an empty list registered before the tab scan.
    if (vTabs == null) {
      vTabs = new Vector();
      pingNotifyTable.put(notifyObj, vTabs);
      if (bugs) {
        System.out.println("AcnetPing: adding notify object to hash table");
      }
    }
    // Is this a tab number already in use?
    if (vTabs != null) {
      for (Enumeration e = vTabs.elements(); e.hasMoreElements();) {
        Curr = (TPing) e.nextElement();
        if (Curr.ping.pingTabIndex == tabIndex) {
          if (Curr.thread != null) {
            // Only asks the old thread to end; it may finish its current sleep and one more update
            // first.
            Curr.thread.stopRequested = true;
          }
          vTabs.removeElement(Curr);
          if (bugs) {
            System.out.println("AcnetPing: deleting duplicate tab and notify");
          }
        }
      }
    }
    // Add a new entry for this tab number
    Curr = new TPing();
    curr = Curr.ping = new Ping(repType, cnt, nRepeat, delay, tabIndex);
    vTabs.addElement(Curr);
    if (nRepeat > 1 || repType == AcnetPing.RQ1RPYM_BY_REFERENCE) {
      Curr.thread = new PingThread(curr, notifyObj);
      Curr.thread.start();
    }
    // Runs after the thread has started, so a thread's first update can come before or after this
    // one.
    curr.pingUpdate();
    return curr;
  }

  @Override
  public void pingCancel(int tabIndex, PingNotify notifyObj) {
    TPing Curr;
    Vector vTabs;
    vTabs = pingNotifyTable.get(notifyObj);
    if (vTabs != null) {
      for (Enumeration e = vTabs.elements(); e.hasMoreElements();) {
        Curr = (TPing) e.nextElement();
        if (Curr.ping.pingTabIndex == tabIndex) {
          if (Curr.thread != null) {
            Curr.thread.stopRequested = true;
          }
          vTabs.removeElement(Curr);
          if (bugs) {
            System.out.println("AcnetPing: cancel on tab and notify");
          }
        }
      }
    }
  }

  @Override
  public Ping[] pingList(int tabIndex, PingNotify notifyObj) {
    TPing Curr;
    Ping curr;
    Ping[] nPing = null;
    int j;
    Vector vTabs = pingNotifyTable.get(notifyObj);
    if (vTabs == null) {
      System.out.println("AcnetPing: cannot locate a pingVec for pingList");
    }
    if (vTabs != null) {
      for (Enumeration e = vTabs.elements(); e.hasMoreElements();) {
        Curr = (TPing) e.nextElement();
        curr = Curr.ping;
        if (curr.pingTabIndex == tabIndex) {
          int cnt = curr.pingNumObjects;
          nPing = new Ping[cnt];
          if (bugs) {
            System.out.println("AcnetPing: pingList obj " + cnt);
          }
          nPing[0] = curr;
          curr.pingUpdate();
          for (j = 1; j < cnt; j++) {
            nPing[j] = new Ping(curr.pingReturnType, curr.pingNumObjects, curr.pingNumReplies, curr.pingReplyDelay,
                    curr.pingTabIndex);
            nPing[j].pingCounter = curr.pingCounter;
            nPing[j].pingTotalBytesSent = curr.pingTotalBytesSent;
            nPing[j].pingGrandTotalBytesSent = curr.pingGrandTotalBytesSent;
            curr.pingUpdate();
            nPing[j].pingUpdate();
          }
        }
      }
    }
    return nPing;
  }

  @Override
  public synchronized void pingCancelAll(PingNotify notifyObj) {
    TPing Curr;
    Vector vTabs = pingNotifyTable.get(notifyObj);
    if (vTabs == null) {
      System.out.println("AcnetPing: Cannot locate pingVec for pingCancelAll");
    }
    if (vTabs != null) {
      // Walk a copy, since pingCancel removes entries from vTabs
      for (Enumeration e = ((Vector) vTabs.clone()).elements(); e.hasMoreElements();) {
        Curr = (TPing) e.nextElement();
        pingCancel(Curr.ping.pingTabIndex, notifyObj);
      }
      // Dropped after the cancels, so a later request from this client starts with a new list.
      pingNotifyTable.remove(notifyObj);
      if (bugs) {
        System.out.println("AcnetPing: removing entry from hash table on cancelAll");
      }
    }
  }

  /**
   * Inner class, so it calls this server's pingList and pingCancelAll directly.
   */
  class PingThread extends Thread {

    Ping threadPing;

    PingNotify threadNotifyObj;

    /**
     * The do-while runs at least once, so nRepeat 0 or 1 still gives one pass; nRepeat 3 gives
     * passes at 0, 1 and 2.
     */
    int lastReplyNumber, /* stop after this count */
    replyNumber; /* current count */

    /**
     * Set by pingRequest or pingCancel from other threads and read at the top of each pass.
     */
    boolean stopRequested = false;

    PingThread(Ping ping, PingNotify notifyObj) {
      lastReplyNumber = ping.pingNumReplies;
      replyNumber = 0;
      threadPing = ping;
      threadNotifyObj = notifyObj;
    }

    @Override
    public void run() {
      do {
        if (stopRequested) {
          break;
        }
        if (threadPing.pingReplyDelay != 0) {
          try {
            sleep(threadPing.pingReplyDelay);
          } catch (InterruptedException e) {
            // An interrupt is only printed; the pass continues.
            System.out.println("pingThread sleep X: " + e.getMessage());
          }
        }
        if (threadPing.pingReturnType != AcnetPing.RQ1RPYM_BY_REFERENCE) {
          threadPing.pingUpdate();
        } else {
          // pingList itself advances the live counters before the array is sent with the current
          // time.
          Ping[] nPings = pingList(threadPing.pingTabIndex, threadNotifyObj);
          try {
            Date date = new Date();
            threadNotifyObj.pingSendPing(date, nPings);
          } catch (RemoteException re) {
            if (AcnetPing.bugs) {
              System.out.println("AcnetPing.run: exception");
            }
            re.printStackTrace();
            // This also cancels this thread's own entry, so the loop ends at its next stop check.
            pingCancelAll(threadNotifyObj);
          }
        }
      } while (++replyNumber < lastReplyNumber);
    }
  }

  /**
   * Pairs a Ping with its thread; thread stays null when pingRequest starts none.
   */
  class TPing {

    PingThread thread;

    Ping ping;

    TPing() {
    }
  }
}
