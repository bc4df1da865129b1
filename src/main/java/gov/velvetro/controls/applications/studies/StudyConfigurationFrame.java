/*
 * A modal Swing dialog that edits a Study: its name, delay, points, extra reads, output directory,
 * single-file flag and source, plus its lists of actuators and responders. Two table models read
 * their rows straight from the study's actuator and responder vectors, so each table shows
 * whatever the study holds at that moment. Add and Edit open nested modal dialogs that validate
 * their fields and write into the device object, appending new devices to the study. OK validates
 * the top-level fields and copies them into the study, while Cancel only sets a flag and hides the
 * dialog, so device edits already made through the nested dialogs stay in the study.
 */
package gov.velvetro.controls.applications.studies;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog; the caller can
 * then check isCanceled before using the study.
 */
public class StudyConfigurationFrame extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by both table models and every nested dialog, which all read and change this same
	 * object rather than a copy kept by the dialog.
	 */
	private Study study;
	private JLabel nameLabel, pointsLabel, delayLabel, delayUnitsLabel, sourceLabel, actuatorsLabel, respondersLabel, outputLabel;
	private JCheckBox singleFile;
	private JLabel extraReadLabel;
	private JTextField nameText, pointsText, delayText, extraReadField;
	private Choice sourceChoice;
	private JTextField outputText;
	private JTable actuatorsTable, respondersTable;
	private JScrollPane actuatorsPane, respondersPane;
	private JButton addActuator, editActuator, removeActuator;
	private JButton addResponder, editResponder, removeResponder;
	private JButton okButton, cancelButton;
	private ActuatorsTableModel actuatorsTableModel;
	private RespondersTableModel respondersTableModel;
	/**
	 * Filled by validateFields and read by okButtonActionPerformed, so they hold usable values
	 * only after validateFields has returned true.
	 */
	private int delay, points, extraReads;
	/**
	 * canceled becomes true only through the Cancel button; closing the window from its frame
	 * leaves it false.
	 */
	private boolean newStudy, canceled = false;
	/**
	 * Base for both table models: subclasses set columnNames in their constructors, and every cell
	 * is read-only unless a subclass overrides isCellEditable.
	 */
	private abstract class GenericTableModel extends AbstractTableModel {
		protected String[] columnNames;
		public String getColumnName(int col) { return columnNames[col]; }
		public int getColumnCount() { return columnNames.length; }
		public boolean isCellEditable(int row, int col) {
			return false;
		}
		/**
		 * The column type is taken from the value in row 0, which lets JTable choose a renderer: a
		 * Boolean column is drawn as a check box and a String column as plain text.
		 */
		public Class<? extends Object> getColumnClass(int c) {
	          return getValueAt(0, c).getClass();
	        }
	}
	/**
	 * Nine columns, one row per actuator in the study, read in the vector's order.
	 */
	private class ActuatorsTableModel extends GenericTableModel {
		private static final long serialVersionUID = 1L;
		public ActuatorsTableModel() {
			columnNames = new String[] { "Name", "Index", "Function", "Start", "End", "Final", "Starting Point", "Interval", "Display" };
		}
		/**
		 * Only column 8 (Display) can be edited, so the Display check box is the one thing changed
		 * directly in the table.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col != 8) return false;
			return true;
		}
		@Override
		public void setValueAt(Object value, int row, int col) {
			if (col == 8) {
				Vector<Actuator> actuators = study.getActuators();
				Actuator actuator = actuators.elementAt(row);
				actuator.setDisplay(((Boolean)value).booleanValue());
				fireTableCellUpdated(row, col);
			}
		}
		public int getRowCount() {
			if (study != null)
				return study.getActuators().size();
			else
				return 0;
		}
		/**
		 * Each null check returns null instead of throwing, so a missing study, a missing vector
		 * or a row past the end all give an empty cell.
		 */
		public Object getValueAt(int row, int col) {
			if (study != null) {
				Vector<Actuator> actuators = study.getActuators();
				if (actuators != null) {
					if (row < actuators.size()) {
						Actuator actuator = actuators.elementAt(row);
						switch(col) {
							case 0:
								return actuator.getName();
							case 1:
								// The index is returned as a String, so the column is drawn as
								// left-aligned text.
								return Integer.toString(actuator.getArrayIndex());
							case 2:
								return actuator.getFunction().getExpression();
							case 3:
								// Start and End only have meaning when the function has steps;
								// otherwise the cell shows "-", and column 4 follows the same
								// rule.
								if (actuator.getFunction().hasSteps()) { 
									Log.debug("START: " + actuator.getFunction().getStart());
									return Double.toString(actuator.getFunction().getStart()); 
								} else { return "-"; }
							case 4:
								if (actuator.getFunction().hasSteps()) { return Double.toString(actuator.getFunction().getEnd()); } else { return "-"; }
							case 5:
								// The final value is shown only when one has been set, e.g. an
								// actuator with final value 2.5 shows "2.5", otherwise "-".
								if (actuator.hasFinalValue()) { return actuator.getFinalValue().toString(); } else { return "-"; }
							case 6:
								return Integer.toString(actuator.getStart());
							case 7:
								return Integer.toString(actuator.getInterval());
							case 8:
								// A Boolean, not a String, so getColumnClass reports Boolean and
								// the column is drawn as an editable check box.
								return new Boolean(actuator.getDisplay());
						}
						// Reached only for a column outside 0 to 8.
						return null;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}
	/**
	 * Three columns, one row per responder; it follows the same rules as the actuator model, with
	 * Display in column 2.
	 */
	private class RespondersTableModel extends GenericTableModel {
		private static final long serialVersionUID = 1L;
		public RespondersTableModel() {
			columnNames = new String[] { "Name", "Index", "Display" };
		}
		public boolean isCellEditable(int row, int col) {
			// Only Display (column 2) can be edited.
			if (col != 2) return false;
			return true;
		}
		@Override
		public void setValueAt(Object value, int row, int col) {
			// Writes into the responder for that row at once, just as the actuator model does.
			if (col == 2) {
				Vector<Responder> responders = study.getResponders();
				Responder responder = responders.elementAt(row);
				responder.setDisplay(((Boolean)value).booleanValue());
				fireTableCellUpdated(row, col);
			}
		}
		public int getRowCount() {
			if (study != null)
				return study.getResponders().size();
			else
				return 0;
		}
		public Object getValueAt(int row, int col) {
			if (study != null) {
				Vector<Responder> responders = study.getResponders();
				if (responders != null) {
					if (row < responders.size()) {
						Responder responder = responders.elementAt(row);
						switch(col) {
							case 0:
								return responder.getName();
							case 1:
								// Unlike the actuator model, the index is an Integer, so JTable's
								// number renderer draws it right-aligned.
								return new Integer(responder.getArrayIndex());
							case 2:
								return new Boolean(responder.getDisplay());
						}
						return null;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}
	/**
	 * Modal editor for one actuator; passing null creates a new Actuator that is added to the
	 * study only when OK succeeds.
	 */
	private class ActuatorDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		protected Actuator actuator;
		private JLabel nameLabel, indexLabel, functionLabel, startLabel, endLabel, finalValueLabel, timeIntervalLabel, 
				       startTimeLabel, intervalTimeLabel;
		private JTextField nameField, indexField, functionField, finalValueField, startTimeField, intervalTimeField;
		private Checkbox checkInterval, finalValueCheck;
		private JTextField startField, endField;
		private JButton okButton, cancelButton;
		private int index;
		/**
		 * start, end and finalValue hold the values last parsed by validateFields; end defaults to
		 * 1 so that it is larger than start before any input.
		 */
		private double start = 0, end = 1, finalValue = 0;
		private GenericFunction function;
		private boolean newActuator;
		/**
		 * Starting point and interval read from the dialog; validateFields requires startTime to
		 * be at least 0 and intervalTime to be at least 1.
		 */
		private int startTime = 0, intervalTime = 1;
		public ActuatorDialog(JDialog owner, Actuator anActuator) {
			super(owner, true);
			if (anActuator == null) {
				actuator = new Actuator();
				newActuator = true;
			} else {
				actuator = anActuator;
				newActuator = false;
			}
			jbInit();
		}
		/**
		 * Uses a null layout, so every control is placed by absolute bounds offset by the content
		 * pane's insets, in a dialog of 395 by 390 plus those insets.
		 */
		private void jbInit() {
			int height = 390, width = 395;
			if (newActuator) {
				this.setTitle("New Actuator");
			} else {
				this.setTitle(actuator.getName());
			}
			JPanel contentPane = (JPanel) this.getContentPane();
			contentPane.setLayout(null);
			nameLabel = new JLabel("Name:");
			indexLabel = new JLabel("Index:");
			functionLabel = new JLabel("Function:");
			startLabel = new JLabel("Start:");
			endLabel = new JLabel("End:");
			finalValueLabel = new JLabel("Final value:");
			timeIntervalLabel = new JLabel("Time interval:");
			startTimeLabel = new JLabel("Starting point:");
			intervalTimeLabel = new JLabel("Interval:");
			nameField = new JTextField();
			indexField = new JTextField();
			functionField = new JTextField();
			finalValueField = new JTextField();
			startTimeField = new JTextField();
			intervalTimeField = new JTextField();
			checkInterval = new Checkbox("Define interval", false);
			finalValueCheck = new Checkbox("Set final value", false);
			startField = new JTextField();
			endField = new JTextField();
			// An existing actuator fills the fields from its current values; a new one leaves them
			// empty, with the optional fields unchecked and disabled.
			if (!newActuator) {
				nameField.setText(actuator.getName());
				indexField.setText(Integer.toString(actuator.getArrayIndex()));
				functionField.setText(actuator.getFunction().getExpression());
				// The Start and End fields are enabled only when the function already has steps,
				// which matches the state of the interval check box.
				if (actuator.getFunction().hasSteps()) {
					checkInterval.setState(true);
					startField.setText(Double.toString(actuator.getFunction().getStart()));
					endField.setText(Double.toString(actuator.getFunction().getEnd()));
				} else {
					startField.setEnabled(false);
					endField.setEnabled(false);
				}
				if (actuator.hasFinalValue()) {
					finalValueCheck.setState(true);
					finalValueField.setText(actuator.getFinalValue().toString());
				} else {
					finalValueField.setEnabled(false);
				}
			} else {
				checkInterval.setState(false);
				startField.setEnabled(false);
				endField.setEnabled(false);
				finalValueCheck.setState(false);
				finalValueField.setEnabled(false);
			}
			// Runs for new actuators too, so a new dialog shows the starting point and interval
			// that a freshly made Actuator holds.
			startTimeField.setText(Integer.toString(actuator.getStart()));
			intervalTimeField.setText(Integer.toString(actuator.getInterval()));
			okButton = new JButton("OK");
			cancelButton = new JButton("Cancel");
			contentPane.add(nameLabel);
			contentPane.add(indexLabel);
			contentPane.add(functionLabel);
			contentPane.add(startLabel);
			contentPane.add(endLabel);
			contentPane.add(nameField);
			contentPane.add(indexField);
			contentPane.add(functionField);
			contentPane.add(checkInterval);
			contentPane.add(startField);
			contentPane.add(endField);
			contentPane.add(finalValueLabel);
			contentPane.add(finalValueField);
			contentPane.add(finalValueCheck);
			contentPane.add(timeIntervalLabel);
			contentPane.add(startTimeLabel);
			contentPane.add(startTimeField);
			contentPane.add(intervalTimeLabel);
			contentPane.add(intervalTimeField);
			contentPane.add(okButton);
			contentPane.add(cancelButton);
			Insets insets = contentPane.getInsets();
			nameLabel.setBounds(25+insets.left, 25+insets.top, 60, 30);
			nameField.setBounds(75+insets.left, 30+insets.top, 100, 20);
			indexLabel.setBounds(200+insets.left, 25+insets.top, 60, 30);
			indexField.setBounds(250+insets.left, 30+insets.top, 100, 20);
			functionLabel.setBounds(25+insets.left, 55+insets.top, 60, 30);
			functionField.setBounds(25+insets.left, 85+insets.top, 325, 20);
			checkInterval.setBounds(25+insets.left, 115+insets.top, 150, 20);
			startLabel.setBounds(25+insets.left, 145+insets.top, 60, 30);
			startField.setBounds(75+insets.left, 150+insets.top, 100, 20);
			endLabel.setBounds(200+insets.left, 145+insets.top, 60, 30);
			endField.setBounds(250+insets.left, 150+insets.top, 100, 20);
			finalValueCheck.setBounds(25+insets.left, 185+insets.top, 150, 20);
			finalValueLabel.setBounds(25+insets.left, 205+insets.top, 80, 30);
			finalValueField.setBounds(115+insets.left, 210+insets.top, 100, 20);
			timeIntervalLabel.setBounds(25+insets.left, 240+insets.top, 100, 30);
			startTimeLabel.setBounds(25+insets.left, 270+insets.top, 100, 30);
			startTimeField.setBounds(135+insets.left, 275+insets.top, 50, 20);
			intervalTimeLabel.setBounds(200+insets.left, 270+insets.top, 85, 30);
			intervalTimeField.setBounds(260+insets.left, 275+insets.top, 50, 20);
			okButton.setBounds(25+insets.left, 320+insets.top, 150, 25);
			cancelButton.setBounds(205+insets.left, 320+insets.top, 150, 25);
			setSize(width+insets.left+insets.right, height+insets.top+insets.bottom);
			setResizable(false);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}
			});
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButtonActionPerformed(e);
				}
			});
			// Keeps the Start and End fields enabled exactly while "Define interval" is checked.
			checkInterval.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean state;
					if (e.getStateChange() == ItemEvent.SELECTED) {
						state = true;
					} else {
						state = false;
					}
					startField.setEnabled(state);
					endField.setEnabled(state);
				}
			});
			// Keeps the final value field enabled exactly while "Set final value" is checked.
			finalValueCheck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean state;
					if (e.getStateChange() == ItemEvent.SELECTED) {
						state = true;
					} else {
						state = false;
					}
					finalValueField.setEnabled(state);
				}
			});
		}
		/**
		 * Hides the dialog without writing, so the actuator keeps its old values and a new one is
		 * never added.
		 */
		private void cancelButtonActionPerformed(ActionEvent event) {
			Log.debug("Cancel");
			this.setVisible(false);
		}
		/**
		 * validateFields runs before any setter, so if a field fails the actuator is left
		 * untouched and the dialog stays open for correction.
		 */
		private void okButtonActionPerformed(ActionEvent event) {
			if (this.validateFields()) {
				actuator.setName(nameField.getText());
				actuator.setArrayIndex(index);
				actuator.setFunction(function);
				actuator.setStart(startTime);
				actuator.setInterval(intervalTime);
				// An unchecked final value box clears any final value the actuator had before.
				if (finalValueCheck.getState()) {
					actuator.setFinalValue(finalValue);
				} else {
					actuator.unsetFinalValue();
				}
				// Only a new actuator is appended; replacing the table model makes the table ask
				// again for its row count, so the new row appears.
				if (newActuator) {
					study.addActuator(actuator);
					actuatorsTableModel = new ActuatorsTableModel();
					actuatorsTable.setModel(actuatorsTableModel);
				}
				this.setVisible(false);
			}
		}
		/**
		 * Checks the fields in a fixed order and stops at the first failure with a message; fields
		 * parsed before that point keep their new values in this dialog's state.
		 */
		private boolean validateFields() {
			// A name of zero or one characters is rejected, e.g. "A" fails and "AB" passes.
			if (nameField.getText().length() <= 1) {
				JOptionPane.showMessageDialog(null, "A device name must have more than 1 character.");
				return false;
			}
			try {
				index  = Integer.parseInt(indexField.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "Invalid number format for actuator index.");
				return false;
			}
			// Zero is accepted here; only negative indexes are rejected.
			if (index < 0) {
				JOptionPane.showMessageDialog(null, "Index must be greater than zero.");
				return false;
			}
			if (checkInterval.getState()) {
				try {
					start = Double.parseDouble(startField.getText());
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(null, "Invalid number format for starting point.");
					return false;
				}
				try {
					end = Double.parseDouble(endField.getText());
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(null, "Invalid number format for ending point.");
					return false;
				}
				// End must be strictly greater than start, e.g. start 1.0 and end 1.0 are
				// rejected.
				if (end <= start) {
					JOptionPane.showMessageDialog(null, "End point cannot be smaller or equal to start point.");
					return false;
				}
			}
			if (finalValueCheck.getState()) {
				try {
					finalValue = Double.parseDouble(finalValueField.getText());
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(null, "Invalid number format for final value.");
					return false;
				}
			}
			// A new function is built on each attempt, and a failure from setExpression is
			// reported with its message.
			function = new GenericFunction();
			try {
				function.setExpression(functionField.getText());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Failed to evaluate function expression. Error:\n"+e.getMessage());
				return false;
			}
			// With an interval, the domain runs from start to end in as many steps as the study
			// has points; without one it runs from 0 to the points count, e.g. 10 points give 0 to
			// 10. The points count is the one already stored in the study, not the unsaved Points
			// field of the outer dialog.
			if (checkInterval.getState()) {
				function.setStart(start);
				function.setEnd(end);
				function.setSteps(study.getPoints());
			} else {
				function.setStart(0);
				function.setEnd(study.getPoints());
			}
			// checkDomain is run after the domain is set, so the check covers the interval just
			// entered.
			if (!function.checkDomain()) {
				JOptionPane.showMessageDialog(null, "Failed to evaluate function for the specified domain. Please verify the expression and the interval.");
				return false;
			}
			try {
				startTime = Integer.parseInt(startTimeField.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "Invalid value for start time.");
				return false;
			}
			// Zero is a valid starting point.
			if (startTime < 0) {
				JOptionPane.showMessageDialog(null, "Start point must be greater than or equal to zero.");
				return false;
			}
			try {
				intervalTime = Integer.parseInt(intervalTimeField.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "Invalid value for interval time.");
				return false;
			}
			// The interval must be at least 1, e.g. 0 is rejected.
			if (intervalTime <= 0) {
				JOptionPane.showMessageDialog(null, "Interval time must be greater than zero.");
				return false;
			}
			return true;
		}
	}
	/**
	 * Modal editor for one responder's name and index; passing null creates a new Responder that
	 * is added only when OK succeeds.
	 */
	private class ResponderDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		protected Responder responder;
		private JLabel nameLabel, indexLabel;
		private JTextField nameField, indexField;
		private boolean newResponder;
		private int index;
		public ResponderDialog(JDialog owner, Responder aResponder) {
			super(owner, true);
			if (aResponder == null) {
				responder = new Responder();
				newResponder = true;
			} else {
				responder = aResponder;
				newResponder = false;
			}
			jbInit();
		}
		/**
		 * Null layout at fixed positions in a dialog of 395 by 150 plus insets; an existing
		 * responder fills both fields.
		 */
		private void jbInit() {
			if (newResponder) {
				this.setTitle("New Responder");
			} else {
				this.setTitle(responder.getName());
			}
			JPanel contentPane = (JPanel) this.getContentPane();
			contentPane.setLayout(null);
			nameLabel = new JLabel("Name:");
			indexLabel = new JLabel("Index:");
			nameField = new JTextField();
			indexField = new JTextField();
			if (!newResponder) {
				nameField.setText(responder.getName());
				indexField.setText(Integer.toString(responder.getArrayIndex()));
			}
			okButton = new JButton("OK");
			cancelButton = new JButton("Cancel");
			contentPane.add(nameLabel);
			contentPane.add(indexLabel);
			contentPane.add(nameField);
			contentPane.add(indexField);
			contentPane.add(okButton);
			contentPane.add(cancelButton);
			Insets insets = contentPane.getInsets();
			nameLabel.setBounds(25+insets.left, 25+insets.top, 60, 30);
			nameField.setBounds(75+insets.left, 30+insets.top, 100, 20);
			indexLabel.setBounds(200+insets.left, 25+insets.top, 60, 30);
			indexField.setBounds(250+insets.left, 30+insets.top, 100, 20);
			okButton.setBounds(25+insets.left, 80+insets.top, 150, 25);
			cancelButton.setBounds(205+insets.left, 80+insets.top, 150, 25);
			setSize(395+insets.left+insets.right, 150+insets.top+insets.bottom);
			setResizable(false);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}
			});
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButtonActionPerformed(e);
				}
			});
		}
		private void cancelButtonActionPerformed(ActionEvent event) {
			Log.debug("Cancel");
			this.setVisible(false);
		}
		/**
		 * Writes the name and index only after validation passes; a new responder is also appended
		 * and a fresh model is installed so its row shows.
		 */
		private void okButtonActionPerformed(ActionEvent event) {
			if (this.validateFields()) {
				responder.setName(nameField.getText());
				responder.setArrayIndex(index);
				if (newResponder) {
					study.addResponder(responder);
					respondersTableModel = new RespondersTableModel();
					respondersTable.setModel(respondersTableModel);
				}
				this.setVisible(false);
			}
		}
		/**
		 * Same name and index rules as the actuator dialog: more than one character, and an index
		 * of zero or more.
		 */
		private boolean validateFields() {
			if (nameField.getText().length() <= 1) {
				JOptionPane.showMessageDialog(null, "A device name must have more than 1 character.");
				return false;
			}
			try {
				index  = Integer.parseInt(indexField.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "Invalid number format for actuator index.");
				return false;
			}
			if (index < 0) {
				JOptionPane.showMessageDialog(null, "Index must be greater than zero.");
				return false;
			}
			return true;
		}
	}
	/**
	 * Holds only OK and Cancel buttons, placed at fixed positions in a dialog of 395 by 150 plus
	 * insets.
	 */
	private class DisplayDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		private JButton okButton, cancelButton;
		public DisplayDialog(JDialog owner) {
			super(owner, true);
			jbInit();
		}
		private void jbInit() {
			this.setTitle("Devices Display");
			JPanel contentPane = (JPanel) this.getContentPane();
			contentPane.setLayout(null);
			okButton = new JButton("OK");
			cancelButton = new JButton("Cancel");
			contentPane.add(okButton);
			contentPane.add(cancelButton);
			Insets insets = contentPane.getInsets();
			okButton.setBounds(25+insets.left, 80+insets.top, 150, 25);
			cancelButton.setBounds(205+insets.left, 80+insets.top, 150, 25);
			setSize(395+insets.left+insets.right, 150+insets.top+insets.bottom);
			setResizable(false);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}
			});
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButtonActionPerformed(e);
				}
			});
		}
	}
	/**
	 * The two entries of the source Choice; the study's stored source is compared with them
	 * ignoring case.
	 */
	private static final String MIRROR_SOURCE = "Mirror";
	private static final String ACCELERATOR_SOURCE = "Accelerator";
	/**
	 * enableEvents lets processWindowEvent receive this dialog's window events.
	 */
	public StudyConfigurationFrame(JFrame owner, Study aStudy, boolean isNewStudy) {
		super(owner, true);
		newStudy = isNewStudy;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		study = aStudy;
		jbInit();
	}
	/**
	 * Builds every control with a null layout at fixed positions in a dialog of 650 by 545 plus
	 * insets, then connects each button to its handler.
	 */
	private void jbInit() {
		this.setTitle("Study Configuration");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(null);
		nameLabel = new JLabel("Name:");
		pointsLabel = new JLabel("Points:");
		delayLabel = new JLabel("Delay:");
		delayUnitsLabel = new JLabel("milliseconds");
		sourceLabel = new JLabel("Source:");
		outputLabel = new JLabel("Output Dir:");
		singleFile = new JCheckBox("Single File");
		sourceChoice = new Choice();
		sourceChoice.add(MIRROR_SOURCE);
		sourceChoice.add(ACCELERATOR_SOURCE);
		// With a study, the fields start from its values; the output directory and single-file
		// flag are read only from a FileOutputGenerator, and any other generator shows "Unknown".
		if (study != null) {
			nameText = new JTextField(study.getName());
			pointsText = new JTextField(Integer.toString(study.getPoints()));
			delayText  = new JTextField(Integer.toString(study.getDelay()));
			extraReadField = new JTextField(Integer.toString(study.getAdditionalReads()));
			OutputGenerator outputGenerator = study.getOutputGenerator();
			if (outputGenerator instanceof FileOutputGenerator) {
				outputText = new JTextField(((FileOutputGenerator)outputGenerator).getOutputDir());
				singleFile.setSelected(((FileOutputGenerator)outputGenerator).generateSingleFile());
			} else {
				outputText = new JTextField("Unknown");
			}
			// Any stored source other than "Accelerator" in any case selects Mirror.
			if (study.getSource().equalsIgnoreCase(ACCELERATOR_SOURCE)) {
				sourceChoice.select(ACCELERATOR_SOURCE);
			} else {
				sourceChoice.select(MIRROR_SOURCE);
			}
		} else {
			nameText = new JTextField();
			pointsText = new JTextField();
			delayText  = new JTextField();
			outputText = new JTextField();
			extraReadField = new JTextField("0");
		}
		actuatorsLabel = new JLabel("Actuators:");
		// Both models read the study when they are asked for data, so building them here only
		// connects the tables to it.
		actuatorsTableModel = new ActuatorsTableModel();
		actuatorsTable = new JTable(actuatorsTableModel);
		actuatorsPane = new JScrollPane(actuatorsTable);
		addActuator = new JButton("Add");
		editActuator = new JButton("Edit");
		removeActuator = new JButton("Remove");
		respondersLabel = new JLabel("Responders:");
		respondersTableModel = new RespondersTableModel();
		respondersTable = new JTable(respondersTableModel);
		respondersPane = new JScrollPane(respondersTable);
		addResponder = new JButton("Add");
		editResponder = new JButton("Edit");
		removeResponder = new JButton("Remove");
		extraReadLabel = new JLabel("Extra reads:");
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		contentPane.add(nameLabel);
		contentPane.add(pointsLabel);
		contentPane.add(delayLabel);
		contentPane.add(delayUnitsLabel);
		contentPane.add(sourceLabel);
		contentPane.add(nameText);
		contentPane.add(pointsText);
		contentPane.add(extraReadLabel);
		contentPane.add(extraReadField);
		contentPane.add(delayText);
		contentPane.add(sourceChoice);
		contentPane.add(outputLabel);
		contentPane.add(outputText);
		contentPane.add(singleFile);
		contentPane.add(actuatorsLabel);
		contentPane.add(actuatorsPane);
		contentPane.add(addActuator);
		contentPane.add(editActuator);
		contentPane.add(removeActuator);
		contentPane.add(respondersLabel);
		contentPane.add(respondersPane);
		contentPane.add(addResponder);
		contentPane.add(editResponder);
		contentPane.add(removeResponder); 
		contentPane.add(okButton);
		contentPane.add(cancelButton);
		Insets insets = contentPane.getInsets();
		nameLabel.setBounds(25+insets.left, 25+insets.top, 60, 30);
		nameText.setBounds(75+insets.left, 30+insets.top, 100, 20);
		delayLabel.setBounds(25+insets.left, 55+insets.top, 60, 30);
		delayText.setBounds(75+insets.left, 60+insets.top, 50, 20);
		delayUnitsLabel.setBounds(130+insets.left, 55+insets.top, 90, 30);
		pointsLabel.setBounds(230+insets.left, 55+insets.top, 60, 30);
		pointsText.setBounds(275+insets.left, 60+insets.top, 50, 20);
		extraReadLabel.setBounds(360+insets.left, 55+insets.top, 90, 30);
		extraReadField.setBounds(440+insets.left, 60+insets.top, 50, 20);
		sourceLabel.setBounds(425+insets.left, 85+insets.top, 60, 30);
		sourceChoice.setBounds(475+insets.left, 90+insets.top, 100, 25);
		outputLabel.setBounds(25+insets.left, 85+insets.top, 70, 30);
		outputText.setBounds(95+insets.left, 90+insets.top, 210, 20);
		singleFile.setBounds(320+insets.left, 90+insets.top, 100, 20);
		actuatorsLabel.setBounds(25+insets.left, 115+insets.top, 100, 30);
		actuatorsPane.setBounds(25+insets.left, 150+insets.top, 585, 100);
		addActuator.setBounds(25+insets.left, 260+insets.top, 185, 25);
		editActuator.setBounds(225+insets.left, 260+insets.top, 185, 25);
		removeActuator.setBounds(425+insets.left, 260+insets.top, 185, 25);
		respondersLabel.setBounds(25+insets.left, 290+insets.top, 100, 30);
		respondersPane.setBounds(25+insets.left, 325+insets.top, 585, 100);
		addResponder.setBounds(25+insets.left, 435+insets.top, 185, 25);
		editResponder.setBounds(225+insets.left, 435+insets.top, 185, 25);
		removeResponder.setBounds(425+insets.left, 435+insets.top, 185, 25);
		okButton.setBounds(25+insets.left, 475+insets.top, 275, 25);
		cancelButton.setBounds(335+insets.left, 475+insets.top, 275, 25);
		setSize(650+insets.left+insets.right, 545+insets.top+insets.bottom);
		setResizable(false);
		addActuator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addActuatorActionPerformed(e);
			}
		});
		editActuator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editActuatorActionPerformed(e);
			}
		});
		removeActuator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeActuatorActionPerformed(e);
			}
		});
		addResponder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addResponderActionPerformed(e);
			}
		});
		editResponder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editResponderActionPerformed(e);
			}
		});
		removeResponder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeResponderActionPerformed(e);
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
	}
	/**
	 * True only after the Cancel button; OK, or closing the window, leaves it false.
	 */
	public boolean isCanceled() {
		return canceled;
	}
	/**
	 * After the default handling, a closing event sets the close operation to dispose once more.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) { 
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
	}
	/**
	 * Sets the flag and only hides the dialog; nothing already written into the study is undone.
	 */
	private void cancelButtonActionPerformed(ActionEvent event) {
		Log.debug("Cancel");
		canceled = true;
		this.setVisible(false);
	}
	/**
	 * Rules: delay at least 0, points at least 1, extra reads at least 0. A blank or non-numeric
	 * field fails its parse, e.g. a blank Delay field shows the delay format message and stops.
	 */
	private boolean validateFields() {
		try {
			delay = Integer.parseInt(delayText.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "Invalid number format for delay.");
			return false;
		}
		if (delay < 0) {
			JOptionPane.showMessageDialog(null, "Delay must be greater than zero.");
			return false;
		}
		try {
			points = Integer.parseInt(pointsText.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "Invalid number format for total points.");
			return false;
		}
		if (points <= 0) {
			JOptionPane.showMessageDialog(null, "Number of points must be greater than zero.");
			return false;
		}
		try {
			extraReads = Integer.parseInt(extraReadField.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "Invalid number format for extra respoder reads.");
			return false;
		}
		if (extraReads < 0) {
			JOptionPane.showMessageDialog(null, "Extra read value must be greater than zero.");
			return false;
		}
		return true;
	}
	/**
	 * The study is changed only after all three numbers have passed validation; on failure the
	 * dialog stays open with nothing written.
	 */
	private void okButtonActionPerformed(ActionEvent event) {
		if (this.validateFields()) {
			study.setName(nameText.getText());
			study.setDelay(delay);
			study.setPoints(points);
			study.setAdditionalReads(extraReads);
			// The generator is created only when the study has none. Because setName runs first,
			// it gets the name just entered. The settings below apply only when the study's
			// generator is a FileOutputGenerator.
			if (study.getOutputGenerator() == null) {
				study.setOutputGenerator(new FileOutputGenerator(study.getName()));
			}
			if (study.getOutputGenerator() instanceof FileOutputGenerator) {
				((FileOutputGenerator)study.getOutputGenerator()).setOutputDir(outputText.getText());
				((FileOutputGenerator)study.getOutputGenerator()).setStudyName(nameText.getText());
				((FileOutputGenerator)study.getOutputGenerator()).setGenerateSingleFile(singleFile.isSelected());
			}
			// The study stores the selected entry as text, either "Mirror" or "Accelerator".
			study.setSource(sourceChoice.getSelectedItem());
			this.setVisible(false);
		}
	}
	/**
	 * The nested dialog is modal, so repaint runs only after it has been hidden by OK or Cancel.
	 */
	private void addActuatorActionPerformed(ActionEvent event) {
		ActuatorDialog actuatorDialog = new ActuatorDialog(this, null);
		actuatorDialog.setVisible(true);
		actuatorsTable.repaint();
	}
	/**
	 * getSelectedRow gives -1 when nothing is selected; the size check skips a row the study no
	 * longer holds.
	 */
	private void editActuatorActionPerformed(ActionEvent event) {
		int index = actuatorsTable.getSelectedRow();
		if (index == -1) {
			JOptionPane.showMessageDialog(null, "Please select an Actuator first!");
		} else {
			if (index < study.getActuators().size()) {
				// The dialog edits the study's own actuator object, so OK changes it in place with
				// no append.
				ActuatorDialog actuatorDialog = new ActuatorDialog(this, study.getActuators().elementAt(index));
				actuatorDialog.setVisible(true);
				actuatorsTable.repaint();
			}
		}
	}
	/**
	 * Removes the selected row's actuator from the study by position, then repaints the table.
	 */
	private void removeActuatorActionPerformed(ActionEvent event) {
		int index = actuatorsTable.getSelectedRow();
		if (index == -1) {
			JOptionPane.showMessageDialog(null, "Please select an Actuator first!");
		} else {
			study.removeActuatorAt(index);
			actuatorsTable.repaint();
		}		
	}
	private void addResponderActionPerformed(ActionEvent event) {
		ResponderDialog responderDialog = new ResponderDialog(this, null);
		responderDialog.setVisible(true);
		respondersTable.repaint();
	}
	/**
	 * Same flow as editing an actuator: a selection is needed and the row must still be in range.
	 */
	private void editResponderActionPerformed(ActionEvent event) {
		int index = respondersTable.getSelectedRow();
		if (index == -1) {
			JOptionPane.showMessageDialog(null, "Please select a Responder first!");
		} else {
			if (index < study.getResponders().size()) {
				ResponderDialog responderDialog = new ResponderDialog(this, study.getResponders().elementAt(index));
				responderDialog.setVisible(true);
				respondersTable.repaint();
			}
		}
	}
	/**
	 * Removes the selected row's responder from the study by position, then repaints the table.
	 */
	private void removeResponderActionPerformed(ActionEvent event) {
		int index = respondersTable.getSelectedRow();
		if (index == -1) {
			JOptionPane.showMessageDialog(null, "Please select a Responder first!");
		} else {
			study.removeResponderAt(index);
			respondersTable.repaint();
		}		
	}
	/**
	 * Replaces the study that the table models and handlers use; the text fields keep the values
	 * they were given when the dialog was built.
	 */
	public void setStudy(Study aStudy) {
		study = aStudy;
	}
	/**
	 * Loads a study from the XML file named by the first argument and opens the dialog with no
	 * owner; a missing argument, a failed configuration or any exception exits with status -1.
	 */
	public static void main(String[] argv) {
		try {
			Log.checkEnabled();
			if (argv.length < 1) {
				System.out.println("Usage: java StudyJob <XMLFile>");
				System.exit(-1);
			}
			StudyJob studyJob = new StudyJob();
			if (!studyJob.configure(argv[0])) {
				Log.warning("Error in the configuration file "+argv[0]);
				System.exit(-1);
			}
			StudyConfigurationFrame configFrame = new StudyConfigurationFrame(null, studyJob.getStudy(), false);
			configFrame.setVisible(true);
		} catch (Exception e) {
			Log.warning(e);
			System.exit(-1);
		}
	}
}
