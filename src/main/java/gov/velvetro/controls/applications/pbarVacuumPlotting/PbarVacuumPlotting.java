/*
 * Displays live pressure readings from groups of vacuum devices as a text table and a horizontal
 * logarithmic bar chart that refreshes every two seconds. The user picks a beamline and a device
 * category with two radio-button groups. Their handlers store the choice in static codes and call
 * getDeviceNames, which picks the name list, title and initial axis range, rebuilds the graph
 * panel in makeGraphPanel and clicks the start button. The start action builds a DaqJob, whose
 * reading callback stores the latest good value per device name in a shared table, and a Timer,
 * whose Updater copies that table into labels, an average and a new chart dataset. Changing either
 * selection while running clicks stop first, which halts the job and cancels the timer.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.NumberFormatter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Acts both as the application frame and as the DAQ reading callback. Values arrive through
 * reading() and are consumed by the Updater timer task.
 */
public final class PbarVacuumPlotting extends JControlsFrame implements ReadingCallback {

    private static final long serialVersionUID = 1L;

    // widgets and variables
    private Hashtable<String, Float> readings;
    /**
     * Non-null from a start click until the next stop. The start branch of Action requires it to
     * be null, so a second job is not built while one exists.
     */
    private DaqJob job;
    /**
     * Sampling period in milliseconds passed to the DeltaTimeEvent. The Updater timer has its own
     * hard-coded 2000 ms period, so the two are kept in step by hand.
     */
    private static long updateTime = 2000; // update frquency timing for DAQ job
    /**
     * Scientific format with up to three fraction digits, e.g. 2.5e-9 prints as 2.5E-9 and 1e-8 as
     * 1E-8.
     */
    private static DecimalFormat nf = new DecimalFormat("0.###E0");
    /**
     * Running sum, then mean, of the clamped readings, recomputed from zero on each Updater run.
     */
    private static double vacuumDeviceAverageValue = 0.0;
    /**
     * Time label shown at the top of the graph panel. It is static, so each rebuilt panel reuses
     * the same component.
     */
    private static JLabel theTime = new JLabel("Time");
    /**
     * Selected beamline code: 0 none, 1 accumulator, 2 debuncher, 3 transfer line, 4 AP1, 5 AP2, 6
     * AP3. Set by BeamlineButtonHandler.
     */
    private static int beamLine = 0;
    /**
     * Selected category code: 0 none, 2 ion gauges, 3 ion pumps, 4 piranis, 5 cold cathodes. It
     * also chooses the clamp floor and axis lower bound in the Updater.
     */
    private static int category = 0;
    /**
     * Becomes true once a device list has been shown. After that, getDeviceNames tears down the
     * old graph panel before building the next one.
     */
    private static boolean firstPlot = false;
    // main panel widgets
    private JRadioButton accumulator;
    private JRadioButton debuncher;
    private JRadioButton ap1;
    private JRadioButton ap2;
    private JRadioButton ap3;
    private JRadioButton xfer;
    /**
     * Starts enabled. Every beamline except the accumulator disables it.
     */
    private JRadioButton ionGauges;
    private JRadioButton ionPumps;
    private JRadioButton piranis;
    private JRadioButton coldCathodes;
    private ButtonGroup machineGroup;
    private ButtonGroup devicesGroup;
    // plotting widgets
    private String title;
    private Plot plot;
    private double minAxisValue;
    private double maxAxisValue;
    /**
     * One row, with one column per device in devicesToPlot. It is resized in getDeviceNames and
     * filled by the Updater.
     */
    private double[][] deviceValues = new double[1][1]; // initial place-holder only
    /**
     * Names of the devices being read, in chart and label order. Null while no valid combination
     * is selected.
     */
    private String[] devicesToPlot = null;
    /**
     * Replaced by a fresh dataset on each Updater run and pushed into the chart's plot.
     */
    private static DefaultCategoryDataset dataSet;
    private JButton startButton;
    private JButton stopButton;
    private JPanel graphPanel = new JPanel();
    /**
     * Created anew by each initJob and cancelled on stop.
     */
    private Timer displayTimer;
    private Updater updater;
    /**
     * Cleared and rebuilt by getDeviceNames. Its text becomes title, which is both the chart title
     * and the dataset's series key.
     */
    private StringBuffer plotTitle = new StringBuffer();
    /**
     * Log-scale pressure axis. Its first range comes from setPlotRanges; after that,
     * Updater.scaling sets it on each tick.
     */
    private LogarithmicAxis rangeAxis;
    private JFreeChart chart;
    private ActionListener actionListener;
    /**
     * True from a start click until stop. The selection handlers use it to stop an active job
     * before changing devices.
     */
    private static boolean running = false;
    /**
     * One label per device plus a final row for the average. Device labels hold the name with two
     * leading spaces, which the Updater trims to look up readings.
     */
    private JLabel[] nameLabel;
    /**
     * Parallel to nameLabel. Index devicesToPlot.length holds the average.
     */
    private JLabel[] readingLabel;
    private JPanel timePanel;
    private JPanel namePanel;
    private JPanel readingPanel;
    /**
     * Static so the Updater can reach the current chart. It is reassigned each time makeGraphPanel
     * runs.
     */
    private static ChartPanel chartPanel;

    /**
     * Assigned in the constructor after initProgram. displaySomeStatus needs it to be assigned
     * first.
     */
    public static ControlsWidget statusbar;
    /**
     * Blank placeholder that fills the centre until the first graph panel replaces it.
     */
    JTextArea textArea;


    /**
     * The main method, instantiates the class.
     */
    public static void main(String[] args) {
        // set and export the framework look and feel
        try {
            // A failure to set the cross-platform look and feel is only printed, and startup
            // continues.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JFrame.setDefaultLookAndFeelDecorated(true);
        // Initialised before the frame is built, because the constructor then calls getWidget and
        // MessageViewer.publish.
        ApplicationManager.init(args);
        new PbarVacuumPlotting();
    }

    /**
     * Constructor for the class.
     */
    public PbarVacuumPlotting() {
        initProgram();
        // Fetched after initProgram and before the first displaySomeStatus call below, which
        // writes to it.
        statusbar = getWidget("Status");
        readings = new Hashtable<String, Float>();

        displaySomeStatus("Time: " + timeStamper() + " Program initialization complete ");
        publishMessage("Time: " + timeStamper() + " Program initialization complete ");
        // Modal dialog, so the constructor returns only after it is dismissed.
        JOptionPane.showMessageDialog(null, " Select a beamline and a vacuum device category to begin data plotting",
                " GREETINGS FROM THE LAND OF PBAR VACUUM PLOTTING! ", JOptionPane.INFORMATION_MESSAGE);
    } // end of constructor

    // define and set up GUI control panel    
    protected void initProgram() {
        getContentPane().setLayout(new BorderLayout());
        // Registers StopAction in the frame's action map before any controls exist. It clicks stop
        // only when a job exists.
        setupMenuActions();
        
        // set up GUI control panel
        JPanel buttonPanel = new JPanel();
        
        // define and intialize ACNET beamline selection buttons
        accumulator = new JRadioButton("Accumulator", false);
        buttonPanel.add(accumulator);
        debuncher = new JRadioButton("Debuncher", false);
        buttonPanel.add(debuncher);
        ap1 = new JRadioButton("AP1 Line", false);
        buttonPanel.add(ap1);
        ap2 = new JRadioButton("AP2 Line", false);
        buttonPanel.add(ap2);
        ap3 = new JRadioButton("AP3 Line", false);
        buttonPanel.add(ap3);
        xfer = new JRadioButton("Transfer Line", false);
        buttonPanel.add(xfer);

        //  activate the beamline selection buttons
        BeamlineButtonHandler handler1 = new BeamlineButtonHandler();
        accumulator.addActionListener(handler1);
        debuncher.addActionListener(handler1);
        ap1.addActionListener(handler1);
        ap2.addActionListener(handler1);
        ap3.addActionListener(handler1);
        xfer.addActionListener(handler1);
        // The group makes the beamline buttons mutually exclusive. Selection events still reach
        // only the handler added above.
        machineGroup = new ButtonGroup();
        machineGroup.add(accumulator);
        machineGroup.add(debuncher);
        machineGroup.add(ap1);
        machineGroup.add(ap2);
        machineGroup.add(ap3);
        machineGroup.add(xfer);
        // Spacer that separates the beamline buttons from the category buttons in the panel's
        // flow.
        JLabel space = new JLabel("                      ");
        buttonPanel.add(space);

        // define and intitialize vacuum device selection buttons
        ionGauges = new JRadioButton("Ion Gauges", false);
        buttonPanel.add(ionGauges);
        ionPumps = new JRadioButton("Ion Pumps", false);
        buttonPanel.add(ionPumps);
        piranis = new JRadioButton("Piranis", false);
        buttonPanel.add(piranis);
        coldCathodes = new JRadioButton("Cold Cathodes", false);
        buttonPanel.add(coldCathodes);

        //  activate the device selection buttons
        DevicesButtonHandler handler2 = new DevicesButtonHandler();
        ionGauges.addActionListener(handler2);
        ionPumps.addActionListener(handler2);
        piranis.addActionListener(handler2);
        coldCathodes.addActionListener(handler2);
        devicesGroup = new ButtonGroup();
        devicesGroup.add(ionGauges);
        devicesGroup.add(ionPumps);
        devicesGroup.add(piranis);
        devicesGroup.add(coldCathodes);

        // attached button panel into main panel and use decoration
        buttonPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        getContentPane().add(buttonPanel, BorderLayout.NORTH);
        
        // The blank lines give the placeholder, and so the packed window, some height before any
        // graph exists.
        textArea = new JTextArea("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        textArea.setBackground(Color.LIGHT_GRAY);
        
        getContentPane().add(textArea, BorderLayout.CENTER);
        
        // Sizes the frame to the preferred sizes of the button panel and the placeholder.
        pack();
    } // end of initProgram

    // Set up and then initiate data acquisition from the selected group of devices 
    public void initJob() {
        // Precondition: devicesToPlot is non-null. In this class it is called only from the start
        // branch of Action, after getDeviceNames chose a list.
        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        // Each name becomes one device in a single request item, so one job reads the whole group.
        for (int i = 0; i < devicesToPlot.length; i++) {
            item.addDevice(new AcceleratorDevice(devicesToPlot[i]));
        }

        DataSource from = new AcceleratorSource(); // set primary data source for static devices
        // Readings are delivered back to this frame's reading method.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this); // sets up the callbacks  
        displayTimer = new Timer();
        // The Updater first runs 3000 ms after scheduling, then every 2000 ms, on the Timer's own
        // background thread.
        displayTimer.schedule(updater = new Updater(), 3000, 2000);
        DeltaTimeEvent event = new DeltaTimeEvent(updateTime); // defines sample time period, in this case every 2000 msec
        DaqJobControl control = new DaqJobControl();
        // The job is only built here; Action starts it and then waits for setup.
        job = new DaqJob(from, to, item, event, user, control);

        displaySomeStatus("Time: " + timeStamper() + " Job initialization complete ");
        publishMessage("Time: " + timeStamper() + " Job initialization complete ");
    }// end of initJob

    @Override
    public Dimension getDefaultSize() {
        // The value returned is the content pane's preferred size as computed by its layout.
        getContentPane().setSize(800, 800);
        return getContentPane().getPreferredSize();
    }

    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
        // Only error-free readings are stored. On an error, the previous value for that device
        // stays. A device that never reads cleanly has no entry, which the Updater shows as ERROR.
        if (error == 0) {
            // The double is narrowed to float for storage.
            Float value = new Float(reading);
            // Trimmed so the key matches the trimmed name labels the Updater looks up.
            String key = device.getNameString().trim();
            readings.remove(key);
            // Hashtable methods are synchronized, so each put here and each get from the timer
            // thread is atomic.
            readings.put(key, value);
        }
    }// end of reading

    // method to get current time for time stamps and elsewhere in controlled format
    public static String timeStamper() {
        Date date = new Date();
        // Formats the current time in the default locale's date-time style.
        return DateFormat.getDateTimeInstance().format(date);
    }

    // method to simplfy updating the framework's bottom status bar
    public static void displaySomeStatus(String message) {
        statusbar.setText(message);
    }

    // method to simplfy publishing messages to the framework's message viewer
    public static void publishMessage(String message) {
        MessageViewer.publish(message);
    }

    //----- start and stop data plotting, etc  ----------------------------------------------------------
    private class Action implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            // Start acts only when no job exists. The button is disabled before the job is built
            // so it cannot fire again meanwhile.
            if (evt.getSource() == startButton && job == null) {
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
                initJob();
                // running is set before start, so the selection handlers still click stop even if
                // start throws.
                running = true;
                try {
                    job.start();
                    // Setup is reported only after waitForSetup returns. Any exception from start
                    // or setup is reported in its place.
                    job.waitForSetup();
                    displaySomeStatus("Time: " + timeStamper() + " DAQ Job setup complete");
                    publishMessage("Time: " + timeStamper() + " DAQ Job setup complete");

                } catch (Exception e) {
                    displaySomeStatus("Time: " + timeStamper() + " Exception starting DaqJob:" + e.getMessage());
                    publishMessage("Time: " + timeStamper() + " Exception starting DaqJob:" + e.getMessage());
                }
            }
            // Reached from the stop button, the StopAction and the handlers' checkRunState. It
            // expects a job and a timer to exist.
            if (evt.getSource() == stopButton) {
                startButton.setEnabled(true);
                stopButton.setEnabled(false);
                try {
                    job.stop();
                    // The job's references are cleared and the fields nulled so the next start
                    // builds a fresh job and Updater.
                    job.clearReferences();
                    job = null;
                    updater = null;
                    actionListener = null;
                    System.gc();
                    // Cancelling stops future Updater runs; a run already in progress is allowed
                    // to finish.
                    displayTimer.cancel();
                    running = false;
                    displaySomeStatus("Time: " + timeStamper() + " DAQ Job stopped");
                    publishMessage("Time: " + timeStamper() + " DAQ Job stopped");

                } catch (Exception e) {
                    displaySomeStatus("Time: " + timeStamper() + " DAQ Job stopped exception " + e.getMessage());
                    publishMessage("Time: " + timeStamper() + " DAQ Job stopped exception " + e.getMessage());
                }
            }
        }
    } // end of Action() subclass
    
    //-------Beamline button Handler subclass -------------------------------------------------------------
    private class BeamlineButtonHandler implements ActionListener {

        // Handle beamline button actions
        @Override
        public void actionPerformed(ActionEvent event) {
            // Each branch records the beamline code and stops any running job. It reloads device
            // names only once a category has also been chosen.
            if (event.getSource() == accumulator) {
                beamLine = 1;
                checkRunState();
                ionGauges.setEnabled(true); // ion gauges are only offered for the accumulator
                if (category != 0) {
                    getDeviceNames(beamLine, category);
                }
            }
            if (event.getSource() == debuncher) {
                beamLine = 2;
                checkRunState();
                // The debuncher has no ion gauge list, so a gauge selection is switched to ion
                // pumps. That click runs DevicesButtonHandler, which loads the names for beamline
                // 2, category 3.
                if (category == 2) {
                    ionGauges.setEnabled(false);
                    ionPumps.doClick();
                } else {
                    ionGauges.setEnabled(false);
                    if (category != 0) {
                        getDeviceNames(beamLine, category);
                    }
                }
            }
            // Same pattern as the debuncher, with beamline code 4.
            if (event.getSource() == ap1) {
                beamLine = 4;
                checkRunState();
                if (category == 2) {
                    ionGauges.setEnabled(false);
                    ionPumps.doClick();
                } else {
                    ionGauges.setEnabled(false);
                    if (category != 0) {
                        getDeviceNames(beamLine, category);
                    }
                }
            }
            // Same pattern, with beamline code 5.
            if (event.getSource() == ap2) {
                beamLine = 5;
                checkRunState();
                if (category == 2) {
                    ionGauges.setEnabled(false);
                    ionPumps.doClick();
                } else {
                    ionGauges.setEnabled(false);
                    if (category != 0) {
                        getDeviceNames(beamLine, category);
                    }
                }
            }
            // Same pattern, with beamline code 6.
            if (event.getSource() == ap3) {
                beamLine = 6;
                checkRunState();
                if (category == 2) {
                    ionGauges.setEnabled(false);
                    ionPumps.doClick();
                } else {
                    ionGauges.setEnabled(false);
                    if (category != 0) {
                        getDeviceNames(beamLine, category);
                    }
                }
            }
            // Same pattern, with beamline code 3 for the transfer line.
            if (event.getSource() == xfer) {
                beamLine = 3;
                checkRunState();
                if (category == 2) {
                    ionGauges.setEnabled(false);
                    ionPumps.doClick();
                } else {
                    ionGauges.setEnabled(false);
                    if (category != 0) {
                        getDeviceNames(beamLine, category);
                    }
                }
            }
        } // end of actionPeformed

        /**
         * A programmatic stop click, so Action's stop branch runs before any new device list is
         * built.
         */
        private void checkRunState() {
            if (running) {
                stopButton.doClick();
            }
        }
    } // end of BeamlineButtonHandler

    //------- Vacuum Device category button Handler subclass --------------------------------------------------
    private class DevicesButtonHandler implements ActionListener {

        // Handle the Devices buttons
        @Override
        public void actionPerformed(ActionEvent event) {
            // Each branch records the category code and stops any running job. It loads names only
            // once a beamline is set; before that, the choice is just remembered.
            if (event.getSource() == ionGauges) {
                category = 2;
                checkRunState();
                if (beamLine != 0) {
                    getDeviceNames(beamLine, category);
                }
            }
            if (event.getSource() == ionPumps) {
                category = 3;
                checkRunState();
                if (beamLine != 0) {
                    getDeviceNames(beamLine, category);
                }
            }
            if (event.getSource() == piranis) {
                category = 4;
                checkRunState();
                if (beamLine != 0) {
                    getDeviceNames(beamLine, category);
                }
            }
            if (event.getSource() == coldCathodes) {
                category = 5;
                checkRunState();
                if (beamLine != 0) {
                    getDeviceNames(beamLine, category);
                }
            }
        }// end of actionPeformed


        /**
         * Same check as in the beamline handler, stopping a running job before the category
         * changes.
         */
        private void checkRunState() {
            if (running) {
                stopButton.doClick();
            }
        }
    }// end of DevicesButtonHandler

    //----------------------------------------------------
    // TIMER task updating the reading labels and the plot
    class Updater extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread and sets the Swing labels and chart dataset directly.
            theTime.setText("  " + new Date().toString()); //Updates existing time stamp
            theTime.setForeground(Color.blue);

            vacuumDeviceAverageValue = 0.0;

            // The loop covers the average row too. That row's label finds no reading, so it is set
            // to ERROR here and then overwritten with the average below.
            for (int i = 0; i < nameLabel.length; i++) {

                String key = nameLabel[i].getText().trim();
                Float data = readings.get(key);
                boolean lessThan = false;

                if (data != null) {
                    float reading = data.floatValue();
                    // Readings below each category's floor are clamped up to it and marked with a
                    // '<'. For example, an ion pump reading of 3e-10 is shown as ' < 1E-8 Torr'
                    // and plotted as 1e-8, keeping bars above the log axis's lower bound.
                    if (category == 2 && reading < 1.e-11) {
                        reading = 1.e-11f;
                        lessThan = true;
                    }
                    if (category == 3 && reading < 1.e-08) {
                        reading = 1.e-08f;
                        lessThan = true;
                    }
                    if (category == 4 && reading < 1.e-04) {
                        reading = 1.e-04f;
                        lessThan = true;
                    }
                    if (category == 5 && reading < 5.e-09) {
                        reading = 5.e-09f;
                        lessThan = true;
                    }
                    String label = nf.format(reading);
                    // Clamped values enter the sum; devices with no reading add nothing.
                    vacuumDeviceAverageValue = vacuumDeviceAverageValue + reading;

                    if (!lessThan) {
                        label = label + " Torr";
                    } else if (lessThan) {
                        label = " < " + label + " Torr";
                        lessThan = false;
                    }
                    readingLabel[i].setText(label);
                    // A device with no reading keeps its previous value here (zero before its
                    // first reading), so its bar stays where it was.
                    deviceValues[0][i] = reading;
                } else {
                    readingLabel[i].setText("ERROR");
                }
            }

            // update and display the state's device pressure average value
            vacuumDeviceAverageValue = vacuumDeviceAverageValue / ((float) devicesToPlot.length);
            // The sum is divided by all devices, so missing readings count as zero. Readings of
            // 2e-9 and 4e-9 with a third device missing give 6e-9 / 3 = 2E-9.
            String label = nf.format(vacuumDeviceAverageValue);
            // The extra row after the devices holds the average.
            readingLabel[devicesToPlot.length].setText(label);

            // all data has now been set so now to define the plot
            scaling();

            // The axis range is set before the new dataset is swapped in. A new dataset object
            // replaces the old one rather than being edited.
            dataSet = new DefaultCategoryDataset();

            // deviceValues has a single row, so this adds one value per device under series key
            // title. DefaultCategoryDataset overwrites, rather than adds, a value for a repeated
            // device name.
            for (int k = 0; k < deviceValues.length; k++) {
                for (int i = 0; i < deviceValues[0].length; i++) {
                    dataSet.addValue(deviceValues[k][i], title, devicesToPlot[i]);
                }
            }

            ((CategoryPlot) chartPanel.getChart().getPlot()).setDataset(dataSet);
        } // end of run method

        /**
         * Sets the log axis from the largest current value plus 25 percent. For example, ion pumps
         * with a maximum of 2e-8 get the range 5E-9 to 2.5E-8.
         */
        private void scaling() {
            double scalingMax;
            // Starts from the first device; the loop then compares the rest.
            scalingMax = deviceValues[0][0]; // to initialize highest device value
            // search device data samples for larges value 
            for (int i = 1; i < deviceValues[0].length; i++) {
                if (deviceValues[0][i] > scalingMax) {
                    scalingMax = deviceValues[0][i];
                }
            }
            // With no reading yet every value is 0, so the current axis range is kept.
            if (scalingMax <= 0) {
                return;
            }
            scalingMax *= 1.25; // put some extra height into the plot to show highest value

            // now set the range axis based on the data or the default range values
            switch (category) {
            case 2: // ion gauges
                rangeAxis.setRange(5.0E-12, scalingMax);
                break;
            case 3: // ion pumps
                rangeAxis.setRange(5.0E-9, scalingMax);
                break;
            case 4: // piranis
                rangeAxis.setRange(5.0E-5, scalingMax);
                break;
            case 5: // cold cathodes
                rangeAxis.setRange(1.0E-9, scalingMax);
                break;
            }
        } // end of scaling()
    } // end of class Updater

    //------- Define Menu Action -------
    private void setupMenuActions() {
      // Stored under the key StopAction. It clicks the stop button only while a job exists, so it
      // does nothing when idle.
      AbstractAction StopAction = new AbstractAction() { 
          private static final long serialVersionUID = 1L;

          @Override
          public void actionPerformed(ActionEvent e) {
          if (job != null) 
              stopButton.doClick();
          }
       };
       ActionMap am = getActionMap(); 
       am.put("StopAction", StopAction);
   }
    
    // set axis ranges for current device grouping
    private void setPlotRanges(int deviceType) {
        // Sets the bounds makeGraphPanel gives the new range axis. Any other code leaves the
        // previous bounds in place.
        switch (deviceType) {
        case 2: // ion gauges 
            maxAxisValue = 1e-9;
            minAxisValue = 5E-11;
            break;
        case 3: // ion pumps 
            maxAxisValue = 1e-3;
            minAxisValue = 5E-9;
            break;
        case 4: // piranis
            maxAxisValue = 1e-02;
            minAxisValue = 5E-5;
            break;
        case 5: // cold cathodes
            maxAxisValue = 1.e-7;
            minAxisValue = 1.e-10;
            break;
        }
        displaySomeStatus("Time: " + timeStamper() + " Plot ranges set");
        publishMessage("Time: " + timeStamper() + " Plot ranges set");
    } // end of setPlotRanges

    /**
     * Chooses the device list and title for the beamline and category, then rebuilds the graph and
     * starts acquisition. A combination with no case, or a dismissed sector dialog, leaves
     * devicesToPlot null and returns early.
     */
    private void getDeviceNames(int beamLine, int deviceCategory) {
        // delete contents of title block so the following appending of name pieces does not lead
        // to ever increasuing strings
        plotTitle.delete(0, plotTitle.capacity());
        vacuumDeviceAverageValue = 0.0;
        devicesToPlot = null; // delete array contents if it has been used before
        System.gc(); // may help in recovering previously used plotting arrays 

        displaySomeStatus("Time: " + timeStamper() + " Retrieving ACNET device names");
        publishMessage("Time: " + timeStamper() + " Retrieving ACNET device names");

        // set up the selected names list and plot labelling
        switch (beamLine) {
        case 1: // accumulator
            switch (deviceCategory) {
            case 1: // all devices in the category
                devicesToPlot = AccumulatorVacuum.getAllAccVacDevices();
                plotTitle.append("Accumulator Vacuum Devices");
                break;
            case 2: // ion gauges
                devicesToPlot = AccumulatorVacuum.getAccIonGauges();
                plotTitle.append("Accumulator Ion Gauges");
                setPlotRanges(2);
                break;
            case 3: // ion pumps
                // showOptionDialog returns the chosen option's index, or -1 when the dialog is
                // closed. In that case neither branch assigns a list and the early return below
                // applies, though the ion pump ranges are still set.
                Object[] options = { "Sectors 10, 20, 30", "Sectors 40, 50, 60" };
                int decision = JOptionPane.showOptionDialog(null, "Select the Accumulator sectors to be displayed",
                        "Accumulator Ion Pumps View", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                        options, options[0]);
                if (0 == decision) {
                    devicesToPlot = AccumulatorVacuum.getAcc123IonPumps();
                    plotTitle.append("Accumulator Sectors 10 20 30 Ion Pumps");
                }
                if (1 == decision) {
                    devicesToPlot = AccumulatorVacuum.getAcc456IonPumps();
                    plotTitle.append("Accumulator Sectors 40 50 60 Ion Pumps");
                }
                setPlotRanges(3);
                break;
            case 4: // piranis
                devicesToPlot = AccumulatorVacuum.getAccPiranis();
                plotTitle.append("Accumulator Piranis");
                setPlotRanges(4);
                break;
            case 5: // cold cathodes
                devicesToPlot = AccumulatorVacuum.getAccColdCaths();
                plotTitle.append("Accumulator Cold Cathodes");
                setPlotRanges(5);
                break;
            }
            break;

        // There is no ion gauge case here, so category 2 would leave the list null. The beamline
        // handler avoids that by switching to ion pumps.
        case 2: // debuncher
            switch (deviceCategory) {
            case 1: // all devices
                devicesToPlot = DebuncherVacuum.getAllDebVacDevices();
                plotTitle.append("Debuncher Vacuum Devices");
                break;
            case 3: // ion pumps
                // Same two-way sector choice as for the accumulator.
                Object[] options = { "Sectors 10, 20, 30", "Sectors 40, 50, 60" };
                int decision = JOptionPane.showOptionDialog(null, "Select the Debuncher sectors to be displayed",
                        "Debuncher Ion Pumps View", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                        options, options[0]);
                if (0 == decision) {
                    devicesToPlot = DebuncherVacuum.getDeb123IonPumps();
                    plotTitle.append("Debuncher Sectors 10 20 30 Ion Pumps");
                }
                if (1 == decision) {
                    devicesToPlot = DebuncherVacuum.getDeb456IonPumps();
                    plotTitle.append("Debuncher Sectors 40 50 60 Ion Pumps");
                }
                setPlotRanges(3);
                break;
            case 4: // piranis
                devicesToPlot = DebuncherVacuum.getDebPiranis();
                plotTitle.append("Debuncher Piranis");
                setPlotRanges(4);
                break;
            case 5: // cold cathodes
                devicesToPlot = DebuncherVacuum.getDebColdCaths();
                plotTitle.append("Debuncher Cold Cathodes");
                setPlotRanges(5);
                break;
            }
            break;

        // Beamline code 3. Like the debuncher and the AP lines, it has no ion gauge case.
        case 3: // transfer line
            switch (deviceCategory) {
            case 1: // all devices
                devicesToPlot = TransferLineVacuum.getAllTransferVacDevices();
                plotTitle.append("Transfer Line Vacuum Devices");
                break;
            case 3: // ion pumps
                devicesToPlot = TransferLineVacuum.getTransferIonPumps();
                plotTitle.append("Transfer Line Ion Pumps");
                setPlotRanges(3);
                break;
            case 4: // piranis
                devicesToPlot = TransferLineVacuum.getTransferPiranis();
                plotTitle.append("Transfer Line Pirani");
                setPlotRanges(4);
                break;
            case 5: // cold cathodes
                devicesToPlot = TransferLineVacuum.getTransferColdCaths();
                plotTitle.append("Transfer Line Cold Cathode");
                setPlotRanges(5);
                break;
            }
            break;
        // AP1, AP2 and AP3 share the same three per-category lists as the transfer line.
        case 4: // AP1 line
            switch (deviceCategory) {
            case 1: // all devices
                devicesToPlot = AP1LineVacuum.getAllAp1VacDevices();
                plotTitle.append("AP1 Line Vacuum Devices");
                break;
            case 3: // ion pumps
                devicesToPlot = AP1LineVacuum.getAp1IonPumps();
                plotTitle.append("AP1 Line Ion Pumps");
                setPlotRanges(3);
                break;
            case 4: // piranis
                devicesToPlot = AP1LineVacuum.getAp1Piranis();
                plotTitle.append("AP1 Line Piranis");
                setPlotRanges(4);
                break;
            case 5: // cold cathodes
                devicesToPlot = AP1LineVacuum.getAp1ColdCaths();
                plotTitle.append("AP1 Line Cold Cathodes");
                setPlotRanges(5);
                break;
            }
            break;

        case 5: // AP2 line
            switch (deviceCategory) {
            case 1: // all devices
                devicesToPlot = AP2LineVacuum.getAllAp2VacDevices();
                plotTitle.append("AP2 Line Vacuum Devices");
                break;
            case 3: // ion pumps
                devicesToPlot = AP2LineVacuum.getAp2IonPumps();
                plotTitle.append("AP2 Line Ion Pumps");
                setPlotRanges(3);
                break;
            case 4: // piranis
                devicesToPlot = AP2LineVacuum.getAp2Piranis();
                plotTitle.append("AP2 Line Piranis");
                setPlotRanges(4);
                break;
            case 5: // cold cathodes
                devicesToPlot = AP2LineVacuum.getAp2ColdCaths();
                plotTitle.append("AP2 Line Cold Cathodes");
                setPlotRanges(5);
                break;
            }
            break;

        case 6: // AP3 line
            switch (deviceCategory) {

            case 1: // all devices
                devicesToPlot = AP3LineVacuum.getAllAp3VacDevices();
                plotTitle.append("AP3 Line Vacuum Devices");
                break;
            case 3: // ion pumps
                devicesToPlot = AP3LineVacuum.getAp3IonPumps();
                plotTitle.append("AP3 Line Ion Pumps");
                setPlotRanges(3);
                break;
            case 4: // piranis
                devicesToPlot = AP3LineVacuum.getAp3Piranis();
                plotTitle.append("AP3 Line Piranis");
                setPlotRanges(4);
                break;
            case 5: // cold cathodes
                devicesToPlot = AP3LineVacuum.getAp3ColdCaths();
                plotTitle.append("AP3 Line Cold Cathodes");
                setPlotRanges(5);
                break;
            }
            break;
        }
         
        // No device set was chosen, so the current display is left as it is.
        if (devicesToPlot == null) {
            // The start button exists only after the first graph panel is built, so before that
            // there is nothing to disable.
            if (startButton != null) {
                startButton.setEnabled(false);
            }
            return;
        }
        // On later selections, the old graph panel is removed and the stored readings cleared, so
        // old values cannot show against new labels.
        if (firstPlot) {
            getContentPane().remove(graphPanel);
            graphPanel = null;
            System.gc();
            readings.clear();
            pack();
        }
        // Set before makeGraphPanel, so it creates a fresh JPanel in place of the one nulled
        // above.
        firstPlot = true;
        // set up device values array for plotting
        deviceValues = new double[1][devicesToPlot.length];
        // After the first time this has no effect, since Container.remove ignores a component that
        // is not a child.
        getContentPane().remove(textArea);
        makeGraphPanel();
        // The click runs Action's start branch, which builds the job and Updater for the new list
        // whenever no job exists.
        startButton.doClick();
    } // end of getDeviceNames() method

    private void makeGraphPanel() {
        DecimalFormat decimalFormat = new DecimalFormat("0.E0");
        NumberFormatter formatter = new NumberFormatter(decimalFormat);
        
        //------ control panel section ---------------------------
        if (firstPlot) {
            graphPanel = new JPanel();
        }
        // The panel is laid out as a time bar on top, names on the west, readings in the centre,
        // the chart on the east and the buttons at the bottom.
        graphPanel.setLayout(new BorderLayout());

        // deal with time widget at top of display panel
        timePanel = new JPanel();
        JLabel blankLine = new JLabel("");
        timePanel.add(blankLine);
        // Adding the shared time label here moves it out of any earlier panel.
        timePanel.add(theTime);
        timePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        graphPanel.add(timePanel, BorderLayout.NORTH);

        // deal with device name labels at west edge of grapPanel
        namePanel = new JPanel();
        // One row per device plus one for the average, e.g. 12 devices give a 13-row grid. The
        // reading panel uses the same count so the rows line up.
        namePanel.setLayout(new GridLayout(devicesToPlot.length + 1, 1)); // need to leave room at the bottom for the average value
        nameLabel = new JLabel[devicesToPlot.length + 1]; // need to leave room at the bottom for the average value

        for (int i = 0; i < devicesToPlot.length; i++) {
            nameLabel[i] = new JLabel("  " + devicesToPlot[i]);
            namePanel.add(nameLabel[i]);
        }
        nameLabel[devicesToPlot.length] = new JLabel(); //add in the label for vacuuum devices' average pressure
        nameLabel[devicesToPlot.length].setText("  Vacuum Devices Avgs -----> ");
        nameLabel[devicesToPlot.length].setForeground(Color.BLUE);
        namePanel.add(nameLabel[devicesToPlot.length]);
        graphPanel.add(namePanel, BorderLayout.WEST);
               
        // deal with device reading labels at center of graphPanel; updated during DAQ 
        readingPanel = new JPanel();
        readingPanel.setLayout(new GridLayout(devicesToPlot.length + 1, 1)); // need to leave room at the bottom for the average value
        readingLabel = new JLabel[devicesToPlot.length + 1];

        for (int i = 0; i < devicesToPlot.length; i++) {
            readingLabel[i] = new JLabel("No Data Yet        ");
            readingPanel.add(readingLabel[i]);
        }
        readingLabel[devicesToPlot.length] = new JLabel("No Data Yet        ");
        
        readingPanel.add(readingLabel[devicesToPlot.length]); // add in the label for vacuuum devices' average pressure
        graphPanel.add(readingPanel, BorderLayout.CENTER);
       
        //------ plotting section --------------------
        String domain = "Device Name";
        String range = "Pressure ( Torr )";

        CategoryAxis domainAxis = new CategoryAxis(domain);
        // The initial bounds come from setPlotRanges. Auto-range is turned off so only scaling
        // changes the range later.
        rangeAxis = new PbarVacuumPlot(range, Axis.DEFAULT_AXIS_LABEL_FONT, minAxisValue, maxAxisValue);
        rangeAxis.setAutoRange(false);
        
        BarRenderer barRenderer = new BarRenderer();
        
             
        //  prepare a dataset
        dataSet = new DefaultCategoryDataset();
        title = plotTitle.toString();

        for (int k = 0; k < deviceValues.length; k++) {
            for (int i = 0; i < deviceValues[0].length; i++) {
                dataSet.addValue(deviceValues[k][i], title, devicesToPlot[i]);
            }
        }

        // set up chart
        chart = ChartFactory.createBarChart(title, domain, range, dataSet, PlotOrientation.HORIZONTAL, true, true, false);
        plot = chart.getPlot();

        ((CategoryPlot) plot).setRangeAxis(rangeAxis);
        ((CategoryPlot) plot).setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        
        // set a gradient fill and draw it to the screen
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 1000, Color.blue));
        // Chart panel with property, save and print menu entries and tooltips, but zooming turned
        // off.
        chartPanel = new ChartPanel(chart, true, true, true, false, true);
        graphPanel.add(chartPanel, BorderLayout.EAST);
        
        // finally, add button panel for DAQ control actions
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new FlowLayout());
        // New start and stop buttons replace those of any previous panel. Stop stays disabled
        // until a job is started.
        startButton = new JButton(" Start Data Aquisition and Plotting ");
        stopButton = new JButton(" Stop Data Aquisition and Plotting ");
        stopButton.setEnabled(false);
        startButton.setEnabled(true);
        // One Action instance listens to both buttons and tells them apart by event source.
        actionListener = new Action();
        stopButton.addActionListener(actionListener);
        startButton.addActionListener(actionListener);
        buttonPanel.add(startButton);
        buttonPanel.add(stopButton);
        
        buttonPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        graphPanel.add(buttonPanel, BorderLayout.SOUTH);
         
        // The panel takes the centre region left by the placeholder or the old panel.
        getContentPane().add(graphPanel, BorderLayout.CENTER);
        pack();
        // Already true when called from getDeviceNames; it stays true so the next selection
        // removes this panel.
        firstPlot = true;
        displaySomeStatus("Time: " + timeStamper() + " Graph setup complete for " + title);
        publishMessage("Time: " + timeStamper() + " Graph setup complete for " + title);
    } // end of makeGraphPanel()

} // end of Class PbarVacuumPlotting
