package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class LinacWireScan extends JControlsFrame implements DbServer.Constants {

    // GUI objects
    JTabbedPane     scanTabbedPane;
    /**
     * One plot panel per module, indexed the same way as scanChart and fitPolyGaussianData.
     */
    JPanel[]        plotPanel;
    ApplicationMessageWindow messageWindow;
    Chart           scanChart[][];
    FitPolyGaussianData fitPolyGaussianData[][];

    /**
     * Default DAQ clock event for intensity readings. It is sent in hex, so 29 becomes "1d".
     */
    int    daqClockEvent   = 29;
    /**
     * Refers to Wire's array itself, so a change made through either name shows in both.
     */
    public static String daqIntensityDevices[][] = Wire.daqIntensityDevices;

    // Non-wire intensity devices
    static String linacIntensityDevice   = "L:D7TOR";
    static String hMinusIntensityDevice  = "L:HTOR4";
    static String iMinusIntensityDevice  = "L:ITOR1";

    // Tab titles, one per scan module
    static String scanTabbedPaneTitle[]    = {
        "Module 0",
        "Module 1",
        "Module 2",
        "Module 3",
        "Module 4",
        "Module 5",
        "Module 6",
        "Module 7",
        "Up Chop",
        "Up Q2",
        "400 Lamb",
        "400 DQD4",
        "400 USpec",
        "400 SADump"};

    static String scanDevice[];
    /**
     * One step size per tab, in the same order as scanTabbedPaneTitle; both arrays must keep the
     * same length.
     */
    static double deltaScanmm[] = {.1,.1,.1,.1,.1,.1,.1,.1,.1,.1,.1,.1,.1,.1};

    /**
     * These flags are static, so they are shared by all modules and set from the global dialog.
     */
    static boolean goToStartPosition = true;
    static boolean fixedStepSize = true;
    static boolean motorSteps = true; // True = in steps, False = mm

    // Scan runners, one per module
    DoScan              doScan[];

    // Plot presets that can be changed from GUI
    static double plotYMin[]         = {0, 0, 0, 0, 0, 0};
    /**
     * Each plot limit array has six entries, one per plot type. By default the Y maximum is below
     * the Y minimum.
     */
    static double plotYMax[]         = {-1, -1, -1, -1, -1, -1};
    static double plotXMin[]         = {-50, -50, -50, -50, -50, -50};
    static double plotXMax[]         = {50, 50, 50, 50, 50, 50};
    /**
     * Colors repeat every three plot types. Entry n colors plot type n.
     */
    static Color  plotColor[]        = {darkGreen, Color.orange, Color.blue,
                                        darkGreen, Color.orange, Color.blue};
    int fitType = 0; // 0 = Gaussian plus constant, 1 = Gaussian plus quadratic background
    boolean lineRadioButtonState = true;

    /**
     * Loop bound for the per-module arrays. It must not exceed the length of plotPanel, scanChart
     * or doScan.
     */
    int numModules;

    //  Latest beam intensity readings, keyed by device request
    Hashtable<String,DataPoint> intensityReadings = new Hashtable<String,DataPoint>();

    //  Data acquisition client
    final DaqClient daqClient;

    // Intensity reading jobs
    ReadingJob dmqIntensityReadingJob;

    // Listener class for "Lines/Points" radio button action
    class LineRadioButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JRadioButton)) return;

            JRadioButton rb = (JRadioButton)ae.getSource();
            // Relies on the exact button label; any label other than "Lines" selects points.
            lineRadioButtonState = rb.getText().equals("Lines");
        }
    }

    // Listener class for fit type radio button action
    class FitTypeRadioButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JRadioButton)) return;

            JRadioButton rb = (JRadioButton)ae.getSource();
            // The match uses the full label text of the buttons created below. If either label
            // changes, clicking it leaves fitType unchanged.
            if(rb.getText().equals("a + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]")) {
                fitType = 0;
            }
            else if(rb.getText().equals("a + b*x + c*x\u00B2 + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]")) {
                fitType = 1;
            }
        }
    }

    // Listener class for "Steps/mm" radio button action
    class StepsRadioButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JRadioButton)) return;

            JRadioButton rb = (JRadioButton)ae.getSource();
            // Any label other than "Steps" (here "mm") sets millimetres.
            motorSteps = rb.getText().equals("Steps");
        }
    }

    // Listener class for "Go To Start Position" checkbox action
    class GoToStartPositionCBAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JCheckBox)) return;

            JCheckBox cb = (JCheckBox)ae.getSource();
            goToStartPosition = cb.isSelected();
        }
    }

    // Listener class for "Fixed Step Size" checkbox action
    class FixedStepSizeCBAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JCheckBox)) return;

            JCheckBox cb = (JCheckBox)ae.getSource();
            fixedStepSize = cb.isSelected();
        }
    }

    // Listener class for Parameters/Module Parameters menu bar item
    class ModuleScanParamMenuButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // The selected tab index is used directly as the module index, so tab order must match
            // the order of doScan and scanTabbedPaneTitle.
            int i = scanTabbedPane.getSelectedIndex();
            // Scan parameters for a module cannot be edited while that module is scanning.
            if (doScan[i].getScanning()) {
                messageWindow.info("Parameter changes during scan are not allowed", Color.red);
                return;
            }

            int myClockEvent = daqClockEvent;

            // Modal dialog. This call does not return until the user closes it.
            final JDialog moduleParametersFrame = new JDialog(LinacWireScan.this, scanTabbedPaneTitle[i] + " Scan Parameters", true);
            moduleParametersFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            moduleParametersFrame.setSize(new Dimension(350, 175));
            moduleParametersFrame.setBackground(Color.white);
            moduleParametersFrame.getContentPane().setLayout(new BorderLayout());

            JPanel moduleParametersPanel = new JPanel();
            moduleParametersPanel.setBackground(Color.white);
            moduleParametersPanel.setLayout(new BorderLayout());

            //  Scan parameters panel
            JTable jtable = new ModuleScanParametersJTable(i);
            // Leaves 20 pixels of the dialog height for the table header.
            jtable.setPreferredScrollableViewportSize(new Dimension(moduleParametersFrame.getWidth(), moduleParametersFrame.getHeight()-20));
            jtable.setBackground(Color.white);

            JPanel scanParametersPanel = new JPanel();
            scanParametersPanel.setBackground(Color.white);
            scanParametersPanel.setLayout(new BorderLayout());
            scanParametersPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Scan Parameters", TitledBorder.CENTER, TitledBorder.TOP));
            scanParametersPanel.add(jtable, BorderLayout.CENTER);
            scanParametersPanel.add(jtable.getTableHeader(), BorderLayout.PAGE_START);

            moduleParametersPanel.add(scanParametersPanel, BorderLayout.NORTH);

            moduleParametersFrame.getContentPane().add(moduleParametersPanel, BorderLayout.CENTER);

            JButton okButton = new JButton("OK");
            // OK only closes the dialog. The table edits and the check box changes were already
            // applied.
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        moduleParametersFrame.setVisible(false);
                        moduleParametersFrame.dispose();
                    }
                }
            );
            JPanel buttonPanel = new WhiteJPanel();
            buttonPanel.add(okButton);
            moduleParametersFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            moduleParametersFrame.setLocationRelativeTo(LinacWireScan.this);
            moduleParametersFrame.setVisible(true);
        }
    }

    // Listener class for Parameters/Global Scan Parameters menu bar item
    class GlobalScanParamMenuButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Global settings affect every module, so a scan running on any one of them blocks the
            // dialog.
            for(int i = 0; i < doScan.length; ++i) {
                if (doScan[i].getScanning()) {
                    messageWindow.info("Parameter changes during scan are not allowed", Color.red);
                    return;
                }
            }

            // Snapshot of the clock event taken before the modal dialog opens, checked after it
            // closes.
            int myClockEvent = daqClockEvent;

            final JDialog moduleParametersFrame = new JDialog(LinacWireScan.this, "Global Scan Parameters", true);
            moduleParametersFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            moduleParametersFrame.setSize(new Dimension(350, 275));
            moduleParametersFrame.setBackground(Color.white);
            moduleParametersFrame.getContentPane().setLayout(new BorderLayout());

            JPanel moduleParametersPanel = new JPanel();
            moduleParametersPanel.setBackground(Color.white);
            moduleParametersPanel.setLayout(new BorderLayout());

            // Check boxes panel
            JPanel checkboxPanel = new JPanel();
            checkboxPanel.setBackground(Color.white);
            checkboxPanel.setLayout(new BorderLayout());

            JPanel moduleCBParamsPanel = new JPanel();
            moduleCBParamsPanel.setBackground(Color.white);
            moduleCBParamsPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            JCheckBox checkBox = new JCheckBox("Go To Start Position");
            checkBox.setBackground(Color.white);
            // The check boxes start from the current static flags. Their listeners apply each
            // click at once, so there is no cancel; closing the window keeps the changes.
            if(goToStartPosition) checkBox.setSelected(true);
            else checkBox.setSelected(false);
            checkBox.addActionListener(new GoToStartPositionCBAction());
            c.gridx = 0; c.gridy = 0; c.anchor = GridBagConstraints.LINE_START;
            moduleCBParamsPanel.add(checkBox, c);

            checkBox = new JCheckBox("Fixed Step Size");
            checkBox.setBackground(Color.white);
            if(fixedStepSize) checkBox.setSelected(true);
            else checkBox.setSelected(false);
            checkBox.addActionListener(new FixedStepSizeCBAction());
            c.gridx = 0; c.gridy = 1; c.anchor = GridBagConstraints.LINE_START;
            moduleCBParamsPanel.add(checkBox, c);

            JPanel scanDeltaPanel = new JPanel();
            scanDeltaPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Scan Delta Type", TitledBorder.CENTER, TitledBorder.TOP));
            scanDeltaPanel.setBackground(Color.white);
            ButtonGroup scanDeltaGroup = new ButtonGroup();
            JRadioButton stepsButton = new JRadioButton("Steps");
            stepsButton.setBackground(Color.white);
            stepsButton.addActionListener(new StepsRadioButtonListener());
            scanDeltaGroup.add(stepsButton);
            scanDeltaPanel.add(stepsButton);

            JRadioButton mmButton = new JRadioButton("mm");
            mmButton.setBackground(Color.white);
            mmButton.addActionListener(new StepsRadioButtonListener());
            scanDeltaGroup.add(mmButton);
            scanDeltaPanel.add(mmButton);

            // The radio button shows the current motorSteps value. Selecting it in code does not
            // fire the listener.
            if(motorSteps) stepsButton.setSelected(true);
            else mmButton.setSelected(true);

            // The delta-type panel spans both check box rows. The constraints object is reused, so
            // gridheight stays 2 for anything added after it.
            c.gridx = 1; c.gridy = 0; c.gridheight = 2; c.anchor = GridBagConstraints.LINE_END;
            moduleCBParamsPanel.add(scanDeltaPanel, c);

            checkboxPanel.add(moduleCBParamsPanel, BorderLayout.CENTER);

            JTable jtable = new ClockEventJTable();
            jtable.setPreferredScrollableViewportSize(new Dimension(moduleParametersFrame.getWidth(), moduleParametersFrame.getHeight()-20));
            jtable.setBackground(Color.white);

            JPanel clockPanel = new JPanel();
            clockPanel.setBackground(Color.white);
            clockPanel.setLayout(new BorderLayout());
            clockPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DAQ Clock Event", TitledBorder.CENTER, TitledBorder.TOP));
            clockPanel.add(jtable, BorderLayout.CENTER);
            clockPanel.add(jtable.getTableHeader(), BorderLayout.PAGE_START);

            checkboxPanel.add(clockPanel, BorderLayout.SOUTH);
            moduleParametersPanel.add(checkboxPanel, BorderLayout.CENTER);

            // Fit type panel
            JPanel fitTypePanel = new JPanel();
            fitTypePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Fit Type", TitledBorder.CENTER, TitledBorder.TOP));
            fitTypePanel.setBackground(Color.white);
            fitTypePanel.setLayout(new GridLayout(2,2));
            ButtonGroup fitTypeGroup = new ButtonGroup();
            JRadioButton gaussianButton = new JRadioButton("a + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]");
            gaussianButton.setBackground(Color.white);
            gaussianButton.addActionListener(new FitTypeRadioButtonListener());
            fitTypeGroup.add(gaussianButton);
            fitTypePanel.add(gaussianButton);

            JRadioButton polyGaussianButton = new JRadioButton("a + b*x + c*x\u00B2 + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]");
            polyGaussianButton.setBackground(Color.white);
            polyGaussianButton.addActionListener(new FitTypeRadioButtonListener());
            fitTypeGroup.add(polyGaussianButton);
            fitTypePanel.add(polyGaussianButton);

            // Selects the button that matches the current fit type.
            if(fitType == 0) {
                gaussianButton.setSelected(true);
            }
            else if(fitType == 1) {
                polyGaussianButton.setSelected(true);
            }
            else { // If fitType is some other value, set to default
                // Any other value is reset to the Gaussian-plus-constant fit so that one button is
                // always selected.
                fitType = 0;
                gaussianButton.setSelected(true);
            }
            moduleParametersPanel.add(fitTypePanel, BorderLayout.SOUTH);

            moduleParametersFrame.getContentPane().add(moduleParametersPanel, BorderLayout.CENTER);

            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        moduleParametersFrame.setVisible(false);
                        moduleParametersFrame.dispose();
                    }
                }
            );
            JPanel buttonPanel = new WhiteJPanel();
            buttonPanel.add(okButton);
            moduleParametersFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            moduleParametersFrame.setLocationRelativeTo(LinacWireScan.this);
            moduleParametersFrame.setVisible(true);

            // The dialog is modal, so setVisible(true) above returns only after it closes;
            // comparing with the value saved before it opened means the intensity job is rebuilt
            // only when the clock event really changed.
            if(myClockEvent != daqClockEvent) {
                // The old job is disposed before the new one is made, so readings tied to the old
                // event stop arriving once the new job exists.
                if(dmqIntensityReadingJob != null) dmqIntensityReadingJob.dispose();

                // Readings taken on the old event are dropped so they are not mixed with readings
                // taken on the new one.
                synchronized(intensityReadings) {
                    intensityReadings.clear();
                }

                // Reset clock event on intensities
                Set<String> deviceSet = new HashSet<String>();
                for(int j = 0; j < daqIntensityDevices.length; ++j) {
                    // Each request reads as device + "@e," + event in hex + ",H,0". With event 29
                    // this gives "L:D7TOR@e,1d,H,0". The set drops any device listed twice.
                    for(int k = 0; k < daqIntensityDevices[j].length; ++k) deviceSet.add(daqIntensityDevices[j][k] + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                }
                deviceSet.add(linacIntensityDevice + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                deviceSet.add(hMinusIntensityDevice + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                deviceSet.add(iMinusIntensityDevice + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                // One job covers every wire intensity device plus the three non-wire devices, all
                // on the same clock event.
                dmqIntensityReadingJob = daqClient.createReadingJob(deviceSet);
                dmqIntensityReadingJob.addDataCallback(new DMQIntensityReadingCallback());
            }
        }
    }

    // Listener class for Parameters/Global Plot Parameters menu bar item
    class GlobalPlotParamMenuButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            for(int i = 0; i < doScan.length; ++i) {
                if (doScan[i].getScanning()) {
                    messageWindow.info("Parameter changes during scan are not allowed", Color.red);
                    return;
                }
            }

            final JDialog plotParametersFrame = new JDialog(LinacWireScan.this, "Global Plot Parameters", true);
            plotParametersFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            plotParametersFrame.setSize(new Dimension(550, 300));
            plotParametersFrame.setBackground(Color.white);
            plotParametersFrame.getContentPane().setLayout(new BorderLayout());

            JPanel plotParametersPanel = new JPanel();
            plotParametersPanel.setBackground(Color.white);
            plotParametersPanel.setLayout(new BorderLayout());

            JTable jtable = new PlotParametersJTable();
            jtable.setPreferredScrollableViewportSize(new Dimension(plotParametersFrame.getWidth(), plotParametersFrame.getHeight()-20));
            jtable.setBackground(Color.white);

            JPanel plotLimitsPanel = new JPanel();
            plotLimitsPanel.setBackground(Color.white);
            plotLimitsPanel.setLayout(new BorderLayout());
            plotLimitsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Plot Limits", TitledBorder.CENTER, TitledBorder.TOP));
            plotLimitsPanel.add(jtable, BorderLayout.CENTER);
            plotLimitsPanel.add(jtable.getTableHeader(), BorderLayout.PAGE_START);
            plotParametersPanel.add(plotLimitsPanel, BorderLayout.CENTER);

            JPanel otherPlotOptionsPanel = new JPanel();
            otherPlotOptionsPanel.setBackground(Color.white);
            otherPlotOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Other Plot Options", TitledBorder.CENTER, TitledBorder.TOP));
            JPanel plotDisplayPanel = new JPanel();
            plotDisplayPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
            plotDisplayPanel.setBackground(Color.white);
            ButtonGroup lineRadioButtonGroup = new ButtonGroup();
            JRadioButton linesButton = new JRadioButton("Lines");
            linesButton.setBackground(Color.white);
            linesButton.addActionListener(new LineRadioButtonListener());
            lineRadioButtonGroup.add(linesButton);
            plotDisplayPanel.add(linesButton);

            JRadioButton pointsButton = new JRadioButton("Points");
            pointsButton.setBackground(Color.white);
            pointsButton.addActionListener(new LineRadioButtonListener());
            lineRadioButtonGroup.add(pointsButton);
            plotDisplayPanel.add(pointsButton);

            if(lineRadioButtonState) linesButton.setSelected(true);
            else pointsButton.setSelected(true);

            otherPlotOptionsPanel.add(plotDisplayPanel);
            plotParametersPanel.add(otherPlotOptionsPanel, BorderLayout.SOUTH);

            plotParametersFrame.getContentPane().add(plotParametersPanel, BorderLayout.CENTER);

            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        plotParametersFrame.setVisible(false);
                        plotParametersFrame.dispose();
                    }
                }
            );
            JPanel buttonPanel = new WhiteJPanel();
            buttonPanel.add(okButton);
            plotParametersFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            plotParametersFrame.setLocationRelativeTo(LinacWireScan.this);
            // Modal, so the charts below are rebuilt only after the dialog closes. They are
            // rebuilt every time, even if no limit was changed.
            plotParametersFrame.setVisible(true);

            // Rebuild the charts with the new plot parameters
            for(int i = 0; i < numModules; ++i) {
                // Old charts are removed before new ones are added; without this each rebuild
                // would stack another set of charts in the panel.
                plotPanel[i].removeAll();
                for(int j = 0; j < xDevices[i].length; ++j){
                    // plotType values index the six-entry plot limit and color arrays, so they
                    // must lie in 0 to 5.
                    int plotTypeIndex = plotType[i][j];
                    scanChart[i][j] = createWireScanChart(
                        xDevices[i][j],
                        plotXMin[plotTypeIndex],
                        plotXMax[plotTypeIndex],
                        deltaScanmm[i],
                        yDevices[i][j],
                        plotYMin[plotTypeIndex],
                        plotYMax[plotTypeIndex],
                        plotColor[plotTypeIndex]);
                    plotPanel[i].add(scanChart[i][j]);

                    // Fit data is recreated for each new chart, so it never points at a chart that
                    // was just removed.
                    fitPolyGaussianData[i][j] = new FitPolyGaussianData(
                        scanChart[i][j],
                        scanDevice[i],
                        xDevices[i][j],
                        yDevices[i][j]);
                }
                // Re-lays out the panel after its children were replaced.
                plotPanel[i].validate();
            }
        }
    }
}
