/*
 * Reads array-valued device data through a DMQ client and shows each array both as chart series
 * and as pairs of table columns. The constructor turns key=value arguments into defaults, copies
 * them into the setup dialog, and builds the chart and table from that dialog's state. If any
 * requests were given it starts the reading job; otherwise it opens the setup dialog. The ordered
 * set dataRequests is shared state: its order fixes each request's color, its table columns and
 * its lookup index, so resetChart, resetTable and getDataRequestIndex must walk it the same way.
 * Each start of the job registers a new ReadingsListen, which throttles readings and routes them
 * by renderer name.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsButton;
import gov.velvetro.controls.framework.swing.JControlsMenuItem;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Event;
import gov.velvetro.controls.tools.drf2.Range;
import gov.velvetro.controls.tools.drf2.RequestFormatException;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.dio.DIODMQ;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.LoessInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * <p>
 * <b>Array Plotter</b> graphs and tabulates array device data read through
 * DMQ using DRF2 requests.
 * </p>
 */
class ArrayPlotter extends JControlsFrame {

	private static final long serialVersionUID = 1L;

	private final APChart chart;

	/**
	 * Field initializers run after the superclass constructor, so each named widget must exist by
	 * then. The Swing control is the widget's first child component.
	 */
	private final JProgressBar progressBar = (JProgressBar) getWidget("Progress")
			.getComponents()[0];

	private final JLabel statusBar = (JLabel) getWidget("Status")
			.getComponents()[0];

	private final JControlsMenuItem pauseMenuItem = (JControlsMenuItem) getWidget(
			"Pause").getComponents()[0];

	private final JControlsButton pauseButton = (JControlsButton) getWidget(
			"PauseButton").getComponents()[0];

	private final DmqControlButton dmqStatusButton = (DmqControlButton) getWidget(
			"DMQStatus").getComponents()[0];

	/**
	 * Formats each accepted sample's timestamp for the status bar.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.S");

	private static Logger logger = Logger
			.getLogger("gov.velvetro.controls.applications.ArrayPlotter");

	/**
	 * Created once in the constructor, then stopped and restarted by pause, resume and setup
	 * submission.
	 */
	private APReadingJob readingJob;

	/**
	 * Insertion order matters: the request at position i gets default color i and table columns 2i
	 * and 2i+1.
	 */
	private Set<DiscreteRequest> dataRequests = new LinkedHashSet<DiscreteRequest>();

	private APTable table;

	private APSetupDialog setupDialog;

	/**
	 * Maximum chart and table updates per second for each request; 5 means readings less than 200
	 * ms apart are dropped.
	 */
	private int maxSampleRate;

	private String fitAlgorithm;

	/**
	 * Loess bandwidth, as a fraction of the points used for each local fit.
	 */
	private double fitAlgorithmBandwidth;

	private JTabbedPane tabbedPane;

	public ArrayPlotter(String[] args) {

		// Keys that are missing, or whose values failed to parse, are absent from the map, so they
		// fall back to the defaults below.
		HashMap<String, Object> arguments = parseArguments(args);
		String title = (String) (arguments.get("title") != null ? arguments.get("title")
				: "Array Plotter");
		// A null bound means that axis end is automatic.
		Double xMin = (Double) arguments.get("xMin");
		Double xMax = (Double) arguments.get("xMax");
		Double yMin = (Double) arguments.get("yMin");
		Double yMax = (Double) arguments.get("yMax");
		Integer dataRendererType = (Integer) (arguments
				.get("dataRendererType") != null ? arguments
				.get("dataRendererType")
				: 1);
		Boolean dataRendererVisible = (Boolean) (arguments
				.get("dataRendererVisible") != null ? arguments
				.get("dataRendererVisible") : true);
		Integer fitRendererType = (Integer) (arguments.get("fitRendererType") != null ? arguments
				.get("fitRendererType") : 1);
		Boolean fitRendererVisible = (Boolean) (arguments
				.get("fitRendererVisible") != null ? arguments
				.get("fitRendererVisible") : false);
		Boolean legendVisible = (Boolean) (arguments.get("legendVisible") != null ? arguments
				.get("legendVisible") : true);
		maxSampleRate = (Integer) (arguments.get("maxSampleRate") != null ? arguments
				.get("maxSampleRate") : 5);
		fitAlgorithm = (String) (arguments.get("fitAlgorithm") != null ? arguments
				.get("fitAlgorithm") : "Loess");
		fitAlgorithmBandwidth = (Double) (arguments.get("fitAlgorithmBandwidth") != null ? arguments
				.get("fitAlgorithmBandwidth") : 0.25);
		dataRequests = (LinkedHashSet<DiscreteRequest>) (arguments
				.get("dataRequests") != null ? arguments.get("dataRequests")
				: new LinkedHashSet<DiscreteRequest>());

		// Build setup dialog
		setupDialog = new APSetupDialog(this);
		// The dialog is filled before the chart is built because resetChart reads ranges, renderer
		// types and visibility back from the dialog's widgets.
		setupDialog.setTitle(title + ": Setup");
		setupDialog.getXMinTextField().setValue(xMin);
		setupDialog.getXMaxTextField().setValue(xMax);
		setupDialog.getYMinTextField().setValue(yMin);
		setupDialog.getYMaxTextField().setValue(yMax);
		// An automatic bound is one that was omitted or given as Auto.
		setupDialog.getAutoXMinCheckBox().setSelected(xMin == null);
		setupDialog.getAutoXMaxCheckBox().setSelected(xMax == null);
		setupDialog.getAutoYMinCheckBox().setSelected(yMin == null);
		setupDialog.getAutoYMaxCheckBox().setSelected(yMax == null);
		setupDialog.getDataRenderersComboBox().setSelectedItem(
				dataRendererType);
		setupDialog.getDataRenderersCheckBox().setSelected(dataRendererVisible);
		setupDialog.getFitRenderersComboBox().setSelectedItem(fitRendererType);
		setupDialog.getFitRenderersCheckBox().setSelected(fitRendererVisible);
		setupDialog.getFitAlgorithmsComboBox().setSelectedItem(fitAlgorithm);
		setupDialog.getFitAlgorithmsBandwidthSpinner().setValue(
				fitAlgorithmBandwidth);
		setupDialog.getSubmitButton().setActionCommand("SUBMIT_SETUP");
		setupDialog.getSubmitButton().addActionListener(new ActionListen());

		// Build chart
		chart = new APChart();
		// resetChart below sets the ranges again and takes legend visibility from the dialog's
		// legend check box, so the dialog's state is what finally applies.
		chart.setXRange(new Double[] { xMin, xMax });
		chart.setYRange(new Double[] { yMin, yMax });
		chart.setLegendVisible(legendVisible);
		chart.setPreferredSize(new Dimension(750, 500));
		resetChart();

		// Build table
		table = new APTable();
		JScrollPane tableScroller = new JScrollPane(table);
		// The outer matte border uses the chart area's right margin on all four sides, in the
		// frame background, so the table is inset like the chart plot area. The inner line uses
		// the chart's foreground color.
		tableScroller.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(chart.getArea().getMargins().right,
						chart.getArea().getMargins().right,
						chart.getArea().getMargins().right,
						chart.getArea().getMargins().right, getBackground()),
				BorderFactory.createLineBorder(chart.getForeground())));
		resetTable();

		// Configure progeess
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setValue(100);
		statusBar.setFont(new Font("Arial", Font.PLAIN, 11));

		// Add components to tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.setFocusable(false);
		tabbedPane.addTab("Chart", chart);
		tabbedPane.addTab("Table", tableScroller);

		// Build the frame
		this.setTitle(title);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		this.setIconImage(new ImageIcon(getClass().getResource(
				"Graphics/fermi_icon.gif")).getImage());
		this.pack();
		this.setVisible(true);

		// The client is created only after the frame is visible. The status button shows this
		// client's state.
		DaqClient client = new DaqClient();

		client.setCredentialHandler(new DefaultCredentialHandler());
		dmqStatusButton.setClient(client);
		readingJob = new APReadingJob(client);
		// The listener is added after start, matching resume and submitSetupDialog.
		if (dataRequests.size() > 0) {

			readingJob.start(dataRequests);
			readingJob.addReadingsListener(new ReadingsListen());
		} else {

			// No job runs until a valid request is submitted from the dialog.
			progressBar.setIndeterminate(false);
			statusBar.setText("Input an array data request.");
			showSetupDialog();
		}
	}

	/**
	 * Empties the chart and the table but leaves the renderers, the columns and the running job in
	 * place, so later readings fill them again.
	 */
	private void clear() {

		chart.clear();
		table.clear();
		statusBar.setForeground(getForeground());
		statusBar.setText("Data cleared.");
	}

	/**
	 * Parses command line arguments of the form:<br>
	 * <b>key=value</b>.<br>
	 * Recognized <b>key:</b> values are:<br>
	 * 
	 * <b>key:</b> <i>title,<br>
	 * xMin,<br>
	 * yMin,<br>
	 * xMax,<br>
	 * yMax </i> (Auto = null),<br>
	 * <i>dataRendererType, fitRendererType (int)</i>,<br>
	 * <i>dataRendererVisible, fitRendererVisible (boolean)</i>,<br>
	 * <i>maxSampleRate (int)</i>,<br>
	 * <i>fitAlgorithm (String)</i>,<br>
	 * <i>fitAlgorithmBandwidth (double)</i>,<br>
	 * <i>dataRequest </i> (Add DRF2 request to set)<br>
	 * 
	 * <b>Example:</b> key1=value1 key2=value2 key3=value3
	 * 
	 * <p>
	 * Spaces in title and fitAlgorithm values are represented by %.
	 * </p>
	 * 
	 * @param args
	 *            the command line arguments
	 * @return A hash map of keys and values
	 */

	private HashMap<String, Object> parseArguments(String[] args) {

		// Each argument is split on '=' and only the first two pieces are used. Unknown keys are
		// ignored, and a repeated key overwrites the earlier value, except dataRequest, which
		// accumulates.
		HashMap<String, Object> arguments = new HashMap<String, Object>();

		for (String arg : args) {
			String key = arg.split("=")[0];
			String value = arg.split("=")[1];
			System.out.println(key + " : " + value);
			if (key.equals("title")) {
				// '%' stands for a space, so title=Beam%Loss gives "Beam Loss".
				arguments.put(key, value.replaceAll("%", " "));
			} else if (key.equals("maxSampleRate")) {
				try {
					arguments.put(key, Integer.parseInt(value));
				} catch (NumberFormatException e) {
					logger.warning("Command line argument for key: " + key
							+ ", value: " + value + " does not parse. "
							+ e.getLocalizedMessage());
				}
			} else if (key.equals("fitAlgorithm")) {
				arguments.put(key, value.replaceAll("%", " "));
			} else if (key.equals("fitAlgorithmBandwidth")) {
				try {
					arguments.put(key, Double.parseDouble(value));
				} catch (NumberFormatException e) {
					logger.warning("Command line argument for key: " + key
							+ ", value: " + value + " does not parse. "
							+ e.getLocalizedMessage());
				}
			} else if (key.equals("xMin") || key.equals("xMax")
					|| key.equals("yMin") || key.equals("yMax")) {
				try {
					// "Auto", in any case, stores the key with a null value, which the constructor
					// treats the same as an absent key.
					arguments.put(key,
							!value.equalsIgnoreCase("Auto") ? Double
									.parseDouble(value) : null);
				} catch (NumberFormatException e) {
					logger.warning("Command line argument for key: " + key
							+ ", value: " + value + " does not parse. "
							+ e.getLocalizedMessage());
				}
			} else if (key.equals("dataRequest")) {
				// Requests are added to the set stored by earlier dataRequest arguments, keeping
				// command-line order.
				Set<DiscreteRequest> dataRequests = arguments
						.get("dataRequests") != null ? (LinkedHashSet<DiscreteRequest>) arguments
						.get("dataRequests")
						: new LinkedHashSet<DiscreteRequest>();
				try {
					dataRequests.add(parseDataRequest(value));
					arguments.put("dataRequests", dataRequests);
				} catch (RequestFormatException e) {
					logger.warning("Command line argument for key: " + key
							+ ", value: " + value + " does not parse. "
							+ e.getLocalizedMessage());
				}
			} else if (key.equals("dataRendererType")
					|| key.equals("fitRendererType")) {
				try {
					// The number is passed through APChartRenderer.create and read back as a type.
					// Any exception on the way logs a warning and leaves the default type.
					arguments.put(key,
							APChartRenderer.getRendererType(APChartRenderer
									.create(Integer.parseInt(value))));
				} catch (Exception e) {
					logger.warning("Command line argument for key: " + key
							+ ", value: " + value + " does not parse. "
							+ e.getLocalizedMessage());
				}
			} else if (key.equals("dataRendererVisible")
					|| key.equals("fitRendererVisible")) {
				// Any value other than "true", in any case, gives false.
				arguments.put(key, Boolean.parseBoolean(value));
			}
		}
		return arguments;
	}

	/**
	 * Rejects requests whose range length is 1 or less, so a scalar read is refused. Both that
	 * case and a parse failure are rethrown with the request text prefixed.
	 */
	private DiscreteRequest parseDataRequest(String request) {

		try {
			DiscreteRequest dataRequest = (DiscreteRequest) DiscreteRequest.parse(request);
			if (dataRequest.getRange().getLength() <= 1)
				throw new RequestFormatException(
						"The request is not an array device DRF2 data request.");
			return dataRequest;
		} catch (RequestFormatException e) {
			throw new RequestFormatException("Request: " + request
					+ ", does not parse to a valid DRF2 data request."
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Swaps the button and menu item to the RESUME command, then stops the job. The chart and
	 * table keep their last data.
	 */
	private void pause() {

		pauseButton.setText("Resume");
		pauseButton.setActionCommand("RESUME");
		pauseButton.setIcon(new ImageIcon(getClass().getResource(
				"Graphics/Play24.gif")));
		pauseMenuItem.setText("Resume");
		pauseMenuItem.setActionCommand("RESUME");

		statusBar.setForeground(getForeground());
		statusBar.setText("Paused");

		readingJob.stop();
	}

	/**
	 * Rebuilds every renderer from the dialog state. For request i it adds a data renderer, a fit
	 * renderer, or both, in default color i. The names it gives them (device, range, "@", event,
	 * plus " Fit" for fits) are the keys that ReadingsListen matches to route readings.
	 */
	private void resetChart() {

		chart.removeAllRenderers();
		chart.setLegendVisible(setupDialog.getLegendCheckBox().isSelected());
		// An unchecked Auto box converts the field's number to a double; a checked one gives null,
		// meaning automatic.
		Double xMin = !setupDialog.getAutoXMinCheckBox().isSelected() ? (Double) ((Number) setupDialog
				.getXMinTextField().getValue()).doubleValue()
				: null;
		Double xMax = !setupDialog.getAutoXMaxCheckBox().isSelected() ? (Double) ((Number) setupDialog
				.getXMaxTextField().getValue()).doubleValue()
				: null;
		Double yMin = !setupDialog.getAutoYMinCheckBox().isSelected() ? (Double) ((Number) setupDialog
				.getYMinTextField().getValue()).doubleValue()
				: null;
		Double yMax = !setupDialog.getAutoYMaxCheckBox().isSelected() ? (Double) ((Number) setupDialog
				.getYMaxTextField().getValue()).doubleValue()
				: null;
		chart.setXRange(new Double[] { xMin, xMax });
		chart.setYRange(new Double[] { yMin, yMax });
		DiscreteRequest[] dataRequests = this.dataRequests
				.toArray(new DiscreteRequest[this.dataRequests.size()]);

		for (int i = 0; i < dataRequests.length; i++) {
			String name = dataRequests[i].getDevice();
			Range range = dataRequests[i].getRange();
			Event event = dataRequests[i].getEvent();

			if (setupDialog.getDataRenderersCheckBox().isSelected()) { // data
				// requests
				ChartRenderer renderer = APChartRenderer
						.create((Integer) setupDialog
								.getDataRenderersComboBox().getSelectedItem()); 
				// This name must equal the string dataChanged builds from the request, compared
				// ignoring case.
				APChartRenderer.setName(renderer, name + range + "@" + event);
				renderer.setStyle(0, new Style(new java.awt.BasicStroke(1f),
						chart.getDefaultColors()[i],
						chart.getDefaultColors()[i]));
				renderer.setVisibleInLegend(true);
				chart.addRenderer(renderer);
			}

			if (setupDialog.getFitRenderersCheckBox().isSelected()) { // fit
				// lines
				ChartRenderer renderer = APChartRenderer
						.create((Integer) setupDialog
								.getFitRenderersComboBox().getSelectedItem());
				APChartRenderer.setName(renderer, name + range + "@" + event
						+ " Fit");
				renderer.setStyle(0, new Style(
						new java.awt.BasicStroke(1.5f), chart
								.getDefaultColors()[i], chart
								.getDefaultColors()[i]));
				// The fit renderer appears in the legend only when data renderers are hidden, so
				// each request is listed once.
				renderer.setVisibleInLegend(!setupDialog
						.getDataRenderersCheckBox().isSelected());
				chart.addRenderer(renderer);
			}
		}
	}

	/**
	 * Adds an X and a Y column for each request, in set order, and sizes the rows to the longest
	 * range. For example, ranges of length 10 and 64 give 4 columns and 64 rows.
	 */
	private void resetTable() {

		table.removeAllRows();
		table.removeAllColumns();

		for (DiscreteRequest dataRequest : dataRequests) {

			String name = dataRequest.getDevice();
			Range range = dataRequest.getRange();
			Event event = dataRequest.getEvent();
			table.getModel().addColumn(name + range + "@" + event + " X");
			table.getModel().addColumn(name + range + "@" + event + " Y");
			table.getModel().setRowCount(
					Math.max(table.getModel().getRowCount(),
							range.getLength()));
		}
		table.repaint();
	}

	/**
	 * Restarts the job with the current requests. The new ReadingsListen resets the startup
	 * status, including disabling pause until data arrives.
	 */
	private void resume() {

		pauseButton.setText("Pause");
		pauseButton.setActionCommand("PAUSE");
		pauseButton.setIcon(new ImageIcon(getClass().getResource(
				"Graphics/Pause24.gif")));
		pauseMenuItem.setText("Pause");
		pauseMenuItem.setActionCommand("PAUSE");

		progressBar.setIndeterminate(true);
		statusBar.setForeground(getForeground());
		statusBar.setText("Starting DMQ readings...");
		readingJob.start(dataRequests);
		readingJob.addReadingsListener(new ReadingsListen());
	}

	/**
	 * Copies the chart's current axis state into the dialog, including values computed by
	 * automatic scaling. Bound fields are disabled while their Auto box is set.
	 */
	private void showSetupDialog() {

		setupDialog.getYMinTextField().setValue(chart.getYAxis().getMin());
		setupDialog.getYMinTextField().setEnabled(
				!chart.getYAxis().isAutoMin());
		setupDialog.getYMaxTextField().setValue(chart.getYAxis().getMax());
		setupDialog.getYMaxTextField().setEnabled(
				!chart.getYAxis().isAutoMax());
		setupDialog.getAutoYMinCheckBox().setSelected(
				chart.getYAxis().isAutoMin());
		setupDialog.getAutoYMaxCheckBox().setSelected(
				chart.getYAxis().isAutoMax());
		setupDialog.getXMinTextField().setValue(chart.getXAxis().getMin());
		setupDialog.getXMinTextField().setEnabled(
				!chart.getXAxis().isAutoMin());
		setupDialog.getXMaxTextField().setValue(chart.getXAxis().getMax());
		setupDialog.getXMaxTextField().setEnabled(
				!chart.getXAxis().isAutoMax());
		setupDialog.getAutoXMinCheckBox().setSelected(
				chart.getXAxis().isAutoMin());
		setupDialog.getAutoXMaxCheckBox().setSelected(
				chart.getXAxis().isAutoMax());

		setupDialog.getMaxSampleRateSpinner().setValue(maxSampleRate);

		// Request fields are filled in set order, and the remaining fields are cleared. Requests
		// beyond the number of fields are not shown.
		for (int i = 0; i < setupDialog.getDataRequestTextFields().length; i++) {

			if (i < dataRequests.size()) {
				DiscreteRequest dataRequest = dataRequests
						.toArray(new DiscreteRequest[dataRequests.size()])[i];
				setupDialog.getDataRequestTextFields()[i]
						.setText(dataRequest.toString().toUpperCase());
			} else {
				setupDialog.getDataRequestTextFields()[i].setText("");
			}
		}
		setupDialog.getValidationLabel().setText("");
		setupDialog.setLocationRelativeTo(this);
		setupDialog.setVisible(true);
	}

	private void submitSetupDialog() {

		// The rate and fit settings are stored before the requests are validated, so they take
		// effect even if validation fails below.
		maxSampleRate = (Integer) setupDialog.getMaxSampleRateSpinner()
				.getValue();
		fitAlgorithm = (String) setupDialog.getFitAlgorithmsComboBox()
				.getSelectedItem();
		fitAlgorithmBandwidth = (Double) setupDialog
				.getFitAlgorithmsBandwidthSpinner().getValue();
		Set<DiscreteRequest> dataRequests = new LinkedHashSet<DiscreteRequest>();
		for (JTextField dataRequestTextField : setupDialog
				.getDataRequestTextFields()) {
			try {
				// Each non-empty field is trimmed and upper-cased before parsing. The first
				// invalid field is marked red and ends the submit, leaving the current requests
				// and job unchanged.
				if (dataRequestTextField.getText().trim().length() > 0)
					dataRequests.add(parseDataRequest(dataRequestTextField
							.getText().trim().toUpperCase()));
			} catch (RequestFormatException e) {
				dataRequestTextField.setForeground(Color.RED);
				setupDialog.getValidationLabel().setText(
						"Array Data request invalid!");
				logger.warning(e.getLocalizedMessage());
				return;
			}
		}
		// The job is stopped before the chart and table are rebuilt for the new set, and started
		// again only after both exist.
		if (dataRequests.size() > 0) {

			this.dataRequests = dataRequests;
			readingJob.stop();
			resetChart();
			resetTable();

			// When neither data nor fit renderers are enabled, the chart tab is disabled and the
			// table tab is shown.
			if (setupDialog.getDataRenderersCheckBox().isSelected()
					|| setupDialog.getFitRenderersCheckBox().isSelected()) {
				tabbedPane.setEnabledAt(0, true);
				tabbedPane.setSelectedIndex(0);
			} else {
				tabbedPane.setEnabledAt(0, false);
				tabbedPane.setSelectedIndex(1);
			}

			readingJob.start(this.dataRequests);
			readingJob.addReadingsListener(new ReadingsListen());
			setupDialog.setVisible(false);

		} else {
			setupDialog.getValidationLabel().setText(
					"One data request is required!");
			logger.warning("No data request was provided.");
		}
	}

	@Override
	protected void jbInit() throws Exception {

		// The constructor makes the frame visible itself once it has finished building it.
		setVisibleOnStartup(false);

		// Button and menu actions
		getActionMap().put("TEST", new ActionListen());
		getActionMap().put("PAUSE", new ActionListen());
		getActionMap().put("RESUME", new ActionListen());
		getActionMap().put("CLEAR", new ActionListen());
		getActionMap().put("SETUP", new ActionListen());
	}

	public static void main(String[] args) {

		// These look-and-feel defaults are set before any tabbed pane is created so that it picks
		// them up.
		UIManager.put("TabbedPane.tabAreaBackground", new Color(238, 238, 238));
		UIManager.put("TabbedPane.lightHighlight", Color.GRAY);
		UIManager.put("TabbedPane.shadow", Color.GRAY);
		UIManager.put("TabbedPane.darkShadow", Color.GRAY);
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
		UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
		UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));

		// The application framework is initialized before the frame is constructed.
		ApplicationManager.init(args);
		new ArrayPlotter(args);
	}

	/**
	 * 
	 * Private class for button and menu item actions.
	 * 
	 */
	private class ActionListen extends AbstractAction {

		private static final long serialVersionUID = 1L;

		/**
		 * The pause control's command alternates between PAUSE and RESUME, and pause and resume
		 * update it. TEST performs no action.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			// Show the setup dialog
			if (e.getActionCommand().equals("SETUP"))
				showSetupDialog();

			// Submit setup form data
			else if (e.getActionCommand().equals("SUBMIT_SETUP"))
				submitSetupDialog();

			// Pause
			else if (e.getActionCommand().equals("PAUSE"))
				pause();

			// resume
			else if (e.getActionCommand().equals("RESUME"))
				resume();

			// Clear
			else if (e.getActionCommand().equals("CLEAR"))
				clear();

			// Test
			else if (e.getActionCommand().equals("TEST")) {
			}
		}
	}

	/**
	 * 
	 * Private class for requests data listeners.
	 * 
	 */
	private class ReadingsListen extends TimedNumberCallback {

		/**
		 * Each listener instance starts false, so every restart shows the startup state until the
		 * first array arrives.
		 */
		private boolean dataReturned = false;

		/**
		 * Timestamp of the last accepted reading for each request string, used for throttling.
		 */
		private HashMap<String, Date> dataDates = new HashMap<String, Date>();

		/**
		 * Pause stays disabled until the first array reading arrives.
		 */
		public ReadingsListen() {

			progressBar.setIndeterminate(true);
			statusBar.setText("Starting DMQ readings...");
			pauseButton.setEnabled(false);
			pauseButton.setText("Pause");
			pauseButton.setActionCommand("PAUSE");
			pauseButton.setIcon(new ImageIcon(getClass().getResource(
					"Graphics/Pause24.gif")));
			pauseMenuItem.setText("Pause");
			pauseMenuItem.setActionCommand("PAUSE");
			logger.info("DMQ readings initialized: "
					+ readingJob.getJob().getDataRequest().toString());
		}

		@Override
		public void dataChanged(String request, TimedNumber data) {
			// The pending status 72 1 is ignored
			if(DIODMQ.isPendingStatus(data)){
				return;
			}
			
			// An error reading shows the facility code, error number and message in red, and
			// leaves the chart and table unchanged.
			if (data instanceof TimedError) {
				statusBar.setForeground(Color.RED);
				statusBar.setText("DMQ readings error: " + request + " <"
						+ ((TimedError) data).getFacilityCode() + " "
						+ ((TimedError) data).getErrorNumber() + "> "
						+ ((TimedError) data).getMessage());
				logger.warning("DMQ readings error: " + request + " "
						+ data.toString());

			} else if (data instanceof TimedDoubleArray) {

				// The request string is parsed back into its parts to rebuild the renderer name.
				String device = ((DiscreteRequest) DiscreteRequest.parse(request)).getDevice();
				Range range = ((DiscreteRequest) DiscreteRequest.parse(request)).getRange();
				Event event = ((DiscreteRequest) DiscreteRequest.parse(request)).getEvent();
				String unit = data.getUnit();
				Date date = new Date(data.getTime());

				if (!dataReturned) {
					dataReturned = true;
					progressBar.setIndeterminate(false);
					statusBar.setForeground(getForeground());
					statusBar.setText("DMQ readings returning.");
					logger.info("DMQ readings returning.");
					pauseButton.setEnabled(true);
				} else {
					statusBar.setForeground(getForeground());
					statusBar.setText(device + range + "@" + event + "   "
							+ dateFormat.format(date));
				}

				// A reading is skipped when this request already has an accepted reading and
				// either it is less than 1000/maxSampleRate ms newer by data timestamp, or the job
				// is disposed. With a rate of 5, samples at 0, 150 and 210 ms keep the first and
				// the third. A rate of 0 makes the interval infinite, so only the first reading is
				// kept.
				if (dataDates.containsKey(request)
						&& ((dataDates.containsKey(request) && date.getTime()
								- dataDates.get(request).getTime() < (1d / maxSampleRate) * 1000)
						|| readingJob.getJob().isDisposed())) {
					// do nothing with the data
				} else {
					dataDates.put(request, date);

					// X values are device array indices counted from the range start: a start of
					// 10 with 4 values gives 10, 11, 12 and 13.
					double[] y = ((TimedDoubleArray) data).doubleArray();
					double[] x = new double[y.length];
					int startIndex = range.getStartIndex();

					for (int i = 0; i < y.length; i++, startIndex++)
						x[i] = startIndex;

					// Update in the chart
					for (ChartRenderer renderer : chart.getRenderers()) {
						DefaultDataSet data2D = APChartRenderer
								.getDataSet(renderer);
						// The fit renderer is cleared before refitting. If the Loess condition
						// fails, it stays empty.
						if (APChartRenderer.getName(renderer)
								.equalsIgnoreCase(
										device + range + "@" + event + " Fit")) { // fit
							// lines

							if (data2D.getDataCount() > 0)
								data2D.clear();

							if (fitAlgorithm.equalsIgnoreCase("Loess")) {
								// Loess runs for 1 or 2 points, or when bandwidth times the point
								// count truncates to at least 2. With bandwidth 0.25, 8 points
								// smooth but 7 do not. The arguments are the bandwidth, 0
								// robustness iterations and an accuracy of 0.5.
								if (x.length == 1 || x.length == 2 || (int) (fitAlgorithmBandwidth * x.length) >= 2)
								data2D.set(x, new LoessInterpolator(
										fitAlgorithmBandwidth, 0, 0.5).smooth(
										x, y));
							} else if (fitAlgorithm.equalsIgnoreCase("Linear")) {
								// The linear spline is evaluated at its own knots, so the fit
								// plots the data points joined by straight segments.
								PolynomialSplineFunction function = new LinearInterpolator()
										.interpolate(x, y);
								double[] linearY = new double[function
										.getKnots().length];
								for (int i = 0; i < linearY.length; i++)
									linearY[i] = function.value(function
											.getKnots()[i]);
								data2D.set(function.getKnots(), linearY);
							}

						} else if (APChartRenderer.getName(renderer)
								.equalsIgnoreCase(
										device + range + "@" + event)) {

							// The unit is appended to the series name only once.
							if (!data2D.getName().toUpperCase()
									.endsWith(unit.toUpperCase()))
								data2D.setName(data2D.getName() + "   " + unit);

							if (data2D.getDataCount() > 0)
								data2D.clear();

							data2D.set(x, y);
						}
					}

					// Update in the table
					try {
						// The columns are twice the request's position in the set, so the second
						// request fills columns 2 and 3.
						int request_col_index = getDataRequestIndex(
								(DiscreteRequest) DiscreteRequest.parse(request)).intValue() * 2;

						// Rows run to the requested range length. Cells past the length of the
						// returned array are set to null.
						for (int row = 0; row < range.getLength(); row++) {
							table.getModel().setValueAt(
									row < x.length ? x[row] : null, row,
									request_col_index);
							table.getModel().setValueAt(
									row < y.length ? y[row] : null, row,
									request_col_index + 1);
						}

						table.getRowSorter().allRowsChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cleared after every array reading, including throttled ones.
				progressBar.setIndeterminate(false);
			}
		}
	}

	/**
	 * Linear search comparing request strings while ignoring case. Returns null when no request
	 * matches.
	 */
	private Integer getDataRequestIndex(DiscreteRequest request) {

		DiscreteRequest[] dataRequests = this.dataRequests
				.toArray(new DiscreteRequest[this.dataRequests.size()]);
		for (int i = 0; i < dataRequests.length; i++) {
			if (request.toString().equalsIgnoreCase(
					dataRequests[i].toString()))
				return i;
		}
		return null;
	}
}
