/*
 * Collects a restore code, a restore subcode and a display code in three text fields, each
 * starting at "0", and hands their trimmed text to callers through 1-based indexes.
 * Double-clicking a field opens a picker, and the option chosen supplies the field's value. The
 * subcode picker depends on the restore code currently in the first field. Picking a new restore
 * code through its picker resets the subcode to a default for that code.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SaveCodeInputPane extends JPanel implements InputPaneInterface {

	private static final long serialVersionUID = 1L;

	public SaveCodeInputPane() {
		super(new GridBagLayout());
		l_1.setSize(new Dimension(80, 20));
		l_2.setSize(new Dimension(80, 20));
		l_3.setSize(new Dimension(80, 20));
		t_1.setSize(new Dimension(100, 20));
		t_2.setSize(new Dimension(100, 20));
		t_3.setSize(new Dimension(100, 20));
		// Labels sit in column 0, anchored right and not stretched. Fields sit in column 1 with
		// weight 1.0 so that they take up any extra space.
		add(l_1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		add(t_1, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));
		add(l_2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		add(t_2, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));
		add(l_3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		add(t_3, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));

		t_1.addMouseListener(scListener);
		t_2.addMouseListener(scListener);
		t_3.addMouseListener(scListener);
	}

	public int getInputCount() {
		return 3;
	}

	/**
	 * Indexes run from 1 to 3 to match getInputCount; any other index gives null.
	 */
	public String getInput(int index) {
		switch (index) {
		case 1:
			return (t_1.getText().trim());
		case 2:
			return (t_2.getText().trim());
		case 3:
			return (t_3.getText().trim());

		}
		return null;
	}

	class SCMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			// Single clicks are ignored so that the fields can still be edited by hand.
			if (e.getClickCount() == 2) {
				Object src = e.getSource();
				String[] opts = null;
				String title = "";
				if (src == t_1) {
					opts = DeviceToolManager.HANDLER_CODE_ARRAY;
					title = "Save Code";
				} else if (src == t_2) {
					// restore subcode
					int sc = 0;
					// A restore code that cannot be parsed is reported, reset to "0", and no
					// picker opens.
					try {
						sc = (new Integer(t_1.getText()).intValue());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(t_2, "Invalid restore code " + t_1.getText());
						t_1.setText("0");
						return;
					}
					// Codes 0 and 3 to 5 force subcode 0, codes 1 and 2 offer a list, and codes 6
					// and 7 take free text.
					switch (sc) {
					case 0: // no subcode
					case 3:
					case 4:
					case 5:
						JOptionPane.showMessageDialog(t_2, "The only valid subcode is 0");
						t_2.setText("0");
						return;
					case 1: // subcode chosen from a list
						opts = DeviceToolManager.CODE_1_TEXT_ARRAY;
						break;
					case 2:
						opts = DeviceToolManager.CODE_2_TEXT_ARRAY;
						break;
					case 7: // mask of excluded properties
					{
						String mask = JOptionPane.showInputDialog(t_2, "Mask of properties to exclude");
						// A cancelled input dialog returns null, which leaves the subcode
						// unchanged.
						if (mask != null)
							t_2.setText(mask);
					}
						return;
					case 6: // starting byte offset
					{
						String offset = JOptionPane.showInputDialog(t_2, "Starting offset in bytes");
						if (offset != null)
							t_2.setText(offset);
					}
						return;
					// Any other restore code, such as 9, only produces a message, and the subcode
					// is left as it was.
					default:
						JOptionPane.showMessageDialog(t_2, "Invalid restore code " + t_1.getText());
						return;
					}
					title = "Save Subcode";
				} else if (src == t_3) {
					opts = DeviceToolManager.DISPLAY_HANDLER_CODE_ARRAY;
					title = "Display Code";
				}
				// The first option is preselected. A null result means the picker was cancelled
				// and nothing changes.
				String option = (String) JOptionPane.showInputDialog(((Component) src), null, title,
						JOptionPane.PLAIN_MESSAGE, null, opts, opts[0]);
				if (option != null) {
					((JTextField) src).setText(option.substring(0, 1));
					if (src == t_1) {
						// the restore code determines the default restore subcode
						switch (new Integer(t_1.getText()).intValue()) {
						case 0:
						case 3:
						case 4:
						case 5:
							// these codes only allow subcode zero
							t_2.setText("0");
							return;
						case 1:
						case 2:
							// these codes have a list of restore subcodes
							t_2.setText("1");
							return;
						}

					} // this is change of save code
				} // this is change of some code
			} // double-click only
		}
	}

	JLabel l_1 = new JLabel("Restore code");
	JLabel l_2 = new JLabel("Restore subcode");
	JLabel l_3 = new JLabel("Display code");
	JTextField t_1 = new JTextField("0");
	JTextField t_2 = new JTextField("0");
	JTextField t_3 = new JTextField("0");

	SCMouseListener scListener = new SCMouseListener();
}
