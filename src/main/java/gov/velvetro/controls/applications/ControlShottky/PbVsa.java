package gov.velvetro.controls.applications.ControlShottky;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Option pane of the proton or pbar vector signal analyzer (VSA). Plain stand-in for the
 * instrument's settings panel: the VSA itself is not reachable from here.
 */
public class PbVsa extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	public static final int IS_PROTON = 0;
	public static final int IS_PBAR = 1;

	private final int id;

	public PbVsa(ShottkyApp app, int id) {
		super(id == IS_PROTON ? "Proton VSA" : "Pbar VSA", true, true, true, true);
		this.id = id;
		// Closing only hides the pane, as the other option panes do.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addInternalFrameListener(app);
		getContentPane().add(new JLabel("VSA settings are not available", SwingConstants.CENTER), BorderLayout.CENTER);
	}

	public int getId() {
		return id;
	}
}
