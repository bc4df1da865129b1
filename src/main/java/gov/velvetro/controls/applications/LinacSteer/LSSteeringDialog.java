/*
 * Builds a modal dialog that proposes corrections for four trim dipoles and sends them through the
 * LinacSteer parent. The constructor takes a snapshot of the current settings from the parent's
 * readbacks table and gets offsets that the parent computes from the latest BPM positions. It
 * checks both, then lays out a Send button, a stepcut spinner, a plane selector and an LSTable.
 * updateTable rebuilds the table from the fields and the parent's stepcut, and the spinner and
 * plane selector each change one input and rebuild it. Send records a restore point of the
 * snapshot, then sends the table's Stepcut Setting column.
 */
package gov.velvetro.controls.applications.LinacSteer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerListModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own Send button and plane combo box through actionPerformed, told apart by action
 * command, and to the stepcut spinner through stateChanged.
 */
public class LSSteeringDialog extends JDialog implements ActionListener, ChangeListener {

	private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");
	private LSTable table;
	private JScrollPane tableScrollPane;
	private LinacSteer parent;
	/**
	 * Settings are read once in the constructor and stay fixed while the dialog is open. Offsets
	 * start from the BPM readings in both planes and are replaced when the plane selection
	 * changes.
	 */
	private Double d72TMHSetting, d73TMHSetting, d72TMVSetting, d74TMVSetting, d72TMHOffset, d73TMHOffset, d72TMVOffset, d74TMVOffset;

	public LSSteeringDialog(LinacSteer parent) {
		this.parent = parent;
		// Rows 0 to 3 of the readbacks table are taken to hold D72TMH, D73TMH, D72TMV and D74TMV
		// in that order, with the current setting in column 4 as a Double.
		LSTable dipoleReadbacksTable = parent.getReadbacksTable();
		d72TMHSetting = (Double)dipoleReadbacksTable.getValueAt(0, 4);
		d73TMHSetting = (Double)dipoleReadbacksTable.getValueAt(1, 4);
		d72TMVSetting = (Double)dipoleReadbacksTable.getValueAt(2, 4);
		d74TMVSetting = (Double)dipoleReadbacksTable.getValueAt(3, 4);
		
		//Check that the settings are not a NaN.
		if(Double.isNaN(d72TMHSetting) || Double.isNaN(d73TMHSetting) || Double.isNaN(d72TMVSetting) || Double.isNaN(d74TMVSetting)) {
			//Bring forward error for user
			parent.getStatusBar().setForeground(Color.RED);
			parent.getStatusBar().setText("Trim setting is NaN! Check message window.");
			//Log error
			logger.warning("Trim setting is NaN, D72TMH: " + d72TMHSetting + ", D73TMH: " + d73TMHSetting + ", D72TMV: " + d72TMVSetting + ", D7TMV: " + d74TMVSetting);
			// Outside test mode the constructor stops here, so no window is built or shown and
			// only the status bar reports the problem. In test mode it carries on with the NaN
			// values.
			if(!parent.isTest()) {
				return;
			}
		}
		
		// Each inner array holds one value, the first element of the upstream X, downstream X,
		// upstream Y and downstream Y chart data. The parent returns one offset per trim in the
		// same order as the settings, and the next four lines rely on that order.
		Double[] dipoleOffsets = parent.getCalculatedDipoleOffsets(new double[][] { {parent.getBPMUpstreamChart().getCurrentXData(1)[0]}, {parent.getBPMDownstreamChart().getCurrentXData(1)[0]}, {parent.getBPMUpstreamChart().getCurrentYData(1)[0]}, {parent.getBPMDownstreamChart().getCurrentYData(1)[0]} });
		d72TMHOffset = dipoleOffsets[0];
		d73TMHOffset = dipoleOffsets[1];
		d72TMVOffset = dipoleOffsets[2];
		d74TMVOffset = dipoleOffsets[3];
		
		//Check that the offsets are not a NaN or an unusually large value.
		//Offsets with a magnitude above 10 are treated as unreasonable
		if(Double.isNaN(d72TMHOffset) || Math.abs(d72TMHOffset)>10.0 || Double.isNaN(d73TMHOffset) || Math.abs(d73TMHOffset)>10.0 || Double.isNaN(d72TMVOffset) || Math.abs(d72TMVOffset)>10.0 || Double.isNaN(d74TMVOffset) || Math.abs(d74TMVOffset)>10.0) {
			//Bring forward error for user
			parent.getStatusBar().setForeground(Color.RED);
			parent.getStatusBar().setText("Trim setting offset is NaN or unreasonably large! Check message window.");
			//Log error
			logger.warning("Trim setting offset is NaN or unreasonably large, D72TMH Offset: " + d72TMHOffset + ", D73TMH Offset: " + d73TMHOffset + ", D72TMV Offset: " + d72TMVOffset + ", D7TMV Offset: " + d74TMVOffset);
			// The limit applies to the magnitude, so -12.0 fails just like 12.0, while exactly
			// 10.0 passes. Test mode again ignores the failure.
			if(!parent.isTest()) {
				return;
			}
		}
		

		// The icon path is resolved relative to this class's package on the classpath.
		setIconImage(new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setResizable(false);
		setTitle("Linac 400MeV Steer: Steer");
		setModal(true);

		JToolBar toolbar = new JToolBar();
		toolbar.setPreferredSize(new Dimension(500, 35));
		toolbar.setFloatable(false);
		// The toolbar is added to the content pane again below. Its final position comes from the
		// SpringLayout constraints, because the content pane's layout is replaced.
		add(toolbar, BorderLayout.NORTH);

		JButton button = new JButton();
		button.setText("Send");
		button.setToolTipText("Send");
		button.setFocusable(false);
		button.setActionCommand("SEND");
		button.addActionListener(this);
		toolbar.add(button);

		JLabel planeLabel = new JLabel("Plane");
		planeLabel.setFont(new Font("Arial", Font.PLAIN, 12));

		JComboBox planeCombo = new JComboBox<>(new String[] { "Both", "Horizontal", "Vertical" } );
		planeCombo.setFont(new Font("Arial", Font.PLAIN, 12));
		planeCombo.setFocusable(false);
		planeCombo.setBackground(Color.WHITE);
		planeCombo.addActionListener(this);
		planeCombo.setActionCommand("CHANGE_PLANE");
		
		JLabel stepcutLabel = new JLabel("Stepcut");
		stepcutLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		
		SpinnerListModel stepcutSpinnerListModel = new SpinnerListModel(new Double[]{0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0});
		// SpinnerListModel accepts only values already in its list, so the parent's stepcut must
		// equal one of the ten values 0.1 to 1.0. stateChanged writes that same parent value back.
		stepcutSpinnerListModel.setValue(parent.getSendStepcut());
		JSpinner stepcutSpinner = new JSpinner(stepcutSpinnerListModel);
		((JSpinner.DefaultEditor)stepcutSpinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
		((JSpinner.DefaultEditor)stepcutSpinner.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)stepcutSpinner.getEditor()).getTextField().setBackground(Color.WHITE);
		// The text field cannot be typed into, so the stepcut changes only through the arrows and
		// always stays one of the listed values.
		stepcutSpinner.addChangeListener(this);
		stepcutSpinner.setPreferredSize(new Dimension(50, planeCombo.getPreferredSize().height));

		// Columns 1 and 2 hold the setting plus the full offset and the setting plus the offset
		// times the stepcut. Columns 3 and 4 hold those two deltas.
		table = new LSTable(new String[] { "Device", "Steer Setting", "Stepcut Setting", "Steer \u0394", "Stepcut \u0394" });
		table.setFillsViewportHeight(true);
		table.getColumnModel().getColumn(0).setMaxWidth(75);
		updateTable();

		tableScrollPane = new JScrollPane(table);
		tableScrollPane.setPreferredSize(new Dimension(500, 117));
		tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		getContentPane().add(toolbar);
		getContentPane().add(stepcutLabel);
		getContentPane().add(stepcutSpinner);
		getContentPane().add(planeLabel);
		getContentPane().add(planeCombo);
		getContentPane().add(tableScrollPane);

		// The toolbar spans the top edge. The stepcut label, spinner, plane label and combo box
		// sit in one row 15 pixels below it, with each label moved 2 pixels down to line up with
		// its control. The table is anchored 7 pixels from the left, right and bottom edges at its
		// preferred height.
		SpringLayout contentPaneSpringLayout = new SpringLayout();
		contentPaneSpringLayout.putConstraint(SpringLayout.WEST, toolbar, 0, SpringLayout.WEST, getContentPane());
		contentPaneSpringLayout.putConstraint(SpringLayout.NORTH, toolbar, 0, SpringLayout.NORTH, getContentPane());
		contentPaneSpringLayout.putConstraint(SpringLayout.EAST, toolbar, 0, SpringLayout.EAST, getContentPane());
		contentPaneSpringLayout.putConstraint(SpringLayout.WEST, stepcutLabel, 7, SpringLayout.WEST, getContentPane());
		contentPaneSpringLayout.putConstraint(SpringLayout.NORTH, stepcutLabel, 2, SpringLayout.NORTH, stepcutSpinner);
		contentPaneSpringLayout.putConstraint(SpringLayout.WEST, stepcutSpinner, 10, SpringLayout.EAST, stepcutLabel);
		contentPaneSpringLayout.putConstraint(SpringLayout.NORTH, stepcutSpinner, 15, SpringLayout.SOUTH, toolbar);
		contentPaneSpringLayout.putConstraint(SpringLayout.WEST, planeLabel, 10, SpringLayout.EAST, stepcutSpinner);
		contentPaneSpringLayout.putConstraint(SpringLayout.NORTH, planeLabel, 2, SpringLayout.NORTH, planeCombo);
		contentPaneSpringLayout.putConstraint(SpringLayout.WEST, planeCombo, 10, SpringLayout.EAST, planeLabel);
		contentPaneSpringLayout.putConstraint(SpringLayout.NORTH, planeCombo, 15, SpringLayout.SOUTH, toolbar);
		contentPaneSpringLayout.putConstraint(SpringLayout.WEST, tableScrollPane, 7, SpringLayout.WEST, getContentPane());
		contentPaneSpringLayout.putConstraint(SpringLayout.EAST, tableScrollPane, -7, SpringLayout.EAST, getContentPane());
		contentPaneSpringLayout.putConstraint(SpringLayout.SOUTH, tableScrollPane, -7, SpringLayout.SOUTH, getContentPane());
		getContentPane().setLayout(contentPaneSpringLayout);
		getContentPane().setPreferredSize(new Dimension(500, 225));

		pack();
		setLocationRelativeTo(parent);
		// Because the dialog is modal, this call returns only after the dialog is closed or
		// disposed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {

		if(e.getActionCommand().equals("SEND")) {
			boolean programLocked = false;
			try {
				int dialogResult;
				// A row counts as large when updateTable colored its Steer Δ cell in column 3 red.
				// Any such row switches the prompt to the warning style. The comparison is by
				// reference and matches because updateTable stores the object returned by
				// table.getForeground().
				if(table.getCellForeground(0,3)==table.getForeground() && table.getCellForeground(1,3)==table.getForeground() && table.getCellForeground(2,3)==table.getForeground() && table.getCellForeground(3,3)==table.getForeground()) {
					dialogResult = JOptionPane.showConfirmDialog(this, "Really? Send settings?", "Linac 400MeV Steer: Confirm", JOptionPane.YES_NO_OPTION);
				} else {
					dialogResult = JOptionPane.showConfirmDialog(this, "Really? There are some large changes! Send settings?", "Linac 400MeV Steer: Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				// Any answer other than Yes, including closing the prompt, leaves the dialog open
				// with nothing sent.
				if(dialogResult==JOptionPane.YES_OPTION) {
					if (!parent.isTest()) {
						// Test mode skips the lock. programLocked records whether this call took
						// the lock, so the catch block releases only a lock it acquired.
						parent.setProgramLock(true);
						programLocked = true;
					}
					parent.getStatusBar().setText("Setting dipoles...");
					// If sending throws, the progress bar update and dispose are skipped and the
					// dialog stays open.
					sendSettings();
					parent.getProgressBar().setIndeterminate(true);
					dispose();
				}
			} catch(Exception lockException) {
				lockException.printStackTrace();
				if(programLocked) {
					try {
						parent.setProgramLock(false);
					} catch(Exception unlockException) {
						unlockException.printStackTrace();
					}
				}
				parent.getStatusBar().setForeground(Color.RED);
				String lockMessage = lockException.getMessage();
				// Lock failures are recognized by the text "by u" in the exception message. For a
				// message ending "locked by user42", the split gives "ser42" as its second part
				// and the status bar shows "User42 has this operation locked." A null message, or
				// one without that text, gets the generic failure message.
				String[] lockParts = lockMessage == null ? new String[0] : lockMessage.split("by u");
				if(lockParts.length > 1) {
					parent.getStatusBar().setText("U" + lockParts[1] + " has this operation locked.");
					logger.info("U" + lockParts[1] + " has this operation locked.");
				} else {
					parent.getStatusBar().setText("Failed to send settings! Check message window.");
					logger.warning("Failed to send settings: " + lockException);
				}
			}

		} else if(e.getActionCommand().equals("CHANGE_PLANE")) {

			JComboBox planeCombo = (JComboBox)e.getSource();
			Double[] dipoleOffsets;
			// Horizontal keeps the measured X positions and uses the stored d74bpvNominal and
			// vpq2Nominal values in place of the two Y readings. Vertical mirrors this, using
			// d74bphNominal and hpq2Nominal for X. Any other item, that is "Both", uses the same
			// readings as the constructor.
			if(planeCombo.getSelectedItem().toString().equalsIgnoreCase("HORIZONTAL")) {
				dipoleOffsets = parent.getCalculatedDipoleOffsets(new double[][] { {parent.getBPMUpstreamChart().getCurrentXData(1)[0]}, {parent.getBPMDownstreamChart().getCurrentXData(1)[0]}, {parent.getCurrentNominalsAndTolerances().get("d74bpvNominal")}, {parent.getCurrentNominalsAndTolerances().get("vpq2Nominal")} });
			} else if(planeCombo.getSelectedItem().toString().equalsIgnoreCase("VERTICAL")) {
				dipoleOffsets = parent.getCalculatedDipoleOffsets(new double[][] { {parent.getCurrentNominalsAndTolerances().get("d74bphNominal")}, {parent.getCurrentNominalsAndTolerances().get("hpq2Nominal")}, {parent.getBPMUpstreamChart().getCurrentYData(1)[0]}, {parent.getBPMDownstreamChart().getCurrentYData(1)[0]} });
			} else {
				dipoleOffsets = parent.getCalculatedDipoleOffsets(new double[][] { {parent.getBPMUpstreamChart().getCurrentXData(1)[0]}, {parent.getBPMDownstreamChart().getCurrentXData(1)[0]}, {parent.getBPMUpstreamChart().getCurrentYData(1)[0]}, {parent.getBPMDownstreamChart().getCurrentYData(1)[0]} });
			}
			//Check that the offsets are not a NaN or an unusually large value.
			//Offsets with a magnitude above 10 are treated as unreasonable
			if(Double.isNaN(dipoleOffsets[0]) || Math.abs(dipoleOffsets[0])>10.0 || Double.isNaN(dipoleOffsets[1]) || Math.abs(dipoleOffsets[1])>10.0 || Double.isNaN(dipoleOffsets[2]) || Math.abs(dipoleOffsets[2])>10.0 || Double.isNaN(dipoleOffsets[3]) || Math.abs(dipoleOffsets[3])>10.0) {
				//Bring forward error for user
				parent.getStatusBar().setForeground(Color.RED);
				parent.getStatusBar().setText("Trim setting offset is NaN or unreasonably large! Check message window.");
				//Log error
				logger.warning("Trim setting offset is NaN or unreasonably large, D72TMH Offset: " + dipoleOffsets[0] + ", D73TMH Offset: " + dipoleOffsets[1] + ", D72TMV Offset: " + dipoleOffsets[2] + ", D7TMV Offset: " + dipoleOffsets[3]);
				// In test mode the failure is only reported, and the offsets are still applied.
				if (!parent.isTest()) {
					return;
				}
			}
			d72TMHOffset = dipoleOffsets[0];
			d73TMHOffset = dipoleOffsets[1];
			d72TMVOffset = dipoleOffsets[2];
			d74TMVOffset = dipoleOffsets[3];
			// The fields and table are updated only after the offsets pass the check.
			updateTable();
		}
	}

	private void sendSettings() {
		// The restore point holds the settings read when the dialog opened, and it is recorded
		// before the new values go out.
		parent.addRestorePoint(d72TMHSetting, d73TMHSetting, d72TMVSetting, d74TMVSetting);
		// Column 2 is the Stepcut Setting, so the value sent is the setting plus the offset times
		// the stepcut, not the full Steer Setting.
		parent.sendSettings((Double)table.getValueAt(0, 2), (Double)table.getValueAt(1, 2), (Double)table.getValueAt(2, 2), (Double)table.getValueAt(3, 2));
	}

	private void updateTable() {
		// Clearing the rows and reinserting rows 0 to 3 in a fixed order keeps each trim at the
		// row index that sendSettings and the Send prompt read.
		table.getModel().setRowCount(0);
		Double stepcut = parent.getSendStepcut();
		// Example: setting 2.0, offset 0.5 and stepcut 0.3 give a Steer Setting of 2.5, a Stepcut
		// Setting of 2.15, a Steer Δ of 0.5 and a Stepcut Δ of 0.15.
		table.getModel().insertRow(0, new Object[] { "L:D72TMH", d72TMHSetting + d72TMHOffset, d72TMHSetting + (d72TMHOffset * stepcut), d72TMHOffset, (d72TMHOffset * stepcut) });
		table.getModel().insertRow(1, new Object[] { "L:D73TMH", d73TMHSetting + d73TMHOffset, d73TMHSetting + (d73TMHOffset * stepcut), d73TMHOffset, (d73TMHOffset * stepcut) });
		table.getModel().insertRow(2, new Object[] { "L:D72TMV", d72TMVSetting + d72TMVOffset, d72TMVSetting + (d72TMVOffset * stepcut), d72TMVOffset, (d72TMVOffset * stepcut) });
		table.getModel().insertRow(3, new Object[] { "L:D74TMV", d74TMVSetting + d74TMVOffset, d74TMVSetting + (d74TMVOffset * stepcut), d74TMVOffset, (d74TMVOffset * stepcut) });
		// Show each offset that reaches the large offset limit in bold red
		if(Math.abs(d72TMHOffset) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(0, 3, Color.RED);
			table.setCellFont(0, 3, new Font("Arial", Font.BOLD, 12));
		} else  {
			// Each branch writes both color and font. Per-cell styles are kept in LSTable's maps
			// by row and column and survive setRowCount(0), so a cell that turned red for an
			// earlier stepcut or plane must be reset explicitly.
			table.setCellForeground(0, 3, table.getForeground());
			table.setCellFont(0, 3, new Font("Arial", Font.PLAIN, 12));
		}
		// This value is scaled by the stepcut, so lowering the stepcut can clear column 4 while
		// column 3 stays red. Since the stepcut is at most 1.0, column 4 is never red when column
		// 3 is not.
		if(Math.abs(d72TMHOffset * stepcut) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(0, 4, Color.RED);
			table.setCellFont(0, 4, new Font("Arial", Font.BOLD, 12));
		} else  {
			table.setCellForeground(0, 4, table.getForeground());
			table.setCellFont(0, 4, new Font("Arial", Font.PLAIN, 12));
		}
		if(Math.abs(d73TMHOffset) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(1, 3, Color.RED);
			table.setCellFont(1, 3, new Font("Arial", Font.BOLD, 12));
		} else  {
			table.setCellForeground(1, 3, table.getForeground());
			table.setCellFont(1, 3, new Font("Arial", Font.PLAIN, 12));
		}
		if(Math.abs(d73TMHOffset * stepcut) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(1, 4, Color.RED);
			table.setCellFont(1, 4, new Font("Arial", Font.BOLD, 12));
		} else  {
			table.setCellForeground(1, 4, table.getForeground());
			table.setCellFont(1, 4, new Font("Arial", Font.PLAIN, 12));
		}
		if(Math.abs(d72TMVOffset) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(2, 3, Color.RED);
			table.setCellFont(2, 3, new Font("Arial", Font.BOLD, 12));
		} else  {
			table.setCellForeground(2, 3, table.getForeground());
			table.setCellFont(2, 3, new Font("Arial", Font.PLAIN, 12));
		}
		if(Math.abs(d72TMVOffset * stepcut) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(2, 4, Color.RED);
			table.setCellFont(2, 4, new Font("Arial", Font.BOLD, 12));
		} else  {
			table.setCellForeground(2, 4, table.getForeground());
			table.setCellFont(2, 4, new Font("Arial", Font.PLAIN, 12));
		}
		if(Math.abs(d74TMVOffset) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(3, 3, Color.RED);
			table.setCellFont(3, 3, new Font("Arial", Font.BOLD, 12));
		} else  {
			table.setCellForeground(3, 3, table.getForeground());
			table.setCellFont(3, 3, new Font("Arial", Font.PLAIN, 12));
		}
		if(Math.abs(d74TMVOffset * stepcut) >= LSConstants.LARGE_SETTING_OFFSET_LIMIT) {
			table.setCellForeground(3, 4, Color.RED);
			table.setCellFont(3, 4, new Font("Arial", Font.BOLD, 12));
		} else  {
			table.setCellForeground(3, 4, table.getForeground());
			table.setCellFont(3, 4, new Font("Arial", Font.PLAIN, 12));
		}
	}

	/**
	 * The spinner value goes to the parent first, because updateTable reads the stepcut back from
	 * the parent, not from the spinner.
	 */
	public void stateChanged(ChangeEvent e) {
		// Set stepcut to value
		parent.setSendStepcut((Double)((JSpinner)e.getSource()).getValue());
		// Change table contents accordingly to new stepcut
		updateTable();
	}
}
