/*
 * Adds two entries to the popup menus of a display's components each time a display opens. After
 * the base panel opens the display, each direct child of the root that is a VisualComponent and
 * already has a popup menu gets "Show In History" and "Show Help" actions. Each action is built
 * from the component's data tag 0 and is enabled only when that tag parses as a DataRequest. "Show
 * In History" passes the request to the shared data logger adapter. "Show Help" opens the system
 * browser on a page named after the device.
 */
package gov.velvetro.controls.applications.synoptix.runtime;

import gov.velvetro.controls.applications.syndi.SynopticFrameAction;
import gov.velvetro.controls.applications.syndi.repository.DisplaySource;
import gov.velvetro.controls.applications.syndi.runtime.RootComponent;
import gov.velvetro.controls.applications.syndi.runtime.ViewerStatusBar;
import gov.velvetro.controls.applications.syndi.runtime.v11n.VisualComponent;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;

public class ViewerPanel extends gov.velvetro.controls.applications.syndi.runtime.ViewerPanel {

    /**
     * Base help address, read once when the class loads from the "Synoptic.device_help_url" system
     * property; the device name and ".html" are appended to it.
     */
    private static final String HELP_URI = System.getProperty("Synoptic.device_help_url", "http://help.example/cgi-bin/devices.pl/");
    private static final Logger log = Logger.getLogger(ViewerPanel.class.getName());

    /**
     * Fetched once and shared by every panel; DataLoggerPopupAction disables itself if it is null.
     */
    private static final DataLoggerAdapter dataLogger = DataLoggerAdapter.getInstance();

    public ViewerPanel(ViewerStatusBar statusBar) {
        super(statusBar);
    }

    @Override
    protected void openDisplayImpl(DisplaySource src) throws Exception {
        // The base call must run first so that getDisplay returns the newly opened root; a null
        // root leaves nothing to decorate.
        super.openDisplayImpl(src);
        final RootComponent root = getDisplay();
        if (root != null) {
            // The history entry is added before the help entry, so it comes first in each menu.
            injectDataLoggerMenu(root);
            injectDeviceHelpMenu(root);
        }
    }

    private void injectDataLoggerMenu(final RootComponent root) {
        assert root != null;
        // Only the root's direct children are scanned; visual components nested deeper get no
        // entries.
        for (Component component : root.getComponents()) {
            if (component instanceof VisualComponent) {
                injectDataLoggerMenu((VisualComponent) component);
            }
        }
    }

    private void injectDataLoggerMenu(final VisualComponent component) {
        assert component != null;
        JPopupMenu contextMenu = component.getComponentPopupMenu();
        // A component without a popup menu is skipped rather than given a new menu.
        if (contextMenu == null) {
            return;
        }
        // Tag 0 is used as the data request; a null or unparsable tag still adds the entry, but
        // disabled.
        final String dataRequest = component.getDataTag(0);
        contextMenu.add(new DataLoggerPopupAction(dataRequest));
    }

    private void injectDeviceHelpMenu(final RootComponent root) {
        assert root != null;
        for (Component component : root.getComponents()) {
            if (component instanceof VisualComponent) {
                injectDeviceHelpMenu((VisualComponent) component);
            }
        }
    }

    private void injectDeviceHelpMenu(final VisualComponent component) {
        assert component != null;

        JPopupMenu componentMenu = component.getComponentPopupMenu();
        if (componentMenu == null) {
            return;
        }
        final String dataRequest = component.getDataTag(0);
        componentMenu.add(new DeviceHelpPopupAction(dataRequest));
    }

    /**
     * Returns true only when the text is non-null and DataRequest.parse does not throw
     * RequestFormatException; other exceptions from parse are not caught here.
     */
    private static boolean isValidDataRequest(final String dataRequest) {
        if (dataRequest == null) {
            return false;
        }
        try {
            DataRequest.parse(dataRequest);
            return true;
        }
        catch (RequestFormatException e) {
            return false;
        }
    }

    /**
     * Replaces the second character with a colon, e.g. "Z@CACHE" becomes "Z:CACHE"; text shorter
     * than two characters throws inside the try and is returned unchanged.
     */
    private static String getDeviceName(final String dataRequest) {
        String deviceName = dataRequest;
        try {
            // Force the separator after the first character to be a colon
            deviceName = deviceName.charAt(0) + ":" + deviceName.substring(2);
        }
        catch (Exception ignore) {
        }
        return deviceName;
    }

    private class DataLoggerPopupAction extends SynopticFrameAction {
        private final String dataRequest;

        DataLoggerPopupAction(final String dataRequest) {
            super("Show In History", 104);
            this.dataRequest = dataRequest;
            // Enabled state is fixed at construction; it needs both an adapter and a parsable
            // request.
            setEnabled(dataLogger != null && isValidDataRequest(dataRequest));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // The request is loaded as a one-element set; any failure is logged as a warning
                // instead of propagating to the Swing event thread.
                dataLogger.load(Collections.singleton(dataRequest));
            }
            catch (Exception ex) {
                log.log(Level.WARNING, "Cannot open data logger", ex);
            }
        }
    }

    private class DeviceHelpPopupAction extends SynopticFrameAction {
        private final String dataRequest;

        DeviceHelpPopupAction(final String dataRequest) {
            super("Show Help", KeyEvent.VK_S);
            this.dataRequest = dataRequest;
            setEnabled(isValidDataRequest(dataRequest));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Builds base + device name + ".html"; a malformed URI, an unsupported desktop or
                // a browser failure is caught and logged as severe.
                Desktop.getDesktop().browse(new URI(HELP_URI + getDeviceName(dataRequest) + ".html"));
            }
            catch (Exception ex) {
                log.log(Level.SEVERE, "Can't open default browser", ex);
            }
        }
    }
}
