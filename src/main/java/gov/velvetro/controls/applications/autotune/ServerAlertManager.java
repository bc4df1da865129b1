package gov.velvetro.controls.applications.autotune;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * This class is responsible for creating, organizing and
 * dispatching Server Alert Dialogs.
 */
public class ServerAlertManager {

    /**
     * No instances are allowed
     */
    private ServerAlertManager() {
        // Only reachable by reflection. With assertions enabled it fails at once.
        assert false : "No instances are allowed";
    }

    /**
     * Static map of server alerts.
     */
    private static final ServerAlertMap serverAlertMap = new ServerAlertMap();

    /**
     * Map of Alarm types to JOptionPane message types.
     */
    private static final int[] messageTypes = new int[]{
        JOptionPane.INFORMATION_MESSAGE,
        JOptionPane.WARNING_MESSAGE,
        JOptionPane.ERROR_MESSAGE
    };

    /**
     * Gets a Dialog box that shows the information about this
     * ServerAlert. If a Dialog for an alert with this id has been
     * dispatched the same Dialog is returned and the information
     * is updated. Dialog boxes are not disposed.
     */
    public static Window getServerAlertDialog(final Component component, final ServerAlert serverAlert) {
        // Dialogs are cached per alert id and never removed, so a repeated id reuses and refreshes
        // the same window.
        final int id = serverAlert.getId();
        if (!serverAlertMap.containsKey(id)) {
            // The component passed with the first alert for an id becomes the dialog's owner.
            // Later components for that id are ignored.
            serverAlertMap.put(id, new Display(component)); // make a new dialog
        }
        final Display display = serverAlertMap.get(id);
        // The title is repeated at the top of the body. The alert type indexes messageTypes, so it
        // must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        display.update(serverAlert.getTitle(), serverAlert.getTitle() + "\n\n"
            + serverAlert.getShortMsg() + " " + serverAlert.getLongMsg()
            + "\n\n" + Util.iSO8601Format(serverAlert.getTimestamp()),
            messageTypes[serverAlert.getType()]);
        return display.getComponent();
    }

    /**
     * The Display class controls display of ServerAlerts
     */
    private static class Display {

        /**
         * Note: Listeners generate choices
         * that are ignored!
         */
        private final JOptionPane optionPane = new JOptionPane() {
            static final long serialVersionUID = 4981784884123793655L;

            // dialog box displays 80 chars wide
            @Override
            public int getMaxCharactersPerLineCount() {
                // Long alert text wraps at 80 characters instead of widening the dialog.
                return 80;
            }

        };
        private final Dialog dialog; // immutable dialog

        public Display(final Component component) {
            dialog = optionPane.createDialog(component, ""); // dialog box with no title
            // Modeless, so an open alert never blocks input to the rest of the client.
            dialog.setModalityType(Dialog.ModalityType.MODELESS);
        }

        /**
         * Updates the message and type of the dialog.
         */
        public void update(final String title, final String message, final int messageType) {
            dialog.setTitle(title);
            optionPane.setMessage(message);
            optionPane.setMessageType(messageType);
            // Re-pack so the window resizes to fit the new message.
            dialog.pack();
        }

        /**
         * Gets the Dialog component.
         */
        public Window getComponent() {
            return dialog;
        }
    }

    /**
     * A map of Display objects keyed on the alert id.
     */
    private static class ServerAlertMap {

        private final Map<Integer, Display> map = new HashMap<Integer, Display>();

        public ServerAlertMap() {
            super();
        }

        public boolean containsKey(final int id) {
            return map.containsKey(id);
        }

        public void put(final int id, final Display display) {
            map.put(id, display);
        }

        public Display get(final int id) {
            return map.get(id);
        }
    }

}
