/*
 * Shows per-bunch readings of accelerator devices as bar graphs and 36-value text tables in a
 * frame split into one, two, four or six DisplayPanels. Each DisplayPanel runs a DAQ job for its
 * chosen device; the job's readings callback stores values in a hashtable keyed by element index.
 * A java.util.Timer runs Updater every JOB_UPDATE ms, after a 3 s delay. Each tick copies the
 * stored values into each panel's array through updateReadings and then redraws through
 * updateWindow. Separately, a V:CLDRST state event starts a one-shot T:STORE read whose callback
 * sets the store number shown in the status line. main must set colorScheme and the UI defaults
 * before the constructor runs, and createWindow relies on mainPanel and clockLabel, which jbInit
 * creates.
 */
package gov.velvetro.controls.applications.tevdisplay;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 *
 * Provides a quick overview of Tevatron per-bunch parameters (36 bunches) in a graphical display.
 * When 37 elements are read, the first element is the average of all bunches.
 * Readings are refreshed at a fixed rate (every 5 seconds).
 */

public class TevArrayDisplay extends JControlsFrame implements DataEventObserver,
    AcnetErrorCallback, ReadingCallback {
	private static final long serialVersionUID = 1L;

    /**
     * When true, the panel menu handler prints the index of the selected menu entry.
     */
    public static boolean debug = false;

    public static final int MAX_DISPLAY = 4;
    public static final int NBUNCH = 36;
    /**
     * Element count with the extra average element: 36 bunches plus 1 gives 37. readings() treats
     * a 37-value array as average-first, and updateWindow shows a summary value only when the
     * device lists this many elements.
     */
    public static final int NELEM = NBUNCH + 1;

    /*
     * Regular update period in milliseconds
     */

    public static final int JOB_UPDATE = 5000;                 // update interval in milliseconds

    /*
     * Display modes
     */

    private static final int SINGLE_MODE = 0;
    /**
     * The display mode decides how many DisplayPanels createWindow builds: one for SINGLE, two for
     * DUAL, four for QUAD and six for HEX.
     */
    private static final int DUAL_MODE = 1;
    private static final int QUAD_MODE = 2;
    private static final int HEX_MODE = 3;

    /**
     * Marks an unused slot in the createWindow overloads; it is passed through, and createWindow
     * only builds panels for the slots that the current displayMode uses.
     */
    private static final int NO_PLOT = -1;

    /**
     * Default frame sizes per mode; saveFrameSize overwrites the single, dual and quad entries
     * with the user's current size before a mode switch.
     */
    private static Dimension singleDim = new Dimension(600,460);
    private static Dimension dualDim = new Dimension(600,750);
    private static Dimension quadDim = new Dimension(800,750);
    private static Dimension hexDim = new Dimension(950,750);

    /*
     * Menu items
     */

    private static ControlsWidget stopWidget;
    private static ControlsWidget runWidget;

/*
 *  Declaration of colors for normal and reverse color schemes
 */

    private static final Color NORMAL_BG_COLOR = new Color(204,204,204);
    private static final Color NORMAL_FG_COLOR = Color.black;
    private static final Color REVERSE_BG_COLOR = Color.black;
    private static final Color REVERSE_FG_COLOR = Color.white;

    /*
     * Currently used colors
     */

    private static Color bgColor;
    private static Color fgColor;

    private final String DEFAULT_FILE = "device_list.txt";
    private static Vector<String> deviceName = new Vector<String>();
    private static Vector<String> deviceDesc = new Vector<String>();
    private static Vector<Vector<Integer>> deviceElem = new Vector<Vector<Integer>>();

    /**
     * Static and read by createWindow's switch; every action sets it before calling createWindow,
     * so the order is set mode, then build.
     */
    private static int displayMode=DUAL_MODE;                    // Default starting mode

    private static int numDevices;                               // Number of devices to display 

    /**
     * Holds the V:CLDRST state-event subscription whose update() callbacks drive the store number
     * and state text.
     */
    private static EventDataItem cldrStateItem;
    private static JPanel mainPanel;
    private static JPanel infoP;
    private static JPanel dataP;

    private static JLabel cldrStateL;
    private static ClockLabel clockLabel;


    /**
     * Description of the most recent state event. It is null until the first event arrives, so the
     * status line reads "State: null" until then.
     */
    private static String lastEvent;
    private static Timer displayTimer;
    /**
     * Set from the T:STORE reading callback and shown in the status line by updateWindow.
     */
    private static int storeNumber=0;

    /**
     * Matches the length of displayP for the current mode; the loops in updateWindow and Updater
     * use it as their bound.
     */
    private int numDisplay;                                      // Number of display panels
    private DisplayPanel[] displayP;                             // Display panels


/*
 *  Color modes controllable through command line option argument
 */

    public final static int NORMAL_COLOR = 0;
    public final static int REVERSE_COLOR = 1;

    /**
     * Set in main from the first argument before the frame exists; panels and borders read it when
     * they are built, so changing it later has no effect on existing components.
     */
    private static int colorScheme = NORMAL_COLOR;

/*
 * TevDisplay application constructor 
 */

    public TevArrayDisplay(String[] args) {
        // The first argument picks the startup layout: either summary name gives a four-panel QUAD
        // view, and anything else, or no argument, keeps the DUAL default with devices 33 and 34.
        if (args.length !=0) {
            if(args[0].equals("PROTON_SUMMARY")) {
                displayMode=QUAD_MODE;
                createWindow(33, 31, 56, 53);                    // Default device set
            } else if(args[0].equals("PBAR_SUMMARY")) {
                displayMode=QUAD_MODE;
                createWindow(34, 32, 57, 55);                    // Default device set
            } else {
                pln("Invalid argument...showing default display");
                createWindow(33, NO_PLOT, 34, NO_PLOT);
            }
        } else {
            createWindow(33, NO_PLOT, 34, NO_PLOT);
        }

        setColors();
        createActions();

        // getWidget must run after createActions so that the Stop and Run widgets exist.
        // startTimer needs these two fields, which is why the timer starts only after this point.
        stopWidget = getWidget("Stop");
        runWidget = getWidget("Run");

        cldrStateItem = new EventDataItem();
        // Subscribes to V:CLDRST with this frame as event observer, error callback and reading
        // callback; each state change arrives in update(), which then fetches the store number.
        cldrStateItem.add(new StateEvent("V:CLDRST", (byte) 4), this, this, this);  // Add "CLDRST" state event discrete
        cldrStateItem.startObserving(new AcceleratorSource(),0L);  // Use accelerator data source 
        // The clock thread loops forever, updating clockLabel every 3 s independently of the data
        // timer.
        startTimer();
        new Thread(clockLabel).start();                              // Start clock thread
    }

    private static void setUiColor() {

    }
/*
 *  Set foreground and background colors depending on command line color argument
 */

    private static void setColors() {
        // Only REVERSE_COLOR selects the dark scheme; any other colorScheme value falls back to
        // the normal gray-on-black colors.
        if(colorScheme == REVERSE_COLOR) {
            bgColor = REVERSE_BG_COLOR;
            fgColor = REVERSE_FG_COLOR;
        } else {
            bgColor = NORMAL_BG_COLOR;
            fgColor = NORMAL_FG_COLOR;
        }
    }

/*
 *  Initialization routine
 */

    protected void jbInit() {
        // Builds the device lists and sets up the content pane and clock label. createWindow uses
        // mainPanel and clockLabel, so this must have run before the constructor body calls
        // createWindow.
        TevDisplayConsts.createDeviceList();                     // Create the device info lists

        deviceName = TevDisplayConsts.getDeviceNameVector();     // Fetch the device variables
        deviceDesc = TevDisplayConsts.getDeviceDescVector();
        deviceElem = TevDisplayConsts.getDeviceElemVector();
        mainPanel = (JPanel) getContentPane();
        mainPanel.setLayout(new BorderLayout());

        // Light gray keeps the border visible against the black reverse-scheme background.
        Color borderColor = (colorScheme==REVERSE_COLOR)?Color.lightGray:Color.black;
        mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor),
                             BorderFactory.createEmptyBorder(2,5,2,5)));
                                                                 // Create the clock label
        clockLabel = new ClockLabel();
        clockLabel.setFont(new Font("Arial",Font.BOLD,12));
    }

/*
 *  Create window for specified number of displays and devices (1 to 6)     
 */

    private void createWindow(int plot) {
        // One-device form: only upperLeft is real, which SINGLE_MODE uses.
        createWindow(plot, NO_PLOT, NO_PLOT, NO_PLOT, NO_PLOT, NO_PLOT);
    }

    private void createWindow(int upper, int lower) {
        // Two-device form: upper maps to upperLeft and lower to lowerLeft, the two slots that
        // DUAL_MODE reads.
        createWindow(upper, NO_PLOT, NO_PLOT, lower, NO_PLOT, NO_PLOT);
    }

    private void createWindow(int upperLeft, int upperRight, int lowerLeft, int lowerRight) {
        // Four-device form: the middle slots get NO_PLOT. For example, (33, NO_PLOT, 34, NO_PLOT)
        // becomes (33, NO_PLOT, NO_PLOT, 34, NO_PLOT, NO_PLOT), so DUAL mode builds panels for 33
        // and 34.
        createWindow(upperLeft, NO_PLOT, upperRight, lowerLeft, NO_PLOT, lowerRight);
    }

    private void createWindow(int upperLeft, int upperMiddle, int upperRight,
                              int lowerLeft, int lowerMiddle, int lowerRight) {

        // Each old panel's DAQ job is stopped before the panels are dropped; otherwise the jobs
        // would keep delivering readings to panels no longer on screen.
        if(displayP != null) {
            for (int j = 0; j < displayP.length ; j++) {
                if(displayP[j] != null) {
                    displayP[j].stopJob();
                }
            }
        }

        // The whole content pane is rebuilt on every call, including the status panel and the
        // label objects.
        mainPanel.removeAll();

        infoP = new JPanel(new GridLayout(0, 1, 0, 8));          // Create the status panel
        infoP.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));

        cldrStateL = new JLabel("store info goes here", JLabel.CENTER);
        cldrStateL.setFont(new Font("Arial",Font.BOLD,18));
        infoP.add(cldrStateL);

        infoP.add(clockLabel);                                  // Add the clock

        dataP = new JPanel();

        // Each case sets numDisplay, the grid shape, the saved frame size and the panels from the
        // matching argument slots. For example, QUAD uses upperLeft, upperRight, lowerLeft and
        // lowerRight, and ignores both middle slots.
        switch (displayMode) {
        case DUAL_MODE:                                          // Dual window display
            numDisplay = 2;
            dataP.setLayout(new GridLayout(2, 1, 0, 0));
            displayP = new DisplayPanel[numDisplay];

            setSize(dualDim);
            displayP[0] = new DisplayPanel(upperLeft);
            displayP[1] = new DisplayPanel(lowerLeft);
            break;

        case QUAD_MODE:                                          // Quad window display
            numDisplay = 4; 
            dataP.setLayout(new GridLayout(2, 2, 0, 0));
            displayP = new DisplayPanel[numDisplay];

            setSize(quadDim);
            displayP[0] = new DisplayPanel(upperLeft);
            displayP[1] = new DisplayPanel(upperRight);
            displayP[2] = new DisplayPanel(lowerLeft);
            displayP[3] = new DisplayPanel(lowerRight);
            break;

        case HEX_MODE:                                           // Hex window display
            numDisplay = 6; 
            dataP.setLayout(new GridLayout(2, 3, 0, 0));
            displayP = new DisplayPanel[numDisplay];

            setSize(hexDim);
            displayP[0] = new DisplayPanel(upperLeft);
            displayP[1] = new DisplayPanel(upperMiddle);
            displayP[2] = new DisplayPanel(upperRight);
            displayP[3] = new DisplayPanel(lowerLeft);
            displayP[4] = new DisplayPanel(lowerMiddle);
            displayP[5] = new DisplayPanel(lowerRight);
            break;

        // Any mode value other than DUAL, QUAD or HEX falls here, which includes SINGLE_MODE.
        default:                                                 // Single window display
            numDisplay = 1;
            dataP.setLayout(new GridLayout(1, 1, 0, 0));
            displayP = new DisplayPanel[numDisplay];

            setSize(singleDim);
            displayP[0] = new DisplayPanel(upperLeft);
            break;
        }
        // Panels are added in array order, and GridLayout fills row by row, so index order matches
        // the upper-then-lower, left-to-right slot order.
        for (int j = 0; j < numDisplay; j++) {                   // Add display panels
            dataP.add(displayP[j]);
        }

        mainPanel.add(infoP, BorderLayout.NORTH);
        mainPanel.add(dataP, BorderLayout.CENTER);

        // Lays out the new children after removeAll and adds; without it the replaced panels may
        // not appear until the next resize.
        validate();
    }

/*
 *  Actions for menu items and accelerators
 */

    private void createActions() {

        // Each entry is stored in the frame's ActionMap under a name; the framework is expected to
        // bind these names to menu items, since nothing here calls them directly.
        Action newExitAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
                 System.out.println("Exiting TevArrayDisplay");
                 close();                                        // Close the application frame
            }
        };
        this.getActionMap().put("NewExitAction", newExitAction);

        this.getActionMap().put("StopAction",                    // Cancel timer to stop periodic updates
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    // A cancelled java.util.Timer cannot schedule again, so RunAction builds a new
                    // Timer through startTimer instead of reusing this one. The panel DAQ jobs
                    // keep running; only the redraw stops.
                    displayTimer.cancel();
                    stopWidget.setEnabled(false);
                    runWidget.setEnabled(true);
                }
            });

        this.getActionMap().put("RunAction",                     // Start timer to resume periodic updates
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    // startTimer also flips the Stop and Run widgets back, so Run becomes disabled
                    // while updates are running.
                    startTimer();
                }
            });

        this.getActionMap().put("SingleModeAction",              // Create a single window
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    System.out.println("Single Mode Action");
                    // The size is saved under the old mode before displayMode changes, so
                    // switching back to that mode restores the user's size.
                    saveFrameSize();                             // Save the current display size
                    displayMode=SINGLE_MODE;                     // Create new size
                    createWindow(33);
                }
            });

        this.getActionMap().put("DualModeAction",                // Create a double window
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    System.out.println("Dual Mode Action");
                    saveFrameSize();                             // Save the current display size
                    displayMode=DUAL_MODE;                       // Create new size
                    createWindow(33, 34);
                }
            });

        this.getActionMap().put("QuadModeAction",                // Create a quad window
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    System.out.println("Quad Mode Action");
                    saveFrameSize();                             // Save the current display size
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(33, 31, 56, 53);
                }
            });

        this.getActionMap().put("HexModeAction",                 // Create a 6 window layout
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    System.out.println("Hex Mode Action");
                    saveFrameSize();                             // Save the current display size
                    displayMode=HEX_MODE;                        // Create new size
                    createWindow(33, 56, 53, 34, 57, 55);
                }
            });

        // Unlike the four mode actions above, this and the following layout actions do not call
        // saveFrameSize, so a resize made before them is not remembered.
        this.getActionMap().put("ProtonSummaryFWAction",         // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(33, 31, 56, 53);                // Default device set
                }
            });

        this.getActionMap().put("ProtonSummarySLAction",         // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(33, 31, 12, 13);
                }
            });

        this.getActionMap().put("DeltaProtonSummaryAction",      // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(66, 72, 68, 69);
                }
            });

        this.getActionMap().put("DeltaPbarSummaryAction",      // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(67, 73, 70, 71);
                }
            });

        this.getActionMap().put("PbarSummaryFWAction",           // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(34, 32, 57, 55);                // Default device set
                }
            });

        this.getActionMap().put("PbarSummarySLAction",           // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(34, 32, 14, 15);
                }
            });

        this.getActionMap().put("FwSigmaSummaryAction",          // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    // Six devices need HEX_MODE; the six-argument createWindow places 40, 41 and
                    // 74 in the top row and 42, 43 and 75 in the bottom row.
                    displayMode=HEX_MODE;                        // Create new size
                    createWindow(40, 41, 74, 42, 43, 75);
                }
            });

        this.getActionMap().put("BltDemitSummaryAction",         // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(60, 61, 62, 63);
                }
            });

        this.getActionMap().put("TuneSummaryAction",             // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(44, 45, 46, 47);
                }
            });

        this.getActionMap().put("FwEmitSummaryAction",           // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(2, 3, 4, 5);
                }
            });

        this.getActionMap().put("FwRecalcEmitSummaryAction",     // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=HEX_MODE;                        // Create new size
                    createWindow(56, 53, 52, 57, 55, 54);
                }
            });

        this.getActionMap().put("SLSigmaSummaryAction",          // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(12, 13, 14, 15);
                }
            });

        this.getActionMap().put("SLCentroidSummaryAction",       // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(8, 9, 10, 11);
                }
            });

        this.getActionMap().put("FbiSummaryAction",              // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(0, 29, 1, 30);
                }
            });

        this.getActionMap().put("LumiByProtonSummaryAction",     // Lumi by proton summary
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(26, 37, 33, 34);
                }
            });

        this.getActionMap().put("LumiByPbarSummaryAction",       // Lumi by Pbar summary
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(64, 65, 33, 34);
                }
            });

        this.getActionMap().put("CdfSummaryAction",              // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(26, 33, 27, 28);
                }
            });

        this.getActionMap().put("SbdCentroidAction",             // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(33, 34, 35, 36);
                }
            });

        this.getActionMap().put("D0SummaryAction",               // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(37, 33, 38, 39);
                }
            });

        this.getActionMap().put("LifetimeSummaryAction",         // Create new window devices
            new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
                    displayMode=QUAD_MODE;                       // Create new size
                    createWindow(78, 79, 76, 77);
                }
            });
    }

/*
 *  Update window
 */

    public void updateWindow() {
        // Called from the Timer thread through Updater and from the T:STORE callback, so it can
        // run off the Swing event thread.
        cldrStateL.setText("Store #" + storeNumber + "       " + "State: " +  lastEvent);

        // The null check covers slots that were left empty in displayP.
        for (int j = 0; j < numDisplay; j++) {
            if(displayP[j] != null) {
                displayP[j].updateWindow();
            }
        }
    }

/*
 *  Start timer 
 */

    private void startTimer() {
        // A fresh Timer every time, because a cancelled Timer cannot be rescheduled. The first
        // Updater run comes 3000 ms after start, then one every 5000 ms.
        displayTimer = new Timer();                              // Start timing thread
        displayTimer.schedule(new Updater(),3*1000,JOB_UPDATE);  // Start a timer task to do regular updates
        runWidget.setEnabled(false);                             // Disable run menu item
        stopWidget.setEnabled(true);                             // Enable stop menu item

    }

/*
 *  Save current display frame size
 */

    private void saveFrameSize() {
        // HEX_MODE has no branch, so hexDim keeps its initial 950x750 value across mode switches.
        if(displayMode == SINGLE_MODE) {
            singleDim = this.getSize();
        }  else if(displayMode == DUAL_MODE) {
            dualDim = this.getSize();
        }  else if (displayMode == QUAD_MODE) {
            quadDim = this.getSize();
        }
    }

/*
 * Event handler for menus
 */

    public void actionPerformed(ActionEvent e) {
        Component comp = (Component)e.getSource();
    }

/*
 * Call back routine for the store number reading
 */

    public void reading(WhatDaq device, int element, int error, Date timestamp,
                        CollectionContext context, double value) {
        // Truncates the reading toward zero, so 7325.9 becomes store 7325, and then refreshes the
        // status line straight away rather than waiting for the next timer tick.
        storeNumber = new Double(value).intValue();
        updateWindow();
    }

    /**
     * Runs on the java.util.Timer background thread. It first pulls the latest stored readings
     * into each panel's array and then redraws, so each redraw uses the values just copied.
     */
    class Updater extends TimerTask {
        public void run() {
            for (int j = 0; j < numDisplay; j++) {
                if(displayP[j] != null) {
                    displayP[j].updateReadings();
                }
            }
            updateWindow();
        }
    }

    /**
     * One graph-and-table panel bound to one device. It owns the DAQ job, the readings hashtable
     * that the job fills and the scale controls; a right-click popup on its title area switches
     * the device and restarts the job.
     */
    class DisplayPanel extends JPanel implements
        ActionListener, ReadingArrayCallback, KeyListener {
        private static final long serialVersionUID = 1L;
        /**
         * Maps an element index to its latest value as a Double; readings() writes it and
         * updateReadings reads it by the element numbers of the current device.
         */
        private Hashtable<Integer, Comparable> readings;
        /**
         * Units string per element index, filled alongside readings; updateReadings takes the
         * units from the entry for the device's second listed element.
         */
        private Hashtable<Integer, Comparable> units;
        private DaqJob job;
        private BarGraph36 graph;

        private JPanel graphP;
        private JLabel devZeroL;
        private JLabel descL;

        private JPopupMenu devMenu = new JPopupMenu();
        private JCheckBox autoScaleCB;
        private JLabel minScaleL;
        private JLabel maxScaleL;
        private JFloatField minScaleNF;
        private JFloatField maxScaleNF;
        private JLabel[] valueL = new JLabel[NBUNCH];

        private Vector<JMenuItem> deviceMI;
        /**
         * Parallel to deviceMI: makeDeviceMI adds one entry to each list in the same call, so a
         * menu item's position in deviceMI finds its device here.
         */
        private ArrayList<DisplayDevice> deviceList = new ArrayList<DisplayDevice>();

        private int currentDeviceIndex;
        private String currentDeviceName;
        private String currentDeviceDesc;
        private Vector<Integer> currentDeviceElem;
        private String currentDeviceUnits;

        private DecimalFormat nf = new DecimalFormat("#0.00");
        private DecimalFormat nf2 = new DecimalFormat("#0.000");

        /**
         * 37 slots: 0 to 35 hold bunch values in the order of the device's element list, and slot
         * 36 holds the 37th listed element when there is one.
         */
        private double[] deviceReadings = new double[NELEM];
        /**
         * Stays false from initJob until the first updateReadings, so updateWindow skips drawing a
         * device whose job has just restarted.
         */
        private boolean readyForDisplay = false;

        private boolean autoScale = true;
        private double minScale;
        private double maxScale;

        DisplayPanel() {
            this(0);
        }

        /**
         * The order matters: createPanel builds the menu, which fills deviceList and descL, before
         * setCurrentDevice checks the index against that list and sets the label. initJob then
         * needs currentDeviceElem from setCurrentDevice.
         */
        DisplayPanel(int defaultDeviceIndex) {
            readings = new Hashtable<Integer, Comparable>();
            units = new Hashtable<Integer, Comparable>();
            createPanel();
            setCurrentDevice(defaultDeviceIndex);
            initJob();
            startJob();
        }

        void createPanel() {
            setLayout(new BorderLayout());
            // The same border rule as the frame: light gray only in the reverse scheme.
            Color borderColor = (colorScheme==REVERSE_COLOR)?Color.lightGray:Color.black;
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor),
                             BorderFactory.createEmptyBorder(5, 5, 3, 5)));


            JPanel topP = new JPanel();
            topP.setLayout(new GridLayout(0, 1, 0, 10));

            // currentDeviceDesc is still unset when the panel is first built; setCurrentDevice
            // fills the description label right after createPanel.
            descL = new JLabel(currentDeviceDesc, JLabel.CENTER);
            descL.setFont(new Font("Arial", Font.BOLD, 20));

            devZeroL = new JLabel(currentDeviceName, JLabel.CENTER);
            devZeroL.setFont(new Font("Arial", Font.BOLD, 18));
            
            topP.add(descL);
            topP.add(devZeroL);

            makeDeviceMenu();

            // The popup is attached to the title area only, so right-clicking the graph or the
            // table does not open it.
            MouseListener popupListener = new PopupListener(devMenu);
            topP.addMouseListener(popupListener);

            JTabbedPane middleTP = new JTabbedPane();               // Tab pane for bar graph and text
            if(colorScheme==REVERSE_COLOR) {
                middleTP.setOpaque(true);
            }

            graph = new BarGraph36(colorScheme);                    // Create bar graph
            graphP = graph.getPanel();                           
            middleTP.addTab("Graph", graphP);                       // Add graph tab to tabbed pane

            // Twelve rows by six columns hold three label-and-value pairs per row.
            JPanel listP = new JPanel(new GridLayout(12, 6, 20, 3)); // 36 text label array panel
            for (int j = 0; j < NBUNCH; j++) {
                valueL[j] = new JLabel("reading", JLabel.RIGHT);
            }                    

            int k = 0;
            for (int j = 0; j < NBUNCH; j++) {
               // Fills the grid row by row so that columns read down the bunches. For j = 0, 1, 2
               // this gives k = 0, 12, 24, and j = 3 gives k = 1, so row one shows B 1, B 13 and B
               // 25.
               k = j / 3 + 12 * (j % 3);                          // Each row shows bunches k, k+12 and k+24
               listP.add(new JLabel("B " + (k + 1), JLabel.CENTER));
               listP.add(valueL[k]);
            }

            middleTP.addTab("Text", listP);                         // Add text tab to tabbed pane

            JPanel botP = new JPanel();                             // Bottom panel
            botP.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

            autoScaleCB = new JCheckBox("Auto Scale", autoScale);   // Auto scale checkbox
            autoScaleCB.setOpaque(true);

            autoScaleCB.addActionListener(
                new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                        // Switching to manual seeds the min and max fields with the graph's
                        // current limits, and switching to auto clears them. The white background
                        // clears any yellow "unsaved" marking left by keyReleased.
                        autoScale = autoScaleCB.isSelected();
                        graph.setAutoScale(autoScale);
                        minScaleNF.setBackground(Color.white);
                        maxScaleNF.setBackground(Color.white);
                        if(autoScale) {
                            minScaleNF.setText(null);
                            maxScaleNF.setText(null);
                        } else {
                            minScaleNF.setText(graph.getMinScale());
                            maxScaleNF.setText(graph.getMaxScale());
                        }
                        updateWindow();
                    }
                });

            minScaleL = new JLabel("Min:");
            // The scale labels and fields are enabled only in manual mode; updateWindow re-applies
            // this rule on each redraw.
            minScaleL.setEnabled(!autoScale);

            minScaleNF = new JFloatField(5);
            minScaleNF.addKeyListener(this);
            minScaleNF.setEnabled(!autoScale);

            maxScaleL = new JLabel("Max:");
            maxScaleL.setEnabled(!autoScale);

            maxScaleNF = new JFloatField(5);
            maxScaleNF.addKeyListener(this);
            maxScaleNF.setEnabled(!autoScale);

            botP.add(autoScaleCB);
            botP.add(minScaleL);
            botP.add(minScaleNF);
            botP.add(maxScaleL);
            botP.add(maxScaleNF);

            add(topP, BorderLayout.NORTH);
            add(middleTP, BorderLayout.CENTER);
            add(botP, BorderLayout.SOUTH);
        }

/* 
 * Make submenus and add to popup menu
 */
        private void makeDeviceMenu() {

            deviceMI = new Vector<JMenuItem>();

            // Each submenu lists devices by their DisplayDevice id; the separators split each
            // group into two sets of entries.
            JMenu fwMenu= new JMenu("Flying Wires");
            fwMenu.add(makeDeviceMI(2));
            fwMenu.add(makeDeviceMI(3));
            fwMenu.add(makeDeviceMI(40));
            fwMenu.add(makeDeviceMI(41));
            fwMenu.add(makeDeviceMI(74));
            fwMenu.add(makeDeviceMI(52));
            fwMenu.add(makeDeviceMI(56));
            fwMenu.add(makeDeviceMI(53));
            fwMenu.add(makeDeviceMI(68));
            fwMenu.add(makeDeviceMI(69));
            fwMenu.addSeparator();
            fwMenu.add(makeDeviceMI(4));
            fwMenu.add(makeDeviceMI(5));
            fwMenu.add(makeDeviceMI(42));
            fwMenu.add(makeDeviceMI(43));
            fwMenu.add(makeDeviceMI(75));
            fwMenu.add(makeDeviceMI(54));
            fwMenu.add(makeDeviceMI(57));
            fwMenu.add(makeDeviceMI(55));
            fwMenu.add(makeDeviceMI(70));
            fwMenu.add(makeDeviceMI(71));

            JMenu sbdMenu= new JMenu("SBD");
            sbdMenu.add(makeDeviceMI(33));
            sbdMenu.add(makeDeviceMI(31));
            sbdMenu.add(makeDeviceMI(6));
            sbdMenu.add(makeDeviceMI(58));
            sbdMenu.add(makeDeviceMI(35));
            sbdMenu.add(makeDeviceMI(72));
            sbdMenu.addSeparator();
            sbdMenu.add(makeDeviceMI(34));
            sbdMenu.add(makeDeviceMI(32));
            sbdMenu.add(makeDeviceMI(7));
            sbdMenu.add(makeDeviceMI(59));
            sbdMenu.add(makeDeviceMI(36));
            sbdMenu.add(makeDeviceMI(73));

            JMenu slMenu = new JMenu("Sync-Light");
            slMenu.add(makeDeviceMI(8));
            slMenu.add(makeDeviceMI(9));
            slMenu.add(makeDeviceMI(12));
            slMenu.add(makeDeviceMI(13));
            slMenu.add(makeDeviceMI(16));
            slMenu.add(makeDeviceMI(17));
            slMenu.add(makeDeviceMI(20));
            slMenu.add(makeDeviceMI(21));
            slMenu.add(makeDeviceMI(24));
            slMenu.add(makeDeviceMI(80));
            slMenu.add(makeDeviceMI(81));
            slMenu.addSeparator();
            slMenu.add(makeDeviceMI(10));
            slMenu.add(makeDeviceMI(11));
            slMenu.add(makeDeviceMI(14));
            slMenu.add(makeDeviceMI(15));
            slMenu.add(makeDeviceMI(18));
            slMenu.add(makeDeviceMI(19));
            slMenu.add(makeDeviceMI(22));
            slMenu.add(makeDeviceMI(23));
            slMenu.add(makeDeviceMI(25));
            slMenu.add(makeDeviceMI(82));
            slMenu.add(makeDeviceMI(83));

            JMenu bltMenu = new JMenu("BLT");
            bltMenu.add(makeDeviceMI(60));
            bltMenu.add(makeDeviceMI(61));
            bltMenu.addSeparator();
            bltMenu.add(makeDeviceMI(62));
            bltMenu.add(makeDeviceMI(63));

            JMenu schottkyMenu = new JMenu("1.7 GHz Schottky");
            schottkyMenu.add(makeDeviceMI(44));
            schottkyMenu.add(makeDeviceMI(45));
            schottkyMenu.add(makeDeviceMI(48));
            schottkyMenu.add(makeDeviceMI(49));
            schottkyMenu.addSeparator();
            schottkyMenu.add(makeDeviceMI(46));
            schottkyMenu.add(makeDeviceMI(47));
            schottkyMenu.add(makeDeviceMI(50));
            schottkyMenu.add(makeDeviceMI(51));

            JMenu fbiMenu= new JMenu("FBI");
            fbiMenu.add(makeDeviceMI(0));
            fbiMenu.add(makeDeviceMI(29));
            fbiMenu.add(makeDeviceMI(66));
            fbiMenu.addSeparator();
            fbiMenu.add(makeDeviceMI(1));
            fbiMenu.add(makeDeviceMI(30));
            fbiMenu.add(makeDeviceMI(67));

            JMenu cdfMenu = new JMenu("CDF");
            cdfMenu.add(makeDeviceMI(26));
            cdfMenu.add(makeDeviceMI(64));
            cdfMenu.add(makeDeviceMI(27));
            cdfMenu.add(makeDeviceMI(28));

            JMenu d0Menu = new JMenu("D0");
            d0Menu.add(makeDeviceMI(37));
            d0Menu.add(makeDeviceMI(65));
            d0Menu.add(makeDeviceMI(38));
            d0Menu.add(makeDeviceMI(39));

            JMenu lifetimeMenu = new JMenu("Lifetimes");
            lifetimeMenu.add(makeDeviceMI(76));
            lifetimeMenu.add(makeDeviceMI(77));
            lifetimeMenu.add(makeDeviceMI(78));
            lifetimeMenu.add(makeDeviceMI(79));

            devMenu.add(fwMenu);
            devMenu.add(sbdMenu);
            devMenu.add(slMenu);
            devMenu.add(bltMenu);
            devMenu.add(schottkyMenu);
            devMenu.add(cdfMenu);
            devMenu.add(d0Menu);
            devMenu.add(fbiMenu);
            devMenu.add(lifetimeMenu);
        }

        /**
         * getDevice must return a device for every id listed in makeDeviceMenu, because its
         * description and name are used here without a null check. The item uses the panel itself
         * as its action listener.
         */
        private JMenuItem makeDeviceMI(int id) {
            DisplayDevice device = DisplayDevice.getDevice(id);
            String miText = device.getDescription() + " (" + device.getName() + ")";
            JMenuItem menuItem = new JMenuItem(miText);
            menuItem.addActionListener(this);
            deviceMI.add(menuItem);
            deviceList.add(device);
            return menuItem;
        }


        void updateWindow() {
            // These enable states are refreshed before the readiness check, so the controls track
            // the checkbox even while no data has arrived.
            minScaleL.setEnabled(!autoScale);
            minScaleNF.setEnabled(!autoScale);
            maxScaleL.setEnabled(!autoScale);
            maxScaleNF.setEnabled(!autoScale);

            if(!readyForDisplay) {
                return;
            }
            // Devices using pi*mm*mrad as engineering units
            if(currentDeviceName.equalsIgnoreCase("T:FWHEMI") ||
                currentDeviceName.equalsIgnoreCase("T:FWVEMI") ||
                currentDeviceName.equalsIgnoreCase("T:PEEMIT") ||
                currentDeviceName.equalsIgnoreCase("T:PHEMIT") ||
                currentDeviceName.equalsIgnoreCase("T:PVEMIT") ||
                currentDeviceName.equalsIgnoreCase("T:AEEMIT") ||
                currentDeviceName.equalsIgnoreCase("T:AHEMIT") ||
                currentDeviceName.equalsIgnoreCase("T:AVEMIT") ||
                currentDeviceName.equalsIgnoreCase("T:SLPEX") ||
                currentDeviceName.equalsIgnoreCase("T:SLPEY") ||
                currentDeviceName.equalsIgnoreCase("T:SLAEX") ||
                currentDeviceName.equalsIgnoreCase("T:SLAEY")) {
                currentDeviceUnits = "pi mm mrad";
            }

            // With 37 listed elements, the title also shows slot 36 formatted to two decimals; for
            // other element counts only the name and units are shown.
            if(currentDeviceElem.size() == NELEM) {
                devZeroL.setText(currentDeviceName + " = " + nf.format(deviceReadings[NBUNCH]) +
                        "  " + currentDeviceUnits);
            } else {
                devZeroL.setText(currentDeviceName + "  " + currentDeviceUnits);
            }

            graph.update(deviceReadings);                       // Update bar graph

            for (int j = 0; j < NBUNCH; j++) {
                // Text values use three decimals, while the title value uses two.
                valueL[j].setText(nf2.format(deviceReadings[j]));
            }

            // Shows the panel again after actionPerformed hid it for a device change; this happens
            // only once readings have been copied.
            setVisible(true);
        }

/* 
 *  Initialize, start and stop periodic updates
 */
        public void initJob() {
            // Marks the panel as not ready so that updateWindow stops drawing until the new job's
            // data has been copied by updateReadings.
            readyForDisplay=false;
            try {
                if (job != null) {
                    job.stop();
                }
            } catch (Exception e) {
                System.out.println("Exception stopping DaqJob: " + e.getMessage());
            }

            // The job reads one contiguous span, from the first listed element to the last, so
            // currentDeviceElem must be non-empty.
            int start = currentDeviceElem.elementAt(0);          // Starting element to read
            int end = currentDeviceElem.elementAt(currentDeviceElem.size() - 1);   // Ending element to read

            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            // Length and offset are four times the element span and the start index. For example,
            // elements 0 to 36 give a length of 148 and an offset of 0.
            item.addDevice(
                new AcceleratorDevice(currentDeviceName, 12, (end - start + 1) * 4, start * 4));

            DataSource from = new AcceleratorSource();
            // Readings are routed back to this panel's readings() method, and DeltaTimeEvent
            // repeats the read every JOB_UPDATE ms.
            DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
            DeltaTimeEvent event = new DeltaTimeEvent(JOB_UPDATE);
            DaqJobControl control = new DaqJobControl();
            job =
                new DaqJob(
                    from,
                    to,
                    item,
                    event,
                    (DaqUser) ApplicationManager.getDaqUser(true),
                    control);
        }

        /**
         * Exceptions are printed, not thrown, so a failed start leaves the panel up but without
         * new data, and readyForDisplay still becomes true on the next timer tick.
         */
        private void startJob() {
            try {
                job.start();
                job.waitForSetup();
                System.out.println("Job setup completed");
            } catch (Exception e) {
                System.out.println("Exception starting DaqJob: ");
                e.printStackTrace();
            }
        }

        /**
         * A null job is skipped, and a failure to stop is only logged, so createWindow and device
         * switching carry on regardless.
         */
        private void stopJob() {
            try {
                if (job != null) {
                    job.stop();
                }
                System.out.println("job stopped");
            } catch (Exception e) {
                System.out.println("Exception stopping DaqJob: " + e.getMessage());
            }
        }

/*
 * Call back routine for new data from DAQ
 */
        public synchronized void readings(
            WhatDaq device,
            int element,
            int error,
            Date timestamp,
            CollectionContext context,
            double[] values) {
            // Maps each value to an element key. For a 37-value array starting at element 0,
            // values[0] goes to key 36 and values[1] to values[36] go to keys 0 to 35; any other
            // length maps values[i] to key element + i.
            for (int i = 0; i < values.length; i++) {
                int index;
                if(values.length == NELEM) {                     // Includes average as first element
                    if(i == 0) {
                        index = element + NBUNCH;
                    } else {
                        index = element + i - 1;                 // Bunch values follow the average
                    }
                } else {
                    index = element + i;
                }
                Integer key = new Integer(index);
                // The remove before put has no effect on the result, since Hashtable.put replaces
                // an existing key.
                readings.remove(key);
                Double val = new Double(values[i]);
                // NaN is stored as 0, so a missing bunch reads as zero on the graph and in the
                // table.
                if(val.isNaN()) {
                    val = new Double(0);
                }
                readings.put(key, val);
                units.put(key, device.getUnitsString("No Units"));
            }
        }

        void setCurrentDevice(int index) {
            currentDeviceIndex = index;

            // Only indices above the menu list size are rejected; otherwise the device is looked
            // up by id, and on a null result the previous device fields stay in place.
            if (index > deviceList.size()) {
                pln("Device index = " + index + " not in list");
                return;
            }
            DisplayDevice device = DisplayDevice.getDevice(index);
            if(device != null) {
                currentDeviceName = device.getName();
                currentDeviceDesc = device.getDescription();
                currentDeviceElem = device.getElements();
                descL.setText(currentDeviceDesc);
            } else {
                pln("Device index = " + index + " not in list");
            }
        }

/*
 * Popup menu listener                          
 */

        public void actionPerformed(ActionEvent e) {

            JMenuItem item = (JMenuItem) e.getSource();
            // Finds the position of the selected menu item, then uses the device id stored at the
            // same position in deviceList, which may differ from that position.
            int index = deviceMI.indexOf(item);
            if(debug) {
                pln("Selected device #" + index);
           }
           setCurrentDevice(deviceList.get(index).getId());
           // Hides the panel and zeroes its values, so nothing from the old device is shown;
           // updateWindow makes it visible again after the next timer tick.
           setVisible(false);
           deviceReadings = new double[NELEM];
           descL.setText(currentDeviceDesc);

           // The order is stop the old job, clear the old readings, then build and start the new
           // job, so no old element keys stay in the table for the new device.
           stopJob();
           readings.clear();
           initJob();
           startJob();
        }

/*
 * Key listener for text fields                          
 */

        public void keyPressed(KeyEvent ev) {
        }

        public void keyTyped(KeyEvent ev) {
        }

        public void keyReleased(KeyEvent ev) {

            Component source = (Component)ev.getSource();

            // Any key other than Enter marks the field yellow as edited but not applied; Enter
            // turns it white and applies the value.
            if(ev.getKeyCode() != KeyEvent.VK_ENTER) {
                source.setBackground(Color.yellow);
                return;
            } else if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                source.setBackground(Color.white);

                try {
                    if(source == maxScaleNF) {
                        maxScale = maxScaleNF.getDouble();
                        graph.setMaxScale(maxScale);
                    } else if (source == minScaleNF){
                        minScale = minScaleNF.getDouble();
                        graph.setMinScale(minScale);
                    } else {
                        System.out.println("Unknown source had " + ev);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Toolkit.getDefaultToolkit().beep();
                }
                updateWindow();
            }
        }

        void updateReadings() {
            // Copies values by the device's own element numbers. Slot j takes the value keyed by
            // the j-th listed element; elements with no reading yet leave their slot unchanged,
            // which is zero after a device switch.
            for (int j = 0; j< currentDeviceElem.size(); j++) {
                Double data = (Double) readings.get(currentDeviceElem.elementAt(j));
                if(data != null) {
                    deviceReadings[j] = data.doubleValue(); 
                    // Units come from the second listed element, so a device with a single element
                    // never updates its units here.
                    if(j==1) {
                        currentDeviceUnits = (String) units.get(currentDeviceElem.elementAt(j));
                    }
                }
            }
            readyForDisplay=true;
        }
    }

/*
 * Class to provide popup menu                    
 */

    class PopupListener extends MouseAdapter {
        JPopupMenu menu;

        public PopupListener(JPopupMenu menu) {
            this.menu = menu;
        }

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            // The check runs on both press and release because the popup trigger arrives on
            // different mouse events depending on the platform.
            if (e.isPopupTrigger()) {
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

/*
 * Labels for time and date 
 */

    class ClockLabel extends JLabel implements Runnable {
		private static final long serialVersionUID = 1L;
        private static final long DEFAULT_DELAY = 3000; /* 3 seconds */
        private long delay;

        public ClockLabel() {
            this(DEFAULT_DELAY);
        }

        public ClockLabel(long delay) {
            this.delay = delay;
            setHorizontalAlignment(JLabel.CENTER);
            setText("Started: " + new Date().toString());
        }

        /**
         * Runs on its own thread and updates the text every delay milliseconds, 3000 by default;
         * the loop ends only if the thread is interrupted.
         */
        public void run() {
            try {
                while (true) {
                    setText(new Date().toString());
                    validate();
                    Thread.sleep(delay);
                }
            } catch (InterruptedException e) {
                // We've been interrupted: no more clock updates.
            }
        }
    }

    public static void pln(String text) {
        System.out.println(text);
    }

    /*
     * DataEventObserver interface to get notification of events
     * 
     * @see 
     * gov.velvetro.controls.daq.events.DataEventObserver#update(gov.velvetro.controls.daq
     * .events.DataEvent, gov.velvetro.controls.daq.events.DataEvent)
     */
    public synchronized void update(DataEvent request, DataEvent reply) {
        try {
            if (reply instanceof StateEvent) {
                StateEvent event = (StateEvent) reply;
                event.state();
                System.out.println(
                    "Saw state event " + " " + event.description().trim() + "\t" + "@ " + new Date(event.timeStamp()).toString());
                lastEvent = event.description().trim();

                AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                item.addDevice(new AcceleratorDevice("T:STORE", 12, 4, 0));
                DataSource from = new AcceleratorSource();
                DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this, true);
                DaqJobControl control = new DaqJobControl();
                DaqJob storeJob = new DaqJob(from, to, item, new OnceImmediateEvent(),
                                         (DaqUser) ApplicationManager.getDaqUser(true),
                                         control);
                try {
                    storeJob.start();
                } catch (Exception e) {
                    System.out.println("Exception starting StoreNumberJob: ");
                    e.printStackTrace();
                }
            } 
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void acnetError(Object obj, int error) {
        // The error object is cast to StateEvent, so this assumes that errors only come from the
        // V:CLDRST subscription.
        System.out.println("ACNET error reading " + ((StateEvent)obj).deviceName());
    }

    public static void main(String[] args) {

        pln("Starting TevArrayDisplay");
        pln("# args = " + args.length);

        UIDefaults uiDefaults = UIManager.getDefaults();
        // The colorScheme decision is made here, before the frame exists, so that the UIDefaults
        // below and the colors read by the constructor agree with each other.
        if (args.length !=0) {
            if(args[0].equals("PROTON_SUMMARY")) {
                colorScheme = REVERSE_COLOR;
            } else if(args[0].equals("PBAR_SUMMARY")) {
                colorScheme = REVERSE_COLOR;
            } 
        }

        if(colorScheme == REVERSE_COLOR) {
            // These defaults must be put before any component is created, because Swing components
            // read UIDefaults when they are constructed.
            uiDefaults.put("windowBorder", new ColorUIResource(Color.green));
            uiDefaults.put("Panel.background", new ColorUIResource(Color.black));
            uiDefaults.put("Label.foreground", new ColorUIResource(Color.white));
            uiDefaults.put("Menu.background", new ColorUIResource(Color.black));
            uiDefaults.put("Menu.foreground", new ColorUIResource(Color.white));
            uiDefaults.put("MenuBar.background", new ColorUIResource(Color.black));
            uiDefaults.put("MenuBar.foreground", new ColorUIResource(Color.white));
            uiDefaults.put("MenuItem.background", new ColorUIResource(Color.black));
            uiDefaults.put("MenuItem.foreground", new ColorUIResource(Color.white));
            uiDefaults.put("ToolBar.background", new ColorUIResource(Color.black));
            uiDefaults.put("ToolBar.dockingBackground", new ColorUIResource(Color.black));
            uiDefaults.put("CheckBox.background", new ColorUIResource(Color.darkGray));
            uiDefaults.put("CheckBox.foreground", new ColorUIResource(Color.white));
            uiDefaults.put("TabbedPane.background", new ColorUIResource(Color.black));
            uiDefaults.put("TabbedPane.foreground", new ColorUIResource(Color.white));
            uiDefaults.put("TabbedPane.selected", new ColorUIResource(Color.gray));
        }

        // Framework setup runs before the frame is built; the constructor then uses
        // ApplicationManager.getDaqUser for its DAQ jobs.
        ApplicationManager.init(args);
        new TevArrayDisplay(args);
    }
}
