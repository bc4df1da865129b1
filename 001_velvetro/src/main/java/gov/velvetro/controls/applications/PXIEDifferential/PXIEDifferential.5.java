package gov.velvetro.controls.applications.PXIEDifferential;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Main window: correctors are chosen on the first tab, the ScanDevices tab is then built for them,
 * and the collected data can be appended to CSV files. Quads and RF cavity tabs appear only when
 * their counts are above zero.
 */
public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {

	/**
	 * Text appended to output.csv by WriteToFile.
	 */
	StringBuffer sb44 = new StringBuffer();
	/**
	 * Text appended to FullFile..csv by WriteFullfile.
	 */
	StringBuffer sb46 = new StringBuffer();

	double[] inVal;
	double[] inValQuad;
	double[] inValdip;
	double[] Monmin;
	double[] Monmax;
	double[] inValRF;

	String u2;
	String u3;
	/**
	 * Defaults until the DAQ fields change them: 10 readings per average and a 1000 ms read
	 * period.
	 */
	int imeasurements = 10;
	int readPeriod = 1000;
	JFileChooser chooser = new JFileChooser();
	ApplicationMessageWindow messageWindow;

    String[] correctors;
    String[] RFCAVs;
    String[] Quads;
    String[] deviceNames;
    String[] MonitorNames;
    int numCorrectors, numQuads, numRFCav,numDevices, numMonitorDevices;
    Double[] RFSet;
    Double[] Step1;
    /**
     * Read at the same index as dev, so both lists need at least dev.size() entries before
     * SelectCorrectors is pressed.
     */
    ArrayList   <Double>  DeltaChangeinCorrectors = new  ArrayList  <Double>();
	ArrayList   <Double>   	PresentValueofCorrectors 	= new        ArrayList  <Double>();
	ArrayList <String> dev = new ArrayList<String>();
	ArrayList <String> fun = new ArrayList<String>();

	public static final Color darkGreen = new Color(0, 100, 0);
	JTabbedPane tabbedpane; 
	JLabel[] PresentValue;
	JLabel[] Monimin;
	JLabel[] Monimax;
	JLabel[] test;
	JLabel[] Initial;
	JLabel[] Final;
	JLabel[] StepSize;
	JLabel[] RFNames;
	
	static JButton SimultScan;
	static JButton WriteFullfile;
	static JButton WriteToFile;
	static JButton SaveAllOptiMFile;
	static JButton DiffScan;
	static JButton plotButton;
	static JButton stopButton;
	static JButton DAQButton;
	static JButton HelpButton;
	static JButton SetCorrButton;
	static JButton EnergyMeasButton;
	
	JFormattedTextField[] RFFields;
	JLabelFixedSize[] RFFFields;
	JLabelFixedSize[] RFRFields;
	JLabel[] CorrectorNamesTF;
	JLabel[] QuadNames;

	JLabelFixedSize[] dataFields;
	JLabelFixedSize[] dataFields1;
	JLabelFixedSize[] dataFields2;
	JLabelFixedSize[] dataFields3;
	JLabelFixedSize[] MonitorFields;
	JLabelFixedSize[] quadFields;
	JLabelFixedSize[] quadRFields;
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

	JCheckBox[] Corrcheck;
	JCheckBox   RestoreInitialValues;
	
	JFormattedTextField measurementsAverage;
	JFormattedTextField readPeriodTF;

	/**
	 * No grouping separator and at most six fraction digits, with trailing zeros dropped, so 1.5
	 * prints as "1.5".
	 */
	NumberFormat nf = new DecimalFormat("###.######");
	JPanel scanPanel;
	JPanel frameOverallPanel;

	/**
	 * A label that keeps a fixed character width, so values of different lengths don't shift the
	 * layout.
	 */
	class JLabelFixedSize extends JLabel {

		private static final long serialVersionUID = 1L;
		StringBuffer sb;
		int size;

		JLabelFixedSize(int size) {
			sb = new StringBuffer(size);
			this.size = size;
		}

		/**
		 * Pads s with figure spaces (U+2007) up to size characters; for example, size 8 and "NA"
		 * give "NA" plus six figure spaces. Text longer than size is shown as is and leaves the
		 * buffer unchanged.
		 */
		public void setText(String s) {
			// JLabel's own constructor calls setText before sb is assigned, so that first call
			// must go straight to the superclass.
			if (sb == null) {
				super.setText(s);
				return;
			}
			if (s.length() > size) {
				super.setText(s);
				return;
			}
			// The first time, the buffer is empty and replace only appends s. After that it
			// overwrites the leading characters, and the loop re-pads the rest, so the buffer
			// always ends up exactly size long.
			sb.replace(0, s.length(), s);
			for (int i = s.length(); i < size; i++)
				sb.replace(i, i + 1, "\u2007");
			super.setText(sb.toString());
		}
	}

	// Keeps the scan range of a selected corrector between 0 and 3.
	class FieldChangeListener1 implements PropertyChangeListener {
		int iiDevice;

		FieldChangeListener1(int iiDevice) {
			this.iiDevice = iiDevice;
		}

		/**
		 * Registered without a property name, so this runs on every property change of the field,
		 * not only on value commits. The bounds are inclusive: 0 and 3 are both accepted. An
		 * out-of-range value is replaced by the stored delta for that corrector.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			String name = dev.get(iiDevice);
			Double d = Double.parseDouble(deltaFields[iiDevice].getValue().toString());
			if (d < 0.0 || d > 3.0) {
				messageWindow.severe(name + " is out of Bounds", Color.RED);
				deltaFields[iiDevice].setValue(DeltaChangeinCorrectors.get(iiDevice));
			}
		}
	}

	/**
	 * Builds the Correctors tab, the optional Quads and RFCAVITIES tabs and the message area. It
	 * needs frameOverallPanel, the name arrays and their counts to be set beforehand.
	 * messageWindow is only assigned near the end of this method, so nothing that runs earlier
	 * here can use it.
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
			// Checkboxes start disabled. They are placed three to a row, so index 4 lands in row
			// 1, column 1.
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
		SetCorrButton.addActionListener(
			      new ActionListener() {
			          // Builds the ScanDevices tab from the current dev list. It also creates and
			          // wires the scan and file buttons, which therefore exist only after this has
			          // run. The button disables itself at the end, so this runs once.
			          public void actionPerformed(ActionEvent e) 
			          {
			        	 displayreadingJob();
			        	 setupPeriodic1();
			        	 setupPeriodic3();
			        	messageWindow.info("No.of Steps should be a positive integer ", darkGreen);
			        	// Each new Timer starts its own non-daemon thread. The first run is after
			        	// 100 ms and then every 100 ms. These tasks run off the Swing event
			        	// thread, and the timers are not kept, so they are never cancelled here.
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
			        	 // Every per-device array below is sized by the selected count, not by
			        	 // numCorrectors.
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
			        		deltaFields[i] = new JFormattedTextField(new String [Devsize]);
			        		// The range check and the start/end arithmetic below both read this
			        		// value as a Double, so it must stay a Double.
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
			        		// Start = present value minus delta, and the end value below is
			        		// present value plus delta; with present 1.5 and delta 0.5, start is 1
			        		// and end is 2. The present value comes back from its label text, so
			        		// it carries only nf's six fraction digits.
			        		Cmini[i].setValue(  nf.format(Double.parseDouble(PresentValue[i].getText()) - ((Double)deltaFields[i].getValue()).doubleValue()  ) );
			        		Cmini[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			        		Cmini[i].addPropertyChangeListener(new FieldChangeListener2(i));
			        		Cmini[i].setForeground(Color.BLUE);
			        		
			        		Cmaxi[i].setValue(  nf.format(Double.parseDouble(PresentValue[i].getText()) + ((Double)deltaFields[i].getValue()).doubleValue()  ) );
			        		Cmaxi[i].setForeground(Color.BLUE);
			        		Cmaxi[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			        	    Cmaxi[i].addPropertyChangeListener(new FieldChangeListener3(i));
			        		
			        		NumberOfSteps[i] = new JFormattedTextField(new String[Devsize]);
			        		// Defaults to 2 steps per corrector.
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
			        		// jj is always 1 here, so every selected corrector gets its own row.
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
		        		// Five devices to a row.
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
		        		// Monmin and Monmax mirror the field values; the defaults are 0.0 and 1.0.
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
		        		// j2 is always 1 here, so each monitored device takes its own row.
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
		        	measurementsAverage.addPropertyChangeListener("value", new PropertyChangeListener()
		        	{
		        		
		        		public void propertyChange(PropertyChangeEvent e) {
		        			// Only negative counts are replaced, by 1; zero is kept. Setting an
		        			// unchanged value fires no event, so the setValue below re-triggers
		        			// this listener only after a replacement. The cast relies on the field
		        			// holding an Integer, which it was created with.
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
		        	readPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener()
		        	{
		        		
		        		public void propertyChange(PropertyChangeEvent e) {
		        			readPeriod= ((Number)readPeriodTF.getValue()).intValue();
		        			Integer v1 = (Integer)readPeriodTF.getValue();

		        			// Any period under 60 ms becomes 67 ms; for example, 50 becomes 67,
		        			// while 60 is kept.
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
		        	
		        	RestoreInitialValues  = new JCheckBox("RestoreInitialValues");
		        	RestoreInitialValues.setSelected(true);
		        	
		        	// Exit stays disabled until a scan starts or a file is written.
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
		        	// This updater runs every 1000 ms whatever readPeriod is set to.
		        	new Timer().schedule (new DisplayUpdater(), 100, 1000);
		        	setupPeriodic();
		        	// The three write buttons start disabled. WriteToFile enables the other two,
		        	// and each of those disables itself after one use.
		        	WriteFullfile.setEnabled(false);
		        	WriteToFile.setEnabled(false);
		        	SaveAllOptiMFile.setEnabled(false);
		        	// Disabled so the tab, timers and listeners are built only once.
		        	SetCorrButton.setEnabled(false);
		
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
		
	
		
		WriteFullfile.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			        	  JButton open = new JButton();
			        	  // A null directory makes the chooser open at the user's default
			        	  // directory.
			        	  chooser.setCurrentDirectory(null);
                          chooser.setDialogTitle("Reading Job directory");
              		      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			              if(chooser.showOpenDialog(open)!=JFileChooser.APPROVE_OPTION){
			            	  return;
			              }
		            	  String path = chooser.getSelectedFile().getPath();
		                  // Builds "<chosen dir>/FullFile..csv".
		                  String fileName=path+File.separator+"FullFile.."+"csv";
			        
			          	  StringBuffer output2 = new StringBuffer();
            		      for(int i =0; i < dev.size(); i++)
            		      {
            		    	  output2.append(dev.get(i)+ " , ");
            		      }
            		      // Header: one column per selected corrector, then a "Count" column and a
            		      // name column for each device.
            		      for(int i=0; i < numDevices; i++)
            		      {
            		    	  output2.append("Count, "+deviceNames[i] + ", ");
            		      }
			        	  try {
			   				// Opened in append mode, so each press adds a new header line followed
			   				// by the current buffer. An IOException is only printed, and the
			   				// message and button changes below still happen.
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
                          // Builds "<chosen dir>/output.csv".
                          String fileName=path+File.separator+"output."+"csv";
			        	  StringBuffer output1 = new StringBuffer();
			        	  for(int i =0; i < dev.size(); i++)
			        	  {
			        		  // Two columns per selected corrector (set and read value), then for
			        		  // each device a value column and a Stdev column.
			        		  output1.append("setValue"+dev.get(i)+ " , ReadValue" + dev.get(i)+ " , ");
                		  } 
			        	  for(int i=0; i < numDevices; i++)
			        	  {
			        		output1.append(deviceNames[i] + ", Stdev,");
			        	  }
			        	  try {
			   				// Append mode: each press adds a header line plus the current sb44.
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
		
		DiffScan.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			      			 messageWindow.info("Setting Job Started", darkGreen); 
			      		     // The pause runs on the Swing event thread, so the window neither
			      		     // repaints nor responds for those 5 seconds. An interrupt simply ends
			      		     // the wait early.
			      		     JobSetting();
			      		     try {
			        				  Thread.sleep(5000);
			        		 }catch(InterruptedException  er) {}
			        		   
			      			messageWindow.info("Scan Program Started", darkGreen);
							StartDiffScan();
			         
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
		
		DAQButton.addActionListener(
			      new ActionListener() 
			      {
			          public void actionPerformed(ActionEvent e) 
			          {
			        		messageWindow.info("Setting Job Started", darkGreen);
			      		    JobSetting();
			      		    
			      		    try {
			      		       // Waits 10 seconds, twice as long as the other scan buttons, before
			      		       // filename() is called. The window is frozen for that time.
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
			    		     // Launched through Windows rundll32. If u2 is not a valid URL, the
			    		     // exception stops u3 from opening too, and every failure shows the
			    		     // same "Error" dialog.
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
				// Step1 is indexed per quad and needs at least numQuads entries.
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
		      // i2 is incremented before it is used, so quads fill columns 1 to 4 and then wrap,
		      // four to a row.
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

		  
			 new Timer().schedule (new QuadsDisplayUpdater(), 100, 100);
			 new Timer().schedule (new QRDisplayUpdater(), 100, 100);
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
				// RFSet is indexed per cavity and needs at least numRFCav entries.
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
				
				// Wraps once c2 reaches numRFCav / 2 (integer division); columns start at 1. With
				// 4 cavities, that gives two per row; with 5, also two per row across three rows.
				// With 1 cavity, the limit is -1, so it wraps every time.
				if(c2 > ( (numRFCav / 2) - 1))
				{
				  t2 = t2 + 1;
				  c2 = 0;
		    	}
			}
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
}
