/*
 * Builds a status panel from ApplicationManager's state as it is at construction: the application
 * description, the privileges, the heartbeat session, the user name and an alphabetized property
 * list. It also adds two forms that act on demand: one sends a log message at a chosen level, and
 * one sets or releases a named operation lock. The display values are read once and never
 * refreshed, while the forms read their fields only when their button is clicked.
 */
package gov.velvetro.controls.framework.examples;

import gov.velvetro.controls.applications.appix.AppDescription;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.HeartbeatSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class GeneralTestPanel extends JPanel
{
	private final Logger logger = Logger.getLogger("gov.velvetro.controls.framework.example");
	
	public GeneralTestPanel()
	{
		// GridBagLayout is needed because every child added at the end carries its own cell, span
		// and weights.
		super(new GridBagLayout());
		
		//property group fetches
		
		AppDescription ad = ApplicationManager.getAppDescriptor();
		
		//application description panel
		
		DefaultTableModel descMod = new DefaultTableModel(new Object[][] {
			{"Application ID", String.valueOf(ad.getApplicationID())},
			{"Application Type", String.valueOf(ad.getType())},
			{"Application Name", ad.getAppName()},
			{"DAE Use Intended", String.valueOf(ad.isDaeUseIntended())},
			{"Description", ad.getAppDescription()},
			{"From Appix", String.valueOf(ad.isFromAppix())},
			{"Help URL", ad.getHelpURL()},
			{"Keeper", ad.getKeeper()},
			{"Keeper Email", ad.getEmail()},
			{"Main Class", ad.getMainClass()},
			{"Testing", String.valueOf(ad.isTesting())}
		}, new Object[] {"Property", "Value"});
		
		JTable jTable = new JTable(descMod);
		// DefaultTableModel cells are editable by default, so disabling the table keeps this view
		// read-only.
		jTable.setEnabled(false);
		
		JScrollPane jsp = new JScrollPane(jTable);
		jsp.setBorder(new TitledBorder("App. Description"));
		
		//privilege panel
		
		 DefaultTableModel privMod;
		
		Privileges priv = ad.getPermissions();
		
		// When there are no permissions, the table still shows its two column headers but no rows.
		// Otherwise the mask is shown as lowercase hex without leading zeros, so a mask of 255
		// appears as "0xff".
		if(priv == null) privMod = new DefaultTableModel(new Object[][] {}, new Object[] {"Property", "Value"});
		else privMod = new DefaultTableModel(new Object[][] {
			{"Allow Unlock", String.valueOf(priv.isAllowUnlock())},
			{"Currently Unlocked", String.valueOf(priv.isCurrentUnlocked())},
			{"Default Unlocked", String.valueOf(priv.isDefaultUnlocked())},
			{"Entity ID", String.valueOf(priv.getEntityId())},
			{"Mask", "0x" + Integer.toHexString(priv.getClassMask())},
			{"Privilege Type", priv.getPrivilegeType()},
			{"Unlock Time", String.valueOf(priv.getUnlockTime())},
			{"Valid", String.valueOf(priv.isValid())}						
		}, new Object[] {"Property", "Value"});
		
		JTable pJTable = new JTable(privMod);
		pJTable.setEnabled(false);
		
		JScrollPane pJsp = new JScrollPane(pJTable);
		pJsp.setBorder(new TitledBorder("App. Privileges"));
		
		//heartbeat panel
		
		JPanel hbPanel = new JPanel(new BorderLayout());
		hbPanel.setBorder(new TitledBorder("Heartbeat"));
		
		String sessionID = HeartbeatSupport.getSessionId();		
		// A null session ID means no heartbeat session exists, and the label says so instead of
		// showing "Session ID: null".
		JLabel hbLabel = new JLabel(sessionID == null ? "Service NOT started" : "Session ID: " + sessionID);
		
		hbLabel.setHorizontalAlignment(SwingConstants.CENTER);
		hbPanel.add(hbLabel, BorderLayout.CENTER);
		
		//user name panel
		
		JPanel uNamePanel = new JPanel(new BorderLayout());	
		uNamePanel.setBorder(new TitledBorder("User Name"));
		
		String uName = ApplicationManager.getUserName();
		// A null user name is shown as "Not Defined".
		JLabel uNameLabel = new JLabel(uName == null ? "Not Defined" : uName);

		uNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		uNamePanel.add(uNameLabel, BorderLayout.CENTER);
		
		//logging panel
		
		JPanel logPanel = new JPanel(new GridBagLayout());
		
		// The levels are listed from most to least severe. With a default java.util.logging setup,
		// FINE and below may be filtered out and never appear.
		Level[] lvls = new Level[] {
			Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, 
			Level.FINE, Level.FINER, Level.FINEST
		};
		
		final JComboBox msgSevSelector = new JComboBox(lvls);
		// INFO is preselected, so a click without choosing a level logs at INFO.
		msgSevSelector.setSelectedItem(Level.INFO);
		
		final JTextField msgTextField = new JTextField();
		
		JLabel msgLabel = new JLabel("Severity:");
		JLabel msgTextLabel = new JLabel("Message:");
		
		JButton sendButton = new JButton("Send Log Message!");
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Severity and text are read at click time, so an empty field logs an empty
				// message.
				logger.log((Level) msgSevSelector.getSelectedItem(), msgTextField.getText());
			}
		});
		
		// The message field spans columns 1 and 2 above the selector and the button. Only the
		// field and the selector have weightx 1.0, so they take up any extra width.
		logPanel.add(msgTextLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));	
		logPanel.add(msgTextField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));

		logPanel.add(msgLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));	
		logPanel.add(msgSevSelector, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 0), 0, 0));
		logPanel.add(sendButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		logPanel.setBorder(new TitledBorder("Logging"));
		
		//operation locks panel
		
		JPanel lockPanel = new JPanel(new GridBagLayout());
		final JTextField lnpField = new JTextField();
		
		JLabel lnpLabel = new JLabel("Lock Name:");
		JButton lockButton = new JButton("Set");
		
		lockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The lock name is passed exactly as typed, empty or not. Any failure is shown in
				// an error box rather than thrown on the event thread.
				try { ApplicationManager.setOperationLock(lnpField.getText()); }
				catch(Exception ex) 
				{
					JControlsMessageBox.showError(ex);
				}
			}
		});
		
		JButton relButton = new JButton("Release");
		relButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Release reads the same field as Set, so the name must match the one used to set
				// the lock.
				try { ApplicationManager.releaseOperationLock(lnpField.getText()); }
				catch(Exception ex) 
				{
					JControlsMessageBox.showError(ex);
				}				
			}
		});
		
		// Label, field, Set and Release sit in a single row, and only the field stretches.
		lockPanel.add(lnpLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
		lockPanel.add(lnpField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 0), 0, 0));
		lockPanel.add(lockButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
		lockPanel.add(relButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		lockPanel.setBorder(new TitledBorder("Operation Locks"));		
		
		//odds-and-ends panel

		//uses a tree map so that an alphabetized list is the result
		
		Map<Object, Object> propMap = new TreeMap<Object, Object>(ApplicationManager.getProperties());
		// The TreeMap sorts keys in natural order. Keys must therefore be non-null and comparable
		// to each other, or this constructor throws.
		Object[][] tProps = new Object[propMap.size()][];
		
		int idx = 0;
		// Rows follow the sorted key order: with three properties, idx fills rows 0, 1 and 2.
		for(Object key : propMap.keySet()) tProps[idx++] = new Object[] { key, propMap.get(key) };
		
		DefaultTableModel propMod = new DefaultTableModel(tProps, new Object[] {"Property", "Value"});

		JTable propJTable = new JTable(propMod);
		propJTable.setEnabled(false);
		
		JScrollPane propJsp = new JScrollPane(propJTable);
		propJsp.setBorder(new TitledBorder("App. Properties"));
		// When the panel is too small for preferred sizes, GridBagLayout falls back to minimum
		// sizes, and this keeps the property table at 300 by 100 at least.
		propJsp.setMinimumSize(new Dimension(300, 100));
		
		//lay them out
		
		add(jsp,
			new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// Column 0 holds, from top down, description, heartbeat, user name, logging and locks.
		// Column 1 holds privileges beside the description and the properties table in rows 1 to
		// 4.
		add(pJsp,
			new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		add(hbPanel,
			new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		add(uNamePanel,
			new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// weighty 0 keeps the logging and lock forms at their preferred height, so extra height
		// goes to the tables and labels.
		add(logPanel, 
			new GridBagConstraints(0, 3, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		add(lockPanel,
			new GridBagConstraints(0, 4, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		// gridheight 4 stretches the properties table down beside the heartbeat, user name,
		// logging and lock panels.
		add(propJsp,
			new GridBagConstraints(1, 1, 1, 4, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
}
