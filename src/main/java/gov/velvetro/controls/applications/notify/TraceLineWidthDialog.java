/*
 * A modal dialog for editing a trace line width. The caller loads the current value with
 * setLineWidth or setLineWidthDialog, shows the dialog and reads getLineWidth after it closes;
 * pressing Enter in the field or the Enter button parses the field into lineWidth, while Cancel
 * only hides it and keeps the earlier value.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.applications.notify.tools.WholeNumberField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class TraceLineWidthDialog extends JDialog {

	private static final long	serialVersionUID	= 1L;

	private int					lineWidth;
	WholeNumberField			lineWidthField		= new WholeNumberField(0, 5);

	JOptionPane					optionPane			= null;

	TraceLineWidthDialog(JFrame parent) {
		super(parent, true);
		getContentPane().setLayout(new FlowLayout());
		JPanel p = new JPanel();
		p.add(new JLabel("Line Width:"));
		lineWidthField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateValues();
				setVisible(false);
			}
		});
		p.add(lineWidthField);
		getContentPane().add(p);

		JButton jb = new JButton("Enter");
		jb.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateValues();
				setVisible(false);
			}

		});
		getContentPane().add(jb);

		JButton jb1 = new JButton("Cancel");
		jb1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		getContentPane().add(jb1);
		setBounds(200, 200, 200, 100);
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int width) {
		this.lineWidth = width;
		lineWidthField.setText(String.valueOf(lineWidth));
	}

	public void setLineWidthDialog(double width) {
		// The cast drops the fraction toward zero: 2.9 becomes 2 and -2.9 becomes -2.
		setLineWidth((int) width);
	}

	private void updateValues() {
		// Text that is empty or not an integer makes parseInt throw NumberFormatException, so the
		// dialog stays open with lineWidth unchanged.
		lineWidth = Integer.parseInt(lineWidthField.getText());
	}
}
