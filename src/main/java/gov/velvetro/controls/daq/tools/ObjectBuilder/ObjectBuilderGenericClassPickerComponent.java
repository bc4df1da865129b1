/*
 * Shows a class choice as a button labeled with the ClassPanel's text. Clicking opens that panel
 * in a modal dialog. Values pass straight through to and from the panel.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * used when there is no more specific UI component for an 
 * object; a button that opens a ClassPanel to pick a class.
 *
 */
class ObjectBuilderGenericClassPickerComponent extends JButton implements ActionListener, ObjectBuilderComponent {
	private static final long serialVersionUID = 1L;

	ClassPanel cp;
	
	public ObjectBuilderGenericClassPickerComponent(ClassPanel cp) {
		this.cp = cp;
		addActionListener(this);
		setText(cp.toString());
	}
	
	public void setComponentValue(ObjectSpec cd) {
		cp.setComponentValue(cd);
		setText(cp.toString());
	}

	public boolean setComponentValue(Object obj) {
		return false;
	}
	
	public ObjectSpec getComponentValue() {
		return cp.getComponentValue();
	}
	
	/**
	 * The dialog's answer is not checked. The label is refreshed from whatever the panel now
	 * holds, after OK or Cancel.
	 */
	public void actionPerformed(ActionEvent ae) {
		JOptionPane.showOptionDialog(this,
                cp,
                "Pick a class",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                null);
		setText(cp.toString());
	}


}
