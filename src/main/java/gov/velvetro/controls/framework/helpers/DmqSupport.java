/*
 * Replaces the threaded DAE connection of DaeSupport with a synchronous one, built on a single
 * DaqClient held in a static field and shared by every instance. connect() lazily creates the
 * client and takes daeStatus from whether the client is connected. It loads privileges, registers
 * a ServerLockListener with the client by reflection, and then reports the status. disconnect()
 * and shutdown() dispose of the client and drop it, so the next connect() builds a new one. Lock
 * changes go straight to the client and are reported through an overload of reportLockChange that
 * reads the client's own state.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.applications.appix.AppDescription;
import gov.velvetro.controls.daq.acquire.DaqSecurityAdapter;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.ControlsException;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.impl.Introspector;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.EventListener;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Implemented as 'connection helper' to facilitate Gui side connectivity
 * to the service cluster via 'DaqClient instances'.
 */
public class DmqSupport extends DaeSupport {

    /**
     * Static, so every DmqSupport instance sees and disposes of the same client.
     */
    private static DaqClient daqClient = null;
    private boolean enabled = true;
    private Logger log = Logger.getLogger("gov.velvetro.controls.framework");

    public DmqSupport(AppDescription appDescr) {
        super(appDescr);
        // Placeholder values until connect() stores real Privileges objects.
        accountPrivileges = "unavailable";
        nodePrivileges = "unavailable";
    }

    /** Make sure to connect() before calling this. */
    public DaqClient getDaqClient() {
        return daqClient;
    }

    public void connect() throws ControlsException {

        if (daqClient == null) {
            daqClient = new DaqClient();
            daqClient.setCredentialHandler(new DefaultCredentialHandler());
        }

        // No connection is opened here; the status only mirrors what the shared client already
        // reports.
        if (daqClient.isConnected()) {
            daeStatus = DAE_CONNECTED;
        } else {
            daeStatus = DAE_DISCONNECTED;
        }

        daqUser = daqClient;
        daeName = "dmq";

        try {
            Privileges apriv = DaqSecurityAdapter.getAccountPrivilege(
                    ApplicationManager.getUserName());
            Privileges npriv = DaqSecurityAdapter.getNodePrivilege(Introspector.getLocalHost(),
                    ApplicationManager.getUserName());

            accountPrivileges = apriv;
            nodePrivileges = npriv;

            // Only the account privilege limits the unlock time, and zero is replaced by
            // Integer.MAX_VALUE. For example, 15 stays 15 and 0 becomes MAX_VALUE. Any failure
            // leaves the earlier privilege values in place.
            maxUnlockTime = apriv.getUnlockTime();
            if (maxUnlockTime == 0) maxUnlockTime = Integer.MAX_VALUE;
        } catch (Exception ignore) {
        }

        // enable settings lock server notifications
        try {
            // create a ServerLockListener on the fly
            Class lockListener =
                    Class.forName("gov.velvetro.controls.framework.helpers.ServerLockListener");
            Class param = Class.forName("gov.velvetro.controls.framework.helpers.AbstractDaeSupport");
            Object listener = lockListener.getConstructor(param).newInstance(new Object[] {this});
            // find 'addSettingStateListener(...)' method in the DaqClient instance
            Method[] methods = daqClient.getClass().getMethods();
            Method method = null;
            // Matches by name only and takes the first method called addSettingStateListener. Any
            // failure in this block is ignored silently.
            for (int i = 0, n = methods.length; i < n; i++) {
                method = methods[i];
                if (method.getName().equals("addSettingStateListener")) {
                    break;
                }
            }
            // register our listener
            method.invoke(daqClient, new Object[] {listener});
        } catch (Throwable ignore) {}

        reportNewStatus(daeStatus);
    }

    public synchronized void disconnect() throws ControlsException {

        try {
            // Settings are locked before the client is disposed; a failure to lock does not stop
            // the disconnect.
            lockSettings();
        } catch (Exception ignore) {
        }
        if (daqClient != null) {
            if (daqClient.isConnected()) daqClient.dispose();
        }
        // The status is read again after dispose, so a client that still reports a connection
        // leaves DAE_CONNECTED.
        if (daqClient != null && daqClient.isConnected()) {
            daeStatus = DAE_CONNECTED;
        } else {
            daeStatus = DAE_DISCONNECTED;
        }
        daqClient = null;
        daqUser = null;
        reportNewStatus(daeStatus);
    }

    /**
     * Disposes of the client whether or not it is connected, and reports no status change.
     */
    public void shutdown() {

        if (daqClient != null) {
            try {
                daqClient.dispose();
            } catch (Exception ignore) {
            }
            daqClient = null;
        }
    }

    synchronized void modifySettingsState(boolean yes, int minutes) throws Exception {
        if (daqClient != null) {
            if (yes) {
                // Works directly on the client, without a background thread. isUnlocked is read
                // back from the client rather than assumed from the request.
                daqClient.enableSetting(minutes, TimeUnit.MINUTES);
            } else {
                daqClient.disableSetting();
            }
            this.isUnlocked = daqClient.isSettingEnabled();
            reportNewStatus(daeStatus);
            reportLockChange(this.isUnlocked);
        }
    }

    /**
     * An overload, not an override of reportLockChange(SettingsState). The argument is ignored and
     * every value is read from daqClient, which must be non-null; modifySettingsState checks that
     * before calling.
     */
    void reportLockChange(boolean unlocked) {

        this.isUnlocked = daqClient.isSettingEnabled();
        this.unlockDuration = (int) daqClient.getSettingDuration(TimeUnit.MINUTES);
        // For example, 90 seconds of remaining duration gives an expected lock time of now plus
        // 90000 ms.
        this.expectedLockTime = new Date(System.currentTimeMillis()
                + daqClient.getSettingDuration(TimeUnit.SECONDS) * 1000L);

        EventListener[] listeners =
                (EventListener[]) listenerList.getListeners(DaeConnectionListener.class);
        // Listeners receive the unlocked flag itself here, and a listener that throws does not
        // stop the others.
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((DaeConnectionListener) listeners[i]).settingsLockChange(this.isUnlocked);
            } catch (Exception ignore) {}
        }
    }

}
