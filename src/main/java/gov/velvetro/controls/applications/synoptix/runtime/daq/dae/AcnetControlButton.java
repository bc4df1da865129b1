/*
 * Shows an icon and tooltip that reflect a DAQ user's connection and setting state, and opens an
 * AcnetControlPopup when clicked. updateView reads the user's current server state and user name,
 * then sets the popup's status fields, the setting end time and the longest setting duration
 * allowed. The label registers for settings-state callbacks only while displayable, driven by its
 * hierarchy listener, and rebuilds the whole view on every lock change. A null user gives an
 * inactive view with every setting button disabled.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.ServerLockChangeListenerInterface;
import gov.velvetro.controls.daq.acquire.ServerSettingLockEvent;
import gov.velvetro.controls.daq.acquire.SettingsState;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A companion class for an acnet control button.
 */
public class AcnetControlButton extends JLabel
        implements ServerLockChangeListenerInterface {
    private static final String CONNECTED_ICON = "/gov/velvetro/controls/applications/synoptix/runtime/daq/dae/connect.gif";
    private static final String DISCONNECTED_ICON = "/gov/velvetro/controls/applications/synoptix/runtime/daq/dae/disconnect.gif";
    private static final String SETTING_ICON = "/gov/velvetro/controls/applications/synoptix/runtime/daq/dae/settings.gif";

    /**
     * In seconds, matching the 8-hour and 32-hour entries of the popup's SETTING_TIMES, so each
     * value enables buttons up to and including that entry.
     */
    private static final int USER_SETTING_DURATION = 28800; // 8 hours
    private static final int CONSOLE_SETTING_DURATION = 115200; // 32 hours
    
    private static final Logger log = Logger.getLogger(AcnetControlButton.class.getName());

    /**
     * createIcon returns null when the resource is missing, so setIcon would then show no icon.
     */
    private final ImageIcon connectedIcon = createIcon(CONNECTED_ICON);
    private final ImageIcon disconnectedIcon = createIcon(DISCONNECTED_ICON);
    private final ImageIcon settingIcon = createIcon(SETTING_ICON);
    /**
     * The popup keeps this button as its owner and reads getDaqUser from it when a setting button
     * is pressed.
     */
    private final AcnetControlPopup popup = new AcnetControlPopup(this);
    private final DaqUser daqUser;
    private final boolean inhibitSettings;

    /**
     * Allocates a new AcnetControlButton.
     *
     * @param daqUser a DAQ user to present by the control button. If
     * <code>null</code>, the button is disabled.
     * @param inhibitSettings <code>true</code> if settings should not be
     * enabled using this control button.
     */
    public AcnetControlButton(DaqUser daqUser, boolean inhibitSettings) {
        this.daqUser = daqUser;
        this.inhibitSettings = inhibitSettings;
        setOpaque(false);
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
        addHierarchyListener(new HierarchyListenerImpl());
        addMouseListener(new MouseListenerImpl());
        updateView();
    }

    DaqUser getDaqUser() {
        return daqUser;
    }

    /**
     * Adds the callback listener when the label becomes displayable and removes it when it stops
     * being displayable. It also tells the popup, which attaches or detaches its timer listener on
     * the same cycle.
     */
    private synchronized void displayabilityChanged() {
        if (isDisplayable()) {
            addListeners();
            popup.displayabilityChanged(true);
        }
        else {
            removeListeners();
            popup.displayabilityChanged(false);
        }
        updateView();
    }

    private void addListeners() {
        if (daqUser != null) {
            daqUser.getWho().addSettingsStateCallbackListener(this);
        }
    }

    private void removeListeners() {
        if (daqUser != null) {
            daqUser.getWho().removeSettingsStateCallbackListener(this);
        }
    }

    /**
     * Displays the popup menu over this button.
     */
    public void showPopup() {
        // Places the popup's corner at the centre of the label.
        popup.show(this, getWidth() / 2, getHeight() / 2);
    }

    @Override
    public void serverLockChange(ServerSettingLockEvent event) {
        // Each lock change rebuilds the icon, tooltip and all popup fields, not just the part that
        // changed.
        updateView();
    }

    private void updateView() {
        // Integer.MIN_VALUE is below every button's duration, so setMaxSettingDuration disables
        // them all.
        if (daqUser == null) {
            setIcon(disconnectedIcon);
            setToolTipText("Inactive");
            popup.displayConnectionUnavailable();
            popup.displaySettingUnavailable();
            popup.displayUserUnavailable();
            popup.setMaxSettingDuration(Integer.MIN_VALUE);
            return;
        }

        popup.displayConnectionReady();

        SettingsState state = daqUser.getCurrentServerState();
        // With inhibitSettings set, the view shows settings as disabled even when the server
        // allows them.
        if (!inhibitSettings && state.isSettingsAllowed()) {
            // Seconds left until the lock time. A zero or negative result makes the popup show
            // "Setting is enabled forever", because it then stores no end time.
            long duration = (state.getLockTime().getTime()
                    - System.currentTimeMillis()) / 1000;

            popup.displaySettingEnabled(duration);
            setIcon(settingIcon);
            setToolTipText("Setting is Enabled");
        }
        else {
            popup.displaySettingDisabled();
            setIcon(connectedIcon);
            setToolTipText("Connected");
        }

        String userName = null;
        try {
            // A RemoteException is logged at FINE, and the user is then shown as logged off.
            userName = daqUser.getUserName();
        }
        catch (RemoteException e) {
            log.log(Level.FINE, "Cannot get remote user name", e);
        }

        if (userName == null) {
            popup.displayUserLoggedOff();
            // A maximum of 0 leaves only the OFF button, whose duration is 0, enabled.
            popup.setMaxSettingDuration(0);
        }
        else {
            popup.displayUserLoggedIn(userName);

            int duration = getMaxSettingDurationFor(userName);
            popup.setMaxSettingDuration(duration);
        }
    }

    /**
     * Example: "acnet/bd/x" gets 115200 seconds, any other name gets 28800, and inhibitSettings
     * gives 0.
     */
    private int getMaxSettingDurationFor(String userName) {
        if (inhibitSettings || userName == null) {
            return 0;
        }
        if (userName.startsWith("acnet/bd/")) {
            return CONSOLE_SETTING_DURATION;
        }
        else {
            return USER_SETTING_DURATION;
        }
    }

    /**
     * Returns null when the resource can't be found or the icon can't be built, logging only the
     * second case.
     */
    private ImageIcon createIcon(String path) {
        URL url = getClass().getResource(path);
        if (url == null) {
            return null;
        }
        try {
            return new ImageIcon(url);
        }
        catch (Exception e) {
            log.throwing(AcnetControlButton.class.getName(), "createIcon", e);
            return null;
        }
    }

    private class HierarchyListenerImpl implements HierarchyListener {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Other hierarchy changes, such as a new parent or a change in showing state, are
            // ignored.
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) == 0) {
                return;
            }

            displayabilityChanged();
        }
    }

    private class MouseListenerImpl extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Any click with any mouse button opens the popup.
            showPopup();
        }
    }
}
