/*
 * Shows a modal form that gathers filter criteria for a settings log search and returns them as an
 * 18-slot string array. The constructor lays out label and field pairs in a grid and wraps the
 * grid in a JOptionPane that serves as the content pane. It fills the combo boxes from constants
 * and an application title query, and routes the close button and Enter key presses into the
 * pane's value. A listener on that value copies and trims the fields, checks and normalizes the
 * date pair, and hides the dialog, after which callers read getOption and getInputText.
 */
package gov.velvetro.controls.applications.SettingLog;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.HexField;
import gov.velvetro.controls.tools.dialogs.IntField;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class FilterDialog extends JDialog implements DbServer.Constants {

	private static final long	serialVersionUID	= 1L;
	private JOptionPane			optionPane;

	public FilterDialog(Frame aFrame) {
		this(aFrame, false);
	}

	/**
	 * With whatMode true, the start date, end date and auto query rows are left out of the grid,
	 * but their fields are still created, prefilled and read on Enter.
	 */
	public FilterDialog(Frame aFrame, boolean whatMode) {
		// Modal, so setVisible(true) blocks the caller until the listener below hides the dialog.
		super(aFrame, true);
		setTitle("Filter");
		isCurrent = whatMode;

		// Eighteen rows of two cells: the full form adds 36 components and fills every row, while
		// the shorter form adds 30 and fills 15 rows at a smaller preferred height.
		inputPane.setLayout(new GridLayout(18, 2));
		if (isCurrent)
			inputPane.setPreferredSize(new Dimension(260, 300));
		else
			inputPane.setPreferredSize(new Dimension(260, 360));

		if (!isCurrent) {
			inputPane.add(startL);
			inputPane.add(startTF);
			inputPane.add(endL);
			inputPane.add(endTF);
		}
		inputPane.add(deviceL);
		inputPane.add(deviceTF);
		inputPane.add(propertyL);
		inputPane.add(propertyTF);
		inputPane.add(consoleL);
		inputPane.add(consoleTF);
		inputPane.add(taskL);
		inputPane.add(taskTF);
		inputPane.add(indexL);
		inputPane.add(indexTF);
		inputPane.add(l_length);
		inputPane.add(t_length);
		inputPane.add(l_offset);
		inputPane.add(t_offset);
		inputPane.add(l_data);
		inputPane.add(t_data);
		inputPane.add(l_app);
		inputPane.add(t_app);
		inputPane.add(l_engine);
		inputPane.add(t_engine);
		inputPane.add(l_desktop);
		inputPane.add(t_desktop);
		inputPane.add(l_kerbero);
		inputPane.add(t_kerbero);
		inputPane.add(l_user);
		inputPane.add(t_user);
		inputPane.add(l_source);
		inputPane.add(t_source);
		if (!isCurrent) {
			inputPane.add(l_auto);
			inputPane.add(t_auto);
		}

		t_data.setText("");
		t_length.setText("");
		t_offset.setText("");
		// These defaults come from SvrSettingsLog and are set in both modes, so in the shorter
		// form the hidden date fields still supply slots 0 and 1.
		startTF.setText(SvrSettingsLog.setTodayBegin());
		endTF.setText(SvrSettingsLog.getCurrentTime());

		// Create an array specifying the number of dialog buttons
		// and their text.
		Object[] options = { btnString1, btnString2 };

		// Create the JOptionPane.
		optionPane = new JOptionPane(
			inputPane,
			JOptionPane.QUESTION_MESSAGE,
			JOptionPane.YES_NO_OPTION,
			null,
			// null for icon (OptionPane uses a question mark icon)
			options,
			options[0]);

		// Make this dialog display it.
		setContentPane(optionPane);

		// Handle window closing correctly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		propertyTF.addItem(PROPERTY_DATA[0]);
		propertyTF.addItem(PROPERTY_DATA[1]);
		propertyTF.addItem(PROPERTY_DATA[2]);
		propertyTF.addItem(PROPERTY_DATA[3]);
		propertyTF.addItem(PROPERTY_DATA[4]);

		t_source.addItem(SOURCE_DATA[0]);
		t_source.addItem(SOURCE_DATA[1]);
		t_source.addItem(SOURCE_DATA[2]);

		try {
			// The leading blank entry lets no application be chosen; if the query throws, the
			// stack trace is printed, close is skipped and the combo keeps whatever was already
			// added.
			CachedResultSet appRs = ADBS.executeQuery("select distinct app_title from appdb.appuser.application order by app_title");
			t_app.addItem("");
			while (appRs.next())
				t_app.addItem(appRs.getString(1));
			appRs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Closing the window counts as a closed option.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// An Integer never equals the Enter string, so closing the window takes the cancel
				// branch of the listener.
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Setting the value to the Enter string raises the same change event as clicking
				// the Enter button, so pressing Enter in a registered field submits the form.
				optionPane.setValue(btnString1);
			}
		};

		indexTF.addActionListener(action);
		taskTF.addActionListener(action);
		startTF.addActionListener(action);
		endTF.addActionListener(action);
		deviceTF.addActionListener(action);
		consoleTF.addActionListener(action);
		t_length.addActionListener(action);
		t_offset.addActionListener(action);
		t_data.addActionListener(action);
		t_desktop.addActionListener(action);
		t_auto.addActionListener(action);
		t_kerbero.addActionListener(action);
		t_user.addActionListener(action);
		// A JComboBox also fires an action event when an item is selected, so choosing a source or
		// auto query value submits the form as well.
		t_source.addActionListener(action);

		//Register an event handler that reacts to option pane state changes.
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				if (isVisible()
					&& (e.getSource() == optionPane)
					&& (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
					Object value = optionPane.getValue();

					if (value == JOptionPane.UNINITIALIZED_VALUE) {
						//ignore reset
						return;
					}

					//Reset the JOptionPane's value.
					//If you don't do this, then if the user
					//presses the same button next time, no
					//property change event will be fired.
					optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

					if (value.equals(btnString1)) {
						isEnter = true;
						// Callers of getInputText rely on this slot order; device, task and index
						// page are upper-cased, and the combo slots hold the selected item
						// unchanged.
						inputText[0] = startTF.getText().trim();
						inputText[1] = endTF.getText().trim();
						inputText[2] = deviceTF.getText().trim().toUpperCase();
						inputText[3] = (String) propertyTF.getSelectedItem();
						inputText[4] = consoleTF.getText().trim();
						inputText[5] = taskTF.getText().trim().toUpperCase();
						inputText[6] = indexTF.getText().trim().toUpperCase();
						inputText[7] = t_length.getText().trim();
						inputText[8] = t_offset.getText().trim();
						inputText[9] = t_data.getText().trim();
						inputText[10] = (String) t_app.getSelectedItem();
						inputText[11] = "";
						inputText[12] = t_engine.getText().trim();
						inputText[13] = t_desktop.getText().trim();
						inputText[14] = t_kerbero.getText().trim();
						inputText[15] = t_user.getText().trim();
						inputText[16] = (String) t_source.getSelectedItem();
						inputText[17] = (String) t_auto.getSelectedItem();

						// A blank start with a filled end is rejected and the dialog stays open;
						// two filled dates go to the format check; any other combination falls
						// through and hides the dialog with the text as typed.
						if (inputText[0].length() == 0
							&& inputText[1].length() != 0) {
							JOptionPane.showMessageDialog(FilterDialog.this, "Sorry, you can not leave start date field blank.", "Try again", JOptionPane.ERROR_MESSAGE);
							return;
						} else if (inputText[0].length() != 0 && inputText[1].length() != 0) {
							SimpleDateFormat dateFormat = new SimpleDateFormat();
							boolean isValidation = false;
							String[] patton =
								{
									"yyyy'/'MM'/'dd HH:mm:ss",
									"yyyy.MM.dd HH:mm:ss",
									"yyyy-MM-dd HH:mm:ss",
									"yyyy MM dd HH:mm:ss",
									"yyyy MM dd HH mm ss",
									"yyyyMMddHHmmss",
									"yyyyMMdd HHmmss" };
							// Patterns are tried in order and the first that parses both dates
							// wins, so both dates must be written the same way; parsing is lenient
							// and may stop before the end of the text.
							for (int i = 0; i < patton.length; i++) {
								dateFormat.applyPattern(patton[i]);
								try {
									Date date0 = dateFormat.parse(inputText[0]);
									Date date1 = dateFormat.parse(inputText[1]);
									setVisible(false);
									isValidation = true;
									// Both dates are rewritten in the dash form of the third
									// pattern, so later code sees one layout whichever pattern
									// matched; slashes become dashes, for example.
									dateFormat.applyPattern(patton[2]);
									inputText[0] = dateFormat.format(date0);
									inputText[1] = dateFormat.format(date1);
									break;
								} catch (ParseException pe) {
									// try the next pattern
								}
							}
							if (isValidation == false) {
								// The value was already reset, so the dialog stays open and Enter
								// can be pressed again; isEnter stays true unless a later cancel
								// clears it.
								JOptionPane.showMessageDialog(FilterDialog.this, "Sorry, invalid date format.", "Try again", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
					} else { //user closed dialog or clicked cancel
						isEnter = false;
						setVisible(false);
					}
					setVisible(false);
				}
			}
		});
	}

	// This method returns true if the user clicks enter.
	public boolean getOption() {
		// Reflects the last Enter or cancel that was handled, so it is true only when the dialog
		// closed through an accepted Enter.
		return isEnter;
	}

	public String[] getInputText() {
		// Returns the internal array itself; its slots stay null until the first Enter.
		return inputText;
	}

	JPanel					inputPane	= new JPanel();
	boolean					isEnter		= false;
	/**
	 * One slot per filter, in the order the listener fills them; slot 11 is always set to an empty
	 * string.
	 */
	private String[]		inputText	= new String[18];
	JLabel					startL		= new JLabel("Start Date");
	JLabel					endL		= new JLabel("End Date");
	JLabel					deviceL		= new JLabel("Device name");
	JLabel					propertyL	= new JLabel("Property");
	JLabel					consoleL	= new JLabel("Console");
	JLabel					taskL		= new JLabel("Task");
	JLabel					indexL		= new JLabel("Index Page");
	JLabel					l_length	= new JLabel("Data Length");
	JLabel					l_offset	= new JLabel("Data Offset");
	JLabel					l_data		= new JLabel("Data(Hex)");
	JLabel					l_app		= new JLabel("Application");
	JLabel					l_package	= new JLabel("Package");
	JLabel					l_engine	= new JLabel("Engine");
	JLabel					l_desktop	= new JLabel("Desktop");
	JLabel					l_kerbero	= new JLabel("Kerbero Name");
	JLabel					l_user		= new JLabel("User Name");
	JLabel					l_source	= new JLabel("Source");
	JLabel					l_auto		= new JLabel("Auto Query");

	JTextField				startTF		= new JTextField();
	JTextField				endTF		= new JTextField();
	JTextField				deviceTF	= new JTextField();
	JComboBox propertyTF	= new JComboBox();
	JTextField				consoleTF	= new JTextField();
	JTextField				taskTF		= new JTextField();
	JTextField				indexTF		= new JTextField();
	IntField				t_length	= new IntField();
	IntField				t_offset	= new IntField();
	HexField				t_data		= new HexField();
	JComboBox t_app			= new JComboBox();
	JTextField				t_engine	= new JTextField();
	JTextField				t_desktop	= new JTextField();
	JTextField				t_kerbero	= new JTextField();
	JTextField				t_user		= new JTextField();
	JComboBox t_source		= new JComboBox();
	/**
	 * Starts on false, which is what slot 17 carries in the shorter form, where this box is not
	 * shown.
	 */
	JComboBox t_auto		= new JComboBox(new String[] { "false", "true" });

	static final String		btnString1	= "Enter";
	static final String		btnString2	= "Cancel";
	/**
	 * The blank first entries are selected by default, so an untouched combo yields an empty
	 * string.
	 */
	public static final String[]	PROPERTY_DATA	= { "", "PRSET", "PRBCTL", "PRDABL", "PRANAB" };
	public static final String[] SOURCE_DATA = { "", "Java", "VMS" };
	private boolean			isCurrent	= false;
}
