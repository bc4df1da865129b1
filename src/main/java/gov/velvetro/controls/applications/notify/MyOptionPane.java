/*
 * A small modeless message dialog with no owner frame: a read-only, centered text field shows the
 * message and an Ok button hides the dialog. The constructor builds and shows it at once, and
 * setMessage can replace the text while it is open.
 */
package gov.velvetro.controls.applications.notify;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class MyOptionPane extends JDialog {

	private static final long	serialVersionUID	= 1L;
	JTextField					jt					= new JTextField();
	JButton						jb					= new JButton("Ok");

	MyOptionPane() {
		this("", "");
	}

	MyOptionPane(String title) {
		this(title, "");
	}

	MyOptionPane(String title, String message) {
		super((Frame) null, title, false);

		jb.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Hides rather than disposes, so the same dialog can be shown again with a new
				// message.
				setVisible(false);
			}
		});
		jt.setEditable(false);
		jt.setHorizontalAlignment(SwingConstants.CENTER);
		setMessage(message);
		getContentPane().add(jt, BorderLayout.CENTER);
		getContentPane().add(jb, BorderLayout.SOUTH);
		setBounds(200, 200, 300, 200);
		setVisible(true);
	}

	public void setMessage(String message) {
		jt.setText(message);
	}

	public static void main(String args[]) {
		MyOptionPane mop1 = new MyOptionPane("titleof", "some kind of message");
	}
}
