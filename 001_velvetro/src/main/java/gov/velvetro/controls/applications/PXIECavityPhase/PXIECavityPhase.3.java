package gov.velvetro.controls.applications.PXIECavityPhase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Main frame for the cavity phase scan. It holds the scan and measurement settings, the data
 * acquisition jobs, and saved-setup handling through dbFile.
 */
public class PXIECavityPhase extends JControlsFrame implements DbServer.Constants {
    public static final Color darkGreen = new Color(0, 100, 0);
    SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");
    JFormattedTextField plotMinTF;
    JFormattedTextField plotMaxTF;
    JCheckBox gridCB;
    boolean grid;
    JCheckBox assocPhaseDeviceCB;
    boolean assocPhaseDevice;
    JComboBox monitorTypeCB;
    JCheckBox restoreInitialCompletionCB;
    boolean restoreInitialCompletion;
    JCheckBox restoreInitialStopCB;
    boolean restoreInitialStop;
    ApplicationMessageWindow messageWindow;
    DBSimpleFile dbFile;
    int setupFile;
    Date setupFileDate = new Date();
    String setupFileTitle;
    boolean setupFileProtected = false;
    JLabel setupFileTitleLabel;
    public static JFrame jFrame = null;

    JComboBox measurementDelayTypeCB;
    ClockEventJComboBox measurementClockEventJComboBox;
    JFormattedTextField scanDeviceDelayOrPeriodTF;
    JFormattedTextField initialFinalStepSizeTF;
    JFormattedTextField measurementDelayOrPeriodTF;
    JFormattedTextField numMeasurementAverageTF;
    JFormattedTextField numEventsToWaitTF;
    JFormattedTextField numEventsToWaitInitialTF;
    JCheckBox showPointsCB;
    boolean showPoints;
    JCheckBox connectPointsCB;
    boolean connectPoints;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;

    final DaqClient daqClient;
    int measurementClockEvent;
    String measurementDelayType;
    /**
     * Set from the clock event: any event outside 0..255 means measurements run on a period rather
     * than on a clock event.
     */
    boolean measurementPeriodic;
    JFormattedTextField scanDeviceTF;
    JFormattedTextField scanStartTF;
    JFormattedTextField scanStopTF;
    JFormattedTextField scanStepSizeTF;
    JFormattedTextField scanXDeviceTF;

    JFormattedTextField phaseOffsetDeviceTF;
    JFormattedTextField beamOnOffDeviceTF;
    JFormattedTextField measurementPhaseMinTF;
    JFormattedTextField measurementPhaseMaxTF;
    JFormattedTextField assocScanDeviceTF;
    JFormattedTextField assocScanStartTF;
    JFormattedTextField assocScanStepSizeTF;
    int maxMeasurementDevices;
    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField[] measurementMinTF;
    JFormattedTextField[] measurementMaxTF;
    JCheckBox[] measurementPhaseDeviceCB;
    boolean[] measurementPhaseDevice;
    JCheckBox[] measurementInFitAverageCB;
    boolean[] measurementInFitAverage;
    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    int monitorType;

    ReadingJob scanDeviceReadingJob;
    ReadingJob measurementReadingJob;
    SettingJob scanDeviceSettingJob;

    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
    /**
     * Stays null until a scan exists. writeCsvFile exports nothing unless this scan has completed.
     */
    DoScan doScanActive = null;
    /**
     * Null opens the file chooser in its default directory. It is updated only after a save target
     * has been accepted.
     */
    File lastDir = null;
    String fileName = "devicescan.csv";

    @Override
    protected void safeClose() {
        // Each reading and setting job is disposed before the client that serves them.
        if (scanDeviceReadingJob != null) {
            scanDeviceReadingJob.dispose();
        }
        if (scanDeviceSettingJob != null) {
            scanDeviceSettingJob.dispose();
        }
        if (measurementReadingJob != null) {
            measurementReadingJob.dispose();
        }
        // A failure here is ignored so the setup is still written and the frame still closes.
        try {
            daqClient.dispose();
        } catch (Exception e) {
        }
        // Called on every close with setup number 1 and the title "Last Exit".
        writeDB(1, "Last Exit", false);
        System.out.println("PIP2IT Cavity Phase Scan safe close");
        super.safeClose();
    }

    public int nameToDi(String device) {
        // Surrounding blanks would make the exact name match fail.
        device = new String(device).trim();
        CachedResultSet crs;
        try {
            DbServer db = DbServer.getDbServer("adbs");
            // The name is quoted for the query and must match exactly. Only the first matching row
            // is used.
            crs = (CachedResultSet) db.executeQuery("SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(device));
        }
        catch (SQLException e) {
            e.printStackTrace();
            messageWindow.severe("SQL error on name to di conversion ", Color.red);
            String s = "   " + e.getMessage();
            messageWindow.severe(s, Color.red);
            // 0 is the failure value for both a database error and an unknown name, so callers
            // must treat a zero di as "no device".
            return 0;
        }
        if (crs.size() < 1) {
            String s = device + " is a Bad device";
            messageWindow.severe(s, Color.red);
            return 0;
        }
        crs.first();
        return crs.getInt(1);
    }

    public void writeCsvFile() {
        if (doScanActive == null) {
            return;
        }
        if (!doScanActive.completed) {
            return;
        }
        // Opens in the directory of the previous successful choice, with the previous file name
        // suggested.
        JFileChooser jfc = new JFileChooser(lastDir);
        jfc.setSelectedFile(new File(lastDir, fileName));
        int action = jfc.showSaveDialog(jFrame);
        if (action != JFileChooser.APPROVE_OPTION) {
            if (messageWindow != null) {
                messageWindow.info("Nothing Saved", darkGreen);
            }
            return;
        }
        File file = jfc.getSelectedFile();
        if (file.isDirectory()) {
            if (messageWindow != null) {
                messageWindow.info("No File Selected", Color.red);
            }
            return;
        }
        // Existing files are never overwritten. The user must pick a new name.
        if (file.isFile()) {
            if (messageWindow != null) {
                messageWindow.info("File already exists", Color.red);
            }
            return;
        }
        // The directory and name are remembered before the file is opened, so they are kept even
        // if the write then fails.
        lastDir = file.getParentFile();
        fileName = file.getName();
        String err = null;
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
        } catch (IOException e) {
            err = "File Open error ";
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            err = "   " + e.getMessage();
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            return;
        }
        String scanDevice = doScanActive.getScanDevice();
        String scanXDevice = doScanActive.getScanXDevice();
        boolean scanXDeviceOn = doScanActive.getScanXDeviceFlag();
        String assocScanDevice = doScanActive.getAssocScanDevice();
        boolean assocScanDeviceOn = doScanActive.getAssocScanFlag();
        String[] measurementDevices = doScanActive.getMeasurementDevices();
        boolean[] measurementDevicesOn = doScanActive.getMeasurementDeviceFlags();
        ArrayList data = doScanActive.getData();


        // Header columns must follow exactly the same order and flags as the data rows below. Each
        // enabled device adds a timestamp column followed by a value column.
        StringBuffer line = new StringBuffer();
        line.append(scanDevice + "(S),");
        line.append(scanDevice + "(R) Timestamp,");
        line.append(scanDevice + "(R),");

        if (scanXDeviceOn) {
            line.append(scanXDevice + "(R)Avg Timestamp,");
            line.append(scanXDevice + "(R)Avg,");
        }
        if (assocScanDeviceOn) {
            line.append(assocScanDevice + "(S),");
            line.append(assocScanDevice + "(R) Timestamp,");
            line.append(assocScanDevice + "(R),");
        }
        for (int i = 0; i < measurementDevices.length; i++) {
            if (measurementDevicesOn[i]) {
                line.append(measurementDevices[i] + " Timestamp,");
                line.append(measurementDevices[i] + ",");
            }
        }
        // Swaps the trailing comma for a newline. The line is never empty because the scan device
        // columns are always present.
        line.setCharAt(line.length() - 1, '\n');
        try {
            fw.write(line.toString());
        } catch (IOException e) {
            err = "File Write error ";
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            err = "   " + e.getMessage();
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            try {
                fw.close();
            } catch (IOException e2) {
            }
            // A failed write leaves a partly written file on disk and stops the export.
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ScanDataPoint sdp = (ScanDataPoint) data.get(i);
            line = new StringBuffer();
            line.append(Double.toString(sdp.scanSet) + ",");

            // Timestamps are milliseconds since the epoch. They are written as day, short month
            // name, year, then 24-hour time to the millisecond.
            Date d = new Date(sdp.scanReadTimeStamp);
            line.append(timeStampFormat.format(d) + ",");

            line.append(Double.toString(sdp.scanRead) + ",");

            if (scanXDeviceOn) {
                d = new Date(sdp.scanXReadTimeStamp);
                line.append(timeStampFormat.format(d) + ",");
                line.append(Double.toString(sdp.scanXRead) + ",");
            }
            if (assocScanDeviceOn) {
                line.append(Double.toString(sdp.assocScanSet) + ",");

                d = new Date(sdp.assocScanReadTimeStamp);
                line.append(timeStampFormat.format(d) + ",");
                line.append(Double.toString(sdp.assocScanRead) + ",");
            }
            for (int j = 0; j < measurementDevices.length; j++) {
                if (measurementDevicesOn[j]) {
                    // Index j follows the same device order as the header, so the value columns
                    // stay aligned with their names.
                    d = new Date(sdp.measurementTimeStamp[j]);
                    line.append(timeStampFormat.format(d) + ",");
                    line.append(Double.toString(sdp.measurement[j]) + ",");
                }
            }
            line.setCharAt(line.length() - 1, '\n');
            try {
                fw.write(line.toString());
            } catch (IOException e) {
                err = "File Write error ";
                if (messageWindow != null) {
                    messageWindow.severe(err, Color.red);
                }
                err = "   " + e.getMessage();
                if (messageWindow != null) {
                    messageWindow.severe(err, Color.red);
                }
                try {
                    fw.close();
                } catch (IOException e2) {
                }
                return;
            }
        }
        try {
            fw.close();
        } catch (IOException e) {
            // A failure on close returns without the success message.
            return;
        }
        err = fileName + " successfully written to " + lastDir;
        if (messageWindow != null) {
            messageWindow.info(err, darkGreen);
        }
    }

    // Loads a stored setup into the form; returns false if it could not be read
    public boolean readDB(int setupFile) {
        // Setup numbers must be positive.
        if (setupFile <= 0) {
            return false;
        }
        // Element 0 holds setup information, 1 holds device and scan settings, and 2 holds
        // per-measurement-device settings. All column numbers below are fixed positions in these
        // rows.
        CachedResultSet dbSet[] = dbFile.readDB(setupFile);
        if (dbSet == null) {
            return false;
        }
        CachedResultSet crsSetup = dbSet[0];
        CachedResultSet crsDevice = dbSet[1];
        CachedResultSet crsMeasurement = dbSet[2];
        this.setupFile = crsSetup.getInt(1);
        setupFileDate = crsSetup.getTimestamp(2);
        setupFileTitle = crsSetup.getString(3);
        // Any nonzero value counts as protected. Zero/nonzero integers are read the same way for
        // every checkbox below.
        setupFileProtected = crsSetup.getInt(4) != 0;

        int nm = crsDevice.getInt(2);
        // The stored device count is always replaced by maxMeasurementDevices, so exactly that
        // many blocks are read from crsMeasurement.
        if (nm != maxMeasurementDevices) {
            nm = maxMeasurementDevices;
        }

        String s = crsDevice.getString(3);
        scanDeviceTF.setValue(s);
        double d = crsDevice.getDouble(4);
        scanStartTF.setValue(new Double(d));
        d = crsDevice.getDouble(5);
        scanStopTF.setValue(new Double(d));
        d = crsDevice.getDouble(6);
        scanStepSizeTF.setValue(new Double(d));
        d = crsDevice.getDouble(7);
        plotMinTF.setValue(new Double(d));
        d = crsDevice.getDouble(8);
        plotMaxTF.setValue(new Double(d));
        s = crsDevice.getString(9);
        monitorDeviceTF.setValue(s);
        d = crsDevice.getDouble(10);
        monitorMinTF.setValue(new Double(d));
        d = crsDevice.getDouble(11);
        monitorMaxTF.setValue(new Double(d));
        int i = crsDevice.getInt(12);
        monitorTypeCB.setSelectedIndex(i);
        monitorType = i;
        i = crsDevice.getInt(13);
        restoreInitialCompletionCB.setSelected(i != 0);
        restoreInitialCompletion = i != 0;
        i = crsDevice.getInt(14);
        restoreInitialStopCB.setSelected(i != 0);
        restoreInitialStop = i != 0;
        i = crsDevice.getInt(15);
        numEventsToWaitTF.setValue(new Integer(i));
        i = crsDevice.getInt(16);
        numEventsToWaitInitialTF.setValue(new Integer(i));

        i = crsDevice.getInt(17);
        scanDeviceDelayOrPeriodTF.setValue(new Integer(i));

        // Column 18 stores a combo box index, not an event number. The item string at that index
        // is converted back to the event.
        i = crsDevice.getInt(18);
        measurementClockEventJComboBox.setSelectedItem(s
                = (String) measurementClockEventJComboBox.getItemAt(i));
        measurementClockEvent = measurementClockEventJComboBox.eventFromItem(s);
        measurementPeriodic = (measurementClockEvent < 0 || measurementClockEvent > 255);
        // Must run after measurementClockEvent and measurementPeriodic are set, so the job setup
        // sees the loaded event.
        setupDMQJobs.setupEvent();

        i = crsDevice.getInt(19);
        measurementDelayTypeCB.setSelectedIndex(i);
        // The delay type string is taken from the combo box after the index is applied, not from
        // the database.
        measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();

        i = crsDevice.getInt(20);
        measurementDelayOrPeriodTF.setValue(new Integer(i));

        i = crsDevice.getInt(21);
        showPointsCB.setSelected(i != 0);
        showPoints = i != 0;

        i = crsDevice.getInt(22);
        connectPointsCB.setSelected(i != 0);
        connectPoints = i != 0;

        i = crsDevice.getInt(23);
        gridCB.setSelected(i != 0);
        grid = i != 0;

        i = crsDevice.getInt(24);
        lineWidthTF.setValue(new Integer(i));

        i = crsDevice.getInt(25);
        pointSizeTF.setValue(new Integer(i));

        i = crsDevice.getInt(26);
        numMeasurementAverageTF.setValue(new Integer(i));

        d = crsDevice.getDouble(27);
        measurementPhaseMinTF.setValue(new Double(d));

        d = crsDevice.getDouble(28);
        measurementPhaseMaxTF.setValue(new Double(d));

        s = crsDevice.getString(29);
        assocScanDeviceTF.setValue(s);
        d = crsDevice.getDouble(30);
        assocScanStartTF.setValue(new Double(d));
        d = crsDevice.getDouble(31);
        assocScanStepSizeTF.setValue(new Double(d));
        i = crsDevice.getInt(32);
        assocPhaseDeviceCB.setSelected(i != 0);
        assocPhaseDevice = i != 0;
        s = crsDevice.getString(33);
        scanXDeviceTF.setValue(s);
        d = crsDevice.getDouble(34);
        initialFinalStepSizeTF.setValue(new Double(d));
        s = crsDevice.getString(35);
        phaseOffsetDeviceTF.setValue(s);
        s = crsDevice.getString(36);
        beamOnOffDeviceTF.setValue(s);

        // five columns per measurement device, after the leading column
        int colOffset = 1;
        // Device j uses columns 2+5j through 6+5j. For example, j=0 reads 2..6 and j=1 reads
        // 7..11.
        for (int j = 0; j < nm; j++, colOffset += 5) {
            s = crsMeasurement.getString(1 + colOffset);
            measurementDeviceTF[j].setValue(s);

            d = crsMeasurement.getDouble(2 + colOffset);
            measurementMinTF[j].setValue(new Double(d));

            d = crsMeasurement.getDouble(3 + colOffset);
            measurementMaxTF[j].setValue(new Double(d));

            i = crsMeasurement.getInt(4 + colOffset);
            measurementPhaseDeviceCB[j].setSelected(i != 0);
            measurementPhaseDevice[j] = i != 0;

            i = crsMeasurement.getInt(5 + colOffset);
            measurementInFitAverageCB[j].setSelected(i != 0);
            measurementInFitAverage[j] = i != 0;
        }
        // The title label is updated only after every field has loaded.
        setupFileTitleLabel.setText("Setup Title:   " + setupFileTitle);
        return true;
    }

    // Returns the stored clock event combo box index, or -1
    public int readDBClockeventIndex(int setupFile) {
        // -1 is returned for an invalid setup number or an unreadable setup. Otherwise the result
        // is the stored combo box index from column 18.
        if (setupFile <= 0) {
            return (-1);
        }
        CachedResultSet dbSet[] = dbFile.readDB(setupFile);
        if (dbSet == null) {
            return (-1);
        }
        CachedResultSet crsDevice = dbSet[1];
        return (crsDevice.getInt(18));
    }

    // Returns true if setupFile is protected
    public boolean isDBProtected(int setupFile) {
        return dbFile.isDBProtected(setupFile);
    }

    public String getDBTitle(int setupFile) {
        return dbFile.getDBTitle(setupFile);
    }

    public boolean deleteDB(int setupFile, boolean includeProtected) {
        return dbFile.deleteDB(setupFile, includeProtected);
    }

    public boolean changeDBProtection(int setupFile, boolean protect) {
        return dbFile.changeDBProtection(setupFile, protect);
    }

}
