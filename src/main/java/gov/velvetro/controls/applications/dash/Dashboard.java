/*
 * Opens a remote console through FrameDispatcher in three ways: from main, from the applet's
 * button, or automatically once the applet starts. main takes the address from its first argument
 * and falls back to DEFAULT_ATTR. The applet keeps the last dispatcher it created in dis so that
 * stop can close all its frames.
 */
package gov.velvetro.controls.applications.dash;

import gov.velvetro.controls.applications.dash.swing.FrameDispatcher;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JButton;

/**
 * Applet for remote access of Dashboard.
 */
public class Dashboard extends JApplet {

    private static final String DEFAULT_ATTR = "console.example:1920/tcp";
    private static final Logger log = Logger.getLogger(Dashboard.class.getName());

    public static void main(String[] args) {
        new FrameDispatcher(args.length == 0 ? DEFAULT_ATTR : args[0], false);
    }

    // BOF ------------------- Non static properties part ----------------
    private boolean autoStart = false;
    private String attr = DEFAULT_ATTR;
    private FrameDispatcher dis = null;

    public Dashboard() {
        JButton btn = new JButton("Start Remote Console");
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startConsole();
            }
        });

        getContentPane().setBackground(Color.WHITE);
        getContentPane().setLayout(new GridBagLayout());
        // The button spans the rest of the row, centred and unstretched.
        getContentPane().add(btn,
            new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                          new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void init() {
        try {
            // Only the exact parameter value "1" turns auto-start on; any error while reading it
            // is logged and leaves auto-start off.
            autoStart = "1".equals(getParameter("auto-start"));
        } catch (Throwable t) {
            log.log(Level.WARNING, "Can't initialize applet", t);
        }
    }

    @Override
    @SuppressWarnings("AccessStaticViaInstance")
    public void start() {
        // With auto-start on, the console opens about 1000 ms after start, on a java.util.Timer
        // thread rather than the Swing event thread.
        if (autoStart)
            new Timer().schedule(new TimerTask() {
                public void run() {
                    startConsole();
                }
            }, 1000);
    }

    @Override
    public void stop() {
        // There is nothing to close if no console has been started.
        if (dis != null)
            dis.closeAll();
    }

    /**
     * A rejected address is logged, and dis keeps its earlier value, which may be null.
     */
    private void startConsole() {
        try {
            dis = new FrameDispatcher(attr, false);
        } catch (IllegalArgumentException iae) {
            log.log(Level.SEVERE, "Can't start console", iae);
        }
    }
    // EOF ------------------- Non static properties part ----------------
}
