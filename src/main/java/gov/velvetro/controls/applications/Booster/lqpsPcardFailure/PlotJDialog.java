/*
 * Counts failure rows from the failure view and plots them as bars. plot reads the two combo
 * boxes, maps the group choice to a view column through GROUP_COLUMNS and, for Last Year, computes
 * a cut-off date. count then runs the query, skips rows dated before the cut-off and tallies the
 * rest per column value in a TreeMap. The sorted keys and their counts become the domain and range
 * arrays of a new ControlsPlot, whose static frame is then shown; a database error is logged
 * instead.
 */
package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Plot control: counts the recorded failures by P card, power supply or failure kind and shows
 * the counts as a bar chart (ControlsPlot), optionally only the failures of the last year.
 */
@SuppressWarnings("serial")
public class PlotJDialog extends JDialog {

	private static final String query_P = "SELECT * FROM opsuser.LQPSPcardFailView ORDER BY entry ASC";

	/**
	 * Columns of the failure view: 1 is the entry key, then card, supply, kind, date, comments.
	 */
	private static final String[] GROUPS = { "P Card", "Power Supply", "Failure Kind" };
	/**
	 * Parallel to GROUPS: index 0, P Card, reads column 2, and so on, so one combo box index picks
	 * both the label and the column.
	 */
	private static final int[] GROUP_COLUMNS = { 2, 3, 4 };
	private static final int DATE_COLUMN = 5;
	private static final String[] PERIODS = { "All Failures", "Last Year" };

	/**
	 * The selected index is used directly to index GROUPS and GROUP_COLUMNS, so the items and both
	 * arrays must keep the same length and order.
	 */
	private final JComboBox<String> groupBox = new JComboBox<String>(GROUPS);
	private final JComboBox<String> periodBox = new JComboBox<String>(PERIODS);

	public PlotJDialog(Frame owner, boolean modal) {
		super(owner, "P Card Failure Plot Control", modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JPanel choices = new JPanel(new GridLayout(2, 2, 5, 5));
		choices.add(new JLabel("Count failures by:"));
		choices.add(groupBox);
		choices.add(new JLabel("Period:"));
		choices.add(periodBox);
		getContentPane().add(choices, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton plot = new JButton("Plot");
		plot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				plot();
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(plot);
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(owner);
	}

	private void plot() {
		int group = groupBox.getSelectedIndex();
		Date since = null;
		// Index 1 is Last Year: the cut-off is now minus 365 x 24 x 3600 x 1000 = 31,536,000,000
		// ms, computed as long because that product does not fit in an int.
		if (periodBox.getSelectedIndex() == 1) since = new Date(System.currentTimeMillis() - 365L * 24 * 3600 * 1000);
		try {
			Map<String, Integer> counts = count(GROUP_COLUMNS[group], since);
			// keySet and values of one TreeMap iterate in the same sorted key order, so domain[i]
			// and range[i] belong together.
			String[] domain = counts.keySet().toArray(new String[0]);
			Integer[] range = counts.values().toArray(new Integer[0]);
			// For example, Power Supply over Last Year gives the title "P Card Failures by Power
			// Supply (Last Year)".
			new ControlsPlot("P Card Failures by " + GROUPS[group] + " (" + PERIODS[periodBox.getSelectedIndex()] + ")", domain, range);
			ControlsPlot.frame.setVisible(true);
		} catch (SQLException ex) {
			ControlsApplication.ApplicationLog("Error reading Linac QPS P card failure database: " + ex.getMessage());
		}
	}

	/**
	 * Failures per value of the column, in value order; rows dated before since (when given)
	 * are left out.
	 */
	private static Map<String, Integer> count(int column, Date since) throws SQLException {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		// Every failure row is fetched; the date filter and grouping are done in the loop below.
		CachedResultSet result = DbServer.getDbServer("adbs").executeQuery(query_P);
		while (result.next()) {
			if (since != null) {
				Object date = result.getObject(DATE_COLUMN);
				// java.sql dates and timestamps are Date subclasses and are filtered; a null or
				// non-Date value is kept, so such rows count even for Last Year.
				if (date instanceof Date && ((Date) date).before(since)) continue;
			}
			Object value = result.getObject(column);
			// Null and blank values share the empty key, and trimming merges values that differ
			// only by surrounding spaces, such as "PS1 " and "PS1".
			String key = value == null ? "" : value.toString().trim();
			Integer n = counts.get(key);
			// The first row for a key stores 1 and each later one adds 1, so three rows for one
			// card end as 3.
			counts.put(key, n == null ? 1 : n + 1);
		}
		return counts;
	}
}
