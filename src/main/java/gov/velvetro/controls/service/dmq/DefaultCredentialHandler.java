/*
 * Handles GSS credential failures reported by a job manager. It first tries a silent Kerberos
 * login; otherwise it asks the user in a Swing dialog, logs in again and passes the resulting
 * Subject back to the job manager. credentialException runs synchronized on the caller's thread
 * and hands the dialog work to the Swing event thread as a HandlerTask. The inProgress flag is set
 * before that hand-off and cleared when the task ends, so failures that arrive while a dialog is
 * pending are dropped. In a headless JVM, NO_CRED with minor code -1 ends the process instead.
 */
package gov.velvetro.controls.service.dmq;

import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.ietf.jgss.GSSException;

/**
 * Default CredentialHandler implementation.
 * 
 */
public class DefaultCredentialHandler implements CredentialHandler
{
    private static final Logger log = Logger.getLogger(DefaultCredentialHandler.class.getName());

    private final KerberosLoginContext krb5 = KerberosLoginContext.getInstance();

    /**
     * True from the moment a dialog is scheduled until its task finishes; failures that arrive in
     * that time are ignored.
     */
    private boolean inProgress;

    @Override
    public final synchronized void credentialException(JobManager jobman, GSSException ex)
    {
        if (jobman == null || ex == null) {
            throw new NullPointerException();
        }

        if (inProgress) {
            return;
        }

        // NO_CRED with minor code 0 gets one silent login; if that throws LoginException, handling
        // falls through to the checks below.
        if (ex.getMajor() == GSSException.NO_CRED && ex.getMinor() == 0) {
            try {
                krb5.login();
                jobman.setCredentials(krb5.getSubject());
                return;
            } catch (LoginException ignore) {
            }
        }

        // Without a display no dialog can be shown, so this case logs the reason and exits with
        // status -1.
        if (GraphicsEnvironment.isHeadless() && ex.getMajor() == GSSException.NO_CRED && ex.getMinor() == -1) {
            if (ex.getMinorString().startsWith("no supported default etypes for default_tgs_enctypes")) {
                log.severe("No supported Kerberos encryption types found");
            } else {
                log.severe("Kerberos login failed: " + ex.getMajorString() + "; " + ex.getMinorString());
            }

            System.exit(-1);
        }

        inProgress = true;

        new RuntimeException().printStackTrace();

        // invokeLater returns at once, so the synchronized method does not wait for the user.
        SwingUtilities.invokeLater(new HandlerTask(jobman, ex));
    }

    private JOptionPane createMessagePane(GSSException ex)
    {
        String message;

        // The message is chosen by the prefix of the minor string; any other major or minor code
        // gets the generic advice text.
        if (ex.getMajor() == GSSException.NO_CRED && ex.getMinor() == -1) {
            if (ex.getMinorString().startsWith("no supported default etypes for default_tgs_enctypes")) {
                message = "No supported Kerberos encryption types found\n" + "\n" + "Please contact an expert\n";
            } else if (ex.getMinorString().startsWith("Illegal key size")) {
                message = "Kerberos credentials are strongly encrypted\n" + "\n"
                        + "You must install the Java Cryptography Extension (JCE)\n" + "Unlimited Strength Jurisdiction Policy Files\n"
                        + "into your local Java installation\n"
                        + "See http://docs.example/controls/public/javaJCE.html";
            } else if (ex.getMinorString().startsWith("Failed to find any")) {
                message = ex.getMinorString().replaceAll("tgt", "ticket") + "\n" + "\n"
                        + "Please renew the Kerberos ticket and click Proceed";
            } else {
                message = ex.getMinorString() + "\n" + "\n" + "Please contact an expert\n";
            }
        } else {
            message = "The program can not find Kerberos credentials on this computer:\n" + "\n" + "        " + ex.getMessage() + "\n"
                    + "\n"
                    + "In order to connect to the data acquisition system you must have\n"
                    + "either a valid Kerberos ticket or a permanent keytab available.\n" + "\n"
                    + "PLEASE OBTAIN KERBEROS CREDENTIALS BEFORE PROCEEDING!";
        }

        JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE);
        // With custom options, getValue returns one of these two objects, and HandlerTask compares
        // them by reference.
        pane.setOptions(new Object[] { PROCEED_OPTION, QUIT_OPTION });
        return pane;
    }

    private class HandlerTask implements Runnable
    {
        final JobManager jobman;

        final GSSException ex;

        HandlerTask(JobManager jobman, GSSException ex)
        {
            this.jobman = jobman;
            this.ex = ex;
        }

        @Override
        public void run()
        {
            try {
                JOptionPane pane = createMessagePane(ex);
                JDialog dialog = pane.createDialog("Security Warning");
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                dialog.pack();
                // For a modal dialog, setVisible blocks until the dialog closes, so getValue
                // afterwards holds the user's choice.
                dialog.setVisible(true);
                dialog.dispose();

                // Closing the window leaves a value other than QUIT_OPTION, which goes on exactly
                // as Proceed does.
                if (pane.getValue() == QUIT_OPTION) {
                    System.exit(-1);
                    return;
                }

                // A failed login is only logged; the subject from krb5 is passed to the job
                // manager either way.
                try {
                    krb5.login();
                } catch (LoginException ex) {
                    log.fine("Login failed");
                }

                jobman.setCredentials(krb5.getSubject());
            } finally {
                // Cleared in finally, so a later failure can open a new dialog even if this task
                // throws.
                inProgress = false;
            }
        }
    }

    private static final Object PROCEED_OPTION = "Proceed";

    private static final Object QUIT_OPTION = "Quit Program";
}
