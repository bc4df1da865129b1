/*
 * Browser applet that shows the progress of a Kerberos login and hands the resulting token to the
 * page. init reads the service and host parameters into a ServiceName and displays it. Each start
 * launches a WorkerThread that logs in, builds a security-context token for that service, passes
 * it to the page's JavaScript, and logs out in a finally block. A Swing Timer shows the elapsed
 * time while the worker runs, and three lights plus a message label mark the current step. The
 * worker never touches Swing components directly; every label change is queued on the event
 * dispatch thread.
 */
package gov.velvetro.controls.kerberos;

import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.kerberos.util.Shar;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import netscape.javascript.JSObject;

/**
 * Applet GUI for the Kerberos login.
 */
public class KerberosLoginApplet
    extends JApplet
{
    private static final Logger log = Logger.getLogger(KerberosLoginApplet.class.getName());

    private static final Border BORDER = new LineBorder(Color.LIGHT_GRAY, 1);

    private static final Color BACKGROUND_COLOR = Color.WHITE;
    private static final Color TIME_COLOR = Color.BLACK;
    private static final Color MESSAGE_COLOR = Color.BLACK;
    private static final Color ERROR_COLOR = Color.RED;
    private static final Color TARGET_COLOR = Color.GRAY;

    private static final Font TIME_FONT = new Font("Dialog", Font.BOLD, 12);
    private static final Font MESSAGE_FONT = new Font("Dialog", Font.BOLD, 12);
    private static final Font TARGET_FONT = new Font("Dialog", Font.PLAIN, 10);

    /**
     * A one-second pause while "Starting Up" is shown, before authentication begins.
     */
    private static final long INITIAL_DELAY = 1000L;

    private final JLabel time = new JLabel(" ", JLabel.RIGHT);
    private final JLabel message = new JLabel(" ", JLabel.CENTER);
    private final JLabel target = new JLabel(" ", JLabel.CENTER);
    /**
     * The order matters: showMessage's lightIndex 0, 1 and 2 lights red, yellow and green for the
     * ticket, token-request and submit steps.
     */
    private final JLabel[] lights = { new Shar(Color.RED), new Shar(Color.YELLOW), new Shar(Color.GREEN) };
    private final ClockTask clockTask = new ClockTask();
    /**
     * The Timer fires clockTask every 1000 ms on the event dispatch thread, so ClockTask may set
     * the time label directly.
     */
    private final Timer clock = new Timer(1000, clockTask);

    private ServiceName serviceName;

    public  KerberosLoginApplet()
    {
        final JComponent contentPane = (JComponent) getContentPane();
        contentPane.setLayout(new GridBagLayout());
        contentPane.setBackground(BACKGROUND_COLOR);
        contentPane.setBorder(BORDER);

        contentPane.add(time,
                new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        new Insets(12, 12, 6, 12), 0, 0));
        contentPane.add(message,
                new GridBagConstraints(0, 1, 3, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(6, 0, 6, 0), 0, 0));
        // The weights 0.4/0.2/0.4 with east, center and west anchors keep the three lights grouped
        // at the middle of row 3; row 2 holds nothing.
        contentPane.add(lights[0],
                new GridBagConstraints(0, 3, 1, 1, 0.4, 0.5, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                        new Insets(6, 12, 6, 6), 0, 0));
        contentPane.add(lights[1],
                new GridBagConstraints(1, 3, 1, 1, 0.2, 0.5, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                        new Insets(6, 6, 6, 6), 0, 0));
        contentPane.add(lights[2],
                new GridBagConstraints(2, 3, 1, 1, 0.4, 0.5, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                        new Insets(6, 6, 6, 12), 0, 0));
        contentPane.add(target,
                new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 0, 12, 0), 0, 0));

        time.setForeground(TIME_COLOR);
        time.setFont(TIME_FONT);

        message.setFont(MESSAGE_FONT);

        target.setForeground(TARGET_COLOR);
        target.setFont(TARGET_FONT);

        // With no initial delay, the first tick shows 0:00 as soon as the clock starts instead of
        // one second later.
        clock.setInitialDelay(0);
    }

    @Override
    public void init()
    {
        super.init();

        // Both values come from the applet's parameters in the page.
        serviceName = new ServiceName(getParameter("service"), getParameter("host"));

        showTargetText(serviceName.toString());
        log.info("Kerberos applet initialized");
    }

    @Override
    public void start()
    {
        super.start();

        // Each start creates a fresh worker, which resets the clock before starting it.
        new WorkerThread().start();
        log.info("Kerberos applet started");
    }

    @Override
    public void stop()
    {
        super.stop();

        log.info("Kerberos applet stopped");
    }

    private void submitToken(String token)
    {
        log.fine("tokenLength=" + token.length());
        // Hands the token to the page's JavaScript function contextReady. Only its length is
        // logged.
        // JSObject.getWindow(Applet) is gone from JDK 17; it is looked up where a browser plugin
        // still provides it.
        try {
            ((JSObject) JSObject.class.getMethod("getWindow", java.applet.Applet.class).invoke(null, this))
                .call("contextReady", token);
        }
        catch (ReflectiveOperationException x) {
            // This exception reaches WorkerThread.run's Throwable catch, which shows this message
            // in red.
            throw new IllegalStateException("No browser window to hand the token to", x);
        }
    }

    private class WorkerThread
        extends Thread
    {
        @Override
        public void run()
        {
            // reset must precede start so that the immediate first tick measures from now.
            clockTask.reset();
            clock.start();
            try {
                showMessage(MESSAGE_COLOR, "Starting Up", 0);
                Thread.sleep(INITIAL_DELAY);
                authenticate();
            }
            catch (InterruptedException ignore) {
            }
            catch (Throwable e)
            {
                log.log(Level.SEVERE, "Authentication failed", e);
                // When an exception has no message, its simple class name is shown instead, for
                // example NullPointerException.
                String msg = e.getMessage();
                if (msg == null)
                    msg = e.getClass().getSimpleName();

                // -1 matches no light index, so all three lights go dark on error.
                showMessage(ERROR_COLOR, msg, -1);
            }
            finally {
                // Stopping the clock in every outcome freezes the elapsed time that is displayed.
                clock.stop();
            }
        }

        void authenticate()
            throws Exception
        {
            KerberosLoginContext loginContext = KerberosLoginContext.getInstance();
            try {
                // Thread.interrupted clears the flag while testing it; an interrupt between steps
                // aborts through InterruptedException, which run ignores, leaving the last message
                // on screen.
                if (interrupted())
                    throw new InterruptedException();
                showMessage(MESSAGE_COLOR, "Reading Kerberos Ticket", 0);
                loginContext.login();

                if (interrupted())
                    throw new InterruptedException();
                showMessage(MESSAGE_COLOR, "Requesting Token", 1);
                String token = loginContext.initSecContext(serviceName);

                if (interrupted())
                    throw new InterruptedException();
                showMessage(MESSAGE_COLOR, "Submitting Token", 2);
                submitToken(token);
            }
            finally {
                // Logout runs after success or after any failure that follows getInstance.
                loginContext.logout();
            }
        }
    }

    private class ClockTask
        implements ActionListener
    {
        private long started;

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The cast binds to the millisecond difference before dividing, giving whole seconds.
            // For example, 125400 ms gives 125 s, so minutes is 2, secons is 5 and the label reads
            // 2:05.
            int elapsed = (int) (System.currentTimeMillis() - started) / 1000;
            int minutes = elapsed / 60;
            int secons = elapsed % 60;

            time.setText(minutes + (secons < 10 ? ":0" : ":") + secons);
        }

        void reset()
        {
            // Written on the worker thread and read by timer ticks on the event dispatch thread.
            started = System.currentTimeMillis();
        }
    }

    private void showMessage(final Color color, final String text, final int lightIndex)
    {
       Runnable r = new Runnable() {
            @Override
            public void run()
            {
                message.setForeground(color);
                // Null or empty text becomes a single space, matching the labels' initial text, so
                // the label keeps one line of height.
                message.setText(text == null || text.isEmpty() ? " " : text);
                for (int n = 0, sz = lights.length; n < sz; ++n)
                {
                    // For lightIndex 0 to 2 exactly one light is enabled; any other value disables
                    // all of them.
                    lights[n].setEnabled(n == lightIndex);
                }
            }
        };

        SwingUtilities.invokeLater(r);
    }

    private void showTargetText(final String targetText)
    {
        Runnable r = new Runnable() {
            @Override
            public void run()
            {
                target.setText(targetText);
            }
        };

        SwingUtilities.invokeLater(r);
    }
}
