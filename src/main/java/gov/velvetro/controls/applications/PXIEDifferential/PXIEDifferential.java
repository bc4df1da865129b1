/*
 * Runs a Swing operator application that loads a beam line's device list from an XML resource,
 * shows live readings and drives a differential orbit scan of selected correctors. Pressing LEBT
 * or MEBT sets Cline, parses Cline_sys.xml into device arrays and opens reading jobs; each job's
 * callback keeps the latest DataPoint per device in its own Hashtable, and TimerTask updaters copy
 * those tables into labels. After correctors are checked and SelectCorrectors is pressed, diffScan
 * sets each corrector through a range, waits, checks the monitored devices, averages device
 * readings and builds CSV and OptiM text buffers, which the write buttons save to files. The dev
 * list and the lists beside it stay index-aligned and feed both the scan and the file headers.
 */
package gov.velvetro.controls.applications.PXIEDifferential;

import cern.jdve.Chart;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import gov.velvetro.controls.tools.dio.DIODMQ;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Timer;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import java.awt.Insets;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import javax.swing.SwingWorker;


/**
 * Frame that holds all shared state: the arrays built from the XML, the reading caches keyed by
 * device name, the scan settings and the Swing widgets. Reading callbacks run on DAQ client
 * threads, the display updaters on their own Timer threads and the scan on a SwingWorker thread.
 * They exchange data through the Hashtables, each locked on itself, and through plain fields such
 * as inVal, imeasurements and readPeriod.
 */
public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {


	
	// inner class to hold readings information
		class DataPoint
		{
		    /**
		     * One cached sample. error is a nonzero code when the read failed, and reading is then
		     * 0.0. count is the number of callbacks this key has received: it starts at 1 and goes
		     * back to 1 after Long.MAX_VALUE. Updaters treat count == 1 as the first sample and
		     * capture initial values from it.
		     */
		    public int error;
		    public double reading;
		    public long count;

		    DataPoint(int er, double rd, long ct)
		    {
		        error = er;
		        reading = rd;
		        count = ct;
		    } // DataPoint
		
		} // DataPoint

		

	/**
	 * Label that pads its text to a fixed width with figure spaces (U+2007).
	 */		
	class JLabelFixedSize extends JLabel 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Reused buffer that holds exactly size characters after every padded setText. A shorter
		 * later text overwrites the start of the buffer, and the rest is refilled with figure
		 * spaces, so old characters never show through.
		 */
		StringBuffer sb;
		int size;

		
		/**
		 * size is the column width in characters; every label built in this class uses 8.
		 */
		JLabelFixedSize (int size)
		{
			sb = new StringBuffer(size);
			this.size = size;
		}
		/**
		 * Pads tx with U+2007 figure spaces up to size, so numbers of different lengths keep the
		 * same width in the grid. For size 8, "1.5" becomes "1.5" followed by five figure spaces.
		 * A text longer than size is shown as it is, without padding.
		 */
		public void setText(String tx)
		{
			// JLabel's constructor calls setText before this subclass has assigned sb, so that
			// first call has to go straight to the superclass.
			if (sb == null) {  // do not throw java.lang.NullPointer Exception
				super.setText(tx);
				return;
			}
			int i;
			if(tx.length() > size)
			{
				super.setText(tx);
				return;
			}
			// Overwrites the first tx.length() characters. On the first padded call the buffer is
			// still empty, so this simply inserts tx.
			sb.replace(0, tx.length(), tx);
			i = tx.length();
			while( i < size)
			{
				// Replacing one character at position i appends when i equals the buffer length.
				// That is how the first call grows the buffer to size; later calls only overwrite.
				sb.replace(i, i+1, "\u2007");
				i++;
			}
			super.setText(sb.toString());
		}
	}
	
	
	
		
    /**
     * Result of the last corrector setData call in diffScan: true when the setting reply arrived
     * within the wait. Set back to false after a successful restore, so each corrector's first
     * step depends on its own setting result.
     */
    boolean call;	
    /**
     * Result of sending the corrector back to inVal at the end of its scan range.
     */
    boolean call1;
    boolean call2;	
    boolean call3;
    /**
     * Result of the last setData call made by RestoreInValue.
     */
    boolean callf;
    /**
     * Counts the scan steps in diffScan, one per set point tried, whether or not data was taken at
     * that step.
     */
    int it1 = 0;
    /**
     * Set by XmlFileReadNew when the XML has a QUADS element; log2, log3 and log4 do the same for
     * MonitorDevices, RFCavity and SOLENOIDS.
     */
    boolean log1;
    boolean log2;
    boolean log3;
    boolean log4;
    /**
     * Resource name of the loaded system XML: Cline followed by _sys.xml, for example
     * MEBT_sys.xml.
     */
    String FNames;

	private static final long serialVersionUID = 1L;
	JFileChooser chooser1 = new JFileChooser();
	/**
	 * Counts the per-device columns appended to sb44 during diffScan. Each time it is a multiple
	 * of numDevices, a new CSV row starts with the corrector prefix.
	 */
	int step1=0;
	/**
	 * CSV text of the first reference orbit in OptiM units, written to RefOrb1.csv by filename2.
	 */
	StringBuffer Ref1 = new StringBuffer();
	/**
	 * CSV text of the second reference orbit, taken after every corrector was restored; written to
	 * RefOrb2.csv.
	 */
	StringBuffer Ref2 = new StringBuffer();
	/**
	 * Difference between the two reference orbits, with their spreads combined; written to
	 * RefOrb.csv.
	 */
	StringBuffer Ref = new StringBuffer();
	/**
	 * Filled by dipole() with the set value and readback of each corrector; written to dipole.csv.
	 */
	StringBuffer dipolef =new StringBuffer();
	/**
	 * Filled by quads() at the end of diffScan; written to Quads.csv.
	 */
	StringBuffer Quadsf =new StringBuffer();
	/**
	 * Filled by RFcavities() at the end of diffScan; written to RFCav.csv.
	 */
	StringBuffer RFCavitiesf =new StringBuffer();
	/**
	 * X-plane OptiM block of the current scan step. It is copied into xBPM and cleared after every
	 * step.
	 */
	StringBuffer sbx = new StringBuffer();
	/**
	 * Y-plane OptiM block of the current scan step. It is copied into yBPM and cleared after every
	 * step.
	 */
	StringBuffer sby = new StringBuffer();
	StringBuffer sb45 = new StringBuffer();
	/**
	 * CSV body saved by WriteToFile. Each accepted scan step adds the corrector set and readback
	 * pairs, followed by the mean and stdev of every device.
	 */
	StringBuffer sb44 = new StringBuffer();
	/**
	 * Raw per-sample CSV body saved by WriteFullfile. disc appends one row per sample, from both
	 * reference orbits and every scan step.
	 */
	StringBuffer sb46 = new StringBuffer();
	StringBuffer sbtitle = new StringBuffer();
	/**
	 * Combined X/Y OptiM block of the current step. It is copied into fun and cleared after every
	 * step.
	 */
	StringBuffer sb47 = new StringBuffer();
	StringBuffer sb47title = new StringBuffer();
	/**
	 * OptiM input text assembled by ConfigFileRead; filename2 writes it to OptiMfile.opt.
	 */
	StringBuffer config = new StringBuffer();
	public static final Color  darkGreen    = new Color(0, 100, 0);
	
	private ReadingJob readingJob = null;
	
	/**
	 * Number of samples averaged per orbit measurement. It is edited in the DAQ panel, where a
	 * negative entry becomes 1.
	 */
	int imeasurements = 10;
	/**
	 * Milliseconds slept before each sample. Entries below 60 are replaced by 67.
	 */
	int readPeriod    = 1000;
	boolean simcall;
	boolean callmon = false;
	/**
	 * Set by DisplayUpdater2 when a corrector has a valid reading. While no box is checked, this
	 * enables that corrector's checkbox.
	 */
	boolean selectionStatus = false;
	boolean qcall;
	boolean qcall1;
	boolean Rqcall;	
	boolean Rqcall1;
	JFileChooser chooser = new JFileChooser();

	ApplicationMessageWindow messageWindow;
	JLabel timeLabel;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	SimpleDateFormat simpleDate = new SimpleDateFormat("EEE d-MMM-yyyy");

	int cnt=0;
	int numScanCorr;
	int numb,numb1;

	double shiftFraction = 0.25;
	double timeMax;




	Chart chart;
	JPanel ChartPanel;
	JPanel overallPanel;
	
	
	/**
	 * Shared DAQ client used to create every reading and setting job; safeClose disposes it.
	 */
	final DaqClient daqClient;
	/**
	 * Setting job over set_dev, created by JobSetting (or MotorJobSetting). setData sends every
	 * corrector setting through it.
	 */
	SettingJob      settingJob;
	/**
	 * Setting job over set_Quads, created by quadJobSetting and used by setQData.
	 */
	SettingJob      QsettingJob;	
	/**
	 * Setting job over set_Cav, created by RFCavJobSetting and used by setRFData.
	 */
	SettingJob      RFsettingJob;
	/**
	 * Each reading job feeds one Hashtable through its callback: periodicReadingJob fills
	 * periodicReadings, periodicReadingJob1 fills periodicReadings1, periodicReadingJob2 fills
	 * periodicReadings2, periodicReadingJob2R fills periodicReadings2R, and periodicReadingJob3
	 * fills periodicReadings3.
	 */
	ReadingJob      periodicReadingJob;
	ReadingJob      periodicReadingJob1;
	ReadingJob      periodicReadingJob2;
	ReadingJob      periodicReadingJob3;
	ReadingJob      correctorsReadingJob;
	/**
	 * MonitorperiodicReadingJob fills periodicReadingsMonitor, QuadperiodicReadingJob fills
	 * periodicReadingsQuads, CavperiodicReadingJob fills periodicReadingsCav,
	 * periodicReadingQuadJob fills QperiodicReading, and periodicReadingRFJob fills
	 * RFperiodicReading.
	 */
	ReadingJob      MonitorperiodicReadingJob;
	ReadingJob      QuadperiodicReadingJob;
	ReadingJob      CavperiodicReadingJob;
	ReadingJob      periodicReadingQuadJob;
	ReadingJob      periodicReadingRFJob;
	ReadingJob      periodicReadingJob2R;
	/**
	 * A single instance that is attached to every rebuild of periodicReadingJob, so its
	 * first-error flag carries across rebuilds.
	 */
	DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback();
	
	/**
	 * Latest DataPoint per key. periodicReadings2, periodicReadings3, periodicReadingsQuads and
	 * periodicReadingsCav are fed by jobs on names whose second character is '_', and are keyed
	 * that way; the other tables use the names as listed. Readers and callbacks lock the table
	 * itself around each get or replace.
	 */
	Hashtable<String, DataPoint> periodicReadings               = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> periodicReadings1              = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> periodicReadings2              = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> periodicReadings2R             = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> periodicReadings3              = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> periodicReadingsMonitor        = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> periodicReadingsQuads          = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> correctorsReading              = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> periodicReadingsCav            = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> QperiodicReading               = new Hashtable<String, DataPoint>();
	Hashtable<String, DataPoint> RFperiodicReading              = new Hashtable<String, DataPoint>();
	
	boolean lines = false;
	boolean isClicked = false;

	
	/**
	 * Names of the checked correctors, in the order they were checked. PresentValueofCorrectors,
	 * Corsettime, DeltaChangeinCorrectors, MinimumValueofCorrectors and MaximumValueofCorrectors
	 * hold one entry per dev entry at the same index. The ScanDevices arrays are sized from dev
	 * when SelectCorrectors is pressed.
	 */
	ArrayList<String>  dev        = new ArrayList<String>();
	/**
	 * Setting names for dev, with the second character replaced by '_'. JobSetting appends them
	 * and diffScan clears them when it finishes, so index k matches dev index k only if the list
	 * was empty before JobSetting ran.
	 */
	ArrayList<String>  set_dev    = new ArrayList<String>();
	/**
	 * Underscore forms of Quads, filled each time the XML is parsed.
	 */
	ArrayList<String>  set_Quads  = new ArrayList<String>();
	ArrayList<String>  set_Cav    = new ArrayList<String>();
	/**
	 * cor and dat1 hold the tag and value of the most recent DeviceReadingCallback call; both are
	 * cleared on every call.
	 */
	ArrayList<String>  cor        = new ArrayList<String>();
	ArrayList<Double>  dat1       = new ArrayList<Double>();
	ArrayList<Double>  dat2       = new ArrayList<Double>();
	ArrayList<Double>  Corrector   =  new ArrayList<Double>();
	ArrayList<Double>  PresentValueofCorrectors  =  new ArrayList<Double>();
	/**
	 * Settling time of each selected corrector in milliseconds, as passed to Thread.sleep after
	 * each setting.
	 */
	ArrayList<Double>  Corsettime      =  new ArrayList<Double>();
	ArrayList<Double>  DeltaChangeinCorrectors          = new ArrayList<Double>();
	ArrayList<Double>  MinimumValueofCorrectors         = new ArrayList<Double>();
	ArrayList<Double>  MaximumValueofCorrectors         = new ArrayList<Double>();

	/**
	 * One combined OptiM block per scan step, written as DiffOrb<i>.csv. xBPM and yBPM hold the
	 * matching X and Y blocks for XDiffOrb<i>.dat and YDiffOrb<i>.dat.
	 */
	ArrayList<String>  fun = new ArrayList<String>();
	ArrayList<String>  xBPM = new ArrayList<String>();
	ArrayList<String>  yBPM = new ArrayList<String>();
	ArrayList<String>  set_Sols = new ArrayList<String>();
	
	/**
	 * Latest reading for each XML corrector index, refreshed by DisplayUpdater2. Checking a box
	 * copies the entry into PresentValueofCorrectors.
	 */
	double[] Dat2;
	double[] ind;
	/**
	 * Reading for each XML corrector index, copied on every DisplayUpdater2 tick.
	 */
	double[] inValdip;
	/**
	 * Initial reading of each selected corrector, taken from the first stored sample (count 1).
	 * diffScan and RestoreInValue send it back after a scan range.
	 */
	double[] inVal;
	/**
	 * Initial quad values from the first stored sample, recorded by QuadsDisplayUpdater and sent
	 * back by RestoreQuads.
	 */
	double[] inValQuad;
	/**
	 * Initial cavity values from the first stored sample, recorded by CavDisplayUpdater and sent
	 * back by RestoreRFCav.
	 */
	double[] inValRF;
	/**
	 * Limits for each monitored device from the Monitored Devices panel. MonitorScan accepts
	 * readings in the half-open range [Monmin, Monmax).
	 */
	double[] Monmin;

	double[] Monmax;
	double[] RefOrb1meas;
	double[] RefOrb1stdev;	
	double[] RefOrb2meas;
	double[] RefOrb2stdev;	
	double[][] RefOrbmeas;	
	String[] Sols;
	String[] oSolnames;
	String[] nam;
	String[] Val;
	JTabbedPane tabbedpane;
	JLabel Names1,del1;
	JLabel Names,del;
	StringBuffer sb4;
	JMenuItem LEBTdoc;
	JMenuItem MEBTdoc;
	/**
	 * Default half-range of each XML corrector, from its delta element. Selecting the corrector
	 * copies it into DeltaChangeinCorrectors.
	 */
	Double[] Step; 
	/**
	 * Value of each quad's delta element. It is the initial value of the quad entry field and
	 * replaces out-of-range entries.
	 */
	Double[] Step1; 
	/**
	 * Corrector limits from the XML. Selecting a corrector copies them into
	 * MinimumValueofCorrectors and MaximumValueofCorrectors, which bound its start and end fields.
	 */
	Double[] Cmin;
	Double[] Cmax;
	Double[] Csettime;
	Double[] Qsettime;
	Double[] Qmin;
	Double[] Qmax;
	Double[] RFsettime;
	Double[] RFmin;
	Double[] RFmax;
	/**
	 * Value of each cavity's delta element. It is the initial value of the RF entry field and
	 * replaces out-of-range entries.
	 */
	Double[] RFSet;
	Double[] Ssettime;
	Double[] Smin;
	Double[] Smax;
	Double[] StepSol;
	/**
	 * ReferenceOrb stores the arrays it was last given in measurements, stdev and meas.
	 */
	double[] measurements;
	double[][] meas;
	double[] numCount;
	double[] stdev;
	double[] optm;
	double[] optstdev;
	TimedDouble[] timeStamp;
	double[] fin;
	
	
	private final int MAX_SELECTIONS = 14;
	/**
	 * Number of checked corrector boxes. ItemChangeListener disables the rest when it reaches 14,
	 * and DisplayUpdater2 enables boxes only while it is 0.
	 */
	private int selectionCounter = 0;
	/**
	 * Name of the selected line, LEBT or MEBT. It is the prefix of every config resource name, for
	 * example MEBT_sys.xml and MEBTQuad.txt.
	 */
	String Cline;
	/**
	 * Resource URLs that the Help button opens.
	 */
	String u2;
	String u3;
	/**
	 * Corrector names from the XML Actuators element. An index here matches Step, Csettime, Cmin,
	 * Cmax, Corrcheck and dataFields2.
	 */
	String[] correctors;
	String[] Quads;
	String[] oQuadnames;
	/**
	 * Devices averaged during the scan: the BPMs first, then the quads in reverse XML order, or a
	 * single fixed device when there are no quads.
	 */
	String[] deviceNames; 
	/**
	 * OptiM name of each entry of deviceNames, at the same index.
	 */
	String[] OptiMnames;
	String[] optname;
	/**
	 * Names of the monitored devices, editable through MonitorNameLabel.
	 */
	String[] MonitorNames;
	String[] devicePosition;
	String[] BPMs;
	String[] oBPMnames;
	String[] RFCAVs;
	String[] oRFnames;
	public String[] test1;
	String[] newtes1;
	static String[] CorrScanDevices;
	static int updateRate = 1;
	/**
	 * Size of each XML section. A count stays 0 when XmlFileReadNew finds no such optional
	 * section.
	 */
	int numQuads;
	int numCorrectors;
	int numBPMS;
	int numRFCav;
	int numSol;
	static JButton SimultScan;
	static JButton WriteFullfile;
	static JButton WriteToFile;
	static JButton SaveAllOptiMFile;		

	
	static JButton DiffScan;
	static JButton plotButton;
	static JButton SetCorrectorsButton;
	static JButton stopButton;
	static JButton DAQButton;
	static JButton LEBTButton;
	static JButton MEBTButton;
	static JButton HelpButton;
	static JButton SetCorrButton;
	static JButton EnergyMeasButton;
	int numDevices;
	int numMonitorDevices;
	/**
	 * One checkbox per XML corrector. Each starts disabled until DisplayUpdater2 sees a reading
	 * for it.
	 */
	JCheckBox[] Corrcheck;
	JCheckBox[] Quadcheck; 
	JCheckBox[] Cavcheck;
	JCheckBox RestoreInitialValues;
	JLabel[] PresentValue;
	JLabel[] delta;
	JLabel[] Monimin;
	JLabel[] Monimax;
	JLabel[] Qmini;
	JLabel[] Qmaxi;
	JLabel[] test;
	JLabel[] Initial;
	JLabel[] Final;
	JLabel[] StepSize;
	JLabel[] RFNames;
	JFormattedTextField[] RFFields;
	JLabelFixedSize[]       RFFFields;
	JLabelFixedSize[]       RFRFields;
	JLabel[] testNames;
	JLabel[] CorrectorNamesTF;
	JLabel[] QuadNames;
	JLabelFixedSize[]       dataFields;
	JLabelFixedSize[]       dataFields1;
	JLabelFixedSize[]       dataFields2;
	JLabelFixedSize[]       dataFields3;
	JLabelFixedSize[]       MonitorFields;
	JLabelFixedSize[]       quadFields;
	JLabelFixedSize[]       quadRFields;
	/**
	 * Per selected corrector widgets of the ScanDevices tab, all sized from dev.size() when
	 * SelectCorrectors is pressed.
	 */
	JFormattedTextField[] CorrChosenFields;
	JFormattedTextField[] deltaFields;
	JFormattedTextField[] quadsFields;
	JFormattedTextField[] dataNameLabel;
	JFormattedTextField[] MonitorNameLabel;
	JFormattedTextField[] Cmini;
	JFormattedTextField[] Cmaxi;
	JFormattedTextField[] MonitorMin;
	JFormattedTextField[] MonitorMax;
	JFormattedTextField[] NumberOfSteps;
	JFormattedTextField measurementsAverage;
	JFormattedTextField readPeriodTF;
	JFormattedTextField[] RFcavFields;
	/**
	 * Formats readings with at most six decimals and no grouping; for example 1.2345678 becomes
	 * 1.234568.
	 */
	NumberFormat nf = new DecimalFormat("###.######");
	/**
	 * Factor applied to every BPM value written to OptiM files; a difference of 2.0 is written as
	 * 0.2.
	 */
	double optimBPMConv = 0.1;
	
	/**
	 * Character code of '@', which separates the device name from the suffix in each data request.
	 * Callbacks cut the tag here to get their Hashtable key.
	 */
	int nameParseSeparator = '@';
	JPanel LinesPanel;
	JPanel scanPanel;
	JPanel frameOverallPanel;

	
/**
 * Fetches the DAQ client from the application's DAE support; that support must be a DmqSupport, or
 * the cast throws ClassCastException.
 */
public PXIEDifferential() {
		daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
}


 /**
  * Initializes the application framework with the command-line arguments, then builds the frame at
  * the screen origin.
  */
 public static void main(String[] args) {
	 CorrScanDevices = new String[6];
	 ApplicationManager.init(args);
	 PXIEDifferential top = new PXIEDifferential();
	top.setSize(400,250);
	top.setLocation(0, 0);
}
 /**
  * Asks for a directory and appends a header line to the file named by that path followed by
  * output.csv. The header has a setValue/ReadValue column pair for each selected corrector and a
  * value/Stdev pair for each device, in the same order as the rows of sb44.
  */
 public void filename(){
	 // The throwaway button only serves as the dialog's parent component.
	 JButton sc = new JButton();
	 // A null directory makes the chooser open in the user's default directory.
	 chooser.setCurrentDirectory(null);
	 chooser.setDialogTitle("Reading Job directory");
	 chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	 if (chooser.showOpenDialog(sc) != JFileChooser.APPROVE_OPTION)
	      return;
	
	 String FNames1 = chooser.getSelectedFile().getPath();
	 FNames1 = FNames1+"output.csv";
	 StringBuffer sb = new StringBuffer();
	 for(int i=0;i<dev.size();i++) {

	 sb.append("setValue" + dev.get(i)+ " , " + "ReadValue" + dev.get(i) + " , ");
	 }
     for(int i=0;i<numDevices;i++) {

		 sb.append(this.deviceNames[i] + ", ");

		 sb.append("Stdev" +",");
	 }
	 try {
		 // FileWriter in append mode keeps earlier content, so repeated runs add more header lines
		 // to the same file.
		 PrintWriter out = new PrintWriter(new FileWriter(FNames1, true));
		 out.print(System.getProperty("line.separator")+sb+System.getProperty("line.separator"));
		 out.close();
	 }
		 catch(IOException e1) {
		  System.out.println(e1);
		 }
		 
 }
 /**
  * Appends the header of the full sample file: one column per selected corrector, then a
  * Count/value pair per device, matching the rows disc writes into sb46. The chosen path is used
  * as the file itself, not as a directory.
  */
 public void filename1(){
	 JButton sc = new JButton();
	 chooser.setCurrentDirectory(null);
	 chooser.setDialogTitle("Reading Job directory");
	 chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); 
	 if (chooser.showOpenDialog(sc) != JFileChooser.APPROVE_OPTION)
	      return;
	 
	 StringBuffer sb = new StringBuffer();

     for(int i=0;i<dev.size();i++) {
		 sb.append(dev.get(i) + " , ");
		 
     }
     for(int i=0;i<numDevices;i++) {
    	 sb.append("Count" + ", " + deviceNames[i] +", ");
     }

     try{
		 PrintWriter out1 = new PrintWriter(new FileWriter(chooser.getSelectedFile(), true));
		 out1.print(System.getProperty("line.separator")+sb+System.getProperty("line.separator"));
		 out1.close();			 
		 }
	  catch(IOException e2){
	      System.out.println(e2);
	  }
				 
}	
/**
 * Builds the OptiM input in config by concatenating the line's text resources (Quad, Corr,
 * Scraper, twiss, lattice, Traj and space, each prefixed by Cline) with setting lines of the form
 * $name =value for quads that have a valid reading. Each resource is opened through its URL's file
 * path, so it must exist as a plain file next to the class; getResource returns null for a missing
 * one. A read failure is printed and that resource is left out.
 */
public void ConfigFileRead(){
	String Quad = Cline.concat("Quad.txt");
	URL url1 = PXIEDifferential.class.getResource(Quad);
	String s23 = url1.getFile();
	System.out.println(s23);
	File ff = null;
	FileReader fr = null;
	 try {
		 ff = new File(url1.getFile());
		 fr = new FileReader(ff);
		 BufferedReader reader1 = new BufferedReader(fr);
		 String text1 = null;
		 while((text1 = reader1.readLine()) != null) {
			 config.append(text1);
			 config.append("\n"); 
		 }
		 fr.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	
	 // Refreshes the quad value labels. For each quad with an error-free cached value, it appends
	 // a setting line such as $Q1 =1.25 after the Quad resource text. Missing or failed readings
	 // show as NA or Error and add no line.
	 for (int i = 0; i < numQuads; i++) {
         DataPoint dp;
         String quadName;
         
         // The cache is keyed by the underscore form, so a name like P:Q1 is looked up as P_Q1.
         StringBuffer sb = new StringBuffer(new String(this.Quads[i]));
         sb.setCharAt(1, '_');
         quadName = sb.toString();
         synchronized (this.periodicReadingsQuads) {
             dp = this.periodicReadingsQuads.get(quadName);
         }

         if (dp == null) {
        	 this.quadFields[i].setText("NA");
        	 this.quadFields[i].setForeground(Color.orange);
         } else if (dp.error != 0) {
        	 this.quadFields[i].setText("Error");
        	 this.quadFields[i].setForeground(Color.red);
         } else {
             String readingStr = nf.format(dp.reading);
             if (readingStr.length() <= 1)
            	 readingStr = "  " + readingStr;
             this.quadFields[i].setText(readingStr);

             this.quadFields[i].setForeground(Color.blue);
             config.append("$"+this.Quads[i]+" =" + dp.reading+"\n");
         }
  }  
	String Corr = Cline.concat("Corr.txt");
	URL url2 = PXIEDifferential.class.getResource(Corr);
	url2.getFile();
	File ff1 = null;
	FileReader fr1 = null;
	 try {
		 ff1 = new File(url2.getFile());
		 fr1 = new FileReader(ff1);
		 BufferedReader reader2 = new BufferedReader(fr1);
		 String text3 = null;
		 while((text3 = reader2.readLine()) != null) {
			 config.append(text3);
			 config.append("\n");
		 }
		 fr1.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	 // Heading line written before the second pass of quad setting lines, after the Corr resource
	 // text.
	 config.append("# ------Current settings in Correctors "+"\n");
	 for (int i = 0; i < numQuads; i++) {
         DataPoint dp;
         String quadName;
         
         StringBuffer sb = new StringBuffer(new String(this.Quads[i]));
         sb.setCharAt(1, '_');
         quadName = sb.toString();
         synchronized (this.periodicReadingsQuads) {
             dp = this.periodicReadingsQuads.get(quadName);
         }

         if (dp == null) {
        	 this.quadFields[i].setText("NA");
        	 this.quadFields[i].setForeground(Color.orange);
         } else if (dp.error != 0) {
        	 this.quadFields[i].setText("Error");
        	 this.quadFields[i].setForeground(Color.red);
         } else {
             String readingStr = nf.format(dp.reading);
             if (readingStr.length() <= 1)
            	 readingStr = "  " + readingStr;
             this.quadFields[i].setText(readingStr);

             this.quadFields[i].setForeground(Color.blue);
             config.append("$"+this.Quads[i]+" =" + dp.reading+"\n");
         }
  }  
	 String Scraper = Cline.concat("Scraper.txt");
	 URL url3 = PXIEDifferential.class.getResource(Scraper);
	 url2.getFile();
	 File ff2 = null;
	 FileReader fr2 = null;
	 try {
		 ff2 = new File(url3.getFile());
		 fr2 = new FileReader(ff2);
		 BufferedReader reader3 = new BufferedReader(fr2);
		 String text5 = null;
		 while((text5 = reader3.readLine()) != null) {
			 config.append(text5);
			 config.append("\n");
		 }
		 fr2.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	 
	 String twiss = Cline.concat("twiss.txt");
	 URL url4 = PXIEDifferential.class.getResource(twiss);
	 url2.getFile();
	 File ff3 = null;
	 FileReader fr3 = null;
	 try {
		 ff3 = new File(url4.getFile());
		 fr3 = new FileReader(ff3);
		 BufferedReader reader3 = new BufferedReader(fr3);
		 String text6 = null;
		 while((text6 = reader3.readLine()) != null) {
			 config.append(text6);
			 config.append("\n");
		 }
		 fr3.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	 String lattice = Cline.concat("lattice.txt");
	 URL url5 = PXIEDifferential.class.getResource(lattice);
	 url2.getFile();
	 File ff4 = null;
	 FileReader fr4 = null;
	 try {
		 ff4 = new File(url5.getFile());
		 fr4 = new FileReader(ff4);
		 BufferedReader reader3 = new BufferedReader(fr4);
		 String text7 = null;
		 while((text7 = reader3.readLine()) != null) {
			 config.append(text7);
			 config.append("\n");
		 }
		 fr4.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	 Cline.concat("List.txt");
	 URL url6 = PXIEDifferential.class.getResource(twiss);
	 url6.getFile();
	 File ff5 = null;
	 FileReader fr5 = null;
	 try {
		 ff5 = new File(url6.getFile());
		 fr5 = new FileReader(ff5);
		 BufferedReader reader5 = new BufferedReader(fr5);
		 String text8 = null;
		 while((text8 = reader5.readLine()) != null) {
			 config.append(text8);
			 config.append("\n");
		 }
		 fr5.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	 
	 String Traj = Cline.concat("Traj.txt");
	 URL url7 = PXIEDifferential.class.getResource(Traj);
	 url7.getFile();
	 File ff6 = null;
	 FileReader fr6 = null;
	 try {
		 ff6 = new File(url7.getFile());
		 fr6 = new FileReader(ff6);
		 BufferedReader reader6 = new BufferedReader(fr6);
		 String text9 = null;
		 while((text9 = reader6.readLine()) != null) {
			 config.append(text9);
			 config.append("\n");
		 }
		 fr6.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	 
	 String space = Cline.concat("space.txt");
	 URL url8 = PXIEDifferential.class.getResource(space);
	 url8.getFile();
	 File ff7 = null;
	 FileReader fr7 = null;
	 try {
		 ff7 = new File(url8.getFile());
		 fr7 = new FileReader(ff7);
		 BufferedReader reader7 = new BufferedReader(fr7);
		 String text10 = null;
		 while((text10 = reader7.readLine()) != null) {
			 config.append(text10);
			 config.append("\n");
		 }
		 fr7.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
}
	
	


	/**
	 * Writes every accumulated scan output into a chosen directory, overwriting files of the same
	 * name. It writes OptiMfile.opt, one YDiffOrb/XDiffOrb .dat and DiffOrb .csv file per scan
	 * step, the three reference orbit files and the dipole, quad and RF tables. Each group has its
	 * own try, so one failed write does not stop the others. Afterwards the step lists and table
	 * buffers are emptied, and WriteToFile is disabled until the next diffScan finishes.
	 */
	public void filename2()
	{
		JButton button = new JButton();
		chooser.setCurrentDirectory(null);
		chooser.setDialogTitle("Job directory");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(button) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		String path = chooser.getSelectedFile().getPath();
		System.out.println(chooser.getSelectedFile());

		//config

		try
		{

			String st = path + File.separator + "OptiMfile.opt";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(config);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//Y BPMs
		try
		{
			for (int i = 0; i < yBPM.size(); i++)//YDiffOrb
			{
				// The file index is the scan step index, so YDiffOrb0.dat holds the first set
				// point of the first corrector.
				String st = path + File.separator + "YDiffOrb" + String.valueOf(i) + ".dat";
				PrintWriter out = new PrintWriter(new FileWriter(st, false));
				out.print(yBPM.get(i));
				out.close();
			}
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);

		}
		//X BPMS
		try
		{
			for (int i = 0; i < xBPM.size(); i++)//XDiffOrb
			{
				String st = path + File.separator + "XDiffOrb" + String.valueOf(i) + ".dat";
				PrintWriter out = new PrintWriter(new FileWriter(st, false));
				out.print(xBPM.get(i));
				out.close();
			}
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//XY BPMS CSV

		try
		{
			for (int i = 0; i < fun.size(); i++)//DiffOrb
			{
				String st = path + File.separator + "DiffOrb" + String.valueOf(i) + ".csv";
				PrintWriter out = new PrintWriter(new FileWriter(st, false));
				out.print(fun.get(i));
				out.close();
			}
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//REF ORB
		try
		{
			String st = path + File.separator + "RefOrb1.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Ref1);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		try
		{

			String st = path + File.separator + "RefOrb2.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Ref2);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		try
		{

			String st = path + File.separator + "RefOrb.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Ref);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//dipole

		try
		{

			String st = path + File.separator + "dipole.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(dipolef);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//Quads

		try
		{

			String st = path + File.separator + "Quads.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Quadsf);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//RF Cavities

		try
		{

			String st = path + File.separator + "RFCav.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(RFCavitiesf);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		// Because the buffers are cleared here, saving a second time without a new scan writes no
		// step files and empty reference and table files.
		fun.clear();
		xBPM.clear();
		yBPM.clear();
		dipolef.delete(0, dipolef.length());
		Quadsf.delete(0, Quadsf.length());
		RFCavitiesf.delete(0, RFCavitiesf.length());
		Ref.delete(0, Ref.length());
		Ref2.delete(0, Ref2.length());
		Ref1.delete(0, Ref1.length());
		WriteToFile.setEnabled(false);
	}


	/**
	 * Appends a fixed header of three device names to the file most recently chosen in chooser; it
	 * opens no dialog of its own.
	 */
	public void energyscanfile()
	{
		/********************************************************************************************************************************
		 * WRITE Energe Scan specific info here
		 */
		StringBuffer config = new StringBuffer();
		config.append("P_MTOF,P:MTOCOF,P:M2XB1Q");
		try
		{
			// Append to the selected file
			PrintWriter out = new PrintWriter(new FileWriter(chooser.getSelectedFile(), true));

			out.print(System.getProperty("line.separator") + config + System.getProperty("line.separator"));
			//Close the output stream

			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		/**********************************************************************************************************************************
		 * END OF ENERGY SCAN PORTION
		 */
	}


	//Component initialization
	public void jbInit() throws Exception
	{
		// Builds the startup view: the title, the time label and a Lines panel whose LEBT and MEBT
		// buttons pick the beam line and start loading.
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

		this.setTitle("PXIE MEBT");
		this.getContentPane().setLayout(new BorderLayout());

		JPanel frameOverallPanel = new JPanel(new BorderLayout());
		this.getContentPane().add(frameOverallPanel);

		JPanel mainPanel = new JPanel(new BorderLayout());
		frameOverallPanel.add(mainPanel, BorderLayout.NORTH);

		JPanel frameTitlePanel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		frameTitlePanel.setLayout(gridBagLayout);
		GridBagConstraints constraints = new GridBagConstraints();

		mainPanel.add(frameTitlePanel, BorderLayout.NORTH);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout());
		JLabel l = new JLabel("PXIE-Differential-Orbit");
		Font f = l.getFont();
		l.setFont(f.deriveFont(f.getSize() + 12f));
		titlePanel.add(l, BorderLayout.CENTER);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.anchor = GridBagConstraints.CENTER;
		gridBagLayout.setConstraints(titlePanel, constraints);
		frameTitlePanel.add(titlePanel);

		// Every display updater tick overwrites this label with the current date and time.
		timeLabel = new JLabel("No Data Yet");

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		gridBagLayout.setConstraints(timeLabel, constraints);
		frameTitlePanel.add(timeLabel);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;

		// LineAction hides this panel once a line has been chosen.
		LinesPanel = new JPanel();
		LinesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Lines Panel", TitledBorder.CENTER, TitledBorder.TOP));
		mainPanel.add(LinesPanel, BorderLayout.CENTER);

		JPanel LinePanel = new JPanel();
		LinesPanel.add(LinePanel, BorderLayout.CENTER);

		JPanel linebuttons = new JPanel();
		linebuttons.setLayout(new FlowLayout());

		LEBTButton = new JButton("LEBT");
		MEBTButton = new JButton("MEBT");

		LineAction lact = new LineAction();
		LEBTButton.addActionListener(lact);
		MEBTButton.addActionListener(lact);

		linebuttons.add(LEBTButton);
		linebuttons.add(MEBTButton);

		LinePanel.add(linebuttons);

		// The local frameOverallPanel shadows the field, so this assignment is what lets display()
		// add the scan panel later.
		this.frameOverallPanel = frameOverallPanel;
	}


	/*****************************************************************************
	 * Critical Shutdown code
	 */
	//Release resources upon exit
	protected void safeClose()
	{
		// Disposes each reading job that has been created; jobs that are still null were never set
		// up. A failure while disposing the client is ignored, so the framework's own close still
		// runs.
		if (null != periodicReadingJob)
		{
			periodicReadingJob.dispose();
		}

		if (null != periodicReadingJob1)
		{
			periodicReadingJob1.dispose();
		}

		if (null != periodicReadingJob2)
		{
			periodicReadingJob2.dispose();
		}

		if (null != periodicReadingJob3)
		{
			periodicReadingJob3.dispose();
		}

		if (null != MonitorperiodicReadingJob)
		{
			MonitorperiodicReadingJob.dispose();
		}

		if (null != QuadperiodicReadingJob)
		{
			QuadperiodicReadingJob.dispose();
		}

		if (null != CavperiodicReadingJob)
		{
			CavperiodicReadingJob.dispose();
		}

		if (null != periodicReadingQuadJob)
		{
			periodicReadingQuadJob.dispose();
		}

		if (null != periodicReadingRFJob)
		{
			periodicReadingRFJob.dispose();
		}

		if (null != periodicReadingJob2R)
		{
			periodicReadingJob2R.dispose();
		}

		try
		{
			daqClient.dispose();
		}
		catch (Exception e)
		{
		}

		System.out.println("Application safe close");

		super.safeClose();
	}


	/**
	 * Rebuilds the device reading job for every entry of deviceNames. It runs when
	 * SelectCorrectors is pressed and again whenever a device name is edited. A request is the
	 * name plus the suffix, such as NAME@p,100m,f; the callback cuts at '@', so periodicReadings
	 * is keyed by the bare name.
	 */
	void setupPeriodic()
	{
		if (null != periodicReadingJob)
		{
			periodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		// A set drops duplicate request strings, so a device listed twice is requested only once.
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numDevices; ++i)
		{
			String decl = deviceNames[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob = daqClient.createReadingJob(readingSet);
		// The same callback object is attached each time, so a rebuild does not reset its
		// first-error flag.
		periodicReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);

	}


	/**
	 * Same pattern for the monitored devices; their values reach periodicReadingsMonitor through
	 * DeviceReadingCallback4.
	 */
	void setupPeriodicMonitor()
	{
		if (null != MonitorperiodicReadingJob)
		{
			MonitorperiodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numMonitorDevices; ++i)
		{
			String decl = MonitorNames[i] + suffix;
			readingSet.add(decl);
		}

		MonitorperiodicReadingJob = daqClient.createReadingJob(readingSet);
		// A new callback instance is created for every rebuild, so its first-error suppression
		// starts over each time.
		MonitorperiodicReadingJob.addDataCallback(new DeviceReadingCallback4());

	}


	/**
	 * Requests the quads under their underscore names, so periodicReadingsQuads is keyed that way.
	 * QuadsDisplayUpdater, ConfigFileRead and quads() look them up with the same conversion.
	 */
	void setupPeriodicQuad()
	{
		if (null != QuadperiodicReadingJob)
		{
			QuadperiodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numQuads; ++i)
		{
			// setCharAt(1, '_') needs names of at least two characters; a shorter name throws
			// StringIndexOutOfBoundsException.
			StringBuffer sb1 = new StringBuffer(new String(Quads[i]));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		QuadperiodicReadingJob = daqClient.createReadingJob(readingSet);
		QuadperiodicReadingJob.addDataCallback(new DeviceReadingCallback5());

	}


	/**
	 * Requests the cavities under their underscore names, feeding periodicReadingsCav for
	 * CavDisplayUpdater and RFcavities().
	 */
	void setupPeriodicCavities()
	{
		if (null != CavperiodicReadingJob)
		{
			CavperiodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numRFCav; ++i)
		{
			StringBuffer sb1 = new StringBuffer(new String(RFCAVs[i]));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		CavperiodicReadingJob = daqClient.createReadingJob(readingSet);
		CavperiodicReadingJob.addDataCallback(new DeviceReadingCallback6());

	}


	/**
	 * Requests every XML corrector under its underscore name, the same names that setting jobs
	 * write to. This feeds periodicReadings2, which DisplayUpdater2 and dipole() read.
	 */
	void setupPeriodic2()
	{
		if (null != periodicReadingJob2)
		{
			periodicReadingJob2.dispose();
		}

		// Only this job uses a suffix ending in t. The callback strips everything from '@' on, so
		// the key is the same either way.
		String suffix = "@p,100m,t";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numCorrectors; ++i)
		{
			StringBuffer sb1 = new StringBuffer(new String(correctors[i]));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob2 = daqClient.createReadingJob(readingSet);
		periodicReadingJob2.addDataCallback(new DeviceReadingCallback1());

	}


	/**
	 * Requests the correctors under their names as listed, feeding periodicReadings2R; dipole()
	 * reads its readback column from there.
	 */
	void setupPeriodic2R()
	{
		if (null != periodicReadingJob2R)
		{
			periodicReadingJob2R.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numCorrectors; ++i)
		{
			String decl = correctors[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob2R = daqClient.createReadingJob(readingSet);
		periodicReadingJob2R.addDataCallback(new DeviceReadingCallback1R());

	}


	/**
	 * Requests only the selected correctors in dev. It runs when SelectCorrectors is pressed and
	 * when a selected name is edited.
	 */
	void setupPeriodic1()
	{
		if (null != periodicReadingJob1)
		{
			periodicReadingJob1.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < dev.size(); ++i)
		{
			String decl = dev.get(i) + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob1 = daqClient.createReadingJob(readingSet);
		periodicReadingJob1.addDataCallback(new DeviceReadingCallback());

	}


	/**
	 * Requests the quads under their names as listed, feeding QperiodicReading for
	 * QRDisplayUpdater, quads() and displayreadingJob.
	 */
	void setupPeriodicQuadR()
	{
		if (null != periodicReadingQuadJob)
		{
			periodicReadingQuadJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numQuads; ++i)
		{
			String decl = Quads[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingQuadJob = daqClient.createReadingJob(readingSet);
		periodicReadingQuadJob.addDataCallback(new QDeviceReadingCallback5());

	}


	/**
	 * Requests the cavities under their names as listed, feeding RFperiodicReading for
	 * RFCavDisplayUpdater and RFcavities().
	 */
	void setupPeriodicRFR()
	{
		if (null != periodicReadingRFJob)
		{
			periodicReadingRFJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numRFCav; ++i)
		{
			String decl = RFCAVs[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingRFJob = daqClient.createReadingJob(readingSet);
		periodicReadingRFJob.addDataCallback(new RFDeviceReadingCallback6());

	}


	/**
	 * Requests the underscore forms of the selected correctors, feeding periodicReadings3, which
	 * DisplayUpdater3, disc and diffScan read.
	 */
	void setupPeriodic3()
	{
		if (null != periodicReadingJob3)
		{
			periodicReadingJob3.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < dev.size(); ++i)
		{
			StringBuffer sb1 = new StringBuffer(new String(dev.get(i)));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob3 = daqClient.createReadingJob(readingSet);
		periodicReadingJob3.addDataCallback(new DeviceReadingCallback3());

	}


	/**
	 * Once a second after SelectCorrectors, shows each scanned device's cached value. It shows
	 * orange NA before any data, red Error when the last callback was an error, and the blue value
	 * otherwise.
	 */
	class DisplayUpdater extends TimerTask
	{
		public void run()
		{
			timeLabel.setText(simpleDateFormat.format(new Date()));
			String date = simpleDateFormat.format(new Date());

			for (int i = 0; i < numDevices; ++i)
			{
				DataPoint dp;
				synchronized (periodicReadings)
				{
					dp = periodicReadings.get(deviceNames[i]);
				}
				if (dp == null)
				{
					dataFields[i].setText("NA");
					dataFields[i].setForeground(Color.orange);
				}
				else
				{
					if (dp.error != 0)
					{
						dataFields[i].setText("Error");
						dataFields[i].setForeground(Color.red);
						continue;
					}
					String ds = nf.format(dp.reading);

					//make formatting consistent
					if (ds.length() <= 1)
					{
						ds = "  " + ds;
					}
					dataFields[i].setText(ds);
					dataFields[i].setForeground(Color.blue);

				}
			}
		}
	}


	/**
	 * Shows the underscore-name value of each selected corrector. It records the value in inVal
	 * while the key's count is still 1, which means the first sample ever stored for that key.
	 */
	class DisplayUpdater3 extends TimerTask
	{
		public void run()
		{
			timeLabel.setText(simpleDateFormat.format(new Date()));
			String date = simpleDateFormat.format(new Date());

			// dataFields3 and inVal are sized from dev.size() when SelectCorrectors is pressed;
			// this loop assumes dev has not grown since then.
			for (int i = 0; i < dev.size(); ++i)
			{
				DataPoint dp3;
				synchronized (periodicReadings3)
				{

					StringBuffer sb1 = new StringBuffer(new String(dev.get(i)));
					sb1.setCharAt(1, '_');

					String dev_RQ = sb1.toString();
					dp3 = periodicReadings3.get(dev_RQ);
				}
				if (dp3 == null)
				{
					dataFields3[i].setText("NA");
					dataFields3[i].setForeground(Color.orange);
				}
				else
				{
					if (dp3.error != 0)
					{
						dataFields3[i].setText("Error");
						dataFields3[i].setForeground(Color.red);
						continue;
					}
					String ds = nf.format(dp3.reading);

					//make formatting consistent
					if (ds.length() <= 1)
					{
						ds = "  " + ds;
					}

					if (dp3.count == 1)
					{

						inVal[i] = dp3.reading;
					}

					dataFields3[i].setText(ds);
					dataFields3[i].setForeground(Color.blue);

				}
			}

		}
	}


	/**
	 * Takes one sample for the scan. It refreshes the selected-corrector and device displays, adds
	 * each valid device reading to the running sum x[i] and stores it as y[ang][i], and appends
	 * one row to sb46. The row holds each selected corrector's underscore-name value (or NA), then
	 * count,reading for each device with a valid reading; a missing or errored device adds nothing
	 * to the row. ReferenceOrb and diffScan divide the sums by imeasurements afterwards.
	 */
	public void disc(double x[], double y[][], int ang)
	{

		for (int i = 0; i < dev.size(); ++i)
		{
			DataPoint dp3;
			synchronized (periodicReadings3)
			{

				StringBuffer sb1 = new StringBuffer(new String(dev.get(i)));
				sb1.setCharAt(1, '_');

				String dev_RQ = sb1.toString();
				dp3 = periodicReadings3.get(dev_RQ);
			}
			if (dp3 == null)
			{
				dataFields3[i].setText("NA");
				dataFields3[i].setForeground(Color.orange);
			}
			else
			{
				if (dp3.error != 0)
				{
					dataFields3[i].setText("Error");
					dataFields3[i].setForeground(Color.red);
				}
				else
				{
					String ds = nf.format(dp3.reading);

					//make formatting consistent
					if (ds.length() <= 1)
					{
						ds = "  " + ds;
					}

					dataFields3[i].setText(ds);
					dataFields3[i].setForeground(Color.blue);
				}
			}
			if (dev.size() == 1)
			{
				sb46.append((dp3 == null ? "NA" : nf.format(dp3.reading)) + ",");
			}
			else
			{
				sb46.append((dp3 == null ? "NA" : nf.format(dp3.reading)) + ",");
			}
		}

		for (int i = 0; i < numDevices; ++i)
		{
			DataPoint dp;
			synchronized (periodicReadings)
			{
				dp = periodicReadings.get(deviceNames[i]);
			}
			if (dp == null)
			{
				dataFields[i].setText("NA");
				dataFields[i].setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					dataFields[i].setText("Error");
					dataFields[i].setForeground(Color.red);
					continue;
				}
				String ds = nf.format(dp.reading);

				// Only valid readings reach y and x. For a missing or failed sample, y[ang][i]
				// keeps the 0 that the caller set.
				y[ang][i] = dp.reading;

				x[i] = x[i] + dp.reading;

				//make formatting consistent
				if (ds.length() <= 1)
				{
					ds = "  " + ds;
				}
				dataFields[i].setText(ds);
				dataFields[i].setForeground(Color.blue);
				sb46.append(nf.format(dp.count) + "," + nf.format(dp.reading) + ",");

			}
		}

		// Ends the sample's row, so each call to disc makes one line of the full file.
		sb46.append('\n');
	}

    
    

 
    

    

    

    

    

  
    

    

    

 
    

    

 
    

    
    

    

    


    /**
     * Caches each device reading in periodicReadings. The key is the request text before '@',
     * trimmed, so a request for P:ABC@p,100m,f is stored under P:ABC.
     */
    class DMQDeviceReadingCallback extends TimedNumberCallback{
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber value){
            if(dataRequest == null){
                return;
            }
            int sepIndex = dataRequest.indexOf(nameParseSeparator);
            if(sepIndex < 0){
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }
            String devName = dataRequest.substring(0, sepIndex);
            String key = devName.trim();
            int errCode;
            double reading;
            if(value instanceof TimedError){
                TimedError err = (TimedError)value;
                int errNum = err.getErrorNumber();
                int facility = err.getFacilityCode();
                // error 72/1 on the very first callback is not reported
                if(!first || facility != 72 || errNum != 1){
                    messageWindow.severe("Error on Reading " + devName + "  " + facility + " " + errNum, Color.red);
                    messageWindow.severe("       " + err.getMessage(), Color.red);
                }
                // first is cleared only here, on an error. The suppression therefore applies to
                // the first error this callback sees, even if good readings arrived before it.
                first = false;
                errCode = AcnetError.facilityErrorToErrorCode(facility, errNum);
                // A failed read is stored with reading 0.0 and a nonzero code; display code checks
                // error before it uses reading.
                reading = 0.0;
                System.out.println(errCode + " " + reading);
            } else {
                reading = value.doubleValue();
                errCode = 0;
            }
            synchronized(periodicReadings){
                DataPoint point = periodicReadings.get(key);
                long cnt;
                if(point == null){
                    cnt = 0L;
                } else {
                    // Continues the key's sample count. At Long.MAX_VALUE it restarts, so the
                    // stored count becomes 1.
                    cnt = point.count;
                    if(cnt == Long.MAX_VALUE){
                        cnt = 0L;
                    }
                }
                // A new DataPoint replaces the old one instead of changing it in place. A reader
                // that fetched a point under the lock therefore still sees a consistent error,
                // reading and count after it releases the lock.
                periodicReadings.remove(key);
                periodicReadings.put(key, new DataPoint(errCode, reading, cnt + 1L));
            }
        }
    }


    
  
   
    /**
     * Validates the delta field of selected corrector iiDevice. A value outside 0 to 3 is reported
     * and replaced by the corrector's stored delta. The listener is registered for every bound
     * property of the field, so it also runs on property changes other than a new value.
     */
    class FieldChangeListener1 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener1(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = dev.get(iiDevice);
                 
            // A value whose text is not a number makes parseDouble throw inside this listener.
            Double tempstep = Double.parseDouble(deltaFields[iiDevice].getValue().toString());
            if(tempstep<0 || tempstep>3){
                     
                messageWindow.severe(devname + " is out of Bounds",Color.RED);
               
                deltaFields[iiDevice].setValue(DeltaChangeinCorrectors.get(iiDevice));
            }
        }
    }

    /**
     * Keeps the start value of selected corrector iiDevice within the corrector's minimum and
     * maximum. An out-of-range entry is reported and replaced by the minimum; for example, with
     * limits -5 and 5 an entry of 6 becomes -5.
     */
    class FieldChangeListener2 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener2(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = dev.get(iiDevice);
                 
            Double minCorrector = Double.parseDouble(Cmini[iiDevice].getValue().toString());
            if(minCorrector<MinimumValueofCorrectors.get(iiDevice) || minCorrector>MaximumValueofCorrectors.get(iiDevice)){
                     
                messageWindow.severe("either "+ devname+" is less than minimum value or greater than maximum value of corrector  ",Color.RED);
               
                Cmini[iiDevice].setValue(MinimumValueofCorrectors.get(iiDevice));
            }
        }
    }

    
    /**
     * Caps the end value at the corrector maximum; only the upper bound is checked, so an end
     * below the minimum is accepted here.
     */
    class FieldChangeListener3 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener3(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = dev.get(iiDevice);
                 
            Double maxCorrector = Double.valueOf(Double.parseDouble(Cmaxi[iiDevice].getValue().toString()));
            if(maxCorrector>MaximumValueofCorrectors.get(iiDevice)){
                     
                messageWindow.severe(devname + " is greater than the maximum value of corrector current ",Color.RED);
               
                Cmaxi[iiDevice].setValue(MaximumValueofCorrectors.get(iiDevice));
            }
        }
    }

    
    /**
     * Replaces a negative step count with 2. Zero is accepted and makes diffScan use only the
     * start value.
     */
    class FieldChangeListener4 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener4(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = dev.get(iiDevice);
                 
            // parseInt on the value's text accepts only whole numbers; an entry such as 2.5 makes
            // it throw.
            int NumSteps = Integer.parseInt(NumberOfSteps[iiDevice].getValue().toString());
            if(NumSteps<0 ){
                     
                messageWindow.severe(devname + " It should be a positive integer ",Color.RED);
               
                NumberOfSteps[iiDevice].setValue(2);
            }
        }
    }

   

    /**
     * Keeps dev and its parallel lists in step with checkbox iiDevice. Checking appends the
     * corrector's name, current reading (Dat2), settling time, delta and limits. Unchecking
     * removes the entry at the corrector's position in dev, so later entries shift down together
     * in every list.
     */
    class ItemChangeListener implements ItemListener {
    	int iiDevice;
    	ItemChangeListener(int ii){iiDevice=ii;}
    	public void itemStateChanged(ItemEvent ie) {
    		// Counts checked boxes. At 14, every unchecked box is disabled, so no more can be
    		// checked until one is cleared.
    		if (Corrcheck[iiDevice].isSelected()) {
    			selectionCounter++;
    			if (selectionCounter==14) { // limit reached: lock the boxes that are not checked
    				messageWindow.severe("You can choose only 6 correctors",darkGreen);
    				for (JCheckBox cbx : Corrcheck) {
    					if (!cbx.isSelected()) {
    						cbx.setEnabled(false);
    					}
    				}
    			} 
    			dev.add(correctors[iiDevice]);
    		    // Dat2 holds the latest reading from DisplayUpdater2, so the present value is
    		    // whatever was shown when the box was checked.
    		    PresentValueofCorrectors.add(Dat2[iiDevice]);
    		    Corsettime.add(Csettime[iiDevice]);
    		    DeltaChangeinCorrectors.add(Step[iiDevice]);
    		    MinimumValueofCorrectors.add(Cmin[iiDevice]);
    		    MaximumValueofCorrectors.add( Cmax[iiDevice]);
    			
    		} else {
    			selectionCounter--;
    			// Any uncheck that leaves the count below the limit re-enables every box.
    			if (selectionCounter<14) {
    				for (JCheckBox cbx : Corrcheck) {
    					cbx.setEnabled(true);
    				}
    			}
    			// Each list removes the entry at this corrector's position in dev.
    			int idx = dev.indexOf(correctors[iiDevice]);
    			if (idx >= 0) {
    			dev.remove(idx);
    			PresentValueofCorrectors.remove(idx);
    			DeltaChangeinCorrectors.remove(idx);
    			Corsettime.remove(idx);
    			MinimumValueofCorrectors.remove(idx);
    			MaximumValueofCorrectors.remove(idx);
    			}
    			
    		}
    	}
    }

  

    /**
     * Handles edits to device name field iiDevice. A name shorter than 3 characters is reported.
     * Otherwise the upper-cased name is kept only if the database knows it (nameToDi is nonzero).
     * The field is then set to the kept name, every device value shows NA, and the device reading
     * job is rebuilt for the current name list.
     */
    class deviceNameChangeListener implements PropertyChangeListener{
        int iiDevice;

        deviceNameChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String name = (String)(dataNameLabel[iiDevice].getValue());
            
            // Also returns for the event fired by setValue below, because deviceNames already
            // holds the name written back into the field.
            if(name.equals(deviceNames[iiDevice])){ // name didn't acutally change
                return;
            }
            String newName = name.trim().toUpperCase();
           
            if(newName.length() < 3){
                messageWindow.severe(newName+" is an Illegal Name", Color.RED);
                newName = new String(deviceNames[iiDevice]);
            } else {
                // nameToDi returns 0 both for an unknown name and for a failed query, so in either
                // case the old name is kept.
                if(nameToDi(newName) != 0 ) {
                    deviceNames[iiDevice] = new String(newName);
                } else {
                    newName = new String(deviceNames[iiDevice]);
                }
                if(!name.equals(newName)){ 
                    name = newName;
                }
                
                dataNameLabel[iiDevice].setValue(name);
                
                for(int jj=0;jj< numDevices;jj++){
                    dataFields[jj].setText("NA");
                    dataFields[jj].setForeground(Color.orange);
                }

                setupPeriodic();
            }
        }
    }

   
  

  /**
   * Sends a new setting for quad iiDevice when the entered value lies within [Qmin, Qmax]. Zero
   * does nothing. An out-of-range value resets the field to Step1, which fires this listener again
   * with that value. The setting call waits up to 10 s for a reply on the thread that fired the
   * event.
   */
  class QuadChangeListener implements PropertyChangeListener{
        int iiDevice;

        QuadChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){

            String devname = set_Quads.get(iiDevice);

         

            double Quadsvalue = Double.valueOf(Double.parseDouble(quadsFields[iiDevice].getValue().toString()));
            if(Quadsvalue == 0) {
            	
            }
            else if(Quadsvalue < Qmin[iiDevice] || Quadsvalue > Qmax[iiDevice] ){
                 
                quadsFields[iiDevice].setValue(Step1[iiDevice]);
            }
            else setQuads(iiDevice, Quadsvalue);

        }
    }

    
  /**
   * Same rule as QuadChangeListener for cavity iiDevice, using RFmin, RFmax and RFSet, and sending
   * through setRFCav.
   */
  class RFChangeListener implements PropertyChangeListener{
        int iiDevice;

        RFChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){

            String devname = set_Cav.get(iiDevice);

         

            double RFvalue = Double.valueOf(Double.parseDouble(RFFields[iiDevice].getValue().toString()));
            // A zero entry is ignored and nothing is sent. An out-of-range entry is replaced with
            // RFSet for this index.
            if(RFvalue== 0) {
            	
            }
            else if(RFvalue< RFmin[iiDevice] || RFvalue > RFmax[iiDevice] ){
                 
                RFFields[iiDevice].setValue(RFSet[iiDevice]);
            }
            else setRFCav(iiDevice, RFvalue);

        }
    }

    
    

    

    /**
     * Sends the value to the quad's underscore name through QsettingJob and stores in qcall
     * whether a reply arrived. A JobException leaves qcall unchanged.
     */
    public void setQuads(int iiDevice, double Quadsvalue) {
    	try {
    		qcall = setQData(set_Quads.get(iiDevice), Quadsvalue);;
    	} catch(JobException e) {
    	}
    }

    
    

    

    /**
     * Same as setQuads for a cavity, through RFsettingJob; its result also goes to qcall.
     */
    public void setRFCav(int iiDevice, double RFvalue) {
    	try {
    		qcall  = setRFData(set_Cav.get(iiDevice), RFvalue);;
    	} catch(JobException e) {
    	}
    }

    /**
     * Callers treat any nonzero result as proof that the name exists in the device table. Every
     * failure is also shown in the message window.
     */
    public int nameToDi(String str_name) {
        // looks up the device index; 0 when the name is unknown or the query fails
    	String name = new String(str_name).trim();
        CachedResultSet result = null;
        try {
            result = ADBS.executeQuery("select di FROM accdb.dbo.device WHERE name = "+DbServer.SQLQuote(name));
            System.out.println("SELECT name FROM accdb.dbo.device WHERE name = "+DbServer.SQLQuote(name));
        } catch( SQLException sqle){
            sqle.printStackTrace();
            messageWindow.severe("SQL error on name to di conversion ",Color.red);
            String msg = "   "+sqle.getMessage();
            messageWindow.severe(msg,Color.red);
            return(0);
        }

        // An empty result means no device has that name.
        if( result.size() < 1){
            String msg = name+" is a Bad device";
            messageWindow.severe(msg,Color.red);
            return 0;
        } else {
            // Moves to the first row before reading it; only the first match is used.
            result.first();
            return( result.getInt(1));
        }
    }

    
    
    
   
    
    
    

    

    

    

    

    
    

    

    

  
    
    /**
     * Copies the committed minimum of monitored device iiDevice into Monmin without a range check.
     * MonitorScan reads it at each scan step.
     */
    class MonitorMinFieldChangeListener implements PropertyChangeListener{
    	 int iiDevice;

        MonitorMinFieldChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String devname = MonitorNames[iiDevice];
            Double tempstep = Double.parseDouble(MonitorMin[iiDevice].getValue().toString());
            Monmin[iiDevice] = tempstep;
        }
    }

    
    /**
     * Copies the committed maximum into Monmax. MonitorScan treats it as an exclusive upper bound.
     */
    class MonitorMaxFieldChangeListener implements PropertyChangeListener{
    	 int iiDevice;

        MonitorMaxFieldChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String devname = MonitorNames[iiDevice];
                 
            Double tempstep = Double.parseDouble(MonitorMax[iiDevice].getValue().toString());
            Monmax[iiDevice] = tempstep;
            
        }
    }

    
    /**
     * Applies the same checks as deviceNameChangeListener to monitored device names. A kept name
     * replaces MonitorNames[iiDevice], every monitor value shows NA, and the monitor reading job
     * is rebuilt.
     */
    class MonitordeviceNameChangeListener implements PropertyChangeListener{
        int iiDevice;

        MonitordeviceNameChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String name = (String)(MonitorNameLabel[iiDevice].getValue());

            if(name.equals(MonitorNames[iiDevice])){ // name didn't acutally change
                return;
            }
            String newName = name.trim().toUpperCase();

            if(newName.length() < 3){
                messageWindow.severe(newName+" is an Illegal Name", Color.RED);
                newName = new String(MonitorNames[iiDevice]);
            } else {
                if(nameToDi(newName) != 0 ) {
                    MonitorNames[iiDevice] = new String(newName);
                } else {
                    newName = new String(MonitorNames[iiDevice]);
                }
                if(!name.equals(newName)){
                    name = newName;
                }

                MonitorNameLabel[iiDevice].setValue(name);

                for(int jj=0;jj< numMonitorDevices;jj++){
                    MonitorFields[jj].setText("NA");
                    MonitorFields[jj].setForeground(Color.orange);
                }

                setupPeriodicMonitor();
            }
        }
    }


	

	

	

	


	


	


	


	/**
	 * Loads the fixed MEBT_sys.xml. Each BPMS element directly under the root is one BPM, while
	 * Actuators, MonitorDevices, QUADS and RFCavity are containers whose children are devices.
	 * After each section it opens that section's reading jobs, and for quads and cavities also the
	 * setting job. Every section is required: a missing one throws inside the try, later sections
	 * stay unread, and the device list below is built from whatever was read.
	 */
	public void XmlFileRead1() {

		URL url = PXIEDifferential.class.getResource("MEBT_sys.xml");

		SAXBuilder saxBuilder = new SAXBuilder();
		try {
			Document document = saxBuilder.build(url);
			Element rootElement = document.getRootElement();

			List listBPM = rootElement.getChildren("BPMS");
			numBPMS = listBPM.size();
			System.out.println("number of devices " + numDevices);
			BPMs = new String[numBPMS];
			oBPMnames = new String[numBPMS];

			for (int i = 0; i < numBPMS; i++) {
				Element element = (Element) listBPM.get(i);
				BPMs[i] = element.getChildText("names");
				oBPMnames[i] = element.getChildText("optname");
			}

			List listCorrectors = rootElement.getChild("Actuators").getChildren();
			numCorrectors = listCorrectors.size();
			Dat2 = new double[numCorrectors];
			correctors = new String[numCorrectors];
			Step = new Double[numCorrectors];
			Csettime = new Double[numCorrectors];
			Cmin = new Double[numCorrectors];
			Cmax = new Double[numCorrectors];
			for (int i = 0; i < numCorrectors; i++) {
				Element element = (Element) listCorrectors.get(i);
				correctors[i] = element.getChildText("names");
				Step[i] = Double.parseDouble(element.getChildText("delta"));
				Csettime[i] = Double.parseDouble(element.getChildText("settime"));
				Cmin[i] = Double.parseDouble(element.getChildText("min"));
				Cmax[i] = Double.parseDouble(element.getChildText("max"));
			}

			setupPeriodic2();
			setupPeriodic2R();

			List listMonitor = rootElement.getChild("MonitorDevices").getChildren();
			numMonitorDevices = listMonitor.size();
			MonitorNames = new String[numMonitorDevices];
			for (int i = 0; i < numMonitorDevices; i++) {
				Element element = (Element) listMonitor.get(i);
				MonitorNames[i] = element.getChildText("names");
			}

			setupPeriodicMonitor();

			List listQuads = rootElement.getChild("QUADS").getChildren();
			numQuads = listQuads.size();
			Quads = new String[numQuads];
			Step1 = new Double[numQuads];
			Qsettime = new Double[numQuads];
			Qmin = new Double[numQuads];
			Qmax = new Double[numQuads];
			oQuadnames = new String[numQuads];
			for (int i = 0; i < numQuads; i++) {
				Element element = (Element) listQuads.get(i);
				Quads[i] = element.getChildText("names");
				oQuadnames[i] = element.getChildText("optname");
				Step1[i] = Double.parseDouble(element.getChildText("delta"));
				Qsettime[i] = Double.parseDouble(element.getChildText("settime"));
				Qmin[i] = Double.parseDouble(element.getChildText("min"));
				Qmax[i] = Double.parseDouble(element.getChildText("max"));
			}

			for (int i = 0; i < numQuads; i++) {
				StringBuffer tempJava = new StringBuffer(new String(Quads[i]));
				tempJava.setCharAt(1, '_');
				set_Quads.add(tempJava.toString());
			}

			setupPeriodicQuad();
			setupPeriodicQuadR();

			quadJobSetting();

			List listCav = rootElement.getChild("RFCavity").getChildren();
			numRFCav = listCav.size();

			RFCAVs = new String[numRFCav];
			RFSet = new Double[numRFCav];
			RFsettime = new Double[numRFCav];
			RFmin = new Double[numRFCav];
			RFmax = new Double[numRFCav];

			oRFnames = new String[numRFCav];
			for (int i = 0; i < numRFCav; i++) {
				Element element = (Element) listCav.get(i);
				RFCAVs[i] = element.getChildText("names");
				oRFnames[i] = element.getChildText("optname");
				RFSet[i] = Double.parseDouble(element.getChildText("delta"));
				RFsettime[i] = Double.parseDouble(element.getChildText("settime"));
				RFmin[i] = Double.parseDouble(element.getChildText("min"));
				RFmax[i] = Double.parseDouble(element.getChildText("max"));
			}

			for (int i = 0; i < numRFCav; i++) {
				StringBuffer tempJava = new StringBuffer(new String(RFCAVs[i]));
				tempJava.setCharAt(1, '_');
				set_Cav.add(tempJava.toString());
			}
			setupPeriodicCavities();
			setupPeriodicRFR();
			RFCavJobSetting();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The scanned devices are the BPMs followed by the quads in reverse. With 4 BPMs and 3
		// quads, indexes 4, 5 and 6 take Quads[2], Quads[1] and Quads[0].
		numDevices = numBPMS + numQuads;
		deviceNames = new String[numDevices];
		OptiMnames = new String[numDevices];
		double[] optAIT_Min1 = new double[numDevices];
		double[] optAIT_Max1 = new double[numDevices];
		for (int i = 0; i < numDevices; i++) {
			if (i < numBPMS) {
				deviceNames[i] = BPMs[i];
				OptiMnames[i] = oBPMnames[i];
			}

			else {
				int i2 = numDevices - 1 - i;
				deviceNames[i] = Quads[i2];
				OptiMnames[i] = oQuadnames[i2];

			}
		}

	}


	/**
	 * Loads Cline_sys.xml (LEBT_sys.xml or MEBT_sys.xml) and sets up every section present. BPMS
	 * and Actuators are read unconditionally; QUADS, MonitorDevices, RFCavity and SOLENOIDS are
	 * optional and skipped when absent. Each section with at least one entry gets its reading
	 * jobs, and for quads and cavities a setting job, right after parsing. A parse error is
	 * printed and the remaining sections are skipped, but the device list is still built.
	 */
	public void XmlFileReadNew() {
		System.out.print("here");
		FNames = Cline.concat("_sys.xml");
		URL url = PXIEDifferential.class.getResource(FNames);
		System.out.print("here 1 " + url + " ");
		SAXBuilder saxBuilder = new SAXBuilder();
		try {
			Document document = saxBuilder.build(url);
			Element rootElement = document.getRootElement();

			// Each BPMS element directly under the root is one BPM with names and optname
			// children, so the element count is the number of BPMs.
			List listBPM = rootElement.getChildren("BPMS");
			numBPMS = listBPM.size();
			BPMs = new String[numBPMS];
			oBPMnames = new String[numBPMS];
			if (numBPMS > 0) {
				for (int i = 0; i < numBPMS; i++) {
					Element element = (Element) listBPM.get(i);
					BPMs[i] = element.getChildText("names");
					oBPMnames[i] = element.getChildText("optname");
				}
			}

			// Actuators is required: getChild returns null when the element is missing, and the
			// call on that null throws and ends the parse.
			List listCorrectors = rootElement.getChild("Actuators").getChildren();
			numCorrectors = listCorrectors.size();
			if (numCorrectors > 0) {
				Dat2 = new double[numCorrectors];
				correctors = new String[numCorrectors];
				Step = new Double[numCorrectors];
				Csettime = new Double[numCorrectors];
				Cmin = new Double[numCorrectors];
				Cmax = new Double[numCorrectors];
				for (int i = 0; i < numCorrectors; i++) {
					Element element = (Element) listCorrectors.get(i);
					correctors[i] = element.getChildText("names");
					// Each numeric child is parsed with Double.parseDouble. A missing child yields
					// null, and the resulting NullPointerException ends the parse.
					Step[i] = Double.parseDouble(element.getChildText("delta"));
					Csettime[i] = Double.parseDouble(element.getChildText("settime"));
					Cmin[i] = Double.parseDouble(element.getChildText("min"));
					Cmax[i] = Double.parseDouble(element.getChildText("max"));
				}

				setupPeriodic2();
				setupPeriodic2R();
			}
			
			// getChildText returns null only when there is no child of that name, so an empty
			// QUADS element still counts as present.
			if (rootElement.getChildText("QUADS") == null) {
				log1 = false;
			} else {
				log1 = true;
			}
			if (log1) {
				List listQuads = rootElement.getChild("QUADS").getChildren();
				numQuads = listQuads.size();
				if (numQuads > 0)
				{
					Quads = new String[numQuads];
					Step1 = new Double[numQuads];
					Qsettime = new Double[numQuads];
					Qmin = new Double[numQuads];
					Qmax = new Double[numQuads];
					oQuadnames = new String[numQuads];
					for (int i = 0; i < numQuads; i++) {
						Element element = (Element) listQuads.get(i);
						Quads[i] = element.getChildText("names");
						oQuadnames[i] = element.getChildText("optname");
						Step1[i] = Double.parseDouble(element.getChildText("delta"));
						Qsettime[i] = Double.parseDouble(element.getChildText("settime"));
						Qmin[i] = Double.parseDouble(element.getChildText("min"));
						Qmax[i] = Double.parseDouble(element.getChildText("max"));

					}

					// set_Quads receives the underscore form of each quad; these names are used
					// both for settings and for the quad setting job.
					for (int i = 0; i < numQuads; i++) {
						StringBuffer tempJava = new StringBuffer(new String(Quads[i]));
						tempJava.setCharAt(1, '_');
						set_Quads.add(tempJava.toString());
					}

					setupPeriodicQuad();
					setupPeriodicQuadR();

					quadJobSetting();
				}
			}

			if (rootElement.getChildText("MonitorDevices") == null) {
				log2 = false;
			} else {
				log2 = true;
			}
			if (log2) {
				List listMonitor = rootElement.getChild("MonitorDevices").getChildren();
				numMonitorDevices = listMonitor.size();
				if (numMonitorDevices > 0)
				{
					MonitorNames = new String[numMonitorDevices];
					for (int i = 0; i < numMonitorDevices; i++) {
						Element element = (Element) listMonitor.get(i);
						MonitorNames[i] = element.getChildText("names");
					}

					setupPeriodicMonitor();
				}
			}
			
			if (rootElement.getChildText("RFCavity") == null) {
				log3 = false;
			} else {
				log3 = true;
			}
			
			
			if (log3) {
				List listCav = rootElement.getChild("RFCavity").getChildren();
				numRFCav = listCav.size();

				if (numRFCav > 0)
				{

					RFCAVs = new String[numRFCav];
					RFSet = new Double[numRFCav];
					RFsettime = new Double[numRFCav];
					RFmin = new Double[numRFCav];
					RFmax = new Double[numRFCav];

					oRFnames = new String[numRFCav];
					for (int i = 0; i < numRFCav; i++) {
						Element element = (Element) listCav.get(i);
						RFCAVs[i] = element.getChildText("names");
						oRFnames[i] = element.getChildText("optname");
						RFSet[i] = Double.parseDouble(element.getChildText("delta"));
						RFsettime[i] = Double.parseDouble(element.getChildText("settime"));
						RFmin[i] = Double.parseDouble(element.getChildText("min"));
						RFmax[i] = Double.parseDouble(element.getChildText("max"));
					}

					for (int i = 0; i < numRFCav; i++) {
						StringBuffer tempJava = new StringBuffer(new String(RFCAVs[i]));
						tempJava.setCharAt(1, '_');
						set_Cav.add(tempJava.toString());
					}
					setupPeriodicCavities();
					setupPeriodicRFR();
					RFCavJobSetting();
				}
			}

			if (rootElement.getChildText("SOLENOIDS") == null) {
				log4 = false;
			} else {
				log4 = true;
			}
			if (log4) {
				List listSolenoids = rootElement.getChild("SOLENOIDS").getChildren();
				// Solenoid names, limits and settling times are kept, along with their underscore
				// forms in set_Sols.
				numSol = listSolenoids.size();
				if (numSol > 0) {
					Sols = new String[numSol];
					StepSol = new Double[numSol];
					Ssettime = new Double[numSol];
					Smin = new Double[numSol];
					Smax = new Double[numSol];
					oSolnames = new String[numSol];
					for (int i = 0; i < numSol; i++) {
						Element element = (Element) listSolenoids.get(i);
						Sols[i] = element.getChildText("names");
						oSolnames[i] = element.getChildText("optname");
						StepSol[i] = Double.parseDouble(element.getChildText("delta"));
						Ssettime[i] = Double.parseDouble(element.getChildText("settime"));
						Smin[i] = Double.parseDouble(element.getChildText("min"));
						Smax[i] = Double.parseDouble(element.getChildText("max"));
					}

					for (int i = 0; i < numSol; i++) {
						StringBuffer tempJava = new StringBuffer(new String(Sols[i]));
						tempJava.setCharAt(1, '_');
						set_Sols.add(tempJava.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With quads, the scanned list is the BPMs followed by the quads in reverse order, as in
		// XmlFileRead1.
		if (numQuads > 0) {

			numDevices = numBPMS + numQuads;
			deviceNames = new String[numDevices];
			OptiMnames = new String[numDevices];
			double[] optAIT_Min1 = new double[numDevices];
			double[] optAIT_Max1 = new double[numDevices];
			for (int i = 0; i < numDevices; i++) {
				if (i < numBPMS) {
					deviceNames[i] = BPMs[i];
					OptiMnames[i] = oBPMnames[i];
				}

				else {
					int i2 = numDevices - 1 - i;
					deviceNames[i] = Quads[i2];
					OptiMnames[i] = oQuadnames[i2];

				}
			}
		} else {
			// Without quads, one fixed device is appended after the BPMs, so numDevices is numBPMS
			// + 1 and diffScan pairs only the first numDevices - 1 entries.
			numDevices = numBPMS + 1;
			deviceNames = new String[numDevices];
			OptiMnames = new String[numDevices];
			double[] optAIT_Min1 = new double[numDevices];
			double[] optAIT_Max1 = new double[numDevices];
			for (int i = 0; i < numDevices; i++) {
				if (i < numBPMS) {
					deviceNames[i] = BPMs[i];
					OptiMnames[i] = oBPMnames[i];
				}

				else {

					// Fixed device, and its OptiM name, used as the only non-BPM entry when the
					// line has no quads.
					String Q5B = "P:MX1FPC";
					String Q5BO = "iMX1FPC";

					deviceNames[i] = Q5B;
					OptiMnames[i] = Q5BO;
				}
			}
		}

	}


	/**
	 * Loads LEBT_sys.xml in a different layout. SOLENOID elements directly under the root become
	 * the scanned devices, each with a position, and only the corrector reading job is opened.
	 */
	public void XmlFileRead() {

		URL url = PXIEDifferential.class.getResource("LEBT_sys.xml");

		SAXBuilder saxBuilder = new SAXBuilder();
		try {
			Document document = saxBuilder.build(url);
			Element rootElement = document.getRootElement();

			List listDevice = rootElement.getChildren("SOLENOID");
			numDevices = listDevice.size();
			deviceNames = new String[numDevices];
			devicePosition = new String[numDevices];
			for (int i = 0; i < numDevices; i++) {
				Element element = (Element) listDevice.get(i);
				deviceNames[i] = element.getChildText("names");
				devicePosition[i] = element.getChildText("position");
			}

			List listCorrectors = rootElement.getChild("Actuators").getChildren();
			numCorrectors = listCorrectors.size();
			Dat2 = new double[numCorrectors];
			correctors = new String[numCorrectors];
			Step = new Double[numCorrectors];
			Cmin = new Double[numCorrectors];
			Cmax = new Double[numCorrectors];
			for (int i = 0; i < numCorrectors; i++) {
				Element element = (Element) listCorrectors.get(i);
				correctors[i] = element.getChildText("names");
				Step[i] = Double.parseDouble(element.getChildText("delta"));
				Cmin[i] = Double.parseDouble(element.getChildText("min"));
				Cmax[i] = Double.parseDouble(element.getChildText("max"));
			}
			
			setupPeriodic2();

		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}


	/**
	 * Records the current value of every scanned device in first/initial.txt, relative to the
	 * working directory, one name-value pair per line, replacing any earlier file. Each device is
	 * read synchronously; a failed read is printed and skipped, so the remaining devices are still
	 * written.
	 */
	public void InitialValue() {

		// mkdir does nothing when the directory already exists; if it cannot be created, opening
		// the file throws IOException.
		File dir1 = new File("first");
		dir1.mkdir();
		PrintWriter pw;
		try {
			pw = new PrintWriter(new FileWriter(dir1 + File.separator + "initial.txt", false));
			for (int i = 0; i < numDevices; i++) {
				try {
					TimedNumber optAIT_Min = DIODMQ.readDevice(deviceNames[i]);
					double ori1 = optAIT_Min.doubleValue();
					pw.println(deviceNames[i] + " " + ori1);
				} catch (Exception amp) {
					amp.printStackTrace();
				}
			}
			pw.close();
		} catch (IOException e) {

			System.out.println(e);
		}
	}


	/**
	 * Handles Plot, which only enables buttons, and Exit, which releases every reading job and the
	 * DAQ client through safeClose.
	 */
	class JDVFTPAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == plotButton) {
				plotButton.setEnabled(true);
				stopButton.setEnabled(true);
			}
			if (event.getSource() == stopButton) {
				try {

					safeClose();

				} catch (Exception se) {
					System.out.println("Exception stopping job: " + se.getMessage());
				}
				plotButton.setEnabled(true);
				stopButton.setEnabled(false);
			}
		}
	}


	/**
	 * Chooses the beam line. It sets Cline, loads the XML, starts DisplayUpdater2 and builds the
	 * tabs, then disables both buttons and hides the Lines panel, so the load happens once per
	 * run.
	 */
	class LineAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == LEBTButton) {

				Cline = "LEBT";
				XmlFileReadNew();
				read();
				display();
				u2 = PXIEDifferential.class.getResource("FRS_MEBT_Quads.pdf").toString();
				LEBTButton.setEnabled(false);
				MEBTButton.setEnabled(false);
				LinesPanel.setVisible(false);

			}
			if (event.getSource() == MEBTButton) {
				timeLabel.setText(simpleDate.format(new Date()));
				simpleDate.format(new Date());
				Cline = "MEBT";
				XmlFileReadNew();
				// MEBT builds the tabs before starting the corrector updater, the reverse of the
				// LEBT order.
				display();
				read();
				u2 = PXIEDifferential.class.getResource("DeviceNames.xlsx").toString();
				u3 = PXIEDifferential.class.getResource("readingjavadoc.pdf").toString();
				LEBTButton.setEnabled(false);
				MEBTButton.setEnabled(false);
				LinesPanel.setVisible(false);
			}

		}
	}


	/**
	 * Starts DisplayUpdater2 on a new Timer, first after 100 ms and then every 100 ms. It
	 * refreshes corrector values and enables their checkboxes.
	 */
	public void read() {

		Timer myTimer1;
		myTimer1 = new Timer();
		myTimer1.schedule(new PXIEDifferential.DisplayUpdater2(), 100, 100);

	}

    


	/**
	 * Builds the tabbed view after a line is loaded. The Correctors tab is created at once. The
	 * ScanDevices tab, with its device, monitor, DAQ and button panels and all their listeners, is
	 * built only when SelectCorrectors is pressed, sized from dev at that moment. Quads and RF
	 * tabs are added when those sections exist, and the message window is created last.
	 */
	public void display() {
		
		tabbedpane = new JTabbedPane();
		this.setSize(500,5000);
		frameOverallPanel.setSize(500,500);

		// Main scanPanel - scanPanel inside of frameOverallPanel
		scanPanel = new JPanel();
		frameOverallPanel.add(scanPanel, BorderLayout.CENTER);

		// x1 is the area for tabpane and messages. We have tabpane
		// and messages in x1.
		JPanel x1 = new JPanel(new BorderLayout());
		x1.add(tabbedpane, BorderLayout.NORTH);
		//////////////////////////////////////////////////////////////////////////
		// This area is for Correctors
		JPanel box1 = new JPanel();
		box1.setLayout(new BoxLayout(box1, BoxLayout.Y_AXIS));
		tabbedpane.addTab("Correctors", box1);
		tabbedpane.setForeground(Color.blue);

		// Panel for Correctors, three per row.
		JPanel first_p1 = new JPanel();
		box1.add(first_p1);
		GridBagLayout first_gridbag = new GridBagLayout();
		GridBagConstraints first_grid = new GridBagConstraints();
		first_p1.setLayout(first_gridbag);
		
		first_p1.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.blue), "CORRECTORs_IN_LINE", TitledBorder.CENTER,
				TitledBorder.TOP));
		
		// Corrector panels are placed three per row: the column counter wraps after column 2.
		int i = 0;
		int j = 0;
		first_grid.gridx = 0;
		first_grid.gridy = 0;
		first_grid.gridheight = 1;
		first_grid.weightx = 1.0;
		first_grid.weighty = 1.0;
		first_grid.anchor = GridBagConstraints.CENTER;
		first_grid.insets = new Insets(0, 0, 0, 0);

		Corrcheck = new JCheckBox[numCorrectors];
		CorrectorNamesTF = new JLabel[numCorrectors];
		dataFields2 = new JLabelFixedSize[numCorrectors];
		inValdip = new double[numCorrectors];
		for(int idx = 0; idx <  numCorrectors; idx++){
			JPanel  MPanel= new JPanel();
			CorrectorNamesTF[idx] = new JLabel();
			CorrectorNamesTF[idx].setText(correctors[idx] + " ");
			CorrectorNamesTF[idx].setForeground(Color.BLUE);
			CorrectorNamesTF[idx].setHorizontalAlignment(JTextField.RIGHT);
		
			Corrcheck[idx] = new JCheckBox(correctors[idx]);
			Corrcheck[idx].addItemListener( new ItemChangeListener(idx) );
			dataFields2[idx] = new JLabelFixedSize(8);
			dataFields2[idx].setText("NA");
			dataFields2[idx].setHorizontalAlignment(JTextField.LEFT);
			dataFields2[idx].setForeground(Color.orange);
			
			MPanel.add(Corrcheck[idx]);
			MPanel.add(dataFields2[idx]);
			first_grid.gridx = i;
			first_grid.gridy = j;
			first_gridbag.setConstraints(MPanel, first_grid);
			first_p1.add(MPanel);
			i++;
			// Each box starts disabled. DisplayUpdater2 enables it once its corrector has a
			// reading and nothing is checked yet.
			Corrcheck[idx].setEnabled(false);
			if (i > 2) {
				j = j + 1;
				i = 0;
			}
			
		}
		
		// ***********************************************************************************
		// Top level button panel for Correctors.
		JPanel p6 = new JPanel();
		p6.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(
				Color.blue), "Button Panel", TitledBorder.CENTER, TitledBorder.TOP));
		box1.add(p6);

		JPanel p6a = new JPanel();
		p6.add(p6a);
		SetCorrButton = new JButton("SelectCorrectors");
		HelpButton = new JButton("Help");
		// SelectCorrectors freezes the selection. It opens the reading jobs for dev, starts the
		// selected-corrector and monitor updaters every 100 ms, builds the ScanDevices tab from
		// the current dev list and finally disables itself, so all of this runs once.
		SetCorrButton.addActionListener(
			      new ActionListener() {
			          public void actionPerformed(ActionEvent e) 
			          {
			        	 // Prints the current quad readbacks to the console.
			        	 displayreadingJob();
			        	 setupPeriodic1();
			        	 setupPeriodic3();
			        	messageWindow.info("No.of Steps should be a positive integer ", darkGreen);
			        	new Timer().schedule (new DisplayUpdater1(), 100, 100);
			        	new Timer().schedule (new DisplayUpdater3(), 100, 100);
			        	new Timer().schedule (new MonitorDisplayUpdater(), 100, 100);
			        	JPanel scan_p6 = new JPanel();
			        	GridBagLayout gridbag = new GridBagLayout();
			        	GridBagConstraints grid = new GridBagConstraints();
			        	JPanel pp = new JPanel();
			        	scan_p6.setLayout(gridbag);
			        	// ---------------------------------------------------------------------------------------
			        	// Display scanPanel

			        	pp.setLayout(new BoxLayout(pp, BoxLayout.Y_AXIS));

			        	// Panel for the selected correctors, one per row.
			        	JPanel scan_p1 = new JPanel();
			        	scan_p1.setBorder(BorderFactory.createTitledBorder(
			        			BorderFactory.createLineBorder(Color.blue), "Selected Correctors",
			        			TitledBorder.CENTER, TitledBorder.TOP));
			        	scan_p1.setLayout(gridbag);

			            int jj = 0;
			        	int kk = 0;
			        	grid.gridx = 0;
			        	grid.gridy = 0;
			        	grid.gridwidth = 1;
			        	grid.anchor = GridBagConstraints.CENTER;
			        	 // Every per-corrector array of the tab is sized from dev here, so the
			        	 // scan expects dev to keep this size.
			        	 int Devsize =dev.size();
			         	inVal = new double[Devsize];
			         	CorrChosenFields =new JFormattedTextField[Devsize];
			            NumberOfSteps= new JFormattedTextField[Devsize];
			             dataFields1 = new JLabelFixedSize[Devsize];
			       		 dataFields3 = new JLabelFixedSize[Devsize];
			        	 PresentValue =new JLabel[Devsize];
			        	 test=new JLabel[Devsize];
			        	 Initial = new JLabel[Devsize];
			        	 Final =new JLabel[Devsize];
			        	 StepSize=new JLabel[Devsize];
			        	 Cmini =new JFormattedTextField[Devsize];
			        	 Cmaxi= new JFormattedTextField[Devsize];
			         	System.out.println("it is here "+dev.size());
			        	 deltaFields       =     new JFormattedTextField[Devsize];
			        	for (int i = 0; i < dev.size(); i++) {
			        		JPanel  SmallPanel_new= new JPanel();
			        		StringBuffer sb = new StringBuffer(new String(dev.get(i)));
			        		CorrChosenFields[i] = new  JFormattedTextField(sb.toString());
			        		CorrChosenFields[i].setColumns(8);
			        		CorrChosenFields[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			        		CorrChosenFields[i].addPropertyChangeListener(new deviceNameChangeListener1(i));
			        		CorrChosenFields[i].setHorizontalAlignment(JTextField.LEFT);
			        		dataFields1[i] = new JLabelFixedSize(8);
			        		dataFields1[i].setText("NA");
			        		dataFields1[i].setHorizontalAlignment(JTextField.LEFT);
			        		dataFields1[i].setForeground(Color.orange);
			        		
			        		dataFields3[i] = new JLabelFixedSize(8);
			        		dataFields3[i].setText("NA");
			        		dataFields3[i].setHorizontalAlignment(JTextField.LEFT);
			        		dataFields3[i].setForeground(Color.orange);
			        		// The field starts with a String array value and is immediately given
			        		// the corrector's delta as a Double; the casts in the start and end
			        		// defaults below rely on that.
			        		deltaFields[i] = new JFormattedTextField(new String [Devsize]);
			        		deltaFields[i].setValue(new Double(DeltaChangeinCorrectors.get(i).doubleValue()));
			        		deltaFields[i].setColumns(4);
			        		deltaFields[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			        		deltaFields[i].addPropertyChangeListener(new FieldChangeListener1(i));
			        		deltaFields[i].setHorizontalAlignment(JTextField.LEFT);
			        		
			        		String f = nf.format(PresentValueofCorrectors.get(i));
			        		PresentValue[i] = new JLabel();
			        		PresentValue[i].setText(f);
			        		PresentValue[i].setForeground(Color.BLUE);
			        		
			        		Initial[i] = new JLabel();
			        		Initial[i].setText("Start Value");
			        		Initial[i].setForeground(Color.BLUE);
			        		
			        		Final[i] = new JLabel();
			        		Final[i].setText("End Value");
			        		Final[i].setForeground(Color.BLUE);
			        		
			        		StepSize[i] = new JLabel();
			        		StepSize[i].setText("No. Of Steps");
			        		StepSize[i].setForeground(Color.BLUE);
			        		Cmini[i] = new JFormattedTextField(new String [Devsize]);
			        		Cmaxi[i] = new JFormattedTextField(new String [Devsize]);
			        		Cmini[i].setColumns(5);
			        		Cmaxi[i].setColumns(5);
			        		// The start value defaults to the present value minus delta, and the
			        		// end value to the present value plus delta; present 2.0 and delta 0.5
			        		// give 1.5 and 2.5. Both are stored as formatted strings, and diffScan
			        		// parses them again.
			        		Cmini[i].setValue(  nf.format(Double.parseDouble(PresentValue[i].getText()) - ((Double)deltaFields[i].getValue()).doubleValue()  ) );
			        		Cmini[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			        		Cmini[i].addPropertyChangeListener(new FieldChangeListener2(i));
			        		Cmini[i].setForeground(Color.BLUE);
			        		
			        		Cmaxi[i].setValue(  nf.format(Double.parseDouble(PresentValue[i].getText()) + ((Double)deltaFields[i].getValue()).doubleValue()  ) );
			        		Cmaxi[i].setForeground(Color.BLUE);
			        		Cmaxi[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			        	    Cmaxi[i].addPropertyChangeListener(new FieldChangeListener3(i));
			        		
			        		NumberOfSteps[i] = new JFormattedTextField(new String[Devsize]);
			        		// The default of 2 steps gives three set points: start, midpoint and
			        		// end.
			        		NumberOfSteps[i].setValue(new Integer(2));
			                NumberOfSteps[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			        	    NumberOfSteps[i].addPropertyChangeListener(new FieldChangeListener4(i));
			        	    
			        		SmallPanel_new.add(CorrChosenFields[i]);
			        		SmallPanel_new.add(dataFields1[i]);
			        		SmallPanel_new.add(dataFields3[i]);
			        		SmallPanel_new.add(Initial[i]);
			        		SmallPanel_new.add(Cmini[i]);
			        		SmallPanel_new.add(Final[i]);
			        		SmallPanel_new.add(Cmaxi[i]);
			        		SmallPanel_new.add(StepSize[i]);

			        		SmallPanel_new.add(NumberOfSteps[i]);
			        		
			        		grid.gridx = jj;
			        		grid.gridy = kk;
			        		gridbag.setConstraints(SmallPanel_new, grid);
			        		scan_p1.add(SmallPanel_new);
			        		jj++;
			        		// jj is always above 0 here, so each selected corrector gets its own
			        		// row.
			        		if (jj > 0) {
			        			kk = kk + 1;
			        			jj = 0;
			        		}
			        		
			        	}
			        	pp.add(scan_p1, grid);
			        	tabbedpane.addTab("ScanDevices", scan_p6);

		        	// ---------------------------------------------------------------------------------------
		        	// Display scanPanel

		        	GridBagLayout gridbag1 = new GridBagLayout();
		        	GridBagConstraints grid1 = new GridBagConstraints();
		        	JPanel p3 = new JPanel();
		        
		        	p3.setBorder(BorderFactory.createTitledBorder(BorderFactory
		        			.createLineBorder(Color.blue), "Devices", TitledBorder.CENTER,
		        			TitledBorder.TOP));
		        	p3.setLayout(gridbag1);

		        	int j11 = 0;
		        	int k11 = 0;
		        	grid1.gridx = 0;
		        	grid1.gridy = 0;
		        	grid1.gridwidth = 1;
		        	grid1.anchor = GridBagConstraints.CENTER;

		        
		        	// One editable name field and one value label per scanned device, five per
		        	// row. Editing a name rebuilds the device reading job.
		        	dataNameLabel = new JFormattedTextField[numDevices];
		        	dataFields = new JLabelFixedSize[numDevices];
		        	for (int i = 0; i < numDevices; i++) {
		        		JPanel  SmallPanel= new JPanel();
                       
		        		 dataNameLabel[i] = new JFormattedTextField(new String(deviceNames[i]));
		        		 dataNameLabel[i].setColumns(8);
		        		 dataNameLabel[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		        		 dataNameLabel[i].addPropertyChangeListener(new deviceNameChangeListener(i));
		        	     dataNameLabel[i].setHorizontalAlignment(JTextField.LEFT);

		        		dataFields[i] = new JLabelFixedSize(8);
		        		dataFields[i].setText("NA");
		        		dataFields[i].setHorizontalAlignment(JTextField.LEFT);
		        		dataFields[i].setForeground(Color.orange);

		        		SmallPanel.add(dataNameLabel[i]);
		        		SmallPanel.add(dataFields[i]);
		        		grid1.gridx = j11;
		        		grid1.gridy = k11;
		        		gridbag1.setConstraints(SmallPanel, grid1);
		        		p3.add(SmallPanel);
		        		j11++;
		        		if (j11 > 4) {
		        			k11 = k11 + 1;
		        			j11 = 0;
		        		}
		        	}

		        	pp.add(p3, grid1);
		        	
		        	
		        	GridBagLayout gridbag2 = new GridBagLayout();
		        	GridBagConstraints grid2 = new GridBagConstraints();
		        	int j2 = 0;
		        	int k2 = 0;
		        	grid2.gridx = 0;
		        	grid2.gridy = 0;
		        	grid2.gridwidth = 1;
		        	grid2.anchor = GridBagConstraints.CENTER;

		        	JPanel p21 = new JPanel();
		        	p21.setBorder(BorderFactory.createTitledBorder(BorderFactory
		        			.createLineBorder(Color.blue), "Monitored Devices", TitledBorder.CENTER,
		        			TitledBorder.TOP));
		        	p21.setLayout(gridbag2);

		        	MonitorNameLabel  = new JFormattedTextField[numMonitorDevices];
		        	MonitorFields = new JLabelFixedSize[numMonitorDevices];
		            MonitorMin   =  new  JFormattedTextField[numMonitorDevices];
		        	MonitorMax    =     new JFormattedTextField[numMonitorDevices];
		        	Monmin       =     new double[numMonitorDevices];
		        	Monmax         =       new double[numMonitorDevices];
		        	Monimin       =   new JLabel [numMonitorDevices];
		        	Monimax        = new JLabel[numMonitorDevices];
		        	// Monitors default to the range 0 to 1, so until the limits are edited
		        	// MonitorScan rejects any reading below 0 or at 1 and above.
		        	for (int i = 0; i < numMonitorDevices; i++) {
		        		JPanel  SmallPanel1= new JPanel();

		        		MonitorNameLabel[i] = new JFormattedTextField(new String(MonitorNames[i]));
		        		MonitorNameLabel[i].setColumns(8);
		        		MonitorNameLabel[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		        		MonitorNameLabel[i].addPropertyChangeListener(new MonitordeviceNameChangeListener(i));
		        		MonitorNameLabel[i].setHorizontalAlignment(JTextField.LEFT);
		        		
		        		Monimin[i] = new JLabel();
		        		Monimin[i].setText("MinimumValue");
		        		Monimin[i].setForeground(Color.BLUE);
		        		MonitorMin[i] = new JFormattedTextField(new String[numMonitorDevices]);
		        		MonitorMin[i].setColumns(8);
		        		MonitorMin[i].setValue(0.0);
		        		Monmin[i] = 0.0;
		        		MonitorMin[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		        		MonitorMin[i].addPropertyChangeListener(new MonitorMinFieldChangeListener(i));
		        		MonitorMin[i].setHorizontalAlignment(JTextField.LEFT);
		        		
		        		Monimax[i] = new JLabel();
		        		Monimax[i].setText("MaximumValue");
		        		Monimax[i].setForeground(Color.BLUE);
		        		MonitorMax[i] = new JFormattedTextField(new String[numMonitorDevices]);
		        		MonitorMax[i].setColumns(8);
		        		MonitorMax[i].setValue(1.0);
		        		Monmax[i] = 1.0;
		        		MonitorMax[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		        		MonitorMax[i].addPropertyChangeListener(new MonitorMaxFieldChangeListener(i));
		        		MonitorMax[i].setHorizontalAlignment(JTextField.LEFT);


		        		
		        		  MonitorFields[i] = new JLabelFixedSize(8);
		        		  MonitorFields[i].setText("NA");
		        		  MonitorFields[i].setHorizontalAlignment(JTextField.LEFT);
		        		  MonitorFields[i].setForeground(Color.orange);

		        		SmallPanel1.add(MonitorNameLabel[i]);
		        		SmallPanel1.add(Monimin[i]);
		        		SmallPanel1.add(MonitorMin[i]);
		        		SmallPanel1.add(Monimax[i]);
		        		SmallPanel1.add(MonitorMax[i]);
		        		SmallPanel1.add(MonitorFields[i]);
		        		grid2.gridx = j2;
		        		grid2.gridy = k2;
		        		gridbag2.setConstraints(SmallPanel1, grid2);
		        		p21.add(SmallPanel1);
		        		j2++;
		        		// As with the selected correctors, each monitor gets its own row.
		        		if (j2 > 0) {
		        			k2 = k2 + 1;
		        			j2 = 0;
		        		}
		        	}
		        	pp.add(p21, grid2);
		        	
		        	// DAQ settings panel
		        	
		        	JPanel daq_p1 = new JPanel();
		        	daq_p1.setBorder(BorderFactory.createTitledBorder(
		        			BorderFactory.createLineBorder(Color.blue), "DAQ Variable Panel",
		        			TitledBorder.CENTER, TitledBorder.TOP));
		        	pp.add(daq_p1);
		        	measurementsAverage = new JFormattedTextField(new Integer(imeasurements));
		        	measurementsAverage.setColumns(8);
		        	measurementsAverage.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		        	measurementsAverage.setForeground(Color.BLUE);
		        	// Updates imeasurements on each committed value. A negative value becomes 1
		        	// and is written back, which fires this listener once more with the corrected
		        	// value.
		        	measurementsAverage.addPropertyChangeListener("value", new PropertyChangeListener()
		        	{
		        		
		        		public void propertyChange(PropertyChangeEvent e) {
		        			imeasurements= ((Number)measurementsAverage.getValue()).intValue();
		        			Integer v1 = (Integer)measurementsAverage.getValue();
		        			
		        			System.out.println(imeasurements);
		        			if(imeasurements < 0) {
		        				imeasurements = 1;
		        				v1 = new Integer(imeasurements);
		        			}

		        			measurementsAverage.setValue(v1);
		        			
		        		}
		        	});

		        	JLabel daq_p1a = new JLabel();
		        	daq_p1a.setText("Measurements for Average");
		        	daq_p1a.setForeground(Color.BLUE);
		        	daq_p1.add(daq_p1a);
		        	daq_p1.add(measurementsAverage);
		        	readPeriodTF = new JFormattedTextField(new Integer(readPeriod));
		        	readPeriodTF.setColumns(8);
		        	readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		        	readPeriodTF.setForeground(Color.blue);
		        	// Entries below 60 ms are replaced by 67 ms; readPeriod is the sleep before
		        	// each sample.
		        	readPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener()
		        	{
		        		
		        		public void propertyChange(PropertyChangeEvent e) {
		        			readPeriod= ((Number)readPeriodTF.getValue()).intValue();
		        			Integer v1 = (Integer)readPeriodTF.getValue();

		        			if(readPeriod < 60) {
		        				readPeriod = 67;
		        				v1 = new Integer(readPeriod);
		        			}

		        			readPeriodTF.setValue(v1);
		        			
		        		}
		        	});

		        	
		        	JLabel daq_p1d = new JLabel();
		        	
		        	daq_p1d.setText("readPeriod (msec)");
		        	daq_p1d.setForeground(Color.BLUE);
		        	daq_p1.add(daq_p1d);
		        	daq_p1.add(readPeriodTF);
		        	
		        	JPanel p2 = new JPanel();
		        	p2.setBorder(BorderFactory.createTitledBorder(BorderFactory
		        			.createLineBorder(Color.blue), "Button Panel", TitledBorder.CENTER,
		        			TitledBorder.TOP));
		        	pp.add(p2);

		        	JPanel p2a = new JPanel();
		        	p2a.setLayout(new FlowLayout());
		        	
		        	SimultScan = new JButton("SimultScan");
		        	WriteFullfile = new JButton("WriteFullfile");
		        	WriteToFile = new JButton("WriteToFile");
		        	SaveAllOptiMFile = new JButton("SaveAllOptiMFile");
		        	DiffScan = new JButton("Diff Scan");
		        	plotButton = new JButton("Plot");
		        	stopButton = new JButton("Exit");
		        	EnergyMeasButton = new JButton("EnergyMeasurement");
		        	DAQButton = new JButton("Full Scan");
		        	
		        	// Checked by default; RestoreInValue reads this box.
		        	RestoreInitialValues  = new JCheckBox("RestoreInitialValues");
		        	RestoreInitialValues.setSelected(true);
		        	
		        	// Exit starts disabled; the scan and write buttons enable it.
		        	stopButton.setEnabled(false);
		        	JDVFTPAction  action = new JDVFTPAction();
		        	plotButton.addActionListener(action);
		        	stopButton.addActionListener(action);
		        	
		        	p2a.add(DiffScan);
		        	p2a.add(stopButton);
		        	p2a.add(WriteToFile);
		        	p2a.add(WriteFullfile);
		        	p2a.add(SaveAllOptiMFile);
		        	p2a.add(RestoreInitialValues);
		        	
		        	p2.add(p2a);
		        	scan_p6.add(pp);
		   		    tabbedpane.setSelectedComponent(scan_p6);
		        	// Device values refresh once a second, slower than the other updaters, and
		        	// setupPeriodic starts the job that feeds them.
		        	new Timer().schedule (new DisplayUpdater(), 100, 1000);
		        	setupPeriodic();
		        	// WriteToFile, WriteFullfile and SaveAllOptiMFile start disabled. diffScan
		        	// enables WriteToFile when it finishes, and WriteToFile then enables the other
		        	// two, which fixes the order scan, WriteToFile, then the rest.
		        	WriteFullfile.setEnabled(false);
		        	WriteToFile.setEnabled(false);
		        	SaveAllOptiMFile.setEnabled(false);
		        	SetCorrButton.setEnabled(false);
		
		// Saves all OptiM and reference outputs through filename2, then disables itself until
		// WriteToFile is used again.
		SaveAllOptiMFile.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			        	  System.out.println("size of array list: "+ fun.size());
			        	  filename2();     
			              stopButton.setEnabled(true);
			              SaveAllOptiMFile.setEnabled(false);
			          }
			      }
			    );
		
	
		
		// Appends a header and the raw per-sample rows of sb46 to FullFile..csv in the chosen
		// directory, then disables itself.
		WriteFullfile.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			        	  JButton open = new JButton();
			        	  chooser.setCurrentDirectory(null);
                          chooser.setDialogTitle("Reading Job directory");
              		      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			              if(chooser.showOpenDialog(open)!=JFileChooser.APPROVE_OPTION){
			            	  return;
			              }
		            	  String path = chooser.getSelectedFile().getPath();
		                  String fileName=path+File.separator+"FullFile.."+"csv";
			        
			          	  StringBuffer output2 = new StringBuffer();
            		      for(int i =0; i < dev.size(); i++)
            		      {
            		    	  output2.append(dev.get(i)+ " , ");
            		      }
            		      for(int i=0; i < numDevices; i++)
            		      {
            		    	  output2.append("Count, "+deviceNames[i] + ", ");
            		      }
			        	  try {
			   				PrintWriter outputFile = new PrintWriter(new FileWriter(fileName,true));
			   				outputFile.print(System.getProperty("line.separator")+output2+ System.getProperty("line.separator"));
			   				outputFile.print(sb46);
			   				outputFile.close();
			   			}
			   			catch (IOException ee) {
			   				System.out.println(ee);}
			              
			              messageWindow.info("Full Data Written to file ", darkGreen); 
			              stopButton.setEnabled(true);
			              WriteFullfile.setEnabled(false);
			          }
			      }
			    );
		
		// Appends a header and the per-step averages in sb44 to output.csv in the chosen
		// directory, then enables WriteFullfile and SaveAllOptiMFile.
		WriteToFile.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			        	 JButton open = new JButton();
			        	 chooser.setCurrentDirectory(null);
                         chooser.setDialogTitle("Reading Job directory");
             		     chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			              if(chooser.showOpenDialog(open)!=JFileChooser.APPROVE_OPTION){
			            	  return;
			              }
                          String path = chooser.getSelectedFile().getPath();
                          String fileName=path+File.separator+"output."+"csv";
			        	  StringBuffer output1 = new StringBuffer();
			        	  for(int i =0; i < dev.size(); i++)
			        	  {
			        		  output1.append("setValue"+dev.get(i)+ " , ReadValue" + dev.get(i)+ " , ");
                		  } 
			        	  for(int i=0; i < numDevices; i++)
			        	  {
			        		output1.append(deviceNames[i] + ", Stdev,");
			        	  }
			        	  try {
			   				PrintWriter outputFile = new PrintWriter(new FileWriter(fileName,true));
			   				outputFile.print(System.getProperty("line.separator")+output1+ System.getProperty("line.separator"));
			   				outputFile.print(sb44);
			   				outputFile.close();
			   			}
			   			catch (IOException ee) {
			   				System.out.println(ee);}
			              
			              messageWindow.info("Data Written to file ", darkGreen); 
			              stopButton.setEnabled(true);
			              WriteFullfile.setEnabled(true);
			              SaveAllOptiMFile.setEnabled(true);
			          }
			      }
			    );
		
		// Builds the setting job for the selected correctors and waits 5 s on the event thread
		// before starting diffScan in the background.
		DiffScan.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			      			 messageWindow.info("Setting Job Started", darkGreen); 
			      		     JobSetting();
			      		     try {
			        				  Thread.sleep(5000);
			        		 }catch(InterruptedException  er) {}
			        		   
			      			messageWindow.info("Scan Program Started", darkGreen);
							StartDiffScan();
			         
			         // The scan buttons stay disabled until diffScan re-enables DiffScan at its
			         // end.
			         DiffScan.setEnabled(false);
	        		 DAQButton.setEnabled(false);
		        	 stopButton.setEnabled(true);
		        	 plotButton.setEnabled(true); 
			          }
			    }
			    );
	

		
		SimultScan.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			        		messageWindow.info("Setting Job Started", darkGreen); 
			      		    JobSetting();
			      		    
			      		    try {
			      		       Thread.sleep(5000);
			      		     }catch(InterruptedException  er) {}
			   		     	messageWindow.info("Simultaneous scan Started", darkGreen);
			         
			    	  SimultScan.setEnabled(false);
			    	  DiffScan.setEnabled(false);
					  DAQButton.setEnabled(false);
					  stopButton.setEnabled(true);
					  plotButton.setEnabled(true); 
			          }
			      }
			    );
		
		// Builds the setting job, waits 10 s on the event thread, then asks for a directory and
		// appends the output.csv header through filename().
		DAQButton.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			        		messageWindow.info("Setting Job Started", darkGreen);
			      		    JobSetting();
			      		    
			      		    try {
			      		       Thread.sleep(10000);
			      		     }catch(InterruptedException  er) {}
			      		    filename();
			      		    messageWindow.info("Scan Program Started", darkGreen);
			        		 DiffScan.setEnabled(false);
					  DAQButton.setEnabled(false);
					  stopButton.setEnabled(true);
					  plotButton.setEnabled(true);
			          }
			      }
			    );
			          }
			      }
			    );
		
		
		// Opens the help pages at u2 and u3.
		HelpButton.addActionListener(
			      new  ActionListener()
			      {
			    	  public void actionPerformed(ActionEvent e) 
			          {
			    		  try {
			    		     // Hands each URL to the Windows rundll32 URL handler, so this works
			    		     // only on Windows. Any exception shows a plain Error dialog.
			    		     Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+  new URL(u2));
			    		     Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+  new URL(u3));
			    		  } 
			    		  catch (Exception exce)  {
							JOptionPane.showMessageDialog(null,"Error");
			    		  }
			          }
			      }
			    );
		
		p6a.add(SetCorrButton);
		p6a.add(HelpButton);

		
		// Quads tab: four quads per row, in grid columns 1 to 4, because the counter is
		// incremented before it is used and wraps after reaching 4.
		if(numQuads > 0)
		{
			JPanel quadsPanel = new JPanel();
		 	tabbedpane.addTab("Quads", quadsPanel);
		 	GridBagLayout quadsbag = new GridBagLayout();
		    
		    // Set the quadPanel layout
		    quadsPanel.setLayout(quadsbag);
		 	GridBagConstraints quadsgrid = new GridBagConstraints();
		    // Add a border
		    quadsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "QUADS_IN_MEBT", TitledBorder.CENTER, TitledBorder.TOP));

		    // Set the layout constraints of the panel
		    int i2 = 0;
		    int j2 = 0;
		    quadsgrid.gridx = 0;
		    quadsgrid.gridy = 0;
		    quadsgrid.gridwidth = 1;
		    quadsgrid.anchor = GridBagConstraints.CENTER;
		    quadsgrid.insets= new Insets(1, 1, 1, 1);
		    
		    QuadNames   =   new JLabel[numQuads];
		    quadsFields  =  new JFormattedTextField[numQuads];
		    quadFields = new JLabelFixedSize[numQuads];
		    quadRFields  = new JLabelFixedSize[numQuads];
		    inValQuad = new double[numQuads];
		    
		    for( int idx = 0; idx < numQuads; idx++){
		    	JPanel QuadPanel = new JPanel();
		    	QuadNames[idx] = new JLabel();
		    	QuadNames[idx].setText(Quads[idx] + "    ");
		    	QuadNames[idx].setForeground(Color.BLUE);
		    	QuadNames[idx].setHorizontalAlignment(JTextField.LEFT);	
		    	
				quadsFields[idx] = new JFormattedTextField(new String[numQuads]);
				// The entry field starts at Step1. QuadChangeListener sends only values inside
				// [Qmin, Qmax].
				quadsFields[idx].setValue(new Double(Step1[idx].doubleValue()));		
				quadsFields[idx].setColumns(8);
				quadsFields[idx].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
				quadsFields[idx].addPropertyChangeListener(new QuadChangeListener(idx));
		    	quadsFields[idx].setHorizontalAlignment(JTextField.LEFT);
		    	quadFields[idx] = new JLabelFixedSize(8);
		    	quadFields[idx].setText("NA");
		    	quadFields[idx].setHorizontalAlignment(JTextField.LEFT);
		    	quadFields[idx].setForeground(Color.orange);
		      
		    	quadRFields[idx] = new JLabelFixedSize(8);
		    	quadRFields[idx].setText("NA");
		    	quadRFields[idx].setHorizontalAlignment(JTextField.LEFT);
		    	quadRFields[idx].setForeground(Color.orange);
		      
		      QuadPanel.add(QuadNames[idx] );
		      QuadPanel.add(quadRFields[idx] );
		      QuadPanel.add(quadsFields[idx]);
		      i2++;
		    	quadsgrid.gridx = i2;
				quadsgrid.gridy = j2;
				
				quadsbag.setConstraints(QuadPanel , quadsgrid);
				quadsPanel.add(QuadPanel);
				
				if(i2 > 3)
				{
					j2 = j2 + 1;
					i2 = 0;
				}
						
				}

		  
			 // QuadsDisplayUpdater refreshes quadFields, which ConfigFileRead also updates, and
			 // records inValQuad. QRDisplayUpdater refreshes the readback labels shown in each
			 // row.
			 new Timer().schedule (new QuadsDisplayUpdater(), 100, 100);
			 new Timer().schedule (new QRDisplayUpdater(), 100, 100);
			 // Creates the quad setting job over set_Quads again, replacing the one made during
			 // XML loading.
			 quadJobSetting();
		}

		if(numRFCav > 0)
		{
			JPanel RFPanel = new JPanel();
			tabbedpane.addTab("RFCAVITIES", RFPanel);
			GridBagLayout rfBag = new GridBagLayout();
			RFPanel.setLayout(rfBag);
			GridBagConstraints rfGridbag = new GridBagConstraints();
			RFPanel.setBorder(
				        BorderFactory.createTitledBorder(
				            BorderFactory.createLineBorder(Color.blue), 
				            "RFCAVITIES_IN_MEBT",
				             TitledBorder.CENTER, TitledBorder.TOP
				        )
				    );
			
			int t2 = 0;
		    int c2 = 0;
			rfGridbag.gridx = 0;
			rfGridbag.gridy = 0;
			rfGridbag.gridwidth = 1;
			rfGridbag.anchor = GridBagConstraints.CENTER;
			rfGridbag.insets = new Insets(1, 1, 1, 1);
			
			RFNames = new JLabel[numRFCav];
			RFFields = new JFormattedTextField[numRFCav];
			RFFFields = new JLabelFixedSize[numRFCav];
			inValRF = new double[numRFCav];
			RFRFields = new JLabelFixedSize[numRFCav];
			
			
			for(int idx =0; idx < numRFCav; idx++)
			{
				JPanel rfPanels = new JPanel();
				RFNames[idx] = new JLabel();
				RFNames[idx].setText(RFCAVs[idx] + "    ");
				RFNames[idx].setForeground(Color.BLUE);
				RFNames[idx].setHorizontalAlignment(JTextField.LEFT);
				
				RFFields[idx] = new JFormattedTextField(new String[numRFCav]);
				RFFields[idx].setValue(new Double(RFSet[idx].doubleValue()));
				RFFields[idx].setColumns(8);
				RFFields[idx].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
				RFFields[idx].addPropertyChangeListener(new RFChangeListener(idx));
				RFFields[idx].setHorizontalAlignment(JTextField.LEFT);
				
				RFFFields[idx] = new JLabelFixedSize(8);
				RFFFields[idx].setText("NA");
				RFFFields[idx].setHorizontalAlignment(JTextField.LEFT);
				RFFFields[idx].setForeground(Color.orange);
				
				RFRFields[idx] = new JLabelFixedSize(8);
				RFRFields[idx].setText("NA");
				RFRFields[idx].setHorizontalAlignment(JTextField.LEFT);
				RFRFields[idx].setForeground(Color.orange);
				
				rfPanels.add(RFNames[idx]);
				rfPanels.add(RFRFields[idx]);
				rfPanels.add(RFFields[idx]);
				c2++;
				rfGridbag.gridx = c2;
				rfGridbag.gridy = t2;
				rfBag.setConstraints(rfPanels, rfGridbag);
				RFPanel.add(rfPanels);
				
				// The number of cavities per row is numRFCav / 2 with integer division: 4 or 5
				// cavities give 2 per row, and a single cavity gets its own row because the limit
				// becomes -1.
				if(c2 > ( (numRFCav / 2) - 1))
				{
				  t2 = t2 + 1;
				  c2 = 0;
		    	}
			}
			// CavDisplayUpdater records inValRF from the underscore-name values;
			// RFCavDisplayUpdater shows the readbacks in each row's label.
			new Timer().schedule (new CavDisplayUpdater(), 100, 100);
			new Timer().schedule (new RFCavDisplayUpdater(), 100, 100);
			RFCavJobSetting();
		}
		
		//////////////////////////////////////////////////////////////////////////
		// Message window
		// Instantiate the message Window
		JPanel messagePanelWrap = new JPanel();
		messagePanelWrap.setLayout(new BorderLayout());

		JPanel messagePanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(3, 80);
		messageWindow.setBackground(Color.white);
		// Add a border
		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.blue), "Messages", TitledBorder.CENTER,
				TitledBorder.TOP));
		messagePanel.setLayout(new BorderLayout());

		messagePanel.add(messageWindow, BorderLayout.CENTER);
		messagePanelWrap.add(messagePanel, BorderLayout.CENTER);
    	// Add an initial message
		messageWindow.info("First select 6 correctors "
				, darkGreen);
		x1.add(messagePanelWrap, BorderLayout.SOUTH);
		scanPanel.add(x1);     // this is final scanpanel
	}


    /**
     * Every 100 ms, shows each selected corrector's readback from periodicReadings1 in dark gray,
     * or NA or Error.
     */
    class DisplayUpdater1 extends TimerTask {

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh-mm-ss");
        String time = dateFormat.format(now);
        File dir1 = new File(time);


        @Override
        public void run() {
            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time
            for (int i = 0; i < dev.size(); i++) {
                DataPoint point;
                synchronized (periodicReadings1) {
                    point = periodicReadings1.get(dev.get(i));
                }
                if (point == null) {
                    dataFields1[i].setText("NA");
                    dataFields1[i].setForeground(Color.orange);


                } else if (point.error != 0) {
                    dataFields1[i].setText("Error");
                    dataFields1[i].setForeground(Color.red);


                } else {
                    String s = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.
                    if (s.length() <= 1) s = "  " + s;
                    dataFields1[i].setText(s);
                    dataFields1[i].setForeground(Color.DARK_GRAY);
                }

            }
        }



    }


    /**
     * Every 100 ms, shows the underscore-name value of each XML corrector, copies it into inValdip
     * and Dat2, and enables that corrector's checkbox while nothing is checked.
     */
    class DisplayUpdater2 extends TimerTask {

        @Override
        public void run() {

            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time


            for (int i = 0; i < numCorrectors; i++) {// List of devices that are defined in the array.
                StringBuffer buffer = new StringBuffer(new String(correctors[i]));
                buffer.setCharAt(1, '_');
                String s1 = buffer.toString();

                DataPoint point;
                synchronized (periodicReadings2) {
                    point = periodicReadings2.get(s1);
                }

                if (point == null) {
                    dataFields2[i].setText("NA");
                    dataFields2[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    dataFields2[i].setText("Error");
                    dataFields2[i].setForeground(Color.red);


                } else {
                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.

                    // Every stored point has a count of at least 1, so this branch runs for every
                    // valid reading.
                    if (point.count >= 1) {
                        inValdip[i] = point.reading;
                        Dat2[i] = point.reading;
                        selectionStatus = true;
                        // selectionStatus was just set true, so this reduces to selectionCounter
                        // == 0. Boxes are enabled one by one as readings arrive, but only before
                        // the first box is checked.
                        if (selectionStatus && selectionCounter == 0) {
                            Corrcheck[i].setEnabled(true);
                        }

                    } else {
                        selectionStatus = false;
                    }

                    if (s2.length() <= 1) s2 = "  " + s2;
                    dataFields2[i].setText(s2);
                    dataFields2[i].setForeground(Color.blue);
                }


            }
        }

    }


    /**
     * Every 100 ms, shows the monitored device values. Limits are not checked here, only in
     * MonitorScan.
     */
    class MonitorDisplayUpdater extends TimerTask {

        @Override
        public void run() {

            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time
            for (int i = 0; i < numMonitorDevices; i++) {

                DataPoint point;
                synchronized (periodicReadingsMonitor) {
                    point = periodicReadingsMonitor.get(MonitorNames[i]);
                }
                if (point == null) {
                    MonitorFields[i].setText("NA");
                    MonitorFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    MonitorFields[i].setText("Error");
                    MonitorFields[i].setForeground(Color.red);


                } else {

                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.


                    if (s2.length() <= 1) s2 = "  " + s2;
                    MonitorFields[i].setText(s2);
                    MonitorFields[i].setForeground(Color.blue);
                }


            }
        }

    }


    /**
     * Every 100 ms, shows quad values read under underscore names, and records inValQuad from the
     * first stored sample (count 1), which RestoreQuads later sends back.
     */
    class QuadsDisplayUpdater extends TimerTask {


        @Override
        public void run() {
            for (int i = 0; i < numQuads; i++) {
                DataPoint point;
                synchronized (periodicReadingsQuads) {
                    StringBuffer buffer = new StringBuffer(new String(Quads[i]));
                    buffer.setCharAt(1, '_');
                    String s1 = buffer.toString();
                    point = periodicReadingsQuads.get(s1);
                }

                if (point == null) {
                    quadFields[i].setText("NA");
                    quadFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    quadFields[i].setText("Error");
                    quadFields[i].setForeground(Color.red);

                } else {
                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.

                    if (s2.length() <= 1) s2 = "  " + s2;
                    if (point.count == 1) inValQuad[i] = point.reading;

                    quadFields[i].setText(s2);
                    quadFields[i].setForeground(Color.blue);
                }// end if

            } // end for

        }
    }


    /**
     * Shows quad readbacks keyed by the names as listed, in the labels of the Quads tab rows.
     */
    class QRDisplayUpdater extends TimerTask {

        @Override
        public void run() {
            for (int i = 0; i < numQuads; i++) {
                DataPoint point;
                synchronized (QperiodicReading) {
                    point = QperiodicReading.get(Quads[i]);
                }
                if (point == null) {
                    quadRFields[i].setText("NA");
                    quadRFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    quadRFields[i].setText("Error");
                    quadRFields[i].setForeground(Color.red);

                } else {
                    String s3 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.
                    if (s3.length() <= 1) s3 = "  " + s3;
                    quadRFields[i].setText(s3);
                    quadRFields[i].setForeground(Color.blue);
                } // end if

            } // end for

        }
    }


    /**
     * Same as QuadsDisplayUpdater for the cavities, filling RFFFields and recording inValRF from
     * the first stored sample.
     */
    class CavDisplayUpdater extends TimerTask {

        @Override
        public void run() {

            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time
            for (int i = 0; i < numRFCav; i++) {

                DataPoint point;
                synchronized (periodicReadingsCav) {
                    StringBuffer buffer = new StringBuffer(new String((RFCAVs[i])));
                    buffer.setCharAt(1, '_');
                    String s1 = buffer.toString();
                    point = periodicReadingsCav.get(s1);
                }
                if (point == null) {
                    RFFFields[i].setText("NA");
                    RFFFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    RFFFields[i].setText("Error");
                    RFFFields[i].setForeground(Color.red);


                } else {

                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.


                    if (s2.length() <= 1) s2 = "  " + s2;
                    if (point.count == 1) inValRF[i] = point.reading;
                    RFFFields[i].setText(s2);
                    RFFFields[i].setForeground(Color.blue);
                }


            }
        }

    }



    /**
     * Shows cavity readbacks keyed by the names as listed, in the labels of the RF tab rows.
     */
    class RFCavDisplayUpdater extends TimerTask {

        @Override
        public void run() {


            for (int i = 0; i < numRFCav; i++) {
                DataPoint point;
                synchronized (RFperiodicReading) {
                    point = RFperiodicReading.get(RFCAVs[i]);
                }
                if (point == null) {
                    RFRFields[i].setText("NA");
                    RFRFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    RFRFields[i].setText("Error");
                    RFRFields[i].setForeground(Color.red);

                } else {
                    String s3 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.
                    if (s3.length() <= 1) s3 = "  " + s3;
                    RFRFields[i].setText(s3);
                    RFRFields[i].setForeground(Color.blue);
                } // end if

            } // end for

        }
    }



    /**
     * Caches the samples of the underscore-name corrector job in periodicReadings3, with the same
     * key, error and count rules as DMQDeviceReadingCallback. Each instance has its own first
     * flag.
     */
    class DeviceReadingCallback3 extends TimedNumberCallback {

        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {
            if (tag == null) return;

            int error = 0;
            double reading = 0;

            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }


            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();

            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings3) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings3.get(cleanName);
                // A missing entry means this is the first sample for the key, so the stored count
                // becomes 1.
                long count = datapoint == null ? 0 : datapoint.count;
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                periodicReadings3.remove(cleanName);
                periodicReadings3.put(cleanName,
                        new DataPoint(error, reading, count));
            }
        }
    }


    /**
     * Caches selected-corrector readbacks in periodicReadings1, with the same key, error and count
     * rules as the other callbacks.
     */
    class DeviceReadingCallback extends TimedNumberCallback {

        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {

            // cor and dat1 are cleared and refilled on every call, so they hold only the latest
            // callback.
            cor.clear();
            dat1.clear();
            cor.add(tag);
            dat1.add(data.doubleValue());


            if (tag == null) return;

            int error = 0;
            double reading = 0;

            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }


            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();

            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings1) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings1.get(cleanName);
                long count = datapoint == null ? 0 : datapoint.count;
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                periodicReadings1.remove(cleanName);
                periodicReadings1.put(cleanName,
                        new DataPoint(error, reading, count));
            }
        }
    }


    /**
     * Caches the underscore-name values of every XML corrector in periodicReadings2;
     * DisplayUpdater2 and dipole() read them.
     */
    class DeviceReadingCallback1 extends TimedNumberCallback {

        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {
            if (tag == null) return;

            int error = 0;
            double reading = 0;

            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }

            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();

            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings2) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings2.get(cleanName);
                long count = datapoint == null ? 0 : datapoint.count;
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                periodicReadings2.remove(cleanName);
                periodicReadings2.put(cleanName,
                        new DataPoint(error, reading, count));

            }
        }
    }


    /**
     * Caches corrector readbacks by their listed names in periodicReadings2R, which provides the
     * readback column of dipole().
     */
    class DeviceReadingCallback1R extends TimedNumberCallback {


        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {
            if (tag == null) return;

            int error = 0;
            double reading = 0;

            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }

            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();


            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings2R) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings2R.get(cleanName);
                long count = datapoint == null ? 0 : datapoint.count;
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                periodicReadings2R.remove(cleanName);
                periodicReadings2R.put(cleanName,
                        new DataPoint(error, reading, count));

            }
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitors
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class DeviceReadingCallback4 extends TimedNumberCallback {

        /**
         * Caches monitored device values in periodicReadingsMonitor. Errors and good values go
         * through the same count update and differ only in the stored code and value, with 0.0 as
         * the value of an error.
         */
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (periodicReadingsMonitor) {
                    DataPoint p = periodicReadingsMonitor.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsMonitor.remove(devicename);
                    periodicReadingsMonitor.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //
            {
                propertyValue = timedNumber.doubleValue();
                synchronized (periodicReadingsMonitor) {
                    DataPoint p = periodicReadingsMonitor.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsMonitor.remove(devicename);
                    periodicReadingsMonitor.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync

            }  // end else
        }
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitor for Quads
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class DeviceReadingCallback5 extends TimedNumberCallback {

        /**
         * Caches quad values requested under underscore names in periodicReadingsQuads; the quad
         * display, ConfigFileRead and quads() read them.
         */
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (periodicReadingsQuads) {
                    DataPoint p = periodicReadingsQuads.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsQuads.remove(devicename);
                    periodicReadingsQuads.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //

            {
                propertyValue = timedNumber.doubleValue();

                synchronized (periodicReadingsQuads) {
                    DataPoint p = periodicReadingsQuads.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsQuads.remove(devicename);
                    periodicReadingsQuads.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync

            }  // end else
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Streaming Quad Data
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    class QDeviceReadingCallback5 extends TimedNumberCallback {

        /**
         * Caches quad readbacks by their listed names in QperiodicReading; QRDisplayUpdater,
         * quads() and displayreadingJob read them.
         */
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (QperiodicReading) {
                    DataPoint p = QperiodicReading.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max 
                        }
                    }
                    sampleNum++;

                    QperiodicReading.remove(devicename);
                    QperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //

            {
                propertyValue = timedNumber.doubleValue();

                synchronized (QperiodicReading) {
                    DataPoint p = QperiodicReading.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    QperiodicReading.remove(devicename);
                    QperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync

            }  // end else
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitor for CAVs
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class DeviceReadingCallback6 extends TimedNumberCallback {

        /**
         * Caches cavity values requested under underscore names in periodicReadingsCav;
         * CavDisplayUpdater and RFcavities() read them.
         */
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (periodicReadingsCav) {
                    DataPoint p = periodicReadingsCav.get(devicename);
                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsCav.remove(devicename);
                    periodicReadingsCav.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //
            {
                propertyValue = timedNumber.doubleValue();

                synchronized (periodicReadingsCav) {
                    DataPoint p = periodicReadingsCav.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsCav.remove(devicename);
                    periodicReadingsCav.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync
            }  // end else
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitor for RF Cavities
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class RFDeviceReadingCallback6 extends TimedNumberCallback {

        /**
         * Caches cavity readbacks by their listed names in RFperiodicReading; RFCavDisplayUpdater
         * and RFcavities() read them.
         */
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (RFperiodicReading) {
                    DataPoint p = RFperiodicReading.get(devicename);
                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    RFperiodicReading.remove(devicename);
                    RFperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //
            {
                propertyValue = timedNumber.doubleValue();

                synchronized (RFperiodicReading) {
                    DataPoint p = RFperiodicReading.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    RFperiodicReading.remove(devicename);
                    RFperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync
            }  // end else
        }
    }


////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Callback that prints setting replies
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////  

    class DmqSettingExampleCallback extends TimedNumberCallback {

        /**
         * Prints each setting reply to standard output without changing any state.
         */
        public void dataChanged(String dataRequest, TimedNumber timedNumber) {

            System.out.println("\n\t>>> " + dataRequest + "\t" + timedNumber);
        }
    }


    /**
     * Sends one setting through settingJob and blocks the calling thread until the reply callback
     * interrupts it or 10 s pass. A fresh SettingCommunication records this request and this
     * thread, and its callback ignores replies for other requests. Returns true when a reply for
     * the request arrived and false on timeout. settingJob must already exist, created by
     * JobSetting or MotorJobSetting.
     */
    public boolean setData(String datarequest, double devData) throws JobException {
        // The value is wrapped as a timed double and converted to the reply type that the setting
        // job's setData takes.
        DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(devData));

        //Handy little object just to monitor this setting
        SettingCommunication settingCommunication = new SettingCommunication(datarequest, Thread.currentThread());
        ScanDeviceSettingCallback permanentSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        // add this callback to the list specifically for me
        settingJob.addDataCallback(permanentSettingCallback);
        settingJob.setData(datarequest, reply);

        //wait for the setting to complete - the setting callback interrupts this sleep
        try {
            // If the reply arrives before the sleep starts, the thread's interrupt flag is already
            // set and sleep throws InterruptedException at once, so an early reply is not missed.
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
        }

        // When the callback's interrupt ends the sleep, the Java memory model makes the callback's
        // write to settingComplete visible to this thread.
        if (settingCommunication.settingComplete) {
            System.out.println("fine");
            settingJob.removeDataCallback(permanentSettingCallback);
            return true;
        } else {
            return false;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean setQData(String datarequest, double devData) throws JobException {
        // Same protocol as setData, through QsettingJob, which quadJobSetting creates.
        DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(devData));

        //Handy little object just to monitor this setting
        SettingCommunication settingCommunication = new SettingCommunication(datarequest, Thread.currentThread());
        ScanDeviceSettingCallback permanentSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        // add this callback to the list specifically for me
        QsettingJob.addDataCallback(permanentSettingCallback);
        QsettingJob.setData(datarequest, reply);

        //wait for the setting to complete - the setting callback interrupts this sleep
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
        }

        if (settingCommunication.settingComplete) {
            System.out.println("fine");
            QsettingJob.removeDataCallback(permanentSettingCallback);
            return true;
        } else {
            return false;
        }
    }



    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean setRFData(String datarequest, double devData) throws JobException {
        // Same protocol as setData, through RFsettingJob, which RFCavJobSetting creates.
        DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(devData));

        //Handy little object just to monitor this setting
        SettingCommunication settingCommunication = new SettingCommunication(datarequest, Thread.currentThread());
        ScanDeviceSettingCallback permanentSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        // add this callback to the list specifically for me
        RFsettingJob.addDataCallback(permanentSettingCallback);
        RFsettingJob.setData(datarequest, reply);

        //wait for the setting to complete - the setting callback interrupts this sleep
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
        }

        if (settingCommunication.settingComplete) {
            System.out.println("fine");
            RFsettingJob.removeDataCallback(permanentSettingCallback);
            return true;
        } else {
            return false;
        }
    }

    


    // Shows the monitor readings; returns true only if every reading is inside its limits
    public boolean MonitorScan() {

        // The product stays 1 while every checked reading lies in [Monmin, Monmax) and becomes 0
        // at the first reading outside that range. Devices with no data or an error are displayed
        // but not checked. With limits 0 and 1, a reading of 0.5 passes and 1.0 fails, because the
        // upper bound is exclusive. With no monitored devices the result is true.
        int multiplier = 1;
        for (int i = 0; i < numMonitorDevices; i++) {
            DataPoint p = null;
            synchronized (periodicReadingsMonitor) {
                p = periodicReadingsMonitor.get(MonitorNames[i]);
            }

            if (p == null) {
                MonitorFields[i].setText("NA");
                MonitorFields[i].setForeground(Color.orange);
            } else if (p.error != 0) {
                MonitorFields[i].setText("Error");
                MonitorFields[i].setForeground(Color.red);
            } else {
                String s = nf.format(p.reading);
                if (s.length() <= 1) {
                    s = "  " + s;
                }
                MonitorFields[i].setText(s);
                MonitorFields[i].setForeground(Color.blue);
                if (p.reading >= Monmin[i] && p.reading < Monmax[i]) {
                    multiplier = multiplier * 1;
                } else {
                    messageWindow.severe("Monitor out of bounds" + MonitorNames[i], Color.red);
                    multiplier = multiplier * 0;
                }
            }
        }
        System.out.println("muliplier is " + multiplier);
        if (multiplier == 1) {
            callmon = true;
        }
        if (multiplier == 0) {
            callmon = false;
        }
        // callmon is a field, so the last result also stays available there after the call.
        return callmon;
    }

///////////////////////////////


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // helper class used with the setting callback
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////  

    class SettingCommunication {

        public Thread thread = null;  // thread to interrupt when the setting completes
        /**
         * Set true by the reply callback; setData treats it as the completion signal.
         */
        public boolean settingComplete = false;
        /**
         * Keeps this nonzero marker until a reply stores 0 or the reply's error code.
         */
        public int error = -763;  // some non zero thing
        /**
         * The request this setting is waiting for; replies for other requests on the same job are
         * ignored.
         */
        public String dataRequest = null;

        SettingCommunication(String dataRequest, Thread thread) {
            this.dataRequest = dataRequest;
            this.thread = thread;
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Class for setting the callbacks for the setting job
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    class ScanDeviceSettingCallback extends TimedNumberCallback {

        /**
         * Completes one pending setting. For a reply whose request equals the awaited one, it
         * reports any error, records the code, marks the setting complete and interrupts the
         * waiting thread. When there is no pending request, it only reports errors.
         */
        SettingCommunication settingCommunication = null;

        ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
            this.settingCommunication = settingCommunication;
        }

        @Override
        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            System.out.println("\n\t>>> Permanent Setting Callback " + "  " + dataRequest + "\t" + timedNumber);

            if (dataRequest == null) {
                return;
            }
            // this should actually never happen, but just in case, we only report errors
            if (settingCommunication == null) {
                if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                    TimedError te = (TimedError) timedNumber;

                    int errNumber = te.getErrorNumber();
                    int errFacility = te.getFacilityCode();

                    messageWindow.severe("Error on " + "Set" + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }
            if (settingCommunication.dataRequest == null) {
                // this is a failure of some kind.. we just print all the messages and don't reset the setting
                // in progress
                if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                    TimedError te = (TimedError) timedNumber;

                    int errNumber = te.getErrorNumber();
                    int errFacility = te.getFacilityCode();

                    messageWindow.severe("Error on " + "Set" + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }

            if (!settingCommunication.dataRequest.equals(dataRequest)) {
                // we should only act on callbacks for the request of the current setting
                return;
            }
            int error = 0;

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                messageWindow.severe("Error on " + "Set" + errFacility + " " + errNumber, Color.red);
                messageWindow.severe("       " + te.getMessage(), Color.red);
                error = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);
            }

            // The result is written under the SettingCommunication lock and the thread is
            // interrupted afterwards, so the waiting thread sees settingComplete once its sleep
            // ends.
            synchronized (settingCommunication) {
                settingCommunication.error = error;
                settingCommunication.settingComplete = true;
            }
            if (settingCommunication != null && settingCommunication.thread != null) {
                settingCommunication.thread.interrupt();  // this "interrupt" wakes the waiting sleep of the setting method
            }
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creates the setting job for the Quads
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void quadJobSetting() {
        // Creates the quad setting job over the underscore names in set_Quads; duplicate names
        // collapse in the set.
        Set<String> monitorSet = new HashSet<String>();
        for (int i = 0; i < set_Quads.size(); i++) {
            monitorSet.add(set_Quads.get(i));
        }
        QsettingJob = daqClient.createSettingJob(monitorSet);

    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creates the setting job for the RF cavities
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void RFCavJobSetting() {
        // Creates the cavity setting job over the underscore names in set_Cav.
        Set<String> monitorSet = new HashSet<String>();
        for (int i = 0; i < set_Cav.size(); i++) {
            monitorSet.add(set_Cav.get(i));
        }
        RFsettingJob = daqClient.createSettingJob(monitorSet);

    }


    /**
     * Appends the underscore form of each dev entry to set_dev and creates settingJob over them.
     * diffScan and RestoreInValue index set_dev with the dev index, so set_dev must be empty
     * before this call; diffScan clears it when it finishes.
     */
    public void JobSetting() {

        // setting names: second character of each device name replaced by '_'
        for (int i = 0; i < dev.size(); i++) {
            // For example, P:ABC becomes P_ABC.
            StringBuffer replaceString = new StringBuffer(new String(dev.get(i)));
            System.out.println("device " + replaceString.toString());
            replaceString.setCharAt(1, '_');
            set_dev.add(replaceString.toString());

        }

        Set<String> monitorSet = new HashSet<String>();
        // Only the first dev.size() entries of set_dev go into the job.
        for (int i = 0; i < dev.size(); i++) {

            monitorSet.add(set_dev.get(i));

        }

        System.out.println("set_dev " + set_dev.size());
        settingJob = daqClient.createSettingJob(monitorSet);
    }


    /**
     * Replaces settingJob with a job for the single device P_MTOF; setData always uses whichever
     * job was created last.
     */
    public void MotorJobSetting() {
        String Plev = "P_MTOF";
        Set<String> monitorSet = new HashSet<String>();

        monitorSet.add(Plev);

        settingJob = daqClient.createSettingJob(monitorSet);

    }


  

  


  


  /**
   * Handles edits to the name field of selected corrector iiDevice. A valid, database-known,
   * upper-cased name replaces entry iiDevice of dev, and both selected-corrector reading jobs are
   * rebuilt. If a reading for the new name is already cached, it becomes that slot's present value
   * and inVal. set_dev is rebuilt from dev only when JobSetting runs again.
   */
  class deviceNameChangeListener1 implements PropertyChangeListener	{
	    int iiDevice;

	    deviceNameChangeListener1(int iiDevice) {
	      this.iiDevice = iiDevice;
	    }
	    public void propertyChange(PropertyChangeEvent evt) {
	      
	      String drpty = (String) CorrChosenFields[iiDevice].getValue();
	      
	      // Returns at once when the field still matches dev, which also covers the event fired by
	      // the setValue call below.
	      if (drpty.equals(dev.get(iiDevice))) return;
	      String devName=drpty.trim().toUpperCase();
	      if (devName.length() < 3)	{
	        messageWindow.severe(devName + " is an Illegal Name", Color.RED);
	        devName = new String(dev.get(iiDevice));
	      }	else {
	        int cde = nameToDi(devName);
	        if (cde != 0) {
	          dev.set(iiDevice,devName);
	        } else devName = new String(dev.get(iiDevice));
	        if (!drpty.equals(devName)) drpty = devName;
	        CorrChosenFields[iiDevice].setValue(drpty);
	        for(int i=0;i<dev.size();i++){
	          dataFields1[i].setText("NA");
	          dataFields1[i].setForeground(Color.orange);}
	        setupPeriodic1();
	        setupPeriodic3();
	        System.out.println("changed correctors name "+dev.get(iiDevice));
	        DataPoint dp1;
	        synchronized (periodicReadings1) {
	          // The job was just recreated, so this reads whatever the table had already cached
	          // for the name, if anything.
	          dp1 = periodicReadings1.get(dev.get(iiDevice));
	        }
	        if (dp1 == null) {
	          dataFields1[iiDevice].setText("NA");
	          dataFields1[iiDevice].setForeground(Color.orange);
	        } else {
	          if (dp1.error != 0) {
	            dataFields1[iiDevice].setText("Error");
	            dataFields1[iiDevice].setForeground(Color.red);
	          } else {
	            String rs1 = nf.format(dp1.reading);
	            inVal[iiDevice]= dp1.reading;
	            if (rs1.length() <= 1)
	              rs1 = "  " + rs1;
	            PresentValueofCorrectors.set(iiDevice,dp1.reading);
	            System.out.println("Changed present value "+PresentValueofCorrectors.get(iiDevice));
	            dataFields1[iiDevice].setText(rs1);
	            dataFields1[iiDevice].setForeground(Color.DARK_GRAY);
	         
	          }
	        }
	      }
	    }
	  }


  //Restoring to Initial Values


  public void RestoreInValue()	{

    // When RestoreInitialValues is checked, sets every selected corrector back to its inVal
    // through set_dev, waiting its settling time after each one; otherwise it only reports that
    // nothing was restored. A JobException on one corrector is ignored and the loop continues.
    if(RestoreInitialValues.isSelected()){

      for(int i=0; i<dev.size();i++){

        try{

          callf= setData(set_dev.get(i), inVal[i]);

        } catch (JobException e1) {  

        }

        try {

          Thread.sleep(Corsettime.get(i).longValue());

        } catch (InterruptedException e) {  
    
        }

        if(callf){
          System.out.println("setting the values to initial parameters"); 
        }
      }
    
      messageWindow.info("Restored Inital Values", darkGreen);
  
    } else 
    
    messageWindow.info("Not Restored to Initial Values", Color.blue);
      }



  /**
   * Run the differential scan in a background worker.
   */
  public void StartDiffScan(){
    // The SwingWorker runs diffScan on a worker thread, so the event thread stays free during the
    // long sleeps. An exception from diffScan is captured by the worker instead of being printed.
    new SwingWorker<Void, Void>() {
      @Override
      protected Void doInBackground() throws Exception {
        diffScan();
        return null;
      }
    }.execute();
  }

 

 
  /**
   *  Takes the reference orbit: the mean and standard deviation of
   *  imeasurements readings of every device.
   */
  public void ReferenceOrb(double[] measurements,double[]stdev, double[][] meas) {
	  
	  System.out.println("Program reached here line 4546");
    // The caller's arrays are stored in fields as well as filled in place, and diffScan reads the
    // results through its own references.
    this.measurements=measurements;

    this.stdev=stdev;

    this.meas=meas;
    


    // Zeroes the caller's arrays, because disc adds into measurements and writes meas entries only
    // for valid readings.
    for (int i = 0; i < imeasurements; i++) {

      for (int dv=0 ; dv<numDevices; dv++)   meas[i][dv] = 0;
    }
    for (int i = 0; i < numDevices; i++) {

      measurements[i]=0;
      stdev[i]=0;
    }


    
    ////////////////////// taking the refernce orbit here ///////////////////////////
    for (int sample = 0; sample < imeasurements; sample++) {
      // Sleeps readPeriod before each sample, so one orbit takes about imeasurements × readPeriod
      // ms; 10 × 1000 ms is 10 s.
      try {
        Thread.sleep(readPeriod);
      } catch (InterruptedException e) {  

      }
      disc(measurements, meas, sample);
    }

    ///////////////////// finding out the average and Std .Deviation from here ///////////////////
    for (int i = 0; i < numDevices; i++) {

      // Computes the mean and the sample standard deviation with an n-1 divisor; readings 1, 2 and
      // 3 give mean 2 and stdev 1. With imeasurements of 1 the divisor is 0 and stdev becomes NaN.
      measurements[i]/=imeasurements;

      for (int j = 0; j < imeasurements; j++) {

        double var = Math.pow(meas[j][i]- measurements[i],2);
        stdev[i]+=var;
      }

      stdev[i] /=(imeasurements-1);

      stdev[i]= Math.pow(stdev[i],0.5);
    }
    System.out.println("Program reached here line 5872");

    return;

  }



  /**
   * Runs the full differential scan. It takes a reference orbit, then for each selected corrector
   * sweeps from the start to the end value with one averaged orbit per accepted set point, and
   * restores the corrector to inVal after its sweep. It then takes a second reference orbit and
   * appends the quad and cavity tables. Results accumulate in sb44, sb46, fun, xBPM, yBPM and the
   * Ref buffers. It expects JobSetting to have filled set_dev and the ScanDevices tab to exist.
   */
  public void diffScan(){

    // The CSV bodies start empty for each scan; fun, xBPM, yBPM and the Ref buffers keep growing
    // until filename2 clears them.
    sb44.delete(0, sb44.length());	
    sb46.delete(0, sb46.length());	


    double[] measurements0=new double[numDevices];
    double[] stdev0=new double[numDevices];
    double[] measurements1=new double[numDevices];
    double[] stdev1=new double[numDevices];
    // meas0 is reused for the second reference orbit, which zeroes it again.
    double[][] meas0 = new double[imeasurements][numDevices];
    
    
    
    // The first reference orbit is taken at the correctors' present settings.
    ReferenceOrb(measurements0,stdev0,meas0);




   
    // A blank line separates the reference samples from the scan samples in the full file.
    sb46.append('\n');
    messageWindow.info(
    "Completed Ref Orbit calculation ",darkGreen);



    /////////////// SET DATA and GET DATA variables

    step1=0;

    for (int k=0 ; k<dev.size(); k++){

      Double desVal1;

      Double desVal2;

      Double m; 

      Double p;

      Double cur;

      Double setVal;

      // Start and end are parsed from the text of the ScanDevices fields, so both formatted
      // strings and numbers work.
      desVal1 = Double.parseDouble(Cmini[k].getValue().toString());

      desVal2 = Double.parseDouble(Cmaxi[k].getValue().toString());


      p = desVal2 - desVal1;


      m = Double.parseDouble(NumberOfSteps[k].getValue().toString());

      // The step size is the range divided by the step count: start 1.0, end 2.0 and 2 steps give
      // 0.5, so the set points are 1.0, 1.5 and 2.0. Zero steps give a step of 0 and a single set
      // point at the start.
      m = (m == 0) ? 0.0 : p / m;

 
      // The count is truncated to an int. The loop runs numsteps + 1 times so that both ends are
      // included.
      int numsteps = Double.valueOf(Double.parseDouble(NumberOfSteps[k].getValue().toString())).intValue();
      
      cur = desVal1;

      for(int g=0; g<(numsteps+1); g++){

        setVal = cur + (m* g);

        try {
          // set_dev.get(k) is the setting name of dev entry k. A JobException leaves call at its
          // previous value.
          call = setData ( set_dev.get(k) , setVal );

        } catch (JobException e){


        }

        System.out.print(" "+ Corsettime.get(k)+" ");

        try {
        // Waits the corrector's settling time before checking the monitors and sampling.
        Thread.sleep(Corsettime.get(k).longValue());
        } catch(InterruptedException e){
        	e.printStackTrace();
        }
       
        // The monitors are checked once per set point, after the wait.
        callmon = MonitorScan();
          
        if(!call) {
          messageWindow.severe("setting has difficulty"+setVal, Color.red);
        }
        if(!callmon){
          System.out.println("MonitorScan has given false statement ");
          messageWindow.severe("not satisfying the monitor conditions"+""+dev.get(k)+""+setVal, Color.red);
        }
 

        messageWindow.info(
        "Program completed",darkGreen);

        // Data is taken only when the setting reply arrived and every monitor was in range;
        // otherwise the step is logged and no data is taken.
        if(call&&callmon){

          messageWindow.info("set Value"+""+setVal+""+" is running", darkGreen);




          /////////////  Making the matrix for The corrected orbit BPMs 
          double[][] meas1 = new double[imeasurements][numDevices];
          double[] measurements2=new double[numDevices];
          double[] stdev2=new double[numDevices];



          for (int i = 0; i < imeasurements; i++) {

            for (int dv=0 ; dv<numDevices; dv++)   meas1[i][dv] = 0;
           
          }
          for (int i = 0; i < numDevices; i++) {

            measurements2[i]=0;
            stdev2[i]=0;
          }



          ////////////////////// taking the differential scan data here ///////////////////////////
          for (int sample = 0; sample < imeasurements; sample++) {
            try {
              Thread.sleep(readPeriod);
            } catch (InterruptedException e) {  

            }
            disc(measurements2, meas1, sample);
          }

          ///////////////////// finding out the average and Std .Deviation from here ///////////////////
          for (int i = 0; i < numDevices; i++) {

            measurements2[i]/=imeasurements;

            for (int j = 0; j < imeasurements; j++) {

              double var = Math.pow(meas1[j][i]- measurements2[i],2);  

              stdev2[i]+=var;
            }

            stdev2[i] /=(imeasurements-1);

            stdev2[i]= Math.pow(stdev2[i],0.5);
          




            // Holds each selected corrector's underscore-name value and readback at the time of
            // this device index. It is rebuilt for every device but used only when a new sb44 row
            // begins.
            StringBuffer sb45= new StringBuffer();

            for(int s=0; s<dev.size();s++){

			        String placerge;

              // the readback name has '_' as its second character
              StringBuffer sbf = new StringBuffer(new String(dev.get(s)));

              sbf.setCharAt(1,'_');

              placerge = sbf.toString();

              DataPoint dp5;

              synchronized (periodicReadings3) {
                dp5 = periodicReadings3.get(placerge);
              }
              if (dp5 == null) {
                dataFields3[s].setText("NA");
                dataFields3[s].setForeground(Color.orange);
              } else {
                if (dp5.error != 0) {
                  dataFields3[s].setText("Error");
                  dataFields3[s].setForeground(Color.red);
                } else {
                  String rs3 = nf.format(dp5.reading);
                  if (rs3.length() <= 1)
                    rs3 = "  " + rs3;
                  dataFields3[s].setText(rs3);
                  dataFields3[s].setForeground(Color.blue);
                }
              }

              DataPoint dp2;
              synchronized (periodicReadings1) {
                dp2 = periodicReadings1.get(dev.get(s));
              }
              if (dp2 == null) {
                dataFields1[s].setText("NA");
                dataFields1[s].setForeground(Color.orange);
              } else {
                if (dp2.error != 0) {
                  dataFields1[s].setText("Error");
                  dataFields1[s].setForeground(Color.red);
                } else {
                  String rs2 = nf.format(dp2.reading);
                  if (rs2.length() <= 1)
                    rs2 = "  " + rs2;
                  dataFields1[s].setText(rs2);
                  dataFields1[s].setForeground(Color.blue);
                }
              }



              // Adds one pair per corrector: the underscore-name value, then the readback by
              // listed name, with NA where nothing is cached.
              sb45.append((dp5 == null ? "NA" : nf.format(dp5.reading)) +","+ (dp2 == null ? "NA" : nf.format(dp2.reading))+",");
            }



            // With numDevices 3, step1 values 0, 3 and 6 start rows (with a newline before every
            // row except the first) and add the corrector prefix; the other values add ,mean,stdev
            // to the current row.
            if(step1%numDevices==0){

              if(step1 == 0){

                sb44.append(sb45+""+  nf.format(measurements2[i])+", "+nf.format(stdev2[i]));

              } else{

                sb44.append('\n');
                sb44.append(sb45+""+  nf.format(measurements2[i])+", "+nf.format(stdev2[i]));
              }

            }else {

              sb44.append(","+nf.format(measurements2[i])+","+nf.format(stdev2[i]));
            }

            step1++;
            sb45.delete(0, sb45.length());
          }



          /////////////////////// Headers of the text blocks for this step //////////////////

          StringBuffer sb = new StringBuffer();
          StringBuffer sb2 = new StringBuffer();
          StringBuffer sb3 = new StringBuffer();

          sb.append('\n');
          // sb, sb2 and sb3 are the headers of the combined, X and Y blocks: the corrector's
          // setting name, its set value, and the delta from its initial value. For example, set
          // 1.5 with inVal 1.2 gives a delta of 0.3.
          sb.append("# Corrector Current :" + set_dev.get(k)+" "+ setVal+" "+"Amps");
          sb.append('\n');
          sb.append("# Corrector delta :" + set_dev.get(k)+" "+ nf.format(setVal-inVal[k])+" "+"Amps");
          sb.append('\n');
          sb.append("#OptimName, z,X,X+sigx,X-sigx,Y,Y+sigy,Y-sigy,AcnetName");

          sb2.append('\n');
          sb2.append("# Corrector Current :" + set_dev.get(k)+" "+ setVal+" "+"Amps");
          sb2.append('\n');
          sb2.append("# Corrector delta :" + set_dev.get(k)+" "+ nf.format(setVal-inVal[k])+" "+"Amps");
          sb2.append('\n');
          sb2.append("#OptimName z X X-sigx X+sigx AcnetName");

          sb3.append('\n');
          sb3.append("# Corrector Current :" + set_dev.get(k)+" "+ setVal+" "+"Amps");
          sb3.append('\n');
          sb3.append("# Corrector delta :" + set_dev.get(k)+" "+ nf.format(setVal-inVal[k])+" "+"Amps");
          sb3.append('\n');
          sb3.append("#OptimName  z Y Y-sigy Y+sigy AcnetName");

          // numb counts the leading BPM entries of deviceNames: all devices except the quads, or
          // all except the fixed extra device when there are no quads.
          if(numQuads == 0){
            numb = numDevices-1;
          } else {
            numb = numDevices-numQuads;
          }

                 System.out.println("numQuads"+numQuads +" "+numb);




                
          // The loop pairs entry c with entry c + 1; the last BPM's partner is the first entry
          // after the BPMs.
          for (int c =0; c<numb; c++){

            System.out.println("loop started");
            StringBuilder sb50 = 
            new StringBuilder(deviceNames[c]); 


            StringBuilder sb51 = 
            new StringBuilder("BXM"); 

            StringBuilder sb52 = 
            new StringBuilder("BYM"); 


            StringBuilder sb53 = 
            new StringBuilder(deviceNames[c]);  

            StringBuilder sb54 = 
            new StringBuilder(deviceNames[c+1]);  

            // The spread combines this step's and the reference's standard deviations in
            // quadrature; 0.3 and 0.4 give 0.5.
            double spreadX = Math.pow((Math.pow(stdev2[c],2)+ Math.pow(stdev0[c],2)),0.5);

            double spreadY = Math.pow((Math.pow(stdev2[c+1],2)+ Math.pow(stdev0[c+1],2)),0.5);


            // Removing characters 6 and 7 from both names leaves the same text for two channels of
            // one BPM. For example, P:ABCBXM and P:ABCBYM both become P:ABCB, which marks c and c
            // + 1 as a pair.
            sb53.delete(6,8);
 		
            sb54.delete(6,8);

            // Dropping the first five characters leaves the tail, which equals BXM or BYM only for
            // 8-character names that end that way; P:ABCBXM gives BXM.
            sb50.delete(0,5);


                  // The headers are added once per step, before the first device line.
                  if(c==0){ sbx.append(sb2+System.getProperty("line.separator"));} 
                  if(c==0){ sby.append(sb3+System.getProperty("line.separator"));} 
		
                  if(c==0){ sb47.append(sb+System.getProperty("line.separator"));}
                  if(sb50.toString().equals(sb51.toString())){
              

                    // The X line holds the OptiM name, a z of 0.00, the difference from the
                    // reference, that difference minus and plus the spread, all multiplied by
                    // optimBPMConv, and then the device name. A difference of 2.0 with spread 0.5
                    // writes 0.2, 0.15 and 0.25.
                    sbx.append(OptiMnames[c]+""+ " "+"0.00"+" "+nf.format((measurements2[c]-measurements0[c])*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]-spreadX)*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]+spreadX)*optimBPMConv)+" "+deviceNames[c]) ;	

                  } else { sbx.append('\n');} 

                  if(sb50.toString().equals(sb52.toString())){
                    sby.append(OptiMnames[c]+""+ " "+"0.00"+" "+nf.format((measurements2[c]-measurements0[c])*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]-spreadX)*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]+spreadX)*optimBPMConv)+" "+deviceNames[c]) ;		
 
	    
                  } else { sby.append('\n');} 
	  
                  // The combined line for a matched pair holds the X values from entry c and the Y
                  // values from entry c + 1, each with plus then minus spread, matching the header
                  // in sb.
                  if(sb53.toString().equals(sb54.toString())){

                    sb47.append(OptiMnames[c]+","+"0.00"+","+ nf.format((measurements2[c]-measurements0[c])*optimBPMConv)+","+ nf.format((measurements2[c]-measurements0[c]+spreadX)*optimBPMConv)+","+nf.format((measurements2[c]-measurements0[c]-spreadX)*optimBPMConv)+","+nf.format((measurements2[c+1]-measurements0[c+1])*optimBPMConv) +","+ nf.format((measurements2[c+1]-measurements0[c+1]+spreadY)*optimBPMConv)+","+ nf.format((measurements2[c+1]-measurements0[c+1]-spreadY)*optimBPMConv)+","+ deviceNames[c]);

                  } else { sb47.append('\n');}

                  System.out.println("loop "+c);
	
                } 

                System.out.println("this is working ");

              } else {

                System.out.println("It is not satisfying the conitions "+call+" "+callmon);
              }


                // These lines run for every set point, including skipped ones, so fun, xBPM and
                // yBPM get one entry per step and file index i is always the i-th set point.
                sb46.append('\n');
                sb47.append('\n');
                sbx.append('\n');
                sby.append('\n');

                fun.add(sb47.toString());
                xBPM.add(sbx.toString());
                yBPM.add(sby.toString());

                sb47.delete(0,sb47.length());
                sbx.delete(0,sbx.length());
                sby.delete(0,sby.length());

                it1++;
              } 


              // After the sweep, the corrector goes back to inVal[k], its first recorded reading,
              // and waits its settling time before the next corrector starts.
              try {

                call1 = setData ( set_dev.get(k) , inVal[k] );

              } catch (JobException e){

              }
              try {
                Thread.sleep(Corsettime.get(k).longValue());
    	  
                } catch(InterruptedException e){
                e.printStackTrace();
                }


                if(call1){

                  messageWindow.info("Restored initial value",darkGreen);
                  // Resetting call means the next corrector's first step depends on its own
                  // setting result.
                  call = false;
                }else{

                  System.out.println("not done"); 
                }

              sb44.append('\n');

            } 
          
            messageWindow.info("Please wait calculating Reference orbits ",darkGreen);

          // The second reference orbit is taken after every corrector was restored; Ref holds its
          // difference from the first.
          ReferenceOrb( measurements1, stdev1,  meas0); 
          
         
          StringBuffer sb55 = new StringBuffer();


          // The header lists every selected corrector with its initial current, then one delta
          // line per corrector, which is always 0 because both operands are inVal.
          for(int sd = 0; sd<dev.size(); sd++){

            sb55.append('\n');  

            sb55.append("# Corrector Current :" + dev.get(sd)+" "+ inVal[sd]+" "+"Amps");

            sb55.append('\n');

          }

          for(int sd = 0; sd<dev.size(); sd++){

            sb55.append("# Corrector delta :" + dev.get(sd)+" "+ nf.format(inVal[sd]-inVal[sd])+" "+"Amps");

            sb55.append('\n');

          }


          sb55.append("#OptimName, z,X,X+sigx,X-sigx,Y,Y+sigy,Y-sigy,AcnetName");

          for(int c =0; c<numb; c++){


            StringBuilder sb60 = 
            new StringBuilder(deviceNames[c]); 


            StringBuilder sb61 = 
            new StringBuilder(deviceNames[c+1]); 


            double spreadX1 = Math.pow((Math.pow(stdev1[c],2)+ Math.pow(stdev0[c],2)),0.5);

            double spreadY1 = Math.pow((Math.pow(stdev1[c+1],2)+ Math.pow(stdev0[c+1],2)),0.5);



            sb60.delete(6,8);
            sb61.delete(6,8);


            if(c==0) { Ref.append(sb55+System.getProperty("line.separator"));}

            if(c==0) { Ref1.append(sb55+System.getProperty("line.separator"));}

            if(c==0) { Ref2.append(sb55+System.getProperty("line.separator"));}


            // Uses the same pair test as the scan blocks; an unpaired entry adds an empty line to
            // all three buffers.
            if(sb60.toString().equals(sb61.toString())){

              // Ref1 and Ref2 hold absolute positions with plus and minus one stdev, scaled by
              // optimBPMConv; Ref holds their difference, with the spreads combined in quadrature.
              Ref1.append(OptiMnames[c]+""+ "," + "0.00" + "," + nf.format((measurements0[c])*optimBPMConv)+ "," +nf.format((measurements0[c]+stdev0[c])*optimBPMConv)+ "," + nf.format((measurements0[c]-stdev0[c])*optimBPMConv) +"," + nf.format((measurements0[c+1])*optimBPMConv)+ "," +nf.format((measurements0[c+1]+stdev0[c+1])*optimBPMConv)+ "," + nf.format((measurements0[c+1]-stdev0[c+1])*optimBPMConv)+","+ deviceNames[c]);


              Ref2.append(OptiMnames[c]+""+ "," + "0.00" + "," + nf.format((measurements1[c])*optimBPMConv)+ "," +nf.format((measurements1[c]+stdev1[c])*optimBPMConv)+ "," + nf.format((measurements1[c]-stdev1[c])*optimBPMConv) +"," + nf.format((measurements1[c+1])*optimBPMConv)+ "," +nf.format((measurements1[c+1]+stdev1[c+1])*optimBPMConv)+ "," + nf.format((measurements1[c+1]-stdev1[c+1])*optimBPMConv)+","+ deviceNames[c]);


              Ref.append(OptiMnames[c]+""+ "," + "0.00" + "," + nf.format((measurements1[c]-measurements0[c])*optimBPMConv)+ "," +nf.format((measurements1[c]-measurements0[c]+spreadX1)*optimBPMConv)+ "," + nf.format((measurements1[c]-measurements0[c]-spreadX1)*optimBPMConv) +"," + nf.format((measurements1[c+1]-measurements0[c+1])*optimBPMConv)+ "," +nf.format((measurements1[c+1]-measurements0[c+1]+spreadY1)*optimBPMConv)+ "," + nf.format((measurements1[c+1]-measurements0[c+1]-spreadY1)*optimBPMConv)+","+deviceNames[c]);


            } else {

              Ref.append('\n');

              Ref1.append('\n');

              Ref2.append('\n');

            }



          }


          sb55.delete(0,sb55.length());
          // Clearing set_dev lets the next JobSetting rebuild it index-aligned with dev.
          set_dev.clear();

          // Appends the quad and cavity set and readback tables to Quadsf and RFCavitiesf, so they
          // reflect the state after the second reference orbit.
          quads();
          RFcavities();

          messageWindow.info(
          "Program completed",darkGreen); 

          // Re-enables DiffScan for another scan and WriteToFile for saving this one.
          DiffScan.setEnabled(true);
          WriteToFile.setEnabled(true);
        }


    

    

    


    

    

    

    

    

    


    /**
     * Appends a CSV table with one line per XML corrector: its name, its set value from
     * periodicReadings2 (underscore name) and its readback from periodicReadings2R. A corrector
     * missing either value gets an empty line. An errored value is written as its stored 0.
     */
    public void dipole() {

        dipolef.append("#optiMName,setValues,Readbacks,");

        for (int i = 0; i < numCorrectors; i++) {
            dipolef.append('\n');

            DataPoint setreading = null;
            synchronized (periodicReadings2) {

                // the setting device name has '_' as its second character
                StringBuffer dev = new StringBuffer(new String(correctors[i]));
                dev.setCharAt(1, '_');
                String dev1 = dev.toString();

                setreading = periodicReadings2.get(dev1);

            }

            if (setreading == null) {
                System.out.println(" the reading of Correctors is null ");

                continue;
            }

            if (setreading.error != 0) {
                System.out.println(" the reading has some error ");

            } else {
                String stemp = nf.format(setreading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }

            }

            DataPoint reading = null;
            synchronized (periodicReadings2R) {
                reading = periodicReadings2R.get(correctors[i]);
            }

            if (reading == null) {
                System.out.println("the Reading of correctors are null ");

                continue;
            }

            if (reading.error != 0) {
                System.out.println(" the Readings has some error ");

            } else {

                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }
            }

            dipolef.append(correctors[i] + ',' + nf.format(setreading.reading) + ','
                    + nf.format(reading.reading));

        }

    }


    /**
     * Same table for the quads, with OptiM names, set values from periodicReadingsQuads and
     * readbacks from QperiodicReading.
     */
    public void quads() {

        Quadsf.append("#optiMName,setValues,Readbacks,");

        for (int i = 0; i < numQuads; i++) {
            Quadsf.append('\n');

            DataPoint setreading = null;
            synchronized (periodicReadingsQuads) {

                StringBuffer dev = new StringBuffer(new String(Quads[i]));
                dev.setCharAt(1, '_');
                String dev1 = dev.toString();

                setreading = periodicReadingsQuads.get(dev1);

            }

            if (setreading == null) {
                System.out.println(" the reading of Correctors is null ");

                continue;
            }

            if (setreading.error != 0) {
                System.out.println(" the reading has some error ");

            } else {
                String stemp = nf.format(setreading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }

            }

            DataPoint reading = null;
            synchronized (QperiodicReading) {
                reading = QperiodicReading.get(Quads[i]);
            }

            if (reading == null) {
                System.out.println("the Reading of correctors are null ");

                continue;
            }

            if (reading.error != 0) {
                System.out.println(" the Readings has some error ");

            } else {

                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }
            }
            Quadsf.append(oQuadnames[i] + ',' + nf.format(setreading.reading) + ','
                    + nf.format(reading.reading));

        }

    }


    /**
     * Same table for the cavities, with OptiM names, set values from periodicReadingsCav and
     * readbacks from RFperiodicReading.
     */
    public void RFcavities() {

        RFCavitiesf.append("#optiMName,setValues,Readbacks,");

        for (int i = 0; i < numRFCav; i++) {
            RFCavitiesf.append('\n');

            DataPoint setreading = null;
            synchronized (periodicReadingsCav) {

                StringBuffer dev = new StringBuffer(new String(RFCAVs[i]));
                dev.setCharAt(1, '_');
                String dev1 = dev.toString();

                setreading = periodicReadingsCav.get(dev1);

            }

            if (setreading == null) {
                System.out.println(" the reading of Correctors is null ");

                continue;
            }

            if (setreading.error != 0) {
                System.out.println(" the reading has some error ");

            } else {
                String stemp = nf.format(setreading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }

            }

            DataPoint reading = null;
            synchronized (RFperiodicReading) {
                reading = RFperiodicReading.get(RFCAVs[i]);
            }

            if (reading == null) {
                System.out.println("the Reading of correctors are null ");

                continue;
            }

            if (reading.error != 0) {
                System.out.println(" the Readings has some error ");

            } else {

                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }
            }
            RFCavitiesf.append(oRFnames[i] + ',' + nf.format(setreading.reading) + ','
                    + nf.format(reading.reading));

        }

    }


    /**
     * Sends each quad its inValQuad value and waits its Qsettime in milliseconds after each one.
     * The first JobException ends the loop, so later quads are not restored.
     */
    public void RestoreQuads() {

        try {

            for (int i = 0; i < numQuads; i++) {

                qcall1 = setQData(set_Quads.get(i), inValQuad[i]);

                // exception for the delay
                try {

                    Thread.sleep(Qsettime[i].longValue());

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (qcall1) {

                    messageWindow.info("Restored Quads to initial value of " + set_Quads.get(i),
                            darkGreen);

                } else {
                    System.out.println("not done");
                    qcall1 = false;
                }
            }

        } catch (JobException e) {

        }

    }


    /**
     * Same as RestoreQuads for the cavities, using inValRF and RFsettime.
     */
    public void RestoreRFCav() {

        try {

            for (int i = 0; i < numRFCav; i++) {

                Rqcall1 = setRFData(set_Cav.get(i), inValRF[i]);

                // exception for the delay
                try {

                    Thread.sleep(RFsettime[i].intValue());

                } catch (InterruptedException e) {
                }

                if (Rqcall1) {

                    messageWindow.info("Restored RF cavities to initial value of " + set_Cav.get(i),
                            darkGreen);

                } else {
                    System.out.println("not done");
                    qcall1 = false;
                }
            }

        } catch (JobException e) {

        }

    }


    // to set the correctors back to initial setpoints
    public void RestoreCorrectors() {
        System.out.println("the size of correctors " + dev.size());

        try {

            for (int i = 0; i < dev.size(); i++) {

                // the setting device name has '_' as its second character
                StringBuffer dev2 = new StringBuffer(new String(dev.get(i)));
                dev2.setCharAt(1, '_');
                String dev4 = dev2.toString();

                // Builds each setting name here instead of taking it from set_dev, so restoring
                // does not depend on JobSetting having filled set_dev; settingJob must still exist
                // for setData.
                qcall1 = setData(dev4, inVal[i]);

                // exception for the delay
                try {

                    Thread.sleep(Corsettime.get(i).longValue());

                } catch (InterruptedException e) {
                }

                if (qcall1) {

                    messageWindow.info("Restored correctors to initial value of " + dev4,
                            darkGreen);

                } else {
                    System.out.println("not done");
                    qcall1 = false;
                }
            }

        } catch (JobException e) {

        }

    }


    /**
     * Prints each quad readback from QperiodicReading to standard output; quads without data are
     * skipped.
     */
    public void displayreadingJob() {

        for (int i = 0; i < numQuads; i++) {

            DataPoint reading = null;
            synchronized (QperiodicReading) {

                String dev = Quads[i];
                reading = QperiodicReading.get(dev);
            }

            if (reading == null) {
                System.out.println(" the reading of quads is null ");

                continue;
            }

            // check for errors
            if (reading.error != 0) {
                System.out.println("there was an error in quad readings ");

            }

            else {
                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }
                System.out.println("the value of quad reading is " + stemp);
            }

        }

    }
}
