/*
 * Monitors and sets power lead values for one house at a time, in a frame with four circuit tabs
 * that each hold a lead table. Two repeating DAQ jobs deliver lead arrays and single quad lead
 * values to the callback methods, which store them in the shared Qpm.data. A one-second Timer task
 * then pulls the block for the selected house h and circuit q, derives limits from it and writes
 * them into the visible table, the lead flow label and, once it is opened, the summary plot.
 * Setting methods first check that settings are unlocked, then start one-shot setting jobs.
 * Extrema resets also record a time stamp in a database table, which the reset label shows.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

/**
 * Implements the DAQ callback interfaces so the jobs built here deliver readings, settings and
 * setting completions back to this frame. The change listener follows the circuit tabs, and the
 * connection listener restarts or stops the reading jobs.
 */
public class PowerLeads extends JControlsFrame implements SettingArrayCallback, ReadingArrayCallback,
        ReadingCallback, ChangeListener, SettingCompleteCallback, BasicControlDefs, DaeConnectionListener, DbServer.Constants {

    private static final long serialVersionUID = 1L;
    private static final Logger plLogger = Logger.getLogger("gov.velvetro.controls.applications.lbqpm");
  
    /**
     * Twelve tables, four per house, each built with its circuit index 0 to 3. The constructor
     * places the ba to bd set when h is 0, da to dd when h is 1 and ta to td when h is 2. The
     * house actions swap the b and d sets in the tab panels.
     */
    public PowerLeadTable baLeadTable, bbLeadTable, bcLeadTable, bdLeadTable, daLeadTable, dbLeadTable, dcLeadTable,
            ddLeadTable, taLeadTable, tbLeadTable, tcLeadTable, tdLeadTable;
            
    /**
     * Maps an edited (row, column) cell to an element index of the extrema device. It is filled at
     * the end of the constructor and read by setLeadTolerance, which multiplies the index by 4 to
     * get the offset.
     */
    private Hashtable<Point, Integer> toleranceMap;
    
    public JTabbedPane circuitPane;
    
    private JLabel houseLabel, resetLabel, leadFlowLabel;
            
    /**
     * True until the constructor runs, false while the frame is live, and true again after
     * dispose.
     */
    private boolean isDisposed = true;

    /**
     * Milliseconds before the first timer run, and also the value handed to each reading job's
     * DeltaTimeEvent.
     */
    private static int updateTime = 1000;
    
    /**
     * Built on the first resetExt call and only shown again afterwards, so one dialog serves the
     * frame.
     */
    private LeadReset leadReset;

    /**
     * Runs LeadUpdater once a second and is cancelled first thing in dispose.
     */
    private Timer LeadDisplayTimer;

    /**
     * Forty array devices read together by leadJob. The job's data come back to this object's
     * callbacks, which store them in Qpm.data.
     */
    private String[] allLeadVolts = {"C:BAQPLV[]","C:BAQPLX[]","C:BBQPLV[]","C:BBQPLX[]","C:BCQPLV[]","C:BCQPLX[]","C:BDQPLV[]",
            "C:BDQPLX[]","C:DAQPLV[]","C:DAQPLX[]","C:DBQPLV[]","C:DBQPLX[]","C:DCQPLV[]","C:DCQPLX[]","C:DDQPLV[]","C:DDQPLX[]",
            "C_BAQPLV[]","C_BAQPLX[]","C_BBQPLV[]","C_BBQPLX[]","C_BCQPLV[]","C_BCQPLX[]","C_BDQPLV[]","C_BDQPLX[]","C_DAQPLV[]",
            "C_DAQPLX[]","C_DBQPLV[]","C_DBQPLX[]","C_DCQPLV[]","C_DCQPLX[]","C_DDQPLV[]","C_DDQPLX[]",
            "C:BAQPCR[]","C:BBQPCR[]","C:BCQPCR[]","C:BDQPCR[]","C:DAQPCR[]","C:DBQPCR[]","C:DCQPCR[]","C:DDQPCR[]"};
            
    /**
     * Extrema devices of house 0, indexed by circuit q. The resets write 0 with length 4 at offset
     * 0, and setLeadTolerance writes single 4-wide elements of them.
     */
    private static String[] b0LeadExtrema = {"C:BAQPLX", "C:BBQPLX", "C:BCQPLX", "C:BDQPLX"};

    /**
     * Same layout for house 1, used in the same places when h is 1.
     */
    private static String[] d0LeadExtrema = {"C:DAQPLX", "C:DBQPLX", "C:DCQPLX", "C:DDQPLX"};

    /**
     * Devices whose elements setLeadTimeConstant writes for house 0, indexed by circuit; the lead
     * number picks the 4-wide slot.
     */
    private static String[] b0LeadTC = {"C:BAQPLV", "C:BBQPLV", "C:BCQPLV", "C:BDQPLV"};

    /**
     * House 1 counterpart of b0LeadTC.
     */
    private static String[] d0LeadTC = {"C:DAQPLV", "C:DBQPLV", "C:DCQPLV", "C:DDQPLV"};
    
    /**
     * Thirty-six single devices in three groups of twelve, read together by bartelsonQLeadJob.
     */
    private static String[] bartelsonQuadLeadVolts = {"C:AQ7LV0","C:AQ9LV0","C:AQ0LV0","C:BQ7LV0","C:BQ9LV0","C:BQ0LV0","C:CQ7LV0",
            "C:CQ9LV0","C:CQ0LV0","C:DQ7LV0","C:DQ9LV0","C:DQ0LV0","C:AQ7LV1","C:AQ9LV1","C:AQ0LV1","C:BQ7LV1","C:BQ9LV1","C:BQ0LV1",
            "C:CQ7LV1","C:CQ9LV1","C:CQ0LV1","C:DQ7LV1","C:DQ9LV1","C:DQ0LV1","C:AQ7","C:AQ9","C:AQ0","C:BQ7","C:BQ9","C:BQ0","C:CQ7",
            "C:CQ9","C:CQ0","C:DQ7","C:DQ9","C:DQ0"};
            
    /**
     * Static, so every PowerLeads frame shares one summary plot, and dispose of this frame leaves
     * it alone.
     */
    private static SummaryPlotPanel sPlot;

    /**
     * Latest house plot per house and circuit, set by powerLeadsPlot; dispose closes each one that
     * is still set.
     */
    public HousePlot baPlot, bbPlot, bcPlot, bdPlot, daPlot, dbPlot, dcPlot, ddPlot;

    /**
     * Repeating reading jobs. Both are rebuilt when the DAE connection comes back and stopped when
     * it drops or the frame is disposed.
     */
    private DaqJob leadJob, bartelsonQLeadJob;

    /**
     * Selected circuit 0 to 3, equal to the chosen tab index. Together with h it picks the devices
     * for settings and the data block that update shows.
     */
    private int q;
    /**
     * Selected house. The B0QPM and D0QPM actions set it to 0 or 1, and the constructor may also
     * start it at 2 from Qpm.lowbetaQpm.
     */
    private int h;
    
    /**
     * Set once the summary plot is opened. Nothing in this class clears it, so update keeps
     * feeding sPlot from then on.
     */
    private boolean plottingSummary;
    
    /**
     * Replaced on every update by Qpm.data.getLeadData; the 100-element array here only lasts
     * until the first run.
     */
    private double rslts[] = new double[100];

    private JPanel messagePanel;
    private ApplicationMessageWindow messageWindow;
    
    /**
     * Returns the currently selected house.
     */
    public int getHouse() {
        return h;
    }

    /** 
     * Returns the currently selected circuit.
     */
    public int getCircuit() {
        return q;

    }

    /**
     * Reads the stored lead reset time for the house name at houseNames[h * 4 + q]; h 1 and q 2
     * give index 6. On an SQLException the message goes to the console, the message window and the
     * log, and the empty string is returned, so the label then shows no time.
     */
    private String getResetTime(int h, int q) {

		String resetTime = "";
        try {
		    CachedResultSet time = ADBS.executeQuery("Select lead from appdb.qpmapp.lbqpm_resets where house = '"
                    + Qpm.lowbetaQpm.houseNames[h * 4 + q] + "'");
            resetTime = time.get(1).toString();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
            messageWindow.info("SQL Exception: " + e.getMessage(), Color.RED);
            plLogger.warning(e.getMessage());
        }

        return resetTime;
    }         

    /**
     * Stamps every row of the reset table, since this UPDATE has no WHERE clause. The label is set
     * before the database is written. Used when both houses are reset together.
     */
    public void setResetTime() {

        DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Date and time come from two separate Date objects, each formatted in the default
        // locale's short style.
        String idate = new String(defaultDate.format(new java.util.Date()).toString() + " "
                + shortTime.format(new java.util.Date()));
        resetLabel.setText("Leads Reset: " + idate);
        try {
            ADBS.execute("UPDATE appdb.qpmapp.lbqpm_resets SET lead = '" + idate + "'");
        } catch (SQLException e) {
            System.out.println(e.getMessage());
            messageWindow.info("SQL exception: " + e.getMessage(), Color.red);
            plLogger.warning(e.getMessage());
        }
    }

    /**
     * Same stamp for one house row, picked by houseNames[h * 4 + q]. Here the database is written
     * first, and the label changes even if the update fails. extremaReset calls this directly, and
     * settingComplete calls it again after an extrema setting finishes.
     */
    public void setResetTime(int h, int q) {

        DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
        String idate = new String(defaultDate.format(new java.util.Date()).toString() + " "
                + shortTime.format(new java.util.Date()));

        try {
            ADBS.execute("UPDATE appdb.qpmapp.lbqpm_resets SET lead = '" + idate + "' WHERE house = '"
                    + Qpm.lowbetaQpm.houseNames[h * 4 + q] + "'");
        } catch (SQLException e) {
            System.out.println(e.getMessage());
            messageWindow.info("SQL exeception: " + e.getMessage(), Color.red);
            plLogger.warning(e.getMessage());
        }
        resetLabel.setText("Leads Reset: " + idate);
    }

    /**
     * Opens the lead reset dialog, or shows it again if it already exists.
     */ 
    private void resetExt(java.awt.event.ActionEvent evt, int circuit) {

        int h = getHouse();

        // The first call creates the dialog for the current house and circuit. Later calls only
        // show the existing dialog again; its send reads the current house and circuit.
        if (leadReset == null) {
            leadReset = new LeadReset(h, circuit);
        } else {
            leadReset.setVisible(true);
        }
    }

    /**
     * Method to reset a lead extrema of a specific lead power supply.
     */
    public void extremaReset(int h, int q) {

        // Every setting path starts with this check. While settings are locked, nothing is sent
        // and no reset time is written.
        if (!(ApplicationManager.getDaeSupport().isUnlocked())) {
            System.out.println("Settings not enabled");
            messageWindow.info("ENABLE SETTINGS!!", Color.red);
            return;
        }

        // The two ifs cover houses 0 and 1 only; any other h builds no job. The int literal 0
        // selects the single-device initSetJob, and startJob ignores the null that it returns
        // while disconnected.
        if (h == 0) {
            startJob(initSetJob(b0LeadExtrema[q], 0));
        }
        if (h == 1) {
            startJob(initSetJob(d0LeadExtrema[q], 0));
        }
        // Runs whether or not a job was started, so the stored time can change even when nothing
        // was sent.
        setResetTime(h, q);
    }

    /**
     * Method to reset the lead extrema of an entire house.
     */ 
    public void extremaHouseReset(int h) {

        if (!(ApplicationManager.getDaeSupport().isUnlocked())) {
            System.out.println("Settings not enabled");
            messageWindow.info("ENABLE SETTINGS!!", Color.red);
            return;
        }

        // One job writes 0 into all four extrema devices of the house through the array overload
        // of initSetJob. A house other than 0 or 1 matches no case.
        switch (h) {

        case 0:
            startJob(initSetJob(b0LeadExtrema, 0));
            break;
        case 1:
            startJob(initSetJob(d0LeadExtrema, 0));
            break;
        }

        // Stamps the four circuit rows of house h one at a time, each with its own freshly
        // formatted time string.
        for (int i = 0; i < 4; i++) {
            setResetTime(h, i);
        }
    }

    /**
     * Method to reset the lead extrema of both houses.
     */
    public void extremaReset() {

        if (!(ApplicationManager.getDaeSupport().isUnlocked())) {
            System.out.println("Settings not enabled");
            messageWindow.info("ENABLE SETTINGS!!", Color.red);
            return;
        }

        // One job per house, each covering four extrema devices. startJob waits for each setup
        // before the next one starts.
        startJob(initSetJob(b0LeadExtrema, 0));
        startJob(initSetJob(d0LeadExtrema, 0));

        // Unlike the per-house resets, this stamps all rows with one UPDATE.
        setResetTime();
    }

    /**
     * Method to set a lead tolerance value from an edited table cell.
     */
    public void setLeadTolerance(int row, int col, Double setting) {

        // For row 18, column 2 the map gives 7, which becomes length 4 at offset 28 below. The
        // lookup runs before the lock check.
        Integer offset = toleranceMap.get(new Point(row, col));
        // update shows rows 15 and 16 multiplied by 1000, so this division turns the edited number
        // back into the stored unit: 20.0 becomes 0.02.
        double newValue = setting / 1000;

        if (!(ApplicationManager.getDaeSupport().isUnlocked())) {
            System.out.println("Settings not enabled");
            messageWindow.info("ENABLE SETTINGS!!", Color.red);
            return;
        }

        // Rows 18 and 19 are shown multiplied by 1e6, hence the second division: 5.0 typed into
        // row 19 is sent as 0.000005.
        if (row >= 18) {
            newValue = newValue / 1000;
        }

        // The house picks the device list and circuit q picks the device; h of 2 sends nothing.
        // initSetJob takes its arguments in the order setting, length, offset.
        switch (h) {

        case 0:
            startJob(initSetJob(b0LeadExtrema[q], newValue, 4, offset * 4));
            break;
        case 1:
            startJob(initSetJob(d0LeadExtrema[q], newValue, 4, offset * 4));
            break;
        }

    }

    /**
     * Method to set the lead time constant value.
     */
    public void setLeadTimeConstant(int lead, Double setting) {

        // The value is sent unscaled. Lead 3 writes length 4 at offset 12 of the time constant
        // device for circuit q.
        double newTcValue = setting;
        int tcOffset = lead * 4;

        if (!(ApplicationManager.getDaeSupport().isUnlocked())) {
            System.out.println("Settings not enabled");
            messageWindow.info("ENABLE SETTINGS!!", Color.red);
            return;
        }

        // Same house switch as setLeadTolerance, so only houses 0 and 1 send.
        switch (h) {

        case 0:
            startJob(initSetJob(b0LeadTC[q], newTcValue, 4, tcOffset));
            break;

        case 1:
            startJob(initSetJob(d0LeadTC[q], newTcValue, 4, tcOffset));
            break;
        }

    }

    /**
     * Opens a new HousePlot for the current house and the given circuit and stores it in the
     * matching field, which dispose later closes. Each call replaces the stored reference. Houses
     * other than 0 and 1 open nothing.
     */
    private void powerLeadsPlot(ActionEvent evt, int circuit) {

        int h = getHouse();
        int q = circuit;

        switch (h) {

        case 0:

            if (q == 0) {
                baPlot = new HousePlot(h, q);
            }
            if (q == 1) {
                bbPlot = new HousePlot(h, q);
            }
            if (q == 2) {
                bcPlot = new HousePlot(h, q);
            }
            if (q == 3) {
                bdPlot = new HousePlot(h, q);
            }
            break;

        case 1:
            if (q == 0) {
                daPlot = new HousePlot(h, q);
            }
            if (q == 1) {
                dbPlot = new HousePlot(h, q);
            }
            if (q == 2) {
                dcPlot = new HousePlot(h, q);
            }
            if (q == 3) {
                ddPlot = new HousePlot(h, q);
            }
            break;
        }

    }

    private void summaryPlot(ActionEvent evt) {

        // The panel is created once and afterwards only made visible again. Because sPlot is
        // static, a second frame reuses the first frame's panel.
        if (sPlot == null) {
            sPlot = new SummaryPlotPanel("Power Leads Summary");
        } else {
            sPlot.setVisible(true);
        }
        // From now on every update run pushes lead and quad resistances into sPlot.
        plottingSummary = true;

    }

    /**
     * Method to handle setting values returned from DAE and store them in the shared QPM data.
     */
    @Override
    public void settings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] setting) {

        // Error 0 means success. Any other code is turned into text by AcnetError.getText and
        // shown in red, and no data is stored.
        if (error == 0) {
            Qpm.data.setQpmSetData(device, setting);
        } else {
            messageWindow.info(device.getNameString() + "\tError on reading = " + AcnetError.getText(error), Color.red);
        }
    }

    @Override
    public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context) {

        // The two characters after the first two of the device name look up revCircuitMap. The
        // result counts houses in steps of four, so 6 splits into house 1 and circuit 2, the same
        // layout as houseNames[h * 4 + q].
        int house = Qpm.lowbetaQpm.revCircuitMap.get(device.getDeviceName().substring(2, 4)) / 4;
        int circuit = Qpm.lowbetaQpm.revCircuitMap.get(device.getDeviceName().substring(2, 4)) % 4;
        if (error != 0) {
            messageWindow.info(device.getNameString() + "\tError on setting = " + AcnetError.getText(error), Color.red);
        } else {
            // Only devices whose names end in QPLX, the extrema devices, stamp a reset time; the
            // QPLV time constant settings complete without one. The stamp goes through the shared
            // Qpm.powerLeads frame, not necessarily this one.
            if (device.getDeviceName().endsWith("QPLX")) {
                Qpm.powerLeads.setResetTime(house, circuit);
            }
        }

    }

    /**
     * Method to handle array readings of lead values and store them in the shared QPM data.
     */
    @Override
    public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] reading) {

        // Array readings are stored by device in the shared Qpm.data; errors are only shown in the
        // message window.
        if (error == 0) {
            Qpm.data.setQpmReadData(device, reading);
        } else {
            messageWindow.info(device.getNameString() + "\tError on reading = " + AcnetError.getText(error), Color.red);
        }
    }

    /**
     * Method to handle single readings of the quad power lead devices and store them in the
     * shared QPM data.
     */
    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {

        // Single readings go to the quad lead store. Unlike the array path, errors are also
        // printed and logged here.
        if (error == 0) {
            Qpm.data.setBartelsonQuadData(device, reading);
        } else {
            System.out.println(AcnetError.getText(error));
            messageWindow.info(device.getNameString() + "\tError on reding = " + AcnetError.getText(error), Color.red);
            plLogger.warning(AcnetError.getText(error));
        }
    }

    /**
     * Method used to make a DAQ job to retrieve DAE data. 
     * 
     * @param  device, device names to be attached to job
     * @return DaqJob
     * @throws Exception if no DAQ user is available
     */
    public DaqJob initJob(String[] device) throws Exception {

        // Only warns; the job is still built, and the DaqUser check below decides whether this
        // throws.
        if (!(ApplicationManager.getDaeSupport().isConnected())) {
            System.out.println("First Connect to DAE");
        }

        // A null user throws. The constructor and daeStatusChange catch and log it, and the job
        // field keeps its earlier value.
        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        if (user == null) {
            throw new Exception("connection is unavailable");
        }

        // Construct Items
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        // All names go into one item, so a single job reads every device together.
        for (int i = 0; i < device.length; i++) {
            AcceleratorDevice name = new AcceleratorDevice(device[i]);
            item.addDevice(name);
        }
        // construct source of data
        DataSource from = new AcceleratorSource();

        // Routes the job's data back to this object's callback methods.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

        // Repeats at updateTime, the same 1000 the display timer uses.
        DeltaTimeEvent event = new DeltaTimeEvent(updateTime);

        DaqJobControl control = new DaqJobControl();

        return new DaqJob(from, to, item, event, user, control);
    }

    /**
     * Method used to make a DAQ job to send setting from this application.
     * 
     * @param setdevice, name of device to set
     * @param setting, setting value
     * @param offset, offset value
     * @param length, length value 
     * @return DaqJob, configured setting DAQ job
     */
    public DaqJob initSetJob(String setdevice, double setting, int length, int offset) {
        // All the setting overloads share one rule: while not connected they show a cyan message
        // and return null, and startJob then does nothing with it.
        DaqJob setJob = null;
        if (!(ApplicationManager.getDaeSupport().isConnected())) {
            System.out.println("First Connect to DAE");
            messageWindow.info("First Connect to DAE", Color.cyan);
            return setJob;
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        // Passes 13 with the caller's length and offset and boxes the value as a Double.
        // setLeadTolerance and setLeadTimeConstant reach this overload because they pass a double.
        item.addDevice(new AcceleratorDevice(setdevice, 13, length, offset, new SettingHolder(new Double(
                setting))));

        // Setting jobs pair a user setting source with an accelerator disposition, the reverse of
        // the reading pair in initJob.
        DataSource from = new UserSettingSource(this);

        AcceleratorDisposition to = new AcceleratorDisposition();

        // Runs once, right away, unlike the repeating reading jobs.
        OnceImmediateEvent event = new OnceImmediateEvent();

        DaqJobControl control = new DaqJobControl();

        setJob = new DaqJob(from, to, item, event, user, control);

        return (setJob);

    }
    
    /**
     * Method used to make a DAQ job to send setting from this application.
     * 
     * @param setdevice, name of device to set
     * @param setting, setting value
     * @param offset, offset value
     * @param length, length value 
     * @return DaqJob, configured setting DAQ job
     */
    public DaqJob initSetJob(String setdevice, int setting, int length, int offset) {
        if (!(ApplicationManager.getDaeSupport().isConnected())) {
            System.out.println("First Connect to DAE");
            messageWindow.info("First Connect to DAE", Color.cyan);
            return null;
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        // Same steps as the double overload, but the value is boxed as an Integer.
        item.addDevice(new AcceleratorDevice(setdevice, 13, length, offset, new SettingHolder(new Integer(
                setting))));

        DataSource from = new UserSettingSource(this);
        AcceleratorDisposition to = new AcceleratorDisposition();
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();

        DaqJob setJob = new DaqJob(from, to, item, event, user, control);
        return (setJob);

    }

    /**
     * Sends an integer to one device with 3, length 4 and offset 0 fixed. extremaReset(h, q) lands
     * here because it passes the int literal 0.
     */
    public DaqJob initSetJob(String setdevice, int setting) {
        if (!(ApplicationManager.getDaeSupport().isConnected())) {
            System.out.println("First Connect to DAE");
            messageWindow.info("First Connect to DAE", Color.cyan);
            return null;
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        item.addDevice(new AcceleratorDevice(setdevice, 3, 4, 0, new SettingHolder(new Integer(
                setting))));

        DataSource from = new UserSettingSource(this);
        AcceleratorDisposition to = new AcceleratorDisposition();
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();

        DaqJob setJob = new DaqJob(from, to, item, event, user, control);
        return (setJob);

    }

    /**
     * Method used to make a DAQ job to send setting from a String vector of devices.
     * @param setdevices, String[] devices selected to be set
     * @param setting, new setting value
     * @return DaqJob, complete DAQ job
     */
    public DaqJob initSetJob(String[] setdevices, int setting) {

        if (!(ApplicationManager.getDaeSupport().isConnected())) {
            System.out.println("First Connect to DAE");
            messageWindow.info("First Connect to DAE", Color.cyan);
            return null;
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        // One item holds every device, each with its own holder of the same value, so one job
        // writes them all. Both house resets use this.
        for (int i = 0; i < setdevices.length; i++) {
            item.addDevice(new AcceleratorDevice(setdevices[i], 3, 4, 0, new SettingHolder(
                    new Integer(setting))));
        }

        DataSource from = new UserSettingSource(this);

        AcceleratorDisposition to = new AcceleratorDisposition();

        OnceImmediateEvent event = new OnceImmediateEvent();

        DaqJobControl control = new DaqJobControl();

        DaqJob setJob = new DaqJob(from, to, item, event, user, control);

        return (setJob);

    }

    /**
     * Method to start a DAQ job  
     * @param anyJob, current DaqJob to be started
     */
    public static void startJob(DaqJob anyJob) {
        // A null job, which the setting builders return while disconnected, is skipped without a
        // message.
        if (anyJob != null) {
            try {
                anyJob.start();
                // Blocks until setup finishes, so jobs started in a row set up one after another.
                // Failures are printed and logged, not thrown.
                anyJob.waitForSetup();
                System.out.println("Starting job = " + anyJob.toString());

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception =" + e.getMessage());
                plLogger.warning(e.getMessage());
            }
        }
    }

    /**
     * Method to stop a DAQ job
     * @param ajob, DaqJob that is to be stopped. 
     */
    public static void stopJob(DaqJob ajob) {
        // A null job throws inside the try and is only logged, so dispose can pass a job that was
        // never built.
        try {
            System.out.println("Stopping job = " + ajob.toString());
            ajob.stop();
            // Waits until the job has finished before returning.
            ajob.waitForCompletion();
        }

        catch (Exception e) {
            System.out.println(e.getMessage());
            plLogger.warning(e.getMessage());
        }

    }

    /** 
     * Returns the currently selected circuit.
     */

    public int getLeadCircuit() {
        return q;
    }

    /**
     * Returns the currently selected house.
     */
    public int getLeadHouse() {
        return h;
    }

    @Override
    public void stateChanged(javax.swing.event.ChangeEvent evt) {
        jTabbedPane1StateChanged(evt);
    }

    /**
     * Runs on every tab change: the selected tab becomes circuit q, and the reset label reloads
     * for the new row of the current house.
     */
    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {

        try {
            q = circuitPane.getSelectedIndex();
            resetLabel.setText("Leads Reset: " + getResetTime(h, q));
        } catch (Exception e) {
            System.out.println(e.getMessage());
            plLogger.warning(e.getMessage());
        }

    }
    
    /**
     * Returns whether this frame has been disposed.
     */
    public boolean isDisposed() {
        return isDisposed;
    }

    /**
     * Stops the DAQ jobs, closes any open house plots and disposes the frame.
     */
    @Override
    public void dispose() {

        // The timer goes first, so LeadUpdater no longer runs against a closing frame. The
        // listener goes next, so a reconnect cannot restart the jobs stopped below.
        LeadDisplayTimer.cancel();
        ApplicationManager.getDaeSupport().removeDaeConnectionListener(this);
        stopJob(leadJob);
        stopJob(bartelsonQLeadJob);

        if (baPlot != null) {
            baPlot.dispose();
        }
        if (bbPlot != null) {
            bbPlot.dispose();
        }
        if (bcPlot != null) {
            bcPlot.dispose();
        }
        if (bdPlot != null) {
            bdPlot.dispose();
        }
        if (daPlot != null) {
            daPlot.dispose();
        }
        if (dbPlot != null) {
            dbPlot.dispose();
        }
        if (dcPlot != null) {
            dcPlot.dispose();
        }
        if (ddPlot != null) {
            ddPlot.dispose();
        }

        isDisposed = true;
        // Called once per disposed frame, after the jobs are stopped and before the frame itself
        // goes.
        Qpm.decrFC();
        super.dispose();
    }

    public PowerLeads() {
    	
        // All twelve tables exist from the start, so the house actions can swap them without
        // building new ones.
        baLeadTable = new PowerLeadTable(0);
        bbLeadTable = new PowerLeadTable(1);
        bcLeadTable = new PowerLeadTable(2);
        bdLeadTable = new PowerLeadTable(3);
        daLeadTable = new PowerLeadTable(0);
        dbLeadTable = new PowerLeadTable(1);
        dcLeadTable = new PowerLeadTable(2);
        ddLeadTable = new PowerLeadTable(3);
        taLeadTable = new PowerLeadTable(0);
        tbLeadTable = new PowerLeadTable(1);
        tcLeadTable = new PowerLeadTable(2);
        tdLeadTable = new PowerLeadTable(3);

        // Start on the house and circuit selected in Qpm.lowbetaQpm.
        h = Qpm.lowbetaQpm.getHouse();
        q = Qpm.lowbetaQpm.getCircuit();

        isDisposed = false;
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(800, 650);
        final JPanel buttonPanel = new JPanel();
        final JPanel labelPanel = new JPanel();

        // Made before getResetTime below, which reports a failed query to it.
        messageWindow = new ApplicationMessageWindow(5, 80);
        messageWindow.setBackground(Color.black);
        messagePanel = new JPanel();
        leadFlowLabel = new JLabel("Getting Lead Flow Status");
        // Uses h and q read above, and messageWindow, which must already exist.
        resetLabel = new JLabel("Leads Reset: " + getResetTime(h, q));

        // Only houses 0, 1 and 2 get a label text.
        if (h == 0) {
            houseLabel = new JLabel("House  =  B0QPM                 ");
        }
        if (h == 1) {
            houseLabel = new JLabel("House  =  D0QPM                 ");
        }
        if (h == 2) {
            houseLabel = new JLabel("House  =  LBQPMT                ");
        }

        final JButton resetExtrema = new JButton("  Reset Extrema  ");
        final JButton housePlot = new JButton("  House Plot  ");
        final JButton summary = new JButton("  Summary Display  ");

		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Messages",
				TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow, BorderLayout.CENTER);

		// Registered before the jobs are built, so any later connection change reaches
		// daeStatusChange.
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);

        // The three listeners read field q when clicked, so they act on the tab selected at that
        // moment.
        housePlot.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                powerLeadsPlot(evt, q);
            }
        });

        summary.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                summaryPlot(evt);
            }
        });

        resetExtrema.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetExt(evt, q);
            }
        });

        buttonPanel.add(summary);
        buttonPanel.add(housePlot);
        buttonPanel.add(resetExtrema);
        labelPanel.setLayout(new GridBagLayout());
        // Row 0 holds the house label, lead flow and reset time in columns 0, 1 and 2; row 1 holds
        // the button panel, spanning four columns.
        GridBagConstraints houseConstraints = new GridBagConstraints(0, 0, 1, 1, 1, 1,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0);
        GridBagConstraints leadFlowConstraints = new GridBagConstraints(1, 0, 1, 1, 1, 1,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0);
        GridBagConstraints appButtonConstraints = new GridBagConstraints( 0, 1, 4, 1, 1, 1,
                GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0);
        GridBagConstraints resetTimeConstraints = new GridBagConstraints( 2, 0, 1, 1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0);
        labelPanel.add(houseLabel, houseConstraints);
        labelPanel.add(leadFlowLabel, leadFlowConstraints);
        labelPanel.add(resetLabel, resetTimeConstraints);
        labelPanel.add(buttonPanel, appButtonConstraints);

        circuitPane = new JTabbedPane();
        final JPanel q2Panel = new JPanel();
        final JPanel q3Panel = new JPanel();
        final JPanel q5Panel = new JPanel();
        final JPanel q6Panel = new JPanel();

        // The tab panels get the starting house's tables; the actions below swap them later.
        if (h == 0) {
            q2Panel.add(baLeadTable);
            q3Panel.add(bbLeadTable);
            q5Panel.add(bcLeadTable);
            q6Panel.add(bdLeadTable);
        }

        if (h == 1) {
            q2Panel.add(daLeadTable);
            q3Panel.add(dbLeadTable);
            q5Panel.add(dcLeadTable);
            q6Panel.add(ddLeadTable);
        }

        if (h == 2) {
            q2Panel.add(taLeadTable);
            q3Panel.add(tbLeadTable);
            q5Panel.add(tcLeadTable);
            q6Panel.add(tdLeadTable);
        }

		/* Add All Components to Frame */
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(circuitPane, BorderLayout.CENTER);
		getContentPane().add(messagePanel, BorderLayout.SOUTH);
		getContentPane().add(labelPanel, BorderLayout.NORTH);

        // Tab order follows circuit index 0 to 3, which stateChanged takes as q.
        circuitPane.addTab("Q2-4", q2Panel);
        circuitPane.addTab("Q3", q3Panel);
        circuitPane.addTab("Q5", q5Panel);
        circuitPane.addTab("Q6", q6Panel);
        circuitPane.addChangeListener(this);
        // The listener is already attached, so a nonzero start circuit fires stateChanged and
        // loads its reset time. Index 0 is already selected by the first addTab, so it fires no
        // change.
        circuitPane.setSelectedIndex(q);

        LeadDisplayTimer = new Timer();
        // First run after updateTime, 1000 ms, then every 1000 ms on the timer's own thread. This
        // starts before the jobs below, so early runs show whatever Qpm.data holds.
        LeadDisplayTimer.schedule(new LeadUpdater(), updateTime, 1000);

        // If the first initJob throws, the second is not tried and both fields stay null, so the
        // checks below start nothing.
        try {
            leadJob = initJob(allLeadVolts);
            bartelsonQLeadJob = initJob(bartelsonQuadLeadVolts);
        } catch (Exception e) {
            System.out.println(e);
            plLogger.warning(e.getMessage());
        }

        if (leadJob != null) {
            startJob(leadJob);
        }
        if (bartelsonQLeadJob != null) {
            startJob(bartelsonQLeadJob);
        }

        /*
         * This hashtable maps edited table cells (row, column) to the element offset into the
         * lead extrema device
         */
        toleranceMap = new Hashtable<Point, Integer>();

        // Each column uses four elements: row 16 gets 4(c-1), row 19 the next, row 15 the one
        // after and row 18 the last, so column 3 maps rows 16, 19, 15 and 18 to 8, 9, 10 and 11.
        // This is the same order as rslts[4i+48] to rslts[4i+51], which update shows in those
        // rows.
        toleranceMap.put(new Point(15, 1), 2);
        toleranceMap.put(new Point(16, 1), 0);
        toleranceMap.put(new Point(18, 1), 3);
        toleranceMap.put(new Point(19, 1), 1);
        toleranceMap.put(new Point(15, 2), 6);
        toleranceMap.put(new Point(16, 2), 4);
        toleranceMap.put(new Point(18, 2), 7);
        toleranceMap.put(new Point(19, 2), 5);
        toleranceMap.put(new Point(15, 3), 10);
        toleranceMap.put(new Point(16, 3), 8);
        toleranceMap.put(new Point(18, 3), 11);
        toleranceMap.put(new Point(19, 3), 9);
        toleranceMap.put(new Point(15, 4), 14);
        toleranceMap.put(new Point(16, 4), 12);
        toleranceMap.put(new Point(18, 4), 15);
        toleranceMap.put(new Point(19, 4), 13);
        toleranceMap.put(new Point(15, 5), 18);
        toleranceMap.put(new Point(16, 5), 16);
        toleranceMap.put(new Point(18, 5), 19);
        toleranceMap.put(new Point(19, 5), 17);
        toleranceMap.put(new Point(15, 6), 22);
        toleranceMap.put(new Point(16, 6), 20);
        toleranceMap.put(new Point(18, 6), 23);
        toleranceMap.put(new Point(19, 6), 21);
        toleranceMap.put(new Point(15, 7), 26);
        toleranceMap.put(new Point(16, 7), 24);
        toleranceMap.put(new Point(18, 7), 27);
        toleranceMap.put(new Point(19, 7), 25);
        toleranceMap.put(new Point(15, 8), 30);
        toleranceMap.put(new Point(16, 8), 28);
        toleranceMap.put(new Point(18, 8), 31);
        toleranceMap.put(new Point(19, 8), 29);

        // Switches to house 0. h changes first, then each tab panel swaps its house 1 table for
        // the house 0 table, and the reset label reloads for the same circuit q.
        AbstractAction a1 = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                houseLabel.setText("House  =  B0QPM          ");
                h = 0;
                q2Panel.remove(daLeadTable);
                q2Panel.add(baLeadTable);
                q3Panel.remove(dbLeadTable);
                q3Panel.add(bbLeadTable);
                q5Panel.remove(dcLeadTable);
                q5Panel.add(bcLeadTable);
                q6Panel.remove(ddLeadTable);
                q6Panel.add(bdLeadTable);
                resetLabel.setText("Leads Reset: " + getResetTime(h, q));

            }
        };

        // Mirror of a1 for house 1: h becomes 1 and the house 0 tables are swapped out.
        AbstractAction a2 = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                houseLabel.setText("House  =  D0QPM          ");
                h = 1;
                q2Panel.remove(baLeadTable);
                q2Panel.add(daLeadTable);
                q3Panel.remove(bbLeadTable);
                q3Panel.add(dbLeadTable);
                q5Panel.remove(bcLeadTable);
                q5Panel.add(dcLeadTable);
                q6Panel.remove(bdLeadTable);
                q6Panel.add(ddLeadTable);
                resetLabel.setText("Leads Reset: " + getResetTime(h, q));
            }
        };

        // Exposed by name in the frame's action map so they can be invoked as B0QPM and D0QPM.
        getActionMap().put("B0QPM", a1);
        getActionMap().put("D0QPM", a2);

        validate();

    }

	/**
	 * Nothing happens on a lock change; each setting method checks the lock itself when called.
	 */
	@Override
	public void settingsLockChange(boolean newVal) {
	}

	/**
	 * Exceptions from the DAE support are ignored here; connection state arrives through
	 * daeStatusChange.
	 */
	@Override
	public void daeException(Exception exception) {
	}

	@Override
	public void daeStatusChange(short oldStatus, short newStatus) {

        // status DAE_CONNECTED means connected
        if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
                // Builds and starts each job in turn, replacing the earlier references. If the
                // second initJob throws, the first job keeps running.
                try {
                    leadJob = initJob(allLeadVolts);
                    startJob(leadJob);
                    bartelsonQLeadJob = initJob(bartelsonQuadLeadVolts);
                    startJob(bartelsonQLeadJob);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    plLogger.warning(e.getMessage());
                }
            } else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
                // Any status other than DAE_CONNECTED stops both jobs. The null checks cover a
                // disconnect that happens before any job was built.
                if (bartelsonQLeadJob != null) {
                   stopJob(bartelsonQLeadJob);
                }
                if (leadJob != null) {
                    stopJob(leadJob);
                }
            }
	}

    /**
     * Timer task that refreshes the display. Its own q is taken at construction, but run reads the
     * outer h and update reads the outer q, so it follows later tab and house changes.
     */
    class LeadUpdater extends TimerTask {

        int q;

        public LeadUpdater() {
            q = getLeadCircuit();
        }

        @Override
        public void run() {

            // Refreshes the table first, then the flow label for house h.
            update();

            // The four ifs cover each high/low combination once, so each run sets exactly one
            // text. Both on is green, low only is magenta, both off is red, and high only is red
            // with a low-flow-off message.
            if (LBQpmData.isHiFlowOn(h) && LBQpmData.isLoFlowOn(h)) {
                leadFlowLabel.setForeground(QpmTableModel.mygreen);
                leadFlowLabel.setText("    High Energy Lead Flow is On");
            }
            if (LBQpmData.isLoFlowOn(h) && !LBQpmData.isHiFlowOn(h)) {
                leadFlowLabel.setForeground(Color.magenta);
                leadFlowLabel.setText("    Low Energy Lead Flow is On");
            }
            if (!LBQpmData.isHiFlowOn(h) && !LBQpmData.isLoFlowOn(h)) {
                leadFlowLabel.setForeground(Color.red);
                leadFlowLabel.setText("    Lead Flows are Off");
            }
            if (LBQpmData.isHiFlowOn(h) && !LBQpmData.isLoFlowOn(h)) {
                leadFlowLabel.setForeground(Color.red);
                leadFlowLabel.setText("    Low Energy Lead Flow is Off");
            }
        }
    }

    /**
     * Copies the data block for house h and circuit q into the matching table, with derived
     * limits, and pushes summary data if the plot is open. Circuit 0 has eight leads and the
     * others four, so their indices differ. House 2 has no case, so its tables are not filled
     * here.
     */
    public synchronized void update() {

        double[] highXLimit = new double[8];
        double[] lowXLimit = new double[8];
        double[] hiLim = new double[8];
        double[] loLim = new double[8];
        double[] resistances = new double[40];
        double[] bQresistances = new double[24];

        // When getLeadData returns null, no table changes, but the summary push below still runs.
        rslts = Qpm.data.getLeadData(h, q);
        if (rslts != null) {
            switch (h) {
            case 0:
                // Circuit 0 layout for leads i from 0 to 7: rslts[i] and rslts[i+8] hold one value
                // per lead; rslts[16+4i] to rslts[19+4i] and rslts[48+4i] to rslts[51+4i] hold
                // four each; rslts[80] is one shared value. That makes 81 entries in all.
                if (q == 0) {
                    for (int i = 0; i < 8; i++) {
                        // Each limit is value minus coefficient times the lead's own reading. With
                        // rslts[50] of 0.02, rslts[51] of 0.0001 and rslts[19] of 50,
                        // highXLimit[0] is 0.015, shown as 15 in row 9.
                        highXLimit[i] = rslts[4 * i + 50] - rslts[4 * i + 51] * rslts[4 * i + 19];
                        lowXLimit[i] = rslts[4 * i + 48] - rslts[4 * i + 49] * rslts[4 * i + 17];
                        // hiLim and loLim use the same formula at the shared rslts[80], which is
                        // also what rows 3 and 4 show.
                        hiLim[i] = (rslts[4 * i + 50] - (rslts[4 * i + 51] * rslts[80])) * 1000;
                        loLim[i] = (rslts[4 * i + 48] - (rslts[4 * i + 49] * rslts[80])) * 1000;

                        // Row 1 goes through the table object's own setValueAt; the other rows go
                        // through its leadTable.
                        baLeadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(rslts[80]), 2, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 50] - (rslts[4 * i + 51] * rslts[80])) * 1000),
                                        3, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 48] - (rslts[4 * i + 49] * rslts[80])) * 1000),
                                        4, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(rslts[i + 8]), 5, i + 1);
                        // Row 7 adds rslts[18+4i] to the limit. With the numbers above and
                        // rslts[18] of 0.001, it shows 16.
                        baLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 18] + highXLimit[i]) * 1000), 7, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 19]), 8, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 16] + lowXLimit[i]) * 1000), 11, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 17]), 12, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 48] * 1000), 16, i + 1);
                        // Coefficients are shown times 1e6 and values times 1000. setLeadTolerance
                        // divides by the same factors when a cell in rows 15, 16, 18 or 19 is
                        // edited.
                        baLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 49] * 1e6), 19, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 50] * 1000), 15, i + 1);
                        baLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 51] * 1e6), 18, i + 1);
                    }
                }

                // Circuits 1 to 3 share one layout for leads i from 0 to 3: single values at
                // rslts[i] and rslts[i+4], four-wide groups at 8+4i and 24+4i, and the shared
                // value at rslts[40]. That makes 41 entries in all.
                if (q == 1) {
                    for (int i = 0; i < 4; i++) {
                        highXLimit[i] = rslts[4 * i + 26] - rslts[4 * i + 27] * rslts[4 * i + 11];
                        lowXLimit[i] = rslts[4 * i + 24] - rslts[4 * i + 25] * rslts[4 * i + 9];
                        hiLim[i] = (rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000;
                        loLim[i] = (rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000;

                        bbLeadTable.leadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[40]), 2, i + 1);
                        bbLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000), 3, i + 1);
                        bbLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000), 4, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[i + 4]), 5, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 10] + highXLimit[i]) * 1000), 7, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 11]), 8, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 8] + lowXLimit[i]) * 1000), 11, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 9]), 12, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 24] * 1000), 16, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 25] * 1e6), 19, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 26] * 1000), 15, i + 1);
                        bbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 27] * 1e6), 18, i + 1);
                    }
                }

                // Same layout and formulas as circuit 1, written into the bc table.
                if (q == 2) {
                    for (int i = 0; i < 4; i++) {
                        highXLimit[i] = rslts[4 * i + 26] - rslts[4 * i + 27] * rslts[4 * i + 11];
                        lowXLimit[i] = rslts[4 * i + 24] - rslts[4 * i + 25] * rslts[4 * i + 9];
                        hiLim[i] = (rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000;
                        loLim[i] = (rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000;

                        bcLeadTable.leadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[40]), 2, i + 1);
                        bcLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000), 3, i + 1);
                        bcLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000), 4, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[i + 4]), 5, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 10] + highXLimit[i]) * 1000), 7, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 11]), 8, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 8] + lowXLimit[i]) * 1000), 11, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 9]), 12, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 24] * 1000), 16, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 25] * 1e6), 19, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 26] * 1000), 15, i + 1);
                        bcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 27] * 1e6), 18, i + 1);
                    }
                }

                // Same layout and formulas as circuit 1, written into the bd table.
                if (q == 3) {
                    for (int i = 0; i < 4; i++) {
                        highXLimit[i] = rslts[4 * i + 26] - rslts[4 * i + 27] * rslts[4 * i + 11];
                        lowXLimit[i] = rslts[4 * i + 24] - rslts[4 * i + 25] * rslts[4 * i + 9];
                        hiLim[i] = (rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000;
                        loLim[i] = (rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000;

                        bdLeadTable.leadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[40]), 2, i + 1);
                        bdLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000), 3, i + 1);
                        bdLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000), 4, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[i + 4]), 5, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 10] + highXLimit[i]) * 1000), 7, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 11]), 8, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 8] + lowXLimit[i]) * 1000), 11, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 9]), 12, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 24] * 1000), 16, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 25] * 1e6), 19, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 26] * 1000), 15, i + 1);
                        bdLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 27] * 1e6), 18, i + 1);
                    }
                }
                break;
            // House 1 repeats house 0's two layouts, written into the da to dd tables.
            case 1:
                if (q == 0) {
                    for (int i = 0; i < 8; i++) {
                        highXLimit[i] = rslts[4 * i + 50] - rslts[4 * i + 51] * rslts[4 * i + 19];
                        lowXLimit[i] = rslts[4 * i + 48] - rslts[4 * i + 49] * rslts[4 * i + 17];
                        hiLim[i] = (rslts[4 * i + 50] - (rslts[4 * i + 51] * rslts[80])) * 1000;
                        loLim[i] = (rslts[4 * i + 48] - (rslts[4 * i + 49] * rslts[80])) * 1000;

                        daLeadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[80]), 2, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 50] - (rslts[4 * i + 51] * rslts[80])) * 1000),
                                        3, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 48] - (rslts[4 * i + 49] * rslts[80])) * 1000),
                                        4, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[i + 8]), 5, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 18] + highXLimit[i]) * 1000), 7, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 19]), 8, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 16] + lowXLimit[i]) * 1000), 11, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 17]), 12, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 48] * 1000), 16, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 49] * 1e6), 19, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 50] * 1000), 15, i + 1);
                        daLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 51] * 1e6), 18, i + 1);
                    }
                }

                if (q == 1) {
                    for (int i = 0; i < 4; i++) {
                        highXLimit[i] = rslts[4 * i + 26] - rslts[4 * i + 27] * rslts[4 * i + 11];
                        lowXLimit[i] = rslts[4 * i + 24] - rslts[4 * i + 25] * rslts[4 * i + 9];
                        hiLim[i] = (rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000;
                        loLim[i] = (rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000;

                        dbLeadTable.leadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[40]), 2, i + 1);
                        dbLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000), 3, i + 1);
                        dbLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000), 4, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[i + 4]), 5, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 10] + highXLimit[i]) * 1000), 7, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 11]), 8, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 8] + lowXLimit[i]) * 1000), 11, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 9]), 12, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 24] * 1000), 16, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 25] * 1e6), 19, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 26] * 1000), 15, i + 1);
                        dbLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 27] * 1e6), 18, i + 1);
                    }
                }

                if (q == 2) {
                    for (int i = 0; i < 4; i++) {
                        highXLimit[i] = rslts[4 * i + 26] - rslts[4 * i + 27] * rslts[4 * i + 11];
                        lowXLimit[i] = rslts[4 * i + 24] - rslts[4 * i + 25] * rslts[4 * i + 9];
                        hiLim[i] = (rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000;
                        loLim[i] = (rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000;

                        dcLeadTable.leadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[40]), 2, i + 1);
                        dcLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000), 3, i + 1);
                        dcLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000), 4, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[i + 4]), 5, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 10] + highXLimit[i]) * 1000), 7, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 11]), 8, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 8] + lowXLimit[i]) * 1000), 11, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 9]), 12, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 24] * 1000), 16, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 25] * 1e6), 19, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 26] * 1000), 15, i + 1);
                        dcLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 27] * 1e6), 18, i + 1);
                    }
                }

                if (q == 3) {
                    for (int i = 0; i < 4; i++) {
                        highXLimit[i] = rslts[4 * i + 26] - rslts[4 * i + 27] * rslts[4 * i + 11];
                        lowXLimit[i] = rslts[4 * i + 24] - rslts[4 * i + 25] * rslts[4 * i + 9];
                        hiLim[i] = (rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000;
                        loLim[i] = (rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000;

                        ddLeadTable.leadTable.setValueAt(new Float(rslts[i] * 1000), 1, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[40]), 2, i + 1);
                        ddLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 26] - (rslts[4 * i + 27] * rslts[40])) * 1000), 3, i + 1);
                        ddLeadTable.leadTable.setValueAt(
                                        new Float((rslts[4 * i + 24] - (rslts[4 * i + 25] * rslts[40])) * 1000), 4, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[i + 4]), 5, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 10] + highXLimit[i]) * 1000), 7, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 11]), 8, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(highXLimit[i] * 1000), 9, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float((rslts[4 * i + 8] + lowXLimit[i]) * 1000), 11, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 9]), 12, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(lowXLimit[i] * 1000), 13, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 24] * 1000), 16, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 25] * 1e6), 19, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 26] * 1000), 15, i + 1);
                        ddLeadTable.leadTable.setValueAt(new Float(rslts[4 * i + 27] * 1e6), 18, i + 1);
                    }
                }
                break;
            }
        }

        // Runs on every call once the summary plot has been opened, whatever house and circuit are
        // shown.
        if (plottingSummary) {
            resistances = LBQpmData.getLeadSummaryData();
            bQresistances = LBQpmData.getBartlesonQuadLeadData();
            // sPlot is static, so this feeds the panel shared by all frames.
            sPlot.updateResistances(resistances, bQresistances);
        }
    }
}
