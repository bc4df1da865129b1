/*
 * Builds a dialog that wraps a DefaultParameterTable with Add and Remove buttons, a short note and
 * Ok, Cancel and help options. Clicks on the two buttons reach actionPerformed, which forwards
 * them to the table's addRow or delRow. Each read of the dialog's value through getValue first
 * makes the table write its rows back into the map given to the constructor.
 */
package gov.velvetro.controls.applications.syndi.builder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Default parameter pane
 */
public class DefaultParameterPane extends JOptionPane implements ActionListener {
	private static final String HELP_URL = "/ParametrizedSynopticDisplays";

	private final JButton buAdd = new JButton("Add");
	private final JButton buDel = new JButton("Remove");
	
	private final DefaultParameterTable table;
	
	public DefaultParameterPane(Map<String,String> params) {
		super(Integer.valueOf(JOptionPane.DEFAULT_OPTION));

		table = new DefaultParameterTable(params);
		JScrollPane scroll = new JScrollPane(table);
		
		JTextArea text = new JTextArea("This table lists this display's default start-up parameters.");
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setOpaque(false);		// invisible background

		JPanel panel = new JPanel(new GridBagLayout());
		// The table sits in column 0 and spans rows 0 and 1, with both weights at 1, so it takes
		// all spare width and height.
		panel.add(scroll, new GridBagConstraints(0,0,1,2,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(12,12,6,6),0,0));
		panel.add(buAdd,  new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(12,6,6,12),0,0));
		// A weighty of 1 with a NORTH anchor lets Remove absorb the leftover height of the table's
		// second row while staying directly under Add.
		panel.add(buDel,  new GridBagConstraints(1,1,1,1,0,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(6,6,6,12),0,0));
		// The note spans both columns in row 2 and has weighty 0, so it keeps its own height
		// beneath the table and buttons.
		panel.add(text,   new GridBagConstraints(0,2,2,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(6,12,12,12),0,0));

		setMessage(panel);
		// The two strings are shown as buttons and the help component is placed beside them;
		// getValue returns whichever option object was chosen.
		setOptions(new Object[] { "Ok", "Cancel", new HelpButton(HELP_URL) });

		buAdd.addActionListener(this);
		buDel.addActionListener(this);
	}
	
	@Override
	public Object getValue() {
		// The commit runs on every call, before the chosen option is returned.
		table.commitChanges();	// whether it was confirmed or cancelled
		return super.getValue();
	}

	/* Add/Del button handlers */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The source is compared by identity with the two buttons; events from any other source do
		// nothing.
		Object o = e.getSource();
		if (o == buAdd)
			table.addRow();
		else if (o == buDel)
			table.delRow();
	}
}
