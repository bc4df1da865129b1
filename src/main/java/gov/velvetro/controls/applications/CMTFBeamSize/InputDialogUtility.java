/*
 * Builds modal Swing dialogs: two show a JTable with an OK button, and three prompt for a double,
 * an integer or a string. The dialogs are modal, so each call blocks until the user closes the
 * dialog, and the prompt methods return the parsed reply. The numeric prompts re-ask until the
 * text parses or the user cancels.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class InputDialogUtility {
	public static void createJTableDialog(final Frame parentFrame, final JTable jtab,
			final String title, final Dimension dim) {
		// Modal, so setVisible(true) at the end blocks the caller until OK or close disposes the
		// dialog.
		final JDialog d = new JDialog(parentFrame, title, true);
		d.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		d.setSize(dim);
		d.setBackground(Color.white);
		d.getContentPane().setLayout(new BorderLayout());
		// Sizes the table viewport to the dialog's width and 20 pixels less than its height.
		jtab.setPreferredScrollableViewportSize(new Dimension(d.getWidth(), d
				.getHeight() - 20));
		jtab.setBackground(Color.white);
		d.getContentPane().add(jtab, BorderLayout.CENTER);
		// A JTable shown outside a scroll pane does not show its header, so the header is added
		// above the table by hand.
		d.getContentPane().add(jtab.getTableHeader(), BorderLayout.PAGE_START);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			/**
			 * Handle button-press event on the OK button.
			 * 
			 * @param event
			 *            Event for the button-press
			 */
			public void actionPerformed(ActionEvent event) {
				d.setVisible(false);
				d.dispose();
			}
		});

		JPanel buttonPanel = new WhiteJPanel();
		buttonPanel.add(okButton);
		d.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		d.setLocationRelativeTo(parentFrame);
		d.setVisible(true);
	}

	public static void createJTableDialogScrollPane(final Frame parentFrame,
			final JTable jtab, final String title, final Dimension dim,
			final boolean sizeViewPort) {
		final JDialog d = new JDialog(parentFrame, title, true);
		d.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		d.setSize(dim);
		d.getContentPane().setLayout(new BorderLayout());

		JScrollPane scp = new JScrollPane(jtab);
		// With sizing, a 400x300 dialog gets a 390x250 viewport. Without it, columns keep their
		// own widths and the scroll pane scrolls sideways.
		if (sizeViewPort) {
			Dimension vpDim = new Dimension();
			vpDim.setSize(dim.getWidth() - 10, dim.getHeight() - 50);
			jtab.setPreferredScrollableViewportSize(vpDim);
		} else {
			jtab.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		d.getContentPane().add(scp, BorderLayout.CENTER);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			/**
			 * Handle button-press event on the OK button.
			 * 
			 * @param event
			 *            Event for the button-press
			 */
			public void actionPerformed(ActionEvent event) {
				d.setVisible(false);
				d.dispose();
			}
		});
		JPanel buttonPanel = new WhiteJPanel();
		buttonPanel.add(okButton);
		d.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		d.setLocationRelativeTo(parentFrame);
		d.setVisible(true);
	}

	public static Double createDoubleDialog(Component parent, String message,
			String title, Double defaultValue, NumberFormat format,
			ApplicationMessageWindow amw) {
		boolean badNumber = true;
		double value = 0.;
		// defaultValue and format must be non-null. The format only shapes the default text,
		// because the reply is parsed with Double.parseDouble.
		String doubleDefault = format.format(defaultValue.doubleValue());
		while (badNumber) {
			String reply = (String) JOptionPane.showInputDialog(parent, message,
					title, JOptionPane.QUESTION_MESSAGE, null, null, doubleDefault);
			// Cancel or close returns null. Unparseable text is logged, if a message window was
			// given, and the prompt repeats.
			if (reply == null)
				return null;
			try {
				value = Double.parseDouble(reply);
				badNumber = false;
			} catch (NumberFormatException ex) {
				if (amw != null)
					amw.severe("Bad Number: " + reply, Color.red);
			}
		}
		return new Double(value);
	}

	public static Integer createIntegerDialog(Component parent, String message,
			String title, Integer defaultValue, ApplicationMessageWindow amw) {
		boolean badNumber = true;
		Integer value = 0;

		while (badNumber) {
			String reply = (String) JOptionPane.showInputDialog(parent, message,
					title, JOptionPane.QUESTION_MESSAGE, null, null, defaultValue);
			if (reply == null)
				return null;
			try {
				value = Integer.parseInt(reply);
				badNumber = false;
			} catch (NumberFormatException ex) {
				if (amw != null)
					amw.severe("Bad Number: " + reply, Color.red);
			}
		}
		return new Integer(value.intValue());
	}

	public static String createStringDialog(Component parent, String message,
			String title, String defaultValue, int maxLength) {

		String reply = (String) JOptionPane.showInputDialog(parent, message,
				title, JOptionPane.QUESTION_MESSAGE, null, null, defaultValue);
		// Cancel returns an empty string, so a caller cannot tell a cancel from an empty reply.
		if (reply == null)
			return "";
		// Cuts long replies to maxLength characters. For example, maxLength 5 turns "abcdefg" into
		// "abcde".
		if (reply.length() > maxLength) {
			reply = reply.substring(0, maxLength);
		}
		return reply;
	}

}
