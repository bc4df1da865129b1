package gov.velvetro.controls.applications.PXIEDifferential;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Frame for one beam line, chosen at run time. Device names and limits are loaded from an XML
 * resource next to this class.
 */
public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {

	boolean log1, log2, log3, log4;
	String FNames;
	JLabel timeLabel;
	SimpleDateFormat simpleDate = new SimpleDateFormat("EEE d-MMM-yyyy");

	ArrayList<String> set_Quads = new ArrayList<String>();
	ArrayList<String> set_Cav = new ArrayList<String>();
	ArrayList<String> set_Sols = new ArrayList<String>();
	double[] Dat2;
	String[] Sols;
	String[] oSolnames;
	Double[] Step, Step1, Cmin, Cmax, Csettime, Qsettime, Qmin, Qmax;
	Double[] RFsettime, RFmin, RFmax, RFSet;
	Double[] Ssettime, Smin, Smax, StepSol;
	String Cline;
	String u2;
	String u3;

	String[] correctors, Quads, oQuadnames;

	String[] deviceNames;
	String[] OptiMnames;
	String[] MonitorNames;
	String[] devicePosition;

	String[] BPMs;
	String[] oBPMnames;
	String[] RFCAVs;
	String[] oRFnames;

	int numQuads, numCorrectors, numBPMS, numRFCav, numSol;

	/**
	 * Static, so every instance shares these buttons. The action listeners compare event sources
	 * against them.
	 */
	static JButton plotButton, stopButton, LEBTButton, MEBTButton;
	int numDevices;
	int numMonitorDevices;
	JPanel LinesPanel;

	/**
	 * Reads MEBT_sys.xml. Every section it reads is required: a missing Actuators, MonitorDevices,
	 * QUADS or RFCavity element throws a NullPointerException. The catch below then stops the
	 * reading, and later sections are left unset.
	 */
	public void XmlFileRead1() {

		URL url = PXIEDifferential.class.getResource("MEBT_sys.xml");

		SAXBuilder saxBuilder = new SAXBuilder();
		try {
			Document document = saxBuilder.build(url);
			Element rootElement = document.getRootElement();

			// Each BPMS element sits directly under the root and is one device. The other sections
			// are a single container holding one child per device.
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
				// A missing child makes getChildText return null, and parseDouble then throws.
				// Text that is not a number throws too. Either way the outer catch ends the whole
				// read.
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
				// Replaces the second character with an underscore, e.g. "A:XYZ" becomes "A_XYZ".
				// A name shorter than two characters throws here and aborts the rest of the read.
				tempJava.setCharAt(1, '_');
				// This list is never cleared here, so each call appends to whatever an earlier
				// call added.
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

		// Runs even after a caught exception. The counts and arrays are whatever was set before
		// the failure.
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
				// Quads go after the BPMs in reverse file order. With 3 BPMs and 2 quads,
				// numDevices is 5: index 3 takes Quads[1] and index 4 takes Quads[0].
				int i2 = numDevices - 1 - i;
				deviceNames[i] = Quads[i2];
				OptiMnames[i] = oQuadnames[i2];

			}
		}

	}

	/**
	 * Reads Cline + "_sys.xml", so Cline must be set first. Actuators is required. QUADS,
	 * MonitorDevices, RFCavity and SOLENOIDS may be absent, and BPMS may be empty.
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

			List listCorrectors = rootElement.getChild("Actuators").getChildren();
			numCorrectors = listCorrectors.size();
			// With no actuators, the previous corrector arrays are kept and the periodic setups
			// are skipped.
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
					Step[i] = Double.parseDouble(element.getChildText("delta"));
					Csettime[i] = Double.parseDouble(element.getChildText("settime"));
					Cmin[i] = Double.parseDouble(element.getChildText("min"));
					Cmax[i] = Double.parseDouble(element.getChildText("max"));
				}

				setupPeriodic2();
				setupPeriodic2R();
			}
			
			// getChildText returns null only when the child element is absent, so this tests for
			// presence. An empty QUADS element still sets log1.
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

		// numQuads keeps its earlier value if QUADS is absent, since it is only assigned inside
		// that branch.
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
			// With no quads, one fixed device fills the slot after the BPMs. With 4 BPMs, indexes
			// 0 to 3 are BPMs and index 4 is the fixed name.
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

					String Q5B = "P:MX1FPC";
					String Q5BO = "iMX1FPC";

					deviceNames[i] = Q5B;
					OptiMnames[i] = Q5BO;
				}
			}
		}

	}

	/**
	 * Reads LEBT_sys.xml. Device names come from the SOLENOID elements under the root, with a
	 * position for each. Only delta, min and max are read for the actuators, so Csettime is left
	 * as it was.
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
	 * Writes one "name value" line per device to first/initial.txt in the working directory and
	 * overwrites any earlier file. mkdir returns false when the directory already exists, which is
	 * harmless.
	 */
	public void InitialValue() {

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
				// The buttons are reset even when safeClose throws.
				plotButton.setEnabled(true);
				stopButton.setEnabled(false);
			}
		}
	}

	class LineAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == LEBTButton) {

				// The XML must be read before read() starts the periodic updater, which works from
				// the loaded names.
				Cline = "LEBT";
				XmlFileReadNew();
				read();
				display();
				u2 = PXIEDifferential.class.getResource("FRS_MEBT_Quads.pdf").toString();
				// Both line buttons are disabled after one choice, so a line is loaded once per
				// run and the set_ lists are not appended twice.
				LEBTButton.setEnabled(false);
				MEBTButton.setEnabled(false);
				LinesPanel.setVisible(false);

			}
			if (event.getSource() == MEBTButton) {
				timeLabel.setText(simpleDate.format(new Date()));
				simpleDate.format(new Date());
				Cline = "MEBT";
				XmlFileReadNew();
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
	 * Each call starts a new java.util.Timer. Its first run is after 100 ms, and then it runs
	 * every 100 ms on the timer's own thread, not the Swing event thread. The timer thread is not
	 * a daemon, so it keeps the JVM alive until it is cancelled.
	 */
	public void read() {

		Timer myTimer1;
		myTimer1 = new Timer();
		myTimer1.schedule(new PXIEDifferential.DisplayUpdater2(), 100, 100);

	}

}
