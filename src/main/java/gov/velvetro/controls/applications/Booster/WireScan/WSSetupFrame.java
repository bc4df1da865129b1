/*
 * Builds a setup window with one labelled text field per name in PARAMETERS, filled from an
 * ApplicationParameters instance when that instance reports itself defined. The fields array is
 * index-aligned with PARAMETERS, so the constructor and the Apply handler both walk the two arrays
 * with the same index. Apply writes every field back and then confirms with a message dialog.
 * Close and the window's close button both dispose the frame.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Setup window: shows the wire scan parameters of ApplicationParameters (the ones WireScanProcess
 * reads) as text fields, and writes the edited values back on Apply. The next scan uses them.
 */
public class WSSetupFrame extends JFrame {

	/**
	 * The order here sets the row order of the grid and the index each name shares with fields;
	 * each of the four channels has the same five keys.
	 */
	private static final String[] PARAMETERS = {
		"ScopeURL", "Trigger", "TriggerTime", "MotorsPluggedIn",
		"BGDataUse", "BGDataEvent", "WDataEvent", "WDataCycles", "WDataSmooth", "WDataSmoothPts",
		"Chan1Wire", "Chan1MCDevice", "Chan1MCStep", "Chan1MCMinLimit", "Chan1MCMaxLimit",
		"Chan2Wire", "Chan2MCDevice", "Chan2MCStep", "Chan2MCMinLimit", "Chan2MCMaxLimit",
		"Chan3Wire", "Chan3MCDevice", "Chan3MCStep", "Chan3MCMinLimit", "Chan3MCMaxLimit",
		"Chan4Wire", "Chan4MCDevice", "Chan4MCStep", "Chan4MCMinLimit", "Chan4MCMaxLimit" };

	private final ApplicationParameters appParams = new ApplicationParameters();
	/**
	 * One field per name, at the same index as in PARAMETERS; the loop below fills every slot, so
	 * none is null after construction.
	 */
	private final JTextField[] fields = new JTextField[PARAMETERS.length];

	public WSSetupFrame() {
		super("Wire Scanner Setup");

		JPanel grid = new JPanel(new GridLayout(PARAMETERS.length, 2, 4, 2));
		for (int i = 0; i < PARAMETERS.length; i++) {
			fields[i] = new JTextField(20);
			// When the parameters are not defined, each field stays empty and read-only, and Apply
			// is disabled below, so nothing can be written back.
			if (appParams.isDefined()) {
				Object value = appParams.getApplicationParameter(PARAMETERS[i]);
				// A parameter with no value shows as empty text, and Apply then writes it as an
				// empty string.
				fields[i].setText(value == null ? "" : value.toString());
			} else {
				fields[i].setEditable(false);
			}
			grid.add(new JLabel(PARAMETERS[i]));
			grid.add(fields[i]);
		}

		JButton apply = new JButton("Apply");
		apply.setEnabled(appParams.isDefined());
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < PARAMETERS.length; i++) {
					// Every field is written, changed or not, after trimming; for example " 5 " is
					// stored as "5".
					appParams.setApplicationParameter(PARAMETERS[i], fields[i].getText().trim());
				}
				JOptionPane.showMessageDialog(WSSetupFrame.this, "Parameters applied to the next scan.", "Setup", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(apply);
		buttons.add(close);

		getContentPane().setLayout(new BorderLayout());
		if (!appParams.isDefined()) {
			getContentPane().add(new JLabel("Application properties are not loaded."), BorderLayout.NORTH);
		}
		getContentPane().add(new JScrollPane(grid), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(460, 600);
		setLocationRelativeTo(null);
	}
}
