/*
 * Builds the main window of a desktop tool that loads horizontal and vertical emittance-probe
 * spreadsheets, prepares and runs a Parmila simulation from an XML file, and compares the
 * simulated distribution with the measured data. Menu items and pane resizes are routed through
 * EmittanceProbeGuiListener using command strings, and the listener calls back into the public and
 * package methods here. The shared state is the two EmittanceProbe objects, the ParmillaParser and
 * the date text in dateLabel. simulate only proceeds once both probe files and a Parmila file have
 * been opened; opening the last of the three or changing the date also triggers it. Results go
 * into a tabbed pane: probe data and fits, input and output phase space, and the generated input
 * file text.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis;

import gov.velvetro.controls.applications.Linac.Probe750.parmila.parser.DistributionPlotter;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.parser.ParmilaDistReader;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.parser.ParmillaParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class EmittanceProbeGui extends JFrame {

	private static final long serialVersionUID = 2526012452532406915L;

	/**
	 * Shown in the status bar by setupDisplay.
	 */
	protected String version = "v1.1c", versionDate = "February 16 2012";
	
	/**
	 * Canonical location under the system temp directory that is handed to each new ParmillaParser
	 * before it creates or runs the input file.
	 */
	String parmillaPath;
	
	JLabel statusBar = new JLabel();
	/**
	 * Created in setupDisplay; the constructor adds it to the content pane, so it is null until
	 * then.
	 */
	JSplitPane settingsAndImagePane;	
	/**
	 * Tab order is fixed by setupDisplay: 0 probe plots, 1 input phase space, 2 output phase
	 * space, 3 Parmila input text; code selects and titles tabs by these indices.
	 */
	JTabbedPane plotDisplayPane = new JTabbedPane();
	// Horz and Vert emittance probe data
	JSplitPane probeDataPane;  
	// Left, Right is H, V plane
	JSplitPane probeFitPane;
	JSplitPane probePane;
	/**
	 * Index 0 holds the plots of the first distribution dump (tab 1) and index 1 the last dump
	 * (tab 2).
	 */
	JSplitPane[] phaseSpacePane = new JSplitPane[2];
	JSplitPane[] phaseSpaceTopPane = new JSplitPane[2];
	JSplitPane[] phaseSpaceBotPane = new JSplitPane[2];
	
	JPanel settingsPanel;
	/**
	 * Captured before any child panel is added, so it reflects only the bordered empty settings
	 * panel; used to cap the scroll pane width.
	 */
	Dimension settingsPanelMinimumSize = null;
	JLabel horzProbeDataFileName = new JLabel("none");
	JLabel vertProbeDataFileName = new JLabel("none");
	JLabel parmilaFileName = new JLabel("none");
	JPanel parmilaFileTextPanel = new JPanel();  // for display of the parmila input file
	/**
	 * Minute precision, so parsing dateLabel text drops seconds and the date compared in simulate
	 * is the typed value, not the exact load time.
	 */
	DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
	/**
	 * Holds the simulation date as text and is parsed again whenever the date is needed; starts at
	 * the current time and is replaced by a probe file's stop date or a user entry.
	 */
	JLabel dateLabel = new JLabel(dateFormat.format(new Date()));
	
	/**
	 * Start location for the next file chooser, updated after every successful choice.
	 */
	private String lastDirectoryPath = null;
	
	EmittanceProbe horzEmittanceProbe = null;
	EmittanceProbe vertEmittanceProbe = null;
	
	/**
	 * Null until a Parmila XML file has been opened successfully; simulate and changeDate check it
	 * before use.
	 */
	ParmillaParser parmillaParser = null;
	
	/**
	 * Editable Twiss and offset values: filled from the parser by readInitialPhaseSpace and read
	 * back by setInitialPhaseSpace before each run, so user edits take effect on the next
	 * simulate.
	 */
	JTextField alphaXText = new JTextField(7), alphaYText = new JTextField(7),
				betaXText = new JTextField(7), betaYText = new JTextField(7),
				emitXText = new JTextField(7), emitYText = new JTextField(7),
				deltaXText = new JTextField(7), deltaYText = new JTextField(7),
				deltaXpText = new JTextField(7), deltaYpText = new JTextField(7),
				energySpreadText = new JTextField(7);
	
	// emittance scanner resolution and sign conventions
	double probeResolution = 4.058, posPolarity[] = {-1.0, 1.0}, anglePolarity[] = {-1.0, 1.0};

	/**
	 * Used as the frame icon and as the placeholder label image in every plot pane until a chart
	 * replaces it.
	 */
	ImageIcon mrPotatoHead;
	
	
	/**
	 * The steps run in order: the icon must exist before setupDisplay, which uses it for
	 * placeholders, and setupDisplay must create settingsAndImagePane before it is added to the
	 * content pane.
	 */
	public EmittanceProbeGui(String title) {
		
		setTitle(title);
		// Closing the window only disposes this frame; there is no explicit exit call here.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				e.getWindow().dispose();
			}
		});
		
		try {
			// A failure to set the look and feel is ignored and the default one stays in effect.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {}
		
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		
		// Loads the icon from the classpath through the context class loader and also sets it as
		// the frame icon on the same line.
		mrPotatoHead =
				new ImageIcon(loader.getResource("gov/velvetro/controls/applications/Linac/Probe750/files/mr-potato-head.jpg"));		setIconImage(mrPotatoHead.getImage());
		
		parmillaPath = System.getProperty("java.io.tmpdir")+System.getProperty("file.separator")+"PARMILA.EXE";
		// If canonical resolution fails, the error is logged and the uncanonicalised temp path is
		// kept.
		try {
			// resolve to the canonical path
			parmillaPath = new File(parmillaPath).getCanonicalPath();
		} catch (IOException e) {
			Logger.getLogger(EmittanceProbeGui.class.getName()).log(Level.SEVERE, null, e);
		}
		// unpack the bundled parmila zip
		GetZippedParmila.saveBinary(loader.getResource("gov/velvetro/controls/applications/Linac/Probe750/files/parmila.zip"));
		
		setupDisplay();
		
		getContentPane().add(settingsAndImagePane, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		pack();
		
		// The frame is shown first and then maximised in both directions.
		setVisible(true);
		setExtendedState( getExtendedState()|JFrame.MAXIMIZED_BOTH ); 
	}
	
	/**
	 * Assembles the menu bar, the settings column (file names, date, Twiss grid) inside a scroll
	 * pane, and the four-tab plot area, then joins them in one horizontal split pane.
	 */
	private void setupDisplay() {
		
		setJMenuBar(addMenu());
		
		// settings panel
		settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Settings"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.PAGE_AXIS));
		settingsPanelMinimumSize = new Dimension(settingsPanel.getMinimumSize());
		
		// file names panel (part of settings panel)
		JPanel filesPanel = new JPanel();
		filesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Files"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		filesPanel.setLayout(new BoxLayout(filesPanel, BoxLayout.PAGE_AXIS));
		// files panel contents
		JPanel filesGridPanel = new JPanel();
		// Four rows of label/value pairs: the three file names and the date.
		filesGridPanel.setLayout(new GridLayout(4,2));
		filesGridPanel.add(new JLabel("Horz. Probe Data: "));
		filesGridPanel.add(horzProbeDataFileName);
		filesGridPanel.add(new JLabel("Vert. Probe Data: "));
		filesGridPanel.add(vertProbeDataFileName);
		filesGridPanel.add(new JLabel("Parmila File: "));
		filesGridPanel.add(parmilaFileName);
		filesGridPanel.add(new JLabel("Date: "));
		filesGridPanel.add(dateLabel);
		filesGridPanel.setMaximumSize(new Dimension(1500, filesGridPanel.getMinimumSize().height));
		
		filesPanel.add(filesGridPanel);
		settingsPanel.add(filesPanel);
		
		// twiss params panel (part of settings panel)
		JPanel twissPanel = new JPanel();
		twissPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Twiss Params"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// twiss panel contents
		JPanel twissGridPanel = new JPanel();
		// Seven rows of three: a header row, five rows with horizontal and vertical fields, and an
		// energy-spread row whose third cell is an empty label to fill the grid.
		twissGridPanel.setLayout(new GridLayout(7,3));
		twissGridPanel.add(new JLabel("Param "));
		twissGridPanel.add(new JLabel("Horz."));
		twissGridPanel.add(new JLabel("Vert."));
		twissGridPanel.add(new JLabel("Alpha"));
		twissGridPanel.add(alphaXText);
		twissGridPanel.add(alphaYText);
		twissGridPanel.add(new JLabel("Beta (m)"));
		twissGridPanel.add(betaXText);
		twissGridPanel.add(betaYText);
		twissGridPanel.add(new JLabel("Emit. (mm-mrad)"));
		twissGridPanel.add(emitXText);
		twissGridPanel.add(emitYText);
		twissGridPanel.add(new JLabel("Pos. (mm)"));
		twissGridPanel.add(deltaXText);
		twissGridPanel.add(deltaYText);
		twissGridPanel.add(new JLabel("Angle (mrad)"));
		twissGridPanel.add(deltaXpText);
		twissGridPanel.add(deltaYpText);
		twissGridPanel.add(new JLabel("Delta E (MeV)"));
		twissGridPanel.add(energySpreadText);
		twissGridPanel.add(new JLabel(""));
		// Width is capped large but height is fixed to the grid's minimum so the BoxLayout parent
		// does not stretch the rows.
		twissGridPanel.setMaximumSize(new Dimension(1500, twissGridPanel.getMinimumSize().height));
		twissPanel.add(twissGridPanel);
		settingsPanel.add(twissPanel);

		// scroll pane for settings so that it is ok if it is bigger then screen
		JScrollPane settingsScrollPane = new JScrollPane(settingsPanel);
		settingsScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Allows a little extra width over the empty panel minimum for the vertical scroll bar;
		// horizontal scrolling is disabled.
		settingsScrollPane.setMaximumSize(new Dimension(settingsPanelMinimumSize.width+10, 1500));
		
		// placeholder labels until plots are made
		probeDataPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
				new JLabel(mrPotatoHead), new JLabel(mrPotatoHead));
		probeFitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				new JLabel(mrPotatoHead), new JLabel(mrPotatoHead));
		// Top will be the probe data and bottom the fit
		probePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,probeDataPane,probeFitPane);
		// listeners so each pane is adjusted when resized
		probeDataPane.addComponentListener(new EmittanceProbeGuiListener("paneResized", this));
		probeFitPane.addComponentListener(new EmittanceProbeGuiListener("paneResized", this));
		probePane.addComponentListener(new EmittanceProbeGuiListener("paneResized", this));
		plotDisplayPane.add(probePane);
		plotDisplayPane.setTitleAt(0, "Probe");

		// same basic setup for phase space plots too,
		for (int m=0; m<2; ++m) {
			// [m] corresponds to first and last distribution dump in parmila
			phaseSpaceTopPane[m] = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
					new JLabel(mrPotatoHead), new JLabel(mrPotatoHead));
			// same dumb scheme for labels
			phaseSpaceBotPane[m] = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					new JLabel(mrPotatoHead), new JLabel(mrPotatoHead));
			// Top will be the x, x' and y, y' planes and bottom will be
			// x-y phase space plot and energy-phase plot
			phaseSpacePane[m] = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					phaseSpaceTopPane[m], phaseSpaceBotPane[m]);
			// listeners so each pane is adjusted when resized
			phaseSpaceTopPane[m].addComponentListener(new 
					EmittanceProbeGuiListener("paneResized", this));
			phaseSpaceBotPane[m].addComponentListener(new 
					EmittanceProbeGuiListener("paneResized", this));
			phaseSpacePane[m].addComponentListener(new 
					EmittanceProbeGuiListener("paneResized", this));
			plotDisplayPane.add(phaseSpacePane[m]);
		}
		plotDisplayPane.setTitleAt(1, "Input Phase Space");
		plotDisplayPane.setTitleAt(2, "Output Phase Space");
		
		// parmila text file
		parmilaFileTextPanel.setLayout(new BoxLayout(parmilaFileTextPanel, BoxLayout.PAGE_AXIS));
		
		JScrollPane parmilaScrollPane = new JScrollPane(parmilaFileTextPanel);
		plotDisplayPane.add(parmilaScrollPane);
		plotDisplayPane.setTitleAt(3, "Parmila Input");
		
		// settings and plots go side by side with sash in middle for resizing
		settingsAndImagePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, settingsScrollPane, plotDisplayPane);
		
		statusBar.setText("Version " + version + " - " + versionDate);
	}
	
	/**
	 * m == 0 loads the horizontal plane, any other value the vertical plane; only xls files are
	 * offered.
	 */
	public void openProbeDataFile(int m) {  // [m] tells which plane
		String[] extensions = {"xls"};
		String title = "Open Horz Probe Data";
		if (m > 0)
			title = "Open Vert Probe Data";
		File file = chooseFile(lastDirectoryPath, title, "", false, extensions);
		if (file == null)  // cancel
			return;
		// Stores the chosen file's own path, which the next chooser is opened with.
		lastDirectoryPath = file.getPath();
		statusBar.setText("Opened "+file.getName());
		// Switches to tab 0 before loading so the new plot is visible.
		plotDisplayPane.setSelectedIndex(0);  // always swith to probe data plots tab
		if (m == 0) {
			try {
					// Builds the probe from the file with the shared resolution and polarity
					// settings and puts its spectrogram chart in the left half of the top probe
					// pane.
					horzEmittanceProbe = new EmittanceProbe(file.getPath(),
							probeResolution, posPolarity, anglePolarity);
					probeDataPane.setLeftComponent(horzEmittanceProbe.phaseSpacePlotter(true, false).createSpectrogramChart());
			        // Replacing a split pane component resets its layout, so the divider is put
			        // back to the middle.
			        probeDataPane.setDividerLocation(0.5);
					horzProbeDataFileName.setText(file.getName());
					// The displayed date follows the stop date of whichever probe file was loaded
					// last, and is left unchanged when the file has none.
					if (horzEmittanceProbe.getStopDate() != null)
						dateLabel.setText(dateFormat.format(horzEmittanceProbe.getStopDate()));
					} catch (Exception e) {
					messageDialog(e.getMessage());
				}		
		} else {
			try {
					vertEmittanceProbe = new EmittanceProbe(file.getPath(),
							probeResolution, posPolarity, anglePolarity);
			        // Same steps as the horizontal branch but filling the right half and the
			        // vertical labels.
			        probeDataPane.setRightComponent(vertEmittanceProbe.phaseSpacePlotter(true, false).createSpectrogramChart());
			        probeDataPane.setDividerLocation(0.5);
					vertProbeDataFileName.setText(file.getName());
					if (vertEmittanceProbe.getStopDate() != null)
						dateLabel.setText(dateFormat.format(vertEmittanceProbe.getStopDate()));
					} catch (Exception e) {
					messageDialog(e.getMessage());
				}		
		}
	}
	
	/**
	 * Replaces the Parmila Input tab with one label per line of the input file the parser
	 * currently holds; call after each createParmillaFile or Twiss change so the tab matches what
	 * will run.
	 */
	void writeParmilaInputFileToScreen() {
		try {
			String[] parmillaInputFile = parmillaParser.readParmilaInputFile();
			
			parmilaFileTextPanel.removeAll();
			for (int m=0; m<parmillaInputFile.length; ++m)
				parmilaFileTextPanel.add(new JLabel(parmillaInputFile[m]));
			
		} catch (Exception e) {
			messageDialog(e.getMessage());
		}
	}
	
	/**
	 * Opens the XML file, builds a parser dated from dateLabel, generates the input file, copies
	 * its initial Twiss values into the text fields and shows the file text.
	 */
	public void openParmilaFile() {
		String[] extensions = {"xml"};
		File file = chooseFile(lastDirectoryPath, "Open Pamila XML file", "", false, extensions);
		if (file == null)  // cancel
			return;
		lastDirectoryPath = file.getPath();
		parmilaFileName.setText(file.getName());
		// This modal message must be dismissed before the parser is built and the file generated.
		JOptionPane.showMessageDialog(this, "Parmila will start in a few moments","Parmila Running", JOptionPane.INFORMATION_MESSAGE);
		try {
			// The parser gets the XML path, its parent directory and the parsed displayed date; a
			// malformed date text raises ParseException here before any file is generated.
			parmillaParser = new ParmillaParser(file.getPath(),
					file.getParent(),dateFormat.parse(dateLabel.getText()));
			parmillaParser.setParmillaPath(parmillaPath);
			parmillaParser.createParmillaFile();
			readInitialPhaseSpace();  // puts data in the text fields
			writeParmilaInputFileToScreen();
			// Runs immediately only when both probe planes are already loaded; otherwise simulate
			// must be chosen later.
			if ((horzEmittanceProbe != null) && (vertEmittanceProbe != null))
				// ready to run (at least once)
				simulate();
		} catch (ParseException e) {
			messageDialog(e.getMessage());
		} catch (Exception e) {
			messageDialog(e.getMessage());
		}
		// Runs even when an exception was reported above.
		statusBar.setText("Opened "+file.getName());
	}
	
	/**
	 * Each field receives the parser's initial phase-space value as Double.toString text,
	 * overwriting any user edits.
	 */
	void readInitialPhaseSpace() {
		alphaXText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getAlphaX()));
		alphaYText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getAlphaY()));
		betaXText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getBetaX()));
		betaYText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getBetaY()));
		emitXText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getEmitX()));
		emitYText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getEmitY()));
		deltaXText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getDeltaX()));
		deltaYText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getDeltaY()));
		deltaXpText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getDeltaXp()));
		deltaYpText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getDeltaYp()));
		energySpreadText.setText(Double.toString(parmillaParser.getInitialPhaseSpace().getEnergySpread()));
	}
	
	/**
	 * Parses all eleven fields and passes them to the parser; the argument order is all horizontal
	 * values, then all vertical values, then energy spread.
	 */
	void setInitialPhaseSpace() throws Exception {
		try {
			parmillaParser.changeInputTwiss(
					Double.parseDouble(alphaXText.getText()), Double.parseDouble(betaXText.getText()),
					Double.parseDouble(emitXText.getText()), Double.parseDouble(deltaXText.getText()),
					Double.parseDouble(deltaXpText.getText()), 
					Double.parseDouble(alphaYText.getText()), Double.parseDouble(betaYText.getText()),
					Double.parseDouble(emitYText.getText()), Double.parseDouble(deltaYText.getText()),
					Double.parseDouble(deltaYpText.getText()), 
					Double.parseDouble(energySpreadText.getText()));
		} catch (NumberFormatException nfe) {
			// Wraps the parse error as a checked Exception so simulate's general catch shows it
			// and stops the run before Parmila starts.
			throw new Exception(nfe);
		}
	}
	
	// run the fitting and phase space simulation
	public void simulate() {
		// Requires both probes and the parser, then regenerates the input if the date changed,
		// applies the Twiss fields, runs Parmila, and builds the fit and phase-space plots.
		EmittanceProbe fitToData;
		if (horzEmittanceProbe == null) {
			messageDialog("No Horz. Data!");
			return;
		}
		if (vertEmittanceProbe == null) {
			messageDialog("No Vert. Data!");
			return;
		}
		if (parmillaParser == null) {
			messageDialog("No Parmila File!");
			return;
		}
		try {
			// Compares epoch milliseconds of the displayed date with the parser's date; when they
			// differ, the input file is rebuilt before the Twiss values are applied.
			if (dateFormat.parse(dateLabel.getText()).getTime()
					!= parmillaParser.getDate().getTime()) {
				// date has changed
				parmillaParser.setDate(dateFormat.parse(dateLabel.getText()));
				parmillaParser.createParmillaFile();
			}
			setInitialPhaseSpace();
			// Refreshes the text tab after setInitialPhaseSpace so it shows the values that are
			// about to run.
			writeParmilaInputFileToScreen();
			// run parmila
			parmillaParser.runParmilla(true);

			// now make comparison plot - parmila on top of data from probe
			// horizontal
			fitToData = new EmittanceProbe(parmillaParser.getLastDistributionDump(),
					horzEmittanceProbe);
			probeFitPane.setLeftComponent(fitToData.phaseSpacePlotter(true, false).createSpectrogramChart());
	        probeFitPane.setDividerLocation(0.5);
			// vertical
			fitToData = new EmittanceProbe(parmillaParser.getLastDistributionDump(),
					vertEmittanceProbe);
	        probeFitPane.setRightComponent(fitToData.phaseSpacePlotter(true, false).createSpectrogramChart());
	        probeFitPane.setDividerLocation(0.5);
	        
	        // now make plots of first and last parmila output
	        makeInputPhaseSpacePlots(parmillaParser.getFirstDistributionDump(), 0);
			makeInputPhaseSpacePlots(parmillaParser.getLastDistributionDump(), 1);
		} catch (Exception e) {
			// Any failure stops the remaining plot updates, so some panes may show the new run and
			// others the previous one.
			messageDialog(e.getMessage());
		}		
	}

	/**
	 * m selects which phase-space tab to fill; all four charts are built before any pane is
	 * touched, so a failure while building leaves that tab unchanged.
	 */
	void makeInputPhaseSpacePlots(ParmilaDistReader parmilaDistributionDump, int m) {
		JFreeChart chart = null;
		try {
			// X - X' scatter plot
			chart = DistributionPlotter.makeXYChart(parmilaDistributionDump.getXcm(), 
					parmilaDistributionDump.getXpr(), "X - X'", "X (cm)", "X'", /*point size*/4.0, Color.blue);
			// Top right is Y - Y', bottom left is X - Y and bottom right is phase against energy.
			JFreeChart chart1 = DistributionPlotter.makeXYChart(
					parmilaDistributionDump.getYcm(), parmilaDistributionDump.getYpr(), 
					"Y - Y'", "Y (cm)", "Y'", 4.0, Color.red);
			JFreeChart chart2 = DistributionPlotter.makeXYChart(parmilaDistributionDump.getXcm(), 
					parmilaDistributionDump.getYcm(), "X - Y", "X (cm)", "Y (cm)", 4.0, Color.magenta);
			JFreeChart chart3 = DistributionPlotter.makeXYChart(parmilaDistributionDump.getPhiRad(), 
					parmilaDistributionDump.getWMeV(), "Phi - W", "Phi (rad)", "W (MeV)", 4.0, Color.green);

			phaseSpaceTopPane[m].setLeftComponent(new ChartPanel(chart));
			phaseSpaceTopPane[m].setRightComponent(new ChartPanel(chart1));
	        phaseSpaceTopPane[m].setDividerLocation(0.5);
	        phaseSpaceBotPane[m].setLeftComponent(new ChartPanel(chart2));
	        phaseSpaceBotPane[m].setRightComponent(new ChartPanel(chart3));
	        phaseSpaceBotPane[m].setDividerLocation(0.5);
		} catch (Exception e) {
			messageDialog(e.getMessage());
		}
	}
	
	/**
	 * Shows an editable field prefilled with the current date text; on OK the text is parsed
	 * first, so an invalid entry leaves the label unchanged and shows the parse message.
	 */
	void changeDate() {
		JTextField newDate = new JTextField(); 
		newDate.setText(dateLabel.getText());
		if (JOptionPane.showConfirmDialog( null, newDate, "Enter Date", 
				  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			try {
				dateFormat.parse(newDate.getText());
				dateLabel.setText(new String(newDate.getText()));
				statusBar.setText("Date changed");
				// With a parser loaded, its date is updated and the input file regenerated and
				// redisplayed here.
				if (parmillaParser != null) {
					parmillaParser.setDate(dateFormat.parse(newDate.getText()));
					statusBar.setText("Changing Parmila File Date");
					parmillaParser.createParmillaFile();
					writeParmilaInputFileToScreen();
				}
				// When simulate runs after this, its own date check finds the parser date equal to
				// the label, so it does not regenerate the file a second time.
				if ((horzEmittanceProbe != null) && (vertEmittanceProbe != null)
						&& (parmillaParser != null))
					simulate();
			} catch (ParseException e) {
				messageDialog(e.getMessage());
			} catch (Exception e) {
				messageDialog(e.getMessage());
			}
		}
	}
	
	/**
	 * Each item's listener command is the menu name and item text joined by a dot, for example
	 * "Action.Simulate" or "File.Exit", so renaming an item changes the command the listener
	 * receives.
	 */
	private JMenuBar addMenu() {
		JMenuBar menuBar = new JMenuBar();
		int m;
		String[] menuName = new String[]{"File", "Action", "Help"};
		String[][] menuItem = new String[][] {
			{"Open Horz Probe Data", "Open Vert Probe Data", "Open Parmila File", "Exit"},
			{"Simulate", "Change Date"},
			{"Help", "About"}
		};
		
		for (m=0; m<menuName.length; ++m) {
			JMenu menu = new JMenu(menuName[m]);
			menuBar.add(menu);
			for (int n=0; n<menuItem[m].length; ++n) {
				JMenuItem menuItemItem = new JMenuItem(menuItem[m][n]);
				menu.add(menuItemItem);
				menuItemItem.addActionListener(
						new EmittanceProbeGuiListener(menuName[m]+"."+menuItem[m][n], this));
				// Accelerators are matched by item text: Ctrl+Q Exit, Ctrl+D Change Date, Ctrl+R
				// Simulate, Ctrl+H Help, Ctrl+I About.
				if (menuItem[m][n].equals("Exit"))
					menuItemItem.setAccelerator(
					    	KeyStroke.getKeyStroke(KeyEvent.VK_Q,  ActionEvent.CTRL_MASK));
				if (menuItem[m][n].equals("Change Date"))
					menuItemItem.setAccelerator(
					    	KeyStroke.getKeyStroke(KeyEvent.VK_D,  ActionEvent.CTRL_MASK));
				if (menuItem[m][n].equals("Simulate"))
					menuItemItem.setAccelerator(
					    	KeyStroke.getKeyStroke(KeyEvent.VK_R,  ActionEvent.CTRL_MASK));
				if (menuItem[m][n].equals("Help"))
					menuItemItem.setAccelerator(
					    	KeyStroke.getKeyStroke(KeyEvent.VK_H,  ActionEvent.CTRL_MASK));
				if (menuItem[m][n].equals("About"))
					menuItemItem.setAccelerator(
					    	KeyStroke.getKeyStroke(KeyEvent.VK_I,  ActionEvent.CTRL_MASK));
			}
		}
		
		return menuBar;
	}

	// returns the chosen file, or null on cancel
	public File chooseFile(String startDirectoryPath, String title,
			String startFileName, boolean saveOption, String[] extensions){
		File rv = null;
		File chosenFile = null;
		JFileChooser fc = null;
		if (startDirectoryPath != null) {
			fc = new JFileChooser(startDirectoryPath);
		} else {
			fc = new JFileChooser();
		}
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setSelectedFile(new File(startFileName));
		FileNameExtensionFilter filter = makeFileNameExtensionFilter(extensions);
		fc.addChoosableFileFilter(filter);
		fc.setDialogTitle(title);
		int stat = 0;
		if(saveOption) {
			stat = fc.showSaveDialog(this);
		} else {
			stat = fc.showOpenDialog(this);
		}
		if ( stat == JFileChooser.APPROVE_OPTION) {
			chosenFile = fc.getSelectedFile();
			rv = chosenFile;
		}
		return rv;
	}

	/**
	 * Counts the non-null extensions, copies them in order and builds a description; for {"a",
	 * null, "b"} N is 2 and the description is "*.a, *.b".
	 */
	FileNameExtensionFilter makeFileNameExtensionFilter(String[] extensions) {
		int N = 0;
		for (int m=0; m<extensions.length; ++m)
			if (extensions[m] != null)
				++N;
		String[] goodExtensions = new String[N];
		int n = 0;
		String description = "";
		for (int m=0; m<extensions.length; ++m)
			if (extensions[m] != null) {
				goodExtensions[n] = extensions[m];
				if (n == 0)
					description += "*." + extensions[m];
				if (n > 0)
					description += ", *." + extensions[m];
				++n;
			}
		// Returns null when N is 0, and when N is above 4 only the first four extensions are put
		// in the filter although the description lists them all.
		if (N == 1)
			return new FileNameExtensionFilter(description, goodExtensions[0]);
		else if (N == 2)
			return new FileNameExtensionFilter(description,
					goodExtensions[0], goodExtensions[1]);
		else if (N == 3)
			return new FileNameExtensionFilter(description, 
					goodExtensions[0], goodExtensions[1], goodExtensions[2]);
		else if (N >= 4)
			return new FileNameExtensionFilter(description,
					goodExtensions[0], goodExtensions[1], goodExtensions[2], goodExtensions[3]);
		return null;		
	}

	
	/**
	 * Shows a modal message dialog centred on this frame.
	 */
	protected void messageDialog(String message) {
		JOptionPane.showMessageDialog(this, message);
	}
	
	/**
	 * Builds the window on the calling thread; the constructor itself shows and maximises it.
	 */
	public static void main(String[] args) {
		new EmittanceProbeGui("Alex's Emittance Probe Display");

	}

}
