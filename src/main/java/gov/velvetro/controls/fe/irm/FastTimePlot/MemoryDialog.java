/*
 * A fixed-size window asks for a buffer size, prefilled with 10000, and offers Done and Cancel
 * buttons that both hide and dispose it.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MemoryDialog extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton cancelButton = new JButton("Cancel");
	JButton doneButton = new JButton("Done");

	JLabel sizeLabel = new JLabel("Buffer Size -", SwingConstants.LEFT);

	JTextField sizeTextField = new JTextField(10);

	FTPFrame parent;

	public MemoryDialog(FTPFrame parent) {

	this.parent = parent;
		
		// If building the layout fails, the stack trace is printed and the partly built window is
		// still returned.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("Memory Plot Configuration");
		setResizable(false);

		// Two rows of two cells, filled in add order: label and field, then Done and Cancel.
		this.setLayout(new GridLayout(2, 2, 10,10));

		add(sizeLabel);
		sizeTextField.setText("10000");
		add(sizeTextField);

		add(doneButton);
		doneButton.addActionListener(this);

		add(cancelButton);
		cancelButton.addActionListener(this);
	}

	/**
	 * Both buttons share this handler, and it does not check the event source.
	 */
	public void actionPerformed(ActionEvent event) {
		this.setVisible(false);
		this.dispose();
	}
}
