package gov.velvetro.controls.applications.D80;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Input pane for the plot scaling check: device name, minimum, maximum and number of points.
 */
public class InputPlot extends JPanel implements InputPaneInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] LABELS = { "Device", "Minimum", "Maximum", "Points" };

	JTextField[] fields = new JTextField[LABELS.length];

	public InputPlot() {
		super(new GridBagLayout());
		for (int i = 0; i < LABELS.length; i++) {
			fields[i] = new JTextField("", 12);
			fields[i].setPreferredSize(new Dimension(120, 20));
			add(new JLabel(LABELS[i]), new GridBagConstraints(0, i, 1, 1, 1, 1,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 1,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		}
	}

	/** Starts the device field with the device shown in the main window. */
	public void setDivNameInit(String name) {
		fields[0].setText(name == null ? "" : name.trim());
	}

	public int getInputCount() {
		return LABELS.length;
	}

	public String getInput(int pindex) {
		return (pindex >= 1 && pindex <= LABELS.length) ? fields[pindex - 1].getText().trim() : null;
	}
}
