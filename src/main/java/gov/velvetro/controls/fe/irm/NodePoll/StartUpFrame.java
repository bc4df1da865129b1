package gov.velvetro.controls.fe.irm.NodePoll;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Small window shown while the node lists are read at start-up; its owner disposes it once
 * they are in.
 */
public class StartUpFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	JLabel label = new JLabel("Reading node lists, please wait...", SwingConstants.CENTER);

	public StartUpFrame() {
		super("Starting");
		label.setFont(new Font("Dialog", Font.BOLD, 14));
		label.setForeground(Color.blue);
		getContentPane().add(label, BorderLayout.CENTER);
		setSize(320, 90);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void setText(String text) {
		label.setText(text);
	}
}
