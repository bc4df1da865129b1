package gov.velvetro.controls.applications.RackMonitorAlarms;

import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.RackMonitors.RackMonitor;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorDevice;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.ListModel;

/**
 * <code>RMASearchDialog</code> class generates a JDialog to contain the
 * controls for searching.
 */
class RMASearchDialog extends javax.swing.JDialog {
	/**
	 * Automatically generated serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Search by devices mode.
	 */
	public static final int SEARCH_MODE_DEVICES = 0;
	
	/**
	 * Search by nodes mode.
	 */
	public static final int SEARCH_MODE_NODES = 1;
	
	/**
	 * Search by groups mode.
	 */
	public static final int SEARCH_MODE_GROUPS = 2;
	
	/**
	 * Submit button.
	 */
	private final javax.swing.JButton submitButton;
	
	/**
	 * Input validation label.
	 */
	private javax.swing.JLabel validationLabel;
	
	/**
	 * Start date text field.
	 */
	private javax.swing.JFormattedTextField startDateTextField;
	
	/**
	 * End date text field.
	 */
	private javax.swing.JFormattedTextField endDateTextField;
	
	/**
	 * List of rack monitor nodes.
	 */
	private javax.swing.JList<RackMonitor> nodesList;
	
	/**
	 * List of rack monitor groups.
	 */
	private javax.swing.JList<RackMonitorGroup> groupsList;
	
	/**
	 * Search devices radio button.
	 */
	private javax.swing.JRadioButton searchDevicesRadioButton;
	
	/**
	 * Search nodes radio button.
	 */
	private javax.swing.JRadioButton searchNodesRadioButton;
	
	/**
	 * Search groups radio button.
	 */
	private javax.swing.JRadioButton searchGroupsRadioButton;
	
	/**
	 * The dates panel.
	 */
	private javax.swing.JPanel datesPanel;
	
	/**
	 * The devices panel.
	 */
	private javax.swing.JPanel devicesPanel;
	
	/**
	 * The nodes panel.
	 */
	private javax.swing.JPanel nodesPanel;
	
	/**
	 * The groups panel.
	 */
	private javax.swing.JPanel groupsPanel;
	
	/**
	 * End date now check box.
	 */
	private javax.swing.JCheckBox endDateNowCheckBox;
	
	/**
	 * Indicates the current search mode.
	 */
	private int searchMode = SEARCH_MODE_GROUPS;
	
	/**
	 * Node textfield #1.
	 */
	private JFormattedTextField nodeTextField0;
	
	/**
	 * Node textfield #2.
	 */
	private JFormattedTextField nodeTextField1;
	
	/**
	 * Node textfield #3.
	 */
	private JFormattedTextField nodeTextField2;
	
	/**
	 * Node textfield #4.
	 */
	private JFormattedTextField nodeTextField3;
	
	/**
	 * Channel textfield #1.
	 */
	private JFormattedTextField channelTextField0;
	
	/**
	 * Channel textfield #2.
	 */
	private JFormattedTextField channelTextField1;
	
	/**
	 * Channel textfield #3.
	 */
	private JFormattedTextField channelTextField2;
	
	/**
	 * Channel textfield #4.
	 */
	private JFormattedTextField channelTextField3;
	
	/**
	 * <code>ActionListen</code> is an inner class used by this dialog to react
	 * to action events.
	 *
	 */
	private class ActionListen extends javax.swing.AbstractAction {
		/**
		 * Automatically generated serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent ae) {
			// The commands are the strings given to setActionCommand in the constructor, compared
			// without regard to case. Any other command is ignored.
			if("END_DATE_NOW_CHECKBOX".equalsIgnoreCase(ae.getActionCommand()))
				endDateTextField.setEnabled(!endDateNowCheckBox.isSelected());
			else if("SEARCH_DEVICES".equalsIgnoreCase(ae.getActionCommand()))
				setSearchMode(SEARCH_MODE_DEVICES);
			else if("SEARCH_NODES".equalsIgnoreCase(ae.getActionCommand()))
				setSearchMode(SEARCH_MODE_NODES);
			else if("SEARCH_GROUPS".equalsIgnoreCase(ae.getActionCommand()))
				setSearchMode(SEARCH_MODE_GROUPS);
		}
	}
	
	/**
	 * Private implementation of <code>ListCellRenderer</code> that allows you
	 * to render individual {@link RackMonitorGroup} objects in the
	 * <code>groupsList</code> list.
	 */
	private class GroupsListCellRenderer extends javax.swing.JLabel implements javax.swing.ListCellRenderer {
		/**
		 * Automatically generated serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Set the JLabel to be opaque, it will be see through otherwise.
		 */
		public GroupsListCellRenderer() {
			setOpaque(true);
		}

		/**
		 * value is cast to RackMonitorGroup, so the list must hold only RackMonitorGroup objects.
		 */
		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") javax.swing.JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			/* Set background color */
			if(isSelected)
		        setBackground(list.getSelectionBackground());
		    else
		    	setBackground(Color.WHITE);
			
			/* Set text */
			setText(((RackMonitorGroup)value).getGroupName());
			
			/* Set font */
			setFont(new Font("Arial", Font.PLAIN, 12));
			
			/* Pad it on the inside */
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			
			// The same label is returned for every cell and JList paints it once per row.
			// Background, text, font and border must therefore be set on every call, or values
			// from the previous row show through.
			return this;
		}
	}
	
	/**
	 * Private implementation of <code>ListCellRenderer</code> that allows you
	 * to render individual {@link RackMonitor} objects in the
	 * <code>nodesList</code> list.
	 */
	private class NodesListCellRenderer extends javax.swing.JLabel implements javax.swing.ListCellRenderer {
		/**
		 * Automatically generated serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Set the JLabel to be opaque, it will be see through otherwise.
		 */
		public NodesListCellRenderer() {
			setOpaque(true);
		}

		/**
		 * value is cast to RackMonitor, so the list must hold only RackMonitor objects.
		 */
		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") javax.swing.JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			/* Set background color */
			if(isSelected)
		        setBackground(list.getSelectionBackground());
		    else
		    	setBackground(Color.WHITE);
			
			/* Set text */
			try {
				// The node id is printed in hex after a literal "0" with no padding: 0x1A3 gives
				// "01A3 (name)", but 0x5 gives "05 (name)". If either getter throws IOException,
				// setText is skipped and the label keeps the text of the previous cell it
				// rendered.
				setText(String.format("0%1$X (%2$s)", ((RackMonitor)value).getNodeId(), ((RackMonitor)value).getAcnetNodeName()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			/* Set font */
			setFont(new Font("Arial", Font.PLAIN, 12));
			
			/* Pad it on the inside */
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			
			return this;
		}
	}
	
	/**
	 * Main constructor.
	 */
	public RMASearchDialog(javax.swing.JFrame frame) {
		super(frame);

		/**************** BUILD THE COMPONENTS *****************/
		
		/* RadioButton that switches the dialog into device search mode */
		searchDevicesRadioButton = new javax.swing.JRadioButton("Search Devices");
		// Zero margin keeps the button compact, since it overlaps the top border of its panel.
		searchDevicesRadioButton.setMargin(new Insets(0, 0, 0, 0));
		searchDevicesRadioButton.setActionCommand("SEARCH_DEVICES");
		searchDevicesRadioButton.addActionListener(new ActionListen());
		
		/* RadioButton that switches the dialog into node search mode */
		searchNodesRadioButton = new javax.swing.JRadioButton("Search Nodes");
		searchNodesRadioButton.setMargin(new Insets(0, 0, 0, 0));
		searchNodesRadioButton.setActionCommand("SEARCH_NODES");
		searchNodesRadioButton.addActionListener(new ActionListen());
		
		/* RadioButton that switches the dialog into group search mode */
		searchGroupsRadioButton = new javax.swing.JRadioButton("Search Groups");
		searchGroupsRadioButton.setMargin(new Insets(0, 0, 0, 0));
		searchGroupsRadioButton.setActionCommand("SEARCH_GROUPS");
		searchGroupsRadioButton.addActionListener(new ActionListen());
		// This initial selection matches the default searchMode of SEARCH_MODE_GROUPS.
		searchGroupsRadioButton.setSelected(true);
		
		/* Keep the search mode radio buttons grouped together */
		javax.swing.ButtonGroup radioButtonGroup = new javax.swing.ButtonGroup();
		// The group makes the three modes mutually exclusive.
		radioButtonGroup.add(searchDevicesRadioButton);
		radioButtonGroup.add(searchNodesRadioButton);
		radioButtonGroup.add(searchGroupsRadioButton);
		
		/* Start label */
		javax.swing.JLabel startLabel = new javax.swing.JLabel("Start:");
		startLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		
		/* Start date */
		Date startDate = new Date();
		// The start date defaults to exactly one day before now: 24 × 60 × 60 × 1000 = 86,400,000
		// milliseconds.
		startDate = new Date(startDate.getTime() - 86400000);
		
		/* End label */
		javax.swing.JLabel endLabel = new javax.swing.JLabel("End:");
		endLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		
		/* End date */
		Date endDate = new Date();
		
		/* Start date text field */
		try {
			startDateTextField = new javax.swing.JFormattedTextField(new javax.swing.text.MaskFormatter("####-##-## ##:##:##"));
			startDateTextField.setColumns(12);
			startDateTextField.setMargin(new Insets(0, 5, 0, 0));
			// On focus loss an edit that does not fit the mask is reverted to the last valid text
			// rather than kept half-typed.
			startDateTextField.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			// The text is built as four-digit year, month, day, hour, minute and second,
			// zero-padded and separated to fill the "####-##-## ##:##:##" mask exactly. That is
			// also the form Timestamp.valueOf accepts in getSelectedStartDate and
			// getSelectedEndDate, so the default text always parses.
			startDateTextField.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", startDate));
		
			/* End date text field */
			endDateTextField = new javax.swing.JFormattedTextField(new javax.swing.text.MaskFormatter("####-##-## ##:##:##"));
			endDateTextField.setColumns(12);
			endDateTextField.setMargin(new Insets(0, 5, 0, 0));
			endDateTextField.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			endDateTextField.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", endDate));
			// The end field starts disabled because the "Now" check box below starts selected.
			// These two initial states have to agree, since ActionListen only toggles the field
			// when the box is clicked.
			endDateTextField.setEnabled(false);
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
	
		/* End date now checkbox */
		endDateNowCheckBox = new javax.swing.JCheckBox("Now");
		// It starts selected so that the end date means "now" until the user unticks it.
		endDateNowCheckBox.setSelected(true);
		endDateNowCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
		endDateNowCheckBox.addActionListener(new ActionListen());
		endDateNowCheckBox.setActionCommand("END_DATE_NOW_CHECKBOX");
		
		/* Node label */
		javax.swing.JLabel nodeLabel = new javax.swing.JLabel("Node:");
		nodeLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		
		/* Channel label */
		javax.swing.JLabel channelLabel = new javax.swing.JLabel("Channel:");
		channelLabel.setFont(new Font("Arial", Font.PLAIN, 12));
	
		/* Node/channel text fields */
		try {
			// In a MaskFormatter only characters such as '#' and 'H' are placeholders, so the
			// leading '0' is a literal. Each field therefore holds a fixed 0 followed by three hex
			// digits, at most 0FFF.
			nodeTextField0 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			nodeTextField0.setColumns(4);
			nodeTextField0.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			nodeTextField0.setMargin(new Insets(0, 5, 0, 0));
			nodeTextField1 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			nodeTextField1.setColumns(4);
			nodeTextField1.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			nodeTextField1.setMargin(new Insets(0, 5, 0, 0));
			nodeTextField2 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			nodeTextField2.setColumns(4);
			nodeTextField2.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			nodeTextField2.setMargin(new Insets(0, 5, 0, 0));
			nodeTextField3 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			nodeTextField3.setColumns(4);
			nodeTextField3.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			nodeTextField3.setMargin(new Insets(0, 5, 0, 0));
			
			channelTextField0 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			channelTextField0.setColumns(4);
			channelTextField0.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			channelTextField0.setMargin(new Insets(0, 5, 0, 0));
			channelTextField1 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			channelTextField1.setColumns(4);
			channelTextField1.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			channelTextField1.setMargin(new Insets(0, 5, 0, 0));
			channelTextField2 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			channelTextField2.setColumns(4);
			channelTextField2.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			channelTextField2.setMargin(new Insets(0, 5, 0, 0));
			channelTextField3 = new JFormattedTextField(new javax.swing.text.MaskFormatter("0HHH"));
			channelTextField3.setColumns(4);
			channelTextField3.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT_OR_REVERT);
			channelTextField3.setMargin(new Insets(0, 5, 0, 0));
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
	
		/* Nodes label */
		javax.swing.JLabel nodesLabel = new javax.swing.JLabel("Nodes:");
		nodesLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		
		/* Create the list of nodes */
		try {
			nodesList = new javax.swing.JList<RackMonitor>(RackMonitorGroup.getNodes("ALL"));
		} catch (AcnetException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		if(nodesList == null)
			nodesList = new javax.swing.JList<RackMonitor>();
		
		/* Set attributes of the list */
		nodesList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The first node is preselected.
		nodesList.setSelectedIndex(0);
		nodesList.setFont(new Font("Arial", Font.PLAIN, 12));
		nodesList.setCellRenderer(new NodesListCellRenderer());
		
		System.out.println("Node count: " + nodesList.getModel().getSize());
		
		/* Build a scroll pane to hold the list */
		javax.swing.JScrollPane nodesPane = new javax.swing.JScrollPane(nodesList);
		nodesPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		nodesPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		/* Groups label */
		javax.swing.JLabel groupsLabel = new javax.swing.JLabel("Groups:");
		groupsLabel.setFont(new Font("Arial", Font.PLAIN, 12));
	
		/* Create the list of groups */
		try {
			groupsList = new javax.swing.JList<RackMonitorGroup>(RackMonitorGroup.getGroups());
		} catch (AcnetException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(groupsList == null)
			groupsList = new javax.swing.JList<RackMonitorGroup>();
		groupsList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The second group (index 1) is preselected, not the first. With fewer than two groups,
		// setSelectedIndex ignores the index and nothing is selected.
		groupsList.setSelectedIndex(1);
		groupsList.setFont(new Font("Arial", Font.PLAIN, 12));
		groupsList.setCellRenderer(new GroupsListCellRenderer());
		
		System.out.println("Group count: " + groupsList.getModel().getSize());
		
		javax.swing.JScrollPane groupsPane = new javax.swing.JScrollPane(groupsList);
		// There is no horizontal scroll bar, so group names wider than the 150 px pane are
		// clipped.
		groupsPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		groupsPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		/* The submit button */
		submitButton = new javax.swing.JButton("Submit");
		
		/* The input validation label */
		validationLabel = new javax.swing.JLabel();
		validationLabel.setFont(new java.awt.Font("Arial", 0, 12));
		validationLabel.setForeground(Color.RED);
		
		/**************** BUILD THE DATES PANEL *****************/
		javax.swing.SpringLayout datesPanelLayout = new javax.swing.SpringLayout();
		datesPanel = new javax.swing.JPanel();
		datesPanel.setBorder(BorderFactory.createTitledBorder("Dates"));
		datesPanel.setLayout(datesPanelLayout);
		datesPanel.add(startLabel);
		datesPanel.add(startDateTextField);
		datesPanel.add(endLabel);
		datesPanel.add(endDateTextField);
		datesPanel.add(endDateNowCheckBox);
		
		/* Start label */
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, startLabel, -5, javax.swing.SpringLayout.WEST, startDateTextField);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, startLabel, 0, javax.swing.SpringLayout.NORTH, startDateTextField);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.SOUTH, startLabel, 0, javax.swing.SpringLayout.SOUTH, startDateTextField);
		
		/* Start date textfield */
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, startDateTextField, 60, javax.swing.SpringLayout.WEST, datesPanel);
		// The east edge is pinned 150 px from the west edge, giving the field a fixed width of 150
		// px whatever its column count.
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, startDateTextField, 150, javax.swing.SpringLayout.WEST, startDateTextField);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, startDateTextField, 5, javax.swing.SpringLayout.NORTH, datesPanel);
		
		/* End label */
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, endLabel, -5, javax.swing.SpringLayout.WEST, endDateTextField);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, endLabel, 0, javax.swing.SpringLayout.NORTH, endDateTextField);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.SOUTH, endLabel, 0, javax.swing.SpringLayout.SOUTH, endDateTextField);
			
		/* End date text field */
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, endDateTextField, 60, javax.swing.SpringLayout.WEST, datesPanel);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, endDateTextField, 150, javax.swing.SpringLayout.WEST, endDateTextField);
		// The end row sits 5 px below the start field, and its label and check box align to it.
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, endDateTextField, 5, javax.swing.SpringLayout.SOUTH, startDateTextField);
			
		/* End date now checkbox */
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, endDateNowCheckBox, 5, javax.swing.SpringLayout.EAST, endDateTextField);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, endDateNowCheckBox, 0, javax.swing.SpringLayout.NORTH, endDateTextField);
		datesPanelLayout.putConstraint(javax.swing.SpringLayout.SOUTH, endDateNowCheckBox, 0, javax.swing.SpringLayout.SOUTH, endDateTextField);
		
		/**************** BUILD THE DEVICE SEARCH PANEL *****************/
		javax.swing.SpringLayout devicesPanelLayout = new javax.swing.SpringLayout();
		devicesPanel = new javax.swing.JPanel();
		devicesPanel.setBorder(BorderFactory.createTitledBorder("Devices"));
		devicesPanel.setLayout(devicesPanelLayout);
		devicesPanel.add(nodeLabel);
		devicesPanel.add(nodeTextField0);
		devicesPanel.add(nodeTextField1);
		devicesPanel.add(nodeTextField2);
		devicesPanel.add(nodeTextField3);
		devicesPanel.add(channelLabel);
		devicesPanel.add(channelTextField0);
		devicesPanel.add(channelTextField1);
		devicesPanel.add(channelTextField2);
		devicesPanel.add(channelTextField3);
		devicesPanel.add(nodesLabel);
		devicesPanel.add(nodesPane);
		
		/* Node label */
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, nodeLabel, -5, javax.swing.SpringLayout.WEST, nodeTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, nodeLabel, 0, javax.swing.SpringLayout.NORTH, nodeTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.SOUTH, nodeLabel, 0, javax.swing.SpringLayout.SOUTH, nodeTextField0);
		
		/* Node text fields */
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, nodeTextField0, 60, javax.swing.SpringLayout.WEST, devicesPanel);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, nodeTextField0, 5, javax.swing.SpringLayout.NORTH, devicesPanel);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, nodeTextField1, 5, javax.swing.SpringLayout.EAST, nodeTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, nodeTextField1, 5, javax.swing.SpringLayout.NORTH, devicesPanel);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, nodeTextField2, 5, javax.swing.SpringLayout.EAST, nodeTextField1);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, nodeTextField2, 5, javax.swing.SpringLayout.NORTH, devicesPanel);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, nodeTextField3, 5, javax.swing.SpringLayout.EAST, nodeTextField2);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, nodeTextField3, 5, javax.swing.SpringLayout.NORTH, devicesPanel);
		
		/* Channel label */
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, channelLabel, -5, javax.swing.SpringLayout.WEST, channelTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, channelLabel, 0, javax.swing.SpringLayout.NORTH, channelTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.SOUTH, channelLabel, 0, javax.swing.SpringLayout.SOUTH, channelTextField0);
		
		/* Channel text fields */
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, channelTextField0, 60, javax.swing.SpringLayout.WEST, devicesPanel);
		// The channel row is laid out 5 px below the node row, and each field is placed 5 px to
		// the right of the previous one.
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, channelTextField0, 5, javax.swing.SpringLayout.SOUTH, nodeTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, channelTextField1, 5, javax.swing.SpringLayout.EAST, channelTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, channelTextField1, 5, javax.swing.SpringLayout.SOUTH, nodeTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, channelTextField2, 5, javax.swing.SpringLayout.EAST, channelTextField1);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, channelTextField2, 5, javax.swing.SpringLayout.SOUTH, nodeTextField0);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, channelTextField3, 5, javax.swing.SpringLayout.EAST, channelTextField2);
		devicesPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, channelTextField3, 5, javax.swing.SpringLayout.SOUTH, nodeTextField0);
		
		/**************** BUILD THE NODE SEARCH PANEL *****************/
		javax.swing.SpringLayout nodePanelLayout = new javax.swing.SpringLayout();
		nodesPanel = new javax.swing.JPanel();
		nodesPanel.setBorder(BorderFactory.createTitledBorder("Nodes"));
		nodesPanel.setLayout(nodePanelLayout);
		// A Swing component has only one parent, so adding nodesLabel and nodesPane here removes
		// them from devicesPanel. The node list is shown only in this panel.
		nodesPanel.add(nodesLabel);
		nodesPanel.add(nodesPane);
		
		/* Nodes label */
		nodePanelLayout.putConstraint(javax.swing.SpringLayout.EAST, nodesLabel, -5, javax.swing.SpringLayout.WEST, nodesPane);
		nodePanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, nodesLabel, 0, javax.swing.SpringLayout.NORTH, nodesPane);
		
		/* Nodes scroll pane */
		nodePanelLayout.putConstraint(javax.swing.SpringLayout.WEST, nodesPane, 60, javax.swing.SpringLayout.WEST, nodesPanel);
		// The pane is a fixed 150 px wide, while its height follows the panel down to 10 px above
		// the bottom border.
		nodePanelLayout.putConstraint(javax.swing.SpringLayout.EAST, nodesPane, 150, javax.swing.SpringLayout.WEST, nodesPane);
		nodePanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, nodesPane, 5, javax.swing.SpringLayout.NORTH, nodesPanel);
		nodePanelLayout.putConstraint(javax.swing.SpringLayout.SOUTH, nodesPane, -10, javax.swing.SpringLayout.SOUTH, nodesPanel);
		
		/**************** BUILD THE GROUP SEARCH PANEL *****************/
		javax.swing.SpringLayout groupsPanelLayout = new javax.swing.SpringLayout();
		groupsPanel = new javax.swing.JPanel();
		groupsPanel.setBorder(BorderFactory.createTitledBorder("Groups"));
		groupsPanel.setLayout(groupsPanelLayout);
		groupsPanel.add(groupsLabel);
		groupsPanel.add(groupsPane);
		
		groupsPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, groupsLabel, -5, javax.swing.SpringLayout.WEST, groupsPane);
		groupsPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, groupsLabel, 0, javax.swing.SpringLayout.NORTH, groupsPane);
		
		groupsPanelLayout.putConstraint(javax.swing.SpringLayout.WEST, groupsPane, 60, javax.swing.SpringLayout.WEST, groupsPanel);
		groupsPanelLayout.putConstraint(javax.swing.SpringLayout.EAST, groupsPane, 150, javax.swing.SpringLayout.WEST, groupsPane);
		groupsPanelLayout.putConstraint(javax.swing.SpringLayout.NORTH, groupsPane, 5, javax.swing.SpringLayout.NORTH, groupsPanel);
		groupsPanelLayout.putConstraint(javax.swing.SpringLayout.SOUTH, groupsPane, -10, javax.swing.SpringLayout.SOUTH, groupsPanel);

		/**************** BUILD THE DIALOG *****************/
		javax.swing.SpringLayout layout = new javax.swing.SpringLayout();
		getContentPane().setLayout(layout);
		getContentPane().add(datesPanel);
		// Each radio button is added just before the panel it sits on. Swing paints lower-index
		// children last, so the button is drawn over the top edge of that panel's titled border,
		// which starts 3 px below the button.
		getContentPane().add(searchDevicesRadioButton);
		getContentPane().add(devicesPanel);
		getContentPane().add(searchNodesRadioButton);
		getContentPane().add(nodesPanel);
		getContentPane().add(searchGroupsRadioButton);
		getContentPane().add(groupsPanel);
		getContentPane().add(submitButton);
		getContentPane().add(validationLabel);
		// Together with setResizable(false), this preferred size means the pixel offsets in the
		// constraints below never have to adapt to a different size.
		getContentPane().setPreferredSize(new java.awt.Dimension(325, 458));
		
		/* Dates Panel */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, datesPanel, 0, javax.swing.SpringLayout.NORTH, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.WEST, datesPanel, 0, javax.swing.SpringLayout.WEST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.EAST, datesPanel, 0, javax.swing.SpringLayout.EAST, getContentPane());
		// The vertical layout is fixed in pixels inside the 325 × 458 content area. Dates run from
		// 0 to 90, devices from 93 to 180, and nodes from 183 to 301. Groups start at 304 and
		// stretch down to 5 px above the submit button, whose bottom sits at 453.
		layout.putConstraint(javax.swing.SpringLayout.SOUTH, datesPanel, 90, javax.swing.SpringLayout.NORTH, getContentPane());
		
		/* Device Panel Search Radio Button */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, searchDevicesRadioButton, 0, javax.swing.SpringLayout.SOUTH, datesPanel);
		layout.putConstraint(javax.swing.SpringLayout.WEST, searchDevicesRadioButton, 5, javax.swing.SpringLayout.WEST, getContentPane());
		
		/* Devices Panel */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, devicesPanel, 3, javax.swing.SpringLayout.SOUTH, datesPanel);
		layout.putConstraint(javax.swing.SpringLayout.WEST, devicesPanel, 0, javax.swing.SpringLayout.WEST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.EAST, devicesPanel, 0, javax.swing.SpringLayout.EAST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.SOUTH, devicesPanel, 90, javax.swing.SpringLayout.SOUTH, datesPanel);
		
		/* Node Panel Search Radio Button */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, searchNodesRadioButton, 0, javax.swing.SpringLayout.SOUTH, devicesPanel);
		layout.putConstraint(javax.swing.SpringLayout.WEST, searchNodesRadioButton, 5, javax.swing.SpringLayout.WEST, getContentPane());
		
		/* Node Panel */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, nodesPanel, 3, javax.swing.SpringLayout.SOUTH, devicesPanel);
		layout.putConstraint(javax.swing.SpringLayout.WEST, nodesPanel, 0, javax.swing.SpringLayout.WEST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.EAST, nodesPanel, 0, javax.swing.SpringLayout.EAST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.SOUTH, nodesPanel, 121, javax.swing.SpringLayout.SOUTH, devicesPanel);
		
		/* Groups Panel Search Radio Button */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, searchGroupsRadioButton, 0, javax.swing.SpringLayout.SOUTH, nodesPanel);
		layout.putConstraint(javax.swing.SpringLayout.WEST, searchGroupsRadioButton, 5, javax.swing.SpringLayout.WEST, getContentPane());
		
		/* Group Panel */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, groupsPanel, 3, javax.swing.SpringLayout.SOUTH, nodesPanel);
		layout.putConstraint(javax.swing.SpringLayout.WEST, groupsPanel, 0, javax.swing.SpringLayout.WEST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.EAST, groupsPanel, 0, javax.swing.SpringLayout.EAST, getContentPane());
		// Groups is the only panel tied to the submit button instead of a fixed offset, so it
		// absorbs whatever height is left over.
		layout.putConstraint(javax.swing.SpringLayout.SOUTH, groupsPanel, -5, javax.swing.SpringLayout.NORTH, submitButton);
		
		/* Submit button */
		layout.putConstraint(javax.swing.SpringLayout.WEST, submitButton, 5, javax.swing.SpringLayout.WEST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.SOUTH, submitButton, -5, javax.swing.SpringLayout.SOUTH, getContentPane());
		
		/* Input validation label */
		layout.putConstraint(javax.swing.SpringLayout.NORTH, validationLabel, 0, javax.swing.SpringLayout.NORTH, submitButton);
		layout.putConstraint(javax.swing.SpringLayout.WEST, validationLabel, 5, javax.swing.SpringLayout.EAST, submitButton);
		layout.putConstraint(javax.swing.SpringLayout.EAST, validationLabel, -5, javax.swing.SpringLayout.EAST, getContentPane());
		layout.putConstraint(javax.swing.SpringLayout.SOUTH, validationLabel, -5, javax.swing.SpringLayout.SOUTH, getContentPane());
		
		setAlwaysOnTop(false);
		// Closing only hides the dialog, so the same instance and its entered values can be shown
		// again.
		setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
		setResizable(false);
		// Being modal, the dialog blocks the caller's setVisible(true) until it is hidden.
		setModal(true);
		
		// The relative path is resolved against the package directory of this class.
		setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		
		// pack runs last, after every component and the preferred size are in place, so the dialog
		// is sized to hold a 325 × 458 content pane.
		pack();
	}
	
	/**
	 * Return the end date check box.
	 *
	 * @return the end date check box
	 */
	public javax.swing.JCheckBox getEndDateNowCheckBox() {
		return endDateNowCheckBox;
	}
	
	/**
	 * Return the end date text field.
	 *
	 * @return the end date text field
	 */
	public javax.swing.JFormattedTextField getEndDateTextField() {
		return endDateTextField;
	}
	
	/**
	 * Return the list of groups.
	 * 
	 * @return the list of groups.
	 */
	public javax.swing.JList<RackMonitorGroup> getGroupsList() {
		return groupsList;
	}
	
	/**
	 * Return the list of nodes.
	 * 
	 * @return the list of nodes.
	 */
	public javax.swing.JList<RackMonitor> getNodesList() {
		return nodesList;
	}
	
	/**
	 * Return the search devices radio button.
	 * 
	 * @return the search devices radio button.
	 */
	public javax.swing.JRadioButton getSearchDevicesRadioButton() {
		return searchDevicesRadioButton;
	}
	
	/**
	 * Return the search groups radio button.
	 * 
	 * @return the search groups radio button.
	 */
	public javax.swing.JRadioButton getSearchGroupsRadioButton() {
		return searchGroupsRadioButton;
	}
	
	/**
	 * Returns the current search mode.
	 * 
	 * @return the current search mode
	 */
	public int getSearchMode() {
		return searchMode;
	}
	
	/**
	 * Return the search nodes radio button.
	 * 
	 * @return the search nodes radio button.
	 */
	public javax.swing.JRadioButton getSearchNodesRadioButton() {
		return searchNodesRadioButton;
	}
	
	/**
	 * Return the selected devices.
	 *
	 * @return the selected devices
	 */
	public RackMonitorDevice[] getSelectedDevices() {
		/* Declare an array list */
		ArrayList<RackMonitorDevice> list = new ArrayList<RackMonitorDevice>();
		
		/* Read the node and channel text fields and then add them to the array */
		for(int i = 0; i < getNodeTextFields().length && i < getChannelTextFields().length; i++)
			if(Integer.valueOf(getNodeTextFields()[i].getText().trim(), 16) != 0 && Integer.valueOf(getChannelTextFields()[i].getText().trim(), 16) != 0)
				list.add(new RackMonitorDevice(Integer.valueOf(getNodeTextFields()[i].getText().trim(), 16), Integer.valueOf(getChannelTextFields()[i].getText().trim(), 16)));
		
		/* Turn the list into an array and return the results */
		return list.toArray(new RackMonitorDevice[list.size()]);
	}
	
	/**
	 * Return the selected end date and time. If the <code>endDateNowCheckBox</code>
	 * is selected, this method returns the current system date and time.
	 * </p>
	 * If not, it returns the value entered in the <code>endDateTextField</code>
	 * interepreted as a {@link Timestamp}.
	 *
	 * @return the selected end date and time
	 */
	public Timestamp getSelectedEndDate() {
		// With "Now" ticked, the time is taken at the moment of this call, not when the dialog was
		// opened. Otherwise the field text must be in Timestamp.valueOf form, or an
		// IllegalArgumentException is thrown.
		return getEndDateNowCheckBox().isSelected() ? new Timestamp((new Date()).getTime()) : Timestamp.valueOf(getEndDateTextField().getText());
	}
	
	/**
	 * Return the currently selected value(s) from the <code>groupsList</code>.
	 * 
	 * @return the currently selected value(s) (an empty array if there's
	 *         no selection)
	 */
	public RackMonitorGroup[] getSelectedGroups() {
		// getSelectedValues returns Object[], so copyOf is used to produce a RackMonitorGroup[] of
		// the same length, in ascending index order. With no selection the result is an empty
		// array.
		return Arrays.copyOf(getGroupsList().getSelectedValues(), getGroupsList().getSelectedValues().length, RackMonitorGroup[].class);
	}
	
	/**
	 * Return the currently selected value(s) from the <code>nodesList</code>.
	 * 
	 * @return the currently selected value(s) (an empty array if there's
	 *         no selection)
	 */
	public RackMonitor[] getSelectedNodes() {
		// This builds a typed copy of the selection in ascending index order. With no selection
		// the result is an empty array.
		return Arrays.copyOf(getNodesList().getSelectedValues(), getNodesList().getSelectedValues().length, RackMonitor[].class);
	}
	
	/**
	 * Return the value entered in the <code>startDateTextField</code>
	 * interepreted as a {@link Timestamp}.
	 *
	 * @return the selected start date and time
	 */
	public Timestamp getSelectedStartDate() {
		// Text that is not in Timestamp.valueOf form makes this throw IllegalArgumentException.
		return Timestamp.valueOf(getStartDateTextField().getText());
	}

	/**
	 * Return the start date text field.
	 *
	 * @return the start date text field
	 */
	public javax.swing.JFormattedTextField getStartDateTextField() {
		return startDateTextField;
	}
	
	/**
	 * Return the submit button.
	 *
	 * @return the submit button
	 */
	public javax.swing.JButton getSubmitButton() {
		return submitButton;
	}
	
	/**
	 * Returns the validation label.
	 * 
	 * @return the validation label
	 */
	public javax.swing.JLabel getValidationLabel() {
		return validationLabel;
	}
	
	/**
	 * Set the search mode.
	 * 
	 * @param searchMode the search mode to set
	 */
	public void setSearchMode(int searchMode) {
		// The mode is stored even if it is not one of the three constants. In that case no radio
		// button changes.
		this.searchMode = searchMode;
		
		switch(searchMode) {
		case SEARCH_MODE_DEVICES:
			// setSelected does not fire an ActionEvent, so calling this from ActionListen does not
			// recurse.
			searchDevicesRadioButton.setSelected(true);
			break;
			
		case SEARCH_MODE_NODES:
			searchNodesRadioButton.setSelected(true);
			break;
			
		case SEARCH_MODE_GROUPS:
			searchGroupsRadioButton.setSelected(true);
			break;
		};
	}
	
	/**
	 * Select the devices whose values are specified in <code>newValues</code>
	 * and clear all others.
	 * 
	 * @param newValues the devices to be selected
	 */
	public void setSelectedDevices(RackMonitorDevice[] newValues) {
		/* Clear the text fields */
		for(JTextField i : getNodeTextFields())
			i.setText("0");
		
		// Every slot is reset before the new values are written, so slots past newValues.length
		// read as zero, and getSelectedDevices skips pairs with a zero node or channel.
		for(JTextField i : getChannelTextFields())
			i.setText("0");
		
		/* Now parse the specified array to update the text fields */
		for(int i = 0; i < newValues.length && i < getNodeTextFields().length && i < getChannelTextFields().length; i++) {
			// "%04X" pads to four upper-case hex digits, matching the four-character mask: node
			// 0x1A3 becomes "01A3". Entries in newValues beyond the fourth are dropped.
			getNodeTextFields()[i].setText(String.format("%04X", newValues[i].getNodeId()));
			getChannelTextFields()[i].setText(String.format("%04X", newValues[i].getChannelId()));
		}
	}
	
	/**
	 * Select the groups whose values are specified in <code>values</code>
	 * and clear all others.
	 * 
	 * @param values the groups to be selected
	 */
	public void setSelectedGroups(RackMonitorGroup[] values) {
		int aValueIndex;
		ListModel<RackMonitorGroup> model;
		
		// The old selection is cleared first, so the result is exactly the matched values rather
		// than a union with the previous selection.
		getGroupsList().clearSelection();
		
		// Null entries are skipped, and values that match nothing are simply not selected. A null
		// array throws NullPointerException in the for-each loop.
		for(RackMonitorGroup i : values)
			if(i != null) {
				aValueIndex = -1;
				model = getGroupsList().getModel();
				
				// A JList built from an array or a Vector, as in the constructor, gets a model
				// that is not a DefaultListModel, so the loop below is the path normally taken.
				// With duplicate entries, indexOf picks the first match but the loop picks the
				// last.
				if(model instanceof DefaultListModel<?>) {
		        /* Get index */
		        aValueIndex = ((DefaultListModel<RackMonitorGroup>)model).indexOf(i);
				} else {
					/* Iterate over the model looking for a match (the last match wins). */
					for(int x = 0; x < model.getSize(); x++)
						if(i.equals(model.getElementAt(x)))
							aValueIndex = x;
				}
				
	        if(aValueIndex >= 0) {
	            // addSelectionInterval keeps earlier matches, relying on
	            // MULTIPLE_INTERVAL_SELECTION, which is set on both lists in the constructor.
	            getGroupsList().addSelectionInterval(aValueIndex, aValueIndex);
	        }
			}
		
		// The list scrolls to the lowest selected index. When nothing matched, getSelectedIndex
		// returns -1, and JList finds no cell bounds for it, so no scrolling happens.
		getGroupsList().ensureIndexIsVisible(getGroupsList().getSelectedIndex());
	}
	
	/**
	 * Select the nodes whose values are specified in <code>values</code>
	 * and clear all others.
	 * 
	 * @param values the nodes to be selected
	 */
	public void setSelectedNodes(RackMonitor[] values) {
		int aValueIndex;
		ListModel<RackMonitor> model;
		
		getNodesList().clearSelection();
		
		for(RackMonitor i : values)
			if(i != null) {
				aValueIndex = -1;
				model = getNodesList().getModel();
				
				// With duplicate entries, the DefaultListModel branch selects the first match but
				// the loop selects the last.
				if(model instanceof DefaultListModel<?>) {
		        /* Get index */
		        aValueIndex = ((DefaultListModel<RackMonitor>)model).indexOf(i);
				} else {
					/* Iterate over the model looking for a match (the last match wins). */
					for(int x = 0; x < model.getSize(); x++)
						if(i.equals(model.getElementAt(x)))
							aValueIndex = x;
				}
				
	        if(aValueIndex >= 0) {
	            getNodesList().addSelectionInterval(aValueIndex, aValueIndex);
	        }
			}
		
		// The list scrolls to the lowest selected index. When nothing matched, -1 yields no cell
		// bounds and no scrolling.
		getNodesList().ensureIndexIsVisible(getNodesList().getSelectedIndex());
	}
	
	/**
	 * Return the array of all channel text field components.
	 * @return the channel text fields
	 */
	private JTextField[] getChannelTextFields() {
		/* Build an array of the channel text fields */
		return new JTextField[] {channelTextField0, channelTextField1, channelTextField2, channelTextField3};
	}
	
	/**
	 * Return the array of all node text field components.
	 * @return the node text fields
	 */
	private JTextField[] getNodeTextFields() {
		/* Build an array of the node text fields */
		return new JTextField[] {nodeTextField0, nodeTextField1, nodeTextField2, nodeTextField3};
	}
}
