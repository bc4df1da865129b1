/*
 * Shows launch records from the repository for a chosen time window, filtered by state. setupPanel
 * builds a top bar with start and end date fields, three mutually exclusive filter radios and a
 * Search button, placed above a scrolling table. Pressing Search runs updateTable. It parses the
 * two dates, asks the repository for records in that window, blanks every cell and then fills rows
 * from the top with the records the selected filter accepts. Dates are shown and parsed in the
 * default locale's short date-time style, so typed text must follow that style.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.repository.RepositoryManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LaunchHistoryPanel extends BasePanel {

	/**
	 * The table model is created with this many blank rows up front, and rows are never added or
	 * removed afterwards.
	 */
	public final int MAX_ROWS = 4096;

	/**
	 * The five columns match the five comma-separated fields of each repository record.
	 */
	private final JTable table = new JTable (new String[MAX_ROWS][5], new String[] {"Name", "Started", "Updated", "Completed", "Where"});

	private JTextField start;
	private JTextField end;

	private JRadioButton all;
	private JRadioButton inProg;
	private JRadioButton timeOut;

	private final RepositoryManager repository;

	public LaunchHistoryPanel (RepositoryManager repository) {
		super();

		this.repository = repository;

		action = new AbstractAction() {
			public void actionPerformed (ActionEvent event) {
				action (event);
			}
		};

		setupPanel ();
	}

	private void setupPanel () {

		setLayout (new BorderLayout ());

		GridBagConstraints constraints = new GridBagConstraints ();
		JPanel topPanel = new JPanel (new GridBagLayout ());

		ButtonGroup rules = new ButtonGroup ();

		long now = System.currentTimeMillis ();
		// The default window runs from one hour before now to one hour after now, two hours in
		// total.
		long Start = now - 1 * 3600000L;
		long End = Start + 2 * 3600000L;

		start = field ("Start", date (Start), "", 100, 20, Color.black, Color.white);
		end   = field ("End", date (End), "", 100, 20, Color.black, Color.white);

		all      = radio (rules, "All", "All", true, 100, 20, Color.black, Color.white);
		inProg   = radio (rules, "InProg", "In Progress", false, 100, 20, Color.black, Color.white);
		timeOut  = radio (rules, "Timeout", "Timed Out", false, 100, 20, Color.black, Color.white);

		topPanel.add (label (" Start", 100, 20, Color.black, Color.white), grid (constraints, 0, 1, 0));
		topPanel.add (start, grid (constraints, 1, 1, 0));
		topPanel.add (label (" End", 100, 20, Color.black, Color.white), grid (constraints, 2, 1, 0));
		topPanel.add (end, grid (constraints, 3, 1, 0));

		topPanel.add (all, grid (constraints, 4, 1, 0));
		topPanel.add (inProg, grid (constraints, 5, 1, 0));
		topPanel.add (timeOut, grid (constraints, 6, 1, 0));

		topPanel.add (button ("Search", "Search", "", 100, 20, Color.green, Color.black), grid (constraints, 7, 1, 0));

		add (topPanel, BorderLayout.NORTH);
		add (new JScrollPane (table), BorderLayout.CENTER);

		setPreferredSize (new Dimension (800, 400));

		return;
	}

	private void updateTable () {

		try {
			// If either date fails to parse, the exception is thrown here, before any cell is
			// blanked, so the table keeps its previous contents.
			List<String> results = repository.getLaunched (time (start.getText ().trim ()), time (end.getText ().trim ()));

			int current = 0;

			for (int i = 0; i < table.getRowCount (); i++) {
				for (int j = 0; j < 5; j++) {
					table.getModel ().setValueAt (" ", i, j);
				}
			}

			long now = System.currentTimeMillis ();

			for (String result : results) {

				// A record is name, started, updated, completed, where, with the times in epoch
				// milliseconds; a completed value of "0" marks a launch that has not finished.
				String[] split = result.split (",");

				long Started = Long.parseLong (split[1].trim ());
				long Updated = Long.parseLong (split[2].trim ());
				long Completed = Long.parseLong (split[3].trim ());

				// no update for more than two minutes
				boolean timedOut = (now - Updated) > 2 * 60 * 1000;

				// All accepts every record. In Progress needs completed "0" and an update within
				// the last two minutes. Timed Out needs completed "0" and no update for over two
				// minutes. For example, a record with completed 0 whose last update was 150000 ms
				// ago appears only under All or Timed Out.
				if (all.isSelected () || ((inProg.isSelected ()) && (split[3].trim ().equals ("0")) && (!timedOut)) || ((timeOut.isSelected ()) && (split[3].trim ().equals ("0")) && (timedOut))) {
					table.getModel ().setValueAt (split[0].trim (), current, 0);
					table.getModel ().setValueAt (date (false, Started), current, 1);
					table.getModel ().setValueAt (date (false, Updated), current, 2);
					// A zero completion time reads "In Progress" while the record is still being
					// updated, and blank once it has timed out.
					table.getModel ().setValueAt (date ((!timedOut), Completed), current, 3);
					table.getModel ().setValueAt (split[4].trim (), current, 4);
					// Only accepted records advance current, so matches fill consecutive rows
					// starting at row 0.
					current += 1;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace ();
		}
	}

	private void action (ActionEvent event) {

		// Search is the only button, so clicking a radio does not refresh the table until Search
		// is pressed.
		if (event.getSource () instanceof JButton) {
			updateTable ();
		}

		return;
	}

	private String date (long time) {
		return DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.SHORT).format (new Date (time));
	}

	/**
	 * A time of 0 means none was recorded. The LONG time style gives finer detail, such as
	 * seconds, than the SHORT style used in the search fields.
	 */
	private String date (boolean running, long time) {
		return ((time == 0) ? ((running) ? "In Progress" : "") : DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.LONG).format (new Date (time)));
	}

	/**
	 * Throws ParseException when the text does not match the locale's short date-time format.
	 */
	private long time (String string) throws Exception {
		return DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.SHORT).parse (string).getTime ();
	}

}
