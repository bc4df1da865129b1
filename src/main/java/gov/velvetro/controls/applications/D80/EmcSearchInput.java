package gov.velvetro.controls.applications.D80;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Input pane for an EMC or SSDN search: one field of 16 hex digits (eight 2-digit fields).
 */
public class EmcSearchInput extends JPanel implements InputPaneInterface {
	private static final long serialVersionUID = 1L;

	JLabel l_value = new JLabel("Value (16 hex digits)");
	JTextField t_value = new JTextField("", 16);

	public EmcSearchInput() {
		super(new GridBagLayout());
		t_value.setPreferredSize(new Dimension(140, 20));
		add(l_value, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(t_value, new GridBagConstraints(1, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	}

	public int getInputCount() {
		return 1;
	}

	public String getInput(int pindex) {
		// Blanks between the fields are dropped, so "01 02 ..." and "0102..." read the same.
		return (pindex == 1) ? t_value.getText().replaceAll("\\s", "") : null;
	}
}
