/*
 * Edits a RedirectDescriptor with two grouped radio buttons and a node text field. The constructor
 * copies the descriptor's redirect flag and node into the controls, and getRedirection builds a
 * new descriptor from their current state. The node field is enabled only while 'Redirect To:' is
 * selected.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.RedirectDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class RedirectPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JRadioButton buOff = new JRadioButton("No Redirection");
	private JRadioButton buNode = new JRadioButton("Redirect To:");
	private JTextField node = new JTextField();

	public RedirectPanel(RedirectDescriptor rd) {
		super();
		setLayout(new GridBagLayout());
		final ButtonGroup group = new ButtonGroup();
		
		buOff.setMnemonic('n');
		buOff.addActionListener(this);
		group.add(buOff);
		buNode.setMnemonic('r');
		buNode.addActionListener(this);
		group.add(buNode);
		
		node.setMinimumSize(new Dimension(100, 0));
		
		add(buOff,
				new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D
						, GridBagConstraints.WEST
						, GridBagConstraints.NONE
						, new Insets(12, 11, 0, 6)
						, 0 , 0));
		
		add(buNode,
				new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D
						, GridBagConstraints.WEST
						, GridBagConstraints.NONE
						, new Insets(6, 12, 11, 6)
						, 0 , 0));
		
		add(node,
				new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D
						, GridBagConstraints.EAST
						, GridBagConstraints.HORIZONTAL
						, new Insets(6, 0, 11, 11),
						0, 0));

		// buOff is set as the inverse of buNode, so exactly one button of the group starts
		// selected.
		buNode.setSelected(rd.isRedirect());
		buOff.setSelected(!buNode.isSelected());
		node.setText(rd.getNode());
		// Called with null to match the field's enabled state to the initial selection, because
		// setSelected fires no action event.
		actionPerformed(null);
	}


	public void actionPerformed(ActionEvent e) {
		node.setEnabled(buNode.isSelected());		
	}

	/**
	 * The node text is included even when redirection is off, so the disabled field's value is
	 * still carried through.
	 */
	public RedirectDescriptor getRedirection() {
		return new RedirectDescriptor(buNode.isSelected(), node.getText());
	}
}
