/*
 * AWT dialog with a null layout that asks for a clock event number, placed with fixed pixel bounds
 * and centred on its parent frame when shown.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ClkEventDlg extends Dialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	ParamPageFrame pg;

	public ClkEventDlg(Frame parent) {
		super(parent);
		// The parent must be a ParamPageFrame, otherwise this cast throws ClassCastException.
		pg = (ParamPageFrame) parent;
		setLayout(null);
		setSize(219, 123);
		setVisible(false);
		JLabel1.setText("Event");
		add(JLabel1);
		JLabel1.setForeground(Color.black);
		JLabel1.setBounds(48, 48, 36, 24);
		add(JTextField1);
		JTextField1.setBounds(96, 48, 64, 28);
		JTextField1.addActionListener(this);
		JButton1.setText("OK");
		JButton1.setActionCommand("OK");
		JButton1.addActionListener(this);
		add(JButton1);
		JButton1.setBounds(12, 84, 79, 24);
		JButton2.setText("Cancel");
		JButton2.setActionCommand("Cancel");
		JButton2.addActionListener(this);
		add(JButton2);
		JButton2.setBounds(120, 84, 84, 24);
		JLabel2.setText("Enter Clock Event");
		add(JLabel2);
		JLabel2.setBounds(72, 12, 108, 24);
	}

	public ClkEventDlg(Frame parent, boolean modal) {
		this((ParamPageFrame) parent);
		setModal(modal);
	}

	/**
	 * Insets are known only once the native peer exists. The dialog then grows by the insets, and
	 * every child moves down and right by them, just once.
	 */
	public void addNotify() {
		// The size is read before super.addNotify so the original client size is the one that gets
		// enlarged.
		Dimension size = getSize();
		super.addNotify();
		if (fComponentsAdjusted) return;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top
				+ insets.bottom + size.height);
		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point point = components[i].getLocation();
			point.translate(insets.left, insets.top);
			components[i].setLocation(point);
		}
		fComponentsAdjusted = true;
	}

 	public void actionPerformed(ActionEvent event) {
	  // Cancel does nothing. OK or Enter in the text field closes the dialog, unless the typed
	  // text is exactly "Cancel", which is the field's default action command.
	  if (event.getActionCommand().compareTo("Cancel") == 0) {
	  } else {
			dispose();
		}
	}

	boolean fComponentsAdjusted = false;

	public ClkEventDlg(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	public void setVisible(boolean b) {
		if (b) {
			// Centres on the parent, so a 219x123 dialog over an 800x600 parent at the origin
			// lands at (290, 238).
			Rectangle bounds = getParent().getBounds();
			Rectangle rect = getBounds();
			setLocation(bounds.x + (bounds.width - rect.width) / 2, bounds.y
					+ (bounds.height - rect.height) / 2);
		}
		super.setVisible(b);
	}

	/**
	 * Field initialisers run before the constructor body, so these components already exist when
	 * the constructor uses them.
	 */
	JLabel JLabel1 = new JLabel();
	JTextField JTextField1 = new JTextField();
	JButton JButton1 = new JButton();
	JButton JButton2 = new JButton();
	JLabel JLabel2 = new JLabel();
	
	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == ClkEventDlg.this)
				ClkEventDlg_WindowClosing(event);
		}
	}

	void ClkEventDlg_WindowClosing(WindowEvent event) {
		setVisible(false);
	}
}
