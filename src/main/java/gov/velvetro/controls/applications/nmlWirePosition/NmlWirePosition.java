/*
 * Shows wire position monitor readings in a Swing frame. A data acquisition job reads 24 devices,
 * and its reading and readings callbacks store each scalar or array value in the shared
 * DataBuffer, chosen by device index. A timer task starts 4000 ms after construction and repeats
 * every 1500 ms; it copies positions, differences from a golden file, and intensities out of the
 * buffer into two position charts, two difference charts and a three-row table. A combo box lists
 * golden files stored in the database; choosing one loads its 21 stored values into the buffer and
 * flags that row as golden, and at startup the flagged row is preselected. The job is started in
 * the constructor, stopped on dispose, and dropped and rebuilt as the DAE connection goes and
 * returns.
 */
package gov.velvetro.controls.applications.nmlWirePosition;

import cern.jdve.Chart;
import cern.jdve.InteractorsToolbar;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Implements both reading callbacks so that the single job built by initJob can deliver scalar and
 * array results to this frame, and listens for DAE status changes to stop or rebuild that job.
 */
public class NmlWirePosition extends JControlsFrame implements ReadingCallback, ReadingArrayCallback,
        DbServer.Constants, DaeConnectionListener
{
    private static final long serialVersionUID = 1L;

    private JPanel settingPanel;

    private JPanel plotPane;

    private JPanel diffPane;

    private JPanel central, tableSizer;

    private JPanel messagePanel;

    JSplitPane centerPane;

    /**
     * Static so that setMessage, updateGoldenFileChooser and the other static helpers can report;
     * each newly constructed frame replaces it.
     */
    private static ApplicationMessageWindow messageWindow;

    private final int NUMBER_OF_POINTS = 7;

    /**
     * X positions (the axis is titled mm) of the nine points in each position plot. They are
     * filled in the constructor and shared by both position charts.
     */
    private static final double[] xVals = new double[9];

    private Chart horzChart, vertChart, horzDiffChart, vertDiffChart;

    private JButton ffts, save, compare;

    private JLabel spacer, dateTime;

    /**
     * Static so that updateGoldenFileChooser and addChooserEntry can rebuild it without an
     * instance. It holds one entry per database row, newest file id first.
     */
    private static JComboBox goldenFileSelect;

    /**
     * Average labels written by Updater on each tick; avHpos and avVpos are placed in chart
     * footers by createChart.
     */
    private static JLabel avHpos, avVpos, avHDiff, avVDiff;

    public FFtPlot fftPlots;

    /**
     * Scratch value that createChart sets just before building each history button. Each button
     * copies it when created, so later overwrites do not change buttons already built.
     */
    public String historyDevices;

    public SaveFile saveScreen;

    private DaqJob pJob;

    private JTable displayTable;

    /**
     * All 24 devices go into one job: seven horizontal, seven vertical, seven array devices (the
     * [] suffix), then three more. The callbacks route results by device index, not by this order.
     */
    private String[] posNames = { "N:WMH01", "N:WMH02", "N:WMH03", "N:WMH04", "N:WMH05", "N:WMH06", "N:WMH07",
            "N:WMV01", "N:WMV02", "N:WMV03", "N:WMV04", "N:WMV05", "N:WMV06", "N:WMV07", "N:WMI01[]", "N:WMI02[]",
            "N:WMI03[]", "N:WMI04[]", "N:WMI05[]", "N:WMI06[]", "N:WMI07[]", "N:WM1AIN", "N:WM1AVP", "N:WM1AHP" };

    /**
     * Sized 24 here, but setSelectedFile replaces it with the 21-value array returned by
     * goldenValuesUpdate.
     */
    private static double[] goldenValues = new double[24];

    private double avHzPos, avVtPos, avInt;

    private Style[] myStyle = { new Style(Color.RED, Color.red), new Style(Color.green, Color.green),
            new Style(Color.blue, Color.blue) };

    private static final Color backgroundColor = new Color(200, 220, 240);

    /**
     * Shared store written by the acquisition callbacks and read by getDataSet and Updater. Each
     * new frame replaces it.
     */
    public static DataBuffer myDataBuffer;

    /**
     * Creates the application for the wire position monitor.
     */
    public static void main(String[] args)
    {
        // Must run before the frame is built, because the constructor's job setup obtains its user
        // through ApplicationManager.
        ApplicationManager.init(args);
        new NmlWirePosition();
    }

    /**
     * initializes data fields and buttons.
     */
    public NmlWirePosition()
    {
        super();
        setPreferredSize(new Dimension(600, 200));
        // Created before the charts and the golden file selection, because getDataSet reads it and
        // setSelectedFile stores golden values into it.
        myDataBuffer = new DataBuffer();

        // goldenValues is static, so it is zeroed here until setSelectedFile loads a file.
        for (int i = 0; i < goldenValues.length; i++)
        {
            goldenValues[i] = 0.0;
        }

        xVals[0] = 0.0;
        xVals[1] = 787.0;
        xVals[2] = 1860.0;
        // Each later point adds its spacing to the one before: xVals[3] = 1860 + 2497.5 = 4357.5,
        // and the chain ends at xVals[8] = 13750.
        xVals[3] = xVals[2] + 2497.5;
        xVals[4] = xVals[3] + 2497.5;
        xVals[5] = xVals[4] + 2425.0;
        xVals[6] = xVals[5] + 2425.0;
        xVals[7] = xVals[6] + 523.0;
        xVals[8] = xVals[7] + 1522.0;

        // Made first: the golden file choice below reports its database errors here.
        messageWindow = new ApplicationMessageWindow(5, 80);
        messageWindow.setMaximumSize(new Dimension(100, 30));
        messageWindow.setBackground(Color.black);

        settingPanel = new JPanel();

        save = new JButton("Save/View File");
        ffts = new JButton("FFTs");
        settingPanel.add(save);
        settingPanel.add(ffts);

        settingPanel.add(new JLabel("Golden File ="));

        goldenFileSelect = new JComboBox<>();
        // The chooser must be filled before the index mapping below, which uses its item count.
        updateGoldenFileChooser();
        // This is the inverse of the mapping in setSelectedFile: golden id g with n entries
        // selects index n - g. The selection is set before the listener is attached, so it does
        // not trigger a second setSelectedFile. With no golden file (id 0) the chooser keeps its
        // first entry, the newest file.
        int goldenFile = getGoldenFile();
        if (goldenFile != 0)
            goldenFileSelect.setSelectedIndex(goldenFileSelect.getItemCount() - goldenFile);
        // Called directly because the listener is not attached yet. It also rewrites the golden
        // flag, so with no flagged row the newest file, at index 0 with id n, becomes golden.
        setSelectedFile();
        goldenFileSelect.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                setSelectedFile();
            }
        });
        settingPanel.add(goldenFileSelect);

        dateTime = new JLabel();
        spacer = new JLabel("             ");
        settingPanel.add(spacer);
        settingPanel.add(dateTime);

        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The first click creates the SaveFile window; later clicks call setVisible(true)
                // on the same instance instead of building another. The FFT button below follows
                // the same pattern.
                if (saveScreen == null)
                {
                    saveScreen = new SaveFile();
                }
                else
                {
                    saveScreen.setVisible(true);
                }
            }
        });

        ffts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (fftPlots == null)
                {
                    fftPlots = new FFtPlot();
                }
                else
                {
                    fftPlots.setVisible(true);
                }
            }
        });

        centerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        central = new JPanel();
        central.setLayout(new GridBagLayout());

        plotPane = new JPanel(new GridLayout(2, 1));
        avHpos = new JLabel();
        avVpos = new JLabel();

        // Must come after the avHpos and avVpos labels are created, because createChart places
        // them in the chart footers.
        horzChart = createChart("Horizontal       ");
        vertChart = createChart("Vertical         ");

        plotPane.add(horzChart);
        plotPane.add(vertChart);

        diffPane = new JPanel(new GridLayout(2, 1));
        horzDiffChart = createDiffChart("Horizontal - Golden File      ");
        vertDiffChart = createDiffChart("Vertical - Golden File       ");
        diffPane.add(horzDiffChart);
        diffPane.add(vertDiffChart);

        JScrollPane tablePane = new JScrollPane();
        displayTable = createPositionTable();
        tablePane.setViewportView(displayTable);

        // Difference charts go on the left and absolute position charts on the right, split
        // evenly.
        centerPane.setLeftComponent(diffPane);
        centerPane.setRightComponent(plotPane);
        centerPane.setDividerLocation(0.5);

        central.add(centerPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The table goes in the next grid row with half the weight of the chart area, so the
        // charts take most of the extra space.
        central.add(tablePane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.5, 0.5,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        messagePanel = new JPanel();
        messagePanel.setMaximumSize(new Dimension(100, 50));
        messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Messages",
                2, 0));
        messagePanel.setLayout(new GridLayout(1, 1));
        messagePanel.add(messageWindow);

        try
        {
            // If initJob throws, pJob stays null, so a later DAE_CONNECTED status in
            // daeStatusChange can build the job. Either failure is only reported, and the frame is
            // still built.
            pJob = initJob(posNames);
            pJob.start();
        }
        catch (AcnetException e)
        {
            messageWindow.info(e.getMessage(), Color.red);
        }
        catch (Exception e)
        {
            messageWindow.info(e.getMessage(), Color.red);
        }

        Timer displayTimer = new Timer();
        Updater updater = new Updater();
        // The first redraw happens 4000 ms after construction, then every 1500 ms. Each tick shows
        // whatever the buffer holds at that moment, independent of when readings arrived.
        displayTimer.schedule(updater, 4000, 1500);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(settingPanel, BorderLayout.NORTH);
        getContentPane().add(central, BorderLayout.CENTER);
        getContentPane().add(messagePanel, BorderLayout.SOUTH);
        validate();
    }

    /**
     * This returns the DataSet for the desired plot.
     *
     * @param type 0: horizontal position, 1: vertical position, 2: "intensity"
     * @return The DataSet for the desired plot type.
     */
    private DefaultDataSet getDataSet(String label, int type, boolean diff)
    {
        DefaultDataSet dataset;
        // Nine position values pair with the nine xVals; the eight difference values pair with x
        // values 0 to 7.
        double[] data = new double[9];
        double[] diffData = new double[8];

        if (type == 0)
        {
            if (!diff)
            {
                data = myDataBuffer.getHorzPositions();
            }
            else
            {
                // Slot 0 is a fixed zero and slots 1 to 7 take the seven differences, so pickup n
                // plots at x = n. For example, getHzDiffs()[2] lands at x = 3.
                diffData[0] = 0.0;

                for (int i = 1; i < 8; i++)
                {
                    diffData[i] = myDataBuffer.getHzDiffs()[i - 1];
                }
            }
        }
        else if (type == 1)
        {
            if (!diff)
            {
                data = myDataBuffer.getAdjVertPositions();
            }
            else
            {
                diffData[0] = 0.0;

                for (int i = 1; i < 8; i++)
                {
                    diffData[i] = myDataBuffer.getVtDiffs()[i - 1];
                }
            }
        }
        else
        {
            // Any type other than 0 or 1 reads the intensity sums.
            data = myDataBuffer.getIntSums();
        }

        if (diff)
        {
            double[] diffXvals = new double[8];

            for (int i = 0; i < diffXvals.length; i++)
            {
                // Gives x = 0, 1, …, 7, matching the "pickup #" axis of the difference charts.
                diffXvals[i] = new Integer(i).doubleValue();
            }

            dataset = new DefaultDataSet("diff", diffXvals, diffData);
        }
        else
        {
            dataset = new DefaultDataSet("z,val", xVals, data);
        }

        return dataset;
    }

    /**
     * disposes the NML wire position display frame
     */
    public void dispose()
    {
        // pJob is null when the job was never built or when daeStatusChange dropped it after
        // losing the connection.
        if (pJob != null)
        {
            stopJob(pJob);
        }

        safeClose();
        super.dispose();
    }

    /**
     * This stops the passed in job
     *
     * @param job job to stop
     */
    public void stopJob(DaqJob job)
    {
        try
        {
            // Failures are written to both the console and the message window and are not
            // rethrown, so dispose always continues to safeClose and super.dispose.
            job.stop();
        }
        catch (Exception e)
        {
            System.out.println("exception stopping job " + e.getMessage());
            messageWindow.info(e.getMessage(), Color.red);
        }
    }

    /**
     * This creates a new DAQjob
     *
     * @param devices NML wire position monitor devices
     */
    private DaqJob initJob(String[] devices) throws Exception
    {
        // A null user means no connection. The resulting exception is reported by the caller: the
        // constructor shows it in red, and daeStatusChange shows it in cyan.
        DaqUser user = (DaqUser) ApplicationManager.getDaqUser(true);

        if (user == null)
        {
            throw new Exception("connection is unavailable");
        }

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        // All devices go into one item, so a single job with a single event delivers every
        // reading.
        for (int i = 0; i < devices.length; i++)
        {
            item.addDevice(new AcceleratorDevice(devices[i]));
        }

        AcceleratorSource from = new AcceleratorSource();
        // Passes this frame as the target, so results arrive through its reading and readings
        // methods.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent event = new DeltaTimeEvent(1000);
        DaqJobControl control = new DaqJobControl();

        return new DaqJob(from, to, item, event, user, control);
    }

    /**
     * sets up the frame for the NML wire position monitor
     */
    protected void jbInit() throws Exception
    {
        setTitle("NML Wire Position Display");
        UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
        // Closing the window disposes the frame, which runs the dispose override and stops the
        // job.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // call back to this if the DAE comes/goes away etc. 
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
    }

    /**
     * This creates the position table to display the pickup values
     *
     * @return Position table
     */
    private JTable createPositionTable()
    {
        // Three rows (horizontal, vertical, intensity) by nine columns. Column 0 holds the row
        // name, columns 1 to 7 the pickups, and column 8 the units. Updater fills only columns 1
        // to 7.
        JTable positionTable = new JTable(
                new Object[][] { { "   Horz Pos", "", "", "", "", "", "", "", "mm" },
                        {   "   Vert Pos", "", "", "", "", "", "", "", "mm" },
                        {   " intensity", "", "", "", "", "", "", "", "raw" } },
                        new String[] { "pickup #", "1", "2", "3", "4", "5", "6", "7", "Units" });
        return positionTable;
    }

    /**
     * creates a position plot
     *
     * @param label chart label
     */
    private Chart createChart(String label)
    {
        Chart chart = new Chart();
        ZoomInteractor zoom = new ZoomInteractor();

        chart.getArea().setBackground(backgroundColor);
        InteractorsToolbar autoScale = chart.getInteractorsToolbar();
        autoScale.setBackground(backgroundColor);
        chart.setRenderingType(2);
        chart.setYScaleTitle("mm");
        chart.setBorder(BorderFactory.createRaisedBevelBorder());
        chart.setXScaleTitle("mm");
        // Lets a zoom go past the current data range.
        zoom.setOutOfRangeZoomAllowed(true);
        chart.addInteractor(zoom);

        DefaultDataSet dataset;

        // The first letter of the label picks the buffer series and the history device prefix:
        // "H…" gives type 0 and "N:WMH", "V…" gives type 1 and "N:WMV", and anything else gives
        // intensity.
        if (label.startsWith("H"))
        {
            dataset = getDataSet("Horz", 0, false);
            historyDevices = "N:WMH";
        }
        else if (label.startsWith("V"))
        {
            dataset = getDataSet("Vert", 1, false);
            historyDevices = "N:WMV";
        }
        else
        {
            dataset = getDataSet("Int", 2, false);
        }

        chart.setDataSet(dataset);

        JPanel headerPanel = new JPanel(new BorderLayout());
        JButton historyPlot = new JButton("history");
        headerPanel.setBackground(backgroundColor);
        headerPanel.add(new JLabel(label), BorderLayout.CENTER);
        headerPanel.add(autoScale, BorderLayout.WEST);
        headerPanel.add(historyPlot, BorderLayout.EAST);
        chart.setHeader(headerPanel);
        chart.getHeader().setVisible(true);

        JPanel footer = new JPanel(new BorderLayout());
        JPanel holder = new JPanel();

        holder.setBackground(backgroundColor);

        holder.add(new JLabel("av:  "));

        // Only the horizontal and vertical charts show an average value; any other chart gets just
        // the "av:" text.
        if (label.startsWith("H"))
        {
            holder.add(avHpos);
        }

        if (label.startsWith("V"))
        {
            holder.add(avVpos);
        }

        footer.add(holder, BorderLayout.WEST);
        footer.setBackground(backgroundColor);
        chart.setFooter(footer);

        chart.addInteractor(new DataPickerInteractor());
        // The dataset is set on renderer 0 as well as on the chart. Updater later replaces it
        // there for the horizontal chart.
        chart.getRenderer(0).setDataSet(dataset);

        historyPlot.addActionListener(new ActionListener()
            {
                // Initialised when the listener object is created, immediately after the branch
                // above set historyDevices. This freezes the prefix for this chart's button.
                final String histories = historyDevices;

                public void actionPerformed(ActionEvent event)
                {
                    new HistoryPlot(histories, "Inst1");
                }
            });

        return chart;
    }

    /**
     * Creates a difference plot
     *
     * @param label chart label
     * @return Chart for the difference plot
     */
    private Chart createDiffChart(String label)
    {
        Chart chart = new Chart();
        chart.setMinimumSize(new Dimension(400, 200));
        chart.getArea().setBackground(backgroundColor);

        ZoomInteractor zoom = new ZoomInteractor();

        chart.setForeground(new Color(186, 186, 250));
        InteractorsToolbar autoScale = chart.getInteractorsToolbar();
        autoScale.setBackground(new Color(200, 220, 238));

        chart.setRenderingType(4);

        chart.setYScaleTitle("mm");
        chart.setBorder(BorderFactory.createRaisedBevelBorder());
        chart.setXScaleTitle("pickup #");

        // Replaces the zoom interactor created above before it is configured and added.
        zoom = new ZoomInteractor();
        // Zoom acts on the y axis only, so all eight pickup positions stay visible.
        zoom.setXZoomAllowed(false);
        zoom.setOutOfRangeZoomAllowed(true);
        chart.addInteractor(zoom);

        DefaultDataSet dataset;

        if (label.startsWith("H"))
        {
            dataset = getDataSet("Horz", 0, true);
        }
        else if (label.startsWith("V"))
        {
            dataset = getDataSet("Vert", 1, true);
        }
        else
        {
            dataset = getDataSet("Int", 2, true);
        }

        chart.setDataSet(dataset);

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(new JLabel(label), BorderLayout.EAST);
        headerPanel.add(autoScale, BorderLayout.WEST);
        headerPanel.setBackground(backgroundColor);
        chart.setHeader(headerPanel);
        chart.getHeader().setVisible(true);

        JPanel footer = new JPanel(new BorderLayout());
        footer.add(new JLabel(" "));
        footer.setBackground(backgroundColor);
        chart.setFooter(footer);

        chart.addInteractor(new DataPickerInteractor());

        chart.getRenderer(0).setDataSet(dataset);
        return chart;
    }

    /**
     * this updates data values to be plotted when a new value is returned by a device
     *
     * @param device the wire position monitor device that has been updated
     * @param element element of the device
     * @param error  ACNET error status
     * @param timestamp timestamp of this update
     * @param context collection context
     * @param reading reading
     */
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading)
    {
        // On a non-zero error the buffer is not touched, so the last good value keeps being
        // plotted until a new one arrives.
        if (error == 0)
        {
            // Position slots are numbered 1 to 7, while readings uses intensity slots 0 to 6.
            // Indices not listed here are ignored without a message, unlike in readings.
            switch (device.getDeviceIndex())
            {
                case 230121:
                    myDataBuffer.setVertPosition(1, reading);
                    break;
                case 230122:
                    myDataBuffer.setVertPosition(2, reading);
                    break;
                case 230123:
                    myDataBuffer.setVertPosition(3, reading);
                    break;
                case 230124:
                    myDataBuffer.setHorzPosition(1, reading);
                    break;
                case 230125:
                    myDataBuffer.setHorzPosition(2, reading);
                    break;
                case 230126:
                    myDataBuffer.setHorzPosition(3, reading);
                    break;
                case 234814:
                    myDataBuffer.setVertPosition(4, reading);
                    break;
                case 234815:
                    myDataBuffer.setHorzPosition(4, reading);
                    break;
                case 234817:
                    myDataBuffer.setVertPosition(5, reading);
                    break;
                case 234818:
                    myDataBuffer.setHorzPosition(5, reading);
                    break;
                case 234822:
                    myDataBuffer.setVertPosition(6, reading);
                    break;
                case 234823:
                    myDataBuffer.setHorzPosition(6, reading);
                    break;
                case 234827:
                    myDataBuffer.setVertPosition(7, reading);
                    break;
                case 234828:
                    myDataBuffer.setHorzPosition(7, reading);
                    break;
                // These three devices supply the averages that Updater shows in the chart footers.
                case 243093:
                    myDataBuffer.setAvVpos(reading);
                    break;
                case 243094:
                    myDataBuffer.setAvHpos(reading);
                    break;
                case 243095:
                    myDataBuffer.setAvInt(reading);
                    break;
            }
        }
        else
        {
            messageWindow.info(device.getDeviceName() + " error = " + AcnetError.getText(error), Color.red);
        }
    }

    /**
     * This writes a message to the MessageWindow
     *
     * @param message message to be written
     * @param c color of the message to be written
     */
    public static void setMessage(String message, Color c)
    {
        // Static, so other classes can post messages once a frame has created messageWindow.
        messageWindow.info(message, c);
    }

    /**
     * Exceptions reported by the DAE are ignored; only status changes are acted on.
     */
    public void daeException(Exception exception)
    {
    }

    public void daeStatusChange(short oldStatus, short newStatus)
    {
        // Status DAE_CONNECTED starts a job only when none exists, so repeated DAE_CONNECTED
        // notices do not start a second job. Any other status stops the current job.
        if (newStatus == AbstractDaeSupport.DAE_CONNECTED)
        {
            try
            {
                if (pJob == null)
                {
                    pJob = initJob(posNames);
                    pJob.start();
                }
            }
            catch (Exception e)
            {
                // If initJob threw, pJob stays null, so the next DAE_CONNECTED notice tries again.
                System.out.println(e.getMessage());
                messageWindow.info(e.getMessage(), Color.cyan);
            }
        }
        else if (newStatus != AbstractDaeSupport.DAE_CONNECTED && pJob != null)
        {
            // The job is set to null so the DAE_CONNECTED branch can build a fresh job when the
            // connection returns.
            stopJob(pJob);
            // allow the job to be recreated when the connection comes back
            pJob = null;
        }
    }

    /**
     * Settings lock changes do not affect this read-only display.
     */
    public void settingsLockChange(boolean locked)
    {
    }

    /**
     * This class updates the plot data for display
     *
     */
    class Updater extends TimerTask
    {
        /**
         * This fills in the data sets, intensity values and horizontal and vertical positions
         */
        public void run()

        {
            // Runs on the java.util.Timer thread each tick. It first updates the time label, then
            // the four charts, then the three table rows.
            double[] data = new double[7];
            DateFormat shortTime = DateFormat.getDateTimeInstance();
            Date timestamp = new Date();
            dateTime.setText(shortTime.format(timestamp).toString());

            horzChart.getRenderer(0).setDataSet(getDataSet(timestamp.toString(), 0, false));
            // Formats to two decimals, then parses the result back into a Double, which drops
            // trailing zeros: 1.50 becomes "1.5", and 0.5 formats to ".50" and shows as "0.5".
            avHpos.setText(
                    new Double(new DecimalFormat("#.00").format(myDataBuffer.getAvHpos())).toString());

            horzDiffChart.getRenderer(0).setDataSet(getDataSet(timestamp.toString(), 0, true));

            vertChart.setDataSet(getDataSet(timestamp.toString(), 1, false));
            avVpos.setText(
                    new Double(new DecimalFormat("#.00").format(myDataBuffer.getAvVpos())).toString());

            vertDiffChart.getRenderer(0).setDataSet(getDataSet(timestamp.toString(), 1, true));

            data = myDataBuffer.getIntValues();

            for (int i = 0; i < data.length; i++)
            {
                // Row 2 is intensity. Column i + 1 maps buffer index 0 to 6 onto pickup columns 1
                // to 7.
                displayTable.setValueAt(new DecimalFormat("#.00").format(data[i]), 2, i + 1);
            }

            data = myDataBuffer.getHorzPosValues();

            for (int i = 0; i < data.length; i++)
            {
                // "#.0000" prints no leading zero, so 0.5 shows as ".5000" and -0.25 as "-.2500".
                displayTable.setValueAt(new DecimalFormat("#.0000").format(data[i]), 0, i + 1);
            }

            data = myDataBuffer.getAdjVertPosValues();

            for (int i = 0; i < data.length; i++)
            {
                displayTable.setValueAt(new DecimalFormat("#.0000").format(data[i]), 1, i + 1);
            }
        }
    }

    /**
     * this updates data values to be plotted when a new array of values is returned by a device
     *
     * @param device intensity device that has been updated
     * @param element element of the device
     * @param error ACNET error status
     * @param timestamp timestamp of this update
     * @param context collection context
     * @param reading reading array
     */
    public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] reading)
    {
        // Array readings carry per-pickup intensities. On error the slot keeps its last value and
        // the error text is shown.
        if (error == 0)
        {
            switch (device.getDeviceIndex())
            {
                case 230118:
                    myDataBuffer.setIntensities(0, reading);
                    break;
                case 230119:
                    myDataBuffer.setIntensities(1, reading);
                    break;
                case 230120:
                    myDataBuffer.setIntensities(2, reading);
                    break;
                case 234813:
                    myDataBuffer.setIntensities(3, reading);
                    break;
                case 234816:
                    myDataBuffer.setIntensities(4, reading);
                    break;
                case 234821:
                    myDataBuffer.setIntensities(5, reading);
                    break;
                case 234826:
                    myDataBuffer.setIntensities(6, reading);
                    break;
                default:
                    // Unlike reading, an unmatched index here is reported to the message window.
                    messageWindow.info("No such device; " + device.getNameString(), Color.red);
            }
        }
        else
        {
            messageWindow.info(device.getDeviceName() + " error = " + AcnetError.getText(error), Color.red);
        }
    }

    /**
     * Updates the GoldenFileChooser
     */
    public static void updateGoldenFileChooser()
    {
        // Rebuilds the chooser from scratch, so the entry count always equals the current number
        // of database rows.
        goldenFileSelect.removeAllItems();

        try
        {
            // Sorted by file_id descending, so index 0 is the highest id. setSelectedFile relies
            // on this order to turn an index back into an id.
            CachedResultSet directory = ADBS
                    .executeQuery("SELECT file_id, file_date, file_desc FROM apvdb.wpmowner.nml_wpm_data ORDER BY file_id DESC");
            StringBuffer entry = new StringBuffer();

            for (int i = 0; i < directory.size(); i++)
            {
                directory.next();

                int fileNumber = directory.getShort(1);
                String date = directory.getString(2);
                String text = directory.getString(3);
                // One buffer is reused for every row and cleared first, giving entries such as
                // "File#  12  <date>  <description>".
                entry.delete(0, entry.length());
                entry.append("File#  " + fileNumber + "  ");
                entry.append(date + "  ");
                entry.append(text);
                goldenFileSelect.addItem(entry.toString());
            }

            if (directory.size() == 0)
            {
                // With no rows a single placeholder entry is added, so the count is 1 and
                // setSelectedFile then asks for file id 1.
                goldenFileSelect.addItem("no files");
            }
        }
        catch (SQLException e)
        {
            // On a query failure the chooser may be left empty or partly filled, and only the
            // message window reports it.
            messageWindow.info("Database SQL error =" + e.getMessage(), Color.red);
        }

        goldenFileSelect.validate();
    }

    /**
     * adds an entry to the chooser
     */
    public static void addChooserEntry()
    {
        // A newly saved file appears at index 0 (highest id), which pushes every old entry down
        // one place. Selecting selected + 1 keeps the same file chosen: index 2 before the rebuild
        // becomes index 3.
        int selected = goldenFileSelect.getSelectedIndex();
        updateGoldenFileChooser();
        // setSelectedIndex fires the chooser's action listener, so setSelectedFile reloads the
        // golden values and rewrites the golden flag.
        goldenFileSelect.setSelectedIndex(selected + 1);
    }

    /**
     * retrieves golden difference file information
     */
    private void setSelectedFile()
    {
        // Converts the position into an id: with 5 entries, index 0 gives id 5 and index 4 gives
        // id 1. This matches a row only when ids run from 1 to the item count without gaps.
        int goldenFileId = goldenFileSelect.getItemCount() - goldenFileSelect.getSelectedIndex();
        goldenValues = goldenValuesUpdate(goldenFileId);
        myDataBuffer.setGoldenValues(goldenValues);
    }

    /**
     * retrieves values from the database for a file id and marks that file as the golden one
     *
     * @param fileId id of the desired file
     */
    double[] goldenValuesUpdate(int fileId)
    {
        // Order follows the query: 7 horizontal, 7 vertical, then 7 intensity values. If the query
        // fails, the values already read stay in place and the rest stay 0.0.
        double[] values = new double[21];

        try
        {
            CachedResultSet fileData = ADBS.executeQuery(
                    "SELECT  h_pos1,h_pos2,h_pos3,h_pos4,h_pos5,h_pos6, h_pos7 ,v_pos1, v_pos2,v_pos3, v_pos4 ,v_pos5,v_pos6,v_pos7, int1, int2, int3, int4, int5, int6, int7 FROM apvdb.wpmowner.nml_wpm_data WHERE file_id="
                            + fileId);

            // Only the first row is used; file_id is expected to pick out one row.
            fileData.next();

            for (int i = 0; i < values.length; i++)
            {
                values[i] = fileData.getDouble(i + 1);
            }
        }
        catch (Exception e)
        {
            // A read failure goes only to the console, and the flag update below still runs.
            System.out.println(e.getMessage());
        }

        try
        {
            // All flags are cleared before one is set, so at most one row is golden. If the second
            // update fails, no row is golden and getGoldenFile then yields 0.
            ADBS.execute("update apvdb.wpmowner.nml_wpm_data set golden = 0");
            ADBS.execute("update apvdb.wpmowner.nml_wpm_data set golden = 1 where file_id =" + fileId);
        }
        catch (Exception e)
        {
            messageWindow.info(e.getMessage(), Color.red);
        }

        return values;
    }

    /**
     * This returns the designated golden file
     *
     * @return returns the file id of the golden file
     */
    int getGoldenFile()
    {
        // 0 means no golden file; the constructor then keeps the first, newest chooser entry.
        int file = 0;

        try
        {
            CachedResultSet goldenFile = ADBS.executeQuery("SELECT file_id FROM apvdb.wpmowner.nml_wpm_data WHERE golden=1");
            goldenFile.next();
            // Reads only the first flagged row. Any exception, for example when no row is flagged,
            // is reported and 0 is returned.
            file = goldenFile.getInt(1);
        }
        catch (Exception e)
        {
            messageWindow.info(e.getMessage(), Color.red);
        }

        return file;
    }
}
