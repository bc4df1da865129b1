/*
 * Runs a Swing window for rack monitor alarms: a live tab whose table fills with alarms pushed by
 * a monitor group, and whose bar chart is redrawn from each array reading of G:RMALMS. A search
 * dialog, reached through ActionListen, queries RackMonitorDB for alarms and per-time alarm counts
 * in a date range, then opens a closable tab with its own table and chart. Both tables report fill
 * progress back to handleAlarmsAddedEvent, which drives the shared progress bar. The constructor
 * must run after ApplicationManager.init, because it asks the manager for the data acquisition
 * user.
 */
package gov.velvetro.controls.applications.RackMonitorAlarms;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.RackMonitors.RackMonitor;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarm;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarmEvent;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarmListener;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorDB;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorDevice;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

/**
 * The frame acts as the listener for three sources: alarm events from the monitor group, progress
 * events from every RMATable it creates, and array data from the acquisition job.
 */
class RackMonitorAlarms extends JControlsFrame implements RackMonitorAlarmListener, RMATableListener, FermiDataListener {
	
	private static final long serialVersionUID = 1L;
	
	/** The logger instance. */
	private final Logger logger = Logger.getLogger(RackMonitorAlarms.class.getName());
	/**
	 * The live table on the first tab; search tabs build their own tables and never replace this
	 * one.
	 */
	private RMATable alarmsTable;
	private JLabel statusBar;
	/**
	 * Shared by the live table and every search tab, so it shows the progress of whichever table
	 * last reported.
	 */
	private JProgressBar progressBar;
	private JTabbedPane tabbedPane;
	/**
	 * One dialog instance is reused across searches, so its mode and selections persist between
	 * openings.
	 */
	private RMASearchDialog searchDialog;
	/**
	 * Must be assigned before createAlarmsTable runs, since that method registers it on each new
	 * table; the dialog's submit button also uses it.
	 */
	private ActionListen actionListener;
	/**
	 * The live chart, whose data set receiveFermiData replaces on every reading.
	 */
	private Chart alarmsChart;

	/**
	 * Reflects a table's fill progress (0 to 100) on the shared bar, and clears the bar's text
	 * once a fill reaches 100 so no stale percentage stays visible.
	 */
	@Override
	public void handleAlarmsAddedEvent(RMATableAlarmsAddedEvent event) {
		progressBar.setValue(event.getPercentageDone());
		
		if (event.getPercentageDone() == 100)
			progressBar.setString("");
	}

	/**
	 * Each alarm from the monitor group goes straight to the live table, which was set up in the
	 * constructor to buffer additions at a 1000 interval and hold at most 100000 rows.
	 */
	@Override
	public void handleRackMonitorAlarmEvent(RackMonitorAlarmEvent event) {
		RackMonitorAlarm alarm = event.getAlarm();
		alarmsTable.addAlarm(alarm);
	}
	
	public RackMonitorAlarms() {
		super();
		
		Date now = new Date();
		actionListener = new ActionListen();
		// Relies on the framework's Status and Progress widgets each holding their label or bar as
		// child 0; otherwise the cast or index fails.
		statusBar = (JLabel)getWidget("Status").getComponents()[0];
		progressBar = (JProgressBar)getWidget("Progress").getComponents()[0];
		
		searchDialog = new RMASearchDialog(this);
		searchDialog.setTitle("Rack Monitor Alarms: Search");
		searchDialog.getSubmitButton().setActionCommand("SUBMIT_SEARCH");
		searchDialog.getSubmitButton().addActionListener(actionListener);
		
		alarmsTable = createAlarmsTable();
		alarmsTable.setIsBuffered(true);
		alarmsTable.setBufferInterval(1000);
		alarmsTable.setMaxRowCount(100000);
		// The first toggle sorts column 0 (Date) ascending and the second flips it to descending.
		alarmsTable.setAutoCreateRowSorter(true);
		alarmsTable.getRowSorter().toggleSortOrder(0);
		alarmsTable.getRowSorter().toggleSortOrder(0);
		
		alarmsChart = new Chart();
		alarmsChart.setLegendVisible(true);
		alarmsChart.setRenderingType(4);
		alarmsChart.getArea().setBackground(Color.WHITE);
		alarmsChart.getArea().setForeground(Color.DARK_GRAY);
		alarmsChart.getArea().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY)));
		DefaultDataSet chartDataSet = new DefaultDataSet("G:RMALMS");
		alarmsChart.setDataSet(chartDataSet);
		alarmsChart.getXScale().setStepsDefinition(new TimeStepsDefinition());
		alarmsChart.getXScale().setLabelForeground(Color.DARK_GRAY);
		// 24*60*60*1000 = 86,400,000 ms, so the axis starts one day before construction time; the
		// product fits in an int.
		alarmsChart.getXAxis().setMin(now.getTime() - 24*60*60*1000);
		alarmsChart.getXAxis().setMax(now.getTime());
		alarmsChart.getXAxis().setVisibleMin(now.getTime() - 24*60*60*1000);
		alarmsChart.getXAxis().setVisibleMax(now.getTime());
		alarmsChart.getXAxis().setAutoRange(true);
		alarmsChart.getXAxis().setAutoVisibleRange(true);
		alarmsChart.getYScale().setLabelForeground(Color.DARK_GRAY);
		// The Y minimum stays pinned at 0 while the maximum grows automatically past the initial
		// 500.
		alarmsChart.getYAxis().setMin(0.0);
		alarmsChart.getYAxis().setMax(500.0);
		alarmsChart.getYAxis().setAutoMin(false);
		alarmsChart.getYAxis().setAutoMax(true);
		alarmsChart.getYAxis().setVisibleMin(0.0);
		alarmsChart.getYAxis().setVisibleMax(500.0);
		alarmsChart.getYAxis().setAutoVisibleRange(true);
		((BarChartRenderer)alarmsChart.getRenderer(0)).setWidthPercent(0.1);
        ZoomInteractor alarmsChartZI = new ZoomInteractor();
        alarmsChartZI.setOutOfRangeZoomAllowed(false);
        alarmsChartZI.setAnimationStep(1);
        alarmsChart.addInteractor(alarmsChartZI);
        alarmsChart.addInteractor(207);
		
		JScrollPane alarmsTablePane = new JScrollPane(alarmsTable);
		alarmsTablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		alarmsTablePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY)));
		
		SpringLayout alarmsPanelLayout = new SpringLayout();
		JPanel alarmsPanel = new JPanel();
		alarmsPanel.setLayout(alarmsPanelLayout);
		alarmsPanel.add(alarmsTablePane);
		alarmsPanel.add(alarmsChart);
		// The table is inset 10 px from the top, left and right and ends 10 px above the chart.
		// The chart's top sits 200 px above the panel bottom and its bottom 10 px above it, giving
		// a 190 px chart, while the table takes all remaining height.
		alarmsPanelLayout.putConstraint(SpringLayout.NORTH, alarmsTablePane, 10, SpringLayout.NORTH, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.EAST, alarmsTablePane, -10, SpringLayout.EAST, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.SOUTH, alarmsTablePane, -10, SpringLayout.NORTH, alarmsChart);
		alarmsPanelLayout.putConstraint(SpringLayout.WEST, alarmsTablePane, 10, SpringLayout.WEST, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.NORTH, alarmsChart, -200, SpringLayout.SOUTH, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.EAST, alarmsChart, -10, SpringLayout.EAST, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.SOUTH, alarmsChart, -10, SpringLayout.SOUTH, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.WEST, alarmsChart, 10, SpringLayout.WEST, alarmsPanel);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		tabbedPane.setFocusable(false);
		tabbedPane.addTab("Alarms", alarmsPanel);
        
        statusBar.setFont(new java.awt.Font("Arial", 0, 11));
        progressBar.setFont(new java.awt.Font("Arial", 0, 11));
        // Indeterminate while the frame starts up; switched to a determinate, text-painted bar
        // once the acquisition job has been set up.
        progressBar.setIndeterminate(true);
        progressBar.setValue(100);
		
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		this.getContentPane().setPreferredSize(new Dimension(750, 750));
		pack();
		
		this.setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		this.setTitle("Rack Monitor Alarms");
		this.setVisible(true);
		
		statusBar.setText("Starting alarms screen...");
		
		statusBar.setText("Starting alarms multicast...");
		
		// Registers this frame for alarms from the group named ALL; if opening it fails, the stack
		// trace is printed and the window runs without live alarms.
		try {
			RackMonitorGroup group = new RackMonitorGroup("ALL");
			group.addAlarmListener(this);
		} catch (UnknownHostException e ) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser();
		DaqJobControl manager = new DaqJobControl(null, null, null, true);
		AcceleratorSource source = new AcceleratorSource();
		DeltaTimeEvent event = new DeltaTimeEvent(5000L);
		FermiDataDisposition disposition = new FermiDataDisposition();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// Readings of this device arrive in receiveFermiData, which treats each one as an
		// ArrayData.
		AcceleratorDevice device = new AcceleratorDevice("G:RMALMS", 12, 5760, 0);
		device.addFermiDataListener(this);
		item.addDevice(device);
		DaqJob readingJob = null;
		
		// waitForSetup is called before the status text claims the display is operational. If the
		// job fails with an AcnetException or RemoteException, the failure is logged and
		// construction still finishes with that status.
		try {
			logger.fine("Starting reading job...");
			readingJob = new DaqJob(source, disposition, item, event, user, manager);
			readingJob.start();
			readingJob.waitForSetup();
			logger.fine("Reading job started.");
		} catch (AcnetException e) {
			logger.log(Level.SEVERE, "AcnetException while starting reading job.", e);
		} catch (RemoteException e) {
			logger.log(Level.SEVERE, "RemoteException while starting reading job.", e);
		}
		
		statusBar.setText("Alarms display operational.");
		progressBar.setIndeterminate(false);
		progressBar.setStringPainted(true);
		progressBar.setString("");
	}
	
	/**
	 * Builds a table with ten columns; ActionListen later reads column 1 (Node) and column 2
	 * (Channel) as Integer values. Message gets no preferred width and takes whatever space
	 * remains. The frame registers as table listener, so every table made here feeds
	 * handleAlarmsAddedEvent.
	 */
	private RMATable createAlarmsTable() {
		RMATable table = new RMATable(new String[]{"Date", "Node", "Channel", "Type", "State", "Inhibits", "Name", "Value", "Units", "Message"});
		table.addActionListener(actionListener);
		table.setBorder(BorderFactory.createEmptyBorder());
		table.setShowVerticalLines(false);
		table.setIntercellSpacing(new Dimension(0, 1));
		table.addTableListener(this);
		table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 12));
		table.getColumn("Date").setPreferredWidth(120);
		table.getColumn("Node").setPreferredWidth(25);
		table.getColumn("Channel").setPreferredWidth(25);
		table.getColumn("Type").setPreferredWidth(35);
		table.getColumn("State").setPreferredWidth(20);
		table.getColumn("Inhibits").setPreferredWidth(20);
		table.getColumn("Name").setPreferredWidth(30);
		table.getColumn("Value").setPreferredWidth(25);
		table.getColumn("Units").setPreferredWidth(20);
		return table;
	}
	
	/**
	 * Queries alarms and alarm rates for the dialog's date range and selection, then adds a new
	 * selected tab with a table and a rate chart. Database or lookup failures propagate to
	 * submitSearchDialog before any tab is added.
	 */
	private void searchAlarms() throws SQLException, AcnetException, IOException {
		statusBar.setText("Searching alarms...");
		progressBar.setValue(0);
		progressBar.setString("0%");
		
		Timestamp startDate = searchDialog.getSelectedStartDate();
		Timestamp endDate = searchDialog.getSelectedEndDate();
		RackMonitorAlarm[] alarms;
		CachedResultSet alarmsRates;
		RackMonitorDevice[] devices = null;
		RackMonitor[] nodes = null;
		RackMonitorGroup[] groups = null;
		
		// search modes: 0 = devices, 1 = nodes, 2 = groups, otherwise all
		if (searchDialog.getSearchMode() == 0) {
			// Only the branch for the current mode reads its selection; the other two selection
			// arrays stay null.
			devices = searchDialog.getSelectedDevices();
			alarms = RackMonitorDB.getAlarms(startDate, endDate, devices);
			alarmsRates = RackMonitorDB.getAlarmsRates(startDate, endDate, devices);
		} else if (searchDialog.getSearchMode() == 1) {
			nodes = searchDialog.getSelectedNodes();
			alarms = RackMonitorDB.getAlarms(startDate, endDate, nodes);
			alarmsRates = RackMonitorDB.getAlarmsRates(startDate, endDate, nodes);
		} else if (searchDialog.getSearchMode() == 2) {
			groups = searchDialog.getSelectedGroups();
			alarms = RackMonitorDB.getAlarms(startDate, endDate, groups);
			alarmsRates = RackMonitorDB.getAlarmsRates(startDate, endDate, groups);
		} else {
			alarms = RackMonitorDB.getAlarms(startDate, endDate);
			alarmsRates = RackMonitorDB.getAlarmsRates(startDate, endDate);
		}
		
		System.out.println("Alarm search alarm count: " + alarms.length);
		
		// These locals shadow the fields of the same names, so the live table and chart are left
		// untouched.
		RMATable alarmsTable = createAlarmsTable();
		JScrollPane alarmsTablePane = new JScrollPane(alarmsTable);
		alarmsTablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		alarmsTablePane.setPreferredSize(new Dimension(750, 500));
		alarmsTablePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY)));
		
		TimeStepsDefinition tsd = new TimeStepsDefinition();
		Chart alarmsChart = new Chart();
		alarmsChart.setRenderingType(4);
		alarmsChart.getArea().setBackground(Color.WHITE);
		alarmsChart.getArea().setForeground(Color.DARK_GRAY);
		alarmsChart.getArea().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY)));
		DefaultDataSet ds = new DefaultDataSet("G:RMALMS");
		alarmsChart.setDataSet(ds);
		alarmsChart.getXScale().setStepsDefinition(tsd);
		alarmsChart.getXScale().setLabelForeground(Color.DARK_GRAY);
		// The X axis spans exactly the searched range rather than the last day.
		alarmsChart.getXAxis().setMin(startDate.getTime());
		alarmsChart.getXAxis().setMax(endDate.getTime());
		alarmsChart.getXAxis().setVisibleMin(startDate.getTime());
		alarmsChart.getXAxis().setVisibleMax(endDate.getTime());
		alarmsChart.getXAxis().setAutoRange(true);
		alarmsChart.getXAxis().setAutoVisibleRange(true);
		alarmsChart.getYScale().setLabelForeground(Color.DARK_GRAY);
		alarmsChart.getYAxis().setMin(0.0);
		alarmsChart.getYAxis().setMax(500.0);
		alarmsChart.getYAxis().setAutoMin(false);
		alarmsChart.getYAxis().setAutoMax(true);
		alarmsChart.getYAxis().setVisibleMin(0.0);
		alarmsChart.getYAxis().setVisibleMax(500.0);
		alarmsChart.getYAxis().setAutoVisibleRange(true);
		((BarChartRenderer)alarmsChart.getRenderer(0)).setWidthPercent(0.1);
        ZoomInteractor alarmsChartZI = new ZoomInteractor();
        alarmsChartZI.setOutOfRangeZoomAllowed(false);
        alarmsChartZI.setAnimationStep(1);
        alarmsChart.addInteractor(alarmsChartZI);
        alarmsChart.addInteractor(207);
        
		
		// Arrays are sized from size() and filled by walking next(), so the row count must match
		// the rows iterated. For example, three rows with counts 4, 0 and 7 give dates[0..2] from
		// the date column and counts {4.0, 0.0, 7.0}.
		double[] dates = new double[alarmsRates.size()];
		double[] counts = new double[alarmsRates.size()];
		int tick = 0;
		
		while (alarmsRates.next()) {
			dates[tick] = alarmsRates.getTimestamp("date").getTime();
			counts[tick] = (double)alarmsRates.getInt("count");
			tick++;
		}
		
		((DefaultDataSet)alarmsChart.getDataSet()).set(dates, counts);
		
		SpringLayout alarmsPanelLayout = new SpringLayout();
		JPanel alarmsPanel = new JPanel();
		alarmsPanel.setLayout(alarmsPanelLayout);
		alarmsPanel.add(alarmsTablePane);
		alarmsPanel.add(alarmsChart);
		alarmsPanelLayout.putConstraint(SpringLayout.NORTH, alarmsTablePane, 10, SpringLayout.NORTH, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.EAST, alarmsTablePane, -10, SpringLayout.EAST, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.SOUTH, alarmsTablePane, -10, SpringLayout.NORTH, alarmsChart);
		alarmsPanelLayout.putConstraint(SpringLayout.WEST, alarmsTablePane, 10, SpringLayout.WEST, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.NORTH, alarmsChart, -200, SpringLayout.SOUTH, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.EAST, alarmsChart, -10, SpringLayout.EAST, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.SOUTH, alarmsChart, -10, SpringLayout.SOUTH, alarmsPanel);
		alarmsPanelLayout.putConstraint(SpringLayout.WEST, alarmsChart, 10, SpringLayout.WEST, alarmsPanel);
		
		JButton closeBtn = new JButton("X");
		closeBtn.setFont(new java.awt.Font("Arial", Font.BOLD, 10));
		closeBtn.setVerticalTextPosition(AbstractButton.CENTER);
		closeBtn.setMargin(new Insets(1, 3, 1, 3));
		closeBtn.setOpaque(false);
		closeBtn.setFocusable(false);
		closeBtn.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		// The button's parent is the tab's title container, which is what indexOfTabComponent
		// matches, so each button closes only its own tab; -1 means it is no longer in the pane.
		closeBtn.addActionListener(new AbstractAction(){
			private static final long serialVersionUID = 1L;

			public void actionPerformed( ActionEvent event ) {
				int index = tabbedPane.indexOfTabComponent(((Component)event.getSource()).getParent());
				if (index != -1)
					tabbedPane.removeTabAt(index);
			}
		});
		
		JTextField tabTitle = new JTextField("Alarms Search");
		tabTitle.setCursor(Cursor.getDefaultCursor());
		tabTitle.setOpaque(false);
		// The border uses the background colour so it looks absent while keeping the same 1 px
		// size as the grey border shown during editing; the field therefore does not shift when
		// toggled.
		tabTitle.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground()));
		tabTitle.setFont(new Font("Arial", Font.BOLD, 12));
		tabTitle.setFocusable(false);
		tabTitle.setCaretPosition(0);
		tabTitle.setToolTipText("Double click to change title");
		
		tabTitle.addMouseListener(new MouseAdapter(){
			private static final long serialVersionUID = 1L;

			// A single left click selects the tab, because the non-focusable title would otherwise
			// swallow the click. A double click makes the field focusable and takes focus, which
			// starts editing.
			public void mouseClicked(MouseEvent event){
				if (event.getButton() == MouseEvent.BUTTON1){
					JTextField tabTitle = (JTextField)event.getSource();
					int index = tabbedPane.indexOfTabComponent(tabTitle.getParent());
					if (index != -1){
						tabbedPane.setSelectedIndex(index);
					}
					
					if (event.getClickCount() > 1){
						tabTitle.setFocusable(true);
						tabTitle.requestFocus();
					}
				}
			}
		});
		
		// Gaining focus shows an editable look. Losing focus restores the flat look and makes the
		// field non-focusable again, so only another double click can reopen editing.
		tabTitle.addFocusListener(new FocusListener(){
			private static final long serialVersionUID = 1L;

			public void focusGained(FocusEvent event){
				JTextField tabTitle = (JTextField)event.getSource();
				tabTitle.setOpaque(true);
				tabTitle.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
				tabTitle.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				tabTitle.setCaretPosition(0);
				tabTitle.repaint();
			}
			public void focusLost(FocusEvent event){
				JTextField tabTitle = (JTextField)event.getSource();
				tabTitle.setOpaque(false);
				tabTitle.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, tabTitle.getParent().getBackground()));
				tabTitle.setFocusable(false);
				tabTitle.setCursor(Cursor.getDefaultCursor());
				tabTitle.setCaretPosition(0);
				tabTitle.repaint();
			}
		});
		
		JPanel tabTitlePanelContainer = new JPanel();
		tabTitlePanelContainer.setLayout(new BoxLayout(tabTitlePanelContainer, BoxLayout.LINE_AXIS));
		tabTitlePanelContainer.setOpaque(false);
		tabTitlePanelContainer.add(tabTitle);
		tabTitlePanelContainer.add(Box.createRigidArea(new Dimension(5, 0)));
		tabTitlePanelContainer.add(closeBtn);
		
		tabbedPane.addTab("Alarms search", alarmsPanel);
		// The tab was just appended, so getTabCount() - 1 is its index; the custom title component
		// replaces the plain title text.
		tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, tabTitlePanelContainer);
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
		
		statusBar.setText("Adding alarms to table...");
		
		// addAlarms reports progress through handleAlarmsAddedEvent. An empty result would report
		// nothing, so the bar is set to 100 directly.
		if (alarms.length > 0)
			alarmsTable.addAlarms(alarms);
		else 
			progressBar.setValue(100);
		
		statusBar.setText("");
		progressBar.setString("");
		
		// The sorter is attached after the alarms are added; the double toggle leaves column 0
		// (Date) sorted descending.
		alarmsTable.setAutoCreateRowSorter(true);
		alarmsTable.getRowSorter().toggleSortOrder(0);
		alarmsTable.getRowSorter().toggleSortOrder(0);
	}
	
	private void showSearchDialog() {
		// Clears any earlier validation message and centres the dialog on the frame before showing
		// it.
		searchDialog.getValidationLabel().setText("");
		searchDialog.setLocationRelativeTo(this);
		searchDialog.setVisible(true);
	}
	
	/**
	 * Runs the search synchronously on the calling thread. Any failure is printed, and the dialog
	 * is hidden whether or not a tab was added.
	 */
	private void submitSearchDialog() {		
		try {
			searchAlarms();
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (AcnetException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		searchDialog.setVisible(false);
	}
	
	/**
	 * Binds each command name to its own ActionListen instance; all of them dispatch on the
	 * event's command string.
	 */
	protected void jbInit() throws Exception {
		this.getActionMap().put("SEARCH", new ActionListen());
		this.getActionMap().put("PAUSE", new ActionListen());
		this.getActionMap().put("RESUME", new ActionListen());
		this.getActionMap().put("CLEAR", new ActionListen());
		this.getActionMap().put("SETUP", new ActionListen());
	}
	
	public static void main(String[] args) {
		// These defaults are set before any tabbed pane exists, so the pane created in the
		// constructor picks them up.
		UIManager.put("TabbedPane.tabAreaBackground", new Color(238, 238, 238));
		UIManager.put("TabbedPane.lightHighlight", Color.GRAY);
		UIManager.put("TabbedPane.shadow", Color.GRAY);
		UIManager.put("TabbedPane.darkShadow", Color.GRAY);
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
		UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
		UIManager.put("TabbedPane.tabInsets", new Insets(2, 5, 2, 5));
		UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));
		
		// Initialization must come first, because the constructor calls
		// ApplicationManager.getDaqUser.
		ApplicationManager.init(args);
		new RackMonitorAlarms();
	}
	
	/**
	 * Maps command strings from menus, the search dialog and table actions to frame methods.
	 * Commands it does not recognise are ignored.
	 */
	private class ActionListen extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed( ActionEvent event ) {
			if (event.getActionCommand().equals("SETUP") || event.getActionCommand().equals("SUBMIT_SETUP")) {
				// setup commands are ignored
			} else if (event.getActionCommand().equals("SEARCH")) {
				showSearchDialog();
			} else if (event.getActionCommand().equals("SEARCH_DEVICES")) {
				// The source must be an RMATable. Each selected row's Node and Channel become one
				// device, so selecting rows 3 and 7 yields two devices; duplicate rows yield
				// duplicate devices.
				RMATable table = (RMATable)event.getSource();
				ArrayList<RackMonitorDevice> devices = new ArrayList<RackMonitorDevice>();
				
				for (int i = 0; i < table.getSelectedRowCount(); i++) {
					devices.add(new RackMonitorDevice((Integer)table.getValueAt((table.getSelectedRows())[i],1), (Integer)table.getValueAt((table.getSelectedRows())[i],2)));
				}
				
				searchDialog.setSearchMode(0);
				searchDialog.setSelectedDevices(devices.toArray(new RackMonitorDevice[devices.size()]));
				showSearchDialog();
			} else if (event.getActionCommand().equals("SEARCH_NODES")) {
				RMATable table = (RMATable)event.getSource();
				ArrayList<RackMonitor> nodes = new ArrayList<RackMonitor>();
				
				for (int i = 0; i < table.getSelectedRowCount(); i++) {
					// One RackMonitor is built per selected row from its Node column, with no
					// merging of repeated nodes.
					nodes.add(new RackMonitor((Integer)table.getValueAt((table.getSelectedRows())[i],1)));
				}
				
				searchDialog.setSearchMode(1);
				searchDialog.setSelectedNodes(nodes.toArray(new RackMonitor[nodes.size()]));
				showSearchDialog();
			} else if (event.getActionCommand().equals("SEARCH_GROUPS")) {
				RMATable table = (RMATable)event.getSource();
				ArrayList<RackMonitorGroup> groups = new ArrayList<RackMonitorGroup>();
				
				for (int i = 0; i < table.getSelectedRowCount(); i++) {
					// If the group lookup for one row throws, that row is skipped after printing
					// and the other rows are still collected.
					try {
						groups.add(new RackMonitor((Integer)table.getValueAt((table.getSelectedRows())[i],1)).getGroup());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				searchDialog.setSearchMode(2);
				searchDialog.setSelectedGroups(groups.toArray(new RackMonitorGroup[groups.size()]));
				showSearchDialog();
			} else if (event.getActionCommand().equals("SUBMIT_SEARCH")) {
				submitSearchDialog();
			} else if (event.getActionCommand().equals("PAUSE") || event.getActionCommand().equals("RESUME")) {
				
			} else if (event.getActionCommand().equals("RELOAD")) {
				
			}
		}
	}

	/**
	 * Rebuilds the live chart from each array reading: element i is plotted at the current time
	 * minus i minutes. At 12:00:00 a three-element array lands at 12:00, 11:59 and 11:58. The
	 * status bar then shows the device name and element 0, the newest point.
	 */
	@Override
	public void receiveFermiData(Object source, FermiData fermiData) {
		AcceleratorDevice device = (AcceleratorDevice)source;
		ArrayData array = (ArrayData)fermiData;
		Date now = new Date();
		
		try {
			double[] dates = new double[array.getElement().length];
			double[] data = array.getElement();
			// The whole data set is replaced with the new points; earlier readings are not kept.
			DefaultDataSet chartDataSet = ((DefaultDataSet)alarmsChart.getDataSet());
			
			for (int i = array.getElement().length - 1; i >= 0; i--) {
				dates[i] = now.getTime() - i*60000;
			}
			
			chartDataSet.set(dates, data);
			statusBar.setText(device.getName() + " " + data[0]);
		} catch (AcnetException e) {
			// On AcnetException the chart and status are left as they were, and only a warning is
			// logged.
			logger.log(Level.WARNING, "AcnetException while attempting read " + device.getName() + ".", e);
		}
	}

}
