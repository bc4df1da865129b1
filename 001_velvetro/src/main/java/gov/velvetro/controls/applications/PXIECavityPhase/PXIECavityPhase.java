package gov.velvetro.controls.applications.PXIECavityPhase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PXIECavityPhase extends JControlsFrame 
            implements DbServer.Constants {
    private static final long serialVersionUID = 1L;
    public static final Color darkGreen = new Color(0,100,00);

    public static JFrame jFrame = null;

    ApplicationMessageWindow messageWindow;
    JLabel timeLabel;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
    "EEE d-MMM-yyyy HH:mm:ss");
    SimpleDateFormat timeStampFormat = new SimpleDateFormat(
    "d-MMM-yyyy HH:mm:ss.SSS");

    Date setupFileDate = new Date();

    String setupFileTitle;
    boolean setupFileProtected = false;

    /**
     * At least one integer digit and at most four decimals, e.g. 12.345678 becomes "12.3457" and
     * 0.5 becomes "0.5".
     */
    DecimalFormat nfFit =
            new DecimalFormat("#0.####");

    int measurementClockEvent;
    String measurementDelayType;
    int measurementDelayOrPeriod;
    boolean measurementPeriodic;

    int scanDeviceDelayOrPeriod;

    double initialFinalStepSize;
    String scanDevice;
    String scanDeviceSet;
    double scanStart;
    double scanStop;
    double scanStepSize;

    String scanXDevice;
    boolean scanXDeviceFlag;
    double plotMin;
    double plotMax;

    String assocScanDevice;
    String assocScanDeviceSet;
    double assocScanStart;
    double assocScanStepSize;
    boolean assocPhaseDevice;
    boolean assocScanFlag;

    String phaseOffsetDevice;
    String phaseOffsetDeviceSet;
    boolean phaseOffsetDeviceFlag;

    String beamOnOffDevice;
    String beamOnOffDeviceSet;
    boolean beamOnOffDeviceFlag;

    int numMeasurementAverage;
    double measurementPhaseMin;
    double measurementPhaseMax;
    boolean avgOverPhaseDiscontinuity;

    int maxMeasurementDevices;
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    boolean[] measurementPhaseDevice;
    boolean[] measurementInFitAverage;
    boolean[] measurementDeviceFlag;

    CosineFit[] measurementCosineFits;
    DifferenceCosineFit[] differenceCosineFits;
    double fitAverage = 0.0;
    double phaseOffsetSet = 0.0;
    double phaseOffsetSetInitial = 0.0;
    double phaseOffsetSetStepSize = 1.0;

    BeamOnOff beamOnOff = null;

    String monitorDevice;
    double monitorMin;
    double monitorMax;
    int monitorType;
    boolean monitorFlag;

    NumberFormat nf;
    NumberFormat sciFormat;
    NumberFormat intFormat;

    int numEventsToWait;
    int numEventsToWaitInitial;
    boolean restoreInitialCompletion;
    boolean restoreInitialStop;

    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    boolean grid;
    boolean[] fakeData;
    String[] fakeDataEventDevice;

    // db info
    String DBInfoLabel;
    String[] DBTables;
    DBSimpleFile dbFile;
    int setupFile = 0;

    JButton readSetupB;
    JButton writeSetupB;
    JButton utilitySetupB;
    JPopupMenu utilitySetupPopup;
    
    JLabel setupFileTitleLabel;

    JFormattedTextField scanDeviceTF;
    JFormattedTextField scanStartTF;
    JFormattedTextField scanStopTF;
    JFormattedTextField scanStepSizeTF;

    JFormattedTextField scanXDeviceTF;
    JFormattedTextField plotMinTF;
    JFormattedTextField plotMaxTF;

    JFormattedTextField assocScanDeviceTF;
    JFormattedTextField assocScanStartTF;
    JFormattedTextField assocScanStepSizeTF;
    JCheckBox assocPhaseDeviceCB;

    JFormattedTextField phaseOffsetDeviceTF;
    JFormattedTextField phaseOffsetSetTF;

    JFormattedTextField beamOnOffDeviceTF;

    JFormattedTextField numMeasurementAverageTF;
    JFormattedTextField measurementPhaseMinTF;
    JFormattedTextField measurementPhaseMaxTF;
    JCheckBox avgOverPhaseDiscontinuityCB;

    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField[] measurementMinTF;
    JFormattedTextField[] measurementMaxTF;
    JCheckBox[] measurementPhaseDeviceCB;
    JCheckBox[] measurementInFitAverageCB;

    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    JComboBox monitorTypeCB;

    JFormattedTextField numEventsToWaitTF;
    JFormattedTextField numEventsToWaitInitialTF;
    JCheckBox restoreInitialCompletionCB;
    JCheckBox restoreInitialStopCB;

    JFormattedTextField scanDeviceDelayOrPeriodTF;

    JFormattedTextField initialFinalStepSizeTF;

    JFormattedTextField measurementDelayOrPeriodTF;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox measurementDelayTypeCB;

    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox gridCB;

    JButton fitB;
    JPanel fitAvgSetPanel;
    JPanel fitAvgPanel;
    JLabel fitAvgLabel;
    JLabelFixedSize fitAvgData;
    JButton setOffsetButton;

    JButton differenceFitB;
    JPanel differenceFitAvgSetPanel;
    JPanel differenceFitAvgPanel;
    JLabel differenceFitAvgLabel;
    JLabelFixedSize differenceFitAvgData;
    JButton setDifferenceOffsetButton;

    JButton startButton; 
    JButton stopButton;
    JButton resumeButton;

    JLabel scanScanDataLabel;
    JLabelFixedSize scanScanDataData;
    JPanel scanScanDataPanel;
    JLabel scanScanSetDataLabel;
    JLabelFixedSize scanScanSetDataData;
    JPanel scanScanSetDataPanel;

    JLabel scanXScanDataLabel;
    JLabelFixedSize scanXScanDataData;
    JPanel scanXScanDataPanel;

    JLabel assocScanScanDataLabel;
    JLabelFixedSize assocScanScanDataData;
    JPanel assocScanScanDataPanel;
    JLabel assocScanScanSetDataLabel;
    JLabelFixedSize assocScanScanSetDataData;
    JPanel assocScanScanSetDataPanel;

    JLabel phaseOffsetDeviceSetDataLabel;
    JLabelFixedSize phaseOffsetDeviceSetDataData;
    JPanel phaseOffsetDeviceSetDataPanel;

    JLabel beamOnOffDeviceSetDataLabel;
    JLabelFixedSize beamOnOffDeviceSetDataData;
    JPanel beamOnOffDeviceSetDataPanel;

    JLabel[] measurementScanDataLabel;
    JLabelFixedSize[] measurementScanDataData;
    JPanel[] measurementScanDataPanel;

    JPanel monitorScanDataPanel;
    JLabel monitorScanDataLabel;
    JLabelFixedSize monitorScanDataData;

    /**
     * Label that pads shorter text with figure spaces (U+2007, as wide as a digit) so its width
     * stays steady while values change. With size 6, "1.5" is shown as "1.5" plus three figure
     * spaces.
     */
    class JLabelFixedSize extends JLabel {
        private static final long serialVersionUID = 1L;
        StringBuffer  sb;
        int size;
        JLabelFixedSize(int size) {
            sb = new StringBuffer(size);
            this.size = size;
        }
        @Override
        public void setText(String text) {
            // sb is still null while the JLabel constructor sets its initial text
            if(sb == null) {
                super.setText(text);
                return;
            }
            // A null text throws here once sb exists.
            int length = text.length();
            // Text longer than size is shown whole and unpadded, and sb is left as it was.
            if(length > size) {
                super.setText(text);
                return;
            }
            // On the first call sb is empty and this simply inserts the text. Afterwards sb holds
            // size characters and only the first length of them are overwritten.
            sb.replace(0, length, text);
            // Fills the tail with figure spaces, so sb always ends up exactly size characters
            // long.
            for(int i = length; i < size; i++) {
                sb.replace(i, i+1, "\u2007");
            }
            super.setText(sb.toString());
        }
    }

    final DaqClient daqClient;
    ReadingJob scanDeviceReadingJob;
    ReadingJob measurementReadingJob;
    SettingJob scanDeviceSettingJob;
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
    /**
     * Both reading callbacks write into this one table. Hashtable is synchronized and rejects null
     * keys and values.
     */
    Hashtable<String,DAQDataPoint> scanReadings = new Hashtable<String,DAQDataPoint>();

    DoScan doScanActive = null;
    File lastDir = null;
    String fileName = "devicescan.csv";

    GuiScanCommunication scanCommunication = new GuiScanCommunication();

    boolean doNotDoSetupPeriodic = false;
    boolean doNotDoSetupEvent = false;

    public PXIECavityPhase () {
        jFrame = this;
        // Throws ClassCastException if the application's DAE support is not a DmqSupport.
        daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
        // The periodic and event callbacks are separate objects that share the scanReadings table.
        dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(scanReadings);
        dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(scanReadings);
        // The reading callbacks are created before the DMQ jobs are set up.
        setupDMQJobs.setupPeriodic();
        setupDMQJobs.setupSetting();
        setupDMQJobs.setupEvent();
        // DisplayUpdater runs on this java.util.Timer thread, not on the Swing event thread.
        Timer timer = new Timer();
        timer.schedule(new DisplayUpdater(), 1000, 200);  // first update after one second, then every 200 ms
        // readDB runs only for a positive setupFile number. The field initializer leaves it 0 and
        // nothing earlier in this constructor changes it.
        if(setupFile > 0) {
            readDB(setupFile);
        }
        messageWindow.info("Program Started", darkGreen );
    }
    
    public static void main(String[] args) {
        ApplicationManager.init(args);
        PXIECavityPhase pxieCavityPhase = new PXIECavityPhase();
        // Fixed window size in pixels, placed 20 pixels from the top left corner of the screen.
        pxieCavityPhase.setSize(1275, 950);
        pxieCavityPhase.setLocation(20,20);
   
    }

}
