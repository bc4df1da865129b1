/*
 * Displays beam loss monitor data for one machine: the Main Injector when the first argument is
 * "MI", and the Recycler otherwise. Each clock event of that machine gets its own set of charts.
 * The constructor builds three tabbed desktops (averages, normalized, differences), each holding
 * one internal frame per event, plus a toolbar toggle and a sum label per event. It then starts a
 * single acquisition job whose results arrive in reading, readings, settings and analogAlarm,
 * which find the target event by dividing the receive data id by MI_BLM_COUNT + 4. Pausing only
 * sets a flag those callbacks check; settings supply default nominals, and the "User Nominals"
 * toggle can swap in the current averages.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.miblms.Miblms;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsButton;
import gov.velvetro.controls.framework.swing.JControlsMenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Serves as its own action listener, job-trouble and completion handler and data callback target,
 * so UI events and acquisition results all land in this object's methods and share its fields.
 */
public class MainInjectorBeamLossMonitoring extends JControlsFrame implements ActionListener, DaqJobTroubles,
		DaqJobCompletion, ReadingCallback, ReadingArrayCallback, SettingArrayCallback, SettingCallback, AnalogAlarmCallback {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(MainInjectorBeamLossMonitoring.class.getName());

	/**
	 * Field initializers run after the super() call returns, so the frame must already hold the
	 * named widgets. Each lookup takes the first child component and casts it, throwing during
	 * construction if the widget is absent or of another type.
	 */
	private final JProgressBar progressBar = ((JProgressBar) getWidget("Progress").getComponents()[0]);

	private final JControlsMenuItem pauseResumeMenuItem = ((JControlsMenuItem) getWidget("PauseResumeMenuItem")
			.getComponents()[0]);

	private final JControlsButton pauseResumeButton = ((JControlsButton) getWidget("PauseResumeButton").getComponents()[0]);

	private final JToolBar toolBar = ((JToolBar) getWidget("ToolBar").getComponents()[0]);

	private final JLabel statusLabel = ((JLabel) getWidget("Status").getComponents()[0]);

	/**
	 * Set true in startDaqJobs and false in stopDaqJobs.
	 */
	private boolean isDaqJobsStarted = false;

	/**
	 * Checked by the reading, readings, settings and analogAlarm callbacks before they touch the
	 * UI. While it is true, incoming values are dropped rather than queued, and the job itself
	 * keeps running.
	 */
	private boolean isDaqJobsPaused;

	private String machineName;

	/**
	 * Sample event for array and sum readings; the settings and alarm sample events below are
	 * built with a first argument five times larger.
	 */
	private DataEvent readingsSampleEvent = new DeltaTimeEvent(1000, false);

	private DataEvent settingsSampleEvent = new DeltaTimeEvent(5000, true);

	private DataEvent alarmsSampleEvent = new DeltaTimeEvent(5000, true);

	/**
	 * The chart and frame arrays from here on are all indexed by an event's position in
	 * machineEvents.
	 */
	private MIBLMLossDifferencesBarChart[] differencesCharts;

	private MIBLMInternalFrame[] differencesChartInternalFrames;

	/**
	 * Event numbers are parsed from hexadecimal text, so "20" becomes 32; button labels and device
	 * names format them back with %2X, giving "20" again. The order here fixes each event's index
	 * into the chart, label and color arrays.
	 */
	private static final ClockEvent[] MI_EVENTS = { new ClockEvent(Integer.valueOf("20", 16).intValue()),
			new ClockEvent(Integer.valueOf("21", 16).intValue()), new ClockEvent(Integer.valueOf("23", 16).intValue()),
			new ClockEvent(Integer.valueOf("2A", 16).intValue()) };

	/**
	 * Used for any machine other than the Main Injector; with three entries, only the first three
	 * eventColors apply in that mode.
	 */
	private static final ClockEvent[] RR_EVENTS = { new ClockEvent(Integer.valueOf("E2", 16).intValue()),
			new ClockEvent(Integer.valueOf("E3", 16).intValue()), new ClockEvent(Integer.valueOf("E9", 16).intValue()) };

	/**
	 * Chosen once in the constructor; its length sizes every per-event array and bounds every
	 * per-event loop.
	 */
	private ClockEvent[] machineEvents;

	private static final String MI_MACHINE_NAME = "Main Injector";

	private static final String RR_MACHINE_NAME = "Recycler";

	private static final String MI8_MACHINE_NAME = "MI8";

	/**
	 * Values passed to setNominalsSource and stored in nominalsSource; that field starts at 0, so
	 * defaults apply until the toggle is pressed.
	 */
	private static final int DEFAULT_NOMINALS_SOURCE = 0;

	private static final int USER_NOMINALS_SOURCE = 1;

	private MIBLMDesktopPane differenceChartsDesktopPane;

	/**
	 * One job for all events, created in startDaqJobs; stopDaqJobs dereferences it, so it must run
	 * after a successful start.
	 */
	private DaqJob daqJob;

	private MIBLMNormalizedLossesBarChart[] normalizedCharts;

	private MIBLMInternalFrame[] normalizedChartsInternalFrames;

	private MIBLMDesktopPane normalizedChartsDesktopPane;

	private MIBLMLossesBarChart[] averageCharts;

	private MIBLMInternalFrame[] averageChartsInternalFrames;

	private MIBLMDesktopPane averageChartsDesktopPane;

	private JTabbedPane chartsTabbedPane;

	private JLabel[] eventSumLabels;

	private JLabel timeStampLabel;

	/**
	 * Indexed by event position, so at most four events can be colored; MI_EVENTS has exactly
	 * four.
	 */
	private Color[] eventColors = { Color.black, Color.blue, Color.gray, Color.red, };

	private int nominalsSource;

	/**
	 * One row per event, each row MI_BLM_COUNT long. Rows start as arrays of nulls and are
	 * replaced whole when a settings callback delivers that event's array.
	 */
	private Double[][] defaultNominals;

	/**
	 * Same shape as defaultNominals; a row is replaced by its average chart's losses when the user
	 * confirms the nominals prompt.
	 */
	private Double[][] userNominals;

	public MainInjectorBeamLossMonitoring(final String[] args) {
		super();

		// Must come first: machineName decides which event list is used, and that list sizes every
		// array built below.
		parseArguments(args);

		progressBar.setStringPainted(false);
		progressBar.setIndeterminate(false);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		// Full and determinate until startDaqJobs switches it to indeterminate while the job is
		// set up.
		progressBar.setValue(progressBar.getMaximum());

		statusLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		statusLabel
				.setPreferredSize(new Dimension(250, getFontMetrics(statusLabel.getFont()).getHeight()));

		// %S upper-cases the name, so "Recycler" shows as "RECYCLER".
		final JLabel machineLabel = new JLabel(String.format("%1$S", machineName));
		machineLabel.setFont(new Font("Arial", Font.BOLD, 20));

		final JLabel sumsLabel = new JLabel("Sums:");
		sumsLabel.setFont(new Font("Arial", Font.BOLD, 20));

		final SpringLayout layout = new SpringLayout();

		final JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.GRAY));
		panel.add(sumsLabel);
		layout.putConstraint(SpringLayout.WEST, sumsLabel, 5, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.EAST, sumsLabel, 75, SpringLayout.WEST, sumsLabel);

		// Case-insensitive match against the full name set by parseArguments; any other value,
		// null included, selects the Recycler events.
		if (MI_MACHINE_NAME.equalsIgnoreCase(machineName))
			machineEvents = MI_EVENTS;
		else
			machineEvents = RR_EVENTS;

		defaultNominals = new Double[machineEvents.length][Miblms.MI_BLM_COUNT];
		userNominals = new Double[machineEvents.length][Miblms.MI_BLM_COUNT];

		eventSumLabels = new JLabel[machineEvents.length];

		averageChartsDesktopPane = new MIBLMDesktopPane();
		averageChartsDesktopPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));

		averageCharts = new MIBLMLossesBarChart[machineEvents.length];
		averageChartsInternalFrames = new MIBLMInternalFrame[machineEvents.length];

		normalizedChartsDesktopPane = new MIBLMDesktopPane();
		normalizedChartsDesktopPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));

		normalizedCharts = new MIBLMNormalizedLossesBarChart[machineEvents.length];
		normalizedChartsInternalFrames = new MIBLMInternalFrame[machineEvents.length];

		differenceChartsDesktopPane = new MIBLMDesktopPane();
		differenceChartsDesktopPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));

		differencesCharts = new MIBLMLossDifferencesBarChart[machineEvents.length];
		differencesChartInternalFrames = new MIBLMInternalFrame[machineEvents.length];

		// For each event, builds a toolbar toggle, a sum label and one chart frame in each of the
		// three desktops. All share the same index, so callbacks and button commands can address
		// them together.
		for (int eventIndex = 0; eventIndex < machineEvents.length; eventIndex++) {
			final JToggleButton button = new JToggleButton(
					String.format("%1$2X", machineEvents[eventIndex].getClockEventNumber()));
			button.setEnabled(true);
			button.setForeground(eventColors[eventIndex]);
			button.setFocusable(false);
			button.setSelected(true);
			// The index is carried as the command's last character; actionPerformed reads back
			// only that one character, which covers indices 0 to 9.
			button.setActionCommand(String.format("HIDE_MACHINE_EVENT_%1$d", eventIndex));
			button.addActionListener(this);

			eventSumLabels[eventIndex] = new JLabel();
			eventSumLabels[eventIndex].setForeground(eventColors[eventIndex]);
			eventSumLabels[eventIndex].setFont(new Font("Arial", Font.BOLD, 20));
			panel.add(eventSumLabels[eventIndex]);
			// Each sum label is 50 pixels wide and starts eventIndex * 50 pixels right of "Sums:",
			// so event 2's label spans 100 to 150 pixels past it.
			layout.putConstraint(SpringLayout.WEST, eventSumLabels[eventIndex], eventIndex * 50, SpringLayout.EAST,
					sumsLabel);
			layout.putConstraint(SpringLayout.EAST, eventSumLabels[eventIndex], 50, SpringLayout.WEST,
					eventSumLabels[eventIndex]);

			toolBar.add(button);

			// Averages

			averageCharts[eventIndex] = new MIBLMLossesBarChart(0.001, 1.0, true);

			averageChartsInternalFrames[eventIndex] = new MIBLMInternalFrame(
					String.format("Event %1$2X Location Loss Averages", machineEvents[eventIndex].getClockEventNumber()));
			averageChartsInternalFrames[eventIndex].getContentPane().setLayout(new BorderLayout(0, 0));
			averageChartsInternalFrames[eventIndex].getContentPane().add(averageCharts[eventIndex], BorderLayout.CENTER);
			averageChartsInternalFrames[eventIndex].setVisible(true);
			averageChartsInternalFrames[eventIndex].setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit()
					.getImage(getClass().getResource("/toolbarButtonGraphics/charts/BarChart24.gif"))));

			averageChartsDesktopPane.addFrame(averageChartsInternalFrames[eventIndex]);

			// Normalized Losses

			normalizedCharts[eventIndex] = new MIBLMNormalizedLossesBarChart(-1.25, 1.25, false);

			normalizedChartsInternalFrames[eventIndex] = new MIBLMInternalFrame(
					String.format("Event %1$2X Location Losses Normalized", machineEvents[eventIndex].getClockEventNumber()));
			normalizedChartsInternalFrames[eventIndex].getContentPane().setLayout(new BorderLayout(0, 0));
			normalizedChartsInternalFrames[eventIndex].getContentPane().add(normalizedCharts[eventIndex],
					BorderLayout.CENTER);
			normalizedChartsInternalFrames[eventIndex].setVisible(true);
			normalizedChartsInternalFrames[eventIndex].setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit()
					.getImage(getClass().getResource("/toolbarButtonGraphics/charts/BarChart24.gif"))));

			normalizedChartsDesktopPane.addFrame(normalizedChartsInternalFrames[eventIndex]);

			// Differences from Nominal

			differencesCharts[eventIndex] = new MIBLMLossDifferencesBarChart(-25.0, 25.0, false, false);

			differencesChartInternalFrames[eventIndex] = new MIBLMInternalFrame(
					String.format("Event %1$2X Location Loss Average Differences", machineEvents[eventIndex].getClockEventNumber()));
			differencesChartInternalFrames[eventIndex].getContentPane().setLayout(new BorderLayout(0, 0));
			differencesChartInternalFrames[eventIndex].getContentPane().add(differencesCharts[eventIndex],
					BorderLayout.CENTER);
			differencesChartInternalFrames[eventIndex].setVisible(true);
			differencesChartInternalFrames[eventIndex].setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit()
					.getImage(getClass().getResource("/toolbarButtonGraphics/charts/BarChart24.gif"))));

			differenceChartsDesktopPane.addFrame(differencesChartInternalFrames[eventIndex]);
		}

		// Starts unselected, matching the default nominals source; actionPerformed maps its
		// selected state to a source.
		final JToggleButton button = new JToggleButton("User Nominals");
		button.setEnabled(true);
		button.setFocusable(false);
		button.setSelected(false);
		button.setActionCommand("TOGGLE_NOMINALS_SOURCE");
		button.addActionListener(this);

		toolBar.addSeparator();
		toolBar.add(button);
		// Tiled only after every frame is added, so each desktop lays out all event frames at
		// once.
		averageChartsDesktopPane.tileFrames(true);
		normalizedChartsDesktopPane.tileFrames(true);
		differenceChartsDesktopPane.tileFrames(true);

		timeStampLabel = new JLabel();
		timeStampLabel.setOpaque(true);
		timeStampLabel.setHorizontalAlignment(JLabel.RIGHT);
		timeStampLabel.setFont(new Font("Arial", Font.BOLD, 20));
		panel.add(timeStampLabel);

		// Pins the time stamp label to a fixed 250-pixel strip that ends 5 pixels from the panel's
		// right edge.
		layout.putConstraint(SpringLayout.EAST, timeStampLabel, -5, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.WEST, timeStampLabel, -255, SpringLayout.EAST, panel);

		chartsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		chartsTabbedPane.setFocusable(false);
		chartsTabbedPane.addTab("Averages", averageChartsDesktopPane);
		chartsTabbedPane.addTab("Normalized", normalizedChartsDesktopPane);
		chartsTabbedPane.addTab("Differences", differenceChartsDesktopPane);

		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(machineLabel);
		toolBar.add(Box.createHorizontalStrut(5));

		pauseResumeMenuItem.addActionListener(this);
		pauseResumeButton.addActionListener(this);

		SpringLayout contentLayout = new SpringLayout();
		getContentPane().setLayout(contentLayout);
		getContentPane().add(chartsTabbedPane);
		getContentPane().add(panel);

		contentLayout.putConstraint(SpringLayout.NORTH, chartsTabbedPane, 0, SpringLayout.NORTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.WEST, chartsTabbedPane, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.SOUTH, chartsTabbedPane, 0, SpringLayout.NORTH, panel);
		contentLayout.putConstraint(SpringLayout.EAST, chartsTabbedPane, 0, SpringLayout.EAST, getContentPane());

		// The bottom panel is a fixed 25-pixel band along the bottom, and the tabbed pane above
		// fills everything down to the panel's top edge.
		contentLayout.putConstraint(SpringLayout.NORTH, panel, -25, SpringLayout.SOUTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.SOUTH, panel, 0, SpringLayout.SOUTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, getContentPane());

		setSize(900, 700);

		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/frameIconGraphics/fermi/Fnal64.png")));
		setTitle(String.format("%1$s v%2$s", ApplicationManager.getProperties().getProperty("application.title"),
				ApplicationManager.getProperties().getProperty("application.version")));

		// Shown before acquisition starts, so the window appears while startDaqJobs waits for job
		// setup. A failure there is only logged, leaving the window open with no data.
		setVisible(true);

		try {
			startDaqJobs();
		} catch (AcnetException | RemoteException e) {
			logger.log(Level.SEVERE, "An Exception occured while trying to start data acquisition.", e);
		}
	}

	public static void main(final String[] args)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		// Must run before construction, because the constructor reads ApplicationManager
		// properties and its DAQ user.
		ApplicationManager.init(args);
		new MainInjectorBeamLossMonitoring(args);
	}

	/**
	 * Dispatches on the action command string. After each press, an event toggle flips its command
	 * between HIDE_ and SHOW_ forms, so the same button alternately hides and shows that event's
	 * frame in all three desktops and retiles each one. Any exception, such as a bad index, is
	 * logged as a warning instead of propagating.
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		try {
			if (event.getActionCommand().equals("PAUSE")) {
				pauseDaqJobs();
			} else if (event.getActionCommand().equals("RESUME")) {
				resumeDaqJobs();
			} else if (event.getActionCommand().startsWith("HIDE_MACHINE_EVENT")) {
				// Only the final character is parsed, so "HIDE_MACHINE_EVENT_2" yields index 2.
				final Integer eventNumber = Integer.valueOf(event.getActionCommand().substring(
						event.getActionCommand().length() - 1, event.getActionCommand().length()));

				averageChartsInternalFrames[eventNumber].setVisible(false);
				averageChartsDesktopPane.tileFrames(true);

				normalizedChartsInternalFrames[eventNumber].setVisible(false);
				normalizedChartsDesktopPane.tileFrames(true);

				differencesChartInternalFrames[eventNumber].setVisible(false);
				differenceChartsDesktopPane.tileFrames(true);

				((JToggleButton) event.getSource())
						.setActionCommand(String.format("SHOW_MACHINE_EVENT_%1$d", eventNumber));
			} else if (event.getActionCommand().startsWith("SHOW_MACHINE_EVENT")) {
				final Integer eventNumber = Integer.valueOf(event.getActionCommand().substring(
						event.getActionCommand().length() - 1, event.getActionCommand().length()));

				averageChartsInternalFrames[eventNumber].setVisible(true);
				averageChartsDesktopPane.tileFrames(true);

				normalizedChartsInternalFrames[eventNumber].setVisible(true);
				normalizedChartsDesktopPane.tileFrames(true);

				differencesChartInternalFrames[eventNumber].setVisible(true);
				differenceChartsDesktopPane.tileFrames(true);

				((JToggleButton) event.getSource())
						.setActionCommand(String.format("HIDE_MACHINE_EVENT_%1$d", eventNumber));
			} else if (event.getActionCommand().equals("TOGGLE_NOMINALS_SOURCE")) {
				// A selected button means the user source applies; unselecting it returns to the
				// defaults.
				setNominalsSource(((JToggleButton) event.getSource()).isSelected() ? USER_NOMINALS_SOURCE
						: DEFAULT_NOMINALS_SOURCE);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "An Exception occured processing an action event.", e);
		}
	}

	/**
	 * Records the source, then pushes that source's per-event nominals into both the differences
	 * and normalized charts; any other value changes nothing. The prompt appears each time the
	 * user source is chosen, and answering No keeps the user nominals already stored.
	 */
	private void setNominalsSource(final int source) {
		if (DEFAULT_NOMINALS_SOURCE == source) {
			nominalsSource = DEFAULT_NOMINALS_SOURCE;

			for (int chartIndex = 0; chartIndex < machineEvents.length; chartIndex++) {
				differencesCharts[chartIndex].setNominalLosses(defaultNominals[chartIndex]);
				normalizedCharts[chartIndex].setNominalLosses(defaultNominals[chartIndex]);
			}
		} else if (USER_NOMINALS_SOURCE == source) {
			nominalsSource = USER_NOMINALS_SOURCE;

			// On Yes, each event's user nominals become the losses its average chart currently
			// holds.
			if (JOptionPane.showConfirmDialog(this, "Update all machine event user nominals to current readings?",
					"User Nominals", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				for (int chartIndex = 0; chartIndex < machineEvents.length; chartIndex++)
					userNominals[chartIndex] = averageCharts[chartIndex].getLosses();

			for (int chartIndex = 0; chartIndex < machineEvents.length; chartIndex++) {
				differencesCharts[chartIndex].setNominalLosses(userNominals[chartIndex]);
				normalizedCharts[chartIndex].setNominalLosses(userNominals[chartIndex]);
			}
		}
	}

	/**
	 * "MI" in any letter case selects the Main Injector; no arguments, or any other first
	 * argument, selects the Recycler. A null array throws and is logged, leaving machineName null,
	 * which the constructor then treats as the Recycler.
	 */
	private void parseArguments(final String[] args) {
		try {
			machineName = ((args.length > 0) && (args[0].equalsIgnoreCase("MI")) ? MI_MACHINE_NAME : RR_MACHINE_NAME);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Exception occured parsing command line arguments", e);
		}
	}

	/**
	 * Stops the job and blocks until it completes. It then resets both flags and switches the
	 * pause controls to their Resume state.
	 */
	private void stopDaqJobs() throws AcnetException, RemoteException {
		daqJob.stop();
		daqJob.waitForCompletion();
		isDaqJobsPaused = false;
		isDaqJobsStarted = false;

		pauseResumeButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Play24.gif")));
		pauseResumeButton.setActionCommand("RESUME");

		pauseResumeMenuItem.setText("Resume");
		pauseResumeMenuItem.setActionCommand("RESUME");

		progressBar.setIndeterminate(true);
		statusLabel.setText("Data acquisition paused.");
	}

	/**
	 * Only the flag and UI change; the job keeps delivering data, and the callbacks discard it
	 * while the flag is set.
	 */
	private void pauseDaqJobs() {
		isDaqJobsPaused = true;

		pauseResumeButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Play24.gif")));
		pauseResumeButton.setActionCommand("RESUME");

		pauseResumeMenuItem.setText("Resume");
		pauseResumeMenuItem.setActionCommand("RESUME");

		progressBar.setIndeterminate(true);

		statusLabel.setText("Data acquisition paused.");
	}

	/**
	 * Clearing the flag lets the callbacks update the charts again with the next values that
	 * arrive; nothing received during the pause is replayed.
	 */
	private void resumeDaqJobs() {
		isDaqJobsPaused = false;

		pauseResumeButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Pause24.gif")));
		pauseResumeButton.setActionCommand("PAUSE");

		pauseResumeMenuItem.setText("Pause");
		pauseResumeMenuItem.setActionCommand("PAUSE");

		progressBar.setIndeterminate(false);

		statusLabel.setText("Data acquisition resumed.");
	}

	/**
	 * Builds one device list covering every event and runs it as a single job. The flags are set
	 * before any request is built.
	 */
	private void startDaqJobs() throws AcnetException, RemoteException {
		statusLabel.setText("Starting data acquisition...");
		progressBar.setIndeterminate(true);
		progressBar.setValue(0);

		isDaqJobsStarted = true;
		isDaqJobsPaused = false;

		final DaqUser daqUser = ((DaqUser) ApplicationManager.getDaqUser(true));
		final AcceleratorSource source = new AcceleratorSource();
		final DaqJobControl control = new DaqJobControl(this, this, null, true);
		final AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// Passes this object as the callback target for data results.
		final DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this, true);

		for (int eventIndex = 0; eventIndex < machineEvents.length; eventIndex++) {
			final String sumDeviceName;
			final String arrayDeviceName;
			final String[] mainInjectorLossEventAverageDeviceNames;

			// The name prefix and location list depend on the machine. For event 32 on the Main
			// Injector, the formats yield "I:LXSUM20" and "I:LXARY20". %2X would pad with a space
			// below 0x10, but every listed event is at least 0x20.
			if (MI_MACHINE_NAME.equalsIgnoreCase(machineName)) {
				sumDeviceName = String.format("%1$S%2$2X", "I:LXSUM",
						Integer.valueOf(machineEvents[eventIndex].getClockEventNumber()));
				arrayDeviceName = String.format("%1$S%2$2X", "I:LXARY",
						Integer.valueOf(machineEvents[eventIndex].getClockEventNumber()));

				mainInjectorLossEventAverageDeviceNames = Miblms
						.getMainInjectorLossEventAverageDeviceNames(machineEvents[eventIndex].getClockEventNumber());
			} else {
				sumDeviceName = String.format("%1$S%2$2X", "R:LXSUM",
						Integer.valueOf(machineEvents[eventIndex].getClockEventNumber()));
				arrayDeviceName = String.format("%1$S%2$2X", "R:LXARY",
						Integer.valueOf(machineEvents[eventIndex].getClockEventNumber()));

				mainInjectorLossEventAverageDeviceNames = Miblms
						.getRecyclerLossEventAverageDeviceNames(machineEvents[eventIndex].getClockEventNumber());
			}

			// Each event first adds four requests. The array device goes in twice, with 12 on the
			// readings sample and 13 on the settings sample, each sized at four times the location
			// count. The sum device follows, with 12 for readings and 1 for alarms. The callbacks
			// treat each event as a block of MI_BLM_COUNT + 4 ids whose first four slots are
			// these, so this order and the location count must stay in step with that constant.
			item.addDevice(new AcceleratorDeviceOnEvent(arrayDeviceName, 12,
					mainInjectorLossEventAverageDeviceNames.length * 4, 0,
					readingsSampleEvent));

			item.addDevice(new AcceleratorDeviceOnEvent(arrayDeviceName, 13,
					mainInjectorLossEventAverageDeviceNames.length * 4, 0,
					settingsSampleEvent));

			item.addDevice(new AcceleratorDeviceOnEvent(sumDeviceName, 12, 4,
					0, readingsSampleEvent));

			item.addDevice(new AcceleratorDeviceOnEvent(sumDeviceName, 1, 20,
					0, alarmsSampleEvent));

			// One alarm request per location. Coming after the four fixed requests is what makes
			// lossIndex in analogAlarm start at 0.
			for (int deviceIndex = 0; deviceIndex < mainInjectorLossEventAverageDeviceNames.length; deviceIndex++) {
				item.addDevice(new AcceleratorDeviceOnEvent(mainInjectorLossEventAverageDeviceNames[deviceIndex],
						1, 20, 0, alarmsSampleEvent));
			}
		}

		// The job-level event is empty because each device carries its own sample event. Setup is
		// awaited before start, and the pause controls are enabled only after start returns.
		daqJob = new DaqJob(source, disposition, item, new EmptyDataEvent(), daqUser, control);
		daqJob.waitForSetup();
		daqJob.start();

		progressBar.setValue(progressBar.getMaximum());
		progressBar.setIndeterminate(false);

		pauseResumeMenuItem.setEnabled(true);
		pauseResumeButton.setEnabled(true);

		logger.log(Level.INFO, "All data acquisition started.");
		statusLabel.setText("All data acquisition started.");
	}

	/**
	 * Loss and a failed restart turn the progress bar red and indeterminate. Re-establishment and
	 * a successful restart restore the look-and-feel default background.
	 */
	@Override
	public void connectionLost(final DaqJob job) {
		logger.log(Level.WARNING, "Data acquisition connection lost!");
		statusLabel.setText("Data acquisition connection lost!");
		progressBar.setBackground(Color.RED);

		progressBar.setIndeterminate(true);
		progressBar.setValue(progressBar.getMaximum());
	}

	@Override
	public void connectionReestabilished(final DaqJob job) {
		logger.log(Level.INFO, "Data acquisition connection re-established.");
		statusLabel.setText("Data acquisition connection re-established.");
		progressBar.setBackground(UIManager.getDefaults().getColor("ProgressBar.background"));

		progressBar.setIndeterminate(false);
		progressBar.setValue(progressBar.getMaximum());
	}

	@Override
	public void restartFailed(final DaqJob job, final Throwable e) {
		logger.log(Level.SEVERE, "Data acquisition re-start failed!");
		statusLabel.setText("Data acquisition re-start failed!");
		progressBar.setBackground(Color.RED);

		progressBar.setIndeterminate(true);
		progressBar.setValue(progressBar.getMaximum());
	}

	@Override
	public void restartSucceeded(final DaqJob job) {
		logger.log(Level.INFO, "Data acquisition re-started.");
		statusLabel.setText("Data acquisition re-started.");
		progressBar.setBackground(UIManager.getDefaults().getColor("ProgressBar.background"));

		progressBar.setIndeterminate(false);
		progressBar.setValue(progressBar.getMaximum());
	}

	@Override
	public void jobCompleted(final DaqJob job, final int code) {
	}

	@Override
	public void setting(final WhatDaq daq, final int index, final int status, final Date date,
			final CollectionContext context, final double value) {
		final int eventIndex = daq.getReceiveDataId() / (Miblms.MI_BLM_COUNT + 4);
	}

	/**
	 * Scalar readings go to the event's sum label with two decimals, so 3.14159 shows as "3.14";
	 * this method makes no status check.
	 */
	@Override
	public void reading(final WhatDaq daq, final int index, final int status, final Date date,
			final CollectionContext context, final double value) {
		if (!isDaqJobsPaused) {
			final int eventIndex = daq.getReceiveDataId() / (Miblms.MI_BLM_COUNT + 4);
			eventSumLabels[eventIndex].setText(String.format("%1$.2f", Double.valueOf(value)));

			logger.log(Level.FINEST, String.format("READING %1$S %2$.2f", daq.getDeviceName(), Double.valueOf(value)));
		}
	}

	/**
	 * Only status 0 is processed. The value object is cast to AnalogAlarmScaling, and its active
	 * status and scaled maximum are set on that location of the event's normalized chart.
	 * Exceptions, a failed cast included, are printed rather than propagated.
	 */
	@Override
	public void analogAlarm(final WhatDaq daq, final int index, final int status, final Date date,
			final CollectionContext context, final Object object) {
		try {
			if (status == 0) {
				final int eventIndex = daq.getReceiveDataId() / (Miblms.MI_BLM_COUNT + 4);
				// With block size B = MI_BLM_COUNT + 4, id 2B + 5 maps to event 2, location 1. The
				// sum alarm in slot 3 gives -1 and is skipped below.
				final int lossIndex = daq.getReceiveDataId() % (Miblms.MI_BLM_COUNT + 4) - 4;

				if (!isDaqJobsPaused) {
					logger.log(Level.FINEST, String.format("ALARM %1$S", daq.getDeviceName()));

					final AnalogAlarmScaling scaling = (AnalogAlarmScaling) object;

					if (lossIndex >= 0) {
						normalizedCharts[eventIndex].setLossActive(lossIndex, scaling.isActiveStatus());
						normalizedCharts[eventIndex].setLossMaximum(lossIndex,
								scaling.getMaximumOrToleranceOrPercentScaled());
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Array settings become the event's default nominals, applied to the charts only while the
	 * default source is selected. A nonzero status is logged as its numeric error text instead.
	 */
	@Override
	public void settings(final WhatDaq daq, final int index, final int status, final Date date,
			final CollectionContext context, final double[] values) {
		try {
			if (status == 0) {
				final int eventIndex = daq.getReceiveDataId() / (Miblms.MI_BLM_COUNT + 4);

				if (!isDaqJobsPaused) {
					logger.log(Level.FINEST,
							String.format("SETTING %1$S %2$S", daq.getDeviceName(), Arrays.toString(values)));

					// Replaces the whole row with a new array holding boxed copies of the
					// delivered values.
					defaultNominals[eventIndex] = ArrayUtils.toObject(values);

					if (userNominals[eventIndex] == null)
						userNominals[eventIndex] = defaultNominals[eventIndex];

					if (DEFAULT_NOMINALS_SOURCE == nominalsSource) {
						differencesCharts[eventIndex].setNominalLosses(defaultNominals[eventIndex]);
						normalizedCharts[eventIndex].setNominalLosses(defaultNominals[eventIndex]);
					}
				}
			} else {
				logger.log(Level.INFO,
						String.format("Data acquisition error: <%1$S>", AcnetError.errorCodeToNumericText(status)));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Array readings feed all three charts of the event with the same boxed values and sample
	 * date. A nonzero status is logged instead, and exceptions are printed.
	 */
	@Override
	public void readings(final WhatDaq daq, final int index, final int status, final Date date,
			final CollectionContext context, final double[] values) {
		try {
			if (status == 0) {
				final int eventIndex = daq.getReceiveDataId() / (Miblms.MI_BLM_COUNT + 4);
				if (!isDaqJobsPaused) {
					// The != test compares references. The initial look-and-feel background is not
					// the Color.RED constant, so the first processed array turns the label red,
					// and later arrays alternate it with light gray.
					timeStampLabel.setBackground(timeStampLabel.getBackground() != Color.RED ? Color.RED : Color.LIGHT_GRAY);

					logger.log(Level.FINEST,
							String.format("READING %1$S %2$S", daq.getDeviceName(), Arrays.toString(values)));

					final Double[] lossValues = ArrayUtils.toObject(values);

					averageCharts[eventIndex].setLossesDate(date);
					averageCharts[eventIndex].setLosses(lossValues, 0.001);

					normalizedCharts[eventIndex].setLossesDate(date);
					normalizedCharts[eventIndex].setLosses(lossValues);

					differencesCharts[eventIndex].setLossesDate(date);
					differencesCharts[eventIndex].setLosses(lossValues);
				}
			} else {
				logger.log(Level.INFO,
						String.format("Data acquisition error: <%1$S>", AcnetError.errorCodeToNumericText(status)));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
