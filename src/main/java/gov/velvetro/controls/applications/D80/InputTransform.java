/*
 * Shows a modal OK/Cancel dialog asking for a transform type, Common or Primary, and a transform
 * number. Double-clicking the number field lists the transforms of the selected type from
 * TransformLibrary and writes the chosen key back into the field. showDialog blocks until the
 * dialog closes, stores the type and trimmed number for getTransformType and getTransformId, and
 * returns the clicked option.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.scaling.TransformLibrary;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputTransform extends JComponent implements Accessible {

	private static final long serialVersionUID = 1L;

/**
 * All widgets are built and placed here, so showDialog needs no separate init; mouseListener is
 * already set because field initializers run before this body.
 */
public InputTransform() {
      transType = "Common";
      transId = "0";
      inputPan = new JPanel(new GridBagLayout());
      transType_l = new JLabel("Transform type :");
      transId_l = new JLabel("Transform number :");
      transType_t = new JComboBox(new String[] {"Common", "Primary"});
      transType_t.setSelectedIndex(0);
      transId_t = new JTextField(transId);
      transId_t.addMouseListener(mouseListener);
      transType_t.setSize(new Dimension(100, 20));
      transId_t.setSize(new Dimension(100, 20));
      inputPan.add(transType_l,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      inputPan.add(transType_t, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(2, 2, 2, 2), 0, 0));
      inputPan.add(transId_l,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      inputPan.add(transId_t, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(2, 2, 2, 2), 0, 0));
      opt.setOptionType(JOptionPane.OK_CANCEL_OPTION);
      opt.setOptions(new String[] {"OK", "Cancel"});
      opt.setMessage(null);
      opt.add(inputPan, 1);
   }

	class IdMouseListener extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				String name;
				String tTitle;
				// Each map is fetched from TransformLibrary on first use and reused for later
				// double clicks.
				if (transType_t.getSelectedIndex() == 0) {
					if (commonIds == null) {
						commonIds = TransformLibrary.getCommonTransformTreeMap();
					}
					ids = commonIds;
					tTitle = "Common Scaling Transform";
					name = "Select common transform index:";
				} else {
					if (primaryIds == null) {
						primaryIds = TransformLibrary.getPrimaryTransformTreeMap();
					}
					ids = primaryIds;
					tTitle = "Primary Scaling Transform";
					name = "Select primary transform index:";
				}
				String[] vector = new String[ids.size()];
				int i = 0;
				Integer j;
				// Keys must be Integers and values Strings; key 12 with value "Linear" becomes "12
				// Linear", listed in ascending key order.
				for (Iterator it = ids.keySet().iterator(); it.hasNext();) {
					j = (Integer) it.next();
					vector[i] = j.toString() + "  " + ids.get(j);
					i++;
				}
				// This local opt hides the option pane field here and holds the chosen entry, or
				// null on cancel; an empty map makes vector[0] throw.
				String opt = (String) JOptionPane.showInputDialog(transId_t, name, // message
						tTitle, // title
						JOptionPane.PLAIN_MESSAGE, null, vector, vector[0]);
				if (opt != null) {
					// Only the value suffix is compared, so the first key in ascending order whose
					// value ends the chosen entry is written.
					for (Iterator it = ids.keySet().iterator(); it.hasNext();)
						if (opt.endsWith((String) ids.get(j = (Integer) it.next()))) {
							transId_t.setText(j.toString());
							return;
						}
				}
			}
		}
	}

	public String showDialog(Component view) {
		opt.setValue(JOptionPane.UNINITIALIZED_VALUE);
		if (dlg == null)
			dlg = opt.createDialog(view, dlgTitle);
		dlg.setResizable(true);
		dlg.toFront();
		dlg.show();
		// Read after the modal dialog closes whichever button was pressed, so Cancel still
		// overwrites transType and transId.
		transType = (String) transType_t.getSelectedItem();
		transId = transId_t.getText().trim();
		retString = String.valueOf(opt.getValue());
		return retString;

	}

	public String getTransformType() {
		return transType;
	}

	/**
	 * Changes only the stored value; the next showDialog overwrites it from the combo box.
	 */
	public void setTransformType(String str) {
		transType = str;
	}

	public String getTransformId() {
		return transId;
	}

	public void setTransformId(String transId) {
		this.transId = transId;
	}

	/**
	 * dlg exists only after the first showDialog, so this and getAccessibleContext need that call
	 * first.
	 */
	public void dispose() {
		dlg.dispose();
	}

	/**
	 * @see javax.accessibility.Accessible#getAccessibleContext()
	 */
	public AccessibleContext getAccessibleContext() {
		return dlg.getAccessibleContext();
	}

	/**
	 * @param enable The classBugs to set.
	 */
	public static void setClassBugs(boolean enable) {
		classBugs = enable;
	}

	/**
	 * @return Returns the classBugs.
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	private JOptionPane opt = new JOptionPane();
	private JDialog dlg;
	private String transType;
	private String transId;
	private String dlgTitle = "Transform Parameter";
	private JLabel transType_l;
	private JLabel transId_l;

	private JPanel inputPan;
	private JTextField transId_t;
	private JComboBox transType_t;
	/**
	 * Static, so all instances share the last returned option.
	 */
	private static String retString;
	static transient boolean classBugs = false;
	private IdMouseListener mouseListener = new IdMouseListener();
	private TreeMap commonIds;
	private TreeMap primaryIds;
	private TreeMap ids;
}
