package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Editor of the failure kinds (kind and description): rows are added with Add and written with
 * Save, as in the main P card table. Closing with unsaved edits asks whether to save them.
 */
@SuppressWarnings("serial")
public class FailKindJDialog extends JDialog {

	private final LQPSFailKindTable kindTable = new LQPSFailKindTable();

	public FailKindJDialog(Frame owner, boolean modal) {
		super(owner, "Linac QPS P Card Failure Kinds", modal);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		// Without a table (database not read) only the message and Close are shown.
		if (kindTable.table == null) {
			getContentPane().add(new JLabel("  The failure kinds could not be read.  "), BorderLayout.CENTER);
		} else {
			getContentPane().add(new JScrollPane(kindTable.table), BorderLayout.CENTER);
		}

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton add = new JButton("Add Failure Kind");
		add.setEnabled(kindTable.table != null);
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				kindTable.addRow();
			}
		});
		JButton save = new JButton("Save");
		save.setEnabled(kindTable.table != null);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(false);
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		buttons.add(add);
		buttons.add(save);
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Queues the added rows and, if anything changed, asks before writing. On closing, nothing
	 * changed means nothing is said.
	 */
	private void save(boolean closing) {
		kindTable.insertRows();
		if (kindTable.isModified()) {
			int result = JOptionPane.showConfirmDialog(this, "Save Edits you have made?", "Save Edits", JOptionPane.YES_NO_OPTION);
			kindTable.flushUpdates(result == JOptionPane.YES_OPTION);
		} else if (!closing) {
			JOptionPane.showMessageDialog(this, "No Edits have been made.", "Save Edits", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void close() {
		if (kindTable.table != null) save(true);
		dispose();
	}
}
