package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.service.naming.ui.DaemonThreadFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * User interface for picking a data logger.
 * 
 * 
 */
@SuppressWarnings("serial")
public class DataLoggerPicker extends JPanel implements ActionListener,
		ListSelectionListener {
	/**
	 * Title for top of dialog window.
	 */
	private static final String TITLE = "Data Logger Picker";

	/**
	 * Help page shown by the help button.
	 */
	private static final String HELP_URI = "http://wiki.example/issues/wiki/DevicePicker";

	/**
	 * The logger for this class.
	 */
	private static final Logger log = Logger.getLogger(DataLoggerPicker.class
			.getName());

	/**
	 * Shared by every picker, so a new picker's device name field starts with the last text
	 * searched in any picker; actionPerformed updates it.
	 */
	private static String dname = "";

	/**
	 * Label for the name query.
	 */
	private final JLabel name = new JLabel("Device Name:");

	/**
	 * Query text field.
	 */
	private final JTextField query = new JTextField(dname);
	/**
	 * Label for the logger result
	 */
	private final JLabel lname = new JLabel("Logger Name:");

	/**
	 * Logger select text output
	 */
	private final JTextField logger = new JTextField();

	/**
	 * Spacer label.
	 */
	private final JLabel space = new JLabel(" ");

	/**
	 * Button to trigger the search.
	 */
	private final JButton find = new JButton("Find");

	/**
	 * Button to trigger selection. This button is only enabled when a row is
	 * selected.
	 */
	private final JButton select = new SelectButton();

	/**
	 * Button to bail out.
	 */
	private final JButton cancel = new CancelButton();

	/**
	 * Button to show help.
	 */
	private final JButton help = new HelpButton();

	/**
	 * Search result table.
	 */
	private final JTable table = new JTable();

	/**
	 * Query result total.
	 */
	private final JLabel total = new JLabel();
	/**
	 * Label for the search result table.
	 */
	private final JLabel result = new JLabel("Search Results:");

	/**
	 * Need a single threaded task executor because the search can block.
	 */
	private final ExecutorService exec = Executors
			.newSingleThreadExecutor(new DaemonThreadFactory());

	/**
	 * Option pane. We bury a reference to 'this' in the JOption pane; it will
	 * be the sole JComponent.
	 */
	private final JOptionPane optionPane = new JOptionPane(this,
			JOptionPane.PLAIN_MESSAGE);

	/**
	 * Model for the result table.
	 */
	private final DataLoggerResultModel model = new DataLoggerResultModel();

	/**
	 * Constructor.
	 */
	public DataLoggerPicker() {
		super(new GridBagLayout());
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(false);
		table.getSelectionModel().addListSelectionListener(this);

		// Keeps the table's default font size but switches to a fixed-width face.
		final int size = table.getFont().getSize();
		table.setFont(new Font(Font.MONOSPACED, Font.PLAIN, size));

		name.setDisplayedMnemonic('N');
		name.setLabelFor(query);

		result.setDisplayedMnemonic('R');
		result.setLabelFor(table);

		final JScrollPane pane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(name, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
						0, 5, 5), 0, 0));
		add(query, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 6, 5, 5), 0, 0));
		add(find, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
						6, 5, 0), 0, 0));
		add(lname, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
						0, 5, 5), 0, 0));
		add(logger, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 6, 5, 5), 0, 0));
		add(space, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
						6, 5, 0), 0, 0));
		add(result, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						6, 0, 0, 0), 0, 0));
		add(total, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(6, 0, 0, 0), 0, 0));
		add(pane, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6,
						0, 5, 0), 0, 0));

		query.addActionListener(this);
		find.addActionListener(this);
		// Replacing the default option buttons means only Select and Cancel set the pane value,
		// and each then closes the dialog itself.
		optionPane.setOptions(new Object[] { select, cancel, help });

		reset();
	}

	/**
	 * Resets the state of the UI.
	 */
	private void reset() {
		model.reset();
		setWaiting(false);
		result.setEnabled(false);
		total.setText(null);
		table.clearSelection();
		// clearSelection has just run, so Select always starts disabled.
		select.setEnabled(table.getSelectedRowCount() > 0);

	}

	/**
	 * Shows the UI; returns the selected logger entry or <code>null</code> if
	 * the user canceled the dialog.
	 * 
	 * @param parent
	 *            the parent component.
	 * @return the logger entry.
	 */
	public String showDialog(final Component parent) {
		return showDialog(parent, null);
	}

	/**
	 * Shows the UI; returns the selected logger entry or <code>null</code> if
	 * the user canceled the dialog.
	 * 
	 * @param parent
	 *            the parent component.
	 * @param qry
	 *            initial logger name value.
	 * @return the logger entry.
	 */
	public String showDialog(final Component parent, final String qry) {
		reset();
		// createDialog builds a modal dialog, so setVisible below blocks until a button disposes
		// it or the user closes the window.
		final JDialog dialog = optionPane.createDialog(parent, TITLE);
		try {
			// The search submitted here reads the device name field, and qry is written to the
			// logger field.
			if (qry != null) { // this will trigger search
				logger.setText(qry);
				actionPerformed(null);
			}

			dialog.setVisible(true);
			// Only Select stores Boolean.TRUE, so the identity test works; Cancel, closing the
			// window, or an unset value all return null.
			if (optionPane.getValue() != Boolean.TRUE) {
				return null;
			}

			// A selection is still required even after Select, because the Select button can be
			// enabled without a selected row.
			final int row = table.getSelectedRow();
			if (row < 0) {
				return null;
			}

			// Returns the whole entry, not just the column 0 part shown in the table.
			return model.getLoggerInfo(row);
		} finally {
			// Runs on every return path, so a dialog is never left allocated.
			dialog.dispose();
		}
	}

	/**
	 * Called when the <em>find</em> button is clicked, perform the query in
	 * separate thread.
	 * 
	 * @param event
	 *            the action event.
	 */
	public void actionPerformed(final ActionEvent event) {
		// event may be null when called from showDialog; it is never read.
		dname = query.getText().trim();
		// The single-thread executor runs searches one at a time in submit order, so a later
		// query's results replace an earlier one's.
		exec.submit(new FindTask(query.getText().trim()));
	}

	/**
	 * Called when the value of the list selection model changes, update the
	 * <em>select</em> button enabled state.
	 * 
	 * @param event
	 *            the list selection event.
	 */
	public void valueChanged(final ListSelectionEvent event) {
		// Waits for the final event of a mouse drag before updating the button.
		if (event.getValueIsAdjusting()) {
			return;
		}
		// Follows the first changed index in the event, not the current selection.
		select.setEnabled(event.getFirstIndex() != -1);
	}

	/**
	 * Task used to perform the logger query in separate thread.
	 * 
	 */
	private class FindTask implements Runnable {
		private String query;

		/**
		 * Constructor.
		 * 
		 * @param qry
		 *            the query to run.
		 */
		FindTask(final String qry) {
			query = qry;
		}

		/**
		 * Runs the query.
		 */
		public void run() {
			result.setEnabled(false);
			total.setText(null);
			setWaiting(true);
			try {
				model.setQuery(query);
				final int rcount = model.getRowCount();
				if (rcount == 0) {
					total.setText("No Loggers Found");
				} else {
					final StringBuilder b = new StringBuilder();
					b.append(rcount);
					// A truncated result shows as, for example, "100+ Loggers Found".
					if (model.isTruncated()) {
						b.append("+");
					}
					b.append(" Logger");
					// Gives "1 Logger Found" but "3 Loggers Found".
					if (rcount > 1) {
						b.append("s");
					}
					b.append(" Found");
					total.setText(b.toString());
				}
			} catch (final NamingException x) {
				total.setText("*** Error ***");
				log.log(Level.SEVERE, "Search Failed", x);
			} finally {
				// The cursor is restored and the label re-enabled even when the search fails.
				setWaiting(false);
				result.setEnabled(true);
			}
		}
	}

	/**
	 * Sets the cursor for this component to the <em>busy wait</em> state.
	 * 
	 * @param flag
	 *            <code>true</code> to enter the busy wait state,
	 *            <code>false</code> to exit.
	 */
	private void setWaiting(final boolean flag) {
		if (flag) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Button class to select.
	 * 
	 */
	private class SelectButton extends JButton implements ActionListener {
		/**
		 * Constructor.
		 */
		SelectButton() {
			super("Select");
			addActionListener(this);
		}

		/**
		 * Runs when the button is clicked.
		 * 
		 * @param event
		 *            the action event.
		 */
		public void actionPerformed(final ActionEvent event) {
			optionPane.setValue(Boolean.TRUE);
			// Disposing the window ends the modal setVisible call in showDialog.
			SwingUtilities.getWindowAncestor(optionPane).dispose();
		}
	}

	/**
	 * Button class for cancel.
	 * 
	 */
	private class CancelButton extends JButton implements ActionListener {
		/**
		 * Constructor.
		 */
		CancelButton() {
			super("Cancel");
			addActionListener(this);
		}

		/**
		 * Runs when the button is clicked.
		 * 
		 * @param event
		 *            the action event.
		 */
		public void actionPerformed(final ActionEvent event) {
			optionPane.setValue(Boolean.FALSE);
			SwingUtilities.getWindowAncestor(optionPane).dispose();
		}
	}

	/**
	 * Button class for help.
	 * 
	 * 
	 */
	private class HelpButton extends JButton implements ActionListener {
		/**
		 * Construct.
		 */
		HelpButton() {
			super("Help");
			addActionListener(this);
		}

		/**
		 * Runs when the button is clicked.
		 * 
		 * @param event
		 *            the action event.
		 */
		public void actionPerformed(final ActionEvent event) {
			try {
				// Any failure, including a platform without browser support, is logged rather than
				// thrown.
				Desktop.getDesktop().browse(new URI(HELP_URI));
			} catch (final Exception x) {
				log.log(Level.SEVERE, "Can't open default browser", x);
			}
		}
	}

	/**
	 * Main entry point; does nothing.
	 * 
	 * @param args
	 *            command line arguments.
	 */
	public static void main(final String[] args) throws Exception {
	}
}
