/*
 * Main frame. It builds the timeline application on a StartUp thread, shows the resulting tabbed
 * pane, and routes the String-sourced events from pages and workers into one global action.
 * setup(false) blocks the calling thread until StartUp finishes. A front-end switch repeats that
 * whole setup under a new static SOURCE. Each server operation runs on a new ComputeThread from
 * startThread, and waitThread polls until that thread is done, so StartUp's steps run in order.
 * Periodic "Readings:Setup" events are passed on to the tabs through TabControl.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.Compute;
import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.TimeLineGenerator.Periodic;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

public class Viewer extends JControlsFrame {
    /**
     * Static, so the chosen front end survives the rebuild that SwitchFE triggers. StartUp hands
     * it to the first ComputeThread, and startThread carries it on from there.
     */
    private static int SOURCE = 0;
    /**
     * Set while a front-end switch rebuilds the frame, so periodic readings are dropped instead of
     * reaching tabs that are still being built.
     */
    private boolean inProgress = false;
    private JTabbedPane pane = null;
    private TabControl control = null;
    private Object[] editStructure = null;
    private TimelineDisplay timeline = null;
    private ComputeThread compute = null;
    private AbstractAction global = null;
    private Periodic periodic = null;
    // View settings; entries 16..19 hold the display metrics chosen in ViewPanel
    private int[] view = {
            2, 2, 2, 1, 1, 1, 2, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 4, 12, 16, 16
        };

    public Viewer() {
        try {
            // A failure while registering the exit and archive actions is swallowed, and setup
            // still runs.
            jbInit();
        } catch (Exception exception) {
        }

        /* Initialize Window */
        setup(false);

        /* Setup Component Listener */
        addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    resize(e);
                }
            });

        setVisible(true);
    }

    private void setup(boolean anyway) {
        getContentPane().removeAll();

        if (!anyway) {
            progress(true);

            /* Initialize Start Up Thread */
            StartUp t = new StartUp();
            t.start();

            // Polls every 100 ms. StartUp sets isDone whether it finishes or fails, so this loop
            // ends in both cases.
            while (!t.isDone) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }

            progress(false);

            // Closing the window no longer closes the frame. The code that ends the program is
            // ExitAllAction, which unregisters the periodic task first.
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        }

        // With anyway set, setup only re-adds the pane that was already built.
        getContentPane().add(pane);
        pack();
        validate();
        repaint();
    }

    private int last_width = -1;
    private int last_height = -1;

    private void resize(ComponentEvent e) {
        Dimension d = getSize();
        // Resize events that repeat the last size are ignored. last_width and last_height start at
        // -1, so the first event always goes through.
        boolean dim_diff = ((d.width == last_width) && (d.height == last_height)) ? false
                                                                                  : true;

        if (!dim_diff) {
            return;
        }

        last_width = d.width;
        last_height = d.height;

        System.out.println(d.width + " : " + d.height);

        // Only TimelinePage tabs are resized, and each gets the whole frame size; other page types
        // are left alone.
        for (int i = 0; i < pane.getTabCount(); i++) {
            Component c = pane.getComponent(i);

            if (c instanceof TimelinePage) {
                ((TimelinePage) c).updateSize(d.width, d.height);
            } else if (c instanceof ModulePage) {
            } else if (c instanceof TemplatePage) {
            }
        }
    }

    public class StartUp extends Thread {
        protected boolean isDone = false;

        public void run() {
            try {
                /* Periodic Device Names per Front End */
                String[][] keys = {
                        {
                            "X:SCTIME", "Z:TLGBDF", "Z:TLGBDF", "Z:TLGNTF",
                            "Z:TLGNTF", "Z:TLGSTP"
                        },
                        {
                            "G:SCTIME", "G:TLGBDF", "G:TLGBDF", "G:TLGNTF",
                            "G:TLGNTF", "G:TLGSTP"
                        }
                    };

                /* Initialize JTabbedPane */
                pane = new JTabbedPane();
                control = new TabControl(pane);

                /* Create Actions */
                global = new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            action(e);
                        }
                    };

                /* Initialize Periodic */
                if (periodic != null) {
                    // Drops the registration left by an earlier setup, so a front-end switch does
                    // not leave the old periodic task registered.
                    periodic.unregister();
                }
                periodic = new Periodic(global);

                /* Initialize Computation */
                compute = new ComputeThread(global);
                compute.setSource(SOURCE);

                /* Initialize Create Panel */
                timeline = new TimelineDisplay(new LinkedList(),
                        new LinkedList(), new LinkedList(), new LinkedList(),
                        new LinkedList(), new LinkedList());
                // Operation 1 gets the current source and a new timeline built from six empty
                // lists. waitThread blocks until it ends, and only then does operation 2 receive
                // the timeline and view[0].
                Object[] parameters = { new Integer(compute.getSource()), timeline };
                startThread(1, parameters, true);
                waitThread();

                /* Initialize Edit Panel */
                Object[] param1 = { timeline, new Integer(view[0]) };
                startThread(2, param1, true);
                waitThread();

                /* Create Default Structure */
                editStructure = new Object[3];
                editStructure[0] = timeline;
                editStructure[1] = view;
                editStructure[2] = compute;

                /* Add new Tab */
                control.setSrcKey("Timeline");
                control.setDstKey("Timeline");
                control.addTab("Timeline", editStructure, global);

                /* Register Periodic Task */
                periodic.register("Setup", 1000,
                    keys[compute.getSource() % 2], new int[] {
                        0, 0, 1, 0, 1, 0
                    }, new int[] {
                        0, 0, 0, 0, 0, 0
                    }, new int[] {
                        2, 2, 2, 2, 2, 64
                    }, new int[] {
                        1, 1, 1, 1, 1, 32
                    });
            } catch (Exception ex) {
                // Do Nothing
            }

            // Any exception above ends the startup early; the flag is still set here, so the
            // waiting loop in setup ends.
            isDone = true;
        }
    }

    private void waitThread() {
        try {
            // An interrupt or any other exception simply ends the wait.
            while (compute.inProgress()) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
        }
    }

    private void startThread(int operation, Object[] parameters, boolean wait) {
        try {
            // Each operation gets a fresh ComputeThread that carries over the previous thread's
            // Compute object and source. With no earlier thread, the source defaults to 0.
            Compute cmp = (compute == null) ? null : compute.getCompute();
            int src = (compute == null) ? 0 : compute.getSource();
            compute = new ComputeThread(global);

            if (cmp != null) {
                compute.setCompute(cmp);
            }

            compute.setSource(src);
            compute.setOperation(operation);
            compute.setParameters(parameters);
            compute.setProgress();
            compute.setWaiting(wait);
            compute.start();
        } catch (Exception e) {
        }
    }

    private void progress(boolean isProgress) {
        ControlsWidget cw = super.getWidget("Progress");

        if (cw != null) {
            // The widget's first child is used as its progress bar, and indeterminate mode is the
            // only progress shown.
            JControlsProgressBar pb = (JControlsProgressBar) cw.getComponents()[0];
            pb.setIndeterminate(isProgress);
            pb.repaint();
        }
    }

    private void status(String message) {
        ControlsWidget cw = super.getWidget("Status");

        if (cw != null) {
            cw.setText(message);
        }
    }

    private void action(ActionEvent e) {
        Object so = e.getSource();

        if (so instanceof String) {
            String s = (String) so;

            if (s.startsWith("Readings:Setup")) {
                // Readings are dropped while a front-end switch is rebuilding the frame.
                if (inProgress) {
                    return;
                }

                try {
                    // The first value of the "Setup" task is the delta array passed down to the
                    // tabs; a missing or mistyped value is ignored.
                    double[] delta = (double[]) periodic.get("Setup")[0];
                    control.update(delta);
                } catch (Exception ex) {
                    // Do Nothing
                }
            } else if (s.startsWith("SwitchFE")) {
                inProgress = true;
                // A source such as "SwitchFE: 1" sets SOURCE to 1 after trimming, then rebuilds
                // the whole frame on that front end, which also selects row 1 of the device names.
                Viewer.SOURCE = Integer.parseInt(s.split(":")[1].trim());
                setup(false);
                inProgress = false;
            } else if (s.startsWith("StartProgress")) {
                progress(true);
            } else if (s.startsWith("EndProgress")) {
                progress(false);
            } else if (s.startsWith("Status:")) {
                // Only the text between the first and second colon is shown, so "Status:Loading:
                // 3" displays "Loading". A message must follow the colon.
                status(s.split(":")[1]);
            }
        }
    }

    protected final void jbInit() throws Exception {
        /* Set Action Map */
        getActionMap().put("ExitAllAction",
            new AbstractAction() {
                // The periodic task is unregistered before System.exit ends the process.
                public void actionPerformed(ActionEvent e) {
                    /* Unregister Periodic Threads */
                    periodic.unregister();

                    /* Exit */
                    System.exit(0);
                }
            });

        getActionMap().put("ArchiveAction",
            new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    archive();
                }
            });
    }

    private void archive() {
        // Starts operation 4 with the current source without calling waitThread, so archive
        // returns as soon as the thread has started.
        Object[] param = { new Integer(compute.getSource()) };
        startThread(4, param, true);
    }
}
