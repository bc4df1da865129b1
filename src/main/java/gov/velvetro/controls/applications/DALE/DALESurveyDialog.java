/*
 * Modal dialog for editing one survey: a toolbar with save and delete buttons, a settings panel of
 * configuration, machine, start location, direction, beam-disabled date and notes, and a
 * scrollable entries table. The combo boxes are filled from DALEDataBase when the dialog is built.
 * setSurvey loads a survey into the widgets and keeps the object; getSurvey writes the widget
 * values back into that same object and returns it, so setSurvey must be called first. Choosing a
 * machine reloads that machine's start-location list. The buttons are handed out through getters,
 * and no listener is attached to them here.
 */
package gov.velvetro.controls.applications.DALE;

import gov.velvetro.controls.applications.DALE.DataBase.DALEDataBase;
import gov.velvetro.controls.framework.swing.JControlsButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.text.MaskFormatter;

public class DALESurveyDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	private DALESurveyTable entriesTable;
	private JComboBox<DALEMachine> machineComboBox;
	private JComboBox<DALEConfiguration> configurationComboBox;
	private JComboBox<DALELocation> startLocationComboBox;
	private JTextArea notesTextArea;
	private JFormattedTextField beamDisabledDateTextField;
	private JComboBox<String> directionComboBox;
	private DALESurvey survey;
	private JControlsButton saveSurveyButton = new JControlsButton();
	private JControlsButton deleteSurveyButton;
	
	public DALESurvey getSurvey() {
		survey.setConfiguration((DALEConfiguration)this.configurationComboBox.getSelectedItem());
		// Timestamp.valueOf needs text in yyyy-mm-dd hh:mm:ss form, which the field's mask lays
		// out; text it cannot parse raises IllegalArgumentException.
		survey.setBeamDisabledDate(Timestamp.valueOf(this.beamDisabledDateTextField.getText()));
		survey.setMachine((DALEMachine)this.machineComboBox.getSelectedItem());
		survey.setStartLocation((DALELocation)this.startLocationComboBox.getSelectedItem());
		// Counter-clockwise starts with Counter and maps to true; Clockwise maps to false.
		survey.setIsCounterClockwise(((String)this.directionComboBox.getSelectedItem()).startsWith("Counter"));
		survey.setNotes(this.notesTextArea.getText().trim());
		survey.setEntries(this.entriesTable.getEntries());
		// The survey's date becomes the first entry's date, or null when the table has no entries.
		survey.setDate((survey.getEntries().length > 0) ? survey.getEntries()[0].getDate() : null);
		
		return survey;
	}

	public JControlsButton getSaveSurveyButton() {
		return this.saveSurveyButton;
	}

	public JControlsButton getDeleteSurveyButton() {
		return this.deleteSurveyButton;
	}

	public DALESurveyDialog(JFrame parent) throws SQLException, ParseException {
		super(parent);
		
		// tool bar
		this.saveSurveyButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/toolbarButtonGraphics/general/Save24.gif"))));

		this.deleteSurveyButton = new JControlsButton();
		// Stays disabled until setSurvey loads a survey that has an id.
		this.deleteSurveyButton.setEnabled(false);
		this.deleteSurveyButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/toolbarButtonGraphics/general/Delete24.gif"))));
		
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(this.saveSurveyButton);
		// Glue takes the spare width, which pushes the delete button to the toolbar's right end.
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(this.deleteSurveyButton);
		
		// date and time
		JLabel beamDisabledLabel = new JLabel("Beam Disabled Date");
		// The mask fixes the text to the yyyy-mm-dd hh:mm:ss layout of digits that getSurvey
		// parses.
		this.beamDisabledDateTextField = new JFormattedTextField(new MaskFormatter("####-##-## ##:##:##"));
		this.beamDisabledDateTextField.setColumns(12);
		this.beamDisabledDateTextField.setMargin(new Insets(0, 5, 0, 0));
		// PERSIST keeps whatever was typed when focus leaves instead of reverting it, so getSurvey
		// reads the text as the user left it.
		this.beamDisabledDateTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		// Starts at the current time, formatted to fill the mask exactly.
		this.beamDisabledDateTextField.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", new Date()));

		// Configuration
		JLabel configurationLable = new JLabel("Configuration");
		// Items keep the order the database returns, and the first one becomes the initial
		// selection.
		this.configurationComboBox = new JComboBox<DALEConfiguration>(DALEDataBase.getAllConfigurations());
		this.configurationComboBox.setRenderer(new DALEGenericCellRenderer());		
		this.configurationComboBox.setFocusable(false);
		this.configurationComboBox.setBackground(Color.WHITE);
		this.configurationComboBox.getEditor().getEditorComponent().setFocusable(false);
 		
		this.configurationComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
		this.configurationComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		// All four combo boxes register this dialog with their own action commands, but
		// actionPerformed acts only on CHANGE_MACHINE.
		this.configurationComboBox.addActionListener(this);
		this.configurationComboBox.setPreferredSize(new Dimension(100, 20));
		this.configurationComboBox.setActionCommand("CHANGE_CONFIGURATION");		
		
		// Machines
		JLabel machineLabel = new JLabel("Machine");
		// The machine selected here on construction decides the initial start-location list below.
		this.machineComboBox = new JComboBox<DALEMachine>(DALEDataBase.getAllMachines());
		this.machineComboBox.setRenderer(new DALEGenericCellRenderer());		
		this.machineComboBox.setFocusable(false);
		this.machineComboBox.setBackground(Color.WHITE);
		this.machineComboBox.getEditor().getEditorComponent().setFocusable(false);
 		
		this.machineComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
		this.machineComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		this.machineComboBox.addActionListener(this);
		this.machineComboBox.setPreferredSize(new Dimension(100, 20));
		this.machineComboBox.setActionCommand("CHANGE_MACHINE");		
		
		// Locations
		JLabel startLocationLable = new JLabel("Start Location");
		// Starts with the locations of the machine selected when the dialog is built; a machine
		// selection that fires CHANGE_MACHINE reloads it.
		this.startLocationComboBox = new JComboBox<DALELocation>();
		// With no machines, the start-location list starts empty.
		if (this.machineComboBox.getSelectedItem() != null) {
			this.startLocationComboBox.setModel(new DefaultComboBoxModel<DALELocation>(
					DALEDataBase.getMachineLocations(
							((DALEMachine)this.machineComboBox.getSelectedItem()).getId())));
		}
		this.startLocationComboBox.setRenderer(new DALEGenericCellRenderer());		
		this.startLocationComboBox.setFocusable(false);
		this.startLocationComboBox.setBackground(Color.WHITE);
		this.startLocationComboBox.getEditor().getEditorComponent().setFocusable(false);
 		
		this.startLocationComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
		this.startLocationComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		this.startLocationComboBox.addActionListener(this);
		this.startLocationComboBox.setPreferredSize(new Dimension(100, 20));
		this.startLocationComboBox.setActionCommand("CHANGE_START_LOCATION");		
		
		// Directions
		JLabel directionLabel = new JLabel("Direction");
		// setSelectedItem uses these exact strings, and getSurvey tests them for the Counter
		// prefix.
		this.directionComboBox = new JComboBox<String>(new String[] { "Counter-clockwise", "Clockwise" });
		this.directionComboBox.setRenderer(new DALEGenericCellRenderer());		
		this.directionComboBox.setFocusable(false);
		this.directionComboBox.setBackground(Color.WHITE);
		this.directionComboBox.getEditor().getEditorComponent().setFocusable(false);
 		
		this.directionComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
		this.directionComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		this.directionComboBox.addActionListener(this);
		this.directionComboBox.setPreferredSize(new Dimension(100, 20));
		this.directionComboBox.setActionCommand("CHANGE_DIRECTION");		
		
		// Notes
		JLabel notesLabel = new JLabel("Notes");
		this.notesTextArea = new JTextArea();
		this.notesTextArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		// The settings panel holds a top row of label-over-control pairs with the notes area
		// beneath.
		SpringLayout settingsPanelLayout = new SpringLayout();

		JPanel surveySettingsPanel = new JPanel();
		surveySettingsPanel.setLayout(settingsPanelLayout);
		surveySettingsPanel.add(beamDisabledLabel);
		surveySettingsPanel.add(this.beamDisabledDateTextField);
		surveySettingsPanel.add(configurationLable);
		surveySettingsPanel.add(this.configurationComboBox);
		surveySettingsPanel.add(machineLabel);
		surveySettingsPanel.add(this.machineComboBox);
		surveySettingsPanel.add(startLocationLable);
		surveySettingsPanel.add(this.startLocationComboBox);
		surveySettingsPanel.add(notesLabel);
		surveySettingsPanel.add(this.notesTextArea);
		surveySettingsPanel.add(directionLabel);
		surveySettingsPanel.add(this.directionComboBox);
		
		// The top row runs left to right: configuration, machine, start location, direction, then
		// beam-disabled date. Each label sits 5 pixels right of the previous control, and each
		// control is pinned 150 pixels wide under its label.
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, configurationLable, 5, SpringLayout.NORTH, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, configurationLable, 5, SpringLayout.WEST, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, this.configurationComboBox, 0, SpringLayout.WEST, configurationLable);
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, this.configurationComboBox, 0, SpringLayout.SOUTH, configurationLable);
		settingsPanelLayout.putConstraint(SpringLayout.EAST, this.configurationComboBox, 150, SpringLayout.WEST, this.configurationComboBox);
		
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, machineLabel, 5, SpringLayout.NORTH, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, machineLabel, 5, SpringLayout.EAST, this.configurationComboBox);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, this.machineComboBox, 0, SpringLayout.WEST, machineLabel);
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, this.machineComboBox, 0, SpringLayout.SOUTH, machineLabel);
		settingsPanelLayout.putConstraint(SpringLayout.EAST, this.machineComboBox, 150, SpringLayout.WEST, this.machineComboBox);

		settingsPanelLayout.putConstraint(SpringLayout.NORTH, startLocationLable, 5, SpringLayout.NORTH, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, startLocationLable, 5, SpringLayout.EAST, this.machineComboBox);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, this.startLocationComboBox, 0, SpringLayout.WEST, startLocationLable);		
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, this.startLocationComboBox, 0, SpringLayout.SOUTH, startLocationLable);	
		settingsPanelLayout.putConstraint(SpringLayout.EAST, this.startLocationComboBox, 150, SpringLayout.WEST, this.startLocationComboBox);

		settingsPanelLayout.putConstraint(SpringLayout.NORTH, directionLabel, 5, SpringLayout.NORTH, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, directionLabel, 5, SpringLayout.EAST, this.startLocationComboBox);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, this.directionComboBox, 0, SpringLayout.WEST, directionLabel);		
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, this.directionComboBox, 0, SpringLayout.SOUTH, directionLabel);	
		settingsPanelLayout.putConstraint(SpringLayout.EAST, this.directionComboBox, 150, SpringLayout.WEST, this.directionComboBox);
		
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, beamDisabledLabel, 5, SpringLayout.NORTH, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, beamDisabledLabel, 5, SpringLayout.EAST, this.directionComboBox);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, this.beamDisabledDateTextField, 0, SpringLayout.WEST, beamDisabledLabel);		
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, this.beamDisabledDateTextField, 0, SpringLayout.SOUTH, beamDisabledLabel);	
		settingsPanelLayout.putConstraint(SpringLayout.EAST, this.beamDisabledDateTextField, 150, SpringLayout.WEST, this.beamDisabledDateTextField);

		// Notes start below the machine box and stretch to within 5 pixels of the panel's right
		// and bottom edges, taking the remaining panel space.
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, notesLabel, 5, SpringLayout.SOUTH, this.machineComboBox);		
		settingsPanelLayout.putConstraint(SpringLayout.WEST, notesLabel, 5, SpringLayout.WEST, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.WEST, this.notesTextArea, 0, SpringLayout.WEST, notesLabel);
		settingsPanelLayout.putConstraint(SpringLayout.NORTH, this.notesTextArea, 0, SpringLayout.SOUTH, notesLabel);
		settingsPanelLayout.putConstraint(SpringLayout.EAST, this.notesTextArea, -5, SpringLayout.EAST, surveySettingsPanel);
		settingsPanelLayout.putConstraint(SpringLayout.SOUTH, this.notesTextArea, -5, SpringLayout.SOUTH, surveySettingsPanel);
		
		// Data entries
		JLabel entriesLabel = new JLabel("Entries");
		// Fourteen column headers, the first one blank; the rows come from setEntries.
		this.entriesTable = new DALESurveyTable(new String[] { "", "Date", "Revolution", "Revolutions/Second", "Loss Counts/Second", "Loss Counts/Second (High)", "Light", "Aisle Distance", "Machine Distance", "Temperature", "Humidity", "Heat Index", "Air Quality", "Marker" });
		JScrollPane scrollPane = new JScrollPane(this.entriesTable);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Horizontal scrolling is off; a vertical bar appears only when the rows overflow.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// The content pane stacks the toolbar, the settings panel, the entries label and then the
		// table, which fills the rest.
		SpringLayout layout = new SpringLayout();
		getContentPane().setLayout(layout);
		getContentPane().add(toolBar);
		getContentPane().add(surveySettingsPanel);
		getContentPane().add(entriesLabel);
		getContentPane().add(scrollPane);
		
		layout.putConstraint(SpringLayout.NORTH, toolBar, 0, SpringLayout.NORTH, getContentPane());
		layout.putConstraint(SpringLayout.EAST, toolBar, 0, SpringLayout.EAST, getContentPane());
		layout.putConstraint(SpringLayout.WEST, toolBar, 0, SpringLayout.WEST, getContentPane());

		layout.putConstraint(SpringLayout.NORTH, surveySettingsPanel, 0, SpringLayout.SOUTH, toolBar);
		layout.putConstraint(SpringLayout.EAST, surveySettingsPanel, 0, SpringLayout.EAST, getContentPane());
		// The panel's bottom is fixed 150 pixels below the content pane's top, so the toolbar's
		// height comes out of that 150.
		layout.putConstraint(SpringLayout.SOUTH, surveySettingsPanel, 150, SpringLayout.NORTH, getContentPane());
		layout.putConstraint(SpringLayout.WEST, surveySettingsPanel, 0, SpringLayout.WEST, getContentPane());
		
		layout.putConstraint(SpringLayout.NORTH, entriesLabel, 0, SpringLayout.SOUTH, surveySettingsPanel);
		layout.putConstraint(SpringLayout.WEST, entriesLabel, 5, SpringLayout.WEST, getContentPane());
		
		// The scroll pane absorbs all extra width and height when the dialog is resized, keeping a
		// 5-pixel margin.
		layout.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.SOUTH, entriesLabel);	
		layout.putConstraint(SpringLayout.EAST, scrollPane, -5, SpringLayout.EAST, getContentPane());
		layout.putConstraint(SpringLayout.SOUTH, scrollPane, -5, SpringLayout.SOUTH, getContentPane());
		layout.putConstraint(SpringLayout.WEST, scrollPane, 5, SpringLayout.WEST, getContentPane());
		
		// Dialog
		this.setAlwaysOnTop(false);
		// Closing only hides the dialog, so the same instance and its widgets can be shown again.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setResizable(true);
		// While modal, setVisible(true) blocks its caller until the dialog is hidden.
		this.setModal(true);
		this.setSize(900, 600);
		this.setTitle("Survey");
	}
	
	/**
	 * Entries are always loaded. The other widgets and the buttons change only for a survey with
	 * an id, so a new survey keeps the current selections and the delete button keeps its state.
	 */
	public void setSurvey(DALESurvey survey) {
		this.survey = survey;
		this.entriesTable.setEntries(survey.getEntries());
		
		if (survey.getId() != null) {
			// Selection matches items by equals, which for machines compares ids.
			this.configurationComboBox.setSelectedItem(survey.getConfiguration());
			// Selecting fires CHANGE_MACHINE, which replaces the start-location list, so the start
			// location has to be selected after this line.
			this.machineComboBox.setSelectedItem(survey.getMachine());
			this.startLocationComboBox.setSelectedItem(survey.getStartLocation());
			// Maps the stored flag back to one of the two direction strings.
			this.directionComboBox.setSelectedItem((survey.getIsCounterClockWise()) ? "Counter-clockwise" : "Clockwise");
			// Written in the mask's layout, without fractional seconds.
			this.beamDisabledDateTextField.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", survey.getBeamDisabledDate()));
			this.notesTextArea.setText(survey.getNotes());
			this.getSaveSurveyButton().setEnabled(true);
			this.getDeleteSurveyButton().setEnabled(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the machine command is handled; the other combo boxes' commands have no effect.
		if ("CHANGE_MACHINE".equalsIgnoreCase(e.getActionCommand())) {
			try {
				// Replacing the whole model drops any start-location selection; on a database
				// error the trace is printed and the old list stays.
				this.startLocationComboBox.setModel(new DefaultComboBoxModel<DALELocation>(
						DALEDataBase.getMachineLocations(
								((DALEMachine)this.machineComboBox.getSelectedItem()).getId())));
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
}
