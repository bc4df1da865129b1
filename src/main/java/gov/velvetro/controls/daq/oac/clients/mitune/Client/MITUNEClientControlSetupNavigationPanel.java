/*
 * Shows one control setup as a tabbed panel and keeps it current from devices whose names are
 * built from the setup's id. The constructor builds the Status, Summary, Input, Validation and
 * Output tabs, with one row of charts per sample event, and then starts a readings job that
 * registers this panel as its raw data callback. RawDataUpdate cuts each reply into fixed
 * 10240-byte blocks (one 20480-byte block for status), deserializes them and pushes the values
 * into the charts, events table, status table and logger text. Restart, enable/disable and zero
 * corrections each send a one-shot setting to the setup's status device, and each later status
 * reply resets the settings button from the device's own report. The per-sample-event chart arrays
 * and the setup's sample event list must stay the same length, because the callbacks index one by
 * the other.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts.MITUNEClientDataChart;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts.MITUNEClientPIDErrorsChart;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientStatusTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlStatus;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEAverageData;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

import org.apache.commons.codec.DecoderException;

/**
 * Navigation panel for one control setup that is both the toolbar action listener and the raw data
 * disposition of its own readings job; all layout is built in the constructor, and all live
 * updates arrive through RawDataUpdate.
 */
public class MITUNEClientControlSetupNavigationPanel extends MITUNEClientNavigationPanel implements RawDataDispositionInterface, ActionListener {

	/**
	 * Shared by all instances; job and parse outcomes are written here, while the on-screen logger
	 * area shows only the lines carried in status replies.
	 */
	private final static Logger logger = Logger.getLogger(MITUNEClientControlSetupNavigationPanel.class.getName());

	private static final long serialVersionUID = 1L;
	
	/**
	 * Summary tab chart fed from block 0 of the averages device; it draws a one standard deviation
	 * band and the input nominals.
	 */
	private MITUNEClientDataChart aggregateAverageInputDataChart;
	/**
	 * One chart per sample event, in the order of controlSetup.getSampleEvents(); slot i is filled
	 * from block i+1 of the averages device.
	 */
	private MITUNEClientDataChart[] averageInputDataCharts;
	/**
	 * Last single sample per sample event, drawn with the sigma renderer off and filled from the
	 * data device.
	 */
	private MITUNEClientDataChart[] inputDataCharts;
	/**
	 * Rewritten whole on each status reply with the logger lines from that status.
	 */
	private JTextArea loggerTextArea;
	/**
	 * Supplies the id used in every device name, and the device name, nominal and sample event
	 * lists that size and label the charts.
	 */
	private MITUNEControlSetup controlSetup;
	private MITUNEClientStatusTable statusTable;
	/**
	 * Starts as an empty status so the field is never null; each status reply replaces it.
	 */
	private MITUNEControlStatus status = new MITUNEControlStatus();
	/**
	 * Six rows: column 0 holds fixed labels set in the constructor, and column 1 is written on
	 * each status reply.
	 */
	private MITUNEClientTable eventsTable;
	/**
	 * Summary chart for validation devices, fed from block 0 of the averages device; no nominals
	 * are set for it.
	 */
	private MITUNEClientDataChart aggregateAverageValidationDataChart;
	private MITUNEClientDataChart aggregateAverageOutputDataChart;
	/**
	 * Per-sample-event last-data charts for output devices, indexed like the other
	 * per-sample-event arrays.
	 */
	private MITUNEClientDataChart[] outputDataCharts;
	private MITUNEClientDataChart[] averageOutputDataCharts;
	/**
	 * Per-sample-event average charts for validation devices, filled from block i+1 of the
	 * averages device.
	 */
	private MITUNEClientDataChart[] averageValidationDataCharts;
	private MITUNEClientDataChart[] validationDataCharts;
	private MITUNEClientPIDErrorsChart[] pidErrorsCharts;
	
	/**
	 * Builds the whole view from controlSetup and then starts the readings job, so the setup must
	 * already hold its device lists and sample events. The chart arrays are sized from
	 * getSampleEvents().length, the same count that RawDataUpdate loops over later. AcnetException
	 * and RemoteException come from that final job start.
	 */
	public MITUNEClientControlSetupNavigationPanel(MITUNEClient frame, TreePath path, MITUNEControlSetup controlSetup) throws AcnetException, RemoteException {
		super(frame, path);
		
		this.controlSetup = controlSetup;
		
		{
			// Extra toolbar button; its action command VIEW_ERRORS_TIME is matched in
			// actionPerformed, which opens the errors over time dialog.
			JButton button = new JButton();
			button.setToolTipText("View Errors Over Time...");
			button.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/toolbarButtonGraphics/general/Import24.gif"))));
			button.setActionCommand("VIEW_ERRORS_TIME");
			button.addActionListener(this);
			button.setFocusable(false);
			button.setPreferredSize(new Dimension(30, 30));
			this.getToolBar().addSeparator();
			this.getToolBar().add(button);
		}
		
		// Six rows that match the six labels below; RawDataUpdate writes the values into column 1
		// by the same row numbers, so a row has to be changed in both places.
		eventsTable = new MITUNEClientTable(
			new String[] { "Event", "Date" },
			6);
		
	    eventsTable.setValueAt("Start Date", 0, 0);
	    eventsTable.setValueAt("Arm Event", 1, 0);
	    eventsTable.setValueAt("Sample Event", 2, 0);
	    eventsTable.setValueAt("Disarm Event", 3, 0);
	    eventsTable.setValueAt("Correction Date", 4, 0);
	    eventsTable.setValueAt("Correction Event", 5, 0);
		
		JScrollPane eventsScrollPane = new JScrollPane(eventsTable);
		eventsScrollPane.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Events", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
			BorderFactory.createLineBorder(Color.GRAY)));
		eventsScrollPane.setBackground(this.getBackground());
		
		{
			// Label order is the row order of the status table; the two empty strings leave those
			// rows without a label while every later label keeps its position in the array.
			String[] statusLabels = new String[] {
				"Enabled",
				"Settings Enabled",
				"Testing",
				"Arm Event Missing",
				"Sample Event Missing",
				"Disarm Event Missing",
				"Correction Event Missing",
				"",
				"",
				"Correction Error",
				"Data Error",
				"Correction Data Present",
				"Correction In Tolerance",
				"Correction Rate Exceeded",
				"Data In Tolerance",
				"Correction Pending",
				"Restarting",
				"Zeroing Corrections" };
			
			statusTable = new MITUNEClientStatusTable();
			statusTable.setText(statusLabels);
		}
		
		JScrollPane statusTableScrollPane = new JScrollPane(statusTable);
		statusTableScrollPane.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Status", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
			BorderFactory.createLineBorder(Color.GRAY)));
		statusTableScrollPane.setBackground(this.getBackground());
		
		// The text is replaced wholesale by RawDataUpdate on each status reply;
		// setCaretPosition(0) starts the view at the top.
		loggerTextArea = new JTextArea();
		loggerTextArea.setEditable(true);
		loggerTextArea.setTabSize(12);
		loggerTextArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		loggerTextArea.setCaretPosition(0);

		JScrollPane loggerScrollPane = new JScrollPane(loggerTextArea);
		loggerScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Logger", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
				BorderFactory.createLineBorder(Color.GRAY)));
		loggerScrollPane.setBackground(this.getBackground());
		
		// Status tab with three equal rows: events, status flags and logger.
		JPanel statusPanel = new JPanel(new GridLayout(3, 1));
		statusPanel.add(eventsScrollPane);
		statusPanel.add(statusTableScrollPane);
		statusPanel.add(loggerScrollPane);
		
		aggregateAverageInputDataChart = new MITUNEClientDataChart();
		aggregateAverageInputDataChart.setStandardDeviationCount(1);
		// Labels and axis come from the non-masked input devices; the range 0 to length-1 gives
		// each device one integer x position, for example 4 devices give 0..3, and the visible
		// range is then set to the whole range.
		aggregateAverageInputDataChart.setXScaleLabels(controlSetup.getNonMaskedInputDeviceNames());
		aggregateAverageInputDataChart.setDataNominals(controlSetup.getNonMaskedNominals());
		aggregateAverageInputDataChart.getXAxis().setRange(0.0, controlSetup.getNonMaskedInputDeviceNames().length - 1);
		aggregateAverageInputDataChart.getXAxis().setVisibleRange(aggregateAverageInputDataChart.getXAxis().getRange());
		aggregateAverageInputDataChart.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Aggregate Average Input Data", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
			BorderFactory.createLineBorder(Color.GRAY)));
		aggregateAverageInputDataChart.setBackground(this.getBackground());
		
		// Built like the input aggregate but from validation device names, and without nominals.
		aggregateAverageValidationDataChart = new MITUNEClientDataChart();
		aggregateAverageValidationDataChart.setStandardDeviationCount(1);
		aggregateAverageValidationDataChart.setXScaleLabels(controlSetup.getNonMaskedValidationDeviceNames());
		aggregateAverageValidationDataChart.getXAxis().setRange(0.0, controlSetup.getNonMaskedValidationDeviceNames().length - 1);
		aggregateAverageValidationDataChart.getXAxis().setVisibleRange(aggregateAverageValidationDataChart.getXAxis().getRange());
		aggregateAverageValidationDataChart.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Aggregate Average Validation Data", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
			BorderFactory.createLineBorder(Color.GRAY)));
		aggregateAverageValidationDataChart.setBackground(this.getBackground());
		
		aggregateAverageOutputDataChart = new MITUNEClientDataChart();
		aggregateAverageOutputDataChart.setStandardDeviationCount(1);
		aggregateAverageOutputDataChart.setXScaleLabels(controlSetup.getNonMaskedOutputDeviceNames());
		aggregateAverageOutputDataChart.getXAxis().setRange(0.0, controlSetup.getNonMaskedOutputDeviceNames().length - 1);
		aggregateAverageOutputDataChart.getXAxis().setVisibleRange(aggregateAverageOutputDataChart.getXAxis().getRange());
		aggregateAverageOutputDataChart.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Aggregate Average Output Data", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
			BorderFactory.createLineBorder(Color.GRAY)));
		aggregateAverageOutputDataChart.setBackground(this.getBackground());
		
		// Summary tab: the input, validation and output aggregates in three equal rows.
		JPanel dataChartsPanel = new JPanel(new GridLayout(3, 1));
		dataChartsPanel.add(aggregateAverageInputDataChart);
		dataChartsPanel.add(aggregateAverageValidationDataChart);
		dataChartsPanel.add(aggregateAverageOutputDataChart);
		
		// Both arrays get one slot per sample event, and the loop below fills every slot, which
		// RawDataUpdate relies on when it indexes them without null checks.
		inputDataCharts = new MITUNEClientDataChart[controlSetup.getSampleEvents().length];
		averageInputDataCharts = new MITUNEClientDataChart[controlSetup.getSampleEvents().length];
		
		SpringLayout inputSpringLayout = new SpringLayout();
		JPanel inputInnerPanel = new JPanel(inputSpringLayout);
		// Height is 200 px per sample event so the scroll pane can reach every row; for example 3
		// sample events give 600 px.
		inputInnerPanel.setPreferredSize(new Dimension(600, (controlSetup.getSampleEvents().length) * 200));
		{
			SpringLayout springLayout = new SpringLayout();
			JPanel panel = new JPanel(springLayout);
			panel.setPreferredSize(new Dimension(600, 200));
		}

		// Each pass builds one 200 px row with the average chart on the left and the last sample
		// chart on the right.
		for (int index = 0; index < controlSetup.getSampleEvents().length; index++) {
			SpringLayout springLayout = new SpringLayout();
			JPanel panel = new JPanel(springLayout);

			averageInputDataCharts[index] = new MITUNEClientDataChart();
			averageInputDataCharts[index].setXScaleLabels(controlSetup.getNonMaskedInputDeviceNames());
			averageInputDataCharts[index].setDataNominals(controlSetup.getNonMaskedNominals());
			averageInputDataCharts[index].getXAxis().setRange(0.0, controlSetup.getNonMaskedInputDeviceNames().length - 1);
			averageInputDataCharts[index].getXAxis().setVisibleRange(averageInputDataCharts[index].getXAxis().getRange());
			// %1$S puts the sample event's string form in upper case in the title.
			averageInputDataCharts[index].setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), String.format("%1$S Average Data", controlSetup.getSampleEvents()[index]), TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
				BorderFactory.createLineBorder(Color.GRAY)));
			
			inputDataCharts[index] = new MITUNEClientDataChart();
			// Single samples carry no deviations, so the sigma band is turned off.
			inputDataCharts[index].setDataSigmaRendererVisible(false);
			inputDataCharts[index].setXScaleLabels(controlSetup.getNonMaskedInputDeviceNames());
			inputDataCharts[index].setDataNominals(controlSetup.getNonMaskedNominals());
			inputDataCharts[index].getXAxis().setRange(0.0, controlSetup.getNonMaskedInputDeviceNames().length - 1);
			inputDataCharts[index].getXAxis().setVisibleRange(inputDataCharts[index].getXAxis().getRange());
			inputDataCharts[index].setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Last Data", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
				BorderFactory.createLineBorder(Color.GRAY)));
					
			panel.add(averageInputDataCharts[index]);
			panel.add(inputDataCharts[index]);
			
			inputInnerPanel.add(panel);

			// The average chart fills the left half and stops 5 px short of the centre line; the
			// last data chart starts at the centre and stops 5 px short of the right edge, which
			// leaves a 5 px gap between them.
			springLayout.putConstraint(SpringLayout.NORTH, averageInputDataCharts[index], 0, SpringLayout.NORTH, panel);
			springLayout.putConstraint(SpringLayout.SOUTH, averageInputDataCharts[index], 0, SpringLayout.SOUTH, panel);
			springLayout.putConstraint(SpringLayout.EAST, averageInputDataCharts[index], -5, SpringLayout.HORIZONTAL_CENTER, panel);
			springLayout.putConstraint(SpringLayout.WEST, averageInputDataCharts[index], 0, SpringLayout.WEST, panel);

			springLayout.putConstraint(SpringLayout.NORTH, inputDataCharts[index], 0, SpringLayout.NORTH, panel);
			springLayout.putConstraint(SpringLayout.SOUTH, inputDataCharts[index], 0, SpringLayout.SOUTH, panel);
			springLayout.putConstraint(SpringLayout.EAST, inputDataCharts[index], -5, SpringLayout.EAST, panel);
			springLayout.putConstraint(SpringLayout.WEST, inputDataCharts[index], 0, SpringLayout.HORIZONTAL_CENTER, panel);
			
			// Rows are pinned by absolute offsets: row i spans i*200 to (i+1)*200 from the top, so
			// index 2 spans 400 to 600, which matches the inner panel height set above.
			inputSpringLayout.putConstraint(SpringLayout.NORTH, panel, index * 200, SpringLayout.NORTH, inputInnerPanel);
			inputSpringLayout.putConstraint(SpringLayout.SOUTH, panel, (index + 1) * 200, SpringLayout.NORTH, inputInnerPanel);
			inputSpringLayout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, inputInnerPanel);
			inputSpringLayout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, inputInnerPanel);
		}
		
		JScrollPane inputScrollPane = new JScrollPane();
		inputScrollPane.setBorder(BorderFactory.createEmptyBorder());
		inputScrollPane.setViewportView(inputInnerPanel);
		// Scrolling is vertical only, with the vertical bar always shown.
		inputScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		inputScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			
		// Same row structure as the input tab, using validation device names and no nominals.
		validationDataCharts = new MITUNEClientDataChart[controlSetup.getSampleEvents().length];
		averageValidationDataCharts = new MITUNEClientDataChart[controlSetup.getSampleEvents().length];
		
		SpringLayout validationSpringLayout = new SpringLayout();
		JPanel validationInnerPanel = new JPanel(validationSpringLayout);
		validationInnerPanel.setPreferredSize(new Dimension(600, (controlSetup.getSampleEvents().length) * 200));
		{
			SpringLayout springLayout = new SpringLayout();
			JPanel panel = new JPanel(springLayout);
			panel.setPreferredSize(new Dimension(600, 200));
		}

		for (int index = 0; index < controlSetup.getSampleEvents().length; index++) {
			SpringLayout springLayout = new SpringLayout();
			JPanel panel = new JPanel(springLayout);

			averageValidationDataCharts[index] = new MITUNEClientDataChart();
			averageValidationDataCharts[index].setXScaleLabels(controlSetup.getNonMaskedValidationDeviceNames());
			averageValidationDataCharts[index].getXAxis().setRange(0.0, controlSetup.getNonMaskedValidationDeviceNames().length - 1);
			averageValidationDataCharts[index].getXAxis().setVisibleRange(averageValidationDataCharts[index].getXAxis().getRange());
			averageValidationDataCharts[index].setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), String.format("%1$S Average Data", controlSetup.getSampleEvents()[index]), TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
				BorderFactory.createLineBorder(Color.GRAY)));
			
			validationDataCharts[index] = new MITUNEClientDataChart();
			validationDataCharts[index].setDataSigmaRendererVisible(false);
			validationDataCharts[index].setXScaleLabels(controlSetup.getNonMaskedValidationDeviceNames());
			validationDataCharts[index].getXAxis().setRange(0.0, controlSetup.getNonMaskedValidationDeviceNames().length - 1);
			validationDataCharts[index].getXAxis().setVisibleRange(validationDataCharts[index].getXAxis().getRange());
			validationDataCharts[index].setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Last Data", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
				BorderFactory.createLineBorder(Color.GRAY)));
					
			panel.add(averageValidationDataCharts[index]);
			panel.add(validationDataCharts[index]);
			
			validationInnerPanel.add(panel);

			springLayout.putConstraint(SpringLayout.NORTH, averageValidationDataCharts[index], 0, SpringLayout.NORTH, panel);
			springLayout.putConstraint(SpringLayout.SOUTH, averageValidationDataCharts[index], 0, SpringLayout.SOUTH, panel);
			springLayout.putConstraint(SpringLayout.EAST, averageValidationDataCharts[index], -5, SpringLayout.HORIZONTAL_CENTER, panel);
			springLayout.putConstraint(SpringLayout.WEST, averageValidationDataCharts[index], 0, SpringLayout.WEST, panel);

			springLayout.putConstraint(SpringLayout.NORTH, validationDataCharts[index], 0, SpringLayout.NORTH, panel);
			springLayout.putConstraint(SpringLayout.SOUTH, validationDataCharts[index], 0, SpringLayout.SOUTH, panel);
			springLayout.putConstraint(SpringLayout.EAST, validationDataCharts[index], -5, SpringLayout.EAST, panel);
			springLayout.putConstraint(SpringLayout.WEST, validationDataCharts[index], 0, SpringLayout.HORIZONTAL_CENTER, panel);
			
			validationSpringLayout.putConstraint(SpringLayout.NORTH, panel, index * 200, SpringLayout.NORTH, validationInnerPanel);
			validationSpringLayout.putConstraint(SpringLayout.SOUTH, panel, (index + 1) * 200, SpringLayout.NORTH, validationInnerPanel);
			validationSpringLayout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, validationInnerPanel);
			validationSpringLayout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, validationInnerPanel);
		}
		
		JScrollPane validationScrollPane = new JScrollPane();
		validationScrollPane.setBorder(BorderFactory.createEmptyBorder());
		validationScrollPane.setViewportView(validationInnerPanel);
		validationScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		validationScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			
		// Same row structure again, for the output devices.
		outputDataCharts = new MITUNEClientDataChart[controlSetup.getSampleEvents().length];
		averageOutputDataCharts = new MITUNEClientDataChart[controlSetup.getSampleEvents().length];
		
		SpringLayout outputSpringLayout = new SpringLayout();
		JPanel outputInnerPanel = new JPanel(outputSpringLayout);
		outputInnerPanel.setPreferredSize(new Dimension(600, (controlSetup.getSampleEvents().length) * 200));
		{
			SpringLayout springLayout = new SpringLayout();
			JPanel panel = new JPanel(springLayout);
			panel.setPreferredSize(new Dimension(600, 200));
		}

		for (int index = 0; index < controlSetup.getSampleEvents().length; index++) {
			SpringLayout springLayout = new SpringLayout();
			JPanel panel = new JPanel(springLayout);

			averageOutputDataCharts[index] = new MITUNEClientDataChart();
			averageOutputDataCharts[index].setXScaleLabels(controlSetup.getNonMaskedOutputDeviceNames());
			averageOutputDataCharts[index].getXAxis().setRange(0.0, controlSetup.getNonMaskedOutputDeviceNames().length - 1);
			averageOutputDataCharts[index].getXAxis().setVisibleRange(averageOutputDataCharts[index].getXAxis().getRange());
			averageOutputDataCharts[index].setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), String.format("%1$S Average Data", controlSetup.getSampleEvents()[index]), TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
				BorderFactory.createLineBorder(Color.GRAY)));
			
			outputDataCharts[index] = new MITUNEClientDataChart();
			outputDataCharts[index].setDataSigmaRendererVisible(false);
			outputDataCharts[index].setXScaleLabels(controlSetup.getNonMaskedOutputDeviceNames());
			outputDataCharts[index].getXAxis().setRange(0.0, controlSetup.getNonMaskedOutputDeviceNames().length - 1);
			outputDataCharts[index].getXAxis().setVisibleRange(outputDataCharts[index].getXAxis().getRange());
			outputDataCharts[index].setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Last Data", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)),
				BorderFactory.createLineBorder(Color.GRAY)));
					
			panel.add(averageOutputDataCharts[index]);
			panel.add(outputDataCharts[index]);
			
			outputInnerPanel.add(panel);

			springLayout.putConstraint(SpringLayout.NORTH, averageOutputDataCharts[index], 0, SpringLayout.NORTH, panel);
			springLayout.putConstraint(SpringLayout.SOUTH, averageOutputDataCharts[index], 0, SpringLayout.SOUTH, panel);
			springLayout.putConstraint(SpringLayout.EAST, averageOutputDataCharts[index], -5, SpringLayout.HORIZONTAL_CENTER, panel);
			springLayout.putConstraint(SpringLayout.WEST, averageOutputDataCharts[index], 0, SpringLayout.WEST, panel);

			springLayout.putConstraint(SpringLayout.NORTH, outputDataCharts[index], 0, SpringLayout.NORTH, panel);
			springLayout.putConstraint(SpringLayout.SOUTH, outputDataCharts[index], 0, SpringLayout.SOUTH, panel);
			springLayout.putConstraint(SpringLayout.EAST, outputDataCharts[index], -5, SpringLayout.EAST, panel);
			springLayout.putConstraint(SpringLayout.WEST, outputDataCharts[index], 0, SpringLayout.HORIZONTAL_CENTER, panel);
			
			outputSpringLayout.putConstraint(SpringLayout.NORTH, panel, index * 200, SpringLayout.NORTH, outputInnerPanel);
			outputSpringLayout.putConstraint(SpringLayout.SOUTH, panel, (index + 1) * 200, SpringLayout.NORTH, outputInnerPanel);
			outputSpringLayout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, outputInnerPanel);
			outputSpringLayout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, outputInnerPanel);
		}
		
		JScrollPane outputScrollPane = new JScrollPane();
		outputScrollPane.setBorder(BorderFactory.createEmptyBorder());
		outputScrollPane.setViewportView(outputInnerPanel);
		outputScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		outputScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			
		// SCROLL_TAB_LAYOUT keeps the five tabs on one row and scrolls them instead of wrapping.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.addTab("Status", statusPanel);
		tabbedPane.addTab("Summary", dataChartsPanel);
		tabbedPane.addTab("Input", inputScrollPane);
		tabbedPane.addTab("Validation", validationScrollPane);
		tabbedPane.addTab("Output", outputScrollPane);

		tabbedPane.setFont(new Font(this.getFont().getFamily(), Font.BOLD, this.getFont().getSize()));
		tabbedPane.setForeground(this.getForeground());
				
		// Fills the panel below the inherited toolbar with a 5 px gap; the base class layout
		// returned by getLayout() takes SpringLayout constraints.
		this.getLayout().putConstraint(SpringLayout.NORTH, tabbedPane, 5, SpringLayout.SOUTH, this.getToolBar());
		this.getLayout().putConstraint(SpringLayout.SOUTH, tabbedPane, 0, SpringLayout.SOUTH, this);
		this.getLayout().putConstraint(SpringLayout.EAST, tabbedPane, 0, SpringLayout.EAST, this);
		this.getLayout().putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, this);
		this.add(tabbedPane);
				
		// Started last so that every chart and table exists before the first callback can reach
		// RawDataUpdate.
		this.startReadingsDaqJob();
	}
		
	/**
	 * Opens the setup dialog and adds this panel as a listener on its save button, so a save also
	 * reaches actionPerformed on this panel.
	 */
	@Override
	protected void viewEditSetup() throws ClassNotFoundException, SQLException, IOException, DecoderException {
		new MITUNEClientControlSetupDialog(this.frame, controlSetup).getSaveButton().addActionListener(this);
	}

	/**
	 * Writes 0 once, immediately, to this setup's status device, for example I:MITUNE_S_7 for id
	 * 7, with %S upper-casing the prefix. The write goes through a new setting job stored in the
	 * inherited settingsDaqJob. Any failure, including getting the DAQ user, is only logged at
	 * WARNING, so callers never see an error.
	 */
	@Override
	protected void restart() {
		try {
			DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser(true);
			
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();

			UserSettingSource daqSource = new UserSettingSource();
			AcceleratorDisposition daqDisposition = new AcceleratorDisposition();
			DaqJobControl daqJobControl = new DaqJobControl();
	
			// Uses the same source, disposition and event types as the writes in enableSettings
			// and zeroCorrections; only the setting value differs: 0 here, 1 or 2 there, and 3 for
			// zeroing.
			item.addDevice(
				new AcceleratorDevice(String.format("%1$S%2$d", "I:MITUNE_S_", controlSetup.getId()), 3, 4, 0, new SettingHolder(Integer.valueOf(0))));
			
			settingsDaqJob = new DaqJob(
				daqSource,
				daqDisposition,
				item,
				new OnceImmediateEvent(),
				daqUser,
				daqJobControl);
			
			// The info log below records only that the request was started, not that the device
			// acted on it.
			settingsDaqJob.start();	
			
			logger.log(Level.INFO, "Restart sent.");
		} catch(Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Callback for every reading of the readings job. A reply is used only when its ACNET status
	 * is 0, its data is non-empty and its timestamp is at most 5 minutes old (1000*60*5 = 300000
	 * ms); otherwise one log line is written and nothing on screen changes. A usable reply goes to
	 * at most one branch, chosen by device name compared ignoring case against names built from
	 * the setup id.
	 */
	@Override
	public void RawDataUpdate(WhatDaq deviceSpecification, int timestamp, int acnetStatus, int expectedLength, byte[] data, Date dataTimestamp, CollectionContext collectionContext, boolean lastInSet) {
		String deviceName = deviceSpecification.getDeviceName();
		int propertyIndex = deviceSpecification.getPropertyIndex();

		if(acnetStatus == 0) {
			if(data != null && data.length > 0) {
				// Age is measured against the local clock; a null timestamp also falls through to
				// the over 5 minutes old warning.
				if(dataTimestamp != null && (new Date().getTime() - dataTimestamp.getTime() <= 1000 * 60 * 5)) {
					try {
						// The averages device reply is laid out in 10240-byte blocks (1024*10):
						// block 0 is the aggregate and blocks 1 onward are per sample event.
						if(deviceName.equalsIgnoreCase(String.format("%1$S%2$d", "I:MITUNE_A_", controlSetup.getId()))) {
							// The first block holds the aggregate average, one block per sample event follows.
							{
								// copyOfRange cuts block 0, bytes 0 up to 10240; a null result
								// leaves the three aggregate charts unchanged.
								MITUNEAverageData data0 = (MITUNEAverageData) MITUNEAverageData.deserialize(Arrays.copyOfRange(data, 0, 1024 * 10));
								if(data0 != null) {
									aggregateAverageInputDataChart.setData(data0.getInputValues(), data0.getInputValuesStandardDeviations());
									aggregateAverageInputDataChart.setDate(data0.getDate());
									
									aggregateAverageValidationDataChart.setData(data0.getValidationValues(), data0.getValidationValuesStandardDeviations());
									aggregateAverageValidationDataChart.setDate(data0.getDate());
									
									aggregateAverageOutputDataChart.setData(data0.getOutputValues(), data0.getOutputValuesStandardDeviations());
									aggregateAverageOutputDataChart.setDate(data0.getDate());
								}
							}
							
							// Sample event i reads block i+1, bytes (i+1)*10240 up to (i+2)*10240,
							// so i = 1 reads 20480 to 30720. Arrays.copyOfRange zero-pads a block
							// that runs past the end of data and throws if the block starts beyond
							// it; the generic catch below logs that case.
							for(int sampleEventIndex = 0; sampleEventIndex < controlSetup.getSampleEvents().length; sampleEventIndex++) {
								MITUNEAverageData data1 = (MITUNEAverageData) MITUNEAverageData.deserialize(Arrays.copyOfRange(data, (sampleEventIndex + 1) * 1024 * 10, (sampleEventIndex + 2) * 1024 * 10));
								if(data1 != null) {
									averageInputDataCharts[sampleEventIndex].setData(data1.getInputValues(), data1.getInputValuesStandardDeviations());
									averageInputDataCharts[sampleEventIndex].setDate(data1.getDate());
									
									averageValidationDataCharts[sampleEventIndex].setData(data1.getValidationValues(), data1.getValidationValuesStandardDeviations());
									averageValidationDataCharts[sampleEventIndex].setDate(data1.getDate());
	
									averageOutputDataCharts[sampleEventIndex].setData(data1.getOutputValues(), data1.getOutputValuesStandardDeviations());
									averageOutputDataCharts[sampleEventIndex].setDate(data1.getDate());
								}
							}
						}
						else if(deviceName.equalsIgnoreCase(String.format("%1$S%2$d", "I:MITUNE_D_", controlSetup.getId()))) {
							for(int sampleEventIndex = 0; sampleEventIndex < controlSetup.getSampleEvents().length; sampleEventIndex++) {
								MITUNEData data0 = MITUNEData.deserialize(Arrays.copyOfRange(data, (sampleEventIndex + 1) * 1024 * 10, (sampleEventIndex + 2) * 1024 * 10));
								if(data0 != null) {
									// Only values are set, with no deviations, which matches the
									// sigma renderer being off for these charts.
									inputDataCharts[sampleEventIndex].setData(data0.getInputValues());
									inputDataCharts[sampleEventIndex].setDate(data0.getSampleEvent().getDate());
									
									validationDataCharts[sampleEventIndex].setData(data0.getValidationValues());
									validationDataCharts[sampleEventIndex].setDate(data0.getSampleEvent().getDate());
	
									outputDataCharts[sampleEventIndex].setData(data0.getOutputValues());
									outputDataCharts[sampleEventIndex].setDate(data0.getSampleEvent().getDate());
								}
							}
						}
						else if(deviceName.equalsIgnoreCase(String.format("%1$S%2$d", "I:MITUNE_S_", controlSetup.getId())) && propertyIndex == 12) {
							// Replaces the field, so the events table, status table, logger and
							// toolbar button below all reflect the same status object.
							status = MITUNEControlStatus.deserialize(Arrays.copyOfRange(data, 0, 1024 * 20));
							
						    // Rows 0 to 5 match the constructor's labels, and a null value shows
						    // Pending.... Dates are formatted as year-month-day
						    // hour:minute:second.millis, and events as their upper-cased string
						    // form through %S.
						    eventsTable.setValueAt((status.getStartDate() != null) ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", status.getStartDate()) : "Pending...", 0, 1);
						    eventsTable.setValueAt((status.getArmEvent() != null) ? String.format("%1$S", status.getArmEvent()) : "Pending...", 1, 1);
						    eventsTable.setValueAt((status.getSampleEvent() != null) ? String.format("%1$S", status.getSampleEvent()) : "Pending...", 2, 1);
						    eventsTable.setValueAt((status.getDisarmEvent() != null) ? String.format("%1$S", status.getDisarmEvent()) : "Pending...", 3, 1);
						    eventsTable.setValueAt((status.getCorrectionDate() != null) ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", status.getCorrectionDate()) : "Pending...", 4, 1);
						    eventsTable.setValueAt((status.getCorrectionEvent() != null) ? String.format("%1$S", status.getCorrectionEvent()) : "Pending...", 5, 1);
		
						    
							// The status value is handed to the table that was built with the
							// status labels in the constructor.
							statusTable.setStatus(status.getStatus());
		
						    // Non-null logger entries are joined, each ending with character 10 (a
						    // line feed); null entries are skipped, and an empty logger array
						    // gives empty text.
						    String string = new String();
						    
						    for(int index = 0; index < status.getLogger().length; index++) {
						    	if(status.getLogger()[index] != null) {
						    		string += status.getLogger()[index] + (char) 10;
						    	}
						    }
		
						    loggerTextArea.setText(string);
		
							// The settings toggle is rebuilt from the device's report each time,
							// overriding the state set by enableSettings: enabled shows Pause with
							// DISABLE_SETTINGS, and disabled shows Play with ENABLE_SETTINGS.
							enableDisableButton.setToolTipText((status.isSettingsEnabled().booleanValue()) ? "Disable Settings" : "Enable Settings");
							enableDisableButton.setActionCommand((status.isSettingsEnabled().booleanValue()) ? "DISABLE_SETTINGS" : "ENABLE_SETTINGS");
							enableDisableButton.setIcon(status.isSettingsEnabled().booleanValue() ? new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/toolbarButtonGraphics/media/Pause24.gif"))) : new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/toolbarButtonGraphics/media/Play24.gif"))));
						}
					} catch (StreamCorruptedException e) {
						logger.log(Level.INFO, "A StreamCorruptedException occured while collecting data. This often happens when the callback is successful but the data is empty.", e);
					} catch (Exception e) {
						// Any other failure is logged and the update stops part way, so charts
						// already updated earlier in the same reply keep their new values.
						logger.log(Level.WARNING, "An exception occured while collecting data.", e);
					}
				} else {
					logger.log(Level.WARNING, "Data date is over 5 minutes old!");
				}
			} else {
				logger.log(Level.SEVERE, "Data is null or zero length!");
			}
		} else {
			// For a nonzero status, the error number from AcnetError picks the level, INFO when it
			// is above 0 and WARNING otherwise; the device name and numeric text are logged and no
			// display changes.
			if(AcnetError.getErrorNumber(acnetStatus) > 0) {
				logger.log(Level.INFO, String.format("Acnet status %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(acnetStatus)));
			} else {
				logger.log(Level.WARNING, String.format("Acnet error %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(acnetStatus)));
			}
		}
	}
	
	/**
	 * Runs the base class setup first, then builds a readings job, stored in the inherited
	 * readingsDaqJob, that delivers raw replies for four devices to RawDataUpdate. The constructor
	 * calls it as its last step.
	 */
	@Override
	protected void startReadingsDaqJob() throws AcnetException, RemoteException {
		super.startReadingsDaqJob();
		
		DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser(true);
		
		RawDataItem item = new RawDataItem();
		// Routes each raw reply for this item to RawDataUpdate on this panel.
		item.setDispositionInterface(this);

		AcceleratorSource daqSource = new AcceleratorSource();
		
		MonitorChangeDisposition daqDisposition = new MonitorChangeDisposition(false);
		DaqJobControl daqJobControl = new DaqJobControl();

		// Property index 12 is requested for all four devices, and the status branch of
		// RawDataUpdate checks for the same 12.
		int deviceIndex = 12;
		
		// The averages and data replies each hold SAMPLE_EVENT_COUNT_MAXIMUM+1 blocks of 10240
		// bytes, one aggregate block plus one per possible sample event; a maximum of 4 would give
		// 51200 bytes. This leaves room for every block RawDataUpdate slices, as long as the setup
		// has no more sample events than that maximum.
		item.addDevice(
			new AcceleratorDeviceOnEvent(String.format("%1$S%2$d", "I:MITUNE_A_", controlSetup.getId()), deviceIndex, 1024 * 10 * (MITUNEControlSetup.SAMPLE_EVENT_COUNT_MAXIMUM + 1), 0, new DeltaTimeEvent(5000, true)));
		item.addDevice(
			new AcceleratorDeviceOnEvent(String.format("%1$S%2$d", "I:MITUNE_D_", controlSetup.getId()), deviceIndex, 1024 * 10 * (MITUNEControlSetup.SAMPLE_EVENT_COUNT_MAXIMUM + 1), 0, new DeltaTimeEvent(5000, true)));
		// Status asks for 20480 bytes, which matches the 1024*20 slice in RawDataUpdate, and it
		// uses a DeltaTimeEvent of 1000 where the other devices use 5000.
		item.addDevice(
			new AcceleratorDeviceOnEvent(String.format("%1$S%2$d", "I:MITUNE_S_", controlSetup.getId()), deviceIndex, 1024 * 20, 0, new DeltaTimeEvent(1000, true)));
		// This device asks for SAMPLE_EVENT_COUNT_MAXIMUM blocks of 10240 bytes, one block fewer
		// than the averages and data devices.
		item.addDevice(
			new AcceleratorDeviceOnEvent(String.format("%1$S%2$d", "I:MITUNE_C_", controlSetup.getId()), deviceIndex, 1024 * 10 * MITUNEControlSetup.SAMPLE_EVENT_COUNT_MAXIMUM, 0, new DeltaTimeEvent(5000, true)));
		
		readingsDaqJob = new DaqJob(
			daqSource,
			daqDisposition,
			item,
			new EmptyDataEvent(),
			daqUser,
			daqJobControl);
		
		readingsDaqJob.start();
		// Called after start(), so the constructor returns only after waitForSetup returns.
		readingsDaqJob.waitForSetup();
	}
	
	/**
	 * The base class handles its own commands first; this override adds only VIEW_ERRORS_TIME,
	 * matched ignoring case, which opens the errors over time dialog for this setup. Exceptions
	 * from the dialog are logged, not thrown.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
		
		try {
			if("VIEW_ERRORS_TIME".equalsIgnoreCase(event.getActionCommand())) {
				new MITUNEClientPIDErrorsTimeDialog(frame, controlSetup);
			}
		} catch(Exception e) {
			logger.log(Level.WARNING, "An Exception occured while processing actions.", e);
		}
	}
	
	/**
	 * After the base reload, reselects this setup in the navigation tree so that it stays the
	 * selected node.
	 */
	@Override
	public void reload() {
		super.reload();

		this.getFrame().getNavigationTree().setSelectedObject(controlSetup);
	}
		
	/**
	 * The base method runs before the confirmation, so its effect happens even when the user
	 * answers No; only the write below is skipped then. On Yes, it sends 1 to enable or 2 to
	 * disable to this setup's status device, once and immediately.
	 */
	@Override
	public void enableSettings(boolean status) {
		super.enableSettings(status);

		int selection = JOptionPane.showConfirmDialog(this, String.format("Are you sure you want to %1$s settings for this thread?", status ? "enable" : "disable"), "Enable/Disable Settings", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if(selection != JOptionPane.YES_OPTION) {
			return;
		}

		try {
			DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser(true);
			
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();

			UserSettingSource daqSource = new UserSettingSource();
			AcceleratorDisposition daqDisposition = new AcceleratorDisposition();
			DaqJobControl daqJobControl = new DaqJobControl();

			int value = 0;
			
			// value starts at 0, so this gives 1 for enable and 2 for disable.
			value |= status ? 1 : 2;

			item.addDevice(
				new AcceleratorDevice(String.format("%1$S%2$d", "I:MITUNE_S_", controlSetup.getId()), 3, 4, 0, new SettingHolder(Integer.valueOf(value))));
			
			settingsDaqJob = new DaqJob(
				daqSource,
				daqDisposition,
				item,
				new OnceImmediateEvent(),
				daqUser,
				daqJobControl);
			
			settingsDaqJob.start();		
			
			// The button is switched as soon as the job starts, before the device confirms
			// anything; the next status reply in RawDataUpdate resets it from the reported state.
			if(status == true) {	
				enableDisableButton.setToolTipText("Disable Settings");
				enableDisableButton.setActionCommand("DISABLE_SETTINGS");
				enableDisableButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/toolbarButtonGraphics/media/Pause24.gif"))));
				logger.log(Level.INFO, "Enable settings sent.");
			} else {
				enableDisableButton.setToolTipText("Enable Settings");
				enableDisableButton.setActionCommand("ENABLE_SETTINGS");
				enableDisableButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/toolbarButtonGraphics/media/Play24.gif"))));
				logger.log(Level.INFO, "Disable settings sent.");
			}
		} catch(Exception e) {
			// Errors, including those from getting the DAQ user, are only logged; because the
			// button update follows start(), a failure before that point leaves the button in its
			// prior state.
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Asks twice and returns on any answer other than Yes, including closing either dialog; only
	 * after two Yes answers does it send 3 once to this setup's status device. As in
	 * enableSettings, the base method runs before the questions, and failures are only logged.
	 */
	@Override
	public void zeroCorrections() {
		super.zeroCorrections();

		int selection = JOptionPane.showConfirmDialog(this, "Are you sure you want to zero corrections for this thread?", "Zero Corrections", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if(selection != JOptionPane.YES_OPTION) {
			return;
		}

		selection = JOptionPane.showConfirmDialog(this, "Really? I'm only asking this once more... Are you sure you want to zero corrections for this thread?", "Zero Corrections", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if(selection != JOptionPane.YES_OPTION) {
			return;
		}

		try {
			DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser(true);
			
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();

			UserSettingSource daqSource = new UserSettingSource();
			AcceleratorDisposition daqDisposition = new AcceleratorDisposition();
			DaqJobControl daqJobControl = new DaqJobControl();
	
			item.addDevice(
				new AcceleratorDevice(String.format("%1$S%2$d", "I:MITUNE_S_", controlSetup.getId()), 3, 4, 0, new SettingHolder(Integer.valueOf(3))));
			
			settingsDaqJob = new DaqJob(
				daqSource,
				daqDisposition,
				item,
				new OnceImmediateEvent(),
				daqUser,
				daqJobControl);
			
			settingsDaqJob.start();	
			
			logger.log(Level.INFO, "Zero corrections sent.");
		} catch(Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
}
