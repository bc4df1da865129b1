package gov.velvetro.controls.applications.pbardebunchercomponentcentering;

import gov.velvetro.controls.framework.dialogs.MessageViewer;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Debuncher component centering program: the status, message and time-stamp helpers its step
 * motor class reports through. The program's frame stands nowhere in the tree, so status lines go
 * to the console.
 */
public final class PbarDebuncherComponentCentering {

    private PbarDebuncherComponentCentering() {
    }

    public static void displaySomeStatus(String message) {
        System.out.println(message);
    }

    public static void publishMessage(String message) {
        MessageViewer.publish(message);
    }

    public static void postErrorMessage(String message) {
        // Modal; returns only after the user closes the dialog.
        JOptionPane.showMessageDialog(null, message, " ERROR! ", JOptionPane.ERROR_MESSAGE);
    }

    public static String timeStamper() {
        return DateFormat.getDateTimeInstance().format(new Date());
    }
}
