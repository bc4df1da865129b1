/*
 * Runs the DAE connection, disconnection and settings-lock changes on background threads and
 * reports each outcome through the status, exception and lock-change callbacks inherited from
 * AbstractDaeSupport. The constructor registers a ServerLockListener with a DaqWho instance.
 * connect() starts a DaqConnector, which resolves the DAE name, pings the node and computes the
 * unlock limit. disconnect() runs a DaqDisconnector and then clears all connection state.
 * DaqConnector and SettingsLocker both lock on the same private object, so a lock change never
 * overlaps the connection setup.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.applications.appix.AppDescription;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.ControlsException;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.tools.serbal.BestDae;

import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.logging.Logger;

/** To properly support secure settings change. */
public class DaeSupport extends AbstractDaeSupport {

    /**
     * Declared as Object and cast to DaqWho wherever it is used. It is shared by the connector,
     * which builds the DaqUser from it, and the settings locker.
     */
    private Object daqWho = null;
    /**
     * Non-null only while a DaqConnector runs. connect() and disconnect() refuse to start while it
     * is set, and the connector clears it in its finally block.
     */
    private Thread connectThread = null;
    /**
     * Set only for the span of disconnect(), which clears it after the join returns or times out.
     */
    private Thread disconnectThread = null;
    private Thread lockThread = null;
    /**
     * Lock shared by DaqConnector and SettingsLocker, so name resolution, user creation and
     * lock-state changes through daqWho run one at a time.
     */
    private Object dummy = new Object();
    private Logger log = Logger.getLogger("gov.velvetro.controls.framework");

    public DaeSupport(AppDescription appDescr) {

        super(appDescr);

        try {
            // The settings-state listener is registered only if this and every reflective step
            // below succeed. If any of them fails, the Throwable is printed and daeStatus keeps
            // whatever value the superclass gave it.
            this.daqWho = DaqWho.getDaqWho(appDescr);
            // create a ServerLockListener on the fly
            Class lockListener =
                    Class.forName("gov.velvetro.controls.framework.helpers.ServerLockListener");
            Class param = Class.forName("gov.velvetro.controls.framework.helpers.AbstractDaeSupport");
            // Builds the listener through its constructor that takes an AbstractDaeSupport,
            // passing this instance so server callbacks reach this object.
            Object listener = lockListener.getConstructor(param).newInstance(new Object[] {this});
            // find 'addSettingsStateCallbackListener(...)' method in the DaqWho instance
            Method[] methods = this.daqWho.getClass().getMethods();
            Method method = null;
            // Matches by name only and stops at the first hit, so the parameter types of the
            // chosen method are not checked.
            for (int i = 0, n = methods.length; i < n; i++) {
                method = methods[i];
                if (method.getName().equals("addSettingsStateCallbackListener")) {
                    break;
                }
            }
            // register our listener
            method.invoke(this.daqWho, new Object[] {listener});
            // DAE_DISCONNECTED is set only after registration succeeds, which makes connect()
            // legal from then on.
            daeStatus = DAE_DISCONNECTED;
        } catch (Throwable e) {
            System.out.println("Exception in DaeSupport constructor: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public Object getDaqUser() {
        // this should never be--but just in case wait for threads to finish their
        // business
        try {
            // Joining both threads means a caller during a transition gets the user that results
            // from it, not a half-built state.
            if (connectThread != null) connectThread.join();
            if (disconnectThread != null) disconnectThread.join();
        } catch (Exception ignore) {
        }
        return super.daqUser;
    }

    /**
     * Only starts a background connection, and the outcome arrives later through reportNewStatus
     * or reportDaeException. Allowed only from DAE_DISCONNECTED with no transition running;
     * returns silently when disabled.
     */
    public synchronized void connect() throws ControlsException {

        // A disabled helper ignores the request entirely, before any status check can throw.
        if (!enabled) return;

        if (daeStatus == DAE_UNAVAILABLE) throw new ControlsException("DAE support unavailable");

        if (daeStatus != DAE_DISCONNECTED)
            throw new ControlsException("Invalid connection status: other than DISCONNECTED");
        if (connectThread != null) throw new ControlsException("Connection already in progress");
        if (disconnectThread != null)
            throw new ControlsException("Disconnection already in progress");

        // The outcome is not known when connect() returns; it arrives through the status and
        // exception reports made by DaqConnector.
        connectThread = new Thread(new DaqConnector());
        connectThread.setDaemon(true);
        connectThread.start();
    }

    class DaqConnector implements Runnable {

        public void run() {

            // DAE_CONNECTING is reported before any lookup, so listeners see the attempt even if
            // it fails at once.
            DaeSupport.this.reportNewStatus(DAE_CONNECTING);

            try {

                try {

                    synchronized (dummy) {

                        // The property dae.name.fixed wins over dae.name. The value is trimmed and
                        // lowercased, and a blank value counts as missing. For example, " @Group "
                        // becomes "@group", and the leading "@" sends "group" to BestDae.getName.
                        String daeName_ = null;

                        // name of the DAE node
                        daeName_ = ApplicationManager.getProperties().getProperty("dae.name.fixed");
                        if (daeName_ == null) {
                            daeName_ = ApplicationManager.getProperties().getProperty("dae.name");
                        }
                        if (daeName_ != null) {
                            daeName_ = daeName_.trim().toLowerCase();
                            if (daeName_.length() == 0) daeName_ = null;
                        }
                        if (daeName_ == null) throw new ControlsException("DAE name not specified");
                        if (daeName_.startsWith("@")) {
                            daeName = BestDae.getName(
                                    daeName_.substring(1));
                        } else {
                            daeName = daeName_;
                        }

                        DaqUser daqUser_ = new DaqUser(ApplicationManager.getUserName(),
                                daeName, (DaqWho) daqWho);
                        // The user is published and DAE_CONNECTED reported only after a
                        // successful ping, so a refused node never leaves daqUser set.
                        if (!daqUser_.ping())
                            throw new ControlsException(
                                    "Connection to DAE " + daeName + " is refused.");

                        daqUser = daqUser_;
                        DaeSupport.this.reportNewStatus(DAE_CONNECTED);
                    }

                    // Privileges are read outside the dummy lock, after DAE_CONNECTED has already
                    // been reported, so listeners can see the connection before the privilege
                    // fields are filled.
                    Privileges apriv = ((DaqUser) daqUser).getWho().getAccountPrivileges();
                    Privileges npriv = ((DaqUser) daqUser).getWho().getNodePrivileges();

                    accountPrivileges = apriv;
                    nodePrivileges = npriv;

                    // A missing account or node privilege set leaves a maximum unlock time of
                    // zero.
                    if (apriv == null || npriv == null) {

                        maxUnlockTime = 0;

                    } else {

                        // A default-unlocked side counts as unlimited. For example, an account
                        // limit of 30 and a default-unlocked node give min(MAX_VALUE, 30) = 30.
                        // Settings are unlocked at once only when both sides are default-unlocked.
                        int atime = apriv.getUnlockTime();
                        if (apriv.isDefaultUnlocked()) {
                            atime = Integer.MAX_VALUE;
                        }

                        int ntime = npriv.getUnlockTime();
                        if (npriv.isDefaultUnlocked()) {
                            ntime = Integer.MAX_VALUE;
                        }

                        if (apriv.isDefaultUnlocked() && npriv.isDefaultUnlocked()) {
                            unlockSettings(Integer.MAX_VALUE);
                        }

                        maxUnlockTime = Math.min(ntime, atime);
                    }

                } finally {

                    // This is cleared before the catch block calls disconnect(), which would
                    // otherwise throw "Connection already in progress". It is also cleared when
                    // the connection succeeds.
                    connectThread = null;
                }

            } catch (Exception e) {

                try {
                    // release proxy object and remove connector thread (see finally)
                    DaeSupport.this.disconnect();
                } catch (Exception ignore) {
                    // A failed cleanup is only printed; the original failure is still reported
                    // below.
                    ignore.printStackTrace();
                }

                // fire status/exception for subscribed users
                DaeSupport.this.reportDaeException(e);
            }
        }
    }

    /**
     * Requires a status other than DAE_DISCONNECTED and no transition in progress. Reports
     * DAE_DISCONNECTING, waits at most one second for the disconnector, then clears all connection
     * state and reports DAE_DISCONNECTED and locked settings whether or not it finished.
     */
    public synchronized void disconnect() throws ControlsException {

        if (daeStatus == DAE_DISCONNECTED)
            throw new ControlsException("DAE is already disconnected");
        if (connectThread != null) throw new ControlsException("Connection already in progress");
        if (disconnectThread != null)
            throw new ControlsException("Disconnection already in progress");

        // The disconnector gets the current user before the field is cleared below.
        disconnectThread = new Thread(new DaqDisconnector(daqUser));
        disconnectThread.setDaemon(true);
        reportNewStatus(DAE_DISCONNECTING);
        disconnectThread.start();
        try {
            // Waits at most one second. After that the state is cleared and DAE_DISCONNECTED is
            // reported even if the disconnector is still running.
            disconnectThread.join(1000);
        } catch (InterruptedException ignore) {
        }
        disconnectThread = null;

        accountPrivileges = null;
        nodePrivileges = null;
        daeName = null;
        daqUser = null;
        reportNewStatus(DAE_DISCONNECTED);
        // Settings are marked locked and a locked state with zero time is reported, so listeners
        // never keep an unlocked state past a disconnect.
        isUnlocked = false;
        reportLockChange(new SettingsState(false, 0));
    }

    /**
     * Unlike disconnect(), this is not synchronized, checks no transition state and reports no
     * status change. It only releases the connection when a user exists.
     */
    public void shutdown() {

        if (daqUser == null) return;
        try {
            DaqUser.disconnectAll();
        } catch (Exception ignore) {
        }
        daqUser = null;
    }

    class DaqDisconnector implements Runnable {

        private final DaqUser user;

        DaqDisconnector(Object daqUser) {
            user = (DaqUser) daqUser;
        }

        public void run() {
            // The captured user serves only as a guard. With no user nothing is released;
            // otherwise the static disconnectAll is called and any failure is ignored.
            if (user == null) return;
            try {
                DaqUser.disconnectAll();
            } catch (Exception ignore) {
            }
        } // run()
    } // DaqDisconnector

    synchronized void modifySettingsState(boolean yes, int minutes) throws Exception {

        // Does nothing while DAE support is unavailable. Otherwise each call starts its own
        // thread, and the result is reported later.
        if (daeStatus == DAE_UNAVAILABLE) return;

        // the state change is applied asynchronously
        lockThread = new Thread(new SettingsLocker(new SettingsState(yes, minutes)));
        lockThread.start();
    }

    class SettingsLocker implements Runnable {

        private final SettingsState state;

        SettingsLocker(SettingsState state) {
            this.state = state;
        }

        public void run() {

            try {

                try {

                    synchronized (dummy) {

                        SettingsState state_ =
                                ((DaqWho) DaeSupport.this.daqWho).modifySettingsState(state);

                        // A null result from daqWho ends the thread without a report, although the
                        // finally block still clears lockThread.
                        if (state_ == null) return;

                        // This thread reports the new state itself only when not connected; while
                        // connected it reports nothing here.
                        if (daeStatus != DAE_CONNECTED) {
                            reportLockChange(state_);
                        }
                    }

                } finally {

                    lockThread = null;
                }

            }

            catch (Exception e) {
                // Failures from the DaqWho call reach listeners as DAE exceptions rather than
                // being thrown to the caller of modifySettingsState.
                DaeSupport.this.reportDaeException(e);
            }

        } // run()

    } // SettingsLocker

    // serializes lock state updates and listener notifications
    private Object lockSyn = new Object();

    void reportLockChange(SettingsState state) {

        synchronized (lockSyn) {

            // A pending state records only its effective time and clears the expected lock time,
            // leaving isUnlocked unchanged. A settled state takes isUnlocked from
            // isSettingsAllowed and stores Integer.MIN_VALUE as the duration, along with the lock
            // time.
            if (state.isPending()) {
                this.unlockDuration = state.getEffectiveTime();
                this.expectedLockTime = null;
            } else {
                this.isUnlocked = state.isSettingsAllowed();
                this.unlockDuration = Integer.MIN_VALUE;
                this.expectedLockTime = state.getLockTime();
            }

            // Listeners receive the locked flag, the negation of isUnlocked. A listener that
            // throws is skipped so the rest are still notified.
            EventListener[] listeners =
                    (EventListener[]) listenerList.getListeners(DaeConnectionListener.class);
            for (int i = 0; i < listeners.length; i++) {
                try {
                    ((DaeConnectionListener) listeners[i]).settingsLockChange(!isUnlocked);
                } catch (Exception ignore) {
                }
            }
        }
    }

}
