package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Imports failures from a comma separated text file into the P card table (as new rows, saved
 * with Save). The first line names the columns, in table order: P card, power supply, failure
 * kind, failDate (YYYY-MM-DD, optionally followed by a time) and comments.
 */
@SuppressWarnings("serial")
public class ImportJDialog extends JDialog {

	private final JTextField fileField = new JTextField(40);

	public ImportJDialog(Frame owner, boolean modal) {
		super(owner, "Import P Card Failures", modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filePanel.add(new JLabel("File:"));
		filePanel.add(fileField);
		JButton browse = new JButton("Browse...");
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(ImportJDialog.this) == JFileChooser.APPROVE_OPTION)
					fileField.setText(chooser.getSelectedFile().getPath());
			}
		});
		filePanel.add(browse);
		getContentPane().add(filePanel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton importButton = new JButton("Import");
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importFile(new File(fileField.getText().trim()));
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(importButton);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Errors are logged to the application status and message viewer; the dialog stays open.
	 */
	private void importFile(File file) {
		try {
			String[][] data = readRows(file);
			if (data.length < 2) {
				ControlsApplication.ApplicationLog("No failures to import in " + file);
				return;
			}
			ControlsApplication.ApplicationImport(data);
			ControlsApplication.ApplicationLog("Imported " + (data.length - 1) + " failures from " + file + "; Save to keep them.");
			dispose();
		} catch (IOException ex) {
			ControlsApplication.ApplicationLog("Error reading import file: " + ex.getMessage());
		}
	}

	/**
	 * The header line and one row per non-blank line, fields trimmed.
	 */
	static String[][] readRows(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) continue;
				String[] fields = line.split(",", -1);
				for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
				rows.add(fields);
			}
		} finally {
			reader.close();
		}
		return rows.toArray(new String[0][]);
	}
}
