/*
 * Builds a light-gray tool bar that starts with a clock label and a vertical separator, and
 * callers append buttons with a matching look. Each constructor names the bar after the frame
 * title or a given text. It then starts a new thread that runs the clock label, so every tool bar
 * owns one thread that rewrites the label once a second until that thread is interrupted.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps.ControlsFrame;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

/**
 * ToolBar for JControlsFrame
 *
 */
public class ApplicationToolBar extends JToolBar  {

    private JControlsFrame         parentFrame;
    private ClockLabel             clockLabel;
    private JSeparator             separator;
    private JButton                paramButton;

    public ApplicationToolBar(JControlsFrame controlsFrame) {
        super();
        parentFrame = controlsFrame;
        // initComponents must run before the thread is made, because it creates the clockLabel
        // that is passed to the thread.
        initComponents();
        // A null frame still gets a name, just the bare prefix, rather than failing on getTitle.
        if (controlsFrame == null) {
            this.setName("Control Panel: ");
        } else {
            this.setName("Control Panel: " + controlsFrame.getTitle());
        }
        Thread t = new Thread(clockLabel);
        t.start();
    }

    public ApplicationToolBar(JControlsFrame controlsFrame, String customName) {
        super();
        parentFrame = controlsFrame;
        initComponents();
        this.setName("Control Panel: " + customName);
        Thread t = new Thread(clockLabel);
        t.start();
    }

    /**<p>
     * Add a button to the ToolBar with the toolbar's background and an etched border.
     */
    public void addToolBarButton(JButton toolBarButton) {
        toolBarButton.setBackground(Color.lightGray);
        toolBarButton.setBorder(new EtchedBorder());
        this.add(toolBarButton);
    }

    private void initComponents() {
        clockLabel = new ClockLabel();
        separator = new JSeparator();

        this.setBackground(Color.lightGray);
        this.add(clockLabel);
        separator.setOrientation(
            javax.swing.SwingConstants.VERTICAL
        );
        this.add(separator);

    }

    class ClockLabel extends JLabel implements Runnable {
        private static final long serialVersionUID = 1L;

        public ClockLabel() {
            super();
            this.setHorizontalAlignment(
                javax.swing.SwingConstants.LEADING
            );
            // This start-up text shows only until the clock thread makes its first update.
            this.setText(
                "Started:" + DateFormat.getDateTimeInstance().format(new Date())
            );
        }

        @Override
        public void run() {
            try {
                // Loops until interrupted: each pass shows the current date and time in the
                // default locale's format and then waits one second.
                while (true) {
                    this.setText(
                        DateFormat.getDateTimeInstance().format(new Date())
                    );
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // interruption ends the clock thread
                return;
            }
        }
    }
}
