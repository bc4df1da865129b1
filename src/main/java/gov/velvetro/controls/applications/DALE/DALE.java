/*
 * Builds a Swing frame with a survey tree on the left and nine chart tabs on the right, filled
 * from survey metadata and the current survey read from the database at startup. The frame listens
 * to its own actions, tree selections and mouse clicks. Opening a file parses it into a survey and
 * shows it in a dialog. The dialog's save and delete buttons call back into the frame, which
 * writes to the database, rebuilds the tree and reselects a survey. A tree selection loads each
 * chosen survey from the database by id and hands the whole set to every chart. main only calls
 * ApplicationManager.init and builds the frame after a Kerberos login succeeds.
 */
package gov.velvetro.controls.applications.DALE;

import gov.velvetro.controls.applications.DALE.Charts.DALEAirQualityChart;
import gov.velvetro.controls.applications.DALE.Charts.DALEChartPanel;
import gov.velvetro.controls.applications.DALE.Charts.DALEHeatIndexChart;
import gov.velvetro.controls.applications.DALE.Charts.DALEHumidityChart;
import gov.velvetro.controls.applications.DALE.Charts.DALELightChart;
import gov.velvetro.controls.applications.DALE.Charts.DALELossChart;
import gov.velvetro.controls.applications.DALE.Charts.DALEMarkerChart;
import gov.velvetro.controls.applications.DALE.Charts.DALEPositionChart;
import gov.velvetro.controls.applications.DALE.Charts.DALESpeedChart;
import gov.velvetro.controls.applications.DALE.Charts.DALETemperatureChart;
import gov.velvetro.controls.applications.DALE.DataBase.DALEDataBase;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsButton;
import gov.velvetro.controls.framework.swing.JControlsMenuItem;
import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * One instance registers itself as listener for buttons, menu items, the popup item, the dialog
 * buttons and the tree, so each handler first tells sources apart by action command or by event
 * source.
 */
public class DALE extends JControlsFrame implements ActionListener, TreeSelectionListener, MouseListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(DALE.class.getName());

	/*
	 * Widgets
	 */
	private final JProgressBar progressBar = (JProgressBar) getWidget("Progress").getComponents()[0];
	/**
	 * Field initializers run after super() returns and before the constructor body, so the named
	 * widgets must already exist once the superclass constructor ends. Each takes the first child
	 * of the named widget and casts it, which throws ClassCastException if that child has another
	 * type.
	 */
	private final JControlsMenuItem openSurveyMenuItem = (JControlsMenuItem) getWidget("OpenSurveyMenuItem").getComponents()[0];
	private final JControlsButton openSurveyButton = (JControlsButton) getWidget("OpenSurveyButton").getComponents()[0];
	private final JControlsMenuItem viewEditSurveyMenuItem = (JControlsMenuItem) getWidget("ViewEditSurveyMenuItem").getComponents()[0];
	private final JControlsButton viewEditSurveyButton = (JControlsButton) getWidget("ViewEditSurveyButton").getComponents()[0];
	private final JLabel statusLabel = (JLabel) getWidget("Status").getComponents()[0];

	/*
	 * File Choosers
	 */
	private JFileChooser openSurveyFileChooser;

	/*
	 * Dialogs
	 */
	private DALESurveyDialog surveyDialog;

	/*
	 * Surveys
	 */
	private DALESurveysTree surveysTree;

	/*
	 * Charts
	 */
	private DALELossChart lossChart;

	private DALEPositionChart positionChart;

	private DALESpeedChart speedChart;

	private DALELightChart lightChart;

	/**
	 * Holds the single "View/edit survey..." item and is shown only by mouseClicked over a survey
	 * node.
	 */
	private JPopupMenu surveysTreePopupMenu;

	private DALETemperatureChart temperatureChart;

	private DALEHumidityChart humidityChart;

	private DALEHeatIndexChart heatIndexChart;

	private DALEAirQualityChart airQualityChart;

	private DALEMarkerChart markerChart;

	/**
	 * Throws SQLException from the database lookups before any layout is done; the window is only
	 * shown by the last statement.
	 */
	public DALE() throws SQLException, ParseException {
		super();

		/*
		 * File Choosers Setup
		 */
		final FileNameExtensionFilter filter = new FileNameExtensionFilter("DALE, CSV files", "dle", "csv");
		// The combined filter is added first and also made the active filter below, so both
		// extensions are listed when the chooser opens.
		openSurveyFileChooser = new JFileChooser();
		openSurveyFileChooser.addChoosableFileFilter(filter);
		openSurveyFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("DALE files", "dle"));
		openSurveyFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV files", "csv"));
		openSurveyFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		openSurveyFileChooser.setDialogTitle("Open Survey");
		openSurveyFileChooser.setFileFilter(filter);

		/*
		 * Dialogs Setup
		 */
		surveyDialog = new DALESurveyDialog(this);
		// Both dialog buttons share this listener; actionPerformed tells them apart by the action
		// commands set here, which are read when the event fires, so the order of these calls does
		// not matter.
		surveyDialog.getSaveSurveyButton().addActionListener(this);
		surveyDialog.getSaveSurveyButton().setActionCommand("SAVE_SURVEY");
		surveyDialog.getDeleteSurveyButton().addActionListener(this);
		surveyDialog.getDeleteSurveyButton().setActionCommand("DELETE_SURVEY");

		/*
		 * Surveys Setup
		 */
		final DALESurvey[] allSurveysMeta = DALEDataBase.getAllSurveysMeta();
		// May be null, in which case the charts are left without a survey and the tree gets a null
		// selection.
		final DALESurvey currentSurvey = DALEDataBase.getCurrentSurvey();

		/*
		 * Charts Setup
		 */
		lossChart = new DALELossChart(false);
		positionChart = new DALEPositionChart();
		speedChart = new DALESpeedChart();
		lightChart = new DALELightChart();
		temperatureChart = new DALETemperatureChart(false);
		humidityChart = new DALEHumidityChart(false);
		heatIndexChart = new DALEHeatIndexChart(false);
		airQualityChart = new DALEAirQualityChart();
		markerChart = new DALEMarkerChart();
		// The charts get the current survey directly here because the tree listener is not yet
		// attached and would not report the initial selection.
		if (currentSurvey != null) {
			lossChart.setSurvey(currentSurvey);
			positionChart.setSurvey(currentSurvey);
			speedChart.setSurvey(currentSurvey);
			lightChart.setSurvey(currentSurvey);
			temperatureChart.setSurvey(currentSurvey);
			humidityChart.setSurvey(currentSurvey);
			heatIndexChart.setSurvey(currentSurvey);
			airQualityChart.setSurvey(currentSurvey);
			markerChart.setSurvey(currentSurvey);
		}

		/*
		 * Chart Panels Setup
		 */
		final DALEChartPanel lossPanel = new DALEChartPanel(lossChart);
		final DALEChartPanel positionPanel = new DALEChartPanel(positionChart);
		final DALEChartPanel speedPanel = new DALEChartPanel(speedChart);
		final DALEChartPanel lightPanel = new DALEChartPanel(lightChart);
		final DALEChartPanel temperaturePanel = new DALEChartPanel(temperatureChart);
		final DALEChartPanel humidityPanel = new DALEChartPanel(humidityChart);
		final DALEChartPanel heatIndexPanel = new DALEChartPanel(heatIndexChart);
		final DALEChartPanel airQualityPanel = new DALEChartPanel(airQualityChart);
		final DALEChartPanel markerPanel = new DALEChartPanel(markerChart);

		/*
		 * Charts Tabbed Pane Setup
		 */
		final JTabbedPane chartTabs = new JTabbedPane(JTabbedPane.TOP);
		// Scroll layout keeps all nine tabs in one row with arrows instead of wrapping. The order
		// of addTab calls sets the tab indexes.
		chartTabs.setFocusable(false);
		chartTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		chartTabs.addTab("Loss", lossPanel);
		chartTabs.addTab("Position", positionPanel);
		chartTabs.addTab("Speed", speedPanel);
		chartTabs.addTab("Light", lightPanel);
		chartTabs.addTab("Temperature", temperaturePanel);
		chartTabs.addTab("Humidity", humidityPanel);
		chartTabs.addTab("Heat Index", heatIndexPanel);
		chartTabs.addTab("Air Quality", airQualityPanel);
		chartTabs.addTab("Marker", markerPanel);

		/*
		 * Surveys Tree Setup
		 */
		surveysTree = new DALESurveysTree();
		surveysTree.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.WHITE));
		// The tree starts with metadata-only surveys; viewEditSurvey and valueChanged load full
		// surveys by id when they are needed.
		surveysTree.setSurveys(allSurveysMeta);
		surveysTree.setSelectedSurvey(currentSurvey);
		// Added after the initial selection, so building the frame triggers no valueChanged call
		// and no extra database query.
		surveysTree.addTreeSelectionListener(this);
		surveysTree.addMouseListener(this);
		// Its command is handled in actionPerformed by opening the first selected survey in the
		// dialog.
		final JMenuItem item = new JMenuItem("View/edit survey...");
		item.setActionCommand("VIEW_EDIT_SURVEY");
		item.addActionListener(this);
		surveysTreePopupMenu = new JPopupMenu();
		surveysTreePopupMenu.add(item);

		/*
		 * Surveys Tree Scroll Pane Setup
		 */
		final JScrollPane treeScroll = new JScrollPane(surveysTree);
		// Draws a one-pixel gray line on the right edge as a separator between tree and charts;
		// the inner border has zero width.
		treeScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY),
		        BorderFactory.createMatteBorder(0, 0, 0, 0, Color.WHITE)));

		/*
		 * Split Pane Setup
		 */
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setLeftComponent(treeScroll);
		splitPane.setRightComponent(chartTabs);
		splitPane.setOneTouchExpandable(true);
		// Gives the survey tree an initial width of 200 pixels; the one-touch arrows let the user
		// collapse either side.
		splitPane.setDividerLocation(200);

		/*
		 * Layout
		 */
		final SpringLayout layout = new SpringLayout();
		// Pinning all four edges of the split pane to the content pane with zero offsets makes it
		// fill the whole frame.
		getContentPane().setLayout(layout);
		getContentPane().add(splitPane);
		layout.putConstraint(SpringLayout.NORTH, splitPane, 0, SpringLayout.NORTH, getContentPane());
		layout.putConstraint(SpringLayout.WEST, splitPane, 0, SpringLayout.WEST, getContentPane());
		layout.putConstraint(SpringLayout.SOUTH, splitPane, 0, SpringLayout.SOUTH, getContentPane());
		layout.putConstraint(SpringLayout.EAST, splitPane, 0, SpringLayout.EAST, getContentPane());

		/*
		 * Widgets and Listeners
		 */
		progressBar.setIndeterminate(false);
		// The bar starts determinate at 100 of 0..100, a full bar. The other methods only switch
		// the indeterminate flag, so a full bar means idle.
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setValue(100);
		statusLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		openSurveyMenuItem.addActionListener(this);
		openSurveyButton.addActionListener(this);
		viewEditSurveyMenuItem.addActionListener(this);
		viewEditSurveyButton.addActionListener(this);

		/*
		 * Frame properties
		 */
		this.setSize(1200, 900);
		// The icon is read from the classpath. The title is "<application.title>
		// v<application.version>" from the application properties.
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/frameIconGraphics/fermi/Fnal64.png")));
		this.setTitle(String.format("%1$s v%2$s", ApplicationManager.getProperties().getProperty("application.title"), ApplicationManager.getProperties().getProperty("application.version")));
		// Shown last so the frame appears with its layout and listeners complete.
		this.setVisible(true);
	}

	/**
	 * @return whether a Kerberos login succeeds
	 */
	private static Boolean hasKerberosPrinciple() {
		// Only a LoginException is treated as "no principal" and returns false; any other
		// exception from login propagates to main.
		final KerberosLoginContext kerberosContext = KerberosLoginContext.getInstance();
		try {
			kerberosContext.login();
		} catch (final LoginException e) {
			return false;
		}
		return true;
	}

	/**
	 * @param args
	 * @throws SQLException
	 * @throws ParseException
	 */
	public static void main(final String args[]) throws SQLException, ParseException {

		/*
		 * Set some UI properties.
		 */
		UIManager.put("TabbedPane.tabAreaBackground", new Color(238, 238, 238));
		// UIManager defaults are read when components install their look-and-feel delegates, so
		// these tab colours and insets must be set before the frame below is built.
		UIManager.put("TabbedPane.lightHighlight", Color.GRAY);
		UIManager.put("TabbedPane.shadow", Color.GRAY);
		UIManager.put("TabbedPane.darkShadow", Color.GRAY);
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
		UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
		UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));

		/*
		 * Launch frame
		 */
		if (!hasKerberosPrinciple()) {
			// On failure only a warning dialog is shown and main returns without initialising the
			// application or building a frame.
			logger.log(Level.WARNING, "No Kerberos principle found on program start.");
			JOptionPane.showMessageDialog(null, "No Kerberos principle was found. Please authenticate.", "DALE: No Kerberos Principle", JOptionPane.WARNING_MESSAGE);
		} else {
			// The command-line arguments go to the application manager before the frame is built.
			ApplicationManager.init(args);
			new DALE();
		}
	}

	/**
	 * Reads a survey from a comma separated file, skipping the header line.
	 * 
	 * @param file
	 * @return the survey holding the entries read
	 * @throws IOException 
	 * @throws ParseException 
	 * @throws SQLException 
	 */
	private DALESurvey readSurveyFile(final File file) throws IOException, ParseException, SQLException {
		// Only the instant is used, so the UTC zone leaves the result unchanged. A first field of
		// 1500000000 seconds becomes 1500000000000 ms and the same Timestamp.
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// No id is ever set on this survey, so saveSurvey takes one of its new-survey branches for
		// it.
		final DALESurvey survey = new DALESurvey();
		// Try-with-resources closes the file even when a field fails to parse.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			Timestamp date;
			Integer lossCountsPerSecondHigh;
			Integer lossCountsPerSecond;
			Integer wheelRevolution;
			Double wheelRevolutionsPerSecond;
			Double distanceToMachine;
			Double distanceToAisle;
			Double light;
			Double temperature;
			Double humidity;
			Double heatIndex;
			Double airQuality;
			Integer marker;
			DALEEntry entry;
			// Discards the header line. An empty file makes both reads return null, and the survey
			// gets an empty entry array.
			reader.readLine();
			final ArrayList<DALEEntry> entries = new ArrayList<DALEEntry>();
			while ((line = reader.readLine()) != null) {
				// Splits on a comma plus any following whitespace, so "12, 3,4" gives 12, 3 and 4.
				// String.split drops trailing empty fields.
				final String[] fields = line.split(",\\s*");
				// A blank line splits into one empty field and is skipped. A line with 2 to 12
				// fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
				// NumberFormatException. Fields beyond 13 are ignored.
				if (fields.length > 1) {
					calendar.setTimeInMillis(Long.parseLong(fields[0]) * 1000);
					date = new Timestamp(calendar.getTime().getTime());
					// Column order is fixed: time, high loss, loss, wheel revolution, revolutions
					// per second, distance to machine, distance to aisle, light, temperature,
					// humidity, heat index, air quality, marker. The high loss value comes before
					// the plain one.
					lossCountsPerSecondHigh = Integer.parseInt(fields[1]);
					lossCountsPerSecond = Integer.parseInt(fields[2]);
					wheelRevolution = Integer.parseInt(fields[3]);
					wheelRevolutionsPerSecond = Double.parseDouble(fields[4]);
					distanceToMachine = Double.parseDouble(fields[5]);
					distanceToAisle = Double.parseDouble(fields[6]);
					light = Double.parseDouble(fields[7]);
					temperature = Double.parseDouble(fields[8]);
					humidity = Double.parseDouble(fields[9]);
					heatIndex = Double.parseDouble(fields[10]);
					airQuality = Double.parseDouble(fields[11]);
					marker = Integer.parseInt(fields[12]);
					// A new entry per line with no id set; entries keep the file's line order.
					entry = new DALEEntry();
					entry.setDate(date);
					entry.setLossCountsPerSecond(lossCountsPerSecond);
					entry.setLossCountsPerSecondHigh(lossCountsPerSecondHigh);
					entry.setDistanceToAisle(distanceToAisle);
					entry.setDistanceToMachine(distanceToMachine);
					entry.setWheelRevolution(wheelRevolution);
					entry.setWheelRevolutionsPerSecond(wheelRevolutionsPerSecond);
					entry.setLight(light);
					entry.setTemperature(temperature);
					entry.setHumidity(humidity);
					entry.setHeatIndex(heatIndex);
					entry.setAirQuality(airQuality);
					entry.setMarker(marker);
					entries.add(entry);
				}
			}
			survey.setEntries(entries.toArray(new DALEEntry[entries.size()]));
		}
		return survey;
	}

	/**
	 * Handles button and menu item actions
	 * 
	 * @param event
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		// Commands are matched case-insensitively. Checked exceptions are logged, the progress bar
		// is stopped and the status label tells the user the operation failed.
		try {
			if ("OPEN_SURVEY".equalsIgnoreCase(event.getActionCommand())) {
				openSurvey();
			} else if ("SAVE_SURVEY".equalsIgnoreCase(event.getActionCommand())) {
				// Save and delete act on whatever survey the dialog holds, whether it came from a
				// file or from the database.
				saveSurvey(surveyDialog.getSurvey());
			} else if ("DELETE_SURVEY".equalsIgnoreCase(event.getActionCommand())) {
				deleteSurvey(surveyDialog.getSurvey());
			} else if ("VIEW_EDIT_SURVEY".equalsIgnoreCase(event.getActionCommand())) {
				// mouseClicked selects the clicked survey just before showing the popup. An empty
				// selection makes index 0 throw ArrayIndexOutOfBoundsException.
				viewEditSurvey(surveysTree.getSelectedSurveys()[0]);
			}
		} catch (IOException | ParseException | SQLException e) {
			logger.log(Level.WARNING, "Exception occured.", e);
			progressBar.setIndeterminate(false);
			statusLabel.setText("Operation failed: " + e.getMessage());
		}
	}

	/**
	 * @throws IOException
	 * @throws ParseException 
	 * @throws SQLException 
	 */
	private void openSurvey() throws IOException, ParseException, SQLException {
		// The bar spins only while the chooser is open. It is stopped before parsing, and again
		// below for the cancel path; actionPerformed stops it on a checked exception.
		progressBar.setIndeterminate(true);
		/*
		 * Open file chooser
		 */
		if (openSurveyFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			progressBar.setIndeterminate(false);
			/*
			 * Open file
			 */
			surveyDialog.setSurvey(readSurveyFile(openSurveyFileChooser.getSelectedFile()));
			/*
			 * Show dialog
			 */
			surveyDialog.setLocationRelativeTo(this);
			surveyDialog.setVisible(true);
		}
		progressBar.setIndeterminate(false);
	}

	/**
	 * @param survey
	 * @throws IOException
	 * @throws ParseException
	 * @throws SQLException 
	 */
	private void viewEditSurvey(DALESurvey survey) throws IOException, ParseException, SQLException {
		/*
		 * Load survey if not already in memory
		 */
		if (survey.getEntries() == null && survey.getId() != null) {
			survey = DALEDataBase.getSurvey(survey.getId());
		}
		surveyDialog.setSurvey(survey);
		/*
		 * Show survey dialog
		 */
		surveyDialog.setLocationRelativeTo(this);
		surveyDialog.setVisible(true);
	}

	/**
	 * @param survey
	 * @throws HeadlessException 
	 * @throws SQLException 
	 */
	private void saveSurvey(DALESurvey survey) throws HeadlessException, SQLException {
		// The branch depends on the survey: an id means overwriting a stored survey; no id but a
		// stored survey with an equal date means replacing it; otherwise the survey is added as
		// new.
		progressBar.setIndeterminate(true);
		statusLabel.setText("Saving survey...");
		/*
		 * Figure out what survey state we are in
		 */
		if (survey.getId() != null) {
			// Declining leaves the dialog open and the database unchanged.
			if (JOptionPane.showConfirmDialog(surveyDialog, "Are you sure you want to overwrite this survey?", "Save Survey", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				/*
				 * Overwrite the survey.
				 */
				final DALESurvey savedSurvey = DALEDataBase.editSurvey(survey);
				statusLabel.setText("Survey overwritten.");
				// The listener is removed while the tree is rebuilt so that setSurveys fires no
				// valueChanged and no per-selection queries. It is re-added before
				// setSelectedSurvey, so selecting the saved survey reaches valueChanged and
				// redraws the charts.
				surveysTree.removeTreeSelectionListener(this);
				surveysTree.setSurveys(DALEDataBase.getAllSurveys());
				surveysTree.addTreeSelectionListener(this);
				surveysTree.setSelectedSurvey(savedSurvey);
				/*
				 * Close dialog
				 */
				surveyDialog.setVisible(false);
			}
		} else if (survey.getId() == null && Arrays.asList(DALEDataBase.getAllSurveyDates()).contains(survey.getDate())) {
			if (JOptionPane.showConfirmDialog(surveyDialog, "A survey with the same date already exists. Would you like to overwrite that survey?", "Save Survey", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				/*
				 * Delete the old survey with the same date and save the new survey.
				 */
				DALEDataBase.deleteSurvey(DALEDataBase.getSurvey(survey.getDate()).getId());
				final DALESurvey savedSurvey = DALEDataBase.addSurvey(survey);
				statusLabel.setText("Survey overwritten.");
				surveysTree.removeTreeSelectionListener(this);
				surveysTree.setSurveys(DALEDataBase.getAllSurveys());
				surveysTree.addTreeSelectionListener(this);
				surveysTree.setSelectedSurvey(savedSurvey);
				/*
				 * Close dialog
				 */
				surveyDialog.setVisible(false);
			}
		} else {
			/*
			 * Save the new survey to the database.
			 */
			final DALESurvey savedSurvey = DALEDataBase.addSurvey(surveyDialog.getSurvey());
			statusLabel.setText("Survey saved.");
			surveysTree.removeTreeSelectionListener(this);
			surveysTree.setSurveys(DALEDataBase.getAllSurveys());
			surveysTree.addTreeSelectionListener(this);
			surveysTree.setSelectedSurvey(savedSurvey);
			/*
			 * Close dialog
			 */
			surveyDialog.setVisible(false);
		}
		// Reached on every path, including when the user declines a confirmation, so the bar never
		// stays spinning after a save attempt.
		progressBar.setIndeterminate(false);
	}

	/**
	 * @param survey
	 * @throws SQLException 
	 */
	private void deleteSurvey(DALESurvey survey) throws SQLException {
		progressBar.setIndeterminate(true);
		/*
		 * Confirm the delete and delete or cancel accordingly.
		 */
		if (JOptionPane.showConfirmDialog(surveyDialog, "Are you sure you want to delete this survey?", "Delete Survey", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			statusLabel.setText("Deleting survey...");
			DALEDataBase.deleteSurvey(survey.getId());
			surveysTree.removeTreeSelectionListener(this);
			surveysTree.setSurveys(DALEDataBase.getAllSurveys());
			surveysTree.addTreeSelectionListener(this);
			// The listener is active again here, so selecting the database's current survey
			// reaches valueChanged and replaces the deleted survey on the charts.
			surveysTree.setSelectedSurvey(DALEDataBase.getCurrentSurvey());
			/*
			 * Close dialog
			 */
			surveyDialog.setVisible(false);
			statusLabel.setText("Survey deleted.");
		}
		progressBar.setIndeterminate(false);
	}

	/**
	 * @param surveys
	 */
	private void selectSurveys(final DALESurvey[] surveys) {
		/*
		 * Update all charts
		 */
		lossChart.setSurveys(surveys);
		// Every chart gets the same array reference, so all tabs always show the same set of
		// surveys.
		positionChart.setSurveys(surveys);
		speedChart.setSurveys(surveys);
		lightChart.setSurveys(surveys);
		temperatureChart.setSurveys(surveys);
		humidityChart.setSurveys(surveys);
		heatIndexChart.setSurveys(surveys);
		airQualityChart.setSurveys(surveys);
		markerChart.setSurveys(surveys);
	}

	/*
	 * Tree Listeners
	 */

	/**
	 * Handles selections on the surveys tree.
	 * 
	 * @param event
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent event) {
		try {
			// The listener is registered only on the tree, so this check just guards against other
			// sources.
			if (event.getSource() == surveysTree) {
				/*
				 * Get the current survey from the current selection.
				 */
				final ArrayList<DALESurvey> list = new ArrayList<DALESurvey>();
				final TreePath paths[] = surveysTree.getSelectionPaths();
				// JTree returns null when nothing is selected. The charts then keep the surveys
				// they last got.
				if (paths == null) {
					return;
				}
				/*
				 * Display every survey that has been selected.
				 */
				for (final TreePath path : paths) {
					// Only nodes whose user object is a survey count; other nodes in a mixed
					// selection are ignored. Each selected survey is reloaded from the database by
					// id, one query per survey.
					if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof DALESurvey) {
						list.add(DALEDataBase.getSurvey(((DALESurvey) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getId()));
					}
				}
				// A selection without any survey node leaves the charts unchanged.
				if (list.size() > 0) {
					selectSurveys(list.toArray(new DALESurvey[list.size()]));
				}
			}
		} catch (final SQLException e) {
			// The failure is only logged; the status label and charts stay as they were.
			logger.log(Level.WARNING, "An SQLException occured while trying to retrieve a survey.", e);
		}
	}

	/**
	 * Shows the popup menu on right clicks on a survey node.
	 * 
	 * @param event
	 */
	@Override
	public void mouseClicked(final MouseEvent event) {
		if (event.getSource() == surveysTree) {
			// BUTTON3 is the right mouse button. isPopupTrigger is checked too because the
			// platform decides which event counts as a popup trigger.
			if (event.getButton() == MouseEvent.BUTTON3 || event.isPopupTrigger()) {
				TreePath path;
				// A null path means the click missed every node. Only third-level nodes get the
				// menu, and those are the ones the next line casts to DALESurvey.
				if ((path = surveysTree.getPathForLocation(event.getX(), event.getY())) != null && path.getPathCount() == 3) {
					// The clicked survey is selected first so the popup's VIEW_EDIT_SURVEY action
					// opens it and not an earlier selection.
					surveysTree.setSelectedSurvey((DALESurvey) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
					surveysTreePopupMenu.show(surveysTree, event.getX(), event.getY());
				}
			}
		}
	}

	/**
	 * Empty because MouseListener needs all five methods and only clicks are handled.
	 */
	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

}
