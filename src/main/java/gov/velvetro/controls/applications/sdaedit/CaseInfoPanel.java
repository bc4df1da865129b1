package gov.velvetro.controls.applications.sdaedit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the values of the selected case (one row of the case table) read-only: number, order,
 * name, title, description, trigger, the arm, disarm, end and set events, the number of
 * subcases and the three flags.
 */
public class CaseInfoPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final String[] LABELS = {
		"Case:", "Order:", "Name:", "Title:", "Description:", "Trigger:",
		"Arm 1:", "Arm 2:", "Disarm 1:", "Disarm 2:", "End 1:", "End 2:", "Set 1:", "Set 2:",
		"Subcases:", "Multiple collections:", "Multiple sets:", "Concurrent OK:"
	};

	private final JTextField[] fields = new JTextField[LABELS.length];

	public CaseInfoPanel()
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder("Case"));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 4, 1, 4);
		c.anchor = GridBagConstraints.LINE_START;
		// two label/value pairs per row
		for (int i = 0; i < LABELS.length; i++)
		{
			fields[i] = new JTextField(18);
			fields[i].setEditable(false);
			c.gridx = (i % 2) * 2;
			c.gridy = i / 2;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			add(new JLabel(LABELS[i]), c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			add(fields[i], c);
		}
	}

	/**
	 * Fills the fields from the case node; a null node clears them.
	 */
	public void updateData(CaseNodeInfo n)
	{
		if (n == null)
		{
			for (int i = 0; i < fields.length; i++)
				fields[i].setText("");
			return;
		}
		String[] values = {
			String.valueOf(n.index), String.valueOf(n.order_num), n.name, n.case_title, n.description,
			n.trigger, n.arm1, n.arm2, n.disarm1, n.disarm2, n.end1, n.end2, n.set1, n.set2,
			String.valueOf(n.num_of_subcases), yesNo(n.multiple_collections), yesNo(n.multiple_sets),
			yesNo(n.concurrent_ok)
		};
		for (int i = 0; i < fields.length; i++)
		{
			fields[i].setText(values[i] == null ? "" : values[i].trim());
			fields[i].setCaretPosition(0);
		}
	}

	private static String yesNo(boolean b)
	{
		return b ? "yes" : "no";
	}
}
