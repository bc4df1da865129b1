/*
 * Panel of seven checkboxes, each of which enables or greys out one bold label with fixed text.
 * Labels sit in grid row 1 and checkboxes in row 2, paired by grid column. Each checkbox listener
 * calls a package-level handler that copies the box's selection to its label's enabled state. Each
 * public setter sets the box and then calls that same handler, and each getter reads a box, so the
 * checkboxes hold the state other code reads and writes.
 */
package gov.velvetro.controls.applications.SDAViewer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColumnHeaderNamePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JCheckBox showFA = new JCheckBox();
	JCheckBox showCName = new JCheckBox();
	JCheckBox showCA = new JCheckBox();
	JCheckBox showFI = new JCheckBox();
	JCheckBox showSA = new JCheckBox();
	JCheckBox showCI = new JCheckBox();
	JCheckBox showOld = new JCheckBox();
	JLabel oldLabel = new JLabel();
	JLabel faLabel = new JLabel();
	JLabel cNameLabel = new JLabel();
	JLabel caLabel = new JLabel();
	JLabel fiLabel = new JLabel();
	JLabel saLabel = new JLabel();
	JLabel ciLabel = new JLabel();

	/**
	 * jbInit errors are only printed, so a failure leaves the panel partly built.
	 */
	public ColumnHeaderNamePanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only File Alias, Case Name and Set Alias start selected. jbInit sets no label's enabled
	 * state, so every label starts enabled until a click or a setter updates it.
	 */
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		showOld.setSelected(false);
		showOld.setText("'Old'");
		// Each listener forwards to one handler, so clicks and setters share the label-update
		// code.
		showOld.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showOld_actionPerformed(e);
			}
		});
		showFA.setSelected(true);
		showFA.setText("File Alias");
		showFA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFA_actionPerformed(e);
			}
		});
		showCName.setSelected(true);
		showCName.setText("Case Name");
		showCName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCName_actionPerformed(e);
			}
		});
		showCA.setText("Case Alias");
		showCA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCA_actionPerformed(e);
			}
		});
		showFI.setText("File Index");
		showFI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFI_actionPerformed(e);
			}
		});
		// The Case Name label alone uses size 16; all the others use 18.
		faLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		faLabel.setText("755:");
		cNameLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		cNameLabel.setText("Proton Injection porch:");
		caLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		caLabel.setText("0:");
		oldLabel.setText("*");
		oldLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		fiLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		fiLabel.setText("8841:");
		saLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		saLabel.setText("0:");
		showSA.setSelected(true);
		showSA.setText("Set Alias");
		showSA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSA_actionPerformed(e);
			}
		});
		ciLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		ciLabel.setText("0:");
		showCI.setText("Collection Index");
		showCI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCI_actionPerformed(e);
			}
		});
		// Placement follows gridx, not the order of the add calls: File Alias 0, Case Name 1, Case
		// Alias 2, Set Alias 3, File Index 4, Collection Index 5, Old 6.
		this.add(ciLabel, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(faLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(cNameLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(caLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(fiLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(saLabel, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(oldLabel, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		// Only the File Alias box is anchored WEST; the rest are centred in their cells.
		this.add(showFA, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(showCName, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(showCA, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(showFI, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(showSA, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(showCI, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(showOld, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Handlers ignore their event, so the setters can pass null.
	 */
	void showCName_actionPerformed(ActionEvent e) {
		cNameLabel.setEnabled(showCName.isSelected());
	}

	void showFA_actionPerformed(ActionEvent e) {
		faLabel.setEnabled(showFA.isSelected());
	}

	void showCA_actionPerformed(ActionEvent e) {
		caLabel.setEnabled(showCA.isSelected());
	}

	void showFI_actionPerformed(ActionEvent e) {
		fiLabel.setEnabled(showFI.isSelected());
	}

	void showOld_actionPerformed(ActionEvent e) {
		oldLabel.setEnabled(showOld.isSelected());
	}

	/**
	 * setSelected fires no ActionEvent, so the handler is called directly to keep the label in
	 * step with the box.
	 */
	public void setShowFA(boolean flag) {
		showFA.setSelected(flag);
		showFA_actionPerformed(null);
	}

	/**
	 * Getters report the checkbox selection, not the label's enabled state.
	 */
	public boolean getShowFA() {
		return (showFA.isSelected());
	}

	public void setShowFI(boolean flag) {
		showFI.setSelected(flag);
		showFI_actionPerformed(null);
	}

	public boolean getShowFI() {
		return (showFI.isSelected());
	}

	public void setShowCA(boolean flag) {
		showCA.setSelected(flag);
		showCA_actionPerformed(null);
	}

	public boolean getShowCA() {
		return (showCA.isSelected());
	}

	public void setShowCName(boolean flag) {
		showCName.setSelected(flag);
		showCName_actionPerformed(null);
	}

	public boolean getShowCName() {
		return (showCName.isSelected());
	}

	/**
	 * For example, setShowOld(true) checks the box and enables the "*" label in column 6.
	 */
	public void setShowOld(boolean flag) {
		showOld.setSelected(flag);
		showOld_actionPerformed(null);
	}

	public boolean getShowOld() {
		return (showOld.isSelected());
	}

	/**
	 * The Set Alias and Collection Index handlers follow the same pattern, mapping showSA to
	 * saLabel and showCI to ciLabel.
	 */
	void showSA_actionPerformed(ActionEvent e) {
		saLabel.setEnabled(showSA.isSelected());
	}

	void showCI_actionPerformed(ActionEvent e) {
		ciLabel.setEnabled(showCI.isSelected());
	}

	/**
	 * Like the other setters, it selects first and then syncs the label: setShowSA(false) unchecks
	 * the box and greys the "0:" label in column 3.
	 */
	public void setShowSA(boolean flag) {
		showSA.setSelected(flag);
		showSA_actionPerformed(null);
	}

	public boolean getShowSA() {
		return (showSA.isSelected());
	}

	/**
	 * setShowCI(false) unchecks the box and greys the "0:" label in column 5. No setter touches
	 * any other part, so the parts are independent.
	 */
	public void setShowCI(boolean flag) {
		showCI.setSelected(flag);
		showCI_actionPerformed(null);
	}

	public boolean getShowCI() {
		return (showCI.isSelected());
	}
}
