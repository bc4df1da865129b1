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

public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {


	
	// inner class to hold readings information
		class DataPoint
		{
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
		StringBuffer sb;
		int size;

		
		JLabelFixedSize (int size)
		{
			sb = new StringBuffer(size);
			this.size = size;
		}
		public void setText(String tx)
		{
			// The JLabel constructor calls setText before this subclass's fields are assigned, so
			// sb is still null during construction and the text is shown unpadded.
			if (sb == null) {  // do not throw java.lang.NullPointer Exception
				super.setText(tx);
				return;
			}
			int i;
			// Text longer than size is shown as it is, unpadded, and sb keeps its old contents. tx
			// must not be null here, since tx.length() would throw.
			if(tx.length() > size)
			{
				super.setText(tx);
				return;
			}
			// The result is always exactly size characters. On the first call sb is empty, and
			// replace clamps the end to the current length, so this just inserts tx. Later calls
			// overwrite the start of the old text, and the loop below overwrites the old tail.
			sb.replace(0, tx.length(), tx);
			i = tx.length();
			while( i < size)
			{
				// Figure spaces are as wide as digits, so numbers padded this way line up. For
				// example, size 8 and "1.5" give "1.5" followed by five figure spaces. At i equal
				// to the current length, replace appends.
				sb.replace(i, i+1, "\u2007");
				i++;
			}
			super.setText(sb.toString());
		}
	}
	
	
	
		
    boolean call;	
    boolean call1;
    boolean call2;	
    boolean call3;
    boolean callf;
    int it1 = 0;
    boolean log1;
    boolean log2;
    boolean log3;
    boolean log4;
    String FNames;

	private static final long serialVersionUID = 1L;
	JFileChooser chooser1 = new JFileChooser();
	int step1=0;
	StringBuffer Ref1 = new StringBuffer();
	StringBuffer Ref2 = new StringBuffer();
	StringBuffer Ref = new StringBuffer();
	StringBuffer dipolef =new StringBuffer();
	StringBuffer Quadsf =new StringBuffer();
	StringBuffer RFCavitiesf =new StringBuffer();
	StringBuffer sbx = new StringBuffer();
	StringBuffer sby = new StringBuffer();
	StringBuffer sb45 = new StringBuffer();
	StringBuffer sb44 = new StringBuffer();
	StringBuffer sb46 = new StringBuffer();
	StringBuffer sbtitle = new StringBuffer();
	StringBuffer sb47 = new StringBuffer();
	StringBuffer sb47title = new StringBuffer();
	StringBuffer config = new StringBuffer();
	public static final Color  darkGreen    = new Color(0, 100, 0);
	
	private ReadingJob readingJob = null;
	
	int imeasurements = 10;
	int readPeriod    = 1000;
	boolean simcall;
	boolean callmon = false;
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
	
	
	final DaqClient daqClient;
	SettingJob      settingJob;
	SettingJob      QsettingJob;	
	SettingJob      RFsettingJob;
	ReadingJob      periodicReadingJob;
	ReadingJob      periodicReadingJob1;
	ReadingJob      periodicReadingJob2;
	ReadingJob      periodicReadingJob3;
	ReadingJob      correctorsReadingJob;
	ReadingJob      MonitorperiodicReadingJob;
	ReadingJob      QuadperiodicReadingJob;
	ReadingJob      CavperiodicReadingJob;
	ReadingJob      periodicReadingQuadJob;
	ReadingJob      periodicReadingRFJob;
	ReadingJob      periodicReadingJob2R;
	DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback();
	
	/**
	 * Keyed by device name. A missing key means no reading has arrived yet for that device.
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

	
	ArrayList<String>  dev        = new ArrayList<String>();
	ArrayList<String>  set_dev    = new ArrayList<String>();
	ArrayList<String>  set_Quads  = new ArrayList<String>();
	ArrayList<String>  set_Cav    = new ArrayList<String>();
	ArrayList<String>  cor        = new ArrayList<String>();
	ArrayList<Double>  dat1       = new ArrayList<Double>();
	ArrayList<Double>  dat2       = new ArrayList<Double>();
	ArrayList<Double>  Corrector   =  new ArrayList<Double>();
	ArrayList<Double>  PresentValueofCorrectors  =  new ArrayList<Double>();
	ArrayList<Double>  Corsettime      =  new ArrayList<Double>();
	ArrayList<Double>  DeltaChangeinCorrectors          = new ArrayList<Double>();
	ArrayList<Double>  MinimumValueofCorrectors         = new ArrayList<Double>();
	ArrayList<Double>  MaximumValueofCorrectors         = new ArrayList<Double>();

	ArrayList<String>  fun = new ArrayList<String>();
	ArrayList<String>  xBPM = new ArrayList<String>();
	ArrayList<String>  yBPM = new ArrayList<String>();
	ArrayList<String>  set_Sols = new ArrayList<String>();
	
	double[] Dat2;
	double[] ind;
	double[] inValdip;
	double[] inVal;
	double[] inValQuad;
	double[] inValRF;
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
	Double[] Step; 
	Double[] Step1; 
	Double[] Cmin;
	Double[] Cmax;
	Double[] Csettime;
	Double[] Qsettime;
	Double[] Qmin;
	Double[] Qmax;
	Double[] RFsettime;
	Double[] RFmin;
	Double[] RFmax;
	Double[] RFSet;
	Double[] Ssettime;
	Double[] Smin;
	Double[] Smax;
	Double[] StepSol;
	double[] measurements;
	double[][] meas;
	double[] numCount;
	double[] stdev;
	double[] optm;
	double[] optstdev;
	TimedDouble[] timeStamp;
	double[] fin;
	
	
	private final int MAX_SELECTIONS = 14;
	private int selectionCounter = 0;
	String Cline;
	String u2;
	String u3;
	String[] correctors;
	String[] Quads;
	String[] oQuadnames;
	String[] deviceNames; 
	String[] OptiMnames;
	String[] optname;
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
	 * Shows up to six decimals and drops trailing zeros, so 2.5 prints as "2.5" and 0 as "0".
	 */
	NumberFormat nf = new DecimalFormat("###.######");
	double optimBPMConv = 0.1;
	
	/**
	 * Kept as an int holding the '@' character code.
	 */
	int nameParseSeparator = '@';
	JPanel LinesPanel;
	JPanel scanPanel;
	JPanel frameOverallPanel;

	
public PXIEDifferential() {
		// The DAE support must be the DMQ kind, otherwise this cast throws.
		daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
}


 public static void main(String[] args) {
	 // Static, so it is shared by all instances. It is sized here before any frame exists.
	 CorrScanDevices = new String[6];
	 // The constructor fetches the DAQ client through ApplicationManager, so init runs before the
	 // frame is built.
	 ApplicationManager.init(args);
	 PXIEDifferential top = new PXIEDifferential();
	top.setSize(400,250);
	top.setLocation(0, 0);
}
 /**
  * Asks for a directory and appends a column header row for set/read values and device averages to
  * a CSV built from that path.
  */
 public void filename(){
	 JButton sc = new JButton();
	 chooser.setCurrentDirectory(null);
	 chooser.setDialogTitle("Reading Job directory");
	 chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	 // Cancelling the dialog writes nothing.
	 if (chooser.showOpenDialog(sc) != JFileChooser.APPROVE_OPTION)
	      return;
	
	 String FNames1 = chooser.getSelectedFile().getPath();
	 FNames1 = FNames1+"output.csv";
	 StringBuffer sb = new StringBuffer();
	 // Header column order is two columns per dev entry, then a name and Stdev column per device.
	 // Data rows written against this header must keep the same order. For example, dev ["A"] and
	 // deviceNames ["B"] give "setValueA , ReadValueA , B, Stdev,".
	 for(int i=0;i<dev.size();i++) {

	 sb.append("setValue" + dev.get(i)+ " , " + "ReadValue" + dev.get(i) + " , ");
	 }
     // numDevices must not exceed deviceNames.length.
     for(int i=0;i<numDevices;i++) {

		 sb.append(this.deviceNames[i] + ", ");

		 sb.append("Stdev" +",");
	 }
	 try {
		 // FileWriter opens in append mode, so each call adds a new header row after a line
		 // separator and keeps any earlier data.
		 PrintWriter out = new PrintWriter(new FileWriter(FNames1, true));
		 out.print(System.getProperty("line.separator")+sb+System.getProperty("line.separator"));
		 out.close();
	 }
		 catch(IOException e1) {
		  System.out.println(e1);
		 }
		 
 }
 /**
  * Asks for a file and appends a header row of dev names followed by a Count/name pair per device.
  * If a directory is chosen, FileWriter fails and the error is only printed.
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
     // This row's order is dev names first, then "Count, <device>" for each of the numDevices
     // devices.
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
 * Builds config from the text resources named by the prefix Cline, interleaved with live quad
 * readings. It also refreshes the quad labels. Call it on the Swing thread, because it sets label
 * text.
 */
public void ConfigFileRead(){
	String Quad = Cline.concat("Quad.txt");
	URL url1 = PXIEDifferential.class.getResource(Quad);
	String s23 = url1.getFile();
	System.out.println(s23);
	File ff = null;
	FileReader fr = null;
	 try {
		 // getFile gives only the path part of the URL. This works only when the resource is a
		 // plain file on disk. A missing resource makes getResource return null, and the
		 // NullPointerException this causes is not caught by the IOException handler.
		 ff = new File(url1.getFile());
		 fr = new FileReader(ff);
		 BufferedReader reader1 = new BufferedReader(fr);
		 String text1 = null;
		 while((text1 = reader1.readLine()) != null) {
			 // config is never cleared in this method, so each call appends to the text left by
			 // earlier calls. Every line is re-terminated with "\n" whatever the file used.
			 config.append(text1);
			 config.append("\n"); 
		 }
		 fr.close();
	   } catch (IOException e) {
	             e.printStackTrace();
	   }
	
	 for (int i = 0; i < numQuads; i++) {
         DataPoint dp;
         String quadName;
         
         StringBuffer sb = new StringBuffer(new String(this.Quads[i]));
         // Readings are looked up with the name's second character replaced by '_', so every entry
         // in Quads needs at least two characters.
         sb.setCharAt(1, '_');
         quadName = sb.toString();
         synchronized (this.periodicReadingsQuads) {
             dp = this.periodicReadingsQuads.get(quadName);
         }

         // Only error-free readings reach config. A missing reading shows "NA" in orange, and a
         // nonzero error shows "Error" in red. In both cases the quad adds no line.
         if (dp == null) {
        	 this.quadFields[i].setText("NA");
        	 this.quadFields[i].setForeground(Color.orange);
         } else if (dp.error != 0) {
        	 this.quadFields[i].setText("Error");
        	 this.quadFields[i].setForeground(Color.red);
         } else {
             String readingStr = nf.format(dp.reading);
             // A one-character reading such as "0" gets two leading spaces. Longer ones such as
             // "1.25" are left alone.
             if (readingStr.length() <= 1)
            	 readingStr = "  " + readingStr;
             this.quadFields[i].setText(readingStr);

             this.quadFields[i].setForeground(Color.blue);
             // The config line uses the unaltered name and the unformatted double, so it keeps
             // full precision: "$<name> =<reading>".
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
	
	}
