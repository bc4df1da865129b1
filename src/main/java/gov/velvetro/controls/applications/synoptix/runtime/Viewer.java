/*
 * Extends the base synoptic viewer with a Tools menu, export, mail and e-log entries, and
 * per-component popup items. The constructor places the extra actions in the toolbar, menu bar and
 * File menu at fixed indexes after the base class has built them. Each time a display opens,
 * openDisplayImpl lets the base class load it and then adds Show In History and Show Help items to
 * the popup menu of each VisualComponent directly under the root. Both popup actions take the
 * component's first data tag. The shared static data logger adapter, which may be null, decides
 * whether the logger actions are enabled.
 */
package gov.velvetro.controls.applications.synoptix.runtime;

import gov.velvetro.controls.applications.syndi.SynopticFrame;
import gov.velvetro.controls.applications.syndi.SynopticFrameAction;
import gov.velvetro.controls.applications.syndi.repository.DisplaySource;
import gov.velvetro.controls.applications.syndi.runtime.RootComponent;
import gov.velvetro.controls.applications.syndi.runtime.v11n.VisualComponent;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class Viewer extends gov.velvetro.controls.applications.syndi.runtime.Viewer {

    /**
     * Can be overridden by the Synoptic.device_help_url property; the device name and .html are
     * appended to it.
     */
    private static final String HELP_URI
        = System.getProperty("Synoptic.device_help_url",
                             "http://devices.example/cgi-bin/devices.pl/");

    private static final int EXPORT_OFFSET_IN_TOOL_BAR = 2;

    private static final int TOOL_OFFSET_IN_MENU_BAR = 3;

    private static final int EXPORT_OFFSET_IN_FILE_MENU = 4;

    private static final Logger log = Logger.getLogger(Viewer.class.getName());

    /**
     * Fetched once when the class loads, and null when no logger implementation is available.
     */
    private static final DataLoggerAdapter dataLogger
        = DataLoggerAdapter.getInstance();

    protected final JMenu mnuTools = new SynopticFrame.FrameMenu("Tools", 'T');

    private final Action exportAction = new ExportAction();

    private final Action emailAction = new EmailAction();

    private final Action elogAction = new ElogAction();

    private final Action dataLoggerAction = new DataLoggerAction();

    @Deprecated
    public Viewer(boolean ignore) {
        this();
    }

    public Viewer() {

        mnuTools.add(dataLoggerAction);

        // The separator goes in first, at index 2, so the three actions land after it at indexes
        // 3, 4 and 5.
        toolBar.insertSeparator(EXPORT_OFFSET_IN_TOOL_BAR);
        toolBar.insert(exportAction, TOOL_OFFSET_IN_MENU_BAR);
        toolBar.insert(emailAction, TOOL_OFFSET_IN_MENU_BAR + 1);
        toolBar.insert(elogAction, TOOL_OFFSET_IN_MENU_BAR + 2);

        // Tools is inserted at menu bar index 3.
        menuBar.add(mnuTools, TOOL_OFFSET_IN_MENU_BAR);

        // Separator at index 4 of File, then export, mail and e-log at 5, 6 and 7.
        mnuFile.insertSeparator(EXPORT_OFFSET_IN_FILE_MENU);
        mnuFile.insert(exportAction, EXPORT_OFFSET_IN_FILE_MENU + 1);
        mnuFile.insert(emailAction, EXPORT_OFFSET_IN_FILE_MENU + 2);
        mnuFile.insert(elogAction, EXPORT_OFFSET_IN_FILE_MENU + 3);

    }

    @Override
    protected LayoutManager newLayoutManager() {
        return new LayoutManager(context);
    }

    @Override
    protected Viewer newInstance() {
        return new Viewer();
    }

    @Override
    protected void openDisplayImpl(DisplaySource ds) throws Exception {
        // The base call must finish first so that getDisplay returns the new display; a null
        // display gets no extra items.
        super.openDisplayImpl(ds);
        final RootComponent root = getDisplay();
        if (root != null) {
            injectDataLoggerMenu(root);
            injectDeviceHelpMenu(root);
        }
    }
    
    private void injectDataLoggerMenu(RootComponent root) {
        assert root != null;
        // Only the root's direct children are visited, not components nested deeper.
        for (Component c : root.getComponents()) {
            if (c instanceof VisualComponent) {
                injectDataLoggerMenu((VisualComponent)c);
            }
        }
    }

    private void injectDataLoggerMenu(VisualComponent vc) {
        assert vc != null;
        final JPopupMenu popupMenu = vc.getComponentPopupMenu();
        // Components without a popup menu get no item.
        if (popupMenu == null) {
            return;
        }
        // Tag 0 may be null; the action is then created disabled.
        final String dataRequest = vc.getDataTag(0);
        popupMenu.add(new DataLoggerPopupAction(dataRequest));
    }

    private void injectDeviceHelpMenu(RootComponent root) {
        assert root != null;
        for (Component c : root.getComponents()) {
            if (c instanceof VisualComponent) {
                injectDeviceHelpMenu((VisualComponent)c);
            }
        }
    }
    
    private void injectDeviceHelpMenu(VisualComponent vc) {
        assert vc != null;
        final JPopupMenu popupMenu = vc.getComponentPopupMenu();
        if (popupMenu == null) {
            return;
        }
        final String dataRequest = vc.getDataTag(0);
        popupMenu.add(new DeviceHelpPopupAction(dataRequest));
    }

    /**
     * True only when the tag is non-null and parses; other exceptions from parse are not caught
     * here.
     */
    private static boolean isValidDataRequest(String dataRequest) {
        if (dataRequest == null) {
            return false;
        }
        try {
            DataRequest.parse(dataRequest);
            return true;
        } catch (RequestFormatException e) {
            return false;
        }
    }

    /**
     * Makes the second character a colon, e.g. M_OUTTMP becomes M:OUTTMP. A tag shorter than two
     * characters throws inside the try and is returned unchanged.
     */
    private static String getDeviceName(String dataRequest) {
        String result = dataRequest;
        try {
            result = result.charAt(0) + ":" + result.substring(2);
        } catch (Exception ignore) {
        }
        return result;
    }

    private class ExportAction extends SynopticFrameAction {

        ExportAction() {
            super("Export To File...", 'P', "/toolbarButtonGraphics/general/Export16.gif", KeyEvent.VK_E, CTRL_MASK);
            // Starts disabled and nothing in this class enables it; the mail and e-log actions are
            // set up the same way.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    private class EmailAction extends SynopticFrameAction {

        EmailAction() {
            super("Send Mail...", 'E', "/toolbarButtonGraphics/general/SendMail16.gif", KeyEvent.VK_J, CTRL_MASK);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    private class ElogAction extends SynopticFrameAction {

        ElogAction() {
            super("Post E-Log Message...", 'L', "/toolbarButtonGraphics/general/History16.gif", KeyEvent.VK_L, CTRL_MASK);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    private class DataLoggerAction extends SynopticFrameAction {

        DataLoggerAction() {
            super("Data Logger", 'L');
            // actionPerformed calls the adapter without a null check, relying on this action being
            // disabled when the adapter is null.
            setEnabled(Viewer.dataLogger != null);
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                Viewer.dataLogger.open();
            } catch (Exception e) {
                Viewer.log.log(Level.WARNING, "Cannot open data logger", e);
            }
        }

    }

    private class DataLoggerPopupAction extends SynopticFrameAction {

        private final String dataRequest;

        DataLoggerPopupAction(String dataRequest) {

            super("Show In History", 'h');
            this.dataRequest = dataRequest;
            // Enabled only when a logger exists and the tag parses as a data request.
            setEnabled(Viewer.dataLogger != null && Viewer.isValidDataRequest(dataRequest));
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                // Passes the one tag as the key set; load then opens the window.
                Viewer.dataLogger.load(Collections.singleton(dataRequest));
            } catch (Exception e) {
                Viewer.log.log(Level.WARNING, "Cannot open data logger", e);
            }
        }

    }

    private class DeviceHelpPopupAction extends SynopticFrameAction {
        
        private final String dataRequest;
        
        DeviceHelpPopupAction(String dataRequest) {
            super("Show Help", 'S');
            this.dataRequest = dataRequest;
            // Needs no logger, only a tag that parses.
            setEnabled(Viewer.isValidDataRequest(dataRequest));
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                // Builds the page address from HELP_URI, the tag with a colon as its second
                // character, and .html.
                Viewer.this.browse(null, Viewer.HELP_URI + Viewer.getDeviceName(dataRequest) + ".html");
            } catch (Exception e) {
                Viewer.log.log(Level.SEVERE, "Can't open default browser", e);
            }
        }
        
    }

}
