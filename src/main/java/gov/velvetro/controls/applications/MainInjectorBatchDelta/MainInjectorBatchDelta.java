/*
 * Shows scope readings on a chart and in a table, taking a new reading each time a DMQ data
 * request fires on one of the chosen events. Command-line key=value pairs are parsed into a map
 * and loaded into the setup dialog. The chart and table are then rebuilt from the dialog's fields,
 * and the scope is opened before a reading job starts with a ReadingsListen callback. Each
 * returned reading triggers a scope read, which is added to the renderer whose data-set name
 * matches the request's event, and that request's table columns are refreshed. dataRequests,
 * binInterval, scope and the dialog are shared state, and resetChart and resetTable must follow
 * any change to them.
 */
package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSource;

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
import gov.velvetro.controls.tools.drf2.RequestFormatException;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.vxi11.VxiException;
import gov.velvetro.controls.tools.dio.DIODMQ;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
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
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import org.acplt.oncrpc.OncRpcException;

public class MainInjectorBatchDelta extends JControlsFrame {

    // GUI components
    private final MIBDChart   chart;
    private final MIBDTable   table;   
    private static final long serialVersionUID = 1L;
    private static Logger     logger           = Logger.getLogger("gov.velvetro.controls.applications.MainInjectorBatchDelta");

    /**
     * These field initializers run after the JControlsFrame constructor, so they see the widgets
     * it created; each cast takes the first child component of the named widget.
     */
    private final JProgressBar          progressBar          = (JProgressBar)getWidget("Progress").getComponents()[0];
    private final JLabel                statusBar            = (JLabel)getWidget("Status").getComponents()[0];    
    private final JControlsMenuItem     pauseMenuItem        = (JControlsMenuItem)getWidget("Pause").getComponents()[0];    
    private final JControlsButton       pauseButton          = (JControlsButton)getWidget("PauseButton").getComponents()[0];
    private final DmqControlButton      dmqStatusButton      = (DmqControlButton)getWidget("DMQStatus").getComponents()[0];

    // Class objects
    private final SimpleDateFormat  dateFormat     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    private final MIBDReadingJob    readingJob;
    /**
     * Not final: stays null when the first connection fails, and resume replaces it on a later
     * attempt.
     */
    private       MIBDScope         scope;
    private       String            scopeAddress;
    private final MIBDSetupDialog   setupDialog;

    // Class attributes
    private double                      binInterval;
    /**
     * Insertion order matters: resetChart, resetTable and getDataRequestIndex all walk this set in
     * the same order, so the request at position i owns colour i and table columns 2i and 2i+1.
     */
    private Set<DiscreteRequest> dataRequests = new LinkedHashSet<DiscreteRequest>();



    // Constructor
    public MainInjectorBatchDelta(String[] args) {

	// Parse the command line arguments
	HashMap<String,Object> arguments = parseArguments(args);
	
	// Initialize the application with default values, or those provided on the command line

	// Frame title
	String title = (arguments.get("title") == null) ? "Main Injector Batch Delta" : (String)arguments.get("title");

	// Initialize the scope IP address
	scopeAddress = (arguments.get("scopeAddress") == null) ? "203.0.113.10" : ((String)arguments.get("scopeAddress"));

	// Initialize the x-axis minimum
	Double xMin = (arguments.get("xMin") == null) ? -75.0 : ((Double)arguments.get("xMin"));

	// Initialize the x-axis maximum
	Double xMax = (arguments.get("xMax") == null) ? 25.0 : ((Double)arguments.get("xMax"));

	// Initialize the y-axis minimum (may be null for automatic)
	Double yMin = (Double)arguments.get("yMin");

	// Initialize the y-axis maximum (may be null for automatic)
	Double yMax = (Double)arguments.get("yMax");

	// Initialize the bin interval
	binInterval = (arguments.get("binInterval") != null) &&
		      (((Double)arguments.get("binInterval")) >= 0.25) &&
		      (((Double)arguments.get("binInterval")) <= 10.0) ? (Double)arguments.get("binInterval") : 0.25;

	// Initialize the renderer type
	Integer rendererType = ((arguments.get("rendererType") == null) ? Integer.valueOf(1) : (Integer)arguments.get("rendererType"));

	// Initialize the chart's legend visibility
	Boolean legendVisible = ((arguments.get("legendVisible") == null) ? true : (Boolean)arguments.get("legendVisible"));
	
	// Initialize the data requests to read and to display on the chart
	dataRequests = ((arguments.get("dataRequests") == null) ? new LinkedHashSet<DiscreteRequest>() : (LinkedHashSet<DiscreteRequest>)arguments.get("dataRequests"));

	// Initialize the Setup Dialog with the parameters for the application defined above
	setupDialog = new MIBDSetupDialog(this);
	// The dialog is filled before resetChart and resetTable run, because both read axis limits,
	// renderer type and legend state back from its fields, not from the locals above.
	setupDialog.setTitle(title+": Setup");
	setupDialog.getXMinTextField().setValue(xMin);
	setupDialog.getXMaxTextField().setValue(xMax);
	setupDialog.getYMinTextField().setValue(yMin);
	setupDialog.getYMaxTextField().setValue(yMax);
	// An auto box is selected exactly when its bound is null, which makes resetChart pass null to
	// setYRange for that end of the axis.
	setupDialog.getAutoYMinCheckBox().setSelected(yMin == null);
	setupDialog.getAutoYMaxCheckBox().setSelected(yMax == null);
	setupDialog.getRenderersComboBox().setSelectedItem(rendererType);
	// binInterval is already limited here: a missing value or one outside 0.25 to 10.0 falls back
	// to 0.25, so binInterval=12 gives 0.25.
	setupDialog.getBinIntervalSpinner().setValue(binInterval);
	setupDialog.getLegendCheckBox().setSelected(legendVisible);		
	setupDialog.getSubmitButton().setActionCommand("SUBMIT_SETUP");
	setupDialog.getSubmitButton().addActionListener(new ActionListen());

	// Initialize the chart
	chart = new MIBDChart();
	chart.setXRange(new Double[]{xMin,xMax});
	chart.setYRange(new Double[]{yMin,yMax});
	chart.setLegendVisible(legendVisible);
	chart.setPreferredSize(new Dimension(750,500));	
	// Needs setupDialog and dataRequests set first; it builds one renderer per request, or none
	// when no event was given.
	resetChart();

	// Initialize the table
	table = new MIBDTable();
	JScrollPane tablePane = new JScrollPane(table);
	// The matte border uses the chart area's right margin on all four sides in the frame
	// background colour, so the table sits inset like the plot, with a line border in the chart
	// foreground colour inside it.
	tablePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(chart.getArea().getMargins().right,
											       chart.getArea().getMargins().right,
											       chart.getArea().getMargins().right,
											       chart.getArea().getMargins().right,
											       this.getBackground()),
							       BorderFactory.createLineBorder(chart.getForeground())));		
	// With the default range -75 to 25 and a bin interval of 0.25, this gives ceil(100/0.25) = 400
	// rows.
	resetTable();

	// Prepare the progress and status bars
	progressBar.setMinimum(0);
	progressBar.setMaximum(100);
	progressBar.setValue(100);
	// Stays indeterminate until ReadingsListen sees the first numeric reading.
	progressBar.setIndeterminate(true);
	statusBar.setFont(new Font("Arial",Font.PLAIN,11));

	// Prepare the tabs
	JTabbedPane tabs = new JTabbedPane();
	tabs.setFocusable(false);
	tabs.addTab("Chart", chart);
	tabs.addTab("Table", tablePane);

	// Finalize the main GUI frame
	setTitle(title);
	getContentPane().setLayout(new BorderLayout(0,0));
	getContentPane().add(tabs, BorderLayout.CENTER);
	setIconImage(new ImageIcon(this.getClass().getResource("Graphics/fermi_icon.gif")).getImage());
	// The frame is shown before the scope connection, so the status messages set below appear on a
	// visible window.
	pack();
	setVisible(true);

	// Open a connection to the scope
	try {
	    statusBar.setText("Connecting to scope...");
	    // Name resolution or the scope open can throw; either leaves scope null, which the
	    // start-up check below relies on.
	    scope = new MIBDScope(InetAddress.getByName(scopeAddress));
	    statusBar.setText("Connected to scope.");
	}

	// Failed to open scope
	catch (Exception ex) {
	    statusBar.setForeground(Color.RED);
	    statusBar.setText("Failed to connect to scope!");
	    // The exception type picks the log text; an ONC RPC failure adds a hint that a controls
	    // VPN may be needed.
	    if (ex instanceof VxiException) {
		logger.warning("Failed to connect to scope, VXI Code: "+((VxiException)ex).getCode()+" "+ex.getLocalizedMessage());
	    } else if (ex instanceof OncRpcException) {
		logger.warning("Failed to connect to scope, "+ex.getLocalizedMessage()+". "+
			       "A controls VPN may be required to connect to the scope.");
	    } else {
		logger.warning("Failed to connect to scope, "+ex.getLocalizedMessage());
	    }
	    ex.printStackTrace();
	}

	// Create a new DMQ client, initialize the DMQ status button, and create a new reading job
	DaqClient client = new DaqClient();
	client.setCredentialHandler(new DefaultCredentialHandler());	// Use the default credential handler
	dmqStatusButton.setClient(client);
	// The reading job and the DMQ status button share this one client.
	readingJob = new MIBDReadingJob(client);

	// Start the application

	// Start DMQ readings only if the scope connected successfully
	if (dataRequests.size() > 0) {
	    if ((scope != null) && scope.isOpen()) {
		readingJob.start(dataRequests);
		// ReadingsListen's constructor switches the button to Pause and disables it until the
		// first data arrives.
		readingJob.addReadingsListener(new ReadingsListen());
	    }

	    // Unable to connect to the scope
	    else {
		// pause turns the button into Resume, so the user can retry the connection through resume.
		pause();
		statusBar.setForeground(Color.RED);
		statusBar.setText("Failed to connect to scope. Check message window for details.");
		progressBar.setIndeterminate(false);
		progressBar.setValue(0);
	    }
	}

	// No event requests were provided
	else {
	    progressBar.setIndeterminate(false);
	    statusBar.setText("Input a data request.");
	    // showSetupDialog reads the chart's axes, which resetChart has already set.
	    showSetupDialog();
	}
    }

    
    // Clear the chart and table
    private void clear() {
	chart.clear();
	table.clear();
	// Resets the status colour in case an earlier error left it red.
	statusBar.setForeground(this.getForeground());
	statusBar.setText("Data cleared.");
    }


    // Get the index of a data request
    private Integer getDataRequestIndex(DiscreteRequest request) {
	// Compares textual forms, ignoring case, and returns the position in insertion order, or null
	// when nothing matches; with three requests, a match on the second returns 1.
	DiscreteRequest[] requests = dataRequests.toArray(new DiscreteRequest[dataRequests.size()]);
	for (int i = 0; i < requests.length; i++) {
	    if (request.toString().equalsIgnoreCase(requests[i].toString())) {
		return i;
	    }
	}
	return null;
    }


    // Parse the program's arguments
    private HashMap<String,Object> parseArguments(String[] args) {

	// Initialize the argument key, value and map
	String key, value;
	// Value types depend on the key: String for title and scopeAddress, Double or null for y
	// bounds, Double for x bounds and binInterval, a LinkedHashSet for dataRequests, Integer for
	// rendererType. The constructor casts by the same keys, and unknown keys are dropped.
	HashMap<String,Object> arguments = new HashMap<String,Object>();
	
	// Iterate through the arguments
	for (String argument : args) {

	    // Get the key and value from the argument
	    if (argument.split("=").length < 2) {
		// split drops trailing empty strings, so "title=" yields one element and is skipped like
		// an argument with no '='.
		logger.warning("Command line argument: " + argument + " does not parse as key=value.");
		continue;
	    }
	    // Only the text between the first and second '=' is kept, so title=A=B stores A.
	    key = argument.split("=")[0];
	    value = argument.split("=")[1];
	    System.out.println(key + " : " + value);
	    
	    // Arguments that parse as Strings
	    if (key.equals("title")) {
		arguments.put(key, value);
		continue;
	    }

	    // Arguments that parse as IP addresses
	    if (key.equals("scopeAddress")) {
		try {
		    // The lookup only validates the name; the string is stored and resolved again when the
		    // scope is opened.
		    InetAddress.getByName(value);
		    arguments.put(key, value);
		} 
		catch (UnknownHostException ex) {
		    logger.warning("Command line argument for key: " + key + ", value: " + value + " does not parse. " + ex.getLocalizedMessage());
		}		    
		continue;
	    }

	    // Arguments that parse as Doubles, or NULL but not String
	    if (key.equals("yMin") || key.equals("yMax")) {
		try {
		    // "Auto" in any case stores a null value, which the constructor's get() reads as an
		    // automatic bound.
		    arguments.put(key, value.equalsIgnoreCase("Auto") ? null : Double.parseDouble(value));
		} 
		catch (NumberFormatException ex) {
		    logger.warning("Command line argument for key: " + key + ", value: " + value + " does not parse. " + ex.getLocalizedMessage());
		}		    
		continue;
	    }

	    // Arguments that parse as Doubles
	    if (key.equals("xMin") || key.equals("xMax") || key.equals("binInterval")) {
		try {
		    // binInterval is stored unclamped here; the constructor applies its range check.
		    arguments.put(key, Double.parseDouble(value));
		} 
		
		catch (NumberFormatException ex) {
		    logger.warning("Command line argument for key: " + key + ", value: " + value + " does not parse. " + ex.getLocalizedMessage());
		}		    
		continue;
	    }

	    // Arguments that initialize data requests
	    if (key.equals("event")) {

		// Initialize the data requests
		LinkedHashSet<DiscreteRequest> requests = (arguments.get("dataRequests") == null) ? new LinkedHashSet<DiscreteRequest>() : (LinkedHashSet<DiscreteRequest>)arguments.get("dataRequests");
		try {
		    // The event value is placed into a fixed request template, so repeated event=
		    // arguments add requests in the order given.
		    requests.add(parseDataRequest("I:BEAM.READING@E,"+value+",E,0"));
		    arguments.put("dataRequests", requests);
		} 
		catch (RequestFormatException ex) {
		    logger.warning("Command line argument for key: " + key + ", value: " + value + " does not parse. " + ex.getLocalizedMessage());
		}		    
		continue;
	    }

	    // Arguments that parse as an integer value
	    if ((key.equals("rendererType")) || (key.equals("rendererType"))) {
		try {
		    // The integer goes through create and back through getRendererType, so the stored
		    // value is the type create actually built; any failure is logged and the key stays
		    // absent, giving the default of 1.
		    arguments.put(key, ChartRenderer.getRendererType(ChartRenderer.create(Integer.parseInt(value))));
		} 
		
		catch (Exception ex) {
		    logger.warning("Command line argument for key: " + key + ", value: " + value + " does not parse. " + ex.getLocalizedMessage());
		}		    
		continue;
	    }
	}
	
	return arguments;
    }


    // Parse a data request
    private DiscreteRequest parseDataRequest(String request) {
	try {
	    // The result of DiscreteRequest.parse is cast to DiscreteRequest; a format error is
	    // rethrown below with the request text.
	    return (DiscreteRequest)DiscreteRequest.parse(request);
	}

	catch (RequestFormatException ex) {
	    throw new RequestFormatException("Request: "+request+", does not parse to a valid DRF2 data request."+ex.getLocalizedMessage());
	}
    }


    // Pause DMQ readings
    private void pause() {
	// The button and menu item both switch to RESUME, so the next click routes through
	// ActionListen to resume.
	pauseButton.setText("Resume");
	pauseButton.setActionCommand("RESUME");
	pauseButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Play24.gif")));
	pauseMenuItem.setText("Resume");
	pauseMenuItem.setActionCommand("RESUME");
	statusBar.setForeground(this.getForeground());
	statusBar.setText("Paused");
	readingJob.stop();	
    }


    // Reset the chart based on the setup dialog parameters
    private void resetChart() {

	// Initialize the chart
	chart.removeAllRenderers();
	// Old renderers are removed above, so every reset starts from empty bin data sets.
	chart.setLegendVisible(setupDialog.getLegendCheckBox().isSelected());

	// Initialize the x-axis 
	Double xMin = ((Number)setupDialog.getXMinTextField().getValue()).doubleValue();
	Double xMax = ((Number)setupDialog.getXMaxTextField().getValue()).doubleValue();

	// Initialize the y-axis 
	Double yMin = !setupDialog.getAutoYMinCheckBox().isSelected() ? ((Number)setupDialog.getYMinTextField().getValue()).doubleValue() : null;
	Double yMax = !setupDialog.getAutoYMaxCheckBox().isSelected() ? ((Number)setupDialog.getYMaxTextField().getValue()).doubleValue() : null;
	// Values are read through Number, so Integer or Double field values both work; a selected auto
	// box gives null for that y bound.
	chart.setXRange(new Double[]{xMin,xMax});
	chart.setYRange(new Double[]{yMin,yMax});
	
	// Initialize the renderers
	DiscreteRequest[] requests = dataRequests.toArray(new DiscreteRequest[dataRequests.size()]);
	// Each request gets one renderer, whose data set is named by the event text that dataChanged
	// later matches, and which covers xMin to xMax in steps of binInterval. Index i picks both its
	// colour and, in resetTable, its column pair.
	for (int i = 0; i < requests.length; i++) {
	    Event event = requests[i].getEvent();
	    // The renderer type is read from the combo box for each request, so all renderers share
	    // one type.
	    ChartRenderer renderer = ChartRenderer.create(((Integer)setupDialog.getRenderersComboBox().getSelectedItem()).intValue());
	    renderer.setDataSource(new DefaultDataSource(new MIBDBinDataSet(event.toString(),xMin,xMax,binInterval)));
	    renderer.setStyle(0,new Style(new BasicStroke(1.5f),chart.getDefaultColors()[i],chart.getDefaultColors()[i]));
	    chart.addRenderer(renderer);
	}
    }


    // Reset the table based on the setup dialog parameters
    private void resetTable() {

	// Clear the table
	table.removeAllRows();
	table.removeAllColumns();

	// Initialize the table columns
	for (DiscreteRequest request : dataRequests) {
	    Event event = request.getEvent();
	    // Two columns per request, X then Y, in dataRequests order.
	    table.getModel().addColumn(event+" X");
	    table.getModel().addColumn(event+" Y");
	}

	// Initialize the rows
	Double xMax    = ((Number)setupDialog.getXMaxTextField().getValue()).doubleValue();
	Double xMin    = ((Number)setupDialog.getXMinTextField().getValue()).doubleValue();
	// Rows = ceil(span / binInterval); a span of 100 at 0.5 gives 200, and a span of 10 at 0.3
	// gives ceil(33.3) = 34.
	table.getModel().setRowCount((int)Math.ceil((xMax-xMin)/binInterval));
	table.repaint();
    }

    
    // Start DMQ readings
    private void resume() {
	// Reconnects only when the scope is missing or closed; on failure it returns early, leaving
	// the Resume state so the user can try again.
	if ((scope == null) || !scope.isOpen()) {
	    try {
		scope = new MIBDScope(InetAddress.getByName(scopeAddress));
	    }
	    catch (Exception ex) {
		statusBar.setForeground(Color.RED);
		statusBar.setText("Failed to connect to scope. Check message window for details.");
		logger.warning("Failed to connect to scope, "+ex.getLocalizedMessage());
		return;
	    }
	}
	pauseButton.setText("Pause");
	pauseButton.setActionCommand("PAUSE");
	pauseButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Pause24.gif")));
	pauseMenuItem.setText("Pause");
	pauseMenuItem.setActionCommand("PAUSE");
	progressBar.setIndeterminate(true);
	statusBar.setForeground(this.getForeground());
	statusBar.setText("Starting DMQ readings...");
	// Every start gets a fresh ReadingsListen, which resets its own first-data flag.
	readingJob.start(dataRequests);
	readingJob.addReadingsListener(new ReadingsListen());
    }
 

    // Display the setup dialog
    private void showSetupDialog() {

	// The dialog is refilled from the chart's current axes rather than from the last submit, so it
	// shows the limits actually in force.
	setupDialog.getYMinTextField().setValue(chart.getYAxis().getMin());
	setupDialog.getYMinTextField().setEnabled(!chart.getYAxis().isAutoMin());
	setupDialog.getYMaxTextField().setValue(chart.getYAxis().getMax());
	setupDialog.getYMaxTextField().setEnabled(!chart.getYAxis().isAutoMax());
	setupDialog.getAutoYMinCheckBox().setSelected(chart.getYAxis().isAutoMin());
	setupDialog.getAutoYMaxCheckBox().setSelected(chart.getYAxis().isAutoMax());
	setupDialog.getXMinTextField().setValue(chart.getXAxis().getMin());
	setupDialog.getXMaxTextField().setValue(chart.getXAxis().getMax());
	setupDialog.getBinIntervalSpinner().setValue(binInterval);

	// A toggle is selected when its label matches the second comma-separated field of some
	// request's event text, ignoring case; this mirrors how submitSetupDialog builds a request
	// from the label.
	for (int i = 0; i < setupDialog.getEventToggleButtons().length; i++) {
	    setupDialog.getEventToggleButtons()[i].setSelected(false);
	    for (DiscreteRequest request : dataRequests) {
		Event event = request.getEvent();
		if (setupDialog.getEventToggleButtons()[i].getText().equalsIgnoreCase(event.toString().split(",")[1])) {
		    setupDialog.getEventToggleButtons()[i].setSelected(true);
		    break;
		}
	    }
	}

	// Clears any validation message left from a previous submit.
	setupDialog.getValidationLabel().setText("");
	setupDialog.setLocationRelativeTo(this);
	setupDialog.setVisible(true);
    }


    // Submit setup dialog changes
    private void submitSetupDialog() {
	// The spinner value becomes the bin interval used by resetChart and resetTable below.
	binInterval = (Double)setupDialog.getBinIntervalSpinner().getValue();
	Set<DiscreteRequest> requests = new LinkedHashSet<DiscreteRequest>();
	for (JToggleButton toggleButton : setupDialog.getEventToggleButtons()) {
	    if (toggleButton.isSelected()) {
		try {
		    // Uses the same request template as the event= command-line argument.
		    requests.add(parseDataRequest("I:BEAM.READING@E,"+toggleButton.getText()+",E,0"));
		} 
		
		catch (RequestFormatException ex) {
		    logger.warning(ex.getLocalizedMessage());
		    // One bad request abandons the whole submit, leaving dataRequests unchanged and the
		    // dialog open.
		    return;
		}		    
	    }
	}
	// The job is stopped before the chart and table are rebuilt and restarted afterwards, so the
	// new job's requests match the new renderers' data-set names and columns.
	if (requests.size() > 0) {
	    dataRequests = requests;
	    readingJob.stop();
	    resetChart();
	    resetTable();
	    readingJob.start(dataRequests);
	    readingJob.addReadingsListener(new ReadingsListen());
	    setupDialog.setVisible(false);
	    return;
	}
	// With no event selected, the dialog stays open and shows this message.
	setupDialog.getValidationLabel().setText("One event request is required!");
	logger.warning("No event request was provided.");
    }

 
    @Override
    protected void jbInit() throws Exception {  
	// The constructor calls setVisible itself once the frame is built, so visibility is turned off
	// at start-up here.
	setVisibleOnStartup(false);
	// All four commands share the ActionListen dispatcher, which chooses the action by command
	// string.
	getActionMap().put("PAUSE", new ActionListen());
	getActionMap().put("RESUME", new ActionListen());
	getActionMap().put("CLEAR", new ActionListen());
	getActionMap().put("SETUP", new ActionListen());
    }


    // Main
    public static void main(String[] args) {
	// Set the tabbed pane colors and highlighting
	UIManager.put("TabbedPane.tabAreaBackground",  new Color(238,238,238));
	UIManager.put("TabbedPane.lightHighlight",     Color.GRAY);
	UIManager.put("TabbedPane.shadow",             Color.GRAY);
	UIManager.put("TabbedPane.darkShadow",         Color.GRAY);
	UIManager.put("TabbedPane.contentBorderInsets",new Insets(1,0,0,0));
	UIManager.put("TabbedPane.selected",           new Color(238,238,238));
	UIManager.put("TabbedPane.contentAreaColor",   new Color(238,238,238));

	// Shorten the VXI-11 I/O and lock timeouts
	System.setProperty("vxi11.io_timeout", "1000");
	// These VXI-11 properties are set before any scope connection, so the connection picks them
	// up.
	System.setProperty("vxi11.lock_timeout", "10");
	
	// Initialize the application manager and launch the MIBD application
	ApplicationManager.init(args);
	// ApplicationManager is initialised before the frame is built.
	new MainInjectorBatchDelta(args);
    }
    

    // Application action listener
    private class ActionListen extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * SUBMIT_SETUP comes from the dialog's submit button and the rest from the action map; TEST
	 * does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
	    if (e.getActionCommand().equals("SETUP")) {
		showSetupDialog();
	    } else if (e.getActionCommand().equals("SUBMIT_SETUP")) {
		submitSetupDialog();
	    } else if (e.getActionCommand().equals("PAUSE")) {
		pause();
	    } else if (e.getActionCommand().equals("RESUME")) {
		resume();
	    } else if (e.getActionCommand().equals("CLEAR")) {
		clear();
	    } else if (e.getActionCommand().equals("TEST")) {
	    }
	}
    }


    // Data readings listener
    private class ReadingsListen extends TimedNumberCallback {
	/**
	 * Each listener has its own flag, so every start shows the "returning" message once on its
	 * first reading.
	 */
	private boolean dataReturned = false;
	public ReadingsListen() {
	    // Pause stays disabled until the first numeric reading, which re-enables it.
	    progressBar.setIndeterminate(true);
	    statusBar.setText("Starting DMQ readings...");
	    pauseButton.setEnabled(false);
	    pauseButton.setText("Pause");
	    pauseButton.setActionCommand("PAUSE");
	    pauseButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Pause24.gif")));
	    pauseMenuItem.setText("Pause");
	    pauseMenuItem.setActionCommand("PAUSE");	    
	    logger.info("DMQ readings initialized: "+readingJob.getJob().getDataRequest().toString());
	}
	public void dataChanged(String requestText, TimedNumber timedNumber) {
	    // Pending statuses are ignored entirely, leaving the status bar and progress bar
	    // unchanged.
	    if (DIODMQ.isPendingStatus(timedNumber))
		return;
	    
	    // An error updates only the status bar and log, in red with facility code and error
	    // number; chart and table are untouched.
	    if (timedNumber instanceof TimedError) {
		statusBar.setForeground(Color.RED);
		statusBar.setText("DMQ readings error: "+requestText+" <"+((TimedError)timedNumber).getFacilityCode()+" "+((TimedError)timedNumber).getErrorNumber()+"> "+((TimedError)timedNumber).getMessage());
		logger.warning("DMQ readings error: "+requestText+" "+timedNumber.toString());
	    }

	    // Get data from scope
	    else if (timedNumber instanceof TimedDouble) {
		// The request text is parsed again to recover its event, which selects the renderer by
		// data-set name.
		Event event = ((DiscreteRequest)DiscreteRequest.parse(requestText)).getEvent();
		Date date   = new Date(timedNumber.getTime());

		// Initialize the readings
		if (!dataReturned) {
		    dataReturned               = true;
		    progressBar.setIndeterminate(false);
		    statusBar.setForeground(MainInjectorBatchDelta.this.getForeground());
		    statusBar.setText("DMQ readings returning.");
		    logger.info("DMQ readings returning.");
		    pauseButton.setEnabled(true);
		}

		// Show the event and time of the latest reading
		else {
		    // Later readings show the event and the reading's time in dateFormat's pattern.
		    statusBar.setForeground(MainInjectorBatchDelta.this.getForeground());
		    statusBar.setText(event+"   "+dateFormat.format(date));
		}

		// Add the reading to the correct renderer
		if (!readingJob.getJob().isDisposed()) {
		    ChartRenderer[] renderers = chart.getRenderers();
		    for (ChartRenderer renderer : renderers) {
			// Relies on each renderer's first data set being the MIBDBinDataSet created in
			// resetChart.
			MIBDBinDataSet dataSet = (MIBDBinDataSet)renderer.getDataSource().getDataSet(0);
			if (dataSet.getName().equalsIgnoreCase(event.toString())) {
			    try {
				// The DMQ reading only acts as a trigger; the value added comes from the scope,
				// not from timedNumber.
				dataSet.add(scope.getData().doubleValue());
				try {
				    // The request's position in dataRequests is doubled to find its X column;
				    // index 1 writes columns 2 and 3.
				    int index = getDataRequestIndex((DiscreteRequest)DiscreteRequest.parse(requestText));
				    // Each request has an X and a Y column in the table
				    index *= 2;
				    // The whole column pair is rewritten from the data set each time, up to the
				    // smaller of the table's row count and the data set's count.
				    for (int row = 0; (row < table.getModel().getRowCount()) && (row < dataSet.getDataCount()); row++) {
					table.getModel().setValueAt(dataSet.getX(row), row, index);
					table.getModel().setValueAt(dataSet.getY(row), row, index+1);
				    }
				    // Tells the row sorter that every row may have changed, so sorting and
				    // filtering are applied again.
				    table.getRowSorter().allRowsChanged();
				} 
				catch (Exception ex) {
				    ex.printStackTrace();
				}			    
			    }

			    // Failed to get scope data!
			    catch (Exception ex) {
				// A scope read failure shows a red status, logs any VXI code and stops the reading
				// job.
				statusBar.setForeground(Color.RED);
				statusBar.setText("Failed to get scope data! Check the message window for details.");
				if (ex instanceof VxiException) {
				    logger.warning("Failed to get scope data, VXI Code: "+((VxiException)ex).getCode()+" "+ex.getLocalizedMessage());
				} else {
				    logger.warning("Failed to get scope data, "+ex.getLocalizedMessage());
				}
				readingJob.stop();
				ex.printStackTrace();
			    }

			}
		    }
		}
		// Any numeric reading ends the indeterminate state, even when no renderer matched.
		progressBar.setIndeterminate(false);
	    }
	}
    }
}
