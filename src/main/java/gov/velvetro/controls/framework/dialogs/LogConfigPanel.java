/*
 * Panel for editing a logging configuration: one radio button per configured handler picks which
 * handler the HandlerTable shows, and a LevelTable lists severity levels. Both tables edit a clone
 * of the given Properties. Nothing reaches the caller's object until applyChanges copies every
 * edited key from the clone back into it.
 */
package gov.velvetro.controls.framework.dialogs;

import gov.velvetro.controls.framework.logging.HandlerTable;
import gov.velvetro.controls.framework.logging.LevelTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class LogConfigPanel extends JPanel implements ActionListener {

	private HandlerTable hTable;
	private LevelTable sTable;

	private ButtonGroup buttonGroup = new ButtonGroup();
	private ArrayList handlers = new ArrayList();
	private ArrayList handlerButtons = new ArrayList();
	private JPanel handlerPanel;

	/**
	 * props0 is the caller's Properties and is written only by applyChanges; props1 is the working
	 * copy that both tables edit.
	 */
	private Properties props0;
	private Properties props1;

	/**
	 * Shows a red note when the selected handler is protected, and otherwise a single space.
	 */
	private JLabel protect = new JLabel(" ");
	
	public LogConfigPanel(Properties props) {
		handlerPanel = new JPanel();
		handlerPanel.setLayout(new BoxLayout(handlerPanel, BoxLayout.Y_AXIS));
		handlerPanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(6, 6, 6, 6)));

		props0 = props;
		props1 = (Properties)props.clone();

		hTable = new HandlerTable(props1);
		sTable = new LevelTable(props1);
		
		JScrollPane sp1 = new JScrollPane(hTable);
		JScrollPane sp2 = new JScrollPane(sTable);

		Dimension dim = new Dimension(400, 100);
		sp1.setMinimumSize(dim);
		sp1.setPreferredSize(dim);
		sp2.setMinimumSize(dim);
		sp2.setPreferredSize(dim);

		JLabel handlersLabel = new JLabel("Handlers:");
		JLabel levelsLabel = new JLabel("Severity Levels:");
		protect.setForeground(Color.red);
		setLayout(new GridBagLayout());
		add(handlersLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 6, 0), 0, 0));
		add(handlerPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
		add(sp1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));
		add(protect, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));
		add(levelsLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 6, 0), 0, 0));
		add(sp2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		parseHandlers();
	}

	/**
	 * Rebuilds the handler buttons from the handlers property, split on commas and spaces. Each
	 * button's command is its index in handlers, and the first button is selected and loaded into
	 * hTable.
	 */
	private void parseHandlers() {
		String hs = props1.getProperty("handlers", "");
		
		// Old buttons are removed from the group before the panel is cleared, so the group does
		// not keep references to them.
		for (int i = 0; i < handlerPanel.getComponentCount(); i++) {
			AbstractButton b = (AbstractButton)handlerPanel.getComponent(i);
			buttonGroup.remove(b);
		}
		handlerPanel.removeAll();
		handlers.clear();
		int cmd = 0;
		StringTokenizer st = new StringTokenizer(hs, ", ", false);
		while(st.hasMoreTokens()) {
			String t = st.nextToken();
			handlers.add(t);
			// The label is the part after the last dot, so java.util.logging.ConsoleHandler shows
			// as ConsoleHandler; a name ending in a dot keeps its full text.
			int pos = t.lastIndexOf(".");
			if(pos >= 0 && pos < t.length() - 1)
				t = t.substring(pos+1);
			AbstractButton b = new JRadioButton(t);
			b.addActionListener(this);
			b.setActionCommand(Integer.toString(cmd));
			if(cmd++ == 0)
				b.setSelected(true);
			handlerPanel.add(b);
			buttonGroup.add(b);
		}
		sTable.setHandlers(handlers);
		// With no handlers there is no selection, so loading the table is skipped; passing null is
		// fine because the event is unused.
		if(buttonGroup.getSelection() != null)
			actionPerformed(null);
		validate();
	}

	/**
	 * Reads the selected button's command as an index into handlers and loads that handler into
	 * hTable.
	 */
	public void actionPerformed(ActionEvent e) {
		int pos = Integer.parseInt(buttonGroup.getSelection().getActionCommand());
		String h = (String)handlers.get(pos);
		hTable.setHandler(h);
		protect.setText(hTable.isHandlerProtected() ? "(This handler is protected)" : " ");
		
	}

	public void applyChanges() {
		applyChanges(hTable);
		applyChanges(sTable);
	}
	
	/**
	 * Copies each key recorded in the table's change map, taking its current value from props1.
	 */
	private void applyChanges(FilteredTable sp) {
		Hashtable ch = sp.getChanges();
		
		for (Enumeration e = ch.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object val = props1.get(key);
			props0.put(key, val);
		}
	}
}
