/*
 * Tracks whether this client holds a named application lock kept in Database, along with local
 * read-only and disabled modes. getLock either asks for the lock on a user request or re-acquires
 * it on an automatic refresh; it releases the lock held before and takes over a lock not updated
 * for 5 minutes. updateLock refreshes that update time while the lock is held. Each holder string
 * saved on success is kept so releaseAllLocks can release them all.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Lock
{
   private Component component = null;

   public Lock(Component component)
   {
      this.component = component;
   }

   private boolean isDisabled = false;

   private boolean isLocked = false;
   /**
    * Starts read-only, so no lock is taken until a user request through getLock or a call to
    * toggleRead clears this flag.
    */
   private boolean isReadOnly = true;

   private String lastLockID = "";
   private String lastWhoID = "";
   /**
    * Holder reported by Database after the last failed attempt; getWho returns it.
    */
   private String lockedWhoID = "";

   public boolean isDisabled()
   {
      return isDisabled;
   }

   public void setDisabled(boolean state)
   {
      isDisabled = state;
   }

   public boolean isLocked()
   {
      return isLocked;
   }

   public boolean isReadOnly()
   {
      return isReadOnly;
   }

   public void toggleRead()
   {
      isReadOnly = !isReadOnly;
   }

   public String getWho()
   {
      return lockedWhoID;
   }

   public boolean getLock(boolean autoUpdate, String name)
   { 
      // A user request always clears read-only; then read-only means unlocked, disabled means
      // locked with no database call, a user request otherwise keeps the current state, and an
      // automatic call starts unlocked until the attempt below succeeds.
      isReadOnly = (autoUpdate) ? isReadOnly : false;
      isLocked = autoUpdate ? (isReadOnly ? false : isDisabled) : (isReadOnly ? false : (isDisabled ? true : isLocked));
     
      // A user request while already locked returns true without touching the database, while an
      // automatic call always retries.
      if (!isDisabled && !isReadOnly && (autoUpdate || !isLocked))
         try
         {
            // Names containing ": 0" never take a database lock
            boolean isOffline = name.indexOf(": 0") >= 0;
            long date = System.currentTimeMillis();
            // The holder string includes the acquisition time, so each acquisition yields a new
            // string and a new entry in locks.
            String who = ApplicationManager.getUserName().trim()
                         .concat(" On " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(date)));

            // A result of 0 means the lock was obtained.
            long result = (isOffline) ? 0 : Database.getLock(name, who, date);
            if (result == 0)
            {
               // An automatic refresh drops the previously held lock before saving the new one.
               if (autoUpdate)
                  Database.releaseLock(lastLockID, lastWhoID);
               saveVar(name, who);
            }
            else
            {
               long time = Database.getUpdateLock(name);
               String whoID = Database.getWhoLock(name);

               // An automatic call that finds its own earlier holder string still stored counts as
               // holding the lock, without saving it again.
               if (autoUpdate && lastWhoID.equals(whoID))
                  result = 0;
               // A lock not updated for 5 minutes is considered stale and may be taken over
               else if (date - time < 300000L)
               {
                  if (!autoUpdate)
                  {
                     String msg = "Application has been locked By " + whoID;
                     JOptionPane.showMessageDialog(component, msg);
                  }
                  else
                     Database.releaseLock(lastLockID, lastWhoID);
               }
               else
               {
                  if (autoUpdate)
                     Database.releaseLock(lastLockID, lastWhoID);
                  Database.releaseLock(name, whoID);
                  result = Database.getLock(name, who, date);
                  if (!autoUpdate && (result != 0))
                     JOptionPane.showMessageDialog(component, "Unable to release Lock");
                  if (result == 0)
                     saveVar(name, who);
               }
            }
            // On failure the current holder is fetched for getWho; on success the previous value
            // is kept.
            lockedWhoID = (result == 0) ? lockedWhoID : Database.getWhoLock(name);
            isLocked = result == 0;
         }
         catch (Exception e)
         {
            // After an exception, isLocked keeps the value set before the attempt.
            JOptionPane.showMessageDialog(component, e);
         }

      return isLocked;
   }

   private void saveVar(String name, String who)
   {
      lastLockID = name;
      lastWhoID = who;
      addLock(who);
   }

   public void updateLock(String name)
   {
      // Refreshing the update time keeps the lock under the 5 minute takeover limit checked in
      // getLock; failures are ignored.
      if (!isReadOnly && isLocked)
         try
         {
            Database.updateLock(name, System.currentTimeMillis());
         }
         catch (Exception e)
         {
         }
   }

   private Vector locks = new Vector();

   private void addLock(String who)
   {
      if (!locks.contains(who))
         locks.add(who);
   }

   public void releaseAllLocks()
   {
      try
      {
         // If a release throws, the loop stops before clear, so every entry stays for a later
         // call.
         int size = locks.size();
         for (int i = 0; i < size; i++)
            Database.releaseAllLocks((String) locks.get(i));
         locks.clear();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
