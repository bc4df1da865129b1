/*
 * A modal dialog of stacked text lines with one OK button, built and shown entirely in the
 * constructor. The application lines are added only when ApplicationManager is initialized and
 * returns a descriptor, so the box also works before the framework is set up. Because the dialog
 * is modal, setVisible(true) at the end does not return to the caller until OK or the window close
 * disposes the dialog.
 */
package gov.velvetro.controls.framework.dialogs;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.helpers.AppDescriptorImpl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal "About" box of a controls window: the window title, the application's name and keeper
 * when its description is known, the user and the Java version. It shows itself when created and
 * goes away with OK.
 */
public class AboutDialog extends JDialog {

	public AboutDialog(Frame owner) {
		super(owner, "About", true);

		// Zero rows with one column lets GridLayout take any number of lines, so the optional
		// application lines need no layout changes.
		JPanel lines = new JPanel(new GridLayout(0, 1, 0, 4));
		lines.setBorder(new EmptyBorder(12, 16, 8, 16));

		// A null owner or an owner with no title gives an empty first line rather than the text
		// "null".
		lines.add(new JLabel(owner == null || owner.getTitle() == null ? "" : owner.getTitle()));

		// getAppDescriptor() is called only after isInitialized() is checked.
		AppDescriptorImpl appDescriptor = ApplicationManager.isInitialized() ? ApplicationManager.getAppDescriptor() : null;
		if (appDescriptor != null) {
			lines.add(new JLabel("Application: " + appDescriptor.getAppName()));
			lines.add(new JLabel("Main class: " + appDescriptor.getMainClass()));
			lines.add(new JLabel("Keeper: " + appDescriptor.getKeeper()));
		}
		lines.add(new JLabel("User: " + System.getProperty("user.name")));
		lines.add(new JLabel("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"));

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok);

		getContentPane().add(lines, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// With OK as the default button, pressing Enter closes the box.
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// With a null owner, the box is centred on the screen.
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
