/*
 * Shows a DaqClient's state as a label icon and tooltip, and opens a DmqControlPopup when clicked.
 * The label registers itself with the client for connection, setting-state and credential events
 * only while it is displayable, adding and removing those listeners as its hierarchy changes.
 * Every event goes to updateView, which reads the connection state, setting state, setting
 * duration and Kerberos principal from the client and passes them to the popup. The popup's
 * setting buttons act on whatever client getClient returns at the time of the click.
 */
package gov.velvetro.controls.service.dmq.swing;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.CredentialListener;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.SettingStateListener;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class DmqControlButton extends JLabel implements ConnectionListener, SettingStateListener, CredentialListener
{
    // Various icons.
    private static final String CONNECTED_ICON = "/gov/velvetro/controls/service/dmq/swing/connect.gif";
    private static final String DISCONNECTED_ICON = "/gov/velvetro/controls/service/dmq/swing/disconnect.gif";
    private static final String SETTING_ICON = "/gov/velvetro/controls/service/dmq/swing/settings.gif";
    
    // Time constraints in seconds.
    private static final int USER_SETTING_DURATION = 8*3600;
    /**
     * Both limits in seconds (28800 and 115200) match entries in the popup's SETTING_TIMES, so
     * setMaxSettingDuration enables buttons up to 8h or 32h; the infinity button
     * (Integer.MAX_VALUE) stays disabled under either limit.
     */
    private static final int CONSOLE_SETTING_DURATION = 32*3600;
    
    private static final Logger log = Logger.getLogger(DmqControlButton.class.getName());
    
    /**
     * createIcon returns null if the resource is missing or fails to load, and the label then
     * shows no icon for that state.
     */
    private final ImageIcon connectedIcon = createIcon(CONNECTED_ICON);
    private final ImageIcon disconnectedIcon = createIcon(DISCONNECTED_ICON);
    private final ImageIcon settingIcon = createIcon(SETTING_ICON);
    private final DmqControlPopup popup = new DmqControlPopup(this);
    private DaqClient client;
    
    public DmqControlButton()
    {
        setOpaque(false);
        setHorizontalAlignment(JLabel.CENTER);
        setVerticalAlignment(JLabel.CENTER);
        addHierarchyListener(new HierarchyListenerImpl());
        addMouseListener(new MouseListenerImpl());
        // With no client yet this shows "Inactive" and disables every popup button, including OFF.
        updateView();
    }
    
    /**
     * Synchronized with displayabilityChanged so that swapping the client and registering
     * listeners cannot interleave. Listeners are removed from the old client before the swap so it
     * stops calling this label; the same client again is a no-op, which avoids registering twice.
     */
    public synchronized void setClient(DaqClient aClient)
    {
        if (aClient == client) {
            return;
        }
        
        removeListeners();
        client = aClient;
        // When not displayable, registration waits until displayabilityChanged sees the label
        // become displayable.
        if (isDisplayable()) {
            addListeners();
        }

        updateView();
    }
    
    /**
     * Package-private hook for the popup's SettingButton; the method is unsynchronized and returns
     * the current client, which may be null.
     */
    DaqClient getClient()
    {
        return client;
    }
    
    /**
     * Keeps listener registration tied to displayability, so a label that leaves a displayable
     * hierarchy stops receiving client events, and tells the popup to attach or detach its timer
     * listener.
     */
    private synchronized void displayabilityChanged()
    {
        if (isDisplayable())
        {
            addListeners();
            popup.displayabilityChanged(true);
        }
        else
        {
            removeListeners();
            popup.displayabilityChanged(false);
        }
        
        updateView();
    }
    
    private void addListeners()
    {
        if (client == null) {
            return;
        }
        
        client.addConnectionListener(this);
        client.addSettingStateListener(this);
        client.addCredentialListener(this);
    }
    
    private void removeListeners()
    {
        if (client == null) {
            return;
        }
        
        client.removeConnectionListener(this);
        client.removeSettingStateListener(this);
        client.removeCredentialListener(this);
    }
    
    public void showPopup()
    {
        popup.show(this, getWidth()/2, getHeight()/2);
    }
    
    /**
     * The three client callbacks ignore their argument and re-read the full state in updateView.
     */
    public void connectionChanged(boolean enabled)
    {
        updateView();
    }
    
    public void settingStateChanged(boolean enabled)
    {
        updateView();
    }
    
    public void credentialsChanged(Subject subject)
    {
        updateView();
    }
    
    /**
     * The icon states are tested in priority order: no client, then not connected, then setting
     * disabled, and otherwise setting enabled. For example, a connected client with setting off
     * gets the connected icon and the "Connected" tooltip.
     */
    private void updateView()
    {
        // Use a local variable to ensure client is not changed while this method is being executed.
        DaqClient aClient = client;
        
        // Update icon.
        if (aClient == null)
        {
            setIcon(disconnectedIcon);
            setToolTipText("Inactive");
        }
        else if (!aClient.isConnected())
        {
            setIcon(disconnectedIcon);
            setToolTipText("Pending");
        }
        else if (!aClient.isSettingEnabled())
        {
            setIcon(connectedIcon);
            setToolTipText("Connected");
        }
        else
        {
            setIcon(settingIcon);
            setToolTipText("Setting is Enabled");
        }
        
        // Update popup.
        if (aClient == null)
        {
            popup.displayConnectionUnavailable();
            popup.displaySettingUnavailable();
            popup.displayUserUnavailable();
            // Integer.MIN_VALUE is below every button duration, so even OFF (0) is disabled.
            popup.setMaxSettingDuration(Integer.MIN_VALUE);
        }
        else
        {
            if (!aClient.isConnected())
            {
                popup.displayConnectionPending();
            }
            else
            {
                popup.displayConnectionReady();
            }
            
            if (!aClient.isSettingEnabled())
            {
                popup.displaySettingDisabled();
            }
            else
            {
                long duration = aClient.getSettingDuration(TimeUnit.SECONDS);
                popup.displaySettingEnabled(duration);
            }
            
            Subject credentials = aClient.getCredentials();
            KerberosPrincipal principal = KerberosLoginContext.getPrincipal(credentials);
            if (principal == null)
            {
                popup.displayUserLoggedOff();
                // A limit of 0 leaves only the OFF button enabled, since 0 <= 0.
                popup.setMaxSettingDuration(0);
            }
            else
            {
                String user = principal.getName();
                popup.displayUserLoggedIn(user);
                int maxDuration = getMaxSettingDurationFor(user);
                popup.setMaxSettingDuration(maxDuration);
            }
        }
    }
    
    /**
     * A principal name beginning with acnet/bd/ yields 115200 seconds; any other non-null name
     * yields 28800.
     */
    private int getMaxSettingDurationFor(String user)
    {
        if (user == null) {
            return 0;
        }
        else if (user.startsWith("acnet/bd/")) {
            return CONSOLE_SETTING_DURATION;
        }
        else {
            return USER_SETTING_DURATION;
        }
    }
    
    private ImageIcon createIcon(String path)
    {
        // The paths start with '/', so they resolve from the classpath root rather than from this
        // class's package.
        URL url = getClass().getResource(path);
        if (url == null) {
            return null;
        }
        
        try
        {
            return new ImageIcon(url);
        }
        catch (Exception x)
        {
            // Logger.throwing records at FINER level, so a load failure is normally silent and the
            // icon is left null.
            log.throwing(DmqControlButton.class.getName(), "createIcon", x);
            return null;
        }
    }
    
    private class HierarchyListenerImpl implements HierarchyListener
    {
        public void hierarchyChanged(HierarchyEvent event)
        {
            // Only displayability changes matter here; other hierarchy events, such as a change of
            // parent or of showing state, are ignored.
            if ((event.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) == 0) {
                return;
            }
            
            displayabilityChanged();
        }
    }
    
    private class MouseListenerImpl extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent event)
        {
            showPopup();
        }
    }
}
