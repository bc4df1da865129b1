package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.applications.appix.AppDescription;
import gov.velvetro.controls.framework.ControlsException;
import gov.velvetro.controls.framework.DaeConnectionListener;

import java.util.Date;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * This class is responsible for all functionality related to working with DAE.
 * The framework saves various DAE-related data in this class.
 *
 */
public abstract class AbstractDaeSupport
{
/**
 * Status becomes DAE_DISCONNECTED only if the Sybase JDBC driver class loads. Any failure to load
 * it, including linkage errors, leaves DAE_UNAVAILABLE.
 */
public AbstractDaeSupport(AppDescription appDescr)
{
  try {
    Class.forName("com.sybase.jdbc3.jdbc.SybConnection");  // DAE is usable only if the JDBC driver is present
    daeStatus = DAE_DISCONNECTED;
  }
  catch (Throwable ex){}
}
public void setEnabled(boolean enabled)
{
  this.enabled = enabled;
  // The current status is reported as the new one, so listeners get oldStatus equal to newStatus.
  // What changed is isEnabled().
  reportNewStatus(getDaeStatus());  // Notify listeners about DAE status change.
}
public boolean isEnabled() { return enabled; }
public Object getDaqUser() { return daqUser; }
public String getDaeName() { return daeName; }
public short getDaeStatus() { return daeStatus; }
public boolean isConnected() { return daeStatus == DAE_CONNECTED; }

public static final short DAE_UNAVAILABLE = 0;  ///< Undefined DAE state. DAE is not operative.
public static final short DAE_CONNECTING = 1;  ///< Connection to DAE is being established.
public static final short DAE_CONNECTED = 2;  ///< Connected to DAE.
public static final short DAE_DISCONNECTING = 3;  ///< Disconnecting from DAE.
public static final short DAE_DISCONNECTED = 4;   ///< Disconnected from DAE.

/**
 * Register a listener for DAE status changes.
 *
 * @param listener  Listener to be registered.
 */
public void addDaeConnectionListener(DaeConnectionListener listener)
{
  listenerList.add(DaeConnectionListener.class, listener);
}

/**
 * Remove DaeConnectionListener from the list of DaeConnectionListeners.
 *
 * @param listener  listener to be removed.
 */
public void removeDaeConnectionListener(DaeConnectionListener listener)
{
  listenerList.remove(DaeConnectionListener.class, listener);
}

public abstract void connect() throws ControlsException;

/**
 * Provide an access to the DAE account privileges associated with specific DAE user.
 *
 * @return Privileges object associated with a given application.
 */
public Object getAccountPrivileges()
{
  return accountPrivileges;
}
/**
 * Provide an access to the DAE node privileges.
 *
 * @return Privileges object associated with current node.
 */
public Object getNodePrivileges()
{
  return nodePrivileges;
}
/**
 * Disconnects from DAE.
 *
 * @throws gov.velvetro.controls.framework.ControlsException DAE server specific error.
 *
 */
public abstract void disconnect() throws ControlsException;

public abstract void shutdown();

/**
 * Check if settings are unlocked.
 *
 * @return TRUE if settings are unlocked.
 */
public boolean isUnlocked()
{
  return isUnlocked;
}

/**
 * Provide an expected lock in a form of the Date object.
 *
 * @return Date representing expected lock time.
 */
public Date getExpectedLockTime()
{
  return expectedLockTime;
}
/**
 * Provide an expected lock in the form of the number of seconds to expiration.
 *
 * @return Number of seconds to settings
 */
public int getUnlockDuration()
{
  return unlockDuration;
}
public void lockSettings() throws Exception  { modifySettingsState(false, 0); }
/**
 * A maxUnlockTime of zero or less is treated as a lock request, but the value is still passed
 * through.
 */
public void unlockSettings(int maxUnlockTime) throws Exception  { modifySettingsState(maxUnlockTime > 0, maxUnlockTime); }

/**
 * This is package-private, so only subclasses in this package can implement it.
 */
abstract void modifySettingsState(boolean isUnlock, int maxUnlockTime) throws Exception;

/**
 * This class represents a runnable object which processes DAE status change
 * asynchronously.
 *
 */
class StatusReporter implements Runnable
{
  public  StatusReporter(short oldStatus, short newStatus)
  {
    this.oldStatus = oldStatus;
    this.newStatus = newStatus;
  }

  private final short oldStatus, newStatus;

  public void run()  // DAE status change processing
  {
    EventListener [] listeners = listenerList.getListeners(DaeConnectionListener.class);
    for(int i = 0; i < listeners.length; ++i)
    {
      // Each listener's exception is swallowed so that the remaining listeners are still notified.
      try {
        ((DaeConnectionListener)listeners[i]).daeStatusChange(oldStatus, newStatus);
      }
      catch (Exception ex)
      {}
    }
    // Cleared when done, so the next reportNewStatus has no finished thread to wait for.
    if(reportThread == Thread.currentThread())
      reportThread = null;  // Reset status reporter
  }
}
protected String daeName = null;  ///< DAE server identifier
protected Object daqUser = null;  ///< 'daq' class implementation object
protected Thread reportThread = null;             // current report thread
protected EventListenerList listenerList = new EventListenerList();   ///< Listeners related to this event
protected short daeStatus = DAE_UNAVAILABLE;  ///< Contains current DAE state. See DAE_XXX constants
private Object dummy = new Object();
/**
 * Report DAE status change to all the registered DaeConnectionListener objects.
 *
 * @param newStatus New DAE status to report. See DAE_XXX constants.
 */
void reportNewStatus(short newStatus)
{
  // The status field is updated at once, before earlier reports are delivered. getDaeStatus() can
  // therefore run ahead of what listeners have seen.
  short oldStatus = daeStatus;
  daeStatus = newStatus;                    // Save new DAE status
  // The caller waits for the previous report to finish, so reports arrive one at a time and in
  // order, except when the caller is the reporting thread itself (a listener reacting to a
  // report), which does not wait for itself. Each report then runs on a new thread, not the
  // caller's.
  Thread previous = reportThread;
  if(previous != null && previous != Thread.currentThread())
    {
      try {
        previous.join();
      } catch(Exception ex) {}
    }
  reportThread = new Thread(new StatusReporter(oldStatus, newStatus));
  reportThread.start();                     // Start status reporting thread.
}

/**
 * Unlike status changes, exceptions are delivered on the caller's thread, and listener failures
 * are ignored.
 */
void reportDaeException(Exception ex)
{
  EventListener [] listeners = listenerList.getListeners(DaeConnectionListener.class);
  for(int i = 0; i < listeners.length; ++i)
    try
      {
        ((DaeConnectionListener)listeners[i]).daeException(ex);
      }
      catch (Exception ex2) {}
}

public int getMaxUnlockTime()
{
  return maxUnlockTime;
}

protected boolean isUnlocked = false;                 // unlocked state flag
protected int unlockDuration = Integer.MIN_VALUE;     // current duration for unlock operation
protected Date expectedLockTime = null;
protected int maxUnlockTime = 0;
protected Object accountPrivileges = null;  ///< DAE account privileges associated with specific DAE user.
protected Object nodePrivileges = null;  ///< DAE node privileges.
protected boolean enabled = true;
}
