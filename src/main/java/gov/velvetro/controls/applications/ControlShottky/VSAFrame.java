package gov.velvetro.controls.applications.ControlShottky;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Window of the vector signal analyzers (VSA) for ControlShottky. Plain stand-in for the
 * instrument's settings window: the VSAs themselves are not reachable from here.
 */
public class VSAFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public VSAFrame(ControlShottky owner) {
		super("VSA");
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getContentPane().add(new JLabel("VSA settings are not available", SwingConstants.CENTER), BorderLayout.CENTER);
		setSize(450, 300);
		setLocationRelativeTo(owner);
	}
}
