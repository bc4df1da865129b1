/*
 * A modal dialog for editing a trace's minimum and maximum as whole numbers. The caller fills both
 * fields with setMin, setMax or setMinMax, shows the dialog and reads getMin and getMax after it
 * closes. Pressing Enter in either field or on the Enter button parses both fields and hides the
 * dialog; Cancel only hides it, leaving the earlier values.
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

class TraceMinMaxDialog extends JDialog {

	private static final long	serialVersionUID	= 1L;

	private int					max, min;
	WholeNumberField			maxField			= new WholeNumberField(0, 5);
	WholeNumberField			minField			= new WholeNumberField(0, 5);

	JOptionPane					optionPane			= null;

	TraceMinMaxDialog(int initialMax, JFrame parent) {
		super(parent, true);
		getContentPane().setLayout(new FlowLayout());
		JPanel p1 = new JPanel();
		p1.add(new JLabel("Min:"));
		minField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Both fields are parsed even though only the min field fired, so an edit left in
				// the max field is taken too.
				updateValues();
				setVisible(false);
			}
		});
		p1.add(minField);

		JPanel p2 = new JPanel();
		p2.add(new JLabel("Max:"));
		maxField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateValues();
				setVisible(false);
			}
		});

		p2.add(maxField);
		getContentPane().add(p1);
		getContentPane().add(p2);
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

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public void setMax(int max) {
		this.max = max;
		maxField.setText(String.valueOf(this.max));
	}

	public void setMin(int min) {
		this.min = min;
		minField.setText(String.valueOf(this.min));
	}

	/**
	 * Each value is truncated toward zero, so (1.8, 99.6) becomes min 1 and max 99.
	 */
	public void setMinMax(double min, double max) {
		setMin((int) min);
		setMax((int) max);
	}

	private void updateValues() {
		// If either text is not an integer, parseInt throws; when only max fails, min has already
		// been updated.
		min = Integer.parseInt(minField.getText());
		max = Integer.parseInt(maxField.getText());
	}
}
