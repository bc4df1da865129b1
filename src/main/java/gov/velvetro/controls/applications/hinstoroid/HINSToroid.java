/*
 * Runs a Swing monitor for six devices whose name roots are listed in deviceRoots. Two DAQ jobs
 * deliver scalar readings and waveform arrays to this frame's synchronized callbacks, which only
 * store the values in per-device arrays. The main loop wakes every UPDATE_TIME milliseconds and
 * copies those arrays into the result labels and charts through updateComponents and updateGraph.
 * The configuration combo picks one row of indices, and createDisplay then rebuilds the whole
 * content pane to show the five devices that row names. Text fields write averaging counts back to
 * devices and axis limits to the charts.
 */
package gov.velvetro.controls.applications.hinstoroid;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dio.DIO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.NumberFormatter;

import pagelayout.Cell;
import pagelayout.CellGrid;
import pagelayout.EasyCell;

/**
 * Implements all three callback interfaces so that both DAQ jobs can deliver to the same object.
 * Every callback and both update methods are synchronized on this frame, so updateComponents and
 * updateGraph do not run while a callback is storing values.
 */
public class HINSToroid extends gov.velvetro.controls.framework.JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCallback
{
    /**
     * Length of each waveform buffer. readings() copies incoming arrays into buffers of this size,
     * and updateGraph builds an x axis of the same length.
     */
    private static final int ARRAY_ELEMENTS = 8000;
    /**
     * Period in milliseconds of the main refresh loop. The same value is also passed to the
     * DeltaTimeEvent that both DAQ jobs share.
     */
    private static long UPDATE_TIME = 2000;
    /**
     * Sentinel for a value that has not been received. While a value still equals it,
     * updateComponents leaves that label at its initial "no data" text.
     */
    private static double NO_DATA = -10000.0;
    private static String[] ranges =
    {
        "50, 10k: -10->0",
        "50, 10k: +-5",
        "50, 10k: 0->10",
        "50: -6->0, 10k: -5->0",
        "50: +-3, 10k: +-2.5",
        "50, 10k: 0->5",
        "50: -5->0, 10k: -2->0",
        "50: +-2.5, 10k: +-1",
        "50: 0->5, 10k: 0->2"
    };
    private static String[] modes =
    {
        "0: Multi Trigger, Soft Arm",
        "1: Multi Trigger, SYNC Arm", 
        "2: Multi Trigger, Gated",
        "3: Multi Trigger, Gated SYNC Arm",
        "4: Single Trigger, Soft Arm",
        "5: Single Trigger, SYNC Arm",
        "6: Single Trigger, Gated Arm",
        "7: Single Trigger, Gated SYNC Arm"
    };
    /**
     * Each root gets a suffix (AVG, REP, DBF and so on) to form a device name, and the callbacks
     * match incoming names by these prefixes. Positions in this array therefore define the device
     * index used by every per-device array.
     */
    String[] deviceRoots = new String[] {"H:BT1", "H:BT2", "H:BT3", "H:BT4", "H:BT5", "H:FC1"};
    /**
     * Display names parallel to deviceRoots, so locations[i] labels the device deviceRoots[i].
     */
    String[] locations = new String[] {"Ion Source", "Dump            ", "RFQ", "Spectrometer", "Cavity", "Faraday Cup"};
    /**
     * One row per configCombo entry, in the same order, each listing five device indices in
     * display order. Row 0 gives Ion Source, RFQ, Cavity, Dump, Faraday Cup; row 1 is the same
     * with Spectrometer in place of Dump. Both rows start with device 0, whose result labels are
     * HighlightLabels.
     */
    int[][] indices = new int[][] {{0, 2, 4, 1, 5}, {0, 2, 4, 3, 5}};
    /**
     * Index of the row of indices now shown. The config listener compares against it to skip
     * rebuilding for an unchanged choice.
     */
    int currentConfig = 0;
    private int nDevices;
    /**
     * Static reference set in the constructor and used as the parent of the FFT message dialog
     * inside an anonymous action.
     */
    private static JControlsFrame thisFrame;
    private JLabel configLabel;
    private JLabel controlLabel;
    private JLabel rangeLabel;
    private JLabel shotsLabel;
    private JLabel fftLabel;
    private JLabel displayLabel;
    private JLabel waveformLabel;
    private JLabel verticalMaxLabel;
    private JLabel resultsLabel;
    private JLabel label10;
    private JLabel label11;
    private JLabel label12;
    private JLabel label13;
    private JLabel label14;
    private JLabel label15;
    private JComboBox configCombo;
    private JComboBox rangeCombo;
    private JComboBox modeCombo;
    private JFormattedTextField[] shotsTextField;
    private JCheckBox fftCheckBox;
    private JComboBox waveformsCombo;
    private JLabel minLabel;
    private JFormattedTextField maxTextField;
    private JFormattedTextField minTextField;
    private JLabel[] rateLabel;
    private JLabel[] lengthLabel;
    private JLabel[] chargeLabel;
    private JLabel[] averageIntensityLabel;
    private JLabel[] currentLabel;
    private JLabel[] averageCurrentLabel;
    private Chart[] toroidCharts;
    private JLabel[] chartTitles;
    /**
     * Orange used for the result headings, for HighlightLabel and for the first location in each
     * result group.
     */
    private static Color highlight = new Color(230, 105, 5);
    private double[] repRate;
    private double[] bunchIntensity;
    private double[] bunchLength;
    private double[] bunchCurrent;
    private double[] averageIntensity;
    private double[] averageCurrent;
    /**
     * Latest averaging count per device, written only by setting(). The shots field falls back to
     * it when its text fails to parse.
     */
    private double[] nShots;
    /**
     * Waveform buffers indexed by device, each ARRAY_ELEMENTS long. They are allocated in initJobs
     * and filled by readings() from the DBF and CBF devices.
     */
    double[][] yRawData;
    double[][] yCorrectedData;
    private String[] repRateUnits;
    private String[] bunchIntensityUnits;
    private String[] bunchLengthUnits;
    private String[] bunchCurrentUnits;
    private String[] averageIntensityUnits;
    private String[] averageCurrentUnits;
    /**
     * Two-decimal format for the result labels; for example, 12.3456 is shown as 12.35.
     */
    private static NumberFormat nf = new DecimalFormat("#0.00");
    
    /**
     * Order matters here. initJobs allocates the waveform buffers that updateGraph reads, and
     * initComponents creates the charts and labels that initGraph, updateComponents and
     * createDisplay use. pack runs last so the frame is sized to the layout createDisplay built.
     */
    public HINSToroid()
    {
        thisFrame = this;
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        initJobs();
        initComponents();
        initGraph();
        updateComponents();
        updateGraph();
        createDisplay(indices[currentConfig]);
        pack();
    }
    
    /**
     * Allocates every per-device value and unit array at nDevices entries, then builds all widgets
     * and their actions. Arranging them is left to createDisplay.
     */
    private void initComponents()
    {
        nDevices = deviceRoots.length;
        nShots = new double[nDevices];
        repRate = new double[nDevices];
        repRateUnits = new String[nDevices];
        bunchLength = new double[nDevices];
        bunchLengthUnits = new String[nDevices];
        bunchCurrent = new double[nDevices];
        bunchCurrentUnits = new String[nDevices];
        bunchIntensity = new double[nDevices];
        bunchIntensityUnits = new String[nDevices];
        averageCurrent = new double[nDevices];
        averageCurrentUnits = new String[nDevices];
        averageIntensity = new double[nDevices];
        averageIntensityUnits = new String[nDevices];
        // Marks the values set here as not yet received, so updateComponents keeps their labels at
        // "no data" until a reading arrives.
        for(int i = 0; i < nDevices; ++i)
        {
            nShots[i] = NO_DATA;
            repRate[i] = NO_DATA;
            bunchLength[i] = NO_DATA;
            bunchCurrent[i] = NO_DATA;
            averageCurrent[i] = NO_DATA;
            averageIntensity[i] = NO_DATA;
            repRateUnits[i] = "";
            bunchLengthUnits[i] = "";
            bunchCurrentUnits[i] = "";
            averageCurrentUnits[i] = "";
            averageIntensityUnits[i] = "";
        }
        configLabel = new JLabel("Configuration");
        configLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
        configLabel.setForeground(Color.blue);
        configCombo = new JComboBox();
        configCombo.setModel(new DefaultComboBoxModel(new String[] { "Dump", "Spectrometer"}));
        // Rebuilds the layout when a different configuration is chosen. The selected entry's index
        // picks the row of indices.
        configCombo.addActionListener(new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                int selected = configCombo.getSelectedIndex();
                // Skips rebuilding for the index already shown. This also makes the
                // setSelectedIndex call below do nothing, while the charts are not yet created.
                if(selected != currentConfig)
                {
                    currentConfig = selected;
                    createDisplay(indices[currentConfig]);
                    pack();
                }
            }
        });
        currentConfig = 0;
        configCombo.setSelectedIndex(currentConfig);
        controlLabel = new JLabel("Control");
        controlLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
        controlLabel.setForeground(Color.blue);
        rangeLabel = new JLabel("Dynamic Range");
        rangeLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        shotsLabel = new JLabel("Shots to Average Over");
        shotsLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        shotsTextField = new JFormattedTextField[nDevices];
        for(int i = 0; i < nDevices; ++i)
        {
            shotsTextField[i] = new JFormattedTextField();
            shotsTextField[i].setFont(new Font("Tahoma", Font.BOLD, 12));
            shotsTextField[i].setColumns(2);
            // Seeds the field with the device's current averaging count. On failure the error is
            // printed and the field stays empty.
            try
            {
                AnalogData data = DIO.getDevice(deviceRoots[i] + "AVG", 13);
                shotsTextField[i].setText(Integer.toString((int)data.getAnalog()));
            }
            catch(AcnetException ae)
            {
                System.out.println("Error reading " + deviceRoots[i] + "AVG" + ": " + ae.getMessage());
            }
            // The action name carries the full AVG device name, which the handler maps back to a
            // device index.
            shotsTextField[i].setAction(new AbstractAction(deviceRoots[i] + "AVG")
            {
                public void actionPerformed(ActionEvent e)
                {
                    // n defaults to 0, and the loop keeps the last root whose AVG name prefixes
                    // the action name. With the roots shown, exactly one root matches.
                    int n = 0;
                    String deviceName = (String)getValue("Name");
                    // The action name tells which device this field belongs to
                    for(int d = 0; d < deviceRoots.length; ++d)
                        if(deviceName.startsWith(deviceRoots[d] + "AVG"))
                            n = d;
                    try
                    {
                        // The "###" format parses leading digits, so "12" gives 12. Text that does
                        // not start with a number raises the ParseException handled below.
                        DecimalFormat intFormat = new DecimalFormat("###");
                        Number num = intFormat.parse(shotsTextField[n].getText());
                        // shortValue keeps only the low 16 bits, so 40000 would be sent as -25536.
                        short val = num.shortValue();
                        System.out.println("Set nshots for device " + deviceRoots[n] + "AVG to " + val);
                        try
                        {
                            DIO.setDevice(deviceRoots[n] + "AVG", val);
                        }
                        catch(AcnetException ae)
                        {
                            System.out.println("Error setting " + deviceRoots[n] + "AVG: " + ae.getMessage());
                        }
                        // Reads the device back so the field shows the value the device holds
                        // after the set. If the read fails, the typed text stays in place.
                        try
                        {
                            AnalogData data = DIO.getDevice(deviceRoots[n] + "AVG", 13);
                            shotsTextField[n].setText(Integer.toString((int)data.getAnalog()));
                        }
                        catch(AcnetException ae)
                        {
                        }
                    }
                    catch(ParseException pe)
                    {
                        // Restores the last count delivered by setting(). Before any setting
                        // callback that value is NO_DATA, so the field shows -10000.
                        System.out.println("Invalid value " + shotsTextField[n].getText() + " for " + deviceRoots[n]  + "AVG" + ": " + pe.getMessage());
                        shotsTextField[n].setText(Integer.toString((int)nShots[n]));
                    }
                }
            });
        }
        fftLabel = new JLabel("Do FFT");
        fftLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        fftCheckBox = new JCheckBox();
        // The first click shows a dialog and disables the checkbox, so it cannot be clicked again.
        fftCheckBox.setAction(new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                JOptionPane.showMessageDialog(thisFrame, "Not currently supported");
                fftCheckBox.setEnabled(false);
            }
        });
        displayLabel = new JLabel("Display");
        displayLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
        displayLabel.setForeground(Color.blue);
        waveformLabel = new JLabel("Waveforms to Display");
        waveformLabel.setText("Waveforms to Display");
        waveformLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        waveformsCombo = new JComboBox();
        waveformsCombo.setModel(new DefaultComboBoxModel(new String[] {
        "Raw & Corrected", "Raw Only", "Corrected Only"
        }));
        verticalMaxLabel = new JLabel("Vertical Max");
        verticalMaxLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        minLabel = new JLabel();
        resultsLabel = new JLabel("Results");
        resultsLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
        resultsLabel.setForeground(Color.blue);
        label10 = new JLabel("Repetition Rate (Hz)");
        label10.setFont(new Font("Tahoma", Font.BOLD, 12));
        label10.setForeground(highlight);
        label11 = new JLabel("Bunch Length (us)");
        label11.setFont(new Font("Tahoma", Font.BOLD, 12));
        label11.setForeground(highlight);
        label12 = new JLabel("Bunch Intensity");
        label12.setFont(new Font("Tahoma", Font.BOLD, 12));
        label12.setForeground(highlight);
        label13 = new JLabel("Bunch Current");
        label13.setFont(new Font("Tahoma", Font.BOLD, 12));
        label13.setForeground(highlight);
        label14 = new JLabel("Average Intensity");
        label14.setFont(new Font("Tahoma", Font.BOLD, 12));
        label14.setForeground(highlight);
        label15 = new JLabel("Average Current");
        label15.setFont(new Font("Tahoma", Font.BOLD, 12));
        label15.setForeground(highlight);
        // Each result array gets a HighlightLabel at index 0. This matches the highlighted
        // location name that createDisplay puts first, since every row of indices starts with
        // device 0.
        rateLabel = new JLabel[nDevices];
        rateLabel[0] = new HighlightLabel("no data");
        for(int i = 1; i < rateLabel.length; ++i)
            rateLabel[i] = new JLabel("no data");
        lengthLabel = new JLabel[nDevices];
        lengthLabel[0] = new HighlightLabel("no data");
        for(int i = 1; i < lengthLabel.length; ++i)
            lengthLabel[i] = new JLabel("no data");
        chargeLabel = new JLabel[nDevices];
        chargeLabel[0] = new HighlightLabel("no data");
        for(int i = 1; i < chargeLabel.length; ++i)
            chargeLabel[i] = new JLabel("no data");
        currentLabel = new JLabel[nDevices];
        currentLabel[0] = new HighlightLabel("no data");
        for(int i = 1; i < currentLabel.length; ++i)
            currentLabel[i] = new JLabel("no data");
        averageIntensityLabel = new JLabel[nDevices];
        averageIntensityLabel[0] = new HighlightLabel("no data");
        for(int i = 1; i < averageIntensityLabel.length; ++i)
            averageIntensityLabel[i] = new JLabel("no data");
        averageCurrentLabel = new JLabel[nDevices];
        averageCurrentLabel[0] = new HighlightLabel("no data");
        for(int i = 1; i < averageCurrentLabel.length; ++i)
            averageCurrentLabel[i] = new JLabel("no data");
        toroidCharts = new Chart[nDevices];
        chartTitles = new JLabel[nDevices];
        // Creates a title and a chart for all six devices, including those the current
        // configuration hides, so a configuration switch reuses them.
        for(int i = 0; i < nDevices; ++i)
        {
            chartTitles[i] = new JLabel(locations[i] + " (Raw - green, Corrected - red)");
            chartTitles[i].setForeground(Color.blue);
            chartTitles[i].setFont(new Font("Tahoma", Font.BOLD, 14));
            toroidCharts[i] = new Chart();
        }
        minLabel.setText("Vertical Min");
        minLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        // Inside this method only, the local nf shadows the static two-decimal nf. The "##.#"
        // format is shared by both limit fields and by their parse calls.
        final DecimalFormat df = new DecimalFormat("##.#");
        NumberFormatter nf = new NumberFormatter(df);
        maxTextField = new JFormattedTextField(nf);
        maxTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
        maxTextField.setColumns(4);
        maxTextField.setText("1.0");
        // Applies the typed maximum to y axis 0 of all six charts, shown or hidden, so the limit
        // still holds after a configuration switch. For example, "2.5" sets every chart's maximum
        // to 2.5.
        maxTextField.setAction(new AbstractAction()
        {
           public void actionPerformed(ActionEvent e)
           {
               try
               {
                   double val = df.parse(maxTextField.getText()).doubleValue();
                   for(int i = 0; i < nDevices; ++i)
                        toroidCharts[i].getYAxis(0).setMax(val);
               }
               catch(ParseException pe)
               {
                   System.out.println("Invalid maximum Y " + pe.getMessage());
               }
           } 
        });
        minTextField = new JFormattedTextField(nf);
        minTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
        minTextField.setColumns(2);
        minTextField.setText("0.0");
        // Works like the maximum field but sets the axis minimum. An unparseable value is printed
        // and leaves the axes unchanged.
        minTextField.setAction(new AbstractAction()
        {
           public void actionPerformed(ActionEvent e)
           {
               try
               {
                   double val = df.parse(minTextField.getText()).doubleValue();
                   for(int i = 0; i < nDevices; ++i)
                        toroidCharts[i].getYAxis(0).setMin(val);
               }
               catch(ParseException pe)
               {
                   System.out.println("Invalid minimum Y " + pe.getMessage());
               }
           } 
        });
    }
    /**
     * Builds two sets of device items and starts one DaqJob for each. Both jobs share one update
     * event and one DaqJobControl, and deliver through dispositions that call back into this
     * frame.
     */
    private void initJobs()
    {
        DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
        AcceleratorDevicesItem itemScaler = new AcceleratorDevicesItem();
        // Allocated here, before either job starts, so readings() has buffers to copy into and
        // updateGraph has arrays to plot.
        yRawData = new double[deviceRoots.length][];
        yCorrectedData = new double[deviceRoots.length][];
        for(int i = 0; i < deviceRoots.length; ++i)
        {
            yRawData[i] = new double[ARRAY_ELEMENTS];
            yCorrectedData[i] = new double[ARRAY_ELEMENTS];
        }
        // Seven scalar devices per root, 42 items in all. Their values arrive in reading(), which
        // ignores AVG names; nShots is updated only by setting().
        for(int i = 0; i < deviceRoots.length; ++i)
        {
            itemScaler.addDevice(new AcceleratorDevice(deviceRoots[i] + "AVG", 13, 0, 0));
            itemScaler.addDevice(new AcceleratorDevice(deviceRoots[i] + "REP", 12, 0, 0));
            itemScaler.addDevice(new AcceleratorDevice(deviceRoots[i] + "BPW", 12, 0, 0));
            itemScaler.addDevice(new AcceleratorDevice(deviceRoots[i] + "Q", 12, 0, 0));
            itemScaler.addDevice(new AcceleratorDevice(deviceRoots[i] + "I", 12, 0, 0));
            itemScaler.addDevice(new AcceleratorDevice(deviceRoots[i] + "AVQ", 12, 0, 0));
            itemScaler.addDevice(new AcceleratorDevice(deviceRoots[i] + "AVI", 12, 0, 0));
        }
        AcceleratorDevicesItem itemChart = new AcceleratorDevicesItem();
        // Two waveform devices per root, twelve items in all, whose arrays arrive in readings().
        for(int i = 0; i < deviceRoots.length; ++i)
        {
            itemChart.addDevice(new AcceleratorDevice(deviceRoots[i] + "DBF", 12, 32000, 0));
            itemChart.addDevice(new AcceleratorDevice(deviceRoots[i] + "CBF", 12, 32000, 0));
        }
        new AcceleratorSource();
        DelegatingCallbackDisposition toScaler = new DelegatingCallbackDisposition(this);
        DelegatingCallbackDisposition toChart = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent event = new DeltaTimeEvent(UPDATE_TIME);
        DaqJobControl control = new DaqJobControl();
        DaqJob jobScaler = new DaqJob(new AcceleratorSource(), toScaler, itemScaler, event, user, control);
        DaqJob jobChart = new DaqJob(new AcceleratorSource(), toChart, itemChart, event, user, control);
        // If the first start throws, the second job is not started, and the exception is only
        // printed.
        try
        {
            jobScaler.start();
            jobChart.start();
        }
        catch(RemoteException re)
        {
            System.out.println("Exception starting job " + re.getMessage());
        }
        catch(AcnetException ae)
        {
            System.out.println("Exception starting job " + ae.getMessage());
        }
    }
    /**
     * Rebuilds the content pane from scratch for the given row of five device indices: a control
     * column with settings and results, beside a column of titled charts. Location labels are
     * created anew on each call. Value labels, titles and charts are the shared instances, so
     * their text and data carry over between configurations.
     */
    private void createDisplay(int[] indices)
    {
        // Each chart's preferred size is twice the width of its title at the same height; for
        // example, a 300 by 17 title gives a 600 by 17 chart.
        for(int i = 0; i < toroidCharts.length; ++i)
            toroidCharts[i].setPreferredSize(new Dimension(chartTitles[i].getPreferredSize().width*2, chartTitles[i].getPreferredSize().height));
        CellGrid g;
        CellGrid controlGrid;
        // Only shotsTextField[0] and [1] are placed. The repetition rate group lists the first two
        // locations of the row, while the other result groups list all five.
        g = EasyCell.grid(
            new Cell[]
            {
                EasyCell.column(
                new Cell[]
                {
                controlGrid = EasyCell.grid(
                new Object[]
                {
                    configLabel, EasyCell.skip(), EasyCell.skip(), EasyCell.eol(),
                    configCombo, EasyCell.skip(), EasyCell.skip(), EasyCell.eol(),
                    controlLabel, EasyCell.skip(), EasyCell.skip(), EasyCell.eol(),
                    shotsLabel, shotsTextField[0], shotsTextField[1], EasyCell.eol(),
                    fftLabel, fftCheckBox, EasyCell.skip(), EasyCell.eol(),
                    displayLabel, EasyCell.skip(), EasyCell.eol(),
                    waveformLabel, waveformsCombo, EasyCell.eol(),
                    verticalMaxLabel, maxTextField, EasyCell.eol(),
                    minLabel, minTextField, EasyCell.eol(),
                    resultsLabel, EasyCell.skip(), EasyCell.eol(),
                    label10, new HighlightLabel(locations[indices[0]]), rateLabel[indices[0]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[1]]), rateLabel[indices[1]], EasyCell.eol(),
                    label11, new HighlightLabel(locations[indices[0]]), lengthLabel[indices[0]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[1]]), lengthLabel[indices[1]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[2]]), lengthLabel[indices[2]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[3]]), lengthLabel[indices[3]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[4]]), lengthLabel[indices[4]], EasyCell.eol(),
                    label12, new HighlightLabel(locations[indices[0]]), chargeLabel[indices[0]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[1]]), chargeLabel[indices[1]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[2]]), chargeLabel[indices[2]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[3]]), chargeLabel[indices[3]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[4]]), chargeLabel[indices[4]], EasyCell.eol(),
                    label13, new HighlightLabel(locations[indices[0]]), currentLabel[indices[0]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[1]]), currentLabel[indices[1]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[2]]), currentLabel[indices[2]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[3]]), currentLabel[indices[3]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[4]]), currentLabel[indices[4]], EasyCell.eol(),
                    label14, new HighlightLabel(locations[0]), averageIntensityLabel[indices[0]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[1]]), averageIntensityLabel[indices[1]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[2]]), averageIntensityLabel[indices[2]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[3]]), averageIntensityLabel[indices[3]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[4]]), averageIntensityLabel[indices[4]], EasyCell.eol(),
                    label15, new HighlightLabel(locations[indices[0]]), averageCurrentLabel[indices[0]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[1]]), averageCurrentLabel[indices[1]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[2]]), averageCurrentLabel[indices[2]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[3]]), averageCurrentLabel[indices[3]], EasyCell.eol(),
                    EasyCell.skip(), new JLabel(locations[indices[4]]), averageCurrentLabel[indices[4]], EasyCell.eol()
                })
                }),
            EasyCell.column(
            new Component[]
            {
                chartTitles[indices[0]], toroidCharts[indices[0]],
                chartTitles[indices[1]], toroidCharts[indices[1]],
                chartTitles[indices[2]], toroidCharts[indices[2]],
                chartTitles[indices[3]], toroidCharts[indices[3]],
                chartTitles[indices[4]], toroidCharts[indices[4]]
            })
        });
        // Fixes the control grid's width within the outer grid and the waveform combo's height
        // within the control grid.
        g.setFixedWidth(true, new Cell[] {controlGrid});
        controlGrid.setFixedHeight(true, new Component[] {waveformsCombo});
        // Clears the components of any earlier layout before the new one is created in the same
        // pane.
        getContentPane().removeAll();
        g.createLayout(getContentPane());
    }
    /**
     * Adds zoom and an x title to each chart. Every chart after the first is tied to chart 0
     * through synchronizeAxis on axis 1.
     */
    private void initGraph()
    {
        for(int i = 0; i < nDevices; ++i)
        {
            toroidCharts[i].addInteractor(new ZoomInteractor());
            toroidCharts[i].setXScaleTitle("time (microsec)");
            if (i > 0)
                toroidCharts[i].synchronizeAxis(toroidCharts[0], 1, true);
        }
    }
    /**
     * Writes each stored value into its result label with two decimals and its units, so 4.5 with
     * units mA gives "4.50 mA". Values still at NO_DATA leave their label unchanged. Labels of
     * hidden devices are updated too, so they are current when shown.
     */
    private synchronized void updateComponents()
    {
        for(int i = 0; i < nDevices; ++i)
        {
            if(repRate[i] != NO_DATA)
                rateLabel[i].setText(nf.format(repRate[i]) + " " + repRateUnits[i]);
            if(bunchLength[i] != NO_DATA)
                lengthLabel[i].setText(nf.format(bunchLength[i]) + " " + bunchLengthUnits[i]);
            if(bunchIntensity[i] != NO_DATA)
                chargeLabel[i].setText(nf.format(bunchIntensity[i]) + " " + bunchIntensityUnits[i]);
            if(bunchCurrent[i] != NO_DATA)
                currentLabel[i].setText(nf.format(bunchCurrent[i]) + " " + bunchCurrentUnits[i]);
            if(averageIntensity[i] != NO_DATA)
                averageIntensityLabel[i].setText(nf.format(averageIntensity[i]) + " " + averageIntensityUnits[i]);
            if(averageCurrent[i] != NO_DATA)
                averageCurrentLabel[i].setText(nf.format(averageCurrent[i]) + " " + averageCurrentUnits[i]);
        }
    }
    /**
     * On each call, replaces all renderers of every chart according to the waveform selection.
     * Index 0 draws both traces, 1 draws only raw in green, and 2 draws only corrected in red.
     */
    private synchronized void updateGraph()
    {
        int wf = waveformsCombo.getSelectedIndex();
        // X values are spaced 0.15 apart, so the 8000 samples span 0 to 1199.85 on the time axis,
        // and sample 100 sits at 15.0.
        double[] xData = new double[yRawData[0].length];
        for(int i = 0; i < xData.length; ++i)
            xData[i] = 0.15*i;
        for(int i = 0; i < toroidCharts.length; ++i)
        {
            toroidCharts[i].removeAllRenderers();
            if(wf == 0 || wf == 1)
            {
                PolylineChartRenderer rawRenderer = new PolylineChartRenderer();
                rawRenderer.setStyle(0, new Style(Color.GREEN, Color.GREEN));
                rawRenderer.setDataSource(new DefaultDataSource(new DefaultDataSet(locations[i] + " Raw Data", xData, yRawData[i])));
                toroidCharts[i].addRenderer(rawRenderer);
            }
            if(wf == 0 || wf == 2)
            {
                PolylineChartRenderer correctedRenderer = new PolylineChartRenderer();
                correctedRenderer.setStyle(0, new Style(Color.RED, Color.RED));
                correctedRenderer.setDataSource(new DefaultDataSource(new DefaultDataSet(locations[i] + " Corrected Data", xData, yCorrectedData[i])));
                toroidCharts[i].addRenderer(correctedRenderer);
            } 
        }
    }
    /**
     * Stores one scalar value and its units under the device whose root plus suffix prefixes the
     * incoming name. For example, H:BT3BPW sets bunchLength[2]. Labels change only at the next
     * updateComponents, and AVG names match none of these suffixes.
     */
    public synchronized void reading(WhatDaq item, int element, int error, Date date, CollectionContext context, double value)
    {
        String device = item.getDeviceName();
        String units = item.getUnitsString("");
        for(int i = 0; i < nDevices; ++i)
        {
            if(device.startsWith(deviceRoots[i] + "REP"))
            {
                repRate[i] = value;      
                repRateUnits[i] = units;
            }
            if(device.startsWith(deviceRoots[i] + "BPW"))
            {
                bunchLength[i] = value;
                bunchLengthUnits[i] = units;
            }
            if(device.startsWith(deviceRoots[i] + "Q"))
            {
                bunchIntensity[i] = value;
                bunchIntensityUnits[i] = units;
            }
            if(device.startsWith(deviceRoots[i] + "I"))
            {
                bunchCurrent[i] = value;
                bunchCurrentUnits[i] = units;
            }
            if(device.startsWith(deviceRoots[i] + "AVQ"))
            {
                averageIntensity[i] = value;
                averageIntensityUnits[i] = units;
            }
            if(device.startsWith(deviceRoots[i] + "AVI"))
            {
                averageCurrent[i] = value;
                averageCurrentUnits[i] = units;
            }

        }
    }
    /**
     * JLabel drawn in the highlight colour, used for the first device in each result group.
     */
    class HighlightLabel extends JLabel
    {
        HighlightLabel(String text)
        {
            super(text);
            setForeground(highlight);
        }
    }
    /**
     * Records the averaging count reported for an AVG device. It is only read back when the shots
     * field rejects its text.
     */
    public synchronized void setting(WhatDaq item, int element, int error, Date date, CollectionContext context, double value)
    {
        String device = item.getDeviceName();
        for(int i = 0; i < nDevices; ++i)
            if(device.startsWith(deviceRoots[i] + "AVG"))
                nShots[i] = value;
    }
    /**
     * Copies an incoming waveform into the raw buffer for DBF devices or the corrected buffer for
     * CBF devices. The array must be no longer than ARRAY_ELEMENTS, or arraycopy throws. A shorter
     * array overwrites only the leading samples and leaves the rest from earlier data.
     */
    public synchronized void readings(WhatDaq item, int element, int error, Date date, CollectionContext context, double[] values)
    {
        String device = item.getDeviceName();
        for(int i = 0; i < nDevices; ++i)
        {
            if(device.startsWith(deviceRoots[i] + "DBF"))
            {
                System.arraycopy(values, 0, yRawData[i], 0, values.length);
            }
            if(device.startsWith(deviceRoots[i] + "CBF"))
            {
                System.arraycopy(values, 0, yCorrectedData[i], 0, values.length);
            }
        }
    }
    /**
     * ApplicationManager.init must run before the frame is built, since initJobs asks it for the
     * DAQ user. The loop then refreshes labels and charts every UPDATE_TIME milliseconds. It exits
     * the process when interrupted, or once the frame is no longer displayable, which disposing it
     * on close brings about.
     */
    public static void main(String[] args)
    {
        ApplicationManager.init(args);
        HINSToroid ht = new HINSToroid();
        while(true)
        {
            try
            {
                Thread.sleep(UPDATE_TIME);
            }
            catch(InterruptedException ie)
            {
                System.exit(0);
            }
            if(!ht.isDisplayable())
                System.exit(0);
            System.currentTimeMillis();
            ht.updateComponents();
            ht.updateGraph();
        }
    }

    /**
     * Sets the window title.
     */
    protected void jbInit() throws Exception {
        setTitle("HINSToroid"); 
    }
}
