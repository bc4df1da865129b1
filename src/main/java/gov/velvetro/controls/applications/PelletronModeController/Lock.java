/*
 * Manages an editing lock on a database record for one component. The lock is described by the
 * read-only, disabled and locked flags. getLock works out the flags, then asks Database for the
 * lock; it takes over a lock whose holder has not refreshed it for five minutes, and reports
 * conflicts in dialogs over the component. Every holder string acquired is remembered, so
 * releaseAllLocks can free them at shutdown, and updateLock keeps the current lock's timestamp
 * fresh.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Lock
{
    private Component component = null;

    public Lock(Component c)
    {
        this.component = c;
    }

    private boolean isDisabled = false;
    private boolean isLocked = false;
    /**
     * The lock starts read-only, so no lock is requested until a write request or toggleRead
     * clears this flag.
     */
    private boolean isReadOnly = true;

    /**
     * The last lock granted, kept so that a later read-mode request can release it before taking
     * another.
     */
    private String lastLockID = "";
    private String lastWhoID = "";
    private String lockedWhoID = "";

    public boolean isDisabled()
    {
        return (isDisabled);
    }

    public void setDisabled(boolean flg)
    {
        this.isDisabled = flg;
    }

    public boolean isLocked()
    {
        return (isLocked);
    }

    public boolean isReadOnly()
    {
        return (isReadOnly);
    }

    public void toggleRead()
    {
        this.isReadOnly = !isReadOnly;
    }

    public String getWho()
    {
        return (lockedWhoID);
    }

    public boolean getLock(boolean isRead, String lockID)
    {
        // A write request always clears read-only; a read request keeps the current setting.
        this.isReadOnly = (isRead) ? isReadOnly : false;
        // The flags are reset from the request. When read-only, isLocked is false. On a read
        // request it becomes isDisabled. On a write request it becomes true if disabled and
        // otherwise stays as it was.
        this.isLocked = isRead ? (isReadOnly ? false : isDisabled) : (isReadOnly ? false : (isDisabled ? true : isLocked));

        // The database is contacted only when enabled and editable, and for a write request only
        // if no lock is held yet.
        if (!isDisabled && !isReadOnly && (isRead || !isLocked))
        {
            try
            {
                // A lockID containing ": 0" is taken as a new record, so it is granted without
                // asking the database.
                boolean isNew = lockID.indexOf(": 0") >= 0;
                long     startID = System.currentTimeMillis();
                String   whoID = ApplicationManager.getUserName().trim() + " On " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(startID));
                long     start = (isNew) ? 0 : Database.getLock(lockID, whoID, startID);

                // The code treats a zero start as the lock being granted.
                if (start == 0)
                {
                    if (isRead)
                    {
                        Database.releaseLock(lastLockID, lastWhoID);
                    }
                    saveVar(lockID, whoID);
                }
                else
                {
                    long   update = Database.getUpdateLock(lockID);
                    String who = Database.getWhoLock(lockID);

                    // A read request finding the lock held under our own last holder string counts
                    // as granted.
                    if (isRead && lastWhoID.equals(who))
                    {
                        start = 0;
                    }
                    else if ((startID - update) >= 300000)
                    {
                        if (isRead)
                        {
                            Database.releaseLock(lastLockID, lastWhoID);
                        }
                        Database.releaseLock(lockID, who);
                        start = Database.getLock(lockID, whoID, startID);
                        if (!isRead && start != 0)
                        {
                            JOptionPane.showMessageDialog(this.component, "Unable to release Lock");
                        }
                        if (start == 0)
                        {
                            saveVar(lockID, whoID);
                        }
                    }
                    else
                    {
                        if (!isRead)
                        {
                            String text = "Template has been locked By " + who;
                            JOptionPane.showMessageDialog(this.component, text);
                        }
                        else
                        {
                            Database.releaseLock(lastLockID, lastWhoID);
                        }
                    }
                }

                // On failure, the current holder is stored for getWho.
                if (start != 0)
                {
                    lockedWhoID = Database.getWhoLock(lockID);
                }
                isLocked = (start == 0);
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(this.component, ex);
            }
        }
        return (isLocked);
    }

    private void saveVar(String lockID, String whoID)
    {
        this.lastLockID = lockID;
        this.lastWhoID = whoID;
        addLock(whoID);
    }

    /**
     * Runs only while an editable lock is held, and errors are ignored. Refreshing the update time
     * stops other users from treating this lock as abandoned after five minutes.
     */
    public void updateLock(String lockID)
    {
        if (!isReadOnly && isLocked)
        {
            try
            {
                Database.updateLock(lockID, System.currentTimeMillis());
            }
            catch(Exception ex)
            {
            }
        }
    }

    /**
     * Distinct holder strings from every lock granted through saveVar.
     */
    private Vector locks = new Vector();

    private void addLock(String who)
    {
        if (!locks.contains(who))
        {
            locks.add(who);
        }
    }

    /**
     * If any release throws, the remaining releases are skipped and the list is not cleared.
     */
    public void releaseAllLocks()
    {
        try
        {
            int size = locks.size();
            for (int i=0; i<size; i++)
            {
                Database.releaseAllLocks((String)locks.get(i));
            }
            locks.clear();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
