/*
 * Builds the main Swing window that reads total-orbit data through ReadTotalOrbitIndiv, either
 * once or on a clock event, and passes each result to PlotOrbitDataReceive. That receiver keeps
 * the raw orbit, subtracts desired positions and/or a reference orbit as plotOptions selects,
 * updates the horizontal and vertical statistics, and opens or updates up to three graphics
 * windows (scatter, mean and orbit). Menu actions read, write, protect, unprotect and delete
 * numbered files for orbits, plot options, desired positions, aperture and scatter-plot
 * definitions, or open modal table dialogs to edit them. The inner listeners share the frame's
 * fields: readTotalOrbitIndiv is the one running acquisition and is stopped before any new one is
 * assigned, plotOrbitEvent marks on-event mode, plottingOrbitEvent blocks overlapping plots, and
 * replotOrbitButtonFlag chooses between redrawing and accumulating. Plot options are loaded from
 * file 1 when the program starts and written back to file 1 on safe close.
 */
package gov.velvetro.controls.applications.display400mevlinebpm;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbitStat;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.ReadTotalOrbitIndiv;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbitReadCallback;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.Aperature;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.BPMElementUtil;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.DesiredPositions;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.DesiredPositionsJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArraysJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.PlaneAperatureJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.dbaccess.DBSimpleFile;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ClockEventJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.FWData;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotLimits400MevJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotMiscOptionsJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOrbitElementJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PltOptionsOrbitSubtractChangeListener;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotDefinition;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotDefinitionJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotOptionsJTable;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows.FWPlotOrbitGW;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows.FWPlotOrbitStatGW;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows.FWScatterPlotGW;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements DaeConnectionListener so that daeStatusChange can end acquisition when the DAE
 * connection is lost; jbInit registers the frame with the application's DAE support.
 */
public class Display400MevLineBPM
	extends JControlsFrame
	implements DaeConnectionListener {
	private static final long serialVersionUID = 1l;
	WhiteJPanel timePanel;
	WhiteJPanel controlPanel;
	WhiteJPanel topPanel;
	WhiteJPanel plotOrbitPanel;
	WhiteJPanel optionsPanel;
	JLabel timeLabel;
	JButton plotOrbitButton;
	JButton replotOrbitButton;
	/**
	 * When true, PlotOrbitDataReceive calls initPlot on windows that are already open, so they
	 * redraw from a single orbit; when false it calls addOrbit. Only Replot Orbit sets it true.
	 * Plot Orbit, Plot Orbit On Event, Plot Orbit From File and the replot null branch clear it.
	 * Until one of them does, orbits that arrive later also take the initPlot path.
	 */
	boolean replotOrbitButtonFlag = false;
	JButton plotOrbitEventButton;
	JButton plotOrbitFileButton;
	JPanel blmDAQTypeSelectPanel;
	/**
	 * Raw combo box whose selection is copied into the static LineElementArrays by
	 * blmDAQTypeSelectListener, so the chosen BLM type is shared outside this frame.
	 */
	JComboBox blmDAQTypeSelect;
	JPanel boosterEffSelectPanel;
	/**
	 * Its selection is copied into plotOptions by boosterEffSelectListener. It is resynchronised
	 * from plotOptions only in the constructor and after Read Plot Options File.
	 */
	JComboBox boosterEffSelect;
	/**
	 * Created in jbInit. The embedded tables, the menu dialogs, the acquisition path and every
	 * graphics window share this one object, so an edit made anywhere is seen by the next plot.
	 */
	PlotOptions400Mev plotOptions;
	/**
	 * Each FWData is paired with the graphics window field that follows it. PlotOrbitDataReceive
	 * checks isOpen on the FWData and builds a new window only when it reports closed; otherwise
	 * it reuses the stored window object.
	 */
	FWData fwDataOrbitPlot;
	FWPlotOrbitGW fwPlotOrbitGW;
	FWData fwDataScatterPlot;
	FWScatterPlotGW fwScatterPlotGW;
	FWData fwMeanOrbitPlot;
	FWPlotOrbitStatGW fwPlotOrbitStatGW;
	/**
	 * Last orbit received or loaded, kept before any subtraction. PlotOrbitDataReceive replaces it
	 * with a fresh clone, while the file actions load into this object in place through readDB. It
	 * starts as an empty TotalOrbit, so Replot Orbit normally takes its non-null branch.
	 */
	TotalOrbit totalOrbitLast = new TotalOrbit();
	/**
	 * Orbit subtracted when the reference-orbit option is on. It is set by cloning totalOrbitLast
	 * or by reading a file into it, and it is also handed to every graphics window.
	 */
	TotalOrbit referenceOrbit = new TotalOrbit();
	DesiredPositions desiredPositions;
	/**
	 * Cached orbit form of desiredPositions, taken in the constructor and refreshed by
	 * DesiredPositionsListener whenever desiredPositions reports a change.
	 */
	TotalOrbit desiredPositionsOrbit;
	/**
	 * The constructor passes this same object to plotOptions, so aperture edits and file reads
	 * made through the Constants menu reach the plots without being copied.
	 */
	Aperature aperature;
	/**
	 * Running statistics, one per plane, built over the line's BPM arrays. Each orbit passed by
	 * PlotOrbitDataReceive is added to them, after subtraction. They are zeroed by Replot Orbit,
	 * by starting on-event plotting, by Read BPM Orbit File and by a change to the subtract
	 * option.
	 */
	BPMOrbitStat horzBPMOrbitStat = new BPMOrbitStat(
		LineElementArrays.horzBPMArray);
	BPMOrbitStat vertBPMOrbitStat = new BPMOrbitStat(
		LineElementArrays.vertBPMArray);
	ScatterPlotDefinition scatterPlotDefinition;
	BPMElementUtil bpmElementUtil;
	JMenuBar topMenuBar;
	JMenu orbitMenu;
	JMenuItem readFileOrbitItem;
	JMenuItem writeFileOrbitItem;
	JMenuItem protectFileOrbitItem;
	JMenuItem unprotectFileOrbitItem;
	JMenuItem deleteFileOrbitItem;
	JMenuItem refOrbitFromOrbitItem;
	JMenuItem readFileRefOrbitItem;
	JMenuItem writeFileRefOrbitItem;
	JMenu plotOptionsMenu;
	JMenuItem plotOrbitElementsItem;
	JMenuItem plotLimitsItem;
	JMenuItem plotMiscOptionsItem;
	JMenuItem readFilePlotOptionsItem;
	JMenuItem writeFilePlotOptionsItem;
	JMenuItem protectFilePlotOptionsItem;
	JMenuItem unprotectFilePlotOptionsItem;
	JMenuItem deleteFilePlotOptionsItem;
	JMenu constantsMenu;
	JMenuItem listLineElementsItem;
	JMenuItem editDesiredPositionsItem;
	JMenuItem useOrbitAsDesiredPosItem;
	JMenuItem readFileDesiredPositionsItem;
	JMenuItem writeFileDesiredPositionsItem;
	JMenuItem protectFileDesiredPositionsItem;
	JMenuItem unprotectFileDesiredPositionsItem;
	JMenuItem deleteFileDesiredPositionsItem;
	JMenuItem editHorzAperatureItem;
	JMenuItem editVertAperatureItem;
	JMenuItem readFileAperatureItem;
	JMenuItem writeFileAperatureItem;
	JMenuItem protectFileAperatureItem;
	JMenuItem unprotectFileAperatureItem;
	JMenuItem deleteFileAperatureItem;
	JMenu eventMenu;
	JMenuItem daqClockEventItem;
	JMenu scatterPlotMenu;
	JMenuItem scatterPlotDefinitionItem;
	JMenuItem scatterPlotOptionsItem;
	JMenuItem scatterPlotInitializeItem;
	JMenuItem scatterPlotDefaultItem;
	JMenuItem readFileScatPlotDefItem;
	JMenuItem writeFileScatPlotDefItem;
	JMenuItem protectFileScatPlotDefItem;
	JMenuItem unprotectFileScatPlotDefItem;
	JMenuItem deleteFileScatPlotDefItem;
	ApplicationMessageWindow messageWindow;
	MainPanel mainPanel;
	/**
	 * Pattern gives the weekday abbreviation, the day without padding, the month abbreviation, a
	 * four-digit year and 24-hour time with seconds; Updater formats the clock label with it.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
		"EEE d-MMM-yyyy HH:mm:ss");
	/**
	 * True while on-event acquisition is active. It makes the Plot Orbit On Event button act as a
	 * stop, and it is cleared by Plot Orbit, by a lost DAE connection and by the button itself.
	 */
	boolean plotOrbitEvent = false;
	/**
	 * Re-entry guard for PlotOrbitDataReceive: set while an orbit is being processed so that an
	 * orbit arriving meanwhile is dropped rather than plotted over the first.
	 */
	boolean plottingOrbitEvent = false;
	/**
	 * The current acquisition object, or null before the first one. Every listener calls stop on
	 * it before assigning a new one, and safeClose stops it before exit.
	 */
	ReadTotalOrbitIndiv readTotalOrbitIndiv;

	public static void main(String[] args) {
		// The UI class mappings are registered before ApplicationManager.init and before the frame
		// is built, so text components created during jbInit can resolve them.
		UIManager.put("FermiTextFieldUI",
			"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextFieldUI");
		UIManager.put("FermiTextAreaUI",
			"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		// Runs before the frame is constructed because jbInit calls
		// ApplicationManager.getDaeSupport to register this frame as a connection listener.
		ApplicationManager.init(args);
		new Display400MevLineBPM();
	}

	public Display400MevLineBPM() {
		mainPanel = new MainPanel(this);
		// The wait cursor stays on while the option, desired-position, aperture and
		// scatter-definition objects load, and it is restored at the end of the constructor.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// messageWindow, plotOptions and boosterEffSelect are assigned only in jbInit, so jbInit
		// must already have run when this constructor body reaches this point; otherwise these
		// calls fail with a NullPointerException.
		messageWindow.info("Program is Starting---Please wait",
			ApplicationColor.DARK_GREEN);
		// Runs Updater on the Timer's own thread, first after 3000 ms and then every 1000 ms.
		// Until the first run the time label shows its initial "No Data Yet".
		new Timer().schedule(new Updater(), 3000, 1000);
		setTitle("Main 400 Mev Line BPM");
		// Loads the plot options from file 1, the same file safeClose writes to. The combo box is
		// then reselected because jbInit filled it while plotOptions still held fresh defaults.
		plotOptions.readDB(1);
		boosterEffSelect
			.setSelectedItem(plotOptions.getBoosterEffDevice());
		desiredPositions = new DesiredPositions(1);
		// The listener is registered before the orbit is cached, so any later change to
		// desiredPositions refreshes desiredPositionsOrbit.
		desiredPositions.addChangeListener(new DesiredPositionsListener());
		desiredPositionsOrbit = desiredPositions.getOrbit();
		aperature = new Aperature(1);
		// Shares the aperture object itself with the plot options; Edit Horz/Vert Aperature and
		// the aperture file actions work on this same instance.
		plotOptions.setAperature(aperature);
		scatterPlotDefinition = new ScatterPlotDefinition(1);
		bpmElementUtil = new BPMElementUtil();
		messageWindow.info("Program Started", ApplicationColor.DARK_GREEN);
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Overrides jbInit in JControlsFrame to define GUI
	 */
	protected void jbInit() throws Exception {
		// Menu actions
		double labelAnchor = 0.5;
		double buttonAnchor = 0.5;
		// Each action is built with the text its menu item will show. JMenu.add(Action) creates
		// the item from the action, so the actions must exist before the menus are filled below.
		ReadFileOrbitAction readFileOrbitAction = new ReadFileOrbitAction(
			"Read BPM Orbit File");
		WriteFileOrbitAction writeFileOrbitAction = new WriteFileOrbitAction(
			"Write BPM Orbit File");
		ProtectFileOrbitAction protectFileOrbitAction = new ProtectFileOrbitAction(
			"Protect BPM Orbit File");
		UnprotectFileOrbitAction unprotectFileOrbitAction = new UnprotectFileOrbitAction(
			"Unprotect BPM Orbit File");
		DeleteFileOrbitAction deleteFileOrbitAction = new DeleteFileOrbitAction(
			"Delete BPM Orbit File");
		RefOrbitFromOrbitAction refOrbitFromOrbitAction = new RefOrbitFromOrbitAction(
			"Make present Orbit the Reference Orbit");
		ReadFileRefOrbitAction readFileRefOrbitAction = new ReadFileRefOrbitAction(
			"Read Reference BPM Orbit File");
		WriteFileRefOrbitAction writeFileRefOrbitAction = new WriteFileRefOrbitAction(
			"Write Reference BPM Orbit File");
		// Created here because the listener on the next line and the embedded tables below all
		// take plotOptions, and the constructor body relies on it existing.
		plotOptions = new PlotOptions400Mev();
		// The listener's constructor registers itself with plotOptions, so no reference is kept
		// here; it must come after plotOptions is assigned.
		new PlotOptionsOrbitSubtractChangeListener();
		PlotLimitsAction plotLimitsAction = new PlotLimitsAction(
			"Plot Limits Table");
		PlotOrbitElementsAction plotOrbitElementsAction = new PlotOrbitElementsAction(
			"Plot Orbit Elements Table");
		PlotMiscOptionsAction plotMiscOptionsAction = new PlotMiscOptionsAction(
			"Misc Options Table");
		ReadFilePlotOptionsAction readFilePlotOptionsAction = new ReadFilePlotOptionsAction(
			"Read Plot Options File");
		WriteFilePlotOptionsAction writeFilePlotOptionsAction = new WriteFilePlotOptionsAction(
			"Write Plot Options File");
		ProtectFilePlotOptionsAction protectFilePlotOptionsAction = new ProtectFilePlotOptionsAction(
			"Protect Plot Options File");
		UnprotectFilePlotOptionsAction unprotectFilePlotOptionsAction = new UnprotectFilePlotOptionsAction(
			"Unprotect Plot Options File");
		DeleteFilePlotOptionsAction deleteFilePlotOptionsAction = new DeleteFilePlotOptionsAction(
			"Delete Plot Options File");
		ListLineElementsAction listLineElementsAction = new ListLineElementsAction(
			"List Line Elements");
		EditDesiredPositionsAction editDesiredPositionsAction = new EditDesiredPositionsAction(
			"Edit Desired Positions");
		UseOrbitAsDesiredPosAction useOrbitAsDesiredPosAction = new UseOrbitAsDesiredPosAction(
			"Use Present Orbit as Desired Positions");
		ReadFileDesiredPositionsAction readFileDesiredPositionsAction = new ReadFileDesiredPositionsAction(
			"Read Desired Positions File");
		WriteFileDesiredPositionsAction writeFileDesiredPositionsAction = new WriteFileDesiredPositionsAction(
			"Write Desired Positions File");
		ProtectFileDesiredPositionsAction protectFileDesiredPositionsAction = new ProtectFileDesiredPositionsAction(
			"Protect Desired Positions File");
		UnprotectFileDesiredPositionsAction unprotectFileDesiredPositionsAction = new UnprotectFileDesiredPositionsAction(
			"Unprotect Desired Positions File");
		DeleteFileDesiredPositionsAction deleteFileDesiredPositionsAction = new DeleteFileDesiredPositionsAction(
			"Delete Desired Positions File");
		EditHorzAperatureAction editHorzAperatureAction = new EditHorzAperatureAction(
			"Edit Horz Aperature");
		EditVertAperatureAction editVertAperatureAction = new EditVertAperatureAction(
			"Edit Vert Aperature");
		ReadFileAperatureAction readFileAperatureAction = new ReadFileAperatureAction(
			"Read Aperature File");
		WriteFileAperatureAction writeFileAperatureAction = new WriteFileAperatureAction(
			"Write Aperature File");
		ProtectFileAperatureAction protectFileAperatureAction = new ProtectFileAperatureAction(
			"Protect Aperature File");
		UnprotectFileAperatureAction unprotectFileAperatureAction = new UnprotectFileAperatureAction(
			"Unprotect Aperature File");
		DeleteFileAperatureAction deleteFileAperatureAction = new DeleteFileAperatureAction(
			"Delete Aperature File");
		DaqClockEventAction daqClockEventAction = new DaqClockEventAction(
			"Plot Clock Event");
		ScatterPlotDefinitionAction scatterPlotDefinitionAction = new ScatterPlotDefinitionAction(
			"Scatter Plot Definition Table");
		ScatterPlotOptionsAction scatterPlotOptionsAction = new ScatterPlotOptionsAction(
			"Scatter Plot Options Table");
		ScatterPlotInitializeAction scatterPlotInitializeAction = new ScatterPlotInitializeAction(
			"Initialize (\"zero\") Definitions");
		ScatterPlotDefaultAction scatterPlotDefaultAction = new ScatterPlotDefaultAction(
			"Default Scatter Plot Definition (file 1)");
		ReadFileScatPlotDefAction readFileScatPlotDefAction = new ReadFileScatPlotDefAction(
			"Read Scatter Plot Definition File");
		WriteFileScatPlotDefAction writeFileScatPlotDefAction = new WriteFileScatPlotDefAction(
			"Write Scatter Plot Definition File");
		ProtectFileScatPlotDefAction protectFileScatPlotDefAction = new ProtectFileScatPlotDefAction(
			"Protect Scatter Plot Definition File");
		UnprotectFileScatPlotDefAction unprotectFileScatPlotDefAction = new UnprotectFileScatPlotDefAction(
			"Unprotect Scatter Plot Definition File");
		DeleteFileScatPlotDefAction deleteFileScatPlotDefAction = new DeleteFileScatPlotDefAction(
			"Delete Scatter Plot Definition File");

		// Contruct the frame GUI components
		this.getContentPane().setLayout(new BorderLayout());
		topPanel = new WhiteJPanel();
		topPanel.setLayout(new BorderLayout());
		topMenuBar = new JMenuBar();
		topMenuBar.setBackground(Color.WHITE);
		topPanel.add(topMenuBar, BorderLayout.NORTH);
		orbitMenu = new JMenu("Orbit");
		topMenuBar.add(orbitMenu);
		// Each returned JMenuItem is kept in a field. The behaviour itself lives in the action
		// objects.
		readFileOrbitItem = orbitMenu.add(readFileOrbitAction);
		writeFileOrbitItem = orbitMenu.add(writeFileOrbitAction);
		protectFileOrbitItem = orbitMenu
			.add(protectFileOrbitAction);
		unprotectFileOrbitItem = orbitMenu
			.add(unprotectFileOrbitAction);
		deleteFileOrbitItem = orbitMenu
			.add(deleteFileOrbitAction);
		orbitMenu.addSeparator();
		refOrbitFromOrbitItem = orbitMenu
			.add(refOrbitFromOrbitAction);
		readFileRefOrbitItem = orbitMenu
			.add(readFileRefOrbitAction);
		writeFileRefOrbitItem = orbitMenu
			.add(writeFileRefOrbitAction);
		plotOptionsMenu = new JMenu("Plot Options");
		topMenuBar.add(plotOptionsMenu);
		plotOrbitElementsItem = plotOptionsMenu
			.add(plotOrbitElementsAction);
		plotLimitsItem = plotOptionsMenu.add(plotLimitsAction);
		plotMiscOptionsItem = plotOptionsMenu
			.add(plotMiscOptionsAction);
		plotOptionsMenu.addSeparator();
		readFilePlotOptionsItem = plotOptionsMenu
			.add(readFilePlotOptionsAction);
		writeFilePlotOptionsItem = plotOptionsMenu
			.add(writeFilePlotOptionsAction);
		protectFilePlotOptionsItem = plotOptionsMenu
			.add(protectFilePlotOptionsAction);
		unprotectFilePlotOptionsItem = plotOptionsMenu
			.add(unprotectFilePlotOptionsAction);
		deleteFilePlotOptionsItem = plotOptionsMenu
			.add(deleteFilePlotOptionsAction);
		constantsMenu = new JMenu("Constants");
		topMenuBar.add(constantsMenu);
		listLineElementsItem = constantsMenu
			.add(listLineElementsAction);
		constantsMenu.addSeparator();
		editDesiredPositionsItem = constantsMenu
			.add(editDesiredPositionsAction);
		useOrbitAsDesiredPosItem = constantsMenu
			.add(useOrbitAsDesiredPosAction);
		readFileDesiredPositionsItem = constantsMenu
			.add(readFileDesiredPositionsAction);
		writeFileDesiredPositionsItem = constantsMenu
			.add(writeFileDesiredPositionsAction);
		protectFileDesiredPositionsItem = constantsMenu
			.add(protectFileDesiredPositionsAction);
		unprotectFileDesiredPositionsItem = constantsMenu
			.add(unprotectFileDesiredPositionsAction);
		deleteFileDesiredPositionsItem = constantsMenu
			.add(deleteFileDesiredPositionsAction);
		constantsMenu.addSeparator();
		editHorzAperatureItem = constantsMenu
			.add(editHorzAperatureAction);
		editVertAperatureItem = constantsMenu
			.add(editVertAperatureAction);
		readFileAperatureItem = constantsMenu
			.add(readFileAperatureAction);
		writeFileAperatureItem = constantsMenu
			.add(writeFileAperatureAction);
		protectFileAperatureItem = constantsMenu
			.add(protectFileAperatureAction);
		unprotectFileAperatureItem = constantsMenu
			.add(unprotectFileAperatureAction);
		deleteFileAperatureItem = constantsMenu
			.add(deleteFileAperatureAction);
		eventMenu = new JMenu("Plot Event");
		daqClockEventItem = eventMenu.add(daqClockEventAction);
		topMenuBar.add(eventMenu);
		scatterPlotMenu = new JMenu("Scatter Plot");
		scatterPlotDefinitionItem = scatterPlotMenu
			.add(scatterPlotDefinitionAction);
		scatterPlotOptionsItem = scatterPlotMenu
			.add(scatterPlotOptionsAction);
		scatterPlotInitializeItem = scatterPlotMenu
			.add(scatterPlotInitializeAction);
		scatterPlotDefaultItem = scatterPlotMenu
			.add(scatterPlotDefaultAction);
		scatterPlotMenu.addSeparator();
		readFileScatPlotDefItem = scatterPlotMenu
			.add(readFileScatPlotDefAction);
		writeFileScatPlotDefItem = scatterPlotMenu
			.add(writeFileScatPlotDefAction);
		protectFileScatPlotDefItem = scatterPlotMenu
			.add(protectFileScatPlotDefAction);
		unprotectFileScatPlotDefItem = scatterPlotMenu
			.add(unprotectFileScatPlotDefAction);
		deleteFileScatPlotDefItem = scatterPlotMenu
			.add(deleteFileScatPlotDefAction);
		topMenuBar.add(scatterPlotMenu);
		timePanel = new WhiteJPanel();
		timePanel.setLayout(new BorderLayout());
		// Stays as this text until Updater first runs about three seconds after construction.
		timeLabel = new JLabel("No Data Yet");
		timePanel.add(timeLabel, BorderLayout.CENTER);
		topPanel.add(timePanel, BorderLayout.CENTER);
		this.getContentPane().add(topPanel, BorderLayout.NORTH);

		// Control Panel
		controlPanel = new WhiteJPanel();
		GridBagLayout gridBagLayoutControlPanel = new GridBagLayout();
		controlPanel.setLayout(gridBagLayoutControlPanel);
		// One constraints object is reused for every component in this panel.
		// GridBagLayout.setConstraints stores a copy, so changing gridx or gridy afterwards for
		// the next component does not move earlier ones.
		GridBagConstraints gridBagConstraintsControlPanel = new GridBagConstraints();
		gridBagConstraintsControlPanel.weightx = labelAnchor;
		gridBagConstraintsControlPanel.weighty = buttonAnchor;
		int gridx = 0;
		int gridy = 0;
		int gridWidth = 1;
		JLabel namelabel = new JLabel("400 Mev Line BPM Display");
		Font font = namelabel.getFont();
		// Makes the title 4 points larger than the label's default font size.
		font = font.deriveFont(font.getSize() + 4.0f);
		namelabel.setFont(font);
		gridBagConstraintsControlPanel.gridx = gridx;
		gridBagConstraintsControlPanel.gridy = gridy;
		gridBagConstraintsControlPanel.gridwidth = gridWidth;
		gridBagLayoutControlPanel.setConstraints(namelabel,
			gridBagConstraintsControlPanel);
		controlPanel.add(namelabel);
		// gridy counts the control panel's rows: the title is row 0, the orbit button row is row 1
		// and the option tables are row 2.
		gridy = gridy + 1;

		// Plot Orbit Panel
		plotOrbitPanel = new WhiteJPanel();
		GridBagLayout displayOrbitGridbag = new GridBagLayout();
		plotOrbitPanel.setLayout(displayOrbitGridbag);
		GridBagConstraints displayOrbitConstraints = new GridBagConstraints();
		displayOrbitConstraints.weightx = labelAnchor;
		displayOrbitConstraints.weighty = buttonAnchor;
		// Gives each control in the button row a 10-pixel margin on every side.
		displayOrbitConstraints.insets = new Insets(10, 10, 10, 10);
		int orbitGridy = 0;
		displayOrbitConstraints.gridwidth = 1;
		displayOrbitConstraints.gridy = orbitGridy;
		displayOrbitConstraints.gridx = 0;
		// The four buttons take columns 0 to 3 of row 0, and the two selector panels take columns
		// 4 and 5.
		plotOrbitButton = new JButton("Plot Orbit");
		displayOrbitGridbag.setConstraints(plotOrbitButton,
			displayOrbitConstraints);
		PlotOrbitListener plotOrbitListener = new PlotOrbitListener();
		plotOrbitButton.addActionListener(plotOrbitListener);
		plotOrbitPanel.add(plotOrbitButton);
		displayOrbitConstraints.gridwidth = 1;
		displayOrbitConstraints.gridy = orbitGridy;
		displayOrbitConstraints.gridx = 1;
		replotOrbitButton = new JButton("Replot Orbit");
		displayOrbitGridbag.setConstraints(replotOrbitButton,
			displayOrbitConstraints);
		ReplotOrbitListener replotOrbitListener = new ReplotOrbitListener();
		replotOrbitButton.addActionListener(replotOrbitListener);
		plotOrbitPanel.add(replotOrbitButton);
		displayOrbitConstraints.gridwidth = 1;
		displayOrbitConstraints.gridy = orbitGridy;
		displayOrbitConstraints.gridx = 2;
		plotOrbitEventButton = new JButton("Plot Orbit On Event");
		displayOrbitGridbag.setConstraints(plotOrbitEventButton,
			displayOrbitConstraints);
		PlotOrbitEventListener plotOrbitEventListener = new PlotOrbitEventListener();
		plotOrbitEventButton.addActionListener(plotOrbitEventListener);
		plotOrbitPanel.add(plotOrbitEventButton);
		displayOrbitConstraints.gridwidth = 1;
		displayOrbitConstraints.gridy = orbitGridy;
		displayOrbitConstraints.gridx = 3;
		plotOrbitFileButton = new JButton("Plot Orbit From File");
		displayOrbitGridbag.setConstraints(plotOrbitFileButton,
			displayOrbitConstraints);
		PlotOrbitFileListener plotOrbitFileListener = new PlotOrbitFileListener();
		plotOrbitFileButton.addActionListener(plotOrbitFileListener);
		plotOrbitPanel.add(plotOrbitFileButton);
		displayOrbitConstraints.gridwidth = 1;
		displayOrbitConstraints.gridy = orbitGridy;
		displayOrbitConstraints.gridx = 4;
		// GridLayout(0, 1) stacks the caption label above the combo box in a single column.
		blmDAQTypeSelectPanel = new JPanel(new GridLayout(0, 1));
		displayOrbitGridbag.setConstraints(blmDAQTypeSelectPanel,
			displayOrbitConstraints);
		blmDAQTypeSelectPanel.add(new JLabel("BLM Type"));
		blmDAQTypeSelect = new JComboBox();
		String[] blmDAQTypes = LineElementArrays.getblmDAQTypes();
		for (int i = 0; i < blmDAQTypes.length; i++) {
			blmDAQTypeSelect.addItem(blmDAQTypes[i]);
		}
		// The listener is added only after the items. Adding the first item to an empty combo box
		// selects it automatically, and that selection must not overwrite the stored BLM type. The
		// setSelectedItem call that follows fires the listener, which writes the current type back
		// unchanged.
		blmDAQTypeSelect.addActionListener(new blmDAQTypeSelectListener());
		blmDAQTypeSelect.setSelectedItem(LineElementArrays.getblmDAQType());
		blmDAQTypeSelectPanel.add(blmDAQTypeSelect);
		plotOrbitPanel.add(blmDAQTypeSelectPanel);
		displayOrbitConstraints.gridwidth = 1;
		displayOrbitConstraints.gridy = orbitGridy;
		displayOrbitConstraints.gridx = 5;
		boosterEffSelectPanel = new JPanel(new GridLayout(0, 1));
		displayOrbitGridbag.setConstraints(boosterEffSelectPanel,
			displayOrbitConstraints);
		boosterEffSelectPanel.add(new JLabel("Booster Efficiency"));
		boosterEffSelect = new JComboBox();
		LineElementArray boosterEffs = LineElementArrays.boosterEffArray;
		String[] boosterEffDevices = new String[boosterEffs.size()];
		LineElement boosterEffDevice;
		// The loop length comes from boosterEffs.size(); the array only sets the count, and each
		// device name goes straight into the combo box.
		for (int i = 0; i < boosterEffDevices.length; i++) {
			boosterEffDevice = boosterEffs.get(i);
			boosterEffSelect.addItem(boosterEffDevice.getName());
		}
		boosterEffSelect.addActionListener(new boosterEffSelectListener());
		// At this point plotOptions still holds its freshly constructed values; the constructor
		// selects again after readDB(1).
		boosterEffSelect.setSelectedItem(plotOptions.getBoosterEffDevice());
		boosterEffSelectPanel.add(boosterEffSelect);
		plotOrbitPanel.add(boosterEffSelectPanel);

		gridBagConstraintsControlPanel.gridx = gridx;
		gridBagConstraintsControlPanel.gridy = gridy;
		gridBagConstraintsControlPanel.gridwidth = gridWidth;
		gridBagLayoutControlPanel.setConstraints(plotOrbitPanel,
			gridBagConstraintsControlPanel);
		controlPanel.add(plotOrbitPanel);
		gridy = gridy + 1;

		// Options Panel
		optionsPanel = new WhiteJPanel();
		GridBagLayout gridBagLayoutOptionsPanel = new GridBagLayout();
		optionsPanel.setLayout(gridBagLayoutOptionsPanel);
		GridBagConstraints gridBagConstraintsOptionsPanel = new GridBagConstraints();
		gridBagConstraintsOptionsPanel.weightx = labelAnchor;
		gridBagConstraintsOptionsPanel.weighty = buttonAnchor;
		int optionsGridy = 0;
		gridBagConstraintsOptionsPanel.gridwidth = 1;
		gridBagConstraintsOptionsPanel.gridy = optionsGridy;
		gridBagConstraintsOptionsPanel.gridx = 0;
		// Anchoring at NORTH aligns the top edges of the three option tables when they differ in
		// height.
		gridBagConstraintsOptionsPanel.anchor = GridBagConstraints.NORTH;
		// Plot Orbit Elements Table
		GridBagLayout plotOrbitElementsGridBagLayout = new GridBagLayout();
		GridBagConstraints plotOrbitElementsGridBagConstraints = new GridBagConstraints();
		plotOrbitElementsGridBagConstraints.gridx = 0;
		plotOrbitElementsGridBagConstraints.gridy = 0;
		plotOrbitElementsGridBagConstraints.gridwidth = 1;
		JPanel plotOrbitElementsPanel = new WhiteJPanel(
			plotOrbitElementsGridBagLayout);
		JLabel plotOrbitElementsLabel = new JLabel("Plot Orbit Elements");
		plotOrbitElementsGridBagLayout.setConstraints(
			plotOrbitElementsLabel, plotOrbitElementsGridBagConstraints);
		plotOrbitElementsPanel.add(plotOrbitElementsLabel);
		// Works on the same plotOptions object as the dialog opened from the Plot Options menu, so
		// both views edit the same settings.
		PlotOrbitElementJTable plotOrbitElementJTable = new PlotOrbitElementJTable(
			plotOptions);
		plotOrbitElementsGridBagConstraints.gridy = 1;
		plotOrbitElementsGridBagLayout.setConstraints(
			plotOrbitElementJTable, plotOrbitElementsGridBagConstraints);
		plotOrbitElementsPanel.add(plotOrbitElementJTable);
		gridBagLayoutOptionsPanel.setConstraints(plotOrbitElementsPanel,
			gridBagConstraintsOptionsPanel);
		optionsPanel.add(plotOrbitElementsPanel);
		gridBagConstraintsOptionsPanel.gridwidth = 1;
		gridBagConstraintsOptionsPanel.gridy = optionsGridy;
		gridBagConstraintsOptionsPanel.gridx = 1;
		// Plot Limits Table
		GridBagLayout plotLimitsGridBagLayout = new GridBagLayout();
		GridBagConstraints plotLimitsGridBagConstraints = new GridBagConstraints();
		plotLimitsGridBagConstraints.gridx = 0;
		plotLimitsGridBagConstraints.gridy = 0;
		plotLimitsGridBagConstraints.gridwidth = 1;
		JPanel plotLimitsPanel = new WhiteJPanel(plotLimitsGridBagLayout);
		JLabel plotLimitsLabel = new JLabel("Plot Limits");
		plotLimitsGridBagLayout.setConstraints(plotLimitsLabel,
			plotLimitsGridBagConstraints);
		plotLimitsPanel.add(plotLimitsLabel);
		plotLimitsGridBagConstraints.gridwidth = 1;
		plotLimitsGridBagConstraints.gridy = 1;
		plotLimitsGridBagConstraints.gridx = 0;
		PlotLimits400MevJTable plotLimits400MevJTable = new PlotLimits400MevJTable(
			plotOptions.getLimits());
		plotLimitsGridBagLayout.setConstraints(plotLimits400MevJTable,
			plotLimitsGridBagConstraints);
		plotLimitsPanel.add(plotLimits400MevJTable);
		gridBagLayoutOptionsPanel.setConstraints(plotLimitsPanel,
			gridBagConstraintsOptionsPanel);
		optionsPanel.add(plotLimitsPanel);
		gridBagConstraintsOptionsPanel.gridwidth = 1;
		gridBagConstraintsOptionsPanel.gridy = optionsGridy;
		gridBagConstraintsOptionsPanel.gridx = 2;
		// Misc Plot Options Table
		GridBagLayout miscPlotOptionsGridBagLayout = new GridBagLayout();
		GridBagConstraints miscPlotOptionsGridBagConstraints = new GridBagConstraints();
		miscPlotOptionsGridBagConstraints.gridx = 0;
		miscPlotOptionsGridBagConstraints.gridy = 0;
		miscPlotOptionsGridBagConstraints.gridwidth = 1;
		JPanel miscPlotOptionsPanel = new WhiteJPanel(
			miscPlotOptionsGridBagLayout);
		JLabel miscPlotOptionsLabel = new JLabel("Misc Plot Options");
		plotLimitsGridBagLayout.setConstraints(miscPlotOptionsLabel,
			miscPlotOptionsGridBagConstraints);
		miscPlotOptionsPanel.add(miscPlotOptionsLabel);
		miscPlotOptionsGridBagConstraints.gridwidth = 1;
		miscPlotOptionsGridBagConstraints.gridy = 1;
		miscPlotOptionsGridBagConstraints.gridx = 0;
		// Adds a 20-pixel left margin between the misc options table and the column before it.
		miscPlotOptionsGridBagConstraints.insets = new Insets(0, 20, 0, 0);
		PlotMiscOptionsJTable plotMiscOptionsJTable = new PlotMiscOptionsJTable(
			plotOptions);
		miscPlotOptionsGridBagLayout.setConstraints(plotMiscOptionsJTable,
			miscPlotOptionsGridBagConstraints);
		miscPlotOptionsPanel.add(plotMiscOptionsJTable);
		gridBagLayoutOptionsPanel.setConstraints(miscPlotOptionsPanel,
			gridBagConstraintsOptionsPanel);
		optionsPanel.add(miscPlotOptionsPanel);

		// Complete Control Panel
		gridBagConstraintsControlPanel.gridx = gridx;
		gridBagConstraintsControlPanel.gridy = gridy;
		gridBagConstraintsControlPanel.gridwidth = gridWidth;
		gridBagLayoutControlPanel.setConstraints(optionsPanel,
			gridBagConstraintsControlPanel);
		controlPanel.add(optionsPanel);
		gridy = gridy + 1;

		this.getContentPane().add(controlPanel, BorderLayout.CENTER);

		// Message panel
		WhiteJPanel messagePanel = new WhiteJPanel();
		GridBagLayout gridBagLayoutMessagePanel = new GridBagLayout();
		messagePanel.setLayout(gridBagLayoutMessagePanel);
		GridBagConstraints gridBagConstraintsMessagePanel = new GridBagConstraints();
		gridBagConstraintsMessagePanel.weightx = labelAnchor;
		gridBagConstraintsMessagePanel.weighty = buttonAnchor;
		gridx = 0;
		gridy = 0;
		gridWidth = 1;
		JLabel messageLabel = new JLabel("Messages");
		gridBagConstraintsMessagePanel.gridx = gridx;
		gridBagConstraintsMessagePanel.gridy = gridy;
		gridBagConstraintsMessagePanel.gridwidth = gridWidth;
		gridBagLayoutMessagePanel.setConstraints(messageLabel,
			gridBagConstraintsMessagePanel);
		messagePanel.add(messageLabel);
		gridy = gridy + 1;
		// The constructor and every listener report status through this window, so it must exist
		// before any of them run.
		messageWindow = new ApplicationMessageWindow(6, 80);
		gridBagConstraintsMessagePanel.gridx = gridx;
		gridBagConstraintsMessagePanel.gridy = gridy;
		gridBagConstraintsMessagePanel.gridwidth = gridWidth;
		gridBagLayoutMessagePanel.setConstraints(messageWindow,
			gridBagConstraintsMessagePanel);
		messagePanel.add(messageWindow);
		gridy = gridy + 1;
		this.getContentPane().add(messagePanel, BorderLayout.SOUTH);

		// Lets daeStatusChange stop acquisition when the DAE connection changes away from
		// connected.
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
		// Only the window state holders are created here. The graphics windows themselves are
		// built lazily by PlotOrbitDataReceive when the first orbit needs them.
		fwDataOrbitPlot = new FWData();
		fwMeanOrbitPlot = new FWData();
		fwDataScatterPlot = new FWData();
		// Clears keyboard focus so that no component in the new frame starts out focused.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
			.clearGlobalFocusOwner();
	}

	/**
	 * Safe close for application
	 */
	protected void safeClose() {
		// Acquisition is stopped first so that no callback runs while the options are saved and
		// the frame closes.
		if (readTotalOrbitIndiv != null)
			readTotalOrbitIndiv.stop();
		System.out.println("Display400MevLineBPM safe close");
		// Saves the current plot options, including the booster efficiency device, to file 1 with
		// this label; the constructor reads file 1 on the next start.
		plotOptions.writeDB(1, "Last Program Close");
		super.safeClose();
	}

	/**
	 * Overrides parent getDefaultSize()
	 */
	public Dimension getDefaultSize() {

		// Default frame size is 900 pixels wide and 700 high.
		return new Dimension(900, 700);
	}

	/**
	 * createJTableDialog Constructs a modal dialog. Table is placed in the
	 * BorderLayout.CENTER and an OK panel is placed in the
	 * BorderLayout.SOUTH. A preferred viewport size of table is set 20
	 * pixels less than dialog height to make room for the OK panel.
	 * 
	 * @param jtable
	 *            JTable
	 * @param label
	 *            String
	 * @param size
	 *            Dimension
	 */
	public void createJTableDialog(JTable jtable, String label,
		final Dimension size) {
		// The dialog is modal, so setVisible(true) at the end does not return until the user
		// presses OK or closes the window.
		final JDialog dialog = new JDialog(this, label, true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(size);
		dialog.setBackground(Color.white);
		dialog.getContentPane().setLayout(new BorderLayout());
		// For example, the Plot Limits dialog at 300x225 gives the table a 300x205 viewport.
		// Unlike the scroll-pane variant, the table is placed directly in the content pane without
		// a scroll pane.
		jtable.setPreferredScrollableViewportSize(new Dimension(dialog
			.getWidth(), dialog.getHeight() - 20));
		jtable.setBackground(Color.white);
		dialog.getContentPane().add(jtable, BorderLayout.CENTER);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding and then disposing ends the modal wait in createJTableDialog and releases
				// the dialog's resources; closing through the window frame disposes it as well.
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		JPanel okCancelPanel = new WhiteJPanel();
		okCancelPanel.add(okButton);
		dialog.getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * createJTableDialogScrollPane Constructs a modal dialog. Table is placed
	 * in a scroll pane in the BorderLayout.CENTER and an OK panel is placed
	 * in the BorderLayout.SOUTH.
	 * 
	 * @param jtable
	 *            JTable
	 * @param label
	 *            String
	 * @param size
	 *            Dimension
	 */
	public void createJTableDialogScrollPane(JTable jtable, String label,
		final Dimension size) {
		final JDialog dialog = new JDialog(this, label, true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(size);
		dialog.getContentPane().setLayout(new BorderLayout());
		// Wrapping the table in a JScrollPane lets long tables, such as the line element list or
		// the scatter plot definition, scroll inside the fixed dialog size.
		JScrollPane jscrollpane = new JScrollPane(jtable);
		Dimension tableDimension = new Dimension();
		// Leaves 10 pixels of width and 50 of height for the borders and the OK panel; for
		// example, Desired Positions at 400x300 gives a 390x250 viewport.
		tableDimension.setSize(size.getWidth() - 10, size.getHeight() - 50);
		jtable.setPreferredScrollableViewportSize(tableDimension);
		dialog.getContentPane().add(jscrollpane, BorderLayout.CENTER);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		JPanel okCancelPanel = new WhiteJPanel();
		okCancelPanel.add(okButton);
		dialog.getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Settings-lock changes do not affect this display.
	 */
	public void settingsLockChange(boolean lockFlag) {
	}

	/**
	 * DAE exceptions are ignored
	 * 
	 * @param e
	 *            Exception
	 */
	public void daeException(Exception e) {
	}

	/**
	 * If connection to DAE fails stop acquisition
	 * 
	 * @param oldStatus
	 *            previous DAE status
	 * @param newStatus
	 *            current DAE status
	 */
	public void daeStatusChange(short oldStatus, short newStatus) {
		// Any new status other than DAE_CONNECTED stops the running read and leaves on-event mode.
		// The Plot Orbit On Event button then starts a new acquisition on its next press instead of
		// stopping one.
		if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
			if (readTotalOrbitIndiv != null)
				readTotalOrbitIndiv.stop();
			if (plotOrbitEvent) {
				plotOrbitEvent = false;
				messageWindow.info("Plot Orbit on Event Stopped",
					ApplicationColor.DARK_GREEN);
			}
		}
	}

	/**
	 * Runs a TimerTask once a second used for the time/date shown at the top of
	 * the application window
	 */
	class Updater extends TimerTask {
		/**
		 * Update the time panel to show the current date and time
		 */
		public void run() {
			// Runs on the Timer thread each second and reformats the current time with the shared
			// date format.
			timeLabel.setText(simpleDateFormat.format(new Date()));
		}
	}

	/**
	 * Listens for Plot Orbit JButtons
	 */
	class PlotOrbitListener implements ActionListener {
		/**
		 * Acts on the Plot Orbit JButton
		 */
		public void actionPerformed(ActionEvent e) {
			// The source check lets this listener ignore events from any other component it might
			// be attached to.
			if (e.getSource() == plotOrbitButton) {

				// Stops any running read, including on-event acquisition, and leaves on-event
				// mode, so that only one ReadTotalOrbitIndiv is ever active.
				if (readTotalOrbitIndiv != null)
					readTotalOrbitIndiv.stop();
				if (plotOrbitEvent) {
					plotOrbitEvent = false;
					messageWindow.info("Plot Orbit on Event Stopped",
						ApplicationColor.DARK_GREEN);
				}
				// Clearing the flag makes open windows accumulate this orbit with addOrbit instead
				// of redrawing.
				replotOrbitButtonFlag = false;
				TotalOrbitReadCallback plotOrbitDataReceive = new PlotOrbitDataReceive();
				if (readTotalOrbitIndiv != null)
					readTotalOrbitIndiv.stop();
				// Trigger string "I" requests the single read, as opposed to the "E,xx,H" form
				// built for on-event acquisition; the result arrives later through the callback.
				readTotalOrbitIndiv = new ReadTotalOrbitIndiv(
					plotOrbitDataReceive, "I");
			}
		}
	}

	/**
	 * Listens fot Replot Orbit JButton
	 */
	class ReplotOrbitListener implements ActionListener {
		/**
		 * Acts on the Replot Orbit JButton
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == replotOrbitButton) {
				// Statistics restart so that the replotted windows show the mean and spread of
				// this one orbit rather than of every orbit before it.
				horzBPMOrbitStat.zero();
				vertBPMOrbitStat.zero();
				TotalOrbitReadCallback plotOrbitDataReceive = new PlotOrbitDataReceive();
				// With no stored orbit, this branch behaves like Plot Orbit: it leaves on-event
				// mode and starts a fresh single read.
				if (totalOrbitLast == null) {
					replotOrbitButtonFlag = false;
					if (plotOrbitEvent) {
						if (readTotalOrbitIndiv != null)
							readTotalOrbitIndiv.stop();
						plotOrbitEvent = false;
						messageWindow
							.info(
								"Plot Orbit on Event Stopped",
								ApplicationColor.DARK_GREEN);
					}
					replotOrbitButtonFlag = false;
					if (readTotalOrbitIndiv != null)
						readTotalOrbitIndiv.stop();
					readTotalOrbitIndiv = new ReadTotalOrbitIndiv(
						plotOrbitDataReceive, "I");
				} else {
					// Replays the stored raw orbit with error code 0 and the replot flag set, so
					// every open window redraws through initPlot using the current options and
					// subtraction settings. If an orbit is already being processed, the callback
					// returns at once and nothing is redrawn.
					replotOrbitButtonFlag = true;
					plotOrbitDataReceive.totalOrbitDataUpdate(totalOrbitLast,
						0);
				}
			}
		}
	}

	/**
	 * Listens for Plot Orbit on Event JButton
	 */
	class PlotOrbitEventListener implements ActionListener {
		/**
		 * Acts on the Plot Orbit on Event JButton
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == plotOrbitEventButton) {
				replotOrbitButtonFlag = false;
				// The button toggles: while on-event mode is active a press stops it; otherwise
				// the press starts it.
				if (plotOrbitEvent) {
					if (readTotalOrbitIndiv != null)
						readTotalOrbitIndiv.stop();
					plotOrbitEvent = false;
					// Clearing the guard here lets the next acquisition's first orbit be
					// processed, even if a callback was interrupted before reaching its own reset.
					plottingOrbitEvent = false;
					messageWindow.info("Plot Orbit on Event Stopped",
						ApplicationColor.DARK_GREEN);
				} else {
					// Statistics are cleared and the re-entry guard is reset before the checks
					// below. A press rejected by those checks therefore still clears the
					// statistics.
					horzBPMOrbitStat.zero();
					vertBPMOrbitStat.zero();
					plottingOrbitEvent = false;
					// Uses clock event index 0 from plotOptions, which the Plot Clock Event dialog
					// edits; a value changed there takes effect on the next start.
					int clockEvent = plotOptions.getDaqClockEvent(0);
					// Only values from 0 to 0xFF are accepted; anything else returns with no
					// message and without starting acquisition.
					if (clockEvent < 0 || clockEvent > 0XFF)
						return;
					// Acquisition is not started without a DAE connection, and a warning is shown
					// in both the console and the message window.
					if (!ApplicationManager.getDaeSupport().isConnected()) {
						String messageString = "Not Connected to a DAE---Please connect";
						System.out.println(messageString);
						messageWindow
							.warning(messageString, Color.RED);
						return;
					}
					TotalOrbitReadCallback plotOrbitDataReceive = new PlotOrbitDataReceive();
					if (readTotalOrbitIndiv != null) {
						readTotalOrbitIndiv.stop();
					}
					// Builds a two-digit lowercase hex event code: 10 gives "a", padded to "0a",
					// so the trigger becomes "E,0a,H"; 43 gives "2b" and the trigger "E,2b,H".
					String clockEventHex = Integer.toHexString(clockEvent);
					if (clockEvent < 0X10)
						clockEventHex = "0" + clockEventHex;
					String triggerString = "E," + clockEventHex + ",H";
					readTotalOrbitIndiv = new ReadTotalOrbitIndiv(
						plotOrbitDataReceive, triggerString);
					// The flag is set only after the reader has been created, so the early returns
					// above leave the button in its start state.
					plotOrbitEvent = true;
					messageWindow.info("Plot Orbit on Event Started",
						ApplicationColor.DARK_GREEN);
				}
			}
		}
	}

	/**
	 * Listens for Plot Orbit JButtone from File
	 * 
	 */
	class PlotOrbitFileListener implements ActionListener {
		/**
		 * Acts on the Plot Orbit JButton from File
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == plotOrbitFileButton) {
				replotOrbitButtonFlag = false;
				// Asks the user for a file number. Any value of zero or below aborts before the
				// stored orbit is touched.
				int ndbf = totalOrbitLast.selectFile(DBSimpleFile.BY_FILE,
					false);
				if (ndbf <= 0)
					return;
				// Loads into totalOrbitLast in place and plots it as a new orbit. The statistics
				// are not zeroed here, so this orbit is added to whatever they already hold.
				totalOrbitLast.readDB(ndbf);
				PlotOrbitDataReceive plotOrbitDataReceive = new PlotOrbitDataReceive();
				plotOrbitDataReceive.totalOrbitDataUpdate(totalOrbitLast, 0);
			}

		}
	}

	class blmDAQTypeSelectListener implements ActionListener {
		/**
		 * Acts on the BLM DAQ Type Select selection
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == blmDAQTypeSelect) {
				// Writes to static state in LineElementArrays, so the choice is visible to every
				// user of that class, not just this frame.
				LineElementArrays.setblmDAQType((String) blmDAQTypeSelect
					.getSelectedItem());
			}
		}
	}

	class boosterEffSelectListener implements ActionListener {
		/**
		 * Acts on the Booster efficiency device selection
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == boosterEffSelect) {
				// Stores the device in plotOptions, where it is saved by Write Plot Options File
				// and on safe close.
				plotOptions.setBoosterEffDevice((String) boosterEffSelect
					.getSelectedItem());
			}
		}
	}

	/**
	 * Action to read a BPM Orbit from a file
	 */
	class ReadFileOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Read BPM Orbit From File Action
		 * 
		 * @param name
		 *            Name of the Action
		 */
		public ReadFileOrbitAction(String name) {
			super(name);
		}

		/**
		 * What the Read BPM Orbit from file action does
		 */
		public void actionPerformed(ActionEvent e) {
			// Loads the file into totalOrbitLast without plotting it. The statistics are zeroed
			// because the stored orbit has changed; the orbit appears on the next Replot Orbit.
			int ndbf = totalOrbitLast.selectFile(DBSimpleFile.BY_FILE, false);
			totalOrbitLast.readDB(ndbf);
			horzBPMOrbitStat.zero();
			vertBPMOrbitStat.zero();
		}
	}

	/**
	 * Action to write the present BPM orbit to a file
	 */
	class WriteFileOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Write BPM Orbit To File Action
		 * 
		 * @param name
		 *            Name of the Action
		 */
		public WriteFileOrbitAction(String name) {
			super(name);
		}

		/**
		 * What the Write BPM Orbit To File action does
		 */
		public void actionPerformed(ActionEvent e) {
			// The write actions are the only ones that pass true as the second argument of
			// selectFile; read, protect, unprotect and delete pass false.
			int ndbf = totalOrbitLast.selectFile(DBSimpleFile.BY_FILE, true);
			totalOrbitLast.writeDB(ndbf);
		}
	}

	/**
	 * Action to protect an orbit file
	 */
	class ProtectFileOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Protect BPM Orbit File Action
		 * 
		 * @param name
		 *            Name of the Action
		 */
		public ProtectFileOrbitAction(String name) {
			super(name);
		}

		/**
		 * What the Protect BPM Orbit File action does
		 */
		public void actionPerformed(ActionEvent e) {
			int ndbf = totalOrbitLast.selectFile(DBSimpleFile.BY_FILE, false);
			// Marks the chosen orbit file as protected; Unprotect passes false to the same call.
			totalOrbitLast.changeDBProtection(ndbf, true);
		}
	}

	/**
	 * Action to unprotect an orbit file
	 */
	class UnprotectFileOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Unprotect BPM Orbit File Action
		 * 
		 * @param name
		 *            Name of the Action
		 */
		public UnprotectFileOrbitAction(String name) {
			super(name);
		}

		/**
		 * What the Unprotect BPM Orbit File action does
		 */
		public void actionPerformed(ActionEvent e) {
			int ndbf = totalOrbitLast.selectFile(DBSimpleFile.BY_FILE, false);
			totalOrbitLast.changeDBProtection(ndbf, false);
		}
	}

	/**
	 * Action to delete a BPM Orbit file
	 */
	class DeleteFileOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Delete BPM Orbit File Action
		 * 
		 * @param name
		 *            Name of the Action
		 */
		public DeleteFileOrbitAction(String name) {
			super(name);
		}

		/**
		 * What the Delete BPM Orbit File action does
		 */
		public void actionPerformed(ActionEvent e) {
			int ndbf = totalOrbitLast.selectFile(DBSimpleFile.BY_FILE, false);
			// Deletes the chosen orbit file, passing true as the second argument as every delete
			// action in this frame does.
			totalOrbitLast.deleteDB(ndbf, true);
		}
	}

	class RefOrbitFromOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Make present Orbit the Reference Orbit Action
		 * 
		 * @param name
		 *            Name of Action
		 */
		public RefOrbitFromOrbitAction(String name) {
			super(name);
		}

		/**
		 * What Make present Orbit the Reference Orbit action does
		 */
		public void actionPerformed(ActionEvent e) {
			// Cloning keeps the reference separate from totalOrbitLast, which the file actions
			// load into in place. Without the clone, reading an orbit file would also change the
			// reference.
			referenceOrbit = (TotalOrbit) totalOrbitLast.clone();
			messageWindow.info("Reference Orbit Established",
				ApplicationColor.DARK_GREEN);
		}
	}

	/**
	 * Action to read the Reference Orbit from a file
	 */
	class ReadFileRefOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Read Reference BPM Orbit File Action
		 * 
		 * @param name
		 *            Name of the Action
		 */
		public ReadFileRefOrbitAction(String name) {
			super(name);
		}

		/**
		 * What the Read Reference BPM Orbit from file action does
		 */
		public void actionPerformed(ActionEvent e) {
			// Reads into the existing referenceOrbit object, the same instance the graphics
			// windows already hold. The confirmation message is shown whatever file number was
			// chosen.
			int ndbf = referenceOrbit.selectFile(DBSimpleFile.BY_FILE, false);
			referenceOrbit.readDB(ndbf);
			messageWindow.info("Reference Orbit Established",
				ApplicationColor.DARK_GREEN);
		}
	}

	/**
	 * Action to write the Reference Orbit to a file
	 */
	class WriteFileRefOrbitAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		/**
		 * Constructs Write Reference BPM Orbit To File Action
		 * 
		 * @param name
		 *            Name of the Action
		 */
		public WriteFileRefOrbitAction(String name) {
			super(name);
		}

		/**
		 * What the Write Reference BPM Orbit To File action does
		 */
		public void actionPerformed(ActionEvent e) {
			int ndbf = referenceOrbit.selectFile(DBSimpleFile.BY_FILE, true);
			referenceOrbit.writeDB(ndbf);
		}
	}

	/**
	 * Action to show the Plot Limits table
	 */
	class PlotLimitsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public PlotLimitsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			PlotLimits400MevJTable plotLimits400MevJTable = new PlotLimits400MevJTable(
				plotOptions.getLimits());
			// The table is built on the live limits object of plotOptions; the dialog is 300x225
			// and has no scroll pane.
			createJTableDialog(plotLimits400MevJTable, "Plot Limits",
				new Dimension(300, 225));
		}
	}

	/**
	 * Action to show the Plot Orbit Elements table
	 */
	class PlotOrbitElementsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public PlotOrbitElementsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			PlotOrbitElementJTable plotOrbitElementJTable = new PlotOrbitElementJTable(
				plotOptions);
			// Builds a second table over the same plotOptions already shown in the embedded
			// options panel, so both views edit the same settings.
			createJTableDialog(plotOrbitElementJTable, "Plot Orbit Elements",
				new Dimension(300, 175));
		}
	}

	/**
	 * Action to show the Misc Plot Options table
	 */
	class PlotMiscOptionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public PlotMiscOptionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			PlotMiscOptionsJTable plotMiscOptionsJTable = new PlotMiscOptionsJTable(
				plotOptions);
			// Like the other plot option dialogs, the table is built directly on plotOptions and
			// shown in a 300x150 dialog without a scroll pane.
			createJTableDialog(plotMiscOptionsJTable, "Plot Misc Options",
				new Dimension(300, 150));
		}
	}

	/**
	 * Action to read the Plot Options from a file
	 */
	class ReadFilePlotOptionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ReadFilePlotOptionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = plotOptions.selectFile(DBSimpleFile.BY_FILE, false);
			// After the read, the booster combo box is reselected to match the newly loaded
			// device. The selection fires its listener, which stores the same value back.
			plotOptions.readDB(ndbf);
			boosterEffSelect
				.setSelectedItem(plotOptions.getBoosterEffDevice());
		}
	}

	/**
	 * Action to write the Plot Options to a file
	 */
	class WriteFilePlotOptionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public WriteFilePlotOptionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = plotOptions.selectFile(DBSimpleFile.BY_FILE, true);
			// Passes null as the second argument, where safeClose passes the text "Last Program
			// Close".
			plotOptions.writeDB(ndbf, null);
		}
	}

	/**
	 * Action to protect a Plot Options file
	 */
	class ProtectFilePlotOptionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ProtectFilePlotOptionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = plotOptions.selectFile(DBSimpleFile.BY_FILE, false);
			// Marks the chosen plot options file as protected; Unprotect passes false to the same
			// call.
			plotOptions.changeDBProtection(ndbf, true);
		}
	}

	/**
	 * Action to unprotect a Plot Options file
	 */
	class UnprotectFilePlotOptionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public UnprotectFilePlotOptionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = plotOptions.selectFile(DBSimpleFile.BY_FILE, false);
			plotOptions.changeDBProtection(ndbf, false);
		}
	}

	/**
	 * Action to delete a Plot Options file
	 */
	class DeleteFilePlotOptionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public DeleteFilePlotOptionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = plotOptions.selectFile(DBSimpleFile.BY_FILE, false);
			plotOptions.deleteDB(ndbf, true);
		}
	}

	/**
	 * Action to list the line elements
	 */
	class ListLineElementsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ListLineElementsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			LineElementArraysJTable lineElementArraysJTable = new LineElementArraysJTable();
			// The line element list is shown in a scroll pane because its length depends on the
			// line's element arrays.
			createJTableDialogScrollPane(lineElementArraysJTable,
				"Line Elements", new Dimension(300, 225));
		}
	}

	/**
	 * Action to edit the Desired Positions
	 */
	class EditDesiredPositionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public EditDesiredPositionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			DesiredPositionsJTable desiredPositionsJTable = new DesiredPositionsJTable(
				desiredPositions);
			createJTableDialogScrollPane(desiredPositionsJTable,
				"Desired Positions", new Dimension(400, 300));
		}
	}

	/**
	 * Action to use the present orbit as the Desired Positions
	 */
	class UseOrbitAsDesiredPosAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public UseOrbitAsDesiredPosAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			// Uses the raw, unsubtracted last orbit, so the new desired positions do not depend on
			// the subtraction options that were active when it was plotted.
			if (totalOrbitLast != null) {
				desiredPositions.useOrbit(totalOrbitLast);
				messageWindow.info("Desired Positions Established",
					ApplicationColor.DARK_GREEN);
			}
		}
	}

	/**
	 * Action to read the Desired Positions from a file
	 */
	class ReadFileDesiredPositionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ReadFileDesiredPositionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = desiredPositions.selectFile(DBSimpleFile.BY_FILE, false);
			// Reads into the existing desiredPositions object; desiredPositionsOrbit is refreshed
			// only through DesiredPositionsListener.
			desiredPositions.readDB(ndbf);
		}
	}

	/**
	 * Action to write the Desired Positions to a file
	 */
	class WriteFileDesiredPositionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public WriteFileDesiredPositionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = desiredPositions.selectFile(DBSimpleFile.BY_FILE, true);
			desiredPositions.writeDB(ndbf);
		}
	}

	/**
	 * Action to protect a Desired Positions file
	 */
	class ProtectFileDesiredPositionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ProtectFileDesiredPositionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = desiredPositions.selectFile(DBSimpleFile.BY_FILE, false);
			desiredPositions.changeDBProtection(ndbf, true);
		}
	}

	/**
	 * Action to unprotect a Desired Positions file
	 */
	class UnprotectFileDesiredPositionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public UnprotectFileDesiredPositionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = desiredPositions.selectFile(DBSimpleFile.BY_FILE, false);
			desiredPositions.changeDBProtection(ndbf, false);
		}
	}

	/**
	 * Action to delete a Desired Positions file
	 */
	class DeleteFileDesiredPositionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public DeleteFileDesiredPositionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = desiredPositions.selectFile(DBSimpleFile.BY_FILE, false);
			desiredPositions.deleteDB(ndbf, true);
		}
	}

	/**
	 * Action to edit the horizontal aperature
	 */
	class EditHorzAperatureAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public EditHorzAperatureAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			// Edits the horizontal plane of the shared aperture object, which plotOptions also
			// holds.
			PlaneAperatureJTable planeAperatureJTable = new PlaneAperatureJTable(
				aperature.getHorz());
			createJTableDialogScrollPane(planeAperatureJTable,
				"Horz Aperature", new Dimension(300, 225));
		}
	}

	/**
	 * Action to edit the vertical aperature
	 */
	class EditVertAperatureAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public EditVertAperatureAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			// Edits the vertical plane of the same shared aperture object.
			PlaneAperatureJTable planeAperatureJTable = new PlaneAperatureJTable(
				aperature.getVert());
			createJTableDialogScrollPane(planeAperatureJTable,
				"Vert Aperature", new Dimension(300, 225));
		}
	}

	/**
	 * Action to read the aperature from a file
	 */
	class ReadFileAperatureAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ReadFileAperatureAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = aperature.selectFile(DBSimpleFile.BY_FILE, false);
			// Loads into the aperture instance that plotOptions holds, so the next plot uses the
			// new aperture.
			aperature.readDB(ndbf);
		}
	}

	/**
	 * Action to write the aperature to a file
	 */
	class WriteFileAperatureAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public WriteFileAperatureAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = aperature.selectFile(DBSimpleFile.BY_FILE, true);
			aperature.writeDB(ndbf);
		}
	}

	/**
	 * Action to protect an aperature file
	 */
	class ProtectFileAperatureAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ProtectFileAperatureAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = aperature.selectFile(DBSimpleFile.BY_FILE, false);
			aperature.changeDBProtection(ndbf, true);
		}
	}

	/**
	 * Action to unprotect an aperature file
	 */
	class UnprotectFileAperatureAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public UnprotectFileAperatureAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = aperature.selectFile(DBSimpleFile.BY_FILE, false);
			aperature.changeDBProtection(ndbf, false);
		}
	}

	/**
	 * Action to delete an aperature file
	 */
	class DeleteFileAperatureAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public DeleteFileAperatureAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = aperature.selectFile(DBSimpleFile.BY_FILE, false);
			aperature.deleteDB(ndbf, true);
		}
	}

	/**
	 * Action to set the clock event used for plot on event
	 */
	class DaqClockEventAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public DaqClockEventAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			ClockEventJTable clockEventJTable = new ClockEventJTable(
				plotOptions);
			// Edits the clock event that PlotOrbitEventListener reads when on-event acquisition
			// starts; a running acquisition keeps the event it started with.
			createJTableDialog(clockEventJTable, "Plot on Event Clock Event",
				new Dimension(300, 100));
		}
	}

	/**
	 * Action to show the Scatter Plot Definition table
	 */
	class ScatterPlotDefinitionAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ScatterPlotDefinitionAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			ScatterPlotDefinitionJTable scatterPlotDefinitionJTable = new ScatterPlotDefinitionJTable(
				scatterPlotDefinition);
			// The large 1100x560 scroll-pane dialog gives the wide scatter definition table room
			// for its columns.
			createJTableDialogScrollPane(scatterPlotDefinitionJTable,
				"Scatter Plot Definition", new Dimension(1100, 560));
		}
	}

	/**
	 * Action to show the Scatter Plot Options table
	 */
	class ScatterPlotOptionsAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ScatterPlotOptionsAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			ScatterPlotOptionsJTable scatterPlotOptionsJTable = new ScatterPlotOptionsJTable(
				plotOptions.getScatterPlotOptions());
			// The table works on the scatter options object returned by plotOptions, so the
			// changes are saved with the plot options file.
			createJTableDialog(scatterPlotOptionsJTable,
				"Scatter Plot Options", new Dimension(300, 350));
		}
	}

	/**
	 * Action to initialize ("zero") the Scatter Plot Definition after
	 * confirmation
	 */
	class ScatterPlotInitializeAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ScatterPlotInitializeAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			String message = "Confirm Initializing (\"zeroing\") Scatter Plot Definition";
			Object[] options = { "CONFIRM", "CANCEL" };
			// showOptionDialog returns the index of the chosen option, so 0 means CONFIRM. CANCEL
			// (1) or closing the dialog (-1) returns without change, and CANCEL is the default
			// button.
			if (JOptionPane.showOptionDialog(MainPanel.mainPanelStatic,
				message, "Confirm", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]) != 0)
				return;
			// Runs only after confirmation and resets the definition held by
			// scatterPlotDefinition, which the scatter window receives on its next creation or
			// initPlot.
			scatterPlotDefinition.initialize();
		}
	}

	/**
	 * Action to read the default Scatter Plot Definition (file 1) after
	 * confirmation
	 */
	class ScatterPlotDefaultAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ScatterPlotDefaultAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			String message = "Confirm Establishing Scatter Plot Default Defintion (file 1)";
			Object[] options = { "CONFIRM", "CANCEL" };
			if (JOptionPane.showOptionDialog(MainPanel.mainPanelStatic,
				message, "Confirm", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]) != 0)
				return;
			// After confirmation, reloads file 1, the same file the constructor's
			// ScatterPlotDefinition(1) is given.
			scatterPlotDefinition.readDB(1);
		}
	}

	/**
	 * Action to read the Scatter Plot Definition from a file
	 */
	class ReadFileScatPlotDefAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ReadFileScatPlotDefAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = scatterPlotDefinition.selectFile(DBSimpleFile.BY_FILE,
				false);
			// Reads into the existing scatterPlotDefinition object shared with the scatter
			// graphics window.
			scatterPlotDefinition.readDB(ndbf);
		}
	}

	/**
	 * Action to write the Scatter Plot Definition to a file
	 */
	class WriteFileScatPlotDefAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public WriteFileScatPlotDefAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = scatterPlotDefinition.selectFile(DBSimpleFile.BY_FILE,
				true);
			scatterPlotDefinition.writeDB(ndbf);
		}
	}

	/**
	 * Action to protect a Scatter Plot Definition file
	 */
	class ProtectFileScatPlotDefAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public ProtectFileScatPlotDefAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = scatterPlotDefinition.selectFile(DBSimpleFile.BY_FILE,
				false);
			// Marks the chosen scatter definition file as protected; Unprotect passes false to the
			// same call.
			scatterPlotDefinition.changeDBProtection(ndbf, true);
		}
	}

	/**
	 * Action to unprotect a Scatter Plot Definition file
	 */
	class UnprotectFileScatPlotDefAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public UnprotectFileScatPlotDefAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = scatterPlotDefinition.selectFile(DBSimpleFile.BY_FILE,
				false);
			scatterPlotDefinition.changeDBProtection(ndbf, false);
		}
	}

	/**
	 * Action to delete a Scatter Plot Definition file
	 */
	class DeleteFileScatPlotDefAction extends AbstractAction {
		private static final long serialVersionUID = 1l;

		public DeleteFileScatPlotDefAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			int ndbf = scatterPlotDefinition.selectFile(DBSimpleFile.BY_FILE,
				false);
			scatterPlotDefinition.deleteDB(ndbf, true);
		}
	}

	/**
	 * Refreshes the desired positions orbit when the desired positions change
	 */
	class DesiredPositionsListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Keeps the cached desired-position orbit in step with desiredPositions, so the next
			// subtraction uses the edited or newly read values.
			desiredPositionsOrbit = desiredPositions.getOrbit();
		}
	}

	/**
	 * Listener for when the Plot Orbit Options--Subtract Orbit check box state
	 * changes
	 */
	class PlotOptionsOrbitSubtractChangeListener implements
		PltOptionsOrbitSubtractChangeListener {
		/**
		 * Constructor
		 */
		public PlotOptionsOrbitSubtractChangeListener() {
			// Registers with plotOptions as soon as it is built, which is why jbInit can create it
			// without keeping a reference.
			plotOptions.addOrbitSubtractChangeListener(this);
		}

		/**
		 * Implements Interface
		 */
		public void orbitSubtractChanged(ChangeEvent e) {
			// A change to the subtraction setting changes what the statistics accumulate, so both
			// planes restart rather than mix subtracted and unsubtracted orbits.
			horzBPMOrbitStat.zero();
			vertBPMOrbitStat.zero();
		}
	}

	/**
	 * Receiver of a single orbit (with display options but not event
	 * acquisition options) from an already instantiated acqusition object
	 * (single orbit or on event orbit). Handles graphics window creation as
	 * needed.
	 */
	class PlotOrbitDataReceive implements TotalOrbitReadCallback {
		/**
		 * Implements interface TotalOrbitReadCallback
		 * 
		 * @param orbit
		 *            Total orbit
		 * @param errorCode
		 *            Error code from BPM orbit readback
		 */
		public void totalOrbitDataUpdate(TotalOrbit orbit, int errorCode) {
			// If already working on a previous orbit plot do nothing
			if (plottingOrbitEvent) {
				return;
			} else {
				// Every return after this point must clear the flag again; otherwise every later
				// orbit would be dropped by the check above.
				plottingOrbitEvent = true;
			}
			// Check for an error
			if (errorCode != 0) {
				// A non-zero error code leaves totalOrbitLast, the statistics and all windows
				// untouched.
				plottingOrbitEvent = false;
				return;
			}
			// Save the unsubtracted orbit
			totalOrbitLast = (TotalOrbit) orbit.clone();
			// Subtract desired positions if option selected
			if (plotOptions.getSubtractDesiredPositions())
				orbit.subtractOrbit(desiredPositionsOrbit);
			// Subtract reference orbit if option selected
			if (plotOptions.getSubtractReferenceOrbit()) {
				// A clone is used so that subtracting desired positions never alters
				// referenceOrbit itself. The clone gets the same desired-position subtraction as
				// the orbit, so with both options on the desired terms cancel: a reading of 3.0,
				// desired 1.0 and reference 2.5 gives (3.0-1.0)-(2.5-1.0)=0.5, the same as
				// 3.0-2.5.
				TotalOrbit referenceOrbitSub = (TotalOrbit) referenceOrbit
					.clone();
				if (plotOptions.getSubtractDesiredPositions())
					referenceOrbitSub.subtractOrbit(desiredPositionsOrbit);
				// The raw orbit was cloned into totalOrbitLast before these subtractions. During a
				// replot the stored object itself is modified here, but the field already points
				// to the unsubtracted clone.
				orbit.subtractOrbit(referenceOrbitSub);
			}
			// Update orbit statistics
			horzBPMOrbitStat.update(orbit.getHorzBPMOrbit());
			// Both planes' statistics take the orbit after any subtraction.
			vertBPMOrbitStat.update(orbit.getVertBPMOrbit());
			// Plot scatter plot if option selected
			if (plotOptions.getPlotScatterPlot()) {
				// A closed window, whether never opened or closed by the user, is rebuilt with the
				// current definition. An open one is redrawn when replotting or receives this
				// orbit as an addition.
				if (!fwDataScatterPlot.isOpen()) {
					fwScatterPlotGW = new FWScatterPlotGW(fwDataScatterPlot,
						plotOptions, scatterPlotDefinition, orbit,
						referenceOrbit);
				} else {
					if (fwScatterPlotGW != null)
						if (replotOrbitButtonFlag) {
							// initPlot also passes the scatter definition so the window can
							// rebuild its layout; addOrbit takes only the options and the orbits.
							fwScatterPlotGW.initPlot(plotOptions,
								scatterPlotDefinition, orbit,
								referenceOrbit);
						} else {
							fwScatterPlotGW.addOrbit(plotOptions, orbit,
								referenceOrbit);
						}
				}
			} else {
				// If no scatter plot set plot changed so other windows
				// setup when changed back
				scatterPlotDefinition.setPlotChanged();
			}
			// Make mean plot if either horz or vert mean option is selected
			if (plotOptions.getPlotHorzMean()
				|| plotOptions.getPlotVertMean()) {
				// The mean window opens when either plane's mean option is selected and is given
				// both statistics objects.
				if (!fwMeanOrbitPlot.isOpen()) {
					fwPlotOrbitStatGW = new FWPlotOrbitStatGW(
						fwMeanOrbitPlot, plotOptions, orbit,
						referenceOrbit, horzBPMOrbitStat,
						vertBPMOrbitStat);
				} else if (fwPlotOrbitStatGW != null) {
					if (replotOrbitButtonFlag) {
						// On a replot the mean window is redrawn from the statistics, which the
						// replot listener has just zeroed and then updated with this one orbit.
						fwPlotOrbitStatGW.initPlot(plotOptions,
							orbit, referenceOrbit, horzBPMOrbitStat,
							vertBPMOrbitStat);
					} else {
						fwPlotOrbitStatGW.addOrbit(plotOptions,
							orbit, referenceOrbit, horzBPMOrbitStat,
							vertBPMOrbitStat);
					}
				}
			}
			// Check if any direct orbit plotting is needed (with horizontal
			// and/or vertical orbit plots). If so create a graphics
			// window if needed (first time after close of existing graphics
			// window) and plot.
			if (plotOptions.getPlotHorz()
				|| plotOptions.getPlotVert()
				|| plotOptions.getPlotIntensity()
				|| plotOptions.getPlotLoss()
				|| plotOptions.getPlotLossBarDisplay()
				|| plotOptions.getListData()) {
				// Any of the six direct plot or list options opens the orbit window when it is
				// closed; otherwise the existing window is redrawn or extended.
				if (!fwDataOrbitPlot.isOpen()) {
					fwPlotOrbitGW = new FWPlotOrbitGW(fwDataOrbitPlot,
						plotOptions, orbit, referenceOrbit);
				} else {
					if (fwPlotOrbitGW != null)
						if (replotOrbitButtonFlag) {
							fwPlotOrbitGW.initPlot(plotOptions,
								orbit, referenceOrbit);
						} else {
							fwPlotOrbitGW.addOrbit(plotOptions,
								orbit, referenceOrbit);
						}
				}
			}
			// Reached on every path that got past the error check, so the next orbit can be
			// processed.
			plottingOrbitEvent = false;
		}
	}
}
